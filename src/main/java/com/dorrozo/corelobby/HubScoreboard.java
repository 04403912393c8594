/*
 * Gives every player a private sidebar scoreboard with a configurable header and hostname, the
 * online player count and two command hints. A board is built for players already online when
 * start is called and for each player who joins later, and a repeating task then rewrites the
 * lines of every online player. update only acts on a board that carries the hub objective, so a
 * player whose scoreboard was replaced elsewhere is skipped rather than given a new one.
 */
package com.dorrozo.corelobby;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

class HubScoreboard implements Listener {

    private final CoreLobbyPlugin plugin;
    private final String header;
    private final String hostname;

    HubScoreboard(CoreLobbyPlugin plugin) {
        this.plugin = plugin;
        this.header = plugin.getConfig().getString("scoreboard.header", "EXAMPLENET");
        this.hostname = plugin.getConfig().getString("scoreboard.hostname", "play.example");
    }

    void start() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            apply(player);
        }
        // Delay and period are both 100 ticks, about every five seconds at 20 ticks per second.
        // The returned task is not kept.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                update(player);
            }
        }, 100L, 100L);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        apply(event.getPlayer());
    }

    private void apply(Player player) {
        // Each player gets a new board, so the lines can be translated separately for each player.
        Scoreboard board = Bukkit.getScoreboardManager().getNewScoreboard();
        // update looks the objective up by the name "hub".
        Objective obj = board.registerNewObjective("hub", "dummy",
                ChatColor.AQUA + "" + ChatColor.BOLD + header);
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);
        player.setScoreboard(board);
        update(player);
    }

    private void update(Player player) {
        Scoreboard board = player.getScoreboard();
        Objective obj = board.getObjective("hub");
        if (obj == null) return;

        // Clear all current entries
        for (String entry : new ArrayList<>(board.getEntries())) {
            board.resetScores(entry);
        }

        // ligne 1 : hostname (gris)
        // ligne 2 : vide
        // ligne 3 : nombre de joueurs
        // ligne 4 : vide
        // ligne 5 : hint /menu
        // ligne 6 : hint /join
        String[] lines = {
            ChatColor.GRAY + hostname,
            " ",
            plugin.t(player, "scoreboard.players", Bukkit.getOnlinePlayers().size()),
            "  ",
            plugin.t(player, "scoreboard.menu_hint"),
            plugin.t(player, "scoreboard.join_hint")
        };

        // Scores count down from 6 to 1, and because the sidebar shows the highest score first,
        // the lines appear in array order.
        int score = lines.length;
        for (String line : lines) {
            obj.getScore(line).setScore(score--);
        }
    }
}
