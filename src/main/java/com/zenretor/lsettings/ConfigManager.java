/*
 * Loads config.yml and turns it into read-only holder objects for the settings menu: GUI look,
 * chat messages, status labels, and one entry per toggleable setting. load() first replaces the
 * file with the bundled copy when config-version is below 1 or the settings section is missing or
 * empty. It then reads the language and runs the section loaders. Text values may be a plain
 * string or list, or a section keyed by language code that falls back to "en". load() can be
 * called again to reload; it rebuilds every holder and refills the same settings map in place.
 */
package com.zenretor.lsettings;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Fields stay null until the constructor's load() call finishes, so getters are only meaningful
 * after construction.
 */
public class ConfigManager {

    private final JavaPlugin plugin;
    private FileConfiguration config;
    private String language;

    /**
     * LinkedHashMap keeps settings in YAML key order, which is the order the GUI places items and
     * searches for a clicked slot. The map is final and is cleared and refilled on each load(), so
     * a reference from getSettings() sees reloaded contents.
     */
    private final Map<String, SettingConfig> settings = new LinkedHashMap<>();
    private GuiConfig guiConfig;
    private MessagesConfig messagesConfig;
    private StatusConfig statusConfig;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        load();
    }

    /**
     * Order matters: the file is checked and possibly rewritten, then reloadConfig() re-reads it
     * from disk, and the language is read before any loader because the localized lookups depend
     * on it.
     */
    public void load() {
        File configFile = new File(plugin.getDataFolder(), "config.yml");
        File dataFolder = plugin.getDataFolder();
        if (!dataFolder.exists()) {
            dataFolder.mkdirs();
        }

        // An existing file is inspected with its own YamlConfiguration so the check sees the file
        // on disk, not the plugin's cached config.
        if (configFile.exists()) {
            YamlConfiguration existing = YamlConfiguration.loadConfiguration(configFile);
            int ver = existing.getInt("config-version", 0);
            boolean hasSettings = existing.getConfigurationSection("settings") != null
                    && !existing.getConfigurationSection("settings").getKeys(false).isEmpty();
            
            // Example: a file with no config-version key reads 0, and one whose settings section
            // has no children gives hasSettings=false; either case overwrites the file with the
            // bundled resource (replace flag true).
            if (ver < 1 || !hasSettings) {
                plugin.getLogger().info("Old/incomplete config detected (version=" + ver + 
                        ", hasSettings=" + hasSettings + "). Regenerating...");
                plugin.saveResource("config.yml", true);
            }
        } else {
            // saveDefaultConfig() only writes the bundled file when none exists, so this branch
            // covers first start.
            plugin.saveDefaultConfig();
        }

        // getConfig() returns a cached instance, so without this re-read a file just regenerated
        // above would not be seen.
        plugin.reloadConfig();
        this.config = plugin.getConfig();

        plugin.getLogger().info("Config keys: " + config.getKeys(false));

        // "tr" is used when no language key is present.
        this.language = config.getString("language", "tr");

        loadGuiConfig();
        loadMessages();
        loadStatus();
        loadSettings();

        plugin.getLogger().info("Loaded " + settings.size() + " settings for language: " + language);
    }

    /**
     * A missing gui section yields the English defaults of GuiConfig's no-arg constructor. When
     * the section exists, a missing localized entry becomes "" rather than that default.
     */
    private void loadGuiConfig() {
        ConfigurationSection gui = config.getConfigurationSection("gui");
        if (gui == null) {
            guiConfig = new GuiConfig();
            return;
        }

        String title = getLocalizedString(gui, "title");
        String closeName = getLocalizedString(gui.getConfigurationSection("close-item"), "name");
        List<String> closeLore = getLocalizedStringList(gui.getConfigurationSection("close-item"), "lore");
        Material closeMat = Material.getMaterial(gui.getString("close-item.material", "BARRIER"));

        // The border name and both materials are read as plain values, not localized sections.
        String borderName = gui.getString("border-item.name", " ");
        Material borderMat = Material.getMaterial(gui.getString("border-item.material", "BLACK_STAINED_GLASS_PANE"));

        String clickDisable = getLocalizedString(gui.getConfigurationSection("click-prompt"), "disable");
        String clickEnable = getLocalizedString(gui.getConfigurationSection("click-prompt"), "enable");

        guiConfig = new GuiConfig(title, closeName, closeLore, closeMat, borderName, borderMat, clickDisable, clickEnable);
    }

    /**
     * As with the GUI, defaults apply only when the whole messages section is absent.
     */
    private void loadMessages() {
        ConfigurationSection msg = config.getConfigurationSection("messages");
        if (msg == null) {
            messagesConfig = new MessagesConfig();
            return;
        }

        messagesConfig = new MessagesConfig(
                getLocalizedString(msg, "no-permission"),
                getLocalizedString(msg, "player-only"),
                getLocalizedString(msg, "setting-changed"),
                getLocalizedString(msg, "reload")
        );
    }

    /**
     * Missing section gives the built-in labels; otherwise absent keys become "".
     */
    private void loadStatus() {
        ConfigurationSection st = config.getConfigurationSection("status");
        if (st == null) {
            statusConfig = new StatusConfig();
            return;
        }
        statusConfig = new StatusConfig(
                getLocalizedString(st, "enabled"),
                getLocalizedString(st, "disabled")
        );
    }

    /**
     * Clearing first means a setting removed from the file disappears on reload instead of
     * lingering.
     */
    private void loadSettings() {
        settings.clear();
        ConfigurationSection sec = config.getConfigurationSection("settings");
        
        // When the loaded file has no usable settings, the section is taken from the defaults
        // attached to the configuration, if any.
        if (sec == null || sec.getKeys(false).isEmpty()) {
            plugin.getLogger().warning("'settings' not found in loaded config, trying defaults...");
            if (config.getDefaults() != null) {
                sec = config.getDefaults().getConfigurationSection("settings");
                plugin.getLogger().info("Defaults settings section: " + (sec != null ? "found" : "null"));
            }
        }
        
        if (sec == null) {
            plugin.getLogger().severe("'settings' section not found anywhere in config.yml!");
            plugin.getLogger().info("Config top-level keys: " + config.getKeys(false));
            return;
        }

        // Each child key must itself be a section; scalar entries are logged and skipped.
        for (String key : sec.getKeys(false)) {
            ConfigurationSection s = sec.getConfigurationSection(key);
            if (s == null) {
                plugin.getLogger().warning("Skipping invalid setting entry: " + key);
                continue;
            }
            
            // Default -1 makes a missing slot fail the slot check below, so the entry is skipped.
            int slot = s.getInt("slot", -1);
            String matStr = s.getString("material", "");
            // Material.getMaterial looks the string up by enum name; the empty default never
            // matches, so a missing material also skips the entry.
            Material mat = Material.getMaterial(matStr);
            String name = getLocalizedString(s, "name");
            List<String> lore = getLocalizedStringList(s, "lore");
            String enableCmd = s.getString("commands.enable", "");
            String disableCmd = s.getString("commands.disable", "");

            if (slot < 0) {
                plugin.getLogger().warning("Setting '" + key + "' has invalid slot: " + slot);
                continue;
            }
            if (mat == null) {
                plugin.getLogger().warning("Setting '" + key + "' has invalid material: '" + matStr + "'");
                continue;
            }

            // Only entries with a slot of 0 or more and a resolved material reach the map; the
            // setting key doubles as the map key and the key stored for player data.
            settings.put(key, new SettingConfig(key, slot, mat, name, lore, enableCmd, disableCmd));
        }
        
        if (settings.isEmpty()) {
            plugin.getLogger().warning("No settings were loaded! Check config.yml 'settings' section.");
            plugin.getLogger().info("Keys in settings section: " + (sec != null ? sec.getKeys(false).toString() : "null"));
        } else {
            plugin.getLogger().info("Loaded " + settings.size() + " settings.");
        }
    }

    /**
     * Resolves a text value for the current language. Example: name: {tr: "A", en: "B"} gives "A"
     * with language "tr" and "B" with "de"; with neither key it gives "". A plain string under the
     * path is returned for every language, and a null section or any other value type gives "".
     */
    private String getLocalizedString(ConfigurationSection section, String path) {
        if (section == null) return "";
        ConfigurationSection sub = section.getConfigurationSection(path);
        if (sub != null) {
            return sub.getString(language, sub.getString("en", ""));
        }
        if (section.isString(path)) {
            return section.getString(path, "");
        }
        return "";
    }

    /**
     * List form of the same lookup: a language entry counts only if it is a list, else the "en"
     * list is used, which Bukkit returns as empty when absent. A plain list under the path applies
     * to all languages.
     */
    private List<String> getLocalizedStringList(ConfigurationSection section, String path) {
        if (section == null) return Collections.emptyList();
        ConfigurationSection sub = section.getConfigurationSection(path);
        if (sub != null) {
            if (sub.isList(language)) {
                return sub.getStringList(language);
            }
            return sub.getStringList("en");
        }
        if (section.isList(path)) {
            return section.getStringList(path);
        }
        return Collections.emptyList();
    }

    /**
     * Parses '&' color and format codes into an Adventure component; null or empty input gives an
     * empty component instead of failing.
     */
    public Component colorize(String text) {
        if (text == null || text.isEmpty()) return Component.empty();
        return LegacyComponentSerializer.legacyAmpersand().deserialize(text);
    }

    /**
     * Null gives an empty list; otherwise each line is colorized in order.
     */
    public List<Component> colorizeList(List<String> lines) {
        if (lines == null) return Collections.emptyList();
        return lines.stream().map(this::colorize).collect(Collectors.toList());
    }

    public String getLanguage() { return language; }
    public GuiConfig getGuiConfig() { return guiConfig; }
    public MessagesConfig getMessagesConfig() { return messagesConfig; }
    public StatusConfig getStatusConfig() { return statusConfig; }
    /**
     * Returns the live map, not a copy.
     */
    public Map<String, SettingConfig> getSettings() { return settings; }
    public SettingConfig getSetting(String key) { return settings.get(key); }

    /**
     * One configured toggle: menu slot, icon material, display name and lore (may contain
     * %status%), and the console commands for switching it on and off.
     */
    public static class SettingConfig {
        private final String key;
        private final int slot;
        private final Material material;
        private final String name;
        private final List<String> lore;
        private final String enableCommand;
        private final String disableCommand;

        public SettingConfig(String key, int slot, Material material, String name, List<String> lore, String enableCommand, String disableCommand) {
            this.key = key;
            this.slot = slot;
            this.material = material;
            this.name = name;
            this.lore = lore;
            this.enableCommand = enableCommand;
            this.disableCommand = disableCommand;
        }

        public String getKey() { return key; }
        public int getSlot() { return slot; }
        public Material getMaterial() { return material; }
        public String getName() { return name; }
        public List<String> getLore() { return lore; }
        public String getEnableCommand() { return enableCommand; }
        public String getDisableCommand() { return disableCommand; }
    }

    /**
     * Menu appearance. The no-arg constructor supplies English defaults used when the gui section
     * is absent.
     */
    public static class GuiConfig {
        private final String title;
        private final String closeName;
        private final List<String> closeLore;
        private final Material closeMaterial;
        private final String borderName;
        private final Material borderMaterial;
        private final String clickDisable;
        private final String clickEnable;

        public GuiConfig() {
            this.title = "&8● &3Settings";
            this.closeName = "&c&lClose";
            this.closeLore = Arrays.asList("&7Click to close the menu.");
            this.closeMaterial = Material.BARRIER;
            this.borderName = " ";
            this.borderMaterial = Material.BLACK_STAINED_GLASS_PANE;
            // clickDisable is shown while a setting is on and clickEnable while it is off;
            // %status% is filled with the plain label of the state a click would switch to.
            this.clickDisable = "&a▼ &7Click to &c%status%";
            this.clickEnable = "&c▼ &7Click to &a%status%";
        }

        public GuiConfig(String title, String closeName, List<String> closeLore, Material closeMaterial,
                         String borderName, Material borderMaterial, String clickDisable, String clickEnable) {
            this.title = title;
            this.closeName = closeName;
            this.closeLore = closeLore;
            this.closeMaterial = closeMaterial;
            this.borderName = borderName;
            this.borderMaterial = borderMaterial;
            this.clickDisable = clickDisable;
            this.clickEnable = clickEnable;
        }

        public String getTitle() { return title; }
        public String getCloseName() { return closeName; }
        public List<String> getCloseLore() { return closeLore; }
        public Material getCloseMaterial() { return closeMaterial; }
        public String getBorderName() { return borderName; }
        public Material getBorderMaterial() { return borderMaterial; }
        public String getClickDisable() { return clickDisable; }
        public String getClickEnable() { return clickEnable; }
    }

    /**
     * Chat texts; settingChanged takes %setting% and %status% placeholders.
     */
    public static class MessagesConfig {
        private final String noPermission;
        private final String playerOnly;
        private final String settingChanged;
        private final String reload;

        public MessagesConfig() {
            this.noPermission = "&cNo permission!";
            this.playerOnly = "&cPlayers only!";
            this.settingChanged = "&a%setting% &7» &f%status%";
            this.reload = "&aConfiguration reloaded.";
        }

        public MessagesConfig(String noPermission, String playerOnly, String settingChanged, String reload) {
            this.noPermission = noPermission;
            this.playerOnly = playerOnly;
            this.settingChanged = settingChanged;
            this.reload = reload;
        }

        public String getNoPermission() { return noPermission; }
        public String getPlayerOnly() { return playerOnly; }
        public String getSettingChanged() { return settingChanged; }
        public String getReload() { return reload; }
    }

    /**
     * Labels substituted for %status% in item names, lore and chat messages.
     */
    public static class StatusConfig {
        private final String enabled;
        private final String disabled;

        public StatusConfig() {
            this.enabled = "&a&lENABLED";
            this.disabled = "&c&lDISABLED";
        }

        public StatusConfig(String enabled, String disabled) {
            this.enabled = enabled;
            this.disabled = disabled;
        }

        public String getEnabled() { return enabled; }
        public String getDisabled() { return disabled; }
    }
}
