/*
 * Runs a chi-square goodness-of-fit test on category counts collected through a dialog, and lays
 * the results out on a text output grid. Observed and expected frequencies are read from the
 * dialog. The statistic, Cohen's w and a right-tail p are computed, the p from a chi-square
 * distribution with categories minus one degrees of freedom. Descriptive and inferential blocks
 * are then written, followed by the optional effect-size, critical-value and chart parts. A
 * low-expected-frequency note is added when needed, and the buffer is flushed last.
 */
package org.jalsanor.Statistics;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.GoodnessOfFit_Dialog;
import org.jalsanor.ProbabilityDistributions.ChiSquare;
import org.jalsanor.Statistics.Plots.BarChart;

public class GoodnessOfFit {
	//Chi Square goodness of fit w/ Cohen's w ES.
	public void ComputeChiSquare(DataManager myData,Output myOutput) {
		//set up dialog:
		GoodnessOfFit_Dialog myDialog = new GoodnessOfFit_Dialog();	
		myDialog.ShowGoFDialog(myData,"Goodness of Fit Test",true,true);
		// Returns before the output is initialised when the dialog is not confirmed, so nothing is
		// written.
		if(!myDialog.runAnalysis()){
			return;
		}
		
		//get data from dialog
		String varName = myDialog.getVarName();
		int numCats = myDialog.getNumCats();
		String[] catLabels = myDialog.getCatLabels();
		double[] obsFreq = myDialog.getObsFreq();
		double[] expFreq = myDialog.getExpFreq();
		double sumObs = myDialog.getSumObs();
		double sumExp = myDialog.getSumExp();
		
		int row;
		int col;
		int infRow;
		int infCol;
		int critRow;
	
		int LowFreqFlag;
		
		String blank = "";
		
		myOutput.initOutput();
		// Calls addBreak when fewer than 25 lines are free on the current output.
		if (myOutput.linesFree() < 25){
			myOutput.addBreak();
		}
		
		row = 1;
		double chiStat = 0;
		double wSquared = 0;
		for (int i = 0; i < numCats; i++){
			// Each category adds (O-E)²/E; for O=30, E=20 that is 100/20 = 5. An expected count of
			// zero makes the term infinite or NaN.
			chiStat += Math.pow(obsFreq[i]-expFreq[i],2)/expFreq[i];
			// Both proportions divide by sumObs, so each term equals the chi-square term divided
			// by sumObs and w² works out to chiStat/sumObs. For O=30, E=20, sumObs=100:
			// (0.30-0.20)²/0.20 = 0.05.
			wSquared += Math.pow((obsFreq[i]/sumObs)-(expFreq[i]/sumObs),2)/(expFreq[i]/sumObs);
		}
		double cohensW = Math.sqrt(wSquared);
		ChiSquare chiDist = new ChiSquare(numCats-1);
		// The cumulative area up to chiStat is subtracted from 1, giving the right tail only.
		double pValue = 1-chiDist.cumulative(chiStat);//only 1-tail
		
		myOutput.centerText(row,"Goodness of Fit Test");
		row++;
		row++; 
		
		//descriptive stats
		row = 6;    col = 3;
		// The box's bottom edge sits numCats+4 rows below the header row, which leaves room for
		// the header, separator, one line per category, the closing rule and the total.
		myOutput.drawBox(row-1,col-2,row+numCats+4,col+65);
		myOutput.insertText(row-2,col-2,"Descriptive Statistics (Variable: "+varName+"):");
		String a = String.format("  Category     Observed f (p)        Expected f (p)     (O-E)");
		myOutput.insertText(row++,col,a+"\u00b2/E");
		a = String.format("------------   --------------     -------------------   --------");
		myOutput.insertText(row++,col,a);
		
		for (int i = 0; i < numCats; i++){
			myOutput.insertText(row,col,catLabels[i]);
			a = String.format("%5.0f (%1.4f) %14.4f (%1.4f) %10.4f",obsFreq[i],obsFreq[i]/sumObs,expFreq[i],expFreq[i]/sumObs,(Math.pow(obsFreq[i]-expFreq[i],2))/expFreq[i]);
			myOutput.insertText(row++,col+15,a);
		}
		a = String.format("----------------------------------------------------------------");
		myOutput.insertText(row++,col,a);
		a = String.format("Total:  %12.0f %23.4f %19.4f",sumObs,sumExp,chiStat);
		myOutput.insertText(row++,col,a);
		
		//inferential stats:
		infRow = row+4;		 infCol = 3;
		// The inferential box starts four rows below the totals line and holds three lines: the
		// statistic, df and p.
		myOutput.drawBox(infRow-1,infCol-2,infRow+3,infCol+22);
		myOutput.insertText(infRow-2,infCol-2,"Inferential Statistics:");
		a = String.format("Chi Squared:%9.4f",chiStat);
		myOutput.insertText(infRow++,infCol,a);
		a = String.format("df:         %9s",numCats-1);
		myOutput.insertText(infRow++,infCol,a);
		a = String.format("p (\u03c7\u00b2):     %9.4f",pValue);
		myOutput.insertText(infRow++,infCol,a);
		//effect size
		
		critRow = infRow+2;
		// The effect-size block is placed beside the inferential box. critRow-7 equals the row of
		// the "Inferential Statistics:" heading, and the block uses column 33. After it is
		// written, critRow ends up at the same row it had before, and infCol is set back to 3 for
		// the critical values.
		if (myDialog.showES()){
			 infRow = critRow-7;	 infCol = 35;
			 myOutput.insertText(infRow++,infCol-2,"Effect Size Statistic:");
			 infRow++;
			 a = String.format("Cohen's w = %1.4f",cohensW);
			 myOutput.insertText(infRow++,infCol,a);
			 critRow = infRow+4;
			 infCol=3;
		}
		
		//critical/tabled value stats
		if (myDialog.showCrit()){
			myOutput.insertText(critRow++,infCol-2,"Critical/Tabled Values of the Chi-Square Statistic (compare to obtained \u03c7\u00b2):");
			critRow++;
			// The 0.95 and 0.99 quantiles are the values the obtained statistic must exceed at the
			// .05 and .01 levels.
			double crit05 = chiDist.quantile(0.95);
			double crit01 = chiDist.quantile(0.99);
			a = String.format("\u03c7\u00b2(%1d,0.05) = %1.3f",numCats-1,crit05);
			myOutput.insertText(critRow++,infCol,a);
			a = String.format("\u03c7\u00b2(%1d,0.01) = %1.3f",numCats-1,crit01);
			myOutput.insertText(critRow++,infCol,a);
		}

		//chart
		if (myDialog.showChart()){
			new BarChart().showBarChart(catLabels,obsFreq,varName);
		}
		
		// The flag becomes 1 if any expected frequency is below 10, however many categories
		// trigger it.
		LowFreqFlag = 0;
		for (int i = 0; i < numCats; i++){
			if (expFreq[i]<10){
				LowFreqFlag=1;
			}
		}
		
		if (LowFreqFlag != 0){
			LowFreqWarning(myOutput);
		}
		
		// The closing rule goes one row below the last used row, so it must come after the
		// warning. outputBuffer is called last so every insert is included.
		myOutput.drawHLine(myOutput.getRowsUsed()+1,0,79);
		myOutput.outputBuffer();
	}
	
	
	
	/**
	 * Writes a three-line caution starting two rows below the last used row.
	 */
	private void LowFreqWarning(Output myOutput) {
		String blank = "";
		int row = myOutput.getRowsUsed()+2;
		int col = 0;
		blank = "Note: This Chi Square test included at least one case where";
		myOutput.insertText(row++,col,blank);
		blank = "      the expected frequency is less than 10.  You should";
		myOutput.insertText(row++,col,blank);
		blank = "      be cautious interpreting the results of this analysis.";
		myOutput.insertText(row++,col,blank);
	}
}
