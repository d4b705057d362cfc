// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit;

public enum Material {
	/**
	 * Only these constants exist, unlike Bukkit's full Material list.
	 */
	AIR, MAP, FILLED_MAP, NAME_TAG, PAINTING, HOPPER, BARRIER, STAINED_GLASS_PANE, BROWN_STAINED_GLASS_PANE
}
