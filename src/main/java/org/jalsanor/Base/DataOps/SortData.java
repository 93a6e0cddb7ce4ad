/*
 * Shows a modal dialog that reorders the values of chosen variables in a DataManager, either
 * shuffling them or sorting them high-to-low or low-to-high as numbers or as text. The Sort
 * handler validates the choices and stores them in fields (selected variables, their count, the
 * key variable), which the two sort routines then read. Row sorting moves whole rows of the
 * selected variables by one key variable, while column sorting orders each selected variable on
 * its own values. Both wrap entries in SortDataClass, sort with its comparators and write the text
 * back, over the original columns or into columns past the last variable.
 */
package org.jalsanor.Base.DataOps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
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

public class SortData {

    private RadioButton sortAsc, sortDes, sortRnd;
    private RadioButton numericData, textData;
    private RadioButton sortRows, sortCols;
    private CheckBox overData;
    /**
     * Filled when Sort is pressed; numSelected caches its size and keySelected holds the key
     * variable's index, which is 0 whenever random order is chosen.
     */
    private ArrayList<Integer> varSelected;
    private ArrayList<SortDataClass> sortData;
    private int keySelected, numSelected;

    /**
     * Resolved relative to the StatsHomework class when the object is built, so a missing
     * stylesheet fails at construction rather than when the dialog opens.
     */
    private final String css = StatsHomework.class.getResource("DataDialog.css").toExternalForm();
    
    /**
     * Builds the dialog and blocks in showAndWait until it closes, returning at once with a
     * message when there are no variables. The Sort handler may run several times, since the stage
     * only closes after a sort goes through.
     */
    public void SortDataClassDialog(final DataManager dm) {

        if (dm.getCurrentVariables() < 1) {
            MyDialogs.Msg(2, "No Data", "You must have at least one variable to use this procedure.");
            return;
        }

        varSelected = new ArrayList<>();

        // The container for the dialog
        VBox dialogPane = new VBox(10);
        dialogPane.setAlignment(Pos.CENTER);
        dialogPane.setPadding(new Insets(10, 10, 10, 10));

        Label dlgTitle = new Label("Sort Data");
        dlgTitle.getStyleClass().add("dialogTitle");
        dialogPane.getChildren().add(dlgTitle);

        Separator sep = new Separator();
        dialogPane.getChildren().add(sep);

        HBox choicePane = new HBox(20);

        VBox choices = new VBox(5);
        choices.setAlignment(Pos.CENTER_LEFT);
        choicePane.setPadding(new Insets(0, 10, 0, 10));

        ToggleGroup sortToGroup = new ToggleGroup();
        sortDes = new RadioButton("Sort From High To Low");
        sortAsc = new RadioButton("Sort From Low to High");
        sortRnd = new RadioButton("Randomize The Order");
        sortAsc.setToggleGroup(sortToGroup);
        sortDes.setToggleGroup(sortToGroup);
        sortRnd.setToggleGroup(sortToGroup);
        sortDes.setSelected(true);

        Separator sepNumText = new Separator();

        ToggleGroup dataTypeGroup = new ToggleGroup();
        numericData = new RadioButton("Sort as Numeric");
        textData = new RadioButton("Sort as Text");
        numericData.setToggleGroup(dataTypeGroup);
        textData.setToggleGroup(dataTypeGroup);
        numericData.setSelected(true);

        ToggleGroup sortTypeGroup = new ToggleGroup();
        sortRows = new RadioButton("Sort Rows According to\na Sorting Key");
        sortCols = new RadioButton("Sort Values Within Each\nVariable Independently");
        sortRows.setToggleGroup(sortTypeGroup);
        sortCols.setToggleGroup(sortTypeGroup);
        sortRows.setSelected(true);

        Separator sepOverData = new Separator();
        Separator sepOverData2 = new Separator();

        overData = new CheckBox("Overwrite the Data");
        overData.setSelected(true);

        choices.getChildren().addAll(sortDes, sortAsc, sortRnd, sepNumText,
                numericData, textData, sepOverData, sortRows, sortCols,
                sepOverData2, overData);

        // Variable selections
        final VarCheckList variables = new VarCheckList(dm, false, null, null);
        // The first list picks what is sorted and starts fully selected; the second picks the key,
        // and the one-key rule is only enforced when Sort is pressed.
        final VarCheckList sortKeys = new VarCheckList(dm, false, null, null);
        variables.setAllSelected();

        VBox vars = new VBox(5);
        VBox keys = new VBox(5);

        Label varSelectionTitle = new Label("Sort These Variables");
        Label l1 = new Label("Choose 1+ variables:");
        l1.getStyleClass().add("subLabel");
        Label sortKeyTitle = new Label("Choose a Sorting Key");
        Label l2 = new Label("Choose 1 variable:");
        l2.getStyleClass().add("subLabel");
        vars.getChildren().addAll(varSelectionTitle, l1, variables.getPane());
        keys.getChildren().addAll(sortKeyTitle, l2, sortKeys.getPane());

        choicePane.getChildren().addAll(vars, choices, keys);

        dialogPane.getChildren().add(choicePane);

        Separator sep2 = new Separator();
        dialogPane.getChildren().add(sep2);

        HBox buttonSet = new HBox(10);
        buttonSet.setAlignment(Pos.CENTER);

        Button okButton = new Button("Sort");
        Button cancelButton = new Button("Close");
        buttonSet.getChildren().addAll(okButton, cancelButton);

        HBox statement = new HBox();
        statement.setAlignment(Pos.CENTER);
        
        Separator sep3 = new Separator();

        Label note = new Label("Important: Make sure to save your data before you sort your data!");

        statement.getChildren().add(note);
        
        dialogPane.getChildren().addAll(buttonSet, sep3, statement);

        Scene scene = new Scene(dialogPane);
        scene.getStylesheets().add(css);

        final Stage sortStage = new Stage();
        sortStage.setScene(scene);
        
        
        // Handle keystrokes
        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {

            @Override
            public void handle(KeyEvent event) {
                // Escape closes without sorting; Enter fires the Sort button exactly as a click
                // would.
                String key = event.getCode().toString();
                if (key.equals("ESCAPE")) {
                    sortStage.close();
                }
                if (key.equals("ENTER")) {
                    okButton.fire();
                }
            }
        });
        
        // Random order uses no key, so choosing it clears and locks the key list. Leaving it
        // re-enables the list only in row mode, so the list stays locked in column mode.
        sortRnd.selectedProperty().addListener((obs, oldVal, newVal) -> {
            if (sortRnd.isSelected()) {
                sortKeys.setNoneSelected();
                keys.setDisable(true);
            }
            else if (sortRows.isSelected()) {
                keys.setDisable(false);
            }
        });

        sortRows.setOnAction((event) -> {
            keys.setDisable(false);
        });
        
        // Each variable is sorted by its own values here, so any key choice is cleared.
        sortCols.setOnAction((event) -> {
            keys.setDisable(true);
            sortKeys.setNoneSelected();
        });

        // Every check runs even after an earlier one fails, so several messages can appear in
        // turn. If any check fails, ok ends at 0, nothing is sorted and the dialog stays open.
        okButton.setOnAction((event) -> {
            boolean success = false;
            varSelected = variables.getSelected();
            numSelected = varSelected.size();
            int cntSelected = sortKeys.getSelected().size(), ok = 1;

            if (numSelected == 0) {
                MyDialogs.Msg(2, "Variables not selected",
                        "You must select at least one variable to be sorted.");
                ok = 0;
            }
            if (cntSelected == 0 && sortRows.isSelected()
                    && !sortRnd.isSelected()) {
                MyDialogs.Msg(2, "Key not selected",
                        "You must select one variable as the sorting key.");
                ok = 0;
            }
            if (cntSelected > 1) {
                MyDialogs.Msg(2, "Too many keys",
                        "You must select only one variable that will serve "
                        + "as the sorting key.");
                ok = 0;
            }
            // In column mode keySelected keeps its previous value, which the column sort never
            // reads.
            if (sortRnd.isSelected()) {
                keySelected = 0;
            }
            else if (sortRows.isSelected() && ok != 0) {
                keySelected = sortKeys.getSelected().get(0);
            }
            // The key must be one of the sorted variables: selecting variables [0, 2] with key 1
            // is rejected.
            if (sortRows.isSelected() && !sortRnd.isSelected()) {
                int found = 0;
                for (int col = 0; col < numSelected; col++) {
                    if (varSelected.get(col) == keySelected) {
                        found = 1;
                    }
                }
                if (found == 0) {
                    MyDialogs.Msg(2, "Key not ok",
                            "You must select one of the selected variables "
                            + "to be the sorting key.");
                    ok = 0;
                }
            }

            // If the user designated the sorting key as a numeric variable
            // but actually used non-numeric data as scores, assume
            // that the sorting should be done using alphanumeric sort
            if (sortRows.isSelected() && dm.anyText(keySelected) & numericData.isSelected()) {
                MyDialogs.Msg(2, "Non-Numeric Data",
                        "You specified that your sorting key is a numeric variable.\n"
                        + "However, at least one value in this variable is non-numeric\n"
                        + "(i.e., text).  The sorting routine will treat this sorting\n"
                        + "key variable as a text/string variable and sort accordingly.");
                textData.setSelected(true);
                numericData.setSelected(false);
            }

            if (ok != 0) {
                if (sortRows.isSelected()) {
                    success = SortRows(dm);
                }
                else {
                    success = SortColumns(dm);
                }
            }

            // Both routines return true, so success follows ok; the grid is redrawn again after
            // the routine's own redraw.
            if (success) {
                dm.drawGrid();
                dm.CheckData();
                dm.setDataSaved(false);
                sortStage.close();
            }

        });

        cancelButton.setOnAction((event) -> {
            sortStage.close();
        });

        sortStage.setTitle("Sort Data");
        sortStage.showAndWait();
    }
    
    /**
     * Each row becomes one SortDataClass holding the text of every selected variable plus that
     * row's key, so values sharing a row stay together after sorting.
     */
    private boolean SortRows(DataManager dm) {
        SortDataClass sdc;
        double key = 0.0;
        String keyText = "";
        // The row count comes from the key variable, and rows of other variables past it are
        // neither read nor rewritten. Random order has no key and uses the longest selected
        // variable: lengths 4 and 7 give 7 rows.
        int sampleSize = dm.getSampleSize(keySelected);
        if (sortRnd.isSelected()) {
            sampleSize = 0;
            for (int var : varSelected) {
                sampleSize = Math.max(sampleSize, dm.getSampleSize(var));
            }
        }

        // Set the container for the data
        sortData = new ArrayList<>();
        ArrayList<String> scores;

        Random rnd = new Random();

        for (int row = 0; row < sampleSize; row++) {
            scores = new ArrayList<>(numSelected);
            
            // Fill up the scores container with the text representation of
            // the data
            for (int col = 0; col < numSelected; col++) {
                scores.add(dm.getText(varSelected.get(col), row));
            }

            // Get the sorting key
            if (sortRnd.isSelected()) {
                // Only one of key and keyText is set per mode; the other keeps its initial value,
                // which the chosen comparator never reads.
                key = rnd.nextDouble();
            }
            else if (textData.isSelected()) {
                keyText = dm.getText(keySelected, row);
            }
            else {
                key = dm.getDouble(keySelected, row);
            }
            
            // Prepare the data object for ArrayList of data
            sdc = new SortDataClass(scores, keyText, key);
            sortData.add(sdc);
        }

        // Shuffling sorts on one uniform random number per row. The direction options are
        // exclusive, so one sort runs, and Collections.sort is stable, so equal keys keep their
        // original order.
        if (sortRnd.isSelected()) {
            Collections.sort(sortData, SortDataClass.compareDoubleKey1);
        }
        if (sortAsc.isSelected()) {
            if (textData.isSelected()) {
                Collections.sort(sortData, SortDataClass.compareStringKey1);
            }
            else {
                Collections.sort(sortData, SortDataClass.compareDoubleKey1);
            }
        }
        if (sortDes.isSelected()) {
            if (textData.isSelected()) {
                Collections.sort(sortData, SortDataClass.compareStringKey2);
            }
            else {
                Collections.sort(sortData, SortDataClass.compareDoubleKey2);
            }
        }
        
        // Without overwriting, each variable shifts right by the variable count: with 5 variables,
        // sorting variables 1 and 3 writes columns 6 and 8 and leaves the originals untouched.
        int offset = 0;
        if (!overData.isSelected()) {
            offset = dm.getCurrentVariables();
        }
        
        for (int row = 0; row < sortData.size(); row++) {
            // Every row holds numSelected values in varSelected order, so col maps back to the
            // right variable; the raw list from getScores needs the toString call.
            for (int col = 0; col < sortData.get(0).getScores().size(); col++) {
                dm.setData(varSelected.get(col) + offset, row, 
                        sortData.get(row).getScores().get(col).toString());
            }
        }
        dm.drawGrid();
        return true;

    }

    /**
     * Each variable uses its own sample size and its own values as key, so lengths are kept but
     * values no longer line up by row across variables.
     */
    private boolean SortColumns(DataManager dm) {
        double key = 0.0;
        String keyText = "";
        
        int offset = 0;
        if (!overData.isSelected()) {
            offset = dm.getCurrentVariables();
        }
        
        for (int var : varSelected) {

            int sampleSize = dm.getSampleSize(var);
            // Set the container for the data
            sortData = new ArrayList<>();
            ArrayList<String> scores;

            Random rnd = new Random();

            for (int row = 0; row < sampleSize; row++) {
                // Each entry holds just this variable's value, read back at index 0 when writing.
                scores = new ArrayList<>(numSelected);

                // Fill up the scores container with the text representation of
                // the data
                scores.add(dm.getText(var, row));

                // Get the sorting key
                if (sortRnd.isSelected()) {
                    key = rnd.nextDouble();
                }
                else if (textData.isSelected()) {
                    keyText = dm.getText(var, row);
                }
                else {
                    key = dm.getDouble(var, row);
                }

                // Prepare the data object for ArrayList of data
                SortDataClass sdc = new SortDataClass(scores, keyText, key);
                sortData.add(sdc);
            }

            if (sortRnd.isSelected()) {
                Collections.sort(sortData, SortDataClass.compareDoubleKey1);
            }
            if (sortAsc.isSelected()) {
                if (textData.isSelected()) {
                    Collections.sort(sortData, SortDataClass.compareStringKey1);
                }
                else {
                    Collections.sort(sortData, SortDataClass.compareDoubleKey1);
                }
            }
            if (sortDes.isSelected()) {
                if (textData.isSelected()) {
                    Collections.sort(sortData, SortDataClass.compareStringKey2);
                }
                else {
                    Collections.sort(sortData, SortDataClass.compareDoubleKey2);
                }
            }

            for (int j = 0; j < sortData.size(); j++) {
                dm.setData(var + offset, j, sortData.get(j).getScores().get(0).toString());
            }
        }
        dm.drawGrid();
        return true;
    }
}
