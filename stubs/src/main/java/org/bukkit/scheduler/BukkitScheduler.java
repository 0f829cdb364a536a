// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/**
 * Runs tasks on the server's ticks, in the order they were scheduled; async tasks run at once on
 * a thread of their own.
 */
public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** Runs on the next tick. */
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return runTaskTimer(plugin, task, 0, 0);
    }

    /** A delay of 0 runs on the next tick; a period of 0 runs once. */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask scheduled = new BukkitTask(plugin, task, currentTick + Math.max(1, delay), period);
        tasks.add(scheduled);
        return scheduled;
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        BukkitTask scheduled = new BukkitTask(plugin, task, 0, 0);
        Thread thread = new Thread(() -> run(scheduled), "Async task");
        thread.setDaemon(true);
        thread.start();
        return scheduled;
    }

    /** One server tick: every task due now runs once, and timers are set for their next run. */
    public void tick() {
        List<BukkitTask> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(BukkitTask::isCancelled);
            for (BukkitTask task : tasks) {
                if (task.nextTick <= currentTick) due.add(task);
            }
        }
        for (BukkitTask task : due) {
            if (task.isCancelled()) continue;
            run(task);
            synchronized (this) {
                if (task.period > 0) task.nextTick = currentTick + task.period;
                else tasks.remove(task);
            }
        }
    }

    private static void run(BukkitTask task) {
        try {
            task.runnable.run();
        } catch (Throwable t) {
            task.plugin.getLogger().log(Level.WARNING, "A task generated an exception", t);
        }
    }
}
