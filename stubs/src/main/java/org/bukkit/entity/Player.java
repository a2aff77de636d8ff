// Stand-in for Bukkit's Player: a name, whose messages print on standard output, and who holds every permission as an operator.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public class Player implements CommandSender
{
	private final String name;
	private boolean op;

	public Player(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setOp(boolean value)
	{
		op = value;
	}

	public boolean hasPermission(String permission)
	{
		return op;
	}

	public void sendMessage(String message)
	{
		System.out.println(name + "> " + message);
	}
}
