package org.jalsanor.Statistics.PermutationTests;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Statistics.UniStat;

public class Perm3CR_Work {
	private long numRandTrials = 100000; // Number of random trials to do
	private long totNumTrials;
	private long tooManyTrials = 100000000; // Confirm if more than this
	private int testType = 2; // 1=do all possible permutations, 2=do random
	private int statType = 1; // 1=do F test, 2=do Kruskal-Wallis
	private int N; // total number observations in samples
	private double criterion; // F- or KW-stat of the original data based on stat type
	private long counter;
	private long critical; // Number of crit trials in random sampling
	private ArrayList<String>[] data; // Data to be analyzed
	private int[] n; // sizes of samples
	private double[] sumRank = new double[2]; // sum of ranks of each sample
	private boolean done = false;
	private boolean stopPerms = false; // Get out of permutations quickly
	private ProgressBar pBar;
	Stage dialogStage;
	Stage outStage;
	private PDataClass[] pData;
	private PDataClass[] oData;
	private int k;
	private HBox workPanel;
	private Label workLabel;
	private CheckBox outData;
	private CheckBox writeScore;
	private CheckBox writeMean;
	private CheckBox writeSum;
	private CheckBox writeF;
	private CheckBox writeKW;
	private ChoiceBox sampRoundChoice;
	private double[][] sampData;
	private double[][] meanData;
	private double[] fData;
	DataManager myData;

	public void displayBS3Diag(ArrayList<String>[] data, DataManager myData) {
		// Set up a dialog with input needed for 3CR tests
		this.myData = myData;

		this.data = data;
		this.k = this.data.length;
		this.N = 0;
		this.n = new int[k];
		for (int g = 0; g < k; g++) {
			this.n[g] = this.data[g].size();
			this.N += this.data[g].size();
		}

		// Get number of total possible trials
		BigInteger t = nComb(N, k, n);
		// longValue keeps only the low 64 bits of the count, while the label below shows the full
		// BigInteger.
		totNumTrials = t.longValue();

		// Generate the Console pane
		// Set up the outside VBox
		VBox dPane = new VBox(10);
		dPane.setPadding(new Insets(10, 10, 10, 10));
		dPane.setAlignment(Pos.CENTER);

		// Add the title and horizontal separator
		Label title = new Label("Three or More Independent Samples");
		title.getStyleClass().add("dialogTitle");
		javafx.scene.control.Separator sep1 = new javafx.scene.control.Separator();

		dPane.getChildren().addAll(title, sep1);

		// Set up options
		VBox pane1 = new VBox(5);
		pane1.setAlignment(Pos.CENTER_LEFT);
		String ss = String.format("Total # of possible permutations: %1s", t);
		Label options = new Label(ss);
		RadioButton opt11 = new RadioButton("Compute all possible permutations of data.");
		ss = String.format("Compute %1s random permutations of data    ", numRandTrials);
		RadioButton opt12 = new RadioButton(ss);
		final ToggleGroup tGroup1 = new ToggleGroup();
		opt11.setToggleGroup(tGroup1);
		opt12.setToggleGroup(tGroup1);
		opt12.setSelected(true);

		Button rand = new Button("Change the number of random permutations");

		javafx.scene.control.Separator sep2 = new javafx.scene.control.Separator();

		pane1.getChildren().addAll(options, opt11, opt12, rand);

		// Set up another option
		VBox pane2 = new VBox(5);
		pane2.setAlignment(Pos.CENTER_LEFT);
		Label opn2 = new Label("Type of analysis to perform:");
		RadioButton opt21 = new RadioButton("Analysis of Variance (F test)");
		RadioButton opt22 = new RadioButton("Analysis of Ranks (Kruskall-Wallace)");
		final ToggleGroup tGroup2 = new ToggleGroup();
		opt21.setToggleGroup(tGroup2);
		opt22.setToggleGroup(tGroup2);
		opt21.setSelected(true);

		javafx.scene.control.Separator outSep = new javafx.scene.control.Separator();
		outData = new CheckBox("Output Sample Data From This Analysis");
		javafx.scene.control.Separator sep3 = new javafx.scene.control.Separator();

		pane2.getChildren().addAll(opt21, opt22, outSep, outData);

		dPane.getChildren().addAll(pane1, sep2, pane2, sep3);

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
			// The running task checks this once per trial, so it stops at the next trial boundary.
			stopPerms = true;
			done = false;
			dialogStage.close();
		});

		// Enable escape key
		dialog.setOnKeyReleased(new EventHandler<KeyEvent>() {
			public void handle(KeyEvent event) {
				// Escape behaves exactly like Cancel, including stopping a running task.
				if (event.getCode().toString().equals("ESCAPE")) {
					cancelButton.fire();
				}
			}
		});

		// Assign all radio button responders...
		opt11.setOnAction((ActionEvent e) -> {
			testType = 1;
		});
		opt12.setOnAction((ActionEvent e) -> {
			testType = 2;
		});
		opt21.setOnAction((ActionEvent e) -> {
			statType = 1;
		});
		opt22.setOnAction((ActionEvent e) -> {
			statType = 2;
		});

		// Respond to begin button
		beginButton.setOnAction((ActionEvent e) -> {
			// If there are a lot of trials,
			// give user a chance to back out
			int warn = 0;
			// Warns against the count that will actually run: the random count or the full
			// enumeration count.
			if (testType == 2 && numRandTrials > tooManyTrials)
				warn = 1;
			if (testType == 1 && totNumTrials > tooManyTrials)
				warn = 1;

			// If warning needed, ask user for OK
			int perf = 1; // Perform analysis by default
			if (warn != 0) {
				MyDialogs myMsg = new MyDialogs();
				// Any answer but 1 from YesNo cancels the run.
				perf = myMsg.YesNo(1, "Large N",
						"This analysis will involve a very large \nnumber of permutations of the data.  Are \nyou sure that you would like to do this?");
			}

			boolean goAhead = true;
			if (perf != 1)
				goAhead = false;
			if (goAhead) {
				this.done = false;
				this.stopPerms = false;
				workPanel.getChildren().remove(workLabel);
				workLabel.setText("Working...");
				workLabel.setTextFill(Color.GREEN);
				workPanel.getChildren().add(workLabel);
				beginButton.setDisable(true);
				runPerms();
			}
		});

		// Respond to change permutation count
		rand.setOnAction((ActionEvent e) -> {
			MyDialogs myInput = new MyDialogs();
			String rs = myInput.Input("Number of Permutations?",
					"Enter number of random permutations to perform:");
			// If rs is null, the user cancelled; otherwise...
			boolean ok = true;
			// Null means the dialog was cancelled and the current count is kept. Unparsable text
			// resets the count to the 100000 default. Either way the random option becomes
			// selected.
			if (rs != null) {
				// Parse value entered; if it gives trouble, restore the default
				try {
					numRandTrials = Long.parseLong(rs.trim());
				} catch (NumberFormatException ev) {
					ok = false;
				}
				if (!ok)
					numRandTrials = 100000;
			}
			// Update the random permutation option text
			String rands = String.format(
					"Compute %1s random permutations of data", numRandTrials);
			opt12.setText(rands);
			opt12.setSelected(true);
			testType = 2;
		});

		dialogStage.setTitle("Independent Samples");
		dialogStage.showAndWait();
	}

	public void runPerms() {
		// Assign all data to the permutation data matrix
		this.k = data.length;
		this.n = new int[k];
		this.sumRank = new double[k];

		// First, figure the total number of non-null values
		N = 0;
		for (int g = 0; g < k; g++) {
			for (int i = 0; i < data[g].size(); i++) {
				if (UniStat.isValid(data[g].get(i)))
					N++;
			}
		}
		pData = new PDataClass[N];
		oData = new PDataClass[N]; // No data to read into it, empty matrix
		N = 0;
		for (int g = 0; g < k; g++) {
			n[g] = 0;
			int num = data[g].size();
			for (int i = 0; i < num; i++) {
				if (UniStat.isValid(data[g].get(i))) {
					pData[N] = new PDataClass(UniStat.getDouble(data[g].get(i)),
							g, 0.0, 0.0);
					oData[N] = new PDataClass(0, 0, 0, 0);
					N++;
					n[g]++;
				}
			}
		}

		// Set the initial data position, then sort into initial arrangement
		for (int i = 0; i < N; i++) {
			pData[i].position = pData[i].x;
		}
		// Sorting by value must come first because RankData ranks by array order.
		Arrays.sort(pData);

		// Rank data in original arrangement
		RankData(N);

		// 3CR Ranks don't change, so store them now
		// Convert position field back to group number
		for (int i = 0; i < N; i++) {
			pData[i].position = pData[i].group;
		}
		// The stable sort by group number leaves each group as a contiguous block in group order,
		// values ascending within each block. This is the original layout that oData keeps.
		Arrays.sort(pData);
		for (int i = 0; i < N; i++) {
			// Copies references only, so oData and pData share the same objects; restoring pData
			// from oData resets the array order, not any field.
			oData[i] = pData[i];
		}

		// Initialize any data structures needed for storage of permutation
		// samples
		if (outData.isSelected()) {
			long ts = totNumTrials;
			if (testType == 2)
				ts = numRandTrials;
			// One column per trial. The count is cast to int, so these arrays need the trial count
			// to fit in an int.
			sampData = new double[N][(int) ts]; // Raw data
			meanData = new double[k][(int) ts]; // Group means
			fData = new double[(int) ts]; // F or KW statistics
		}

		// Compute things associated with original arrangement
		this.sumRank = computeRankSum();
		if (statType == 1) {
			this.criterion = computeF();
		} else {
			this.criterion = computeKW();
		}

		// Run either all permutations or random samples
		if (testType == 1) {
			allTtest();
		} else {
			randTtest();
		}

		if (done)
			dialogStage.close();
	}

	/**
	 * Enumerates every assignment of the N values to groups of the fixed sizes. Step i chooses
	 * n[i] of the values still unassigned, and the last group takes what remains. Example: n =
	 * {2,3,4} gives C(9,2) = 36 times C(7,3) = 35, or 1260, matching 9!/(2!3!4!).
	 */
	private void allTtest() {
		Task task = new Task<Void>() {
			@Override
			public Void call() {
				counter = 0;

				// Set up everything for combinations of permuations
				//
				// Begin by setting up a CombinationGenerator object
				// for each group assignment step
				CombinationGenerator[] generators = new CombinationGenerator[k - 1];
				int totalLeft = N;
				int curGroup = n[0];
				for (int i = 0; i < k - 1; i++) {
					// Generator i picks curGroup items out of totalLeft; totalLeft drops by each
					// group size already placed.
					generators[i] = new CombinationGenerator(totalLeft,
							curGroup);
					totalLeft -= n[i];
					curGroup = n[i + 1];
				}

				int[][] indices = new int[k][N];
				int[] iPos = new int[N];
				int[] grpIndex = new int[N];

				int step = 0; // Current generator step
				boolean finished = false; // Will be set to true when done
				critical = 0;

				// Bring the generators up to the first step
				for (; step < k - 2; step++) {
					// This priming loop fills steps 0 to k-3. The last step, k-2, is advanced at
					// the top of the main loop.
					if (step < k - 1) {
						indices[step] = generators[step].getNext();
					}
				}

				// Compute the original test statistic
				// based on which type of stat is requested
				double origStat = 0.0;
				// Computed while pData is still in the original layout and counter is 0. Any
				// values stored at index 0 here are overwritten by the first trial.
				if (statType == 1) {
					origStat = computeF();
				} else if (statType == 2) {
					origStat = computeKW();
				}

				// Iterate through all possible trials
				while (!finished) {
					// Get the next combination at the current step
					indices[step] = generators[step].getNext();

					// Stop performing permutations if requested
					if (stopPerms) {
						done = false;
						break;
					}

					// Update the progress bar
					updateProgress(counter, totNumTrials);

					// Assign group numbers based on permutations
					for (int i = 0; i < N; i++) {
						// k marks an unassigned slot. After groups 1..k-1 are placed, every slot
						// still holding k belongs to the last group, and the ascending sort puts
						// the groups back in their original order.
						grpIndex[i] = k;
					}
					for (int i = 0; i < k - 1; i++) {
						if (i > 0) {
							int z = 0;
							// Insert i into next set of empty index positions,
							// where available places defined by group sizes
							// of previous groups (before posn i in permutation
							// order)
							for (int p = 0; p < N; p++) {
								if (grpIndex[p] == k) {
									iPos[z] = p;
									z++;
								}
							}
							// iPos lists the still-unassigned slots in order, so step i's indices
							// are positions among those slots, not among all N.
							for (int b = 0; b < n[i]; b++) {
								// indices[i][b] sets the index matrix place to
								// put
								// group i in grpIndex
								grpIndex[iPos[indices[i][b]]] = i + 1;
							}
						} else {
							for (int b = 0; b < n[i]; b++) {
								grpIndex[indices[i][b]] = i + 1;
							}
						}
					}

					// Move these group numbers into position field for sorting
					for (int i = 0; i < N; i++) {
						// grpIndex refers to slots in oData order; pData is restored to that order
						// at the end of every trial.
						pData[i].position = grpIndex[i];
					}
					Arrays.sort(pData);

					// Store these samples
					if (outData.isSelected()) {
						for (int i = 0; i < N; i++) {
							sampData[i][(int) counter] = pData[i].x;
						}
					}

					// Compute the appropriate test statistic
					double trialStat = 0.0;
					if (statType == 1) {
						trialStat = computeF();
					} else if (statType == 2) {
						trialStat = computeKW();
					}

					// Check if this result is a critical trial
					if (trialStat >= origStat)
						critical++;

					// Restore original data for next permutation
					for (int i = 0; i < N; i++) {
						pData[i] = oData[i];
					}
					counter++;

					// Examine the done flags and advance the generators
					if (!generators[step].hasMore()) {
						// Advances like an odometer: the last step turns fastest. When it runs
						// out, it is reset, the nearest earlier step with combinations left moves
						// on, and the later steps are refilled. The run finishes only when step 0
						// is exhausted.
						boolean inc = false;
						while (!inc && step > 0) {
							generators[step].reset();
							step--;
							if (generators[step].hasMore()) {
								inc = true;
							}
						}
						if (step == 0 && !generators[step].hasMore()) {
							finished = true;
						} else {
							while (step < k - 2) {
								if (step < k - 1) {
									indices[step] = generators[step]
											.getNext();
								}
								step++;
							}
						}
					}
				}
				return null;
			}
		};

		// When the permutations are complete, close the PDialog,
		// then output samples if requested
		task.setOnSucceeded((event) -> {
			// Runs on the FX application thread once call() returns, which also happens after a
			// cancel break. The stopPerms check is what skips the output dialog then.
			done = true;
			dialogStage.close();
			if (outData.isSelected() && !stopPerms) {
				Platform.runLater(() -> outputSamples());
			}
		});

		// updateProgress is called from the worker thread; the bound bar receives the values on
		// the FX thread.
		pBar.progressProperty().bind(task.progressProperty());
		new Thread(task).start();
	}

	private void randTtest() {
		Task task = new Task<Void>() {
			@Override
			public Void call() {
				Random rand = new Random();
				critical = 0;
				double trialStat = 0.0;
				counter = 0;
				double origStat = 0.0;

				// Compute the appropriate original stat
				if (statType == 1) {
					origStat = computeF();
				} else if (statType == 2) {
					origStat = computeKW();
				}

				for (long i = 0; i < numRandTrials; i++) {
					// Stop performing permutations if requested
					if (stopPerms) {
						done = false;
						break;
					}

					// Update the progress bar
					updateProgress(counter, numRandTrials);

					// Give every value a random position, then sort to shuffle
					for (int p = 0; p < N; p++) {
						// Random keys in [0,1) turn the sort into a shuffle; ranks move with their
						// values.
						pData[p].position = rand.nextDouble();
					}
					Arrays.sort(pData);

					// Store these samples
					if (outData.isSelected()) {
						for (int p = 0; p < N; p++) {
							sampData[p][(int) counter] = pData[p].x;
						}
					}

					// compute F or KW for this shuffle of data
					// First, reset the group number based on sample size
					int lo = 0;
					// Groups are the first n[0] slots, then the next n[1], and so on. The compute
					// methods read only this block layout.
					for (int g = 0; g < k; g++) {
						for (int gn = 0; gn < n[g]; gn++) {
							pData[lo].group = g;
							lo++;
						}
					}
					// Compute the appropriate stat criterion
					if (statType == 1) {
						trialStat = computeF();
					} else if (statType == 2) {
						trialStat = computeKW();
					}

					// With >=, ties count as critical, so an arrangement matching the original
					// statistic adds to the count.
					if (trialStat >= origStat)
						critical++;
					counter++;
				}
				return null;
			}
		};

		// Now, once the permutations are complete, close the PDialog,
		// then output samples if requested
		task.setOnSucceeded((event) -> {
			done = true;
			dialogStage.close();
			if (outData.isSelected() && !stopPerms) {
				Platform.runLater(() -> outputSamples());
			}
		});

		pBar.progressProperty().bind(task.progressProperty());
		new Thread(task).start();
	}

	/**
	 * Expects pData laid out as k consecutive blocks of n[0], n[1], ... entries; the group field
	 * is never read. SST is the total sum of squares, SSB the between-group part, and F =
	 * (SSB/(k-1)) / ((SST-SSB)/(N-k)). Example: groups {1,2} and {3,4} give total 10, SST = 30 -
	 * 25 = 5, SSB = 4.5 + 24.5 - 25 = 4, F = 4 / (1/2) = 8.
	 */
	private double computeF() {
		double sbn = 0.0;
		double sbnn = 0.0; // Sum over groups of squared group sums divided by group size
		double total = 0.0;
		double sumSquares = 0.0;
		double Fstat = 0.0;
		int posn;

		double[] sums = new double[k];
		posn = 0;
		// Compute sum, total, and sum of squared values for each group
		for (int g = 0; g < k; g++) {
			sums[g] = 0.0;
			// Extract all values from a given group
			for (int i = 0; i < n[g]; i++) {
				sums[g] += pData[posn].x;
				total += pData[posn].x;
				sumSquares += Math.pow(pData[posn].x, 2);
				posn++;
			}
			sbnn += Math.pow(sums[g], 2) / n[g];
		}

		// Compute the two sums of squares
		double SST = sumSquares - (Math.pow(total, 2)) / N;
		double SSB = sbnn - Math.pow(total, 2) / N;
		// Compute F
		Fstat = SSB / (k - 1) / ((SST - SSB) / (N - 1 - (k - 1)));
		// rounding is so that imprecision in floating point arithmetic is not
		// treated as an actual difference when assessing ties with fixed data
		// values (which is then moot as to its conditional probability)
		Fstat = ((double) Math.round(Fstat * 1000000)) / 1000000;

		// Store appropriate values
		if (outData.isSelected()) {
			// Stored at the current counter, which the trial loops increment only after the
			// statistic is computed, so each trial's values land at its own index.
			fData[(int) counter] = Fstat;
			// Store the group means for this permutation
			for (int g = 0; g < k; g++) {
				meanData[g][(int) counter] = sums[g] / n[g];
			}
		}

		return Fstat;
	}

	/**
	 * Same block layout as computeF. Ranks were fixed in runPerms, so only their grouping changes
	 * between trials. H = 12/(N(N+1)) * sum(R_g^2/n_g) - 3(N+1). Example: ranks {1,2} and {3,4}
	 * give R = 3 and 7, sum = 4.5 + 24.5 = 29, H = 29 * 12/20 - 15 = 2.4.
	 */
	private double computeKW() {
		double sos = 0.0;
		double Hstat = 0.0;
		int posn;

		posn = 0;
		// sum of rank for each group
		double[] sums = new double[k];
		for (int g = 0; g < k; g++) {
			sums[g] = 0.0;
			for (int x = 0; x < n[g]; x++) {
				sums[g] += pData[posn].rank;
				posn++;
			}
		}

		for (int g = 0; g < k; g++) {
			sos += Math.pow(sums[g], 2) / n[g];
		}
		Hstat = sos * (12.0 / (N * (N + 1))) - 3 * (N + 1);
		Hstat = ((double) Math.round(Hstat * 1000000)) / 1000000;

		if (outData.isSelected()) {
			for (int g = 0; g < k; g++) {
				// For KW this array holds rank sums rather than means, so the Mean and SumR
				// outputs share the same storage.
				meanData[g][(int) counter] = sums[g];
			}
			fData[(int) counter] = Hstat;
		}
		return Hstat;
	}

	private double[] computeRankSum() {
		int posn;
		double[] sums = new double[k];
		posn = 0;

		for (int g = 0; g < k; g++) {
			sums[g] = 0.0;
			for (int x = 0; x < n[g]; x++) {
				sums[g] += pData[posn].rank;
				posn++;
			}
		}
		return sums;
	}

	/**
	 * Assigns 1-based ranks to pData already sorted by x; a run of equal values all get the mean
	 * of the positions they span. Example: 5, 7, 7, 9 gives 1, 2.5, 2.5, 4.
	 */
	private void RankData(int N) {
		double sum, p, i;
		int pos, rpos, start, bound;

		pos = 1;
		while (pos < N) {
			// If more than one tie exists, do the following
			if (pData[pos - 1].x == pData[pos].x) {
				// A tie run starts with two members at positions pos and pos+1; each further equal
				// value adds its own position to sum and raises p.
				sum = pos + pos + 1.0;
				p = 2.0;
				start = pos;
				bound = 0;
				// Examine how many ties there are
				while (bound == 0) {
					rpos = pos + (int) Math.round(p);
					if (rpos <= N) {
						if (pData[pos - 1].x == pData[rpos - 1].x) {
							p++;
							sum += pos + p - 1.0;
						} else
							bound = pos + (int) Math.round(p);
					} else
						bound = pos + (int) Math.round(p);
				}
				// Compute the value needed for adjusted ranks
				sum /= p;
				for (i = start; i < bound; i++) {
					pData[(int) i - 1].rank = sum;
					pos += 1;
					// The outer loop stops once pos reaches N, so the last element is ranked here,
					// whichever branch reaches it.
					if (pos == N)
						pData[pos - 1].rank = pos;
				}
			}
			// Otherwise, it's a simple, unique value
			else {
				pData[pos - 1].rank = pos;
				pos += 1;
				if (pos == N)
					pData[pos - 1].rank = pos;
			}
		}
	}

	private void outputSamples() {
		// Create a dialog to output sample data
		// Set up the outside VBox
		VBox dPane = new VBox(10);
		dPane.setPadding(new Insets(10, 10, 10, 10));
		dPane.setAlignment(Pos.CENTER);

		// Add the title and horizontal separator
		Label title = new Label("Output Sample Data");
		title.getStyleClass().add("dialogTitle");
		javafx.scene.control.Separator sep1 = new javafx.scene.control.Separator();
		dPane.getChildren().addAll(title, sep1);

		// Set up options
		VBox pane1 = new VBox(5);
		pane1.setAlignment(Pos.BASELINE_LEFT);
		Label options = new Label("Output the following:");
		writeScore = new CheckBox("Sample Scores");
		writeScore.setSelected(true);
		writeMean = new CheckBox("Sample Means (if testing means)");
		writeMean.setSelected(false);
		writeF = new CheckBox("F Statistic (if testing means)");
		writeF.setSelected(false);
		writeSum = new CheckBox("Sample Sum of Ranks (if testing ranks)");
		writeSum.setSelected(false);
		writeKW = new CheckBox("KW Statistic (if testing ranks)");
		writeKW.setSelected(false);
		if (statType == 1) {
			writeSum.setDisable(true);
			writeKW.setDisable(true);
		} else {
			writeMean.setDisable(true);
			writeF.setDisable(true);
		}
		Label roundTo = new Label("Round scores to");
		sampRoundChoice = new ChoiceBox(FXCollections.observableArrayList(0, 1,
				2, 3, 4, 5, 6));
		Label decp = new Label("decimal places");
		sampRoundChoice.setValue(4);

		HBox smprd = new HBox(5);
		smprd.getChildren().addAll(roundTo, sampRoundChoice, decp);
		smprd.setPadding(new Insets(5, 0, 0, 0));

		pane1.getChildren().addAll(options, writeScore, writeMean, writeF,
				writeSum, writeKW, smprd);

		javafx.scene.control.Separator sep2 = new javafx.scene.control.Separator();

		dPane.getChildren().addAll(pane1, sep2);

		// Set up the control buttons
		HBox ctlPanel = new HBox(10);
		ctlPanel.setAlignment(Pos.CENTER);
		Button writeFile = new Button("Output to File");
		Button writeData = new Button("Copy to Data");
		Button cancelButton = new Button("Cancel");
		ctlPanel.getChildren().addAll(writeFile, writeData, cancelButton);

		dPane.getChildren().add(ctlPanel);

		// Display the scene
		Scene dialog2 = new Scene(dPane);
		String stylesheet = StatsHomework.class.getResource("RandomSamples.css")
				.toExternalForm();
		dialog2.getStylesheets().add(stylesheet);

		outStage = new Stage();
		outStage.setScene(dialog2);

		// Respond to cancel button
		cancelButton.setOnAction((ActionEvent e) -> {
			outStage.close();
		});

		// Respond to the write to a file button
		writeFile.setOnAction((ActionEvent e) -> {
			writeToFile();
		});

		// Respond to the copy to data button
		writeData.setOnAction((ActionEvent e) -> {
			copyToData();
		});

		outStage.setTitle("Output Samples");
		outStage.showAndWait();
	}

	private void writeToFile() {
		File file;
		int comma = 0;
		int success = 0;
		BufferedWriter writer = null;

		// Builds a format such as "%1.4f" for 4 places; the choice box offers 0 to 6.
		String rounded = "%1." + sampRoundChoice.getValue().toString() + "f";

		// Set the file name and path
		// First, set up the choices of how to store the sample data...
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Save Data");
		FileChooser.ExtensionFilter csv = new FileChooser.ExtensionFilter("CSV",
				"*.csv");
		FileChooser.ExtensionFilter txt = new FileChooser.ExtensionFilter(
				"Tab-Delimited", "*.*");
		fileChooser.getExtensionFilters().addAll(csv, txt);
		file = fileChooser.showSaveDialog(null);
		if (file == null)
			return;

		// 44 and 9 are the character codes for comma and tab.
		if (fileChooser.getSelectedExtensionFilter().getDescription() == "CSV") {
			comma = 44;
		} else
			comma = 9;

		// Naive but robust to non-response
		if (file == null || file.getName().equals(""))
			return;

		// Write the sample data
		try {
			writer = new BufferedWriter(new FileWriter(file));

			// Output headers
			if (writeScore.isSelected()) {
				for (int g = 0; g < k; g++) {
					for (int i = 0; i < n[g]; i++) {
						writer.write("X_" + (g + 1) + "_" + (i + 1) + (char) comma);
					}
				}
			}
			if (writeMean.isSelected()) {
				for (int g = 0; g < k; g++) {
					writer.write("Mean_" + (g + 1) + (char) comma);
				}
			}
			if (writeSum.isSelected()) {
				for (int g = 0; g < k; g++) {
					writer.write("SumR_" + (g + 1) + (char) comma);
				}
			}
			if (writeF.isSelected())
				writer.write("F" + (char) comma);
			if (writeKW.isSelected())
				writer.write("KW" + (char) comma);
			writer.write("\n");

			// Output values
			for (int i = 0; i < counter; i++) {
				// Rows run up to counter, the number of trials completed.
				if (writeScore.isSelected()) {
					for (int g = 0; g < N; g++) {
						writer.write(String.format(rounded + (char) comma,
								sampData[g][i]));
					}
				}
				// One block of k columns serves means for the F test or rank sums for KW. Only one
				// of each pair of checkboxes is enabled for a given stat type.
				if (writeMean.isSelected() || writeSum.isSelected()) {
					for (int g = 0; g < k; g++) {
						writer.write(String.format("%1.4f" + (char) comma,
								meanData[g][i]));
					}
				}
				if (writeF.isSelected() || writeKW.isSelected()) {
					writer.write(String.format("%1.4f" + (char) comma, fData[i]));
				}
				writer.write("\n");
			}
			writer.close();
			success = 1;
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		if (success != 0) {
			Alert alert = new Alert(Alert.AlertType.INFORMATION);
			alert.setTitle("Samples Saved");
			alert.setHeaderText(null);
			alert.setContentText("The sample data have been written to a file.");
			alert.showAndWait();
		}
		this.done = true;
		outStage.close();
	}

	private void copyToData() {
		int success = 0;
		String ss;

		// Set the decimal place rounding
		String rounded = "%1." + sampRoundChoice.getValue().toString() + "f";

		// Get a destination variable set up
		int startVar = myData.getCurrentVariables();
		int sumVar = startVar;

		// Add the variable names
		if (writeScore.isSelected()) {
			for (int g = 0; g < k; g++) {
				for (int i = 0; i < n[g]; i++) {
					myData.setVariableName(sumVar++, "X_" + (g + 1) + "_" + (i + 1), false);
				}
			}
		}
		if (writeMean.isSelected()) {
			for (int g = 0; g < k; g++) {
				myData.setVariableName(sumVar++, "Mean_" + (g + 1), false);
			}
		}
		if (writeSum.isSelected()) {
			for (int g = 0; g < k; g++) {
				myData.setVariableName(sumVar++, "Sum_" + (g + 1), false);
			}
		}
		if (writeF.isSelected())
			myData.setVariableName(sumVar++, "F", false);
		if (writeKW.isSelected())
			myData.setVariableName(sumVar++, "KW", false);

		// Each trial becomes data row i.
		for (int i = 0; i < counter; i++) {
			sumVar = startVar;

			if (writeScore.isSelected()) {
				for (int g = 0; g < N; g++) {
					ss = String.format(rounded, sampData[g][i]);
					myData.setData(sumVar++, i, ss);
				}
			}
			if (writeMean.isSelected() || writeSum.isSelected()) {
				for (int g = 0; g < k; g++) {
					ss = String.format("%1.4f", meanData[g][i]);
					myData.setData(sumVar++, i, ss);
				}
			}
			if (writeF.isSelected() || writeKW.isSelected()) {
				ss = String.format("%1.4f", fData[i]);
				myData.setData(sumVar++, i, ss);
			}
		}
		myData.CheckData();
		myData.drawGrid();
		success = 1;

		// Report success!
		if (success != 0) {
			Alert alert = new Alert(Alert.AlertType.INFORMATION);
			alert.setTitle("Samples Copied");
			alert.setHeaderText(null);
			alert.setContentText("The sample data have been copied to the clipboard.");
			alert.showAndWait();
		}
		this.done = true;
		outStage.close();
	}

	/**
	 * Multinomial count N!/(n1!...nk!). When the sizes sum to N, every division is exact, so no
	 * remainder is lost. Example: N = 5 with sizes {2,3} gives 120/2/2/3 = 10.
	 */
	private BigInteger nComb(int n, int k, int[] nk) {
		int i;
		BigInteger ak;

		// Multiply the first factor (N!)
		ak = BigInteger.ONE;
		for (i = 1; i <= n; i++) {
			ak = ak.multiply(new BigInteger(Integer.toString(i)));
		}

		// Divide the result by each group size factorial
		for (int j = 0; j < k; j++) {
			for (i = 1; i <= nk[j]; i++) {
				ak = ak.divide(new BigInteger(Integer.toString(i)));
			}
		}

		return ak;
	}

	/**
	 * Sorting key is position, which is reused three ways: the value itself before ranking, the
	 * group number to form group blocks, and a random double to shuffle. Arrays.sort on objects is
	 * stable, so entries with equal position keep their previous relative order.
	 */
	class PDataClass implements Comparable {
		double x;
		int group;
		double position;
		double rank;

		public PDataClass(double x, int group, double position, double rank) {
			this.x = x;
			this.group = group;
			this.position = position;
			this.rank = rank;
		}

		/**
		 * Only position is compared; x, group and rank ride along, so a value keeps its rank
		 * through every shuffle.
		 */
		public int compareTo(Object o) {
			PDataClass s = (PDataClass) o;
			if (this.position < s.position)
				return -1;
			if (this.position > s.position)
				return 1;
			return 0;
		}
	}

	public long getCritical() {
		return critical;
	}

	/**
	 * Number of trials completed, which is smaller than requested after a stop.
	 */
	public long getTrials() {
		return counter;
	}

	public double[] getSumRank() {
		return sumRank;
	}

	public double getCriterion() {
		return criterion;
	}

	public int getTestType() {
		return testType;
	}

	public int getStatType() {
		return statType;
	}

	public boolean isDone() {
		return done;
	}
}
