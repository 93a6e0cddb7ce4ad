package org.jalsanor.ProbabilityDistributions;

/**
 * The standard normal distribution (JDistlib's Normal with mean 0 and SD 1),
 * plus the area helpers used throughout the program.
 */
public class Normal extends net.sourceforge.jdistlib.Normal {

	/** Area above z (z keeps its sign). */
	public double getRightArea(double z) {
		return cumulative(z, false, false);
	}

	/** Area below z. */
	public double getLeftArea(double z) {
		return cumulative(z, true, false);
	}

	/** Area beyond |z| in both tails. */
	public double getTwoTails(double z) {
		return 2.0 * cumulative(Math.abs(z), false, false);
	}

	/** z with area p above it. */
	public double getInvRightArea(double p) {
		return quantile(p, false, false);
	}

	/** z with area p below it. */
	public double getInvLeftArea(double p) {
		return quantile(p, true, false);
	}
}
