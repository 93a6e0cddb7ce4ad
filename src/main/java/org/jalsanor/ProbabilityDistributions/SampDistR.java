package org.jalsanor.ProbabilityDistributions;

import net.sourceforge.jdistlib.math.MathFunctions;

/**
 * Sampling distribution of the Pearson r for samples of n cases from a population with correlation rho.
 */
public class SampDistR {

	private int n;
	private double rho;

	public SampDistR(int n, double rho) {
		this.n = n;
		this.rho = rho;
	}

	/**
	 * Density of r (Hotelling's form of Fisher's exact density):
	 * (n-2) G(n-1) (1-rho^2)^((n-1)/2) (1-r^2)^((n-4)/2) / [sqrt(2 pi) G(n-1/2) (1-rho r)^(n-3/2)]
	 *   * 2F1(1/2, 1/2; n-1/2; (1+rho r)/2)
	 */
	public double getDensityAt_rEquals(double r) {
		if (Math.abs(r) >= 1.0) {
			return 0.0;
		}
		// Gauss hypergeometric series; z is at most (1 + |r|)/2 < 1
		double z = (1.0 + rho * r) / 2.0;
		double term = 1.0;
		double sum = 1.0;
		for (int k = 0; term > 1.0e-15 * sum; k++) {
			term *= (0.5 + k) * (0.5 + k) / ((n - 0.5 + k) * (k + 1.0)) * z;
			sum += term;
		}
		double logDensity = Math.log(n - 2.0) + MathFunctions.lgammafn(n - 1.0) - MathFunctions.lgammafn(n - 0.5)
				- 0.5 * Math.log(2.0 * Math.PI)
				+ (n - 1.0) / 2.0 * Math.log(1.0 - rho * rho)
				+ (n - 4.0) / 2.0 * Math.log(1.0 - r * r)
				- (n - 1.5) * Math.log(1.0 - rho * r);
		return Math.exp(logDensity) * sum;
	}
}
