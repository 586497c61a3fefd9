// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

public class Entity {
    /** The next entity id; lib.PacketPlayer takes its fake players' ids from it. */
    private static int entityCount = 1;
    private final int id = entityCount++;
    /** The Bukkit entity of this entity, where the server made one for it. */
    protected org.bukkit.entity.Entity bukkitEntity;

    public int getId() {
        return id;
    }

    public org.bukkit.entity.Entity getBukkitEntity() {
        return bukkitEntity;
    }
}
