// Stand-in for Bukkit's ChatColor: the colour codes that CmdStats sends.
package org.bukkit;

public enum ChatColor
{
	AQUA('b'), RED('c');

	private final char code;

	ChatColor(char code)
	{
		this.code = code;
	}

	public String toString()
	{
		return "\u00a7" + code;
	}
}
