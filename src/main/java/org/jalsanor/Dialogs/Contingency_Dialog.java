/*
 * Collects a two-way frequency table through two steps shown on one Stage. Step 1 either takes
 * typed variable names and a table size, or counts the cases of two chosen data-sheet variables
 * into obsFreq. Step 2 swaps in a second Scene with a grid of category labels and cell counts,
 * prefilled in raw-data mode, and validates it. ShowContingencyDialog blocks until the Stage
 * closes. The caller then checks runAnalysis and reads the getters. All steps share the fields for
 * sizes, labels and counts.
 */
package org.jalsanor.Dialogs;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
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
 * <p>A helper class to get/validate input for contingency tables (two coded variables).
 * It shows a sequence of windows to get the observed frequencies
 * for each combination of the row and column categories.</p>
 *
 */
public class Contingency_Dialog {

    /**
     * Set by the radio-button handlers; it picks which branch Step 1's Next runs and whether Step
     * 2 is prefilled. The local radio button of the same name in ShowContingencyDialog shadows it,
     * so the handlers reach it through Contingency_Dialog.this.
     */
    private boolean rawData = false;    // Raw data mode?
    private String rowName;
    private String colName;
    private TextField rowNameText;
    private TextField colNameText;
    private NumTextField numRowsText;
    private NumTextField numColsText;
    private TextField[] rowLabelText;
    private TextField[] colLabelText;
    /**
     * Table dimensions, set in Step 1 and used to size every array and grid in Step 2.
     */
    private int numRows;
    private int numCols;

    /**
     * These check boxes are created only when ShowContingencyDialog is called with doES true; the
     * show methods read them.
     */
    private CheckBox doES;
    private CheckBox doCrit;
    private CheckBox doSupp;
    private CheckBox doBarChart;
    private CheckBox doSBarChart;
    private CheckBox doMosaic;

    private Button nextButton1;
    private Button cancelButton1;
    private Scene diagScene1;
    private Stage diagStage;

    /**
     * Uses the same [col][row] layout as obsFreq, so obsFreqText[j][i] is the cell for column j
     * and row i.
     */
    private NumTextField[][] obsFreqText;
    private String[] rowLabel;
    private String[] colLabel;
    private double[][] obsFreq;         // Indexed [col][row]

    private Button nextButton2;
    private Button prevButton2;
    private Button cancelButton2;
    private Scene diagScene2;

    /**
     * DataManager indexes of the row and column variables chosen in raw-data mode.
     */
    private int rowSelected;
    private int colSelected;

    /**
     * Step 1 validation flag. It is reset to true at the start of each Next press and cleared by
     * the first failed check, so later checks are skipped.
     */
    private boolean ok = true;
    /**
     * Becomes true only when Step 2 passes validation; Cancel, Escape or closing the window leave
     * it false.
     */
    private boolean runTheAnalysis = false;
    private boolean doTest = true;

    /**
     * Shows the contingency table dialog.
     *
     * @param sheet The DataManager with the current data sheet.
     * @param doES Shows the CheckBoxes for the effect size statistic, critical values, supplementary tables and charts
     * @param doTest If false, no test is run on the data, so the frequencies are only plotted
     */
    public void ShowContingencyDialog(DataManager sheet, boolean doES, boolean doTest) {

        this.doTest = doTest;   // See if we want to run tests on this data

        // Build the scene's graph.
        VBox root = new VBox();
        Insets insets = new Insets(10, 10, 10, 10);
        root.setPadding(insets);
        root.setAlignment(Pos.CENTER);

        // The text at the very top.
        Label titleLabel = new Label("Contingency Table");
        titleLabel.getStyleClass().add("dialogTitle");
        titleLabel.setPadding(insets);
        Separator sepTop = new Separator();
        root.getChildren().addAll(titleLabel, sepTop);

        // Stack the vertical boxes for summary sample or raw data.
        ToggleGroup dataGroup = new ToggleGroup();
        RadioButton summary = new RadioButton("Manually enter frequency data:");
        // This local shadows the rawData field; the handlers below write the field through
        // Contingency_Dialog.this.
        RadioButton rawData = new RadioButton("Analyze frequencies in two variables:");
        summary.setToggleGroup(dataGroup);
        rawData.setToggleGroup(dataGroup);
        summary.setSelected(true);
        HBox varBox = new HBox(15);
        varBox.setAlignment(Pos.TOP_CENTER);
        varBox.setPadding(new Insets(10, 0, 0, 0));

        // The parameter doES shadows the field, hence this.doES for the check box.
        if(doES) {
            VBox vbShowExtras = new VBox(10);
            vbShowExtras.setAlignment(Pos.CENTER_LEFT);
            this.doES = new CheckBox("Effect Size Statistics");
            doCrit = new CheckBox("Critical Values");
            doSupp = new CheckBox("Supplementary Tables");
            doBarChart = new CheckBox("Grouped Bar Chart");
            doSBarChart = new CheckBox("Stacked Bar Chart");
            doMosaic = new CheckBox("Mosaic Plot");
            vbShowExtras.getChildren().addAll(doBarChart, doSBarChart, doMosaic, this.doES, doCrit, doSupp);
            varBox.getChildren().add(vbShowExtras);
        }

        VBox vbSummary = new VBox();
        VBox summaryBox = new VBox(10);
        summaryBox.setPadding(new Insets(15, 0, 0, 20));
        Label rowNmLabel = new Label("Row Variable Name:");
        rowNameText = new TextField();
        rowNameText.setPrefWidth(200);
        Label colNmLabel = new Label("Column Variable Name:");
        colNameText = new TextField();
        colNameText.setPrefWidth(200);
        Label numRowsLabel = new Label("Number of Rows:");
        numRowsText = new NumTextField("");
        numRowsText.setPrefWidth(100);
        Label numColsLabel = new Label("Number of Columns:");
        numColsText = new NumTextField("");
        numColsText.setPrefWidth(100);
        summaryBox.getChildren().addAll(rowNmLabel, rowNameText, colNmLabel, colNameText,
                numRowsLabel, numRowsText, numColsLabel, numColsText);
        vbSummary.getChildren().addAll(summary, summaryBox);

        VBox vbRaw = new VBox();
        HBox rawBox = new HBox(15);
        rawBox.setPadding(new Insets(15, 0, 0, 20));
        VBox rowBox = new VBox(5);
        Label rowVarLabel = new Label("Choose the row variable:");
        // Both lists offer every variable, numeric or not, since categories can be text.
        VarCheckList cblistRow = new VarCheckList(sheet, false, null, null);
        rowBox.getChildren().addAll(rowVarLabel, cblistRow.getPane());
        VBox colBox = new VBox(5);
        Label colVarLabel = new Label("Choose the column variable:");
        VarCheckList cblistCol = new VarCheckList(sheet, false, null, null);
        colBox.getChildren().addAll(colVarLabel, cblistCol.getPane());
        rawBox.getChildren().addAll(rowBox, colBox);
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
        String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        diagScene1.getStylesheets().add(css);
        cancelButton1.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                diagStage.close();
            }
        });
        // Escape closes the Stage and Enter acts as Next Step.
        diagScene1.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                String key = e.getCode().toString();
                if (key.equals("ESCAPE")) diagStage.close();
                if (key.equals("ENTER")) nextButton1.fire();
            }
        });
        rawData.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                rawBox.setDisable(false);
                summaryBox.setDisable(true);
                Contingency_Dialog.this.rawData = true;
            }
        });
        summary.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                rawBox.setDisable(true);
                summaryBox.setDisable(false);
                Contingency_Dialog.this.rawData = false;
            }
        });
        nextButton1.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                if(Contingency_Dialog.this.rawData) {
                    ok = true;
                    // Exactly one box must be checked in each list; none or several fail the
                    // check.
                    if(cblistRow.getSelected().size()!=1 || cblistCol.getSelected().size()!=1) {
                        MyDialogs.Msg(2, "Variable not selected",
                                "You must select one row variable and one column variable.");
                        ok = false;
                    } else {
                        rowSelected = cblistRow.getSelected().get(0);
                        colSelected = cblistCol.getSelected().get(0);
                    }
                    ArrayList<String> rowList = null, colList = null;
                    if(ok) {
                        // The categories of each variable, leaving out empty cells.
                        rowList = sheet.getDummyCodes(rowSelected);
                        colList = sheet.getDummyCodes(colSelected);
                        // ArrayList.remove(Object) drops the first entry equal to the empty
                        // string, so blank cells do not become a category.
                        rowList.remove("");
                        colList.remove("");
                        // Each variable needs at least two categories, so the table is at least 2
                        // by 2.
                        if(rowList.size()<2 || colList.size()<2) {
                            MyDialogs.Msg(2, "Input Error",
                                    "Each variable must have 2 or more categories.");
                            ok = false;
                        }
                    }

                    // Count the cases in each combination of row and column categories.
                    double total = 0;
                    if(ok) {
                        numRows = rowList.size();
                        numCols = colList.size();
                        obsFreq = new double[numCols][numRows];
                        // Cases are paired by position, up to the shorter of the two sample sizes.
                        int n = Math.min(sheet.getSampleSize(rowSelected), sheet.getSampleSize(colSelected));
                        for(int i=0; i<n; i++) {
                            // indexOf maps each case's text to its category position; text not in
                            // the list gives -1 and the case is not counted. Example: rows [A, B]
                            // and columns [X, Y, Z]; a case with row B and column Z adds 1 to
                            // obsFreq[2][1].
                            int r = rowList.indexOf(sheet.getText(rowSelected, i));
                            int c = colList.indexOf(sheet.getText(colSelected, i));
                            if(r>=0 && c>=0) {
                                obsFreq[c][r] = obsFreq[c][r]+1;
                                total = total+1;
                            }
                        }
                    }
                    // Also do a check that sample size is 20 or more if running the test (doTest is true),
                    // otherwise allow the program to show the frequency table without running the test.
                    if( ok && doTest && total<20) {
                        MyDialogs.Msg(2, "Low Sample Size",
                                "This procedure requires a sample size of 20+.");
                        ok = false;
                    }

                    // Get ready for Step 2 if everything is OK.
                    if (ok) {
                        rowName = sheet.getVariableName(rowSelected);
                        colName = sheet.getVariableName(colSelected);
                        // The labels keep the order of the category lists, which matches the
                        // obsFreq indexes, and Step 2 shows them as prefilled text.
                        rowLabel = rowList.toArray(new String[numRows]);
                        colLabel = colList.toArray(new String[numCols]);
                        ShowStep2();
                    }
                }
                else {
                    // Summary sample data mode
                    ok = true;
                    // Checks run in order and each later one is skipped once ok is false, so only
                    // the first problem is reported.
                    if(rowNameText.getText().equals("") || colNameText.getText().equals("")) {
                        MyDialogs.Msg(2, "Input Error", "You must enter the row and column variable names.");
                        ok = false;
                    }
                    if((numRowsText.getText().equals("") || numColsText.getText().equals("")) && ok) {
                        MyDialogs.Msg(2, "Input Error", "You must enter the numbers of rows and columns.");
                        ok = false;
                    }
                    if(ok) {
                        try {
                            // Integer.valueOf rejects text that is not a whole number, such as
                            // 2.5, with a NumberFormatException.
                            numRows = Integer.valueOf(numRowsText.getText());
                            numCols = Integer.valueOf(numColsText.getText());
                        } catch (NumberFormatException exc) {
                            ok = false;
                            MyDialogs.Msg(2, "Input Error",
                                    "You must enter whole numbers for the numbers of rows and columns.");
                        }
                    }
                    // If parsing failed, ok is already false, so no second message appears.
                    if((numRows<2 || numCols<2) && ok) {
                        ok = false;
                        MyDialogs.Msg(2, "Input Error",
                                "The numbers of rows and columns must be 2 or more.");
                    }
                    // Get ready for Step 2 if everything is OK.
                    if (ok) {
                        rowName = rowNameText.getText();
                        colName = colNameText.getText();
                        ShowStep2();
                    }
                }
            }
        });

        // One Stage serves both steps, and ShowStep2 only swaps its scene. showAndWait blocks here
        // until the Stage is closed or hidden, and only then can the caller read the results.
        diagStage = new Stage();
        diagStage.setScene(diagScene1);
        diagStage.setTitle("Step #1");
        diagStage.showAndWait();
    }

    /*
    * Shows the 2nd dialog, which gets the category labels and the observed frequencies.
    */
    private void ShowStep2() {
        // Build the scene's graph.
        VBox root = new VBox();
        Insets insets = new Insets(10, 10, 10, 10);
        root.setPadding(insets);
        root.setAlignment(Pos.CENTER);

        // The text at the very top.
        Label titleLabel = new Label("Enter Your Observed Frequencies");
        if(rawData) titleLabel.setText("Check Your Observed Frequencies");
        titleLabel.getStyleClass().add("dialogTitle");
        titleLabel.setPadding(new Insets(0, 0, 10, 0));
        Separator sepTop = new Separator();
        root.getChildren().addAll(titleLabel, sepTop);

        GridPane entryGrid = new GridPane();    // Grid with category text and frequency fields
        entryGrid.setHgap(10);
        entryGrid.setVgap(5);
        entryGrid.setPadding(new Insets(10, 0, 10, 0));
        // Put in the variable names above the column labels and beside the row labels.
        Label colNmLabel = new Label(colName);
        // Grid layout: the column name sits in row 0 spanning the numCols data columns from column
        // 1, and the row name at (0,1). Column labels fill row 1 and row labels fill column 0 from
        // row 2. The cell for column j and row i is at grid column j+1, row i+2; for example, in a
        // 2 by 3 table, row 1 column 2 sits at grid (3, 3).
        entryGrid.add(colNmLabel, 1, 0, numCols, 1);
        GridPane.setHalignment(colNmLabel, HPos.CENTER);
        Label rowNmLabel = new Label(rowName + ":");
        entryGrid.add(rowNmLabel, 0, 1);
        GridPane.setHalignment(rowNmLabel, HPos.RIGHT);

        // Each call builds new fields, so values typed into an earlier Step 2 are gone after
        // Previous Step and then Next Step; in raw-data mode they are refilled from the counts.
        rowLabelText = new TextField[numRows];
        colLabelText = new TextField[numCols];
        obsFreqText = new NumTextField[numCols][numRows];

        // Complete the grid with labels and boxes for entering frequencies.
        for (int j = 0; j<numCols; j++) {
            colLabelText[j] = new TextField();
            colLabelText[j].setPrefWidth(100);
            entryGrid.add(colLabelText[j], j+1, 1);
        }
        for (int i = 0; i<numRows; i++) {
            rowLabelText[i] = new TextField();
            rowLabelText[i].setPrefWidth(100);
            entryGrid.add(rowLabelText[i], 0, i+2);
            for (int j = 0; j<numCols; j++) {
                obsFreqText[j][i] = new NumTextField("");
                obsFreqText[j][i].setPrefWidth(100);
                entryGrid.add(obsFreqText[j][i], j+1, i+2);
            }
        }
        ScrollPane sp = new ScrollPane(entryGrid);
        Separator sepBottom2 = new Separator();
        root.getChildren().addAll(sp, sepBottom2);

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
            // Counts are whole numbers, so %1.0f shows 7.0 as 7.
            for (int j = 0; j<numCols; j++) colLabelText[j].setText(colLabel[j]);
            for (int i = 0; i<numRows; i++) {
                rowLabelText[i].setText(rowLabel[i]);
                for (int j = 0; j<numCols; j++)
                    obsFreqText[j][i].setText(String.format("%1.0f", obsFreq[j][i]));
            }
        }

        cancelButton2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // hide ends showAndWait just as close does, leaving runTheAnalysis false.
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
        prevButton2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Going back reuses diagScene1 and its handlers, and its fields still hold what
                // was entered.
                diagStage.setScene(diagScene1);
                diagStage.setTitle("Step #1");
            }
        });
        nextButton2.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // These flags use 1 for pass and 0 for fail: catOK for labels, obsOK for
                // frequencies and formOK for the whole form.
                int catOK = 1, obsOK = 1, formOK = 1;

                // The label arrays are rebuilt from the text fields, replacing any labels taken
                // from the data; an empty field leaves its slot null.
                rowLabel = new String[numRows];
                colLabel = new String[numCols];
                for (int i = 0; i<numRows; i++) {
                    if(rowLabelText[i].getText().equals("")) {
                        catOK = 0;
                        formOK = 0;
                    } else
                        rowLabel[i] = rowLabelText[i].getText();
                }
                for (int j = 0; j<numCols; j++) {
                    if(colLabelText[j].getText().equals("")) {
                        catOK = 0;
                        formOK = 0;
                    } else
                        colLabel[j] = colLabelText[j].getText();
                }

                if(catOK==0) MyDialogs.Msg(2, "Input Error",
                        "You must enter " + numRows + " row labels and " + numCols + " column labels.");

                // Reallocated as zeros before reading, so the counts always come from the current
                // grid.
                obsFreq = new double[numCols][numRows];

                // Frequencies are checked only once all labels are present, so at most one error
                // message appears per press.
                if(catOK!=0) {
                    for (int i = 0; i<numRows; i++) {
                        for (int j = 0; j<numCols; j++) {
                            // NumTextField's isValid decides which entries count; any rejected
                            // cell fails the whole table.
                            if(obsFreqText[j][i].isValid())
                                obsFreq[j][i] = obsFreqText[j][i].getDouble();
                            else {
                                obsOK = 0;
                                formOK = 0;
                            }
                        }
                    }
                }
                if(obsOK==0) MyDialogs.Msg(2, "Input Error",
                    "You must enter " + (numRows*numCols) + " observed frequencies.");

                // Closing the Stage after setting runTheAnalysis lets showAndWait in
                // ShowContingencyDialog return.
                if(formOK!=0) {
                    runTheAnalysis = true;
                    diagStage.close();
                }
            }
        });

        // Setting the scene on the already-showing Stage moves the window to Step 2 without
        // opening a new one.
        diagStage.setScene(diagScene2);
        diagStage.setTitle("Step #2");
    }

    /*
    * Gets ready to return the observed frequencies, indexed [col][row].
    */
    public double[][] getObsFreq() {
        // Meaningful only when runAnalysis returns true; the first index is the column.
        return obsFreq;
    }

    /*
    * Pass back the number of rows.
    */
    public int getNumRows() {
        return numRows;
    }

    /*
    * Pass back the number of columns.
    */
    public int getNumCols() {
        return numCols;
    }

    /*
    * Gets ready to return the row variable name.
    */
    public String getRowName() {
        return rowName;
    }

    /*
    * Gets ready to return the column variable name.
    */
    public String getColName() {
        return colName;
    }

    /*
    * Gets ready to return the row category labels.
    */
    public String[] getRowLabels() {
        // rowLabel[i] names row i of obsFreq[j][i], and colLabel[j] names column j.
        return rowLabel;
    }

    /*
    * Gets ready to return the column category labels.
    */
    public String[] getColLabels() {
        return colLabel;
    }

    public boolean showES() {
        // Precondition for every show method: the dialog was shown with doES true, since otherwise
        // the check box was never created.
        return doES.isSelected();
    }

    public boolean showCrit() {
        return doCrit.isSelected();
    }

    public boolean showSupp() {
        return doSupp.isSelected();
    }

    public boolean showBarChart() {
        return doBarChart.isSelected();
    }

    public boolean showSBarChart() {
        return doSBarChart.isSelected();
    }

    public boolean showMosaic() {
        return doMosaic.isSelected();
    }

    /*
    * Determines if the user canceled the dialog.
    */
    public boolean runAnalysis() {
        // True only when Step 2 passed validation; check this before using any getter.
        return runTheAnalysis;
    }
}
