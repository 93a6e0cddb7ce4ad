/*
 * Runs each Simulate Data job through its dialog and checks what lands in the grid: the number of
 * new columns, their SimVar names and the row count of each column. It also checks the mean, SD
 * and correlation that the inputs ask for, within tolerances near five standard errors. Most jobs
 * first get a bad input to bring up the error box, then are corrected and started with begin,
 * which waits for the dialog to close. The statistics are computed here from the cell text, not
 * taken from the program.
 */
package org.jalsanor.Base.SimData;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Data > Simulate Data: the shape of what each job writes to the grid and, within
 * loose bounds (about 5 standard errors), the sample mean, SD and r it promises.
 */
class SimulateTest
{
	@BeforeEach
	void setUp()
	{
		start();
	}

	/** Presses Begin and waits for the window to close. */
	private static void begin(Window w)
	{
		press(w, "Begin");
		// Polls every 50 ms for up to WAIT ms; if the dialog is still open after that, the test
		// fails and lists the titles of the open windows.
		long end = System.currentTimeMillis() + WAIT;
		while (fx(w::isShowing) && System.currentTimeMillis() < end)
			pause(50);
		assertFalse(fx(w::isShowing), "window still open; open: " + titles());
	}

	/** The values of a column: checks it has exactly n numbers (and nothing below). */
	private static double[] values(int col, int n)
	{
		return fx(() -> {
			// CheckData recounts the column before its sample size is read, and Double.parseDouble
			// fails the test on any cell that is not a number.
			dm.CheckData();
			assertEquals(n, dm.getSampleSize(col), "rows of column " + col);
			double[] v = new double[n];
			for (int i = 0; i < n; i++)
				v[i] = Double.parseDouble(dm.getText(col, i));
			return v;
		});
	}

	private static double mean(double[] v)
	{
		double s = 0;
		for (double x : v)
			s += x;
		return s / v.length;
	}

	private static double sd(double[] v)
	{
		double m = mean(v), s = 0;
		for (double x : v)
			s += (x - m) * (x - m);
		// Sample SD, with n − 1 in the denominator; a single value would divide by zero.
		return Math.sqrt(s / (v.length - 1));
	}

	private static double r(double[] x, double[] y)
	{
		double mx = mean(x), my = mean(y), sxy = 0;
		for (int i = 0; i < x.length; i++)
			sxy += (x[i] - mx) * (y[i] - my);
		// Pearson r: the cross-products over n − 1, divided by both sample SDs; y must have at
		// least as many values as x.
		return sxy / (x.length - 1) / sd(x) / sd(y);
	}

	/** Number of variables, counted as the next menu item does (CheckData first). */
	private static int vars()
	{
		return fx(() -> {
			dm.CheckData();
			return dm.getCurrentVariables();
		});
	}

	private static List<String> names(int from, int to)
	{
		return fx(() -> {
			List<String> l = new ArrayList<>();
			for (int j = from; j < to; j++)
				l.add(dm.getVariableName(j));
			return l;
		});
	}

	@Test
	void descriptiveNormalAndUniformColumns()
	{
		menu("Data", "Simulate Data", "Simulate Data for a Descriptive Study");
		Window w = windowWith("Create Random Data for a Descriptive Study");
		press(w, "Begin");	// number of observations left empty
		assertTrue(answer("Error", "OK").contains("You must enter a number greater than zero."));
		type(w, 0, "400");
		type(w, 1, "3");
		type(w, 2, "300000");	// 4 decimals: 300000 x 10^4 passes 2^31
		type(w, 3, "10");
		begin(w);
		assertEquals(3, vars());
		assertEquals(List.of("SimVar1", "SimVar2", "SimVar3"), names(0, 3));
		for (int c = 0; c < 3; c++) {
			double[] v = values(c, 400);
			// With SD 10 and n 400 the standard error of the mean is 10 / 20 = 0.5, so 2.5 allows
			// five of them.
			assertEquals(300000, mean(v), 2.5);
			assertEquals(10, sd(v), 2);
		}
		menu("Data", "Simulate Data", "Simulate Data for a Descriptive Study");
		w = windowWith("Create Random Data for a Descriptive Study");
		press(w, "Sample from Uniform Distribution");
		type(w, 0, "200");
		type(w, 1, "2");
		// Fields 4 and 5 hold the uniform bounds. The mean of 300010 to 300020 is 300015 and the
		// SD is 10 / √12 ≈ 2.89, so over 200 rows the standard error is about 0.2 and the
		// tolerance of 1 is about five of them.
		type(w, 4, "300010");
		type(w, 5, "300020");
		begin(w);
		// The second job adds its columns after the first three, so they are columns 3 and 4 and
		// the total is 5.
		assertEquals(5, vars());
		for (int c = 3; c < 5; c++) {
			double[] v = values(c, 200);
			for (double x : v)
				assertTrue(x >= 300010 && x <= 300020, "uniform value " + x);
			assertEquals(300015, mean(v), 1);
		}
	}

	@Test
	void correlationalStudyColumnsShareR()
	{
		menu("Data", "Simulate Data", "Simulate Data for a Correlational Study");
		Window w = windowWith("Create Random Data for a Correlational Study");
		type(w, 0, "500");
		type(w, 1, "3");
		type(w, 2, "100");
		type(w, 3, "15");
		type(w, 4, "1.5");
		press(w, "Begin");
		assertTrue(answer("Error", "OK").contains("You must enter a correlation value between 0 and +1."));
		type(w, 4, ".6");
		begin(w);
		assertEquals(3, vars());
		assertEquals(List.of("SimVar1", "SimVar2", "SimVar3"), names(0, 3));
		double[][] v = {values(0, 500), values(1, 500), values(2, 500)};
		for (double[] c : v) {
			// The standard error is 15 / √500 ≈ 0.67, so 3.5 is about five of them.
			assertEquals(100, mean(c), 3.5);
			assertEquals(15, sd(c), 2.5);
		}
		assertEquals(.6, r(v[0], v[1]), .15);
		assertEquals(.6, r(v[0], v[2]), .15);
		assertEquals(.6, r(v[1], v[2]), .15);
	}

	@Test
	void twoSampleExperimentShiftsSecondMeanByD()
	{
		menu("Data", "Simulate Data", "Simulate Data for a Two-Sample Experiment");
		Window w = windowWith("Create Random Data for a Two-Sample Experiment");
		press(w, "Begin");	// number of observations left empty
		assertTrue(answer("Error", "OK").contains("You must enter a number greater than zero."));
		type(w, 0, "600");
		type(w, 1, "0.5");
		type(w, 2, "10");
		type(w, 3, "2");
		type(w, 4, "0.5");
		begin(w);
		assertEquals(2, vars());
		assertEquals(List.of("SimVar1", "SimVar2"), names(0, 2));
		double[] a = values(0, 600), b = values(1, 600);
		// The standard error is 2 / √600 ≈ 0.082, so .45 is about five of them; the second mean is
		// 10 + 0.5 × 2 = 11.
		assertEquals(10, mean(a), .45);
		assertEquals(11, mean(b), .45);	// mean + d * SD
		assertEquals(2, sd(a), .3);
		assertEquals(2, sd(b), .3);
		assertEquals(.5, r(a, b), .15);
	}

	@Test
	void threeSampleExperimentShiftsGroupMeans()
	{
		menu("Data", "Simulate Data", "Simulate Data for a Three-Sample Experiment");
		Window w = windowWith("Create Random Data for a Three-Sample Experiment");
		type(w, 0, "600");
		type(w, 1, "1");
		type(w, 2, "-1");
		type(w, 5, "high");	// not a number
		press(w, "Begin");
		// A correlation field that holds no number gets the same message as one out of range.
		assertTrue(answer("Error", "OK").contains("You must enter a correlation value between 0 and +1."));
		type(w, 5, "0.3");
		begin(w);
		assertEquals(3, vars());
		assertEquals(List.of("SimVar1", "SimVar2", "SimVar3"), names(0, 3));
		double[][] v = {values(0, 600), values(1, 600), values(2, 600)};
		// The checks expect group means 0, 1 and −1 from the shifts typed into fields 1 and 2, and
		// SD 1 in each group.
		assertEquals(0, mean(v[0]), .25);
		assertEquals(1, mean(v[1]), .25);
		assertEquals(-1, mean(v[2]), .25);
		for (double[] c : v)
			assertEquals(1, sd(c), .15);
		assertEquals(.3, r(v[0], v[1]), .2);
		assertEquals(.3, r(v[1], v[2]), .2);
	}

	@Test
	void personalityItemsTakeResponseCategories()
	{
		menu("Data", "Simulate Data", "Simulate Data from a Personality Measure");
		Window w = windowWith("Create Random Data from a Personality Measure");
		type(w, 0, "800");
		type(w, 1, "4");
		type(w, 2, "12");
		press(w, "Begin");
		// 12 response alternatives is outside 2 to 10, so the job is refused.
		assertTrue(answer("Error", "OK").contains("The number of response alternatives must be between 2 and 10."));
		type(w, 2, "5");
		type(w, 3, "0.4");
		begin(w);
		assertEquals(4, vars());
		assertEquals(List.of("SimVar1", "SimVar2", "SimVar3", "SimVar4"), names(0, 4));
		double[][] v = new double[4][];
		for (int c = 0; c < 4; c++) {
			v[c] = values(c, 800);
			for (double x : v[c])
				assertTrue(x == Math.rint(x) && x >= 1 && x <= 5, "response " + x);
			// equal areas for the 5 categories: mean 3, SD sqrt(2)
			assertEquals(3, mean(v[c]), .35);
			// For five equally likely values 1 to 5 the variance is (5² − 1) / 12 = 2.
			assertEquals(Math.sqrt(2), sd(v[c]), .25);
		}
		// categories attenuate the latent r of .4 a little
		double r = r(v[0], v[1]);
		// The band from .2 to .55 allows for that drop without fixing its size.
		assertTrue(r > .2 && r < .55, "inter-item r " + r);
	}

	@Test
	void testItemsAreZeroOneAtThePerformanceLevel()
	{
		menu("Data", "Simulate Data", "Simulate Data from a Test");
		Window w = window("Sim Test");
		type(w, 0, "1000");
		type(w, 1, "5");
		type(w, 2, "1.5");
		press(w, "Begin");
		// 1.5 is outside 0.0 to 1.0, so the job is refused.
		assertTrue(answer("Error", "OK").contains("The average performance level must be between 0.0 and 1.0."));
		type(w, 2, "0.75");
		type(w, 3, "0.35");
		begin(w);
		assertEquals(5, vars());
		assertEquals(List.of("SimVar1", "SimVar2", "SimVar3", "SimVar4", "SimVar5"), names(0, 5));
		double[][] v = new double[5][];
		for (int c = 0; c < 5; c++) {
			v[c] = values(c, 1000);
			for (double x : v[c])
				assertTrue(x == 0 || x == 1, "item score " + x);
			// A 0/1 item with mean .75 has SD √(.75 × .25) ≈ 0.43, so over 1000 rows the standard
			// error is about 0.014 and .1 is a wide margin.
			assertEquals(.75, mean(v[c]), .1);
		}
		// a latent r of .35 gives a positive but smaller phi between two 0/1 items
		double r = r(v[0], v[1]);
		assertTrue(r > .05 && r < .4, "inter-item phi " + r);
	}
}
