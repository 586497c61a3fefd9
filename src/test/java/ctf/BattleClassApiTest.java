/*
 * Tests the battle-class API from inside a running game. A probe class is compiled into a class
 * jar, both players pick it, and the tests then call its inherited methods by reflection or fire
 * world events at it. game() builds this setup and returns the server, and each test closes it
 * through try-with-resources. The probe's onInitialization stores its instance in a system
 * property, so game() must take it out before any test uses call(). Hooks report through
 * System.out lines starting with "probe", which the tests look for in the text that run returns.
 */
package ctf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;

import net.minecraft.server.v1_8_R3.Packet;
import net.minecraft.server.v1_8_R3.PacketPlayOutWorldParticles;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;

/** The battle-class API as a class jar uses it: p.Api, loaded from the classes folder. */
class BattleClassApiTest {
    /**
     * Source of p.Api, compiled at test time. Only three hooks act: onInitialization publishes the
     * instance under "probe.<display name>", and onPlayerKill and onDefeat print the lines the
     * kill test matches. onDefeat prints "null" when it is given no killer.
     */
    private static final String PROBE = "package p;import org.bukkit.block.Block;import org.bukkit.entity.*;"
            + "import org.bukkit.inventory.ItemStack;import ctf.eventmanipulation.*;\n"
            + "public class Api extends ctf.CTFBattleClass {\n"
            + "public ItemStack[] getArmor(){return null;} public ItemStack[] getEquipment(){return new ItemStack[0];}\n"
            + "public void onInitialization(){System.getProperties().put(\"probe.\"+getPlayer().getDisplayName(),this);}\n"
            + "public void onPlayerKill(Player v){System.out.println(\"probe \"+getPlayer().getDisplayName()+\" killed \"+v.getDisplayName());}\n"
            + "public void onDefeat(Player k){System.out.println(\"probe \"+getPlayer().getDisplayName()+\" defeated by \"+(k==null?null:k.getDisplayName()));}\n"
            + "public void onEntityHit(Entity v,DamageState d,CancelState c,DamageType t){} public void onGetHit(Entity d,double x,DamageType t){}\n"
            + "public void onEntityRightClick(Entity v){} public void onBlockRightClick(Block b){} public void onBlockLeftClick(Block b){}\n"
            + "public void onAirRightClick(){} public void onAirLeftClick(){} public void onDropItem(ItemStack i){}\n"
            + "public void onProjectileLaunch(Projectile p,CancelState c){}}\n";

    /** alice's Api instance as the game gave it to her. */
    private Object alice;

    /** A running game (alice red at 10,64,0, bob blue at -10,64,0) where both picked Api (class id 2). */
    private TestServer game() throws Exception {
        TestServer s = new TestServer().map("arena", 3).config(2);
        // The jar's crcfg.yml names p.Api as its main class, and it takes menu slot 2, after the
        // two built-in classes.
        ClassJarTest.classJar(s, "api.jar", "CRclass: p.Api\nCRname: Api\nCRdesc: [probe]\n", PROBE);
        s.start();
        // Without "tick 300" the class command is refused, because the game has not started yet;
        // "click <name> 2" then picks Api from the menu.
        String out = s.run("join alice", "join bob", "tick 300", "as alice class", "click alice 2", "as bob class", "click bob 2");
        assertTrue(out.contains("[alice] Class 'Api' set.") && out.contains("[bob] Class 'Api' set."), out);
        // remove both hands over alice's instance and clears the property, so no probe entry is
        // left in the JVM's properties; bob's entry is dropped the same way.
        alice = System.getProperties().remove("probe.alice");
        System.getProperties().remove("probe.bob");
        return s;
    }

    /**
     * Takes the first public method, inherited ones included, whose name matches, and invokes it
     * on alice's instance. Overloads are not told apart by argument types. If no method has that
     * name, it throws NoSuchMethodException.
     */
    private Object call(String name, Object... args) throws Exception {
        for (Method m : alice.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                return m.invoke(alice, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void killerIsCreditedAndVictimRespawnsAtHisSpawn() throws Exception {
        try (TestServer s = game()) {
            CraftPlayer bob = s.player("bob");
            // Bob stands at -4,64,3. The 20 damage equals the full health he gets back later, so
            // one hit is enough to kill him.
            String out = s.run("move bob -4 64 3", "hit alice bob 20");
            assertTrue(out.contains("probe alice killed bob") && out.contains("probe bob defeated by alice"), out);
            assertTrue(bob.isDead(), out);
            // A single tick is enough to bring him back alive.
            s.run("tick");
            assertFalse(bob.isDead(), s.output());
            assertEquals(20.0, bob.getHealth());
            // -10,64,0 is bob's team spawn in the map world; startsWith leaves out yaw and pitch.
            assertTrue(bob.getLocation().toString().startsWith("CTF/maps/CTFCR_arena [-10.0, 64.0, 0.0,"), bob.getLocation().toString());
            // A death with no damager, such as a fall, still defeats and respawns him at his spawn.
            s.run("move bob -4 64 3");
            // Setting health to 0 kills him with no damager, so on the next tick onDefeat receives
            // null.
            bob.setHealth(0);
            out = s.run("tick");
            assertTrue(out.contains("probe bob defeated by null") && !bob.isDead(), out);
            assertTrue(bob.getLocation().toString().startsWith("CTF/maps/CTFCR_arena [-10.0, 64.0, 0.0,"), bob.getLocation().toString());
        }
    }

    /**
     * Block type and data as one string, for example "WOOL:14".
     */
    private static String state(Block b) {
        return b.getType() + ":" + b.getData();
    }

    @Test
    void modifyBlockShowsNewMaterialUntilRepairAndResetBlockRestoresAtOnce() throws Exception {
        try (TestServer s = game()) {
            Block b = s.player("alice").getWorld().getBlockAt(12, 64, 0);
            b.setType(Material.WOOL);
            b.setData((byte) 14, false);
            // Shows AIR at once. With a 20-tick delay, the block is still AIR after 19 ticks and
            // is WOOL:14 again on the 20th.
            call("modifyBlock", b, Material.AIR, (byte) 0, 20);
            assertEquals("AIR:0", state(b));
            s.run("tick 19");
            assertEquals("AIR:0", state(b));
            s.run("tick");
            assertEquals("WOOL:14", state(b));
            // A second change before the repair shows at once and returns to the first state next tick.
            call("modifyBlock", b, Material.AIR, (byte) 0, 20);
            call("modifyBlock", b, Material.WOOL, (byte) 5, 20);
            assertEquals("WOOL:5", state(b));
            s.run("tick");
            assertEquals("WOOL:14", state(b));
            // A 100-tick change that resetBlock undoes at once.
            call("modifyBlock", b, Material.AIR, (byte) 0, 100);
            call("resetBlock", b);
            assertEquals("WOOL:14", state(b));
            // The reset cancels the pending repair: a later change of the block stays.
            b.setType(Material.AIR);
            // 100 ticks covers the full delay of the cancelled repair, so WOOL would have come
            // back if that repair were still pending.
            s.run("tick 100");
            assertEquals("AIR:0", state(b));
        }
    }

    @Test
    void createBlockExplosionReturnsReachedBlocksAndSendsParticles() throws Exception {
        try (TestServer s = game()) {
            Location at = s.player("alice").getLocation();
            Block wool = at.getWorld().getBlockAt(11, 64, 0);
            wool.setType(Material.WOOL);
            // The explosion centres on alice at 10,64,0 and reaches the wool at 11,64,0, but the
            // wool stays in place.
            Block[] reached = (Block[]) call("createBlockExplosion", at, 2f);
            assertTrue(Arrays.asList(reached).contains(wool), Arrays.toString(reached));
            assertEquals(Material.WOOL, wool.getType());
            for (String name : new String[] {"alice", "bob"}) {
                boolean seen = false;
                for (Packet p : s.player(name).getReceivedPackets()) {
                    // In the packet, field a is the particle, and b and c are its x and y. 10f and
                    // 64f are alice's coordinates.
                    seen |= p instanceof PacketPlayOutWorldParticles && ((PacketPlayOutWorldParticles) p).a.name().equals("EXPLOSION_NORMAL")
                            && ((PacketPlayOutWorldParticles) p).b == 10f && ((PacketPlayOutWorldParticles) p).c == 64f;
                }
                // Bob, at -10,64,0, stands 20 blocks from the centre, so the range used reaches
                // him as well.
                assertTrue(seen, name + " " + s.player(name).getReceivedPackets());
            }
        }
    }

    @Test
    void blockExplosionIsCancelledOutsideGameAndHarmlessInGame() throws Exception {
        // A fresh server without the class jar, so the explosions come from the world rather than
        // from a class.
        try (TestServer s = new TestServer().map("arena", 3).config(2).start()) {
            s.run("join alice", "join bob", "tick 100");
            World w = s.player("alice").getWorld();
            w.getBlockAt(0, 64, 3).setType(Material.WOOL);
            // After 100 ticks the game has not started, and the lobby explosion is cancelled,
            // leaving the wool at 0,64,3.
            assertFalse(w.createExplosion(0, 64, 2, 2, false, true), s.output());
            assertEquals(Material.WOOL, w.getBlockAt(0, 64, 3).getType());
            // 200 more ticks make 300, the wait that game() uses to start a game. Alice's world is
            // read again because she is now in the map.
            s.run("tick 200");
            World game = s.player("alice").getWorld();
            game.getBlockAt(12, 64, 0).setType(Material.WOOL);
            // In the game the explosion goes ahead, but the wool at 12,64,0 still stands.
            assertTrue(game.createExplosion(12, 64, 1, 2, false, true), s.output());
            assertEquals(Material.WOOL, game.getBlockAt(12, 64, 0).getType(), s.output());
        }
    }
}
