/*
 * Runs a chi-square test of independence on an observed frequency table taken from a dialog, then
 * writes a text report and any charts the user picked. ComputeChiSquare2 reads the table as
 * OrgData[column][row] and derives row, column and grand totals. From those totals it builds
 * expected counts and sums chi-square and Cohen's w; for 2x2 tables it also gets a Fisher's exact
 * p. The report is drawn into the shared Output buffer with box characters, using a 13-character
 * column and three text lines per table cell, followed by the statistics chosen in the dialog. The
 * buffer is flushed before the optional grouped bar, stacked bar and mosaic charts are shown.
 */
package org.jalsanor.Statistics;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StringUtils;
import org.jalsanor.Dialogs.Contingency_Dialog;
import org.jalsanor.ProbabilityDistributions.ChiSquare;
import org.jalsanor.ProbabilityDistributions.FishersExactTest;
import org.jalsanor.Statistics.Plots.GroupedBarChart;
import org.jalsanor.Statistics.Plots.MosaicPlot;
import org.jalsanor.Statistics.Plots.StackedBarChart;

/***
 * Supports analysis of 2x2, Rx2 and RxC tests of contingency
 *
 *
 */

public class ContingencyTest  {

	   /**
	    * Returns with no output if the dialog is cancelled. Counts, labels, names and every
	    * display option come from the dialog, and the data argument is only handed to it.
	    */
	   public void ComputeChiSquare2(DataManager data, Output outputText) {

		Contingency_Dialog CDialog = new Contingency_Dialog();
	    CDialog.ShowContingencyDialog( data, true, true );
	      if ( CDialog.runAnalysis() == false) return;

	      int Cols = CDialog.getNumCols();
	      int Rows = CDialog.getNumRows();
	      String cLabels[] = CDialog.getColLabels();
	      String rLabels[] = CDialog.getRowLabels();
	      String colName = CDialog.getColName();
	      String rowName = CDialog.getRowName();

	      // Frequencies are indexed [column][row], the order every loop and printout below uses.
	      double OrgData[][] = CDialog.getObsFreq();

	      int edges = 2;

	       outputText.initOutput();
	       // Starts a fresh buffer and calls addBreak when linesFree reports fewer than 50 lines.
	       if ( outputText.linesFree() < 50 ) outputText.addBreak();

	       double total = 0.0f;
	       double cSum[] = new double[Cols];
	       double rSum[] = new double[Rows];

	       for ( int i = 0; i < Cols; i++ ) cSum[i] = 0.0;
	       for ( int i = 0; i < Rows; i++ ) rSum[i] = 0.0;

	       // One pass fills row totals, column totals and the grand total; e.g. columns {10,20}
	       // and {30,40} give rSum {40,60}, cSum {30,70} and total 100.
	       for ( int i = 0; i < Rows; i++ ) {
	    	   for ( int k = 0; k < Cols; k++ ) {
	    		   total = total + OrgData[k][i];
	    		   rSum[i] = rSum[i] + OrgData[k][i];
	    		   cSum[k] = cSum[k] + OrgData[k][i];
	        	  }}

	        double Cells[][] = new double[Cols][Rows];

	         for ( int i = 0; i < Rows; i++ )
	          for ( int k = 0; k < Cols; k++ ) {
	             // Each expected count is row total times column total over the grand total; in
	             // the example above cell [0][0] is 40*30/100 = 12.
	             Cells[k][i] = rSum[i] * cSum[k] / total;
	            }

	        double chi2 = 0.0f;
	        double cohenW2=0.0;
	        for ( int i = 0; i < Cols; i++ )
	           for ( int k = 0; k < Rows; k++ ) {
	                // chi2 adds (O-E)^2/E per cell, e.g. (10-12)^2/12 = 0.333. cohenW2 adds the
	                // same term using proportions of the total, so it equals chi2/total and cohenW
	                // is sqrt(chi2/total).
	                chi2 = chi2 + Math.pow(OrgData[i][k] - Cells[i][k],2)/Cells[i][k];
	                cohenW2=cohenW2+Math.pow(OrgData[i][k]/total-Cells[i][k]/total,2)/(Cells[i][k]/total);
	            }
	        double cohenW = Math.sqrt(cohenW2);
	        // Degrees of freedom are (R-1)(C-1): 1 for 2x2, 6 for 3x4.
	        int DF = ( Rows - 1 ) * ( Cols - 1 );
	        ChiSquare ChiDist = new ChiSquare(DF);

	        // The 95% and 99% quantiles are the critical values printed when showCrit is set;
	        // Ptrue is the upper-tail probability of the obtained chi2.
	        double ChiCr1 = ChiDist.quantile(0.95);
	        double ChiCr2 = ChiDist.quantile(0.99);
	        double Ptrue = 1.0f - ChiDist.cumulative(chi2);

	        // Compute Fisher's Exact Test of 2x2 contingency table
	        FishersExactTest FT = new FishersExactTest();
	        // -1 marks Fisher's p as not computed, and the report prints it only for 2x2 tables
	        // when p exceeds -1. The value from getFishersP is doubled, and the counts it receives
	        // are truncated to int.
	        double p = -1;
	        if ( Cols == 2 && Rows == 2 ) p = (double) 2.0 * FT.getFishersP( doubleToInt( OrgData ) );

	        // Compute effect sizes
	        double Phi = 0.0D;
	        // min is the smaller of the row and column counts. cV is sqrt(chi2 / (N*(min-1))), so
	        // for a 2x2 table it reduces to sqrt(chi2/N).
	        double min = Rows;
	        if ( Cols < Rows ) min = Cols;
	        double cV =  (double) Math.sqrt( chi2 / ( total * ( min - 1.0 )) );

	        String eMsg = "";

	        outputText.centerText( 1, "Chi Square Test of Contingency" );

	        outputText.insertText( 3, 0, "Contingency Table (Observed Frequencies / Expected Frequencies):" );

	        // The box's top line is at row 8 and its left edge at column 12. Each data column
	        // spans 13 characters, 12 dashes plus a divider. Each table row takes three lines: a
	        // divider, the observed count and the expected count.
	        int sTop = 8;
	        int bTop = sTop;
	        int bLeft = 11 + edges / 2;

	        // The column variable name is cut to 10 characters and centred within 10. It is placed
	        // about mid-table, two lines above the column labels; with 2 columns it starts at
	        // 13+12-4 = column 21 plus that padding.
	        eMsg = StringUtils.truncString( colName, 10 );
	        int starts = 0;
	        if ( eMsg.length() < 10 ) starts = ( 10 - eMsg.length() ) / 2;
	        outputText.insertText( sTop - 3, ( Cols * 13 / 2 ) + bLeft - 4 + starts, eMsg );

	        // The row variable name is right-aligned in 10 characters on the column-label line,
	        // left of the box.
	        eMsg = StringUtils.truncString( rowName, 9 ) + ":";
	        outputText.insertText( sTop - 1, 1, String.format("%10s", eMsg) );

	        int oTop = sTop;
	        int oLeft = 11 + edges / 2;

	    	// For the left edge, the first 4 characters cover the top corner, the first row's two
	    	// text lines and the next divider. Each extra row adds 3 and the last 3 close the box,
	    	// giving 3*Rows+1 lines, e.g. 7 for two rows.
	    	outputText.insertText(  oTop++, oLeft, "\u250C" );
	    	outputText.insertText(  oTop++, oLeft, "\u2502" );
	    	outputText.insertText(  oTop++, oLeft, "\u2502" );
	    	outputText.insertText(  oTop++, oLeft, "\u251C" );

	    	for ( int i = 2;  i<Rows; i++ ) {
		    	outputText.insertText(  oTop++, oLeft, "\u2502" );
		    	outputText.insertText(  oTop++, oLeft, "\u2502" );
		    	outputText.insertText(  oTop++, oLeft, "\u251C" );
	    	}

	    	outputText.insertText(  oTop++, oLeft, "\u2502" );
	    	outputText.insertText(  oTop++, oLeft, "\u2502" );
	    	outputText.insertText(  oTop++, oLeft, "\u2514" );

	      // Each row label sits on that row's observed-count line, right-aligned in the 10 columns
	      // left of the box.
	      for ( int i=0; i<Rows; i++ )
	         outputText.insertText(  bTop + (i * 3) + 1, bLeft - 11, String.format("%10s", StringUtils.truncString( rLabels[i], 10 )) );

	      //Draw first internal line
	      oTop = bTop;
	      // Draws the first column's dashes on the top line, every row divider (offsets 3, 6, ...)
	      // and the bottom at offset 3*Rows. The pre-increment moves oLeft from the edge to
	      // columns 13 through 24.
	      for ( int i = 0; i < 12; i++ ) {
	 	    	outputText.insertText(  oTop, ++oLeft, "\u2500" );
	 	    	outputText.insertText(  oTop+3, oLeft, "\u2500" );
	    	for ( int k = 2;  k<Rows; k++ ) {
	    		outputText.insertText(  oTop+(k*3), oLeft, "\u2500" );
	    	}
	    	outputText.insertText(  oTop+(Rows*3), oLeft, "\u2500" );
	      }

	    	//Draw First Vert Line
	    	oLeft++;
	    	// The divider after the first column is at column 25. It uses T and cross junctions
	    	// where the horizontal lines meet it.
	    	oTop = bTop;
	    	outputText.insertText(  oTop++, oLeft, "\u252C" );
	    	outputText.insertText(  oTop++, oLeft, "\u2502" );
	    	outputText.insertText(  oTop++, oLeft, "\u2502" );
	    	outputText.insertText(  oTop++, oLeft, "\u253C" );

	    	for ( int i = 2;  i<Rows; i++ ) {
		    	outputText.insertText(  oTop++, oLeft, "\u2502" );
		    	outputText.insertText(  oTop++, oLeft, "\u2502" );
		    	outputText.insertText(  oTop++, oLeft, "\u253C" );
	    	}

	    	outputText.insertText(  oTop++, oLeft, "\u2502" );
	    	outputText.insertText(  oTop++, oLeft, "\u2502" );
	    	outputText.insertText(  oTop++, oLeft, "\u2534" );

	      //Draw Second Line & collum
	      for ( int i = 2;  i < Cols; i++ ) {
	    	  // Middle columns run Cols-2 times, each adding 12 dashes and a divider. A 2-column
	    	  // table skips this, since the first and last columns are drawn outside the loop.
	    	  oTop = bTop;
	  	      for ( int k = 0; k < 12; k++ ) {

	    	 	outputText.insertText(  oTop, ++oLeft, "\u2500" );
	    	 	outputText.insertText(  oTop+3, oLeft, "\u2500" );
	    	   	for ( int j = 2;  j<Rows; j++ ) {
	    	   		outputText.insertText(  oTop+(j*3), oLeft, "\u2500" );
	    	   	}

	    	   	outputText.insertText(  oTop+(Rows*3), oLeft, "\u2500" );
	    	 }

	      	oLeft++;
	    	oTop = bTop;
	    	outputText.insertText(  oTop++, oLeft, "\u252C" );
	    	outputText.insertText(  oTop++, oLeft, "\u2502" );
	    	outputText.insertText(  oTop++, oLeft, "\u2502" );
	    	outputText.insertText(  oTop++, oLeft, "\u253C" );

	    	for ( int k = 2;  k < Rows; k++ ) {
		    	outputText.insertText(  oTop++, oLeft, "\u2502" );
		    	outputText.insertText(  oTop++, oLeft, "\u2502" );
		    	outputText.insertText(  oTop++, oLeft, "\u253C" );
	    	}

	    	outputText.insertText(  oTop++, oLeft, "\u2502" );
	    	outputText.insertText(  oTop++, oLeft, "\u2502" );
	    	outputText.insertText(  oTop++, oLeft, "\u2534" );

	      }

	      // Draws the last column's dashes, then the right edge with its corners and left-facing T
	      // junctions.
	      oTop = bTop;
	      for ( int i = 0; i < 12; i++ ) {
	    	    outputText.insertText(  oTop, ++oLeft, "\u2500" );
	    	    outputText.insertText(  oTop+3, oLeft, "\u2500" );
	    	    for  ( int j = 2;  j < Rows; j++ )
	    	    		outputText.insertText(  oTop+(j*3), oLeft, "\u2500" );
	    	    outputText.insertText(  oTop+(Rows*3), oLeft, "\u2500" );
	      }

	      oLeft++;
	        oTop = bTop;
	        outputText.insertText(  oTop++, oLeft, "\u2510" );
	        outputText.insertText(  oTop++, oLeft, "\u2502" );
	        outputText.insertText(  oTop++, oLeft, "\u2502" );
	        outputText.insertText(  oTop++, oLeft, "\u2524" );

	      for ( int i = 2;  i<Rows; i++ ) {
	      outputText.insertText(  oTop++, oLeft, "\u2502" );
	      outputText.insertText(  oTop++, oLeft, "\u2502" );
	      outputText.insertText(  oTop++, oLeft, "\u2524" );
	    	}

	      outputText.insertText(  oTop++, oLeft, "\u2502" );
	      outputText.insertText(  oTop++, oLeft, "\u2502" );
	      outputText.insertText(  oTop++, oLeft, "\u2518" );

	         //**************************************************************************
	         //Write the column labels

	         int tTop = sTop;
	         int tLeft = 11 + edges / 2;

	         // Column labels are centred in 10 characters. A 3-character label is shifted 3
	         // spaces, and column i's label area starts at 14 + 13*i.
	         for ( int i = 0; i < Cols; i++ ) {
	        	 eMsg = StringUtils.truncString(  cLabels[i], 10 );
	        	 int col = 0;
	        	 if ( eMsg.length() < 10 ) col = ( 10 - eMsg.length() ) / 2;
	        	 outputText.insertText( sTop - 1, ( i * ( 13 ) ) + tLeft + 2 + col, eMsg );
	        	}

	         int cTop = sTop;
	         int cLeft = 0;

	         for ( int i = 0; i < Rows; i++ ) {
	            //* Writes Observed Frequencies in table
	        	 cLeft = 11 + edges / 2;
	            for ( int k = 0; k < Cols; k++ ) {
	            	// Observed counts go on the first text line of each row with no decimals.
	            	// After the inner loop cLeft points past the last column, so the row total
	            	// lands right of the box.
	            	outputText.insertText( cTop+1, cLeft + 2, String.format("%6.0f",  OrgData[k][i] ) );
	            	cLeft = cLeft + 13;
	            }
	            outputText.insertText( cTop+1, cLeft + 2, String.format("%6.0f",  rSum[i] ) );
	            cTop = cTop + 3;
	         }
	         //* Write Expected Values in table
	         cTop = sTop;
	         for ( int i = 0; i < Rows; i++ ) {
	             cLeft = 11 + edges / 2;
	            for ( int k = 0; k < Cols; k++ ) {
	            	// Expected counts, with two decimals in parentheses, go on the second text
	            	// line of each row, one character further right.
	            	outputText.insertText( cTop + 2, cLeft+3, String.format("(%6.2f)", Cells[k][i] ) );
	                cLeft = cLeft + 13;
	            }
	             cTop = cTop + 3;
	         }

	         //*Write the marginal totals
	          cLeft = 11 + edges / 2;
	            // After the row loops cTop is sTop + 3*Rows, the bottom border, so column totals
	            // and the grand total land on the line under the box.
	            for ( int k = 0; k < Cols; k++ ) {
	                outputText.insertText( cTop + 1, cLeft + 2, String.format("%6.0f", (double) cSum[k] ) );
	                cLeft = cLeft + 13;
	            }
	                outputText.insertText( cTop + 1, cLeft+2, String.format("%6.0f",total) );

	                cTop = cTop + 3;

	                cLeft = 3;

	                // Headings from here go at column 1 and values at column 3, with cTop advanced
	                // one line per entry.
	                outputText.insertText( cTop++, cLeft-2, "Inferential Statistics:" );
	                cTop++;

	        eMsg = String.format("Chi Square:   %7.4f",  chi2 );
	        outputText.insertText( cTop++, cLeft, eMsg );

	        eMsg = String.format("df:           %7s",  DF );
	        outputText.insertText( cTop++, cLeft, eMsg );

	        eMsg = String.format("p (\u03C7\u00B2):       %7.4f",  Ptrue );
	        outputText.insertText( cTop++, cLeft, eMsg );

	        if ( Cols == 2 && Rows == 2 && p > -1.0 ){
	            eMsg = String.format("Fisher's Test:%7.4f",  p );
	            outputText.insertText( cTop++, cLeft, eMsg );
	        	}
	            cTop++;

	            if ( CDialog.showES() == true ) {
	            	outputText.insertText( cTop++, cLeft-2, "Effect Size Statistics" );
	            	cTop++;
	            	// When DF is 1 the same cV value is printed under the label Phi; otherwise it
	            	// is printed as Cramer's V.
	            	if ( DF == 1 ) {
	            		eMsg = String.format("Phi (\u03D5):    %7.4f",  cV );
	            		} else {
	            			eMsg = String.format("Cramer's V: %7.4f",  cV );
	            			}
	            		outputText.insertText( cTop++, cLeft, eMsg );
	            		eMsg = String.format("Cohen's w:  %7.4f", cohenW);
	            		outputText.insertText( cTop++, cLeft, eMsg );
	            		cTop++;
	            	}

	        if ( CDialog.showCrit() == true ) {
	            outputText.insertText( cTop++, cLeft-2, "Critical/Tabled Values of the Chi-Square Statistic (compare to obtained \u03C7\u00B2):" );
	            cTop++;
	            eMsg = String.format("\u03C7\u00B2(%1d,0.05) = %1.3f",  DF, ChiCr1 );
	            outputText.insertText( cTop++, cLeft, eMsg );
	            eMsg = String.format("\u03C7\u00B2(%1d,0.01) = %1.3f",  DF, ChiCr2 );
	            outputText.insertText( cTop++, cLeft, eMsg );
	            cTop++;
	        	}

	        // Need to close buffer and open a new one for the supplementary internal table displays
	        if ( CDialog.showSupp() == true ) {
	       	 // Flushes the main report and prints six printFreqData displays, two per buffer,
	       	 // passing 1 through 6 as the second argument. Each second display starts one row
	       	 // under the rows used by the first.
	       	 outputText.outputBuffer();
	       	 outputText.initOutput();
	            outputText.printFreqData( 1, 1, OrgData, cLabels, rLabels );
	            outputText.printFreqData( outputText.getRowsUsed()+1, 2, OrgData, cLabels, rLabels );
	       	 outputText.outputBuffer();
	       	 outputText.initOutput();
	            outputText.printFreqData( 1, 3, OrgData, cLabels, rLabels );
	            outputText.printFreqData( outputText.getRowsUsed()+1, 4, OrgData, cLabels, rLabels );
	       	 outputText.outputBuffer();
	       	 outputText.initOutput();
	            outputText.printFreqData( 1, 5, OrgData, cLabels, rLabels );
	            outputText.printFreqData( outputText.getRowsUsed()+1, 6, OrgData, cLabels, rLabels );
	        }

	        //**************************************************************************
	        //If there are any expected values < 10 then generate a note & warning message

	        boolean hitit = false;
	        // A single cell with an expected count below 10 is enough to print the warning.
	        for ( int i = 0; i < Rows; i++ )
	            for ( int k = 0; k < Cols; k++ ) {
	                //If expected frequency is below 10
	                if ( Cells[k][i] < 10.0f ) hitit = true;
	                }

	        if ( hitit == true ) LowFreqWarning(outputText);

	        // Draws an 80-column rule under the last used row and flushes, so the charts below
	        // come after the text report.
	        outputText.drawHLine( outputText.getRowsUsed()+1, 0, 79 );
	        outputText.outputBuffer();


	        // Each chart gets the labels, counts, variable names and the same Output object.
	        if ( CDialog.showBarChart() == true ) {
	    	 GroupedBarChart BarDlg = new GroupedBarChart();
	    	 BarDlg.showBarChart2( cLabels, rLabels, OrgData, colName,rowName, outputText );
	        }

	        if ( CDialog.showSBarChart() == true ) {
	       	 StackedBarChart SBarDlg = new StackedBarChart();
	       	 SBarDlg.showSBarChart( cLabels, rLabels, OrgData, colName, rowName, outputText );
	                }

	        if ( CDialog.showMosaic() == true ) {
	       	 MosaicPlot MPlot = new MosaicPlot();
	       	 MPlot.showMosaic( cLabels, rLabels, OrgData, colName, rowName, outputText );
	                }

	   }

	   /**
	    * Writes a three-line note starting two lines under the last used row of the current
	    * buffer. It is called before the closing rule, so the rule falls beneath the note.
	    */
	   private void LowFreqWarning( Output outputText ) {
	       String eMsg = "";
	       int cTop = outputText.getRowsUsed() + 2;
	       int cLeft = 0;
	       outputText.insertText( cTop++, cLeft, "Note: This Chi Square test included at least one case where" );
	       outputText.insertText( cTop++, cLeft, "      the expected frequency is less than 10.  You should" );
	       outputText.insertText( cTop++, cLeft, "      be cautious interpreting the results of this analysis." );
	   	}

	   /**
	    * Copies the top-left 2x2 block into ints, keeping the [column][row] order. Fractions are
	    * truncated toward zero, e.g. 3.9 becomes 3; it is only called for 2x2 tables.
	    */
	   private int [ ][ ] doubleToInt( double [ ][ ] inputVals ) {

		   int vals[ ][ ] = new int[2][2];

	       for ( int row = 0; row < 2; row++ )
	            for ( int col = 0; col < 2; col++ ) {
	            	vals[col][row] = (int) inputVals[col][row];
	                }
	       	return vals;
	   	}
}
