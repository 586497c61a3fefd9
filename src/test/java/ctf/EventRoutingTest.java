/*
 * Drives Bukkit events through a running server and checks how the plug-in routes or refuses them.
 * During a game, hits and clicks reach the probe class hooks, which print "probe" lines and can
 * cancel or change damage. Portal teleports, natural spawns, ops' block breaks and projectiles are
 * stopped. Outside a game, only ops may drop, interact, break or pick up items, and hits deal no
 * damage.
 */
package ctf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.CreatureType;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Projectile;
import org.bukkit.event.CancellableEvent;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class EventRoutingTest {
    @Test
    void gameRoutesHitsAndClicksToClassesAndBlocksTheRest() throws Exception {
        TestServer s = new TestServer().map("arena", 3).config(2);
        // Sets up the probe class jar with ClassJarTest's helper before start, so the probe class
        // is on offer once the game runs.
        ClassJarTest.classJar(s, "probe.jar", ClassJarTest.PROBE_CFG, ClassJarTest.PROBE);
        try (TestServer t = s.start()) {
            // After 300 ticks the game has started; each player opens the class menu and clicks
            // slot 2 to take the probe class.
            s.run("join alice", "join bob op", "tick 300", "as alice class", "click alice 2", "as bob class", "click bob 2");
            CraftPlayer alice = s.player("alice"), bob = s.player("bob");
            String out = s.run("hit alice bob 2");
            assertTrue(out.contains("probe alice hit 2.0 DIRECT") && out.contains("probe bob got 2.0 DIRECT"), out);
            // alice's hook is the attacker's side, so the victim's "got" line must be missing once
            // it cancels.
            out = s.run("hit alice bob 3"); // cancelled by alice's hook
            assertTrue(out.contains("probe alice hit 3.0") && !out.contains("probe bob got"), out);
            out = s.run("hit alice bob 4"); // raised to 10 by alice's hook
            assertTrue(out.contains("probe bob got 10.0 DIRECT"), out);
            // bob started at 20, took 2 from the first hit, nothing from the cancelled one and 10
            // from the raised one: 20 - 2 - 10 = 8.
            assertEquals(8, bob.getHealth());

            World w = alice.getWorld();
            Block block = w.getBlockAt(1, 64, 2);
            // Every Action value is fired, but only the four click kinds are checked for probe
            // lines.
            for (Action a : Action.values()) {
                s.server().callEvent(new PlayerInteractEvent(alice, a, block));
            }
            out = s.run();
            assertTrue(out.contains("probe alice airL") && out.contains("probe alice blockL 1,64,2")
                    && out.contains("probe alice airR") && out.contains("probe alice blockR 1,64,2"), out);

            Projectile egg = (Projectile) w.spawnEntity(alice.getLocation(), EntityType.EGG);
            // Each event here must come back cancelled while a game runs, bob's break included
            // even though he is an op.
            CancellableEvent[] cancelled = {
                new PlayerTeleportEvent(alice, alice.getLocation(), bob.getLocation(), TeleportCause.NETHER_PORTAL),
                new CreatureSpawnEvent(new CraftLivingEntity(EntityType.PIG, alice.getLocation()), SpawnReason.NATURAL),
                new BlockBreakEvent(block, bob) }; // an op during a game
            for (CancellableEvent e : cancelled) {
                s.server().callEvent(e);
                assertTrue(e.isCancelled(), e.getClass().getSimpleName());
            }
            // A projectile that hits anything during a game is removed, which the dead egg shows.
            s.server().callEvent(new ProjectileHitEvent(egg));
            assertTrue(egg.isDead());
            // A creature spawned by a direct call still appears, so the refusal above covers the
            // NATURAL spawn event, not spawning as such.
            assertNotNull(w.spawnCreature(alice.getLocation(), CreatureType.PIG));
        }
    }

    @Test
    void outsideAGameOnlyOpsActAndJoinersGoToGlobalSpawn() throws Exception {
        // No maps are written and AutoStart is off, so the server stays outside a game with
        // joiners sent to GlobalSpawn.
        try (TestServer s = new TestServer().write("CTF\\config\\ctfconfiguration.cfg",
                "GlobalSpawn: '" + TestServer.loc(5, 70, 5) + "'\nAutoStart: 'false'\n").start()) {
            s.run("join alice", "join root op", "hit root alice 5");
            CraftPlayer alice = s.player("alice");
            // root is an op, but outside a game his 5-point hit leaves alice at full health.
            assertEquals(20, alice.getHealth());
            World w = alice.getWorld();
            for (CraftPlayer p : new CraftPlayer[] {alice, s.player("root")}) {
                assertEquals("world [5.0, 70.0, 5.0, yaw 0.0, pitch 0.0]", p.getLocation().toString());
                // Paper is dropped where the player stands, and a move onto that spot gives the
                // chance to pick it up; only the op ends up with it.
                Item item = w.dropItem(p.getLocation(), new ItemStack(Material.PAPER));
                s.run("move " + p.getName() + " 5 70 5");
                assertEquals(p.isOp(), p.getInventory().toString().contains("PAPER"), p.getName());
                CancellableEvent[] events = {new PlayerDropItemEvent(p, item),
                    new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, w.getBlockAt(5, 69, 5)),
                    new BlockBreakEvent(w.getBlockAt(5, 69, 5), p)};
                for (CancellableEvent e : events) {
                    s.server().callEvent(e);
                    // Dropping, right-clicking a block and breaking it are cancelled exactly when
                    // the player is not an op.
                    assertEquals(!p.isOp(), e.isCancelled(), p.getName() + " " + e.getClass().getSimpleName());
                }
            }
            // With no game map, a death heals the player at the global spawn.
            s.run("move alice 1 70 1");
            alice.setHealth(0);
            assertEquals("20.0 world [5.0, 70.0, 5.0, yaw 0.0, pitch 0.0]", alice.getHealth() + " " + alice.getLocation());
        }
    }
}
