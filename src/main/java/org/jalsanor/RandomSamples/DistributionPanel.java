/*
 * Builds and runs the JavaFX input panel for one population: a population type, up to two
 * parameter fields whose meaning depends on that type, a rounding choice, a 100-value preview, the
 * sample size, the replacement option and a label letter. createPanel must run before any getter
 * or getRandomScore, since it creates every control and the first preview creates the generator
 * objects. Changing the population calls updateDist, which rebuilds the parameter row, sets the
 * numeric flag and refreshes the preview. Continuous types are drawn on demand through
 * getRandomScore. Discrete and text types are held as a list of strings in popTxtScore, which
 * callers read through the getters.
 */
package org.jalsanor.RandomSamples;

import java.util.ArrayList;
import java.util.Random;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.ProbabilityDistributions.ChiSquare;
import org.jalsanor.ProbabilityDistributions.Exponential;
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.ProbabilityDistributions.T;

/**
 * A component for user input used within the RandomSamples class.
 *
 */
public class DistributionPanel {

    /**
     * Parameter fields reused by every population type; their labels and defaults are set per type
     * in updateDist (for example Min/Max, Mean/SD or df). sampSizeText holds how many values are
     * taken from this population.
     */
    private NumTextField distOpt1Text, distOpt2Text, sampSizeText;
    
    /**
     * popChoice drives every switch in the class, so its item strings must match the case labels
     * exactly.
     */
    private ChoiceBox popChoice, popRoundChoice, letterChoice;
    private CheckBox replacement, addLowerCase, addPunctuation;
    private Button refreshPopPreview;
    private TextArea popDataArea;
    private Label distOpt1Label, distOpt2Label;
    
    /**
     * Value list for the list-based types (Uniform Discrete, Cards, Letters, Entered Variable); it
     * stays null until one of those is chosen.
     */
    private ArrayList<String> popTxtScore;
    /**
     * Set to false only for Cards and Letters; every other type leaves it true.
     */
    private boolean numeric;
    private final Font outFont = Font.font("Monospaced", FontWeight.NORMAL, 11);
    private final double statWidth = 230, statHeight = 110;
    
    /**
     * Format string built from the rounding choice, for example "%1.2f" for 2 places, used to
     * print continuous values.
     */
    private String outFormatPop;
    
    /**
     * Replaced with a new Random on each numeric preview refresh, so later draws come from the
     * latest instance.
     */
    private Random randomNumber = new Random();
    /**
     * Generator objects built in updatePopPreview from the current field values; getRandomScore
     * calls them without null checks, so a preview must run first.
     */
    private T tScore;
    private Exponential expo;
    private ChiSquare chiScore;
    private F fScore;

    private ScrollPane distPane;
    private HBox distOptPanel, roundPopPanel;
    
    public ScrollPane getDistPane() { return distPane; }
    public int getSampleSize() { return sampSizeText.getInteger(); }
    public String getPopChoice() { return popChoice.getValue().toString(); }
    public String getLetter() { return letterChoice.getValue().toString(); }
    /**
     * Returns the list by reference, or null if no list-based population has been chosen yet.
     */
    public ArrayList<String> getPopTxtScore() { return popTxtScore; }
    public String getOutFormatPop() { return outFormatPop; }
    public boolean getReplacement() { return replacement.isSelected(); }
    public boolean getNumeric() { return numeric; }

    
    /**
     * Builds the whole control tree, wires its listeners and ends with a first preview. popID sets
     * the heading number and the default label letter. myData is captured by the population
     * listener and used later for Entered Variable.
     */
    public void createPanel(int popID, DataManager myData) {
    
        VBox distPanelVBox = new VBox(10);
        distPanelVBox.setAlignment(Pos.CENTER_LEFT);
        
        Label headingLabel = new Label("Specify Population #" + popID);
        headingLabel.getStyleClass().add("sectionHeading");
        distPanelVBox.getChildren().add(headingLabel);
            
        HBox distOptHBox = new HBox(5);
        distOptHBox.setAlignment(Pos.CENTER_LEFT);
        
        Label distOptLabel = new Label("Population:");
        // Each label here must match a case in updateDist, getRandomScore and updatePopPreview, or
        // that population gets no setup and no values.
        popChoice = new ChoiceBox(FXCollections.observableArrayList(
            "Uniform Continuous", "Normal", "T", "Exponential (R)", "Exponential (L)", "Chi Squared", "F", "Binomial", "Uniform Discrete", "Cards", "Letters", "Entered Variable"));
        popChoice.setMinWidth(150);
        popChoice.setMaxWidth(150);

        // The default selection fires no listener, so the numeric flag and the Min/Max fields
        // below are set by hand to match Uniform Continuous.
        popChoice.setValue("Uniform Continuous");
        numeric = true;

        distOptHBox.getChildren().addAll(distOptLabel, popChoice);
        distPanelVBox.getChildren().add(distOptHBox);

        distOptPanel = new HBox(5);
        distOptPanel.setAlignment(Pos.CENTER_LEFT);
        // A fixed height keeps the row the same size when updateDist swaps in one field, two
        // fields or the two letter checkboxes.
        distOptPanel.setMinHeight(26);
        distOptPanel.setMaxHeight(26);

        distOpt1Label = new Label("Min:");
        distOpt2Label = new Label("Max:");
        distOpt1Label.setAlignment(Pos.BASELINE_RIGHT);
        distOpt2Label.setAlignment(Pos.BASELINE_RIGHT);
        distOpt1Text = new NumTextField("1");
        distOpt2Text = new NumTextField("100");
        distOpt1Text.setPrefWidth(50); distOpt2Text.setPrefWidth(50);
        distOptPanel.getChildren().addAll(distOpt1Label, distOpt1Text, distOpt2Label, distOpt2Text);
        distPanelVBox.getChildren().add(distOptPanel);

        Label popRoundLabel = new Label("Round data to");
        popRoundChoice = new ChoiceBox(FXCollections.observableArrayList(0, 1, 2, 3, 4, 5, 6));
        Label popRoundLabel2 = new Label("decimal places");
        popRoundChoice.setValue(2);
        // popRoundingChosen is a field initializer, so it is already set when this line runs.
        popRoundChoice.setOnAction(popRoundingChosen);
        // Built here as well as in the handler, so the format exists before the user ever changes
        // the rounding (default 2 gives "%1.2f").
        outFormatPop = "%1." + popRoundChoice.getValue().toString() + "f";
        
        roundPopPanel = new HBox(5);
        roundPopPanel.setAlignment(Pos.CENTER_LEFT);
        roundPopPanel.getChildren().addAll(popRoundLabel, popRoundChoice, popRoundLabel2);
        distPanelVBox.getChildren().add(roundPopPanel);
        
        refreshPopPreview = new Button("Refresh Population Preview");
        distPanelVBox.getChildren().add(refreshPopPreview);
        
        popDataArea = new TextArea();
        popDataArea.setWrapText(true);
        popDataArea.setFont(outFont);
        // Equal minimum and maximum sizes pin the preview area at 230 by 110.
        popDataArea.setMinSize(statWidth, statHeight);
        popDataArea.setMaxSize(statWidth, statHeight);
        
        Label popDataLabel = new Label("Population Data Preview:");

        Label sampSizeLabel = new Label("# from this population:\n(# of columns of data)");
        sampSizeText = new NumTextField("5");
        sampSizeText.setPrefWidth(50);

        HBox sampSizeHBox = new HBox(5);
        sampSizeHBox.setAlignment(Pos.CENTER_LEFT);
        sampSizeHBox.getChildren().addAll(sampSizeLabel, sampSizeText);

        replacement = new CheckBox("Sampling with replacement");
        // Continuous types are always sampled with replacement, so the box starts checked and
        // locked. updateDist unlocks it only for list-based types.
        replacement.setDisable(true); replacement.setSelected(true);
      
        letterChoice = new ChoiceBox(FXCollections.observableArrayList(
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"));
        // Maps popID to a default letter: 1 gives 'A' (code 65) and 2 gives 'B'. The result falls
        // inside the A–Z list only for popID 1 to 26.
        letterChoice.setValue(Character.toString((char)(64 + popID)));
       
        Label labelDataLabel = new Label("Label data with:");
       
        HBox labelDataHBox = new HBox(5);
        labelDataHBox.getChildren().addAll(labelDataLabel, letterChoice);
        
        VBox distPaneVBox = new VBox(10);
        distPaneVBox.setPadding(new Insets(10, 10, 10, 10));
        distPaneVBox.getChildren().addAll(distPanelVBox, popDataLabel, popDataArea, sampSizeHBox, replacement, labelDataHBox);
        distPane = new ScrollPane(distPaneVBox);

        addLowerCase = new CheckBox("Add L Case");
        addPunctuation = new CheckBox("Add Symbols");
        
        popChoice.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() { 
            @Override
            public void changed(ObservableValue ov, Number old_val, Number new_val) {
                // Copies the newly selected item into the value before updateDist, because
                // updateDist switches on getValue rather than on the index.
                popChoice.setValue(popChoice.getItems().get((int) new_val).toString());
                updateDist(myData);
            }
        });

        // Enter in either parameter field redraws the preview with the new value.
        distOpt1Text.setOnAction(e -> { updatePopPreview(); });
        distOpt2Text.setOnAction(e -> { updatePopPreview(); });
        // updatePopPreview ends by giving focus to the preview area, so the field takes focus back
        // and typing can continue. This listener also fires on each setText in updateDist.
        distOpt1Text.textProperty().addListener((observable, oldValue, newValue) -> { updatePopPreview(); distOpt1Text.requestFocus(); });
        distOpt2Text.textProperty().addListener((observable, oldValue, newValue) -> { updatePopPreview(); distOpt2Text.requestFocus(); });
        refreshPopPreview.setOnAction(e -> { updatePopPreview(); });
        // Rebuilds the letter list from the current state of both checkboxes, so toggling either
        // box adds or drops that character group.
        addLowerCase.setOnAction(e -> { popTxtScore = new ArrayList<String>(); popTxtScore = getLetters(); updatePopPreview(); });
        addPunctuation.setOnAction(e -> { popTxtScore = new ArrayList<String>(); popTxtScore = getLetters(); updatePopPreview(); });
        // The first preview also creates tScore, expo, chiScore and fScore, which getRandomScore
        // needs.
        updatePopPreview();
    }
    
    /**
     * Reconfigures the panel for the chosen population. The parameter row is refilled, the
     * replacement box and rounding row are enabled or disabled, the value list is rebuilt for list
     * types, and the preview is refreshed.
     */
    private void updateDist(DataManager myData) {

        switch (popChoice.getValue().toString()) {
            
            case "Uniform Continuous":
                // Every control that any type might show is removed first, so the add below never
                // puts the same node into the row twice. JavaFX rejects a node that is added twice
                // to the same parent.
                distOptPanel.getChildren().removeAll(distOpt2Text, distOpt2Label, distOpt1Text, distOpt1Label, addLowerCase, addPunctuation);
                distOpt1Label.setText("Min:");
                distOpt1Text.setText("1");
                distOpt2Label.setText("Max:");
                distOpt2Text.setText("100");
                distOptPanel.getChildren().addAll(distOpt1Label, distOpt1Text, distOpt2Label, distOpt2Text);
                replacement.setDisable(true);
                replacement.setSelected(true);
                roundPopPanel.setDisable(false);
                distOptPanel.setDisable(false);
                updatePopPreview();
                numeric = true;
                break;
                
            case "Normal":
                distOptPanel.getChildren().removeAll(distOpt2Text, distOpt2Label, distOpt1Text, distOpt1Label, addLowerCase, addPunctuation);
                distOpt1Label.setText("Mean:");
                distOpt1Text.setText("0");
                distOpt2Label.setText("SD:");
                distOpt2Text.setText("1");
                distOptPanel.getChildren().addAll(distOpt1Label, distOpt1Text, distOpt2Label, distOpt2Text);
                replacement.setDisable(true);
                replacement.setSelected(true);
                roundPopPanel.setDisable(false);
                distOptPanel.setDisable(false);
                updatePopPreview();
                numeric = true;
                break;
                
            // Only the first field is shown. The hidden second field keeps its last value, which
            // updatePopPreview still passes into the F constructor.
            case "T":
                distOptPanel.getChildren().removeAll(distOpt2Text, distOpt2Label, distOpt1Text, distOpt1Label, addLowerCase, addPunctuation);
                distOpt1Label.setText("df:");
                distOpt1Text.setText("5");
                distOptPanel.getChildren().addAll(distOpt1Label, distOpt1Text);
                replacement.setDisable(true);
                replacement.setSelected(true);
                roundPopPanel.setDisable(false);
                distOptPanel.setDisable(false);
                updatePopPreview();
                numeric = true;
                break;

            case "Exponential (L)":
                distOptPanel.getChildren().removeAll(distOpt2Text, distOpt2Label, distOpt1Text, distOpt1Label, addLowerCase, addPunctuation);
                distOpt1Label.setText("Mean:");
                distOpt1Text.setText("1");
                distOpt2Label.setText("SD:");
                distOpt2Text.setText("1");
                distOptPanel.getChildren().addAll(distOpt1Label, distOpt1Text, distOpt2Label, distOpt2Text);
                replacement.setDisable(true);
                replacement.setSelected(true);
                roundPopPanel.setDisable(false);
                distOptPanel.setDisable(false);
                updatePopPreview();
                numeric = true;
                break;
                
            case "Exponential (R)":
                distOptPanel.getChildren().removeAll(distOpt2Text, distOpt2Label, distOpt1Text, distOpt1Label, addLowerCase, addPunctuation);
                distOpt1Label.setText("Mean:");
                distOpt1Text.setText("1");
                distOpt2Label.setText("SD:");
                distOpt2Text.setText("1");
                distOptPanel.getChildren().addAll(distOpt1Label, distOpt1Text, distOpt2Label, distOpt2Text);
                replacement.setDisable(true);
                replacement.setSelected(true);
                roundPopPanel.setDisable(false);
                distOptPanel.setDisable(false);
                updatePopPreview();
                numeric = true;
                break;
                
            case "Chi Squared":
                distOptPanel.getChildren().removeAll(distOpt2Text, distOpt2Label, distOpt1Text, distOpt1Label, addLowerCase, addPunctuation);
                distOpt1Label.setText("df:");
                distOpt1Text.setText("1");
                distOptPanel.getChildren().addAll(distOpt1Label, distOpt1Text);
                replacement.setDisable(true);
                replacement.setSelected(true);
                roundPopPanel.setDisable(false);
                distOptPanel.setDisable(false);
                updatePopPreview();
                numeric = true;
                break;
                
            case "F":
                distOptPanel.getChildren().removeAll(distOpt2Text, distOpt2Label, distOpt1Text, distOpt1Label, addLowerCase, addPunctuation);
                distOpt1Label.setText("Df #1:");
                distOpt1Text.setText("2");
                distOpt2Label.setText("Df #2:");
                distOpt2Text.setText("20");
                distOptPanel.getChildren().addAll(distOpt1Label, distOpt1Text, distOpt2Label, distOpt2Text);
                replacement.setDisable(true);
                replacement.setSelected(true);
                roundPopPanel.setDisable(false);
                distOptPanel.setDisable(false);
                updatePopPreview();
                numeric = true;
                break;
                
            case "Binomial":
                distOptPanel.getChildren().removeAll(distOpt2Text, distOpt2Label, distOpt1Text, distOpt1Label, addLowerCase, addPunctuation);
                distOpt1Label.setText("Probability of Success:");
                distOpt1Text.setText("0.50");
                distOptPanel.getChildren().addAll(distOpt1Label, distOpt1Text);
                replacement.setDisable(true);
                replacement.setSelected(true);
                // Rounding is disabled because the Binomial preview prints 0/1 integers.
                roundPopPanel.setDisable(true);
                distOptPanel.setDisable(false);
                updatePopPreview();
                numeric = true;
                break;
                
            case "Uniform Discrete":
                distOptPanel.getChildren().removeAll(distOpt2Text, distOpt2Label, distOpt1Text, distOpt1Label, addLowerCase, addPunctuation);
                distOpt1Label.setText("Start With:");
                distOpt1Text.setText("1");
                distOpt2Label.setText("End With:");
                distOpt2Text.setText("6");
                distOptPanel.getChildren().addAll(distOpt1Label, distOpt1Text, distOpt2Label, distOpt2Text);
                replacement.setDisable(false);
                replacement.setSelected(true);
                roundPopPanel.setDisable(true);
                // With the defaults 1 and 6 the list is "1" through "6". updatePopPreview rebuilds
                // it again from the fields.
                popTxtScore = getDiscreteData();
                distOptPanel.setDisable(false);
                updatePopPreview();
                numeric = true;
                break;
                
            // The parameter row is only disabled, not cleared, so whatever controls it held for
            // the previous type stay visible but greyed out.
            case "Cards":
                distOptPanel.setDisable(true);
                replacement.setDisable(false);
                popTxtScore = getCards();
                replacement.setDisable(false);
                replacement.setSelected(true);
                roundPopPanel.setDisable(true);
                updatePopPreview();
                numeric = false;
                break;
                
            case "Letters":
                distOptPanel.getChildren().removeAll(distOpt2Text, distOpt2Label, distOpt1Text, distOpt1Label, addLowerCase, addPunctuation);
                // Letters reuses the parameter row to hold the lower-case and symbol checkboxes in
                // place of the numeric fields.
                distOptPanel.getChildren().addAll(addLowerCase, addPunctuation);

                replacement.setDisable(false);
                popTxtScore = getLetters();
                replacement.setSelected(true);
                roundPopPanel.setDisable(true);
                distOptPanel.setDisable(false);
                updatePopPreview();
                numeric = false;
                break;

            case "Entered Variable":
                distOptPanel.setDisable(true);
                roundPopPanel.setDisable(true);
                replacement.setDisable(false);
                replacement.setSelected(true);
                popTxtScore = new ArrayList<>();
                updatePopPreview();
                // The list is emptied and the blank preview is shown first. getFromData then fills
                // the list only if a variable exists and the dialog is confirmed; otherwise the
                // list stays empty.
                getFromData(myData);
                numeric = true;
                break;
        }
    }

    /**
     * Draws one value for the current continuous type and reads the parameter fields on each call.
     * For any other type no case matches and the result stays 0.0.
     */
    public double getRandomScore() {
        
        double score = 0.0;
        
        double randopt1 = distOpt1Text.getDouble();
        double randopt2 = distOpt2Text.getDouble();
        
        double expopt1 = distOpt1Text.getDouble();
        double expopt2 = distOpt2Text.getDouble();
        
        switch (popChoice.getValue().toString()) {
            
            case "Uniform Continuous":
                // Scales a uniform draw in [0,1) onto [min,max). With min 1, max 100 and a draw of
                // 0.5, the result is 1 + 99 × 0.5 = 50.5.
                score = randopt1 + (randopt2 - randopt1) * randomNumber.nextDouble();
                break;
                
            case "Normal":
                // Standard normal draw scaled by SD and shifted by the mean. A draw of -1.2 with
                // mean 0 and SD 1 gives -1.2.
                score = randomNumber.nextGaussian() * expopt2 + expopt1;
                break;
                
            case "T":
                score = tScore.random();
                break;
                
            case "Exponential (R)":
                // A draw x from expo is shifted by -1, scaled by the second field and shifted by
                // the first. With x = 2.5, mean 1 and SD 1 the result is 1.5 × 1 + 1 = 2.5.
                score = (expo.random() - 1.0) * expopt2 + expopt1;
                break;
                
            case "Exponential (L)":
                // Mirror of the right-skewed case: x = 2.5, mean 1 and SD 1 give (-2.5 + 1) × 1 +
                // 1 = -0.5, so the long tail points left.
                score = (-1.0 * expo.random() + 1.0) * expopt2 + expopt1;
                break;
                
            case "Chi Squared":
                score = chiScore.random();
                break;
                
            case "F":
                score = fScore.random();
                break;
        }
        
        return score;
    }

    /**
     * Replaces the preview text with at most 100 comma-separated values. Continuous types show 100
     * fresh draws, Binomial shows 100 draws of 0 or 1, and list types show their first 100
     * entries.
     */
    private void updatePopPreview() {
        
        popDataArea.clear();
        
        String preview = "";
        int n = 100;

        switch(popChoice.getValue().toString()) {

            case "Uniform Continuous":
            case "Normal":
            case "T":
            case "Exponential (R)":
            case "Exponential (L)":
            case "Chi Squared":
            case "F":
                // All four generators are rebuilt from the fields on every numeric refresh,
                // whatever type is selected, so getRandomScore uses the latest parameters.
                randomNumber = new Random();
                tScore = new T(distOpt1Text.getDouble());
                expo = new Exponential(1.0);
                chiScore = new ChiSquare(distOpt1Text.getDouble());
                fScore = new F(distOpt1Text.getDouble(), distOpt2Text.getDouble());
                
                for (int i = 0 ; i < n ; i++) {
                    // Each value is formatted with the rounding choice, so 3.14159 with 2 places
                    // is shown as "3.14".
                    preview += String.format(outFormatPop, getRandomScore());
                    if (i < n - 1) preview += ", ";
                }
                break;

            case "Binomial":
                for (int i = 0 ; i < n ; i++) {
                    // getBernoulli is called 100 times, so the share of 1s roughly follows the
                    // probability field.
                    preview += String.format("%1d", getBernoulli());
                    if (i < n - 1) preview += ", ";
                }
                break;

            case "Uniform Discrete":
                popTxtScore = getDiscreteData();

                for (int i = 0 ; i < popTxtScore.size() ; i++) {
                    preview += popTxtScore.get(i);
                    // Stops after the 100th entry (index 99) and shows what has been built so far;
                    // that text ends without a trailing comma. A list of 1 to 6 is shown whole as
                    // "1, 2, 3, 4, 5, 6".
                    if (i == n - 1) {
                        popDataArea.appendText(preview);
                        popDataArea.selectRange(0, 0);
                        popDataArea.requestFocus();
                        return;
                    }
                    if (i < popTxtScore.size() - 1) preview += ", ";
                }
                break;
                
            // Cards (52 entries) and Letters (at most 72) always fit under the limit. Entered
            // Variable can be longer, and then only its first 100 values are shown.
            case "Cards":
            case "Letters":
            case "Entered Variable":
                for (int i = 0 ; i < popTxtScore.size() ; i++) {
                    preview += popTxtScore.get(i);
                    if (i == n - 1) {
                        popDataArea.appendText(preview);
                        popDataArea.selectRange(0, 0);
                        popDataArea.requestFocus();
                        return;
                    }
                    if (i < popTxtScore.size() - 1) preview += ", ";
                }
        }
        
        popDataArea.appendText(preview);
        // Moving the caret to position 0 keeps the start of the preview in view.
        popDataArea.selectRange(0, 0);
        popDataArea.requestFocus();
    }
    
    /**
     * Fills the population from a variable in the data set by way of a selection dialog, then
     * refreshes the preview.
     */
    private void getFromData(DataManager myData) {

        // If the data check fails, nothing changes and the list stays as updateDist left it.
        if (!myData.checkNumVars(1)) return;

        BasicCR_Dialog listBasicNums = new BasicCR_Dialog();
        listBasicNums.createDialog(myData);
        listBasicNums.showGetVar();
        
        // The list is replaced only when the dialog reports that it should run.
        if (!listBasicNums.runTheAnalysis()) return;

        // Takes the value list at index [0][0] of the dialog's data; the loop below copies its
        // strings one by one into a new list.
        ArrayList<String> allData = listBasicNums.getData()[0][0];
        int numRowsRawData = allData.size();
        
        popTxtScore = new ArrayList<>();
        
        for (int i = 0 ; i < numRowsRawData ; i++) {
            popTxtScore.add(allData.get(i));
        }
        updatePopPreview();
    }
    
    /**
     * Returns 1 with the probability typed in the first field, otherwise 0.
     */
    public int getBernoulli() {
        
        int x = 1;
        
        double p = distOpt1Text.getDouble();

        // nextDouble lies in [0,1), so p = 0.5 and a draw of 0.3 give 1, and a draw of 0.7 gives
        // 0. Any p of 1 or more always gives 1; any p of 0 or less always gives 0.
        if (randomNumber.nextDouble() < p) {
            ; // defaults to 1
        }
        else x = 0;
        
        return x;
    }
    
    /**
     * Lists every integer from the first field to the second as strings, inclusive at both ends.
     * Start 1 and end 6 give six entries; a start above the end gives an empty list.
     */
    private ArrayList<String> getDiscreteData() {
        
        ArrayList<String> popFiller = new ArrayList<>();
        
        int begin = distOpt1Text.getInteger();
        int end = distOpt2Text.getInteger();
        
        for (int i = begin ; i <= end ; i++) {
            popFiller.add(String.format("%1d", i));
        }
        return popFiller;
    }

    /**
     * Builds a 52-card deck of rank plus suit letter, one suit at a time in S, H, D, C order:
     * "AS", "2S" … "KS", then "AH" and so on.
     */
    private ArrayList<String> getCards() {

        ArrayList<String> popFiller = new ArrayList<>();
        String[] suits = {"S", "H", "D", "C"};
        String[] cards = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};

        for (int i = 0 ; i < 4 ; i++) {
            for (int j = 0 ; j < 13 ; j++) {
                popFiller.add(cards[j] + suits[i]);
            }
       }
       return popFiller;
   }

    /**
     * Splits the chosen character set into one-character strings: 26 capitals, plus 26 lower-case
     * letters and 20 symbols when their boxes are checked, up to 72 entries.
     */
    private ArrayList<String> getLetters() {
        
        ArrayList<String> popFiller = new ArrayList<>();

        String allLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        
        // Reads the checkboxes at call time, so the list reflects them only when this method is
        // called again after a toggle.
        if (addLowerCase.isSelected()) allLetters += "abcdefghijklmnopqrstuvwxyz";
        if (addPunctuation.isSelected()) allLetters += "!@#$%^&*()_-+=<>?/~`";
        
        for (int i = 0 ; i < allLetters.length() ; i++) {
            popFiller.add(allLetters.substring(i, i+1));
        }
        return popFiller;
    }

    private EventHandler<ActionEvent> popRoundingChosen = new EventHandler<ActionEvent>() {
    
        @Override
        public void handle(ActionEvent event) {
            // The format is rebuilt from the newly chosen place count, for example 4 gives
            // "%1.4f", and the preview is redrawn with it.
            outFormatPop = "%1." + popRoundChoice.getValue().toString() + "f";
            updatePopPreview();
        }
    };

}
