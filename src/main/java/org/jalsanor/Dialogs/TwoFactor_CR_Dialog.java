/*
 * Collects two factors and a numeric dependent variable through a modal JavaFX dialog, then splits
 * the data into cells for a two-factor analysis or a line chart. Each public show method sets the
 * title, the button text and which option boxes appear, then calls ShowStep1r. ShowStep1r builds
 * the scene and blocks in showAndWait until the stage closes. The arrow buttons move one selected
 * variable from the list into an IV or DV field, and Compute groups each case's DV value by its
 * pair of factor levels. Callers read the results through the getters and the public check boxes
 * once the show method returns.
 */
package org.jalsanor.Dialogs;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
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
 *
 * This class handles input of various two-factor general linear models
 *
 */
public class TwoFactor_CR_Dialog  {

    private final int minSampleSize = 3;// min size for a group in the factorial design

    /**
     * Both flags become true only when Compute finishes grouping; cancelling or closing leaves
     * them at their prior values, which are false on a new instance.
     */
    private boolean codedData = false;
    private boolean readyForAnalysis = false;
    private boolean showOpts = true;
    private boolean showSuppOpt = true;
    private boolean showLeveneOpt = false;

    /**
     * Names of the chosen variables, set when the arrow buttons accept a selection; they stay null
     * on a fresh instance until then.
     */
    private String dvName, colName, rowName;
    private TextField colNameText, rowNameText, numColsText, numRowsText;
    /**
     * Counts of levels for IV #2 and IV #1, taken on Compute from the number of codes that
     * getDummyCodes returns.
     */
    private int numCols, numRows;

    /**
     * Public so the caller can read which options were ticked after the dialog closes; each show
     * call creates them anew.
     */
    public CheckBox doES, doCrit, doSupp, doLevene, doChart;
    public CheckBox type1, type2, type3;

    private Scene diagScene0, diagScene1, diagScene1r, diagScene2, diagScene3;
    /**
     * Replaced by a fresh Stage at the end of ShowStep1r; the handlers read this field when they
     * run, so they act on that new stage.
     */
    private Stage diagStage = new Stage();// this is the popup dialog stage

    private String titleText, buttonText;

    private TextField[][] varNameText;

    private String[] colLabel, rowLabel;
    private String[][] cellLabel;// the labels corresponding to the row/col interaction 
    /**
     * Indexed [column][row], that is [IV #2 level][IV #1 level], and each list holds the DV text
     * of the matching cases.
     */
    private ArrayList<String>[][] data;//the data by rows and columns
    private ArrayList<String>[] IV;//the values of IV #1 [0] and IV #2 [1] for each case
    private ArrayList<String> DV;// the DV numeric values

    private int IV1num, IV2num, DVnum;// variable indices of the two IVs and the DV

    private DataManager myData;
    private Output myOutput;

    /**
     * Only this entry point sets showLeveneOpt to true; the other two leave it unchanged, so on a
     * new instance the Levene box appears only for the CR analysis.
     */
    public void showCR2Dialog (DataManager myData, Output myOutput ) {
        this.myData = myData;
        this.myOutput = myOutput;

        showOpts = true;
        showSuppOpt = true;
        showLeveneOpt = true;
        titleText = "Two-Factor CR ANOVA";
        buttonText = "Compute";

        ShowStep1r();
    }


    public void showRM2Dialog (DataManager myData, Output myOutput ) {
        this.myData = myData;
        this.myOutput = myOutput;

        showOpts = true;
        showSuppOpt = false;
        titleText = "Two-Factor RM ANOVA";
        buttonText = "Compute";

        ShowStep1r();
    }


    /**
     * With showOpts false the whole statistics option column is hidden, leaving only the variable
     * list and the assignment fields.
     */
    public void showLineChartDialog (DataManager myData, Output myOutput ) {
        this.myData = myData;
        this.myOutput = myOutput;

        showOpts = false;
        showSuppOpt = false;
        titleText = "Two-Variable Line Chart";
        buttonText = "Plot";

        ShowStep1r();
    }


    /**
     * Builds the variable-assignment scene, wires its handlers, then blocks until Cancel, Escape
     * or a successful Compute closes the stage. Every call creates new controls and a new VarList,
     * so earlier choices in the dialog are not carried over, though fields such as IV1num keep
     * their old values until reassigned.
     */
    private void ShowStep1r() {
        //setup the dialog's box
        VBox aBox = new VBox(10);
        aBox.setAlignment(Pos.CENTER);
        aBox.setPadding(new Insets(10,10,10,10));

        Label dialogTitle = new Label(titleText);
        dialogTitle.getStyleClass().add("dialogTitle");
        Separator sepHorizB = new Separator ();

        aBox.getChildren().addAll(dialogTitle, sepHorizB);

        HBox topBox = new HBox(15);
        topBox.setAlignment(Pos.CENTER);

        VBox varOptBox = new VBox(10);
        varOptBox.setAlignment(Pos.CENTER_LEFT);

        //Statistics options
        doChart = new CheckBox ("Show Line Chart");
        doES = new CheckBox ("Effect Size Statistics");
        doCrit = new CheckBox ("Critical Values");
        doLevene = new CheckBox ("Levene's Test");
        doSupp = new CheckBox ("Supplemental Statistics");
        type1 = new CheckBox ("Type I SS");
        type2 = new CheckBox ("Type II SS");
        type3 = new CheckBox ("Type III SS");
        type1.setSelected(true);// default to Type I
        // The three SS boxes come first, then chart, effect size and critical values; Levene and
        // supplemental are appended only when their flags are set.
        varOptBox.getChildren().addAll(type1, type2, type3, doChart, doES, doCrit);

        if ( showLeveneOpt ) varOptBox.getChildren().add(doLevene);
        if ( showSuppOpt ) varOptBox.getChildren().add(doSupp);

        if ( showOpts ) topBox.getChildren().add(varOptBox);

        // show variable lists
        //column of variable lists
        VBox varsBox = new VBox();
        varsBox.setAlignment(Pos.TOP_LEFT);
        Label varListsLabel = new Label("Variables in Data:");
        varListsLabel.setPadding(new Insets(0,0,5,0));

        // The arrow buttons and Reset all act on this one list instance.
        VarList varList = new VarList(myData, false, null, null);

        varsBox.getChildren().add(varListsLabel);
        varsBox.getChildren().add(varList.getPane());
        varsBox.setPadding(new Insets(0,10,0,10));

        topBox.getChildren().add(varsBox);

        Button btnIV1Name = new Button("===>");
        Button btnIV2Name = new Button("===>");
        Button btnDVName = new Button("===>");

        // show the IV name fields
        VBox rowDefBox = new VBox();
        rowDefBox.setAlignment(Pos.TOP_LEFT);
        Label lblRowIVName = new Label("Choose IV #1:");
        lblRowIVName.setPadding(new Insets(0,0,5,0));
        TextField txtRowIVName = new TextField("");
        txtRowIVName.setPrefWidth(125);
        rowDefBox.getChildren().addAll(lblRowIVName, txtRowIVName);

        VBox colDefBox = new VBox();
        colDefBox.setAlignment(Pos.TOP_LEFT);
        Label lblColIVName = new Label("Choose IV #2:");
        lblColIVName.setPadding(new Insets(0,0,5,0));
        TextField txtColIVName = new TextField("");
        txtColIVName.setPrefWidth(125);
        colDefBox.getChildren().addAll(lblColIVName, txtColIVName);

        // show the DV name field
        VBox lblBox = new VBox();
        lblBox.setAlignment(Pos.TOP_LEFT);
        Label lblDVName = new Label("Choose DV:");
        lblDVName.setPadding(new Insets(0,0,5,0));
        TextField txtDVName = new TextField("");
        txtDVName.setPrefWidth(125);
        lblBox.getChildren().addAll(lblDVName, txtDVName);


        GridPane assignGP = new GridPane();
        assignGP.setHgap(10);
        assignGP.setVgap(15);
        assignGP.add( btnIV1Name, 0, 0);
        assignGP.add( rowDefBox, 1, 0);
        assignGP.add( btnIV2Name, 0, 1);
        assignGP.add( colDefBox, 1, 1);
        assignGP.add( btnDVName, 0, 2);
        assignGP.add( lblBox, 1, 2);
        GridPane.setValignment( btnIV1Name, VPos.BOTTOM);
        GridPane.setValignment( btnIV2Name, VPos.BOTTOM);
        GridPane.setValignment( btnDVName, VPos.BOTTOM);
        topBox.getChildren().add(assignGP);

        aBox.getChildren().add(topBox);

        Separator sepHorizE = new Separator ();
        aBox.getChildren().add(sepHorizE);

        HBox bottomBox = new HBox(10);
        bottomBox.setAlignment(Pos.CENTER);

        Button backWhite = new Button("Previous Step");
        Button okWhite = new Button(buttonText);
        Button cancelWhite = new Button("Cancel");
        Button resetBtn = new Button("Reset");

        bottomBox.getChildren().addAll(okWhite, backWhite, cancelWhite, resetBtn);

        aBox.getChildren().add(bottomBox);

        diagScene1r = new Scene (aBox);
        String bootstrap = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        diagScene1r.getStylesheets().add(bootstrap);

        diagScene1r.setOnKeyReleased(new EventHandler<KeyEvent>() {//escape handling
            @Override
            public void handle(KeyEvent escKeyEvent) {
                if ( escKeyEvent.getCode().toString().equals("ESCAPE") ) diagStage.close();
            }
        });

        cancelWhite.setOnAction(e -> diagStage.close());

        // Escape closes the stage and Enter fires Compute, so pressing Enter runs the same checks
        // as clicking the button.
        diagScene1r.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent escKeyEvent) {
                String keyCode = escKeyEvent.getCode().toString();
                if ( keyCode.equals("ESCAPE") ) diagStage.close();
                if ( keyCode.equals("ENTER")) okWhite.fire();
            }
        });

        backWhite.setOnAction(e -> {
             diagStage.setScene(diagScene0);
             diagStage.setTitle("Data Organization");
        });
        backWhite.setDisable(true); // the first step: there is no previous step

        // Restores the variable list and clears the three fields; the stored indices remain, but
        // Compute refuses to run while any field is empty, so a new choice must be made.
        resetBtn.setOnAction(e -> {
            varList.resetList();
            txtRowIVName.setText("");
            txtColIVName.setText("");
            txtDVName.setText("");
        });

        //pick the row independent variable
        btnIV1Name.setOnAction(e -> {
            int okFlag = 1;
            //the selected variable must have at least two levels
            if (varList.getNamesSelected().size() == 1) {
                String nextVar = (String) varList.getNamesSelected().get(0);
                int aVar = myData.getVariableIndex(nextVar);
                // A variable for which numVals returns less than 2 is refused with a message, and
                // the field is left unchanged.
                if ( myData.numVals(aVar) < 2 ) {
                    MyDialogs myDialog = new MyDialogs();
                    myDialog.Msg(2, "Levels of IV?", "Each IV must have 2 or more different values.");
                    okFlag = 0;
                }
 
                if ( okFlag == 1 ) {
                    txtRowIVName.setText( nextVar );
                    IV1num = aVar;
                    // Removing the accepted name from the list keeps the same variable from being
                    // chosen for another role.
                    varList.delVarName(varList.getNamesSelected());
                    rowName = nextVar;
                }
            }
        });

        //pick the column independent variable
        btnIV2Name.setOnAction(e -> {
            // Same rules as IV #1, but this fills the column factor, whose levels become the
            // columns of the data grid.
            int okFlag = 1;
            //the selected variable must have at least two levels
            if (varList.getNamesSelected().size() == 1) {
                String nextVar = (String) varList.getNamesSelected().get(0);
                int aVar = myData.getVariableIndex(nextVar);
                if ( myData.numVals(aVar) < 2 ) {
                    MyDialogs myDialog = new MyDialogs();
                    myDialog.Msg(2, "Levels of IV?", "Each IV must have 2 or more different values.");
                    okFlag = 0;
                }
 
                if ( okFlag == 1 ) {
                    txtColIVName.setText( nextVar );
                    IV2num = aVar;
                    varList.delVarName(varList.getNamesSelected());
                    colName = nextVar;
                }
            }
        });


        btnDVName.setOnAction(e -> {

            if ( varList.getNamesSelected().size() == 1 ) {
                String nextVar = (String) varList.getNamesSelected().get(0);
                int aVar = myData.getVariableIndex(nextVar);
                // check for numeric data
                int okFlag = 1;
                    // Only a numeric variable is accepted; dvName is set here, while the field,
                    // DVnum and the list removal wait for the okFlag check below.
                    if ( myData.getVarNumeric( myData.getVariableIndex(nextVar)) ) {// no label var
                        dvName = (String) varList.getNamesSelected().get(0);
                    } else {
                        MyDialogs  myDialog = new MyDialogs();
                        myDialog.Msg(2, "Non Numeric Data", "You have selected a variable that is not numeric. This procedure requires a numeric DV.");
                        okFlag = 0;
                    }                   

                if ( okFlag == 1 ) {
                    txtDVName.setText(nextVar);
                    DVnum = aVar;
                    varList.delVarName(varList.getNamesSelected());// delete the var from list
                }
            }
       });

        
        //Finish button section. 
        okWhite.setOnAction(e -> { 
            //Note: each button press starts with okFlag = true. It's set to false if the selection is flawed.

            boolean okFlag = true;

            // Make sure we have values for both IVs & DV
            if ( txtRowIVName.getText().equals("") || txtColIVName.getText().equals("") || txtDVName.getText().equals("")) {
                // Any empty field stops the grouping and leaves the dialog open so the user can
                // complete it.
                okFlag = false; 
                MyDialogs myDialog = new MyDialogs();
                myDialog.Msg(2, "Missing Variable(s)", "You must specify two IVs and one DV to use this procedure.");
            }
            
            if ( okFlag ) {// set row labels and # of rows
                // The list of codes fixes both the number and the order of rows; each element is
                // cast to String and later compared with each case's text value.
                ArrayList rowValues = myData.getDummyCodes(IV1num);
                numRows = rowValues.size();
                rowLabel = new String[numRows];
                for (int i0=0; i0<numRows; i0++) rowLabel[i0] = (String) rowValues.get(i0);

                ArrayList colValues = myData.getDummyCodes(IV2num);
                numCols = colValues.size();
                colLabel = new String[numCols];
                for (int i0=0; i0<numCols; i0++) colLabel[i0] = (String) colValues.get(i0);

                IV = new ArrayList[2]; IV[0] = new ArrayList<>(); IV[1] = new ArrayList<>();
                DV = new ArrayList<>();
                // Both arrays are sized [numCols][numRows], matching the [column][row] indexing
                // used in the loops.
                cellLabel = new String[numCols][numRows];
                data = new ArrayList[numCols][numRows];
                
                // Place the data in each cell. Add cases to IV and DV, too.
                for (int iRow=0; iRow<numRows; iRow++) {// for each row
                    for (int iCol=0; iCol<numCols; iCol++) {// for each column
                        // For example, row level A and column level X give the label "A, X".
                        cellLabel[iCol][iRow] = rowLabel[iRow] + ", " + colLabel[iCol];
                        data[iCol][iRow] = new ArrayList<>();
                        // Every case up to the DV's sample size is scanned once per cell, so the
                        // work is numRows × numCols × cases. A case whose two factor values match
                        // no label pair is skipped, and a cell with no cases keeps an empty list.
                        for (int i0=0; i0<myData.getSampleSize(DVnum); i0++) {// for each DV case
                            if( myData.getText(IV1num, i0).equals(rowLabel[iRow]) && myData.getText(IV2num, i0).equals(colLabel[iCol]))  {
                                data[iCol][iRow].add(myData.getText(DVnum, i0));
                                // The flat IV and DV lists are filled in cell order rather than
                                // the data's case order. With rows A, B and columns X, Y, the
                                // cases of A,X come first, then A,Y, B,X and B,Y. Each IV entry
                                // stays at the same index as its DV value.
                                IV[0].add( myData.getText(IV1num, i0));
                                IV[1].add( myData.getText(IV2num, i0));
                                DV.add( myData.getText(DVnum, i0));
                            }
                        }
                    }
                }

                // No minimum cell size is checked here; closing the stage lets showAndWait return
                // to the show method's caller.
                readyForAnalysis = true;
                codedData = true;
                diagStage.close();
            }                                            
        });

        //display the dialog            
        diagStage =  new Stage();
        diagStage.setScene( diagScene1r );
        diagStage.setTitle( "Specify Variables" );
        diagStage.showAndWait();

    }


    public int getNumRows() {
        return numRows;
    }

    public int getNumCols() {
        return numCols;
    }

    /**
     * Indexed [column][row]; like the other array getters, it is null on a new instance until
     * Compute has run.
     */
    public ArrayList<String>[][] getData () {
        return data;
    }

    /**
     * Element 0 holds the row factor values and element 1 the column factor values, aligned index
     * by index with getDV.
     */
    public ArrayList<String>[] getIVs() {
        return IV;
    }

    public ArrayList<String> getDV() {
        return DV;
    }

    public String getRowName() {
        return rowName;
    }

    public String getColName() {
        return colName;
    }

    public String getDVName() {
        return dvName;
    }

    public String[] getRowLabels() {
        return rowLabel;
    }

    public String[] getColLabels() {
        return colLabel;
    }

    /**
     * True only after a Compute with all three fields filled; on a new instance a false value
     * means no grouped data exists yet.
     */
    public boolean amReady() {
        return readyForAnalysis;
    }

    public boolean isCoded() {
        return codedData;
    }

    public String[][] getCellLabels() {
        return cellLabel;
    }

    /**
     * Reads the check box created in ShowStep1r, so one of the show methods must have run first;
     * the box stays unticked when it was not shown.
     */
    public boolean showLevene () {
        return doLevene.isSelected();
    }

}
