// Stand-in (stubs/) for the CraftBukkit 1.8 class of this name: the server side of the Bukkit API, without terrain, physics or mob AI.
package org.bukkit.craftbukkit.v1_8_R3;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;

/** A position in a world; its type and data live in the world, so two blocks at one place are equal. */
public final class CraftBlock implements Block {
    private final CraftWorld world;
    private final int x, y, z;

    CraftBlock(CraftWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.typeAt(key()); }
    public byte getData() { return world.dataAt(key()); }
    public void setType(Material type) { world.setBlock(key(), type, (byte) 0); }
    public void setData(byte data, boolean applyPhysics) { world.setBlock(key(), getType(), data); }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    private String key() {
        return x + "," + y + "," + z;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftBlock && ((CraftBlock) o).world == world && ((CraftBlock) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }
}
