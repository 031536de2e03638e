/*
 * Stand-in for the Bukkit API: a player known by name, online or not.
 */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

	UUID getUniqueId();

	String getName();

	boolean isOnline();

	Player getPlayer();

	boolean hasPlayedBefore();
}
