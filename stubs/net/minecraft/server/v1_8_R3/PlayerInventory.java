// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;

/** The server's view of a player's inventory, read from the player's Bukkit inventory. */
public class PlayerInventory {
    private final org.bukkit.inventory.PlayerInventory inventory;

    public PlayerInventory(org.bukkit.inventory.PlayerInventory inventory) {
        this.inventory = inventory;
    }

    public ItemStack getItem(int slot) {
        return CraftItemStack.asNMSCopy(inventory.getItem(slot));
    }

    public ItemStack[] getArmorContents() {
        org.bukkit.inventory.ItemStack[] armor = inventory.getArmorContents();
        ItemStack[] copy = new ItemStack[armor.length];
        for (int i = 0; i < armor.length; i++) {
            copy[i] = CraftItemStack.asNMSCopy(armor[i]);
        }
        return copy;
    }
}
