/*
 * Runs a two-factor between-subjects ANOVA: a dialog collects the cell data, the dependent
 * variable and the two factor codes, and the factor codes are turned into a coded design matrix.
 * Several least-squares regressions on different column subsets of that matrix give the Type I, II
 * and III sums of squares as differences of regression SS. It then writes descriptive statistics
 * and the ANOVA tables chosen in the dialog, followed by optional effect sizes, Levene's test,
 * critical F values, per-cell sums and a line chart. All text goes through the shared Output
 * buffer, so `initOutput`/`outputBuffer` pairs and the running row counters `y` and `first` decide
 * where each block lands.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.Code2Var;
import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.TwoFactor_CR_Dialog;
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.Statistics.Plots.LineChartM;

/**
 * Holds no state; every value lives in locals of `TwoFactorCR`, so each call is independent.
 */
public class ANOVA_CR2 {

	/**
	 * Does the whole analysis in one pass: read the dialog, fit the full and reduced regressions,
	 * derive the SS and F tests, then print. The SS differences assume the columns of `x` come in
	 * the order row codes, then column codes, then interaction codes, because the reduced models
	 * slice `x` by those offsets.
	 */
	public void TwoFactorCR(DataManager data, Output out) {
		
		TwoFactor_CR_Dialog fcr = new TwoFactor_CR_Dialog();
		fcr.showCR2Dialog(data, out);
		// Stops with no output when the dialog was cancelled or left incomplete, before any
		// regression runs.
		if (fcr.amReady() == false) return;
		
		int numRows = fcr.getNumRows();
		int numCols = fcr.getNumCols();
		// The cell matrix is indexed column first, `o[c][r]`, and every later loop reads it that
		// way.
		ArrayList<String>[][] o = fcr.getData();
		ArrayList<String>[] src = fcr.getIVs();
		ArrayList<String> dv = fcr.getDV();			//stores DV values	
		
		//Build ArrayList that stores VariableNames: DVName, rowName, colName.
		ArrayList<String> names = new ArrayList<String> ();
		names.add(fcr.getDVName());
		names.add(fcr.getRowName());
		names.add(fcr.getColName());
		
		//Use Code2Var class to convert codes in src variable to a coded design matrix.
		Code2Var ca = new Code2Var();
		// After this call, `getNumA`, `getNumB` and `getEqualN` describe the coded design, so the
		// degrees of freedom below depend on this call coming first.
		ca.createCodes(src[0], src[1], 2);
		ArrayList<String> [] x = ca.getIVs();
		
		int n = dv.size();												//Number of observations is size of dv var.
		
		//Compute df.
		int df_total =  n - 1;
		// Example: 2 row levels, 3 column levels and n = 24 give df_row = 1, df_col = 2 and df_rxc
		// = 2.
		int df_row = ca.getNumA()-1;									//Number of rows - 1=df_rows.
		int df_col = ca.getNumB()-1;									//Number of cols - 1=df_cols.
		int df_rxc = df_row * df_col;									//df_rows * df_cols=df_rxc
		// The error df is what remains after the model df. With the example above it is 24 - 1 - 1
		// - 2 - 2 = 18, which is n minus the number of cells.
		int df_error = n - 1 - df_row - df_col - df_rxc;
		boolean equalN = ca.getEqualN();								//Determine if design is equal or unequal N.
		
		ComputeReg cr = new ComputeReg();
		// The full model uses every coded column (rows, columns and interaction). Its regression
		// and residual SS are the base for all three SS types.
		cr.matrixOps(dv, x);
		
		double SS_reg = cr.getSSReg();
		double SS_error = cr.getSSErr();
				
		//Construct SS for Type II SS analysis.
			
		ArrayList[] aR;			//Array to store data for this regression.
		ComputeReg cR;
		
		//Construct X for row var.
		aR = new ArrayList[df_row];
		// Each slot ends up holding the same list object as `x[i]`; the fresh ArrayList is
		// replaced at once, so the reduced models read the coded columns without copying them.
		for (int i=0; i<df_row; i++) {
			aR[i] = new ArrayList<Double>();
			aR[i] = x[i];
		}
		cR = new ComputeReg();
		cR.matrixOps(dv, aR);
		double rSS_reg = cR.getSSReg();
		
		//Construct X for col var.
		aR = new ArrayList[df_col];
		for (int i=0; i<df_col; i++) {
			aR[i] = new ArrayList<Double>();
			// Column codes start at offset `df_row` in `x`.
			aR[i] = x[i+df_row];
		}
		cR = new ComputeReg();
		cR.matrixOps(dv, aR);
		double cSS_reg = cR.getSSReg();
				
		//Construct X with both row and col vars.
		aR = new ArrayList[df_row+df_col];
		for (int i=0; i<df_row; i++) {
			aR[i] = new ArrayList<Double>();
			aR[i] = x[i];
		}
		for (int i=0; i<df_col; i++) {
			aR[i+df_row] = new ArrayList<Double>();
			aR[i+df_row] = x[i+df_row];
		}
		cR = new ComputeReg();
		cR.matrixOps(dv, aR);
		// Additive model with rows and columns but no interaction. The full model's SS minus this
		// value is the interaction SS.
		double rcSS_reg = cR.getSSReg();
		
		//Type II Sums of Squares:
		double SS_C = SS_reg - rcSS_reg;	//Interaction SS, shared by all SS types.
		double SS_A2 = rcSS_reg - cSS_reg;	
		double SS_B2 = rcSS_reg - rSS_reg;
		
		//Type I Sums of Squares: rows entered first, then cols.
		double SS_A = rSS_reg;
		double SS_B = SS_B2;
		
		//Construct X for row effects and interaction.
		aR = new ArrayList[df_row+df_rxc];
		for (int i=0; i<df_row; i++) {
			aR[i] = new ArrayList<Double>();
			aR[i] = x[i];
		}
		for (int i=0; i<df_rxc; i++) {
			aR[i+df_row] = new ArrayList<Double>();
			// Interaction codes start at offset `df_row + df_col` in `x` but are packed straight
			// after the row codes in `aR`.
			aR[i+df_row] = x[i+df_row+df_col];
		}
		cR = new ComputeReg();
		cR.matrixOps(dv, aR);
		double rrcSS_reg = cR.getSSReg();

		//Construct X for col effects and interaction.
		aR = new ArrayList[df_col+df_rxc];
		for (int i=0; i<df_col; i++) {
			aR[i] = new ArrayList<Double>();
			aR[i] = x[i+df_row];
		}
		for (int i=0; i<df_rxc; i++) {
			aR[i+df_col] = new ArrayList<Double>();
			// Here the interaction codes follow the column codes, so the slot offset is `df_col`
			// rather than `df_row`.
			aR[i+df_col] = x[i+df_row+df_col];
		}
		cR = new ComputeReg();
		cR.matrixOps(dv, aR);
		double crcSS_reg = cR.getSSReg();
		
		//Type III Sums of Squares:
		double SS_A3 = SS_reg - crcSS_reg;
		double SS_B3 = SS_reg - rrcSS_reg;
		
		// Shared denominator for every F ratio in all three tables. The division is floating
		// point, so a zero `df_error` yields infinity or NaN rather than an exception.
		double MS_error = SS_error/df_error;
		
		/* OUTPUT TO SCREEN */
		out.initOutput();

		// Starts a new page block when fewer than 50 lines are free, so the tables are not split.
		if (out.linesFree()<50) out.addBreak();
		int lMargin = 3;
		int first = 1;
		
		String s1;
		
		String rowName = fcr.getRowName();
		String colName = fcr.getColName();
		
		//Get the labels for the data matrix cells
		String[][] rowColNames = fcr.getCellLabels();
				
		out.centerText(first,"Two-Factor ANOVA for a Randomized Design");

		int descLoc = 3;
		double SS_total = 0.0;
		double SS_total2 = 0.0;
		double SS_total3 = 0.0;
		double sum_x = 0.0;
		double sum_x2 = 0.0;

		// Flattens the cell grid row-major: cell (r, c) goes to index r*numCols + c. For 2 rows
		// and 3 columns, cell r = 1, c = 2 lands at index 5. Labels are added in the same order so
		// they stay aligned with the data.
		ArrayList[] oDSCopy = new ArrayList[numRows*numCols];
		ArrayList<String> rowColLbls = new ArrayList<String> ();
		int tscLoc = 0;
		//Copy data from the matrix of ArrayLists into a flat array of ArrayLists.
		for (int r = 0; r< numRows; r++) {
			for (int c=0; c<numCols; c++) {
				//Copy label for data cells.
				rowColLbls.add(rowColNames[c][r]);
				//Copy data.
				oDSCopy[tscLoc] = new ArrayList <Double> ();
				// The slot holds the cell's own list, not a copy.
				oDSCopy[tscLoc] = o[c][r];
				tscLoc++;
			}
		}
		// The descriptive block starts at row 3, and the ANOVA tables are inserted from row 1 of
		// the same buffer.
		out.printDescriptiveStats(descLoc,oDSCopy,rowColLbls,"Group",true);
		
		/* ANOVA table insert */
		int y = 1;
		String titleLine;
		// Balance comes from the coded design, not from the cell matrix directly.
		if (equalN) {
			titleLine = "Dependent Variable: " + names.get(0) + " (Balanced Design)";
		} else {
			titleLine = "Dependent Variable: " + names.get(0) + " (Unbalanced Design)";
		}
		out.insertText(y++,lMargin-2,titleLine);
		y++;
		
		String sss = "%13.4f";	//Format for SS numbers
		if (SS_total > 1000000.0) sss = "%13.2f";
		
		F ff;
		double F_ratio;
		double p;
		// Each selected SS type prints its own table. `y` is shared across the three blocks, so
		// the tables stack in Type I, II, III order.
		if (fcr.type1.isSelected()==true) {
			out.insertText(y++,lMargin-2,"Type I SS:");
			y++;
			out.insertText(y++,lMargin,"Source                  SS      df         MS       F        p");
			out.drawHLine(y++,lMargin,lMargin+64);
			
			//Row Effects
			ff = new F(df_row,df_error);
			double MS_row = SS_A/df_row;
			F_ratio = MS_row/MS_error;
			// The p value is the right-tail area of F(df_row, df_error) beyond the observed ratio.
			p = ff.getRightArea(df_row,df_error,F_ratio);
			s1 = String.format(sss + " %5d %12.2f %8.4f %8.4f",SS_A,df_row,MS_row,F_ratio,p);
			out.insertText(y,lMargin,names.get(1));
			out.insertText(y++,lMargin+15,s1);
			
			//Col Effects
			ff = new F(df_col,df_error);
			double MS_col = SS_B/df_col;
			F_ratio = MS_col/MS_error;
			p = ff.getRightArea(df_col,df_error,F_ratio);
			s1 = String.format(sss + " %5d %12.2f %8.4f %8.4f",SS_B,df_col,MS_col,F_ratio,p);
			out.insertText(y,lMargin,names.get(2));
			out.insertText(y++,lMargin+15,s1);
			
			//Row x Col Interaction
			ff = new F(df_rxc,df_error);
			double MS_rxc = SS_C/df_rxc;
			F_ratio = MS_rxc/MS_error;
			p = ff.getRightArea(df_rxc,df_error,F_ratio);
			SS_total = SS_A + SS_B + SS_C + SS_error;
			s1 = String.format(sss + " %5d %12.2f %8.4f %8.4f",SS_C,df_rxc,MS_rxc,F_ratio,p);
			out.insertText(y,lMargin,"Interaction");
			out.insertText(y++,lMargin+15,s1);
			
			//Error Row
			s1 = String.format(sss + " %5d %12.2f",SS_error,df_error,MS_error);
			out.insertText(y,lMargin,"Error");
			out.insertText(y++,lMargin+15,s1);

			//Total row
			out.drawHLine(y++,lMargin,lMargin+46);
			s1 = String.format(sss + " %5d",SS_total,df_total);
			// The Total line is written only for balanced designs, although `SS_total` is still
			// computed and used for effect sizes.
			if (equalN) {
				out.insertText(y,lMargin,"Total");
				out.insertText(y++,lMargin+15,s1);
			}
			y++;
		}

		if (fcr.type2.isSelected()==true) {
			out.insertText(y++,lMargin-2,"Type II SS:");
			y++;
			out.insertText(y++,lMargin,"Source                  SS      df         MS       F        p");
			out.drawHLine(y++,lMargin,lMargin+64);
			
			//Row Effects
			ff = new F(df_row,df_error);
			double MS_row = SS_A2/df_row;
			F_ratio = MS_row/MS_error;
			p = ff.getRightArea(df_row,df_error,F_ratio);
			s1 = String.format(sss + " %5d %12.2f %8.4f %8.4f",SS_A2,df_row,MS_row,F_ratio,p);
			out.insertText(y,lMargin,names.get(1));
			out.insertText(y++,lMargin+15,s1);
			
			//Col Effects
			ff = new F(df_col,df_error);
			double MS_col = SS_B2/df_col;
			F_ratio = MS_col/MS_error;
			p = ff.getRightArea(df_col,df_error,F_ratio);
			s1 = String.format(sss + " %5d %12.2f %8.4f %8.4f",SS_B2,df_col,MS_col,F_ratio,p);
			out.insertText(y,lMargin,names.get(2));
			out.insertText(y++,lMargin+15,s1);
			
			//Row x Col Interaction
			ff = new F(df_rxc,df_error);
			double MS_rxc = SS_C/df_rxc;
			F_ratio = MS_rxc/MS_error;
			p = ff.getRightArea(df_rxc,df_error,F_ratio);
			// This total is read again by the Type II effect sizes, which are computed only when
			// this table was printed, so it is never left at 0.0 there.
			SS_total2 = SS_reg + SS_error;
			s1 = String.format(sss + " %5d %12.2f %8.4f %8.4f",SS_C,df_rxc,MS_rxc,F_ratio,p);
			out.insertText(y,lMargin,"Interaction");
			out.insertText(y++,lMargin+15,s1);
			
			//Error Row
			s1 = String.format(sss + " %5d %12.2f",SS_error,df_error,MS_error);
			out.insertText(y,lMargin,"Error");
			out.insertText(y++,lMargin+15,s1);

			//Total row
			out.drawHLine(y++,lMargin,lMargin+46);
			s1 = String.format(sss + " %5d",SS_total2,df_total);
			if (equalN) {
				out.insertText(y,lMargin,"Total");
				out.insertText(y++,lMargin+15,s1);
			}
			y++;
		}	

		if (fcr.type3.isSelected()==true) {
			out.insertText(y++,lMargin-2,"Type III SS:");
			y++;
			out.insertText(y++,lMargin,"Source                  SS      df         MS       F        p");
			out.drawHLine(y++,lMargin,lMargin+64);
			
			//Row Effects
			ff = new F(df_row,df_error);
			double MS_row = SS_A3/df_row;
			F_ratio = MS_row/MS_error;
			p = ff.getRightArea(df_row,df_error,F_ratio);
			s1 = String.format(sss + " %5d %12.2f %8.4f %8.4f",SS_A3,df_row,MS_row,F_ratio,p);
			out.insertText(y,lMargin,names.get(1));
			out.insertText(y++,lMargin+15,s1);
			
			//Col Effects
			ff = new F(df_col,df_error);
			double MS_col = SS_B3/df_col;
			F_ratio = MS_col/MS_error;
			p = ff.getRightArea(df_col,df_error,F_ratio);
			s1 = String.format(sss + " %5d %12.2f %8.4f %8.4f",SS_B3,df_col,MS_col,F_ratio,p);
			out.insertText(y,lMargin,names.get(2));
			out.insertText(y++,lMargin+15,s1);
			
			//Row x Col Interaction
			ff = new F(df_rxc,df_error);
			double MS_rxc = SS_C/df_rxc;
			F_ratio = MS_rxc/MS_error;
			p = ff.getRightArea(df_rxc,df_error,F_ratio);
			// The Type III effect sizes rely on this value in the same way.
			SS_total3 = SS_reg + SS_error;
			s1 = String.format(sss + " %5d %12.2f %8.4f %8.4f",SS_C,df_rxc,MS_rxc,F_ratio,p);
			out.insertText(y,lMargin,"Interaction");
			out.insertText(y++,lMargin+15,s1);
			
			//Error Row
			s1 = String.format(sss + " %5d %12.2f",SS_error,df_error,MS_error);
			out.insertText(y,lMargin,"Error");
			out.insertText(y++,lMargin+15,s1);

			//Total row
			out.drawHLine(y++,lMargin,lMargin+46);
			s1 = String.format(sss + " %5d",SS_total3,df_total);
			if (equalN) {
				out.insertText(y,lMargin,"Total");
				out.insertText(y++,lMargin+15,s1);
			}
			y++;
		}	
		
		//Need to push rows used to base array.
		out.outputBuffer();
		// Starts a fresh buffer, and the row count taken next places the following sections below
		// what was just written.
		out.initOutput();
		
		/* Compute and output any of the effect size measures */
		int effLoc = 3;
		first = out.getRowsUsed();
		
		if (fcr.doES.isSelected()==true) {

			if (fcr.type1.isSelected()==true) {
				double eta_rows = SS_A/SS_total;
				double eta_cols = SS_B/SS_total;
				double eta_rc = SS_C/SS_total;
				
				// Overall omega² removes the chance part df*MS_error from the effect SS and adds
				// one MS_error to the denominator.
				double omega_rows = (SS_A-df_row*MS_error)/(SS_total+MS_error);
				double omega_cols = (SS_B-df_col*MS_error)/(SS_total+MS_error);
				double omega_rc = (SS_C-df_rxc*MS_error)/(SS_total+MS_error);
				
				double pEta_rows = SS_A/(SS_A+SS_error);
				double pEta_cols = SS_B/(SS_B+SS_error);
				double pEta_rc = SS_C/(SS_C+SS_error);
				
				// This is the effect's F ratio again, recomputed for the partial omega² below.
				double f_rows = SS_A/df_row/MS_error;
				double f_cols = SS_B/df_col/MS_error;
				double f_rc = SS_C/df_rxc/MS_error;
				
				// Partial omega² from F: df(F-1)/(df(F-1)+n). Example: df = 2, F = 5, n = 24 gives
				// 8/32 = 0.25. When F is below 1 the result is negative.
				double pOmega_rows = df_row * (f_rows-1.0)/(df_row*(f_rows-1.0) + n);
				double pOmega_cols = df_col * (f_cols-1.0)/(df_col*(f_cols-1.0) + n);
				double pOmega_rc = df_rxc * (f_rc-1.0)/(df_rxc*(f_rc-1.0) + n);
				
				out.insertText(first++,effLoc-2,"Effect Size (Type I SS):");
				first++;
				out.insertText(first++,effLoc,"                    Overall            Partial");
				out.insertText(first++,effLoc,"                    --------------------------");
				out.insertText(first++,effLoc,
						"Source            \u03B7\u00B2       \u03C9\u00B2       \u03B7\u00B2       \u03C9\u00B2");
				out.insertText(first++,effLoc,"--------        ---------------------------------");
				out.insertText(first,effLoc,names.get(1)+":");
				s1 = String.format("%8.4f %8.4f %8.4f %8.4f",eta_rows,omega_rows,pEta_rows,pOmega_rows);
				out.insertText(first++,effLoc+14,s1);
				out.insertText(first,effLoc,names.get(2)+":");
				s1 = String.format("%8.4f %8.4f %8.4f %8.4f",eta_cols,omega_cols,pEta_cols,pOmega_cols);
				out.insertText(first++,effLoc+14,s1);
				out.insertText(first,effLoc,"Interaction:");
				s1 = String.format("%8.4f %8.4f %8.4f %8.4f",eta_rc,omega_rc,pEta_rc,pOmega_rc);
				out.insertText(first++,effLoc+14,s1);
				first++;
			}
			
			if (fcr.type2.isSelected()==true) {
				double eta_rows = SS_A2/SS_total2;
				double eta_cols = SS_B2/SS_total2;
				double eta_rc = SS_C/SS_total2;
				
				double omega_rows = (SS_A2-df_row*MS_error)/(SS_total2+MS_error);
				double omega_cols = (SS_B2-df_col*MS_error)/(SS_total2+MS_error);
				double omega_rc = (SS_C-df_rxc*MS_error)/(SS_total2+MS_error);
				
				double pEta_rows = SS_A2/(SS_A2+SS_error);
				double pEta_cols = SS_B2/(SS_B2+SS_error);
				double pEta_rc = SS_C/(SS_C+SS_error);
				
				double f_rows = SS_A2/df_row/MS_error;
				double f_cols = SS_B2/df_col/MS_error;
				double f_rc = SS_C/df_rxc/MS_error;
				
				double pOmega_rows = df_row * (f_rows-1.0)/(df_row*(f_rows-1.0) + n);
				double pOmega_cols = df_col * (f_cols-1.0)/(df_col*(f_cols-1.0) + n);
				double pOmega_rc = df_rxc * (f_rc-1.0)/(df_rxc*(f_rc-1.0) + n);
				
				out.insertText(first++,effLoc-2,"Effect Size (Type II SS):");
				first++;
				out.insertText(first++,effLoc,"                    Overall            Partial");
				out.insertText(first++,effLoc,"                    --------------------------");
				out.insertText(first++,effLoc,
						"Source            \u03B7\u00B2       \u03C9\u00B2       \u03B7\u00B2       \u03C9\u00B2");
				out.insertText(first++,effLoc,"--------        ---------------------------------");
				out.insertText(first,effLoc,names.get(1)+":");
				s1 = String.format("%8.4f %8.4f %8.4f %8.4f",eta_rows,omega_rows,pEta_rows,pOmega_rows);
				out.insertText(first++,effLoc+14,s1);
				out.insertText(first,effLoc,names.get(2)+":");
				s1 = String.format("%8.4f %8.4f %8.4f %8.4f",eta_cols,omega_cols,pEta_cols,pOmega_cols);
				out.insertText(first++,effLoc+14,s1);
				out.insertText(first,effLoc,"Interaction:");
				s1 = String.format("%8.4f %8.4f %8.4f %8.4f",eta_rc,omega_rc,pEta_rc,pOmega_rc);
				out.insertText(first++,effLoc+14,s1);
				first++;
			}
			
			
			if (fcr.type3.isSelected()==true) {
				// Same measures again, using the Type III effect SS.
				double eta_rows = SS_A3/SS_total3;
				double eta_cols = SS_B3/SS_total3;
				double eta_rc = SS_C/SS_total3;
				
				double omega_rows = (SS_A3-df_row*MS_error)/(SS_total3+MS_error);
				double omega_cols = (SS_B3-df_col*MS_error)/(SS_total3+MS_error);
				double omega_rc = (SS_C-df_rxc*MS_error)/(SS_total3+MS_error);
				
				double pEta_rows = SS_A3/(SS_A3+SS_error);
				double pEta_cols = SS_B3/(SS_B3+SS_error);
				double pEta_rc = SS_C/(SS_C+SS_error);
				
				double f_rows = SS_A3/df_row/MS_error;
				double f_cols = SS_B3/df_col/MS_error;
				double f_rc = SS_C/df_rxc/MS_error;
				
				double pOmega_rows = df_row * (f_rows-1.0)/(df_row*(f_rows-1.0) + n);
				double pOmega_cols = df_col * (f_cols-1.0)/(df_col*(f_cols-1.0) + n);
				double pOmega_rc = df_rxc * (f_rc-1.0)/(df_rxc*(f_rc-1.0) + n);
				
				out.insertText(first++,effLoc-2,"Effect Size (Type III SS):");
				first++;
				out.insertText(first++,effLoc,"                    Overall            Partial");
				out.insertText(first++,effLoc,"                    --------------------------");
				out.insertText(first++,effLoc,
						"Source            \u03B7\u00B2       \u03C9\u00B2       \u03B7\u00B2       \u03C9\u00B2");
				out.insertText(first++,effLoc,"--------        ---------------------------------");
				out.insertText(first,effLoc,names.get(1)+":");
				s1 = String.format("%8.4f %8.4f %8.4f %8.4f",eta_rows,omega_rows,pEta_rows,pOmega_rows);
				out.insertText(first++,effLoc+14,s1);
				out.insertText(first,effLoc,names.get(2)+":");
				s1 = String.format("%8.4f %8.4f %8.4f %8.4f",eta_cols,omega_cols,pEta_cols,pOmega_cols);
				out.insertText(first++,effLoc+14,s1);
				out.insertText(first,effLoc,"Interaction:");
				s1 = String.format("%8.4f %8.4f %8.4f %8.4f",eta_rc,omega_rc,pEta_rc,pOmega_rc);
				out.insertText(first++,effLoc+14,s1);
				first++;
			}
		

		}
		
		
		/*	Compute and output equality of variance test.  Levene's test */
		if (fcr.doLevene.isSelected()==true) {
			//Copy data into one large aryList.	
			ArrayList[] oCopy = new ArrayList[numCols*numRows];
			int mc = 0;
			for (int r = 0; r< numRows; r++) {
				for (int c=0; c<numCols; c++) {
					oCopy[mc] = new ArrayList <Double> ();
					oCopy[mc] = o[c][r];
					mc++;
				}
			}
			//Compute and output Lev's test from this ArrayList.
			LevensTest lev = new LevensTest();
			lev.ComputeLevenesWs(oCopy);
			lev.addLeveneOutput(out);
			// Moves `first` past Levene's output, since that output writes rows this method does
			// not count itself.
			first = out.getRowsUsed()+1;
		}
				
		
		
		
		if (fcr.doCrit.isSelected()==true) {
			out.insertText(first++,1,"Critical/Tabled Values of F (compare to obtained F):");		
			first++;
			ff = new F(df_row,df_error);
			// Each tabled value is the F with a right-tail area of 0.05 or 0.01 for that pair of
			// degrees of freedom.
			s1 = String.format("F(%1d,%1d,0.05) = %1.3f",df_row,df_error,ff.getInvRightArea(df_row,df_error,.05));
			out.insertText(first++,3,s1);
			s1 = String.format("F(%1d,%1d,0.01) = %1.3f",df_row,df_error,ff.getInvRightArea(df_row,df_error,.01));
			out.insertText(first++,3,s1);
			
			// Skips df pairs already printed. Example: df_row = 1, df_col = 2, df_rxc = 2 prints
			// the row and column pairs only, because the interaction matches the column df.
			if (df_col != df_row) {
				first++;
				ff = new F(df_col,df_error);
				s1 = String.format("F(%1d,%1d,0.05) = %1.3f",df_col,df_error,ff.getInvRightArea(df_col,df_error,.05));
				out.insertText(first++,3,s1);
				s1 = String.format("F(%1d,%1d,0.01) = %1.3f",df_col,df_error,ff.getInvRightArea(df_col,df_error,.01));
				out.insertText(first++,3,s1);
			}
			if ((df_rxc != df_row) && (df_rxc != df_col)) {
				first++;
				ff = new F(df_rxc,df_error);
				s1 = String.format("F(%1d,%1d,0.05) = %1.3f",df_rxc,df_error,ff.getInvRightArea(df_rxc,df_error,.05));
				out.insertText(first++,3,s1);
				s1 = String.format("F(%1d,%1d,0.01) = %1.3f",df_rxc,df_error,ff.getInvRightArea(df_rxc,df_error,.01));
				out.insertText(first++,3,s1);
			}
			first++;
		}

		if (fcr.doSupp.isSelected()==true) {
			out.insertText(first++,lMargin-2,"Supplemental Statistics Used in Hand Computations:");
			first++;	
			// Coded input uses the two factor names as the header of the label column, otherwise a
			// generic "Cell" header.
			if (fcr.isCoded())  {
				out.insertText(first,lMargin,rowName + ", " + colName);
				s1 = "N        Sum X          Sum X\u00B2";
				out.insertText(first,lMargin+22,s1);
			} else {
			
				out.insertText(first,lMargin,"Cell");
				s1 = "N        Sum X          Sum X\u00B2";
				out.insertText(first,lMargin+22,s1);
			}
			first++;
			
	
			
			out.drawHLine(first++,lMargin,lMargin+54);			
			int totN = 0;
			// Resets the accumulators so the grand totals count only the cells listed below.
			sum_x = 0;
			sum_x2 = 0;
			
			for (int r = 0; r< numRows; r++) {
				for (int c=0; c<numCols; c++) {
					// Cells are listed row-major, matching the descriptive statistics order, and
					// the running totals add up each cell's N, sum and sum of squares.
					out.insertText(first,lMargin,rowColNames[c][r]);
					//Compute sum_x for each col
					s1 = String.format("%3d %14.4f %14.4f",
							UniStat.validN(o[c][r]),
							UniStat.Sum(o[c][r]),
							UniStat.SumX2(o[c][r])
							);
					out.insertText(first++,lMargin+20,s1);
					totN = totN + UniStat.validN(o[c][r]);
					sum_x = sum_x + UniStat.Sum(o[c][r]);
					sum_x2 = sum_x2 + UniStat.SumX2(o[c][r]);					
				}
			}
			out.drawHLine(first++,lMargin,lMargin+54);
			
			//Show Total:
			out.insertText(first,lMargin,"Total:");
			s1 = String.format("%3d %14.4f %14.4f",
					totN,
					sum_x,
					sum_x2
					);
					out.insertText(first++,lMargin+20,s1);
			first++;
		}
		
		
				
		// Closes the report with a full-width rule one row below the last used row, before the
		// buffer is flushed.
		out.drawHLine(out.getRowsUsed()+1,0,79);
		
		out.outputBuffer();
	
		
		
		/* End of out.to.screen */
				
		/* graph the data if selected */
		if (fcr.doChart.isSelected()==true) {
			String[] colLabels = fcr.getColLabels();
			String[] rowLabels = fcr.getRowLabels();
			// The chart gets the unflattened `o[c][r]` matrix plus both label sets and factor
			// names.
			new LineChartM().showLineChart(o,colLabels,rowLabels,colName,rowName);
		}
			
	} //End of main fcr routine
	
}
