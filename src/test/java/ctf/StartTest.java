/*
 * Starts a server with no files and checks the default configuration it writes and its start-up
 * message, then adds a map and a config and reloads so a lobby player sees the built-in classes.
 */
package ctf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startWritesConfigAndOffersBuiltInClasses() throws Exception {
        try (TestServer s = new TestServer().start()) {
            String config = new String(Files.readAllBytes(s.path("CTF\\config\\ctfconfiguration.cfg")), "UTF-8");
            // A fresh start writes GlobalSpawn null, AutoStart off and a minimum of 5 players.
            assertTrue(config.contains("GlobalSpawn: 'null'") && config.contains("AutoStart: 'false'")
                    && config.contains("MinPlayersToStart: '5'"), config);
            assertTrue(s.output().contains("CTF Plugin Started"), s.output());
            // The operator edits the file and restarts; a lobby then shows the class menu.
            s.map("arena", 3).config(1);
            s.run("reload", "join alice", "tick 100", "as alice class");
            String menu = s.player("alice").getOpenInventory().toString();
            assertTrue(menu.contains("'Tank'") && menu.contains("'Archer'"), menu);
        }
    }
}
