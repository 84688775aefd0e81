// Stand-in for the Bukkit API.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	public final Map<String, Player> players = new LinkedHashMap<>();
	public final Map<String, Command> commands = new LinkedHashMap<>();
	public final CommandSender console = new CommandSender("Console", true);
	private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	private final Map<Method, Listener> handlers = new LinkedHashMap<>();
	private final Map<Integer, Runnable> tasks = new LinkedHashMap<>();
	private final World world = new World();
	private final File folder;
	private long ticks;
	private int lastTask;

	public Server(File folder) {
		this.folder = folder;
		Bukkit.server = this;
		// PlaceholderAPI's presence is faked from a system property here; Bukkit lists that plugin
		// only once it loads.
		if (Boolean.getBoolean("PlaceholderAPI")) {
			plugins.put("PlaceholderAPI", new JavaPlugin());
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("."));
		for (File jar : new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"))) {
			server.load(jar);
		}
		Scanner in = new Scanner(System.in);
		String line;
		while (in.hasNextLine() && !(line = in.nextLine()).trim().equals("stop")) {
			server.run(line);
		}
		server.run("stop");
	}

	public void load(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
		Map<String, Object> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
		plugin.name = (String) description.get("name");
		plugin.dataFolder = new File(folder, "plugins/" + plugin.name);
		plugin.jar = loader;
		plugins.put(plugin.name, plugin);
		((Map<?, ?>) description.get("commands")).keySet().forEach(name -> commands.put((String) name, new Command()));
		plugin.onEnable();
	}

	public void run(String line) {
		String[] words = line.trim().split("\\s+");
		Player player = players.get(words[words.length > 1 ? 1 : 0]);
		switch (words[0]) {
		case "join":
			player = new Player(words[1], words.length > 2 && words[2].equals("op"), new Location(world, 0, 64, 0, 0, 0));
			players.put(words[1], player);
			callEvent(new PlayerJoinEvent(player));
			break;
		case "move":
			Location from = player.location;
			player.location = new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
					words.length > 5 ? Float.parseFloat(words[5]) : from.getYaw(), words.length > 6 ? Float.parseFloat(words[6]) : from.getPitch());
			callEvent(new PlayerMoveEvent(player));
			break;
		case "biome":
			world.biome = words[1].toUpperCase();
			break;
		case "tick":
			for (long n = Long.parseLong(words[1]); n > 0; n--) {
				for (Runnable task : tasks.values().toArray(new Runnable[0])) {
					task.run();
				}
				world.time = ++ticks % 24000;
			}
			break;
		case "quit":
			callEvent(new PlayerQuitEvent(player));
			players.remove(words[1]);
			break;
		case "stop":
			// Only onDisable runs here; when Bukkit disables a plugin, it also cancels its tasks
			// and unregisters its listeners.
			plugins.values().forEach(JavaPlugin::onDisable);
			break;
		default:
			int at = words[0].startsWith("/") ? 0 : 1;
			String label = words[at].substring(1);
			commands.get(label).execute(at == 0 ? console : players.get(words[0]), label, Arrays.copyOfRange(words, at + 1, words.length));
		}
	}

	public JavaPlugin getPlugin(String name) {
		return plugins.get(name);
	}

	/**
	 * Returns this server, unlike Bukkit, which returns a separate PluginManager.
	 */
	public Server getPluginManager() {
		return this;
	}

	public void registerEvents(Listener listener, JavaPlugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class)) {
				handlers.put(method, listener);
			}
		}
	}

	public void callEvent(Object event) {
		handlers.forEach((method, listener) -> {
			if (method.getParameterTypes()[0].isInstance(event)) {
				try {
					method.invoke(listener, event);
				} catch (ReflectiveOperationException e) {
					e.getCause().printStackTrace();
				}
			}
		});
	}

	/**
	 * Tasks only run on tick lines here: first once the stub's counter passes the delay, then
	 * every period ticks. Bukkit's scheduler runs on the server's own clock.
	 */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		long first = ticks + delay;
		tasks.put(++lastTask, () -> {
			if (ticks >= first && (ticks - first) % period == 0) {
				task.run();
			}
		});
		return lastTask;
	}

	public void cancelTask(int taskId) {
		tasks.remove(taskId);
	}
}
