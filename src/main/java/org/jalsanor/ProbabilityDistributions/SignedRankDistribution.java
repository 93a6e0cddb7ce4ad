package org.jalsanor.ProbabilityDistributions;

import net.sourceforge.jdistlib.SignRank;

/**
 * Exact null distribution of the Wilcoxon signed-rank T for n nonzero differences (JDistlib's SignRank).
 */
public class SignedRankDistribution {

	/** Two-tailed p of t, the smaller of the two rank sums: 2 * P(T <= t), at most 1. */
	public double sigsr(int t, int n) {
		return Math.min(1.0, 2.0 * new SignRank(n).cumulative(t));
	}
}
