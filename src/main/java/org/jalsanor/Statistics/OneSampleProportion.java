package org.jalsanor.Statistics;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.ProbabilityDistributions.Binom_Functions;
import org.jalsanor.ProbabilityDistributions.Normal;

public class OneSampleProportion {
	
	/**
	 * Dialog box that allows the user to set options for a one-sample proportion test.
	 * <p>Options:</p>
	 * <ul>
	 * <li>Confidence intervals (normal approx.)</li>
	 * <li>Confidence intervals (plus-4)</li>
	 * <li>Confidence intervals (binomial)</li>
	 * <li>Critical/tabled values (z)</li>
	 * <li>Critical/tabled values (P)</li>
	 * </ul>
	 * <p><b>NOTE:</b> The user must enter a sample N.</p>
	 * <p><b>NOTE:</b> Tests are always done with a normal approximation 
	 * to the binomial distribution. For N up to {@link OneSampleProportion#maxN}
	 * an exact binomial test is also done.</p>
	 * <ul>
	 * <li>Exact 2-tailed is 2 x the one-tailed probability.</li>
	 * </ul>
	 */
	
	// Working variables.
	private TextField samplePText;
	private TextField h0PText;
	private TextField nText;
	private double sampleP;
	private double h0P;
	private double N;
	private CheckBox doCI1;
	private CheckBox doCI2;
	private CheckBox doCI3;
	private CheckBox doCrit1;
	private CheckBox doCrit2;
	private RadioButton twoDir;
	private RadioButton posDir;
	private RadioButton negDir;
	private String nullHyp;
	private String altHyp;

	// Dialog buttons.
	private Button computeButton;
	private Button cancelButton;

	// Diag box stuff.
	private Scene diagScene;
	private Stage diagStage;

	// Instantiate stat classes.
	private Binom_Functions biNom = new Binom_Functions();
	private Normal normDist = new Normal();

	/**
	 * Maximum N that will be used in an exact binomial test. If N is larger
	 * than this, only the normal approximation to the binomial distribution
	 * will be used.
	 */
	private int maxN = 200;

	/**
	 * Show dialog box for one-sample test of proportion.
	 * The computation runs when the Compute button is pressed.
	 * @param theData <code>DataManager</code> object
	 * @param output <code>Output</code> object
	 */
	public void OneSampProportion_Dialog(DataManager theData, Output output) {

		// Main dialog box
		VBox vbox = new VBox(10);
		vbox.setPadding(new Insets(10,10,10,10));
		vbox.setAlignment(Pos.CENTER);

		// Title
		Label titleLabel = new Label("One Sample Test of Proportion");
		titleLabel.getStyleClass().add("dialogTitle");
		Separator line = new Separator();
		vbox.getChildren().addAll(titleLabel, line);

		// Options and sample data.
		HBox hb = new HBox(20);
		hb.setAlignment(Pos.TOP_CENTER);

		// Options
		VBox optionVBox = new VBox(10);
		optionVBox.setAlignment(Pos.CENTER_LEFT);
		Label l1 = new Label("Options:");
		doCI1 = new CheckBox("CIs (Normal Approx.)");
		doCI2 = new CheckBox("CIs (Plus-4)");
		doCI3 = new CheckBox("CIs (Binomial)");
		doCrit1 = new CheckBox("Critical Values (Z)");
		doCrit2 = new CheckBox("Critical Values (P)");
		optionVBox.getChildren().addAll(l1, doCI1, doCI2, doCI3, doCrit1, doCrit2);
		hb.getChildren().add(optionVBox);

		// Sample data
		GridPane sampleDataGP = new GridPane();
		sampleDataGP.setHgap(5);
		sampleDataGP.setVgap(5);
		Label l = new Label("Sample P:");
		samplePText = new TextField();
		samplePText.setPrefWidth(100);
		sampleDataGP.add(l, 0, 0);
		sampleDataGP.add(samplePText, 1, 0);
		GridPane.setHalignment(l, HPos.RIGHT);
		l = new Label("Null Hyp. P:");
		h0PText = new TextField();
		h0PText.setPrefWidth(100);
		sampleDataGP.add(l, 0, 1);
		sampleDataGP.add(h0PText, 1, 1);
		GridPane.setHalignment(l, HPos.RIGHT);
		l = new Label("n:");
		nText = new TextField();
		nText.setPrefWidth(100);
		sampleDataGP.add(l, 0, 2);
		sampleDataGP.add(nText, 1, 2);
		GridPane.setHalignment(l, HPos.RIGHT);

		hb.getChildren().add(sampleDataGP);

		// Alternative hypothesis.
		VBox altHypVB = new VBox(5);
		altHypVB.setAlignment(Pos.CENTER);

		l = new Label("Alternative Hypothesis");
		final ToggleGroup altHypGroup = new ToggleGroup();
		twoDir = new RadioButton("P \u2260 P0");
		posDir = new RadioButton("P > P0");
		negDir = new RadioButton("P < P0");
		twoDir.setToggleGroup(altHypGroup);
		posDir.setToggleGroup(altHypGroup);
		negDir.setToggleGroup(altHypGroup);
		// Select two-directional as the default.
		twoDir.setSelected(true);
		// Default null/alt hypotheses too.
		nullHyp = "P = P0";
		altHyp = "P \u2260 P0";
		altHypVB.getChildren().addAll(l, twoDir, posDir, negDir);
		hb.getChildren().add(altHypVB);
		vbox.getChildren().add(hb);

		// Buttons.
		HBox hundoBox = new HBox(15);
		hundoBox.setAlignment(Pos.CENTER);
		computeButton = new Button("Compute");
		cancelButton = new Button("Cancel");
		hundoBox.getChildren().addAll(computeButton, cancelButton);
		line = new Separator();
		vbox.getChildren().addAll(line, hundoBox);

		// Set up and show dialog box.
		diagScene = new Scene(vbox);
		String myCSS = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
		diagScene.getStylesheets().add(myCSS);

		// Cancel button action.
		cancelButton.setOnAction((event) -> {
			diagStage.close();
		});

		// Enable/disable CI calculations depending on the alternative hypothesis.
		twoDir.setOnAction((event) -> {
			// Two-tailed alternative.
			nullHyp = "P = P0";
			altHyp = "P \u2260 P0";
			doCI1.setDisable(false);
			doCI2.setDisable(false);
			doCI3.setDisable(false);
		});
		// Positive single-tailed alternative.
		posDir.setOnAction((event) -> {
			nullHyp = "P \u2264 P0";
			altHyp = "P > P0";
			// One-tailed alternatives clear and disable the CI boxes so the report shows no CIs
			// for them. Going back to twoDir enables the boxes again but leaves them unchecked.
			doCI1.setDisable(true);
			doCI2.setDisable(true);
			doCI3.setDisable(true);
			doCI1.setSelected(false);
			doCI2.setSelected(false);
			doCI3.setSelected(false);
		});
		// Negative single-tailed alternative.
		negDir.setOnAction((event) -> {
			nullHyp = "P \u2265 P0";
			altHyp = "P < P0";
			doCI1.setDisable(true);
			doCI2.setDisable(true);
			doCI3.setDisable(true);
			doCI1.setSelected(false);
			doCI2.setSelected(false);
			doCI3.setSelected(false);
		});

		// Compute button.
		computeButton.setOnAction((event) -> {

			// Assume good input
			boolean goodInput = true;

			// First, the sample P.
			try {
				sampleP = Double.valueOf(samplePText.getText());
				if (sampleP > 1.0 || sampleP < 0.0)
					goodInput = false;
			} catch (NumberFormatException nfe) {
				goodInput = false;
			}
			if (!goodInput) {
				MyDialogs.Msg(2, "Bad Data", "You must enter a valid proportion between 0 and 1.");
				samplePText.requestFocus();
				samplePText.setStyle("-fx-control-inner-background: bisque;");
			}

			// Now the N.
			if (goodInput) {
				try {
					// N is only required to be at least 10. The binomial parts later use (int) N,
					// so any fractional part is dropped there.
					N = Double.valueOf(nText.getText());
					if (N < 10)
						goodInput = false;
				} catch (NumberFormatException nfe) {
					goodInput = false;
				}
				if (!goodInput) {
					MyDialogs.Msg(2, "Bad Data", "You must enter a valid N of 10 or more.");
					nText.requestFocus();
					nText.setStyle("-fx-control-inner-background: bisque;");
				}
			}

			// Finally the null hypothesis P.
			if (goodInput) {
				try {
					h0P = Double.valueOf(h0PText.getText());
					if (h0P > 1.0 || h0P < 0.0)
						goodInput = false;
				} catch (NumberFormatException nfe) {
					goodInput = false;
				}
				if (!goodInput) {
					MyDialogs.Msg(2, "Bad Data", "You must enter a valid proportion between 0 and 1.");
					h0PText.requestFocus();
					h0PText.setStyle("-fx-control-inner-background: bisque;");
				}
			}

			// If we have good input...
			if (goodInput) {

				// And compute the stats!
				computeOneSampP(theData, output);
				// The dialog closes only after a successful computation. On bad input it stays
				// open so the value can be corrected.
				diagStage.close();

			}
		});
		// Show dialog box.
		diagStage = new Stage();
		diagStage.setScene(diagScene);
		diagStage.setTitle("One Sample Proportion");
		diagStage.show();
	}

	/**
	 * Compute sample stats for single sample proportion test.
	 * Results are put into a text output box for display.
	 * @param theData <code>DataManager</code> object
	 * @param output <code>Output</code> object
	 */
	private void computeOneSampP(DataManager theData, Output output) {

		// Output position.
		int col = 3;
		int row = 3;
		String theLine;

		// Clear the output.
		output.initOutput();
		theLine = "";

		// Don't start if there's a full screen's worth of text there already.
		if (output.linesFree() < 27) {
			output.addBreak();
		}

		// Difference between sample P and null hypothesis P.
		double pDiff = sampleP - h0P;
		// Standard error is based on H0P.
		double s_err = Math.sqrt((h0P * (1.0 - h0P))/N);

		// Compute z value of difference.
		// Avoid divide by zero errors.
		double z = theData.missingData;
		// With a zero standard error, z keeps the missing-data value. pval then stays missing too,
		// and both print as "*.****".
		if (s_err != 0) {
			z = pDiff/s_err;
		}

		// Compute p (one-tail at first);
		double pval = theData.missingData;
		if (z != theData.missingData) {
			pval = normDist.getRightArea(z);
		}

		// Compute 2-tailed if necessary.
		if (pval == theData.missingData) {
			// Nothing to adjust.
		} else if (twoDir.isSelected()) {
			// Negative values mean we want the left area.
			if (z < 0) {
				// getRightArea gives more than 0.5 for a negative z, so flipping it takes the
				// smaller tail before doubling. For z = -1.96, the right area is 0.975, the
				// flipped area 0.025 and the 2-tailed p 0.05.
				pval = 1.0 - pval;
			}
			pval = pval * 2.0;
		} else if (posDir.isSelected()) {
			// Use the one-tailed computed pval;
		} else if (negDir.isSelected()) {
			// Flip pval to get the left area.
			pval = 1.0 - pval;
		}
		
		// Compute binomial p if N is small enough.
		int sampleFreq = 0;
		int expectedFreq = 0;
		double binomP = -1;
		// Above maxN no exact test is run. binomP stays -1 and the frequencies stay 0, but the
		// print step skips them under the same condition.
		if (N <= maxN) {
			// Compute observed/expected frequencies.
			sampleFreq = (int) Math.round(sampleP*N);
			expectedFreq = (int) Math.round(h0P*N);
			// Do the binomial test.
			binomP = biNom.sigBinomial((int) N, h0P, sampleFreq);
			// When z lies on the side opposite a one-tailed alternative, the tail is reversed by
			// taking the complement and adding the pBinomial term for the observed frequency.
			if (negDir.isSelected() && z > 0) { 
				binomP = 1.0 - binomP + biNom.pBinomial((int) N, h0P, sampleFreq); 
			}

			if (posDir.isSelected() && z < 0) { 
				binomP = 1.0 - binomP + biNom.pBinomial((int) N, h0P, sampleFreq); 
			}

			if (twoDir.isSelected()) {
				// The two-tailed exact p is twice the one-tailed value, capped at 1. A one-tailed
				// 0.6 gives 1.0, not 1.2.
				binomP = Math.min(1.0, 2.0 * binomP);
			}
		}
		
		// Standard normal z values for confidence intervals and critical values.
		double z2975 = normDist.getInvLeftArea(0.975);
		double z95 = normDist.getInvLeftArea(0.95);
		double z995 = normDist.getInvLeftArea(0.995);
		double z99 = normDist.getInvLeftArea(0.99);

		// Title
		int line97 = 97;
		output.centerText(1, "One Sample Proportion Test");

		// Sample stats
		row = 3;
		col = 3;
		theLine = "Descriptive Statistics:";
		output.insertText(row++, col-2, theLine);
		output.drawBox(row, col-2, row+4, col+22);
		row++;
		theLine = String.format("Sample P: %11.4f", sampleP);
		output.insertText(row++, col, theLine);
		theLine = String.format("P for H0: %11.4f", h0P);
		output.insertText(row++, col, theLine);
		theLine = String.format("n:        %11.0f", N);
		output.insertText(row++, col, theLine);

		// Normal approximation stats.
		row = row + 2;
		theLine = "Normal Approximation Test:";
		output.insertText(row++, col-2, theLine);
		output.drawBox(row++, col-2, row+4, col+23);
		theLine = String.format("P Diff:     %10.4f", pDiff);
		output.insertText(row++, col, theLine);
		theLine = String.format("Std. Err.:  %10.4f", s_err);
		output.insertText(row++, col, theLine);
		// Deal with NaN issue.
		if (z != theData.missingData) {
			theLine = String.format("z:          %10.4f", z);
		} else {
			theLine = String.format("z:          %10s", "*.****");
		}
		output.insertText(row++, col, theLine);
		if (pval != theData.missingData) {
			if (twoDir.isSelected()) {
				theLine = String.format("p (2-tail): %10.4f", pval);
			} else {
				theLine = String.format("p (1-tail): %10.4f", pval);
			}
		} else {
			if (twoDir.isSelected()) {
				theLine = String.format("p (2-tail): %10s", "*.****");
			} else {
				theLine = String.format("p (1-tail): %10s", "*.****");
			}
		}
		output.insertText(row++, col, theLine);
		// Mark our spot for the boxes below.
		row = row - 2;

		// Binomial stats if n is low enough.
		if (N <= maxN) {
			col = 35;
			// Together with the step above, this returns row to the "Normal Approximation Test:"
			// header row, so the binomial box sits beside it at column 35.
			row = row - 4; // Back to top of normal approx. stats;
			theLine = "Binomial Test:";
			output.insertText(row++, col-2, theLine);
			output.drawBox(row++, col-2, row+3, col+23);
			theLine = String.format("Sample Freq.:   %6s", sampleFreq);
			output.insertText(row++, col, theLine);
			theLine = String.format("Expected Freq.: %6s", expectedFreq);
			output.insertText(row++, col, theLine);
			// Deal with NaN issue.
			if (pval != theData.missingData) {
				if (twoDir.isSelected()) {
					theLine = String.format("p (2-tail): %10.4f", binomP);
				} else {
					theLine = String.format("p (1-tail): %10.4f", binomP);
				}
			} else {
				if (twoDir.isSelected()) {
					theLine = String.format("p (2-tail): %10s", "*.****");
				} else {
					theLine = String.format("p (1-tail): %10s", "*.****");
				}
			}
			output.insertText(row++, col, theLine);
			col = 3;
		}

		// Null and alternative hypotheses.
		col = 3;
		row = row + 2;
		theLine = "Null Hypothesis: " + nullHyp;
		output.insertText(row++, col, theLine);
		theLine = "Alt. Hypothesis: " + altHyp;
		output.insertText(row++, col, theLine);
		row++;
		
		// Normal approximation CIs.
		if (doCI1.isSelected()) {
			// Unlike the z test, the interval standard error uses the sample proportion.
			double se = Math.sqrt((sampleP * (1.0 - sampleP))/N);
			// The 90% interval uses z95 (about 1.645), and the 95% interval uses z2975 (about
			// 1.960).
			double xMinMargin = z95 * se;
			double xPlusMargin = z2975 * se;			
			double xPlusMargin99 = z995 * se;			
			theLine = "Confidence Intervals for Sample P (Based on Normal Approx.):";
			output.insertText(row++, col-2, theLine);
			row++;
			theLine = String.format("90%% CI: [%1.3f, %1.3f]", sampleP - xMinMargin, sampleP + xMinMargin);
			output.insertText(row++, col, theLine);
			theLine = String.format("95%% CI: [%1.3f, %1.3f]", sampleP - xPlusMargin, sampleP + xPlusMargin);
			output.insertText(row++, col, theLine );
			theLine = String.format("99%% CI: [%1.3f, %1.3f]", sampleP - xPlusMargin99, sampleP + xPlusMargin99);
			output.insertText(row++, col, theLine );
			row++;
		}
		
		// Plus 4 CIs.
		if (doCI2.isSelected()) {
			// The plus-4 estimate adds 2 successes and 2 failures. For sampleP 0.1 and N 20, it is
			// (2 + 2) / 24, about 0.167.
			double pEstimate = (2.0 + (sampleP * N))/(N + 4.0);
			double se = Math.sqrt((pEstimate * (1.0 - pEstimate))/(N + 4.0));
			double xMinMargin = z2975 * se;
			double xPlusMargin = z95 * se;		
			theLine = "Plus-4 Confidence Intervals for Sample P:";
			output.insertText(row++, col-2, theLine);
			row++;
			theLine = String.format("95%% CI: [%1.3f, %1.3f]", pEstimate - xMinMargin, pEstimate + xMinMargin);
			output.insertText(row++, col, theLine);
			theLine = String.format("(P' = %1.3f, SE' = %1.3f)", pEstimate, se);
			// line97 - 70 is column 27, and row-1 puts this note on the same row as the CI line
			// just printed.
			output.insertText(row-1, line97 - 70, theLine);
			row++;
		}

		// Binomial CIs.
		if (doCI3.isSelected() && N <= maxN) {
			theLine = "Confidence Intervals for Sample P (Based on Binomial Dist.):";
			output.insertText(row++, col-2, theLine);
			row++;
			// Each bound takes the per-tail alpha (.05, .025, .005 for 90, 95, 99%), and dividing
			// by N puts it on the scale of Sample P.
			theLine = String.format("\u224890%% CI: [%1.3f, %1.3f]", 
					biNom.lowerBinomCI((int) N, sampleP, .05)/N, 
					biNom.upperBinomCI((int) N, sampleP, .05)/N);
			output.insertText(row++, col, theLine );
			// Give actual confidence level
			double actCL = biNom.trueBinomCI((int) N, sampleP, 0.1)*100.0;
			theLine = String.format("(Actual confidence level: %1.2f%%)", actCL);
			output.insertText(row-1, line97 - 70, theLine);

			theLine = String.format("\u224895%% CI: [%1.3f, %1.3f]", 
					biNom.lowerBinomCI((int) N, sampleP, .025)/N, 
					biNom.upperBinomCI((int) N, sampleP, .025)/N);
			output.insertText(row++, col, theLine );
			// Give actual confidence level
			actCL = biNom.trueBinomCI((int) N, sampleP, 0.05)*100.0;
			theLine = String.format("(Actual confidence level: %1.2f%%)", actCL);
			output.insertText(row-1, line97 - 70, theLine);
			
			theLine = String.format("\u224899%% CI: [%1.3f, %1.3f]", 
					biNom.lowerBinomCI((int) N, sampleP, .005)/N, 
					biNom.upperBinomCI((int) N, sampleP, .005)/N);
			output.insertText(row++, col, theLine );
			// Give actual confidence level
			actCL = biNom.trueBinomCI((int) N, sampleP, 0.01)*100.0;
			theLine = String.format("(Actual confidence level: %1.2f%%)", actCL);
			output.insertText(row-1, line97 - 70, theLine);
			row++;
		}

		// If appropriate, output critical/tabled values of z.
		if (doCrit1.isSelected()) {
			theLine = "Critical/Tabled Values of z (compare to the obtained z):";
			output.insertText(row++, col-2, theLine);
			row++;
			theLine = "                    \u03b1 = .05   \u03b1 = .01";
			output.insertText(row++, col, theLine);
			theLine = "                  -------------------";
			output.insertText(row++, col, theLine);
			theLine = String.format("Two-tailed test: %9.3f %9.3f", z2975, z995);
			output.insertText(row++, col, theLine);
			theLine = String.format("One-tailed test: %9.3f %9.3f", z95, z99);
			output.insertText(row++, col, theLine);
			row++;
		}

		// If appropriate, critical values of P (compare to your sample P).
		if (doCrit2.isSelected()) {
			theLine = "Critical Values of P (compare to your Sample P):";
			output.insertText(row++, col-2, theLine);
			row++;
			
			// The critical values are one count outside the binomial bounds found at h0P, then
			// scaled by N. For N 50, one count is 0.02.
			double cvP05 = (biNom.lowerBinomCI((int) N, h0P, .025) - 1)/N;
			double cvP01 = (biNom.lowerBinomCI((int) N, h0P, .005) - 1)/N;	
			// One-tailed critical values.
			double cvP05_1tail = (biNom.lowerBinomCI((int) N, h0P, .05) - 1)/N;
			double cvP01_1tail = (biNom.lowerBinomCI((int) N, h0P, .01) - 1)/N;

			theLine = "                    \u03b1 = .05        \u03b1 = .01";
			output.insertText(row++, col, theLine);
			theLine = "                  --------------------------";
			output.insertText(row++, col, theLine);
			theLine = String.format("Two-tailed test: %6.3f/%1.3f   %6.3f/%1.3f", 
					cvP05, (biNom.upperBinomCI((int) N, h0P, .025) + 1)/N, cvP01, (biNom.upperBinomCI((int) N, h0P, .005) + 1)/N);
			output.insertText(row++, col, theLine);
			theLine = String.format("One-tailed test: %6.3f/%1.3f   %6.3f/%1.3f", 
					cvP05_1tail, (biNom.upperBinomCI((int) N, h0P, .05) + 1)/N, cvP01_1tail, (biNom.upperBinomCI((int) N, h0P, .01) + 1)/N);			
			output.insertText(row++, col, theLine);
			row += 3;
		}

		// Finish up.
		output.drawHLine(row++, 0, line97-18);
		output.outputBuffer();

	}

}
