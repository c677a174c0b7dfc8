/*
 * Builds a Swing window that drives a generational search run by weasels. It has a panel of
 * range-checked parameter fields, a panel of result labels and Start/Stop buttons. Start captures
 * the field values into a new WeaselThread, locks the fields and swaps which button is enabled.
 * The thread then calls nextGeneration in a loop and posts each generation's fitness, best string
 * and count to the labels through the event queue. A run ends when Stop clears the thread's
 * volatile flag, with the Stop handler restoring the controls at once, or when nextGeneration
 * throws one of its two ending exceptions, after which the thread re-enables the fields and calls
 * done on the event thread.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class WeaselFrame extends JFrame {
	private InputFields fields;
	private EvolveLabels labels;
	private Buttons buttons;
	/**
	 * Replaced on each Start click; Stop signals whichever thread it holds at that moment.
	 */
	WeaselThread wt;

	/**
	 * Five labelled numeric fields in a 5x2 grid; each field has one listener that checks its
	 * range on Enter and on focus loss, putting back the last accepted text when input is
	 * rejected.
	 */
	private static class InputFields extends JPanel {
		JLabel pop, gens, elites, sex, mutate;
		JTextField tpop, tgens, telites, tsex, tmutate;

		/**
		 * Checks integer input against [m_min, m_max]; orig holds the last accepted text of this
		 * listener's own field, taken on focus gain and after each check. The population and
		 * elites listeners also keep elites below half the population, reaching the other field
		 * through the shared InputFields reference.
		 */
		private static class IntListener
			extends KeyAdapter
			implements FocusListener {
			int m_min, m_max;
			String orig;
			InputFields fields;
			public IntListener(int min, int max, InputFields fields) {
				m_max = max;
				m_min = min;
				this.fields = fields;
			}
			/**
			 * Only Enter triggers the check; other keys leave the text as typed until focus
			 * leaves.
			 */
			public void keyReleased(KeyEvent e) {
				if (KeyEvent.VK_ENTER == e.getKeyCode()) {
					try {
						int val =
							Integer.parseInt(
								((JTextField) e.getSource()).getText());
						// Out-of-range values restore orig; unparseable text reaches the catch
						// below and does the same.
						if (val < m_min || val > m_max) {
							((JTextField) e.getSource()).setText(orig);
						} else {
							// Keep the elite count below half the population.
							if (e.getSource() == fields.telites) {
								// An unparseable population counts as 0, so any elite count then
								// meets the test below and is reset to 0.
								int pval = 0;
								try {
									pval =
										Integer.parseInt(
											fields.tpop.getText());
								} catch (NumberFormatException ex) {
									pval = 0;
								}
								// Integer division: with population 1000, elites 600 gives 600 >=
								// 500, so elites becomes (int)(0.1 * 1000) = 100; elites 499 is
								// kept.
								if (val >= pval / 2) {
									val = (int) (0.1 * pval);
									orig = "" + val;
									((JTextField) e.getSource()).setText(orig);
								}
							}
							// A new population can make the current elite count too large:
							// population 100 with elites 50 gives 50 >= 50, so elites is set to
							// 10.
							if (e.getSource() == fields.tpop) {
								int eval = 0;
								try {
									eval =
										Integer.parseInt(
											fields.telites.getText());
								} catch (NumberFormatException ex) {
									eval = 0;
								}
								if (eval >= val / 2) {
									orig = "" + (int) (0.1 * val);
									fields.telites.setText(orig);
								}
							}
						}
						// Reloads orig from the source field, which also replaces the elite text
						// stored into orig just above when the source is the population field.
						orig = ((JTextField) e.getSource()).getText();
					} catch (NumberFormatException ex) {
						((JTextField) e.getSource()).setText(orig);
					}
				}
			}
			/**
			 * Snapshot taken before editing so a rejected value can be put back.
			 */
			public void focusGained(FocusEvent e) {
				orig = ((JTextField) e.getSource()).getText();
			}
			public void focusLost(FocusEvent e) {
				try {
					// Parsed as an int, as on Enter, so text such as "500.0" is put back.
					double val =
						Integer.parseInt(
							((JTextField) e.getSource()).getText());
					if (val < m_min || val > m_max) {
						((JTextField) e.getSource()).setText(orig);
					} else {
						if (e.getSource() == fields.telites) {
							int pval = 0;
							try {
								pval = Integer.parseInt(fields.tpop.getText());
							} catch (NumberFormatException exc) {
								pval = 0;
							}
							// Same rule as on Enter: population 1000 with elites 500 gives 500 >=
							// 500, so elites is reset to 100.
							if (val >= pval / 2) {
								val = (int) (0.1 * pval);
								orig = "" + (int) val;
								((JTextField) e.getSource()).setText(orig);
							}
						}
						if (e.getSource() == fields.tpop) {
							int eval = 0;
							try {
								eval =
									Integer.parseInt(fields.telites.getText());
							} catch (NumberFormatException ex) {
								eval = 0;
							}
							// val is a double here, so val / 2 is not truncated: population 101
							// with elites 50 gives 50 >= 50.5, false, and elites stays, whereas on
							// Enter 101 / 2 is 50 and elites becomes 10.
							if (eval >= val / 2) {
								orig = "" + (int) (0.1 * val);
								fields.telites.setText(orig);
							}
						}
					}
					// Whether accepted or restored, the field's current text becomes the new orig.
					orig = ((JTextField) e.getSource()).getText();
				} catch (NumberFormatException ex) {
					((JTextField) e.getSource()).setText(orig);
				}
			}
		}

		/**
		 * Same range check as IntListener for decimal fields, with no cross-field rule;
		 * parseDouble also accepts forms such as "1e-3".
		 */
		private static class DoubleListener
			extends KeyAdapter
			implements FocusListener {
			double m_min, m_max;
			String orig;
			public DoubleListener(double min, double max) {
				m_max = max;
				m_min = min;
			}
			public void keyReleased(KeyEvent e) {
				if (KeyEvent.VK_ENTER == e.getKeyCode()) {
					try {
						double val =
							Double.parseDouble(
								((JTextField) e.getSource()).getText());
						// A rejected value restores orig, which the following assignment then
						// stores back unchanged.
						if (val < m_min || val > m_max) {
							((JTextField) e.getSource()).setText(orig);
						}
						orig = ((JTextField) e.getSource()).getText();
					} catch (NumberFormatException ex) {
						((JTextField) e.getSource()).setText(orig);
					}
				}
			}
			public void focusGained(FocusEvent e) {
				orig = ((JTextField) e.getSource()).getText();
			}
			/**
			 * Unlike the Enter path, orig is not updated here; focusGained reloads it before the
			 * next edit.
			 */
			public void focusLost(FocusEvent e) {
				try {
					double val =
						Double.parseDouble(
							((JTextField) e.getSource()).getText());
					if (val < m_min || val > m_max) {
						((JTextField) e.getSource()).setText(orig);
					}
				} catch (NumberFormatException ex) {
					((JTextField) e.getSource()).setText(orig);
				}
			}
		}

		IntListener popListener, gensListener, elitesListener;
		DoubleListener sexListener, mutateListener;
		public InputFields() {
			setLayout(new GridLayout(5, 2));
			// Population and generations accept 100 to 100000 and elites 0 to 10000; the
			// half-population rule is enforced separately by the listeners.
			popListener = new IntListener(100, 100000, this);
			gensListener = new IntListener(100, 100000, this);
			elitesListener = new IntListener(0, 10000, this);
			// Sexual reproduction rate accepts 0.01 to 0.8, mutation rate 0.00001 to 0.5.
			sexListener = new DoubleListener(0.01, 0.8);
			mutateListener = new DoubleListener(0.00001, 0.5);
			// Set the border.
			Border b = BorderFactory.createEtchedBorder();
			setBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(10, 10, 10, 10),
					b));
			// Populate the panel.
			pop = new JLabel(" Population:");
			pop.setToolTipText("The number of individuals in one generation.");
			gens = new JLabel(" Max Generations:");
			gens.setToolTipText(
				"Maximum number of generations before auto-terminate.");
			elites = new JLabel(" # of selected elite: ");
			elites.setToolTipText(
				"The # of "
					+ "\"elite individuals\""
					+ " automatically selected for a new generation in order not to lose a good solution.");
			sex = new JLabel(" Sexual reproduction rate:");
			sex.setToolTipText(
				"The percentage of population selected for sexual reproduction.");
			mutate = new JLabel(" Mutation rate: ");
			mutate.setToolTipText("The mutation rate in %.");
			// Starting values lie inside each listener's range, and 50 elites is under half of
			// 1000.
			tpop = new JTextField("1000", 25);
			tpop.setToolTipText(
				"The number of individuals in one generation.");
			// Each listener is registered for both key and focus events so it sees Enter and focus
			// changes on its field.
			tpop.addKeyListener(popListener);
			tpop.addFocusListener(popListener);
			tgens = new JTextField("4000", 25);
			tgens.setToolTipText(
				"Maximum number of generations before auto-terminate.");
			tgens.addKeyListener(gensListener);
			tgens.addFocusListener(gensListener);
			telites = new JTextField("50", 25);
			telites.setToolTipText(
				"The # of "
					+ "\"elite individuals\""
					+ " automatically selected for a new generation in order not to lose a good solution.");
			telites.addKeyListener(elitesListener);
			telites.addFocusListener(elitesListener);
			tsex = new JTextField("0.6", 25);
			tsex.setToolTipText(
				"The percentage of population selected for sexual reproduction.");
			tsex.addKeyListener(sexListener);
			tsex.addFocusListener(sexListener);
			tmutate = new JTextField("0.001", 25);
			tmutate.setToolTipText("The mutation rate in %.");
			tmutate.addKeyListener(mutateListener);
			tmutate.addFocusListener(mutateListener);
			// GridLayout fills row by row, so adding label and field pairs puts each label to the
			// left of its field.
			add(pop);
			add(tpop);
			add(gens);
			add(tgens);
			add(elites);
			add(telites);
			add(sex);
			add(tsex);
			add(mutate);
			add(tmutate);
		}

		/**
		 * Called on the event thread when a run ends, as well as from button handlers.
		 */
		public synchronized void enableAll() {
			tpop.enable();
			tgens.enable();
			telites.enable();
			tsex.enable();
			tmutate.enable();
			// Both the enabled state and editability are switched; disableAll reverses the same
			// five fields in the same way.
			tpop.setEditable(true);
			tgens.setEditable(true);
			telites.setEditable(true);
			tsex.setEditable(true);
			tmutate.setEditable(true);
		}

		public synchronized void disableAll() {
			tpop.disable();
			tgens.disable();
			telites.disable();
			tsex.disable();
			tmutate.disable();
			tpop.setEditable(false);
			tgens.setEditable(false);
			telites.setEditable(false);
			tsex.setEditable(false);
			tmutate.setEditable(false);
		}

	}

	/**
	 * Four titled labels in one column showing, top to bottom, the target, best string, best
	 * fitness and generation count.
	 */
	private static class EvolveLabels extends JPanel {
		private JLabel target, gen, best, fit;
		private Border targetInset, genInset, bestInset, fitInset;
		private Border targetBorder, genBorder, bestBorder, fitBorder;
		TitledBorder targetTitle, genTitle, bestTitle, fitTitle;
		public EvolveLabels() {
			setLayout(new GridLayout(4, 1));
			// The leading spaces in the initial texts match the three-space prefix that the
			// setters add.
			target = new JLabel("   ME THINKS IT IS LIKE A WEASEL");
			target.setToolTipText("The target string to evolve.");
			best = new JLabel("                                ");
			best.setToolTipText("The best individual evolved so far.");
			gen = new JLabel("   0");
			gen.setToolTipText("Current generation.");
			fit = new JLabel("   0.0");
			fit.setToolTipText("Fitness value for the best individual so far.");
			targetTitle =
				BorderFactory.createTitledBorder(" Target string ");
			targetTitle.setTitleJustification(TitledBorder.CENTER);
			genTitle = BorderFactory.createTitledBorder(" Generation ");
			genTitle.setTitleJustification(TitledBorder.CENTER);
			bestTitle =
				BorderFactory.createTitledBorder(" Best individual so far ");
			bestTitle.setTitleJustification(TitledBorder.CENTER);
			fitTitle =
				BorderFactory.createTitledBorder(" Best fitness so far ");
			fitTitle.setTitleJustification(TitledBorder.CENTER);
			// Each label gets a 10-pixel left and right inset outside its centred title border.
			targetInset = BorderFactory.createEmptyBorder(0, 10, 0, 10);
			genInset = BorderFactory.createEmptyBorder(0, 10, 0, 10);
			bestInset = BorderFactory.createEmptyBorder(0, 10, 0, 10);
			fitInset = BorderFactory.createEmptyBorder(0, 10, 0, 10);
			targetBorder =
				BorderFactory.createCompoundBorder(targetInset, targetTitle);
			genBorder =
				BorderFactory.createCompoundBorder(genInset, genTitle);
			bestBorder =
				BorderFactory.createCompoundBorder(bestInset, bestTitle);
			fitBorder = BorderFactory.createCompoundBorder(fitInset, fitTitle);
			target.setBorder(targetBorder);
			best.setBorder(bestBorder);
			gen.setBorder(genBorder);
			fit.setBorder(fitBorder);
			add(target);
			add(best);
			add(fit);
			add(gen);
		}
		/**
		 * Called from WeaselThread on every generation; the text is set on the event thread.
		 */
		public synchronized void setFit(String s) {
			SwingUtilities.invokeLater(() -> fit.setText("   " + s));
		}
		public synchronized void setGen(String s) {
			SwingUtilities.invokeLater(() -> gen.setText("   " + s));
		}
		public synchronized void setBest(String s) {
			SwingUtilities.invokeLater(() -> best.setText("   " + s));
		}
	}
	private static class ExitListener extends WindowAdapter {
		WeaselFrame f;
		public ExitListener(WeaselFrame f1) {
			f = f1;
		}
		/**
		 * Closing the window ends the whole JVM, including any WeaselThread still running.
		 */
		public void windowClosing(WindowEvent w) {
			System.exit(0);
		}
	}
	/**
	 * Runs one evolution on its own thread; the constructor reads the parameters, so they are
	 * captured on the thread that creates it.
	 */
	private static class WeaselThread extends Thread {
		WeaselFrame f;
		/**
		 * volatile so the flag cleared by the Stop handler on the event thread is seen by the
		 * loop; it is only checked between generations.
		 */
		volatile boolean m_running = true;
		weasels current;
		weasels next;
		public WeaselThread(WeaselFrame f1) {
			f = f1;
			// Fallback values used when a field fails to parse.
			int pop = 1000, gen = 5000, elites = 60;
			double sex = 0.6, mutate = 0.001;
			// Values parsed before a bad field are kept; the rest stay at their defaults.
			try {
				// If tsex held "abc", pop, gen and elites come from the fields while sex and
				// mutate stay at 0.6 and 0.001.
				pop = Integer.parseInt(f.fields.tpop.getText());
				gen = Integer.parseInt(f.fields.tgens.getText());
				elites = Integer.parseInt(f.fields.telites.getText());
				sex = Double.parseDouble(f.fields.tsex.getText());
				mutate = Double.parseDouble(f.fields.tmutate.getText());
			} catch (NumberFormatException nfe) {
			}
			// Only the first generation is built here; run derives every later one from it.
			current = new weasels(pop, gen, elites, sex, mutate);
		}
		public void stop_execution() {
			m_running = false;
		}
		public void run() {
			// g counts completed generations and is what the Generation label shows.
			int g = 1;
			while (m_running) {
				try {
					// next is assigned only when nextGeneration returns, so an exception leaves it
					// as it was after the previous successful call.
					next = current.nextGeneration();
					// Each setter queues its update on the event thread, so these calls do not
					// block the loop.
					f.labels.setFit("" + next.m_weasels[0].fitness());
					f.labels.setBest("" + next.bestFit());
					f.labels.setGen("" + g);
					current = next;
					g++;
				} catch (weasels.NoMoreGenerations e) {
					// When the third call throws, g is 3 and the label shows 2, the number of
					// generations actually produced.
					f.labels.setFit("" + next.m_weasels[0].fitness());
					f.labels.setBest("" + next.bestFit());
					f.labels.setGen("" + (g - 1));
					// Fields and Start button are restored on the event thread; Stop was not
					// pressed, so nothing else resets them.
					SwingUtilities.invokeLater(() -> { f.fields.enableAll(); f.done(); });
					return;
				} catch (weasels.MaxFitReached e) {
					// Same ending as above for the other terminating exception.
					f.labels.setFit("" + next.m_weasels[0].fitness());
					f.labels.setBest("" + next.bestFit());
					f.labels.setGen("" + (g - 1));
					SwingUtilities.invokeLater(() -> { f.fields.enableAll(); f.done(); });
					return;
				}
			}
		}
	}

	/**
	 * Start and Stop buttons with a blank label between them in one row; Stop begins disabled.
	 */
	private static class Buttons extends JPanel {
		private static class StartListener extends MouseAdapter {
			Buttons b;
			WeaselFrame f;
			public StartListener(Buttons b1, WeaselFrame f1) {
				b = b1;
				f = f1;
			}
			public void mouseClicked(MouseEvent e) {
				// The isEnabled check keeps a click on a disabled Start button from launching
				// another run; only the left mouse button counts.
				if (((JButton) e.getSource()).isEnabled()
					&& e.getButton() == MouseEvent.BUTTON1) {
					// The thread reads the field values in its constructor, before disableAll
					// locks the fields.
					f.wt = new WeaselThread(f);
					f.wt.start();
					f.fields.disableAll();
					b.start.setEnabled(false);
					b.stop.setEnabled(true);
				}
			}
		}
		private static class StopListener extends MouseAdapter {
			Buttons b;
			WeaselFrame f;
			public StopListener(Buttons b1, WeaselFrame f1) {
				b = b1;
				f = f1;
			}
			public void mouseClicked(MouseEvent e) {
				if (((JButton) e.getSource()).isEnabled()
					&& e.getButton() == MouseEvent.BUTTON1) {
					// Only signals the thread: it finishes its current generation, may still post
					// that generation's labels, and leaving the loop by the flag does not call
					// done, so the controls are reset here.
					f.wt.stop_execution();
					f.fields.enableAll();
					b.start.setEnabled(true);
					b.stop.setEnabled(false);
				}
			}
		}
		JButton start, stop;
		JLabel filler;
		WeaselFrame f;
		public Buttons(WeaselFrame f1) {
			f = f1;
			setLayout(new GridLayout(1, 2));
			start = new JButton("Start!");
			start.setToolTipText("Start evolving.");
			stop = new JButton("Stop!");
			stop.setToolTipText("Stop current evolution.");
			stop.setEnabled(false);
			filler = new JLabel("          ");
			start.addMouseListener(new StartListener(this, f1));
			stop.addMouseListener(new StopListener(this, f1));
			add(start);
			add(filler);
			add(stop);
		}
	}
	public WeaselFrame() {
		super("Weasels!");
		setSize(600, 400);
		this.addWindowListener(new ExitListener(this));
		fields = new InputFields();
		labels = new EvolveLabels();
		buttons = new Buttons(this);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		getContentPane().setLayout(gridbag);
		// Fields and labels get weighty 3.0 and fill both ways, so extra height goes mostly to
		// them; REMAINDER puts each component on its own row.
		gbc.weightx = 1.0;
		gbc.weighty = 3.0;
		gbc.fill = gbc.BOTH;
		gbc.gridwidth = gbc.REMAINDER;
		gridbag.setConstraints(fields, gbc);
		getContentPane().add(fields);
		gridbag.setConstraints(labels, gbc);
		getContentPane().add(labels);
		// The button row gets weight 1.0 but fill NONE, so it keeps its preferred size and is
		// centred in its cell.
		gbc.weighty = 1.0;
		gbc.fill = gbc.NONE;
		gridbag.setConstraints(buttons, gbc);
		getContentPane().add(buttons);
		// pack() resizes the frame to its components' preferred sizes, so the 600x400 set above
		// does not remain.
		pack();
		show();
	}
	/**
	 * Run on the event thread by WeaselThread after a run ends by itself; it resets the buttons
	 * only, and the caller enables the fields first.
	 */
	public synchronized void done() {
		buttons.start.setEnabled(true);
		buttons.stop.setEnabled(false);
	}
	public static void main(String args[]) {
		// The constructor already shows the frame, so no reference is kept.
		new WeaselFrame();
	}

}
