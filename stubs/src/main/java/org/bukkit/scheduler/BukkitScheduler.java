// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Tasks run on the server thread when tick() reaches their tick. Any thread may schedule.
 */
public class BukkitScheduler {
	static class Task {
		private final Runnable runnable;
		private final long period;
		private long due;
		volatile boolean cancelled;

		private Task(Runnable runnable, long due, long period) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;

	synchronized Task schedule(Runnable runnable, long delay, long period) {
		Task task = new Task(runnable, currentTick + Math.max(1, delay), period);
		tasks.add(task);
		return task;
	}

	/**
	 * Always returns 0, not a task id as in Bukkit.
	 */
	public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable runnable) {
		schedule(runnable, 0, 0);
		return 0;
	}

	public synchronized void cancelTasks() {
		tasks.forEach(task -> task.cancelled = true);
		tasks.clear();
	}

	/** One server tick: runs each sync task that is due. */
	public void tick() {
		List<Task> due = new ArrayList<>();
		synchronized(this) {
			currentTick++;
			tasks.removeIf(task -> task.cancelled);
			for(Task task : tasks) {
				if(task.due <= currentTick) {
					due.add(task);
				}
			}
		}
		for(Task task : due) {
			if(task.cancelled) {
				continue;
			}
			if(task.period > 0) {
				task.due += task.period;
			} else {
				task.cancelled = true;
			}
			try {
				task.runnable.run();
			} catch (RuntimeException ex) {
				Bukkit.getServer().print("[server] a task threw an exception:");
				ex.printStackTrace();
			}
		}
	}
}
