// Stand-in for Bukkit's JavaPlugin: what the stand-in server hands a plug-in, and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin
{
	private Server server;
	private PluginDescriptionFile description;
	private File dataFolder;
	private FileConfiguration config;

	public void init(Server server, PluginDescriptionFile description, File dataFolder)
	{
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
	}

	public abstract void onEnable();

	public abstract void onDisable();

	public abstract boolean onCommand(CommandSender sender, Command command, String label, String[] args);

	public Server getServer()
	{
		return server;
	}

	public PluginDescriptionFile getDescription()
	{
		return description;
	}

	public File getDataFolder()
	{
		return dataFolder;
	}

	public FileConfiguration getConfig()
	{
		if(config == null)
		{
			config = new YamlConfiguration();
			FileConfiguration defaults = new YamlConfiguration();
			File file = new File(dataFolder, "config.yml");
			try(Reader reader = new InputStreamReader(getClass().getResourceAsStream("/config.yml"), StandardCharsets.UTF_8))
			{
				defaults.load(reader);
				config.setDefaults(defaults);
				if(file.exists())
				{
					config.load(file);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return config;
	}

	public void saveConfig()
	{
		try
		{
			// Bukkit creates missing parent folders before saving, while this writes into the data
			// folder as it stands.
			config.save(new File(dataFolder, "config.yml"));
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
