/*
 * Runs the plug-in on a server in its own folder and lets tests drive it through console lines.
 * Builder calls write map and config files before start, and start routes standard output into a
 * buffer and creates the console. run then executes lines and returns only the output added since
 * the previous call. close disables the plug-in and restores standard output.
 */
package ctf;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.bukkit.craftbukkit.Main;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;

/**
 * A stand-in server in a fresh folder under target/, started with the plug-in from target/classes
 * the way its console starts it. The plug-in's files land in that folder.
 */
final class TestServer implements AutoCloseable {
    /**
     * Each instance gets its own folder; the server's files live in its srv subfolder.
     */
    final Path root;
    /**
     * The real standard output is kept so start can copy into it and close can put it back.
     */
    private final PrintStream systemOut = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * The number of output characters that run has already returned.
     */
    private int read;
    private Main console;

    TestServer() throws IOException {
        // createTempDirectory gives each instance a new folder under target/test-servers, so
        // servers never share files.
        root = Files.createTempDirectory(Files.createDirectories(Paths.get("target", "test-servers")), "run");
        Files.createDirectories(root.resolve("srv"));
    }

    /** A file of the plug-in's, such as path("CTF\\config\\ctfconfiguration.cfg"). */
    Path path(String windowsPath) {
        // Backslashes become slashes, so Windows-style paths resolve under srv on any system.
        return root.resolve("srv").resolve(windowsPath.replace('\\', '/'));
    }

    TestServer write(String windowsPath, String text) throws IOException {
        // Parent folders are created first, so a file can be written into a map folder that does
        // not exist yet.
        Files.createDirectories(path(windowsPath).getParent());
        Files.write(path(windowsPath), text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    static String loc(double x, double y, double z) {
        return "location{x=" + x + ",y=" + y + ",z=" + z + ",yaw=0.0,pitch=0.0}";
    }

    /** A set-up map CTFCR_name: teams red (spawn x 10, flag x 20) and blue (spawn x -10, flag x -20). */
    TestServer map(String name, int flagCaps) throws IOException {
        // The map folder is created first, then its mapcfg is written with two teams and the given
        // number of caps.
        Files.createDirectories(path("CTF\\maps\\x").getParent().resolve("CTFCR_" + name));
        return write("CTF\\maps\\CTFCR_" + name + "\\CTFCR_" + name + ".mapcfg",
                "LobbyLocation: '" + loc(0, 64, 0) + "'\nFlagCaps: '" + flagCaps + "'\nFlagUpdateInterval: '1'\n"
                + "FlagDroppedTickLimit: '200'\nFlagRespawnTicks: '100'\nTeamCount: '2'\nTeams:\n"
                + "  '0': {name: red, flagdata: '14', locations: {spawn: '" + loc(10, 64, 0) + "', flag: '" + loc(20, 64, 0) + "'}}\n"
                + "  '1': {name: blue, flagdata: '11', locations: {spawn: '" + loc(-10, 64, 0) + "', flag: '" + loc(-20, 64, 0) + "'}}\n");
    }

    /** AutoStart on, and a game starts once min players are online. */
    TestServer config(int minPlayers) throws IOException {
        // The whole config file is replaced, so any earlier settings in it are gone.
        return write("CTF\\config\\ctfconfiguration.cfg", "AutoStart: 'true'\nMinPlayersToStart: '" + minPlayers + "'\n");
    }

    TestServer start() throws Exception {
        // user.dir is set to srv before the console is created.
        System.setProperty("user.dir", root.resolve("srv").toString());
        // The tee copies each byte both to the real output and to the buffer; autoflush pushes
        // each println through.
        System.setOut(new PrintStream(new TeeStream(systemOut, out), true, "UTF-8"));
        console = new Main(new File("target/classes"));
        return this;
    }

    /** Runs console lines and gives what the console printed meanwhile. */
    String run(String... lines) throws Exception {
        for (String line : lines) {
            console.execute(line);
        }
        // The whole buffer is decoded each time and only the part past read is returned. If 100
        // characters were returned before and 140 exist now, the last 40 come back; run() with no
        // lines just collects what events printed.
        String all = new String(out.toByteArray(), StandardCharsets.UTF_8);
        String since = all.substring(read);
        read = all.length();
        return since;
    }

    /**
     * Gives everything printed since start and leaves read unchanged.
     */
    String output() {
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    CraftServer server() {
        return console.getServer();
    }

    CraftPlayer player(String name) {
        return console.getServer().getPlayer(name);
    }

    @Override
    public void close() {
        // console is null if start was never called, so there is no plug-in to disable then; the
        // folder is left in place.
        if (console != null) {
            console.getServer().disablePlugin();
        }
        System.setOut(systemOut);
    }

    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public void write(byte[] buf, int off, int len) throws IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
