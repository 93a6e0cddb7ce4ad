/*
 * Runs each ANOVA dialog on small hand-built data and checks the printed tables against the sums
 * of squares worked out in the comments. hasLine turns a label and its expected values into one
 * regular expression with whitespace between the tokens, so a check passes wherever that run
 * appears in the output, whatever the column spacing. dependentAndGroup, twoByTwoCells and
 * threeGroups set up the dialog steps and data that several tests share. The refusal tests answer
 * each message box and then check that the output area is still empty or shows the expected
 * descriptive rows.
 */
package org.jalsanor.Statistics;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.regex.Pattern;

import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Analyze > Analysis of Variance: one-factor CR and RM, two-factor RM and mixed. */
class AnovaTest
{
	/**
	 * Menu item texts, which must match the Analysis of Variance submenu exactly.
	 */
	private static final String CR1 = "One-Factor ANOVA for Completely Randomized (Between-Subjects) Design";
	private static final String RM1 = "One-Factor ANOVA for Repeated-Measures (Within-Subjects) Design";
	private static final String RM2 = "Two-Factor ANOVA for a Repeated-Measures Design";
	private static final String MX2 = "Two-Factor ANOVA for a Mixed Design";
	/**
	 * Serves as the variable names of the two-factor RM data and as the order in which
	 * twoByTwoCells fills the cells.
	 */
	private static final String[] CELLS = {"a1b1", "a1b2", "a2b1", "a2b2"};

	@BeforeEach
	void setUp()
	{
		start();
	}

	/** True when the text has the label followed (after blanks) by the values, blanks between them free. */
	private static boolean hasLine(String text, String label, String... values)
	{
		// For hasLine(t, "Total", "128.0000", "11") this builds \QTotal\E\s+\Q128.0000\E\s+\Q11\E.
		// Quoting keeps "." and "(" literal, \s+ needs at least one blank between tokens, and
		// find() accepts the run anywhere, even where more digits follow the last value.
		StringBuilder re = new StringBuilder(Pattern.quote(label));
		for (String v : values)
			re.append("\\s+").append(Pattern.quote(v));
		return Pattern.compile(re.toString()).matcher(text).find();
	}

	/** Variable in the first list moved to the dependent list, grouping variable set. */
	private static void dependentAndGroup(Window w, String group, String... dependent)
	{
		// The dependent variables go through the first arrow; the grouping variable is then picked
		// from the same list 0 and moved with the second arrow.
		pick(w, 0, dependent);
		pressNth(w, "===>", 0);
		pick(w, 0, group);
		pressNth(w, "===>", 1);
	}

	/** Walks the two-factor RM dialog from step 1 (factor names, 2 x 2) to step 3 and fills the cells in order. */
	private static Window twoByTwoCells(String... cells)
	{
		// Only the two factor names are typed; the level fields are left as they are, and step 2
		// is passed through without input.
		Window w = window("Step #1");
		type(w, 0, "task");
		type(w, 1, "time");
		press(w, "Next Step");
		w = window("Step #2");
		press(w, "Next Step");
		w = window("Step #3");
		// cells[i] fills the i-th cell, so passing fewer than four names leaves the last cells
		// without a variable.
		for (String v : cells) {
			pick(w, 0, v);
			press(w, "===>");
		}
		return w;
	}

	private static void threeGroups()
	{
		// a: 1,2,3,4 (mean 2.5, SS 5); b: 3,5,7,9 (mean 6, SS 20); c: 8,9,10,11 (mean 9.5, SS 5)
		data(new String[] {"y", "g"},
				new String[] {"1", "2", "3", "4", "3", "5", "7", "9", "8", "9", "10", "11"},
				new String[] {"a", "a", "a", "a", "b", "b", "b", "b", "c", "c", "c", "c"});
	}

	@Test
	void oneFactorCompletelyRandomized()
	{
		threeGroups();
		menu("Analyze", "Analysis of Variance", CR1);
		Window w = window("ANOVA");
		dependentAndGroup(w, "g", "y");
		select(w, "Effect Size Statistics");
		select(w, "HSD, Sheffe, Bonferroni");
		select(w, "Games-Howell Procedure");
		select(w, "Levene's Test");
		select(w, "Boxplots/CIs");
		press(w, "Compute");
		// Ticking all five options makes the effect size, post hoc, Levene and boxplot parts
		// appear, and the checks below read each of them.
		String text = output("One-Factor ANOVA for a Completely-Randomized Design", "Critical values for");
		// grand mean 6: SSb = 4*(3.5^2 + 0 + 3.5^2) = 98, SSw = 5 + 20 + 5 = 30; F = 49 / 3.3333 = 14.7
		assertTrue(hasLine(text, "Between", "98.0000", "2", "49.0000", "14.7000", "0.0015"), text);
		// Within mean square 30 / 9 = 3.3333 is the denominator of every F and HSD below.
		assertTrue(hasLine(text, "Within", "30.0000", "9", "3.3333"), text);
		assertTrue(hasLine(text, "Total", "128.0000", "11"), text);
		// eta^2 = 98/128; omega^2 = (98 - 2*3.3333)/(128 + 3.3333)
		assertTrue(text.contains("0.7656            0.6954"), text);
		// HSD = q(.05; 3, 9) 3.9485 * sqrt(3.3333/4); Scheffe = sqrt(2*3.3333/4) * sqrt(2 * F(.05; 2, 9) 4.2565)
		assertTrue(hasLine(text, "Tukey's HSD:", "3.6045", "4.9551"), text);
		assertTrue(hasLine(text, "Sheffe's S:", "3.7667"), text);
		// Games-Howell a-c: SE = sqrt(1.6667/4 * 2) = 0.913, q/sqrt2 = 7.668, df' = 6
		assertTrue(hasLine(text, "a", "c", "-7.00", "0.913", "7.668", "6.000", "0.001"), text);
		// a-b: SE = sqrt((1.6667 + 6.6667) / 4) = 1.443, 3.5 / 1.443 = 2.425, Welch df 2.0833^2 /
		// ((0.4167^2 + 1.6667^2) / 3) = 4.412, since the variances differ.
		assertTrue(hasLine(text, "a", "b", "-3.50", "1.443", "2.425", "4.412", "0.137"), text);
		// Levene on |x - mean|: a 1.5,.5,.5,1.5  b 3,1,1,3  c as a -> W = 2, p = .1911
		assertTrue(hasLine(text, "Based on Mean:", "2.0000", "0.1911"), text);
		// Boxplots/CIs opens a window of its own, found by its title.
		assertNotNull(window("Box Plots and CIs"));
	}

	@Test
	void oneFactorCompletelyRandomizedChecksGroups()
	{
		data(new String[] {"y", "one", "g"},
				new String[] {"1", "2", "3", "4", "5"},
				new String[] {"k", "k", "k", "k", "k"},
				new String[] {"a", "a", "a", "b", "b"});
		menu("Analyze", "Analysis of Variance", CR1);
		Window w = window("ANOVA");
		// "one" holds only k, so moving it to the grouping list is refused at once, before
		// Compute.
		dependentAndGroup(w, "one", "y");
		assertTrue(answer("Grouping Variable", "OK").contains("2 or more different values"));
		pick(w, 0, "g");
		pressNth(w, "===>", 1);
		press(w, "Compute");
		// g is accepted, but group b has two scores, below the three each group needs.
		assertTrue(answer("Low Sample Size", "OK").contains("sample size of 3 in each group"));
		press(w, "Cancel");
		assertTrue(closed("ANOVA"));
		// Neither refusal wrote any output.
		assertEquals("", fx(() -> out.getText()));
	}

	@Test
	void oneFactorRepeatedMeasures()
	{
		// subjects (rows) 3 5 7 / 2 4 8 / 4 6 6 / 5 7 9: means 3.5, 5.5, 7.5, grand mean 5.5
		// SStreat = 4*(4+0+4) = 32, SSsubj = 3*(0.25+2.25+0.25+4) = 9.6667, SStotal = 47, SSerror = 5.3333
		data(new String[] {"c1", "c2", "c3"},
				new String[] {"3", "2", "4", "5"}, new String[] {"5", "4", "6", "7"}, new String[] {"7", "8", "6", "9"});
		menu("Analyze", "Analysis of Variance", RM1);
		Window w = window("RM ANOVA");
		pick(w, 0, "c1", "c2", "c3");
		press(w, "===>");
		select(w, "Effect Size Statistics");
		select(w, "Post Hoc Tests");
		select(w, "Boxplots/CIs");
		press(w, "Compute");
		String text = output("One-Factor ANOVA for a Repeated-Measures Design", "Mean Differences");
		// F = 16 / (5.3333/6) = 18, p = .0029
		assertTrue(hasLine(text, "Treatment", "32.0000", "2", "16.0000", "18.0000", "0.0029"), text);
		assertTrue(hasLine(text, "Subject", "9.6667", "3"), text);
		// The error mean square 5.3333 / 6 = 0.8889 must appear as "0.89"; since only the prefix
		// is matched, more digits may follow.
		assertTrue(hasLine(text, "Error", "5.3333", "6", "0.89"), text);
		assertTrue(hasLine(text, "Total", "47.0000", "11"), text);
		// eta^2 = 32/47, partial 32/37.3333
		assertTrue(hasLine(text, "Eta Squared (r\u00b2) :", "0.6809", "0.8571"), text);
		// HSD = q(.05; 3, 6) 4.3392 * sqrt(0.8889/4)
		assertTrue(hasLine(text, "Tukey's HSD:", "2.0455", "2.9842"), text);
		assertNotNull(window("Box Plots and CIs"));
	}

	@Test
	void oneFactorRepeatedMeasuresDropsIncompleteRows()
	{
		// the 5th subject lacks c2 and is dropped (listwise): same table as the complete four
		data(new String[] {"c1", "c2", "c3"},
				new String[] {"3", "2", "4", "5", "9"}, new String[] {"5", "4", "6", "7", ""}, new String[] {"7", "8", "6", "9", "1"});
		menu("Analyze", "Analysis of Variance", RM1);
		Window w = window("RM ANOVA");
		pick(w, 0, "c1");
		press(w, "===>");
		press(w, "Compute");
		// One variable is below the two the design needs.
		assertTrue(answer("Variables not selected", "OK").contains("at least 2 variable(s)"));
		pick(w, 0, "c2", "c3");
		press(w, "===>");
		press(w, "Compute");
		assertTrue(answer("Missing Data", "OK").contains("listwise deletion"));
		String text = output("Repeated-Measures Design", "Total");
		// c1 reports n = 4 and mean (3 + 2 + 4 + 5) / 4 = 3.5, so the dropped row's 9 is not used.
		assertTrue(hasLine(text, "c1", "4", "3.5000"), text);
		assertTrue(hasLine(text, "Treatment", "32.0000", "2", "16.0000", "18.0000", "0.0029"), text);
	}

	@Test
	void twoFactorRepeatedMeasures()
	{
		// 3 subjects, cells a1b1 a1b2 a2b1 a2b2: 4 6 5 9 / 3 5 5 8 / 5 8 7 12 (grand mean 6.4167)
		// SS: task 18.75, time 30.0833, task x time 2.0833, subjects 16.1667, total 68.9167;
		// errors (x subjects): 0.5, 1.1667, 0.1667, each on 2 df
		data(CELLS, new String[] {"4", "3", "5"}, new String[] {"6", "5", "8"}, new String[] {"5", "5", "7"},
				new String[] {"9", "8", "12"});
		menu("Analyze", "Analysis of Variance", RM2);
		select(window("Step #1"), "Effect Size Statistics");
		select(window("Step #1"), "Show Line Chart");
		press(window("Step #1"), "Previous Step");
		// Step 1 is the first step, so Previous Step must not open the data organization window.
		assertFalse(titles().contains("Data Organization"), "no previous step");
		Window w = twoByTwoCells(CELLS);
		press(w, "Compute");
		String text = output("Two-Factor ANOVA for Repeated-Measures Design", "Effect Size");
		// Each factor has its own error term: task 18.75 / (0.5 / 2) = 75.
		assertTrue(hasLine(text, "task", "18.7500", "1", "18.7500", "75.0000", "0.0131"), text);
		assertTrue(hasLine(text, "Error", "0.5000", "2", "0.2500"), text);
		// time: 30.0833 / (1.1667 / 2) = 51.5714.
		assertTrue(hasLine(text, "time", "30.0833", "1", "30.0833", "51.5714", "0.0188"), text);
		assertTrue(hasLine(text, "Error", "1.1667", "2", "0.5833"), text);
		// Interaction: 2.0833 / (0.1667 / 2) = 25.
		assertTrue(hasLine(text, "Interaction", "2.0833", "1", "2.0833", "25.0000", "0.0377"), text);
		assertTrue(hasLine(text, "Error", "0.1667", "2", "0.0833"), text);
		assertTrue(hasLine(text, "Subjects", "16.1667", "2"), text);
		assertTrue(hasLine(text, "Total", "68.9167", "11"), text);
		// eta^2 = 18.75/68.9167, partial 18.75/19.25
		assertTrue(hasLine(text, "task:", "0.2721", "0.2675", "0.9740"), text);
		assertNotNull(window("Line Chart"));
	}

	@Test
	void twoFactorRepeatedMeasuresChecksLevelsAndBalance()
	{
		data(CELLS, new String[] {"4", "3", "5"}, new String[] {"6", "5", "8"}, new String[] {"5", "5", "7"},
				new String[] {"9", "8", "12", "10"});
		menu("Analyze", "Analysis of Variance", RM2);
		Window w = window("Step #1");
		// Field 2 takes the number of rows; a word is refused.
		type(w, 2, "two");
		press(w, "Next Step");
		assertTrue(answer("Input Error", "OK").contains("non-numeric data for the number of rows"));
		type(w, 2, "6");
		press(w, "Next Step");
		// 6 is past the limit of 5.
		assertTrue(answer("Input Error", "OK").contains("rows must be 5 or less"));
		type(w, 2, "");
		// a cell left without a variable gives its one message, no "Low Sample Size" after it
		w = twoByTwoCells("a1b1", "a1b2", "a2b1");
		press(w, "Compute");
		assertTrue(answer("Input Error", "OK").contains("select a variable for each cell"));
		settle();
		assertFalse(titles().contains("Low Sample Size"), titles());
		pick(w, 0, "a2b2");
		press(w, "===>");
		press(w, "Compute");
		// All four cells now have a variable, so the check moves on to a2b2's extra score.
		assertTrue(answer("Unbalanced Design", "OK").contains("equal and matched data"));
		settle();
		assertEquals("", fx(() -> out.getText()));
	}

	@Test
	void twoFactorMixed()
	{
		// groups a, b of 3 subjects; repeated factor t1 t2 t3. Grand mean 7.1667
		// SS: g 46.7222, subjects within g 12.4444 (4 df), time 49, g x time 1.4444,
		// time x subjects within g 10.8889 (8 df), total 120.5
		data(new String[] {"t1", "t2", "t3", "g"},
				new String[] {"3", "4", "2", "6", "8", "7"}, new String[] {"5", "7", "6", "7", "9", "11"},
				new String[] {"6", "8", "9", "10", "9", "12"}, new String[] {"a", "a", "a", "b", "b", "b"});
		menu("Analyze", "Analysis of Variance", MX2);
		Window w = window("ANOVA");
		dependentAndGroup(w, "g", "t1", "t2", "t3");
		select(w, "Line Chart");
		press(w, "Compute");
		// After Compute the dialog asks for a name for the repeated factor, which then labels its
		// row as time.
		Window in = window("Title for variables?");
		type(in, 0, "time");
		press(in, "OK");
		String text = output("Two-Factor ANOVA for a Mixed Design", "Total");
		// Cell a, t3 from 6, 8, 9: n 3, mean 7.6667, SD sqrt(4.6667 / 2) = 1.5275.
		assertTrue(hasLine(text, "a, t3", "3", "7.6667", "1.5275"), text);
		// F(g) = 46.7222 / 3.1111 = 15.0179; F(time) = 24.5 / 1.3611 = 18; F(g x time) = 0.7222 / 1.3611
		assertTrue(hasLine(text, "g", "46.7222", "1", "46.72", "15.0179", "0.0179"), text);
		// "3.11" matches the mean square 12.4444 / 4 = 3.1111 printed to any number of places.
		assertTrue(hasLine(text, "Error", "12.4444", "4", "3.11"), text);
		assertTrue(hasLine(text, "time", "49.0000", "2", "24.50", "18.0000", "0.0011"), text);
		assertTrue(hasLine(text, "Interaction", "1.4444", "2", "0.72", "0.5306", "0.6076"), text);
		assertTrue(hasLine(text, "Error", "10.8889", "8", "1.36"), text);
		assertTrue(hasLine(text, "Total", "120.5000", "17"), text);
		assertNotNull(window("Line Chart"));
	}

	@Test
	void twoFactorMixedAsksAboutUnbalancedGroups()
	{
		data(new String[] {"t1", "t2", "t3", "g"},
				new String[] {"3", "4", "2", "5", "6", "8", "7"}, new String[] {"5", "7", "6", "6", "7", "9", "11"},
				new String[] {"6", "8", "9", "7", "10", "9", "12"}, new String[] {"a", "a", "a", "a", "b", "b", "b"});
		menu("Analyze", "Analysis of Variance", MX2);
		Window w = window("ANOVA");
		dependentAndGroup(w, "g", "t1", "t2", "t3");
		press(w, "Compute");
		// Group a has four subjects and b three; answering No stops before the title prompt and
		// prints nothing.
		assertTrue(answer("Unbalanced Design", "No").contains("unequal n"));
		settle();
		assertFalse(titles().contains("Title for variables?"));
		assertEquals("", fx(() -> out.getText()));
		// run anyway: the descriptive statistics are shown for both groups
		menu("Analyze", "Analysis of Variance", MX2);
		w = window("ANOVA");
		dependentAndGroup(w, "g", "t1", "t2", "t3");
		press(w, "Compute");
		answer("Unbalanced Design", "Yes");
		Window in = window("Title for variables?");
		type(in, 0, "time");
		press(in, "OK");
		String text = output("Two-Factor ANOVA for a Mixed Design", "Total");
		// a, t1 from 3, 4, 2, 5: mean 3.5, SD sqrt(5 / 3) = 1.2910, with all four subjects of
		// group a kept.
		assertTrue(hasLine(text, "a, t1", "4", "3.5000", "1.2910"), text);
		assertTrue(hasLine(text, "b, t3", "3", "10.3333", "1.5275"), text);
	}

	@Test
	void twoFactorCompletelyRandomizedUnbalancedEffectSizes()
	{
		// cells: a1b1 2 3 4, a1b2 5 6, a2b1 4 5 6 7, a2b2 10 11 12; SStotal = 581 - 75²/12 = 112.25, SSE = 9.5
		data(new String[] {"A", "B", "score", "one", "text"},
				new String[] {"a1", "a1", "a1", "a1", "a1", "a2", "a2", "a2", "a2", "a2", "a2", "a2"},
				new String[] {"b1", "b1", "b1", "b2", "b2", "b1", "b1", "b1", "b1", "b2", "b2", "b2"},
				new String[] {"2", "3", "4", "5", "6", "4", "5", "6", "7", "10", "11", "12"},
				new String[] {"1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1", "1"},
				new String[] {"u", "v", "w", "u", "v", "w", "u", "v", "w", "u", "v", "w"});
		menu("Analyze", "Analysis of Variance", "Two-Factor ANOVA for a Completely Randomized Design");
		Window w = window("Specify Variables");
		String[] cols = {"A", "B", "score"};
		for (int i = 0; i < cols.length; i++) {
			// The i-th arrow moves cols[i], so A, B and score fill the three target lists in
			// order.
			pick(w, 0, cols[i]);
			pressNth(w, "===>", i);
		}
		// a variable refused after a choice leaves the chosen one in place
		String[] refused = {"one", "one", "text"};
		// Titles follow refused[] in order: one, with a single value, is refused as either factor,
		// and text is refused as the dependent.
		String[] titles = {"Levels of IV?", "Levels of IV?", "Non Numeric Data"};
		for (int i = 0; i < refused.length; i++) {
			pick(w, 0, refused[i]);
			pressNth(w, "===>", i);
			answer(titles[i], "OK");
		}
		select(w, "Type II SS");
		select(w, "Type III SS");
		select(w, "Effect Size Statistics");
		press(w, "Compute");
		// The output is read only after all three effect size headings are present.
		String text = output("Effect Size (Type I SS):", "Effect Size (Type II SS):", "Effect Size (Type III SS):");
		// overall eta² on the total SS for every type: Type I A 43.3929/112.25, Type II A 40.6613/112.25,
		// Type III A 45.1765/112.25
		assertTrue(hasLine(text.substring(text.indexOf("Effect Size (Type I SS):")), "A:", "0.3866"), text);
		assertTrue(hasLine(text.substring(text.indexOf("Effect Size (Type II SS):")), "A:", "0.3622"), text);
		assertTrue(hasLine(text.substring(text.indexOf("Effect Size (Type III SS):")), "A:", "0.4025"), text);
	}
}
