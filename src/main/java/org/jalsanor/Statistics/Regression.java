/*
 * Fits a least-squares line of Y on one predictor X, with or without an intercept, and writes a
 * formatted report to the output. The dialog supplies the two columns and every switch. The data
 * are checked for missing values and equal length before BiVarStats computes the sums. The chosen
 * model decides which slope, error sum, total sum and degrees of freedom feed one shared set of
 * fit, ANOVA and coefficient formulas, so both models print from the same code. Output rows are
 * placed by a running line counter, and each optional section advances it only when it prints.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.XY_Dialog;
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.ProbabilityDistributions.T;
import org.jalsanor.Statistics.Plots.ScatterPlot;

/**
 * Simple linear regression of Y on one predictor X, either with an
 * intercept (Y' = a + bX) or through the origin (Y' = bX).
 * Predicted values and residuals can be added to the data grid.
 */

public class Regression {
	/**
	 * Set on each run to the F distribution with 1 and dfErr degrees of freedom, and used for the
	 * overall F test and for both coefficient tests.
	 */
	F fDist;

	/**
	 * Reads the two variables chosen in the dialog, fits the regression
	 * line with BiVarStats and writes the results (descriptives, equation,
	 * fit, coefficients, CIs, ANOVA, supplemental sums) to the output,
	 * optionally adding predicted values and residuals to the data set and
	 * drawing a scatter plot.
	 * 
	 * @param dm
	 *            the data set manager holding the original variables.
	 * @param oput
	 *            the output the results are written to.
	 * @return true if the analysis was run, otherwise false
	 */

	public boolean computeRegression(DataManager dm, Output oput) {
		boolean computed = false;
		MyDialogs DM;
		XY_Dialog XY = new XY_Dialog();
		XY.createDialog(dm);
		XY.showRegDiag();
		// When the dialog reports that the analysis should not run, nothing is read or printed and
		// false is returned.
		if (!XY.runTheAnalysis()) {
			return computed;
		}

		// data[0] is X, data[1] is Y
		ArrayList<String>[] data = XY.getData();
		ArrayList<String> labels = XY.getVarLabels();

		if (UniStat.anyMissData(data[0]) || UniStat.anyMissData(data[1])) {
			DM = new MyDialogs();
			DM.Msg(1,
				"Missing Data",
				"There is one or more " + "instance of missing data. "
					+ "This procedure requires complete data");
			return computed;
		}
		if (data[0].size() != data[1].size()) {
			DM = new MyDialogs();
			DM.Msg(1,
					"Unequal N",
					"There is an unequal sample "
							+ "size for these variables.  This "
							+ "procedure requires equal sample size.");
			return computed;
		}

		BiVarStats biv = new BiVarStats();
		biv.computeBivar(data);
		int N = biv.getNXY();
		boolean rto = XY.RT0();

		// Through the origin the sums of squares are not corrected for the mean
		double a, b, SSE, SST;
		int dfErr, dfTotal;
		// Through the origin only one parameter is fitted, so the error df is N - 1 and the
		// uncorrected total has N df; with an intercept they are N - 2 and N - 1.
		if (rto) {
			a = 0.0;
			b = biv.getSlopeRTO();
			SSE = biv.getSSErrRTO();
			SST = biv.getSumY2();
			dfErr = N - 1;
			dfTotal = N;
		} else {
			a = biv.getIntercept();
			b = biv.getSlope();
			SSE = biv.getSSErr();
			SST = biv.getSSY();
			dfErr = N - 2;
			dfTotal = N - 1;
		}
		// Example: N = 10 with an intercept, SSE = 20 and SST = 100 give R2 = 0.8, MSE = 20/8 =
		// 2.5, adj R2 = 1 - 2.5/(100/9) = 0.775 and F = 80/2.5 = 32.
		double SSR = SST - SSE;
		double R2 = SSR / SST;
		double aR2 = 1 - (SSE / dfErr) / (SST / dfTotal);
		double MSE = SSE / dfErr;
		double F = SSR / MSE;
		fDist = new F(1.0, dfErr);
		double pF = fDist.getRightArea(1.0, dfErr, F);

		// standard errors, t and p values of the coefficients
		double seA = Math.sqrt(MSE * biv.getSumX2() / (N * biv.getSSX()));
		// The slope's error divides MSE by the uncorrected sum of X squared through the origin and
		// by SSX otherwise; the intercept's error above is computed in both cases but is printed
		// only when an intercept is fitted.
		double seB = Math.sqrt(MSE / (rto ? biv.getSumX2() : biv.getSSX()));
		double tA = a / seA;
		double tB = b / seB;
		// Because t squared follows F with 1 and dfErr df, the right-tail F area of t squared is
		// the two-sided p value of each coefficient.
		double pA = fDist.getRightArea(1.0, dfErr, Math.pow(tA, 2));
		double pB = fDist.getRightArea(1.0, dfErr, Math.pow(tB, 2));
		T tDist = new T(dfErr);
		// These quantiles set the half-widths t95*se and t99*se of the 95% and 99% intervals
		// printed further down.
		double t95 = tDist.quantile(0.975);
		double t99 = tDist.quantile(0.995);

		// Display the output
		oput.initOutput();
		String stats;

		// When fewer than 50 lines are free, a break is added before the report is written.
		if (oput.linesFree() < 50) {
			oput.addBreak();
		}

		// The line counter is relative; each section advances it past its own rows plus blank
		// separator rows.
		int line = 1;
		int col = 3;

		if (rto) {
			oput.centerText(line, "Regression Through the Origin");
		} else {
			oput.centerText(line, "Simple Linear Regression");
		}
		line = line + 4;

		// With line = 5 the box spans rows 4 to 9: the header is on 5, the tee-ended divider on 6,
		// and the Y and X rows on 7 and 8.
		oput.drawBox(line - 1, col - 2, line + 4, col + 58);
		oput.insertText(line - 2, col - 2, "Descriptive Statistics:");
		oput.insertText(line, col,
			"Group           N          Mean      Variance    Std. Dev"); line++;
		oput.insertText(line, col - 2, "\u251c");
		oput.insertText(line, col + 58, "\u2524");
		oput.drawHLine(line, col - 1, col + 57); line++;
		// Counting down prints Y (index 1) before X (index 0).
		for (int i = 1; i >= 0; i--) {
			oput.insertText(line, col, labels.get(i));
			stats = String.format("%5d   %12.4f %12.4f %11.4f", UniStat
					.validN(data[i]), UniStat.Mean(data[i]), UniStat.Variance(data[i]),
				UniStat.StdDev(data[i]));
			oput.insertText(line, col + 12, stats); line++;
		}

		line += 2;
		oput.insertText(line++, col - 2, "Regression Equation:"); line++;
		if (rto) {
			stats = String.format("%s' = %1.4f(%s)", labels.get(1), b, labels.get(0));
		} else {
			// The sign is printed apart from the slope's absolute value, so b = -1.5 with a = 2
			// reads Y' = 2.0000 - 1.5000(X).
			stats = String.format("%s' = %1.4f %s %1.4f(%s)", labels.get(1), a,
				(b < 0) ? "-" : "+", Math.abs(b), labels.get(0));
		}
		oput.insertText(line++, col, stats); line++;

		oput.insertText(line++, col - 2, "Model Fit Statistics:"); line++;
		oput.insertText(line++, col, "  R\u00b2      adj R\u00b2      R         s");
		oput.drawHLine(line++, col, col + 35);
		stats = String.format("%1.4f %9.4f %9.4f %9.4f", R2, aR2, Math
			.sqrt(R2), Math.sqrt(MSE));
		oput.insertText(line++, col, stats); line++;

		oput.insertText(line++, col - 2, "Regression Parameters:"); line++;
		oput.insertText(line++, col, "Predictor       Coeff    Std Err      t        p");
		oput.drawHLine(line++, col, col + 51);
		// No intercept row is printed through the origin, because a is fixed at 0 there.
		if (!rto) {
			oput.insertText(line, col, "Intercept");
			stats = String.format("%10.4f %9.4f %9.4f %8.4f", a, seA, tA, pA);
			oput.insertText(line++, col + 12, stats);
		}
		oput.insertText(line, col, labels.get(0));
		stats = String.format("%10.4f %9.4f %9.4f %8.4f", b, seB, tB, pB);
		oput.insertText(line++, col + 12, stats);
		line++;

		if (XY.showCIs()) {
			oput.insertText(line++, col - 2, "Confidence Intervals for the Parameters:"); line++;
			oput.insertText(line++, col,
				"Predictor           95% CI                   99% CI");
			oput.drawHLine(line++, col, col + 58);
			if (!rto) {
				oput.insertText(line, col, "Intercept");
				stats = String.format("[%9.4f, %9.4f]   [%9.4f, %9.4f]", a - t95 * seA,
					a + t95 * seA, a - t99 * seA, a + t99 * seA);
				oput.insertText(line++, col + 12, stats);
			}
			oput.insertText(line, col, labels.get(0));
			stats = String.format("[%9.4f, %9.4f]   [%9.4f, %9.4f]", b - t95 * seB,
				b + t95 * seB, b - t99 * seB, b + t99 * seB);
			oput.insertText(line++, col + 12, stats);
			line++;
		}

		if (XY.showAnova()) {
			oput.insertText(line++, col - 2, "ANOVA Source Table:"); line++;
			oput.insertText(line++, col,
				"Source              SS      df         MS       F        p");
			oput.drawHLine(line++, col, col + 60);
			stats = String.format("Regression %13.4f %5d %12.4f %8.4f %8.4f",
				SSR, 1, SSR, F, pF);
			oput.insertText(line++, col, stats);
			stats = String.format("Error      %13.4f %5d %12.4f", SSE, dfErr, MSE);
			oput.insertText(line++, col, stats);
			oput.drawHLine(line++, col, col + 42);
			stats = String.format("Total      %13.4f %5d", SST, dfTotal);
			oput.insertText(line++, col, stats);
			line++;
		}

		if (XY.showSupp()) {
			oput.printSuppStats(line, data, labels, null);
			// printSuppStats writes its own rows, so the counter is reset from the rows used
			// before the XY sums are appended.
			line = oput.getRowsUsed();
			oput.drawHLine(line++, col, col + 59);
			oput.insertText(line++, col, String.format("Sum XY: %14.4f", biv.getSumXY()));
			oput.insertText(line++, col, String.format("SS XY:  %14.4f", biv.getSSXY()));
			line++;
		}

		// add Y_Hat and Residuals to working spreadsheet
		if (XY.addData()) {
			ArrayList<String> pred = biv.getPredicted();
			ArrayList<String> resid = biv.getResiduals();
			// Through the origin, predicted values and residuals are rebuilt here from b alone,
			// and they replace the lists taken from BiVarStats.
			if (rto) {
				pred = new ArrayList<String>();
				resid = new ArrayList<String>();
				for (int i = 0; i < N; i++) {
					double yHat = b * UniStat.getDouble(data[0].get(i));
					pred.add(String.format("%1.6f", yHat));
					resid.add(String.format("%1.6f", UniStat.getDouble(data[1].get(i)) - yHat));
				}
			}
			// The two new columns go at index getCurrentVariables() and the index after it; with 3
			// variables they are columns 3 and 4.
			int columns = dm.getCurrentVariables();
			for (int i = 0; i < N; i++) {
				dm.setData(columns, i, pred.get(i));
				dm.setData(columns + 1, i, resid.get(i));
			}
			dm.setVariableName(columns, "Y Pred", true);
			dm.setVariableName(columns + 1, "Residual", true);
			dm.drawGrid();
			dm.CheckData();
		}

		// The closing rule goes one row below the last used row, and the buffer is output before
		// any plot is drawn.
		oput.drawHLine(oput.getRowsUsed() + 1, 0, 79);
		oput.outputBuffer();

		if (XY.showPlot()) {
			ScatterPlot scatterInfo = new ScatterPlot();
			scatterInfo.showScatterPlot(data, labels,
				"", "Scatter Plot", false, oput);
		}
		// True is returned only after every requested section has been written.
		computed = true;

		return computed;
	}
} // end of class
