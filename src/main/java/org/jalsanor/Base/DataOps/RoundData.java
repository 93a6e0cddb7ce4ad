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
import javafx.scene.control.ChoiceBox;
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
import org.jalsanor.Base.StringUtils;
import org.jalsanor.Base.VarCheckList;

/**
 * Round the variables in the Datagrid to a specified number of decimal places.
 *
 */

public class RoundData {
    /**
     * Offers 0 to 8 places; its listener copies the picked item into round.
     */
    private ChoiceBox roundChoice;  //rounding options
    private RadioButton raddOpt;            //choice of use radio buttons
    private RadioButton rmultOpt;           //choice of use radio buttons
    private boolean replace;                //replace values in existing column
    private ArrayList<Integer> varSelected; //utility Integer array
    private int numSelected;                //the number of variables selected
    /**
     * Default number of places, shown as the initial choice and used if the choice is never
     * changed.
     */
    private int round = 4;                  //number of places to round
    private final String css = StatsHomework.class.getResource("DataDialog.css").toExternalForm();

    /**
     * Create the dialog for selecting variables and to set the number of decimal places to round them to
     * @param data The datagrid/data to work on
     */
    public void RoundDataDialog(DataManager data){
        // Precondition: at least one variable, otherwise only a message is shown and no window
        // opens.
        if(data.getCurrentVariables() < 1){    //verify vars exit
            MyDialogs.Msg(2, "No Data", "You must have at least one variable to use this procedure.");
            return;
        }

        VBox topBox = new VBox(10);
        topBox.setAlignment(Pos.CENTER);
        topBox.setPadding(new Insets(10,10,10,10));
        Label label = new Label("Choose Variable(s) to Round");
        label.getStyleClass().add("dialogTitle");
        topBox.getChildren().add(label);

        Separator sep5 = new Separator();
        topBox.getChildren().add(sep5);

        HBox midBox = new HBox(35);

        //------Create new variable(s) or replace existing variables
        ToggleGroup group = new ToggleGroup();
        raddOpt = new RadioButton("Create a new variable");
        rmultOpt = new RadioButton("Replace the existing variable");
        raddOpt.setToggleGroup(group);
        rmultOpt.setToggleGroup(group);
        raddOpt.setSelected(true);

        // The add and replace buttons sit in a column to the left of the variable list.
        VBox ctrl3 = new VBox(5);
        ctrl3.setAlignment(Pos.BASELINE_LEFT);
        ctrl3.getChildren().addAll(raddOpt,rmultOpt);
        //----------End create new
        //list of variables to work on
        VarCheckList checklist = new VarCheckList(data, true, null, null);
        midBox.getChildren().addAll(ctrl3,checklist.getPane());
        topBox.getChildren().add(midBox);

        Separator sep1 = new Separator();
        topBox.getChildren().add(sep1);

        Separator sep2 = new Separator();
        topBox.getChildren().add(sep2);

        //--------------Round control
        HBox ctrl4 = new HBox(5);
        ctrl4.setAlignment(Pos.BASELINE_LEFT);
        Label lblround = new Label("Number of Decimal Places to Round Data: ");
        roundChoice = new ChoiceBox<Integer>(FXCollections.observableArrayList(0,1,2,3,4,5,6,7,8));
        // Set before the listener is attached, so it does not fire; round already holds this
        // value.
        roundChoice.setValue(round);
        ctrl4.getChildren().addAll(lblround, roundChoice);
        //--------------Round control

        Separator sep4 = new Separator();
        topBox.getChildren().addAll(ctrl4, sep4);

        //------Dialog button controls
        HBox hbox4 = new HBox(10);
        hbox4.setAlignment(Pos.CENTER);
        Button BTcert = new Button("Begin Operation");              //start it
        Button BTCancel = new Button("Cancel");                     //get out
        hbox4.getChildren().addAll(BTcert,BTCancel);
        topBox.getChildren().add(hbox4);

        Scene scene6 = new Scene(topBox);
        scene6.getStylesheets().add(css);
        Stage dlgStage6 = new Stage();
        dlgStage6.setScene(scene6);
        dlgStage6.setTitle("Rescale Variables");
        dlgStage6.show();
//*************End form construction... now handlers*********************
        //handlers----------------------
        roundChoice.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                // Uses the item at the new index, not the index, so the value stays right if the
                // list changes.
                round = (Integer) roundChoice.getItems().get((Integer) newValue);
            }
        });

        scene6.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // On key release Escape closes the window and Enter acts as Begin Operation.
                String s = event.getCode().toString();
                if (s.equals("ESCAPE"))dlgStage6.close();
                if (s.equals("ENTER"))BTcert.fire();
            }
        });

        BTCancel.setOnAction(event -> dlgStage6.close());

        // With a selection, roundData always returns true, so the window closes and the sheet is
        // marked unsaved. With none selected it stays open.
        BTcert.setOnAction(event -> {
            varSelected = checklist.getSelected();
            numSelected = varSelected.size();       //number of vars chosen
            boolean ok = false;
            if(numSelected == 0){                   //need at least one selection
                MyDialogs.Msg(2, "Variable not selected", "You must select at least one variable to be rescaled.");
            }else{                                  //ok- one or more vars selected
                // Reset on every press so the current button state decides replace versus append.
                replace = false;
                if (rmultOpt.isSelected() == true) replace = true;      //replace or not?
                ok = roundData(data);           //Round data
            }
            if(ok == true){
                data.setDataSaved(false);
                dlgStage6.close();
            }
        });
    }   //***********End Code for constructing form****************************

    /**
     * Round the data to the specified number of decimal places.
     *
     * @param data The data to work on
     * @return true
     */
    private boolean roundData(DataManager data){
        int vnum= 0;                                         //index into selection
        // Appended columns start just after the existing ones, one per selected variable in
        // selection order.
        int vStartAppend = data.getCurrentVariables();       //get starting point for appending columns
        Double dnum = 0.0;
        for(int i : varSelected){                                  //varSelected contains the selected vars
            int j;
            int s = data.getSampleSize(i);                   //get sample size of this var
            for(j = 0; j < s; j++){                          //for each row
                // Rows holding the missing value are skipped: unchanged when replacing, not
                // written to the new column.
                if(data.getDouble(i,j) == -3.141592653589793)continue;            //check for missing at this row
                // No statistic of the column is needed, so writing a row in place cannot affect
                // the rows after it.
                String newValue = StringUtils.roundDoubleStr(data.getDouble(i,j), round);        //apply equation
                if(replace == true){                                        //place into this row
                    data.setData(i, j,newValue);           //set the value into the column
                }else{                                                      // add new column
                    data.setData(vStartAppend, j,newValue);          //set the value into the column
                }
            }
            // The header is set even if every row was missing, so the next selected variable still
            // gets its own column.
            if(replace == false){
                data.setVariableName(vStartAppend, "Rnd X",true);      //set column header
                vStartAppend++;                                            //increment
            }
        }
        // Redrawn once, after all selected variables are done.
        data.drawGrid();        //ensure grid redrawn
        return true;
    }   //roundData

}   //RoundData
