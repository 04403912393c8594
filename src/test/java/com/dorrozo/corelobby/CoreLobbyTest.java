/*
 * Drives the plug-in built in target/classes through Server console lines and checks chat replies,
 * menus, boss bars, sidebars, plugin messages and rows of a local MariaDB database. Before each
 * test the minigame tables are wiped and reseeded. start then writes a config.yml into a fresh
 * temporary root and loads the plug-in. run ticks the scheduler twice after a line, so that both
 * the database work and its main-thread result have finished before the assertions. requests turns
 * the minigame_request rows into "server-id status player" strings in insertion order, and most
 * assertions compare against those strings.
 */
package com.dorrozo.corelobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrozo.core.lobbyapi.CoreLobbyApi;
import com.dorrozo.core.lobbyapi.GameMenuExtension;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs CoreLobby in the server stand-in against the MariaDB test database that .ci/run sets up. */
class CoreLobbyTest {

    /**
     * JUnit gives each test a new empty directory, so plug-in data and config.yml never carry over
     * between tests.
     */
    @TempDir
    File root;
    /**
     * Each new Server makes itself Bukkit.server, so a second start replaces the server that the
     * static Bukkit calls reach.
     */
    Server server;
    Player alice;

    /**
     * Seeds two games: BedWars, with a description and a compass icon, on server id 1 named
     * BedWars1; and SkyWars, with neither, on id 2 named sky1.
     */
    @BeforeEach
    void games() throws SQLException {
        sql("DELETE FROM minigame", "DELETE FROM minigame_server", "DELETE FROM minigame_session",
                "DELETE FROM minigame_request",
                "INSERT INTO minigame VALUES (1, 'BedWars', 'Protect your bed and destroy the beds of the others', 'compass'),"
                        + " (2, 'SkyWars', NULL, NULL)",
                "INSERT INTO minigame_server VALUES (1, 1, 'BedWars1'), (2, 2, 'sky1')");
    }

    /**
     * start(1) points the plug-in at a port with no database, which reaches the error path.
     * language fr makes console replies French, while players with a loaded client language get
     * their own.
     */
    void start(int databasePort) throws Exception {
        File data = new File(root, "plugins/CoreLobby");
        data.mkdirs();
        Files.writeString(new File(data, "config.yml").toPath(), "database: {host: localhost, port: " + databasePort
                + ", name: corelobby_test, user: corelobby, password: corelobby}\nlobby-server: hub1\nlanguage: fr\n"
                + "scoreboard: {header: TESTNET, hostname: test.local}\n");
        server = new Server(root);
        server.load(new File("target/classes"));
        // Alice logs in after the load, so her sidebar comes from the plug-in's join handling.
        alice = login("Alice en_us");
    }

    Player login(String nameAndLocale) throws Exception {
        server.console("login " + nameAndLocale);
        // The console line reads "Name locale [op]"; the Server splits the name off as the second
        // word, so the name is the first word here.
        return Bukkit.getPlayerExact(nameAndLocale.split(" ")[0]);
    }

    /** Two ticks: one for the database work to end, one for its result on the main thread. */
    void run(String line) throws Exception {
        server.console(line);
        ticks(2);
    }

    void ticks(int count) {
        for (int i = 0; i < count; i++) Bukkit.getScheduler().tick();
    }

    /**
     * Throws IndexOutOfBoundsException when the sender has had no message yet.
     */
    static String last(CommandSender sender) {
        return sender.messages.get(sender.messages.size() - 1);
    }

    /**
     * Bypasses the plug-in to read and write the same database that start(3306) gives it.
     */
    static Connection database() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/corelobby_test", "corelobby", "corelobby");
    }

    /**
     * Runs the statements in order on one connection; the first one that fails throws and skips
     * the rest.
     */
    static void sql(String... statements) throws SQLException {
        try (Connection c = database()) {
            for (String statement : statements) c.createStatement().executeUpdate(statement);
        }
    }

    /**
     * Ordering by id keeps the rows in the order the plug-in wrote them, so a switch reads as the
     * old row followed by the new one.
     */
    static List<String> requests() throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection c = database(); ResultSet rs = c.createStatement().executeQuery(
                "SELECT minigame_server_id, status, player_name FROM minigame_request ORDER BY id")) {
            while (rs.next()) rows.add(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getString(3));
        }
        return rows;
    }

    /**
     * Bob is online before the load, so the plug-in must build his sidebar at enable, using the
     * header from the bundled config.yml, which it copies byte for byte.
     */
    @Test
    void enablingWritesTheConfigBindsTheCommandsAndRegistersTheApiUntilDisabled() throws Exception {
        server = new Server(root);
        server.console("login Bob en_us");
        server.load(new File("target/classes"));
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")),
                Files.readString(root.toPath().resolve("plugins/CoreLobby/config.yml")));
        assertTrue(server.show(Bukkit.getPlayerExact("Bob")).contains("sidebar §b§lEXAMPLENET\n"));
        // Each name is sent from the console; any reply other than "Unknown command" shows the
        // command was bound, even if it refuses the console.
        for (String command : List.of("join", "menu", "editbw", "requestminigame", "connectserver", "lobby", "hub")) {
            server.console(command);
        }
        assertFalse(server.console.messages.stream().anyMatch(m -> m.startsWith("Unknown command")));
        assertNotNull(server.getServicesManager().load(CoreLobbyApi.class));
        server.console("disable CoreLobby");
        assertNull(server.getServicesManager().load(CoreLobbyApi.class));
    }

    @Test
    void joinMatchesIgnoringCaseAndQueuesTheDatabaseSpelling() throws Exception {
        start(3306);
        run("chat Alice /join bedwars1");
        assertEquals(List.of("1 pending Alice"), requests());
        run("chat Alice /requestminigame BedWars1");
        assertEquals("§eYour request is already pending.", last(alice));
    }

    @Test
    void joinAnswersWrongArgumentsUnknownGamesAnEmptyDatabaseAndTheConsole() throws Exception {
        start(3306);
        run("chat Alice /join");
        run("chat Alice /join chess");
        // Both wrong forms add the game list, in the spelling of minigame_server.
        assertEquals(List.of("§eUsage: /join <game>", "§7Available games: §fBedWars1, sky1", "§cUnknown game: chess",
                "§7Available games: §fBedWars1, sky1"), alice.messages);
        // With no servers left, even a valid name gets only the empty list.
        sql("DELETE FROM minigame_server");
        run("chat Alice /join sky1");
        assertEquals("§7Available games: §fno games", last(alice));
        // The console is refused in the configured language, French.
        run("join sky1");
        assertEquals("§cSeuls les joueurs peuvent utiliser cette commande.", last(server.console));
    }

    @Test
    void menuListsTheGamesBetweenSpawnAndClose() throws Exception {
        start(3306);
        // Slot 0 is Spawn, games start at slot 2 and Close takes the last of 27 slots. The BedWars
        // description is split over two gray lines plus an empty line. SkyWars, with no
        // description or icon, gets only the join line and a NETHER_STAR.
        run("chat Alice /menu");
        assertTrue(server.show(alice).contains("""
                inventory Game menu, 27 slots
                  0 COMPASS §aSpawn [§7Back to the spawn]
                  2 COMPASS §b§lBedWars [§7Protect your bed and destroy, §7the beds of the others, , §eClick to join]
                  3 NETHER_STAR §b§lSkyWars [§eClick to join]
                  26 BARRIER §cClose [§7Close the menu]
                """));
    }

    @Test
    void menuHasThreeRowsWithoutGamesAndSixAtMost() throws Exception {
        start(3306);
        sql("DELETE FROM minigame_server");
        run("chat Alice /menu");
        assertEquals(27, alice.openInventory.items.length);
        // MariaDB's seq_1_to_52 table adds 52 servers named bw1 to bw52, all of BedWars.
        sql("INSERT INTO minigame_server (minigame_id, velocity_server_name) SELECT 1, CONCAT('bw', seq) FROM seq_1_to_52");
        run("chat Alice /menu");
        ItemStack[] items = alice.openInventory.items;
        // Slots 2 to 52 hold 51 of the 52 games, so the menu stops at six rows with Close in slot
        // 53.
        assertEquals(54, items.length);
        // 51 games fit between the compass and the close button.
        assertEquals("§b§lBedWars", items[52].getItemMeta().displayName);
        assertEquals(Material.BARRIER, items[53].type);
    }

    @Test
    void menuClicksAreCancelledAndActOnTheirButton() throws Exception {
        start(3306);
        // Moving Alice away from spawn makes the Spawn button's effect visible.
        alice.teleport(new Location(alice.getWorld(), 5, 70, 5));
        run("chat Alice /menu");
        run("click Alice 0");
        assertEquals(alice.getWorld().getSpawnLocation(), alice.location);
        assertEquals("§aTeleported to the spawn.", last(alice));
        run("chat Alice /menu");
        // The array is kept before clicking Close. The Server empties the slot of an uncancelled
        // click, so items[26] still being set afterwards shows the plug-in cancelled the click.
        ItemStack[] items = alice.openInventory.items;
        run("click Alice 26");
        assertNull(alice.openInventory);
        run("chat Alice /menu");
        // Slot 3 is SkyWars, so the click queues server 2.
        run("click Alice 3");
        assertEquals(List.of("2 pending Alice"), requests());
        assertTrue(items[26] != null && alice.openInventory == null);
    }

    @Test
    void editbwQueuesAnyServerForAdminsOnly() throws Exception {
        start(3306);
        // The trailing "op" gives Bob operator rights, which Alice lacks.
        Player bob = login("Bob en_us op");
        run("chat Alice /editbw sky1");
        assertEquals("§cYou do not have permission.", last(alice));
        run("chat Bob /editbw");
        run("chat Bob /editbw sky1");
        assertEquals(List.of("§eUsage: /editbw <server>", "§aConnecting to sky1...", "§aRequest sent, please wait..."),
                bob.messages);
        // /editbw goes through the same request queue as /join, here for server 2.
        assertEquals(List.of("2 pending Bob"), requests());
    }

    @Test
    void requestingAnotherServerSwitchesAndCancelsTheOldRequest() throws Exception {
        start(3306);
        run("chat Alice /requestminigame sky1");
        assertEquals("§aRequest sent, please wait...", last(alice));
        run("chat Alice /requestminigame BedWars1");
        assertEquals("§eRequest switched to BedWars1.", last(alice));
        // Switching cancels the sky1 row and writes a new pending row for BedWars1.
        assertEquals(List.of("2 cancelled Alice", "1 pending Alice"), requests());
        // Switching again before the old target's database work ends: its result must not end
        // the new bar, nor its writes cancel the new request.
        server.console("chat Alice /requestminigame chess");
        // console sends chess without ticking, so its not-configured answer arrives during the
        // sky1 request and must leave the sky1 bar up.
        run("chat Alice /requestminigame sky1");
        assertTrue(server.show(alice).contains("bossbar"));
        server.console("chat Alice /requestminigame BedWars1");
        // BedWars1 is switched to sky1 before its work runs, so only sky1 may end up pending.
        run("chat Alice /requestminigame sky1");
        assertEquals(List.of("2 pending Alice"), requests().stream().filter(r -> r.contains("pending")).toList());
    }

    @Test
    void anUnknownServerOrAnUnreachableDatabaseEndsTheBar() throws Exception {
        start(3306);
        run("chat Alice /requestminigame chess");
        assertEquals("§cServer chess is not configured.", last(alice));
        assertFalse(server.show(alice).contains("bossbar"));
        // start reloads everything with the plug-in aimed at port 1, where connecting fails; alice
        // then holds the new player.
        start(1);
        run("chat Alice /requestminigame sky1");
        assertEquals("§cDatabase error, try again later.", last(alice));
        assertFalse(server.show(alice).contains("bossbar"));
    }

    @Test
    void barCountsDownAndFollowsTheSessionStatus() throws Exception {
        start(3306);
        run("chat Alice /requestminigame sky1");
        // The bar opens at 60 seconds with progress 1.0.
        assertTrue(server.show(alice).contains("bossbar §eWaiting for a server. §7[60s] 1.0\n"));
        // The session row belongs to server 2, sky1.
        sql("INSERT INTO minigame_session VALUES (2, 'starting', 0)");
        // The status is read every third second and shown at the next one.
        ticks(79);
        assertTrue(server.show(alice).contains("bossbar §6Server starting.. §7[56s]"));
        sql("UPDATE minigame_session SET status = 'running'");
        // The 2 + 79 + 60 = 141 ticks since the request come to 7 seconds at 20 ticks a second,
        // which leaves 53 of the 60.
        ticks(60);
        assertTrue(server.show(alice).contains("bossbar §aConnecting.. §7[53s]"));
    }

    @Test
    void connectserverSendsTheProxyConnectAndEndsTheBar() throws Exception {
        start(3306);
        run("chat Alice /requestminigame sky1");
        run("chat Alice /connectserver sky1");
        assertFalse(server.show(alice).contains("bossbar"));
        run("connectserver Alice BedWars1");
        // Both the player's command and the console form send a Connect message over Alice's
        // connection.
        assertEquals(List.of("BungeeCord Connect sky1", "BungeeCord Connect BedWars1"), alice.pluginMessages);
        run("connectserver Bob sky1");
        // Console replies use the configured French, while Alice's usage line is English.
        assertEquals("Joueur introuvable : Bob", last(server.console));
        run("connectserver sky1");
        assertEquals("Usage : connectserver <joueur> <serveur>", last(server.console));
        run("chat Alice /connectserver");
        assertEquals("§eUsage: /connectserver <server>", last(alice));
    }

    @Test
    void lobbyAndHubSendThePlayerToTheLobbyServer() throws Exception {
        start(3306);
        run("chat Alice /lobby");
        run("chat Alice /hub");
        assertEquals("§aBack to the lobby...", last(alice));
        // Both aliases connect to lobby-server from config.yml.
        assertEquals(List.of("BungeeCord Connect hub1", "BungeeCord Connect hub1"), alice.pluginMessages);
        run("hub");
        assertEquals("§cSeuls les joueurs peuvent utiliser cette commande.", last(server.console));
    }

    @Test
    void sidebarShowsTheHostnameThePlayerCountAndTheHints() throws Exception {
        start(3306);
        login("Bob en_us");
        assertTrue(server.show(alice).contains(
                "sidebar §b§lTESTNET\n  §7test.local\n   \n  §fPlayers: §a1\n    \n  §e/menu §7to play\n  §e/join <game>\n"));
        // Bob's login shows in Alice's count only after a refresh within the next 100 ticks.
        ticks(100);
        assertTrue(server.show(alice).contains("§fPlayers: §a2\n"));
    }

    @Test
    void aClientInAnotherLanguageReadsTheConfiguredOne() throws Exception {
        start(3306);
        // German is not a loaded language, so codeFor gives Carl the configured fr.
        Player carl = login("Carl de_de");
        run("chat Carl /lobby");
        assertEquals("§aRetour au lobby...", last(carl));
    }

    @Test
    void quittingDropsThePendingRequestAndItsBar() throws Exception {
        start(3306);
        run("chat Alice /requestminigame sky1");
        run("logout Alice");
        // Quitting takes Alice off her bar before the player object is dropped.
        assertFalse(server.show(alice).contains("bossbar"));
        Player again = login("Alice en_us");
        run("chat Alice /requestminigame sky1");
        assertEquals("§aRequest sent, please wait...", last(again));
        // The open request is kept, not written twice.
        assertEquals(List.of("2 pending Alice"), requests());
    }

    /**
     * A minimal extension plug-in loaded from its own folder. It registers itself with the lobby
     * service on enable, claims only inventories held by HOLDER and only the game sky1, and
     * records each call it gets.
     */
    public static class Extension extends JavaPlugin implements GameMenuExtension {
        /**
         * A holder whose getInventory returns null, matched by identity in ownsHolder.
         */
        static final InventoryHolder HOLDER = () -> null;
        final List<String> calls = new ArrayList<>();

        @Override
        public void onEnable() {
            getServer().getServicesManager().load(CoreLobbyApi.class).register(this, this);
        }

        @Override
        public boolean ownsHolder(InventoryHolder holder) {
            return holder == HOLDER;
        }

        @Override
        public void handleClick(InventoryClickEvent event, InventoryHolder holder) {
            calls.add("click");
        }

        @Override
        public boolean supports(String gameId) {
            return gameId.equals("sky1");
        }

        @Override
        public void open(Player player, String gameId, String title) {
            calls.add(gameId + " " + title);
        }
    }

    @Test
    void extensionsGetTheirMenusAndClicksUntilTheirPluginIsDisabled() throws Exception {
        start(3306);
        Path folder = Files.createDirectories(root.toPath().resolve("extension"));
        Files.writeString(folder.resolve("plugin.yml"), "name: Extension\nmain: " + Extension.class.getName());
        // The class loader's parent is the test's loader, so main can name this nested class.
        Extension extension = (Extension) server.load(folder.toFile());
        CoreLobbyApi api = server.getServicesManager().load(CoreLobbyApi.class);
        api.openMainMenu(alice);
        // Slot 3 is SkyWars on sky1, which the extension supports, so the plug-in opens the
        // extension's menu with the game name as its title instead of queuing.
        run("click Alice 3");
        alice.openInventory(Bukkit.createInventory(Extension.HOLDER, 9, "Extension"));
        // A click in an inventory the extension owns is passed to handleClick.
        run("click Alice 0");
        assertEquals(List.of("sky1 SkyWars", "click"), extension.calls);
        run("disable Extension");
        api.openMainMenu(alice);
        // Once the extension is disabled, slot 3 queues server 2 as usual, and requestMinigame
        // then switches that request to BedWars1.
        run("click Alice 3");
        api.requestMinigame(alice, "BedWars1");
        ticks(2);
        assertEquals(List.of("2 cancelled Alice", "1 pending Alice"), requests());
    }
}
