/* Stand-in of the Paper (Bukkit) server API: only the members this plug-in calls. */
package org.bukkit;

public enum Material {
    BARRIER, BLACK_STAINED_GLASS_PANE, SUGAR, ENDER_EYE, RABBIT_FOOT;

    /** Null for a name that is no material. */
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) return material;
        }
        return null;
    }
}
