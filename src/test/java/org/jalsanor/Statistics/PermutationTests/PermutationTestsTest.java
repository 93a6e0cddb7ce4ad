/*
 * Drives each permutation and randomization test from its menu item through the variable dialog to
 * the trials window, then reads the printed results with num(), which takes the first number after
 * a label. Small data sets are run over all arrangements and checked against the exact counts
 * worked out in the comments. Random runs are checked to lie near those counts, and where samples
 * are copied to the grid the copied statistics are recounted against the printed p value. Larger
 * data sets then start long runs to check that a second Begin starts no second run and that Escape
 * or Cancel leaves no samples window and no new output.
 */
package org.jalsanor.Statistics.PermutationTests;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.event.Event;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Analyze > Permutation and Randomization Tests, their permuted-samples windows
 * and "Change the number of random permutations".
 * Exact p values are hand counts over all arrangements of the small data sets below; random p values
 * must lie near the exact count.
 */
class PermutationTestsTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	/** Clears a check box that is ticked, as a click would. */
	private static void untick(Window w, String text)
	{
		// fire() is used rather than setSelected(false), so the box's action handlers run as they
		// would for a click; a box that is not ticked is left alone, since firing it would tick
		// it.
		CheckBox b = labeled(w, CheckBox.class, text);
		fx(() -> {
			if (b.isSelected())
				b.fire();
		});
	}

	/** The first number written after the label in the text. */
	private static double num(String text, String label)
	{
		int i = text.indexOf(label);
		assertTrue(i >= 0, "no " + label + " in\n" + text);
		// The search starts after the label, so digits in the label itself are skipped; "Criterion
		// (Mean Difference): 3.6667" gives 3.6667, and the optional minus keeps negative values
		// such as -4.0.
		Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(text.substring(i + label.length()));
		assertTrue(m.find());
		return Double.parseDouble(m.group());
	}

	/** Text of the first labelled control of the window whose text starts with the piece. */
	private static String textStarting(Window w, String piece)
	{
		// Controls with a null text are skipped; the first match in nodes() order wins, and no
		// match fails the test.
		for (Labeled l : nodes(w, Labeled.class))
			if (l.getText() != null && l.getText().startsWith(piece))
				return l.getText();
		throw new AssertionError("no text " + piece);
	}

	/** Answers the "Change the number of random permutations" prompt. */
	private static void changeTrials(Window w, String answer)
	{
		press(w, "Change the number of random permutations");
		Window in = window("Number of Permutations?");
		// Field 0 of the prompt takes the count; the tests then check the new count in the trials
		// window's label with textStarting.
		type(in, 0, answer);
		press(in, "OK");
		settle();
	}

	/** Presses and releases Escape in the window. */
	private static void escape(Window w)
	{
		// A single KEY_RELEASED event with code ESCAPE is fired at the window's scene, with no
		// modifier keys.
		fx(() -> Event.fireEvent(w.getScene(),
				new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ESCAPE, false, false, false, false)));
		settle();
	}

	private static String[] col(int c, int rows)
	{
		// An array form of the column, used where the tests loop over rows by index.
		String[] v = new String[rows];
		for (int r = 0; r < rows; r++)
			v[r] = cell(c, r);
		return v;
	}

	/** The first line holding the row label. */
	private static String rowOf(String[] lines, String label)
	{
		// The first line that contains the label anywhere wins, so later lines with the same text
		// are not reached.
		for (String l : lines)
			if (l.contains(label))
				return l;
		throw new AssertionError("no row " + label);
	}

	@Test
	void twoIndependentSamplesAllPermutationsGiveTheHandCount()
	{
		// A = 3 5 7 9, B = 1 2 4: of the C(7,4) = 35 splits, 2 give mean difference >= 3.6667
		// and 2 give <= -3.6667, so p = 4/35 = .11429 (both directions)
		data(new String[] {"A", "B"}, new String[] {"3", "5", "7", "9"}, new String[] {"1", "2", "4"});
		menu("Analyze", "Permutation and Randomization Tests", "Two Independent Samples");
		Window d = window("Permutation Test");
		pick(d, 0, "A", "B");
		press(d, "===>");
		press(d, "Compute");
		Window w = window("2 Independent Samples");
		// C(7, 4) = 35 ways to choose A's four scores out of seven.
		assertEquals("Total # of possible permutations: 35", textStarting(w, "Total #"));
		select(w, "Compute all possible permutations of data.");
		press(w, "Begin");
		String o = output("Permutation Test -- Two Independent Samples", "Probability - Both Directions");
		assertTrue(o.contains("All Possible Permutations"));
		assertEquals(3.6667, num(o, "Criterion (Mean Difference)"), 1e-4);
		assertEquals(35, num(o, "Total Number of Permutations:"));
		assertEquals(2, num(o, "# Critical Trials - Same Direction:"));
		assertEquals(2, num(o, "# Critical Trials - Reverse Direction:"));
		// A's sum must be at least 24 (9+7+5+4 or 9+7+5+3), so the same direction alone is 2 / 35
		// = 0.05714.
		assertEquals(0.05714, num(o, "Probability - Same Direction:"), 1e-5);
		assertEquals(0.11429, num(o, "Probability - Both Directions:"), 1e-5);

		// Begin pressed again while the C(22,11) = 705432 splits run starts no second run:
		// 37820 splits reach the mean difference 4.7273 and 37820 reach -4.7273
		data(new String[] {"A", "B", "C", "D"}, new String[0], new String[0],
				new String[] {"3", "5", "7", "9", "11", "13", "15", "17", "19", "21", "23"},
				new String[] {"2", "4", "6", "8", "10", "12", "14", "16", "18", "1", "0"});
		menu("Analyze", "Permutation and Randomization Tests", "Two Independent Samples");
		d = window("Permutation Test");
		// A and B are left empty, so C and D are the two samples tested.
		pick(d, 0, "C", "D");
		press(d, "===>");
		press(d, "Compute");
		w = window("2 Independent Samples");
		select(w, "Compute all possible permutations of data.");
		press(w, "Begin");
		// The second press comes while the first run is still going; the counts below are those of
		// one run.
		press(w, "Begin");
		o = output("4.7273");
		// Reading from the first 4.7273 on skips the figures printed by the earlier run in the
		// same output.
		o = o.substring(o.indexOf("4.7273"));
		assertEquals(705432, num(o, "Total Number of Permutations:"));
		assertEquals(37820, num(o, "# Critical Trials - Same Direction:"));
		assertEquals(37820, num(o, "# Critical Trials - Reverse Direction:"));
	}

	@Test
	void twoIndependentSamplesRandomTrialsAndTheirSamplesCopiedToTheGrid()
	{
		data(new String[] {"A", "B"}, new String[] {"3", "5", "7", "9"}, new String[] {"1", "2", "4"});
		menu("Analyze", "Permutation and Randomization Tests", "Two Independent Samples");
		Window d = window("Permutation Test");
		pick(d, 0, "A", "B");
		press(d, "===>");
		press(d, "Compute");
		Window w = window("2 Independent Samples");
		changeTrials(w, "1000");
		assertEquals("Compute 1000 random permutations of data", textStarting(w, "Compute 1000"));
		select(w, "Output Sample Data From This Analysis");
		press(w, "Begin");
		// the permuted-samples window opens while the trials run
		Window s = window("Output Samples");
		assertTrue(closed("2 Independent Samples"));
		// Means are chosen, so the copy writes the columns Mean_A and Mean_B after A and B.
		select(s, "Means (if testing means)");
		press(s, "Copy to Data");
		answer("Samples Copied", "OK");
		String o = output("Permutation Test -- Two Independent Samples", "Estimated Probabilities");
		assertEquals(1000, num(o, "Number of Random Permutations:"));
		double p = num(o, "Probability - Both Directions:");
		// From 1000 trials near p = 0.1143 the standard error is sqrt(0.114 x 0.886 / 1000) =
		// 0.010, so 0.05 allows about five of them.
		assertEquals(4.0 / 35.0, p, 0.05);
		// every sample splits the 31 points in groups of 4 and 3: 4 Mean_A + 3 Mean_B = 31
		assertEquals("Mean_A", fx(() -> dm.getVariableName(2)));
		assertEquals("Mean_B", fx(() -> dm.getVariableName(3)));
		String[] a = col(2, 1000), b = col(3, 1000);
		int extreme = 0;
		for (int r = 0; r < 1000; r++) {
			double ma = Double.parseDouble(a[r]), mb = Double.parseDouble(b[r]);
			// The observed split gives 4 x 6 + 3 x 7/3 = 31, and every relabelling of the same
			// seven scores keeps that total.
			assertEquals(31.0, 4 * ma + 3 * mb, 1e-3);
			// 3.6666 lies just under 11/3 = 3.66667, so rounding in the copied means does not drop
			// a critical trial.
			if (Math.abs(ma - mb) >= 3.6666)
				extreme++;
		}
		// p must equal this recount to 1e-9, which ties the copied rows to the trials the p value
		// was counted from.
		assertEquals(p, extreme / 1000.0, 1e-9);

		// Escape while many trials run stops them as Cancel does: no samples window, no new result
		String[] c = new String[15], e = new String[15];
		for (int r = 0; r < 15; r++) {
			// C holds 1, 3, …, 29 and E holds 0, 2, …, 28, fifteen values each.
			c[r] = String.valueOf(2 * r + 1);
			e[r] = String.valueOf(2 * r);
		}
		data(new String[] {"A", "B", "Mean_A", "Mean_B", "C", "E"}, new String[0], new String[0], new String[0],
				new String[0], c, e);
		menu("Analyze", "Permutation and Randomization Tests", "Two Independent Samples");
		d = window("Permutation Test");
		pick(d, 0, "C", "E");
		press(d, "===>");
		press(d, "Compute");
		w = window("2 Independent Samples");
		changeTrials(w, "300000");
		select(w, "Output Sample Data From This Analysis");
		press(w, "Begin");
		escape(w);
		assertTrue(closed("2 Independent Samples"));
		// The pause gives a run that was not stopped time to open its samples window before the
		// title check.
		pause(3000);
		assertFalse(titles().contains("Output Samples"));
		// The output must still equal o from the first run, so the stopped run added nothing.
		assertEquals(o, fx(() -> out.getText()));
	}

	@Test
	void twoRelatedSamplesAllSignFlipsGiveTheHandCount()
	{
		// differences 2 -1 4 2 4, mean 2.2: of the 2^5 = 32 sign patterns 2 reach 2.2 and 2 reach -2.2;
		// the tied pair (12, 12) is left out
		data(new String[] {"x", "y"}, new String[] {"10", "12", "15", "11", "14", "12"},
				new String[] {"8", "13", "11", "9", "10", "12"});
		menu("Analyze", "Permutation and Randomization Tests", "Two Related Samples");
		Window d = window("Permutation Test");
		pick(d, 0, "x");
		// x goes to the first target list and y to the second, each through its own arrow.
		pressNth(d, "===>", 0);
		pick(d, 0, "y");
		pressNth(d, "===>", 1);
		press(d, "Compute");
		Window w = window("2 Related Samples");
		select(w, "Compute all possible permutations of data.");
		press(w, "Begin");
		String o = output("Permutation Test -- Two Related Samples", "Probability - Both Directions");
		assertEquals(2.2, num(o, "Criterion (Mean Difference):"), 1e-4);
		assertEquals(5, num(o, "Number of Untied Pairs:"));
		assertEquals(32, num(o, "Total Number of Permutations:"));
		assertEquals(2, num(o, "# Critical Trials - Same Direction:"));
		assertEquals(2, num(o, "# Critical Trials - Reverse Direction:"));
		// Flipping the sign of 1 gives the observed sum 11 and all positive signs give 13, so (2 +
		// 2) / 32 = 0.125.
		assertEquals(0.125, num(o, "Probability - Both Directions:"), 1e-5);
	}

	@Test
	void completelyRandomizedDesignAllPermutationsAndSamplesWindow()
	{
		// groups 1 2 3 | 4 5 9 | 6 7 8: F = 7.0; 84 of the 9!/(3!3!3!) = 1680 arrangements reach it
		data(new String[] {"y", "g"}, new String[] {"1", "2", "3", "4", "5", "9", "6", "7", "8"},
				new String[] {"a", "a", "a", "b", "b", "b", "c", "c", "c"});
		menu("Analyze", "Permutation and Randomization Tests", "Completely Randomized (Between-Subjects) Design");
		Window d = window("Permutation Test");
		pick(d, 0, "y");
		pressNth(d, "===>", 0);
		pick(d, 0, "g");
		pressNth(d, "===>", 1);
		press(d, "Compute");
		Window w = window("Independent Samples");
		// 9! / (3! 3! 3!) = 362880 / 216 = 1680 ways to split nine scores into three groups of
		// three.
		assertEquals("Total # of possible permutations: 1680", textStarting(w, "Total #"));
		select(w, "Compute all possible permutations of data.");
		select(w, "Output Sample Data From This Analysis");
		press(w, "Begin");
		// permuted-samples window: copy only the F of every arrangement to the grid
		Window s = window("Output Samples");
		assertTrue(closed("Independent Samples"));
		// Sample Scores is cleared, so only the F of each arrangement is copied.
		untick(s, "Sample Scores");
		select(s, "F Statistic (if testing means)");
		press(s, "Copy to Data");
		answer("Samples Copied", "OK");
		String o = output("Permutation Test -- Completely Randomized", "Exact Probability");
		// Group means 2, 6 and 7 around 5: SSb = 3 x (9 + 1 + 4) = 42, SSw = 2 + 14 + 2 = 18, F =
		// (42 / 2) / (18 / 6) = 7.
		assertEquals(7.0, num(o, "Criterion - F Statistic:"), 1e-4);
		assertEquals(1680, num(o, "Total Number of Permutations:"));
		assertEquals(84, num(o, "Number of Critical Trials:"));
		assertEquals(0.05, num(o, "Exact Probability:"), 1e-5);
		assertEquals("F", fx(() -> dm.getVariableName(2)));
		int atLeast = 0;
		for (String f : col(2, 1680))
			if (Double.parseDouble(f) >= 7.0 - 1e-4)
				atLeast++;
		assertEquals(84, atLeast);

		// Cancel while many trials run: no samples window, no new result
		String[] y = new String[30], g = new String[30];
		for (int r = 0; r < 30; r++) {
			// g cycles a, b, c, giving three groups of ten; for r = 8, y = 8 % 7 + 8 / 3 = 1 + 2 =
			// 3.
			y[r] = String.valueOf(r % 7 + r / 3);
			g[r] = String.valueOf((char) ('a' + r % 3));
		}
		// Empty y, g and F columns come first, so the tested pair is y2 and g2.
		data(new String[] {"y", "g", "F", "y2", "g2"}, new String[0], new String[0], new String[0], y, g);
		menu("Analyze", "Permutation and Randomization Tests", "Completely Randomized (Between-Subjects) Design");
		d = window("Permutation Test");
		pick(d, 0, "y2");
		pressNth(d, "===>", 0);
		pick(d, 0, "g2");
		pressNth(d, "===>", 1);
		press(d, "Compute");
		w = window("Independent Samples");
		changeTrials(w, "300000");
		select(w, "Output Sample Data From This Analysis");
		press(w, "Begin");
		press(w, "Cancel");
		assertTrue(closed("Independent Samples"));
		pause(3000);
		assertFalse(titles().contains("Output Samples"));
		assertEquals(o, fx(() -> out.getText()));
	}

	@Test
	void repeatedMeasuresDesignAllPermutationsGiveTheHandCount()
	{
		// subjects (3 5 4) (2 6 7) (4 5 9): F = 4.4286; 30 of the (3!)^3 = 216 within-subject orders reach it;
		// the subject (1 . 2) lacks c2 and is left out. Friedman: rank sums 3 7 8, 12 * 122 / 36 - 36 = 4.6667
		data(new String[] {"c1", "c2", "c3"}, new String[] {"3", "1", "2", "4"}, new String[] {"5", "", "6", "5"},
				new String[] {"4", "2", "7", "9"});
		menu("Analyze", "Permutation and Randomization Tests", "Repeated-Measures (Within-Subjects) Design");
		Window d = window("Permutation Test");
		pick(d, 0, "c1", "c2", "c3");
		press(d, "===>");
		press(d, "Compute");
		Window w = window("Related Samples");
		// Each of the three remaining subjects has 3! orders, so 6^3 = 216.
		assertEquals("Total # of possible permutations: 216", textStarting(w, "Total #"));
		select(w, "Compute all possible permutations of data.");
		press(w, "Begin");
		String o = output("Permutation Test -- Repeated Measures", "Exact Probability");
		assertEquals(4.6667, num(o, "Chi Square:"), 1e-4);
		assertEquals(4.4286, num(o, "Criterion - F Statistic:"), 1e-4);
		assertEquals(216, num(o, "Total Number of Permutations:"));
		assertEquals(30, num(o, "Number of Critical Trials:"));
		// 30 / 216 = 0.13889.
		assertEquals(30.0 / 216.0, num(o, "Exact Probability:"), 1e-5);
	}

	@Test
	void multipleComparisonsRandomTrialsLieNearTheExactCounts()
	{
		// A 1 2 3, B 4 5 9, C 6 7 8: over all 1680 arrangements the share with |mean difference|
		// at least the observed one is .0893 (A-B), .0214 (A-C), .7286 (B-C)
		data(new String[] {"A", "B", "C"}, new String[] {"1", "2", "3"}, new String[] {"4", "5", "9"},
				new String[] {"6", "7", "8"});
		menu("Analyze", "Permutation and Randomization Tests", "Multiple Comparisons");
		Window d = window("Permutation Test");
		pick(d, 0, "A", "B", "C");
		press(d, "===>");
		press(d, "Compute");
		Window w = window("Multiple Comparisons");
		// 20000 random trials instead of the 1680 exact arrangements.
		changeTrials(w, "20000");
		assertEquals("Compute 20000 random permutations of data", textStarting(w, "Compute "));
		press(w, "Begin");
		String o = output("Permutation Test -- Multiple Comparisons", "Bonferroni Correction:");
		assertEquals(20000, num(o, "Number of Random Permutations:"));
		String[] lines = o.substring(o.indexOf("Mean Differences (Row - Column):")).split("\n");
		// Row A begins with A - B = 2 - 6 = -4 and also holds A - C = -5; row B begins with B - C
		// = 6 - 7 = -1.
		assertEquals(-4.0, num(rowOf(lines, "A:"), "A:"), 1e-9);
		assertTrue(rowOf(lines, "A:").contains("-5.00"));
		assertEquals(-1.0, num(rowOf(lines, "B:"), "B:"), 1e-9);
		lines = o.substring(o.indexOf("Resulting 2-tailed p values:")).split("\n");
		String rowA = rowOf(lines, "A:"), rowB = rowOf(lines, "B:");
		// Row A's first two four-place numbers are its p values against B and C, in column order.
		Matcher m = Pattern.compile("\\d\\.\\d{4}").matcher(rowA);
		assertTrue(m.find());
		// With 20000 trials the standard error near .09 is about sqrt(.0893 x .9107 / 20000) =
		// .002, so 0.02 is a wide margin.
		assertEquals(0.0893, Double.parseDouble(m.group()), 0.02);
		assertTrue(m.find());
		assertEquals(0.0214, Double.parseDouble(m.group()), 0.02);
		assertEquals(0.7286, num(rowB, "B:"), 0.02);
	}

	@Test
	void correlationAllPermutationsGiveTheHandCount()
	{
		// x 1..5, y 2 1 4 3 5: r = .8; of the 5! = 120 orders 8 give r >= .8 and 8 give r <= -.8
		data(new String[] {"x", "y"}, new String[] {"1", "2", "3", "4", "5"}, new String[] {"2", "1", "4", "3", "5"});
		menu("Analyze", "Permutation and Randomization Tests", "Correlation");
		Window d = window("Permutation Test");
		pick(d, 0, "x", "y");
		press(d, "===>");
		press(d, "Compute");
		Window w = window("Correlation");
		select(w, "Compute all possible permutations of data.");
		press(w, "Begin");
		String o = output("Permutation Test -- Correlation Between Two Variables", "Probability - Both Directions");
		// Deviations -2 -1 0 1 2 and -1 -2 1 0 2 give cross products summing to 8 over sqrt(10 x
		// 10), so r = 0.8.
		assertEquals(0.8, num(o, "Pearson r:"), 1e-4);
		assertEquals(0.8, num(o, "Criterion (Pearson r):"), 1e-4);
		assertEquals(120, num(o, "Total Number of Permutations:"));
		assertEquals(8, num(o, "# Critical Trials - Same Direction:"));
		assertEquals(8, num(o, "# Critical Trials - Reverse Direction:"));
		// (8 + 8) / 120 = 0.1333.
		assertEquals(16.0 / 120.0, num(o, "Probability - Both Directions:"), 1e-5);
	}

	@Test
	void dialogsRejectHarmlessMistakes()
	{
		// one variable only: the menu item refuses
		data(new String[] {"x"}, new String[] {"1", "2", "3"});
		menu("Analyze", "Permutation and Randomization Tests", "Correlation");
		// With one variable the menu item shows its message, and the dialog does not stay open.
		assertTrue(answer("Not enough variables", "OK").contains("at least 2"));
		assertTrue(closed("Permutation Test"));

		data(new String[] {"x", "y", "g"}, new String[] {"1", "2", "3", "4"}, new String[] {"4", "3", "5", "6"},
				new String[] {"1", "1", "1", "1"});
		// nothing chosen (two independent samples)
		menu("Analyze", "Permutation and Randomization Tests", "Two Independent Samples");
		Window d = window("Permutation Test");
		press(d, "Compute");
		assertTrue(answer("Variable Selection", "OK").contains("at least 2 variable(s)"));
		// a grouping variable with a single value
		pick(d, 0, "g");
		// g is all 1s, so moving it to the grouping list with the second arrow is refused at once.
		pressNth(d, "===>", 1);
		assertTrue(answer("Grouping Variable", "OK").contains("2 or more different values"));
		press(d, "Cancel");
		assertTrue(closed("Permutation Test"));

		// only one of the two related variables chosen
		menu("Analyze", "Permutation and Randomization Tests", "Two Related Samples");
		d = window("Permutation Test");
		pick(d, 0, "x");
		pressNth(d, "===>", 0);
		press(d, "Compute");
		assertTrue(answer("Variables not selected", "OK").contains("select two variables"));
		press(d, "Cancel");
		assertTrue(closed("Permutation Test"));

		// one variable for the repeated-measures design
		menu("Analyze", "Permutation and Randomization Tests", "Repeated-Measures (Within-Subjects) Design");
		d = window("Permutation Test");
		pick(d, 0, "x");
		press(d, "===>");
		press(d, "Compute");
		assertTrue(answer("Variables not selected", "OK").contains("at least 2 variable(s)"));
		press(d, "Cancel");
		assertTrue(closed("Permutation Test"));
		settle();
		// trim() lets output that is only whitespace pass; none of the refusals printed a result.
		assertEquals("", fx(() -> out.getText()).trim());
	}

	@Test
	void smallGroupsAndCancelledTrialsGiveNoResult()
	{
		// groups of 2 are below the minimum of 3
		data(new String[] {"y", "g"}, new String[] {"1", "2", "3", "4", "5", "6"}, new String[] {"a", "a", "b", "b", "c", "c"});
		menu("Analyze", "Permutation and Randomization Tests", "Completely Randomized (Between-Subjects) Design");
		Window d = window("Permutation Test");
		pick(d, 0, "y");
		pressNth(d, "===>", 0);
		pick(d, 0, "g");
		pressNth(d, "===>", 1);
		press(d, "Compute");
		// Three groups of two scores each.
		assertTrue(answer("Low Sample Size", "OK").contains("sample size of 3"));
		press(d, "Cancel");
		assertTrue(closed("Permutation Test"));

		// a number of permutations that is not a number restores the default; Cancel gives no output
		data(new String[] {"c1", "c2"}, new String[] {"1", "2", "3"}, new String[] {"2", "4", "5"});
		menu("Analyze", "Permutation and Randomization Tests", "Repeated-Measures (Within-Subjects) Design");
		d = window("Permutation Test");
		pick(d, 0, "c1", "c2");
		press(d, "===>");
		press(d, "Compute");
		Window w = window("Related Samples");
		changeTrials(w, "500");
		assertEquals("Compute 500 random permutations of data", textStarting(w, "Compute 500"));
		changeTrials(w, "many");
		// 100000 rather than the 500 set just before, so an unreadable answer does not keep the
		// last count.
		assertEquals("Compute 100000 random permutations of data", textStarting(w, "Compute 100000"));
		// Cancel is pressed before Begin, so no trials are run.
		press(w, "Cancel");
		assertTrue(closed("Related Samples"));
		settle();
		assertEquals("", fx(() -> out.getText()).trim());
	}
}
