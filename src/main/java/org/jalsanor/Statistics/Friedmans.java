package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.DataOps.RankData;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.MultVar_Dialog;
import org.jalsanor.ProbabilityDistributions.ChiSquare;

///////////////////////////////////////////////////////////////////////////////////
// This implements Friedman's test, a nonparametric test for within-subjects designs.
///////////////////////////////////////////////////////////////////////////////////
public class Friedmans {

  /**
   * Columns are treatments and rows are subjects; ranks are taken across treatments within each
   * subject.
   */
  public boolean FriedmansTest(DataManager data, Output output){
    // variable definitions
    boolean ret = false;
    ArrayList varlabs;        // variable labels
    double H;
    double pChi;   // the p value associated with the Chi sq distribution
    
    
    // now prompt user for variable of interest
    MultVar_Dialog varDiag = new MultVar_Dialog();
    varDiag.createDialog(data);
    varDiag.showFriedmansDiag();
    
    // now process the info entered in the dialog.
    if(!varDiag.runTheAnalysis())
      return ret;
    
    varlabs = varDiag.getVarLabels();
    ArrayList fulldata[] = varDiag.getData();
    
    int NGroups=fulldata.length;
    // The subject count comes from the first column. Every column must hold at least N entries,
    // because the loops below read N ranks from each.
    int N=fulldata[0].size();   // number of subjects
    
    // while we're at it, let's compute the rank data.
    RankData ranks = new RankData();
    ranks.RankEachRow(fulldata);
    ArrayList ranked[] = ranks.getRanks();
    boolean tiedranks = ranks.isTiedRanks();
    
    // compute rank sums
    // assumption is that data was entered column-wise
    // create array to hold rank sums; this is sum of ranks for repeated G trts.
    double[] RankSums = new double[NGroups];
    // RankSums[i] is the total rank of treatment i over all subjects.
    for (int i=0; i< NGroups; i++){
      RankSums[i]=0.0;
      // this loop will sum along the ith row, summing the ranks for each
      // of the N cases. 
      for (int j=0; j<N; j++){
        RankSums[i] += ((Double) ranked[i].get(j)).doubleValue();
      }
      
    }
    
    // compute H statistic
    double tmp1 = 0.0;
    // Sum of all squared ranks, used only by the tie correction.
    double A = 0.0;
    for (int i=0; i<NGroups; i++){
      tmp1 += Math.pow(RankSums[i], 2);
      for (int j=0; j<N; j++)
        A += Math.pow(((Double) ranked[i].get(j)).doubleValue(), 2);
    }
    // H = 12*sum(R^2)/(N*k*(k+1)) - 3N(k+1). Example: N=2, k=3, with both subjects ranking 1,2,3,
    // gives R = 2,4,6 and sum(R^2) = 56, so H = 28 - 24 = 4.
    H=tmp1*12/(N*NGroups*(NGroups+1.0))-3.0*N*(NGroups+1.0);
    // Without ties, A equals N*k(k+1)(2k+1)/6, so the divisor is exactly 1. With ties the divisor
    // shrinks and H grows.
    if(tiedranks)
      H /= 1.0 - 12.0*(N*NGroups*(NGroups+1.0)*(2.0*NGroups+1.0)/6.0 - A)/(N*NGroups*(NGroups*NGroups-1.0));
    
    // Upper-tail p from a chi-square with k-1 df.
    pChi = 1.0-new ChiSquare(NGroups-1).cumulative(H);
    
    // set up output so that it is ready for updating
    output.initOutput();
    String title;
    title="";
    
    // add a page break if need be
    if(output.linesFree()<(12+NGroups))
      output.addBreak();
    
    // now display the data.
    // write title
    title="Friedman's Test for Within-Subjects Designs";
    output.centerText(1, title);

    String tmp;
    int currow=5;
    int curcol=3;
 
    
    
    // write basic descriptive info
    output.drawBox(currow-1, curcol-2, currow+2+NGroups, curcol+34);
    output.insertText(currow-2, curcol-2, "Rank Data:");
    
    output.insertText(currow, curcol, "Group         N      Sum of Ranks");
    currow++;
    output.insertText(currow, curcol-2, "\u251C");


    output.drawHLine(currow,curcol-1,curcol+33);
    output.insertText(currow, curcol+34, "\u2524");
    currow++;
    
    for (int i=0; i<NGroups; i++){
      output.insertText(currow, curcol, (String) varlabs.get(i));
      // The N column shows valid values per raw column, while the rank sums span all N rows.
      output.insertText(currow, curcol+12, String.format("%3d %14.4f", UniStat.validN(fulldata[i]), RankSums[i]));
      currow++;
    }
    
    // now, write test results in a box.
    currow=5;
    curcol=48;
    output.drawBox(currow-1, curcol-2, currow+3, curcol+20);
    output.insertText(currow-2, curcol-2, "Inferential Statistics:");
    
    
    tmp=String.format("Chi-Square:%8.4f", H);
    output.insertText(currow++, curcol, tmp);
    tmp=String.format("df:        %8s", NGroups-1);
    output.insertText(currow++, curcol, tmp);
    tmp=String.format("p:         %8.4f", pChi);
    output.insertText(currow++, curcol, tmp);
    
   
  currow+=4;
  // Ranks are written back into the data set, and the data is rechecked and the grid redrawn to
  // show them.
  if(varDiag.showSupp()){
    output.insertText(currow++, 0, "  A rank score for each subject has been written to the data.");
    ranks.writeRanksToData(data, ranked);
    data.CheckData();
    data.drawGrid();
  }
  
  // now, draw line the rest of the way.
  output.drawHLine(output.getRowsUsed()+1, 0, 79);
  
  // and set up buffer for output to screen
  output.outputBuffer();
    

    
    
    return true;
  }


}
