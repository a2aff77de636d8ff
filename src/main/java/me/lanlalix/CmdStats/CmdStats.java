/*
 * Bukkit plugin main class that prepares a data folder holding config.yml, global.yml and a
 * players folder, registers the listener that counts configured commands, and answers /cmdstats by
 * printing those counts. Enabling creates missing files before loading global.yml into the shared
 * global field, which the listener then increments and rewrites. Per-player counts live in
 * players/<name>.yml, created on demand by createPlayerFile. The command reads the YAML files
 * straight from disk line by line, so it shows whatever the listener last saved.
 */
package me.lanlalix.CmdStats;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class CmdStats extends JavaPlugin 
{
	Logger log = Logger.getLogger("Minecraft");

 	/**
 	 * Built during field initialisation with this plugin, but only receives events after onEnable
 	 * registers it.
 	 */
 	public CmdStatsListener listener = new CmdStatsListener(this);

	public File playerfolder;
	public File config;
	public File globalFile;
	/**
	 * In-memory copy of global.yml, loaded once in onEnable; the listener changes it and saves it
	 * over globalFile after every counted command.
	 */
	public FileConfiguration global;

	public void onEnable()
	{
		PluginDescriptionFile pdfFile = this.getDescription();

		playerfolder = new File(this.getDataFolder(), "players");
		config = new File(this.getDataFolder(), "config.yml");
		globalFile = new File(this.getDataFolder(), "global.yml");
		global = new YamlConfiguration();

		// Must run before global.load so that global.yml exists; a failing load is only printed.
		firstrun();

		getServer().getPluginManager().registerEvents(listener, this);

		try {
			global.load(globalFile);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		log.info("[CmdStats]" + "v." +  pdfFile.getVersion() + " enabled!");
	}

	public void onDisable()
	{
		PluginDescriptionFile pdfFile = this.getDescription();
		log.info("[CmdStats]" + "v." + pdfFile.getVersion() + " disabled!");
	}

	public void firstrun()
	{
		if(!playerfolder.exists())
		{
			// File.mkdir creates a single level, so the data folder is made first, then players
			// inside it.
			playerfolder.getParentFile().mkdir();
			playerfolder.mkdir();
		}

		if(!config.exists())
		{
			// Fills config.yml from the plugin's bundled defaults only when the file is missing,
			// so an edited file is kept.
			this.getConfig().options().copyDefaults(true);
			saveConfig();
		}

		if(!globalFile.exists())
		{
			try {
				globalFile.createNewFile();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes an empty YAML file named after the player; an existing file is left untouched and an
	 * I/O failure is only printed.
	 */
	public void createPlayerFile(String playername)
	{
		File playerfile = new File(playerfolder.getAbsolutePath(), (playername + ".yml"));
		if(!playerfile.exists())
		{
			try 
			{
				playerfile.createNewFile();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * True only when the file's canonical path lies inside the players folder. The trailing
	 * separator stops a sibling such as players2 from matching, and an argument like ../global
	 * resolves to global.yml in the data folder and is rejected. Resolution errors count as
	 * outside.
	 */
	private boolean isInPlayerFolder(File file)
	{
		try
		{
			String base = playerfolder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Matches the whole command text exactly against the logged-commands list from config.yml, so
	 * "home" and "home set" are separate entries.
	 */
	public Boolean commandislogged(String cmd)
	{
		if(getConfig().getList("logged-commands").contains(cmd))
		{
			log.info("commandislogged");
			return true;
		}
		return false;
	}

	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) 
	{
		// Players need the CmdStats.check permission and get chat messages; the console needs no
		// permission and gets log lines. Exactly one argument selects that player's file, and any
		// other count, including none, shows global totals. Each file is printed raw, one YAML
		// line such as "spawn: 3" per message.
		if (command.getName().equalsIgnoreCase("cmdstats")) 
		{
			if(sender instanceof Player)
			{
				Player player = (Player) sender;
				{
					if(player.hasPermission("CmdStats.check"))
					{
						if(args.length == 1)
						{
							log.info("[PLAYER_COMMAND] " + player.getName() + ": /" + command.getName() + " " + args[0]);
							File playerfile = new File(playerfolder.getAbsolutePath(), (args[0] + ".yml"));
							// A name that has no file, or resolves outside the players folder, is
							// reported as having no logged commands.
							if(!playerfile.exists() || !isInPlayerFolder(playerfile))
							{
								player.sendMessage("This player has not used a logged command yet");
								return true;
							}
							String line;
							try 
							{
								FileInputStream fstream = new FileInputStream(playerfile);
								DataInputStream in = new DataInputStream(fstream);
								BufferedReader br = new BufferedReader(new InputStreamReader(in));
								player.sendMessage(ChatColor.AQUA + "Logged commands used by " + args[0] + ":");
								while  ((line = br.readLine()) != null)
								{
									player.sendMessage(ChatColor.AQUA + line);
								}
								in.close();
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
						else
						{
							log.info("[PLAYER_COMMAND] " + player.getName() + ": /" + command.getName());
							// Reopened from disk instead of using the loaded global field, so it
							// shows the last saved totals.
							File globalfile = new File(this.getDataFolder(), "global.yml");
							String line;
							try 
							{
								FileInputStream fstream = new FileInputStream(globalfile);
								DataInputStream in = new DataInputStream(fstream);
								BufferedReader br = new BufferedReader(new InputStreamReader(in));
								player.sendMessage(ChatColor.AQUA + "Logged commands:");
								while  ((line = br.readLine()) != null)
								{
									player.sendMessage(ChatColor.AQUA + line);		
								}
								in.close();
							} 
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
					}
					else
					{
						player.sendMessage(ChatColor.RED + "You do not have permisssions to use this comand!");
					}
					return true;
				}
			}
			else
			{
				// Same lookup as the player branch, but results go to the server log.
				if(args.length == 1)
				{
					File playerfile = new File(playerfolder.getAbsolutePath(), (args[0] + ".yml"));
					if(!playerfile.exists() || !isInPlayerFolder(playerfile))
					{
						log.info("This player has not used a logged command yet");
						return true;
					}
					String line;
					try 
					{
						FileInputStream fstream = new FileInputStream(playerfile);
						DataInputStream in = new DataInputStream(fstream);
						BufferedReader br = new BufferedReader(new InputStreamReader(in));
						log.info(ChatColor.AQUA + "Logged commands used by " + args[0] + ":");
						while  ((line = br.readLine()) != null)
						{
							log.info(ChatColor.AQUA + line);
						}
						in.close();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				else
				{
					File globalfile = new File(this.getDataFolder(), "global.yml");
					String line;
					try 
					{
						FileInputStream fstream = new FileInputStream(globalfile);
						DataInputStream in = new DataInputStream(fstream);
						BufferedReader br = new BufferedReader(new InputStreamReader(in));
						log.info("Logged commands:");
						while  ((line = br.readLine()) != null)
						{
							log.info(line);		
						}
						in.close();
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				return true;
			}
		}
		// Returning false for any other command lets Bukkit show that command's usage message.
		return false;
	}
}
