// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;

public class EntityPlayer extends EntityHuman {
    public final PlayerConnection playerConnection;

    public EntityPlayer(CraftPlayer player) {
        super(new PlayerInventory(player.getInventory()));
        playerConnection = new PlayerConnection(player);
        bukkitEntity = player;
    }
}
