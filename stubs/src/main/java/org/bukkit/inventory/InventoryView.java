// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.inventory;

public class InventoryView {
	private final Inventory top;

	public InventoryView(Inventory top) {
		this.top = top;
	}

	public String getTitle() {
		return top.getTitle();
	}

	public Inventory getTopInventory() {
		return top;
	}
}
