package dev.renrazo.mc.mixer;

import dev.renrazo.mc.actions.MixerCommand;
import dev.renrazo.mc.mp3.LocationMP3;
import dev.renrazo.mc.mp3.RadioMP3;
import dev.renrazo.mc.sounds.MixerSound;
import dev.renrazo.mc.utils.MixerLang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The control center for holding sounds, locations, etc.
 * Other util classes should be loaded here
 *
 */
public class MixerMaster extends JavaPlugin {

	/**
	 * Sound cache
	 * Temporary storage for sound instructions
	 */
	public Map<String, String[]> CACHE;

	public Map<String, MixerSound> SOUNDS;
	public Map<String, String> RADIO_MAP;
	public Map<String, RadioMP3> RADIOS;
	public Map<String, LocationMP3> LOCS;

	public MixerLoader LOADER;
	public MixerLang LANG;

	public static MixerMaster MX;

	public MixerMaster() {
		super();
		CACHE = new HashMap<>();
		SOUNDS = new HashMap<>();
		RADIO_MAP = new HashMap<>();
		RADIOS = new HashMap<>();
		LOCS = new HashMap<>();
	}

	/**
	 * Start up
	 */
	@Override
	public void onEnable() {
		// MX must be set before MixerLoader is created, because its constructor reads MX.
		MX = this;

		LOADER = new MixerLoader();
		// Sounds load first because radios and locations look up their playlists by sound name.
		LOADER.loadAllSounds();
		LOADER.loadAllRadios();
		LOADER.loadAllLocations();
		LANG = new MixerLang(LOADER.configs.get("lang").getConfig());

		getCommand("mixer").setExecutor(new MixerCommand());

		//Start players if configured to deploy on enable
		if (LOADER.getConfig("radios").getBoolean("config.deployOnEnable")) {
			for (RadioMP3 mp3: RADIOS.values()) {
				mp3.start();
			}
		}

		if (LOADER.getConfig("locs").getBoolean("config.deployOnEnable")) {
			for (LocationMP3 mp3: LOCS.values()) {
				mp3.start();
			}
		}
	}

	/**
	 * Close down
	 */
	@Override
	public void onDisable() {
		// Players are stopped before saving. The save methods only set values in the configs, and
		// saveIO runs last to write them to disk.
		for (RadioMP3 mp3: RADIOS.values()) {
			mp3.stop();
		}
		for (LocationMP3 mp3: LOCS.values()) {
			mp3.stop();
		}

		LOADER.saveAllSounds();
		LOADER.saveAllRadios();
		LOADER.saveAllLocations();
		LOADER.saveIO();

		CACHE.clear();
		SOUNDS.clear();
		RADIO_MAP.clear();
		RADIOS.clear();
		LOCS.clear();
		LANG = null;
		LOADER = null;
		// MX is null after disable. reload runs onDisable then onEnable, and onEnable sets MX
		// again.
		MX = null;
	}

	public void reload() {
		onDisable();
		onEnable();
	}

	/**
	 * Reload the config files and language
	 */
	public void mxReloadConfig() {
		// Replaces the loader with fresh config files and reloads the language. Sounds, radios and
		// locations in memory are not reloaded here.
		LOADER = new MixerLoader();
		LANG = new MixerLang(LOADER.configs.get("lang").getConfig());
	}

	/**
	 * Log to server:
	 * @msg message string
	 */
	public void log(String msg) {
		getLogger().info(msg);
	}

	/**
	 * Log with args
	 * @msg message format string
	 */
	public void logF(String msg, Object... objs) {
		log(String.format(msg, objs));
	}

	public void log(Exception e) {
		logF("[ERROR] %s: \"%s\"", e.getClass().getSimpleName(), e.getMessage());
		e.printStackTrace();
	}

	public List<String> listSounds() {
		List<String> list = new ArrayList<>();
		for (MixerSound mxs: SOUNDS.values()) {
			list.add(mxs.getName());
		}
		return list;
	}

	public List<String> listRadios() {
		List<String> list = new ArrayList<>();
		list.addAll(RADIOS.keySet());
		return list;
	}

	public List<String> listLocs() {
		List<String> list = new ArrayList<>();
		list.addAll(LOCS.keySet());
		return list;
	}

	public void deleteLocation(String s) {
		LOCS.remove(s);
	}

	public void setLocation(String s, LocationMP3 mp3) {
		LOCS.put(s, mp3);
	}

	public LocationMP3 getLocation(String s) {
		return LOCS.get(s);
	}

	public void clearCache() {
		CACHE.clear();
	}

	/**
	 * Get a radio
	 * @param radio: String name
	 * @return radio: RadioMP3
	 */
	public RadioMP3 getRadio(String radio) {
		return RADIOS.get(radio);
	}

	/**
	 * Get a player's radio
	 * @param p: Player
	 * @return radio: RadioMP3
	 */
	public RadioMP3 getRadio(Player p) {
		// Maps the player's name to a radio name, then looks up that radio. A player with no
		// mapping gives a null lookup.
		return RADIOS.get(RADIO_MAP.get(p.getName()));
	}

	/**
	 * Delete a radio
	 * @param name: String name
	 */
	public void deleteRadio(String name) {
		RADIOS.remove(name);
	}

	/**
	 * Set a radio
	 * @param name: String name
	 */
	public void setRadio(String name, RadioMP3 radio) {
		RADIOS.put(name, radio);
	}

	/**
	 * Get a sound mapping
	 * @param name: sound name
	 * @return sound: MixerSound
	 */
	public MixerSound getSound(String name) {
		return SOUNDS.get(name);
	}

	/**
	 * Set a sound mapping
	 * @param sound: sound
	 */
	public void setSound(MixerSound sound) {
		// A name of only spaces is refused too, since it would be stored under "".
		if (sound.getName().replaceAll("\\s+", "").isEmpty())
			throw new RuntimeException("Empty sound name!");

		// Whitespace is removed before the name is used as a key, e.g. "my song" is stored as
		// "mysong".
		sound.setName(sound.getName().replaceAll("\\s+", ""));
		SOUNDS.put(sound.getName(), sound);
	}

	/**
	 * Delete a sound mapping
	 * @param name: sound name
	 */
	public void deleteSound(String name) {
		SOUNDS.remove(name);
	}

	public int numSounds() {
		return SOUNDS.size();
	}
}
