/*
 * Tests WeaselFrame through its real component tree: open finds the five fields and two buttons by
 * their order in that tree, and label reads a value label by the title on its border. Input is
 * played on the event thread by calling the fields' focus listeners and dispatching key and mouse
 * events straight to components. A run takes place on the frame's thread wt; waitFor polls the
 * window state until the run ends, and close stops and joins that thread before disposing the
 * frame. One test starts a second JVM to check that closing the window ends the program with
 * status 0.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The window, a run, Stop!, the field checks and closing, through the real
 * WeaselFrame's component tree and listeners.
 */
public class WeaselFrameTest {
	WeaselFrame f;
	JTextField pop, gens, elites, sex, mutate;
	JButton start, stop;

	@Before
	public void open() throws Exception {
		SwingUtilities.invokeAndWait(() -> f = new WeaselFrame());
		// all returns components in depth-first order, so these indexes follow the layout order:
		// population, generations, elites, sex, mutation, as the defaults test confirms.
		List<JTextField> t = all(f.getContentPane(), JTextField.class, new ArrayList<>());
		pop = t.get(0);
		gens = t.get(1);
		elites = t.get(2);
		sex = t.get(3);
		mutate = t.get(4);
		List<JButton> b = all(f.getContentPane(), JButton.class, new ArrayList<>());
		start = b.get(0);
		stop = b.get(1);
	}

	@After
	public void close() throws Exception {
		// A run left going by a test is stopped first, so its thread can end and be joined before
		// the frame is disposed.
		if (stop.isEnabled())
			click(stop);
		if (f.wt != null)
			((Thread) f.wt).join();
		SwingUtilities.invokeAndWait(f::dispose);
	}

	/**
	 * Each child is tested before its own children are searched, so the list holds matches in
	 * depth-first tree order; the caller supplies the list that collects them.
	 */
	static <T extends Component> List<T> all(Container c, Class<T> type, List<T> found) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				all((Container) k, type, found);
		}
		return found;
	}

	/**
	 * Matches a label whose compound border holds a titled inner border; both sides are trimmed,
	 * so padding in a title does not matter, and a missing title fails the test.
	 */
	String label(String title) {
		for (JLabel l : all(f.getContentPane(), JLabel.class, new ArrayList<>()))
			if (l.getBorder() instanceof CompoundBorder
				&& ((CompoundBorder) l.getBorder()).getInsideBorder() instanceof TitledBorder
				&& ((TitledBorder) ((CompoundBorder) l.getBorder()).getInsideBorder()).getTitle().trim().equals(title))
				return l.getText().trim();
		throw new AssertionError("no label " + title);
	}

	/** Focuses the field, then types each text and presses Enter after it, or leaves the field. */
	static void type(JTextField t, boolean enter, String... texts) throws Exception {
		// Calling the listeners directly runs the field's focus handlers without a real focus
		// change; all texts are set in one event-thread task, each committed before the next
		// replaces it.
		SwingUtilities.invokeAndWait(() -> {
			for (FocusListener l : t.getFocusListeners())
				l.focusGained(new FocusEvent(t, FocusEvent.FOCUS_GAINED));
			for (String text : texts) {
				t.setText(text);
				// Enter arrives only as a KEY_RELEASED event for VK_ENTER; without Enter, a focus
				// loss plays leaving the field.
				if (enter)
					t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
				else
					for (FocusListener l : t.getFocusListeners())
						l.focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST));
			}
		});
	}

	static void click(JButton b) throws Exception {
		// Only a MOUSE_CLICKED event is dispatched, with no press or release, at (5, 5) with one
		// click of button 1.
		SwingUtilities.invokeAndWait(() -> b.dispatchEvent(
			new MouseEvent(b, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 50 ms for at most 1200 tries, about 60 seconds, then asserts once more so a
		// run that never ends fails the test.
		for (int i = 0; i < 1200 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(done.getAsBoolean());
	}

	/**
	 * A run in progress: all five fields and Start! disabled, only Stop! enabled; idle is the
	 * exact opposite.
	 */
	boolean locked() {
		return !pop.isEnabled() && !gens.isEnabled() && !elites.isEnabled() && !sex.isEnabled()
			&& !mutate.isEnabled() && !start.isEnabled() && stop.isEnabled();
	}

	boolean idle() {
		return pop.isEnabled() && gens.isEnabled() && elites.isEnabled() && sex.isEnabled()
			&& mutate.isEnabled() && start.isEnabled() && !stop.isEnabled();
	}

	int generation() {
		return Integer.parseInt(label("Generation"));
	}

	@Test
	public void windowOpensWithDefaults() {
		assertTrue(f.isShowing());
		assertEquals("Weasels!", f.getTitle());
		assertEquals("1000 4000 50 0.6 0.001", pop.getText() + " " + gens.getText() + " "
			+ elites.getText() + " " + sex.getText() + " " + mutate.getText());
		assertEquals("ME THINKS IT IS LIKE A WEASEL", label("Target string"));
		assertEquals("", label("Best individual so far"));
		assertEquals("0.0", label("Best fitness so far"));
		assertEquals(0, generation());
		assertEquals("Start!", start.getText());
		assertEquals("Stop!", stop.getText());
		assertTrue(idle());
	}

	@Test
	public void runWithOddPopulationEndsAtGenerationLimit() throws Exception {
		// Counts the repaints that a thread other than the event thread asks for.
		AtomicInteger offEventThread = new AtomicInteger();
		// Every repaint request goes through this manager while it is installed; it is reset after
		// the run so later tests get the default one.
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (!SwingUtilities.isEventDispatchThread())
					offEventThread.incrementAndGet();
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		// A population of 1001 with a 100-generation limit keeps the run short and tests an odd
		// population.
		type(pop, true, "1001");
		type(gens, true, "100");
		click(start);
		// click returns only after the event has been handled, so the window is already locked
		// here.
		assertTrue(locked());
		waitFor(this::idle);
		RepaintManager.setCurrentManager(null);
		// Zero means every label update from the run thread was handed to the event thread.
		assertEquals(0, offEventThread.get());
		assertEquals(100, generation());
		// 29 is the length of the target string.
		assertEquals(29, label("Best individual so far").length());
		assertTrue(Double.parseDouble(label("Best fitness so far")) > 0);
	}

	@Test
	public void stopEndsTheRunAndStartBeginsAfresh() throws Exception {
		click(start);
		// Waiting for generation 5 makes sure the run is under way before Stop!.
		waitFor(() -> generation() >= 5);
		click(stop);
		// The window unlocks as soon as Stop! is handled, before the run thread has ended.
		assertTrue(idle());
		Thread first = (Thread) f.wt;
		first.join();
		// The stopped run's last labels come through the event thread.
		SwingUtilities.invokeAndWait(() -> {});
		int stoppedAt = generation();
		click(start);
		assertTrue(locked());
		// Start! makes a new run thread rather than reusing the stopped one.
		assertNotSame(first, f.wt);
		waitFor(() -> generation() != stoppedAt);
		// A fresh run counts from zero, so its generation soon drops below the stopped run's,
		// which was at least 5.
		assertTrue(generation() < stoppedAt);
	}

	@Test
	public void fieldsPutBackBadTextAndKeepElitesBelowHalf() throws Exception {
		// Each check runs twice, once committing with Enter and once by leaving the field, and
		// both ways must give the same results.
		for (boolean enter : new boolean[] { true, false }) {
			type(pop, enter, "1000");
			type(elites, enter, "50");
			// 99 is refused and the last accepted 1000 comes back, while 100 is accepted further
			// down.
			type(pop, enter, "99");
			assertEquals("1000", pop.getText());
			type(gens, enter, "many");
			assertEquals("4000", gens.getText());
			// Too many elites for the population are cut to 100 rather than put back.
			type(elites, enter, "600");
			assertEquals("100", elites.getText());
			type(elites, enter, "50");
			// Lowering the population to 100 also cuts the 50 elites to 10.
			type(pop, enter, "100");
			assertEquals("100", pop.getText());
			assertEquals("10", elites.getText());
			// A mutation rate of 0.6 is refused and the previous 0.001 comes back.
			type(mutate, enter, "0.6");
			assertEquals("0.001", mutate.getText());
			type(sex, enter, "x");
			assertEquals("0.6", sex.getText());
		}
		// The last accepted text, not the one at focus gain, comes back.
		type(sex, true, "0.5", "0.9");
		assertEquals("0.5", sex.getText());
	}

	@Test
	public void closingTheWindowEndsTheProgram() throws Exception {
		// The child JVM runs this class's main with the same class path, so the window's exit can
		// end that process without ending the test runner.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), "WeaselFrameTest").inheritIO().start();
		try {
			// Waiting at most 60 seconds fails a window that does not end its program instead of
			// hanging; destroyForcibly ends any child still running.
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, p.exitValue());
		} finally {
			p.destroyForcibly();
		}
	}

	/** The child program of closingTheWindowEndsTheProgram: opens the window, then closes it. */
	public static void main(String[] args) throws Exception {
		WeaselFrame.main(args);
		// Sends WINDOW_CLOSING to every frame, as a press on the window's close box would.
		for (Frame w : Frame.getFrames())
			SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}
}
