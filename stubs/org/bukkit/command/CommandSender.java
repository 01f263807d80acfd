// Stand-in for Bukkit's CommandSender (no Bukkit API is served here).
package org.bukkit.command;

/**
 * Only sendMessage exists here; Bukkit's sender also has getName and hasPermission.
 */
public interface CommandSender {

	void sendMessage(String message);
}
