// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryInteractEvent {
	private final InventoryView view;
	private final Inventory clickedInventory;
	private final int slot;

	public InventoryClickEvent(Player whoClicked, InventoryView view, Inventory clickedInventory, int slot) {
		super(whoClicked);
		this.view = view;
		this.clickedInventory = clickedInventory;
		this.slot = slot;
	}

	public InventoryView getView() {
		return view;
	}

	public Inventory getClickedInventory() {
		return clickedInventory;
	}

	/**
	 * Returned as given, whereas Bukkit converts the raw view slot first.
	 */
	public int getSlot() {
		return slot;
	}
}
