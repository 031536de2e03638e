/*
 * Stand-in for the Bukkit API: a command block that runs a command.
 */
package org.bukkit.command;

import org.bukkit.block.Block;

public interface BlockCommandSender extends CommandSender {

	Block getBlock();
}
