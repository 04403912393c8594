// Stand-in for the Minecraft server API.
package org.bukkit.command;

public class ConsoleCommandSender extends CommandSender {
    public ConsoleCommandSender() {
        super("Console");
    }
}
