package com.zenretor.lsettings;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's entry point. It wires the config, the player data and the menu together and
 * registers the settings command.
 */
public class LSettings extends JavaPlugin {

    private PlayerDataManager dataManager;

    @Override
    public void onEnable() {
        ConfigManager configManager = new ConfigManager(this);
        dataManager = new PlayerDataManager(this);
        SettingsGUI settingsGUI = new SettingsGUI(this, configManager, dataManager);

        Bukkit.getPluginManager().registerEvents(settingsGUI, this);
        getCommand("settings").setExecutor(new SettingsCommand(this, configManager, settingsGUI));
    }

    @Override
    public void onDisable() {
        if (dataManager != null) {
            dataManager.save();
        }
    }
}
