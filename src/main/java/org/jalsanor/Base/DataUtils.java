/*
 * Parses text as a double: isaDouble reports whether Double.valueOf accepts it, and getDouble
 * returns that value or NaN.
 */
package org.jalsanor.Base;

public class DataUtils {

	public static boolean isaDouble (String arg) {
		boolean is = true;
		double num1 = 0.0;
		
		try {
			num1 = Double.valueOf(arg).doubleValue();
		} catch (NumberFormatException e) {
			is = false;
		}
		
		return is;
		
	}
	
	public static Double getDouble (String arg) {
		
		double val = 0f;
		
		if (isaDouble (arg)) {
			val = Double.valueOf(arg).doubleValue();
		}
		else {
			System.out.println("Not a double");
			val = Double.NaN;
		}
		
		return val;
	}

	
	public static boolean isStrPositive(String s) {
		boolean answer = false;
		
		// Zero counts as positive; NaN fails the comparison, so unparsable text yields false.
		if (getDouble(s) >= 0.)
			answer = true;
		
		return answer;
	}

}
