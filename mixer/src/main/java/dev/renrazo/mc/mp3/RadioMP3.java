/*
 * A GroupMP3 whose listeners can be gated by a permission. It keeps playing with no listeners, so
 * players can join partway through a song.
 */
package dev.renrazo.mc.mp3;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

public class RadioMP3 extends GroupMP3 {

	private String permission;

	public RadioMP3(String perm, SoundCategory category) {
		super(category);
		permission = perm;
	}

	@Override
	public boolean isRunning() {
		return running; // Radio can play without listeners
	}

	/**
	 * With a null permission anyone is added. Otherwise the player needs the permission unless
	 * force is set. The result tells whether the player was added. The inherited add(Player) skips
	 * this check.
	 */
	public boolean add(Player p, boolean force) {
		if (permission != null) {
			if (p.hasPermission(permission) || force) {
				super.add(p);
				return true;
			} else {
				return false;
			}
		} else {
			super.add(p);
			return true;
		}
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getStringListeners() {
		List<String> list = new ArrayList<>();
		for (Player p : target) {
			list.add(p.getName());
		}
		return String.join(", ", list);
	}

}
