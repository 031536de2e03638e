package dev.renrazo.mc.utils;

import dev.renrazo.mc.mixer.MixerMaster;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * A YAML file in the plugin's data folder; the default bundled in the jar is copied there on first
 * start.
 */
public class ConfigFile {

	private File file;
	private FileConfiguration config;

	public ConfigFile(String fileName) {
		file = new File(MixerMaster.MX.getDataFolder(), fileName);
		if (!file.exists()) {
			MixerMaster.MX.saveResource(fileName, false);
		}
		config = YamlConfiguration.loadConfiguration(file);
	}

	public FileConfiguration getConfig() {
		return config;
	}

	public void save() {
		try {
			config.save(file);
		} catch (IOException e) {
			MixerMaster.MX.log(e);
		}
	}
}
