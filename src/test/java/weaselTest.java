/*
 * Tests weasel, a candidate string scored against the target, and the console demo weasel.main.
 * target climbs to a perfect candidate by single mutations, origins sorts each letter of a
 * crossover's two children by the parent it came from, and printed captures what a main writes to
 * System.out. The crossover tests check the pattern of letter sources each crossover gives.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * The console demo and one candidate's rules.
 */
public class weaselTest {
	static final String TARGET = "ME THINKS IT IS LIKE A WEASEL";

	/** A candidate equal to the target, reached by keeping mutations that do not lower fitness. */
	static weasel target() {
		weasel w = new weasel();
		// Only an exact match scores 2.0; any other candidate has a squared distance of at least
		// 1, so it scores at most 1.0.
		while (w.fitness() < 2.0) {
			weasel c = new weasel(w);
			c.mutate();
			// Accepting equal fitness lets the walk cross plateaus where a mutation neither helps
			// nor hurts.
			if (c.fitness() >= w.fitness())
				w = c;
		}
		return w;
	}

	/** For each position: a when child 1 has a's letter and child 2 b's, b when swapped, ? when a and b agree. */
	static String origins(weasel a, weasel b, weasel.WeaselPair p) {
		String sa = a.toString(), sb = b.toString(), s1 = p.w1.toString(), s2 = p.w2.toString();
		StringBuilder o = new StringBuilder();
		for (int i = 0; i < sa.length(); i++) {
			// Where the parents agree, the children's letters show no origin, so ? fits either
			// side in the patterns.
			if (sa.charAt(i) == sb.charAt(i)) {
				assertTrue(s1.charAt(i) == sa.charAt(i) && s2.charAt(i) == sa.charAt(i));
				o.append('?');
			} else if (s1.charAt(i) == sa.charAt(i) && s2.charAt(i) == sb.charAt(i)) {
				o.append('a');
			} else {
				// Any other mix fails here, so every position must be a whole swap: the two
				// children together keep both parents' letters.
				assertTrue(s1.charAt(i) == sb.charAt(i) && s2.charAt(i) == sa.charAt(i));
				o.append('b');
			}
		}
		return o.toString();
	}

	/** The lines that main prints. */
	static String[] printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The capture stream flushes on each line; the old stream is restored in finally even if
		// main throws.
		System.setOut(new PrintStream(b, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		// split drops trailing empty strings, so a final newline adds no line.
		return b.toString().split("\n");
	}

	@Test
	public void consoleDemoPrintsTenThenTheSameTenByFitness() {
		String[] lines = printed(() -> weasel.main(new String[0]));
		// Ten lines, a blank line, then ten sorted lines: 21 in all.
		assertEquals(21, lines.length);
		assertEquals("", lines[10]);
		String[] first = Arrays.copyOfRange(lines, 0, 10);
		String[] sorted = Arrays.copyOfRange(lines, 11, 21);
		for (int i = 0; i < 10; i++) {
			// Each line is a 29-letter candidate, then " : ", then its fitness, which therefore
			// starts at index 32.
			assertTrue(first[i].matches("[A-Z ]{29} : [0-9.E-]+"));
			if (i > 0)
				assertTrue(Double.parseDouble(sorted[i - 1].substring(32)) >= Double.parseDouble(sorted[i].substring(32)));
		}
		// Sorting both halves as text checks that the second ten are the first ten reordered.
		Arrays.sort(first);
		Arrays.sort(sorted);
		assertArrayEquals(first, sorted);
	}

	@Test
	public void fitnessIsTwoForTheTargetElseOneOverSquaredDistance() {
		assertEquals(2.0, target().fitness(), 0);
		weasel w = new weasel();
		int sum = 0;
		for (int i = 0; i < TARGET.length(); i++) {
			// Distance is the difference of character codes, so a space against A counts 33
			// squared, 1089.
			int d = TARGET.charAt(i) - w.toString().charAt(i);
			sum += d * d;
		}
		assertEquals(1.0 / sum, w.fitness(), 0);
	}

	@Test
	public void crossoversSwapLettersAtTheSamePositions() {
		for (int i = 0; i < 50; i++) {
			weasel a = new weasel(), b = new weasel();
			// One-point children take a run from a then from b; two-point take a, b, then a again;
			// uniform is checked only for whole swaps.
			assertTrue(origins(a, b, a.onePtCrossover(b)).matches("[a?]*[b?]*"));
			assertTrue(origins(a, b, a.twoPtCrossover(b)).matches("[a?]*[b?]*[a?]*"));
			origins(a, b, a.uniformCrossover(b));
		}
	}

	@Test
	public void mutateChangesAtMostOneLetter() {
		for (int i = 0; i < 50; i++) {
			weasel w = new weasel(), m = new weasel(w);
			m.mutate();
			int changed = 0;
			for (int k = 0; k < TARGET.length(); k++)
				if (w.toString().charAt(k) != m.toString().charAt(k))
					changed++;
			assertTrue(changed <= 1);
		}
	}

	@Test
	public void compareToPutsHigherFitnessFirst() {
		weasel best = target(), other = new weasel();
		// Higher fitness compares lower, so sorting puts the best candidate first.
		assertTrue(best.compareTo(other) < 0);
		assertTrue(other.compareTo(best) > 0);
		assertEquals(0, other.compareTo(new weasel(other)));
	}
}
