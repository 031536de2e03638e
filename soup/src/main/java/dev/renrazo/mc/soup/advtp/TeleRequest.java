/*
 * Holds a teleport request between two players and treats it as valid only while both are online
 * and neither's world is on the warp manager's blacklist.
 */
package dev.renrazo.mc.soup.advtp;

import dev.renrazo.mc.soup.main.SOUP;

import org.bukkit.entity.Player;

public class TeleRequest {
	
	public Player source, target;
	public boolean direction;
	public long c_time;
	
	public boolean isValid() {
		if(source.isOnline() && target.isOnline()) {
			WarpManager man = SOUP.WARPMAN;
			if(man.worldInBlacklist(source.getWorld().getName())) return false;
			if(man.worldInBlacklist(target.getWorld().getName())) return false;
			return true;
		}else {
			return false;
		}
	}
	
}
