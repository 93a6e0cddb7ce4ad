package org.jalsanor.Statistics.Plots;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleButton;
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
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.StringUtils;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.ProbabilityDistributions.Normal;
import org.jalsanor.Statistics.UniStat;

/**
 * Hollow histogram: one step outline per group over shared bins and axes, with a legend, an
 * optional normal curve and dialogs for bins, scales, labels, fonts, colors and size. Y shows
 * counts, percentages, density or std. density.
 */
public class HollowHistogram 
{
	private NumberAxis xAxis;
	private NumberAxis yAxis;
	
	private final int		defHeight		= 400;
	private final int		defWidth		= 600;
	private final double	legendWidth 	= 160;

	private String 				xAxisLabel;
	private String 				yAxisLabel;
	private String 				groupingName;		// The name of the group
	private String 				origGroupingName;	// The name of the group
	private String 				xFormat;
	private String 				yFormat;
	private ArrayList<String> 	groupLabel;			// The name for each group (question outcome)
	private ArrayList<String> 	originalGroupLabel;	// The original name for each group (question outcome)
	private WritableImage 		snapshot;

	private NiceNumbers			getNice;

	/**
	 * Kept sorted; countVals compares neighbours.
	 */
	private ArrayList<Double>[]	workingData;		// Sorted valid values for each group

	private double[][] 			limit;				// Array to hold limits for each bin

	private int    numVals;							// Number of different X values
	private int    numBins; 						// The number of bins we actually use - may not be same all the time
	private int    minBins             = 2;			// Minimum number of bins to use
	private int	   maxBins             = 200;		// The maximum number of bins we'll display
	private int    minFreq;							// Minimum frequency
	private int    maxFreq;							// Maximum frequency
	/**
	 * The power of ten the data were divided by. 0 means no rescaling and hides the legend note.
	 */
	private int	   rescaleFactor       = 0;			// Useful for displaying in legend

	private double minX;                         	// The smallest value for X
	private double maxX;                         	// The largest value for X
	private double mean;							// Mean X, across all values and groups
	private double stdDev;							// Std. dev. of X, across all values and groups
	private double startBins;                    	// Starting bin value
	private double binWidth;                     	// Bin width
	private double chartLocation;					// Where on the screen to put the plot
	private double barLineWidth		 = 2.0;			// Line thickness for histogram bars
	private double normLineWidth	 = 2.0;			// Line thickness for normal distribution line
	private double minRelFreq;						// Min relative frequency
	private double maxRelFreq;						// Max relative frequency
	private double minRawDensity;					// Min density
	private double maxRawDensity;					// Max density
	private double minStdDensity;					// Min std. density
	private double maxStdDensity;					// Max std. density
	private double origMean;						// Used when restoring defaults
	private double origSD;							// Used when restoring defaults
	private double normRatio;						// Used to draw normal curve to scale
	/**
	 * 0.0 tells drawChart to recompute the curve's height.
	 */
	private double normMax = 0.0;					// Where normal curve Y is maximum

	private Normal  norm = new Normal();     		// Used to draw normal distribution line
	/**
	 * Relies on norm being initialized first; field initializers run in declaration order.
	 */
	private final double highNorm = norm.density(0.0, false);  // For scaling normal curve to max Y value

	private int[][]    freq;						// 2D array of frequencies for each group and bin
	private double[][] relFreq;						// 2D array of relative frequencies for each group and bin
	private double[][] rawDensity;					// 2D array of density values for each group and bin
	private double[][] stdDensity;					// 2D array of std. density values for each group and bin
	private int[]      n;                        	// Number of values for each group

	private Label 		plotTitle;
	private GridPane 	gridPane;
	private Canvas 		hstCanvas;       			// Canvas for histograms
	private Canvas 		lgCanvas;        			// Canvas for legend
	private GraphicsContext gc;
	private GraphicsContext lc;						// For drawing legend
	private Color[]     lineColor;					// Array of line colors
	private ColorPicker[] colPick;					// Will have a set of color pickers
	private int 	  pickNum;						// For color picker
	private int		  numGroups;				    // Number of groups/outcome categories

	private CheckBox		doGrid;					// Checkbox to display or not the grid lines
	private CheckBox    	doNormal;				// Checkbox to display or not the normal curve
	private ToggleButton 	doRelFreq;				// Toggle to do relative or absolute frequencies (or not)
	private ToggleButton 	doFreq;					// Toggle to do relative or absolute frequencies (or not)
	private ToggleButton 	doRawDensity;			// Toggle to do normalized or density (or not)
	private ToggleButton 	doStdDensity;			// Toggle to do std. normalized density (or not)
	private Button			fixNorm;
	private RadioButton		openLeft;				// "Include properly" bins, with left-most value
	private RadioButton		openRight;				// "Include properly" bins, with right-most value

	private Stage histStage;						// Stage for the hollow histogram
	private Stage custStage;						// Stage for the customize the histogram dialog
	private Stage binStage;							// Stage for the dialog to do custom bins
	private Stage normStage;						// Stage for the dialog to fix the normal curve

	/**
	 * The stylesheet is looked up relative to StatsHomework, not this class.
	 */
	private final String css = StatsHomework.class.getResource("Plots.css").toExternalForm();
	private StyleClass myStyles;      				// Class to handle styles

	private Change_Labels changeLabels;
	private Change_Size changeSize;
	private Change_X changeX;
	private Change_Y changeY;

	Label[] colorLabel;
	/**
	 * Records the group of the picker the user pressed, read from its grid row.
	 */
	EventHandler<MouseEvent> mouseHandler = new EventHandler<MouseEvent>()
	{
		@Override public void handle(MouseEvent event)
		{
			Object source = event.getSource();
			pickNum = GridPane.getRowIndex((ColorPicker) source);
		}
	};
	// Deal with the color picker
	EventHandler<ActionEvent> colorChosen = new EventHandler<ActionEvent>()
	{
		@Override public void handle(ActionEvent event)
		{
			// The picker's grid row is its group index, because customizeChart adds one picker per
			// row in group order.
			pickNum = GridPane.getRowIndex((ColorPicker) event.getSource());
			lineColor[pickNum] = (Color) colPick[pickNum].getValue();
			drawChart();
		}
	};

	// --- setupHistogram ---------------------------------------------------------
	public boolean setupHistogram(DataManager myData)
	{
		// Runs the variable-selection dialog and shows the chart only if the user goes ahead. With
		// a coded variable each group label gets column 0 of its group's data. Otherwise each
		// chosen variable becomes a group, labelled with its variable label.
		boolean result = false;
		BasicCR_Dialog bcr = new BasicCR_Dialog();
		bcr.createDialog(myData);
		bcr.showHollowHistogramDiag();
		if (bcr.runTheAnalysis())
		{
			ArrayList<String>[] theData;
			ArrayList<String> groupLabel = new ArrayList<>();
			bcr.getGroupTitle();
			String title;
			if (bcr.isCoded())
			{
				groupLabel = bcr.getGroupLabels();
				int ng = groupLabel.size();
				theData = new ArrayList[ng];
				for (int i = 0; i < ng; i++) theData[i] = bcr.getData()[i][0];
				title = bcr.getVarLabels().get(0);
			}
			else
			{
				theData = new ArrayList[bcr.getData()[0].length];
				theData = bcr.getData()[0];
				groupLabel = bcr.getVarLabels();
				title = "Test Variable";
			}
			showHistogram(theData, groupLabel, "Group Variable", title);
		}
		return result;
	}
	// ----------------------------------------------------------------------------
	private void setDefaultColors()
	{
		DefaultColors defColors = new DefaultColors();
		lineColor = defColors.getColors();
	}
	// --- showHistogram ----------------------------------------------------------
	@SuppressWarnings("deprecation")
	/**
	 *
	 * @param theDataArray Array of ArrayLists of Strings, each of which holds the data for one group
	 * @param grpLabels    Labels for each value of the group variable
	 * @param grpTitle     Title for the grouping variable (Group Title)
	 * @param dataTitle    Title for the data variable (Test Variable)
	 */
	public void showHistogram(ArrayList<String>[] theDataArray, ArrayList<String> grpLabels, String grpTitle, String dataTitle)
	{
		// Where to put the plot window
		chartLocation = Screen.getPrimary().getVisualBounds().getMaxX() / 2 - defWidth - 6;
		// The helper stages are created once per chart and reused by each dialog; closeUpShop
		// closes them together.
		custStage = new Stage();		// Holds the customize window
		binStage  = new Stage();		// Holds the custom binning window
		normStage = new Stage();		// Holds the fixNormal window
		histStage = new Stage();        // Set up the stage for all of this

		// Use the style classes
		myStyles = new StyleClass();
		myStyles.setupDefaultStyle();
		changeLabels = new Change_Labels();
		changeSize = new Change_Size();
		changeX = new Change_X();
		changeY = new Change_Y();
		
		numGroups = theDataArray.length;			// Number of groups
		groupingName = grpTitle;							// Set the group title
		origGroupingName = grpTitle;						// Save the original title
		// groupLabel is the caller's list itself, not a copy, so renames in changeLabels write
		// into it. originalGroupLabel is a copy, so those renames leave it intact.
		groupLabel = grpLabels;           							// Pick up the outcome labels
		originalGroupLabel = new ArrayList<>(groupLabel);			// Save a copy of the original
		xAxisLabel = dataTitle;								// Set the label for the test variable
		yAxisLabel = "Frequency";							// Initial label for the Y axis

		workingData = new ArrayList[numGroups];						// One data set for each group (outcome)
		
		setDefaultColors();							// Set up default line colors

		// Checkboxes to add grid or normal distribution to the chart
		doGrid   = new CheckBox("Display Grid Lines");				// Checkbox to do grid
		doNormal = new CheckBox("Display Normal Distribuiton");		// Checkbox to do normal line
		doGrid.setSelected(true);									// Default to grid

		// Toggle buttons for using relative or absolute frequencies, or raw or normalized density
		doFreq       = new ToggleButton("Frequency");			 // Toggle button for absolute frequencies
		doRelFreq    = new ToggleButton("Relative Frequency"); 	 // Toggle button for relative frequencies
		doRawDensity = new ToggleButton("Density");				 // Toggle button for raw density
		doStdDensity = new ToggleButton("Std. Density");		 // Toggle button for std. density
		doFreq.setSelected(true);									 // Default to absolute frequencies
		ToggleGroup toggleFreqGroup = new ToggleGroup();
		doFreq.setToggleGroup(toggleFreqGroup);						 // Make this a toggle button
		doRelFreq.setToggleGroup(toggleFreqGroup);					 // Part of the same group - can only select one at a time
		doRawDensity.setToggleGroup(toggleFreqGroup);
		doStdDensity.setToggleGroup(toggleFreqGroup);
		
		// Radio buttons for "inclusion properly" option
		openLeft = new RadioButton("Include left-most bin value");
		openRight = new RadioButton("Include right-most bin value");
		ToggleGroup openingGroup = new ToggleGroup();
		openLeft.setToggleGroup(openingGroup);						// Set first radio button
		openRight.setToggleGroup(openingGroup);						// Set second radio button
		openLeft.setSelected(true);									// Default to include left value of bins

		getNice = new NiceNumbers();

		// Sized to maxBins. computeFreqs never makes more than maxBins-1 bins, and limit needs one
		// row beyond the bins in use for the next lower edge it writes.
		freq = new int[numGroups][maxBins];							// One set of bins for each group
		relFreq = new double[numGroups][maxBins];					// Array of relative frequencies for each group
		rawDensity = new double[numGroups][maxBins];				// Array of raw density frequencies for each group
		stdDensity = new double[numGroups][maxBins];				// Raw density divided by std. dev. of bin
		limit = new double[maxBins][3];								// Array of limits for X

		int    check    = 0;										// Will use as boolean for large values of X
        double sum      = 0.0;										// Sum of X values, across all groups (outcomes)
        double sumSq    = 0.0;										// Sum of Squared X values, across all groups
        int    totalLen = 0;										// Total number of values, across all groups

        // Will have only 1 loop if no coded variable - that is, the histogram is for all the values
    	n = new int[numGroups];										// Number of values for each group
		// The running maximum starts far below any real value. check is set when any group's
		// maximum exceeds 100000.
		maxX = -9E15;												// Small number
		for (int i = 0; i < numGroups; i++)
		{
			maxX = Math.max(maxX, UniStat.Max(theDataArray[i]));	// Largest value so far, across all groups
			if (maxX > 100000) check = 1;							// If really big, we'll need scaling
		}
		for (int i = 0; i < numGroups; i++)							// Loop over each data set (one for each group/outcome)
		{
			// Compute mean and std. dev. for possible scaling of normal curve
			workingData[i] = new ArrayList<>();						// ArrayList to hold sorted data for each group
	        sum      += UniStat.Sum(theDataArray[i]);				// Sum of all values
	        sumSq    += UniStat.SumX2(theDataArray[i]);				// OK, it's the sum of squared values
	        n[i]      = UniStat.validN(theDataArray[i]);			// Valid N for this data set this group (outcome)
	        totalLen += n[i];                           	// Do for all groups - used to compute mean and std. deviation

			for (int j = 0; j < theDataArray[i].size(); j++)
				if (UniStat.isValid(theDataArray[i].get(j)))
					workingData[i].add(UniStat.getDouble(theDataArray[i].get(j)));	// Only use valid values

			// Sort the data
			Collections.sort(workingData[i]);
		}
		mean   = sum/totalLen;										// Overall mean for all groups
		// Sample standard deviation from running sums. Values 1, 2, 3 give sum 6 and sumSq 14, so
		// (14 - 36/3)/2 = 1. The sums run over all groups, so mean and stdDev describe the pooled
		// data.
		stdDev = Math.sqrt((sumSq-sum*sum/totalLen)/(totalLen-1));  // Overall std. dev. for all groups
		origMean = mean;											// Cache this for Restore Defaults
		origSD = stdDev;										    // Cache this for Restore Defaults

		// Check to see if input data are really large. If yes, adjust. If not, just move on
		if (check != 0)
		{
			MyDialogs msg = new MyDialogs();
			msg.Msg(2, "Rescaling Data",
					"Your data contain some really large values.\n" +
					"This procedure will rescale your data so\nthat they will display properly in this graph.");
			// Rescale the data if it's too big
			for (int i = 0; i < numGroups; i++)
			{
				// Because of how it's done, we need to make a temporary copy for each group
				ArrayList<Double> temp = new ArrayList<>(workingData[i]);
				// getTamedData reads maxX, which here is still the raw maximum from the loop
				// above. minX and maxX are recomputed from the rescaled values further down.
				workingData[i] = new ArrayList<>(getTamedData(temp));
			}
			// mean and stdDev were summed from the raw values, so they are brought onto the same
			// 10^rescaleFactor scale as workingData.
			mean   /= Math.pow(10, rescaleFactor);				// Put mean and std. dev. on the rescaled scale
			stdDev /= Math.pow(10, rescaleFactor);
			origMean = mean;										// Cache this for Restore Defaults
			origSD = stdDev;										// Cache this for Restore Defaults
		}

		// Get the max and min values of the test variable, across all the data
		minX = 9E15;        			// Large number
		maxX = -9E15;					// Small number
		for (int i = 0; i < numGroups; i++)			// For each group/outcome
			for (int j = 0; j < workingData[i].size(); j++)	// and each valid value in that group
			{
				if (workingData[i].get(j) > maxX)
					maxX = workingData[i].get(j);
				if (workingData[i].get(j) < minX)
					minX = workingData[i].get(j);
			}

		// Pick some nice numbers to put on the scales
		numVals = countVals();                		// How many different values are there?
		// Checked before any window is built, so returning here leaves histStage unshown.
		if (numVals < minBins)
		{
			Alert al = new Alert(Alert.AlertType.ERROR);
			al.setTitle("Not Enough Values");
			al.setHeaderText(null);
			al.setContentText("Your data must have 2 or more different values \n" +
					"to create a histogram.");
			al.showAndWait();
			return;

		}
		// Bins and counts must come before the axes, because the Y axis is fitted to minFreq and
		// maxFreq.
		resetBins();             					// Returns the default bins, and widths
		computeFreqs();								// Compute the frequencies in the bins
		// Set up the GridPane to hold everything for the histogram
		gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 20, 20, 20));
		gridPane.getStyleClass().add("pane");		// For CSS

		plotTitle = new Label("Hollow Histogram");
		GridPane.setHalignment(plotTitle, HPos.CENTER);	// Center the title
		plotTitle.setPadding(new Insets(10,0,10,0));
		plotTitle.setStyle(myStyles.getCssTitle());				// For CSS

		// Set up the x-axis
		getNice.FindNiceNumbers(minX,maxX);	// Compute starting point and bin width
		xAxis = new NumberAxis(getNice.getScaleMin(), getNice.getScaleMax(), getNice.getScaleInc());
		xAxis.setAutoRanging(false);
		xAxis.setSide(Side.BOTTOM);					// Default is bottom, so not necessary here
		xAxis.setMinWidth(defWidth);				// Set minimum width
		xAxis.setMaxWidth(defWidth);                // Set the max width also

		xAxis.setLabel(xAxisLabel);
		xFormat = getNice.getNumFormat();				// This is the recommended format based on data range
		xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis)
		{
			@Override public String toString(Number object)
			{
				return (String.format(xFormat, object));
			}
		});
		xAxis.setStyle(myStyles.getCssxAxis());
		xAxis.layout();

		// Set up the y-axis
		getNice.FindNiceNumbers(minFreq, maxFreq);
		yAxis = new NumberAxis(getNice.getScaleMin(), getNice.getScaleMax(), getNice.getScaleInc());
		yAxis.setAutoRanging(false);
		yAxis.setSide(Side.LEFT);
		yAxis.setMinHeight(defHeight);		// Default height or less (up to height of scroll pane)
		yAxis.setMaxHeight(defHeight);      // Default height
		yAxis.setMinWidth(75);				// Set the minimum width of the axis
		yAxis.setMaxWidth(95);				// Sets the maximum width of the axis

		yAxis.setLabel(yAxisLabel);

		yFormat = getNice.getNumFormat();
		yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis)
		{
			@Override public String toString(Number object)
			{
				return (String.format(yFormat, object));
			}
		});
		yAxis.setStyle(myStyles.getCssyAxis());
		yAxis.layout();

		hstCanvas = new Canvas(defWidth, defHeight);
		gc = hstCanvas.getGraphicsContext2D();
		lgCanvas = new Canvas(legendWidth, defHeight);
		lc = lgCanvas.getGraphicsContext2D();

		// Add things to the pane
		gridPane.add(plotTitle, 0,0,2,1);				// Put the plot title into the grid
		gridPane.add(yAxis, 0, 1);				// Put the y-axis into the grid
		gridPane.add(hstCanvas, 1, 1);			// Put the chart canvas into the grid
		gridPane.add(xAxis,1,2);				// Put the x-axis into the grid
		gridPane.add(lgCanvas, 2, 1);			// Put the legend canvas in place

		// Put the histogram into a scroll pane because it might be too large to fit
		ScrollPane scroller = new ScrollPane(gridPane);

		// Set up the menu bar at the top of the window
		MenuBar menuBar = new MenuBar();
		Menu options = new Menu("Options");
        MenuItem saveChart = new MenuItem("Save Image to a File");
		MenuItem copyChart = new MenuItem("Copy Image to the ClipBoard");
		SeparatorMenuItem sep1 = new SeparatorMenuItem();
		MenuItem customize = new MenuItem("Customize the Chart");
		SeparatorMenuItem sep2 = new SeparatorMenuItem();
		MenuItem closeWindow = new MenuItem("Close This Window");
		options.getItems().addAll(saveChart, copyChart, sep1, customize, sep2, closeWindow);
		menuBar.getMenus().add(options);

		// Set up the button toolbar below the chart
		HBox buttonBox = new HBox(10);
		buttonBox.setAlignment(Pos.CENTER);
		buttonBox.setPadding(new Insets(10,0,10,0));
		buttonBox.getChildren().addAll(doFreq, doRelFreq, doRawDensity);

        // Finish off the GUI...menubar, then the histogram (inside a ScrollPane), and finally the button toolbar
		VBox vBox = new VBox();
		vBox.getStyleClass().add("hbox");
		vBox.setAlignment(Pos.CENTER);
		vBox.getChildren().addAll(menuBar, scroller, buttonBox);
		ScrollPane mainScroller = new ScrollPane(vBox);		// To make sure it all fits

		// Display all this
		Scene scene = new Scene(mainScroller);
		scene.getStylesheets().add(css);
		// Handle key press
		scene.setOnKeyReleased(event -> {
			String key = event.getCode().toString();
			if (key.equals("ESCAPE")) {
				closeUpShop();
				if (histStage.isShowing()) histStage.close();
			}
		});

		// Handle event from the "Close" menu item
		closeWindow.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) {
				closeUpShop();
				if (histStage.isShowing()) histStage.close();
		}});

        // Handle X out window close
        histStage.setOnCloseRequest(event -> {
			// The close request is consumed so closeUpShop can shut the helper windows first; the
			// chart stage is then closed directly.
			event.consume();
			closeUpShop();
			if (histStage.isShowing()) histStage.close();
        });
        
		saveChart.setOnAction(event -> {
			// The snapshot covers the whole grid: title, Y axis, plot, X axis and legend.
			snapshot = gridPane.snapshot(new SnapshotParameters(), null);
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle("Save Output");
			FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PNG", "*.png");
			fileChooser.getExtensionFilters().add(extFilter);
			File file = fileChooser.showSaveDialog(null);
			if (file != null)		// Nothing to write if the dialog was cancelled
			{
				try
				{
					ImageIO.write(SwingFXUtils.fromFXImage(snapshot, null), "png", file);
				} catch (IOException e) {}
			}
		});

		// Handle the "Copy image to Clipboard" event
		copyChart.setOnAction(event -> {
			final Clipboard sysClip = Clipboard.getSystemClipboard();
			final ClipboardContent clipContent = new ClipboardContent();
            snapshot = gridPane.snapshot(new SnapshotParameters(), null);
            clipContent.putImage(snapshot);
			sysClip.setContent(clipContent);
        });

        // Handle the "Customize" menu item
		customize.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) {
				if (!custStage.isShowing())
					customizeChart();
		}});

		// Handle toggling between density and frequency
		doFreq.setOnAction(event -> {
			// Clicking a selected ToggleButton deselects it, so it is selected again to keep one Y
			// measure chosen.
			if (!doFreq.isSelected()) doFreq.setSelected(true);
			getNice.FindNiceNumbers(minFreq, maxFreq);
			yAxis.setLowerBound(getNice.getScaleMin());
	        yAxis.setUpperBound(getNice.getScaleMax());
	        yAxis.setTickUnit(getNice.getScaleInc());
	        yAxis.setLabel("Frequency");
	        yFormat = getNice.getNumFormat();
			yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis)
			{
				@Override public String toString(Number object)
				{
					return (String.format(yFormat, object));
				}
			});
			yAxis.layout();
			// Close and show rebuild the window around the new Y axis. normMax is reset because
			// the curve's peak follows the tallest bar of the measure now shown.
			histStage.close();	// Refresh with X axis
			histStage.show();
			normMax = 0.0;		// Tell program to recompute this
			drawChart();
		});

		doRelFreq.setOnAction(event -> {
			if (!doRelFreq.isSelected()) doRelFreq.setSelected(true);
			getNice.FindNiceNumbers(minRelFreq, maxRelFreq);
			yAxis.setLowerBound(getNice.getScaleMin());
			yAxis.setUpperBound(getNice.getScaleMax());
			yAxis.setTickUnit(getNice.getScaleInc());
			yAxis.setLabel("Relative Frequency (%)");
			yFormat = getNice.getNumFormat();
			yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis)
			{
				@Override public String toString(Number object)
				{
					return (String.format(yFormat, object));
				}
			});
			yAxis.layout();
    		histStage.close();	// Refresh with X axis
        	histStage.show();
        	normMax = 0.0;		// Tell program to recompute this
        	drawChart();
        });

		doRawDensity.setOnAction(event -> {
			if (!doRawDensity.isSelected()) doRawDensity.setSelected(true);
			getNice.FindNiceNumbers(minRawDensity, maxRawDensity);
			yAxis.setLowerBound(getNice.getScaleMin());
			yAxis.setUpperBound(getNice.getScaleMax());
			yAxis.setTickUnit(getNice.getScaleInc());
			yAxis.setLabel("Density");
			yFormat = getNice.getNumFormat();
			yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis)
			{
				@Override public String toString(Number object)
				{
					return (String.format(yFormat, object));
				}
			});
			yAxis.layout();
			histStage.close();	// Refresh with X axis
			histStage.show();
			normMax = 0.0;		// Tell program to recompute this
			drawChart();
		});

		doStdDensity.setOnAction(event -> {
			getNice.FindNiceNumbers(minStdDensity, maxStdDensity);
			yAxis.setLowerBound(getNice.getScaleMin());
			yAxis.setUpperBound(getNice.getScaleMax());
			yAxis.setTickUnit(getNice.getScaleInc());
			yAxis.setLabel("Std. Density");
			yFormat = getNice.getNumFormat();
			yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis)
			{
				@Override public String toString(Number object)
				{
					return (String.format(yFormat, object));
				}
			});
			yAxis.layout();
			histStage.close();	// Refresh with X axis
			histStage.show();
			normMax = 0.0;		// Tell program to recompute this
			drawChart();
		});


		histStage.setScene(scene);
		histStage.setTitle("Histograms");
		histStage.show();
		// Puts the window's left edge defWidth+6 pixels left of the screen centre. This leaves
		// room at the right for the dialogs, which open 10 pixels past the chart window.
		histStage.setX(chartLocation);
		drawChart();            // Display the chart
		customizeChart();		// Customization dialog
	}
    // --- closeUpShop ----------------------------
    /**
     * When X out and reopen don't want 2 or more to open
     */
    private void closeUpShop()
    {
		// Every helper window opened from the chart is closed with it, so reopening the chart does
		// not leave a second set open.
		if (custStage.isShowing()) custStage.close();
		if (binStage.isShowing()) binStage.close();
		if (normStage.isShowing()) normStage.close();
		myStyles.closeWindow();
		changeLabels.closeWindow();
		changeSize.closeWindow();
		changeX.closeWindow();
		changeY.closeWindow();
		histStage.close();
    }
	// --- resetBins --------------------------------------------------------------
	/**
	 * Resets default bin characteristics. Useful if user changes something and wants to go back to default
	 */
    private void resetBins()
    {
    	// Uses the same nice-number scale as the X axis, so the default bins start at the axis
    	// minimum and are one tick wide.
    	getNice.FindNiceNumbers(minX,maxX);					// Compute starting point and bin width
    	startBins = getNice.getScaleMin();
    	binWidth  = getNice.getScaleInc();
    }
    // --- computeFreqs -----------------------------------------------------------
    /** Use the default bin size to break data up into frequencies for each category
    *
    */
	private void computeFreqs()
    {
		// Bin edges are nudged by this amount so the strict comparisons in the count loop put a
		// value lying exactly on an edge into one bin only. With startBins 0, width 10 and
		// "include left", bins start at -0.0000005, 9.9999995, 19.9999995 and so on, so a value of
		// 10 lands in the second bin.
		final double epsilon = 0.0000005;			// Add/subtract to limits

		// With "include right" the first lower edge starts at startBins+epsilon, so a value of 10
		// is below the first upper edge of 10.0000005 and counts in the first bin. Further down
		// that first edge is pulled back by 2*epsilon so startBins itself is still counted.
		if (openLeft.isSelected())			// Include left-most value in left-most bin
			 limit[0][0] = startBins-epsilon;
		else limit[0][0] = startBins+epsilon;

		numBins = 0;
		// more starts at startBins+epsilon under either option and tracks each bin's upper edge.
		// Bins are added until it reaches maxX: start 0, width 10 and maxX 95 give 10 bins, and
		// maxX 100 also gives 10, the last ending at 100 before the widening below.
		double more = limit[0][0];
		if (openLeft.isSelected()) more += 2*epsilon;

		do
		{
			numBins++;
			limit[numBins-1][1] = limit[numBins-1][0]+binWidth;	// Limits for this specific bin
			limit[numBins][0]   = limit[numBins-1][0]+binWidth; // Use the upper bound as lower bound for next
			more += binWidth;
		} while (more < maxX && numBins < (maxBins-1));

		limit[numBins-1][1] = limit[numBins-1][0]+binWidth;		// We end up under-setting, so fix here

		// Closes the outer edge. With "include left" the last upper edge moves out so a maxX lying
		// on it is counted. With "include right" the first lower edge moves out so startBins is
		// counted.
		if (openRight.isSelected())		// Include right-most value
			 limit[0][0]          -= 2*epsilon;	// subtract
		else limit[numBins-1][1]  += 2*epsilon;	// add

		double binTotal = 0.0;						// Count total number of values (better tie back to number of data values)
		minFreq = 99999999;
		maxFreq = -99990099;
		minRelFreq = 101;
		maxRelFreq = -1;
		minRawDensity = 100;
		maxRawDensity = -1;
		minStdDensity = 100;
		maxStdDensity = -1;
		for (int k = 0; k < numGroups; k++)	// For each group
		{
			for (int i = 0; i < numBins; i++)		// For each bin
			{
				freq[k][i] = 0;
				relFreq[k][i] = 0.0;
				limit[i][2] = (limit[i][0]+limit[i][1])/2;		// Middle of X range for this bin
				double zmax = (limit[i][1]-mean)/stdDev;		// Maximum Z for this bin
				double zmin = (limit[i][0]-mean)/stdDev;		// Minimum Z for this bin
				double rangeZ = zmax-zmin;						// Range of Z for this bin
				for (int j = 0; j < workingData[k].size(); j++)	// Count values within these limits
				{
					if (workingData[k].get(j) > limit[i][0] &&
						workingData[k].get(j) < limit[i][1]) freq[k][i]++;	// Note: not less than or equal. Not sure if that's correct choice.
				}
				binTotal += freq[k][i];
				// Percent of this group's valid values. A group with no valid values gives 0/0,
				// which is NaN.
				relFreq[k][i] = (double) freq[k][i]/workingData[k].size()*100.0;  // Rel. freq. as percentage
				rawDensity[k][i] = (double) freq[k][i]/n[k]/binWidth;			// Freq for this bin as proportion/bin width
				// rangeZ equals binWidth/stdDev for every bin, so this is rawDensity times stdDev,
				// the density on the z scale. Width 10 and sd 5 give rangeZ 2, and 6 of 30 values
				// give 0.2/2 = 0.1.
				stdDensity[k][i] = (double) freq[k][i]/n[k]/rangeZ;				// Freq for this bin as proportion of range Z
				// Find the min and max for relative frequencies
				if (freq[k][i] < minFreq)
				{
					minFreq = freq[k][i];
					minRelFreq = relFreq[k][i];
					minRawDensity = rawDensity[k][i];
					minStdDensity = stdDensity[k][i];
				}
				// Find the max for each measure
				if (freq[k][i] > maxFreq) maxFreq = freq[k][i];
				if (relFreq[k][i] > maxRelFreq) maxRelFreq = relFreq[k][i];
				if (rawDensity[k][i] > maxRawDensity) maxRawDensity = rawDensity[k][i];
				if (stdDensity[k][i] > maxStdDensity) maxStdDensity = stdDensity[k][i];
			}
		}
		// highNorm is the standard normal density at z = 0, the curve's peak. normRatio relates
		// the tallest std. density bar to that peak, so drawChart can put the curve's peak at
		// maxFreq/normRatio in whichever Y measure is shown. A tallest std. density of 0.6 gives a
		// normRatio near 1.5, and with a tallest count of 30 the curve then peaks near 20.
		normRatio = maxStdDensity/highNorm;
		// 0.0 means "not yet computed"; drawChart works out normMax on its next run.
		normMax = 0.0;
    }
    // --- countVals --------------------------------------------------------------
    /** Counts the number of unique values in the combined data
     *  Useful to check we have enough data in X for a histogram
     *
     * @return integer number of different values for X
     */
    private int countVals()
    {
		// Counts changes between neighbours inside each sorted group, starting from 1. Equal
		// values in different groups are each counted: groups {1, 2} and {1, 2} give 3, while {1,
		// 1} and {1, 1} give 1. Groups with no valid values add nothing, so all-empty data give 1
		// and fail the minBins check.
		int nV = 1;				// We know we have at least one different value

		for (int k = 0; k < numGroups; k++)		// For each group
			for (int q = 1; q < workingData[k].size(); q++)
				if (workingData[k].get(q).doubleValue() != workingData[k].get(q-1).doubleValue()) nV++;
		return nV;
    }
    // --- drawChart --------------------------------------------------------------
    /**
     * Draws the chart in the defined Canvas and legend
     *
     */
    private void drawChart()
    {
		double y      = 0.0;     	// Height (as Y value)
		double x1     = 0.0;                           	// Left side (as X value)
		double x2     = 0.0;								// Right side (as X value) with binWidth added

		gc.clearRect(0,0,hstCanvas.getWidth(),hstCanvas.getHeight());	// Clear the thing

        gc.setStroke(Color.BLACK);						// Default stroke color
        // Draw the horizontal grid lines at the major tick intervals, if asked for
		double yGrid = yAxis.getLowerBound(); // Starting point
		double yInc  = yAxis.getTickUnit(); // Tick interval
        if (doGrid.isSelected())
        {
        	gc.setLineWidth(1);
			gc.setStroke(Color.SILVER);					// Use light gray for grid lines
			gc.setLineDashes(5);						// Dash length in points
			gc.setLineDashOffset(2);					// Offset before beginning the dash pattern
        	// Starts one tick above the lower bound, so no grid line covers the baseline. The
        	// do-while always draws at least one line, and the last may lie on or just above the
        	// upper bound.
        	do
        	{
        		yGrid += yInc;
        		y = yAxis.getDisplayPosition(yGrid);		// Note: yAxis is left, xAxis is bottom
        		gc.strokeLine(0, y, hstCanvas.getWidth(), y);
        	} while (yGrid < yAxis.getUpperBound());	// End of y grid
        }

        // Draw the histogram
		gc.setLineWidth(barLineWidth);					// Set this in case user has changed line widths
        // The grid's dash settings stay on the context, so solid lines are restored before the
        // bars.
        gc.setLineDashes(new double[]{0.0});		    // Dash length in points
        gc.setLineDashOffset(0.0);						// Offset before beginning the dash pattern
		double yPrevious = 0;
		for (int k = 0; k < numGroups; k++)				// Draw each group
		{
			gc.setStroke(lineColor[k]);
			// Each bin draws only its left riser, from the previous bin's top to its own, and then
			// its top edge. Each group becomes one continuous step outline, starting from the
			// bottom of the Y axis.
			yPrevious = yAxis.getDisplayPosition(yAxis.getLowerBound());  // Bottom of Y axis
			for (int i = 0; i < numBins; i++)			// The histogram for this group
			{
				// Draw vertical line for frequency
				if (doRelFreq.isSelected()) y = yAxis.getDisplayPosition(relFreq[k][i]);
				else if (doFreq.isSelected()) y = yAxis.getDisplayPosition(freq[k][i]);
				else if (doRawDensity.isSelected()) y = yAxis.getDisplayPosition(rawDensity[k][i]);		// Note: yAxis is left, xAxis is bottom
				else  y = yAxis.getDisplayPosition(stdDensity[k][i]);
				x1 = xAxis.getDisplayPosition(limit[i][0]);
				x2 = xAxis.getDisplayPosition(limit[i][1]);
				gc.strokeLine(x1, y, x1, yPrevious);
				// Draw horizontal line for frequency range
				gc.strokeLine(x1, y, x1+(x2-x1), y);
				yPrevious = y;
			}
			// Draw vertical line closing the right side of the last bin for this group
			gc.strokeLine(x2, y, x2, yAxis.getHeight());
		}

        // Draw the normal distribution line
        if (doNormal.isSelected())
        {
            // These locals shadow the fields freq, maxFreq, minFreq, minX and maxX. The count
            // field is reached as HollowHistogram.this.maxFreq below.
            double z;                               // Z score used to display normal curve
            double freq;                            // Height of the normal curve at this X
            double maxFreq;                         // Maximum frequency
            double minFreq = 0;                         // Minimum frequency
            if (doRelFreq.isSelected()) maxFreq = maxRelFreq;
            else if (doFreq.isSelected()) maxFreq = HollowHistogram.this.maxFreq;
            else if (doRawDensity.isSelected()) maxFreq = maxRawDensity;
            else maxFreq = maxStdDensity;
            // Recomputed only while normMax is 0.0. A height typed into the normal-curve dialog
            // therefore lasts until the bins or the Y measure change, since both reset it.
            if (normMax == 0.0) normMax = maxFreq/normRatio; // So you get max in same place

            double minX = xAxis.getLowerBound();
            double maxX = xAxis.getUpperBound();  // These are the limits of X

            // Draw the normal curve
            gc.setLineWidth(normLineWidth);
            gc.setStroke(Color.BLACK);
            // The curve is 3000 dots across the current X axis range. A zero-length strokeLine
            // paints one dot the size of the line width.
            double inc = (maxX-minX)/3000;
            double x = minX-inc;						// Start x just to the left
			do
			{
				x += inc;
				z = (x-mean)/stdDev;
				// At z = 0 the ratio is 1, so normMax is the curve's height at the mean.
				freq = normMax*(norm.density(z, false)/highNorm);
				x1 = xAxis.getDisplayPosition(x);		// Screen X of this curve point
				y = yAxis.getDisplayPosition(freq);
				gc.strokeLine(x1,y,x1,y);               // Plot the point
			} while (x < maxX);
        }	// End of drawing the normal curve

        drawLegend();
    }
    // --- drawLegend -------------------------------------------------------------
    /**
     * Draws the legend on its Canvas
     *
     */
    private void drawLegend()
    {
        double x  = 10.0;                        // Coordinates for legend
        double h  = 20.0;                        // Height and width of color key
        double sp = 30.0;                        // Space between lines
        // The frame is 30 pixels per group plus 20, centred on the plot canvas. Three groups give
        // 110, so on a 400-high canvas it spans 145 to 255.
        double lw = sp*numGroups+20;             // Line width for legend frame
        double y  = hstCanvas.getHeight()/2-lw/2;       // Compute the y offset
        double y1 = y;                              // Hang on to this for drawing lines
        double x1 = 159;                            // Right edge of the legend frame, just inside the legend width
        
        lc.clearRect(0,0,legendWidth,hstCanvas.getHeight());
        lc.setStroke(Color.BLACK);
        lc.setFill(Color.BLACK);
        lc.setLineDashes(new double[]{0.0});		    // Dash length in points
        
        lc.setFont(myStyles.getTitleFont());
        // Names longer than 18 characters are cut to 18 and marked with "...".
        String gp = StringUtils.truncString(groupingName,18);
        if (groupingName.length() > 18) gp += "...";
       	lc.fillText(gp,x,y-12);						// Draw the grouping variable name
       	
        lc.strokeLine(x, y, x, y+lw);          // Left side
        lc.strokeLine(x, y, x1, y);            // Top
        lc.strokeLine(x1, y, x1, y+lw);        // Right side
        lc.strokeLine(x, y+lw, x1, y+lw);      // Bottom
        
        y = y+sp;                           // Starting point for writing labels
        for (int i = 0; i < numGroups; i++)
        {
        	lc.setFill(lineColor[i]);
        	// The swatch's top sits half a line above the label's text baseline.
        	lc.fillRect(x+15, y-sp/2, h, h);
        	lc.setStroke(Color.BLACK);
        	lc.setFill(Color.BLACK);
       		lc.setFont(myStyles.getLegendElementFont());
        	lc.fillText(groupLabel.get(i), x+40, y);
        	y += sp;
		}
	    // Display footnote about rescaling, if needed
        if (rescaleFactor != 0)
        {
        	lc.setFill(Color.BLACK);
	    	// Placed 30 and 50 pixels below the frame.
	    	lc.fillText("Note: Data were rescaled", x, y1+lw+30);
	    	lc.fillText("X = X/10^" + rescaleFactor, x+32, y1+lw+50);
        }
    }
    // --- customizeChart ---------------------------------------------------------
    /**
     * Use a dialog window to allow user to customize the chart
     *
     */
    private void customizeChart()
    {
		Label myTitle = new Label("Customize the Histogram(s)");		// Header for dialog
		myTitle.getStyleClass().add("dialogTitle");										// For CSS
		HBox tempBox = new HBox();
		tempBox.setAlignment(Pos.CENTER);												// So it'll be at the visual center
		tempBox.getChildren().add(myTitle);
		
		VBox vb = new VBox(10);
		vb.setAlignment(Pos.TOP_LEFT);
		vb.setPadding(new Insets(10,10,10,10));
		vb.setMinWidth(300);
		Separator s1 = new Separator();
		vb.getChildren().addAll(tempBox, s1);

        Label lab4 = new Label("Change Bins:");
        Button moreBins = new Button("More Bins");      // Get more bins - small intervals
        Button lessBins = new Button("Less Bins");      // Get fewer bins - larger intervals
        Button custBins = new Button("Custom Bins");
        HBox but4 = new HBox(5);
        but4.setAlignment(Pos.CENTER);
        but4.getChildren().addAll(moreBins, lessBins, custBins);
		Separator s2 = new Separator();
		vb.getChildren().addAll(lab4, but4, s2);
        		
        // Set up a color picker for each line
        GridPane colorGrid = new GridPane();
        colorGrid.setHgap(5);           // Horizontal gap in pixels
        colorGrid.setVgap(5);           // Vertical gap in pixels
        
        colorLabel = new Label[numGroups];
        colPick    = new ColorPicker[numGroups];

        int k = 0;
        // The field pickNum doubles as the loop counter here, and k always equals it. Picker i
        // therefore sits in grid row i, which the color handlers use as the group index.
        for (pickNum = 0; pickNum < numGroups; pickNum++)
        {
        	colorLabel[pickNum] = new Label(groupLabel.get(pickNum));
        	colPick[pickNum]    = new ColorPicker(lineColor[k]);
        	colorGrid.add(colorLabel[pickNum], 0, k);
        	colorGrid.add(colPick[pickNum], 1, k++);
        	colPick[pickNum].setOnMousePressed(mouseHandler);
        	colPick[pickNum].setOnAction(colorChosen);
        }
        ScrollPane colScroll = new ScrollPane(colorGrid);
        colScroll.setMaxHeight(200);
        colScroll.setPadding(new Insets(0,10,0,10));
		Separator s3 = new Separator();
		vb.getChildren().addAll(colScroll, s3);
		
        // Slider to change line widths for histogram
        Label lab3 = new Label("Line Width for Histograms:");
        Slider barSlider = new Slider();
        barSlider.setMin(1.0);                                            // Minimum line width (pixels)
        barSlider.setMax(10.0);                                           // Maximum line width (pixels)
        barSlider.setValue(barLineWidth);                                // Initial line width
        barSlider.setShowTickMarks(true);
        barSlider.setShowTickLabels(true);
        barSlider.setMajorTickUnit(1.0);                                  // Interval between major ticks
        barSlider.setBlockIncrement(1.0);                                 // Amount to "jump" between; I think this is correct
        // With two minor ticks per unit and snapping, widths move in thirds: 1, 1.33, 1.67, 2 and
        // so on.
        barSlider.setMinorTickCount(2);                                   // Between major ticks
        barSlider.setSnapToTicks(true);                                   // Because we don't want weird line widths
		Separator s4 = new Separator();
		vb.getChildren().addAll(lab3, barSlider, s4);
		
        Separator s5 = new Separator();
		vb.getChildren().addAll(doGrid, doNormal, s5);
        
        // Slider to change line widths for normal curve
        Label lab5 = new Label("Line Width for Normal Distribution:");
        Slider normSlider = new Slider();
        normSlider.setMin(1.0);                                                // Minimum line width (pixels)
        normSlider.setMax(10.0);                                               // Maximum line width (pixels)
        normSlider.setValue(normLineWidth);                                      // Initial line width
        normSlider.setShowTickMarks(true);
        normSlider.setShowTickLabels(true);
        normSlider.setMajorTickUnit(1.0);                                      // Interval between major ticks
        normSlider.setBlockIncrement(1.0);                                     // Amount to "jump" between; I think this is correct
        normSlider.setMinorTickCount(2);                                       // Between major ticks
        normSlider.setSnapToTicks(true);                                       // Because we don't want weird line widths
		Separator s6 = new Separator();
		vb.getChildren().addAll(lab5, normSlider, s6);
		
		normSlider.setDisable(true);                                           // Disabled until normal curve presented
        
		GridPane buts = new GridPane();			// For the bottom row of buttons
        buts.setHgap(5);						// Horizontal gap in pixels
        buts.setVgap(5);						// Vertical gap in pixels
        
        Button changeSize = new Button("Resize Chart");
        Button changeLabels = new Button("Change Labels");
		Button changeX = new Button("Rescale X");
        Button changeY = new Button("Rescale Y");
        Button changeFonts = new Button("Change Fonts");
        fixNorm = new Button("Adjust Normal Curve");
        fixNorm.setDisable(true);                  // Don't use until curve displayed

        buts.add(changeX,0,0);                  // First row, first column
        buts.add(changeY,1,0);                  // First row, second column
        buts.add(changeLabels,0,1);             // Second row, first column
        buts.add(changeSize,1,1);               // Second row, second column
		buts.add(changeFonts,0,2);              // Third row, first column
		buts.add(fixNorm,1,2);
		Separator s7 = new Separator();
		vb.getChildren().addAll(buts, s7);

		HBox buts2 = new HBox(10);
        Button restore     = new Button("Restore Default");
        Button closeWindow = new Button("Close");
		buts2.setAlignment(Pos.CENTER);
		buts2.setPadding(new Insets(10,5,10,5));
		buts2.getChildren().addAll(restore,closeWindow);
		vb.getChildren().add(buts2);

        Scene scene = new Scene(vb);
        scene.getStylesheets().add(css);
        custStage.setTitle("Customize");
        custStage.setScene(scene);
        custStage.show();
        custStage.setX(histStage.getX()+histStage.getWidth()+10);         // Initial X location
// ---------------------------------------- Action Listeners ---------------------------------------------------------
        // Handle the bar line width slider
        barSlider.valueProperty().addListener(new ChangeListener<Number>()
        {
            @Override public void changed(ObservableValue<? extends Number> ov,
                Number old_val, Number new_val) 
            {
            	barLineWidth = new_val.doubleValue();
            	drawChart();
            }
        });

        // Handle the option to draw grid lines or not
        doGrid.setOnAction(event -> {
       		 drawChart();
        });

        // Handle the option to draw normal curve or not
        doNormal.setOnAction(event -> {
       	   if (doNormal.isSelected()) {
       		  normSlider.setDisable(false);
       		  fixNorm.setDisable(false);               // Button to fix normal curve
       	   }
       	   else {
        		  normSlider.setDisable(true);
        		  fixNorm.setDisable(true);
       	   }
           drawChart();
       	});
        
        // Handle the normal distribution slider
        normSlider.valueProperty().addListener(new ChangeListener<Number>()
        {
            @Override public void changed(ObservableValue<? extends Number> ov,
                Number old_val, Number new_val) 
            {
            	normLineWidth = new_val.doubleValue();
                drawChart();
            }
        });
        
		// Handle increasing the number of bins
		moreBins.setOnAction(event ->
		{
			if (numBins < maxBins -1)
			{
				// A width of 10 becomes 8. A Less Bins press then gives 9.6, not 10, because the
				// two 20% steps do not cancel.
				binWidth -= 0.20*binWidth;
				computeFreqs();
				if (doRelFreq.isSelected())	getNice.FindNiceNumbers(minRelFreq, maxRelFreq);
				else if (doFreq.isSelected()) getNice.FindNiceNumbers(minFreq, maxFreq);
				else if (doRawDensity.isSelected()) getNice.FindNiceNumbers(minRawDensity, maxRawDensity);
				else getNice.FindNiceNumbers(minStdDensity, maxStdDensity);
				yAxis.setLowerBound(getNice.getScaleMin());
				yAxis.setUpperBound(getNice.getScaleMax());
				yAxis.setTickUnit(getNice.getScaleInc());
				yFormat = getNice.getNumFormat();
				yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis)
				{
					@Override public String toString(Number object)
					{
						return (String.format(yFormat, object));
					}
				});
				yAxis.layout();
				drawChart();
			}
			// computeFreqs stops at maxBins-1 bins, so reaching that count means a narrower width
			// adds no more bins.
			if (numBins == maxBins-1)
			{
				Alert al = new Alert(Alert.AlertType.ERROR);
				al.setTitle("Too Many Bins");
				al.setHeaderText(null);
				al.setContentText("You have reached the maximum number of bins.");
				al.showAndWait();
			}
		});
		// Handle decreasing the number of bins
		lessBins.setOnAction(event -> {
			// Tested against the bin count before the width grows.
			if (numBins > minBins)
			{
				binWidth += 0.20*binWidth;
				computeFreqs();
				if (doRelFreq.isSelected()) getNice.FindNiceNumbers(minRelFreq, maxRelFreq);
				else if (doFreq.isSelected()) getNice.FindNiceNumbers(minFreq, maxFreq);
				else if (doRawDensity.isSelected()) getNice.FindNiceNumbers(minRawDensity, maxRawDensity);
				else getNice.FindNiceNumbers(minStdDensity, maxStdDensity);
				yAxis.setLowerBound(getNice.getScaleMin());
				yAxis.setUpperBound(getNice.getScaleMax());
				yAxis.setTickUnit(getNice.getScaleInc());
				yFormat = getNice.getNumFormat();
				yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis)
				{
					@Override public String toString(Number object)
					{
						return (String.format(yFormat, object));
					}
				});
				yAxis.layout();
				drawChart();
			}
			else
			{
				Alert al = new Alert(Alert.AlertType.ERROR);
				al.setTitle("Not Enough Bins");
				al.setHeaderText(null);
				al.setContentText("You have reached the minimum number of bins.");
				al.showAndWait();
			}
		});
		// Handle customized bins
		custBins.setOnAction(event -> { customBins(); });
		
		// Handle changing scale X
        changeX.setOnAction(event -> { changeX(); });

        // Handle changing scale Y
        changeY.setOnAction(event -> { changeY(); });
        
        // Change chart dimensions
        changeSize.setOnAction(event -> { changeSize(); });
        
		// Change the labels for the chart - X, Y, and boxes
		changeLabels.setOnAction(event -> { changeLabels(); });
		
		// Handle annoying "fix normal" stuff
		fixNorm.setOnAction(event -> { changeNormal(); });
		
		// Handle the close button
		closeWindow.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) {
				custStage.close();
		}});
		
		// Handle esc key
		scene.setOnKeyReleased(event -> {
			String key = event.getCode().toString();
			if (key.equals("ESCAPE")) custStage.close();
		});
		
		// Handle "Change fonts" button
		changeFonts.setOnAction(event -> {
			myStyles.ChangeFonts(true, histStage);
			if (myStyles.madeChanges())
			{
				plotTitle.setStyle(myStyles.getCssTitle());
				xAxis.setStyle(myStyles.getCssxAxis());
				yAxis.setStyle(myStyles.getCssyAxis());
				xAxis.layout();
				yAxis.layout();
				histStage.close();
				histStage.show();
				drawChart();
			}
		});
		
		// Handle restore defaults
		restore.setOnAction(event -> {
        	// Reset check boxes to their defaults
        	doFreq.setSelected(true);		// Default is frequency
    		doNormal.setSelected(false);	// Default is no normal curve
        	doNormal.setDisable(false);		// Default is to be able to use this
        	openLeft.setSelected(true);		// Normally want to include the left-most bin value

        	myStyles.setupDefaultStyle();
        	plotTitle.setText("Hollow Histogram");
        	plotTitle.setStyle(myStyles.getCssTitle());
        	barLineWidth = 2.0; // Reset line thicknesses
        	normLineWidth = 2.0;
        	mean = origMean;	// Reset the mean and stc. dev.
        	stdDev = origSD;
        	
			doFreq.setSelected(true);		// Default is frequency
			doGrid.setSelected(true);		// Default is display grid lines
			doRelFreq.setSelected(false);	// Default is not to do relative frequency
			doNormal.setSelected(false);	// Default is not to add normal curve
			openLeft.setSelected(true);		// Default is to include the left-most bin value
			
			barSlider.setValue(barLineWidth);       	// Reset histogram bar width. No need to call drawChart
			normSlider.setValue(normLineWidth); 		// Reset normal line width
			normSlider.setDisable(true);

            // Reset the colors of the elements
			setDefaultColors();
            for (int i = 0; i < numGroups; i++)
                colPick[i].setValue(lineColor[i]);

        	xAxis.setMinWidth(defWidth);  	// Reset the X axis width
        	xAxis.setMaxWidth(defWidth);	// Reset X axis width
			xAxis.setStyle(myStyles.getCssxAxis());
			xAxis.setLabel(xAxisLabel);
			xAxis.layout();
			yAxis.setMinHeight(defHeight);	// Reset default height
			yAxis.setMaxHeight(defHeight);
			yAxis.setStyle(myStyles.getCssyAxis());
			yAxis.setLabel(yAxisLabel);
        	// resetBins must run before computeFreqs, which reads startBins and binWidth.
        	// computeFreqs in turn supplies the counts the Y axis is fitted to.
        	resetBins();    // Reset the number of bins

        	// Set up all numbers for drawing
        	computeFreqs();
        	getNice.FindNiceNumbers(minFreq, maxFreq);
    		yAxis.setLowerBound(getNice.getScaleMin());
            yAxis.setUpperBound(getNice.getScaleMax());
            yAxis.setTickUnit(getNice.getScaleInc());
    		yFormat = getNice.getNumFormat();
    		yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis)
    		{
    			@Override public String toString(Number object)
    			{
    				return (String.format(yFormat, object));
    			}
    		});
    		yAxis.layout();
        	hstCanvas.setWidth(defWidth);
	        hstCanvas.setHeight(defHeight);

        	// customizeChart below builds a fresh dialog into custStage, so the old one is closed
        	// first.
        	histStage.close();		// These wll have to change because reset size of canvas and axes
	        histStage.show();
	        custStage.close();
	        histStage.setX(chartLocation);
	        custStage.setX(histStage.getX()+histStage.getWidth()+10);         // Initial X location
	        
	        drawChart();            	// Redraw the chart
			customizeChart(); 			// Recurse to redo the dialog
		});
    }
    // --- changeNormal -----------------------------------------------------------
    /**
     * Let use able to scale the normal curve, which might be more useful with Hollow Histogram
     */
    private void changeNormal()
    {
		Label myTitle = new Label("Customize the Normal Distribution");		// Header for dialog
		myTitle.getStyleClass().add("dialogTitle");
		Label meanLab = new Label("Mean:");
		Label sdLab   = new Label("Std. Dev.:");
		Label maxNorm = new Label("Maximum at Y of:");
		
		NumTextField nMean = new NumTextField(String.format("%1.4f",mean));
		NumTextField nStdD = new NumTextField(String.format("%1.4f",stdDev));
		// Shows 0.0000 until the curve has been drawn once.
		NumTextField nMax  = new NumTextField(String.format("%1.4f",normMax));
		
		Button doIt              = new Button("Update Normal Dist.");
		Button restoreDefaults   = new Button("Restore Default");
		Button closeWindow       = new Button("Close");
        
		VBox vb = new VBox();		// A single VBox to hold everything
		vb.setAlignment(Pos.CENTER);
		myTitle.setPadding(new Insets(10,0,10,0));

		Separator s1 = new Separator();
		vb.getChildren().addAll(myTitle, s1);
		
		GridPane paramsPane = new GridPane();
		paramsPane.setPadding(new Insets(10,10,10,10));
		paramsPane.setHgap(0);
		paramsPane.setVgap(5);
		int l = 0;
		paramsPane.add(meanLab,0,l);
		paramsPane.add(nMean,1,l++);
		paramsPane.add(sdLab,0,l);
		paramsPane.add(nStdD,1,l++);
		paramsPane.add(maxNorm, 0, l);
		paramsPane.add(nMax,1,l++);
		
		ScrollPane mainPane = new ScrollPane(paramsPane);
        mainPane.setMaxHeight(450);
		Separator s2 = new Separator();
		vb.getChildren().addAll(mainPane, s2);
		
		HBox buts = new HBox(10);
        buts.setAlignment(Pos.CENTER);
        buts.setPadding(new Insets(10,5,10,5));
        buts.getChildren().addAll(doIt,restoreDefaults,closeWindow);
        vb.getChildren().add(buts);

        Scene scene = new Scene(vb);
        scene.getStylesheets().add(css);
        normStage.setScene(scene);
        normStage.show();
        normStage.setX(histStage.getX()+histStage.getWidth()+10);         // Initial X location
        
        // Handle Close button
        closeWindow.setOnAction(new EventHandler<ActionEvent>() {
     			@Override public void handle(ActionEvent event) {
     				normStage.close();
 		}});

		// Handle esc or enter key
        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
        	@Override public void handle(KeyEvent ke) {
        		String k = ke.getCode().toString();
        		if (k.equals("ESCAPE")) normStage.close();
        		if (k.equals("ENTER")) doIt.fire();
        }});
        
        // Handle restore defaults
        restoreDefaults.setOnAction(new EventHandler<ActionEvent>() {
    		@Override public void handle(ActionEvent event) {
    			mean   = origMean;
    			stdDev = origSD;
			    normMax= 0.0;
			    normStage.close();
			    drawChart();
		}});
		
		// Handle the "Update normal curve" button
		doIt.setOnAction(new EventHandler<ActionEvent>(){
		public void handle(ActionEvent event) {
			mean = nMean.getDouble();
			stdDev = nStdD.getDouble();
			// A value of 0 here makes the next draw recompute the height from the tallest bar.
			normMax = nMax.getDouble();
			normStage.close();
			drawChart();
		}});
    }
    // --- customBins -------------------------------------------------------------
    /**
     * Allow user to define start and width of bins
     */
    private void customBins()
    {
		Label myTitle = new Label("Set up Custom Bins");		// Header for dialog
		myTitle.getStyleClass().add("dialogTitle");
		Label startLab = new Label("Starting value for X: ");
		Label widLab   = new Label("Width of each bin: ");
		
		NumTextField nStart    = new NumTextField("");
		// This field shadows binWidth; the bin width itself is reached as
		// HollowHistogram.this.binWidth.
		NumTextField binWidth  = new NumTextField("");
		
		Button doIt              = new Button("Change Bins");
		Button restoreDefaults   = new Button("Restore Default");
		Button closeWindow       = new Button("Close");
        
		nStart.setText(String.format("%1.4f",startBins));
		binWidth.setText(String.format("%1.4f",HollowHistogram.this.binWidth));
		
		VBox vb = new VBox();		// A single VBox to hold everything
		vb.setAlignment(Pos.CENTER);
		myTitle.setPadding(new Insets(10,0,10,0));

		Separator s1 = new Separator();
		vb.getChildren().addAll(myTitle, s1);
		
		GridPane paramsPane = new GridPane();
		paramsPane.setPadding(new Insets(10,10,10,10));
		paramsPane.setHgap(0);
		paramsPane.setVgap(5);
		paramsPane.add(startLab,0,0);
		paramsPane.add(widLab,0,1);
		paramsPane.add(nStart,1,0);
		paramsPane.add(binWidth,1,1);
		// openLeft and openRight are the chart's own radio buttons, moved into this dialog each
		// time it opens, since a node has one parent at a time.
		paramsPane.add(openLeft,0,2,2,1);
		paramsPane.add(openRight,0,3,2,1);
		
		Separator s2 = new Separator();
		vb.getChildren().addAll(paramsPane, s2);
		
		HBox buts = new HBox(10);
        buts.setAlignment(Pos.CENTER);
        buts.setPadding(new Insets(10,5,10,5));
        buts.getChildren().addAll(doIt,restoreDefaults,closeWindow);
        vb.getChildren().add(buts);

        Scene newBins = new Scene(vb);
        newBins.getStylesheets().add(StatsHomework.class.getResource("Plots.css").toExternalForm());
        binStage.setScene(newBins);
        binStage.show();
        binStage.setX(histStage.getX()+histStage.getWidth()+10);         // Initial X location
        
        // Handle esc key
        newBins.setOnKeyReleased(new EventHandler<KeyEvent>() {
        	@Override public void handle(KeyEvent ke) {
        		String k = ke.getCode().toString();
        		if (k.equals("ESCAPE")) binStage.close();
        		if (k.equals("ENTER")) doIt.fire();
        }});
        
        // Handle close button
        closeWindow.setOnAction(new EventHandler<ActionEvent>() {
 			@Override public void handle(ActionEvent event) {
 				binStage.close();
		}});
        
        // Handle click on left value radio button
        openLeft.setOnAction(new EventHandler<ActionEvent>() {
			// Only the counts are redone here; the Y axis keeps its bounds.
			@Override public void handle(ActionEvent event) { computeFreqs(); drawChart();}});
        
        // Handle click on right value radio button
        openRight.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent event) { computeFreqs(); drawChart();}});
        
        // Handle restore defaults
        restoreDefaults.setOnAction(new EventHandler<ActionEvent>() {
    		@Override public void handle(ActionEvent event) {
    			openLeft.setSelected(true);
    			resetBins();
    			computeFreqs();
    			if (doRelFreq.isSelected()) getNice.FindNiceNumbers(minRelFreq, maxRelFreq);
    			else if (doFreq.isSelected()) getNice.FindNiceNumbers(minFreq, maxFreq);
    			else if (doRawDensity.isSelected()) getNice.FindNiceNumbers(minRawDensity, maxRawDensity);
    			else getNice.FindNiceNumbers(minStdDensity, maxStdDensity);
    			yAxis.setLowerBound(getNice.getScaleMin());
    			yAxis.setUpperBound(getNice.getScaleMax());
    			yAxis.setTickUnit(getNice.getScaleInc());
    			yFormat = getNice.getNumFormat();
 				yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis)
 				{
 					@Override public String toString(Number object)
 					{
 						return (String.format(yFormat, object));
 					}
 				});
    			yAxis.layout();
    			drawChart();
    			binStage.close();
		}});
		
		// Handle the "Change bins" button
		doIt.setOnAction(new EventHandler<ActionEvent>(){
		public void handle(ActionEvent event) {

			// Only the number format is checked. A zero or negative width is passed on to
			// computeFreqs, which then ends at the maxBins-1 cap.
			boolean bad = !nStart.isValid()||!binWidth.isValid();

			if (!bad)	// Inputs are valid
			{
				startBins = nStart.getDouble();
				HollowHistogram.this.binWidth  = binWidth.getDouble();

	   			computeFreqs();
    			if (doRelFreq.isSelected()) getNice.FindNiceNumbers(minRelFreq, maxRelFreq);
    			else if (doFreq.isSelected()) getNice.FindNiceNumbers(minFreq, maxFreq);
    			else if (doRawDensity.isSelected()) getNice.FindNiceNumbers(minRawDensity, maxRawDensity);
    			else getNice.FindNiceNumbers(minStdDensity, maxStdDensity);
    			yAxis.setLowerBound(getNice.getScaleMin());
    			yAxis.setUpperBound(getNice.getScaleMax());
    			yAxis.setTickUnit(getNice.getScaleInc());
    			yFormat = getNice.getNumFormat();
 				yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis)
 				{
 					@Override public String toString(Number object)
 					{
 						return (String.format(yFormat, object));
 					}
 				});
    			yAxis.layout();
				drawChart();
				binStage.close();
			}
			else		// Just restore defaults
			{
    			resetBins();
    			computeFreqs();
    			drawChart();
    			binStage.close();
    			return;
			}
				  	
		}});
    }
    // --- getTamedData -----------------------------------------------------------
    /**
     * Adjust large numbers for display purposes. Using the power of 10 of the largest
     * value, divide the data by that power of 10. This has the effect of shifting the
     * decimal to the left, so "123456" becomes "1.23456". This gets rid of scientific
     * notation, properly displays the values, and still "works" in the data set.
     * 
     * @param dat Array of data to be rescaled
     * @return Array of reduced data
     */
    private ArrayList<Double> getTamedData(ArrayList<Double> dat)
    {
    	ArrayList<Double> temp = new ArrayList<>();
    	// Only reached when some value exceeded 100000, and maxX is still the largest raw value,
    	// so the factor is at least 5. For 123456 the log is about 5.09, the factor is 5, and
    	// values are divided by 100000. The decrement turns truncation toward zero into a floor
    	// for non-integer logs below 0.
    	double junk = Math.log10(maxX);					// Check it
    	rescaleFactor = (int) junk;
    	if (junk < 0) rescaleFactor--;
    	for (Double d : dat) temp.add(d/Math.pow(10,rescaleFactor));
	    	
    	return temp;
    }
    // --- changeX ---------------------------------------------------------------
    /**
     * Use the Change_X class to allow dynamic rescaling of the x-axis
     */
    private void changeX()
    {
    	// The dialog may hand back a new axis object, so the field is replaced and the window
    	// shown again.
    	changeX.changeX(xAxis, xFormat, minX, maxX, histStage);
    	changeX.showDialog();
    	if (changeX.madeChanges())
    	{
    		xAxis   = changeX.getXAxis();
    		xFormat = changeX.getXFormat();
    		histStage.close();
    		histStage.show();
    		histStage.setX(chartLocation);
    		drawChart();
    	}
    }
    // --- changeY ---------------------------------------------------------------
    /**
     * Use the Change_Y class to allow dynamic rescaling of the y-axis
     */
    private void changeY()
    {
    	// The range passed is the count range, whichever Y measure is shown.
    	changeY.changeY(yAxis, yFormat, minFreq, maxFreq, histStage);
    	changeY.showDialog();
    	if (changeY.madeChanges())
    	{
    		yAxis   = changeY.getYAxis();
    		yFormat = changeY.getYFormat();
    		histStage.close();
    		histStage.show();
    		histStage.setX(chartLocation);
    		drawChart();
    	}
    }
    // --- changeSize -------------------------------------------------------------
    /**
     * Uses the Change_Size class to allow dynamic change of the chart's size
     */
    private void changeSize()
    {
    	// The axes and canvas are taken back from the dialog, since it may resize or replace them.
    	changeSize.changeSize(xAxis, yAxis, hstCanvas, histStage, (double)defWidth, (double)defHeight);
    	changeSize.showDialog();
    	if (changeSize.madeChanges())
    	{
    		yAxis   = changeSize.getYAxisN();
    		xAxis   = changeSize.getXAxisN();
    		hstCanvas = changeSize.getCanvas();
		    histStage.close();
		    histStage.show();
		    histStage.setX(chartLocation);
		    drawChart();
		    custStage.setX(histStage.getX()+histStage.getWidth()+10);         // Initial X location
    	}
    }
    // --- changeLabels -----------------------------------------------------------
    /**
     * Allows user to dynamically change labels on chart using the Change_Labels class:
     * the title, the axis labels, and the grouping variable and group names.
     */
    private void changeLabels()
    {
    	// Put up Dialog to change labels on chart
    	// Title, X axis, Y axis, and names of groups
    	ArrayList<String> fields = new ArrayList<>();		// Fields we can fill in
    	ArrayList<String> values = new ArrayList<>();		// Values associated with these fields

    	fields.add("Plot/chart title: ");
    	values.add(plotTitle.getText());
    	fields.add("Label for X: ");
    	values.add(xAxis.getLabel());
        fields.add("Label for Y: ");
        values.add(yAxis.getLabel());
        
    	// Group names are offered only with more than one group. The labels come back in this
    	// order: title, X, Y, grouping name, then one per group from index 4.
    	if (numGroups > 1)		// Don't allow change of outcome names unless it's a coded variable
    	{
    		fields.add("Grouping variable: ");
    		values.add(groupingName);
    		for (int i = 0; i < numGroups; i++)
    		{
    			fields.add("Group #" + (i+1)+ ": ");
    			values.add(groupLabel.get(i));
    		}
    	}
    	changeLabels.changeLabels(fields, values, histStage);
    	changeLabels.showDialog();
    	// Now fix chart based on new values
    	if (changeLabels.madeChanges())
    	{
    		if (changeLabels.restoreDefaults())		// They did Restore Default
    		{
    			 xAxis.setLabel(xAxisLabel);
    			 yAxis.setLabel(yAxisLabel);
    			 plotTitle.setText("Hollow Histogram");
    			 groupingName = origGroupingName;
    			 // A copy, so later renames leave originalGroupLabel unchanged.
    			 groupLabel = new ArrayList<>(originalGroupLabel);
    		}
    		else
    		{
    		   ArrayList<String> newLabels = changeLabels.getLabels();
    		   plotTitle.setText(newLabels.get(0));
    		   xAxis.setLabel(newLabels.get(1));
    		   yAxis.setLabel(newLabels.get(2));
    		   if (numGroups > 1)
    		   {
    			   groupingName = newLabels.get(3);
    			   for (int i = 0; i < numGroups; i++)
    			   {
    				   groupLabel.set(i, newLabels.get(i+4));			   
    			   }
    		   }
    		}
			histStage.close();
			histStage.show();
			histStage.setX(chartLocation);
			drawChart();
    	}
    }

}
