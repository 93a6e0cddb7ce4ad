/*
 * Estimates how often a random table with the same row totals reaches the observed chi-square, by
 * Monte Carlo sampling on a JavaFX background task. The caller passes the observed and expected
 * arrays indexed [column][row] and calls runPerms. That method fixes N and the criterion, derives
 * row totals and cumulative column proportions, then shows a dialog and blocks in showAndWait.
 * Begin starts randTests, whose task refills obsFreq each trial and counts trials whose
 * computeChiSqr is at least the criterion. On success the task sets done and closes the dialog;
 * the getters are read after runPerms returns.
 */
package org.jalsanor.Statistics.PermutationTests;

import java.util.Random;

import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;

public class PermContingency_Work {

	private int nRows;
	private int nCols;
	private int N;
	private double criterion;
	private long numRandTrials;
	/**
	 * counter counts trials started and critical counts trials at or above the criterion; the task
	 * thread writes both.
	 */
	private long counter;
	private long critical;
	private boolean done = false;
	private boolean stopPerms = false;
	
	private double[] cut;
	private double[][] obsFreq;
	private double[][] expFreq;
	private double[] sumRow;
	private double[] sumCol;
	private ProgressBar pBar;
	private Stage dialogStage;
	private HBox workPanel;
	private Label workLabel;
	
	public PermContingency_Work (int NumCols, int NumRows, 
			double[][] ObservedFreq, double[][] ExpFreq) {
	
		// Get data;
		obsFreq = ObservedFreq;
		expFreq = ExpFreq;
		nCols = NumCols;
		nRows = NumRows;
		
		sumRow = new double[nRows];
		sumCol = new double[nCols];
		// cut holds one boundary between each pair of adjacent columns.
		cut = new double[nCols - 1];
		
	}

	public void runPerms() {

		// N truncates each cell to int and must be set before computeChiSqr, which divides by it.
		N = computeN();
		// computeChiSqr also rewrites expFreq from obsFreq, and expected counts keep the observed
		// margins, so the sums below equal the observed row and column totals.
		criterion = computeChiSqr();
		int i, j;

		// Calculate marginals...
		for (i = 0; i < nRows; i++)
			sumRow[i] = 0;
		for (i = 0; i < nCols; i++)
			sumCol[i] = 0;
		for (j = 0; j < nCols; j++)
			for (i = 0; i < nRows; i++)
				sumCol[j] = sumCol[j] + expFreq[j][i];
		for (i = 0; i < nRows; i++)
			for (j = 0; j < nCols; j++)
				sumRow[i] = sumRow[i] + expFreq[j][i];

		// Set up cuts...
		double sum = 0;
		// Cuts are cumulative column proportions; column totals 30, 50, 20 with N 100 give cut
		// {0.3, 0.8}.
		for (i = 0; i < nCols - 1; i++) {
			cut[i] = sumCol[i] / N;
			cut[i] = cut[i] + sum;
			sum = cut[i];
		}

		// Set up progress dialog box...
    	VBox dialProgress = new VBox(10);
    	dialProgress.setPadding(new Insets(10, 10, 10, 10));
    	dialProgress.setAlignment(Pos.CENTER);
    	
    	Label dialpanelTitle = new Label("Compute Random Permutations");
    	dialpanelTitle.getStyleClass().add("dialogTitle");
    	Separator divider1 = new Separator();
    	dialProgress.getChildren().addAll(dialpanelTitle, divider1);
    	
    	VBox vbxNumRand = new VBox(5);
    	vbxNumRand.setAlignment(Pos.CENTER);
        Label lblNumRand = new Label("Enter the number of random permutations to compute:");
	    NumTextField numRand = new NumTextField("100000");
	    numRand.setMinWidth(100);
	    numRand.setMaxWidth(100);
	    vbxNumRand.getChildren().addAll(lblNumRand, numRand);
	    dialProgress.getChildren().add(vbxNumRand);
    	
	    HBox hbxButtons = new HBox(15);
	    hbxButtons.setAlignment(Pos.CENTER);
	    Button okButton = new Button("Begin");
	    Button cancelButton = new Button("Cancel");
	    hbxButtons.getChildren().addAll(okButton, cancelButton);
	    dialProgress.getChildren().add(hbxButtons);
	    
	    Separator divider2 = new Separator();
    	HBox progressPanel = new HBox(5);
    	progressPanel.setAlignment(Pos.CENTER);
        Label progressLabel = new Label("Progress: ");
        pBar = new ProgressBar();
        pBar.setPrefSize(200, 20);
        pBar.setProgress(0);
        progressPanel.getChildren().addAll(progressLabel, pBar);
        
        workPanel = new HBox();
        workPanel.setAlignment(Pos.CENTER);
        workLabel = new Label("Ready.");
        workPanel.getChildren().add(workLabel);
        
        dialProgress.getChildren().addAll(divider2, workPanel, progressPanel);
        
        Scene dialScene = new Scene(dialProgress);
        String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        dialScene.getStylesheets().add(css);
        dialogStage = new Stage();
        dialogStage.setResizable(true);
        dialogStage.setScene(dialScene);

        
        // The task loop reads stopPerms on each iteration; done is cleared so the caller writes no
        // permutation results.
        cancelButton.setOnAction((event) -> {
        	stopPerms = true;
        	done = false;
        	dialogStage.close();
        });
        
    	// Escape and Enter act as the Cancel and Begin buttons.
    	dialScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent ke) {
				String keyString = ke.getCode().toString();
				if (keyString.equals("ESCAPE"))
					cancelButton.fire();
				if (keyString.equals("ENTER"))
					okButton.fire();
			}
		});

    	
        okButton.setOnAction((event) -> {
        	stopPerms = false;
        	done = false;
        	if (numRand.isValid()) {
            	// A fractional entry is truncated to a whole number of trials.
            	numRandTrials = Double.valueOf(numRand.getDouble()).longValue();
        		workPanel.getChildren().remove(workLabel);
        		workLabel.setText("Working...");
        		workLabel.setTextFill(Color.GREEN);
        		workPanel.getChildren().add(workLabel);
        		okButton.setDisable(true);
            	// randTests only starts the task and returns; the dialog stays open until the task
            	// succeeds or is cancelled.
            	randTests();
        	}
        });
        dialogStage.setTitle("Contingency Test");
		dialogStage.showAndWait();

	}

	private void randTests() {
		
		// Create a task for this long running process... 
		Task<Void> task = new Task<Void>() {
			@Override public Void call() {
				int i, j;

				// Create random number generator...
				Random randGen = new Random();
				double rand = 0;

				// ********* MAIN LOOP *****************************
				counter = 0;
				critical = 0;
				// counter is incremented before the stop check, so a cancelled run also counts the
				// iteration it abandoned.
				for (long idx = 0; idx < numRandTrials; idx++) {
					counter++;
					if (stopPerms) {
						done = false;
						break;
					}
					updateProgress(counter, numRandTrials);
					
					// Zero out observed frequencies...
					for (i = 0; i < nRows; i++)
						for (j = 0; j < nCols; j++)
							obsFreq[j][i] = 0;

					// Randomly assign group values...
					int idx2;
					// Each row's total is redrawn unit by unit, and each unit goes to the last
					// column whose cut the draw reaches; with cut {0.3, 0.8}, 0.55 goes to column
					// 1 and 0.9 to column 2. Row totals stay fixed while column totals vary.
					for (int idx1 = 0; idx1 < nRows; idx1++)
						for (idx2 = 0; idx2 < sumRow[idx1]; idx2++) {

							rand = randGen.nextDouble();
							int idx3 = 0;
							for (int j2 = 0; j2 < nCols - 1; j2++)
								if (rand >= cut[j2])
									idx3 = j2 + 1;
							obsFreq[idx3][idx1] = obsFreq[idx3][idx1] + 1;

						}

					// Check if trial is critical...
					if (computeChiSqr() >= criterion)
						critical++;

				}

				return null;
			}
		};
		  
	    // Now associate an event handler with the task once it has finished.
		task.setOnSucceeded((event) -> {
			done = true;	// Results are ready...
			dialogStage.close();
		});
		  
		//Now bind the UI component to the task's property
		pBar.progressProperty().bind(task.progressProperty());
		  
		// Now, start the task on a background thread
		new Thread(task).start();

	}

	private double computeChiSqr() {

		int i, j;
		// Calculate marginal totals and total sample size...
		double ChiSquare = 0;
		double[] ColTotal = new double[nCols];
		double[] RowTotal = new double[nRows];
		for (i = 0; i < nCols; i++) {
			ColTotal[i] = 0;
			for (j = 0; j < nRows; j++)
				ColTotal[i] = ColTotal[i] + obsFreq[i][j];
		}
		for (i = 0; i < nRows; i++) {
			RowTotal[i] = 0;
			for (j = 0; j < nCols; j++)
				RowTotal[i] = RowTotal[i] + obsFreq[j][i];
		}

		// Calculate expected frequencies and Chi Square...
		for (i = 0; i < nRows; i++)
			for (j = 0; j < nCols; j++) {
				// Uses the fixed N; a column left empty by a trial gives 0/0 here, and Math.round
				// of NaN is 0, so that trial scores 0.
				expFreq[j][i] = RowTotal[i] * ColTotal[j] / N;
				ChiSquare = ChiSquare + Math.pow((obsFreq[j][i] - expFreq[j][i]), 2) / expFreq[j][i];
			}
		// Rounding to six decimals is applied to the criterion and to every trial, so statistics
		// equal to that precision pass the >= test.
		ChiSquare = Math.round(ChiSquare * 1000000.) / 1000000.;

		return ChiSquare;

	}

	private int computeN() {
		
		int ret = 0;
		for (int i = 0; i < nRows; i++)
			for (int j = 0; j < nCols; j++)
				ret = ret + (int) obsFreq[j][i];
		return ret;
		
	}
	
	public long getCritical() {
		return critical;
	}
	
	public long getTrials() {
		return counter;
	}
	
	public double getCriterion() {
		return criterion;
	}
	
	public boolean isDone() {
		return done;
	}
	
}
