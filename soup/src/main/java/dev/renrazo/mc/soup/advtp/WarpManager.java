package dev.renrazo.mc.soup.advtp;

import dev.renrazo.mc.soup.main.ConfigPair;
import dev.renrazo.mc.soup.main.SOUP;

import java.io.File;
import java.util.List;

/**
 * Knows the worlds that teleport requests may not come from or go to, read from blacklist.yml.
 */
public class WarpManager {
	
	private List<String> blacklist;
	
	public WarpManager() {
		File file = new File(SOUP.INSTANCE.getDataFolder(), "blacklist.yml");
		if(!file.exists()) {
			SOUP.INSTANCE.export("blacklist.yml");
		}
		this.blacklist = new ConfigPair().setFile(file).pack().data().getStringList("worlds");
	}
	
	public boolean worldInBlacklist(String worldName) {
		return this.blacklist.contains(worldName);
	}
	
}
