/*
 * Runs a two related samples analysis. A dialog supplies two paired variables, and a paired t test
 * is computed from the row-by-row differences. Perm2RM_Work then runs the permutation test and
 * supplies critical counts, trial count, untied-pair count and signed-rank sums. Those sums feed a
 * Wilcoxon signed-rank test, which takes its p from an exact routine for small samples and a
 * normal approximation otherwise. All results are written as boxed text into the Output buffer.
 * The method returns false early if either dialog step does not finish.
 */
package org.jalsanor.Statistics.PermutationTests;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.XY_Dialog;
import org.jalsanor.ProbabilityDistributions.Normal;
import org.jalsanor.ProbabilityDistributions.SignedRankDistribution;
import org.jalsanor.ProbabilityDistributions.T;
import org.jalsanor.Statistics.UniStat;

/*
 * Permutation Test Two Related Samples
 */

public class Perm2RM_Out {
	
	T tDist;
	/**
	 * Supplies the two-tailed normal probability for the large-sample signed-rank test.
	 */
	Normal nd = new Normal();
	
	public boolean Perm2RM( DataManager dataManager, Output results ){
		
		boolean done = false;

		// Get the data
		
		XY_Dialog bsDiag = new XY_Dialog();
		bsDiag.createDialog(dataManager);
		bsDiag.showPerm2WSDiag();
		if (!bsDiag.runTheAnalysis())
			return done;
		
		ArrayList<String>[] data = new ArrayList[]{  new ArrayList(),new ArrayList() };
		ArrayList<String> groupLabels = bsDiag.getVarLabels();
		// The placeholder lists above are replaced by the dialog's two paired variables.
		data = bsDiag.getData();
		// These variable labels name the table rows and the footnote.
		ArrayList<String> varLabels = bsDiag.getVarLabels();
		
		// Calculate t (mean of variable 1 - (minus) mean of variable 2)		

		int n = UniStat.validN(data[0]);
		// sp sums the differences and spd sums their squares. Both lists are indexed by the same
		// position, so values pair up row by row.
		double sp = 0.0, spd = 0.0;
		for (int i=0; i<n; i++){
			double d = UniStat.getDouble(data[0].get(i)) - UniStat.getDouble(data[1].get(i));
			sp += d;
			spd += Math.pow( d, 2.0 );
		}
		// This is the standard error of the mean difference, sqrt((Σd² - (Σd)²/n)/(n-1)/n). For
		// differences 1, 2 and 3: 14 - 36/3 = 2, then /2 = 1, /3 ≈ 0.333, and sqrt ≈ 0.577.
		double se = Math.sqrt((spd -(Math.pow(sp,2.0)/n))/(n-1)/n);
		// -3.141592653589793 marks a missing value
		double t = -3.141592653589793, p = -3.141592653589793;
		tDist = new T(n-1);
		// When se is not positive, t and p keep the marker and print as *.****.
		if (se>0.0){
			t = (UniStat.Mean(data[0])-UniStat.Mean(data[1]))/se;
			p = (1.0-tDist.cumulative(Math.abs(t)))*2.0;
		}
		
		// Do the permutation test
		
		Perm2RM_Work work = new Perm2RM_Work();
		work.displayRM2Diag(data);
		if (!work.isDone()) return done;
		
		// Get the results
		
		double c1 = work.getCritical1(), c2 = work.getCritical2();
		// The work reports its own pair count, shown as untied pairs. It, not n, drives the
		// signed-rank statistic.
		int sampleSize = work.getN();
		double nTrials = work.getTrials();

		// Probabilities and interval half widths are computed before output. The half widths use
		// the raw proportions and nTrials. For example, p1 = 0.05 and nTrials = 1000 give
		// sqrt(0.05*0.95/1000) * 1.96 ≈ 0.0135.
		double p1 = c1/nTrials, p2 = c2/nTrials, pc = (p1+p2);
		double sigma = 1.95996;
		double pci1 = Math.sqrt((p1*(1-p1))/(nTrials))* sigma; 
		double pci2 = Math.sqrt((p2*(1-p2))/(nTrials))* sigma; 
		
		// Run Wilcoxon's signed-rank test to get p.
		
		double su[] = new double[2];
		double prob = 0.0;
		su = work.getSumRank();
		double tval = 0.0;
		// The signed-rank statistic T is the smaller of the two rank sums.
		if (su[0]<su[1])
			tval = su[0];
		else
			tval = su[1];
		// z = (T - m(m+1)/4) / sqrt(m(m+1)(2m+1)/24). For m = 10 and T = 8: mean 27.5, variance
		// 96.25, sd ≈ 9.81, so z ≈ -1.99, made positive below.
		double z = (tval-(sampleSize*(sampleSize+1.0)/4.0))/
					Math.sqrt((sampleSize*(sampleSize+1)*(2.0*sampleSize+1.0))/24.0);
		if (z < 0.0) z *=-1.0;
		prob = -3.141592653589793;
		SignedRankDistribution srd = new SignedRankDistribution();
		// The choice between the exact routine and the normal approximation depends on n, the
		// valid count of the first variable. Up to 25 uses sigsr with the integer part of T; above
		// that uses the normal two-tailed probability of |z|.
		if (n<=25)
			prob = srd.sigsr(((int)tval),sampleSize);
		else
			prob = this.nd.getTwoTails(z);

		String m = "";
		
		results.initOutput();
	
		// Write out	
		
		// Title
		String hdg = "";
		if (results.linesFree()< 46 ) results.addBreak();
		hdg = "Permutation Test -- Two Related Samples";
		results.centerText(1,hdg);
		int lpos = 5;
		int rpos = 3;
		results.drawBox( lpos-1, rpos-2, lpos+4, rpos+59 );
		hdg = "Descriptive Statistics:";
		results.insertText(lpos-2,rpos-2,hdg);
		hdg = "Group         N        Mean       Std. Dev     Σ Ranks";
		results.insertText(lpos,rpos, hdg);
		lpos++;
		results.insertText(lpos,rpos-2, "├");
		results.insertText(lpos,rpos+59, "┤");	
		results.drawHLine(lpos, rpos-1, rpos+58);
		lpos++;
		for (int i=0; i<2; i++){
			results.insertText(lpos,rpos, varLabels.get(i));
			// The sign marks show which variable's rank sum counts positive differences and which
			// counts negative.
			String ss = "(+)";
			if (i==1) ss = "(-)";
			results.insertText(lpos,rpos+12, String.format( "%3d %12.4f %12.4f %12.4f %1s", UniStat.validN(data[i]),
					UniStat.Mean(data[i]), UniStat.StdDev(data[i]), su[i], ss ));
			lpos++;
		}
		lpos += 4;
		
		// T test
		
		results.drawBox( lpos-1, rpos-2, lpos+4, rpos+24 );
		hdg = "T Test:";
		results.insertText(lpos-2,rpos-2,hdg);
		if (t != -3.141592653589793)
			hdg = String.format( "t:          %11.4f",t);
		else
			hdg = String.format( "t:          %11s","*.****");
		results.insertText(lpos++,rpos, hdg);
		hdg = String.format( "df:         %11s",(n-1));
		results.insertText(lpos++,rpos, hdg);
		if (p != -3.141592653589793)
			hdg = String.format( "p (2-tail): %11.4f",p);
		else
			hdg = String.format( "p (2-tail): %11s","*.****");
		results.insertText(lpos++,rpos, hdg);
		if (p != -3.141592653589793)
			hdg = String.format( "p (1-tail): %11.4f",p/2.0);
		else
			hdg = String.format( "p (1-tail): %11s","*.****");
		results.insertText(lpos++,rpos, hdg);
		// The signed-rank box sits to the right of the t box, on the same rows.
		int othercol = rpos + 32;
		lpos -= 4;

		// WS test
		
		results.drawBox( lpos-1, othercol-2, lpos+4, othercol+24 );
		hdg = "Signed-Rank Test:";
		results.insertText(lpos-2,othercol-2,hdg);
		hdg = String.format( "T:          %11.4f",tval);
		results.insertText(lpos++,othercol, hdg);
		hdg = String.format( "n:          %11d",sampleSize);
		results.insertText(lpos++,othercol, hdg);
		hdg = String.format( "p (2-tail): %11.4f",prob);
		results.insertText(lpos++,othercol, hdg);
		hdg = String.format( "p (1-tail): %11.4f",prob/2.0);
		results.insertText(lpos++,othercol, hdg);
		// Moves below both side-by-side boxes.
		lpos += 4;

		// Permutation test
		
		rpos = 3;

		// Each box is one row taller than in the independent-samples report, to fit the
		// untied-pairs line. The random approach adds five rows for the intervals.
		if (work.getTestType()==1)
			results.drawBox( lpos-1, rpos-2, lpos+14, rpos+66 );
		else 
			results.drawBox( lpos-1, rpos-2, lpos+19, rpos+66 );
		hdg = "Permutation Test:";
		results.insertText(lpos-2,rpos-2,hdg);
		m = "All Possible Permutations";
		if (work.getTestType()==2) m = "Random Permutations";
		hdg = String.format( "Permutation Approach:                   %25s",m);
		results.insertText(lpos++,rpos,hdg);
		hdg = String.format( "Criterion (Mean Difference):            %25.4f",work.getCriterion());
		if (work.getStatType()==2) 
			hdg = String.format( "Criterion (Σ Signed Ranks):             %25.4f",work.getCriterion());
		results.insertText(lpos++,rpos,hdg);
		hdg = String.format( "Number of Untied Pairs:                 %25s",sampleSize);
		results.insertText(lpos++,rpos,hdg);
		if (work.getTestType()==1)
			hdg = String.format( "Total Number of Permutations:           %25.0f",nTrials);
		else
			hdg = String.format( "Number of Random Permutations:          %25.0f",nTrials);

		results.insertText(lpos++,rpos,hdg);
		lpos++;
		results.insertText(lpos++,rpos, "Results" );
		hdg = String.format("  # Critical Trials - Same Direction:      %22.0f",c1);
		results.insertText(lpos++,rpos, hdg );
		hdg = String.format("  # Critical Trials - Reverse Direction:   %22.0f",c2);
		results.insertText(lpos++,rpos, hdg );
		hdg = String.format("  # Critical Trials - Both Directions:     %22.0f",(c1+c2));
		results.insertText(lpos++,rpos, hdg );
		lpos++;
		m = "Exact Probabilities";
		if (work.getTestType()==2) m = "Estimated Probabilities";
		results.insertText(lpos++,rpos, m );
		hdg = String.format("  Probability - Same Direction:    %30.5f",p1);
		results.insertText(lpos++,rpos, hdg );
		hdg = String.format("  Probability - Reverse Direction: %30.5f",p2);
		results.insertText(lpos++,rpos, hdg );
		hdg = String.format("  Probability - Both Directions:   %30.5f",(pc));
		results.insertText(lpos++,rpos, hdg );
		
		if (work.getTestType()==2){
			lpos++;
			results.insertText(lpos++,rpos, "95% Confidence Intervals");
			hdg = String.format("  CI for P - Same Direction:       %21.5f, %7.5f",(p1-pci1),(p1+pci1));
			results.insertText(lpos++,rpos, hdg );
			hdg = String.format("  CI for P - Reverse Direction:    %21.5f, %7.5f",(p2-pci2),(p2+pci2));
			results.insertText(lpos++,rpos, hdg );
			// The both-directions interval uses p1 + p2 and nTrials.
			p1 += p2;
			pci1 = Math.sqrt((p1*(1-p1))/(nTrials))* sigma; 
			hdg = String.format("  CI for P - Both Directions:      %21.5f, %7.5f",(p1-pci1),(p1+pci1));
			results.insertText(lpos++,rpos, hdg );			
		}
		// Explanation and footnotes
		lpos++;
		// The footnote gives the subtraction order for the mean criterion, or the sign rule for
		// signed ranks.
		hdg = String.format("¹Mean difference = %1s - %1s", varLabels.get(0), varLabels.get(1));
		if (work.getStatType()==2) 
			hdg = String.format("¹Signed ranks = positive when %1s > %1s", varLabels.get(0), varLabels.get(1));
		results.insertText(lpos++,rpos,hdg);
		// The closing rule goes one row below the last row used and spans columns 0 to 79.
		lpos = results.getRowsUsed()+1;
		results.drawHLine(lpos++,0,79);

		results.outputBuffer();
		return true;
	}
}
