/*
 * Handles the mixer chat command. It joins the arguments into one string, walks it keyword by
 * keyword with StringReader, and sends each keyword to a branch that plays sounds, works with
 * per-player caches and held books, controls radios and location players, or clears the shared
 * MixerMaster maps. Permission, player and location checks throw MXE, a runtime exception whose
 * text is already a localized message with the header in front. onCommand sends that text as it
 * is, while any other exception is reported in a generic form and logged. Input left over after
 * dispatch is echoed back as an unused-parameters warning.
 */
package dev.renrazo.mc.actions;

import dev.renrazo.mc.mixer.MixerMaster;
import dev.renrazo.mc.mp3.LocationMP3;
import dev.renrazo.mc.mp3.MixerMP3;
import dev.renrazo.mc.mp3.RadioMP3;
import dev.renrazo.mc.sounds.MixerCache;
import dev.renrazo.mc.sounds.MixerSound;
import dev.renrazo.mc.utils.MixerLang;
import dev.renrazo.mc.utils.StringReader;
import dev.renrazo.mc.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;

public class MixerCommand implements CommandExecutor {
	
	/**
	 * Shared plugin state. Every sound, radio, location and map lookup in this class goes through
	 * it.
	 */
	private MixerMaster mx;
	/**
	 * Source of all reply text. It is reassigned after a reload, and MXE reads it through the
	 * enclosing instance when it builds its message.
	 */
	private MixerLang lang;
	
	/**
	 * Reads MixerMaster.MX once, so that singleton must already be set when this executor is
	 * constructed.
	 */
	public MixerCommand() {
		mx = MixerMaster.MX;
		lang = mx.LANG;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		
		// Joining with single spaces turns the array back into one string for the reader. For
		// example, args [play, intro, @a] become "play intro @a".
		StringReader r = new StringReader(String.join(" ", args));
		try {
			// No arguments at all shows the hint list and returns at once, skipping the
			// unused-parameters check at the end.
			if(r.eatEnd()) {
				
				sender.sendMessage(lang.getMessage("misc.mxhead")+lang.getMessage("cmd.hints.prefix"));
				sender.sendMessage(lang.getMessageList("cmd.hints.msg"));
				return true;
				
			} else if(r.eat("reload")) {
				
				// hasPerm throws MXE only for a Player without the node, so console and
				// command-block senders pass every permission check in this method.
				hasPerm(sender, "mixer.admin.reload");
				mx.mxReloadConfig();
				// Re-read after the reload so later messages come from whatever LANG holds now,
				// not from the instance cached in the constructor.
				lang = mx.LANG;
				msg(sender, "cmd.success.reload");
				
			} else if(r.eat("list")) {
				
				hasPerm(sender, "mixer.user.list");
				// Only sounds, radios and locs are accepted here. Any other word falls through to
				// the syntax error.
				if(r.eat("sounds")) {
					
					sender.sendMessage(lang.getMessage("cmd.msg.list.sounds"));
					sender.sendMessage(String.join(", ", mx.listSounds()));
					
				} else if(r.eat("radios")) {
					
					sender.sendMessage(lang.getMessage("cmd.msg.list.radios"));
					sender.sendMessage(String.join(", ", mx.listRadios()));
					
				} else if(r.eat("locs")) {
					
					sender.sendMessage(lang.getMessage("cmd.msg.list.locs"));
					sender.sendMessage(String.join(", ", mx.listLocs()));
					
				} else {
					
					throw new MXE("cmd.error.syntax");
					
				}
				
			} else if(r.eat("quickparse")) {
				
				hasPerm(sender, "mixer.admin.quickparse");
				Player p = asPlayer(sender);
				// Everything after quickparse is given to MixerSound as its text and played only
				// to the sender, who must be a player.
				MixerSound mxs = new MixerSound("quick", r.finish(), null, 100000000L);
				Util.quickPlay(mxs, p);
				msg(sender, "cmd.success.parse");
				
			} else if(r.eat("parse")) {
				
				hasPerm(sender, "mixer.admin.parse");
				// parse plays to the sender's position, to every online player, or to one named
				// player. All three need only mixer.admin.parse.
				if(r.eat("@here")) {
					
					Location loc = getLocation(sender);
					MixerSound mxs = new MixerSound("quick", r.finish(), null, 100000000L);
					Util.quickPlay(mxs, loc);
					
				} else if(r.eat("@a")) {
					
					List<Player> players = new ArrayList<Player>();
					players.addAll(Bukkit.getOnlinePlayers());
					MixerSound mxs = new MixerSound("quick", r.finish(), null, 100000000L);
					Util.quickPlay(mxs, players);
					
				} else {
					
					// Any first word that is not @here or @a is taken as a player name. getPlayer
					// returns null for an unknown name, which gives cantFindPlayer.
					Player p = Bukkit.getPlayer(r.nextWord());
					if(p == null) {throw new MXE("cmd.error.cantFindPlayer");}
					MixerSound mxs = new MixerSound("quick", r.finish(), null, 100000000L);
					Util.quickPlay(mxs, p);
					
				}
				msg(sender, "cmd.success.parse");
				
			} else if(r.eat("play")) {
				
				hasPerm(sender, "mixer.user.play");
				String name = r.nextWord();
				// The sound is resolved before the target is read, so an unknown sound name fails
				// even when the target is valid.
				MixerSound mxs = mx.getSound(name);
				if(mxs == null) {throw new MXE("cmd.error.cantFindSound");}
				// Each wider target needs its own node on top of mixer.user.play: none for the
				// sender alone, then .here, .all or .other.
				if(r.eatEnd()) {
					
					Util.quickPlay(mxs, asPlayer(sender));
					
				} else if(r.eat("@here")) {
					
					hasPerm(sender, "mixer.user.play.here");
					Location loc = getLocation(sender);
					Util.quickPlay(mxs, loc);
					
				} else if(r.eat("@a")) {
					
					hasPerm(sender, "mixer.user.play.all");
					List<Player> players = new ArrayList<Player>();
					players.addAll(Bukkit.getOnlinePlayers());
					Util.quickPlay(mxs, players);
					
				} else {
					
					hasPerm(sender, "mixer.user.play.other");
					Player p = Bukkit.getPlayer(r.nextWord());
					if(p == null) {throw new MXE("cmd.error.cantFindPlayer");}
					Util.quickPlay(mxs, p);
					
				}
				msg(sender, "cmd.success.play", "{name}", name);
				
			} else if(r.eat("cache")) {
				
				hasPerm(sender, "mixer.user.cache");
				Player p = asPlayer(sender);
				// The cache is keyed by the sender's name, so in this branch each player reads and
				// writes only their own cache.
				MixerCache cache = new MixerCache(p.getName());
				if(r.eat("info")) {
					
					info(p.getName(), cache, sender);
					
				} else if(r.eat("play")) {
					
					MixerSound mxs = cache.toSound();
					// The targets mirror the play branch, but @here uses the player's own location
					// rather than getLocation, since the sender is already known to be a player.
					if(r.eatEnd()) {
						
						Util.quickPlay(mxs, p);
						
					} else if(r.eat("@here")) {
						
						hasPerm(sender, "mixer.user.cache.here");
						Util.quickPlay(mxs, p.getLocation());
						
					} else if(r.eat("@a")) {
						
						hasPerm(sender, "mixer.user.cache.all");
						List<Player> players = new ArrayList<Player>();
						players.addAll(Bukkit.getOnlinePlayers());
						Util.quickPlay(mxs, players);
						
					} else {
						
						hasPerm(sender, "mixer.user.cache.other");
						Player b = Bukkit.getPlayer(r.nextWord());
						if(b == null) {throw new MXE("cmd.error.cantFindPlayer");}
						Util.quickPlay(mxs, b);
						
					}
					msg(sender, "cmd.success.cachePlay");
					
				} else if(r.eat("loadsound")) {
					
					hasPerm(sender, "mixer.admin.cache");
					MixerSound mxs = mx.getSound(r.nextWord());
					if(mxs == null) {throw new MXE("cmd.error.cantFindSound");}
					cache.loadFrom(mxs);
					msg(sender, "cmd.success.cacheLoadSound");
					
				} else if(r.eat("savesound")) {
					
					hasPerm(sender, "mixer.admin.cache");
					// Builds a new MixerSound from the player's cache and stores it through
					// setSound, which needs the admin cache node.
					mx.setSound(new MixerSound(cache));
					msg(sender, "cmd.success.cacheSaveSound");
					
				} else if(r.eat("clear")) {
					
					// Clearing sends no success message.
					cache.delete();
					
					
				} else {
					
					throw new MXE("cmd.error.syntax");
					
				}
				
			} else if(r.eat("book")) {
				
				hasPerm(sender, "mixer.user.book");
				Player p = asPlayer(sender);
				ItemStack i = p.getInventory().getItemInMainHand();
				// A missing item and an item without book meta both give the same noBook error.
				if(i == null) {throw new MXE("cmd.error.noBook");}
				if(!(i.getItemMeta() instanceof BookMeta)) {throw new MXE("cmd.error.noBook");}
				// An unnamed cache is used for check and play, which only read the held book.
				// dumpcache and savebook replace it with the player's named cache.
				MixerCache cache = new MixerCache(null);
				if(r.eat("check")) {
					
					cache.loadFrom(i);
					MixerSound mxs = new MixerSound(cache);
					// check does not play anything. It sends the text of the MixerSound's getError
					// result to the sender.
					sender.sendMessage(mxs.getError().toString());
					
				} else if(r.eat("play")) {
					
					cache.loadFrom(i);
					MixerSound mxs = cache.toSound();
					if(r.eatEnd()) {
						
						Util.quickPlay(mxs, p);
						
					} else if(r.eat("@here")) {
						
						hasPerm(sender, "mixer.user.book.here");
						Util.quickPlay(mxs, p.getLocation());
						
					} else if(r.eat("@a")) {
						
						hasPerm(sender, "mixer.user.book.all");
						List<Player> players = new ArrayList<Player>();
						players.addAll(Bukkit.getOnlinePlayers());
						Util.quickPlay(mxs, players);
						
					} else {
						
						hasPerm(sender, "mixer.user.book.other");
						Player b = Bukkit.getPlayer(r.nextWord());
						if(b == null) {throw new MXE("cmd.error.cantFindPlayer");}
						Util.quickPlay(mxs, b);
						
					}
					msg(sender, "cmd.success.bookPlay");
					
				} else if(r.eat("dumpcache")) {
					
					hasPerm(sender, "mixer.user.book.cache");
					cache = new MixerCache(p.getName());
					// dumpcache and savebook share the mixer.user.book.cache node. They differ
					// only in calling dumpTo versus loadFrom with the held item.
					cache.dumpTo(i);
					msg(sender, "cmd.success.bookDump");
					
				} else if(r.eat("savebook")) {
					
					hasPerm(sender, "mixer.user.book.cache");
					cache = new MixerCache(p.getName());
					cache.loadFrom(i);
					msg(sender, "cmd.success.bookSave");
					
				} else {
					
					throw new MXE("cmd.error.syntax");
					
				}
				
			} else if(r.eat("radio")) {
				
				hasPerm(sender, "mixer.user.radio");
				if(r.eat("off")) {
					
					Player p = asPlayer(sender);
					// If the player is not on any radio, getRadio returns null and only the map
					// entry below is changed.
					RadioMP3 mp3 = mx.getRadio(p);
					if(mp3 != null) {
						mp3.remove(p);
					}
					// The entry is set to null rather than removed, so the player's name stays a
					// key in RADIO_MAP.
					mx.RADIO_MAP.put(p.getName(), null);
					msg(sender, "cmd.success.radioOff");
					
				} else if(r.eat("create")) {
					
					hasPerm(sender, "mixer.admin.radio");
					String name = r.nextWord();
					// The category word is trimmed and upper-cased, so "music" becomes MUSIC. An
					// unknown name makes valueOf throw IllegalArgumentException, which the generic
					// handler reports.
					SoundCategory cat = SoundCategory.valueOf(r.nextWord().trim().toUpperCase());
					String perm = r.nextWord();
					// The duplicate check runs after all three words are read, so a bad category
					// fails before an existing name is noticed.
					if(mx.getRadio(name) != null) {throw new MXE("cmd.error.radioExists");}
					mx.setRadio(name, new RadioMP3(perm, cat));
					msg(sender, "cmd.success.radioCreate", "{name}", name);
					
				} else if(r.eat("delete")) {
					
					hasPerm(sender, "mixer.admin.radio");
					String name = r.nextWord();
					if(mx.getRadio(name) == null) {throw new MXE("cmd.error.cantFindRadio");}
					mx.deleteRadio(name);
					msg(sender, "cmd.success.radioDelete", "{name}", name);
					
				} else {
					
					// Any word after radio other than off, create or delete is taken as a radio
					// name. An unknown one fails before its subcommand is read.
					String name = r.nextWord();
					RadioMP3 mp3 = mx.getRadio(name);
					if(mp3 == null) {throw new MXE("cmd.error.cantFindRadio");}
					if(r.eat("info")) {
						
						info(name, mp3, sender);
						
					} else if(r.eat("start")) {
						
						hasPerm(sender, "mixer.admin.radio");
						if(mp3.isRunning()) {throw new MXE("cmd.error.alreadyRunning");}
						mp3.start();
						msg(sender, "cmd.success.queueStart");
						
					} else if(r.eat("stop")) {
						
						hasPerm(sender, "mixer.admin.radio");
						if(!mp3.isRunning()) {throw new MXE("cmd.error.alreadyStopped");}
						mp3.stop();
						msg(sender, "cmd.success.queueStop");
						
					} else if(r.eat("next")) {
						
						hasPerm(sender, "mixer.user.radio.next");
						// next is a stop followed by a start. It runs even on a stopped radio and
						// needs only the user-level next node.
						mp3.stop();
						mp3.start();
						msg(sender, "cmd.success.queueNext");
						
					} else if(r.eat("add")) {
						
						hasPerm(sender, "mixer.admin.radio");
						String sound = r.nextWord();
						MixerSound mxs = mx.getSound(sound);
						if(mxs == null) {throw new MXE("cmd.error.cantFindSound");}
						mp3.getQueue().addSound(mxs);
						msg(sender, "cmd.success.queueAdd", "{sound}", sound);
						
					} else if(r.eat("remove")) {
						
						hasPerm(sender, "mixer.admin.radio");
						String sound = r.nextWord();
						mp3.getQueue().removeSound(sound);
						msg(sender, "cmd.success.queueRemove", "{sound}", sound);
						
					} else if(r.eat("repeat")) {
						
						hasPerm(sender, "mixer.admin.radio");
						// parseBoolean gives true only for "true" in any letter case. "yes", "1"
						// or a missing word all set repeat to false.
						mp3.getQueue().repeat = Boolean.parseBoolean(r.nextWord());
						msg(sender, "cmd.success.queueRepeat", "{bool}", mp3.getQueue().repeat);
						
					} else if(r.eat("random")) {
						
						hasPerm(sender, "mixer.admin.radio");
						mp3.getQueue().random = Boolean.parseBoolean(r.nextWord());
						msg(sender, "cmd.success.queueRandom", "{bool}", mp3.getQueue().random);
						
					} else {
						
						// With no known subcommand, the sender switches to this radio. The old
						// radio is left first and is rejoined only if adding to the new one fails.
						Player p = asPlayer(sender);
						RadioMP3 oldRadio = mx.getRadio(p);
						if(oldRadio != null) {
							oldRadio.remove(p);	
						}
						// A false return from add is reported as a missing permission, and the
						// player goes back to the old radio.
						if(!mp3.add(p, false)) {if(oldRadio != null) {oldRadio.add(p, true);} throw new MXE("cmd.error.noPerm");}
						// The player's radio entry is written only after add succeeds, so a
						// refused switch leaves the old name in RADIO_MAP.
						mx.RADIO_MAP.put(p.getName(), name);
						msg(sender, "cmd.success.radioChange", "{radio}", name);
						
					}
					
				}
				
			} else if (r.eat("locs")) {
				
				// This single admin node gates every locs subcommand. Of these, only repeat and
				// random also check mixer.admin.radio.
				hasPerm(sender, "mixer.admin.locs");
				if(r.eat("create")) {
					
					String name = r.nextWord();
					SoundCategory cat = SoundCategory.valueOf(r.nextWord().trim().toUpperCase());
					// The name is checked before the position is read, so a duplicate name fails
					// even if the world or coordinates are bad.
					if(mx.getLocation(name) != null) {throw new MXE("cmd.error.locExists");}
					Location loc = null;
					if(r.eat("@here")) {
						
						// @here takes the player's own position, so a non-player sender must give
						// a world and three coordinates instead.
						loc = asPlayer(sender).getLocation();
						
					} else {
						
						// An unknown world name is refused. parseDouble throws
						// NumberFormatException for non-numeric coordinates.
						World w = Bukkit.getWorld(r.nextWord());
						if(w == null) {throw new MXE("cmd.error.cantFindWorld");}
						double x = Double.parseDouble(r.nextWord());
						double y = Double.parseDouble(r.nextWord());
						double z = Double.parseDouble(r.nextWord());
						loc = new Location(w, x, y, z);
						
					}
					// The LocationMP3 is built with the parsed category and stored under the name.
					// Nothing is started here, so start has to be sent separately.
					mx.setLocation(name, new LocationMP3(loc, cat));
					msg(sender, "cmd.success.locCreate", "{name}", name);
					
				} else if(r.eat("delete")) {
					
					String name = r.nextWord();
					if(mx.getLocation(name) == null) {throw new MXE("cmd.error.cantFindLoc");}
					mx.deleteLocation(name);
					msg(sender, "cmd.success.locDelete", "{name}", name);
					
				} else {
					
					String name = r.nextWord();
					LocationMP3 mp3 = mx.getLocation(name);
					if(mp3 == null) {throw new MXE("cmd.error.cantFindLoc");}
					if(r.eat("info")) {
						
						info(name, mp3, sender);
						
					} else if(r.eat("start")) {
						
						if(mp3.isRunning()) {throw new MXE("cmd.error.alreadyRunning");}
						mp3.start();
						msg(sender, "cmd.success.queueStart");
						
					} else if(r.eat("stop")) {
						
						if(!mp3.isRunning()) {throw new MXE("cmd.error.alreadyStopped");}
						mp3.stop();
						msg(sender, "cmd.success.queueStop");
						
					} else if(r.eat("next")) {
						
						
						// As with radios, next is a stop followed by a start, run whatever state
						// the player is in.
						mp3.stop();
						mp3.start();
						msg(sender, "cmd.success.queueNext");
						
					} else if(r.eat("add")) {
						
						String sname = r.nextWord();
						MixerSound mxs = mx.getSound(sname);
						if(mxs == null) {throw new MXE("cmd.error.cantFindSound");}
						mp3.getQueue().addSound(mxs);
						msg(sender, "cmd.success.queueAdd", "{sound}", sname);
						
					} else if(r.eat("remove")) {
						
						String sname = r.nextWord();
						mp3.getQueue().removeSound(sname);
						msg(sender, "cmd.success.queueRemove", "{sound}", sname);
						
					} else if(r.eat("repeat")) {
						
						hasPerm(sender, "mixer.admin.radio");
						mp3.getQueue().repeat = Boolean.parseBoolean(r.nextWord());
						msg(sender, "cmd.success.queueRepeat", "{bool}", mp3.getQueue().repeat);
						
					} else if(r.eat("random")) {
						
						hasPerm(sender, "mixer.admin.radio");
						mp3.getQueue().random = Boolean.parseBoolean(r.nextWord());
						msg(sender, "cmd.success.queueRandom", "{bool}", mp3.getQueue().random);
						
					} else {
						
						throw new MXE("cmd.error.syntax");
						
					}
					
				}
			} else if(r.eat("admin")) {
				
				hasPerm(sender, "mixer.admin.util");
				if(r.eat("sound")) {
					
					if(r.eat("clearall")) {
						
						// Empties the sound map directly rather than calling deleteSound for each
						// name.
						mx.SOUNDS.clear();
						msg(sender, "cmd.success.general");
						
					} else {
					
						String name = r.nextWord();
						MixerSound mxs = mx.getSound(name);
						if(mxs == null) {throw new MXE("cmd.error.cantFindSound");}
						if(r.eat("info")) {
							
							info(name, mxs, sender);
							
						} else if(r.eat("play")) {
							
							// Plays the stored sound only to the sender, so this subcommand needs
							// a player even though the admin node already passed.
							Util.quickPlay(mxs, asPlayer(sender));
							msg(sender, "cmd.success.play", "{name}", name);
							
						} else if(r.eat("clear")) {
							
							mx.deleteSound(name);
							msg(sender, "cmd.success.general");
							
						} else if (r.eat("savecache")) {
							
							Player p = asPlayer(sender);
							MixerCache mxc = new MixerCache(p.getName());
							// Loads the stored sound into the sender's own named cache.
							mxc.loadFrom(mxs);
							msg(sender, "cmd.success.cacheSaveSound");
							
						} else if (r.eat("savebook")) {
							
							MixerCache mxc = new MixerCache(null);
							mxc.loadFrom(mxs);
							ItemStack it = asPlayer(sender).getInventory().getItemInMainHand();
							// Writes the stored sound into whatever item is in the sender's main
							// hand. Unlike the book branch, there is no BookMeta check first.
							mxc.dumpTo(it);
							msg(sender, "cmd.success.general");
							
						} else if (r.eat("loadcache")) {
							
							MixerCache mxc = new MixerCache(asPlayer(sender).getName());
							// Copies the cache's instrument, chorus and time onto the existing
							// sound object through its setters, instead of storing a new
							// MixerSound.
							mxs.setInstr(mxc.getInstr());
							mxs.setChorus(mxc.getChorus());
							mxs.setTime(mxc.getTime());
							msg(sender, "cmd.success.general");
							
						} else if (r.eat("loadbook")) {
							
							MixerCache mxc = new MixerCache(null);
							ItemStack it = asPlayer(sender).getInventory().getItemInMainHand();
							mxc.loadFrom(it);
							mxs.setInstr(mxc.getInstr());
							mxs.setChorus(mxc.getChorus());
							mxs.setTime(mxc.getTime());
							msg(sender, "cmd.success.general");
							
						}
					}
					
				} else if(r.eat("cache")) {
					
					if(r.eat("clearall")) {
						
						mx.clearCache();
						
					} else {
						
						String name = r.nextWord();
						// Any name can be given here, so an admin can read, play or clear another
						// player's cache by that player's name.
						MixerCache mxc = new MixerCache(name);
						if(r.eat("info")) {
							
							info(name, mxc, sender);
							
						} else if(r.eat("play")) {
							
							MixerSound mxs = new MixerSound(mxc);
							Util.quickPlay(mxs, asPlayer(sender));
							
						} else if(r.eat("clear")) {
							
							mxc.delete();
							
						}
					}
					// Sent for every admin cache path, including clearall and a name followed by
					// no known subcommand.
					msg(sender, "cmd.success.general");
					
				} else if (r.eat("radio")) {
					
					if(r.eat("clearall")) {
						
						// Both maps are cleared together. RADIO_MAP holds player-name to
						// radio-name entries, which would otherwise refer to radios that no longer
						// exist.
						mx.RADIO_MAP.clear();
						mx.RADIOS.clear();
						
					} else {
					
						String name = r.nextWord();
						RadioMP3 mp3 = mx.getRadio(name);
						if(mp3 == null) {throw new MXE("cmd.error.cantFindRadio");}
						if(r.eat("add")) {
							
							Player p = Bukkit.getPlayer(r.nextWord());
							if(p == null) {throw new MXE("cmd.error.cantFindPlayer");}
							// Called with true, as when restoring a player to an old radio. The
							// return value is ignored here, so no permission error is raised.
							mp3.add(p, true);
							
						} else if(r.eat("remove")) {
							
							Player p = Bukkit.getPlayer(r.nextWord());
							if(p == null) {throw new MXE("cmd.error.cantFindPlayer");}
							mp3.remove(p);
							
						} else if(r.eat("info")) {
							
							info(name, mp3, sender);
							
						}
						
					}
					msg(sender, "cmd.success.general");
					
				} else if(r.eat("locs")) {
					
					if(r.eat("clearall")) {
						
						
						mx.LOCS.clear();
						
					} else {
						
						String name = r.nextWord();
						LocationMP3 mp3 = mx.getLocation(name);
						if(mp3 == null) {throw new MXE("cmd.error.cantFindLoc");}
						if(r.eat("info")) {
							
							info(name, mp3, sender);
							
						}
						
					}
					msg(sender, "cmd.success.general");
					
				}
			}
		} catch (Exception e) {
			
			// An MXE message already carries the header and localized text, so it is sent without
			// further formatting.
			if(e instanceof MXE) {
				
				sender.sendMessage(e.getMessage());
				
			} else {
				
				// Any other exception gets a generic header line, then its class name, its message
				// and its cause if present, and is logged through MixerMaster.
				sender.sendMessage(lang.getMessage("misc.mxhead")+lang.getMessage("cmd.error.exception"));
				sender.sendMessage(e.getClass().getSimpleName());
				sender.sendMessage(e.getMessage());
				if(e.getCause() != null) {sender.sendMessage(e.getCause().toString());}
				MixerMaster.MX.log(e);
				
			}
		}
		
		// This runs after both success and a caught exception, so leftover words are reported in
		// either case.
		String e = r.finish().trim();
		if(!e.isEmpty()) {sender.sendMessage("Warning! Unused parameters \""+e+"\"");}
		// Always returning true means Bukkit never prints the command's usage text, even after an
		// error.
		return true;
	}

	/**
	 * objs are passed on to getMessage in the placeholder, value order the callers use, for
	 * example "{name}", name.
	 */
	public void msg(CommandSender s, String msg, Object... objs) {
		String str = lang.getMessage("misc.mxhead");
		str+= lang.getMessage(msg, objs);
		s.sendMessage(str);
	}
	
	/**
	 * A cache has no running state, so only the name and a fixed "Stored" status are shown.
	 */
	public void info(String name, MixerCache mxc, CommandSender sender) {
		sender.sendMessage(lang.getMessage("misc.mxhead")+
				lang.getMessage("cmd.msg.info.name", "{mp3}", mxc.getClass().getSimpleName(), "{mp3_name}", name));
		
		sender.sendMessage(lang.getMessage("cmd.msg.info.status", "{status}", "Stored"));
	}
	
	public void info(String name, RadioMP3 mp3, CommandSender sender) {
		sender.sendMessage(lang.getMessage("misc.mxhead")+
				lang.getMessage("cmd.msg.info.name", "{mp3}", mp3.getClass().getSimpleName(), "{mp3_name}", name));
		
		sender.sendMessage(lang.getMessage("cmd.msg.info.status", "{status}", mp3.isRunning() ? "RUNNING" : "STOPPED"));
		
		MixerMP3.Queue q = mp3.getQueue();
		
		// The position is shown counting from one. For example, a current index of 2 in a
		// five-sound queue shows "3/5".
		sender.sendMessage(lang.getMessage("cmd.msg.info.queue", "{sound}", q.current() == null ? "null" : q.current().getName(), "{queue}", (q.current+1)+"/"+q.size()));
		
		// The listener count is the size of getTarget, so it counts the radio's targets rather
		// than parsing the listener string.
		sender.sendMessage(lang.getMessage("cmd.msg.info.listeners", "{listeners}", mp3.getStringListeners(), "{n_list}", mp3.getTarget().size()));
		
		sender.sendMessage(lang.getMessage("cmd.msg.info.sounds", "{sounds}", mp3.getStringPlaylist(), "{n_sounds}", q.size()));
		
	}
	
	public void info(String name, LocationMP3 mp3, CommandSender sender) {
		sender.sendMessage(lang.getMessage("misc.mxhead")+
				lang.getMessage("cmd.msg.info.name", "{mp3}", mp3.getClass().getSimpleName(), "{mp3_name}", name));
		
		sender.sendMessage(lang.getMessage("cmd.msg.info.status", "{status}", mp3.isRunning() ? "RUNNING" : "STOPPED"));
		
		MixerMP3.Queue q = mp3.getQueue();
		
		sender.sendMessage(lang.getMessage("cmd.msg.info.queue", "{sound}", q.current() == null ? "null" : q.current().getName(), "{queue}", (q.current+1)+"/"+q.size()));
		
		// Coordinates are shown to two decimals. A target at world "w", x 10.5, y 64, z -3.25
		// shows as (w, 10.50, 64.00, -3.25).
		String loc = String.format("(%s, %.2f, %.2f, %.2f)",
				mp3.getTarget().getWorld().getName(),
				mp3.getTarget().getX(),
				mp3.getTarget().getY(),
				mp3.getTarget().getZ());
		
		sender.sendMessage(lang.getMessage("cmd.msg.info.loc", "{location}", loc));
		
		sender.sendMessage(lang.getMessage("cmd.msg.info.sounds", "{sounds}", mp3.getStringPlaylist(), "{n_sounds}", q.size()));
		
	}
	
	/**
	 * As with caches, only the name and a fixed "Stored" status are shown for a sound.
	 */
	public void info(String name, MixerSound mxs, CommandSender sender) {
		sender.sendMessage(lang.getMessage("misc.mxhead")+
				lang.getMessage("cmd.msg.info.name", "{mp3}", mxs.getClass().getSimpleName(), "{mp3_name}", name));
		
		sender.sendMessage(lang.getMessage("cmd.msg.info.status", "{status}", "Stored"));
	}
	
	/**
	 * Only a Player is checked. Every other sender type returns without error.
	 */
	public void hasPerm(Object o, String s) {
		if(o instanceof Player) {
			if(!((Player)o).hasPermission(s)) {
				throw new MXE("cmd.error.noPerm");
			}
		}
	}
	
	/**
	 * Entities and command blocks both have a position. Any other sender, such as the console, has
	 * no location and raises noLoc.
	 */
	public Location getLocation(Object o){
		if(o instanceof Entity) {
			return ((Entity)o).getLocation();
		} else if(o instanceof BlockCommandSender) {
			return ((BlockCommandSender)o).getBlock().getLocation();
		} else {
			throw new MXE("cmd.error.noLoc");
		}
	}
	
	/**
	 * Casts the sender to Player, throwing noPlayer for the console or command blocks.
	 */
	public Player asPlayer(Object o) {
		if(o instanceof Player) {
			return (Player)o;
		} else {
			throw new MXE("cmd.error.noPlayer");
		}
	}
	
	/**
	 * An inner, non-static class so that its constructor can read lang from the enclosing command.
	 * The message is built when the exception is created, using the lang in use at that moment.
	 */
	public class MXE extends RuntimeException {
		private static final long serialVersionUID = 1L;
		
		public MXE(String s, Object... objs) {
			super(lang.getMessage("misc.mxhead")+lang.getMessage(s, objs));
		}
	}
}
