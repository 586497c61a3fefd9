/*
 * Follows one flag through drops, pick-ups, returns and respawns on a two-team map. The wool
 * helper lists each live wool item in the map world as its x position and data value, so each step
 * can be checked by which flag items lie where.
 */
package ctf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftItem;
import org.bukkit.entity.Entity;
import org.junit.jupiter.api.Test;

class FlagTest {
    /** Where the live WOOL items of the map lie, as "x:data", sorted */
    private static String wool(TestServer s) {
        java.util.List<String> b = new java.util.ArrayList<>();
        for (Entity e : ((CraftWorld) s.server().getWorld("CTF/maps/CTFCR_arena")).getEntities()) {
            if (e instanceof CraftItem && !e.isDead() && ((CraftItem) e).getItemStack().getType() == Material.WOOL) {
                b.add((int) e.getLocation().getX() + ":" + ((CraftItem) e).getItemStack().getDurability());
            }
        }
        // Sorting makes the string independent of entity order; as strings, "-15:11" sorts before
        // "20:14".
        java.util.Collections.sort(b);
        return b.toString();
    }

    @Test
    void killedOrQuittingCarrierDropsTheFlagWhichGoesHome() throws Exception {
        try (TestServer s = new TestServer().map("arena", 3).config(2).start()) {
            // After the game starts, alice walks to x -20 and picks up blue's flag, then carries
            // it to -15, so only the red flag item at x 20 still lies in the world.
            s.run("join alice", "join bob", "tick 420", "move alice -20 64 0", "move alice -15 64 0");
            assertEquals("[20:14]", wool(s));
            String out = s.run("hit bob alice 20");
            assertTrue(out.contains("Team blue's flag was dropped."), out);
            assertEquals(10, s.player("alice").getLocation().getX(), out);
            // Her death drops the flag where she fell (x -15, data 11), while she respawns at her
            // team's spawn, x 10.
            assertEquals("[-15:11, 20:14]", wool(s), out);
            // alice, respawned at her spawn, takes the dropped flag again and is killed once more
            out = s.run("tick", "move alice -15 64 0", "move alice -14 64 0", "hit bob alice 20", "tick");
            assertTrue(out.contains("alice picked up Team blue's flag!") && !s.player("alice").isDead(), out);
            assertEquals("[-14:11, 20:14]", wool(s), out);
            // bob touching his own team's dropped flag returns it, so its item vanishes until the
            // flag respawns.
            out = s.run("move bob -14 64 0");
            assertTrue(out.contains("bob returned Team blue's flag!"), out);
            assertEquals("[20:14]", wool(s), out);
            // The map's FlagRespawnTicks is 100, so after 100 ticks the flag is back at its home
            // at x -20.
            out = s.run("tick 100");
            assertTrue(out.contains("Team blue's flag has returned home."), out);
            assertEquals("[-20:11, 20:14]", wool(s), out);
            s.run("move alice -20 64 0", "move alice -15 64 0");
            // Quitting drops the flag like a death does. With FlagDroppedTickLimit at 200, 195
            // ticks are not enough, and the next 10 pass the limit so the flag respawns.
            out = s.run("quit alice", "tick 195");
            assertTrue(out.contains("Team blue's flag was dropped."), out);
            assertEquals("[-15:11, 20:14]", wool(s), out);
            out = s.run("tick 10");
            assertTrue(out.contains("Team blue's flag is respawning."), out);
            assertEquals("[20:14]", wool(s), out);
            s.run("tick 100");
            assertEquals("[-20:11, 20:14]", wool(s));
            // a lying flag whose item vanished (as items despawn) gets a new one
            for (Entity e : ((CraftWorld) s.player("bob").getWorld()).getEntities()) {
                if (e instanceof CraftItem) e.remove();
            }
            s.run("tick 100");
            assertEquals("[-20:11, 20:14]", wool(s));
        }
    }
}
