/*
 * Runs a JavaFX dialog in which the user assigns two data-set variables to the X and Y slots (or
 * Variable #1 and #2) and picks output options for one two-variable procedure. A caller may call
 * setPolyReg, must call createDialog with a DataManager to build the window, and then calls one
 * show...Diag method, which sets labels, the minimum sample size and the option controls, then
 * blocks in showAndWait. A successful Compute copies the chosen columns into data and their names
 * into varLabel and sets runAnalysis, which the caller reads along with the checkbox getters. For
 * correlation and paired t tests, a second window sets direction, which getNull and getAlt turn
 * into hypothesis strings.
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

public class XY_Dialog {

    /**
     * Validity flag for the current button press. Compute and the hypothesis window reset it to
     * true, then clear it when a variable name is not found or a sample is too small.
     */
    private boolean ok;
    /**
     * Set true only when Compute passes both the variable check and the sample-size check and
     * closes the window. Closing by Cancel, Escape or the window frame leaves it false.
     */
    private boolean runAnalysis = false;
    private ArrayList<String> varLabel;
    /**
     * Columns as strings. Index 0 is X and 1 is Y. With polyreg, 2 to 4 hold X raised to the 2nd,
     * 3rd and 4th power, in X's row order.
     */
    private ArrayList<String>[] data;
    private Label vLabel2, vLabel3;
    private Stage dialogStage;
    private Stage tailStage;
    private Label titleLabel;
    private CheckBox doPlot;
    private CheckBox doCIs;
    private CheckBox doAnova;
    private CheckBox doES;
    private CheckBox doCrit;
    private CheckBox doSupp;
    /**
     * Selects which hypothesis window the Change Hypothesis button opens. It starts true, and only
     * showCorrDiag sets it false.
     */
    private boolean doingTTest = true;
    private Label currentHyp;
    private Button changeHyp;
    /**
     * Tail of the test: 0.0 is two-tailed, 1.0 is the upper or positive tail, and -1.0 is the
     * lower or negative tail. It is only ever assigned these literal values, so the exact ==
     * checks in the getters hold.
     */
    private double direction;
    /**
     * The Diag strings are shown in the dialog. The Out strings below are returned by getNull and
     * getAlt for the caller's output.
     */
    private String posNullDiag, negNullDiag, twoNullDiag;
    private String posAltDiag, negAltDiag, twoAltDiag;
    private String posNullOut, negNullOut, twoNullOut;
    private String posAltOut, negAltOut, twoAltOut;
    /**
     * When 1, Compute rebuilds the Out strings with the chosen variable names. Only
     * showTTestRMDiag sets it.
     */
    private int hypothesisTest;
    private TextField XText, YText;
    private HBox middlepanel;
    private VBox leftpanel;
    /**
     * Set by each show method. Compute compares it only against the sizes of the X and Y columns.
     */
    private int minSampleSize;
    private CheckBox updateData;
    private CheckBox doRTO; // regression thru origin
    private boolean polyreg = false;
    /**
     * Separator used in the correlation layout. showTTestRMDiag creates its own local one instead.
     */
    private Separator sep1;

    private CheckBox addX2;
    private CheckBox addX3;
    private CheckBox addX4;

    /**
     * Starts as a two-tailed test with no rebuilding of the output strings.
     */
    public XY_Dialog() {
        this.ok = true;
        hypothesisTest = 0;
        direction = 0.0;
    }

    /**
     * Must be called before createDialog, because createDialog sizes the data array from this
     * flag.
     */
    public void setPolyReg ( boolean polyreg ) {
        this.polyreg = polyreg;
    }

    /**
     * Builds the main window and wires every handler but does not show it. The show method called
     * afterwards fills leftpanel and opens the stage. Every handler reads the fields, so they all
     * see the XText and YText values that are current when they fire.
     */
    public void createDialog(DataManager dataMan) {

        // assume var1, var2 order
        if (polyreg == true) {
            // Unchecked generic array creation. The three extra lists are replaced on every
            // successful Compute, so their contents here only matter if data is read before one.
            data = new ArrayList[5];
            data[0] = new ArrayList<String>();
            data[1] = new ArrayList<String>();
            data[2] = new ArrayList<String>();
            data[3] = new ArrayList<String>();
            data[4] = new ArrayList<String>();
        }
        else {
            data = new ArrayList[2];
            data[0] = new ArrayList<String>();
            data[1] = new ArrayList<String>();
        }
        varLabel = new ArrayList<String>();
        VBox vbox = new VBox();
        vbox.setAlignment(Pos.CENTER);
        // Placeholder title. Each show method overwrites it.
        titleLabel = new Label("Simple Linear Regression");
        titleLabel.getStyleClass().add("dialogTitle");

        titleLabel.setPadding(new Insets(10, 10, 10, 10));
        Separator sep = new Separator();
        vbox.getChildren().addAll(titleLabel, sep);
        middlepanel = new HBox();
        middlepanel.setAlignment(Pos.CENTER);

        leftpanel = new VBox(10);
        leftpanel.setAlignment(Pos.CENTER_LEFT);
        leftpanel.setPadding(new Insets(0, 25, 0, 10));

        ToggleGroup hypgroup;
        hypgroup = new ToggleGroup();

        currentHyp = new Label(); // must be defined

        changeHyp = new Button("Change Hypothesis");
        changeHyp.getStyleClass().add("smallButton");

        doPlot = new CheckBox();
        doCIs = new CheckBox();
        doAnova = new CheckBox();
        doES = new CheckBox();
        doCrit = new CheckBox();
        doSupp = new CheckBox();
        doRTO = new CheckBox("Regression Through the Origin");
        updateData = new CheckBox();

        // X^2 starts checked, so the polynomial dialog defaults to a quadratic model.
        addX2 = new CheckBox("Include X^2 term");
        addX2.setSelected(true);

        addX3 = new CheckBox("Include X^3 term");
        addX4 = new CheckBox("Include X^4 term");

        sep1 = new Separator();

        // leftpanel is added empty. The show methods either add option controls to it or remove it
        // entirely.
        middlepanel.getChildren().add(leftpanel);

        VBox vbox3 = new VBox();
        vbox3.setAlignment(Pos.TOP_LEFT);

        Label vLabel = new Label("Variables in Data:");
        vLabel.setPadding(new Insets(0, 0, 5, 0));
        VarList vlist = new VarList(dataMan, true, null, null);
        vbox3.getChildren().add(vLabel);
        vbox3.getChildren().add(vlist.getPane());
        vbox3.setPadding(new Insets(0, 10, 0, 10));
        middlepanel.getChildren().add(vbox3);

        // Each arrow copies a single selected name from the variable list into the X or Y field.
        Button bnext1 = new Button("===>");
        Button bnext2 = new Button("===>");

        VBox vbox1 = new VBox();
        vbox1.setAlignment(Pos.TOP_LEFT);
        vLabel2 = new Label();
        vLabel2.setPadding(new Insets(0, 0, 5, 0));
        XText = new TextField("");
        XText.setPrefWidth(125);
        vbox1.getChildren().addAll(vLabel2, XText);

        VBox vbox2 = new VBox();
        vbox2.setAlignment(Pos.TOP_LEFT);
        vLabel3 = new Label();
        vLabel3.setPadding(new Insets(0, 0, 5, 0));
        YText = new TextField("");
        YText.setPrefWidth(125);
        vbox2.getChildren().addAll(vLabel3, YText);

        GridPane gpane = new GridPane();
        gpane.setHgap(10);
        gpane.setVgap(15);
        gpane.add(bnext1, 0, 0);
        gpane.add(vbox1, 1, 0);
        gpane.add(bnext2, 0, 1);
        gpane.add(vbox2, 1, 1);
        GridPane.setValignment(bnext1, VPos.BOTTOM);
        GridPane.setValignment(bnext2, VPos.BOTTOM);

        gpane.setPadding(new Insets(0, 10, 0, 0));

        middlepanel.getChildren().add(gpane);
        middlepanel.setPadding(new Insets(10, 0, 10, 0));
        vbox.getChildren().add(middlepanel);
        Separator sep2 = new Separator();
        vbox.getChildren().add(sep2);

        HBox bpanel = new HBox(10);
        bpanel.setAlignment(Pos.CENTER);
        bpanel.setPadding(new Insets(10, 10, 10, 10));
        Button bOK = new Button("Compute");
        Button bCancel = new Button("Cancel");
        Button bReset = new Button("Reset");
        bpanel.getChildren().addAll(bOK, bCancel, bReset);
        vbox.getChildren().add(bpanel);

        Scene scene = new Scene(vbox);
        // The stylesheet is looked up relative to StatsHomework's package. If the resource is
        // missing, getResource returns null and toExternalForm throws a NullPointerException.
        String stylesheet = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        scene.getStylesheets().add(stylesheet);
        dialogStage = new Stage();
        dialogStage.setResizable(true);
        dialogStage.setScene(scene);
        bCancel.setOnAction(e -> dialogStage.close());
        // close on escape, compute on enter
        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                // Compares the KeyCode enum name as text. Escape behaves like Cancel. Enter fires
                // Compute, so it goes through the same validation as clicking the button.
                String code = t.getCode().toString();
                if ( code.equals("ESCAPE")  ) {
                    dialogStage.close();
                }
                if ( code.equals("ENTER")  ) {
                    bOK.fire();
                }
            } // end handle
        });
        // Empties both fields and delegates restoring the list to vlist.resetList.
        bReset.setOnAction(e -> {
            vlist.resetList();
            XText.setText("");
            YText.setText("");
        });

        bnext1.setOnAction(e -> {
            // Acts only when exactly one name is selected; zero or several selections are ignored.
            // The name is then passed to delVarName so it is taken out of the list and cannot be
            // picked for both slots.
            if (vlist.getNamesSelected().size() == 1) {
                String selectedVar = vlist.getNamesSelected().get(0);
                XText.setText(selectedVar);
                vlist.delVarName(vlist.getNamesSelected());
            }
        });

        bnext2.setOnAction(e -> {
            // Same as the X arrow, but fills the Y field.
            if (vlist.getNamesSelected().size() == 1) {
                String selectedVar = vlist.getNamesSelected().get(0);
                YText.setText(selectedVar);
                vlist.delVarName(vlist.getNamesSelected());
            }
        });

        // Compute checks that both names resolve, loads the columns, optionally builds power
        // columns and output strings, then checks sample size. The window closes only if every
        // step passes; otherwise it stays open for correction.
        bOK.setOnAction(e -> {
            ok = true;

            // An index of -1 is treated as not found. This covers an empty field as well as a
            // typed name that does not exist.
            int varNum1 = dataMan.getVariableIndex(XText.getText());
            if (varNum1 == -1) {
                ok = false;
            }
            final int varNum2 = dataMan.getVariableIndex(YText.getText());
            if (varNum2 == -1) {
                ok = false;
            }

            // A single message reports either or both missing variables.
            if (!ok) {
                MyDialogs msg1 = new MyDialogs();
                msg1.Msg(2, "Variables not selected", "You must select two variables.");
            }
            if (ok) {
                // Cleared first, so repeated Computes after a failed size check do not accumulate
                // names. Order is always X then Y.
                varLabel.clear();
                varLabel.add(dataMan.getVariableName(varNum1));
                varLabel.add(dataMan.getVariableName(varNum2));
                data[0] = dataMan.getVector(varNum1, -1, null);
                data[1] = dataMan.getVector(varNum2, -1, null);

                if (polyreg == true) {
                    data[2] = new ArrayList<String>();
                    data[3] = new ArrayList<String>();
                    data[4] = new ArrayList<String>();
                    // Each power is taken from the numeric X value and stored with six decimals.
                    // For example, x = 1.5 gives "2.250000", "3.375000" and "5.062500". All three
                    // columns are built whatever the X^2, X^3 and X^4 boxes say; the caller uses
                    // addX2Data and the related getters to choose among them.
                    for (int i = 0; i < data[0].size(); i++) {
                        data[2].add(String.format("%1.6f", Math.pow(dataMan.getDouble(varNum1, i), 2.0)));
                        data[3].add(String.format("%1.6f", Math.pow(dataMan.getDouble(varNum1, i), 3.0)));
                        data[4].add(String.format("%1.6f", Math.pow(dataMan.getDouble(varNum1, i), 4.0)));
                    }

                }

                // Runs before the size check, so the strings reflect the latest names even if the
                // check then fails.
                if (hypothesisTest == 1) defineH0Out(dataMan);

                // check on sample size
                for (int i = 0; i < 2; i++) {
                    // Only X and Y are checked. The power columns have the same length as X by
                    // construction.
                    if (data[i].size() < minSampleSize) ok = false;
                }
                // On a low sample size the dialog stays open and runAnalysis keeps its previous
                // value.
                if (!ok) {
                    MyDialogs msg = new MyDialogs();
                    msg.Msg(1, "Low Sample Size", "This procedure requires a sample " +
                            "size of " + minSampleSize + " in each group/variable.");
                }
                else {
                    dialogStage.close();
                    // ok is true on this branch, so this marks the analysis as ready to run.
                    runAnalysis = ok;
                }
            }

        });
        bCancel.setOnAction(e -> dialogStage.close());

        // Opens the non-modal tail window matching the procedure. doingTTest is false only after
        // showCorrDiag.
        changeHyp.setOnAction(e -> {
            ok = true;
            if (doingTTest) changeH0_TTest(dataMan);
            else changeH0_Corr();
        });

    }

    /**
     * Correlation setup with a minimum of 5 per variable. Its Diag and Out strings are the same
     * fixed ρ text, so the variable names never appear in the hypotheses. It resets the test to
     * two-tailed before showing.
     */
    public void showCorrDiag() {
        minSampleSize = 5;
        titleLabel.setText("Compute Pearson Correlation");
        doPlot.setText("Scatter Plot");
        doCIs.setText("Confidence Intervals");
        doCrit.setText("Critical Values");
        doSupp.setText("Supplemental Statistics");

        vLabel2.setText("Select X:");
        vLabel3.setText("Select Y:");

        // set null/alt for the dialog
        posNullDiag = "ρ \u2264 0";
        negNullDiag = "ρ \u2265 0";
        twoNullDiag = "ρ = 0";
        posAltDiag = "ρ > 0";
        negAltDiag = "ρ < 0";
        twoAltDiag = "ρ \u2260 0";
        currentHyp.setText("Two-Tailed Test:\n  Null: " + twoNullDiag + "\n  Alt:   " + twoAltDiag);

        direction = 0.0;

        // set output Strings
        posNullOut = "ρ \u2264 0";
        negNullOut = "ρ \u2265 0";
        twoNullOut = "ρ = 0";
        posAltOut = "ρ > 0";
        negAltOut = "ρ < 0";
        twoAltOut = "ρ \u2260 0";

        // Makes changeHyp open the correlation tail window, which skips the two-variable check.
        doingTTest = false;

        leftpanel.getChildren().addAll(currentHyp, changeHyp, sep1,  doPlot, doCIs,
                doCrit, doSupp);
        dialogStage.setTitle("Correlation");
        // Blocks until the window closes. After that the caller can read runTheAnalysis and the
        // getters.
        dialogStage.showAndWait();
    }

    /**
     * Regression setup with a minimum of 5. It shows no hypothesis controls, so direction stays at
     * its constructor value of 0 (two-tailed).
     */
    public void showRegDiag() {
        minSampleSize = 5;
        titleLabel.setText("Simple Linear Regression");

        vLabel2.setText("X Variable:");
        vLabel3.setText("Y Variable:");

        doPlot.setText("Scatter Plot");
        doES.setText("Effect Size Statistics");
        doAnova.setText("ANOVA");
        doCIs.setText("Confidence Intervals");
        doSupp.setText("Supplemental Statistics");
        updateData.setText("Write the predicted and residual\nvalues to the data");
        leftpanel.getChildren().addAll(doPlot, doCIs, doAnova, doSupp, updateData, doRTO);
        dialogStage.setTitle("Regression");
        dialogStage.showAndWait();
    }

    /**
     * Polynomial setup with a minimum of 5. It shows the term checkboxes with plot, ANOVA and
     * write-back options. createDialog must already have been called with polyreg true so data has
     * five slots.
     */
    public void showPolyRegDiag() {
        minSampleSize = 5;
        titleLabel.setText("Polynomial Regression");

        vLabel2.setText("X Variable:");
        vLabel3.setText("Y Variable:");

        doPlot.setText("Scatter Plot");
        doES.setText("Effect Size Statistics");
        doAnova.setText("ANOVA");
        updateData.setText("Write the predicted and residual\nvalues to the data");
        leftpanel.getChildren().addAll(addX2, addX3, addX4,  doPlot, doAnova, updateData);
        dialogStage.setTitle("Regression");
        dialogStage.showAndWait();
    }

    /**
     * Scatter plot setup with a minimum of 2. Removing leftpanel leaves only variable selection,
     * so every option getter reports its unselected default.
     */
    public void showScatterDiag() {
        minSampleSize = 2;
        titleLabel.setText("Create a Scatter Plot");
        vLabel2.setText("X Variable:");
        vLabel3.setText("Y Variable:");

        middlepanel.getChildren().remove(leftpanel);
        dialogStage.setTitle("Scatter Plot");
        dialogStage.showAndWait();
    }

    /**
     * Paired t test setup with a minimum of 4. The Diag strings use generic μ₁ and μ₂. Because
     * hypothesisTest is set to 1, a successful Compute also builds name-bearing Out strings, which
     * getNull and getAlt return.
     */
    public void showTTestRMDiag() {
        minSampleSize = 4;
        titleLabel.setText("Related/Paired Samples T Test");
        vLabel2.setText("Variable #1:");
        vLabel3.setText("Variable #2:");
        doPlot.setText("Boxplots / CIs");
        doES.setText("Effect Size Statistics");
        doCIs.setText("Confidence Intervals");
        doCrit.setText("Critical Values");
        doSupp.setText("Supplemental Statistics");
        updateData.setText("Write the difference scores\nto the data");

        // set null/alt for the dialog
        posNullDiag = "\u03bc\u2081 - \u03bc\u2082 \u2264 0";
        posAltDiag = "\u03bc\u2081 - \u03bc\u2082 > 0";
        negNullDiag = "\u03bc\u2081 - \u03bc\u2082 \u2265 0";
        negAltDiag = "\u03bc\u2081 - \u03bc\u2082 < 0";
        twoNullDiag = "\u03bc\u2081 - \u03bc\u2082 = 0";
        twoAltDiag = "\u03bc\u2081 - \u03bc\u2082 \u2260 0";
        currentHyp.setText("Two-Tailed Test:\n  Null: " + twoNullDiag + "\n  Alt:   " + twoAltDiag);

        // A local separator, separate from the sep1 field, because the field is placed only in the
        // correlation layout.
        Separator sep1 = new Separator();
        leftpanel.getChildren().addAll(currentHyp, changeHyp, sep1, doPlot, doCIs, doES, doCrit, doSupp, updateData);
        dialogStage.setTitle("T Test");
        hypothesisTest = 1; // determine what to output
        dialogStage.showAndWait();
    }

    /**
     * Signed ranks setup with a minimum of 4. Its only option is writing derived values back to
     * the data.
     */
    public void showSRankDiag() {
        minSampleSize = 4;
        titleLabel.setText("Signed Ranks Test");
        vLabel2.setText("Variable #1:");
        vLabel3.setText("Variable #2:");
        updateData.setText("Write the difference scores\n and signed ranks to the\ndata");
        leftpanel.getChildren().add(updateData);

        dialogStage.setTitle("SR Test");
        dialogStage.showAndWait();

    }


    /**
     * Sign test setup with a minimum of 4 and a single write-back option.
     */
    public void showSignTestDiag() {
        minSampleSize = 4;
        titleLabel.setText("Sign Test");
        vLabel2.setText("Variable #1:");
        vLabel3.setText("Variable #2:");
        updateData.setText("Write the signs\nto the data");
        leftpanel.getChildren().add(updateData);

        dialogStage.setTitle("Sign Test");
        dialogStage.showAndWait();

    }

    /**
     * Permutation test setup with a minimum of 4. leftpanel is removed, so only the two variables
     * are chosen.
     */
    public void showPerm2WSDiag() {
        minSampleSize = 4;
        titleLabel.setText("Permutation Test for Two Related Samples");
        vLabel2.setText("Variable #1:");
        vLabel3.setText("Variable #2:");

        middlepanel.getChildren().remove(leftpanel);

        dialogStage.setTitle("Permutation Test");
        dialogStage.showAndWait();
    }

    /**
     * Returns the X and Y names from the last Compute that passed the variable check, in that
     * order.
     */
    public ArrayList<String> getVarLabels() {
        return varLabel;
    }

    /**
     * Returns the live array. It is filled by Compute and not copied.
     */
    public ArrayList<String>[] getData() {
        return data;
    }

    public boolean showPlot() {
        return doPlot.isSelected();
    }

    public boolean showCIs() {
        return doCIs.isSelected();
    }

    public boolean showAnova() {
        return doAnova.isSelected();
    }

    public boolean showES() {
        return doES.isSelected();
    }

    public boolean showSupp() {
        return doSupp.isSelected();
    }

    public boolean showCrit() {
        return doCrit.isSelected();
    }

    /**
     * Reports the regression-through-the-origin box, which only showRegDiag displays.
     */
    public boolean RT0() {
        return doRTO.isSelected();
    }

    public boolean addData() {
        return updateData.isSelected();
    }

    public boolean addX2Data() {
        return addX2.isSelected();
    }

    public boolean addX3Data() {
        return addX3.isSelected();
    }

    public boolean addX4Data() {
        return addX4.isSelected();
    }

    /**
     * Meant to be read after a show method returns. It is false unless Compute completed.
     */
    public boolean runTheAnalysis() {
        return runAnalysis;
    }


    /**
     * Any nonzero direction (1.0 or -1.0) is a one-tailed test.
     */
    public boolean oneTailTest() {
        if (direction == 0)
            return false;
        else
            return true;
    }

    public boolean twoTailTest() {
        if (direction == 0)
            return true;
        else
            return false;
    }

    public double getDirection() {
        return direction;
    }

    /**
     * Maps direction to the null text: -1 gives the negative form, +1 the positive form, and
     * anything else the two-tailed form. For example, after choosing "less than", direction is
     * -1.0 and negNullOut is returned.
     */
    public String getNull() {
        String ho;
        if (direction == -1) {
            ho = this.negNullOut;
        }
        else if (direction == +1) {
            ho = posNullOut;
        }
        else {
            ho = twoNullOut;
        }
        return ho;
    }

    /**
     * Same mapping as getNull, but for the alternative hypothesis.
     */
    public String getAlt() {
        String ha;
        if (direction == -1) {
            ha = this.negAltOut;
        }
        else if (direction == +1) {
            ha = posAltOut;
        }
        else {
            ha = twoAltOut;
        }
        return ha;
    }


    /**
     * Needs both variables chosen first, because the option labels embed the X and Y names. It
     * opens a second, non-modal stage with a tail group and a direction group. Its result reaches
     * the dialog only through the Done handler, which updates direction and currentHyp.
     */
    private void changeH0_TTest(DataManager dataMan)  {

        ok = true;
        int varnum1 = dataMan.getVariableIndex(XText.getText());
        if (varnum1 == -1) ok = false;
        int varnum2 = dataMan.getVariableIndex(YText.getText());
        if (varnum2 == -1) ok = false;
        if (!ok) {
            MyDialogs msg1 = new MyDialogs();
            msg1.Msg(2, "Variables not selected", "You must select 2 variables to specify this option.");
        }
        if (ok == false) return;

        VBox vbox1 = new VBox();
        vbox1.setAlignment(Pos.CENTER);
        vbox1.setPadding(new Insets ( 10, 10, 10, 10));
        Separator sep = new Separator();
        Label label1 = new Label("Please indicate the nature of your hypothesis test");
        label1.getStyleClass().add("dialogTitle");
        label1.setPadding(new Insets ( 0, 0, 10, 0));
        vbox1.getChildren().addAll(label1, sep);

        ToggleGroup hypgroup2;
        hypgroup2 = new ToggleGroup();
        RadioButton twoTailed2 = new RadioButton("Two-Tailed Test:");
        RadioButton oneTailed2 = new RadioButton("One-Tailed Test:");
        twoTailed2.setToggleGroup(hypgroup2);
        oneTailed2.setToggleGroup(hypgroup2);
        // Defaults match the two-tailed state the main dialog starts in.
        twoTailed2.setSelected(true);

        ToggleGroup hypgroup3;
        hypgroup3 = new ToggleGroup();

        RadioButton mean1gt = new RadioButton();
        RadioButton mean1lt = new RadioButton();
        RadioButton mean1diff = new RadioButton();

        mean1gt.setToggleGroup(hypgroup3);
        mean1lt.setToggleGroup(hypgroup3);
        mean1diff.setToggleGroup(hypgroup3);
        mean1diff.setSelected(true);

        mean1diff.setStyle("-fx-border-color: black;\n-fx-border-insets: 5;\n-fx-border-width: 1;\n");
        mean1gt.setStyle("-fx-border-color: black;\n-fx-border-insets: 5;\n-fx-border-width: 1;\n");
        mean1lt.setStyle("-fx-border-color: black;\n-fx-border-insets: 5;\n-fx-border-width: 1;\n");

        Insets ins1 = new Insets(5,5,5,5);
        mean1diff.setPadding(ins1);
        mean1gt.setPadding(ins1);
        mean1lt.setPadding(ins1);

        HBox hbox1 = new HBox(20);
        hbox1.setPadding(new Insets ( 10, 10, 10, 10));

        VBox hvbox1 = new VBox(5);
        VBox vvbox1 = new VBox(5);
        vvbox1.setAlignment(Pos.CENTER);
        vvbox1.setStyle("-fx-border-color: black;\n-fx-border-insets: 5;\n-fx-border-width: 1;\n");
        vvbox1.getChildren().add(mean1diff);
        vvbox1.setPadding(new Insets ( 10, 10, 10, 10));
        hvbox1.getChildren().addAll(twoTailed2, vvbox1);

        VBox hvbox2 = new VBox(5);
        VBox vvbox2 = new VBox(5);
        vvbox2.setStyle("-fx-border-color: black;\n-fx-border-insets: 5;\n-fx-border-width: 1;\n");
        vvbox2.getChildren().addAll(mean1gt, mean1lt);
        vvbox2.setPadding(new Insets ( 10, 10, 10, 10));
        hvbox2.getChildren().addAll(oneTailed2, vvbox2);
        // The one-tailed choices start disabled until the One-Tailed button is picked. The tail
        // handlers below switch which box is enabled.
        vvbox2.setDisable(true);

        hbox1.getChildren().addAll(hvbox1, hvbox2);

        vbox1.getChildren().add(hbox1);

        Button breset = new Button("Reset");
        Button bcancel = new Button("Cancel");
        Button bdone = new Button("Done");
        HBox hbox2 = new HBox(15);
        hbox2.setAlignment(Pos.CENTER);
        hbox2.getChildren().addAll(bdone, breset, bcancel);

        mean1gt.setText("\u03bc\u2081(" + XText.getText() + ") will be greater than \u03bc\u2082(" + YText.getText() + "):\n  Null: " + posNullDiag +
                "\n   Alt:  " + posAltDiag);
        mean1lt.setText("\u03bc\u2081(" + XText.getText() + ") will be less than \u03bc\u2082(" + YText.getText() + "):\n  Null: " + negNullDiag +
                "\n   Alt:  " + negAltDiag);
        mean1diff.setText("\u03bc\u2081(" + XText.getText() + ") will be different than \u03bc\u2082(" + YText.getText() + "):\n  Null: "
                + twoNullDiag + "\n   Alt:  " + twoAltDiag);

        vbox1.getChildren().add(hbox2);
        final Scene mScene = new Scene(vbox1);
        String stylesheet2 = org.jalsanor.Base.StatsHomework.class.getResource("TailDialogs.css").toExternalForm();
        mScene.getStylesheets().add(stylesheet2);

        tailStage = new Stage();
        tailStage.setScene(mScene);
        // show returns at once, so this method ends before the user chooses. Any later change
        // happens in the button handlers.
        tailStage.show();

        oneTailed2.setOnAction(e ->  {
            vvbox2.setDisable(false);
            vvbox1.setDisable(true);
        });
        twoTailed2.setOnAction(e ->  {
            vvbox2.setDisable(true);
            vvbox1.setDisable(false);
        });

        bcancel.setOnAction(e -> {
            tailStage.close();
        });

        // Reset applies two-tailed at once, setting direction and the label without waiting for
        // Done.
        breset.setOnAction(e -> {
            direction = 0.0;
            vvbox2.setDisable(true);
            vvbox1.setDisable(false);
            twoTailed2.setSelected(true);
            mean1diff.setSelected(true);
            currentHyp.setText("Two-Tailed Test:\n  Null: " + twoNullDiag +
                    "\n  Alt:   " + twoAltDiag);
        });

        // The three checks run in order, and the last matching one wins. If One-Tailed is picked
        // but the direction group is still on the default two-tailed choice, the first two fail
        // and the third sets direction to 0.0. Picking One-Tailed with "greater than" gives
        // direction 1.0.
        bdone.setOnAction(e -> {

            if (oneTailed2.isSelected() && mean1gt.isSelected()) {
                currentHyp.setText("One-Tailed Test:\n  Null: " + posNullDiag + "\n  Alt:   " + posAltDiag);
                direction = 1.0;
            }

            if (oneTailed2.isSelected() && mean1lt.isSelected()) {
                currentHyp.setText("One-Tailed Test:\n  Null: " + negNullDiag + "\n  Alt:   " + negAltDiag);
                direction = -1.0;
            }

            if (twoTailed2.isSelected() || mean1diff.isSelected()) {
                // Reassigns the same paired-test text set by showTTestRMDiag, so the label matches
                // the t-test form.
                twoNullDiag = "\u03bc\u2081 - \u03bc\u2082 = 0";
                twoAltDiag = "\u03bc\u2081 - \u03bc\u2082 \u2260 0";
                currentHyp.setText("Two-Tailed Test:\n  Null: " + twoNullDiag + "\n  Alt:   " + twoAltDiag);
                direction = 0.0;
            }
            tailStage.close();
        });

    }


    /**
     * Builds name-bearing output hypotheses. With X "pre" and Y "post", posNullOut becomes
     * "μ₁(pre) - μ₂(post) ≤ 0". Called from Compute only when hypothesisTest is 1.
     */
    private void defineH0Out ( DataManager dataMan )  {

        posNullOut = "\u03bc\u2081(" + XText.getText() + ") - \u03bc\u2082(" + YText.getText() + ") \u2264 0";
        negNullOut = "\u03bc\u2081(" + XText.getText() + ") - \u03bc\u2082(" + YText.getText() + ") \u2265 0";
        twoNullOut = "\u03bc\u2081(" + XText.getText() + ") - \u03bc\u2082(" + YText.getText() + ") = 0";
        posAltOut = "\u03bc\u2081(" + XText.getText() + ") - \u03bc\u2082(" + YText.getText() + ") > 0";
        negAltOut = "\u03bc\u2081(" + XText.getText() + ") - \u03bc\u2082(" + YText.getText() + ") < 0";
        twoAltOut = "\u03bc\u2081(" + XText.getText() + ") - \u03bc\u2082(" + YText.getText() + ") \u2260 0";

    }

    /**
     * Same two-stage layout and handler logic as the t-test window. It needs no variable check
     * because its labels use only the fixed correlation text. The Out strings were fixed in
     * showCorrDiag, so only direction and currentHyp change here.
     */
    private void changeH0_Corr() {

        VBox vbox1 = new VBox();
        vbox1.setAlignment(Pos.CENTER);
        vbox1.setPadding(new Insets ( 10, 10, 10, 10));
        Separator sep = new Separator();
        Label label1 = new Label("Please indicate the nature of your hypothesis test");
        label1.getStyleClass().add("dialogTitle");
        label1.setPadding(new Insets ( 0, 0, 10, 0));
        vbox1.getChildren().addAll(label1, sep);

        ToggleGroup hypgroup2;
        hypgroup2 = new ToggleGroup();
        RadioButton twoTailed2 = new RadioButton("Two-Tailed Test:");
        RadioButton oneTailed2 = new RadioButton("One-Tailed Test:");
        twoTailed2.setToggleGroup(hypgroup2);
        oneTailed2.setToggleGroup(hypgroup2);
        twoTailed2.setSelected(true);

        ToggleGroup hypgroup3;
        hypgroup3 = new ToggleGroup();

        RadioButton mean1gt = new RadioButton();
        RadioButton mean1lt = new RadioButton();
        RadioButton mean1diff = new RadioButton();

        mean1gt.setToggleGroup(hypgroup3);
        mean1lt.setToggleGroup(hypgroup3);
        mean1diff.setToggleGroup(hypgroup3);
        mean1diff.setSelected(true);

        mean1diff.setStyle("-fx-border-color: black;\n-fx-border-insets: 5;\n-fx-border-width: 1;\n");
        mean1gt.setStyle("-fx-border-color: black;\n-fx-border-insets: 5;\n-fx-border-width: 1;\n");
        mean1lt.setStyle("-fx-border-color: black;\n-fx-border-insets: 5;\n-fx-border-width: 1;\n");

        Insets ins1 = new Insets(5,5,5,5);
        mean1diff.setPadding(ins1);
        mean1gt.setPadding(ins1);
        mean1lt.setPadding(ins1);

        HBox hbox1 = new HBox(20);
        hbox1.setPadding(new Insets ( 10, 10, 10, 10));

        VBox hvbox1 = new VBox(5);
        VBox vvbox1 = new VBox(5);
        vvbox1.setAlignment(Pos.CENTER);
        vvbox1.setStyle("-fx-border-color: black;\n-fx-border-insets: 5;\n-fx-border-width: 1;\n");
        vvbox1.getChildren().add(mean1diff);
        vvbox1.setPadding(new Insets ( 10, 10, 10, 10));
        hvbox1.getChildren().addAll(twoTailed2, vvbox1);

        VBox hvbox2 = new VBox(5);
        VBox vvbox2 = new VBox(5);
        vvbox2.setStyle("-fx-border-color: black;\n-fx-border-insets: 5;\n-fx-border-width: 1;\n");
        vvbox2.getChildren().addAll(mean1gt, mean1lt);
        vvbox2.setPadding(new Insets ( 10, 10, 10, 10));
        hvbox2.getChildren().addAll(oneTailed2, vvbox2);
        vvbox2.setDisable(true);

        hbox1.getChildren().addAll(hvbox1, hvbox2);

        vbox1.getChildren().add(hbox1);

        Button breset = new Button("Reset");
        Button bcancel = new Button("Cancel");
        Button bdone = new Button("Done");
        HBox hbox2 = new HBox(15);
        hbox2.setAlignment(Pos.CENTER);
        hbox2.getChildren().addAll(bdone, breset, bcancel);

        mean1gt.setText("The correlation will be positive:\n  Null: " + posNullDiag +
                "\n   Alt:  " + posAltDiag);
        mean1lt.setText("The correlation will be negative:\n  Null: " + negNullDiag +
                "\n   Alt:  " + negAltDiag);
        mean1diff.setText("The correlation will deviate from zero:\n  Null: "
                + twoNullDiag + "\n   Alt:  " + twoAltDiag);
        vbox1.getChildren().add(hbox2);
        final Scene mScene = new Scene(vbox1);
        String stylesheet2 = org.jalsanor.Base.StatsHomework.class.getResource("TailDialogs.css").toExternalForm();
        mScene.getStylesheets().add(stylesheet2);

        tailStage = new Stage();
        tailStage.setScene(mScene);
        tailStage.show();

        oneTailed2.setOnAction(e ->  {
            vvbox2.setDisable(false);
            vvbox1.setDisable(true);
        });
        twoTailed2.setOnAction(e ->  {
            vvbox2.setDisable(true);
            vvbox1.setDisable(false);
        });

        bcancel.setOnAction(e -> {
            tailStage.close();
        });

        breset.setOnAction(e -> {
            direction = 0.0;
            vvbox2.setDisable(true);
            vvbox1.setDisable(false);
            twoTailed2.setSelected(true);
            mean1diff.setSelected(true);
            currentHyp.setText("Two-Tailed Test:\n  Null: " + twoNullDiag +
                    "\n  Alt:   " + twoAltDiag);
        });

        // Same ordered checks as the t-test Done: the two-tailed check runs last, so it overrides
        // a one-tailed pick whenever the neutral choice is still selected.
        bdone.setOnAction(e -> {

            if (oneTailed2.isSelected() && mean1gt.isSelected()) {
                currentHyp.setText("One-Tailed Test:\n  Null: " + posNullDiag + "\n  Alt:   " + posAltDiag);
                direction = 1.0;
            }

            if (oneTailed2.isSelected() && mean1lt.isSelected()) {
                currentHyp.setText("One-Tailed Test:\n  Null: " + negNullDiag + "\n  Alt:   " + negAltDiag);
                direction = -1.0;
            }

            if (twoTailed2.isSelected() || mean1diff.isSelected()) {
                currentHyp.setText("Two-Tailed Test:\n  Null: " + twoNullDiag + "\n  Alt:   " + twoAltDiag);
                direction = 0.0;
            }
            tailStage.close();
        });
    }

}
