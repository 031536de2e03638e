/*
 * Plays a MixerMP3 queue as sounds sent from one fixed Location, so players near that point hear
 * them. The Location's world is looked up on each play call. A null target makes isRunning false,
 * which ends playback at the parser's next step check.
 */
package dev.renrazo.mc.mp3;

import org.bukkit.Location;
import org.bukkit.SoundCategory;

public class LocationMP3 extends MixerMP3 {

	private Location target;
	private SoundCategory category;

	public LocationMP3(Location target, SoundCategory category) {
		this.target = target;
		this.category = category;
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
		target.getWorld().playSound(target, n.sound, category, n.volume, n.pitch);
	}

	@Override
	public void play(MixerNoise n) {
		target.getWorld().playSound(target, n.target, category, n.volume, n.pitch);
	}

	public Location getTarget() {
		return target;
	}

	public void setTarget(Location target) {
		this.target = target;
	}

	public SoundCategory getCategory() {
		return category;
	}

	public void setCategory(SoundCategory category) {
		this.category = category;
	}

}
