/*
 * Builds a JavaFX panel for Spearman rank correlation that either turns an r and a sample size n
 * into a tail probability or turns an alpha and n into a critical r. getTPanel lays out the
 * controls and wires their handlers. The Compute button and the Enter key both lead to getResults,
 * which reads the two input fields, checks them with readySig or readyCrit according to the
 * selected mode, and writes the answer into the read-only output field. The radio buttons, labels
 * and text fields are instance fields shared by the layout, the handlers and the validators, so
 * getTPanel must run before any computation. Both directions go through D = (n³ − n)(1 − r)/6, the
 * sum of squared rank differences, which links r to the SpearmanRho object.
 */
package org.jalsanor.StatsTables;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.ProbabilityDistributions.SpearmanRho;

public class Spearman {
    Label title = new Label("Spearman Correlation Tests");
    RadioButton doSig = new RadioButton("Compute Tail Probability");
    RadioButton doCrit = new RadioButton("Compute Critical Value");
    RadioButton tNEt0 = new RadioButton("r \u2260 0 (2-tail test)");
    RadioButton tGTt0 = new RadioButton("r > 0 (1-tail test)");
    RadioButton tLTt0 = new RadioButton("r < 0 (1-tail test)");
    Label label1 = new Label("r: ");
    Label label2 = new Label("n: ");
    Label label4 = new Label("Two-Tailed p: ");
    /**
     * Sentinel handed to every NumTextField; both validators treat a getDouble() result equal to
     * it as an unusable entry.
     */
    private final double missing = -123456.123456;
    NumTextField text1 = new NumTextField("",missing);
    NumTextField text2 = new NumTextField("",missing);
    /**
     * Output field for the p value or critical r, written by getResults and cleared whenever the
     * mode or tail changes.
     */
    NumTextField text4 = new NumTextField("",missing);
    String inpStyle = "-fx-control-inner-background: white;";
    String outStyle = "-fx-control-inner-background: bisque;";
    Button goButton = new Button("Compute");
    Button doneButton = new Button("Exit");
    /**
     * Message from the latest failed check, shared by readySig and readyCrit and shown in the
     * error dialog.
     */
    String errMsg = "";

    /**
     * The Stage is captured by the handlers so that Escape and Exit can close it and mode switches
     * can re-show it.
     */
    public VBox getTPanel(Stage tableStage) {
        title.setId("title");
        text4.setEditable(false);
        text4.setStyle(outStyle);

        ToggleGroup groupMode = new ToggleGroup();
        ToggleGroup groupOut = new ToggleGroup();
        ToggleGroup groupTail = new ToggleGroup();
        doSig.setToggleGroup(groupMode);
        doCrit.setToggleGroup(groupMode);
        // Starts in tail-probability mode with the two-tailed test, which matches the initial
        // "Two-Tailed p" label.
        doSig.setSelected(true);
        tNEt0.setToggleGroup(groupTail);
        tGTt0.setToggleGroup(groupTail);
        tLTt0.setToggleGroup(groupTail);
        tNEt0.setSelected(true);

        VBox vbox = new VBox(10);
        vbox.setAlignment(Pos.CENTER);
        vbox.setPadding(new Insets(10,10,10,10));
        vbox.getChildren().add(title);

        HBox capBox = new HBox(20);
        capBox.setAlignment(Pos.CENTER);
        VBox colMode = new VBox(5);
        VBox colTail = new VBox(5);
        colMode.getChildren().addAll(doSig, doCrit);
        colTail.getChildren().addAll(tNEt0, tGTt0, tLTt0);
        capBox.getChildren().addAll(colMode,colTail);
        vbox.getChildren().add(capBox);

        HBox capBox2 = new HBox(20);
        capBox2.setAlignment(Pos.CENTER);
        GridPane inpGrid = new GridPane();
        inpGrid.setHgap(5);
        inpGrid.setVgap(5);
        GridPane outGrid = new GridPane();
        outGrid.setHgap(5);
        outGrid.setVgap(5);
        inpGrid.add(label1,0,0); inpGrid.add(text1,1,0);
        inpGrid.add(label2,0,1); inpGrid.add(text2,1,1);

        outGrid.add(label4,0,0); outGrid.add(text4,1,0);

        capBox2.getChildren().addAll(inpGrid,outGrid);
        vbox.getChildren().add(capBox2);

        HBox capBox3 = new HBox(10);
        capBox3.setAlignment(Pos.CENTER);
        capBox3.getChildren().addAll(goButton,doneButton);
        vbox.getChildren().add(capBox3);

        // Add separators
        Separator sep1 = new Separator();
        Separator sep2 = new Separator();
        Separator sep3 = new Separator();
        // Indices count the separators already inserted: after sep1 at 1 the input row sits at 3,
        // so sep2 at 4 lands before the buttons, and sep3 at 6 is appended after them.
        vbox.getChildren().add(1,sep1);
        vbox.getChildren().add(4,sep2);
        vbox.getChildren().add(6,sep3);

        // Escape closes the window and Enter acts as a Compute click, so a result can be produced
        // without the mouse.
        vbox.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
            String key = event.getCode().toString();
            if (key.equals("ESCAPE")) { tableStage.close(); }
            if (key.equals("ENTER")) { goButton.fire(); }
            }
        });
        goButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                getResults();
            }
        });
        doneButton.setOnAction( new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent e) {
                tableStage.close();
            }
        });
        tNEt0.setOnAction( new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent e) {
            // Only tail-probability mode relabels the output, because in critical mode the label
            // stays "Critical r:"; the old result is cleared since it belonged to the previous
            // tail choice.
            if (doSig.isSelected()) { label4.setText("Two-Tailed p: "); }
            text4.setText("");
            }
        });
        tGTt0.setOnAction( new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent e) {
            if (doSig.isSelected()) { label4.setText("One-Tailed p: "); }
                text4.setText("");
            }
        });
        tLTt0.setOnAction( new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent e) {
            if (doSig.isSelected()) { label4.setText("One-Tailed p: "); }
            text4.setText("");
            }
        });
        doSig.setOnAction( new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent e) {
            // Switching back to tail-probability mode restores the r label and empties every
            // field, so no alpha is misread as r.
            label1.setText("r: "); label2.setText("n: ");
            text1.setText(""); text2.setText(""); text4.setText("");
            tNEt0.setSelected(true);
                if (tNEt0.isSelected()) { label4.setText("Two-Tailed p: "); }
                else { label4.setText("One-Tailed p: "); }
            tNEt0.setText("r \u2260 0 (2-tailed test)");
            tGTt0.setText("r > 0 (1-tailed test)");
            tLTt0.setText("r < 0 (1-tailed test)");
            tLTt0.setDisable(false);
            tableStage.close(); tableStage.show();
            }
        });
        doCrit.setOnAction( new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent e) {
            label1.setText("Alpha: "); label2.setText("n: ");
            label4.setText("Critical r: ");
            // Critical mode reuses text1 for alpha and pre-fills the common 0.05 level.
            text1.setText("0.05"); text2.setText(""); text4.setText("");
            tNEt0.setText("r \u2260 0 (2-tailed test)");
            tGTt0.setText("r > 0 (1-tailed test)");
            tLTt0.setText("r < 0 (1-tailed test)");
            tLTt0.setDisable(false);
            tNEt0.setSelected(true);
            tableStage.close(); tableStage.show();
            }
        });
        return vbox;
    }

    /**
     * Checks run in order and only the first failure is reported; the bad field is emptied and
     * focused before the dialog shows. n below 5 is rejected.
     */
    public boolean readySig(double rr, double dd) {

        boolean ready = true;

        if (rr == missing) {
            ready = false;
            errMsg = "Invalid Entry";
            text1.setText("");
            text1.requestFocus();
        }else if (dd == missing) {
            ready = false;
            errMsg = "Invalid Entry";
            text2.setText("");
            text2.requestFocus();
        }else if (dd < 5) {
            ready = false;
            errMsg = "Degrees of freedom should be 5 or more.";
            text2.setText("");
            text2.requestFocus();
        }
        else {
            errMsg = "Ok";
        }
        if (!ready) { MyDialogs md = new MyDialogs();
            md.Msg(1,"Input Error", errMsg);
        }
        return ready;
    }

    /**
     * Alpha must lie in (0, 1]: zero and negatives fail while 1.0 passes. n below 3 is rejected. A
     * failure empties and focuses its field.
     */
    public boolean readyCrit(double r, double dd) {

        boolean ready = true;

        if (r == missing) {
            ready = false;
            errMsg = "Invalid Entry";
            text1.setText("");
            text1.requestFocus();
        }else if (dd == missing) {
            ready = false;
            errMsg = "Invalid Entry";
            text2.setText("");
            text2.requestFocus();
        }else if (r > 1.0 || r < 0.0 || r == 0.0) {
            ready = false;
            errMsg = "Alpha must be between 0.00 and 1.00.";
            text1.setText("");
            text1.requestFocus();
        }
        else if (dd < 3) {
            ready = false;
            errMsg = "Degrees of freedom should be 5 or more.";
            text2.setText("");
            text2.requestFocus();
        }
        if (!ready) { MyDialogs md = new MyDialogs();
            md.Msg(1,"Input Error", errMsg);
        }
        return ready;
    }

/**
 * Both mode blocks are tested in turn, but the shared toggle group lets only one be selected. A
 * failed check leaves the output unchanged.
 */
private void getResults() {
    // Get input.
    double rho, pval;
    rho = pval = 0.0;
    double rr = text1.getDouble();
    double dd = text2.getDouble();
    SpearmanRho srr = new SpearmanRho();

    // Compute Tail probabilities.
    if (doSig.isSelected() && readySig(rr,dd)) {
        rho = rr; pval = 0.0;
        // Fractional n is truncated, so 10.7 becomes 10.
        int ne = (int) dd;
        // Only the magnitude enters D; the sign of rr is used later just to pick the tail
        // direction.
        rho = Math.abs(rho);
        double ad = 0.0;
        // Sum of squared rank differences corresponding to |r|.
        double D = (Math.pow(ne,3) - ne) * (1.0 - rho);
        D = D / 6.0;
        // For n = 10 and r = 0.5: 990 × 0.5 / 6 = 82.5, which Math.round turns into 83.
        int d = (int) Math.round(D);
        pval = 1.0 - srr.prho(ne, d);
// Next, make adjustments for number of tails and direction of value.
        if (tNEt0.isSelected()) {
            // Doubling is capped at 1, so a one-tail 0.6 reports 1.0 rather than 1.2.
            pval = Math.min(1.0, 2.0 * pval);
        }
        else if (tLTt0.isSelected()) {
                // When the observed r points away from the tested direction, the complement is
                // reported: r = 0.5 under r < 0 turns 0.03 into 0.97.
                if (rr > 0.0) { pval = 1.0 - pval; }
        }
        else if (tGTt0.isSelected()) {
                if (rr < 0.0) { pval = 1.0 - pval; }
        }
        text4.setText(String.format("%1.5f",pval));
        text4.setStyle(outStyle);
    }

    // Compute critical r.
    if (doCrit.isSelected() && readyCrit(rr,dd)) {
        pval = rr;
        double es = 0.0;
        int ne = (int) dd;
        // A two-tailed alpha is split evenly, so 0.05 looks up 0.025 in one tail.
        if (tNEt0.isSelected()) { es = pval / 2.0; }
        else {es = pval; }
        int d = srr.CritIS(ne, es);
        // Inverts the D formula: for n = 10 a D of 33 gives 1 − 198/990 = 0.8.
        double rc = 1.0 - (6.0*d)/((Math.pow(ne,3) - ne));
        // The lower-tail critical value is the mirror of the upper one.
        if (tLTt0.isSelected()) { rc = -1.0 * rc; }
        text4.setText(String.format("%1.5f",rc));
        text4.setStyle(outStyle);
    }
}
}
