/*
 * Simulates ordered responses to questionnaire items that all share one common normal factor.
 * RandData_Personality builds the dialog. Begin or Enter runs checkout, which validates the number
 * of observations, the number of items, the number of response alternatives and the inter-item
 * correlation, and stores them in fields. simPersData then writes integer category codes from 1 to
 * numResp into new columns, starting at the column recorded when the dialog opened. The grid is
 * redrawn and the dialog closed after a successful run.
 */
package org.jalsanor.Base.SimData;

import java.net.URL;
import java.util.Random;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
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
import org.jalsanor.ProbabilityDistributions.Normal;

/**
 * Generates simulated data from a personality measurement (assumes unidimensionality).
 */
public class Sim_Personality {
    private NumTextField numVarsText, numObsText, corrText, respText;
    private int  numVars=0, numObs=0, column, numResp;
    private double corr = 0.0;
    private String errMsg = "";
    /**
     * Supplies the cut points that split the latent normal scale into response categories.
     */
    Normal norm = new Normal();

public void RandData_Personality(DataManager datamgr) {
    // Generated items are written from this column index onward, one column per item.
    column = datamgr.getCurrentVariables();
    VBox vbox = new VBox(20);
    vbox.setAlignment(Pos.CENTER);
    Label l1 = new Label("Create Random Data from a Personality Measure");
    l1.setPadding(new Insets(10,10,10,10));
    vbox.getChildren().add(l1);
    GridPane gp1 = new GridPane();
    gp1.setHgap(10);
    gp1.setVgap(5);
    Label l2 = new Label("Number of Observations to Create: ");
    numObsText = new NumTextField("");
    numObsText.setPrefWidth(75);
    Label l3 = new Label("Number of Items to Create: ");
    numVarsText = new NumTextField("");
    numVarsText.setPrefWidth(75);
    gp1.add(l2, 0, 0);
    gp1.add(l3, 0, 1);
    gp1.add(numObsText, 1, 0);
    gp1.add(numVarsText, 1, 1);
    vbox.getChildren().add(gp1);
    GridPane gp2 = new GridPane();
    gp2.setHgap(10);
    gp2.setVgap(5);
    String style = "-fx-border-color: black;\n" +
        "-fx-border-insets: 5;\n" +
        "-fx-border-width: 1;\n";
    gp2.setStyle(style);
    gp2.setPadding(new Insets(5,5,5,5));
    Label l4 = new Label("Number of Response Alternatives (2-10): ");
    respText = new NumTextField("5");
    Label l5 = new Label("Average Inter-Item Correlation: ");
    corrText = new NumTextField("0.00");
    respText.setPrefWidth(75);
    corrText.setPrefWidth(75);
    gp2.add(l4, 0,0);
    gp2.add(respText, 1, 0);
    gp2.add(l5, 0, 1);
    gp2.add(corrText, 1, 1);
    vbox.getChildren().add(gp2);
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
    scene.setOnKeyReleased(
        new EventHandler<KeyEvent>() {
            @Override public void handle(KeyEvent e) {
                String keyCode = e.getCode().toString();
                if (keyCode.equals("ESCAPE")) simStage.close();
                if (keyCode.equals("ENTER")) okButton.fire();
            }
        }
    );
    cancelButton.setOnAction(e -> {
        simStage.close();
    });
    // If validation fails, errMsg is shown and the dialog stays open; only a true result from
    // simPersData redraws the grid and closes the dialog.
    okButton.setOnAction(e -> {
        errMsg = "No error reported.";
        boolean ok = checkout();
        boolean result=false;
        if (!ok) MyDialogs.Msg(2, "Error", errMsg);
        else result = simPersData(datamgr);
        if (result) {
            datamgr.drawGrid();
            simStage.close();
        }
    });
}

    private boolean checkout() {
        boolean result = true;
        // Checks run in order and the first failure sets errMsg and returns, so the number of
        // alternatives is held to 2 through 10 and the correlation to 0 through 1 before any
        // simulation.
        numObs = numObsText.getInteger();
        if (numObs <=0) {
            errMsg = "You must enter a number greater than zero.";
            return false;
        }
        numVars = numVarsText.getInteger();
        if (numVars <1) {
            errMsg = "You must enter a number greater than zero.";
            return false;
        }
        numResp = respText.getInteger();
        if (numResp <2 || numResp>10) {
            errMsg = "The number of response alternatives must be between 2 and 10.";
            return false;
        }
        corr = corrText.getDouble();
        if (corr<0 || corr>1.0) {
            errMsg = "You must enter a correlation value between 0 and +1.";
            return false;
        }
        return result;
    }

    private boolean simPersData(DataManager dm) {
        boolean result = true;
        // With numResp alternatives there are numResp-1 boundaries between categories, so both
        // arrays have that length.
        double[] cumuprob = new double[numResp-1];
        double[] z = new double[numResp-1];
        double cum = 0.0;
        double each = 1.0/numResp;   // Area under each response category
        // The cumulative probabilities rise in equal steps of 1/numResp; for 5 alternatives they
        // are 0.2, 0.4, 0.6 and 0.8, and each one is turned into a cut point z[i].
        for (int i=0; i<(numResp-1); i++) {
            cumuprob[i] = cum + each;
            cum += each;
            z[i] = norm.getInvRightArea(cumuprob[i]);
        }
        // a and b weight the shared part and the item-specific part so that latent has variance a²
        // + b² = 1, and any two items in the same row have covariance a² = corr; corr 0.36 gives a
        // = 0.6 and b = 0.8.
        double a = Math.sqrt(corr);
        double b = Math.sqrt(1 - Math.pow(a, 2));
        Random rand = new Random();
        for (int i = 0; i<numObs; i++) {
            // One common draw per observation is reused for every item in that row, which is what
            // makes the items correlate.
            double common = rand.nextGaussian();
            for (int j=0; j<numVars; j++) {
                double latent = a*common + b*rand.nextGaussian();
                int category = 1;
                // The category starts at 1 and rises by one for each cut point the latent value
                // exceeds, so it always ends between 1 and numResp.
                for (int k=0; k<numResp-1; k++) {
                    if (latent>z[k]) category++;
                }
                dm.setData(column+j, i, String.valueOf(category));
            }
        }
        // Names are set after all the rows are written, one per item column, as SimVar1, SimVar2
        // and so on.
        for (int j=0; j<numVars; j++) {
            dm.setVariableName(column+j, "SimVar"+(j+1), true);
        }
        return result;
    }


}
