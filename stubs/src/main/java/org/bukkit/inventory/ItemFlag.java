// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.inventory;

public enum ItemFlag {
	HIDE_ATTRIBUTES
}
