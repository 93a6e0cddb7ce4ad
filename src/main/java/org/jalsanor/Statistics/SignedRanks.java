/*
 * Runs a Wilcoxon signed-ranks test on two paired variables chosen in a dialog and writes a boxed
 * report to an Output. SignedRanksTest can also write difference scores and signed ranks back to
 * the data. It fills 1-based Ranks records with the absolute nonzero differences, sorts them with
 * quickSort and split, ranks them with RankData, and then sums the ranks by sign. split passes its
 * pivot position back through the shared field MID, which quickSort reads right after each call,
 * so the two depend on that call order.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.XY_Dialog;
import org.jalsanor.ProbabilityDistributions.Normal;
import org.jalsanor.ProbabilityDistributions.SignedRankDistribution;

public class SignedRanks {
	/**
	 * Set to "Yes" by RankData when equal values are found; nothing in this class sets it back.
	 */
	String tiedRanks = "No";
	/**
	 * Final pivot index written by split and read by quickSort straight after the call.
	 */
	int MID;														
	
	/**
	 * Returns true only when the dialog's analysis is run and the report is output, and false when
	 * the dialog is not run.
	 */
	public boolean SignedRanksTest(DataManager DB, Output T) {


		boolean		gotData = false;

		// Get an ArrayList of the data -
		XY_Dialog SRDiag = new XY_Dialog();
		SRDiag.createDialog(DB);
		SRDiag.showSRankDiag();
		if (SRDiag.runTheAnalysis() == true) {
			ArrayList[]		Data = SRDiag.getData();
			ArrayList<String>	dd = new ArrayList<String>();					
			double sumPos, sumNeg;
			int n;
			
			int	validN = UniStat.validN(Data[0]);
			if (validN != UniStat.validN(Data[1])) {
				MyDialogs MD = new MyDialogs();
				MD.Msg(1, "Unequal n", "This procedure requires that each variable have an equal n.");
			}
			// Uses the smaller raw list size so that indexing both lists with the same row stays
			// in bounds.
			validN = Math.min(Data[0].size(), Data[1].size());

			// Compute the difference scores, and create the n's
			n = 0;
			// Slot 0 is unused and records 1..n hold the nonzero differences, so validN + 1 slots
			// fit even when every pair differs.
			Ranks[] TheRank = new Ranks[validN + 1];
			for (int i = 0; i <= validN; i++) {
				TheRank[i] = new Ranks();
				TheRank[i].group = -1;
				TheRank[i].ref = -1;
				TheRank[i].rank = 0.0;
				TheRank[i].x = 0.0;
			}
			for (int i = 0; i < validN; i++) {
				if ((UniStat.isValid((String) Data[0].get(i)) == true) && (UniStat.isValid((String) Data[1].get(i)) == true)) {
					double a = UniStat.getDouble((String) Data[0].get(i));
					double b = UniStat.getDouble((String) Data[1].get(i));
					// Zero differences are dropped, so n counts only nonzero pairs; for example
					// a=3, b=7 gives x=4 and group -1, while a=5, b=5 is skipped.
					if (a - b != 0.0) {
						n++;
						TheRank[n].x = Math.abs(a - b);
						// ref keeps the source row so that the rank can be written back to the
						// matching row later.
						TheRank[n].ref = i;
						if (a - b < 0.0) {
							TheRank[n].group = -1;
						} else {
							TheRank[n].group = 1;
						}
					}
				}
			}
			// Sorts records 1..n ascending by x; ranks are assigned afterwards, so split moves
			// only x, group and ref.
			quickSort(TheRank, 1, n);

			// Rank them -
			RankData(TheRank, n);
			// Put the signs back on them -
			for (int i = 0; i < n; i++) {
				double a = TheRank[i].group;
				TheRank[i].x = (a * TheRank[i].x);
			}
		
			// Get the positive and the negative rank sums -
			sumPos = 0.0;
			sumNeg = 0.0;
			// Example: signed differences 2, -3, 5 get ranks 1, 2, 3, which gives sumPos=4 and
			// sumNeg=2.
			for (int i = 1; i <= n; i++) {
				if (TheRank[i].group == 1) {
					sumPos = sumPos + TheRank[i].rank;
				} else {
					sumNeg = sumNeg + TheRank[i].rank;
				}
			}
			// Stays at the missing-data sentinel when n > 25, and the report then prints a
			// placeholder.
			double	exactP = DB.missingData; 
			double wilcoxonT;
			// T is the smaller of the two rank sums.
			if (sumPos < sumNeg) {
				wilcoxonT = sumPos;
			} else {
				wilcoxonT = sumNeg;
			}
			
			// The mean of T is n(n+1)/4 and its variance is n(n+1)(2n+1)/24; for n=10 these give
			// 27.5 and a standard error of sqrt(96.25) ≈ 9.81.
			double expVal = (double)n * (n + 1.0) / 4.0;
			double stError = Math.sqrt(n * (n + 1) * (2.0 * (double)n + 1.0) / 24.0);
			// The absolute value keeps Z non-negative, which suits the two-tailed normal p below.
			double Z = Math.abs((wilcoxonT - expVal) / stError);
			
			if (n <= 25) {
				exactP = new SignedRankDistribution().sigsr((int)wilcoxonT, n);
			}
			
			double p = new Normal().getTwoTails(Z);
			// Output the results to T.

			T.initOutput();
			String theLine = "";
			// Starts a new page when fewer than 22 lines remain.
			if (T.linesFree() < 22) {
				T.addBreak();
			}
			T.centerText(1, "Wilcoxon Signed Ranks Test");
			int startRow = 3 + 2;
			int startCol = 3;
			
			T.drawBox(startRow - 1, startCol - 2, startRow + 2, startCol + 36);
			T.insertText(startRow - 2, startCol - 2,  "Signed Ranks:");
			theLine = "Sum of positive ranks: ";
			T.insertText(startRow, startCol, theLine);
			theLine = String.format("%12.2f", sumPos);
			T.insertText(startRow + 0, startCol + 23, theLine);
			theLine = "Sum of negative ranks: ";
			T.insertText(startRow + 1, startCol, theLine);
			theLine = String.format("%12.2f", sumNeg);
			T.insertText(startRow + 1, startCol + 23, theLine);
			startRow = startRow + 6;
			T.drawBox(startRow - 1, startCol - 2, startRow + 3, startCol + 28);
			T.insertText(startRow - 2, startCol - 2,  "Exact Test:");
			theLine = String.format("Wilcoxon T:      %10.2f", wilcoxonT);
			T.insertText(startRow++, startCol, theLine);
			theLine = String.format("n:               %10d", n);
			T.insertText(startRow++, startCol, theLine);
			if (exactP != DB.missingData) {
				theLine = String.format("exact p (2-tail):%10.4f", exactP);
			} else {
				theLine = String.format("exact p (2-tail):%10s", "*.****");
			}
			T.insertText(startRow++, startCol, theLine);
			// Moves back three rows so that the Z box sits beside the exact-test box, at column
			// 36.
			startRow = startRow - 3;
			startCol = 36;
			T.drawBox(startRow - 1, startCol - 2, startRow + 4, startCol + 31);
			T.insertText(startRow - 2, startCol - 2,  "Z Approximation:");			
			theLine = String.format("Expected Value:   %12.4f", expVal);
			T.insertText(startRow++, startCol, theLine);
			theLine = String.format("Std. Error:       %12.4f", stError);
			T.insertText(startRow++, startCol, theLine);
			theLine = String.format("Z:                %12.4f", Z);
			T.insertText(startRow++, startCol, theLine);
			theLine = String.format("p (Z) (2-tail):   %12.4f", p);
			T.insertText((startRow++), startCol, theLine);
			startRow = startRow + 2;											// Add another line.
			if (n > 25) {
				startRow++;
				T.insertText(startRow++,0, "  When n > 25, the exact p of the signed rank test is not");			
				T.insertText(startRow++,0, "  computed because this can take quite a bit of time.");
			}
			
			// The current variable column receives each row's difference, including zero
			// differences, while the next column gets a signed rank only for rows that have a
			// ranked nonzero difference, found by matching ref.
			if (SRDiag.addData() == true) {
				int		vIDC = DB.getCurrentVariables();
				double	diff = DB.missingData;
				for (int i = 0; i < validN; i++) {
					if ((UniStat.isValid((String) Data[0].get(i)) == true) && (UniStat.isValid((String) Data[1].get(i)) == true)) {
						diff = UniStat.getDouble((String) Data[0].get(i)) - UniStat.getDouble((String) Data[1].get(i));
					} else {
						diff = DB.missingData;
					}
					if (diff != DB.missingData) {
						DB.setData(vIDC, i, String.format("%1.4f",diff));
					}
					for (int j = 1; j <= n; j++) {
						if (TheRank[j].ref == i) {
							if (TheRank[j].group == 1) {
								DB.setData(vIDC + 1, i, String.format("%1.3f",TheRank[j].rank));
							} else {
								DB.setData(vIDC + 1, i, String.format("%1.3f",-1.0 * TheRank[j].rank));
							}
						}
					}
				}
				DB.setVariableName(vIDC, "Diff Score", true);
				DB.setVariableName((vIDC + 1), "S_Rank", true);
				DB.CheckData();	
				DB.drawGrid();
				T.insertText(startRow++,0, "  A difference score for each observation and the signed rank");
				T.insertText(startRow++,0, "  of the difference have been written to the data");
				T.insertText(startRow++,0, "  Variables: Diff Score, S_Rank");
			}

			T.drawHLine(T.getRowsUsed() + 1, 0, 79);

			T.outputBuffer();
			gotData = true;

		}		
		
		return gotData;	
	}
	
	/**
	 * Gives A[1..n], already sorted by x, the ranks 1..n and averages the positions of each run of
	 * equal x. Example x = 2,4,4,7: A[1] gets 1; at i=2, rankV starts at 2+3=5 with tn=2, A[4]
	 * differs so space=4, and A[2] and A[3] get 2.5; i then reaches 4 == n, so A[4] gets 4.
	 */
	private void RankData(Ranks[] A, int n) {
		// Will rank data with ties. A is the array of ranks, n the number of them.
		// Note that the output is 1 based (i.e., array[0] is ignored).
		int i = 1;
		while (i < n) {
			if (A[i].x == A[i + 1].x) {
				tiedRanks = "Yes";
				int holdi = i;
				int space = 0;
				int howMany = 0;
				int k = 0;
				// Holds the sum of positions in the run, starting with i and i+1; each further
				// equal value adds the next position, i + tn - 1, after tn grows.
				double rankV = (double)i + (double)i + 1.0;
				double tn = 2.0;
				while (space == 0) {	// while there's no space
					howMany = i + (int) Math.round(tn);
					if (howMany <= n) {
						k = i;
						if (A[k].x == A[howMany].x) {
							tn = tn + 1.0;
							rankV = rankV + (double)i + tn - 1.0;
						} else {
							space = i + (int) Math.round(tn);
						}
					} else {
						space = i + (int) Math.round(tn);
					}
				}
				
				rankV = rankV / tn;									// Average the rank values.
				for (int m = holdi; m < space; m++) {
					A[m].rank = rankV;
					i++;
					// The outer loop stops at i < n, so the last record is ranked here once i
					// reaches n.
					if (i == n) {
						A[i].rank = i;
					}
				}
			} else {
				A[i].rank = (double)i;
				i++;
				if (i == n) {
					A[i].rank = (double)i;
				}
			}
		}	

	}
	
	/**
	 * One ranked difference: x is its magnitude, group is +1 or -1 for its sign, ref is its source
	 * row, and -1 means unset.
	 */
	class Ranks {
		double x;
		double rank;
		int group;
		int ref;
	}
	
	/**
	 * Partitions A[p..q] around the pivot A[p].x: k moves down past larger values, i moves up past
	 * smaller or equal values, and out-of-place pairs are swapped. The pivot is then swapped into
	 * slot k, which is stored in MID, so values at or below the pivot lie left of MID and larger
	 * values lie right.
	 */
	private void split(Ranks[] A, int p, int q) {

		Ranks 	Temp = new Ranks();
		int 	i = p;
		int 	k = q;
		
		// Split routine for quicksort.
		while (i < k) {
			// This scan stops at p at the latest, because A[p].x is not greater than itself.
			while (A[k].x > A[p].x) {
				k = k - 1;
			}
			while ((i < k) && (A[i].x <= A[p].x)) {
				i = i + 1;
			}
			if (i < k) {					// And, now, swap A[i] and A[k]...
				Temp.x = A[i].x;
				Temp.group = A[i].group;
				Temp.ref = A[i].ref;
				A[i].x = A[k].x;
				A[i].group = A[k].group;
				A[i].ref = A[k].ref;
				A[k].x = Temp.x;
				A[k].group = Temp.group;
				A[k].ref = Temp.ref;
			}
		}

		MID = k;
		Temp.x = A[MID].x;				// Put the center where it belongs.
		Temp.group = A[MID].group;
		Temp.ref = A[MID].ref;
		A[MID].x = A[p].x;
		A[MID].group = A[p].group;
		A[MID].ref = A[p].ref;
		A[p].x = Temp.x;
		A[p].group = Temp.group;
		A[p].ref = Temp.ref;

	}

	/**
	 * MID is copied into j before recursing, because each recursive call overwrites MID.
	 */
	private void quickSort(Ranks[] A, int p, int q) {
		int j;

		if (p < q) {
			split(A, p, q);
			j = MID;
			quickSort(A, p, j - 1);
			quickSort(A, j + 1, q);
		}
	}

}
