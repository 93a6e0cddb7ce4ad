package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.ProbabilityDistributions.StuRangeDistribution;
import org.jalsanor.Statistics.Plots.BarChartM;
import org.jalsanor.Statistics.Plots.BoxPlots;

public class ANOVA_CR1 {




    public boolean OneFactorCR(DataManager dMgr, Output out1) {

        boolean flagAOV = false;  // return value

        // Create dialog and get parameters
        BasicCR_Dialog bcr1 = new BasicCR_Dialog();   // New dialog
        bcr1.createDialog(dMgr);

        bcr1.showCR1Diag();

        // A cancelled dialog returns false before any output is written.
        if (!bcr1.runTheAnalysis())
            return (flagAOV);

        // initialize the ArrayList for groups as defined by labels
        ArrayList cLabels = new ArrayList();
        String outputTitle = bcr1.getGroupTitle();  // get title for group
        int   numberGroups = 0;     // number of groups
        ArrayList[] groupArray = null;   // data arrays for groups

        final int varNum = 0;
        String groupTitle = "Dependent Var"; // title for dependent variable
        // Assign the data groups
        if (bcr1.isCoded()) {  // Coded
            // Determine the number of groups by looking at the number of labels
            cLabels = bcr1.getGroupLabels();
            numberGroups = cLabels.size();         // number of group labels

            // Now load the data array into groupArray, group by group
            groupArray = new ArrayList[numberGroups];    // array of groups
            for (int m=0; m<numberGroups; m++){
                // Coded data is indexed by group first and variable second; only variable 0 is
                // analysed.
                groupArray[m] = bcr1.getData()[m][varNum]; // get data for group m
            }
            groupTitle = (String) bcr1.getVarLabels().get(varNum);  // get title for group
        }
        else {   // Not Coded, so columns are groups
            // In uncoded data each column of variable row 0 is a group, so the count comes from
            // that row's length.
            numberGroups = bcr1.getData()[varNum].length;     // number of cols is groups
            groupArray = new ArrayList[numberGroups];
            groupArray = bcr1.getData()[varNum];
            cLabels = bcr1.getVarLabels();   // Now time for the labels
        }

        // Got data groups and names; now let's process the data for the ANOVA
        int    N = 0;    // total number of observations
        double sumAll = 0.0;   // Sum of all data values
        double sumAll2 = 0.0;  // Sum of the squares of all data values
        double sumAllG2 = 0.0; // Sum of the group sums, squared

        double dCrit05 = 0.0;
        double dCrit01 = 0.0;
        double pValAOV = -Math.PI;

        double omega2 = 0.0;
        double eta2 = 0.0;  // effect size eta squared
        double fObtAOV = -Math.PI;   // -PI marks an F that could not be computed
        int dfb = 0;
        int dfw = 0;
        int dfTot = 0;

        // Optional statistics
        LevensTest lt = null;
        StuRangeDistribution srd = new StuRangeDistribution();
        // Compute the things we need to compute the ANOVA.
        for (int m=0; m<numberGroups; m++){
            sumAll += UniStat.Sum(groupArray[m]);
            sumAll2 += UniStat.SumX2(groupArray[m]);
            N += UniStat.validN(groupArray[m]);
            // Adds each group's squared sum divided by its size. Groups {1,2,3} and {4,5,6} give
            // 36/3 + 225/3 = 87. Every group needs at least one valid value.
            sumAllG2  += Math.pow(UniStat.Sum(groupArray[m]),
                    2.0) / (UniStat.validN(groupArray[m]));
        }
        // compute values for the ANOVA table
        dfb = numberGroups - 1;       // between Df
        dfTot = N - 1;
        // dfw = N - k; for 6 values in 2 groups, dfb=1 and dfw=4. MSw needs N greater than the
        // number of groups.
        dfw = dfTot - dfb;            // within Df
        double SST = sumAll2 - Math.pow(sumAll, 2.0) / N;  // SST
        // With the example above, SSb = 87 - 21^2/6 = 13.5, SST = 91 - 73.5 = 17.5, and SSw = 4.
        double SSb = sumAllG2 - Math.pow(sumAll, 2.0) / N;  // between SST //
        double SSw = SST - SSb;         // within SST
        double MSb = SSb / dfb;         // between MS
        double MSw = SSw / dfw;         // within MS

        F fDist = new F(dfb,dfw);
        dCrit05 = fDist.getInvRightArea(dfb, dfw, .05);
        dCrit01 = fDist.getInvRightArea(dfb, dfw, .01);

        // If MSw is zero, F keeps the -PI sentinel and eta2 and omega2 stay 0. If F is zero, p,
        // eta2 and omega2 keep their initial values.
        if (MSw != 0)  {    // only if msw not 0
            fObtAOV = MSb / MSw;
            if (fObtAOV != 0) {
                pValAOV = fDist.getRightArea(dfb, dfw, fObtAOV);
                eta2 = SSb / SST;
                // With the example, omega2 = (13.5 - 1)/(17.5 + 1) = 0.676 and eta2 = 13.5/17.5 =
                // 0.771.
                omega2 = (SSb - dfb * MSw)/(SST + MSw);
            }
        }
        // For example, omega2 = 0.2 gives f = sqrt(0.25) = 0.5.
        double Cohensf = Math.sqrt(omega2/(1 - omega2));   // Cohen's f from omega squared
        // ////////////////
        // Now output the results

        out1.initOutput();   // Output handler
        String caption = "";   // Title of table, if desired

        // Start a new page unless 50 lines remain, so the title and tables stay together.
        if (out1.linesFree()<50)  out1.addBreak();  // Room for Title
        // Special problem with the Title to get it centered appropriately on the page
        out1.centerText(1,"One-Factor ANOVA for a Completely-Randomized Design");

        int myRow = 3;   // where we start

        out1.printDescriptiveStats(3,groupArray, cLabels, outputTitle, true);

        // Once descriptive statistics are done, then we can do the ANOVA table
        // The first table is for the ANOVA table itself

        myRow = 1;
        out1.insertText(myRow++,1,"ANOVA Source Table:");
        myRow++;
        int myCol = 3;   // left column to start table

        out1.insertText(myRow,myCol,"Source           SS      df         MS       F        p");
        myRow++;
        out1.drawHLine(myRow,myCol,myCol+57);
        myRow++;
        // Prepare format statement in case we need to use stars for F
        String fmtCode = "%13.4f";
        // The same format is used for all three SS rows so their columns stay aligned; two
        // decimals keep large sums inside the 13-character field.
        if (SST > 1000000) fmtCode = "%13.2f";   // Use a more compact form for large values
        // The sentinel check makes F and p print as "*.****" when F could not be computed.
        if (fObtAOV == -Math.PI)
            out1.insertText(myRow,myCol,String.format("Between "+fmtCode+" %5d %12.4f %8s %8s",
                    SSb,dfb, MSb, "*.****", "*.****"));
        else
            out1.insertText(myRow,myCol,String.format("Between "+fmtCode+" %5d %12.4f %8.4f %8.4f",
                    SSb,dfb, MSb, fObtAOV, pValAOV));
        myRow++;
        out1.insertText(myRow,myCol,String.format("Within  "+fmtCode+" %5d %12.4f",SSw,dfw, MSw));

        myRow++;
        out1.drawHLine(myRow,myCol,myCol+39);
        myRow++;
        out1.insertText(myRow++,myCol,String.format("Total   "+fmtCode+" %5d",SST,dfTot));
        myRow++;
        // Column/Row decisions depend on info requested
        // If effect size
        int myCol2 =1;   // where effect size table resides

        if (bcr1.showES()) {
            out1.insertText(myRow++,myCol2,"Effect Size Statistics:");
            myCol2 = 3;
            myRow++;

            out1.insertText(myRow++,myCol2,String.format("Eta Squared      Omega Squared      Cohen's f"));
            out1.drawHLine(myRow++,myCol2,47);

            out1.insertText(myRow++,myCol2,String.format(" %7.4f           %7.4f          %7.4f",
                    eta2,omega2,Cohensf));
            myRow++;
        }

        // Perform Levene's Test if selected

        if (bcr1.showLevene()) {
            lt = new LevensTest();
            lt.ComputeLevenesWs(groupArray);
            // The next section starts on the row after the last one Levene's test wrote.
            myRow = lt.addLeveneOutput(out1) + 1;
        }

        // critical values for the ANOVA
        int myCol1 = 1;

        if (bcr1.showCrit()) {

            out1.insertText(myRow++,1,"Critical/Tabled Values of F (compare to the obtained F):");
            myRow++;
            myCol2 = 3;  // indentation for table

            out1.insertText(myRow++,myCol2,
                    String.format("Degrees of Freedom = %1d,%1d",dfb,dfw));
            myRow++;
            myCol2 = 5;

            out1.insertText(myRow++,myCol2,String.format("F(\u03B1 = .05) = %1.4f",dCrit05));
            out1.insertText(myRow++,myCol2,String.format("F(\u03B1 = .01) = %1.4f",dCrit01));
            myRow++;
        }
        // If more than two groups, provide multiple comparison tests
        if ((numberGroups > 2) && bcr1.showPostHoc()) {   // Provide post-hoc tests
            // Post-hoc output starts a fresh page: flush the buffer, reinitialise, and restart
            // rows at 0.
            out1.insertText(myRow, 0, out1.getPageBreak());
            out1.outputBuffer(); out1.initOutput();

            // Now let's implement post hoc tests
            myCol1 = 1;
            myRow = 0;   // Start on a fresh page
            double qCrit05 = srd.qrange(0.95, numberGroups, dfw, 1.0);   // Critical values for post-hoc tests
            double qCrit01 = srd.qrange(0.99, numberGroups, dfw, 1.0);

            // Compute critical mean differences for the post-hoc tests
            // First, we need the (whole-number) average group size
            double harmMeanN = N/numberGroups;

            // harmMeanN comes from integer division, so it is truncated to a whole number: N=17
            // with 3 groups gives 5.0. HSD is q*sqrt(MSw/n); for example q=3.5, MSw=1, n=5 gives
            // 1.565.
            double mDiffHSD05 = qCrit05 * Math.sqrt(MSw / harmMeanN);
            double mDiffHSD01 = qCrit01 * Math.sqrt(MSw / harmMeanN);
            // Standard error of a difference between two means, shared by the Bonferroni and
            // Scheffé rows.
            double MSwSE = Math.sqrt(2*MSw/harmMeanN);
            // The Scheffé critical difference is SE*sqrt((k-1)*Fcrit).
            double mDiffSchef05 = MSwSE*Math.sqrt(dfb * dCrit05);
            double mDiffSchef01 = MSwSE*Math.sqrt(dfb*dCrit01);
            // Bonferroni splits alpha across k(k-1)/2 pairs, so 4 groups gives 0.05/6. F(1,dfw)
            // equals t squared, so the square root is the two-tailed t critical value.
            double mDiffBong05 = MSwSE*Math.sqrt(fDist.getInvRightArea(1,dfw,0.05/(numberGroups*(numberGroups-1)/2)));
            double mDiffBong01 = MSwSE*Math.sqrt(fDist.getInvRightArea(1,dfw,0.01/(numberGroups*(numberGroups-1)/2)));

            out1.insertText(myRow++,myCol1,"Critical Mean Differences for Post-Hoc Tests:");
            myCol2 = 3;  // indentation for table
            myRow++;
            int startBox = myRow;  // box around different methods
            // The box covers startBox through startBox+6: the top edge, five text rows, and the
            // bottom edge.
            out1.drawBox(myRow++,myCol2,startBox+6,myCol2+40);
            myCol2 = 5;
            out1.insertText(myRow++,myCol2,"                    \u03b1 = .05   \u03b1 = .01");
            out1.insertText(myRow++,myCol2,"                  -------------------");
            out1.insertText(myRow++,myCol2,String.format("Tukey's HSD:      %9.4f %9.4f", mDiffHSD05,mDiffHSD01));
            out1.insertText(myRow++,myCol2,String.format("Bonferroni Test:  %9.4f %9.4f", mDiffBong05,mDiffBong01));
            out1.insertText(myRow++,myCol2,String.format("Sheffe's S:       %9.4f %9.4f", mDiffSchef05,mDiffSchef01));

            myRow += 2;
            myCol2 = 3;
            // Draw matrix of comparisons
            out1.insertText(myRow++,myCol2,"Mean Differences (Row - Column):");
            myRow++;
            myCol2 = 3;     // starting column

            int numChars = 10;                // number characters in column width
            String sLab = "";
            String lab = "            ";    // lead fill
            for (int k= 0; k< numberGroups; k++) {
                lab += String.format("%10s",cLabels.get(k)) + " ";
            }
            out1.insertText(myRow++,myCol2,lab);   // table header

            int myColBase = myCol2 + numChars + 1;                               // left edge of the box
            // Each column is 10 characters plus a space, so the right edge is base + 11k + 1.
            int myColRight = myColBase + (numChars + 1) * numberGroups + 1;      // right edge of the box

            out1.insertText(myRow,myColBase, "\u250C");                  // upper left box corner
            out1.drawHLine(myRow,myColBase+1,myColRight-1);
            out1.insertText(myRow++,myColRight, "\u2510");               // upper right box corner

            sLab = "     Means:\u2502";
            for (int k=0; k< numberGroups; k++) {
                sLab += String.format("%10.2f",UniStat.Mean(groupArray[k]))+" ";
            }
            out1.insertText(myRow++,myCol2,sLab+"\u2502");

            out1.insertText(myRow,myColBase, "\u251C");   // center left box character
            out1.drawHLine(myRow,myColBase+1,myColRight-1);
            out1.insertText(myRow++,myColRight, "\u2524");   // center right box character

            out1.drawVLine(myColBase, myRow, myRow+numberGroups-1);   // left side of the matrix
            out1.drawVLine(myColRight, myRow, myRow+numberGroups-1);  // right side of the matrix

            for (int k = 0; k < numberGroups; k++){   // write out row Labels
                lab = String.format("%10s",cLabels.get(k)) +":" ;
                out1.insertText(myRow++,myCol2,lab);
            }
            out1.insertText(myRow,myColBase, "\u2514");   // lower left box corner
            out1.drawHLine(myRow,myColBase+1,myColRight-1);
            out1.insertText(myRow,myColRight, "\u2518");   // lower right box corner

            myCol2 = myColBase + 1;
            // myRow is on the bottom border here; stepping back k rows returns to the first data
            // row.
            int myRowBase = myRow - numberGroups;   // first row of the row labels
            myRow  = myRowBase;   // start of row matrix is base
            double Ai,Bi;    // means
            // Only the upper triangle is filled. Row j holds mean_j - mean_k for k>j, and each row
            // shifts right by one column width so entries sit under group k. The last group's row
            // stays blank.
            for (int j=0; j< numberGroups - 1; j++){    // loop on the center matrix
                lab = "";    // for the data rows
                myCol2 += numChars + 1;
                for(int k = j+1; k< numberGroups; k++){
                    Ai = UniStat.Mean(groupArray[j]);  // two means to difference
                    Bi = UniStat.Mean(groupArray[k]);
                    lab += String.format("%10.2f",(Ai-Bi));   // difference of means
                    if (k  < numberGroups-1)
                        lab += " ";                        // spacing between m[.]
                    else
                        lab += " ";
                }
                out1.insertText(myRow++,myCol2,lab);
            }
            myRow += 3;
            myCol2 = 1;
        }
        // Games-Howell multiple comparison procedure
        if (bcr1.showPostHoc2()) {
            myCol1 = 1;
            double[][] M = new double[numberGroups][numberGroups];
            double[][] N2 = new double[numberGroups][numberGroups];
            double[][] mse = new double[numberGroups][numberGroups];
            double[][] gh = new double[numberGroups][numberGroups];
            double[][] gcrit05 = new double[numberGroups][numberGroups];
            double[][] gcrit01 = new double[numberGroups][numberGroups];
            double[][] ghpVal = new double[numberGroups][numberGroups];

            StuRangeDistribution gsrd = new StuRangeDistribution();
             // init correctly
            for (int i=0; i<numberGroups; i++) {
                for (int j=0; j<numberGroups; j++) {
                    M[i][j] = 0.0;
                    N2[i][j] = 0.0;
                    mse[i][j] = 0.0;
                    gh[i][j] = 0.0;
                    mse[i][j] = 0.0;
                    gcrit05[i][j] = 0.0;
                    gcrit01[i][j] = 0.0;
                    gcrit05[i][j] = 0.0;
                    ghpVal[i][j] = 0.0;
                }
            }
            // Now we compute differences and related values
            for (int i=0; i<numberGroups-1; i++) {
                for (int j=i+1; j<numberGroups; j++) {
                    M[i][j] = UniStat.Mean(groupArray[i]) - UniStat.Mean(groupArray[j]);
                    double var1 = UniStat.Variance(groupArray[i]);
                    double var2 = UniStat.Variance(groupArray[j]);
                    double n1 = UniStat.validN(groupArray[i]);
                    double n2 = UniStat.validN(groupArray[j]);
                    // Welch–Satterthwaite degrees of freedom for the pair. For example, var1=4,
                    // n1=5, var2=9, n2=10 gives (0.8+0.9)^2 / (0.64/4 + 0.81/9) = 2.89/0.25 =
                    // 11.56. Each group needs at least two valid values, or n-1 is zero.
                    N2[i][j] = Math.pow((var1/n1 + var2/n2),2.0)/((Math.pow(var1/n1,2)/(n1-1))+(Math.pow(var2/n2,2)/(n2-1)));
                    // Unpooled standard error of the difference. With the numbers above, sqrt(0.8
                    // + 0.9) = 1.304.
                    mse[i][j] = Math.sqrt((var1/n1) + (var2/n2));
                    gh[i][j] = Math.abs(M[i][j]/mse[i][j]);     // create the GH test Q (my name) = gh
                    double tcrit = gsrd.qrange (.95,numberGroups,N2[i][j],1);
                    // The q critical value is divided by sqrt(2) so it can be compared directly
                    // with gh, which is on the t scale.
                    gcrit05[i][j] = tcrit/ Math.sqrt(2.);
                    tcrit = gsrd.qrange (.99,numberGroups,N2[i][j],1);
                    gcrit01[i][j] = tcrit/ Math.sqrt(2.);
                    // gh is on the t scale, so it is multiplied by sqrt(2) to reach the
                    // studentized range scale; p is the right-tail area, taken as 1 minus the
                    // range distribution's CDF.
                    ghpVal[i][j] = 1.0 - gsrd.prange(gh[i][j]*Math.sqrt(2.0),numberGroups,N2[i][j],1.0);
                }
            }
            // gh (q) table
          out1.insertText(myRow++, myCol1, "Games-Howell Multiple-Comparison Procedure:");
            myRow++;
            myCol1 += 2;
            out1.insertText(myRow++, myCol1, "    #1         #2        M Diff     SE       \u03BD       df'      p");
            out1.insertText(myRow++, myCol1, "-----------------------------------------------------------------");
            for (int i=0; i<numberGroups-1; i++) {
                for (int j=i+1; j<numberGroups; j++) {
                    String aRow = String.format("%10s %10s  %8.2f  %7.3f  %6.3f  %7.3f  %6.3f",
                            cLabels.get(i), cLabels.get(j), M[i][j], mse[i][j], gh[i][j], N2[i][j], ghpVal[i][j]);
                    out1.insertText(myRow++, myCol1, aRow);
                }
            }
            out1.insertText(myRow++, myCol1, "-----------------------------------------------------------------");

            // critical t table
            myRow++;
            out1.insertText(myRow++, myCol1, "Critical values for \u03BD:");
            myRow++;
            myCol1 += 2;
            out1.insertText(myRow++, myCol1, "    #1         #2        \u03B1 = .05   \u03B1 = .01");
            out1.insertText(myRow++, myCol1, "------------------------------------------");
            for (int i=0; i<numberGroups-1; i++) {
                for (int j=i+1; j<numberGroups; j++) {
                    String aRow = String.format("%10s %10s   %7.3f   %7.3f",
                            cLabels.get(i), cLabels.get(j), gcrit05[i][j], gcrit01[i][j]);
                    out1.insertText(myRow++, myCol1, aRow);
                }
            }
            out1.insertText(myRow++, myCol1, "------------------------------------------");
            myRow++;
        }
        // Supplementary statistics (additional descriptive stats) are requested
        if (bcr1.showSupp()) {
            out1.printSuppStats(myRow,groupArray,cLabels,null);
        }

        // Provide box and whisker plots for the ANOVA
        if (bcr1.showPlot()) {
            new BoxPlots().showGroupPlot(groupArray,cLabels,groupTitle,MSw,dfw,true);
        }
        if (bcr1.showPlot2()) {
            new BarChartM().showBarChart(groupArray, cLabels);

        }

        // All done, so close the output with a rule across the page
        myRow = out1.getRowsUsed() + 1;   // last row used on output
        // The closing rule spans columns 0 to 79.
        out1.drawHLine(myRow,0,0+79);   // entire row

        out1.outputBuffer();
        // true is returned only after all output has been flushed.
        flagAOV = true;

        return (flagAOV);
    }
}
