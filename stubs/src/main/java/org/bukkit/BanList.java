// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanList {
	public enum Type {
		NAME, IP
	}

	private final Map<String, String> bans = new HashMap<>();

	/**
	 * Expiry and source are ignored here, unlike Bukkit, where a ban given an expiry date lapses
	 * then.
	 */
	public void addBan(String target, String reason, Date expires, String source) {
		bans.put(target, reason);
		Bukkit.getServer().print("[server] banned IP " + target + (reason == null ? "" : ": " + ChatColor.stripColor(reason)));
	}

	public boolean isBanned(String target) {
		return bans.containsKey(target);
	}

	public String getReason(String target) {
		return bans.get(target);
	}
}
