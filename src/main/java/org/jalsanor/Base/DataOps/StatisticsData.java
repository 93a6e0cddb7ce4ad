/*
 * Builds a dialog where the user ticks summary statistics and picks at least two variables, then
 * for each row writes every ticked statistic, computed across the chosen variables, into new
 * columns after the existing ones. AddStatsDialog creates the window and keeps the checkboxes, the
 * rounding choice and the selection in fields. The OK handler copies the selection into
 * varSelected and then calls addStats, which reads those same fields, so addStats depends on the
 * dialog having set them first. Each result is rounded to the chosen number of decimal places and
 * stored as text.
 */
package org.jalsanor.Base.DataOps;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarCheckList;
import org.jalsanor.Statistics.QuantStats;
import org.jalsanor.Statistics.UniStat;

public class StatisticsData {
    private CheckBox writeSum;
    private CheckBox writeMean;
    private CheckBox writeMdn;
    private CheckBox writeVar;
    private CheckBox writeSD;
    private CheckBox writeMin;
    private CheckBox writeMax;
    private CheckBox writeRange;
    ChoiceBox roundChoice;
    /**
     * Column indices from the variable picker; the statistics are taken across these columns
     * within each row.
     */
    ArrayList<Integer> varSelected;
    int numSelected;
    /**
     * Decimal places used by addStats; starts at 4 and keeps the last choice if the same object
     * opens the dialog again.
     */
    int round=4;

    public void AddStatsDialog(DataManager myData){
        // Row statistics across fewer than two columns are refused before any window is built.
        if(myData.getCurrentVariables()<2){
            MyDialogs.Msg(2,"Not enough Data",
                    "You must have at least two variables to use this procedure.");
            return;
        }
        String css= StatsHomework.class.getResource("RandomSamples.css").toExternalForm();

        VBox mainBox = new VBox(10);
        mainBox.setAlignment(Pos.CENTER);
        mainBox.setPadding(new Insets(10,10,10,10));
        Label title=new Label("Choose the Variables and the Statistics");
        title.getStyleClass().add("dialogTitle");
        mainBox.getChildren().add(title);
        Separator sep1=new Separator();
        mainBox.getChildren().add(sep1);

        HBox selectionBox=new HBox(55);
        selectionBox.setAlignment(Pos.CENTER);

        VBox checkBoxes=new VBox(10);
        checkBoxes.setAlignment(Pos.TOP_LEFT);

        writeSum = new CheckBox("Sum");
        writeMean = new CheckBox("Mean");
        writeVar = new CheckBox("Variance");
        writeSD = new CheckBox("Std. Dev.");
        writeMin=new CheckBox("Minimum");
        writeMax=new CheckBox("Maximum");
        writeMdn=new CheckBox("Median");
        writeRange=new CheckBox("Range");

        checkBoxes.getChildren().addAll(writeSum,writeMean,writeMdn,writeVar,writeSD,writeMin,writeMax,writeRange);
        selectionBox.getChildren().add(checkBoxes);

        VarCheckList moveVars = new VarCheckList(myData,true,null,null);
        selectionBox.getChildren().add(moveVars.getPane());
        mainBox.getChildren().add(selectionBox);
        Separator roundSep=new Separator();
        mainBox.getChildren().add(roundSep);
        HBox ndpBox=new HBox(5);
        ndpBox.setAlignment(Pos.BASELINE_LEFT);
        Label ndpLabel=new Label("Number of Decimal Places to Round Statistics: ");
        roundChoice=new ChoiceBox(FXCollections.observableArrayList(
               0,1,2,3,4,5,6,7,8));
        // Preselects the current rounding so the choice box matches what addStats will use.
        roundChoice.setValue(round);
        ndpBox.getChildren().addAll(ndpLabel,roundChoice);
        Separator roundSep2=new Separator();
        mainBox.getChildren().addAll(ndpBox,roundSep2);
        HBox buttonBox=new HBox(10);
        buttonBox.setAlignment(Pos.CENTER);
        Button okButton = new Button("Begin Operation");
        Button cancelButton = new Button("Cancel");
        buttonBox.getChildren().addAll(okButton,cancelButton);
        mainBox.getChildren().add(buttonBox);

        Scene updateScene = new Scene(mainBox);
        updateScene.getStylesheets().add(css);
        Stage primaryStage = new Stage();
        primaryStage.setScene(updateScene);
        primaryStage.setTitle("Add Statistics");
        primaryStage.show();
        ((ChoiceBox)(roundChoice)).getSelectionModel().selectedIndexProperty().addListener(
                new ChangeListener<Number>() {
                    // The items are 0 to 8 in order, so the selected index maps to the same
                    // number; picking index 6 sets round to 6.
                    public void changed(ObservableValue ov, Number old_val, Number new_val) {
                        round = (int)(roundChoice.getItems().get((Integer)new_val));
                    }
                });
        updateScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                // Enter runs the same handler as clicking the OK button, and Escape closes the
                // window without writing anything.
                String keyCode=keyEvent.getCode().toString();
                if(keyCode.equals("ESCAPE")) primaryStage.close();
                if(keyCode.equals("ENTER")) okButton.fire();
            }
        });

        cancelButton.setOnAction(event -> {
            primaryStage.close();
        });
        okButton.setOnAction(event -> {
            varSelected = moveVars.getSelected();

            numSelected=varSelected.size();

            boolean doit=false;
            // Fewer than two picked variables only shows a message and leaves the window open for
            // another try.
            if(numSelected<2) {
                MyDialogs.Msg(2,"Variables not selected",
                        "You must select at least two variables.");
                doit=false;
            } else {
                // The window closes after addStats returns, including when addStats stopped early
                // over unequal sample sizes.
                addStats(myData);
                primaryStage.close();
            }

            if(doit) {
                myData.setDataSaved(false);
                primaryStage.close();
            }
        });
    }
    private void addStats(DataManager myData){
        boolean equali=true;
        // The first free column index; new statistic columns start here, in the order the checkbox
        // tests appear below.
        int grandFinal = myData.getCurrentVariables();
        Double res = new Double(0.0);
        int newVar = grandFinal;
        // The row count comes from the first selected variable, and the loop below requires every
        // other selection to match it.
        int N = myData.getSampleSize(varSelected.get(0));
        // With round set to 2 the pattern is "%1.2f", so 3.14159 is stored as "3.14".
        String format="%1."+round+ "f";
        for(Integer thisVar:varSelected){
            if(myData.getSampleSize(thisVar)!=N) equali=false;
        }
        if(!equali){
            MyDialogs emailSuccess=new MyDialogs();
            emailSuccess.Msg(1,"Unequal n","To use this procedure, you must have equal sample size.");
            return;
        }
        // One pass per row: gather that row's values across the selected columns, then write each
        // ticked statistic.
        for (int row=0;row<N;row++){
            ArrayList<String>valuesList = new ArrayList<String>();
            // varNum restarts at grandFinal on every row, so each statistic lands in the same
            // column on all rows.
            int varNum=grandFinal;
            for(int thisVar:varSelected){
                // Only numeric cells are collected, so a row's statistics may use fewer values
                // than there are selected columns.
                if(myData.isNumeric(myData.getText(thisVar,row)))
                        valuesList.add(myData.getText(thisVar,row));
            }
            QuantStats quants = new QuantStats();
            quants.computeQuants(valuesList);
            if(writeSum.isSelected())
                myData.setData(varNum++,row,String.format(format,UniStat.Sum(valuesList)));
            if(writeMean.isSelected())
                myData.setData(varNum++,row,String.format(format,UniStat.Mean(valuesList)));
            // With fewer than three values the mean stands in for the median; for two values they
            // agree, e.g. 4 and 8 give 6.
            if(writeMdn.isSelected())
                myData.setData(varNum++,row,String.format(format,valuesList.size()<3?UniStat.Mean(valuesList):quants.getQ2()));
            if(writeVar.isSelected())
                myData.setData(varNum++,row,String.format(format,UniStat.Variance(valuesList)));
            if(writeSD.isSelected())
                myData.setData(varNum++,row,String.format(format,UniStat.StdDev(valuesList)));
            if(writeMin.isSelected())
                myData.setData(varNum++,row,String.format(format,UniStat.Min(valuesList)));
            if(writeMax.isSelected())
                myData.setData(varNum++,row,String.format(format,UniStat.Max(valuesList)));
            if(writeRange.isSelected()){
                // Range is maximum minus minimum, e.g. values 2, 5 and 9 give 7.
                Double range=UniStat.Max(valuesList)-UniStat.Min(valuesList);
                myData.setData(varNum++,row,String.format(format,range));
            }
        }
        // Names are assigned in the same order as the writes above, so this sequence must stay in
        // step with the row loop for each heading to match its column.
        int nameNum=grandFinal;
        if(writeSum.isSelected()) myData.setVariableName(nameNum++,"Sum",true);
        if(writeMean.isSelected()) myData.setVariableName(nameNum++,"Mean",true);
        if(writeMdn.isSelected()) myData.setVariableName(nameNum++,"Mdn",true);
        if(writeVar.isSelected()) myData.setVariableName(nameNum++,"Var",true);
        if(writeSD.isSelected()) myData.setVariableName(nameNum++,"SD",true);
        if(writeMin.isSelected()) myData.setVariableName(nameNum++,"Min",true);
        if(writeMax.isSelected()) myData.setVariableName(nameNum++,"Max",true);
        if(writeRange.isSelected()) myData.setVariableName(nameNum++,"Range",true);
        // The grid is redrawn once, after all rows and names are written.
        myData.drawGrid();
        myData.setDataSaved(false);
    }
}
