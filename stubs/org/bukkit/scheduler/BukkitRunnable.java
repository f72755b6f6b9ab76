/* Stand-in of the server API. */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    private boolean cancelled;

    public void runTaskLater(JavaPlugin plugin, long delay) {
        Bukkit.getScheduler().runTaskLater(() -> {
            if (!cancelled) run();
        }, delay);
    }

    public void cancel() {
        // Works even unscheduled; Bukkit throws IllegalStateException.
        cancelled = true;
    }
}
