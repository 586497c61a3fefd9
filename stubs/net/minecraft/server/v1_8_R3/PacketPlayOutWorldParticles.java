// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutWorldParticles implements Packet {
    public final EnumParticle a;
    public final float b, c, d, e, f, g, h;
    public final int i;

    public PacketPlayOutWorldParticles(EnumParticle particle, boolean longDistance, float x, float y, float z,
            float offsetX, float offsetY, float offsetZ, float speed, int count, int... data) {
        a = particle;
        b = x;
        c = y;
        d = z;
        e = offsetX;
        f = offsetY;
        g = offsetZ;
        h = speed;
        i = count;
    }
}
