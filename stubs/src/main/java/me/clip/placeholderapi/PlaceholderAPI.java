// Stand-in for PlaceholderAPI.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public class PlaceholderAPI {
	/**
	 * Only %player_name% is filled here, unlike PlaceholderAPI, which fills every registered
	 * placeholder.
	 */
	public static String setPlaceholders(Player player, String text) {
		return text.replace("%player_name%", player.name);
	}
}
