/*
 * Builds a reusable variable-selection dialog for group-comparison procedures and, once the user
 * confirms, hands the chosen data and options back to the caller. createDialog must run first,
 * because it builds every control and wires the handlers. One show method then sets the selection
 * limits, labels and visible option boxes for a single procedure and blocks in showAndWait.
 * Compute validates the counts, fetches one vector per group and variable from the DataManager
 * into data, and closes the stage with runAnalysis set only when every sample is large enough. For
 * the t test, a second stage sets direction and altH0, which the getNull, getAlt and getAltValue
 * getters use, while the other getters read fields and checkbox states after showAndWait returns.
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
import javafx.scene.control.RadioButton;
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
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarList;

/**
 * Holds both the widgets and the results, so the caller keeps the instance after the show method
 * returns and reads everything through the getters.
 */
public class BasicCR_Dialog {

    /**
     * Set true only by the Compute handler after every check passes; Cancel, Escape or closing the
     * window leave it false.
     */
    private boolean runAnalysis = false;

    /**
     * Controls hypothesis work in Compute: 1 (t test) makes defineH0Out build the output strings,
     * 3 passes the greater-than-zero test but builds nothing, and 0 or -1 skip the call. Show
     * methods that do not assign it keep the earlier value, which is 0 on a new instance.
     */
    private int hypothesisTest = 0;
    /**
     * Smallest size allowed for every cell of data; it is checked in Compute after the vectors
     * have been fetched.
     */
    private int minSampleSize;

    private Label currentHyp;
    private Button changeHyp;
    /**
     * Hypothesised difference μ1 − μ2 for the two-tailed test, set through Change Null Value; the
     * one-tailed hypotheses always use 0.
     */
    private double altH0 = 0;

    /**
     * All are created in createDialog, but only those a show method adds to leftPanel can be seen;
     * a box that is never shown stays unselected, so its getter returns false.
     */
    private CheckBox doPlot, doPlot2, doCIs, doES, doPostHoc, doPostHoc2, doLevene, doCrit, doSupp;

    /**
     * -1 means no grouping variable; otherwise it holds the DataManager index of the accepted
     * grouping variable, and isCoded, Compute and every hypothesis text branch on it.
     */
    private int indicatorVar = -1;
    /**
     * Distinct-value count reported by numVals when the grouping variable was accepted; it stays 1
     * if none is ever chosen.
     */
    private int numGroups = 1;
    private String indicatorVarText;

    private boolean ok = true;

    /**
     * Codes from getDummyCodes: entries 0 and 1 name μ1 and μ2 in the t-test texts, and their
     * order sets the row order of data.
     */
    private ArrayList<String> groupCode;

    private int numSelected;
    /**
     * minVars counts the grouping variable together with the dependent ones in Compute, and
     * maxVars limits additions to the dependent list; minCats and maxCats bound how many distinct
     * values a grouping variable may have.
     */
    private int minVars, maxVars;
    private int minCats, maxCats;
    /**
     * DataManager indexes of the dependent variables, re-read from the list in Compute and in
     * changeH0_TTest.
     */
    private ArrayList<Integer> varSelected;
    /**
     * Indexed [group][variable]: one row per group code when grouped, otherwise a single row, with
     * columns in varSelected order.
     */
    private ArrayList<String>[][] data;
    /**
     * Variable names in the same order as the columns of data.
     */
    private ArrayList<String> varLabel;

    private MyDialogs msgDiag;
    /**
     * Short μ1 − μ2 forms shown inside the dialogs; the two-tailed pair is rebuilt whenever altH0
     * changes.
     */
    private String posNullDiag, negNullDiag, twoNullDiag;
    private String posAltDiag, negAltDiag, twoAltDiag;
    /**
     * Full forms naming groups or variables, built by defineH0Out and returned by getNull and
     * getAlt according to direction.
     */
    private String posNullOut, negNullOut, twoNullOut;
    private String posAltOut, negAltOut, twoAltOut;

    /**
     * 0 for two-tailed, 1 when the alternative is μ1 − μ2 > 0, and -1 when it is < 0; only Done or
     * Reset in the hypothesis stage change it.
     */
    private double direction = 0;

    private Label titleLabel, vLabel1, vLabel2, vLabel3;
    private Separator sep1;
    /**
     * Kept as fields so the show methods can add option boxes, remove the left panel, or remove or
     * disable the grouping column.
     */
    private VBox leftPanel, vList3;
    private HBox middlePanel;
    private GridPane rightPanel;

    private Button okButton, selectGroupVar;

    private Stage dialogStage, tailStage;

    /**
     * Must be called once before any show method, since it creates every widget those methods
     * touch. It builds the tree core → title, middlePanel (options, source list, right grid),
     * button row, and wires handlers that share this object's fields. The stage is not shown here.
     */
    public void createDialog(DataManager dm) {

        msgDiag = new MyDialogs();  // init the message dialog

        varSelected = new ArrayList<Integer>();
        indicatorVar = -1;
        groupCode = new ArrayList<String>();
        varLabel = new ArrayList<String>();

        VBox core = new VBox();
        core.setAlignment(Pos.CENTER);

        titleLabel = new Label();
        titleLabel.getStyleClass().add("dialogTitle");
        titleLabel.setPadding(new Insets(10, 10, 10, 10));
        Separator sep0 = new Separator();
        core.getChildren().addAll(titleLabel, sep0);

        middlePanel = new HBox();
        middlePanel.setAlignment(Pos.CENTER);

        // create the left panel (plots, stats checkboxes)
        leftPanel = new VBox(10);
        leftPanel.setAlignment(Pos.CENTER_LEFT);
        currentHyp = new Label();
        changeHyp = new Button("Change Hypothesis");
        changeHyp.getStyleClass().add("smallButton");
        doPlot = new CheckBox();
        doPlot2 = new CheckBox();
        sep1 = new Separator();
        doCIs = new CheckBox();
        doES = new CheckBox();
        doPostHoc = new CheckBox();
        doPostHoc2 = new CheckBox();
        doLevene = new CheckBox();
        doCrit = new CheckBox();
        doSupp = new CheckBox();
        ToggleGroup postHoc = new ToggleGroup();
        leftPanel.setPadding(new Insets(0, 25, 0, 10));
        middlePanel.getChildren().add(leftPanel);

        // create the central var display
        VBox vList1 = new VBox();
        vList1.setAlignment(Pos.TOP_LEFT);
        vLabel1 = new Label();
        vLabel1.setPadding(new Insets(0, 0, 5, 0));
        // Source list of every data variable; both arrow buttons move names out of it, and Reset
        // restores it.
        VarList catVars = new VarList(dm, false, null, null);
        vList1.getChildren().add(vLabel1);
        vList1.getChildren().add(catVars.getPane());
        vList1.setPadding(new Insets(0, 10, 0, 10));
        middlePanel.getChildren().add(vList1);

        // add the move buttons
        Button moveToDep = new Button("===>");
        selectGroupVar = new Button("===>");

        // add the dependent var list
        VBox vList2 = new VBox();
        vList2.setAlignment(Pos.TOP_LEFT);
        vLabel2 = new Label();
        vLabel2.setPadding(new Insets(0, 0, 5, 0));
        // The dependent list starts empty, and the order of its getVarIndex result becomes the
        // column order of data.
        VarList dependVar = new VarList(dm, false, 125.0, 125.0);
        dependVar.clearList();
        vList2.getChildren().add(vLabel2);
        vList2.getChildren().add(dependVar.getPane());

        // add the indicator var field
        vList3 = new VBox();
        vList3.setAlignment(Pos.TOP_LEFT);
        vLabel3 = new Label();
        vLabel3.setPadding(new Insets(0, 0, 5, 0));
        // Only displays the chosen grouping name: nothing reads its text, so typing in it does not
        // change indicatorVar, which only the second arrow button sets.
        TextField indicatorVarField = new TextField("");
        indicatorVarField.setPrefWidth(125.0);
        vList3.getChildren().addAll(vLabel3,indicatorVarField);

        // Build the grid for the right edge
        rightPanel = new GridPane();
        rightPanel.setHgap(10);
        rightPanel.setVgap(15);
        rightPanel.add(moveToDep, 0, 0);
        rightPanel.add(vList2, 1, 0);
        rightPanel.add(selectGroupVar, 0, 1);
        rightPanel.add(vList3, 1, 1);
        GridPane.setValignment(selectGroupVar, VPos.BOTTOM);
        rightPanel.setPadding(new Insets(0, 10, 0, 0));
        middlePanel.getChildren().add(rightPanel);

        middlePanel.setPadding(new Insets(10, 0, 10, 0));

        core.getChildren().add(middlePanel);

        // bottom row with the buttons
        Separator sep3 = new Separator();
        core.getChildren().add(sep3);
        HBox bottom = new HBox(10);
        bottom.setAlignment(Pos.CENTER);
        bottom.setPadding(new Insets(10, 10, 10, 10));
        okButton = new Button("Compute");
        Button close = new Button("Cancel");
        Button clearList = new Button("Reset");
        bottom.getChildren().addAll(okButton, close, clearList);
        core.getChildren().add(bottom);

        // create and show the scene
        Scene diagScene = new Scene(core);
        // The stylesheet is resolved relative to StatsHomework's package, so it must sit beside
        // that class on the classpath.
        String diagCSS = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        diagScene.getStylesheets().add(diagCSS);
        dialogStage = new Stage();
        dialogStage.setResizable(true);
        dialogStage.setScene(diagScene);

        // Runs on key release anywhere in the scene: Escape closes without running, and Enter
        // fires Compute so the same checks apply as for a click. The KeyCode is compared by its
        // enum name.
        diagScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                String pressed = event.getCode().toString();
                if (pressed.equals("ESCAPE")) {
                    dialogStage.close();
                }
                if (pressed.equals("ENTER")) {
                    okButton.fire();
                }
            }
        });

        // Closes without touching runAnalysis, so the caller sees false.
        close.setOnAction(e -> {
            dialogStage.close();
        });

        // Returns every name to the source list and forgets the grouping variable, but leaves
        // groupCode, numGroups, varLabel, direction and altH0 unchanged; Compute fetches groupCode
        // again only when a grouping variable is set again.
        clearList.setOnAction(e -> {
            catVars.resetList();
            dependVar.clearList();
            indicatorVarField.setText("");
            this.indicatorVar = -1;
            varSelected.clear();
            numSelected = 0;
        });

        // Every non-numeric name in the selection shows its own warning and blocks the move.
        // Otherwise the whole selection is added when the dependent list currently holds fewer
        // than maxVars names; for the t test (maxVars 2), an empty list or a one-name list accepts
        // the selection and a two-name list refuses it.
        moveToDep.setOnAction(e -> {
            ArrayList<String> selList = catVars.getNamesSelected();
            // Cleared on each click so an earlier failure in another handler does not block this
            // one.
            ok = true;
            for (String st : selList) {
                int ndx = dm.getVariableIndex(st);
                if (!dm.getVarNumeric(ndx)) {
                    msgDiag.Msg(2, "Non Numeric Data",
                            "You have selected a variable that is not numeric. This procedure requires numeric data.");
                    ok = false;
                }
            }
            int numVar = dependVar.getVarIndex().size();
            if (ok && numVar < maxVars) {
                dependVar.addVarName(selList);
                catVars.delVarName(selList);
            }
        });

        // Acts only when exactly one name is selected; any other selection does nothing and shows
        // no message. The distinct-value count from numVals must lie in [minCats, maxCats]. For
        // the t test, a variable with 3 values is refused, while one with 2 becomes the grouping
        // variable, leaves the source list and has its group codes loaded.
        selectGroupVar.setOnAction(e -> {
            ok = true;
            ArrayList<String> selList = catVars.getNamesSelected();
            if (selList.size() == 1) {
                int selVar = dm.getVariableIndex(selList.get(0));
                int selGroups = dm.numVals(selVar);
                if (selGroups < minCats) {
                    msgDiag.Msg(2, "Grouping Variable",
                            "Your grouping variable must have " + minCats + " or more different values.");
                    ok = false;
                } else if (selGroups > maxCats) {
                    msgDiag.Msg(2, "Grouping Variable",
                            "Your grouping variable must have no more than " + maxCats + " different values.");
                    ok = false;
                } else {
                    indicatorVarText = selList.get(0);
                    indicatorVar = selVar;
                    numGroups = selGroups;
                    indicatorVarField.setText(indicatorVarText);
                    catVars.delVarName(catVars.getNamesSelected());
                    groupCode = dm.getDummyCodes(this.indicatorVar);
                }
            }
        });

        okButton.setOnAction(e -> {
            ok = true; // use ok to return selected variables

            varSelected = dependVar.getVarIndex();
            numSelected = varSelected.size();

            // The grouping variable counts toward minVars. For the t test (minVars 2), one test
            // variable plus a grouping variable gives 1 + 1 = 2 and passes, as do two test
            // variables without grouping; one test variable alone gives 1 and is refused.
            int numIndicatorVars = 0;
            if (indicatorVar > -1) numIndicatorVars++;
            int numVarsPlus = numSelected + numIndicatorVars;
            if (numVarsPlus < minVars) {
                msgDiag.Msg(2, "Variable Selection", "You must select at least "
                        + minVars + " variable(s) to analyze.");
                ok = false;
            }

            // Number of data rows: 1 unless a grouping variable supplies one row per group code.
            int numResponses = 1;

            if (ok) {

                /*
                    Construct the data!
                */
                varLabel.clear();
                if (numIndicatorVars != 0) { // we need dummy codes in this case

                    // Codes are fetched again so the rows follow the current codes. With codes A
                    // and B and test variable Y, data[0][0] is what getVector returns for Y with
                    // code A, and data[1][0] is what it returns with code B.
                    groupCode = dm.getDummyCodes(indicatorVar);
                    numResponses = groupCode.size();
                    data = new ArrayList[numResponses][numSelected];
                    for (int i=0; i < groupCode.size(); i++) {
                        for (int v = 0; v < numSelected; v++) {
                            data[i][v] = new ArrayList<>();
                            data[i][v] = dm.getVector(varSelected.get(v),indicatorVar,groupCode.get(i));
                        }
                    }
                    // capture the var names
                    for (int i=0; i<numSelected; i++) {
                        varLabel.add(dm.getVariableName(varSelected.get(i)));
                    }

                } else { // just one data array (per variable)
                    // Ungrouped case: a single row, with each variable fetched using index -1 and
                    // a null code.
                    data = new ArrayList[1][numSelected];
                    for (int v = 0; v < numSelected; v++) {
                        varLabel.add(dm.getVariableName(varSelected.get(v)));
                        data[0][v] = new ArrayList<>();
                        data[0][v] = dm.getVector(varSelected.get(v),-1,null);
                    }
                }
                // Must come after varSelected and groupCode are set above, because defineH0Out
                // reads both.
                if (hypothesisTest > 0) defineH0Out(dm);

                // Every cell must hold at least minSampleSize values. With a minimum of 3, groups
                // of sizes 5 and 2 fail and the dialog stays open; data already holds the fetched
                // vectors, so callers must rely on runTheAnalysis rather than on data being set.
                for (int i=0; i<numResponses; i++) {
                    for (int v=0; v<numSelected; v++) {
                        if (data[i][v].size() < minSampleSize) ok = false;
                    }
                }
                if (!ok) {
                    new MyDialogs();
                    MyDialogs.Msg(1,"Low Sample Size",
                            "This procedure requires a sample size of "
                            + minSampleSize + " in each group/variable.");
                } else {
                    // Closing the stage ends showAndWait in the show method, which returns control
                    // to the caller with runAnalysis true.
                    dialogStage.close();
                    runAnalysis = ok;
                }
            }
        });

        // ok is set first because changeH0_TTest returns early while it is false.
        changeHyp.setOnAction(e -> {
            ok = true;
            changeH0_TTest(dm, dependVar);
        });
    }

    /**
     * Configures a two-group comparison: exactly two variables including any grouping one, a
     * grouping variable with exactly two values, and at least 3 values per cell. hypothesisTest 1
     * makes Compute build the output hypotheses. This is the only show method that adds the
     * hypothesis label and button, so only the t test can open the hypothesis stage. Blocks until
     * the stage closes.
     */
    public void showTTestDiag() {
        minVars = 2;
        maxVars = 2;
        minCats = 2;
        maxCats = 2;
        minSampleSize = 3;
        titleLabel.setText("Two Independent Samples T Test");
        doPlot.setText("Boxplots / CIs");
        doPlot2.setText("Bar Chart");
        doES.setText("Effect Size Statistics");
        doCIs.setText("Confidence Intervals");
        doCrit.setText("Critical Values");
        doLevene.setText("Levene's Test");
        doSupp.setText("Supplemental Statistics");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Test Variable(s):");
        vLabel3.setText("Grouping Variable:");
        hypothesisTest = 1;
        // The one-tailed strings fix the null at 0.0, while the two-tailed pair embed altH0, which
        // Change Null Value can alter.
        posNullDiag = "\u03BC\u2081 - \u03BC\u2082 \u2264 " + "0.0";
        posAltDiag = "\u03BC\u2081 - \u03BC\u2082 > " + "0.0";
        negNullDiag = "\u03BC\u2081 - \u03BC\u2082 \u2265 " + "0.0";
        negAltDiag = "\u03BC\u2081 - \u03BC\u2082 < " + "0.0";
        twoNullDiag = "\u03BC\u2081 - \u03BC\u2082 = " + altH0;
        twoAltDiag = "\u03BC\u2081 - \u03BC\u2082 \u2260 " + altH0;
        currentHyp.setText("Two-Tailed Test:\n  Null: " + twoNullDiag + "\n  Alt:   " + twoAltDiag);
        leftPanel.getChildren().addAll(currentHyp, changeHyp, sep1, doPlot, doPlot2, doES, doCIs, doLevene, doCrit, doSupp);
        dialogStage.setTitle("T Test");
        dialogStage.showAndWait();
    }

    /**
     * Allows up to 200 dependent variables and a grouping variable with 2 to 200 values.
     * hypothesisTest 3 makes Compute call defineH0Out, which builds nothing for that value, so
     * getNull and getAlt return unset strings.
     */
    public void showCR1Diag() {
        minVars = 2;
        maxVars = 200;
        minCats = 2;
        maxCats = 200;
        minSampleSize = 3;
        titleLabel.setText("One-Factor ANOVA");
        doPlot.setText("Boxplots/CIs");
        doPlot2.setText("Bar Chart");
        doES.setText("Effect Size Statistics");
        doPostHoc.setText("HSD, Sheffe, Bonferroni");
        doPostHoc2.setText("Games-Howell Procedure");
        doCrit.setText("Critical Values");
        doLevene.setText("Levene's Test");
        doSupp.setText("Supplemental Statistics");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Dependent Variable(s):");
        vLabel3.setText("Grouping Variable:");
        hypothesisTest = 3;
        leftPanel.getChildren().addAll(doPlot, doPlot2, doES, doPostHoc, doPostHoc2, doLevene, doCrit, doSupp);
        dialogStage.setTitle("ANOVA");
        dialogStage.showAndWait();
    }
    
    /**
     * hypothesisTest -1 skips defineH0Out. No option boxes are added, so the left panel stays
     * empty and every option getter returns false.
     */
    public void showBCMDiag() {
        minVars = 2;
        maxVars = 200;
        minCats = 2;
        maxCats = 200;
        minSampleSize = 3;
        titleLabel.setText("Bar Chart (Group Means)");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Variable(s) to be Charted:");
        vLabel3.setText("Grouping Variable:");
        hypothesisTest = -1;
        okButton.setText("Plot");
        dialogStage.setTitle("Bar Chart");
        dialogStage.showAndWait();

    }
    
    
    /**
     * minVars and minCats of 1 let a single ungrouped variable pass, and allow a grouping variable
     * with only one value; each cell needs at least 5 values.
     */
    public void showHollowHistogramDiag() {
        minVars = 1;
        maxVars = 20;
        minCats = 1;
        maxCats = 20;
        minSampleSize = 5;
        titleLabel.setText("Hollow Histograms");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Variables to be Plotted:");
        vLabel3.setText("Grouping Variable:");
        dialogStage.setTitle("Histograms");
        okButton.setText("Plot");
        hypothesisTest = -1;
        dialogStage.showAndWait();
    }

    /**
     * Leaves hypothesisTest unchanged and shows only the supplemental box, relabelled for writing
     * ranks.
     */
    public void showKWDiag() {
        minVars = 2;
        maxVars = 200;
        minCats = 2;
        maxCats = 200;
        minSampleSize = 3;
        titleLabel.setText("Kruskall-Wallace Test");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Dependent Variable(s):");
        vLabel3.setText("Grouping Variable:");
        doSupp.setText("Write Ranks to Data");
        leftPanel.getChildren().addAll(doSupp);
        dialogStage.setTitle("KW Test");
        dialogStage.showAndWait();
    }

    /**
     * Removes the left panel entirely; one variable is enough, and a grouping variable needs at
     * least 2 values.
     */
    public void showDescriptiveDiag() {
        minVars = 1;
        maxVars = 200;
        minCats = 2;
        maxCats = 200;
        minSampleSize = 3;
        titleLabel.setText("Descriptive Statistics");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Test Variable(s):");
        vLabel3.setText("Grouping Variable:");
        dialogStage.setTitle("Descriptives");
        hypothesisTest = 0;
        middlePanel.getChildren().remove(leftPanel);
        dialogStage.showAndWait();
    }

    /**
     * Removes the grouping arrow and field from the grid, so only one dependent variable can be
     * chosen and Compute always takes the ungrouped path. minCats and maxCats are left as they
     * are; at least 2 values are required.
     */
    public void showGetVar(){
        minVars = 1;
        maxVars = 1;
        minSampleSize = 2;
        titleLabel.setText("Get Data");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Test Variable:");
        rightPanel.getChildren().removeAll(selectGroupVar, vList3);
        dialogStage.setTitle("Get Data");
        okButton.setText("Get Data");
        hypothesisTest = 0;
        middlePanel.getChildren().remove(leftPanel);
        dialogStage.showAndWait();
    }
    
    /**
     * Same limits as the t test, but it keeps an empty left panel and does not change
     * hypothesisTest.
     */
    public void showGetVar2(){
        minVars = 2;
        maxVars = 2;
        minCats = 2;
        maxCats = 2;
        minSampleSize = 3;
        titleLabel.setText("Get Two-Group Data");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Test Variable(s):");
        vLabel3.setText("Grouping Variable:");
        okButton.setText("Get Data");
        dialogStage.setTitle("Get Data");
        dialogStage.showAndWait();
    }

    /**
     * Allows 1 to 20 variables, optionally grouped by 2 to 20 values, and requires at least 5
     * values per cell.
     */
    public void showBoxplotDiag() {
        minVars = 1;
        maxVars = 20;
        minCats = 2;
        maxCats = 20;
        minSampleSize = 5;
        titleLabel.setText("Boxplots and Confidence Intervals");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Test Variable(s):");
        vLabel3.setText("Grouping Variable:");
        dialogStage.setTitle("Boxplots / CIs");
        hypothesisTest = 0;
        okButton.setText("Plot");
        middlePanel.getChildren().remove(leftPanel);
        dialogStage.showAndWait();
    }
    
    /**
     * Disables the grouping column rather than removing it, so only one ungrouped variable with at
     * least 5 values can be analysed.
     */
    public void showNormProbDiag() {
        minVars = 1;
        maxVars = 1;
        minCats = 1;
        maxCats = 1;
        minSampleSize = 5;
        titleLabel.setText("Normal Probability Plot");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Test Variable:");
        vLabel3.setText("Grouping Variable:");
        vList3.setDisable(true);
        selectGroupVar.setDisable(true);
        dialogStage.setTitle("Norm Prob Plot");
        hypothesisTest = 0;
        okButton.setText("Plot");
        middlePanel.getChildren().remove(leftPanel);
        dialogStage.showAndWait();
    }
    
    /**
     * Two-group limits like the t test, with only the critical-value and write-ranks boxes shown
     * and hypothesisTest left unchanged.
     */
    public void showMWUDiag() {
        minVars = 2;
        maxVars = 2;
        minCats = 2;
        maxCats = 2;
        minSampleSize = 3;
        titleLabel.setText("Ranked Sums / Mann-Whitney U");
        doCrit.setText("Critical Values");
        doSupp.setText("Write Ranks to Data");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Test Variable(s):");
        vLabel3.setText("Grouping Variable:");
        leftPanel.getChildren().addAll(doCrit, doSupp);
        dialogStage.setTitle("MWU Test");
        dialogStage.showAndWait();
    }

    /**
     * Two-group limits like the t test, with no option panel.
     */
    public void showPerm2CRDiag() {
        minVars = 2;
        maxVars = 2;
        minCats = 2;
        maxCats = 2;
        minSampleSize = 3;
        titleLabel.setText("Permutation Test for Two Independent Samples");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Test Variable(s):");
        vLabel3.setText("Grouping Variable:");
        middlePanel.getChildren().remove(leftPanel);
        dialogStage.setTitle("Permutation Test");
        dialogStage.showAndWait();

    }

    /**
     * Allows 1 or 2 variables and a grouping variable with 1 or 2 values, with at least 4 values
     * per cell.
     */
    public void showBBStemLeafDiag() {
        minVars = 1;
        maxVars = 2;
        minCats = 1;
        maxCats = 2;
        minSampleSize = 4;
        titleLabel.setText("Stem-and-Leaf Plots");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Test Variable(s):");
        vLabel3.setText("Grouping Variable:");
        middlePanel.getChildren().remove(leftPanel);
        dialogStage.setTitle("Stem-Leaf Plot");
        okButton.setText("Plot");
        dialogStage.showAndWait();
    }

    /**
     * Allows 2 to 12 in total, and a grouping variable with 2 to 12 values, with no option panel.
     */
    public void showPerm3CRDiag() {
        minVars = 2;
        maxVars = 12;
        minCats = 2;
        maxCats = 12;
        minSampleSize = 3;
        titleLabel.setText("Permutation Test for Independent Samples");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Test Variable(s):");
        vLabel3.setText("Grouping Variable:");
        middlePanel.getChildren().remove(leftPanel);
        dialogStage.setTitle("Permutation Test");
        dialogStage.showAndWait();
    }

    /**
     * The dependent variables act as the levels of one factor and the grouping variable as the
     * other; each allows 2 to 6. hypothesisTest 3 behaves as in showCR1Diag.
     */
    public void showMX2Diag() {
        minVars = 2;
        maxVars = 6;
        minCats = 2;
        maxCats = 6;
        minSampleSize = 3;
        titleLabel.setText("Two-Factor Mixed ANOVA");
        doPlot.setText("Line Chart");
        doES.setText("Effect Size Statistics");
        doCrit.setText("Critical Values");
        vLabel1.setText("Variables in Data:");
        vLabel2.setText("Dependent Variables (Factor B):");
        vLabel3.setText("Grouping Variable (Factor A):");
        hypothesisTest = 3;
        leftPanel.getChildren().addAll(doPlot, doES, doCrit);
        dialogStage.setTitle("ANOVA");
        dialogStage.showAndWait();
    }

    public ArrayList<String> getVarLabels() {
        return varLabel;
    }

    /**
     * True while an accepted grouping variable is set; Reset makes it false again.
     */
    public boolean isCoded() {
        boolean isCoded = false;
        if (indicatorVar > -1) {
            isCoded = true;
        }
        return isCoded;
    }

    public ArrayList<String> getGroupLabels() {
        return groupCode;
    }

    /**
     * Returns the grouping variable's name only while isCoded holds, and null otherwise.
     */
    public String getGroupTitle() {
        if (isCoded()) return indicatorVarText;
        else return null;
    }
    /**
     * Returns the array itself, indexed [group][variable]; it is null if Compute never got past
     * the variable-count check.
     */
    public ArrayList<String>[][] getData() {
        return data;
    }

    /**
     * Comes from numVals when the grouping variable was accepted, while the number of rows in data
     * comes from the size of groupCode.
     */
    public int getNumGroups() {
        return numGroups;
    }

    /**
     * Counts only the dependent variables, not the grouping one; it is updated by Compute and
     * changeH0_TTest, and set to 0 by Reset.
     */
    public int getNumVars() {
        return numSelected;
    }

    public boolean showPlot() {
        return doPlot.isSelected();
    }

    /**
     * Both tail getters depend only on direction, so exactly one of them is true.
     */
    public boolean oneTailTest() {
        if (direction == 0) return false;
        else return true;
    }

    public boolean twoTailTest() {
        if (direction == 0) return true;
        else return false;
    }

    public double getDirection() {
        return direction;
    }

    /**
     * Picks the output string that matches direction; these strings are built only when Compute
     * runs defineH0Out for the t test, and stay null on an instance that never did.
     */
    public String getNull() {
        String returnNull;
        if(direction == -1) returnNull = negNullOut;
        else if (direction == 1) returnNull = posNullOut;
        else returnNull = twoNullOut;
        return returnNull;
    }

    public String getAlt() {
        String returnAlt;
        if(direction == -1) returnAlt = negAltOut;
        else if (direction == 1) returnAlt = posAltOut;
        else returnAlt = twoAltOut;
        return returnAlt;
    }

    /**
     * Matches the hypothesis strings: after setting a null of 1.5 and then choosing a one-tailed
     * test, this returns 0.0, and for a two-tailed test it returns 1.5.
     */
    public double getAltValue() {
        if (direction == 0) return altH0;
        else return 0.0;
    }

    public boolean showCIs() {
        return doCIs.isSelected();
    }

    public boolean showES() {
        return doES.isSelected();
    }

    public boolean showPostHoc() {
        return doPostHoc.isSelected();
    }

    public boolean showPostHoc2() {
        return doPostHoc2.isSelected();
    }

    public boolean showCrit() {
        return doCrit.isSelected();
    }

    public boolean showLevene() {
        return doLevene.isSelected();
    }

    public boolean showPlot2() {
        return doPlot2.isSelected();
    }

    public boolean showSupp() {
        return doSupp.isSelected();
    }

    /**
     * The caller checks this after the show method returns before reading any results.
     */
    public boolean runTheAnalysis() {
        return runAnalysis;
    }

    /**
     * Opens a second, non-modal stage for choosing the hypothesis. It first repeats Compute's
     * minVars check on the current lists and returns with ok false if that check fails. The texts
     * name μ1 and μ2 by group codes 0 and 1 when grouped, otherwise by the first two dependent
     * variables, so they rely on two codes or two variables being present.
     */
    private void changeH0_TTest(DataManager dm, VarList dependVar) {
        
    	// Also refreshes the fields getNumVars reads.
    	varSelected = dependVar.getVarIndex();
        numSelected = varSelected.size();
        int numIndicatorVars = 0;
        if (indicatorVar > -1) numIndicatorVars++;
        int numVarsPlus = numSelected + numIndicatorVars;
        if (numVarsPlus < minVars) {
            msgDiag.Msg(2, "Variable Selection", "You must select at least "
                    + minVars + " variable(s) to specify this option.");
            ok = false;
        }
        if (!ok) return;
        
        VBox tChange = new VBox();
        tChange.setAlignment(Pos.CENTER);
        tChange.setPadding(new Insets(10, 10, 10, 10));

        Separator sep0 = new Separator();
        Label dialogIntro = new Label("Please indicate the nature of your hypothesis test");
        dialogIntro.getStyleClass().add("dialogTitle");
        dialogIntro.setPadding(new Insets(0, 0, 10, 0));
        tChange.getChildren().addAll(dialogIntro, sep0);

        // toggle between the two-tailed and one-tailed tests
        ToggleGroup toggle1 = new ToggleGroup();

        RadioButton oneTail = new RadioButton("Two-Tailed Test:");
        RadioButton twoTail = new RadioButton("One-Tailed Test:");
        oneTail.setToggleGroup(toggle1);
        twoTail.setToggleGroup(toggle1);
        oneTail.setSelected(true); // start with the two-tailed test as default

        // create the toggle for the hypotheses
        ToggleGroup toggle2 = new ToggleGroup();
        RadioButton posHyp = new RadioButton();
        RadioButton negHyp = new RadioButton();
        RadioButton altH0Hyp = new RadioButton();
        // button to change the null value
        Button nullChange = new Button("Change Null Value");

        posHyp.setToggleGroup(toggle2);
        negHyp.setToggleGroup(toggle2);
        altH0Hyp.setToggleGroup(toggle2);
        altH0Hyp.setSelected(true);
        altH0Hyp.setStyle("-fx-border-color: black;\n"
                + "-fx-border-insets: 5;\n"
                + "-fx-border-width: 1;\n");
        posHyp.setStyle("-fx-border-color: black;\n"
                + "-fx-border-insets: 5;\n"
                + "-fx-border-width: 1;\n");
        negHyp.setStyle("-fx-border-color: black;\n"
                + "-fx-border-insets: 5;\n"
                + "-fx-border-width: 1;\n");
        Insets padding = new Insets(5, 5, 5, 5);
        altH0Hyp.setPadding(padding);
        posHyp.setPadding(padding);
        negHyp.setPadding(padding);

        // Layout for dialog
        HBox inputH = new HBox(20);
        inputH.setPadding(new Insets(10, 10, 10, 10));
        VBox twoT1 = new VBox(5);
        VBox twoT2 = new VBox(5);
        twoT2.setAlignment(Pos.CENTER);
        twoT2.setStyle("-fx-border-color: black;\n"
                + "-fx-border-insets: 5;\n"
                + "-fx-border-width: 1;\n");
        twoT2.getChildren().addAll(altH0Hyp, nullChange);
        twoT2.setPadding(new Insets(10, 10, 10, 10));
        twoT1.getChildren().addAll(oneTail, twoT2);

        VBox oneT1 = new VBox(5);
        VBox oneT2 = new VBox(5);
        oneT2.setStyle("-fx-border-color: black;\n"
                + "-fx-border-insets: 5;\n"
                + "-fx-border-width: 1;\n");
        oneT2.getChildren().addAll(posHyp, negHyp);
        oneT2.setPadding(new Insets(10, 10, 10, 10));
        oneT1.getChildren().addAll(twoTail, oneT2);

        // Starts disabled to match the default Two-Tailed choice.
        oneT2.setDisable(true); // by default
        inputH.getChildren().addAll(twoT1, oneT1);
        tChange.getChildren().add(inputH);

        // create the buttons
        Button reset = new Button("Reset");
        Button close = new Button("Cancel");
        // This local ok shadows the boolean field, which the handlers below reach as this.ok.
        Button ok = new Button("Done");
        HBox tButtons = new HBox(15);
        tButtons.setAlignment(Pos.CENTER);
        tButtons.getChildren().addAll(ok, reset, close);

        // Grouped case: codes 0 and 1 stand for the groups, in the same order Compute uses for
        // data rows.
        if (indicatorVar > -1) {
            posHyp.setText("\u03BC\u2081(" + indicatorVarText + " = " + groupCode.get(0) + ") will be greater than \u03BC\u2082("
                    + indicatorVarText + " = " + groupCode.get(1) + "):\n"
                    + "  Null: " + posNullDiag + "\n   Alt:  " + posAltDiag);
            negHyp.setText("\u03BC\u2081(" + indicatorVarText + " = " + groupCode.get(0) + ") will be less than \u03BC\u2082("
                    + indicatorVarText + " = " + groupCode.get(1) + "):\n"
                    + "  Null: " + negNullDiag + "\n"
                    + "   Alt:  " + negAltDiag);
            altH0Hyp.setText("\u03BC\u2081(" + indicatorVarText + " = " + groupCode.get(0) + ") will be different than \u03BC\u2082("
                    + indicatorVarText + " = " + groupCode.get(1) + "):\n"
                    + "  Null: " + twoNullDiag + "\n   Alt:  " + twoAltDiag);
        } else {
            posHyp.setText("\u03BC\u2081(" + dm.getVariableName(varSelected.get(0)) + ") will be greater than \u03BC\u2082("
                    + dm.getVariableName(varSelected.get(1)) + "):\n"
                    + "  Null: " + posNullDiag + "\n   Alt:  " + posAltDiag);
            negHyp.setText("\u03BC\u2081(" + dm.getVariableName(varSelected.get(0)) + ") will be less than \u03BC\u2082("
                    + dm.getVariableName(varSelected.get(1)) + "):\n"
                    + "  Null: " + negNullDiag + "\n"
                    + "   Alt:  " + negAltDiag);
            altH0Hyp.setText("\u03BC\u2081(" + dm.getVariableName(varSelected.get(0)) + ") will be different than \u03BC\u2082("
                    + dm.getVariableName(varSelected.get(1)) + "):\n"
                    + "  Null: " + twoNullDiag + "\n   Alt:  " + twoAltDiag);
        }

        tChange.getChildren().add(tButtons);
        Scene tailScene = new Scene(tChange);
        String tailCSS = StatsHomework.class.getResource("TailDialogs.css").toExternalForm();
        tailScene.getStylesheets().add(tailCSS);
        tailStage = new Stage();
        tailStage.setScene(tailScene);
        // show rather than showAndWait, so the method returns at once and every result arrives
        // later through the handlers below.
        tailStage.show();

        // EVENT MANAGEMENT for Dialog
        twoTail.setOnAction(e -> {
            oneT2.setDisable(false);
            twoT2.setDisable(true);
        });

        oneTail.setOnAction(e -> {
            oneT2.setDisable(true);
            twoT2.setDisable(false);
        });

        // Leaves direction and the main label unchanged, though a null value set with Change Null
        // Value has already been stored in altH0.
        close.setOnAction(e -> {
            tailStage.close();
        });

        // Returns to the two-tailed default with direction 0; altH0 is kept, so the label shows
        // the last null value entered.
        reset.setOnAction(e -> {
            direction = 0;
            oneT2.setDisable(true);
            twoT2.setDisable(false);
            oneTail.setSelected(true);
            altH0Hyp.setSelected(true);
            currentHyp.setText("Two-Tailed Test:\n"
                    + "  Null: " + twoNullDiag + "\n  Alt:   " + twoAltDiag);
        });
        
        // A null reply changes nothing, and text that Double.valueOf cannot parse, such as "abc",
        // is dropped without a message. A valid value such as 1.5 updates altH0, the two-tailed
        // strings and this radio's text at once, before Done is pressed.
        nullChange.setOnAction(e -> {
            new MyDialogs();
            String s = MyDialogs.Input("Input Needed","Null: \u03BC\u2081 - \u03BC\u2082 = ?");
            
            this.ok = true;
            if (s!=null) {
                boolean okVal = true;
                Double testVal = new Double (0);
                try {
                    testVal = Double.valueOf(s);
                } catch (NumberFormatException eee) {
                    okVal = false;
                }

                if (okVal) {
                    altH0 = testVal;
                    twoNullDiag = "\u03BC\u2081 - \u03BC\u2082 = " + altH0;
                    twoAltDiag = "\u03BC\u2081 - \u03BC\u2082 \u2260 " + altH0;
                    if (indicatorVar > -1) {
                        altH0Hyp.setText("\u03BC\u2081(" + indicatorVarText + " = " + groupCode.get(0) + ") will be different than "
                            + "\u03BC\u2082(" + indicatorVarText + " = " + groupCode.get(1) + ")"
                            + "\n  Null: " + twoNullDiag + "\n   Alt:  " + twoAltDiag);
                    } else {
                        altH0Hyp.setText("\u03BC\u2081(" + dm.getVariableName(varSelected.get(0)) + ") will be different than "
                            + "\u03BC\u2082(" + dm.getVariableName(varSelected.get(1)) + ")"
                            + "\n  Null: " + twoNullDiag + "\n   Alt:  " + twoAltDiag);
                    }
                }
            }
        });

        // One-Tailed with the greater hypothesis gives direction 1, and with the less hypothesis
        // gives -1. If Two-Tailed is chosen, or One-Tailed is chosen while the two-tailed
        // hypothesis is still selected in its group because no one-tailed option was clicked,
        // direction becomes 0. Since each group holds one selection, only one branch applies.
        ok.setOnAction(e -> {
            if (twoTail.isSelected() && posHyp.isSelected()) {
                currentHyp.setText("One-Tailed Test:\n"
                        + "  Null: " + posNullDiag + "\n  Alt:   " + posAltDiag);
                direction = 1;
            }
            if (twoTail.isSelected() && negHyp.isSelected()) {
                currentHyp.setText("One-Tailed Test:\n"
                        + "  Null: " + negNullDiag + "\n  Alt:   " + negAltDiag);
                direction = -1;
            }
            if (oneTail.isSelected() || altH0Hyp.isSelected()) {
                twoNullDiag = "\u03BC\u2081 - \u03BC\u2082 = " + altH0;
                twoAltDiag = "\u03BC\u2081 - \u03BC\u2082 \u2260 " + altH0;
                currentHyp.setText("Two-Tailed Test:\n"
                        + "  Null: " + twoNullDiag + "\n  Alt:   " + twoAltDiag);
                direction = 0;

            }
            tailStage.close();
        });
    }
    
    /**
     * Builds the six output hypotheses for the t test only, and is called from Compute once data
     * exists. Group codes 0 and 1, or else the first two dependent variables, label μ1 and μ2; the
     * one-tailed forms use 0, and the two-tailed forms embed altH0 as it stands when Compute runs.
     */
    private void defineH0Out(DataManager dm) {
        // need to set the necessary H0 and Ha
        if (hypothesisTest == 1) {
            if (indicatorVar > -1) {
                posNullOut = "\u03BC\u2081(" + indicatorVarText + " = " + groupCode.get(0) + ") - "
                        + "\u03BC\u2082(" + indicatorVarText + " = " + groupCode.get(1) + ") \u2264 0";
                negNullOut = "\u03BC\u2081(" + indicatorVarText + " = " + groupCode.get(0) + ") - "
                        + "\u03BC\u2082(" + indicatorVarText + " = " + groupCode.get(1) + ") \u2265 0";
                twoNullOut = "\u03BC\u2081(" + indicatorVarText + " = " + groupCode.get(0) + ") - "
                        + "\u03BC\u2082(" + indicatorVarText + " = " + groupCode.get(1) + ") = " + altH0;
                posAltOut = "\u03BC\u2081(" + indicatorVarText + " = " + groupCode.get(0) + ") - "
                        + "\u03BC\u2082(" + indicatorVarText + " = " + groupCode.get(1) + ") > 0";
                negAltOut = "\u03BC\u2081(" + indicatorVarText + " = " + groupCode.get(0) + ") - "
                        + "\u03BC\u2082(" + indicatorVarText + " = " + groupCode.get(1) + ") < 0";
                twoAltOut = "\u03BC\u2081(" + indicatorVarText + " = " + groupCode.get(0) + ") - "
                        + "\u03BC\u2082(" + indicatorVarText + " = " + groupCode.get(1) + ") \u2260 " + altH0;
            } else {
                posNullOut = "\u03BC\u2081(" + dm.getVariableName(varSelected.get(0)) + ") - "
                        + "\u03BC\u2082(" + dm.getVariableName(varSelected.get(1)) + ") \u2264 0";
                negNullOut = "\u03BC\u2081(" + dm.getVariableName(varSelected.get(0)) + ") - "
                        + "\u03BC\u2082(" + dm.getVariableName(varSelected.get(1)) + ") \u2265 0";
                twoNullOut = "\u03BC\u2081(" + dm.getVariableName(varSelected.get(0)) + ") - "
                        + "\u03BC\u2082(" + dm.getVariableName(varSelected.get(1)) + ") = " + altH0;
                posAltOut = "\u03BC\u2081(" + dm.getVariableName(varSelected.get(0)) + ") - "
                        + "\u03BC\u2082(" + dm.getVariableName(varSelected.get(1)) + ") > 0";
                negAltOut = "\u03BC\u2081(" + dm.getVariableName(varSelected.get(0)) + ") - "
                        + "\u03BC\u2082(" + dm.getVariableName(varSelected.get(1)) + ") < 0";
                twoAltOut = "\u03BC\u2081(" + dm.getVariableName(varSelected.get(0)) + ") - "
                        + "\u03BC\u2082(" + dm.getVariableName(varSelected.get(1)) + ") \u2260 " + altH0;
            }
        }
    }
}
