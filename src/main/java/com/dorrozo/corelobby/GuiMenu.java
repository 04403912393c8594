/*
 * Runs the hub's chest GUI and the join, menu and editbw commands, and is the CoreLobbyApi
 * implementation other plugins obtain from the services manager. Minigame entries are read fresh
 * from the minigame_server and minigame tables on every menu open, join command and title lookup,
 * with no caching. Clicks in the hub's own inventory are recognised by its HubMenuHolder and
 * routed by a string tag stored on each item under the plugin's tag key. Other inventories are
 * offered to registered GameMenuExtension objects in registration order, and extensions are
 * dropped automatically when their owning plugin disables.
 */
package com.dorrozo.corelobby;

import com.dorrozo.core.GuiItemBuilder;
import com.dorrozo.core.lobbyapi.CoreLobbyApi;
import com.dorrozo.core.lobbyapi.GameMenuExtension;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

class GuiMenu implements Listener, CoreLobbyApi {

    private final CoreLobbyPlugin plugin;
    private final MinigameConnector connector;
    /**
     * Insertion order is registration order, and it sets the order in which extensions are asked
     * to handle clicks. The value is the owning plugin, used for automatic removal and in log
     * messages.
     */
    private final Map<GameMenuExtension, Plugin> extensions =
            new LinkedHashMap<>();

    GuiMenu(CoreLobbyPlugin plugin, MinigameConnector connector) {
        this.plugin = plugin;
        this.connector = connector;
    }

    // --- CoreLobbyApi ------------------------------------------------------

    @Override
    public void register(Plugin owner, GameMenuExtension extension) {
        // Registering an extension that is already present replaces its owner but keeps its
        // original place in the order.
        extensions.put(extension, owner);
    }

    @Override
    public void unregister(GameMenuExtension extension) {
        extensions.remove(extension);
    }

    @Override
    public void requestMinigame(Player player, String velocityServerName) {
        connector.requestMinigame(player, velocityServerName);
    }

    @Override
    public void openMainMenu(Player player) {
        openMenu(player);
    }

    /** Auto-unregister extensions when a minigame plugin is disabled (reload/stop). */
    @EventHandler
    public void onPluginDisable(PluginDisableEvent event) {
        // removeIf on the values view removes the matching entries from the map itself, so all
        // extensions owned by the disabled plugin go at once.
        extensions.values().removeIf(owner -> owner.equals(event.getPlugin()));
    }

    boolean onCommand(CommandSender sender, Command command, String[] args) {
        switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "join" -> {
                return handleJoin(sender, args);
            }
            case "menu" -> {
                // A console sender gets no menu, but true is still returned so no usage text is
                // shown.
                if (sender instanceof Player player) openMenu(player);
                return true;
            }
            case "editbw" -> {
                return handleEditBw(sender, args);
            }
            default -> {
                return false;
            }
        }
    }

    private boolean handleJoin(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.color(plugin.consoleLang("cmd.player_only")));
            return true;
        }

        // Loaded before the argument check because both the usage path and the unknown-game path
        // list the available games.
        List<MinigameEntry> minigames = loadMinigames();

        if (args.length != 1) {
            player.sendMessage(plugin.t(player, "join.usage"));
            sendAvailable(player, minigames);
            return true;
        }

        String target = args[0];
        // Matching ignores case, and the request uses the stored database name rather than the
        // typed text. For example, "/join BEDWARS" matches a row named "bedwars" and requests
        // "bedwars".
        Optional<MinigameEntry> match = minigames.stream()
                .filter(m -> m.velocityName.equalsIgnoreCase(target))
                .findFirst();

        if (match.isEmpty()) {
            player.sendMessage(plugin.t(player, "join.unknown_game", target));
            sendAvailable(player, minigames);
            return true;
        }

        connector.requestMinigame(player, match.get().velocityName);
        return true;
    }

    private boolean handleEditBw(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.color(plugin.consoleLang("cmd.player_only")));
            return true;
        }
        if (!player.hasPermission("corelobby.admin")) {
            player.sendMessage(plugin.t(player, "editbw.no_permission"));
            return true;
        }
        if (args.length != 1) {
            player.sendMessage(plugin.t(player, "editbw.usage"));
            return true;
        }
        // Unlike join, the target is not checked against the database, so an admin can reach a
        // server that has no minigame row.
        String target = args[0];
        player.sendMessage(plugin.t(player, "editbw.connecting", target));
        connector.requestMinigame(player, target);
        return true;
    }

    private void sendAvailable(Player player, List<MinigameEntry> minigames) {
        // Both the empty branch and orElse yield join.no_games. Otherwise the names are joined
        // with ", ", so [bw, sw] becomes "bw, sw".
        String list = minigames.isEmpty()
                ? plugin.t(player, "join.no_games")
                : minigames.stream().map(m -> m.velocityName).reduce((a, b) -> a + ", " + b).orElse(plugin.t(player, "join.no_games"));
        player.sendMessage(plugin.t(player, "join.available_games", list));
    }

    /**
     * Runs the query on the calling thread. On an SQLException it logs a warning and returns the
     * rows read so far, possibly none, so callers show a short or empty list instead of failing.
     */
    List<MinigameEntry> loadMinigames() {
        List<MinigameEntry> games = new ArrayList<>();
        try (Connection conn = plugin.db().connect();
             PreparedStatement ps = conn.prepareStatement(
                     "SELECT ms.velocity_server_name, m.title, m.short_desc, m.icon_image "
                     + "FROM minigame_server ms "
                     + "JOIN minigame m ON m.id = ms.minigame_id ORDER BY m.id");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                MinigameEntry m = new MinigameEntry();
                m.velocityName = rs.getString("velocity_server_name");
                m.title = rs.getString("title");
                m.shortDesc = rs.getString("short_desc");
                m.icon = rs.getString("icon_image");
                games.add(m);
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Failed to load minigames from DB: " + e.getMessage());
        }
        return games;
    }

    void openMenu(Player player) {
        List<MinigameEntry> minigames = loadMinigames();

        // The row count is one row per nine of (games + 2), rounded up, plus one, clamped to 3–6.
        // With 0 games: ceil(2/9)=1, +1 gives 2, clamped to 3 rows. With 10 games: ceil(12/9)=2,
        // +1 gives 3 rows. With 20 games: ceil(22/9)=3, +1 gives 4 rows.
        int rows = Math.max(3, Math.min(6, (int) Math.ceil((minigames.size() + 2) / 9.0) + 1));
        // onInventoryClick tests for a HubMenuHolder to recognise this inventory as the hub menu.
        Inventory inv = Bukkit.createInventory(new HubMenuHolder(), rows * 9, plugin.t(player, "menu.title"));

        ItemStack spawnItem = GuiItemBuilder.build(Material.COMPASS, plugin.t(player, "menu.spawn_name"),
                List.of(plugin.t(player, "menu.spawn_lore")), plugin.tagKey(), "__spawn__");
        // The spawn compass takes slot 0 and slot 1 stays empty, so game icons start at slot 2.
        inv.setItem(0, spawnItem);

        int slot = 2;
        for (MinigameEntry m : minigames) {
            // The last slot is reserved for the close button, and games past it are not shown.
            // With 6 rows, slots 2 to 52 hold at most 51 games.
            if (slot >= rows * 9 - 1) break;
            Material mat = Material.NETHER_STAR;
            if (m.icon != null) {
                try {
                    // The icon column is matched to a Material constant name after upper-casing. A
                    // name that is not a constant throws, is ignored, and leaves the NETHER_STAR
                    // default.
                    mat = Material.valueOf(m.icon.toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException ignored) {}
            }

            List<String> lore = new ArrayList<>();
            // The description is wrapped into gray lines of up to 28 characters, followed by a
            // blank line that separates it from the join hint.
            if (m.shortDesc != null && !m.shortDesc.isEmpty()) {
                for (String line : wrap(m.shortDesc, 28))
                    lore.add(plugin.color("&7" + line));
                lore.add("");
            }
            lore.add(plugin.t(player, "menu.game_join_hint"));

            // The tag holds the server name, which the click handler passes to an extension or to
            // the connector.
            inv.setItem(slot, GuiItemBuilder.build(mat, plugin.color("&b&l" + m.title), lore, plugin.tagKey(),
                    m.velocityName));
            slot++;
        }

        inv.setItem(rows * 9 - 1, GuiItemBuilder.build(Material.BARRIER, plugin.t(player, "menu.close"),
                List.of(plugin.t(player, "menu.close_lore")), plugin.tagKey(), "__close__"));

        player.openInventory(inv);
    }

    /**
     * Greedy word wrap: a word moves to a new line when adding a space and the word would exceed
     * max, and a word longer than max sits alone, uncut. With max 7, "aaa bbb ccc" gives "aaa bbb"
     * (exactly 7), then "ccc".
     */
    private List<String> wrap(String s, int max) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String word : s.split(" ")) {
            if (cur.length() > 0 && cur.length() + 1 + word.length() > max) {
                out.add(cur.toString());
                cur = new StringBuilder();
            }
            if (cur.length() > 0) cur.append(' ');
            cur.append(word);
        }
        if (cur.length() > 0) out.add(cur.toString());
        return out;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // getInventory returns the view's top inventory, so any click while the hub is open,
        // including clicks in the player's own slots, counts as a hub click.
        InventoryHolder holder = event.getInventory().getHolder();

        // Own, self-contained hub menu.
        if (holder instanceof HubMenuHolder) {
            handleHubMenuClick(event);
            return;
        }

        // Otherwise, give registered minigame extensions a chance to own it.
        for (GameMenuExtension extension : new ArrayList<>(extensions.keySet())) {
            try {
                if (extension.ownsHolder(holder)) {
                    extension.handleClick(event, holder);
                    return;
                }
            } catch (Exception ex) {
                Plugin owner = extensions.get(extension);
                plugin.getLogger().warning("Game menu extension from '"
                        + (owner != null ? owner.getName() : "?")
                        + "' failed to handle a click: " + ex);
            }
        }
    }

    private void handleHubMenuClick(InventoryClickEvent event) {
        // Cancelled first, so nothing can be moved even when the click lands on an empty or
        // untagged slot.
        event.setCancelled(true);
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        String tag = clicked.getItemMeta().getPersistentDataContainer().get(plugin.tagKey(), PersistentDataType.STRING);
        // Items without the tag, such as empty filler, do nothing.
        if (tag == null) return;

        Player player = (Player) event.getWhoClicked();
        if (tag.equals("__close__")) {
            player.closeInventory();
            return;
        }
        if (tag.equals("__spawn__")) {
            player.closeInventory();
            player.teleport(player.getWorld().getSpawnLocation());
            player.sendMessage(plugin.t(player, "menu.spawn_teleported"));
            return;
        }
        // A game icon: if a registered minigame extension handles this game id,
        // open its sub-menu instead of queuing directly.
        for (GameMenuExtension extension : new ArrayList<>(extensions.keySet())) {
            try {
                if (extension.supports(tag)) {
                    extension.open(player, tag, titleFor(tag));
                    return;
                }
            } catch (Exception ex) {
                Plugin owner = extensions.get(extension);
                plugin.getLogger().warning("Game menu extension from '"
                        + (owner != null ? owner.getName() : "?")
                        + "' failed to open its menu: " + ex);
                return;
            }
        }
        // No extension claims it — fall back to plain queueing.
        player.closeInventory();
        // The tag is the server name written on the icon in openMenu.
        connector.requestMinigame(player, tag);
    }

    /** Display title for a game id, looked up in the database; falls back to the id. */
    private String titleFor(String velocityName) {
        // Runs a full database query on each call and returns the first matching title. When no
        // row matches or the query failed, it returns the id itself.
        return loadMinigames().stream()
                .filter(m -> m.velocityName.equalsIgnoreCase(velocityName))
                .map(m -> m.title)
                .findFirst()
                .orElse(velocityName);
    }
}
