package org.jalsanor.ProbabilityDistributions;

/**
 * The noncentral F distribution (JDistlib's NonCentralF); ncp is lambda = f^2 * N.
 */
public class NonCentralF extends net.sourceforge.jdistlib.NonCentralF {

	public NonCentralF(double df1, double df2, double ncp) {
		super(df1, df2, ncp);
	}
}
