/*
 * Builds a dialog that turns a participant count and a condition count into an order of treatment
 * conditions for each participant, then writes that plan either as a text report to Output or as
 * two new columns in the DataManager grid. Each button press first fills cbMatrix, maxCB and numCB
 * through one of three generators (all orderings, random orderings or a Latin square), and only
 * then calls a writer, which reads those fields. Writers hand rows of cbMatrix to participants in
 * turn, wrapping back to the first row after numCB rows, so the Get step has to run before the
 * Send step.
 */
package org.jalsanor.RandomAssignment;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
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

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Statistics.PermutationTests.PermutationGenerator;

public class RM1 {

    /**
     * Rows are orderings and columns are serial positions, each cell holding the condition given
     * at that position; only the first numCB rows are read when assigning participants.
     */
    private int[][] cbMatrix;   // array to hold Counter-balancing info
    /**
     * Orderings reported as possible: the permutation generator's total for the all and random
     * plans, and simply the condition count for the Latin square.
     */
    private int maxCB;
    /**
     * Number of rows of cbMatrix handed out before the participant cycle wraps back to row 0.
     */
    private int numCB;
    /**
     * Kept as fields so SendToOutput can check which plan was chosen and print the matching
     * summary.
     */
    RadioButton allCB;
    RadioButton randomCB;
    RadioButton lsqrCB;

    public void rm1Dialog(DataManager manager, Output output) {
        VBox vbox = new VBox(10);
        vbox.setPadding(new Insets(10, 10, 10, 10));
        vbox.setAlignment(Pos.CENTER);
        Label label = new Label("Within-Subjects (Repeated Measures) Design");
        label.getStyleClass().add("dialogTitle");
        Separator separator = new Separator();
        vbox.getChildren().addAll(label, separator);

        GridPane grid = new GridPane();
        grid.setHgap(5);
        grid.setVgap(5);

        Label condLabel = new Label("Number of treatment conditions:");
        NumTextField numConditions = new NumTextField("");
        numConditions.setMinWidth(75);
        numConditions.setMaxWidth(75);

        Label partLabel = new Label("Number of participants:");
        NumTextField numParticipants = new NumTextField("");
        numParticipants.setMinWidth(75);
        numParticipants.setMaxWidth(75);

        grid.add(partLabel, 0, 0);
        grid.add(numParticipants, 1, 0);
        grid.add(condLabel, 0, 1);
        grid.add(numConditions, 1, 1);

        VBox vbox1 = new VBox(5);
        label = new Label("Counter-Balancing Approach:");
        VBox vbox2 = new VBox(5);
        this.allCB = new RadioButton("All possible orderings");
        this.randomCB = new RadioButton("Random orderings");
        this.lsqrCB = new RadioButton("Latin-Square design");
        // The toggle group lets only one approach be selected at a time, with all orderings as the
        // default, so only one branch in each button handler runs.
        ToggleGroup cbButtons = new ToggleGroup();
        this.allCB.setSelected(true);
        this.allCB.setToggleGroup(cbButtons);
        this.randomCB.setToggleGroup(cbButtons);
        this.lsqrCB.setToggleGroup(cbButtons);
        vbox2.getChildren().addAll(this.allCB, this.randomCB, this.lsqrCB);
        vbox2.setPadding(new Insets(0, 0, 0, 15));
        vbox1.getChildren().addAll(label, vbox2);

        Separator separator1 = new Separator();
        Separator separator2 = new Separator();
        vbox.getChildren().addAll(grid, separator1, vbox1, separator2);

        HBox hbox = new HBox(15);
        hbox.setAlignment(Pos.CENTER);
        Button toOutput = new Button("Send to Output");
        Button data = new Button("Send to Data");
        Button done = new Button("Done");
        hbox.getChildren().addAll(toOutput, data, done);
        vbox.getChildren().add(hbox);

        Scene dialogScene = new Scene(vbox);
        String css = StatsHomework.class.getResource("RandomAssign.css")
                .toExternalForm();
        dialogScene.getStylesheets().add(css);

        final Stage dialog = new Stage();
        dialog.setResizable(true);
        dialog.setScene(dialogScene);

        done.setOnAction((ActionEvent event) -> dialog.close());
        // Releasing Escape closes the dialog the same way as Done.
        dialogScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode().toString().equals("ESCAPE")) {
                    dialog.close();
                }
            }
        });

        // Both counts must pass NumTextField validation; if either fails, the press does nothing
        // and shows no message. Otherwise the chosen generator refills the shared fields before
        // the report is written.
        toOutput.setOnAction((ActionEvent e) -> {  // send results to ouput
                boolean ok = true;
                int nCond = 0;
                int nPart = 0;
                if (numConditions.isValid()) {
                    nCond = numConditions.getInteger();
                } else ok = false;
                if (numParticipants.isValid()) {
                    nPart = numParticipants.getInteger();
                } else ok = false;
                if (ok) {
                    if (allCB.isSelected()) {
                        GetAllCB(nPart, nCond);
                        SendToOutput(nCond, nPart, output);
                    }
                    if (randomCB.isSelected()) {
                        GetRandCB(nPart, nCond);
                        SendToOutput(nCond, nPart, output);
                    }
                    if (lsqrCB.isSelected()) {
                        GetLsqCB(nPart, nCond);
                        SendToOutput(nCond, nPart, output);
                    }
                }
        });
        // Same validation and generator choice as the output button, but the plan is appended to
        // the data grid instead.
        data.setOnAction((ActionEvent e) -> {  // Send results to data
            boolean ok = true;
            int nCond = 0;
            int nPart = 0;
            if (numConditions.isValid()) {
                nCond = numConditions.getInteger();
            } else ok = false;
            if (numParticipants.isValid()) {
                nPart = numParticipants.getInteger();
            } else ok = false;
            if (ok) {
                if (allCB.isSelected()) {
                    GetAllCB(nPart, nCond);
                    SendToData(nCond, nPart, manager);
                }
                if (randomCB.isSelected()) {
                    GetRandCB(nPart, nCond);
                    SendToData(nCond, nPart, manager);
                }
                if (lsqrCB.isSelected()) {
                    GetLsqCB(nPart, nCond);
                    SendToData(nCond, nPart, manager);
                }
            }
        });

        dialog.setTitle("RM Design");
        // Blocks until the dialog closes; the handlers above run while it is open, and each press
        // regenerates the plan from scratch.
        dialog.showAndWait();
    }

    /**
     * Uses orderings in generator order, at most one per participant. Example: if the generator
     * reports 6 orderings and there are 4 participants, numCB is 4 and only the first 4 rows are
     * filled; with 10 participants numCB is 6 and participants 7 to 10 reuse orderings 1 to 4. The
     * matrix gets maxCB rows even when fewer are filled.
     */
    private void GetAllCB(int nParticipants, int nConditions) {
        PermutationGenerator pg = new PermutationGenerator(nConditions);
        maxCB = pg.getTotal().intValue(); // get number of permutations
        if (maxCB > nParticipants) this.numCB = nParticipants;
        else this.numCB = maxCB;
        cbMatrix = new int[maxCB][nConditions];
        int[] tmp = new int[nConditions];
        for (int o=0 ; o<this.numCB ; o++) {
            tmp = pg.getNext();
            // Adds one to each generator entry so conditions are numbered from 1, unlike
            // GetRandCB, which copies its values unchanged.
            for (int t=0 ; t<nConditions ; t++)
                cbMatrix[o][t] = tmp[t] + 1;
        }
    }

    /**
     * Gives every participant a separately drawn order from getRandomOrder, so numCB equals the
     * participant count and no row is reused by wrap-around; the permutation generator is built
     * only to report maxCB.
     */
    private void GetRandCB(int nParticipants, int nConditions) {
        PermutationGenerator pg = new PermutationGenerator(nConditions);
        maxCB = pg.getTotal().intValue();
        LatinSquare ls = new LatinSquare();
        numCB = nParticipants;
        cbMatrix = new int[numCB][nConditions];
        int[] tmp = new int[nConditions];
        for (int o=0 ; o<this.numCB ; o++) {
            tmp = ls.getRandomOrder(nConditions);
            for (int t=0 ; t<nConditions ; t++)
                cbMatrix[o][t] = tmp[t];
        }
    }

    /**
     * Takes the square from getSquare and sets numCB to the condition count, so participants cycle
     * through its rows: with 3 conditions, participants 1, 4 and 7 share the first row.
     */
    private void GetLsqCB(int nParticipants, int nConditions) {
        LatinSquare ls = new LatinSquare();
        maxCB = nConditions;
        numCB = nConditions;
        cbMatrix = ls.getSquare(nConditions);
    }

    /**
     * Writes the report row by row into the Output buffer: a heading, the two counts, a plan
     * summary, then blocks of three lines pairing participant numbers with their condition orders,
     * starting a new page when the row counter passes 49.
     */
    private void SendToOutput(int nConditions, int nParticipants, Output output) {

        output.initOutput();
        String blanks = "";
        String sp60 = String.format("%-60s","");
        String sp70 = String.format("%-70s","");

        output.centerText(1,"Experimental Design -- One-Factor Repeated-Measures");
        int irow = 3;
        int icol = 1;
        output.insertText(irow++,icol,"Number of treatment conditions: " + nConditions);
        output.insertText(irow++,icol,"Number of participants: " + nParticipants);
        if (this.allCB.isSelected()) {
            String out = "";
            irow++;
            out = "Assignment plan: All possible orderings";
            output.insertText(irow++,icol,out);
            out = "  Total number of oderings possible: " + maxCB;
            output.insertText(irow++,icol,out);
            out = "  Number of orderings used in this study: "
                    + numCB;
            // The note appears when fewer orderings were used than exist, which happens when
            // participants are fewer than the total.
            if (numCB < maxCB)
                out += "  Note: " + numCB + " < " + maxCB;
            output.insertText(irow++,icol,out);
        }
        if (this.randomCB.isSelected()) {
            String out = "";
            irow++;
            out = "Assignment plan: Random orderings";
            output.insertText(irow++,icol,out);
            out = "  Total number of oderings possible: " + maxCB;
            output.insertText(irow++,icol,out);
        }
        if (this.lsqrCB.isSelected()) {
            String out = "";
            irow++;
            out = "Assignment plan: Latin Square:";
            // The label stays on this row while icol moves right by 29, so the first square row
            // prints beside the label and the rest below it; irow advances only inside the loop.
            output.insertText(irow,icol,out);
            icol += 29;
            for (int i=0 ; i<nConditions ; i++) {
                out = "  ";
                for (int j=0 ; j<nConditions ; j++) {
                    out += String.format("%3d",cbMatrix[i][j]);
                }
                output.insertText(irow++,icol,out);
            }
            icol = 1;  // reset to left margin
        }

        irow++;
        output.insertText(irow++,icol,"Assignments to Treatment Conditions:");
        irow++;
        icol = 3;

        // Each participant takes a column one wider than the condition count. Example: 4
        // conditions give colSize 5 and numIN 55/5 = 11 per line, so 25 participants give nLines 2
        // full blocks plus a final block of rem 3.
        int colSize = nConditions + 1;
        int numIN = 55/colSize;  // number of incidence numbers per line
        int rem = nParticipants % numIN;
        int nLines = nParticipants / numIN;
        String fmt = "%" + colSize + "d";
        int ip = 0; // counter for participants
        int icb = 0; // counter for the counter-balacing listing
        for (int i=0 ; i<nLines ; i++) {
            // Each prefix is 20 characters, so the numbers, dashes and orders start at the same
            // column; each participant then adds colSize characters to every line, keeping them
            // aligned.
            String pline = "Participant:        ";
            String lline = "--------------------";
            String iline = "Treatment Order:    ";
            for (int j=0 ; j<numIN ; j++) {
                pline += String.format(fmt,ip+1);
                for (int k=0 ; k<colSize ; k++) lline += "-";
                iline += " ";
                for (int k=0 ; k<nConditions ; k++) {
                    iline += cbMatrix[icb][k];
                }
                ip++;
                icb++;
                // Wraps to the first ordering, so participant ip gets row ip mod numCB.
                if (icb == numCB) {
                    icb = 0;
                }
            }
            output.insertText(irow++,icol,pline);
            output.insertText(irow++,icol,lline);
            output.insertText(irow++,icol,iline);
            irow += 2;
            // After a full block the buffer is flushed and a fresh page starts at row 2; the
            // remainder block below is written without this check.
            if (irow > 49) {
                output.outputBuffer();
                output.initOutput();
                irow = 2;
            }
        }
        if (rem > 0) {
            String pline = "Participant:        ";
            String lline = "--------------------";
            String iline = "Treatment Order:    ";
            for (int k=0 ; k<rem ; k++) {
                pline += String.format(fmt,ip+1);
                for (int kk=0 ; kk<colSize ; kk++) lline += "-";
                iline += " ";
                for (int j=0 ; j<nConditions ; j++) {
                    iline += cbMatrix[icb][j];
                }
                ip++;
                icb++;
                if (icb == numCB) icb = 0;
            }
            output.insertText(irow++,icol,pline);
            output.insertText(irow++,icol,lline);
            output.insertText(irow++,icol,iline);
        }
        // The closing rule goes one row below the last row Output reports as used, across columns
        // 0 to 79.
        int used = output.getRowsUsed();
        output.drawHLine(++used,0,79);
        output.outputBuffer();
   }

    /**
     * Adds two text columns after the variables already present: participant numbers from 1 and,
     * for each, the conditions of its ordering joined with no separator, such as 312 for a row
     * holding 3, 1, 2. Rows cycle through cbMatrix as in the report, then the grid is redrawn and
     * checked.
     */
    private void SendToData(int nConditions, int nParticipants, DataManager manager) {
        int nextVar = manager.getCurrentVariables();
        // set variable one to hold listing of participants
        manager.setVariableName(nextVar,"Participant",true);
        manager.setVarNumeric(nextVar,false);
        manager.setVariableName(nextVar+1,"Condition",true);
        manager.setVarNumeric(nextVar+1,false);

        int icb = 0; // counter for the counter-balacing listing
        for (int i=0 ; i<nParticipants ; i++) {
            manager.setData(nextVar,i,String.format("%1d",i+1));
            String cnd = "";
            for (int j=0 ; j<nConditions ; j++) { // load the conditions for i-th participant
                cnd += cbMatrix[icb][j];
            }
            manager.setData(nextVar+1,i,cnd);
            icb++;
            if (icb == numCB) icb = 0;
        }
        manager.drawGrid();
        manager.CheckData();
    }
}
