/*
 * Plays whole rounds on the two-team test map. One test joins two players, checks teams, spawns
 * and kit, then captures twice to win and sees the next round and its map poll announced and
 * started. The other breaks the map during the countdown and checks that the cycle falls back to
 * the lobby until the map is valid again.
 */
package ctf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

class GameTest {
    @Test
    void teamsPlayUntilFlagCapsAndTheNextRoundIsAnnounced() throws Exception {
        try (TestServer s = new TestServer().map("arena", 2).config(2).start()) {
            String out = s.run("join alice", "join bob", "tick 420");
            CraftPlayer a = s.player("alice"), b = s.player("bob");
            assertTrue(out.contains("[alice] You have joined red team!") && out.contains("[bob] You have joined blue team!"), out);
            // Join order puts alice on red (spawn x 10) and bob on blue (spawn x -10).
            assertEquals(10, a.getLocation().getX(), out);
            assertEquals(-10, b.getLocation().getX(), out);
            for (CraftPlayer p : new CraftPlayer[] {a, b}) {
                String kit = p.getInventory() + " " + p.getActivePotionEffects();
                assertTrue(kit.contains("IRON_SWORD") && kit.contains("DIAMOND_HELMET") && kit.contains("DIAMOND_CHESTPLATE")
                        && kit.contains("DIAMOND_LEGGINGS") && kit.contains("DIAMOND_BOOTS") && kit.contains("DAMAGE_RESISTANCE"), kit);
            }
            // alice takes blue's flag at x -20 and brings it to her own flag at x 20, which scores
            // one capture of the two needed.
            out = s.run("move alice -20 64 0", "move alice 20 64 0");
            assertTrue(out.contains("alice picked up Team blue's flag!") && out.contains("Team red has captured Team blue's flag!")
                    && out.contains("Team red captured 1 out of 2!"), out);
            assertFalse(out.contains("wins"), out);
            // After a capture, blue's flag needs the map's 100 respawn ticks before it is home and
            // can be taken again.
            out = s.run("tick 100", "move alice -20 64 0", "move alice 20 64 0");
            assertTrue(out.contains("Team blue's flag has returned home.") && out.contains("Team red captured 2 out of 2!"), out);
            int win = out.indexOf("Team red has captured all 2 flags and wins the game!");
            // Searching from the win message makes sure the next-round and poll lines come after
            // it.
            assertTrue(win >= 0 && out.indexOf("Another CTF Battle is starting soon...", win) > 0 && out.indexOf("Poll: map", win) > 0, out);
            // Once the game ends, the kit's sword is gone from alice's inventory.
            assertFalse(a.getInventory().toString().contains("IRON_SWORD"), out);
            out = s.run("tick 500");
            assertTrue(out.contains("CTF Battle has started!") && out.contains("[alice] You have joined"), out);
        }
    }

    @Test
    void aMapThatFailsItsCheckAtTheCountdownSendsTheCycleBackToTheLobby() throws Exception {
        try (TestServer s = new TestServer().map("arena", 2).config(2).start()) {
            // Setting the flag caps to 0 during the countdown makes the saved map fail its check
            // when the countdown ends.
            String out = s.run("join alice", "join bob", "tick 100", "loadmap arena", "mapedit arena setflagcaps 0",
                    "mapedit arena savechanges", "tick 200");
            assertTrue(out.contains("Selected map is not ready for deployment.") && !out.contains("CTF Battle has started!"), out);
            // Splitting with limit -1 keeps trailing pieces, so pieces minus one is the number of
            // announcements: two means the lobby countdown ran again after the failure.
            assertEquals(2, out.split("\nCTF Battle is starting shortly...", -1).length - 1, out);
            out = s.run("loadmap arena", "mapedit arena setflagcaps 2", "mapedit arena savechanges", "tick 200");
            assertTrue(out.contains("CTF Battle has started!") && out.contains("[alice] You have joined"), out);
        }
    }
}
