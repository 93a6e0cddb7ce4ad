/*
 * Runs a permutation test of the correlation between two variables and writes a text report.
 * PermCorr gets the two variables from a dialog, computes their descriptive statistics and Pearson
 * r with its two-tailed p, then hands the data to PermCorr_Work, whose own dialog sets up and runs
 * the trials. PermCorr_Work supplies Spearman rho, the critical-trial counts and the test
 * settings. These counts become probabilities and, for random permutations, 95% intervals, and
 * everything is laid out in boxes on the Output buffer, which is flushed at the end.
 */
package org.jalsanor.Statistics.PermutationTests;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.MultVar_Dialog;
import org.jalsanor.ProbabilityDistributions.R;
import org.jalsanor.ProbabilityDistributions.SpearmanRho;
import org.jalsanor.Statistics.BiVarStats;
import org.jalsanor.Statistics.UniStat;

public class PermCorr_Out {
	
	private boolean ready = false;
	/**
	 * Replaced on every PermCorr call by an R distribution with N - 2 degrees of freedom.
	 */
	R rDist;
	
	/**
	 * Returns false if either dialog is cancelled or left unfinished, in which case nothing is
	 * written to the output; returns true once the report has been flushed.
	 */
	public boolean PermCorr(DataManager D,
							Output output) {
		
		boolean ok = false;
		
		// Open the Dialog to get the necessary
		// information from the user.
		
		MultVar_Dialog infoDiag = new MultVar_Dialog();
		
		infoDiag.createDialog(D);
		
		infoDiag.showPermCorrDiag();
		
		if (!infoDiag.runTheAnalysis()) return ok;
		
		ArrayList[] progData = new ArrayList[2];
		
		progData[0] = new ArrayList<Double>();
		progData[1] = new ArrayList<Double>();
		
		ArrayList varNames = infoDiag.getVarLabels();
		
		// Only slots 0 and 1 are read afterwards, as the first and second chosen variables.
		progData = infoDiag.getData();
		
		varNames = infoDiag.getVarLabels();
		
		/* Perform Analysis of Univariate Descriptive Stats. */
		
		// Pre-permutation descriptive calculations
		
		int N = UniStat.validN(progData[0]);
		// Product of the two variances; its square root is the product of the standard deviations,
		// so variances 4 and 9 give 6. It is zero whenever either variable is constant, which
		// skips the correlation.
		double sdProduct = UniStat.Variance(progData[0]) *
				UniStat.Variance(progData[1]);
		sdProduct = Math.sqrt(sdProduct);
		BiVarStats bivar = new BiVarStats();
		
		// -PI marks a value that could not be computed
		
		double TClass = -Math.PI;
		// Later lines find the sentinel by exact equality, so r and pT2 must receive this same
		// value to be printed as "*.****".
		double RClass = -Math.PI;
		double pRhoDist = 0.0;
		double pT2 = 0.0;
		
		double rho;
		double r;
		double dTmp;
		
		/* Pearson r and Spearman Rho */
		
		rDist = new R(N - 2);
		
		if (sdProduct == 0.0) {
			r = RClass;			
			RClass = -Math.PI;
			pT2 = RClass;
		} else {
			bivar.computeBivar(progData);
			r = bivar.getCorr();
			// With a perfect correlation no p is looked up and pT2 takes the sentinel, but r keeps
			// its value and is still printed.
			if (Math.abs(r) == 1.0){
				RClass = -Math.PI;
				pT2 = RClass;
			} else {
				pT2 = rDist.getTwoTails(N - 2, r);
			}
		}
		
		/* Setup permutation test and run it */
		
		PermCorr_Work PC = new PermCorr_Work();
		// Opens the second dialog and runs the permutation trials on the same data.
		PC.displayRM2Diag(progData);
		
		// Check that parameters were successfully
		// obtained from the dialog...
		
		if (!PC.isDone()) return ok;
		
		/* Get the output parameters and calculations
		 * from the permuatation analyses.
		 */
		
		rho = PC.getRho();
		int RH = (int) PC.getIS();
		
		int P1 = (int) (RH - 2);
		
		// For positive rho, mirror the rank statistic
		if (rho > 0) {
			// N*(N*N-1) is (N-1)N(N+1) times N, so it is always divisible by 3 and the integer
			// division is exact; for N = 5 this gives 40, so P1 = 40 - RH - 2.
			P1 = N * ((int) Math.pow(N, 2.0) - 1) / 3 - RH - 2;
		}
		
		SpearmanRho SR = new SpearmanRho();
		pRhoDist = SR.prho(N, P1);
		
		// Doubles the one-tail probability from prho to give the two-tailed value.
		double rPrec = (2.0 * pRhoDist);

		// Now for the permutation analysis
		// information
		
		double dCrit1 = PC.getCritical1();
		double dCrit2 = PC.getCritical2();
		// Proportion of trials at least as extreme as the criterion, so 25 critical trials out of
		// 1000 give 0.025.
		double dNum1 = (dCrit1 / PC.getTrials());
		double dNum2 = (dCrit2 / PC.getTrials());
		// Half-width of a 95% normal interval for a binomial proportion: with p = 0.025 and 1000
		// trials, sqrt(0.025 * 0.975 / 1000) is about 0.00494, times 1.95996 gives about 0.00968.
		double dSE = (Math.sqrt(dNum1 * (1.0 - dNum1) / PC.getTrials()));
		dSE = dSE * 1.95996;
		double dSE2 = (Math.sqrt(dNum2 * (1.0 - dNum2) / PC.getTrials()));
		dSE2 = dSE2 * 1.95996;
		
		/* Here we send data to the output routine
		 * to draw the screen.
		 */
		
		output.initOutput();
		
		String outLine = "";
		
		// Starts a new page unless 46 lines remain, so the whole report stays on one page.
		if (output.linesFree() < 46) {
			
			output.addBreak();
		}
		
		output.centerText(1, "Permutation Test -- Correlation " +
		"Between Two Variables");
		
		int ROW = 5;
		int COL = 3;
		
		// Box arguments are top row, left column, bottom row and right column.
		output.drawBox(ROW - 1, COL - 2, ROW + 8, COL + 41);
		output.insertText(ROW - 2, COL - 2, "Descriptive Statistics:");
		
		outLine = String.format("          %14s  %14s", varNames.get(0),
		varNames.get(1));
		
		output.insertText(ROW, COL, outLine); ROW++;
		output.insertText(ROW, COL, "          --------------  " +
		"--------------"); ROW++;
		outLine = String.format("Valid n   %14d  %14d", UniStat.validN(progData[0]),
		UniStat.validN(progData[1]));
		output.insertText(ROW, COL, outLine); ROW++;
		outLine = String.format("Mean      %14.4f  %14.4f", UniStat.Mean(progData[0]),
		UniStat.Mean(progData[1]));
		output.insertText(ROW, COL, outLine); ROW++;
		outLine = String.format("Variance  %14.4f  %14.4f", UniStat.Variance(progData[0]),
		UniStat.Variance(progData[1]));
		output.insertText(ROW, COL, outLine); ROW++;
		outLine = String.format("Std. Dev  %14.4f  %14.4f", UniStat.StdDev(progData[0]),
		UniStat.StdDev(progData[1]));
		output.insertText(ROW, COL, outLine); ROW++;
		// Tee characters join the divider line to the box sides.
		output.insertText(ROW, COL - 2, "\u251c");
		output.insertText(ROW, COL + 41, "\u2524");
		output.drawHLine(ROW, COL - 1, COL + 40); ROW++;
		outLine = String.format("      Covariance:%14.4f", bivar.getCovar());
		output.insertText(ROW, COL, outLine); ROW++;
		
		// Second box sits beside the first, starting on the same row.
		ROW = 5;
		COL = 51;
		
		output.drawBox(ROW - 1, COL - 2, ROW + 6, COL + 23);
		output.insertText(ROW - 2, COL - 2, "Correlations:");
		
		if (r != RClass) {
			outLine = String.format("Pearson r:    %8.4f", r);			
		} else {
			outLine = String.format("Pearson r:    %8s", "*.****");
		}
		output.insertText(ROW, COL, outLine); ROW++;
		outLine = String.format("df:           %8s", N - 2);
		output.insertText(ROW, COL, outLine); ROW++;
		if (pT2 != TClass) {
			outLine = String.format("p (2-tail):   %8.4f", pT2);
		} else {
			outLine = String.format("p (2-tail):   %8s", "*.****");
		}
		output.insertText(ROW, COL, outLine); ROW++;
		output.insertText(ROW, COL - 2, "\u251c");
		output.insertText(ROW, COL + 23, "\u2524");
		output.drawHLine(ROW, COL - 1, COL + 22); ROW++;
		// Rho is hidden whenever r holds the sentinel, which happens only when a variable is
		// constant.
		if (r != RClass) {
			outLine = String.format("Spearman Rho: %8.4f", rho);
		} else {
			outLine = String.format("Spearman Rho: %8s", "*.****");
		}
		output.insertText(ROW, COL, outLine); ROW++;
		outLine = String.format("p (2-tail):   %8.4f", rPrec);
		output.insertText(ROW, COL, outLine); ROW++;
		
		// Moves below the correlation box, which ends above the descriptive box's bottom edge.
		ROW = ROW + 6;
		COL = 3;
		
		// Test type 1 is all permutations and 2 is random permutations; the random box is five
		// rows taller for the interval lines.
		if (PC.getTestType() == 1) {
			output.drawBox(ROW - 1, COL - 2, ROW + 13, COL + 66);			
		} else {
			output.drawBox(ROW - 1, COL - 2, ROW + 18, COL + 66);
		}
		output.insertText(ROW - 2, COL - 2, "Permutation Test:");
		
		String ss = "All Possible Permutations";
		if (PC.getTestType() == 2) { ss = "Random Permutations"; }
		outLine = String.format("Permutation Approach:                   %25s",
		ss);
		output.insertText(ROW, COL, outLine); ROW++;
		outLine = String.format("Criterion (Pearson r):                  %25.4f",
		PC.getCriterion());
		// Statistic type 2 means the criterion is a Spearman rho, so only the label changes.
		if (PC.getStatType() == 2) {
			outLine = String.format("Criterion (Spearman Rho):               %25.4f",
			PC.getCriterion());			
		}
		output.insertText(ROW, COL, outLine); ROW++;
		
		if (PC.getTestType() == 1) {
			outLine = String.format("Total Number of Permutations:           %25.0f",
			(double) PC.getTrials());
		} else {
			outLine = String.format("Number of Random Permutations:          %25.0f",
			(double) PC.getTrials());
		}
		output.insertText(ROW, COL, outLine); ROW++;
		
		ROW++;
		output.insertText(ROW, COL, "Results"); ROW++;
		outLine = String.format("  # Critical Trials - Same Direction:      %22.0f",
		dCrit1);
		output.insertText(ROW, COL, outLine); ROW++;
		outLine = String.format("  # Critical Trials - Reverse Direction:   %22.0f",
		dCrit2);
		output.insertText(ROW, COL, outLine); ROW++;
		outLine = String.format("  # Critical Trials - Both Directions:     %22.0f",
		dCrit1 + dCrit2);
		output.insertText(ROW, COL, outLine); ROW++; ROW++;
		
		ss = "Exact Probabilities";
		if (PC.getTestType() == 2) { ss = "Estimated Probabilities"; }
		output.insertText(ROW, COL, ss); ROW++;
		outLine = String.format("  Probability - Same Direction:    %30.5f",
		dNum1);
		output.insertText(ROW, COL, outLine); ROW++;
		outLine = String.format("  Probability - Reverse Direction: %30.5f",
		dNum2);
		output.insertText(ROW, COL, outLine); ROW++;
		outLine = String.format("  Probability - Both Directions:   %30.5f",
		dNum1 + dNum2);
		output.insertText(ROW, COL, outLine); ROW++;
		
		// Intervals are printed only for random permutations, since exact enumeration has no
		// sampling error.
		if (PC.getTestType() == 2) {
			ROW++;
			output.insertText(ROW, COL, "95% Confidence Intervals"); ROW++;
			outLine = String.format("  CI for P - Same Direction:       %21.5f, %7.5f",
			dNum1 - dSE, dNum1 + dSE);
			output.insertText(ROW, COL, outLine); ROW++;
			outLine = String.format("  CI for P - Reverse Direction:    %21.5f, %7.5f",
			dNum2 - dSE2, dNum2 + dSE2);
			output.insertText(ROW, COL, outLine); ROW++;
			dTmp = dNum1 + dNum2;
			// The both-directions interval uses the summed proportion, not the two separate
			// half-widths.
			double dSE3 = Math.sqrt(dTmp * (1.0 - dTmp)/ PC.getTrials());
			dSE3 = dSE3 * 1.95996;
			outLine = String.format("  CI for P - Both Directions:      %21.5f, %7.5f",
			dTmp - dSE3, dTmp + dSE3);
			output.insertText(ROW, COL, outLine); ROW++;			
		}
		
		// Draws the closing rule on the first row below everything written.
		int ROWS = output.getRowsUsed() + 1;
		
		output.drawHLine(ROWS, 0, 79);
		ROWS++;
		
		// Output the BUFFER
		
		output.outputBuffer();
		
		return true;
	}
}
