package org.jalsanor.ProbabilityDistributions.IllustrateDistribution;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javafx.geometry.Side;
import javafx.scene.canvas.Canvas;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Probability > Count Combinations and Permutations, Generate Combinations,
 * Count Poker Hands and Illustrate Statistical Power: Normal Distribution.
 */
class CountingAndPowerTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	/** The label that follows the one with this text. */
	private static String after(Window w, String text)
	{
		// Labels are taken in the order nodes() returns. The loop stops one short of the end so a
		// match always has a follower; a match on the last label falls through to the error.
		List<Labeled> all = nodes(w, Labeled.class);
		for (int i = 0; i < all.size() - 1; i++)
			if (text.equals(all.get(i).getText())) {
				Labeled next = all.get(i + 1);
				return fx(() -> next.getText()).trim();
			}
		throw new AssertionError("no label " + text);
	}

	@Test
	void countCombinationsAndPermutations()
	{
		menu("Probability", "Count Combinations and Permutations");
		Window w = window("Count Combinations and Permutations");
		// poker hands: C(52,5) = 2,598,960 and 52*51*50*49*48 = 311,875,200
		type(w, 0, "52");
		type(w, 1, "5");
		press(w, "Compute");
		settle();
		assertEquals("2,598,960", after(w, "Total number of combinations = "));
		assertEquals("311,875,200", after(w, "Total number of permutations = "));
		// a long result: the window grows to show it, and its titles, whole (none cut to "...")
		type(w, 0, "100");
		type(w, 1, "50");
		press(w, "Compute");
		settle();
		assertEquals("100,891,344,545,564,193,334,812,497,256", after(w, "Total number of combinations = "));
		// A label's first Text node is what is rendered, so an equal text means no ellipsis was
		// applied.
		for (Labeled l : nodes(w, Labeled.class))
			assertEquals(l.getText(), fx(() -> nodes(l, Text.class).get(0).getText()));
		// a word where n is needed: nothing is computed
		press(w, "Reset");
		type(w, 0, "ten");
		type(w, 1, "3");
		press(w, "Compute");
		settle();
		assertEquals("0", after(w, "Total number of combinations = "));
		assertEquals("0", after(w, "Total number of permutations = "));
		press(w, "Cancel");
		assertTrue(closed("Count Combinations and Permutations"));
	}

	@Test
	void generateCombinationsListsAndCopiesThem()
	{
		menu("Probability", "Generate Combinations");
		Window w = window("Generate Combinations");
		type(w, 0, "5");
		type(w, 1, "3");
		press(w, "Compute");
		settle();
		assertEquals("10", after(w, "Total number of combinations = "));
		TextArea area = nodes(w, TextArea.class).get(0);
		String text = fx(() -> area.getText());
		String[] lines = text.split("\n");
		String[] expected = {"1, 2, 3", "1, 2, 4", "1, 2, 5", "1, 3, 4", "1, 3, 5", "1, 4, 5", "2, 3, 4", "2, 3, 5",
				"2, 4, 5", "3, 4, 5"};
		assertEquals("Total number of combinations = 10", lines[0]);
		// Twelve lines: the total, one line after it, then the ten combinations from lines[2] on.
		assertEquals(12, lines.length);
		for (int i = 0; i < 10; i++)
			assertEquals(expected[i], lines[i + 2]);
		press(w, "Copy to Clipboard");
		assertEquals(text, fx(() -> Clipboard.getSystemClipboard().getString()));
		// more than 3000 combinations asks first; No leaves the list empty
		type(w, 0, "20");
		type(w, 1, "10");
		press(w, "Compute");
		// C(20,10) = 184,756 is over the 3000 limit, so the prompt appears and its message must
		// name the count.
		assertTrue(answer("Lots o Combinations!", "No").contains("184756"));
		settle();
		assertEquals("", fx(() -> area.getText()));
		// C(34,17) = 2,333,606,220 is more than an int holds: it is asked about too
		type(w, 0, "34");
		type(w, 1, "17");
		press(w, "Compute");
		// 2,333,606,220 is above Integer.MAX_VALUE (2,147,483,647), so the count must be carried
		// past int range to be shown.
		assertTrue(answer("Lots o Combinations!", "No").contains("2333606220"));
		settle();
		assertEquals("", fx(() -> area.getText()));
	}

	private static long count(Window w, int field)
	{
		String t = fx(() -> nodes(w.getScene().getRoot(), TextField.class).get(field).getText());
		// A count field reads "count / proportion", and a field without " /" makes substring
		// throw. Field 0 holds the number of hands; fields 1 to 10 hold the hand kinds.
		return Long.parseLong(t.substring(0, t.indexOf(" /")));
	}

	@Test
	void countPokerHandsAllAndRandom()
	{
		menu("Probability", "Count Poker Hands");
		Window w = windowWith("The Card Counter -- Straight Poker");
		select(w, "Deal all possible hands");
		assertEquals("2598960", fx(() -> nodes(w.getScene().getRoot(), TextField.class).get(0).getText()));
		press(w, "Let's Deal Some Cards!");
		settle();
		// textbook counts of the 2,598,960 five-card hands
		long[] hands = {1302540, 1098240, 123552, 54912, 10200, 5108, 3744, 624, 36, 4};
		for (int i = 0; i < hands.length; i++)
			assertEquals(hands[i], count(w, i + 1));
		assertEquals("1302540 / 0.5011774", fx(() -> nodes(w.getScene().getRoot(), TextField.class).get(1).getText()));

		// 100000 random hands: one pair near .4226, high card near .5012
		fx(() -> labeled(w, CheckBox.class, "Deal all possible hands").fire());
		assertEquals("100000", fx(() -> nodes(w.getScene().getRoot(), TextField.class).get(0).getText()));
		press(w, "Let's Deal Some Cards!");
		settle();
		long sum = 0;
		for (int i = 1; i <= 10; i++)
			sum += count(w, i);
		assertEquals(100000, sum);
		// At 100000 hands the standard error of a proportion near .5 is about .0016, so .01 allows
		// more than six of them.
		assertEquals(0.5012, count(w, 1) / 100000.0, 0.01);
		assertEquals(0.4226, count(w, 2) / 100000.0, 0.01);
		// 25 random hands: all 25 are counted
		type(w, 0, "25");
		press(w, "Let's Deal Some Cards!");
		settle();
		sum = 0;
		for (int i = 1; i <= 10; i++)
			sum += count(w, i);
		assertEquals(25, sum);

		// a word instead of a number deals no hands
		type(w, 0, "many");
		press(w, "Let's Deal Some Cards!");
		settle();
		for (int i = 1; i <= 10; i++)
			assertEquals(0, count(w, i));
	}

	/** The leftmost and rightmost aqua (shaded) columns of the plot, as z values. */
	private static double[] aquaRange(Window w)
	{
		return fx(() -> {
			Canvas c = null;
			for (Canvas k : nodes(w.getScene().getRoot(), Canvas.class))
				if (k.getWidth() == 650.0)
					c = k;
			NumberAxis x = null;
			for (NumberAxis a : nodes(w.getScene().getRoot(), NumberAxis.class))
				if (a.getSide() == Side.BOTTOM && x == null)
					x = a; // the plot's axis; the sliders' tick axes come later
			WritableImage img = c.snapshot(null, null);
			PixelReader pr = img.getPixelReader();
			int lo = -1, hi = -1;
			// In each column, stop at the first aqua pixel: lo keeps the first such column and hi
			// the last. Pixel columns are mapped straight to axis values, so canvas and axis must
			// share an x origin.
			for (int i = 0; i < (int) img.getWidth(); i++)
				for (int j = 0; j < (int) img.getHeight(); j++) {
					Color p = pr.getColor(i, j);
					if (p.getRed() < 0.3 && p.getGreen() > 0.8 && p.getBlue() > 0.8) {
						if (lo < 0)
							lo = i;
						hi = i;
						break;
					}
				}
			assertTrue(lo >= 0, "no shaded area");
			return new double[] {x.getValueForDisplay(lo).doubleValue(), x.getValueForDisplay(hi).doubleValue()};
		});
	}

	@Test
	void illustratePowerShadesBeyondTheCriticalZ()
	{
		menu("Probability", "Illustrate Areas in a Distribution", "Illustrate Statistical Power: Normal Distribution");
		Window w = window("Illustrate Power");
		List<Slider> sliders = nodes(w, Slider.class);
		// d = .5 with N = 20: the alternative sits at .5 * sqrt(20) = 2.24
		fx(() -> sliders.get(2).setValue(0.5));
		settle();
		// power: shaded from the critical z of alpha = .05 (1.645) upward
		double[] r = aquaRange(w);
		// .05 covers a pixel or two of width; 1.645 is the one-tailed .05 critical z.
		assertEquals(1.645, r[0], 0.05);
		// Power shading runs past the alternative at 2.24.
		assertTrue(r[1] > 2.5);
		// beta: shaded below the critical z; alpha = .01 moves it to 2.326
		select(w, "Illustrate Probability of Type II error (\u03B2)");
		settle();
		r = aquaRange(w);
		assertEquals(1.645, r[1], 0.05);
		// Beta shading starts in the left tail of the alternative, below 0.
		assertTrue(r[0] < 0);
		// Slider 0 is alpha.
		fx(() -> sliders.get(0).setValue(0.01));
		settle();
		assertEquals(2.326, aquaRange(w)[1], 0.05);
		press(w, "Close");
		assertTrue(closed("Illustrate Power"));
	}
}
