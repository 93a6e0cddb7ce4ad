package org.jalsanor.Dialogs;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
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
 * Modal dialog that picks X, Y and an optional grouping or control variable Z, then hands back
 * their vectors and labels. Call createDialog first, then one show method, and read the results
 * after it returns.
 */
public class XYZ_Dialog {

    /**
     * Becomes true only when Compute passes every check. Cancel, Escape or closing the window
     * leave it false on a fresh dialog.
     */
    private boolean runAnalysis = false;
    private Label titleLabel;
    private Label vLabel2;
    private Label vLabel3;
    private Label vLabel4;
    /**
     * Each show method sets this before the dialog appears. Until then it is zero, which any
     * vector passes.
     */
    private int minSampleSize;
    private CheckBox doPlot;
    private CheckBox doCIs;
    private CheckBox doAnova;
    private CheckBox doES;
    private CheckBox doCrit;
    private CheckBox doSupp;
    private CheckBox updateData;
    private boolean ok = true;
    private TextField XText;
    private TextField YText;
    private TextField ZText;
    private Button okButton;
    private HBox middlePanel;
    private VBox leftPanel;
    private ArrayList<String>[] data;
    private ArrayList<String> varLabel;
    private Stage dialogStage;

    public void createDialog(DataManager dMgr) {

        // Three empty vectors are made up front, so getData before a successful Compute returns
        // empty lists rather than nulls.
        data = new ArrayList[3];  // allows us to return 3 vectors
        data[0] = new ArrayList<>();
        data[1] = new ArrayList<>();
        data[2] = new ArrayList<>();
        varLabel = new ArrayList<>();

        VBox theOuterPanel = new VBox();
        theOuterPanel.setAlignment(Pos.CENTER);

        //The Title
        titleLabel = new Label("");
        titleLabel.getStyleClass().add("dialogTitle");
        titleLabel.setPadding(new Insets(10, 10, 10, 10));

        // Separator
        Separator sep1 = new Separator();

        theOuterPanel.getChildren().addAll(titleLabel, sep1);

        // The Middle region, containing left panel, a variable-selection area, and
        // variable-designation area.
        middlePanel = new HBox();
        middlePanel.setAlignment(Pos.CENTER);

        // The left panel.
        leftPanel = new VBox(10);  // not displayed in this dialog
        leftPanel.setAlignment(Pos.CENTER_LEFT);
        leftPanel.setPadding(new Insets(0, 25, 0, 10));

        ToggleGroup graphCIs = new ToggleGroup();
        doPlot = new CheckBox();
        doCIs = new CheckBox();
        doAnova = new CheckBox();
        doES = new CheckBox();
        doCrit = new CheckBox();
        doSupp = new CheckBox();
        updateData = new CheckBox();

        middlePanel.getChildren().add(leftPanel);

        //The first middle panel: variable selector with label above.
        VBox middlePanel1 = new VBox();
        middlePanel1.setAlignment(Pos.TOP_LEFT);
        Label selectVars = new Label("Variables in Data:");
        selectVars.setPadding(new Insets(0, 0, 5, 0));
        VarList varList = new VarList(dMgr, false, null, null);
        middlePanel1.getChildren().add(selectVars);
        middlePanel1.getChildren().add(varList.getPane());
        middlePanel1.setPadding(new Insets(0, 10, 0, 10));
        // Place it in the middle panel.
        middlePanel.getChildren().add(middlePanel1);

        Button doGreater1 = new Button("===>");
        Button doGreater2 = new Button("===>");
        Button doGreater3 = new Button("===>");

        //Now another selector panel with 3 text fields in it; these determine
        // which variables are used as X, Y and Z.

        VBox selectedX = new VBox();  //  X variable
        selectedX.setAlignment(Pos.TOP_LEFT);
        vLabel2 = new Label();
        vLabel2.setPadding(new Insets(0, 0, 5, 0));

        XText = new TextField("");
        XText.setPrefWidth(125);
        selectedX.getChildren().addAll(vLabel2, XText);

        VBox selectedY = new VBox();
        selectedY.setAlignment(Pos.TOP_LEFT);
        vLabel3 = new Label();
        vLabel3.setPadding(new Insets(0, 0, 5, 0));

        YText = new TextField("");
        YText.setPrefWidth(125);
        selectedY.getChildren().addAll(vLabel3, YText);

        VBox selectedZ = new VBox();
        selectedZ.setAlignment(Pos.TOP_LEFT);
        vLabel4 = new Label();
        vLabel4.setPadding(new Insets(0, 0, 5, 0));

        ZText = new TextField("");
        ZText.setPrefWidth(125);
        selectedZ.getChildren().addAll(vLabel4, ZText);


        //  Now the panel to assemble the selectors
        GridPane varSelectPane = new GridPane();
        varSelectPane.setHgap(10);
        varSelectPane.setVgap(15);

        varSelectPane.add(doGreater1, 0, 0);
        varSelectPane.add(selectedX, 1, 0);
        varSelectPane.add(doGreater2, 0, 1);
        varSelectPane.add(selectedY, 1, 1);
        varSelectPane.add(doGreater3, 0, 2);
        varSelectPane.add(selectedZ, 1, 2);

        GridPane.setValignment(doGreater1, VPos.BOTTOM);
        GridPane.setValignment(doGreater2, VPos.BOTTOM);
        GridPane.setValignment(doGreater3, VPos.BOTTOM);

        varSelectPane.setPadding(new Insets(0, 10, 0, 0));
        //  Place it in the outer middle panel
        middlePanel.getChildren().add(varSelectPane);

        //Now to put it all together vertically
        middlePanel.setPadding(new Insets(10, 0, 10, 0));

        theOuterPanel.getChildren().add(middlePanel);

        // The last horizontal separator
        Separator sep2 = new Separator();
        theOuterPanel.getChildren().add(sep2);

        // The bottom panel of buttons.
        HBox bottomPanel = new HBox(10);
        bottomPanel.setAlignment(Pos.CENTER);
        bottomPanel.setPadding(new Insets(10, 10, 10, 10));

        okButton = new Button("Compute");
        Button cancelButton = new Button("Cancel");
        Button resetButton = new Button("Reset");

        bottomPanel.getChildren().addAll(okButton, cancelButton, resetButton);
        theOuterPanel.getChildren().add(bottomPanel);

        Scene dialogScene = new Scene(theOuterPanel);  // Create the scene
        String sheet = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        dialogScene.getStylesheets().add(sheet);  // Apply the style sheet.

        dialogStage = new Stage();

        dialogStage.setResizable(true);
        dialogStage.setScene(dialogScene);

        // Set all the button and key event handlers .
        cancelButton.setOnAction(actionEvent -> dialogStage.close());

        // The scene captures the Escape and Enter keys.
        dialogScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                String theKey = event.getCode().toString();

                if (theKey.equals("ESCAPE")) {
                    dialogStage.close();
                }

                if (theKey.equals("ENTER")) {
                    okButton.fire();
                }
            }
        });

        // Reset clears the three fields and calls resetList on the variable list. The check boxes
        // keep their state.
        resetButton.setOnAction(actionEvent -> {
            varList.resetList();
            XText.setText("");
            YText.setText("");
            ZText.setText("");
        });


        // Only a single selected variable that is numeric is moved. Anything else is ignored
        // without a message.
        doGreater1.setOnAction(event -> {
            //Place the selected variable in X box if it's numeric

            if (varList.getNamesSelected().size() == 1) {
                String name = varList.getNamesSelected().get(0);
                int varNumber = dMgr.getVariableIndex(name);  // find the variable
                if (dMgr.getVarNumeric(varNumber)) {
                    XText.setText(name);
                    varList.delVarName(varList.getNamesSelected());
                }
            }
        });

        doGreater2.setOnAction(event -> {
            //Place the selected variable in Y box if it's numeric

            if (varList.getNamesSelected().size() == 1) {
                String name = varList.getNamesSelected().get(0);
                int varNumber = dMgr.getVariableIndex(name);  // find the variable
                if (dMgr.getVarNumeric(varNumber)) {
                    YText.setText(name);
                    varList.delVarName(varList.getNamesSelected());
                }
            }
        });

        // Z accepts a variable of any type. Only X and Y require a numeric variable.
        doGreater3.setOnAction(event -> {
            //Place the selected variable in the group box regardless

            if (varList.getNamesSelected().size() == 1) {
                String name = varList.getNamesSelected().get(0);
                ZText.setText(name);
                varList.delVarName(varList.getNamesSelected());
            }
        });

        // X and Y are required. Z is optional: when its name gives index -1, every case goes into
        // one group.
        okButton.setOnAction(actionEvent -> {
            ok = true;
            int xVar = dMgr.getVariableIndex(XText.getText());
            if (xVar == -1) ok = false;
            int yVar = dMgr.getVariableIndex(YText.getText());
            if (yVar == -1) ok = false;

            int zVar = dMgr.getVariableIndex(ZText.getText());

            if (!ok) {
                new MyDialogs();  // create the dialogs
                MyDialogs.Msg(2, "Variables not selected",
                        "You must select three variables.");
            }

            if (ok) {
                // retrieve variable labels; the group gets a generic label if no variable is given
                varLabel.clear();
                varLabel.add(dMgr.getVariableName(xVar));
                varLabel.add(dMgr.getVariableName(yVar));

                data[0] = dMgr.getVector(xVar, -1, null);
                data[1] = dMgr.getVector(yVar, -1, null);

                // For example, 10 X values give ten "0" entries, so the group vector lines up case
                // by case with X.
                if (zVar == -1) {  // there is no grouping variable
                    data[2] = new ArrayList<>();
                    for (int i = 0; i < data[0].size(); i++) {
                        data[2].add("0");  // put every case in group 0
                    }
                    // The label list always ends with three entries: x, y, then either z or
                    // "Group".
                    varLabel.add("Group");
                } else {
                    data[2] = dMgr.getVector(zVar, -1, null);
                    varLabel.add(dMgr.getVariableName(zVar));
                }

                //Look for minimum sample sizes
                for (int i = 0; i < 3; i++) {
                    if (data[i].size() < minSampleSize) ok = false;
                }

                if (!ok) {
                    MyDialogs theError = new MyDialogs();  // create the dialogs
                    MyDialogs.Msg(1,
                            "Low Sample Size",
                            "This procedure requires a sample size of " + minSampleSize + " in each group/variable.");
                } else {
                    // Only this path sets runAnalysis. A failed check keeps the dialog open for
                    // another try.
                    dialogStage.close();
                    runAnalysis = ok;
                }
            }
        });
    }

    /**
     * Multi-group scatter setup: needs at least two cases per vector, and relabels Compute as
     * Plot.
     */
    public void showMGScatterDiag() {
        minSampleSize = 2;

        titleLabel.setText("Create a Multi-Group Scatter Plot");

        vLabel2.setText("X Variable:");
        vLabel3.setText("Y Variable:");
        vLabel4.setText("Grouping Variable:");

        middlePanel.getChildren().remove(leftPanel);

        okButton.setText("Plot");

        dialogStage.setTitle("MG Scatter Plot");
        // Show the dialog and wait until the user closes it
        dialogStage.showAndWait();
    }

    /**
     * Same layout with Z relabelled as a control variable. The button keeps its Compute text.
     */
    public void showPartialCorrDiag() {
        minSampleSize = 2;

        titleLabel.setText("Compute a Partial Correlation");

        vLabel2.setText("X Variable:");
        vLabel3.setText("Y Variable:");
        vLabel4.setText("Control (Z) Variable:");

        middlePanel.getChildren().remove(leftPanel);

        dialogStage.setTitle("Partial Corr");
        // Show the dialog and wait until the user closes it
        dialogStage.showAndWait();
    }

    /**
     * The variable-name labels of the selected variables.
     * First value is x, second y, and third z.
     * @return array list of size 3
     */
    public ArrayList<String> getVarLabels() {
        return varLabel;
    }

    /**
     * Raw text of the Z field. It stays empty when no grouping variable was chosen, unlike the
     * "Group" entry in getVarLabels.
     */
    public String getGroupName() {
        return ZText.getText();
    }


    /**
     * Returns the data vectors from the dialog.
     * @return ArrayList - a three-element data array: x, y and group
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

    public boolean addData() {
        return updateData.isSelected();
    }

    public boolean runTheAnalysis() {
        return runAnalysis;
    }

}
