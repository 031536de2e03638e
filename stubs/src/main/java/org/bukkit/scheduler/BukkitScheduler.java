/*
 * Stand-in for the Bukkit API and the server: tasks for the main thread run at the ticks the host
 * gives (20 a second), asynchronous tasks on threads of their own.
 */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

	private final List<BukkitTask> tasks = new ArrayList<>();
	private final ExecutorService async = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "Async task");
		t.setDaemon(true);
		return t;
	});
	private long tick;

	public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
		BukkitTask t = new BukkitTask(task, tick + Math.max(delay, 1), period);
		tasks.add(t);
		return t;
	}

	public BukkitTask runTask(Plugin plugin, Runnable task) {
		return runTaskTimer(plugin, task, 1, -1);
	}

	public void runTaskAsynchronously(Plugin plugin, Runnable task) {
		async.execute(task);
	}

	/**
	 * One server tick, on the main thread: runs the tasks that are due.
	 */
	public void tick() {
		List<BukkitTask> due = new ArrayList<>();
		synchronized (this) {
			tick++;
			tasks.removeIf(t -> t.cancelled);
			for (BukkitTask t : tasks) {
				if (t.next <= tick) {
					due.add(t);
					t.next = t.period > 0 ? tick + t.period : Long.MAX_VALUE;
				}
			}
		}
		for (BukkitTask t : due) {
			if (!t.cancelled) {
				t.task.run();
			}
			if (t.period <= 0) {
				t.cancel();
			}
		}
	}
}
