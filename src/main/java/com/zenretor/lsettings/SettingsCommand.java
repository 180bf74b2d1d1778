package com.zenretor.lsettings;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * /settings opens the menu for a player. /settings reload re-reads config.yml and rebuilds every
 * open menu.
 */
public class SettingsCommand implements CommandExecutor {

    private static final String RELOAD_PERMISSION = "lsettings.reload";

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final SettingsGUI settingsGUI;

    public SettingsCommand(JavaPlugin plugin, ConfigManager configManager, SettingsGUI settingsGUI) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.settingsGUI = settingsGUI;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            if (!(sender instanceof Player player)) {
                sender.sendMessage(configManager.colorize(configManager.getMessagesConfig().getPlayerOnly()));
                return true;
            }
            settingsGUI.open(player);
            return true;
        }
        // Any argument other than reload makes the server show the usage from plugin.yml.
        if (!args[0].equalsIgnoreCase("reload")) {
            return false;
        }
        if (!sender.hasPermission(RELOAD_PERMISSION)) {
            sender.sendMessage(configManager.colorize(configManager.getMessagesConfig().getNoPermission()));
            return true;
        }

        configManager.load();
        // Read after load, so the reload message is in the language just loaded.
        sender.sendMessage(configManager.colorize(configManager.getMessagesConfig().getReload()));
        SchedulerUtil scheduler = new SchedulerUtil(plugin);
        for (Player player : Bukkit.getOnlinePlayers()) {
            // On Folia a player's menu may only be opened on that player's own region thread.
            scheduler.runEntityTask(player, () -> settingsGUI.updateOpenGUI(player));
        }
        return true;
    }
}
