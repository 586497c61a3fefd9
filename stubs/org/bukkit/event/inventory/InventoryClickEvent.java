// Stand-in (stubs/) for the Bukkit 1.8 API type of this name: only the members the plug-in calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends CancellableEvent {
    private final HumanEntity who;
    private final Inventory inventory;
    private final int rawSlot;

    /** Raw slots count the open window's slots, then the player's storage slots 9 to 35, then the hotbar. */
    public InventoryClickEvent(HumanEntity who, Inventory inventory, int rawSlot) {
        this.who = who;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
    }

    public HumanEntity getWhoClicked() { return who; }
    public Inventory getInventory() { return inventory; }
    public int getRawSlot() { return rawSlot; }

    /** The slot in the inventory that was clicked: the window's, or the player's own below it. */
    public int getSlot() {
        int own = rawSlot - inventory.getSize();
        return own < 0 ? rawSlot : own < 27 ? own + 9 : own - 27;
    }
}
