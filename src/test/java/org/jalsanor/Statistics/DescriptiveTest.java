/*
 * Checks the descriptive-statistics dialogs by running them on data that can be checked by hand,
 * then matching labels and values in the output text or in the labels of a plot window. The
 * dialogs covered are Basic Descriptive Statistics, Exploratory Data Analysis and Explore Trimmed
 * Mean. hasLine matches one label and one value separated by any blanks, and labelAfter reads the
 * label that follows a caption in node order. The error tests answer each message dialog, then
 * check that the dialog closed without writing results.
 */
package org.jalsanor.Statistics;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.regex.Pattern;

import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DescriptiveTest
{
	/**
	 * Ten values with mean 5.5, used as the main sample.
	 */
	private static final String[] ONE_TO_TEN = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

	@BeforeEach
	void setUp()
	{
		start();
	}

	/** True when the text has the label followed (after blanks) by the value. */
	private static boolean hasLine(String text, String label, String value)
	{
		// Quoting keeps characters such as %, ( and [ literal. For example, label "Q1:" with value
		// "3.0000" matches "Q1:   3.0000".
		return Pattern.compile(Pattern.quote(label) + "\\s+" + Pattern.quote(value)).matcher(text).find();
	}

	private static String labelAfter(Window w, String caption)
	{
		return fx(() -> {
			// Labels are gathered in node order, so the value must be the label right after its
			// caption. The loop stops one short so that i + 1 stays in range, and a caption that
			// is absent, or is the last label, fails with AssertionError.
			List<Label> ls = nodes(w.getScene().getRoot(), Label.class);
			for (int i = 0; i < ls.size() - 1; i++)
				if (caption.equals(ls.get(i).getText()))
					return ls.get(i + 1).getText();
			throw new AssertionError("no label " + caption);
		});
	}

	@Test
	void basicDescriptivesByGroup()
	{
		// group a: 2,4,4,4 -> mean 3.5, sd 1; group b: 5,5,7,9 -> mean 6.5, sd sqrt(11/3) = 1.9149;
		// the 100 with a blank g is in no group
		data(new String[] {"x", "g"},
				new String[] {"2", "4", "4", "4", "100", "5", "5", "7", "9"},
				new String[] {"a", "a", "a", "a", "", "b", "b", "b", "b"});
		menu("Analyze", "Descriptive Statistics", "Basic Descriptive Statistics");
		Window w = window("Descriptives");
		pick(w, 0, "x");
		// x goes to the first target list and g, the grouping variable, to the second.
		pressNth(w, "===>", 0);
		pick(w, 0, "g");
		pressNth(w, "===>", 1);
		press(w, "Compute");
		String text = output("g = a", "g = b");
		// Group a's row: min 2, max 4, mean 3.5, sd 1.
		assertTrue(hasLine(text, "4( 0)", "2.00        4.00      3.5000      1.0000"), text);
		assertTrue(hasLine(text, "4( 0)", "5.00        9.00      6.5000      1.9149"), text);
		assertFalse(text.contains("100.00"), text);
		// The dialog closes itself after Compute.
		assertTrue(closed("Descriptives"));
	}

	@Test
	void descriptivesRejectTextAndEmptySelection()
	{
		data(new String[] {"x", "t"}, new String[] {"1", "2", "3"}, new String[] {"a", "b", "c"});
		menu("Analyze", "Descriptive Statistics", "Basic Descriptive Statistics");
		Window w = window("Descriptives");
		pick(w, 0, "t");
		pressNth(w, "===>", 0);
		// t is refused as soon as it is moved, so Compute then finds no variable selected.
		assertTrue(answer("Non Numeric Data", "OK").contains("not numeric"));
		press(w, "Compute");
		assertTrue(answer("Variable Selection", "OK").contains("at least 1 variable"));
		press(w, "Cancel");
		assertTrue(closed("Descriptives"));
		// Cancel writes no results.
		assertFalse(fx(() -> out.getText()).contains("Descriptive Statistics"));
	}

	@Test
	void exploreOneToTen()
	{
		data(new String[] {"x", "v"}, ONE_TO_TEN, new String[] {"3", "8", "1", "9", "4"});
		menu("Analyze", "Descriptive Statistics", "Exploratory Data Analysis");
		Window w = window("Explore");
		pick(w, 0, "x");
		press(w, "===>");
		select(w, "Confidence Intervals");
		select(w, "Shapiro-Wilks Test");
		press(w, "Compute");
		String text = output("Exploratory Data Analysis", "W = ");
		assertTrue(hasLine(text, "Valid n:", "10"), text);
		// For 1 to 10, Q1 is 3 and Q3 is 8. The squared deviations sum to 82.5, so the variances
		// are 82.5/9 = 9.1667 and 82.5/10 = 8.25.
		assertTrue(hasLine(text, "Q1:", "3.0000"), text);
		assertTrue(hasLine(text, "Q2(Mdn):", "5.5000"), text);
		assertTrue(hasLine(text, "Q3:", "8.0000"), text);
		assertTrue(hasLine(text, "Sample Variance:", "9.1667"), text);
		assertTrue(hasLine(text, "Population Variance:", "8.2500"), text);
		// t(9, .975) = 2.262157, SE = 0.957427
		assertTrue(text.contains("95% CI: [3.334, 7.666]"), text);
		// CIs of the median [x(k), x(n-k+1)], coverage 1 - 2 P(X <= k-1), X ~ Bin(10, .5)
		assertTrue(hasLine(text, "90% CI: [2.000, 9.000]", "(Actual confidence level: 97.85%)"), text);
		assertTrue(hasLine(text, "95% CI: [2.000, 9.000]", "(Actual confidence level: 97.85%)"), text);
		assertTrue(hasLine(text, "99% CI: [1.000, 10.000]", "(Actual confidence level: 99.80%)"), text);
		// Shapiro-Wilk for 1..10 (R: shapiro.test(1:10))
		assertTrue(text.contains("W = 0.9702, p = 0.8924"), text);
		// n = 5: every level gives [x(1), x(5)], which covers the median 1 - 2 x 0.5^5 of the time
		menu("Analyze", "Descriptive Statistics", "Exploratory Data Analysis");
		Window w2 = window("Explore");
		pick(w2, 0, "v");
		press(w2, "===>");
		select(w2, "Confidence Intervals");
		press(w2, "Compute");
		// v sorted is 1, 3, 4, 8, 9, so every level gives [1, 9] with coverage 1 - 2/32 = 93.75%.
		String small = output("Exploratory Data Analysis", "99% CI: [1.000, 9.000]");
		for (String level : new String[] {"90", "95", "99"})
			assertTrue(hasLine(small, level + "% CI: [1.000, 9.000]", "(Actual confidence level: 93.75%)"), small);
	}

	@Test
	void shapiroWilkSmallAndLargeSamples()
	{
		// n = 3 has an exact p; n > 11 uses the other normalizing polynomials (values of R's shapiro.test)
		data(new String[] {"a", "b"}, new String[] {"1", "2", "4"},
				new String[] {"2", "3", "3", "4", "5", "5", "5", "6", "7", "8", "9", "15", "21"});
		for (String v : new String[] {"a", "b"}) {
			menu("Analyze", "Descriptive Statistics", "Exploratory Data Analysis");
			Window w = window("Explore");
			pick(w, 0, v);
			press(w, "===>");
			select(w, "Shapiro-Wilks Test");
			press(w, "Compute");
			// Each run closes its dialog before the menu opens it again.
			assertTrue(closed("Explore"));
		}
		String text = output("W = 0.9643, p = 0.6369", "W = 0.7994, p = 0.0067");
		// a was run first, so its result must come first in the output.
		assertTrue(text.indexOf("W = 0.9643") < text.indexOf("W = 0.7994"), text);
	}

	@Test
	void exploreOpensTheChosenPlots()
	{
		data(new String[] {"x", "v"}, ONE_TO_TEN, new String[] {"3", "8", "1", "9", "4"});
		menu("Analyze", "Descriptive Statistics", "Exploratory Data Analysis");
		Window w = window("Explore");
		pick(w, 0, "x");
		press(w, "===>");
		// The window titles below are listed in the same order as these options.
		for (String s : new String[] {"Boxplot", "Normal Probability Plot", "Stem-and-Leaf Plot", "Histogram", "Dot Plot", "Strip Chart"})
			select(w, s);
		press(w, "Compute");
		for (String t : new String[] {"Box Plots and CIs", "Norm Prob Plot", "Set Up Plot", "Histogram", "Dot Plot", "Strip Chart"})
			window(t);
		output("Exploratory Data Analysis");
	}

	@Test
	void exploreDialogsNeedEnoughValues()
	{
		data(new String[] {"x"}, new String[] {"1", "2"});
		menu("Analyze", "Descriptive Statistics", "Exploratory Data Analysis");
		Window w = window("Explore");
		// Compute is pressed first with nothing moved, then with a variable that has only two
		// values.
		press(w, "Compute");
		assertTrue(answer("Variables not selected", "OK").contains("at least 1 variable"));
		pick(w, 0, "x");
		press(w, "===>");
		press(w, "Compute");
		assertTrue(answer("Low Sample Size", "OK").contains("sample size of 3"));
		press(w, "Cancel");
		assertTrue(closed("Explore"));
		// the trimmed mean needs five
		menu("Analyze", "Descriptive Statistics", "Explore Trimmed Mean");
		Window t = window("Trim");
		pick(t, 0, "x");
		press(t, "===>");
		press(t, "Compute");
		assertTrue(answer("Low Sample Size", "OK").contains("sample size of 5"));
		press(t, "Cancel");
		assertTrue(closed("Trim"));
	}

	@Test
	void trimmedMeanDropsTheTails()
	{
		// 1,2,3,4,100 (times 10^5, and a blank) are rescaled by 10^7: mean .22;
		// trimming one score from each tail leaves .02,.03,.04 -> .03
		data(new String[] {"x"}, new String[] {"100000", "200000", "", "300000", "400000", "10000000"});
		menu("Analyze", "Descriptive Statistics", "Explore Trimmed Mean");
		Window w = window("Trim");
		pick(w, 0, "x");
		press(w, "===>");
		press(w, "Compute");
		// The rescaling notice must be answered before the dot plot is read.
		answer("Rescaling Data", "OK");
		Window p = window("Dot Plot");
		// Before any trimming is chosen, the mean and trimmed mean agree: (.01 + .02 + .03 + .04 +
		// 1)/5 = .22.
		assertEquals("0.2200  (n = 5)", labelAfter(p, "Mean: "));
		assertEquals("0.2200  (n = 5)", labelAfter(p, "Trimmed Mean: "));
		fx(() -> {
			// Selecting 1 in the first choice box trims one score from each tail; the lambda
			// returns null only so that fx has a value to return.
			nodes(p, ChoiceBox.class).get(0).getSelectionModel().select(Integer.valueOf(1));
			return null;
		});
		assertEquals("0.0300  (n = 3)", labelAfter(p, "Trimmed Mean: "));
		// One of five scores from each tail is 1/5 = 20%.
		assertEquals("20%", labelAfter(p, "trimmed %: "));
	}
}
