/*
 * Drives the Analyze > Non-Parametric Tests dialogs and checks each printed result, and the
 * columns each writes back, against small data sets worked by hand. A test loads a grid with data,
 * opens a dialog through menu and window, fills its variable slots with pick and the "===>"
 * buttons, and presses Compute. It then matches labelled numbers in the output text with hasLine
 * and reads written cells with cell. Most tests then call reset and load new data for a second
 * case. That case is either a statistic at the centre of its distribution, where the two-tailed
 * exact p must stop at 1, or a missing value that must drop a whole pair.
 */
package org.jalsanor.Statistics;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Pattern;

import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Analyze > Non-Parametric Tests. */
class NonParametricTest
{
	/**
	 * Submenu label shared by every menu call in this class.
	 */
	private static final String NP = "Non-Parametric Tests";

	@BeforeEach
	void setUp()
	{
		// Runs the harness start ahead of every test, before any data or menu call the test makes.
		start();
	}

	/** True when the text has the label followed (after blanks) by the values, blanks between them free. */
	private static boolean hasLine(String text, String label, String... values)
	{
		// The label is quoted literally, so characters such as (, ), %, Σ or ² in labels and
		// values never act as regex syntax. Each value is preceded by \s+, so at least one blank
		// or line break must separate the items. For example, hasLine(t, "a", "3", "7.0000")
		// compiles \Qa\E\s+\Q3\E\s+\Q7.0000\E.
		StringBuilder re = new StringBuilder(Pattern.quote(label));
		for (String v : values)
			re.append("\\s+").append(Pattern.quote(v));
		// find is unanchored, so the label may also match as the tail of a longer word or label.
		// The check passes if any place in the text carries the values after it.
		return Pattern.compile(re.toString()).matcher(text).find();
	}

	/** The XY dialog: first variable, then second. */
	private static void pair(Window w, String x, String y)
	{
		// Both names are picked from list 0. The first arrow button fills the first slot and the
		// second fills the second, so swapping x and y swaps the roles.
		pick(w, 0, x);
		pressNth(w, "===>", 0);
		pick(w, 0, y);
		pressNth(w, "===>", 1);
	}

	@Test
	void mannWhitneyU()
	{
		// a: 3 5 8, b: 6 9 10 12 -> ranks a 1 2 4 (W = 7), b 3 5 6 7 (21); U = 7 - 3*4/2 = 1
		// exact p = 2 P(U <= 1) = 2 * 2/35; Z = (6 - 1) / sqrt(3*4*8/12)
		data(new String[] {"y", "g", "g3"},
				new String[] {"3", "5", "8", "6", "9", "10", "12"},
				new String[] {"a", "a", "a", "b", "b", "b", "b"},
				new String[] {"a", "a", "a", "b", "b", "c", "c"});
		// Reaches the dialog through Analyze, NP, and then the item name.
		menu("Analyze", NP, "Wilcoxon W / Mann-Whitney U");
		Window w = window("MWU Test");
		pick(w, 0, "y");
		pressNth(w, "===>", 0);
		// g3 holds three values (a, b, c), so moving it into the grouping slot is refused at once,
		// before Compute.
		pick(w, 0, "g3");
		pressNth(w, "===>", 1);
		assertTrue(answer("Grouping Variable", "OK").contains("no more than 2 different values"));
		// g, with two values, goes into the same grouping slot that g3 was refused from.
		pick(w, 0, "g");
		pressNth(w, "===>", 1);
		// Critical Values adds the one-tailed critical U line checked below. Write Ranks to Data
		// adds the rank columns read by cell.
		select(w, "Critical Values");
		select(w, "Write Ranks to Data");
		press(w, "Compute");
		String text = output("Mann-Whitney U Test", "rank score");
		// Group a: n 3 and rank sum 7.0000. Group b: n 4 and rank sum 21.0000.
		assertTrue(hasLine(text, "a", "3", "7.0000"), text);
		assertTrue(hasLine(text, "b", "4", "21.0000"), text);
		assertTrue(hasLine(text, "Wilcoxon W:", "7.00"), text);
		assertTrue(hasLine(text, "Mann-Whitney U:", "1.00"), text);
		// 2 * 2/35 = 4/35 = 0.1143.
		assertTrue(hasLine(text, "p (2-tail):", "0.1143"), text);
		// Z = (6 - 1) / sqrt(8) = 5 / 2.8284 = 1.7678. The normal two-tailed p is then 0.0771.
		assertTrue(hasLine(text, "Z:", "1.7678"), text);
		assertTrue(hasLine(text, "p (Z) (2-tail):", "0.0771"), text);
		// P(U <= 0) = 1/35 <= .05 < P(U <= 1) = 2/35
		assertTrue(text.contains("one-tailed testing: U(3,4,0.05) = 0"), text);
		// y, g and g3 fill columns 0 to 2, so the first written column sits at index 3. The cells
		// below imply one rank column per group, each holding that group's ranks from row 0. Rank
		// 1 holds a's ranks 1 2 4, so cell(3, 2) is 4. Rank 2 holds b's ranks, so cell(4, 0) is 3,
		// the rank of 6.
		assertEquals("Rank 1", fx(() -> dm.getVariableName(3)));
		assertEquals("4.00", cell(3, 2));
		assertEquals("3.00", cell(4, 0));
		// U = 6 = 3*4/2 lies at the centre (ranks a 2 4 6): the two-tailed p is 1, not 2 P(U <= 6) = 40/35
		reset();
		data(new String[] {"y", "g"}, new String[] {"2", "4", "6", "1", "3", "5", "7"},
				new String[] {"a", "a", "a", "b", "b", "b", "b"});
		menu("Analyze", NP, "Wilcoxon W / Mann-Whitney U");
		w = window("MWU Test");
		pair(w, "y", "g");
		press(w, "Compute");
		text = output("Mann-Whitney U Test", "p (Z) (2-tail):");
		// a = 2 4 6 takes ranks 2 4 6 (W = 12), so U = 12 - 6 = 6.
		assertTrue(hasLine(text, "Mann-Whitney U:", "6.00"), text);
		assertTrue(hasLine(text, "p (2-tail):", "1.0000"), text);
	}

	@Test
	void signedRanksSkipsIncompletePairs()
	{
		// pairs (3rd lacks x2): d = 5 -2 3 8 1 6 -> ranks 4 2 3 6 1 5; negative sum 2, positive 19
		// exact p = 2 P(T <= 2) = 2 * 3/64; Z = (10.5 - 2) / sqrt(6*7*13/24)
		data(new String[] {"x1", "x2"},
				new String[] {"10", "5", "9", "8", "20", "4", "16"},
				new String[] {"5", "7", "", "5", "12", "3", "10"});
		menu("Analyze", NP, "Wilcoxon Signed Ranks Test");
		Window w = window("SR Test");
		pair(w, "x1", "x2");
		select(w, "Write the difference scores\n and signed ranks to the\ndata");
		press(w, "Compute");
		// The blank x2 cell leaves the two columns with unequal counts. The warning is answered
		// before the output appears.
		assertTrue(answer("Unequal n", "OK").contains("equal n"));
		String text = output("Wilcoxon Signed Ranks Test", "Diff Score");
		assertTrue(hasLine(text, "Sum of positive ranks:", "19.00"), text);
		assertTrue(hasLine(text, "Sum of negative ranks:", "2.00"), text);
		assertTrue(hasLine(text, "Wilcoxon T:", "2.00"), text);
		// n is 6: the incomplete third row is dropped and no difference is zero.
		assertTrue(hasLine(text, "n:", "6"), text);
		// 2 * 3/64 = 0.09375, printed as 0.0938.
		assertTrue(hasLine(text, "exact p (2-tail):", "0.0938"), text);
		// sqrt(22.75) = 4.7697, and 8.5 / 4.7697 = 1.7821.
		assertTrue(hasLine(text, "Z:", "1.7821"), text);
		assertTrue(hasLine(text, "p (Z) (2-tail):", "0.0747"), text);
		// Column 2 holds the differences, row 1 being 5 - 7 = -2 (four decimals). Column 3 holds
		// the signed ranks (three decimals).
		assertEquals("-2.0000", cell(2, 1));
		assertEquals("-2.000", cell(3, 1));
		// The dropped third row gets a blank difference. Row 4, 20 - 12 = 8, has the largest rank,
		// 6.
		assertEquals("", cell(2, 2));
		assertEquals("6.000", cell(3, 4));
		// the same pairs with the gap in x1: the last pair still counts
		reset();
		data(new String[] {"x1", "x2"},
				new String[] {"10", "5", "", "8", "20", "4", "16"},
				new String[] {"5", "7", "9", "5", "12", "3", "10"});
		menu("Analyze", NP, "Wilcoxon Signed Ranks Test");
		w = window("SR Test");
		pair(w, "x1", "x2");
		press(w, "Compute");
		assertTrue(answer("Unequal n", "OK").contains("equal n"));
		text = output("Wilcoxon Signed Ranks Test", "p (Z) (2-tail):");
		assertTrue(hasLine(text, "Sum of positive ranks:", "19.00"), text);
		// Pairing goes row by row, so the third row is dropped whichever column has the gap. Later
		// rows keep their partners, and the sums stay the same.
		assertTrue(hasLine(text, "n:", "6"), text);
		// d = 1 -2 -3 4: T = 5 = 4*5/4 lies at the centre: the exact p is 1, not 2 P(T <= 5) = 18/16
		reset();
		// Differences 1, -2, -3 and 4 take ranks 1 2 3 4. The negative sum 2 + 3 = 5 equals the
		// positive sum 1 + 4.
		data(new String[] {"x1", "x2"}, new String[] {"11", "8", "7", "14"}, new String[] {"10", "10", "10", "10"});
		menu("Analyze", NP, "Wilcoxon Signed Ranks Test");
		w = window("SR Test");
		pair(w, "x1", "x2");
		press(w, "Compute");
		text = output("Wilcoxon Signed Ranks Test", "p (Z) (2-tail):");
		assertTrue(hasLine(text, "Wilcoxon T:", "5.00"), text);
		assertTrue(hasLine(text, "exact p (2-tail):", "1.0000"), text);
	}

	@Test
	void signTestOneSample()
	{
		// against 10 (3rd value missing): 9 above, 1 below (9), 1 tie (the last);
		// exact p = 2 P(X <= 1 | 10, .5) = 2 * 11/1024; z = |2*1 + 1 - 10| / sqrt(10) = 2.2136
		data(new String[] {"x"}, new String[] {"12", "15", "", "9", "18", "20", "14", "22", "17", "11", "19", "10"});
		menu("Analyze", NP, "Sign Test (1 Sample)");
		Window w = window("One Sample");
		select(w, "x");
		press(w, "Compute");
		// Compute with the comparison field still empty is refused.
		assertTrue(answer("Bad Number", "OK").contains("comparison mean"));
		type(w, 0, "10");
		select(w, "Write signs back\nto the data");
		press(w, "Compute");
		String text = output("Sign Test", "Normal Approximation");
		// The percentages are over the 10 untied values (1/10 and 9/10). The missing value and the
		// tie are not counted.
		assertTrue(hasLine(text, "Negative Signs (X < 10.0):", "1", "(10.00%)"), text);
		assertTrue(hasLine(text, "Positive Signs (X > 10.0):", "9", "(90.00%)"), text);
		assertTrue(hasLine(text, "Ties:          (X = 10.0):", "1"), text);
		// 2 * 11/1024 = 22/1024 = 0.0215.
		assertTrue(hasLine(text, "Binomial Probability (2-tailed):", "0.0215"), text);
		assertTrue(hasLine(text, "z:", "2.2136"), text);
		assertTrue(hasLine(text, "p (2-tailed):", "0.0269"), text);
		// A successful Compute closes the dialog, so the second run below must reopen it.
		assertTrue(closed("One Sample"));
		// Column 0 is x, so the sign column lands at index 1. Row 0 (12) gives +, the missing row
		// 2 gives a blank, row 3 (9) gives - and row 11 (10) gives 0.
		assertEquals("Sign", fx(() -> dm.getVariableName(1)));
		assertEquals("+", cell(1, 0));
		assertEquals("", cell(1, 2));
		assertEquals("-", cell(1, 3));
		assertEquals("0", cell(1, 11));
		// against 15: 5 above, 5 below lie at the centre: the exact p is 1, not 2 P(X <= 5 | 10, .5) = 1.2461
		fx(() -> out.clearOutput());
		menu("Analyze", NP, "Sign Test (1 Sample)");
		w = window("One Sample");
		select(w, "x");
		type(w, 0, "15");
		press(w, "Compute");
		text = output("Sign Test", "Normal Approximation");
		// Against 15: 18 20 22 17 19 lie above, 12 9 14 11 10 lie below, and 15 itself ties.
		assertTrue(hasLine(text, "Negative Signs (X < 15.0):", "5"), text);
		assertTrue(hasLine(text, "Binomial Probability (2-tailed):", "1.0000"), text);
	}

	@Test
	void signTestRelatedSamples()
	{
		// pairs (4th lacks x2): + - + . + + + 0 -> 5 positive, 1 negative, 1 tie
		// exact p = 2 P(X <= 1 | 6, .5) = 2 * 7/64; z = (2*1 + 1 - 6) / sqrt(6) = -1.2247
		data(new String[] {"x1", "x2"},
				new String[] {"10", "5", "8", "9", "20", "4", "16", "7"},
				new String[] {"5", "7", "5", "", "12", "3", "10", "7"});
		menu("Analyze", NP, "Sign Test (2 Related Samples)");
		Window w = window("Sign Test");
		pair(w, "x1", "x2");
		select(w, "Write the signs\nto the data");
		press(w, "Compute");
		// The blank fourth x2 cell gives unequal column counts, so the warning must be answered
		// first.
		assertTrue(answer("Unequal n", "OK").contains("equal n"));
		String text = output("Sign Test", "Normal Approximation");
		assertTrue(hasLine(text, "Negative Signs (x1 < x2):", "1"), text);
		// 5 of the 6 untied pairs, which is 83.33%.
		assertTrue(hasLine(text, "Positive Signs (x1 > x2):", "5", "(83.33%)"), text);
		assertTrue(hasLine(text, "Ties:          (x1 = x2):", "1"), text);
		// 2 * 7/64 = 0.21875, shown as 0.2188. This z keeps its sign, unlike the one-sample case,
		// and p (2-tailed) 0.2207 comes from its size.
		assertTrue(hasLine(text, "Binomial Probability (2-tailed):", "0.2188"), text);
		assertTrue(hasLine(text, "z:", "-1.2247"), text);
		assertTrue(hasLine(text, "p (2-tailed):", "0.2207"), text);
		// The written signs are in column 2: row 1 (5 < 7) gives -, the gap row 3 gives a blank,
		// and row 7 (7 = 7) gives 0.
		assertEquals("-", cell(2, 1));
		assertEquals("", cell(2, 3));
		assertEquals("0", cell(2, 7));
		// the same pairs with the gap in x1: the last pair (a tie) still counts
		reset();
		data(new String[] {"x1", "x2"},
				new String[] {"10", "5", "8", "", "20", "4", "16", "7"},
				new String[] {"5", "7", "5", "9", "12", "3", "10", "7"});
		menu("Analyze", NP, "Sign Test (2 Related Samples)");
		w = window("Sign Test");
		pair(w, "x1", "x2");
		press(w, "Compute");
		assertTrue(answer("Unequal n", "OK").contains("equal n"));
		text = output("Sign Test", "Normal Approximation");
		assertTrue(hasLine(text, "Positive Signs (x1 > x2):", "5"), text);
		assertTrue(hasLine(text, "Ties:          (x1 = x2):", "1"), text);
		// 2 positive, 2 negative lie at the centre: the exact p is 1, not 2 P(X <= 2 | 4, .5) = 1.375
		reset();
		// Pairs (1,2), (2,1), (3,4) and (4,3) alternate -, +, -, +.
		data(new String[] {"x1", "x2"}, new String[] {"1", "2", "3", "4"}, new String[] {"2", "1", "4", "3"});
		menu("Analyze", NP, "Sign Test (2 Related Samples)");
		w = window("Sign Test");
		pair(w, "x1", "x2");
		press(w, "Compute");
		text = output("Sign Test", "Normal Approximation");
		assertTrue(hasLine(text, "Positive Signs (x1 > x2):", "2"), text);
		assertTrue(hasLine(text, "Binomial Probability (2-tailed):", "1.0000"), text);
	}

	@Test
	void kruskalWallace()
	{
		// ranks a 1-3, b 4-6, c 7-9: R = 6, 15, 24; H = 12/(9*10) * (36+225+576)/3 - 3*10 = 7.2, p = e^-3.6
		data(new String[] {"y", "g"},
				new String[] {"2.5", "3.1", "1.0", "4.2", "6.0", "5.5", "9", "7.7", "8.1"},
				new String[] {"a", "a", "a", "b", "b", "b", "c", "c", "c"});
		menu("Analyze", NP, "Kruskal-Wallace Test");
		Window w = window("KW Test");
		pick(w, 0, "y");
		pressNth(w, "===>", 0);
		// Compute with only the dependent variable in place is refused, and the message asks for
		// at least 2 variables.
		press(w, "Compute");
		assertTrue(answer("Variable Selection", "OK").contains("at least 2 variable(s)"));
		pick(w, 0, "g");
		pressNth(w, "===>", 1);
		select(w, "Write Ranks to Data");
		press(w, "Compute");
		String text = output("Kruskal-Wallace Test", "rank score");
		// Group c: n 3 and rank sum 24.
		assertTrue(hasLine(text, "c", "3", "24.0000"), text);
		assertTrue(hasLine(text, "Chi-Square:", "7.2000"), text);
		// df is the number of groups minus 1, so 3 - 1 = 2.
		assertTrue(hasLine(text, "df:", "2"), text);
		// For df 2 the chi-square tail is e^(-H/2) = e^-3.6 = 0.0273.
		assertTrue(hasLine(text, "p:", "0.0273"), text);
		// y and g fill columns 0 and 1, and one rank column per group follows, so Rank 3 (group c)
		// is at index 4. Its rows list c's ranks from the top: 9 (9), 7 (7.7), 8 (8.1), so row 1
		// is 7.
		assertEquals("Rank 3", fx(() -> dm.getVariableName(4)));
		assertEquals("7.00", cell(4, 1));
	}

	@Test
	void friedman()
	{
		// ranks within rows: 1 2 3 / 1 3 2 / 1 2 3 / 2 1 3 -> R = 5, 8, 11
		// chi-square = 12/(4*3*4) * (25+64+121) - 3*4*4 = 4.5, p = e^-2.25
		data(new String[] {"c1", "c2", "c3"},
				new String[] {"1", "4", "2", "8"}, new String[] {"2", "9", "5", "6"}, new String[] {"3", "5", "7", "9"});
		menu("Analyze", NP, "Friedman's Test");
		Window w = window("Friedmans Test");
		pick(w, 0, "c1");
		// The Friedman dialog has a single arrow button, so the plain press form is used.
		press(w, "===>");
		// A single chosen column is refused with the same "at least 2" message.
		press(w, "Compute");
		assertTrue(answer("Variables not selected", "OK").contains("at least 2 variable(s)"));
		pick(w, 0, "c2", "c3");
		press(w, "===>");
		select(w, "Write Ranks to Data");
		press(w, "Compute");
		String text = output("Friedman's Test", "rank score");
		// Columns c1 and c2 each carry n 4 and their rank sums 5 and 8.
		assertTrue(hasLine(text, "c1", "4", "5.0000"), text);
		assertTrue(hasLine(text, "c2", "4", "8.0000"), text);
		assertTrue(hasLine(text, "Chi-Square:", "4.5000"), text);
		// e^-2.25 = 0.1054, the chi-square tail for df 2.
		assertTrue(hasLine(text, "p:", "0.1054"), text);
		// The written rank columns follow c1 to c3, one per variable, so column 4 holds c2's
		// ranks. Its row 1 (9 in 4 9 5) ranks 3, and its row 3 (6 in 8 6 9) ranks 1.
		assertEquals("3.00", cell(4, 1));
		assertEquals("1.00", cell(4, 3));
		// tied rows 1 1 2 -> 1.5 1.5 3: R = 5.5, 6.5, 12; 12/48 * 216.5 - 48 = 6.125,
		// corrected by 1 - (2^3 - 2)/(4*3*(9 - 1)) = .9375 to 6.5333, p = e^-3.2667
		reset();
		data(new String[] {"c1", "c2", "c3"},
				new String[] {"1", "1", "1", "2"}, new String[] {"1", "2", "2", "1"}, new String[] {"2", "3", "3", "3"});
		menu("Analyze", NP, "Friedman's Test");
		w = window("Friedmans Test");
		pick(w, 0, "c1", "c2", "c3");
		press(w, "===>");
		press(w, "Compute");
		text = output("Friedman's Test", "p:");
		assertTrue(hasLine(text, "Chi-Square:", "6.5333"), text);
		// e^-3.2667 = 0.0381.
		assertTrue(hasLine(text, "p:", "0.0381"), text);
	}

	@Test
	void spearman()
	{
		// ranks d = -1 1 -1 1 0: sum d^2 = 4, rho = 1 - 6*4/(5*24) = 0.8
		// exact p = 2 P(S <= 4) = 2 * 8/120 (S = 0: 1 order, 2: 4 adjacent swaps, 4: 3 double swaps)
		// Pearson r of the ranks 0.8: t = 0.8 sqrt(3)/0.6, p(df 3) = .1041
		data(new String[] {"x", "y", "z"},
				new String[] {"1.5", "2.5", "3.5", "4.5", "5.5"}, new String[] {"20", "10", "40", "30", "50"},
				new String[] {"1", "2", "3", "4", "5"});
		menu("Analyze", NP, "Spearman Correlation");
		Window w = window("Spearman Corr");
		// Three chosen variables are refused, since the test takes exactly two.
		pick(w, 0, "x", "y", "z");
		press(w, "===>");
		press(w, "Compute");
		assertTrue(answer("Variables not selected", "OK").contains("no more than 2 variables"));
		// Reset empties the chosen list, so x and y can be chosen afresh.
		press(w, "Reset");
		pick(w, 0, "x", "y");
		press(w, "===>");
		select(w, "Write Ranks and\nDifference Scores\nto Data");
		press(w, "Compute");
		String text = output("Spearman Correlation", "Variables: Rank_X");
		// The label is Σ, D and ² written as Unicode escapes.
		assertTrue(hasLine(text, "\u03a3D\u00b2:", "4.00"), text);
		assertTrue(hasLine(text, "Spearman's rho:", "0.8000"), text);
		// 2 * 8/120 = 16/120 = 0.1333.
		assertTrue(hasLine(text, "exact p (2-tail):", "0.1333"), text);
		// t = 0.8 * 1.7321 / 0.6 = 2.3094 on df 3, which gives 0.1041.
		assertTrue(hasLine(text, "p(2-tail):", "0.1041"), text);
		// After x, y and z (0 to 2), the squared difference column is written at index 6. Column 5
		// holds the rank differences: row 0 is rank 1 - rank 2 = -1, and row 1 squared is 1.
		assertEquals("Diff\u00b2", fx(() -> dm.getVariableName(6)));
		assertEquals("-1.00", cell(5, 0));
		assertEquals("1.00", cell(6, 1));
		// d = -1 -3 0 3 1: sum d^2 = 20, rho = 0 lies at the centre: the exact p is 1
		reset();
		// Ranks of y are 2 5 3 1 4 against 1 to 5, so the sum of d² is 20 and rho = 1 - 120/120 =
		// 0.
		data(new String[] {"x", "y"}, new String[] {"1", "2", "3", "4", "5"}, new String[] {"2", "5", "3", "1", "4"});
		menu("Analyze", NP, "Spearman Correlation");
		w = window("Spearman Corr");
		pick(w, 0, "x", "y");
		press(w, "===>");
		press(w, "Compute");
		text = output("Spearman Correlation", "p(2-tail):");
		assertTrue(hasLine(text, "Spearman's rho:", "0.0000"), text);
		assertTrue(hasLine(text, "exact p (2-tail):", "1.0000"), text);
		// a gap in y: no rho from ranks paired out of step
		reset();
		data(new String[] {"x", "y"}, new String[] {"1", "2", "3", "4", "5"}, new String[] {"2", "", "3", "1", "4"});
		menu("Analyze", NP, "Spearman Correlation");
		w = window("Spearman Corr");
		pick(w, 0, "x", "y");
		press(w, "===>");
		press(w, "Compute");
		// The blank y cell makes the counts unequal, and the warning is answered.
		assertTrue(answer("Unequal n", "OK").contains("equal n"));
		settle();
		// No result is printed after the warning, so the trimmed output is empty.
		assertEquals("", fx(() -> out.getText()).trim());
	}
}
