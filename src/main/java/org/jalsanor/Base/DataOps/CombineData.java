/*
 * Builds a window that appends one new variable computed row by row from two or more selected
 * variables: their sum, product or mean, or the difference of exactly two. The Combine handler
 * stores the checked columns in the shared varSelected and numSelected fields before calling the
 * operation that matches the chosen radio button, so those methods depend on the handler having
 * filled the fields first. Each operation writes into the column at index getCurrentVariables(),
 * and a row becomes "..." when any of its inputs fails UniStat.isValid. Only a true result marks
 * the data unsaved, rechecks and redraws it, and closes the window.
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
import org.jalsanor.Statistics.UniStat;

public class CombineData {
    /**
     * The four operation choices share one ToggleGroup, and opt1 (sum) is selected when the window
     * opens, so the Combine handler starts with a choice in place.
     */
    RadioButton opt1;
    RadioButton opt2;
    RadioButton opt3;
    RadioButton opt4;
    /**
     * Column indices checked in the VarCheckList, set by the Combine handler; numSelected is their
     * count and is the divisor avgData uses.
     */
    ArrayList<Integer> varSelected;
    int numSelected;

    /**
     * Opens the Combine Variables window; with fewer than two variables in the data set it only
     * shows a message and returns without building anything.
     */
    public void CombineDataDialog(DataManager myData){
        if (myData.getCurrentVariables()<2){
            MyDialogs.Msg(2, "Not Enough Data",
                    "You must have at least two variables to use this procedure.");
            return;
        }
        VBox dialog = new VBox();
        dialog.setAlignment(Pos.CENTER);
        Label title = new Label("Choose an Operation and Variables");
        title.setPadding(new Insets(10, 10, 10, 10));
        title.getStyleClass().add("dialogTitle");
        dialog.getChildren().add(title);
        Separator s1 = new Separator();
        dialog.getChildren().add(s1);
        HBox varArea = new HBox();
        VBox optionBox = new VBox(10);
        optionBox.setAlignment(Pos.CENTER_LEFT);
        optionBox.setPadding(new Insets(0,25,0,10));
        ToggleGroup type = new ToggleGroup();
        opt1 = new RadioButton("Sum Variables");
        opt2 = new RadioButton("Multiply Variables");
        opt3 = new RadioButton("Average Variables");
        opt4 = new RadioButton("Compute Difference Score\n(choose 2 variables)");
        opt1.setToggleGroup(type);
        opt2.setToggleGroup(type);
        opt3.setToggleGroup(type);
        opt4.setToggleGroup(type);
        opt1.setSelected(true);
        optionBox.getChildren().addAll(opt1, opt2, opt3, opt4);
        varArea.getChildren().add(optionBox);
        VarCheckList existVars = new VarCheckList(myData,true, null, null);
        varArea.getChildren().add(existVars.getPane());
        varArea.setPadding(new Insets(10, 5, 10, 0));
        dialog.getChildren().add(varArea);
        Separator s2 = new Separator();
        dialog.getChildren().add(s2);
        HBox buttons = new HBox(10);
        buttons.setAlignment(Pos.CENTER);
        buttons.setPadding(new Insets(10, 10, 10, 10));
        Button combine = new Button("Combine");
        Button cancel = new Button("Cancel");
        buttons.getChildren().addAll(combine,cancel);
        dialog.getChildren().add(buttons);
        Scene dataDialog = new Scene(dialog);
        // The stylesheet is looked up relative to the StatsHomework class; if it is absent,
        // getResource returns null and toExternalForm throws before the window opens.
        String style = StatsHomework.class.getResource("DataDialog.css").toExternalForm();
        dataDialog.getStylesheets().add(style);
        final Stage combineStage = new Stage();
        combineStage.setScene(dataDialog);
        combineStage.setTitle("Combine Variables");
        combineStage.show();
        // Escape closes the window and Enter fires the Combine button, so the keyboard path runs
        // the same checks as a click.
        dataDialog.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent ke) {
                String theKey = ke.getCode().toString();
                if (theKey.equals("ESCAPE")) {
                    combineStage.close();
                }
                if (theKey.equals("ENTER")){
                    combine.fire();
                }
            }
        });
        combine.setOnAction(event -> {
            boolean done=false;
            varSelected = existVars.getSelected();
            numSelected = varSelected.size();
            // With fewer than two checked variables a message is shown and done stays false, so
            // the window stays open for another try.
            if (numSelected < 2){
                MyDialogs.Msg(2, "Select More Variables",
                        "You must select at least two variables to be combined.");
            } else {
                if (opt1.isSelected()) {
                    done = sumData(myData);
                } else if (opt2.isSelected()) {
                    done = multData(myData);
                } else if (opt3.isSelected()) {
                    done = avgData(myData);
                } else if (opt4.isSelected()) {
                    // diffScores returns false when the selection is not exactly two variables,
                    // which keeps the window open below.
                    done = diffScores(myData);
                }
            }
            // Only a successful operation marks the data unsaved, has DataManager recheck it,
            // redraws the grid and closes the window.
            if (done){
                myData.setDataSaved(false);
                myData.CheckData();
                myData.drawGrid();
                combineStage.close();
            }
        });
        cancel.setOnAction(event -> combineStage.close());
    }

    /**
     * Multiplies some number of numerical variables to create a combined score.
     * @param myData The DataManager instance that holds the raw data.
     */
    private boolean multData(DataManager myData){
        int j=0;
        int cases = myData.getCurrentObservations();
        // The new column is placed just past the last existing variable, and every row up to
        // getCurrentObservations() receives either a number or "...".
        int newCol = myData.getCurrentVariables();
        double newVal = 1.0;
        for (int i=0;i<cases;i++){
            // The product restarts at 1.0 for each row so nothing carries over; e.g. inputs 2 and
            // 3.5 give 7.0, written as "7.0000".
            newVal = 1.0;
            for (int col:varSelected){
                // One invalid entry replaces the running value with the missing marker and stops
                // the inner loop, so the whole row is written as "...".
                if (UniStat.isValid(myData.getText(col,i))){
                    newVal = newVal * myData.getDouble(col,i);
                } else {
                    newVal = myData.missingData;
                    break;
                }
            }
            if (newVal != myData.missingData){
                myData.setData(newCol,i,String.format("%1.4f", newVal));
            } else {
                myData.setData(newCol, i, "...");
            }
        }
        // The new variable gets this name whatever the number of inputs.
        myData.setVariableName(newCol, "A X B", true);
        myData.drawGrid();
        return true;
    }

    /**
     * Average some number of numerical variables to create a combined score.
     * @param myData The DataManager instance that holds the raw data.
     */
    private boolean avgData(DataManager myData){
        int j=0;
        int cases = myData.getCurrentObservations();
        int newCol = myData.getCurrentVariables();
        double newVal = 0.0;
        for (int i=0;i<cases;i++){
            newVal = 0.0;
            for (int col:varSelected){
                if (UniStat.isValid(myData.getText(col,i))){
                    newVal = newVal + myData.getDouble(col,i);
                } else {
                    newVal = myData.missingData;
                    break;
                }
            }
            if (newVal != myData.missingData){
                // The row total is divided by numSelected; e.g. 2, 4 and 9 sum to 15 and give
                // "5.0000". A row with any invalid input is marked missing instead, so the divisor
                // always matches the number of values summed.
                myData.setData(newCol,i,String.format("%1.4f", newVal/numSelected));
            } else {
                myData.setData(newCol, i, "...");
            }
        }
        myData.setVariableName(newCol, "Avg", true);
        myData.drawGrid();
        return true;
    }

    /**
     * Sums some number of numerical variables to create a combined score.
     * @param myData The DataManager instance that holds the raw data.
     */
    private boolean sumData(DataManager myData) {
        int j = 0;
        int cases = myData.getCurrentObservations();
        int newCol = myData.getCurrentVariables();
        double newVal = 0.0;
        for (int i = 0; i < cases; i++) {
            newVal = 0.0;
            for (int col : varSelected) {
                if (UniStat.isValid(myData.getText(col, i))) {
                    // Values are summed in selection order; e.g. 1.5 and 2.25 give "3.7500" with
                    // the four-decimal format below.
                    newVal = newVal + myData.getDouble(col, i);
                } else {
                    newVal = myData.missingData;
                    break;
                }
            }
            if (newVal != myData.missingData) {
                myData.setData(newCol, i, String.format("%1.4f", newVal));
            } else {
                myData.setData(newCol, i, "...");
            }
        }
        myData.setVariableName(newCol, "Sum", true);
        myData.drawGrid();
        return true;
    }

    /**
     * Create a difference score from two variables.
     * @param myData The DataManager instance that holds the raw data.
     */
    private boolean diffScores(DataManager myData) {
        boolean result = false;
        // Exactly two variables are required; any other count shows a message and returns false so
        // the window stays open.
        if (varSelected.size() != 2) {
            new MyDialogs();
            MyDialogs.Msg(1, "Choose 2 Variables",
                    "You must choose two variables to compute a difference score.");
            return result;
        } else {
            int j = 0;
            int cases = myData.getCurrentObservations();
            int newCol = myData.getCurrentVariables();
            double newVal = 0.0;
            double diff=0.0;
            double col1;
            double col2;
            for (int i = 0; i < cases; i++) {
                // Each side is read on its own so that either one being invalid can be tested in
                // the check below.
                if (UniStat.isValid(myData.getText(varSelected.get(0), i))) {
                    col1 = myData.getDouble(varSelected.get(0), i);
                } else {
                    col1 = myData.missingData;
                }
                if (UniStat.isValid(myData.getText(varSelected.get(1), i))) {
                    col2 = myData.getDouble(varSelected.get(1), i);
                } else {
                    col2 = myData.missingData;
                }
                if (col1 != myData.missingData && col2 != myData.missingData) {
                    // The result is the first entry of the selection minus the second; e.g. 10 and
                    // 4 give "6.0000". Which variable is first follows the order returned by
                    // VarCheckList.getSelected.
                    myData.setData(newCol, i, String.format("%1.4f", col1 - col2));
                } else {
                    myData.setData(newCol, i, "...");
                }
            }
            myData.setVariableName(newCol, "Diff", true);
        }
        // Reached only after both columns have been processed, so this path reports success.
        return true;
    }
}
