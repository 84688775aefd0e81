/*
 * Drives the plugin in target/classes through the scripted stub Server. A test may write
 * config.yml into a temporary plugins folder, then starts the server and feeds it lines such as
 * join, move, tick and /coords. It then compares what each player or the console was sent. Colour
 * codes are stripped and lines are joined, so the order and count of every chat, action bar and
 * boss bar line matter.
 */
package me.IxnoNex.Coords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoordsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Server server;

	/**
	 * A key repeated in lines overrides the fixed ones, since SnakeYAML keeps the last duplicate
	 * by default; moveFillsEveryPlaceholder repeats both formats this way.
	 */
	void config(String lines) throws Exception {
		File file = new File(folder.getRoot(), "plugins/Coords/config.yml");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("ActionBar Format: '%X% %Y% %Z% %FACING%'\nBossBar Format: '%BIOME%'\nEnabled Message: [enabled]\nDisabled Message: [disabled]\n"
				+ "No Permission: [denied]\n" + lines).getBytes());
	}

	/**
	 * Players joined by before are online ahead of load, so no join event reaches the plugin for
	 * them.
	 */
	void start(String... before) throws Exception {
		server = new Server(folder.getRoot());
		run(before);
		server.load(new File("target/classes"));
	}

	void run(String... lines) {
		for (String line : lines) {
			server.run(line);
		}
	}

	CommandSender player(String name) {
		return server.players.get(name);
	}

	void assertSeen(CommandSender sender, String... lines) {
		assertEquals(String.join("\n", lines), String.join("\n", sender.seen).replaceAll("\u00a7.", ""));
	}

	@Test
	public void enableSavesTheConfigAndGivesOnlinePlayersABar() throws Exception {
		// Without config(), the jar's config.yml supplies the formats checked below, and the check
		// after shows it was saved.
		start("join Alex op");
		run("Alex /coords", "move Alex 1 2 3");
		assertTrue(new File(folder.getRoot(), "plugins/Coords/config.yml").exists());
		assertSeen(player("Alex"), "[Alex chat] Coordinates enabled.", "[Alex action bar] XYZ: 1 2 3 Facing: South (0/0)",
				"[Alex boss bar] YELLOW Plains | 6:00 AM | Slime Chunk: False");
	}

	@Test
	public void enableWithInvalidColourTellsOps() throws Exception {
		config("BossBarColor: brown");
		start("join Alex op", "join Bob");
		assertSeen(player("Bob"));
		assertSeen(player("Alex"), "[Alex chat] Invalid Color Option in Config.", "[Alex chat] Invalid Color Option in Config.");
	}

	@Test
	public void toggleNeedsPermissionAndAPlayer() throws Exception {
		config("");
		start("join Alex op", "join Bob");
		run("Alex /coords", "move Alex 100.5 70 -33.2 90 10", "Alex /coords", "move Alex 4 5 6", "/coords", "Bob /coords", "Bob /coords reload");
		// 100.5 and -33.2 show as 100 and -33, cut toward zero; yaw 90 gives round(1) & 3 = 1,
		// West.
		assertSeen(player("Alex"), "[Alex chat] enabled", "[Alex action bar] 100 70 -33 West", "[Alex boss bar] YELLOW Plains",
				"[Alex boss bar] hidden", "[Alex chat] disabled");
		assertSeen(server.console, "[Console] Only Console can do /coords author and /coords reload!");
		assertSeen(player("Bob"), "[Bob chat] denied", "[Bob chat] denied");
	}

	@Test
	public void moveFillsEveryPlaceholder() throws Exception {
		config("ActionBar Format: '%FACING%|%UPPER_CASE_FACING%|%LOWER_CASE_FACING%|%FACING_ABBREVIATION%|%YAW%|%PITCH%|%SERVER_TIME%"
				+ "|%SLIME_CHUNK%|%UPPER_CASE_SLIME_CHUNK%|%LOWER_CASE_SLIME_CHUNK%'\nBossBar Format: '%BIOME%|%UPPER_CASE_BIOME%|%LOWER_CASE_BIOME%'");
		start("join Alex op");
		// Yaw 180 gives 2 (North), -90 gives -1 & 3 = 3 (East), and -20 rounds to 0 (South); world
		// times 0, 6000 and 18000 read 6:00 AM, 12:00 PM and 12:00 AM.
		run("Alex /coords", "biome dark_forest", "move Alex 40 64 40 180 -30", "tick 6000", "move Alex 5 64 5 -90 0", "tick 12000", "move Alex 5 64 6 -20 0");
		// The boss bar line shows once because the stub bar reports only changes, and the biome
		// stays the same.
		assertSeen(player("Alex"), "[Alex chat] enabled", "[Alex action bar] North|NORTH|north|N|180|-30|6:00 AM|True|TRUE|true",
				"[Alex boss bar] YELLOW Dark Forest|DARK FOREST|dark forest", "[Alex action bar] East|EAST|east|E|-90|0|12:00 PM|False|FALSE|false",
				"[Alex action bar] South|SOUTH|south|S|-20|0|12:00 AM|False|FALSE|false");
	}

	@Test
	public void placeholderApiFillsItsOwn() throws Exception {
		config("ActionBar Format: '%player_name% %X%'\nBossBar: false");
		// The Server constructor reads this property, so it is set before start() and cleared so
		// later tests run without it.
		System.setProperty("PlaceholderAPI", "true");
		start("join Alex op");
		System.clearProperty("PlaceholderAPI");
		run("Alex /coords", "move Alex 7 64 0");
		assertSeen(player("Alex"), "[Alex chat] enabled", "[Alex action bar] Alex 7");
	}

	@Test
	public void steadyActionBarStopsWithCoordsAndComesBackAfterReloads() throws Exception {
		config("ActionBar Fade: false");
		start("join Alex op", "join Bob op");
		CommandSender bob = player("Bob");
		// With no move line, Alex's three action bars come from the tick and reload lines; Bob
		// quits before tick 20 and gets none.
		run("Alex /coords", "tick 11");
		config("ActionBar Fade: true");
		run("/coords reload", "tick 10");
		config("ActionBar Fade: false");
		run("/coords reload", "tick 1", "Alex /coords", "Bob /coords", "quit Bob", "tick 20");
		assertSeen(player("Alex"), "[Alex chat] enabled", "[Alex action bar] 0 64 0 South", "[Alex action bar] 0 64 0 South",
				"[Alex action bar] 0 64 0 South", "[Alex chat] disabled");
		assertSeen(bob, "[Bob chat] enabled");
	}

	@Test
	public void author() throws Exception {
		start("join Bob");
		run("Bob /coords author", "/coords author");
		assertSeen(player("Bob"), "[Bob chat] Author: sampleauthor | Sample_Maker");
		assertSeen(server.console, "[Console] Author: sampleauthor | Sample_Maker");
	}

	@Test
	public void reload() throws Exception {
		config("");
		start("join Alex op");
		run("Alex /coords", "move Alex 1 2 3");
		config("BossBarColor: red\nActionBar: false\nBossBar: false");
		// The reload recolours the live bar red, then hides it.
		run("/coords reload", "move Alex 4 5 6");
		assertSeen(server.console, "[Console] The config.yml has been reloaded!");
		assertSeen(player("Alex"), "[Alex chat] enabled", "[Alex action bar] 1 2 3 South", "[Alex boss bar] YELLOW Plains",
				"[Alex boss bar] RED Plains", "[Alex boss bar] hidden");
	}

	@Test
	public void reloadWithInvalidColourAnswersErrorsUntilAGoodReload() throws Exception {
		start("join Alex op");
		config("BossBarColor: brown");
		// Until the good reload, Alex's /coords gets the error text instead of enabling.
		run("/coords reload", "Alex /coords");
		config("");
		run("Alex /coords reload", "Alex /coords");
		assertSeen(player("Alex"), "[Alex chat] Invalid Color Option in Config.", "[Alex chat] An error has occured. Please contact an administrator!",
				"[Alex chat] The config.yml has been reloaded!", "[Alex chat] enabled");
	}

	@Test
	public void joinEnablesOnJoin() throws Exception {
		config("Enable On Join: true");
		start();
		run("join Alex", "move Alex 1 2 3");
		assertSeen(player("Alex"), "[Alex action bar] 1 2 3 South", "[Alex boss bar] YELLOW Plains");
		// The rejoin makes a new Player with an empty seen list.
		run("quit Alex", "join Alex op", "Alex /coords", "move Alex 4 5 6");
		assertSeen(player("Alex"), "[Alex chat] disabled");
	}

	@Test
	public void disableTakesPlayersOffTheirBars() throws Exception {
		start("join Alex op");
		run("Alex /coords", "move Alex 1 2 3", "stop");
		// Index 3 follows the enable chat, the action bar and the yellow boss bar, so it is what
		// stop produced.
		assertEquals("[Alex boss bar] hidden", player("Alex").seen.get(3));
	}
}
