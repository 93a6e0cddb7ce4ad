package org.jalsanor.ProbabilityDistributions;

import net.sourceforge.jdistlib.Spearman;

/**
 * Null distribution of S, the sum of squared rank differences of n pairs
 * (JDistlib's Spearman: exact for small n, AS 89's Edgeworth series beyond).
 */
public class SpearmanRho {

	/** P(S > is).  S is always even, so this is P(S >= js) with js the next even number above is. */
	public double prho(int n, int is) {
		int js = 2 * Math.floorDiv(is, 2) + 2;
		// JDistlib throws outside 0..n(n^2 - 1)/3
		if (js <= 0) {
			return 1.0;
		}
		if (js > n * (n * n - 1.0) / 3.0) {
			return 0.0;
		}
		return Spearman.cumulative(js, n, false);
	}

	/** Largest s with P(S <= s) <= p, the one-tailed critical S (0 if there is none). */
	public int CritIS(int n, double p) {
		// Search the even values 2k, k = 0..n(n^2 - 1)/6, for the last one with P(S <= 2k) <= p
		int lo = 0;
		int hi = (int) (n * (n * n - 1.0) / 6.0);
		while (lo < hi) {
			int mid = (lo + hi + 1) / 2;
			if (1.0 - prho(n, 2 * mid) <= p) {
				lo = mid;
			} else {
				hi = mid - 1;
			}
		}
		return 2 * lo;
	}
}
