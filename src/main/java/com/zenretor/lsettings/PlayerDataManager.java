package com.zenretor.lsettings;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps each player's on/off state per setting key and stores them in data.yml, one section per
 * player UUID. Every method locks this instance, because save() runs off the main thread.
 */
public class PlayerDataManager {

    private final JavaPlugin plugin;
    private final File dataFile;
    private final Map<UUID, Map<String, Boolean>> states = new HashMap<>();

    public PlayerDataManager(JavaPlugin plugin) {
        this.plugin = plugin;
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");

        YamlConfiguration data = YamlConfiguration.loadConfiguration(dataFile);
        for (String uuid : data.getKeys(false)) {
            ConfigurationSection section = data.getConfigurationSection(uuid);
            if (section == null) continue;
            Map<String, Boolean> playerStates = new HashMap<>();
            for (String key : section.getKeys(false)) {
                playerStates.put(key, section.getBoolean(key, false));
            }
            states.put(UUID.fromString(uuid), playerStates);
        }
    }

    /**
     * A setting the player never toggled is off.
     */
    public synchronized boolean getSetting(UUID uuid, String key) {
        return states.getOrDefault(uuid, Map.of()).getOrDefault(key, false);
    }

    /**
     * Flips the state in memory only and returns the new one. save() writes it.
     */
    public synchronized boolean toggleSetting(UUID uuid, String key) {
        boolean newState = !getSetting(uuid, key);
        states.computeIfAbsent(uuid, id -> new HashMap<>()).put(key, newState);
        return newState;
    }

    public synchronized void save() {
        YamlConfiguration data = new YamlConfiguration();
        states.forEach((uuid, playerStates) ->
                playerStates.forEach((key, state) -> data.set(uuid + "." + key, state)));
        try {
            data.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save data.yml: " + e.getMessage());
        }
    }
}
