/*
 * Runs a one-sample Z or T test on one chosen variable from a JavaFX dialog and writes a formatted
 * text report to an Output buffer. oneSampleDialog builds the main window and wires its handlers.
 * Compute validates the selection and the comparison mean (plus the population SD for Z), builds
 * the hypothesis strings, then calls runOneSampleTest, which computes the statistic, p-value,
 * effect sizes, critical values and intervals and prints them. Change Hypothesis opens a second
 * window from changeH0_Test that sets the shared direction field (0 two-tailed, +1 or -1
 * one-tailed). Both the labels and the p-value and interval logic read direction. Fields such as
 * h0Mean, varLabel, data and the hypothesis strings are shared across these handlers.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarCheckList;
import org.jalsanor.ProbabilityDistributions.Normal;
import org.jalsanor.ProbabilityDistributions.T;
import org.jalsanor.Statistics.Plots.BoxPlots;

/*********************************************************************
 * OneSampleMean class - procedure to do a one-sample Z or T Test.
 ********************************************************************/
public class OneSampleMean {

	/**
	 * Later code tests this value with exact != comparisons, so it must only be copied into a
	 * variable as is, never produced by arithmetic.
	 */
	private static final double MISSING = -3.141592653589793;	// Marker for a statistic that could not be computed

	/**
	 * One-element array that the Compute handler fills with the chosen variable's values;
	 * runOneSampleTest, the Output calls and the box plot all read it.
	 */
	private ArrayList<String> [] data;						// Fetched Data by column.
	/**
	 * Single-entry list holding the chosen variable's name; set by Compute and by Change
	 * Hypothesis, and read by changeH0_Test for its option labels.
	 */
	private ArrayList<String> varLabel;
	/**
	 * finished becomes true only at the end of runOneSampleTest, and the Compute handler closes
	 * the dialog when it is set; ok collects validation failures within one handler run and is
	 * reset to true at the start of each run.
	 */
	private boolean finished = false, ok = true;
	
	// box panel options
	private RadioButton meanInput, dataInput;
	private CheckBox doPlot, doCIs, 
		doES, doCrit, doSupp;							// Component checkboxes
	private VBox leftPanel;							// Enclosed panels
	private Separator sep1;									// Section separator
	private Label currentHyp;								// Display of the hypothesis test direction
	private Button changeHyp;
	private RadioButton doZtest, doTtest;
	private ArrayList<Integer> varSelected;		// Selected analysis variable
	private double h0Mean = 0.0, h0StdDev = 0.0;			// H0 mean and Std.Deviation
	/**
	 * The two* pair is kept current by the mean-field listener and by Change Null Value, while the
	 * pos* and neg* pairs are rebuilt from h0Mean each time changeH0_Test opens.
	 */
	private String posNullDiag, negNullDiag, twoNullDiag, posAltDiag, negAltDiag, twoAltDiag;
	/**
	 * Report lines for the null and alternative hypotheses, built when Compute is clicked from
	 * direction, varLabel and h0Mean.
	 */
	private String nullOut, altOut;
	/**
	 * Current tail-choice window, kept as a field so Change Null Value can close it before opening
	 * a fresh one.
	 */
	Stage tailStage;
	/**
	 * 0.0 for two-tailed, 1.0 when the alternative is a mean above h0Mean, -1.0 for below; only
	 * Done and Reset in the tail window change it.
	 */
	private double direction = 0.0;
	TextField popMeanText,popSDText, sampleMeanText, sampleSDText; 
	/**
	 * Shared normal distribution used for Z p-values and Z critical values.
	 */
	Normal normDist = new Normal();

	/**
	 * Builds and shows the main dialog, then attaches handlers that run later on the JavaFX
	 * thread. Because show() does not block, the returned flag only reflects runs completed before
	 * this call; later runs set finished from the Compute handler.
	 */
	public boolean oneSampleDialog(DataManager dataMgr, Output oBuff) {
	
		//
		// List of selected analysis variables
		//  
		varSelected = new ArrayList<Integer>();	

		//
		// Define the VBox, and insert a title.
		//
		VBox tBox = new VBox();
		tBox.setAlignment(Pos.CENTER);
		
		Label title = new Label("One-Sample Test");
		title.getStyleClass().add("dialogTitle");
		title.setPadding(new Insets(10, 10, 10, 10));
		tBox.getChildren().add(title);
		
		Separator sep0 = new Separator();
		tBox.getChildren().add(sep0);
		
		HBox mainBox = new HBox(20);
		mainBox.setPadding(new Insets(10, 10, 10, 10));
		
		//
		// Add the left-side checkbox panel processing options
		//
		leftPanel = new VBox(10);							// Left side with options.
		leftPanel.setAlignment(Pos.CENTER_LEFT);
		
		currentHyp = new Label();
		changeHyp = new Button("Change Hypothesis");
		changeHyp.getStyleClass().add("smallButton");
		
		doPlot = new CheckBox("Boxplot / CI");
		sep1 = new Separator();
		doCIs = new CheckBox("Confidence Intervals");
		doES = new CheckBox("Effect Size Statistics");
		doCrit = new CheckBox("Critical Values");
		doSupp = new CheckBox("Supplemental Statistics");
		leftPanel.getChildren().addAll(currentHyp, changeHyp, sep1, doPlot, doCIs, doES, 
			doCrit, doSupp);
		mainBox.getChildren().add(leftPanel);

		// Placeholder until a mean is typed; the text listener below replaces xx with the field's
		// contents.
		twoNullDiag = "\u03BC = xx";							// Stores the mu-formatted hypothesis labels
		twoAltDiag = "\u03BC \u2260 xx";						// Tell the user what is Ho and what is Ha
		currentHyp.setText("Two-Tailed Test:\n  Null: " + twoNullDiag + "\n  Alt:   " + twoAltDiag);
		
		//
		// Add the input option panel to the right
		//
		ToggleGroup tg = new ToggleGroup();
		meanInput = new RadioButton("Enter Summary Statistics:");
		dataInput = new RadioButton("Compute Statistics from Data:");
		meanInput.setToggleGroup(tg);
		dataInput.setToggleGroup(tg);
		meanInput.setSelected(true);
		
		// Select an analysis variable
		VBox vBox = new VBox(5);
				
		Label vSelect = new Label("Choose one variable:");
		// Both Compute and Change Hypothesis read this list's selection when they are clicked, not
		// when the dialog opens.
		VarCheckList vList = new VarCheckList(dataMgr, true, null, null);
		vBox.getChildren().addAll(vSelect, vList.getPane());
		mainBox.getChildren().add(vBox);
		
		//
		// Add the mean properties and statistics
		//
		ToggleGroup tg2 = new ToggleGroup();
		doTtest = new RadioButton("One-sample T test");
		doZtest = new RadioButton("One-sample Z Test");
		doTtest.setToggleGroup(tg2);
		doZtest.setToggleGroup(tg2);
		doTtest.setSelected(true);
		
		VBox vBox2 = new VBox(5);
		vBox2.setAlignment(Pos.TOP_LEFT);
		
		Separator sep2 = new Separator();
		Label popMeanLabel = new Label("Mean to compare sample to:");
		popMeanLabel.setPadding(new Insets(10, 0, 5, 0));
		popMeanText = new TextField("");
		popMeanText.setPrefWidth(125);
		Label nbl1 = new Label(" ");
		vBox2.getChildren().addAll(doTtest, doZtest, sep2, popMeanLabel, popMeanText, nbl1);
		
		Label popSDLabel = new Label("Pop. Standard Deviation:");
		popSDLabel.setPadding(new Insets(0, 0, 5, 0));
		popSDText = new TextField("");
		popSDText.setPrefWidth(125);
		// The SD input starts disabled because the T test is selected by default; the two radio
		// handlers below switch it on and off.
		popSDText.setDisable(true);
		popSDLabel.setDisable(true);
		vBox2.getChildren().addAll(popSDLabel, popSDText);

		mainBox.getChildren().add(vBox2);
		
		tBox.getChildren().add(mainBox);
		
		Separator sep3 = new Separator();
		tBox.getChildren().add(sep3);
		
		//
		// Add the action buttons.
		//
		HBox tBox2 = new HBox(10);
		tBox2.setAlignment(Pos.CENTER);
		tBox2.setPadding(new Insets(10, 10, 10, 10));
		Button computeBut = new Button("Compute");
		Button cancelBut = new Button("Cancel");
		tBox2.getChildren().addAll(computeBut, cancelBut);

		tBox.getChildren().add(tBox2);
		
		Scene tScene = new Scene(tBox);
        // A relative resource name resolves against the StatsHomework class's package, so
        // StatDialogs.css must sit there.
        String cssFile =StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
		tScene.getStylesheets().add(cssFile);
	
		Stage dialogStg = new Stage();
		dialogStg.setScene(tScene);
		dialogStg.setTitle("One Sample");
		dialogStg.show();
	
		/*****************************************************************
		 * ON-ACTION: Enables/Disables the SD input textbox
		 *****************************************************************/
		doZtest.setOnAction(e -> {
			 if (doZtest.isSelected()) {
				 popSDLabel.setDisable(false);
				 popSDText.setDisable(false);
			 } else {
				 popSDLabel.setDisable(true);
				 popSDText.setDisable(true);
			 }
		 });
	
		/************************************************************************************
		 * ON-ACTION: Enables/Disables the SD Label and SD input textbox
		 ***********************************************************************************/
		doTtest.setOnAction(e -> {
			 if (doTtest.isSelected()) {
				 popSDLabel.setDisable(true);
				 popSDText.setDisable(true);
			 } else {
				 popSDLabel.setDisable(false);
				 popSDText.setDisable(false);
			 }
		 });
		
		 // Keeps the two-tailed label in step with the typed mean only while direction is 0. With
		 // a one-tailed direction, the label keeps the mean it was built with until the tail
		 // window is reopened and Done is pressed.
		 popMeanText.textProperty().addListener(new ChangeListener<String>() {
			    @Override
			    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
			    	if (direction == 0.0) {
			    		// The raw text is used here, so an entry of 5 shows as 5, whereas Change
			    		// Null Value formats h0Mean and shows 5.0.
			    		twoNullDiag = "\u03BC = " + newValue;
			    		twoAltDiag = "\u03BC \u2260 " + newValue;
				    	currentHyp.setText("Two-Tailed Test:\n  Null: " + twoNullDiag + "\n  Alt:   " + twoAltDiag);
			    	}
			    }
			});
	
		 	/*****************************************************************
		 	 * ON-ACTION: Change the H0 hypothesis;
		 	 ****************************************************************/
		changeHyp.setOnAction(e -> {
			 // Both checks run even if the first one fails, so two messages can appear. The tail
			 // window needs exactly one variable name and a numeric mean to build its labels.
			 ok = true;
			 varSelected = vList.getSelected();		// List of selected analysis variables
			 if (varSelected.size() != 1) {
				 MyDialogs.Msg(2, "Variable Selection", "You must select at least one variable to " +
					"specify this option.");
				 ok = false;
			 }
			 try {
				 // Parsed here as well as in Compute so the tail window labels show the mean
				 // currently typed.
				 h0Mean = Double.valueOf(popMeanText.getText());
			 } catch (NumberFormatException ex) {
				 ok = false;
				 MyDialogs.Msg(2, "Bad Number", "You must enter a number for the comparison mean\n" +
						 "to specify this option.");
		     }
			 if (ok) {
				varLabel = new ArrayList<String> ();
				varLabel.add(dataMgr.getVariableName(varSelected.get(0)));
				changeH0_Test();
			 }
		 });

		/*************************************************************************************
		 * ON-ACTION: 1-sample test.  Check  data and parameters then call the
		 *  procedure.
		 ************************************************************************************/
		computeBut.setOnAction(e -> {
		 
			 // The selection is read again on each click, so changes made after the dialog opens
			 // are used.
			 varSelected = vList.getSelected();		// List of selected analysis variables
		 
			 ok = true;
			 if (varSelected.size() != 1) {
				 MyDialogs.Msg(2, "Variable not selected", 
						 "You must select one variable.");
				 ok = false;
			 }
			 // The isEmpty guard stops get(0) from failing when nothing is chosen; when several
			 // variables are chosen, only the first one's size is checked, but ok is already
			 // false.
			 if (!varSelected.isEmpty() && dataMgr.getSampleSize(varSelected.get(0)) < 5) {
				 MyDialogs.Msg(2, "Low Sample Size", 
						 "This procedure requires a sample size of 5+.");
				 ok = false;
			 }
			 try {
				 h0Mean = Double.valueOf(popMeanText.getText());
			 } catch (NumberFormatException ex) {
				 ok = false;
				 MyDialogs.Msg(2, "Bad Number", "You must enter a number for the comparison mean.");
			 }
			 // The population SD is parsed only for the Z test; for the T test h0StdDev keeps
			 // whatever value it had and is not used.
			 if (doZtest.isSelected()) {
				 try {
					 h0StdDev = Double.valueOf(popSDText.getText());
				 } catch (NumberFormatException ex) {
					 ok = false;
					 MyDialogs.Msg(2, "Bad Number", "You must enter a number for the standard deviation.");
				 }
			 }
			 if (ok) {
				data = new ArrayList[1];
				data[0] = dataMgr.getVector(varSelected.get(0), -1, null);	
				varLabel = new ArrayList<String> ();
				varLabel.add(dataMgr.getVariableName(varSelected.get(0)));
				
				// Build the H0 notation for the output
				if (direction > 0) {
					nullOut = "\u03BC(" + varLabel.get(0) + ") \u2264 " + h0Mean;
					altOut = "\u03BC(" + varLabel.get(0) + ") > " + h0Mean;
				} else if (direction < 0) {
					nullOut = "\u03BC(" + varLabel.get(0) + ") \u2265 " + h0Mean;
					altOut = "\u03BC(" + varLabel.get(0) + ") < " + h0Mean;
				} else {
					nullOut = "\u03BC(" + varLabel.get(0) + ") = " + h0Mean;
					altOut = "\u03BC(" + varLabel.get(0) + ") \u2260 " + h0Mean;
				}								
				runOneSampleTest(dataMgr, oBuff);
			}
			// The main dialog closes only after a run has reached the end of runOneSampleTest.
			if (finished) {
				dialogStg.close();
			}
		});
			
		// Action for cancel button
		cancelBut.setOnAction(e -> {
			dialogStg.close();
		});
			 
		//
		// Return finished as true if the procedure has been executed.
		//
		return finished;
			
	}
	

	/**
	 * Computes the test from data[0], h0Mean, h0StdDev and direction, writes the report to oBuff,
	 * optionally shows a box plot, and sets finished. The Compute handler must fill data,
	 * varLabel, nullOut and altOut first.
	 */
	private void runOneSampleTest(DataManager dataMgr, Output oBuff) {

		// * ****************************************************************** *
		//		              Define all possibly needed data items
		// * ****************************************************************** *
		int N = UniStat.validN(data[0]);
		// N feeds df, the standard error and the T distribution.
		double sampleMean = UniStat.Mean(data[0]);
		double meanDiff = sampleMean - h0Mean, sampleStd;
		double sampleZ = 0.0;
		double sampleT = MISSING, pk = MISSING, cohenD = MISSING;
		int df = N - 1;
		// For the Z test, the entered population SD replaces the sample SD in both the standard
		// error and Cohen's D. Example: an SD of 10 with N = 25 gives stdError 10 / 5 = 2.
		sampleStd = (doZtest.isSelected()) ? h0StdDev : UniStat.StdDev(data[0]);
		double stdError = sampleStd / Math.sqrt(N);
		double zcrit_975, zcrit_990, zcrit_95, zcrit_99;
		// Built with N - 1 df even for the Z test, where it is not consulted.
		T tDist = new T(df);

		//
		// Compute the test statistics
		//
		if (stdError != 0.0) {
			// Holds the Z statistic in the Z test as well; e.g. mean 54, h0Mean 50 and stdError 2
			// give 4 / 2 = 2.0.
			sampleT = meanDiff / stdError;
			cohenD = Math.abs((sampleMean - h0Mean) / sampleStd);
			// A statistic of exactly 0 leaves pk at MISSING.
			if (sampleT != 0.0) {
				if (doZtest.isSelected()) {
					pk = normDist.getTwoTails(sampleT);
				} else {
					// Twice the T upper-tail area beyond |T|, i.e. the two-tailed p.
					pk = (1.0 - tDist.cumulative(Math.abs(sampleT))) * 2.0;
				}
				// For one tail, the two-tailed p is halved, then flipped when the statistic's sign
				// opposes the predicted direction. Example: a two-tailed p of 0.0455 with a
				// positive statistic stays 0.02275 for direction 1.0; for -1.0, disagree is -1 and
				// p becomes 0.97725.
				if (direction != 0.0) {
					pk /= 2.0;
					double disagree = (sampleT > 0 ? 1.0: -1.0) * direction;
					if (disagree < 0) pk = 1.0 - pk;
				}
			}
		}
		
		//
		// Get critical boundaries
		//
		if (doZtest.isSelected()) {
			zcrit_975 = normDist.getInvLeftArea(0.975);
			zcrit_95 = normDist.getInvLeftArea(0.95);
			zcrit_990 = normDist.getInvLeftArea(0.995);
			zcrit_99 = normDist.getInvLeftArea(0.99);
		} else {
			zcrit_975 = tDist.quantile(0.975);
			zcrit_990 = tDist.quantile(0.995);
			zcrit_95 = tDist.quantile(0.95);
			zcrit_99 = tDist.quantile(0.99);
		}

		// * ****************************************************************** *
		//                        Output the results.
		// * ****************************************************************** *
		//
		// Send the table title, variable name and N
		//
		oBuff.initOutput();		// Always re-initialize the dialog box contents
		String varTest;
		// When linesFree reports fewer than 27 lines, addBreak is called before the title is
		// written.
		if (oBuff.linesFree() < 27) oBuff.addBreak();
		if (doZtest.isSelected()) {
			oBuff.centerText(1, "One Sample Z Test");
		} else {
			oBuff.centerText(1, "One Sample T Test");
		}
		// r is the running output row and c the base column; headings go at c-2 and table bodies
		// at c.
		int r = 3, c = 3;
		varTest = String.format("Variable: %1s", varLabel.get(0));
		oBuff.insertText(r++, c-2, varTest);
		r++;
		if (doZtest.isSelected()) {
			varTest = String.format("Compare sample to mean = %1.2f, standard deviation = %1.2f", 
					h0Mean, h0StdDev);
		} else {
			varTest = String.format("Compare sample to mean = %1.2f", h0Mean);
		}
		oBuff.insertText(r++, c-2, varTest);
		r++;

		//
		// Output descriptive statistics
		//
		oBuff.printDescriptiveStats(r, data, varLabel, null, false);
		// printDescriptiveStats writes a block whose height is not tracked here, so the row count
		// resumes from getRowsUsed.
		r = oBuff.getRowsUsed() + 1;

		//
		// Summarize the results of the test
		//

		// Upper box with summary
		oBuff.insertText(r++, c-2, "Inferential Statistics:");
		// The T box is six columns wider than the Z box to fit the df field, which is formatted
		// %6d.
		if (doZtest.isSelected()) {
			oBuff.drawBox(r++, c-2, r+3, c+45);
		} else {
			oBuff.drawBox(r++, c-2, r+3, c+51);
		}
		if (doZtest.isSelected()) {
			if (direction != 0.0) {
				varTest = " Mean Diff   Std. Err.     Z       P(1-tail)";
			} else {
				varTest = " Mean Diff   Std. Err.     Z       P(2-tail)";
			}
		} else {
			if (direction != 0.0) {
				varTest = " Mean Diff   Std. Err.     T       df    P(1-tail)";
			} else {
				varTest = " Mean Diff   Std. Err.     T       df    P(2-tail)";
			}
		}
		oBuff.insertText(r++, c, varTest);
		
		if (doZtest.isSelected()) {
			// Tee characters join the divider to the box sides at the same columns as the box
			// edges.
			oBuff.insertText(r, c-2, "\u251C");
			oBuff.insertText(r, c+45, "\u2524");
			oBuff.drawHLine(r++, c-1, c+44);
		} else {
			oBuff.insertText(r, c-2, "\u251C");
			oBuff.insertText(r, c+51, "\u2524");
			oBuff.drawHLine(r++, c-1, c+50);
		}
		// Field widths are 10, 11 and 10 for the difference, the standard error and the statistic,
		// 6 for df in the T test, and 11 for p, matching the header spacing.
		varTest = String.format("%10.4f %10.4f", meanDiff, stdError);
		if (sampleT != MISSING)
			varTest += String.format("%10.4f", sampleT);
		else
			varTest += String.format("%10s", "*.****");
		if (doTtest.isSelected()) varTest += String.format("%6d", df);
		if (pk != MISSING)
			varTest += String.format("%11.4f", pk);
		else
			varTest += String.format("%11s", "*.****");
		oBuff.insertText(r++, c, varTest);

		// Add a box reminding users of the H0 for this test
		r = r + 2;
		varTest = "Note. Null Hypothesis: " + nullOut;
		oBuff.insertText(r++, c, varTest);
		varTest = "      Alt. Hypothesis: " + altOut;
		oBuff.insertText(r++, c, varTest);
		r++;
		
		//
		// Effect Size Statistics, if selected
		//
		if (doES.isSelected()) {
			oBuff.insertText(r++, c-2, "Effect Size Statistics:");
			r++;
			// D is printed only when the statistic was computed, since both are set in the same
			// block; e.g. a difference of 4 with an SD of 10 gives 0.4.
			if (sampleT != MISSING)
				varTest = String.format("Cohen's D: %1.4f", cohenD);
			else 
				varTest = String.format("Cohen's D: *.***");
			oBuff.insertText(r++, c, varTest);
			if (!doZtest.isSelected()) {
				// r² = T² / (T² + df); e.g. T = 2.0 with df = 9 gives 4 / 13 ≈ 0.3077. It is
				// computed before the MISSING check but printed only when T was set.
				double rSquared = (Math.pow(sampleT, 2.0) / 
						(Math.pow(sampleT, 2.0) + df));
				if (sampleT != MISSING) {
					varTest = String.format("r\u00B2:        %1.4f", rSquared);
				} else {
					varTest = String.format("r\u00B2:        *.***");
				}
				oBuff.insertText(r++, c, varTest);
			}
			r++;
		}

		//
		// Confidence Intervals, if selected
		//
		if (doCIs.isSelected()) {
			// Each half-width is a critical value times the standard error; e.g. 1.96 × 2 = 3.92
			// on each side of the mean.
			double plus95 = stdError * zcrit_975;
			double plus99 = stdError * zcrit_990;
			double plus95A = stdError * zcrit_95;
			double plus99A = stdError * zcrit_99;
			sampleMean = UniStat.Mean(data[0]);
				oBuff.insertText(r++, c-2, "Confidence Intervals for the Population Mean:");
				r++;
				// One-tailed tests give one-sided intervals from the 0.95 and 0.99 points: a
				// predicted decrease (direction < 0) yields an upper bound, and an increase yields
				// a lower bound.
				if (direction != 0.0) {
					if (direction < 0.0) {
						varTest = String.format("95%% CI: [-\u221E, %1.3f]", sampleMean + plus95A);
						oBuff.insertText(r++, c, varTest);
						varTest = String.format("99%% CI: [-\u221E, %1.3f]", sampleMean + plus99A);
						oBuff.insertText(r++, c, varTest);
						r++;
					} else {
						varTest = String.format("95%% CI: [%1.3f, \u221E]", sampleMean - plus95A);
						oBuff.insertText(r++, c, varTest);
						varTest = String.format("99%% CI: [%1.3f, \u221E]", sampleMean - plus99A);
						oBuff.insertText(r++, c, varTest);
						r++;
					}
				} else {
					varTest = String.format("95%% CI: [%1.3f, %1.3f]", 
							sampleMean - plus95, sampleMean + plus95);
					oBuff.insertText(r++, c, varTest);
					varTest = String.format("99%% CI: [%1.3f, %1.3f]", 
							sampleMean - plus99, sampleMean + plus99);
					oBuff.insertText(r++, c, varTest);
					r++;
				}
		}
		// 
		// Critical values, if selected
		//
		if (doCrit.isSelected()) {
			if (doZtest.isSelected()) {
				oBuff.insertText(r++, c-2, "Critical/Tabled Values of Z (compare to the obtained Z):");
				r++;
				oBuff.insertText(r++, c, "                    \u03B1 = .05   \u03B1 = .01");
				oBuff.insertText(r++, c, "                  -------------------");
				varTest = String.format("Two-tailed test: %9.3f %9.3f", zcrit_975, zcrit_990);
				oBuff.insertText(r++, c, varTest);
				varTest = String.format("One-tailed test: %9.3f %9.3f", zcrit_95, zcrit_99);
				oBuff.insertText(r++, c, varTest);
				r++;
			} else {
				// The t table also prints df because the tabled values depend on it.
				oBuff.insertText(r++, c-2, "Critical/Tabled Values of t (compare to the obtained t):");
				r++;
				varTest = String.format("Degrees of Freedom = %1d", df);
				oBuff.insertText(r++, c, varTest);
				r++;
				oBuff.insertText(r++, c, "                    \u03B1 = .05   \u03B1 = .01");
				oBuff.insertText(r++, c, "                  -------------------");
				varTest = String.format("Two-tailed test: %9.3f %9.3f", zcrit_975, zcrit_990);
				oBuff.insertText(r++, c, varTest);
				varTest = String.format("One-tailed test: %9.3f %9.3f", zcrit_95, zcrit_99);
				oBuff.insertText(r++, c, varTest);
				r++;
			}
		}
		
		//
		// Output supplemental statistics if option was selected
		//
		if (doSupp.isSelected()) {
			// The supplemental block also ends at a row that is not tracked here, so getRowsUsed
			// is read again below.
			oBuff.printSuppStats(r, data, varLabel, null);
		}
		
		r = oBuff.getRowsUsed() + 1;
		// A closing rule spans columns 0 to 79, then outputBuffer sends everything written since
		// initOutput.
		oBuff.drawHLine(r++, 0, 79);
		oBuff.outputBuffer();

		//
		// Show the box plot, if selected. 
		//
		if (doPlot.isSelected())	{
			// The box plot window opens only after the text report has been sent.
			BoxPlots bPlot = new BoxPlots();
			bPlot.showGroupPlot(data, varLabel, "Score", null, -1, true);
		}

		//
		// Mark the procedure as finished
		//
		finished = true;
		
	   }
	
	/*********************************************************************
	 * CHANGE H0 HYPOTHESES: User chooses one-tailed or 2-tailed tests
	 *********************************************************************/
	private void changeH0_Test(){
		//
		// Set up the VBox and a banner title
		//
		VBox vb1 = new VBox();
		// Opens the tail-choice window. Callers must set varLabel and h0Mean first, because the
		// option labels are built from them when the window opens; the window's handlers write
		// direction and currentHyp.
		vb1.setAlignment(Pos.CENTER);
		vb1.setPadding(new Insets(10, 10, 10, 10));
		
		Separator mySep = new Separator();
		Label titleV = new Label("Please indicate the nature of your hypothesis test");
		titleV.getStyleClass().add("dialogTitle");
		titleV.setPadding(new Insets(0, 0, 10, 0));
		vb1.getChildren().addAll(titleV, mySep);
		
		// Create a toggle group for the one-tailed, two-tailed radio buttons
		ToggleGroup tg1 = new ToggleGroup();
		RadioButton twoTailed = new RadioButton("Two-Tailed Test:");
		RadioButton oneTailed = new RadioButton("One-Tailed Test:");
		twoTailed.setToggleGroup(tg1);
		oneTailed.setToggleGroup(tg1);
		// The window always opens showing two-tailed, whatever direction holds; direction itself
		// changes only on Done or Reset.
		twoTailed.setSelected(true);
		
		// Create toggle group for the null hypotheses
		ToggleGroup radBut = new ToggleGroup();
		RadioButton posDirection = new RadioButton();
		RadioButton negDirection = new RadioButton();
		RadioButton twoDirection = new RadioButton();
		Button changeMean = new Button("Change Null Value");
		posDirection.setToggleGroup(radBut);
		negDirection.setToggleGroup(radBut);
		twoDirection.setToggleGroup(radBut);
		// All three hypothesis buttons share one group, so picking the positive or negative option
		// deselects twoDirection; Done relies on this.
		twoDirection.setSelected(true);
		twoDirection.setStyle("-fx-border-color: black;\n" +
	             "-fx-border-insets: 5;\n" +
	             "-fx-border-width: 1;\n");
		posDirection.setStyle("-fx-border-color: black;\n" +
	             "-fx-border-insets: 5;\n" +
	             "-fx-border-width: 1;\n");
		negDirection.setStyle("-fx-border-color: black;\n" +
		             "-fx-border-insets: 5;\n" +
		             "-fx-border-width: 1;\n");
		Insets insetsInside = new Insets(5, 5, 5, 5);
				twoDirection.setPadding(insetsInside);
				posDirection.setPadding(insetsInside);
				negDirection.setPadding(insetsInside);

		//
		// Layout the radio buttons and labels accordingly, putting one in the VBox.
		//
		HBox hBPanes = new HBox(20);
		hBPanes.setPadding(new Insets(10, 10, 10, 10));
		
		VBox vBTails = new VBox(5);							// Box with two-tailed option
		
		VBox vbB2op = new VBox(5);							// Box for two-tailed H0 options
		vbB2op.setAlignment(Pos.CENTER);
		vbB2op.setStyle("-fx-border-color: black;\n" +
	             "-fx-border-insets: 5;\n" +
	             "-fx-border-width: 1;\n");
		vbB2op.getChildren().addAll(twoDirection, changeMean);
		vbB2op.setPadding(new Insets(10, 10, 10, 10));
		vBTails.getChildren().addAll(twoTailed, vbB2op);
		
		VBox vbB1 = new VBox(5);							// Box for the one-tailed components
		VBox vbB1op = new VBox(5);							// Box for one-tailed H0 options
		vbB1op.setStyle("-fx-border-color: black;\n" +
	             "-fx-border-insets: 5;\n" +
	             "-fx-border-width: 1;\n");
		vbB1op.getChildren().addAll(posDirection, negDirection);
		vbB1op.setPadding(new Insets(10, 10, 10, 10));
		vbB1.getChildren().addAll(oneTailed, vbB1op);
		// One-tailed choices start disabled to match the initial two-tailed selection.
		vbB1op.setDisable(true);

		hBPanes.getChildren().addAll(vBTails, vbB1);
		vb1.getChildren().add(hBPanes);
		
		//
		// Lastly, add control buttons.
		//
		Button resetBut = new Button("Reset");
		Button Cancel = new Button("Cancel");
		Button Done = new Button("Done");
		
		HBox hbB1 = new HBox(15);
		hbB1.setAlignment(Pos.CENTER);
		hbB1.getChildren().addAll(Done, resetBut, Cancel);
		
		// Set formatted labels for the null positive, negative and two-tailed hypotheses
		posNullDiag = "\u03BC \u2264 " + h0Mean;
		// These labels embed h0Mean as it stands when the window opens; a mean of 50 shows as μ ≤
		// 50.0.
		posAltDiag = "\u03BC > " + h0Mean;
		negNullDiag = "\u03BC \u2265 " + h0Mean;
		negAltDiag = "\u03BC < " + h0Mean;
		posDirection.setText("\u03BC(" + varLabel.get(0) + ") will be greater than " + h0Mean + 
				":\n  Null: " + posNullDiag +
				"\n   Alt:  " + posAltDiag);
		negDirection.setText("\u03BC(" + varLabel.get(0) + ") will be less than " + h0Mean + 
				":\n  Null: " + negNullDiag +
				"\n   Alt:  " + negAltDiag);
		// The two-tailed option shows twoNullDiag and twoAltDiag as last set by the text listener
		// or by Change Null Value.
		twoDirection.setText("\u03BC(" + varLabel.get(0) + ") will be different than " + h0Mean + 
				":\n  Null: " + twoNullDiag +
				"\n   Alt:  " + twoAltDiag);
		vb1.getChildren().add(hbB1);
		
		Scene vbScene = new Scene(vb1);
        String cssFile =StatsHomework.class.getResource("TailDialogs.css").toExternalForm();
		vbScene.getStylesheets().add(cssFile);
		
		tailStage = new Stage();
		tailStage.setScene(vbScene);
		// Shown without waiting; the tailStage field keeps the reference so the handlers can close
		// it.
		tailStage.show();
		
		/* ******************************************************************* *
		 * ACTION: ONE TAILED - Enables one-tailed options
		 * ******************************************************************* */
		oneTailed.setOnAction(e -> {
			vbB1op.setDisable(false);
			vbB2op.setDisable(true);
		});
	
		/* ******************************************************************* *
		 * ACTION: TWO TAILED - Enables two-tailed options
		 * ******************************************************************* */
		twoTailed.setOnAction(e -> {
			vbB1op.setDisable(true);
			vbB2op.setDisable(false);
		});

		/* ******************************************************************* *
		 * ACTION: Asks for a new null value and shows the hypotheses with it
		 * ******************************************************************* */
		changeMean.setOnAction(e -> {
			// A null reply leaves everything unchanged, and a reply that does not parse returns
			// silently with the window still open.
			String s = MyDialogs.Input("Input Needed", "Null: \u03BC = ?");
			if (s != null) {
				try {
					h0Mean = Double.valueOf(s);
				} catch (NumberFormatException eee) {
					return;
				}
				// Setting the field fires the text listener, which updates the two-tailed strings
				// only when direction is 0; the next two lines set them from h0Mean either way.
				popMeanText.setText(s);
				twoNullDiag = "\u03BC = " + h0Mean;
				twoAltDiag = "\u03BC \u2260 " + h0Mean;
				// The window is closed and rebuilt so every label picks up the new mean; the
				// rebuilt window starts again on two-tailed.
				tailStage.close();
				changeH0_Test();
			}
		});

		/* ******************************************************************* *
		 * ACTION: Cancels changes to the H0 specification
		 * ******************************************************************* */
		Cancel.setOnAction(e -> {
			tailStage.close();			
		});
	
		/* ******************************************************************* *
		 * ACTION: Resets all choices to two-tailed
		 * ******************************************************************* */
		resetBut.setOnAction(e -> {
			// Reset takes effect at once: direction and the main label go back to two-tailed
			// without pressing Done.
			direction = 0.0;
			vbB1op.setDisable(true);
			vbB2op.setDisable(false);
			twoTailed.setSelected(true);
			twoDirection.setSelected(true);
			currentHyp.setText("Two-Tailed Test:\n  Null: " + twoNullDiag + "\n  Alt:   " + twoAltDiag);
		});
	
		/* ******************************************************************* *
		 * ACTION: Sets the null and alternate hypothesis to the user 
		 * selected condition, based on the chosen tails and direction.
		 * ******************************************************************* */
		Done.setOnAction(e -> {
			// The three checks are separate ifs, so a later match overrides an earlier one.
			if (oneTailed.isSelected() && posDirection.isSelected()) {
				currentHyp.setText("One-Tailed Test:\n  Null: " + posNullDiag + "\n  Alt:   " + 
			     posAltDiag);
				direction = 1.0;
			}
			if (oneTailed.isSelected() && negDirection.isSelected()) {			
				currentHyp.setText("One-Tailed Test:\n  Null: " + negNullDiag + "\n  Alt:   " + 
					negAltDiag);
				direction = -1.0;
			}
			// Because this uses OR, choosing One-Tailed without picking a direction leaves
			// twoDirection selected, and the test stays two-tailed with direction 0.
			if (twoTailed.isSelected() || twoDirection.isSelected()) {			
				currentHyp.setText("Two-Tailed Test:\n  Null: " + twoNullDiag + "\n  Alt:   " + twoAltDiag);
				direction = 0.0;
			}
		tailStage.close();			
		});
	
	}	
}
