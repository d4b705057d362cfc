// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.inventory;

import org.bukkit.Bukkit;

public class Inventory {
	private final ItemStack[] items;
	private final String title;

	public Inventory(int size, String title) {
		this.items = new ItemStack[size];
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public int getSize() {
		return items.length;
	}

	public ItemStack getItem(int index) {
		return items[index];
	}

	public void setItem(int index, ItemStack item) {
		items[index] = item;
	}

	/**
	 * Not part of Bukkit's Inventory: prints each slot that holds a non-air item to the stub
	 * server's output.
	 */
	public void print(String owner) {
		for(int i = 0; i < items.length; i++) {
			if(items[i] != null && items[i].getType() != org.bukkit.Material.AIR) {
				Bukkit.getServer().print("[" + owner + "] slot " + i + ": " + items[i]);
			}
		}
	}
}
