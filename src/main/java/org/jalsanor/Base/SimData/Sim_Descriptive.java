/*
 * Builds a dialog that fills new spreadsheet columns with random numbers, drawn either from a
 * normal distribution with a given mean and standard deviation or from a uniform distribution
 * between a minimum and a maximum. RandData_Descriptive lays out the controls and wires the
 * handlers. Pressing Begin or Enter runs checkout, which copies the field values into instance
 * fields. simNormDist or simUniDist then reads those fields and writes numObs rows into each of
 * numVars columns. Every value is rounded to the chosen number of decimal places and stored as
 * text through the DataManager, after which the grid is redrawn and the dialog closes.
 */
package org.jalsanor.Base.SimData;

import java.net.URL;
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
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;

public class Sim_Descriptive {
    private String errMsg = "";
    private NumTextField numVarsText, numObsText, meanText, sdText, minText, maxText;
    /**
     * column is the index of the first column written; generated variables go into column,
     * column+1, and so on.
     */
    private int numVars=0, numObs=0, column;
    /**
     * Starts at 4 to agree with the choice box default set below; the selection listener keeps it
     * in step after that.
     */
    private int round = 4;
    private double mean = 0.0, sd = 0.0, min = 0.0, max = 0.0;
    private RadioButton normDist, uniDist;
    private ChoiceBox roundChoice;


public void RandData_Descriptive(DataManager datamgr) {
    // The starting column is read once, when the dialog opens, so the new data lands after the
    // variables that existed at that moment.
    column = datamgr.getCurrentVariables();
    VBox vbox = new VBox(20);
    vbox.setAlignment(Pos.CENTER);
    Label l1 = new Label("Create Random Data for a Descriptive Study");
    l1.setPadding(new Insets(10,10,10,10));
    vbox.getChildren().add(l1);
    GridPane gp1 = new GridPane();
    gp1.setHgap(10);
    gp1.setVgap(5);
    Label l2 = new Label("Number of Observations to Create:");
    numObsText = new NumTextField("");
    numObsText.setPrefWidth(75);
    Label l3 = new Label("Number of Variables to Create:");
    numVarsText = new NumTextField("1");
    numVarsText.setPrefWidth(75);
    gp1.add(l2, 0, 0);
    gp1.add(l3, 0, 1);
    gp1.add(numObsText, 1, 0);
    gp1.add(numVarsText, 1, 1);
    vbox.getChildren().add(gp1);
    ToggleGroup tg1 = new ToggleGroup();
    normDist = new RadioButton("Sample from Normal Distribution");
    uniDist = new RadioButton("Sample from Uniform Distribution");
    normDist.setToggleGroup(tg1);
    uniDist.setToggleGroup(tg1);
    normDist.setSelected(true);
    HBox hbox1 = new HBox(10);
    hbox1.setAlignment(Pos.CENTER);
    GridPane gp2 = new GridPane();
    gp2.setHgap(10);
    gp2.setVgap(5);
    String style = "-fx-border-color: black;\n" +
        "-fx-border-insets: 5;\n" +
        "-fx-border-width: 1;\n";
    gp2.setStyle(style);
    gp2.setPadding(new Insets(5,5,5,5));
    gp2.add(normDist, 0, 0, 2, 1);
    Label l4 = new Label("Mean: ");
    meanText = new NumTextField("0.00");
    Label l5 = new Label("Std. Dev.: ");
    sdText = new NumTextField("1.00");
    meanText.setPrefWidth(75);
    sdText.setPrefWidth(75);
    gp2.add(l4, 0,1);
    gp2.add(meanText, 1,1);
    gp2.add(l5, 0,2);
    gp2.add(sdText, 1,2);
    GridPane gp3 = new GridPane();
    gp3.setHgap(10);
    gp3.setVgap(5);
    gp3.setStyle(style);
    gp3.setPadding(new Insets(5,5,5,5));
    gp3.add(uniDist, 0, 0, 2, 1);
    Label l6 = new Label("Minimum: ");
    minText = new NumTextField("0.00");
    Label l7 = new Label("Maximum: ");
    maxText = new NumTextField("1.00");
    minText.setPrefWidth(75);
    maxText.setPrefWidth(75);
    gp3.add(l6, 0,1);
    gp3.add(minText, 1,1);
    gp3.add(l7, 0,2);
    gp3.add(maxText, 1,2);
    // Normal is selected first, so the uniform inputs start disabled; the radio button handlers
    // below swap which pair of inputs is enabled.
    l6.setDisable(true);
    l7.setDisable(true);
    minText.setDisable(true);
    maxText.setDisable(true);
    hbox1.getChildren().addAll(gp2, gp3);
    vbox.getChildren().add(hbox1);
    HBox hbox2 = new HBox(5);
    hbox2.setAlignment(Pos.BASELINE_LEFT);
    Label l8 = new Label("Number of Decimal Places to Round Data: ");
    // Offers 0 through 6 decimal places; each item's value equals its index in the list.
    roundChoice = new ChoiceBox(FXCollections.observableArrayList(0,1,2,3,4,5,6));
    roundChoice.setValue(4);
    hbox2.getChildren().addAll(l8, roundChoice);
    vbox.getChildren().add(hbox2);
    HBox hbox3 = new HBox(10);
    hbox3.setPadding(new Insets(10,10,10,10));
    hbox3.setAlignment(Pos.CENTER);
    Button okButton = new Button("Begin");
    Button cancelButton = new Button("Cancel");
    hbox3.getChildren().addAll(okButton, cancelButton);
    vbox.getChildren().add(hbox3);
    vbox.setPadding(new Insets(10,10,10,10));
    Scene scene = new Scene(vbox);
    URL url = StatsHomework.class.getResource("StatDialogs.css");
    String cssFilename = url.toExternalForm();
    scene.getStylesheets().add(cssFilename);
    Stage simStage = new Stage();
    simStage.setScene(scene);
    simStage.show();
    // Escape closes the dialog and Enter fires the Begin button, so the keyboard goes through the
    // same validation path as a click.
    scene.setOnKeyReleased(
        new EventHandler<KeyEvent>() {
            @Override public void handle(KeyEvent e) {
                String keyCode = e.getCode().toString();
                if (keyCode.equals("ESCAPE")) simStage.close();
                if (keyCode.equals("ENTER")) okButton.fire();
            }
        }
    );
    roundChoice.getSelectionModel()
    .selectedIndexProperty()
    .addListener(new ChangeListener<Number>() {
        public void changed(ObservableValue ov, Number old_val, Number new_val) {
            // The new index is mapped back through the item list to get the integer, so picking
            // index 2 sets round to 2.
            round = (Integer) roundChoice.getItems().get(new_val.intValue());
        }
    });
    // Choosing uniform disables the mean and standard deviation inputs, enables minimum and
    // maximum, and moves focus to the minimum field.
    uniDist.setOnAction(e -> {
        l4.setDisable(true);
        l5.setDisable(true);
        meanText.setDisable(true);
        sdText.setDisable(true);
        l6.setDisable(false);
        l7.setDisable(false);
        minText.setDisable(false);
        maxText.setDisable(false);
        minText.requestFocus();
    });
    // The reverse of the uniform handler: it re-enables mean and standard deviation and returns
    // focus to the mean field.
    normDist.setOnAction(e -> {
        l6.setDisable(true);
        l7.setDisable(true);
        minText.setDisable(true);
        maxText.setDisable(true);
        l4.setDisable(false);
        l5.setDisable(false);
        meanText.setDisable(false);
        sdText.setDisable(false);
        meanText.requestFocus();
    });
    cancelButton.setOnAction(e -> {
        simStage.close();
    });

    // Validation runs first; on failure an error dialog shows errMsg and the stage stays open so
    // the entry can be corrected. The grid is redrawn and the dialog closed only when a simulation
    // method returns true.
    okButton.setOnAction(e -> {
        errMsg = "No error reported.";
        boolean ok = checkout();
        boolean result=false;
        if (!ok) MyDialogs.Msg(2, "Error", errMsg);
        else {
            if (normDist.isSelected())  result = simNormDist(datamgr);
            else result = simUniDist(datamgr);
        }
        if (result) {
            datamgr.drawGrid();
            simStage.close();
        }
    });
}


    /**
     * All this method does is check to make sure the values entered into the GUI
     * are within reasonable values. If a bad value is found, FALSE is returned.
     * This is checked in the okButton handler above.
     *
     * @return      Boolean result, TRUE = everything OK; FALSE=an error
     */
    private boolean checkout() {
        boolean result = true;
        // Each count is read and checked in turn, and the first failing check sets errMsg and
        // returns at once, so later fields are not read.
        numObs = numObsText.getInteger();
        if (numObs <=0) {
            errMsg = "You must enter a number greater than zero.";
            return false;
        }
        numVars = numVarsText.getInteger();
        if (numVars <=0) {
            errMsg = "You must enter a number greater than zero.";
            return false;
        }
        // Only the parameters of the selected distribution are read; the fields that hold the
        // other pair keep their earlier values.
        if (normDist.isSelected()) {
            mean = meanText.getDouble();
            sd = sdText.getDouble();
        }
        if (uniDist.isSelected()) {
            min = minText.getDouble();
            max = maxText.getDouble();
        }
        return result;
    }

    private boolean simNormDist(DataManager dm) {
        boolean result = true;
        // A new, unseeded Random is created for each run, so repeated runs give different values.
        Random rand = new Random();
        // The outer loop runs over variables and the inner loop over observations, so each column
        // is filled from top to bottom before it is named.
        for (int j=0; j<numVars; j++) {
            for (int i=0; i<numObs; i++) {
                // Scales a standard normal draw: with mean 50, sd 10 and a draw of 1.2, the sample
                // is 62.
                double sample = mean + sd * rand.nextGaussian();
                if (round > -1) {
                    // Rounding shifts the decimal point, rounds to the nearest long and shifts
                    // back: 1.234567 with round 4 becomes 12345.67, then 12346, then 1.2346.
                    long temp = Math.round(sample * Math.pow(10,round));
                    sample = temp / Math.pow(10,round);
                }
                // Each value is stored as a string in column column+j, row i.
                dm.setData(column+j, i, String.valueOf(sample));
            }
            // Columns are named SimVar1, SimVar2 and so on, by their position in this batch.
            dm.setVariableName(column+j, "SimVar"+(j+1), true);
        }
        return result;
    }

    private boolean simUniDist(DataManager dm) {
        boolean result = true;
        Random rand = new Random();
        for (int j=0; j<numVars; j++) {
            for (int i=0; i<numObs; i++) {
                double r = rand.nextDouble();
                double width = max - min;
                // nextDouble lies in [0, 1), so when max exceeds min the sample runs from min up
                // to but not including max; with min 2, max 5 and r 0.5 the sample is 3.5.
                double sample = min + width*r;
                if (round > -1) {
                    long temp = Math.round(sample * Math.pow(10,round));
                    sample = temp / Math.pow(10,round);
                }
                dm.setData(column+j, i, String.valueOf(sample));
            }
            dm.setVariableName(column+j, "SimVar"+(j+1), true);
        }
        return result;
    }
}
