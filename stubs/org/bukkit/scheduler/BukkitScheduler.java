/* Stand-in of the Paper (Bukkit) server API: only the members this plug-in calls. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** On the main thread, after the work at hand. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** On the main thread, after that many ticks of 50 ms. */
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);

    /** Off the main thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);
}
