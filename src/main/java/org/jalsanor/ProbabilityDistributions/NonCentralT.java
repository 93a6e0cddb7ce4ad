package org.jalsanor.ProbabilityDistributions;

/**
 * The noncentral t distribution (JDistlib's NonCentralT); ncp is delta, the shift in t units.
 */
public class NonCentralT extends net.sourceforge.jdistlib.NonCentralT {

	public NonCentralT(double df, double ncp) {
		super(df, ncp);
	}

	/** JDistlib gives 1 for x = NaN (a missing critical t); pass NaN on instead. */
	@Override
	public double cumulative(double x, boolean lowerTail, boolean logP) {
		if (Double.isNaN(x)) {
			return Double.NaN;
		}
		return super.cumulative(x, lowerTail, logP);
	}
}
