/*
 * Drives the data grid with synthetic JavaFX events rather than real input. A primary-button press
 * on a heading opens the variable dialog, and typing is imitated by setting a cell's text and then
 * firing a key release. The helpers find nodes by the grid's layout: headings sit in the top HBox
 * and cells are matched by their GridPane column and row. Each test starts from start(), fills
 * columns with data() where it needs them, and checks both the stored values and what the grid
 * shows.
 */
package org.jalsanor.Base;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Editing in the grid: a click on a column heading and typing into cells. */
class GridEditTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	private static void mousePress(Node n)
	{
		// The constructor arguments make one synthesized primary click at local (5, 5), with
		// primaryButtonDown set and no modifier keys.
		fx(() -> Event.fireEvent(n, new MouseEvent(MouseEvent.MOUSE_PRESSED, 5, 5, 5, 5, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, true, false, false, null)));
	}

	/**
	 * Clicks a column heading. The dialog finds the clicked heading by its focus, which a click
	 * gives only in a focused window: a user's click focuses the window, so this does it first.
	 */
	private static void clickHeading(int col)
	{
		fx(() -> main.requestFocus());
		// Focus arrives asynchronously after requestFocus, so this polls every 50 ms for up to
		// WAIT ms.
		long end = System.currentTimeMillis() + WAIT;
		while (!fx(() -> main.isFocused()) && System.currentTimeMillis() < end)
			pause(50);
		assertTrue(fx(() -> main.isFocused()), "main window not focused");
		mousePress(heading(col));
	}

	private static TextField heading(int col)
	{
		// Child 0 of the top HBox is not a column heading, so column col is child col + 1; column
		// 1 is child 2.
		return fx(() -> (TextField) ((HBox) dm.GetGrid().getTop()).getChildren().get(col + 1));
	}

	private static TextField gridCell(int col, int row)
	{
		return fx(() -> {
			for (Node n : ((GridPane) dm.GetGrid().getCenter()).getChildren())
				if (GridPane.getColumnIndex(n) == col && GridPane.getRowIndex(n) == row)
					return (TextField) n;
			throw new AssertionError("no cell");
		});
	}

	/** Types the text into the current cell and releases the last key, as the user does. */
	private static void typeKey(TextField tf, String text, KeyCode code)
	{
		fx(() -> {
			tf.setText(text);
			// Only the release is fired, and it carries text already set, so the grid's
			// key-released handling sees the whole value while the key code decides any move.
			Event.fireEvent(tf, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", code, false, false, false, false));
		});
	}

	@Test
	void editVariableInformationFromTheColumnHeading()
	{
		data(new String[] {"x", "y"}, new String[] {"1", "2"}, new String[] {"3", "4"});
		clickHeading(1);
		Window w = windowWith("Edit Variable Information");
		assertEquals("y", fx(() -> nodes(w, TextField.class).get(0).getText()));
		type(w, 0, "group");
		select(w, "Text Data");
		press(w, "Update Variable");
		settle();
		assertFalse(fx(() -> w.isShowing()));
		assertEquals("group", fx(() -> dm.getVariableName(1)));
		assertFalse(fx(() -> dm.getVarNumeric(1)));
		assertEquals("x", fx(() -> dm.getVariableName(0)));
		assertEquals("group", fx(() -> heading(1).getText()));
	}

	@Test
	void restoreDefaultNameAndClose()
	{
		data(new String[] {"x", "y"}, new String[] {"1", "2"}, new String[] {"3", "4"});
		clickHeading(0);
		Window w = windowWith("Edit Variable Information");
		// Restore Default on column 0 gives back the numbered default name, counted from 1.
		press(w, "Restore Default");
		settle();
		assertEquals("Var #1", fx(() -> dm.getVariableName(0)));
		clickHeading(1);
		Window w2 = windowWith("Edit Variable Information");
		type(w2, 0, "unused");
		// Close drops the name typed into the dialog, so column 1 keeps "y".
		press(w2, "Close");
		settle();
		assertFalse(fx(() -> w2.isShowing()));
		assertEquals("y", fx(() -> dm.getVariableName(1)));
	}

	@Test
	void typingIntoCellsStoresTheValuesAndEnterMovesDown()
	{
		TextField c00 = gridCell(0, 0);
		mousePress(c00);
		typeKey(c00, "7", KeyCode.DIGIT7);
		// Enter moves the current row from 0 to 1, which is why the next value goes into
		// gridCell(0, 1) without another press.
		typeKey(c00, "7", KeyCode.ENTER);
		assertEquals(1, (int) fx(() -> dm.getCurrentRow()));
		TextField c01 = gridCell(0, 1);
		typeKey(c01, "8.5", KeyCode.DIGIT5);
		typeKey(c01, "8.5", KeyCode.TAB);
		assertEquals(1, (int) fx(() -> dm.getCurrentCol()));
		assertEquals("7", cell(0, 0));
		assertEquals("8.5", cell(0, 1));
		// CheckData recounts the columns before getSampleSize is read, and the two typed cells
		// give 2.
		fx(() -> dm.CheckData());
		assertEquals(2, (int) fx(() -> dm.getSampleSize(0)));
	}

	@Test
	void textTypedIntoANumericVariableIsMarkedPink()
	{
		data(new String[] {"x"}, new String[] {"1", "2"});
		TextField c = gridCell(0, 1);
		mousePress(c);
		// The text "two" in a numeric column is still stored, but that cell is styled pink while
		// the untouched cell above is not.
		typeKey(c, "two", KeyCode.O);
		typeKey(c, "two", KeyCode.DOWN);
		assertEquals("two", cell(0, 1));
		assertTrue(fx(() -> c.getStyle()).contains("pink"), fx(() -> c.getStyle()));
		assertFalse(fx(() -> gridCell(0, 0).getStyle()).contains("pink"));
	}
}
