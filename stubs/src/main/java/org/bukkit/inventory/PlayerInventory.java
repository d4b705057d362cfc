// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.inventory;

public class PlayerInventory extends Inventory {
	private int heldItemSlot;

	public PlayerInventory() {
		super(36, "Inventory");
	}

	public int getHeldItemSlot() {
		return heldItemSlot;
	}

	public void setHeldItemSlot(int slot) {
		this.heldItemSlot = slot;
	}

	/**
	 * Only empty slots are filled; Bukkit also merges stacks.
	 */
	public void addItem(ItemStack... items) {
		for(ItemStack item : items) {
			for(int i = 0; i < getSize(); i++) {
				if(getItem(i) == null) {
					setItem(i, item);
					break;
				}
			}
		}
	}
}
