package org.jalsanor.ProbabilityDistributions;

/**
 * The F distribution (JDistlib's F).  The instance methods use the df given to the
 * constructor; the area helpers below use the df they are passed.
 */
public class F extends net.sourceforge.jdistlib.F {

	public F(double df1, double df2) {
		super(df1, df2);
	}

	/** Area above x: the p value of an obtained F. */
	public double getRightArea(double df1, double df2, double x) {
		return cumulative(x, df1, df2, false, false);
	}

	/** Area below x. */
	public double getLeftArea(double df1, double df2, double x) {
		return cumulative(x, df1, df2, true, false);
	}

	/** F with area p above it: the critical F for alpha = p. */
	public double getInvRightArea(double df1, double df2, double p) {
		return quantile(p, df1, df2, false, false);
	}

	/** F with area p below it. */
	public double getInvLeftArea(double df1, double df2, double p) {
		return quantile(p, df1, df2, true, false);
	}

	/** Probability density at x. */
	public double getPDF(double df1, double df2, double x) {
		return density(x, df1, df2, false);
	}
}
