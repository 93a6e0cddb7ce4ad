package org.jalsanor.ProbabilityDistributions;

/**
 * The noncentral t distribution (JDistlib's NonCentralT); ncp is delta, the shift in t units.
 */
public class NonCentralT extends net.sourceforge.jdistlib.NonCentralT {

	public NonCentralT(double df, double ncp) {
		super(df, ncp);
	}
}
