/*
 * Runs a permutation-based multiple-comparison analysis on groups of numeric values and writes a
 * text report. PermMC takes the groups from a dialog, hands them to PermMC_Work for the random
 * trials, then draws descriptive statistics, a matrix of pairwise mean differences, a matrix of p
 * values and, for three or more groups, a Bonferroni table into the Output buffer. It returns
 * false when either dialog ends without a run, and true once the report is written out.
 */
package org.jalsanor.Statistics.PermutationTests;

import java.math.BigInteger;
import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.Statistics.UniStat;

public class PermMC_Out {
	
	public boolean PermMC(DataManager myData, Output output) {
		boolean result = false;
		int n, row, col;
		int[] groupSizes;
		ArrayList<String> groupLabels = new ArrayList<String>();
		
		BasicCR_Dialog summary = new BasicCR_Dialog();
		summary.createDialog(myData);
		summary.showPerm3CRDiag();
		// The user closed the group dialog without asking for the analysis, so nothing is computed
		// or printed.
		if (!summary.runTheAnalysis()) return result;
		
		ArrayList<String>[] workArray; 
		
		// With a coded variable, each group label selects its own list from column 0 of that
		// group's data; otherwise each chosen variable is a group and its name is the label.
		if (summary.isCoded()) {
			groupLabels = summary.getGroupLabels();
			n = groupLabels.size();
			workArray = new ArrayList[n];
			for (int i=0; i<n; i++) 
				workArray[i]= summary.getData()[i][0];
		}
		else {
			n = summary.getData()[0].length;
			workArray = new ArrayList[n];
			workArray = summary.getData()[0];
			groupLabels = summary.getVarLabels();
		}
		
		int k = 0, totalN = 0, df2 = 0;
		groupSizes = new int[n];
		double ss_total = 0., scrterms = 0., ss_within = 0.;
		
		for (int i=0; i<n; i++) {
			ss_total += UniStat.Sum(workArray[i]);
			scrterms += UniStat.SumX2(workArray[i]);
			totalN += UniStat.validN(workArray[i]);
			ss_within += Math.pow(UniStat.Sum(workArray[i]),2) 
							/ UniStat.validN(workArray[i]);
		}
		// Main analytical variables are all now initialized
		
		PermMC_Work myMCWork = new PermMC_Work();
		myMCWork.displayBS3Diag(workArray);		
		// Stops with false if the permutation run was cancelled or never finished, so no partial
		// report is drawn.
		if (!myMCWork.isDone()) return result;
				
		double trials = myMCWork.getTrials();
		
		output.initOutput();
		if (output.linesFree() < 45) output.addBreak();
		
		output.centerText(1, "Permutation Test -- Multiple Comparisons");
		row=5;
		col=3;
		// The box encloses the header row, the divider and n group rows; for n = 3 it runs from
		// row 4 to row 10, with groups on rows 7 to 9.
		output.drawBox(row-1, col-2, row+2+n, col+43);
		output.insertText(row-2, col-2, "Descriptive Statistics:");
		output.insertText(row, col, "Group         N        Mean       Std. Dev");
		row++;
		output.insertText(row, col-2, "\u251C");
		output.insertText(row, col+43, "\u2524");
		output.drawHLine(row, col-1, col+42);
		row++;
		for (int i=0; i<n; i++) {
			output.insertText(row, col, groupLabels.get(i));
			output.insertText(row, col+12, 
					String.format("%3d %12.4f %12.4f", 
					UniStat.validN(workArray[i]), UniStat.Mean(workArray[i]), 
					UniStat.StdDev(workArray[i])));
			row++;
		}
		// Now outputs the multiple comparison test
		col=3;
		row=row+2;
		double[][] criterion = myMCWork.getCriterion();		
		output.insertText(row++, col, "Mean Differences (Row - Column):");
		row++;
		// Twelve leading spaces, then 11 characters per group (width 10 plus a space), which is
		// why the matrix borders below use col+11+(11*n).
		String line = "            ";
		
		for (int i=0; i<n; i++) 
			line += String.format("%10s",groupLabels.get(i)) + " ";
		output.insertText(row++, col, line);
		output.insertText(row, col+11, "\u250C");
		output.drawHLine(row, col+12, col+11+(11*n));
		output.insertText(row++, col+11+(11*n)+1, "\u2510");
		line = "     Means:\u2502";
		for (int i=0; i<n; i++) 
			line += String.format("%10.2f", UniStat.Mean(workArray[i])) + " ";
		output.insertText(row++, col, line + "\u2502");
		output.insertText(row, col+11, "\u251C");
		output.drawHLine(row, col+12, col+11+(11*n));
		output.insertText(row++, col+11+(11*n)+1, "\u2524");
		// Columns 14 and 15+11n are the left and right edges of the matrix, that is col+11 and
		// col+12+11n with col at 3.
		output.drawVLine(14, row, row + n - 1);
		output.drawVLine(15+(11*n), row, row + n - 1);
		for (int i=0; i<n; i++) {
			line = String.format("%10s", groupLabels.get(i)) + ":";
			output.insertText(row++, col, line);
		}
		output.insertText(row, col+11, "\u2514");
		output.drawHLine(row, col+12, col+11+(11*n));
		output.insertText(row, col+11+(11*n)+1, "\u2518");
		col = 15;
		// Moves back to the first group row, because the label loop advanced row n times.
		row = row - n;
		// Only the upper triangle is filled: row i starts at column 15+11(i+1), so entry (i,j)
		// falls under group j's heading at 15+11j; for i = 0 the first value sits under the second
		// group.
		for (int i=0; i<n-1; i++) {
			line = "";
			col+=11;
			for (int j=i+1; j<n; j++) {
				line += String.format("%10.2f",criterion[i][j]);
				if (j<n) line += " ";
			}
			output.insertText(row++, col, line);
		}
	
		// Output the permutation test
		row=row+5;
		col=3;
		output.insertText(row-2, col-2, "Permutation Test:");
		line = String.format("Number of Random Permutations: %1.0f",trials);
		output.insertText(row++, col, line);
		row++;
		output.insertText(row++, col, "Resulting 2-tailed p values:");
		
		row=row+2;
		col=3;
		double[][] critical = myMCWork.getCritical();
		double myTrials = myMCWork.getTrials();
		line = "            ";
		for (int i=0; i<n; i++) 
			line += String.format("%10s",groupLabels.get(i)) + " ";
		output.insertText(row++, col, line);
		output.insertText(row, col+11, "\u250C");
		output.drawHLine(row, col+12, col+11+(11*n));
		output.insertText(row++, col+11+(11*n)+1, "\u2510");
		output.drawVLine(14, row, row + n - 1);
		output.drawVLine(15+(11*n), row, row + n - 1);
		for (int i=0; i<n; i++) {
			line = String.format("%10s", groupLabels.get(i)) + ":";
			output.insertText(row++, col, line);
		}
		output.insertText(row, col+11, "\u2514");
		output.drawHLine(row, col+12, col+11+(11*n));
		output.insertText(row, col+11+(11*n)+1, "\u2518");
		col = 15;
		row = row - n;
		for (int i=0; i<n-1; i++) {
			line = "";
			col+=11;
			for (int j=i+1; j<n; j++) {
				// Each p value is the count of trials at least as extreme as the data divided by
				// the trials run; 250 of 10000 prints as 0.0250.
				line += String.format("%10.4f",critical[i][j]/myTrials);
				if (j<n) line += " ";
			}
			output.insertText(row++, col, line);
		}
		row = row + 3;
		col = 6;
		output.insertText(row++, col, "Note: These values represent the proportion of trials where");
		output.insertText(row++, col, "the random samples resulted in a mean difference equal to or ");
		output.insertText(row++, col, "greater (in either direction) than that found in the data.");
		row = row + 2;
		col = 3;
		// Number of pairwise comparisons among the groups
		int nTests = n * (n - 1) / 2;
		// The table appears only for three or more groups, and lists the per-test alpha for every
		// test count from 2 up to nTests.
		if (nTests>2) {
			output.insertText(row++, col, "Bonferroni Correction:");
			row++;
			output.insertText(row++, col, "# of tests         \u03B1=.05          \u03B1=.01");
			output.insertText(row++, col, "----------------------------------------");
			for (int i=2; i<=nTests; i++) {
				line = String.format("%5d %18.4f %14.4f", 
									i, .05/i, .01/i);
				output.insertText(row++, col, line);			
			}
			row++;
		}
	
		// The closing rule goes below the last row the output reports as used, not below the local
		// row counter.
		row = output.getRowsUsed()+1;
		output.drawHLine(row++, 0, 79);
		output.outputBuffer();
		
		return true;
	}
	
	@SuppressWarnings("unused")
	private BigInteger nComb(int a, int k, int[] b) {
		BigInteger c = BigInteger.ONE;
		for (int n=1; n<=a; n++) 
			c = c.multiply(new BigInteger(Integer.toString(n)));
		for (int n=0; n<k; n++) {
			for (int m=1; m<=b[n]; m++) 
			c = c.divide(new BigInteger(Integer.toString(m)));
		}
		return c;
	}

}
