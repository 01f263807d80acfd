/*
 * Enables the plugin by writing default feature switches to config.yml, binding the report, warn
 * and history commands, then preparing MySql.yml and Messages.yml. A database connection is opened
 * only when MySql.yml holds a real host. Every command reads the shared mysql and msgFile fields
 * at call time, so commands registered before those fields are set still see their values. On
 * disable, any open connection is closed.
 */
package fr.alrevex.moderationtools;

import fr.alrevex.moderationtools.commands.History;
import fr.alrevex.moderationtools.commands.Report;
import fr.alrevex.moderationtools.commands.Warn;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point: creates config.yml, registers the three commands, then creates MySql.yml and
 * Messages.yml under plugins/ModerationTools.
 */
public class Core extends JavaPlugin {

	
	/**
	 * Shared by all command executors and null whenever no database is usable, which each command
	 * checks before using it.
	 */
	public MysqlDriver mysql;
	/**
	 * The commands reload this file on every use, so edits to Messages.yml take effect without
	 * restarting the plugin.
	 */
	public File msgFile;
	public FileConfiguration config = this.getConfig();
	
	@Override
	public void onEnable() {
		super.onEnable();
		
		// The defaults must be in place before the command constructors below, since Report and
		// Warn read these switches once, when they are built.
		config.addDefault("Report", true);
		config.addDefault("Warn", true);

		config.options().copyDefaults(true);
		saveConfig();
		
		getCommand("report").setExecutor(new Report(this));
		getCommand("warn").setExecutor(new Warn(this));
		getCommand("history").setExecutor(new History(this));
		
		// The folder must exist before the createNewFile calls below, which throw an IOException
		// when the parent directory is missing.
		File file = new File("plugins/ModerationTools");
		file.mkdir();
		
		File confMysql = new File("plugins/ModerationTools/MySql.yml");
		YamlConfiguration configMysql = YamlConfiguration.loadConfiguration(confMysql);
		if(!confMysql.exists()) {
			try {
				confMysql.createNewFile();
				configMysql.addDefault("Host", "...");
				configMysql.addDefault("Database Name", "...");
				configMysql.addDefault("Login", "...");
				configMysql.addDefault("Password", "...");
				configMysql.options().copyDefaults(true);
				configMysql.save(confMysql);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// "..." is the placeholder written above; until Host is changed, no connection is made and
		// mysql stays null. It is set back to null when the connection fails.
		if(!configMysql.getString("Host").equals("...")) {
		mysql = new MysqlDriver("jdbc:mysql://", configMysql.getString("Host"), configMysql.getString("Database Name"), configMysql.getString("Login"), configMysql.getString("Password"));
		mysql.connect();
		if(mysql.isConnected()) {
			mysql.createTable();
		} else {
			mysql = null;
		}
		}
		
		
		// Templates use & color codes and %name% placeholders, which the commands fill in and
		// convert before sending.
		msgFile = new File("plugins/ModerationTools/Messages.yml");
		YamlConfiguration confMsg = YamlConfiguration.loadConfiguration(msgFile);
		if(!msgFile.exists()) {
			try {
				msgFile.createNewFile();
				confMsg.addDefault("PlayerNotOnline", "&cThe player must be connected !");
				confMsg.addDefault("NotEnoughtPermission", "&cYou don't have the permission !");
				confMsg.addDefault("HistoryClean", "&7The player history is clean");
				confMsg.addDefault("ReportPlayer", "&c%reported% &7was report by &c%reporter%&7, reason :&c%reason%");
				confMsg.addDefault("WarnPlayer", "&c%warned% &7was warn by &c%warner%&7, reason :&c%reason%");
				confMsg.addDefault("ReportInHist", "&c[%date%] &7- &c%reporter% &7report &c%reported%&7, reason :&c%reason%");
				confMsg.addDefault("WarnInHist", "&c[%date%] &7- &c%warner% &7warn &c%warned%&7, reason :&c%reason%");
				confMsg.options().copyDefaults(true);
				confMsg.save(msgFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onDisable() {
		super.onDisable();
		
		// mysql is null when the database was never configured or could not be reached.
		if(mysql != null && mysql.isConnected()) {
			mysql.disconnect();
		}
	}
	
	
	
	
	
	
}
