/* Stand-in of the Paper (Bukkit) server API: only the members this plug-in calls. */
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;

import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.MemorySection;

/** Defaults are only kept here; reads of the file's own values do not fall back to them. */
public abstract class FileConfiguration extends MemorySection implements Configuration {

    private Configuration defaults;

    protected FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public Configuration getDefaults() {
        return defaults;
    }

    public void setDefaults(Configuration defaults) {
        this.defaults = defaults;
    }
}
