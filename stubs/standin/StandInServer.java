/* Stand-in server (not Paper): loads the plug-in from plugin.yml and runs typed lines. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/**
 * One main thread runs the typed lines and the tasks queued with runTask and runTaskLater, in
 * order; async tasks run on other threads.
 */
public class StandInServer implements PluginManager, BukkitScheduler {

    public final ConsoleCommandSender console = new Console();
    public final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    public final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    /** Each server command that was run and that no plug-in declares. */
    public final List<String> ran = new CopyOnWriteArrayList<>();
    public final JavaPlugin plugin;

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final ScheduledThreadPoolExecutor main = new ScheduledThreadPoolExecutor(1, task -> daemon(task, "Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool(task -> daemon(task, "Async task"));
    private final Queue<Future<?>> asyncTasks = new ConcurrentLinkedQueue<>();

    /** Loads the plug-in that plugin.yml names, with the data folder plugins/<name>/ under root, and enables it. */
    @SuppressWarnings("unchecked")
    public StandInServer(File root) throws Exception {
        Bukkit.setServer(this);
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.get("commands");
        declared.forEach((name, command) -> commands.put(name, new PluginCommand(String.valueOf(command.get("usage")))));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(root, "plugins/" + name));
        main.submit(plugin::onEnable).get();
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s %4$s] %5$s%n");
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(new File("."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !(line = line.trim()).equals("stop"); ) {
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            server.line(line);
        }
        server.stop();
    }

    private static Thread daemon(Runnable task, String name) {
        Thread thread = new Thread(task, name);
        thread.setDaemon(true);
        return thread;
    }

    /** Runs one typed line on the main thread, then waits for the tasks it queued. */
    public void line(String line) throws Exception {
        main.submit(() -> {
            try {
                handle(line.split(" +", 3));
            } catch (RuntimeException e) {
                System.out.println("[server] " + e);
            }
        }).get();
        main.submit(() -> { }).get();
        for (Future<?> task; (task = asyncTasks.poll()) != null; ) {
            task.get();
        }
    }

    private void handle(String[] words) {
        switch (words[0]) {
            case "join" -> players.put(words[1], new StandInPlayer(this, words[1]));
            case "as" -> dispatchCommand(player(words[1]), words[2]);
            case "click" -> {
                StandInPlayer player = player(words[1]);
                if (player.view == null) throw new IllegalStateException(words[1] + " has no inventory open");
                callEvent(new InventoryClickEvent(player, player.view.getTopInventory(), Integer.parseInt(words[2])));
            }
            case "close" -> player(words[1]).closeInventory();
            case "quit" -> {
                StandInPlayer player = player(words[1]);
                player.closeInventory();
                callEvent(new PlayerQuitEvent(player));
                players.remove(words[1]);
            }
            case "show" -> show(player(words[1]));
            default -> dispatchCommand(console, String.join(" ", words));
        }
    }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private void show(StandInPlayer player) {
        if (player.view == null) {
            System.out.println("[show " + player.getName() + "] no inventory open");
            return;
        }
        Inventory inventory = player.view.getTopInventory();
        Component title = ((StandInInventory) inventory).title;
        System.out.println("[show " + player.getName() + "] " + LegacyComponentSerializer.legacyAmpersand().serialize(title));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                String text = slot + " " + item.getType() + " " + item.getItemMeta().getDisplayName() + " " + item.getItemMeta().getLore();
                System.out.println("  " + text.replace('§', '&'));
            }
        }
    }

    /** A plug-in's command runs through its executor; any other line is printed as run. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase());
        // An unknown command is only recorded and printed, and the method still returns true,
        // whereas Bukkit returns false for a command it does not know.
        if (command == null) {
            ran.add(commandLine);
            System.out.println("[server] ran: " + commandLine);
            return true;
        }
        if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage(Component.text(command.getUsage().replace("<command>", words[0])));
        }
        return true;
    }

    /**
     * The plugin argument is ignored here, and handler methods are looked up again on each
     * callEvent, whereas Bukkit ties each listener to its plug-in and collects its handlers once,
     * when it is registered.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    /** Calls each registered @EventHandler method whose parameter type matches the event; a failing one is logged. */
    public void callEvent(Object event) {
        // Handlers run in the order their listeners were registered, with no EventPriority
        // ordering and no ignoreCancelled check, unlike Bukkit, which runs them by priority.
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        (e.getCause() != null ? e.getCause() : e).printStackTrace();
                    }
                }
            }
        }
    }

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // With delay 0 the task runs as soon as the main thread is free, while Bukkit waits for
        // the next tick.
        return runTaskLater(plugin, task, 0);
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        // The delay is wall-clock time, 50 ms per tick, so a delay of 20 waits 1000 ms. Bukkit
        // counts server ticks instead, so in Bukkit a slow tick pushes the task back, but not
        // here.
        Future<?> future = main.schedule(logged(task), delay * 50, TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Future<?> future = async.submit(logged(task));
        asyncTasks.add(future);
        return () -> future.cancel(false);
    }

    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
    }

    /** Disables the plug-in after the tasks already queued, and waits for all tasks to end. */
    public void stop() throws InterruptedException {
        main.execute(plugin::onDisable);
        main.shutdown();
        main.awaitTermination(1, TimeUnit.MINUTES);
        async.shutdown();
        async.awaitTermination(1, TimeUnit.MINUTES);
    }

    private static class Console extends StandInSender implements ConsoleCommandSender {
        Console() {
            super("CONSOLE", true);
        }
    }
}
