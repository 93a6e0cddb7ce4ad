/*
 * Runs a two-factor ANOVA for a mixed design, with a between-groups factor indexed by j and a
 * repeated-measures factor indexed by k, on cell data chosen in a BasicCR_Dialog. TwoFactorMX
 * reads the cell lists Data[j][k] and checks that the design is balanced. It then builds raw sums
 * in one pass over the cells and per-subject totals in a second pass, and derives from them the
 * SS, df, MS, F, p and effect-size values. Results go to Output as text, followed by an optional
 * line chart.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.Statistics.Plots.LineChartM;

/**
 * Holds no fields, so every value lives in locals of TwoFactorMX and each call starts from
 * scratch.
 */
public class ANOVA_MX2 {
    public ANOVA_MX2() {
    }

    /**
     * Works in a fixed order: dialog, balance check, titles, sums, derived statistics, text
     * output, then the optional plot. The text is placed between initOutput and outputBuffer.
     */
    public void TwoFactorMX(DataManager DM, Output Output) {
        BasicCR_Dialog D = new BasicCR_Dialog();
        D.createDialog(DM);
        D.showMX2Diag();
        // Nothing is computed or written when the dialog is not confirmed.
        if (!D.runTheAnalysis()) {
            return;
        }
        ArrayList[][] Data = D.getData();
        ArrayList GL = D.getGroupLabels();
        ArrayList VL = D.getVarLabels();
        int J = GL.size();
        int K = VL.size();
        int totN = 0;
        int NC = 0;
        boolean ERR = false;
        // The first group's first cell sets nGroup, which later serves as the per-group subject
        // count in both error df. Each group's first column is compared with nGroup, and its other
        // columns with that first column, so groups of 5 and 6 subjects set ERR.
        int nGroup = Data[0][0].size();
        for (int j = 0; j < J; ++j) {
            int nCell = Data[j][0].size();
            if (Data[j][0].size() != nGroup) {
                ERR = true;
            }

            for (int k = 1; k < K; ++k) {
                if (Data[j][k].size() != nCell) {
                    ERR = true;
                }
            }
        }

        int cnt = 0;
        if (ERR) {
            MyDialogs D2 = new MyDialogs();
            // A result of 2 ends the method. Any other result goes on, as does a balanced design,
            // where cnt stays 0.
            cnt = MyDialogs.YesNo(1, "Unbalanced Design", "You have unequal n within or between treatment conditions.  This procedure computes Type I SS and can only be used with a balanced design.  You can use this procedure to obtain descriptive statistics or a line chart, however, you should not use any of the information displayed in the source table.\n\nWould you like to run this procedure anyway?");
        }

        if (cnt == 2) {
            return;
        } else {
            MyDialogs D2 = new MyDialogs();
            String vTitle = MyDialogs.Input("Title for variables?", "Please enter a title for the repeated-measures factor in your design.");
            String gTitle = D.getGroupTitle();
            // An empty title falls back to "Variable".
            if (vTitle.equals("")) {
                vTitle = "Variable";
            }

            // Accumulators for the raw terms: G is the grand total and SSCells1 is ΣX² over every
            // score. SSCells2 is Σ(cell total²/n_j), SSGroups1 is Σ(group total²/(n_j·K)) and
            // SSVars1 is Σ(column total²/(n·J)).
            double G = (double) 0.0F;
            double SSCells1 = (double) 0.0F;
            int[] grpN = new int[J];
            int[] cellN = new int[K];
            double SSGroups1 = (double) 0.0F;
            double SSVars1 = (double) 0.0F;
            double SSCells2 = (double) 0.0F;
            double[] cellSums = new double[K];

            for (int k = 0; k < K; ++k) {
                cellSums[k] = (double) 0.0F;
                cellN[k] = 0;
            }

            for (int j = 0; j < J; ++j) {
                grpN[j] = Data[j][0].size();
                double grpSum = (double) 0.0F;

                for (int k = 0; k < K; ++k) {
                    double cellSum = UniStat.Sum(Data[j][k]);
                    // Divides by grpN[j], the size of the group's first column, not by this cell's
                    // own valid count.
                    SSCells2 += Math.pow(cellSum, (double) 2.0F) / (double) grpN[j];
                    grpSum += cellSum;
                    cellSums[k] += cellSum;
                    // This is assigned, not summed, so after the loop it holds the last group's
                    // count for column k. The divisor cellN[k]*J in the next loop therefore equals
                    // the column's total N only when every group has the same size.
                    cellN[k] = UniStat.validN(Data[j][k]);
                    G += cellSum;
                    SSCells1 += UniStat.SumX2(Data[j][k]);
                    totN += UniStat.validN(Data[j][k]);
                }

                SSGroups1 += Math.pow(grpSum, (double) 2.0F) / (double) (grpN[j] * K);
            }

            for (int k = 0; k < K; ++k) {
                System.out.println(k + ", " + Math.pow(cellSums[k], (double) 2.0F) / (double) (cellN[k] * J));
                SSVars1 += Math.pow(cellSums[k], (double) 2.0F) / (double) (cellN[k] * J);
            }

            System.out.println("SSVar: " + SSVars1);
            double SSSubject = (double) 0.0F;

            // Sums each subject's K scores, with row i taken across the group's columns. A column
            // shorter than row i adds 0. Each subject adds total²/K, so scores 2, 4 and 6 with K=3
            // add 144/3 = 48.
            for (int j = 0; j < J; ++j) {
                for (int i = 0; i < grpN[j]; ++i) {
                    double iSum = (double) 0.0F;

                    for (int k = 0; k < K; ++k) {
                        iSum += i < Data[j][k].size() ? UniStat.getDouble((String) Data[j][k].get(i)) : (double) 0.0F;
                    }

                    SSSubject += iSum * iSum / (double) K;
                }
            }

            // C is the correction term G²/N; for example, G=60 and N=12 give C=300.
            double C = Math.pow(G, (double) 2.0F) / (double) totN;
            // This is the within-subjects error: ΣX² − Σcell²/n − Σsubject²/K + Σgroup²/(nK). With
            // J=2, K=3 and n=4 its df is 2·2·3 = 12.
            double SSError1 = SSCells1 - SSCells2 - SSSubject + SSGroups1;
            int dfError1 = J * (K - 1) * (nGroup - 1);
            double MSe1 = SSError1 / (double) dfError1;
            double SSTotal1 = SSCells1 - C;
            // This is the between-subjects error, subjects minus groups, with df J(n−1); for J=2
            // and n=4 that is 6.
            double SSError2 = SSSubject - SSGroups1;
            int dfError2 = (nGroup - 1) * J;
            double MSe2 = SSError2 / (double) dfError2;
            double SSGroups2 = SSGroups1 - C;
            int dfGroups2 = J - 1;
            double MSg2 = SSGroups2 / (double) dfGroups2;
            double SSVars2 = SSVars1 - C;
            System.out.println("SSVar: " + SSVars2);
            int dfVars = K - 1;
            double MSvg1 = SSVars2 / (double) dfVars;
            // The interaction is what the cell term keeps after C and both main effects are
            // removed, with df (J−1)(K−1).
            double SSInter1 = SSCells2 - C - SSGroups2 - SSVars2;
            int dfV_G = dfGroups2 * dfVars;
            double MSVG = SSInter1 / (double) dfV_G;
            double F2 = (double) 0.0F;
            double F2b = (double) 0.0F;
            double F2c = (double) 0.0F;
            double F3 = (double) 0.0F;
            double F3b = (double) 0.0F;
            double F3c = (double) 0.0F;
            double F1W = (double) 0.0F;
            double F1b = (double) 0.0F;
            double F1c = (double) 0.0F;
            double F1d = (double) 0.0F;
            double F2d = (double) 0.0F;
            double F3d = (double) 0.0F;
            double omegaGroups = (double) -1.0F;
            double omegaVars = (double) -1.0F;
            double omegaInteraction = (double) -1.0F;
            // The between-groups factor is tested against the between-subjects error MSe2. The
            // repeated factor and the interaction below are tested against the within-subjects
            // error MSe1. Each p is the right-tail area of F beyond the observed value.
            double F1 = MSg2 / MSe2;
            F F = new F(dfGroups2, dfError2);
            double pF1 = F.getRightArea(dfGroups2, dfError2, F1);
            // Overall η² is SS/SSTotal and overall ω² is (SS − df·MSerror)/(SSTotal + MSerror).
            // Partial η² is SS/(SS + SSerror). Partial ω² comes from F as df(F−1)/(df(F−1)+N), so
            // df=1, F=5 and N=12 give 4/16 = 0.25.
            double etaG = SSGroups2 / SSTotal1;
            omegaGroups = (SSGroups2 - dfGroups2 * MSe2) / (SSTotal1 + MSe2);
            double etaGp = SSGroups2 / (SSGroups2 + SSError2);
            double omegaGP = dfGroups2 * (F1 - (double) 1.0F) / (dfGroups2 * (F1 - (double) 1.0F) + (double) totN);
            F2 = MSvg1 / MSe1;
            F = new F(dfVars, dfError1);
            double pF2 = F.getRightArea(dfVars, dfError1, F2);
            F3 = MSVG / MSe1;
            F = new F(dfV_G, dfError1);
            double pF3 = F.getRightArea(dfV_G, dfError1, F3);
            double etaV = SSVars2 / SSTotal1;
            double etaVG = SSInter1 / SSTotal1;
            omegaVars = (SSVars2 - dfVars * MSe1) / (SSTotal1 + MSe1);
            double omegaVG = (SSInter1 - dfV_G * MSe1) / (SSTotal1 + MSe1);
            double etaVp = SSVars2 / (SSVars2 + SSError1);
            double etaVGp = SSInter1 / (SSInter1 + SSError1);
            double omegaVP = dfVars * (F2 - (double) 1.0F) / (dfVars * (F2 - (double) 1.0F) + (double) totN);
            double omegaVGp = dfV_G * (F3 - (double) 1.0F) / (dfV_G * (F3 - (double) 1.0F) + (double) totN);
            Output.initOutput();
            String miniTitle = "";
            // A break is added first when linesFree reports fewer than 50 lines.
            if (Output.linesFree() < 50) {
                Output.addBreak();
            }

            Output.centerText(1, "Two-Factor ANOVA for a Mixed Design");
            int y = 5;
            int x = 3;
            // The box runs from row y−1 to y+2+J·K. That covers the header, the separator and one
            // row per group-by-variable cell, which start at y+2.
            Output.drawBox(y - 1, x - 2, y + 2 + J * K, x + 53);
            Output.insertText(y - 2, x - 2, "Descriptive Statistics:");
            Output.insertText(y, x, gTitle + ", " + vTitle);
            Output.insertText(y, x + 24, "N       Mean        Std. Dev");
            ++y;
            // These junction characters join the separator line to the box's left and right edges.
            Output.insertText(y, x - 2, "├");
            Output.insertText(y, x + 53, "┤");
            Output.drawHLine(y, x - 1, x + 52);
            ++y;

            for (int j = 0; j < J; ++j) {
                for (int k = 0; k < K; ++k) {
                    Output.insertText(y, x, "" + GL.get(j) + ", " + VL.get(k));
                    Output.insertText(y, x + 22, (String) String.format("%3d %12.4f %12.4f", UniStat.validN(Data[j][k]), UniStat.Mean(Data[j][k]), UniStat.StdDev(Data[j][k])));
                    ++y;
                }
            }

            y += 4;
            Output.insertText(y - 2, x - 2, "ANOVA Source Table:");
            Output.insertText(y, x, "Source                    SS      df         MS       F        p");
            ++y;
            // SS values print with 4 decimals in a 16-character field. When SSTotal is over
            // 1,000,000 they drop to 2 decimals.
            String pF = "%16.4f";
            if (SSTotal1 > (double) 1000000.0F) {
                pF = "%16.2f";
            }

            Output.drawHLine(y, x, x + 66);
            ++y;
            // -3.141592653589793 marks an F value that is not shown
            Output.insertText(y, x, gTitle);
            // The columns are SS, df, MS, F and p. The between-groups row sits above its own Error
            // row, which uses MSe2.
            Output.insertText(y, x + 14, F1 != -3.141592653589793 ? (String) String.format(pF + " %5d %12.2f %8.4f %8.4f", SSGroups2, dfGroups2, MSg2, F1, pF1) : (String) String.format(pF + " %5d %12.4f %8s %8s", SSGroups2, dfGroups2, MSg2, "*.****", "*.****"));
            ++y;
            Output.insertText(y, x, "Error");
            Output.insertText(y, x + 14, (String) String.format(pF + " %5d %12.2f", SSError2, dfError2, MSe2));
            y += 2;
            // The repeated-factor and interaction rows share the Error row below them, which uses
            // MSe1.
            Output.insertText(y, x, vTitle);
            Output.insertText(y, x + 14, F2 != -3.141592653589793 ? (String) String.format(pF + " %5d %12.2f %8.4f %8.4f", SSVars2, dfVars, MSvg1, F2, pF2) : (String) String.format(pF + " %5d %12.2f %8s %8s", SSVars2, dfVars, MSvg1, "*.****", "*.****"));
            ++y;
            Output.insertText(y, x, "Interaction");
            Output.insertText(y, x + 14, F3 != -3.141592653589793 ? (String) String.format(pF + " %5d %12.2f %8.4f %8.4f", SSInter1, dfV_G, MSVG, F3, pF3) : (String) String.format(pF + " %5d %12.2f %8s %8s", SSInter1, dfV_G, MSVG, "*.****", "*.****"));
            ++y;
            Output.insertText(y, x, "Error");
            Output.insertText(y, x + 14, (String) String.format(pF + " %5d %12.2f", SSError1, dfError1, MSe1));
            ++y;
            Output.drawHLine(y, x, x + 46);
            ++y;
            // Total df is totN − 1, the count of valid scores minus one.
            Output.insertText(y, x, (String) String.format("Total         " + pF + " %5d", SSTotal1, totN - 1));
            y += 2;
            if (D.showES()) {
                Output.insertText(y++, x - 2, "Effect Size:");
                // The arguments are evaluated left to right, so y+7 already sees the incremented
                // y. The box bottom therefore lands eight rows below its top.
                Output.drawBox(y++, x - 2, y + 7, x + 50);
                Output.insertText(y++, x, "                    Overall            Partial");
                Output.insertText(y++, x, "                    --------------------------");
                Output.insertText(y++, x, "Source            η²       ω²       η²       ω²");
                Output.insertText(y++, x, "--------        ---------------------------------");
                Output.insertText(y, x, gTitle);
                Output.insertText(y++, x + 14, (String) String.format("%8.4f %8.4f %8.4f %8.4f", etaG, omegaGroups, etaGp, omegaGP));
                Output.insertText(y, x, vTitle);
                Output.insertText(y++, x + 14, (String) String.format("%8.4f %8.4f %8.4f %8.4f", etaV, omegaVars, etaVp, omegaVP));
                Output.insertText(y, x, "Interaction");
                Output.insertText(y++, x + 14, (String) String.format("%8.4f %8.4f %8.4f %8.4f", etaVG, omegaVG, etaVGp, omegaVGp));
                y += 2;
            }

            // Tabled F values at .05 and .01 use the same df pairs as the three tests, in the same
            // order as the source table.
            if (D.showCrit()) {
                Output.insertText(y++, 1, "Critical/Tabled Values of F (compare to obtained F):");
                ++y;
                F TF = new F(dfGroups2, dfError2);
                Output.insertText(y++, x, (String) String.format("F(%1d,%1d,0.05) = %1.3f", dfGroups2, dfError2, TF.getInvRightArea(dfGroups2, dfError2, 0.05)));
                Output.insertText(y++, x, (String) String.format("F(%1d,%1d,0.01) = %1.3f", dfGroups2, dfError2, TF.getInvRightArea(dfGroups2, dfError2, 0.01)));
                TF = new F(dfVars, dfError1);
                Output.insertText(y++, x, (String) String.format("F(%1d,%1d,0.05) = %1.3f", dfVars, dfError1, TF.getInvRightArea(dfVars, dfError1, 0.05)));
                Output.insertText(y++, x, (String) String.format("F(%1d,%1d,0.01) = %1.3f", dfVars, dfError1, TF.getInvRightArea(dfVars, dfError1, 0.01)));
                TF = new F(dfV_G, dfError1);
                Output.insertText(y++, x, (String) String.format("F(%1d,%1d,0.05) = %1.3f", dfV_G, dfError1, TF.getInvRightArea(dfV_G, dfError1, 0.05)));
                Output.insertText(y++, x, (String) String.format("F(%1d,%1d,0.01) = %1.3f", dfV_G, dfError1, TF.getInvRightArea(dfV_G, dfError1, 0.01)));
                ++y;
            }

            // A rule is drawn below the last used row, and only then is outputBuffer called, so
            // everything placed above it is included.
            Output.drawHLine(Output.getRowsUsed() + 1, 0, 79);
            Output.outputBuffer();
            // The chart gets the raw cell data with the group and variable labels turned into
            // strings, plus both factor titles.
            if (D.showPlot()) {
                LineChartM LC = new LineChartM();
                String[] VLabels = new String[K];
                String[] GLabels = new String[J];

                int I;
                for (I = 0; I < K; ++I) {
                    VLabels[I] = "" + VL.get(I).toString();
                }

                for (I = 0; I < J; ++I) {
                    GLabels[I] = "" + GL.get(I).toString();
                }

                LC.showLineChart(Data, GLabels, VLabels, gTitle, vTitle);
            }

        }
    }
}
