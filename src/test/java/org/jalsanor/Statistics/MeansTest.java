/*
 * Drives the one-sample, independent-samples and paired t and z test dialogs from start to finish,
 * and checks their printed results against values worked out by hand from small data sets. Each
 * test loads a data set and opens a dialog through the menu. It then makes its choices and may set
 * the tail and null value in the untitled hypothesis window, which stageWith finds. It presses
 * Compute and matches the output text. Inside that separate hypothesis window, pressStarting finds
 * buttons by a text prefix, and texts reads back what the labels say. hasLine allows any run of
 * whitespace between a label and its value, so the checks do not depend on column widths.
 */
package org.jalsanor.Statistics;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Analyze > Tests for One or Two Samples. */
class MeansTest
{
	// mean 5, s = sqrt(32/7) = 2.1381, SE = s/sqrt(8) = 0.7559
	private static final String[] X8 = {"2", "4", "4", "4", "5", "5", "7", "9"};
	/**
	 * This is the text of a label in the hypothesis window; stageWith finds that window by it
	 * because the window has no title.
	 */
	private static final String TAIL_TITLE = "Please indicate the nature of your hypothesis test";

	@BeforeEach
	void setUp()
	{
		start();
	}

	/** Clicks the button (radio buttons included) whose text starts with the prefix. */
	private static void pressStarting(Window w, String prefix)
	{
		// The button is looked up inside fx, so the scene graph is read on the FX thread. Matching
		// by prefix finds hypothesis radio buttons whose texts end with a null value that changes.
		// When nothing matches, an AssertionError is thrown from inside the lambda.
		ButtonBase b = fx(() -> {
			for (ButtonBase bb : nodes(w, ButtonBase.class))
				if (bb.getText() != null && bb.getText().startsWith(prefix))
					return bb;
			throw new AssertionError("no button " + prefix);
		});
		// fire is queued with runLater instead of being run and waited on, and the test then
		// pauses 150 ms before going on. This way the test thread does not wait on whatever the
		// click opens.
		Platform.runLater(b::fire);
		pause(150);
	}

	/** The showing window (the hypothesis windows have no title) that shows a label with this text. */
	private static Window stageWith(String text)
	{
		// Polls up to 100 times with 100 ms pauses, about 10 seconds in all, because the window
		// may not be showing yet when the press that opens it returns.
		for (int i = 0; i < 100; i++) {
			Window found = fx(() -> {
				// Only showing Stage instances are searched, and the first one with any Labeled
				// containing the fragment is returned.
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof Stage)
						for (Labeled l : nodes(w.getScene().getRoot(), Labeled.class))
							if (l.getText() != null && l.getText().contains(text))
								return w;
				return null;
			});
			if (found != null) {
				pause(150);
				return found;
			}
			pause(100);
		}
		// The message lists the open window titles, to show what was showing instead.
		throw new AssertionError("no window with " + text + "; open: " + titles());
	}

	/** All label and button texts of the window, one a line. */
	private static String texts(Window w)
	{
		// Labels and buttons both extend Labeled, so one pass collects both; a null text is
		// appended as the word null.
		return fx(() -> {
			StringBuilder sb = new StringBuilder();
			for (Labeled l : nodes(w.getScene().getRoot(), Labeled.class))
				sb.append(l.getText()).append('\n');
			return sb.toString();
		});
	}

	private static boolean hasLine(String text, String label, String value)
	{
		// Label and value are both quoted, so parentheses, the dot in 0.0100 and the minus in
		// -3.7033 match literally.
		return Pattern.compile(Pattern.quote(label) + "\\s+" + Pattern.quote(value)).matcher(text).find();
	}

	@Test
	void oneSampleTTest()
	{
		data(new String[] {"x"}, X8);
		menu("Analyze", "Tests for One or Two Samples", "Z and T Test for One Sample");
		Window w = window("One Sample");
		select(w, "x");
		type(w, 0, "3");
		// a one-tailed choice taken back: the two-tailed test chosen last is run
		press(w, "Change Hypothesis");
		// The hypothesis window opened by Change Hypothesis is found by its label text, not by its
		// title.
		Window tail = stageWith(TAIL_TITLE);
		press(tail, "One-Tailed Test:");
		pressStarting(tail, "\u03BC(x) will be greater than");
		press(tail, "Two-Tailed Test:");
		press(tail, "Done");
		select(w, "Confidence Intervals");
		select(w, "Critical Values");
		select(w, "Boxplot / CI");
		press(w, "Compute");
		String text = output("One Sample T Test", "Critical/Tabled Values of t");
		// t = (5 - 3) / 0.7559 = 2.6458, df 7, p(2-tail) = .0331
		assertTrue(text.contains("    2.0000     0.7559    2.6458     7     0.0331"), text);
		assertTrue(text.contains("Null Hypothesis: \u03BC(x) = 3.0"), text);
		// t(7) .975 = 2.365: 5 -/+ 2.365 * 0.7559
		assertTrue(text.contains("95% CI: [3.213, 6.787]"), text);
		assertTrue(text.contains("Two-tailed test:     2.365     3.499"), text);
		// After Compute, the dialog is expected to have closed and the box plot window to be open.
		assertTrue(closed("One Sample"));
		assertNotNull(window("Box Plots and CIs"));
	}

	@Test
	void oneSampleZTestOneTailedWithChangedNullValue()
	{
		data(new String[] {"x"}, X8);
		menu("Analyze", "Tests for One or Two Samples", "Z and T Test for One Sample");
		Window w = window("One Sample");
		select(w, "x");
		// The Z test also needs a known standard deviation: field 0 takes the comparison mean 3,
		// and field 1 takes the standard deviation 2.
		press(w, "One-sample Z Test");
		type(w, 0, "3");
		type(w, 1, "2");
		press(w, "Change Hypothesis");
		Window tail = stageWith(TAIL_TITLE);
		// Change Null Value opens an input window, and the 4 typed there replaces the 3 from field
		// 0 in every hypothesis text.
		press(tail, "Change Null Value");
		Window in = window("Input Needed");
		type(in, 0, "4");
		press(in, "OK");
		// the window is shown again with the new null value in its hypothesis texts
		tail = stageWith("will be greater than 4.0");
		String t = texts(tail);
		assertTrue(t.contains("Null: \u03BC = 4.0"), t);
		assertTrue(t.contains("Null: \u03BC \u2264 4.0"), t);
		press(tail, "One-Tailed Test:");
		pressStarting(tail, "\u03BC(x) will be greater than 4.0");
		press(tail, "Done");
		// The main dialog echoes the chosen tail and the new null value in its own labels.
		assertTrue(texts(w).contains("One-Tailed Test:\n  Null: \u03BC \u2264 4.0"), texts(w));
		select(w, "Confidence Intervals");
		press(w, "Compute");
		String text = output("One Sample Z Test", "Confidence Intervals");
		// z = (5 - 4) / (2 / sqrt 8) = 1.4142, p(1-tail) = .0786
		assertTrue(text.contains("Compare sample to mean = 4.00, standard deviation = 2.00"), text);
		assertTrue(text.contains("P(1-tail)"), text);
		assertTrue(text.contains("    1.0000     0.7071    1.4142     0.0786"), text);
		assertTrue(text.contains("Null Hypothesis: \u03BC(x) \u2264 4.0"), text);
		// 5 - 1.645 * 0.7071
		assertTrue(text.contains("95% CI: [3.837, \u221E]"), text);
	}

	@Test
	void oneSampleRejectsMissingChoices()
	{
		data(new String[] {"x"}, X8);
		menu("Analyze", "Tests for One or Two Samples", "Z and T Test for One Sample");
		Window w = window("One Sample");
		// A mean is typed but no variable is selected, so Change Hypothesis is refused first.
		type(w, 0, "3");
		press(w, "Change Hypothesis");
		assertTrue(answer("Variable Selection", "OK").contains("to specify this option"));
		press(w, "Compute");
		assertTrue(answer("Variable not selected", "OK").contains("You must select one variable."));
		select(w, "x");
		// A comparison mean that is not a number is reported only once a variable is chosen.
		type(w, 0, "three");
		press(w, "Compute");
		assertTrue(answer("Bad Number", "OK").contains("comparison mean"));
		type(w, 0, "3");
		// With the Z test chosen, the empty standard deviation field is refused next.
		press(w, "One-sample Z Test");
		press(w, "Compute");
		assertTrue(answer("Bad Number", "OK").contains("standard deviation"));
		press(w, "Cancel");
		assertTrue(closed("One Sample"));
		// Cancel closes the dialog and nothing is printed.
		assertFalse(fx(() -> out.getText()).contains("One Sample"));
	}

	@Test
	void independentTTestWithChangedNullValue()
	{
		// a: 2,4,4,4 (mean 3.5, var 1); b: 5,5,7,9 (mean 6.5, var 11/3)
		data(new String[] {"y", "g"},
				new String[] {"2", "4", "4", "4", "5", "5", "7", "9"},
				new String[] {"a", "a", "a", "a", "b", "b", "b", "b"});
		menu("Analyze", "Tests for One or Two Samples", "T Test for Independent Samples");
		Window w = window("T Test");
		// The first arrow takes y as the tested variable and the second takes g as the grouping
		// variable, as the printed group labels g = a and g = b show.
		pick(w, 0, "y");
		pressNth(w, "===>", 0);
		pick(w, 0, "g");
		pressNth(w, "===>", 1);
		press(w, "Change Hypothesis");
		Window tail = stageWith(TAIL_TITLE);
		press(tail, "Change Null Value");
		Window in = window("Input Needed");
		type(in, 0, "1");
		press(in, "OK");
		settle();
		assertTrue(texts(tail).contains("Null: \u03BC\u2081 - \u03BC\u2082 = 1.0"), texts(tail));
		press(tail, "Done");
		select(w, "Levene's Test");
		select(w, "Boxplots / CIs");
		select(w, "Bar Chart");
		press(w, "Compute");
		String text = output("Independent Groups T Test", "Levene's test");
		// pooled var = (3*1 + 3*11/3)/6 = 2.3333, SE = sqrt(2.3333/2) = 1.0801
		// t = (-3 - 1)/1.0801 = -3.7033, df 6, p = .0100
		assertTrue(hasLine(text, "Pooled Var:", "2.3333"), text);
		assertTrue(hasLine(text, "t:", "-3.7033"), text);
		assertTrue(hasLine(text, "df:", "6"), text);
		assertTrue(hasLine(text, "p (2-tail):", "0.0100"), text);
		// Welch df' = 1.1667^2 / (0.25^2/3 + 0.9167^2/3) = 4.5231
		assertTrue(hasLine(text, "df':", "4.5231"), text);
		assertTrue(text.contains("Null Hypothesis: \u03BC\u2081(g = a) - \u03BC\u2082(g = b) = 1.0"), text);
		// Levene (absolute deviations from the mean): W = 2.4545, p = .1682 (df 1, 6)
		assertTrue(hasLine(text, "Based on Mean:", "2.4545     0.1682"), text);
		// The median-based test uses absolute deviations 2,0,0,0 and 1,1,1,3, with means 0.5 and
		// 1.5. The between-group SS is 2 and the within-group SS is 6 on 6 df, so F = 2 / 1 =
		// 2.0000.
		assertTrue(hasLine(text, "Based on Median:", "2.0000     0.2070"), text);
		assertTrue(closed("T Test"));
		assertNotNull(window("Box Plots and CIs"));
		assertNotNull(window("Bar Chart"));
		// the null value belongs to the two-tailed test: one-tailed after changing it tests against 0,
		// as printed: t = -3/1.0801 = -2.7775, p(1-tail) = .0161 (Welch df' 4.5231: .0218)
		menu("Analyze", "Tests for One or Two Samples", "T Test for Independent Samples");
		w = window("T Test");
		pick(w, 0, "y");
		pressNth(w, "===>", 0);
		pick(w, 0, "g");
		pressNth(w, "===>", 1);
		press(w, "Change Hypothesis");
		tail = stageWith(TAIL_TITLE);
		press(tail, "Change Null Value");
		in = window("Input Needed");
		type(in, 0, "1");
		press(in, "OK");
		press(tail, "One-Tailed Test:");
		pressStarting(tail, "\u03BC\u2081(g = a) will be less than");
		press(tail, "Done");
		press(w, "Compute");
		text = output("p (1-tail):");
		assertTrue(hasLine(text, "t:", "-2.7775"), text);
		assertTrue(hasLine(text, "p (1-tail):", "0.0161"), text);
		assertTrue(hasLine(text, "p (1-tail):", "0.0218"), text);
		assertTrue(text.contains("Null Hypothesis: \u03BC\u2081(g = a) - \u03BC\u2082(g = b) \u2265 0"), text);
	}

	@Test
	void independentTTestChecksItsChoices()
	{
		// g has three values (a, b, c) and t holds text, so each is refused when offered.
		data(new String[] {"y", "g", "t"},
				new String[] {"2", "4", "4", "4", "5", "5", "7", "9"},
				new String[] {"a", "a", "a", "a", "b", "b", "c", "c"},
				new String[] {"p", "q", "r", "s", "t", "u", "v", "w"});
		menu("Analyze", "Tests for One or Two Samples", "T Test for Independent Samples");
		Window w = window("T Test");
		press(w, "Change Hypothesis");
		assertTrue(answer("Variable Selection", "OK").contains("at least 2 variable(s) to specify this option"));
		pick(w, 0, "t");
		pressNth(w, "===>", 0);
		assertTrue(answer("Non Numeric Data", "OK").contains("not numeric"));
		pick(w, 0, "g");
		pressNth(w, "===>", 1);
		assertTrue(answer("Grouping Variable", "OK").contains("no more than 2 different values"));
		press(w, "Compute");
		// Both refusals leave no variable in place, so Compute still finds none.
		assertTrue(answer("Variable Selection", "OK").contains("at least 2 variable(s) to analyze"));
		press(w, "Cancel");
		assertTrue(closed("T Test"));
	}

	@Test
	void independentTTestKeepsItsGroupAndTheTailsChosenLast()
	{
		// a: 2,4,4,4; b: 5,5,7,9: t = -3/1.0801 = -2.7775, df 6, p(2-tail) = .0321
		data(new String[] {"y", "g", "h"},
				new String[] {"2", "4", "4", "4", "5", "5", "7", "9"},
				new String[] {"a", "a", "a", "a", "b", "b", "b", "b"},
				new String[] {"a", "a", "a", "a", "b", "b", "c", "c"});
		menu("Analyze", "Tests for One or Two Samples", "T Test for Independent Samples");
		Window w = window("T Test");
		pick(w, 0, "y");
		pressNth(w, "===>", 0);
		pick(w, 0, "g");
		pressNth(w, "===>", 1);
		// a refused grouping variable leaves g in place
		pick(w, 0, "h");
		pressNth(w, "===>", 1);
		assertTrue(answer("Grouping Variable", "OK").contains("no more than 2 different values"));
		press(w, "Change Hypothesis");
		Window tail = stageWith(TAIL_TITLE);
		press(tail, "One-Tailed Test:");
		pressStarting(tail, "\u03BC\u2081(g = a) will be less than");
		press(tail, "Two-Tailed Test:");
		press(tail, "Done");
		// The main dialog shows the two-tailed test chosen last, not the one-tailed choice made
		// before it.
		assertTrue(texts(w).contains("Two-Tailed Test:"), texts(w));
		press(w, "Compute");
		String text = output("Independent Groups T Test", "p (2-tail):");
		assertTrue(hasLine(text, "t:", "-2.7775"), text);
		assertTrue(hasLine(text, "p (2-tail):", "0.0321"), text);
		assertTrue(text.contains("Null Hypothesis: \u03BC\u2081(g = a) - \u03BC\u2082(g = b) = 0"), text);
	}

	@Test
	void pairedTTestOneTailedOnCompletePairs()
	{
		// complete pairs (rows 3 and 7 lack post): d = 2,1,3,1,3: mean 2, s = 1, SE = 0.4472,
		// t = 4.4721, df 4, p(1-tail) = .0055
		data(new String[] {"pre", "post"},
				new String[] {"5", "7", "4", "8", "6", "9", "10"},
				new String[] {"3", "6", "", "5", "5", "6"});
		menu("Analyze", "Tests for One or Two Samples", "T Test for Related/Paired Samples");
		Window w = window("T Test");
		pick(w, 0, "pre");
		pressNth(w, "===>", 0);
		pick(w, 0, "post");
		pressNth(w, "===>", 1);
		press(w, "Change Hypothesis");
		Window tail = stageWith(TAIL_TITLE);
		press(tail, "One-Tailed Test:");
		pressStarting(tail, "\u03bc\u2081(pre) will be greater than");
		press(tail, "Done");
		// Writing the difference scores adds a variable after pre and post, which later assertions
		// read back.
		select(w, "Write the difference scores\nto the data");
		select(w, "Supplemental Statistics");
		select(w, "Boxplots / CIs");
		press(w, "Compute");
		String text = output("Related Groups T Test", "difference score");
		assertTrue(text.contains("P(1-tail)"), text);
		assertTrue(text.contains("    2.0000     0.4472    4.4721     4     0.0055"), text);
		assertTrue(text.contains("Null Hypothesis: \u03bc\u2081(pre) - \u03bc\u2082(post) \u2264 0"), text);
		// the supplemental table keeps its title and comes before the closing rule
		int title = text.indexOf("Supplemental Statistics Used in Hand Computations:");
		// The title must come before the last 80-character rule, so the table sits inside the
		// framed output.
		assertTrue(title > 0 && text.lastIndexOf("\u2500".repeat(80)) > title, text);
		// The Difference row gives n 5 and sum 2+1+3+1+3 = 10. The sum of squares is 4+1+9+1+9 =
		// 24, and 24 - 10²/5 = 4.0000 is the sum of squared deviations.
		assertTrue(hasLine(text.substring(title), "Difference", "5          10.00          24.00         4.0000"), text);
		assertNotNull(window("Box Plots and CIs"));
		// The new variable takes index 2, after pre (0) and post (1).
		assertEquals("Difference", fx(() -> dm.getVariableName(2)));
		// Each complete row holds pre - post: 5-3 = 2, 7-6 = 1, 8-5 = 3, 6-5 = 1, 9-6 = 3. Rows 2
		// and 6, counted from 0, have no post value and stay empty.
		assertEquals("2.0000", cell(2, 0));
		assertEquals("", cell(2, 2));
		assertEquals("3.0000", cell(2, 3));
		assertEquals("1.0000", cell(2, 4));
		assertEquals("3.0000", cell(2, 5));
		assertEquals("", cell(2, 6));
	}

	@Test
	void pairedTTestNeedsTwoVariables()
	{
		data(new String[] {"pre", "post"},
				new String[] {"5", "7", "8", "6", "9"},
				new String[] {"3", "6", "5", "5", "6"});
		menu("Analyze", "Tests for One or Two Samples", "T Test for Related/Paired Samples");
		Window w = window("T Test");
		pick(w, 0, "pre");
		pressNth(w, "===>", 0);
		// Only pre has been moved across, so both Change Hypothesis and Compute are refused for
		// lack of a second variable.
		press(w, "Change Hypothesis");
		assertTrue(answer("Variables not selected", "OK").contains("2 variables to specify this option"));
		press(w, "Compute");
		assertTrue(answer("Variables not selected", "OK").contains("You must select two variables."));
		press(w, "Cancel");
		assertTrue(closed("T Test"));
	}
}
