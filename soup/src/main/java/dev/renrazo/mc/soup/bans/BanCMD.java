/*
 * Handles the ban, timed ban, IP ban and pardon commands, choosing the handler by the label the
 * command was typed under. Each handler checks its own permission, then the argument count, then
 * validates the target. Only then does it change the ban manager's state and broadcast the result
 * to every online player. Any failure replies to the sender alone with a localized message and
 * changes nothing.
 */
package dev.renrazo.mc.soup.bans;

import dev.renrazo.mc.soup.main.SOUP;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class BanCMD implements CommandExecutor {

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// The label is the alias actually typed, so a branch is reached only when that alias is
		// routed to this executor; an unmatched label does nothing.
		if(label.equalsIgnoreCase("ban")) {
			ban(sender, args);
		}else if(label.equalsIgnoreCase("bantime")) {
			bantime(sender, args);
		}else if(label.equalsIgnoreCase("ban-ip")) {
			banIP(sender, args);
		}else if(label.equalsIgnoreCase("pardon")) {
			pardon(sender, args);
		}else if(label.equalsIgnoreCase("pardon-ip")) {
			pardonIP(sender, args);
		}
		// Always true, so Bukkit never prints the command's own usage text; each handler sends its
		// own usage message instead.
		return true;
	}

	@SuppressWarnings("deprecation")
	private void pardonIP(CommandSender sender, String[] args) {
		if(!sender.hasPermission("soup.admin.cmd.pardonip")) {
			sender.sendMessage(SOUP.lang("misc.no-perm-cmd"));
		}else {
			// Exactly one argument, the address; any extra words are rejected rather than ignored.
			if(args.length != 1) {
				sender.sendMessage(SOUP.lang("cmds.usage.pardonIP"));
			}else {
				// The address must be four dot-separated numbers from 0 to 255, as checked by the
				// ban manager.
				if(SOUP.BANMAN.isntIP(args[0])) {
					sender.sendMessage(SOUP.lang("cmds.msgs.not-an-ip", "{targetIP}", args[0]));
				}else {
					// Only addresses in the plugin's own IP map count as banned here.
					if(!SOUP.BANMAN.containsIP(args[0])) {
						sender.sendMessage(SOUP.lang("cmds.msgs.ip-isnt-banned", "{targetIP}", args[0]));
					}else {
						SOUP.BANMAN.unbanIP(args[0]);
						// The result goes to the whole server, not just the sender.
						Bukkit.broadcastMessage(SOUP.lang("cmds.msgs.unbanned-IP", "{targetIP}", args[0]));
					}
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	private void pardon(CommandSender sender, String[] args) {
		if(!sender.hasPermission("soup.admin.cmd.pardon")) {
			sender.sendMessage(SOUP.lang("misc.no-perm-cmd"));
		}else {
			if(args.length != 1) {
				sender.sendMessage(SOUP.lang("cmds.usage.pardon"));
			}else {
				// Looks the player up by name without needing them online; a name that never
				// joined this server gives a player that has not played before.
				OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
				if(!target.hasPlayedBefore()) {
					sender.sendMessage(SOUP.lang("misc.player-doesnt-exist", "{player}", args[0]));
				}else {
					// A null profile means the plugin holds no ban for this player's UUID.
					if(SOUP.BANMAN.getProfile(target) == null) {
						sender.sendMessage(SOUP.lang("cmds.msgs.player-isnt-banned", "{player}", args[0]));
					}else {
						SOUP.BANMAN.removeBan(target);
						Bukkit.broadcastMessage(SOUP.lang("cmds.msgs.unbanned", "{player}", args[0]));
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void banIP(CommandSender sender, String[] args) {
		if(!sender.hasPermission("soup.admin.cmd.banip")) {
			sender.sendMessage(SOUP.lang("misc.no-perm-cmd"));
		}else {
			// Needs the address plus at least one word of reason.
			if(args.length < 2) {
				sender.sendMessage(SOUP.lang("cmds.usage.banip"));
			}else {
				if(SOUP.BANMAN.isntIP(args[0])) {
					sender.sendMessage(SOUP.lang("cmds.msgs.not-an-ip", "{targetIP}", args[0]));
				}else {
					if(SOUP.BANMAN.containsIP(args[0])) {
						sender.sendMessage(SOUP.lang("cmds.msgs.ip-already-banned", "{targetIP}", args[0]));
					}else {
						StringBuilder build = new StringBuilder();
						int limit = args.length - 1;
						for(int i = 1; i <= limit; i++) {
							build.append(args[i]);
							if(i != limit) {
								build.append(' ');
							}
						}
						String msg = ChatColor.translateAlternateColorCodes('&', build.toString());
						SOUP.BANMAN.banIP(args[0], msg);
						Bukkit.broadcastMessage(SOUP.lang("cmds.msgs.banned-IP", "{targetIP}", args[0], "{reason}", msg));
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void bantime(CommandSender sender, String[] args) {
		if(!sender.hasPermission("soup.admin.cmd.bantime")) {
			sender.sendMessage(SOUP.lang("misc.no-perm-cmd"));
		}else {
			// Needs the player, a duration and at least one word of reason.
			if(args.length < 3) {
				sender.sendMessage(SOUP.lang("cmds.usage.bantime"));
			}else {
				OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
				if(!target.hasPlayedBefore()) {
					sender.sendMessage(SOUP.lang("misc.player-doesnt-exist", "{player}", args[0]));
				}else {
					if(SOUP.BANMAN.getProfile(target) != null) {
						sender.sendMessage(SOUP.lang("cmds.msgs.player-already-banned", "{player}", args[0]));
					}else {
						// Dashes are removed before splitting, so "-30" reads as 30 minutes. The
						// part count picks the units: "30" is 30 minutes, "2:30" is 2 hours 30
						// minutes, "1:2:30" is 1 day, 2 hours, 30 minutes; four or more parts get
						// the usage message.
						String[] times = args[1].replace("-", "").split(":");
						int min = 0;
						int hour = 0;
						int days = 0;
						if(times.length == 1) {
							// A part that fails to parse is named back to the sender and the
							// command stops before any ban is stored.
							try {
								min = Integer.parseInt(times[0]);
							}catch(NumberFormatException e) {
								sender.sendMessage(SOUP.lang("misc.not-a-number", "{nan}", times[0]));
								return;
							}
						}else if(times.length == 2) {
							try {
								hour = Integer.parseInt(times[0]);
							}catch(NumberFormatException e) {
								sender.sendMessage(SOUP.lang("misc.not-a-number", "{nan}", times[0]));
								return;
							}
							try {
								min = Integer.parseInt(times[1]);
							}catch(NumberFormatException e) {
								sender.sendMessage(SOUP.lang("misc.not-a-number", "{nan}", times[1]));
								return;
							}
						}else if(times.length == 3) {
							try {
								days = Integer.parseInt(times[0]);
							}catch(NumberFormatException e) {
								sender.sendMessage(SOUP.lang("misc.not-a-number", "{nan}", times[0]));
								return;
							}
							try {
								hour = Integer.parseInt(times[1]);
							}catch(NumberFormatException e) {
								sender.sendMessage(SOUP.lang("misc.not-a-number", "{nan}", times[1]));
								return;
							}
							try {
								min = Integer.parseInt(times[2]);
							}catch(NumberFormatException e) {
								sender.sendMessage(SOUP.lang("misc.not-a-number", "{nan}", times[2]));
								return;
							}
						}else {
							sender.sendMessage(SOUP.lang("cmds.usage.bantime-time"));
							return;
						}
						// The reason starts at the third argument because the second one is the
						// duration.
						StringBuilder build = new StringBuilder();
						int limit = args.length - 1;
						for(int i = 2; i <= limit; i++) {
							build.append(args[i]);
							if(i != limit) {
								build.append(' ');
							}
						}
						String msg = ChatColor.translateAlternateColorCodes('&', build.toString());
						SOUP.BANMAN.addBanTime(target, msg, min, hour, days);
						// addBanTime has just stored a profile with an end time for this player,
						// so this lookup finds it and its until value is set.
						LocalDateTime time = SOUP.BANMAN.getProfile(target).getUntil();
						// The date pattern comes from the language file, and the kick message in
						// the ban manager uses the same key, so both show the end time alike.
						DateTimeFormatter formatter = DateTimeFormatter.ofPattern(SOUP.lang("bans.time"));
						Bukkit.broadcastMessage(SOUP.lang("cmds.msgs.banned-time", 
								"{player}", target.getName(), "{time}", time.format(formatter), "{reason}", msg));
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void ban(CommandSender sender, String[] args) {
		if(!sender.hasPermission("soup.admin.cmd.ban")) {
			sender.sendMessage(SOUP.lang("misc.no-perm-cmd"));
		}else {
			// Needs the player name plus at least one word of reason; this ban has no end time.
			if(args.length < 2) {
				sender.sendMessage(SOUP.lang("cmds.usage.ban"));
			}else {
				OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
				if(!target.hasPlayedBefore()) {
					sender.sendMessage(SOUP.lang("misc.player-doesnt-exist", "{player}", args[0]));
				}else {
					// Refuses a second ban on a player who already has a profile, whether
					// permanent or timed.
					if(SOUP.BANMAN.getProfile(target) != null) {
						sender.sendMessage(SOUP.lang("cmds.msgs.player-already-banned", "{player}", args[0]));
					}else {
						StringBuilder build = new StringBuilder();
						int limit = args.length - 1;
						for(int i = 1; i <= limit; i++) {
							build.append(args[i]);
							if(i != limit) {
								build.append(' ');
							}
						}
						String msg = ChatColor.translateAlternateColorCodes('&', build.toString());
						SOUP.BANMAN.addBan(target, msg);
						// Uses the player's stored name rather than the text the sender typed.
						Bukkit.broadcastMessage(SOUP.lang("cmds.msgs.banned", 
								"{player}", target.getName(), "{reason}", msg));
					}
				}
			}
		}
	}

}
