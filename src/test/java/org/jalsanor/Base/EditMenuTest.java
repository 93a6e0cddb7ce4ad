/*
 * Checks the Edit menu commands against the grid through AppHarness. Clipboard tests first put a
 * known marker on the system clipboard, so an untouched clipboard can be told apart from a write.
 * The insert and delete items act on the grid's current cell. Those tests therefore set that cell
 * with click(), which sends a mouse press to the cell node and asserts that the current row and
 * column moved there. They then fire the item and call settle() before reading the columns back.
 */
package org.jalsanor.Base;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Edit menu: clipboard, renaming and the insert/delete items, which act on the clicked cell. */
class EditMenuTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	/** Clicks the grid cell (visible column, row), as a user does to make it the current cell. */
	private static void click(int col, int row)
	{
		fx(() -> {
			// The cell nodes are the children of the GridPane at the centre of the grid container.
			// The one at this column and row index receives a synthetic primary-button press.
			GridPane gp = (GridPane) dm.GetGrid().getCenter();
			for (Node n : gp.getChildren())
				if (GridPane.getColumnIndex(n) == col && GridPane.getRowIndex(n) == row)
					Event.fireEvent(n, new MouseEvent(MouseEvent.MOUSE_PRESSED, 5, 5, 5, 5, MouseButton.PRIMARY, 1,
							false, false, false, false, true, false, false, true, false, false, null));
		});
		// Confirms the press made that cell current, since the Edit items act on whatever cell is
		// current.
		assertEquals(row, (int) fx(() -> dm.getCurrentRow()));
		assertEquals(col, (int) fx(() -> dm.getCurrentCol()));
	}

	private static void xy()
	{
		data(new String[] {"x", "y"}, new String[] {"1", "2", "3"}, new String[] {"4", "5", "6"});
	}

	private static String column(int col)
	{
		return fx(() -> {
			// CheckData runs before reading, as data() also does. Values are joined with commas,
			// so a blank inside a column shows as an empty field, as in "1,,2,3".
			dm.CheckData();
			return String.join(",", dm.getVector(col, -1, null));
		});
	}

	private static String clipboard()
	{
		return fx(() -> Clipboard.getSystemClipboard().getString());
	}

	private static void toClipboard(String text)
	{
		fx(() -> {
			ClipboardContent c = new ClipboardContent();
			c.putString(text);
			Clipboard.getSystemClipboard().setContent(c);
		});
	}

	@Test
	void copyDataPutsTabDelimitedRowsOnTheClipboard()
	{
		xy();
		// The marker lets the assertion show that the command replaced the clipboard.
		toClipboard("none");
		menu("Edit", "Copy Data to Clipboard");
		// Yes adds the variable-name row before the data. Cells are tab separated, and every line,
		// the last included, ends in a newline.
		answer("Variable Names?", "Yes");
		settle();
		assertEquals("x\ty\n1\t4\n2\t5\n3\t6\n", clipboard());
	}

	@Test
	void copyDataWithoutNamesAndWithAnEmptyGrid()
	{
		toClipboard("none");
		menu("Edit", "Copy Data to Clipboard"); // no variables: returns without asking
		settle();
		assertFalse(titles().contains("Variable Names?"));
		// The marker survives, so nothing was written for an empty grid.
		assertEquals("none", clipboard());
		xy();
		menu("Edit", "Copy Data to Clipboard");
		answer("Variable Names?", "No");
		settle();
		assertEquals("1\t4\n2\t5\n3\t6\n", clipboard());
	}

	@Test
	void pasteDataAppendsTheClipboardColumns()
	{
		data(new String[] {"x"}, new String[] {"1", "2"});
		// Lines end in CRLF, and 1,200 has a thousands comma that is expected to be read as 1200.
		// Column b holds words, so it must come in as a text variable.
		toClipboard("a\tb\r\n7\tred\r\n1,200\tblue\r\n");
		menu("Edit", "Paste Data From Clipboard");
		answer("Variable Names?", "Yes");
		settle();
		assertEquals("a", fx(() -> dm.getVariableName(1)));
		assertEquals("b", fx(() -> dm.getVariableName(2)));
		assertEquals("7,1200", column(1));
		assertEquals("red,blue", column(2));
		assertTrue(fx(() -> dm.getVarNumeric(1)));
		assertFalse(fx(() -> dm.getVarNumeric(2)));
		// x keeps column 0 and its values, so the pasted columns are appended after it.
		assertEquals("1,2", column(0));
	}

	@Test
	void pasteDataWithoutNamesTakesTheFirstRowAsData()
	{
		toClipboard("5\t6\n7\t8\n");
		menu("Edit", "Paste Data From Clipboard");
		answer("Variable Names?", "No");
		settle();
		assertEquals("5,7", column(0));
		assertEquals("6,8", column(1));
		// With No, the first line is data and the names are defaults; column index 1 gets Var #2,
		// one more than its index.
		assertEquals("Var #2", fx(() -> dm.getVariableName(1)));
	}

	@Test
	void renameARangeOfVariables()
	{
		// c is a text variable: it is offered and renamed too
		data(new String[] {"a", "b", "c"}, new String[] {"1"}, new String[] {"2"}, new String[] {"Oslo"});
		menu("Edit", "Rename a Range of Variables");
		Window w = window("Rename Variables");
		// Field 0 gives the stem. The chosen variables are numbered in column order, so a gets 1
		// and c gets 2 while b keeps its name.
		type(w, 0, "trial");
		select(w, "a");
		select(w, "c");
		press(w, "Begin Operation");
		assertTrue(closed("Rename Variables"));
		assertEquals("trial1", fx(() -> dm.getVariableName(0)));
		assertEquals("b", fx(() -> dm.getVariableName(1)));
		assertEquals("trial2", fx(() -> dm.getVariableName(2)));
	}

	@Test
	void renameNeedsDataAndASelectedVariable()
	{
		menu("Edit", "Rename a Range of Variables");
		// With an empty grid, the command shows a No Data message instead of the Rename window.
		String msg = answer("No Data", "OK");
		assertTrue(msg.contains("at least one entered variable"), msg);
		data(new String[] {"a", "b"}, new String[] {"1"}, new String[] {"2"});
		menu("Edit", "Rename a Range of Variables");
		Window w = window("Rename Variables");
		type(w, 0, "trial");
		press(w, "Begin Operation");
		msg = answer("Variable not selected", "OK");
		assertTrue(msg.contains("at least one variable"), msg);
		// Select all variables renames both, so b, the second, becomes trial2.
		select(w, "Select all variables");
		press(w, "Begin Operation");
		assertTrue(closed("Rename Variables"));
		assertEquals("trial2", fx(() -> dm.getVariableName(1)));
	}

	@Test
	void insertAScoreInColumn()
	{
		xy();
		// Row 1 of column 0 holds 2. A blank takes its place and the scores below move down, while
		// column 1 is left alone.
		click(0, 1);
		menu("Edit", "Insert a Score in Column");
		settle();
		assertEquals("1,,2,3", column(0));
		assertEquals("4,5,6", column(1));
	}

	@Test
	void insertARow()
	{
		xy();
		// The row insert does not depend on the clicked column: both columns get a blank at row 1.
		click(1, 1);
		menu("Edit", "Insert a Row");
		settle();
		assertEquals("1,,2,3", column(0));
		assertEquals("4,,5,6", column(1));
	}

	@Test
	void insertAColumn()
	{
		xy();
		// A new empty variable takes column 1, and y shifts to column 2.
		click(1, 0);
		menu("Edit", "Insert a Column");
		settle();
		assertEquals("x", fx(() -> dm.getVariableName(0)));
		assertEquals("y", fx(() -> dm.getVariableName(2)));
		assertEquals("", cell(1, 0));
		assertEquals("4,5,6", column(2));
		assertEquals("1,2,3", column(0));
	}

	@Test
	void deleteAScoreInColumn()
	{
		xy();
		// Only column 0 loses its row-1 score, 2; column 1 keeps all three.
		click(0, 1);
		menu("Edit", "Delete a Score in Column");
		settle();
		assertEquals("1,3", column(0));
		assertEquals("4,5,6", column(1));
	}

	@Test
	void deleteARow()
	{
		xy();
		// Row 0 goes from every column, whichever column was clicked.
		click(1, 0);
		menu("Edit", "Delete a Row");
		settle();
		assertEquals("2,3", column(0));
		assertEquals("5,6", column(1));
	}

	@Test
	void deleteAColumn()
	{
		xy();
		// All of column 0 goes, whatever row was clicked, so y moves into column 0 and one
		// variable is left.
		click(0, 2);
		menu("Edit", "Delete a Column");
		settle();
		assertEquals("y", fx(() -> dm.getVariableName(0)));
		assertEquals("4,5,6", column(0));
		assertEquals(1, (int) fx(() -> dm.getCurrentVariables()));
	}

	@Test
	void deleteTheOnlyColumnOfALongVariable()
	{
		// 13 scores, more than the grid's 12 rows: an empty grid is left, with no variable
		data(new String[] {"x"}, new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13"});
		click(0, 0);
		menu("Edit", "Delete a Column");
		settle();
		assertEquals("", column(0));
		assertEquals(0, (int) fx(() -> dm.getCurrentVariables()));
		// Row 11, the last grid row, held 12 and must now read empty as well.
		assertEquals("", cell(0, 11));
	}

	@Test
	void editItemsIgnoreACurrentCellOutsideTheData()
	{
		xy();
		click(0, 5); // below the last score
		for (String item : new String[] {"Delete a Score in Column", "Insert a Score in Column", "Insert a Row",
				"Delete a Row"}) {
			// settle() after each item lets it finish before the next one fires.
			menu("Edit", item);
			settle();
		}
		click(3, 0); // right of the last variable
		menu("Edit", "Insert a Column");
		// Both firings are queued on the FX thread in order, so one settle waits for both.
		menu("Edit", "Delete a Column");
		settle();
		// Nothing changed: the grid still has x and y with their three scores each.
		assertEquals("1,2,3", column(0));
		assertEquals("4,5,6", column(1));
		assertEquals(2, (int) fx(() -> dm.getCurrentVariables()));
	}
}
