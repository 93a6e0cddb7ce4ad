/*
 * Collects frequency data for a chi-square goodness-of-fit analysis through up to three scenes
 * shown one after another in a single modal stage. ShowGoFDialog builds step one, where the user
 * either types a variable name and category count or picks one sheet variable whose text values
 * are tallied per category, and then blocks in showAndWait until the stage closes. ShowStep2
 * gathers category labels and observed counts; for an equal-frequency null it derives the expected
 * counts and finishes, otherwise ShowStep3 collects the expected counts. Results stay in fields
 * that the caller reads through the getters after ShowGoFDialog returns, and runAnalysis reports
 * whether a Compute step passed validation.
 */
package org.jalsanor.Dialogs;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarCheckList;

/**
 *
 * <p>A helper class to get/validate input for the Chi-Square Goodness-of-Fit Test.
 * It shows a sequence of windows to get observed and expected frequencies
 * for each category of the variable.</p>
 *
 */
public class GoodnessOfFit_Dialog {

    private boolean rawData = false;    // Raw data mode?
    private String varName;
    private TextField varNameText;
    private NumTextField numCatsText;
    /**
     * Reassigned by ShowStep2 and ShowStep3 to the fields of the scene each builds, and read by
     * that scene's Compute handler.
     */
    private TextField[] catLabelText;
    /**
     * Set in step one from either the count of distinct values in the chosen variable or the typed
     * number, and used to size every per-category array and grid.
     */
    private int numCats;

    /**
     * These CheckBoxes are created only when ShowGoFDialog receives doES true; the show* getters
     * read them.
     */
    private CheckBox doES;
    private CheckBox doChart;
    private CheckBox doCrit;

    /**
     * Choice of null hypothesis for step two; equalP starts selected, so the step two button first
     * reads Compute.
     */
    private RadioButton equalP;
    private RadioButton unequalP;

    private Button nextButton1;
    private Button cancelButton1;
    private Scene diagScene1;
    /**
     * The one stage shared by all three steps; each step swaps in its own scene, and every Cancel,
     * Escape or Compute handler ends the dialog through it.
     */
    private Stage diagStage;

    private NumTextField[] expFreqText;
    private NumTextField[] obsFreqText;
    private String[] catLabel;
    /**
     * Filled by the Compute handlers; in raw mode obsFreq is also filled by step one so step two
     * can show the counts.
     */
    private double[] expFreq;
    private double[] obsFreq;
    /**
     * Running totals rebuilt on each Compute press, used to derive equal expected counts and to
     * check that the two totals match.
     */
    private double sumExpFreq;
    private double sumObsFreq;

    private Button nextButton2;
    private Button prevButton2;
    private Button cancelButton2;
    private Scene diagScene2;

    private Button nextButton3;
    private Button prevButton3;
    private Button cancelButton3;
    private Scene diagScene3;

    /**
     * Column index returned by the variable list, used only in raw data mode.
     */
    private int varSelected;

    /**
     * Validation flag for step one, reset to true at each Next press so that earlier failures do
     * not carry over.
     */
    private boolean ok = true;
    /**
     * Becomes true only when a Compute handler passes validation; it stays false if the dialog
     * ends through Cancel, Escape or the window's close box.
     */
    private boolean runTheAnalysis = false;
    /**
     * When false, step two hides the null hypothesis choice and labels its button Plot, and raw
     * mode skips the minimum sample size.
     */
    private boolean doTest = true;
    
    /**
     * Shows the Goodness-of-Fit dialog.
     *
     * @param sheet The DataManager with the current data sheet.
     * @param test The name of the test to run (gets displayed at the top of the dialog)
     * @param doES Shows the CheckBoxes for the effect size statistic, critical values and bar chart
     * @param doTest If false, doesn't show the hypothesis selection box, and so performs no tests
     */
    public void ShowGoFDialog(DataManager sheet, String test, boolean doES, boolean doTest) {

        this.doTest = doTest;   // See if we want to run tests on this data
        
        // Build the scene's graph.
        VBox root = new VBox();
        Insets insets = new Insets(10, 10, 10, 10);
        root.setPadding(insets);
        root.setAlignment(Pos.CENTER);

        // The text at the very top.
        Label titleLabel = new Label(test);
        titleLabel.getStyleClass().add("dialogTitle");
        titleLabel.setPadding(insets);
        Separator sepTop = new Separator();
        root.getChildren().addAll(titleLabel, sepTop);

        // Stack the vertical boxes for summary sample or raw data.
        ToggleGroup dataGroup = new ToggleGroup();
        RadioButton summary = new RadioButton("Manually enter frequency data:");
        // This local RadioButton shadows the rawData field, which is why the handlers below write
        // the field through GoodnessOfFit_Dialog.this.
        RadioButton rawData = new RadioButton("Analyze frequencies in a variable:");
        summary.setToggleGroup(dataGroup);
        rawData.setToggleGroup(dataGroup);
        // Summary mode is the default, matching the field's starting value of false and the raw
        // box being disabled below.
        summary.setSelected(true);
        HBox varBox = new HBox(15);
        varBox.setAlignment(Pos.TOP_CENTER);
        varBox.setPadding(new Insets(10, 0, 0, 0));

        if(doES) {
            VBox vbShowExtras = new VBox(10);
            vbShowExtras.setAlignment(Pos.CENTER_LEFT);
            this.doES = new CheckBox("Effect Size Statistic");
            doCrit = new CheckBox("Critical Values");
            doChart = new CheckBox("Bar Chart");
            vbShowExtras.getChildren().addAll(doChart, this.doES, doCrit);
            varBox.getChildren().add(vbShowExtras);
        }

        VBox vbSummary = new VBox();
        VBox summaryBox = new VBox(10);
        summaryBox.setPadding(new Insets(15, 0, 0, 20));
        Label varNmLabel = new Label("Variable Name:");
        varNameText = new TextField();
        varNameText.setPrefWidth(200);
        Label numCatsLabel = new Label("Number of Categories:");
        numCatsText = new NumTextField("");
        numCatsText.setPrefWidth(100);
        summaryBox.getChildren().addAll(varNmLabel, varNameText, numCatsLabel, numCatsText);
        vbSummary.getChildren().addAll(summary, summaryBox);

        VBox vbRaw = new VBox();
        VBox rawBox = new VBox(5);
        rawBox.setPadding(new Insets(15, 0, 0, 20));
        Label varNoLabel = new Label("Choose one variable:");
        // Lists the sheet's variables for selection; getSelected later yields the chosen column
        // indices, cast to Integer.
        VarCheckList cblistRaw = new VarCheckList(sheet, false, null, null);
        rawBox.getChildren().addAll(varNoLabel, cblistRaw.getPane());
        vbRaw.getChildren().addAll(rawData, rawBox);
        rawBox.setDisable(true);    // This starts grayed out when the dialog opens.

        varBox.getChildren().add(vbSummary);
        varBox.getChildren().add(vbRaw);
        varBox.setPadding(new Insets(10, 0, 10, 0));
        root.getChildren().add(varBox);

        // The buttons at the bottom.
        HBox buttonStrip = new HBox(15);
        buttonStrip.setPadding(insets);
        buttonStrip.setAlignment(Pos.CENTER);
        nextButton1 = new Button("Next Step");
        cancelButton1 = new Button("Cancel");
        buttonStrip.getChildren().addAll(nextButton1, cancelButton1);
        Separator sepBottom = new Separator();
        root.getChildren().addAll(sepBottom, buttonStrip);

        // Build the scene and show the dialog.
        diagScene1 = new Scene(root);
        // The stylesheet is resolved relative to the StatsHomework class and must be added to each
        // scene separately, since stylesheets belong to a scene.
        String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        diagScene1.getStylesheets().add(css);
        cancelButton1.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                diagStage.close();
            }
        });
        // Escape closes the stage, ending showAndWait with runTheAnalysis still false; Enter fires
        // Next, so keyboard input passes through the same validation as a click.
        diagScene1.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                String key = e.getCode().toString();
                if (key.equals("ESCAPE")) diagStage.close();
                if (key.equals("ENTER")) nextButton1.fire();
            }
        });
        // Enables only the raw data box and records the mode in the field that the Next handler
        // reads.
        rawData.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                rawBox.setDisable(false);
                summaryBox.setDisable(true);
                GoodnessOfFit_Dialog.this.rawData = true;
            }
        });
        // Enables only the summary box and switches the recorded mode back to manual entry.
        summary.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                rawBox.setDisable(true);
                summaryBox.setDisable(false);
                GoodnessOfFit_Dialog.this.rawData = false;
            }
        });
        nextButton1.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                if(GoodnessOfFit_Dialog.this.rawData) {
                    ok = true;
                    // Exactly one variable must be checked; zero or several both show the same
                    // message.
                    if(cblistRaw.getSelected().size()!=1) {
                        MyDialogs.Msg(2, "Variable not selected",
                                "You must select one variable.");
                        ok = false;
                    } else {
                        varSelected = (Integer)cblistRaw.getSelected().get(0);
                    } 
                    // Also do a check that sample size is 20 or more if running the test (doTest is true),
                    // otherwise allow the program to show the frequency table without running the test. 
                    if( ok && doTest && sheet.getSampleSize(varSelected)<20) {
                        MyDialogs.Msg(2, "Low Sample Size",
                                "This procedure requires a sample size of 20+.");
                        ok = false;
                    }
                    
                    // Get ready for Step 2 if everything is OK.
                    if (ok) {
                        // The labels are the first numCats entries returned by getDummyCodes for
                        // the chosen column.
                        numCats = sheet.numVals(varSelected);
                        varName = sheet.getVariableName(varSelected);
                        ArrayList<String> catList = sheet.getDummyCodes(varSelected);
                        catLabel = new String[numCats];
                        for (int i = 0; i<numCats; i++) catLabel[i] = catList.get(i);
                        // Set the observed frequencies.
                        obsFreq = new double[numCats];
                        for (int i = 0; i<numCats; i++) obsFreq[i] = 0.0;
                        // Every row's text is compared with every label and adds 1 to each label
                        // it equals; rows with values A, B, A and labels A, B give obsFreq {2, 1},
                        // and rows that match no label are not counted.
                        for(int i=0; i<sheet.getSampleSize(varSelected); i++) {
                            for(int j=0; j<numCats; j++) {
                                if(sheet.getText(varSelected, i).equals(catLabel[j])) {
                                    obsFreq[j] = obsFreq[j]+1;
                                }
                            }
                        }
                        // The stage stays open while the scene changes, so showAndWait keeps
                        // blocking until a later step closes it.
                        ShowStep2();
                    }
                }
                else {
                    // Summary sample data mode
                    ok = true;
                    // Each later check also tests ok, so only the first failing rule shows a
                    // message.
                    if(varNameText.getText().equals("")) {
                        MyDialogs.Msg(2, "Input Error", "You must enter a variable name.");
                        ok = false;
                    }
                    if(numCatsText.getText().equals("") && ok) {
                        MyDialogs.Msg(2, "Input Error", "You must enter the number of categories.");
                        ok = false;
                    }
                    if(ok) {
                        try {
                            // A value such as 2.5 or text that is not a number throws
                            // NumberFormatException, which is caught and reported here.
                            numCats = Integer.valueOf(numCatsText.getText());
                        } catch (NumberFormatException exc) {
                            ok = false;
                            MyDialogs.Msg(2, "Input Error",
                                    "You must enter a whole number for the number of categories.");
                        }
                    }
                    // Guarded by ok, so a failed parse does not also trigger this message.
                    if(numCats<2 && ok) {
                        ok = false;
                        MyDialogs.Msg(2, "Input Error",
                                "The number of categories must be 2 or more.");
                    }
                    // Get ready for Step 2 if everything is OK.
                    if (ok) {
                        // In summary mode no labels or counts exist yet, so step two opens with
                        // empty fields.
                        varName = varNameText.getText();
                        ShowStep2();
                    }
                }
            }
        });

        diagStage = new Stage();
        diagStage.setScene(diagScene1);
        diagStage.setTitle("Step #1");
        // Blocks until a handler closes or hides the stage; the getters are meant to be read after
        // this returns.
        diagStage.showAndWait();
    }
    
    /*
    * Shows the 2nd dialog, which gets the observed frequencies and the null hypothesis.
    */
    private void ShowStep2() {
        // Build the scene's graph.
        VBox root = new VBox();
        Insets insets = new Insets(10, 10, 10, 10);
        root.setPadding(insets);
        root.setAlignment(Pos.CENTER);

        // The text at the very top.
        Label titleLabel = new Label("Enter Your Observed Frequencies");
        // In raw mode the fields are prefilled from the tally, so the user checks them rather than
        // entering them.
        if(rawData) titleLabel.setText("Check Your Observed Frequencies");
        titleLabel.getStyleClass().add("dialogTitle");
        titleLabel.setPadding(new Insets(0, 0, 10, 0));
        Separator sepTop = new Separator();
        root.getChildren().addAll(titleLabel, sepTop);

        // Show the variable name.
        Label varNameLabel = new Label("Variable: " + varName);
        varNameLabel.setPadding(new Insets(10, 0, 10, 0));
        root.getChildren().add(varNameLabel);

        GridPane entryGrid = new GridPane();    // Grid with category text and frequency fields
        entryGrid.setHgap(10);
        entryGrid.setVgap(5);
        // Put in the column headers
        Label catLabels = new Label("Category Labels");
        // Headers sit in grid row 1 and category rows start at row 2, hence the i+2 below.
        entryGrid.add(catLabels, 0, 1);
        GridPane.setHalignment(catLabels, HPos.CENTER);
        Label ObsFrLabels = new Label("Observed Frequencies");
        entryGrid.add(ObsFrLabels, 1, 1);
        GridPane.setHalignment(ObsFrLabels, HPos.CENTER);

        // New arrays each time this step is built, so going back to step one and pressing Next
        // again rebuilds step two from scratch.
        catLabelText = new TextField[numCats];
        obsFreqText = new NumTextField[numCats];

        ToggleGroup nullGroup = new ToggleGroup();
        equalP = new RadioButton("I expect equal frequencies under the null hypothesis");
        unequalP = new RadioButton("I do not expect equal frequencies under the null hypthosis");
        equalP.setToggleGroup(nullGroup);
        unequalP.setToggleGroup(nullGroup);
        equalP.setSelected(true);
        unequalP.setSelected(false);

        VBox vbNullH = new VBox();
        VBox vb2020 = new VBox(5);
        vb2020.getChildren().addAll(equalP, unequalP);
        vb2020.setAlignment(Pos.BASELINE_LEFT);
        Label nullLabel = new Label("Specify your null hypothesis:");
        nullLabel.setPadding(new Insets(0, 0, 5, 0));
        vbNullH.getChildren().addAll(nullLabel, vb2020);
        vbNullH.setAlignment(Pos.CENTER);
        vbNullH.setPadding(new Insets(10, 10, 10, 10));

        // Complete the grid with labels and boxes for entering frequencies.
        for (int i = 0; i<numCats; i++) {
            catLabelText[i] = new TextField();
            obsFreqText[i] = new NumTextField("");
            entryGrid.add(catLabelText[i], 0, i+2);
            entryGrid.add(obsFreqText[i], 1, i+2);
        }
        // The scroll pane keeps a long list of categories inside the window.
        ScrollPane sp = new ScrollPane(entryGrid);
        Separator sepBottom2 = new Separator();
        root.getChildren().add(sp);
        // Without tests the null choice is hidden but equalP stays selected, so pressing Plot
        // takes the equal-frequency path and closes the dialog.
        if(doTest) root.getChildren().addAll(vbNullH, sepBottom2);

        // The buttons at the bottom.
        HBox buttonStrip2 = new HBox(15);
        buttonStrip2.setPadding(insets);
        buttonStrip2.setAlignment(Pos.CENTER);
        nextButton2 = new Button("Compute");
        
        // For frequency tables with no test, just plot the data.
        if(!doTest) nextButton2.setText("Plot");
        
        prevButton2 = new Button("Previous Step");
        cancelButton2 = new Button("Cancel");
        buttonStrip2.getChildren().addAll(nextButton2, prevButton2, cancelButton2);
        root.getChildren().add(buttonStrip2);// Build the scene and transfer to it.
        diagScene2 = new Scene(root);
        String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        diagScene2.getStylesheets().add(css);
        
        // Get the data we already have.
        if(rawData) {
            // The format "%1.0f" prints a count without decimals, so 12.0 appears as 12.
            for (int i = 0; i<numCats; i++) {
                catLabelText[i].setText(catLabel[i]);
                obsFreqText[i].setText(String.format("%1.0f", obsFreq[i]));
            }
        }
        
        cancelButton2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Hiding the stage also ends showAndWait, leaving runTheAnalysis false.
                diagStage.hide();
            }
        });
        diagScene2.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                String key = e.getCode().toString();
                if (key.equals("ESCAPE")) diagStage.close();
                if (key.equals("ENTER")) nextButton2.fire();
            }
        });
        // The button label shows whether another step follows: equal frequencies finish here,
        // unequal ones lead to step three.
        equalP.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent e) {
                nextButton2.setText("Compute");
           } 
        });
        unequalP.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent e) {
                nextButton2.setText("Next Step");
           } 
        });
        prevButton2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Reuses the scene built earlier, so step one's fields still hold what the user
                // entered.
                diagStage.setScene(diagScene1);
                diagStage.setTitle("Step #1");
            }
        });
        nextButton2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Each flag is 1 until its check fails; formOK is 0 if any check failed and
                // decides whether the dialog moves on.
                int catOK = 1, obsOK = 1, nullOK = 1, expOK = 1, formOK = 1;

                // Labels are re-read from the text fields, so labels edited in raw mode replace
                // the tallied ones.
                catLabel = new String[numCats];
                for (int i = 0; i<numCats; i++) {
                        if(catLabelText[i].getText().equals("")) {
                            catOK = 0;
                            formOK = 0;
                        } else
                            catLabel[i] = catLabelText[i].getText();
                }

                if(catOK==0) MyDialogs.Msg(2, "Input Error",
                        "You must enter " + numCats + " category labels.");

                expFreq = new double[numCats];
                obsFreq = new double[numCats];
                sumExpFreq = 0;
                sumObsFreq = 0;

                // Observed counts are parsed only when every label is present; a blank or
                // non-numeric field throws NumberFormatException and marks the counts as missing.
                if(catOK!=0) {
                     for (int i = 0; i<numCats; i++) {
                        try {
                            double val = Double.valueOf(obsFreqText[i].getText());
                            obsFreq[i] = val;
                            sumObsFreq = sumObsFreq+val;
                        } catch (NumberFormatException exception) {
                            obsOK = 0;
                            formOK = 0;
                        }
                    }
                }
                if(obsOK==0) MyDialogs.Msg(2, "Input Error",
                    "You must enter " + numCats + " observed frequencies.");
                
                // Make sure they chose the type of null hypothesis.
                if(!(equalP.isSelected()||unequalP.isSelected())) {
                    nullOK = 0;
                    formOK = 0;
                }
                if(nullOK==0) MyDialogs.Msg(2, "Input Error",
                    "You must specify whether or not you expect equal frequencies.");
                
                // If equal expected frequencies, calculate them
                // but don't make the user fill in the data.
                if(equalP.isSelected()) {
                    for (int i = 0; i<numCats; i++) {
                        // Each category receives an equal share of the observed total; with 4
                        // categories and 40 observations every expected count is 0.25 × 40 = 10
                        // and sumExpFreq ends at 40.
                        expFreq[i] = (1./ (double) numCats) * sumObsFreq; 
                        sumExpFreq = sumExpFreq + expFreq[i];
                    }
                }
                        
                if(formOK!=0) {
                    if(equalP.isSelected()) {
                        // Run the test and close the dialog when expecting equal frequencies
                        runTheAnalysis = true;
                        // Closing here ends showAndWait with runTheAnalysis true, so the caller
                        // reads results built from equal expected counts.
                        diagStage.close();
                    } else {
                        // Get the info on the expected frequencies if not expecting equal frequencies.
                        ShowStep3();
                    }
                }                
            }
        });

        // Swapping the scene on the existing stage keeps the single showAndWait from step one
        // blocking.
        diagStage.setScene(diagScene2);
        diagStage.setTitle("Step #2");
    }

    /*
    * Shows the 3rd dialog when expected frequencies are different.
    */
    private void ShowStep3() {
        // Build the scene's graph.
        VBox root = new VBox();
        Insets insets = new Insets(10, 10, 10, 10);
        root.setPadding(insets);
        root.setAlignment(Pos.CENTER);

        // The text at the very top.
        Label titleLabel = new Label("Enter Your Expected Frequencies");
        titleLabel.getStyleClass().add("dialogTitle");
        titleLabel.setPadding(new Insets(0, 0, 10, 0));
        Separator sepTop = new Separator();
        root.getChildren().addAll(titleLabel, sepTop);

        // Show the variable name.
        Label varNameLabel = new Label("Variable: " + varName);
        varNameLabel.setPadding(new Insets(10, 0, 10, 0));
        root.getChildren().add(varNameLabel);

        GridPane entryGrid = new GridPane();    // Grid with category text and frequency fields
        entryGrid.setHgap(10);
        entryGrid.setVgap(5);
        Label catLabels = new Label("Category Labels");
        entryGrid.add(catLabels, 0, 1);
        GridPane.setHalignment(catLabels, HPos.CENTER);
        Label ObsFrLabels = new Label("Observed Frequencies");
        entryGrid.add(ObsFrLabels, 1, 1);
        GridPane.setHalignment(ObsFrLabels, HPos.CENTER);
        Label ExpFrLabels = new Label("Expected Frequencies");
        entryGrid.add(ExpFrLabels, 2, 1);
        GridPane.setHalignment(ExpFrLabels, HPos.CENTER);

        // Replacing these arrays means the Compute handler below reads this scene's fields, not
        // those of step two.
        catLabelText = new TextField[numCats];
        obsFreqText = new NumTextField[numCats];
        expFreqText = new NumTextField[numCats];

        for (int i = 0; i<numCats; i++) {
            // Labels and counts start from the values that step two validated, and they can still
            // be edited here.
            catLabelText[i] = new TextField(catLabel[i]);
            obsFreqText[i] = new NumTextField(String.format("%1.0f", obsFreq[i]));
            expFreqText[i] = new NumTextField("");
            entryGrid.add(catLabelText[i], 0, i+2);
            entryGrid.add(obsFreqText[i], 1, i+2);
            entryGrid.add(expFreqText[i], 2, i+2);
        }
        ScrollPane sp = new ScrollPane(entryGrid);
        Separator sepBottom2 = new Separator();
        root.getChildren().addAll(sp, sepBottom2);

        // The buttons at the bottom.
        HBox buttonStrip3 = new HBox(15);
        buttonStrip3.setPadding(insets);
        buttonStrip3.setAlignment(Pos.CENTER);
        nextButton3 = new Button("Compute");
        prevButton3 = new Button("Previous Step");
        cancelButton3 = new Button("Cancel");
        buttonStrip3.getChildren().addAll(nextButton3, prevButton3, cancelButton3);
        root.getChildren().add(buttonStrip3);// Build the scene and transfer to it.
        diagScene3 = new Scene(root);
        String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        diagScene3.getStylesheets().add(css);

        // Grab the values we already have.
        for (int i = 0; i<numCats; i++) {
            catLabelText[i].setText(catLabel[i]);
            obsFreqText[i].setText(String.format("%1.0f", obsFreq[i]));
        }

        cancelButton3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                diagStage.hide();
            }
        });
        diagScene3.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                String key = e.getCode().toString();
                if (key.equals("ESCAPE")) diagStage.close();
                if (key.equals("ENTER")) nextButton3.fire();
            }
        });
        prevButton3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Returns to the step two scene built earlier, which still holds its entries.
                diagStage.setScene(diagScene2);
                diagStage.setTitle("Step #2");
            }
        });
        nextButton3.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                int catOK = 1, obsOK = 1, expOK = 1, formOK = 1;

                // Labels and observed counts are read again so any edits made in this step are
                // used.
                catLabel = new String[numCats];
                for (int i = 0; i<numCats; i++) {
                        if(catLabelText[i].getText().equals("")) {
                            catOK = 0;
                            formOK = 0;
                        } else
                            catLabel[i] = catLabelText[i].getText();
                }

                if(catOK==0) MyDialogs.Msg(2, "Input Error",
                        "You must enter " + numCats + " category labels.");

                expFreq = new double[numCats];
                obsFreq = new double[numCats];
                sumExpFreq = 0;
                sumObsFreq = 0;

                if(catOK!=0) {
                     for (int i = 0; i<numCats; i++) {
                        try {
                            double val = Double.valueOf(obsFreqText[i].getText());
                            obsFreq[i] = val;
                            sumObsFreq = sumObsFreq+val;
                        } catch (NumberFormatException exception) {
                            obsOK = 0;
                            formOK = 0;
                        }
                    }
                }
                if(obsOK==0) MyDialogs.Msg(2, "Input Error",
                    "You must enter " + numCats + " observed frequencies.");

                // Expected counts are parsed even when labels or observed counts failed, so every
                // applicable message appears in one press.
                for (int i = 0; i<numCats; i++) {
                    try {
                        double val = Double.valueOf(expFreqText[i].getText());
                        expFreq[i] = val;
                        sumExpFreq = sumExpFreq+val;
                    } catch (NumberFormatException exception) {
                        expOK = 0;
                        formOK = 0;
                    }
                }
                if(expOK==0) MyDialogs.Msg(2, "Input Error",
                    "You must enter " + numCats + " expected frequencies.");
                
                // Check that the observed and expected frequency totals are equal after rounding.
                if(expOK!=0) {
                    // Totals are compared after rounding to whole numbers: 39.6 and 40 both round
                    // to 40 and pass, while 39.4 rounds to 39 and is rejected.
                    if((int) Math.round(sumExpFreq) != (int) Math.round(sumObsFreq)) {
                        MyDialogs.Msg(2, "Input Error",
                            "The sum of the expected and observed frequencies must be equal.");
                        formOK = 0;
                    }
                }    

                if(formOK!=0) {
                    // Passing every check closes the dialog with the expected counts the user
                    // entered.
                    runTheAnalysis = true;
                    diagStage.close();
                }
            }
        });
        diagStage.setScene(diagScene3);
        diagStage.setTitle("Step #3");
    }

    /*
    * Gets ready to return the observed frequencies.
    */
    public double[] getObsFreq() {
        // Null until step one in raw mode or a Compute press assigns it.
        return obsFreq;
    }

    /*
    * Gets ready to return the expected frequencies.
    */
    public double[] getExpFreq() {
        // Null until a Compute press assigns it.
        return expFreq;
    }

    /*
    * Pass back the number of categories.
    */
    public int getNumCats() {
        return numCats;
    }

    /*
    * Gets ready to return the variable name.
    */
    public String getVarName() {
        // Set by step one from the typed name or the sheet's variable name.
        return varName;
    }

    /*
    * Gets ready to return the category labels.
    */
    public String[] getCatLabels() {
        // Holds the labels read at the last Compute press, or the tallied labels if the dialog
        // ended in raw mode before Compute.
        return catLabel;
    }
    
    /*
    * Pass back the sum of the expected frequencies.
    */
    public double getSumExp() {
        // Zero until a Compute press sums the expected counts.
        return sumExpFreq;
    }

    /*
    * Pass back the sum of the observed frequencies.
    */
    public double getSumObs() {
        // Zero until a Compute press sums the observed counts.
        return sumObsFreq;
    }

    public boolean showES() {
        // Precondition: ShowGoFDialog was called with doES true, since this CheckBox exists only
        // then; the same holds for showCrit and showChart.
        return doES.isSelected();
    }
    
    public boolean showCrit() {
        return doCrit.isSelected();
    }
    
    public boolean showChart() {
        return doChart.isSelected();
    }
         
    /*
    * Determines if the user canceled the dialog.
    */
    public boolean runAnalysis() {
        // False when the dialog ends through Cancel, Escape or the window's close box; true only
        // after a Compute press passes validation.
        return runTheAnalysis;
    }
}
