// Stand-in for the Minecraft server API.
package org.bukkit;

public record Location(World world, double x, double y, double z) {
}
