/*
 * Builds a text stem-and-leaf plot, either for one variable or back to back for two groups, and
 * shows it in an editable window from which it can be sent to the program's output.
 * setupStemAndLeaf collects data and labels from a dialog and passes them to displayStemAndLeaf.
 * displayStemAndLeaf counts and sorts the values and rescales them by powers of ten so they fit
 * stems of width 10. It then chooses a sub-stem width and builds the stem list with findStems and
 * makeStem. The inner PlotDesign window draws that list with DrawPlot; its controls change the
 * shared outer fields and then rerun findStems and/or DrawPlot, so findStems must always run after
 * min, max and the increments are set, and DrawPlot after findStems.
 */
package org.jalsanor.Statistics.Plots;

import java.util.ArrayList;
import java.util.Arrays;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.Statistics.QuantStats;
import org.jalsanor.Statistics.UniStat;

/*****************************************************************************************
 * Plots a stem and leaf plot
 * 
 */
public class StemAndLeaf {

    private String plotTitle;			// Title of the plot

    /**
     * Stems ordered from the highest value range down to the lowest, rebuilt on every findStems
     * call; DrawPlot reads only the entries between firstStem and lastStem.
     */
    private ArrayList<Stems> stem;
    /**
     * Row 0 holds the left (first) group and row 1 the right group, or a second copy of the single
     * variable; only the first n[j] entries of row j are ever read.
     */
    private double workingData[][];		// Quantified data set (scaled by multiplyer)
    /**
     * n[0] counts the left group; n[1] counts the right group or, with one variable, that same
     * variable again.
     */
    private	int n[];					// Valid N
    private ArrayList<String> varLabel;	// Original variable label
    private	String	DVLabel;			// The label of the grouping variable

    /**
     * Equals stem.size() after findStems, since makeStem increments it once for each stem it adds.
     */
    private int numStems;
    /**
     * With 2, each leaf carries one extra digit because the remainder is multiplied by 10 before
     * rounding.
     */
    private int leafDigits;			// 1 or 2
    /**
     * Index into stem of the first entry with any leaves; because the list runs from high to low,
     * this entry holds the largest data.
     */
    private int firstStem;			// Lowest (non-empty) stem
    /**
     * Index into stem of the last entry with any leaves, which holds the smallest data.
     */
    private int lastStem;			// Highest (non-empty) stem
    private double min;				// Minimum value
    private double max;				// Maximum value
    /**
     * Always set to 10 in this class; the data is rescaled by powers of ten instead of changing
     * the stem width.
     */
    private double increment1;		// Size of range for each stem
    /**
     * One of 10, 5, 2 or 1, so increment1 / increment2 gives 1, 2, 5 or 10 sub-stems per stem.
     */
    private double increment2;		// Size of range for each substem
    /**
     * Product of every factor passed to adjustData, so increment1 / multiplyer is the width of one
     * stem in the data's original units.
     */
    private double	multiplyer;		// Multiply data by this to get rid of decimals

    private boolean reverseScale = false;	// If true, reverse the scale
    private boolean twoPlots = false;  		// True if two plots are displayed (e.g., male and female)
    private boolean noSpace = false;		// If true, no space is inserted between items in a stem

    // Overview: The purpose of this class is to define a stem. There will be an arrayList
    // of stems for the plot
    private class Stems {
        /**
         * The whole stem number passed to makeStem; leaves are measured from mainStem *
         * increment1, not from the sub-stem start.
         */
        int mainStem;
        /**
         * +1 or -1; the 0 and -0 stems overlap near zero, so findStems places a value only if it
         * is negative for sign -1 or non-negative for sign +1.
         */
        int sign;
        int subStem;
        /**
         * A value belongs to the stem when LL <= value < UL; both limits are shifted by half a
         * leaf unit so values round into the nearest leaf.
         */
        double LL;		// Lower limit
        double UL;		// Upper limit
        /**
         * Stem number, followed by a sub-stem mark when there are 2 or 5 sub-stems per stem.
         */
        String sLabel;			// Label for this stem
        /**
         * Kept equal to leafLeft.size(); left leaves are filled only when two groups are plotted.
         */
        int numLLeaves;  		// Number of data points on the left leaf
        int numRLeaves;  		// Number of data points on the right leaf
        /**
         * Leaves are stored as absolute values, in the order the sorted data was scanned.
         */
        ArrayList<Integer> leafLeft;	// Value of data on left side leaf
        ArrayList<Integer> leafRight; // Value of data on right side leaf
    }

    /** ****************************************************************************
     * Create the program dialog
     * Run the analysis
     *
     *******************************************************************************/
    public void setupStemAndLeaf(DataManager data, Output output) {
        ArrayList<String>[] varData;
        BasicCR_Dialog stemLeafDiag;

        stemLeafDiag = new BasicCR_Dialog();
        stemLeafDiag.createDialog(data);
        stemLeafDiag.showBBStemLeafDiag();
        // If the dialog is dismissed without running, nothing is plotted and no field is changed.
        if (stemLeafDiag.runTheAnalysis() == false) {
            return;
        }

        // Two slots so the coded case can hold one list per group; the uncoded branch replaces the
        // whole array.
        varData = new ArrayList[2];		// Get the independent variable data (e.g., Male)
        varData[0] = new ArrayList<>();				// Will also get grp-var label, if coded
        varData[1] = new ArrayList<>();

        // Stays empty unless a group title is supplied; DrawPlot prints the grouping note only
        // when this is non-empty.
        DVLabel = "";

        // For coded data the first variable of each of the two groups is plotted, labelled by the
        // group labels, and the group title is kept for the note under the plot.
        if (stemLeafDiag.isCoded()) {
            varData[0] = stemLeafDiag.getData()[0][0];
            varData[1] = stemLeafDiag.getData()[1][0];

            varLabel = stemLeafDiag.getGroupLabels();
            DVLabel = stemLeafDiag.getGroupTitle();
        } else {
            // Otherwise the selected variables are used with their own labels; a single label
            // leads to a one-sided plot.
            varData = stemLeafDiag.getData()[0];
            varLabel = stemLeafDiag.getVarLabels();
        }

        displayStemAndLeaf(varData, varLabel, DVLabel, output);
        return;
    }

    /*****************************************************************************************
     * Does the work for the class
     *
     * @param varData	The stem-and-leaf data
     * @param varLabel	The variable labels
     * @param DVLabel	The label for the grouping variable, if any
     * @param output	The output to send the plot to
     ****************************************************************************************/
    public void displayStemAndLeaf(ArrayList<String>[] varData,
                                   ArrayList<String> varLabel, String DVLabel, Output output) {
        plotTitle = "Stem-and-Leaf Plot";
        // Reset to 1 because adjustData multiplies into it; otherwise scaling from an earlier plot
        // would carry over into the note under this one.
        multiplyer = 1.0;
        this.varLabel = varLabel;
        this.DVLabel = DVLabel;

        stem = new ArrayList<>();	// Create arrayList to contain stems

        // Exactly two labels mean two groups drawn back to back; otherwise only varData[0] is
        // plotted.
        if (this.varLabel.size() == 2) {
            twoPlots = true;        // Are two stem-and-leaf plots to be drawn?
        }

        n = new int[2];							// Count the data
        n[0] = UniStat.validN(varData[0]);
        if (twoPlots) {
            n[1] = UniStat.validN(varData[1]);
        } else {
            // With one variable, n[1] also counts varData[0], because the single plot is drawn on
            // the right-hand side from row 1.
            n[1] = UniStat.validN(varData[0]);
        }

        int maxN = n[0];
        if (n[1] > n[0]) {
            maxN = n[1];
        }

        new QuantStats();

        workingData = new double[2][maxN];

        workingData[0] = UniStat.getWorkingData(varData[0]);

        if (twoPlots) {
            workingData[1] = UniStat.getWorkingData(varData[1]);
        } else {
            // The single variable fills row 1, and its label is duplicated so that
            // varLabel.get(1), which DrawPlot uses as the right-hand heading, exists.
            workingData[1] = UniStat.getWorkingData(varData[0]);
            this.varLabel.add(this.varLabel.get(0));
        }

        // Sort the data
        Arrays.sort(workingData[0], 0, n[0]);
        // Only the first n[j] entries are sorted; the sorted order makes leaves appear in value
        // order within each stem, since findStems adds them in scan order.
        Arrays.sort(workingData[1], 0, n[1]);

        // estimateStart reads min and max, so they must be set first.
        updateMinMax();		// Initialize min and max

        estimateStart();  	// Get rid of decimals, if necessary (see what works)

        // Needs increment1, increment2 and leafDigits from estimateStart.
        findStems();		// Set up the stem and leaf arrays

        reverseScale = false;        // If true, reverse the scale

        // The window reads the fields set above; the first DrawPlot call happens inside
        // ShowStemDialog.
        PlotDesign stemDesign = new PlotDesign();
        // Setup the plot and display it
        stemDesign.ShowStemDialog(output);

    }

    /** ****************************************************************************
     * Find a good basic increment
     * Adjust the data, if necessary, to produce a reasonable stem
     *
     *******************************************************************************/
    private void estimateStart() {
        // The local lastStem shadows the field; both locals are only span estimates used to choose
        // increment2.
        int startStem, lastStem;

        // The n check matters: with no data, min and max keep their sentinels, adjustData changes
        // nothing and the loop would never end. Example: max 25000 becomes 2500, then 250, leaving
        // multiplyer at 0.01.
        if ((n[0] > 0 || n[1] > 0) && (max > 1000 || Math.abs(min) > 1000)) {
            do {		// Data too large for a stem-and-leaf?
                adjustData(0.1);
                updateMinMax();
            } while (max > 1000 || Math.abs(min) > 1000);
        }

        // Small data is scaled up once. Example: values 0.5 to 3.2 become 5 to 32 with multiplyer
        // 10, so they fall into whole stems of width 10.
        if (max < 4 && Math.abs(min) < 4) {
            adjustData(10);				// Shift decimal to the right
            updateMinMax();
        }

        increment1 = 10;				// Set default increment
        increment2 = 10;
        leafDigits = 1;

        // The cast truncates toward zero, so min -25 gives stem -2.
        startStem = (int) (min / increment1);	// Try two stem digits
        lastStem = (int) (max / increment1);
        // Fewer stems call for more sub-stems: a span under 8 stems gives 2 per stem, and under 4
        // gives 5. Example: min 5, max 32 gives stems 0 to 3, a span of 3, so increment2 becomes
        // 2.
        if (lastStem - startStem < 8) {
            increment2 = 5;
        }
        if (lastStem - startStem < 4) {
            increment2 = 2;
        }
        // A total range narrower than one stem width also forces 5 sub-stems.
        if (max - min < 10) {
            increment2 = 2;
        }
    }

    /** ****************************************************************************
     * Multiply the data array by a power of 10
     *
     * @param exponent	The power of 10 to multiply by
     *******************************************************************************/
    private void adjustData(double exponent) {
        int i, j;

        // The cumulative factor lets the note under the plot convert stem values back to original
        // units.
        multiplyer *= exponent;
        // Scales only the first n[j] values of each row, which are the ones every other method
        // reads.
        for (j = 0; j < 2; j++) {
            for (i = 0; i < n[j]; i++) {
                workingData[j][i] *= exponent;
            }
        }
    }

    /** ****************************************************************************
     * Update min and max values from the data array
     *
     *******************************************************************************/
    private void updateMinMax() {
        int i, j;

        // With no data these sentinels remain, leaving min greater than max.
        min = 9000000000000.0;		// Initialize min and max
        max = -9000000000000.0;

        // Both rows are scanned so the two groups share one stem scale.
        for (j = 0; j < 2; j++) {	// For each comparison group
            for (i = 0; i < n[j]; i++) {	      // Get min/max across all data
                if (workingData[j][i] < min) {
                    min = workingData[j][i];
                }
                if (workingData[j][i] > max) {
                    max = workingData[j][i];
                }
            }
        }
    }

    /** ****************************************************************************
     * Find the stems for this stem-and-leaf
     *
     *******************************************************************************/
    private void findStems() {
        int i, j, k;
        int v;
        int numSubStems;
        boolean found;
        boolean firstDone, lastDone;

        // Rebuilt from scratch on each call; otherwise leaf counts would pile up across button
        // presses.
        stem = new ArrayList<>();

        // The start truncates and the end rounds: max 99.7 rounds to stem 10, whose range begins
        // at 99.5, so that value still finds a stem. Any extra empty stems are trimmed later
        // through firstStem and lastStem.
        int startStem = (int) (min / increment1);	// Try two stem digits
        int endStem = (int) (Math.round(max / increment1));
        // Example: increment2 5 gives 10 / 5 = 2 sub-stems per stem.
        numSubStems = (int) (increment1 / increment2);

        numStems = 0;

        // The loop descends from endStem and makeStem adds sub-stems from high to low, so the list
        // runs from the largest values to the smallest.
        for (i = endStem; i >= startStem; i--) {
            makeStem(i, numSubStems);			// Spread out the stem over sub-stems
        }  // End of i loop

        if (twoPlots) {
            // Each left-group value is tested against every stem; ranges overlap only at the 0 and
            // -0 stems, where the sign test picks one. A value that matches no stem is not placed.
            for (i = 0; i < n[0]; i++) {			// For each data point, figure out where it fits in the stems
                for (j = 0; j < numStems; j++) {
                    if (workingData[0][i] >= stem.get(j).LL && workingData[0][i] < stem.get(j).UL) {
                        found = false;
                        if (workingData[0][i] < 0 && stem.get(j).sign < 0) {
                            found = true;
                        }
                        if (workingData[0][i] >= 0 && stem.get(j).sign > 0) {
                            found = true;
                        }

                        if (found) {
                            // The leaf is the distance from the start of the whole stem. Example:
                            // 23 lies in stem 2, giving leaf round(23 - 20) = 3; 29.7 lies in stem
                            // 3 (which starts at 29.5), giving leaf |round(-0.3)| = 0.
                            double t = workingData[0][i];
                            t = t - stem.get(j).mainStem * increment1;
                            // Two-digit leaves keep one decimal: 23.4 gives (23.4 - 20) * 10 = 34.
                            if (leafDigits == 2) {
                                t = t * 10;
                            }
                            v = (int) Math.round(t);
                            // The absolute value is stored because the minus sign is carried by
                            // the stem label.
                            stem.get(j).leafLeft.add(Math.abs(v));
                            stem.get(j).numLLeaves++;
                        }
                    }
                }  // End of j loop
            }  // End of i loop
        }  // End of twoPlot if statement

        // Same placement for the right side, which is the only side drawn for a single variable.
        for (i = 0; i < n[1]; i++) {				// For each data point, figure out where it fits in the stems
            for (j = 0; j < numStems; j++) {
                if (workingData[1][i] >= stem.get(j).LL && workingData[1][i] < stem.get(j).UL) {
                    found = false;
                    if (workingData[1][i] < 0 && stem.get(j).sign < 0) {
                        found = true;
                    }
                    if (workingData[1][i] >= 0 && stem.get(j).sign > 0) {
                        found = true;
                    }

                    if (found) {
                        double t = workingData[1][i];
                        t = t - stem.get(j).mainStem * increment1;
                        if (leafDigits == 2) {
                            t = t * 10;
                        }
                        v = (int) Math.round(t);
                        stem.get(j).leafRight.add(Math.abs(v));
                        stem.get(j).numRLeaves++;
                    }
                }
            }  // End of j loop
        }  // End of i loop

        // If no stem receives a leaf, these starting values remain and firstStem is greater than
        // lastStem.
        firstStem = numStems;
        lastStem = 0;
        lastDone = false;
        firstDone = false;

        // One pass scans from both ends: k moves down from the last index and j up from the first,
        // and each records the first non-empty stem it meets.
        for (i = 0; i < numStems; i++) {  			// Find the outermost non-empty stems
            k = numStems - i - 1;
            j = i;
            if (stem.get(k).numLLeaves > 0 || stem.get(k).numRLeaves > 0) {
                if (lastDone == false) {
                    lastDone = true;
                    lastStem = k;
                }
            }
            if (stem.get(j).numLLeaves > 0 || stem.get(j).numRLeaves > 0) {
                if (firstDone == false) {
                    firstDone = true;
                    firstStem = j;
                }  // End of firstDone if statement
            }  // End of leaves if statement
        }  // End of i loop finding the outermost non-empty stems
    }  // End of findStems method

    /** ****************************************************************************
     * Creates a stem
     *
     * @param i 		The main (whole) digit in the stem
     * @param k			The 'spikiness' or number of sub-stems
     ********************************************************************************/
    private void makeStem(int i, int k) {
        int j;
        // Limits are shifted by half a leaf unit so values round to the nearest leaf: 0.5 for
        // whole-number leaves, 0.05 when leaves carry a tenth.
        double dataOffset = 0.5;

        if (leafDigits == 2) {
            dataOffset = 0.05;
        }
        if (i > 0) { // Create the stems for the positive side
            // Adding sub-stems from high to low keeps the list in descending order.
            for (j = k - 1; j >= 0; j--) {
                Stems xi = new Stems();
                {
                    xi.leafLeft = new ArrayList<>();
                    xi.leafRight = new ArrayList<>();
                    xi.mainStem = i;
                    xi.sign = 1;
                    xi.subStem = j + 1;
                    // %2d pads positive stems to the width of a negative one such as -1, so labels
                    // line up.
                    xi.sLabel = String.format("%2d", i);
                    // One or ten sub-stems need no mark. With two sub-stems, j 0 holds leaves 0-4
                    // and j 1 holds leaves 5-9; with five, sub-stem j holds leaves 2j and 2j+1.
                    if (k == 1 || k == 10) {
                    } else if (k == 2) {
                        if (j == 0) {
                            xi.sLabel = xi.sLabel + "*";
                        }
                        else {
                            xi.sLabel = xi.sLabel + "\u0387";
                        } // End of k==2 if statement
                    } else if (k == 5) {
                        if (j == 0) {
                            xi.sLabel = xi.sLabel + "*";
                        } else if (j == 1) {
                            xi.sLabel = xi.sLabel + "t";
                        } else if (j == 2) {
                            xi.sLabel = xi.sLabel + "f";
                        } else if (j == 3) {
                            xi.sLabel = xi.sLabel + "s";
                        } else {
                            xi.sLabel = xi.sLabel + "\u0387";
                        } // End of k == 5 if statement
                    }
                    // Example: stem 2, increment2 2 and j 1 give LL 21.5 and UL 23.5, which covers
                    // leaves 2 and 3.
                    xi.LL = i * increment1 + j * increment2 - dataOffset;
                    xi.UL = i * increment1 + (increment2 + j * increment2) - dataOffset;
                    stem.add(xi);
                    numStems++;
                }
            } // End of j loop positive side
        } // End of i>0 if statement

        if (i < 0) { // Create the stems for the negative side
            // For negative stems j counts upward while the limits move further below zero, so the
            // list still runs from high to low.
            for (j = 0; j < k; j++) {
                Stems xi = new Stems();
                {
                    xi.leafLeft = new ArrayList<>();
                    xi.leafRight = new ArrayList<>();
                    xi.mainStem = i;
                    xi.sign = -1;
                    xi.subStem = j + 1;
                    // For i < 0, %1d already includes the minus sign.
                    xi.sLabel = String.format("%1d", i);
                    if ((k == 1) || (k == 10)) {
                    } else if (k == 2) {
                        if (j == 0) {
                            xi.sLabel = xi.sLabel + "*";
                        } else {
                            xi.sLabel = xi.sLabel + "\u0387";
                        }
                    } else if (k == 5) {
                        if (j == 0) {
                            xi.sLabel = xi.sLabel + "*";
                        } else if (j == 1) {
                            xi.sLabel = xi.sLabel + "t";
                        } else if (j == 2) {
                            xi.sLabel = xi.sLabel + "f";
                        } else if (j == 3) {
                            xi.sLabel = xi.sLabel + "s";
                        } else {
                            xi.sLabel = xi.sLabel + "\u0387";
                        } // End of k == 5 if statement
                    }
                    // Example: stem -2 with increment2 10 covers -29.5 up to -19.5, so -25 gets
                    // leaf 5.
                    xi.UL = i * increment1 - j * increment2 + dataOffset;
                    xi.LL = i * increment1 - (increment2 + j * increment2) + dataOffset;
                    stem.add(xi);
                    numStems++;
                }
            } // End of j loop for negative side
        } // End of i<0 if statement

        // Stem 0 serves both signs: a positive 0 stem is always made, and a -0 stem only when some
        // value is negative.
        if (i == 0) { // Create the stems for the positive and, if needed, negative side
            for (j = k - 1; j >= 0; j--) {
                Stems xi = new Stems();
                {
                    xi.leafLeft = new ArrayList<>();
                    xi.leafRight = new ArrayList<>();
                    xi.mainStem = i;
                    xi.sign = 1;
                    xi.subStem = j + 1;
                    xi.sLabel = String.format("%2d", i);
                    if ((k == 1) || (k == 10)) {
                    } else if (k == 2) {
                        if (j == 0) {
                            xi.sLabel = xi.sLabel + "*";
                        } else {
                            xi.sLabel = xi.sLabel + "\u0387";
                        }
                    } else if (k == 5) {
                        if (j == 0) {
                            xi.sLabel = xi.sLabel + "*";
                        } else if (j == 1) {
                            xi.sLabel = xi.sLabel + "t";
                        } else if (j == 2) {
                            xi.sLabel = xi.sLabel + "f";
                        } else if (j == 3) {
                            xi.sLabel = xi.sLabel + "s";
                        } else {
                            xi.sLabel = xi.sLabel + "\u0387";
                        } // End of k == 5 if statement
                    }
                    xi.LL = i * increment1 + j * increment2 - dataOffset;
                    xi.UL = i * increment1 + (increment2 + j * increment2) - dataOffset;
                    stem.add(xi);
                    numStems++;
                }
            } // End of j loop for positive stem
            // Values in (-0.5, 0) go to the -0 stem, because the positive 0 stem only accepts
            // non-negative values.
            if (min < 0) {
                for (j = 0; j < k; j++) {
                    Stems xi = new Stems();
                    {
                        xi.leafLeft = new ArrayList<>();
                        xi.leafRight = new ArrayList<>();
                        xi.mainStem = i;
                        xi.sign = -1;
                        xi.subStem = j + 1;
                        xi.sLabel = String.format("%1d", i);
                        if ((k == 1) || (k == 10)) {
                        } else if (k == 2) {
                            if (j == 0) {
                                xi.sLabel = xi.sLabel + "*";
                            } else {
                                xi.sLabel = xi.sLabel + "\u0387";
                            }
                        } else if (k == 5) {
                            if (j == 0) {
                                xi.sLabel = xi.sLabel + "*";
                            } else if (j == 1) {
                                xi.sLabel = xi.sLabel + "t";
                            } else if (j == 2) {
                                xi.sLabel = xi.sLabel + "f";
                            } else if (j == 3) {
                                xi.sLabel = xi.sLabel + "s";
                            } else {
                                xi.sLabel = xi.sLabel + "\u0387";
                            } // End of k==5 if statement
                        }
                        // Formatting 0 gives no sign, so the minus is prepended after the mark is
                        // added, giving labels such as -0*.
                        xi.sLabel = "-" + xi.sLabel;
                        xi.UL = i * increment1 - j * increment2 + dataOffset;
                        xi.LL = i * increment1 - (increment2 + j * increment2) + dataOffset;
                        stem.add(xi);
                        numStems++;
                    }
                } // End of j loop for negative stem
            } // End of min<0 if statement
        } // End of i==0 if statement
    } // End of makeStem method

    /***********************************************************************************************
     * Class for the viewing area and interface for the plot
     *
     **********************************************************************************************/
    class PlotDesign {
        /**
         * Scratch buffer that DrawPlot lays the text into before copying it to designArea.
         */
        private Output tempOutput;
        /**
         * Editable, and Send to Output copies its current text, so any hand edits are kept.
         */
        private TextArea designArea;

        /*****************************************************************************************
         * Builds the dialog for drawing the plot
         * 
         ****************************************************************************************/

        public void ShowStemDialog(Output output) {
            Button stemButton, treeButton;
            RadioButton oneDigitLeaf, twoDigitLeaf;
            Button singleButton;
            Button removeRowsButton, reverseButton, changeTitleButton;
            ToggleGroup dataGroup;
            CheckBox zeroButton;
            Label lab;

            designArea = new TextArea();
            // Wider for back-to-back plots, whose divider sits at column 35.
            if (twoPlots) {
                designArea.setPrefColumnCount(80);
            } else {
                designArea.setPrefColumnCount(60);
            }
            designArea.setPrefRowCount(40);
            designArea.setFont(output.getCurrentFont());
            tempOutput = new Output();
            tempOutput.initOutput();
            tempOutput.clearOutput();

            VBox topBox = new VBox();
            topBox.setPadding(new Insets(10, 10, 10, 10));
            topBox.setAlignment(Pos.CENTER);
            lab = new Label("Set up Your Stem and Leaf Plot");
            lab.setPadding(new Insets(10, 10, 10, 10));
            topBox.getChildren().add(lab);

            designArea.setText("");
            designArea.setEditable(true);
            ScrollPane sPane = new ScrollPane(designArea);

            // This call must come after designArea and tempOutput are created, since DrawPlot
            // writes to both.
            DrawPlot();
            VBox controlBox = new VBox(10);
            stemButton = new Button("Increase the Number of Rows");
            treeButton = new Button("Decrease the Number of Rows");
            Separator sep = new Separator();
            controlBox.getChildren().addAll(stemButton, treeButton, sep);

            oneDigitLeaf = new RadioButton("1-Digit Leaves");
            twoDigitLeaf = new RadioButton("2-Digit Leaves");

            dataGroup = new ToggleGroup();
            oneDigitLeaf.setToggleGroup(dataGroup);
            twoDigitLeaf.setToggleGroup(dataGroup);
            // Matches the leafDigits value of 1 set by estimateStart.
            oneDigitLeaf.setSelected(true);
            zeroButton = new CheckBox("Remove Extra Spaces");
            Separator sep2 = new Separator();
            controlBox.getChildren().addAll(oneDigitLeaf, twoDigitLeaf, zeroButton, sep2);

            reverseButton = new Button("Reverse Order of Stems");
            Separator sep3 = new Separator();
            controlBox.getChildren().addAll(reverseButton, sep3);

            changeTitleButton = new Button("Change Title");
            removeRowsButton = new Button("Send to Output");
            Separator sep4 = new Separator();
            controlBox.getChildren().addAll(changeTitleButton, removeRowsButton, sep4);

            singleButton = new Button("Close");
            controlBox.getChildren().add(singleButton);

            controlBox.setPadding(new Insets(10, 10, 10, 10));
            controlBox.setAlignment(Pos.CENTER);

            HBox scrollPane = new HBox();
            scrollPane.setAlignment(Pos.CENTER);
            scrollPane.getChildren().addAll(sPane, controlBox);
            topBox.getChildren().add(scrollPane);

            // -------------------------------- Show the Dialog
            Scene scene = new Scene(topBox);
            String css = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
            scene.getStylesheets().add(css);
            Stage DiagStage = new Stage();
            DiagStage.setScene(scene);
            singleButton.setOnAction(actionEvent -> {
                DiagStage.close();
            });

            // Escape closes the window; Enter sends the plot, the same as pressing Send to Output.
            scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
                                       @Override
                                       public void handle(KeyEvent key) {
                                           String keyPress = key.getCode().toString();
                                           if (keyPress.equals("ESCAPE")) {
                                               DiagStage.close();
                                           }
                                           if (keyPress.equals("ENTER")) {
                                               removeRowsButton.fire();
                                           }
                                       }
                                   }
            );

            // **********************************************************  Set up methods for buttons
            oneDigitLeaf.setOnAction(actionEvent -> {
                // Leaf digits change both the limit offsets and the leaf values, so the stems are
                // rebuilt before redrawing.
                leafDigits = 1;
                findStems();
                DrawPlot();
            });

            twoDigitLeaf.setOnAction(actionEvent -> {
                leafDigits = 2;
                findStems();
                DrawPlot();
            });

            // More rows: sub-stems go 1, 2, 5, 10 per stem. Past 10, the data is scaled by 10 and
            // sub-stems reset to 1, so each stem covers a tenth of its former range. Example: 23
            // becomes 230, in stem 23, and the note reads 1 | 0 = 1.0000.
            stemButton.setOnAction(actionEvent -> {
                if (increment2 == 10) {
                    increment2 = 5;
                } else if (increment2 == 5) {
                    increment2 = 2;
                } else if (increment2 == 2) {
                    increment2 = 1;
                } else if (increment2 == 1) {
                    increment2 = 10;
                    increment1 = 10;
                    adjustData(10);
                    updateMinMax();
                }
                findStems();
                DrawPlot();
            });

            // The reverse of the above: past one sub-stem per stem, the data is scaled by 0.1,
            // which widens each stem tenfold.
            treeButton.setOnAction(actionEvent -> {
                if (increment2 == 1) {
                    increment2 = 2;
                } else if (increment2 == 2) {
                    increment2 = 5;
                } else if (increment2 == 5) {
                    increment2 = 10;
                } else if (increment2 == 10) {
                    increment2 = 10;
                    increment1 = 10;
                    adjustData(0.1);
                    updateMinMax();
                }
                findStems();
                DrawPlot();
            });

            // Only the spacing changes, so the stems are not rebuilt.
            zeroButton.setOnAction(actionEvent -> {
                if (zeroButton.isSelected()) {
                    noSpace = true;
                } else {
                    noSpace = false;
                }
                DrawPlot();
            });

            // DrawPlot reads reverseScale and then walks the stems from lastStem back to
            // firstStem.
            reverseButton.setOnAction(actionEvent -> {
                if (reverseScale) {
                    reverseScale = false;
                } else {
                    reverseScale = true;
                }
                findStems();
                DrawPlot();
            });

            changeTitleButton.setOnAction(actionEvent -> {
                String strAnswer = "";
                new MyDialogs();
                strAnswer = MyDialogs.Input("New Title", "Enter a new title for your plot: ");
                // An empty answer restores a default title.
                if (strAnswer.equals("")) {
                    plotTitle = "Stem and Leaf Plot";
                } else {
                    plotTitle = strAnswer;
                }
                DrawPlot();
            });

            // Sends whatever the text area holds, edits included, followed by a horizontal rule.
            removeRowsButton.setOnAction(actionEvent -> {
                output.addText("\n");
                output.addText(designArea.getText());
                output.addText("\n");
                output.initOutput();
                output.drawHLine(0, 0, 79);
                output.outputBuffer();
            });

            DiagStage.setTitle("Set Up Plot");
            DiagStage.show();
        }

        /** DrawPlot method ***********************************************************************
         * Draws the character-based plot
         *
         *******************************************************************************/
        private void DrawPlot() {
            int row, col, col2;
            int thisRow;
            int i;

            // Everything is redrawn from the fields on each call, so both the text area and the
            // buffer are cleared first.
            designArea.setText("");

            tempOutput.initOutput();
            tempOutput.clearOutput();

            tempOutput.centerText(0, plotTitle);

            // *************************************************** Find the longest label
            int maxStemLength = 0;
            // The longest label decides where the right divider and the right-side leaves start.
            for (i = 0; i < numStems; i++) {
                if (stem.get(i).sLabel.length() > maxStemLength) {
                    maxStemLength = stem.get(i).sLabel.length();
                }
            }

            // ****************************************************** Set up the labels
            String spacer = " ";
            if (noSpace) {
                spacer = "";
            }

            // col2 is the column of the left divider. Example: a single plot whose longest label
            // is 3 characters puts labels at column 6, the divider at 10 and leaves at 12; two
            // plots leave 35 columns for the left leaves.
            col = 4;
            row = 3;
            if (twoPlots) {
                col = 35;        // Column of the divider between the two plots
            }
            col2 = col;

            String outputStr = "";
            boolean clipped = false;
            int k = 0;

            if (twoPlots) {
                // The left heading ends one column before the divider.
                int offset = col2 - varLabel.get(0).length() - 1;
                tempOutput.insertText(row, offset, varLabel.get(0));
                tempOutput.insertText(row, col2, "\u2502");
            }

            tempOutput.insertText(row, col2 + maxStemLength + 3, "\u2502");
            // Right heading: the second group or, for one variable, the duplicated label.
            tempOutput.insertText(row++, col2 + maxStemLength + 5, varLabel.get(1));

            // A horizontal rule under the headings, with a junction mark at each divider.
            if (twoPlots) {
                tempOutput.drawHLine(row, col2 - 29, 70);
                tempOutput.insertText(row, col2, "\u253c");
                tempOutput.insertText(row++, col2 + maxStemLength + 3, "\u253c");
            } else {
                tempOutput.drawHLine(row, col2, 39);
                tempOutput.insertText(row++, col2 + maxStemLength + 3, "\u253c");
            }

            thisRow = row;
            // The stem list runs highest first, so normal order prints the largest values at the
            // top and reverse order prints the smallest at the top.
            if (reverseScale) {        // Reverse the order of the stems?
                for (i = lastStem; i >= firstStem; i--) {
                    if (twoPlots) {
                        tempOutput.insertText(thisRow, col2, "\u2502");
                    }
                    tempOutput.insertText(thisRow, col2 + 2, stem.get(i).sLabel);
                    tempOutput.insertText(thisRow, col2 + maxStemLength + 3, "\u2502");

                    outputStr = "";
                    if (twoPlots) {
                        // Left leaves are built in stored order and then right-aligned against the
                        // divider, so the last leaf added sits nearest the stem.
                        for (k = 0; k < stem.get(i).numLLeaves; k++) {
                            // Two-digit leaves under 10 get a leading zero, so 5 prints as 05.
                            if (leafDigits == 2 && stem.get(i).leafLeft.get(k) < 10) {
                                outputStr = outputStr + String.format("0%1d", stem.get(i).leafLeft.get(k));
                            }
                            else {
                                outputStr = outputStr + String.format("%1d", stem.get(i).leafLeft.get(k));
                            }
                            outputStr = outputStr + spacer;
                        }
                        // Keeps the first 30 characters and prepends dots, so the string is at
                        // most 33 long (34 with the trailing space) and still starts right of
                        // column 0 when the divider is at 35.
                        if (outputStr.length() > 30) {
                            outputStr = "..." + outputStr.substring(0, 30);
                            clipped = true;
                        }

                        // Without spacers nothing would separate the last leaf from the divider,
                        // so one space is added.
                        if (noSpace) {
                            outputStr = outputStr + " ";
                        }
                        int offset = col2 - outputStr.length();
                        tempOutput.insertText(thisRow, offset, outputStr);
                        outputStr = "";
                    }

                    // Right leaves are written left-aligned after the right divider and are not
                    // clipped.
                    for (k = 0; k < stem.get(i).numRLeaves; k++) {
                        if (leafDigits == 2 && stem.get(i).leafRight.get(k) < 10) {
                            outputStr = outputStr + String.format("0%1d", stem.get(i).leafRight.get(k));
                        }
                        else {
                            outputStr = outputStr + String.format("%1d", stem.get(i).leafRight.get(k));
                        }
                        outputStr = outputStr + spacer;
                    }
                    tempOutput.insertText(thisRow++, col2 + maxStemLength + 5, outputStr);
                }
            }

            else {        // Normal order of stems
                // Same row layout as the reversed branch, but walking from firstStem down the
                // list.
                for (i = firstStem; i <= lastStem; i++) {
                    if (twoPlots) {
                        tempOutput.insertText(thisRow, col2, "\u2502");
                    }
                    tempOutput.insertText(thisRow, col2 + 2, stem.get(i).sLabel);
                    tempOutput.insertText(thisRow, col2 + maxStemLength + 3, "\u2502");

                    outputStr = "";
                    if (twoPlots) {
                        for (k = 0; k < stem.get(i).numLLeaves; k++) {
                            if (leafDigits == 2 && stem.get(i).leafLeft.get(k) < 10) {
                                outputStr = outputStr + String.format("0%1d", stem.get(i).leafLeft.get(k));
                            }
                            else {
                                outputStr = outputStr + String.format("%1d", stem.get(i).leafLeft.get(k));
                            }
                            outputStr = outputStr + spacer;
                        }
                        if (outputStr.length() > 30) {
                            outputStr = "..." + outputStr.substring(0, 30);
                            clipped = true;
                        }
                        if (noSpace) {
                            outputStr = outputStr + " ";
                        }
                        int offset = col2 - outputStr.length();
                        tempOutput.insertText(thisRow, offset, outputStr);
                        outputStr = "";
                    }

                    for (k = 0; k < stem.get(i).numRLeaves; k++) {
                        if (leafDigits == 2 && stem.get(i).leafRight.get(k) < 10) {
                            outputStr = outputStr + String.format("0%1d", stem.get(i).leafRight.get(k));
                        }
                        else {
                            outputStr = outputStr + String.format("%1d", stem.get(i).leafRight.get(k));
                        }
                        outputStr = outputStr + spacer;
                    }
                    tempOutput.insertText(thisRow++, col2 + maxStemLength + 5, outputStr);
                }
            }
            // Notes start two rows past the count of rows the buffer reports as used.
            row = tempOutput.getRowsUsed() + 2;

            // Shows stem 1 leaf 0 in original units as increment1 over the total scale. Example:
            // multiplyer 0.01 gives 1 | 0 = 1000.0000.
            tempOutput.insertText(row++, 0, "Note: 1 | 0 = " + String.format("%1.4f", increment1 / multiplyer));
            // Only clipping on the left side sets this flag.
            if (clipped) {
                tempOutput.insertText(row++, 0, "Note: Some data points could not be displayed.");
            }
            if (DVLabel.length() > 0) {
                tempOutput.insertText(row, 0, "Note: Grouping variable = " + DVLabel);
            }
            // The finished buffer replaces the text area's contents.
            tempOutput.outputBufferTo(designArea);
        }
    }
}
