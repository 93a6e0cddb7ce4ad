/*
 * Simulates right-or-wrong test item scores that all depend on one common ability factor.
 * RandData_Test builds the dialog. Begin or Enter runs checkout, which validates the counts, the
 * average performance level and the inter-item correlation, and stores them in fields. simTestData
 * then writes a 0 or a 1 for every observation and item into new columns, starting at the column
 * recorded when the dialog opened. The grid is redrawn and the dialog closed after a successful
 * run.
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
 * Generates simulated right/wrong (0/1) item data from a test (assumes unidimensionality).
 */
public class Sim_Test {
    private NumTextField numVarsText, numObsText, corrText, avgText;
    private int  numVars=0, numObs=0, column;
    private double corr = 0.0;
    /**
     * A proportion from 0 to 1 that sets the single cut point deciding a score of 1 or 0.
     */
    private double avgScore;
    private String errMsg = "";

    public void RandData_Test(DataManager datamgr) {
        // The starting column is captured when the dialog opens; item j is written to column+j.
        column = datamgr.getCurrentVariables();
        VBox vbox = new VBox(20);
        vbox.setAlignment(Pos.CENTER);
        Label l1 = new Label("Create Random Data from a Test");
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
        Label l4 = new Label("Average Performance Level: ");
        avgText = new NumTextField("0.75");
        Label l5 = new Label("Average Inter-Item Correlation: ");
        corrText = new NumTextField("0.35");
        avgText.setPrefWidth(75);
        corrText.setPrefWidth(75);
        gp2.add(l4, 0,0);
        gp2.add(avgText, 1, 0);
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
        simStage.setTitle("Sim Test");
        simStage.setScene(scene);
        simStage.show();
        scene.setOnKeyReleased(
            new EventHandler<KeyEvent>() {
                @Override public void handle(KeyEvent e) {
                    String keyCode = e.getCode().toString();
                    // Escape closes the dialog and Enter fires Begin, so the keyboard uses the
                    // same validation path as a click.
                    if (keyCode.equals("ESCAPE")) simStage.close();
                    if (keyCode.equals("ENTER")) okButton.fire();
                }
            }
        );
        cancelButton.setOnAction(e -> {
            simStage.close();
        });
        // If validation fails, errMsg is shown and the dialog stays open; only a true result from
        // simTestData redraws the grid and closes the dialog.
        okButton.setOnAction(e -> {
            errMsg = "No error reported.";
            boolean ok = checkout();
            boolean result=false;
            if (!ok) MyDialogs.Msg(2, "Error", errMsg);
            else result = simTestData(datamgr);
            if (result) {
                datamgr.drawGrid();
                simStage.close();
            }
        });
    }

    private boolean checkout() {
        boolean result = true;
        // The first failing check sets errMsg and returns; the average performance level and the
        // correlation are each limited to 0 through 1 inclusive.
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
        avgScore = avgText.getDouble();
        if (avgScore<0 || avgScore>1) {
            errMsg = "The average performance level must be between 0.0 and 1.0.";
            return false;
        }
        corr = corrText.getDouble();
        if (corr<0 || corr>1) {
            errMsg = "You must enter a correlation value between 0.0 and +1.0.";
            return false;
        }
        return result;
    }


    private boolean simTestData(DataManager dm) {
        boolean result = true;
        // The weights give latent unit variance and make any two items in a row correlate at corr;
        // corr 0.35 gives a ≈ 0.592 and b ≈ 0.806. Corr 0 makes the items independent, and corr 1
        // makes every item in a row identical.
        double a = Math.sqrt(corr);
        double b = Math.sqrt(1 - Math.pow(a, 2));
        Random rand  = new Random();
        Normal norm = new Normal();
        // One cut point derived from avgScore serves every item, so all items share the same
        // threshold.
        double z = norm.getInvRightArea(avgScore);

        for (int i = 0; i<numObs; i++) {
            // The common draw is made once per observation and shared by all of that row's items.
            double common = rand.nextGaussian();
            for (int j=0; j<numVars; j++) {
                double latent = a*common + b*rand.nextGaussian();
                int pr = 0;
                // An item scores 1 only when latent is strictly above z, otherwise 0; because
                // latent is standard normal, the share of 1s is the normal area above z.
                if (latent>z) pr=1;
                dm.setData(column+j, i, String.valueOf(pr));
            }
        }
        // Item columns are named SimVar1, SimVar2 and so on, after all the rows have been filled.
        for (int j=0; j<numVars; j++) {
            dm.setVariableName(column+j, "SimVar"+(j+1), true);
        }
        return result;
    }

}
