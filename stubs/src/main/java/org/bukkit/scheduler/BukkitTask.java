// Stand-in for the Minecraft server API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/**
 * Has no getTaskId or isCancelled, unlike Bukkit's task.
 */
public class BukkitTask {
    final Plugin plugin;
    final Runnable task;
    long due;
    final long period;
    boolean cancelled;

    BukkitTask(Plugin plugin, Runnable task, long due, long period) {
        this.plugin = plugin;
        this.task = task;
        this.due = due;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }
}
