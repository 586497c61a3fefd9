// Stand-in (stubs/) for the Minecraft 1.8 server class of this name that lib.PacketPlayer and GameHandler reach by reflection.
package net.minecraft.server.v1_8_R3;

public class PacketPlayOutEntityMetadata implements Packet {
    public final int a;
    public final DataWatcher b;

    public PacketPlayOutEntityMetadata(int id, DataWatcher watcher, boolean all) {
        a = id;
        b = watcher;
    }
}
