/*
 * Helpers for starting playback and for turning note strings into Bukkit sounds and pitches. Each
 * quickPlay puts one MixerSound on a player's queue and starts it. parseNote chains soundOf, then
 * usesOf or noteNames, then pitch. An optional leading lowercase letter picks the instrument, and
 * the rest picks a semitone count from 0 to 24, which becomes the pitch. Small numeric helpers for
 * random ranges, clamping and busy waiting complete the set.
 */
package dev.renrazo.mc.utils;

import dev.renrazo.mc.mp3.BlockMP3;
import dev.renrazo.mc.mp3.GroupMP3;
import dev.renrazo.mc.mp3.LocationMP3;
import dev.renrazo.mc.mp3.MixerMP3;
import dev.renrazo.mc.mp3.PlayerMP3;
import dev.renrazo.mc.sounds.MixerParser;
import dev.renrazo.mc.sounds.MixerSound;

import java.util.List;
import java.util.Random;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Various useful utilities.
 */
public class Util {

	public static void quickPlay(MixerMP3 mp3, MixerSound ms) {
		// The queue is cleared first, so whatever this player had queued is dropped and only ms
		// plays.
		mp3.getQueue().clear();
		mp3.getQueue().addSound(ms);
		mp3.start();
	}

	public static void quickPlay(MixerSound ms, Block block) {
		// Each overload below builds a fresh player in the MASTER category for its target type,
		// queues ms, and starts it.
		BlockMP3 mp3 = new BlockMP3(block, SoundCategory.MASTER);
		mp3.getQueue().addSound(ms);
		mp3.start();
	}

	public static void quickPlay(MixerSound ms, List<Player> target) {
		GroupMP3 mp3 = new GroupMP3(SoundCategory.MASTER);
		mp3.setTarget(target);
		mp3.getQueue().addSound(ms);
		mp3.start();
	}

	public static void quickPlay(MixerSound ms, Location loc) {
		LocationMP3 mp3 = new LocationMP3(loc, SoundCategory.MASTER);
		mp3.getQueue().addSound(ms);
		mp3.start();
	}

	public static void quickPlay(MixerSound ms, Player p) {
		PlayerMP3 mp3 = new PlayerMP3(p, SoundCategory.MASTER);
		mp3.getQueue().addSound(ms);
		mp3.start();
	}

	/**
	 * Gives a random number from {@code x0} (inclusive) to {@code x1} (exclusive)
	 */
	public static int random(int x0, int x1) {
		// x1 must be greater than x0; otherwise the bound passed to nextInt is zero or negative
		// and Random throws.
		long seed = (long) ((System.nanoTime()) * Math.random());
		return new Random(seed).nextInt(x1 - x0) + x0;
	}

	/**
	 * Warning: This will spin the CPU!
	 */
	public static void wait(int n, long unit) {
		long now = System.nanoTime();
		// The int n is widened to long before the multiply. The busy loop runs until n * unit
		// nanoseconds have passed, so wait(5, 1_000_000) spins about 5 ms.
		long lenght = n * unit;

		while (now + lenght >= System.nanoTime())
			;
	}

	/**
	 * Clamps x between the "from" and "to" values, clamped values are included.
	 */
	public static double clamp(double x, double from, double to) {
		if (x < from) { return from; }
		if (x > to) { return to; }
		return x;
	}

	/**
	 * Clamps x between the "from" and "to" values, clamped values are included.
	 */
	public static int clamp(int x, int from, int to) {
		if (x < from) { return from; }
		if (x > to) { return to; }
		return x;
	}

	// -------
	// Notes
	// -------

	/**
	 * Parses a note, optionally prefixed by an instrument letter; harp is used
	 * when there is no instrument.
	 */
	public static MixerParser.MixerNote parseNote(String s, float volume) {
		MixerParser.MixerNote n = new MixerParser.MixerNote();
		// A leading lowercase letter is an instrument code. Uppercase note names and digits return
		// null here and fall back to harp with the whole string kept. For example, "b18" gives
		// bass at 18 semitones, while "F#" gives harp at 0. An empty string throws from charAt.
		n.sound = soundOf(s);

		if (n.sound == null) {
			n.sound = Sound.BLOCK_NOTE_BLOCK_HARP;
		} else {
			// Drops the instrument letter, so only the note or the number is passed to pitchOf.
			s = s.substring(1);
		}

		n.pitch = pitchOf(s);
		n.volume = volume;

		return n;
	}

	/**
	 * Returns the pitch of a single note/pitch.
	 * 
	 * @return pitch
	 */
	public static float pitchOf(String s) {
		return pitch(usesOf(s));
	}

	/**
	 * Returns the number of semitones to use of a note.
	 * 
	 * @param s note name or number of semitones
	 * @return # of semitones to use.
	 */
	public static int usesOf(String s) {
		int c = s.charAt(0);

		if (c >= '0' && c <= '9') {
			// A leading digit means a raw semitone count, clamped so that "30" becomes 24.
			// Trailing non-digits, as in "5x", make parseInt throw.
			return clamp(Integer.parseInt(s), 0, 24);
		}

		return noteNames(s);
	}

	public static int noteNames(String s) {
		// F# is 0, and each semitone adds 1 up to F#+ at 12. Names with '+' lie one octave up, and
		// F#++ is the top, at 24. Any other spelling throws.
		switch (s) {
			case ("F#"): return 0;
			case ("G+"): return 13;
			case ("F#+"): return 12;
			case ("F#++"): return 24;
			case ("F+"): return 23;
			case ("E+"): return 22;
			case ("D#+"): return 21;
			case ("D+"): return 20;
			case ("C#+"): return 19;
			case ("C+"): return 18;
			case ("A#+"): return 16;
			case ("B+"): return 17;
			case ("A#"): return 4;
			case ("A+"): return 15;
			case ("G#+"): return 14;
			case ("G#"): return 2;
			case ("G"): return 1;
			case ("C#"): return 7;
			case ("D#"): return 9;
			case ("D"): return 8;
			case ("C"): return 6;
			case ("B"): return 5;
			case ("E"): return 10;
			case ("F"): return 11;
			case ("A"): return 3;
		}

		throw new RuntimeException("Unknown Note: " + s);
	}

	/**
	 * Converts a number of semitones into a pitch, 12 semitones giving 1.0.
	 */
	public static float pitch(int uses) {
		// 12 semitones map to 1.0, and each 12 steps double or halve the pitch. So 0 gives 0.5, 24
		// gives 2.0, and 18 gives 2^0.5 ≈ 1.414.
		return (float) Math.pow(2f, (uses - 12) / 12f);
	}

	public static Sound soundOf(String s) {
		int c = s.charAt(0);

		// Only lowercase letters are treated as instrument codes. A letter without a case below
		// throws, and 'a' maps to harp just like no prefix.
		if (c >= 'a' && c <= 'z') {
			switch (c) {
				case ('h'): return Sound.BLOCK_NOTE_BLOCK_HAT;
				case ('d'): return Sound.BLOCK_NOTE_BLOCK_BASEDRUM;
				case ('s'): return Sound.BLOCK_NOTE_BLOCK_SNARE;
				case ('b'): return Sound.BLOCK_NOTE_BLOCK_BASS;
				case ('p'): return Sound.BLOCK_NOTE_BLOCK_DIDGERIDOO;
				case ('e'): return Sound.BLOCK_NOTE_BLOCK_BIT;
				case ('x'): return Sound.BLOCK_NOTE_BLOCK_XYLOPHONE;
				case ('a'): return Sound.BLOCK_NOTE_BLOCK_HARP;
				case ('c'): return Sound.BLOCK_NOTE_BLOCK_CHIME;
				case ('f'): return Sound.BLOCK_NOTE_BLOCK_FLUTE;
				case ('z'): return Sound.BLOCK_NOTE_BLOCK_COW_BELL;
				case ('i'): return Sound.BLOCK_NOTE_BLOCK_IRON_XYLOPHONE;
				case ('g'): return Sound.BLOCK_NOTE_BLOCK_BELL;
				case ('l'): return Sound.BLOCK_NOTE_BLOCK_PLING;
				case ('j'): return Sound.BLOCK_NOTE_BLOCK_BANJO;
				case ('w'): return Sound.BLOCK_NOTE_BLOCK_GUITAR;
	
				default:
					throw new RuntimeException("Unknown Instrument: " + s);
			}
		}

		return null;
	}

}
