package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.XY_Dialog;
import org.jalsanor.ProbabilityDistributions.Normal;
import org.jalsanor.ProbabilityDistributions.R;
import org.jalsanor.Statistics.Plots.ScatterPlot;

/**
 * Class for the Pearson Correlation
 *     within Statistics package
 * Contains:
 *          computePearson()
 */
public class Correlation {

// Marker value for statistics that were not computed
private static final double MISSING = -9916543.46157441; // BiVarStats' missing-value marker

/**
 * Normal distribution used for the confidence intervals.
 */
Normal normDist = new Normal();


/**
 * Method that computes the Pearson Correlation
 * between the selected IV and DV.
 * In the case of the Pearson, both of these are
 * interval data.
 * 
 * @param dM - DataManager object
 * @param out - Output object
 * @return true if the analysis was
 *         successfully performed,
 *         false otherwise.
 */
public boolean computePearson(DataManager dM, Output out) {
    // Stays false so that a cancelled dialog returns false. Every completed path returns true,
    // even when r could not be computed.
    boolean foundData = false; // returned value
    int xyN; // number of xy pairs for computations

    XY_Dialog xyD = new XY_Dialog();
    xyD.createDialog(dM);
    xyD.showCorrDiag();

    // Display the analysis dialog
    //  if answer is cancel or yes with some problem
    //  then return false and don't perform analysis
    if (!xyD.runTheAnalysis())
        return foundData;

    // Get the data from the dialog
    ArrayList<String>[] XY_Data = xyD.getData();
    ArrayList<String> var_Labels = xyD.getVarLabels();

    // Compute bivariate information
    BiVarStats biv = new BiVarStats();
    biv.computeBivar(XY_Data);

    // Compute correlation information
    double r = biv.getCorr();
    xyN = biv.getNXY();
    // Degrees of freedom for r are n - 2. For example, 30 pairs give df = 28.
    int df = xyN - 2;
    R rDist = new R(df); // create r distribution for df

    // Use the following as default if not performed
    double t = MISSING;
    double twoP = MISSING;
    double r2 = MISSING;

    // Don't want to compute and report some statistics
    //  if r is not computed.
    // If r == perfect then
    //  then many things are undefined.
    if (r != MISSING) {
        r2 = Math.pow(r, 2.0);
        // The test is skipped at r = 1, where sqrt(1 - r²) is zero, and at r = 0. In both cases t
        // and p stay marked as missing.
        if ((r != 1.0) & (r != 0)) {
            // For example, r = 0.6 with 27 pairs gives t = 0.6 * 5 / 0.8 = 3.75.
            t = (r * Math.sqrt(xyN - 2)) / Math.sqrt(1.0 - r2);
            twoP = rDist.getTwoTails(df, r);
            if (xyD.oneTailTest()) {
                // The one-tailed p is half the two-tailed p when t lies in the predicted
                // direction. When it does not, the one-tailed p is one minus that half. For
                // example, twoP = 0.04 becomes 0.02, or 0.98 if the sign disagrees with
                // getDirection().
                twoP = twoP / 2.0;
                double posOrNeg = 1.0;
                if (t <= 0.0)
                    posOrNeg = -1.0;
                if ((posOrNeg * xyD.getDirection()) < 0.0)
                    twoP = 1.0 - twoP;
            }
        }
    }

    // Critical values depend only on df, so they are computed even when r is missing.
    double cv05 = rDist.getInvTwoTails(df, 0.05);
    double cv01 = rDist.getInvTwoTails(df, 0.01);
    double cvOne05 = rDist.getInvOneTail(df, 0.05);
    double cvOne01 = rDist.getInvOneTail(df, 0.01);

    // Compute confidence intervals using Fisher's
    // transformation.
    // Compute the transformed correlation.
    double zr_rho = r2z(r);
    // Compute the Standard Error.
    double sigma_zr = Math.sqrt(1.0/(xyN - 3.0));
    // Multiply the SE by the inverse
    // two tailed normal dist. scores to be
    // used with the correlation
    double twoIntLimit_95 = sigma_zr *
            normDist.getInvLeftArea(0.975);
    // A left area of 0.995 leaves 0.005 in each tail, which is the 99% two-sided limit. In the
    // same way, 0.975 gives the 95% limit. For example, 28 pairs give SE = 1/5 = 0.2, so the 95%
    // half-width is 0.2 * 1.96 = 0.392.
    double twoIntLimit_99 = sigma_zr *
            normDist.getInvLeftArea(0.995);
    // Transform back to the correlation from
    // the z.
    double CI1_95 = z2r((zr_rho - twoIntLimit_95));
    // The limits are built on the z scale and mapped back, so the interval is not symmetric around
    // r.
    double CI1_99 = z2r((zr_rho - twoIntLimit_99));
    double CI2_95 = z2r((zr_rho + twoIntLimit_95));
    double CI2_99 = z2r((zr_rho + twoIntLimit_99));

    out.initOutput();
    String tab = "";

    // Start a new page when fewer than 29 lines remain.
    if (out.linesFree() < 29)
        out.addBreak();

    // Output the title
    out.centerText(1, "Correlation");
    // The descriptive box spans columns 1 to 44. The inferential box starts at column 52 on the
    // same rows, so row is reset to 5 for it.
    int row = 5; // 2 spaces below top most line
    int col = 3;

    // Draw the box for the descriptive stats.
    out.drawBox(row - 1, col - 2, row + 8, col + 41);
    out.insertText(row - 2, col - 2,
            "Descriptive Statistics:");
    // Print the vars at the top
    tab = String.format("          %14s  %14s",
            var_Labels.get(0), var_Labels.get(1));
    out.insertText(row++, col, tab);
    tab = "          --------------  --------------";
    out.insertText(row++, col, tab);
    // Add the N for each variable
    tab = String.format("N:        %14d  %14d",
            UniStat.validN(XY_Data[0]),
            UniStat.validN(XY_Data[1]));
    out.insertText(row++, col, tab);
    tab = String.format("Mean:     %14.4f  %14.4f",
            UniStat.Mean(XY_Data[0]),
            UniStat.Mean(XY_Data[1]));
    out.insertText(row++, col, tab);
    tab = String.format("Std. Dev.:%14.4f  %14.4f",
            UniStat.StdDev(XY_Data[0]),
            UniStat.StdDev(XY_Data[1]));
    out.insertText(row++, col, tab);
    // Draw the line between the descriptives
    //  and the variance and covariance.
    out.insertText(row, col - 2, "\u251c");
    out.insertText(row, col + 41, "\u2524");
    out.drawHLine(row, col - 1, col + 40);
    ++row;
    tab = String.format("Variance: %14.4f  %14.4f",
            UniStat.Variance(XY_Data[0]),
            UniStat.Variance(XY_Data[1]));
    out.insertText(row++, col, tab);
    // "Covariance:" is 11 characters, and 11 + 29 = 40, so the value ends in the same column as
    // the second variable's column (10 + 14 + 2 + 14).
    tab = String.format("Covariance:%29.4f",
            biv.getCovar());
    out.insertText(row++, col, tab);

    // Draw a box within the available lines
    row = 5;
    col = 54;
    out.drawBox(row - 1, col - 2, row + 6, col + 20);
    out.insertText(row - 2, col - 2,
            "Inferential Statistics:");
    if (r != MISSING)
        tab = String.format("Pearson r: %8.4f", r);
    else
        tab = String.format("Pearson r: %8s", "*.****");
    out.insertText(row++, col, tab);
    if (r2 != MISSING)
        tab = String.format("r\u00B2:        %8.4f", r2);
    else
        tab = String.format("r\u00B2         %8s", "*.****");
    out.insertText(row++, col, tab);
    if (t != MISSING)
        tab = String.format("t:         %8.4f", t);
    else
        tab = String.format("t:         %8s", "*.****");
    out.insertText(row++, col, tab);
    tab = String.format("n:         %8s",
            xyN);
    out.insertText(row++, col, tab);
    tab = String.format("df:        %8s",
            xyN - 2);
    out.insertText(row++, col, tab);
    // When a one-tailed test is chosen, twoP already holds the one-tailed p.
    if (xyD.oneTailTest()) {
        if (twoP != MISSING)
            tab = String.format("p (1-tail):%8.4f", twoP);
        else
            tab = String.format("p (1-tail):%8s", "*.****");
    } else {
        if (twoP != MISSING)
            tab = String.format("p (2-tail):%8.4f", twoP);
        else
            tab = String.format("p (2-tail):%8s", "*.****");
    }
    out.insertText(row++, col, tab);

    ++row;
    // Place the null and alt. hypotheses in this box,
    //  just below inferential statistics.
    col -= 2; // back up the column some
    tab = "Null Hypothesis: " + xyD.getNull();
    out.insertText(row++, col, tab);
    tab = "Alt. Hypothesis: " + xyD.getAlt();
    out.insertText(row++, col, tab);
    ++row;

    // Show the 95% and 99% confidence intervals for
    //  a two-tails test. However, the CIs require
    //  a non-directional alternative (e.g., twotails).

    col = 3;
    // Intervals are printed only for a two-tailed test.
    if (xyD.showCIs() && !xyD.oneTailTest()) {
        out.insertText(row++, col - 2,
                "Confidence Intervals for r " +
                        "(using Fisher's transformation):");
        tab = String.format("95%% CI: [%1.3f, %1.3f]",
                CI1_95, CI2_95);
        out.insertText(row++, col, tab);
        tab = String.format("99%% CI: [%1.3f, %1.3f]",
                CI1_99, CI2_99);
        out.insertText(row++, col, tab);
        ++row;
    }

    if (xyD.showCrit()) {
        out.insertText(row++, col - 2,
                "Critical/Tabled Values" +
                " of r (compare to the obtained r):");
        ++row;
        tab = "                    \u03B1 = .05   \u03B1 = .01";
        out.insertText(row++, col, tab);
        tab = "                  -------------------";
        out.insertText(row++, col, tab);
        tab = String.format("Two-tailed test: %9.3f %9.3f",
                cv05, cv01);
        out.insertText(row++, col, tab);
        tab = String.format("One-tailed test: %9.3f %9.3f",
                cvOne05, cvOne01);
        out.insertText(row++, col, tab);
        ++row;
    }

    if (xyD.showSupp()) {
        out.printSuppStats(row, XY_Data,
                var_Labels, null);
        // printSuppStats writes its own rows, so the position is taken back from the output.
        row = out.getRowsUsed();// update row w/ new stuff
        out.drawHLine(row++, col, col + 59);
        tab = String.format("Sum XY: %14.4f",
                biv.getSumXY());
        out.insertText(row++, col, tab);
        tab = String.format("SS XY:  %14.4f",
                biv.getSSXY());
        out.insertText(row++, col, tab);
        ++row;
    }

    // The closing full-width rule goes below whatever section was printed last.
    row = out.getRowsUsed() + 1;
    out.drawHLine(row, 0, 79);
    // Output the contents of the buffer
    //  to the text area.
    out.outputBuffer();

    // Show the scatter plot of the data if requested.
    if (xyD.showPlot()) {
        // The plot is shown after the text buffer has been written out.
        ScatterPlot plot = new ScatterPlot();
        plot.showScatterPlot(XY_Data, var_Labels,
                "", "Scatter Plot", false, out);
    }

    return true;
} // end method

/**
 * Method to compute a z score from a given
 * Pearson's correlation coefficient: z-transform.
 *
 * @param r - double containing the Pearson Correlation
 * @return double containing Fisher's z score
 */
private double r2z(double r) {
    double zReturned = 0.0;
    // Fisher's z is atanh(r). For example, r = 0.5 gives 0.5 * ln(3) = 0.5493. The result is
    // infinite at r = ±1.
    zReturned = 0.5 * Math.log((1.0 + r) / (1.0 - r));
    return zReturned;
} // end method

/**
 * Method to compute a r/rho score from a given
 * Fisher's correlation coefficient: Back-transform.
 *
 * @param zScore double
 * @return double containing the Pearson's
 *     correlation
 */
private double z2r(double zScore) {
    double rReturned = 0.0;
    // This inverts r2z, since tanh(z) = (e^(2z) - 1)/(e^(2z) + 1). For example, z = 0.5493 gives
    // back r = 0.5.
    rReturned = ((Math.exp(2.0 * zScore) - 1.0) /
            (Math.exp(2.0 * zScore) + 1.0));
    return rReturned;
} // end method

} // end class
