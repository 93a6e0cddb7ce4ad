package org.jalsanor.Statistics.PermutationTests;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Random;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;

/**
 * Monte Carlo goodness-of-fit test. Each trial draws N scores at random under the expected
 * proportions and counts how often the trial's chi-square is at least the observed one, so the p
 * value is critical / counter.
 */
public class PermGoF_Work {

	private int nRows, N;
	private double criterion;
	private long numRandTrials = 0, counter = 0, critical = 0;
	private double[] cut;
	private boolean done = false, stopPerms = false;
	private double[] obsFreq, expFreq;
	private ProgressBar pBar;
	private Stage dialogStage, outStage;
	private HBox workPanel;
	private CheckBox outData, writeScore, writeChi;
	private int[][] sampData;
	private double[] chiData;
	private Label workLabel;
	private DataManager myData;
		
//   nRows -- number of groups in the data
//   N -- total sample size
//   numRandTrials -- number of random samples to draw for the permutation test
//   counter -- counts the number of random samples drawn so far
//   critical -- number of times the statistic in a random sample is at least 
//            as large as that in the actual data
//   obsFreq -- observed frequencies
//   expFreq -- expected frequencies
//   criterion -- statistic to beat
//   cut -- proportions to use when assigning scores to groups
//   done -- allows closing the dialog drawn when computing permutations 
//   stopPerms -- allows canceling the permutations while still computing them
//   sampData -- holds the sample data sets if the user wants to output the data
//   chiData -- holds the chi-square value for the sample data if the user wants
//          to output the data
//   myData -- copy of the parent data object used in the main code

	
	public PermGoF_Work(double[] obsFreq, double[] expFreq, DataManager myData) {
		// This keeps the caller's array, not a copy. The trials zero and refill it, so after a run
		// it holds the last random sample, not the data.
		this.obsFreq = obsFreq;
		this.expFreq = expFreq;
		this.myData = myData;
		nRows = this.obsFreq.length;
		// Only the first nRows-1 entries are filled. The last group takes every score at or above
		// cut[nRows-2].
		cut = new double[nRows];
	}
	
	// Dialog to obtain the number of random trials to compute. User can decide to 
	// cancel the operation.
	public void runPerms() {
		VBox bigBox = new VBox(10);
		bigBox.setPadding(new Insets(10,10,10,10));
		bigBox.setAlignment(Pos.CENTER);
		
		Label groupLabel = new Label("Compute Random Permutations");
		groupLabel.getStyleClass().add("dialogTitle");
		Separator sep = new Separator();
			
		bigBox.getChildren().addAll(groupLabel, sep);
		
		VBox nPermBox = new VBox(5);
		nPermBox.setAlignment(Pos.CENTER);
		Label permLabel = new Label("Enter the number of random permutations " +
										"to compute:");
		NumTextField nPerms = new NumTextField("100000");
		nPerms.setMinWidth(100);
		nPerms.setMaxWidth(100);
		
		Separator sep2 = new Separator();
		outData = new CheckBox("Output Sample Data From This Analysis");
		Separator sep3 = new Separator();
							
		nPermBox.getChildren().addAll(permLabel, nPerms, sep2, outData, sep3);
		bigBox.getChildren().add(nPermBox);
		
		HBox buttonBox = new HBox(15);
		buttonBox.setAlignment(Pos.CENTER);
		
		Button okButton = new Button("Begin");
		Button cancelButton = new Button("Cancel");
		
		buttonBox.getChildren().addAll(okButton, cancelButton);
		bigBox.getChildren().add(buttonBox);
		
		Separator sep4 = new Separator();
		HBox progBox = new HBox(5);
		progBox.setAlignment(Pos.CENTER);
		Label progLabel = new Label("Progress: ");
		pBar = new ProgressBar();
		pBar.setPrefSize(200, 20);
		pBar.setProgress(0);
		
		progBox.getChildren().addAll(progLabel, pBar);
		
		workPanel = new HBox();
		workPanel.setAlignment(Pos.CENTER);
		workLabel = new Label("Ready.");
		workPanel.getChildren().add(workLabel); 
		
		bigBox.getChildren().addAll(sep4, workPanel, progBox);
		
		Scene scene = new Scene(bigBox);
		URL cssUrl = StatsHomework.class.getResource("StatDialogs.css");
		String css = cssUrl.toExternalForm();
		scene.getStylesheets().add(css);

		dialogStage = new Stage();
		dialogStage.setResizable(true);
		dialogStage.setScene(scene);
				
		cancelButton.setOnAction(e -> {
			stopPerms = true;
			done = false;
			dialogStage.close();
		});
		
		scene.setOnKeyReleased(new EventHandler<KeyEvent> (){
			public void handle(KeyEvent ke) {
				if (ke.getCode().toString().equals("ESCAPE"))
					cancelButton.fire();
			}
		});
				
		okButton.setOnAction(e -> {
			stopPerms = false;
			done = false;
			if (nPerms.isValid()) {
				// Any fractional part of the entered count is dropped.
				numRandTrials = (long) nPerms.getDouble();
				workPanel.getChildren().remove(workLabel);
				workLabel.setText("Working...");
				workLabel.setTextFill(Color.GREEN);
				workPanel.getChildren().add(workLabel);
				okButton.setDisable(true);
				randTests();	
			}
		});
		
		dialogStage.setTitle("Goodness of Fit Test");
		dialogStage.showAndWait();
		
	}
	
	// Method to run the permutations and display the progress bar accordingly
	private void randTests() {
		
		if (outData.isSelected()) {
			// There is one column per requested trial, indexed by counter. The count is cast to
			// int, so it must fit in an int.
			sampData = new int[nRows][(int) numRandTrials];
			chiData = new double[(int) numRandTrials];
		}
		
		// This must run before any trial, because the trials overwrite obsFreq.
		criterion = computeChiSqr();
		// Every random sample has this same total, the sum of the observed counts with each cast
		// to int.
		N = computeN();
		
		// Compute the breakpoints for the random numbers that produce the scores
		double total = 0.;
		// Cumulative expected proportions, e.g. expFreq {10,30,60} with N=100 gives cut {0.1,0.4}.
		// The proportions match the expected ones only when expFreq sums to N.
		for (int i=0; i < nRows-1; i++) {
			total += expFreq[i];
			cut[i] = total/N;
		}
		
		Task<Void> task = new Task<Void> () {
			@Override 
			public Void call() {
				Random generator = new Random();
				int j;
				double score, thisChi;
				counter = 0;
				critical = 0;
			
				for (long i=0; i < numRandTrials; i++) {
					// A cancel only takes effect between trials. counter then holds the number of
					// trials completed.
					if (stopPerms) {
						done = false;
						break;
					}
					// Triggers an update to the progress bar
					updateProgress(counter, numRandTrials);  
					// Clear the array of observed frequencies
					for (j=0; j < nRows; j++) obsFreq[j] = 0;
					if (outData.isSelected()) {
						for (j=0; j < nRows; j++) sampData[j][(int) counter] = 0;
					}
					// cut never decreases, so j ends as the last group whose lower cut is at or
					// below the score. For example, a score of 0.25 with cut {0.1,0.4} goes to
					// group 1.
					for (int k=0; k < N; k++) {
						score = generator.nextDouble();
						j = 0;
						for (int l=0; l < nRows-1; l++) {
							if (score >= cut[l]) j = l+1;
						}
						obsFreq[j]++;
						if (outData.isSelected()) 
							sampData[j][(int) counter]++;
					}
					thisChi = computeChiSqr();  // Compute the chi-square value this sample
					// Ties count as extreme.
					if (thisChi >= criterion) critical++;  // and compare that to the statistic in the original data
					counter++;  
				} // End for i
				return null;
			}
		};
		
		// This also runs after a cancel, because the loop exits normally. The output dialog is
		// offered only when the run was not cancelled.
		task.setOnSucceeded(e -> {
			done = true;
			if (outData.isSelected() && !stopPerms)
				outputSamples();
			dialogStage.close();
		});
		
		pBar.progressProperty().bind(task.progressProperty());
		new Thread(task).start();
	}
	
	private double computeChiSqr() {
		double chiSqr = 0.;
		for (int i=0; i < nRows; i++) {
			chiSqr += Math.pow((obsFreq[i] - expFreq[i]),2) / expFreq[i];
		}
		// Rounding to six decimals makes statistics that differ only by floating-point noise
		// compare as ties in the >= test.
		chiSqr = Math.round(chiSqr * 1000000.) / 1000000.;
		// When output is on, each call stores its value at the current counter slot. The caller
		// advances counter afterwards.
		if (outData.isSelected()) chiData[(int) counter] = chiSqr;
		return chiSqr;
	}
	
	private int computeN() {
		int n = 0;
		for (int i=0; i<nRows; i++) n += (int) obsFreq[i];
		return n;
	}	

	private void outputSamples() {
		VBox bigBox = new VBox(10);
		bigBox.setPadding(new Insets(10,10,10,10));
		bigBox.setAlignment(Pos.CENTER);
		
		Label titleLabel = new Label("Output Sample Data");
		titleLabel.getStyleClass().add("dialogTitle");
		Separator sep = new Separator();
			
		bigBox.getChildren().addAll(titleLabel, sep);
		
		VBox optionsBox = new VBox(5);
		optionsBox.setAlignment(Pos.BASELINE_LEFT);
		Label permLabel = new Label("Output the following:");
		writeScore = new CheckBox("Sample Scores");
		writeScore.setSelected(true);
		writeChi = new CheckBox("Chi-Squared Statistic");
		writeChi.setSelected(false);
							
		optionsBox.getChildren().addAll(permLabel, writeScore, writeChi);
		
		Separator sep3 = new Separator();
		bigBox.getChildren().addAll(optionsBox, sep3);
		
		HBox buttonBox = new HBox(10);
		buttonBox.setAlignment(Pos.CENTER);
		
		Button fileButton = new Button("Output to File");
		Button dataButton = new Button("Copy to Data");
		Button cancelButton = new Button("Cancel");
		
		buttonBox.getChildren().addAll(fileButton, dataButton, cancelButton);
		bigBox.getChildren().add(buttonBox);
		
		Scene scene = new Scene(bigBox);
		URL cssUrl = StatsHomework.class.getResource("RandomSamples.css");
		String css = cssUrl.toExternalForm();
		scene.getStylesheets().add(css);
		
		outStage = new Stage();
		outStage.setScene(scene);
				
		cancelButton.setOnAction(e -> outStage.close());
		fileButton.setOnAction( e -> writeToFile() );
		dataButton.setOnAction( e -> copyToData() );
		
		outStage.setTitle("Output Samples");
		outStage.showAndWait();
	}

	private void writeToFile() {
		// Show the file system
		char sep;
		boolean good = false;
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Save Data");
		
		FileChooser.ExtensionFilter csvFilter = 
				new FileChooser.ExtensionFilter("CSV", "*.csv");
		FileChooser.ExtensionFilter txtFilter =
				new FileChooser.ExtensionFilter("Tab-Delimited", "*.*");
		fileChooser.getExtensionFilters().addAll(csvFilter, txtFilter);
		
		File file = fileChooser.showSaveDialog(null);
		if (file == null) return;
		if (fileChooser.getSelectedExtensionFilter().getDescription() == "CSV")
			sep = ',';  // Use a comma to separate columns if selected
		else
			sep = '\t'; // Else tab-delimit the output file 
		
		if (file != null) {
			if (!file.getName().equals(""))	{
				try {
					BufferedWriter writer = null;
					writer = new BufferedWriter(new FileWriter(file));
						
					// Write the column headings for the random samples
					if (writeScore.isSelected()) {
						// Each heading and each value is followed by the separator, so every line
						// ends with one.
						for (int i=0; i < nRows; i++) 
							writer.write("Cell" + (i+1) + sep);
					}
					
					if (writeChi.isSelected()) writer.write("Chi Sqr");
					writer.write("\n");
					
					// Only completed trials are written, which is fewer than requested after a
					// cancel.
					for (int i=0; i < counter; i++) {
						if (writeScore.isSelected()) {
							for (int j=0; j < nRows; j++) {
								writer.write(String.format("%1d" + sep, sampData[j][i]));
							}
						}

						if (writeChi.isSelected()) {
							writer.write(String.format("%1.4f" + sep, chiData[i]));
						}
						writer.write("\n");
					}
					writer.close();
					good = true;
				}
				catch (IOException e) {
					e.printStackTrace();
			    }
				if (good) {
					Alert alert = new Alert(AlertType.INFORMATION);
					alert.setTitle("Samples Saved");
					alert.setHeaderText(null);
					alert.setContentText("The sample data have been written to" +
											" a file.");
					alert.showAndWait();
				}
				done = true;
				outStage.close();
				return;
			}
		}	
	}
	
	private void copyToData() {
		// Copies the random samples to the current dataframe
		boolean good = false;	
		String label = "";
		
		// New columns are appended after the existing variables. startVar stays fixed so each row
		// starts writing at the first new column.
		int startVar = myData.getCurrentVariables();  
		int colIndex = myData.getCurrentVariables();  
		
		if (writeScore.isSelected()) {
			for (int i=0; i < nRows; i++) {
				myData.setVariableName(colIndex++, "Cell_" + (i+1), false);
			}
		}
		if (writeChi.isSelected()) 
			myData.setVariableName(colIndex++, "ChiSqr", false); 
		
		// Writes the data
		for (int i=0; i < counter; i++) {
			int j = startVar;
			if (writeScore.isSelected()) {
				for (int k=0; k < nRows; k++) {
					String str = String.format("%1d", sampData[k][i]);
					myData.setData(j++, i, str);
				}
			}
			if (writeChi.isSelected()) {
				String str = String.format("%1.4f", chiData[i]);
				myData.setData(j++, i, str);
			}					
		}
		myData.CheckData();
		myData.drawGrid();
		good = true;
				
		if (good) {
			Alert alert = new Alert(AlertType.INFORMATION);
			alert.setTitle("Samples Copied");
			alert.setHeaderText(null);
			alert.setContentText("The sample data have been copied to the " +
									"clipboard.");
			alert.showAndWait();
		}
		done = true;
		outStage.close();
		return;
	}
	
	public long getCritical() { return critical; }
	public long getTrials() { return counter; }
	public double getCriterion() { return criterion; }
	public boolean isDone() { return done; }
	
}
