/*
 * Edits the grid held in a DataManager at the current cursor cell by shifting cell text. The
 * operations insert or delete an observation within one column, a whole row across every variable,
 * or a whole column together with its name and numeric flag. Each method returns on an unselected
 * cell (-1) or an out-of-range index. It then copies text with getText and setData, blanks the
 * vacated slot, and calls drawGrid and then CheckData. Inserts write one slot past the last used
 * row or column.
 */
package org.jalsanor.Base;

import org.jalsanor.Base.DataOps.DataManager;

public class EditOps {

    // shift column up one to delete observation in row
    public void DelObs(DataManager gdata) {
        // Uses this column's own sample size, so other columns are untouched; e.g. a,b,c,d with
        // the cursor on row 1 becomes a,c,d and a blank.
        int row = gdata.getCurrentRow();
        int col = gdata.getCurrentCol();
        int nObs = gdata.getSampleSize(col);
        int nVars = gdata.getCurrentVariables();
        if (nObs == 0) return;
        if (row == -1 || col == -1) return;
        // A cursor below this column's last entry leaves nothing to delete.
        if (row > nObs - 1) return;

        for (int i = row; i < nObs - 1; i++)
            gdata.setData(col, i, gdata.getText(col, i + 1));

        gdata.setData(col, nObs - 1, ""); // last entry
        gdata.drawGrid();
        gdata.CheckData();
    }

    // Inserting data shifts data in selected column down one row with selected row being a blank
    public void InsObs(DataManager gdata) {
        int row = gdata.getCurrentRow();
        int col = gdata.getCurrentCol();
        int nObs = gdata.getSampleSize(col);
        int nVars = gdata.getCurrentVariables();
        if (row == -1 || col == -1) return;
        // The cursor must be on a filled entry; appending after the last one is not possible here.
        if (row > nObs - 1) return;
        if (col > nVars - 1) return;

        // Copies from the bottom up so each value is moved before it is overwritten; a,b,c with
        // row 1 becomes a, blank, b, c, using index nObs.
        for (int i = nObs; i > row; i--)
            gdata.setData(col, i, gdata.getText(col, i - 1));
        gdata.setData(col, row, "");

        gdata.drawGrid();
        gdata.CheckData();
    }


    public void InsRow(DataManager gdata) {
        int row = gdata.getCurrentRow();
        int col = gdata.getCurrentCol();
        // Row operations use the overall observation count and move every variable, so rows stay
        // aligned across columns.
        int nObs = gdata.getCurrentObservations();
        int nVars = gdata.getCurrentVariables();
        if (row == -1 || col == -1) return;
        if (row > nObs - 1) return;

        for (int i = nObs; i > row; i--) {
            for (int j = 0; j < nVars; j++)
                gdata.setData(j, i, gdata.getText(j, i - 1));
        }
        for (int j = 0; j < nVars; j++)
            gdata.setData(j, row, "");

        gdata.drawGrid();
        gdata.CheckData();
    }

    public void DelRow(DataManager gdata) {
        int row = gdata.getCurrentRow();
        int col = gdata.getCurrentCol();
        int nObs = gdata.getCurrentObservations();
        int nVars = gdata.getCurrentVariables();
        if (nObs == 0) return;
        if (row == -1 || col == -1) return;
        if (row > nObs - 1) return;

        // Copies top-down here because values move up; the last row is then blanked.
        for (int i = row; i < nObs - 1; i++) {
            for (int j = 0; j < nVars; j++)
                gdata.setData(j, i, gdata.getText(j, i + 1));
        }
        for (int j = 0; j < nVars; j++)
            gdata.setData(j, nObs - 1, "");

        gdata.drawGrid();
        gdata.CheckData();
    }

    public void InsCol(DataManager gdata) {
        int row = gdata.getCurrentRow();
        int col = gdata.getCurrentCol();
        int nObs = gdata.getCurrentObservations();
        int nVars = gdata.getCurrentVariables();
        // A selected cell is required, but only its column matters for where the blank column
        // goes.
        if (row == -1 || col == -1) return;
        if (col > nVars - 1) return;

        for (int i = 0; i < nObs; i++) {
            // Moves columns right from the last variable down to col+1, writing into column nVars.
            for (int j = nVars; j > col; j--)
                gdata.setData(j, i, gdata.getText(j - 1, i));
        }
        for (int i = 0; i < nObs; i++) {
            gdata.setData(col, i, "");
        }
        // Names and numeric flags move with their data so each header still matches its column.
        for (int i = nVars; i > col; i--) {
            gdata.setVariableName(i, gdata.getVariableName(i - 1), false);
            gdata.setVarNumeric(i, gdata.getVarNumeric(i - 1));
        }

        // The new blank column gets a default name from its position, e.g. inserting at column 2
        // gives "Var 3", and is treated as numeric.
        gdata.setVariableName(col, "Var " + (col + 1), true);
        gdata.setVarNumeric(col, true);

        gdata.drawGrid();
        gdata.CheckData();
    }

    public void DelCol(DataManager gdata) {
        int row = gdata.getCurrentRow();
        int col = gdata.getCurrentCol();
        int nObs = gdata.getCurrentObservations();
        int nVars = gdata.getCurrentVariables();
        if (row == -1 || col == -1) return;
        if (col > nVars - 1) return;

        // Shifts every column right of col one place left; the last column is blanked afterwards.
        for (int i = 0; i < nObs; i++) {
            for (int j = col; j < nVars - 1; j++)
                gdata.setData(j, i, gdata.getText(j + 1, i));
        }
        for (int i = 0; i < nObs; i++) {
            gdata.setData(nVars - 1, i, "");
        }
        for (int i = col; i < nVars - 1; i++) {
            gdata.setVariableName(i, gdata.getVariableName(i + 1), false);
            gdata.setVarNumeric(i, gdata.getVarNumeric(i + 1));
        }

        // The freed last column gets a default name, e.g. "Var 5" when there were five variables.
        gdata.setVariableName(nVars - 1, "Var " + nVars, true);
        gdata.setVarNumeric(nVars - 1, true);

        gdata.drawGrid();
        gdata.CheckData();
    }

}
