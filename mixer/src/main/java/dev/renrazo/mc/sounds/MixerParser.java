/*
 * Interprets a song's instruction text and drives playback, while subclasses decide where the
 * sound goes through isRunning and the two play overloads. The reader handles one token at a time:
 * '-' or wait pauses for steps of the given nanosecond length, '%' sets the volume, chorus plays
 * the chorus text inline, '$' plays a sound by name, and any other word is a note.
 */
package dev.renrazo.mc.sounds;

import dev.renrazo.mc.mixer.MixerMaster;
import dev.renrazo.mc.utils.MixerError;
import dev.renrazo.mc.utils.StringReader;
import dev.renrazo.mc.utils.Util;

import org.bukkit.Sound;

/**
 * Advanced String parser
 * @see MixerSound
 */
public abstract class MixerParser implements Runnable {

	protected MixerError error = new MixerError();

	public void parse(MixerSound sound) {
		parse(sound.getInstr(), sound.getChorus(), sound.getTimeNS());
	}

	public void parse(String sound, String chorus, long time) {
		StringReader r = new StringReader(sound);
		float volume = 1;
		try {
			// isRunning is checked before every token, so a stop takes effect within one step.
			while (!r.isFinished() && isRunning()) {
				if (r.eat('-')) {
					Util.wait(1, time);
					continue;
				}
				if (r.eat("wait")) {
					// A number is read only when delWhitespace returns 0. Otherwise the pause is a
					// single step.
					if (r.delWhitespace() == 0) {
						Util.wait((int) r.nextNumber(), time);
					} else {
						Util.wait(1, time);
					}
					continue;
				}
				if (r.eat('%')) {
					if (r.delWhitespace() == 0) {
						volume = (float) r.nextNumber();
					} else {
						volume = 1;
					}
					continue;
				}
				if (r.eat("chorus")) {
					if (chorus != null) {
						// The nested call gets a null chorus, so a chorus cannot contain itself.
						// It also starts again at volume 1, because volume is local to each call.
						parse(chorus, null, time);
					}
					continue;
				}
				if (r.eat('$')) {
					MixerNoise mn = new MixerNoise();
					mn.target = r.until(':');
					r.expect(':', "No ':' found for sound literal!");
					mn.pitch = Util.pitchOf(r.nextWord());
					mn.volume = volume;
					play(mn);
					continue;
				}
				play(Util.parseNote(r.nextWord(), volume));
			}
		} catch (Exception e) {
			String sample = r.sample(5);
			error = new MixerError("Syntax Error", //
					"Parsing sound failed!", //
					"Please check your syntax", //
					"Problem with \"" + sample + "\"");
			MixerMaster.MX.log(error.toString());
			MixerMaster.MX.log(new RuntimeException(e.getMessage() + " -> \"" + sample + "\""));
		}
	}

	public abstract boolean isRunning();

	public abstract void play(MixerNote n);

	public abstract void play(MixerNoise n);

	public static class MixerNote {
		public Sound sound;
		public float pitch;
		public float volume;

		@Override
		public String toString() {
			return String.format("{%s:%.5f:%.2f}", sound.toString(), pitch, volume);
		}
	}

	public static class MixerNoise {
		public String target;
		public float pitch;
		public float volume;

		@Override
		public String toString() {
			return String.format("{%s:%.5f:%.2f}", target, pitch, volume);
		}
	}
}
