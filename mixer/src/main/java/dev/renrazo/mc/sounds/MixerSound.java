/*
 * Holds one song's name, instruction text, optional chorus and step length in nanoseconds, and
 * works out its total length. Every constructor calls mesure, which walks the text with
 * MixerParser's token rules but plays nothing. It counts pause steps and multiplies them by the
 * step length. The time can be given as a unit name or as a number.
 */
package dev.renrazo.mc.sounds;

import dev.renrazo.mc.mixer.MixerMaster;
import dev.renrazo.mc.utils.MixerError;
import dev.renrazo.mc.utils.StringReader;

/**
 * Basic Mixer sound container and processor
 */
public class MixerSound {

	private String name;
	private String instr;
	private String chorus;

	private long time;
	/**
	 * Total length in nanoseconds, set only by mesure and setNanoLenght. The text and time setters
	 * do not recompute it.
	 */
	private long lenght;

	private MixerError error = new MixerError();

	public MixerSound(MixerCache cache) {
		this(cache.getName(), cache.getInstr(), cache.getChorus(), cache.getTime());
	}

	public MixerSound(String name, String instr, String chorus, long time) {
		this.name = name;
		this.instr = instr;
		this.chorus = chorus;
		this.time = time;
		mesure();
	}

	public MixerSound(String name, String instr, String chorus, String time) {
		this.name = name;
		this.instr = instr;
		this.chorus = chorus;
		setTime(time);
		mesure();
	}

	public void mesure() {
		// Only pauses add steps. '-' and a bare wait count 1, wait with a number counts that
		// number, and chorus adds the chorus's count. Notes, '$' sounds and '%' count 0. For
		// example, three '-' steps at MINECRAFT (50_000_000 ns) give 150_000_000 ns, or 0.15 s.
		lenght = time * new Object() {
			int size(String sound, String chorus) {
				StringReader r = new StringReader(sound);
				int size = 0;
				try {
					while (!r.isFinished()) {
						if (r.eat('-')) {
							size += 1;
							continue;
						}
						if (r.eat("wait")) {
							if (r.delWhitespace() == 0) {
								size += (int) r.nextNumber();
							} else {
								size += 1;
							}
							continue;
						}
						if (r.eat('%')) {
							if (r.delWhitespace() == 0) {
								r.nextNumber();
							}
							continue;
						}
						if (r.eat("chorus")) {
							if (chorus != null) {
								size += size(chorus, null);
							}
							continue;
						}
						if (r.eat('$')) {
							r.until(':');
							r.expect(':', "No ':' found for sound literal!");
							r.nextWord();
							continue;
						}
						r.nextWord();
					}
				} catch (Exception e) {
					String sample = r.sample(5);
					error = new MixerError("Syntax Error",
							"Cannot parse \"" + name + "\"", 
							"Shouldn't be used until it's fixed",
							"Problem with \"" + sample + "\"");
					MixerMaster.MX.log(error.toString());
					MixerMaster.MX.log(new RuntimeException(e.getMessage() + " -> \"" + sample + "\""));
				}
				return size;
			}
		}.size(instr, chorus);
	}

	public MixerError getError() {
		return error;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInstr() {
		return instr;
	}

	public void setInstr(String instr) {
		this.instr = instr;
	}

	public String getChorus() {
		return chorus;
	}

	public void setChorus(String chorus) {
		this.chorus = chorus;
	}

	public long getTimeNS() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public double getSecondLenght() {
		return lenght / 1_000_000_000d;
	}

	public long getNanoLenght() {
		return lenght;
	}

	public void setNanoLenght(long lenght) {
		this.lenght = lenght;
	}

	public String getTimeStr() {
		// Maps the six unit constants back to their names and any other value to its digits, for
		// example 250 gives "250", so that setTime(String) can read either form back.
		if (time == 1_000_000_000l) {
			return "SECOND";
		}
		if (time == 1_000_000) {
			return "MILLISEC";
		}
		if (time == 1000) {
			return "MICROSEC";
		}
		if (time == 1) {
			return "NANOSEC";
		}
		if (time == 50_000_000) {
			return "MINECRAFT";
		}
		if (time == 100_000_000) {
			return "REDSTONE";
		}
		return Long.toString(time);
	}

	public void setTime(String time) {
		// Names match in any case and ignore surrounding spaces. Any other text goes untrimmed to
		// parseLong, which throws NumberFormatException unless it is a plain decimal long.
		switch (time.toUpperCase().trim()) {
		case "SECOND":
			this.time = 1_000_000_000;
			return;
		case "MILLISEC":
			this.time = 1_000_000;
			return;
		case "MICROSEC":
			this.time = 1000;
			return;
		case "NANOSEC":
			this.time = 1;
			return;
		case "MINECRAFT":
			this.time = 50_000_000;
			return;
		case "REDSTONE":
			this.time = 100_000_000;
			return;
		default:
			this.time = Long.parseLong(time);
			return;
		}
	}

}
