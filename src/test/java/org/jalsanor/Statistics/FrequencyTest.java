package org.jalsanor.Statistics;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.CheckBox;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Analyze > Analysis of Frequency or Proportion and the permutation tests
 * of frequencies. Expected values are worked out by hand from the formulas
 * (chi-square = sum (O-E)^2/E, z = (P-P0)/SE) or are textbook values.
 */
class FrequencyTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	/** Ticks the n-th check box with this text (the two variable lists show the same names). */
	private static void tick(Window w, int n, String text)
	{
		// Only boxes with this text are counted, so n = 0 is the first list and n = 1 the second.
		fx(() -> {
			int k = 0;
			for (CheckBox b : nodes(w.getScene().getRoot(), CheckBox.class))
				if (text.equals(b.getText()) && k++ == n)
					b.setSelected(true);
		});
	}

	/** Types the texts into the text fields of the window, from the first on. */
	private static void fill(Window w, String... texts)
	{
		// Field i gets texts[i], so the dialog's field order decides what each text means.
		for (int i = 0; i < texts.length; i++)
			type(w, i, texts[i]);
	}

	/** A column of codes: counts[i] copies of codes[i]. */
	private static String[] codes(String[] codes, int... counts)
	{
		// codes and counts must be the same length: fewer counts throw
		// ArrayIndexOutOfBoundsException, more leave null cells at the end.
		int n = 0;
		for (int c : counts)
			n += c;
		String[] col = new String[n];
		int k = 0;
		for (int i = 0; i < codes.length; i++)
			for (int j = 0; j < counts[i]; j++)
				col[k++] = codes[i];
		return col;
	}

	private static double number(String text, String label)
	{
		// The first match after the label wins, and \s* lets the number follow with no blank; a
		// later occurrence needs a substring first.
		Matcher m = Pattern.compile(Pattern.quote(label) + "\\s*([-0-9.]+)").matcher(text);
		assertTrue(m.find(), label + " in\n" + text);
		return Double.parseDouble(m.group(1));
	}

	@Test
	void goodnessOfFitOfAVariableInTheGrid()
	{
		// 30 cases: Red 15, Blue 9, Green 6; equal expected 10 each:
		// chi2 = (25 + 1 + 16) / 10 = 4.2, df 2, p = exp(-2.1) = .1225, w = sqrt(4.2/30) = .3742
		data(new String[] {"Color"}, codes(new String[] {"Red", "Blue", "Green"}, 15, 9, 6));
		menu("Analyze", "Analysis of Frequency or Proportion", "Goodness of Fit Test");
		Window w = window("Step #1");
		select(w, "Bar Chart");
		select(w, "Effect Size Statistic");
		select(w, "Critical Values");
		press(w, "Analyze frequencies in a variable:");
		select(w, "Color");
		press(w, "Next Step");
		w = window("Step #2");
		press(w, "Compute");
		String text = output("Goodness of Fit Test", "Cohen's w");
		// The fixed spacing is part of the check; the last column is (O - E)²/E: 25/10 = 2.5,
		// 16/10 = 1.6.
		assertTrue(text.contains("Red               15 (0.5000)        10.0000 (0.3333)     2.5000"), text);
		assertTrue(text.contains("Green              6 (0.2000)        10.0000 (0.3333)     1.6000"), text);
		assertEquals(4.2, number(text, "Chi Squared:"), 1e-4);
		// The int 2 widens to double and is compared exactly.
		assertEquals(2, number(text, "df:"));
		assertEquals(0.1225, number(text, "p (\u03c7\u00b2):"), 1e-4);
		assertEquals(0.3742, number(text, "Cohen's w ="), 1e-4);
		assertTrue(text.contains("\u03c7\u00b2(2,0.05) = 5.991") && text.contains("\u03c7\u00b2(2,0.01) = 9.210"), text);
		window("Bar Plot");
	}

	@Test
	void goodnessOfFitWithTypedFrequenciesAndUnequalExpectedFrequencies()
	{
		// Mendel's peas 315/108/101/32 against 9:3:3:1 of 556: chi2 = .470, df 3, p = .9254
		menu("Analyze", "Analysis of Frequency or Proportion", "Goodness of Fit Test");
		Window w = window("Step #1");
		fill(w, "Pea", "4");
		press(w, "Next Step");
		w = window("Step #2");
		// Each category is a name followed by its count.
		fill(w, "RY", "315", "WY", "108", "RG", "101", "WG", "32");
		press(w, "I do not expect equal frequencies under the null hypthosis");
		press(w, "Next Step");
		w = window("Step #3");
		String[] expected = {"312.75", "104.25", "104.25", "34.75"};
		// Each category row has three fields, the third being the expected frequency, so fields 2,
		// 5, 8, 11; 312.75 = 556 x 9/16.
		for (int i = 0; i < 4; i++)
			type(w, 2 + 3 * i, expected[i]);
		press(w, "Compute");
		String text = output("Goodness of Fit Test", "Variable: Pea");
		assertEquals(0.4700, number(text, "Chi Squared:"), 1e-4);
		assertEquals(3, number(text, "df:"));
		assertEquals(0.9254, number(text, "p (\u03c7\u00b2):"), 1e-4);
		// 32/556 = .0576, 34.75/556 = .0625, (32 - 34.75)²/34.75 = .2176.
		assertTrue(text.contains("WG                32 (0.0576)        34.7500 (0.0625)     0.2176"), text);
	}

	@Test
	void goodnessOfFitDialogRejectsBadInput()
	{
		// Ten cases, under the 20 needed.
		data(new String[] {"Color"}, codes(new String[] {"Red", "Blue"}, 5, 5));
		menu("Analyze", "Analysis of Frequency or Proportion", "Goodness of Fit Test");
		Window w = window("Step #1");
		press(w, "Next Step");
		assertTrue(answer("Input Error", "OK").contains("You must enter a variable name."));
		press(w, "Analyze frequencies in a variable:");
		press(w, "Next Step");
		assertTrue(answer("Variable not selected", "OK").contains("You must select one variable."));
		select(w, "Color");
		press(w, "Next Step");
		assertTrue(answer("Low Sample Size", "OK").contains("sample size of 20+"));
		// typed frequencies whose expected frequencies do not add up to the observed total
		press(w, "Manually enter frequency data:");
		fill(w, "Coin", "2");
		press(w, "Next Step");
		w = window("Step #2");
		fill(w, "Heads", "12", "Tails", "8");
		press(w, "I do not expect equal frequencies under the null hypthosis");
		press(w, "Next Step");
		w = window("Step #3");
		// Expected 10 + 5 = 15 against 20 observed.
		type(w, 2, "10");
		type(w, 5, "5");
		press(w, "Compute");
		assertTrue(answer("Input Error", "OK").contains("The sum of the expected and observed frequencies must be equal."));
		// After the refusal the dialog stays at step 3.
		assertTrue(titles().contains("[Step #3]"));
		assertFalse(fx(() -> out.getText()).contains("Goodness of Fit Test"));
	}

	@Test
	void contingencyTableFromTypedFrequencies()
	{
		// 2 x 2 table M: 20 10 / F: 10 20; all expected 15: chi2 = 4 * 25/15 = 6.6667, df 1,
		// p = .0098; phi = w = sqrt(6.6667/60) = .3333; Fisher one-tailed .009692, doubled .0194
		menu("Analyze", "Analysis of Frequency or Proportion", "Contingency Table");
		Window w = window("Step #1");
		select(w, "Effect Size Statistics");
		fill(w, "Gender", "Answer", "2", "2");
		press(w, "Next Step");
		w = window("Step #2");
		// Column names first, then each row name followed by its counts.
		fill(w, "Yes", "No", "M", "20", "10", "F", "10", "20");
		press(w, "Compute");
		String text = output("Chi Square Test of Contingency", "Cohen's w");
		// Rows are framed with box-drawing bars; expected frequencies show in parentheses.
		assertTrue(text.contains("M \u2502     20     \u2502     10     \u2502     30"), text);
		assertTrue(text.contains("\u2502  ( 15.00)  \u2502  ( 15.00)  \u2502"), text);
		assertEquals(6.6667, number(text, "Chi Square:"), 1e-4);
		assertEquals(1, number(text, "df:"));
		assertEquals(0.0098, number(text, "p (\u03c7\u00b2):"), 1e-4);
		assertEquals(0.0194, number(text, "Fisher's Test:"), 1e-4);
		assertEquals(0.3333, number(text, "Phi (\u03d5):"), 1e-4);
		assertEquals(0.3333, number(text, "Cohen's w:"), 1e-4);
		// Critical Values was not ticked.
		assertFalse(text.contains("Critical/Tabled"));
	}

	@Test
	void fishersTestOfATableWithoutAnyAssociationIsOne()
	{
		// 10 10 / 10 10: both hypergeometric tails of the observed table exceed .5, and the
		// doubled one-tailed p must stay a probability (the exact two-sided p is 1)
		menu("Analyze", "Analysis of Frequency or Proportion", "Contingency Table");
		Window w = window("Step #1");
		fill(w, "Gender", "Answer", "2", "2");
		press(w, "Next Step");
		w = window("Step #2");
		fill(w, "Yes", "No", "M", "10", "10", "F", "10", "10");
		press(w, "Compute");
		String text = output("Chi Square Test of Contingency", "Fisher's Test:");
		assertEquals(0.0, number(text, "Chi Square:"), 1e-4);
		// Without a cap the doubled tail would exceed 1.
		assertEquals(1.0, number(text, "Fisher's Test:"), 1e-4);
	}

	@Test
	void contingencyTableOfTwoCodedVariablesWithChartsAndTables()
	{
		// Sex x Pet, 30 cases: M: Dog 9 Cat 4 Fish 2 / F: Dog 3 Cat 8 Fish 4; expected 6 6 3 in each row:
		// chi2 = 2 * (9/6 + 4/6 + 1/3) = 5.0, df 2, p = exp(-2.5) = .0821, V = w = sqrt(5/30) = .4082
		String[] sex = codes(new String[] {"M", "F"}, 15, 15);
		// These codes line up with sex: rows 1-15 are M (9 Dog, 4 Cat, 2 Fish), rows 16-30 are F.
		String[] pet = codes(new String[] {"Dog", "Cat", "Fish", "Dog", "Cat", "Fish"}, 9, 4, 2, 3, 8, 4);
		data(new String[] {"Sex", "Pet"}, sex, pet);
		menu("Analyze", "Analysis of Frequency or Proportion", "Contingency Table");
		Window w = window("Step #1");
		for (String box : new String[] {"Grouped Bar Chart", "Stacked Bar Chart", "Mosaic Plot",
				"Effect Size Statistics", "Critical Values", "Supplementary Tables"})
			select(w, box);
		press(w, "Analyze frequencies in two variables:");
		tick(w, 0, "Sex");
		tick(w, 1, "Pet");
		press(w, "Next Step");
		w = window("Step #2");
		press(w, "Compute");
		String text = output("Chi Square Test of Contingency", "Column Percentages:", "Frequencies Used in Plot");
		assertTrue(text.contains("M \u2502      9     \u2502      4     \u2502      2     \u2502     15"), text);
		assertTrue(text.contains("F \u2502      3     \u2502      8     \u2502      4     \u2502     15"), text);
		assertEquals(5.0, number(text, "Chi Square:"), 1e-4);
		assertEquals(2, number(text, "df:"));
		assertEquals(0.0821, number(text, "p (\u03c7\u00b2):"), 1e-4);
		// This 2 x 3 table gets no Fisher's test.
		assertFalse(text.contains("Fisher"));
		assertEquals(0.4082, number(text, "Cramer's V:"), 1e-4);
		assertEquals(0.4082, number(text, "Cohen's w:"), 1e-4);
		assertTrue(text.contains("\u03c7\u00b2(2,0.05) = 5.991"), text);
		// row percentages of M: 9/15, 4/15, 2/15
		assertTrue(text.matches("(?s).*Row Percentages:.*M\\s+60\\.0%\\s+26\\.7%\\s+13\\.3%\\s+100\\.0%.*"), text);
		// the Total column of the column percentages is the row margin's share: 15/30
		assertTrue(text.matches("(?s).*Column Percentages:.*M\\s+75\\.0%\\s+33\\.3%\\s+33\\.3%\\s+50\\.0%.*"), text);
		// The Fish expected frequency of 3 is under 10, so the warning prints.
		assertTrue(text.contains("the expected frequency is less than 10"), text);
		assertTrue(titles().contains("[Mosaic Plot]"), titles());
		window("Bar Chart");
		// Pet by Sex: the Total row of the row percentages is the column margin's share, 15/30 each
		menu("Analyze", "Analysis of Frequency or Proportion", "Contingency Table");
		w = window("Step #1");
		select(w, "Supplementary Tables");
		press(w, "Analyze frequencies in two variables:");
		tick(w, 0, "Pet");
		tick(w, 1, "Sex");
		press(w, "Next Step");
		press(window("Step #2"), "Compute");
		// Dog: 9 of its 12 cases are M.
		text = output("Dog           75.0%       25.0%      100.0%");
		assertTrue(text.matches("(?s).*Row Percentages:[^:]*Total:\\s+50\\.0%\\s+50\\.0%\\s+100\\.0%.*"), text);
	}

	@Test
	void contingencyDialogRejectsBadInput()
	{
		data(new String[] {"Sex", "Pet"}, codes(new String[] {"M", "F"}, 3, 3),
				codes(new String[] {"Dog", "Cat"}, 3, 3));
		menu("Analyze", "Analysis of Frequency or Proportion", "Contingency Table");
		Window w = window("Step #1");
		press(w, "Next Step");
		assertTrue(answer("Input Error", "OK").contains("You must enter the row and column variable names."));
		// One row is refused.
		fill(w, "Gender", "Answer", "1", "2");
		press(w, "Next Step");
		assertTrue(answer("Input Error", "OK").contains("The numbers of rows and columns must be 2 or more."));
		press(w, "Analyze frequencies in two variables:");
		tick(w, 0, "Sex");
		press(w, "Next Step");
		assertTrue(answer("Variable not selected", "OK").contains("one row variable and one column variable"));
		tick(w, 1, "Pet");
		press(w, "Next Step");
		assertTrue(answer("Low Sample Size", "OK").contains("sample size of 20+"));
		press(w, "Manually enter frequency data:");
		// Field 2 is the number of rows; setting it to 2 leaves the columns at 2.
		type(w, 2, "2");
		press(w, "Next Step");
		w = window("Step #2");
		// Only three of the four counts are given.
		fill(w, "Yes", "No", "M", "20", "10", "F", "10");
		press(w, "Compute");
		assertTrue(answer("Input Error", "OK").contains("You must enter 4 observed frequencies."));
		assertTrue(titles().contains("[Step #2]"));
		assertFalse(fx(() -> out.getText()).contains("Contingency"));
	}

	@Test
	void oneSampleProportionTest()
	{
		// P = .6, P0 = .5, n = 100: SE = sqrt(.25/100) = .05, z = 2, p = .0455;
		// binomial: 2 P(X >= 60) = .0569; 95% CI .6 +- 1.96 sqrt(.24/100) = [.504, .696]
		menu("Analyze", "Analysis of Frequency or Proportion", "One-Sample Proportion Test");
		Window w = window("One Sample Proportion");
		// Fields in order: P, P0, n.
		fill(w, ".6", ".5", "100");
		select(w, "CIs (Normal Approx.)");
		select(w, "Critical Values (Z)");
		press(w, "Compute");
		String text = output("One Sample Proportion Test", "Critical/Tabled Values of z");
		assertEquals(0.05, number(text, "Std. Err.:"), 1e-4);
		assertEquals(2.0, number(text, "z:"), 1e-4);
		// .6 x 100 = 60.
		assertEquals(60, number(text, "Sample Freq.:"));
		// normal approximation and binomial p
		assertTrue(text.contains("p (2-tail):     0.0455") && text.contains("p (2-tail):     0.0569"), text);
		assertTrue(text.contains("95% CI: [0.504, 0.696]"), text);
		assertTrue(text.contains("Two-tailed test:     1.960     2.576"), text);
		// P = P0 = .5, n = 20: the one tail P(X <= 10) = .5881 holds the middle count; doubled it is capped at 1
		menu("Analyze", "Analysis of Frequency or Proportion", "One-Sample Proportion Test");
		w = window("One Sample Proportion");
		fill(w, ".5", ".5", "20");
		press(w, "Compute");
		text = output("n:                 20");
		// Searching from the last "Expected Freq.:" skips the first run's output, so the p found
		// belongs to the second run.
		assertEquals(1.0, number(text.substring(text.lastIndexOf("Expected Freq.:")), "p (2-tail):"), 1e-4);
	}

	@Test
	void oneSampleProportionOneTailAndBadInput()
	{
		menu("Analyze", "Analysis of Frequency or Proportion", "One-Sample Proportion Test");
		Window w = window("One Sample Proportion");
		fill(w, "1.4", ".5", "100");
		press(w, "Compute");
		assertTrue(answer("Bad Data", "OK").contains("valid proportion between 0 and 1"));
		// n = 5 is under 10.
		fill(w, ".4", ".5", "5");
		press(w, "Compute");
		assertTrue(answer("Bad Data", "OK").contains("valid N of 10 or more"));
		// P < P0 with P = .4, n = 100: z = -2, p = P(Z < -2) = .0228; binomial P(X <= 40) = .0284
		type(w, 2, "100");
		press(w, "P < P0");
		press(w, "Compute");
		String text = output("One Sample Proportion Test", "Alt. Hypothesis: P < P0");
		assertEquals(-2.0, number(text, "z:"), 1e-4);
		assertTrue(text.contains("p (1-tail):     0.0228") && text.contains("p (1-tail):     0.0284"), text);
		// P < P0 with P = .36 on the other side of P0 = .25, n = 50: P(X <= 18) = .9713;
		// critical P of Bin(50, .25): P(X <= 6) = .0194, P(X >= 20) = .0139 -> .120/.400
		menu("Analyze", "Analysis of Frequency or Proportion", "One-Sample Proportion Test");
		w = window("One Sample Proportion");
		fill(w, ".36", ".25", "50");
		press(w, "P < P0");
		select(w, "Critical Values (P)");
		press(w, "Compute");
		output("p (1-tail):     0.9713", "Two-tailed test:  0.120/0.400    0.080/0.440");
	}

	@Test
	void twoSampleProportionTest()
	{
		// .6 of 100 vs .5 of 100: pooled P .55, SE = sqrt(.55 * .45 * .02) = .0704, z = 1.4213,
		// p = .1552; 95% CI .1 +- 1.96 sqrt(.24/100 + .25/100) = [-.037, .237]
		menu("Analyze", "Analysis of Frequency or Proportion", "Two-Sample Proportion Test");
		Window w = window("Two Sample Proportions");
		// Fields in order: P1, n1, P2, n2.
		fill(w, ".6", "100", ".5", "100");
		select(w, "Confidence Intervals");
		press(w, "Compute");
		String text = output("Test of Two Sample Proportions", "95% CI");
		assertEquals(0.0704, number(text, "Std. Err.:"), 1e-4);
		assertEquals(1.4213, number(text, "z:"), 1e-4);
		assertEquals(0.1552, number(text, "p (2-tail):"), 1e-4);
		assertTrue(text.contains("95% CI: [-0.037, 0.237]"), text);
	}

	@Test
	void twoSampleProportionOneTailAndBadInput()
	{
		menu("Analyze", "Analysis of Frequency or Proportion", "Two-Sample Proportion Test");
		Window w = window("Two Sample Proportions");
		// A non-numeric proportion gets the same message as one out of range.
		fill(w, ".5", "100", "abc", "100");
		press(w, "Compute");
		assertTrue(answer("Bad Data", "OK").contains("valid proportion between 0 and 1"));
		fill(w, ".5", "100", ".6", "8");
		press(w, "Compute");
		assertTrue(answer("Bad Data", "OK").contains("valid N of 10 or more"));
		// P1 < P2 with .5 vs .6: z = -1.4213, p = P(Z < -1.4213) = .0776
		type(w, 3, "100");
		press(w, "P1 < P2");
		press(w, "Compute");
		String text = output("Test of Two Sample Proportions", "Alt. Hypothesis: P1 < P2");
		assertEquals(-1.4213, number(text, "z:"), 1e-4);
		assertEquals(0.0776, number(text, "p (1-tail):"), 1e-4);
	}

	@Test
	void permutationGoodnessOfFit()
	{
		// 6/2/3/1 against equal frequencies: chi2 4.6667, asymptotic p .1979, exact multinomial p .2609
		// (samples whose chi2 ties the observed one, summed in another order, count too);
		// 4000 random samples give an estimate within about .02 of it
		menu("Analyze", "Permutation and Randomization Tests", "Goodness of Fit Test");
		Window w = window("Step #1");
		fill(w, "Color", "4");
		press(w, "Next Step");
		w = window("Step #2");
		fill(w, "Red", "6", "Blue", "2", "Green", "3", "White", "1");
		press(w, "Compute");
		w = window("Goodness of Fit Test");
		type(w, 0, "4000");
		press(w, "Begin");
		String text = output("Permutation Test -- Goodness of Fit", "Estimated Probability");
		assertEquals(4.6667, number(text, "Chi Square:"), 1e-4);
		assertEquals(0.1979, number(text, "p (\u03c7\u00b2):"), 1e-4);
		assertEquals(4000, number(text, "Number of Random Permutations:"));
		double p = number(text, "Estimated Probability:");
		// The estimate's s.e. is sqrt(.26 x .74/4000) = .0069, so .03 is over four s.e.
		assertEquals(0.2609, p, 0.03, text);
		// The estimate is the count over 4000; 0.5 allows for rounding in the printed p.
		assertEquals(p * 4000, number(text, "# Critical Trials:"), 0.5);
	}

	@Test
	void permutationGoodnessOfFitOfNineCategories()
	{
		// nine equal frequencies: chi2 = 0, so every random sample is at least as extreme (p = 1)
		menu("Analyze", "Permutation and Randomization Tests", "Goodness of Fit Test");
		Window w = window("Step #1");
		fill(w, "Digit", "9");
		press(w, "Next Step");
		w = window("Step #2");
		for (int i = 0; i < 9; i++) {
			// Fields alternate name and count: 2i and 2i + 1.
			type(w, 2 * i, "d" + (i + 1));
			type(w, 2 * i + 1, "10");
		}
		press(w, "Compute");
		w = window("Goodness of Fit Test");
		type(w, 0, "200");
		press(w, "Begin");
		String text = output("Permutation Test -- Goodness of Fit", "Estimated Probability");
		assertEquals(8, number(text, "df:"));
		assertEquals(200, number(text, "# Critical Trials:"));
		assertEquals(1.0, number(text, "Estimated Probability:"), 1e-9);
	}

	@Test
	void permutationContingencyTable()
	{
		// 2 x 2 table 20 10 / 10 20: chi2 6.6667, asymptotic p .0098, Fisher (two-sided) .0194;
		// 5000 random tables give an estimate near .01
		menu("Analyze", "Permutation and Randomization Tests", "Contingency Table");
		Window w = window("Step #1");
		fill(w, "Gender", "Answer", "2", "2");
		press(w, "Next Step");
		w = window("Step #2");
		fill(w, "Yes", "No", "M", "20", "10", "F", "10", "20");
		press(w, "Compute");
		w = window("Contingency Test");
		type(w, 0, "5000");
		press(w, "Begin");
		String text = output("Permutations Test -- Contingency Table", "Estimated Probability");
		assertEquals(6.6667, number(text, "Chi Square:"), 1e-4);
		assertEquals(0.0098, number(text, "p (\u03c7\u00b2):"), 1e-4);
		assertEquals(0.3333, number(text, "Phi (\u03d5):"), 1e-4);
		assertEquals(5000, number(text, "Number of Random Permutations:"));
		double p = number(text, "Estimated Probability:");
		assertTrue(p > 0.004 && p < 0.022, text);
		// 2 x 3 table 2 5 1 / 1 1 1: chi2 .9167; tables with the same chi2 summed in another order
		// count too, so the exact p over all random tables is .7126
		fx(() -> out.clearOutput());
		menu("Analyze", "Permutation and Randomization Tests", "Contingency Table");
		w = window("Step #1");
		fill(w, "Gender", "Answer", "2", "3");
		press(w, "Next Step");
		w = window("Step #2");
		fill(w, "Yes", "No", "Maybe", "M", "2", "5", "1", "F", "1", "1", "1");
		press(w, "Compute");
		w = window("Contingency Test");
		type(w, 0, "5000");
		press(w, "Begin");
		text = output("Permutations Test -- Contingency Table", "Estimated Probability");
		assertEquals(0.9167, number(text, "Chi Square:"), 1e-4);
		// The same .03 tolerance as the goodness-of-fit estimate.
		assertEquals(0.7126, number(text, "Estimated Probability:"), 0.03, text);
	}
}
