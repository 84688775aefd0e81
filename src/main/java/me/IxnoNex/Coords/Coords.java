/*
 * Shows each opted-in player their position, facing, biome, world time and slime-chunk status in
 * the action bar and a per-player boss bar. The data comes from config format strings filled by
 * actionBarFormat and bossBarFormat, with PlaceholderAPI applied on top when it is installed.
 * /coords toggles a player in the toggle list, which onPlayerMove checks on every move. When
 * "ActionBar Fade" is false, a repeating task per player, tracked in fade, resends the action bar.
 * The error flag is set whenever the configured boss bar colour fails to parse, and it blocks
 * /coords until a reload parses it.
 */
package me.IxnoNex.Coords;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class Coords extends JavaPlugin implements CommandExecutor, Listener {
	/**
	 * One boss bar per online player, created hidden on enable or join and shown only while the
	 * player has the display on and "BossBar" is true.
	 */
	HashMap<Player, BossBar> bb = new HashMap<Player, BossBar>();
	/**
	 * Scheduler task id of each player's repeating action-bar task; an entry exists only while
	 * that task runs.
	 */
	HashMap<Player, Integer> fade = new HashMap<>();
	/**
	 * UUIDs of players who currently have the display on.
	 */
	ArrayList<UUID> toggle = new ArrayList<UUID>();
	Boolean error = false;
	Boolean usingPAPI;
	
	public void onEnable() {
		if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
	        getLogger().info("You are using PlaceholderAPI! You are able to use Placeholders in the config file!");
			usingPAPI = true;
	    } else {
		   getLogger().warning("You are not using PlaceholdersAPI! PlaceholdersAPI is optional and not required. However, you will have more accessability if you are using PlaceholderAPI!");
		   usingPAPI = false;
		}
		for (Player online : Bukkit.getOnlinePlayers()) {
			try {
				// BarColor.valueOf throws IllegalArgumentException for an unknown name, so a bad
				// "BossBarColor" lands in the catch below and leaves this player without a bar.
				bb.put(online, Bukkit.createBossBar("", BarColor.valueOf(getConfig().getString("BossBarColor").toUpperCase()), BarStyle.SOLID));
				bb.get(online).setVisible(false);
				bb.get(online).addPlayer(online);
			} catch (IllegalArgumentException e) {
				error = true;
				getLogger().severe("Error! Invalid BossBarColor! Please change the BossBarColor to a correct color!");
				for (Player onlineplayer : Bukkit.getOnlinePlayers()) {
					if (onlineplayer.hasPermission("coords.reload") || onlineplayer.isOp()) {
						onlineplayer.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cInvalid Color Option in Config."));
					}
				}
			}
		}
		saveDefaultConfig();
		getCommand("coords").setExecutor(this);
		getServer().getPluginManager().registerEvents(this, this);
	}
	
	public void onDisable() {
		for (Player online : Bukkit.getOnlinePlayers()) {
			try {
				bb.get(online).removePlayer(online);
			} catch (NullPointerException e) {
			}
		}
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (sender instanceof Player) {
			Player p = (Player) sender;
			UUID uuid = p.getUniqueId();
			if (!error) {
				if (args.length == 0) {
					if (p.hasPermission("coords.use")) {
						// The same no-argument command switches the display off if it is on and on
						// if it is off.
						if (toggle.contains(uuid)) {
							toggle.remove(uuid);
							bb.get(p).setVisible(false);
							cancelRunnable(p);
							// cancelRunnable has already removed the entry, so this removal only
							// matters when no task was running.
							fade.remove(p);
							for (String message : getConfig().getStringList("Disabled Message")) {
								p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
							}
						} else {
							// With fade allowed, no task is started and the action bar refreshes
							// only from onPlayerMove, so it fades while the player stands still.
							if (getConfig().getBoolean("ActionBar Fade") == false) {
								addRunnable(p);
							}
							toggle.add(uuid);
							for (String message : getConfig().getStringList("Enabled Message")) {
								p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
							}
						}
					} else {
						for (String message : getConfig().getStringList("No Permission")) {
							p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
						}
					}
				}
			} else if (args.length == 0){
				p.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cAn error has occured. Please contact an administrator!"));
				getLogger().severe("Player tried to use /coords, however there is an Error! Invalid BossBarColor! Please change the BossBarColor to a correct color!");
			}
		} else {
			// Console sending /coords with no argument only gets this notice; "author" and
			// "reload" below still run for any sender.
			if (args.length < 1) {
				sender.sendMessage(ChatColor.RED + "Only Console can do /coords author and /coords reload!");	
			}
		}
		if (args.length == 1 && args[0].equalsIgnoreCase("author")) {
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&aAuthor&7: &bsampleauthor | Sample_Maker"));
		}
		if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
			if (sender.hasPermission("coords.reload")) {
				reloadConfig();
				// The flag is cleared first and set again by the loop if the colour still fails to
				// parse.
				error = false;
				sender.sendMessage(ChatColor.GREEN+"The config.yml has been reloaded!");
				for (Player online : Bukkit.getOnlinePlayers()) {
					try {
						bb.get(online).setColor(BarColor.valueOf(getConfig().getString("BossBarColor").toUpperCase()));
					} catch (IllegalArgumentException e) {
						error = true;
						getLogger().severe("Error! Invalid BossBarColor! Please change the BossBarColor to a correct color!");
						for (Player onlinepeople : Bukkit.getOnlinePlayers()) {
							if (onlinepeople.hasPermission("coords.reload") || onlinepeople.isOp()) {
								onlinepeople.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cInvalid Color Option in Config."));
							}
						}
					}
					// The refresh task is started or stopped to match the reloaded "ActionBar
					// Fade" value, but only players with the display on get a task.
					if (getConfig().getBoolean("ActionBar Fade") == false && toggle.contains(online.getUniqueId())) {
						addRunnable(online);
					} else {
						cancelRunnable(online);
					}
				}
				return true;
			} else {
				for (String message : getConfig().getStringList("No Permission")) {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
				}
				return true;
			}
		}
		return true;
	}

	public String capitalizeFully(String str) {
		// Splits on runs of whitespace, upper-cases the first character of each word, lower-cases
		// the rest and joins with single spaces, e.g. "DARK FOREST" gives "Dark Forest".
		if (str == null || str.isEmpty()) return str;
		return Arrays.stream(str.split("\\s+"))
				 .map(t -> t.substring(0, 1).toUpperCase() + t.substring(1).toLowerCase())
				 .collect(Collectors.joining(" "));
	}

	public String parseTime(long gameTime) {
	    // Tick 0 is 6 AM, so 1000 ticks make one hour offset by six; for 13500 this gives 13 + 6 =
	    // 19.
	    long hours = (gameTime / 1000 + 6);
	    // The remainder within the hour scales to minutes: 500 * 60 / 1000 = 30, and the largest
	    // value, 999, gives 59.
	    long minutes = (gameTime%1000) * 60 / 1000;
	    String ampm = "AM";
	    if(hours >= 12) {
	        hours = hours - 12;
	        ampm = "PM";
	    }           
	    // A second subtraction covers sums of 24 or more, e.g. tick 18000 gives 24, then 12 PM,
	    // then 0 AM, shown as 12:00 AM.
	    if(hours >= 12) {
	        hours = hours - 12;
	        ampm = "AM";
	    }
	    if(hours == 0) {
	        hours = 12;
	    }
	    String mm = "0"+minutes;
	    // Keeps the last two characters so minutes are zero-padded: 5 becomes "05", 30 becomes
	    // "030" and then "30".
	    mm = mm.substring(mm.length()-2, mm.length());
	    return hours + ":" + mm + " " + ampm;
	}
	
	// Seeds a Random from the world seed and chunk position; one in ten chunks is a slime chunk
	public Boolean slimeChunk(Player p) {
		long seed = p.getWorld().getSeed();
		int chunkX = p.getWorld().getChunkAt(p.getLocation()).getX();
		int chunkZ = p.getWorld().getChunkAt(p.getLocation()).getZ();
		// Because + binds tighter than ^, the XOR is applied to the whole sum, not only to the
		// last term.
		Random rand = new Random(seed + (chunkX * chunkX * 0x4c1906) + (chunkX * 0x5ac0db) + (chunkZ * chunkZ) * 0x4307a7L + (chunkZ * 0x5f24f) ^ 0x3ad8025fL);
		if (rand.nextInt(10) == 0) {
			return true;
		} else {
			return false;
		}
	}
	
	public String actionBarFormat(Player p) {
		// Coordinates and angles are cast to int, which truncates toward zero, so X = -3.7 shows
		// as -3. Facing NORTH gives "North" for %FACING% and "N" for %FACING_ABBREVIATION%. Biome
		// underscores become spaces, and slime status appears as "true", "TRUE" or "True".
		return ChatColor.translateAlternateColorCodes('&', getConfig().getString("ActionBar Format").replace("%X%", (int) p.getLocation().getX() + "").replace("%Y%", (int) p.getLocation().getY() + "").replace("%Z%", (int) p.getLocation().getZ() + "")
		.replace("%UPPER_CASE_FACING%", p.getFacing() + "").replace("%LOWER_CASE_FACING%", p.getFacing().toString().toLowerCase())
		.replace("%FACING%", p.getFacing().toString().substring(0, 1).toUpperCase()+p.getFacing().toString().substring(1).toLowerCase()).replace("%FACING_ABBREVIATION%", p.getFacing().toString().substring(0, 1).toUpperCase())
		.replace("%YAW%", (int) p.getLocation().getYaw() + "").replace("%PITCH%", (int) p.getLocation().getPitch() +"")
		.replace("%BIOME%", capitalizeFully(p.getLocation().getBlock().getBiome().toString().replace("_", " "))).replace("%UPPER_CASE_BIOME%", p.getLocation().getBlock().getBiome().toString().replace("_", " "))
		.replace("%LOWER_CASE_BIOME%", p.getLocation().getBlock().getBiome().toString().toLowerCase().replace("_", " "))
		.replace("%SERVER_TIME%", parseTime(p.getWorld().getTime()))
		.replace("%LOWER_CASE_SLIME_CHUNK%", slimeChunk(p).toString()).replace("%UPPER_CASE_SLIME_CHUNK%", slimeChunk(p).toString().toUpperCase()).replace("%SLIME_CHUNK%", capitalizeFully(slimeChunk(p).toString()))); 
	}
	
	public String bossBarFormat(Player p) {
		// Fills the same placeholders as actionBarFormat, but from the "BossBar Format" template.
		return ChatColor.translateAlternateColorCodes('&', getConfig().getString("BossBar Format").replace("%X%", (int) p.getLocation().getX() + "").replace("%Y%", (int) p.getLocation().getY() + "").replace("%Z%", (int) p.getLocation().getZ() + "")
		.replace("%UPPER_CASE_FACING%", p.getFacing() + "").replace("%LOWER_CASE_FACING%", p.getFacing().toString().toLowerCase())
		.replace("%FACING%", p.getFacing().toString().substring(0, 1).toUpperCase()+p.getFacing().toString().substring(1).toLowerCase()).replace("%FACING_ABBREVIATION%", p.getFacing().toString().substring(0, 1).toUpperCase())
		.replace("%YAW%", (int) p.getLocation().getYaw() + "").replace("%PITCH%", (int) p.getLocation().getPitch() +"")
		.replace("%BIOME%", capitalizeFully(p.getLocation().getBlock().getBiome().toString().replace("_", " "))).replace("%UPPER_CASE_BIOME%", p.getLocation().getBlock().getBiome().toString().replace("_", " "))
		.replace("%LOWER_CASE_BIOME%", p.getLocation().getBlock().getBiome().toString().toLowerCase().replace("_", " "))
		.replace("%SERVER_TIME%", parseTime(p.getWorld().getTime()))
		.replace("%LOWER_CASE_SLIME_CHUNK%", slimeChunk(p).toString()).replace("%UPPER_CASE_SLIME_CHUNK%", slimeChunk(p).toString().toUpperCase()).replace("%SLIME_CHUNK%", capitalizeFully(slimeChunk(p).toString()))); 
	}
	
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e) {
		// Only players with the display on are updated, and the update runs on every move event,
		// including head turns.
		if (toggle.contains(e.getPlayer().getUniqueId())) {
			if (usingPAPI) {
				if (getConfig().getBoolean("ActionBar")) {
					// PlaceholderAPI runs after the plugin's own placeholders, so its placeholders
					// can sit in the same format string.
					e.getPlayer().spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(PlaceholderAPI.setPlaceholders(e.getPlayer(), actionBarFormat(e.getPlayer()))));
				}
				if (getConfig().getBoolean("BossBar")) {
					bb.get(e.getPlayer()).setTitle(PlaceholderAPI.setPlaceholders(e.getPlayer(), bossBarFormat(e.getPlayer())));
					bb.get(e.getPlayer()).setVisible(true);
				} else {
					// Hiding on every move lets a reloaded "BossBar" false take effect at the
					// player's next move.
					bb.get(e.getPlayer()).setVisible(false);
				}
			} else {
				if (getConfig().getBoolean("ActionBar")) {
					e.getPlayer().spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(actionBarFormat(e.getPlayer())));
				}
				
				if (getConfig().getBoolean("BossBar")) {
					bb.get(e.getPlayer()).setTitle(bossBarFormat(e.getPlayer()));
					bb.get(e.getPlayer()).setVisible(true);
				} else {
					bb.get(e.getPlayer()).setVisible(false);
				}
			}
		}
    }
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		try {
			bb.put(e.getPlayer(), Bukkit.createBossBar("", BarColor.valueOf(getConfig().getString("BossBarColor").toUpperCase()), BarStyle.SOLID));
		} catch (IllegalArgumentException exc) {
			error = true;
			getLogger().severe("Error! Invalid BossBarColor! Please change the BossBarColor to a correct color!");
			for (Player onlinepeople : Bukkit.getOnlinePlayers()) {
				if (onlinepeople.hasPermission("coords.reload") || onlinepeople.isOp()) {
					onlinepeople.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cInvalid Color Option in Config."));
				}
			}
			// Returning here leaves the player without a boss bar and outside the toggle list.
			return;
		}
		bb.get(e.getPlayer()).setVisible(false);
		bb.get(e.getPlayer()).addPlayer(e.getPlayer());
		if (getConfig().getBoolean("Enable On Join")) {
			// Joining with the display on starts no refresh task, so the action bar updates only
			// on movement until the player toggles or an admin reloads.
			toggle.add(e.getPlayer().getUniqueId());
		}
    }
	
	@EventHandler
	public void onPlayerLeave(PlayerQuitEvent e) {
		// Drops the player's bar and task entry, because both maps are keyed by Player objects
		// that are not reused after a rejoin.
		bb.remove(e.getPlayer());
		cancelRunnable(e.getPlayer());
		toggle.remove(e.getPlayer().getUniqueId());
    }
	
	public void addRunnable(Player player) {
		// The guard keeps a player from getting two tasks when enable and reload both call this.
		if (!fade.containsKey(player)) {
			int taskID = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
				@Override
				public void run() {
					if (usingPAPI) {
						player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(PlaceholderAPI.setPlaceholders(player, actionBarFormat(player))));
					} else {
						player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(actionBarFormat(player)));
					}
				}
			}, 0, 10);
			fade.put(player, taskID);
		}
	}
	
	public void cancelRunnable(Player player) {
		if (fade.containsKey(player)) {
			// remove returns the stored task id, so the entry is cleared and the task is cancelled
			// in one step.
			Bukkit.getScheduler().cancelTask(fade.remove(player));
		}
	}
}
