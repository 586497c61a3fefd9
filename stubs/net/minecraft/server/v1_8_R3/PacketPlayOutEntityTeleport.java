// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutEntityTeleport implements Packet {
    public int a, b, c, d;
    public byte e, f;
}
