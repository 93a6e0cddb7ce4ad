package org.jalsanor.Statistics;

import java.util.ArrayList;
import java.util.Arrays;

import org.jalsanor.ProbabilityDistributions.Normal;

/**
 * Shapiro-Wilk W test for normality, following Royston's algorithm AS R94
 * (Applied Statistics, 1995, 44(4), 547-551).
 */
public class ShapiroWilks {
	private double w;		// W statistic
	private double pw;		// p value of W

	// Polynomial coefficients of AS R94
	private final double[] G  = {-2.273, 0.459};
	private final double[] C1 = {0.0, 0.221157, -0.147981, -2.07119, 4.434685, -2.706056};
	private final double[] C2 = {0.0, 0.042981, -0.293762, -1.752461, 5.682633, -3.582633};
	private final double[] C3 = {0.544, -0.39978, 0.025054, -6.714e-4};
	private final double[] C4 = {1.3822, -0.77857, 0.062767, -0.0020322};
	private final double[] C5 = {-1.5861, -0.31082, -0.083751, 0.0038915};
	private final double[] C6 = {-0.4803, -0.082676, 0.0030302};

	public double getW()  {return w;}
	public double getPW() {return pw;}

	/**
	 * Computes W and its p value from the valid numbers of the data.
	 * With fewer than 3 valid numbers, or no spread, W and p stay at 1.
	 *
	 * @param data  raw String data
	 */
	public void SWILK(ArrayList<String> data) {
		Normal normDist = new Normal();
		double[] x = UniStat.getWorkingData(data);
		Arrays.sort(x);
		int n = x.length, nn2 = n / 2;
		w = 1.0;
		pw = 1.0;
		if (n < 3 || x[n - 1] - x[0] < 1e-19) return;

		// Coefficients a[1..nn2] of the upper half, largest value first
		double[] a = new double[nn2 + 1];
		if (n == 3) {
			a[1] = Math.sqrt(0.5);
		} else {
			double summ2 = 0.0;
			for (int i = 1; i <= nn2; i++) {
				a[i] = normDist.getInvLeftArea((i - 0.375) / (n + 0.25));
				summ2 += a[i] * a[i];
			}
			summ2 *= 2.0;
			double ssumm2 = Math.sqrt(summ2), rsn = 1.0 / Math.sqrt(n);
			double a1 = poly(C1, rsn) - a[1] / ssumm2, fac;
			int i1 = 2;
			if (n > 5) {
				i1 = 3;
				double a2 = poly(C2, rsn) - a[2] / ssumm2;
				fac = Math.sqrt((summ2 - 2.0 * a[1] * a[1] - 2.0 * a[2] * a[2]) / (1.0 - 2.0 * a1 * a1 - 2.0 * a2 * a2));
				a[2] = a2;
			} else {
				fac = Math.sqrt((summ2 - 2.0 * a[1] * a[1]) / (1.0 - 2.0 * a1 * a1));
			}
			a[1] = a1;
			for (int i = i1; i <= nn2; i++) a[i] /= -fac;
		}

		// W = (sum of a(i) x(i))^2 / sum of squares; the a's have unit length
		double mean = UniStat.getWorkingMean(x), sax = 0.0, ssx = 0.0;
		for (int i = 1; i <= nn2; i++) sax += a[i] * (x[n - i] - x[i - 1]);
		for (double xi : x) ssx += (xi - mean) * (xi - mean);
		w = sax * sax / ssx;

		// p value: exact for n = 3, else from the normal approximation of log(1 - W)
		if (n == 3) {
			pw = Math.max(0.0, 6.0 / Math.PI * (Math.asin(Math.sqrt(w)) - Math.PI / 3.0));
			return;
		}
		double y = Math.log(1.0 - w), m, s;
		if (n <= 11) {
			double gamma = poly(G, n);
			if (y >= gamma) {
				pw = 1e-99;
				return;
			}
			y = -Math.log(gamma - y);
			m = poly(C3, n);
			s = Math.exp(poly(C4, n));
		} else {
			m = poly(C5, Math.log(n));
			s = Math.exp(poly(C6, Math.log(n)));
		}
		pw = normDist.getRightArea((y - m) / s);
	}

	// c[0] + c[1]x + c[2]x^2 + ...
	private double poly(double[] c, double x) {
		double p = 0.0;
		for (int i = c.length - 1; i >= 0; i--) p = p * x + c[i];
		return p;
	}
}
