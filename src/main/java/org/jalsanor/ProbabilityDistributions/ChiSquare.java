package org.jalsanor.ProbabilityDistributions;

/**
 * The chi-square distribution with df degrees of freedom (JDistlib's ChiSquare).
 */
public class ChiSquare extends net.sourceforge.jdistlib.ChiSquare {

	public ChiSquare(double df) {
		super(df);
	}
}
