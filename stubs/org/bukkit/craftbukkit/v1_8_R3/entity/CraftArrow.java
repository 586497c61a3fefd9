// Stand-in (stubs/) for the CraftBukkit 1.8 class of this name: the server side of the Bukkit API, without terrain, physics or mob AI.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;

public class CraftArrow extends CraftProjectile implements Arrow {
    public CraftArrow(Location location) {
        super(EntityType.ARROW, location);
    }

    /** No flight is simulated: an arrow is on the ground once the block under it is solid. */
    public boolean isOnGround() {
        return getWorld().getBlockAt(getLocation().add(0, -1, 0)).getType() != Material.AIR;
    }
}
