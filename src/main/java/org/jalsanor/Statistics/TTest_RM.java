/*
 * Runs a related-groups (paired) t test on two variables chosen in a dialog and writes a text
 * report, optionally adding plots and a new data column. Pairs are formed by row up to the shorter
 * variable's length, and only rows where both values pass UniStat.isValid become difference
 * scores. The mean and variance of those differences drive t, p, the effect sizes and the
 * intervals. The differences are kept as a third list so the descriptive and supplementary tables
 * show them next to the two inputs.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.XY_Dialog;
import org.jalsanor.ProbabilityDistributions.T;
import org.jalsanor.Statistics.Plots.BoxPlots;

public class TTest_RM
{
    /**
     * Set only when the differences have a non-zero standard error.
     */
    private T tDist;
    
    /**
     * Returns false only when the dialog is cancelled, and true after the report, any data column
     * and any plot are produced.
     */
    public boolean computeTTestWithin(final DataManager aDataColl, final Output aOutForm)
    {
        
        ArrayList<String>[] varVals = null;
        
        ArrayList<String> varLabels = null;
        int col1 = 3;
        int row1 = 3;
        
        final XY_Dialog ttExamDialog  = new XY_Dialog();
        ttExamDialog.createDialog(aDataColl);
        ttExamDialog.showTTestRMDiag();
        if (ttExamDialog.runTheAnalysis()  == false )
            return  false;
       
        varLabels = ttExamDialog.getVarLabels();
        
        // Slot 2 holds the difference scores built below, and slots 0 and 1 are replaced by the
        // dialog's two variables.
        varVals = new ArrayList[3];
        varVals[0]= new ArrayList<String>();
        varVals[1] = new ArrayList<String>();

        varVals[0] = ttExamDialog.getData()[0];
        varVals[1] =  ttExamDialog.getData()[1];
        
        // Rows beyond the shorter variable are ignored, so unequal lengths never cause an index
        // past the end.
        int maxCount = varVals[0].size();
        if( varVals[1].size() < maxCount )
            maxCount = varVals[1].size();
        
        // difference scores for the pairs where both values are valid
        int realCount = 0;
        varVals[2] = new ArrayList<String>();
        // Suppose A = [5, 7, 9] and B = [3, 8, 4], and row 2 of A is not valid. Only rows 0 and 1
        // are used, giving differences 2 and -1, a realCount of 2 and a df of 1. Each difference
        // is stored as text with 12 decimals.
        for (int i = 0; i < maxCount; i++ )
        {
            if( UniStat.isValid(varVals[0].get(i)) == true    &&
                UniStat.isValid(varVals[1].get(i)) == true )
            {
                 double temp =  UniStat.getDouble(varVals[0].get(i)) - UniStat.getDouble(varVals[1].get(i));
                 String tempStr = String.format("%1.12f", temp);
                 varVals[2].add(tempStr);
                 realCount++;
            }
        }
        
        // Appending the label keeps varLabels aligned with the three lists for the descriptive
        // tables.
        varLabels.add("Difference");
        
        int degreesFree = realCount - 1;
        
        double groupDiff = UniStat.Mean(varVals[2]);
        // This holds the variance of the differences, not a t score. The standard error is
        // sqrt(variance / n), so a variance of 9 over 4 pairs gives 1.5, and a mean difference of
        // 3 then gives t = 2 with df 3.
        double tDiffScore = UniStat.Variance(varVals[2]);
        double standardError = Math.sqrt( tDiffScore / realCount );
        
        double tScore = aDataColl.missingData;
        double pValue = aDataColl.missingData;
        double r2 = aDataColl.missingData;
        double omega2 = aDataColl.missingData;
        double cohensD = aDataColl.missingData;
        
        
        if ( standardError != 0.0 )
        {
            tScore = ( groupDiff ) / standardError;
            r2 = Math.pow(tScore,2.0) / ( Math.pow(tScore,2.0) + degreesFree );
            // ω² uses 2n in place of N1 + N2, because both measures come from the same n pairs.
            // Cohen's d divides the mean difference by the SD of the differences.
            omega2 = ( Math.pow(tScore,2.0) - 1.0 ) / ( Math.pow(tScore,2.0) - 1.0 + 2*realCount);
            
            cohensD = Math.abs( ( groupDiff ) / UniStat.StdDev(varVals[2]) );

            double dirToUse = 0.0;
            
            tDist = new T(degreesFree);
            if (  tScore != 0.0 )
            {
                pValue  = (1.0 - tDist.cumulative(Math.abs(tScore)) ) * 2.0;
                    
                if ( ttExamDialog.oneTailTest() == true )
                {
                    // As in the independent test, p is halved for one tail and complemented when
                    // the sign of t disagrees with the requested direction.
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
        
        // Critical values use the same df even when the standard error is zero, so the interval
        // and critical-value sections can always be printed.
        T critTab = new T(degreesFree);
        double T95 = critTab.quantile(0.975);
        double T99 = critTab.quantile(0.995);
        
        double CI95 = standardError * T95;
        double CI99 = standardError * T99;
        
        double cT95 = critTab.quantile(0.95);
        double cT99 = critTab.quantile(0.99);
        
        double CI95_cT = standardError * cT95;
        double CI99_cT = standardError * cT99;

        aOutForm.initOutput();
        
        String tempStr = "";
        // The report is started on a new page when fewer than 27 lines remain free.
        if( aOutForm.linesFree() < 27 )
        {
            aOutForm.addBreak();
        }
        tempStr = "Related Groups T Test";
        aOutForm.centerText(1, tempStr );
        
        col1 = 3;
        row1 = 3;
        aOutForm.printDescriptiveStats(row1, varVals, varLabels, null, false);
        
        row1 = 1;
        aOutForm.insertText(row1++, col1-2, "Inferential Statistics:" );
        aOutForm.drawBox( row1++, col1-2, row1+3 ,col1 + 50 );
        // The p column header is labelled one-tailed whenever the dialog's direction is non-zero.
        if( ttExamDialog.getDirection() != 0.0 )
            tempStr = String.format(" Mean Diff   Std. Err.     t       df    P(1-tail)");
        else
            tempStr = String.format(" Mean Diff   Std. Err.     t       df    P(2-tail)");
        aOutForm.insertText(row1++, col1, tempStr);
        
        // Tee characters at both box edges, joined by a horizontal line, separate the header row
        // from the value row.
        aOutForm.insertText(row1, col1-2, "\u251C");
        aOutForm.insertText(row1, col1+50, "\u2524");
        aOutForm.drawHLine(row1++, col1-1,col1 + 49 );
        // The field widths match the header columns, so each number sits under its label.
        tempStr = String.format("%10.4f %10.4f" , groupDiff, standardError);
        if( tScore != aDataColl.missingData )
            tempStr += String.format("%10.4f" , tScore);
        else
            tempStr += String.format("%10s" , "*.****");
        
        tempStr += String.format("%6d" , degreesFree);
        if( pValue != aDataColl.missingData )
            tempStr += String.format("%11.4f" , pValue);
        else
            tempStr += String.format("%11s" , "*.****");
        aOutForm.insertText(row1++, col1, tempStr);
        
        row1+=2;
        tempStr = "Note. Null Hypothesis: " + ttExamDialog.getNull();
        aOutForm.insertText(row1++, col1, tempStr );
        
        tempStr = "      Alt. Hypothesis: " + ttExamDialog.getAlt();
        aOutForm.insertText(row1++, col1, tempStr );
        row1++;

        if( ttExamDialog.showES() == true )
        {
            aOutForm.insertText(row1++, col1-2, "Effect Size Statistics:");
            
            row1++;
            tempStr = String.format("Cohen's D           r\u00B2         Omega Squared" );
            aOutForm.insertText(row1++, col1, tempStr );
            aOutForm.drawHLine(row1++, col1, 46 );
            
            if ( tScore != aDataColl.missingData )
            {
                tempStr = String.format(
                    " %7.4f         %7.4f         %7.4f" , cohensD, r2, omega2   );
            }
            else
            {
                tempStr = String.format(
                    " %7s         %7s         %7s" , "*.****", "*.****", "*.****"   );
            }
            
            aOutForm.insertText(row1++, col1, tempStr);
            
            row1++;
            String tempStr1 = "Note: In this analysis, r\u00B2 and \u03C9\u00B2 are partial effect size estimates;";
            aOutForm.insertText(row1++, 3, tempStr1 );
            tempStr1 = "the subject/observation variance has been removed.";
            aOutForm.insertText(row1++, 3, tempStr1 );
            tempStr1 = "r\u00B2 = t\u00B2 / (t\u00B2 + df).";
            aOutForm.insertText(row1++, 5, tempStr1 );
            tempStr1 = "\u03C9\u00B2 = (t\u00B2 - 1) / (t\u00B2 - 1 + 2n).";
            aOutForm.insertText(row1++, 5, tempStr1 );
            row1++;
        }
        
        if( ttExamDialog.showCIs() == true )
        {    
            tempStr = "Confidence Intervals for the Mean Difference (" + varLabels.get(0) + 
                            " - " + varLabels.get(1) + "):";
            aOutForm.insertText(row1++, col1-2, tempStr );
            row1++;
            
            // A negative direction gives only an upper bound and any other direction only a lower
            // bound, both from the one-tailed quantiles.
            if( ttExamDialog.oneTailTest() == true )
            {
                if( ttExamDialog.getDirection() < 0.0 )
                {
                    tempStr = String.format("95%% CI: [-\u221e, %1.3f]" , groupDiff + CI95_cT );
                    aOutForm.insertText(row1++, col1, tempStr );

                    tempStr = String.format("99%% CI: [-\u221e, %1.3f]" , groupDiff + CI99_cT );
                    aOutForm.insertText(row1++, col1, tempStr );
                    row1++;
                }
                else
                {
                    tempStr = String.format("95%% CI: [%1.3f, \u221e]" , groupDiff - CI95_cT ) ;
                    aOutForm.insertText(row1++, col1, tempStr );
                
                    tempStr = String.format("99%% CI: [%1.3f, \u221e]" , groupDiff - CI99_cT );
                    aOutForm.insertText(row1++, col1, tempStr );
                    row1++;
                }
            }
            else
            {
                tempStr = String.format("95%% CI: [%1.3f, %1.3f]" , groupDiff - CI95 , groupDiff + CI95 );
                aOutForm.insertText(row1++, col1, tempStr );

                tempStr = String.format("99%% CI: [%1.3f, %1.3f]" , groupDiff - CI99 , groupDiff + CI99 );
                aOutForm.insertText(row1++, col1, tempStr );
                row1++;
            }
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
            aOutForm.printSuppStats(row1, varVals, varLabels, null );
            // The next free row is taken from the output, because the supplementary table's height
            // is not known here.
            row1 = aOutForm.getRowsUsed() + 1;
        }
        
        if( ttExamDialog.addData() == true )
        {
            // The differences go into the next variable column. diffRow advances only on accepted
            // rows, so it walks varVals[2] in step, provided validPair accepts exactly the rows
            // the difference loop accepted. Rows without a valid pair are left unwritten.
            int colToUse =  aDataColl.getCurrentVariables();
            aDataColl.setVariableName(colToUse, "Difference", true);
            aDataColl.setVarNumeric( colToUse, true);
            
            int diffRow = 0;
            for( int row2 = 0; row2 < maxCount; row2++)
            {
                if( UniStat.validPair(varVals, row2) == true )
                {
                    double temp =  UniStat.getDouble(varVals[2].get(diffRow++));
                    tempStr = String.format("%1.4f" , temp   );
                    aDataColl.setData(colToUse, row2, tempStr);
                }
            }
            
            // The data grid is rechecked and redrawn after the new column is filled, so the added
            // values are shown.
            aDataColl.CheckData();
            aDataColl.drawGrid();
            
            row1 = aOutForm.getRowsUsed()  + 1;
            tempStr = "Note: A difference score for each observation has been written to the data.";
            aOutForm.insertText(row1++, 0, tempStr);
            row1++;
        }
        
        aOutForm.drawHLine(row1++, 0, 79);
        aOutForm.insertText(row1, 0, " ");
        
        aOutForm.outputBuffer();
        
        if ( ttExamDialog.showPlot() == true )
        {
            // The plot shows only the two original variables, not the differences, and passes the
            // difference variance with its df.
            ArrayList<String>[] tempVals = new ArrayList[2];
            ArrayList<String> tempLabels = new ArrayList<String>();
            
            tempVals[0]= new ArrayList<String>();
            tempVals[1] = new ArrayList<String>();
            tempVals[0] = varVals[0];
            tempVals[1] = varVals[1];
            
            tempLabels.add( varLabels.get(0) );
            tempLabels.add( varLabels.get(1) );
            
            
            BoxPlots boxPlot = new BoxPlots();
            boxPlot.showGroupPlot( tempVals, tempLabels, "Score", UniStat.Variance( varVals[2] ), degreesFree, true  );
        }
        
        return true;
    }
    
}
