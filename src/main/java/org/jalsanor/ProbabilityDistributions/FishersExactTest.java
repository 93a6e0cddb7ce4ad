package org.jalsanor.ProbabilityDistributions;

import net.sourceforge.jdistlib.HyperGeometric;

/**
 * Fisher's exact test of a 2 x 2 table (JDistlib's HyperGeometric).
 */
public class FishersExactTest {

	/**
	 * One-tailed p: the hypergeometric tail of table[0][0] on the side the table lies,
	 * at most .5 (the caller doubles it into a two-tailed p),
	 * or -1 for a table that cannot be tested (a negative count or no counts at all).
	 */
	public double getFishersP(int[][] table) {
		int a = table[0][0];
		int b = table[0][1];
		int c = table[1][0];
		int d = table[1][1];
		if (a < 0 || b < 0 || c < 0 || d < 0 || a + b + c + d == 0) {
			return -1.0;
		}
		// a is the count drawn of a + b "white" and c + d "black" in a + c draws
		double lower = HyperGeometric.cumulative(a, a + b, c + d, a + c, true, false);
		// P(X >= a) is P(X > a - 1), so the observed count falls in both tails.
		double upper = HyperGeometric.cumulative(a - 1, a + b, c + d, a + c, false, false);
		// Both tails hold a, so their sum can exceed 1; the smaller one, capped at .5, is
		// returned.
		return Math.min(0.5, Math.min(lower, upper));
	}
}
