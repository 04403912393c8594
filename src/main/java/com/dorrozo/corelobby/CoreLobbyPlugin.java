/*
 * Boots the lobby plugin. It reads the database settings, the lobby server name and the language
 * from config, builds the shared helpers, registers the minigame connector, GUI menu and
 * scoreboard as listeners, publishes the GUI as the CoreLobbyApi service, and routes seven command
 * names to their handlers. The sub-handlers keep a reference to this plugin and reach shared state
 * through its package-private accessors, so those fields are set in onEnable before any handler is
 * constructed. Messages to players are translated by a language chosen from their client locale,
 * and console messages use the configured default.
 */
package com.dorrozo.corelobby;

import com.dorrozo.core.Lang;
import com.dorrozo.core.SqlConnector;
import com.dorrozo.core.TextColor;
import com.dorrozo.core.lobbyapi.CoreLobbyApi;

import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class CoreLobbyPlugin extends JavaPlugin implements CommandExecutor {

    /**
     * These fields are set in onEnable and read by the sub-handlers through the accessors at the
     * bottom, so they are null until the plugin is enabled.
     */
    private SqlConnector db;
    private Lang lang;
    private String lobbyServer;
    private NamespacedKey tagKey;

    private MinigameConnector connector;
    private LobbyCommand lobbyCommand;
    private GuiMenu guiMenu;
    private HubScoreboard scoreboard;

    @Override
    public void onEnable() {
        // saveDefaultConfig only writes the bundled config.yml when none exists yet. Each
        // getString or getInt default below applies when its key is missing from the file.
        saveDefaultConfig();
        FileConfiguration config = getConfig();

        db = new SqlConnector(
                config.getString("database.host", "127.0.0.1"),
                config.getInt("database.port", 3306),
                config.getString("database.name", "minecraft"),
                config.getString("database.user", "minecraft_user"),
                config.getString("database.password", ""));

        lobbyServer = config.getString("lobby-server", "lobby");
        // Namespaced to this plugin. GuiMenu stores a string under this key on each menu item and
        // reads it back on click to tell which item was pressed.
        tagKey = new NamespacedKey(this, "tag");
        // Lang is built with the two codes fr and en and then loaded with the configured language.
        lang = new Lang(this, new String[]{"fr", "en"});
        lang.load(config.getString("language", "fr"));

        // Registers the outgoing BungeeCord channel for this plugin, which Bukkit requires before
        // a plugin message may be sent on it.
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");

        connector = new MinigameConnector(this);
        lobbyCommand = new LobbyCommand(this);
        // GuiMenu receives the connector, so the connector has to be created first.
        guiMenu = new GuiMenu(this, connector);
        scoreboard = new HubScoreboard(this);

        getServer().getPluginManager().registerEvents(connector, this);
        getServer().getPluginManager().registerEvents(guiMenu, this);
        getServer().getPluginManager().registerEvents(scoreboard, this);

        // start runs after the listeners are registered. It covers players already online, and
        // onJoin covers players who arrive later.
        scoreboard.start();

        // Expose the GUI hub to other plugins so minigame plugins can hook into it.
        getServer().getServicesManager().register(
                CoreLobbyApi.class, guiMenu, this, ServicePriority.Normal);

        // These names must match the cases in onCommand. Each one has to be declared by the plugin
        // for getCommand to find it.
        String[] commands = {
            "join", "menu", "editbw", "requestminigame", "connectserver", "lobby", "hub"
        };
        for (String name : commands) {
            getCommand(name).setExecutor(this);
        }
    }

    @Override
    public void onDisable() {
        // Removes the CoreLobbyApi registration, so other plugins stop resolving this GUI once the
        // plugin is disabled.
        getServer().getServicesManager().unregisterAll(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // join, menu and editbw all go to GuiMenu, which switches on the command name again.
        // Returning false lets Bukkit show the command's usage text.
        switch (command.getName().toLowerCase()) {
            case "join", "menu", "editbw" -> {
                return guiMenu.onCommand(sender, command, args);
            }
            case "requestminigame" -> {
                return connector.handleRequestMinigame(sender, args);
            }
            case "connectserver" -> {
                return connector.handleConnectServer(sender, args);
            }
            case "lobby", "hub" -> {
                return lobbyCommand.onCommand(sender);
            }
            default -> {
                return false;
            }
        }
    }

    // --- Shared accessors for the sub-handlers -----------------------------

    SqlConnector db() { return db; }
    String lobbyServer() { return lobbyServer; }
    NamespacedKey tagKey() { return tagKey; }
    String color(String s) { return TextColor.color(s); }

    /** Translate using the player's client locale. */
    String t(Player player, String key, Object... args) {
        // The client locale is mapped to one of the language codes by Lang, and the translated
        // text is then colour-translated.
        String code = lang.codeFor(player.getLocale());
        return color(lang.get(code, key, args));
    }

    /** Translate with the configured default language (console messages). */
    String consoleLang(String key, Object... args) {
        // Reads the language key from config on every call rather than using the value loaded at
        // enable time. The text is returned uncoloured, so callers wrap it in color.
        return lang.get(getConfig().getString("language", "fr"), key, args);
    }
}
