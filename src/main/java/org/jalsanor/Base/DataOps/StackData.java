/*
 * Opens a dialog that stacks two or more chosen variables into one new Outcome column, appending
 * each variable's values after the previous one's. Extra columns record where each value came
 * from: either one text column of variable names, or dummy or effect code columns with the first
 * selected variable as reference. The Begin handler stores the selection in fields that the
 * stacking routines read. Both routines write past the last existing variable and set finished,
 * which lets the handler close the dialog.
 */
package org.jalsanor.Base.DataOps;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarCheckList;

public class StackData {
    
    RadioButton opt1, opt2, opt3;
    boolean replace;
    ArrayList<Integer> varSelected;
    int numSelected;
    /**
     * Set by either stacking routine and never reset, so once true it stays true for this object.
     */
    boolean finished = false;

    @SuppressWarnings({"deprecation", "unchecked"})
    public void StackDataDialog(DataManager dm) {

        final DataManager dman = dm;

        if (dman.getCurrentVariables() < 2) {
            MyDialogs.Msg(2, "Not Enough Data", "You must have at least two variables to use this procedure.");
            return;
        }

        // The container for the dialog
        VBox dialogPane = new VBox();
        dialogPane.setAlignment(Pos.CENTER);

        Label lab = new Label("Stack Variables");
        lab.getStyleClass().add("dialogTitle");
        lab.setPadding(new Insets(10, 10, 10, 10));
        dialogPane.getChildren().add(lab);

        Separator sep = new Separator();
        dialogPane.getChildren().add(sep);

        HBox choicePane = new HBox();
        VBox choices = new VBox(10);
        choices.setAlignment(Pos.CENTER_LEFT);
        choices.setPadding(new Insets(0, 35, 0, 10));

        ToggleGroup opt = new ToggleGroup();
        opt1 = new RadioButton("Create one grouping variable");
        opt2 = new RadioButton("Create dummy codes");
        opt3 = new RadioButton("Create effect codes");
        opt1.setToggleGroup(opt);
        opt2.setToggleGroup(opt);
        opt3.setToggleGroup(opt);
        opt1.setSelected(true);

        choices.getChildren().addAll(opt1, opt2, opt3);
        choicePane.getChildren().add(choices);

        // Variable selections
        final VarCheckList variables = new VarCheckList(dm, true, null, null);

        choicePane.getChildren().add(variables.getPane());
        choicePane.setPadding(new Insets(10, 5, 10, 0));
        dialogPane.getChildren().add(choicePane);

        Separator sep2 = new Separator();
        dialogPane.getChildren().add(sep2);

        HBox buttonSet = new HBox(10);
        buttonSet.setAlignment(Pos.CENTER);
        buttonSet.setPadding(new Insets(10, 10, 10, 10));
        Button begin = new Button("Begin Operation");
        Button cancel = new Button("Cancel");
        buttonSet.getChildren().addAll(begin, cancel);
        
        dialogPane.getChildren().add(buttonSet);

        Scene scene = new Scene(dialogPane);

        String css = StatsHomework.class.getResource("DataDialog.css").toExternalForm();
        scene.getStylesheets().add(css);

        final Stage rescaleStage = new Stage();
        rescaleStage.setScene(scene);
        rescaleStage.setTitle("Stack Variables");
        // show() returns at once and the stage is not modal, so the handlers below are attached
        // after the window appears.
        rescaleStage.show();

        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                String key = event.getCode().toString();
                if (key.equals("ESCAPE")) {
                    rescaleStage.close();
                }
                if (key.equals("ENTER")) {
                    begin.fire();
                }
            }
        });

        cancel.setOnAction((event) -> {
            rescaleStage.close();
        });

        begin.setOnAction((event) -> {
            // Get variables
            varSelected = variables.getSelected();
            numSelected = varSelected.size();

            // Fewer than two picks shows a message and keeps the dialog open; the options are
            // exclusive, so at most one routine runs.
            if (numSelected < 2) {
                MyDialogs.Msg(2, "Variables not selected",
                        "You must select at least two variables to be stacked.");
            } else {

                if (opt1.isSelected()) {
                    stackAndGroup(dman);
                }
                if (opt2.isSelected()) {
                    // "0" gives dummy codes and "-1" effect codes; only the marking of the first
                    // selected variable differs.
                    stackAndDummyCode(dman, "0");
                }
                if (opt3.isSelected()) {
                    stackAndDummyCode(dman, "-1");
                }
            }

            if (finished) {
                dman.setDataSaved(false);
                rescaleStage.close();
            }
        });
    }

    /**
     * Variable A with 3 values then B with 2 gives 5 Outcome rows and Group values A, A, A, B, B;
     * each variable contributes its own sample size.
     */
    private void stackAndGroup(DataManager dman) {

        int currentVars = dman.getCurrentVariables();
        ArrayList<String> scores = new ArrayList<>();
        ArrayList<String> vName = new ArrayList<>();

        int size;
        for (int var : varSelected) {

            size = dman.getSampleSize(var);

            for (int row = 0; row < size; row++) {
                // Stack the data points
                scores.add(dman.getText(var, row));
                vName.add(dman.getVariableName(var));
            }
        }

        for (int i = 0; i < scores.size(); i++) {
            dman.setData(currentVars, i, scores.get(i));
            dman.setData(currentVars + 1, i, vName.get(i));
        }

        dman.setVariableName(currentVars, "Outcome", true);
        dman.setVariableName(currentVars + 1, "Group", true);
        // Group holds variable names, so it is marked non-numeric.
        dman.setVarNumeric(currentVars + 1, false);
        dman.drawGrid();
        dman.CheckData();
        dman.setDataSaved(false);
        finished = true;
    }

    /**
     * One code column per selected variable except the first. With A, B, C selected, A rows get
     * (0, 0) as dummy or (-1, -1) as effect codes, B rows get (1, 0) and C rows (0, 1).
     */
    private void stackAndDummyCode(DataManager dman, String group1Code) {
        int currentVars = dman.getCurrentVariables();
        ArrayList<String> scores = new ArrayList<>();
        ArrayList<String> dc[];

        int numDC = varSelected.size();

        // The handler requires two or more variables, so there is at least one code column.
        dc = new ArrayList[numDC - 1];
        for (int i = 0; i < numDC - 1; i++) {
            dc[i] = new ArrayList<>();
        }

        for (int var = 0; var < numDC; var++) {
            int sampleSize = dman.getSampleSize(varSelected.get(var));
            for (int row = 0; row < sampleSize; row++) {
                // Get scores or labels
                scores.add(dman.getText((varSelected.get(var)), row));

                if (var == 0) {
                    for (int j = 0; j < numDC - 1; j++) {
                        dc[j].add(group1Code);
                    }
                }
                else {
                    for (int j = 0; j < numDC - 1; j++) {
                        if (j == var - 1) {
                            dc[j].add("1");
                        } else {
                            dc[j].add("0");
                        }
                    }
                }
            }
        }

        // scores and every code list grow by one entry per stacked value, so they share length and
        // row index.
        for (int row = 0; row < scores.size(); row++) {
            dman.setData(currentVars, row, scores.get(row));
            for (int col = 0; col < numDC - 1; col++) {
                dman.setData(currentVars + col + 1, row, dc[col].get(row));
            }
        }

        dman.setVariableName(currentVars, "Outcome", true);

        // Columns are named Code1 to Code(numDC - 1), following the selected variables after the
        // first.
        for (int i = 0; i < numDC - 1; i++) {
            dman.setVariableName(currentVars + i + 1, "Code" + (i + 1), true);
        }

        dman.drawGrid();
        dman.CheckData();
        dman.setDataSaved(false);
        finished = true;
    }

}
