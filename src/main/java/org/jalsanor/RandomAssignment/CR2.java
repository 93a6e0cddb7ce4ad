/*
 * Builds a JavaFX dialog that reads the number of levels of Factor A, the number of levels of
 * Factor B and the participants per cell, then randomly assigns participants numbered 1 to the
 * total to the A×B cells. sendToOutput and sendToData shuffle in the same way: each participant
 * gets a random sort key, the array is sorted, consecutive runs are labelled with cells in
 * nested-loop order, and the key is replaced by the participant number so that a second sort
 * restores numeric order. sendToOutput then writes a paged text report to the Output window.
 * sendToData writes three text columns into the DataManager.
 */
package org.jalsanor.RandomAssignment;

import java.util.Arrays;
import java.util.Random;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;

public class CR2 {

    /**
     * Lays out the three input fields and buttons, wires the handlers to the local stage and
     * fields, and blocks in showAndWait until Done or Escape closes the window.
     */
    public void cr2Dialog(DataManager dm, Output outputWindow)
    {
        VBox vBox = new VBox(10);
        vBox.setPadding(new Insets(10, 10, 10, 10));
        vBox.setAlignment(Pos.CENTER);

        Label cfLabel = new Label("Completely-Randomized 2-Factor Design");
        cfLabel.getStyleClass().add("dialogTitle");
        Separator sep = new Separator();

        vBox.getChildren().addAll(cfLabel, sep);

        GridPane cfPane = new GridPane();
        cfPane.setHgap(5);
        cfPane.setVgap(5);

        Label numLevelsA = new Label("Number of levels of Factor A:");
        NumTextField numALevels = new NumTextField("");
        numALevels.setMinWidth(75); numALevels.setMaxWidth(75);

        Label numLevelsB = new Label("Number of levels of Factor B:");
        NumTextField numBLevels = new NumTextField("");
        numBLevels.setMinWidth(75); numBLevels.setMaxWidth(75);

        Label numPerCell = new Label("Number of participants per cell:");
        NumTextField numCell = new NumTextField("");
        numCell.setMinWidth(75); numCell.setMaxWidth(75);

        cfPane.add(numLevelsA,0,0);
        cfPane.add(numALevels,1,0);

        cfPane.add(numLevelsB,0,1);
        cfPane.add(numBLevels,1,1);

        cfPane.add(numPerCell,0,2);
        cfPane.add(numCell,1,2);

        Separator sep2 = new Separator();

        vBox.getChildren().addAll(cfPane, sep2);

        HBox buttonBox = new HBox(15);
        buttonBox.setAlignment(Pos.CENTER);

        Button outputButton = new Button("Send to Output");
        Button dataButton = new Button("Send to Data");
        Button doneButton = new Button("Done");

        buttonBox.getChildren().addAll(outputButton, dataButton, doneButton);
        vBox.getChildren().add(buttonBox);

        Scene scene = new Scene(vBox);
        // The stylesheet is looked up relative to the StatsHomework class, so RandomAssign.css has
        // to sit beside that class's resources.
        String styleSheet = StatsHomework.class.getResource("RandomAssign.css").toExternalForm();
        scene.getStylesheets().add(styleSheet);

        Stage stage = new Stage();
        stage.setResizable(true);
        stage.setScene(scene);

        // Done button
        doneButton.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                stage.close();
            }
        });

        // Handler for ESCAPE key released
        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            public void handle(KeyEvent event)
            {
                // Compares the key code's name, so only the Escape key closes the dialog.
                if(event.getCode().toString().equals("ESCAPE")) {
                    stage.close();
                }
            }
        });

        // Output Buffer button
        outputButton.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                // goo stays true only when all three fields pass isValid; otherwise nothing is
                // sent and the dialog stays open with no message.
                boolean goo = true;
                int nALevels = 0;
                int nBLevels = 0;
                int nCell = 0;
                if(numALevels.isValid()) {
                    nALevels = numALevels.getInteger();
                } else {
                    goo = false;
                }
                if(numBLevels.isValid()) {
                    nBLevels = numBLevels.getInteger();
                } else {
                    goo = false;
                }
                if(numCell.isValid()) {
                    nCell = numCell.getInteger();
                } else {
                    goo = false;
                }
                if (goo)
                {
                    sendToOutput(nALevels, nBLevels, nCell, outputWindow);
                }
            }
        });

        // Data button
        dataButton.setOnAction(new EventHandler<ActionEvent>() {
            public void handle(ActionEvent event) {
                // This handler repeats the validation of the output handler, so a change to one
                // should be copied to the other.
                boolean goo = true;
                int nALevels = 0;
                int nBLevels = 0;
                int nCell = 0;
                if(numALevels.isValid()) {
                    nALevels = numALevels.getInteger();
                } else {
                    goo = false;
                }
                if(numBLevels.isValid()) {
                    nBLevels = numBLevels.getInteger();
                } else {
                    goo = false;
                }
                if(numCell.isValid()) {
                    nCell = numCell.getInteger();
                } else {
                    goo = false;
                }
                if (goo)
                {
                    sendToData(nALevels, nBLevels, nCell, dm);
                }
            }
        });

        stage.setTitle("CR Design");
        stage.showAndWait();
    }

    private void sendToOutput(int nA, int nB, int ncell, Output outputWindow)
    {
        // Every cell gets exactly ncell participants, e.g. 2 × 3 × 4 = 24 participants numbered 1
        // to 24.
        int nTotal = nA * nB * ncell;
        int pIndex = 0;
        PDataClass[] pDataClasses = new PDataClass[nTotal];
        Random r = new Random();
        for (int i = 0; i < nA; i++)
        {
            for (int k = 0; k < nB; k++)
            {
                for (int j = 0; j < ncell; j++)
                {
                    // Participant numbers are assigned in creation order; the key from nextDouble
                    // lies in [0, 1) and is used only for shuffling.
                    pDataClasses[pIndex] = new PDataClass(pIndex + 1, 0, 0, r.nextDouble());
                    pIndex++;
                }
            }
        }
        // Sorting on the random keys puts the participant numbers in a random order.
        Arrays.sort(pDataClasses);
        pIndex = 0;
        // Walks the shuffled array in the same nested order, so each run of ncell entries shares a
        // cell: with nA = 2, nB = 2 and ncell = 3, indices 0–2 get A1B1, 3–5 A1B2, 6–8 A2B1 and
        // 9–11 A2B2.
        for (int i = 0; i < nA; i++)
        {
            for (int k = 0; k < nB; k++)
            {
                for (int j = 0; j < ncell; j++) {
                    pDataClasses[pIndex].a = i + 1;
                    pDataClasses[pIndex].b = k + 1;
                    // Replacing the key with the participant number makes the next sort order
                    // entries by participant.
                    pDataClasses[pIndex].position = pDataClasses[pIndex].sNum;
                    pIndex++;
                }
            }
        }
        // Because the numbers 1 to nTotal are unique, index i now holds participant i+1.
        Arrays.sort(pDataClasses);

        outputWindow.initOutput();
        // Write header to output
        String text = "";
        String underLine = "";
        String groupHeading = "";
        outputWindow.centerText(1, "Experimental Design -- Two-Factor Completely Randomized");
        // The title sits on row 1, so the report text starts on row 3.
        int rowNum = 3;     // Row number for the output text
        int colCount = 1;
        outputWindow.insertText(rowNum++,colCount,"Number of levels of Factor A: "+nA);
        outputWindow.insertText(rowNum++,colCount,"Number of levels of Factor B: "+nB);
        outputWindow.insertText(rowNum++,colCount,"Number of participants in each group: "+ncell);
        rowNum++;

        // List of Participants
        outputWindow.insertText(rowNum++,colCount,"Group Assignments:");
        rowNum++;

        // Display groupings in list form
        int colPos = 3;
        int nCol = 10;
        // Ten participants per printed block; for 24 participants this gives 2 full blocks and a
        // remainder block of 4.
        int nRows = nTotal / nCol;
        int nRowR = nTotal % nCol;
        pIndex = 0;
        String fmt = "%4d ";

        for (int i = 0; i < nRows; i++)
        {
            String participant = "Participant:        ";
            String underScore = "--------------------";
            String groupName = "Experimental Group: ";
            for (int j = 0; j < nCol; j++)
            {
                // Index 99 is participant 100. Both "%4d " and "%5d" give five characters per
                // entry, matching the five dashes added per entry. fmt is never reset, so it
                // carries into the remainder block.
                if(pIndex > 98)
                {
                    fmt = "%5d";
                }
                participant = participant + String.format(fmt,pDataClasses[pIndex].sNum);
                underScore = underScore + "-----";
                // Each " AxBy" label is five characters and stays aligned with the numbers only
                // while both levels are single digits.
                groupName = groupName + String.format(" A%1dB%1d",pDataClasses[pIndex].a,pDataClasses[pIndex].b);
                pIndex++;
            }
            outputWindow.insertText(rowNum++,colPos,participant);
            outputWindow.insertText(rowNum++,colPos,underScore);
            outputWindow.insertText(rowNum++,colPos,groupName);
            // Each block takes three text rows plus two blank rows.
            rowNum++;
            rowNum++;

            // This bit of code checks to see if we are near
            // the end of the output buffer and then begins
            // a new buffer.  Probably should make this into
            // another loop
            if (rowNum > 49)
            {
                // The first page's blocks start on row 9 and step by 5, so the page holds 9 blocks
                // (90 participants) before rowNum reaches 54. Later pages restart at row 2 and
                // hold 10 blocks each.
                outputWindow.outputBuffer();
                outputWindow.initOutput();
                rowNum = 2;
            }

        }
        // The remainder block gets no page check; the flush just after it sends whatever the
        // buffer holds.
        if (nRowR > 0)
        {
            String participant = "Participant:        ";
            String underScore = "--------------------";
            String groupName = "Experimental Group: ";
            for (int j = 0; j < nRowR; j++)
            {
                if(pIndex > 98)
                {
                    fmt = "%5d";
                }
                participant = participant + String.format(fmt,pDataClasses[pIndex].sNum);
                underScore = underScore + "-----";
                groupName = groupName + String.format(" A%1dB%1d",pDataClasses[pIndex].a,pDataClasses[pIndex].b);
                pIndex++;
            }
            outputWindow.insertText(rowNum++,colPos,participant);
            outputWindow.insertText(rowNum++,colPos,underScore);
            outputWindow.insertText(rowNum++,colPos,groupName);
            rowNum++;
            rowNum++;
        }
        outputWindow.outputBuffer();

        // Display membership of each group
        outputWindow.initOutput();
        rowNum = 1;
        pIndex = 0;
        // The membership listing starts on a fresh buffer at column 1.
        colPos = colPos - 2;
        outputWindow.insertText(rowNum++,colPos,"Group Membership:");
        rowNum++;

        for (int i = 0; i < nA; i++)
        {
            for (int k = 0; k < nB; k++)
            {
                String part = "";
                text = "Cell A"+(i+1)+"B"+(k+1)+":";
                outputWindow.insertText(rowNum++,colPos+2,text);
                rowNum++;
                // rowNum is not advanced here, so the first line of numbers shares a row with the
                // "Participants:" label, written further right.
                outputWindow.insertText(rowNum,colPos+4,"Participants:");
                int cellcount = 0;

                // Scans the whole participant-ordered array for each cell, so members are listed
                // in ascending order. The cost grows as nA × nB × nTotal.
                for (int j = 0; j < nTotal; j++)
                {
                    if (pDataClasses[j].a == (i + 1) &&
                            pDataClasses[j].b == (k + 1))
                    {
                        part = part + String.format("%4d",pDataClasses[j].sNum);
                        cellcount++;
                        // A line of numbers is written after 12 members (48 characters at four
                        // characters each), and counting starts over.
                        if (cellcount > 11)
                        {
                            outputWindow.insertText(rowNum++,colPos+17,part);
                            part = "";
                            cellcount = 0;
                        }
                    }
                }
                // Writes any partial last line; when ncell is 0, no numbers are written.
                if (cellcount > 0)
                {
                    outputWindow.insertText(rowNum++,colPos+17,part);
                }
                rowNum++;
            }
        }
        // The closing rule is placed below the last row the Output buffer reports as used, not at
        // the tracked rowNum.
        rowNum = outputWindow.getRowsUsed() + 1;
        outputWindow.drawHLine(rowNum++, 0, 79);

        outputWindow.outputBuffer();

    }

    /**
     * This function creates a data set of Group numbers
     * that indicate which participants are in the same
     * group.
     * @param nA Number of levels of Factor A
     * @param nB Number of levels of Factor B
     * @param ncell The number of participants per cell
     * @param dm The data manager
     */
    private void sendToData(int nA, int nB, int ncell, DataManager dm)
    {
        // Draws a fresh random assignment, so clicking Send to Data and Send to Output produces
        // two different assignments.
        int nTotal = nA * nB * ncell;
        int pIndex = 0;
        PDataClass[] pDataClasses = new PDataClass[nTotal];
        Random r = new Random();
        for (int i = 0; i < nA; i++)
        {
            for (int k = 0; k < nB; k++)
            {
                for (int j = 0; j < ncell; j++)
                {
                    pDataClasses[pIndex] = new PDataClass(pIndex + 1, 0, 0, r.nextDouble());
                    pIndex++;
                }
            }
        }
        Arrays.sort(pDataClasses);
        pIndex = 0;
        for (int i = 0; i < nA; i++)
        {
            for (int k = 0; k < nB; k++)
            {
                for (int j = 0; j < ncell; j++) {
                    pDataClasses[pIndex].a = i + 1;
                    pDataClasses[pIndex].b = k + 1;
                    pDataClasses[pIndex].position = pDataClasses[pIndex].sNum;
                    pIndex++;
                }
            }
        }
        Arrays.sort(pDataClasses);

        // The three new columns start at the index returned by getCurrentVariables and are marked
        // non-numeric, with the values stored as strings.
        int cVar = dm.getCurrentVariables();
        dm.setVariableName(cVar,"Participant",true);
        dm.setVarNumeric(cVar,false);
        dm.setVariableName(cVar+1,"Factor A",true);
        dm.setVarNumeric(cVar+1,false);
        dm.setVariableName(cVar+2,"Factor B",true);
        dm.setVarNumeric(cVar+2,false);
        for (int i = 0; i < nTotal; i++) {
            // Writing i+1 as the participant number is correct only because the second sort left
            // participant i+1 at index i.
            dm.setData(cVar,i,String.format("%1d", (i+1)));
            dm.setData(cVar+1,i,String.format("%1d", pDataClasses[i].a));
            dm.setData(cVar+2,i,String.format("%1d", pDataClasses[i].b));
        }
        // The grid is redrawn and CheckData called only after every cell of the new columns has
        // been set.
        dm.drawGrid();
        dm.CheckData();
    }

    /**
     * Just a simple class to allow participant numbers
     * to be randomly arranged into groups for the CR experiment.
     */
    class PDataClass implements Comparable
    {
        /**
         * The participant number, from 1 to nTotal.
         */
        int sNum;
        /**
         * The Factor A and Factor B levels stay 0 until the second pass sets them to 1-based
         * values.
         */
        int a;
        int b;
        /**
         * Holds the random shuffle key at first; after the second pass it holds the participant
         * number.
         */
        double position;
        public PDataClass(int sNum, int a, int b, double position) {
            this.sNum = sNum;
            this.a = a;
            this.b = b;
            this.position = position;
        }
        /**
         * Orders entries by ascending position and returns 0 on ties. Arrays.sort on objects is
         * stable, so entries with equal keys keep their current order.
         */
        public int compareTo(Object x)
        {
            PDataClass p = (PDataClass) x;
            if (this.position < p.position)
                return -1;
            if (this.position > p.position)
                return 1;
            return 0;
        }
    }
}
