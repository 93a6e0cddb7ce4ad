/*
 * Runs an independent-groups t test on two groups of values chosen in a dialog and writes the
 * results as a text report, with optional plots. The dialog supplies the data, the test options
 * and the hypothesis text, and UniStat turns each group into a count, a mean and a variance. Both
 * the pooled-variance test and the Welch test come from those six numbers. Results are placed on
 * the Output grid by row and column, and the buffer is flushed before any plot opens.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.ProbabilityDistributions.T;
import org.jalsanor.Statistics.Plots.BarChartM;
import org.jalsanor.Statistics.Plots.BoxPlots;

public class TTest_CR
{
    /**
     * Returns false only when the dialog is cancelled, and true after the report and any requested
     * plots are produced.
     */
    public boolean computeTTestBetween(final DataManager aDataColl, final Output aOutForm)
    {
        ArrayList<String>[] varVals;
        ArrayList<String> varLabels = null;
        ArrayList<String> grpLabels = null;
        int outLine = 0;
        int col1 = 3;
        int row1 = 3;
        
        final BasicCR_Dialog ttExamDialog  = new BasicCR_Dialog();
        ttExamDialog.createDialog(aDataColl);
        ttExamDialog.showTTestDiag();
        if (ttExamDialog.runTheAnalysis()  == false )
            return  false;
        
        // The raw ArrayList array is an unchecked generic array, and both lists are replaced in
        // either branch below.
        varVals = new ArrayList[2];
        varVals[0] = new ArrayList<String>();
        varVals[1] = new ArrayList<String>();
     
        String plotDepVar = "";
        // In the coded layout the dialog's first index is the group and the second is the
        // variable, so [g][0] is the first variable within group g. Otherwise the two selected
        // variables form the two groups.
        if ( ttExamDialog.isCoded() == true )
        {
            varVals[0] = ttExamDialog.getData()[0][0];
            varVals[1] = ttExamDialog.getData()[1][0];
            grpLabels = ttExamDialog.getGroupLabels();
            varLabels = ttExamDialog.getVarLabels();
            plotDepVar = varLabels.get(0);
        }
        else
        {
            varVals = ttExamDialog.getData()[0];
            grpLabels = ttExamDialog.getVarLabels();
            plotDepVar = "Dependent Var";
        }
        
        int N1 = UniStat.validN(varVals[0]);
        int N2 = UniStat.validN(varVals[1]);
        double groupAvg1 = UniStat.Mean(varVals[0]);
        double groupAvg2 = UniStat.Mean(varVals[1]);
        double group1Var = UniStat.Variance(varVals[0]);
        double group2Var = UniStat.Variance(varVals[1]);

        // Pooled variance weights each group variance by its N - 1. For example, N1=5, var 4 and
        // N2=7, var 6 give (16 + 36) / 10 = 5.2 and a standard error of sqrt(5.2 * (1/5 + 1/7)) ≈
        // 1.335.
        int degreesFree = N1 + N2 - 2;
        double avgDifference = groupAvg1 - groupAvg2;
        double pooledVar = (group1Var * (N1 - 1) + group2Var * (N2 - 1) ) / degreesFree;
        double standardError = Math.sqrt( pooledVar * ((1.0 / N1) + (1.0 / N2)));
        
        // Each statistic starts as the data manager's missing-data value and is replaced only when
        // its formula can run, so the report prints "*.****" where a value was never computed.
        double tScore = aDataColl.missingData;
        double pValue = aDataColl.missingData;
        double r2 = aDataColl.missingData;
        double omega2 = aDataColl.missingData;
        double cohensD = aDataColl.missingData;
        
        double dirToUse = 0.0;
        T testDist = null;
        
        testDist = new T(degreesFree);
        if ( standardError != 0.0 )
        {
            // The alternative value from the dialog is subtracted before dividing, so t measures
            // the distance from that hypothesised difference rather than from zero.
            tScore = ( avgDifference - ttExamDialog.getAltValue() ) / standardError;
            // r² is t² / (t² + df) and ω² is (t² - 1) / (t² - 1 + N1 + N2). For t = 3, df = 10 and
            // N1 + N2 = 12, r² = 9/19 ≈ 0.474 and ω² = 8/20 = 0.4.
            r2 = Math.pow(tScore,2.0) / ( Math.pow(tScore,2.0) + degreesFree );
            omega2 = ( Math.pow(tScore,2.0) - 1.0 ) / 
                    ( Math.pow(tScore,2.0) - 1.0 + N1 + N2 );
            
            cohensD = Math.abs( ( avgDifference - ttExamDialog.getAltValue() ) / Math.sqrt(pooledVar) );
            
            if (  tScore != 0.0 )
            {
                // The two-tailed p is twice the upper tail beyond |t|, using the cumulative value
                // of the T object built with degreesFree.
                pValue  = (1.0 - testDist.cumulative(Math.abs(tScore)) ) * 2.0;
                    
                // For a one-tailed test the two-tailed p is halved. If the sign of t disagrees
                // with the dialog's direction, the complement is taken, so a two-tailed p of 0.04
                // becomes 0.02 when t points the expected way and 0.98 when it does not.
                if (  ttExamDialog.oneTailTest() == true )
                {
                    pValue = pValue / 2.0;
                    if (tScore > 0.0 )
                    {
                        dirToUse = 1.0;
                    }
                    else
                    {
                        dirToUse =  -1.0;
                    }
                
                    if( dirToUse * ttExamDialog.getDirection() < 0.0 )
                    {
                        pValue = 1.0-pValue;
                    }
                }
            }
        }
        
        // Welch-Satterthwaite degrees of freedom for unequal variances
        double degFree2 = Math.pow( group1Var/N1 + group2Var/N2, 2.0 )/
          ( Math.pow(group1Var/N1, 2.0)/(N1-1.0) + Math.pow(group2Var/N2,2.0)/(N2-1.0) );
        // Each group's variance over its N is summed instead of pooled. With 4/5 = 0.8 and 6/7 ≈
        // 0.857, the Welch df is 1.657² / (0.64/4 + 0.735/6) ≈ 9.72, and this df may be
        // fractional.
        double newStdErr = Math.sqrt(group1Var/N1 + group2Var/N2);
        
        double newTtest = aDataColl.missingData;
        double newProb = aDataColl.missingData;
        T testDist2;
        if ( newStdErr != 0.0 )
        {
            testDist2 = new T(degFree2);
            newTtest = ( avgDifference - ttExamDialog.getAltValue() ) / newStdErr;

            if (  newTtest != 0.0 )
            {
                newProb = (1.0 - testDist2.cumulative(Math.abs(newTtest))) * 2.0;
                    
                if (  ttExamDialog.oneTailTest() == true )
                {
                    newProb = newProb / 2.0;                        
                    // dirToUse was set from the sign of the pooled t above. The Welch t has the
                    // same sign, since both share avgDifference minus the alternative value.
                    if( dirToUse * ttExamDialog.getDirection() < 0.0 )
                    {
                        newProb = 1.0-newProb;
                    }
                }
            }
        }
        
        aOutForm.initOutput();

        // The report is started on a new page when fewer than 46 lines remain free.
        if( aOutForm.linesFree() < 46 )
        {
            aOutForm.addBreak();
        }
        
        String tempStr = "";
        tempStr = "Independent Groups T Test";
        aOutForm.centerText(1, tempStr );
        
        
        col1 = 3;
        row1 = 3;
        aOutForm.printDescriptiveStats(row1, varVals, grpLabels, null, true);
        
        row1 = 3;
        
        // The box runs from one row above the first value to the row after the sixth, and its
        // title sits two rows higher.
        aOutForm.drawBox( row1-1, col1-2, row1+6 ,col1+24 );
        tempStr = String.format( "Assume Equal Variance:");
        aOutForm.insertText(row1-2, col1-2, tempStr);
        
        tempStr = String.format( "Mean Diff:  %11.4f", avgDifference );
        aOutForm.insertText(row1++, col1, tempStr);
        
        tempStr = String.format( "Pooled Var: %11.4f", pooledVar );
        aOutForm.insertText(row1++, col1, tempStr);
        
        tempStr = String.format( "Std. Err.:  %11.4f", standardError );
        aOutForm.insertText(row1++, col1, tempStr);
        
        if( tScore != aDataColl.missingData )
        {
            tempStr = String.format( "t:          %11.4f", tScore );
        }
        else
        {
            tempStr = String.format( "t:          %11s", "*.****" );
        }
        aOutForm.insertText(row1++, col1, tempStr);
        
        tempStr = String.format( "df:         %11s", degreesFree );
        aOutForm.insertText(row1++, col1, tempStr);
        
        if( pValue != aDataColl.missingData )
        {
            tempStr = String.format( "p (2-tail): %11.4f", pValue );
            if(ttExamDialog.oneTailTest() == true )
                tempStr = String.format( "p (1-tail): %11.4f", pValue );
        }
        else
        {
            tempStr = String.format( "p (2-tail): %11s", "*.****" );
            if(ttExamDialog.oneTailTest() == true )
                tempStr = String.format( "p (1-tail): %11s", "*.****" );
        }
        aOutForm.insertText(row1++, col1, tempStr);
        
        col1 = 35;
        // Six rows were written in the first box, so stepping back six puts the second box level
        // with it at column 35.
        row1-=6;
        aOutForm.drawBox( row1-1, col1-2, row1+5 , col1+24 );
        tempStr = String.format("Do Not Assume Equal Variance:");
        aOutForm.insertText(row1-2, col1-2, tempStr);
        
        tempStr = String.format( "Mean Diff:  %11.4f", avgDifference );
        aOutForm.insertText(row1++, col1, tempStr);
        
        tempStr = String.format( "Std. Err.:  %11.4f", newStdErr );
        aOutForm.insertText(row1++, col1, tempStr);
        
        if( tScore != aDataColl.missingData )
        {
            tempStr = String.format( "t:          %11.4f", newTtest );
        }
        else
        {
            tempStr = String.format( "t:          %11s", "*.****" );
        }
        aOutForm.insertText(row1++, col1, tempStr);
        
        tempStr = String.format( "df':        %11.4f", degFree2 );
        aOutForm.insertText(row1++, col1, tempStr);
        
        if( newProb != aDataColl.missingData )
        {
            tempStr = String.format( "p (2-tail): %11.4f", newProb );
            if(ttExamDialog.oneTailTest() == true )
                tempStr = String.format( "p (1-tail): %11.4f", newProb );
        }
        else
        {
            tempStr = String.format( "p (2-tail): %11s", "*.****" );
            if(ttExamDialog.oneTailTest() == true )
                tempStr = String.format( "p (1-tail): %11s", "*.****" );
        }
        aOutForm.insertText(row1++, col1, tempStr);
        row1++;
        aOutForm.insertText(row1++, col1-2, "(Welch & Satterthwaite's df')");
        
        col1 = 3;
        row1++; 
        
        tempStr = "Note. Null Hypothesis: " + ttExamDialog.getNull();
        aOutForm.insertText(row1++, col1, tempStr );
        
        tempStr = "      Alt. Hypothesis: " + ttExamDialog.getAlt();
        aOutForm.insertText(row1++, col1, tempStr );
        row1++;
        
        // Two-tailed intervals and critical values use the 0.975 and 0.995 quantiles. One-tailed
        // ones use 0.95 and 0.99, and each half-width is the pooled standard error times its
        // quantile.
        T critTab = new T(degreesFree);
        double T95 = critTab.quantile(0.975);
        double T99 = critTab.quantile(0.995);
        
        double CI95 = standardError * T95;
        double CI99 = standardError * T99;
        
        double cT95 = critTab.quantile(0.95);
        double cT99 = critTab.quantile(0.99);
        
        double CI95_cT = standardError * cT95;
        double CI99_cT = standardError * cT99;
        
        if( ttExamDialog.showES() == true )
        {
            aOutForm.insertText(row1++, col1-2, "Effect Size Statistics:");
            
            row1++;
            tempStr = String.format("Cohen's D           r\u00B2         Omega Squared" );
            aOutForm.insertText(row1++, col1, tempStr );
            aOutForm.drawHLine(row1++, col1, 46 );
                
            tempStr = String.format(
                " %7.4f         %7.4f         %7.4f" , cohensD, r2, omega2   );
            aOutForm.insertText(row1++, col1, tempStr);
            row1++;
        }
            
        if( ttExamDialog.showCIs() == true )
        {    
            tempStr = "Confidence Intervals for the Mean Difference (" + grpLabels.get(0) + 
                            " - " + grpLabels.get(1) + "):";
            aOutForm.insertText(row1++, col1-2, tempStr );
            row1++;
            
            aOutForm.insertText(row1, col1, "Assume Equal Variance:");
            
            // A one-tailed interval is open on one side: a negative direction keeps only an upper
            // bound, mean difference + SE·t(0.95), and any other direction keeps only a lower
            // bound.
            if( ttExamDialog.oneTailTest() == true )
            {
                if( ttExamDialog.getDirection() < 0.0 )
                {
                    tempStr = String.format("95%% CI: [-\u221e, %1.3f]" , avgDifference + CI95_cT );
                    aOutForm.insertText(row1++, col1 + 26, tempStr );

                    tempStr = String.format("99%% CI: [-\u221e, %1.3f]" , avgDifference + CI99_cT );
                    aOutForm.insertText(row1++, col1 + 26, tempStr );
                }
                else
                {
                    tempStr = String.format("95%% CI: [%1.3f, \u221e]" , avgDifference - CI95_cT ) ;
                    aOutForm.insertText(row1++, col1 + 26, tempStr );
                
                    tempStr = String.format("99%% CI: [%1.3f, \u221e]" , avgDifference - CI99_cT );
                    aOutForm.insertText(row1++, col1 + 26, tempStr );
                }
            }
            else
            {
                tempStr = String.format("95%% CI: [%1.3f, %1.3f]" , avgDifference - CI95 , avgDifference + CI95 );
                aOutForm.insertText(row1++, col1 + 26, tempStr );

                tempStr = String.format("99%% CI: [%1.3f, %1.3f]" , avgDifference - CI99 , avgDifference + CI99 );
                aOutForm.insertText(row1++, col1 + 26, tempStr );
            }

            row1++;
        }
            
        // Levene's test reports the next free row, so the sections below continue under its
        // output.
        if ( ttExamDialog.showLevene() == true )
        {
            LevensTest LevTest = new LevensTest();
            LevTest.ComputeLevenesWs(varVals);
            row1 = LevTest.addLeveneOutput(aOutForm);
            row1++;
        }
            
        if( ttExamDialog.showCrit() == true )
        {
            tempStr = "Critical/Tabled Values of t (compare to the obtained t):";
            aOutForm.insertText(row1++, col1-2, tempStr );
            row1++;
            
            tempStr = String.format("Degrees of Freedom = %1d" ,degreesFree );
            aOutForm.insertText(row1++, col1, tempStr );
            row1++;
            
            aOutForm.insertText(row1++, col1, "                    \u03B1 = .05   \u03B1 = .01" );
            aOutForm.insertText(row1++, col1, "                  -------------------" );
            
            tempStr = String.format("Two-tailed test: %9.3f %9.3f" , T95 , T99 );
            aOutForm.insertText(row1++, col1, tempStr );
                
            tempStr = String.format("One-tailed test: %9.3f %9.3f" , cT95 , cT99 );
            aOutForm.insertText(row1++, col1, tempStr );
            row1++;
        }
            
        if( ttExamDialog.showSupp() == true )
        {
            aOutForm.printSuppStats(row1, varVals, grpLabels, ttExamDialog.getGroupTitle() );
        }
            
        // The closing rule is drawn one row below everything written, whichever optional sections
        // were printed.
        outLine = aOutForm.getRowsUsed() + 1;
        aOutForm.drawHLine(outLine++, 0, 79);
        
        // The text buffer is flushed before the plots open, so the report is complete even if a
        // plot window is closed or fails.
        aOutForm.outputBuffer();
        
        if ( ttExamDialog.showPlot() == true )
        {
            BoxPlots boxPlot = new BoxPlots();
            // The box plot also receives the pooled variance and its df.
            boxPlot.showGroupPlot( varVals, grpLabels, plotDepVar, pooledVar, degreesFree, true  );
        }
        
        if ( ttExamDialog.showPlot2() == true )
        {
            BarChartM barPlot = new BarChartM();
            barPlot.showBarChart( varVals, grpLabels );
        }        
        
        return true;
    }
}
