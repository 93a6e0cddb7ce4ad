/*
 * Computes Levene's W for equality of variance three ways, using absolute deviations from each
 * group's mean, median and 20% trimmed mean. Each version is run as a one-way ANOVA on those
 * deviations, and the results are kept in fields. ComputeLevenesWs must run first, because
 * getLeveneW and addLeveneOutput only read those fields. Invalid entries are stored in devData as
 * a sentinel double that every private sum helper skips.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.Output;
import org.jalsanor.ProbabilityDistributions.F;

public class LevensTest {
	/**
	 * Used twice: first as the longest group's size to allocate devData, then within each pass as
	 * the total count of valid deviations.
	 */
	private int N; //max number of obs in any group
	private int K; //number of groups
	private double[][] devData; //K x N buffer for computations
	private int[] n; //obs in each group
	/**
	 * Any deviation slot equal to this sentinel is skipped by validN, Sum and SumX2.
	 */
	private final double missingData = -9916543.46157441; //flag double for missing data 
	private double wMean; //w value based on mean 
	private double wMedian; //w value based on median
	private double wTrimmedMean; //w value based on trimmed mean
	private double pMean; //p value based on Mean
	private double pMedian; //p value based on median
	private double pTrimmedMean; //p value based on trimmed mean
	/**
	 * Both are recomputed in every pass. The values kept are from the last pass, and the valid
	 * counts are the same in all three passes.
	 */
	private int dfBetween,dfWithin;
	
	/**
	 * Requires devData and n to be allocated with the current K and N first.
	 */
	private void initData() {
		for (int k = 0; k < K; k++){
			for (int j = 0; j < N; j++){
				devData[k][j]=0;
			}
		}
		for (int k = 0; k < K; k++) {
			n[k]=0;
		}
	}

	/**
	 * Counts non-sentinel entries among the first n[k] slots of group k.
	 */
	private int validN(int k) {
		int L = 0;
		for (int j = 0; j < n[k]; j++) {
			if (devData[k][j] != missingData) {
				L++;
			}
		}
		return L;
	}
	private double Sum(int k) {
		double L = 0;
		for (int j = 0; j < n[k]; j++) {
			if (devData[k][j] != missingData) {
				L = L + devData[k][j];
			}
		}
		return L;
	}

	private double SumX2(int k) {
		double L = 0;
		for (int j = 0; j < n[k]; j++) {
			if (devData[k][j] != missingData) {
				L = L + Math.pow(devData[k][j],2);
			}
		}
		return L;
	}

	public void ComputeLevenesWs(ArrayList<String>[] myData) {
		int k;
		int j;
		int minN;
		double myDev;
		K = myData.length;
		//NEED TO INITIALIZE N /missing value
		N = myData[0].size();
		for (int i=1; i < K; i++){
			if(myData[i].size()>N){
				N=myData[i].size();
			}
		}
		n = new int[K];
		devData = new double[K][N];
		initData();
		double wDenom = 0;
		double wNumer = 0;
		double sumGLevel = 0;
		double sumOverAll = 0;
		double sumOverAll2 = 0;
		QuantStats myQS = new QuantStats();
		double myMeasure;
		for (int measure=0; measure < 3; measure++) {
			for (k = 0; k < K; k++) {
				// n[k] is the raw list size, including invalid entries, which later become
				// sentinels.
				n[k]=myData[k].size();
				myQS.computeQuants(myData[k]);
				if (measure == 0)
					myMeasure = UniStat.Mean(myData[k]);
				else if (measure==1)
					myMeasure = myQS.getQ2();
				else {
					// Trimming is applied after computeQuants on the same QuantStats object, so
					// the order of these calls matters.
					myQS.trimData(0.2);
					myMeasure = myQS.getTrimMean();
				}
				for (j = 0; j < n[k]; j++) {
					if (UniStat.isValid(myData[k].get(j))) {
						myDev = Math.abs(UniStat.getDouble(myData[k].get(j)) - myMeasure);
						devData[k][j] = myDev;
					} else {
						devData[k][j] = missingData;
					}
				}
			}	
			
			//--------
			N = 0;
			sumOverAll = 0;
			sumOverAll2 = 0;
			sumGLevel = 0;
			minN = 9999;
			for (k = 0; k < K; k++) {
				sumOverAll = sumOverAll + Sum(k);
				sumOverAll2 = sumOverAll2 + SumX2(k);
				N = N + validN(k);
				if (validN(k)<minN)
					minN=validN(k);
				// Adds each group's (sum)²/n. A group with no valid values divides by zero.
				sumGLevel = sumGLevel + (Math.pow(Sum(k), 2) / validN(k));
			}

			wDenom = 0;
			wNumer = 0;
			double squaresTotalENK = 0;
			double squaresBetweenEDFn = 0;
			double squaresWithinEDFd = 0;
			k = 0;
			double meanSquaresWithin = 0;
			double meanSquaresTotal = 0;
			dfBetween = 0;
			dfWithin = 0;
			// SSQs do not contain DFs in them!
			squaresTotalENK = sumOverAll2 - (Math.pow(sumOverAll, 2) / N);
			squaresBetweenEDFn = sumGLevel - (Math.pow(sumOverAll, 2) / N);
			squaresWithinEDFd = squaresTotalENK - squaresBetweenEDFn;
			
			int edf = N - 1;
			dfBetween = K - 1;
			dfWithin = edf - dfBetween;
			wNumer = squaresBetweenEDFn / dfBetween;
			wDenom = squaresWithinEDFd / dfWithin;
			double myW;
			// Zero within-group spread would divide by zero, so W is set to -1 instead.
			if (wDenom == 0) {
				myW = -1;
			} else {
				myW = wNumer / wDenom;
			}
			if (measure==0)
				wMean = myW;
			if (measure==1)
				if (minN<4) {
					wMedian = 0;
				} else {
					wMedian = myW;
				}
			if (measure==2)
				if (minN<5) {
					wTrimmedMean=0;
				} else {
					wTrimmedMean = myW;
				}
		}
		// The right-tail F area above each W gives its p-value.
		F fDist = new F(dfBetween,dfWithin);
		pMean = fDist.getRightArea(dfBetween,dfWithin,wMean);
		pMedian = fDist.getRightArea(dfBetween,dfWithin,wMedian);
		pTrimmedMean = fDist.getRightArea(dfBetween,dfWithin,wTrimmedMean);	
	}
	
	public double getLeveneW() {
		return wMean;
	}

	/**
	 * Writes the three-row W/p table below the last used row and returns the next free row.
	 */
	public int addLeveneOutput(Output myOutput) {
		String a;
		int r = myOutput.getRowsUsed()+1;
		int c = 3;
		myOutput.insertText(r++,c-2,"Levene's test for equality of variance:");
		r++;
		myOutput.insertText(r++,c,"Test                    Levene's W       p");
		myOutput.drawHLine(r++,c,47);
		myOutput.insertText(r,c,"Based on Mean:");
		a = String.format("%7.4f %10.4f",wMean,pMean);
		myOutput.insertText(r++,c+26,a);
		myOutput.insertText(r,c,"Based on Median:");
		a = String.format("%7.4f %10.4f",wMedian,pMedian);
		myOutput.insertText(r++,c+26,a);
		myOutput.insertText(r,c,"Based on Trimmed Mean:");
		a = String.format("%7.4f %10.4f",wTrimmedMean,pTrimmedMean);
		myOutput.insertText(r++,c+26,a);
		myOutput.drawHLine(r++,c,47);
		myOutput.insertText(r++,c,"Notes: trimmed mean was trimmed 20%.");
		myOutput.insertText(r++,c,"       df = " + dfBetween + ", " + dfWithin);
		return r;
	}
}
