/*
 * Plays a MixerMP3 queue as sounds sent from one block's position, so nearby players hear them.
 * Both play overloads send the note or named sound to the block's world at its location, in the
 * chosen category.
 */
package dev.renrazo.mc.mp3;

import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

public class BlockMP3 extends MixerMP3 {

	private BlockState target;
	private SoundCategory category;

	public BlockMP3(Block target, SoundCategory category) {
		// getState keeps a BlockState snapshot, and its location is where every sound plays.
		this.target = target.getState();
		this.category = category;
	}

	@Override
	public boolean isRunning() {
		// A null target or an unplaced state (isPlaced false) makes the parser stop at its next
		// step check.
		if (!running || target == null || !target.isPlaced()) {
			return false;
		}
		return true;
	}

	@Override
	public void play(MixerNote n) {
		Location l = target.getLocation();
		l.getWorld().playSound(l, n.sound, category, n.volume, n.pitch);
	}

	@Override
	public void play(MixerNoise n) {
		Location l = target.getLocation();
		l.getWorld().playSound(l, n.target, category, n.volume, n.pitch);
	}

	public BlockState getTarget() {
		return target;
	}

	public void setTarget(BlockState target) {
		this.target = target;
	}

	public SoundCategory getCategory() {
		return category;
	}

	public void setCategory(SoundCategory category) {
		this.category = category;
	}

}
