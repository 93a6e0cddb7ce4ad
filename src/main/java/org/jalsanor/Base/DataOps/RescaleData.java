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
import org.jalsanor.Statistics.UniStat;

/**
 *
 * Create new variables by transforming data in the exiting datasheet.<p>
 *
 * A typical flow is to call ShowRescaleDialog(DataManager) to initial the form and draw
 * it.  Using the handlers, the private methods can be called to edit the dataset.<p>
 */
public class RescaleData {

    RadioButton subMnOpt;           //Perform  x - mean
    RadioButton stdPOpt;            //Standard score using sD for population
    RadioButton stdSOpt;            //Standard score using sD for sample
    RadioButton rescaleOpt;         //Rescale data
    RadioButton raddOpt;            //choice of use radio buttons
    RadioButton rmultOpt;           //choice of use radio buttons
    ChoiceBox roundChoice;          //rounding options
    boolean replace;                //replace values in existing column
    ArrayList<Integer> varSelected; //utility Integer array
    int numSelected;                //the number of variables selected
    /**
     * Default number of places, shown as the initial choice and used if the choice is never
     * changed.
     */
    int round = 4;                  //number of places to round
    //css file for styling
    private final String css = StatsHomework.class.getResource("DataDialog.css").toExternalForm();


    //***********Code for constructing form*********************************
    public void ShowRescaleDialog(DataManager data){
        // Precondition: the sheet needs at least one variable, otherwise only a message is shown
        // and no window opens.
        if(data.getCurrentVariables() < 1){    //verify vars exit
            MyDialogs.Msg(2, "No Data", "You must have at least one variable to use this procedure.");
            return;
        }

        VBox topBox = new VBox(10);
        topBox.setAlignment(Pos.CENTER);
        topBox.setPadding(new Insets(10,10,10,10));
        Label label = new Label("Choose the Operation and Variable(s)");
        label.getStyleClass().add("dialogTitle");
        topBox.getChildren().add(label);

        Separator sep5 = new Separator();
        topBox.getChildren().add(sep5);

        //------------options
        HBox midBox = new HBox(35);
        VBox rBox = new VBox(10);
        rBox.setAlignment(Pos.CENTER_LEFT);
        ToggleGroup rGroup = new ToggleGroup();
        subMnOpt = new RadioButton("X - mean");        //Mean Subtraction 0
        stdPOpt = new RadioButton("Convert X to Standard Scores (\u03C3)");       // standard score using population standard deviation
        stdSOpt = new RadioButton("Convert X to Standard Scores (s)");            //Standard Score using sample standard deviation
        rescaleOpt = new RadioButton("Rescale X to a given \u03BC and \u03C3  ");  //Rescale - ie give a new mean and standard deviation
        subMnOpt.setToggleGroup(rGroup);
        stdPOpt.setToggleGroup(rGroup);
        stdSOpt.setToggleGroup(rGroup);
        rescaleOpt.setToggleGroup(rGroup);
        subMnOpt.setSelected(true);
        rBox.getChildren().addAll(subMnOpt,stdPOpt,stdSOpt,rescaleOpt);
        midBox.getChildren().add(rBox);

        VarCheckList checklist = new VarCheckList(data, true, null, null);
        midBox.getChildren().add(checklist.getPane());
        topBox.getChildren().add(midBox);
        //---------end options

        Separator sep1 = new Separator();
        topBox.getChildren().add(sep1);

        //------Create new variable(s) or replace existing variables
        ToggleGroup group = new ToggleGroup();
        raddOpt = new RadioButton("Create a new variable");
        rmultOpt = new RadioButton("Replace the existing variable");
        raddOpt.setToggleGroup(group);
        rmultOpt.setToggleGroup(group);
        raddOpt.setSelected(true);

        HBox ctrl3 = new HBox(10);
        ctrl3.setAlignment(Pos.CENTER);
        ctrl3.getChildren().addAll(raddOpt,rmultOpt);
        //----------End create new

        Separator sep2 = new Separator();
        Separator sep3 = new Separator();
        topBox.getChildren().addAll(sep2,ctrl3,sep3);

        //--------------Round control
        HBox ctrl4 = new HBox(5);
        ctrl4.setAlignment(Pos.BASELINE_LEFT);
        Label lblround = new Label("Number of Decimal Places to Round Data: ");
        roundChoice = new ChoiceBox<Integer>(FXCollections.observableArrayList(0,1,2,3,4,5,6,7,8));
        // The value is set before the listener below is attached, so this does not fire it; round
        // already holds the same value.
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
                // Uses the item at the new index rather than the index itself, so the value stays
                // right if the list stops being 0 to 8 in order.
                round = (Integer) roundChoice.getItems().get((Integer) newValue);
            }
        });

        scene6.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Compares KeyCode names on key release; Escape closes the window and Enter runs
                // the same handler as Begin Operation.
                String s = event.getCode().toString();
                if (s.equals("ESCAPE"))dlgStage6.close();
                if (s.equals("ENTER"))BTcert.fire();
            }
        });

        BTCancel.setOnAction(event -> dlgStage6.close());

        // The window closes and the sheet is marked unsaved only when the routine returns true.
        // With no variable selected, or a cancelled or unparsable rescale input, the window stays
        // open for another try.
        BTcert.setOnAction(event -> {
            varSelected = checklist.getSelected();
            numSelected = varSelected.size();       //number of vars chosen
            boolean ok = false;
            if(numSelected == 0){   //need at least one selection
                MyDialogs.Msg(2, "Variable not selected", "You must select at least one variable to be rescaled.");
            }else{  //ok- one or more vars selected
                // Reset on every press so the current button state decides replace versus append.
                replace = false;
                if (rmultOpt.isSelected() == true) replace = true;      //replace or not?

                // Checked in button order; reScale is the fallback, so it runs whenever none of
                // the first three is selected.
                if (subMnOpt.isSelected())ok = meanDev(data);           //Mean Subtraction
                else
                if(stdPOpt.isSelected())ok = ZScore1(data);            // Z score using population standard deviation
                else
                if(stdSOpt.isSelected())ok = ZScore2(data);           // Z score using sample standard deviation
                else ok = reScale(data);                     //Rescale new mean, std. dev.

            }
            if(ok == true){
                data.setDataSaved(false);
                dlgStage6.close();
            }
        });
    }
    //***********End Code for constructing form****************************

    //------------Routines to rescale data
    private boolean meanDev(DataManager data){
        int vnum= 0;    //index into selection
        // New columns start just past the existing ones, one per selected variable in selection
        // order.
        int vStartAppend = data.getCurrentVariables();    //get starting point for appending columns
        Double dnum = 0.0;
        double hi = 0.0;
        for(int i : varSelected){                              //varSelected contains the selected vars
            int j;
            int s = data.getSampleSize(i);             //get sample size of this var
            // Computed once, at the first non-missing row and before that row is overwritten;
            // reading the column later with replace on would see changed values. Example: 2, 4, 9
            // have mean 5 and become -3, -1, 4.
            Double d = null;                           //mean, taken before any value is replaced
            for(j = 0; j < s; j++){                     //for each row
                // Rows holding the missing value are skipped: left as is when replacing, not
                // written to the new column.
                if(data.getDouble(i,j) == -3.141592653589793)continue;            //check for missing at this row
                if(d == null) d = UniStat.Mean(new ArrayList(data.getVector(i,-1,null)));      //get mean
                String newValue = StringUtils.roundDoubleStr(data.getDouble(i,j) - d,round);        //apply equation
                if(replace == true){                                        //place into this row
                    data.setData(i, j,newValue);    //set the value into the column
                }else{                                                      // add new column
                    data.setData(vStartAppend, j,newValue);  //set the value into the column
                }
            }
            // Runs even when every row was missing, so the header is still set and the next
            // variable moves to the next position.
            if(replace == false){
                // Every column appended by this routine gets this same header.
                data.setVariableName(vStartAppend, "X - Mean",true);      //set column header
                vStartAppend++;                                            //increment
            }
        }
        // Redrawn once, after all selected variables are done.
        data.drawGrid();        //ensure grid redrawn
        return true;
    }   // mean deviation

    private boolean ZScore1(DataManager data){
        int vnum= 0;    //index into selection
        int vStartAppend = data.getCurrentVariables();    //get starting point for appending columns
        Double dnum = 0.0;
        double mu,sdp;
        for(int i : varSelected){                              //varSelected contains the selected vars
            int j;
            int s = data.getSampleSize(i);             //get sample size of this var
            // Count of non-missing scores, the n used in the correction below.
            double s2 = (double)UniStat.validN(data.getVector(i,-1,null));  //number of valid scores of this var as double
            // Mean and sdp are taken before the row loop, so in replace mode they reflect the
            // original values.
            mu = UniStat.Mean(data.getVector(i,-1,null));      //get mean
            // Scales the n-1 variance by (n-1)/n to the population form. For 2, 4, 6 the variance
            // 4 becomes 2.667, sdp is 1.633, and 6 maps to 1.2247.
            sdp = Math.sqrt(UniStat.Variance(data.getVector(i,-1,null)) * (s2-1.0) / s2);   //to calc population std dev
            for(j = 0; j < s; j++){                     //for each row
                if(data.getDouble(i,j) == -3.141592653589793)continue;            //check for missing at this row
                String newValue = StringUtils.roundDoubleStr((data.getDouble(i,j) - mu) / sdp,round);        //apply equation
                if(replace == true){                                        //place into this row
                    data.setData(i, j,newValue);    //set the value into the column
                }else{                                                      // add new column
                    data.setData(vStartAppend, j,newValue);  //set the value into the column
                }
            }
            if(replace == false){
                data.setVariableName(vStartAppend, "Z(X)",true);      //set column header
                vStartAppend++;                                            //increment
            }
        }
        data.drawGrid();        //ensure grid redrawn
        return true;
    }   //Z Score with population standard deviation

    private boolean ZScore2(DataManager data){
        int vnum= 0;    //index into selection
        int vStartAppend = data.getCurrentVariables();    //get starting point for appending columns
        Double dnum = 0.0;
        double mu,sdp;
        for(int i : varSelected){                              //varSelected contains the selected vars
            int j;
            int s = data.getSampleSize(i);             //get sample size of this var
            double s2 = (double)data.getSampleSize(i);  //get sample size of this var as double
            // Mean and sdp are taken before the row loop, so replacing rows cannot change them.
            mu = UniStat.Mean(data.getVector(i,-1,null));      //get mean
            // Sample standard deviation (s); for 2, 4, 6 the mean is 4 and s is 2, so 6 maps to
            // 1.0.
            sdp = UniStat.StdDev(data.getVector(i,-1,null));   //get sample sd quickly
            for(j = 0; j < s; j++){                     //for each row
                if(data.getDouble(i,j) == -3.141592653589793)continue;            //check for missing at this row
                String newValue = StringUtils.roundDoubleStr((data.getDouble(i,j) - mu) / sdp,round);        //apply equation
                if(replace == true){                                        //place into this row
                    data.setData(i, j,newValue);    //set the value into the column
                }else{                                                      // add new column
                    data.setData(vStartAppend, j,newValue);  //set the value into the column
                }
            }
            if(replace == false){
                data.setVariableName(vStartAppend, "Z(X)",true);      //set column header
                vStartAppend++;                                            //increment
            }
        }
        data.drawGrid();        //ensure grid redrawn
        return true;
    }   //Z score with sample standard deviation

    private boolean reScale(DataManager data){
        boolean ok = false;
        String s;
        //get new mean
        s = MyDialogs.Input("Input Needed","Enter the new mean:");
        if(s == null)return ok;
        ok = true;
        Double newM = 0.0;
        try{
            // Double.valueOf trims surrounding whitespace and also accepts forms such as NaN and
            // Infinity.
            newM = Double.valueOf(s).doubleValue();
        }
        catch(NumberFormatException e){
            ok = false;
        }
        if(ok == false)return false;

        //get new standard deviation
        s = MyDialogs.Input("Input Needed","Enter the new standard deviation:");
        if(s == null) return false;
        ok = true;
        Double newS = 0.0;
        try{
            // A negative value is accepted and reverses the order of the rescaled scores.
            newS = Double.valueOf(s).doubleValue();
        }
        catch(NumberFormatException e){
            ok = false;
        }
        if(ok == false)return ok;

        //at this point have a new mean and standard deviation to work with
        int vnum= 0;    //index into selection
        int vStartAppend = data.getCurrentVariables();    //get starting point for appending columns
        Double dnum = 0.0;
        double mu,sdp;
        for(int i : varSelected){                              //varSelected contains the selected vars
            int j;
            int s2 = data.getSampleSize(i);             //get sample size of this var
            // Statistics come from the original column before the loop writes anything.
            mu = UniStat.Mean(data.getVector(i,-1, null));      //get mean
            sdp = UniStat.StdDev(data.getVector(i,-1,null));   //get sample sd quickly
            for(j = 0; j < s2; j++){                     //for each row
                if(data.getDouble(i,j) == -3.141592653589793)continue;            //check for missing at this row
                // Standard score with the sample sd, then mapped to the new scale. For 2, 4, 6
                // with new mean 50 and sd 10 the results are 40, 50, 60.
                double d = (data.getDouble(i,j) - mu) / sdp;                //Rescale
                String newValue = StringUtils.roundDoubleStr(newS *d  + newM,round);    //apply equation
                if(replace == true){                                        //place into this row
                    data.setData(i, j,newValue);    //set the value into the column
                }else{                                                      // add new column
                    data.setData(vStartAppend, j,newValue);  //set the value into the column
                }
            }
            if(replace == false){
                data.setVariableName(vStartAppend, "Rescaled X",true);      //set column header
                vStartAppend++;                                            //increment
            }
        }
        data.drawGrid();        //ensure grid redrawn
        return true;
    }   //rescale
    //------------End Routines to rescale data
}
