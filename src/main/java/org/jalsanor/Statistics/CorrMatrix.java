/*
 * Shows a dialog to pick variables, then prints per-variable descriptive statistics, a
 * variance/covariance matrix, a correlation matrix and the mean of the pairwise correlations. Each
 * matrix is first drawn as an empty labelled box. Values are then written into it: the upper
 * triangle row by row from BiVarStats.computeBivar on each pair, then the diagonal. The Output
 * buffer is opened once and flushed at the end.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.MultVar_Dialog;

/***
 * Generates covariance and correlation matrices between any number of
 * selected variables.  Does not generate bootstrap or jackknife estimates but
 * only the basic analysis of selected correlations.
 *
 *
 *
 */

public class CorrMatrix {

	/*
	*
	* Shows the variable selection dialog and prints descriptive statistics,
	* the variance/covariance matrix and the correlation matrix
	*
	*/

	public boolean CoVariance( DataManager data, Output outputText ) {

		// False is returned if the dialog is cancelled; true is returned after the report is
		// written.
		boolean tVar = false;   //returned when the analysis is not run

        MultVar_Dialog sVarDlg = new MultVar_Dialog();
        sVarDlg.createDialog( data );
        sVarDlg.showCorrMatrixDiag();

        if ( sVarDlg.runTheAnalysis() == false ) return tVar;

		ArrayList [ ] sDataSet = sVarDlg.getData();

		ArrayList<String> labelList = sVarDlg.getVarLabels();
  		// Rows is the number of selected variables, and each sDataSet entry holds one variable's
  		// values in label order.
  		int Rows = sDataSet.length;

		BiVarStats BiVar = new BiVarStats();

		double averageCorr = 0.0;
		int numCorrs = 0;

		outputText.initOutput();
		String eMsg = ""; String lab = "";
		if ( outputText.linesFree() < 50 ) outputText.addBreak();
	 	 outputText.centerText( 1, "Covariance/Correlation Analysis" );

		int cTop = 5;
		int cLeft = 3;

		// The box height covers the header, the divider and one line per variable.
		outputText.drawBox( cTop - 1, cLeft - 2, cTop + 2 + Rows, cLeft + 68 );
		outputText.insertText( cTop - 2, cLeft - 2,"Descriptive Statistics:" );

		eMsg = "Group         N       Min          Max          Mean       Std. Dev";
		outputText.insertText( cTop, cLeft, eMsg );
		cTop++;  outputText.insertText( cTop, cLeft - 2, "\u251c" );  outputText.insertText( cTop, cLeft+68, "\u2524" );
		outputText.drawHLine( cTop, cLeft-1, cLeft + 67 );  cTop++;

		for ( int i = 0; i < Rows; i ++ ) {
			lab = labelList.get(i);
	  		outputText.insertText( cTop, cLeft, lab );
	  		outputText.insertText( cTop, cLeft+12, String.format("%3d %12.4f %12.4f %12.4f %11.4f",
	  			UniStat.validN( sDataSet[i] ), UniStat.Min( sDataSet[i] ), UniStat.Max( sDataSet[i]),
	  			UniStat.Mean( sDataSet[i] ), UniStat.StdDev( sDataSet[i] ) ) );
	  		cTop++;
	 	}

	 	cTop = cTop + 2;
	 	// Compute Variance/Covariance Matrix
		outputText.insertText( cTop++, cLeft, "Variance/Covariance Matrix:" );
	 	   cTop++;

	 	// The header is a 12-space indent, then each label right-aligned in 10 plus a space, so
	 	// matrix column v starts at cLeft+12+11*v.
	 	eMsg = "            ";
	    for ( int v = 0; v < Rows; v++ ) eMsg = eMsg + String.format("%10s", labelList.get( v ) ) + " ";
	    outputText.insertText( cTop++, cLeft, eMsg );
	    outputText.insertText( cTop, cLeft+11, "\u250C" );
	    outputText.drawHLine( cTop, cLeft+12, cLeft+11+11*Rows  );
	    outputText.insertText( cTop++, cLeft+11+11*Rows+1, "\u2510" );
	   	outputText.drawVLine( cLeft+11, cTop, cTop+Rows-1 );
	   	outputText.drawVLine( cLeft+12+11*Rows, cTop, cTop+Rows-1  );
		for ( int i = 0; i < Rows; i ++ ) {
			eMsg = String.format("%10s", labelList.get( i ) ) + ":";
	   		outputText.insertText( cTop++, cLeft, eMsg );
	   		}
	    outputText.insertText( cTop, cLeft+11, "\u2514" );
	    outputText.drawHLine( cTop, cLeft+12, cLeft+11+11*Rows );
	    outputText.insertText( cTop, cLeft+11+11*Rows+1, "\u2518" );
	    int xLeft = cLeft+12;
	    // cTop is on the bottom border, and stepping back Rows lines puts it on the first data
	    // line.
	    cTop = cTop - Rows;
		ArrayList [ ] cVals = new ArrayList[2];
		cVals[0] = new ArrayList<>();
		cVals[1] = new ArrayList<>();

	     // Row i of the upper triangle starts 11*(i+1) past the matrix origin, skipping its
	     // diagonal cell. With 3 variables, row 0 gets cov(0,1) and cov(0,2), row 1 gets cov(1,2)
	     // and the last row gets nothing.
	     for ( int i = 0; i < Rows-1; i++ ) {
	 		eMsg = "";
	 		xLeft = xLeft + 11;
	 		for ( int k = i+1; k < Rows; k++ ) {
	 			// cVals is reused, with its two slots pointed at the current pair before each
	 			// computeBivar call.
	 			cVals[0] = sDataSet[i];
	 			cVals[1] = sDataSet[k];
	 			BiVar.computeBivar( cVals );
		 		eMsg = eMsg + String.format("%10.2f", BiVar.getCovar() );
		 		if ( k < Rows ) eMsg = eMsg + " ";
	 			}
	 		outputText.insertText( cTop++, xLeft, eMsg );
			}

	     	xLeft = cLeft+12;
	    	// The triangle loop advanced cTop Rows-1 times, so this returns to the first data
	    	// line. The diagonal then gets each variable's variance, stepping 11 columns right per
	    	// row.
	    	cTop = cTop - Rows+1;

	 		for ( int i = 0; i < Rows; i++ ) {
		 		double iStats = UniStat.Variance(sDataSet[i]);
		 		eMsg = String.format("%10.2f", iStats );
		 		outputText.insertText( cTop++, xLeft, eMsg );
		 		xLeft += 11;
	 			}


	    //Compute Correlation matrix
	 	cTop = cTop + 2;

		outputText.insertText( cTop++, cLeft, "Correlation Matrix:" );
	 	cTop++;

	 	eMsg = "            ";
	    for ( int v = 0; v < Rows; v++ ) eMsg = eMsg + String.format("%10s", labelList.get( v ) ) + " ";
	    outputText.insertText( cTop++, cLeft, eMsg );
	    outputText.insertText( cTop, cLeft+11, "\u250C" );
	    outputText.drawHLine( cTop, cLeft+12, cLeft+11+11*Rows  );
	    outputText.insertText( cTop++, cLeft+11+11*Rows+1, "\u2510" );
	   	outputText.drawVLine( cLeft+11, cTop, cTop+Rows-1 );
	   	outputText.drawVLine( cLeft+12+11*Rows, cTop, cTop+Rows-1  );
		for ( int i = 0; i < Rows; i ++ ) {
			eMsg = String.format("%10s", labelList.get( i ) ) + ":";
	   		outputText.insertText( cTop++, cLeft, eMsg );
	   		}
	    outputText.insertText( cTop, cLeft+11, "\u2514" );
	    outputText.drawHLine( cTop, cLeft+12, cLeft+11+11*Rows );
	    outputText.insertText( cTop, cLeft+11+11*Rows+1, "\u2518" );

	    xLeft = cLeft+12;
	    cTop = cTop - Rows;

	 		for ( int i = 0; i < Rows-1; i++ ) {
	 			eMsg = "";
	 	 		xLeft = xLeft + 11;
	 			for ( int k = i+1; k < Rows; k++ ) {
		 			cVals[0] = sDataSet[i];
		 			cVals[1] = sDataSet[k];
		 			BiVar.computeBivar( cVals );
		 			averageCorr = averageCorr + BiVar.getCorr();
		 			numCorrs++;
			 		eMsg = eMsg + String.format("%10.2f", BiVar.getCorr() );
			 		if ( k < Rows ) eMsg = eMsg + " ";
	 				}
	 			outputText.insertText( cTop++, xLeft, eMsg );
	 			}

	     	xLeft = cLeft+12;
 			cTop = cTop - Rows+1;
	 		for ( int i = 0; i < Rows; i++ ) {
	 			// Diagonal correlations are the constant 1 at four decimals, while off-diagonal
	 			// values use two.
	 			eMsg = String.format("%10.4f", 1.0000 );
	 			outputText.insertText( cTop++, xLeft, eMsg );
	 			xLeft += 11;
	 			}

 		// The average is over Rows*(Rows-1)/2 pairs, e.g. 3 for three variables. With one variable
 		// numCorrs is 0, and the double division gives NaN.
 		averageCorr = averageCorr / numCorrs;
 		cTop++; cTop++;
 		eMsg = String.format("Average Correlation: %1.4f", averageCorr);
 		outputText.insertText( cTop++, 14, eMsg );
		outputText.drawHLine( outputText.getRowsUsed()+1, 0, 79 );
		outputText.outputBuffer();

  		return true;
	}

}
