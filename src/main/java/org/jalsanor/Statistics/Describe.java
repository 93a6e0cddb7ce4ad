package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.BasicCR_Dialog;

/**
 * Class for computations and display of Descriptive
 *      Statistics associated with the Stats package
 *
 * Contains:
 *      descriptives()
 */
public class Describe {

//------------------------------------
// Constructor
//------------------------------------
// Default constructor
public Describe() { }
//------------------------------------

/**
 * Method that computes descriptive statistics of data
 *
 * @param dM - DataManager
 * @param out - Output object
 * @return true if the analysis was performed,
 *         false otherwise.
 */
// Descriptive Statistics on Groups
public boolean descriptives(DataManager dM, Output out) {
boolean analysisDone = false; // returned value
ArrayList<String>[][] resulting_Data; // to hold data
ArrayList<String> var_Labels; // vars selected
ArrayList<String> grp_Labels; // group var selected
int numGrps; // number of conditions/groups
int numVars; // number of selected vars
String groupVariable; // name of group var.

// Display the dialog for this analysis
BasicCR_Dialog middlePanel = new BasicCR_Dialog();
middlePanel.createDialog(dM);
middlePanel.showDescriptiveDiag();
// If the dialog completed, then perform the analysis
// Otherwise, just return to the program.
if (middlePanel.runTheAnalysis()) {
   // Get the resulting dataset after using the group
   //  ID variable to split the selected data.
   resulting_Data = middlePanel.getData();
   var_Labels = middlePanel.getVarLabels();
   grp_Labels = middlePanel.getGroupLabels();
   numGrps = middlePanel.getNumGroups();
   numVars = middlePanel.getNumVars();
   groupVariable = middlePanel.getGroupTitle();
   // Print the results
   String tab = ""; // initialize object
   out.initOutput();
   out.centerText(1, "Descriptive Statistics");
   
   int row = 3; // allow for two blank rows, 1 border 
   int col = 3; // beginning position on output window
   String data;
   //----------- Print the results to Output ----------
   for (int g = 0; g < numGrps; ++g) {
       // Each group block needs numVars + 9 rows, so the buffer is flushed before a block would
       // run past row 55. For example, with 4 variables the break happens once row exceeds 42.
       if (row > (55 - (numVars + 9))) {
          out.outputBuffer(); // display and reset
          out.initOutput();
          // Row 1 is left free for the page break added next.
          row = 1; // allow for break to be output
          out.addBreak();
          }
       // Display the group variable if there are groups
       if (numGrps > 1) {
          tab = groupVariable + " = " + 
              (String) grp_Labels.get(g);
          out.insertText(row++, col-2, tab);
          ++row;
       }
       // Draw the box and insert the header for the analysis
       out.drawBox(row, col - 2, row + 3 + numVars, col + 73);
       ++row;
       tab = "Variable       N(Missing)       Min         Max        Mean     Std. Dev";
       out.insertText(row++, col, tab);
       
       // Draw a line that bridges between the box
       out.insertText(row, col - 2, "\u251C");
       out.insertText(row, col + 73, "\u2524");
       out.drawHLine(row, col - 1, col + 72);
       
       // Print the results for each variable
       //  within the given group
       ++row;
       for (int v = 0; v < numVars; ++v) {
           out.insertText(row, col, (String) var_Labels.get(v));
           data = String.format("%6d(%2d) %13.2f %11.2f %11.4f %11.4f",
                  UniStat.validN(resulting_Data[g][v]), UniStat.numMissData(resulting_Data[g][v]),
                  UniStat.Min(resulting_Data[g][v]), UniStat.Max(resulting_Data[g][v]),
                  UniStat.Mean(resulting_Data[g][v]), UniStat.StdDev(resulting_Data[g][v]));
           // The statistics start 12 columns after the variable label.
           out.insertText(row, col + 12, data);
           ++row;
       } // end for each var
       
       // This leaves a blank row between group blocks.
       row += 2;
   } // end for each group
   out.drawHLine(row, 0, 79);  
   
   analysisDone = true; // success!!
   // Output the contents of the buffer
   // to the text area.
   out.outputBuffer();
}

// This is false when the dialog was cancelled, since nothing was printed.
return analysisDone;

} // end descriptives()
//--------------------------------------------------------

} // end class
