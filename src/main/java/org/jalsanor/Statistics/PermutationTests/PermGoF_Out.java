package org.jalsanor.Statistics.PermutationTests;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.GoodnessOfFit_Dialog;
import org.jalsanor.ProbabilityDistributions.ChiSquare;

/**
 * Output side of the goodness-of-fit permutation test; PermGoF_Work does the permuting.
 */
public class PermGoF_Out {

    /**
     * Calculates the Chi-Square Goodness of Fit statistic and performs a permutation test
     * to validate the result.
     *
     * <p>This method orchestrates the entire process:</p>
     * <ol>
     * <li>Displays a dialog to collect user input (observed/expected frequencies).</li>
     * <li>Computes the standard Chi-Square statistic.</li>
     * <li>Runs a permutation test (using {@link PermGoF_Work}) to estimate the p-value empirically.</li>
     * <li>Formats and outputs the results to the provided output object.</li>
     * </ol>
     *
     * @param dm     the data manager, also passed to the work class.
     * @param output the output object for displaying results.
     */
    public void ComputeChiSquare(DataManager dm, Output output) {
        // When the dialog reports no analysis, the method returns before the output is
        // initialised.
        GoodnessOfFit_Dialog gof = new GoodnessOfFit_Dialog();
        gof.ShowGoFDialog(dm, "Goodness of Fit Test", false, true);
        if (!gof.runAnalysis())
            return;

        // Retrieve input data from the dialog
        String dataLabel = gof.getVarName();
        int numCats = gof.getNumCats();
        double[] observedFreq = gof.getObsFreq();
        double[] expectedFreq = gof.getExpFreq();
        double observedTotal, expectedTotal;
        observedTotal = gof.getSumObs();
        expectedTotal = gof.getSumExp();

        output.initOutput();
        // The category count is taken from the observed array length, replacing the dialog's
        // value.
        numCats = observedFreq.length;

        // Ensure sufficient space on the output page
        if (output.linesFree() < 25 + numCats)
            output.addBreak();

        // Initialize variables for Chi-Square calculation
        Double chiSquare, pv = null;
        String outText = "";
        int prec = 1;
        chiSquare = new Double(0);

        // Calculate Chi-Square statistic: sum((O - E)^2 / E)
        for (int xSq = 0; xSq < numCats; xSq++) {
            // An expected frequency of 0 makes this term infinite, or NaN when the observed
            // frequency is also 0.
            chiSquare += Math.pow(observedFreq[xSq] - expectedFreq[xSq], 2) / expectedFreq[xSq];
        }

        // Calculate asymptotic p-value using Chi-Square distribution
        double pValue = 1 - new ChiSquare(numCats - 1).cumulative(chiSquare);

        String sPVL = "";

        // --- Output Formatting ---

        // 1. Main Centered Header
        output.centerText(1, "Permutation Test -- Goodness of Fit");

        // 2. Descriptive Statistics Section (Left Side)
        int xLine = 5;   // Start row
        int xPosit = 3;  // Start column

        // Draw box for stats table
        output.drawBox(xLine - 1, xPosit - 2, xLine + numCats + 4, xPosit + 33);
        output.insertText(xLine - 2, xPosit - 2, "Descriptive Statistics:");

        // Table Headers
        String holdOutput = String.format("Category  Observed f  Expected f");
        output.insertText(xLine++, xPosit, holdOutput);
        holdOutput = String.format("--------  ----------  ----------");
        output.insertText(xLine++, xPosit, holdOutput);

        // Table Rows: Print each category's frequencies
        for (int xi = 0; xi < numCats; xi++) {
            holdOutput = String.format("%4d %10.0f %14.4f", xi + 1, observedFreq[xi],
                    expectedFreq[xi]);
            output.insertText(xLine++, xPosit, holdOutput);
        }

        // Table Footer: Totals
        holdOutput = String.format("--------------------------------");
        output.insertText(xLine++, xPosit, holdOutput);
        holdOutput = String.format("Total: %8.0f  %13.4f", observedTotal, expectedTotal);
        output.insertText(xLine++, xPosit, holdOutput);


        // 3. Asymptotic Test Results Section (Right Side)
        int sLine = xLine - numCats - 4; // Align roughly top with stats table
        xPosit = 41;                     // Shift right

        output.drawBox(sLine - 1, xPosit - 2, sLine + 3, xPosit + 21);
        output.insertText(sLine - 2, xPosit - 2, "Chi-Squre Test:");

        // Print Chi-Square value and DF
        holdOutput = String.format("Chi Square:%9.4f", chiSquare);
        output.insertText(sLine++, xPosit, holdOutput);
        holdOutput = String.format("df:        %9s", numCats - 1);
        output.insertText(sLine++, xPosit, holdOutput);
        holdOutput = String.format("p (χ²):    %9.4f", pValue);
        output.insertText(sLine++, xPosit, holdOutput);


        // 4. Permutation Test Results Section (Bottom Left)
        // Dynamic positioning based on where the previous sections ended
        xPosit = 3;
        // After three rows sLine is 8, so oLine is 13 + numCats. With 4 categories the table box
        // ends on row 13 and the permutation title lands on row 15.
        int oLine = sLine + 5 + numCats;

        // Run the actual permutation work
        PermGoF_Work pgofw = new PermGoF_Work(observedFreq, expectedFreq, dm);
        pgofw.runPerms();

        // If dialog closed/cancelled, exit
        if (!pgofw.isDone())
            return;

        double trials, critical, probability;
        trials = pgofw.getTrials();
        critical = pgofw.getCritical();
        // critical is a count held as a double. With zero trials this is 0/0 and gives NaN.
        probability = (double) critical / (double) trials;

        // Draw Permutation Test Box
        output.drawBox(oLine - 1, xPosit - 2, oLine + 7, xPosit + 66);
        output.insertText(oLine - 2, xPosit - 2, "Permutation Test:");

        // Print Criterion (Observed Chi-Square)
        holdOutput = String.format("Criterion (Chi Square):                 %25.4f", pgofw.getCriterion());
        output.insertText(oLine++, xPosit, holdOutput);

        // Print Number of Trials
        holdOutput = String.format("Number of Random Permutations:          %25.0f", trials);
        output.insertText(oLine++, xPosit, holdOutput);

        oLine++;
        output.insertText(oLine++, xPosit, "Results:");

        // Print Results
        holdOutput = String.format("  # Critical Trials:                       %22.0f", critical);
        output.insertText(oLine++, xPosit, holdOutput);

        holdOutput = String.format("  Estimated Probability:           %30.5f", probability);
        output.insertText(oLine++, xPosit, holdOutput);

        // Calculate and print 95% Confidence Interval for the P-value
        // Using binomial approximation: p +/- z * sqrt(p(1-p)/n)
        double variance, pStd;
        // Holds sqrt(p(1−p)/n). Example: p = 0.05 with 10000 trials gives 0.00218, a half-width of
        // 0.00427 and an interval of 0.04573 to 0.05427. The bounds are not clipped, and p of 0 or
        // 1 gives zero width.
        variance = Math.sqrt(probability * (1 - probability) / trials);
        pStd = 1.95996 * variance; // Z-score for 95%

        // %% prints a literal percent sign.
        holdOutput = String.format("  95%% Confidence Interval for P:   %21.5f, %7.5f", probability - pStd, probability + pStd);
        output.insertText(oLine++, xPosit, holdOutput);

        output.drawHLine(output.getRowsUsed() + 1, 0, 79);

        output.outputBuffer();
    }
}
