/*
 * Handles /report <player> <reason...> when the Report switch is on and the sender has
 * moderationtools.report. It checks that the target is online and the database is usable,
 * broadcasts the filled ReportPlayer message to the whole server, then stores the report with a
 * timestamp. Console senders and a disabled switch get no reply.
 */
package fr.alrevex.moderationtools.commands;

import fr.alrevex.moderationtools.Core;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Report implements CommandExecutor {

	Boolean enabled = true;
	Core core;
	
	public Report(Core core) {
		this.core = core;
		// Read only once, here, so a change to config.yml takes effect only when onEnable runs
		// again.
		enabled = core.config.getBoolean("Report");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(enabled) {
			YamlConfiguration yc = YamlConfiguration.loadConfiguration(core.msgFile);
			if(sender instanceof Player) {
				Player p = (Player) sender;
				if(p.hasPermission("moderationtools.report")) {
					if(args.length < 2) {
						p.sendMessage("§c/report <pseudo> <reason>");
						return false;
					}
					if(Bukkit.getPlayerExact(args[0]) == null) {
						p.sendMessage(yc.getString("PlayerNotOnline").replace("&", "§"));
						return false;
					}
					if(core.mysql == null) {
						p.sendMessage("§cThe database is not connected !");
						return false;
					}
					String reason = "";
					// Joins the remaining arguments, each with a leading space: args Bob, spam,
					// chat give " spam chat", whose first space follows the template's colon.
					for(int i = 1; i < args.length; i++) {
						reason += " "+args[i];
					}
					
					String reportMsg = yc.getString("ReportPlayer").replace("%reporter%", p.getName());
					reportMsg = reportMsg.replace("%reported%", args[0]);
					reportMsg = reportMsg.replace("%reason%", reason);
					reportMsg = reportMsg.replace("&", "§");
					Bukkit.broadcastMessage(reportMsg);
					
					String format = "dd/MM/yy - H:mm:ss";
					SimpleDateFormat formater = new SimpleDateFormat(format);
					Date d = new Date();
					
					core.mysql.reportPlayer(args[0], p.getName(), reason, formater.format(d));
					
					return true;
				}
				p.sendMessage(yc.getString("NotEnoughtPermission").replace("&", "§"));
			}
		}
		return false;
	}

}
