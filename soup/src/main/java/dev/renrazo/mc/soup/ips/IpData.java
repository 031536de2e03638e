package dev.renrazo.mc.soup.ips;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * An instance of this class represents information for an IP
 */
public class IpData {
	/**
	 * The maximum # of players that can join from this IP
	 */
	private int max;
	
	/**
	 * The players who are connected or are allowed to connect
	 */
	private Set<String> players = new HashSet<>();
	
	/**
	 * Gets the maximum # of players that can join from this IP
	 * 
	 * @return the max
	 */
	public int getMax() {
		return max;
	}
	
	/**
	 * Sets the maximum # of players that can join from this IP
	 * 
	 * @param m : the max
	 */
	public void setMax(int m) {
		max = m;
	}
	
	/**
	 * Adds a player to this data
	 * 
	 * @param name : the name
	 * @param uuid : the UUID
	 */
	public void add(String name, UUID uuid) {
		// Entries are stored as "name@uuid", so the same name with another UUID counts as a
		// separate player toward the max.
		players.add(name + '@' + uuid.toString());
	}
	
	/**
	 * Returns true if this contains a player with their exact same credentials
	 * 
	 * @param name : the name
	 * @param uuid : the UUID
	 * @return true if contains
	 */
	public boolean contains(String name, UUID uuid) {
		return players.contains(name + '@' + uuid.toString());
	}
	
	/**
	 * Gets a set with all the players on this data
	 * 
	 * @return the players set
	 */
	public Set<String> getPlayers() {
		// Returns the live set, so callers can load or change entries directly; IpManager fills it
		// from the config this way.
		return players;
	}
	
	/**
	 * Clears all the players on this data
	 */
	public void clear() {
		players.clear();
	}
	
	/**
	 * Gets the current # of players on this data
	 * 
	 * @return the size
	 */
	public int size() {
		// Counts every stored entry, not only players online now, since entries are never removed
		// on quit.
		return players.size();
	}
}
