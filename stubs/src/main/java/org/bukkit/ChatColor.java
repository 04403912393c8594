// Stand-in for the Minecraft server API.
package org.bukkit;

public enum ChatColor {
    AQUA('b'), BOLD('l'), GRAY('7');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
