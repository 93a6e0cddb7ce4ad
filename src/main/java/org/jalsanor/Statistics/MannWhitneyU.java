/*
 * Runs a Wilcoxon rank-sum / Mann-Whitney U test on two groups gathered through a dialog and
 * ranked with RankData. It reports an exact p, a normal-approximation p and optional critical U
 * values. U comes from list 0's rank sum and is folded to the smaller of U and n1·n0−U before both
 * tests. Output is laid out as a descriptive box, two side-by-side test boxes, optional critical
 * values and an optional note once ranks are written back to the data.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.DataOps.RankData;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.ProbabilityDistributions.MWUDistribution;
import org.jalsanor.ProbabilityDistributions.Normal;

public class MannWhitneyU {
	public boolean MWUTest(DataManager myData,Output myOutput) {
		boolean ranAnalysis = false;
		BasicCR_Dialog myDialog;
		ArrayList<String> selectedVars = new ArrayList<String>();
		
		ArrayList rankData[];
		int numRankVals1;
		int numRankVals0;
		double sumRanks1;
		double sumRanks0;
		
		double wW;
		
		ArrayList<String> groupNames;
		//---

		//setup for different analyses:
		myDialog = new BasicCR_Dialog();
		myDialog.createDialog(myData);
		myDialog.showMWUDiag();
		//dialog stuff is run here:
		if (myDialog.runTheAnalysis()){
			ranAnalysis = true;
		} else {
			return false;
		}
		
		ArrayList myInputData2[];
		// Two lists, one per group, are filled either from the coded split or from two separate
		// variables.
		myInputData2 = new ArrayList[2];//one list per group
		myInputData2[0] = new ArrayList<String>();
		myInputData2[1] = new ArrayList<String>();
		
		if (myDialog.isCoded()){
			groupNames = myDialog.getGroupLabels();
			//gather up the data to analyze
			myInputData2[0] = myDialog.getData()[0][0];
			myInputData2[1]=  myDialog.getData()[1][0];
		} else { //even easier to get the data
			// For uncoded data the whole array is replaced by the dialog's variable lists.
			myInputData2 = myDialog.getData()[0];
			groupNames = myDialog.getVarLabels();
		}
		
		RankData myRD = new RankData();
		myRD.RankAllVars(myInputData2);
		rankData = myRD.getRanks();
		Boolean TiedRanks = myRD.isTiedRanks();
		
		// numRankVals1 is the valid count of list 0 and numRankVals0 that of list 1; names are
		// kept as they stand.
		numRankVals1 = UniStat.validN(myInputData2[0]);
		numRankVals0 = UniStat.validN(myInputData2[1]);
		int numRankValsN = numRankVals1+numRankVals0;
		
		sumRanks1 = 0;
		sumRanks0 = 0;
		// sumRanks1 totals list 0 and sumRanks0 totals list 1, over every element in each rank
		// list.
		for (int j = 0; j < 2; j++){
			for (int i = 0; i < rankData[j].size(); i++){
				if (j==0){
					sumRanks1 += (double)rankData[j].get(i);
				} else {
					sumRanks0 += (double)rankData[j].get(i);
				}
			}
		}

		// W is the smaller of the two rank sums.
		if(sumRanks1<sumRanks0){
			wW = sumRanks1;
		} else {
			wW = sumRanks0;
		}
		
		double uU = 0;
		// Example: n1=3, n0=4. A sumRanks1 of 9 gives U = 9 − 6 = 3, which is kept since 3 < 6. A
		// sumRanks1 of 18 gives 12, which folds to 12 − 12 = 0.
		uU = sumRanks1-((numRankVals1*(numRankVals1+1.0))/(2.0));
		if(uU>(double)(numRankVals1*numRankVals0)/2.0){
			uU=(numRankVals1*numRankVals0)-uU;
		}
		// Mean and standard error of U. For n1=3, n0=4 and U=3: z = (3 − 6)/√(3·4·8/12) ≈ −1.0607.
		double edfU = (numRankVals1*numRankVals0)/2.0;
		double eU = Math.sqrt((numRankVals1*numRankVals0*(numRankVals1+numRankVals0+1.0))/12.0);
		double wZU = (uU-edfU)/eU;
		// The sign is dropped; the Normal class supplies the two-tailed p.
		if(wZU<0){
			wZU=wZU*-1;
		}
		Normal myNormDistribution = new Normal();
		MWUDistribution myMWUDistribution = new MWUDistribution();
		// The cast truncates a fractional U, so 2.5 becomes 2. The exact tail from udist is
		// doubled and capped at 1 to give a two-tailed p.
		double ppvalue = Math.min(1.0, 2*(myMWUDistribution.udist(numRankVals1,numRankVals0,(int)uU,0,1)));
		double apvalue = myNormDistribution.getTwoTails(wZU);	
		// Critical values come from udist in mode 2. The 0.025 and 0.005 values serve two-tailed
		// testing at .05 and .01; the 0.05 and 0.01 values serve one-tailed testing.
		double uCrit025 = myMWUDistribution.udist(numRankVals1,numRankVals0,0,0.025,2);
		double uCrit050 = myMWUDistribution.udist(numRankVals1,numRankVals0,0,0.05,2); //one-tail
		double uCrit005 = myMWUDistribution.udist(numRankVals1,numRankVals0,0,0.005,2);
		double uCrit010 = myMWUDistribution.udist(numRankVals1,numRankVals0,0,0.01,2); //one-tail
		
		myOutput.initOutput();
		String blank = "";
		// Calls addBreak when fewer than 30 lines are free.
		if (myOutput.linesFree() < 30){
			myOutput.addBreak();
		}
		int r;
		int c;
		myOutput.centerText(1, "Wilcoxon Ranked Sum (W) / Mann-Whitney U Test");
		r =5; c =3;
		myOutput.drawBox(r-1,c-2,r+6,c+34);
		myOutput.insertText(r-2,c-2,"Descriptive Statistics:");
		myOutput.insertText(r,c,"Group         n         Sum Ranks");
		r++;
		myOutput.insertText(r,c-2,"\u251C");
		myOutput.insertText(r,c+34,"\u2524");
		myOutput.drawHLine(r,c-1,c+33);
		//adding data here:
		r++;
		myOutput.insertText(r,c,groupNames.get(0));
		String a = String.format("%3d %16.4f",UniStat.validN((myInputData2[0])),sumRanks1);
		myOutput.insertText(r++,c+12,a);
		myOutput.insertText(r,c,groupNames.get(1));
		a = String.format("%3d %16.4f",UniStat.validN((myInputData2[1])),sumRanks0);
		myOutput.insertText(r++,c+12,a);
		myOutput.insertText(r,c-2,"\u251C");
		myOutput.drawHLine(r,c-1,c+33);
		myOutput.insertText(r,c+34,"\u2524");
		r++;
		myOutput.insertText(r,c,"Total:");
		a = String.format("%3d %16.4f",numRankValsN,sumRanks1+sumRanks0);
		myOutput.insertText(r++,c+12,a);
		
		// The exact-test box is placed four rows below the descriptive totals.
		r = r+4; c = 3;
		myOutput.drawBox(r-1,c-2,r+4,c+29);
		myOutput.insertText(r-2,c-2,"Exact Test:");
		a = String.format("Wilcoxon W:      %10.2f",wW);
		myOutput.insertText(r++,c,a);
		a = String.format("Mann-Whitney U:  %10.2f",uU);
		myOutput.insertText(r++,c,a);
		a = String.format("p (2-tail):      %10.4f",ppvalue);
		myOutput.insertText(r++,c,a);
		String a2 = "No";
		if (TiedRanks){
			a2 = "Yes";
		}
		a = String.format("Tied Ranks?:     %10s",a2);
		myOutput.insertText(r++,c,a);
		// r is moved back to the exact box's first row, so the Z box lines up beside it at column
		// 38.
		r = r-4; c = 38;
		myOutput.drawBox(r-1,c-2,r+4,c+31);
		myOutput.insertText(r-2,c-2,"Z Approximation:");
		a = String.format("Expected Value U: %12.4f",edfU);
		myOutput.insertText(r++,c,a);
		a = String.format("Std. Error:       %12.4f",eU);
		myOutput.insertText(r++,c,a);
		a = String.format("Z:                %12.4f",wZU);
		myOutput.insertText(r++,c,a);
		a = String.format("p (Z) (2-tail):   %12.4f",apvalue);
		myOutput.insertText(r++,c,a);
		
		r = r+2;	c=3;
		if(myDialog.showCrit()){
			myOutput.insertText(r++,c-2,"Critical/Tabled Values of the Mann-Whitney U (compare to obtained U):");
			r++;
			a = "";
			// %1.0f rounds the critical U values to whole numbers.
			a2 = a + String.format("U(%1d,%1d,0.05) = %1.0f",numRankVals1,numRankVals0,uCrit025);
			a = a2 + String.format("; U(%1d,%1d,0.01) = %1.0f",numRankVals1,numRankVals0,uCrit005);
			myOutput.insertText(r++,c,"two-tailed testing: "+a);
			a2 = String.format("U(%1d,%1d,0.05) = %1.0f",numRankVals1,numRankVals0,uCrit050);
			a = a2 + String.format("; U(%1d,%1d,0.01) = %1.0f",numRankVals1,numRankVals0,uCrit010);
			myOutput.insertText(r++,c,"one-tailed testing: "+a);
			r++;
		}

		
		//if chosen, write the ranks to the data
		if (myDialog.showSupp()){
			myOutput.insertText(r++,0,"  A rank score for each subject has been written to the data.");
			myRD.writeRanksToData(myData,rankData);
			myData.CheckData();
			myData.drawGrid();
		}
		// The closing rule goes below the last used row, and outputBuffer is called last so
		// everything is flushed.
		myOutput.drawHLine(myOutput.getRowsUsed()+1,0,79);
		myOutput.outputBuffer();
		
		return true;
	}

}
