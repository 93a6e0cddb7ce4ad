/*
 * Computes internal-consistency reliability for item columns chosen in a dialog and prints the
 * results as one report. Each case's total over all items drives Cronbach's alpha and the scale
 * statistics. The same total, minus one item at a time, drives the corrected item-total figures.
 * One BiVarStats object is reused for every pair of columns: first item against item for the mean
 * correlation behind standardized alpha, then item against rest score. Every value is computed
 * before output starts, and the run ends early with false on missing data or unequal column
 * lengths.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.MultVar_Dialog;

/***
 * Internal-consistency reliability of a test or scale made of the selected
 * items: item statistics, Cronbach's alpha, standardized alpha and, for
 * each item, the corrected item-total correlation and alpha if the item
 * is deleted.
 *
 */

public class Reliability {

	/*
	*
	* Shows the variable selection dialog and prints the item statistics
	* and the reliability coefficients
	*
	*/

	public boolean computeReliability( DataManager data, Output outputText ) {

		boolean tVar = false;   //returned when the analysis is not run

        MultVar_Dialog sVarDlg = new MultVar_Dialog();
        sVarDlg.createDialog( data );
        sVarDlg.showReliabilityDiag();

        if ( sVarDlg.runTheAnalysis() == false ) return tVar;

		ArrayList<String> [ ] sDataSet = sVarDlg.getData();

		ArrayList<String> labelList = sVarDlg.getVarLabels();
  		// Rows is the number of items and N is the case count of the first item; the check loop
  		// below requires every other item to match that count.
  		int Rows = sDataSet.length;
  		int N = sDataSet[0].size();

		// cases must be complete
		boolean missItems = false;
		boolean unequalN = false;
		// Both conditions are gathered over all items first, and missing data is reported ahead of
		// unequal N.
		for ( int i = 0; i < Rows; i++ ) {
			if ( UniStat.anyMissData( sDataSet[i] ) ) missItems = true;
			if ( sDataSet[i].size() != N ) unequalN = true;
			}
		if ( missItems ) {
			MyDialogs dlg = new MyDialogs();
			dlg.Msg( 1, "Missing Data", "There is one or more instance of missing data. This procedure requires complete data" );
			return tVar;
			}
		if ( unequalN ) {
			MyDialogs dlg = new MyDialogs();
			dlg.Msg( 1, "Unequal N", "There is an unequal sample size for these variables."
					+ "  This procedure requires equal sample size." );
			return tVar;
			}

		// total score of each case and the sum of the item variances
		ArrayList<String> total = new ArrayList<>();
		// Each total is the sum of one case's values across all items, stored as a string so
		// UniStat can treat it like an item column.
		for ( int j = 0; j < N; j++ ) {
			double sum = 0.0;
			for ( int i = 0; i < Rows; i++ ) sum += UniStat.getDouble( sDataSet[i].get(j) );
			total.add( String.valueOf( sum ) );
			}
		double sumItemVar = 0.0;
		for ( int i = 0; i < Rows; i++ ) sumItemVar += UniStat.Variance( sDataSet[i] );
		double totalVar = UniStat.Variance( total );
		// Example: 3 items, each with variance 1, and a total variance of 6 give 1.5 * (1 - 3/6) =
		// 0.75.
		double alpha = ( Rows / ( Rows - 1.0 ) ) * ( 1.0 - sumItemVar / totalVar );

		BiVarStats BiVar = new BiVarStats();
		// One two-slot array is refilled for each pair passed to computeBivar.
		ArrayList [ ] cVals = new ArrayList[2];

		// standardized alpha from the average inter-item correlation
		double averageCorr = 0.0;
		int numCorrs = 0;
		for ( int i = 0; i < Rows-1; i++ ) {
			for ( int k = i+1; k < Rows; k++ ) {
				cVals[0] = sDataSet[i];
				cVals[1] = sDataSet[k];
				BiVar.computeBivar( cVals );
				averageCorr = averageCorr + BiVar.getCorr();
				numCorrs++;
				}
			}
		// numCorrs is the number of distinct pairs, Rows(Rows-1)/2, for example 6 for 4 items.
		averageCorr = averageCorr / numCorrs;
		// Example: 3 items with an average r of 0.5 give 3*0.5/(1 + 2*0.5) = 0.75.
		double stdAlpha = Rows * averageCorr / ( 1.0 + ( Rows - 1.0 ) * averageCorr );

		// each item against the total of the other items
		double [ ] itemTotalR = new double[Rows];
		double [ ] alphaDeleted = new double[Rows];
		for ( int i = 0; i < Rows; i++ ) {
			// The rest score is the case total minus this item, so the item is never correlated
			// with a total that contains it.
			ArrayList<String> rest = new ArrayList<>();
			for ( int j = 0; j < N; j++ )
				rest.add( String.valueOf( UniStat.getDouble( total.get(j) ) - UniStat.getDouble( sDataSet[i].get(j) ) ) );
			cVals[0] = sDataSet[i];
			cVals[1] = rest;
			BiVar.computeBivar( cVals );
			itemTotalR[i] = BiVar.getCorr();
			// Alpha without item i uses Rows - 1 items. Its numerator is the item variance sum
			// less item i's variance, and its denominator is the variance BiVar reports after the
			// rest score was passed as its second list. With 4 items the leading factor is 3/2.
			alphaDeleted[i] = ( ( Rows - 1.0 ) / ( Rows - 2.0 ) ) *
				( 1.0 - ( sumItemVar - UniStat.Variance( sDataSet[i] ) ) / BiVar.getVarianceY() );
			}

		outputText.initOutput();
		String eMsg = ""; String lab = "";
		// As in the other reports, a break is added when fewer than 50 lines are free.
		if ( outputText.linesFree() < 50 ) outputText.addBreak();
	 	 outputText.centerText( 1, "Reliability Analysis" );

		int cTop = 5;
		int cLeft = 3;

		// With Rows = 4 the box spans rows 4 to 11: the header is on 5, the divider on 6 and the
		// item rows on 7 to 10.
		outputText.drawBox( cTop - 1, cLeft - 2, cTop + 2 + Rows, cLeft + 68 );
		outputText.insertText( cTop - 2, cLeft - 2,"Item Statistics:" );

		eMsg = "Item          N       Min          Max          Mean       Std. Dev";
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
		outputText.insertText( cTop++, cLeft - 2, "Scale Statistics:" );
		cTop++;
		outputText.insertText( cTop++, cLeft, "Items         N         Mean     Variance     Std. Dev" );
		outputText.drawHLine( cTop++, cLeft, cLeft + 53 );
		// The scale row gives the item count, the case count, and the mean, variance and standard
		// deviation of the case totals.
		outputText.insertText( cTop++, cLeft, String.format("%5d %9d %12.4f %12.4f %12.4f",
			Rows, N, UniStat.Mean( total ), totalVar, Math.sqrt( totalVar ) ) );

	 	cTop = cTop + 2;
		outputText.insertText( cTop++, cLeft - 2, "Reliability Coefficients:" );
		cTop++;
		outputText.insertText( cTop++, cLeft, String.format("Cronbach's Alpha:               %8.4f", alpha) );
		outputText.insertText( cTop++, cLeft, String.format("Standardized Alpha:             %8.4f", stdAlpha) );
		outputText.insertText( cTop++, cLeft, String.format("Average Inter-Item Correlation: %8.4f", averageCorr) );

	 	cTop = cTop + 2;
		outputText.insertText( cTop++, cLeft - 2, "Item-Total Statistics:" );
		cTop++;
		outputText.insertText( cTop++, cLeft, "Item         Corrected Item-Total r    Alpha if Item Deleted" );
		outputText.drawHLine( cTop++, cLeft, cLeft + 59 );
		for ( int i = 0; i < Rows; i ++ ) {
	  		outputText.insertText( cTop, cLeft, labelList.get(i) );
	  		outputText.insertText( cTop++, cLeft+12, String.format("%23.4f %23.4f", itemTotalR[i], alphaDeleted[i] ) );
	 	}

		// A closing rule goes one row below the last used row before the buffer is output.
		outputText.drawHLine( outputText.getRowsUsed()+1, 0, 79 );
		outputText.outputBuffer();

  		return true;
	}

}
