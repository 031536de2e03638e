/*
 * Plays a MixerMP3 queue to a changing set of players. Each player hears every sound at their own
 * location, so distance never lowers the volume. Players can be added or removed while the
 * playback task loops over the list. Playback ends at the next step once the list is empty.
 */
package dev.renrazo.mc.mp3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

public class GroupMP3 extends MixerMP3 {

	/**
	 * Protected so that RadioMP3 can list the listeners.
	 */
	protected List<Player> target;
	private SoundCategory category;

	public GroupMP3(SoundCategory category) {
		// Players join and leave on the main thread while the task plays to them.
		target = new CopyOnWriteArrayList<>();
		this.category = category;
	}

	@Override
	public boolean isRunning() {
		// An empty group makes the parser stop at its next step check.
		if (!running || target.isEmpty()) {
			return false;
		}
		return true;
	}

	public void add(Player p) {
		target.add(p);
	}

	public void remove(Player p) {
		target.remove(p);
	}

	@Override
	public void play(MixerNote n) {
		for (Player p : target) {
			p.playSound(p.getLocation(), n.sound, category, n.volume, n.pitch);
		}
	}

	@Override
	public void play(MixerNoise n) {
		for (Player p : target) {
			p.playSound(p.getLocation(), n.target, category, n.volume, n.pitch);
		}
	}

	public List<Player> getTarget() {
		return target;
	}

	public void setTarget(List<Player> target) {
		this.target = target;
	}

	public SoundCategory getCategory() {
		return category;
	}

	public void setCategory(SoundCategory category) {
		this.category = category;
	}

}
