// Stand-in (stubs/) for the CraftBukkit 1.8 class of this name: the server side of the Bukkit API, without terrain, physics or mob AI.
package org.bukkit.craftbukkit.v1_8_R3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Tasks run on the server thread when the console advances the tick count. */
public final class CraftScheduler implements BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(period, 1));
    }

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1).id;
    }

    /** A delay of 0 runs on the next tick, as on a real server. */
    private Task schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(nextId++, plugin, runnable, currentTick + Math.max(delay, 0), period);
        tasks.add(task);
        return task;
    }

    /** One server tick: every task that is due runs, in the order it was due. */
    public void tick() {
        currentTick++;
        List<Task> due = new ArrayList<>();
        for (Task t : tasks) {
            if (t.next <= currentTick) {
                due.add(t);
            }
        }
        due.sort(Comparator.comparingLong((Task t) -> t.next).thenComparingInt(t -> t.id));
        for (Task t : due) {
            if (!tasks.contains(t)) {
                continue;
            }
            if (t.period > 0) {
                t.next = currentTick + t.period;
            } else {
                tasks.remove(t);
            }
            try {
                t.runnable.run();
            } catch (Throwable e) {
                System.out.println("Task #" + t.id + " generated an exception");
                e.printStackTrace(System.out);
            }
        }
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(t -> t.plugin == plugin);
    }

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long next;

        private Task(int id, Plugin plugin, Runnable runnable, long next, long period) {
            this.id = id;
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }

        public void cancel() {
            tasks.remove(this);
        }
    }
}
