/*
 * Runs a permutation test of the correlation between two string columns, data[0] and data[1], from
 * a JavaFX dialog. displayRM2Diag builds the dialog and blocks in showAndWait. Begin calls
 * runPerms, which keeps rows valid in both columns, ranks them and computes the observed
 * statistic. It then hands the loop to allTtest or randTtest on a background Task. The Task
 * shuffles xData against a fixed yData and counts extreme arrangements into critical1 and
 * critical2. The FX thread and the worker share the data arrays, counters and the done and
 * stopPerms flags, and callers read the results through the getters after the dialog closes.
 */
package org.jalsanor.Statistics.PermutationTests;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javafx.concurrent.Task;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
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

public class PermCorr_Work {

    private long numRandTrials = 100000L; // Default permutations for random mode
    /**
     * Set to N! of the full row count of data[0], counting rows that runPerms later drops as
     * invalid; allTtest uses it as the progress total.
     */
    private long totNumTrials;            // Calculated total possible permutations
    /**
     * Either mode whose planned number of passes exceeds this value needs a Yes from the YesNo
     * dialog before runPerms starts.
     */
    private long tooManyTrials = 100000000L; // Threshold for confirmation dialog

    private int testType = 2; // 1 = All Permutations, 2 = Random Permutations
    private int statType = 1; // 1 = Pearson's r, 2 = Spearman's Rho

    /**
     * Set by runPerms; only xData[0..N-1], yData[0..N-1] and oData[0..N-1] are filled, although
     * the arrays are sized to every row.
     */
    private int N;                       // N = number of valid data pairs
    private double criterion;            // The value of r or Rho of original data

    /**
     * Both come from the unpermuted ranks; IS is the sum of squared rank differences that Rho is
     * built from.
     */
    private double Rho, IS;              // Statistics
    /**
     * Incremented once per worker pass, including a pass that finds stopPerms set and breaks;
     * randTtest resets it to 0, allTtest does not.
     */
    private long counter;                // Loop counter
    /**
     * critical1 counts passes whose statistic has the observed sign and at least the observed
     * magnitude; critical2 counts the same magnitude test with the opposite sign.
     */
    private long critical1, critical2;

    private ArrayList<String>[] data;    // Storage for input data
    private int[] n;

    private ProgressBar pBar;
    private Stage dialogStage;
    /**
     * Set true only by a task's onSucceeded handler; isDone exposes it to the caller once
     * showAndWait returns.
     */
    private boolean done = false;
    /**
     * Written on the FX thread by Cancel and polled by the worker at the top of every pass.
     */
    private boolean stopPerms = false;

    private HBox workPanel;              // "Working..." indicator box
    private Label workLabel;             // "Working..." label

    // Data containers
    PDataClass[] xData;
    /**
     * yData stays in original row order for the whole test; only xData is rearranged, so each pass
     * pairs a shuffled x with a fixed y.
     */
    PDataClass[] yData;
    /**
     * Holds the x entries in original row order with their ranks; allTtest copies it back into
     * xData after each pass so every enumerated arrangement starts from the same order.
     */
    PDataClass[] oData;

    /**
     * Builds and shows the modal configuration dialog; the call blocks until Cancel or a finished
     * task closes dialogStage.
     */
    public void displayRM2Diag(ArrayList<String>[] data) {

        this.data = data;

        //--------------------------------------------------------
        // UI SETUP: Root Panel & Style
        //--------------------------------------------------------
        VBox rootPanel = new VBox(10);
        rootPanel.setPadding(new Insets(10, 10, 10, 10));
        rootPanel.setAlignment(Pos.CENTER);

        Label title = new Label("Correlation");
        title.getStyleClass().add("dialogTitle");

        Separator xSeparator = new Separator();
        rootPanel.getChildren().addAll(title, xSeparator);

        //--------------------------------------------------------
        // SECTION 1: Permutation Options (All vs. Random)
        //--------------------------------------------------------
        VBox permPanel = new VBox(5);
        permPanel.setAlignment(Pos.CENTER_LEFT);

        // Calculate N!
        BigInteger totalPerms = nFact(data[0].size());
        // BigInteger.longValue keeps only the low 64 bits, so this count is exact only while N!
        // fits in a long, i.e. up to 20 rows.
        totNumTrials = totalPerms.longValue();
        String text01 = String.format("Total # of possible permutations: %1s", totalPerms);
        Label lblTotal = new Label(text01);

        RadioButton btnAll = new RadioButton("Compute all possible permutations of data.");

        String allText = String.format("Compute %1s random permutations of data    ", numRandTrials);
        RadioButton btnRand = new RadioButton(allText);

        ToggleGroup tgXType = new ToggleGroup();
        btnAll.setToggleGroup(tgXType);
        btnRand.setToggleGroup(tgXType);
        // Matches the initial testType of 2; the radio handlers keep testType in step only when
        // the user clicks.
        btnRand.setSelected(true); // Default to Random

        Button btnChangeNum = new Button("Change the number of random permutations");

        Separator xSeparator01 = new Separator();
        permPanel.getChildren().addAll(lblTotal, btnAll, btnRand, btnChangeNum);

        //--------------------------------------------------------
        // SECTION 2: Statistic Options (Pearson vs. Spearman)
        //--------------------------------------------------------
        VBox statPanel = new VBox(5);
        statPanel.setAlignment(Pos.CENTER_LEFT);

        Label lblType = new Label("Type of analysis to perform:");

        RadioButton btnPearson = new RadioButton("Analyze Pearson Correlation");
        RadioButton btnSpearman = new RadioButton("Analyze Spearman Correlation");
        ToggleGroup tgYType = new ToggleGroup();
        btnPearson.setToggleGroup(tgYType);
        btnSpearman.setToggleGroup(tgYType);
        btnPearson.setSelected(true);

        Separator xSeparator02 = new Separator();
        statPanel.getChildren().addAll(btnPearson, btnSpearman);

        rootPanel.getChildren().addAll(permPanel, xSeparator01, statPanel, xSeparator02);

        //--------------------------------------------------------
        // BUTTONS: Begin / Cancel
        //--------------------------------------------------------
        HBox hbButtons = new HBox(15);
        hbButtons.setAlignment(Pos.CENTER);
        Button btnBegin = new Button("Begin");
        Button btnCancel = new Button("Cancel");
        hbButtons.getChildren().addAll(btnBegin, btnCancel);
        rootPanel.getChildren().add(hbButtons);

        //--------------------------------------------------------
        // PROGRESS: Bar & Working Indicator
        //--------------------------------------------------------
        Separator xSeparator03 = new Separator();

        HBox hbPB = new HBox(5);
        hbPB.setAlignment(Pos.CENTER);
        Label lblPB = new Label("Progress: ");
        pBar = new ProgressBar();
        pBar.setProgress(0);
        pBar.setPrefSize(200, 20);
        hbPB.getChildren().addAll(lblPB, pBar);

        workPanel = new HBox();
        workPanel.setAlignment(Pos.CENTER);
        workLabel = new Label("Ready.");
        workPanel.getChildren().add(workLabel);

        // Add progress components to root panel
        rootPanel.getChildren().addAll(xSeparator03, workPanel, hbPB);

        //--------------------------------------------------------
        // SCENE & STAGE SETUP
        //--------------------------------------------------------
        Scene scene = new Scene(rootPanel);
        // Stylesheet is looked up relative to the StatsHomework class's package.
        String diagStyle = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        scene.getStylesheets().add(diagStyle);

        dialogStage = new Stage();
        dialogStage.setResizable(true);
        dialogStage.setScene(scene);

        //--------------------------------------------------------
        // ACTIONS
        //--------------------------------------------------------

        btnCancel.setOnAction((e) -> {
            stopPerms = true;
            done = false;
            dialogStage.close();
        });

        // Escape acts as Cancel and Enter as Begin; ButtonBase.fire does nothing on a disabled
        // button, so Enter cannot restart a run once Begin is disabled.
        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            public void handle(KeyEvent event) {
                String key = event.getCode().toString();
                if (key.equals("ESCAPE"))
                    btnCancel.fire();
                if (key.equals("ENTER"))
                    btnBegin.fire();
            }
        });

        btnAll.setOnAction((e) -> testType = 1);
        btnRand.setOnAction((e) -> testType = 2);
        btnPearson.setOnAction((e) -> statType = 1);
        btnSpearman.setOnAction((e) -> statType = 2);

        btnBegin.setOnAction((e) -> {
            int largeN = 0;

            // Compares the pass count of the selected mode only, so a huge N! does not prompt
            // while random mode is chosen.
            if (((testType == 2) && (numRandTrials > tooManyTrials)) ||
                ((testType == 1) && (totNumTrials > tooManyTrials)))
                largeN = 1;

            int proceed = 1;
            if (largeN == 1) {
                MyDialogs jd = new MyDialogs();
                int result = jd.YesNo(1, "Large N",
                        "This analysis will involve a very large \n" +
                        "number of permutations of the data.  Are \n" +
                        "you sure that you would like to do this?");
                // Any YesNo result other than 1 leaves proceed at 0 and aborts the start.
                proceed = 0;
                if (result == 1)
                    proceed = 1;
            }
            if (proceed == 1) {
                done = false;
                stopPerms = false;

                workPanel.getChildren().remove(workLabel);
                workLabel.setText("Working...");
                workLabel.setTextFill(Color.GREEN);
                workPanel.getChildren().add(workLabel);

                // runPerms returns as soon as the worker thread starts, so disabling Begin is what
                // prevents a second concurrent run over the same arrays.
                btnBegin.setDisable(true);
                runPerms();
            }
        });

        btnChangeNum.setOnAction((e) -> {
            MyDialogs jd = new MyDialogs();
            String s = jd.Input("Number of Permutations?", "Enter number of random permutations to perform:");
            boolean doIt = true;

            if (s != null) {
                try {
                    // Any parsable long is accepted; zero or a negative value makes the random
                    // loop run no passes.
                    numRandTrials = Long.parseLong(s.trim());
                } catch (NumberFormatException nfe) {
                    doIt = false;
                }
                if (!doIt)
                    numRandTrials = 100000L;
            }
            btnRand.setText(String.format("Compute %1s random permutations of data", numRandTrials));
            // setSelected does not fire the button's action handler, so testType is set explicitly
            // below.
            btnRand.setSelected(true);
            testType = 2;
        });

        dialogStage.setTitle("Correlation");
        dialogStage.showAndWait();
    }

    public void runPerms() {

        // 1. Extract Valid Data
        int pnts = data[0].size();

        // Sized to every row; rows that fail validation leave trailing null slots beyond N.
        xData = new PDataClass[pnts];
        yData = new PDataClass[pnts];
        oData = new PDataClass[pnts];

        N = 0;
        for (int i = 0; i < pnts; i++) {
            if (UniStat.isValid(data[0].get(i)) &&
                UniStat.isValid(data[1].get(i))) {

                // oPosition records the source row so the arrays can be sorted back into row order
                // after ranking; xData and oData get separate objects with equal fields.
                xData[N] = new PDataClass(UniStat.getDouble(data[0].get(i)), i, 0, 0);
                oData[N] = new PDataClass(UniStat.getDouble(data[0].get(i)), i, 0, 0);
                yData[N] = new PDataClass(UniStat.getDouble(data[1].get(i)), i, 0, 0);
                N++;
            }
        }

        // 2. Initial Ordering
        for (int i = 0; i < N; i++) {
            // position is the sort key of PDataClass; loading the value into it makes the sort
            // below order entries ascending by value for ranking.
            xData[i].position = xData[i].x;
            yData[i].position = yData[i].x;
        }
        Arrays.sort(xData);
        Arrays.sort(yData);

        // 3. Ranking & Reordering
        RankXData(N);
        // Each column is ranked on its own sorted order, so x and y ranks are independent; a
        // single pair (N of 1) keeps its constructor rank of 0 because the ranking loop never
        // runs.
        RankYData(N);

        // Resetting position to the source row and re-sorting restores row order, so index i again
        // pairs x and y from the same row.
        for (int i = 0; i < N; i++) {
            xData[i].position = xData[i].oPosition;
            yData[i].position = yData[i].oPosition;
        }
        Arrays.sort(xData);
        Arrays.sort(yData);

        // Copies ranks into the reference copy because allTtest restores xData from oData, and
        // computeRho needs the ranks there.
        for (int i = 0; i < N; i++)
            oData[i].rank = xData[i].rank;

        // 4. Compute Initial Statistics
        Rho = computeRho();
        IS = computeIS();

        // criterion is what the caller reports; the tasks recompute the same statistic from the
        // still-unpermuted xData as their threshold.
        if (statType == 1)
            criterion = computeR();
        else
            criterion = computeRho();

        // 5. Run Simulation
        if (testType == 1)
            allTtest();
        else
            randTtest();

        if (done)
            dialogStage.close();
    }

    /**
     * Enumerates every arrangement that PermutationGenerator yields for N entries and tests each
     * one on a background thread.
     */
    private void allTtest() {
        Task<Void> task = new Task<Void>() {
            @Override public Void call() {

                double critical = 0;
                int sign = 1;

                if (statType == 1) {
                    critical = computeR();
                    // A statistic of exactly 0 counts as positive here and in statSign below, so a
                    // zero criterion compares with the positive side.
                    if (critical < 0) sign = -1;
                } else if (statType == 2) {
                    critical = computeRho();
                    if (critical < 0) sign = -1;
                }

                double r = 0;
                int counter2 = 0;
                PermutationGenerator x = new PermutationGenerator(N);
                int[] indices;
                critical1 = critical2 = 0;
                double statistic = 0;
                int statSign = 1;

                while (x.hasMore()) {
                    counter++;

                    if (stopPerms) {
                        done = false;
                        break;
                    }

                    // Progress is counter over totNumTrials; updateProgress may be called from the
                    // worker thread.
                    updateProgress(counter, totNumTrials);
                    indices = x.getNext();

                    // Giving element indices[i] the key i and sorting puts it at slot i; e.g.
                    // indices {2,0,1} turns xData {a,b,c} into {c,a,b}.
                    for (int i = 0; i < N; i++)
                        xData[indices[i]].position = i;
                    Arrays.sort(xData);

                    if (statType == 1) {
                        statistic = computeR();
                        if (statistic < 0) statSign = -1; else statSign = 1;
                    } else if (statType == 2) {
                        statistic = computeRho();
                        if (statistic < 0) statSign = -1; else statSign = 1;
                    }

                    // Magnitude uses >=, so the original arrangement itself is counted; e.g.
                    // critical r = -0.6 with a pass of 0.7 adds to critical2, with -0.6 to
                    // critical1.
                    if ((statSign == sign) && (Math.abs(statistic) >= Math.abs(critical)))
                        critical1++;
                    else if ((statSign != sign) && (Math.abs(statistic) >= Math.abs(critical)))
                        critical2++;

                    // After the first pass xData and oData hold the same objects; the sort above
                    // rearranges only xData's slots, so copying oData's slots back restores row
                    // order.
                    for (int k = 0; k < N; k++)
                        xData[k] = oData[k];
                }
                return null;
            }
        };

        // Runs on the FX thread once call returns, which also happens after a break on stopPerms.
        task.setOnSucceeded((e) -> {
            done = true;
            dialogStage.close();
        });

        // Binding lets the worker's updateProgress drive the bar without touching the control from
        // the background thread.
        pBar.progressProperty().bind(task.progressProperty());
        new Thread(task).start();
    }

    /**
     * Runs numRandTrials random shuffles of xData on a background thread and classifies each as
     * allTtest does.
     */
    private void randTtest() {
        Task<Void> task = new Task<Void>() {
            @Override public Void call() {

                double critical = 0;
                int sign = 1;

                if (statType == 1) {
                    critical = computeR();
                    if (critical < 0) sign = -1;
                } else if (statType == 2) {
                    critical = computeRho();
                    if (critical < 0) sign = -1;
                }

                // Unseeded, so two runs on the same data give different counts.
                Random rand = new Random();
                critical1 = critical2 = 0;
                double statistic = 0;
                int statSign = 0;
                counter = 0;

                for (long i = 0; i < numRandTrials; i++) {
                    counter++;
                    if (stopPerms) {
                        done = false;
                        break;
                    }

                    updateProgress(i, numRandTrials);

                    for (int j = 0; j < N; j++)
                        xData[j].position = rand.nextDouble();
                    Arrays.sort(xData);

                    if (statType == 1) {
                        statistic = computeR();
                        if (statistic < 0) statSign = -1; else statSign = 1;
                    } else if (statType == 2) {
                        statistic = computeRho();
                        if (statistic < 0) statSign = -1; else statSign = 1;
                    }

                    if ((statSign == sign) && (Math.abs(statistic) >= Math.abs(critical)))
                        critical1++;
                    else if ((statSign != sign) && (Math.abs(statistic) >= Math.abs(critical)))
                        critical2++;
                }
                return null;
            }
        };

        task.setOnSucceeded((e) -> {
            done = true;
            dialogStage.close();
        });

        pBar.progressProperty().bind(task.progressProperty());
        new Thread(task).start();
    }

    /**
     * Pearson r of xData[i].x against yData[i].x from running sums; e.g. x {1,2,3}, y {2,4,6}
     * gives varX 1, varY 4, covariance 2, r = 2/(1*2) = 1.
     */
    private double computeR() {
        double sumX = 0, sumY = 0, sumX2 = 0, sumY2 = 0, sumXY = 0, varX = 0;
        for (int i = 0; i < N; i++) {
            sumX += xData[i].x;
            sumY += yData[i].x;
            sumX2 += Math.pow(xData[i].x, 2);
            sumY2 += Math.pow(yData[i].x, 2);
            sumXY += xData[i].x * yData[i].x;
        }
        varX = (sumX2 - Math.pow(sumX, 2) / N) / (N - 1);
        double varY = (sumY2 - Math.pow(sumY, 2) / N) / (N - 1);
        // Rounding to six decimals makes arrangements with the same correlation, apart from
        // floating-point noise, compare equal in the >= tests.
        double r = Math.round(((sumXY - sumX * sumY / N) /
                (N - 1) / (Math.pow(varX, .5) * Math.pow(varY, .5))) * 1e6) / 1e6;
        return r;
    }

    /**
     * Spearman rho = 1 - 6*sum(d^2)/(N^3 - N) over paired ranks; e.g. x ranks {1,2,3} against y
     * ranks {3,2,1} give sum 8 and rho = 1 - 48/24 = -1.
     */
    private double computeRho() {
        double sum = 0;
        for (int i = 0; i < N; i++) {
            sum += Math.pow(xData[i].rank - yData[i].rank, 2);
        }
        double r = Math.round((1 - 6 * sum / (Math.pow(N, 3) - N)) * 1e6) / 1e6;
        return r;
    }

    private double computeIS() {
        Double sum = 0.0;
        for (int i = 0; i < N; i++) {
            sum += Math.pow(xData[i].rank - yData[i].rank, 2);
        }
        return sum;
    }

    /**
     * Assigns 1-based ranks to the first ps entries of xData, which must already be sorted
     * ascending by x; tied runs share the mean of their positions.
     */
    private void RankXData(int ps) {
        int i = 1;
        while (i < ps) {
            int first, last;
            double sum = 0, tot = 0;
            if (xData[i - 1].x == xData[i].x) {
                first = i;
                last = 0;
                tot = 2;
                // Seeds the tie sum with the ranks of the two matched entries, i and i+1; each
                // further match adds its own rank i + tot - 1.
                sum = i + i + tot - 1;
                while (last == 0) {
                    int v = i + (int) Math.round(tot);
                    if (v <= ps) {
                        if (xData[i - 1].x == xData[v - 1].x) {
                            tot++;
                            sum += i + tot - 1;
                        } else {
                            last = i + (int) Math.round(tot);
                        }
                    } else
                        last = i + (int) Math.round(tot);
                }
                // e.g. sorted values {5,5,7}: the run at i=1 gives sum 3 and tot 2, so both 5s get
                // 1.5, and reaching i == ps assigns the 7 rank 3.
                double avg = sum / tot;
                for (int k = first; k < last; k++) {
                    xData[k - 1].rank = avg;
                    i++;
                    // Covers the last entry when the loop is about to stop; a later pass of this
                    // inner loop overwrites it if that entry is itself part of the tie.
                    if (i == ps) {
                        xData[i - 1].rank = i;
                    }
                }
            } else {
                xData[i - 1].rank = i;
                i++;
                if (i == ps) {
                    xData[i - 1].rank = i;
                }
            }
        }
    }

    /**
     * Same tie-averaging ranking as RankXData, applied to the sorted yData.
     */
    private void RankYData(int ps) {
        int i = 1;
        while (i < ps) {
            int first, last;
            double sum = 0, tot = 0;
            if (yData[i - 1].x == yData[i].x) {
                first = i;
                last = 0;
                tot = 2;
                sum = i + i + tot - 1;
                while (last == 0) {
                    int v = i + (int) Math.round(tot);
                    if (v <= ps) {
                        if (yData[i - 1].x == yData[v - 1].x) {
                            tot++;
                            sum += i + tot - 1;
                        } else {
                            last = i + (int) Math.round(tot);
                        }
                    } else
                        last = i + (int) Math.round(tot);
                }
                double avg = sum / tot;
                for (int k = first; k < last; k++) {
                    yData[k - 1].rank = avg;
                    i++;
                    if (i == ps) {
                        yData[i - 1].rank = i;
                    }
                }
            } else {
                yData[i - 1].rank = i;
                i++;
                if (i == ps) {
                    yData[i - 1].rank = i;
                }
            }
        }
    }

    /**
     * critical1 + critical2 gives the count of passes at least as extreme as the criterion in
     * either direction.
     */
    public long getCritical1() { return critical1; }
    public long getCritical2() { return critical2; }
    public long getTrials() { return counter; }
    public double getRho() { return Rho; }
    public double getIS() { return IS; }
    public double getCriterion() { return criterion; }
    public int getTestType() { return testType; }
    public int getStatType() { return statType; }
    public boolean isDone() { return done; }

    /**
     * position serves as the sort key in three roles: the raw value while ranking, the source row
     * while restoring order, and the permutation slot or random key during testing.
     */
    class PDataClass implements Comparable {
        double x;
        int oPosition;
        double position;
        double rank;

        public PDataClass(double x, int oPosition, double position, double rank) {
            this.x = x;
            this.oPosition = oPosition;
            this.position = position;
            this.rank = rank;
        }

        @Override
        public int compareTo(Object o2) {
            PDataClass x1 = this;
            PDataClass x2 = (PDataClass) o2;
            if (x1.position < x2.position)
                return -1;
            if (x1.position > x2.position)
                return 1;
            return 0;
        }
    }

    /**
     * Exact factorial of pnts as a BigInteger, 1 for zero; e.g. 4 gives 1*2*3*4 = 24.
     */
    private BigInteger nFact(int pnts) {
        BigInteger f_tot;
        f_tot = BigInteger.ONE;
        for (int i = 1; i <= pnts; i++) {
            f_tot = f_tot.multiply(new BigInteger(Integer.toString(i)));
        }
        return f_tot;
    }
}
