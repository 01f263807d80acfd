// Stand-in for Bukkit's CommandExecutor (no Bukkit API is served here).
package org.bukkit.command;

public interface CommandExecutor {

	boolean onCommand(CommandSender sender, Command cmd, String label, String[] args);
}
