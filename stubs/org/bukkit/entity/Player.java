/* Stand-in of the Paper (Bukkit) server API: only the members this plug-in calls. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface Player extends HumanEntity, CommandSender {

    UUID getUniqueId();

    /** Fires an InventoryCloseEvent for the inventory it replaces. */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();
}
