/* Stand-in of the Paper (Bukkit) server API: only the members this plug-in calls. */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    String getName();

    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
