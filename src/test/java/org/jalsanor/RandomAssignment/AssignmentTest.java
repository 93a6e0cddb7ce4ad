/*
 * Tests the random-assignment designs by opening each design window from the Probability menu,
 * typing group and participant counts into its fields, then sending the plan to the output and to
 * the data grid. Since assignments are random, checks compare group sizes, per-cell counts and
 * whether each order is a permutation, not exact draws. The output text is parsed line by line
 * into words, integers and tallies. Before any "Send to Data", a six-variable data set is loaded
 * so the plan's columns are expected from index 6 on. Each test calls start first.
 */
package org.jalsanor.RandomAssignment;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Probability > Generate Random Assignment Plans for Experiments and its designs:
 * one-factor CR, two-factor CR, one-factor within-subjects with its counterbalancing
 * orders, including the Latin square.
 */
class AssignmentTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	/**
	 * Both completely-randomized designs open a window titled "CR Design", so the button pressed
	 * in "Random Plans", not the title, decides which design is tested.
	 */
	private static Window design(String button, String title)
	{
		menu("Probability", "Generate Random Assignment Plans for Experiments");
		Window plans = window("Random Plans");
		press(plans, button);
		return window(title);
	}

	/** The words after the label on the first output line holding it. */
	private static List<String> words(String text, String label)
	{
		// Only the first matching line is used; a line such as "Participant:  1 2 3" gives [1, 2,
		// 3]. The result is a new ArrayList, so callers may change it.
		for (String line : text.split("\n"))
			if (line.contains(label))
				return new ArrayList<>(Arrays.asList(line.substring(line.indexOf(label) + label.length()).trim().split("\\s+")));
		// The whole output goes into the failure message, so a missing label shows what was
		// printed instead.
		throw new AssertionError("no " + label + " in\n" + text);
	}

	private static List<Integer> ints(String line)
	{
		List<Integer> v = new ArrayList<>();
		// Every run of digits counts, labels included: "Cell A2B2: 3 7 11" gives [2, 2, 3, 7, 11].
		Matcher m = Pattern.compile("\\d+").matcher(line);
		while (m.find())
			v.add(Integer.parseInt(m.group()));
		return v;
	}

	private static Map<String, Integer> tally(List<String> values)
	{
		Map<String, Integer> n = new HashMap<>();
		// Each value adds one to its count, so [1, 2, 1] tallies to {1=2, 2=1}.
		for (String v : values)
			n.merge(v, 1, Integer::sum);
		return n;
	}

	/** A data set of 6 variables, so the plan's columns go past the grid's first 6 columns. */
	private static void sixVariables()
	{
		String[] one = {"1"};
		data(new String[] {"a", "b", "c", "d", "e", "f"}, one, one, one, one, one, one);
	}

	@Test
	void oneFactorCompletelyRandomizedPlan()
	{
		Window w = design("One-Factor, Completely-Randomized Design", "CR Design");
		type(w, 0, "3");
		type(w, 1, "2");
		press(w, "Send to Output");
		String o = output("Experimental Design -- One-Factor Completely-Randomized", "Group #3:");
		assertTrue(o.contains("Number of experimental groups: 3"));
		assertTrue(o.contains("Number of participants in each group: 2"));
		assertEquals(List.of("1", "2", "3", "4", "5", "6"), words(o, "Participant:"));
		List<String> groups = words(o, "Experimental Group:");
		// Three groups of two: the assignment line must name each group exactly twice.
		assertEquals(Map.of("1", 2, "2", 2, "3", 2), tally(groups));
		// the membership lists agree with the assignment line
		String[] lines = o.split("\n");
		// For group g, the search finds its "Group #g:" heading, then the next "Participants:"
		// line; each participant p listed there must be g at index p - 1 of the assignment line.
		for (int g = 1; g <= 3; g++) {
			int i = 0;
			while (!lines[i].contains("Group #" + g + ":"))
				i++;
			while (!lines[i].contains("Participants:"))
				i++;
			for (int p : ints(lines[i]))
				assertEquals(String.valueOf(g), groups.get(p - 1));
		}
		sixVariables();
		press(w, "Send to Data");
		settle();
		// variable names are cut to 10 characters
		assertEquals("Participan", fx(() -> dm.getVariableName(6)));
		assertEquals("Condition", fx(() -> dm.getVariableName(7)));
		List<String> cond = new ArrayList<>();
		// Rows 0 to 5 hold participants 1 to 6 in column 6 and their conditions in column 7.
		for (int r = 0; r < 6; r++) {
			assertEquals(String.valueOf(r + 1), cell(6, r));
			cond.add(cell(7, r));
		}
		assertEquals(Map.of("1", 2, "2", 2, "3", 2), tally(cond));
	}

	@Test
	void twoFactorCompletelyRandomizedPlan()
	{
		Window w = design("Two-Factor, Completely-Randomized Design", "CR Design");
		type(w, 0, "2");
		type(w, 1, "2");
		type(w, 2, "3");
		press(w, "Send to Output");
		String o = output("Experimental Design -- Two-Factor Completely Randomized", "Cell A2B2:");
		assertTrue(o.contains("Number of levels of Factor A: 2"));
		assertTrue(o.contains("Number of participants in each group: 3"));
		// 12 participants, ten to a line
		List<String> cells = new ArrayList<>();
		List<Integer> ppts = new ArrayList<>();
		// The participant and group lines wrap, so every line holding a label is read and the
		// pieces are joined, rather than calling words once.
		for (String line : o.split("\n")) {
			if (line.contains("Experimental Group:"))
				cells.addAll(words(line, "Experimental Group:"));
			if (line.contains("Participant:"))
				ppts.addAll(ints(line));
		}
		// Two levels of A times two of B times three per cell gives twelve participants.
		assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), ppts);
		assertEquals(Map.of("A1B1", 3, "A1B2", 3, "A2B1", 3, "A2B2", 3), tally(cells));
		sixVariables();
		press(w, "Send to Data");
		settle();
		assertEquals("Factor A", fx(() -> dm.getVariableName(7)));
		assertEquals("Factor B", fx(() -> dm.getVariableName(8)));
		List<String> ab = new ArrayList<>();
		// Each row's two factor columns are rebuilt into a cell name like "A1B2" to match the
		// output's tally.
		for (int r = 0; r < 12; r++)
			ab.add("A" + cell(7, r) + "B" + cell(8, r));
		assertEquals(Map.of("A1B1", 3, "A1B2", 3, "A2B1", 3, "A2B2", 3), tally(ab));
	}

	@Test
	void withinSubjectsAllAndRandomOrderings()
	{
		Window w = design("One-Factor, Within-Subjects Design", "RM Design");
		type(w, 0, "8");
		type(w, 1, "3");
		// all 3! = 6 orders in lexicographic order, then round again
		press(w, "Send to Output");
		String o = output("Experimental Design -- One-Factor Repeated-Measures", "Treatment Order:");
		assertTrue(o.contains("Total number of oderings possible: 6"));
		assertTrue(o.contains("Number of orderings used in this study: 6"));
		// Eight participants cycle through the six orders, so the seventh and eighth get 123 and
		// 132 again.
		assertEquals(List.of("123", "132", "213", "231", "312", "321", "123", "132"), words(o, "Treatment Order:"));
		sixVariables();
		press(w, "Send to Data");
		settle();
		assertEquals("Condition", fx(() -> dm.getVariableName(7)));
		// Row 3 is the fourth participant, order 231; row 7 is the eighth, order 132.
		assertEquals("231", cell(7, 3));
		assertEquals("132", cell(7, 7));
		// random orders: each is an ordering of 1 2 3
		fx(() -> out.clearOutput());
		select(w, "Random orderings");
		press(w, "Send to Output");
		o = output("Assignment plan: Random orderings", "Treatment Order:");
		List<String> orders = words(o, "Treatment Order:");
		assertEquals(8, orders.size());
		for (String s : orders) {
			// Sorting an order's digits to "123" proves it is some ordering of the three
			// treatments, whichever it is.
			char[] c = s.toCharArray();
			Arrays.sort(c);
			assertEquals("123", new String(c));
		}
	}

	@Test
	void latinSquarePlan()
	{
		Window w = design("One-Factor, Within-Subjects Design", "RM Design");
		type(w, 0, "8");
		type(w, 1, "4");
		select(w, "Latin-Square design");
		press(w, "Send to Output");
		String o = output("Assignment plan: Latin Square", "Treatment Order:");
		String[] lines = o.split("\n");
		int i = 0;
		while (!lines[i].contains("Latin Square"))
			i++;
		int[][] sq = new int[4][];
		for (int r = 0; r < 4; r++) {
			List<Integer> v = ints(lines[i + r]);
			// Only the last four integers of each row line are kept, so digits in a row label are
			// skipped.
			sq[r] = v.subList(v.size() - 4, v.size()).stream().mapToInt(Integer::intValue).toArray();
		}
		// every row and every column holds 1..4 once
		for (int r = 0; r < 4; r++) {
			int[] row = sq[r].clone(), col = {sq[0][r], sq[1][r], sq[2][r], sq[3][r]};
			Arrays.sort(row);
			Arrays.sort(col);
			assertArrayEquals(new int[] {1, 2, 3, 4}, row);
			assertArrayEquals(new int[] {1, 2, 3, 4}, col);
		}
		// participants take the rows in turn
		List<String> orders = words(o, "Treatment Order:");
		for (int p = 0; p < 8; p++) {
			// Participant p takes row p % 4, so participants 4 to 7 repeat rows 0 to 3.
			int[] row = sq[p % 4];
			assertEquals("" + row[0] + row[1] + row[2] + row[3], orders.get(p));
		}
	}

	@Test
	void wordsInsteadOfNumbersMakeNoPlan()
	{
		Window w = design("One-Factor, Completely-Randomized Design", "CR Design");
		type(w, 0, "three");
		type(w, 1, "2");
		press(w, "Send to Output");
		press(w, "Send to Data");
		press(w, "Done");
		assertTrue(closed("CR Design"));
		w = design("Two-Factor, Completely-Randomized Design", "CR Design");
		type(w, 0, "2");
		type(w, 1, "2");
		type(w, 2, "");
		press(w, "Send to Output");
		press(w, "Done");
		assertTrue(closed("CR Design"));
		w = design("One-Factor, Within-Subjects Design", "RM Design");
		type(w, 0, "eight");
		type(w, 1, "3");
		press(w, "Send to Output");
		press(w, "Send to Data");
		press(w, "Done");
		assertTrue(closed("RM Design"));
		// Waits for pending work so the blank output and zero variables reflect all the presses
		// above.
		settle();
		assertEquals("", fx(() -> out.getText()).trim());
		assertEquals(0, (int) fx(() -> dm.getCurrentVariables()));
	}
}
