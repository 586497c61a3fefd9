/*
 * Sets up a map from scratch through console commands and checks that a later start plays it. An
 * empty map folder is listed as neither loaded nor set up. Only the console may load and edit it,
 * and only after loading. Team, spawn, flag and cap edits make it valid, and savechanges writes
 * them to its mapcfg. After a reload the map can be voted for and played, and it then refuses
 * edits.
 */
package ctf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class MapEditTest {
    @Test
    void mapeditSetsUpAMapThatTheNextStartPlays() throws Exception {
        try (TestServer s = new TestServer()) {
            // The "x" only serves to reach the maps folder through getParent; the map folder is
            // left empty, with no mapcfg.
            Files.createDirectories(s.path("CTF\\maps\\x").getParent().resolve("CTFCR_arena"));
            s.start();
            String out = s.run("join alice", "listmaps", "as alice loadmap arena", "as alice mapedit arena teamlist");
            assertTrue(out.contains("CTFCR_arena {map_id=0, loaded=false, setup=false}"), out);
            // Three pieces mean exactly two refusals, one for alice's loadmap and one for her
            // mapedit.
            assertTrue(out.split("\\[alice\\] Invalid Permission", -1).length == 3, out);
            out = s.run("mapedit arena teamlist");
            assertTrue(out.contains("Map must be loaded prior editing its settings."), out);

            out = s.run("loadmap arena", "mapedit arena teams setcount 2", "mapedit arena teamlist");
            // The team list prints one name per line before its end marker; the two names that
            // setcount created are captured, whatever they are, so they can be renamed.
            Matcher m = Pattern.compile("\n(\\S+)\n(\\S+)\nEnd of Team List").matcher(out);
            assertTrue(m.find(), out);
            // Each row holds the current name, the new name, spawn x, flag x and flag data, the
            // same layout TestServer.map writes.
            String[][] teams = {{m.group(1), "red", "10", "20", "14"}, {m.group(2), "blue", "-10", "-20", "11"}};
            for (String[] t : teams) {
                String team = "mapedit arena teams get " + t[1];
                out = s.run("mapedit arena teams get " + t[0] + " setname " + t[1], team + " setspawn " + t[2] + " 64 0",
                        team + " setflag " + t[3] + " 64 0", team + " setflagdata " + t[4]);
                assertTrue(out.contains("Changed flag data of team '" + t[1] + "' to '" + t[4] + "'"), out);
            }
            // listmaps checks the unsaved edits and keeps them.
            out = s.run("mapedit arena setflagcaps 2", "mapedit arena setlobbyspawn 0 64 0", "listmaps", "mapedit arena teamlist",
                    "mapedit arena savechanges");
            assertTrue(out.contains("CTFCR_arena {map_id=0, loaded=true, setup=true}"), out);
            assertTrue(out.contains("\nred\nblue\nEnd of Team List") && out.contains("Map Config Status: Valid"), out);
            // The saved file must carry the edits, e.g. red's flag at x 20 and blue's flag data
            // 11.
            String cfg = new String(Files.readAllBytes(s.path("CTF\\maps\\CTFCR_arena\\CTFCR_arena.mapcfg")), "UTF-8");
            assertTrue(cfg.contains("FlagCaps: '2'") && cfg.contains("name: blue") && cfg.contains("flagdata: '11'")
                    && cfg.contains("flag: location{x=20.0,y=64.0,z=0.0,yaw=0.0,pitch=0.0}"), cfg);

            // A fresh start reads the map as set up and plays on it.
            out = s.run("ctf set minplayers 1", "ctf set autostart true", "reload", "listmaps");
            assertTrue(out.contains("CTFCR_arena {map_id=0, loaded=false, setup=true}"), out);
            s.run("tick 100", "as alice vote 0", "tick 200");
            // With a single player on the map, alice must stand at red's spawn, 10, 64, 0, in the
            // map's own world.
            assertEquals("CTF/maps/CTFCR_arena 10.0,64.0,0.0", s.player("alice").getWorld().getName() + " "
                    + s.player("alice").getLocation().getX() + "," + s.player("alice").getLocation().getY() + ","
                    + s.player("alice").getLocation().getZ(), s.output());
            out = s.run("mapedit arena setflagcaps 5");
            assertTrue(out.contains("Cannot modify map that is used by game handler."), out);
        }
    }
}
