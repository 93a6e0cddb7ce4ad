/*
 * Runs a four-step wizard for drawing random samples inside one dialog stage. The user picks how
 * many independent groups to sample, fills in one DistributionPanel per group, sets the output
 * form in an OutputPanel, then draws and saves the data in a SavePanel. showStep1 must run first,
 * because it creates the stage, the navigation buttons and the style sheet that the later steps
 * reuse. Each forward step builds a fresh scene and swaps it onto the same stage, while each Back
 * button restores the scene stored for the previous step. The group count and the list of
 * distribution panels are kept in fields so later steps and handlers can read them.
 */
package org.jalsanor.RandomSamples;

import java.util.ArrayList;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Statistics.UniStat;

public class IndependentVarSampling {

    /**
     * Group count chosen in step 1, converted from the choice box's string; it sets how many
     * distribution panels step 2 builds, from 1 to 10.
     */
    private int numDistributions;
    /**
     * Scenes are kept so the Back buttons can restore an earlier step as it was left rather than
     * rebuilding it.
     */
    private Scene diag1Scene;
    private Scene diag2Scene;
    private Scene diag3Scene;
    private Scene diag4Scene;
    private String css;
    /**
     * Navigation buttons are created once in showStep1 and reused. Each rebuild of a step puts the
     * same button into its new layout and replaces its handler with one bound to that step's
     * panels.
     */
    private Button nextButton1;
    private Button nextButton2;
    private Button backButton2;
    private Button nextButton3;
    private Button backButton3;
    private Button backButton4;
    private Stage diagStage;
    /**
     * One panel per group, replaced each time step 2 is built.
     */
    private ArrayList<DistributionPanel> popData;
    private ChoiceBox chooseNumDist;

    public void showStep1(DataManager manager) {
        diagStage = new Stage();
        nextButton1 = new Button("Next Step - #2");
        nextButton2 = new Button("Next Step - #3");
        nextButton3 = new Button("Next Step - #4");
        backButton2 = new Button("Prev Step - #1");
        backButton3 = new Button("Prev Step - #2");
        backButton4 = new Button("Prev Step - #3");

        // Style sheet
        css = StatsHomework.class.getResource("RandomSamples.css").toExternalForm();

        //
        // Create the top panel
        //
        VBox topVBox = new VBox(10);
        topVBox.setPadding(new Insets(10, 10, 10, 10));
        topVBox.setAlignment(Pos.CENTER);

        // Dialog title
        Label dialTitle = new Label("Step #1: Specify the Number of Independent Groupings of Data");
        dialTitle.getStyleClass().add("dialogTitle");

        Separator sep1 = new Separator();
        topVBox.getChildren().addAll(dialTitle, sep1);

        //
        // Create the panel for choosing the number of distributions
        //
        HBox selectCount = new HBox(5);
        selectCount.setPadding(new Insets(10, 10, 10, 10));
        Label middleLabel1 = new Label("Randomly sample from");
        // Choice values are strings, so the Next handler converts the selected value with
        // UniStat.getInt before using it as the group count.
        chooseNumDist = new ChoiceBox(FXCollections.observableArrayList(
                "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"
        ));
        // Starts at one group, so numDistributions is at least 1 whenever step 2 is built.
        chooseNumDist.setValue("1");
        Label middleLabel2 = new Label("independent groups/variables/populations.");
        selectCount.getChildren().addAll(middleLabel1, chooseNumDist, middleLabel2);
        topVBox.getChildren().add(selectCount);

        //
        // Create the bottom panel
        //
        HBox bottomHBox = new HBox(10);
        bottomHBox.setAlignment(Pos.CENTER);

        // Close button
        Button closeButton1 = new Button("Close");

        bottomHBox.getChildren().addAll(nextButton1, closeButton1);
        Separator sep3 = new Separator();
        topVBox.getChildren().addAll(sep3, bottomHBox);

        //
        // Create and show the scene.
        //
        diag1Scene = new Scene(topVBox);
        // Every step's scene adds this same style sheet, which was loaded relative to the
        // StatsHomework class.
        diag1Scene.getStylesheets().add(css);

        // Event handlers
        // Close button
        closeButton1.setOnAction(
                (ActionEvent close) -> {
                    diagStage.close();
                });

        // Next button
        nextButton1.setOnAction(
                (ActionEvent next) -> {
                    // Get the number of distributions
                    numDistributions = UniStat.getInt(chooseNumDist.getValue().toString());

                    // Move the dialog on to the next panel
                    showStep2(manager);
                });

        diagStage.setScene(diag1Scene);
        diagStage.centerOnScreen();
        diagStage.setTitle("Random Samples");
        // showAndWait blocks until the stage closes. The later steps only swap scenes on this
        // stage, so the call keeps blocking through all four steps and returns when a Close button
        // is pressed or the window is closed.
        diagStage.showAndWait();

    }

    /**
     * Builds step 2 with one DistributionPanel per chosen group, laid side by side in an HBox
     * inside a scroll pane. It replaces popData, so panels from an earlier visit to this step are
     * discarded when Next is pressed again in step 1.
     */
    public void showStep2(DataManager manager) {

        //
        // Create panel for selecting data
        //
        VBox topVBox = new VBox(10);
        topVBox.setPadding(new Insets(10, 10, 10, 10));

        topVBox.setMaxWidth(1200);
        topVBox.setAlignment(Pos.CENTER);

        HBox dataPane = new HBox(10);
        Label step2Label = new Label("Step #2: Specify your Population(s)");
        step2Label.getStyleClass().add("dialogTitle");
        Separator sep1 = new Separator();
        topVBox.getChildren().addAll(step2Label, sep1);

        // Add distribution panels
        popData = new ArrayList<>();
        for (int i = 0; i < numDistributions; i++) {
            popData.add(new DistributionPanel());
            // Panels get one-based numbers, so the first panel is group 1 and, with three groups
            // chosen, the last is group 3.
            popData.get(i).createPanel(i + 1, manager);
            dataPane.getChildren().add(popData.get(i).getDistPane());
        }

        // bring in the panel, and add it to a scroll pane
        ScrollPane scrollPane = new ScrollPane(dataPane);

        //
        // Create the bottom panel
        //
        HBox bottomHBox = new HBox(10);
        bottomHBox.setAlignment(Pos.CENTER);

        // Close button
        Button closeButton1 = new Button("Close");

        bottomHBox.getChildren().addAll(nextButton2, backButton2, closeButton1);
        Separator sep3 = new Separator();
        topVBox.getChildren().addAll(scrollPane, sep3, bottomHBox);

        //
        // Create and show the scene
        //
        diag2Scene = new Scene(topVBox);
        diag2Scene.getStylesheets().add(css);

        // Event handlers
        closeButton1.setOnAction(
                (ActionEvent close) -> {
                    diagStage.close();
                });

        // Next button
        nextButton2.setOnAction((ActionEvent next) -> {
            // Step 3 is rebuilt on each press, so edits made in step 2 after going back are picked
            // up.
            showStep3(manager, popData);
        });

        // Back button
        backButton2.setOnAction((ActionEvent next) -> {
            // Restores the stored step 1 scene with its earlier choice; pressing Next there
            // rebuilds step 2 from scratch.
            diagStage.setScene(diag1Scene);
            diagStage.centerOnScreen();
        });

        diagStage.setScene(diag2Scene);
        diagStage.centerOnScreen();

    }

    /**
     * Builds step 3 around an OutputPanel that receives the manager and every distribution panel,
     * and wires Next to step 4 with that same OutputPanel.
     */
    public void showStep3(DataManager manager, ArrayList<DistributionPanel> popData) {
        //
        // Create panel for selecting the output form
        //
        VBox topVBox = new VBox(10);
        topVBox.setPadding(new Insets(10, 10, 10, 10));
        topVBox.setAlignment(Pos.CENTER);

        HBox dataPane = new HBox(5);
        Label selectText = new Label("Step #3: Specify the Sample Data to be Created");
        selectText.getStyleClass().add("dialogTitle");
        Separator sep1 = new Separator();
        topVBox.getChildren().addAll(selectText, sep1);

        OutputPanel outputPanel = new OutputPanel();
        outputPanel.createPanel(manager, popData);
        dataPane.getChildren().add(outputPanel.getDistPane());
        topVBox.getChildren().add(dataPane);

        //
        // Create the bottom panel
        //
        HBox bottomHBox = new HBox(10);
        bottomHBox.setAlignment(Pos.CENTER);

        // Close button
        Button closeButton1 = new Button("Close");

        bottomHBox.getChildren().addAll(nextButton3, backButton3, closeButton1);
        Separator sep3 = new Separator();
        topVBox.getChildren().addAll(sep3, bottomHBox);

        //
        // Create and show the scene
        //
        diag3Scene = new Scene(topVBox);
        diag3Scene.getStylesheets().add(css);

        // Event handlers
        closeButton1.setOnAction(
                (ActionEvent close) -> {
                    diagStage.close();
                });

        // Next button
        nextButton3.setOnAction((ActionEvent next) -> {
            // Only the first distribution panel goes to step 4. The group count is at least 1, so
            // index 0 always exists. SavePanel uses this panel to decide whether drawing every
            // combination can be offered.
            showStep4(manager, outputPanel, popData.get(0));
        });

        // Back button
        backButton3.setOnAction((ActionEvent next) -> {
            diagStage.setScene(diag2Scene);
            diagStage.centerOnScreen();
        });

        diagStage.setScene(diag3Scene);
        diagStage.centerOnScreen();

    }

    /**
     * Builds the last step around a SavePanel, which does the drawing and exporting. It has no
     * Next button, so only Back and Close leave it.
     */
    public void showStep4(DataManager manager, OutputPanel outPanel, DistributionPanel distPanel) {
        //
        // Create panel for selecting data final
        //
        VBox topVBox = new VBox(10);
        topVBox.setPadding(new Insets(10, 10, 10, 10));
        topVBox.setAlignment(Pos.CENTER);

        HBox dataPane = new HBox(5);
        Label selectText = new Label("Step #4: Generate and Save Sample Data");
        selectText.getStyleClass().add("dialogTitle");
        Separator sep1 = new Separator();
        topVBox.getChildren().addAll(selectText, sep1);

        SavePanel sample = new SavePanel();
        sample.createPanel(manager, outPanel, distPanel);
        dataPane.getChildren().add(sample.getDistPane());
        topVBox.getChildren().add(dataPane);

        //
        // Create the bottom panel
        //
        HBox bottomHBox = new HBox(10);
        bottomHBox.setAlignment(Pos.CENTER);

        // Close button
        Button closeButton1 = new Button("Close");

        bottomHBox.getChildren().addAll(backButton4, closeButton1);
        Separator sep3 = new Separator();
        topVBox.getChildren().addAll(sep3, bottomHBox);

        //
        // Create and show the scene
        //
        diag4Scene = new Scene(topVBox);
        diag4Scene.getStylesheets().add(css);

        // Event handlers
        closeButton1.setOnAction(
                (ActionEvent close) -> {
                    diagStage.close();
                });

        // Back button
        backButton4.setOnAction((ActionEvent next) -> {
            // Returns to the stored step 3 scene with the same OutputPanel, so its settings are
            // kept.
            diagStage.setScene(diag3Scene);
            diagStage.centerOnScreen();
        });

        diagStage.setScene(diag4Scene);
        diagStage.centerOnScreen();

    }
}
