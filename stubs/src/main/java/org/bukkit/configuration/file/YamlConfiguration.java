/*
 * Stand-in for the Bukkit API: a configuration read from and written to a YAML file, on snakeyaml.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	/**
	 * The file's content; a missing or unreadable file gives an empty configuration.
	 */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			Object data = new Yaml().load(Files.readString(file.toPath(), StandardCharsets.UTF_8));
			if (data instanceof Map) {
				fill(config, (Map<?, ?>) data);
			}
		} catch (IOException | RuntimeException e) {
			// Errors go to standard error, not Bukkit's logger, and a null file ends here too
			// instead of being rejected.
			System.err.println("Cannot load " + file + ": " + e);
		}
		return config;
	}

	private static void fill(ConfigurationSection section, Map<?, ?> data) {
		for (Map.Entry<?, ?> e : data.entrySet()) {
			String key = String.valueOf(e.getKey());
			if (e.getValue() instanceof Map) {
				section.set(key, new ConfigurationSection());
				fill(section.getConfigurationSection(key), (Map<?, ?>) e.getValue());
			} else {
				section.set(key, e.getValue());
			}
		}
	}

	private static Map<String, Object> toMap(ConfigurationSection section) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (String key : section.getKeys(false)) {
			Object value = section.get(key);
			map.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
		}
		return map;
	}

	@Override
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), new Yaml(options).dump(toMap(this)), StandardCharsets.UTF_8);
	}
}
