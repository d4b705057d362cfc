// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keys in the order they were read or set; a dotted path walks down nested sections.
 */
public class ConfigurationSection {
	protected final Map<String, Object> map = new LinkedHashMap<>();

	/**
	 * The deep flag is ignored: only this section's own keys come back, while Bukkit also lists
	 * nested paths when it is true.
	 */
	public Set<String> getKeys(boolean deep) {
		return new LinkedHashSet<>(map.keySet());
	}

	public Object get(String path) {
		int dot = path.indexOf('.');
		if(dot < 0) {
			return map.get(path);
		}
		ConfigurationSection section = getConfigurationSection(path.substring(0, dot));
		return section == null ? null : section.get(path.substring(dot + 1));
	}

	public void set(String path, Object value) {
		int dot = path.indexOf('.');
		if(dot < 0) {
			if(value == null) {
				map.remove(path);
			} else {
				map.put(path, value instanceof Map ? fromMap((Map<?, ?>) value) : value);
			}
			return;
		}
		String key = path.substring(0, dot);
		ConfigurationSection section = getConfigurationSection(key);
		if(section == null) {
			if(value == null) {
				return;
			}
			section = new ConfigurationSection();
			map.put(key, section);
		}
		section.set(path.substring(dot + 1), value);
	}

	public boolean contains(String path) {
		return get(path) != null;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public long getLong(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).longValue() : 0;
	}

	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}

	public boolean getBoolean(String path) {
		Object value = get(path);
		return value instanceof Boolean && (Boolean) value;
	}

	private static ConfigurationSection fromMap(Map<?, ?> values) {
		ConfigurationSection section = new ConfigurationSection();
		section.putAll(values);
		return section;
	}

	protected void putAll(Map<?, ?> values) {
		values.forEach((key, value) -> map.put(String.valueOf(key), value instanceof Map ? fromMap((Map<?, ?>) value) : value));
	}

	protected Map<String, Object> toMap() {
		Map<String, Object> values = new LinkedHashMap<>();
		map.forEach((key, value) -> values.put(key, value instanceof ConfigurationSection ? ((ConfigurationSection) value).toMap() : value));
		return values;
	}
}
