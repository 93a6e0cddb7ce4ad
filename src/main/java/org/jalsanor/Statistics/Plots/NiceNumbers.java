package org.jalsanor.Statistics.Plots;

/**
 * This is a program to set the minimum scale, maximum scale, and scale 
 * increments on a graph axis.  
 * 
 * Nice numbers are 1, 1.5, 2, 2.5, 3, 4, 5, 10, or those numbers
 * multiplied by powers of 10 to make them larger or smaller.
 */

public class NiceNumbers {
	private final double[] nice; 
	private final double defNice[] =
		{1.0,1.5,2.0,2.5,3.0,4.0,5.0,10.0};
	private final double maxNumBinss = 18;
	private final double minNumBinss = 6;
	private Double scaleMin;
	private Double scaleMax;
	private Double scaleInc;
	private String numFormat;  // Tells how to show the decimals.
	
	/*=================================================================*/
	
	/**
	 * Class constructor as an override if you want to add your own
	 * nice numbers.
	 */
	
	public NiceNumbers(double[] goodnums) {
		nice = goodnums;
	}
	
	/**
	 * Constructor using default nice numbers.
	 */
	
	public NiceNumbers() {
		nice = defNice;
	}
	
	/**
	 * @return  The nice min
	 */
	
	public double getScaleMin() {
		return scaleMin;
	}
	
	/**
	 * @return  The nice max
	 */
	
	public double getScaleMax() {
		return scaleMax;
	}
	
	/**
	 * @return  The scale increment
	 */
	
	public double getScaleInc() {
		return scaleInc;
	}

	/**
	 * @return  The number format, like %1.2f, but arranged to fit the nice
	 * low, high and increments.
	 */
	
	public String getNumFormat() {
		return numFormat;
	}
	
	/**
	 * Given a low and high, find a good lower start, upper end point, 
	 * and scale increments.
	 * 
	 * @param low  The current low on a data range;
	 * @param high The current high data range.
	 */
	
	public void FindNiceNumbers(double low, double high)
	{
		// First we need to find the power of 10 for the range
		// increment.  Then, we need to figure out how many 
		// rounded steps it would take to get the min to the max
		// where there are at least 6 but not more than 18 steps.
		
		int arrInc = nice.length;  // Get the number of nice numbers in array.
		double r = high - low;     // The data range
		double x = 0;              // Initialize the log10 counter.
		boolean done = false;  
		
		// Callers must pass low <= high. Otherwise no result field is set.
		if (high < low) {
			System.out.println("High is smaller than Low!");
			return;
		}
		
		// A zero range gets a window of one unit on each side of the value, with a step of 1.
		if (r == 0) {
			scaleMin = low - 1;
			scaleMax = low + 1;
			scaleInc = 1.0;
			numFormat = (low == Math.rint(low)) ? "%1.0f" : "%1.4f";
			return;
		}
				
		// Divide the range by the log increment and see how many of 
		// those fit.
		int counter = 0;
		while(!done) {
			// nxyz is the step count using the smallest nice number at power x, and mxyz is the
			// count using the largest. For example, with r=100 and x=0, mxyz=10 and nxyz=100, so x
			// stays 0.
			double nxyz = r/(nice[0] * Math.pow(10.0,x));
			double mxyz = r/(nice[nice.length-1] * Math.pow(10.0,x));
			
			if (mxyz > maxNumBinss) {     // Too large a range?
				x += 1;
			} else if (nxyz < minNumBinss) {   // Too small?
				x = x - 1.0;
			} else {
				done = true;  // Found it!
			}
			counter += 1;
			// Caps the search at 1000 passes in case x never settles.
			if (counter > 1000) done = true;
		}
		// x now gives the log range.  
		
		for (int i=0; i<arrInc; i++) {
			double t = nice[i] * Math.pow(10.0,x);
			double N = r / t;  // Number of steps for this increment.
			// There is no break, so the last qualifying nice number wins. For r=100, only 10 gives
			// 6..18 steps (N=10).
			if ((N >= minNumBinss) && (N <= maxNumBinss)) {
				// Got one!
				scaleInc = t;
			}
		}
		// So, given the extremes of the data, and an increment value, 
		// we need to identify the low and high values to
		// start plotting in a nice increment value.
		
		double z = 0;  // Make sure this is always initialized.
		// With a negative low, the sign flips so the loop below steps downward from zero.
		if (low < 0)  scaleInc = scaleInc * -1.0;
		if (low == 0) {
			z = 0;
		} else if (low > 0) {
			// Get lower bound that is below the low point
			do { 
				z += scaleInc;   // Apparently it is possible to have 
				                 // z skip over low sometimes.
			} while (z < low); // So, back up one step to get it under
			// For positive low, this leaves scaleMin strictly below low (low=20, inc=10 gives 10).
			// For negative low, the loop above stops at the first multiple at or below low
			// (low=-20 gives -20).
			if (z >= low) z -= scaleInc;
		} else {
			do {
				z = z + scaleInc;
			} while (z > low);
		} 
		scaleMin = z;
		
		scaleInc = Math.abs(scaleInc);
		
		z = scaleMin;
		
		// Runs while z <= high, so scaleMax ends strictly above high. For example, low=0,
		// high=100, inc=10 gives scaleMax=110.
		do {
			z += scaleInc;
		} while (z <= high);
		scaleMax = z;
		// Got it.
		int xyz = 4;  // Precision digits, right of decimal.
		// Rounding to 4 decimals clears floating-point drift from the repeated additions.
		scaleMin = scaleMin * Math.pow(10.0, xyz);
		scaleMin =  Math.round(scaleMin) / Math.pow(10.0, xyz);
		scaleMax = scaleMax * Math.pow(10.0, xyz);
		scaleMax = Math.round(scaleMax) / Math.pow(10.0, xyz);

		scaleInc = scaleInc * Math.pow(10.0, xyz);
		scaleInc = Math.round(scaleInc) / Math.pow(10.0, xyz);
		
		// Decide how many decimals.
		String[] stringSplit = scaleInc.toString().split("\\.");
		
		int deci = 0;
		// Decimals come from Double.toString of the increment. For example, 0.25 gives 2 and 10.0
		// gives 0.
		if (stringSplit[1].equals("0")) {
			deci = 0;
		} else {
			deci = stringSplit[1].length();
		}

		// The width is the longer of the two bounds as text. For example, "110.0" gives 5, which
		// becomes 3 below, so the format is "%3.0f".
		int len = String.valueOf(scaleMax).length();
		if (String.valueOf(scaleMin).length() > len) {
			len = String.valueOf(scaleMin).length();
		}
		if (scaleMax < 0)   // Special on the top side
			len = String.valueOf(scaleMin).length();
		
		if (deci == 0) len -= 2;  // Account for the decimal point.
		
		numFormat = "%" + len + "." + deci + "f";
		
	}  // And done.
	
}
