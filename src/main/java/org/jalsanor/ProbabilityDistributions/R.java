package org.jalsanor.ProbabilityDistributions;

/**
 * Tests of a Pearson r against rho = 0 through t = r * sqrt(df) / sqrt(1 - r^2),
 * with df = n - 2.  Each method takes its own df (or n); the constructor's is not kept.
 */
public class R {

	public R(double df) {
	}

	/** Two-tailed p of r. */
	public double getTwoTails(double df, double r) {
		double t = r * Math.sqrt(df) / Math.sqrt(1.0 - r * r);
		return 2.0 * T.cumulative(Math.abs(t), df, false, false);
	}

	/** Critical r for a two-tailed test at alpha. */
	public double getInvTwoTails(double df, double alpha) {
		double t = T.quantile(alpha / 2.0, df, false, false);
		return t / Math.sqrt(t * t + df);
	}

	/** Critical r for a one-tailed test at alpha. */
	public double getInvOneTail(double df, double alpha) {
		double t = T.quantile(alpha, df, false, false);
		return t / Math.sqrt(t * t + df);
	}

	/** Power of the test of rho = 0 with n cases when the population correlation is r. */
	public double getPower(double n, double r, double alpha, boolean twoTails) {
		double df = n - 2.0;
		double tCrit = T.quantile(twoTails ? alpha / 2.0 : alpha, df, false, false);
		double tObt = r * Math.sqrt(df) / Math.sqrt(1.0 - r * r);
		double power = T.cumulative(tCrit - tObt, df, false, false);
		if (twoTails) {
			power += T.cumulative(-tCrit - tObt, df, true, false);
		}
		return power;
	}
}
