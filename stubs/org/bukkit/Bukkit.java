// Stand-in for the Bukkit server (no Bukkit API or server is served here). main() loads the plug-in that
// plugin.yml names, enables it, then reads console lines until "stop" or the end of input and disables it:
//   join NAME [op]        NAME comes online, as an op with "op", else without permissions
//   NAME /CMD ARGS...     online player NAME types that command
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {

	private static final Map<String, Player> players = new LinkedHashMap<>();

	private Bukkit() {
	}

	public static Player getPlayerExact(String name) {
		return players.get(name);
	}

	/**
	 * This returns nothing and skips the console, unlike Bukkit, which returns the number of
	 * receivers.
	 */
	public static void broadcastMessage(String message) {
		for (Player player : players.values()) {
			player.sendMessage(message);
		}
	}

	public static void main(String[] args) throws Exception {
		players.clear();
		Map<String, Object> description = new Yaml().load(Bukkit.class.getResourceAsStream("/plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.onEnable();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
			String[] words = line.trim().split("\\s+");
			String label = words.length > 1 && words[1].startsWith("/") ? words[1].substring(1) : "";
			PluginCommand command = plugin.getCommand(label);
			Player player = players.get(words[0]);
			if (words.length > 1 && words[0].equals("join")) {
				players.put(words[1], new Player(words[1], words.length > 2 && words[2].equals("op")));
				System.out.println(words[1] + " joined");
			} else if (player != null && command != null) {
				try {
					command.execute(player, label, Arrays.copyOfRange(words, 2, words.length));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} else if (!line.trim().isEmpty()) {
				System.out.println("Unknown line (join NAME [op], NAME /CMD ARGS..., stop): " + line);
			}
		}
		plugin.onDisable();
	}
}
