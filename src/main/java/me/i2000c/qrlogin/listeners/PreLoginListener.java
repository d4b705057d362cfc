/*
 * When the avoid-logged-in-from-another-location-kick option is on and a player of that name is
 * already online, refuses the new connection with KICK_OTHER and the already_logged_in message.
 * This keeps the session already on the server.
 */
package me.i2000c.qrlogin.listeners;

import me.i2000c.qrlogin.utils.ConfigManager;
import me.i2000c.qrlogin.utils.LangManager;
import me.i2000c.qrlogin.utils.Logger;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerPreLoginEvent;

public class PreLoginListener implements Listener {
	@EventHandler
	private static void onPlayerPreLogin(PlayerPreLoginEvent e) {
		if(ConfigManager.getConfig().getBoolean("avoid-logged-in-from-another-location-kick") 
		&& Bukkit.getPlayer(e.getName()) != null) {
			e.disallow(PlayerPreLoginEvent.Result.KICK_OTHER, Logger.color(LangManager.getLang().getString("Messages.login.already_logged_in")));
		}
	}
}
