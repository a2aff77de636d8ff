// Stand-in for Bukkit's FileConfiguration: top-level keys, with defaults, read and written as block-style YAML by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class FileConfiguration
{
	private Map<String, Object> values = new LinkedHashMap<>();
	private Map<String, Object> defaults = new LinkedHashMap<>();
	private boolean copyDefaults;

	public void load(Reader reader)
	{
		Map<String, Object> loaded = new Yaml().load(reader);
		values = loaded == null ? new LinkedHashMap<>() : loaded;
	}

	public void load(File file) throws IOException
	{
		try(Reader reader = new FileReader(file, StandardCharsets.UTF_8))
		{
			load(reader);
		}
	}

	public void save(File file) throws IOException
	{
		Map<String, Object> saved = new LinkedHashMap<>(copyDefaults ? defaults : Map.of());
		saved.putAll(values);
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8))
		{
			new Yaml(options).dump(saved, writer);
		}
	}

	public void setDefaults(FileConfiguration configuration)
	{
		defaults = configuration.values;
	}

	public FileConfiguration options()
	{
		return this;
	}

	public void copyDefaults(boolean value)
	{
		copyDefaults = value;
	}

	/**
	 * A path is a single top-level key here, so a dot in it names no nested section, unlike
	 * Bukkit, which splits paths at dots.
	 */
	private Object get(String path)
	{
		return values.containsKey(path) ? values.get(path) : defaults.get(path);
	}

	public int getInt(String path)
	{
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public List<?> getList(String path)
	{
		return (List<?>) get(path);
	}

	public void set(String path, Object value)
	{
		values.put(path, value);
	}
}
