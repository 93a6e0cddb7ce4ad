package org.jalsanor.Statistics;

import java.util.ArrayList;
import java.util.Arrays;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.XY_Dialog;
import org.jalsanor.ProbabilityDistributions.Binom_Functions;
import org.jalsanor.ProbabilityDistributions.Normal;

/**
 * Provides a method for conducting the paired sign test
 *
 *
 */
public class SignTest2 {

    /**
     * Performs the paired sign test
     *
     * @param dm Data Manager with data to be analyzed
     * @param output Output object for reporting results
     * @return boolean whether procedure completed successfully
     */
    public boolean DoSignTest(DataManager dm, Output output) {
        boolean ok = false;
        XY_Dialog xyd = new XY_Dialog();
// Create the controls
        xyd.createDialog(dm);
// Add sign test controls
        xyd.showSignTestDiag();
// Run the analysis
        if (!xyd.runTheAnalysis()) {
            // The dialog was not run through to analysis, so report not completed.
            return ok;
        }
// Get the data and variable names
        ArrayList[] varArray = xyd.getData();
        ArrayList<String> varLabels = xyd.getVarLabels();
// Number of observations
        int n1 = UniStat.validN(varArray[0]);
        int n2 = UniStat.validN(varArray[1]);
// Confirm equal n
        if (n1 != n2) {
            MyDialogs md = new MyDialogs();
            // Unequal valid counts only produce a warning; the test still runs.
            MyDialogs.Msg(1, "Unequal n",
                    "This procedure requires that each variable "
                    + "have an equal n.");
        }
        // Pairing stops at the shorter list, so extra rows in the longer variable are ignored.
        n1 = Math.min(varArray[0].size(), varArray[1].size());
// Counts of positive and negative signs, ties and valid pairs
        int nsign, npos = 0, nneg = 0, nties = 0, npairs = 0, nvddl = 0;
// Store for Writing signs back to new variable
        String[] vsign = new String[n1];
        Arrays.fill(vsign, "");
// Get frequencies of positive and negative signs
// Ignore observations that are tied
        int i;
        for (i = 0; i < n1; i++) {
// Get x/y pair
            if (UniStat.isValid((String) varArray[0].get(i))
                    && UniStat.isValid((String) varArray[1].get(i))) {
                double x = UniStat.getDouble((String) varArray[0].get(i));
                double y = UniStat.getDouble((String) varArray[1].get(i));
                // If is OK to count this pair
                if (x - y == 0.0) {
                    nties++;
                    vsign[i] = "0";
                }
                if (x - y < 0.0) {
                    nneg++;
                    vsign[i] = "-";
                }
                if (x - y > 0.0) {
                    npos++;
                    vsign[i] = "+";
                }
                // npairs includes tied pairs, unlike ntotal.
                npairs++;
            }
        }
// Smaller of the two sign counts and number of untied pairs
        if (npos > nneg) {
            // nsign is the smaller of the two sign counts.
            nsign = nneg;
        } else {
            nsign = npos;
        }
        int ntotal = npos + nneg;
// Calculate the binomial probability
        double pbinom = 0.0;
        Binom_Functions bf = new Binom_Functions();
        // The limit here is on npairs, ties included, not on the untied total used by the
        // binomial.
        if (npairs <= 200) {
            pbinom = bf.sigBinomial(ntotal, 0.5, nsign);
        }
// Calculate the normal approximation
        Normal nd = new Normal();
        // Not an absolute value. The numerator is 1 when the counts are equal and at most 0
        // otherwise. For example, ntotal 10 and nsign 2 give -5 / 3.162 = -1.581.
        double z = ((2 * (nsign) + 1 - ntotal) / Math.sqrt(ntotal));
        double pnorm = nd.getTwoTails(z);
// Send data to Output
        output.initOutput();
// Add a page break if needed
        String formatName = "";
        if (output.linesFree() < 22) {
            output.addBreak();
        }
// Output the results
        output.centerText(1, "Sign Test");
// Output the descriptive stats
        int opt = 3;
        int noff = 3;
        boolean splitError = false;
        output.printDescriptiveStats(opt, varArray, varLabels, formatName, splitError);
// Report signs
        int k = output.getRowsUsed();
        k++;
        String s = String.format("Frequencies of Signs (%1s - %1s)(n = %1d)",
                varLabels.get(0), varLabels.get(1), ntotal + nties);
        output.insertText(k++, noff - 2, s);
// Blank line
        k++;
        s = String.format("Negative Signs (%1s < %1s): %3d   (%5.2f%%)",
                varLabels.get(0), varLabels.get(1), nneg,
                (double) nneg / ntotal * 100);
        output.insertText(k++, noff, s);
        s = String.format("Positive Signs (%1s > %1s): %3d   (%5.2f%%)",
                varLabels.get(0), varLabels.get(1), npos,
                (double) npos / ntotal * 100);
        output.insertText(k++, noff, s);
        s = String.format("Ties:          (%1s = %1s): %3d", varLabels.get(0), varLabels.get(1), nties);
        output.insertText(k++, noff, s);
// Blank line
        k++;
// Exact binomial test (for 200 or fewer pairs)
        if (npairs <= 200) {
// Binomial probability
            output.insertText(k++, noff - 2, "Exact Test:");
            k++;
            // Doubled for two tails and capped at 1, as doubling can pass 1 with nearly equal
            // counts.
            s = String.format("Binomial Probability (2-tailed): %6.4f", Math.min(1.0, pbinom * 2));
            output.insertText(k++, noff, s);
// Blank line
            k++;
        }
// Normal deviate test
        output.insertText(k++, noff - 2, "Normal Approximation:");
        k++;
        s = String.format("z:            %7.4f", z);
        output.insertText(k++, noff, s);
        s = String.format("p (2-tailed): %7.4f", pnorm);
        output.insertText(k++, noff, s);
// Blank line
        k++;
// Write the signs to the data?
        if (xyd.addData()) {
// Add a column to the data for signs
            int ncol = dm.getCurrentVariables();
            // One entry per row up to the shorter variable's length, with blanks for pairs that
            // had an invalid value.
            for (i = 0; i < n1; i++) {
                dm.setData(ncol, i, vsign[i]);
            }
            // The column holds "+", "-" and "0", so it is marked non-numeric.
            dm.setVariableName(ncol, "Sign", false);
            dm.setVarNumeric(ncol, false);
            dm.CheckData();
            dm.drawGrid();
        }
// Draw horizontal line
        output.drawHLine(output.getRowsUsed() + 1, 0, 79);
// Output the buffer
        output.outputBuffer();
        ok = true;
        return ok;
    }
} // End of Sign Test 2 class
