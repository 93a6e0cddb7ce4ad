/*
 * Builds a JavaFX dialog that draws repeated random reorderings of two variables taken from a
 * DataManager and reports statistics for each reordering. Get Data loads the two selected columns
 * into workingData and shows the population statistics; for the independent-group designs the
 * grouping column is put first. Generating samples shuffles the second column once per sample and
 * stores the resulting group or paired lists in sampData. getOutputString turns sampData into a
 * header line plus one row per sample, which feeds the truncated preview and the clipboard, file
 * and data-manager exports. Data must be fetched before generating, and samples generated before
 * exporting, because each step reads the fields the step before it fills.
 */
package org.jalsanor.RandomSamples;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarCheckList;
import org.jalsanor.Statistics.BiVarStats;
import org.jalsanor.Statistics.UniStat;

public class DependentVarSampling {
	/**
	 * Two columns as read from the data manager; for the independent-group designs index 0 holds
	 * the group labels and index 1 the values, and index 1 is reordered in place by every sampling
	 * run.
	 */
	private ArrayList<String>[] workingData;
	/**
	 * Value lists per group, rebuilt as new lists by each splitCRData call, in order of each
	 * label's first appearance.
	 */
	private ArrayList<String>[] groupData;
	private VarCheckList varList;
	private NumTextField numSampsText;

	/**
	 * Count of samples currently held in sampData; zero makes the preview and the clipboard and
	 * data-manager exports do nothing.
	 */
	private int numSamples;
	/**
	 * Number of groups per sample: reset to 2 by clearOpts and replaced by the distinct-label
	 * count whenever splitCRData runs, so it also sizes sampData and the output loops.
	 */
	private int numGroups=2;
	/**
	 * Character limit after which the preview string is cut and ends in an ellipsis.
	 */
	private final int previewLength=500;
	/**
	 * Which of the two selected variables holds the groups: 0 or 1, or -1 while the chooser is
	 * open or if it was closed without pressing Choose.
	 */
	private int groupingVariable;

	private ChoiceBox statRoundChoice;
	private CheckBox writeData;
	private CheckBox writeMean;
	private CheckBox writeVar;
	private CheckBox writeSD;
	private CheckBox writeMeanDiff;
	private CheckBox writeT;
	private CheckBox writeF;
	private CheckBox writeR;

	private RadioButton doCR2;
	private RadioButton doRM2;
	private RadioButton doCR3;
	private RadioButton doCorr;
	private Scene diagScene;
	private Stage diagStage;
	private TextArea popDataArea;
	private TextArea sampDataArea;
	/**
	 * Samples indexed as [group][sample], each entry its own list of value strings.
	 */
	private ArrayList<String>[][] sampData;

	private final Font outFont = Font.font("Monospaced", FontWeight.NORMAL, 11);
	private final double statWidth=310;
	private final double statHeight=150;
	/**
	 * Format pattern for statistics in the output table, built from the rounding choice; the
	 * population preview keeps its own fixed three decimals.
	 */
	private String outFormatStat;
	/**
	 * Shared bivariate helper; computeBivar is called on it here before getCovar or getCorr are
	 * read.
	 */
	private BiVarStats biVar = new BiVarStats();

	// Change when the menu choice changes
    EventHandler<ActionEvent> statRoundingChosen = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent e) {
			// A choice of 2 gives "%1.2f", so a mean of 3.14159 is written as 3.14.
			outFormatStat = "%1." + statRoundChoice.getValue().toString() + "f";
        }
    }; // event handler closed

    /**
     * Lays out the five-step dialog, wires each control to the methods below, and blocks in
     * showAndWait until the window is closed by Close or Escape; the same DataManager is used both
     * for reading the variables and for receiving copied samples.
     */
    @SuppressWarnings("unchecked")
	public void showSamplingDialog(DataManager dm) {
		VBox mainBox = new VBox(10);
		mainBox.setAlignment(Pos.CENTER);
		
		Label mainTitle = new Label("Two-Variable Random Resampling");
		mainTitle.getStyleClass().add("dialogTitle");
		mainBox.setPadding(new Insets(10,10,10,10));
		Separator divider = new Separator();
		mainBox.getChildren().addAll(mainTitle,divider);
		
		// Instructions on left
		VBox instructVBox = new VBox(10);
		instructVBox.setAlignment(Pos.CENTER_LEFT);
		
		Label instructTitle = new Label("Step #1: Specify the Problem");
		instructTitle.getStyleClass().add("sectionHeading");
		instructVBox.getChildren().add(instructTitle);

		doCR2 = new RadioButton("Two Independent Groups");
		doRM2 = new RadioButton("Two Related Groups");
		doCR3 = new RadioButton("3+ Independent Groups");
		doCorr = new RadioButton("Correlation Data");	
		ToggleGroup resTest = new ToggleGroup();
		doCR2.setToggleGroup(resTest);
		doRM2.setToggleGroup(resTest);
		doCR3.setToggleGroup(resTest);
		doCorr.setToggleGroup(resTest);
		doCR2.setSelected(true);
		instructVBox.getChildren().addAll(doCR2, doRM2, doCR3, doCorr);

		// Choose Numeric Variables
		Label varChoiceDesc = new Label("Step #2: Select Two Variables");
		varChoiceDesc.getStyleClass().add("sectionHeading");
		Separator divideChoice = new Separator();
		varList = new VarCheckList(dm,false,125,125);
		VBox getDataBox = new VBox(5);
		getDataBox.setAlignment(Pos.CENTER);
		Button getDataBut = new Button("Get Data");
		getDataBox.getChildren().addAll(varList.getPane(),getDataBut);
		
		instructVBox.getChildren().addAll(divideChoice,varChoiceDesc,getDataBox);

		// Generate Options
		VBox genOptionBox = new VBox(5);
		genOptionBox.setAlignment(Pos.TOP_LEFT);
		HBox popHBox = new HBox(5);
		Label numSampLabel = new Label("# samples:");
		// Preset to 1000 samples; the text is read as an integer only when sampling starts.
		numSampsText = new NumTextField("1000");
		numSampsText.setPrefWidth(75);
		popHBox.getChildren().addAll(numSampLabel, numSampsText);
		genOptionBox.getChildren().addAll(popHBox);

		
		Separator divideSampling = new Separator();
		Label sampSpecifyDesc = new Label("Step #3: Specify Sampling");
		sampSpecifyDesc.getStyleClass().add("sectionHeading");
		instructVBox.getChildren().addAll(divideSampling,sampSpecifyDesc,genOptionBox);

		// Preview of population
		popDataArea = new TextArea();
		popDataArea.setFont(outFont);
		popDataArea.setMinSize(statWidth,statHeight);
		popDataArea.setMaxSize(statWidth,statHeight);
		Label popDataLabel = new Label("Data Preview:");
		
		// Preview of samples
		sampDataArea = new TextArea();
		sampDataArea.setWrapText(false);
		sampDataArea.setFont(outFont);
		sampDataArea.setMinSize(statWidth,statHeight);
		sampDataArea.setMaxSize(statWidth,statHeight);
		Label sampDataLabel = new Label("Sample Data Preview:");
		
		// Data to keep labeling
		writeData = new CheckBox("Sample Data");
		writeData.setSelected(true);
		writeMean = new CheckBox("Mean");
		writeVar = new CheckBox("Variance");
		writeSD = new CheckBox("Std. Dev.");
		writeMeanDiff = new CheckBox("Mean Difference");
		writeT = new CheckBox("T Statistic");
		writeF = new CheckBox("F Statistic");
		writeR = new CheckBox("Correlation");
		// Only the 3+ groups and correlation designs enable F and correlation, so both start
		// disabled to match the preset two-group choice.
		writeF.setDisable(true);
		writeR.setDisable(true);
		
		Label statRoundLabel = new Label("Round statistics to");
		statRoundChoice = new ChoiceBox(FXCollections.observableArrayList(0,1,2,3,4,5,6));
		Label statRoundLabel2 = new Label("decimal places");
		statRoundChoice.setValue(3);
		statRoundChoice.setOnAction(statRoundingChosen);
		// The handler is attached after the preset value, so the initial pattern is built here
		// directly.
		outFormatStat = "%1." + statRoundChoice.getValue().toString() + "f";
		
		HBox roundBox = new HBox(5);
		roundBox.setAlignment(Pos.CENTER_LEFT);
		roundBox.setPadding(new Insets(5,0,0,0));
		roundBox.getChildren().addAll(statRoundLabel,statRoundChoice,statRoundLabel2);
		
		GridPane statDataPane = new GridPane();
		statDataPane.setHgap(20);
		statDataPane.setVgap(5);
		statDataPane.add(writeData, 0, 0);
		statDataPane.add(writeMean, 0, 1);
		statDataPane.add(writeVar, 0, 2);
		statDataPane.add(writeSD, 0, 3);
		statDataPane.add(writeMeanDiff, 1, 0);
		statDataPane.add(writeT, 1, 1);
		statDataPane.add(writeF, 1, 2);
		statDataPane.add(writeR, 1, 3);
		statDataPane.add(roundBox, 0, 4, 2, 1);

		// Generate Sample Data to Keep
		Label genSampLabel = new Label("Step #4: Choose Output Options and Draw Samples");
		genSampLabel.getStyleClass().add("sectionHeading");
		genSampLabel.setPadding(new Insets(5,0,5,0));
		Button genSampBut = new Button("Generate Samples from Population");
		HBox genSampleBox = new HBox();
		genSampleBox.setAlignment(Pos.CENTER);
		genSampleBox.getChildren().add(genSampBut);
		
		VBox genSampBox = new VBox(5);
		Separator divideKeep = new Separator();
		genSampBox.getChildren().addAll(genSampLabel,statDataPane,divideKeep,genSampleBox);

		Label saveLabel = new Label("Step #5: Save/Output your Sample Data");
		saveLabel.getStyleClass().add("sectionHeading");
		saveLabel.setPadding(new Insets(5,0,10,0));
		VBox saveButBox = new VBox(5);
		saveButBox.setAlignment(Pos.TOP_CENTER);
		Button saveClipBut = new Button("Copy Sample Data to the Clipboard");
		Button saveDataBut = new Button("Copy Sample Data to the Data Manager");
		Button saveFileBut = new Button("Save Sample Data to a File");
		saveButBox.getChildren().addAll(saveClipBut,saveDataBut,saveFileBut);
		VBox saveDataBox = new VBox(5);
		saveDataBox.setAlignment(Pos.TOP_LEFT);
		saveDataBox.getChildren().addAll(saveLabel,saveButBox);
		
		VBox genSampDataBox = new VBox(5);
		genSampDataBox.getChildren().addAll(popDataLabel,popDataArea);
		VBox sampDataBox = new VBox(5);
		sampDataBox.getChildren().addAll(sampDataLabel,sampDataArea);
		
		GridPane sampPane = new GridPane();
		sampPane.setHgap(10);
		sampPane.setVgap(10);
		sampPane.add(genSampDataBox,0,0);
		sampPane.add(genSampBox,0,1);
		sampPane.add(sampDataBox,1,0);
		sampPane.add(saveDataBox,1,1);
		// Primary dialog box
		HBox mainChoiceBox = new HBox(10);
		mainChoiceBox.setAlignment(Pos.CENTER);
		Separator divideMain = new Separator();
		divideMain.setOrientation(Orientation.VERTICAL);
		mainChoiceBox.getChildren().addAll(instructVBox,divideMain,sampPane);
		
		Separator diagDivide = new Separator();
		mainBox.getChildren().addAll(mainChoiceBox,diagDivide);

		// Reset/Close buttons
		HBox diagOpsBox = new HBox(10);
		diagOpsBox.setAlignment(Pos.CENTER);
		Button resetBut = new Button("Reset");
		Button closeBut = new Button("Close");
		diagOpsBox.getChildren().addAll(resetBut,closeBut);
		mainBox.getChildren().add(diagOpsBox);
		
		diagScene = new Scene(mainBox);
		// The stylesheet is looked up relative to the StatsHomework class, not this one.
		String css = StatsHomework.class.getResource("RandomSamples.css").toExternalForm();
		diagScene.getStylesheets().add(css);
		
		closeBut.setOnAction(event -> diagStage.close());
		getDataBut.setOnAction(event -> get2FromData(dm));
		// Reset returns to the two-group set of checkboxes, empties both previews and the variable
		// selection, and through clearOpts also drops the loaded data.
		resetBut.setOnAction(event -> {
			doCR2.setSelected(true);
			writeMean.setDisable(false);
			writeVar.setDisable(false);
			writeSD.setDisable(false);
			writeR.setDisable(true);
			writeF.setDisable(true);
			writeMeanDiff.setDisable(false);
			writeT.setDisable(false);
			clearOpts();
			popDataArea.setText("");
			sampDataArea.setText("");
			varList.setNoneSelected();
		});
		// Both independent designs share the group-shuffling sampler and both paired designs share
		// the pair-shuffling sampler; one branch runs because the four buttons are in one toggle
		// group.
		genSampBut.setOnAction(event -> {
			if(doCR2.isSelected()) {
				getCRSamples();
			}
			if(doRM2.isSelected()) {
				getRMSamples();
			}
			if(doCR3.isSelected()) {
				getCRSamples();
			}
			if(doCorr.isSelected()) {
				getRMSamples();
			}
		});
		// Each option sets desired statistics option to manage what stats are computed
		doCR2.setOnAction(event -> {
			writeMean.setDisable(false);
			writeVar.setDisable(false);
			writeSD.setDisable(false);
			writeR.setDisable(true);
			writeF.setDisable(true);
			writeMeanDiff.setDisable(false);
			writeT.setDisable(false);
			clearOpts();
			varList.setNoneSelected();
		});
		// Related groups keep only the t statistic, which getOutputString computes as a dependent
		// t for this design.
		doRM2.setOnAction(event -> {
			writeMean.setDisable(true);
			writeVar.setDisable(true);
			writeSD.setDisable(true);
			writeR.setDisable(true);
			writeF.setDisable(true);
			writeMeanDiff.setDisable(true);
			writeT.setDisable(false);
			clearOpts();
			varList.setNoneSelected();
		});
		// 3+ groups allow per-group summaries and F, but not the two-group mean difference or t.
		doCR3.setOnAction(event -> {
			writeMean.setDisable(false);
			writeVar.setDisable(false);
			writeSD.setDisable(false);
			writeR.setDisable(true);
			writeF.setDisable(false);
			writeMeanDiff.setDisable(true);
			writeT.setDisable(true);
			clearOpts();
			varList.setNoneSelected();
		});
		doCorr.setOnAction(event -> {
			writeMean.setDisable(true);
			writeVar.setDisable(true);
			writeSD.setDisable(true);
			writeR.setDisable(false);
			writeF.setDisable(true);
			writeMeanDiff.setDisable(true);
			writeT.setDisable(true);
			clearOpts();
			varList.setNoneSelected();
		});
		saveFileBut.setOnAction(event -> copySamplesFile()); 
		saveClipBut.setOnAction(event -> copySamplesClip());
		saveDataBut.setOnAction(event ->copySamplesData(dm));
		
		// Handle escape button
		diagScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// The key code's name is compared as text, so only the Escape key closes the
				// window.
				if(event.getCode().toString().equals("ESCAPE")) diagStage.close();
			}
		});

		diagStage = new Stage();
		diagStage.setScene(diagScene);
		diagStage.centerOnScreen();
		diagStage.setTitle("Random Samples");
		diagStage.showAndWait();
	}
	
	// Clears output options and working data
	private void clearOpts() {
		// Unchecks every output option, including Sample Data which starts checked, and replaces
		// workingData with two empty lists, which makes both samplers return at their size check
		// until Get Data runs again.
		writeData.setSelected(false);
		writeMean.setSelected(false);
		writeVar.setSelected(false);
		writeSD.setSelected(false);
		writeMeanDiff.setSelected(false);
		writeT.setSelected(false);
		writeF.setSelected(false);
		writeR.setSelected(false);
		workingData = new ArrayList[2];
		workingData[0] = new ArrayList<>();
		workingData[1] = new ArrayList<>();
		numGroups = 2;
	}
	
	/**
	 * Needs exactly two selected variables; otherwise it shows a message and keeps the previous
	 * data. For the independent designs the chooser decides which variable goes into index 0 as
	 * the group labels: picking the second swaps the two vectors, so once a choice is made
	 * workingData[0] is the grouping column.
	 */
	@SuppressWarnings("unchecked")
	private void get2FromData(DataManager dm) {
		// Reads the two selected variables from the data manager
		if(varList.getSelected().size() != 2) {
			MyDialogs md = new MyDialogs();
			md.Msg(1, "Select Two", "You must select two variables to proceed.");
			return;
		}
		workingData = new ArrayList[2];
		workingData[0] = dm.getVector((int)varList.getSelected().get(0), -1, null);
		workingData[1] = dm.getVector((int)varList.getSelected().get(1), -1, null);

		if(doCR2.isSelected() || doCR3.isSelected()) {
			getGroupingVariable(dm);
			// If grouping is 2nd variable, get vector for it instead
			if(groupingVariable == 1){
				workingData[0] = dm.getVector((int)varList.getSelected().get(1), -1, null);
				workingData[1] = dm.getVector((int)varList.getSelected().get(0), -1, null);
			}
		} else {
			// No grouping variable for related groups or correlation data
			groupingVariable = 0;
		}

		// A closed chooser leaves -1, so the data stay loaded but no preview is drawn.
		if(groupingVariable <0) return;
		// Draw preview of data in textarea
		updatePopPreview();
	}

	/**
	 * Writes both variables as two aligned rows, then the population statistics for the selected
	 * design, built with the same UniStat and biVar helpers the sample output uses.
	 */
	@SuppressWarnings("unchecked")
	private void updatePopPreview() {
		// Column width
		int columnWidth = 0;

		// The widest entry of the second variable sets one padding width for both rows, e.g.
		// values 12, 7 and 105 give width 3, so 7 prints as two spaces followed by 7.
		for(int i=0; i < workingData[1].size(); i++) {
			if(workingData[1].get(i).length() > columnWidth) {
				columnWidth = workingData[1].get(i).length();
			}
		}

		popDataArea.clear();
		String s = "Variable #1: ";
		for(int i=0; i < workingData[0].size(); i++) {
			s +=String.format("%" + columnWidth + "s",workingData[0].get(i)); 
			if(i<(workingData[0].size()-1)) s += ", ";
		}
		s +="\nVariable #2: ";
		for(int i=0; i < workingData[1].size(); i++) {
			s += String.format("%" + columnWidth + "s",workingData[1].get(i));
			if(i<(workingData[0].size()-1)) s += ", ";
		}
		s +="\n\n";

		// Compute means and other results
		if(doCR2.isSelected()) {
			splitCRData();
			s +=String.format("Mean #1: %1.3f(%1.3f)",UniStat.Mean(groupData[0]),UniStat.StdDev(groupData[0]));
			s +=String.format("\nMean #2: %1.3f(%1.3f)",UniStat.Mean(groupData[1]),UniStat.StdDev(groupData[1]));
			s +=String.format("\nMean Difference: %1.3f",UniStat.Mean(groupData[0]) - UniStat.Mean(groupData[1]));
			s +=String.format("\nT Statistic: %1.3f",UniStat.getIndependentT(groupData));
		}
		if(doRM2.isSelected()) {
			s +=String.format("Mean #1: %1.3f(%1.3f)",UniStat.Mean(workingData[0]),UniStat.StdDev(workingData[0]));
			s +=String.format("\nMean #2: %1.3f(%1.3f)",UniStat.Mean(workingData[1]),UniStat.StdDev(workingData[1]));
			s +=String.format("\nAverage Difference: %1.3f",biVar.getAvgDiff(workingData));
			s +=String.format("\nT Statistic: %1.3f",biVar.getDependentT(workingData));
		}
		if(doCR3.isSelected()) {
			splitCRData();
			// One mean and standard deviation line per distinct label, then the F statistic over
			// all the groups.
			for(int gr=0; gr < groupData.length; gr++) {
				s +=String.format("Mean #" + (gr+1) + ": %1.3f(%1.3f)\n",UniStat.Mean(groupData[gr]),UniStat.StdDev(groupData[gr]));
			}
			s +=String.format("\nF Statistic: %1.3f",UniStat.getCRF(groupData));
		}
		// computeBivar has to run before the covariance and correlation are read from the shared
		// biVar.
		if(doCorr.isSelected()) {
			s +=String.format("Variance #1: %1.3f",UniStat.Variance(workingData[0]));
			s +=String.format("\nVariance #2: %1.3f",UniStat.Variance(workingData[1]));
			biVar.computeBivar(workingData);
			s +=String.format("\nCovariance: %1.3f",biVar.getCovar());
			s +=String.format("\nCorrelation: %1.3f",biVar.getCorr());
		}
		popDataArea.clear();
		popDataArea.appendText(s);
		// Moves the caret to the start so the text shows from its top.
		popDataArea.selectRange(0, 0);
		popDataArea.requestFocus();
	}

	/**
	 * Builds nSamps permutation samples for the independent designs: each pass reorders the values
	 * in workingData[1] while the labels in workingData[0] stay put, then regroups them. A sample
	 * count below 1 or empty data returns before anything changes, leaving the previous samples in
	 * place.
	 */
	private void getCRSamples() {
		// Generates samples by shuffling the second variable
		// and splitting the data back into groups
		int nSamps =numSampsText.getInteger();
		// Check # numbers are good
		if(nSamps <1) return;
		if(workingData[0].size() <1) return;
		numSamples = 0;
		// numGroups is the count found when the preview ran splitCRData on the same labels, and
		// reshuffling values does not change the labels, so each pass yields that many groups.
		sampData = new ArrayList[numGroups][nSamps];
		
		for(int s=0; s< nSamps; s++) {
			// The shuffle is in place, so each run starts from the previous order; group sizes
			// stay fixed, e.g. labels a,a,b with values 1,2,3 might become 3,1 in group a and 2 in
			// group b.
			Collections.shuffle(workingData[1]);
			splitCRData();
			for(int g=0;g<numGroups;g++) {
				// Storing the lists directly works because splitCRData allocates new lists on each
				// call rather than reusing the last ones.
				sampData[g][s] = groupData[g];
			}
			numSamples++;
		}
		updateSampPreview();
	}
	/**
	 * Builds samples for the paired and correlation designs by reordering the second variable and
	 * pairing it position by position with the unchanged first variable, which breaks up the
	 * original pairs.
	 */
	private void getRMSamples() {
		// Generates samples by shuffling the second variable
		// and pairing it with the first
		int nSamps =numSampsText.getInteger();
		// Check # numbers are good
		if(nSamps <1) return;
		if(workingData[0].size() <1) return;
		numSamples = 0;
		sampData = new ArrayList[2][nSamps];
		
		for(int s=0; s< nSamps; s++) {
			Collections.shuffle(workingData[1]);
			// Values are copied into new lists because workingData[1] is shuffled again on the
			// next pass, which would otherwise alter samples already stored.
			sampData[0][s] = new ArrayList<>();
			sampData[1][s] = new ArrayList<>();
			
			for(int i=0; i<workingData[1].size(); i++) {
				sampData[0][s].add(workingData[0].get(i));
				sampData[1][s].add(workingData[1].get(i));
			}

			numSamples++;
		}
		updateSampPreview();
	}
	// Get output string, can be used with different separators
	private String getOutputString(boolean doCut, String separator) {
		// Builds a header line, then one line per sample with raw values followed by the checked
		// statistics in a fixed order. With doCut set it returns as soon as the text passes
		// previewLength characters, adding an ellipsis; otherwise every sample is written.
		String s="";

		// Groups are named by letter, so headers for two groups of 3 and 2 values read A1, A2, A3,
		// B1, B2.
		String[] groupVar = {"A","B","C","D","E","F","G","H","I","J"};
		if(writeData.isSelected()) {
			for(int i=0;i<numGroups;i++) {
				// Header counts come from the first sample; group sizes do not change between
				// samples, since shuffles only reorder values.
				for(int j=0; j<sampData[i][0].size(); j++) {
					s += groupVar[i] + (j+1) + separator; 
				}
			}
		}
		if(writeMean.isSelected()) {
			for(int i=0;i<numGroups;i++) {
				s += "Mean " + groupVar[i] + separator;
			}
		}
		if(writeVar.isSelected()) {
			for(int i=0;i<numGroups;i++) {
				s += "Var " + groupVar[i] + separator;
			}
		}
		if(writeSD.isSelected()) {
			for(int i=0;i<numGroups;i++) {
				s += "SD " + groupVar[i] + separator;
			}
		}
		if(writeMeanDiff.isSelected()) s += "MeanDiff" + separator;
		if(writeT.isSelected()) s += "T" + separator;
		if(writeF.isSelected()) s += "F" + separator;
		if(writeR.isSelected()) s += "R";
		s += "\n";
		// Output each sample
		for(int i=0;i<numSamples;i++) {
			// Show data if indicated by user
			if(writeData.isSelected()) {
				for(int g=0;g<numGroups;g++) {
					for(int j=0; j< sampData[g][i].size(); j++) {
						s +=sampData[g][i].get(j);
						// The length check runs after each value is appended, so the preview can
						// run slightly past the limit before the ellipsis.
						if(doCut) {
							if(s.length() > previewLength) return s + "...";
						}
						s+= separator;
					}
				}
			}
			if(writeMean.isSelected()) {
				for(int g=0;g<numGroups;g++) {
					s += String.format(outFormatStat, UniStat.Mean(sampData[g][i]));
					if(doCut) {
						if(s.length() > previewLength) return s + "...";
					}
					s+= separator;
				}
			}	
			if(writeVar.isSelected()) {
				for(int g=0;g<numGroups;g++) {
					s += String.format(outFormatStat, UniStat.Variance(sampData[g][i]));
					if(doCut) {
						if(s.length() > previewLength) return s + "...";
					}
					s+= separator;
				}
			}	
			if(writeSD.isSelected()) {
				for(int g=0;g<numGroups;g++) {
					s += String.format(outFormatStat, UniStat.StdDev(sampData[g][i]));
					if(doCut) {
						if(s.length() > previewLength) return s + "...";
					}
					s+= separator;
				}
			}
			if(writeMeanDiff.isSelected()) {
				// The mean difference is group 0 minus group 1, matching the preview.
				s += String.format(outFormatStat, UniStat.Mean(sampData[0][i]) -UniStat.Mean(sampData[1][i]));
				if(doCut) {
					if(s.length() > previewLength) return s + "...";
				}
				s+= separator;
			}
			if(writeT.isSelected()) {
				ArrayList<String>[] d = new ArrayList[2];
				d[0] = sampData[0][i];
				d[1] = sampData[1][i];
				// The same T column holds a dependent t for related groups and an independent t
				// otherwise.
				if(doRM2.isSelected()) {
					s += String.format(outFormatStat, biVar.getDependentT(d));
				} else {
					s += String.format(outFormatStat, UniStat.getIndependentT(d));
				}
				if(doCut) {
					if(s.length() > previewLength) return s + "...";
				}
				s+= separator;
			}
			if(writeF.isSelected()) {
				// F is computed over all groups of sample i together.
				ArrayList<String>[] d = new ArrayList[numGroups];
				for(int g=0;g<numGroups;g++) {
					d[g] = sampData[g][i];
				}
				
				s+= String.format(outFormatStat, UniStat.getCRF(d));
				if(doCut) {
					if(s.length() > previewLength) return s + "...";
				}
				s+= separator;
			}
			if(writeR.isSelected()) {
				ArrayList<String>[] d = new ArrayList[2];
				d[0] = sampData[0][i];
				d[1] = sampData[1][i];
				// biVar is recomputed per sample, so its correlation reflects only this pair of
				// lists.
				biVar.computeBivar(d);
				s += String.format(outFormatStat, biVar.getCorr());
				if(doCut) {
					if(s.length() > previewLength) return s + "...";
				}
				s+= separator;
			}
			s+= "\n";
		}	
		return s;
	}
	private void updateSampPreview() {
		// With no samples there is nothing to preview, and the current preview text stays.
		if(numSamples==0) return;
		sampDataArea.clear();
		// Tab separation with truncation keeps the preview short; the exports call the same
		// builder without the cut.
		sampDataArea.appendText(getOutputString(true,"\t"));
		sampDataArea.selectRange(0, 0);
		sampDataArea.requestFocus();
	}
	/**
	 * Asks for a file, writes the full untruncated output, and confirms with an alert only if the
	 * write raised no IOException; cancelling the dialog returns before any output is built.
	 */
	private void copySamplesFile() {
		// Copy data to selected file type
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Save Data");
		FileChooser.ExtensionFilter csvFilter = new FileChooser.ExtensionFilter("CSV","*.csv");
		FileChooser.ExtensionFilter txtFilter = new FileChooser.ExtensionFilter("Tab-Delimited","*.*");
		fileChooser.getExtensionFilters().addAll(csvFilter,txtFilter);
		File file = fileChooser.showSaveDialog(null);

		// Check user didn't cancel
		if(file==null) return;
		String separator;
		// The separator follows the chosen filter: a comma for the CSV filter, a tab for the
		// other.
		if(fileChooser.getSelectedExtensionFilter().getDescription() == "CSV") {
			separator = ",";
		} else {
			separator = "\t";
		}
		
		if(file != null) {
			if(file.getName().equals("")) return;
			String s = getOutputString(false,separator);
	        // Check and save file using writer
	        boolean fileWritten = true;
	        try {
	            BufferedWriter writer = null;
	            // FileWriter on a File replaces any content the file already had.
	            writer = new BufferedWriter(new FileWriter(file));
	            writer.write(s);
	            writer.close();
	        } catch (IOException ex) {
	            ex.printStackTrace();
	            fileWritten = false;
	        }
			if(fileWritten) {
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.setTitle("Samples Saved");
				alert.setHeaderText(null);
				alert.setContentText("The sample data have been written to a file.");

				alert.showAndWait();			}
		}
	}
	/**
	 * Places the full tab-separated output, header included, on the system clipboard as plain
	 * text; with no samples it does nothing.
	 */
	private void copySamplesClip() {
		// Copy data to set for tab delimited text
		if(numSamples== 0) return;
		String separator = "\t";
		boolean copiedSuccess =false;			
		String s = getOutputString(false,separator);
		final Clipboard clipboard = Clipboard.getSystemClipboard();
		final ClipboardContent content = new ClipboardContent();
		content.putString(s);
		clipboard.setContent(content);
		copiedSuccess = true;
		if(copiedSuccess) {
			Alert alert = new Alert(Alert.AlertType.INFORMATION);
			alert.setTitle("Samples Copied");
			alert.setHeaderText(null);
			alert.setContentText("The sample data have been copied to the clipboard.");
			alert.showAndWait();
		}
	}
	/**
	 * Appends the output table to the data manager as new columns after the existing ones: header
	 * fields become variable names and each following line fills one row, so the second line of
	 * text lands in row 0.
	 */
	private void copySamplesData(DataManager dm) {
		if(numSamples== 0) return;
		boolean copiedSuccess =false;			
		String separator="\t";
		String s=getOutputString(false,separator);
		// print output with tab separator but don't cut off length
		// First line holds the column headers, used as the new variable names
		String[] lines = s.split("\n");
		int nLines = lines.length;
		// split drops the trailing empty field left by a final tab, so nCols equals the number of
		// real header columns.
		String[] values = lines[0].split("\t");
		
		int nCols = values.length;

		// Add columns to main dataset for the values								
		dm.CheckData();
		// New columns start at the current variable count, e.g. with 4 variables the first header
		// goes to column 4.
		int col0 = dm.getCurrentVariables();

		for(int j=0;j<nCols;j++) {
			dm.setVariableName(j+col0, values[j], true);
			// If numeric testing is off, mark as not numeric
			if(j<5) {
				if(!UniStat.isValid("1.0")) dm.setVarNumeric(j+col0,false);
			}							
		}
		
		for(int i=1;i<nLines;i++) {
			values = lines[i].split("\t");
			for(int j=0;j<nCols;j++) {
				// Add data to workspace for user
				dm.setData(j+col0, i-1, values[j]);
			}
		}
		dm.drawGrid();
		dm.CheckData();
		copiedSuccess = true;
		if(copiedSuccess) {
			Alert alert = new Alert(Alert.AlertType.INFORMATION);
			alert.setTitle("Samples Copied");
			alert.setHeaderText(null);
			alert.setContentText("The sample data have been copied to the data manager.");
			alert.showAndWait();
		}
	}

	/**
	 * Finds the distinct labels of workingData[0] in order of first appearance and collects the
	 * workingData[1] value at each matching position, e.g. labels a,b,a,c with values 5,6,7,8 give
	 * groups [5,7], [6], [8]. Needs a non-empty label column at least as long as the value column;
	 * labels match by exact string equality, so "1" and "1.0" are separate groups.
	 */
	private void splitCRData() {
		// Go through group column to determine how many groups to use		
		ArrayList<String> groups = new ArrayList<>();
		groups.add(workingData[0].get(0));
		boolean groupFound = false;
		for(int i=1; i< workingData[0].size(); i++) {
			groupFound = false;
			for(int j=0; j<groups.size(); j++) {
				if(workingData[0].get(i).equals(groups.get(j))) groupFound = true;
			}
			if(!groupFound) groups.add(workingData[0].get(i));
		}
		numGroups = groups.size();
		groupData = new ArrayList[numGroups];
		for(int g=0; g<numGroups; g++) {
			groupData[g] = new ArrayList<>();
			for(int i=0; i<workingData[1].size(); i++) {
				if(workingData[0].get(i).equals(groups.get(g))) groupData[g].add(workingData[1].get(i)); 
			}
		}
	}
	
	/**
	 * Shows a small window with one radio button per selected variable, the first preselected, and
	 * blocks until it closes; Choose sets groupingVariable to 0 or 1, and closing the window any
	 * other way leaves the -1 set before it is shown.
	 */
	private void getGroupingVariable(DataManager dm) {
		// Asks the user which of the two variables holds the groups
		Label descText = new Label("Choose the grouping variable:");
		RadioButton opt1 = new RadioButton(dm.getVariableName((int)varList.getSelected().get(0)));
		RadioButton opt2 = new RadioButton(dm.getVariableName((int)varList.getSelected().get(1)));
		ToggleGroup groupResponseVar = new ToggleGroup();
		opt1.setToggleGroup(groupResponseVar);
		opt2.setToggleGroup(groupResponseVar);
		opt1.setSelected(true);
		Button OKbut =  new Button("Choose");

		Separator divideState = new Separator();
		
		VBox responseBox = new VBox(5);
		responseBox.setAlignment(Pos.BASELINE_LEFT);
		responseBox.setPadding(new Insets(0,0,10,20));
		responseBox.getChildren().addAll(opt1,opt2);
		
		VBox mainBox = new VBox(5);
		mainBox.setAlignment(Pos.CENTER);
		mainBox.setPadding(new Insets(10,10,10,10));
		mainBox.getChildren().addAll(descText, responseBox, divideState, OKbut);
		Scene scene = new Scene(mainBox);
		
		Stage choiceStage = new Stage();
		choiceStage.setScene(scene);
		groupingVariable = -1;
		
		OKbut.setOnAction(event ->  {
			if(opt2.isSelected()) {
				groupingVariable =1;
			} else {
				groupingVariable =0;
			}
			choiceStage.close();
		});
		
		choiceStage.showAndWait();
	}
}
