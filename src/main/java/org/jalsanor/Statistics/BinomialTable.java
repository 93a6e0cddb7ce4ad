/*
 * Shows a dialog that reads n and p, checks them, and on Begin writes a binomial table to the
 * Output buffer. It can also copy x, p(x) and both cumulative columns into new data-manager
 * variables. createBinomial must run first, because it creates the outBinoms check box that
 * outputBinom reads. The table gives, for each x from 0 to n, p(x), x*p(x), x²*p(x) and the lower
 * and upper cumulative probabilities, then the sums, the mean and the variance.
 */
package org.jalsanor.Statistics;

import java.net.URL;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.ProbabilityDistributions.Binom_Functions;

/**
Defines a class/display to compute binomial probabilities.
*/

public class BinomialTable {

    /**
     * Created by createBinomial and read by outputBinom after a valid Begin, so it is null until
     * the dialog has been built.
     */
    CheckBox outBinoms;

    /**
     * Upper limit for n in the prompt and the range check; outputBinom also compares its running
     * line count with it to decide when to repeat the table header.
     */
    int maxN = 50;

    public BinomialTable() { }

    public void createBinomial(DataManager dataManager, Output LOB) {
        VBox root = new VBox(10);
        root.setAlignment(Pos.CENTER);
        root.setPadding(new Insets(10, 10, 10, 10));
        Label title = new Label("The Binomial Distribution");
        title.getStyleClass().add("dialogTitle");
        Separator sep1 = new Separator();
        String txt = "This procedure computes a binomial distribution.\n" +
                "The variable n represents the number of Bernoulli\n" +
                "trials that occur, and p represents the probability\n" +
                "of a success on any one trial.";
        Label info = new Label(txt);
        Separator sep2 = new Separator();
        root.getChildren().addAll(title, sep1, info, sep2);
        Label nLabel = new Label("Enter n (2-" + maxN + "): ");
        Label pLabel = new Label("Enter p (0-1): ");
        TextField nInput = new TextField();
        nInput.setPrefColumnCount(6);
        TextField pInput = new TextField();
        pInput.setPrefColumnCount(6);
        outBinoms = new CheckBox("Output binomal data to the data manager");
        GridPane inputGrid = new GridPane();
        inputGrid.setAlignment(Pos.CENTER);
        inputGrid.setHgap(5);
        inputGrid.setVgap(5);
        inputGrid.add(nLabel, 0, 0);
        inputGrid.add(nInput, 1,  0);
        inputGrid.add(pLabel, 0, 1);
        inputGrid.add(pInput, 1, 1);
        inputGrid.add(outBinoms, 0, 2, 2, 1);
        Separator sep3 = new Separator();
        root.getChildren().addAll(inputGrid, sep3);
        HBox buttonPanel = new HBox(15);
        buttonPanel.setAlignment(Pos.CENTER);
        Button btnC = new Button("Begin");
        Button btnCan = new Button("Cancel");
        buttonPanel.getChildren().addAll(btnC, btnCan);
        root.getChildren().add(buttonPanel);
        Scene dialogScene = new Scene(root);
        final String CSS = "StatDialogs.css";
        // The stylesheet is looked up relative to the StatsHomework class rather than this one.
        URL ssURL = StatsHomework.class.getResource(CSS);
        String ssForm = ssURL.toExternalForm();
        dialogScene.getStylesheets().add(ssForm);
        Stage dialog = new Stage();
        dialog.setResizable(true);
        dialog.setScene(dialogScene);
        btnCan.setOnAction(e -> {
            dialog.close();
        });
        // All four checks run even after an earlier one fails, so one click can raise several
        // error dialogs; outputBinom runs and the dialog closes only when every check passed.
        btnC.setOnAction(e -> {
            int n = 0;
            double p = 0.0;
            boolean valid = true;
            try {
                // Parsing through Double accepts input such as 7.9, truncated to 7; text that
                // cannot be parsed leaves n at 0, which the range check below also rejects.
                n = (int) Double.valueOf(nInput.getText()).doubleValue();
            }
            catch(NumberFormatException nfe) {
                valid = false;
                MyDialogs msg = new MyDialogs();
                msg.Msg(1, "Input Error", "n must be a positive integer.");
                nInput.setText("");
                nInput.requestFocus();
            }
            try {
                p = Double.valueOf(pInput.getText());
            }
            catch(NumberFormatException nfe) {
                valid = false;
                MyDialogs msg = new MyDialogs();
                msg.Msg(1, "Input Error", "p must be a number between 0 and 1.");
                pInput.setText("");
                pInput.requestFocus();
            }
            if ( (n < 2) || (n > maxN) ) {
                valid = false;
                MyDialogs msg1 = new MyDialogs();
                msg1.Msg(1, "Input Error", "n must be between 2 and " + maxN + ".");
                nInput.setText("");
                nInput.requestFocus();
            }
            if ( (p < 0.0) || (p > 1.0) ) {
                valid = false;
                MyDialogs msg1 = new MyDialogs();
                msg1.Msg(1, "Input Error", "P must be between 0 and 1.");
                pInput.setText("");
                pInput.requestFocus();
            }
            if (valid) {
                outputBinom(dataManager, LOB, n, p);
                dialog.close();
            }
        });
        dialog.setTitle("Binomial");
        dialog.show();
    }

    private void outputBinom(DataManager dataManager, Output LOB, int n, double p) {
        LOB.initOutput();
        String outLine = "";
        // Starts a new page when fewer than 20 lines remain, so the table begins on a fresh page.
        if (LOB.linesFree() < 20) {
            LOB.addBreak();
        }
        // The returned count is the index of the first of four adjacent columns for the optional
        // data output, so the new variables go at vars through vars+3.
        int vars = dataManager.getCurrentVariables();
        LOB.centerText(1, "Binomial Probabilities for N = " + n + " and p = " + p);
        int line = 3, col = 3;
        LOB.insertText(line++, col, "   x       p(x)        x*p(x)       x\u00b2*p(x)    Cumulative Probabilities");
        LOB.drawHLine(line++, col, col + 69);
        double cumX, cumLow, cumHigh, prob, xp, x2p;
        double cum = 0.0;
        double sum = 0.0;
        cumX = 0.0;
        cumLow = 0.0;
        // cumHigh holds P(X >= x): it starts at 1 and, before each new p(x) is computed, loses the
        // previous one. For n = 2 and p = 0.5 the rows give cumLow 0.25, 0.75, 1.0 and cumHigh
        // 1.0, 0.75, 0.25.
        cumHigh = 1.0;
        prob = 0.0;
        // Estimates the lines already used on the page; once it passes maxN, a '~' marker and a
        // fresh header are written and the count restarts at 2.
        int lineCount = 55 - LOB.linesFree();
        Binom_Functions BM = new Binom_Functions();
        for (int x = 0; x <= n; ++x) {
            cumHigh -= prob;
            prob = BM.pBinomial(n, p, x);
            // sum totals p(x), cumX builds the mean and cum builds E[X²]; for n = 2 and p = 0.5
            // they end at 1, 1 and 1.5.
            sum += prob;
            xp = x * prob;
            cumX += xp;
            x2p = x * x * prob;
            cum += x2p;
            cumLow += prob;
            outLine = String.format("%4d %12.6f %12.6f %12.6f  %12.6f %12.6f", x, prob, xp, x2p, cumLow, cumHigh);
            LOB.insertText(line++, col, outLine);
            ++lineCount;
            if (outBinoms.isSelected()) {
                // Row x receives each value, so rows 0 to n of the four new columns are filled
                // with formatted strings.
                dataManager.setData(vars, x, String.format("%1d", x));
                dataManager.setData(vars + 1, x, String.format("%1.5f", prob));
                dataManager.setData(vars + 2, x, String.format("%1.5f", cumLow));
                dataManager.setData(vars + 3, x, String.format("%1.5f", cumHigh));
            }
            if (lineCount > maxN) {
                lineCount = 2;
                LOB.insertText(line++, 0, "~");
                LOB.insertText(line++, col, "   x       p(x)        x*p(x)       x\u00b2*p(x)    Cumulative probabilities");
                LOB.drawHLine(line++, col, col + 69);
            }
        }
        if (outBinoms.isSelected()) {
            // Names are set once after the loop, then the grid is redrawn to show the new columns.
            dataManager.setVariableName(vars, "X", true);
            dataManager.setVariableName(vars + 1, "P(X)", true);
            dataManager.setVariableName(vars + 2, "Cum L-H", true);
            dataManager.setVariableName(vars + 3, "Cum H-L", true);
            dataManager.drawGrid();
        }
        LOB.drawHLine(line++, col, col + 42);
        outLine = String.format("Sum: %12.6f %12.6f %12.6f", sum, cumX, cum);
        LOB.insertText(line++, col, outLine);
        ++line;
        outLine = String.format("The expected value (mean) of this distribution is: %1.4f", cumX);
        LOB.insertText(line++, col, outLine);
        // The variance is E[X²] minus the squared mean: 1.5 - 1 = 0.5 in the n = 2 example, which
        // equals np(1-p).
        outLine = String.format("The variance of this distribution is: %1.4f", cum - (cumX * cumX));
        LOB.insertText(line++, col, outLine);
        LOB.drawHLine(line + 1, 0, 79);
        // Nothing appears until the buffer is flushed here, after all lines are inserted.
        LOB.outputBuffer();
    }
}
