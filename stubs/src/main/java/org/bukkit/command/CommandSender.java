// Stand-in for the Bukkit API.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class CommandSender {
	public final List<String> seen = new ArrayList<>();
	public final String name;
	protected final boolean op;

	public CommandSender(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public void sendMessage(String message) {
		show("", message);
	}

	/**
	 * Answers the op flag for every name, unlike Bukkit, which checks each permission.
	 */
	public boolean hasPermission(String name) {
		return op;
	}

	public void show(String kind, String text) {
		String line = "[" + name + kind + "] " + text;
		seen.add(line);
		System.out.println(line);
	}
}
