/*
 * Drives the Data menu dialogs through the shared harness and checks the grid afterwards. Most
 * tests load columns with data(), open a menu item, press the action once with too little chosen
 * to check the refusal message, then make the choices. They then check that the dialog closed and
 * what values and names the new or changed columns hold. The private helpers read a column back as
 * a list, tick one of two check boxes with the same text, and set a rounding choice box, with each
 * control change run through fx().
 */
package org.jalsanor.Base.DataOps;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Data menu: Sort … Add a Range of Numbers, Stack or Code Data. */
class DataMenuTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	/** The texts of rows 0..n-1 of a grid column. */
	private static List<String> col(int c, int n)
	{
		// Reads rows 0..n-1 of column c one at a time with cell(column, row); rows past a column's
		// data are expected as "" by the tests that read them.
		List<String> l = new ArrayList<>();
		for (int i = 0; i < n; i++)
			l.add(cell(c, i));
		return l;
	}

	/** Ticks the n-th check box (0 = first) with this text: for windows with two variable lists. */
	private static void tickNth(Window w, String text, int n)
	{
		// Keeps every check box whose text matches, in the order nodes() returns them, so n picks
		// which of the two lists is meant; tickNth(w, "x", 1) ticks the second "x".
		List<CheckBox> found = new ArrayList<>();
		for (CheckBox cb : nodes(w, CheckBox.class))
			if (text.equals(cb.getText()))
				found.add(cb);
		// found.get(n) throws when fewer than n + 1 boxes carry the text, failing the test at this
		// point.
		fx(() -> found.get(n).setSelected(true));
	}

	/** Chooses the value in the n-th ChoiceBox (rounding) of the window. */
	@SuppressWarnings("unchecked")
	private static void round(Window w, int n, int value)
	{
		// n counts choice boxes in nodes() order, 0 being the first; the int is boxed so it is
		// matched against the items by equality.
		fx(() -> ((ChoiceBox<Object>) nodes(w, ChoiceBox.class).get(n)).getSelectionModel().select((Object) value));
	}

	@Test
	void sortRowsByKeyLowToHigh()
	{
		// a blank in a numeric key is no text: sorted as numbers, first
		data(new String[] {"name", "x"}, new String[] {"d", "a", "b", "c"}, new String[] {"12", "", "3", "5"});
		menu("Data", "Sort Variables");
		Window w = window("Sort Data");
		press(w, "Sort");	// no sorting key chosen
		assertTrue(answer("Key not selected", "OK").contains("You must select one variable as the sorting key."));
		// Low to high on x moves whole rows, so name follows its x: a (blank) first, then b (3), c
		// (5) and d (12).
		select(w, "Sort From Low to High");
		// Index 1 is the second "x" box, the one in the key list.
		tickNth(w, "x", 1);
		press(w, "Sort");
		assertTrue(closed("Sort Data"));
		assertEquals(List.of("a", "b", "c", "d"), col(0, 4));
		// Compared as text, "12" would sort before "3"; 3, 5, 12 shows a numeric order with the
		// blank first.
		assertEquals(List.of("", "3", "5", "12"), col(1, 4));
		// each variable on its own, high to low: x as numbers though the first variable is text
		menu("Data", "Sort Variables");
		w = window("Sort Data");
		// The label holds a newline, so the text passed must include the \n.
		select(w, "Sort Values Within Each\nVariable Independently");
		press(w, "Sort");
		assertTrue(closed("Sort Data"));
		// Sorted high to low on its own, x now has the blank last.
		assertEquals(List.of("12", "5", "3", ""), col(1, 4));
	}

	@Test
	void randomizeShufflesAllRowsAndLowToHighFreesTheKeyList()
	{
		// the first variable has one score: all 12 rows of b are shuffled, rows kept together
		List<String> b = List.of("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12");
		// a has one value and b has twelve, so only row 0 of a is filled.
		data(new String[] {"a", "b"}, new String[] {"7"}, b.toArray(new String[0]));
		menu("Data", "Sort Variables");
		Window w = window("Sort Data");
		select(w, "Randomize The Order");
		select(w, "Sort From Low to High");	// a key can be chosen again
		List<CheckBox> key = new ArrayList<>();
		for (CheckBox cb : nodes(w, CheckBox.class))
			if ("b".equals(cb.getText()))
				key.add(cb);
		// Going back from Randomize to Low to High must enable the b box in the key list again.
		assertFalse(fx(() -> key.get(1).isDisabled()));
		select(w, "Randomize The Order");
		press(w, "Sort");
		assertTrue(closed("Sort Data"));
		List<String> shuffled = col(1, 12);
		// 12 values have 12! = 479001600 orders, so a shuffle that leaves b unchanged is too
		// unlikely to expect.
		assertNotEquals(b, shuffled);
		// A numeric sort brings back 1..12, so no value was lost or duplicated; a text sort would
		// give 1, 10, 11, 12, 2, …
		assertEquals(b, shuffled.stream().sorted((p, q) -> Integer.parseInt(p) - Integer.parseInt(q)).toList());
		// The 7 in a's only row must sit beside b's 1, its partner from row 0, which shows that
		// rows moved as units.
		assertEquals("7", cell(0, shuffled.indexOf("1")));
	}

	@Test
	void linearTransformVariableTimesConstant()
	{
		data(new String[] {"x"}, new String[] {"1", "2.5", "", "4"});
		menu("Data", "Linear Transformations");
		Window w = window("Linear Functions");
		press(w, "Begin Operation");	// neither a variable nor a constant for X
		assertTrue(answer("Variable not selected", "OK").contains("X: you must select one variable or enter a constant."));
		select(w, "x");
		press(w, "X * Y");	// a click: its action names the new variable
		type(w, 1, "100000");	// 4 decimals: 400000 x 10^4 passes 2^31
		press(w, "Begin Operation");
		assertTrue(closed("Linear Functions"));
		// 2.5 x 100000 = 250000.0000; 400000 x 10^4 = 4e9 is above 2^31 = 2147483648 and is still
		// printed exactly; the blank row gives "---".
		assertEquals(List.of("100000.0000", "250000.0000", "---", "400000.0000"), col(1, 4));
		assertEquals("X*Y", fx(() -> dm.getVariableName(1)));
	}

	@Test
	void linearTransformBackFromConstantToVariable()
	{
		data(new String[] {"x"}, new String[] {"2", "4"});
		menu("Data", "Linear Transformations");
		Window w = window("Linear Functions");
		type(w, 0, "3");	// X as a constant, then the user goes back to a variable
		// Choosing the prompt entry after typing a constant makes X the chosen variable again.
		select(w, "Choose a variable (X):");
		select(w, "x");
		type(w, 1, "10");
		press(w, "Begin Operation");
		assertTrue(closed("Linear Functions"));
		// x plus 10 gives 12 and 14; had the constant 3 stayed as X, both rows would read 13.
		assertEquals(List.of("12.0000", "14.0000"), col(1, 2));
	}

	@Test
	void nonLinearSquareRootMarksText()
	{
		data(new String[] {"x"}, new String[] {"1", "6.25", "abc", "9"});
		menu("Data", "Non-Linear Transformations");
		Window w = window("Non-Linear Functions");
		press(w, "Begin Operation");
		assertTrue(answer("Variable not selected", "OK").contains("at least one variable"));
		select(w, "sqrt(X)");
		select(w, "x");
		press(w, "Begin Operation");
		assertTrue(closed("Non-Linear Functions"));
		// sqrt(6.25) = 2.5 with four decimals; the text "abc" gives "error" in its own row.
		assertEquals(List.of("1.0000", "2.5000", "error", "3.0000"), col(1, 4));
		assertEquals("sqrt(x)", fx(() -> dm.getVariableName(1)));
	}

	@Test
	void rescaleToGivenMeanAndSD()
	{
		// mean 5, s = sqrt(20/3) = 2.58199; 50 + 10 (x - 5) / s
		data(new String[] {"x"}, new String[] {"2", "4", "6", "8"});
		menu("Data", "Rescale Variables");
		Window w = window("Rescale Variables");
		press(w, "Begin Operation");
		assertTrue(answer("Variable not selected", "OK").contains("at least one variable"));
		select(w, "Rescale X to a given \u03BC and \u03C3  ");
		select(w, "x");
		press(w, "Begin Operation");
		// The mean is asked first and the standard deviation second; each prompt is found by its
		// text.
		Window in = windowWith("Enter the new mean:");
		type(in, 0, "50");
		press(in, "OK");
		in = windowWith("Enter the new standard deviation:");
		type(in, 0, "10");
		press(in, "OK");
		assertTrue(closed("Rescale Variables"));
		// For 2: 50 + 10 x (2 - 5) / 2.58199 = 38.3810; the s divides by n - 1, and the results
		// lie symmetric about 50.
		assertEquals(List.of("38.3810", "46.1270", "53.8730", "61.6190"), col(1, 4));
		assertEquals("Rescaled X", fx(() -> dm.getVariableName(1)));
	}

	@Test
	void populationZScoresReplaceAndLeaveBlanks()	// z (sigma) with a blank cell
	{
		// valid 2, 4, 6, 8: mean 5, sigma = sqrt(20/4) = 2.23607
		data(new String[] {"x"}, new String[] {"2", "", "4", "6", "8"});
		menu("Data", "Rescale Variables");
		Window w = window("Rescale Variables");
		select(w, "Convert X to Standard Scores (\u03C3)");
		select(w, "Replace the existing variable");
		select(w, "x");
		press(w, "Begin Operation");
		assertTrue(closed("Rescale Variables"));
		// (2 - 5) / 2.23607 = -1.3416; the blank row stays blank, and with Replace chosen the
		// values land in column 0.
		assertEquals(List.of("-1.3416", "", "-0.4472", "0.4472", "1.3416"), col(0, 5));
	}

	@Test
	void copyAppendsTheChosenVariable()
	{
		data(new String[] {"x", "name"}, new String[] {"1", "2"}, new String[] {"ann", "bob"});
		menu("Data", "Copy Data");
		Window w = window("Copy Variables");
		press(w, "Copy");
		assertTrue(answer("Select More Variables", "OK").contains("at least one variable to be copied"));
		select(w, "name");
		press(w, "Copy");
		assertTrue(closed("Copy Variables"));
		// x and name fill columns 0 and 1, so the copy of name goes to column 2 with its text
		// intact.
		assertEquals(List.of("ann", "bob"), col(2, 2));
	}

	@Test
	void roundToOnePlaceInNewVariable()
	{
		data(new String[] {"x"}, new String[] {"1.234", "2.5678", "-0.96", "250000000.5"});
		menu("Data", "Round Data");
		// The Round Data dialog has the title Rescale Variables.
		Window w = window("Rescale Variables");
		press(w, "Begin Operation");
		assertTrue(answer("Variable not selected", "OK").contains("at least one variable"));
		select(w, "x");
		round(w, 0, 1);
		press(w, "Begin Operation");
		assertTrue(closed("Rescale Variables"));
		// 2.5678 becomes 2.6 and -0.96 becomes -1.0, keeping one place; 250000000.5 keeps its .5,
		// a value past what a float holds exactly.
		assertEquals(List.of("1.2", "2.6", "-1.0", "250000000.5"), col(1, 4));
		assertEquals("Rnd X", fx(() -> dm.getVariableName(1)));
	}

	@Test
	void rankWithinVariableAveragesTiesAndSkipsBlanks()
	{
		// 30, 10, (blank), 20, 20: ranks 4, 1, -, 2.5, 2.5
		data(new String[] {"x", "y"}, new String[] {"30", "10", "", "20", "20"}, new String[] {"1", "40"});
		menu("Data", "Rank Data");
		Window w = window("Rank Scores");
		press(w, "Rank Scores");
		assertTrue(answer("Select More Variables", "OK").contains("at least one variable to be ranked"));
		select(w, "x");
		press(w, "Rank Scores");
		assertTrue(closed("Rank Scores"));
		// The ranks go to column 2, after x and y; the tied 20s share (2 + 3) / 2 = 2.5 and the
		// blank gets no rank.
		assertEquals(List.of("4.00", "1.00", "", "2.50", "2.50"), col(2, 5));
		assertEquals("Rank 1", fx(() -> dm.getVariableName(2)));
		// within each row, y shorter than x: rows past y's end are missing
		menu("Data", "Rank Data");
		w = window("Rank Scores");
		select(w, "Rank data within each observation / row");
		select(w, "x");
		select(w, "y");
		press(w, "Rank Scores");
		assertTrue(closed("Rank Scores"));
		// Row 0 (30, 1) ranks x 2 and y 1; row 1 (10, 40) is the reverse; row 2 has a blank x and
		// no y, so both ranks are blank.
		assertEquals(List.of("2.00", "1.00", ""), col(3, 3));
		assertEquals(List.of("1.00", "2.00", ""), col(4, 3));
	}

	@Test
	void logicalTestBetweenTwoValues()
	{
		data(new String[] {"x", "y"}, new String[] {"1", "5", "10", "n/a"}, new String[] {"1", "2", "3", "4"});
		menu("Data", "Logical Test of Data");
		Window w = window("Test Variable");
		press(w, "Test Data");	// two variables, none chosen
		assertTrue(answer("Select More Variables", "OK").contains("You must select one variable to be tested."));
		select(w, "greater than");
		type(w, 0, "4");
		select(w, "less than");
		type(w, 1, "8");
		select(w, "And");
		select(w, "x");
		press(w, "Test Data");
		assertTrue(closed("Test Variable"));
		// With And, only 5 lies inside (4, 8); 1 and 10 each fail one bound, and the text n/a
		// gives "...".
		assertEquals(List.of("0", "1", "0", "..."), col(2, 4));
		assertEquals("Outcome", fx(() -> dm.getVariableName(2)));
	}

	@Test
	void percentilesOfASortedVariable()
	{
		data(new String[] {"x"}, new String[] {"2", "4", "6", "8"});
		menu("Data", "Add Percentile Scores");
		Window w = window("Combine Variables");
		press(w, "Add Percentiles");
		assertTrue(answer("Select Variable", "OK").contains("You must select one variable."));
		// Here a refusal closes the dialog, so the menu item is opened again.
		assertTrue(closed("Combine Variables"));
		menu("Data", "Add Percentile Scores");
		w = window("Combine Variables");
		select(w, "x");
		press(w, "Add Percentiles");
		assertTrue(closed("Combine Variables"));
		// The k-th smallest of n gets k/n, so 2 gets 1/4 = 0.25; high to low counts from the top,
		// so 2 gets 4/4.
		assertEquals(List.of("0.2500", "0.5000", "0.7500", "1.0000"), col(1, 4));
		assertEquals(List.of("1.0000", "0.7500", "0.5000", "0.2500"), col(2, 4));
		assertEquals("P_LH", fx(() -> dm.getVariableName(1)));
		assertEquals("P_HL", fx(() -> dm.getVariableName(2)));
	}

	@Test
	void rowStatisticsOfThreeVariables()
	{
		// rows (1,3,blank) and (2,6,7)
		data(new String[] {"a", "b", "c"}, new String[] {"1", "2"}, new String[] {"3", "6"}, new String[] {"", "7"});
		menu("Data", "Add Statistics");
		Window w = window("Add Statistics");
		select(w, "a");
		press(w, "Begin Operation");
		assertTrue(answer("Variables not selected", "OK").contains("at least two variables"));
		select(w, "b");
		select(w, "c");
		for (String s : new String[] {"Sum", "Mean", "Median", "Variance", "Std. Dev.", "Minimum", "Maximum", "Range"})
			select(w, s);
		round(w, 0, 2);
		press(w, "Begin Operation");
		assertTrue(closed("Add Statistics"));
		// The eight new columns follow a, b and c, as 3 through 10, in the order the statistics
		// are listed.
		assertEquals(List.of("Sum", "Mean", "Mdn", "Var", "SD", "Min", "Max", "Range"),
				List.of(3, 4, 5, 6, 7, 8, 9, 10).stream().map(c -> fx(() -> dm.getVariableName(c))).toList());
		// Row 0 leaves out the blank c: n = 2, variance ((1-2)^2 + (3-2)^2) / (2 - 1) = 2, SD
		// 1.41.
		assertEquals(List.of("4.00", "2.00", "2.00", "2.00", "1.41", "1.00", "3.00", "2.00"),
				List.of(3, 4, 5, 6, 7, 8, 9, 10).stream().map(c -> cell(c, 0)).toList());
		// Row 1 has mean 5 and squared deviations 9 + 1 + 4 = 14, so the variance is 14 / 2 = 7
		// and the SD is 2.65.
		assertEquals(List.of("15.00", "5.00", "6.00", "7.00", "2.65", "2.00", "7.00", "5.00"),
				List.of(3, 4, 5, 6, 7, 8, 9, 10).stream().map(c -> cell(c, 1)).toList());
	}

	@Test
	void addDescendingRange()
	{
		menu("Data", "Add a Range of Numbers");
		Window w = window("Add Range");
		type(w, 0, "one");
		press(w, "Begin Operation");
		assertTrue(answer("Bad Input", "OK").contains("You must enter valid numbers"));
		type(w, 0, "5");
		type(w, 1, "2");
		type(w, 2, "count");
		press(w, "Begin Operation");
		assertTrue(closed("Add Range"));
		// Both ends are included: 5, 4, 3, 2 fill column 0 and row 4 is empty.
		assertEquals(List.of("5", "4", "3", "2", ""), col(0, 5));
		assertEquals("count", fx(() -> dm.getVariableName(0)));
	}

	@Test
	void stackTwoGroupsWithGroupingVariable()
	{
		data(new String[] {"ctl", "exp"}, new String[] {"1", "2"}, new String[] {"3", "4", "5"});
		menu("Data", "Stack or Code Data", "Stack Grouped Data");
		Window w = window("Stack Variables");
		select(w, "ctl");
		press(w, "Begin Operation");
		assertTrue(answer("Variables not selected", "OK").contains("at least two variables to be stacked"));
		select(w, "exp");
		press(w, "Begin Operation");
		assertTrue(closed("Stack Variables"));
		// ctl's 1, 2 come before exp's 3, 4, 5, and each value is labelled with the name of the
		// variable it came from.
		assertEquals(List.of("1", "2", "3", "4", "5"), col(2, 5));
		assertEquals(List.of("ctl", "ctl", "exp", "exp", "exp"), col(3, 5));
		assertEquals("Outcome", fx(() -> dm.getVariableName(2)));
		assertEquals("Group", fx(() -> dm.getVariableName(3)));
	}

	@Test
	void codeOneVariableWithSimpleEffectCodes()
	{
		// 3 groups (sorted a, b, c): own group 1 - 1/3, others -1/3; the last group -1/3 throughout
		data(new String[] {"g"}, new String[] {"b", "a", "c", "a"});
		menu("Data", "Stack or Code Data", "Code One Indicator Variable");
		Window w = window("Code Variables");
		press(w, "Begin Operation");
		assertTrue(answer("Variables not selected", "OK").contains("at least one variable to be coded"));
		select(w, "Simple Effect Codes");
		type(w, 0, "G");
		select(w, "g");
		press(w, "Begin Operation");
		assertTrue(closed("Code Variables"));
		// G1 codes a: rows 1 and 3 get 1 - 1/3 = 0.66667 to five places.
		assertEquals(List.of("-0.33333", "0.66667", "-0.33333", "0.66667"), col(1, 4));
		// G2 codes b, in row 0; c, the last group, reads -0.33333 in both columns.
		assertEquals(List.of("0.66667", "-0.33333", "-0.33333", "-0.33333"), col(2, 4));
		assertEquals("G1", fx(() -> dm.getVariableName(1)));
		assertEquals("G2", fx(() -> dm.getVariableName(2)));
	}

	/** Opens Code Two Indicator Variables, ticks A and B and begins. */
	private static Window codeAAndB()
	{
		menu("Data", "Stack or Code Data", "Code Two Indicator Variables");
		Window w = window("Code Variables");
		select(w, "A");
		select(w, "B");
		press(w, "Begin Operation");
		// The window is returned still open, so a caller can answer a refusal and press Cancel on
		// it.
		return w;
	}

	@Test
	void codeTwoVariablesWithDummyCodesAndInteraction()
	{
		data(new String[] {"A", "B"}, new String[] {"a1", "a1", "a2", "a2"}, new String[] {"b1", "b2", "b1", "b2"});
		menu("Data", "Stack or Code Data", "Code Two Indicator Variables");
		Window w = window("Code Variables");
		select(w, "A");
		press(w, "Begin Operation");
		assertTrue(answer("Variables not selected", "OK").contains("You must select two variables to be coded."));
		select(w, "B");
		press(w, "Begin Operation");
		assertTrue(closed("Code Variables"));
		// A1 is 1 where A is a1, B1 is 1 where B is b1, and I1, their product, is 1 only in row 0.
		assertEquals(List.of("1", "1", "0", "0"), col(2, 4));
		assertEquals(List.of("1", "0", "1", "0"), col(3, 4));
		assertEquals(List.of("1", "0", "0", "0"), col(4, 4));
		assertEquals(List.of("A1", "B1", "I1"), List.of(2, 3, 4).stream().map(c -> fx(() -> dm.getVariableName(c))).toList());

		// A longer than B: refused with a message, the window stays open
		fx(() -> {
			// Writes a fifth A value directly into the data model and calls CheckData before the
			// dialog is opened again.
			dm.setData(0, 4, "a1");
			dm.CheckData();
		});
		w = codeAAndB();
		assertTrue(answer("Unequal n", "OK").contains("equal n"));
		press(w, "Cancel");
		assertTrue(closed("Code Variables"));

		// a blank in A leaves the interaction blank too
		fx(() -> {
			dm.setData(0, 1, "");
			dm.setData(0, 4, "");
			dm.CheckData();
		});
		w = codeAAndB();
		assertTrue(closed("Code Variables"));
		// Columns 2 to 4 still hold the first run, so the new A1 is column 5 and the interaction
		// is column 7; row 1 reads "." in both.
		assertEquals(List.of("1", ".", "0", "0"), col(5, 4));
		assertEquals(List.of("1", ".", "0", "0"), col(7, 4));
	}
}
