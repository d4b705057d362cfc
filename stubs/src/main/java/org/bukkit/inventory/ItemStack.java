// Stands in for the server's API (org.bukkit): only the members the plugin calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.MapMeta;

public class ItemStack {
	private final Material type;
	private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
	private int amount;
	private short durability;
	private ItemMeta meta;

	public ItemStack(Material type) {
		this(type, 1, (short) 0);
	}

	public ItemStack(Material type, int amount, short damage) {
		this.type = type;
		this.amount = amount;
		this.durability = damage;
	}

	public Material getType() {
		return type;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public short getDurability() {
		return durability;
	}

	public void setDurability(short durability) {
		this.durability = durability;
	}

	public boolean hasItemMeta() {
		return meta != null;
	}

	/** A copy: changes reach the item only through setItemMeta. */
	public ItemMeta getItemMeta() {
		if(type == Material.AIR) {
			return null;
		}
		if(meta != null) {
			return meta.clone();
		}
		return type == Material.MAP || type == Material.FILLED_MAP ? new MapMeta() : new ItemMeta();
	}

	/**
	 * Unlike Bukkit, this applies any meta and always returns true, with no check that the meta
	 * suits the item type.
	 */
	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? null : meta.clone();
		return true;
	}

	public void addUnsafeEnchantments(Map<Enchantment, Integer> enchantments) {
		this.enchantments.putAll(enchantments);
	}

	@Override
	public String toString() {
		// This text format is the stub's own, not Bukkit's.
		String text = type + (amount != 1 ? " x" + amount : "") + (durability != 0 ? " damage " + durability : "");
		if(meta != null) {
			text += meta.getDisplayName() != null ? " '" + ChatColor.stripColor(meta.getDisplayName()) + "'" : "";
			text += meta.hasLore() ? " lore " + ChatColor.stripColor(String.join(" | ", meta.getLore())) : "";
			text += meta instanceof MapMeta && ((MapMeta) meta).hasMapId() ? " map " + ((MapMeta) meta).getMapId() : "";
		}
		return text;
	}
}
