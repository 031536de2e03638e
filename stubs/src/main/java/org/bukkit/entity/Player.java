/*
 * Stand-in for the Bukkit API and the server: a player online. What the player gets and hears, and a
 * kick, are printed as one line each, naming the player.
 */
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements Entity, CommandSender, OfflinePlayer {

	private final Server server;
	private final String name;
	private final InetSocketAddress address;
	private final PlayerInventory inventory = new PlayerInventory();
	private Location location;

	public Player(Server server, String name, InetSocketAddress address, Location location) {
		this.server = server;
		this.name = name;
		this.address = address;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return Server.uuidOf(name);
	}

	public boolean isOnline() {
		return server.getPlayer(name) == this;
	}

	public Player getPlayer() {
		return isOnline() ? this : null;
	}

	public boolean hasPlayedBefore() {
		return server.hasPlayedBefore(name);
	}

	public void sendMessage(String message) {
		server.print("to " + name + ": " + message);
	}

	/**
	 * Operators pass every check, even for permissions Bukkit defaults to false.
	 */
	public boolean hasPermission(String permission) {
		return server.hasPermission(name, permission);
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Sets the place and nothing else: Bukkit's teleport fires an event and returns a boolean.
	 */
	public void teleport(Location location) {
		this.location = location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
		playSound(location, sound.name(), category, volume, pitch);
	}

	public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
		server.print(String.format("sound to %s at %s: %s %s volume %.2f pitch %.3f", name, location, sound, category, volume, pitch));
	}

	/**
	 * Fires no kick or quit event, unlike Bukkit.
	 */
	public void kickPlayer(String message) {
		server.quit(this, "kicked " + name + ": " + message);
	}
}
