// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
	private BukkitScheduler.Task task;

	/**
	 * Unlike Bukkit, ignores plugin and allows rescheduling.
	 */
	public void runTaskLater(JavaPlugin plugin, long delay) {
		task = Bukkit.getScheduler().schedule(this, delay, 0);
	}

	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		task = Bukkit.getScheduler().schedule(this, delay, period);
	}

	public void cancel() {
		if(task == null) {
			throw new IllegalStateException("Not scheduled yet");
		}
		task.cancelled = true;
	}
}
