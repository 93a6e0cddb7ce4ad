/*
 * Runs a chi-square test of independence on a table chosen through Contingency_Dialog, writes the
 * table and statistics to the Output grid, then estimates the p-value by random permutations.
 * ComputeChiSquare2 reads observed counts indexed [column][row] and derives marginals, expected
 * counts, chi-square, df, p and Cramer's V. It places every piece of text at absolute row and
 * column positions, drawing the grid with box-drawing characters. It then passes the same observed
 * and expected arrays to PermContingency_Work, which blocks in its own dialog and overwrites both
 * arrays. For that reason all table output is written first, and outputBuffer is called only at
 * the very end.
 */
package org.jalsanor.Statistics.PermutationTests;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StringUtils;
import org.jalsanor.Dialogs.Contingency_Dialog;
import org.jalsanor.ProbabilityDistributions.ChiSquare;

public class PermContingency_Out {

	//********************************************************
	// Perform a Chi-Square contingency analysis.
	//********************************************************
	public void ComputeChiSquare2(DataManager Data, Output Out) {

		Contingency_Dialog Dlg = new Contingency_Dialog();

		Dlg.ShowContingencyDialog(Data, false, true);

		// Exit if user cancelled out of dialog...
		if (Dlg.runAnalysis() == false)
			return;

		// collect data
		int numCols = Dlg.getNumCols();
		int numRows = Dlg.getNumRows();
		String[] colLabels = Dlg.getColLabels();
		String[] rowLabels = Dlg.getRowLabels();
		String colName = Dlg.getColName();
		String rowName = Dlg.getRowName();
		// ObsFreq is indexed [column][row], and every loop below keeps that order even when it
		// iterates rows first.
		double[][] ObsFreq = Dlg.getObsFreq();

		int idx;

		// Start output...
		Out.initOutput();

		if (Out.linesFree() < 50)
			Out.addBreak();

		// Calculate marginal totals and total sample size...
		double total = 0;
		double[] ColTotal = new double[numCols];
		double[] RowTotal = new double[numRows];
		for (idx = 0; idx < numCols; ++idx)
			ColTotal[idx] = 0;
		for (idx = 0; idx < numRows; ++idx)
			RowTotal[idx] = 0;
		// For ObsFreq {{10,20},{30,40}} (two columns), RowTotal becomes {40,60}, ColTotal {30,70}
		// and total 100.
		for (int i = 0; i < numRows; i++) {
			for (int j = 0; j < numCols; j++) {
				total = total + ObsFreq[j][i];
				RowTotal[i] = RowTotal[i] + ObsFreq[j][i];
				ColTotal[j] = ColTotal[j] + ObsFreq[j][i];
			}
		}

		// Calculate expected frequencies...
		double[][] ExpFreq = new double[numCols][numRows];
		// Each expected count is row total times column total over the grand total; with the
		// totals above, cell (column 0, row 0) expects 40*30/100 = 12.
		for (int i = 0; i < numRows; i++)
			for (int j = 0; j < numCols; j++)
				ExpFreq[j][i] = RowTotal[i] * ColTotal[j] / total;

		// Calculate chi-square and probability...
		double ChiSquare = 0;
		// An empty row or column gives an expected count of 0, which makes that term and the sum
		// non-finite.
		for (idx = 0; idx < numCols; idx++)
			for (int j = 0; j < numRows; j++)
				ChiSquare = ChiSquare + Math.pow((ObsFreq[idx][j] - ExpFreq[idx][j]), 2) / ExpFreq[idx][j];
		int df = (numRows - 1) * (numCols - 1);
		ChiSquare Dist = new ChiSquare(df);
		double P = 1 - Dist.cumulative(ChiSquare);
		double Phi = 0;

		// k is the smaller table dimension; with chi-square 4, total 100 and k 2, V = sqrt(4/100)
		// = 0.2, and a 2x2 table (df 1) prints this same value labelled Phi.
		double k = numRows;
		if (numCols < numRows)
			k = numCols;
		double V = Math.sqrt(ChiSquare / (total * (k - 1)));

		String tempstr = "";
		Out.centerText(1, "Permutations Test -- Contingency Table");
		Out.insertText(3, 0, "Contingency Table (Observed Frequencies / Expected Frequencies):");

		// Draw contingency table...
		int ty = 8;
		int tx = 12;
		tempstr = StringUtils.truncString(colName, 10);
		int nSpaces = 0;
		if (tempstr.length() < 10)
			nSpaces = (10 - tempstr.length()) / 2;
		// With three columns and the name "Group" (nSpaces 2), the name starts at 12 + 39/2 - 4 +
		// 2 = 29.
		Out.insertText(ty - 3, tx + numCols * 13 / 2 - 4 + nSpaces, tempstr);
		tempstr = StringUtils.truncString(rowName, 9) + ":";
		Out.insertText(ty - 1, 1, String.format("%10s", tempstr));
		int ix = ty;
		int iy = tx;
		// The left edge puts a corner, two bars and a tee at each row boundary; the loop from 2
		// fills the rows between the first and last, so the drawing assumes at least two rows.
		Out.insertText(ix++, iy, "\u250c");
		Out.insertText(ix++, iy, "\u2502");
		Out.insertText(ix++, iy, "\u2502");
		Out.insertText(ix++, iy, "\u251c");
		for (idx = 2; idx < numRows; idx++) {
			Out.insertText(ix++, iy, "\u2502");
			Out.insertText(ix++, iy, "\u2502");
			Out.insertText(ix++, iy, "\u251c");
		}
		Out.insertText(ix++, iy, "\u2502");
		Out.insertText(ix++, iy, "\u2502");
		Out.insertText(ix++, iy, "\u2514");
		for (idx = 0; idx < numRows; idx++) {
			tempstr = rowLabels[idx];
			tempstr = StringUtils.truncString(tempstr, 10);
			Out.insertText(ty + idx * 3 + 1, iy - 11, String.format("%10s", tempstr));
		}
		// top line of marginal total column...
		for (idx = 0; idx < 12; idx++) {
			ix = ty;
			iy++;
			Out.insertText(ix, iy, "\u2500");
			ix = ix + 3;
			Out.insertText(ix, iy, "\u2500");
			for (int i = 2; i < numRows; i++) {
				ix = ix + 3;
				Out.insertText(ix, iy, "\u2500");
			}
			ix = ix + 3;
			Out.insertText(ix, iy, "\u2500");
		}
		iy++;
		ix = ty;
		Out.insertText(ix++, iy, "\u252c");
		Out.insertText(ix++, iy, "\u2502");
		Out.insertText(ix++, iy, "\u2502");
		Out.insertText(ix++, iy, "\u253c");
		for (int i = 2; i < numRows; i++) {
			Out.insertText(ix++, iy, "\u2502");
			Out.insertText(ix++, iy, "\u2502");
			Out.insertText(ix++, iy, "\u253c");
		}
		Out.insertText(ix++, iy, "\u2502");
		Out.insertText(ix++, iy, "\u2502");
		Out.insertText(ix++, iy, "\u2534");
		// This covers the middle columns only; with two columns it is skipped, and the block after
		// it draws the last column's dashes and the right edge at tx + 13*numCols.
		for (int j = 2; j < numCols; j++) {
			// horizontal lines...
			for (idx = 0; idx < 12; idx++) {
				ix = ty;
				iy++;
				Out.insertText(ix, iy, "\u2500");
				ix = ix + 3;
				Out.insertText(ix, iy, "\u2500");
				for (int i = 2; i < numRows; i++) {
					ix = ix + 3;
					Out.insertText(ix, iy, "\u2500");
				}
				ix = ix + 3;
				Out.insertText(ix, iy, "\u2500");
			}
			// verticle lines...
			iy++;
			ix = ty;
			Out.insertText(ix++, iy, "\u252c");
			Out.insertText(ix++, iy, "\u2502");
			Out.insertText(ix++, iy, "\u2502");
			Out.insertText(ix++, iy, "\u253c");
			for (int i = 2; i < numRows; i++) {
				Out.insertText(ix++, iy, "\u2502");
				Out.insertText(ix++, iy, "\u2502");
				Out.insertText(ix++, iy, "\u253c");
			}
			Out.insertText(ix++, iy, "\u2502");
			Out.insertText(ix++, iy, "\u2502");
			Out.insertText(ix++, iy, "\u2534");
		}
		// Bottom horizontal line...
		for (idx = 0; idx < 12; idx++) {
			ix = ty;
			iy++;
			Out.insertText(ix, iy, "\u2500");
			ix = ix + 3;
			Out.insertText(ix, iy, "\u2500");
			for (int i = 2; i < numRows; i++) {
				ix = ix + 3;
				Out.insertText(ix, iy, "\u2500");
			}
			ix = ix + 3;
			Out.insertText(ix, iy, "\u2500");
		}
		iy++;
		ix = ty;
		Out.insertText(ix++, iy, "\u2510");
		Out.insertText(ix++, iy, "\u2502");
		Out.insertText(ix++, iy, "\u2502");
		Out.insertText(ix++, iy, "\u2524");
		for (int i = 2; i < numRows; i++) {
			Out.insertText(ix++, iy, "\u2502");
			Out.insertText(ix++, iy, "\u2502");
			Out.insertText(ix++, iy, "\u2524");
		}
		Out.insertText(ix++, iy, "\u2502");
		Out.insertText(ix++, iy, "\u2502");
		Out.insertText(ix++, iy, "\u2518");
		// Write Labels across Top (Columns)...
		iy = ty;
		int ix2 = tx;
		for (int i = 0; i < numCols; i++) {
			tempstr = colLabels[i];
			tempstr = StringUtils.truncString(tempstr, 10);
			nSpaces = 0;
			if (tempstr.length() < 10)
				nSpaces = (10 - tempstr.length()) / 2;
			// A label shorter than 10 characters is centred; "Yes" gives nSpaces 3, so in column 0
			// it starts at 0*13 + 12 + 2 + 3 = 17.
			Out.insertText(ty - 1, i * 13 + tx + 2 + nSpaces, tempstr);
		}
		// Write Observed Frequencies and Row Marginals...
		ix = ty;
		for (int i = 0; i < numRows; i++) {
			ix2 = tx;
			for (int j = 0; j < numCols; j++) {
				Out.insertText(ix + 1, ix2 + 2, String.format("%6.0f", ObsFreq[j][i]));
				ix2 = ix2 + 13;
			}
			// After the inner loop ix2 is tx + 13*numCols, so the row total sits just right of the
			// grid's right edge.
			Out.insertText(ix + 1, ix2 + 2, String.format("%6.0f", RowTotal[i]));
			ix = ix + 3;
		}
		// Write Expected Frequencies within Parentheses
		ix = ty;
		for (int i = 0; i < numRows; i++) {
			ix2 = tx;
			for (int j = 0; j < numCols; j++) {
				// Expected counts go on each row's second line, one character further right than
				// the observed counts, so the parentheses surround the value.
				Out.insertText(ix + 2, ix2 + 3, String.format("(%6.2f)", ExpFreq[j][i]));
				ix2 = ix2 + 13;
			}
			ix = ix + 3;
		}
		// Write Column Marginals and Total...
		ix2 = tx;
		// ix is now ty + 3*numRows, the bottom border, so the column totals and grand total go on
		// the line below it.
		for (int j = 0; j < numCols; j++) {
			Out.insertText(ix + 1, ix2 + 2, String.format("%6.0f", ColTotal[j]));
			ix2 = ix2 + 13;
		}
		Out.insertText(ix + 1, ix2 + 2, String.format("%6.0f", total));

		int ix4 = 3;
		int iy4 = ix + 5;
		Out.drawBox(iy4 - 1, ix4 - 2, iy4 + 4, ix4 + 22);
		Out.insertText(iy4 - 2, ix4 - 2, "Chi Square:");
		tempstr = String.format("Chi Square: %9.4f", ChiSquare);
		Out.insertText(iy4++, ix4, tempstr);
		tempstr = String.format("df:         %9s", df);
		Out.insertText(iy4++, ix4, tempstr);
		tempstr = String.format("p (\u03c7\u00b2):     %9.4f", P);
		Out.insertText(iy4++, ix4, tempstr);
		if (df == 1)
			tempstr = String.format("Phi (\u03d5):    %9.4f", V);
		else
			tempstr = String.format("Cramer's V: %9.4f", V);
		Out.insertText(iy4++, ix4, tempstr);

		// Perform Permutation Test...
		iy4 = iy4 + 4;
		ix4 = 3;
		// The worker keeps references to ObsFreq and ExpFreq and overwrites both while it runs, so
		// it is created only after everything that uses them has been written.
		PermContingency_Work PermC = new PermContingency_Work(numCols, numRows, ObsFreq, ExpFreq);

		// Returns only when the worker's dialog closes.
		PermC.runPerms();

		// A cancelled or closed dialog ends the method before outputBuffer is called.
		if (PermC.isDone() == false)
			return;

		// The trial count is the number of iterations started, not necessarily the number entered
		// in the dialog.
		double numTrials = PermC.getTrials();
		double numCrit = PermC.getCritical();
		double prob = numCrit / numTrials;

		Out.drawBox(iy4 - 1, ix4 - 2, iy4 + 7, ix4 + 66);
		Out.insertText(iy4 - 2, ix4 - 2, "Permutation Test:");
		tempstr = String.format("Criterion (Chi Square):                 %25.4f", PermC.getCriterion());
		Out.insertText(iy4++, ix4, tempstr);
		tempstr = String.format("Number of Random Permutations:          %25.0f", numTrials);
		Out.insertText(iy4++, ix4, tempstr);
		iy4++;
		Out.insertText(iy4++, ix4, "Results:");
		tempstr = String.format("  # Critical Trials:                       %22.0f", numCrit);
		Out.insertText(iy4++, ix4, tempstr);
		tempstr = String.format("  Estimated Probability:           %30.5f", prob);
		Out.insertText(iy4++, ix4, tempstr);

		double t = 1.95996;
		// Normal-approximation interval; for p 0.05 over 100000 trials, diff is about
		// 1.95996*0.000689 = 0.00135, giving 0.04865 to 0.05135, with no clipping to the range 0
		// to 1.
		double diff = t * Math.sqrt(prob * (1 - prob) / numTrials);
		// The doubled percent sign prints a literal "%".
		tempstr = String.format("  95%% Confidence Interval for P:   %21.5f, %7.5f", prob - diff, prob + diff);
		Out.insertText(iy4++, ix4, tempstr);
		// The closing rule spans output columns 0 to 79, one line below the last used row.
		Out.drawHLine(Out.getRowsUsed() + 1, 0, 79);

		Out.outputBuffer();

	}

}
