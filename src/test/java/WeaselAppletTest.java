/*
 * Drives WeaselApplet the way a host would, calling start and close on the event thread, and
 * checks that each start shows a titled window and each close hides and disposes it.
 */
import static org.junit.Assert.*;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * What an applet host does with WeaselApplet.
 */
public class WeaselAppletTest {
	@Test
	public void startOpensANewWindowAndCloseDisposesIt() throws Exception {
		WeaselApplet a = new WeaselApplet();
		SwingUtilities.invokeAndWait(a::start);
		WeaselFrame first = a.frame;
		assertTrue(first.isShowing());
		assertEquals("Weasels!", first.getTitle());
		SwingUtilities.invokeAndWait(a::close);
		assertFalse(first.isVisible());
		assertFalse(first.isDisplayable());
		SwingUtilities.invokeAndWait(a::start);
		// A second start builds another frame instead of reusing the disposed one.
		assertNotSame(first, a.frame);
		assertTrue(a.frame.isShowing());
		SwingUtilities.invokeAndWait(a::close);
		assertFalse(a.frame.isDisplayable());
	}
}
