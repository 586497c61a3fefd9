/*
 * Drives the class menu and the built-in Archer through TestServer commands: joining, ticking the
 * lobby into a game, opening the menu and clicking slots. It then reads the player's inventory,
 * potion effects and location. The first test covers the default Tank kit, the rule that a class
 * is picked only near the team spawn, and a switch to Archer; the second covers an arrow hit whose
 * outcome depends on distance.
 */
package ctf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Arrow;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

class ClassMenuTest {
    @Test
    void classMenuSetsKitOnlyNearTeamSpawn() throws Exception {
        try (TestServer s = new TestServer().map("arena", 3).config(2).start()) {
            assertTrue(s.run("join alice", "as alice class").contains("[alice] Cannot execute this command now."));
            // A second player and 300 ticks start the game, and alice gets the Tank kit with
            // Resistance at amplifier 2.
            s.run("join bob", "tick 300");
            CraftPlayer alice = s.player("alice");
            String kit = alice.getInventory().toString();
            assertTrue(kit.contains("0: IRON_SWORD x1\n") && kit.contains("DIAMOND_BOOTS x1, DIAMOND_LEGGINGS x1, DIAMOND_CHESTPLATE x1, DIAMOND_HELMET x1"), kit);
            PotionEffect tank = alice.getActivePotionEffects().iterator().next();
            assertEquals("DAMAGE_RESISTANCE 2", tank.getType().getName() + " " + tank.getAmplifier());
            s.run("as alice class");
            String menu = alice.getOpenInventory().toString();
            assertTrue(menu.contains("0: PAPER x1 'Tank'") && menu.contains("1: PAPER x1 'Archer'"), menu);
            // Alice's spawn is 10,64,0. Both refusals show that the spawn area reaches less than
            // 5.5 blocks along x and less than 40 along z.
            assertTrue(s.run("move alice 15.5 64 0", "click alice 1").contains("[alice] Class can only be set in team spawn area."));
            assertTrue(s.run("move alice 10 64 40", "click alice 1").contains("[alice] Class can only be set in team spawn area."));
            // Slot 37 is her hotbar's slot 1, below the 9 slots of the list: it picks nothing.
            assertFalse(s.run("move alice 10 64 0", "click alice 37").contains("[alice] Class"));
            assertTrue(alice.getInventory().toString().contains("IRON_SWORD"));
            assertTrue(s.run("click alice 1").contains("[alice] Class 'Archer' set."));
            kit = alice.getInventory().toString();
            assertTrue(kit.contains("0: STONE_SWORD x1\n  1: BOW x1 2 enchantment(s)\n  3: COOKED_BEEF x1\n  5: ARROW x1\n")
                    && kit.contains("CHAINMAIL_BOOTS x1, CHAINMAIL_LEGGINGS x1, CHAINMAIL_CHESTPLATE x1, CHAINMAIL_HELMET x1"), kit);
            // Switching to Archer takes away Tank's effect and closes the menu.
            assertTrue(alice.getActivePotionEffects().isEmpty());
            assertNull(alice.getOpenInventory());
        }
    }

    @Test
    void archerShotFromOver100BlocksKills() throws Exception {
        try (TestServer s = new TestServer().map("arena", 3).config(2).start()) {
            s.run("join alice", "join bob", "tick 300", "as alice class", "click alice 1");
            CraftPlayer alice = s.player("alice"), bob = s.player("bob");
            // The arrow counts as alice's shot; a zero vector and speed keep it in place, since
            // the test deals the damage itself through the event.
            Arrow arrow = alice.getWorld().spawnArrow(alice.getLocation(), new Vector(), 1, 0);
            arrow.setShooter(alice);
            s.server().callEvent(new EntityDamageByEntityEvent(arrow, bob, DamageCause.PROJECTILE, 1));
            // Alice is at x 10 and bob at -10, 20 blocks apart, so damage 1 leaves him alive.
            assertFalse(bob.isDead());
            s.run("move bob -91 64 0");
            // From 10 to -91 is 101 blocks, over 100, so the same damage of 1 kills him.
            s.server().callEvent(new EntityDamageByEntityEvent(arrow, bob, DamageCause.PROJECTILE, 1));
            assertTrue(bob.isDead());
            // He is already back at his spawn x of -10, without a tick in between.
            assertEquals(-10, bob.getLocation().getX());
        }
    }
}
