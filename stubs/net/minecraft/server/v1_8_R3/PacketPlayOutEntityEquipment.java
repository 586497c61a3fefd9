// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutEntityEquipment implements Packet {
    public final int a, b;
    public final ItemStack c;

    public PacketPlayOutEntityEquipment(int id, int slot, ItemStack item) {
        a = id;
        b = slot;
        c = item;
    }
}
