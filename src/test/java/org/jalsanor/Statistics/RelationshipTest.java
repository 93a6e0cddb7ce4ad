/*
 * Drives the running application through its menus to check the relationship analyses
 * (correlation, linear, polynomial and multiple regression, partial correlation, covariance
 * matrices, reliability) and the completely randomized two-factor ANOVA. Each test loads columns
 * with data, opens a dialog from the menu, moves variables across with the dialog's "===>"
 * buttons, ticks options and presses Compute. It then compares the printed lines, any message box
 * text and any columns written back to the data manager against values worked out by hand in the
 * comments. The statically imported harness helpers supply the menu, window, widget and data
 * calls. Error tests answer each message box before the next step, and reset before loading new
 * data.
 */
package org.jalsanor.Statistics;

import static org.jalsanor.Base.AppHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Analyze > Analysis of Relationship and Analyze > Analysis of Variance >
 * Two-Factor ANOVA for a Completely Randomized Design.
 */
class RelationshipTest
{
	// X, Y: mean 3 and 4, SSX = 10, SSY = 6, SSXY = 6, sum X² = 55, sum XY = 66, sum Y² = 86.
	// r = 6/sqrt(60) = .7746, b = .6, a = 2.2, SSE = 6 - 36/10 = 2.4, MSE = .8, s = .8944,
	// SE(b) = sqrt(.8/10) = .2828, t = 2.1213 (df 3, p = .1240), SE(a) = sqrt(.8*55/50) = .9381.
	private static final String[] X = {"1", "2", "3", "4", "5"};
	private static final String[] Y = {"2", "4", "5", "4", "5"};
	// Y, X1, X2 for the multiple regression and the partial correlation (n = 6)
	private static final String[] YM = {"3", "5", "4", "7", "8", "10"};
	/**
	 * X2 swaps neighbouring values of X1, so the two predictors correlate at .8286 without being
	 * collinear, which keeps X'X invertible for the multiple regression and the partial
	 * correlation.
	 */
	private static final String[] X1 = {"1", "2", "3", "4", "5", "6"};
	private static final String[] X2 = {"2", "1", "4", "3", "6", "5"};
	/**
	 * Matched with windowWith rather than window, and reused by both one-tailed runs of the
	 * correlation test.
	 */
	private static final String TAIL_TITLE = "Please indicate the nature of your hypothesis test";
	/**
	 * The embedded newline is part of the check box text, so select must be given the same
	 * two-line string.
	 */
	private static final String WRITE_XY = "Write the predicted and residual\nvalues to the data";

	@BeforeEach
	void setUp()
	{
		// Runs before every test, so each test begins from the state start sets up rather than
		// what the previous test left.
		start();
	}

	/** Fires the n-th "===>" button (0 = first) of the window: the dialogs have several. */
	private static void arrow(Window w, int n)
	{
		// The buttons are gathered on the FX thread in the order nodes returns them, and n indexes
		// that order: in a two-list dialog the first arrow feeds the first target list, the second
		// the next.
		List<ButtonBase> found = fx(() -> {
			List<ButtonBase> l = new ArrayList<>();
			for (ButtonBase b : nodes(w, ButtonBase.class))
				if ("===>".equals(b.getText()))
					l.add(b);
			return l;
		});
		// Fired with runLater rather than through fx, then paused, so the test thread is not held
		// while the FX thread handles the press; some arrow presses raise a message box at once
		// (the two-factor test answers one straight after an arrow), and the test thread must be
		// free to answer it.
		Platform.runLater(found.get(n)::fire);
		pause(150);
	}

	/** Picks each name in turn in the variable list and moves it with the n-th arrow. */
	private static void assign(Window w, String... names)
	{
		// Names pair with arrows by position, so their order must match the dialog's target lists;
		// openXY(..., "x", "y") picks x and fires arrow 0, then picks y and fires arrow 1.
		for (int i = 0; i < names.length; i++) {
			pick(w, 0, names[i]);
			arrow(w, i);
		}
	}

	/** Clicks the button (radio buttons included) whose text starts with the prefix. */
	private static void pressStarting(Window w, String prefix)
	{
		// The first button in scene order whose text starts with the prefix wins; a null text is
		// skipped, and no match fails the test with the prefix in the message.
		ButtonBase b = fx(() -> {
			for (ButtonBase bb : nodes(w, ButtonBase.class))
				if (bb.getText() != null && bb.getText().startsWith(prefix))
					return bb;
			throw new AssertionError("no button " + prefix);
		});
		fx(b::fire);
	}

	/**
	 * Opens an Analysis of Relationship item, finds its window by title and assigns the names in
	 * order, leaving options unticked for the caller.
	 */
	private static Window openXY(String item, String title, String... names)
	{
		menu("Analyze", "Analysis of Relationship", item);
		Window w = window(title);
		assign(w, names);
		return w;
	}

	// ---------------------------------------------------------------- Correlation

	@Test
	void correlationGivesRTestCIsCriticalValuesAndSums()
	{
		data(new String[] {"x", "y"}, X, Y);
		Window w = openXY("Correlation", "Correlation", "x", "y");
		select(w, "Confidence Intervals");
		select(w, "Critical Values");
		select(w, "Supplemental Statistics");
		select(w, "Scatter Plot");
		// Covariance = SSXY/(n - 1) = 6/4 = 1.5; the supplemental sums printed are those worked
		// out in the comments above the data.
		press(w, "Compute");
		// Fisher z: atanh(.7746) = 1.0317 ± 1.96/sqrt(2) -> [-.340, .984]; 99%: ± 2.576/sqrt(2) -> [-.658, .993]
		// critical r (df 3) = t/sqrt(t² + 3): two-tailed .05: 3.182 -> .878; one-tailed .05: 2.353 -> .805
		output("Pearson r:   0.7746", "r\u00B2:          0.6000", "t:           2.1213", "df:               3",
			"p (2-tail):  0.1240", "Covariance:                       1.5000",
			"95% CI: [-0.340, 0.984]", "99% CI: [-0.658, 0.993]",
			"Two-tailed test:     0.878", "One-tailed test:     0.805",
			"Sum XY:        66.0000", "SS XY:          6.0000");
		// Ticking Scatter Plot must open a separate chart window with this title.
		window("Scatter Plot");
	}

	@Test
	void correlationOneTailedHypothesisHalvesOrFlipsP()
	{
		data(new String[] {"x", "y"}, X, Y);
		// the mistake: Compute with no variables
		menu("Analyze", "Analysis of Relationship", "Correlation");
		Window w = window("Correlation");
		// Computing with no variables assigned must raise the message box; once it is answered the
		// same dialog is reused for the real run.
		press(w, "Compute");
		assertTrue(answer("Variables not selected", "OK").contains("You must select two variables."));
		assign(w, "x", "y");
		// positive r predicted to be positive: p = .1240/2 = .0620
		press(w, "Change Hypothesis");
		Window tail = windowWith(TAIL_TITLE);
		pressStarting(tail, "One-Tailed Test:");
		pressStarting(tail, "The correlation will be positive");
		press(tail, "Done");
		press(w, "Compute");
		output("p (1-tail):  0.0620", "Alt. Hypothesis: \u03C1 > 0");
		// The second hypothesis run reloads the data and reopens the dialog after reset, so the
		// one-tailed choice from the first run cannot carry over.
		reset();
		// positive r predicted to be negative: p = 1 - .0620 = .9380
		data(new String[] {"x", "y"}, X, Y);
		w = openXY("Correlation", "Correlation", "x", "y");
		press(w, "Change Hypothesis");
		tail = windowWith(TAIL_TITLE);
		pressStarting(tail, "One-Tailed Test:");
		pressStarting(tail, "The correlation will be negative");
		press(tail, "Done");
		press(w, "Compute");
		output("p (1-tail):  0.9380", "Alt. Hypothesis: \u03C1 < 0");
	}

	@Test
	void correlationWithAConstantVariableIsNotComputed()
	{
		// SSY = 0: r is undefined, BiVarStats marks it missing and the output shows *.****
		data(new String[] {"x", "y"}, X, new String[] {"3", "3", "3", "3", "3"});
		// With every y equal to 3 the denominator sqrt(SSX·SSY) is zero, so r, t and p must print
		// as the missing pattern rather than numbers.
		Window w = openXY("Correlation", "Correlation", "x", "y");
		press(w, "Compute");
		String text = output("Pearson r:   *.****", "t:           *.****", "p (2-tail):  *.****");
		assertFalse(text.contains("-9916543"));
	}

	// ---------------------------------------------------------------- Linear Regression

	@Test
	void linearRegressionWithAllOptionsAddsPredictedAndResidualColumns()
	{
		data(new String[] {"x", "y"}, X, Y);
		Window w = openXY("Linear Regression", "Regression", "x", "y");
		select(w, "Confidence Intervals");
		select(w, "ANOVA");
		select(w, "Supplemental Statistics");
		select(w, WRITE_XY);
		select(w, "Scatter Plot");
		// Adjusted R² uses the mean squares: 1 - MSE/(SST/(n - 1)) = 1 - .8/(6/4) = .4667.
		press(w, "Compute");
		// t(.975, 3) = 3.1824: b ± .9001, a ± 2.9854; t(.995, 3) = 5.8409: b ± 1.6521
		// F = 3.6/.8 = 4.5 = t², adj R² = 1 - .8/1.5 = .4667
		output("Simple Linear Regression", "y' = 2.2000 + 0.6000(x)",
			"0.6000    0.4667    0.7746    0.8944",
			"Intercept       2.2000    0.9381    2.3452   0.1007",
			"x               0.6000    0.2828    2.1213   0.1240",
			"Intercept   [  -0.7854,    5.1854]",
			"x           [  -0.3001,    1.5001]   [  -1.0521,    2.2521]",
			"Regression        3.6000     1       3.6000   4.5000   0.1240",
			"Error             2.4000     3       0.8000",
			"Total             6.0000     4",
			"Sum XY:        66.0000");
		window("Scatter Plot");
		// Y' = 2.2 + .6X: 2.8 3.4 4.0 4.6 5.2; residuals -.8 .6 1 -.6 -.2
		settle();
		// x and y sit in columns 0 and 1, so the predicted and residual columns are expected in 2
		// and 3.
		assertEquals("Y Pred", fx(() -> dm.getVariableName(2)));
		assertEquals("Residual", fx(() -> dm.getVariableName(3)));
		String[] pred = {"2.8", "3.4", "4", "4.6", "5.2"};
		String[] res = {"-0.8", "0.6", "1", "-0.6", "-0.2"};
		// Cells are compared as doubles within 1e-6, so "4" and "4.0" both pass; for x = 3 the
		// prediction is 2.2 + 1.8 = 4.0 and the residual 5 - 4 = 1.
		for (int i = 0; i < 5; i++) {
			assertEquals(Double.parseDouble(pred[i]), Double.parseDouble(cell(2, i)), 1e-6);
			assertEquals(Double.parseDouble(res[i]), Double.parseDouble(cell(3, i)), 1e-6);
		}
	}

	@Test
	void regressionThroughTheOriginUsesUncorrectedSums()
	{
		data(new String[] {"x", "y"}, X, Y);
		Window w = openXY("Linear Regression", "Regression", "x", "y");
		select(w, "ANOVA");
		select(w, "Confidence Intervals");
		select(w, WRITE_XY);
		select(w, "Regression Through the Origin");
		press(w, "Compute");
		// b = sum XY / sum X² = 66/55 = 1.2; SSE = 86 - 1.2*66 = 6.8 (df 4), MSE = 1.7;
		// SSR = 79.2, R² = 79.2/86 = .9209; SE(b) = sqrt(1.7/55) = .1758, t = 6.8256, F = 46.5882;
		// t(.975, 4) = 2.7764: 1.2 ± .4881
		String text = output("Regression Through the Origin", "y' = 1.2000(x)",
			"0.9209    0.9012    0.9597    1.3038",
			"x               1.2000    0.1758    6.8256   0.0024",
			"x           [   0.7119,    1.6881]",
			"Regression       79.2000     1      79.2000  46.5882   0.0024",
			"Error             6.8000     4       1.7000",
			"Total            86.0000     5");
		// Forcing the line through the origin must drop the intercept row from both the
		// coefficient table and the interval table.
		assertFalse(text.contains("Intercept"));
		// Y' = 1.2X: residuals 2-1.2 = .8, 4-2.4 = 1.6, ...
		settle();
		assertEquals(1.2, Double.parseDouble(cell(2, 0)), 1e-6);
		assertEquals(0.8, Double.parseDouble(cell(3, 0)), 1e-6);
		// Last case: Y' = 1.2·5 = 6, residual 5 - 6 = -1.
		assertEquals(-1.0, Double.parseDouble(cell(3, 4)), 1e-6);
	}

	@Test
	void regressionRefusesMissingDataUnequalNLowNAndTooFewVariables()
	{
		// With a single column the menu item refuses before any dialog opens.
		data(new String[] {"x"}, X);
		menu("Analyze", "Analysis of Relationship", "Linear Regression");
		assertTrue(answer("Not enough variables", "OK").contains("at least 2"));
		reset();

		data(new String[] {"x", "y"}, X, new String[] {"2", "", "5", "4", "5"});
		Window w = openXY("Linear Regression", "Regression", "x", "y");
		press(w, "Compute");
		assertTrue(answer("Missing Data", "OK").contains("requires complete data"));
		reset();

		// x has six values and y five, so the unequal-N check fires before any fit.
		data(new String[] {"x", "y"}, new String[] {"1", "2", "3", "4", "5", "6"}, Y);
		w = openXY("Linear Regression", "Regression", "x", "y");
		press(w, "Compute");
		assertTrue(answer("Unequal N", "OK").contains("requires equal sample size"));
		reset();

		// x and y hold four cases each, below the five the regression needs; u and v are the X and
		// Y sets, used for the second choice after Reset.
		data(new String[] {"x", "y", "u", "v"}, new String[] {"1", "2", "3", "4"}, new String[] {"2", "4", "5", "4"}, X, Y);
		w = openXY("Linear Regression", "Regression", "x", "y");
		press(w, "Compute");
		assertTrue(answer("Low Sample Size", "OK").contains("sample size of 5"));
		// A refused run must leave the output area empty.
		assertEquals("", fx(() -> out.getText()).trim());
		// a second choice of variables heads the output with its own names
		press(w, "Reset");
		assign(w, "u", "v");
		press(w, "Compute");
		// u and v carry the same values as x and y, so only the names in the equation change.
		output("v' = 2.2000 + 0.6000(u)");
	}

	// ---------------------------------------------------------------- Polynomial Regression

	@Test
	void polynomialRegressionFitsQuadraticAndWritesColumns()
	{
		// Y = 1 4 8 17 24 37 on X = 1..6; normal equations give Y' = .6 - .6357X + 1.1071X²
		data(new String[] {"x", "y"}, X1, new String[] {"1", "4", "8", "17", "24", "37"});
		// The polynomial dialog reuses the title Regression, so openXY is given that title.
		Window w = openXY("Polynomial Regression", "Regression", "x", "y");
		select(w, "ANOVA");
		select(w, WRITE_XY);
		select(w, "Scatter Plot");
		press(w, "Compute");
		// SST = 934.8333, SSE = 3.3429 (df 3), SSR = 931.4905 (df 2), F = 417.9765;
		// SE from MSE·(X'X)⁻¹: .17276 for X², t = 6.4085, p = .0077
		output("Polynomial Regression", "0.9964    0.9940    0.9982    1.0556",
			"Intercept       0.6000    1.8883    0.3177   0.7715",
			"x              -0.6357    1.2354   -0.5146   0.6424",
			"x^2             1.1071    0.1728    6.4085   0.0077",
			"Regression      931.4905     2     465.7452 417.9765   0.0002",
			"Error             3.3429     3       1.1143",
			"Total           934.8333     5");
		window("Scatter Plot");
		settle();
		assertEquals("Y Pred", fx(() -> dm.getVariableName(2)));
		assertEquals("Residual", fx(() -> dm.getVariableName(3)));
		// Case x = 1: .6 - .6357 + 1.1071 = 1.0714; case x = 4: Y' = .6 - 2.5429 + 17.7143 =
		// 15.7714, residual 17 - 15.7714 = 1.2286.
		assertEquals(1.07143, Double.parseDouble(cell(2, 0)), 1e-5);
		assertEquals(1.22857, Double.parseDouble(cell(3, 3)), 1e-5);
	}

	@Test
	void polynomialRegressionWarnsOfMissingData()
	{
		data(new String[] {"x", "y"}, X1, new String[] {"1", "4", "", "17", "24", "37"});
		Window w = openXY("Polynomial Regression", "Regression", "x", "y");
		press(w, "Compute");
		assertTrue(answer("Missing Data", "OK").contains("requires complete data"));
		settle();
		assertEquals("", fx(() -> out.getText()).trim());
		// n = 5 with X, X^2, X^3 and X^4 leaves no error df
		reset();
		data(new String[] {"x", "y"}, X, Y);
		w = openXY("Polynomial Regression", "Regression", "x", "y");
		// With both extra terms the model has an intercept plus four X terms, five parameters for
		// five cases; the rule asks for n at least two more than the X terms, here 6.
		select(w, "Include X^3 term");
		select(w, "Include X^4 term");
		press(w, "Compute");
		assertTrue(answer("Low Sample", "OK").contains("two more than the number of X terms"));
		settle();
		assertEquals("", fx(() -> out.getText()).trim());
	}

	// ---------------------------------------------------------------- Multiple Regression

	@Test
	void multipleRegressionGivesCoefficientsEffectSizesMatricesAndResiduals()
	{
		data(new String[] {"y", "x1", "x2"}, YM, X1, X2);
		menu("Analyze", "Analysis of Relationship", "Multiple Regression");
		Window w = window("Multiple Regression");
		// The dependent variable goes through the first arrow; both predictors are picked together
		// and moved with the second arrow.
		pick(w, 0, "y");
		arrow(w, 0);
		pick(w, 0, "x1", "x2");
		arrow(w, 1);
		select(w, "ANOVA");
		select(w, "Effect Size Statistics");
		select(w, "Variance/Covariance Matrix");
		select(w, "Correlation Matrix");
		// The option text has two embedded newlines, matching the check box label exactly.
		select(w, "Write the predicted values,\nresiduals and Cook's D\nto the data");
		press(w, "Compute");
		// b = (X'X)⁻¹X'Y = (1.7917, 1.7917, -.5417); SSE = 1.6667 (df 3), SSR = 33.1667 (df 2), F = 29.85;
		// r(y,x1) = .9518, r(y,x2) = .6683, r(x1,x2) = .8286: β* = R⁻¹r = (1.2699, -.3839);
		// partial r(y,x2.x1) = (.6683 - .9518*.8286)/sqrt((1-.9518²)(1-.8286²)) = -.7009;
		// Δr² for x1 = R² - r(y,x2)² = .9522 - .4466 = .5055
		output("Multiple Regression", "0.9522    0.9203    0.9758    0.7454",
			"Intercept       1.7917    0.7197    2.4895   0.0885",
			"x1              1.7917    0.3182    5.6300   0.0111   1.2699",
			"x2             -0.5417    0.3182   -1.7021   0.1873  -0.3839",
			"Regression       33.1667     2      16.5833  29.8500   0.0105",
			"Error             1.6667     3       0.5556",
			"x1           0.5055       0.9558       0.7110",
			"x2           0.0462      -0.7009      -0.2150",
			"y:\u2502      6.97       4.70       3.30 \u2502",
			"x1:\u2502                 3.50       2.90 \u2502",
			"y:\u2502      1.00       0.95       0.67 \u2502");
		settle();
		// residuals .5 .1667 -1 -.3333 .5 .1667; h(3) = .4: studentized -1/.7454/sqrt(.6) = -1.6432,
		// Cook's D = 1.6432²/3 * .4/.6 = .45
		assertEquals("Cook's D", fx(() -> dm.getVariableName(7)));
		// Third case (y = 4): predicted 5, residual -1, standardized -1/.7454 = -1.3416, then the
		// studentized value and Cook's D traced above.
		assertEquals(5.0, Double.parseDouble(cell(3, 2)), 1e-5);
		assertEquals(-1.0, Double.parseDouble(cell(4, 2)), 1e-5);
		assertEquals(-1.34164, Double.parseDouble(cell(5, 2)), 1e-5);
		assertEquals(-1.64317, Double.parseDouble(cell(6, 2)), 1e-5);
		assertEquals(0.45, Double.parseDouble(cell(7, 2)), 1e-5);
	}

	@Test
	void multipleRegressionRefusesNoPredictorLowNUnequalNAndMissingData()
	{
		// x2 is one value short, but the first Compute has no X assigned and must complain of that
		// before the unequal-N check is reached.
		data(new String[] {"y", "x1", "x2"}, YM, X1, new String[] {"2", "1", "4", "3", "6"});
		menu("Analyze", "Analysis of Relationship", "Multiple Regression");
		Window w = window("Multiple Regression");
		pick(w, 0, "y");
		arrow(w, 0);
		press(w, "Compute");
		assertTrue(answer("Variables not selected", "OK").contains("at least one X variable"));
		pick(w, 0, "x1", "x2");
		arrow(w, 1);
		press(w, "Compute");
		assertTrue(answer("Unequal N", "OK").contains("requires equal sample size"));
		reset();

		// Four cases fall below the minimum of five even with one predictor.
		data(new String[] {"y", "x1"}, new String[] {"3", "5", "4", "7"}, new String[] {"1", "2", "3", "4"});
		menu("Analyze", "Analysis of Relationship", "Multiple Regression");
		w = window("Multiple Regression");
		pick(w, 0, "y");
		arrow(w, 0);
		pick(w, 0, "x1");
		arrow(w, 1);
		press(w, "Compute");
		assertTrue(answer("Low Sample", "OK").contains("sample size of 5 or more"));
		reset();

		// n = 5 with four X variables leaves no error df
		data(new String[] {"y", "x1", "x2", "x3", "x4"}, Y, X, new String[] {"2", "1", "4", "3", "5"},
			new String[] {"5", "3", "4", "1", "2"}, new String[] {"1", "4", "2", "5", "3"});
		menu("Analyze", "Analysis of Relationship", "Multiple Regression");
		w = window("Multiple Regression");
		pick(w, 0, "y");
		arrow(w, 0);
		pick(w, 0, "x1", "x2", "x3", "x4");
		arrow(w, 1);
		press(w, "Compute");
		assertTrue(answer("Low Sample", "OK").contains("two more than the number of X variables"));
		settle();
		assertEquals("", fx(() -> out.getText()).trim());
		reset();

		// A blank x1 cell must stop the run with the complete-data message and print nothing.
		data(new String[] {"y", "x1"}, YM, new String[] {"1", "2", "", "4", "5", "6"});
		menu("Analyze", "Analysis of Relationship", "Multiple Regression");
		w = window("Multiple Regression");
		pick(w, 0, "y");
		arrow(w, 0);
		pick(w, 0, "x1");
		arrow(w, 1);
		press(w, "Compute");
		assertTrue(answer("Missing Data", "OK").contains("requires complete data"));
		settle();
		assertEquals("", fx(() -> out.getText()).trim());
	}

	// ---------------------------------------------------------------- Partial Correlation

	@Test
	void partialCorrelationFromTheData()
	{
		data(new String[] {"y", "x1", "x2"}, YM, X1, X2);
		menu("Analyze", "Analysis of Relationship", "Partial Correlation");
		Window w = window("Partial Corr");
		// The first two names are the pair correlated and the third the control, as the printed
		// heading shows.
		assign(w, "y", "x1", "x2");
		// The p of .0111 equals the p for x1 in the multiple regression on the same data, since
		// the partial r test and the coefficient t test share df 3.
		press(w, "Compute");
		// r = (.95181 - .66829*.82857)/sqrt((1-.66829²)(1-.82857²)) = .9558, df = 6 - 3 = 3
		output("0.95181     0.66829", "0.82857",
			"Partial correlation between y and x1, controlling for x2:",
			"Partial r = 0.9558", "df =             3", "p =         0.0111");
	}

	@Test
	void partialCorrelationRefusesMissingVariablesAndLowN()
	{
		// Every column holds four cases, one short of the minimum, so the second Compute is
		// refused on sample size.
		data(new String[] {"y", "x1", "x2"}, new String[] {"3", "5", "4", "7"}, new String[] {"1", "2", "3", "4"},
			new String[] {"2", "1", "4", "3"});
		menu("Analyze", "Analysis of Relationship", "Partial Correlation");
		Window w = window("Partial Corr");
		// Compute with nothing assigned must name the three variables required.
		press(w, "Compute");
		assertTrue(answer("Variables not selected", "OK").contains("three variables"));
		assign(w, "y", "x1", "x2");
		press(w, "Compute");
		assertTrue(answer("Low Sample", "OK").contains("sample size of 5 or more"));
	}

	// ---------------------------------------------------------------- Partial Correlation (from r)

	@Test
	void partialCorrelationFromThreeRs()
	{
		menu("Analyze", "Analysis of Relationship", "Partial Correlation (from r)");
		// type addresses the dialog's text fields by index: 0 holds r between X and Y, 1 and 2 the
		// other two r values, and 3 receives the result.
		Window w = windowWith("Compute Partial Correlation");
		// the mistake: an r outside [-1, 1]
		type(w, 0, "1.5");
		type(w, 1, ".3");
		type(w, 2, ".4");
		press(w, "Compute");
		// Only the out-of-range first field is reported; the other two stay as typed and are kept
		// for the corrected run.
		assertTrue(answer("Error", "OK").contains("between X and Y must be a valid number"));
		// (.5 - .3*.4)/sqrt((1-.09)(1-.16)) = .38/.8743 = .4346
		type(w, 0, ".5");
		press(w, "Compute");
		settle();
		assertEquals("0.4346", fx(() -> nodes(w, TextInputControl.class).get(3).getText()));
		press(w, "Reset");
		settle();
		// Reset must clear the result field as well as the inputs.
		assertEquals("", fx(() -> nodes(w, TextInputControl.class).get(3).getText()));
		press(w, "Close");
		settle();
		assertFalse(fx(() -> w.isShowing()));
	}

	// ---------------------------------------------------------------- Covariance + Correlation Matrices

	@Test
	void covarianceAndCorrelationMatrices()
	{
		data(new String[] {"y", "x1", "x2"}, YM, X1, X2);
		menu("Analyze", "Analysis of Relationship", "Covariance + Correlation Matrices");
		// This dialog has a single target list, so its one arrow is pressed by text instead of
		// through arrow.
		Window w = window("Corr Matrix");
		// the mistake: only one variable
		pick(w, 0, "y");
		// One variable alone is accepted by the arrow but refused at Compute, which needs two or
		// more.
		press(w, "===>");
		press(w, "Compute");
		assertTrue(answer("Variables not selected", "OK").contains("at least 2 variable(s)"));
		// x1 and x2 join y in the same list, giving a three-variable matrix.
		pick(w, 0, "x1", "x2");
		press(w, "===>");
		// Covariances divide by n - 1 = 5; the average correlation is (.9518 + .6683 + .8286)/3 =
		// .8162.
		press(w, "Compute");
		// cov(y,x1) = 23.5/5 = 4.70, cov(y,x2) = 16.5/5 = 3.30, cov(x1,x2) = 14.5/5 = 2.90;
		// r = 4.7/sqrt(6.9667*3.5) = .95, .67, 2.9/3.5 = .83; mean r = .8162
		output("Covariance/Correlation Analysis",
			"y:\u2502      6.97       4.70       3.30 \u2502",
			"x1:\u2502                 3.50       2.90 \u2502",
			"y:\u2502    1.0000       0.95       0.67 \u2502",
			"x1:\u2502               1.0000       0.83 \u2502",
			"Average Correlation: 0.8162");
	}

	// ---------------------------------------------------------------- Test/Scale Reliability Analysis

	private static final String[] I1 = {"3", "4", "5", "2", "4"};
	private static final String[] I2 = {"2", "4", "5", "3", "5"};
	private static final String[] I3 = {"3", "5", "4", "2", "5"};

	@Test
	void reliabilityGivesCronbachsAlphaAndItemTotalStatistics()
	{
		data(new String[] {"i1", "i2", "i3"}, I1, I2, I3);
		menu("Analyze", "Analysis of Relationship", "Test/Scale Reliability Analysis");
		Window w = window("Reliability");
		pick(w, 0, "i1", "i2", "i3");
		press(w, "===>");
		// The summary line gives items, cases, mean, variance and standard deviation of the
		// totals: sqrt(11.7) = 3.4205.
		press(w, "Compute");
		// item variances 1.3, 1.7, 1.7 (sum 4.7); totals 8 13 14 7 14: mean 11.2, variance 11.7;
		// alpha = 3/2 (1 - 4.7/11.7) = .8974; r12 = .7396, r13 = .8745, r23 = .6389: mean .7510,
		// standardized alpha = 3(.7510)/(1 + 2(.7510)) = .9005; without i1: 2(1 - 3.4/(3.4 + 2(1.05))) = .8276
		output("Reliability Analysis", "3         5      11.2000      11.7000       3.4205",
			"Cronbach's Alpha:                 0.8974",
			"Standardized Alpha:               0.9005",
			"Average Inter-Item Correlation:   0.7510",
			"i1                           0.8376                  0.8276",
			"i2                           0.7829                  0.8679");
	}

	@Test
	void reliabilityRefusesMissingDataAndUnequalN()
	{
		// One blank i2 cell must stop the analysis.
		data(new String[] {"i1", "i2", "i3"}, I1, new String[] {"2", "4", "", "3", "5"}, I3);
		menu("Analyze", "Analysis of Relationship", "Test/Scale Reliability Analysis");
		Window w = window("Reliability");
		pick(w, 0, "i1", "i2", "i3");
		press(w, "===>");
		press(w, "Compute");
		assertTrue(answer("Missing Data", "OK").contains("requires complete data"));
		reset();

		// i2 has six values against five in the other items.
		data(new String[] {"i1", "i2", "i3"}, I1, new String[] {"2", "4", "5", "3", "5", "4"}, I3);
		menu("Analyze", "Analysis of Relationship", "Test/Scale Reliability Analysis");
		w = window("Reliability");
		pick(w, 0, "i1", "i2", "i3");
		press(w, "===>");
		press(w, "Compute");
		assertTrue(answer("Unequal N", "OK").contains("requires equal sample size"));
	}

	// ---------------------------------------------------------------- Two-Factor ANOVA (CR)

	private static final String[] COLS = {"A", "B", "score"};

	private static Window openTwoFactor()
	{
		menu("Analyze", "Analysis of Variance", "Two-Factor ANOVA for a Completely Randomized Design");
		Window w = window("Specify Variables");
		assign(w, COLS);
		return w;
	}

	@Test
	void twoFactorAnovaBalancedDesign()
	{
		// cells (n = 3, variance 1 each): a1b1 2 3 4 (3), a1b2 5 6 7 (6), a2b1 4 5 6 (5), a2b2 10 11 12 (11)
		data(COLS,
			new String[] {"a1", "a1", "a1", "a1", "a1", "a1", "a2", "a2", "a2", "a2", "a2", "a2"},
			new String[] {"b1", "b1", "b1", "b2", "b2", "b2", "b1", "b1", "b1", "b2", "b2", "b2"},
			new String[] {"2", "3", "4", "5", "6", "7", "4", "5", "6", "10", "11", "12"});
		Window w = openTwoFactor();
		// Opened straight from the menu, the dialog must not go back to a Data Organization
		// window.
		press(w, "Previous Step");
		assertFalse(titles().contains("Data Organization"), "no previous step");
		select(w, "Type III SS");
		select(w, "Effect Size Statistics");
		select(w, "Critical Values");
		select(w, "Levene's Test");
		select(w, "Supplemental Statistics");
		select(w, "Show Line Chart");
		// Every cell has the same spread, so the absolute deviations match from cell to cell and
		// Levene's F is 0 with p = 1; a2, b2 sums 33 with squares 100 + 121 + 144 = 365, and the
		// grand totals are 75 and 581.
		press(w, "Compute");
		// grand mean 6.25; SSA = 6(1.75² + 1.75²) = 36.75, SSB = 6(2.25² + 2.25²) = 60.75,
		// SS cells = 3(3.25² + .25² + 1.25² + 4.75²) = 104.25, SSAB = 6.75; SSE = 4*2 = 8 (df 8), MSE = 1
		// eta²(A) = 36.75/112.25 = .3274, omega²(A) = 35.75/113.25 = .3157, partial eta² = 36.75/44.75 = .8212
		String text = output("Dependent Variable: score (Balanced Design)", "Type I SS:", "Type III SS:",
			"A                    36.7500     1        36.75  36.7500   0.0003",
			"B                    60.7500     1        60.75  60.7500   0.0001",
			"Interaction           6.7500     1         6.75   6.7500   0.0317",
			"Error                 8.0000     8         1.00",
			"Total               112.2500    11",
			"A:              0.3274   0.3157   0.8212   0.7487",
			"Based on Mean:             0.0000     1.0000",
			"F(1,8,0.05) = 5.318",
			"a2, b2                3        33.0000       365.0000",
			"Total:               12        75.0000       581.0000");
		// Only the SS types ticked are printed.
		assertFalse(text.contains("Type II SS:"));
		window("Line Chart");
	}

	@Test
	void twoFactorAnovaUnbalancedDesignSeparatesTheSSTypes()
	{
		// cells: a1b1 2 3 4, a1b2 5 6, a2b1 4 5 6 7, a2b2 10 11 12; SSE = 2 + .5 + 5 + 2 = 9.5 (df 8)
		data(COLS,
			new String[] {"a1", "a1", "a1", "a1", "a1", "a2", "a2", "a2", "a2", "a2", "a2", "a2"},
			new String[] {"b1", "b1", "b1", "b2", "b2", "b1", "b1", "b1", "b1", "b2", "b2", "b2"},
			new String[] {"2", "3", "4", "5", "6", "4", "5", "6", "7", "10", "11", "12"});
		Window w = openTwoFactor();
		// Cell sizes 3, 2, 4 and 3 make the three SS types differ, so each ticked type prints its
		// own A and B rows.
		select(w, "Type II SS");
		select(w, "Type III SS");
		press(w, "Compute");
		// sequential (Type I) SS(A) = 43.3929, SS(B|A) = 53.0042; Type II SS(A|B) = 40.6613;
		// Type III (sum-to-zero codes) SS(A|B,AB) = SS(B|A,AB) = 45.1765; SS(AB|A,B) = 6.3529, F = 5.3498
		String text = output("(Unbalanced Design)",
			"A                    43.3929     1",
			"B                    53.0042     1",
			"A                    40.6613     1",
			"A                    45.1765     1",
			"B                    45.1765     1",
			"Interaction           6.3529     1         6.35   5.3498",
			"Error                 9.5000     8         1.19");
		// The unbalanced table must omit the Total row that the balanced table prints.
		assertFalse(text.contains("Total  "));
	}

	@Test
	void twoFactorAnovaRefusesMissingVariablesConstantIVAndTextDV()
	{
		// Two columns are fewer than the two IVs and one DV, so the menu item refuses before
		// opening.
		data(new String[] {"A", "B"}, new String[] {"a1", "a2"}, new String[] {"1", "2"});
		menu("Analyze", "Analysis of Variance", "Two-Factor ANOVA for a Completely Randomized Design");
		assertTrue(answer("Not enough variables", "OK").contains("at least 3"));
		reset();

		data(new String[] {"A", "B", "score", "C"},
			new String[] {"a1", "a1", "a2", "a2"}, new String[] {"b1", "b2", "b1", "b2"},
			new String[] {"1", "2", "3", "4"}, new String[] {"c", "c", "c", "c"});
		menu("Analyze", "Analysis of Variance", "Two-Factor ANOVA for a Completely Randomized Design");
		Window w = window("Specify Variables");
		// Compute with nothing assigned must ask for two IVs and one DV.
		press(w, "Compute");
		assertTrue(answer("Missing Variable(s)", "OK").contains("two IVs and one DV"));
		pick(w, 0, "C");
		arrow(w, 0);
		// C holds one value, so moving it to the first IV list is refused as soon as the arrow
		// fires.
		assertTrue(answer("Levels of IV?", "OK").contains("2 or more different values"));
		pick(w, 0, "A");
		arrow(w, 2);
		// A holds text, so moving it through the third arrow to the DV list is refused as
		// non-numeric.
		assertTrue(answer("Non Numeric Data", "OK").contains("numeric DV"));
	}
}
