/*
 * Stand-in for the Bukkit API: a task that can schedule and cancel itself.
 */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

	private BukkitTask task;

	public void runTaskAsynchronously(Plugin plugin) {
		Bukkit.getScheduler().runTaskAsynchronously(plugin, this);
	}

	public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
		task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
		return task;
	}

	public void cancel() {
		if (task != null) {
			task.cancel();
		}
	}
}
