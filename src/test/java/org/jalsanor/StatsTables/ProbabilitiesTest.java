package org.jalsanor.StatsTables;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Probability > Find Statistical Probabilities, Critical Values, and Power and its tabs,
 * Statistical Tables and Create Binomial Distribution.
 * Expected values are textbook table values (or exact values worked out independently).
 */
class ProbabilitiesTest
{
	@BeforeEach
	void setUp()
	{
		// Each test starts from a fresh program so no window or field state carries over.
		start();
	}

	/** The text field beside the label with this text (same grid row, next column). */
	private static TextInputControl field(Window w, String label)
	{
		return fx(() -> {
			// The label text must match exactly, trailing ": " included, and the first labelled
			// field found wins.
			for (Label l : nodes(w.getScene().getRoot(), Label.class))
				if (label.equals(l.getText()) && l.getParent() instanceof GridPane)
					for (Node n : l.getParent().getChildrenUnmodifiable())
						if (n instanceof TextInputControl && Objects.equals(GridPane.getRowIndex(n), GridPane.getRowIndex(l)))
							return (TextInputControl) n;
			throw new AssertionError("no field labelled '" + label + "'");
		});
	}

	private static void set(Window w, String label, String text)
	{
		TextInputControl f = field(w, label);
		fx(() -> f.setText(text));
	}

	/** Presses Compute and waits for the result field beside the label to fill. */
	private static String compute(Window w, String label)
	{
		TextInputControl f = field(w, label);
		fx(() -> f.setText(""));
		// The field is cleared first so a result left by an earlier Compute cannot pass for the
		// new one; an empty field means the answer has not arrived yet.
		press(w, "Compute");
		long end = System.currentTimeMillis() + WAIT;
		// Polls every 50 ms until WAIT runs out, reading the text on the FX thread each time.
		while (System.currentTimeMillis() < end) {
			String s = fx(() -> f.getText());
			if (!s.isEmpty())
				return s;
			pause(50);
		}
		throw new AssertionError("no result beside '" + label + "'; open: " + titles());
	}

	/** Selects the radio button whose text starts with the prefix (the tail texts change with the mode). */
	private static void tail(Window w, String prefix)
	{
		for (RadioButton r : nodes(w, RadioButton.class))
			if (r.getText().startsWith(prefix)) {
				// Selects by the button's full current text, found from the prefix, because the
				// rest of the text changes with the mode.
				select(w, r.getText());
				return;
			}
		throw new AssertionError("no radio button " + prefix);
	}

	/** Presses Compute and returns the message of the error box. */
	private static String error(Window w)
	{
		press(w, "Compute");
		// Fails unless an "Input Error" box appears; it is dismissed with OK so the next step can
		// reach the window.
		return answer("Input Error", "OK");
	}

	private static Window open()
	{
		menu("Probability", "Find Statistical Probabilities, Critical Values, and Power");
		return window("Probabilities");
	}

	private static double num(String s)
	{
		return Double.parseDouble(s);
	}

	@Test
	void windowOpensOnTheZTabAndWalksThroughAllEightTabs()
	{
		Window w = open();
		labeled(w, Label.class, "z Tests");
		press(w, "T Test");
		labeled(w, Label.class, "T Tests");
		press(w, "F Test");
		labeled(w, Label.class, "F Tests");
		press(w, "\u03a7\u00b2 Test");
		labeled(w, Label.class, "Chi-Squared Tests");
		// The tab buttons come in pages; "===>" moves to the next page and "<===" goes back one.
		press(w, "===>");
		press(w, "Correlation");
		labeled(w, Label.class, "Correlation Tests");
		press(w, "Spearman R");
		labeled(w, Label.class, "Spearman Correlation Tests");
		press(w, "M-W U");
		labeled(w, Label.class, "Mann-Whitney U Tests");
		press(w, "===>");
		press(w, "Studentized Range Statistic");
		labeled(w, Label.class, "Find the Critical Value");
		// Two steps back from the third page reach the first page, where the Z Test button is.
		press(w, "<===");
		press(w, "<===");
		press(w, "Z Test");
		labeled(w, Label.class, "z Tests");
		press(w, "Exit");
		assertTrue(closed("Probabilities"));
	}

	@Test
	void zTabGivesTailProbabilityCriticalValuePowerAndSampleSize()
	{
		Window w = open();
		set(w, "z: ", "1.96");
		assertEquals("0.05000", compute(w, "Two-Tailed p: "));
		tail(w, "z < 0");
		set(w, "z: ", "1.96");
		// With the z < 0 tail, p is the area below z: P(Z < 1.96) = .975.
		assertEquals("0.97500", compute(w, "One-Tailed p: "));
		set(w, "z: ", "abc");
		assertTrue(error(w).contains("You must enter a valid number."));

		select(w, "Compute Critical Value");
		// Alpha is not set, so this relies on the default; 1.95996 is the two-tailed .05 value.
		assertEquals("1.95996", compute(w, "Critical z: "));
		tail(w, "z < 0");
		assertEquals("-1.64485", compute(w, "Critical z: "));
		// back to tail probabilities: the 2-tailed test is selected again, and so labelled
		select(w, "Compute Tail Probability");
		set(w, "z: ", "-1.96");
		// The two-tailed p is the same for -1.96 as for 1.96.
		assertEquals("0.05000", compute(w, "Two-Tailed p: "));

		// delta = 2.8 gives power .80 at two-tailed alpha .05
		select(w, "Power Analysis");
		set(w, "z: ", "2.8");
		assertEquals("0.79956", compute(w, "Power (1-\u03B2): "));

		// n = ((1.96 + 0.8416) / 0.5)^2 = 31.4 -> 32
		select(w, "Estimate Sample Size");
		set(w, "Cohen's d: ", "0.5");
		set(w, "Desired power: ", "0.80");
		assertEquals("32", compute(w, "Required n: "));
		// one-tailed (picking the tail keeps Alpha): n = ((1.645 + 0.8416) / 0.5)^2 = 24.7 -> 25
		tail(w, "d > 0");
		assertEquals("25", compute(w, "Required n: "));
		// a power of 1 is never reached; an emptied Alpha is no alpha
		set(w, "Desired power: ", "1");
		assertTrue(error(w).contains("Statistical power must be less than 1.00."));
		set(w, "Desired power: ", "0.80");
		set(w, "Alpha: ", "");
		assertTrue(error(w).contains("Alpha must be between 0.00 and 1.00"));
	}

	@Test
	void tTabGivesTailProbabilityCriticalValuePowerAndSampleSize()
	{
		Window w = open();
		press(w, "T Test");
		set(w, "T: ", "2.228");
		set(w, "df: ", "10");
		// 2.228 is 2.22814 rounded down, which puts p just over .05; the same holds for F 3.885
		// and chi-squared 3.841.
		assertEquals("0.05001", compute(w, "Two-Tailed p: "));
		set(w, "T: ", "2.228");
		set(w, "df: ", "2");
		assertTrue(error(w).contains("Degrees of freedom should be 3 or more."));

		select(w, "Compute Critical Value");
		set(w, "df: ", "10");
		assertEquals("2.22814", compute(w, "Critical T: "));
		tail(w, "T > 0");
		assertEquals("1.81246", compute(w, "Critical T: "));

		// Cohen: d = .5, 64 per group -> power .80 (exact noncentral t: .8015)
		select(w, "Power Analysis");
		set(w, "Cohen's d: ", "0.5");
		set(w, "n: ", "64");
		assertEquals("0.80146", compute(w, "Power (1-\u03B2): "));

		select(w, "Estimate Sample Size");
		set(w, "Cohen's d: ", "0.5");
		set(w, "Desired power: ", "0.80");
		assertEquals("64", compute(w, "Required n: "));
		select(w, "2 Related Groups / One Group");
		assertEquals("34", compute(w, "Required n: "));
		// one-tailed: 2 groups need 51 each (picking the tail keeps Alpha)
		select(w, "2 Independent Groups");
		tail(w, "d > 0");
		assertEquals("51", compute(w, "Required n: "));
		// a power of 1 is never reached; an emptied Alpha is no alpha
		set(w, "Desired power: ", "1");
		assertTrue(error(w).contains("Statistical power must be less than 1.00."));
		set(w, "Desired power: ", "0.80");
		set(w, "Alpha: ", "");
		assertTrue(error(w).contains("Alpha must be between 0.00 and 1.00."));
	}

	@Test
	void fTabGivesTailProbabilityCriticalValuePowerAndSampleSize()
	{
		Window w = open();
		press(w, "F Test");
		set(w, "F: ", "3.885");
		set(w, "df Treatment: ", "2");
		set(w, "df Error: ", "12");
		assertEquals("0.05001", compute(w, "p Value: "));
		set(w, "df Error: ", "3");
		assertTrue(error(w).contains("You must have 4 or more df Error"));

		select(w, "Compute Critical Value");
		set(w, "df Treatment: ", "2");
		set(w, "df Error: ", "12");
		assertEquals("3.88529", compute(w, "Critical F: "));

		// eta^2 = .06, k = 3, n = 20: lambda = 3.83, F(2,57) = 3.159, power .3815
		select(w, "Power Analysis");
		set(w, "Eta Sqrd: ", "0.06");
		set(w, "# of Groups: ", "3");
		set(w, "n per Group: ", "20");
		assertEquals("0.38152", compute(w, "Power (1-\u03B2): "));
		set(w, "Alpha: ", "");
		// Each tab words this message its own way, so the text is matched as this tab shows it.
		assertTrue(error(w).contains("Alpha must be between 0.0 and 1.0"));

		// f = .25 (eta^2 = .0588), k = 3, power .80: N = 159, 53 per group
		select(w, "Estimate Sample Size");
		set(w, "Eta Sqrd: ", "0.0588235");
		set(w, "# of Groups: ", "3");
		set(w, "Desired Power: ", "0.80");
		// N = 159 over 3 groups is 53 per group.
		assertEquals("53", compute(w, "Required n: "));
	}

	@Test
	void chiSquareTabGivesTailProbabilityCriticalValuePowerAndSampleSize()
	{
		Window w = open();
		press(w, "\u03a7\u00b2 Test");
		set(w, "\u03A7\u00B2: ", "3.841");
		set(w, "df: ", "1");
		assertEquals("0.05001", compute(w, "p Value: "));

		select(w, "Compute Critical Value");
		set(w, "df: ", "1");
		assertEquals("3.84146", compute(w, "Critical \u03A7\u00B2: "));
		set(w, "df: ", "4");
		assertEquals("9.48773", compute(w, "Critical \u03A7\u00B2: "));
		set(w, "Alpha: ", "1.5");
		assertTrue(error(w).contains("Alpha must be between 0.0 and 1.0"));

		// w = .3, N = 100, df = 1: lambda = 9, power .8508
		select(w, "Power Analysis");
		set(w, "w: ", "0.3");
		set(w, "df: ", "1");
		set(w, "Overall N: ", "100");
		// lambda = N w^2 = 100 * 0.09 = 9.
		assertEquals("0.85084", compute(w, "Power (1-\u03B2): "));
		set(w, "Alpha: ", "1.5");
		assertTrue(error(w).contains("Alpha must be between 0.0 and 1.0"));

		select(w, "Estimate Sample Size");
		set(w, "w: ", "0.3");
		set(w, "df: ", "1");
		set(w, "Desired Power: ", "0.80");
		// Power .80 at df 1 needs lambda of about 7.85; 7.85 / 0.09 = 87.2, rounded up to 88.
		assertEquals("88", compute(w, "Required N: "));
	}

	@Test
	void correlationTabGivesTailProbabilityCriticalValuePowerAndSampleSize()
	{
		Window w = open();
		press(w, "===>");
		press(w, "Correlation");
		set(w, "r: ", "0.576");
		set(w, "n: ", "12");
		// 0.576 is the rounded table value just below the exact critical 0.57598, so p lands just
		// under .05.
		assertEquals("0.04999", compute(w, "Two-Tailed p: "));

		// table of critical r: n = 12 (df 10), two-tailed .05 = .576, one-tailed .05 = .497
		select(w, "Compute Critical Value");
		set(w, "n: ", "12");
		assertEquals("0.57598", compute(w, "Critical r: "));
		tail(w, "r < 0");
		assertEquals("-0.49726", compute(w, "Critical r: "));

		// rho = .3, n = 85: exact power .805 (the program uses the shifted central t)
		select(w, "Power Analysis");
		set(w, "r: ", "0.3");
		set(w, "n: ", "85");
		// Checked within 0.005 because the approximation does not hit the exact .805.
		assertEquals(0.805, num(compute(w, "Power (1-\u03B2): ")), 0.005);
		set(w, "r: ", "0");
		assertTrue(error(w).contains("Effect size must be greater than zero."));

		// exact power of n = 84 is .8003 (n = 83 falls short)
		select(w, "Estimate Sample Size");
		set(w, "r: ", "0.3");
		set(w, "Desired power: ", "0.80");
		assertEquals("84", compute(w, "Required n: "));
		// one-tailed (picking the tail keeps Alpha): exact power of n = 67 is .8033 (n = 66 falls short)
		tail(w, "r > 0");
		assertEquals("67", compute(w, "Required n: "));
		// a power of 1 is never reached; an emptied Alpha is no alpha
		set(w, "Desired power: ", "1");
		assertTrue(error(w).contains("Statistical power must be less than 1.00."));
		set(w, "Desired power: ", "0.80");
		set(w, "Alpha: ", "");
		assertTrue(error(w).contains("Alpha must be between 0.00 and 1.00."));
	}

	@Test
	void spearmanTabGivesExactTailProbabilityAndCriticalValue()
	{
		Window w = open();
		press(w, "===>");
		press(w, "Spearman R");
		// n = 5, r = .9: S = 2; P(S <= 2) = 5/120
		tail(w, "r > 0");
		set(w, "r: ", "0.9");
		set(w, "n: ", "5");
		// r = 1 - 6S / (n(n^2 - 1)) = 1 - 6S / 120, so r = .9 gives S = 2.
		assertEquals("0.04167", compute(w, "One-Tailed p: "));
		tail(w, "r \u2260 0");
		set(w, "r: ", "0.9");
		set(w, "n: ", "5");
		// The two-tailed p doubles the one-tailed one: 10/120 = 0.08333.
		assertEquals("0.08333", compute(w, "Two-Tailed p: "));
		// r = 0 lies at the centre: the two-tailed p is 1 (not 1.03651)
		set(w, "r: ", "0");
		set(w, "n: ", "7");
		assertEquals("1.00000", compute(w, "Two-Tailed p: "));
		set(w, "n: ", "4");
		assertTrue(error(w).contains("Degrees of freedom should be 5 or more."));

		// table of critical rs: n = 8, two-tailed .05 = .738
		select(w, "Compute Critical Value");
		set(w, "n: ", "8");
		// With n = 8, n(n^2 - 1) = 504; 0.73810 is S = 22 and 0.64286 is S = 30.
		assertEquals("0.73810", compute(w, "Critical r: "));
		tail(w, "r > 0");
		set(w, "n: ", "8");
		assertEquals("0.64286", compute(w, "Critical r: "));
		// back to tail probabilities: the 2-tailed test is selected again, and so labelled
		select(w, "Compute Tail Probability");
		set(w, "r: ", "0.9");
		set(w, "n: ", "5");
		assertEquals("0.08333", compute(w, "Two-Tailed p: "));
	}

	@Test
	void mannWhitneyTabGivesExactTailProbabilityAndCriticalUandW()
	{
		Window w = open();
		press(w, "===>");
		press(w, "M-W U");
		// m = 6, n = 5, U = 3: P(U <= 3) = 7/462
		select(w, "1-tail test");
		set(w, "U: ", "3");
		set(w, "n: ", "5");
		set(w, "m: ", "6");
		// There are C(11, 5) = 462 ways to rank the two samples, so the denominator is 462.
		assertEquals("0.01515", compute(w, "One-Tailed p: "));
		// U = 32 = 8*8/2 lies at the centre: the two-tailed p is 1 (not 2 P(U <= 32) = 1.04087)
		select(w, "2-tail test");
		set(w, "U: ", "32");
		set(w, "n: ", "8");
		set(w, "m: ", "8");
		assertEquals("1.00000", compute(w, "Two-Tailed p: "));
		set(w, "n: ", "2");
		assertTrue(error(w).contains("n should be 3 or more."));

		// table of critical U: n1 = n2 = 10, two-tailed .05 = 23; W = 23 + 10*11/2 = 78
		select(w, "Compute Critical Value");
		select(w, "2-tail test");
		set(w, "n: ", "10");
		set(w, "m: ", "10");
		// Compared as a number, so the test does not depend on how the critical U is formatted.
		assertEquals(23.0, num(compute(w, "Critical U: ")));
		select(w, "Wilcoxon W Test");
		set(w, "n: ", "10");
		set(w, "m: ", "10");
		// "Critical W:" has no trailing space, unlike the other labels, and must stay so to match.
		assertEquals(78.0, num(compute(w, "Critical W:")));
	}

	@Test
	void studentizedRangeTabGivesCriticalQ()
	{
		Window w = open();
		press(w, "===>");
		press(w, "===>");
		press(w, "Studentized Range Statistic");
		// q(.05; 3, 12) = 3.773, q(.05; 4, 20) = 3.958
		set(w, "Alpha: ", "0.05");
		set(w, "Number of Groups: ", "3");
		set(w, "df Within Groups: ", "12");
		assertEquals("3.77293", compute(w, "Critical Value: "));
		set(w, "Number of Groups: ", "4");
		set(w, "df Within Groups: ", "20");
		assertEquals("3.95829", compute(w, "Critical Value: "));
		set(w, "Number of Groups: ", "0");
		assertTrue(error(w).contains("The number of groups can not be zero"));
	}

	@Test
	void statisticalTablesWithoutABrowserLeavesTheProgramRunning()
	{
		menu("Probability", "Statistical Tables");
		// Settling gives the Statistical Tables item time to act before the next menu is used.
		settle();
		// the program still answers: the next menu item opens its window
		Window w = open();
		press(w, "Exit");
		assertTrue(closed("Probabilities"));
	}

	@Test
	void binomialDistributionGoesToOutputAndGrid()
	{
		menu("Probability", "Create Binomial Distribution");
		Window w = window("Binomial");
		// Field 0 takes N and field 1 takes p, as the p error below shows.
		type(w, 0, "4");
		type(w, 1, "1.5");
		press(w, "Begin");
		assertTrue(answer("Input Error", "OK").contains("P must be between 0 and 1."));
		type(w, 1, "0.5");
		select(w, "Output binomal data to the data manager");
		press(w, "Begin");
		// Bin(4, .5): 1/16, 4/16, 6/16, 4/16, 1/16; mean 2, variance 1
		String o = output("The variance of this distribution is: 1.0000");
		assertTrue(o.contains("Binomial Probabilities for N = 4 and p = 0.5"));
		assertTrue(o.contains("The expected value (mean) of this distribution is: 2.0000"));
		// Row for x = 2: P = 6/16 = .375, xP = .75, x^2 P = 1.5, cumulative 11/16 = .6875.
		assertTrue(o.contains("   2     0.375000     0.750000     1.500000      0.687500     0.687500"));
		assertEquals("X", fx(() -> dm.getVariableName(0)));
		assertEquals("0.25000", cell(1, 1));
		assertEquals("0.31250", cell(2, 1));
		assertEquals("0.31250", cell(3, 3));
		// After a run that sends data to the data manager, the Binomial window is gone.
		assertTrue(closed("Binomial"));
	}

}
