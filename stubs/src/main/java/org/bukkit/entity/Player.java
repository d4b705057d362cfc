// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer implements CommandSender {
	private final InetSocketAddress address;
	private final PlayerInventory inventory = new PlayerInventory();
	private final Spigot spigot = new Spigot();
	private Location location;
	private InventoryView openInventory;
	private String lastActionBar;
	private boolean op;
	private int teleports;

	public Player(String name, InetSocketAddress address, Location location) {
		super(name);
		this.address = address;
		this.location = location;
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public int getTeleports() {
		return teleports;
	}

	/**
	 * This fires no teleport event and always succeeds, whereas a real server fires
	 * PlayerTeleportEvent and returns false if it is cancelled.
	 */
	public boolean teleport(Location location) {
		this.location = location;
		teleports++;
		Bukkit.getServer().print("[server] " + getName() + " teleported to " + location);
		return true;
	}

	public void kickPlayer(String message) {
		Bukkit.getServer().print("[server] " + getName() + " kicked: " + ChatColor.stripColor(message));
		Bukkit.getServer().quit(this);
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	@Override
	public boolean hasPermission(String name) {
		return op;
	}

	@Override
	public void sendMessage(String message) {
		Bukkit.getServer().print("[" + getName() + "] " + ChatColor.stripColor(message));
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	public InventoryView getOpenInventory() {
		return openInventory;
	}

	public InventoryView openInventory(Inventory inventory) {
		if(Bukkit.getServer().getPluginManager().callEvent(new InventoryOpenEvent(this)).isCancelled()) {
			Bukkit.getServer().print("[server] " + getName() + " may not open an inventory");
			return null;
		}
		openInventory = new InventoryView(inventory);
		Bukkit.getServer().print("[server] " + getName() + " opened menu '" + ChatColor.stripColor(inventory.getTitle()) + "'");
		inventory.print(getName());
		return openInventory;
	}

	/**
	 * No close event is fired here, unlike on a real server.
	 */
	public void closeInventory() {
		if(openInventory != null) {
			openInventory = null;
			Bukkit.getServer().print("[server] " + getName() + " closed the menu");
		}
	}

	public Spigot spigot() {
		return spigot;
	}

	public class Spigot {
		public void sendMessage(ChatMessageType position, BaseComponent... components) {
			String text = BaseComponent.toPlainText(components);
			if(position != ChatMessageType.ACTION_BAR) {
				Player.this.sendMessage(text);
			} else if(!text.equals(lastActionBar)) {
				lastActionBar = text;
				Bukkit.getServer().print("[" + getName() + "] (action bar) " + ChatColor.stripColor(text));
			}
		}
	}
}
