/*
 * Handles /history <player> for players holding moderationtools.history. It asks the database for
 * the named player's reports and warns and sends them under a header, or sends a clean-history or
 * not-connected message instead. Console senders get no reply.
 */
package fr.alrevex.moderationtools.commands;

import fr.alrevex.moderationtools.Core;

import java.util.ArrayList;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class History implements CommandExecutor {

	Core core;
	
	public History(Core core) {
		this.core = core;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(sender instanceof Player) {
			YamlConfiguration yc = YamlConfiguration.loadConfiguration(core.msgFile);
			Player p = (Player) sender;
			if(p.hasPermission("moderationtools.history")) {
				if(args.length < 1) {
					p.sendMessage("§c/history <pseudo>");
					return false;
				}
				// The target does not need to be online. A null result covers both a missing
				// database and a failed query.
				ArrayList<String> hist = core.mysql == null ? null : core.mysql.getHistory(args[0], core);
				if(hist == null) {
					p.sendMessage("§cThe database is not connected !");
					return false;
				}
				if(hist.size() == 0) {
					p.sendMessage(yc.getString("HistoryClean").replace("&", "§"));
					return false;
				}
				p.sendMessage("§7>>§c"+args[0]);
				for(String s : hist) {
					p.sendMessage(s);
				}
				return true;
			}
			p.sendMessage(yc.getString("NotEnoughtPermission").replace("&", "§"));
		}
		return false;
	}

}
