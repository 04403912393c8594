// Stand-in for the Minecraft server API.
package org.bukkit.scoreboard;

public enum DisplaySlot {
    SIDEBAR
}
