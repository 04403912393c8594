// Stand-in for the Minecraft server API.
package org.bukkit.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.Scoreboard;

public class Player extends CommandSender {
    private final UUID uuid;
    private final String locale;
    private final boolean op;
    public Location location;
    public Inventory openInventory;
    /**
     * Each player starts on a new scoreboard of their own, whereas Bukkit starts players on the
     * server's main scoreboard.
     */
    public Scoreboard scoreboard = new Scoreboard();
    public boolean online = true;
    public final List<String> pluginMessages = new ArrayList<>();

    public Player(String name, String locale, boolean op, Location location) {
        super(name);
        // As on an offline-mode server, the same name always gets the same UUID.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.locale = locale;
        this.op = op;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isOnline() {
        return online;
    }

    /** An op has every permission, another player none. */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
    }

    public void closeInventory() {
        openInventory = null;
    }

    public World getWorld() {
        return location.world();
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!Bukkit.getServer().getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException(source.getName() + " has not registered channel " + channel);
        }
        // The proxy reads a BungeeCord message as a request followed by its arguments.
        StringBuilder text = new StringBuilder(channel);
        // Nothing is sent: on the BungeeCord channel the payload is read back as UTF strings and
        // logged, so bytes that don't form whole UTF strings throw; other channels log only their
        // name.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
        try {
            while (channel.equals("BungeeCord") && in.available() > 0) text.append(' ').append(in.readUTF());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pluginMessages.add(text.toString());
        System.out.println("[" + getName() + " -> proxy] " + text);
    }
}
