package org.jalsanor.Statistics.Plots;

import org.jalsanor.ProbabilityDistributions.Normal;

/**
 * Normal scores: the expected values of the order statistics of a sample
 * of n from the standard normal, by numerical integration (as AS 177, Royston 1982).
 */
public class NormalScores {

	/**
	 * E(z(i)) = n!/((i-1)!(n-i)!) * integral of z phi(z) Phi(z)^(i-1) (1-Phi(z))^(n-i) dz,
	 * summed by the trapezoid rule over [-9, 9], where the integrand is all but zero at the ends.
	 *
	 * @param n  sample size
	 * @return   the n normal scores, smallest first
	 */
	public double[] getNormalScores(int n) {
		Normal normDist = new Normal();
		int steps = 7200;
		double h = 18.0 / steps;
		double[] z = new double[steps + 1];
		double[] logDens = new double[steps + 1];	// log phi(z)
		double[] logLow = new double[steps + 1];	// log Phi(z)
		double[] logUp = new double[steps + 1];		// log (1 - Phi(z))
		for (int k = 0; k <= steps; k++) {
			z[k] = -9.0 + k * h;
			logDens[k] = -0.5 * z[k] * z[k] - 0.5 * Math.log(2.0 * Math.PI);
			logLow[k] = Math.log(normDist.getRightArea(-z[k]));
			logUp[k] = Math.log(normDist.getRightArea(z[k]));
		}
		double[] logFact = new double[n + 1];
		for (int i = 1; i <= n; i++) logFact[i] = logFact[i - 1] + Math.log(i);

		// Lower half by integration, upper half by symmetry; the middle one (odd n) is 0
		double[] scores = new double[n];
		for (int i = 1; i <= n / 2; i++) {
			double c = logFact[n] - logFact[i - 1] - logFact[n - i], sum = 0.0;
			for (int k = 0; k <= steps; k++)
				sum += z[k] * Math.exp(c + logDens[k] + (i - 1) * logLow[k] + (n - i) * logUp[k]);
			scores[i - 1] = sum * h;
			scores[n - i] = -scores[i - 1];
		}
		return scores;
	}
}
