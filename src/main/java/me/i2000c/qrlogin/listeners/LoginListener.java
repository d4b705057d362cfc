/*
 * Blocks almost everything a player can do until PlayerManager reports them logged in. Each
 * handler asks isPlayerLoggedIn and cancels the event when the answer is no. The handlers keep no
 * state of their own, so logging a player in through LoginManager or FirebaseManager lifts every
 * restriction at once. Only refused commands and chat send a language-file message; the other
 * actions fail silently. Every handler runs at HIGHEST priority, so its cancellation is set after
 * the handlers of lower priorities have run.
 */
package me.i2000c.qrlogin.listeners;

import me.i2000c.qrlogin.login_utils.PlayerManager;
import me.i2000c.qrlogin.utils.LangManager;
import me.i2000c.qrlogin.utils.Logger;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;

public class LoginListener implements Listener {
	//This event allows the '/login' and 'register' commands
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onCommand(PlayerCommandPreprocessEvent e) {
		//QRLogin allows 'login' and 'register' commands
		if(e.getMessage().startsWith("/login") 
		|| e.getMessage().startsWith("/register")) {
			return;
		}
		
		// Any other command is cancelled for a player who is not logged in. The prefix test above
		// lets through any command text that merely begins with /login or /register, so those
		// commands stay reachable before login.
		Player player = e.getPlayer();
		if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
			e.setCancelled(true);
			Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.other.no_command"), player);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onChat(PlayerChatEvent e) {
		Player player = e.getPlayer();
		if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
			e.setCancelled(true);
			Logger.sendMessageWithoutPrefix(LangManager.getLang().getString("Messages.other.no_chat"), player);
		}
	}
	
	/**
	 * Covers clicks on blocks and in the air, so a waiting player cannot use what they hold.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onPlayerInteract(PlayerInteractEvent e) {
		Player player = e.getPlayer();
		if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onPlayerBlockBreak(BlockBreakEvent e) {
		Player player = e.getPlayer();
		if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onPlayerBlockPlace(BlockPlaceEvent e) {
		Player player = e.getPlayer();
		if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onAttacked(EntityDamageEvent e) {
		// Only the entity taking damage is checked here, so a player who has not logged in cannot
		// be hurt. Damage such a player deals to others is stopped in onAttack.
		if(e.getEntity() instanceof Player) {
			Player player = (Player) e.getEntity();
			if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onAttack(EntityDamageByEntityEvent e) {
		// Checks the damager rather than the victim, so a player who has not logged in cannot hurt
		// anything.
		if(e.getDamager() instanceof Player) {
			Player player = (Player) e.getDamager();
			if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
				e.setCancelled(true);
			}
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onInventoryOpen(InventoryOpenEvent e) {
		Player player = (Player) e.getPlayer();
		if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onInventoryClick(InventoryClickEvent e) {
		Player player = (Player) e.getWhoClicked();
		if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onInventoryInteract(InventoryInteractEvent e) {
		Player player = (Player) e.getWhoClicked();
		if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onItemDrop(PlayerDropItemEvent e) {
		Player player = e.getPlayer();
		if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onItemPickup(PlayerPickupItemEvent e) {
		Player player = e.getPlayer();
		if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
			e.setCancelled(true);
		}
	}
	
	/**
	 * Refusing the hotbar change keeps slot 0 selected, as LoginManager.start sets it.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onPlayerHotbarCursorChange(PlayerItemHeldEvent e) {
		Player player = e.getPlayer();
		if(!PlayerManager.getManager().isPlayerLoggedIn(player)) {
			e.setCancelled(true);
		}
	}
	
	@EventHandler(priority = EventPriority.HIGHEST)
	private static void onPlayerMove(PlayerMoveEvent e) {
		Player player = e.getPlayer();
		// Only x, y and z are compared, not yaw or pitch, so a waiting player may still turn their
		// head. Any change in position, for example x going from 10.0 to 10.2, sends them back to
		// the from location.
		if((e.getFrom().getX() != e.getTo().getX() 
		|| e.getFrom().getY() != e.getTo().getY() 
		|| e.getFrom().getZ() != e.getTo().getZ()) && !PlayerManager.getManager().isPlayerLoggedIn(player)) {
			player.teleport(e.getFrom());
		}
	}
}
