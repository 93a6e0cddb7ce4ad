package org.jalsanor.ProbabilityDistributions;

/**
 * The noncentral chi-square distribution (JDistlib's NonCentralChiSquare); ncp is lambda = w^2 * N.
 */
public class NonCentralChiSquare extends net.sourceforge.jdistlib.NonCentralChiSquare {

	public NonCentralChiSquare(double df, double ncp) {
		super(df, ncp);
	}
}
