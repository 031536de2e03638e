/*
 * Stand-in for the Bukkit API: the block at a place. This stand-in's worlds are never changed, so a
 * block stays where it is.
 */
package org.bukkit.block;

import org.bukkit.Location;

public class Block {

	private final Location location;

	public Block(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public BlockState getState() {
		return new BlockState(location);
	}
}
