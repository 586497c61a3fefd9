/*
 * Builds class jars at test time. classJar compiles one Java source with the system compiler
 * against target/classes, then writes the class files and an optional crcfg.yml into a jar in the
 * server's classes folder, before the server starts. The first test checks which jars load and the
 * messages for those that don't. The second follows one probe instance per player through a game
 * and checks that its repeating task, spawned entity and Bukkit listener all stop once the
 * instance is disposed, whether by a class switch or by the end of the game. BattleClassApiTest
 * reuses classJar.
 */
package ctf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

class ClassJarTest {
    /** A class jar's class: each hook prints "probe <player> <what>"; it starts a repeating task and listens for block breaks. */
    static final String PROBE = "package p;import ctf.*;import ctf.eventmanipulation.*;import org.bukkit.block.Block;"
            + "import org.bukkit.entity.*;import org.bukkit.event.*;import org.bukkit.event.block.BlockBreakEvent;import org.bukkit.inventory.ItemStack;\n"
            + "public class Probe extends CTFBattleClass implements Listener{String me;int n;TickTimer t;\n"
            + "void p(String s){System.out.println(\"probe \"+me+\" \"+s);}\n"
            + "public ItemStack[] getArmor(){return null;}public ItemStack[] getEquipment(){return null;}\n"
            + "public void onInitialization(){me=getPlayer().getDisplayName();t=registerNewRepeatingTask(()->p(\"rep \"+ ++n),10);registerBukkitHandler();}\n"
            + "@EventHandler public void on(BlockBreakEvent e){p(\"listener\");}\n"
            + "public void onEntityHit(Entity v,DamageState d,CancelState c,DamageType y){p(\"hit \"+d.getDamage()+\" \"+y);"
            + "if(d.getDamage()==3)c.setCanceled(true);if(d.getDamage()==4)d.setDamage(10);}\n"
            + "public void onGetHit(Entity d,double x,DamageType y){p(\"got \"+x+\" \"+y);}\n"
            + "public void onAirLeftClick(){p(\"airL\");spawnEntity(getPlayer().getLocation(),EntityType.EGG,20);}\n"
            + "public void onAirRightClick(){p(\"airR\");t.cancelTask();}\n"
            + "String at(Block b){return b.getX()+\",\"+b.getY()+\",\"+b.getZ();}\n"
            + "public void onBlockLeftClick(Block b){p(\"blockL \"+at(b));}public void onBlockRightClick(Block b){p(\"blockR \"+at(b));}\n"
            + "public void onEntityRightClick(Entity e){}public void onPlayerKill(Player v){}public void onDefeat(Player k){}\n"
            + "public void onDropItem(ItemStack i){}public void onProjectileLaunch(Projectile x,CancelState c){}}\n";
    /**
     * crcfg.yml for the probe: CRclass names the main class, CRname the menu entry and CRdesc its
     * description list.
     */
    static final String PROBE_CFG = "CRclass: p.Probe\nCRname: Probe\nCRdesc: [Prints what it sees]\n";

    /** Compiles the source of class p.NAME against the plug-in and jars it, with crcfg.yml unless null, into the classes folder. */
    static void classJar(TestServer s, String jar, String crcfg, String source) throws Exception {
        // A fresh directory under the server root, so sources from different calls never mix.
        Path dir = Files.createTempDirectory(s.root, "jar");
        // The file is named after the word that follows "public class ", e.g. "Probe.java". javac
        // needs a public class to sit in a file of the same name.
        Path java = dir.resolve(source.split("public class ")[1].split(" ")[0] + ".java");
        Files.write(java, source.getBytes(StandardCharsets.UTF_8));
        // The compiler returns 0 on success; the null streams leave its messages on the default
        // outputs. "--release 8" compiles against the Java 8 platform.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-cp", "target/classes", "-d", dir.toString(), "--release", "8", java.toString()));
        // "x" is only a placeholder child, so getParent() yields the classes folder, which is then
        // created.
        Files.createDirectories(s.path("CTF\\classes\\x").getParent());
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(s.path("CTF\\classes\\" + jar)));
                Stream<Path> files = Files.walk(dir.resolve("p"))) {
            // With null the jar gets no config at all, as bad.jar shows in the first test.
            if (crcfg != null) {
                out.putNextEntry(new JarEntry("crcfg.yml"));
                out.write(crcfg.getBytes(StandardCharsets.UTF_8));
            }
            for (Path f : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Entry names are relative to dir, e.g. "p/Probe.class"; backslashes are turned
                // into the slashes that jar entries use.
                out.putNextEntry(new JarEntry(dir.relativize(f).toString().replace('\\', '/')));
                out.write(Files.readAllBytes(f));
            }
        }
    }

    @Test
    void jarClassesLoadAtStartAndBadJarsAreSkipped() throws Exception {
        TestServer s = new TestServer().map("arena", 1).config(1);
        // Four jars, one per outcome: no crcfg.yml, a main class that does not exist, a main class
        // that is not a CTFBattleClass, and a good one.
        classJar(s, "bad.jar", null, PROBE);
        classJar(s, "nope.jar", "CRclass: p.Nope\n", PROBE);
        classJar(s, "str.jar", "CRclass: java.lang.String\n", PROBE);
        classJar(s, "probe.jar", PROBE_CFG, PROBE);
        try (TestServer t = s.start()) {
            s.run("join alice", "tick 100", "as alice class");
            assertTrue(s.output().contains("Class loaded: 'Probe'"), s.output());
            assertTrue(s.output().contains("Unable to load 'bad.jar': Invalid crcfg.yml file")
                    && s.output().contains("Unable to load 'nope.jar': Main class (p.Nope) for nope.jar not found!")
                    && s.output().contains("Unable to load 'str.jar': Main class for str.jar does not extends CTFBattleClass!"), s.output());
            // Of the four jars only Probe loaded, so it comes after the built-in Tank and Archer,
            // at slot 2.
            String menu = s.player("alice").getOpenInventory().toString();
            assertTrue(menu.contains("0: PAPER x1 'Tank'") && menu.contains("1: PAPER x1 'Archer'")
                    && menu.contains("2: PAPER x1 'Probe'"), menu);
        }
    }

    @Test
    void battleClassTimersEntitiesAndListenerEndWithTheClass() throws Exception {
        TestServer s = new TestServer().map("arena", 1).config(2);
        classJar(s, "probe.jar", PROBE_CFG, PROBE);
        try (TestServer t = s.start()) {
            s.run("join alice", "join bob", "tick 300", "as alice class", "click alice 2", "as bob class", "click bob 2");
            // After 25 ticks each player's 10-tick task has printed its third run and no fourth.
            String out = s.run("tick 25");
            assertTrue(out.contains("probe alice rep 3") && out.contains("probe bob rep 3") && !out.contains("rep 4"), out);
            CraftPlayer alice = s.player("alice");
            // This same list is asserted again after 20 ticks with the opposite result, so the
            // test depends on it following the world as it changes.
            List<CraftEntity> entities = ((CraftWorld) alice.getWorld()).getEntities();
            Block block = alice.getWorld().getBlockAt(0, 64, 0);
            s.server().callEvent(new PlayerInteractEvent(alice, Action.RIGHT_CLICK_AIR, null)); // cancels alice's timer
            s.server().callEvent(new PlayerInteractEvent(alice, Action.LEFT_CLICK_AIR, null)); // an egg for 20 ticks
            // One block break reaches both players' listeners.
            s.server().callEvent(new BlockBreakEvent(block, alice));
            assertTrue(entities.stream().anyMatch(e -> e.getType() == EntityType.EGG), entities.toString());
            out = s.run("tick 20");
            // Bob's task moves on to its fifth run, while alice's cancelled task prints nothing
            // more; her egg, spawned for 20 ticks, is gone.
            assertTrue(out.contains("probe bob rep 5") && !out.contains("probe alice rep"), out);
            assertTrue(s.output().contains("probe alice listener") && s.output().contains("probe bob listener"));
            assertFalse(entities.stream().anyMatch(e -> e.getType() == EntityType.EGG), entities.toString());
            s.run("as bob class", "click bob 0"); // bob's Probe is disposed
            // After bob's Probe is disposed, only alice's listener still answers.
            s.server().callEvent(new BlockBreakEvent(block, alice));
            out = s.run("tick 20");
            assertTrue(out.contains("probe alice listener") && !out.contains("probe bob"), out);
            // Picking Probe again makes a new instance whose count starts from 0; 100 ticks at 10
            // per run give "rep 10". The two moves end the game, as the win message shows.
            out = s.run("as alice class", "click alice 2", "tick 100", "move alice -20 64 0", "move alice 20 64 0");
            assertTrue(out.contains("probe alice rep 10") && out.contains("wins the game"), out);
            s.server().callEvent(new BlockBreakEvent(block, alice));
            out = s.run("tick 20");
            // Neither the listener nor the task gives any output once the game is over.
            assertFalse(out.contains("probe"), out); // the game's end disposed alice's Probe
        }
    }
}
