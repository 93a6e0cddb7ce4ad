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

public class CR1
{
    public void cr1Dialog(DataManager myDataManager, Output output)
    {
        // Create vertical layout pane
        VBox crLayout = new VBox(10);
        crLayout.setPadding(new Insets(10, 10, 10, 10));
        crLayout.setAlignment(Pos.CENTER);

        // Create title
        Label titleLabel = new Label("Completely-Randomized Experimental Design");
        titleLabel.getStyleClass().add("dialogTitle");
        
        // Create separator after title
        Separator sep1 = new Separator();
        crLayout.getChildren().addAll(titleLabel, sep1);

        // Create grid pane for data input
        GridPane inputGrid = new GridPane();
        inputGrid.setHgap(5);
        inputGrid.setVgap(5);

        // Create the labels, textboxes for data input
        Label numTreatsLabel = new Label("Number of treatment conditions:");
        NumTextField numTreatsText = new NumTextField("");
        numTreatsText.setMinWidth(75);
        numTreatsText.setMaxWidth(75);

        Label numPPTsLabel = new Label("Number of participants per condition:");
        NumTextField numPPTsText = new NumTextField("");
        numPPTsText.setMinWidth(75);
        numPPTsText.setMaxWidth(75);
        
        inputGrid.add(numTreatsLabel, 0, 0);
        inputGrid.add(numTreatsText,  1, 0);
        inputGrid.add(numPPTsLabel,   0, 1);
        inputGrid.add(numPPTsText,    1, 1);
        
        // Create second separator after input grid
        Separator sep2 = new Separator();
        crLayout.getChildren().addAll(inputGrid, sep2);

        // Create button box for sending to output, sending to grid, and canceling
        HBox buttonBox = new HBox(15);
        buttonBox.setAlignment(Pos.CENTER);

        Button OutputButton = new Button("Send to Output");
        Button DgridButton  = new Button("Send to Data");
        Button doneButton   = new Button("Done");
        buttonBox.getChildren().addAll(OutputButton, DgridButton, doneButton);

        // Add button box to main dialog layout pane
        crLayout.getChildren().add(buttonBox);
        
        // Create the scene     
        Scene myScene = new Scene(crLayout);
        String dialogsCSS = StatsHomework.class.getResource("RandomAssign.css").toExternalForm();
        myScene.getStylesheets().add(dialogsCSS);

        Stage myStage = new Stage();
        myStage.setResizable(true);
        myStage.setScene(myScene);
        
        // -------------------------------------------------
        // Set actions for making the data, or cancelling
        // -------------------------------------------------
        doneButton.setOnAction((ActionEvent arg0) ->
        {
            myStage.close();
        });
        
        // Handle keystrokes - ESC is cancel
        myScene.setOnKeyReleased(new EventHandler<KeyEvent>()
        {  @Override
           public void handle(KeyEvent keyEvent)
           {
             String keyString = keyEvent.getCode().toString();
             if (keyString.equals("ESCAPE"))
                 myStage.close();
           }
        });

        // -------------------------------------------
        // Commands to create output, or send to grid
        // -------------------------------------------
        
        // Send data to Output tab
        OutputButton.setOnAction((ActionEvent arg0) ->
        {
            // Got valid data?
            boolean valid = true;
            // Both fields are checked before anything is written, and if either is invalid the
            // click does nothing.
            int n1t = 0, n1p = 0;

            // Got a valid number of treatments?
            if (numTreatsText.isValid())
                n1t = numTreatsText.getInteger();
            else
                valid = false;

            // Got a valid number of participants?
            if (numPPTsText.isValid())
                n1p = numPPTsText.getInteger();
            else
                valid = false;
            
            // Write to output tab
            if (valid)
                sendToOutput(n1t, n1p, output);
        });

        // Send data to Data tab
        DgridButton.setOnAction((ActionEvent arg0) ->
        {
            // Got valid data?
            boolean valid = true;
            int n1t = 0, n1p = 0;

            // Got a valid number of treatments?
            if (numTreatsText.isValid())
                n1t = numTreatsText.getInteger();
            else
                valid = false;

            // Got a valid number of participants?
            if (numPPTsText.isValid())
                n1p = numPPTsText.getInteger();
            else
                valid = false;
            
            // Send to data manager grid
            if (valid)
                sendToData(n1t, n1p, myDataManager);
        });
        
        // Set a title and show it
        myStage.setTitle("CR Design");
        myStage.showAndWait();
    }
    
    // USAGE: To hold assignment information for people
    class PDataClass implements Comparable
    {
        /**
         * Instances are ordered by position only. Position holds a random draw for the first sort
         * and the subject number for the second. The same compareTo therefore serves both as a
         * shuffle and as a return to subject order.
         */
        int sNum;           // Subject number
        int group;          // Experimental group of this person
        double position;    // Lotto number used for final sorting
        
        public PDataClass(int s, int n, double p)
        {
            sNum = s;           // Subject number
            group = n;          // Experimental group assignment of this subject
            position = p;       // Lotto positioning, for final sorting
        }
        
        @Override
        public int compareTo(Object o)
        {
            // Only PDataClass instances are compared, and any other type fails this cast.
            PDataClass p = (PDataClass)o;
            if (position < p.position)
                return -1;
            if (position > p.position)
                return 1;
            
            return 0;
        }
    }
        
    // Generate a group assignment listing to send to the output tab
    private void sendToOutput(int n1t, int n1p, Output myOutput)
    {
        // Based on number of treatments, and participants per treatment, what is the
        // total number of participants
        int nPar = n1t * n1p;
        int count = 0;
        PDataClass[] ppts = new PDataClass[nPar];
        
        // Randomly assign participants to treatments
        Random dice = new Random();
        // Subjects are numbered 1..nPar in creation order. Group stays at -99 until the shuffled
        // order assigns a real one.
        int m = 1;
        for (int i = 0; i < n1t; i++)
        {
            for (int j = 0; j < n1p; j++)
            {
                // Assign number sNum, and a (random) lottery number from 0.0 to 1.0
                ppts[count++] = new PDataClass(m++, -99, dice.nextDouble());
            }
        }
        
        // Sort on the lotto numbers -- randomly assigns participant numbers to treatments
        Arrays.sort(ppts);
        
        // At this point, we have the to/from correspondence for the persons.  That is, we
        // can see which treatment condition each person is assigned to.  Now create group
        // assignments
        int indx = 0;
        // After the shuffle, consecutive runs of n1p entries become groups 1..n1t, so every group
        // gets exactly n1p subjects chosen at random. For 3 groups of 4, shuffled positions 0-3
        // are group 1, 4-7 group 2 and 8-11 group 3.
        for (int i = 0; i < n1t; i++)
            for (int j = 0; j < n1p; j++)
            {
                ppts[indx].group = i + 1;
                // Replacing the lotto number with the subject number makes the next sort put the
                // array back in subject order 1..nPar, not in group order. Later code relies on
                // ppts[i].sNum being i+1.
                ppts[indx].position = ppts[indx].sNum;
                indx++;
            }
        
        // Now re-sort, to group participants by treatment
        Arrays.sort(ppts);

        // Send information to output tab
        int lineOfOutput = 1;
        int leftStart = 1;
        int firstIndent = leftStart + 2;
        myOutput.initOutput();
        
        // Write title
        String ppt_line = "";
        String dsh_line = "";
        String exp_line = "";
        String stext = "Experimental Design -- One-Factor Completely-Randomized";
        myOutput.centerText(lineOfOutput, stext);
        lineOfOutput += 2;
        
        // Write information on number of treatments, and participants per treatment
        myOutput.insertText(lineOfOutput++, leftStart, "Number of experimental groups: " + n1t);
        myOutput.insertText(lineOfOutput++, leftStart, "Number of participants in each group: " + n1p);
        lineOfOutput++;
        
        myOutput.insertText(lineOfOutput++, leftStart, "Group Assignments:");
        lineOfOutput++;

        // Do this in chunks
        int maxLine = 12;               // Try for 12 columns per chunk
        // With 12 per row and 30 participants there are 2 full rows and a last row of 6. A full
        // row is 20 label characters plus 4 per subject, 68 in all.
        int ncomplete = nPar / maxLine; // Do chunks first
        int nremain = nPar % maxLine;   // Then deal some remainder
        int p = 0;
        for (int i = 0; i < ncomplete; i++)
        {
            // Set up top bar
            ppt_line = "Participant:        ";
            dsh_line = "--------------------";
            exp_line = "Experimental Group: ";
            
            // Generate person, training assignment lines for these participants
            for (int j = 0; j < maxLine; j++)
            {
                ppt_line += (String.format("%4d", ppts[p].sNum));
                dsh_line += "----";
                exp_line += String.format("%4d", ppts[p].group);
                p++;
            }
            
            // Write the three lines
            myOutput.insertText(lineOfOutput++, firstIndent, ppt_line);
            myOutput.insertText(lineOfOutput++, firstIndent, dsh_line);
            myOutput.insertText(lineOfOutput++, firstIndent, exp_line);
            
            // Check for end of page
            lineOfOutput += 2;
            if (lineOfOutput > 49)
            {
                myOutput.outputBuffer();
                myOutput.initOutput();
                lineOfOutput = 2;
            }
        }
        
        // Do the remainder
        if (nremain > 0)
        {
            // Set up top bar
            ppt_line = "Participant:        ";
            dsh_line = "--------------------";
            exp_line = "Experimental Group: ";
            
            // Generate person, training assignment lines for these participants
            for (int j = 0; j < nremain; j++)
            {
                ppt_line += (String.format("%4d", ppts[p].sNum));
                dsh_line += "----";
                exp_line += String.format("%4d", ppts[p].group);
                p++;
            }
            
            // Write the three lines
            myOutput.insertText(lineOfOutput++, firstIndent, ppt_line);
            myOutput.insertText(lineOfOutput++, firstIndent, dsh_line);
            myOutput.insertText(lineOfOutput++, firstIndent, exp_line);
            lineOfOutput += 2;
        }
        
        // Write any remaining line of output
        myOutput.outputBuffer();

        // Now list assignments by group
        myOutput.initOutput();
        lineOfOutput = leftStart;
        int treatWidth = firstIndent + 16;
        String snums = "";

        // List assignments for each treatment
        myOutput.insertText(lineOfOutput++, leftStart, "Group Membership:");
        lineOfOutput++;
        for (int i = 0; i < n1t; i++)
        {
            // Reset for participants line
            snums = "";
            // Here m counts members on the current line, not subjects as it did above.
            m = 0;
            myOutput.insertText(lineOfOutput++, firstIndent, "Group #" + (i+1) + ":");
            lineOfOutput++;
            // The label is written without advancing the line, so the first 12 subject numbers
            // share its row. The label starts at column 5 and is 13 characters long, and the
            // numbers start at treatWidth-1 = 18, right after it.
            myOutput.insertText(lineOfOutput, firstIndent+2, "Participants:");

            // List participants for each group
            for (int j = 0; j < nPar; j++)
            {
                // If participant in this group, add to participants line
                if (ppts[j].group == i+1)
                {
                    snums += (String.format("%4d", ppts[j].sNum));
                    
                    // Check for advance to next line
                    if (++m > 11)
                    {
                        myOutput.insertText(lineOfOutput++, treatWidth-1, snums);
                        snums = "";
                        m = 0;
                    }
                }
            }
            
            // Put any remaining characters
            if (m > 0)
                myOutput.insertText(lineOfOutput++, treatWidth-1, snums);
            
            // Put a blank line between groups
            lineOfOutput++;
        }
        
        // Output remaining text
        lineOfOutput = myOutput.getRowsUsed() + 1;
        // The rule goes on the first row after whatever getRowsUsed reports.
        myOutput.drawHLine(lineOfOutput++, 0, 79);
        myOutput.outputBuffer();
    }
    
    // Generate a group assignment listing to send to the data grid
    private void sendToData(int n1t, int n1p, DataManager myData)
    {
        // Based on number of treatments, and participants per treatment, what is the
        // total number of participants
        int nPar = n1t * n1p;
        int count = 0;
        PDataClass[] ppts = new PDataClass[nPar];
        
        // Randomly assign participants to treatments
        Random dice = new Random();
        // This is the same shuffle and assignment as in sendToOutput, run with a fresh Random.
        // Sending to Output and then to Data therefore gives two different assignments.
        int m = 1;
        for (int i = 0; i < n1t; i++)
        {
            for (int j = 0; j < n1p; j++)
            {
                // Assign number sNum, and a (random) lottery number from 0.0 to 1.0
                ppts[count++] = new PDataClass(m++, -99, dice.nextDouble());
            }
        }
        
        // Sort on the lotto numbers -- randomly assigns participant numbers to treatments
        Arrays.sort(ppts);
        
        // At this point, we have the to/from correspondence for the persons.  That is, we
        // can see which treatment condition each person is assigned to.  Now create group
        // assignments
        int indx = 0;
        for (int i = 0; i < n1t; i++)
            for (int j = 0; j < n1p; j++)
            {
                ppts[indx].group = i + 1;
                ppts[indx].position = ppts[indx].sNum;
                indx++;
            }
        
        // Now re-sort, to group participants by treatment
        Arrays.sort(ppts);

        // Create columns in the data manager with the participants and conditions to
        // use for this experiment
        int currentVariables = myData.getCurrentVariables();

        // Participants
        myData.setVariableName(currentVariables, "Participant", true);
        // The two new columns take indexes currentVariables and currentVariables + 1, and both get
        // false for setVarNumeric.
        myData.setVarNumeric(currentVariables, false);

        // Conditions
        myData.setVariableName(currentVariables + 1, "Condition", true);
        myData.setVarNumeric(currentVariables + 1, false);
        
        // Fill in rows
        for (int i = 0; i < nPar; i++)
        {
            // Writing i+1 as the participant matches ppts[i].sNum, since the array is back in
            // subject order. "%1d" gives plain decimal with no padding.
            myData.setData(currentVariables, i, String.format("%1d", i + 1));
            myData.setData(currentVariables+1, i, String.format("%1d", ppts[i].group));
        }

        // Update the data grid
        myData.drawGrid();
        myData.CheckData();
    }
}
