// Stand-in for a Bukkit server: loads plugins/*.jar, then runs the lines typed on standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server
{
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Player> players = new HashMap<>();

	public static void main(String[] args) throws Exception
	{
		Server server = new Server();
		File folder = new File("plugins");
		File[] jars = folder.listFiles((dir, name) -> name.endsWith(".jar"));
		for(File jar : jars == null ? new File[0] : jars)
		{
			server.load(jar.toURI().toURL(), folder);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while((line = in.readLine()) != null && !line.equals("stop"))
		{
			server.run(line);
		}
		server.stop();
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public void load(URL url, File folder) throws Exception
	{
		URLClassLoader loader = new URLClassLoader(new URL[] {url}, getClass().getClassLoader());
		PluginDescriptionFile description;
		try(InputStream in = loader.findResource("plugin.yml").openStream())
		{
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(folder, description.getName()));
		plugins.add(plugin);
		plugin.onEnable();
	}

	public void run(String line) throws ReflectiveOperationException
	{
		int colon = line.indexOf(": /");
		if(line.startsWith("op "))
		{
			player(line.substring(3)).setOp(true);
		}
		else if(colon > 0)
		{
			Player player = player(line.substring(0, colon));
			// Listeners get the typed line with its slash before the command runs, and nothing can
			// cancel it here, unlike Bukkit, where a cancelled event stops the command.
			pluginManager.callEvent(new PlayerCommandPreprocessEvent(player, line.substring(colon + 2)));
			dispatch(player, line.substring(colon + 3));
		}
		else
		{
			dispatch(System.out::println, line);
		}
	}

	private Player player(String name)
	{
		return players.computeIfAbsent(name, Player::new);
	}

	private void dispatch(CommandSender sender, String text)
	{
		String[] words = text.trim().split(" ");
		for(JavaPlugin plugin : plugins)
		{
			// Every plug-in whose plugin.yml lists the word gets the command, unlike Bukkit, which
			// runs one registered command per label.
			if(plugin.getDescription().getCommands().containsKey(words[0]))
			{
				plugin.onCommand(sender, new Command(words[0]), words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		}
	}

	public void stop()
	{
		for(JavaPlugin plugin : plugins)
		{
			plugin.onDisable();
		}
	}
}
