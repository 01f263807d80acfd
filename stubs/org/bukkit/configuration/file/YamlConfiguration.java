// Stand-in for Bukkit's YamlConfiguration (no Bukkit API is served here): reads a YAML file through snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

	/** The file's keys; empty when the file is missing, empty or unreadable. */
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.isFile()) {
			try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				Object loaded = new Yaml().load(in);
				// Only top-level keys are kept; Bukkit also keeps nested sections.
				if (loaded instanceof Map) {
					((Map<?, ?>) loaded).forEach((key, value) -> config.values.put(String.valueOf(key), value));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}
