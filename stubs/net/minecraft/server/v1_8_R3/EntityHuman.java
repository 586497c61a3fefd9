// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

public class EntityHuman extends Entity {
    public final PlayerInventory inventory;

    public EntityHuman(PlayerInventory inventory) {
        this.inventory = inventory;
    }
}
