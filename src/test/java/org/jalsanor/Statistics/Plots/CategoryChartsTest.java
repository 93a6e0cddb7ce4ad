package org.jalsanor.Statistics.Plots;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.PieChart;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.PixelReader;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Analyze > Graphs and Plots: Pie Chart, One-Variable, Grouped and Stacked Bar Charts and the
 * Mosaic Plot and their windows. The bars are drawn on a canvas:
 * the tests read them back from its pixels and the chart's axes.
 */
class CategoryChartsTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	/**
	 * Runs of one opaque colour along a row of the canvas (left to right) or along a column
	 * (from the bottom up): {argb, first pixel, last pixel}; runs shorter than 3 pixels
	 * (anti-aliased edges, borders) are left out.
	 */
	private static List<int[]> runs(Canvas c, boolean up, int at)
	{
		return fx(() -> {
			SnapshotParameters sp = new SnapshotParameters();
			// The transparent fill leaves unpainted parts of the canvas below alpha 255, so they
			// never count as a run.
			sp.setFill(Color.TRANSPARENT);
			PixelReader px = c.snapshot(sp, null).getPixelReader();
			int n = (int) (up ? c.getHeight() : c.getWidth());
			List<int[]> found = new ArrayList<>();
			int[] run = null;
			for (int k = 0; k < n; k++) {
				// Scanning up starts at the last row. For column runs the first pixel is the lower
				// one and run[2] is the top, and the runs come bottom to top.
				int i = up ? n - 1 - k : k;
				int argb = up ? px.getArgb(at, i) : px.getArgb(i, at);
				if (run != null && run[0] == argb) {
					run[2] = i;
					continue;
				}
				// A difference of 2 or more means at least 3 pixels. The abs is needed because
				// column runs count down in row index.
				if (run != null && Math.abs(run[2] - run[1]) >= 2)
					found.add(run);
				// Only fully opaque pixels start a run. Unpainted canvas and half-transparent edge
				// pixels therefore break a run rather than join it.
				run = (argb >>> 24) == 255 ? new int[] {argb, i, i} : null;
			}
			if (run != null && Math.abs(run[2] - run[1]) >= 2)
				found.add(run);
			return found;
		});
	}

	/** The heights of the bars (left to right) in the units of the y axis; for stacked bars, the top of each segment. */
	private static List<double[]> bars(Window w)
	{
		Canvas c = nodes(w, Canvas.class).get(0);
		NumberAxis y = nodes(w, NumberAxis.class).get(0);
		// The (double) cast unboxes first, since Java will not cast a Double object straight to
		// int. The row 3 px above the bottom edge crosses every bar.
		int bottom = (int) (double) fx(() -> c.getHeight()) - 3;
		List<double[]> heights = new ArrayList<>();
		for (int[] bar : runs(c, false, bottom)) {
			// The middle column of a bar keeps clear of its smoothed sides. Its runs are the
			// segments, from the bottom up.
			List<int[]> segments = runs(c, true, (bar[1] + bar[2]) / 2);
			double[] tops = new double[segments.size()];
			for (int i = 0; i < tops.length; i++) {
				int top = segments.get(i)[2];
				// The top pixel's canvas row is read as a y-axis display position. That holds only
				// while the canvas and the axis share their vertical origin.
				tops[i] = fx(() -> y.getValueForDisplay(top).doubleValue());
			}
			heights.add(tops);
		}
		return heights;
	}

	private static void assertBars(Window w, double tolerance, double[]... expected)
	{
		List<double[]> found = bars(w);
		// The bar count is checked first, so a missing or extra bar fails here instead of as an
		// index error below.
		assertEquals(expected.length, found.size(), "bars");
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i].length, found.get(i).length, "segments of bar " + i);
			for (int j = 0; j < expected[i].length; j++)
				assertEquals(expected[i][j], found.get(i)[j], tolerance, "bar " + i + " segment " + j);
		}
	}

	private static List<String> categories(Window w)
	{
		return fx(() -> new ArrayList<>(nodes(w.getScene().getRoot(), CategoryAxis.class).get(0).getCategories()));
	}

	/** Fires the item with this text of the window's menu bar. */
	private static void item(Window w, String text)
	{
		MenuItem found = fx(() -> {
			for (MenuBar bar : nodes(w.getScene().getRoot(), MenuBar.class))
				for (Menu m : bar.getMenus())
					for (MenuItem mi : m.getItems())
						if (text.equals(mi.getText()))
							return mi;
			throw new AssertionError("no menu item " + text);
		});
		// The item is fired later on the FX thread and not waited for, so the call returns even
		// when the item opens a dialog.
		Platform.runLater(found::fire);
	}

	/** Enters a 2 x 2 table (Gender by Answer) by hand in the contingency dialog and presses Plot. */
	private static void typeTable(String yesM, String noM, String yesF, String noF)
	{
		Window w = window("Step #1");
		// The Step #1 fields in order are the row variable, the column variable, the number of
		// rows and the number of columns.
		String[] step1 = {"Gender", "Answer", "2", "2"};
		for (int i = 0; i < step1.length; i++)
			type(w, i, step1[i]);
		press(w, "Next Step");
		w = window("Step #2");
		// The column labels come first, then each row label followed by its counts. M has yesM and
		// noM; F has yesF and noF.
		String[] cells = {"Yes", "No", "M", yesM, noM, "F", yesF, noF};
		for (int i = 0; i < cells.length; i++)
			type(w, i, cells[i]);
		press(w, "Plot");
	}

	/**
	 * Reversed, Change Title/Labels > Restore Default keeps M and F on the x axis; Customize closed and
	 * opened again while reversed: its Restore Default un-reverses the chart; a new column label, then
	 * Restore Default: the data's labels on the axis and all bars drawn.
	 */
	private static void reverseAndRestoreLabels(Window chart, String reverse, double tolerance, double[]... expected)
	{
		fx(() -> labeled(window("Customize"), CheckBox.class, reverse).fire());
		settle();
		press(window("Customize"), "Change Title/Labels");
		press(windowWith("Col #1"), "Restore Default");
		settle();
		// This Restore Default runs while the chart is reversed, so M and F stay on the axis.
		assertEquals(List.of("M", "F"), categories(chart));
		press(window("Customize"), "Close");
		item(chart, "Customize the Chart");
		settle();
		press(window("Customize"), "Restore Default");
		settle();
		assertEquals(List.of("Yes", "No"), categories(chart));
		assertBars(chart, tolerance, expected);
		press(window("Customize"), "Change Title/Labels");
		Window l = windowWith("Col #1");
		// Field 4 of the labels dialog holds the first column's label.
		type(l, 4, "Si");
		press(l, "Change Labels");
		settle();
		assertEquals(List.of("Si", "No"), categories(chart));
		press(window("Customize"), "Restore Default");
		settle();
		assertEquals(List.of("Yes", "No"), categories(chart));
		assertBars(chart, tolerance, expected);
	}

	/**
	 * Repeats codes[i] counts[i] times, in order: {"M", "F"}, 30, 20 gives 30 M then 20 F. counts
	 * needs at least as many entries as codes.
	 */
	private static String[] codes(String[] codes, int... counts)
	{
		List<String> col = new ArrayList<>();
		for (int i = 0; i < codes.length; i++)
			for (int j = 0; j < counts[i]; j++)
				col.add(codes[i]);
		return col.toArray(new String[0]);
	}

	@Test
	void pieChartOfTypedFrequencies()
	{
		menu("Analyze", "Graphs and Plots", "Pie Chart");
		Window w = window("Step #1");
		type(w, 0, "Color");
		type(w, 1, "3");
		press(w, "Next Step");
		w = window("Step #2");
		// Category names and frequencies alternate, one pair for each of the 3 categories set in
		// Step #1.
		String[] cells = {"Red", "15", "Blue", "9", "Green", "6"};
		for (int i = 0; i < cells.length; i++)
			type(w, i, cells[i]);
		press(w, "Plot");
		Window pie = window("Pie Chart");
		List<String> slices = fx(() -> {
			List<String> s = new ArrayList<>();
			for (PieChart.Data d : nodes(pie.getScene().getRoot(), PieChart.class).get(0).getData())
				s.add(d.getName() + "=" + d.getPieValue());
			return s;
		});
		// 15, 9 and 6 of 30 are 50%, 30% and 20%
		assertEquals(List.of("Red (50.0%)=15.0", "Blue (30.0%)=9.0", "Green (20.0%)=6.0"), slices);
		assertTrue(nodes(pie, Label.class).stream().anyMatch(l -> "n = 30".equals(l.getText())));
		window("Customize");
		item(pie, "Send Frequency Table to Output");
		String text = output("Frequency Table", "Total:");
		assertTrue(text.matches("(?s).*Blue\\s+9\\s+30\\.00%.*"), text);
		// the pie window's own resize dialog (it has no title) checks its numbers
		press(pie, "Resize Chart");
		Window size = windowWith("Change Plot Size");
		type(size, 0, "wide");
		press(size, "Resize Chart");
		assertTrue(answer("Entry Error", "OK").contains("not formatted properly"));
		press(pie, "Resize Chart");
		size = windowWith("Change Plot Size");
		type(size, 0, "500");
		type(size, 1, "350");
		press(size, "Resize Chart");
		settle();
		assertEquals(500.0, fx(() -> nodes(pie.getScene().getRoot(), PieChart.class).get(0).getPrefWidth()));
		item(pie, "Close This Window");
		assertTrue(closed("[Pie Chart]"));
	}

	@Test
	void oneVariableBarChartOfAVariableInTheGrid()
	{
		data(new String[] {"Color"}, codes(new String[] {"Red", "", "Blue", "Green"}, 15, 1, 9, 6));
		menu("Analyze", "Graphs and Plots", "One-Variable Bar Chart");
		Window w = window("Step #1");
		press(w, "Analyze frequencies in a variable:");
		select(w, "Color");
		press(w, "Next Step");
		w = window("Step #2");
		press(w, "Plot");
		Window chart = window("Bar Plot");
		assertEquals(List.of("Red", "Blue", "Green"), categories(chart));
		assertBars(chart, 0.15, new double[] {15}, new double[] {9}, new double[] {6});
		// relative frequencies: 50%, 30%, 20%
		press(window("Customize"), "Display Relative Frequencies");
		settle();
		// The tolerance is wider here because one pixel is worth more units on the percent scale
		// than on the count scale.
		assertBars(chart, 0.5, new double[] {50}, new double[] {30}, new double[] {20});
		// Restore Default: the frequencies again, on the axis labelled Frequency
		press(window("Customize"), "Restore Default");
		settle();
		assertBars(chart, 0.15, new double[] {15}, new double[] {9}, new double[] {6});
		assertEquals("Frequency", fx(() -> nodes(chart, NumberAxis.class).get(0).getLabel()));
	}

	@Test
	void groupedBarChartOfATypedTable()
	{
		menu("Analyze", "Graphs and Plots", "Grouped (Two-Variable) Bar Chart");
		typeTable("20", "10", "5", "15");
		Window chart = window("Bar Chart");
		assertEquals(List.of("Yes", "No"), categories(chart));
		// groups Yes and No, one bar for M and one for F in each
		assertBars(chart, 0.15, new double[] {20}, new double[] {5}, new double[] {10}, new double[] {15});
		// within each group: Yes 20/25, 5/25; No 10/25, 15/25
		press(chart, "Proportions (within bar group)");
		settle();
		assertBars(chart, 0.5, new double[] {80}, new double[] {20}, new double[] {40}, new double[] {60});
		press(window("Customize"), "Output Frequencies");
		String text = output("Frequencies Used in Plot", "Column Percentages:");
		// Each row gives its counts, then its total: M 20 + 10 = 30, F 5 + 15 = 20.
		assertTrue(text.matches("(?s).*M\\s+20\\s+10\\s+30.*F\\s+5\\s+15\\s+20.*"), text);
		reverseAndRestoreLabels(chart, "Reverse Variables", 0.5, new double[] {80}, new double[] {20}, new double[] {40}, new double[] {60});
	}

	@Test
	void stackedBarChartOfTwoCodedVariables()
	{
		data(new String[] {"Gender", "Answer"}, codes(new String[] {"M", "F"}, 30, 20),
				codes(new String[] {"Yes", "No", "Yes", "No"}, 20, 10, 5, 15));
		menu("Analyze", "Graphs and Plots", "Stacked/Segmented Bar Chart");
		Window w = window("Step #1");
		press(w, "Analyze frequencies in two variables:");
		fx(() -> {
			List<CheckBox> boxes = nodes(w.getScene().getRoot(), CheckBox.class);
			boxes.get(0).setSelected(true); // row variable Gender
			boxes.get(3).setSelected(true); // column variable Answer
		});
		press(w, "Next Step");
		press(window("Step #2"), "Plot");
		Window chart = window("Bar Chart");
		assertEquals(List.of("Yes", "No"), categories(chart));
		// proportions within each bar, F at the bottom: Yes 5/25 = 20% then 100%; No 15/25 = 60% then 100%
		assertBars(chart, 0.5, new double[] {20, 100}, new double[] {60, 100});
		press(chart, "Frequencies");
		settle();
		assertBars(chart, 0.15, new double[] {5, 25}, new double[] {15, 25});
		// Restore Default keeps the scale of the frequencies
		double top = fx(() -> nodes(chart, NumberAxis.class).get(0).getUpperBound());
		press(window("Customize"), "Restore Default");
		settle();
		assertEquals(top, fx(() -> nodes(chart, NumberAxis.class).get(0).getUpperBound()));
		reverseAndRestoreLabels(chart, "Reverse the Variables", 0.15, new double[] {5, 25}, new double[] {15, 25});
	}

	@Test
	void mosaicPlotOfATypedTable()
	{
		menu("Analyze", "Graphs and Plots", "Mosaic Plot");
		typeTable("20", "5", "10", "15");
		Window chart = window("Mosaic Plot");
		assertTrue(nodes(chart, Label.class).stream().anyMatch(l -> "Proportion of the Total (N = 50)".equals(l.getText())));
		// The tiles are read from the window's second canvas.
		Canvas c = nodes(chart, Canvas.class).get(1);
		int h = (int) (double) fx(() -> c.getHeight());
		// column widths in proportion to the column totals 30 : 20
		List<int[]> columns = runs(c, false, h - 3);
		assertEquals(2, columns.size());
		// Column runs go left to right, so a width is last - first + 1. Yes has 30 of 50, which
		// gives 0.6.
		double yes = columns.get(0)[2] - columns.get(0)[1] + 1, no = columns.get(1)[2] - columns.get(1)[1] + 1;
		assertEquals(0.6, yes / (yes + no), 0.01);
		// tiles of the Yes column: F 10/30 at the bottom, M 20/30 above it
		List<int[]> tiles = runs(c, true, (columns.get(0)[1] + columns.get(0)[2]) / 2);
		assertEquals(2, tiles.size());
		// Tile runs go bottom up, so a height is first - last + 1. M's 20 against F's 10 gives
		// 2.0.
		double f = tiles.get(0)[1] - tiles.get(0)[2] + 1, m = tiles.get(1)[1] - tiles.get(1)[2] + 1;
		assertEquals(2.0, m / f, 0.05);
		String text = output("Frequencies Used in Plot");
		// The rows are M 20, 5, total 25 and F 10, 15, total 25.
		assertTrue(text.matches("(?s).*M\\s+20\\s+5\\s+25.*F\\s+10\\s+15\\s+25.*"), text);
		// Reverse the Variables: Gender over the columns, Answer beside the rows
		Window cust = window("Customize");
		fx(() -> nodes(cust.getScene().getRoot(), CheckBox.class).stream()
				.filter(b -> "Reverse the Variables".equals(b.getText())).findFirst().get().fire());
		settle();
		// Rotate 0 marks the column title and rotate 90 the row title.
		assertTrue(nodes(chart, Label.class).stream().anyMatch(l -> l.getRotate() == 0 && "Gender".equals(l.getText())), "column title");
		assertTrue(nodes(chart, Label.class).stream().anyMatch(l -> l.getRotate() == 90 && "Answer".equals(l.getText())), "row title");
		// and back again
		fx(() -> nodes(cust.getScene().getRoot(), CheckBox.class).stream()
				.filter(b -> "Reverse the Variables".equals(b.getText())).findFirst().get().fire());
		settle();
		assertTrue(nodes(chart, Label.class).stream().anyMatch(l -> l.getRotate() == 0 && "Answer".equals(l.getText())), "column title restored");
		// reversed again, a new label for the first column, then Change Title/Labels > Restore Default:
		// the data's own names and labels, still reversed
		fx(() -> labeled(cust, CheckBox.class, "Reverse the Variables").fire());
		settle();
		press(chart, "Change Title/Labels");
		Window l = windowWith("Col #1");
		type(l, 4, "Male");
		press(l, "Change Labels");
		settle();
		press(chart, "Change Title/Labels");
		press(windowWith("Col #1"), "Restore Default");
		settle();
		press(chart, "Change Title/Labels");
		Window l2 = windowWith("Col #1");
		assertEquals(List.of("Answer", "M", "F", "Yes", "No"), fx(() -> {
			List<String> t = new ArrayList<>();
			for (TextInputControl tf : nodes(l2, TextInputControl.class))
				t.add(tf.getText());
			// Only the fields from the fourth one on are checked.
			return t.subList(3, t.size());
		}));
		press(l2, "Close");
		// Customize closed and opened again while reversed: its Restore Default un-reverses the plot
		press(cust, "Close");
		item(chart, "Customize the Chart");
		settle();
		press(window("Customize"), "Restore Default");
		settle();
		// The canvas height is read again after Restore Default.
		columns = runs(c, false, (int) (double) fx(() -> c.getHeight()) - 3);
		assertEquals(2, columns.size());
		yes = columns.get(0)[2] - columns.get(0)[1] + 1;
		no = columns.get(1)[2] - columns.get(1)[1] + 1;
		assertEquals(0.6, yes / (yes + no), 0.01);
	}
}
