/*
 * Checks the smaller rules under the /mixer commands by calling the plugin's classes directly. The
 * text reader, note and pitch parsing, time units and sound length, the loader's line breaking,
 * the play queue, and storing a cache in a book are each covered. One host is enabled for the
 * whole class, so MixerMaster.MX and its LOADER exist for every test.
 */
package dev.renrazo.mc.mixer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renrazo.mc.host.Host;
import dev.renrazo.mc.mp3.LocationMP3;
import dev.renrazo.mc.mp3.MixerMP3;
import dev.renrazo.mc.sounds.MixerCache;
import dev.renrazo.mc.sounds.MixerParser.MixerNote;
import dev.renrazo.mc.sounds.MixerSound;
import dev.renrazo.mc.utils.StringReader;
import dev.renrazo.mc.utils.Util;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the /mixer commands rest on, with Mixer enabled in the host.
 */
class MixerRulesTest {

	@TempDir
	static File dir;
	static Host host;

	@BeforeAll
	static void enable() throws Exception {
		host = new Host(dir);
		host.load(MixerMaster.class.getClassLoader());
	}

	@AfterAll
	static void disable() {
		host.line("stop");
	}

	@Test
	void theReaderTellsWaitsAndNumbersApartAndSkipsGroups() {
		StringReader r = new StringReader("wait2 wait 3");
		assertTrue(r.eat("wait"));
		assertEquals(0, r.delWhitespace());
		assertEquals(2, r.nextNumber());
		assertTrue(r.eat("wait"));
		assertEquals(1, r.delWhitespace());
		assertTrue(Double.isNaN(new StringReader("x").nextNumber()));
		assertEquals("f(a,b)", new StringReader("f(a,b), c").until(','));
		assertEquals("(a)(b,c)", new StringReader("(a)(b,c), d").until(','));
		StringReader groups = new StringReader("((a)(b)) c");
		assertEquals("((a)(b))", groups.readBrackets());
		assertEquals("c", groups.nextWord());
		StringReader lines = new StringReader("don't (stop\nhere)");
		assertEquals("don't (stop", lines.nextLine());
		StringReader equals = new StringReader("===");
		assertFalse(equals.eat('=', 2));
		assertEquals(0, equals.getPos());
		assertTrue(new StringReader("= =").eat('=', 2));
		assertEquals(" ab", new StringReader("abc").sample(1, 0));
	}

	@Test
	void notesInstrumentsAndPitch() {
		String[] names = {"F#", "G", "G#", "A", "A#", "B", "C", "C#", "D", "D#", "E", "F", "F#+", "G+", "G#+", "A+",
				"A#+", "B+", "C+", "C#+", "D+", "D#+", "E+", "F+", "F#++"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(i, Util.usesOf(names[i]));
			assertEquals(i, Util.usesOf(Integer.toString(i)));
		}
		assertEquals(24, Util.usesOf("30"));
		assertEquals(0.5f, Util.pitch(0));
		assertEquals(1f, Util.pitch(12));
		assertEquals(2f, Util.pitch(24));

		MixerNote n = Util.parseNote("b18", 0.5f);
		assertEquals(Sound.BLOCK_NOTE_BLOCK_BASS, n.sound);
		assertEquals(Math.sqrt(2), n.pitch, 1e-6);
		assertEquals(0.5f, n.volume);
		assertEquals(Sound.BLOCK_NOTE_BLOCK_HARP, Util.parseNote("F#", 1).sound);
		assertEquals(Sound.BLOCK_NOTE_BLOCK_XYLOPHONE, Util.parseNote("xC", 1).sound);
		assertNull(Util.soundOf("C"));
		assertThrows(RuntimeException.class, () -> Util.parseNote("qC", 1));
		assertThrows(RuntimeException.class, () -> Util.parseNote("H", 1));
	}

	@Test
	void timeUnitsAndLength() {
		Map<String, Long> units = Map.of("SECOND", 1_000_000_000L, "MILLISEC", 1_000_000L, "MICROSEC", 1000L,
				"NANOSEC", 1L, "MINECRAFT", 50_000_000L, "REDSTONE", 100_000_000L);
		units.forEach((name, ns) -> {
			MixerSound s = new MixerSound("s", "C", null, " " + name.toLowerCase() + " ");
			assertEquals(ns, s.getTimeNS());
			assertEquals(name, s.getTimeStr());
		});
		assertEquals("123", new MixerSound("s", "C", null, "123").getTimeStr());
		assertThrows(NumberFormatException.class, () -> new MixerSound("s", "C", null, "fast"));

		MixerSound s = new MixerSound("s", "C - wait3 wait chorus %0.5 $x:F#", "- -", "MINECRAFT");
		assertEquals(7 * 50_000_000L, s.getNanoLenght());
		assertFalse(s.getError().hasError());
		assertTrue(new MixerSound("s", "$x", null, 1L).getError().hasError());
	}

	@Test
	void theLoaderStoresTextAsLinesOfTenWords() {
		MixerLoader loader = MixerMaster.MX.LOADER;
		String text = "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23";
		List<String> lines = loader.breakToList(text);
		assertEquals(List.of("1 2 3 4 5 6 7 8 9 10", "11 12 13 14 15 16 17 18 19 20", "21 22 23"), lines);
		assertEquals(text, loader.fixToString(lines));
		assertEquals(List.of(), loader.breakToList(null));
	}

	@Test
	void theQueueEndsRepeatsAndPicksEverySoundAtRandom() {
		MixerMP3.Queue q = new LocationMP3(null, SoundCategory.MASTER).getQueue();
		MixerSound a = new MixerSound("a", "C", "", 1L), b = new MixerSound("b", "D", "", 1L),
				c = new MixerSound("c", "E", "", 1L);
		q.addSound(a);
		q.advance();
		assertEquals(a, q.current());
		q.setRandom(true);
		q.advance();
		assertEquals(a, q.current());

		q.setRandom(false);
		q.addSound(b);
		q.advance();
		assertEquals(b, q.current());
		q.advance();
		assertTrue(q.isFinished());
		q.setRepeat(true);
		q.setCurrent(1);
		q.advance();
		assertEquals(a, q.current());

		q.addSound(c);
		q.setRandom(true);
		Set<MixerSound> picked = new HashSet<>();
		for (int i = 0; i < 300; i++) {
			q.advance();
			picked.add(q.current());
		}
		assertEquals(Set.of(a, b, c), picked);
	}

	@Test
	void aBookHoldsASoundOverSeveralPagesAndGivesItBack() {
		MixerCache cache = new MixerCache(null);
		cache.setName("long");
		cache.setInstr(String.join(" ", Collections.nCopies(30, "C")));
		cache.setChorus("xG");
		cache.setTime("NANOSEC");
		BookMeta meta = new BookMeta();
		meta.setPages(List.of("old", "pages", "here"));
		ItemStack book = new ItemStack(meta);

		cache.dumpTo(book);
		assertEquals(2, ((BookMeta) book.getItemMeta()).getPages().size());
		MixerCache back = new MixerCache(null);
		back.loadFrom(book);
		// Pages are joined by a line break, which the parser reads as any other space.
		assertArrayEquals(cache.getData(), new String[] {back.getName(), back.getInstr().replace('\n', ' '),
				back.getChorus(), back.getTime()});
	}
}
