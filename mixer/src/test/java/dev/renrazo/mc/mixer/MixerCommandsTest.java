/*
 * Drives the Mixer plugin end to end through the test host, one fresh host per test over a
 * temporary folder seeded with a sounds.yml. Each test joins and ops Alex, then types /mixer lines
 * at the console or as a player. Replies are read from the list each host.line call returns.
 * Sounds played later are read from the server's shared output list: the test waits with waitFor,
 * then reads the list while holding its lock. A restart stops the host and enables a new one over
 * the same folder, which is how saving and loading are checked.
 */
package dev.renrazo.mc.mixer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renrazo.mc.host.Host;
import dev.renrazo.mc.utils.Util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each /mixer command as the host runs it: Mixer enabled from its plugin.yml, commands typed at the console
 * or by a player.
 */
class MixerCommandsTest {

	/**
	 * A new folder for each test, so files one test writes, such as radios.yml or locs.yml, are
	 * never seen by the next.
	 */
	@TempDir
	File dir;
	Host host;

	@BeforeEach
	void start() throws Exception {
		// Written before the plugin is enabled, so both sounds exist when it loads. song mixes a
		// note, a rest, a volume change, instrument prefixes, a wait, the chorus and a named
		// sound, timed in nanoseconds. slow is a G followed by a wait, timed in milliseconds.
		Path data = new File(dir, "plugins/Mixer").toPath();
		Files.createDirectories(data);
		Files.writeString(data.resolve("sounds.yml"), "sounds:\n"
				+ "  song: {instr: ['C - %0.5 bF#++ wait2 chorus $custom.sound:F#'], chorus: [xG], time: NANOSEC}\n"
				+ "  slow: {instr: [G wait20], time: MILLISEC}\n");
		host = enable();
		// Alex is made an operator so commands run "as Alex" pass the permission checks; the
		// refusals test uses Bob, who is not opped, for the other side.
		host.line("join Alex 127.0.0.1");
		host.line("op Alex");
	}

	@AfterEach
	void stop() {
		// Stopping the host disables the plugin, which is the step the save-on-disable checks
		// below rely on.
		host.line("stop");
	}

	private Host enable() throws Exception {
		Host h = new Host(dir);
		h.load(MixerMaster.class.getClassLoader());
		return h;
	}

	/**
	 * Each expected line only has to appear somewhere in the output, in any order and among other
	 * lines; on failure the message shows the whole output.
	 */
	private void says(String command, String... lines) {
		List<String> out = host.line(command);
		for (String l : lines) {
			assertTrue(out.contains(l), () -> "\"" + l + "\" not in " + out);
		}
	}

	/**
	 * Takes the second console line, the comma-separated names after the heading. An empty line
	 * means none, which gives an empty set rather than a set holding one empty string. Set.of
	 * throws on duplicates, so a name listed twice fails the test.
	 */
	private Set<String> listed(String what) {
		List<String> out = host.line("mixer list " + what).stream().filter(l -> l.startsWith("to console: "))
				.collect(Collectors.toList());
		String names = out.get(1).substring("to console: ".length());
		return names.isEmpty() ? Set.of() : Set.of(names.split(", "));
	}

	/**
	 * Waits for a line containing last, then copies every line recorded so far that starts with
	 * "sound". The copy is made while holding the list's monitor, so no line can be added while it
	 * is streamed.
	 */
	private List<String> sounds(String last) throws Exception {
		host.waitFor(last);
		List<String> out = host.getServer().getOutput();
		synchronized (out) {
			return out.stream().filter(l -> l.startsWith("sound")).collect(Collectors.toList());
		}
	}

	@Test
	void enableLoadsTheFilesAndDisableSavesWhatWasMade() throws Exception {
		assertTrue(new File(dir, "plugins/Mixer/lang.yml").exists());
		host.line("mixer radio create r1 music mixer.r1");
		host.line("mixer radio r1 add slow");
		host.line("mixer radio r1 repeat true");
		host.line("mixer locs create l1 records world 1 2 3");
		host.line("stop");
		Path radios = new File(dir, "plugins/Mixer/radios.yml").toPath();
		Files.writeString(radios, Files.readString(radios).replace("deployOnEnable: false", "deployOnEnable: true"));

		Path locs = new File(dir, "plugins/Mixer/locs.yml").toPath();
		Files.writeString(locs, Files.readString(locs) + "  far: {category: RECORDS, world: skylands, x: 1, y: 2, z: 3}\n");

		host = enable();
		assertEquals(Set.of("song", "slow"), listed("sounds"));
		says("mixer radio r1 info", "to console: Status: RUNNING", "to console: Sounds (1): slow");
		says("mixer locs l1 info", "to console: Status: STOPPED", "to console: Location: (world, 1.00, 2.00, 3.00)");
		host.line("mixer locs far add slow");
		// The second stop rewrites locs.yml, and the far entry must still carry its world name.
		host.line("stop");
		assertTrue(Files.readString(locs).contains("skylands"));
		host = enable();
		assertEquals(Set.of("l1", "far"), listed("locs"));
		// far was given one sound before the restart, so it shows nothing playing and a position
		// of 0 out of 1.
		says("mixer locs far info", "to console: Playing: null (0/1)");
	}

	@Test
	void mixerAloneShowsTheHints() {
		List<String> out = host.line("mixer");
		assertEquals("to console: [Mixer] Commands:", out.get(0));
		assertTrue(out.get(1).startsWith("to console: /mixer reload"));
	}

	@Test
	void reloadReadsTheLanguageAgain() throws Exception {
		Path lang = new File(dir, "plugins/Mixer/lang.yml").toPath();
		Files.writeString(lang, Files.readString(lang).replace("[Mixer] ", "[Mx] "));
		says("mixer reload", "to console: [Mx] Files and language reloaded.");
	}

	@Test
	void listShowsSoundsRadiosAndLocations() {
		host.line("mixer radio create r1 music mixer.r1");
		host.line("mixer locs create l1 records world 1 2 3");
		assertEquals(Set.of("song", "slow"), listed("sounds"));
		says("mixer list radios", "to console: Radios:", "to console: r1");
		says("mixer list locs", "to console: Locations:", "to console: l1");
	}

	@Test
	void theSoundTextPlaysNotesInstrumentsVolumeChorusAndNamedSounds() throws Exception {
		host.line("as Alex mixer play song");
		String at = "sound to Alex at world(0.0, 64.0, 0.0): ";
		assertEquals(List.of(at + "BLOCK_NOTE_BLOCK_HARP MASTER volume 1.00 pitch 0.707",
				at + "BLOCK_NOTE_BLOCK_BASS MASTER volume 0.50 pitch 2.000",
				at + "BLOCK_NOTE_BLOCK_XYLOPHONE MASTER volume 1.00 pitch 0.530",
				at + "custom.sound MASTER volume 0.50 pitch 0.500"), sounds("custom.sound"));
	}

	@Test
	void quickparsePlaysTheTextToTheSender() throws Exception {
		says("as Alex mixer quickparse bC", "to Alex: [Mixer] Playing.");
		host.waitFor("sound to Alex at world(0.0, 64.0, 0.0): BLOCK_NOTE_BLOCK_BASS MASTER volume 1.00 pitch 0.707");
	}

	@Test
	void parsePlaysTheTextHereToAllOrToAPlayer() throws Exception {
		host.line("tp Alex world 5 6 7");
		says("as Alex mixer parse @here C", "to Alex: [Mixer] Playing.");
		host.waitFor("sound at world(5.0, 6.0, 7.0): BLOCK_NOTE_BLOCK_HARP MASTER volume 1.00 pitch 0.707");
		host.line("mixer parse @a D");
		host.waitFor("sound to Alex at world(5.0, 6.0, 7.0): BLOCK_NOTE_BLOCK_HARP MASTER volume 1.00 pitch 0.794");
		host.line("mixer parse Alex E");
		host.waitFor("sound to Alex at world(5.0, 6.0, 7.0): BLOCK_NOTE_BLOCK_HARP MASTER volume 1.00 pitch 0.891");
	}

	@Test
	void playPlaysAStoredSoundToItsTarget() throws Exception {
		says("mixer play slow Alex", "to console: [Mixer] Playing slow.");
		host.waitFor("sound to Alex at world(0.0, 64.0, 0.0): BLOCK_NOTE_BLOCK_HARP MASTER volume 1.00 pitch 0.530");
		host.line("as Alex mixer play slow @here");
		host.waitFor("sound at world(0.0, 64.0, 0.0): BLOCK_NOTE_BLOCK_HARP MASTER");
	}

	@Test
	void theCacheLoadsPlaysSavesAndClears() throws Exception {
		says("as Alex mixer cache loadsound slow", "to Alex: [Mixer] Sound loaded into your cache.");
		says("as Alex mixer cache info", "to Alex: [Mixer] MixerCache Alex", "to Alex: Status: Stored");
		says("as Alex mixer cache play", "to Alex: [Mixer] Playing your cache.");
		host.waitFor("sound to Alex at world(0.0, 64.0, 0.0): BLOCK_NOTE_BLOCK_HARP MASTER volume 1.00 pitch 0.530");
		host.line("mixer admin sound slow clear");
		says("as Alex mixer cache savesound", "to Alex: [Mixer] Cache saved as a sound.");
		assertEquals(Set.of("song", "slow"), listed("sounds"));
		host.line("as Alex mixer cache clear");
		says("as Alex mixer cache play", "to Alex: [Mixer] An error occurred:");
	}

	@Test
	void aBookIsCheckedPlayedAndGivesBackTheCache() throws Exception {
		host.line("book Alex @name tune @instr D @time NANOSEC");
		says("as Alex mixer book check", "to Alex: MixerError [NO ERROR]: All OK (No action required); null");
		host.line("as Alex mixer book play");
		host.waitFor("BLOCK_NOTE_BLOCK_HARP MASTER volume 1.00 pitch 0.794");
		says("as Alex mixer book savebook", "to Alex: [Mixer] Book loaded into your cache.");

		host.line("book Alex nothing here");
		says("as Alex mixer book dumpcache", "to Alex: [Mixer] Cache written into the book.");
		host.line("as Alex mixer cache clear");
		host.line("as Alex mixer book savebook");
		host.line("as Alex mixer cache savesound");
		assertEquals(Set.of("tune", "song", "slow"), listed("sounds"));
		host.line("as Alex mixer play tune");
		host.waitFor("BLOCK_NOTE_BLOCK_HARP MASTER volume 1.00 pitch 0.794");
	}

	@Test
	void aRadioPlaysItsQueueToItsListeners() throws Exception {
		says("mixer radio create r1 music mixer.r1", "to console: [Mixer] Radio r1 created.");
		says("mixer radio r1 add slow", "to console: [Mixer] Added slow.");
		says("mixer radio r1 repeat true", "to console: [Mixer] Repeat: true");
		says("mixer radio r1 start", "to console: [Mixer] Started.");
		says("as Alex mixer radio r1", "to Alex: [Mixer] Now listening to r1.");
		host.waitFor("sound to Alex at world(0.0, 64.0, 0.0): BLOCK_NOTE_BLOCK_HARP MUSIC volume 1.00 pitch 0.530");
		says("mixer radio r1 info", "to console: [Mixer] RadioMP3 r1", "to console: Status: RUNNING",
				"to console: Playing: slow (1/1)", "to console: Listeners (1): Alex", "to console: Sounds (1): slow");
		says("mixer radio r1 next", "to console: [Mixer] Next sound.");
		says("mixer radio r1 random true", "to console: [Mixer] Random: true");
		says("as Alex mixer radio off", "to Alex: [Mixer] Radio off.");
		says("mixer radio r1 info", "to console: Listeners (0): ");
		says("mixer radio r1 stop", "to console: [Mixer] Stopped.");
		says("mixer radio r1 remove slow", "to console: [Mixer] Removed slow.");
		says("mixer radio delete r1", "to console: [Mixer] Radio r1 deleted.");
		assertEquals(Set.of(), listed("radios"));
	}

	@Test
	void listenersJoinAndLeaveWhileTheRadioPlays() throws Exception {
		host.line("book Alex @name many @instr " + "C ".repeat(3000) + "D @time NANOSEC");
		host.line("as Alex mixer book savebook");
		host.line("as Alex mixer cache savesound");
		host.line("mixer radio create r1 music");
		host.line("mixer radio r1 add many");
		host.line("as Alex mixer radio r1");
		host.line("join Bob 127.0.0.2");
		host.line("op Bob");
		host.line("mixer radio r1 start");
		while (MixerMaster.MX.getRadio("r1").isRunning()) {
			host.line("as Bob mixer radio r1");
			host.line("as Bob mixer radio off");
		}
		List<String> out = host.getServer().getOutput();
		// Counted while holding the list's monitor, as in sounds().
		synchronized (out) {
			assertEquals(3001, out.stream().filter(l -> l.startsWith("sound to Alex")).count());
		}
	}

	@Test
	void nextCutsTheSoundPlayingAndPlaysTheNextOneAlone() throws Exception {
		for (String sound : List.of("s1 @instr C - C - C - C - C - C - C - C", "s2 @instr F# - F# - F# - F# - F# - G")) {
			host.line("book Alex @name " + sound + " @time 20000000");
			host.line("as Alex mixer book savebook");
			host.line("as Alex mixer cache savesound");
		}
		host.line("mixer radio create r1 music mixer.r1");
		host.line("mixer radio r1 add s1");
		host.line("mixer radio r1 add s2");
		host.line("as Alex mixer radio r1");
		host.line("mixer radio r1 start");
		host.waitFor("pitch 0.707");
		says("mixer radio r1 next", "to console: [Mixer] Next sound.");
		host.waitFor("pitch 0.500");
		says("mixer radio r1 info", "to console: Playing: s2 (2/2)");
		// Waits for s2's closing G, so the whole of s2 has been recorded before checking.
		String heard = String.join("\n", sounds("pitch 0.530"));
		assertFalse(heard.substring(heard.indexOf("pitch 0.500")).contains("pitch 0.707"), heard);
	}

	@Test
	void aLocationPlaysItsQueueWhereItIs() throws Exception {
		says("mixer locs create l1 records world 10 64 10", "to console: [Mixer] Location l1 created.");
		says("mixer locs l1 add slow", "to console: [Mixer] Added slow.");
		says("mixer locs l1 repeat true", "to console: [Mixer] Repeat: true");
		says("mixer locs l1 start", "to console: [Mixer] Started.");
		host.waitFor("sound at world(10.0, 64.0, 10.0): BLOCK_NOTE_BLOCK_HARP RECORDS volume 1.00 pitch 0.530");
		says("mixer locs l1 info", "to console: [Mixer] LocationMP3 l1", "to console: Status: RUNNING",
				"to console: Location: (world, 10.00, 64.00, 10.00)");
		says("mixer locs l1 stop", "to console: [Mixer] Stopped.");
		says("as Alex mixer locs create l2 blocks @here", "to Alex: [Mixer] Location l2 created.");
		says("mixer locs l2 info", "to console: Location: (world, 0.00, 64.00, 0.00)");
		says("mixer locs delete l1", "to console: [Mixer] Location l1 deleted.");
		assertEquals(Set.of("l2"), listed("locs"));
	}

	@Test
	void adminCommandsReachEverySoundCacheRadioAndLocation() throws Exception {
		says("mixer admin sound song info", "to console: [Mixer] MixerSound song", "to console: Status: Stored");
		says("as Alex mixer admin sound slow savecache", "to Alex: [Mixer] Cache saved as a sound.");
		says("mixer admin cache Alex info", "to console: [Mixer] MixerCache Alex");
		host.line("book Alex empty");
		host.line("as Alex mixer admin sound slow savebook");
		host.line("as Alex mixer admin sound song loadbook");
		host.line("as Alex mixer admin sound song play");
		host.waitFor("sound to Alex at world(0.0, 64.0, 0.0): BLOCK_NOTE_BLOCK_HARP MASTER volume 1.00 pitch 0.530");

		host.line("mixer radio create r1 music mixer.r1");
		host.line("mixer admin radio r1 add Alex");
		says("mixer admin radio r1 info", "to console: Listeners (1): Alex");
		says("mixer admin radio clearall", "to console: [Mixer] Done.");
		says("mixer admin sound clearall", "to console: [Mixer] Done.");
		assertEquals(Set.of(), listed("sounds"));
		assertEquals(Set.of(), listed("radios"));
	}

	@Test
	void refusals() {
		host.line("join Bob 127.0.0.2");
		says("as Bob mixer list sounds", "to Bob: [Mixer] You don't have permission to do that.");
		host.line("perm Bob mixer.user.radio");
		host.line("mixer radio create r1 music mixer.r1");
		says("as Bob mixer radio r1", "to Bob: [Mixer] You don't have permission to do that.");
		says("mixer quickparse C", "to console: [Mixer] Only a player can do that.");
		says("mixer play nosuch", "to console: [Mixer] Can't find that sound.");
		says("mixer radio nosuch info", "to console: [Mixer] Can't find that radio.");
		says("mixer locs nosuch info", "to console: [Mixer] Can't find that location.");
		says("mixer parse Nobody C", "to console: [Mixer] Can't find that player.");
		says("as Alex mixer book check", "to Alex: [Mixer] Hold a written book in your main hand.");
		says("mixer list everything", "to console: [Mixer] Bad syntax, see /mixer.");
		says("mixer list sounds now", "to console: Warning! Unused parameters \"now\"");
		host.line("book Alex @name bad @instr $nocolon @time NANOSEC");
		assertTrue(host.line("as Alex mixer book check").get(0).startsWith("to Alex: MixerError [Syntax Error]"));
	}

	@Test
	void quickPlayPlaysAtABlockAndToAGroup() throws Exception {
		Util.quickPlay(MixerMaster.MX.getSound("slow"), new Block(new Location(Bukkit.getWorld("world_nether"), 1, 2, 3)));
		host.waitFor("sound at world_nether(1.0, 2.0, 3.0): BLOCK_NOTE_BLOCK_HARP MASTER volume 1.00 pitch 0.530");
		Util.quickPlay(MixerMaster.MX.getSound("slow"), List.copyOf(Bukkit.getOnlinePlayers()));
		host.waitFor("sound to Alex at world(0.0, 64.0, 0.0): BLOCK_NOTE_BLOCK_HARP MASTER");
	}
}
