// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit;

import java.util.Collection;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	public static Server getServer() {
		return server;
	}

	static void setServer(Server server) {
		Bukkit.server = server;
	}

	public static PluginManager getPluginManager() {
		return server.getPluginManager();
	}

	public static Collection<Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}

	public static Player getPlayer(String name) {
		return server.getPlayer(name);
	}

	public static OfflinePlayer getOfflinePlayer(String name) {
		Player player = server.getPlayer(name);
		return player != null ? player : new OfflinePlayer(name);
	}

	public static void banIP(String address) {
		server.getBanList().addBan(address, null, null, null);
	}

	/**
	 * The type is ignored, so name and IP bans share one list here, unlike Bukkit, which keeps a
	 * separate list per type.
	 */
	public static BanList getBanList(BanList.Type type) {
		return server.getBanList();
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static MapView createMap(World world) {
		return server.createMap(world);
	}

	public static Inventory createInventory(Player owner, int size, String title) {
		return new Inventory(size, title);
	}

	public static CommandSender getConsoleSender() {
		return server.getConsoleSender();
	}

	public static Logger getLogger() {
		return server.getLogger();
	}
}
