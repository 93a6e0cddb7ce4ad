/*
 * Shows a window that renames a chosen set of variables to one root name plus a running number.
 * ShowDialog builds a name field and a variable check list. The OK handler stores the ticked
 * indices in varSelected and calls renameVars, which reads the rootName field, so renameVars
 * depends on ShowDialog having set both fields first. On success the data are flagged unsaved and
 * the window closes; otherwise it stays open so the user can correct the input.
 */
package org.jalsanor.Base;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;

public class ChangeVarRange {

    /**
     * Indices of the variables ticked when OK was pressed, in the order getSelected returns them;
     * renameVars numbers them in that order.
     */
    private ArrayList<Integer> varSelected;
    /**
     * Created again on every ShowDialog call; renameVars takes the root name from its text.
     */
    private TextField rootName;

    /**
     * Stylesheet URL, resolved relative to StatsHomework's resources when this object is
     * constructed.
     */
    private String css = StatsHomework.class.getResource("DataDialog.css").toExternalForm();

    public void ShowDialog(DataManager gdata) {

        // With no variables only a message is shown and no window is built.
        if (gdata.getCurrentVariables() < 1) {
            MyDialogs.Msg(2, "No Data",
                    "You must have at least one entered variable to use this procedure.");
            return ;
        }

        VBox vBox = new VBox(10);
        vBox.setAlignment(Pos.CENTER);
        vBox.setPadding(new Insets(10, 10, 10, 10));
        Label dialogTitle = new Label("Choose the Variable Name and Variable(s)");
        dialogTitle.getStyleClass().add("dialogTitle");
        vBox.getChildren().add(dialogTitle);
        Separator separator = new Separator();
        vBox.getChildren().add(separator);
    // Here is the main content
	    HBox mainContent = new HBox(35);

        VBox newName = new VBox(10);
        newName.setAlignment(Pos.CENTER_LEFT);
        Label l1 = new Label("Enter a new variable name: ");
        rootName = new TextField("");
        rootName.setPrefWidth(150);
        newName.getChildren().addAll(l1, rootName);

        mainContent.getChildren().add(newName);

        // Check list of gdata's variables; its getSelected result drives the renaming.
        VarCheckList vcl = new VarCheckList(gdata, false, null, null);
        CheckBox allBox = new CheckBox("Select all variables");
        VBox checkBoxes = new VBox(5);
        checkBoxes.setAlignment(Pos.TOP_LEFT);
        checkBoxes.getChildren().addAll(allBox, vcl.getPane());
        mainContent.getChildren().add(checkBoxes);

        vBox.getChildren().add(mainContent);

        Separator separator1 = new Separator();
        vBox.getChildren().add(separator1);
        HBox controls = new HBox(10);
        controls.setAlignment(Pos.CENTER);
        Button okButton = new Button("Begin Operation");
        Button cancelButton = new Button("Cancel");
        Separator s1 = new Separator();
        controls.getChildren().addAll(s1,okButton, cancelButton);
        vBox.getChildren().add(controls);

        Scene scene = new Scene(vBox);
        scene.getStylesheets().add(css);
        final Stage rescaleStage = new Stage();
        rescaleStage.setScene(scene);
        rescaleStage.setTitle("Rename Variables");
        rescaleStage.show();

        // Handler on the whole scene: Escape closes with no change, and Enter calls fire on OK so
        // the same checks run as for a click.
        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                String key = event.getCode().toString();
                if (key.equals("ESCAPE")) {
                    rescaleStage.close();
                }
                if (key.equals("ENTER")) {
                    okButton.fire();
                }
            }
        });

        // Unticking "Select all" clears every box, including ones ticked one by one.
        allBox.setOnAction(event -> {
            if (allBox.isSelected())
                vcl.setAllSelected();
            else
                vcl.setNoneSelected();
        });

        cancelButton.setOnAction(event -> {
            rescaleStage.close();
        });

        // The window closes only when renameVars reports success; an empty selection or an empty
        // root name leaves it open.
        okButton.setOnAction(event -> {
            varSelected = vcl.getSelected();
            int nSelected = varSelected.size();
            boolean completedOperation = false;
            if (nSelected == 0) {
                MyDialogs.Msg(2, "Variable not selected",
                        "You must select at least one variable to be renamed.");
            }
            else {
                completedOperation = renameVars(gdata);
            }
            if (completedOperation) {
                gdata.setDataSaved(false);
                rescaleStage.close();
            }
        });

    }

    /**
     * Returns false and changes nothing when the root name is empty. Otherwise it names each
     * selected variable root plus count, with count starting at 1. For example, root "Score" with
     * three ticked variables gives Score1, Score2 and Score3.
     */
    private boolean renameVars(DataManager gdata) {

        boolean didIt = false;

        // make sure we can use the specified root name as a base for the renaming
        String rn = rootName.getText();
        if (rn.length() < 1) return didIt;
        String truncJn = StringUtils.truncString(rn,8);  // max of 8 characters

        // rename them one-by-one
        int count = 1;
        // count follows the selection order, not the variable index, so names run 1..n whichever
        // columns were ticked.
        for (Integer variableNumber : varSelected) {
            gdata.setVariableName(variableNumber, truncJn + count, true);
            count++;
        }

        // Redraw so the grid headers show the new names.
        gdata.drawGrid();

        didIt = true;
        gdata.setDataSaved(false);

        return didIt;
    }

}
