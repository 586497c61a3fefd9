// Stand-in (stubs/) for the Bukkit 1.8 API type of this name: only the members the plug-in calls.
package org.bukkit.inventory;

public interface Inventory {
    String getName();
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    void setContents(ItemStack[] items);
    void clear();
}
