/*
 * Shows a dialog for choosing a coding scheme and two data columns, then appends the coded
 * predictors produced by Code2Var to the data as new columns. The OK handler reads the checked
 * variables and calls codeData, which copies both columns, runs Code2Var, writes each resulting
 * column from the first free column onward, names them and refreshes the grid. The finished field
 * is set only at the end of codeData and tells the handler whether to mark the data unsaved and
 * close the window. After a failure the dialog stays open.
 */
package org.jalsanor.Base.DataOps;

import java.net.URL;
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

/**
 * computes coded predictors: dummy (1), effect (2), contrast (3) for
 * two indicator variables, including interaction variables
 */

public class CodeData2 {

    /**
     * codeData reads these to pick the code type, so codeDataDialog must create them first.
     */
    private RadioButton opt1, opt2, opt3;
    private ArrayList<Integer> varSelected;
    private int numSelected;
    private boolean finished = false;

    public void codeDataDialog(final DataManager dm) {

        // Two columns are the minimum for choosing two indicator variables.
        if (dm.getCurrentVariables() < 2) {
            MyDialogs.Msg(2, "Not Enough Data",
                    "You must have at least two variables to use this procedure.");
            return;
        }

        VBox disp = new VBox(10);
        disp.setAlignment(Pos.CENTER);
        disp.setPadding(new Insets(10, 10, 10, 10));

        Label dialogTitle = new Label("Code Two Indicator Variables");
        dialogTitle.getStyleClass().add("dialogTitle");
        disp.getChildren().add(dialogTitle);

        Separator divide1 = new Separator();
        disp.getChildren().add(divide1);

        HBox toprow = new HBox(10);
        // -----
        VBox options = new VBox(10);
        options.setAlignment(Pos.CENTER_LEFT);
        options.setPadding(new Insets(0, 15, 0, 0));

        ToggleGroup rescaleGroup = new ToggleGroup();
        opt1 = new RadioButton("Dummy Codes");
        opt2 = new RadioButton("Simple Effect Codes");
        opt3 = new RadioButton("Contrast Codes");


        opt1.setToggleGroup(rescaleGroup);
        opt2.setToggleGroup(rescaleGroup);
        opt3.setToggleGroup(rescaleGroup);

        opt1.setSelected(true);

        options.getChildren().addAll(opt1, opt2, opt3);
        toprow.getChildren().add(options);

        //==================================
        VBox varlist = new VBox(5);
        Label varL = new Label("Choose two variables:");
        final VarCheckList varBox = new VarCheckList(dm, false, null, null);
        varlist.getChildren().addAll(varL, varBox.getPane());
        toprow.getChildren().add(varlist);
        disp.getChildren().add(toprow);
        //==================================


        Separator divide3 = new Separator();
        disp.getChildren().add(divide3);


        HBox bottom = new HBox(10);
        bottom.setAlignment(Pos.CENTER);
        Button okButton = new Button("Begin Operation");
        Button cancelButton = new Button("Cancel");
        bottom.getChildren().addAll(okButton, cancelButton);
        disp.getChildren().add(bottom);

        Scene theScene = new Scene(disp);
        URL url = StatsHomework.class.getResource("DataDialog.css");
        String css = url.toExternalForm();
        theScene.getStylesheets().add(css);

        Stage rescaleStage = new Stage();
        rescaleStage.setScene(theScene);
        rescaleStage.setTitle("Code Variables");
        rescaleStage.show();

        // Escape acts as Cancel and Enter presses the OK button, matched by key code name.
        theScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            public void handle(KeyEvent ke) {
                String key = ke.getCode().toString();
                if (key.equals("ESCAPE")) rescaleStage.close();
                if (key.equals("ENTER")) okButton.fire();
            }
        });

        cancelButton.setOnAction(e -> rescaleStage.close());

        okButton.setOnAction( e-> {
            varSelected = varBox.getSelected();
            numSelected = varSelected.size();

            // More than two checked variables pass this test, and codeData then uses only the
            // first two in the list.
            if (numSelected < 2)
                MyDialogs.Msg(2, "Variables not selected",
                        "You must select two variables to be coded.");
            else codeData(dm);
            if (finished) {
                dm.setDataSaved(false);
                rescaleStage.close();
            }
        });
    }

    // =========================================================================
    private void codeData(final DataManager dm) {

        // The current variable count serves as the index of the first new column, so the coded
        // columns are appended after the existing data.
        int currentVar = dm.getCurrentVariables();
        int loc1 = varSelected.get(0), loc2 = varSelected.get(1);

        ArrayList<String> tempVar1 = new ArrayList<String>(dm.getVector(loc1, -1, null));
        ArrayList<String> tempVar2 = new ArrayList<String>(dm.getVector(loc2, -1, null));

        // determine code type - default is dummy
        int codeType = 1;
        if (opt2.isSelected()) {
            codeType = 2;
        }
        if (opt3.isSelected()) {
            codeType = 3;
        }

        Code2Var codes = new Code2Var();
        codes.createCodes(tempVar1, tempVar2, codeType);

        ArrayList<String>[] tempVars;
        tempVars = codes.getIVs();
        // Because this Code2Var instance is new, its array is null only when the two variables
        // differ in length.
        if (tempVars == null) {     // no codes: the two variables differ in length
            MyDialogs.Msg(2, "Unequal n", "This procedure requires that each variable have an equal n.");
            return;
        }

        // ==== set tempVars onto new data columns ====

        int size = tempVar1.size();
        int numTemp = tempVars.length;

        // Code column j goes to data column currentVar + j, filled row by row for the length of
        // the first variable, which equals the second's after the check above.
        for (int i = 0; i < size; i++)
            for (int j = 0; j < numTemp; j++) {
                dm.setData(currentVar + j, i, tempVars[j].get(i));
            }

        // Names follow Code2Var's column order, so 3 A groups and 2 B groups give A1, A2, B1, I1,
        // I2. I1 is A1*B1 and I2 is A2*B1, since the interactions loop over A codes on the outside
        // and B codes on the inside.
        int temp = currentVar;
        for (int i = 0; i < codes.getNumA() - 1; i++) {
            dm.setVariableName(temp, "A" + (i + 1), true);
            temp++;
        }
        for (int j = 0; j < codes.getNumB() - 1; j++) {
            dm.setVariableName(temp, "B" + (j + 1), true);
            temp++;
        }
        for (int ij = 0; ij < (codes.getNumA() - 1) * (codes.getNumB() - 1); ij++) {
            dm.setVariableName(temp, "I" + (ij + 1), true);
            temp++;
        }

        // The redraw and data check run once, after every value and name is in place.
        dm.drawGrid();
        dm.CheckData();
        dm.setDataSaved(false);
        finished = true;
    }
}
