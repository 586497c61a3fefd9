// Stand-in (stubs/) for the CraftBukkit 1.8 class of this name: the server side of the Bukkit API, without terrain, physics or mob AI.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.Arrays;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    private final String title;
    protected final ItemStack[] items;

    public CraftInventory(InventoryHolder holder, int size, String title) {
        if (size % 9 != 0 || size <= 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9!");
        }
        this.title = title;
        this.items = new ItemStack[size];
    }

    public String getName() { return title; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int index) { return items[index]; }
    public void setItem(int index, ItemStack item) { items[index] = item; }
    public void clear() { Arrays.fill(items, null); }

    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + items.length + " or less");
        }
        clear();
        System.arraycopy(contents, 0, items, 0, contents.length);
    }

    /** Puts the stack in the first empty slot; false when there is none. */
    public boolean addItem(ItemStack item) {
        // Bukkit's addItem first merges into matching partial stacks and returns the leftovers,
        // but this stub puts the whole stack into one empty slot.
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null || items[i].getType() == org.bukkit.Material.AIR) {
                items[i] = item;
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title);
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].getType() != org.bukkit.Material.AIR) {
                text.append("\n  ").append(i).append(": ").append(items[i]);
            }
        }
        return text.toString();
    }
}
