/*
 * Ties each player's login session to their connection. Joining hands the player to
 * PlayerManager.manageLogin, and quitting calls logPlayerOut, so logged-in state ends with the
 * connection.
 */
package me.i2000c.qrlogin.listeners;

import me.i2000c.qrlogin.login_utils.PlayerManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerJoinLeaveListener implements Listener {
	@EventHandler
	private static void onPlayerJoin(PlayerJoinEvent e) {
		PlayerManager.getManager().manageLogin(e.getPlayer());
	}
	
	@EventHandler
	private static void onPlayerQuit(PlayerQuitEvent e) {
		PlayerManager.getManager().logPlayerOut(e.getPlayer());
	}
}
