/*
 * Holds one song's four text fields (name, instructions, chorus, time unit) in a String array. It
 * moves them between a MixerSound, a written book and the plugin-wide CACHE under a key. A keyed
 * cache starts from the array that CACHE holds for the key, or a blank one, and stores it at once.
 * The setters and loadFrom methods write only into the array, and save puts it under the key.
 * toSound builds a playable MixerSound from it.
 */
package dev.renrazo.mc.sounds;

import dev.renrazo.mc.mixer.MixerMaster;
import dev.renrazo.mc.utils.StringReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class MixerCache {

	private String key;
	private String[] data;

	public MixerCache(String key) {
		// A null or empty key gives a blank cache that is never looked up in CACHE.
		if (key == null || key.isEmpty()) {
			data = new String[4];
		} else {
			this.key = key;
			data = MixerMaster.MX.CACHE.get(key);
			if (data == null) {
				data = new String[4];
			}
			save(); // Reserve slot
		}
	}

	public void loadFrom(MixerSound mxs) {
		setName(mxs.getName());
		setInstr(mxs.getInstr());
		setChorus(mxs.getChorus());
		// getTimeStr stores unit names such as MINECRAFT instead of raw nanosecond counts.
		setTime(mxs.getTimeStr());
	}

	public void loadFrom(ItemStack book) {
		if (!(book.getItemMeta() instanceof BookMeta)) {
			throw new RuntimeException("Item is not a Book!");
		}
		BookMeta meta = (BookMeta) book.getItemMeta();
		loadFrom(String.join("\n", meta.getPages()));
	}

	public void dumpTo(ItemStack book) {
		if (!(book.getItemMeta() instanceof BookMeta)) {
			throw new RuntimeException("Item is not a Book!");
		}
		BookMeta meta = (BookMeta) book.getItemMeta();
		String str = "";
		// Each field is written after its tag, e.g. "@name Song @instr ...", which loadFrom(String)
		// reads back; a field never set is written empty.
		str += "@name " + Objects.toString(getName(), "");
		str += " @instr " + Objects.toString(getInstr(), "");
		str += " @chorus " + Objects.toString(getChorus(), "");
		str += " @time " + Objects.toString(getTime(), "");
		List<String> pages = new ArrayList<>();
		StringReader r = new StringReader(str);
		while (!r.eatEnd()) {
			String s = "";
			// Each page is filled with 25 words from the reader, joined by single spaces.
			for (int i = 0; i < 25; i++) {
				s += r.nextWord() + " ";
			}
			pages.add(s.trim());
		}
		meta.setPages(pages);
		book.setItemMeta(meta);
	}

	public void loadFrom(String s) {
		// Removes the "§0" colour code that book text may carry, then skips everything before the
		// first '@'. Each tag word chooses the field, and the text up to the next '@' is its
		// value. So a value cannot contain '@', and unknown tags are ignored.
		s = s.replace("§0", "");
		StringReader r = new StringReader(s);
		r.until('@');
		while (!r.isFinished() && r.eat('@')) {
			String str = r.nextWord().trim();
			String res = r.until('@').trim();
			switch (str) {
			case "name":
				setName(res);
				break;
			case "instr":
				setInstr(res);
				break;
			case "chorus":
				setChorus(res);
				break;
			case "time":
				setTime(res);
				break;
			}
		}
	}

	public String[] getData() {
		return data;
	}

	public MixerSound toSound() {
		// The time slot goes through MixerSound.setTime(String), so a null there throws on
		// toUpperCase.
		return new MixerSound(data[0], data[1], data[2], data[3]);
	}

	public void setName(String name) {
		data[0] = name;
	}

	public void setInstr(String instr) {
		data[1] = instr;
	}

	public void setChorus(String chorus) {
		data[2] = chorus;
	}

	public void setTime(String time) {
		data[3] = time;
	}

	public String getName() {
		return data[0];
	}

	public String getInstr() {
		return data[1];
	}

	public String getChorus() {
		return data[2];
	}

	public String getTime() {
		return data[3];
	}

	public void save() {
		MixerMaster.MX.CACHE.put(key, data);
	}

	public void delete() {
		MixerMaster.MX.CACHE.put(key, null);
	}

}
