package org.jalsanor.ProbabilityDistributions;

import net.sourceforge.jdistlib.Tukey;

/**
 * The studentized range distribution (JDistlib's Tukey): r means, v error df, ci ranges (1.0).
 */
public class StuRangeDistribution {

	/** q with P(Q <= q) = p; the critical q for alpha is qrange(1 - alpha, ...). */
	public double qrange(double p, double r, double v, double ci) {
		return Tukey.quantile(p, ci, r, v, true, false);
	}

	/** P(Q <= q). */
	public double prange(double q, double r, double v, double ci) {
		// JDistlib gives NaN for an infinite q (a zero standard error)
		if (q == Double.POSITIVE_INFINITY) {
			return 1.0;
		}
		return Tukey.cumulative(q, ci, r, v, true, false);
	}
}
