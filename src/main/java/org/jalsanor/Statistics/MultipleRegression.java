/*
 * Fits an ordinary least squares multiple regression of one Y variable on the predictors chosen in
 * a dialog. It then writes a boxed text report and can append fitted values and residual
 * diagnostics to the data set. computeMultReg first checks sample size, missing data and equal N.
 * It builds a design matrix with a leading column of ones and solves the normal equations with
 * Jama, then derives sums of squares, R², the F test and the coefficient t tests. Pairwise
 * correlations from BiVarStats give the standardized coefficients and the partial and semipartial
 * correlations. The dialog's flags decide which report sections are written; the fDist field is
 * replaced during each call.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.MultReg_Diag;
import org.jalsanor.ProbabilityDistributions.F;
import Jama.Matrix;

//////////////////////////////////////////////////////////////////////////////////////
// The calcs for the multiple regression problem 
public class MultipleRegression 
	{
	/**
	 * Set first with nVar and n−nVar−1 degrees of freedom for the overall test, then replaced by
	 * one with 1 and n−nVar−1 for the per-coefficient tests.
	 */
	F	fDist;
	
	/**
	 * Returns false, after showing a message, when the dialog is cancelled or a data check fails;
	 * returns true once the report has been sent to _right.
	 */
	public boolean computeMultReg(DataManager _DM, Output _right)
		{
		boolean	continu=false;
		int		kk, ii;
		ArrayList[] X;
		int		varCount;
		double	pVal;
		boolean	missingData=false;
		boolean		unequaln=false;
		
		// get the parameters for the analysis, like the variables
		MultReg_Diag	multiRegD=new MultReg_Diag();
		multiRegD.createDialog(_DM);
		if (!multiRegD.runTheAnalysis())
			return continu;
		
		ArrayList Y = multiRegD.getY();
		X = multiRegD.getX();
		ArrayList labels = multiRegD.getVarLabels();
		// The count of Y values serves as the sample size n for every later formula; nVar is the
		// number of predictors.
		varCount = Y.size();
		int nVar = X.length;
		
		// make sure we have enough data for analysis
		if (varCount < 5)
			{
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1, "Low Sample", "This procedure requires a sample size of 5 or more");
			return continu;
			}
		// Error degrees of freedom are n−nVar−1 and must be at least 1, since MS_E and the F test
		// divide by it: n=5 with 3 predictors gives 1 and passes, while 4 predictors gives 0 and
		// stops.
		if (varCount - nVar - 1 < 1)
			{
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1, "Low Sample", "This procedure requires a sample size at least two more than the number of X variables");
			return continu;
			}
		
		BiVarStats	biVar = new BiVarStats();

		// check each old variable for invalid data
		if (UniStat.anyMissData(Y))
			missingData = true;
		// Every predictor is scanned, and a single missing value in Y or any X aborts the run.
		for (ArrayList var:X)
			if (UniStat.anyMissData(var))
				missingData = true;
		
		// show a warning about invalid data
		if (missingData)
			{
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1, "Missing Data", "There is one or more instance of missing data. This procedure requires complete data");
			return continu;
			}
		
		// check for equal N among independent variables
		for (ArrayList var:X)
			if (varCount != var.size() )
				unequaln = true;
		
		// Only the predictors' sizes are compared against Y's, which matters because each
		// design-matrix row reads index ii from every list.
		if (unequaln)
			{
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1, "Unequal N", "There is an unequal sample " +
					"size for these variables.  This procedure requires equal sample size.");
			return continu;
			}

		// ************************** Multiple Regression Math starts here ********************************* \\
		
		Matrix	A = new Matrix(varCount,nVar+1);
		Matrix	Yvec = new Matrix(varCount,1);
		
		// Values are held as strings, so each one is converted with UniStat.getDouble while
		// filling row ii.
		for (ii=0; ii<varCount; ii++)
			{
			// get the Yvalues out of the data file
			Yvec.set(ii,0,UniStat.getDouble((String) Y.get(ii)));
			
			// The column of ones carries the intercept, so beta row 0 is the intercept and beta
			// row kk+1 belongs to X[kk].
			A.set(ii, 0, 1);
			for (kk=0;kk<nVar;kk++)
				A.set(ii, kk+1, UniStat.getDouble((String) X[kk].get(ii)));
			}
			
		Matrix A_t = A.transpose();
		Matrix hatInn = A_t.times(A);
		// Jama throws a RuntimeException if A'A is singular, for example when one predictor is an
		// exact linear combination of the others.
		Matrix hatInv = hatInn.inverse();
		// An n×n matrix whose diagonal entries are the leverages h_ii used later for studentized
		// residuals and Cook's D.
		Matrix hatBig = A.times(hatInv.times(A_t));	// this is the hat matrix as well
		// Normal-equation solution beta = (A'A)^-1 A'Y, an (nVar+1)×1 column.
		Matrix beta = hatInv.times(A_t.times(Yvec));

		Matrix Xstar = beta.transpose();
		Matrix regSS = Xstar.times(A_t.times(Yvec));

		// compute SS
		double SS_T = UniStat.SS(Y);
		double SS_R = regSS.get(0,0) - Math.pow(UniStat.Sum(Y),2)/varCount;
		double SS_E = SS_T - SS_R;
		
		double r2 = SS_R/SS_T;
		// Both sums are scaled by their degrees of freedom: with n=10, nVar=2 and SS_E/SS_T = 0.5,
		// this gives 1 − 0.5·9/7 ≈ 0.357.
		double r2adj = 1 - (SS_E/(varCount-nVar-1))/(SS_T / (varCount-1));
		double MS_R = SS_R/nVar;
		double MS_E = SS_E / (varCount-nVar-1);
		double F_ratio = MS_R / MS_E;
		
		fDist = new F(nVar,varCount-nVar-1);
		// Right-tail area of the F distribution beyond F_ratio, i.e. the p value for the whole
		// model.
		pVal = fDist.getRightArea(nVar,varCount-nVar-1,F_ratio);
		
		double[] SE = new double[nVar+1];
		double[] tRatio = new double[nVar+1];
		double[] lambda = new double[nVar+1];
		fDist = new F(1.0, varCount-nVar-1);
		
		for (ii=0; ii<=nVar; ii++)
			{
			// Standard error of coefficient ii is the square root of MS_E times diagonal element
			// ii of (A'A)^-1.
			SE[ii] = Math.sqrt(MS_E * hatInv.get(ii, ii));
			tRatio[ii] = beta.get(ii, 0) / SE[ii];
			// The two-sided p for t with df degrees of freedom equals the right tail of F(1, df)
			// at t², which is why the ratio is squared.
			lambda[ii] = fDist.getRightArea(1.0,varCount-nVar-1,Math.pow(tRatio[ii],2));
			}

		// ************************** correlation stuff ***************************** \\
		Matrix corMat = new Matrix(nVar,nVar);
		ArrayList[] temp1 = new ArrayList[2];
		temp1[0] = new ArrayList();
		temp1[1] = new ArrayList();

		// Fills the full predictor correlation matrix R, both halves, with each diagonal entry
		// coming from a variable paired with itself.
		for (kk=0;kk<nVar;kk++)
			for (ii=0;ii<nVar;ii++)
				{
				temp1[0] = X[ii];
				temp1[1] = X[kk];
				biVar.computeBivar(temp1);
				corMat.set(kk,ii,biVar.getCorr());
				}
		Matrix corY = new Matrix(nVar,1);
		
		// correlate Y with each explanatory variable
		for (kk=0;kk<nVar;kk++)
			{
			temp1[0] = Y;
			temp1[1] = X[kk];
			biVar.computeBivar(temp1);
			corY.set(kk,0,biVar.getCorr());
			}

		// invert the explanatory correlation matrix
		Matrix corMatinv = corMat.inverse();
		// Solves R·β = r, where r holds the correlations of Y with each predictor.
		Matrix betaTrate = corMatinv.times(corY);	// standardized regression coefficients
			
		// this section is for semi-partial correl 
		// formula is ||r||^2 - r ^T R^-1 r
		double[] deltaR2 = new double[nVar];
		// Element ii of the result is β_ii² divided by element ii of R^-1, which gives the drop in
		// R² when that predictor is removed.
		for (ii=0;ii<nVar;ii++)
			deltaR2[ii] = Math.pow(betaTrate.get(ii, 0),2) / corMatinv.get(ii,ii);

		// this section is for partial correlation coefficient.
		double[] partial = new double[nVar];
		double[] semiPart = new double[nVar];
		for (ii=0;ii<nVar;ii++)
			{
			// r2 − (r2 − ΔR²) reduces to ΔR², so partial = sqrt(ΔR²/(1 − R² + ΔR²)) and
			// semipartial = sqrt(ΔR²); e.g. R² = .6 and ΔR² = .1 give .447 and .316.
			partial[ii] = Math.sqrt((r2 - (r2-deltaR2[ii])) / (1-(r2-deltaR2[ii])));
			semiPart[ii] = Math.sqrt(r2 - (r2-deltaR2[ii]));
			// The square roots lose the sign, so it is restored from the sign of the standardized
			// coefficient.
			if (betaTrate.get(ii, 0) < 0)
				{
				partial[ii] = partial[ii] * -1.0;
				semiPart[ii] = semiPart[ii] * -1.0;
				}
			}

		// *********************** make some output ************************** \\
		_right.initOutput();

		// start the regression output
		if (_right.linesFree() < 50)
			_right.addBreak();
		_right.centerText(1, "Multiple Regression");

		// size the stats box
		int xPos = 5;
		int yPos = 3;
		// Here xPos counts rows and yPos counts columns; the box spans the header, the separator,
		// the Y row and nVar predictor rows, and columns yPos−2 through yPos+58.
		_right.drawBox(xPos-1, yPos-2, xPos+2+nVar+1, yPos+58);
		_right.insertText(xPos-2, yPos-2, "Descriptive Statistics:");
		_right.insertText(xPos, yPos, "Group           N          Mean      Variance" +
				"    Std. Dev");
		xPos++;
		// Tee characters join the separator rule to both sides of the box.
		_right.insertText(xPos, yPos-2, "\u251C");
		_right.insertText(xPos, yPos+58, "\u2524");
		_right.drawHLine(xPos,yPos-1, yPos+57);
		xPos++;

		// put in the regression summary stats like means and std dev.
		_right.insertText(xPos, yPos, (String) labels.get(0));
		_right.insertText(xPos, yPos+12, String.format("%5d   %12.4f %12.4f %11.4f", UniStat.validN(Y), UniStat.Mean(Y), UniStat.Variance(Y), UniStat.StdDev(Y)));
		xPos++;
		
		for (kk=0;kk<nVar;kk++)
			{
			_right.insertText(xPos, yPos, (String) labels.get(kk+1));
			_right.insertText(xPos, yPos+12, String.format("%5d   %12.4f %12.4f %11.4f", 
					UniStat.validN(X[kk]), UniStat.Mean(X[kk]), UniStat.Variance(X[kk]), UniStat.StdDev(X[kk])));
			xPos++;
			}

		// put the model fit parameters like r^2 and so forth
		xPos += 2;
		_right.insertText(xPos++, yPos-2, "Model Fit Statistics:");
		xPos++;
		_right.insertText(xPos++, yPos, "  R\u00B2      adj R\u00B2      R         s");
		_right.drawHLine(xPos, yPos, yPos+35);
		xPos++;
		// R is the square root of R², and s is the square root of MS_E, the residual standard
		// error.
		_right.insertText(xPos++, yPos, String.format("%1.4f %9.4f %9.4f %9.4f", r2, r2adj, Math.sqrt(r2), Math.sqrt(MS_E)));
		xPos++;
		_right.insertText(xPos++, yPos-2, "Regression Parameters:");
		xPos++;
		_right.insertText(xPos,   yPos, "Predictor       Coeff    Std Err      t        p         \u03B2");
		xPos++;
		_right.drawHLine(xPos, yPos, yPos+59);
		xPos++;
		
		_right.insertText(xPos,   yPos, "Intercept  ");
		// The intercept row omits the standardized β column, since R^-1 r gives coefficients for
		// predictors only.
		_right.insertText(xPos++, yPos+12, String.format("%10.4f %9.4f %9.4f %8.4f", beta.get(0, 0), SE[0], tRatio[0], lambda[0]));
		for (kk=0;kk<nVar;kk++)
			{
			_right.insertText(xPos, yPos, (String) labels.get(kk+1));
			_right.insertText(xPos++, yPos+12, String.format("%10.4f %9.4f %9.4f %8.4f %8.4f", 
					beta.get(kk+1, 0), SE[kk+1], tRatio[kk+1], lambda[kk+1], betaTrate.get(kk, 0)));
			}
		xPos++;
		
		// ****************************** output the ANOVA stuff
		if (multiRegD.showAnova())
			{
			_right.insertText(xPos++, yPos-2, "ANOVA Source Table:");
			xPos++;
			_right.insertText(xPos,   yPos, "Source              SS      df         MS       F        p");
			xPos++;
			_right.drawHLine(xPos, yPos, yPos+60);
			xPos++;
			if (F_ratio != -3.141592653589793)
				_right.insertText(xPos, yPos, String.format("Regression %13.4f %5d %12.4f %8.4f %8.4f", SS_R, nVar, MS_R, F_ratio, pVal));
			else
				_right.insertText(xPos, yPos, String.format("Regression %13.4f %5d %12.4f %8s %8.4f", SS_R, nVar, MS_R, "*.****", pVal)); 
			xPos++;
			// Error degrees of freedom are n−nVar−1, and total degrees of freedom are n−1.
			_right.insertText(xPos, yPos, String.format("Error      %13.4f %5d %12.4f", SS_E, varCount-nVar-1, MS_E));
			xPos++;
			_right.drawHLine (xPos, yPos, yPos+42);
			xPos++;
			_right.insertText(xPos, yPos, String.format("Total      %13.4f %5d", SS_T, varCount-1));
			xPos += 2;
			}
		
		// ****************************** output the semi-partial/partial stuff
		if (multiRegD.showPartial())
			{
			_right.insertText(xPos++, yPos-2, "Effect Size for Each Predictor:");
			xPos++;
			_right.insertText(xPos,   yPos, "Predictor      \u0394r\u00B2       Partial r   Semipartial r");
			xPos++;
			_right.drawHLine(xPos, yPos, yPos+50);
			xPos++;
			for (kk=0;kk<nVar;kk++)
				{
				_right.insertText(xPos, yPos, (String) labels.get(kk+1));
				_right.insertText(xPos++, yPos+12, String.format("%7.4f %12.4f %12.4f", deltaR2[kk], partial[kk], semiPart[kk]));
				}
			xPos++;
			}

		// ****************************** output the Variance/Covariance Matrix
		if (multiRegD.showCovar())
			{
			_right.insertText(xPos++, yPos, "Variance/Covariance Matrix:");
			xPos++;
			// Each header cell is a 10-character label plus one space, so the cells are 11 columns
			// wide, matching the 11·(nVar+1) border widths below.
			String Label = "            ";
			for (kk=0; kk<=nVar; kk++)
				Label = Label + String.format("%10s", labels.get(kk)) + " " ;
			_right.insertText(xPos++, yPos, Label);
			
			// Label the side of the matrix
			_right.insertText(xPos, yPos+11, "\u250C");
			_right.drawHLine (xPos, yPos+12, yPos + 11 + 11*(nVar+1));
			_right.insertText(xPos++, yPos + 11 +11*(nVar+1)+1, "\u2510");
			// The vertical borders on both sides span the nVar+1 label rows, placed just inside
			// and just past the cell area.
			_right.drawVLine (yPos+2+9, xPos, xPos+nVar);
			_right.drawVLine (yPos+3+9+11*(nVar+1), xPos, xPos+nVar);
			for (kk=0; kk<=nVar; kk++)
				{
				Label = String.format("%10s", labels.get(kk)) + ":";
				_right.insertText(xPos++, yPos, Label);
				}
			_right.insertText(xPos, yPos+11, "\u2514");
			_right.drawHLine (xPos, yPos+12, yPos + 11 + 11*(nVar+1));
			_right.insertText(xPos, yPos + 11 +11*(nVar+1)+1, "\u2518");
			
			// make a triangle of the data
			int xPos2 = yPos+9+3;
			int yPos2 = xPos-nVar-1;
			for (ii=0; ii<=nVar; ii++)
				{
				Label = "";
				// Row ii's text starts one cell right of its diagonal, and it lists covariances of
				// variable ii (Y when ii is 0, else X[ii−1]) with each later X.
				xPos2+=11;
				for (kk=ii+1; kk<=nVar; kk++)
					{
					temp1 = new ArrayList[2];
					temp1[0] = new ArrayList();
					temp1[0] = X[kk-1];
					temp1[1] = new ArrayList();
					if (ii==0)
						temp1[1] = Y;
					else
						temp1[1] = X[ii-1];
					biVar.computeBivar(temp1);
					Label = Label + String.format("%10.2f", biVar.getCovar());
					if (kk<nVar)
						Label = Label + " ";
					}
				_right.insertText(yPos2++,xPos2, Label);
				}
			
			
			// enter the variances in the diagonal
			xPos2 = yPos+9+3;
			// The row is rewound by nVar+1 so that the diagonal pass writes over the same rows,
			// stepping one 11-column cell right per row.
			yPos2 = yPos2-nVar-1;
			for (ii =0; ii<=nVar; ii++)
				{
				double temp;
				if (ii==0)
					temp = UniStat.Variance(Y);
				else
					temp = UniStat.Variance(X[ii-1]);
				Label = String.format("%10.2f", temp);
				_right.insertText(yPos2++, xPos2, Label);
				xPos2+=11;
				}
			// yPos2 now sits just past the last matrix row; this leaves a blank row and restores
			// the column origin.
			xPos = yPos2+2;
			yPos = 3;
			}

		// ****************************** output the Correlation Matrix
		if (multiRegD.showCorr())
			{
			_right.insertText(xPos++, yPos, "Correlation Matrix:");
			xPos++;
			String Label = "            ";
			for (kk=0; kk<=nVar; kk++)
				Label = Label + String.format("%10s", labels.get(kk)) + " " ;
			_right.insertText(xPos++, yPos, Label);
			
			// Label the side of the matrix
			_right.insertText(xPos, yPos+11, "\u250C");
			_right.drawHLine (xPos, yPos+12, yPos + 11 + 11*(nVar+1));
			_right.insertText(xPos++, yPos + 11 +11*(nVar+1)+1, "\u2510");
			_right.drawVLine (yPos+2+9, xPos, xPos+nVar);
			_right.drawVLine (yPos+3+9+11*(nVar+1), xPos, xPos+nVar);
			for (kk=0; kk<=nVar; kk++)
				{
				Label = String.format("%10s", labels.get(kk)) + ":";
				_right.insertText(xPos++, yPos, Label);
				}
			_right.insertText(xPos, yPos+11, "\u2514");
			_right.drawHLine (xPos, yPos+12, yPos + 11 + 11*(nVar+1));
			_right.insertText(xPos, yPos + 11 +11*(nVar+1)+1, "\u2518");
			
			// make a triangle of the data
			int xPos2 = yPos+9+3;
			int yPos2 = xPos-nVar-1;
			for (ii=0; ii<=nVar; ii++)
				{
				Label = "";
				xPos2+=11;
				for (kk=ii+1; kk<=nVar; kk++)
					{
					temp1 = new ArrayList[2];
					temp1[0] = new ArrayList();
					temp1[0] = X[kk-1];
					temp1[1] = new ArrayList();
					if (ii==0)
						temp1[1] = Y;
					else
						temp1[1] = X[ii-1];
					biVar.computeBivar(temp1);
					Label = Label + String.format("%10.2f", biVar.getCorr());
					if (kk<nVar)
						Label = Label + " ";
					}
				_right.insertText(yPos2++,xPos2, Label);
				}
			
			
			// enter ones in the diagonal
			xPos2 = yPos+9+3;
			yPos2 = yPos2-nVar-1;
			for (ii =0; ii<=nVar; ii++)
				{
				// Each variable correlates perfectly with itself, so 1.00 is written directly
				// rather than computed.
				Label = String.format("%10.2f", 1.0);
				_right.insertText(yPos2++, xPos2, Label);
				xPos2+=11;
				}
			
			}
		
		// ****************************** output the regression/residual stuff
		if (multiRegD.writeResid())
			{
			
			// make some matrices
			Matrix Yhat = hatBig.times(Yvec);								// predicted Y
			Matrix Resid = Yvec.minus(Yhat);								// residuals
			// m is 1/s, so each standardized residual is e_i/s.
			double m = 1.0/(Math.sqrt(MS_E));
			Matrix SRes = Resid.times(m);									// standardized residuals
			Matrix StuResid = new Matrix(varCount,1);						// to save the student resids
			Matrix CooksD = new Matrix(varCount,1);							// to save the Cooks' Distances
			
			for (ii=0;ii<varCount;ii++)										// calculate the studentized residuals and Cooks Distance
				{
				double PP = hatBig.get(ii, ii);
				// The studentized residual is e_i/(s·sqrt(1−h_ii)); a leverage of exactly 1 would
				// divide by zero.
				StuResid.set(ii, 0, (Resid.get(ii, 0) * m)/Math.sqrt(1-PP));
				// Cook's D is t_i²/(nVar+1) · h/(1−h); e.g. t = 2, h = .5 and one predictor give
				// 4/2 · 1 = 2.
				CooksD.set(ii,0, (StuResid.get(ii, 0) * StuResid.get(ii, 0)/(nVar+1)) * (PP / (1- PP)));
				}
			
			// work the data matrix
			int	start = _DM.getCurrentVariables();
			for (ii=0;ii<varCount;ii++)
				{
				_DM.setData(start,   ii, String.format("%1.5f", Yhat.get(ii, 0)));	// prediction value
				_DM.setData(start+1, ii, String.format("%1.5f", Resid.get(ii, 0)));	// residual value
				_DM.setData(start+2, ii, String.format("%1.5f", SRes.get(ii, 0)));	// standardized residual value
				_DM.setData(start+3, ii, String.format("%1.5f", StuResid.get(ii, 0)));// studentized residual value
				_DM.setData(start+4, ii, String.format("%1.5f", CooksD.get(ii, 0)));// Cooks' Distance value
				}
				
			_DM.setVariableName(start, "Y Pred", true);					// name the new variables
			_DM.setVariableName(start+1, "Residual", true);
			_DM.setVariableName(start+2, "Std Resid", true);
			_DM.setVariableName(start+3, "Stu Resid", true);
			_DM.setVariableName(start+4, "Cook's D", true);
			
			_DM.drawGrid();
			_DM.CheckData();										// redraw the data grid
			}
		
		// A closing rule runs under the last used row, across columns 0 to 79.
		_right.drawHLine(_right.getRowsUsed()+1, 0, 79);
		_right.outputBuffer();										// send the output buffer to the screen
		return true;
		}

	} // end of multiple regressions
