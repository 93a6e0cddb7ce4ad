/*
 * Moves table data held in a DataManager to and from files and the system clipboard, and clears
 * the table or exits. getData parses a delimited file with FileParser, taking its first row as
 * names and later rows as data placed from startingColumn. It then marks columns as text when more
 * than half their entries are text, and writes a note to Output. SaveData writes names then rows
 * with the stored delimiter; pasteData and copyData use tab-separated text. The delimiter picked
 * in a file dialog is kept on the DataManager, so later loads and saves reuse it.
 */
package org.jalsanor.Base;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.stage.FileChooser;

import org.jalsanor.Base.DataOps.DataManager;

public class FileOps {

    /**
     * Parser from the latest getData call; replaced on each load.
     */
    FileParser fp;

    /**
     * Saved data are cleared without asking; otherwise the table is cleared only when the answer
     * code is 1.
     */
    public void ClearTable(DataManager gdata) {
        int doIt = 1;
        if (!gdata.getDataSaved()) {
            doIt = MyDialogs.YesNo(1, "Clear Data?",
                    "Your data have not been saved. \nDo you wish to clear these data?");
        }
        if (doIt != 1)
            return;

        gdata.InitializeData();
    }

    public void getData(DataManager gdata, Output output, int startingColumn, File inputFile) {
        if (inputFile == null) { // file not supplied as argument
            FileChooser fc = new FileChooser();
            fc.setTitle("Get Data");
            fc.setInitialDirectory(gdata.getLastPath());
            FileChooser.ExtensionFilter extentionFilter = new FileChooser.ExtensionFilter("CSV", "*.csv");
            FileChooser.ExtensionFilter extentionFilter1 = new FileChooser.ExtensionFilter("Tab-Delimited", "*.*");
            fc.getExtensionFilters().addAll(extentionFilter, extentionFilter1);

            inputFile = fc.showOpenDialog(null);
            if (inputFile == null) return; // no file was selected

            // The chosen filter sets the delimiter: comma for CSV, tab for any other choice.
            if (fc.getSelectedExtensionFilter().getDescription() == "CSV") 
                gdata.setDelimiter(',');
            else 
                gdata.setDelimiter('\t');
            
        }

        // A file passed in directly is read with whatever delimiter gdata already holds.
        if (inputFile == null || inputFile.getName().equals(""))
            return;
        fp = new FileParser(inputFile, gdata.getDelimiter());
        int nVars = fp.getNVariables();
        int nRows = fp.getNDataRows();

        // Parsed row 0 supplies the names, and data row i comes from parsed row i+1; with
        // startingColumn 3, file column 0 becomes variable 3.
        for (int j = 0; j < nVars; j++)
            gdata.setVariableName(j + startingColumn, fp.getDataElementColRow(j, 0), true);

        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nVars; j++)
                gdata.setData(j + startingColumn, i, fp.getDataElementColRow(j, i + 1));
        }

        gdata.CheckData(); 

        // Runs after CheckData over all variables, so earlier columns are reclassified too; 6 text
        // entries of 10 make a column non-numeric, exactly half keeps it numeric.
        for (int j = 0; j < gdata.getCurrentVariables(); j++)
            if (gdata.getPercentText(j) > .5){
                gdata.setVarNumeric(j, false);
            } else
                gdata.setVarNumeric(j, true);

        if (startingColumn == 0) gdata.setFileName(inputFile); // added variables keep the current file
        gdata.setLastPath(inputFile);
        gdata.CheckData();
        gdata.drawGrid();
        // Only a full load counts as saved; appending columns leaves the saved flag as it was.
        if (startingColumn == 0) gdata.setDataSaved(true);

        // display note that data file was opened
        output.initOutput();
        // Each extra ++row skips a row, leaving blank lines between the rule, the note and the
        // closing rule.
        int row = 1;
        output.drawHLine(row++, 0, 40);
        ++row;
        output.insertText(row++, 0, "Note: the file " + inputFile.getName() + " was opened.");
        ++row;
        output.drawHLine(row++, 0, 40);
        output.outputBuffer();
    }

    /**
     * forceNew always opens the save dialog; otherwise the dialog appears only when no file name
     * is known yet.
     */
    public void SaveData(DataManager gdata, boolean forceNew) {

        if (gdata.getCurrentVariables() == 0)  return;

        File userfile = gdata.getFileName();

        if (gdata.getFileName() != null)  userfile = gdata.getFileName();
        if (forceNew || gdata.getFileName() == null) {
            FileChooser fc = new FileChooser();
            fc.setInitialDirectory(gdata.getLastPath());
            fc.setTitle("Save Data");
            FileChooser.ExtensionFilter extentionFilter = new FileChooser.ExtensionFilter("CSV", "*.csv");
            FileChooser.ExtensionFilter extentionFilter1 = new FileChooser.ExtensionFilter("Tab-Delimited", "*.*");
            fc.getExtensionFilters().addAll(extentionFilter, extentionFilter1);

            userfile = fc.showSaveDialog(null);
            if (userfile == null) return;

            if (fc.getSelectedExtensionFilter().getDescription() == "CSV") 
                gdata.setDelimiter(',');
            else 
                gdata.setDelimiter('\t');
        }

        if (userfile == null || userfile.getName().equals(""))
            return;

        // Writes a header of names, then one line per observation with every column's text, ending
        // each line with "\n" and placing no delimiter after the last column. Empty cells give
        // adjacent delimiters. On an IOException the trace is printed, and the file name and saved
        // flag stay unchanged.
        try {
            File file = null;
            BufferedWriter bw = new BufferedWriter(new FileWriter(userfile));
            // write the header with variable names
            int nColumns = gdata.getCurrentVariables();
            int nRows = gdata.getCurrentObservations();
            for (int k = 0; k < nColumns; k++) {
                bw.write(gdata.getVariableName(k));
                if (k < nColumns - 1) bw.write(gdata.getDelimiter());
            }
            bw.write("\n");  // important to add newline
            for (int j = 0; j < nRows; j++) {
                for (int k = 0; k < nColumns; k++) {
                    String st = gdata.getText(k, j);
                    bw.write(st);
                    if (k < nColumns - 1) bw.write(gdata.getDelimiter());
                }
                bw.write("\n");
            }
            bw.close();

            gdata.setFileName(userfile);
            gdata.setLastPath(userfile);
            gdata.setDataSaved(true);
        } catch (IOException io) {
            io.printStackTrace();
        }
    }

    public void pasteData(DataManager gdata) {

        Clipboard clipboard = Clipboard.getSystemClipboard();
        String clipText = clipboard.getString();
        if (clipText == null) return; // nothing textual to paste
        // iVar 1 means the first line holds names; a YesNo answer of 2 drops it to 0.
        int iVar = 1;  // should be one or zero
        int iStr = 0;


        MyDialogs md = new MyDialogs();
        if (2 == md.YesNo(0, "Variable Names?",
                "Does the first row of data contain variable names?")) iVar--;

        String[] lines = clipText.split("\n");
        int nLines = lines.length;
        int nCols = 0;
        // Pasted columns are appended after the existing variables, with data starting at row 0.
        int nOldVars = gdata.getCurrentVariables();
        // The name line is skipped when reading data: iStr offsets the index and nLines excludes
        // it.
        if (iVar != 0) {// get the variable names
            iStr = 1;
            nLines--;
            lines[0] = lines[0].replace(",", "");  // clean up the string
            lines[0] = lines[0].replace("\r", "");
            lines[0] = lines[0].replace("\n", "");
            String[] info = lines[0].split("\t");
            nCols = info.length;
            for (int j = 0; j < nCols; j++)
                gdata.setVariableName(j + nOldVars, info[j], true);
        }

        for (int i = 0; i < nLines; i++) {
            // Strips percent signs, commas and carriage returns before splitting on tabs, so
            // "1,234" becomes "1234" and "45%" becomes "45".
            lines[i + iStr] = lines[i + iStr].replace("%", "");
            lines[i + iStr] = lines[i + iStr].replace(",", "");
            lines[i + iStr] = lines[i + iStr].replace("\r", "");
            lines[i + iStr] = lines[i + iStr].replace("\n", "");
            String[] info = lines[i + iStr].split("\t");
            nCols = info.length;
            for (int j = 0; j < nCols; j++)
                gdata.setData(j + nOldVars, i, info[j]);
        }

        // nCols holds the column count of the last line processed, and each column's type is
        // judged from its first pasted row alone.
        for (int k = 0; k < nCols; k++) {
            if (DataManager.isNumeric(gdata.getText(k + nOldVars, 0)))
                gdata.setVarNumeric(k + nOldVars, true);
            else
                gdata.setVarNumeric(k + nOldVars, false);
        }

        gdata.drawGrid();
    }

    /**
     * Builds tab-separated text with an optional name line and puts it on the clipboard; variables
     * X,Y with one row 1,2 give "X\tY\n1\t2\n".
     */
    public void copyData(DataManager gdata) {
        String data = "";
        int iVar = 1;  // should be one or zero
        int nRows = 0;
        int nCols = 0;

        if (gdata.getCurrentVariables() == 0) return;
        MyDialogs md = new MyDialogs();
        if (2 == md.YesNo(0, "Variable Names?",
                "Do wish to also copy the variable names?")) iVar--;

        String delimiter = "\t";

        nRows = gdata.getCurrentObservations();
        nCols = gdata.getCurrentVariables();
        if (iVar != 0) {
            for (int j = 0; j < nCols; j++) {
                data = data + gdata.getVariableName(j);
                if (j < nCols - 1) data = data + delimiter;
            }
            data = data + "\n"; // terminate the line
        }

        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nCols; j++) {
                data = data + gdata.getText(j, i);
                if (j < nCols - 1) data = data + delimiter;
            }
            data = data + "\n"; // terminate the line
        }

        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();
        content.putString(data);
        clipboard.setContent(content);
    }

    /**
     * The program exits at once when the data are saved; otherwise it exits only when the answer
     * code is 1.
     */
    public void ExitProgram(DataManager gdata) {
        Boolean doIt = true;
        int keep;
        if (!gdata.getDataSaved()) {
            keep = MyDialogs.YesNo(1, "Exit Program?",
                    "Your data have not been saved. \nDo you wish to exit?");

            if (keep != 1) doIt = false;
        }
        if (doIt) System.exit(0);
    }

}
