/*
 * Stand-in for the Bukkit API: a written book's pages.
 */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * A constructible class in this stub, unlike Bukkit, where BookMeta is an interface.
 */
public class BookMeta extends ItemMeta {

	private List<String> pages = new ArrayList<>();

	public List<String> getPages() {
		return new ArrayList<>(pages);
	}

	public void setPages(List<String> pages) {
		this.pages = new ArrayList<>(pages);
	}

	@Override
	public BookMeta clone() {
		BookMeta copy = (BookMeta) super.clone();
		copy.pages = new ArrayList<>(pages);
		return copy;
	}
}
