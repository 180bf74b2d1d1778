/* Stand-in of the Paper (Bukkit) server API: only the members this plug-in calls. */
package org.bukkit.plugin;

import java.util.logging.Logger;

public interface Plugin {

    Logger getLogger();
}
