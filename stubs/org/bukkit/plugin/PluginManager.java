/* Stand-in of the Paper (Bukkit) server API: only the members this plug-in calls. */
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

    /** The listener's @EventHandler methods then get each event of their parameter's type. */
    void registerEvents(Listener listener, Plugin plugin);
}
