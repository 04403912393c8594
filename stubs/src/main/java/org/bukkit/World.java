// Stand-in for the Minecraft server API.
package org.bukkit;

public record World(String name) {
    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }
}
