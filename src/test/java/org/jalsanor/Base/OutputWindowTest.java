/*
 * Tests the Output window's own menu bar, text area, font controls and Escape key. Each test finds
 * the window by its title, reaches its controls by type through nodes, and writes text straight
 * into its TextArea. Menu items are fired on a later FX pulse, and results are read through out or
 * the system clipboard.
 */
package org.jalsanor.Base;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.print.Printer;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Output window's own menus and controls. Save Output and Open Output only open a native
 * FileChooser and write/read the chosen file inside the same handler, so they cannot be driven here.
 */
class OutputWindowTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	private static Window outWindow()
	{
		return window("Output");
	}

	private static TextArea area()
	{
		// The first TextArea of the window holds the same text that out returns, as the print and
		// clear tests rely on.
		return nodes(outWindow(), TextArea.class).get(0);
	}

	/** Fires an item of the Output window's menu bar. */
	private static void outMenu(String menuText, String itemText)
	{
		MenuItem item = fx(() -> {
			// Searches only the Output window's first MenuBar, matching menu text and then item
			// text; a pair that is not found fails the test.
			for (Menu m : nodes(outWindow(), MenuBar.class).get(0).getMenus())
				if (m.getText().equals(menuText))
					for (MenuItem mi : m.getItems())
						if (mi.getText().equals(itemText))
							return mi;
			throw new AssertionError("no Output item " + itemText);
		});
		// The item is fired later rather than inside fx, so a handler that opens a waiting dialog
		// does not hold up the lookup; settle then lets it finish.
		Platform.runLater(item::fire);
		settle();
	}

	private static void writeOutput(String text)
	{
		fx(() -> area().setText(text));
	}

	private static String clipboard()
	{
		return fx(() -> Clipboard.getSystemClipboard().getString());
	}

	@Test
	void clearOutputLeavesOnlyTheHeader()
	{
		writeOutput("old results");
		outMenu("File", "Clear Output");
		String text = fx(() -> out.getText());
		assertTrue(text.startsWith("Output generated: "), text);
		assertTrue(text.contains("\u2500".repeat(80)), text);
		assertFalse(text.contains("old results"), text);
	}

	@Test
	void printOutputWithNoPrinterDoesNothing()
	{
		// Runs only when no default printer is installed; otherwise the test is skipped instead of
		// printing.
		assumeTrue(fx(() -> Printer.getDefaultPrinter()) == null, "a printer is installed");
		writeOutput("page 1~page 2");
		outMenu("File", "Print Output");
		assertEquals("page 1~page 2", fx(() -> out.getText()));
		// Once the two known titles are removed, any text left in titles() would mean the print
		// item opened another window.
		assertEquals("", titles().replace("[Stats Homework]", "").replace("[Output]", ""));
	}

	@Test
	void copySelectedOutputToClipboard()
	{
		writeOutput("Mean = 4.25 and SD = 1.5");
		// Characters 0 to 10 are "Mean = 4.25", the 11 characters expected on the clipboard.
		fx(() -> area().selectRange(0, 11));
		outMenu("Edit", "Copy Selected Output to Clipboard");
		assertEquals("Mean = 4.25", clipboard());
	}

	@Test
	void copyAllOutputToClipboard()
	{
		fx(() -> {
			// Putting "none" on the clipboard first makes the later check fail if the menu item
			// copies nothing.
			ClipboardContent c = new ClipboardContent();
			c.putString("none");
			Clipboard.getSystemClipboard().setContent(c);
		});
		writeOutput("line one\nline two");
		outMenu("Edit", "Copy All Output to Clipboard");
		assertEquals("line one\nline two", clipboard());
	}

	/** Sets the font size slider and releases the mouse on it, as dragging it does. */
	private static void slide(Slider s, double value)
	{
		fx(() -> {
			s.setValue(value);
			// The arguments make a synthesized primary release with primaryButtonDown false, and
			// the value is set before it, in the order a drag produces.
			Event.fireEvent(s, new MouseEvent(MouseEvent.MOUSE_RELEASED, 5, 5, 5, 5, MouseButton.PRIMARY, 1,
					false, false, false, false, false, false, false, true, false, false, null));
		});
	}

	@Test
	void fontButtonsAndSlider()
	{
		Window w = outWindow();
		Slider s = nodes(w, Slider.class).get(0);
		select(w, "Monospaced Font");
		assertEquals("Monospaced", fx(() -> area().getFont().getFamily()));
		// size 16 widens the text to 660 + (16 - 13) * 50 = 810 pixels and keeps the family
		slide(s, 16);
		assertEquals(16.0, fx(() -> area().getFont().getSize()));
		assertEquals("Monospaced", fx(() -> area().getFont().getFamily()));
		assertEquals(810.0, fx(() -> area().getMaxWidth()));
		select(w, "Courier Font");
		slide(s, 12);
		assertEquals(12.0, fx(() -> area().getFont().getSize()));
		assertEquals(676.0, fx(() -> area().getMaxWidth()));
	}

	@Test
	void escapeHidesOutputAndShowTheOutputWindowBringsItBack()
	{
		Window w = outWindow();
		writeOutput("kept");
		// The Escape release is fired on the scene root; the window hides but keeps its text for
		// when Show the Output Window brings it back.
		fx(() -> Event.fireEvent(w.getScene().getRoot(),
				new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ESCAPE, false, false, false, false)));
		assertFalse(fx(() -> w.isShowing()));
		menu("Miss", "Show the Output Window");
		settle();
		assertTrue(fx(() -> w.isShowing()));
		assertEquals("kept", fx(() -> out.getText()));
	}
}
