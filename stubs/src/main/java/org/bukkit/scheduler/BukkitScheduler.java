// Stand-in for the Minecraft server API.
package org.bukkit.scheduler;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new CopyOnWriteArrayList<>();
    private final Queue<CompletableFuture<Void>> async = new ConcurrentLinkedQueue<>();
    private volatile long tick;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, 0);
    }

    /** A period of 0 runs the task once. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, tick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    void runTaskAsynchronously(Plugin plugin, Runnable task) {
        async.add(CompletableFuture.runAsync(task));
    }

    public void tick() {
        // Async work started before this tick ends first, so what a tick shows does not hang on
        // thread timing.
        for (CompletableFuture<Void> f; (f = async.poll()) != null; ) f.join();
        tick++;
        for (BukkitTask t : tasks) {
            if (t.cancelled || t.due > tick) continue;
            if (t.period > 0) t.due += t.period;
            else t.cancel();
            t.task.run();
        }
        tasks.removeIf(t -> t.cancelled);
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.plugin == plugin);
    }
}
