package org.jalsanor.Statistics;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarCheckList;
import org.jalsanor.ProbabilityDistributions.Binom_Functions;
import org.jalsanor.ProbabilityDistributions.Normal;

/**
 *
 * One-sample sign test comparing one variable to a fixed value
 */
public class SignTest1 {

    private ArrayList<String>[] data;
    private ArrayList<String> varLabel;
    boolean finished = false;
    boolean ok = true;
    private CheckBox writeSigns;
    private CheckBox doCIs;
    private VBox leftPanel;
    private ArrayList<Integer> varSelected;
    private double h0Mdn = 0;
    TextField meanText;
    Normal normDist = new Normal();
    // Maximum n for finding significant binomial probabilities
    private int maxN = 200;

    /**
     * Show the dialog for the one-sample sign test
     *
     * @param dm Data Manager with data to be analyzed
     * @param output Output object for reporting results
     * @return whether the test has finished
     */
    public boolean oneSampleDialog(DataManager dm, Output output) {
        Label label;

        // Variable list
        varSelected = new ArrayList<>();

        // The main VBox
        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER);

        // Title
        label = new Label("One-Sample Sign Test");
        // set style of label for title (CSS)
        label.getStyleClass().add("dialogTitle");
        label.setPadding(new Insets(10, 10, 10, 10));
        vBox.getChildren().add(label);

        // separator
        Separator sep = new Separator();
        vBox.getChildren().add(sep);

        // put 3 vertical boxes in a row to hold most of dialog controls
        HBox hBox = new HBox(20);
        hBox.setPadding(new Insets(10, 10, 10, 10));

        // left panel for writing signs back to the data
        leftPanel = new VBox(10);
        leftPanel.setAlignment(Pos.CENTER_LEFT);
        writeSigns = new CheckBox("Write signs back\nto the data");
        leftPanel.getChildren().add(writeSigns);
        hBox.getChildren().add(leftPanel);

        // Set up dialog controls for choosing variables
        // Box to hold variables
        VBox varControlBox = new VBox(5);
        // Label
        label = new Label("Choose one variable:");
        // Control for variables
        VarCheckList checkList = new VarCheckList(dm, true, null, null);
        // Add controls to screen
        varControlBox.getChildren().addAll(label, checkList.getPane());
        hBox.getChildren().add(varControlBox);

        // Dialog controls for one-sample test
        VBox vbDialog2 = new VBox(5);
        vbDialog2.setAlignment(Pos.TOP_LEFT);

        // separator
        sep = new Separator();
        // Label
        label = new Label("Value to compare sample to:");
        label.setPadding(new Insets(10, 0, 5, 0));
        // Text fields for comparison values
        meanText = new TextField("");
        meanText.setPrefWidth(125);

        // label for some spacing
        Label labelBlank = new Label(" ");

        // Add the dialog controls for the mean
        vbDialog2.getChildren().addAll(label, meanText, labelBlank);
        hBox.getChildren().add(vbDialog2);

        // add hBox to form
        vBox.getChildren().add(hBox);

        // separator
        sep = new Separator();
        vBox.getChildren().add(sep);

        // Buttons for compute and cancel
        HBox hb = new HBox(10);
        hb.setAlignment(Pos.CENTER);
        hb.setPadding(new Insets(10, 10, 10, 10));
        // Buttons
        Button btnCompute = new Button("Compute");
        Button btnCan = new Button("Cancel");
        hb.getChildren().addAll(btnCompute, btnCan);
        vBox.getChildren().add(hb);

        Scene oneSampleSignTest = new Scene(vBox);
        // This line gets the stylesheet
        String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        oneSampleSignTest.getStylesheets().add(css);

        Stage stage = new Stage();
        stage.setScene(oneSampleSignTest);
        stage.setTitle("One Sample");
        // show() returns without waiting for the user. The Compute and Cancel handlers run only
        // after this method has gone on to its return.
        stage.show();

        // Compute button
        btnCompute.setOnAction(ae -> {
            // Check controls before computing
            varSelected = checkList.getSelected();

            // Reset on every click so that a failed earlier attempt does not block a corrected
            // one.
            ok = true;
            // Be sure exactly one variable is selected
            if (varSelected.size() != 1) {
                MyDialogs.Msg(2, "Variable not selected", "You must select one variable.");
                ok = false;
            }
            // The ok test short-circuits, so get(0) runs only when exactly one variable was
            // chosen.
            if (ok && dm.getSampleSize(varSelected.get(0)) < 5) {
                MyDialogs.Msg(2, "Low Sample Size", "This procedure requires a sample size of 5+.");
                ok = false;
            }

            // Get the value to compare sample to
            try {
                // Parsing still runs after an earlier check failed, so one click can show two
                // messages. An empty field throws and is reported as a bad number.
                h0Mdn = Double.valueOf(meanText.getText());
            } catch (NumberFormatException nf) {
                ok = false;
                MyDialogs.Msg(2, "Bad Number", "You must enter a number for the comparison mean.");
            }

            // Do the analysis
            if (ok) {
                // Get data vectors
                data = new ArrayList[1];
                data[0] = dm.getVector(varSelected.get(0), -1, null);
                varLabel = new ArrayList<>();
                varLabel.add(dm.getVariableName(varSelected.get(0)));
                // Do the analysis
                runOneSampleTest(dm, output);
            }

            // finished is set only inside runOneSampleTest. After a failed check the dialog stays
            // open for correction.
            if (finished) {
                stage.close();
            }
        });

        // Cancel button
        btnCan.setOnAction(ae -> {
            stage.close();
        });

        return finished;
    }
    
    /**
     * Run the one-sample sign test
     *
     * @param dm Data Manager with data to be analyzed
     * @param output Output object for reporting results
     */
    private void runOneSampleTest(DataManager dm, Output output) {
        int i;
// Number of observations
        int n = data[0].size();
// Counts of positive and negative signs
        int npos = 0, nneg = 0;
// Count of ties
        int nties = 0, nvddl = 0;
// Store for Writing signs back to new variable
        String[] vsign = new String[n];
        // Invalid rows keep "" so the written sign column stays row-aligned with the data.
        Arrays.fill(vsign, "");
// Get frequencies of positive and negative signs
// Ignore observations that are tied
        for (i = 0; i < n; i++) {
// Compare each valid observation to the comparison value
            if (UniStat.isValid(data[0].get(i))) {
                double x = UniStat.getDouble(data[0].get(i));
                // Count
                if (x - h0Mdn == 0.0) {
                    nties++;
                    vsign[i] = "0";
                }
                if (x - h0Mdn < 0.0) {
                    nneg++;
                    vsign[i] = "-";
                }
                if (x - h0Mdn > 0.0) {
                    npos++;
                    vsign[i] = "+";
                }
            }
        }
// Smaller of the two sign counts and number of untied observations
        int nsign = npos;
        // nsign is the smaller count. For example, npos 7 and nneg 3 give nsign 3.
        if (npos > nneg) {
            nsign = nneg;
        }
        // Ties are dropped from the test, so ntotal counts untied observations only.
        int ntotal = npos + nneg;
// Calculate the binomial probability
        double pbinom = 0.0;
        Binom_Functions bf = new Binom_Functions();
        // Above maxN the exact probability is not computed. pbinom stays 0 and is not printed.
        if (ntotal <= maxN) {
            pbinom = bf.sigBinomial(ntotal, 0.5, nsign);
        }
// Calculate the normal approximation
        Normal nd = new Normal();
        double p = (double) nsign / (double) ntotal;
        double mu = (double) ntotal / 2;
        double sigma = Math.sqrt(ntotal * p * (1 - p));
        // Continuity-corrected deviate |2*nsign + 1 - ntotal| / sqrt(ntotal). For example, ntotal
        // 10 and nsign 2 give |4 + 1 - 10| / 3.162 = 1.581.
        double z = Math.abs((2 * (nsign) + 1 - ntotal) / Math.sqrt(ntotal));
        double pnorm = nd.getTwoTails(z);
// Check for sufficient n of p
        double np = ntotal * p;
// Send data to Output
        output.initOutput();
// Add a page break if needed
        String formatName = "";
        // Start a new page when the roughly 22-line report would not fit on this one.
        if (output.linesFree() < 22) {
            output.addBreak();
        }
// Output the results
        output.centerText(1, "Sign Test");
// Output the descriptive stats
        int opt = 3;
        int noff = 3;
        boolean splitError = false;
        output.printDescriptiveStats(opt, data, varLabel, formatName, splitError);
        // Continue writing on the rows after those used by the descriptive statistics.
        int k = output.getRowsUsed();
// Report comparison value
        k++;
        // The comparison value is shown to one decimal here but to three in the heading below.
        String s = String.format("Comparison value: %1.1f", h0Mdn);
        output.insertText(k++, noff - 2, s);
// Report signs
        k++;
        s = String.format("Frequencies of Signs (%1s - %1.3f)(n = %1d)",
                varLabel.get(0), h0Mdn, ntotal + nties);
        output.insertText(k++, noff - 2, s);
// Blank line
        k++;
        s = String.format("Negative Signs (X < %1.1f): %4d   (%5.2f%%)",
                h0Mdn, nneg, (double) nneg / ntotal * 100);
        output.insertText(k++, noff, s);
        s = String.format("Positive Signs (X > %1.1f): %4d   (%5.2f%%)",
                h0Mdn, npos, (double) npos / ntotal * 100);
        output.insertText(k++, noff, s);
        s = String.format("Ties:          (X = %1.1f): %4d", h0Mdn, nties);
        output.insertText(k++, noff, s);
        s = String.format("Total: %25d", ntotal + nties);
        output.insertText(k++, noff, s);
// Blank line
        k++;
// Exact binomial test (for 200 or fewer cases)
        if (ntotal <= maxN) {
// Binomial probability
            output.insertText(k++, noff - 2, "Exact Test:");
            k++;
            // Doubled for two tails and capped at 1. Doubling can pass 1 when the two sign counts
            // are nearly equal.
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
        if (np < 5) {
            // Step back to the z and p rows so the note is written beside them at column noff +
            // 27. The two k++ calls return k to where it was.
            k -= 2;
            output.insertText(k++, noff + 27, "  Note: n(p) is less than 5.");
            output.insertText(k++, noff + 27, String.format("        n(p) = %1.2f", np));
        }
// Blank line
        k++;
// Write the signs to the data?
        if (writeSigns.isSelected()) {
// Add a column to the data for signs
            int ncol = dm.getCurrentVariables();
            for (i = 0; i < n; i++) {
                // One entry is written per data row, including the blank entries for invalid rows.
                dm.setData(ncol, i, vsign[i]);
            }
            dm.setVariableName(ncol, "Sign", false);
            // The column holds "+", "-" and "0", so it is marked non-numeric.
            dm.setVarNumeric(ncol, false);
            dm.CheckData();
            dm.drawGrid();
        }
// Draw horizontal line
        output.drawHLine(output.getRowsUsed() + 1, 0, 79);
// Output the buffer
        output.outputBuffer();
        // Set last, so the Compute handler closes the dialog only after the report and any sign
        // column are written.
        finished = true;
    }
} // End of Sign Test 1 class
