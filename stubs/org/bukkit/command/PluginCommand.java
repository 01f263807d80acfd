// Stand-in for Bukkit's PluginCommand (no Bukkit API is served here): a command declared in plugin.yml.
package org.bukkit.command;

public class PluginCommand extends Command {

	private final String usage;
	private CommandExecutor executor;

	public PluginCommand(String usage) {
		this.usage = usage;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/** Runs the executor; when it answers false, the sender gets the usage text. */
	public void execute(CommandSender sender, String label, String[] args) {
		if (executor == null || !executor.onCommand(sender, this, label, args)) {
			// The usage is sent as is; Bukkit replaces <command> with the label.
			sender.sendMessage(usage);
		}
	}
}
