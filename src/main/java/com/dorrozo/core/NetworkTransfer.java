/*
 * Builds a BungeeCord "Connect" plugin message naming a target server and sends it over the
 * player's own connection, so the proxy moves that player.
 */
package com.dorrozo.core;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class NetworkTransfer {

    private NetworkTransfer() {
    }

    /** Asks the proxy, through the player's connection, to move the player to another server. */
    public static void send(Plugin plugin, Player player, String server) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            // The proxy reads the subchannel name first and then its argument, each written as a
            // length-prefixed modified-UTF-8 string.
            out.writeUTF("Connect");
            out.writeUTF(server);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        player.sendPluginMessage(plugin, "BungeeCord", bytes.toByteArray());
    }
}
