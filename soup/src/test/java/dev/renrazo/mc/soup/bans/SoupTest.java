package dev.renrazo.mc.soup.bans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.renrazo.mc.host.Host;
import dev.renrazo.mc.soup.advtp.TeleRequest;
import dev.renrazo.mc.soup.main.SOUP;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SOUP commands and logins as the host runs them, SOUP enabled from its plugin.yml, then the rules they rest on.
 */
class SoupTest {

	@TempDir
	File dir;
	Host host;

	@BeforeEach
	void start() throws Exception {
		host = enable();
		host.line("join Alex 127.0.0.5");
	}

	@AfterEach
	void stop() {
		host.line("stop");
	}

	private Host enable() throws Exception {
		Host h = new Host(dir);
		h.load(SOUP.class.getClassLoader());
		return h;
	}

	/**
	 * Stopping disables the plugin, and a new host over the same folder reads back what was saved.
	 */
	private void restart() throws Exception {
		host.line("stop");
		host = enable();
	}

	/**
	 * The whole output must match, in order, so any extra or missing line fails.
	 */
	private void says(String line, String... lines) {
		List<String> out = host.line(line);
		assertEquals(List.of(lines), out);
	}

	/**
	 * Returns null when the player has no ban, as the pardon and expiry tests expect.
	 */
	private BannedProfile profile(String name) {
		return SOUP.BANMAN.getProfile(Bukkit.getOfflinePlayer(name));
	}

	private Path file(String name) {
		return new File(dir, "plugins/SOUP/" + name).toPath();
	}

	@Test
	void enableExportsTheFilesAndARestartKeepsBansAndIps() throws Exception {
		for (String f : new String[] {"bans.yml", "ips.yml", "lang.yml", "blacklist.yml"}) {
			assertTrue(Files.exists(file(f)), f);
		}
		host.line("quit Alex");
		host.line("ban Alex griefing");
		host.line("ban-ip 10.0.0.9 bots");
		restart();
		says("join Alex 127.0.0.5", "refused Alex (KICK_BANNED): You are banned: griefing");
		says("join Bob 10.0.0.9", "refused Bob (KICK_BANNED): Your IP 10.0.0.9 is banned: bots");
		assertTrue(Files.readString(file("ips.yml")).contains("Alex@" + Bukkit.getOfflinePlayer("Alex").getUniqueId()));
	}

	@Test
	void banKicksAndBroadcastsAPermanentBan() {
		says("ban Alex griefing &cbadly", "kicked Alex: You are banned: griefing \u00A7cbadly",
				"broadcast: Alex was banned: griefing \u00A7cbadly");
		assertNull(profile("Alex").getUntil());
	}

	@Test
	void bantimeBroadcastsTheEndInTheLanguagePattern() {
		LocalDateTime before = LocalDateTime.now().plusMinutes(90);
		List<String> out = host.line("bantime Alex 1:30 spam");
		LocalDateTime until = profile("Alex").getUntil();
		assertFalse(until.isBefore(before) || until.isAfter(LocalDateTime.now().plusMinutes(90)));
		String time = until.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		assertEquals(List.of("kicked Alex: You are banned until " + time + ": spam",
				"broadcast: Alex was banned until " + time + ": spam"), out);
	}

	@Test
	void banIpKicksThePlayersOnlineFromIt() throws Exception {
		host.line("join Bob 127.0.0.9");
		says("ban-ip 127.0.0.9 bots", "broadcast: 127.0.0.9 was banned: bots");
		host.waitFor("kicked Bob: Your IP 127.0.0.9 is banned: bots");
		assertTrue(Bukkit.getPlayer("Alex").isOnline());
	}

	@Test
	void pardonLiftsAPlayerOrAnIpBan() {
		host.line("ban Alex x");
		says("pardon Alex", "broadcast: Alex was unbanned.");
		says("join Alex 127.0.0.5", "Alex joined the game from 127.0.0.5");
		host.line("ban-ip 127.0.0.9 bots");
		says("pardon-ip 127.0.0.9", "broadcast: 127.0.0.9 was unbanned.");
		says("join Bob 127.0.0.9", "Bob joined the game from 127.0.0.9");
	}

	@Test
	void loginRefusesABanUntilItIsOver() throws Exception {
		host.line("bantime Alex 5 spam");
		String time = profile("Alex").getUntil().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
		says("join Alex 127.0.0.5", "refused Alex (KICK_BANNED): You are banned until " + time + ": spam");

		host.line("stop");
		Path bans = file("bans.yml");
		Files.writeString(bans, Files.readString(bans).replaceAll("until: .*", "until: '2020-01-01T10:00'"));
		host = enable();
		says("join Alex 127.0.0.5", "Alex joined the game from 127.0.0.5");
		assertNull(profile("Alex"));
	}

	@Test
	void loginLetsInAtMostTheMaxOfNewAccountsPerIp() {
		host.line("join U1 10.0.0.1");
		host.line("join U2 10.0.0.1");
		host.line("join U3 10.0.0.1");
		says("join U4 10.0.0.1", "refused U4 (KICK_FULL): Too many accounts from 10.0.0.1.");
		host.line("quit U1");
		says("join U1 10.0.0.1", "U1 joined the game from 10.0.0.1");
	}

	@Test
	void loginsOnTheirOwnThreadsLetInAtMostTheMax() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(8);
		for (int ip = 0; ip < 200; ip++) {
			List<Callable<AsyncPlayerPreLoginEvent>> logins = new ArrayList<>();
			for (int i = 0; i < 8; i++) {
				AsyncPlayerPreLoginEvent e = new AsyncPlayerPreLoginEvent("N" + i, InetAddress.getByName("10.1." + ip + ".1"),
						UUID.randomUUID());
				logins.add(() -> {
					SOUP.INSTANCE.onPreLogin(e);
					return e;
				});
			}
			int in = 0;
			for (Future<AsyncPlayerPreLoginEvent> f : pool.invokeAll(logins)) {
				in += f.get().getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED ? 1 : 0;
			}
			assertEquals(3, in);
		}
		pool.shutdown();
	}

	@Test
	void reloadConfigReadsTheFilesAgain() throws Exception {
		host.line("ban-ip 10.0.0.7 bots");
		SOUP.BANMAN.reloadConfig();
		says("join Bob 10.0.0.7", "refused Bob (KICK_BANNED): Your IP 10.0.0.7 is banned: bots");
		host.line("quit Alex");
		String id = Bukkit.getOfflinePlayer("Alex").getUniqueId().toString();
		Files.writeString(file("bans.yml"), "players:\n  " + id + ":\n    reason: edited\n");
		SOUP.BANMAN.reloadConfig();
		says("join Alex 127.0.0.5", "refused Alex (KICK_BANNED): You are banned: edited");

		for (String u : new String[] {"U1", "U2", "U3"}) {
			host.line("join " + u + " 10.0.0.8");
		}
		SOUP.IPMAN.reloadConfig();
		says("join U4 10.0.0.8", "refused U4 (KICK_FULL): Too many accounts from 10.0.0.8.");
		Files.writeString(file("ips.yml"), "config:\n  default-max: 0\n");
		SOUP.IPMAN.reloadConfig();
		says("join Bob 10.0.0.2", "refused Bob (KICK_FULL): Too many accounts from 10.0.0.2.");
	}

	@Test
	void aTeleportRequestIsValidOnlyBetweenPlayersOnlineOutsideTheBlacklist() {
		host.line("join Bob 127.0.0.6");
		TeleRequest r = new TeleRequest();
		r.source = Bukkit.getPlayer("Alex");
		r.target = Bukkit.getPlayer("Bob");
		assertTrue(r.isValid());
		host.line("tp Bob world_the_end 0 64 0");
		assertFalse(r.isValid());
		host.line("tp Bob world_nether 0 64 0");
		assertTrue(r.isValid());
		host.line("tp Alex world_the_end 0 64 0");
		assertFalse(r.isValid());
		host.line("tp Alex world 0 64 0");
		host.line("quit Bob");
		assertFalse(r.isValid());
	}

	@Test
	void refusals() {
		host.line("join Bob 127.0.0.6");
		says("as Bob ban Alex x", "to Bob: You don't have permission to use this command.");
		says("ban Alex", "to console: Usage: /ban <player> <reason...>");
		says("ban Nobody x", "to console: Nobody has never played here.");
		says("ban-ip 300.1.1.1 x", "to console: 300.1.1.1 is not an IP address.");
		says("pardon Alex", "to console: Alex is not banned.");
		says("pardon-ip 1.2.3.4", "to console: 1.2.3.4 is not banned.");
		host.line("ban Alex x");
		says("ban Alex y", "to console: Alex is already banned.");
		host.line("ban-ip 1.2.3.4 x");
		says("ban-ip 1.2.3.4 y", "to console: 1.2.3.4 is already banned.");
	}

	@Test
	void bantimeReadsMinutesHoursAndDays() {
		String[][] cases = {{"30", "30"}, {"2:30", "150"}, {"1:2:30", "1590"}, {"-5", "5"}};
		for (String[] c : cases) {
			LocalDateTime before = LocalDateTime.now().plusMinutes(Long.parseLong(c[1]));
			host.line("bantime Alex " + c[0] + " x");
			LocalDateTime until = profile("Alex").getUntil();
			assertFalse(until.isBefore(before) || until.isAfter(LocalDateTime.now().plusMinutes(Long.parseLong(c[1]))), c[0]);
			host.line("pardon Alex");
		}
		says("bantime Alex 1:2:3:4 x", "to console: The time is minutes, hours:minutes or days:hours:minutes.");
		says("bantime Alex xx y", "to console: xx is not a number.");
		says("bantime Alex 1:xx y", "to console: xx is not a number.");
		says("bantime Alex 1:2:xx y", "to console: xx is not a number.");
		assertNull(profile("Alex"));
	}

	@Test
	void isntIpAcceptsOnlyFourOctets() {
		assertFalse(SOUP.BANMAN.isntIP("0.0.0.0"));
		assertFalse(SOUP.BANMAN.isntIP("255.255.255.255"));
		for (String s : new String[] {null, "", "1.2.3", "1.2.3.", "1.2.3.4.5", "256.1.1.1", "-1.2.3.4", "a.b.c.d"}) {
			assertTrue(SOUP.BANMAN.isntIP(s), s);
		}
	}

	@Test
	void aBanIsOverAtItsEndAndAfter() {
		LocalDateTime end = LocalDateTime.of(2026, 1, 1, 12, 0);
		BannedProfile p = new BannedProfile(end, "x");
		assertFalse(p.banIsOver(end.minusNanos(1)));
		assertTrue(p.banIsOver(end));
		assertTrue(p.banIsOver(end.plusNanos(1)));
		assertFalse(new BannedProfile(null, "x").banIsOver(end.plusYears(100)));
	}

	@Test
	void aLoginRefusedForABanTakesNoIpSlot() {
		host.line("ban Alex x");
		host.line("join Alex 10.0.0.3");
		host.line("join U1 10.0.0.3");
		host.line("join U2 10.0.0.3");
		says("join U3 10.0.0.3", "U3 joined the game from 10.0.0.3");
	}

	@Test
	void aRestartKeepsTheEndOfATimedBanAndTheKnownAccounts() throws Exception {
		host.line("bantime Alex 1:0:0 x");
		LocalDateTime until = profile("Alex").getUntil();
		host.line("join U1 10.0.0.4");
		host.line("join U2 10.0.0.4");
		host.line("join U3 10.0.0.4");
		host.line("quit U3");
		restart();
		assertEquals(until, profile("Alex").getUntil());
		says("join U3 10.0.0.4", "U3 joined the game from 10.0.0.4");
		says("join U4 10.0.0.4", "refused U4 (KICK_FULL): Too many accounts from 10.0.0.4.");
	}
}
