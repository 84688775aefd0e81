// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
	RED, GREEN;

	public String toString() {
		return this == RED ? "\u00a7c" : "\u00a7a";
	}

	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		// Uppercase codes stay untranslated here, unlike Bukkit, which accepts them.
		return textToTranslate.replaceAll(altColorChar + "([0-9a-fk-or])", "\u00a7$1");
	}
}
