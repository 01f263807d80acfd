/*
 * Drives the plug-in end to end: each test may write MySql.yml, then feeds console lines to
 * Bukkit.main through run(), which captures all printed output. Each test then checks that output,
 * the YAML files under plugins/ModerationTools and the rows in the MySQL database "test". run()
 * swaps System.in and System.out process-wide, so the tests cannot run concurrently.
 */
package fr.alrevex.moderationtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Before;
import org.junit.Test;

/** Each test starts the stand-in server (Bukkit.main) on a fresh plugins/ folder, under target/run. */
public class ModerationToolsTest {

	/**
	 * Read from the db.host system property. It serves both the test's own JDBC URL and MySql.yml,
	 * so the plug-in and the assertions reach the same server.
	 */
	static final String HOST = System.getProperty("db.host", "127.0.0.1:3306");
	/**
	 * Relative, so it resolves against the working directory.
	 */
	static final File DIR = new File("plugins/ModerationTools");
	// Unique per run, so that the tests pass again on the same database.
	final String target = "T" + System.nanoTime() % 1000000000L;

	@Before
	public void freshFolder() throws Exception {
		if (DIR.isDirectory()) {
			// Only the files are deleted, not the folder, so each test begins as a first start
			// with no config.yml, MySql.yml or Messages.yml.
			for (File f : DIR.listFiles()) {
				f.delete();
			}
		}
	}

	/**
	 * Writes the four MySql.yml keys; Password '' is an empty YAML string, and the database name
	 * matches the one db() opens.
	 */
	void useDatabase(String host) throws Exception {
		DIR.mkdirs();
		Files.write(new File(DIR, "MySql.yml").toPath(), ("Host: " + host + "\nDatabase Name: test\nLogin: root\nPassword: ''\n").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The trailing newline lets readLine return the last line too; the finally block restores the
	 * real streams even when main throws.
	 */
	static String run(String... lines) throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
		// Autoflush makes every println land in the buffer before it is read.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Bukkit.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		return printed.toString("UTF-8");
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://" + HOST + "/test", "root", "");
	}

	/** The rows of table Report or Warn stored for that player (column Reported or Warned). */
	static List<String> rows(String table, String name) throws Exception {
		List<String> rows = new ArrayList<>();
		// The column name is the table name plus "ed", so Report gives Reported and Warn gives
		// Warned.
		try (Connection c = db(); PreparedStatement st = c.prepareStatement("SELECT * FROM " + table + " WHERE " + table + "ed = ?")) {
			st.setString(1, name);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				// For example, "T123|Steve| spam chat|01/02/03 - 4:05:06" for the first four
				// columns.
				rows.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getString(4));
			}
		}
		return rows;
	}

	static int connections() throws Exception {
		// Excludes this session itself, so comparing counts before and after a run reveals a
		// connection the plug-in left open.
		try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE ID <> CONNECTION_ID()")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Three plug-in commands run once each, so a disconnected database yields exactly three
	 * refusals.
	 */
	static final String[] COMMANDS = {"join Steve op", "Steve /history Steve", "Steve /report Steve x", "Steve /warn Steve x", "stop"};
	/**
	 * A regex, because split takes one; the brackets are escaped.
	 */
	static final String NOT_CONNECTED = "\\[to Steve\\] §cThe database is not connected !";

	@Test
	public void firstStartWritesTheThreeFilesAndCommandsWaitForTheDatabase() throws Exception {
		String out = run(COMMANDS);
		YamlConfiguration config = YamlConfiguration.loadConfiguration(new File(DIR, "config.yml"));
		assertTrue(config.getBoolean("Report") && config.getBoolean("Warn"));
		YamlConfiguration mysql = YamlConfiguration.loadConfiguration(new File(DIR, "MySql.yml"));
		for (String key : new String[] {"Host", "Database Name", "Login", "Password"}) {
			assertEquals("...", mysql.getString(key));
		}
		YamlConfiguration messages = YamlConfiguration.loadConfiguration(new File(DIR, "Messages.yml"));
		for (String key : new String[] {"PlayerNotOnline", "NotEnoughtPermission", "HistoryClean", "ReportPlayer", "WarnPlayer", "ReportInHist", "WarnInHist"}) {
			assertTrue(key, messages.getString(key).startsWith("&"));
		}
		assertFalse(out.contains("[ModerationTools]") || out.contains("was report") || out.contains("was warn"));
		// A limit of -1 keeps trailing empty pieces, so pieces minus one counts the matches:
		// "aXbX" splits into three pieces, giving 2.
		assertEquals(3, out.split(NOT_CONNECTED, -1).length - 1);
		// An unreachable database leaves the plug-in up, and the commands say so.
		useDatabase("127.0.0.1:1");
		out = run(COMMANDS);
		assertTrue(out.contains("[ModerationTools] Fail to connect to your database !"));
		assertEquals(3, out.split(NOT_CONNECTED, -1).length - 1);
	}

	@Test
	public void startConnectsCreatesTablesAndStopCloses() throws Exception {
		try (Connection c = db()) {
			// Dropping both tables forces the plug-in to create them on start.
			c.createStatement().executeUpdate("DROP TABLE IF EXISTS Report, Warn");
		}
		useDatabase(HOST);
		int before = connections();
		assertTrue(run("stop").contains("[ModerationTools] Connected to your database !"));
		// Both queries would throw if the tables were missing, so zero rows also proves they were
		// created.
		assertEquals(0, rows("Report", target).size() + rows("Warn", target).size());
		// Polls for up to 20 × 100 ms = 2 s while the server drops the closed session.
		for (int i = 0; i < 20 && connections() > before; i++) {
			Thread.sleep(100);
		}
		assertEquals(before, connections());
	}

	/** Steve uses /report or /warn on the online target: both get the broadcast, and one row is stored. */
	void assertBroadcastAndStored(String table, String dateSeparator) throws Exception {
		useDatabase(HOST);
		String command = table.toLowerCase();
		String out = run("join Steve op", "join " + target, "Steve /" + command + " " + target + " spam chat", "stop");
		// The lowercase label is used as the verb, as in "was report by".
		String broadcast = "§c" + target + " §7was " + command + " by §cSteve§7, reason :§c spam chat";
		assertTrue(out.contains("[to Steve] " + broadcast) && out.contains("[to " + target + "] " + broadcast));
		List<String> rows = rows(table, target);
		assertEquals(1, rows.size());
		// The stored reason keeps its leading space. The date separator is " - " for Report and "
		// " for Warn.
		assertTrue(rows.get(0), rows.get(0).matches(target + "\\|Steve\\| spam chat\\|\\d\\d/\\d\\d/\\d\\d" + dateSeparator + "\\d{1,2}:\\d\\d:\\d\\d"));
	}

	// The start has no config.yml yet: /report is on all the same.
	@Test
	public void reportBroadcastsAndStores() throws Exception {
		assertBroadcastAndStored("Report", " - ");
	}

	@Test
	public void warnBroadcastsAndStores() throws Exception {
		assertBroadcastAndStored("Warn", " ");
	}

	@Test
	public void historyListsReportsThenWarns() throws Exception {
		useDatabase(HOST);
		String out = run("join Steve op", "join " + target, "Steve /warn " + target + " w", "Steve /report " + target + " r", "Steve /history " + target, "stop");
		// Cuts the output at the history header, so the earlier broadcasts are excluded from the
		// match.
		String history = out.substring(out.indexOf("[to Steve] §7>>§c" + target + "\n"));
		// Reports are listed before warns even though the warn was issued first.
		assertTrue(history, history.matches("(?s)[^\n]*\n\\[to Steve\\] §c\\[[^]]+\\] §7- §cSteve §7report §c" + target + "§7, reason :§c r\n"
				+ "\\[to Steve\\] §c\\[[^]]+\\] §7- §cSteve §7warn §c" + target + "§7, reason :§c w\n"));
	}

	@Test
	public void refusalsWithoutPermissionArgumentsOnlineTargetOrHistory() throws Exception {
		useDatabase(HOST);
		// Bob is not an op, so he is refused three times. Steve omits a reason twice, then targets
		// the offline player twice, then asks for that player's history, which has no rows.
		String out = run("join Steve op", "join Bob", "Bob /report Steve x", "Bob /warn Steve x", "Bob /history Steve",
				"Steve /report Bob", "Steve /warn Bob", "Steve /history", "Steve /report " + target + " x", "Steve /warn " + target + " x",
				"Steve /history " + target, "stop");
		assertEquals(3, out.split("\\[to Bob\\] §cYou don't have the permission !", -1).length - 1);
		assertTrue(out.contains("§c/report <pseudo> <reason>") && out.contains("§c/warn <pseudo> <reason>") && out.contains("§c/history <pseudo>"));
		assertEquals(2, out.split("\\[to Steve\\] §cThe player must be connected !", -1).length - 1);
		assertTrue(out.contains("[to Steve] §7The player history is clean"));
		assertEquals(0, rows("Report", target).size() + rows("Warn", target).size());
	}

	@Test
	public void disabledCommandsOnlyShowTheirUsage() throws Exception {
		useDatabase(HOST);
		Files.write(new File(DIR, "config.yml").toPath(), "Report: false\nWarn: false\n".getBytes(StandardCharsets.UTF_8));
		String out = run("join Steve op", "join Bob", "Steve /report Bob x", "Steve /warn Bob x", "stop");
		// The expected usage lines differ from the refusal lines asserted elsewhere; they come
		// from PluginCommand.execute when the executor answers false.
		assertTrue(out.endsWith("[to Steve] /report <player> <reason>\n[to Steve] /warn <player> <reason>\n"));
	}
}
