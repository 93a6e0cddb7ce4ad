package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.XY_Dialog;
import org.jalsanor.ProbabilityDistributions.F;
import Jama.Matrix;
import org.jalsanor.Statistics.Plots.ScatterPlot;

/**
 * Polynomial regression performs exactly like a multiple regression with
 * 1 to 4 predictor terms (X, X^2, X^3, X^4) and one dependent variable.
 * Predicted values and residuals can be added to the data grid.
 */

public class PolynomialRegression {
	F fDist;

	/**
	 * Reads the variables chosen in a dialog from the data set, fits the
	 * polynomial regression and writes the results (descriptives, fit,
	 * coefficients, ANOVA, effect sizes) to the output, optionally adding
	 * predicted values and residuals to the data set and drawing a scatter
	 * plot with the fitted curve.
	 * 
	 * @param dm
	 *            the data set manager holding the original variables.
	 * @param oput
	 *            the output the results are written to.
	 * @return true if the analysis was run, otherwise false
	 */

	@SuppressWarnings("unchecked")
	public boolean computePolyReg(DataManager dm, Output oput) {
		boolean computed = false; 
		MyDialogs DM;
		// get information to compute and pass to XY
		XY_Dialog XY = new XY_Dialog();
		XY.setPolyReg(true);
		XY.createDialog(dm);
		XY.showPolyRegDiag();
		//return an error if illegal input, otherwise set up
		if (!XY.runTheAnalysis()) {
			return computed;
		}
		
		// Get the independent and dependent data
		ArrayList<String> dep = XY.getData()[1];

		// How many predictors will we be using?
		int p = 1;
		if (XY.addX2Data()) {
			p++;
		}
		if (XY.addX3Data()) {
			p++;
		}
		if (XY.addX4Data()) {
			p++;
		}

		// iv[0] is always X. X², X³ and X⁴ follow only if chosen, in that order, so iv[j] matches
		// column j + 1 of X and row j + 1 of beta.
		ArrayList<String> iv[] = (ArrayList<String>[]) new ArrayList[p];
		iv[0] = (ArrayList<String>) XY.getData()[0];
		int varIndex = 0;
		if (XY.addX2Data()) {
			varIndex++;
			iv[varIndex] = (ArrayList<String>) XY.getData()[2];
		}
		if (XY.addX3Data()) {
			varIndex++;
			iv[varIndex] = (ArrayList<String>) XY.getData()[3];
		}
		if (XY.addX4Data()) {
			varIndex++;
			iv[varIndex] = (ArrayList<String>) XY.getData()[4];
		}

		// get variable names
		ArrayList<String> varNames = new ArrayList<String>();
		// varNames[0] is the dependent label and varNames[1] is X. The power labels are built from
		// varNames[1], so these two must be added first.
		varNames.add((String) XY.getVarLabels().get(1));
		varNames.add((String) XY.getVarLabels().get(0));
		if (XY.addX2Data()) {
			varNames.add((String) varNames.get(1) + "^2");
		}
		if (XY.addX3Data()) {
			varNames.add((String) varNames.get(1) + "^3");
		}
		if (XY.addX4Data()) {
			varNames.add((String) varNames.get(1) + "^4");
		}

		// get the sample size
		int N = dep.size();
		// check for a sufficient sample size
		if (N < 5) { // insufficient data to compute
			DM = new MyDialogs();
			DM.Msg(1,
					"Low Sample",
					"This procedure requires a sample size of 5 or more");
			return computed;
		}
		// N - p - 1 is the error df and divides SSE below. With p = 4 terms, at least 6 cases are
		// needed.
		if (N - p - 1 < 1) {
			DM = new MyDialogs();
			DM.Msg(1,
					"Low Sample",
					"This procedure requires a sample size at least two more than the number of X terms");
			return computed;
		}

		BiVarStats bvs = new BiVarStats();
		// check.for.NA in any variable
		boolean isMissData = false;
		if (UniStat.anyMissData(dep)) {
			isMissData = true;
		}
		for (ArrayList<String> data : iv) {
			if (UniStat.anyMissData(data)) {
				isMissData = true;
			}
		}
		if (isMissData) {
			DM = new MyDialogs();
			DM.Msg(1,
				"Missing Data",
				"There is one or more " + "instance of missing data. "
					+ "This procedure requires complete data");
			return computed;
		}

		// get.unequal.N
		boolean isUnequalN = false;
		for (ArrayList<String> data : iv) {
			if (N != data.size()) {
				isUnequalN = true;
			}
		}
		if (isUnequalN) { // insufficient data to compute
			DM = new MyDialogs();
			DM.Msg(1,
					"Unequal N",
					"There is an unequal sample "
							+ "size for these variables.  This "
							+ "procedure requires equal sample size.");
			return computed;
		}

		// fill matrix X with p independent data and a column of
		// 1's, fill matrix Y to hold the dependent data;
		Matrix X = new Matrix(N, p + 1);
		Matrix Y = new Matrix(N, 1);
		for (int i = 0; i < N; i++) {
			Y.set(i, 0, UniStat.getDouble((String) dep.get(i)));
			X.set(i, 0, 1.0);
			for (int j = 0; j < p; j++) {
				X.set(i, j + 1, UniStat.getDouble((String) iv[j].get(i)));
			}
		}

		Matrix XT = X.transpose(); // for calculations
		// Jama's inverse throws a RuntimeException when X'X is singular, for example when X takes
		// fewer distinct values than there are columns; it is not caught here.
		Matrix XTXInverse = XT.times(X).inverse();

		// Intermediate Computations before hat matrixY_hat = HY, e = (I-H)Y
		Matrix hatMatrix = X.times(XTXInverse.times(XT));
		Matrix beta = XTXInverse.times(XT.times(Y));
		Matrix YYHyphen = beta.transpose().times(XT.times(Y));
		Matrix YTY = Y.transpose().times(Y);

		// Compute ANOVA table entries
		double SST = UniStat.SS(dep);
		// Corrected regression sum of squares, b'X'Y - (ΣY)²/N. SSE is then taken as SST - SSR
		// rather than summed from the residuals.
		double SSR = YYHyphen.get(0, 0) - Math.pow(UniStat.Sum(dep), 2) / N;
		double SSE = SST - SSR;
		double R2 = SSR / SST;
		double sqrt_mse = Math.sqrt(SSE / (N - p - 1));
		// Adjusted R² uses the error and total df. For example, R² = 0.90 with N = 10 and p = 2
		// gives 1 - 0.1·9/7 ≈ 0.871.
		double aR2 = 1 - (SSE / (N - p - 1)) / (SST / (N - 1));
		int dfReg = p;
		int dfErr = N - p - 1;
		int dfTotal = N - 1;
		double MSR = SSR / p;
		double MSE = SSE / (N - p - 1);
		double F = MSR / MSE;
		fDist = new F(p, N - p - 1);
		double pF = fDist.getRightArea(p, N - p - 1, F);

		// Compute regression coefficient standard errors, t and p values
		double[] se = new double[p + 1];
		double[] t = new double[p + 1];
		double[] pt = new double[p + 1];
		fDist = new F(1.0, N - p - 1);
		for (int i = 0; i <= p; i++) {
			// Standard error of coefficient i is sqrt(MSE · (X'X)⁻¹ᵢᵢ).
			se[i] = Math.sqrt(MSE * XTXInverse.get(i, i));
			t[i] = beta.get(i, 0) / se[i];
			// t² follows F(1, dfErr), so the right tail of F gives the two-sided p-value for t.
			pt[i] = fDist.getRightArea(1., N - p - 1, Math.pow(t[i], 2));
		}

		// get the Y and X correlations
		Matrix Rxx = new Matrix(p, p);
		ArrayList<String> cols[] = (ArrayList<String>[]) new ArrayList[2];
		cols[0] = new ArrayList<String>();
		cols[1] = new ArrayList<String>();
		for (int i = 0; i < p; i++) {
			for (int j = 0; j < p; j++) {
				cols[0] = iv[j];
				cols[1] = iv[i];
				bvs.computeBivar(cols);
				Rxx.set(i, j, bvs.getCorr());
			}
		}

		Matrix Rxy = new Matrix(p, 1);
		for (int i = 0; i < p; i++) {
			cols[0] = dep;
			cols[1] = iv[i];
			bvs.computeBivar(cols);
			Rxy.set(i, 0, bvs.getCorr());
		}

		// Compute standardized regression coefficients.
		Matrix Bstar = Rxx.inverse().times(Rxy);

		// Compute effect sizes:
		double D[] = new double[p];
		for (int i = 0; i < p; i++) {
			// Gives the drop in R² when term i is removed: β*² divided by the i-th diagonal of
			// Rxx⁻¹. It is also the squared semipartial correlation used below.
			D[i] = Math.pow(Bstar.get(i, 0), 2) / Rxx.inverse().get(i, i);
		}

		// Compute partial and semipartial r's
		double[] partialR = new double[p];
		double[] semipartialR = new double[p];
		for (int i = 0; i < p; i++) {
			// R2 - (R2 - D[i]) reduces to D[i], so partial r = sqrt(D / (1 - R² + D)) and
			// semipartial r = sqrt(D). Both take the sign of the standardized coefficient.
			partialR[i] = Math.sqrt((R2 - (R2 - D[i])) / (1 - (R2 - D[i])));
			semipartialR[i] = Math.sqrt(R2 - (R2 - D[i]));
			if (Bstar.get(i, 0) < 0) {
				partialR[i] *= -1;
				semipartialR[i] *= -1;
			}
		}

		// Display the output
		oput.initOutput();
		String stats;

		// Starts a new output page when fewer than 50 lines remain.
		if (oput.linesFree() < 50) {
			oput.addBreak();
		}

		int line = 1;
		int col = 3;

		oput.centerText(line, "Polynomial Regression"); line = line + 4;

		col = col - 2;
		int top_row = line - 1;
		int bottom_row = line + 4;
		int leftCol = col;
		int rightCol = 61;
		oput.drawBox(top_row, leftCol, bottom_row, rightCol);
		oput.insertText(line - 2, col, "Descriptive Statistics:");
		oput.insertText(line, col + 2,
			"Group           N          Mean      Variance    Std. Dev"); line++;
		oput.insertText(line, col, "\u251c");
		oput.insertText(line, rightCol, "\u2524");
		oput.drawHLine(line, col+1, rightCol-1); line++;
		oput.insertText(line, col + 2, varNames.get(0));
		stats = String.format("%5d   %12.4f %12.4f %11.4f", UniStat
				.validN(dep), UniStat.Mean(dep), UniStat.Variance(dep),
			UniStat.StdDev(dep));
		oput.insertText(line, col + 2 + 12, stats); line++;
		oput.insertText(line, col + 2, varNames.get(1));
		stats = String.format("%5d   %12.4f %12.4f %11.4f", UniStat
				.validN(iv[0]), UniStat.Mean(iv[0]), UniStat.Variance(iv[0]),
			UniStat.StdDev(iv[0]));
		oput.insertText(line, col + 2 + 12, stats);	line++;

		line += 2;
		oput.insertText(line++, col, "Model Fit Statistics:"); line++;
		oput.insertText(line++, col + 2, "  R\u00b2      adj R\u00b2      R         s");
		oput.drawHLine(line++, col + 2, col + 37);
		stats = String.format("%1.4f %9.4f %9.4f %9.4f", R2, aR2, Math
			.sqrt(R2), Math.sqrt(MSE));
		oput.insertText(line++, col + 2, stats);line++;

		// if several variables, it should show all of them
		oput.insertText(line++, col, "Regression Parameters:"); line++;
		oput
			.insertText(line, col + 2,
				"Predictor       Coeff    Std Err      t        p         \u03b2");
		line++;
		oput.drawHLine(line, col + 2, col + 61); line++;
		oput.insertText(line, col + 2, "Intercept  ");
		stats = String.format("%10.4f %9.4f %9.4f %8.4f", beta.get(0, 0),
			se[0], t[0], pt[0]);
		oput.insertText(line++, col + 2 + 12, stats);

		// Show coefficients for each predictor term
		for (int i = 0; i < p; i++) {
			oput.insertText(line, col + 2, varNames.get(i + 1));
			stats = String.format("%10.4f %9.4f %9.4f %8.4f %8.4f", beta
				.get(i + 1, 0), se[i + 1], t[i + 1], pt[i + 1], Bstar.get(i, 0));
			oput.insertText(line++, col + 2 + 12, stats);
		}

		line++;
		if (XY.showAnova()) {
			oput.insertText(line++, col, "ANOVA Source Table:");
			line++;
			oput
				.insertText(line, col + 2,
					"Source              SS      df         MS       F        p");
			line++;
			oput.drawHLine(line++, col + 2, col + 62);
			if (F != -Math.PI) {
				stats = String.format("Regression %13.4f %5d %12.4f %8.4f %8.4f",
					SSR, p, MSR, F, pF);
			} else {
				stats = String.format("Regression %13.4f %5d %12.4f %8s %8.4f",
					SSR, p, MSR, "*.****", pF);
			}
			oput.insertText(line++, col + 2, stats);

			stats = String.format("Error      %13.4f %5d %12.4f", SSE, N - p - 1,
				MSE);
			oput.insertText(line++, col + 2, stats);

			oput.drawHLine(line++, col + 2, col + 44);
			stats = String.format("Total      %13.4f %5d", SST, N - 1);
			oput.insertText(line++, col + 2, stats);
			line++;
		}
		if (XY.showES()) {
			oput.insertText(line++, col, "Effect Size for Each Predictor:");
			line++;
			oput
				.insertText(line, col + 2,
					"Predictor      \u0394r\u00b2       Partial r   Semipartial r");
			line++;
			oput.drawHLine(line++, col + 2, col + 52);
			for (int i = 0; i < p; i++) {
				oput.insertText(line, col + 2, varNames.get(i + 1));
				stats = String.format("%7.4f %12.4f %12.4f", D[i], partialR[i],
					semipartialR[i]);
				oput.insertText(line, col + 2 + 12, stats); line++;
			}
			line++;
		}

		// add Y_Hat and Residuals to working spreadsheet
		if (XY.addData()) {
			Matrix Y_Hat = hatMatrix.times(Y);
			Matrix Resid = Y.minus(Y_Hat);
			// The new columns go at the first unused variable index: predictions at `columns` and
			// residuals at `columns + 1`, rows 0 to N - 1.
			int columns = dm.getCurrentVariables();
			int col2 = columns; //save original column number
			for (int i = 0; i < N; i++) {
				dm.setData(col2, i, String.format("%1.5f", Y_Hat.get(i, 0)));
				dm.setData(col2 + 1, i, String.format("%1.5f", Resid.get(i, 0)));
			}
			col2 = columns;
			dm.setVariableName(col2, "Y Pred", true);
			dm.setVariableName(col2 + 1, "Residual", true);
			dm.drawGrid();
			dm.CheckData();
		}

		oput.drawHLine(oput.getRowsUsed() + 1, 0, 79);
		oput.outputBuffer();

		// draw the regression line on scatter plot if selected
		if (XY.showPlot()) {
			// Coefficients are read from beta in the same order the terms were added to iv, and a
			// power that was not chosen stays 0. With X and X^3 only, b1 = beta[1], b3 = beta[2]
			// and b2 = 0.
			double b0 = beta.get(0, 0);
			double b1 = beta.get(1, 0);
			double b2 = 0.0;
			double b3 = 0.0;
			double b4	= 0.0;
			int col2	= 1;
			if (XY.addX2Data()) {col2++; b2 = beta.get(col2, 0);}
			if (XY.addX3Data()) {col2++; b3 = beta.get(col2, 0);}
			if (XY.addX4Data()) {col2++; b4 = beta.get(col2, 0);}
			
			ArrayList<String> graphData[] = new ArrayList[2];
			graphData[0] = new ArrayList<String>();
			graphData[1] = new ArrayList<String>();
			// Only X is plotted against Y; the curve is drawn from the coefficients.
			graphData[0] = (ArrayList<String>) iv[0];
			graphData[1] = (ArrayList<String>) dep;
			ArrayList<String> graphLabels = new ArrayList<String>();
			graphLabels.add((String) varNames.get(1));
			graphLabels.add((String) varNames.get(0));
			ScatterPlot scatterInfo = new ScatterPlot();
			scatterInfo.setPolyData(b0, b1, b2, b3, b4);	
			scatterInfo.showScatterPlot(graphData, graphLabels,
				"", "Scatter Plot", false, oput);
		}
		computed = true;

		return computed;
	}
} // end of class
