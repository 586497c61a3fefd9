// Stand-in (stubs/) for the CraftBukkit 1.8 class of this name: the server side of the Bukkit API, without terrain, physics or mob AI.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftInventoryPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public abstract class CraftHumanEntity extends CraftLivingEntity implements HumanEntity {
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    private Inventory openInventory;
    private boolean op;

    public CraftHumanEntity(EntityType type, Location location, boolean op) {
        super(type, location);
        this.op = op;
    }

    public boolean isOp() { return op; }
    public PlayerInventory getInventory() { return inventory; }
    /** The window the client shows, or null when it shows none. */
    public Inventory getOpenInventory() { return openInventory; }
    public void openInventory(Inventory inv) { openInventory = inv; }
    public void closeInventory() { openInventory = null; }
}
