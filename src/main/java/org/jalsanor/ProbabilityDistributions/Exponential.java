package org.jalsanor.ProbabilityDistributions;

/**
 * The exponential distribution (JDistlib's Exponential).
 */
public class Exponential extends net.sourceforge.jdistlib.Exponential {

	public Exponential(double scale) {
		super(scale);
	}
}
