/*
 * Tests weasels, one generation of candidates built from a population size, generation limit,
 * elite count and two rates; nextGeneration returns the next generation or ends a run by throwing
 * NoMoreGenerations or MaxFitReached. The console test reads weasels.main line by line, and the
 * others build small populations to check the limit, the raised odd elite count, a full sorted
 * next generation and an unchanged parent.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

/**
 * The console evolution and the population's rules.
 */
public class weaselsTest {
	@Test
	public void consoleEvolutionPrintsEachGenerationAndHowItEnded() {
		String[] lines = weaselTest.printed(() -> weasels.main(new String[0]));
		int n = lines.length - 1;
		// n counts the generation lines; 5000 lines means the limit was reached, and the last line
		// says which way the run ended.
		assertTrue(n >= 1 && n <= 5000);
		for (int i = 0; i < n; i++)
			assertTrue(lines[i], lines[i].matches("Gen: " + (i + 1) + ", best fit: [A-Z ]{29} : [0-9.E-]+"));
		String end = n == 5000 ? "We ran out of generations at " : "We've reached maximum fitness at ";
		assertTrue(lines[n], lines[n].matches(end + "[A-Z ]{29} : [0-9.E-]+"));
		if (n < 5000)
			assertTrue(lines[n].endsWith("ME THINKS IT IS LIKE A WEASEL : 2.0"));
	}

	@Test
	public void generationLimitEndsTheRunAndOddElitesAreRaised() throws Exception {
		weasels h = new weasels(100, 2, 5, 0.6, 0.001);
		// An odd elite count of 5 is raised to 6.
		assertEquals(6, h.m_champions);
		// A limit of 2 allows two calls; the third throws.
		weasels last = h.nextGeneration().nextGeneration();
		assertThrows(weasels.NoMoreGenerations.class, last::nextGeneration);
	}

	@Test
	public void matchingTheTargetEndsTheRun() throws Exception {
		weasels h = new weasels(100, 10, 10, 0.6, 0.001);
		// A perfect candidate in the parent generation makes the next call throw.
		h.m_weasels[0] = weaselTest.target();
		assertThrows(weasels.MaxFitReached.class, h::nextGeneration);
	}

	@Test
	public void oddBreedingCountGivesAFullSortedGeneration() throws Exception {
		// 101 weasels, 10 elites: 36 survivors and 55 children.
		weasels h = new weasels(101, 10, 10, 0.6, 0.001).nextGeneration();
		assertEquals(101, h.m_weasels.length);
		// The new generation is sorted best first.
		for (int i = 1; i < h.m_weasels.length; i++)
			assertTrue(h.m_weasels[i - 1].fitness() >= h.m_weasels[i].fitness());
	}

	@Test
	public void mutationChangesNoWeaselOfTheParentGeneration() throws Exception {
		// Champions and survivors are carried over by reference.
		weasels h = new weasels(100, 10, 10, 0.6, 0.5);
		// The high 0.5 mutation rate makes a change to a shared weasel likely to show in this
		// text.
		String before = Arrays.toString(h.m_weasels);
		h.nextGeneration();
		assertEquals(before, Arrays.toString(h.m_weasels));
	}
}
