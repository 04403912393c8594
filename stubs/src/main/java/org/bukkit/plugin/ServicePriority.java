// Stand-in for the Minecraft server API.
package org.bukkit.plugin;

public enum ServicePriority {
    Normal
}
