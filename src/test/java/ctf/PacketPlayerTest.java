package ctf;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntity;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_8_R3.PacketPlayOutNamedEntitySpawn;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class PacketPlayerTest {
    /** The spawn, teleport, move and destroy packets for entity id, with their positions. */
    private static String seen(java.util.List<Packet> packets, int id) {
        StringBuilder b = new StringBuilder();
        for (Packet k : packets) {
            if (k instanceof PacketPlayOutNamedEntitySpawn && ((PacketPlayOutNamedEntitySpawn) k).a == id) {
                PacketPlayOutNamedEntitySpawn p = (PacketPlayOutNamedEntitySpawn) k;
                b.append("spawn ").append(p.c).append(' ').append(p.d).append(' ').append(p.e).append('|');
            } else if (k instanceof PacketPlayOutEntityTeleport && ((PacketPlayOutEntityTeleport) k).a == id) {
                PacketPlayOutEntityTeleport p = (PacketPlayOutEntityTeleport) k;
                b.append("tp ").append(p.b).append(' ').append(p.c).append(' ').append(p.d).append('|');
            } else if (k instanceof PacketPlayOutEntity.PacketPlayOutRelEntityMoveLook && ((PacketPlayOutEntity) k).a == id) {
                PacketPlayOutEntity p = (PacketPlayOutEntity) k;
                b.append("move ").append(p.b).append(' ').append(p.c).append(' ').append(p.d).append('|');
            } else if (k instanceof PacketPlayOutEntityDestroy && java.util.Arrays.equals(((PacketPlayOutEntityDestroy) k).a, new int[] {id})) {
                b.append("destroy|");
            }
        }
        return b.toString();
    }

    @Test
    void fakePlayerIsSpawnedMovedAndRemovedForEveryPlayer() throws Exception {
        try (TestServer s = new TestServer().config(2).start()) {
            s.run("join alice", "join bob");
            Class<?> pp = Class.forName("lib.PacketPlayer", true, s.server().getPlugin().getClass().getClassLoader());
            Location at = new Location(s.server().getWorlds().get(0), 1.5, 64, -2);
            Object fake = pp.getConstructor(String.class, Location.class, int.class).newInstance("fake", at, 0);
            pp.getMethod("walk", double.class, double.class, double.class).invoke(fake, 2, 0, -1);
            pp.getMethod("teleport", Location.class).invoke(fake, new Location(at.getWorld(), 3, 65, 4));
            pp.getMethod("remove").invoke(fake);
            int id = -1;
            for (Packet k : s.player("alice").getReceivedPackets()) {
                if (k instanceof PacketPlayOutNamedEntitySpawn) id = ((PacketPlayOutNamedEntitySpawn) k).a;
            }
            for (String p : new String[] {"alice", "bob"}) {
                assertEquals("spawn 48 2048 -64|tp 48 2048 -64|move 2 0 -1|tp 96 2080 128|destroy|", seen(s.player(p).getReceivedPackets(), id), p);
            }
        }
    }
}
