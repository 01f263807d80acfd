// Stand-in for Bukkit's JavaPlugin (no Bukkit API is served here): reads plugin.yml from the classpath,
// keeps config.yml under plugins/<name> and hands out the commands that plugin.yml declares.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

	private final File configFile;
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private FileConfiguration config;

	public JavaPlugin() {
		Map<String, Object> description = new Yaml().load(JavaPlugin.class.getResourceAsStream("/plugin.yml"));
		configFile = new File("plugins/" + description.get("name"), "config.yml");
		Map<?, ?> declared = (Map<?, ?>) description.get("commands");
		declared.forEach((name, command) -> commands.put((String) name, new PluginCommand((String) ((Map<?, ?>) command).get("usage"))));
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			// Bukkit also takes defaults from the jar's config.yml; this stub doesn't.
			config = YamlConfiguration.loadConfiguration(configFile);
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The command that plugin.yml declares under that name, else null. */
	public PluginCommand getCommand(String name) {
		return commands.get(name);
	}
}
