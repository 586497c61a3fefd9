// Stand-in (stubs/) for the Bukkit 1.8 API type of this name: only the members the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private short durability;
    private ItemMeta meta;
    private Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this(type, amount, (short) 0);
    }

    /** The damage value picks the variant, such as the colour of WOOL. */
    public ItemStack(Material type, int amount, short damage) {
        this.type = type;
        this.amount = amount;
        this.durability = damage;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public short getDurability() { return durability; }

    /** A copy, as Bukkit hands out; setItemMeta stores it back. */
    public ItemMeta getItemMeta() {
        // Even for AIR this stub hands out a fresh meta, unlike Bukkit, which gives null for air.
        return meta == null ? new ItemMetaImpl() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /**
     * Stores any level without checks, unlike Bukkit, which throws IllegalArgumentException when
     * the enchantment cannot apply to the item or the level is out of range.
     */
    public void addEnchantment(Enchantment ench, int level) {
        enchantments.put(ench, level);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            copy.enchantments = new LinkedHashMap<>(enchantments);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public String toString() {
        String name = meta == null || meta.getDisplayName() == null ? "" : " '" + meta.getDisplayName() + "'";
        return type + (durability != 0 ? ":" + durability : "") + " x" + amount + name
                + (enchantments.isEmpty() ? "" : " " + enchantments.values().size() + " enchantment(s)");
    }

    private static final class ItemMetaImpl implements ItemMeta {
        private String displayName;
        private List<String> lore;

        public String getDisplayName() { return displayName; }
        public void setDisplayName(String name) { displayName = name; }
        public List<String> getLore() { return lore; }
        public void setLore(List<String> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }

        @Override
        public ItemMeta clone() {
            ItemMetaImpl copy = new ItemMetaImpl();
            copy.displayName = displayName;
            copy.setLore(lore);
            return copy;
        }
    }
}
