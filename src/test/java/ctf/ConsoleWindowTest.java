/*
 * Checks that the console's own console command, and not a player's, opens a Swing window that
 * shows the plug-in's log. The window's text must include a line logged before it opened and one
 * logged after it opened.
 */
package ctf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ConsoleWindowTest {
    @Test
    void consoleCommandOpensWindowWithThePluginsOutput() throws Exception {
        try (TestServer s = new TestServer().map("arena", 3).config(2).start()) {
            // alice is an op, yet running console through her must still leave every frame hidden.
            s.run("join alice op", "as alice console");
            for (Frame f : Frame.getFrames()) {
                assertTrue(!f.isVisible(), "a player opened the window");
            }
            s.run("console", "quit alice");
            StringBuilder text = new StringBuilder();
            for (Frame f : Frame.getFrames()) {
                if (f instanceof JFrame && f.isVisible()) {
                    // The first content component is read as a scroll pane around a text area, and
                    // its text is read on the Swing event thread. The frame is then disposed.
                    SwingUtilities.invokeAndWait(() -> text.append(((JTextArea) ((JScrollPane) ((JFrame) f).getContentPane().getComponent(0)).getViewport().getView()).getText()));
                    f.dispose();
                }
            }
            // "CTF Plugin Started" was printed at start-up and "PlayerQuit" after the window
            // opened, so the window holds earlier output and keeps receiving new output.
            assertTrue(text.indexOf("CTF Plugin Started") >= 0 && text.indexOf("PlayerQuit") >= 0, text.toString());
        }
    }
}
