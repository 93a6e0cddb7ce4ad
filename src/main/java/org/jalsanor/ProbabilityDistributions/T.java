package org.jalsanor.ProbabilityDistributions;

/**
 * Student's t distribution with df degrees of freedom (JDistlib's T).
 */
public class T extends net.sourceforge.jdistlib.T {

	public T(double df) {
		super(df);
	}
}
