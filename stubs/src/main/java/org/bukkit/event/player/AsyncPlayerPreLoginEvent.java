/*
 * Stand-in for the Bukkit API: a player trying to log in, before the player exists on the server.
 */
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;

public class AsyncPlayerPreLoginEvent {

	public enum Result {
		ALLOWED, KICK_FULL, KICK_BANNED
	}

	private final String name;
	private final InetAddress address;
	private final UUID uniqueId;
	private Result result = Result.ALLOWED;
	private String message = "";

	public AsyncPlayerPreLoginEvent(String name, InetAddress address, UUID uniqueId) {
		this.name = name;
		this.address = address;
		this.uniqueId = uniqueId;
	}

	public String getName() {
		return name;
	}

	public InetAddress getAddress() {
		return address;
	}

	public UUID getUniqueId() {
		return uniqueId;
	}

	public Result getLoginResult() {
		return result;
	}

	public String getKickMessage() {
		return message;
	}

	public void disallow(Result result, String message) {
		this.result = result;
		this.message = message;
	}
}
