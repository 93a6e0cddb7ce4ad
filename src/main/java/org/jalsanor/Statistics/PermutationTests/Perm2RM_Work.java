/*
 * Runs a paired-sample permutation test on two columns of text data behind a modal JavaFX dialog.
 * displayRM2Diag offers two choices, exhaustive or random swapping of the values within each pair,
 * and mean difference or signed-rank statistic, then blocks until the stage closes. Begin calls
 * runPerms, which keeps usable rows, computes the observed statistic and rank sums, and starts a
 * background Task. Each trial swaps x and y in selected pairs of shared working arrays, recomputes
 * the statistic, and counts trials at least as extreme as the observed value in the same and the
 * opposite direction. A succeeding task sets done and closes the dialog, after which the getters
 * expose the counts, the trial total, N and the statistics.
 */
package org.jalsanor.Statistics.PermutationTests;

import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Statistics.UniStat;

/**
 * NonParametric Analyses.
 * Two Paired Samples nonparametric analyses.
 */
public class Perm2RM_Work {

   /**
    * Random trial count; the Change button overwrites it, falling back to 100000 when the entry
    * does not parse as a long.
    */
   private long numRandTrials = 100000;   // actual desired number of trials
   /**
    * Set in displayRM2Diag to 2 raised to the row count of the first column, counted before
    * invalid or tied rows are dropped; the exhaustive test uses it as its progress total.
    */
   private long totNumTrials;             // actual total number of trials
   /**
    * Begin asks for confirmation above this: 27 rows give 2^27 = 134,217,728 exhaustive trials and
    * trigger the question, 26 rows give 67,108,864 and do not.
    */
   private final long tooManyTrials = 100000000;
   private int testType  = 2;  // 1 = all, 2 = random
   private int statType  = 1;  // 1 = mean diff, 2 = rank sum

   /**
    * Number of usable pairs from runPerms; only the first N slots of the working arrays are
    * filled, and every statistic loops up to N.
    */
   private int N;
   /**
    * Observed statistic from the unpermuted data, of whichever type statType selected when Begin
    * was pressed.
    */
   private double criterion;
   /**
    * Set true only in a task's success handler; Cancel and each Begin reset it to false.
    */
   private boolean done = false;
   /**
    * Written by Cancel on the FX thread and polled at the top of every trial by the worker loop,
    * which then breaks out.
    */
   private boolean stopPerms = false;
   /**
    * Trials run by the most recent task, reported by getTrials.
    */
   private long counter;
   private long critical1;  // count of trials with greater or equal to the criterion
   private long critical2;  // count of trials with greater or equal to the criterion (other direction)
   /**
    * Column 0 is the first sample and column 1 the second; rows pair up by index.
    */
   private ArrayList<String>[] data;
   /**
    * Rank totals of positive [0] and negative [1] differences in the unpermuted data.
    */
   private double sumRank[] = new double[2];
   private ProgressBar pBar;
   private Stage dialogStage;
   private HBox workPanel;
   private Label workLabel;

   /**
    * xData and yData are overwritten by each trial. oXData and oYData keep the loaded values, so
    * each trial starts from the original pairs. dData is scratch space for absolute differences,
    * signs and ranks.
    */
   private PDataClass[] xData;
   private PDataClass[] yData;
   private PDataClass[] oXData;
   private PDataClass[] oYData;
   private PDataClass[] dData;

   /**
    * showAndWait returns only once the stage closes, through Cancel, Escape or a succeeding task,
    * so the caller reads the results after this method returns.
    */
   public void displayRM2Diag( ArrayList<String>[] data) {

      this.data = data;

      // --- dialog frame ------------------------------
      VBox dialogFrame = new VBox(10);
      dialogFrame.setPadding(new Insets(10, 10, 10, 10));
      dialogFrame.setAlignment(Pos.CENTER);

      // --- title ------------------------------
      Label dialogTitle = new Label("Two Related Samples");
      dialogTitle.getStyleClass().add("dialogTitle");

      // --- title separator ------------------------------
      Separator frameTop = new Separator();

      dialogFrame.getChildren().addAll(dialogTitle, frameTop);

      // --- permutation type ------------------------------
      VBox permutationList = new VBox(5.0);
      permutationList.setAlignment(Pos.CENTER_LEFT);

      // BigInteger keeps 2^n exact for the label text, while the long copy feeds the size check
      // and the progress total.
      BigInteger totTrials = BigInteger.valueOf(2).pow(this.data[0].size());
      totNumTrials = totTrials.longValue();

      // calculated total # of permutations
      String permText1 = String.format("Total # of possible permutations: %1s", totTrials);
      Label permLabel1 = new Label(permText1);

      // list of permutation choices
      RadioButton permTypeAll = new RadioButton("Compute all possible permutations of data.");
      String permText2 = String.format("Compute %1s random permutations of data    ", numRandTrials);
      RadioButton permTypeRandom = new RadioButton(permText2);
      ToggleGroup permGroup = new ToggleGroup();
      permTypeAll.setToggleGroup(permGroup);
      permTypeRandom.setToggleGroup(permGroup);
      permTypeRandom.setSelected(true);

      // change button
      Button changeButton = new Button("Change the number of random permutations");

      // permutation separator
      Separator frameMiddle = new Separator();

      // pack the permutation elements
      permutationList.getChildren().addAll(permLabel1, permTypeAll, permTypeRandom, changeButton);

      // --- statistic type ------------------------------
      VBox statList = new VBox(5.0);
      statList.setAlignment(Pos.CENTER_LEFT);

      RadioButton statTypeDiff = new RadioButton("Analyze Mean Difference");
      RadioButton statTypeRank = new RadioButton("Analyze Rank-Sum Difference");
      ToggleGroup statGroup = new ToggleGroup();
      statTypeDiff.setToggleGroup(statGroup);
      statTypeRank.setToggleGroup(statGroup);
      statTypeDiff.setSelected(true);

      // separator
      Separator frameMid2 = new Separator();

      // pack the statList elements
      statList.getChildren().addAll(statTypeDiff, statTypeRank);

      dialogFrame.getChildren().addAll(permutationList, frameMiddle, statList, frameMid2);

      // --- action box ------------------------------
      HBox actionBox = new HBox(15);
      actionBox.setAlignment(Pos.CENTER);

      Button okButton = new Button("Begin");
      Button cancelButton = new Button("Cancel");

      actionBox.getChildren().addAll(okButton, cancelButton);

      dialogFrame.getChildren().add(actionBox);

      // --- action separator ------------------------------
      Separator frameBottom = new Separator();

      // --- progress ------------------------------
      HBox progressbox = new HBox(5.0);
      progressbox.setAlignment(Pos.CENTER);
      Label progressLabel = new Label("Progress: ");
      pBar = new ProgressBar();
      pBar.setProgress(0);
      pBar.setPrefSize(200, 20);

      progressbox.getChildren().addAll( progressLabel, pBar);

      // --- working label --------------------------
      workPanel = new HBox();
      workPanel.setAlignment(Pos.CENTER);

      workLabel = new Label("Ready.");

      workPanel.getChildren().add(workLabel);

      dialogFrame.getChildren().addAll(frameBottom, workPanel, progressbox);

      // --- scene ------------------------------
      Scene nextScene = new Scene(dialogFrame);

      // --- css file ------------------------------
      URL url = StatsHomework.class.getResource("StatDialogs.css");
      String css = url.toExternalForm();
      nextScene.getStylesheets().add(css);

      // --- stage ------------------------------
      dialogStage = new Stage();
      dialogStage.setResizable(true);
      dialogStage.setScene(nextScene);


      // --- logic ---------------------------
      cancelButton.setOnAction((ActionEvent e) -> {
         done = false;
         stopPerms = true;

         // exit
         dialogStage.close();
      });

      // Escape and Enter fire the Cancel and Begin buttons, so keyboard and mouse share one
      // handler each.
      nextScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
         public void handle( KeyEvent ke) {
            String pressedKey = ke.getCode().toString();

            if (pressedKey.equals("ESCAPE"))
               cancelButton.fire();

            if (pressedKey.equals("ENTER"))
               okButton.fire();
         }
      });

      permTypeAll.setOnAction((ActionEvent e) -> {
         testType = 1;
      });

      permTypeRandom.setOnAction((ActionEvent e) -> {
         testType = 2;
      });

      statTypeDiff.setOnAction( (ActionEvent e) -> {
         statType = 1;
      });

      statTypeRank.setOnAction( (ActionEvent e) -> {
         statType = 2;
      });

      // The size check uses the count for the selected mode; any answer other than 1 from the
      // Yes/No dialog abandons the run.
      okButton.setOnAction( (ActionEvent e) -> {
         int goAhead = 0;

         if (testType == 2)
            if (numRandTrials > tooManyTrials)
               goAhead = 1;

         if (testType == 1)
            if (totNumTrials > tooManyTrials)
               goAhead = 1;

         int docont = 1;

         if (goAhead != 0) {
            MyDialogs md = new MyDialogs();
            int yn = md.YesNo(1,"Large N",
                    "This analysis will involve a very large \n" +
                            "number of permutations of the data.  Are \n" +
                            "you sure that you would like to do this?");

            docont = 1;
            if (yn != 1)
               docont = 0;
         }


         if (docont != 0) {
            done = false;
            stopPerms = false;
            // ok to continue
            // first, get rid of old text label
            workPanel.getChildren().remove(workLabel);

            // update the label text
            workLabel.setText("Working...");
            workLabel.setTextFill(Color.GREEN);

            workPanel.getChildren().add(workLabel);

            // Keeping Begin disabled stops a second task from starting against the same shared
            // arrays.
            okButton.setDisable(true);
            runPerms();
         }
      });

      changeButton.setOnAction( (ActionEvent e) -> {
         MyDialogs md = new MyDialogs();
         // A null result leaves the count unchanged; text that is not a long resets it to 100000.
         String result = md.Input("Number of Permutations?","Enter number of random permutations to perform:");

         int nToken = 1;
         if (result != null) {
            try {
               numRandTrials = Long.parseLong(result.trim());
            } catch (NumberFormatException err) {
               nToken = 0;
            }

            if (nToken == 0)
               numRandTrials = 100000;
         }

         String permText3 = String.format("Compute %1s random permutations of data", numRandTrials );
         permTypeRandom.setText(permText3);
         permTypeRandom.setSelected(true);

         // testType is set directly because setSelected alone does not fire the radio button's
         // action handler.
         testType = 2;

      });

      dialogStage.setTitle("2 Related Samples");
      dialogStage.showAndWait();
   }

   /**
    * Loads the pairs, computes the observed values and starts the chosen test; the test methods
    * return as soon as their thread starts.
    */
   public void runPerms()  { ///////////////////////////////////////////////////////////////////////////////

      // load data for processing
      int iCnt = data[0].size();

      xData = new PDataClass[iCnt];
      yData = new PDataClass[iCnt];
      oXData = new PDataClass[iCnt];
      oYData = new PDataClass[iCnt];
      dData = new PDataClass[iCnt];

      N = 0;

      for (int i = 0; i < iCnt; i++) {
         boolean validRow = true;

         // A row is kept only if both values pass UniStat.isValid and are not equal.
         if (!UniStat.isValid(data[0].get(i))) {
            validRow = false;
         }
         if (!UniStat.isValid(data[1].get(i))) {
            validRow = false;
         }
         // Dropping equal pairs keeps zero differences out, so a swap always reverses the sign of
         // a pair's difference.
         if (UniStat.getDouble(data[0].get(i)).doubleValue() == UniStat.getDouble(data[1].get(i))) {
            validRow = false;
         }
         if (validRow) {
            // value, rank, sign
            xData[N] = new PDataClass( UniStat.getDouble(data[0].get(i)), i, 0.0 );
            oXData[N] = new PDataClass( UniStat.getDouble(data[0].get(i)), i, 0.0 );
            yData[N] = new PDataClass( UniStat.getDouble(data[1].get(i)), i, 0.0);
            oYData[N] = new PDataClass( UniStat.getDouble(data[1].get(i)), i, 0.0 );
            dData[N] = new PDataClass( 0.0, i, 0.0 );
            N++;
         }
      }

      // Compute Sum-Rank
      sumRank = computeSumRank();

      if (statType == 1)
         criterion = computeMeanDiff();
      else
         criterion = computeSignRank();


      if (testType == 1) {
         allTtest();
      } else {
         randTtest();
      }

      // close the dialog if the analysis has already finished
      if (done)
         dialogStage.close();

   }

   /**
    * Exhaustive test: visits each swap pattern the generator produces, so counter ends equal to
    * the number of patterns unless stopped.
    */
   private void allTtest() {  //////////////////////////////////////////////

      Task<Void> task = new Task<Void>() {
         @Override
         public Void call() {

            double observed = 0;
            // An observed value of exactly 0 counts as positive, matching how a zero trial
            // statistic is signed in the loop.
            int requiredSign = 1;

            if (statType == 1) {
               observed = computeMeanDiff();
               if (observed < 0.0) {
                  requiredSign = -1;
               }
            } else if (statType == 2) {
               observed = computeSignRank();
               if (observed < 0.0) {
                  requiredSign = -1;
               }
            }

            double stat = 0;
            int currentSign = 1;

            // compute all possibilities of sign permutation

            // compute Binary Combinations of N to see which swaps should be done
            BinCombGenerator generator = new BinCombGenerator(N);

            counter = 0;  // counter (all trials)
            critical1 = 0;  // count of trials in the same direction as the criterion
            critical2 = 0;  // count of trials in the opposite direction of the criterion

            // loop through all
            while (generator.hasMore()) {
               counter++;

               if (stopPerms) {
                  done = false;
                  break;
               }

               // updateProgress may be called from this worker thread; the bound progress bar
               // follows it on the FX thread.
               updateProgress(counter, totNumTrials);

               int[] binarray = generator.getNext();

               // binarray determines if the x,y value should be swapped
               for (int j = 0; j < N; j++) {

                  // binarray[j] == 0, then x,y unchanged
                  if (binarray[j] == 0) {
                     xData[j].x = oXData[j].x;
                     yData[j].x = oYData[j].x;
                  } else {
                     xData[j].x = oYData[j].x;
                     yData[j].x = oXData[j].x;
                  }
               }

               if (statType == 1) {
                  stat = computeMeanDiff();

                  if (stat < 0.0)
                     currentSign = -1;
                  else
                     currentSign = 1;
               } else if (statType == 2) {
                  stat = computeSignRank();

                  if (stat < 0.0)
                     currentSign = -1;
                  else
                     currentSign = 1;
               }

               // count the number in the criterion's direction that are extreme
               if ((currentSign == requiredSign) && (Math.abs(stat) >= Math.abs(observed)))
                  critical1++;
               else if ((currentSign != requiredSign) && (Math.abs(stat) >= Math.abs(observed)))
                  critical2++;

           } // endwhile loop
            return null ;

         } // end call

      };

      // This handler runs on the FX application thread after call returns; closing the stage ends
      // showAndWait.
      task.setOnSucceeded(e -> {

         done = true;
         dialogStage.close();
      });

      // Bind progress property
      pBar.progressProperty().bind(task.progressProperty());

      // Start the task
      new Thread(task).start();

   }


   /**
    * Random test: like allTtest, except each trial draws an independent swap decision for every
    * pair.
    */
   private void randTtest() {    //////////////////////////////////////////////

      Task<Void> task = new Task<Void>() {
         @Override
         public Void call() {

            double observed = 0;
            int requiredSign = 1;

            // counter is reset inside the task, so a rerun starts from zero; each trial then adds
            // one.
            counter = 0;

            if (statType == 1) {
               observed = computeMeanDiff();

               if (observed < 0.0) {
                  requiredSign = -1;
               }
            } else if (statType == 2) {
               observed = computeSignRank();

               if (observed < 0.0) {
                  requiredSign = -1;
               }
            }

            double stat = 0;
            int currentSign = 0;

            Random rn = new Random();

            critical1 = 0;      // count of trials in the same direction as the criterion
            critical2 = 0;      // count of trials in the opposite direction of the criterion

            // loop through all trials
            for (long trialNum = 0; trialNum < numRandTrials; trialNum++) {
               counter++;

               if (stopPerms) {
                  done = false;
                  break;
               }

               updateProgress(trialNum, numRandTrials);

               // a random draw determines if the x,y value should be swapped
               for (int j = 0; j < N; j++) {
                  // draw > 0, then x,y unchanged
                  // otherwise they are swapped
                  double nG = rn.nextGaussian();

                  if (nG > 0) {
                     xData[j].x = oXData[j].x;
                     yData[j].x = oYData[j].x;
                  } else {
                     xData[j].x = oYData[j].x;
                     yData[j].x = oXData[j].x;
                  }
               }

               if (statType == 1) {
                  stat = computeMeanDiff();

                  if (stat < 0.0)
                     currentSign = -1;
                  else
                     currentSign = 1;
               } else if (statType == 2) {
                  stat = computeSignRank();

                  if (stat < 0.0)
                     currentSign = -1;
                  else
                     currentSign = 1;
               }

               // count the number in the criterion's direction that are extreme
               if ((currentSign == requiredSign) && (Math.abs(stat) >= Math.abs(observed)))
                  critical1++;
               else if ((currentSign != requiredSign) && (Math.abs(stat) >= Math.abs(observed)))
                  critical2++;

            } // end for loop

            return null;

         }

      };

      task.setOnSucceeded(e -> {

         done = true;
         dialogStage.close();
      });

      // Bind progress property
      pBar.progressProperty().bind(task.progressProperty());

      // Start the task
      new Thread(task).start();

   }

   /**
    * Mean of x - y over the N pairs. For differences 1, 2 and -0.5 the sum is 2.5 and the mean
    * 0.8333333, rounded to 0.833333.
    */
   private double computeMeanDiff( ) {
      double mean = 0;
      for (int i = 0; i < N; i++)
         mean += xData[i].x - yData[i].x;
      // Rounding to six decimals lets statistics that differ only by floating-point summation
      // error compare equal in the >= test. With N of zero, the NaN from 0/0 rounds to 0.
      mean = Math.round(mean / N * 1000000) / 1000000.;

      return mean;

   }

   /**
    * Wilcoxon-style signed-rank sum: absolute differences are ranked with ties averaged, then each
    * rank is added with the sign of its difference.
    */
   private double computeSignRank( ) {
      Double srank = 0.0, diff;

      for (int i = 0; i < N; i++) {
         diff = xData[i].x - yData[i].x;
         dData[i].x = Math.abs(diff);
         if (diff < 0) {
            dData[i].sign = -1.0;
         } else {
            dData[i].sign = 1.0;
         }
      }

      // Only the first N slots are sorted by absolute difference. The objects move, so slot i no
      // longer matches row i; this does not matter because every call rewrites x and sign in each
      // slot first.
      Arrays.sort(dData, 0, N);

      RankDData(N);

      srank = 0.;

      // For sorted absolute differences 1, 2, 2, 3 with signs +, -, +, + and ranks 1, 2.5, 2.5, 4,
      // the sum is 1 - 2.5 + 2.5 + 4 = 5.
      for (int i = 0; i < N; i++)
         srank += dData[i].rank * dData[i].sign;

      srank = Math.round(srank * 1000000.) / 1000000.;

      return (Double) srank;
   }

   /**
    * Uses the same ranking as computeSignRank but keeps the positive and negative totals apart; in
    * the example above they are 7.5 and 2.5, whose difference is the signed-rank sum of 5.
    */
   private double[] computeSumRank( ) {

      double rksum[] = new double[2];

      // signed differences between the X and Y data points
      for (int i = 0; i < N; i++) {
         double diff = xData[i].x - yData[i].x;
         dData[i].x = Math.abs(diff);
         if (diff < 0.0) {
            dData[i].sign = -1.0;
         } else {
            dData[i].sign = 1.0;
         }
      }

      Arrays.sort(dData, 0, N);

      RankDData(N);

      rksum[0] = 0.0;
      rksum[1] = 0.0;

      for (int i = 0; i < N; i++) {
         if (dData[i].sign > 0.0)
            rksum[0] += dData[i].rank;
         else
            rksum[1] += dData[i].rank;
      }

      return rksum;

   }

   /**
    * Assigns 1-based ranks to the sorted dData[0..N-1], averaging over runs of equal values. Here
    * i is the 1-based rank of entry i-1. Tracing 1, 2, 2, 3 gives: entry 0 gets 1; entries 1 and 2
    * tie, giving rksum 5 over add 2 = 2.5; entry 3 gets N = 4.
    */
   private void RankDData( int N) {
      int i = 1;

      while (i < N) {
         double dd1 = dData[i - 1].x;

         if (dd1 == dData[i].x) { // equal series encountered

            int start = i;
            int stop = 0;
            double add = 2.;

            // rksum starts at i + (i+1), the ranks of the first two tied entries at indices i-1
            // and i.
            int r1 = i + i + 1;
            double rksum = r1;

            while (stop == 0) {
               // Each pass tests index i+add-1, the entry after the tie found so far. On a match,
               // add counts it and rksum gains its rank; otherwise the run ends.
               if (i + (int) Math.round(add) <= N) {
                  r1 = i + (int) Math.round(add) - 1;

                  if (dd1 == dData[r1].x) {
                     add += 1.;
                     rksum += (double) i + add - 1.;
                  } else
                     stop = i + (int) Math.round(add);
               } else
                  stop = i + (int) Math.round(add);
            }
            double avgrank = rksum / add;

            // Runs add times and gives each tied entry from index i-1 onward the average. When i
            // reaches N, the last entry gets N, and the final pass overwrites that with the
            // average if the tie runs to the end.
            for (int j = start; j < stop; j++) {
               dData[j - 1].rank = avgrank;
               i++;
               if (i == N)
                  dData[i - 1].rank = N;
            }
         } else { // series is not equal
            // An untied entry at index i-1 gets rank i; once i reaches N, the last entry gets rank
            // N.
            dData[i - 1].rank = i;
            i++;
            if (i == N)
               dData[i - 1].rank = i;
         }
      }

   }

   /**
    * Trials in the observed statistic's direction whose absolute value is at least the observed
    * absolute value.
    */
   public long getCritical1() {
      return critical1;
   }

   /**
    * Trials in the opposite direction that meet the same size condition.
    */
   public long getCritical2() {
      return critical2;
   }

   public int getN() {
      return N;
   }

   /**
    * Trials run by the last task, including a partial count if it was stopped.
    */
   public long getTrials() {
      return this.counter;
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


   //////////////////////////////////////////////////////////////////////////////////
   ////////////////////////// INNER CLASS ///////////////////////////////////////////
   //////////////////////////////////////////////////////////////////////////////////

   class PDataClass implements Comparable {
      /**
       * x holds a sample value or an absolute difference, rank a row index or a computed rank, and
       * sign ±1.0 in dData.
       */
      double x, rank, sign;

      public PDataClass(double newX, double newRank, double newSign) {
         x = newX;
         rank = newRank;
         sign = newSign;
      }

      /**
       * Orders ascending by x, which is the key Arrays.sort uses in the ranking methods; equal x
       * values return 0.
       */
      public int compareTo(Object o) {
         PDataClass pdc = (PDataClass) o;

         if (this.x < pdc.x)
            return -1;
         else if (this.x > pdc.x)
            return 1;
         else
            return 0;
      }

   } // end class

}
