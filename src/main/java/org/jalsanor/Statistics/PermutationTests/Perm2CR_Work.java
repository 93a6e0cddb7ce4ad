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
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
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

public class Perm2CR_Work {
    private long numRandTrials = 100000; // default number of random permutations
    private long totNumTrials;      // defines total number of possible permutations
    private long tooManyTrials = 100000000; // if more trials than this are to be computed, verify choice
    private int testType = 2; // defines which test to perform:  1=all permutations; 2=random sample
    private int statType = 1; // defines which stat to use:  1=mean difference; 2=sum ranks
    private int N;                         // defines total number of data values to permute
    private double criterion;              // value of the test statistic for the full sample
    private boolean done = false;          // determines when to drop the analysis dialog and return
    private boolean stopPerms = false;     // how this feature stops permutations when cancel is pressed
    private long counter = 0L;             // tracks number of trials done
    private long critical1;                // tabulates number of trials more extreme than observed
    private long critical2;                //   (plus or minus, depending on IV assignment scheme)
    private ArrayList<String>[] data;       // stores the original data
    private int[] n;                       // number of data values in each sample
    private double[] sumRank = new double[2];  // stores sum of the ranks
    private ProgressBar pBar;              // to display a progress bar while performing the analysis
    private Stage dialogStage;             // stage for the analysis dialog
    private Stage outStage;                // for the output samples dialog    
    private PDataClass[] pData;            // stores the data being permuted for the analysis
    private PDataClass[] oData;            // stores the original ordering of the data
    private CheckBox outData;
    private CheckBox writeScore;
    private CheckBox writeMeanDiff;
    private CheckBox writeMean;
    private CheckBox writeSD;
    private CheckBox writeT;
    private CheckBox writeSmRank;
    private CheckBox writeU;
    private ChoiceBox sampRoundChoice;     // to specify rounding of sample data
    private double[][] sampData;           // to store sampling data
    private double[][] meanData;           // to store mean data
    private double[] meanDiffData;         // to store mean diff data
    private double[][] sdData;             // to store standard deviation data
    private double[] tData;                // to store t statistic data
    private HBox workPanel;                // to flash status of computations
    private Label workLabel;               // same
    private DataManager myData;            // the current data set

    public Perm2CR_Work(){}
    
    public void displayBS2Diag(ArrayList<String>[] data, DataManager myData){
        // display a dialog asking for info on what type of rank test to perform
        // dialog consists of labels/radio buttons/buttons arranged vertically
        this.data = data;
        this.myData = myData;
        VBox dialogBox = new VBox( 10 );
        dialogBox.setPadding( new Insets( 10, 10, 10, 10 ) );
        dialogBox.setAlignment( Pos.CENTER );
        // -- title and separator
        Label titleLabel = new Label( "Two Independent Samples" );
        titleLabel.getStyleClass().add("dialogTitle");
        Separator titleSeparator = new Separator();
        dialogBox.getChildren().addAll( titleLabel, titleSeparator );
        // -- information about the total number of permutations and a random sampling option
        VBox permBox = new VBox( 5 );
        permBox.setAlignment( Pos.CENTER_LEFT );
        int group1Size = data[0].size();
        // BigInteger needed to deal with very large numbers, and re-convert to long later
        BigInteger tempCalc = nComb(group1Size+data[1].size(), group1Size);
        // longValue keeps only the low 64 bits, so totNumTrials equals the true count only when
        // that count fits in a long. The label below shows the full BigInteger.
        totNumTrials = tempCalc.longValue();
        String labText = String.format("Total # of possible permutations: %1s",tempCalc);
        Label countLabel = new Label(labText);
        // --- radio buttons to determine which type of test to perform
        RadioButton allPermsButton = new RadioButton("Compute all possible permutations of data.");
        labText = String.format("Compute %1s random permutations of data    ", numRandTrials);
        RadioButton randPermsButton = new RadioButton(labText);                //not bound
        ToggleGroup permToggle = new ToggleGroup();
        allPermsButton.setToggleGroup(permToggle);
        randPermsButton.setToggleGroup(permToggle);
        randPermsButton.setSelected(true);
        // --- button to determine the number of random permutations to perform
        Button numRandButton = new Button("Change the number of random permutations");
        Separator permSeparator = new Separator();
        permBox.getChildren().addAll( countLabel, allPermsButton, randPermsButton, numRandButton );
        // -- information about the type of IV and stat to analyze, plus output options
        VBox typeBox = new VBox( 5 );
        typeBox.setAlignment( Pos.CENTER_LEFT );
        // --- radio buttons to determine which type of statistic to perform
        Label labTxt2 = new Label("Type of analysis to perform:");
        RadioButton bsAnalOnMeans = new RadioButton("Analyze Mean Difference");                //not bound
        RadioButton bsAnalOnRank = new RadioButton("Analyze Rank-Sum Difference");                //not bound
        Separator typeSeparator = new Separator();
        outData = new CheckBox("Output Sample Data From This Analysis");
        ToggleGroup bsTypeToggle = new ToggleGroup();
        bsAnalOnMeans.setToggleGroup(bsTypeToggle);
        bsAnalOnRank.setToggleGroup(bsTypeToggle);
        bsAnalOnMeans.setSelected(true);
        Separator buttonSeparator = new Separator();
        typeBox.getChildren().addAll( bsAnalOnMeans, bsAnalOnRank, typeSeparator, outData );
        // -- put all the stuff together
        dialogBox.getChildren().addAll( permBox, permSeparator, typeBox, buttonSeparator );
        // -- next row for cancel and begin buttons
        HBox buttonBox = new HBox(15);
        buttonBox.setAlignment( Pos.CENTER );
        Button startButton = new Button("Begin");
        Button cancelButton = new Button("Cancel");
        buttonBox.getChildren().addAll( startButton, cancelButton );
        dialogBox.getChildren().add( buttonBox );
        // -- progress bar
        Separator statSeparator = new Separator();
        HBox pBarBox = new HBox(5);
        pBarBox.setAlignment( Pos.CENTER );
        Label progLabel = new Label("Progress: ");
        pBar = new ProgressBar();
        pBar.setProgress(0.0);
        pBar.setPrefSize(200,20);
        pBarBox.getChildren().addAll(progLabel, pBar);
        // -- an area to display whether the task is going or not
        workPanel = new HBox();
        workPanel.setAlignment( Pos.CENTER );
        workLabel = new Label("Ready.");
        workPanel.getChildren().add(workLabel);
        dialogBox.getChildren().addAll( statSeparator, workPanel, pBarBox );
        // -- put the box in a scene and display it
        Scene myScene = new Scene( dialogBox );
        String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        myScene.getStylesheets().add(css);
        // -- dialogStage is an instance variable so that it can be closed inside the listeners
        dialogStage = new Stage();
        dialogStage.setResizable(true);
        dialogStage.setScene( myScene );
        //----------- Button listeners
        cancelButton.setOnAction((ActionEvent e)->{
            stopPerms = true;
            done = false;
            dialogStage.close();
        });
        //! Key listener for the scene to detect escape key
        myScene.setOnKeyReleased(new EventHandler<KeyEvent>(){
            @Override
            public void handle(KeyEvent ke) {
                final String keyName = ke.getCode().toString();
                if (keyName.equals("ESCAPE")) {
                    stopPerms = true;
                    done = false;
                    dialogStage.close();
                }
            }
        });
        allPermsButton.setOnAction((ActionEvent e)->{ testType = 1; });
        randPermsButton.setOnAction((ActionEvent e)->{ testType = 2; });
        bsAnalOnMeans.setOnAction((ActionEvent e)->{ statType = 1; });
        bsAnalOnRank.setOnAction((ActionEvent e)->{ statType = 2; });
        //-----------End of Radio Button listeners
        startButton.setOnAction((ActionEvent e)->{
            boolean bigTrial = false;
            // Runs above tooManyTrials need a Yes in the confirmation dialog before they start.
            if(testType==2 && numRandTrials>tooManyTrials) bigTrial = true;
            if(testType==1 && totNumTrials>tooManyTrials) bigTrial = true;
            int result = 1; // user's response to large n dialog [1=yes]
            boolean runBigTrial = true;
            // If it's a really big task, verify that user really wants to run the trials
            if(bigTrial==true){
                MyDialogs md = new MyDialogs();
                result = md.YesNo(1, "Large N", "This analysis will involve a very large \nnumber of permutations of the data.  Are \nyou sure that you would like to do this?");
                if(result!=1) runBigTrial = false;
            }
            if(runBigTrial==true){
                done = false;
                stopPerms = false;
                workPanel.getChildren().remove(workLabel);
                workLabel.setText("Working...");
                workLabel.setTextFill(Color.GREEN);
                workPanel.getChildren().add(workLabel);
                // The start button stays disabled, so a second run cannot share pData and the
                // counters with one in progress.
                startButton.setDisable(true);
                runPerms();
            }
        });
        numRandButton.setOnAction((ActionEvent e)->{ 
            MyDialogs md = new MyDialogs();
            String response = md.Input("Number of Permutations?", "Enter number of random permutations to perform:");
            Long tempLong;
            boolean tryConvert = true;
            // A null response leaves numRandTrials unchanged; text that is not a long sets it to
            // 10000.
            if(response != null){
                try {
                    tempLong = Long.parseLong(response.trim());
                    numRandTrials =  tempLong;
                    } catch (NumberFormatException e1) { tryConvert = false; }
                if(tryConvert==false) numRandTrials = 10000;
            }
            randPermsButton.setText(String.format("Compute %1s random permutations of data",numRandTrials));
            // setSelected does not fire the button's action handler, so testType is set here
            // directly.
            randPermsButton.setSelected(true);
            testType = 2;
        });
        // -- start the program up
        dialogStage.setTitle("2 Independent Samples");
        dialogStage.showAndWait();
    }

    //==================================================================================
    public void runPerms(){
        //this is the driver for the analysis code
        // -- count up the number of valid data elements and make place for them
        n = new int[2];
        N = 0;
        for(int g=0; g<2; g++){
            for(int k=0; k<data[g].size(); k++) if(UniStat.isValid(data[g].get(k))) N++;
        }
        pData = new PDataClass[N];
        oData = new PDataClass[N];
        // -- now make and store some proper data
        N = 0;
        for(int g=0; g<2; g++){
            n[g] = 0;
            int currSize = data[g].size();
            for(int k=0; k<currSize; k++){
                if(UniStat.isValid(data[g].get(k))){
                    pData[N] = new PDataClass(UniStat.getDouble(data[g].get(k)), g, 0.0, 0.0);
                    // These slots are overwritten from pData after the group sort below.
                    oData[N] = new PDataClass(0.0, 0, 0.0, 0.0);
                    N++;
                    n[g]++;
                }
            }
        }
        // -- transfer x value of pData to position, and sort
        for(int k=0; k<N; k++) pData[k].position = pData[k].x;
        Arrays.sort(pData);
        // Ranking happens on the pooled, x-sorted array so that ranks span both groups.
        RankData(N); // pData is now sorted by x and has N ranks, groups match
        // -- prepare to sort pData on group position
        for(int k=0; k<N; k++) pData[k].position = pData[k].group;
        Arrays.sort(pData); // data now sorted by group, with rank, x, group in tact
        // oData holds references to the same PDataClass objects, in this group order.
        for(int k=0; k<N; k++) oData[k] = pData[k];
        // -- initialize the sample arrays if necessary
        if(outData.isSelected()){
            // One column per trial: totNumTrials when enumerating, numRandTrials when sampling.
            // Each is cast to int for the array size.
            long count = totNumTrials;
            if(testType==2) count = numRandTrials;
            sampData = new double[N][(int)count];
            meanData = new double[2][(int)count];
            meanDiffData = new double[(int)count];
            sdData = new double[2][(int)count];
            tData = new double[(int)count];
        }
        // -- obtain criterion score
        sumRank = computeSumRank();
        if(statType==1) criterion = computeMeanDiff();
        else criterion = computeRankDiff();
        // -- do some permutations
        if(testType==1){
            // system to rearrange all possible permutations
            allTest();
        } 
        else {    // do random selection
            randTest();
        }
        if(done) dialogStage.close();
    }
    //-----------------------------------------------------------------------------------
    private void allTest() {
        Task<Void> longTask = new Task<Void>() {
            @Override protected Void call() {
                double criterionScore = 0.0;
                int sign;
                // Examine observed criterion score
                if(statType==1){
                    criterionScore = computeMeanDiff();
                    sign = 1;
                    if(criterionScore<0.0) sign=-1;
                } else {
                    criterionScore = computeRankDiff();
                    sign = 1;
                    if(criterionScore<0.0) sign=-1;
                }

                // Setup rearrangements of group assignments
                CombinationGenerator cg = new CombinationGenerator(N, n[0]); //N choose n[0]
                critical1 = 0L;
                critical2 = 0L;
                counter = 0L;

                while (cg.hasMore()) {
                    double currScore = 0.0;
                    int currSign = 1;
                    // Cancel or Escape sets stopPerms on the FX thread. It is checked once per
                    // permutation, so cancelling takes effect at the next iteration.
                    if(stopPerms==true){
                        done = false;
                        break;
                    }
                    updateProgress(counter, totNumTrials);
                    int[] indices;
                    indices = cg.getNext();
                    // Mark all data as member of group 2, and then mark permuted selection as members of group 1
                    for(int k=0; k<N; k++) pData[k].position = 2;
                    for(int k=0; k<n[0]; k++) pData[indices[k]].position = 1;
                    // -- temporarily sort pData on group membership to provide samples
                    Arrays.sort(pData);
                    if(outData.isSelected()){
                        for(int j=0; j<N; j++){ sampData[j][(int)counter] = pData[j].x; }
                    }
                    // Group labels follow array position after the sort: the first n[0] entries
                    // become group 0 and the rest group 1.
                    int dataCtr = 0;
                    for(int j=0; j<2; j++){
                        for(int k=0; k<n[j]; k++){
                            pData[dataCtr].group = j;
                            dataCtr++;
                        }
                    }
                    if(statType==1){
                        currScore = computeMeanDiff();
                        currSign = 1;
                        if(currScore<0.0) currSign = -1;
                    }
                    else{
                        currScore = computeRankDiff();
                        currSign = 1;
                        if(currScore<0.0) currSign = -1;
                    }
                    // compare currScore to criterion score
                    if(currSign==sign && Math.abs(currScore)>=Math.abs(criterionScore)) critical1++;
                    else if(currSign!=sign && Math.abs(currScore)>=Math.abs(criterionScore)) critical2++;
                    
                    //restore data to starting point
                    for(int k=0; k<N; k++) pData[k] = oData[k];
                    counter++;
                }
                return null;
            }
        };
        // Runs on the FX thread after call returns, including when the loop broke on stopPerms.
        longTask.setOnSucceeded((WorkerStateEvent t) -> {
            done = true;
            dialogStage.close();
            // Queued with runLater so the output dialog opens after this handler returns and the
            // analysis dialog has closed.
            if(outData.isSelected() && !stopPerms){ Platform.runLater(() -> outputSamples()); }
        });
        // Task.updateProgress may be called from the worker thread; the binding carries the value
        // to the bar on the FX thread.
        pBar.progressProperty().bind(longTask.progressProperty());
        new Thread(longTask).start();
    }
    //---------------------------------------------------------------------------------
    private void randTest() {
        Task<Void> longTask = new Task<Void>() {
            @Override protected Void call() {
                double criterionScore = 0.0;
                int sign;
                // Examine observed criterion score
                if(statType==1){
                    criterionScore = computeMeanDiff();
                    sign = 1;
                    if(criterionScore<0.0) sign=-1;
                } else {
                    criterionScore = computeRankDiff();
                    sign = 1;
                    if(criterionScore<0.0) sign=-1;
                }
                int dataCtr;
                int currSign;
                double currScore;
                // Setup rearrangements of group assignments
                Random sg = new Random();        // random number generator
                critical1 = 0L;
                critical2 = 0L;
                counter = 0L;
                while (counter < numRandTrials) {
                    if(stopPerms==true){
                        done = false;
                        break;
                    }
                    updateProgress(counter, numRandTrials);
                    // randomize data
                    for(int k=0; k<N; k++) pData[k].position = sg.nextDouble();
                    // resort data
                    Arrays.sort(pData);
                    if(outData.isSelected()){
                        for(int j=0; j<N; j++){ sampData[j][(int)counter] = pData[j].x; }
                    }
                    // assign groups
                    dataCtr = 0;
                    for(int j=0; j<2; j++){
                        for(int k=0; k<n[j]; k++){
                            pData[dataCtr].group = j;
                            dataCtr++;
                        }
                    }
                    if(statType==1){
                        currScore = computeMeanDiff();
                        currSign = 1;
                        if(currScore<0.0) currSign = -1;
                    }
                    else{
                        currScore = computeRankDiff();
                        currSign = 1;
                        if(currScore<0.0) currSign = -1;
                    }
                    // compare current score to criterion score
                    if(currSign==sign && Math.abs(currScore)>=Math.abs(criterionScore)) critical1++;
                    else if(currSign!=sign && Math.abs(currScore)>=Math.abs(criterionScore)) critical2++;
                    // clean up
                    counter++;
                }
                return null;
            }
        };
        // end Task section        
        longTask.setOnSucceeded((WorkerStateEvent t) -> {
            done = true;
            dialogStage.close();
            if(outData.isSelected() && !stopPerms){ Platform.runLater(() -> outputSamples()); }
        });
        pBar.progressProperty().bind(longTask.progressProperty());
        new Thread(longTask).start();
    }

    /**
     * Returns the mean of group 0 minus the mean of group 1, rounded to six decimals, reading the
     * first n[0] entries of pData as group 0. When sample output is on, it also stores the means,
     * standard deviations and pooled-variance t at index counter. Example: group 0 = 2, 4 and
     * group 1 = 1, 3, 5 give 3 - 3 = 0.
     */
    private double computeMeanDiff(){
        int n1 = n[0]; // size of group 1
        int n2 = n[1]; // size of group 2
        int pDataVal = 0; // index counter for pData array
        double sum1 = 0.0;
        double sum2 = 0.0;
        double sumSq1 = 0.0;
        double sumSq2 = 0.0;
        double mean1 = 0.0;
        double mean2 = 0.0;
        for(int k=0; k<n1; k++){ sum1 += pData[pDataVal].x; sumSq1 += Math.pow(pData[pDataVal++].x,2.0); }
        for(int k=n1; k<N; k++){ sum2 += pData[pDataVal].x; sumSq2 += Math.pow(pData[pDataVal++].x,2.0); }
        mean1 = (sum1)/n1;
        mean2 = (sum2)/n2;
        double result = Math.round((mean1 - mean2)*1000000.0)/1000000.0;
        // results are saved for display/write to file only if sample results are requested
        if(outData.isSelected()){
            meanData[0][(int)counter] = mean1;
            meanData[1][(int)counter] = mean2;
            meanDiffData[(int)counter] = mean1 - mean2;
            // sd1 and sd2 hold variances from the sum-of-squares formula, and their square roots
            // are what gets stored. A group of one value divides by zero here.
            double sd1 = (sumSq1 - Math.pow(sum1,2.0)/n1)/(n1-1);
            double sd2 = (sumSq2 - Math.pow(sum2,2.0)/n2)/(n2-1);
            sdData[0][(int)counter] = Math.sqrt(sd1);
            sdData[1][(int)counter] = Math.sqrt(sd2);
            // Pooled variance times (1/n1 + 1/n2). Example: variances 2 and 4 with n1 = 2, n2 = 3
            // give (2*1 + 4*2)/3 = 3.333, times 0.8333 = 2.778, so se = 1.667.
            double se = Math.sqrt( ((sd1*(n1-1.0)) + (sd2*(n2-1.0)))/(n1+n2-2.0) * (1.0/n1+1.0/n2) );
            tData[(int)counter] = (mean1-mean2)/se;
        }
        return result;
    }
    //---------------------------------------------------------------------------------
    private double computeRankDiff(){
        // pData is sorted with group 1 occupying first part of pool (but no longer in order of rank)
        int n1 = n[0]; // size of group 1
        int n2 = n[1]; // size of group 2
        int pDataVal = 0; // index counter for pData array
        double rankSum1 = 0.0;
        double rankSum2 = 0.0;
        for(int k=0; k<n1; k++){ rankSum1 += pData[pDataVal++].rank; }
        for(int k=n1; k<N; k++){ rankSum2 += pData[pDataVal++].rank; }
        double result = Math.round((rankSum1-rankSum2)*1000000.0)/1000000.0;
        // results only saved for later display/output into file if sample results are requested
        if(outData.isSelected()){
            meanData[0][(int)counter] = rankSum1;
            meanData[1][(int)counter] = rankSum2;
            meanDiffData[(int)counter] = rankSum1 - rankSum2;
            // U for group 0 is its rank sum less n1(n1+1)/2, folded to the smaller of U and n1*n2
            // - U. Example: n1 = 2, n2 = 3 and rank sum 9 give 9 - 3 = 6, which exceeds 3 and so
            // becomes 6 - 6 = 0.
            double u1 = rankSum1 - (n1*(n1+1.0)/2.0);
            if(u1 > (n1*n2/2.0)) u1 = (n1*n2) - u1;
            tData[(int)counter] = u1;
        }
        return result;
    }
    //---------------------------------------------------------------------------------
    private double[] computeSumRank(){
        // ranksum for group 1 (first element of array), group 2 (second)
        double[] result = new double[2];
        int n1 = n[0]; // size of group 1
        int n2 = n[1]; // size of group 2
        int pDataVal = 0; // index counter for pData array
        result[0] = 0.0;
        result[1] = 0.0;
        for(int k=0; k<n1; k++){ result[0] += pData[pDataVal++].rank; }
        for(int k=n1; k<N; k++){ result[1] += pData[pDataVal++].rank; }
        return result;
    }
    //---------------------------------------------------------------------------------
    private void RankData(int dSize){
        // Assigns average ranks to pData
        int curr = 1;
        // The loop stops before the last element, so each branch assigns the last rank itself once
        // curr reaches dSize. With a single value the loop never runs and its rank stays 0.0.
        while(curr<dSize){
            if(pData[curr-1].x==pData[curr].x){
            // one or more values are tied
                int next = curr;
                int nTied = 2;              // number of tied values found so far

                // This local done shadows the field. It ends as the 1-based rank one past the tied
                // run, and the fill loop below runs from next up to it.
                int done = 0;
                // Starts with the two ranks already known to tie, curr and curr+1; for ties at
                // ranks 2 and 3 this is 5.
                double sum = next+curr+1.0; // sum of ranks tied values in this present group
                while(done==0){             // increment onto next value until no more tied values
                    // ntest is the 1-based rank of the next candidate. Comparing it with
                    // pData[curr-1] works because ties sit next to each other after sorting.
                    int ntest = curr+(int)Math.round(nTied);
                    if(ntest<=dSize){
                        if(pData[curr-1].x==pData[ntest-1].x){
                            nTied++;
                            sum += next+nTied-1.0;
                        } else done = curr+(int)Math.round(nTied);
                    } else done = curr+(int)Math.round(nTied);
                }
                // Example: three values tied at ranks 4, 5 and 6 give a sum of 15 and ave 5.0.
                double ave = sum/((double)nTied);
                for(int j=next; j<(done); j++){
                    pData[j-1].rank = ave;
                    curr++;
                    if(curr==dSize) pData[curr-1].rank = curr;
                }
            }
            else{   // single data point
                pData[curr-1].rank = curr;
                curr++;
                if(curr==dSize) pData[curr-1].rank = curr;
            }
        }
    }
    //---------------------------------------------------------------------------------
    private BigInteger nComb(int n, int k){
        // calculates the number of combinations of n things taken k at a time,
        // but with BigInteger to deal with very large numbers
        // n is total number of things; k is number of things to be chosen from n
        BigInteger prod = BigInteger.ONE;
        for (int fact=n; fact>=1; fact--){
            prod = prod.multiply(new BigInteger(Integer.toString(fact)));
            if(fact<=k) prod = prod.divide(new BigInteger(Integer.toString(fact)));
            if(fact<=(n-k)) prod = prod.divide(new BigInteger(Integer.toString(fact)));
        }
        return prod;
    }
    //---------------------------------------------------------------------------------
    private void outputSamples(){
        //display a dialog asking how to output data from samples of this analysis
        VBox dialogBox = new VBox( 10 );
        dialogBox.setPadding( new Insets( 10, 10, 10, 10 ) );
        dialogBox.setAlignment( Pos.CENTER );
        // -- title and separator
        Label titleLabel = new Label( "Output Sample Data" );
        titleLabel.getStyleClass().add("dialogTitle");
        Separator titleSeparator = new Separator();
        dialogBox.getChildren().addAll( titleLabel, titleSeparator );
        // -- choices of what to output
        VBox conBox = new VBox( 5 );
        conBox.setAlignment( Pos.BASELINE_LEFT );
        Label tempLabel = new Label( "Output the following for each random sample:" );
        writeScore = new CheckBox( "Data" );
        writeScore.setSelected(false);
        writeMeanDiff = new CheckBox( "Difference of Means(if testing means)" );
        writeMeanDiff.setSelected(false);
        writeMean = new CheckBox( "Means (if testing means)" );
        writeMean.setSelected(false);
        writeSD = new CheckBox( "Std. Devs. (if testing means)" );
        writeSD.setSelected(false);
        writeT = new CheckBox( "T Statistic (if testing means)" );
        writeT.setSelected(false);
        writeSmRank = new CheckBox( "Sum of Ranks (if testing ranks)" );
        writeSmRank.setSelected(false);
        writeU = new CheckBox( "U Statistic (if testing ranks)" );
        writeU.setSelected(false);
        if(statType==1){ //means
            writeSmRank.setDisable(true);
            writeU.setDisable(true);
        }
        else{ //rank diff
            writeMeanDiff.setDisable(true);
            writeMean.setDisable(true);
            writeSD.setDisable(true);
            writeT.setDisable(true);
        }
        Label rndLabel = new Label("Round data to");
        sampRoundChoice = new ChoiceBox(FXCollections.observableArrayList(0,1,2,3,4,5,6));
        Label rnd2Label = new Label("decimal places");
        sampRoundChoice.setValue(4);
        HBox rndBox = new HBox( 5 );
        rndBox.getChildren().addAll( rndLabel, sampRoundChoice, rnd2Label );
        rndBox.setPadding( new Insets( 5, 0, 0, 0 ) );
        conBox.getChildren().addAll( tempLabel, writeScore, writeMeanDiff, writeMean, writeSD, writeT, writeSmRank, writeU, rndBox );
        Separator bsSeparator = new Separator();
        dialogBox.getChildren().addAll( conBox, bsSeparator );
        // -- next row for write to file, copy to data and cancel buttons
        HBox buttonBox = new HBox(10);
        buttonBox.setAlignment( Pos.CENTER );
        Button writeButton = new Button("Output to File");
        Button copyButton = new Button("Copy to Data");
        Button cancelButton = new Button("Cancel");
        buttonBox.getChildren().addAll( writeButton, copyButton, cancelButton );
        dialogBox.getChildren().add( buttonBox );
        // -- put the box in a scene and display it
        Scene outScene = new Scene( dialogBox );
        String css = StatsHomework.class.getResource("RandomSamples.css").toExternalForm();
        outScene.getStylesheets().add(css);
        // -- outStage is an instance variable so that it can be closed inside the listeners
        outStage = new Stage();
        outStage.setScene( outScene );
        // -- Cancel button listeners
        cancelButton.setOnAction((ActionEvent e)->{
            outStage.close();
        });
        // -- write samples to file
        writeButton.setOnAction((ActionEvent e)->{ writeToFile(); });
        // -- copy to data
        copyButton.setOnAction((ActionEvent e)->{ copyToData(); });
        outStage.setTitle("Output Samples");
        outStage.showAndWait();
    }
    //---------------------------------------------------------------------------------
    private void writeToFile(){
        boolean writeSuccess = false;
        // 9 is the tab character code; it is replaced by a comma when the CSV filter is chosen.
        int delimtr = 9;                     // tab default
        // Builds a format such as %1.4f from the rounding choice. Only the data columns use it;
        // the other columns always have four decimals.
        String formatVal = "%1." + sampRoundChoice.getValue().toString() + "f";
        FileChooser fileChooser = new FileChooser();
        // -- Open file saving dialog
        fileChooser.setTitle( "Save Data" );
        FileChooser.ExtensionFilter csv = new FileChooser.ExtensionFilter("CSV", "*.csv" );
        FileChooser.ExtensionFilter txt = new FileChooser.ExtensionFilter("Tab-Delimited", "*.*" );
        fileChooser.getExtensionFilters().addAll( csv, txt );
        File file = fileChooser.showSaveDialog( null );
        if(file == null) return;
        if(fileChooser.getSelectedExtensionFilter().getDescription() == "CSV") delimtr = (int)',';  else delimtr = 9;
        if(file!=null && (!file.getName().equals(""))){
            // -- process that file
            try{
                BufferedWriter outWriter = null;
                outWriter = new BufferedWriter( new FileWriter( file ) );
                if(writeScore.isSelected()){
                    // Data columns are named A1..An for group 0 and B1..Bn for group 1. This
                    // matches sampData, which is filled in sorted group order.
                    for(int k=0; k<n[0]; k++) outWriter.write("A"+(k+1)+(char)delimtr);
                    for(int k=0; k<n[1]; k++) outWriter.write("B"+(k+1)+(char)delimtr);
                }
                if(writeMeanDiff.isSelected()) outWriter.write("Mean_Diff" + (char)delimtr);
                if(writeMean.isSelected()) outWriter.write("Mean_A" + (char)delimtr + "Mean_B" + (char)delimtr);
                if(writeSD.isSelected()) outWriter.write("SD_A" + (char)delimtr + "SD_B" + (char)delimtr);
                if(writeSmRank.isSelected()) outWriter.write("SumRnk_A" + (char)delimtr + "SumRnk_B"+ (char)delimtr);
                // T and U are the last column and are written without a trailing delimiter.
                if(writeT.isSelected()) outWriter.write("T");
                if(writeU.isSelected()) outWriter.write("U");
                outWriter.write("\n");
                // Writes one row per completed trial, counter rows in all.
                for(int j=0; j<counter; j++){
                    if(writeScore.isSelected()){
                        for(int k=0; k<N; k++){
                            outWriter.write(String.format(formatVal+(char)delimtr, sampData[k][j]));
                        }
                    }
                    if(writeMeanDiff.isSelected()){
                        outWriter.write(String.format("%1.4f"+(char)delimtr, meanDiffData[j]));
                    }
                    // Means and rank sums share meanData, and only one of the two boxes can be
                    // enabled for a given statType, so at most one pair is written.
                    if(writeMean.isSelected() || writeSmRank.isSelected()){
                        outWriter.write(String.format("%1.4f" + (char)delimtr + "%1.4f" + (char)delimtr, meanData[0][j], meanData[1][j]));
                    }
                    if(writeSD.isSelected()){
                        outWriter.write(String.format("%1.4f" + (char)delimtr + "%1.4f" + (char)delimtr, sdData[0][j], sdData[1][j]));
                    }
                    // T and U share tData in the same way.
                    if(writeT.isSelected() || writeU.isSelected()){
                        outWriter.write(String.format("%1.4f" + (char)delimtr, tData[j]));
                    }
                    outWriter.write("\n");
                }
                outWriter.close();
                writeSuccess = true;
            } catch(IOException e){
                e.printStackTrace();
            }
            if(writeSuccess == true){
                Alert alert = new Alert(Alert.AlertType.INFORMATION);
                alert.setTitle("Samples Saved");
                alert.setHeaderText(null);
                alert.setContentText("The sample data have been written to a file.");
                alert.showAndWait();  // shows popup dialog and waits for response
            }
            // ----------- end of file processing section
            done = true;
            outStage.close();
        }
    }
    //---------------------------------------------------------------------------------
    private void copyToData(){
        int row = 0;
        String formatVal = "%1." + sampRoundChoice.getValue().toString() + "f";
        // New variables start after the existing ones. dataCol keeps that start so every row is
        // written from the same column.
        int col = myData.getCurrentVariables();
        int dataCol = col;
        if(writeScore.isSelected()){
            for(int k=0; k<n[0]; k++) myData.setVariableName(col++, "A"+(k+1), false);
            for(int k=0; k<n[1]; k++) myData.setVariableName(col++, "B"+(k+1), false);
        }
        if(writeMeanDiff.isSelected()) myData.setVariableName(col++, "Mean_Diff", false);
        if(writeMean.isSelected()){
            myData.setVariableName(col++, "Mean_A", false);
            myData.setVariableName(col++, "Mean_B", false);
        }
        if(writeSD.isSelected()){
            myData.setVariableName(col++, "SD_A", false);
            myData.setVariableName(col++, "SD_B", false);
        }
        if(writeSmRank.isSelected()){
            myData.setVariableName(col++, "SumRnk_A", false);
            myData.setVariableName(col++, "SumRnk_B", false);
        }
        if(writeT.isSelected()) myData.setVariableName(col++, "T", false);
        if(writeU.isSelected()) myData.setVariableName(col++, "U", false);
        
        String response = "";
        
        // Sample j becomes data row j.
        for(int j=0; j<counter; j++){
            col = dataCol;
            if(writeScore.isSelected()){
                for(int k=0; k<N; k++){
                    response = String.format(formatVal, sampData[k][j]);
                    myData.setData(col++, j, response);
                }
            }
            if(writeMeanDiff.isSelected()){
                response = String.format("%1.4f", meanDiffData[j]);
                myData.setData(col++, j, response);
            }
            if(writeMean.isSelected() || writeSmRank.isSelected()){
                response = String.format("%1.4f", meanData[0][j]);
                myData.setData(col++, j, response);
                response = String.format("%1.4f", meanData[1][j]);
                myData.setData(col++, j, response);
            }
            if(writeSD.isSelected()){
                response = String.format("%1.4f", sdData[0][j]);
                myData.setData(col++, j, response);
                response = String.format("%1.4f", sdData[1][j]);
                myData.setData(col++, j, response);
            }
            if(writeT.isSelected() || writeU.isSelected()){
                response = String.format("%1.4f", tData[j]);
                myData.setData(col++, j, response);
            }
         }
        myData.CheckData();
        myData.drawGrid();
        if(1==1){
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Samples Copied");
            alert.setHeaderText(null);
            alert.setContentText("The sample data have been copied to the data manager.");
            alert.showAndWait();
        }
        done = true;
        outStage.close();
    }
    //=============================================================================
    // --- getters
    // =============================================================================
    public long getCritical1() { return critical1; }
    public long getCritical2() { return critical2; }
    public long getTrials() { return counter; }
    public double getCriterion() { return criterion; }
    public double[] getSumRank() { return sumRank; }
    public int getTestType() { return testType; }
    public int getStatType() { return statType; }
    public boolean isDone() { return done; }
    
    /*******************************************************************************************************
     * -----------------------------------------------------------------------
     * Holds one data value with its group, sort position and rank; instances are ordered by position
     *******************************************************************************************************
     */
    private class PDataClass implements Comparable{
        double x;
        int group;
        double position;           // usually will contain a random number, but occasionally something else
        double rank;
        
        public PDataClass(double x, int group, double position, double rank){
            this.x = x;
            this.group = group;
            this.position = position;
            this.rank = rank;
        }
        
        /**
         * Orders on position only; x, group and rank are ignored. Callers therefore set position
         * to whatever the next sort should use: x for ranking, group for grouping, 1 or 2 for an
         * enumerated split, or a random number for a shuffle.
         */
        @Override
        public int compareTo(Object other){
            PDataClass o = (PDataClass)other;
            if(position < o.position) return -1;
            else if(position > o.position) return 1;
            else return 0;
        }
    }
}
