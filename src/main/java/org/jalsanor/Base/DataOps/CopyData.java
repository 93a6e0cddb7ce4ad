/*
 * Opens a window for picking one or more existing variables and appends a copy of each as a new
 * column. The Copy handler stores the checked column indices in varSelected before calling
 * copyData, which reads that field. Cell text is copied as stored, so entries that are not valid
 * numbers come across unchanged. A successful copy marks the data unsaved and closes the window.
 */
package org.jalsanor.Base.DataOps;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarCheckList;

/**
 * CopyData allows a researcher to copy or duplicate an existing variable,
 * which could be helpful when data transformations need to be used in multiple ways.
 */
public class CopyData {
    ArrayList<Integer> varSelected;
    int numSelected;

    /**
     * Select variables to be copied.
     * @param myData The DataManager instance for the current data set.
     */
    public void CopyDataDialog(DataManager myData){
        // With no variables at all there is nothing to copy, so only a message is shown and no
        // window is built.
        if (myData.getCurrentVariables()==0){
            MyDialogs.Msg(2, "Not Enough Data",
                    "You must have at least one variable to use this procedure.");
            return;
        }
        VBox dialog = new VBox();
        dialog.setAlignment(Pos.CENTER);
        Label title = new Label("Choose the Variable(s) to Copy");
        title.setPadding(new Insets(10, 10, 10, 10));
        title.getStyleClass().add("dialogTitle");
        dialog.getChildren().add(title);
        Separator s1 = new Separator();
        dialog.getChildren().add(s1);
        VarCheckList existVars = new VarCheckList(myData,false,null,null);
        StackPane varArea = new StackPane(existVars.getPane());
        varArea.setAlignment(Pos.CENTER);
        varArea .setPadding(new Insets(10, 5, 10, 0));
        dialog.getChildren().add(varArea);
        Separator s2 = new Separator();
        dialog.getChildren().add(s2);
        HBox buttons = new HBox(10);
        buttons.setAlignment(Pos.CENTER);
        buttons.setPadding(new Insets(10, 10, 10, 10));
        Button copy = new Button("Copy");
        Button cancel = new Button("Cancel");
        buttons.getChildren().addAll(copy,cancel);
        dialog.getChildren().add(buttons);
        Scene dataDialog = new Scene(dialog);
        String style = StatsHomework.class.getResource("DataDialog.css").toExternalForm();
        dataDialog.getStylesheets().add(style);
        final Stage copyStage = new Stage();
        copyStage.setScene(dataDialog);
        copyStage.setTitle("Copy Variables");
        copyStage.show();
        // Escape closes the window and Enter fires Copy, so the keyboard runs the same selection
        // check as a click.
        dataDialog.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent ke) {
                String theKey = ke.getCode().toString();
                if (theKey.equals("ESCAPE")) {
                    copyStage.close();
                }
                if (theKey.equals("ENTER")){
                    copy.fire();
                }
            }
        });
        copy.setOnAction(event -> {
            boolean done = false;
            varSelected = existVars.getSelected();
            numSelected = varSelected.size();
            // An empty selection shows a message and leaves done false, keeping the window open.
            if (numSelected == 0) {
                MyDialogs.Msg(2, "Select More Variables",
                        "You must select at least one variable to be copied.");
            } else {
                done = copyData(myData);
            }
            if (done) {
                myData.setDataSaved(false);
                copyStage.close();
            }
        });
        cancel.setOnAction(event -> copyStage.close());
    }

    /**
     * Copies an existing variable.
     * @param myData The DataManager instance that holds the data.
     */
    private boolean copyData(DataManager myData){
        int j=0;
        int cases;
        // Copies go into consecutive columns just past the last variable; e.g. with five variables
        // and columns 1 and 3 checked, column 1 is copied to index 5 and column 3 to index 6.
        int newCol = myData.getCurrentVariables();
        for (int col:varSelected){
            // Each copy uses its source column's own sample size, so columns of different lengths
            // keep their own lengths.
            cases = myData.getSampleSize(col);
            for (int i=0;i< cases;i++){
                // No variable name is set for the copies here; only cell text is written.
                myData.setData(newCol,i,myData.getText(col,i));
            }
            newCol++;
        }
        myData.drawGrid();
        return true;
    }
}
