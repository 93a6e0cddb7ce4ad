/*
 * Shows a dialog where the user picks a coding scheme, a column label and one variable, then
 * writes the coded predictor columns for that variable into the data grid. codeDataDialog builds
 * the window and wires the keys and buttons. Pressing OK stores the checked variables in fields
 * and calls codeData. codeData reads the chosen radio button, runs Code1Var on the variable's
 * values and writes one new column per group except the reference group. The finished flag, set
 * only by codeData, tells the OK handler to mark the data unsaved and close the window.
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
import javafx.scene.control.TextField;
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
 * single indicator variable
 */

public class CodeData1 {

    /**
     * Kept as fields so that codeData can read the chosen scheme and label after the dialog has
     * been built.
     */
    private RadioButton opt1, opt2, opt3;
    private TextField codeField;
    private ArrayList<Integer> varSelected;
    private int numSelected;
    /**
     * Set to true only at the end of codeData, and nothing here resets it.
     */
    private boolean finished = false;

    public void codeDataDialog(final DataManager dm) {

        // The dialog needs at least one existing variable to choose from; otherwise it shows a
        // message and opens no window.
        if (dm.getCurrentVariables() < 1) {
            MyDialogs.Msg(2, "Not Enough Data",
                    "You must have at least one variable to use this procedure.");
            return;
        }

        VBox disp = new VBox(10);
        disp.setAlignment(Pos.CENTER);
        disp.setPadding(new Insets(10, 10, 10, 10));

        Label dialogTitle = new Label("Code One Indicator Variable");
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

        // Dummy coding is preselected, which matches the default codeType of 1 in codeData.
        opt1.setSelected(true);
        Label codeL = new Label("Code Label: ");
        // With the default label A, the new columns are named A1, A2 and so on.
        codeField = new TextField("A");
        codeField.setPrefColumnCount(4);
        HBox codeGroup = new HBox(5);
        codeGroup.setAlignment(Pos.CENTER_LEFT);
        codeGroup.setPadding(new Insets(10, 0, 0, 0));
        codeGroup.getChildren().addAll(codeL, codeField);


        options.getChildren().addAll(opt1, opt2, opt3, codeGroup);
        toprow.getChildren().add(options);

        //==================================
        VBox varlist = new VBox(5);
        Label varL = new Label("Choose one variable:");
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

        // Escape closes the window, and Enter behaves like pressing the OK button.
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

            if (numSelected < 1)
                MyDialogs.Msg(2, "Variables not selected",
                        "You must select at least one variable to be coded.");
            else codeData(dm);
            // finished is true only once codeData has run, so the window stays open after the
            // no-selection message.
            if (finished) {
                dm.setDataSaved(false);
                rescaleStage.close();
            }
        });
    }

    // =========================================================================
    private void codeData(final DataManager dm) {

        // The new columns are written starting at the index given by the current variable count.
        int currentVar = dm.getCurrentVariables();
        // Only the first selected variable is coded, even when more are checked.
        int loc = varSelected.get(0);

        // determine code type - default is dummy
        int codeType = 1;
        if (opt2.isSelected()) {
            codeType = 2;
        }
        // The three radio buttons share one toggle group, so at most one of these tests can pass.
        if (opt3.isSelected()) {
            codeType = 3;
        }

        Code1Var codes = new Code1Var();
        codes.createCodes(dm.getVector(loc, -1, null), codeType);

        ArrayList<String>[] tempVars;
        tempVars = codes.getIVs();

        // ==== set tempVars onto new data columns ====

        int size = dm.getVector(loc, -1, null).size();
        // There is one column per group except the last group in sorted order, which is the
        // reference; a variable with three levels gives two columns.
        int numTemp = tempVars.length;
        for (int i = 0; i < size; i++)
            for (int j = 0; j < numTemp; j++) {
                // The rows form the outer loop, and for each row every new column gets its value
                // at that row.
                dm.setData(currentVar + j, i, tempVars[j].get(i));
            }

        for (int i = 0; i < numTemp; i++) {
            // Each name is the label plus a 1-based index, so two columns labelled B become B1 and
            // B2.
            dm.setVariableName(currentVar + i, codeField.getText() + (i + 1), true);
        }

        // The grid is redrawn and the data checked only after all values and names are in place.
        dm.drawGrid();
        dm.CheckData();
        dm.setDataSaved(false);
        finished = true;
    }
}
