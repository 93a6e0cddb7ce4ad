/*
 * Builds the final panel of the sampling dialog, where the user draws samples and then exports
 * them. Drawing passes the requested count to the OutputPanel, which produces the sample data. The
 * export actions then ask that same OutputPanel for the data as delimited text and send it to a
 * file, the system clipboard or the DataManager's grid. The count from the last draw is kept in
 * numSamples and shared by the draw and export handlers, so a draw must come before an export. An
 * extra option to draw every combination appears only for a single group sampled without
 * replacement from an entered variable.
 */
package org.jalsanor.RandomSamples;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Statistics.PermutationTests.CombinationGenerator;
import org.jalsanor.Statistics.UniStat;

public class SavePanel {

    // Default text area properties
    private TextArea sampDataArea;
    /**
     * Monospaced characters keep the columns of the preview text lined up.
     */
    private final Font outFont = Font.font("Monospaced", FontWeight.NORMAL, 11);
    private final double statWidth = 675.0;
    /**
     * Width and height are used as both minimum and maximum, which fixes the preview area at this
     * size.
     */
    private final double statHeight = 120.0;
    private ScrollPane distPane;
    private OutputPanel outPanel;
    /**
     * Row count of the most recent draw. It stays 0 until Draw Samples is pressed, and the
     * clipboard and data manager exports check for that before copying.
     */
    private int numSamples;
    /**
     * Total number of combinations; it is set only when the draw-all option is offered.
     */
    private int numAllSamps;
    Label readyLabel;

    public ScrollPane getDistPane() {
        return distPane;
    }

    public void createPanel(DataManager manager, OutputPanel outPanel, DistributionPanel distData) {
        
        this.outPanel = outPanel;
        
        // Determine whether or not we can draw all combinations
        boolean doParm = false;
        // Draw-all is offered only when all three conditions hold: one output group, a population
        // taken from an entered variable, and sampling without replacement.
        if (outPanel.getNumGroups() == 1
                && distData.getPopChoice() == "Entered Variable"
                && !distData.getReplacement()) {
            doParm = true;
        }

        //
        // Set up output arrays
        //
        // Text area for the data
        sampDataArea = new TextArea();
        sampDataArea.setWrapText(false);
        sampDataArea.setFont(outFont);
        sampDataArea.setMinSize(statWidth, statHeight);
        sampDataArea.setMaxSize(statWidth, statHeight);
        Label groupLabel = new Label("Sample Data Preview:");
        VBox groupBox = new VBox(5);
        groupBox.getChildren().addAll(groupLabel, sampDataArea);
        // The preview shows whatever text the OutputPanel holds at the moment this step is built.
        sampDataArea.setText(this.outPanel.getPreviewText());

        //
        // Create layout elements
        //
        // Left box
        VBox leftVBox = new VBox(10);
        leftVBox.setAlignment(Pos.TOP_LEFT);

        Label makeLabel = new Label("Create Your Samples:");
        makeLabel.getStyleClass().add("sectionHeading");
        makeLabel.setPadding(new Insets(0, 0, 5, 0));

        HBox makeHBox = new HBox(5);
        Label nRand = new Label("# random observations:\n(# of rows of data)");
        makeHBox.setAlignment(Pos.CENTER_LEFT);

        // Defaults to 1000 rows of random observations.
        NumTextField numRandOut = new NumTextField("1000");
        numRandOut.setPrefWidth(75);
        makeHBox.getChildren().addAll(nRand, numRandOut);

        leftVBox.getChildren().addAll(makeLabel, makeHBox);

        // Check box for generating all possible combinations
        CheckBox allPermCheck = new CheckBox();

        if (doParm) {
            int nElements = distData.getPopTxtScore().size();
            int choose = distData.getSampleSize();
            // Combinations are counted from the number of entered values and the sample size. The
            // total becomes the row count of a draw-all request and is shown in the check box
            // label.
            CombinationGenerator perm = new CombinationGenerator(nElements, choose);
            numAllSamps = perm.getTotal().intValue();
            allPermCheck.setText("Draw all possible (" + numAllSamps + ") observations.");
            leftVBox.getChildren().add(allPermCheck);
        }

        Separator sep1 = new Separator();
        Button drawButton = new Button("Draw Samples");

        leftVBox.getChildren().addAll(sep1, drawButton);

        // Right box
        Label saveLabel = new Label("Save Your Sample Data:");
        saveLabel.getStyleClass().add("sectionHeading");
        saveLabel.setPadding(new Insets(0, 0, 5, 0));
        VBox rightVBox = new VBox(10);
        rightVBox.setAlignment(Pos.TOP_LEFT);

        Separator sep2 = new Separator();
        readyLabel = new Label("Sample Data are Not Ready");
        readyLabel.setTextFill(Color.RED);
        Button copyClipButton = new Button("Copy Sample Data to the Clipboard");
        Button copyEditorButton = new Button("Copy Sample Data to the Data Manager");
        Button saveFileButton = new Button("Save Sample Data to a File");
        
        rightVBox.getChildren().addAll(saveLabel, readyLabel, sep2, 
                copyClipButton, copyEditorButton, saveFileButton);

        // Split pane
        Separator mainSep = new Separator();
        mainSep.setOrientation(Orientation.VERTICAL);
        HBox chooseHBox = new HBox(20);
        chooseHBox.setAlignment(Pos.CENTER);
        chooseHBox.getChildren().addAll(leftVBox, mainSep, rightVBox);

        //
        // Create the panel
        //
        VBox distVBox = new VBox(10);
        distVBox.setPadding(new Insets(10, 10, 10, 10));
        distVBox.setAlignment(Pos.CENTER);
        distVBox.getChildren().addAll(groupBox, chooseHBox);
        distPane = new ScrollPane(distVBox);

        // 
        // Add button actions
        //
        // Choose all combinations
        allPermCheck.setOnAction((ActionEvent cb) -> {
            // While draw-all is checked, the typed count row is disabled because the draw ignores
            // it.
            if (allPermCheck.isSelected()) {
                // All possible combinations
                makeHBox.setDisable(true);
            } else {
                makeHBox.setDisable(false);
            }
        });

        // Draw samples
        drawButton.setOnAction((ActionEvent draw) -> {
            if (allPermCheck.isSelected()) {
                numSamples = numAllSamps;
            } else {
                // Create the requested random samples
                numSamples = numRandOut.getInteger();
            }
            // The flag tells the OutputPanel whether to produce every combination or random draws.
            // The label turns green only after this call returns.
            outPanel.updateSampData(numSamples, allPermCheck.isSelected());
            readyLabel.setText("Sample Data are Ready");
            readyLabel.setTextFill(Color.GREEN);
        });

        // Save button
        saveFileButton.setOnAction((ActionEvent save) -> {
            copySamplesFile();
        });

        // Copy to clipboard
        copyClipButton.setOnAction((ActionEvent copy) -> {
            copySamplesClip();
        });

        // Copy to data manager
        copyEditorButton.setOnAction((ActionEvent copy) -> {
            copySamplesData(manager);
        });
    }

    /**
     * Asks for a target file and returns quietly if the dialog is cancelled. The output text uses
     * a comma delimiter when the CSV filter is selected and a tab otherwise.
     */
    private void copySamplesFile() {
        // Get the filename and type
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save Data");
        String extension0 = "CSV";
        FileChooser.ExtensionFilter filter0 = new FileChooser.ExtensionFilter(extension0, "*.csv");
        String extension1 = "Tab-Delimited";
        FileChooser.ExtensionFilter filter1 = new FileChooser.ExtensionFilter(extension1, "*.*");
        fileChooser.getExtensionFilters().addAll(filter0, filter1);
        File file = fileChooser.showSaveDialog(null);
        // Was the user cancelled?
        if (file == null) {
            return;
        }

        // If the user did not cancel, proceeed
        String delimiter = "";
        if (fileChooser.getSelectedExtensionFilter().getDescription() == "CSV") {
            delimiter = ",";
        } else {
            delimiter = "\t";
        }
        if (file != null && !file.getName().equals("")) {
            String outputString = outPanel.getOutputString(numSamples, delimiter);
            boolean saved = false;
            try {
                String line = null;
                BufferedWriter bWriter = new BufferedWriter(new FileWriter(file));
                bWriter.write(outputString);
                bWriter.close();
                saved = true;
            } catch (IOException e) {
                // After a write failure the stack trace is printed, saved stays false, and no
                // confirmation appears.
                e.printStackTrace();
            }
            if (saved) {
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle("Samples Saved");
                alert.setHeaderText(null);
                alert.setContentText("The sample data have been written to a file.");

                alert.showAndWait();
            }
        }
    }

    // Copy samples to the clipboard
    private void copySamplesClip() {
        
        // A zero count, as before any draw, leaves nothing to copy.
        if (numSamples == 0) {
            return;
        }
        
        boolean success = false;
        // The text is tab-delimited, so pasting it into a spreadsheet puts each variable in its
        // own column.
        String outputString = outPanel.getOutputString(numSamples, "\t");
        final Clipboard clipboard = Clipboard.getSystemClipboard();
        final ClipboardContent content = new ClipboardContent();
        content.putString(outputString);
        clipboard.setContent(content);
        success = true;
        
        // Create the confirmation dialog
        if (success) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Samples Copied");
            alert.setHeaderText(null);
            alert.setContentText("The sample data have been copied to the clipboard.");
            alert.showAndWait();
        }
    }

    // Copy samples to the data manager
    private void copySamplesData(DataManager manager) {
        
        if (numSamples == 0) {
            return;
        }
        
        boolean success = false;

        // Get data from the output panel and parse it
        String outputString = outPanel.getOutputString(numSamples, "\t");
        // Row 0 of the text holds the variable names and every later row holds one sample.
        String[] rowString = outputString.split("\n");
        int nSamples = rowString.length;
        String[] colByCol = rowString[0].split("\t");
        // The column count comes from the header row, and each data row is read up to that many
        // fields.
        int nVars = colByCol.length;

        // Find the number of variables
        manager.CheckData();
        // New columns go after the prevVars existing ones. For example, with 3 variables already
        // present, two sample columns land in columns 3 and 4, so existing columns are not written
        // over.
        int prevVars = manager.getCurrentVariables();

        // Copy the data to the editor
        for (int i = 1; i < nSamples; i++) {
            String[] rowByRow = rowString[i].split("\t");
            for (int j = 0; j < nVars; j++) {
                // Text row i goes to data row i - 1, because text row 0 is the header.
                manager.setData(j + prevVars, i - 1, rowByRow[j]);
            }
        }

        // Create the header information
        for (int i = 0; i < nVars; i++) {
            // Names come from the header. The type test looks only at the first data row, so a
            // column whose first value fails UniStat.isValid is marked non-numeric.
            manager.setVariableName(i + prevVars, colByCol[i], true);

            // Testing if the variables are numeric
            if (!UniStat.isValid(rowString[1].split("\t")[i])) {
                manager.setVarNumeric(i + prevVars, false);
            }
        }

        // Finish it up
        manager.drawGrid();
        manager.CheckData();
        success = true;

        // Create the confirmation dialog
        if (success) {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Samples Copied");
            alert.setHeaderText(null);
            alert.setContentText("The sample data have been copied to the data manager.");
            alert.showAndWait();
        }
    }

}
