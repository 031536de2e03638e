/*
 * Reads text from a Bukkit FileConfiguration and applies literal search-and-replace pairs to it.
 * The pairs are given as varargs. Both methods share the same substitution loop and differ only in
 * how they read the raw text: a single string, or a list joined with spaces.
 */
package dev.renrazo.mc.utils;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Allow to get messages from the configuration with simple substitutions.
 */
public class MixerLang {

	private FileConfiguration fc;

	/**
	 * Creates a new MixerLang using the configuration to read messages.
	 */
	public MixerLang(FileConfiguration fc) {
		this.fc = fc;
	}

	/**
	 * Get a message from the configuration, substitutions must be alternating pairs
	 * of a string to be replaced and something to substitute with.
	 * 
	 * @param path Path to the configuration.
	 * @param subs String to be replaced and object to substitute.
	 * @return Configured message with its substitutions.
	 */
	public String getMessage(String path, Object... subs) {
		String msg = this.fc.getString(path);
		// subs must have an even length, because an odd count reads past the end at subs[i + 1].
		// Each key must be a String. Pairs apply in order, so a later key also matches text that
		// an earlier value inserted. For example, ("%a", "%b", "%b", "x") turns "%a" into "x".
		for (int i = 0; i < subs.length; i += 2) {
			msg = msg.replace((String) subs[i], subs[i + 1].toString());
		}
		return msg;
	}

	/**
	 * Reads a list of lines from the configuration and joins them with spaces
	 * before applying the substitutions.
	 * 
	 * @param path Path to the configuration.
	 * @param subs String to be replaced and object to substitute.
	 * @return Configured message with its substitutions.
	 * @see MixerLang#getMessage(String, Object...)
	 */
	public String getMessageList(String path, Object... subs) {
		// The list elements are joined with single spaces, so ["Hello", "world"] becomes "Hello
		// world" before any substitution.
		String msg = String.join(" ", this.fc.getStringList(path));
		for (int i = 0; i < subs.length; i += 2) {
			msg = msg.replace((String) subs[i], subs[i + 1].toString());
		}
		return msg;
	}

}
