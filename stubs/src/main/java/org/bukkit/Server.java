/*
 * Stand-in for the Minecraft server, not a server: it holds the worlds, the players online, the names
 * that ever joined (kept in players.txt in its folder, as a server keeps player data), the operators and
 * granted permissions, the scheduler and the plug-ins' listeners. What players and the console get is
 * printed on standard output, one line each, and kept in order for tests.
 */
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private final File folder;
	private final File playerData;
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final Map<String, Player> online = new ConcurrentHashMap<>();
	private final Set<String> known = ConcurrentHashMap.newKeySet();
	private final Set<String> ops = ConcurrentHashMap.newKeySet();
	private final Map<String, Set<String>> perms = new ConcurrentHashMap<>();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final PluginManager pluginManager = new PluginManager();
	private final List<String> output = Collections.synchronizedList(new ArrayList<>());

	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			print("to console: " + message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public Server(File folder) throws IOException {
		this.folder = folder;
		for (String name : new String[] {"world", "world_nether", "world_the_end"}) {
			worlds.put(name, new World(this, name));
		}
		playerData = new File(folder, "players.txt");
		if (playerData.exists()) {
			known.addAll(Files.readAllLines(playerData.toPath(), StandardCharsets.UTF_8));
		}
	}

	public File getFolder() {
		return folder;
	}

	public void print(String line) {
		output.add(line);
		System.out.println(line);
	}

	public List<String> getOutput() {
		return output;
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public World getWorld(String name) {
		return name == null ? null : worlds.get(name);
	}

	public Player getPlayer(String name) {
		return online.get(name.toLowerCase());
	}

	public Collection<Player> getOnlinePlayers() {
		return new ArrayList<>(online.values());
	}

	public OfflinePlayer getOfflinePlayer(String name) {
		Player p = getPlayer(name);
		if (p != null) {
			return p;
		}
		return new OfflinePlayer() {
			public UUID getUniqueId() {
				return uuidOf(name);
			}

			public String getName() {
				return name;
			}

			public boolean isOnline() {
				return getPlayer() != null;
			}

			public Player getPlayer() {
				return Server.this.getPlayer(name);
			}

			public boolean hasPlayedBefore() {
				return Server.this.hasPlayedBefore(name);
			}
		};
	}

	/**
	 * The UUID a server in offline mode gives a name.
	 */
	public static UUID uuidOf(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public boolean hasPlayedBefore(String name) {
		return known.contains(name);
	}

	public void broadcastMessage(String message) {
		print("broadcast: " + message);
	}

	public void unbanIP(String address) {
		// This server keeps no IP ban list of its own, so there is nothing to remove.
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void op(String name) {
		ops.add(name);
		print("Made " + name + " a server operator");
	}

	public void grant(String name, String permission) {
		perms.computeIfAbsent(name, k -> ConcurrentHashMap.newKeySet()).add(permission);
		print("Gave " + name + " the permission " + permission);
	}

	public boolean hasPermission(String name, String permission) {
		return ops.contains(name) || perms.getOrDefault(name, Set.of()).contains(permission);
	}

	/**
	 * A login: the plug-ins' listeners hear AsyncPlayerPreLoginEvent first, and a refused login is
	 * printed with its message; else the player comes online in the world "world".
	 */
	public Player join(String name, String ip) throws IOException {
		if (getPlayer(name) != null) {
			print(name + " is already online");
			return null;
		}
		InetAddress address = InetAddress.getByName(ip);
		AsyncPlayerPreLoginEvent e = new AsyncPlayerPreLoginEvent(name, address, uuidOf(name));
		pluginManager.callEvent(e);
		if (e.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
			print("refused " + name + " (" + e.getLoginResult() + "): " + e.getKickMessage());
			return null;
		}
		Player p = new Player(this, name, new InetSocketAddress(address, 25565), new Location(worlds.get("world"), 0, 64, 0));
		online.put(name.toLowerCase(), p);
		if (known.add(name)) {
			Files.writeString(playerData.toPath(), name + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		}
		print(name + " joined the game from " + ip);
		return p;
	}

	public void quit(Player p, String why) {
		if (online.remove(p.getName().toLowerCase(), p)) {
			print(why);
		}
	}
}
