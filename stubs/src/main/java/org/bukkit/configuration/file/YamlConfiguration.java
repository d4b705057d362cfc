// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	private static Yaml yaml() {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setIndent(2);
		options.setWidth(Integer.MAX_VALUE);
		options.setSplitLines(false);
		return new Yaml(options);
	}

	@Override
	public String saveToString() {
		return map.isEmpty() ? "" : yaml().dump(toMap());
	}

	@Override
	public void loadFromString(String contents) throws InvalidConfigurationException {
		Object loaded;
		try {
			loaded = yaml().load(contents);
		} catch (RuntimeException ex) {
			throw new InvalidConfigurationException("Invalid YAML", ex);
		}
		if(loaded != null && !(loaded instanceof Map)) {
			throw new InvalidConfigurationException("Top level is not a map", null);
		}
		map.clear();
		if(loaded != null) {
			putAll((Map<?, ?>) loaded);
		}
	}

	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			config.loadFromString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		} catch (Exception ex) {
			// A missing file is logged as SEVERE here; Bukkit skips it silently.
			Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
		}
		return config;
	}
}
