// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

import java.util.UUID;

import org.bukkit.Location;

public class PacketPlayOutNamedEntitySpawn implements Packet {
    public int a;
    public UUID b;
    public int c, d, e;
    public byte f, g;
    public int h;
    public DataWatcher i;

    public PacketPlayOutNamedEntitySpawn() {
    }

    public PacketPlayOutNamedEntitySpawn(EntityHuman human) {
        a = human.getId();
        Location at = human.getBukkitEntity().getLocation();
        b = human.getBukkitEntity().getUniqueId();
        c = (int) (at.getX() * 32);
        d = (int) (at.getY() * 32);
        e = (int) (at.getZ() * 32);
        f = (byte) (int) (at.getYaw() * 256.0F / 360.0F);
        g = (byte) (int) (at.getPitch() * 256.0F / 360.0F);
    }
}
