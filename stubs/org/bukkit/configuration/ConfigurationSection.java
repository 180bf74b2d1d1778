/* Stand-in of the Paper (Bukkit) server API: only the members this plug-in calls. */
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

/** Paths are dotted: "gui.title" is the title key inside the gui section. */
public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path, String def);

    int getInt(String path, int def);

    boolean getBoolean(String path, boolean def);

    boolean isString(String path);

    boolean isList(String path);

    List<String> getStringList(String path);

    void set(String path, Object value);
}
