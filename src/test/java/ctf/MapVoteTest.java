/*
 * Checks map voting with two set-up maps. Votes before a poll, out of range, unparsable or from
 * the console are refused. A player may change a vote. The most-voted option is the map all
 * players are moved to, both for the first game and for the poll that follows a win.
 */
package ctf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class MapVoteTest {
    @Test
    void mostVotedMapIsPlayedAndBadVotesAreRefused() throws Exception {
        try (TestServer s = new TestServer().map("arena", 3).map("castle", 3).config(2).start()) {
            String out = s.run("join alice", "join bob", "join carol", "as alice vote 0");
            assertTrue(out.contains("[alice] No polls are currently active."), out);
            out = s.run("tick 100");
            // The map name shown as option 1 is captured, so later checks need not know which map
            // got which number.
            Matcher m = Pattern.compile("(?m)^1: (CTFCR_\\w+)$").matcher(out);
            assertTrue(m.find() && out.contains("0: CTFCR_"), out);
            // alice changes her vote from 0 to 1: option 1 has two votes, option 0 one
            out = s.run("as alice vote 0", "as bob vote 0", "as alice vote 1", "as carol vote 1", "as carol vote 2", "as bob vote -1", "as bob vote x", "vote 1");
            assertTrue(out.contains("[bob] Error parsing vote is specified.") && out.contains("\nCommand not available for console."), out);
            assertTrue(out.contains("[carol] Unable to register vote.") && out.contains("[bob] Unable to register vote."), out);
            // 200 more ticks end the poll, so bob's late vote finds no poll.
            out = s.run("tick 200", "as bob vote 1");
            for (String p : new String[] {"alice", "bob", "carol"}) {
                assertEquals("CTF/maps/" + m.group(1), s.player(p).getLocation().getWorld().getName(), out);
            }
            assertTrue(out.contains("[bob] No polls are currently active."), out);
        }
    }

    @Test
    void voteAfterAWinChoosesTheNextMap() throws Exception {
        try (TestServer s = new TestServer().map("arena", 1).map("castle", 1).config(2).start()) {
            // With one cap per map, alice's single capture wins. Both votes go to the poll that
            // follows, and 520 ticks run through it into the next game.
            String out = s.run("join alice", "join bob", "tick 420", "move alice -20 64 0", "move alice 20 64 0", "as alice vote 1", "as bob vote 1", "tick 520");
            Matcher m = Pattern.compile("(?m)^1: (CTFCR_\\w+)$").matcher(out);
            assertTrue(out.contains("wins the game!") && out.contains("[bob] You vote was registered.") && m.find(), out);
            assertEquals("CTF/maps/" + m.group(1), s.player("alice").getLocation().getWorld().getName(), out);
        }
    }
}
