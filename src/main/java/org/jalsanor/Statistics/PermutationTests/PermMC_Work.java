package org.jalsanor.Statistics.PermutationTests;

import java.util.ArrayList;
import java.util.Random;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Statistics.UniStat;

public class PermMC_Work {
	private long numRandTrials = 100000; // Number of random trials to do
	private long tooManyTrials = 100000000; // Confirm if more than this
	private int N; // total number observations in samples
	private double[][] criterion; // Mean differences (row - column) of the original data
	private long counter;
	private double[][] critical; // Number of crit trials in random sampling, per pair
	private ArrayList<String>[] data; // Data to be analyzed
	private int[] n; // sizes of samples
	private double[] x; // all valid values, group after group
	private boolean done = false;
	private boolean stopPerms = false; // Get out of permutations quickly
	private ProgressBar pBar;
	Stage dialogStage;
	private int k;
	private HBox workPanel;
	private Label workLabel;

	public void displayBS3Diag(ArrayList<String>[] data) {
		// Set up a dialog with input needed for the multiple comparisons
		this.data = data;
		this.k = this.data.length;

		// Generate the Console pane
		// Set up the outside VBox
		VBox dPane = new VBox(10);
		dPane.setPadding(new Insets(10, 10, 10, 10));
		dPane.setAlignment(Pos.CENTER);

		// Add the title and horizontal separator
		Label title = new Label("Multiple Comparisons");
		title.getStyleClass().add("dialogTitle");
		javafx.scene.control.Separator sep1 = new javafx.scene.control.Separator();

		dPane.getChildren().addAll(title, sep1);

		// Set up options
		VBox pane1 = new VBox(5);
		pane1.setAlignment(Pos.CENTER_LEFT);
		String ss = String.format("Compute %1s random permutations of data    ", numRandTrials);
		Label options = new Label(ss);

		Button rand = new Button("Change the number of random permutations");

		javafx.scene.control.Separator sep2 = new javafx.scene.control.Separator();

		pane1.getChildren().addAll(options, rand);

		dPane.getChildren().addAll(pane1, sep2);

		// Generate the control buttons
		HBox ctlPanel = new HBox(15);
		ctlPanel.setAlignment(Pos.CENTER);
		Button beginButton = new Button("Begin");
		Button cancelButton = new Button("Cancel");
		ctlPanel.getChildren().addAll(beginButton, cancelButton);

		dPane.getChildren().add(ctlPanel);

		// Generate and add the progress bar
		javafx.scene.control.Separator sep4 = new javafx.scene.control.Separator();
		HBox pbPanel = new HBox(5);
		pbPanel.setAlignment(Pos.CENTER);
		Label progX = new Label("Progress: ");
		pBar = new ProgressBar();
		pBar.setPrefSize(200, 20);
		pBar.setProgress(0);
		pbPanel.getChildren().addAll(progX, pBar);

		// Set up a work indicator
		workPanel = new HBox();
		workPanel.setAlignment(Pos.CENTER);
		workLabel = new Label("Ready.");
		workPanel.getChildren().add(workLabel);

		dPane.getChildren().addAll(sep4, workPanel, pbPanel);

		// Display the scene
		Scene dialog = new Scene(dPane);
		String stylesheet = StatsHomework.class.getResource("StatDialogs.css")
				.toExternalForm();
		dialog.getStylesheets().add(stylesheet);
		dialogStage = new Stage();
		dialogStage.setResizable(true);
		dialogStage.setScene(dialog);

		// Respond to cancel button
		cancelButton.setOnAction((ActionEvent e) -> {
			stopPerms = true;
			done = false;
			dialogStage.close();
		});

		// Enable escape key
		dialog.setOnKeyReleased(new EventHandler<KeyEvent>() {
			public void handle(KeyEvent event) {
				if (event.getCode().toString().equals("ESCAPE")) {
					stopPerms = true;
					dialogStage.close();
				}
			}
		});

		// Respond to begin button
		beginButton.setOnAction((ActionEvent e) -> {
			// If there are a lot of trials,
			// give user a chance to back out
			int perf = 1; // Perform analysis by default
			if (numRandTrials > tooManyTrials) {
				perf = MyDialogs.YesNo(1, "Large N",
						"This analysis will involve a very large \nnumber of permutations of the data.  Are \nyou sure that you would like to do this?");
			}

			if (perf == 1) {
				this.done = false;
				this.stopPerms = false;
				beginButton.setDisable(true);
				workLabel.setText("Working...");
				workLabel.setTextFill(Color.GREEN);
				runPerms();
			}
		});

		// Respond to change permutation count
		rand.setOnAction((ActionEvent e) -> {
			String rs = MyDialogs.Input("Number of Permutations?",
					"Enter number of random permutations to perform:");
			// If rs is null, the user cancelled; otherwise...
			if (rs != null) {
				// Parse value entered; if it gives trouble, restore the default
				try {
					numRandTrials = Long.parseLong(rs.trim());
				} catch (NumberFormatException ev) {
					numRandTrials = 100000;
				}
			}
			// Update the random permutation option text
			options.setText(String.format(
					"Compute %1s random permutations of data", numRandTrials));
		});

		dialogStage.setTitle("Multiple Comparisons");
		dialogStage.showAndWait();
	}

	public void runPerms() {
		// Put all valid values in one array, group after group
		this.n = new int[k];
		N = 0;
		for (int g = 0; g < k; g++) {
			for (int i = 0; i < data[g].size(); i++) {
				if (UniStat.isValid(data[g].get(i)))
					N++;
			}
		}
		x = new double[N];
		N = 0;
		for (int g = 0; g < k; g++) {
			n[g] = 0;
			for (int i = 0; i < data[g].size(); i++) {
				if (UniStat.isValid(data[g].get(i))) {
					x[N] = UniStat.getDouble(data[g].get(i));
					N++;
					n[g]++;
				}
			}
		}

		// Mean differences of the original arrangement
		this.criterion = computeDiffs();

		randTtest();
	}

	private void randTtest() {
		Task task = new Task<Void>() {
			@Override
			public Void call() {
				Random rand = new Random();
				critical = new double[k][k];
				counter = 0;

				for (long t = 0; t < numRandTrials; t++) {
					// Stop performing permutations if requested
					if (stopPerms) {
						return null;
					}

					// Update the progress bar
					updateProgress(counter, numRandTrials);

					// Shuffle the data; the groups keep their sizes
					for (int p = N - 1; p > 0; p--) {
						int q = rand.nextInt(p + 1);
						double tmp = x[p];
						x[p] = x[q];
						x[q] = tmp;
					}

					// Count the pairs whose difference reaches the original one
					double[][] trialDiffs = computeDiffs();
					for (int i = 0; i < k - 1; i++) {
						for (int j = i + 1; j < k; j++) {
							if (round(Math.abs(trialDiffs[i][j])) >= round(Math.abs(criterion[i][j])))
								critical[i][j]++;
						}
					}
					counter++;
				}
				return null;
			}
		};

		// Now, once the permutations are complete, close the PDialog
		task.setOnSucceeded((event) -> {
			done = !stopPerms;
			dialogStage.close();
		});

		pBar.progressProperty().bind(task.progressProperty());
		new Thread(task).start();
	}

	private double[][] computeDiffs() {
		// Means of the groups, in the current order of the data
		double[] means = new double[k];
		int posn = 0;
		for (int g = 0; g < k; g++) {
			double sum = 0.0;
			for (int i = 0; i < n[g]; i++) {
				sum += x[posn];
				posn++;
			}
			means[g] = sum / n[g];
		}

		// Difference of each pair of means (row - column)
		double[][] diffs = new double[k][k];
		for (int i = 0; i < k - 1; i++) {
			for (int j = i + 1; j < k; j++) {
				diffs[i][j] = means[i] - means[j];
			}
		}
		return diffs;
	}

	// rounding is so that imprecision in floating point arithmetic is not
	// treated as an actual difference when assessing ties
	private double round(double d) {
		return ((double) Math.round(d * 1000000)) / 1000000;
	}

	public double[][] getCritical() {
		return critical;
	}

	public long getTrials() {
		return counter;
	}

	public double[][] getCriterion() {
		return criterion;
	}

	public boolean isDone() {
		return done;
	}
}
