/*
 * Handles /warn <player> <reason...> in the same way as the report command. With the Warn switch
 * on and moderationtools.warn, it requires an online target and a usable database, broadcasts the
 * filled WarnPlayer message, then stores the warn with a timestamp. Console senders and a disabled
 * switch get no reply.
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

public class Warn implements CommandExecutor {

	Boolean enabled = true;
	Core core;
	
	public Warn(Core core) {
		this.core = core;
		enabled = core.config.getBoolean("Warn");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if(enabled) {
			YamlConfiguration yc = YamlConfiguration.loadConfiguration(core.msgFile);
			if(sender instanceof Player) {
				Player p = (Player) sender;
				if(p.hasPermission("moderationtools.warn")) {
					if(args.length < 2) {
						p.sendMessage("§c/warn <pseudo> <reason>");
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
					// Same join as the report command: each word after the name gets a leading
					// space, so the reason starts with one.
					for(int i = 1; i < args.length; i++) {
						reason += " "+args[i];
					}
					
					String warnMsg = yc.getString("WarnPlayer").replace("%warner%", p.getName());
					warnMsg = warnMsg.replace("%warned%", args[0]);
					warnMsg = warnMsg.replace("%reason%", reason);
					warnMsg = warnMsg.replace("&", "§");
					Bukkit.broadcastMessage(warnMsg);
					
					// Day, month and two-digit year, then the hour without a leading zero. Unlike
					// the report format there is no dash, and history stores and shows these
					// strings exactly as written.
					String format = "dd/MM/yy H:mm:ss";
					SimpleDateFormat formater = new SimpleDateFormat(format);
					Date d = new Date();
					
					core.mysql.warnPlayer(args[0], p.getName(), reason, formater.format(d));
					
					return true;
				}
				p.sendMessage(yc.getString("NotEnoughtPermission").replace("&", "§"));
				return false;
			}
		}
		return false;
	}
	
}
