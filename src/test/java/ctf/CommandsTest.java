/*
 * Runs console and player commands on a TestServer and checks their output, the saved
 * configuration file and where players end up. One test shows that "ctf set" writes settings to
 * ctfconfiguration.cfg and that a reload puts them into effect; the other lists, loads, visits and
 * unloads a map world.
 */
package ctf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Location;
import org.junit.jupiter.api.Test;

class CommandsTest {
    /**
     * World name and coordinates without yaw and pitch, for example "world 5.0,70.0,6.0".
     */
    private static String at(Location l) {
        return l.getWorld().getName() + " " + l.getX() + "," + l.getY() + "," + l.getZ();
    }

    @Test
    void ctfSetSavesSettingsThatTheNextStartUses() throws Exception {
        try (TestServer s = new TestServer().map("arena", 3).start()) {
            assertTrue(s.output().contains("AutoStart setting is off"), s.output());
            // A count that is not a number is rejected; the message is matched exactly as printed.
            String out = s.run("ctf set minplayers many");
            assertTrue(out.contains("Error occured while parsing minplayer count."), out);
            out = s.run("ctf set minplayers 1", "ctf set autostart true", "ctf set globalspawn 5 70 6", "join alice");
            // Each setting is saved to the file as soon as it is set, in the quoted and location
            // forms checked below.
            String cfg = new String(Files.readAllBytes(s.path("CTF\\config\\ctfconfiguration.cfg")), "UTF-8");
            assertTrue(cfg.contains("MinPlayersToStart: '1'") && cfg.contains("AutoStart: 'true'")
                    && cfg.contains("GlobalSpawn: location{x=5.0,y=70.0,z=6.0,yaw=0.0,pitch=0.0}"), cfg + out);
            // A joining player is placed at the new global spawn in the main world.
            assertEquals("world 5.0,70.0,6.0", at(s.player("alice").getLocation()), out);
            // The default minimum of 5 would keep one player waiting.
            out = s.run("reload", "join bob");
            // After the reload the minimum is 1, so bob's join starts the countdown at once.
            assertTrue(out.contains("CTF Battle is starting shortly...") && !out.contains("Waiting for players"), out);
            assertEquals("world 5.0,70.0,6.0", at(s.player("bob").getLocation()), out);
        }
    }

    @Test
    void mapsAndWorldsAreListedLoadedVisitedAndUnloaded() throws Exception {
        try (TestServer s = new TestServer().map("arena", 3).start()) {
            String out = s.run("listmaps");
            // The map starts with id 0, set up but not loaded.
            assertTrue(out.contains("CTFCR_arena {map_id=0, loaded=false, setup=true}"), out);
            out = s.run("loadmap nope", "unloadmap nope");
            // split with -1 keeps trailing parts, so 3 parts mean the message appears exactly
            // twice, once for each command.
            assertTrue(out.split("No map with name 'nope' was found.", -1).length == 3, out);
            out = s.run("loadmap arena", "listmaps", "listworlds");
            assertTrue(out.contains("CTFCR_arena {map_id=0, loaded=true, setup=true}"), out);
            // The world is listed by its bare name, not by its folder path.
            assertTrue(out.contains("\nCTFCR_arena{world_uid=") && !out.contains("maps\\CTFCR_arena{"), out);

            out = s.run("join alice op", "join bob op", "as alice tpworld nope");
            assertTrue(out.contains("[alice] Specified world 'nope' does not exist or is not loaded."), out);
            out = s.run("as alice tpworld CTFCR_arena");
            // tpworld without coordinates uses the map's spawn at 0,64,0.
            assertEquals("CTF/maps/CTFCR_arena 0.0,64.0,0.0", at(s.player("alice").getLocation()), out);
            out = s.run("as alice tpworld CTFCR_arena 7 65 -3", "as bob tpworld CTFCR_arena");
            assertEquals("CTF/maps/CTFCR_arena 7.0,65.0,-3.0", at(s.player("alice").getLocation()), out);
            // Coordinates given to one player do not move the map's lobby spawn.
            assertEquals("CTF/maps/CTFCR_arena 0.0,64.0,0.0", at(s.player("bob").getLocation()), out);

            // Players in the world hold it; only a forced unload sends them to the global spawn.
            out = s.run("unloadmap arena", "listmaps");
            // Without force the unload is refused while players are in the map, and it stays
            // loaded.
            assertTrue(out.contains("Unable to unload specified map.") && out.contains("loaded=true"), out);
            out = s.run("unloadmap arena true", "listmaps", "as alice tpworld CTFCR_arena");
            assertTrue(out.contains("Map sucessfully unloaded with force.") && out.contains("loaded=false, setup=true")
                    && out.contains("[alice] Specified world 'CTFCR_arena' does not exist"), out);
            // Bob, still in the map when it was forced out, ends up in the main world.
            assertEquals("world", s.player("bob").getWorld().getName(), out);
        }
    }
}
