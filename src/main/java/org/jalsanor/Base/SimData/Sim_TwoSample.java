/*
 * Builds and shows a dialog that simulates two correlated normal variables, the second shifted by
 * a Cohen's d effect size, and writes them into two adjacent spreadsheet columns of the given
 * DataManager. RandData_TwoSamp lays out the inputs and wires the controls. Begin or Enter runs
 * checkout, which copies the field values into instance fields, and then simTwoSampData, which
 * reads those fields to generate and store each row. A listener keeps the round field in step with
 * the decimal-place choice. The grid is redrawn and the window closed only after a successful run.
 */
package org.jalsanor.Base.SimData;

import java.util.Random;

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
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;

public class Sim_TwoSample {
    
    /**
     * Text for the error dialog; reset on each Begin press so an older message is not shown again.
     */
    private String errMsg = "";
    
    private NumTextField cohenText;
    private NumTextField numObsText;
    private NumTextField meanText, sdText;
    private NumTextField corrText;
    
    /**
     * Set by checkout and consumed by simTwoSampData; valid only after checkout has returned true.
     */
    private int numObs = 0;
    /**
     * First of the two target columns, read from the manager once when the dialog opens.
     */
    private int column;
    /**
     * Matches the choice box's initial value of 4, which the change listener never reports because
     * it is added after setValue.
     */
    private int round = 4;
    
    private double mean = 0, sd = 0;
    private double corr = 0;
    
    /**
     * Shift of the second variable in standard-deviation units; the first variable has none.
     */
    private double effectSize = 0;
    
    private ChoiceBox roundChoice;
    
    /**
     * Returns right after show(); the Begin, Cancel, key and choice handlers registered below do
     * the remaining work.
     */
    public void RandData_TwoSamp(DataManager manager){
        //get the column to put data into
        column = manager.getCurrentVariables();
        
        //start building dialog box
        VBox content = new VBox(20);
        content.setAlignment(Pos.CENTER);
        Label top = new Label("Create Random Data for a Two-Sample Experiment");
        top.setPadding(new Insets(10, 10, 10, 10));
        content.getChildren().add(top);
        
        //num obs and effect size
        GridPane p = new GridPane();
        p.setHgap(10); p.setVgap(5);
        Label l1 = new Label("Number of Observations to Create:");
        numObsText = new NumTextField("");
        numObsText.setPrefWidth(75);
        Label l2 = new Label("Effect Size (Cohen's d):");
        cohenText = new NumTextField("0.00");
        cohenText.setPrefWidth(75);
        p.add(l1, 0, 0);
        p.add(l2, 0, 1);
        p.add(numObsText, 1, 0);
        p.add(cohenText, 1, 1);
        content.getChildren().add(p);
        
        //mean, sd, and correlation stuff
        HBox row = new HBox(10);
        row.setAlignment(Pos.CENTER);
        GridPane p1 = new GridPane();
        p1.setHgap(10); p1.setVgap(5);
        p1.setStyle("-fx-border-color: black;\n" +
                "-fx-border-insets: 5;\n" +
                "-fx-border-width: 1;\n");
        p1.setPadding(new Insets(5, 5, 5, 5));
        Label l4 = new Label("Mean: ");
        meanText = new NumTextField("0.00");
        Label l5 = new Label("Std. Dev.: ");
        sdText = new NumTextField("1.00");
        meanText.setPrefWidth(75);
        sdText.setPrefWidth(75);
        p1.add(l4, 0, 0);
        p1.add(meanText, 1, 0);
        p1.add(l5, 0, 1);
        p1.add(sdText, 1, 1);
        //corr
        GridPane p2 = new GridPane();
        p2.setHgap(10); p2.setVgap(5);
        p2.setStyle("-fx-border-color: black;\n" +
                "-fx-border-insets: 5;\n" +
                "-fx-border-width: 1;\n");
        p2.setPadding(new Insets(5, 5, 5, 5));
        Label l6 = new Label("Correlation: ");
        corrText = new NumTextField("0.00");
        Label l7 = new Label(" ");
        corrText.setPrefWidth(75);
        p2.add(l6, 0, 0);
        p2.add(corrText, 1, 0);
        p2.add(l7, 0, 1);
        row.getChildren().addAll(p1,p2);
        content.getChildren().add(row);
        
        //round
        HBox row1 = new HBox(5);
        row1.setAlignment(Pos.BASELINE_LEFT);
        Label l8 = new Label("Number of Decimal Places to Round Data: ");
        roundChoice = new ChoiceBox(FXCollections.observableArrayList(0, 1, 2, 3, 4, 5, 6));
        roundChoice.setValue(4);
        row1.getChildren().addAll(l8, roundChoice);
        content.getChildren().add(row1);   
        
        //button row
        HBox buttonRow = new HBox(10);
        buttonRow.setPadding(new Insets(10, 10, 10, 10));
        buttonRow.setAlignment(Pos.CENTER);
        Button ok = new Button("Begin");
        Button cancel = new Button("Cancel");
        buttonRow.getChildren().addAll(ok, cancel); 
        content.getChildren().add(buttonRow);
        
        content.setPadding(new Insets(10, 10, 10, 10));
        
        //create the scene
        Scene simScene = new Scene(content);
        //add stylesheet
        String stylesheet = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        // StatDialogs.css is resolved against the StatsHomework class's package.
        simScene.getStylesheets().add(stylesheet);
        
        //create the stage 
        Stage simStage = new Stage();
        simStage.setScene(simScene);
        simStage.show();
        
        //choice box listener
        roundChoice.getSelectionModel().selectedIndexProperty ().addListener(new ChangeListener<Number>() {
            // Converts the new selected index into the Integer item at that position; with items 0
            // to 6, index 5 gives round = 5.
            @Override public void changed(ObservableValue ov, Number value, Number new_value) {
               round = (int) roundChoice.getItems().get((int) new_value);
            }
        });
        
        //keylistener to check for escape and enter keys
        simScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            // Escape closes the window and Enter fires Begin, so keyboard and mouse share one code
            // path.
            @Override
            public void handle(KeyEvent e){
                String key = e.getCode().toString();
                if (key.equals("ESCAPE")){
                    simStage.close();
                }
                if (key.equals("ENTER")){
                    ok.fire();
                }
            }
        });
        
        cancel.setOnAction(e -> simStage.close());
        // A failed checkout shows the message and leaves the window open; only a successful
        // simulation redraws the grid and closes it.
        ok.setOnAction(e -> {
            errMsg = "No error reported.";
            boolean ok1 = checkout();
            boolean ok2 = false;
            if (!ok1){ //problem with supplied data
                MyDialogs.Msg(2, "Error", errMsg);
            } else { //go ahead and simulate the data set
                ok2 = simTwoSampData(manager);
            }
            if (ok2){
                manager.drawGrid();
                simStage.close();
            }
        });
        
    }
    
    /**
     * Stops at the first failure, so an invalid count hides any problem with the correlation.
     */
    private boolean checkout(){
        boolean status = true;
        
        numObs = numObsText.getInteger();
        if (numObs <= 0){
            errMsg = "You must enter a number greater than zero.";
            return false;
        }
        
        effectSize = cohenText.getDouble();
        
        mean = meanText.getDouble();
        sd = sdText.getDouble();
        
        corr = corrText.getDouble();
        // The 0 to 1 range keeps 1 - corr squared non-negative for the square root; negative
        // correlations are rejected as well.
        if (corr < 0 || corr > 1){
            errMsg = "You must enter a correlation value between 0 and +1.";
            return false;
        }
        
        return status;
    }
    
    private boolean simTwoSampData(DataManager manager){
        boolean status = true;
        
        double y1, y2, e1;
        // corr is used directly here: y2 = corr*y1 + sqrt(1 - corr squared)*e1 keeps unit variance
        // and correlates with y1 at exactly corr. For corr = 0.6, r2 = 0.8.
        double r1 = corr;
        double r2 = Math.sqrt( (1 - Math.pow(r1,2)) );
        
        Random r = new Random();
        
        for (int i = 0; i < numObs; i++){
            //y1 is the same as e0 set of error scores
            y1 = r.nextGaussian();
            e1 = r.nextGaussian();
            // d is added before scaling, so the second column's expected mean exceeds the first by
            // effectSize times sd; d = 0.8 with mean 50 and sd 10 gives expected means 50 and 58.
            y2 = r1 * y1 + r2 * e1 + effectSize;
            y1 = mean + y1 * sd;
            y2 = mean + y2 * sd;
            //round if need be
            if (round > -1){
                // Rounds to round decimal places; with round = 0, 12.6 becomes 13.0.
                y1 = Math.round( (y1 * Math.pow(10, round))) / Math.pow(10, round);
                y2 = Math.round( (y2 * Math.pow(10, round))) / Math.pow(10, round);
            }
            //save values into the spreadsheet
            manager.setData(column, i, String.valueOf(y1));
            // Both scores from one iteration go into row i, keeping each pair together so their
            // correlation survives.
            manager.setData(column+1, i, String.valueOf(y2));
        }
        
        //now set the default variable names
        for (int i = 0; i < 2; i++){
            // Names the two new columns SimVar1 and SimVar2.
            manager.setVariableName(column+i, "SimVar" + (i+1), true);
        }
        
        return status;
    }
    
}
