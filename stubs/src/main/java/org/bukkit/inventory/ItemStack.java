/*
 * Stand-in for the Bukkit API: an item. getItemMeta gives a copy, which takes effect only through
 * setItemMeta; air (no meta) has none.
 */
package org.bukkit.inventory;

import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

	private ItemMeta meta;

	/**
	 * An item with that meta; null makes air.
	 */
	public ItemStack(ItemMeta meta) {
		this.meta = meta;
	}

	public ItemMeta getItemMeta() {
		return meta == null ? null : meta.clone();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? null : meta.clone();
		return true;
	}
}
