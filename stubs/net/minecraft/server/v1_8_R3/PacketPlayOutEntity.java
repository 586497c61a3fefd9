// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutEntity implements Packet {
    public int a;
    public byte b, c, d, e, f;

    public static class PacketPlayOutRelEntityMove extends PacketPlayOutEntity {
    }

    public static class PacketPlayOutRelEntityMoveLook extends PacketPlayOutEntity {
    }
}
