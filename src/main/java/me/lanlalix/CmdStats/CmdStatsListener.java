/*
 * Listens for every player command before it runs and, when the whole command text is in the
 * logged list, adds one to that player's count and to the global count. The handler strips slashes
 * and rebuilds the text word by word, then countCommand keeps players/<name>.yml and the plugin's
 * shared global configuration in step, saving both after each match.
 */
package me.lanlalix.CmdStats;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CmdStatsListener implements Listener
{
	private CmdStats plugin;

	public CmdStatsListener(CmdStats instance)
	{
		plugin = instance;
	}

	/**
	 * Without ignoreCancelled the handler also sees commands cancelled by other plugins.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onCommand(PlayerCommandPreprocessEvent event) 
	{
		// Every slash is removed, not only the leading one, then the text is split on single
		// spaces; for "/home set a" the parts are home, set, a and the text checked is "home set
		// a". Commands of more than five words are never checked, and doubled spaces give empty
		// parts that stay in the rebuilt text.
		String cmd = event.getMessage().replace("/", "");
		String[] command = cmd.split(" ");
		if(command.length == 5)
		{
			if(plugin.commandislogged((command[0] + " " + command[1] + " " + command[2] + " " + command[3] + " " + command[4])))
			{
				countCommand(event.getPlayer(), (command[0] + " " + command[1] + " " + command[2] + " " + command[3] + " " + command[4]));
			}
		}
		else if(command.length == 4)
		{
			if(plugin.commandislogged((command[0] + " " + command[1] + " " + command[2] + " " + command[3])))
			{
				countCommand(event.getPlayer(), (command[0] + " " + command[1] + " " + command[2] + " " + command[3]));
			}
		}
		else if(command.length == 3)
		{
			if(plugin.commandislogged((command[0] + " " + command[1] + " " + command[2])))
			{
				countCommand(event.getPlayer(), (command[0] + " " + command[1] + " " + command[2]));
			}
		}
		else if(command.length == 2)
		{
			if(plugin.commandislogged((command[0] + " " + command[1])))
			{
				countCommand(event.getPlayer(), (command[0] + " " + command[1]));
			}
		}
		else if(command.length == 1)
		{
			if(plugin.commandislogged(command[0]))
			{
				countCommand(event.getPlayer(), command[0]);
			}
		}
	}

	/**
	 * getInt gives 0 for a missing key, so the first use of a command stores 1. The player file is
	 * created first so load finds it; a failed load is printed and counting still goes on.
	 */
	public void countCommand(Player player, String command)
	{
		File playerfile = new File(plugin.playerfolder.getAbsolutePath(), (player.getName() + ".yml"));
		if(!playerfile.exists())
		{
			plugin.createPlayerFile(player.getName());
		}
		FileConfiguration playerconfig = new YamlConfiguration();
		try 
		{
			playerconfig.load(playerfile);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		int i = playerconfig.getInt(command);
		i = i + 1;
		int g = plugin.global.getInt(command);
		g = g + 1;
		playerconfig.set(command, i);
		plugin.global.set(command, g);
		try 
		{
			// Both files are rewritten in full each time; if the player save throws, the global
			// save is skipped.
			playerconfig.save(playerfile);
			plugin.global.save(plugin.globalFile);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
}
