/*
 * Pairs one YAML file with the configuration read from it. setFile must come first, and data()
 * returns null until pack, reload or clear has run. clear swaps in an empty configuration without
 * touching the file, so a later save overwrites it. A failed save is only logged.
 */
package dev.renrazo.mc.soup.main;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file and the configuration read from it.
 */
public class ConfigPair {
	
	private File file;
	private FileConfiguration data;
	
	public ConfigPair setFile(File file) {
		this.file = file;
		return this;
	}
	
	/**
	 * Reads the file
	 */
	public ConfigPair pack() {
		reload();
		return this;
	}
	
	public FileConfiguration data() {
		return data;
	}
	
	public void clear() {
		data = new YamlConfiguration();
	}
	
	public void save() {
		try {
			data.save(file);
		} catch (IOException e) {
			SOUP.INSTANCE.getLogger().severe("Could not save " + file + ": " + e);
		}
	}
	
	public void reload() {
		data = YamlConfiguration.loadConfiguration(file);
	}
	
}
