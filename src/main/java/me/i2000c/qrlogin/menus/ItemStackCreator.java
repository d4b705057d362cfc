/*
 * Fluent builder around a single ItemStack: each with method changes that stack and returns the
 * same builder, so calls can be chained in any order before build. build returns the very stack
 * being edited, not a copy, so with calls made after build still change the returned item.
 */
package me.i2000c.qrlogin.menus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import me.i2000c.qrlogin.utils.Logger;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStackCreator {
    private final ItemStack item;
    private ItemStackCreator(Material material){
        item = new ItemStack(material);
    }
    public static ItemStackCreator createNewItem(Material material){
        return new ItemStackCreator(material);
    }
    public ItemStackCreator withAmount(int amount){
        item.setAmount(amount);
        return this;
    }
    public ItemStackCreator withDurability(short durability){
        item.setDurability(durability);
        return this;
    }
    public ItemStackCreator withDisplayName(String displayName){
        // getItemMeta returns a copy, so the meta is edited and written back with setItemMeta;
        // withLore follows the same pattern.
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Logger.color(displayName));
        item.setItemMeta(meta);
        return this;
    }
    public ItemStackCreator withLore(String... lore){
        return withLore(Arrays.asList(lore));
    }
    public ItemStackCreator withLore(List<String> lore){
        ItemMeta meta = item.getItemMeta();
        meta.setLore(Logger.colorList(lore));
        item.setItemMeta(meta);
        return this;
    }
    public ItemStackCreator withEnchantments(HashMap<Enchantment,Integer> enchantments){
        item.addUnsafeEnchantments(enchantments);
        return this;
    }
    public ItemStack build(){
        return item;
    }

}
