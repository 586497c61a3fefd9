// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

import org.bukkit.Material;

public class ItemStack {
    public final Material type;
    public final int count;
    public final short data;

    public ItemStack(Material type, int count, short data) {
        this.type = type;
        this.count = count;
        this.data = data;
    }
}
