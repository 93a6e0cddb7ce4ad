/*
 * Runs a Kruskal-Wallis H test on groups chosen in a dialog. Each group's values come either from
 * a coding variable or from one variable per group. RankData ranks the lists, and H is built from
 * the per-group rank sums and referred to chi-square with g-1 df for a right-tail p. Results are
 * written as a rank table and an inferential box side by side. Optionally, the ranks are written
 * back into the data set and the grid is redrawn.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.DataOps.RankData;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.ProbabilityDistributions.ChiSquare;

public class KruskallWallace {
	public boolean KruskallWallaceTest(DataManager myData,Output myOutput) {
		boolean ranAnalysis = false;
		BasicCR_Dialog myDialog;
		ArrayList<String> myInputData[];
		ArrayList<String> selectedVars = new ArrayList<String>();
		
		ArrayList rankData[];
		int numRankVals;
		
		double rankSums[];
		
		double Schi2;
		double Spvalue;
		
		//group labels and number of groups
		ArrayList<String> groupNames;
		int g;
		//---

		//setup for different analyses:
		myDialog = new BasicCR_Dialog();
		myDialog.createDialog(myData);
		myDialog.showKWDiag();
		//dialog is run here:
		if (myDialog.runTheAnalysis()){
			ranAnalysis = true;
		} else {
			return false;
		}
		
		// Coded data yields one entry per group in getData(), with the DV at index 0. Uncoded data
		// puts every selected variable under getData()[0], and each variable is treated as a
		// group.
		if (myDialog.isCoded()){
			
			groupNames = myDialog.getGroupLabels();
			g = groupNames.size();
			//gather up the data to analyze
			myInputData = new ArrayList[g];
			for (int i = 0; i < g; i++) {
				myInputData[i] = myDialog.getData()[i][0]; //DV is in first variable position here either way
			}	
		} else { //even easier to get the data
			g = myDialog.getData()[0].length; //"DV" will be in first variable position
			myInputData = new ArrayList[g];
			//all the data is with the "DV" now
			myInputData = myDialog.getData()[0]; //groups (only 1 (next index) for uncoded data here (0)).
			groupNames = myDialog.getVarLabels();
		}
		
		RankData myRank; 
		Boolean TiedRanks;
		myRank = new RankData();
		myRank.RankAllVars(myInputData);
		rankData = myRank.getRanks();
		TiedRanks = myRank.isTiedRanks();
		
		//JUST THE REGULAR RANKS HERE:
		numRankVals = 0;
		// N[i] counts only valid values, and the rank-sum loop reads the first N[i] ranks of each
		// group. The rank lists are therefore expected to hold one rank per valid value.
		int[] N = new int[g];
		for (int i = 0; i < g; i++) {
			N[i] = UniStat.validN(myInputData[i]);
			numRankVals = numRankVals + N[i];
		}
		rankSums = new double[g];
		double sumAllRanks = 0;
		double rankSumsSquaredDN = 0;
		double rankSumsSquaredDNTotal = 0;
		for (int i = 0; i < g; i++){
			rankSums[i] = 0;
			for (int j = 0; j < N[i]; j++){
				// The raw ArrayList elements are cast to double, so they must be Double objects;
				// anything else throws ClassCastException.
				rankSums[i] = rankSums[i] + (double)rankData[i].get(j);
				sumAllRanks = sumAllRanks + (double)rankData[i].get(j);
			}
		}
		for (int i = 0; i < g; i++){
			rankSumsSquaredDN = rankSumsSquaredDN + (Math.pow(rankSums[i],2)/N[i]);
		}
		//H = 12/(N(N+1)) * sum(R^2/n) - 3(N+1)
		Schi2 = 12.0/(numRankVals*(numRankVals+1));
		// Example: two groups of 3 with rank sums 6 and 15. 12/(6·7) = 0.2857 and 36/3 + 225/3 =
		// 87, so H = 0.2857·87 − 21 ≈ 3.857.
		Schi2 = Schi2 * rankSumsSquaredDN - 3*(numRankVals+1);
		
		// The cumulative area is taken, then subtracted from 1, so p is the right tail above H.
		Spvalue = new ChiSquare(g-1).cumulative(Schi2);
		Spvalue = 1-Spvalue;
		
		myOutput.initOutput();
		String blank = "";
		// A break is added when the rank table (about 12 rows plus one per group) would not fit in
		// the free lines.
		if (myOutput.linesFree() < 12+g){
			myOutput.addBreak();
		}
		
		int r;
		int c;

		r =5; c =3;
		myOutput.centerText(1, "Kruskal-Wallace Test for Between-Subjects Designs");
		r =5; c =3;
		myOutput.drawBox(r-1,c-2,r+4+g,c+34);
		myOutput.insertText(r-2,c-2,"Rank Data:");
		myOutput.insertText(r,c,"Group         N      Sum of Ranks");
		r++;
		// The tee characters join the separator line to the box's left and right edges.
		myOutput.insertText(r,c-2,"\u251C");
		myOutput.drawHLine(r,c-1,c+33);
		myOutput.insertText(r,c+34,"\u2524");
		r++;
		for (int i = 0; i < g; i++){
			myOutput.insertText(r,c,groupNames.get(i));
			String a = String.format("%3d %14.4f",UniStat.validN((myInputData[i])),rankSums[i]);
			myOutput.insertText(r++,c+12,a);
		}
		myOutput.insertText(r,c-2,"\u251C");
		myOutput.drawHLine(r,c-1,c+29);
		r++;
		myOutput.insertText(r,c,"Total:");
		String a = String.format("%3d %14.4f",numRankVals,sumAllRanks);
		myOutput.insertText(r++,c+12,a);
		
		// The inferential box uses the same starting row as the rank table but sits at column 48,
		// beside it.
		r = 5; c = 48;
		myOutput.drawBox(r-1,c-2,r+3,c+20);
		myOutput.insertText(r-2,c-2,"Inferential Statistics:");
		a = String.format("Chi-Square:%8.4f",Schi2);
		myOutput.insertText(r++,c,a);
		a = String.format("df:        %8s",(g-1));
		myOutput.insertText(r++,c,a);
		a = String.format("p:         %8.4f",Spvalue);
		myOutput.insertText(r++,c,a);
		r = r+7;		
		
		//if chosen, write the ranks to the data
		if (myDialog.showSupp()){
			myOutput.insertText(r++,0,"  A rank score for each subject has been written to the data.");
			myRank.writeRanksToData(myData,rankData);
			myData.CheckData();
			myData.drawGrid();
		}
		
		myOutput.drawHLine(myOutput.getRowsUsed()+1,0,79);
		myOutput.outputBuffer();
		return true;
	}
}
