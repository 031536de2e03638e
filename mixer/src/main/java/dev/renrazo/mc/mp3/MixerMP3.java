package dev.renrazo.mc.mp3;

import dev.renrazo.mc.mixer.MixerMaster;
import dev.renrazo.mc.sounds.MixerParser;
import dev.renrazo.mc.sounds.MixerSound;
import dev.renrazo.mc.utils.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bukkit.scheduler.BukkitRunnable;

/**
 * Plays a queue of sounds on a background task; subclasses decide where each note is heard.
 */
public abstract class MixerMP3 extends MixerParser {

	protected Queue queue = new Queue();
	protected volatile boolean running;
	// Set from start until the task has left run, so a restart can wait for the task it stopped.
	private volatile boolean playing;

	@Override
	public void run() {
		// The index starts at -1, so this first advance selects the first sound (or a random one).
		queue.advance();
		// Stop clears the flag; the loop ends after the current sound's parse returns, since parse
		// also checks isRunning.
		while (!queue.isFinished() && running) {
			MixerSound mxs = queue.current();
			if (mxs != null) {
				parse(mxs);
			}
			// A stop leaves the queue on the sound it cut; the next start's first advance moves on.
			if (running) {
				queue.advance();
			}
		}
		// Cleared here so a queue that ran out reports as stopped.
		running = false;
	}

	public void start() {
		// A restart waits until the stopped task has left (at most one step of its sound), so only
		// one task plays the queue.
		while (playing && !running)
			;
		running = true;
		playing = true;
		// Runs off the main thread because parsing sleeps between notes.
		new BukkitRunnable() {
			@Override
			public void run() {
				try {
					MixerMP3.this.run();
				} finally {
					playing = false;
				}
			}
		}.runTaskAsynchronously(MixerMaster.MX);
	}

	public void stop() {
		running = false;
	}

	public Queue getQueue() {
		return queue;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public String getStringPlaylist() {
		return String.join(", ", queue.playlistNames());
	}

	public class Queue {
		public List<MixerSound> sounds = new ArrayList<>();
		public int current = -1;
		public boolean random;
		public boolean repeat;

		public void addSound(MixerSound ms) {
			sounds.add(ms);
		}

		public void removeSound(String name) {
			Iterator<MixerSound> it = sounds.iterator();
			while (it.hasNext()) {
				if (it.next().getName().equals(name)) {
					it.remove();
					return;
				}
			}
		}

		public void advance() {
			// In random mode an index is always in range, so a random queue only ends when finish
			// or clear is called.
			current = random ? Util.random(0, sounds.size()) : current + 1;
			if (current >= sounds.size()) {
				if (repeat) {
					current = 0;
				} else {
					// -1 marks the queue as finished; current() then returns null.
					current = -1;
				}
			}
		}

		public List<String> playlistNames() {
			List<String> list = new ArrayList<>();
			for (MixerSound mxs : queue.sounds) {
				list.add(mxs.getName());
			}
			return list;
		}

		public void clear() {
			finish();
			sounds.clear();
		}

		public void finish() {
			current = -1;
		}

		public boolean isFinished() {
			if (current == -1) {
				return true;
			}
			return false;
		}

		public int size() {
			return sounds.size();
		}

		public MixerSound current() {
			return current == -1 ? null : sounds.get(current);
		}

		public int getCurrent() {
			return current;
		}

		public void setCurrent(int current) {
			// Clamped into range; on an empty queue the upper bound is -1.
			this.current = Util.clamp(current, 0, sounds.size() - 1);
		}

		public boolean isRandom() {
			return random;
		}

		public void setRandom(boolean random) {
			this.random = random;
		}

		public boolean isRepeat() {
			return repeat;
		}

		public void setRepeat(boolean repeat) {
			this.repeat = repeat;
		}
	}
}
