/*
 * Wraps one JDBC connection to MySQL that stores and reads moderation records. connect() builds
 * the URL from its parts, and createTable() makes the Report and Warn tables. reportPlayer() and
 * warnPlayer() each insert one row, and getHistory() reads a player's rows back as ready-to-send
 * chat lines. Every database method goes through the single connection field, so connect() must
 * succeed before any of them is called. SQL errors are printed and not thrown.
 */
package fr.alrevex.moderationtools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.bukkit.configuration.file.YamlConfiguration;

public class MysqlDriver {

	private String url_base;
	private String host;
	private String name;
	private String username;
	private String password;
	private Connection connection;
	/**
	 * Reloaded from Messages.yml on each getHistory call.
	 */
	YamlConfiguration yc;
	
	public MysqlDriver(String url_base, String host, String name, String username, String password) {
		this.url_base = url_base;
		this.host = host;
		this.name = name;
		this.username = username;
		this.password = password;
	}
	
	public void connect() {
		if(!isConnected()) {
			try {
				connection = DriverManager.getConnection(url_base+host+"/"+name, username, password);
				System.out.println("[ModerationTools] Connected to your database !");
			} catch (SQLException e) {
				System.out.println("[ModerationTools] Fail to connect to your database !");
				e.printStackTrace();
			}
		}
	}
	
	public void disconnect() {
		if(isConnected()) {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean isConnected() {
		try {
			// isValid waits up to five seconds for the server to answer, so this check can block
			// the calling thread. An SQLException from any of these checks counts as disconnected.
			if(connection == null || connection.isClosed() || !connection.isValid(5)) {
				return false;
			}
			else {
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private Connection getConnection() {
		return connection;
	}
	
	
	/**
	 * IF NOT EXISTS lets this run on every enable without touching existing rows. Names are capped
	 * at 32 characters, and the date is stored as preformatted text rather than a SQL date type.
	 */
	public void createTable() {
		try {
			PreparedStatement sts = getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS Report (Reported VARCHAR(32), Reporter VARCHAR(32), Reason VARCHAR(255),  Date VARCHAR(255))");
			sts.executeUpdate();
			sts.close();
			
			PreparedStatement sts2 = getConnection().prepareStatement("CREATE TABLE IF NOT EXISTS Warn (Warned VARCHAR(32), Warner VARCHAR(32), Reason VARCHAR(255),  Date VARCHAR(255))");
			sts2.executeUpdate();
			sts2.close();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void reportPlayer(String reported, String reporter, String reason, String date) {
		// Bound parameters keep the names and the reason out of the SQL text, and
		// try-with-resources closes the statement.
		try (PreparedStatement sts = getConnection().prepareStatement("INSERT INTO Report (Reported, Reporter, Reason, Date) VALUES (?, ?, ?, ?)")) {
			
			sts.setString(1, reported);
			sts.setString(2, reporter);
			sts.setString(3, reason);
			sts.setString(4, date);
			sts.executeUpdate();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	public void warnPlayer(String warned, String warner, String reason, String date) {
		try (PreparedStatement sts = getConnection().prepareStatement("INSERT INTO Warn (Warned, Warner, Reason, Date) VALUES (?, ?, ?, ?)")) {
			
			sts.setString(1, warned);
			sts.setString(2, warner);
			sts.setString(3, reason);
			sts.setString(4, date);
			sts.executeUpdate();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns all reports for p, then all warns, each rendered from the Messages.yml templates.
	 * The list is empty when nothing matches, and null when a query fails.
	 */
	public ArrayList<String> getHistory(String p, Core core){
		yc = YamlConfiguration.loadConfiguration(core.msgFile);
		ArrayList<String> history = new ArrayList<String>();
		
		try (PreparedStatement sts = getConnection().prepareStatement("SELECT * FROM Report WHERE Reported = ?")) {
			sts.setString(1, p);
			ResultSet rs = sts.executeQuery();
			while(rs.next()) {
				String report = yc.getString("ReportInHist").replace("%reporter%", rs.getString("Reporter"));
				// The reported name comes from the argument rather than the row, so it appears
				// exactly as the caller typed it.
				report = report.replace("%reported%", p);
				report = report.replace("%reason%", rs.getString("Reason"));
				report = report.replace("%date%", rs.getString("Date"));
				// Converts & color codes to the § codes the Minecraft client renders. This runs
				// after the placeholders are filled, so an & typed in a stored reason also becomes
				// a color code.
				report = report.replace("&", "§");
				history.add(report);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		
		try (PreparedStatement sts = getConnection().prepareStatement("SELECT * FROM Warn WHERE Warned = ?")) {
			sts.setString(1, p);
			ResultSet rs = sts.executeQuery();
			while(rs.next()) {
				String warn = yc.getString("WarnInHist").replace("%warner%", rs.getString("Warner"));
				warn = warn.replace("%warned%", p);
				warn = warn.replace("%reason%", rs.getString("Reason"));
				warn = warn.replace("%date%", rs.getString("Date"));
				warn = warn.replace("&", "§");
				history.add(warn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
		
		return history;
	}
	
	
}
