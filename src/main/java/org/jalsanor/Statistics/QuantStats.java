package org.jalsanor.Statistics;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * This class is used to support several class that need to draw on quantile information. 
 * This includes box plots and quantile plots. 
 * 
 */

public class QuantStats {
	private double workData[];       // sorted, validData
	public final double missingData = -9.91654346157441E06;
	private double q1    = 0;    //quantiles
	private double q2    = 0;
	private double q3    = 0;
	private double h1    = 0;    //hinges
	private double h3    = 0;
	private double min   = 0; //min of the work data, not the raw data
	private double max   = 0; //max of the work data, not the raw data
	private double mean;
	private double lowWisk;      //low whisker
	private double highWisk;     //high whisker
	private double trimMean;     //used for some tests
	private int n;
	private int trimNumber;      //used for some tests
	private int nTrim;           //the value of n if data is trimmed
	private boolean oddNum      = false;
	private ArrayList<Double> lowOuts;
	private ArrayList<Double> highOuts;
	private int rescaleFactor;    //used to track the exponent if data is "tamed"

	public ArrayList<Double> getLowOuts() {return lowOuts;}
	public ArrayList<Double> getHighOuts() {return highOuts;}
	public double getLoWisk() {return lowWisk;}
	public double getHiWisk() {return highWisk;}
	public double getMin(){return min;}
	public double getMax(){return max;}
	public double getQ1()         {return q1;}
	public double getQ2()         {return q2;}
	public double getQ3()         {return q3;}
	public double getH1()         {return h1;}
	public double getH3()         {return h3;}
	public double getQMean()      {return mean;}
	public double getTrimMean()   {return trimMean;}
	public int getTrimNumber()   {return trimNumber;}
	public int getNTrim()         {return nTrim;}
	public boolean NisOdd()      {return oddNum;}

	/**
	 * computes quantile, hinge, and other information for Box Plot construction.
	 * Stores data in Class number line information fields
	 *
	 * @param data
	 *            data used to compute number line information
	 *
	 */
	public void computeQuants(ArrayList<String> data) {
		// this is used to support class BoxPlot.
		q1       = missingData;
		q2       = missingData;
		q3       = missingData;
		h1       =missingData;
		h3       = missingData;
		lowWisk  = missingData;
		highWisk = missingData;
		lowOuts  = new ArrayList<Double>();
		highOuts = new ArrayList<Double>();
		mean     = UniStat.Mean(data);
		oddNum   = false;
		workData = UniStat.getWorkingData(data);
		n        = UniStat.validN(data);
		// With fewer than 3 valid values, the quartiles, hinges and whiskers keep the missingData
		// value, and min, max and workData keep their state from any earlier call.
		if(n < 3) return; //Not enough data to do anything
		// Only the first n entries are sorted, and they stay sorted. trimData relies on this
		// order.
		Arrays.sort(workData, 0, n); //come in messed up, leave sorted
		min = workData[0];
		max = workData[n-1];
		// Odd n, for example n = 7: q2 = w[3], q1 = w[1], h1 = (w[1]+w[2])/2, q3 = w[5]. For n =
		// 9, q1 = (w[1]+w[2])/2 and h1 = w[2].
		if(n % 2 == 1) {
			oddNum = true;
			int startPt = (n+1)/2;
			q2       = workData[startPt - 1];	//n is odd. q2 is just the (n+1)/2th item in order
			if(startPt % 2 == 1){
				startPt = (startPt + 1)/2;	//q1 is the (startPt+1)/2th item in order
				q1       = (workData[startPt - 2] + workData[startPt - 1])/2.0;
				h1       = workData[startPt - 1];
				q3       = (workData[n - startPt + 1] + workData[n - startPt])/2.0;
				h3       = workData[n - startPt];
			} else {
				startPt = startPt/2; 				//q1 is the startPt/2th item in order
				q1       = workData[startPt - 1];
				h1       = (workData[startPt - 1] + workData[startPt])/2.0;
				q3       = workData[n - startPt];
				h3       = (workData[n - startPt - 1] + workData[n - startPt])/2.0;
			}
		} else {			// for even values of n
			int startPt = n/2;
			q2 = (workData[startPt - 1] + workData[startPt])/2.0;
			if(startPt % 2 == 1) {
				startPt = (startPt+1)/2;	//q1 is the (startPt+1)/2th item in order
				q1       = workData[startPt - 1];
				q3       = workData[n - startPt];
				h1       = q1;
				h3       = q3;
			} else{
				startPt = startPt/2;
				q1       = (workData[startPt - 1] + workData[startPt])/2.0;
				q3       = (workData[n - startPt - 1] + workData[n - startPt])/2.0;
				h1       = q1;
				h3       = q3;
			}
		}
		//check.if.less.than.10.values.no.outliers 
		double outLim;
		// Below 10 values the fences are so wide that no outliers are flagged and the whiskers are
		// the min and max.
		if(n < 10) {
			outLim = 9000000000000000.0; //9 quadrillion
		} else {
			// Tukey fences at 1.5·IQR. With q1 = 10 and q3 = 20, values below -5 or above 35 are
			// outliers.
			outLim = 1.5 *(q3 - q1);
		}
		boolean lowWiskFound = false;
		for(int i=0; i < n; i++) {
			double val = workData[i];
			if(val >= q1 - outLim && !lowWiskFound) {
				lowWiskFound = true;
				lowWisk     = val;
			}
			if(val < q1 - outLim) {
				lowOuts.add(val);
			}
			if(val > q3 + outLim) {
				highOuts.add(val);
			}
		}
		boolean highWiskFound = false;
		// Scanning down from the largest value, the first value inside the high fence becomes the
		// high whisker.
		for(int i=n-1; i >= 0; i--) {
			double val = workData[i];
			if(val <= q3 + outLim && !highWiskFound) {
				highWiskFound = true;
				highWisk    = val;
				break;
			}
		}
	} //end of computeQuants()
	
	/**
	 * computes the trimmed mean and sets it to the class variable trimMean
	 *
	 * @param trimPercent
	 *            the percent to remove from each end
	 *
	 */
	public void trimData(double trimPercent) {
		// The cast truncates. n = 19 at 0.1 removes 1 value from each end, leaving nTrim = 17. If
		// nothing is left, the division gives NaN.
		trimNumber = (int)(n * trimPercent);
		trimMean = 0;
		nTrim    = 0;
		for(int i=0; i < n; i++) {
			if(i >= trimNumber && i <= n - trimNumber - 1) {
				trimMean += workData[i];
				nTrim++; //completely independent of other n.
			}
		}
		trimMean /= nTrim;
	}
	
	/**
	 * Returns the power of ten used by the last call to getTamedData.
	 * 
	 * @return rescaleFactor
	 */
	public int getRescaleFactor() {
		return rescaleFactor;
	}
	
	/**
	 * Returns the valid values of the data, in original order, divided by
	 * the power of ten derived from the maximum value.
	 * 
	 * @param data
	 *            the data to rescale
	 * @return the rescaled valid values
	 */
	public double[] getTamedData(ArrayList<String> data) {
		double[] stretched = new double[UniStat.validN(data)];
		// Called only to refresh max, which is updated only when there are at least 3 valid
		// values.
		computeQuants(data);
		double exp = (double)(Math.log10(max));
		rescaleFactor = (int)(exp);
		// The cast truncates toward zero, so a negative exponent is lowered by one. For max =
		// 0.00063, log10 = -3.2 gives -4, and values become 6.3. For max = 4530, the factor is 3.
		if( exp < 0) rescaleFactor--;//-3.2 becomes -4, not -3
		int i = 0;
		// data is in the original order here
		for (String num : data) {
			if (UniStat.isValid(num)) {
				stretched[i] = UniStat.getDouble(num);
				stretched[i] = stretched[i] / Math.pow(10, rescaleFactor);
				i++; //only includes valid data
			}
		}
		return stretched;
	} 

} //end of class
