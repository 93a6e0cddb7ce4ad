package org.jalsanor.ProbabilityDistributions;

import net.sourceforge.jdistlib.Wilcoxon;

/**
 * Exact null distribution of the Mann-Whitney U for samples of m and n (JDistlib's Wilcoxon).
 */
public class MWUDistribution {

	/**
	 * purpose 1: P(U <= u) (p is not used).
	 * purpose 2: the critical U for alpha = p, the largest u with P(U <= u) <= p,
	 *            or -1 if there is none (u is not used).
	 */
	public double udist(int m, int n, int u, double p, int purpose) {
		Wilcoxon w = new Wilcoxon(m, n);
		if (purpose == 1) {
			return w.cumulative(u);
		}
		// quantile gives the smallest u with P(U <= u) >= p
		double crit = w.quantile(p);
		if (w.cumulative(crit) > p) {
			crit--;
		}
		return crit;
	}
}
