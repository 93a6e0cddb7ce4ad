package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.MultVar_Dialog;
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.ProbabilityDistributions.StuRangeDistribution;
import org.jalsanor.Statistics.Plots.BoxPlots;

public class ANOVA_RM1 {

/** <p>This method determines the statistics for a One-Way Repeated-Measures ANOVA.</p>
 *  <p>Its input is a MultVar_Dialog object which will contain the input data and any 
 *  options that the user selected via the Dialog.</p>
 *  <p>Its output is written via insertText() on the output object.</p>
 *  
 *  @param dManager a reference to the data manager object
 *  @param output the output object that will do all of the data output for us
 *  @return false: the user canceled the dialog, true: we are good
 */
public boolean computeRM1(DataManager dManager,Output output) {
  
  boolean returnFlag=false;  // assume the user is going to cancel the dialog
  
  MultVar_Dialog mvDlg= new MultVar_Dialog();  //Make a Dialog that is ANOVA/RM-1 aware
  mvDlg.createDialog(dManager); //make the dialog and show it
  mvDlg.showRM1Diag();

  if( !mvDlg.runTheAnalysis() ) {
    return returnFlag; 
  }   //they wanted to cancel the procedure or don't have enough data

  //get the data from the dialog and store it in a matrix that we can use. 
  //What we get can be of unequal length
  ArrayList<String> []  rawData=mvDlg.getData();
  ArrayList<String>     varLabels=mvDlg.getVarLabels();
  
  int i,j;    //this is used to count lots of things
  int []    vLens=new int[rawData.length];  //length of each variable
  int       vLenMax=0;                      //length of the longest variable
  
  //it is useful to know the length of each of the variables
  for(i=0; i<vLens.length; i++){ 
    vLens[i]=rawData[i].size();
    if(vLens[i] > vLenMax) vLenMax = vLens[i];
  }
  
  //So that we can do listwise deletion, we need to loop through and check for
  //valid data
  ArrayList<String> []  cleanData=new ArrayList[rawData.length];
  for(i=0; i<cleanData.length; i++) cleanData[i]=new ArrayList<>();
  boolean       cleaned=true;
  boolean       isValidData;
  int           totalValid=0;
  int           newVarLen=0; //number of complete observations
  // A row is kept only when every variable has a valid value at that index; an index past a
  // shorter variable's end counts as missing, so unequal lengths are cut down to complete
  // observations.
  for(i=0; i<vLenMax; i++){
    isValidData=true;
    for(j=0; j<vLens.length; j++){
      if(i < vLens[j]){
        if( !UniStat.isValid(rawData[j].get(i)) ) isValidData=false;  //complete case analysis   
      }else isValidData=false;
    }
    if( isValidData==true ){
      //then we need to add this to our cleanData ArrayList<String> []
      for(j=0; j<vLens.length; j++){
        cleanData[j].add(rawData[j].get(i));
        // Counts cells, not rows, so afterwards totalValid equals k times newVarLen (for example,
        // 3 variables with 4 complete rows gives 12).
        ++totalValid;
      } 
      ++newVarLen; 
    }else cleaned=false;
  }
  if(!cleaned ) //alert the user that missing data & listwise deletion are occurring (1 = information message)
      MyDialogs.Msg(1, "Missing Data", "This procedure has detected" + " missing data.\n"
          + "Whenever there are missing data, this procedure will drop\nthe "
          + "data for the entire observation (i.e., listwise deletion).");
  
  //Updated sample sizes and data are now in newVarLen, and cleanData
  //It is now time to figure out what all of the values in the ANOVA source table will be
  
  double    sumOfGroup[], sumOfGroupSq[],sumOfSubjSum, sumSumsSq,grandSum,grandSumSq,k=cleanData.length;
  sumOfGroup=new double[cleanData.length];
  sumOfGroupSq=new double[cleanData.length];
  
  sumSumsSq=grandSum=grandSumSq=0.0d;
  for(i=0; i<cleanData.length; i++){
    sumOfGroup[i]  =UniStat.Sum(cleanData[i]);
    sumOfGroupSq[i]=UniStat.SumX2(cleanData[i]);
    grandSum  +=sumOfGroup[i];
    grandSumSq+=sumOfGroupSq[i];
    // After listwise deletion every column has the same row count, so this is the sum over
    // treatments of (column total squared divided by n).
    sumSumsSq+=Math.pow(sumOfGroup[i], 2.0d)/(double)UniStat.validN(cleanData[i]);
  }
  
  //sums for each subject (row) across the repeated measures
  sumOfSubjSum = 0.0d;
  double []          subjSums = new double[newVarLen];
  for(i=0; i<newVarLen; i++){
    subjSums[i] = 0.0d;
    for(j=0; j<cleanData.length; j++){
      subjSums[i]+=UniStat.getDouble((String) cleanData[j].get(i));
    }
    // Each subject's squared row total is divided by k, the number of repeated measures, giving
    // the subject term of the partition.
    sumOfSubjSum+= (Math.pow(subjSums[i], 2))/k;
  }
  
  double      SS, ssTreat, ssSubj, ssError, msTreat, msError;
  int         dfAll, dfGroup, dfSubj, dfError;
  
  // All three sums of squares subtract the same correction term, grandSum squared divided by N,
  // where N is the number of cells.
  SS     =grandSumSq-Math.pow(grandSum, 2.0d)/totalValid;    //total SS
  ssTreat=sumSumsSq-Math.pow(grandSum, 2.0d)/totalValid;     //treatment SS
  ssSubj =sumOfSubjSum-Math.pow(grandSum, 2.0d)/totalValid;  //subject SS
  // Error is whatever is left after removing treatment and subject variance from the total.
  ssError=SS-ssTreat-ssSubj;
  
  dfAll  =totalValid-1;
  dfGroup=cleanData.length-1;
  dfSubj =newVarLen-1;
  // This reduces to (k-1)(n-1). For example, with k=3 and n=4: dfAll=11, dfGroup=2, dfSubj=3, so
  // dfError=6.
  dfError=dfAll-dfGroup-dfSubj;
  
  msTreat=ssTreat/dfGroup;
  msError=ssError/dfError; //Error MS
  
  double     etaE,etaE2,oE,oE2,f,prob;
  etaE=etaE2=oE=oE2=0.0d;
  
  // Built before the msError check because it is also needed for the critical F values further
  // down.
  F       fDist=new F(dfGroup,dfError);
  
  if(msError==0){ //we can't compute F
    // -Math.PI is tested with exact equality before the table is printed, so the two places must
    // use the same value. The effect sizes stay at their 0.0 starting values on this path.
    f=-Math.PI;   //marker for an undefined F
    prob=1.0d;
  } else {
    f    =msTreat/msError;
    prob = fDist.getRightArea(dfGroup, dfError, f);
    //Effect Size stuff starts
    etaE =ssTreat/SS;
    oE   =(ssTreat-dfGroup*msError)/(SS+msError);
    etaE2=ssTreat/(ssTreat + ssError);
    // The partial omega squared here uses N, the total number of cells, in the denominator.
    oE2  =dfGroup*(f-1.0d)/(dfGroup*(f-1.0d)+totalValid);
    //Effect Size stuff ends
  }
  // A zero F means no treatment variance, so the effect sizes and p are forced to 0 and 1.
  if(f==0.0d){
    etaE=oE=etaE2=oE2=0.0d;  prob=1.0d;
  }
  
  output.initOutput();
  int     row,col,i1,PB_POSITION=50;
  // Start a new page when fewer than 50 lines remain.
  if(output.linesFree() < PB_POSITION) output.addBreak(); //break if not enough room
  
  String hangingIndent="";                               //only do if long paragraphs
  output.centerText(1,"One-Factor ANOVA for a Repeated-Measures Design");  //start at row 1
  
  //output descriptive stats
  i1=3; row=3; col=3;
  output.printDescriptiveStats(i1,cleanData,varLabels,null,false);
  
  row=1;
  output.insertText(row++,col-2,"ANOVA Source Table:");

  output.insertText(row++,col,"Source             SS      df         MS       F        p");
  output.drawHLine(row++, col, col+59);
  
  String  d="%13.4f";
  //check to see if the SS is gigantic. If it is, adjust the number of decimals
  if( SS > 1000000.0d) d="%13.2f";
 
  //if F is undefined, neither F nor p is printed
  if(f!=-Math.PI){
    if(f==0.0d)
      output.insertText(row++,col, String. format("Treatment "+d+" %5d %12.4f %8.4f %8s",
          ssTreat, dfGroup, msTreat, f, "*.****"));
    else
      output.insertText(row++,col, String. format("Treatment "+d+" %5d %12.4f %8.4f %8.4f",
        ssTreat, dfGroup, msTreat, f, prob));
  } else {
    output.insertText(row++,col, String. format("Treatment "+d+" %5d %12.4f %8s %8s",
        ssTreat, dfGroup, msTreat, "*.****", "*.****"));
  }
  output.insertText(row++,col, String. format("Subject   "+d+" %5d",
      ssSubj, dfSubj));
  
  
  output.insertText(row++,col, String. format("Error     "+d+" %5d %12.2f",
          ssError, dfError, msError));
  output.drawHLine(row++, col, col+41);
  
  output.insertText(row++,col, String. format("Total     "+d+" %5d",
          SS, dfAll));
  ++row;  //do a blank line
  
  if(  mvDlg.showES() ){
    output.insertText(row++,col-2,"Effect Size:");
    output.insertText(row++,col,  "                    Overall  Partial");
    output.insertText(row++,col,  "                    ----------------");  
    output.insertText(row++,col,  String. format("Eta Squared (r\u00b2) :%8.4f %8.4f",
        etaE,etaE2));
  
    output.insertText(row++,col,  String. format("Omega Squared    :%8.4f %8.4f",
        oE,oE2));
    
    ++row;  //do a blank line
  }
  
  double tuHSD05=0.0d,tuHSD01=0.0d,q05=0.0d,q01=0.0d;
  // With only two measures there is a single pairwise comparison, so Tukey's HSD is shown only for
  // three or more.
  if(  mvDlg.showPostHoc() && cleanData.length > 2 ){ //give the user Tukey's HSD
    //Tukey's HSD = criticalQ*(sqrt(MS_error/nPerGroup))

    StuRangeDistribution stuRD = new StuRangeDistribution(); //make a q-distribution
    //get tabled values of q
    q05= stuRD.qrange(0.95d, cleanData.length, dfError, 1.0d);
    q01= stuRD.qrange(0.99d, cleanData.length, dfError, 1.0d);
    
    // totalValid/k is the number of complete observations per measure, which is the n in the HSD
    // formula.
    tuHSD05=q05 * Math.sqrt(msError / (totalValid/(double) cleanData.length));
    tuHSD01=q01 * Math.sqrt(msError / (totalValid/(double) cleanData.length));
    
    
    // The post hoc section starts on a fresh page, so the current buffer is flushed and then
    // cleared.
    output.insertText(row,0,output.getPageBreak());
    output.outputBuffer();  //output what is already in the buffer

    //clear the buffer and the screen
    output.initOutput();
    
    row=2;
    col=3;
    
    output.insertText(row-2,col-2,"Post Hoc Testing:");
    output.insertText(row++,col, "                    \u03B1 = .05   \u03B1 = .01");
    output.insertText(row++,col, "                  -------------------");

    output.insertText(row++,col, String. format(                 "Tukey's HSD:      %9.4f %9.4f",
        tuHSD05,tuHSD01));
  
    //Tabled values

    row=row+2;
    output.insertText(row++,col-2,"Critical/Tabled Values of q (Studentized Range Statistic):");
    ++row;
    output.insertText(row++,col, String. format("q(.05) = %1.4f",
        q05));
    output.insertText(row++,col, String. format("q(.01) = %1.4f",
        q01));
    ++row;
    output.insertText(row++,col, "Mean Differences (Row - Column):");

    ++row;
    String   meansDiffs1   ="            ";
    for(i=0; i < cleanData.length; i++){   
      meansDiffs1+=String.format("%10s",varLabels.get(i))+" ";
    }
    output.insertText(row++,col, meansDiffs1);
    
    //means box text
    String   meansDiffs2   ="     Means:\u2502";
    output.insertText(row,col+11, "\u250C");
    // Each mean cell is 11 characters wide (a 10-wide field plus a space), so the box spans 11*k
    // columns starting at col+11.
    output.drawHLine(row, col+12, col+11+11*cleanData.length);
    output.insertText(row++,col+11+11*cleanData.length+1, "\u2510");
    for(i=0; i < cleanData.length; i++){   
      meansDiffs2+=String.format("%10.2f",UniStat.Mean(cleanData[i]))+" ";
    }
    output.insertText(row++,col, meansDiffs2+"\u2502");
    output.insertText(row, col+11, "\u251C");
    output.drawHLine(row, col+12, col+11+11*cleanData.length);
    output.insertText(row++,col+11+11*cleanData.length+1, "\u2524");
    // When col is 3, columns 14 and 15+11*k are the same as col+11 and col+12+11*k. They have to
    // change together with col.
    output.drawVLine( 14, row, row+cleanData.length-1);
    output.drawVLine( 15+11*cleanData.length, row, row+cleanData.length-1);
    
    //second part of the meansDiffs table
    String dataLabel;
    for(i=0; i < cleanData.length; i++){ 
      dataLabel=String.format("%10s",varLabels.get(i))+":";
      output.insertText(row++,col,dataLabel);
    }
    
    //output the rest of the frame
    output.insertText(row,col+11, "\u2514");
    output.drawHLine(row, col+12, col+11+11*cleanData.length);
    output.insertText(row,col+11+11*cleanData.length+1, "\u2518");
    // Column 15 is where the first label of the header lies: col plus 12 leading spaces.
    i=15; //starting column of the mean differences
    // row2 goes back to the row of the first variable's label.
    int row2=row-cleanData.length;
    for(int c1=0; c1 < cleanData.length-1; c1++){
      String meansDiffs3 = "";
      // Row c1 begins at column 26+11*c1, the cell of c2=c1+1. Only the upper triangle is filled,
      // and the diagonal is skipped.
      i+=11;
      for(int c2=c1+1; c2 < cleanData.length; c2++){
        double mD=UniStat.Mean(cleanData[c1])-UniStat.Mean(cleanData[c2]);
        meansDiffs3+=String.format("%10.2f",mD); 
        if(c2 < cleanData.length) meansDiffs3+=" ";
      }
      output.insertText(row2++,i, meansDiffs3);
    }
    row=row2+3;
    col=3;

    // A reminder is printed whenever the omnibus p is not below .05.
    if(prob > 0.05d){  
      //the tukeyHSD test should only be interpreted if the omnibus F is sig. 
      output.insertText(row++,col, "Note: post-hoc tests are typically interpreted only when");
      output.insertText(row++,col, "      your omnibus F is significant (i.e., p < .05 or p < .01).");
      ++row;  //do a blank line
    }
    
  }
  
  if(  mvDlg.showCrit() ){ // user wants the critical/tabled values of F
    double critF05,critF01;
    // The critical values use the same degrees of freedom as the obtained F, so the two can be
    // compared directly.
    critF05=fDist.getInvRightArea(dfGroup,dfError, 0.05d); //row,col,alpha
    critF01=fDist.getInvRightArea(dfGroup,dfError, 0.01d); //row,col,alpha

    output.insertText(row,0,output.getPageBreak());
    output.outputBuffer();  //output what is already in the buffer

    //clear the buffer and the screen
    output.initOutput();

    row=1; col=3;
    output.insertText(row++,col-2, "Critical/Tabled Values of F (compare to the obtained F):");
    ++row;
    output.insertText(row++,col, String. format("Degrees of Freedom = %1d,%1d",
        dfGroup, dfError));
    ++row;
    output.insertText(row++,col, String. format("F(\u03B1 = .05) = %1.4f",
        critF05));
    output.insertText(row++,col, String. format("F(\u03B1 = .01) = %1.4f",
        critF01));
    ++row;  //do a blank line
  }
  
  if(  mvDlg.showSupp() ){ //user wants supporting statistics
    output.printSuppStats(row,cleanData,varLabels,null);
    // Continues below whatever printSuppStats wrote.
    row=output.getRowsUsed()+1;
    output.insertText(row++, col, "Observation     Row Sum");
    output.insertText(row++, col, "-----------------------");
    for(i=0; i<newVarLen; i++){       //allow for listwise deletion (use newVarLen, not vLenMax)
      output.insertText(row++, col, String. format("%6d %16.4f",
          (1+i),subjSums[i]));
    }
    ++row;
  }
  
  output.drawHLine(output.getRowsUsed()+1, 0, 79);
  output.outputBuffer();  //need to output the buffer
  
  if(  mvDlg.showPlot() ){ //user wants a plot
    BoxPlots p=new BoxPlots();
    // msError and dfError are passed so the plot is based on the same error term as the table.
    p.showGroupPlot(cleanData, varLabels, "Dependent Var", msError, dfError,true);
  }
  
  returnFlag=true;  //the procedure ran without a cancel or any other problems
  return returnFlag; 
}
}
