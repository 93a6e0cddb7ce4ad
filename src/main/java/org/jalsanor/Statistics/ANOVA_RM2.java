/*
 * Runs a two-factor repeated-measures analysis of variance in which every subject supplies one
 * score to each of the r×c cells. The cell data come from a dialog and are checked for equal cell
 * sizes. Cell, row, column and per-subject totals are then accumulated and combined into sums of
 * squares, with a separate error term for each effect. F ratios, p values and optional effect
 * sizes follow. Results go through the Output buffer: descriptive statistics first, then the
 * source table, and optionally effect sizes, critical F values and a line chart. All working
 * values are locals of the single method.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.TwoFactor_RM_Dialog;
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.Statistics.Plots.LineChartM;

/**
 * Holds no fields, so each call to TwoFactorRM stands alone and leaves nothing behind.
 */
public class ANOVA_RM2 {

    public ANOVA_RM2( )
    {
    }  // end constructor

    /**
     * Returns without output if the dialog is cancelled or the cells hold unequal numbers of
     * scores. Otherwise it flushes two buffers, descriptives and then the ANOVA report, and may
     * open a chart.
     */
    public void TwoFactorRM( DataManager data, Output o )
    {
    TwoFactor_RM_Dialog dlg = new TwoFactor_RM_Dialog();
        dlg.showRM2Dialog(data,o);
        // When amReady is false nothing is computed or printed.
        if (!dlg.amReady())
        {  return;    }  //user cancelled
        int r = dlg.getNumRows();    // number of treatment levels in 1st factor
        int c = dlg.getNumCols();    // number of treatment levels in 2nd factor
        ArrayList xxx[][] = null;
       // Cells are indexed [column level][row level]. Each list holds one cell's scores as
       // strings, and position k in every cell is taken to be the same subject.
       xxx = dlg.getData();
       double CT;
            boolean unbalanced = false;
            // Each cell's size is compared with the size of the cell scanned just before it.
            // Because the comparisons chain through all cells, any differing size sets the flag:
            // sizes 5, 5, 4 trip it at the third cell. Reading xxx[0][0] assumes at least one
            // cell.
            int nPerRowCode = xxx[0][0].size();
            for (int j = 0; j < c; j++) {
                for (int i = 0; i < r; i++) {
                    if (xxx[j][i].size() != nPerRowCode) {
                        unbalanced = true;
                    }
                    nPerRowCode = xxx[j][i].size();
                }
            }
            if (unbalanced) {  // data are not balanced
                MyDialogs m = new MyDialogs();
                m.Msg(1, "Unbalanced Design", "You have unequal n among your treatment conditions." +
                        "This procedure requires equal and matched data.");
                return;
            }
            //
            // compute sums of squares
            //
            double SUMx, nSUM_Xi_2, nSUM_Xj_2, nSUM_X2;
            // SUMx is the grand total. nSUM_Xi_2 sums (row-level total)²/n over row levels,
            // nSUM_Xj_2 does the same over column levels, and nSUM_X2 does it over single cells.
            SUMx = 0.0;
            nSUM_Xi_2 = 0.0;
            nSUM_Xj_2 = 0.0;
            nSUM_X2 = 0.0;

            //
            // Compute SUM(X[j][i] and SUM(X[j][i]^2
            //
            int Nrows = 0;
            double SUMSQX2 = 0.0;
            double rowSum;
            double colSum;
            int Nperrow;
            int Nrow;
            // The outer loop runs over row levels, so column-level counts and totals must be
            // carried across rows in these arrays and squared only afterwards.
            int colN[] = new int[c];
            double ColSum[] = new double[c];
            for(int i=0;i<c;i++){
                colN[i] = 0;
                ColSum[i] = 0.0;
            }

            for (int i = 0; i < r; i++) {
                Nrow = 0;
                rowSum = 0.0;
                for (int j = 0; j < c; j++) {
                    // colSum is one cell's total here, not a column total; it feeds the column,
                    // row and grand totals in one pass.
                    colSum = UniStat.Sum(xxx[j][i]);  //get cell sum
                    ColSum[j] += colSum;
                    SUMx += colSum;              //add this cell to grand sum
                    SUMSQX2 += UniStat.SumX2(xxx[j][i]);  //accumulate Sum(x^2)
                    Nperrow = UniStat.validN(xxx[j][i]);
                    // A cell's squared total is divided by its valid count: a cell of 2, 4, 6 adds
                    // 144/3 = 48.
                    nSUM_X2 += (Math.pow(colSum,2)) / Nperrow;
                    Nrow += Nperrow;            //add to row n
                    rowSum += colSum;           //add this col. to row sum
                    colN[j]+=Nperrow; 
                } //end of cols
                Nrows += Nrow;
                // Row levels with totals 30 and 42, each over 6 scores, add 900/6 + 1764/6 = 444.
                nSUM_Xi_2 += (Math.pow(rowSum,2)) / Nrow;
            } //end of rows

            // The subject count comes from the first cell; the balance check makes every cell list
            // the same length.
            int n = UniStat.validN(xxx[0][0]);
            for(int i=0;i<c;i++){
               nSUM_Xj_2+=(Math.pow(ColSum[i],2)) / colN[i];  
            }
            
            double SUM_rowsubjects = 0.0;
            double SUM_rowsubject2 = 0.0;
            double SUM_colsubject2 = 0.0;

            // per-subject totals: over all cells, within each row level and within each column level
            for(int r1=0;r1<n;r1++){
                // subjsq gathers one subject's total over all r·c cells. Its square divided by r·c
                // is that subject's share of the subjects term.
                double subjsq = 0.0;

                for(int j=0;j<r;j++) {
                    // subjrow is the subject's total within one row level across the c column
                    // levels; its square over c builds the subject-by-row term.
                    double subjrow = 0.0;
                    for(int k1=0;k1<c;k1++) {
                        // Index r1 picks the same subject from every cell. The stored strings are
                        // turned into numbers by UniStat.getDouble.
                        subjsq+=UniStat.getDouble((String) xxx[k1][j].get(r1));
                        subjrow+=UniStat.getDouble((String) xxx[k1][j].get(r1));
                    }
                    SUM_rowsubject2+=subjrow*subjrow/c;
                }
                    SUM_rowsubjects+=subjsq*subjsq/(c*r);

                    // subjcol is the subject's total within one column level across the r row
                    // levels, squared and divided by r.
                    for(int k=0;k<c;k++){
                        double subjcol=0.0;
                        for(int l=0;l<r;l++){
                            subjcol+=UniStat.getDouble((String) xxx[k][l].get(r1));
                        }
                        SUM_colsubject2+=subjcol*subjcol/r;
                    }
            }
 
            // Correction term; Nrows is n·r·c for balanced data. With 12 scores totalling 72, CT =
            // 5184/12 = 432.
            CT = (Math.pow(SUMx,2)) / (Nrows);           //     (SUM(X))^2 / nrc
            // This is the row-factor-by-subjects interaction, used as the row error. Subtracting
            // the row and subject terms from the subject-by-row term and adding CT back removes
            // both main parts.
            double SSerrRow = SUM_rowsubject2 - nSUM_Xi_2 - SUM_rowsubjects + CT;
            int dferrRow = (n-1)*(r-1);
            double MSerrRow = SSerrRow/dferrRow;
            // Same construction for the column factor, built from the subject-by-column totals.
            double SSerrCol = SUM_colsubject2 - nSUM_Xj_2 - SUM_rowsubjects + CT;
            int dferrCol = (n-1)*(c-1);
            double MSerrCol = SSerrCol/dferrCol;
            double SSTot = SUMSQX2 - CT;               // total SS
            int dfTot = Nrows - 1;                // total df
            // SSTrt is the between-cells sum of squares, with r·c − 1 df. SSerrTot is everything
            // left within cells.
            double SSTrt = nSUM_X2 - CT;
            int dfT = r * c - 1;
            double SSerrTot = SSTot - SSTrt;
            int dferrTot = dfTot - dfT;

            double SSRow = nSUM_Xi_2 - CT;
            int dfRow = r - 1;
            double SSCol = nSUM_Xj_2 - CT;
            int dfCol = c - 1;
            // Interaction is the cell sum of squares less both main effects.
            double SSInt = SSTrt - SSRow - SSCol;
            int dfInt = (r-1)*(c-1);
            double SSSubjects = SUM_rowsubjects - Math.pow(SUMx,2)/Nrows;
            int dfSubjects = n-1;
            // The three-way subjects-by-rows-by-columns term is the within-cell remainder after
            // subjects and the two other error terms. With r=2, c=2, n=3: dfTot 11 = 1+1+1 effects
            // + 2 subjects + 2+2+2 errors.
            double SSerrInt = SSerrTot - SSSubjects - SSerrRow - SSerrCol;
            int dferrInt = (n-1)*(c-1)*(r-1);
            double MSerrInt = SSerrInt/dferrInt;
            double MSRow = SSRow/dfRow;
            double MSCol = SSCol/dfCol;
            double MSInt = SSInt/dfInt;
            double MSerrTot = SSerrTot/dferrTot;

            // Effect sizes stay 0 and p values stay -1 for any effect whose F cannot be formed.
            double etaRow=0,etaCol=0,eta22=0,omegaRow=0,omegaCol=0,omegaInt=0,partEtaRow=0,partEtaCol=0,partEta22=0,partOmegaRow=0,partOmegaCol=0,partOmegaInt=0;
            double p,pRow=-1,pCol=-1,pInt=-1;
            double FRow, FCol, FInt;

            // A zero error mean square leaves F undefined. The -π marker is tested later so that F
            // and p print as "*.****".
            if (MSerrRow == 0) {
                FRow = -3.141592653589793;   // missing-value marker
            } else {
                FRow = MSRow/MSerrRow;
                F f = new F( dfRow, dferrRow);
                pRow = f.getRightArea( dfRow, dferrRow, FRow );
                // Eta² is over total SS. Omega² subtracts df·MSerror and adds MSerror to the
                // denominator. Partial eta² uses effect plus its own error. Partial omega² uses F
                // and Nrows, the total score count.
                etaRow=SSRow/(SSTot);
                omegaRow=(SSRow-dfRow*MSerrRow)/(SSTot+MSerrRow);
                partEtaRow = SSRow/(SSRow+SSerrRow);
                // Example: dfRow 1, FRow 5, Nrows 12 gives 4/(4+12) = 0.25.
                partOmegaRow = dfRow*(FRow-1)/(dfRow*(FRow-1)+Nrows);
            }
            if (MSerrCol == 0) {
                FCol = -3.141592653589793;   // missing-value marker
            } else {
                FCol = MSCol/MSerrCol;
                F f = new F( dfCol, dferrCol);
                pCol = f.getRightArea( dfCol, dferrCol, FCol );
                etaCol=SSCol/(SSTot);
                omegaCol=(SSCol-dfCol*MSerrCol)/(SSTot+MSerrCol);
                partEtaCol = SSCol/(SSCol+SSerrCol);
                partOmegaCol = dfCol*(FCol-1)/(dfCol*(FCol-1)+Nrows);
            }
            if (MSerrInt == 0) {
                FInt = -3.141592653589793;   // missing-value marker
            } else {
                FInt = MSInt/MSerrInt;
                F f = new F( dfInt, dferrInt);
                pInt = f.getRightArea( dfInt, dferrInt, FInt );
                eta22=SSInt/(SSTot);
                omegaInt=(SSInt-dfInt*MSerrInt)/(SSTot+MSerrInt);
                partEta22 = SSInt/(SSInt+SSerrInt);
                partOmegaInt = dfInt*(FInt-1)/(dfInt*(FInt-1)+Nrows);
            }
        //
        // print results to screen
        //
            o.initOutput();
            String OneWayString = "";
            if (o.linesFree() < 50) {
                o.addBreak();
            }
            o.centerText(1, "Two-Factor ANOVA for Repeated-Measures Design");
            String name = dlg.getRowName();
            String name2 = dlg.getColName();
            boolean bBig =false;
            int place = 0;
            if (dlg.isCoded()){
                place = 10;
            }
            place =5;
            int col = 3;
            String anovaForm;
            int Ntrt;
            Ntrt = r * c;
            // Cells are flattened in row-major order, first factor outer and second inner, so
            // index = rowLevel·c + colLevel. With c=3, row 1 column 0 lands at index 3. The labels
            // follow the same order.
            ArrayList cellSamples[] = new ArrayList[Ntrt];
            ArrayList  labels = new ArrayList();
            String txtLabel[][];
            txtLabel = dlg.getCellLabels();
            int index = 0;
            for (int c1 = 0; c1 < r; c1++) {
                for (int c2 = 0; c2 < c; c2++) {

                    labels.add(txtLabel[c2][c1]);
                    cellSamples[index] = new ArrayList();
                    cellSamples[index++] = xxx[c2][c1];
                } //end of columns
            }
            // Descriptives are flushed and a new buffer started, so the source table's row offsets
            // restart at zero.
            o.printDescriptiveStats(place, cellSamples, labels, "Group", false);
            o.outputBuffer();
            o.initOutput();
            // off is the current text row in the buffer and col the left margin; numeric columns
            // begin at col+14.
            int off=2;
            //========================================
            String stemp;
            o.insertText(off-2,col-2,"ANOVA Source Table:");
            stemp = "Source                    SS      df         MS       F        p";
            o.insertText(off,  col,  stemp);
            off++;
            bBig = false;
            // Totals above 1,000,000 switch every table figure to two decimals so the numbers keep
            // their column widths.
            if (SSTot > 1000000) {  //Adjust output format if value is large
                bBig = true;
            }
            //========================================

            o.drawHLine(off, col, col + 66);
            off++;

            o.insertText(off, col,  name);
            // The marker is compared exactly; it was assigned, not computed, so equality holds.
            if (FRow != -3.141592653589793) {
                if (bBig) {
                   anovaForm = "%16.2f %5d %12.2f %8.4f %8.4f";
                   stemp = String.format(anovaForm, SSRow,
                                                   dfRow,MSRow,FRow,pRow); 
                }
                else {
                    anovaForm = "%16.4f %5d %12.4f %8.4f %8.4f";
                   stemp = String.format(anovaForm, SSRow,
                                                   dfRow,MSRow,FRow,pRow);   
                } 
            } else {
                  // F and p are replaced by placeholder text of the same width so the columns stay
                  // aligned.
                  if (bBig) { 
                      anovaForm = "%16.2f %5d %12.2f %8s %8s";
                      stemp = String.format(anovaForm, SSRow,dfRow,MSRow,"*.****","*.****");   
                  }
                  else{
                      anovaForm = "%16.4f %5d %12.4f %8s %8s";
                    stemp = String.format( anovaForm, SSRow,dfRow,
                               MSRow,"*.****","*.****");
                  } 
              
            } //end else
            o.insertText(  off, col+14, stemp);
            off++;

            // Each effect line is followed by its own error line, which shows SS, df and MS but no
            // F.
            o.insertText(  off, col, "Error");
              if (bBig) {
                  anovaForm="%16.2f %5d %12.2f";
                  stemp = String.format(anovaForm, SSerrRow,dferrRow,MSerrRow);
              }
              else {
                  anovaForm="%16.4f %5d %12.4f";
                  stemp = String.format(anovaForm, SSerrRow,dferrRow,MSerrRow);
            }

            o.insertText(  off, col+14, stemp);
            off++;
            off++;
            o.insertText(  off, col,  name2);
            if (FCol != -3.141592653589793) {
                if (bBig == true) {
                    anovaForm =  "%16.2f %5d %12.2f %8.4f %8.4f";
                    stemp = String.format(anovaForm, SSCol,dfCol,MSCol,FCol,pCol);
                }
                else{
                    anovaForm =   "%16.4f %5d %12.4f %8.4f %8.4f";
                   stemp = String.format(anovaForm, SSCol,dfCol,MSCol,FCol,pCol); 
                }

            } else {
                if (bBig) {
                    anovaForm =   "%16.2f %5d %12.2f %8s %8s";
                } else {
                    anovaForm =   "%16.4f %5d %12.4f %8s %8s";
                }
                 stemp = String.format(anovaForm, SSCol,dfCol,MSCol,"*.****","*.****");
            } //end else

            o.insertText(  off, col+14, stemp);
            off++;

            o.insertText(  off, col,  "Error");
            if (bBig) {
                 anovaForm =  "%16.2f %5d %12.2f";
            }
            else{
                 anovaForm = "%16.4f %5d %12.4f";
            }
             // SS, df and MS of the column-factor error term.
             stemp = String.format( anovaForm, SSerrCol,dferrCol,MSerrCol);
                
            o.insertText(  off, col+14, stemp);

            off++;
            off++;
            o.insertText( off, col,   "Interaction");
            if (FInt != -3.141592653589793) {
                if (bBig) {
                    anovaForm = "%16.2f %5d %12.2f %8.4f %8.4f";
                    stemp = String.format(anovaForm, SSInt,dfInt,MSInt,FInt,pInt);
                }
                else {
                    anovaForm =    "%16.4f %5d %12.4f %8.4f %8.4f";
                  stemp = String.format(anovaForm, SSInt,dfInt,MSInt,FInt,pInt);
                }
            } else {
                if (bBig) {
                    anovaForm =  "%16.2f %5d %12.2f %8s %8s";
                } else {
                    anovaForm = "%16.4f %5d %12.4f %8s %8s";
                }
                 stemp = String.format( anovaForm, SSInt, dfInt, MSInt,
                              "*.****","*.****");
            }

            o.insertText(  off, col+14, stemp);

            off++;

           o.insertText(  off, col,   "Error");
            if (bBig) {
                 anovaForm =  "%16.2f %5d %12.2f";
            }
            else {
               anovaForm =  "%16.4f %5d %12.4f";
            }
            // The interaction error row reports the remainder term and its (n−1)(r−1)(c−1) df.
            stemp = String.format( anovaForm, SSerrInt,dferrInt,MSerrInt);
            o.insertText(  off, col+14, stemp);

            off++;
            off++;

            // The subjects line has no MS or F; only SS and df are shown.
            if (bBig) {
                  stemp = String.format("Subjects      %16.2f %5d",SSSubjects,dfSubjects);
            }
            else {
                  stemp = String.format("Subjects      %16.4f %5d",SSSubjects,dfSubjects);
            }
            o.insertText( off, col, stemp);
            off++;
            o.drawHLine( off, col, col + 46);
            off++;
            // Total SS and df close the table below the shorter rule.
            if (bBig) {
                stemp = String.format("Total    %21.2f %5d",SSTot,dfTot);
            }else {
                stemp = String.format("Total    %21.4f %5d",SSTot,dfTot);
            }
            o.insertText( off, col, stemp);
            off = off + 2;
            //========================================
            //Effect Size output
            //========================================
            if (dlg.doES.isSelected() == true) {
                // The box runs from the row after the heading down seven rows. That covers the two
                // header lines, the Greek column titles, the dashed rule and one line per effect.
                o.insertText( off++, col-2,   "Effect Size:");
                o.drawBox(  off++, col-2,  off + 7,  col + 50);
                o.insertText( off++, col,   "                    Overall            Partial");
                o.insertText( off++, col,   "                    --------------------------");
                o.insertText( off++, col,   "Source            \u03B7\u00B2       \u03C9\u00B2       \u03B7\u00B2       \u03C9\u00B2");
                o.insertText(  off++, col,  "--------        ---------------------------------");
                // Every effect line shows overall eta², omega², partial eta² and partial omega²,
                // in that order.
                anovaForm =   "%8.4f %8.4f %8.4f %8.4f";


                // Factor names come from the dialog and label the first two effect-size lines.
                o.insertText( off, col,   name+":");

                stemp = String.format( anovaForm, etaRow, omegaRow, partEtaRow, partOmegaRow);
                o.insertText( off++, col+14,  stemp);
                o.insertText( off, col,   name2+":");

                stemp = String.format( anovaForm, etaCol, omegaCol, partEtaCol, partOmegaCol);
                o.insertText( off++, col+14,  stemp);
                o.insertText( off, col,   "Interaction:");

                stemp = String.format( anovaForm, eta22, omegaInt,  partEta22, partOmegaInt);
                o.insertText( off++, col+14,  stemp);



                off = off + 2;
            }   //end of Effect Size output
            //========================================
            //Critical/Tabled Values
            //========================================
            if  (dlg.doCrit.isSelected() == true) {
                 // Critical values use each effect's own df pair with its error df.
                 o.insertText(  off++, 1,  "Critical/Tabled Values of F (compare to obtained F):");
                off++;
                F F1 = new F(dfRow, dferrRow);
                double surfaceArea = 0.05;
                // getInvRightArea gives the F value whose right-tail area is the requested level,
                // here 0.05 and then 0.01.
                p = F1.getInvRightArea(dfRow, dferrRow, surfaceArea);
                anovaForm =   "F(%1d,%1d,0.05) = %1.3f";
                stemp = String.format( anovaForm, dfRow, dferrRow, p);
                o.insertText( off++, col,  stemp);
                surfaceArea = 0.01;
                p = F1.getInvRightArea(dfRow, dferrRow, surfaceArea);
                anovaForm = "F(%1d,%1d,0.01) = %1.3f";
                stemp = String.format( anovaForm, dfRow, dferrRow, p);
                o.insertText( off++, col,  stemp);
                off++;
                // A new F object is built per effect because the df pair changes.
                F1 = new F(dfCol, dferrCol);
                surfaceArea = 0.05;
                p = F1.getInvRightArea(dfCol, dferrCol, surfaceArea);
                anovaForm =  "F(%1d,%1d,0.05) = %1.3f";
                stemp = String.format( anovaForm, dfCol, dferrCol, p);
                o.insertText( off++, col,  stemp);
                surfaceArea = 0.01;
                p = F1.getInvRightArea(dfCol, dferrCol, surfaceArea);
                anovaForm = "F(%1d,%1d,0.01) = %1.3f";
                stemp = String.format( anovaForm, dfCol, dferrCol, p);
                o.insertText( off++, col,  stemp);
                off++;
                // The interaction critical values use (r−1)(c−1) and (n−1)(r−1)(c−1) df.
                F1 = new F(dfInt, dferrInt);
                surfaceArea = 0.05;
                p = F1.getInvRightArea(dfInt, dferrInt, surfaceArea);
                anovaForm =  "F(%1d,%1d,0.05) = %1.3f";
                stemp = String.format( anovaForm, dfInt, dferrInt, p);
                o.insertText( off++, col,  stemp);
                surfaceArea = 0.01;
                p = F1.getInvRightArea(dfInt, dferrInt, surfaceArea);
                anovaForm  = "F(%1d,%1d,0.01) = %1.3f";
                stemp = String.format( anovaForm, dfInt, dferrInt, p);
                o.insertText( off++, col,  stemp);
                off++;
            }
            //========================================
            //    Closeout/outputBuffer screen text
            //========================================
            o.drawHLine(  o.getRowsUsed() + 1, 0, 79);
            o.outputBuffer();
    // The chart receives the raw cell lists with column and row level labels. The column factor's
    // name is passed before the row factor's.
    if (dlg.doChart.isSelected() == true){
        String collabels[],rowlabels[];
        collabels =dlg.getColLabels();
        rowlabels = dlg.getRowLabels();
        LineChartM graph = new LineChartM();
        graph.showLineChart(xxx,collabels,rowlabels,name2,name);}
    return;
    }   //end of method
    }   //end of ANOVA_RM2 class
