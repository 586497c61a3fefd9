// Stand-in (stubs/) for the CraftBukkit 1.8 class of this name: the server side of the Bukkit API, without terrain, physics or mob AI.
package org.bukkit.craftbukkit.v1_8_R3.inventory;

import java.util.Arrays;

import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** 36 slots, and the armour apart from them: clear() leaves the armour on. */
public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    private final ItemStack[] armor = new ItemStack[4];

    public CraftInventoryPlayer(InventoryHolder holder) {
        super(holder, 36, "container.inventory");
    }

    public ItemStack[] getArmorContents() { return armor.clone(); }
    public void setBoots(ItemStack item) { armor[0] = item; }
    public void setLeggings(ItemStack item) { armor[1] = item; }
    public void setChestplate(ItemStack item) { armor[2] = item; }
    public void setHelmet(ItemStack item) { armor[3] = item; }

    public void setArmorContents(ItemStack[] items) {
        if (items.length > 4) {
            throw new IllegalArgumentException("Invalid inventory size; expected 4 or less");
        }
        Arrays.fill(armor, null);
        System.arraycopy(items, 0, armor, 0, items.length);
    }

    @Override
    public String toString() {
        return super.toString() + "\n  armour (boots to helmet): " + Arrays.toString(armor);
    }
}
