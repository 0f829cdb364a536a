// Stand-in for the Bukkit API of a Minecraft server, written for the Vistazo plug-in.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** One scheduled run, or a timer that repeats every period ticks until cancelled. */
public class BukkitTask {

    final Plugin plugin;
    final Runnable runnable;
    final long period;
    long nextTick;
    private volatile boolean cancelled;

    BukkitTask(Plugin plugin, Runnable runnable, long nextTick, long period) {
        this.plugin = plugin;
        this.runnable = runnable;
        this.nextTick = nextTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
