package org.jalsanor.Dialogs;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarList;

/**
 * Collects a two-factor design through a chain of scenes swapped on one Stage. Step 0 picks the
 * data layout. Then either steps 1, 2 and 3 (one variable per cell) or step 1r (two coded IVs and
 * a DV) take over. Callers read the results through the getters once amReady() is true. Every
 * two-dimensional array here is indexed [column][row], not [row][column].
 */
@SuppressWarnings("Duplicates")
public class TwoFactor_RM_Dialog {

    private final int minSampleSize = 3;      // Minimum sample size per cell (otherwise, warning)
    private boolean codedData = false;       // Data is not coded.
    private boolean readyForAnalysis = false;    // User has not selected cells for analysis.
    private boolean showOpts = true;
    private boolean showSuppOpt = true;
    private boolean showLeveneOpt = false;

    private String colName;       // Column and row names.
    private String rowName;
    private TextField colNameText;      // Text field for user to enter column name
    private TextField rowNameText;      // Text field for user to enter row name
    private TextField numColsText;       // Text field for user to enter number of columns
    private TextField numRowsText;       // Text field for user to enter number of rows
    private int numCols;             // Number of columns user enters.
    private int numRows;             // Number of rows user enters.
    public CheckBox doES;                // Flag for whether to do effect sizes
    public CheckBox doCrit;              // Flag for critical value calculation
    public CheckBox doSupp;              // Flag for supplemental analysis
    public CheckBox doLevene;            // Flag for Levene's Test
    public CheckBox doChart;             // Flag for line chart

    //   *** UI Stuff ***
    private Scene diagScene0;      // The first dialog scene (choose data format)
    private Scene diagScene1;      // a maintable "scene" for the dialog
    private Scene diagScene1r;     // a maintable "scene" for the dialog (alternate dialog scene1)
    private Scene diagScene2;
    private Scene diagScene3;
    /**
     * A Stage can only be constructed on the JavaFX Application Thread, so this class must be
     * instantiated there.
     */
    private Stage diagStage = new Stage();

    private String titleText;      // Title shown at the top of the dialog
    private String buttonText;     // Button text on the UI, label for OK
    private TextField[][] varNameText;

    // Column labels, row labels, label on UI and output (optional) for each cell.
    private String[] colLabel;
    private String[] rowLabel;
    private String[][] cellLabel;

    private int currentCol;
    private int currentRow;
    private int[][] varSelected;

    private final String normStyle = "-fx-control-inner-background: white;";
    private final String inputStyle = "-fx-control-inner-background: bisque;";

    private ArrayList<String>[][] data;  // Data for this analysis

    private int IV1num; // Numbers of the variables selected by the user for analysis in pre-coded data format.
    private int IV2num;
    private int DVnum;

    //  Output and Data Objects
    private DataManager myData;     // Links to main control panel objects
    private Output myOutput;

    /**
     * Starts at step 0 with the Levene and supplemental options offered.
     */
    public void showCR2Dialog(DataManager sentData, Output sentOutput) {
        // Launch the dialog for a between-subjects ANOVA.
        myData = sentData;
        myOutput = sentOutput;

        // Set these options
        showOpts = true;
        showSuppOpt = true;
        showLeveneOpt = true;

        titleText = "Two-Factor CR ANOVA";
        buttonText = "Compute";

        ShowStep0();
    }

    /**
     * Skips step 0 and goes straight to the per-cell path, so coded data cannot be used and step 1
     * has no previous step. showLeveneOpt is left as it is: false unless an earlier showCR2Dialog
     * on this object set it.
     */
    public void showRM2Dialog(DataManager sentData, Output sentOutput) {
        // Launch the dialog for a repeated-measures ANOVA.
        myData = sentData;
        myOutput = sentOutput;

        // Set these options
        showOpts = true;
        showSuppOpt = false;

        titleText = "Two-Factor RM ANOVA";
        buttonText = "Compute";

        ShowStep1();
    }

    /**
     * showOpts false hides every option box. The CheckBoxes are still created but stay unchecked,
     * so their flags read false.
     */
    public void showLineChartDialog(DataManager sentData, Output sentOutput) {
        // Launch the dialog for a two-variable line chart.
        myData = sentData;
        myOutput = sentOutput;

        // Set these options
        showOpts = false;
        showSuppOpt = false;

        titleText = "Two-Variable Line Chart";
        buttonText = "Plot";

        ShowStep0();
    }


    private void ShowStep0()     {
        // Allow the user to choose the format of their data.
        /*  This screen has:
         *   1. A title (e.g., "Two-Factor CR ANOVA")
         *   2. Two toggle buttons to choose between one variable per cell and coded data
         *   3. A cancel button
         */
        VBox mainTable = new VBox(10) ;     // Level 1: A main table for the dialog.
        mainTable.setPadding(new Insets(10, 10, 10, 10)); // Top, right, bottom, left
        mainTable.setAlignment(Pos.CENTER);  // Align in center of dialog

        Label title = new Label(titleText);
        title.getStyleClass().add("dialogTitle");
        Separator sep1 = new Separator() ;
        mainTable.getChildren().addAll(title, sep1);

        // ******* TWO TOGGLE BUTTONS: 1) One variable per cell. 2) Coded Data.  ****************

        ToggleButton rb0 = new ToggleButton("I have entered the data for each cell as a\n"+
                                            "separate variable in the data manager.") ;
        ToggleButton rb1 = new ToggleButton("I have created two indicator variables and\n" +
                                            "entered my data as the third variable.") ;

        ToggleGroup group = new ToggleGroup();
        rb1.setToggleGroup(group);
        rb0.setToggleGroup(group);
        rb0.setSelected(true);
        mainTable.getChildren().addAll(rb0, rb1);

        // ******************* CANCEL BUTTON *****************************
        HBox con = new HBox(15) ;
        con.setAlignment(Pos.CENTER);
        Button cancel = new Button("Cancel");
        con.getChildren().addAll(cancel);

        Separator sep2 = new Separator() ;
        mainTable.getChildren().addAll(sep2, con);

        diagScene0 = new Scene(mainTable);
        String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm() ;
        diagScene0.getStylesheets().add(css);

        // Define actions
        diagScene0.setOnKeyReleased(new EventHandler<KeyEvent>() {   // User pressed a key
            @Override public void handle(KeyEvent ke) {
                if (ke.getCode().toString().equals("ESCAPE"))
                    diagStage.close();
            }
        });

        cancel.setOnAction(e -> diagStage.close());

        // The toggle choice itself advances the dialog; this screen has no Next button. Every
        // later step swaps its scene into this same diagStage.
        rb0.setOnAction(e-> ShowStep1()) ;      // Run this dialog
        rb1.setOnAction(e-> ShowStep1r()) ;     // Run the alternate version of this dialog

        // Pop Open a Stage that Represents the Dialog
        diagStage.setScene(diagScene0) ;
        diagStage.setTitle("Data Organization");
        // Blocks until a later step closes the stage, so showCR2Dialog and showLineChartDialog
        // return only after the whole dialog has ended.
        diagStage.showAndWait() ;  // Wait until the dialog is closed

    }    // End ShowStep0
    /****************************************************************/


    private void ShowStep1()     {

        /*  This screen should have the basics:
         *   1. A title (e.g., "Between-Subject ANOVA" or "Repeated Measures ANOVA" )
         *   2. A set of options in check boxes asking the user if they want certain types of output (e.g., Critical Values)
         *   3. Text fields for user to provide name of rows and columns for their ANOVA
         *   4. Text fields for user to indicate the number of rows and columns for their ANOVA
         */
        VBox mainTable = new VBox() ;     // Level 1: A main table for the dialog.
        Insets frameBuffer = new Insets(10,10,10,10); // Top, right, bottom, left
        mainTable.setPadding(frameBuffer);
        mainTable.setAlignment(Pos.CENTER);  // Align in center of dialog

        Label title = new Label(titleText);
        title.getStyleClass().add("dialogTitle");
        title.setPadding(frameBuffer);
        Separator sep1 = new Separator() ;
        mainTable.getChildren().addAll(title, sep1);

        // ******************* GRID FOR FILLING OUT OPTIONS WITH CHECKBOXES *****************
        HBox doOptions = new HBox(15) ;  // Spreadsheet to indicate which output the user wants
        doOptions.setAlignment(Pos.TOP_CENTER);
        doOptions.setPadding(new Insets(10,0,0,0));

        VBox opts = new VBox(10);
        opts.setAlignment(Pos.CENTER_LEFT);
        doChart = new CheckBox("Show Line Chart") ;
        doES = new CheckBox("Effect Size Statistics");
        doLevene = new CheckBox("Levene's Test");
        doCrit = new CheckBox("Critical Values");
        doSupp = new CheckBox("Supplemental Statistics") ;

        opts.getChildren().addAll(doChart, doES, doCrit) ;
        if (showLeveneOpt)
            opts.getChildren().add(doLevene) ;
        if (showSuppOpt)
            opts.getChildren().add(doSupp) ;

        if (showOpts)
             doOptions.getChildren().add(opts);

        // ******* TEXT FIELDS FOR COLUMN AND ROW NAMES ********
        VBox namesTable = new VBox(10) ;
        namesTable.setPadding(new Insets(15,0,0,20));

        // Factor A is the row factor (rowNameText, numRowsText) and Factor B the column factor
        // (colNameText, numColsText).
        Label colLab = new Label("Name of Factor A (Rows):");
            rowNameText = new TextField();
            rowNameText.setMaxWidth(120);
        Label rowLab = new Label("Name of Factor B (Columns):");
            colNameText = new TextField();
            colNameText.setMaxWidth(120);
        Label colNum = new Label("Number of Levels of Factor A:");
            numRowsText = new TextField() ;
            numRowsText.setMaxWidth(75);
        Label rowNum = new Label("Number of Levels of Factor B:");
            numColsText = new TextField() ;
            numColsText.setMaxWidth(75);
        namesTable.getChildren().addAll(colLab,rowNameText, rowLab, colNameText, colNum, numRowsText,
                                        rowNum,numColsText);  // Add to Node

        doOptions.getChildren().add(namesTable);
        doOptions.setPadding(new Insets(10,0,10,0));
        mainTable.getChildren().add(doOptions);  // Add this node

        // ******************* CONTROLS FOR STEP 2 *****************************
        HBox con = new HBox(15) ;        // Control button to proceed or cancel
        con.setPadding(frameBuffer);
        con.setAlignment(Pos.CENTER);
        Button back = new Button("Previous Step") ;
        Button next = new Button("Next Step") ;
        Button cancel = new Button("Cancel");
        con.getChildren().addAll(next, back, cancel);   // Add to Node

        Separator sep2 = new Separator() ;
        mainTable.getChildren().addAll(sep2, con);     // Add this node
        diagScene1 = new Scene(mainTable);  // The Overall Dialog

        // Load stylesheet for this dialog
        String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm() ;
        diagScene1.getStylesheets().add(css);

        //     ==============  Button Actions  ==============

        // Define actions
        diagScene1.setOnKeyReleased(new EventHandler<KeyEvent>() {   // User pressed a key
            @Override
            public void handle(KeyEvent ke) {
                if (ke.getCode().toString().equals("ESCAPE"))
                    diagStage.close();
            }
        });

        cancel.setOnAction(e -> diagStage.close());

        // Escape closes the dialog; Enter moves on to the next step
        diagScene1.setOnKeyReleased(new EventHandler<KeyEvent>() {   // User pressed a key
            @Override
            public void handle(KeyEvent ke) {
                String KeyName = ke.getCode().toString();

                if (KeyName.equals("ESCAPE"))
                    diagStage.close();

                if (KeyName.equals("ENTER"))
                    next.fire();
            }
        });

        // Back Button Action: Take the user back to the previous screen
        back.setOnAction((ActionEvent e) -> {
            diagStage.setScene(diagScene0);
            diagStage.setTitle("Data Organization");
        }) ;
        // diagScene0 is null only when step 0 was never built, as on the showRM2Dialog path, so
        // there is nothing to go back to.
        back.setDisable(diagScene0 == null); // the first step when Step 0 was not shown

        /*  Next button action
         *  1. Verify good data for rows and columns
         *  2. Show scene 2 so the user can label rows and columns.
         */

        next.setOnAction((ActionEvent e) -> {
            boolean canProceed = true ;

            // Get user row and column names
            if (rowNameText.getText().equals("") && canProceed) // User hasn't filled out this textfield.
                rowName = "Factor A";
            else
                rowName = truncString(rowNameText.getText(),10);

            if (colNameText.getText().equals("")) // User hasn't filled out this textfield.
                colName = "Factor B";
            else
                colName = truncString(colNameText.getText(),10);


            // Number of columns and rows
            if (numColsText.getText().equals(""))
                numCols = 2 ;
            else {
                try {   numCols = Integer.valueOf(numColsText.getText()) ; } // Check for non-numeric data
                catch (NumberFormatException myException)  {
                    canProceed = false ;
                    new MyDialogs();
                    MyDialogs.Msg(2, "Input Error",   "You have entered non-numeric data for the number of columns." ) ; }
            }

            if (numRowsText.getText().equals(""))
                numRows = 2 ;
            else {
                try {   numRows = Integer.valueOf(numRowsText.getText()) ; }    // Check for non-numeric data
                catch (NumberFormatException myException)  {
                    canProceed = false ;
                    new MyDialogs();
                    MyDialogs.Msg(2, "Input Error",   "You have entered non-numeric data for the number of rows." ) ; }
            }

            // Each bound is checked only while canProceed is still true, so at most one range
            // message shows per click. Both factors must end up in 2..5.
            if (numCols < 2 && canProceed) {
                canProceed = false ;
                new MyDialogs();
                MyDialogs.Msg(2, "Input Error",   "The number of columns must be 2 or more." ) ;
            }

            if (numCols > 5  && canProceed){
                canProceed = false ;
                new MyDialogs();
                MyDialogs.Msg(2, "Input Error",   "The number of columns must be 5 or less." ) ;
            }

            if (numRows < 2 && canProceed){
                canProceed = false ;
                new MyDialogs();
                MyDialogs.Msg(2, "Input Error",   "The number of rows must be 2 or more." ) ;
            }

            if (numRows > 5 && canProceed) {
                canProceed = false ;
                new MyDialogs();
                MyDialogs.Msg(2, "Input Error",   "The number of rows must be 5 or less." ) ;
            }


            // All checks done. If can proceed is true, show the data matrix.
            if (canProceed) {
                // ShowStep2 rebuilds its scene from the current numRows and numCols on every
                // click, so counts changed after going back are picked up.
                ShowStep2() ;     //  Ask the user to label the scene, etc.
            }

        }) ;

        // Reached from step 0, the stage is already inside showAndWait, so only the scene is
        // swapped. Reached directly from showRM2Dialog, it is not showing yet, so a fresh stage is
        // made and shown modally here. That blocks showRM2Dialog until the dialog closes.
        if (!diagStage.isShowing())
            diagStage = new Stage();
        diagStage.setScene(diagScene1) ;
        diagStage.setTitle("Step #1");
        if (!diagStage.isShowing())
            diagStage.showAndWait() ;  // Wait until the dialog is closed

    }

    /****************************************************************/
    private void ShowStep1r()     {

        /*  This screen should have the basics:
         *   1. A title (e.g., "Between-Subject ANOVA" or "Repeated Measures ANOVA" )
         *   2. A set of options in check boxes asking the user if they want certain types of output (e.g., Critical Values)
         *   3. A variable list with the list of variables in the data manager
         *   4. Option and text field buttons for choose IV#1, IV#2, and DV
         */
        VBox mainTable = new VBox(10) ;     // Level 1: A main table for the dialog.
        mainTable.setAlignment(Pos.CENTER);  // Align in center of dialog
        mainTable.setPadding(new Insets(10,10,10,10));

        Label title = new Label(titleText);
        title.getStyleClass().add("dialogTitle");
        Separator sep1 = new Separator() ;
        mainTable.getChildren().addAll(title, sep1);

        // ******************* GRID FOR FILLING OUT OPTIONS WITH CHECKBOXES *****************
        HBox optNVarTable = new HBox(15) ;  // Spreadsheet to indicate which output the user wants
        optNVarTable.setAlignment(Pos.CENTER);

        VBox opts = new VBox(10);
        opts.setAlignment(Pos.CENTER_LEFT);
        doChart = new CheckBox("Show Line Chart") ;
        doES = new CheckBox("Effect Size Statistics");
        doCrit = new CheckBox("Critical Values");
        doLevene = new CheckBox("Levene's Test");
        doSupp = new CheckBox("Supplemental Statistics") ;

        opts.getChildren().addAll(doChart, doES, doCrit) ;
        if (showLeveneOpt)
            opts.getChildren().add(doLevene) ;
        if (showSuppOpt)
            opts.getChildren().add(doSupp) ;

        if (showOpts)
             optNVarTable.getChildren().add(opts);

        // ******* TEXT FIELDS FOR VARIABLE LIST ********
        VBox varList = new VBox();
        varList.setAlignment(Pos.TOP_LEFT);

        Label varListLabel = new Label("Variables in Data:");
        Insets labelInsets = new Insets(0,0,5,0);
        varListLabel.setPadding(labelInsets);

        VarList myVarList = new VarList(myData, false, null, null);

        varList.getChildren().add(varListLabel);
        varList.getChildren().add(myVarList.getPane());
        varList.setPadding(new Insets(0,10,0,10));
        optNVarTable.getChildren().add(varList);    // Add this node

        // ******* VARIABLE SELECTION BUTTON AND TEXT FIELDS *******
        Button IV1Button = new Button("===>");
        Button IV2Button = new Button("===>");
        Button DVButton = new Button("===>");

        VBox box1 = new VBox();     // Box for IV 1
        box1.setAlignment(Pos.TOP_LEFT);
        Label label1 = new Label("Choose IV #1:");
        label1.setPadding(labelInsets);
        TextField varName1 = new TextField("");
        varName1.setPrefWidth(125);
        box1.getChildren().addAll(label1, varName1);

        VBox box2 = new VBox();     // Box for IV 2
        box2.setAlignment(Pos.TOP_LEFT);
        Label label2 = new Label("Choose IV #2:");
        label2.setPadding(labelInsets);
        TextField varName2 = new TextField("");
        varName2.setPrefWidth(125);
        box2.getChildren().addAll(label2, varName2);

        VBox box3 = new VBox();     // Box for DV
        box3.setAlignment(Pos.TOP_LEFT);
        Label label3 = new Label("Choose DV:");
        label3.setPadding(labelInsets);
        TextField varName3 = new TextField("");
        varName3.setPrefWidth(125);
        box3.getChildren().addAll(label3, varName3);

        GridPane varSelectPane = new GridPane();
        varSelectPane.setHgap(10);
        varSelectPane.setVgap(15);

        varSelectPane.add(IV1Button, 0, 0);
        varSelectPane.add(box1, 1, 0);

        varSelectPane.add(IV2Button, 0, 1);
        varSelectPane.add(box2, 1, 1);

        varSelectPane.add(DVButton, 0, 2);
        varSelectPane.add(box3, 1, 2);

        GridPane.setValignment(IV1Button, VPos.BOTTOM);     // Set valignment where appropriate
        GridPane.setValignment(IV2Button, VPos.BOTTOM);
        GridPane.setValignment(DVButton, VPos.BOTTOM);

        optNVarTable.getChildren().add(varSelectPane);
        mainTable.getChildren().add(optNVarTable);  // Add this node

        // ******************* FRAME *****************************
        Separator sep2 = new Separator() ;
        mainTable.getChildren().add(sep2);

        // ******************* CONTROL BUTTONS *****************************
        HBox con = new HBox(10) ;        // Control button to proceed or cancel
        con.setAlignment(Pos.CENTER);
        Button back = new Button("Previous Step") ;
        Button next = new Button(buttonText) ;
        Button cancel = new Button("Cancel");
        Button reset = new Button("Reset") ;
        con.getChildren().addAll(next, back, cancel, reset);
        mainTable.getChildren().add(con);

        diagScene1r = new Scene(mainTable);
        String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm() ;
        diagScene1r.getStylesheets().add(css);

        //     ==============  Button Actions  ==============

        // User pressed the escape key. Close dialog.
        diagScene1r.setOnKeyReleased(new EventHandler<KeyEvent>() {   // User pressed a key
            @Override
            public void handle(KeyEvent ke) {
                if (ke.getCode().toString().equals("ESCAPE"))
                    diagStage.close();
            }
        });

        cancel.setOnAction(e -> diagStage.close());

        // Escape closes the dialog; Enter fires the OK button
        diagScene1r.setOnKeyReleased(new EventHandler<KeyEvent>() {   // User pressed a key
            @Override
            public void handle(KeyEvent ke) {
                String KeyName = ke.getCode().toString();

                if (KeyName.equals("ESCAPE"))
                    diagStage.close();

                if (KeyName.equals("ENTER"))
                    next.fire();
            }
        });

        back.setOnAction((ActionEvent e) -> {
            // Step 1r is only reachable from step 0, so diagScene0 is always set here.
            diagStage.setScene(diagScene0);
            diagStage.setTitle("Data Organization");
        }) ;

        /* Reset button action
            1. Restores the variable list and clears the selected variables.
         */
        reset.setOnAction((ActionEvent e) -> {    // Reset to defaults
            // Clears the fields and restores the list, but IV1num, IV2num, DVnum, rowName and
            // colName keep their values until the next selection replaces them.
            myVarList.resetList();          // Show all the variables in the VarList
            varName1.setText("");      // Clear text fields
            varName2.setText("");
            varName3.setText("");
        });

        // User clicked "====>" to select the variable for IV1. Make sure it has 2 to 5 different values.
        IV1Button.setOnAction((ActionEvent e) -> {
            boolean canProceed = true ;

            // Acts only when exactly one variable is selected; otherwise the click does nothing.
            // The level count must be 2..5, the same limits as step 1. rowName takes the full
            // variable name without truncation.
            if (myVarList.getNamesSelected().size() == 1) {
                String name = myVarList.getNamesSelected().get(0);
                IV1num = myData.getVariableIndex(name) ;        // Variable in spreadsheet
                int numVals = myData.numVals(IV1num);           // Number of different values for this variable.

                if (numVals < 2) {
                    new MyDialogs();
                    MyDialogs.Msg(2,"Levels of IV?","Each IV must have 2 or more different values.");
                    canProceed = false;
                }
                else if (numVals > 5) {
                    new MyDialogs();
                    MyDialogs.Msg(2,"Levels of IV?","Each IV must have no more than 5 different values.");
                    canProceed = false;
                }
                else {
                    varName1.setText(name);                  // Put name of variable in text field
                    myVarList.delVarName(myVarList.getNamesSelected());       // Delete selected names
                    rowName = name;                          // Row name for table
                }
            }
        });

        // User clicked "====>" to select the variable for IV2. Make sure it has 2 to 5 different values.
        IV2Button.setOnAction((ActionEvent e) -> {
            boolean canProceed = true ;

            // Same rules as IV #1; colName takes the full variable name.
            if (myVarList.getNamesSelected().size() == 1) {
                String name = myVarList.getNamesSelected().get(0);
                IV2num = myData.getVariableIndex(name) ;        // Variable in spreadsheet
                int numVals = myData.numVals(IV2num);           // Number of different values for this variable.

                if (numVals < 2) {
                    new MyDialogs();
                    MyDialogs.Msg(2,"Levels of IV?","Each IV must have 2 or more different values.");
                    canProceed = false;
                }
                else if (numVals > 5) {
                    new MyDialogs();
                    MyDialogs.Msg(2,"Levels of IV?","Each IV must have no more than 5 different values.");
                    canProceed = false;
                }
                else {
                    varName2.setText(name);                  // Put name of variable in text field
                    myVarList.delVarName(myVarList.getNamesSelected());       // Delete selected names
                    colName = name;                          // Column name for table
                }
            }
        });

        // User clicked "====>" to select the DV. Warn if it isn't numeric data
        DVButton.setOnAction((ActionEvent e) -> {
            if (myVarList.getNamesSelected().size() == 1) {
                String name = myVarList.getNamesSelected().get(0);
                DVnum = myData.getVariableIndex(name) ;         // Variable in spreadsheet
                boolean canProceed = true ;

                int whichVar = myData.getVariableIndex(name);
                // The warning does not block the choice: the variable is still placed in the DV
                // field and removed from the list.
                if (!myData.getVarNumeric(whichVar))             // Non-numeric data
                {
                    new MyDialogs();
                    MyDialogs.Msg(2, "Non Numeric Data",
                            "You have selected a variable that is not numeric. This procedure requires a numeric DV.");
                    canProceed= false ;
                }

                varName3.setText(name);                  // Put name of variable in text field
                myVarList.delVarName(myVarList.getNamesSelected());       // Delete selected names
            }
        });

        /*  Pressed an OK button on the dialog (either "Plot" or "Compute")
              1. Checks that two IVs and a DV were chosen.
              2. Pulls in codes for two IVs and puts them into rows and columns.
              3. Builds the cell labels and the data for each cell.
         */
        next.setOnAction((ActionEvent e) -> {
            boolean canProceed = true ;

            // A choice counts as made when its text field is non-empty.
            if (varName1.getText().equals("")|| varName2.getText().equals("")|| varName3.getText().equals("")){
                canProceed = false;
                new MyDialogs();
                MyDialogs.Msg(2, "Missing Variable(s)",
                        "You must specify two IVs and one DV to use this procedure.");
            }

            if (canProceed) {

                // Get the row and column labels
                ArrayList<String> codes1 = myData.getDummyCodes(IV1num);    // Rows in data matrix
                // One row per code from IV #1 and one column per code from IV #2. E.g. codes
                // {"1","2"} and {"a","b","c"} give numRows 2, numCols 3 and six cells labelled "1,
                // a" through "2, c".
                numRows = codes1.size();
                rowLabel = new String[numRows];

                for (int i=0; i<numRows; i++)
                    rowLabel[i] = codes1.get(i);

                ArrayList<String> codes2 = myData.getDummyCodes(IV2num);    // Columns in data matrix
                numCols = codes2.size();
                colLabel = new String[numCols];

                for (int i=0; i<numCols; i++)
                    colLabel[i] = codes2.get(i);

                cellLabel = new String[numCols][numRows] ;
                data = new ArrayList[numCols][numRows];   // This is the data in rows and columns for analysis

                for (int i = 0; i < numRows; i++) {
                    for (int j = 0; j < numCols; j++) {
                        cellLabel[j][i] = rowLabel[i] + ", " + colLabel[j];
                        data[j][i] = new ArrayList<>();              // DV values for this cell

                        // Each cell is filled by scanning every case. A case joins a cell only
                        // when its IV texts equal the row and column codes exactly, so "1" and
                        // "1.0" are different levels. DV values are kept as text, and the work
                        // grows as rows × columns × cases.
                        for (int k=0; k<myData.getSampleSize(DVnum); k++) {
                            if (myData.getText(IV1num, k).equals(rowLabel[i]))
                                if  (myData.getText(IV2num, k).equals(colLabel[j]))
                                    data[j][i].add(myData.getText(DVnum, k)) ;
                        }
                    }
                }

                // This path closes the dialog directly; steps 2 and 3 are not used and no per-cell
                // sample-size check runs.
                readyForAnalysis = true;        // canProceed is true so user clicked either OK and data should be ready
                codedData = true;
                diagStage.close();
            }

        }) ;

        // Pop Open a Stage that Represents the Dialog
        diagStage.setScene(diagScene1r);
        diagStage.setTitle("Step #1");

    }

    /****************************************************************/

    private void ShowStep2() {
        /*  This screen lets the user label the columns and rows.
        *   Empty labels get default names (B1, B2, ... and A1, A2, ...).
        */
        VBox mainTable = new VBox() ;     // Level 1: A main table for the dialog.
        Insets frameBuffer = new Insets(10,10,10,10); // Top, right, bottom, left
        mainTable.setPadding(frameBuffer);
        mainTable.setAlignment(Pos.CENTER);  // Align in center of dialog

        Label title = new Label("Enter Your Column and Row Labels");
        title.getStyleClass().add("dialogTitle");
        title.setPadding(new Insets(0,0,10,0));
        Separator sep1 = new Separator() ;
        mainTable.getChildren().addAll(title, sep1);

        // ********** COLUMN AND ROW NAME CELLS (TEXT INPUT FIELDS) **********
        GridPane namesTable = new GridPane();
        namesTable.setHgap(10);
        namesTable.setVgap(5);

        // Column Name
        Label colMarginLabel = new Label(colName);
        // Grid layout: row 0 holds the column factor name spanning all columns, and row 1 the
        // column label fields. Column 0 holds the row factor name and the row label fields, with
        // row label i in grid row i+2.
        namesTable.add(colMarginLabel, 1, 0, numCols, 1);   // Gridpane
        GridPane.setHalignment(colMarginLabel, HPos.CENTER);

        TextField[] cLabel = new TextField[numCols];
        for (int i=0; i<numCols;i++) {
            cLabel[i] = new TextField();
            cLabel[i].setPrefWidth(120);
            namesTable.add(cLabel[i],i+1,1);
        }

        // Row name
        namesTable.add(new Label(rowName+":"),0,1);
        TextField[] rLabel = new TextField[numRows];
        for (int i=0; i<numRows; i++) {
            rLabel[i] = new TextField();
            rLabel[i].setPrefWidth(120);
            namesTable.add(rLabel[i],0,i+2);
        }

        // Pad out the margins of the grabber and add it to the dialog
        namesTable.setPadding(new Insets(10,10,10,10));
        ScrollPane myGrabber = new ScrollPane(namesTable);

        Separator sep2 = new Separator() ;
        mainTable.getChildren().addAll(myGrabber, sep2);

        // *********** FRAME END ***********


        // ******************* CONTROL BUTTONS *****************************
        HBox con = new HBox(15) ;        // Control button to proceed or cancel
        con.setPadding(frameBuffer);
        con.setAlignment(Pos.CENTER);
        Button Step3Button = new Button("Next Step") ;
        Button back = new Button("Previous Step") ;
        Button cancel = new Button("Cancel");
        con.getChildren().addAll(Step3Button, back, cancel);

        mainTable.getChildren().add(con);
        diagScene2 = new Scene(mainTable);
        String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm() ;
        diagScene2.getStylesheets().add(css);

        //     ==============  Button Actions  ==============

        // Define some cancel buttons.
        diagScene2.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override public void handle(KeyEvent ke) {
                //  User pressed a key
                if (ke.getCode().toString().equals("ESCAPE")) {
                    diagStage.close();
                }

            }
        });

        cancel.setOnAction(e -> diagStage.close());

        // Escape closes the dialog; Enter moves on to the next step
        diagScene2.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override public void handle(KeyEvent ke) {
                //  User pressed a key
                String KeyName = ke.getCode().toString();

                if (KeyName.equals("ESCAPE"))
                    diagStage.close();

                if (KeyName.equals("ENTER"))
                    Step3Button.fire();
            }
        });

        back.setOnAction((ActionEvent e)    -> {
            // Returns to the saved step-1 scene, so the values typed there are kept.
            diagStage.setScene(diagScene1);
            diagStage.setTitle("Step #1");
        }) ;

        /* Next button (step 3)
         * Store the column and row labels and advance to the next scene,
         * where the user assigns a variable to each cell.
         */
        Step3Button.setOnAction((ActionEvent e)    -> {
            boolean canProceed = true;

            // Blank labels become B1..Bn and A1..An by position, e.g. a blank third column is
            // "B3". Column labels are cut to 10 characters; row labels keep their full text.
            colLabel = new String[numCols];
            for (int i=0; i<numCols;i++)
                if (cLabel[i].getText().equals(""))
                    colLabel[i] = "B"+(i+1);
                else
                    colLabel[i] = truncString(cLabel[i].getText(), 10);

            rowLabel = new String[numRows];
            for (int i=0; i<numRows;i++)
                if (rLabel[i].getText().equals(""))
                    rowLabel[i] = "A"+(i+1);
                else
                    rowLabel[i] = rLabel[i].getText();

                // ShowStep3 rebuilds step 3 from scratch each time, so going back to step 2 and
                // forward again discards cell assignments already made.
                if (canProceed)
                    ShowStep3();
        }) ;

        diagStage.setScene(diagScene2);
        diagStage.setTitle("Step #2");

    }

    /****************************************************************/

    private void ShowStep3() {

        /*  This screen gives the user access to the data manager. They need to:
         *   1. Assign variables to each cell in the data matrix.
         *   2. Press OK to finish the dialog and go on to computation.
         */
        VBox mainTable = new VBox() ;     // Level 1: A main table for the dialog.
        Insets frameBuffer = new Insets(10,10,10,10); // Top, right, bottom, left
        mainTable.setPadding(frameBuffer);
        mainTable.setAlignment(Pos.CENTER);  // Align in center of dialog

        Label title = new Label("Specify Your Variables");
        title.getStyleClass().add("dialogTitle");
        title.setPadding(new Insets(0,0,10,0));
        Separator sep1 = new Separator() ;
        mainTable.getChildren().addAll(title, sep1);

        // ******* VarList Object *******
        HBox mainGrabber = new HBox(10);
        mainGrabber.setAlignment(Pos.CENTER);

        // Stuff in VarList Box
        VBox varList = new VBox();
        varList.setAlignment(Pos.TOP_LEFT);

        Label varListLabel = new Label("Choose Variables:");
        varListLabel.setPadding(new Insets(0,0,5,0));
        VarList myVarList = new VarList(myData, true, null, null);
        varList.getChildren().add(varListLabel);
        varList.getChildren().add(myVarList.getPane());
        varList.setPadding(new Insets(0,10,0,10));
        mainGrabber.getChildren().add(varList);

        // Add the ===> button
        Button moveButton = new Button("===>");
        mainGrabber.getChildren().add(moveButton);

        // ******* MAIN NAME GRABBER  *******
        GridPane namesTable = new GridPane();
        namesTable.setHgap(10);
        namesTable.setVgap(5);

        // Column Name
        Label colMarginLabel = new Label(colName);
        namesTable.add(colMarginLabel, 1, 0, numCols, 1);
        GridPane.setHalignment(colMarginLabel, HPos.CENTER);

        Label[] cLabel = new Label[numCols];
        for (int i=0; i<numCols; i++) {
            cLabel[i] = new Label(colLabel[i]);
            namesTable.add(cLabel[i], i+1, 1);
            GridPane.setHalignment(cLabel[i], HPos.CENTER);
        }

        // Row name
        namesTable.add(new Label(rowName+":"), 0, 1);
        Label[] rLabel = new Label[numRows];
        for (int i=0; i<numRows; i++) {
            rLabel[i] = new Label(rowLabel[i]);
            namesTable.add(rLabel[i], 0, i+2);
        }

        // Add cells.
        TextField[][] cellText = new TextField[numCols][numRows];
        for (int i=0; i<numRows; i++)
            for (int j=0; j<numCols; j++) {
                cellText[j][i] = new TextField() ;
                cellText[j][i].setPrefWidth(130);
                // Cell (column j, row i) sits in grid column j+1, row i+2. Row 0, row 1 and column
                // 0 are left for the factor names and labels.
                namesTable.add(cellText[j][i],j+1,i+2);
            }

        currentCol = 0 ;
        currentRow = 0;
        // The highlighted cell marks where the next variable goes; filling starts at the top-left
        // cell.
        cellText[currentCol][currentRow].setText("Select Variable");
        cellText[currentCol][currentRow].setStyle(inputStyle);      // Default color for input. User should start here.

        varSelected = new int[numCols][numRows];
        for (int i=0; i<numCols;i++)
            for (int j=0;j<numRows; j++)
                varSelected[i][j] = -99;

        data = new ArrayList[numCols][numRows] ;
        if (codedData) {
            for (int i = 0; i < numRows; i++) {
                for (int j = 0; j < numCols; j++) {

                }
            }
        }

        // Pad out the margins of the grabber and put it in the ScrollPane argument.
        namesTable.setPadding(new Insets(10,10,10,10));
        ScrollPane myGrabber = new ScrollPane(namesTable);

        mainGrabber.getChildren().add(myGrabber);
        mainTable.getChildren().addAll(mainGrabber);

        // *********** FRAME END ***********
        Separator sep2 = new Separator() ;
        mainTable.getChildren().addAll(sep2);

        // ******************* CONTROL BUTTONS *****************************
        HBox con = new HBox(15) ;        // Control button to proceed or cancel
        con.setPadding(frameBuffer);
        con.setAlignment(Pos.CENTER);
        // Buttons: Let the user select the data.
        Button OKButton = new Button(buttonText) ;
        Button back = new Button("Previous Step") ;
        Button reset = new Button("Reset");
        Button cancel = new Button("Cancel");
        con.getChildren().addAll(OKButton, back, reset, cancel);

        mainTable.getChildren().add(con);
        diagScene3 = new Scene(mainTable);

        String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm() ;
        diagScene3.getStylesheets().add(css);

        // Escape closes the dialog
        diagScene3.setOnKeyReleased(new EventHandler<KeyEvent>() {        //  User pressed a key
            @Override public void handle(KeyEvent ke) {
                if (ke.getCode().toString().equals("ESCAPE"))
                    diagStage.close();
            }
        });

        cancel.setOnAction(e -> diagStage.close());

        // Escape closes the dialog; Enter fires the OK button
        diagScene3.setOnKeyReleased(new EventHandler<KeyEvent>() {   // User pressed a key
            @Override
            public void handle(KeyEvent ke) {
                String KeyName = ke.getCode().toString();

                if (KeyName.equals("ESCAPE"))
                    diagStage.close();

                if (KeyName.equals("ENTER"))
                    OKButton.fire();
            }
        });


        // Reset
        reset.setOnAction((ActionEvent e)    -> {
            // Clears every assignment and returns the cursor to the top-left cell. data is not
            // cleared, but OK needs every varSelected entry set again, so each cell's data is
            // rewritten before it can be used.
            for (int i=0; i<numCols;i++)
                for (int j=0;j<numRows; j++) {
                    cellText[i][j].setText("");
                    cellText[i][j].setStyle(normStyle);
                    varSelected[i][j] = -99;
                }

            currentRow = 0;
            currentCol = 0;
            cellText[currentCol][currentRow].setText("Select Variable");
            cellText[currentCol][currentRow].setStyle(inputStyle);      // Default color for input. User should start here.
            myVarList.resetList();
        }) ;

        back.setOnAction((ActionEvent e)    -> {
            diagStage.setScene(diagScene2);
            diagStage.setTitle("Step #2");
        }) ;

        // Move Button Push. Move variable selection from VarList to text input cell
        moveButton.setOnAction((ActionEvent e)    -> {
            boolean canProceed = true;

            ArrayList<String> theseNames = myVarList.getNamesSelected();
            int numSelected = theseNames.size();

            String name = "";
            int varName = -99;

            // Needs exactly one selected variable and a free cell. Once every cell is filled,
            // currentRow equals numRows and further clicks are ignored, which also keeps the
            // indexing below in range.
            if (numSelected == 1 && currentRow < numRows) {
                name = myVarList.getNamesSelected().get(0);
                varName = myData.getVariableIndex(name);
            }
            else
                canProceed = false;

            if (canProceed) {
                cellText[currentCol][currentRow].setText(name);
                cellText[currentCol][currentRow].setStyle(normStyle);
                // Removing the name from the list means each variable can fill only one cell;
                // Reset puts it back.
                myVarList.delVarName(theseNames);
                varSelected[currentCol][currentRow] = varName;      // Variable number in spreadsheet

                data[currentCol][currentRow] = new ArrayList<String>();
                data[currentCol][currentRow] = myData.getVector(varName, -1, null);

                // Cells fill across a row, then down: with 3 columns, after column 2 of row 0 the
                // next cell is column 0 of row 1.
                currentCol++;
                if (currentCol == numCols) {
                    currentRow++;
                    currentCol = 0;
                }

                // After the last cell is filled, no cell is highlighted.
                if (currentRow == numRows)
                    canProceed = false;
                else {
                    cellText[currentCol][currentRow].setText("Select Variable");
                    cellText[currentCol][currentRow].setStyle(inputStyle);
                }

            }

        });

        // OK Button Push
        OKButton.setOnAction((ActionEvent e)    -> {
            boolean canProceed = true;

            cellLabel = new String[numCols][numRows];

            for (int i=0; i<numRows; i++)
                for (int j=0; j<numCols; j++) {
                    // On this path the cell label is the variable name shown in the cell, not a
                    // "row, column" pair as on the coded path.
                    cellLabel[j][i] = cellText[j][i].getText();
                    if (varSelected[j][i] == -99)
                        canProceed = false;
                }

            if (!canProceed) {
                new MyDialogs();
                MyDialogs.Msg(2, "Input Error", "You need to select a variable for each cell in your design.");
                return;
            }

            if (canProceed) {
                for (int i = 0; i < numRows; i++) {
                    for (int j = 0; j < numCols; j++)
                        if (data[j][i].size() < 3)
                            canProceed = false;
                }
            }

            if (!canProceed) {
                new MyDialogs();
                MyDialogs.Msg(1, "Low Sample Size", "This procedure requires a sample size of 3 in each group/variable.");
            }

            else {
                diagStage.close();
                // Set only after every check has passed; closing with Cancel or Escape leaves it
                // false.
                readyForAnalysis = true;
            }

        }) ;

        diagStage.setScene(diagScene3);
        diagStage.setTitle("Step #3");
        // Caps the stage size so a large grid (up to 5×5) scrolls inside the ScrollPane instead of
        // growing the window. The limits stay on diagStage if the user goes back to earlier steps.
        diagStage.setMaxHeight(720);
        diagStage.setMaxWidth(1280);

    }


    public int getNumRows() { return numRows; }

    public int getNumCols() { return numCols; }

    /**
     * Returns the array itself, indexed [column][row]. On the per-cell path each entry comes from
     * getVector; on the coded path it holds the DV text values matched to that cell.
     */
    public ArrayList<String>[][] getData() { return data; }

    public String getRowName() { return rowName; }

    public String getColName() { return colName; }

    public String[] getRowLabels() { return rowLabel; }

    public String[] getColLabels() { return colLabel; }

    /**
     * True only after a successful OK or Compute; check it before reading the other getters.
     */
    public boolean amReady() { return readyForAnalysis; }

    /**
     * True only after the coded (step 1r) path finished.
     */
    public boolean isCoded() { return codedData; }

    public String[][] getCellLabels() { return cellLabel; }

    /**
     * doLevene is created in step 1 or 1r, so one of those must have run. When the box is not
     * displayed it stays unchecked and this returns false.
     */
    public boolean showLevene() { return doLevene.isSelected(); }

    /**
     * Returns x unchanged when it has at most maxChar characters; x must not be null.
     */
    private String truncString(String x, int maxChar) {
        // Maximum number of character in each label. Don't want them to be too long.

        int len = x.length();
        String outString = x;

        if (len > maxChar)
            outString = x.substring(0, maxChar);

        return outString;
    }

}
