// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.inventory;

public class InventoryView {
	private final Inventory top, bottom;

	public InventoryView(Inventory top, Inventory bottom) {
		this.top = top;
		this.bottom = bottom;
	}

	public String getTitle() {
		return top.getTitle();
	}

	public Inventory getTopInventory() {
		return top;
	}

	public Inventory getBottomInventory() {
		return bottom;
	}
}
