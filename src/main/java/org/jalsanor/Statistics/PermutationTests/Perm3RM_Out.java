/*
 * Runs a within-subjects (repeated measures) analysis on the variables chosen in a dialog and
 * writes a text report. The data first goes through a traditional ANOVA built from sums and
 * squared sums. It is then passed to Perm3RM_Work, which runs the permutation test and supplies
 * the rank sums for Friedman's chi-square. All results are then laid out row by row on the Output
 * grid and flushed.
 */
package org.jalsanor.Statistics.PermutationTests;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.MultVar_Dialog;
import org.jalsanor.ProbabilityDistributions.ChiSquare;
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.Statistics.UniStat;

public class Perm3RM_Out {
	private boolean ready = false;
	/**
	 * Rebuilt on each call with the ANOVA's effect and error degrees of freedom.
	 */
	F ff;

	/**
	 * Returns false if either the variable dialog or the permutation dialog is not completed;
	 * otherwise it returns true once the report is buffered out.
	 */
	public boolean Perm3WS(DataManager manager, Output theOutput) {
		String tempLine, titleLine;
		ArrayList<String> groupLabels;
		Perm3RM_Work thePerm3;
		MultVar_Dialog dialog;
		double eSquared, critical, trials, prob, halfWidth;
		double[] sumRank;
		double ssEffect, eSquaredPart, ssSubject, ssError;
		double ssTotal, partialETA;
		double well2, anovaF, sum, sumx2, posterior, conditional, subjectConditional;
		double msEffect, msError;
		double anovaP, chiP;
		double valP, well;
		int i, j, g, row, groups, subjects, validCount, dfEffect, dfError, dfTotal, dfSubject;
		int rowsFree;
		int sumN = 0, column = 0;

		boolean done = false;
		dialog = new MultVar_Dialog();
		dialog.createDialog(manager);
		dialog.showPerm3RMDiag();
		if (dialog.runTheAnalysis() == false)
			return false;
		ArrayList<String>[] theData;
		ArrayList<String> tempArray = new ArrayList<String>();

		theData = new ArrayList[dialog.getData().length];
		theData = dialog.getData();
		groupLabels = dialog.getVarLabels();
		groups = theData.length;
		// The subject count comes from the first column, so each column is read by the same row
		// index up to that count.
		subjects = theData[0].size();
		sum = 0.0;
		sumx2 = 0.0;
		sumN = 0;
		conditional = 0.0;
		for (i = 0; i < groups; i++) { 
			sum += UniStat.Sum(theData[i]);
			sumx2 += UniStat.SumX2(theData[i]);
			sumN += UniStat.validN(theData[i]);
			// Accumulates the sum over conditions of T squared over n; for example, group sums 10
			// and 20 with 5 valid scores each give 20 + 80 = 100.
			conditional += Math.pow(UniStat.Sum(theData[i]), 2) / UniStat.validN(theData[i]);
		}
		// Total each subject's valid scores across the conditions
		subjectConditional = 0.0;
		i = 0;
		double[] cVector = new double[subjects];
		while (i < subjects) {
			cVector[i] = 0.0;
			j = 0;
			validCount = 0;
			while (j < groups) {
				if (UniStat.isValid(theData[j].get(i))) {
					cVector[i] += UniStat.getDouble(theData[j].get(i));
					validCount += 1;
				}
				j += 1;
			}
			// Each subject's squared total is divided by that subject's own valid count, so
			// subjects with missing scores still contribute.
			subjectConditional += Math.pow(cVector[i], 2) / validCount;
			i += 1;
		}
		ssTotal = 0.0;
		ssEffect = 0.0;

		// Each sum of squares subtracts the same correction term, sum squared over N, from its own
		// accumulated quantity; error is the remainder.
		ssTotal = sumx2 - Math.pow(sum, 2) / sumN;
		ssEffect = conditional - Math.pow(sum, 2) / sumN;
		ssSubject = subjectConditional - Math.pow(sum, 2) / sumN;
		ssError = ssTotal - ssEffect - ssSubject;
		
		// With 3 conditions, 10 subjects and N = 30, this gives 29 total, 2 effect, 9 subject and
		// 18 error df.
		dfTotal = sumN - 1;
		dfEffect = groups - 1;
		dfSubject = subjects - 1;
		dfError = dfTotal - dfEffect - dfSubject;
		msEffect = ssEffect / dfEffect;
		msError = ssError / dfError;
		
		well = 0.0;
		eSquared = 0.0;
		eSquaredPart = 0.0;
		partialETA = 0.0;
		posterior = 0.0;
		ff = new F(dfEffect, dfError);
		// A zero error mean square leaves F marked with the missing-data value, p at 1 and every
		// effect size at 0.
		if (msError == 0.0) {
			anovaF = manager.missingData;
			anovaP = 1.0;
		} else {
			anovaF = msEffect / msError;
			anovaP = ff.getRightArea(dfEffect, dfError, anovaF);
			eSquared = ssEffect / ssTotal;
			eSquaredPart = ssEffect/(ssEffect+ssError);
			// Computed as (SS effect − df effect × MS error) / (SS total + MS error).
			posterior = (ssEffect - dfEffect * msError) / (ssTotal + msError);
			partialETA = (dfEffect*(anovaF-1))/(dfEffect*(anovaF-1)+sumN);
		}
		// An F of exactly zero forces p to 1 and clears every effect size.
		if (anovaF == 0.0) {
			eSquared = 0.0;
			eSquaredPart = 0.0;
			partialETA = 0.0;
			posterior = 0.0;
			anovaP = 1.0;
		}

		// The analysis is complete, lets get ready to report it.
		thePerm3 = new Perm3RM_Work();
		// Shows the permutation dialog and runs the trials; isDone reports whether it finished.
		thePerm3.displayWS3Diag(theData);
		done = thePerm3.isDone();
		if (!done)
			return false;

		critical = thePerm3.getCritical();
		trials = thePerm3.getTrials();

		// For example, 50 critical trials out of 1000 give p = 0.05 and a half-width of 1.95996 ×
		// sqrt(0.0475/1000) ≈ 0.0135.
		prob = critical / trials;
		halfWidth = 1.95996 * Math.sqrt((prob * (1 - prob)) / trials);
		// Now for the nonparametrics
		// Find the sums of the ranks
		sumRank = new double[groups];
		sumRank = thePerm3.getRankSums();

		// Friedman statistic from the squared rank sums
		well2 = 0.0;
		for (g = 0; g < groups; g++) {
			well2 += Math.pow(sumRank[g], 2);
		}
		// only the complete subjects (the blocks that the permutations ranked) count
		valP = well2 * 12.0 / thePerm3.getBlocks() / groups / (groups + 1.0) - 3.0 * thePerm3.getBlocks() * (groups + 1.0);
		// Right-tail area of chi-square with groups − 1 df.
		chiP = 1.0 - new ChiSquare(groups - 1).cumulative(valP);

		// The stats are calculated, now output them.
		theOutput.initOutput();
		titleLine = "";
		// Starts a new page unless at least 46 lines remain for the report.
		if (theOutput.linesFree() < 46)
			theOutput.addBreak();
		theOutput.centerText(1, "Permutation Test -- Repeated Measures (Within-Subjects) Design");
		row = 5;
		column = 3;
		// The box spans the header, the divider and one row per group.
		theOutput.drawBox(row - 1, column - 2, row + groups + 2, column + 55);
		theOutput.insertText(row - 2, column - 2, "Descriptive Statistics:");
		theOutput.insertText(row, column, "Group         N        Mean       Std. Dev     Σ Ranks");
		row += 1;
		theOutput.insertText(row, column - 2, "├");
		theOutput.insertText(row, column + 55, "┤");
		theOutput.drawHLine(row, column - 1, column + 54);
		row += 1;
		for (g = 0; g < groups; g++) {
			theOutput.insertText(row, column, groupLabels.get(g));
			tempLine = String.format("%3d %12.4f %12.4f %12.4f", UniStat.validN(theData[g]),
					UniStat.Mean(theData[g]), UniStat.StdDev(theData[g]), sumRank[g]);
			theOutput.insertText(row, column + 12, tempLine);

			row += 1;
		}
		row += 4;
		theOutput.insertText(row - 2, column - 2, "Traditional ANOVA Source Table:");
		theOutput.insertText(row, column, "Source           SS      df         MS       F        p");
		row += 1;
		theOutput.drawHLine(row, column, column + 57);
		row += 1;
		// The missing-data value prints as asterisks instead of a number.
		if (anovaF != manager.missingData) {
			tempLine = String.format("Between %13.4f %5d %12.4f %8.4f %8.4f", ssEffect, dfEffect, msEffect, anovaF,
					anovaP);
		} else {
			tempLine = String.format("Between %13.4f %5d %12.4f %8s %8.4f", ssEffect, dfEffect, msEffect, "*.****",
					anovaP);
		}
		theOutput.insertText(row, column, tempLine);
		row += 1;
		tempLine = String.format("Subject %13.4f %5d", ssSubject, dfSubject);
		theOutput.insertText(row, column, tempLine);
		row += 1;
		tempLine = String.format("Error   %13.4f %5d %12.4f", ssError, dfError, msError);
		theOutput.insertText(row, column, tempLine);
		row += 1;
		theOutput.drawHLine(row, column, column + 39);
		row += 1;
		tempLine = String.format("Total   %13.4f %5d", ssTotal, dfTotal);
		theOutput.insertText(row, column, tempLine);
		column = 3;
		row += 2;
		tempLine = "Friedman's Test:";
		theOutput.insertText(row, column - 2, tempLine);
		row += 2;
		tempLine = String.format("Chi Square: %1.4f  df: %1d  p: %1.4f", valP, groups - 1, chiP);
		theOutput.insertText(row++, column, tempLine);
		row += 3;

		// Now the permutation test information
		// -------------------------------------------------
		if (thePerm3.getTestType() == 1) {
			theOutput.drawBox(row - 1, column - 2, row + 7, column + 66);
		} else {
			theOutput.drawBox(row - 1, column - 2, row + 8, column + 66);
		}
		tempLine = "Permutation Test:";
		theOutput.insertText(row - 2, column - 2, tempLine);
		tempLine = "All Possible Permutations";
		if (thePerm3.getTestType() == 2) {
			tempLine = "Random Permutations";
		}
		tempLine = String.format("Permutation Approach:                   %25s", tempLine);
		theOutput.insertText(row++, column, tempLine);
		tempLine = String.format("Criterion - F Statistic:                %25.4f", thePerm3.getCriterion());
		// A stat type of 2 means the criterion value is a chi-square rather than an F.
		if (thePerm3.getStatType() == 2) {
			tempLine = String.format("Criterion - Chi Square:                 %25.4f", thePerm3.getCriterion());
		}
		theOutput.insertText(row++, column, tempLine);
		if (thePerm3.getTestType() == 1) {
			tempLine = String.format("Total Number of Permutations:           %25.0f", trials);
		} else {
			tempLine = String.format("Number of Random Permutations:          %25.0f", trials);
		}
		theOutput.insertText(row++, column, tempLine);
		row += 1;
		tempLine = "Results";
		theOutput.insertText(row++, column, tempLine);
		tempLine = String.format("  Number of Critical Trials:            %25.0f", critical);
		theOutput.insertText(row++, column, tempLine);
		tempLine = String.format("  Exact Probability:                    %25.5f", prob);
		// Random sampling only estimates p, so the label and the added interval line depend on the
		// test type.
		if (thePerm3.getTestType() == 2) {
			tempLine = String.format("  Estimated Probability:                %25.5f", prob);
		}
		theOutput.insertText(row++, column, tempLine);
		if (thePerm3.getTestType() == 2) {
			tempLine = String.format("  95%% Confidence Interval for P:        %16.5f, %7.5f", prob - halfWidth,
					prob + halfWidth);
			theOutput.insertText(row++, column, tempLine);
		}
// -------------------------------------------------      
		rowsFree = theOutput.getRowsUsed();
		row = rowsFree + 1;
		theOutput.drawHLine(row++, 0, 79);
		theOutput.outputBuffer();
		return true;
	}
}
