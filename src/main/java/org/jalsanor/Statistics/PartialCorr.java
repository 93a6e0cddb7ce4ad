package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.XYZ_Dialog;
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.ProbabilityDistributions.Normal;
import Jama.Matrix;

/**
 * Partial correlation of variable 0 with variable 1, controlling for variable 2, taken from the
 * three columns the dialog returns. The p-value comes from a least-squares fit of variable 0 on
 * variables 1 and 2.
 */
public class PartialCorr {

    Normal normDist = new Normal();
	public boolean computePartialCorr(DataManager theData, Output fmtOutput) {
		boolean ok2Plot = false;
		
		XYZ_Dialog myAnova = new XYZ_Dialog();
		myAnova.createDialog(theData);		
		myAnova.showPartialCorrDiag();
		if (myAnova.runTheAnalysis() == false) return ok2Plot;

		ArrayList[] x = myAnova.getData();
		ArrayList varLabels = myAnova.getVarLabels();
		
		//allocate for Y and X value
		int N = x[0].size();			// sample size
		int k = 2;				// number of regressors (x1 and x2)
		// With k = 2 this rejects N below 5, matching the message, so the residual df N-k-1 is at
		// least 2.
		if (N<k+3) {  		// must have sufficient sample size		
			MyDialogs dlg = new MyDialogs();
			dlg.Msg(1, "Low Sample", "This procedure requires a sample size of 5 or more");
			return ok2Plot;
		}
		
		// check for missing data
		MyDialogs dlg;
		BiVarStats bivar = new BiVarStats();
		boolean missItems = false;
		for (int i=0; i<3; i++) {
			if (UniStat.anyMissData(x[i])) missItems = true;
		}
		if (missItems) {
			dlg = new MyDialogs();
			dlg.Msg(1, "Missing Data", "There is one or more instance of missing data. This procedure requires complete data");
			return ok2Plot;
		}
		

		// check for unequal sample sizes.
		boolean unequalN = false;
		// N was taken from x[0], so this catches x[1] or x[2] having a different length from x[0].
		for (int i = 0; i < 3; i++) if (N != x[i].size()) unequalN = true;
		if (unequalN) {
			dlg = new MyDialogs();
			dlg.Msg(1, "Unequal N", "There is an unequal sample size for these variables."
					+ "  This procedure requires equal sample size.");
			return ok2Plot;
		}

		//set up for matrix operations
		Matrix X = new Matrix(N,k+1);  // note that X is N by 3 , not 3 by N	
		
		Matrix Y = new Matrix (N,1);
		
		for (int i=0; i<N; i++) {
			Y.set(i,0,UniStat.getDouble((String)x[0].get(i)));   //Y value is labeled 0
			// Column 0 is all ones so that w[0] is the intercept and w[1], w[2] are the slopes.
			X.set(i,0,1.0);	
				for (int j=0; j<k;j++) {  // X1 values labeled 1 and X2 values labeled 2	
					X.set(i,j+1,UniStat.getDouble((String)x[j+1].get(i)));			
				}
		}
			
		//calculate regression coefficients using matrix algebra
		Matrix Xt = X.transpose(); 
		Matrix XtX = Xt.times(X);
		// Jama throws on a singular matrix, which happens when a regressor is constant or one is a
		// linear copy of the other.
		Matrix inverseMatrix = XtX.inverse();
		Matrix H = X.times (inverseMatrix.times(Xt));
		Matrix w = inverseMatrix.times(Xt.times(Y));
		
		Matrix bPrimeInProduct = w.transpose().times(Xt.times(Y));
		Matrix yPrimeY = Y.transpose().times(Y);
		
		double SST = (double) UniStat.SS((ArrayList<String>) x[0]);
		// Regression sum of squares corrected for the mean, b'X'Y - (ΣY)²/N. SSE is found by
		// subtraction, so SST must be on the same centered basis.
		double SSR = (double)bPrimeInProduct.get(0,0) - Math.pow(UniStat.Sum((ArrayList<String>)x[0]),2)/N;
		double SSE = SST-SSR;
		double R2 = SSR/SST;
		double RMSE = Math.sqrt(SSE/(N-k-1));
		double adjR2 = 1-((SSE/(N-k-1))/(SST/(N-1)));
		
		
		//Calculate F with k and N-k-1 DF
		int k2 = k;
		int kError = N - k - 1;
		int kTotal = N-1; //N-1
		double msReg = SSR/k;  // MSReg, or MST if k = 1
		double msError = SSE/(N-k-1); //MSE , pooled error
		
		F myDistribution = new F(k,N-k-1);	
		// Despite its name, Fcalc holds the right-tail area, the p-value of the overall F test.
		double Fcalc = myDistribution.getRightArea(k,N-k-1, msReg/msError); 
		
		double[] seb = new double[k+1];
		double[] t = new double[k+1];
		double[] prob = new double[k+1];
		// A t with N-k-1 df, squared, follows F(1, N-k-1), so the right area at t² is the
		// two-sided t p-value; for example, t = 2 gives F = 4.
		F TcalcDistrib = new F(1.0,N-k-1);			
		for (int i=0; i<=k; i++) {
			// Index 0 is the intercept and 1 and 2 are the slopes; the standard error is sqrt(MSE
			// times the matching diagonal element of (X'X)^-1).
			seb[i] = Math.sqrt(msError * inverseMatrix.get(i, i));
			t[i] = w.get(i, 0) / seb[i];
			prob[i] = TcalcDistrib.getRightArea(1.0,N-k-1, Math.pow(t[i],2));	
		}
		
		fmtOutput.initOutput();

		//** begin output
		String titleText = "";
		String outLine = "";
		//if not enough room for the output on this page do a page eject first. 
		if (fmtOutput.linesFree() < 29) fmtOutput.addBreak();
		
		titleText = "Partial Correlation";
		fmtOutput.centerText (1, titleText);
		
		int line = 1;
		int col = 3;
		int k3 = 3;  //Constant and k values
		
		int displayColumn;
		ArrayList[] displayData = new ArrayList[2]; //X_var and Y_var

		//*****************OUTPUT
		displayData[0]= new ArrayList();
		displayData[1]= new ArrayList();
		
		//***************** Descriptive Stats for all 3 variables
		fmtOutput.printDescriptiveStats(3, x, varLabels, "", false);
		line = fmtOutput.getRowsUsed() + 1;

		//***************Output computed r values in correlation array format
				
		bivar = new BiVarStats();
		double[][] bigX = new double[3][3];			
		// output bigX matrix 
		//title: print out correlation matrix
		fmtOutput.insertText (line++, col, "Correlation Matrix:");
		line++;
		
		int matrixOffset = 11; //where we start the correlation matrix
		titleText = "            ";
			
		// Each matrix cell is 12 characters wide (%11s plus a space), which is why the box spans
		// 12*k3 columns past matrixOffset.
		for (int ii=0; ii < k3; ii++){
			titleText=titleText+ String.format("%11s",varLabels.get(ii))+ " ";
		}		
		fmtOutput.insertText (line++, col, titleText);
		
		// display top of Matrix Rectangle
		fmtOutput.insertText (line, col + matrixOffset, "\u250c");
		fmtOutput.drawHLine(line, col + matrixOffset + 1, col + matrixOffset + 12*k3);
		fmtOutput.insertText (line++, col + matrixOffset + 12*k3 + 1, "\u2510");
		
		// display sides of Vertical Rectangle
		fmtOutput.drawVLine(col + matrixOffset, line, line + k3 - 1);
		fmtOutput.drawVLine(col + matrixOffset + 1 + 12*k3, line, line + k3 -1);
		
		for (int iii = 0; iii < k3; iii++) {					
			outLine = String.format("%10s",varLabels.get(iii))+ ":";							
			fmtOutput.insertText (line++, col, outLine); //add value						
		}
		
		// display bottom of Matrix Rectangle
		fmtOutput.insertText (line, col + matrixOffset, "\u2514");
		fmtOutput.drawHLine(line, col + matrixOffset + 1, col + matrixOffset + 12*k3);
		fmtOutput.insertText (line, col + matrixOffset + 12*k3 + 1, "\u2518");
		
		// output small r matrix data		
		displayColumn = col + matrixOffset + 1;
		// Rewind to the first matrix row, since line now points at the bottom border.
		int startRow = line - k3;		
		
		int k4 = k3;   //display only lower matrix, not diag or upper matrix of small r
		// Row i lists r with each later variable, starting one cell further right per row so the
		// diagonal stays blank. Values are kept in the lower triangle of bigX.
		for (int i = 0; i < k4-1; i++) {
			outLine = "";
			displayColumn = displayColumn + 12;
			
			for (int j = i + 1; j < k3; j++) {
				displayData[0] = x[i];
				displayData[1] = x[j];
				bivar.computeBivar(displayData);
				outLine = outLine + String.format("%11.5f",bivar.getCorr());
				//store the correlation value into the bigX matrix shell
				//upper right of array will stay zero , but add bottom left
				bigX[j][i] = bivar.getCorr();
				if (j < k3) outLine = outLine + " ";				
			}			
			fmtOutput.insertText (startRow++, displayColumn, outLine);							
		}		
		
		//now write the r values
		// print the control variables and the partial r
		line = fmtOutput.getRowsUsed() + 1 ;				
		col = 3;
		
		double rxy = 0.0000;
		double rxz = 0.0000;		
		double ryz = 0.0000;		
		titleText = "Partial correlation between " + (String) varLabels.get(0) +  " and " 
				+ (String) varLabels.get(1) + ", controlling for " 
				+  (String) varLabels.get(2) + ":";
		fmtOutput.insertText (line++, col - 2, titleText);
		line++;		
		
		
		rxy = bigX[1][0];
		rxz = bigX[2][0];
		ryz = bigX[2][1];
		
		double r_partial = 0;
		
		// Example: rxy=0.5, rxz=0.6, ryz=0.4 gives 0.26/sqrt(0.64*0.84) = 0.3546. If |rxz| or
		// |ryz| is 1, the denominator is zero.
		r_partial = (rxy - (rxz*ryz)) / (Math.sqrt((1-Math.pow(rxz,2)) * (1-Math.pow(ryz,2))));

		
		// The pair count comes from the last pair computed (variables 1 and 2), minus 3; for
		// example, 10 cases gives df 7.
		int df_partial = (int) bivar.getNXY() - k3;
		outLine = String.format("Partial r = %6.4f",r_partial);		
		fmtOutput.insertText (line++, col, outLine);
		
		outLine = String.format("df =        %6d",df_partial);		
		fmtOutput.insertText (line++, col, outLine);
		
		// The t test on the slope of variable 1 with variable 2 in the model is the test of this
		// partial r, with the same N-3 df.
		outLine = String.format("p =         %6.4f",prob[1]);		
		fmtOutput.insertText (line++, col, outLine);

		fmtOutput.drawHLine(fmtOutput.getRowsUsed() + 1,0,79);


		//************END SMALL R OUTPUT*****************
		
		fmtOutput.outputBuffer();
		
		ok2Plot = true;
		return ok2Plot;

		
	}
	


}
