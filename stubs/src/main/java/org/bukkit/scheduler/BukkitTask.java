/*
 * Stand-in for the Bukkit API: a task on the main thread, once or every period ticks until cancelled.
 */
package org.bukkit.scheduler;

public class BukkitTask {

	final Runnable task;
	final long period;
	long next;
	volatile boolean cancelled;

	BukkitTask(Runnable task, long next, long period) {
		this.task = task;
		this.next = next;
		this.period = period;
	}

	public void cancel() {
		cancelled = true;
	}
}
