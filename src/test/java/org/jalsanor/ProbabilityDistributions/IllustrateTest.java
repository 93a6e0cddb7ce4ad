package org.jalsanor.ProbabilityDistributions;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.geometry.Side;
import javafx.scene.canvas.Canvas;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.TextInputControl;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Probability > Illustrate Areas in a Distribution: the area windows and the
 * power windows.  The windows write their areas and values on the plot canvas;
 * expected values are table values (or exact values worked out independently).
 */
class IllustrateTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	/**
	 * Runs the action on the FX thread and returns the texts it drew on the window's canvases.
	 * Until the next pulse renders them, a canvas keeps its drawing commands (texts included)
	 * in its buffer, which is read here in the same turn of the FX thread.
	 */
	private static List<String> drawn(Window w, Runnable action)
	{
		// The action and the read must share one fx() call. Once the FX thread is free, a pulse
		// may render and empty the buffers.
		return fx(() -> {
			action.run();
			List<String> texts = new ArrayList<>();
			// Reads the private Canvas field "current" and the buffer's writeObjectPosition and
			// peekObject methods by reflection. These names must match the JavaFX Canvas in use,
			// or this throws.
			Field current = Canvas.class.getDeclaredField("current");
			current.setAccessible(true);
			for (Canvas c : nodes(w.getScene().getRoot(), Canvas.class)) {
				Object buf = current.get(c);
				// A canvas with nothing queued has no buffer to read.
				if (buf == null)
					continue;
				int end = (int) buf.getClass().getMethod("writeObjectPosition").invoke(buf);
				// Only String objects queued since the last render are kept; other queued objects
				// are skipped.
				for (int i = 0; i < end; i++) {
					Object o = buf.getClass().getMethod("peekObject", int.class).invoke(buf, i);
					if (o instanceof String)
						texts.add((String) o);
				}
			}
			return texts;
		});
	}

	/** Fires the button or radio button with this text and returns what it drew. */
	private static List<String> click(Window w, String text)
	{
		ButtonBase b = labeled(w, ButtonBase.class, text);
		// fire runs inside drawn() so what it draws is still in the buffer.
		return drawn(w, b::fire);
	}

	/** Moves the n-th slider of the window to the value and returns what it drew. */
	private static List<String> slide(Window w, int n, double value)
	{
		// setValue notifies the slider's listeners at once, so the redraw happens in the same
		// call.
		return drawn(w, () -> nodes(w.getScene().getRoot(), Slider.class).get(n).setValue(value));
	}

	/** Types into the first text field after the label with this text (in scene order). */
	private static void set(Window w, String label, String text)
	{
		fx(() -> {
			// seen is never cleared, so other labels in between do not stop the search. If no
			// field follows, the error is thrown.
			boolean seen = false;
			for (Node n : nodes(w.getScene().getRoot(), Node.class)) {
				if (n instanceof Label && label.equals(((Label) n).getText()))
					seen = true;
				else if (seen && n instanceof TextInputControl) {
					((TextInputControl) n).setText(text);
					return;
				}
			}
			throw new AssertionError("no field labelled '" + label + "'");
		});
	}

	/** Fires an item of the window's own menu bar, without waiting (it may open a modal window). */
	private static void windowMenu(Window w, String text)
	{
		MenuItem item = fx(() -> {
			for (MenuBar bar : nodes(w.getScene().getRoot(), MenuBar.class))
				for (Menu m : bar.getMenus())
					for (MenuItem mi : m.getItems())
						if (text.equals(mi.getText()))
							return mi;
			throw new AssertionError("no menu item " + text);
		});
		// Fired later through runLater so a modal window it opens cannot hold up this thread.
		// Callers wait for its result instead.
		Platform.runLater(item::fire);
	}

	private static void waitFor(String what, BooleanSupplier test)
	{
		// Polls the test on the FX thread every 50 ms until WAIT ms have passed, then fails naming
		// what never happened.
		long end = System.currentTimeMillis() + WAIT;
		while (System.currentTimeMillis() < end) {
			if (fx(() -> test.getAsBoolean()))
				return;
			pause(50);
		}
		throw new AssertionError("never " + what);
	}

	private static boolean hasLabel(Window w, String text)
	{
		return nodes(w.getScene().getRoot(), Label.class).stream().anyMatch(l -> text.equals(l.getText()));
	}

	private static Window illustrate(String item, String title)
	{
		menu("Probability", "Illustrate Areas in a Distribution", item);
		return window(title);
	}

	/** Changes the plot title through the Change Title and Labels dialog; the window shows it. */
	private static void retitle(Window w, String title)
	{
		Window d = windowWith("Change Labels");
		type(d, 0, title);
		press(d, "Change Labels");
		// The dialog is done once the new title shows as a label in the plotting window.
		waitFor("retitled", () -> hasLabel(w, title));
	}

	@Test
	void normalWindowShowsAreasAndValues()
	{
		Window w = illustrate("Illustrate Areas in the Normal Distribution", "Normal Distribution");
		// tail area beyond z = 1.96 is .0250; two tails .0500
		set(w, "Enter Value:", "1.96");
		List<String> t = click(w, "Illustrate");
		assertTrue(t.contains("Shaded Area = 0.0250") && t.contains("z = 1.96"), t.toString());
		click(w, "two tail areas");
		set(w, "Enter Value:", "1.96");
		t = click(w, "Illustrate");
		assertTrue(t.contains("Shaded Area = 0.0500") && t.contains("z = -1.96"), t.toString());
		// between z = -1 and z = 1: .3413 + .3413
		click(w, "the area between two values");
		set(w, "Enter Value #1:", "-1");
		set(w, "Enter Value #2:", "1");
		assertTrue(click(w, "Illustrate").contains("Shaded Area = 0.6826"));
		// N(100, 15): 130 is z = 2, tail area .0228
		set(w, "Disribution Mean:", "100");
		set(w, "Distribution Std. Dev.:", "15");
		click(w, "Update Distribution");
		click(w, "the tail area");
		set(w, "Enter Value:", "130");
		t = click(w, "Illustrate");
		assertTrue(t.contains("Shaded Area = 0.0228") && t.contains("z = 2.00") && t.contains("x = 130.00"), t.toString());
		// values: the upper 5% begins at z = 1.645
		click(w, "Find value(s) that correspond to a particular area");
		click(w, "the value that defines the upper proportion");
		set(w, "Enter Proportion:", "0.05");
		t = click(w, "Illustrate");
		// The z for the upper .05 is 1.6449, shown to two places as 1.64; x = 100 + 15 * 1.6449 =
		// 124.67.
		assertTrue(t.contains("z = 1.64") && t.contains("x = 124.67"), t.toString());
		set(w, "Enter Proportion:", "1.5");
		press(w, "Illustrate");
		// 1.5 lies outside .00001 to .99999, so a message replaces the drawing.
		assertTrue(answer("Extreme P", "OK").contains("Your proportion must be between .00001 and .99999."));
	}

	@Test
	void normalWindowMenuAndButtons()
	{
		Window w = illustrate("Illustrate Areas in the Normal Distribution", "Normal Distribution");
		windowMenu(w, "Change Title and Labels");
		retitle(w, "Heights");
		// Cleared first so hasImage can only come from the copy.
		fx(() -> Clipboard.getSystemClipboard().clear());
		windowMenu(w, "Copy Image to the Clipboard");
		waitFor("an image on the clipboard", () -> Clipboard.getSystemClipboard().hasImage());
		set(w, "Enter Value:", "1");
		List<String> t = click(w, "Reset");
		assertTrue(hasLabel(w, "The Normal Distribution") && fx(() -> hasLabel(w, "Enter Value:")));
		// After Reset, no shaded area is written.
		assertFalse(t.stream().anyMatch(s -> s.startsWith("Shaded Area")), t.toString());
		windowMenu(w, "Close This Window");
		assertTrue(closed("Normal Distribution"));
	}

	/** The height of the curve at 0 (the top of its line there), read from the plot. */
	private static double peak(Window w)
	{
		return fx(() -> {
			// The first canvas is taken as the plot. Of the axes, the bottom one is x and the last
			// other one is y.
			Canvas c = nodes(w.getScene().getRoot(), Canvas.class).get(0);
			NumberAxis x = null, y = null;
			for (NumberAxis a : nodes(w.getScene().getRoot(), NumberAxis.class))
				if (a.getSide() == Side.BOTTOM)
					x = a;
				else
					y = a;
			WritableImage img = c.snapshot(null, null);
			PixelReader pr = img.getPixelReader();
			// Scans down from the top at the column for 0 and the one right of it. The first pixel
			// darker than brightness .6 is taken as the curve's top, and its row is read off the y
			// axis.
			int col = (int) x.getDisplayPosition(0);
			for (int j = 0; j < (int) img.getHeight(); j++)
				for (int i = col; i <= col + 1; i++)
					if (pr.getColor(i, j).getBrightness() < 0.6)
						return y.getValueForDisplay(j).doubleValue();
			throw new AssertionError("no curve");
		});
	}

	@Test
	void tWindowShowsAreasAndValues()
	{
		Window w = illustrate("Illustrate Areas in the T Distribution", "T Distribution");
		set(w, "Enter the df:", "2");
		press(w, "Update");
		// df = 2 is turned down; df must be above 2.
		assertTrue(answer("Input Error", "OK").contains("You must enter a positive integer greater than 2 for your df."));
		// the curve drawn is that of the new df: t(3) peaks at 2 / (pi * sqrt(3)) = .3676, t(12) at .3907
		set(w, "Enter the df:", "3");
		assertTrue(click(w, "Update").contains("df = 3"));
		// The .008 allows a few pixel rows between the drawn line and the exact height.
		assertEquals(0.3676, peak(w), 0.008);
		set(w, "Enter the df:", "10");
		assertTrue(click(w, "Update").contains("df = 10"));
		// t(10) = 2.228 cuts off .05 in two tails
		click(w, "two tail areas");
		set(w, "Enter the t value:", "2.228");
		List<String> t = click(w, "Illustrate");
		assertTrue(t.contains("Shaded Area = 0.0500") && t.contains("t = 2.23") && t.contains("t = -2.23"), t.toString());
		// the one-tailed .05 critical t(10) is 1.812
		click(w, "the t defining one tail area");
		set(w, "Enter p:", "0.05");
		t = click(w, "Illustrate");
		assertTrue(t.contains("t = 1.81") && t.contains("Shaded Area = 0.0500"), t.toString());
		set(w, "Enter p:", "0.6");
		press(w, "Illustrate");
		assertTrue(answer("p out of bounds", "OK").contains("between .00001 and .49999"));
	}

	@Test
	void tWindowMenuAndButtons()
	{
		Window w = illustrate("Illustrate Areas in the T Distribution", "T Distribution");
		set(w, "Enter the df:", "30");
		click(w, "Update");
		windowMenu(w, "Change Title and Labels");
		retitle(w, "t(30)");
		click(w, "the t defining one tail area");
		List<String> t = click(w, "Reset");
		// Reset brings df back to 12 and returns to the t-score mode.
		assertTrue(t.contains("df = 12"), t.toString());
		// Reset asks for a t score again, and takes one: t(12) = 2 cuts off .0343
		set(w, "Enter t score:", "2");
		t = click(w, "Illustrate");
		assertTrue(t.contains("Shaded Area = 0.0343"), t.toString());
		press(w, "Close");
		assertTrue(closed("T Distribution"));
	}

	@Test
	void chiSquareWindowShowsAreasAndValues()
	{
		Window w = illustrate("Illustrate Areas in the Chi Square Distribution", "Chi Square Distribution");
		// chi-square(1) = 3.841 cuts off .05
		click(w, "the tail area");
		set(w, "Enter the \u03A7\u00B2 value:", "3.841");
		List<String> t = click(w, "Illustrate");
		assertTrue(t.contains("Shaded Area = 0.0500") && t.contains("df = 1"), t.toString());
		set(w, "Enter the \u03A7\u00B2 value:", "-1");
		press(w, "Illustrate");
		assertTrue(answer("Input Error", "OK").contains("greater than 0.0 for your Chi Square value."));
		// chi-square(4): 95% lies below 9.488
		set(w, "Enter the df for this \u03A7\u00B2 distribution:", "4");
		click(w, "Update");
		click(w, "the \u03A7\u00B2 defining the cumulative proportion");
		set(w, "Enter p:", "0.95");
		t = click(w, "Illustrate");
		assertTrue(t.contains("\u03A7\u00B2 = 9.49") && t.contains("Shaded Area = 0.9500") && t.contains("df = 4"), t.toString());
	}

	@Test
	void chiSquareWindowMenuAndButtons()
	{
		Window w = illustrate("Illustrate Areas in the Chi Square Distribution", "Chi Square Distribution");
		set(w, "Enter the df for this \u03A7\u00B2 distribution:", "5");
		click(w, "Update");
		windowMenu(w, "Change Title and Labels");
		retitle(w, "Chi");
		List<String> t = click(w, "Reset");
		// Reset puts df back to 1.
		assertTrue(t.contains("df = 1"), t.toString());
		windowMenu(w, "Close This Window");
		assertTrue(closed("Chi Square Distribution"));
	}

	@Test
	void fWindowShowsAreasAndValues()
	{
		Window w = illustrate("Illustrate Areas in the F Distribution", "F Distribution");
		set(w, "Enter the df treatment/numerator:", "0");
		press(w, "Update");
		assertTrue(answer("Input Error", "OK").contains("You must enter a positive integer greater than 0 for your df."));
		// F(2, 12) = 3.885 cuts off .05
		set(w, "Enter the df treatment/numerator:", "2");
		// The denominator df stays at its starting 12.
		assertTrue(click(w, "Update").contains("df = 2, 12"));
		click(w, "the tail area");
		set(w, "Enter the F value:", "3.885");
		List<String> t = click(w, "Illustrate");
		assertTrue(t.contains("Shaded Area = 0.0500") && t.contains("F = 3.89"), t.toString());
		click(w, "the F defining the cumulative proportion");
		set(w, "Enter p:", "0.95");
		t = click(w, "Illustrate");
		// A cumulative .95 gives the same F as the .05 tail.
		assertTrue(t.contains("F = 3.89") && t.contains("Shaded Area = 0.9500"), t.toString());
	}

	@Test
	void fWindowMenuAndButtons()
	{
		Window w = illustrate("Illustrate Areas in the F Distribution", "F Distribution");
		set(w, "Enter the df treatment/numerator:", "3");
		set(w, "Enter the df error/denominator:", "20");
		click(w, "Update");
		windowMenu(w, "Change Title and Labels");
		retitle(w, "F");
		List<String> t = click(w, "Reset");
		// Reset restores df 1, 12 and the default title.
		assertTrue(t.contains("df = 1, 12") && hasLabel(w, "The F Distribution"), t.toString());
		windowMenu(w, "Close This Window");
		assertTrue(closed("F Distribution"));
	}

	@Test
	void fPowerWindowShowsPower()
	{
		Window w = illustrate("Illustrate Statistical Power: F Distribution", "Illustrate Power");
		// sliders: alpha, k, n, eta^2.  k = 3, n = 20, eta^2 = .06: lambda = 3.83, F(2,57) = 3.16, power .38
		slide(w, 1, 3);
		slide(w, 2, 20);
		List<String> t = slide(w, 3, 0.06);
		// lambda = 3 * 20 * .06 / .94 = 3.83, with df k - 1 = 2 and k(n - 1) = 57.
		assertTrue(t.contains("1 - \u03B2 = 0.38") && t.contains("Critical = 3.16") && t.contains("df = 2,57"), t.toString());
		t = click(w, "Illustrate Probability of Type II error (\u03B2)");
		// Beta is 1 - .38 = .62.
		assertTrue(t.contains("\u03B2 = 0.62"), t.toString());
		// alpha .01: F(2,57) = 5.00, power .17 (beta .83)
		t = slide(w, 0, 0.01);
		// One slider change redraws the critical value, beta and alpha together.
		assertTrue(t.contains("Critical = 5.00") && t.contains("\u03B2 = 0.83") && t.contains("Alpha = 0.01"), t.toString());
	}

	@Test
	void fPowerWindowMenuAndButtons()
	{
		Window w = illustrate("Illustrate Statistical Power: F Distribution", "Illustrate Power");
		slide(w, 3, 0.2);
		press(w, "Change Title and Labels");
		retitle(w, "Power of F");
		click(w, "Illustrate Probability of Type II error (\u03B2)");
		List<String> t = click(w, "Reset");
		// Reset puts df back to 1,8 and alpha to .05, and leaves the beta view.
		assertTrue(t.contains("df = 1,8") && t.contains("Alpha = 0.05"), t.toString());
		// Reset shows power again, and says so
		assertTrue(t.contains("Power = 1 - \u03B2:"), t.toString());
		// Moving a slider after Reset shows power, not beta.
		t = slide(w, 3, 0.2);
		assertTrue(t.stream().anyMatch(s -> s.startsWith("1 - \u03B2 = ")), t.toString());
		press(w, "Close");
		assertTrue(closed("Illustrate Power"));
	}

	@Test
	void chiSquarePowerWindowShowsPower()
	{
		Window w = illustrate("Illustrate Statistical Power: Chi Squared Distribution", "Illustrate Power");
		// sliders: alpha, df, N, w^2.  w = .3, N = 100, df = 1: lambda = 9, power .85
		slide(w, 2, 100);
		List<String> t = slide(w, 3, 0.09);
		// lambda = N * w^2 = 100 * .09 = 9; slider 3 takes w^2, not w.
		assertTrue(t.contains("1 - \u03B2 = 0.85") && t.contains("Critical = 3.84") && t.contains("df = 1, n = 100"), t.toString());
		// df = 4: critical 9.49, power .66
		t = slide(w, 1, 4);
		assertTrue(t.contains("1 - \u03B2 = 0.66") && t.contains("Critical = 9.49"), t.toString());
	}

	@Test
	void chiSquarePowerWindowMenuAndButtons()
	{
		Window w = illustrate("Illustrate Statistical Power: Chi Squared Distribution", "Illustrate Power");
		slide(w, 3, 0.2);
		press(w, "Change Title and Labels");
		retitle(w, "Power of Chi");
		click(w, "Illustrate Probability of Type II error (\u03B2)");
		List<String> t = click(w, "Reset");
		assertTrue(t.contains("Alpha = 0.05") && t.contains("Critical = 3.84"), t.toString());
		assertTrue(t.contains("Power = 1 - \u03B2:"), t.toString());
		t = slide(w, 3, 0.2);
		assertTrue(t.stream().anyMatch(s -> s.startsWith("1 - \u03B2 = ")), t.toString());
		windowMenu(w, "Close This Window");
		assertTrue(closed("Illustrate Power"));
	}

	@Test
	void correlationPowerWindowShowsPower()
	{
		Window w = illustrate("Illustrate Statistical Power: Pearson Correlation", "Illustrate Power");
		// sliders: alpha, df, R.  rho = .5, n = 30 (df 28): critical r = .361, exact power .828
		// (the window uses the shifted central t, which is within .02 of the exact power)
		slide(w, 1, 28);
		List<String> t = slide(w, 2, 0.5);
		// The text has two spaces and a minus-or-plus sign before the two-tailed critical r.
		assertTrue(t.contains("Critical  = \u22130.36") && t.contains("df = 28"), t.toString());
		assertEquals(0.828, powerShown(t), 0.02);
		// one-tailed: critical r = .306, exact power .897
		t = click(w, "H: R > 0");
		assertEquals(0.897, powerShown(t), 0.02);
	}

	private static double powerShown(List<String> texts)
	{
		for (String s : texts)
			if (s.startsWith("1 - \u03B2 = "))
				return Double.parseDouble(s.substring(8));
		throw new AssertionError("no power in " + texts);
	}

	@Test
	void correlationPowerWindowMenuAndButtons()
	{
		Window w = illustrate("Illustrate Statistical Power: Pearson Correlation", "Illustrate Power");
		slide(w, 2, 0.3);
		press(w, "Change Title and Labels");
		retitle(w, "Power of r");
		click(w, "Show: \u03B2");
		List<String> t = click(w, "Reset");
		assertTrue(t.contains("df = 5") && t.contains("Alpha = 0.05"), t.toString());
		assertTrue(t.contains("Power = 1 - \u03B2:"), t.toString());
		// With R = .3, the power shown exceeds alpha, .05.
		assertTrue(powerShown(slide(w, 2, 0.3)) > 0.05);
		press(w, "Close");
		assertTrue(closed("Illustrate Power"));
	}
}
