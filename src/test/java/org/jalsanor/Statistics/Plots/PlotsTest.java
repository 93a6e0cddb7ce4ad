package org.jalsanor.Statistics.Plots;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Graphs and Plots: each plot job is fired from the main menu and the plot is read back from the
 * window: the axes (NumberAxis / CategoryAxis nodes) give the screen position of a value, and the
 * canvas pixels at those positions show whether a bar, point, line or box is drawn there.
 */
class PlotsTest
{
	private static final Color BLACK = Color.BLACK;
	private static final Color LIGHTBLUE = Color.web("#ADD8E6");
	private static final Color RED = Color.web("#FF0000");
	private static final Color BLUE = Color.web("#0000FF");

	@BeforeEach
	void setUp()
	{
		start();
	}

	// ---------------------------------------------------------------- helpers

	/** Fires a menu item of the window's own menu bar, without waiting; a check item is toggled first, as a click does. */
	private static void menuItem(Window w, String text)
	{
		MenuItem item = fx(() -> {
			for (MenuBar bar : nodes(w.getScene().getRoot(), MenuBar.class))
				for (Menu m : bar.getMenus())
					for (MenuItem mi : m.getItems())
						if (text.equals(mi.getText()))
							return mi;
			throw new AssertionError("no menu item " + text);
		});
		Platform.runLater(() -> {
			// fire() only sends the action. A CheckMenuItem's tick is flipped here first, so its
			// handler sees the new state, as after a click.
			if (item instanceof CheckMenuItem)
				((CheckMenuItem) item).setSelected(!((CheckMenuItem) item).isSelected());
			item.fire();
		});
		// The handler is not waited for, so this pause gives it time to run before the next step.
		pause(150);
	}

	/** Waits for the window to close, then for the redraw that follows it. */
	private static boolean gone(Window w)
	{
		// Polls every 50 ms until WAIT runs out. On a timeout it returns false without settling.
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			if (!fx(() -> w.isShowing())) {
				// Settling only after the window is gone means the test reads the redraw that
				// follows the close.
				settle();
				return true;
			}
			pause(50);
		}
		return false;
	}

	private static <T extends Node> T node(Window w, Class<T> type, int n)
	{
		return fx(() -> nodes(w.getScene().getRoot(), type).get(n));
	}

	/** The number axis on this side of the plot (the x axis is at the bottom, the y axis at the left). */
	private static NumberAxis axis(Window w, Side side)
	{
		return fx(() -> {
			for (NumberAxis a : nodes(w.getScene().getRoot(), NumberAxis.class))
				if (a.getSide() == side)
					return a;
			throw new AssertionError("no axis at " + side);
		});
	}

	private static List<String> ticks(NumberAxis a)
	{
		return fx(() -> {
			List<String> t = new ArrayList<>();
			for (Text m : nodes(a, Text.class))
				if (m.isVisible() && m.getParent() == a)
					t.add(m.getText());
			return t;
		});
	}

	private static double at(NumberAxis a, double v)
	{
		return fx(() -> a.getDisplayPosition(v));
	}

	private static double at(CategoryAxis a, String v)
	{
		return fx(() -> a.getDisplayPosition(v));
	}

	/**
	 * True when a pixel within r pixels of (x, y) on the canvas shows the colour: black lines count
	 * when dark (lines of 1 px are smoothed to grey), red or blue ones when that hue dominates,
	 * filled areas when the colour matches.
	 */
	private static boolean near(Canvas c, double x, double y, Color col, int r)
	{
		return fx(() -> {
			// A null parameter takes the default snapshot settings. A fresh snapshot on each call
			// means every check sees the latest drawing.
			WritableImage img = c.snapshot(null, null);
			PixelReader pr = img.getPixelReader();
			// With r = 0 only the rounded pixel itself is checked. Otherwise the window is 2r + 1
			// pixels square.
			int cx = (int) Math.round(x), cy = (int) Math.round(y);
			for (int i = cx - r; i <= cx + r; i++)
				for (int j = cy - r; j <= cy + r; j++) {
					// Pixels off the image are skipped, so a window that reaches past an edge
					// still checks the part inside.
					if (i < 0 || j < 0 || i >= img.getWidth() || j >= img.getHeight())
						continue;
					Color p = pr.getColor(i, j);
					double red = p.getRed(), green = p.getGreen(), blue = p.getBlue();
					boolean hit;
					// The colour is compared with equals, so only BLACK, RED and BLUE get the
					// looser rules. Any other colour, such as LIGHTBLUE, must match within 0.15
					// summed over the three channels.
					if (col.equals(BLACK))
						hit = Math.max(red, Math.max(green, blue)) < 0.7;
					else if (col.equals(RED))
						hit = red - Math.max(green, blue) > 0.3;
					else if (col.equals(BLUE))
						hit = blue - Math.max(red, green) > 0.3;
					else
						hit = Math.abs(red - col.getRed()) + Math.abs(green - col.getGreen())
								+ Math.abs(blue - col.getBlue()) < 0.15;
					if (hit)
						return true;
				}
			return false;
		});
	}

	/** The box {left, right, top, bottom} around the red pixels within r pixels of (x, y): a red symbol. */
	private static double[] redBox(Canvas c, double x, double y, int r)
	{
		return fx(() -> {
			WritableImage img = c.snapshot(null, null);
			PixelReader pr = img.getPixelReader();
			// The box starts inverted, so with no red pixel left stays above right and top above
			// bottom. Right and bottom are exclusive.
			double[] box = {1e9, -1e9, 1e9, -1e9};
			// x and y are truncated here, where near rounds them.
			for (int i = (int) x - r; i <= (int) x + r; i++)
				for (int j = (int) y - r; j <= (int) y + r; j++) {
					if (i < 0 || j < 0 || i >= img.getWidth() || j >= img.getHeight())
						continue;
					Color p = pr.getColor(i, j);
					// This needs a 0.5 margin of red over the other channels, where near needs
					// only 0.3.
					if (p.getRed() - Math.max(p.getGreen(), p.getBlue()) > 0.5) {
						box[0] = Math.min(box[0], i);
						box[1] = Math.max(box[1], i + 1);
						box[2] = Math.min(box[2], j);
						box[3] = Math.max(box[3], j + 1);
					}
				}
			return box;
		});
	}

	/** True when a dark pixel lies in the canvas column x from the top down to y (not on the grid: switch it off). */
	private static boolean inkAbove(Canvas c, double x, double y)
	{
		// Every second row is enough, because ink looks one pixel each way and the 3-pixel windows
		// together cover every row down to y.
		for (int j = 0; j < y; j += 2)
			if (ink(c, x, j))
				return true;
		return false;
	}

	private static boolean ink(Canvas c, double x, double y)
	{
		return near(c, x, y, BLACK, 1);
	}

	/**
	 * find, not matches, so the pattern may sit anywhere in the text.
	 */
	private static boolean hasLine(String text, String regex)
	{
		return Pattern.compile(regex).matcher(text).find();
	}

	private static final String[] ONE_TO_TEN = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};

	/**
	 * Fires Analyze > Graphs and Plots > item, moves the variable (and the grouping variable, if any)
	 * with the dialog's first (second) "===>" button, presses its button and returns the plot window.
	 */
	private static Window plot(String item, String dialog, String ok, String var, String group, String result)
	{
		menu("Analyze", "Graphs and Plots", item);
		Window d = window(dialog);
		// Both variables are picked from the dialog's first list. The grouping one goes over with
		// the second arrow.
		pick(d, 0, var);
		pressNth(d, "===>", 0);
		if (group != null) {
			pick(d, 0, group);
			pressNth(d, "===>", 1);
		}
		press(d, ok);
		// The dialog must close before the plot window is looked up. On failure, the open window
		// titles are the message.
		assertTrue(gone(d), titles());
		return window(result);
	}

	// ---------------------------------------------------------------- menu jobs

	@Test
	void boxplotShowsHingesWhiskersAndOutlier()
	{
		// 1..10, 30 (n = 11): median 6, hinges 3.5 and 8.5, Q1 = 3, Q3 = 9, 1.5 IQR = 9 -> 30 is an outlier,
		// the upper whisker ends at 10
		String[] y = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "30"};
		data(new String[] {"y"}, y);
		Window w = plot("Boxplots and CIs", "Boxplots / CIs", "Plot", "y", null, "Box Plots and CIs");
		Canvas c = node(w, Canvas.class, 0);
		NumberAxis x = axis(w, Side.BOTTOM);
		// Category "1" is the row of the only box.
		double row = at(node(w, CategoryAxis.class, 0), "1");
		// The box lines are probed 10 px off the row centre; the whisker and outlier checks run
		// along the row itself.
		assertTrue(ink(c, at(x, 6), row - 10), "median line");
		assertTrue(ink(c, at(x, 3.5), row - 10), "lower hinge");
		assertTrue(ink(c, at(x, 8.5), row - 10), "upper hinge");
		assertFalse(ink(c, at(x, 5), row - 10), "inside the box");
		assertTrue(ink(c, at(x, 9.5), row), "whisker");
		assertFalse(ink(c, at(x, 20), row), "past the whisker");
		assertTrue(ink(c, at(x, 30), row), "outlier");
		assertEquals("y", fx(() -> x.getLabel()));
		// equal scores: the axis runs from 1.5 to 3.5, its ticks labelled as they are
		reset();
		data(new String[] {"same"}, new String[] {"2.5", "2.5", "2.5", "2.5", "2.5"});
		NumberAxis sx = axis(plot("Boxplots and CIs", "Boxplots / CIs", "Plot", "same", null, "Box Plots and CIs"), Side.BOTTOM);
		assertEquals(List.of("1.5000", "2.0000", "3.0000", "3.5000"), ticks(sx));
	}

	@Test
	void stemAndLeafListsTheLeaves()
	{
		data(new String[] {"x"}, new String[] {"12", "15", "21", "23", "23", "27", "34", "38", "45", "51", "56", "62", "68", "74", "79", "83", "95"});
		Window w = plot("Stem-and-Leaf Plot", "Stem-Leaf Plot", "Plot", "x", null, "Set Up Plot");
		String plot = fx(() -> node(w, TextArea.class, 0).getText());
		// The stem is padded, then the leaves are separated by spaces. Spaces before the newline
		// are allowed.
		assertTrue(hasLine(plot, " 1 +│ 2 5 *\\n"), plot);
		assertTrue(hasLine(plot, " 2 +│ 1 3 3 7 *\\n"), plot);
		assertTrue(hasLine(plot, " 9 +│ 5 *\\n"), plot);
		assertTrue(plot.contains("Note: 1 | 0 = 10.0000"), plot);
		// two groups, rows of 5: 4.5 and 14.5 lie on the lower limits of rows [4.5, 9.5) and [14.5, 19.5)
		reset();
		data(new String[] {"x", "g"}, new String[] {"4.5", "12", "15", "21", "23", "23", "14.5", "27", "34", "38", "45", "51", "56", "62"},
				new String[] {"a", "a", "a", "a", "a", "a", "b", "b", "b", "b", "b", "b", "b", "b"});
		Window g = plot("Stem-and-Leaf Plot", "Stem-Leaf Plot", "Plot", "x", "g", "Set Up Plot");
		plot = fx(() -> node(g, TextArea.class, 0).getText());
		assertTrue(hasLine(plot, " 5 │  0\u0387 │ *\\n"), plot);
		assertTrue(hasLine(plot, " 5 │  1\u0387 │ 5 *\\n"), plot);
		assertTrue(plot.contains("Note: Grouping variable = g"), plot);
	}

	@Test
	void dotPlotStacksEqualValues()
	{
		// 2,4,4,4,5,5,7,9: three dots at 4, two at 5, one at 2
		data(new String[] {"x"}, new String[] {"2", "4", "4", "4", "5", "5", "7", "9"});
		Window w = plot("Dot Plot", "Dot Plot", "Compute", "x", null, "Dot Plot");
		Canvas c = node(w, Canvas.class, 0);
		NumberAxis x = axis(w, Side.BOTTOM);
		// This is the canvas row of the lowest dot, 25 px up from the category axis height. Each
		// further dot in a stack is 12 px higher.
		double base = fx(() -> node(w, CategoryAxis.class, 0).getHeight()) - 25;
		// symbols are 12 px wide and sit in 12-px bins: look within 6 px of the value
		for (int k = 0; k < 3; k++)
			assertTrue(near(c, at(x, 4), base - 12 * k, BLACK, 5), "dot " + (k + 1) + " at 4");
		// 36 px up is where a fourth dot at 4 would be.
		assertFalse(near(c, at(x, 4), base - 36, BLACK, 5), "no fourth dot at 4");
		assertTrue(near(c, at(x, 5), base - 12, BLACK, 5), "second dot at 5");
		assertFalse(near(c, at(x, 5), base - 24, BLACK, 5), "no third dot at 5");
		assertTrue(near(c, at(x, 2), base, BLACK, 5), "dot at 2");
		// A radius of 3 here keeps the window narrower than for the other checks, away from the
		// dots drawn one unit away at 2 and 4.
		assertFalse(near(c, at(x, 3), base, BLACK, 3), "no dot at 3");
	}

	@Test
	void histogramBarsCountTheBins()
	{
		// 1..10: nice scale 0 to 10.5 by 1.5 -> bins [0,1.5) [1.5,3) [3,4.5) [4.5,6) [6,7.5) [7.5,9) [9,10.5)
		// hold 1; 2; 3,4; 5; 6,7; 8; 9,10
		data(new String[] {"x"}, ONE_TO_TEN);
		Window w = plot("Histogram and Polygon", "Histogram", "Compute", "x", null, "Histogram");
		NumberAxis x = axis(w, Side.BOTTOM), y = axis(w, Side.LEFT);
		Canvas c = node(w, Canvas.class, 0);
		assertEquals(0.0, fx(() -> x.getLowerBound()));
		assertEquals(1.5, fx(() -> x.getTickUnit()));
		int[] freq = {1, 1, 2, 1, 2, 1, 2};
		for (int j = 0; j < freq.length; j++) {
			// Bin j runs from 1.5 j to 1.5 (j + 1), so its middle is 1.5 j + 0.75. For example,
			// bin 2 is [3,4.5), with its middle at 3.75.
			double mid = at(x, 1.5 * j + 0.75), top = at(y, freq[j]);
			// With r = 0 and an exact colour, 3 px below the top must be inside the bar and 3 px
			// above must be clear of it.
			assertTrue(near(c, mid, top + 3, LIGHTBLUE, 0), "bar " + j + " reaches " + freq[j]);
			assertFalse(near(c, mid, top - 3, LIGHTBLUE, 0), "bar " + j + " stops at " + freq[j]);
		}
		// the normal curve peaks at the mean 5.5 at n * width / sd * phi(0) = 10 * 1.5 / 3.02765 * 0.398942 = 1.9765;
		// with bins of 1.2 (More Bins) at 1.5812
		Window cust = window("Customize");
		// The grid is switched off first, so dark pixels in the plot area can only come from the
		// curve.
		fx(() -> labeled(cust, CheckBox.class, "Display Grid Lines").fire());
		fx(() -> labeled(cust, CheckBox.class, "Add Normal Distribution").fire());
		assertTrue(ink(c, at(x, 5.5), at(y, 1.9765)), "peak at 1.98");
		press(cust, "More Bins");
		// The axis is read again after More Bins, since the counts and so the y scale change.
		NumberAxis y2 = axis(w, Side.LEFT);
		assertTrue(ink(c, at(x, 5.5), at(y2, 1.5812)), "peak at 1.58");
		// No ink may lie in the column from 4 px above the 1.58 peak up to the top. The old 1.98
		// peak would show there.
		assertFalse(inkAbove(c, at(x, 5.5), at(y2, 1.5812) - 4), "no curve above 1.58");
	}

	@Test
	void hollowHistogramsOutlineEachGroup()
	{
		// group a: 1,2,3,4,5 and group b: 6,7,8,9,10 on the same bins as 1..10 (0 to 10.5 by 1.5)
		data(new String[] {"x", "g"}, ONE_TO_TEN, new String[] {"a", "a", "a", "a", "a", "b", "b", "b", "b", "b"});
		Window w = plot("Hollow Histograms", "Histograms", "Plot", "x", "g", "Histograms");
		NumberAxis x = axis(w, Side.BOTTOM), y = axis(w, Side.LEFT);
		Canvas c = node(w, Canvas.class, 0);
		// a (red): bins 1..4 hold 1,1,2,1; b (blue): bins 5..7 hold 2,1,2
		assertTrue(near(c, at(x, 3.75), at(y, 2), RED, 1), "a has two in [3,4.5)");
		assertTrue(near(c, at(x, 5.25), at(y, 1), RED, 1), "a has one in [4.5,6)");
		assertTrue(near(c, at(x, 6.75), at(y, 2), BLUE, 1), "b has two in [6,7.5)");
		assertTrue(near(c, at(x, 8.25), at(y, 1), BLUE, 1), "b has one in [7.5,9)");
		assertFalse(near(c, at(x, 3.75), at(y, 2), BLUE, 1), "b has none in [3,4.5)");
		// a colour chosen from the keyboard (no mouse press on the picker): a is drawn in it
		ColorPicker pa = node(window("Customize"), ColorPicker.class, 0);
		fx(() -> {
			pa.setValue(BLUE);
			pa.fireEvent(new ActionEvent());
		});
		assertTrue(near(c, at(x, 3.75), at(y, 2), BLUE, 1), "a in the new colour");
		// the normal curve peaks at the mean 5.5 at n * width / sd * phi(0) = 5 * 1.5 / 3.02765 * 0.398942 = 0.9883;
		// with bins of 1.2 (More Bins) at 0.7906
		Window cust = window("Customize");
		fx(() -> labeled(cust, CheckBox.class, "Display Grid Lines").fire());
		fx(() -> labeled(cust, CheckBox.class, "Display Normal Distribuiton").fire());
		assertTrue(ink(c, at(x, 5.5), at(y, 0.9883)), "peak at 0.99");
		press(cust, "More Bins");
		NumberAxis y2 = axis(w, Side.LEFT);
		assertTrue(ink(c, at(x, 5.5), at(y2, 0.7906)), "peak at 0.79");
		assertFalse(inkAbove(c, at(x, 5.5), at(y2, 0.7906) - 4), "no curve above 0.79");
	}

	@Test
	void stripChartMarksEveryScore()
	{
		data(new String[] {"x", "g"}, new String[] {"1", "2", "4", "6", "7", "", "3", "5", "8", "9", "10"},
				new String[] {"a", "a", "a", "a", "a", "a", "b", "b", "b", "b", "b"});
		Window w = plot("Strip Charts", "Boxplots / CIs", "Plot", "x", "g", "Strip Chart");
		Canvas c = node(w, Canvas.class, 0);
		NumberAxis x = axis(w, Side.BOTTOM);
		CategoryAxis rows = node(w, CategoryAxis.class, 0);
		// entry order: group a (first) is drawn at row "1", group b at row "2"
		double ra = at(rows, "1"), rb = at(rows, "2");
		for (double v : new double[] {1, 2, 4, 6, 7})
			assertTrue(ink(c, at(x, v), ra), "a strip at " + v);
		for (double v : new double[] {3, 5, 8, 9, 10})
			assertTrue(ink(c, at(x, v), rb), "b strip at " + v);
		assertFalse(ink(c, at(x, 3), ra), "no a strip at 3");
		assertFalse(ink(c, at(x, 4), rb), "no b strip at 4");
		assertFalse(ink(c, at(x, 0), ra), "no a strip at 0 from the blank cell");
		assertEquals("x", fx(() -> x.getLabel()));
	}

	@Test
	void scatterPlotPutsThePoints()
	{
		// x is longer: its 6 has a blank y and is no point
		data(new String[] {"x", "y"}, new String[] {"1", "2", "3", "4", "5", "6"}, new String[] {"2", "4", "5", "4", "9"});
		Window w = plot("Scatter Plot", "MG Scatter Plot", "Plot", "x", "y", "Scatter Plot");
		Canvas c = node(w, Canvas.class, 0);
		NumberAxis x = axis(w, Side.BOTTOM), y = axis(w, Side.LEFT);
		String[] xs = {"1", "2", "3", "4", "5"}, ys = {"2", "4", "5", "4", "9"};
		for (int i = 0; i < 5; i++)
			assertTrue(near(c, at(x, Double.parseDouble(xs[i])), at(y, Double.parseDouble(ys[i])), RED, 1),
					"point " + xs[i] + "," + ys[i]);
		// At x = 1 the only point is y = 2.
		assertFalse(near(c, at(x, 1), at(y, 5), RED, 2), "no point at 1,5");
		assertEquals("x", fx(() -> x.getLabel()));
		assertEquals("y", fx(() -> y.getLabel()));
		// Reverse: x on y is x' = 0.492537 + 0.522388 y, drawn over y's range 2..9: 4.149254 at 7
		Window cust = window("Customize Chart");
		fx(() -> labeled(cust, CheckBox.class, "Reverse Variables").fire());
		select(cust, "Draw Regression Line");
		Window r = window("Scatter Plot");
		// 0.492537 + 0.522388 × 7 = 4.149254.
		assertTrue(near(node(r, Canvas.class, 0), at(axis(r, Side.BOTTOM), 7), at(axis(r, Side.LEFT), 4.149254), RED, 1), "line at 7");
		// the residual plot, then Restore Default: the scatter plot stays when the grid is switched off
		select(cust, "Show the Residual Plot");
		press(cust, "Restore Default");
		// The grid is switched off after Restore Default, and the point 5,9 must still be drawn.
		fx(() -> labeled(cust, CheckBox.class, "Display Grid Lines").fire());
		Window s = window("Scatter Plot");
		assertTrue(near(node(s, Canvas.class, 0), at(axis(s, Side.BOTTOM), 5), at(axis(s, Side.LEFT), 9), RED, 1), "point 5,9 again");
		// large scores: the y axis holds 300000..700000
		reset();
		data(new String[] {"u", "big"}, new String[] {"1", "2", "3"}, new String[] {"300000", "500000", "700000"});
		NumberAxis by = axis(plot("Scatter Plot", "MG Scatter Plot", "Plot", "u", "big", "Scatter Plot"), Side.LEFT);
		// The bounds are printed as the failure message.
		assertTrue(fx(() -> by.getLowerBound() <= 300000 && by.getUpperBound() >= 700000), fx(() -> by.getLowerBound() + " " + by.getUpperBound()));
	}

	@Test
	void normalProbabilityPlotUsesNormalScores()
	{
		// expected normal order statistics for n = 5: -1.16296, -0.49502, 0, 0.49502, 1.16296
		data(new String[] {"x"}, new String[] {"3", "1", "5", "2", "4"});
		Window w = plot("Normal Probability Plot", "Norm Prob Plot", "Plot", "x", null, "Norm Prob Plot");
		Canvas c = node(w, Canvas.class, 0);
		NumberAxis x = axis(w, Side.BOTTOM), y = axis(w, Side.LEFT);
		double[] z = {-1.16296, -0.49502, 0, 0.49502, 1.16296};
		// the symbols' centres, to a pixel (0.01 in z is about 1.5 pixels here); the outer two symbols
		// are cut by the canvas edge, so their centre is half a symbol from their inner edge
		double h = fx(() -> c.getHeight()), size = redBox(c, at(x, 3), at(y, 0), 12)[3] - redBox(c, at(x, 3), at(y, 0), 12)[2];
		for (int i = 0; i < 5; i++) {
			// The scores 3, 1, 5, 2, 4 sorted put point i + 1 with the (i + 1)-th normal score
			// z[i].
			double[] b = redBox(c, at(x, i + 1), at(y, z[i]), 12);
			// A box touching the bottom edge is measured from its top, and one touching the top
			// from its bottom. All others use their middle.
			double cy = b[3] >= h ? b[2] + size / 2 : b[2] <= 0 ? b[3] - size / 2 : (b[2] + b[3]) / 2;
			assertEquals(at(x, i + 1), (b[0] + b[1]) / 2, 1.0, "x of point " + (i + 1));
			assertEquals(at(y, z[i]), cy, 1.0, "z of point " + (i + 1));
		}
		assertFalse(near(c, at(x, 1), at(y, 1.16296), RED, 2), "no point at 1, 1.163");
		assertEquals("z", fx(() -> y.getLabel()));
	}

	@Test
	void barChartOfMeansShowsMeansAndSdBars()
	{
		// a: 2,4,4,4 -> mean 3.5, sd 1; b: 5,5,7,9 -> mean 6.5, sd 1.9149
		data(new String[] {"x", "g"}, new String[] {"2", "4", "4", "4", "5", "5", "7", "9"},
				new String[] {"a", "a", "a", "a", "b", "b", "b", "b"});
		Window w = plot("Bar Chart of Means", "Bar Chart", "Plot", "x", "g", "Bar Chart");
		Canvas c = node(w, Canvas.class, 0);
		CategoryAxis x = node(w, CategoryAxis.class, 0);
		NumberAxis y = axis(w, Side.LEFT);
		// Bars are probed 20 px left of the category centre. Caps are probed 5 px right of it,
		// within the 20-px cap, so a hit does not come from the line at the centre.
		double a = at(x, "a"), b = at(x, "b");
		assertTrue(near(c, a - 20, at(y, 3.5) + 3, LIGHTBLUE, 0), "bar a up to 3.5");
		assertFalse(near(c, a - 20, at(y, 3.5) - 3, LIGHTBLUE, 0), "bar a stops at 3.5");
		assertTrue(near(c, b - 20, at(y, 6.5) + 3, LIGHTBLUE, 0), "bar b up to 6.5");
		assertFalse(near(c, b - 20, at(y, 6.5) - 3, LIGHTBLUE, 0), "bar b stops at 6.5");
		// error bar caps (20 px wide) at mean +/- sd
		assertTrue(ink(c, a + 5, at(y, 4.5)), "a cap at 4.5");
		assertTrue(ink(c, a + 5, at(y, 2.5)), "a cap at 2.5");
		assertTrue(ink(c, b + 5, at(y, 6.5 + 1.9149)), "b cap at 8.41");
		assertTrue(ink(c, b + 5, at(y, 6.5 - 1.9149)), "b cap at 4.59");
		assertEquals("Error Bars: +/- Standard Deviation", labeled(w, Labeled.class, "Error Bars: +/- Standard Deviation").getText());
	}

	@Test
	void lineChartJoinsTheCellMeans()
	{
		// cells (row r, col c): r1/c1 = 2,4 -> 3; r1/c2 = 6,8 -> 7; r2/c1 = 1,3 -> 2; r2/c2 = 3,5 -> 4
		data(new String[] {"r", "c", "y"},
				new String[] {"r1", "r1", "r1", "r1", "r2", "r2", "r2", "r2"},
				new String[] {"c1", "c1", "c2", "c2", "c1", "c1", "c2", "c2"},
				new String[] {"2", "4", "6", "8", "1", "3", "3", "5"});
		menu("Analyze", "Graphs and Plots", "Two-Variable Line Chart");
		Window d = window("Specify Variables");
		// Previous Step from this first step must not open a Data Organization window.
		press(d, "Previous Step");
		assertFalse(titles().contains("Data Organization"), "no previous step");
		pick(d, 0, "r");
		pressNth(d, "===>", 0);
		pick(d, 0, "c");
		pressNth(d, "===>", 1);
		pick(d, 0, "y");
		pressNth(d, "===>", 2);
		press(d, "Plot");
		Window w = window("Line Chart");
		Canvas c = node(w, Canvas.class, 0);
		CategoryAxis x = node(w, CategoryAxis.class, 0);
		NumberAxis y = axis(w, Side.LEFT);
		double c1 = at(x, "c1"), c2 = at(x, "c2");
		// row r1 in red, row r2 in blue; the line joins the two means of a row
		assertTrue(near(c, c1, at(y, 3), RED, 1), "r1,c1 = 3");
		assertTrue(near(c, c2, at(y, 7), RED, 1), "r1,c2 = 7");
		// The straight line between the means 3 and 7 passes 5 midway.
		assertTrue(near(c, (c1 + c2) / 2, at(y, 5), RED, 1), "r1 line");
		assertTrue(near(c, c1, at(y, 2), BLUE, 1), "r2,c1 = 2");
		assertTrue(near(c, c2, at(y, 4), BLUE, 1), "r2,c2 = 4");
		// 5.5 at c2 is clear of both means there, 7 and 4.
		assertFalse(near(c, c2, at(y, 5.5), RED, 2), "nothing at c2, 5.5");
		assertEquals("c", fx(() -> x.getLabel()));
	}

	// ---------------------------------------------------------------- plot windows and their sub-dialogs

	/** Sets the text field on the label's row of the dialog's grid (the label's cell is to its left). */
	private static void field(Window w, String label, String text)
	{
		fx(() -> {
			for (Labeled l : nodes(w.getScene().getRoot(), Labeled.class))
				if (label.equals(l.getText()) && l.getParent() instanceof GridPane)
					for (Node n : l.getParent().getChildrenUnmodifiable())
						if (n instanceof TextInputControl
								&& Objects.equals(GridPane.getRowIndex(n), GridPane.getRowIndex(l))) {
							((TextInputControl) n).setText(text);
							// fx needs a result, so the lambda returns null.
							return null;
						}
			throw new AssertionError("no field for " + label);
		});
	}

	private static String title(Window w, String start)
	{
		return fx(() -> {
			for (Label l : nodes(w.getScene().getRoot(), Label.class))
				if (l.getText() != null && l.getText().startsWith(start))
					return l.getText();
			// Returns null when no label starts with start. Labels with null text are skipped.
			return null;
		});
	}

	@Test
	void histogramWindowPolygonRelativeFrequencyAndCopy()
	{
		data(new String[] {"x"}, ONE_TO_TEN);
		Window w = plot("Histogram and Polygon", "Histogram", "Compute", "x", null, "Histogram");
		Canvas c = node(w, Canvas.class, 0);
		NumberAxis x = axis(w, Side.BOTTOM), y = axis(w, Side.LEFT);
		// polygon only: bins 2 and 3 (midpoints 2.25, 3.75) hold 1 and 2 -> the segment passes (3, 1.5)
		select(w, "Plot Polygon");
		fx(() -> {
			// Unticking the histogram leaves the polygon alone.
			labeled(w, CheckBox.class, "Plot Histogram").fire();
			return null;
		});
		assertEquals("Polygon", title(w, "Polygon"));
		assertTrue(ink(c, at(x, 3), at(y, 1.5)), "polygon segment");
		assertFalse(near(c, at(x, 3.75), at(y, 1) + 3, LIGHTBLUE, 2), "no bars");
		// relative frequency: 2 of 10 -> 20 %
		press(w, "Relative Frequency");
		assertEquals("Relative Frequency (%)", fx(() -> axis(w, Side.LEFT).getLabel()));
		NumberAxis y2 = axis(w, Side.LEFT);
		assertTrue(ink(c, at(x, 3.75), at(y2, 20)), "vertex at 20 %");
		// 10 % is bin [4.5,6), which holds the one score 5.
		assertTrue(ink(c, at(x, 5.25), at(y2, 10)), "vertex at 10 %");
		// copy the image to the clipboard
		fx(() -> {
			ClipboardContent t = new ClipboardContent();
			// A string goes on the clipboard first, so hasImage afterwards shows that the copy put
			// an image there.
			t.putString("none");
			Clipboard.getSystemClipboard().setContent(t);
			return null;
		});
		menuItem(w, "Copy Image to the ClipBoard");
		settle();
		assertTrue(fx(() -> Clipboard.getSystemClipboard().hasImage()));
		menuItem(w, "Close This Window");
		assertTrue(gone(w));
		// Closing the plot window closes its Customize window as well.
		assertTrue(closed("Customize"));
	}

	@Test
	void changeLabelsDialogSetsAndRestoresTheLabels()
	{
		data(new String[] {"x"}, ONE_TO_TEN);
		Window w = plot("Histogram and Polygon", "Histogram", "Compute", "x", null, "Histogram");
		press(window("Customize"), "Change Labels");
		Window l = windowWith("Plot/chart title: ");
		field(l, "Plot/chart title: ", "Scores");
		field(l, "Label for X: ", "Points");
		field(l, "Label for Y: ", "Count");
		press(l, "Change Labels");
		assertTrue(gone(l));
		Window p = window("Histogram");
		assertEquals("Scores", title(p, "Scores"));
		assertEquals("Points", fx(() -> axis(p, Side.BOTTOM).getLabel()));
		assertEquals("Count", fx(() -> axis(p, Side.LEFT).getLabel()));
		press(window("Customize"), "Change Labels");
		Window l2 = windowWith("Plot/chart title: ");
		press(l2, "Restore Default");
		assertTrue(gone(l2));
		Window p2 = window("Histogram");
		assertEquals("Histogram", title(p2, "Histogram"));
		assertEquals("x", fx(() -> axis(p2, Side.BOTTOM).getLabel()));
		assertEquals("Frequency", fx(() -> axis(p2, Side.LEFT).getLabel()));
		menuItem(p2, "Close This Window");
		assertTrue(gone(w));
		assertTrue(closed("Customize"));
	}

	@Test
	void histogramCustomBinsAndBinLimit()
	{
		data(new String[] {"x"}, ONE_TO_TEN);
		Window w = plot("Histogram and Polygon", "Histogram", "Compute", "x", null, "Histogram");
		Window cust = window("Customize");
		press(cust, "Custom Bins");
		Window bins = windowWith("Set up Custom Bins");
		// bins [-3,0) [0,3) [3,6) [6,9) [9,12] hold none; 1,2; 3,4,5; 6,7,8; 9,10
		field(bins, "Starting value for X: ", "-3");
		field(bins, "Width of each bin: ", "3");
		press(bins, "Change Bins");
		assertTrue(gone(bins));
		Canvas c = node(w, Canvas.class, 0);
		NumberAxis x = axis(w, Side.BOTTOM), y = axis(w, Side.LEFT);
		double[] mids = {1.5, 4.5, 7.5, 9.75};
		int[] freq = {2, 3, 3, 2};
		// Below y = 0 the empty first bin [-3,0) draws nothing.
		assertFalse(near(c, at(x, -1.5), at(y, 0) - 3, LIGHTBLUE, 0), "no bar in [-3,0)");
		for (int j = 0; j < 4; j++) {
			assertTrue(near(c, at(x, mids[j]), at(y, freq[j]) + 3, LIGHTBLUE, 0), "bin " + j + " reaches " + freq[j]);
			assertFalse(near(c, at(x, mids[j]), at(y, freq[j]) - 3, LIGHTBLUE, 0), "bin " + j + " stops at " + freq[j]);
		}
		// one bin [0,10] takes every score; fewer bins than two are refused
		press(cust, "Custom Bins");
		Window one = windowWith("Set up Custom Bins");
		field(one, "Starting value for X: ", "0");
		field(one, "Width of each bin: ", "10");
		press(one, "Change Bins");
		assertTrue(gone(one));
		press(cust, "Less Bins");
		// With one bin left, Less Bins is refused.
		assertTrue(answer("Not Enough Bins", "OK").contains("minimum number of bins"));
	}

	@Test
	void hollowHistogramWindowRelativeFrequencyAndCustomBins()
	{
		data(new String[] {"x", "g"}, ONE_TO_TEN, new String[] {"a", "a", "a", "a", "a", "b", "b", "b", "b", "b"});
		Window w = plot("Hollow Histograms", "Histograms", "Plot", "x", "g", "Histograms");
		Canvas c = node(w, Canvas.class, 0);
		// a has 2 of its 5 scores in [3,4.5) -> 40 %
		press(w, "Relative Frequency");
		assertTrue(near(c, at(axis(w, Side.BOTTOM), 3.75), at(axis(w, Side.LEFT), 40), RED, 1), "a: 40 %");
		// Counts are shown again before the bins change.
		press(w, "Frequency");
		press(window("Customize"), "Custom Bins");
		Window bins = windowWith("Set up Custom Bins");
		// bins of 5 from 0: [0,5) and [5,10] (the last bin takes the largest score): a has 1..4 and 5,
		// b has none and 6..10
		field(bins, "Starting value for X: ", "0");
		field(bins, "Width of each bin: ", "5");
		press(bins, "Change Bins");
		assertTrue(gone(bins));
		NumberAxis x = axis(w, Side.BOTTOM), y = axis(w, Side.LEFT);
		assertTrue(near(c, at(x, 2.5), at(y, 4), RED, 1), "a: 4 in [0,5)");
		assertTrue(near(c, at(x, 7.5), at(y, 5), BLUE, 1), "b: 5 in [5,10]");
		assertTrue(near(c, at(x, 7.5), at(y, 1), RED, 1), "a: 1 in [5,10]");
		assertFalse(near(c, at(x, 7.5), at(y, 4), BLUE, 1), "b: not 4 in [5,10]");
		// a small group: a = 2,2,2,2,9 has 80 % in [1.5,3) while b's largest bin holds 5 of 12 (41.7 %)
		reset();
		data(new String[] {"x", "g"}, new String[] {"2", "2", "2", "2", "9", "1", "3", "3", "3", "3", "4", "5", "6", "7", "8", "9", "10"},
				new String[] {"a", "a", "a", "a", "a", "b", "b", "b", "b", "b", "b", "b", "b", "b", "b", "b", "b"});
		Window h = plot("Hollow Histograms", "Histograms", "Plot", "x", "g", "Histograms");
		press(h, "Relative Frequency");
		// The axis must reach a's 80 %, well above b's largest 41.7 %.
		assertTrue(fx(() -> axis(h, Side.LEFT).getUpperBound()) >= 80, "80 % in view");
		assertTrue(near(node(h, Canvas.class, 0), at(axis(h, Side.BOTTOM), 2.25), at(axis(h, Side.LEFT), 80), RED, 1), "a: 80 %");
		// large scores are drawn as X / 10^5: the normal curve of mean 4.5 rises well above 0.5 there
		reset();
		data(new String[] {"big", "k"}, new String[] {"200000", "300000", "400000", "500000", "600000", "300000", "400000", "500000", "600000", "700000"},
				new String[] {"a", "a", "a", "a", "a", "b", "b", "b", "b", "b"});
		menu("Analyze", "Graphs and Plots", "Hollow Histograms");
		Window d = window("Histograms");
		pick(d, 0, "big");
		pressNth(d, "===>", 0);
		pick(d, 0, "k");
		pressNth(d, "===>", 1);
		press(d, "Plot");
		// Scores this large bring a rescaling notice before the plot opens.
		answer("Rescaling Data", "OK");
		Window r = window("Histograms");
		Window cust = window("Customize");
		fx(() -> labeled(cust, CheckBox.class, "Display Grid Lines").fire());
		fx(() -> labeled(cust, CheckBox.class, "Display Normal Distribuiton").fire());
		assertTrue(inkAbove(node(r, Canvas.class, 0), at(axis(r, Side.BOTTOM), 4.5), at(axis(r, Side.LEFT), 0.5)), "curve at the mean");
	}

	@Test
	void stemAndLeafWindowRowsTitleAndOutput()
	{
		data(new String[] {"x"}, new String[] {"12", "15", "21", "23", "23", "27", "34", "38", "45", "51", "56", "62", "68", "74", "79", "83", "95"});
		Window w = plot("Stem-and-Leaf Plot", "Stem-Leaf Plot", "Plot", "x", null, "Set Up Plot");
		TextArea area = node(w, TextArea.class, 0);
		// two rows per stem: leaves 0-4 on the "*" row, 5-9 on the other
		press(w, "Increase the Number of Rows");
		String plot = fx(() -> area.getText());
		assertTrue(hasLine(plot, " 2\\* *│ 1 3 3 *\\n"), plot);
		assertTrue(hasLine(plot, " 2\u0387 *│ 7 *\\n"), plot);
		// By default the stems run from the largest down.
		assertTrue(plot.indexOf(" 9\u0387") < plot.indexOf(" 1*"), "largest stem first");
		press(w, "Reverse Order of Stems");
		plot = fx(() -> area.getText());
		assertTrue(plot.indexOf(" 1*") < plot.indexOf(" 9\u0387"), "smallest stem first");
		press(w, "Change Title");
		Window ask = window("New Title");
		type(ask, 0, "Exam Scores");
		press(ask, "OK");
		assertTrue(fx(() -> area.getText()).contains("Exam Scores"));
		press(w, "Send to Output");
		String text = output("Exam Scores", "│ 1 3 3");
		assertTrue(text.contains("Note: 1 | 0 = 10.0000"), text);
		press(w, "Close");
		assertTrue(gone(w));
	}

	@Test
	void dotPlotWindowTrimMenuAndRescaleX()
	{
		data(new String[] {"x"}, new String[] {"2", "4", "4", "4", "5", "5", "7", "9"});
		Window w = plot("Dot Plot", "Dot Plot", "Compute", "x", null, "Dot Plot");
		// There is one choice box before trimming; the trimmed view adds a second.
		assertEquals(1, nodes(w, ChoiceBox.class).size());
		menuItem(w, "Explore Trimmed Mean");
		Window t = window("Dot Plot");
		assertEquals("Dot Plot - Trimmed Mean", title(t, "Dot Plot"));
		assertEquals(2, nodes(t, ChoiceBox.class).size(), "trim controls shown");
		// Rescale X: a bad number is refused, good ones rescale the axis
		press(t, "Rescale X");
		Window rx = windowWith("Lower Bounds of X:");
		field(rx, "Lower Bounds of X:", "zero");
		press(rx, "Rescale X");
		assertTrue(fx(() -> rx.isShowing()), "not a number: dialog stays");
		field(rx, "Lower Bounds of X:", "0");
		field(rx, "Upper Bounds of X:", "20");
		field(rx, "Tick Unit for X:", "5");
		field(rx, "Decimal Places for X Values:", "one");
		press(rx, "Rescale X");
		press(rx, "Close");
		assertTrue(gone(rx));
		// Even with good bounds, a bad number of decimals leaves the upper bound at 10.
		assertEquals(10.0, fx(() -> axis(window("Dot Plot"), Side.BOTTOM).getUpperBound()), "not a number of decimals: no change");
		press(window("Dot Plot"), "Rescale X");
		Window rx1 = windowWith("Lower Bounds of X:");
		field(rx1, "Lower Bounds of X:", "0");
		field(rx1, "Upper Bounds of X:", "20");
		field(rx1, "Tick Unit for X:", "5");
		press(rx1, "Rescale X");
		assertTrue(gone(rx1));
		NumberAxis x = axis(window("Dot Plot"), Side.BOTTOM);
		assertEquals(0.0, fx(() -> x.getLowerBound()));
		assertEquals(20.0, fx(() -> x.getUpperBound()));
		Window p = window("Dot Plot");
		Canvas c = node(p, Canvas.class, 0);
		double base = fx(() -> node(p, CategoryAxis.class, 0).getHeight()) - 25;
		// The third dot at 4 is 24 px above the lowest.
		assertTrue(near(c, at(x, 4), base - 24, BLACK, 5), "third dot at 4 on the new scale");
		// Restore Default of the dialog brings the nice scale back
		press(p, "Rescale X");
		Window rx2 = windowWith("Lower Bounds of X:");
		press(rx2, "Restore Default");
		assertTrue(gone(rx2));
		assertEquals(10.0, fx(() -> axis(window("Dot Plot"), Side.BOTTOM).getUpperBound()));
	}

	@Test
	void stripChartWindowOrdersByMeanAndChangesFonts()
	{
		data(new String[] {"x", "g"}, new String[] {"1", "2", "4", "6", "7", "3", "5", "8", "9", "10"},
				new String[] {"b", "b", "b", "b", "b", "a", "a", "a", "a", "a"});
		Window w = plot("Strip Charts", "Boxplots / CIs", "Plot", "x", "g", "Strip Chart");
		Canvas c = node(w, Canvas.class, 0);
		NumberAxis x = axis(w, Side.BOTTOM);
		CategoryAxis rows = node(w, CategoryAxis.class, 0);
		Window cust = window("Customize");
		// group codes come sorted: a (3,5,8,9,10; mean 7) then b (1,2,4,6,7; mean 4). By means,
		// the lower mean (b) is drawn on row "2", the higher (a) on row "1"
		select(cust, "Order Plots by Means");
		assertTrue(ink(c, at(x, 1), at(rows, "2")), "b on row 2");
		assertTrue(ink(c, at(x, 10), at(rows, "1")), "a on row 1");
		assertFalse(ink(c, at(x, 10), at(rows, "2")), "a not on row 2");
		// Change Fonts: Update Fonts with a 30 px title
		press(cust, "Change Fonts");
		Window f = windowWith("Plot Title: ");
		field(f, "Plot Title: ", "30");
		press(f, "Update Fonts");
		assertTrue(gone(f));
		Window p = window("Strip Chart");
		// The title size shows as an inline style.
		assertTrue(fx(() -> labeled(p, Label.class, "Strip Charts").getStyle()).contains("-fx-font-size: 30.0px"));
		// Use Default Fonts
		press(window("Customize"), "Change Fonts");
		Window f2 = windowWith("Plot Title: ");
		press(f2, "Use Default Fonts");
		assertTrue(gone(f2));
		assertFalse(fx(() -> labeled(window("Strip Chart"), Label.class, "Strip Charts").getStyle()).contains("30.0px"));
		// Change Labels > Restore Default: the title "Strip Charts" again
		press(window("Customize"), "Change Labels");
		Window l = windowWith("Plot/chart title: ");
		press(l, "Restore Default");
		assertTrue(gone(l));
		assertNotNull(labeled(window("Strip Chart"), Label.class, "Strip Charts"));
	}

	@Test
	void boxplotWindowConfidenceIntervals()
	{
		// 1..10, 30: mean 7.72727, SE = sqrt(62.81818 / 11) = 2.38972, t(10, .975) = 2.228139
		// 95% CI [2.40265, 13.05189]
		data(new String[] {"y"}, new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "30"});
		Window w = plot("Boxplots and CIs", "Boxplots / CIs", "Plot", "y", null, "Box Plots and CIs");
		press(w, "Draw 95% Confidence Intervals");
		Window p = window("Box Plots and CIs");
		assertEquals("95% Confidence Interval", title(p, "95%"));
		Canvas c = node(p, Canvas.class, 0);
		NumberAxis x = axis(p, Side.BOTTOM);
		double row = at(node(p, CategoryAxis.class, 0), "1");
		// The end marks reach 5 px off the row and the interval line lies on the row. So at 5 only
		// the row itself has ink.
		assertTrue(ink(c, at(x, 2.40265), row - 5), "lower end");
		assertTrue(ink(c, at(x, 13.05189), row - 5), "upper end");
		assertTrue(ink(c, at(x, 5), row), "interval line");
		assertFalse(ink(c, at(x, 5), row - 5), "no end at 5");
		// pooled variance: the one group's 62.81818 (10 df) over its n = 11 gives the same interval
		select(window("Customize"), "Use Pooled Variance");
		assertTrue(ink(c, at(x, 2.40265), row - 5), "pooled lower end");
		assertTrue(ink(c, at(x, 13.05189), row - 5), "pooled upper end");
		// back to the boxplots: the median line at 6 again
		press(p, "Draw Boxplots");
		Window b = window("Box Plots and CIs");
		assertTrue(ink(node(b, Canvas.class, 0), at(axis(b, Side.BOTTOM), 6), row - 10), "median line");
		menuItem(window("Box Plots and CIs"), "Close Window");
		assertTrue(closed("Box Plots and CIs"));
		assertTrue(closed("Customize"));
	}

	@Test
	void barChartWindowErrorBarsAndRescaleY()
	{
		// a: 2,4,4,4 -> mean 3.5, SE 0.5, t(3, .975) = 3.182446 -> 95% CI half width 1.59122
		data(new String[] {"x", "g"}, new String[] {"2", "4", "4", "4", "5", "5", "7", "9"},
				new String[] {"a", "a", "a", "a", "b", "b", "b", "b"});
		Window w = plot("Bar Chart of Means", "Bar Chart", "Plot", "x", "g", "Bar Chart");
		Window cust = window("Customize");
		Canvas c = node(w, Canvas.class, 0);
		double a = at(node(w, CategoryAxis.class, 0), "a");
		select(cust, "Std. Err.");
		NumberAxis y = axis(w, Side.LEFT);
		// An SE of 0.5 around 3.5 puts the caps at 4.0 and 3.0. 4.5 would be the sd cap.
		assertTrue(ink(c, a + 5, at(y, 4.0)), "cap at 4.0");
		assertTrue(ink(c, a + 5, at(y, 3.0)), "cap at 3.0");
		assertFalse(ink(c, a + 5, at(y, 4.5)), "no cap at 4.5");
		assertEquals("Error Bars: +/- Standard Error", title(w, "Error Bars"));
		// Rescale Y to 0..20, then the 95% CI caps
		press(w, "Rescale Y");
		Window ry = windowWith("Lower Bounds of Y:");
		field(ry, "Lower Bounds of Y:", "0");
		field(ry, "Upper Bounds of Y:", "20");
		field(ry, "Tick Unit for Y:", "5");
		field(ry, "Decimal Places for Y Values:", "one");
		press(ry, "Rescale Y");
		press(ry, "Close");
		assertTrue(gone(ry));
		// A bad number of decimals leaves the y scale as it was, below 20.
		assertTrue(fx(() -> axis(window("Bar Chart"), Side.LEFT).getUpperBound()) < 20, "not a number of decimals: no change");
		press(window("Bar Chart"), "Rescale Y");
		Window ry1 = windowWith("Lower Bounds of Y:");
		field(ry1, "Lower Bounds of Y:", "0");
		field(ry1, "Upper Bounds of Y:", "20");
		field(ry1, "Tick Unit for Y:", "5");
		press(ry1, "Rescale Y");
		assertTrue(gone(ry1));
		Window p = window("Bar Chart");
		NumberAxis y2 = axis(p, Side.LEFT);
		assertEquals(0.0, fx(() -> y2.getLowerBound()));
		assertEquals(20.0, fx(() -> y2.getUpperBound()));
		Canvas c2 = node(p, Canvas.class, 0);
		assertTrue(near(c2, a - 20, at(y2, 3.5) + 3, LIGHTBLUE, 0), "bar a up to 3.5");
		assertFalse(near(c2, a - 20, at(y2, 3.5) - 3, LIGHTBLUE, 0), "bar a stops at 3.5");
		select(cust, "95% CI");
		assertTrue(ink(c2, a + 5, at(y2, 3.5 + 1.59122)), "cap at 5.09");
		assertTrue(ink(c2, a + 5, at(y2, 3.5 - 1.59122)), "cap at 1.91");
		assertEquals("Error Bars: 95% CI", title(p, "Error Bars"));
		// pooled variance (1 + 3.66667) / 2 on N - k = 6 df: SE 0.76376, t(6, .975) = 2.446912 -> 1.86886
		select(cust, "Use Pooled Variance");
		// 95% CI is chosen again once pooled variance is ticked; the caps then sit at ±1.86886.
		select(cust, "95% CI");
		assertTrue(ink(c2, a + 5, at(y2, 3.5 + 1.86886)), "pooled cap at 5.37");
		// unticked while 95% CI is chosen: the group's own CI again
		fx(() -> labeled(cust, CheckBox.class, "Use Pooled Variance").fire());
		assertTrue(ink(c2, a + 5, at(y2, 3.5 + 1.59122)), "cap at 5.09 again");
		press(p, "Change Title/Labels");
		Window l = windowWith("Label for X: ");
		field(l, "Label for X: ", "Groups");
		press(l, "Change Labels");
		assertTrue(gone(l));
		assertEquals("Groups", fx(() -> node(window("Bar Chart"), CategoryAxis.class, 0).getLabel()));
	}

	@Test
	void lineChartWindowReverseAndResize()
	{
		// a third column c3 (r1 = 1, r2 = 10): three columns, two rows
		data(new String[] {"r", "c", "y"},
				new String[] {"r1", "r1", "r1", "r1", "r2", "r2", "r2", "r2", "r1", "r1", "r2", "r2"},
				new String[] {"c1", "c1", "c2", "c2", "c1", "c1", "c2", "c2", "c3", "c3", "c3", "c3"},
				new String[] {"2", "4", "6", "8", "1", "3", "3", "5", "0", "2", "9", "11"});
		menu("Analyze", "Graphs and Plots", "Two-Variable Line Chart");
		Window d = window("Specify Variables");
		pick(d, 0, "r");
		pressNth(d, "===>", 0);
		pick(d, 0, "c");
		pressNth(d, "===>", 1);
		pick(d, 0, "y");
		pressNth(d, "===>", 2);
		press(d, "Plot");
		Window w = window("Line Chart");
		// Reverse Variables: the rows r1, r2 go on the x axis, the columns c1 (red), c2 (blue) become the lines
		Window cust = window("Customize Chart");
		fx(() -> labeled(cust, CheckBox.class, "Reverse Variables").fire());
		pause(1500); // the x axis moves its categories in an animation
		Canvas c = node(w, Canvas.class, 0);
		CategoryAxis x = node(w, CategoryAxis.class, 0);
		NumberAxis y = axis(w, Side.LEFT);
		assertTrue(near(c, at(x, "r1"), at(y, 3), RED, 1), "c1 at r1 = 3");
		assertTrue(near(c, at(x, "r2"), at(y, 2), RED, 1), "c1 at r2 = 2");
		assertTrue(near(c, at(x, "r1"), at(y, 7), BLUE, 1), "c2 at r1 = 7");
		assertTrue(near(c, at(x, "r2"), at(y, 4), BLUE, 1), "c2 at r2 = 4");
		// Resize: a bad size is reported, a good one resizes the canvas
		press(w, "Resize");
		Window rs = windowWith("Horizontal Size: ");
		field(rs, "Horizontal Size: ", "wide");
		press(rs, "Resize Chart");
		assertTrue(answer("Entry Error", "OK").contains("not formatted properly"));
		press(window("Line Chart"), "Resize");
		Window rs2 = windowWith("Horizontal Size: ");
		field(rs2, "Horizontal Size: ", "400");
		field(rs2, "Vertical Size: ", "300");
		press(rs2, "Resize Chart");
		assertTrue(gone(rs2));
		Window p = window("Line Chart");
		Canvas c2 = node(p, Canvas.class, 0);
		// Resize sets the canvas itself to 400 by 300.
		assertEquals(400.0, fx(() -> c2.getWidth()));
		assertEquals(300.0, fx(() -> c2.getHeight()));
		CategoryAxis x2 = node(p, CategoryAxis.class, 0);
		assertTrue(near(c2, at(x2, "r2"), at(axis(p, Side.LEFT), 4), BLUE, 1), "c2 at r2 = 4 after resizing");
		// Change Title/Labels after Reverse: the two rows on the x axis take the new labels
		press(p, "Change Title/Labels");
		Window l = windowWith("Col #1");
		field(l, "Col #1", "first");
		press(l, "Change Labels");
		assertTrue(gone(l));
		// When reversed, Col #1 is the first category on the x axis, r1.
		assertEquals(List.of("first", "r2"), fx(() -> new ArrayList<>(node(window("Line Chart"), CategoryAxis.class, 0).getCategories())));
		// Restore Default keeps the chart reversed with the data's own labels
		press(window("Line Chart"), "Change Title/Labels");
		press(windowWith("Col #1"), "Restore Default");
		settle();
		CategoryAxis x3 = node(window("Line Chart"), CategoryAxis.class, 0);
		assertEquals(List.of("r1", "r2"), fx(() -> new ArrayList<>(x3.getCategories())));
		assertEquals("r", fx(() -> x3.getLabel()));
		// un-Reverse: the columns on the x axis and the rows in the legend, as when the window opened
		fx(() -> labeled(window("Customize Chart"), CheckBox.class, "Reverse Variables").fire());
		pause(1500);
		assertEquals(List.of("c1", "c2", "c3"), fx(() -> new ArrayList<>(node(window("Line Chart"), CategoryAxis.class, 0).getCategories())));
		press(window("Line Chart"), "Change Title/Labels");
		Window l3 = windowWith("Row #2");
		// The fields in order are the title, the x label, the y label, the row variable r, the
		// three column labels, then the two row labels.
		assertEquals(List.of("Cell Means", "c", "Mean", "r", "c1", "c2", "c3", "r1", "r2"),
				fx(() -> {
					List<String> t = new ArrayList<>();
					for (TextInputControl f : nodes(l3, TextInputControl.class))
						t.add(f.getText());
					return t;
				}));
		press(l3, "Close");
	}

	@Test
	void scatterWindowGroupStatisticsAndRegressionLine()
	{
		// group a: y = 2,4,5,4,5 on x = 1..5 -> r = 6 / sqrt(60) = 0.7746, y' = 2.2 + 0.6x
		// group b: y = 1,3,2,5,4 on x = 1..5 -> r = 0.8, y' = 0.6 + 0.8x
		data(new String[] {"x", "y", "g"}, new String[] {"1", "2", "3", "4", "5", "1", "2", "3", "4", "5"},
				new String[] {"2", "4", "5", "4", "5", "1", "3", "2", "5", "4"},
				new String[] {"a", "a", "a", "a", "a", "b", "b", "b", "b", "b"});
		menu("Analyze", "Graphs and Plots", "Scatter Plot");
		Window d = window("MG Scatter Plot");
		pick(d, 0, "x");
		pressNth(d, "===>", 0);
		pick(d, 0, "y");
		pressNth(d, "===>", 1);
		pick(d, 0, "g");
		pressNth(d, "===>", 2);
		press(d, "Plot");
		Window w = window("Scatter Plot");
		press(w, "Output Group Statistics");
		String text = output("g = a", "g = b");
		assertTrue(text.contains("Regression Equation: y' = 2.2000 + (0.6000)x"), text);
		// r(3) has n - 2 = 3 degrees of freedom for 5 points.
		assertTrue(text.contains("Correlation: r(3) = 0.7746, p(2-tailed) = 0.1240"), text);
		assertTrue(text.contains("Regression Equation: y' = 0.6000 + (0.8000)x"), text);
		assertTrue(text.contains("Correlation: r(3) = 0.8000, p(2-tailed) = 0.1041"), text);
		// regression lines: a (red) passes (3, 4.0) and b (blue) passes (3, 3.0) - no data point there
		select(window("Customize Chart"), "Draw Regression Line");
		Canvas c = node(w, Canvas.class, 0);
		NumberAxis x = axis(w, Side.BOTTOM), y = axis(w, Side.LEFT);
		assertTrue(near(c, at(x, 3), at(y, 4.0), RED, 1), "a line");
		assertTrue(near(c, at(x, 3), at(y, 3.0), BLUE, 1), "b line");
		// At x = 3, 3.5 lies between the two lines, 4.0 and 3.0.
		assertFalse(near(c, at(x, 3), at(y, 3.5), RED, 1), "a line not at 3.5");
	}

	// ---------------------------------------------------------------- the checks of the plot dialogs

	@Test
	void plotDialogsRefuseTooFewScores()
	{
		// each plot sets its own smallest sample: three scores are too few for all of them
		data(new String[] {"x"}, new String[] {"1", "2", "3"});
		// The columns are the menu item, the dialog title, its button, and the smallest sample
		// size the refusal names.
		String[][] jobs = {
				{"Boxplots and CIs", "Boxplots / CIs", "Plot", "5"},
				{"Stem-and-Leaf Plot", "Stem-Leaf Plot", "Plot", "4"},
				{"Dot Plot", "Dot Plot", "Compute", "5"},
				{"Histogram and Polygon", "Histogram", "Compute", "5"},
				{"Hollow Histograms", "Histograms", "Plot", "5"},
				{"Normal Probability Plot", "Norm Prob Plot", "Plot", "5"}};
		for (String[] job : jobs) {
			menu("Analyze", "Graphs and Plots", job[0]);
			Window d = window(job[1]);
			pick(d, 0, "x");
			pressNth(d, "===>", 0);
			press(d, job[2]);
			assertTrue(answer("Low Sample Size", "OK").contains("sample size of " + job[3]), job[0]);
			press(d, "Cancel");
			assertTrue(gone(d), job[0]);
		}
		// Afterwards only the main window and Output stay open.
		assertEquals("", titles().replace("[Stats Homework]", "").replace("[Output]", ""));
	}

	@Test
	void histogramsNeedTwoDifferentValues()
	{
		data(new String[] {"x"}, new String[] {"4", "4", "4", "4", "4"});
		menu("Analyze", "Graphs and Plots", "Histogram and Polygon");
		Window d = window("Histogram");
		pick(d, 0, "x");
		press(d, "===>");
		press(d, "Compute");
		assertTrue(answer("Not Enough Values", "OK").contains("2 or more different values"));
		menu("Analyze", "Graphs and Plots", "Hollow Histograms");
		Window h = window("Histograms");
		pick(h, 0, "x");
		pressNth(h, "===>", 0);
		press(h, "Plot");
		assertTrue(answer("Not Enough Values", "OK").contains("2 or more different values"));
		assertTrue(closed("Histogram"));
	}

	@Test
	void scatterAndBarChartNeedTheirVariables()
	{
		data(new String[] {"x"}, new String[] {"1", "2", "3"});
		// the bar chart of means needs two variables in the data
		menu("Analyze", "Graphs and Plots", "Bar Chart of Means");
		// With one variable in the data the refusal comes from the menu itself, before any dialog
		// opens.
		assertTrue(answer("Not enough variables", "OK").contains("at least 2"));
		data(new String[] {"x", "y"}, new String[] {"1", "2", "3"}, new String[] {"2", "4", "5"});
		// ... and a grouping variable or two variables to chart
		menu("Analyze", "Graphs and Plots", "Bar Chart of Means");
		Window b = window("Bar Chart");
		pick(b, 0, "x");
		pressNth(b, "===>", 0);
		press(b, "Plot");
		// One variable and no grouping variable is refused on Plot.
		assertTrue(answer("Variable Selection", "OK").contains("at least 2 variable(s)"));
		press(b, "Cancel");
		// the scatter plot needs an X and a Y
		menu("Analyze", "Graphs and Plots", "Scatter Plot");
		Window s = window("MG Scatter Plot");
		pick(s, 0, "x");
		pressNth(s, "===>", 0);
		press(s, "Plot");
		assertTrue(answer("Variables not selected", "OK").contains("You must select"));
		press(s, "Cancel");
		assertTrue(closed("MG Scatter Plot"));
	}

	@Test
	void lineChartChecksItsVariables()
	{
		data(new String[] {"r", "c", "y", "t"},
				new String[] {"r1", "r1", "r2", "r2"}, new String[] {"c1", "c1", "c1", "c1"},
				new String[] {"1", "2", "3", "4"}, new String[] {"a", "b", "c", "d"});
		menu("Analyze", "Graphs and Plots", "Two-Variable Line Chart");
		Window d = window("Specify Variables");
		press(d, "Plot");
		assertTrue(answer("Missing Variable(s)", "OK").contains("two IVs and one DV"));
		// an IV with a single value
		pick(d, 0, "c");
		// An IV with one value is refused as soon as it is moved, before Plot.
		pressNth(d, "===>", 1);
		assertTrue(answer("Levels of IV?", "OK").contains("2 or more different values"));
		// a DV that is not numeric
		pick(d, 0, "t");
		pressNth(d, "===>", 2);
		// A non-numeric DV is refused as soon as it is moved.
		assertTrue(answer("Non Numeric Data", "OK").contains("numeric DV"));
		press(d, "Cancel");
		assertTrue(closed("Specify Variables"));
		// No line chart opens after these refusals.
		assertFalse(titles().contains("Line Chart"));
	}
}
