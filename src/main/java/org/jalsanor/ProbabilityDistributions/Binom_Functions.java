package org.jalsanor.ProbabilityDistributions;

import net.sourceforge.jdistlib.Binomial;

/**
 * Binomial probabilities, tests and confidence limits for X ~ Bin(n, p) (JDistlib's Binomial).
 */
public class Binom_Functions {

	/** P(X = x). */
	public double pBinomial(int n, double p, int x) {
		return Binomial.density(x, n, p, false);
	}

	/** One-tailed exact p on the side x lies on: P(X >= x) above n*p, else P(X <= x). */
	public double sigBinomial(int n, double p, int x) {
		if (x > n * p) {
			return Binomial.cumulative(x - 1, n, p, false, false);
		}
		return Binomial.cumulative(x, n, p, true, false);
	}

	/** Smallest x with P(X <= x) >= pTail. */
	public int lowerBinomCI(int n, double p, double pTail) {
		return (int) Binomial.quantile(pTail, n, p, true, false);
	}

	/** Largest x with P(X >= x) >= pTail. */
	public int upperBinomCI(int n, double p, double pTail) {
		return (int) Binomial.quantile(pTail, n, p, false, false);
	}

	/** Actual coverage of [lowerBinomCI, upperBinomCI] built with pTail / 2 in each tail. */
	public double trueBinomCI(int n, double p, double pTail) {
		int lower = lowerBinomCI(n, p, pTail / 2.0);
		int upper = upperBinomCI(n, p, pTail / 2.0);
		return Binomial.cumulative(upper, n, p, true, false) - Binomial.cumulative(lower - 1, n, p, true, false);
	}
}
