/*
 * Runs a two independent samples analysis. A dialog supplies two groups of values, and a pooled t
 * test and a Mann-Whitney U are computed from them. Perm2CR_Work then runs the permutation test
 * and supplies rank sums, trial counts and critical-trial counts. Everything is written as boxed
 * text into the Output buffer. The method returns false, and writes nothing, if the dialog's
 * runTheAnalysis or the work's isDone reports false.
 */
package org.jalsanor.Statistics.PermutationTests;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.ProbabilityDistributions.MWUDistribution;
import org.jalsanor.ProbabilityDistributions.T;
import org.jalsanor.Statistics.UniStat;

/*
 * Permutation Test Two Independent Samples
 */

public class Perm2CR_Out {
	
	/**
	 * Rebuilt on each call with the pooled degrees of freedom (n1 + n2 - 2).
	 */
	T tDist;
	
	public boolean Perm2BS( DataManager dataManager, Output results ){
		
		boolean done = false;

		// Get the data

		BasicCR_Dialog bsDiag = new BasicCR_Dialog();
		bsDiag.createDialog(dataManager);
		bsDiag.showPerm2CRDiag();
		if (!bsDiag.runTheAnalysis())
			return done;
		
		// These placeholder lists are replaced in either branch below.
		ArrayList<String>[] data = new ArrayList[]{ new ArrayList(), new ArrayList() };
		ArrayList<String> groupLabels = new ArrayList();
		
		// For coded data, getData()[g][0] holds group g's values and the labels come from the
		// group codes. For uncoded data, getData()[0] holds the two variables as the two groups.
		if (bsDiag.isCoded()){ // Coded data
			data[0] = (bsDiag.getData())[0][0];
			data[1] = (bsDiag.getData())[1][0];
			groupLabels = bsDiag.getGroupLabels();
		}
		else{ // Uncoded data
			data = (bsDiag.getData())[0];
			groupLabels = bsDiag.getVarLabels();
		}
		
		// Compute the means, std. devs., variances, t, p

		int n1 = UniStat.validN(data[0]), n2 = UniStat.validN(data[1]);
		double m1 = UniStat.Mean(data[0]), m2 = UniStat.Mean(data[1]);
		// These hold variances, not standard deviations, because the pooled formula weights
		// variances. The table below prints StdDev separately.
		double sd1 = UniStat.Variance(data[0]), sd2 = UniStat.Variance(data[1]);
		int df = (n1 + n2) - 2;
		double meanDiff = m1-m2;
		// Pooled standard error is sqrt(((n1-1)v1 + (n2-1)v2)/df * (1/n1 + 1/n2)). With n1 = n2 =
		// 5, v1 = 2 and v2 = 4: (8 + 16)/8 = 3, times 0.4 gives 1.2, and sqrt gives about 1.095.
		double stdErr = Math.sqrt(((((n1-1)*sd1) + ((n2-1)*sd2))/df) * (( 1.0/n1) + (1.0/n2)));
		double t = 0, p = 0.0;
		tDist = new T(df);
		// -3.141592653589793 marks a missing value
		if (stdErr==0.0)	
			t = p = -3.141592653589793;
		else {
			t = meanDiff/stdErr;
			// The two-tailed p is twice the upper tail beyond |t|.
			p = (1.0-tDist.cumulative(Math.abs(t)))*2.0;
		}
		
		// Do the permutation test
		
		Perm2CR_Work work = new Perm2CR_Work();
		// The permutation work shows its own dialog. If it does not finish, the method returns
		// before any output is started.
		work.displayBS2Diag(data,dataManager);
		if (!work.isDone()) return done;
		
		// Calculate U and probability

		double su[] = new double[2];
		
		su = work.getSumRank();
		// U = R1 - n1(n1+1)/2, folded to the smaller of U and n1*n2 - U. For example, n1 = 4, n2 =
		// 5 and R1 = 24 give U = 14, which is above 10, so U becomes 20 - 14 = 6.
		double uStat = su[0] - ((n1*(n1+1.0))/2.0);
		if (uStat>(n1*n2)/2.0) uStat=(n1*n2)-uStat;
		MWUDistribution mwu = new MWUDistribution();
		// The udist result is doubled for the two-tailed line, and the one-tailed line halves it
		// again.
		double uProb = mwu.udist(n1,n2,((int)uStat),0.0,1)*2.0;
		
		String m = "";

		double c1 = work.getCritical1(), c2 = work.getCritical2();
		double nTrials = work.getTrials();
		
		results.initOutput();
	
		// Write out	
		
		// Title
		String hdg = "";
		// Starts a new page when fewer than 46 lines are free.
		if (results.linesFree()< 46 ) results.addBreak();
		hdg = "Permutation Test -- Two Independent Samples";
		results.centerText(1,hdg);
		// lpos is the current row and rpos is the text column. Each box title goes two rows above
		// the box's first text row.
		int lpos = 5;
		int rpos = 3;
		results.drawBox( lpos-1, rpos-2, lpos+4, rpos+55 );
		hdg = "Descriptive Statistics:";
		results.insertText(lpos-2,rpos-2,hdg);
		hdg = "Group         N        Mean       Std. Dev     Σ Ranks";
		results.insertText(lpos,rpos, hdg);
		lpos++;
		// These junction characters join the separator line to the box's side edges at rpos-2 and
		// rpos+55.
		results.insertText(lpos,rpos-2, "├");
		results.insertText(lpos,rpos+55, "┤");	
		results.drawHLine(lpos, rpos-1, rpos+54);
		lpos++;
		for (int i=0; i<2; i++){
			results.insertText(lpos,rpos, groupLabels.get(i));
			results.insertText(lpos,rpos+12, String.format( "%3d %12.4f %12.4f %12.4f", UniStat.validN(data[i]),
					UniStat.Mean(data[i]), UniStat.StdDev(data[i]), su[i] ));
			lpos++;
		}
		lpos += 4;
		
		// Pooled T test
		
		results.drawBox( lpos-1, rpos-2, lpos+4, rpos+24 );
		hdg = "Pooled T Test:";
		results.insertText(lpos-2,rpos-2,hdg);
		if (t != -3.141592653589793)
			hdg = String.format( "t:          %11.4f",t);
		else
			hdg = String.format( "t:          %11s","*.****");
		results.insertText(lpos++,rpos, hdg);
		hdg = String.format( "df:         %11s",df);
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
		// The Mann-Whitney box sits to the right of the t box. Rewinding lpos by 4 lines its rows
		// up with the t box's rows.
		int othercol = rpos + 32;
		lpos -= 4;

		// MWU test
		results.drawBox( lpos-1, othercol-2, lpos+3, othercol+24 );
		hdg = "Mann-Whitney U Test:";
		results.insertText(lpos-2,othercol-2,hdg);
		hdg = String.format( "U:          %11.4f",uStat);
		results.insertText(lpos++,othercol, hdg);
		hdg = String.format( "p (2-tail): %11.4f",uProb);
		results.insertText(lpos++,othercol, hdg);
		hdg = String.format( "p (1-tail): %11.4f",uProb/2.0);
		results.insertText(lpos++,othercol, hdg);
		// Moves below both side-by-side boxes.
		lpos += 5;

		// Permutation test
		
		rpos = 3;

		// The random approach needs a taller box (18 rows instead of 13) to hold the
		// confidence-interval lines.
		if (work.getTestType()==1)
			results.drawBox( lpos-1, rpos-2, lpos+13, rpos+66 );
		else 
			results.drawBox( lpos-1, rpos-2, lpos+18, rpos+66 );
		hdg = "Permutation Test:";
		results.insertText(lpos-2,rpos-2,hdg);
		m = "All Possible Permutations";
		if (work.getTestType()==2) m = "Random Permutations";
		hdg = String.format( "Permutation Approach:                   %25s",m);
		results.insertText(lpos++,rpos,hdg);
		hdg = String.format( "Criterion (Mean Difference)¹:           %25.4f",work.getCriterion());
		if (work.getStatType()==2) 
			hdg = String.format( "Criterion (Rank Sum Difference)¹:       %25.4f",work.getCriterion());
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
		// Each probability is its critical count over the number of permutations tried.
		double p1 = c1/nTrials, p2 = c2/nTrials;
		hdg = String.format("  Probability - Same Direction:    %30.5f",p1);
		results.insertText(lpos++,rpos, hdg );
		hdg = String.format("  Probability - Reverse Direction: %30.5f",p2);
		results.insertText(lpos++,rpos, hdg );
		hdg = String.format("  Probability - Both Directions:   %30.5f",(p1+p2));
		results.insertText(lpos++,rpos, hdg );
		
		if (work.getTestType()==2){
			// 1.95996 is the normal quantile for a two-sided 95% interval.
			double sigma = 1.95996;
			// Each proportion is adjusted by adding 2 to the count and 4 to the trials before the
			// interval is built. For example, c1 = 50 and nTrials = 1000 give p1 = 52/1004 ≈
			// 0.0518. The half width is sqrt(0.0518*0.9482/996) * 1.96 ≈ 0.0138, giving about
			// 0.0380 to 0.0655.
			p1 = ((double)c1+2)/((double)nTrials+4);
			p2 = ((double)c2+2)/((double)nTrials+4);
			double pci1 = Math.sqrt((p1*(1-p1))/(nTrials-4))* sigma; 
			double pci2 = Math.sqrt((p2*(1-p2))/(nTrials-4))* sigma; 
			lpos++;
			results.insertText(lpos++,rpos, "95% Confidence Intervals");
			hdg = String.format("  CI for P - Same Direction:       %21.5f, %7.5f",(p1-pci1),(p1+pci1));
			results.insertText(lpos++,rpos, hdg );
			hdg = String.format("  CI for P - Reverse Direction:    %21.5f, %7.5f",(p2-pci2),(p2+pci2));
			results.insertText(lpos++,rpos, hdg );
			// The both-directions interval uses the sum of the two adjusted proportions, with
			// nTrials as the divisor.
			p1 += p2;
			pci1 = Math.sqrt((p1*(1-p1))/(nTrials))* sigma; 
			hdg = String.format("  CI for P - Both Directions:      %21.5f, %7.5f",(p1-pci1),(p1+pci1));
			results.insertText(lpos++,rpos, hdg );			
		}
		// Explanation and footnotes
		lpos++;
		// The ¹ footnote gives the order of subtraction behind the criterion line.
		hdg = String.format("¹Mean difference = %1s - %1s", groupLabels.get(0), groupLabels.get(1));
		if (work.getStatType()==2) hdg = String.format("¹Rank sum difference = %1s - %1s", groupLabels.get(0), groupLabels.get(1));
		results.insertText(lpos++,rpos,hdg);
		if (work.getTestType()==2){ 
		}
		// The closing rule goes one row below the last row used and spans columns 0 to 79.
		lpos = results.getRowsUsed()+1;
		results.drawHLine(lpos++,0,79);

		// Sends the finished buffer to the output before reporting success.
		results.outputBuffer();
		return true;
	}
}
