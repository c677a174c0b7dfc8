/*
 * Applet whose start opens a new WeaselFrame window and whose close hides and disposes it.
 */
import javax.swing.JApplet;

public class WeaselApplet extends JApplet {
	WeaselFrame frame;

	public void start() {
		frame = new WeaselFrame();
	}

	public void close() {
		frame.hide();
		frame.dispose();
	}
}
