// Stand-in for the Minecraft server API.
package org.bukkit.boss;

public enum BarColor {
    YELLOW
}
