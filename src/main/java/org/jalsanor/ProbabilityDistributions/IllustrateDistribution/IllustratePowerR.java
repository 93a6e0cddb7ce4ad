package org.jalsanor.ProbabilityDistributions.IllustrateDistribution;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

import org.jalsanor.Base.StatsHomework;
import org.jalsanor.ProbabilityDistributions.SampDistR;
import org.jalsanor.ProbabilityDistributions.T;
import org.jalsanor.Statistics.Plots.Change_Labels;
import org.jalsanor.Statistics.Plots.Change_Size;
import org.jalsanor.Statistics.Plots.Change_X;
import org.jalsanor.Statistics.Plots.NiceNumbers;
import org.jalsanor.Statistics.Plots.StyleClass;

/**
 * The idea here is to provide the interactive illustration
 * of the statistical power associate with a hypothesis test
 * of a correlation.  Specifically, this window illustrates
 * the theoretical sampling distribution of the simple
 * Pearson product-moment correlation coefficient.
 * Assumptions include normally distributed variables, linear
 * relationship between the variables, and homoschedasticity.
 * Distribution is based on t-scores.
 * Users can change: Type I error rate, expected effect size,
 * whether the statistical power or the Type II error rate is
 * shown, one-direction vs two-direction (null hypothesis), and
 * the display of the sampling distribution under the null
 * hypothesis (alone or super-imposed on the alternative model).
 */

public class IllustratePowerR
{

	// Class variables

	private double rMin = 0.0;
	private double rMax = 0.0;
	private double maxPDF0 = 0.0;
	private double maxPDF1 = 0.0;         // maximum density (alternative model)
	private double minP = 0.005;          // To determine reasonable limits
	private double yRatio = 0.95;         // to set y max as a function of curve max
	private double dotsPer = 300.0;       // give (at least) dotsPer to draw the curve
	private double plotInc = 0.0;         // The points we actually get to sample
	private String areaMarker = "1 - " + '\u03B2' + " = ";
	private double df;
	private double rValue;           // Effect size to shift the alternative distribution
	private double alpha;            // Type I error rate
	private double rCrit;            // critical R
	private final double missing = -123456.123456;

	// Scaling

	private NumberAxis xAxis;
	private NumberAxis yAxis;
	private String xFormat;

	// Plot area size

	private final double defHeight = 400.0;          // plot area default height
	private final double defWidth = 650.0;           // " "
	private double currentHeight = defHeight;
	private double currentWidth = defWidth;
	/**
	 * Fixed text column for critical value, alpha, R and power. With the default width of 650 this
	 * is 510; it is not updated after a resize.
	 */
	private double dispPos = currentWidth - 140.0;   // location of key info

	// Plot parts

	private Label plotTitle;
	private WritableImage snapShot;
	private Canvas plotCanvas;
	private GraphicsContext plotGC;
	private GraphicsContext keyGC;

	private RadioButton power;
	private RadioButton beta;

	private RadioButton notEqual;
	private RadioButton greaterThan;

	private CheckBox showNull;

	// Dynamic items

	private Slider alphaSlider;
	private Slider esSlider;
	private Slider dfSlider;

	// Overall plot

	private Scene plotScene;
	private Stage plotStage;

	// Infrastructure (styles and change properties)

	private StyleClass myStyles;

	private Change_X changeX;
	private Change_Labels changeLabels;
	private Change_Size changeSize;

	public void showPower(Application parent)
	{
		myStyles = new StyleClass();
		myStyles.setupDefaultStyle();

		changeLabels = new Change_Labels();
		changeSize = new Change_Size();
		changeX = new Change_X();

		// Axes are inside the scroll pane so don't scale to the graphic size, etc.

		GridPane gcPane = new GridPane();
		gcPane.setPadding(new Insets(10.0, 20.0, 20.0, 20.0));
		gcPane.getStyleClass().add("pane");

		// Title
		plotTitle = new Label("Statistical Power of the Correlation");
		GridPane.setHalignment(plotTitle, HPos.CENTER);
		plotTitle.setPadding(new Insets(10.0, 0.0, 10.0, 0.0));
		plotTitle.getStyleClass().add("chart-title");

		// Axis - X and its label

		df = 5.0;

		xAxis = new NumberAxis(-1.0, 1.0, 0.5);
		// Keep the scan inside (-1, 1). getT divides by zero at +/-1.
		rMin = -0.99;
		rMax = 0.99;

		xFormat = "%1.1f";

		xAxis.setAutoRanging(false);
		xAxis.setSide(Side.BOTTOM);

		xAxis.setMinWidth(defWidth);
		xAxis.setMaxWidth(defWidth);

		xAxis.setLabel("Value of R");

		// Axis label formatter - have an auxiliary string formatter convert to display

		xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis)
		{
			@Override
			public String toString(Number t)
			{
				// Tick labels read xFormat on each call, so a new format from the X dialog takes
				// effect at the next layout.
				return String.format(xFormat, t);
			}
		});

		// Scale labels to the new axis value

		xAxis.layout();

		// Sets about dotsPer vertical strokes per tick unit. Example: 0.5 / 300 is about 0.0017 in
		// r.
		plotInc = 0.5 / dotsPer;

		// Axis - Y and its label

		maxPDF0 = getMaxPdf0();
		// Dividing by yRatio = 0.95 puts the peak at 95% of the axis height. Example: a peak of
		// 1.9 gives 2.0.
		maxPDF0 = maxPDF0 / yRatio;   // to give a little room at the top

		NiceNumbers nn = new NiceNumbers();
		nn.FindNiceNumbers(0.0, maxPDF0);

		yAxis = new NumberAxis(0.0, nn.getScaleMax(), nn.getScaleInc());
		yAxis.setAutoRanging(false);
		yAxis.setSide(Side.LEFT);

		yAxis.setMinHeight(defHeight);
		yAxis.setMaxHeight(defHeight);

		yAxis.setTickLabelsVisible(false);
		yAxis.setTickMarkVisible(false);
		yAxis.setMinorTickVisible(false);

		yAxis.setLabel("Density");
		yAxis.layout();

		// Canvas for drawing the plot

		plotCanvas = new Canvas(defWidth, defHeight);
		plotGC = plotCanvas.getGraphicsContext2D();

		// Add to layout pane

		gcPane.add(plotTitle, 0, 0, 2, 1);
		gcPane.add(yAxis, 0, 1);
		gcPane.add(plotCanvas, 1, 1);
		gcPane.add(xAxis, 1, 2);

		// Scroll pane in case plot runs off the window

		ScrollPane gcScrollPort = new ScrollPane(gcPane);

		// Other objects for overall layout

		VBox applet = new VBox();

		// Plot commands

		MenuBar imageMenu = new MenuBar();
		Menu mnuOptions = new Menu("Image Options");

		MenuItem optionsSave = new MenuItem("Save Image to a File");
		MenuItem optionsCopy = new MenuItem("Copy Image to the Clipboard");
		SeparatorMenuItem optionsSep = new SeparatorMenuItem();
		MenuItem optionsQuit = new MenuItem("Close This Window");

		mnuOptions.getItems().addAll(optionsSave, optionsCopy, optionsSep, optionsQuit);
		imageMenu.getMenus().add(mnuOptions);

		// Overall layout object

		VBox controlArea = new VBox();
		controlArea.getChildren().add(imageMenu);

		// HBox for scroll port, plot related buttons, and on-screen controls

		HBox coreArea = new HBox();
		coreArea.getChildren().add(gcScrollPort);

		// VBox to add image and plot buttons

		VBox gcButtonsArea = new VBox(10.0);

		Button gcXButton = new Button("Rescale the X Axis");
		Button gcSize = new Button("Resize the Image");
		Button gcLabelsButton = new Button("Change Title and Labels");
		Button gcFontButton = new Button("Change Fonts");

		// Add one row

		HBox gcButtonLand = new HBox(10.0);
		gcButtonLand.setAlignment(Pos.CENTER);
		gcButtonLand.setPadding(new Insets(10.0, 0.0, 15.0, 0.0));

		gcButtonLand.getChildren().addAll(gcXButton, gcSize, gcLabelsButton, gcFontButton);
		gcButtonsArea.getChildren().addAll(gcScrollPort, gcButtonLand);

		coreArea.getChildren().add(gcButtonsArea);

		// VBox for controls

		double cWidth = 250.0;
		VBox controlRoom = new VBox(5.0);
		controlRoom.setMinWidth(cWidth);
		controlRoom.setPadding(new Insets(0.0, 10.0, 0.0, 10.0));

		Label aLabel = new Label("Alpha level:");
		aLabel.setPadding(new Insets(15.0, 0.0, 0.0, 0.0));
		alphaSlider = new Slider();

		alphaSlider.setMin(0.01);
		alphaSlider.setMax(0.1);
		// Initial values are set before any listener is attached. setupArea reads controls and
		// canvases that do not exist yet at this point.
		alphaSlider.setValue(0.05);
		alphaSlider.setShowTickMarks(true);
		alphaSlider.setShowTickLabels(true);
		alphaSlider.setMajorTickUnit(0.02);
		alphaSlider.setBlockIncrement(0.01);
		alphaSlider.setMinorTickCount(1);
		// A major unit of 0.02 with one minor tick gives snapping steps of 0.01 between 0.01 and
		// 0.1.
		alphaSlider.setSnapToTicks(true);

		// The field mirrors the slider but is only updated by the listener, so its starting value
		// is set here by hand.
		alpha = 0.05;

		Label dfLabel = new Label("Degrees of freedom (df):");
		dfLabel.setPadding(new Insets(5.0, 0.0, 0.0, 0.0));

		dfSlider = new Slider();
		dfSlider.setMin(5.0);
		dfSlider.setMax(50.0);
		dfSlider.setValue(7.0);
		dfSlider.setShowTickMarks(true);
		dfSlider.setShowTickLabels(true);
		dfSlider.setMajorTickUnit(5.0);
		// Five minor ticks between majors 5 apart means snapping lands on steps of 5/6, e.g. 5.83.
		// The mouse-release handler rounds df to a whole number.
		dfSlider.setMinorTickCount(5);
		dfSlider.setSnapToTicks(true);

		Label esLabel = new Label("Expected effect size (R):");
		esLabel.setPadding(new Insets(5.0, 0.0, 0.0, 0.0));

		esSlider = new Slider();
		esSlider.setMin(0.0);
		esSlider.setMax(0.6);
		esSlider.setValue(0.0);
		esSlider.setShowTickMarks(true);
		esSlider.setShowTickLabels(true);
		esSlider.setMajorTickUnit(0.1);
		esSlider.setMinorTickCount(5);

		// Starting at zero means only the null model is drawn until the effect size is moved.
		rValue = 0.0;

		// Pick a way to view the probability of a Type II error

		power = new RadioButton("Show: 1 - " + '\u03B2');
		beta = new RadioButton("Show: " + '\u03B2');

		ToggleGroup bGroup = new ToggleGroup();
		power.setToggleGroup(bGroup);
		beta.setToggleGroup(bGroup);

		power.setSelected(true);

		// One-direction hypotheses

		notEqual = new RadioButton("H: R " + '\u2260' + " 0");
		greaterThan = new RadioButton("H: R > 0");

		ToggleGroup modelGroup = new ToggleGroup();
		notEqual.setToggleGroup(modelGroup);
		greaterThan.setToggleGroup(modelGroup);

		notEqual.setSelected(true);

		// Check box - curves

		showNull = new CheckBox("Show null model");
		showNull.setPadding(new Insets(5.0, 0.0, 5.0, 0.0));
		showNull.setSelected(true);

		Separator hold = new Separator();

		GridPane controlButtonsArea = new GridPane();
		controlButtonsArea.setHgap(15.0);
		controlButtonsArea.setVgap(5.0);

		controlButtonsArea.add(power, 0, 0);
		controlButtonsArea.add(notEqual, 0, 1);
		controlButtonsArea.add(beta, 1, 0);
		controlButtonsArea.add(greaterThan, 1, 1);

		controlRoom.getChildren().addAll(aLabel, alphaSlider, dfLabel, dfSlider,
				esLabel, esSlider, hold, controlButtonsArea, showNull);

		// Plot key - separator, canvas, and graphics context

		Separator keySep = new Separator();
		Canvas keyArea = new Canvas(cWidth, 80.0);
		keyGC = keyArea.getGraphicsContext2D();

		controlRoom.getChildren().addAll(keySep, keyArea);

		// Draw the key

		keyGC.setStroke(Color.BLACK);
		keyGC.setFont(Font.font("Arial", 14.0));

		keyGC.fillText("Plot Key", (cWidth / 2.0) - 25.0, 15.0);

		keyGC.fillText("Type I error = " + '\u03B1' + ":", 5.0, 40.0);
		keyGC.fillText("Power = 1 - " + '\u03B2' + ":", 5.0, 70.0);

		keyGC.setFill(Color.FIREBRICK);
		keyGC.fillRect(150.0, 30.0, 50.0, 15.0);

		keyGC.setFill(Color.AQUA);
		keyGC.fillRect(150.0, 60.0, 50.0, 15.0);

		// The action buttons for closing the screen

		HBox closeButtonsArea = new HBox(10.0);
		closeButtonsArea.setAlignment(Pos.CENTER);
		closeButtonsArea.setPadding(new Insets(0.0, 0.0, 10.0, 0.0));

		Button reset = new Button("Reset");
		Button bClose = new Button("Close");
		closeButtonsArea.getChildren().addAll(reset, bClose);

		Separator closeSep = new Separator();
		closeSep.setPadding(new Insets(10.0, 0.0, 10.0, 0.0));

		controlRoom.getChildren().addAll(closeSep, closeButtonsArea);

		// Add controls on-screen

		coreArea.getChildren().add(controlRoom);

		// Layout

		controlArea.getChildren().add(coreArea);

		// Scene and stage

		plotScene = new Scene(controlArea);

		String applicationStyleSheet =
			StatsHomework.class.getResource("Plots.css").toExternalForm();
		plotScene.getStylesheets().add(applicationStyleSheet);

		// Make sure the axis style is in sync with the saved styles

		xAxis.setStyle(myStyles.getCssxAxis());
		yAxis.setStyle(myStyles.getCssyAxis());

		// Draw the curve, then wait for user input

		plotStage = new Stage();

		//
		// Event handlers start here
		//

		// Control panel buttons

		alphaSlider.valueProperty().addListener(new ChangeListener<Number>()
		{

			@Override
			public void changed(ObservableValue<? extends Number> ov, Number t, Number t1)
			{
				alpha = t1.doubleValue();
				setupArea();
			}
		});

		esSlider.valueProperty().addListener(new ChangeListener<Number>()
		{

			@Override
			public void changed(ObservableValue<? extends Number> ov, Number t, Number t1)
			{
				rValue = t1.doubleValue();
				// While dragging, only the curves are redrawn; the axes are refitted on mouse
				// release.
				setupArea();     // for dragging
			}
		});

		esSlider.setOnMouseReleased(new EventHandler<MouseEvent>()
		{

			// fit the x scale to the sampling distributions

			@Override
			public void handle(MouseEvent t1)
			{
				// Round the effect size to two decimals, e.g. 0.237 -> 23.7 -> 24 -> 0.24. Only
				// the field changes, not the slider position.
				rValue = rValue * 100.0;
				rValue = Math.round(rValue) / 100.0;
				fitToScale();
			}
		});

		dfSlider.valueProperty().addListener(new ChangeListener<Number>()
		{

			@Override
			public void changed(ObservableValue<? extends Number> ov, Number t, Number t1)
			{
				df = t1.doubleValue();
				setupArea();     // for dragging
			}
		});

		dfSlider.setOnMouseReleased(new EventHandler<MouseEvent>()
		{

			@Override
			public void handle(MouseEvent event)
			{
				// Round away the fractional df left by minor-tick snapping before refitting the
				// scales. Only the field is rounded; the slider keeps its snapped value.
				df = Math.round(df);
				fitToScale();
			}
		});

		// On-close

		plotStage.setOnCloseRequest((WindowEvent t) ->
		{
			// Consuming the event stops the default close, so closeUpShop can also close any open
			// dialogs.
			t.consume();
			closeUpShop();
		});

		optionsQuit.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				closeUpShop();
			}
		});

		// On-screen button pushes

		bClose.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				closeUpShop();
			}
		});

		// Set up Escape key to close down the scene
		plotScene.setOnKeyReleased(new EventHandler<KeyEvent>()
		{

			@Override
			public void handle(KeyEvent t)
			{
				if (t.getCode().toString().equals("ESCAPE"))
				{
					closeUpShop();
				}
			}
		});

		optionsSave.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				// The snapshot covers the title, axes and plot canvas, but not the controls or the
				// key.
				snapShot = gcPane.snapshot(new SnapshotParameters(), null);

				FileChooser saveFile = new FileChooser();
				saveFile.setTitle("Save Output");
				FileChooser.ExtensionFilter pf = new FileChooser.ExtensionFilter("PNG",
					"*.png");
				saveFile.getExtensionFilters().add(pf);
				File outFile = saveFile.showSaveDialog(null);
				if (outFile == null)
				{
					// A cancelled dialog returns null, so nothing is written.
					return;     // dialog was cancelled
				}
				try
				{
					ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", outFile);
				}
				catch (IOException ex)
				{
				}
			}
		});

		// Image to clipboard

		optionsCopy.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				Clipboard clipboard = Clipboard.getSystemClipboard();
				ClipboardContent content = new ClipboardContent();

				snapShot = gcPane.snapshot(new SnapshotParameters(), null);
				content.putImage(snapShot);
				clipboard.setContent(content);
			}
		});

		// Resize the plot

		gcSize.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				changeSize();
			}
		});

		// Revise the labels

		gcLabelsButton.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				changeLabels();
			}
		});

		//
		// Fonts
		//

		gcFontButton.setOnAction((t) ->
		{
			myStyles.ChangeFonts(false, plotStage);
			if (myStyles.madeChanges())
			{
				plotTitle.setStyle(myStyles.getCssTitle());
				xAxis.setStyle(myStyles.getCssxAxis());
				yAxis.setStyle(myStyles.getCssyAxis());
				xAxis.layout();
				yAxis.layout();

				plotStage.close();
				plotStage.show();

				setupArea();
			}
		});

		// Change the scaling for the X axis

		gcXButton.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				changeX();
			}
		});

		// Reset button

		reset.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				// fire() runs the power button's handler too, restoring areaMarker and the key
				// text.
				power.fire();
				alphaSlider.setValue(0.05);
				esSlider.setValue(0.0);
				// Each setValue fires its listener and redraws. The fields are then set directly
				// so they hold the reset values whatever the slider snapping did.
				dfSlider.setValue(5.0);
				showNull.setSelected(true);

				rValue = 0.0;
				alpha = 0.05;
				df = 5.0;

				plotStage.close();
				plotStage.show();

				// Refit the axes to the reset values, then refocus so Escape still reaches the
				// scene.
				fitToScale();
				esSlider.requestFocus();
			}
		});


		// Power setup

		power.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				areaMarker = "1 - " + '\u03B2' + " = ";
				keyGC.setFill(Color.BLACK);
				keyGC.setFont(Font.font("Arial", FontWeight.NORMAL, 14.0));
				// The cleared strip stops at x = 105, so the aqua swatch at x = 150 stays.
				keyGC.clearRect(5.0, 60.0, 100.0, 80.0);
				keyGC.fillText("Power = 1 - " + '\u03B2' + ":", 5.0, 70.0);
				setupArea();
			}
		});

		// Beta setup

		beta.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				areaMarker = '\u03B2' + " = ";
				keyGC.setFill(Color.BLACK);
				keyGC.setFont(Font.font("Arial", FontWeight.NORMAL, 14.0));
				keyGC.clearRect(5.0, 60.0, 100.0, 80.0);
				keyGC.fillText("Type II Err = " + '\u03B2' + ":", 5.0, 70.0);
				setupArea();
			}
		});

		// Combo buttons

		showNull.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				setupArea();
			}
		});

		// GreaterThan setup

		greaterThan.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				setupArea();
			}
		});

		// NotEqual setup

		notEqual.setOnAction(new EventHandler<ActionEvent>()
		{

			@Override
			public void handle(ActionEvent t)
			{
				setupArea();
			}
		});

		// display
		plotStage.setScene(plotScene);
		plotStage.setTitle("Illustrate Power");
		plotStage.setResizable(true);
		plotStage.show();

		// draw the initial plot

		setupArea();
		esSlider.requestFocus();  // allows Esc to work.

	}

	private void closeUpShop()
	{
		// These dialogs also might be open, so close them manually

		changeSize.closeWindow();
		changeX.closeWindow();
		changeLabels.closeWindow();
		myStyles.closeWindow();

		plotStage.close();
	}

	// Formula for r to t

	private double getT(double r)
	{
		// Uses t = r * sqrt(df) / sqrt(1 - r^2). Example: r = 0.5, df = 5 gives 0.5 * 2.236 /
		// 0.866 = 1.29. The divisor is zero at r = +/-1, so r must stay inside (-1, 1).
		double dResult = r * Math.sqrt(df) / Math.sqrt(1.0 - Math.pow(r, 2.0));
		return dResult;
	}

	// Formula for t to r

	private double getR(double t)
	{
		// The square root loses the sign, so this always returns r >= 0 and rCrit is the upper
		// critical value. Example: df = 5, t = 2.571 (the 0.975 quantile) gives sqrt(6.61 / 11.61)
		// = 0.75.
		double dResult = Math.sqrt(Math.pow(t, 2.0) / (Math.pow(t, 2.0) + df));
		return dResult;
	}

	/*
	 * This is the front end for drawing the motif.  It calculates the critical
	 * value before passing to the back end drawing routines.
	 */
	private void setupArea()
	{
		T t = new T(df);  // set distribution to our df

		/**
		 * Two vs one sided test
		 */
		if (notEqual.isSelected())
		{  // two-sided
			// A two-sided test puts alpha / 2 in the upper tail. Example: alpha = 0.05 uses the
			// 0.975 quantile. The lower critical value is taken as -rCrit.
			rCrit = getR(t.quantile(1.0 - (alpha / 2.0)));
		}
		else
		{  // one-sided
			rCrit = getR(t.quantile(1.0 - alpha));
		}

		// draw

		drawAlt();
		// drawAlt must run before drawNull. drawAlt clears the canvas whenever rValue is non-zero,
		// and drawNull clears it only when rValue is zero, so swapping the calls would erase the
		// null model.
		drawNull();
	}

	/**
	 * Set the scales of the plot to fit the null and
	 * alternative sampling distributions.
	 */
	private void fitToScale()
	{

		T t = new T(df);  // set distribution to our df

		if (rValue == 0.0)
		{
			// Half-width of the axis is the r whose t cuts off minP = 0.005 in the upper tail.
			// Example: df = 5, t = 4.032 gives r = 0.87, so the range is about -0.87 to 0.87.
			rMax = getR(t.quantile(1.0 - minP)); // all are the same
			rMin = (rMax) * -1.0;
		}
		else
		{
			// A non-zero effect shifts only the upper limit, so the right-hand alternative curve
			// fits.
			rMax = getR(t.quantile(1.0 - minP)) + rValue;
			rMin = (getR(t.quantile(1.0 - minP)) * -1.0);
		}

		// Set up labels for the increments
		NiceNumbers nn = new NiceNumbers();
		nn.FindNiceNumbers(rMin, rMax);

		// Set limits

		if (nn.getScaleMax() > 1.0)
		{
			// The axis is clamped at 1.0, but rMax keeps the unclamped nice maximum, which the
			// drawing loops use as their end point.
			xAxis.setUpperBound(1.0);
		}
		else
		{
			xAxis.setUpperBound(nn.getScaleMax());
		}

		xAxis.setLowerBound(nn.getScaleMin());
		// rMin and rMax take the nice bounds so the drawing loops cover the whole visible axis.
		rMax = nn.getScaleMax();
		rMin = nn.getScaleMin();
		xAxis.setTickUnit(nn.getScaleInc());
		xAxis.layout();

		// The increments in x which will actually get plotted
		plotInc = (nn.getScaleInc() / dotsPer);

		// Repeat for Y
		maxPDF0 = getMaxPdf0();
		maxPDF0 = maxPDF0 / yRatio;   // some room at the top

		maxPDF1 = getMaxPdf1();
		maxPDF1 = maxPDF1 / yRatio;   // some room at the top

		// Use alternative model if larger

		double maxPDF = maxPDF0;

		if (maxPDF1 > maxPDF0)
		{
			maxPDF = maxPDF1;
		}

		nn.FindNiceNumbers(0.0, maxPDF);
		yAxis.setUpperBound(nn.getScaleMax());
		yAxis.setTickUnit(nn.getScaleInc());
		yAxis.layout();
		plotInc = (xAxis.getTickUnit() / dotsPer);


		// Clean the plot
		plotStage.close();
		plotStage.show();

		// Calls appropriate functions

		setupArea();
	}

	/**
	 * The plot backend - takes the alternative model data and draws the
	 * curve.
	 */
	private void drawAlt()
	{
		// Don't draw if we don't have any alternative model

		if (rValue == 0.0)
		{
			return;
		}

		// Clean up - undo past work
		plotGC.clearRect(0.0, 0.0, plotCanvas.getWidth(), plotCanvas.getHeight());

		// Initial position

		double x;
		double xEnd;

		plotGC.setLineWidth(1.0);               // set line thickness
		plotGC.setStroke(Color.BLACK);          // set color
		plotGC.setFont(myStyles.getPlotElementFont());

		/**
		 * whether we want to show the area or not (for the alternative  the threshold
		 * is incomparable to the null - can be either positive or negative for R
		 */
		if (power.isSelected())
		{
			// Power shades from the critical value up to the right edge. Beta shades from the left
			// edge up to the critical value.
			x = rCrit;
			xEnd = rMax;
		}
		else
		{
			x = rMin;
			xEnd = rCrit;
		}

		// start one increment to the left

		x -= plotInc;

		// Just do the side of interest
		int tempNumber = 2 + (int) (df);

		SampDistR sd = new SampDistR(tempNumber, rValue);  // ER = rValue

		plotGC.setStroke(Color.AQUA);                 // distribution

		double px;
		double py;
		double val;

		do
		{
			x += plotInc;           // jump to the next location
			val = sd.getDensityAt_rEquals(x);

			// Calc the screen coordinates and plot

			px = xAxis.getDisplayPosition(x);
			py = yAxis.getDisplayPosition(val);   // starting value y

			plotGC.strokeLine(px, py, px, yAxis.getDisplayPosition(0.0));

		} while (x < xEnd);

		// Finally, draw the entire alternative distribution

		plotGC.setStroke(Color.BLACK);                 // distribution

		x = rMin;   // start
		do
		{

			x += plotInc;           // jump to the next location

			val = sd.getDensityAt_rEquals(x);

			// Calc the screen coordinates and plot

			px = xAxis.getDisplayPosition(x);
			py = yAxis.getDisplayPosition(val);   // starting value y

			plotGC.strokeLine(px, py, px, py);

		} while (x < rMax);

		// label

		plotGC.fillText("ES " + '\u2260' + " 0",
			xAxis.getDisplayPosition(rValue) - 10.0,
			yAxis.getDisplayPosition(maxPDF1) + 7.0);

		// True power
		double power = 0.0;
		T myT = new T(df);
		// Power is the alternative's t mass above the critical t, taken from a central t shifted
		// by the effect's t. For a two-sided test, the mass below the negative critical t is added
		// next.
		power = 1.0 - myT.cumulative(getT(rCrit) - getT(rValue));
		if (notEqual.isSelected())
		{
			power += myT.cumulative((getT(rCrit) * -1.0) - getT(rValue));
		}

		if (beta.isSelected())
		{
			// With beta selected, the same number is shown as its complement, so the key value and
			// the shaded region stay in step.
			power = 1.0 - power;
		}

		plotGC.fillText("R = " + String.format("%1.2f", rValue), dispPos, 55.0);
		plotGC.fillText(areaMarker + String.format("%1.2f", power), dispPos, 75.0);
	}

	/**
	 * Draw the null model (if shown), shading the Type I error
	 * region(s), and write the critical value, df and alpha.
	 */
	private void drawNull()
	{
		double px;
		double py;
		double val;
		double remN = 0.0;
		double inc = 0.0;
		double x;    // set as local to each drawing

		// Skip this step if we already did things when we drew the alt model

		if (rValue == 0.0)
		{
			plotGC.clearRect(0.0, 0.0, plotCanvas.getWidth(), plotCanvas.getHeight());
		}

		plotGC.setLineWidth(1.0);               // set line thickness
		plotGC.setStroke(Color.BLACK);          // set color
		plotGC.setFont(myStyles.getPlotElementFont());

		if (showNull.isSelected())
		{

			// Draw the area under the curve but not the curve itself, if the alternative is drawn,
			// then we want to shade the parts associated with Type I.

			// Sample size is df + 2
			int tempNumber = 2 + (int) (df);
			SampDistR sd = new SampDistR(tempNumber, 0.0);
			double xEnd;

			//
			// Side 1 (if needed)
			//

			if (notEqual.isSelected())
			{
				// Start 
				inc = plotInc;
				x = rMin - (inc);           // jump back from where we left off

				plotGC.setStroke(Color.FIREBRICK);                 // distribution

				// Draw area instead of line

				xEnd = (rCrit * -1.0);

				do
				{
					x += inc;           // jump to the next location
					val = sd.getDensityAt_rEquals(x);

					// Calc the screen coordinates and plot

					px = xAxis.getDisplayPosition(x);
					py = yAxis.getDisplayPosition(val);   // starting value y

					plotGC.strokeLine(px, py, px, yAxis.getDisplayPosition(0.0));

				} while (x < xEnd);

			}  // not equal

			//
			// Side 2
			//

			inc = plotInc;
			x = rCrit - (inc);           // start

			plotGC.setStroke(Color.FIREBRICK);             // line color

			// Draw area instead of line

			xEnd = rMax;

			do
			{

				x += inc;           // jump to the next location

				val = sd.getDensityAt_rEquals(x);

				// Calc the screen coordinates and plot

				px = xAxis.getDisplayPosition(x);
				py = yAxis.getDisplayPosition(val);   // starting value y

				plotGC.strokeLine(px, py, px, yAxis.getDisplayPosition(0.0));

			} while (x < xEnd);

			// Finally, we draw the edges of the overall - always at the minimum

			plotGC.setStroke(Color.BLACK);                 // line color

			x = rMin - (inc);           // starting x - a tiny bit left
			do
			{

				x += inc;           // jump to the next location

				val = sd.getDensityAt_rEquals(x);

				// Calc the screen coordinates and plot

				px = xAxis.getDisplayPosition(x);
				py = yAxis.getDisplayPosition(val);   // starting value y

				plotGC.strokeLine(px, py, px, py);
			} while (x < rMax);

			// label

			plotGC.fillText("ES = 0", xAxis.getDisplayPosition(0.0) - 22.0,
				yAxis.getDisplayPosition(maxPDF0) + 7.0);

			// a vertical line at the center of the distribution

			plotGC.strokeLine(xAxis.getDisplayPosition(0.0),
				yAxis.getDisplayPosition(sd.getDensityAt_rEquals(0.0)),
				xAxis.getDisplayPosition(0.0),
				yAxis.getDisplayPosition(0.0));

		}  // end of showNull

		// Add text

		plotGC.setFill(Color.BLACK);

		String criticalString = "Critical  = ";

		if (notEqual.isSelected())
		{  // Not equal
			// The minus-or-plus sign marks the critical value as applying in both directions.
			criticalString += '\u2213';
		}

		criticalString += String.format("%1.2f", rCrit);
		plotGC.fillText(criticalString, dispPos, 15.0);
		plotGC.fillText(String.format("df = %1.0f", df), 5.0, 15.0);
		plotGC.fillText(String.format("Alpha = %1.2f", alpha), dispPos, 35.0);
	}

	/**
	 * Get the maximum value possible in the pdf for the
	 * null model
	 *
	 * @return double( with probability density)
	 */
	private double getMaxPdf0()
	{
		double mt = 0.0;  // largest value found so far
		double pdf = 0.0;
		double x = rMin;

		// A fixed 0.01 step means the peak can be missed by up to one step; yRatio leaves headroom
		// for that.
		double inc = 0.01;
		int tempNumber = 2 + (int) (df);
		SampDistR sd = new SampDistR(tempNumber, 0.0);
		do
		{
			pdf = sd.getDensityAt_rEquals(x);

			if (pdf > mt)
			{
				mt = pdf;
			}
			x += inc;           // jump to the next 
		} while (x < rMax);
		return mt;
	}

	/**
	 * Get the maximum value possible in the pdf for the
	 * alternative model
	 *
	 * @return double (with probability density)
	 */
	private double getMaxPdf1()
	{
		double mt = 0.0;  // largest value found so far
		double pdf = 0.0;
		double x = rMin;
		double inc = 0.01;
		int tempNumber = 2 + (int) (df);
		SampDistR sd = new SampDistR(tempNumber, rValue);
		do
		{
			pdf = sd.getDensityAt_rEquals(x);

			if (pdf > mt)
			{
				mt = pdf;
			}
			x += inc;           // jump to the next 
		} while (x < rMax);
		return mt;
	}

	/**
	 * Change the size of the plot area
	 */
	private void changeSize()
	{
		changeSize = new Change_Size();

		changeSize.changeSize(xAxis, yAxis, plotCanvas, plotStage, defWidth, defHeight);
		changeSize.showDialog();
		if (changeSize.madeChanges())
		{
			// From here on the dialog's axis and canvas objects take the place of the old ones.
			yAxis = changeSize.getYAxisN();
			xAxis = changeSize.getXAxisN();
			plotCanvas = changeSize.getCanvas();

			// Clean and re-display
			plotStage.close();
			plotStage.show();

			// Redraw the plot

			setupArea();
		}
	}

	/**
	 * 
	 * Features titles and labels for the x and y axes
	 */
	private void changeLabels()
	{
		ArrayList<String> labels = new ArrayList();
		ArrayList<String> labelDefaults = new ArrayList();

		// start with lists of prompts and labels

		String string;

		string = "Plot/chart title: ";
		labels.add(string);
		labelDefaults.add(plotTitle.getText());

		// Axes

		string = "Label for X: ";
		labels.add(string);
		string = xAxis.getLabel();
		labelDefaults.add(string);

		string = "Label for Y: ";
		labels.add(string);
		string = yAxis.getLabel();
		labelDefaults.add(string);

		// call the dialog

		changeLabels.changeLabels(labels, labelDefaults, plotStage);
		changeLabels.showDialog();
		if (changeLabels.madeChanges())
		{

			// Possible reset to defaults

			if (changeLabels.restoreDefaults())
			{            // Says we want it to happen
				xAxis.setLabel("");
				yAxis.setLabel("Density");
				plotTitle.setText("The Distribution of R");
			}
			else
			{
				// Here = means we just changed what we have
				// All come back in one array list

				ArrayList response = changeLabels.getLabels();

				// Response order matches the prompt order: title, X label, Y label.
				plotTitle.setText((String) response.get(0));
				xAxis.setLabel((String) response.get(1));
				yAxis.setLabel((String) response.get(2));
			}

			// Redisplay

			plotStage.close();    // get rid of the plot
			plotStage.show();    // force it to resize
			setupArea();

		}
	}

	/**
	 * Open the X Min Max dialog
	 *
	 * Set:
	 *
	 * NumberAxis xAxis
	 * String xFormat
	 */
	private void changeX()
	{
		// The dialog starts from the current limits and tick format. On change, both the axis
		// object and xFormat are replaced, and the tick formatter reads xFormat.
		changeX.changeX(xAxis, xFormat, rMin, rMax, plotStage);
		changeX.showDialog();

		if (changeX.madeChanges())
		{  // get the new scale and format from the change panel

			xAxis = changeX.getXAxis();
			xFormat = changeX.getXFormat();

			// clean up the plot

			plotStage.close();    // get rid of the plot
			plotStage.show();    // force it to resize

			// Redraw the plot

			setupArea();
		}

	}

}
