/* Stand-in server (not Paper): loads the plug-in from plugin.yml and runs typed lines. */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** Holds no permission. The UUID is made from the name, so a player who comes back is the same. */
public class StandInPlayer extends StandInSender implements Player {

    private final StandInServer server;
    private final UUID uuid;
    /** The inventory open in front of the player, or null. */
    public InventoryView view;

    public StandInPlayer(StandInServer server, String name) {
        super(name, false);
        this.server = server;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = () -> inventory;
        return view;
    }

    public void closeInventory() {
        if (view != null) {
            Inventory closed = view.getTopInventory();
            view = null;
            server.callEvent(new InventoryCloseEvent(this, closed));
        }
    }
}
