/* Stand-in of the Paper (Bukkit) server API: only the members this plug-in calls. */
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
