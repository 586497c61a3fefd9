/*
 * Checks lib.PacketPlayer, a fake player that lives only as packets sent to each online player.
 * One test drives a fake through walk, teleport, sleep, damage and removal and reads back the
 * packets both players received. The other copies a kitted player and checks its spawn packet and
 * its five equipment packets. The helper turns the received packets for one entity id into a
 * string.
 */
package ctf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutAnimation;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntity;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_8_R3.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_8_R3.PacketPlayOutNamedEntitySpawn;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class PacketPlayerTest {
    /** The spawn, teleport, move, animation and destroy packets for entity id, with their positions. */
    private static String seen(java.util.List<Packet> packets, int id) {
        StringBuilder b = new StringBuilder();
        for (Packet k : packets) {
            if (k instanceof PacketPlayOutNamedEntitySpawn && ((PacketPlayOutNamedEntitySpawn) k).a == id) {
                PacketPlayOutNamedEntitySpawn p = (PacketPlayOutNamedEntitySpawn) k;
                b.append("spawn ").append(p.b != null).append(' ').append(p.c).append(' ').append(p.d).append(' ').append(p.e).append('|');
            } else if (k instanceof PacketPlayOutEntityTeleport && ((PacketPlayOutEntityTeleport) k).a == id) {
                PacketPlayOutEntityTeleport p = (PacketPlayOutEntityTeleport) k;
                b.append("tp ").append(p.b).append(' ').append(p.c).append(' ').append(p.d).append('|');
            } else if (k instanceof PacketPlayOutEntity && ((PacketPlayOutEntity) k).a == id) {
                PacketPlayOutEntity p = (PacketPlayOutEntity) k;
                b.append("move ").append(p.b).append(' ').append(p.c).append(' ').append(p.d).append('|');
            } else if (k instanceof PacketPlayOutAnimation && ((PacketPlayOutAnimation) k).a == id) {
                b.append("animation ").append(((PacketPlayOutAnimation) k).b).append('|');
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
            // PacketPlayer is loaded through the plug-in's class loader and driven by reflection.
            Class<?> pp = Class.forName("lib.PacketPlayer", true, s.server().getPlugin().getClass().getClassLoader());
            Location at = new Location(s.server().getWorlds().get(0), 1.5, 64, -2);
            // A server with thousands of entities: the fake player's id is none of theirs.
            java.util.Set<Integer> ids = new java.util.HashSet<>();
            // 6000 dropped items take up entity ids, so the fake's id is checked against a crowded
            // range.
            for (int i = 0; i < 6000; i++) {
                ids.add(((CraftEntity) at.getWorld().dropItem(at, new ItemStack(Material.PAPER))).getHandle().getId());
            }
            Object fake = pp.getConstructor(String.class, Location.class, int.class).newInstance("fake", at, 0);
            pp.getMethod("walk", double.class, double.class, double.class).invoke(fake, 2, 0, -1);
            pp.getMethod("teleport", Location.class).invoke(fake, new Location(at.getWorld(), 3, 65, 4));
            pp.getMethod("sleep").invoke(fake);
            pp.getMethod("damage").invoke(fake);
            pp.getMethod("remove").invoke(fake);
            int id = -1;
            // The fake's id is taken from the last named-entity spawn packet that alice received.
            for (Packet k : s.player("alice").getReceivedPackets()) {
                if (k instanceof PacketPlayOutNamedEntitySpawn) id = ((PacketPlayOutNamedEntitySpawn) k).a;
            }
            assertFalse(ids.contains(id), "id " + id);
            for (String p : new String[] {"alice", "bob"}) {
                // The numbers are the positions times 32: the start 1.5, 64, -2 gives 48, 2048,
                // -64; the walk by 2, 0, -1 gives 64, 0, -32; the teleport to 3, 65, 4 gives 96,
                // 2080, 128.
                assertEquals("spawn true 48 2048 -64|tp 48 2048 -64|move 64 0 -32|tp 96 2080 128|move 3 65 4|animation 1|destroy|",
                        seen(s.player(p).getReceivedPackets(), id), p);
            }
        }
    }

    @Test
    void copyOfAPlayerIsSpawnedWhereHeStandsWithHisKit() throws Exception {
        try (TestServer s = new TestServer().map("arena", 2).config(2).start()) {
            s.run("join alice", "join bob", "tick 420");
            CraftPlayer alice = s.player("alice");
            // alice stands at an exact spot with yaw 90 and pitch -45, so every spawn value can be
            // checked.
            alice.moveTo(new Location(alice.getWorld(), 10.5, 64, -3.25, 90, -45));
            // Counting bob's packets first shows later that the copy sent him exactly six.
            int before = s.player("bob").getReceivedPackets().size();
            Class<?> pp = Class.forName("lib.PacketPlayer", true, s.server().getPlugin().getClass().getClassLoader());
            Object copy = pp.getConstructor(org.bukkit.entity.Player.class).newInstance(alice);
            assertEquals(alice.getLocation().toString(), pp.getMethod("getLocation").invoke(copy).toString());
            for (String p : new String[] {"alice", "bob"}) {
                java.util.List<Packet> got = s.player(p).getReceivedPackets();
                StringBuilder b = new StringBuilder();
                // The copy's packets are the last six: one spawn followed by five equipment
                // packets.
                PacketPlayOutNamedEntitySpawn spawn = (PacketPlayOutNamedEntitySpawn) got.get(got.size() - 6);
                // The first "true" requires the spawn's id to differ from alice's entity id, and
                // the second requires her UUID.
                b.append(spawn.a != alice.getHandle().getId()).append(' ').append(alice.getUniqueId().equals(spawn.b))
                        .append(' ').append(spawn.c).append(' ').append(spawn.d).append(' ').append(spawn.e)
                        .append(' ').append(spawn.f).append(' ').append(spawn.g);
                for (Packet k : got.subList(got.size() - 5, got.size())) {
                    PacketPlayOutEntityEquipment e = (PacketPlayOutEntityEquipment) k;
                    b.append('|').append(e.a == spawn.a).append(' ').append(e.b).append(' ').append(e.c.type);
                }
                // 10.5, 64, -3.25 times 32 give 336, 2048, -104; yaw 90 and pitch -45 as 256ths of
                // a turn give 64 and -32. Equipment runs from boots in slot 1 to the helmet in
                // slot 4, then the sword in slot 0.
                assertEquals("true true 336 2048 -104 64 -32|true 1 DIAMOND_BOOTS|true 2 DIAMOND_LEGGINGS"
                        + "|true 3 DIAMOND_CHESTPLATE|true 4 DIAMOND_HELMET|true 0 IRON_SWORD", b.toString(), p);
            }
            assertEquals(before + 6, s.player("bob").getReceivedPackets().size());
        }
    }
}
