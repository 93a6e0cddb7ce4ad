/*
 * Builds a JavaFX panel that draws repeated random samples from each population panel and turns
 * them into delimited text: one header line, then one line per sample with the raw values and
 * whichever statistics are ticked. createPanel must run first. It stores the population list,
 * sizes the shared sampData grid (group by sample row) and connects each check box and the
 * rounding choice to updateSampPreview, which redraws ten fresh preview samples. updateSampData
 * refills the same grid for a chosen number of samples. getOutputString then reads that grid, the
 * check boxes and the rounding format to build the text. Cells that do not apply to a group's data
 * type are written as ---.
 */
package org.jalsanor.RandomSamples;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.ProbabilityDistributions.T;
import org.jalsanor.Statistics.LevensTest;
import org.jalsanor.Statistics.PermutationTests.CombinationGenerator;
import org.jalsanor.Statistics.QuantStats;
import org.jalsanor.Statistics.UniStat;

/**
 * State is shared across methods: popData and numGroups fix how many groups exist, and sampData is
 * replaced wholesale by each preview or full sampling run.
 */
public class OutputPanel {
	/**
	 * Each box turns one column set on or off in getOutputString, either one column per group or a
	 * single column for between-sample statistics; the header pass and the row pass test the boxes
	 * in the same order.
	 */
	private CheckBox writeData, writeSum, writeMean, writeVar, writeSD,
	writeMin, writeMax, writeQ1, writeQ2, writeQ3, writeIQR, writeRange,
	writeBinomSuccess, writeNumRed, writeNumBlack, writeNumSuit,
	writeMeanDiff, writeT, writeTestF5, writeTestT5, writeF, writeVarRatio, writeLevene;

	/**
	 * Inclusive lower and upper bounds on the summed sample value that writeBinomSuccess reports
	 * as 1.
	 */
	private NumTextField binomSuccessTest1, binomSuccessTest2;

	private ChoiceBox statRoundChoice, suitChoice;

	private Label binomNote;

	private TextArea sampDataArea;

	/**
	 * Indexed [group][sample row]. Each cell is one sample stored as strings, including numeric
	 * values, and the statistics routines take these string lists directly. Every row of a group
	 * holds that group's sample size, so row 0 can stand for all rows when degrees of freedom are
	 * computed.
	 */
	private ArrayList<String>[][] sampData;

	final private Font outFont = Font.font("Monospaced", FontWeight.NORMAL, 11);

	/**
	 * Both the minimum and maximum size of the preview area are set to these values, so it keeps a
	 * fixed size.
	 */
	final private double statWidth = 675, statHeight = 120;

	/**
	 * Format used for every rounded statistic; for example "%1.2f" turns 3.14159 into 3.14. It is
	 * rebuilt whenever the rounding choice changes.
	 */
	private String outFormatStat;

	private HBox roundStatPanel, binomSuccessPanel, suitChoicePanel;

	private ScrollPane distPane;

	/**
	 * One panel per group, in group order; a panel's position in this list is the group index used
	 * in sampData.
	 */
	private ArrayList<DistributionPanel> popData;

	private int numGroups;
	
	/**
	 * Null until createPanel has run.
	 */
	public ScrollPane getDistPane(){
		return distPane;
	}
	public String getPreviewText(){
		return sampDataArea.getText();
	}
	public int getNumGroups(){
		return numGroups;
	}
	/**
	 * Number of sample rows drawn for the on-screen preview.
	 */
	private final int numLinesPreview = 10;
	/**
	 * Must run before any other method that reads the controls or the grid, since they are all
	 * created here. The group count is taken from the list size at this point.
	 */
	public void createPanel(DataManager data, ArrayList<DistributionPanel> myPopData) {
		popData = myPopData;
		numGroups = myPopData.size();
		// Initialize
		sampData = new ArrayList[numGroups][numLinesPreview];
		sampDataArea = new TextArea();
		sampDataArea.setWrapText(false);
		sampDataArea.setFont(outFont);
		sampDataArea.setMinSize(statWidth, statHeight);
		sampDataArea.setMaxSize(statWidth, statHeight);
		Label samplePreviewLabel = new Label("Sample Data Preview:");
		VBox samplePreviewPanel = new VBox(5);
		samplePreviewPanel.getChildren().addAll(samplePreviewLabel,sampDataArea);


		writeData = new CheckBox("Sample Data");

		writeMean = new CheckBox("Mean");
		writeSum = new CheckBox("Sum");
		writeVar = new CheckBox("Variance");
		writeSD = new CheckBox("Std. Dev.");
		writeMin = new CheckBox("Minimum");
		writeMax = new CheckBox("Maximum");
		writeQ1 = new CheckBox("Q1");
		writeQ2 = new CheckBox("Q2 (Median)");
		writeQ3 = new CheckBox("Q3");
		writeIQR = new CheckBox("IQR");
		writeRange = new CheckBox("Range");

		Label statRoundLabel = new Label("Round statistics to");
		statRoundChoice = new ChoiceBox(FXCollections.observableArrayList(0,1,2,3,4,5,6));
		Label statDecimalLabel = new Label("decimal places");
		// The value is set before the handler is attached, so this initial choice does not trigger
		// a resampling; 2 gives "%1.2f".
		statRoundChoice.setValue(2);
		statRoundChoice.setOnAction(statRoundingChosen);
		outFormatStat = "%1." + statRoundChoice.getValue().toString() + "f";
		roundStatPanel = new HBox(5);
		roundStatPanel.setAlignment(Pos.CENTER_LEFT);
		roundStatPanel.setPadding(new Insets(5,0,0,0));
		roundStatPanel.getChildren().addAll(statRoundLabel, statRoundChoice,statDecimalLabel);
		
		binomNote = new Label("Statistics from Binomial Data:");
		binomNote.setPadding(new Insets(5,0,0,0));

		// Each group with Binomial data gets 1 in this column when its summed values fall between
		// the two bounds.
		writeBinomSuccess = new CheckBox("Success =  ");
		binomSuccessTest1 = new NumTextField("");
		binomSuccessTest1.setPrefWidth(50);
		Label toLabel = new Label(" to ");
		binomSuccessTest2 = new NumTextField("");
		binomSuccessTest2.setPrefWidth(50);
		Label bernouliCheckLabel = new Label(" 1s");
		binomSuccessPanel = new HBox();
		binomSuccessPanel.setAlignment(Pos.CENTER_LEFT);
		binomSuccessPanel.getChildren().addAll(writeBinomSuccess,
				binomSuccessTest1, toLabel, binomSuccessTest2, bernouliCheckLabel);
		writeNumRed = new CheckBox("Number Red Cards");
		writeNumBlack = new CheckBox("Number Black Cards");
		writeNumSuit = new CheckBox("Number of");
		suitChoice = new ChoiceBox(FXCollections.observableArrayList("Spades",
				"Hearts", "Diamonds", "Clubs"));
		suitChoice.setValue("Spades");
		suitChoice.setMinWidth(100);
		suitChoice.setMaxWidth(100);
		suitChoicePanel = new HBox(5);
		suitChoicePanel.setAlignment(Pos.CENTER_LEFT);
		suitChoicePanel.getChildren().addAll(writeNumSuit,suitChoice);

		writeMeanDiff = new CheckBox("Diff b/t Samp. Means");
		writeT = new CheckBox("T b/t Samples");
		writeTestT5 = new CheckBox("Test |T|, p < .05");
		writeTestF5 = new CheckBox("Test F, p < .05");
		writeF = new CheckBox("F Comparing Samp. Means");
		writeVarRatio = new CheckBox("Var #1 / Var #2");
		writeLevene = new CheckBox("Levene's W");

		// Setup panel of check boxes:
		VBox withinGroupPanel = new VBox(5);
		withinGroupPanel.setAlignment(Pos.TOP_LEFT);
		Label withinGroupLabel = new Label("Statistics Within Each Sample:");
		withinGroupLabel.setPadding(new Insets(0,0,5,0));
		
		withinGroupPanel.getChildren().addAll(withinGroupLabel, writeData);

		Separator sep1 = new Separator();
		sep1.setOrientation(Orientation.VERTICAL);
		
		GridPane numericBin = new GridPane();
		numericBin.setHgap(20);
		numericBin.setVgap(5);
		// Column 0 takes Sum through Max. Then row resets to 1, so column 1 starts level with Sum,
		// below the label that spans both columns.
		int row = 0, col = 0;
		
		Label ifNumericLabel = new Label("If Numeric Data:");
		ifNumericLabel.setPadding(new Insets(5,0,5,0));
		numericBin.add(ifNumericLabel,col,row++,2,1);
		numericBin.add(writeSum,col,row++);
		numericBin.add(writeMean,col,row++);
		numericBin.add(writeVar,col,row++);
		numericBin.add(writeSD,col,row++);
		numericBin.add(writeMin,col,row++);
		numericBin.add(writeMax,col++,row++);
		row=1;
		numericBin.add(writeQ1,col,row++);
		numericBin.add(writeQ2,col,row++);
		numericBin.add(writeQ3,col,row++);
		numericBin.add(writeIQR,col,row++);
		numericBin.add(writeRange,col++,row++);
		withinGroupPanel.getChildren().add(numericBin);
		
		VBox bernoulliBin = new VBox(5);
		bernoulliBin.setAlignment(Pos.TOP_LEFT);
		Label bernouliDataLabel = new Label("Statistics for Binomial Data:");
		bernouliDataLabel.setPadding(new Insets(0,0,5,0));
		bernoulliBin.getChildren().addAll(bernouliDataLabel,binomSuccessPanel );
		Label cardDataLabel = new Label("Statistics for Card Data:");
		cardDataLabel.setPadding(new Insets(5,0,5,0));
		bernoulliBin.getChildren().addAll(cardDataLabel,writeNumRed,writeNumBlack,suitChoicePanel);
		
		VBox btwnGroupPanel = new VBox(5);
		btwnGroupPanel.setAlignment(Pos.TOP_LEFT);
		Label btwnGroupLabel = new Label("Statistics Between 2+ Samples:");
		btwnGroupLabel.setPadding(new Insets(0,0,5,0));
		Separator sep2 = new Separator();
		sep2.setOrientation(Orientation.VERTICAL);
		
		btwnGroupPanel.getChildren().addAll(btwnGroupLabel, writeMeanDiff,writeT, writeTestT5,writeF, writeTestF5,
				writeVarRatio, writeLevene);

		HBox checkPanelHorizontal = new HBox(10);
		checkPanelHorizontal.setPadding(new Insets(0, 10, 0, 10));
		checkPanelHorizontal.setAlignment(Pos.CENTER);
		// Left to right: within-sample statistics, between-sample tests, then binomial and card
		// counts.
		checkPanelHorizontal.getChildren().addAll(withinGroupPanel, sep1, btwnGroupPanel, sep2, bernoulliBin);
		HBox rounding = new HBox();
		rounding.setAlignment(Pos.CENTER);
		rounding.getChildren().add(roundStatPanel);

		VBox wholePanel = new VBox(10);
		wholePanel.setPadding(new Insets(10, 10, 10, 10));
		wholePanel.setAlignment(Pos.CENTER);
		wholePanel.getChildren().addAll(samplePreviewPanel, checkPanelHorizontal, rounding);

		// Put all this in a scroll pane
		distPane = new ScrollPane(wholePanel);
		// Runs before the check box handlers are attached and while no box is ticked, so the first
		// preview holds only empty lines. The samples are still drawn, so a too-large sample
		// without replacement shows its error dialog here.
		updateSampPreview();
		
		// Set up check boxes to update when changed
		writeData.setOnAction(e->updateSampPreview());
		writeSum.setOnAction(e->updateSampPreview());
		writeMean.setOnAction(e->updateSampPreview());
		writeVar.setOnAction(e->updateSampPreview());
		writeSD.setOnAction(e->updateSampPreview());
		writeMin.setOnAction(e->updateSampPreview());
		writeMax.setOnAction(e->updateSampPreview());
		writeQ1.setOnAction(e->updateSampPreview());
		writeQ2.setOnAction(e->updateSampPreview());
		writeQ3.setOnAction(e->updateSampPreview());
		writeIQR.setOnAction(e->updateSampPreview());
		writeRange.setOnAction(e->updateSampPreview());
		writeMeanDiff.setOnAction(e->updateSampPreview());
		writeT.setOnAction(e->updateSampPreview());
		writeTestF5.setOnAction(e->updateSampPreview());
		writeTestT5.setOnAction(e->updateSampPreview());
		writeF.setOnAction(e->updateSampPreview());
		writeVarRatio.setOnAction(e->updateSampPreview());
		writeLevene.setOnAction(e->updateSampPreview());
		writeBinomSuccess.setOnAction(e->updateSampPreview());
		writeNumRed.setOnAction(e->updateSampPreview());
		writeNumBlack.setOnAction(e->updateSampPreview());
		writeNumSuit.setOnAction(e->updateSampPreview());
	}
	/**
	 * Field initialisers run at construction, so this handler already exists when createPanel
	 * attaches it. Changing the decimals rebuilds the format and redraws the preview with new
	 * samples.
	 */
	private EventHandler<ActionEvent> statRoundingChosen = new EventHandler<ActionEvent>(){
		@Override
		public void handle(ActionEvent e){
			outFormatStat = "%1." + statRoundChoice.getValue().toString() + "f";
			updateSampPreview();
		}
	};
	/**
	 * Samples numLinesPreview rows per group and writes them tab-separated into the preview. With
	 * no groups it does nothing. If any group fails the without-replacement size check, the area
	 * is cleared and left empty rather than showing partial output.
	 */
	private void updateSampPreview(){
		if(numGroups == 0) return;
		// updateSampData may have left a shorter grid, possibly with zero rows; restoring ten rows
		// keeps the preview loop in range.
		if(sampData[0].length < numLinesPreview) sampData = new ArrayList[numGroups][numLinesPreview];
		boolean succeed = true;
		for(int f=0;f<numGroups;f++){
			if(popData.get(f).getReplacement()) sampleWithReplacement(f, numLinesPreview);
			else if(!sampleWithoutReplacement(f, numLinesPreview, false)) succeed = false;
		}
		sampDataArea.clear();
		if(succeed){
			sampDataArea.appendText(getOutputString(numLinesPreview, "\t"));
			// Moves the caret back to the start so the view shows the header, then gives focus to
			// the text area.
			sampDataArea.selectRange(0, 0);
			sampDataArea.requestFocus();
		}
	}
	/**
	 * Replaces the grid with numSamples rows per group, to be followed by getOutputString for the
	 * same count. doCombinations only affects groups sampled without replacement.
	 */
	public void updateSampData(int numSamples, boolean doCombinations){
		sampData = new ArrayList [numGroups][numSamples];
		for(int f=0;f<numGroups;f++){
			if(popData.get(f).getReplacement())sampleWithReplacement(f,numSamples);
			else sampleWithoutReplacement(f, numSamples, doCombinations);
		}
	}
	
	/**
	 * Returns without touching the grid when numSamples is below 1. A population type not listed
	 * in the switch also leaves its rows as they were. A new Random is created on each call.
	 */
	public void sampleWithReplacement(int whichPlace, int numSamples) {
		// Fills sampData for the given population with numSamples samples
		// drawn with replacement

		if (numSamples  < 1) return;
		int thisSampSize = (int) popData.get(whichPlace).getSampleSize();
		Random rndNum = new Random();
		switch (popData.get(whichPlace).getPopChoice()) {

		case "Uniform Discrete":
		case "Cards":
		case "Letters":
		case "Entered Variable":
			for (int r = 0; r < numSamples; r++) {
				sampData[whichPlace][r] = new ArrayList<String>();
				for (int thisPerson = 0; thisPerson < thisSampSize; thisPerson++) {

					// nextDouble lies in [0,1), so the index runs from 0 to size-1; with 52
					// entries a draw of 0.5 gives index 26. The same entry can be picked again
					// within one sample.
					int thisScoreId = (int) (rndNum.nextDouble() * popData
							.get(whichPlace).getPopTxtScore().size());
					sampData[whichPlace][r].add(
							(String) popData.get(whichPlace).getPopTxtScore().get(thisScoreId));
				}
			}
			break;
		case "Binomial":
			for (int r = 0; r < numSamples; r++) {

				sampData[whichPlace][r] = new ArrayList<String>();
				for (int thisPerson = 0; thisPerson < thisSampSize; thisPerson++) {
					// Each value comes from its own getBernoulli call and is written as an integer
					// string, so the success column can later sum it.
					sampData[whichPlace][r].add(String.format("%1d", popData
							.get(whichPlace).getBernoulli()));

				}
			}
			break;
		case "Uniform Continuous":
		case "Normal":
		case "T":
		case "Exponential (R)":
		case "Exponential (L)":
		case "Chi Squared":
		case "F":
			for (int r = 0; r < numSamples; r++) {
				sampData[whichPlace][r] = new ArrayList<String>();
				for (int thisPerson = 0; thisPerson < thisSampSize; thisPerson++) {
					// Each score is formatted with the population's own format string, so its
					// precision is fixed here, before any statistics are computed from it.
					sampData[whichPlace][r].add(String.format(popData.get(whichPlace).getOutFormatPop(), popData.get(whichPlace).getRandomScore()));
				}
			}

			break;
		}
	}

	/**
	 * Unlike sampleWithReplacement, this reports failure. It returns false when numSamples is
	 * below 1, or when the sample is larger than the population, after showing an error dialog. It
	 * returns true once all rows are filled.
	 */
	public boolean sampleWithoutReplacement(int whichPlace, int numSamples,
			boolean shouldRunCombination) {
		if (numSamples < 1) return false;
		int thisSampSize = (int) popData.get(whichPlace).getSampleSize();
		ArrayList popTxtScore = popData.get(whichPlace).getPopTxtScore();
		if (thisSampSize > popTxtScore.size()) {
			Alert correlAlert = new Alert(Alert.AlertType.ERROR);
			correlAlert.setTitle("Sampling Error");
			correlAlert.setHeaderText(null);
			correlAlert
					.setContentText("When sampling without replacment your samples cannot be larger than your population.");
			// showAndWait blocks until the user closes the dialog, so the caller resumes only
			// afterwards.
			correlAlert.showAndWait();
			return false;
		}

		// Combination mode walks the generator's sequence instead of drawing at random: each row
		// takes the next index set and reads its first thisSampSize positions from the population
		// list.
		if (shouldRunCombination) {
			int MAX_SAMPLE = popTxtScore.size();
			CombinationGenerator generator = new CombinationGenerator(MAX_SAMPLE,
					thisSampSize);

			for (int r = 0; r < numSamples; r++) {
				int[] indices = generator.getNext();
				sampData[whichPlace][r] = new ArrayList<String>();
				for (int whichPerson = 0; whichPerson < thisSampSize; whichPerson++) {
					sampData[whichPlace][r].add(
							(String) popTxtScore.get(indices[whichPerson]));
				}
			}

		} else {
			for (int r = 0; r < numSamples; r++) {
				// Shuffles the list returned by getPopTxtScore in place and takes its first
				// thisSampSize entries, so no position repeats within a row. The list stays in
				// shuffled order afterwards.
				Collections.shuffle(popTxtScore);
				sampData[whichPlace][r] = new ArrayList<String>();

				for (int thisPerson = 0; thisPerson < thisSampSize; thisPerson++) {
					sampData[whichPlace][r].add((String)popTxtScore.get(thisPerson));
				}
			}
		}
		return true;

	}
	/**
	 * Every cell, including the last one, is followed by delim. sampData must already hold at
	 * least numSamples filled rows per group. The header and row sections list the check boxes in
	 * the same fixed order; if they differ, labels and values shift.
	 */
	public String getOutputString(int numSamples, String delim){
		String outputS = "";
		// Critical values for the significance tests
		double thisCritT = 0, thisCritF = 0;
		// Critical values use row 0 sizes. With sizes 10 and 12, t has 20 degrees of freedom at
		// the .975 quantile, the two-sided 5% cut. The F denominator adds n-1 per group, so three
		// groups of 10 give F(2, 27) at .95.
		if (numGroups >= 2) {
			T critT = new T(sampData[0][0].size() + sampData[1][0].size() - 2);
			thisCritT = critT.quantile(.975, true, false);
			int df_b = 0;
			for (int f = 0; f < numGroups; f++) {
				df_b += sampData[f][0].size() - 1;
			}
			F critF = new F(numGroups - 1, df_b);
			thisCritF = critF.quantile(.95);
		}
		// Write header row
		if (writeData.isSelected()) {
			// One header per value, built from the group letter and position; a group lettered A
			// with three values gives A1, A2 and A3.
			for (int y = 0; y < numGroups; y++) {
				for (int r = 0; r < sampData[y][0].size(); r++) {
					outputS += popData.get(y).getLetter() + Integer.toString(r + 1)
							+ delim;
				}
			}
		}
		if (writeSum.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "Sum_" + popData.get(y).getLetter() + delim;
		}
		if (writeMean.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "Mean_" + popData.get(y).getLetter() + delim;
		}
		if (writeVar.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "Var_" + popData.get(y).getLetter() + delim;
		}
		if (writeSD.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "SD_" + popData.get(y).getLetter() + delim;

		}
		if (writeMin.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "Min_" + popData.get(y).getLetter() + delim;
		}
		if (writeMax.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "Max_" + popData.get(y).getLetter() + delim;
		}
		if (writeQ1.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "Q1_" + popData.get(y).getLetter() + delim;
		}
		if (writeQ2.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "Q2_" + popData.get(y).getLetter() + delim;
		}
		if (writeQ3.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "Q3_" + popData.get(y).getLetter() + delim;
		}
		if (writeIQR.isSelected()){
			for (int y = 0; y < numGroups; y++)
				outputS += "IQR_" + popData.get(y).getLetter() + delim;	
		}
		if (writeRange.isSelected()){
			for (int y = 0; y < numGroups; y++)
				outputS += "Range_" + popData.get(y).getLetter() + delim;	
		}

		// Between-sample statistics get one column in total, not one per group.
		if (writeMeanDiff.isSelected())
			outputS += "Diff" + delim;
		if (writeT.isSelected())
			outputS += "T" + delim;
		if (writeTestT5.isSelected())
			outputS += "t_sig" + delim;
		if (writeF.isSelected())
			outputS += "F" + delim;
		if (writeTestF5.isSelected())
			outputS += "F_sig" + delim;
		if (writeVarRatio.isSelected())
			outputS += "V1/V2" + delim;
		if (writeLevene.isSelected())
			outputS += "LevW" + delim;
		if (writeBinomSuccess.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "BnSu_" + popData.get(y).getLetter() + delim;
		}
		if (writeNumRed.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "NRed_" + popData.get(y).getLetter() + delim;
		}
		if (writeNumBlack.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "NBlk_" + popData.get(y).getLetter() + delim;
		}
		if (writeNumSuit.isSelected()) {
			for (int y = 0; y < numGroups; y++)
				outputS += "Num" + suitChoice.getValue().toString().substring(0, 1)
						+ "_" + popData.get(y).getLetter() + delim;
		}

		outputS += "\n";
		// Placeholder for a cell that does not apply, such as a mean of non-numeric data, so rows
		// keep the header's column count.
		String nanOutput = "---" + delim;

		for (int r = 0; r < numSamples ; r++) {
			if (writeData.isSelected()) {
				for (int y = 0; y < numGroups; y++) {
					for (int whichPerson = 0; whichPerson < sampData[y][r].size(); whichPerson++) {
						outputS += sampData[y][r].get(whichPerson) + delim;
					}
				}

			}
			if (writeSum.isSelected()) {
				for (int y = 0; y < numGroups; y++) {
					// getNumeric decides per group whether numbers can be computed; other groups
					// get the placeholder.
					if (popData.get(y).getNumeric())
						outputS += String.format(outFormatStat + delim,
								UniStat.Sum(sampData[y][r]));
					else
						outputS += nanOutput;
				}
			}
			if (writeMean.isSelected()) {
				for (int y = 0; y < numGroups; y++) {
					if (popData.get(y).getNumeric())
						outputS += String.format(outFormatStat + delim,
								UniStat.Mean(sampData[y][r]));
					else
						outputS += nanOutput;
				}
			}

			if (writeVar.isSelected()) {
				for (int y = 0; y < numGroups; y++) {
					if (popData.get(y).getNumeric())
						outputS += String.format(outFormatStat + delim,
								UniStat.Variance(sampData[y][r]));
					else
						outputS += nanOutput;
				}
			}
			if (writeSD.isSelected()) {
				for (int y = 0; y < numGroups; y++) {
					if (popData.get(y).getNumeric())
						outputS += String.format(outFormatStat + delim,
								UniStat.StdDev(sampData[y][r]));
					else
						outputS += nanOutput;
				}
			}
			if (writeMin.isSelected()) {
				for (int y = 0; y < numGroups; y++) {
					if (popData.get(y).getNumeric()) {
						outputS += String.format(outFormatStat + delim,
								UniStat.Min(sampData[y][r]));
					} else
						outputS += nanOutput;
				}
			}
			if (writeMax.isSelected()) {
				for (int y = 0; y < numGroups; y++) {
					if (popData.get(y).getNumeric()) {
						outputS += String.format(outFormatStat + delim,
								UniStat.Max(sampData[y][r]));
					} else
						outputS += nanOutput;
				}
			}
			// One QuantStats object is reused. computeQuants is called again before each read, so
			// the values always belong to the current group and row.
			QuantStats quantD = new QuantStats();
			if (writeQ1.isSelected()) {
				for (int y = 0; y < numGroups; y++) {
					if (popData.get(y).getNumeric()) {
						quantD.computeQuants(sampData[y][r]);
						outputS += String.format(outFormatStat + delim,
								quantD.getQ1());
					} else
						outputS += nanOutput;
				}
			}
			if (writeQ2.isSelected()) {
				for (int y = 0; y < numGroups; y++) {
					if (popData.get(y).getNumeric()) {
						quantD.computeQuants(sampData[y][r]);
						outputS += String.format(outFormatStat + delim,
								quantD.getQ2());
					} else
						outputS += nanOutput;
				}
			}
			if (writeQ3.isSelected()) {
				for (int y = 0; y < numGroups; y++) {
					if (popData.get(y).getNumeric()) {
						quantD.computeQuants(sampData[y][r]);
						outputS += String.format(outFormatStat + delim,
								quantD.getQ3());
					} else
						outputS += nanOutput;
				}
			}
			if (writeIQR.isSelected()) {
				for (int y = 0; y < numGroups; y++) {
					if (popData.get(y).getNumeric()) {
						quantD.computeQuants(sampData[y][r]);
						outputS += String.format(outFormatStat + delim,
								quantD.getQ3() - quantD.getQ1());
					} else
						outputS += nanOutput;
				}
			}
			if (writeRange.isSelected()) {
				for (int y = 0; y < numGroups; y++) {
					if (popData.get(y).getNumeric()) {
						quantD.computeQuants(sampData[y][r]);
						outputS += String.format(outFormatStat + delim,
								quantD.getMax() - quantD.getMin());
					} else
						outputS += nanOutput;
				}
			}
			if (writeMeanDiff.isSelected()) {
				// Only defined for exactly two numeric groups. With three or more groups the
				// column still appears but holds the placeholder. The value is the first group's
				// mean minus the second's.
				if (numGroups == 2 && popData.get(0).getNumeric() && popData.get(1).getNumeric())
					outputS += String.format(outFormatStat + delim, UniStat.Mean(sampData[0][r])
							- UniStat.Mean(sampData[1][r]));
				else
					outputS += nanOutput;
			}
			if (writeT.isSelected()) {

				if (numGroups == 2 && popData.get(0).getNumeric() && popData.get(1).getNumeric())
					outputS += String.format(outFormatStat + delim, UniStat
							.getIndependentT(new ArrayList[]{sampData[0][r], sampData[1][r]}));
				else
					outputS += nanOutput;
			}
			if (writeTestT5.isSelected()) {

				if (numGroups == 2&& popData.get(0).getNumeric() && popData.get(1).getNumeric()) {
					// Writes 1 when |t| exceeds the critical value computed above, else 0; t =
					// -2.3 against a cut of 2.086 gives 1.
					double tCalc = UniStat.getIndependentT(new ArrayList[]{sampData[0][r], sampData[1][r]});
					int iTest = 0;
					if (Math.abs(tCalc) > thisCritT)
						iTest = 1;
					outputS += String.format("%1d" + delim, iTest);
				} else
					outputS += nanOutput;
			}

			if (writeF.isSelected()) {
				// All groups must be numeric; a single non-numeric group turns the cell into the
				// placeholder.
				boolean isGood = true;
				for (int f = 0; f < numGroups; f++) {
					if (!popData.get(f).getNumeric())
						isGood = false;
				}
				if (numGroups >= 2 && isGood) {
					ArrayList<String>[] dataLists = new ArrayList[numGroups];
					for (int y = 0; y < numGroups; y++) {
						dataLists[y] = sampData[y][r];
					}
					outputS += String.format(outFormatStat + delim,
							UniStat.getCRF(dataLists));
				} else
					outputS += nanOutput;
			}
			if (writeTestF5.isSelected()) {
				boolean isGood = true;
				for (int f = 0; f < numGroups; f++) {
					if (!popData.get(f).getNumeric())
						isGood = false;
				}
				if (numGroups >= 2 && isGood) {
					ArrayList<String>[] dataLists = new ArrayList[numGroups];
					for (int y = 0; y < numGroups; y++) {
						dataLists[y] = sampData[y][r];
					}
					double fCalc = UniStat.getCRF(dataLists);
					int iTest = 0;
					// Same 1/0 rule as the t test, compared against the .95 F quantile.
					if (Math.abs(fCalc) > thisCritF)
						iTest = 1;
					outputS += String.format("%1d" + delim, iTest);
				} else
					outputS += nanOutput;
			}
			if (writeVarRatio.isSelected()) {
				// Variance of the first group divided by that of the second. A zero denominator
				// gives Infinity, or NaN for 0/0, and String.format prints those words.
				if (numGroups == 2 && popData.get(0).getNumeric() && popData.get(1).getNumeric())
					outputS += String.format(outFormatStat + delim,
							UniStat.Variance(sampData[0][r])
									/ UniStat.Variance(sampData[1][r]));
				else
					outputS += nanOutput;
			}
			if (writeLevene.isSelected()) {
				boolean isGood = true;
				for (int f = 0; f < numGroups; f++) {
					if (!popData.get(f).getNumeric())
						isGood = false;
				}
				if (numGroups >= 2 && isGood) {
					ArrayList<String>[] dataLists = new ArrayList[numGroups];
					for (int y = 0; y < numGroups; y++) {
						dataLists[y] = sampData[y][r];
					}
					// A fresh LevensTest is created for each row; ComputeLevenesWs must run before
					// getLeveneW is read.
					LevensTest lTest = new LevensTest();
					
					lTest.ComputeLevenesWs(dataLists);
					outputS += String.format(outFormatStat + delim, lTest.getLeveneW());
				} else
					outputS += nanOutput;

			}
			if (writeBinomSuccess.isSelected()) {
				for (int f = 0; f < numGroups; f++) {
					if (popData.get(f).getPopChoice().equals("Binomial")) {
						// The summed values serve as the success count, and the bounds are read
						// from the text fields for every row. The check is inclusive: with bounds
						// 3 to 5, a sum of 5 gives 1 and a sum of 6 gives 0.
						double numSuccess = UniStat.Sum(sampData[f][r]);
						int hasSuccess = 0;
						if (numSuccess >= binomSuccessTest1.getInteger()
								&& numSuccess <= binomSuccessTest2.getInteger())
							hasSuccess = 1;
						outputS += String.format("%1d" + delim, hasSuccess);
					} else
						outputS += nanOutput;
				}
			}
			if (writeNumRed.isSelected()) {
				for (int f = 0; f < numGroups; f++) {
					// Card columns apply only to groups whose population choice is exactly the
					// string "Cards".
					if (popData.get(f).getPopChoice().equals("Cards"))
						outputS += String.format("%1d" + delim,
								numRedCards(sampData[f][r]));
					else
						outputS += nanOutput;
				}
			}
			if (writeNumBlack.isSelected()) {
				for (int f = 0; f < numGroups; f++) {
					if (popData.get(f).getPopChoice().equals("Cards"))
						outputS += String.format("%1d" + delim,
								sampData[f][r].size() - (numRedCards(sampData[f][r])));
					else
						outputS += nanOutput;
				}
			}

			if (writeNumSuit.isSelected()) {
				for (int f = 0; f < numGroups; f++) {
					if (popData.get(f).getPopChoice().equals("Cards"))
						outputS += String.format("%1d" + delim,
								numCardsInSuit(sampData[f][r]));
					else
						outputS += nanOutput;
				}
			}
			outputS += "\n";
		}
		return outputS;

	}

	/**
	 * Reads only the final character of each card string, so every string must be non-empty; H and
	 * D count as red.
	 */
	private int numRedCards(ArrayList<String> myData) {
		int numRed = 0;
		for (String card : myData) {
			String suitString = card.substring(card.length() - 1, card.length());
			if (suitString.equals("H") || suitString.equals("D"))
				numRed++;
		}

		return numRed;
	}

	/**
	 * Maps the chosen suit name to the letter cards end with, then counts matching last
	 * characters. The choice is read at call time, so the count follows whatever the suit box
	 * currently shows.
	 */
	private int numCardsInSuit(ArrayList<String> myData) {
		int numInSuit = 0;
		String suitString = "";
		switch (suitChoice.getValue().toString()) {
		case "Hearts":
			suitString = "H";
			break;
		case "Spades":
			suitString = "S";
			break;
		case "Diamonds":
			suitString = "D";
			break;
		case "Clubs":
			suitString = "C";
			break;
		}
		for (String card : myData) {
			if (suitString
					.equals(card.substring(card.length() - 1, card.length())))
				numInSuit++;
		}

		return numInSuit;
	}
}
