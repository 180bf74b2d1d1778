/*
 * Runs the plug-in end to end over a JUnit temporary folder: each test starts a server on that
 * folder, joins the player Steve, and drives commands and menu clicks through text lines given to
 * server.line, either as the console ("settings reload") or as a player ("as Steve settings").
 * Results are read back from Steve's open top inventory, the messages each sender got, the
 * commands the server ran (server.ran) and the files under plugins/LSettings. Most tests rely on
 * the bundled config.yml, whose language is tr, so the expected texts are Turkish.
 */
package com.zenretor.lsettings;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInInventory;
import standin.StandInPlayer;
import standin.StandInSender;
import standin.StandInServer;

/** Each test starts the plug-in as the stand-in server does, with a fresh data folder. */
class LSettingsTest {

    /**
     * Setting a has per-language names but no de entry and lore only in en, b has one plain name,
     * c has no slot and d names an unknown material; the config has no gui or messages section.
     */
    private static final String ODD_CONFIG = """
            config-version: 1
            language: de
            settings:
              a: {slot: 10, material: SUGAR, name: {tr: "&fTR", en: "&fEN"}, lore: {en: ["&7%status%"]}}
              b: {slot: 11, material: SUGAR, name: "&fPlain"}
              c: {material: SUGAR, name: "&fNo slot"}
              d: {slot: 12, material: NOPE, name: "&fNo material"}
            """;

    /**
     * A new folder for each test, so config.yml and data.yml never carry over from another test.
     */
    @TempDir
    File root;
    private StandInServer server;
    private StandInPlayer steve;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(root);
        server.line("join Steve");
        steve = server.player("Steve");
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
    }

    private Path file(String name) {
        // The plug-in's data folder lies under the server root, so this reaches the exact files
        // the plug-in reads and writes.
        return root.toPath().resolve("plugins/LSettings/" + name);
    }

    /**
     * Goes through Steve's current view, which is null once the menu is closed, so tests that
     * close it must keep the inventory beforehand.
     */
    private Inventory menu() {
        return steve.view.getTopInventory();
    }

    private ItemMeta meta(int slot) {
        return menu().getItem(slot).getItemMeta();
    }

    private String title() {
        // Titles are turned back into ampersand codes, so they are compared as "&8● &3Ayarlar",
        // while item names are compared with section signs.
        return LegacyComponentSerializer.legacyAmpersand().serialize(((StandInInventory) menu()).title);
    }

    private List<String> consoleMessages() {
        return ((StandInSender) server.console).messages;
    }

    /**
     * Reloading from the console before opening means the menu is built from the config just
     * written, and the console receives the reload message.
     */
    private void reloadAndOpen(String config) throws Exception {
        Files.writeString(file("config.yml"), config);
        server.line("settings reload");
        server.line("as Steve settings");
    }

    @Test
    void enablingWritesTheBundledConfigAndLoadsItsSettings() throws Exception {
        // The written config.yml must match the bundled resource byte for byte, so enabling copies
        // it unchanged.
        assertArrayEquals(getClass().getResourceAsStream("/config.yml").readAllBytes(), Files.readAllBytes(file("config.yml")));
        server.line("as Steve settings");
        assertEquals(List.of(Material.SUGAR, Material.ENDER_EYE, Material.RABBIT_FOOT),
                List.of(menu().getItem(20).getType(), menu().getItem(22).getType(), menu().getItem(24).getType()));
    }

    @Test
    void playerOpensTheMenu() throws Exception {
        server.line("as Steve settings");
        // The menu is six rows of nine; slot 21 holds no setting and shows the black pane filler,
        // and slot 49 is the close item.
        assertEquals(54, menu().getSize());
        assertEquals("&8● &3Ayarlar", title());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu().getItem(21).getType());
        assertEquals("§bHız", meta(20).getDisplayName());
        assertEquals(List.of("§7Durum: §c§lKAPALI", "", "§c▼ §7Tıkla: §aAÇIK"), meta(20).getLore());
        assertEquals("§eGece Görüşü", meta(22).getDisplayName());
        assertEquals(Material.BARRIER, menu().getItem(49).getType());
        assertEquals("§c§lKapat", meta(49).getDisplayName());
    }

    @Test
    void consoleGetsThePlayerOnlyMessage() throws Exception {
        server.line("settings");
        // The console is no Player, so the command stops at the player-only message and no menu
        // opens.
        assertEquals(List.of("&cBu komutu yalnızca oyuncular kullanabilir!"), consoleMessages());
    }

    @Test
    void clickTogglesRunsTheCommandTellsSavesAndRebuilds() throws Exception {
        server.line("as Steve settings");
        server.line("click Steve 20");
        // The first click on slot 20 switches speed on, so the command that gives the effect runs.
        assertEquals(List.of("effect give Steve minecraft:speed infinite 1 true"), server.ran);
        assertEquals(List.of("&aHız &7» &a&lAÇIK"), steve.messages);
        // data.yml is read straight from disk here, so the click has already written the new state
        // when server.line returns.
        assertTrue(YamlConfiguration.loadConfiguration(file("data.yml").toFile()).getBoolean(steve.getUniqueId() + ".speed", false));
        assertEquals(List.of("§7Durum: §a§lAÇIK", "", "§a▼ §7Tıkla: §cKAPALI"), meta(20).getLore());

        // A second click turns speed off again, so the second command run clears the effect.
        server.line("click Steve 20");
        assertEquals("effect clear Steve minecraft:speed", server.ran.get(1));
    }

    @Test
    void closeItemClosesTheMenuAndDropsItsTracking() throws Exception {
        server.line("as Steve settings");
        Inventory menu = menu();
        server.line("click Steve 49");
        assertNull(steve.view);
        // A click sent to the closed menu's inventory must do nothing, which shows the menu is no
        // longer tracked for Steve.
        server.callEvent(new InventoryClickEvent(steve, menu, 20));
        assertEquals(List.of(), steve.messages);
    }

    @Test
    void reloadRebuildsOpenMenusAndNeedsThePermission() throws Exception {
        // Steve lacks the reload permission, so only the no-permission message comes back and
        // nothing is reloaded.
        server.line("as Steve settings reload");
        assertEquals(List.of("&cBunun için yetkin yok!"), steve.messages);

        server.line("as Steve settings");
        Files.writeString(file("config.yml"), Files.readString(file("config.yml")).replace("language: tr", "language: en"));
        // Steve's menu is still open, so the reload rebuilds it in English and title() reads the
        // rebuilt menu without Steve reopening it.
        server.line("settings reload");
        assertEquals(List.of("&aConfiguration reloaded."), consoleMessages());
        assertEquals("&8● &3Settings", title());
        assertEquals("§bSpeed", meta(20).getDisplayName());
    }

    @Test
    void statesSurviveADisableAndANewEnable() throws Exception {
        server.line("as Steve settings");
        server.line("click Steve 22");
        // Stopping disables the plug-in, and start() then builds a new server over the same
        // folder, so the states below can only come from data.yml.
        server.stop();

        start();
        server.line("as Steve settings");
        // Slot 22 was clicked and comes back on; slot 20 was never toggled and stays off.
        assertEquals("§7Durum: §a§lAÇIK", meta(22).getLore().get(0));
        assertEquals("§7Durum: §c§lKAPALI", meta(20).getLore().get(0));
    }

    @Test
    void schedulerRunsTasksOnTheMainThreadAndDelaysRunLater() throws Exception {
        // Tasks add to this list from the scheduler's thread, so the list must be thread-safe; the
        // latch waits for both tasks.
        List<String> order = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(2);
        SchedulerUtil scheduler = new SchedulerUtil(server.plugin);
        scheduler.runLater(() -> { order.add("later on " + Thread.currentThread().getName()); done.countDown(); }, 2);
        scheduler.runGlobalTask(() -> { order.add("global on " + Thread.currentThread().getName()); done.countDown(); });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The delayed task was scheduled first but runs second, after its two ticks.
        assertEquals(List.of("global on Server thread", "later on Server thread"), order);
    }

    @Test
    void oldOrIncompleteConfigIsReplacedByTheBundledCopy() throws Exception {
        byte[] bundled = Files.readAllBytes(file("config.yml"));
        // The first config is old, the odd body behind a config-version 0 line; the second has the
        // current version but lacks every section apart from language; both are replaced.
        for (String config : List.of("config-version: 0\n" + ODD_CONFIG.substring(ODD_CONFIG.indexOf("language")), "config-version: 1\nlanguage: en\n")) {
            reloadAndOpen(config);
            assertArrayEquals(bundled, Files.readAllBytes(file("config.yml")));
            // Slot 20 shows the bundled Turkish name again, so the menu was built from the
            // replaced file.
            assertEquals("§bHız", meta(20).getDisplayName());
        }
    }

    @Test
    void settingsWithoutSlotOrWithUnknownMaterialAreSkipped() throws Exception {
        reloadAndOpen(ODD_CONFIG);
        // getType is called on every slot, so the menu must leave no slot empty.
        long items = java.util.stream.IntStream.range(0, 54)
                .filter(slot -> menu().getItem(slot).getType() == Material.SUGAR).count();
        // Only a (slot 10) and b (slot 11) appear: c has no slot and d has an unknown material, so
        // both are skipped.
        assertEquals(2, items);
        // Slot 12, which d named, keeps the filler pane.
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, menu().getItem(12).getType());
    }

    @Test
    void textsFallBackToEnglishAndAbsentSectionsToBuiltInDefaults() throws Exception {
        reloadAndOpen(ODD_CONFIG);
        // There is no de name, so the en text is used rather than the tr one.
        assertEquals("§fEN", meta(10).getDisplayName());
        assertEquals("§fPlain", meta(11).getDisplayName());
        // The status placeholder in the en lore becomes the disabled status, as setting a is off.
        assertEquals(List.of("§7§c§lDISABLED", "", "§c▼ §7Click to §aENABLED"), meta(10).getLore());
        // With no gui section, the title and close item take built-in English texts.
        assertEquals("&8● &3Settings", title());
        assertEquals("§c§lClose", meta(49).getDisplayName());
        assertEquals(List.of("&aConfiguration reloaded."), consoleMessages());
    }

    @Test
    void clicksInAnotherInventoryOrOnNoSettingToggleNothing() throws Exception {
        server.line("as Steve settings");
        // Slot 0 holds filler and no setting, so this click toggles nothing.
        server.line("click Steve 0");
        // A different inventory of the same size is clicked at a setting's slot; it is not the
        // plug-in's menu, so nothing runs.
        server.callEvent(new InventoryClickEvent(steve, new StandInInventory(54, Component.text("Chest")), 20));
        assertEquals(List.of(), steve.messages);
        assertEquals(List.of(), server.ran);
    }
}
