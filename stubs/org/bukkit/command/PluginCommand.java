/* Stand-in of the Paper (Bukkit) server API: only the members this plug-in calls. */
package org.bukkit.command;

/** A command declared in plugin.yml; the stand-in server sends its usage when it returns false. */
public final class PluginCommand extends Command {

    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public String getUsage() {
        return usage;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
