/*
 * Counts server ticks: a repeating task started on enable adds one to a static counter each tick,
 * which any code reads through the static getter; disabling stops counting without resetting it.
 */
package dev.renrazo.mc.ticktime;

import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class TickTime extends JavaPlugin {
    private static long TICK_TIME;
    private Timer timer;

    public static long currentTickTime() {
        return TICK_TIME;
    }

    @Override
    public void onEnable() {
        timer = new Timer();
        // Zero delay and a one-tick period, so the counter rises by one per server tick.
        timer.runTaskTimer(this, 0, 1);
    }

    @Override
    public void onDisable() {
        timer.cancel();
        timer = null;
    }

    private static class Timer extends BukkitRunnable {

        @Override
        public void run() {
            TICK_TIME += 1;
        }
    }
}
