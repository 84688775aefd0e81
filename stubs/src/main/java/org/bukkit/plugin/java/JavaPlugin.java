// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
	public String name;
	public File dataFolder;
	public URLClassLoader jar;
	private FileConfiguration config;

	public void onEnable() {
	}

	public void onDisable() {
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	public Command getCommand(String name) {
		return getServer().commands.get(name);
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/**
	 * A top-level key in the saved file replaces the jar's default whole here; Bukkit keeps the
	 * jar copy as defaults and fills in missing nested keys.
	 */
	public void reloadConfig() {
		config = new FileConfiguration();
		try {
			config.load(jar.findResource("config.yml").openStream());
			if (file().exists()) {
				config.load(new FileInputStream(file()));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveDefaultConfig() {
		try {
			if (!file().exists()) {
				dataFolder.mkdirs();
				Files.copy(jar.findResource("config.yml").openStream(), file().toPath());
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private File file() {
		return new File(dataFolder, "config.yml");
	}
}
