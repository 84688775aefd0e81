// Stand-in for the Bukkit API.
package org.bukkit.boss;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class BossBar {
	private final List<Player> players = new ArrayList<>();
	private String title;
	private BarColor color;
	private boolean visible = true;

	public BossBar(String title, BarColor color) {
		this.title = title;
		this.color = color;
	}

	private String view() {
		return visible ? color + " " + title : "hidden";
	}

	private void set(String title, BarColor color, boolean visible) {
		String before = view();
		this.title = title;
		this.color = color;
		this.visible = visible;
		if (!view().equals(before)) {
			players.forEach(player -> player.show(" boss bar", view()));
		}
	}

	public void setTitle(String title) {
		set(title, color, visible);
	}

	public void setColor(BarColor color) {
		set(title, color, visible);
	}

	public void setVisible(boolean visible) {
		set(title, color, visible);
	}

	/**
	 * Nothing is shown on adding here, unlike Bukkit, which displays the bar to the player at
	 * once.
	 */
	public void addPlayer(Player player) {
		players.add(player);
	}

	public void removePlayer(Player player) {
		if (players.remove(player) && visible) {
			player.show(" boss bar", "hidden");
		}
	}
}
