/*
 * Moves the plugin's sounds, radios and locations between MixerMaster's in-memory maps and YAML
 * configs held in ConfigFile entries keyed "sounds", "radios", "locs" and "lang". Each loadAll
 * method lists the keys under a top section with childOf, builds one object per key with its load
 * method and registers it on MixerMaster. Each saveAll method walks a map and writes every entry
 * under "<section>.<name>". Sounds must be loaded first, because radio and location queues look
 * sounds up by name through getSound. Saving only edits the in-memory configurations, and saveIO
 * writes them to disk.
 */
package dev.renrazo.mc.mixer;

import dev.renrazo.mc.mp3.LocationMP3;
import dev.renrazo.mc.mp3.MixerMP3;
import dev.renrazo.mc.mp3.RadioMP3;
import dev.renrazo.mc.sounds.MixerSound;
import dev.renrazo.mc.utils.ConfigFile;
import dev.renrazo.mc.utils.StringReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * For loading, saving, and accessing files
 * I/O stuff
 * Sounds, Radios, Locations
 *
 */
public class MixerLoader {

	protected MixerMaster mx;
	/**
	 * MixerMaster reads the "lang" entry directly, so these keys are shared with it.
	 */
	protected Map<String, ConfigFile> configs;

	public MixerLoader() {
		// This reads the static instance, so the constructor only works after onEnable has
		// assigned MX.
		mx = MixerMaster.MX;
		configs = new HashMap<>();

		if (!mx.getDataFolder().exists()) {
			mx.getDataFolder().mkdirs();
		}

		configs.put("sounds", new ConfigFile("sounds.yml"));
		configs.put("radios", new ConfigFile("radios.yml"));
		configs.put("locs", new ConfigFile("locs.yml"));
		configs.put("lang", new ConfigFile("lang.yml"));
	}

	/**
	 * The saveAll methods only change in-memory configurations, so this call must follow them for
	 * the changes to be kept.
	 */
	public void saveIO() {
		for (ConfigFile cf: configs.values()) {
			cf.save();
		}
	}

	public void saveAllLocations() {
		FileConfiguration fc = getConfig("locs");
		// Entries removed from memory since the last save are dropped first, so they are not written
		// back; the others are written over.
		for (String s: childOf(fc, "locs"))
			if (!mx.LOCS.containsKey(s))
				fc.set("locs."+s, null);

		mx.log("Saving locations...");
		int i = 0;
		for (String s: mx.LOCS.keySet()) {
			saveLocation(fc, "locs", s);
			i++;
		}
		mx.log("locs "+i+" locs!");
	}

	/**
	 * The name must be a key in LOCS, or getLocation returns null and the first call on it fails.
	 * For example, dir "locs" and name "spawn" write keys such as locs.spawn.x.
	 */
	public void saveLocation(FileConfiguration config, String dir, String name) {
		dir = dir + '.' + name;
		LocationMP3 mp3 = mx.getLocation(name);

		config.set(dir+".category", mp3.getCategory().toString());
		config.set(dir+".repeat", mp3.getQueue().repeat);
		config.set(dir+".random", mp3.getQueue().random);
		config.set(dir+".sounds", mp3.getQueue().playlistNames());

		Location loc = mp3.getTarget();
		// A world not loaded at startup leaves the saved world name as it is.
		if (loc.getWorld() != null)
			config.set(dir+".world", loc.getWorld().getName());
		config.set(dir+".x", loc.getX());
		config.set(dir+".y", loc.getY());
		config.set(dir+".z", loc.getZ());
	}

	public void loadAllLocations() {
		FileConfiguration fc = getConfig("locs");
		List<String> locs = childOf(fc, "locs");

		mx.log("Loading locations...");
		for (String s: locs) {
			LocationMP3 mp3 = loadLocation(fc, "locs", s);
			mx.setLocation(s, mp3);
		}
		// The count is the size of LOCS, so it also includes locations that were already held
		// before this load.
		mx.log("locs "+mx.LOCS.size()+" locs!");
	}

	public LocationMP3 loadLocation(FileConfiguration config, String dir, String name) {
		dir = dir + '.' + name;
		// valueOf throws when the stored category is unknown or missing.
		SoundCategory sc = SoundCategory.valueOf(config.getString(dir+".category"));
		boolean repeat = config.getBoolean(dir+".repeat"),
				random = config.getBoolean(dir+".random");
		List<String> sounds = config.getStringList(dir+".sounds");

		// Bukkit returns null for a world that is not loaded, so the Location may have no world.
		World w = Bukkit.getWorld(config.getString(dir+".world"));
		double x = config.getDouble(dir+".x"),
				y = config.getDouble(dir+".y"),
				z = config.getDouble(dir+".z");
		LocationMP3 l = new LocationMP3(new Location(w, x, y, z), sc);

		MixerMP3.Queue q = l.getQueue();
		q.setRepeat(repeat);
		q.setRandom(random);
		for (String s: sounds) {
			// A name that is not in SOUNDS passes null to addSound.
			q.addSound(mx.getSound(s));
		}

		return l;
	}

	public void saveAllRadios() {
		FileConfiguration fc = getConfig("radios");
		// The whole section is cleared, so deleted radios disappear, while the separate "config"
		// section with deployOnEnable is kept.
		fc.set("radios", null);

		mx.log("Saving radios...");
		int i = 0;
		for (String s: mx.RADIOS.keySet()) {
			saveRadio(fc, "radios", s);
			i++;
		}
		mx.log("Saved "+i+" radios!");
	}

	/**
	 * This uses the same layout as saveLocation, with the permission string in place of the
	 * coordinates.
	 */
	public void saveRadio(FileConfiguration config, String dir, String name) {
		dir = dir + '.' + name;
		RadioMP3 mp3 = mx.getRadio(name);

		config.set(dir+".category", mp3.getCategory().toString());
		config.set(dir+".perm", mp3.getPermission());
		config.set(dir+".repeat", mp3.getQueue().repeat);
		config.set(dir+".random", mp3.getQueue().random);
		config.set(dir+".sounds", mp3.getQueue().playlistNames());
	}

	public void loadAllRadios() {
		FileConfiguration fc = getConfig("radios");
		List<String> radios = childOf(fc, "radios");

		mx.log("Loading radios...");
		for (String s: radios) {
			RadioMP3 mp3 = loadRadio(fc, "radios", s);
			mx.setRadio(s, mp3);
		}
		mx.log("Loaded "+mx.RADIOS.size()+" radios!");
	}

	public RadioMP3 loadRadio(FileConfiguration config, String dir, String name) {
		dir = dir + '.' + name;
		SoundCategory sc = SoundCategory.valueOf(config.getString(dir+".category"));
		// A missing perm key gives null, and that null is passed to RadioMP3 as it is.
		String perm = config.getString(dir+".perm");
		boolean repeat = config.getBoolean(dir+".repeat"),
				random = config.getBoolean(dir+".random");
		List<String> sounds = config.getStringList(dir+".sounds");

		RadioMP3 r = new RadioMP3(perm, sc);

		MixerMP3.Queue q = r.getQueue();
		q.setRepeat(repeat);
		q.setRandom(random);
		for (String s: sounds) {
			q.addSound(mx.getSound(s));
		}

		return r;
	}

	/**
	 * Load all sounds from file
	 */
	public void loadAllSounds() {
		FileConfiguration file = getConfig("sounds");
		List<String> sounds = childOf(file, "sounds");

		mx.log("Loading sounds...");
		for (String s: sounds) {
			MixerSound sound = loadSound(file, "sounds", s);
			// setSound strips whitespace from names, so a key "my song" is stored as "mysong". A
			// name that is only whitespace throws and stops the rest of the loop. Sounds with
			// errors are still stored and only logged.
			mx.setSound(sound);

			if (sound.getError().hasError()) {
				mx.log(sound.getError().toString());
			}
		}
		mx.log("Loaded "+mx.SOUNDS.size()+" sounds!");
	}

	/**
	 * Save all sounds from memory
	 */
	public void saveAllSounds() {
		FileConfiguration fc = getConfig("sounds");
		// Clearing the section first drops sounds that were deleted from memory. Null map values
		// are skipped and are not counted.
		fc.set("sounds", null);

		int i = 0;
		mx.log("Saving sounds...");
		for (MixerSound mxs: mx.SOUNDS.values()) {
			if (mxs != null) {
				saveSound(fc, "sounds", mxs);
				i++;
			}
		}
		mx.log("Saved "+i+" sounds");
	}

	public FileConfiguration getConfig(String name) {
		// An unknown name gives null from the map, so calling getConfig on it throws
		// NullPointerException.
		return configs.get(name).getConfig();
	}

	public List<String> childOf(FileConfiguration config, String dir) {
		List<String> list = new ArrayList<>();
		ConfigurationSection cs = config.getConfigurationSection(dir);

		if (cs != null) {
			// Only direct child keys are taken, and they are copied into a new list. A missing
			// section yields an empty list.
			list.addAll(cs.getKeys(false));
		}
		return list;
	}


	/**
	 * Load a sound from the <dir>.<name> in the config
	 * @param config: FileConfiguration
	 * @param dir: directory
	 * @param name: name
	 * @return MixerSound
	 */
	public MixerSound loadSound(FileConfiguration config, String dir, String name) {
		dir += '.'+name;
		// Joining with single spaces undoes breakToList. A missing instr or chorus key gives an
		// empty list and so an empty string, while time may be null.
		String instr = fixToString(config.getStringList(dir+".instr")),
				chorus = fixToString(config.getStringList(dir+".chorus")),
				time = config.getString(dir+".time");

		return new MixerSound(name, instr, chorus, time);
	}

	public void saveSound(FileConfiguration config, String dir, MixerSound mxs) {
		// The sound is saved under its current name, which setSound has already stripped of
		// whitespace.
		dir += '.'+mxs.getName();

		config.set(dir+".instr", breakToList(mxs.getInstr()));
		config.set(dir+".chorus", breakToList(mxs.getChorus()));
		config.set(dir+".time", mxs.getTimeStr());
	}

	/**
	 * Join the lines of a list into a single space-separated string
	 * @param list: list
	 * @return string
	 */
	public String fixToString(List<String> list) {
		return String.join(" ", list);
	}

	/**
	 * Break string into list with 10 words per line
	 * @param s: string
	 * @return list
	 */
	public List<String> breakToList(String s) {
		List<String> list = new ArrayList<>();
		// A null string saves as an empty list, which loadSound reads back as "" rather than null.
		if (s == null)
			return list;

		StringReader r = new StringReader(s);
		// isFinished is checked only between lines, so each line always makes ten nextWord calls
		// before it is trimmed.
		while (!r.isFinished()) {
			String str = "";
			for (int i = 0; i < 10; i++) {
				str += r.nextWord()+" ";
			}
			list.add(str.trim());
		}
		return list;
	}
}
