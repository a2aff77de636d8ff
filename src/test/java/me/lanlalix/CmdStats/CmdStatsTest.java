/*
 * Each test gets a new temporary data folder and loads the plug-in into a new server through
 * start, which the test can call again after editing config.yml to simulate a restart over the
 * same files. Lines typed through run reach the plug-in as player commands, operator grants or
 * console commands. The tests then check three things: the YAML files under CmdStats, what players
 * were told on standard output, and the messages sent to the Minecraft logger.
 */
package me.lanlalix.CmdStats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs CmdStats, loaded from target/classes by the stand-in server, with its data in a temporary folder.
 */
public class CmdStatsTest
{
	/**
	 * TemporaryFolder hands each test a new empty root, so counts and configs never carry over
	 * between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Kept so end can restore the real standard output after the test has redirected it.
	 */
	private final PrintStream stdout = System.out;
	/**
	 * Player messages are printed with println, so every line a player is sent ends up here.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final List<String> log = new ArrayList<>();
	/**
	 * Collects every message logged to the Minecraft logger, where the enable and disable lines
	 * and the replies to console commands appear.
	 */
	private final Handler handler = new Handler()
	{
		public void publish(LogRecord record)
		{
			log.add(record.getMessage());
		}

		public void flush()
		{
		}

		public void close()
		{
		}
	};
	private Server server;

	@Before
	public void begin() throws Exception
	{
		// Both captures are set up before start because onEnable runs inside load and logs its
		// enable line at once.
		Logger.getLogger("Minecraft").addHandler(handler);
		System.setOut(new PrintStream(out, true));
		start();
	}

	private void start() throws Exception
	{
		// A new server forgets earlier players, so operator status is lost, while the files in the
		// folder stay.
		server = new Server();
		// The data folder becomes the root plus CmdStats because load names it after plugin.yml's
		// name, which file relies on.
		server.load(new File("target/classes").toURI().toURL(), folder.getRoot());
	}

	@After
	public void end()
	{
		System.setOut(stdout);
		Logger.getLogger("Minecraft").removeHandler(handler);
	}

	private Path file(String name)
	{
		return folder.getRoot().toPath().resolve("CmdStats").resolve(name);
	}

	/**
	 * "name: /cmd" is a player command, "op name" makes an operator, anything else is run by the
	 * console.
	 */
	private void run(String... lines) throws Exception
	{
		for(String line : lines)
		{
			server.run(line);
		}
	}

	@Test
	public void enableLaysOutTheDataFolderAndKeepsAnEditedConfig() throws Exception
	{
		assertTrue(Files.isDirectory(file("players")));
		assertEquals("logged-commands:\n- home set\n- spawn\n", Files.readString(file("config.yml")));
		assertEquals("", Files.readString(file("global.yml")));
		assertTrue(log.contains("[CmdStats]v.1.0 enabled!"));
		// After the edit, start enables again over the same folder, and the edited file must
		// survive unchanged.
		Files.writeString(file("config.yml"), "logged-commands:\n- warp\n");
		start();
		assertEquals("logged-commands:\n- warp\n", Files.readString(file("config.yml")));
	}

	@Test
	public void loggedCommandsAreCountedPerPlayerAndInTotal() throws Exception
	{
		// Alex uses home set twice and spawn once, sam uses spawn once, and the bare /home matches
		// no listed entry, so the totals become home set 2 and spawn 2.
		run("alex: /home set", "alex: /spawn", "alex: /home set", "sam: /spawn", "alex: /home");
		assertEquals("home set: 2\nspawn: 1\n", Files.readString(file("players/alex.yml")));
		assertEquals("spawn: 1\n", Files.readString(file("players/sam.yml")));
		assertEquals("home set: 2\nspawn: 2\n", Files.readString(file("global.yml")));
	}

	@Test
	public void aCommandOfFiveWordsOrMoreIsNotCountedUnderItsFirstWord() throws Exception
	{
		Files.writeString(file("config.yml"), "logged-commands:\n- home\n- home a b c d\n");
		start();
		// The five-word line counts once under its own entry and not also under home, and the
		// six-word line counts nowhere.
		run("alex: /home a b c d", "alex: /home a b c d e");
		assertEquals("home a b c d: 1\n", Files.readString(file("players/alex.yml")));
	}

	@Test
	public void anOperatorSeesAPlayersCountsAndNoOtherFile() throws Exception
	{
		// "../config" must not read config.yml, so it gets the same reply as the unknown player,
		// which is why that line appears twice.
		run("alex: /spawn", "op sam", "sam: /cmdstats alex", "sam: /cmdstats nobody", "sam: /cmdstats ../config");
		assertEquals("sam> \u00a7bLogged commands used by alex:\nsam> \u00a7bspawn: 1\n"
				+ "sam> This player has not used a logged command yet\n".repeat(2), out.toString());
	}

	@Test
	public void anOperatorSeesTheTotals() throws Exception
	{
		// With no argument the totals from global.yml are shown.
		run("alex: /spawn", "op alex", "alex: /cmdstats");
		assertEquals("alex> \u00a7bLogged commands:\nalex> \u00a7bspawn: 1\n", out.toString());
	}

	@Test
	public void aPlayerWhoIsNotAnOperatorIsRefused() throws Exception
	{
		// Alex was never made an operator, so hasPermission returns false.
		run("alex: /cmdstats");
		assertEquals("alex> \u00a7cYou do not have permisssions to use this comand!\n", out.toString());
	}

	@Test
	public void theConsoleGetsAPlayersCountsInTheLogAndStopDisables() throws Exception
	{
		run("alex: /spawn", "cmdstats alex");
		server.stop();
		// The last three log entries are the two reply lines and then the disable line written by
		// stop, and the empty output shows the console reply never went to standard output.
		assertEquals(List.of("\u00a7bLogged commands used by alex:", "\u00a7bspawn: 1", "[CmdStats]v.1.0 disabled!"),
				log.subList(log.size() - 3, log.size()));
		assertEquals("", out.toString());
	}
}
