/*
 * Lets a command send a player straight to a named server, or queue a minigame request in a
 * database while a boss bar counts down for that player. The four maps are keyed by player UUID
 * and hold the pending target, the timer task, the bar and the polled session state.
 * startLoadingBar fills the last three, cancelBarOnly clears those same three, and cancelLoading
 * also drops the pending target. requestMinigame writes on an async task and hands its outcome
 * back to the main thread through finishRequestMinigame, while the bar's timer polls session
 * status through refreshState. Quitting clears every entry the player has.
 */
package com.dorrozo.corelobby;

import com.dorrozo.core.NetworkTransfer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Handles the server connection and minigame request commands, showing a loading boss bar while a request is pending.
 */
class MinigameConnector implements Listener {

    private final CoreLobbyPlugin plugin;

    /**
     * All four maps are read and written only on main-thread code; the async tasks work on values
     * captured before they start, so these unsynchronized maps are never touched off the main
     * thread.
     */
    private final Map<UUID, BukkitTask> loadingTasks = new LinkedHashMap<>();
    private final Map<UUID, BossBar> loadingBars = new LinkedHashMap<>();
    private final Map<UUID, String> pendingServer = new LinkedHashMap<>();
    private final Map<UUID, LoadingState> loadingStates = new LinkedHashMap<>();

    /**
     * The countdown runs against this many seconds: remaining time and bar progress are both
     * derived from it, and past it the countdown stays at 0.
     */
    private static final int ESTIMATED_WAIT_SECONDS = 60;

    MinigameConnector(CoreLobbyPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * A console sender must name both a player and a server, a player names only the server for
     * itself, and any other sender is ignored; every branch returns true.
     */
    boolean handleConnectServer(CommandSender sender, String[] args) {
        Player target;
        String server;
        if (sender instanceof ConsoleCommandSender) {
            if (args.length != 2) {
                sender.sendMessage(plugin.color(plugin.consoleLang("connect.console_usage")));
                return true;
            }
            target = Bukkit.getPlayerExact(args[0]);
            if (target == null) {
                sender.sendMessage(plugin.color(plugin.consoleLang("connect.player_not_found", args[0])));
                return true;
            }
            server = args[1];
        } else if (sender instanceof Player p) {
            target = p;
            if (args.length != 1) {
                target.sendMessage(plugin.t(target, "connect.player_usage"));
                return true;
            }
            server = args[0];
        } else {
            return true;
        }
        // Clearing the pending target first means a request result still in flight finds no
        // matching target in finishRequestMinigame and is dropped.
        cancelLoading(target);
        NetworkTransfer.send(plugin, target, server);
        return true;
    }

    boolean handleRequestMinigame(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.color(plugin.consoleLang("cmd.player_only")));
            return true;
        }
        if (args.length != 1) {
            player.sendMessage(plugin.t(player, "request.usage"));
            return true;
        }
        requestMinigame(player, args[0]);
        return true;
    }

    /**
     * Example: with "a" pending, a call for "b" replies with the switched message, flags the "a"
     * state as switched away, and starts a fresh bar and state, so the "a" task then skips its
     * writes; a second call for "a" while "a" is pending only sends a message and starts nothing.
     */
    void requestMinigame(Player player, String targetServer) {
        UUID uuid = player.getUniqueId();

        String previousServer = pendingServer.get(uuid);
        if (targetServer.equals(previousServer)) {
            player.sendMessage(plugin.t(player, "request.already_pending_same"));
            return;
        }

        boolean hadPending = previousServer != null;
        pendingServer.put(uuid, targetServer);
        player.sendMessage(hadPending
                ? plugin.t(player, "request.switched", targetServer)
                : plugin.t(player, "request.started"));
        // The old async task holds its own reference to this state, so setting the flag before
        // startLoadingBar replaces the map entry is what stops that task from writing.
        LoadingState previous = loadingStates.get(uuid);
        if (previous != null) previous.switchedAway = true;
        startLoadingBar(player);
        // This is the new state that startLoadingBar just stored, captured here so the async task
        // checks its own request's flag.
        LoadingState state = loadingStates.get(uuid);

        new BukkitRunnable() {
            @Override
            public void run() {
                Integer serverId = null;
                String errorMessage = null;
                // If no server row matches, serverId stays null, nothing is written, and the main
                // thread reports the target as not configured.
                try (Connection conn = plugin.db().connect()) {
                    try (PreparedStatement find = conn.prepareStatement(
                            "SELECT id FROM minigame_server WHERE velocity_server_name = ?")) {
                        find.setString(1, targetServer);
                        try (ResultSet rs = find.executeQuery()) {
                            if (rs.next()) {
                                serverId = rs.getInt("id");
                            }
                        }
                    }
                    // One player's requests write in turn, and one the player has switched away
                    // from writes nothing, so that it cannot cancel the newer request.
                    synchronized (player) {
                        if (serverId != null && !state.switchedAway) {
                            // Open requests for every other server are cancelled, but one for this
                            // server is kept so the check below can find it.
                            try (PreparedStatement cancel = conn.prepareStatement(
                                    "UPDATE minigame_request SET status = 'cancelled', processed_at = NOW() " +
                                    "WHERE player_uuid = ? AND status IN ('pending', 'processing') AND minigame_server_id != ?")) {
                                cancel.setString(1, uuid.toString());
                                cancel.setInt(2, serverId);
                                cancel.executeUpdate();
                            }
                            boolean exists;
                            try (PreparedStatement dup = conn.prepareStatement(
                                    "SELECT id FROM minigame_request WHERE minigame_server_id = ? AND player_uuid = ? " +
                                    "AND status IN ('pending', 'processing') LIMIT 1")) {
                                dup.setInt(1, serverId);
                                dup.setString(2, uuid.toString());
                                try (ResultSet rs = dup.executeQuery()) {
                                    exists = rs.next();
                                }
                            }
                            // An insert happens only when no pending or processing request exists
                            // for this player and server, so repeating a request adds no second
                            // row.
                            if (!exists) {
                                try (PreparedStatement ins = conn.prepareStatement(
                                        "INSERT INTO minigame_request (minigame_server_id, player_uuid, player_name, status, requested_at) " +
                                        "VALUES (?, ?, ?, 'pending', NOW())")) {
                                    ins.setInt(1, serverId);
                                    ins.setString(2, uuid.toString());
                                    ins.setString(3, player.getName());
                                    ins.executeUpdate();
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    // A failure at connect, lookup or any write ends up here, and only its message
                    // is passed on.
                    errorMessage = e.getMessage();
                }

                final String error = errorMessage;
                final Integer serverIdFinal = serverId;
                // The result is handed to the main thread, where the maps may be used and the
                // player messaged.
                Bukkit.getScheduler().runTask(plugin, () -> finishRequestMinigame(player, error, uuid, serverIdFinal, targetServer));
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * On success nothing happens and the bar keeps running; on a database error or an unknown
     * server, the pending target and the loading display are both cleared and the player is told
     * why.
     */
    private void finishRequestMinigame(Player player, String error, UUID uuid, Integer serverId, String targetServer) {
        // A player who left has already been cleared by onQuit, and the result for a target the
        // player has since replaced must not end the new target's loading state.
        if (!player.isOnline() || !targetServer.equals(pendingServer.get(uuid))) {
            return;
        }
        if (error != null) {
            pendingServer.remove(uuid);
            cancelLoading(player);
            player.sendMessage(plugin.t(player, "request.db_error"));
            plugin.getLogger().warning("Erreur DB requestminigame: " + error);
        } else if (serverId == null) {
            pendingServer.remove(uuid);
            cancelLoading(player);
            player.sendMessage(plugin.t(player, "request.not_configured", targetServer));
        }
    }

    /**
     * Only the previous bar, timer and state are removed, not the pending target, so a switch
     * keeps the newly stored target while giving the player just one bar.
     */
    private void startLoadingBar(Player player) {
        cancelBarOnly(player);
        BossBar bar = Bukkit.createBossBar(plugin.t(player, "bossbar.waiting", ""), BarColor.YELLOW, BarStyle.SOLID);
        bar.addPlayer(player);
        bar.setProgress(1.0);
        loadingBars.put(player.getUniqueId(), bar);

        LoadingState state = new LoadingState();
        loadingStates.put(player.getUniqueId(), state);

        // The timer starts at once and repeats every 20 ticks, so elapsed counts seconds at the
        // normal tick rate.
        BukkitTask task = new BukkitRunnable() {
            int elapsed = 0;

            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancelLoading(player);
                    return;
                }
                // The status is polled at elapsed 0, 3, 6 and so on, not on every tick of the
                // timer.
                if (elapsed % 3 == 0) {
                    refreshState(player.getUniqueId());
                }
                int remaining = Math.max(0, ESTIMATED_WAIT_SECONDS - elapsed);
                bar.setTitle(buildTitle(player, elapsed, remaining, state));
                // Example: at elapsed 15, remaining is 45 and progress 0.75; from elapsed 60 on,
                // remaining is 0 and progress is held at 0.02 so the bar never empties.
                bar.setProgress(Math.max(0.02, remaining / (double) ESTIMATED_WAIT_SECONDS));
                elapsed++;
            }
        }.runTaskTimer(plugin, 0L, 20L);
        loadingTasks.put(player.getUniqueId(), task);
    }

    private String buildTitle(Player player, int elapsed, int remaining, LoadingState state) {
        // Example: elapsed 4 and remaining 56 give 2 dots followed by " §7[56s]"; the dots cycle
        // from 1 to 3.
        String suffix = ".".repeat((elapsed % 3) + 1) + " §7[" + remaining + "s]";
        // Only "running" and "starting" pick their own messages; any other status, including the
        // initial "unknown", shows the waiting message.
        if ("running".equals(state.status)) {
            return plugin.t(player, "bossbar.connecting", suffix);
        } else if ("starting".equals(state.status)) {
            return plugin.t(player, "bossbar.starting", suffix);
        }
        return plugin.t(player, "bossbar.waiting", suffix);
    }

    /**
     * The target and state are read on the main thread, and the query runs async with those
     * captured values; the result is written into that captured state object, not looked up again.
     */
    private void refreshState(UUID uuid) {
        String targetServer = pendingServer.get(uuid);
        LoadingState state = loadingStates.get(uuid);
        if (targetServer == null || state == null) return;
        new BukkitRunnable() {
            @Override
            public void run() {
                String status = null;
                int playerCount = 0;
                try (Connection conn = plugin.db().connect();
                     PreparedStatement ps = conn.prepareStatement(
                             "SELECT s.status, s.player_count FROM minigame_session s " +
                             "JOIN minigame_server ms ON ms.id = s.minigame_server_id " +
                             "WHERE ms.velocity_server_name = ?")) {
                    ps.setString(1, targetServer);
                    try (ResultSet rs = ps.executeQuery()) {
                        if (rs.next()) {
                            status = rs.getString("status");
                            playerCount = rs.getInt("player_count");
                        }
                    }
                } catch (SQLException ignored) {
                }
                // A missing row or a swallowed SQL error leaves status null, so the last known
                // values stay on the bar.
                if (status != null) {
                    state.status = status;
                    state.playerCount = playerCount;
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Both removal and cleanup are null-checked, so calling this for a player with no bar does
     * nothing.
     */
    private void cancelBarOnly(Player player) {
        UUID uuid = player.getUniqueId();
        BukkitTask task = loadingTasks.remove(uuid);
        if (task != null) task.cancel();
        BossBar bar = loadingBars.remove(uuid);
        if (bar != null) bar.removeAll();
        loadingStates.remove(uuid);
    }

    /**
     * This is the full reset, also dropping the pending target so that later request results are
     * ignored.
     */
    private void cancelLoading(Player player) {
        cancelBarOnly(player);
        pendingServer.remove(player.getUniqueId());
    }

    /**
     * Clears the quitting player's bar, timer, state and pending target.
     */
    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        cancelLoading(event.getPlayer());
    }

    /**
     * Fields are volatile because async tasks write them while the main-thread timer reads them.
     */
    private static class LoadingState {
        volatile String status = "unknown";
        volatile int playerCount = 0;
        /** Set on the main thread when the player asks for another target; read by the request task. */
        volatile boolean switchedAway;
    }
}
