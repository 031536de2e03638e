/*
 * Stand-in for the Bukkit API: the static door to the one running server, set by the host.
 */
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	private static Server server;

	private Bukkit() {
	}

	public static Server getServer() {
		return server;
	}

	/**
	 * Replaces any server already set, where Bukkit's setServer throws once a server is set.
	 */
	public static void setServer(Server s) {
		server = s;
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}

	public static void broadcastMessage(String message) {
		server.broadcastMessage(message);
	}

	public static void unbanIP(String address) {
		server.unbanIP(address);
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
}
