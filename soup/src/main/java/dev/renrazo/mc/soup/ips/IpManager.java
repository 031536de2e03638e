package dev.renrazo.mc.soup.ips;

import dev.renrazo.mc.soup.main.ConfigPair;
import dev.renrazo.mc.soup.main.SOUP;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

/**
 * An instance of this class handles the management of IPs
 */
public class IpManager {
	private Map<String, IpData> datas = new HashMap<>();
	private int defMax;
	private ConfigPair config;
	
	/**
	 * Initializes this manager
	 */
	public synchronized void onEnable() {
		File ips = new File(SOUP.INSTANCE.getDataFolder(), "ips.yml");
		if (!ips.exists()) {
			SOUP.INSTANCE.export("ips.yml");
		}
		this.config = new ConfigPair().setFile(ips).pack();
		datas.clear();
		defMax = config.data().getInt("config.default-max");
		ConfigurationSection section = config.data().getConfigurationSection("ips");
		if (section != null) {
			// keys are stored with '-' in place of '.'
			for (String s : section.getKeys(false)) {
				// Undoes the '.' to '-' swap made on save, since '.' would split the YAML path.
				String ip = s.replace('-', '.');
				int max = section.getInt(s + ".max");
				List<String> list = section.getStringList(s + ".players");
				IpData data = new IpData();
				data.setMax(max);
				data.getPlayers().addAll(list);
				datas.put(ip, data);
			}
		}
	}
	
	/**
	 * Saves this manager
	 */
	public synchronized void onDisable() {
		// Clears the stored data first, so IPs no longer held in memory drop out of the file.
		config.clear();
		config.data().set("config.default-max", defMax);
		for (Map.Entry<String, IpData> e : datas.entrySet()) {
			String ip = e.getKey();
			IpData data = e.getValue();
			// Dots in an IP would become nested YAML sections, so they are saved as '-'.
			String pip = ip.replace('.', '-');
			config.data().set("ips." + pip + ".max", data.getMax());
			config.data().set("ips." + pip + ".players", new ArrayList<String>(data.getPlayers()));
		}
		config.save();
	}
	
	/**
	 * Handle an attempted join; logins run on their own threads, so one is checked and counted at a
	 * time
	 * 
	 * @param e : the event
	 */
	public synchronized void handleJoin(AsyncPlayerPreLoginEvent e) {
		String ip = e.getAddress().getHostAddress();
		IpData data = getData(ip);
		// A known name and UUID pair always gets in, even when the IP is already at or over its
		// max.
		if (data.contains(e.getName(), e.getUniqueId())) {
			return;
		}
		// With a max of 0 or less every new player from this IP is refused; each accepted join
		// adds an entry for good.
		if (data.size() >= data.getMax()) {
			e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_FULL, SOUP.lang("cmds.msgs.ips-too-many", "{targetIP}", ip));
			return;
		}
		data.add(e.getName(), e.getUniqueId());
		// Saved at once, so a reload of the file keeps the account.
		onDisable();
	}
	
	/**
	 * Gets the associated {@link IpData} for an IP
	 * 
	 * @param ip : the ip
	 * @return the data
	 */
	private IpData getData(String ip) {
		IpData data = datas.get(ip);
		if (data == null) {
			// Unknown IPs start with the default max loaded at enable.
			data = new IpData();
			data.setMax(defMax);
			datas.put(ip, data);
		}
		return data;
	}
	
	/**
	 * Reloads this manager
	 */
	public synchronized void reloadConfig() {
		config.reload();
		onEnable();
	}
}
