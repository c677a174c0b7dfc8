/*
 * Represents one candidate string of spaces and capital letters, the same length as a fixed target
 * sentence, for a genetic search. Fitness is the inverse of the summed squared character-code
 * differences from the target, cached in a field that compareTo reads after recomputing both
 * sides, so sorting puts the fittest first. New candidates come from random letters, copying,
 * single-letter mutation, or one of three crossovers that each return two new children and leave
 * both parents unchanged. main sorts ten random candidates as a demonstration.
 */
import java.util.Arrays;

public class weasel implements java.lang.Comparable
	{
	private char[] m_letters;
	private int m_highest = 90;
	private int m_lowest = 65;
	private static String m_target = "ME THINKS IT IS LIKE A WEASEL";
	private double m_fitness;
	/**
	 * The colon at each end is never returned by randomCapital, leaving space and A to Z as 27
	 * equally likely choices.
	 */
	private char[] m_chars = ": ABCDEFGHIJKLMNOPQRSTUVWXYZ:".toCharArray();
	private char randomCapital() {
		char ret;
		do {
			// Index ranges from 0 to 28; drawing a colon repeats the loop.
			ret = m_chars[(int) (m_chars.length * Math.random())];
		} while (':' == ret);
		return ret;
	}
	public weasel() {
		m_letters = new char[m_target.length()];
		for (int i = 0; i < m_letters.length; i++) {
			m_letters[i] = randomCapital();
		}
	}
	public weasel(weasel w) {
		m_letters = new char[m_target.length()];
		for (int i = 0; i < m_letters.length; i++) {
			m_letters[i] = w.m_letters[i];
		}
	}
	public double fitness() {
		double ret = 0.0;
		int squaredError = 0;
		for (int i = 0; i < m_target.length(); i++) {
			int t = m_target.charAt(i) - m_letters[i];
			squaredError += t * t;
		}
		// One letter off by one, say 'B' against 'A', gives error 1 and fitness 1.0, and off by
		// two gives 0.25; an exact match scores 2.0, above any imperfect string.
		if (0 == squaredError) {
			ret = 2.0;
		} else {
			ret = 1.0 / squaredError;
		}
		m_fitness = ret;
		return ret;
	}
	public void mutate() {
		// Overwrites one random position and may draw the letter already there.
		int i = (int) (Math.random() * m_target.length());
		m_letters[i] = randomCapital();
	}
	public String toString() {
		return new String(m_letters);
	}
	public static class WeaselPair {
		public weasel w1, w2;
	}
	public WeaselPair onePtCrossover(weasel w) {
		WeaselPair pair = new WeaselPair();
		pair.w1 = new weasel(this);
		pair.w2 = new weasel(this);
		// cross runs from 0 to length - 1; cross 0 makes w1 a copy of w and w2 a copy of this.
		int cross = (int) (Math.random() * m_target.length());
		for (int i = 0; i < m_target.length(); i++) {
			if (i < cross) {
				pair.w1.m_letters[i] = m_letters[i];
				pair.w2.m_letters[i] = w.m_letters[i];
			} else {
				pair.w2.m_letters[i] = m_letters[i];
				pair.w1.m_letters[i] = w.m_letters[i];
			}
		}
		return pair;
	}
	public WeaselPair twoPtCrossover(weasel w) {
		WeaselPair pair = new WeaselPair();
		pair.w1 = new weasel(this);
		pair.w2 = new weasel(this);
		int low = (int) (Math.random() * m_target.length());
		int high = (int) (Math.random() * m_target.length());
		// Letters in [low, high) are swapped between the children; equal points swap nothing.
		if (low > high) {
			int t = low;
			low = high;
			high = t;
		}
		for (int i = 0; i < m_target.length(); i++) {
			if (i < low) {
				pair.w1.m_letters[i] = m_letters[i];
				pair.w2.m_letters[i] = w.m_letters[i];
			} else if (i >= low && i < high) {
				pair.w2.m_letters[i] = m_letters[i];
				pair.w1.m_letters[i] = w.m_letters[i];
			} else {
				pair.w1.m_letters[i] = m_letters[i];
				pair.w2.m_letters[i] = w.m_letters[i];
			}
		}
		return pair;
	}
	private boolean uniformXOverBit() {
		if (Math.random() < 0.5) {
			return true;
		} else {
			return false;
		}
	}
	public WeaselPair uniformCrossover(weasel w) {
		WeaselPair pair = new WeaselPair();
		pair.w1 = new weasel(this);
		pair.w2 = new weasel(this);
		for (int i = 0; i < m_target.length(); i++) {
			if (uniformXOverBit()) {
				pair.w1.m_letters[i] = m_letters[i];
				pair.w2.m_letters[i] = w.m_letters[i];
			} else {
				pair.w2.m_letters[i] = m_letters[i];
				pair.w1.m_letters[i] = w.m_letters[i];
			}
		}
		return pair;
	}
	public int compareTo(Object o) {
		if (!(o instanceof weasel))
			throw new ClassCastException("Object o is not of type weasel!");
		weasel w = (weasel) o;
		// Both fitnesses are recomputed so m_fitness is current before comparing.
		w.fitness();
		fitness();
		// Higher fitness sorts first.
		if (w.m_fitness < m_fitness) {
			return -1;
		} else if (w.m_fitness > m_fitness) {
			return 1;
		} else {
			return 0;
		}
	}
	public static void main(String args[]) {
		weasel[] ws = new weasel[10];
		for (int i = 0; i < 10; i++) {
			ws[i] = new weasel();
			System.out.println(ws[i] + " : " + ws[i].fitness());
		}
		System.out.println("");
		Arrays.sort(ws);
		for (int i = 0; i < 10; i++) {
			System.out.println(ws[i] + " : " + ws[i].fitness());
		}
	}
}
