// Stand-in for the Minecraft server: loads plug-ins, ticks 20 times a second and takes console
// input. The game itself is not rebuilt.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final List<Player> players = new ArrayList<>();
    final List<BossBar> bars = new ArrayList<>();
    final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Messenger messenger = new Messenger();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final World world = new World("world");
    public final ConsoleCommandSender console = new ConsoleCommandSender();
    private final File root;

    /** Plug-ins keep their data in root/plugins/NAME. */
    public Server(File root) {
        this.root = root;
        Bukkit.server = this;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    /** Enables the plug-in in a jar or folder, from its plugin.yml. */
    public JavaPlugin load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.get("name")), loader);
        plugins.add(plugin);
        commands.putAll(plugin.commands);
        // onLoad is never called here, while Bukkit calls it before onEnable.
        plugin.onEnable();
        return plugin;
    }

    /**
     * Bukkit fires PluginDisableEvent before onDisable, then drops the plug-in's services and
     * listeners. Here the event comes last, after its own listeners are removed, and its services
     * stay registered.
     */
    private void disable(JavaPlugin plugin) throws ReflectiveOperationException {
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        pluginManager.unregisterAll(plugin);
        commands.values().removeAll(plugin.commands.values());
        plugins.remove(plugin);
        pluginManager.callEvent(new PluginDisableEvent(plugin));
    }

    /** Runs one line of console input; README lists the words. */
    public void console(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "" -> { }
            case "login" -> {
                Player player = new Player(words[1], words[2].split(" ")[0], words[2].endsWith(" op"),
                        world.getSpawnLocation());
                players.add(player);
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            case "logout" -> {
                Player player = player(words[1]);
                pluginManager.callEvent(new PlayerQuitEvent(player));
                players.remove(player);
                player.online = false;
            }
            case "chat" -> dispatch(player(words[1]), words[2]);
            case "click" -> {
                Player player = player(words[1]);
                Inventory inventory = player.openInventory;
                int slot = Integer.parseInt(words[2]);
                InventoryClickEvent event = new InventoryClickEvent(player, inventory, inventory.items[slot]);
                pluginManager.callEvent(event);
                // An uncancelled click takes the item.
                if (!event.isCancelled()) inventory.items[slot] = null;
            }
            case "show" -> System.out.print(show(player(words[1])));
            case "disable" -> disable(plugins.stream().filter(p -> p.getName().equals(words[1])).findFirst().orElseThrow());
            default -> dispatch(console, line.trim());
        }
    }

    private Player player(String name) {
        return Objects.requireNonNull(Bukkit.getPlayerExact(name), "no player " + name);
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
        } else if (!command.executor.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(command.usage.replace("<command>", words[0]));
        }
    }

    /** What the player stands at and sees: open inventory, boss bars, sidebar. */
    public String show(Player player) {
        StringBuilder out = new StringBuilder(player.getName() + " at " + player.location + "\n");
        Inventory inventory = player.openInventory;
        if (inventory != null) {
            out.append("inventory ").append(inventory.title).append(", ").append(inventory.items.length).append(" slots\n");
            for (int slot = 0; slot < inventory.items.length; slot++) {
                ItemStack item = inventory.items[slot];
                if (item == null) continue;
                ItemMeta meta = item.getItemMeta();
                out.append(String.format("  %d %s %s %s%n", slot, item.type, meta.displayName, meta.lore));
            }
        }
        for (BossBar bar : bars) {
            if (bar.players.contains(player)) out.append("bossbar ").append(bar.title).append(' ').append(bar.progress).append('\n');
        }
        for (Objective objective : player.scoreboard.objectives.values()) {
            if (objective.slot != DisplaySlot.SIDEBAR) continue;
            out.append("sidebar ").append(objective.displayName).append('\n');
            objective.scores.entrySet().stream().sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                    .forEach(e -> out.append("  ").append(e.getKey()).append('\n'));
        }
        return out.toString();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        for (String file : args) server.load(new File(file));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            try {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        for (;;) {
            try {
                for (String line; (line = lines.poll()) != null; ) {
                    if (line.trim().equals("stop")) {
                        // Plug-ins are disabled in the reverse of their load order.
                        while (!server.plugins.isEmpty()) server.disable(server.plugins.get(server.plugins.size() - 1));
                        System.exit(0);
                    }
                    server.console(line);
                }
                server.scheduler.tick();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Thread.sleep(50);
        }
    }
}
