// Stand-in for Bukkit's Command (no Bukkit API is served here): the command that an executor is handed.
package org.bukkit.command;

/**
 * This is empty, unlike Bukkit's Command, which has a name and an execute method.
 */
public abstract class Command {
}
