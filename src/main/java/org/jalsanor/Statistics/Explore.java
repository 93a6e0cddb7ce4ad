/*
 * Runs a one-variable exploratory analysis: a dialog picks the variable and options, then
 * statistics on the first selected column are written into a text grid at fixed row and column
 * positions, and the chosen plots follow. ExploreData drives the whole path, and the quants field
 * is filled inside it and reused for the quartile rows, the median interval and the trimmed means,
 * so trimData only runs after computeQuants. The text is flushed with outputBuffer before any plot
 * is opened.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;
import java.util.Arrays;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.MultVar_Dialog;
import org.jalsanor.ProbabilityDistributions.Binom_Functions;
import org.jalsanor.ProbabilityDistributions.T;
import org.jalsanor.Statistics.Plots.BoxPlots;
import org.jalsanor.Statistics.Plots.DotPlot;
import org.jalsanor.Statistics.Plots.Histogram;
import org.jalsanor.Statistics.Plots.NormalProbPlot;
import org.jalsanor.Statistics.Plots.StemAndLeaf;
import org.jalsanor.Statistics.Plots.StripChart;

public class Explore {

	//////////////////////////////////////////////////////////////
	// This will summarize the data, finding the major (and many minor statistics)
	// as well as showing a box plot of the data.  
	public boolean ExploreData(DataManager data, Output output)
	{
		// variable definitions
		boolean ret=false;
		// Each element holds one column of cell strings from the dialog; the statistics use dat[0]
		// only, while the box plot, stem-and-leaf, strip chart and supplementary stats are handed
		// the whole array.
		ArrayList[] dat;				// array of full data columns
		ArrayList varlabs;				// variable labels
		
		// now prompt user for variable of interest
		MultVar_Dialog varDiag = new MultVar_Dialog();
		varDiag.createDialog(data);
		varDiag.showExploreDiag();
		
		// now process the info entered in the dialog.
		if(!varDiag.runTheAnalysis())
			return ret;
		
		dat = varDiag.getData();
		varlabs = varDiag.getVarLabels();
		
		// Counts only valid entries, so missing cells do not enter the t degrees of freedom or the
		// trimmed percentages below.
		int numVal=UniStat.validN(dat[0]);
	

		// set up output so that it is ready for updating
		output.initOutput();
		String title;
		title="";
		
		// add a page break if need be
		if(output.linesFree()<25)
			output.addBreak();
	
		
		// now display the data.
		// write title
		title="Exploratory Data Analysis";
		output.centerText(1, title);
		
		output.insertText(3, 0, "Variable: " + (String)varlabs.get(0));
		
		String tmp;
		// Grid coordinates: each insertText with currow++ moves down one row, so the nine
		// left-hand lines fill rows 5 to 13 inside the box drawn from row 4 to row 14.
		int currow=5;
		int curcol=3;

		
		// write basic descriptive info
		output.drawBox(currow-1, curcol-2, currow+9, curcol+26);
		tmp=String.format("Valid n:   %14d", numVal);
		output.insertText(currow++, curcol, tmp);
		tmp=String.format("# Missing: %14d", UniStat.numMissData(dat[0]));
		output.insertText(currow++, curcol, tmp);

		tmp=String.format("Min:       %14.4f", UniStat.Min(dat[0]));
		output.insertText(currow++, curcol, tmp);
		// A fresh QuantStats is built on each call and kept in the field, so a later call never
		// sees quartiles from an earlier variable.
		quants=new QuantStats();
		quants.computeQuants(dat[0]);
		// missingData is a sentinel; when a quartile equals it, the row prints a star placeholder.
		// With doAltQ set, H1 and H3 replace Q1 and Q3, and the IQR below follows the same choice.
		if (quants.getQ1()!=quants.missingData){
			  if (varDiag.doAltQ()) {
			    tmp=String.format("Q1:        %14.4f", quants.getH1());
			  } else {
			    tmp=String.format("Q1:        %14.4f", quants.getQ1());
			  }
		} else {
		  tmp=String.format("Q1:                *.****");
		}
		output.insertText(currow++, curcol, tmp);
		if (quants.getQ2()!=quants.missingData){
			tmp=String.format("Q2(Mdn):   %14.4f", quants.getQ2());
		}
		else{
			tmp=String.format("Q2(Mdn):           *.****");
		}
		
		// Stays 0.0 when Q3 is the sentinel, and the IQR row then prints that value.
		double iqr=0.0;
		
		output.insertText(currow++, curcol, tmp);
		if (quants.getQ3()!=quants.missingData){
		  if (varDiag.doAltQ()) {
		    tmp=String.format("Q3:        %14.4f", quants.getH3());
		    iqr=quants.getH3()-quants.getH1();
		  } else {
		    tmp=String.format("Q3:        %14.4f", quants.getQ3());
		    iqr=quants.getQ3()-quants.getQ1();
		  }
		} else {
		  tmp=String.format("Q3:                *.****");
		}
		
		output.insertText(currow++, curcol, tmp);
		tmp=String.format("Max:       %14.4f", UniStat.Max(dat[0]));
		output.insertText(currow++, curcol, tmp);
		tmp=String.format("Range:     %14.4f", UniStat.Max(dat[0])-UniStat.Min(dat[0]));
		output.insertText(currow++, curcol, tmp);
		tmp=String.format("IQR:       %14.4f", iqr);
		output.insertText(currow++, curcol, tmp);
		
		
		// now, write more info in other side of screen
		currow=5;
		// The right box uses the same rows 4 to 14 but starts at column 38, so both boxes sit side
		// by side.
		curcol=38;
		output.drawBox(currow-1, curcol-2, currow+9, curcol+36);
		tmp=String.format("Sample Mean:         %14.4f", UniStat.Mean(dat[0]));
		output.insertText(currow++, curcol, tmp);
		tmp=String.format("Sample Variance:     %14.4f", UniStat.Variance(dat[0]));
		output.insertText(currow++, curcol, tmp);
		tmp=String.format("Sample Std. Dev.:    %14.4f", UniStat.StdDev(dat[0]));
		output.insertText(currow++, curcol, tmp);
		tmp=String.format("Std. Err.:           %14.4f", UniStat.StdErr(dat[0]));
		output.insertText(currow++, curcol, tmp);
		tmp=String.format("Coeff. of Variation: %14.4f", UniStat.CV(dat[0]));
		output.insertText(currow++, curcol, tmp);
		// Divides SS by the valid count n instead of n-1; the square root of the same ratio gives
		// the population standard deviation on the next row.
		tmp=String.format("Population Variance: %14.4f", (UniStat.SS(dat[0])/UniStat.validN(dat[0])));
		output.insertText(currow++, curcol, tmp);
		tmp=String.format("Population Std. Dev.:%14.4f", Math.sqrt(UniStat.SS(dat[0])/UniStat.validN(dat[0])));
		output.insertText(currow++, curcol, tmp);
		tmp=String.format("Skewness:            %14.4f", UniStat.Skewness(dat[0]));
		output.insertText(currow++, curcol, tmp);
		tmp=String.format("Kurtosis:            %14.4f", UniStat.Kurtosis(dat[0]));
		output.insertText(currow++, curcol, tmp);
		
		
		
		// when n is odd, add a note on how the median was handled in finding q1 and q3
		currow+=2;
		curcol=3;
		
		// Only reached for odd n, since for even n the two halves are the same whichever way the
		// median is handled.
		if (quants.NisOdd()){
		  if (varDiag.doAltQ()) {
	  		output.insertText(currow++,curcol, "Note: Q1 and Q3 were found by including the\n         median in each half of the data.");
		  } else {
	  		output.insertText(currow++,curcol, "Note: Q1 and Q3 were found by omitting the\n         median from each half of the data.");
		  }
			currow++;
		}

		if(varDiag.showCIs()){
		    tmp="Confidence Intervals for the Mean: "+String.format("%1.4f", UniStat.Mean(dat[0]));
		    output.insertText(currow++, curcol-2, tmp);
		    currow++;
		    // Degrees of freedom are n-1 with n the valid count; each half-width is StdErr times
		    // the t quantile.
		    T myt=new T(numVal-1);
		    // Upper 0.95 quantile leaves 5% in each tail, giving a two-sided 90% interval.
		    double crit=myt.quantile(0.95); // this is for 90% CIs. 
		    double hw = UniStat.StdErr(dat[0])*crit;
		    tmp="90% CI: "+String.format("[%1.3f, %1.3f]", UniStat.Mean(dat[0])-hw, UniStat.Mean(dat[0])+hw);
		    output.insertText(currow++, curcol, tmp);
		    // 1-(100*(1-.95))/200 = 1-5/200 = 0.975, the upper quantile for a two-sided 95%
		    // interval; the 99% line gives 1-1/200 = 0.995.
		    crit=myt.quantile(1.0-(100*(1-.95))/200.0); // this is for 95% CIs. 
		    hw = UniStat.StdErr(dat[0])*crit;
		    tmp="95% CI: "+String.format("[%1.3f, %1.3f]", UniStat.Mean(dat[0])-hw, UniStat.Mean(dat[0])+hw);
		    output.insertText(currow++, curcol, tmp);
		    crit=myt.quantile(1.0-(100*(1-.99))/200.0); // this is for 99% CIs. 
		    hw = UniStat.StdErr(dat[0])*crit;
		    tmp="99% CI: "+String.format("[%1.3f, %1.3f]", UniStat.Mean(dat[0])-hw, UniStat.Mean(dat[0])+hw);
		    output.insertText(currow++, curcol, tmp);
		    currow++;
		    // Median intervals are only printed for at most 200 valid values.
		    if (numVal<=200) {
		      tmp="Confidence Intervals for the Median: "+String.format("%1.4f", quants.getQ2());
		      output.insertText(currow++, curcol-2, tmp);
		      currow++;
		      
		      // Sized to the valid count; only cells passing isValid are copied, so origDatN ends
		      // equal to that count and the sort covers just the filled part.
		      double origData[] = new double[UniStat.validN(dat[0])];
		      int origDatN=0;
		      for (int i=0; i<dat[0].size(); i++){
		    	  if (UniStat.isValid((String)dat[0].get(i))){
			        origData[origDatN]=UniStat.getDouble((String)dat[0].get(i));
			        origDatN++;
		    	  }
		      }
		      Arrays.sort(origData, 0, origDatN);
		      Binom_Functions b= new Binom_Functions();
		      // The interval ends are order statistics of the sorted data: the lowerBinomCI result
		      // minus one, clamped at index 0, and the upperBinomCI result, clamped at origDatN-1.
		      // The per-tail levels 0.05, 0.025 and 0.005 give the 90, 95 and 99% rows.
		      tmp=String.format("90%% CI: [%1.3f, %1.3f]",origData[Math.max(b.lowerBinomCI(origDatN, .50, 0.05)-1, 0)],origData[Math.min(b.upperBinomCI(origDatN, .50, 0.05), origDatN-1)]);
		      // currow is not advanced here so the actual-level note at curcol+29 lands on the
		      // same row.
		      output.insertText(currow, curcol, tmp);
		      // The binomial is discrete, so the achieved level differs from the nominal one; it
		      // is 100*(1-2*tail), e.g. a tail of 0.0215 gives 100*(1-0.043) = 95.70%. The lower
		      // index is held at 1 or more before subtracting one.
		      crit=100.0*(1.0-2.0*b.sigBinomial(origDatN, .5, Math.max(b.lowerBinomCI(origDatN, .50, 0.05), 1)-1));
		      tmp=String.format("(Actual confidence level: %1.2f%%)",crit);
		      output.insertText(currow++, curcol+29, tmp);
		      tmp=String.format("95%% CI: [%1.3f, %1.3f]",origData[Math.max(b.lowerBinomCI(origDatN, .50, 0.025)-1, 0)],origData[Math.min(b.upperBinomCI(origDatN, .50, 0.025), origDatN-1)]);
		      output.insertText(currow, curcol, tmp);
		      crit=100.0*(1.0-2.0*b.sigBinomial(origDatN, .5, Math.max(b.lowerBinomCI(origDatN, .50, 0.025), 1)-1));
		      tmp=String.format("(Actual confidence level: %1.2f%%)",crit);
		      output.insertText(currow++, curcol+29, tmp);
		      tmp=String.format("99%% CI: [%1.3f, %1.3f]",origData[Math.max(b.lowerBinomCI(origDatN, .50, 0.0050)-1, 0)],origData[Math.min(b.upperBinomCI(origDatN, .50, 0.0050), origDatN-1)]);
		      output.insertText(currow, curcol, tmp);
		      crit=100.0*(1.0-2.0*b.sigBinomial(origDatN, .5, Math.max(b.lowerBinomCI(origDatN, .50, 0.0050), 1)-1));
		      tmp=String.format("(Actual confidence level: %1.2f%%)",crit);
		      output.insertText(currow++, curcol+29, tmp);
		      currow++;
		    }

		  }		
		
		if(varDiag.showCrit()){
		  double chi=0.0;
		  double chi2=0.0;
		  // perform Shapiro-Wilks statistic
		  ShapiroWilks sw = new ShapiroWilks();
		  // SWILK must run before getW and getPW, which read the results it stores.
		  sw.SWILK(dat[0]);
		  double original_W=sw.getW();
		  double original_p=sw.getPW();
		  
		  tmp="Shapiro-Wilk' test for normality:";
		  output.insertText(currow++, curcol-2, tmp);
		  currow++;
		  tmp=String.format("W = %1.4f, p = %1.4f", original_W, original_p);
		  output.insertText(currow++, curcol, tmp);
		  currow++;
		}	

		
		// write info about Trimmed means
		if(varDiag.showTrim()){
	      output.insertText(currow++, curcol-2, "Trimmed Means");
	      currow++;
	      output.insertText(currow++, curcol, "Trim Level  # Trimmed  % Trimmed  Trimmed Mean     n");
	      output.drawHLine(currow++, curcol, curcol+53);
		  // Each trimData call replaces the previous trim results, so every row is formatted right
		  // after its own call. The percent column is trimmed count over numVal, e.g. 2 of 40
		  // gives 5%.
		  quants.trimData(.05); // now trim 5%
	      tmp=String.format("    5%% %11d %9.0f%% %14.4f %7d", quants.getTrimNumber(), quants.getTrimNumber()/((double)numVal)*100,  quants.getTrimMean(), quants.getNTrim());
	      output.insertText(currow++, curcol, tmp);
		  quants.trimData(.10); // now trim 10 %
	      tmp=String.format("   10%% %11d %9.0f%% %14.4f %7d", quants.getTrimNumber(), quants.getTrimNumber()/((double)numVal)*100,  quants.getTrimMean(), quants.getNTrim());
	      output.insertText(currow++, curcol, tmp);
		  quants.trimData(.20); // now trim 20%
	      tmp=String.format("   20%% %11d %9.0f%% %14.4f %7d", quants.getTrimNumber(), quants.getTrimNumber()/((double)numVal)*100,  quants.getTrimMean(), quants.getNTrim());
	      output.insertText(currow++, curcol, tmp);
	      // draw line
	      output.drawHLine(currow++, curcol, curcol+53);
	      currow++;
		}
		
		// Supplementary statistics start at the current row, below whichever optional sections
		// were printed.
		if(varDiag.showSupp())
			output.printSuppStats(currow, dat, varlabs, null);
		
		// now, draw line the rest of the way.
		output.drawHLine(output.getRowsUsed()+1, 0, 79);
		
		// and set up buffer for output to screen
		output.outputBuffer();
		
		// Each plot is shown by a new object and only when its dialog option is set; several can
		// be opened in one run.
		if (varDiag.showPlot()){
			// now draw a box plot
		  new BoxPlots().showGroupPlot(dat, varlabs, (String) varlabs.get(0), null, -1, true);
		}
		
		if (varDiag.showPlot2()){
			// draw a normal probability plot of raw data
			new NormalProbPlot().createNormProbPlot(dat[0], (String) varlabs.get(0), output);
		}
		
		if (varDiag.showPlot3()){
			// show stem and leaf diagram.
			new StemAndLeaf().displayStemAndLeaf(dat, varlabs, "", output);
		}
		
		if (varDiag.showPlot4()){
			// show histograms.
			new Histogram().showHistogram(dat[0], (String) varlabs.get(0));
		}
		
		if (varDiag.showPlot5()){
			// show dotplots.
			new DotPlot().runDotPlot(dat[0], (String) varlabs.get(0), false);
		}

		if (varDiag.showPlot6()){
			// show strip chart
			new StripChart().showGroupPlot(dat, varlabs, "X");
		}

		
		// true means the analysis ran; false is returned only when the dialog was not confirmed.
		return true;
	}

	//////////////////////////////////////////////////////////////
	// instance variable
	QuantStats quants;

	
}
