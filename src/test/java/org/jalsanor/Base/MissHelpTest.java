/*
 * Drives the Miss and Help menus of the main window and checks what they do. Cell widths are read
 * from the grid's first cell, and the GPA dialog is checked for its input rules and its output
 * text. Two Help items must leave the main window running. Dialogs are found by their titles, and
 * results are read from the output area, the window's labels or the window list.
 */
package org.jalsanor.Base;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Miss menu (cell width, Grade Point Average) and Help menu. */
class MissHelpTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	private static TextField firstCell()
	{
		// Child 0 of the centre GridPane stands for the data cells; its max width is what the
		// width items change.
		return fx(() -> (TextField) ((GridPane) dm.GetGrid().getCenter()).getChildren().get(0));
	}

	@Test
	void wideAndNormalCells()
	{
		data(new String[] {"x"}, new String[] {"1"});
		menu("Miss", "Change width of data cells", "Wide Cells");
		settle();
		assertEquals(120.0, fx(() -> firstCell().getMaxWidth()));
		assertTrue(fx(() -> main.isShowing()));
		menu("Miss", "Change width of data cells", "Normal Cells");
		settle();
		assertEquals(90.0, fx(() -> firstCell().getMaxWidth()));
		assertTrue(fx(() -> main.isShowing()));
		assertEquals("1", cell(0, 0));
	}

	@Test
	void gradePointAverage()
	{
		// A=4.0, A-=3.7, B=3.0, C=2.0, F=0.0 (lower case counts too): 12.7 / 5 = 2.54
		data(new String[] {"grade"}, new String[] {"A", "a-", "B", "C", "F", "P"});
		menu("Miss", "Compute Grade Point Average");
		Window w = window("GPA");
		pick(w, 0, "grade");
		press(w, "===>");
		press(w, "Compute");
		String text = output("GPA: 2.5400");
		assertTrue(text.contains("n:   5"), text);
		assertTrue(text.contains("Variable: grade"), text);
		assertTrue(closed("GPA"));
	}

	@Test
	void gradePointAverageNeedsAVariableAndThreeGrades()
	{
		// Each array after the names is one column, so grade holds 3 grades and few holds only 2.
		data(new String[] {"grade", "few"}, new String[] {"A", "B", "C"}, new String[] {"A", "B"});
		menu("Miss", "Compute Grade Point Average");
		Window w = window("GPA");
		press(w, "Compute");
		String msg = answer("Variables not selected", "OK");
		assertTrue(msg.contains("at least 1 variable"), msg);
		pick(w, 0, "few");
		press(w, "===>");
		press(w, "Compute");
		// The column few, with 2 grades, falls below the minimum of 3 that the message names.
		msg = answer("Low Sample Size", "OK");
		assertTrue(msg.contains("sample size of 3"), msg);
		press(w, "Cancel");
		assertTrue(closed("GPA"));
		// Cancel closes the dialog without writing any GPA line.
		assertFalse(fx(() -> out.getText()).contains("GPA:"));
	}

	@Test
	void onlineDocumentationDoesNotThrowWithoutABrowser()
	{
		List<Throwable> thrown = new ArrayList<>();
		// An uncaught-exception handler belongs to one thread, so it is swapped on the thread that
		// fx runs on, where the menu action executes; finally puts the old one back for later
		// tests.
		Thread.UncaughtExceptionHandler old = fx(() -> Thread.currentThread().getUncaughtExceptionHandler());
		fx(() -> Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e)));
		try {
			menu("Help", "Online Documentation");
			settle();
			// Two settles give work that the menu action deferred time to run and throw.
			settle();
		} finally {
			fx(() -> Thread.currentThread().setUncaughtExceptionHandler(old));
		}
		assertEquals(List.of(), thrown);
		assertTrue(fx(() -> main.isShowing()));
	}

	@Test
	void informationAboutAuthor()
	{
		menu("Help", "Information about Author");
		Window w = window("Hello!");
		List<String> texts = new ArrayList<>();
		for (Label l : nodes(w, Label.class))
			texts.add(fx(() -> l.getText()));
		assertTrue(texts.contains("Current Version: December 23, 2023"), texts.toString());
		assertTrue(texts.contains("A Statistical Package for Students"), texts.toString());
		press(w, "Begin Using Stats Homework");
		assertTrue(closed("Hello!"));
	}
}
