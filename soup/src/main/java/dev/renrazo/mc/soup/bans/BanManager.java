/*
 * Keeps the plugin's player bans, keyed by UUID, and IP bans, keyed by address, in memory and
 * mirrors them to bans.yml. onEnable must run first: it creates the config pair and fills both
 * maps from the file. Every later change rewrites the whole file through onDisable. handlePreLogin
 * refuses banned addresses before it looks at the player's UUID, and the command class uses the
 * package-private methods to add or remove bans.
 */
package dev.renrazo.mc.soup.bans;

import dev.renrazo.mc.soup.main.ConfigPair;
import dev.renrazo.mc.soup.main.SOUP;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class BanManager {

	// Logins are checked on their own threads while commands change the maps on the main thread.
	private Map<UUID, BannedProfile> bans = new ConcurrentHashMap<>();
	/**
	 * Address in dotted form as key, ban reason as value.
	 */
	private Map<String, String> ips = new ConcurrentHashMap<>();
	
	/**
	 * Set by onEnable; every method that saves needs it to have run first.
	 */
	private ConfigPair config;
	
	public void onEnable() {
		File bansfile = new File(SOUP.INSTANCE.getDataFolder(), "bans.yml");
		// A missing file is first created through the plugin's export call, then loaded.
		if(!bansfile.exists()) {
			SOUP.INSTANCE.export("bans.yml");
		}
		this.config = new ConfigPair().setFile(bansfile).pack();
		// Clearing first makes a reload replace the maps instead of merging into them.
		this.bans.clear();
		this.ips.clear();
		ConfigurationSection section = this.config.data().getConfigurationSection("ips");
		if(section != null) {
			for(String s : section.getKeys(false)) {
				this.ips.put(s.replace('-', '.'), section.getString(s));
			}
		}
		ConfigurationSection playerSection = this.config.data().getConfigurationSection("players");
		if(playerSection != null) {
			for(String s : playerSection.getKeys(false)) {
				// Each key under players must be a UUID string. The until text is read back with
				// LocalDateTime.parse, matching the toString form onDisable writes, and a missing
				// until means a permanent ban.
				UUID id = UUID.fromString(s);
				String reas = playerSection.getString(s + ".reason");
				String timestr = playerSection.getString(s + ".until");
				if(timestr == null) {
					this.bans.put(id, new BannedProfile(null, reas));
				}else {
					LocalDateTime time = LocalDateTime.parse(timestr);
					this.bans.put(id, new BannedProfile(time, reas));
				}
			}
		}
	}
	
	public void onDisable() {
		// Each call writes every entry of both maps and then saves, so the file follows memory
		// after every change.
		this.config.clear();
		for(Map.Entry<String, String> e : this.ips.entrySet()) {
			String ip = e.getKey();
			String reason = e.getValue();
			this.config.data().set("ips." + ip.replace('.', '-'), reason);
		}
		for(Map.Entry<UUID, BannedProfile> e : this.bans.entrySet()) {
			String uuid = e.getKey().toString();
			BannedProfile prof = e.getValue();
			this.config.data().set("players." + uuid + ".reason", prof.getReason());
			// A permanent ban sets until to null, which leaves the key unset, so it loads back as
			// permanent.
			String until = prof.getUntil() == null ? null : prof.getUntil().toString();
			this.config.data().set("players." + uuid + ".until", until);
		}
		this.config.save();
	}
	
	public void handlePreLogin(AsyncPlayerPreLoginEvent e) {
		// The text form of the connecting address is the same dotted form the map keys use.
		String ip = e.getAddress().getHostAddress();
		String reason = this.ips.get(ip);
		if(reason != null) {
			e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, 
					SOUP.lang("bans.banned-IP", "{targetIP}", ip, "{reason}", reason));
			return; //IP is banned, not even the player profile is fetched
		}
		BannedProfile prof = this.bans.get(e.getUniqueId());
		if(prof != null) {
			// An ended timed ban is dropped from memory here and the login goes through; the file
			// loses it at the next save.
			if(prof.banIsOver(LocalDateTime.now())) {
				this.bans.remove(e.getUniqueId());
				return; //Ban is expired and has already been removed
			}
			LocalDateTime time = prof.getUntil();
			if(time == null) {
				e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
						SOUP.lang("bans.banned", "{reason}", prof.getReason()));
			}else {
				DateTimeFormatter formatter = DateTimeFormatter.ofPattern(SOUP.lang("bans.time"));
				e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED,
						SOUP.lang("bans.banned-time", "{time}", time.format(formatter), 
								"{reason}", prof.getReason()));
			}
		}
	}
	
	void banIP(String ip, String reason) {
		this.ips.put(ip, reason);
		// Each change is saved at once, so a reload of the file keeps it.
		this.onDisable();
		// Online players are scanned on another thread, but each kick is scheduled back onto the
		// main thread.
		Bukkit.getScheduler().runTaskAsynchronously(SOUP.INSTANCE, () -> {
			String msg = SOUP.lang("bans.banned-IP", "{targetIP}", ip, "{reason}", reason);
			for(Player p : Bukkit.getOnlinePlayers()) {
				InetSocketAddress isa = p.getAddress();
				// Players whose address is not resolved are skipped.
				if(isa == null || isa.getAddress() == null) continue;
				String player_ip = isa.getAddress().getHostAddress();
				if(player_ip.equals(ip)) {
					Bukkit.getScheduler().runTask(SOUP.INSTANCE, () -> {
						p.kickPlayer(msg);
					});
				}
			}
		});
	}
	
	boolean containsIP(String ip) {
		return this.ips.containsKey(ip);
	}
	
	@SuppressWarnings("deprecation")
	void unbanIP(String ip) {
		this.ips.remove(ip);
		this.onDisable();
		// Also lifts the address from the server's own IP ban list, not only from this plugin's
		// map.
		Bukkit.unbanIP(ip);
	}

	boolean isntIP(String ip) {
		try {
			if(ip == null || ip.isEmpty()) return true;
			String[] parts = ip.split("\\.", -1);
			if(parts.length != 4) return true;
			for(String s : parts) {
				int i = Integer.parseInt(s);
				if((i < 0) || (i > 255)) {
					return true;
			   	}
			}
			return false;
		} catch (NumberFormatException nfe) {
			return true;
		}
	}
	
	@SuppressWarnings("deprecation")
	void addBan(OfflinePlayer target, String reason) {
		BannedProfile prof = new BannedProfile(null, reason);
		this.bans.put(target.getUniqueId(), prof);
		this.onDisable();
		// An offline target is only stored; the ban takes effect at their next login.
		if(target.isOnline()) {
			target.getPlayer().kickPlayer(SOUP.lang("bans.banned", "{reason}", prof.getReason()));
		}
	}
	
	@SuppressWarnings("deprecation")
	void addBanTime(OfflinePlayer target, String reason, int min, int hour, int days) {
		// The end time is fixed here from the current clock, not at the next login.
		BannedProfile prof = new BannedProfile(parseTime(min, hour, days), reason);
		this.bans.put(target.getUniqueId(), prof);
		this.onDisable();
		if(target.isOnline()) {
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern(SOUP.lang("bans.time"));
			target.getPlayer().kickPlayer(SOUP.lang("bans.banned-time", "{time}", prof.getUntil().format(formatter), 
					"{reason}", prof.getReason()));
		}
	}

	void removeBan(OfflinePlayer target) {
		this.bans.remove(target.getUniqueId());
		this.onDisable();
	}
	
	BannedProfile getProfile(OfflinePlayer target) {
		// Null when no ban is held for the player, including after an ended ban was removed at
		// login.
		return this.bans.get(target.getUniqueId());
	}

	/**
	 * Adds the offsets to the current time; for 1 day, 2 hours and 30 minutes set at 10:00, the
	 * ban ends at 12:30 the next day.
	 */
	private LocalDateTime parseTime(int min, int hour, int days) {
		return LocalDateTime.now()
				.plusMinutes(min)
				.plusHours(hour)
				.plusDays(days);
	}

	public void reloadConfig() {
		// The file is reread from disk, and onEnable then rebuilds both maps from it. Every ban and
		// unban was saved when it was made, so none is lost.
		this.config.reload();
		this.onEnable();
	}

}
