/*
 * The stand-in server's start, not a server. It loads the plug-in jars named on its command line as a
 * server does (plugin.yml: name, main, commands and their aliases) and enables them, runs the ticks on
 * its main thread, 20 a second, and takes one console line from standard input a tick:
 *   join <name> <ip>, quit <name>, op <name>, perm <name> <permission>, tp <name> <world> <x> <y> <z>,
 *   book <name> <text...> (a written book in the main hand), as <name> <command line>,
 *   stop (or the end of input): every plug-in disabled, then exit,
 *   any other line: a console command, <label> <args...>.
 * Tests drive the same host in-process: load, line, tick and waitFor.
 */
package dev.renrazo.mc.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Host {

	private final Server server;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private int mark;

	/**
	 * A server whose files (players.txt, plugins/) are kept in that folder.
	 */
	public Host(File folder) throws IOException {
		server = new Server(folder);
		Bukkit.setServer(server);
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%6$s%n");
		Host host = new Host(new File("."));
		for (String jar : args) {
			host.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Host.class.getClassLoader()));
		}
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread console = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String l = in.readLine(); l != null; l = in.readLine()) {
					lines.add(l);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			lines.add("stop");
		}, "Console");
		console.setDaemon(true);
		console.start();
		while (true) {
			long next = System.nanoTime() + 50_000_000;
			host.tick();
			String l = lines.poll();
			if (l != null) {
				host.line(l);
				if (l.trim().equals("stop")) {
					System.exit(0);
				}
			}
			Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
		}
	}

	/**
	 * Loads and enables the plug-in whose plugin.yml that class loader holds.
	 */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader) throws Exception {
		Map<String, Object> yml;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			yml = new Yaml().load(in);
		}
		String name = (String) yml.get("name");
		Map<String, PluginCommand> own = new HashMap<>();
		Map<String, Object> declared = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
		for (Map.Entry<String, Object> e : declared.entrySet()) {
			PluginCommand c = new PluginCommand(e.getKey());
			own.put(e.getKey(), c);
			commands.put(e.getKey(), c);
			Object aliases = e.getValue() instanceof Map ? ((Map<?, ?>) e.getValue()).get("aliases") : null;
			for (Object a : aliases instanceof List ? (List<?>) aliases : aliases == null ? List.of() : List.of(aliases)) {
				commands.put(a.toString(), c);
			}
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, loader).getDeclaredConstructor()
				.newInstance();
		plugin.init(name, new File(server.getFolder(), "plugins/" + name), own);
		plugins.add(plugin);
		plugin.onEnable();
		server.print("Enabled " + name);
		return plugin;
	}

	public Server getServer() {
		return server;
	}

	public void tick() {
		server.getScheduler().tick();
	}

	/**
	 * Runs one console line on this thread and gives back the lines it printed.
	 */
	public List<String> line(String line) {
		List<String> out = server.getOutput();
		mark = out.size();
		String[] w = line.trim().split(" +");
		try {
			switch (w[0]) {
			case "join":
				server.join(w[1], w[2]);
				break;
			case "quit":
				server.quit(player(w[1]), w[1] + " left the game");
				break;
			case "op":
				server.op(w[1]);
				break;
			case "perm":
				server.grant(w[1], w[2]);
				break;
			case "tp":
				World world = server.getWorld(w[2]);
				if (world == null) {
					throw new IllegalArgumentException("No world named " + w[2]);
				}
				Location to = new Location(world, Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5]));
				player(w[1]).teleport(to);
				server.print("Teleported " + w[1] + " to " + to);
				break;
			case "book":
				BookMeta meta = new BookMeta();
				meta.setPages(List.of(rest(line)));
				player(w[1]).getInventory().setItemInMainHand(new ItemStack(meta));
				server.print("Gave " + w[1] + " a written book");
				break;
			case "as":
				dispatch(player(w[1]), rest(line));
				break;
			case "stop":
				stop();
				break;
			case "":
				break;
			default:
				dispatch(server.getConsoleSender(), line.trim());
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			server.print("Missing words: " + line);
		} catch (Exception e) {
			server.print(e.getMessage());
		}
		synchronized (out) {
			return new ArrayList<>(out.subList(mark, out.size()));
		}
	}

	/**
	 * Runs ticks until a line printed since the last console line holds that text, for ten seconds at
	 * most.
	 */
	public String waitFor(String text) throws InterruptedException {
		List<String> out = server.getOutput();
		for (int i = 0; i < 500; i++) {
			synchronized (out) {
				for (String l : out.subList(mark, out.size())) {
					if (l.contains(text)) {
						return l;
					}
				}
			}
			tick();
			Thread.sleep(20);
		}
		throw new AssertionError("No line with \"" + text + "\" in " + out.subList(mark, out.size()));
	}

	/**
	 * Every plug-in disabled, the last loaded first.
	 */
	public void stop() {
		for (int i = plugins.size() - 1; i >= 0; i--) {
			plugins.get(i).onDisable();
			server.print("Disabled " + plugins.get(i).getName());
		}
		plugins.clear();
	}

	private Player player(String name) {
		Player p = server.getPlayer(name);
		if (p == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return p;
	}

	private static String rest(String line) {
		return line.trim().split(" +", 3)[2];
	}

	private void dispatch(CommandSender sender, String commandLine) {
		String[] parts = commandLine.split(" ");
		PluginCommand c = commands.get(parts[0].toLowerCase());
		if (c == null) {
			sender.sendMessage("Unknown command: " + parts[0]);
			return;
		}
		try {
			c.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
		} catch (RuntimeException e) {
			sender.sendMessage("An internal error occurred while running " + parts[0] + ": " + e);
			e.printStackTrace();
		}
	}
}
