package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.ProbabilityDistributions.T;

/**
 * A grab bag of static functions shared by the various stat classes.
 */
public class UniStat {
	
	/*
	 * Elements within an ArrayList may be validated as to whether they hold valid data.
	 * A valid data element is a non-empty String that can be converted to  valid Numerical data.
	 */

	/**
	 *  This method validates a String as possible numeric data.
	 *  This function tests the input String according to this predicate
	 *    If String a) is anything at all and b) can be converted to double data, then its value is true.
	 *    Otherwise (empty or nonNumeric data), it returns false.
	 *     
	 * @param valString   (raw String data, most likely)
	 * @return boolean (true = valid input data)
	 */
	public static boolean isValid( String valString ) {
		
		// A null input is not caught here, and Double.valueOf throws a NullPointerException for
		// it. Strings such as "NaN" or " 3 " parse, so they count as valid.
		if ( "".equals(valString) ) return false;

		boolean o = true;
		try {
			Double.valueOf( valString ).doubleValue();
		} catch (NumberFormatException e) {
			o = false;
		}
		
		return o;
	}
	
	/**
	 * Returns a double number, checking each String
	 * @param valString - String data
	 * @return Double number returned
	 */
	public static Double getDouble( String valString ) {
		
		// Unparsable text yields 0 plus a console warning, so callers filter with isValid first.
		double o = 0.00;
		try {
			 o = Double.valueOf( valString ).doubleValue();
		} catch ( NumberFormatException e) {
			System.out.println("Warning!  Bad Data! (returned from getDouble)");
		}
		return o;
	}

	/**
	 * Returns an int number, checking each String
	 * @param valString - String data
	 * @return int number returned (rounded)
	 */
	public static int getInt( String valString ) {
		
		double o = 0.00;
		try {
			 o = Double.valueOf( valString ).doubleValue();
		} catch ( NumberFormatException e) {
			System.out.println("Warning!  Bad Data!  (returned from getInt)");
		}
		// Math.round rounds halves upward: "2.5" gives 3 and "-2.5" gives -2.
		return (int)Math.round(o);
	}

	/**
	 * Total number of valid data in an ArrayList.
	 *  
	 * @param rawData The original list of data stored in a String-based ArrayList
	 * @return Number of (valid) Data from Stat
	 */
	public static int validN( ArrayList<String> rawData ) {
		
		int o = 0;
		for (String str: rawData) if (isValid( str) ) o++;

		return o;
	}

	/**
	 * Sum of an ArrayList
	 * 
	 * @param Data
	 * @return the Sum of an ArrayList
	 */
	public static double Sum( ArrayList<String> ds ) {
		double o = 0.0;
		for (String str: ds ) {
			if ( isValid( str) ) o += getDouble(str);
		}
		
		return o;
	}

	/**
	 * Sum of Squares 
	 * 
	 * @param Data
	 * @return Sum of Squares 
	 */
	public static double SumX2( ArrayList<String> ds ) {
		
		double o = 0.0;
		for (String str: ds) { 
			if (isValid( str) ) {
				double temp = getDouble(str);
				temp = temp * temp;
				o += temp;
			}
		}
		
		return o;
	}

	
	/**
	 * Calculates the Mean
	 * 
	 * @param Data
	 * @return Mean
	 */
	public static double Mean( ArrayList<String> ds ) {

		// With no valid entries this is 0/0, which gives NaN.
		return Sum(ds) / validN(ds);
	}

	/**
	 * Minimum Value
	 * 
	 * @param Data
	 * @return Min Value
	 */
	public static double Min( ArrayList<String> ds ) {
		// With no valid entries, the starting value of 9e15 is returned unchanged.
		double o = 9e15;
		for (String str : ds ) {
			if (isValid( str) ) {
				if (getDouble(str) < o) o = getDouble(str);
			}
		}
		return o;
	}

	/**
	 * Maximum Value
	 *
	 * @param Data
	 * @return Max Value
	 */
	public static double Max( ArrayList<String> ds  ) {
		// With no valid entries, the starting value of -9e15 is returned unchanged.
		double o = -9e15;
		for (String str : ds ) {
			if (isValid( str) ) {
				if (getDouble(str) > o) o = getDouble(str);
			}
		}
		return o;
	}
	
	
	/**
	 * Sum of Squared Deviates 
	 * 
	 * @param Data
	 * @return Sum of Squared Deviates
	 */
	public static double SS( ArrayList<String> ds ) {

		double ssD = 0;
		// The mean is computed once, before the loop, rather than for each element.
		double meanD = Mean(ds); 
		
		for (String str: ds) { 
			if (isValid( str) ) {
				double temp = getDouble(str);
				temp = temp - meanD;
				temp = temp * temp;
				ssD += temp;
			}
		}
		
		return ssD;
	}

	/**
	 * Calculates the Variance
	 * 
	 * @param Data
	 * @return Variance
	 */
	public static double Variance( ArrayList<String> ds  ) {

		// This is the sample variance over n-1; a single valid value gives 0/0, which is NaN.
		return SS( ds ) / (validN( ds ) - 1);
	}

	/**
	 * Standard Deviation
	 * 
	 * @param Data
	 * @return Standard Deviation
	 */
	public static double StdDev(  ArrayList<String> ds ) {

		return Math.sqrt( Variance( ds) );
	}

	/**
	 * Standard Error
	 * 
	 * @param Data
	 * @return Standard Error
	 */
	public static double StdErr( ArrayList<String> ds ) {

		return StdDev( ds ) / Math.sqrt( validN( ds ) );
	}
	
	/**
	 * calculate Skewness
	 * 
	 * @param Data
	 * @return Skewness
	 */
	public static double Skewness( ArrayList<String> ds) {
		double sumCubes = 0.00;
		double sumSquares = 0.00;
		double countElements = 0.00;
		double mean = Mean(ds);
		
		for (String str: ds) { 
			if (isValid( str) ) {
				double dev = getDouble(str) - mean;
				sumCubes += Math.pow( dev,  3.00 );
				sumSquares += Math.pow( dev,  2.00 );
				
				countElements++;
			}
		}
		
		// This is the adjusted sample skewness. It needs at least 3 valid values, since the (n-2)
		// factor is zero when n is 2.
		double output = sumCubes / countElements;
		output *= Math.pow( countElements, 2.00 );
		output /= ((countElements - 1.00) * (countElements - 2.00));
		output /= Math.pow( ((sumSquares / countElements) * (countElements / (countElements - 1.00))), 1.50 );
		
		return output;
	}
	
	/**
	 * Calculate kurtosis
	 * 
	 * @param Data
	 * @return Kurtosis
	 */
	public static double Kurtosis( ArrayList<String> ds) {
		double sumSquares = 0.00;
		double sumQuads = 0.00;
		double countElements = 0.00;
		double mean = Mean(ds);
		
		for (String str: ds) { 
			if (isValid( str) ) {
				double dev = getDouble(str) - mean;
				sumQuads += Math.pow( dev,  4.00 );
				sumSquares += Math.pow( dev,  2.00 );
				
				countElements++;
			}
		}
		
		double varianceELes = sumSquares / countElements;
		// This is sample excess kurtosis. The (n-3) factor needs at least 4 valid values.
		double output = (countElements + 1.00) * (sumQuads / countElements);
		output -= (3  * (countElements - 1.00) *  Math.pow( varianceELes, 2.00 ) );
		output *= ( Math.pow( countElements, 2.00 ) / ((countElements - 1.00) * (countElements - 2.00) * (countElements - 3.00)) );
		output /= Math.pow( (varianceELes * (countElements / (countElements - 1.00) ) ), 2.00 );

		return output;
	}
	
	/**
	 * calculate Lower Bound of Confidence Interval for a Mean
	 * 
	 * @param Data Range to test
	 * @param Probability  - ex: .05
	 * @return Lower Limit
	 */
	public static double CI_LL( ArrayList<String> ds, double prob) {
		// Degrees of freedom are the count of valid entries minus one.
		double dF = (double)validN( ds ) - 1.00;
		T tDist = new T( dF );
		double oLimit = tDist.quantile( prob, true, false );		

		// The limit is the mean plus the quantile times the standard error, so which side of the
		// mean it falls on depends on the sign of the quantile.
		return Mean( ds) + (oLimit * StdErr( ds ));
	}
	
	/**
	 * calculate Upper Bound of Confidence Interval for a Mean
	 * 
	 * @param Data Range to test
	 * @param Probability  - ex: .05
	 * @return Upper Limit
	 */
	public static double CI_UL( ArrayList<String> ds, double prob) {
		double dF = (double)validN( ds ) - 1.00;
		T tDist = new T( dF );
		double oLimit = tDist.quantile( prob, false, false );		

		return Mean( ds ) + (oLimit * StdErr( ds ));
	}

	
	/**
	 * calculate the Coefficient of Variation
	 * 
	 * @param Data
	 * @return CoeffVari
	 */
	public static double CV (ArrayList<String> ds) {

		double outnum = 0.00;
		// A zero mean returns 0 instead of dividing by zero; abs keeps the result non-negative for
		// negative means.
		if ( Mean( ds) != 0.00 )
			outnum = StdDev( ds )/ Math.abs(Mean( ds) );

		return outnum;
	}
	
	// ===================================================================================================
	
	// ===================================================================================================
	// Functions for working with missing data
	//

	/**
	 * test for any Missing data within the numeric data of an array list of Strings
	 * 
	 * @param rawData
	 * @return (boolean) true if any missing data in the ArrayList<String> 
	 */
	public static boolean anyMissData( ArrayList<String> rawData ) {
		boolean o = false;
		// Every invalid entry counts as missing, including empty strings.
		for (String str: rawData) { if ( !isValid(str)  ) o = true; }
		return o;
	}

	
	/**
	 * returns number of Missing data within the numeric data of an array list of Strings
	 * 
	 * @param rawData
	 * @return (int) number of missing data in an array list
	 */
	public static int numMissData( ArrayList<String> rawData ) {
		int o = 0;
		for (String str : rawData) { if ( !isValid(str)  ) o++; }
		return o;
	}

	/**
	 * Validates two String lists at one subscript of the data sheets
	 *  
	 * @param ouTable - array of ArrayList<String>'s
	 * @return true if both lists hold valid data at that subscript
	 */
	public static boolean validPair( ArrayList<String>[] ouTable, int jj) {
		boolean o = false;
		// Both lists must have an element at jj, otherwise get throws.
		if ( UniStat.isValid( ouTable[0].get(jj)) && UniStat.isValid( ouTable[1].get(jj) ) ) o = true;
		
		return o;
	}
	
	/**
	 * 2-element subtraction at one point
	 * 
	 * @param ouTable
	 * @param jj
	 * @return the difference score of the first list minus the second at that point
	 */
	public static double diffScorexx( ArrayList<String>[] ouTable, int jj) {
		// There is no validity check here; invalid entries become 0 through getDouble, so callers
		// check validPair first.
		return getDouble( ouTable[0].get(jj))  - getDouble( ouTable[1].get(jj));
	}

	//-----------------------------------------------------------------
	//  STATISTICAL METHODS
	//
	
	/**
	 * Returns t for independent groups
	 * 
	 * @param ArrayList<String>
	 * @return the independent groups t statistic
	 */
	public static double getIndependentT( ArrayList<String>[] ouTable) {
		// The pooled variance uses df n1+n2-2 and is scaled by 1/n1+1/n2. With SS 8 and 10 and n 5
		// and 5, this is 18/8=2.25, times .4 gives .9, so the standard error is .949.
		double pooled_StdErr = (SS( ouTable[0] ) + SS( ouTable[1]))
				            / (validN( ouTable[0] ) + validN( ouTable[1] ) - 2);
		pooled_StdErr *= ((1.00 / validN( ouTable[0] )) + (1.00 / validN( ouTable[1] )) );
		pooled_StdErr = Math.sqrt( pooled_StdErr);
		double tFigure = (Mean( ouTable[0] ) - Mean(ouTable[1])) / pooled_StdErr;
		return tFigure;
	}

	/*
	 * Returns the advertised F as the CRF statistic
	 */
	public static double getCRF ( ArrayList<String>[] ouTable ) {
		
		double tot_x = 0.0;
		double totSqu_x = 0.0;
		double sumAs = 0.0;
		double tot_N = 0.0;
		double w_Dev = 0.0;
		for (int j = 0; j < ouTable.length; j++) {
			tot_x += Sum( ouTable[j]);
			totSqu_x += SumX2( ouTable[j]);
			sumAs += (Math.pow(Sum( ouTable[j]), 2.0) / validN( ouTable[j]));
			tot_N += validN( ouTable[j]);
			w_Dev += validN( ouTable[j]) - 1;
		}
		// This is a one-way ANOVA: SS_T is the total and SS_A is the between-groups sum.
		double SS_T = totSqu_x - (tot_x * tot_x / tot_N);
		double SS_A = sumAs - (tot_x * tot_x / tot_N);
		// SS_S holds the within-groups sum divided by its df, so F is the between mean square over
		// the within mean square, with k-1 df for the groups.
		double SS_S = (SS_T - SS_A) / w_Dev;
		double F = (SS_A / (ouTable.length - 1.0));
		F /= (SS_S);
		
		return F;
	}
	
	/**
	 * Computes the raw numeric data in the form of an array.
	 * 
	 * @param ouTable:  An ArrayList [String]
	 * @return An array of double.
	 */
	public static double[] getWorkingData( ArrayList<String> ouTable) {
		
		// The array is sized by the count of valid entries; invalid entries are skipped and the
		// order is kept.
		double[] outArray = new double[ UniStat.validN( ouTable )] ;
		int j = 0;
		for ( String str: ouTable) { 
			if ( UniStat.isValid(str)) {
				outArray[j] = UniStat.getDouble( str);
				j++;
			}
		}
		return outArray;
	}
	
	/**
	 * Returns the Mean of an input array of Doubles
	 * 
	 * @param inData An array of doubles
	 * @return The mean as a double
	 */
	public static double getWorkingMean( double[] inData) {
		double sum = 0;
		for ( double d : inData ) sum += d;
		
		// An empty array gives 0/0, which is NaN.
		return ( sum / inData.length);
	}
	
	/**
	 * Returns the Standard Deviation of an input array of Doubles
	 * 
	 * @param inData An array of doubles
	 * @return The standard Deviation as a double
	 */
	public static double getWorkingSD( double[] inData) {
		
		double aMean = UniStat.getWorkingMean( inData);
		double sse = 0;
		for ( double d : inData) {
			sse += (d - aMean) * (d - aMean);
		}
		
		// This uses n-1, so a one-element array gives 0/0, which is NaN.
		return Math.sqrt( sse / (inData.length -1));
	}

} // -- End UniStat
