/*
 * Runs tasks on the scheduler that fits the server. Folia is detected once, by whether its
 * RegionizedServer class exists. On Folia the global-region, async and entity scheduler methods
 * are looked up by reflection at construction and invoked on each call, so no Folia type appears
 * in the imports. Each run method wraps the Runnable in a Consumer, because Folia schedulers hand
 * the task its scheduled-task handle. When Folia is absent, a needed Method is null, or invocation
 * throws, the task goes to the standard Bukkit scheduler.
 */
package com.zenretor.lsettings;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class SchedulerUtil {

    private final Plugin plugin;
    /**
     * Fixed at construction; the Method fields below are only filled when this is true.
     */
    private final boolean folia;
    private Object globalRegionScheduler;
    private Object asyncScheduler;

    private Method globalRunMethod;
    private Method globalRunDelayedMethod;
    private Method asyncRunNowMethod;
    private Method playerGetSchedulerMethod;
    private Method entitySchedulerRunMethod;

    public SchedulerUtil(Plugin plugin) {
        this.plugin = plugin;
        this.folia = checkFolia();
        if (folia) {
            initFoliaReflection();
        }
    }

    private boolean checkFolia() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * Lookups run in sequence inside one try, so an exception logs once and leaves that field and
     * all later ones null while earlier ones stay set; each run method checks only its own fields,
     * so some calls may still use Folia while others fall back.
     */
    private void initFoliaReflection() {
        try {
            // Global region scheduler
            Method getGlobal = Bukkit.class.getMethod("getGlobalRegionScheduler");
            globalRegionScheduler = getGlobal.invoke(null);
            globalRunMethod = globalRegionScheduler.getClass().getMethod("run", Plugin.class, Consumer.class);
            globalRunDelayedMethod = globalRegionScheduler.getClass().getMethod("runDelayed", Plugin.class, Consumer.class, long.class);

            // Async scheduler
            Method getAsync = Bukkit.class.getMethod("getAsyncScheduler");
            asyncScheduler = getAsync.invoke(null);
            asyncRunNowMethod = asyncScheduler.getClass().getMethod("runNow", Plugin.class, Consumer.class);

            // Player entity scheduler
            playerGetSchedulerMethod = Player.class.getMethod("getScheduler");
            // EntityScheduler is loaded by name because getScheduler's declared return type is not
            // referenced at compile time; its run takes a retired callback as the third argument.
            entitySchedulerRunMethod = Class.forName("io.papermc.paper.threadedregions.scheduler.EntityScheduler")
                    .getMethod("run", Plugin.class, Consumer.class, Runnable.class);

        } catch (Exception e) {
            plugin.getLogger().severe("Failed to initialize Folia scheduler: " + e.getMessage());
        }
    }

    public boolean isFolia() {
        return folia;
    }

    /**
     * On Folia the task runs on the thread owning the player's region; null is passed as the
     * retired callback, so nothing runs in its place if the player is no longer valid. The
     * fallback runs on the main thread on the next tick.
     */
    public void runEntityTask(Player player, Runnable task) {
        if (folia && playerGetSchedulerMethod != null && entitySchedulerRunMethod != null) {
            try {
                Object scheduler = playerGetSchedulerMethod.invoke(player);
                entitySchedulerRunMethod.invoke(scheduler, plugin, (Consumer<Object>) scheduledTask -> task.run(), null);
                return;
            } catch (Exception e) {
                plugin.getLogger().warning("Folia entity scheduler failed, falling back: " + e.getMessage());
            }
        }
        Bukkit.getScheduler().runTask(plugin, task);
    }

    public void runGlobalTask(Runnable task) {
        if (folia && globalRunMethod != null) {
            try {
                // Folia's schedulers take a consumer of the scheduled task, so the cast gives the
                // lambda that type.
                globalRunMethod.invoke(globalRegionScheduler, plugin, (Consumer<Object>) scheduledTask -> task.run());
                return;
            } catch (Exception e) {
                plugin.getLogger().warning("Folia global scheduler failed, falling back: " + e.getMessage());
            }
        }
        Bukkit.getScheduler().runTask(plugin, task);
    }

    /**
     * The delay is in server ticks; for example, 20 ticks is one second at the normal 20 ticks per
     * second.
     */
    public void runLater(Runnable task, long delayTicks) {
        if (folia && globalRunDelayedMethod != null) {
            try {
                globalRunDelayedMethod.invoke(globalRegionScheduler, plugin, (Consumer<Object>) scheduledTask -> task.run(), delayTicks);
                return;
            } catch (Exception e) {
                plugin.getLogger().warning("Folia delayed scheduler failed, falling back: " + e.getMessage());
            }
        }
        Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
    }

    /**
     * On Folia this uses runNow on the async scheduler; otherwise runTaskAsynchronously. Either
     * way the task runs off the main thread and must not touch world or player state directly.
     */
    public void runAsync(Runnable task) {
        if (folia && asyncRunNowMethod != null) {
            try {
                asyncRunNowMethod.invoke(asyncScheduler, plugin, (Consumer<Object>) scheduledTask -> task.run());
                return;
            } catch (Exception e) {
                plugin.getLogger().warning("Folia async scheduler failed, falling back: " + e.getMessage());
            }
        }
        Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
    }
}
