/* Stand-in of the server API. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private record Task(long dueTick, Runnable runnable) {
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    public void runTask(JavaPlugin plugin, Runnable runnable) {
        runTaskLater(runnable, 1);
    }

    void runTaskLater(Runnable runnable, long delay) {
        tasks.add(new Task(currentTick + Math.max(delay, 1), runnable));
    }

    /**
     * Bukkit lacks this; tasks here run only when something calls tick.
     */
    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.dueTick() > currentTick) continue;
            tasks.remove(task);
            task.runnable().run();
        }
    }
}
