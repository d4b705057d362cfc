// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.event;

public enum EventPriority {
	LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
