package dev.renrazo.mc.soup.main;

import dev.renrazo.mc.soup.advtp.WarpManager;
import dev.renrazo.mc.soup.bans.BanCMD;
import dev.renrazo.mc.soup.bans.BanManager;
import dev.renrazo.mc.soup.ips.IpManager;

import java.io.File;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin's start: it holds the managers and the language, and checks each login.
 */
public class SOUP extends JavaPlugin implements Listener {
	
	public static SOUP INSTANCE;
	public static BanManager BANMAN;
	public static IpManager IPMAN;
	public static WarpManager WARPMAN;
	private static ConfigPair LANG;
	
	@Override
	public void onEnable() {
		INSTANCE = this;
		File lang = new File(getDataFolder(), "lang.yml");
		if(!lang.exists()) {
			export("lang.yml");
		}
		LANG = new ConfigPair().setFile(lang).pack();
		BANMAN = new BanManager();
		BANMAN.onEnable();
		IPMAN = new IpManager();
		IPMAN.onEnable();
		WARPMAN = new WarpManager();
		BanCMD cmd = new BanCMD();
		// BanCMD picks its action by the label
		for(String name : new String[] {"ban", "bantime", "ban-ip", "pardon", "pardon-ip"}) {
			getCommand(name).setExecutor(cmd);
		}
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	@Override
	public void onDisable() {
		BANMAN.onDisable();
		IPMAN.onDisable();
	}
	
	/**
	 * The ban check comes first; a login refused for a ban takes no IP slot.
	 */
	@EventHandler
	public void onPreLogin(AsyncPlayerPreLoginEvent e) {
		BANMAN.handlePreLogin(e);
		if(e.getLoginResult() == AsyncPlayerPreLoginEvent.Result.ALLOWED) {
			IPMAN.handleJoin(e);
		}
	}
	
	/**
	 * The message at that path of the language file, with each placeholder/value pair replaced in turn.
	 */
	public static String lang(String path, Object... subs) {
		String msg = LANG.data().getString(path);
		for(int i = 0; i < subs.length; i += 2) {
			msg = msg.replace((String) subs[i], subs[i + 1].toString());
		}
		return msg;
	}
	
	/**
	 * Copies the default bundled in the jar into the data folder.
	 */
	public void export(String fileName) {
		saveResource(fileName, false);
	}
	
}
