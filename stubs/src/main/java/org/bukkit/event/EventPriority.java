// Stand-in for Bukkit's EventPriority: the one priority that CmdStats names.
package org.bukkit.event;

public enum EventPriority
{
	HIGHEST
}
