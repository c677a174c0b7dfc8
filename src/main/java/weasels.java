import java.util.Arrays;

public class weasels {
	int m_pop;
	int m_maxGen;
	int m_champions;
	
	// this percentage represents the percentage of weasels 
	// (after accounting for champions) that will be allowed to propagate.
	// Thus, if there are 100 weasels and m_champions is 20, and 
	// if m_crossover is 0.8, then 64 (80% of 100-20) are allowed
	// to crossover to the next generation.
	double m_crossover;
	
	double m_mutation;
	double m_totFitness;
	weasel[] m_weasels;

	
	public static class NoMoreGenerations extends Exception {
		public NoMoreGenerations ()
		{
		        super("No text!");
		}
		
		public NoMoreGenerations (String message)
		{
		        super(message);
		}
	}
	
	public static class MaxFitReached extends Exception {
		public MaxFitReached ()
		{
		        super("No text!");
		}
		
		public MaxFitReached (String message)
		{
		        super(message);
		}
	}
	
	int m_currGen = 0;
	
	int currPos = 0;
	
	public weasels (int p_pop, int p_max, int p_champ, double p_cross,
			double p_mutt) {
		m_pop = p_pop;
		m_maxGen = p_max;
		// An odd champion count is raised by one, so 59 becomes 60.
		if (p_champ % 2 != 0)
			p_champ++;
		m_champions = p_champ;
		m_crossover = p_cross;
		m_mutation = p_mutt;
		m_weasels = new weasel[m_pop];
		for (int i = 0; i < m_pop; i++)
			m_weasels[i] = new weasel();
		// The rest of the class treats index 0 as the best weasel, so the herd is kept sorted from
		// the start.
		Arrays.sort(m_weasels);
	}
	
	public weasels (weasels lHerd) {
		this.m_pop = lHerd.m_pop;
		this.m_maxGen = lHerd.m_maxGen;
		this.m_champions = lHerd.m_champions;
		this.m_crossover = lHerd.m_crossover;
		this.m_mutation = lHerd.m_mutation;
		// The copy gets an empty array of the same size, which the selection steps fill.
		// m_totFitness is not copied, so it starts at zero.
		this.m_weasels = new weasel[m_pop];
		this.m_currGen = lHerd.m_currGen;
	}
	
	private void selectChamps (weasels p_new) {
		for (int i = 0; i < m_champions; i++)
			p_new.m_weasels[i] = m_weasels[i];
		// Champions fill slots 0 to m_champions - 1 unchanged, and later picks start after them.
		currPos = m_champions;
	}
	
	private weasel selectOneRandomly () {
		while (true) {
			for (int i = 0; i < m_pop; i++) {
				weasel selected = m_weasels[i];
				// Each weasel is picked with a chance equal to its share of the total fitness. The
				// outer loop keeps sweeping the herd until one is picked.
				if ( Math.random() < selected.fitness()/m_totFitness ) {
					return selected;
				}
			}
		}
	}
	
	// select p_num weasels randomly (weighted by fitness) into p_new
	private void selectSurvivors (int p_num, weasels p_new) {
		for (int i = 0; i < p_num; i++) {
			// currPos is the next free slot in p_new, so survivors land right after the champions.
			p_new.m_weasels[i + currPos] = selectOneRandomly();
		}
		currPos += p_num;
	}
	
	private void selectBreeding (int p_num, weasels p_new) {
		// Children come in pairs. With an odd p_num, the last slot is filled with the champ below.
		for (int i = 0; i + 1 < p_num; i+=2) {
			weasel m,d;
			m = selectOneRandomly();
			d = selectOneRandomly();
			double rand = Math.random();
			weasel.WeaselPair p1;
			// do one, two, or uniform crossover (40%, 40% and 20% chance).
			if (rand < 0.4) {
				p1 = m.onePtCrossover(d);
			} else if (rand > 0.4 && rand < 0.8) {
				p1 = m.twoPtCrossover(d);
			} else {
				p1 = m.uniformCrossover(d);
			}
			p_new.m_weasels[i + currPos] = p1.w1;
			p_new.m_weasels[i + currPos + 1] = p1.w2;
		}
		// if we're still short of the count, just grab the champ
		// and populate the remaining.
		if (currPos + p_num - p_num % 2 < m_pop)
			for (int i = currPos + p_num - p_num % 2; i < m_pop; i++)
				p_new.m_weasels[i] = m_weasels[0];
		
		// Resetting currPos lets the next generation start writing at slot 0.
		currPos = 0;
	}

	private void mutate () {
		for (int i = 0; i < m_pop; i++) {
			if (Math.random() <= m_mutation) {
				// Slots can share one weasel with each other and with the parent generation, so
				// a copy is mutated.
				m_weasels[i] = new weasel(m_weasels[i]);
				m_weasels[i].mutate();
			}
		}
	}
	
	public weasels nextGeneration () throws NoMoreGenerations, MaxFitReached {
		if (m_currGen >= m_maxGen)
			throw new NoMoreGenerations("The end is here!");
		
		// The best weasel is at index 0. A fitness of exactly 2.0 ends the run.
		if (m_weasels[0].fitness() == 2.0)
			throw new MaxFitReached("Damn. Me thinks it DOES look like a weasel!");
		
		m_currGen++;
		
		weasels lNew = new weasels(this);
		
		
		// The new total is summed before any selection, because selectOneRandomly divides by it.
		for (int i = 0; i < this.m_pop; i++) {
			this.m_totFitness += this.m_weasels[i].fitness();
		}
		
		currPos = 0;
		
		// first pick the top winners
		if (m_champions > 0)
			selectChamps(lNew);
		
		// calculate how many other weasels will live to propagate based on m_crossover
		// and how many will survive anyway.. 
		// Add 0.5 so that taking the int rounds instead of truncating.
		int quantity = m_pop - m_champions;
		// With the test values (1000 weasels, 60 champions, 0.60 crossover), quantity is 940,
		// survivors is (int)(0.4 * 940 + 0.5) = 376 and procreate is 564.
		int survivors = (int)( (1.0 - m_crossover) * quantity + 0.5);
		int procreate = quantity - survivors;
		
		selectSurvivors(survivors, lNew);
		selectBreeding(procreate, lNew);
		
		// now all that's left is mutation.  Pick a random part
		// of the population to mutate
		lNew.mutate();
		
		// sort them
		Arrays.sort(lNew.m_weasels);
		// and return the new generation
		return lNew;
		
	}
	
	public String bestFit () {
		return m_weasels[0].toString();
	}
	
	public double bestFitFitness () {
		return m_weasels[0].fitness();
	}
	
	// test the class
	public static void main (String[] p_args) {
		weasels h = new weasels(1000, 5000, 60, 0.60, 0.001);
		try {
			while (true) {
				h = h.nextGeneration();
				System.out.println("Gen: " + h.m_currGen + ", best fit: " + h.bestFit() + " : " + h.m_weasels[0].fitness());
			}
		}
		catch (NoMoreGenerations se) {
			System.out.println("We ran out of generations at " + h.bestFit() + " : " + h.m_weasels[0].fitness());
		}
		catch (MaxFitReached mfr) {
			System.out.println("We've reached maximum fitness at " + h.bestFit() + " : " + h.m_weasels[0].fitness());
		}
		
	}
}
