/*
 * Stand-in for the Bukkit API and the server: a world by name. A sound played in it is printed as one
 * line, where it was heard and what.
 */
package org.bukkit;

public class World {

	private final Server server;
	private final String name;

	public World(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void playSound(Location location, Sound sound, SoundCategory category, float volume, float pitch) {
		playSound(location, sound.name(), category, volume, pitch);
	}

	public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
		server.print(String.format("sound at %s: %s %s volume %.2f pitch %.3f", location, sound, category, volume, pitch));
	}
}
