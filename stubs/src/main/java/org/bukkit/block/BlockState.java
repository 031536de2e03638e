/*
 * Stand-in for the Bukkit API: a block as it was when its state was taken.
 */
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {

	private final Location location;

	public BlockState(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public boolean isPlaced() {
		return location.getWorld() != null;
	}
}
