package ctf;

import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The plug-in's console window. From creation on, everything printed to System.out is kept while
 * still reaching the old stream. No Swing or AWT is touched until Show().
 */
final class Console {
	// Holds the text until the window exists; the text area takes over from then on. Also the lock.
	private final StringBuilder text = new StringBuilder();
	private JFrame frame;
	private JTextArea area;

	Console() {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				append(new String(new byte[] {(byte) b}));
			}

			@Override
			public void write(byte[] b, int off, int len) {
				out.write(b, off, len);
				append(new String(b, off, len));
			}

			@Override
			public void flush() {
				out.flush();
			}
		}, true));
	}

	/**
	 * Opens the window, or brings it back to front. Throws HeadlessException without a display.
	 */
	final void Show() {
		synchronized (this.text) {
			if (this.frame == null) {
				JFrame f = new JFrame("CTF Console");
				this.area = new JTextArea(this.text.toString());
				this.area.setEditable(false);
				f.add(new JScrollPane(this.area));
				f.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
				f.setSize(800, 500);
				this.text.setLength(0);
				this.frame = f;
			}
		}
		this.frame.setVisible(true);
		this.frame.toFront();
	}

	final void append(final String s) {
		synchronized (this.text) {
			if (this.area == null) {
				this.text.append(s);
			} else {
				SwingUtilities.invokeLater(() -> this.area.append(s));
			}
		}
	}
}
