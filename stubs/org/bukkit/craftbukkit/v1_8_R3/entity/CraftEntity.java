// Stand-in (stubs/) for the CraftBukkit 1.8 class of this name: the server side of the Bukkit API, without terrain, physics or mob AI.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class CraftEntity implements Entity {
    /** The server's entity; lib.PacketPlayer reads this field by reflection. */
    protected net.minecraft.server.v1_8_R3.Entity entity = new net.minecraft.server.v1_8_R3.Entity();
    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    protected Location location;
    private boolean removed;

    public CraftEntity(EntityType type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    public net.minecraft.server.v1_8_R3.Entity getHandle() { return entity; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public boolean isDead() { return removed; }

    public boolean teleport(Location to) {
        if (to.getWorld() == null) {
            throw new IllegalArgumentException("location.world");
        }
        location = to.clone();
        return true;
    }

    public void remove() {
        removed = true;
        ((CraftWorld) getWorld()).getEntities().remove(this);
    }
}
