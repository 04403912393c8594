/*
 * Handles lobby and hub. A player gets a translated notice and is passed, with the configured
 * lobby server name, to NetworkTransfer.send, while a console sender only gets the player-only
 * message.
 */
package com.dorrozo.corelobby;

import com.dorrozo.core.NetworkTransfer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

class LobbyCommand {

    private final CoreLobbyPlugin plugin;

    LobbyCommand(CoreLobbyPlugin plugin) {
        this.plugin = plugin;
    }

    boolean onCommand(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.color(plugin.consoleLang("cmd.player_only")));
            return true;
        }
        player.sendMessage(plugin.t(player, "lobby.returning"));
        NetworkTransfer.send(plugin, player, plugin.lobbyServer());
        return true;
    }
}
