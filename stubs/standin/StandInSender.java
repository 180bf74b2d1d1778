/* Stand-in server (not Paper): loads the plug-in from plugin.yml and runs typed lines. */
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;

/** Prints and keeps, in legacy & form, each message it is sent. */
public class StandInSender implements CommandSender {

    public final List<String> messages = new CopyOnWriteArrayList<>();
    private final String name;
    private final boolean allPermissions;

    public StandInSender(String name, boolean allPermissions) {
        this.name = name;
        this.allPermissions = allPermissions;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(Component message) {
        String text = LegacyComponentSerializer.legacyAmpersand().serialize(message);
        messages.add(text);
        System.out.println("[to " + name + "] " + text);
    }

    public boolean hasPermission(String permission) {
        return allPermissions;
    }
}
