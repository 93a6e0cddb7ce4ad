/*
 * Computes Spearman's rank correlation for two variables picked in a dialog, writes it to an
 * Output, and can also write ranks and rank differences back to the data. It takes both variables'
 * ranks from RankData and gets rho in two ways: from the sum of squared rank differences, with an
 * exact p from SpearmanRho, and as a Pearson correlation of the ranks through BiVarStats, with a p
 * from R.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.DataOps.RankData;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.MultVar_Dialog;
import org.jalsanor.ProbabilityDistributions.R;
import org.jalsanor.ProbabilityDistributions.SpearmanRho;

public class SpearmanCorrelation {

	/**
	 * Returns false when the dialog is not run, or after a message when the valid counts differ.
	 */
	public boolean SpearmanCorr(DataManager DB, Output Out) {
		
		boolean wentOK = false;
		
		MultVar_Dialog Diag = new MultVar_Dialog();
		Diag.createDialog(DB);
		Diag.showSpearmanDiag();
		if (Diag.runTheAnalysis() == true) {
			ArrayList[] datas = Diag.getData();
			Diag.getVarLabels();
			BiVarStats BVS = new BiVarStats();

			int	N = UniStat.validN(datas[0]);
			if (N != UniStat.validN(datas[1])) {
				MyDialogs MD = new MyDialogs();
				MD.Msg(1, "Unequal n", "This procedure requires that each variable have an equal n.");
				return wentOK;
			}
			
			RankData Rank = new RankData();
			
			Rank.RankEachVar(datas);
			ArrayList[] rankOfData = Rank.getRanks();
			Boolean tied = Rank.isTiedRanks();
	
			ArrayList[] rdL = new ArrayList[2];
			rdL[0] = new ArrayList();
			rdL[1] = new ArrayList();
			// Copies the first N ranks of each variable into string lists for BiVarStats.
			for (int i = 0; i < N; i++) {
				rdL[0].add(((Double) rankOfData[0].get(i)).toString());
				rdL[1].add(((Double) rankOfData[1].get(i)).toString());
			}

			BVS.computeBivar(rdL);					// Pearson correlation computed on the ranks
			double 	Corr = BVS.getCorr();
			
			double dSquare = 0.0;
			for (int i = 0; i < rankOfData[0].size(); i++) {
				dSquare = dSquare + Math.pow(((Double) rankOfData[0].get(i)) - ((Double) rankOfData[1].get(i)), 2);
			}
			// Example: N=4 and ΣD²=2 give 1 - 12/60 = 0.8.
			double rho = 1.0 - ((6.0 * dSquare)/(N * (Math.pow(N,2.0) - 1.0)));
			
			// Try Exact.
			int isum = (int)dSquare - 2;
			if (rho > 0) {
				isum = (N * ((int) Math.pow(N, 2.0) - 1) / 3) - ((int)dSquare) - 2;
			}
			SpearmanRho SPhoD = new SpearmanRho();
			// The value from prho is doubled for two tails and capped at 1.
			double 	exactP = Math.min(1.0, 2.0 * SPhoD.prho(N, isum));
			
			// p of the correlation, df = N - 2
			int		df = N - 2;
			double 	p = new R(df).getTwoTails(df, Corr);
			
			 // Output It
			Out.initOutput();
			String	S = "";
			// Starts a new page when fewer than 19 lines remain.
			if (Out.linesFree() < 19) {
				Out.addBreak();
			}
			Out.centerText(1, "Spearman Correlation");
			int startRow = 3;
			int startCol = 3;
			S = "Computed Directly from the Ranks:";
			Out.insertText(startRow++, startCol - 2, S);
			startRow++;
			S = String.format("n:               %8d", N);
			Out.insertText(startRow++, startCol, S);
			S = String.format("\u03a3D\u00b2:             %8.2f", dSquare);
			Out.insertText(startRow++, startCol, S);
			S = "No";
			if (tied) {S = "Yes";}
			S = String.format("Tied Ranks?      %8s", S);
			Out.insertText(startRow++, startCol, S);
			S = String.format("Spearman's rho:  %8.4f", rho);
			Out.insertText(startRow++, startCol, S);
			S = String.format("exact p (2-tail):%8.4f", exactP);
			Out.insertText(startRow++, startCol, S);
			startRow++;
			S = "Computed as the Pearson correlation between the Ranks:";
			Out.insertText(startRow++, startCol - 2, S);
			startRow++;
			// BiVarStats can return its missing-data sentinel, and then the three Pearson-based
			// lines print a placeholder.
			if (Corr != BVS.missingData) {
				S = String.format("Spearman's rho:  %8.4f", Corr);
			} else {
				S = String.format("Spearman's rho:  %8s", "*.****");
			}
			Out.insertText(startRow++, startCol, S);
			if (Corr != BVS.missingData) {
				S = String.format("rho\u00b2:            %8.4f", Math.pow(Corr, 2.0));
			} else {
				S = String.format("rho\u00b2:            %8s", "*.****");
			}
			Out.insertText(startRow++, startCol, S);
			S = String.format("df:              %8d", (N - 2));
			Out.insertText(startRow++, startCol, S);
			if (Corr != BVS.missingData) {
				S = String.format("p(2-tail):       %8.4f", p);
			} else {
				S = String.format("p(2-tail):       %8s", "*.****");
			}
			Out.insertText(startRow++, startCol, S);
			startRow++;

			// Should it write differences to the data?
			if (Diag.showSupp() == true) {
				Out.insertText(startRow++,0, "Note: The rank for each score, the difference between ranks");
				Out.insertText(startRow++, 0, "      and the squares of the differences have been written to the data.");
				startRow++;
				Out.insertText(startRow,0, "      Variables: Rank_X, Rank_Y, Diff, Diff\u00b2");
				int vid = DB.getCurrentVariables();
				for (int i = 0; i < rankOfData[0].size(); i++) {
					DB.setData(vid, i, String.format("%1.2f", (Double)rankOfData[0].get(i)));
					DB.setData(vid + 1, i, String.format("%1.2f", (Double)rankOfData[1].get(i)));
					DB.setData(vid + 2, i, String.format("%1.2f", (Double)rankOfData[0].get(i) - (Double)rankOfData[1].get(i)));
					DB.setData(vid + 3, i, String.format("%1.2f", Math.pow((Double)rankOfData[0].get(i) - (Double)rankOfData[1].get(i), 2)));	
				}
				DB.setVariableName(vid, "Rank_X", true);
				DB.setVariableName(vid + 1, "Rank_Y", true);
				DB.setVariableName(vid + 2, "Diff", true);
				DB.setVariableName(vid + 3, "Diff\u00b2", true);
			}
			// Runs whether or not data was written.
			DB.CheckData();
			DB.drawGrid();				// In case some data was added.
			Out.drawHLine((Out.getRowsUsed() + 1), 0, 79);

			Out.outputBuffer();

			wentOK = true;
			
		}
		
		return wentOK;
	}

}
