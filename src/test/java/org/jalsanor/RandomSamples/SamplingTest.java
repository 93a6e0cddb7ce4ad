/*
 * Drives the random-sampling dialogs through the application harness the way a user would, using
 * menus, choice boxes, buttons and dialog answers, then checks what reaches the data grid or the
 * clipboard. Each test starts a fresh application in setUp, loads data where it needs some, and
 * walks the dialog's numbered steps in the order the buttons name them. Results are read back as
 * text: grid cells through cell and dbl, and the clipboard split into tab-separated lines. Random
 * draws are checked by properties every sample must have, such as value ranges, row means and sets
 * of values, rather than by exact numbers.
 */
package org.jalsanor.RandomSamples;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.application.Platform;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.Clipboard;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Probability > Random Sampling and Re-Sampling: from Independent Variables and its Save panel
 * and from Related Variables. Saving to a file opens a native file
 * chooser, which cannot be driven; its text is the same getOutputString the clipboard gets.
 */
class SamplingTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	/** Chooses an item of the n-th choice box without waiting (a choice may open a modal dialog). */
	@SuppressWarnings("unchecked")
	private static void chooseLater(Window w, int n, Object item)
	{
		// The box is looked up directly on the calling thread, but only the selection is queued
		// with runLater. The test thread therefore returns even when the selection opens a modal
		// dialog, and the 200 ms pause gives the queued selection time to run before the next
		// step.
		ChoiceBox<Object> box = nodes(w, ChoiceBox.class).get(n);
		Platform.runLater(() -> box.getSelectionModel().select(item));
		pause(200);
	}

	/** Clicks a check box (ticks or clears it). */
	private static void click(Window w, String text)
	{
		// fire toggles the box whatever its state, so calling this twice leaves the box as it was.
		javafx.scene.control.CheckBox b = labeled(w, javafx.scene.control.CheckBox.class, text);
		fx(() -> b.fire());
	}

	private static String clipboard()
	{
		return fx(() -> Clipboard.getSystemClipboard().getString());
	}

	/**
	 * Uses the same column index as dm.getVariableName. A blank or non-numeric cell throws
	 * NumberFormatException, which fails the test.
	 */
	private static double dbl(int col, int row)
	{
		return Double.parseDouble(cell(col, row));
	}

	@Test
	void independentSamplesFromTwoDiscretePopulationsGoToTheGrid()
	{
		menu("Probability", "Random Sampling and Re-Sampling", "Random Sampling from Indepedent Variables");
		Window w = window("Random Samples");
		// The second population's distribution box is reached below as the fourth choice box in
		// node order.
		chooseLater(w, 0, "2");
		press(w, "Next Step - #2");
		// two dice: Uniform Discrete 1..6, five draws each, with replacement
		chooseLater(w, 0, "Uniform Discrete");
		chooseLater(w, 3, "Uniform Discrete");
		press(w, "Next Step - #3");
		select(w, "Sample Data");
		select(w, "Mean");
		select(w, "Diff b/t Samp. Means");
		press(w, "Next Step - #4");
		// The second text input on step 4 takes the number of samples; 200 matches the row loop
		// below.
		type(w, 1, "200");
		// nothing to copy before any sample is drawn
		press(w, "Copy Sample Data to the Data Manager");
		settle();
		press(w, "Draw Samples");
		assertEquals("Sample Data are Ready", fx(() -> labeled(w, Labeled.class, "Sample Data are Ready").getText()));
		press(w, "Copy Sample Data to the Data Manager");
		answer("Samples Copied", "OK");
		settle();
		// Columns come out as the five draws of A, then the five of B, then the two means and
		// their difference, so a column index maps directly onto this array.
		String[] names = {"A1", "A2", "A3", "A4", "A5", "B1", "B2", "B3", "B4", "B5", "Mean_A", "Mean_B", "Diff"};
		for (int k = 0; k < names.length; k++) {
			// A copy of k is made because the lambda can only capture an effectively final
			// variable.
			int col = k;
			assertEquals(names[k], fx(() -> dm.getVariableName(col)));
		}
		double grand = 0;
		for (int r = 0; r < 200; r++) {
			double sa = 0, sb = 0;
			for (int c = 0; c < 5; c++) {
				double a = dbl(c, r), b = dbl(c + 5, r);
				// A die face must be a whole number from 1 to 6; rint returns the value unchanged
				// only when it is integral.
				assertTrue(a >= 1 && a <= 6 && a == Math.rint(a));
				assertTrue(b >= 1 && b <= 6 && b == Math.rint(b));
				sa += a;
				sb += b;
			}
			// The 0.005 tolerance allows for rounding in the stored means. For example, draws of
			// 1, 2, 3, 4 and 6 must give 16/5 = 3.2.
			assertEquals(sa / 5, dbl(10, r), 0.005);
			assertEquals(sb / 5, dbl(11, r), 0.005);
			assertEquals(sa / 5 - sb / 5, dbl(12, r), 0.005);
			grand += sa + sb;
		}
		// 2000 rolls of a die average near 3.5 (s.e. .04)
		assertEquals(3.5, grand / 2000, 0.25);
		press(w, "Close");
		assertTrue(closed("Random Samples"));
	}

	@Test
	void allCombinationsOfAnEnteredVariableGoToTheClipboard()
	{
		// A population of the four values 1 to 4, used as the entered-variable population.
		data(new String[] {"x"}, new String[] {"1", "2", "3", "4"});
		menu("Probability", "Random Sampling and Re-Sampling", "Random Sampling from Indepedent Variables");
		Window w = window("Random Samples");
		press(w, "Next Step - #2");
		// cancelling the choice of a variable leaves no population (not the cards before)
		chooseLater(w, 0, "Cards");
		chooseLater(w, 0, "Entered Variable");
		press(window("Get Data"), "Cancel");
		assertTrue(closed("Get Data"));
		assertEquals("", fx(() -> nodes(w, TextArea.class).get(0).getText()));
		chooseLater(w, 0, "Uniform Discrete");
		chooseLater(w, 0, "Entered Variable");
		Window g = window("Get Data");
		pick(g, 0, "x");
		press(g, "===>");
		press(g, "Get Data");
		assertTrue(closed("Get Data"));
		// Clicking clears sampling with replacement, which is why the size check below applies.
		click(w, "Sampling with replacement");
		// five from a population of four without replacement is refused
		press(w, "Next Step - #3");
		assertTrue(answer("Sampling Error", "OK").contains("cannot be larger than your population"));
		press(w, "Prev Step - #2");
		// Setting the fourth text input to 2 gives samples of two drawn from the four values.
		type(w, 3, "2");
		press(w, "Next Step - #3");
		select(w, "Sample Data");
		select(w, "Mean");
		press(w, "Next Step - #4");
		// Choosing exhaustive drawing makes the output the six possible samples, one per row.
		select(w, "Draw all possible (6) observations.");
		press(w, "Draw Samples");
		press(w, "Copy Sample Data to the Clipboard");
		answer("Samples Copied", "OK");
		String[] lines = clipboard().split("\n");
		assertEquals("A1\tA2\tMean_A\t", lines[0]);
		// The clipboard holds a header plus six data lines.
		assertEquals(7, lines.length);
		// C(4,2) = 6 pairs, each once
		Set<String> pairs = new HashSet<>();
		for (int i = 1; i < 7; i++) {
			String[] v = lines[i].split("\t");
			int a = Integer.parseInt(v[0]), b = Integer.parseInt(v[1]);
			// Each pair is stored smallest first, so a draw of 3 then 1 and a draw of 1 then 3
			// both count as 1-3. A repeated pair would leave the set with fewer than six entries.
			pairs.add(Math.min(a, b) + "-" + Math.max(a, b));
			assertEquals((a + b) / 2.0, Double.parseDouble(v[2]), 1e-9);
		}
		assertEquals(Set.of("1-2", "1-3", "1-4", "2-3", "2-4", "3-4"), pairs);
		// back at step 3 after drawing only 6: a new statistic shows in the ten-row preview
		press(w, "Prev Step - #3");
		select(w, "Sum");
		String preview = fx(() -> nodes(w, TextArea.class).get(0).getText());
		assertTrue(preview.startsWith("A1\tA2\tSum_A\tMean_A"), preview);
		// The preview holds a header plus ten rows.
		assertEquals(11, preview.split("\n").length);
	}

	@Test
	void relatedSamplesShuffleScoresOverTheGroups()
	{
		data(new String[] {"g", "y"}, new String[] {"1", "1", "1", "2", "2", "2"}, new String[] {"1", "2", "3", "4", "5", "6"});
		menu("Probability", "Random Sampling and Re-Sampling", "Random Sampling from Related Variables");
		Window w = window("Random Samples");
		// one variable only is refused
		select(w, "g");
		press(w, "Get Data");
		assertTrue(answer("Select Two", "OK").contains("select two variables"));
		select(w, "y");
		press(w, "Get Data");
		// Because two variables were chosen, a dialog asks which one groups the other; g is
		// picked, which leaves y as the scores.
		Window c = windowWith("Choose the grouping variable:");
		select(c, "g");
		press(c, "Choose");
		settle();
		List<TextArea> areas = nodes(w, TextArea.class);
		String pop = fx(() -> areas.get(0).getText());
		// groups 1 2 3 and 4 5 6: means 2 and 5 (sd 1), t = -3 / sqrt(2/3) = -3.674
		assertTrue(pop.contains("Mean #1: 2.000(1.000)"), pop);
		assertTrue(pop.contains("Mean #2: 5.000(1.000)"), pop);
		assertTrue(pop.contains("Mean Difference: -3.000"), pop);
		assertTrue(pop.contains("T Statistic: -3.674"), pop);
		type(w, 0, "200");
		select(w, "Mean");
		press(w, "Generate Samples from Population");
		press(w, "Copy Sample Data to the Data Manager");
		answer("Samples Copied", "OK");
		settle();
		String[] names = {"A1", "A2", "A3", "B1", "B2", "B3", "Mean A", "Mean B"};
		for (int k = 0; k < names.length; k++) {
			// Columns 0 and 1 hold g and y, so the copied samples start at column 2.
			int col = 2 + k;
			assertEquals(names[k], fx(() -> dm.getVariableName(col)));
		}
		for (int r = 0; r < 200; r++) {
			Set<Double> scores = new HashSet<>();
			for (int k = 0; k < 6; k++)
				scores.add(dbl(2 + k, r));
			// Each row permutes the six scores across the two groups, so every row holds each of 1
			// to 6 exactly once.
			assertEquals(Set.of(1.0, 2.0, 3.0, 4.0, 5.0, 6.0), scores);
			assertEquals((dbl(2, r) + dbl(3, r) + dbl(4, r)) / 3, dbl(8, r), 0.001);
			// The six scores sum to 21, so Mean A plus Mean B is 21/3 = 7 in every row, whatever
			// the shuffle. For example, A = 1, 5, 6 gives 4 and B = 2, 3, 4 gives 3.
			assertEquals(7.0, dbl(8, r) + dbl(9, r), 0.002);
		}
		press(w, "Copy Sample Data to the Clipboard");
		answer("Samples Copied", "OK");
		String[] lines = clipboard().split("\n");
		// The clipboard holds a header plus the 200 rows.
		assertEquals(201, lines.length);
		assertTrue(lines[0].startsWith("A1\tA2\tA3\tB1\tB2\tB3\tMean A\tMean B"));
		// Reset clears the previews
		press(w, "Reset");
		settle();
		assertEquals("", fx(() -> areas.get(0).getText()));
		// Reset also clears the third text input, besides the population area.
		assertEquals("", fx(() -> nodes(w, TextInputControl.class).get(2).getText()));
	}

	@Test
	void relatedGroupsPreviewSkipsIncompletePairs()
	{
		// pairs (3rd lacks x2): d = 5 -2 3 8 1 6, mean 3.5, s = sqrt(13.1): t = 3.5 sqrt(6) / 3.6194 = 2.369
		data(new String[] {"x1", "x2"},
				new String[] {"10", "5", "9", "8", "20", "4", "16"},
				new String[] {"5", "7", "", "5", "12", "3", "10"});
		menu("Probability", "Random Sampling and Re-Sampling", "Random Sampling from Related Variables");
		Window w = window("Random Samples");
		// Two Related Groups takes x1 and x2 as paired columns, so no grouping dialog is answered
		// here.
		select(w, "Two Related Groups");
		select(w, "x1");
		select(w, "x2");
		press(w, "Get Data");
		settle();
		List<TextArea> areas = nodes(w, TextArea.class);
		String pop = fx(() -> areas.get(0).getText());
		// The six complete pairs give differences that sum to 21, and 21/6 = 3.5.
		assertTrue(pop.contains("Average Difference: 3.500"), pop);
		assertTrue(pop.contains("T Statistic: 2.369"), pop);
	}
}
