/*
 * Plays a MixerMP3 queue to one player only, because playSound on a Player sends the sound to that
 * player alone. Each call reads the player's current location, so the sound follows them as they
 * move. A null target makes isRunning false and stops playback at the next step.
 */
package dev.renrazo.mc.mp3;

import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

public class PlayerMP3 extends MixerMP3 {

	private Player target;
	private SoundCategory category;

	public PlayerMP3(Player target, SoundCategory cat) {
		this.target = target;
		category = cat;
	}

	@Override
	public boolean isRunning() {
		if (!running || target == null) {
			return false;
		}
		return true;
	}

	@Override
	public void play(MixerNote n) {
		target.playSound(target.getLocation(), n.sound, category, n.volume, n.pitch);
	}

	@Override
	public void play(MixerNoise n) {
		target.playSound(target.getLocation(), n.target, category, n.volume, n.pitch);
	}

	public Player getTarget() {
		return target;
	}

	public void setTarget(Player target) {
		this.target = target;
	}

	public SoundCategory getCategory() {
		return category;
	}

	public void setCategory(SoundCategory category) {
		this.category = category;
	}

}
