/*
 * Stand-in for the Bukkit API: the sound categories a client has a volume slider for.
 */
package org.bukkit;

public enum SoundCategory {
	MASTER, MUSIC, RECORDS, WEATHER, BLOCKS, HOSTILE, NEUTRAL, PLAYERS, AMBIENT, VOICE
}
