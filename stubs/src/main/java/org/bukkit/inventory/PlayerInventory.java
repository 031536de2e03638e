/*
 * Stand-in for the Bukkit API: what a player holds. An empty hand holds air.
 */
package org.bukkit.inventory;

public class PlayerInventory {

	private ItemStack mainHand = new ItemStack(null);

	public ItemStack getItemInMainHand() {
		return mainHand;
	}

	public void setItemInMainHand(ItemStack item) {
		mainHand = item == null ? new ItemStack(null) : item;
	}
}
