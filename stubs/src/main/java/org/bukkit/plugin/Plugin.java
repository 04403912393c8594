// Stand-in for the Minecraft server API.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
