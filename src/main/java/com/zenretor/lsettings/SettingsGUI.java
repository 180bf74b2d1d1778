/*
 * Builds and handles a 54-slot chest menu that shows each configured setting with its on or off
 * state for one player. open() rebuilds the whole inventory from ConfigManager and
 * PlayerDataManager and records it in openInventories by player UUID. Clicks in a tracked menu are
 * cancelled; a click on a setting's slot toggles it, runs its console command, sends a chat
 * message, saves player data asynchronously and reopens the menu to show the new state. Close and
 * quit events drop the tracking entry, and slot 49 closes the menu.
 */
package com.zenretor.lsettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class SettingsGUI implements Listener {

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final PlayerDataManager dataManager;
    /**
     * Maps each player to the menu inventory last opened for them; event handlers compare the
     * event's inventory with this entry to tell the menu apart from other inventories.
     */
    private final Map<UUID, Inventory> openInventories = new ConcurrentHashMap<>();

    /**
     * Six rows of nine; slot 49 is the middle of the bottom row (row starts at 45).
     */
    private static final int INVENTORY_SIZE = 54;

    /**
     * The inner seven columns of rows two to five in the nine-wide grid.
     */
    private static final int[] SETTING_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34,
            37, 38, 39, 40, 41, 42, 43
    };

    public SettingsGUI(JavaPlugin plugin, ConfigManager configManager, PlayerDataManager dataManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.dataManager = dataManager;
    }

    /**
     * Item placement order matters: border fills every slot, settings overwrite their own slots,
     * and the close item goes last, so it occupies 49 even if a setting is configured there.
     */
    public void open(Player player) {
        ConfigManager.GuiConfig gui = configManager.getGuiConfig();
        Component title = configManager.colorize(gui.getTitle());

        Inventory inv = Bukkit.createInventory(null, INVENTORY_SIZE, title);

        ItemStack border = createGuiItem(
                gui.getBorderMaterial(),
                gui.getBorderName(),
                null
        );
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            inv.setItem(i, border);
        }

        Map<String, ConfigManager.SettingConfig> settings = configManager.getSettings();
        if (settings.isEmpty()) {
            plugin.getLogger().warning("Opening GUI for " + player.getName() + " but settings map is empty!");
        }
        for (ConfigManager.SettingConfig setting : settings.values()) {
            // State comes from PlayerDataManager per player and setting key.
            boolean enabled = dataManager.getSetting(player.getUniqueId(), setting.getKey());
            ItemStack item = buildSettingItem(setting, enabled);
            if (item != null) {
                inv.setItem(setting.getSlot(), item);
            }
        }

        ItemStack close = createGuiItem(
                gui.getCloseMaterial(),
                gui.getCloseName(),
                gui.getCloseLore()
        );
        inv.setItem(49, close);

        // Tracking is updated before opening because opening over an existing menu fires a close
        // event for the old inventory; since the map already holds the new one, onInventoryClose
        // does not remove it.
        openInventories.put(player.getUniqueId(), inv);
        player.openInventory(inv);
    }

    /**
     * Example: enabled with label "&a&lENABLED" turns name "&eFly %status%" into "&eFly
     * &a&lENABLED"; after the lore and a blank line, the prompt uses clickDisable with %status%
     * set to "DISABLED" from "&c&lDISABLED".
     */
    private ItemStack buildSettingItem(ConfigManager.SettingConfig setting, boolean enabled) {
        ConfigManager.StatusConfig status = configManager.getStatusConfig();
        ConfigManager.GuiConfig gui = configManager.getGuiConfig();

        String statusText = enabled ? status.getEnabled() : status.getDisabled();
        String displayName = setting.getName().replace("%status%", statusText);

        List<String> lore = new ArrayList<>();
        for (String line : setting.getLore()) {
            lore.add(line.replace("%status%", statusText));
        }
        lore.add("");
        if (enabled) {
            // The prompt names the state a click will switch to, so the opposite label is used in
            // each branch.
            lore.add(gui.getClickDisable().replace("%status%", toPlain(status.getDisabled())));
        } else {
            lore.add(gui.getClickEnable().replace("%status%", toPlain(status.getEnabled())));
        }

        ItemStack item = new ItemStack(setting.getMaterial());
        ItemMeta meta = item.getItemMeta();

        // Item text is set as legacy section-sign strings, so '&' codes are converted first.
        meta.setDisplayName(translateAlternate(displayName));
        meta.setLore(translateAlternate(lore));

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Lore is set only when non-empty; the border passes null and gets a name only.
     */
    private ItemStack createGuiItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        meta.setDisplayName(translateAlternate(name));

        if (lore != null && !lore.isEmpty()) {
            meta.setLore(translateAlternate(lore));
        }

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Replaces each '&' with the section sign, which the client reads as the prefix of a format
     * code.
     */
    private String translateAlternate(String text) {
        if (text == null || text.isEmpty()) return "";
        return text.replace('&', '§');
    }

    private List<String> translateAlternate(List<String> lines) {
        if (lines == null) return new ArrayList<>();
        List<String> result = new ArrayList<>();
        for (String line : lines) {
            result.add(translateAlternate(line));
        }
        return result;
    }

    /**
     * Removes two-character codes whose second character is in the class (0-9, a-f, k-o, '-', r),
     * for '&' and section-sign forms; "&c&lDISABLED" becomes "DISABLED".
     */
    private String toPlain(String legacyFormatted) {
        return legacyFormatted.replaceAll("&[0-9a-fk-o-r]", "").replaceAll("§[0-9a-fk-o-r]", "");
    }

    /**
     * Reopens only for players with a tracked menu, rebuilding it with current states.
     */
    public void updateOpenGUI(Player player) {
        if (openInventories.containsKey(player.getUniqueId())) {
            open(player);
        }
    }

    /**
     * getInventory() is the top inventory of the view, so while the menu is open every click is
     * cancelled, including clicks in the player's own inventory.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!openInventories.containsKey(player.getUniqueId())) return;
        if (!event.getInventory().equals(openInventories.get(player.getUniqueId()))) return;

        event.setCancelled(true);
        // Raw slot keeps clicks in the player's own inventory from matching GUI slots
        int slot = event.getRawSlot();

        if (slot == 49) {
            // Removed before closing so the close event finds no entry left to clear.
            openInventories.remove(player.getUniqueId());
            player.closeInventory();
            return;
        }

        Map<String, ConfigManager.SettingConfig> settings = configManager.getSettings();
        // The first setting in config order whose slot matches handles the click.
        for (ConfigManager.SettingConfig setting : settings.values()) {
            if (setting.getSlot() == slot) {
                // toggleSetting returns the new state, which drives the command, the message and
                // the refreshed item.
                boolean newState = dataManager.toggleSetting(player.getUniqueId(), setting.getKey());

                executeCommand(player, setting, newState);

                sendChangeMessage(player, setting, newState);

                // Saving runs off the event thread.
                new SchedulerUtil(plugin).runAsync(() -> dataManager.save());

                // Reopening is scheduled rather than done inside the click event, where opening a
                // new inventory is not advised.
                new SchedulerUtil(plugin).runEntityTask(player, () -> open(player));
                return;
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        Inventory tracked = openInventories.get(player.getUniqueId());
        if (event.getInventory().equals(tracked)) {
            openInventories.remove(player.getUniqueId());
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        openInventories.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Picks the enable or disable command by the new state; an empty command does nothing.
     * %player% becomes the player's name, so "fly %player%" for PlayerOne dispatches "fly
     * PlayerOne" as the console.
     */
    private void executeCommand(Player player, ConfigManager.SettingConfig setting, boolean enabled) {
        String command = enabled ? setting.getEnableCommand() : setting.getDisableCommand();
        if (command == null || command.isEmpty()) return;

        command = command.replace("%player%", player.getName());

        // A copy is needed because the lambda can only capture an effectively final variable.
        String finalCommand = command;
        new SchedulerUtil(plugin).runEntityTask(player, () -> {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), finalCommand);
        });
    }

    /**
     * Strips codes from the setting name and trims it, but keeps the status label's codes.
     * Example: name "&bNight Vision" and template "&a%setting% &7» &f%status%" give "&aNight
     * Vision &7» &f&a&lENABLED", then colorized.
     */
    private void sendChangeMessage(Player player, ConfigManager.SettingConfig setting, boolean enabled) {
        ConfigManager.MessagesConfig msgs = configManager.getMessagesConfig();
        ConfigManager.StatusConfig status = configManager.getStatusConfig();

        String statusText = enabled ? status.getEnabled() : status.getDisabled();

        String cleanName = setting.getName().replaceAll("&[0-9a-fk-o-r]", "").replaceAll("§[0-9a-fk-o-r]", "").trim();

        String msg = msgs.getSettingChanged()
                .replace("%setting%", cleanName)
                .replace("%status%", statusText);

        player.sendMessage(configManager.colorize(msg));
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<UUID, Inventory> getOpenInventories() {
        return openInventories;
    }
}
