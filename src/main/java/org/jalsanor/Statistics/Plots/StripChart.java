/*
 * Draws one horizontal row of short vertical tick marks per group of scores, so groups can be
 * compared along a shared number line. setupStripChart collects groups and labels through a dialog
 * and passes them to showGroupPlot. showGroupPlot works out several display orders and the overall
 * data range, then builds the axes, the canvas, the menus and the window, draws the strips and
 * opens the customization window. The customization controls and helper dialogs change shared
 * fields such as the colour, the widths, the axes and the labels, and then call drawStrips to
 * repaint the whole canvas from those fields.
 */
package org.jalsanor.Statistics.Plots;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.Event;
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
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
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
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.Statistics.QuantStats;
import org.jalsanor.Statistics.UniStat;

// Strip Chart:  Data are presented as a strip chart to allow comparison.

public class StripChart 
{
	/**
	 * Number of groups, one strip each; it equals the length of the data array.
	 */
	private int numPlots;

	private Canvas bpCanvas;					// Canvas for drawing strips on grid pane
	private GraphicsContext gc;		

	private GridPane gridPane;					// Used to locate the plot, axes, labels etc
	private Stage plotStage, custStage;			// The main window and the customization windows

	private NumberAxis xAxis;					// The x axis representing the data
	private String xFormat;
	private String origXLabel;
	private CategoryAxis yAxis;
	private ArrayList<String> axisLabel, plotLabel, origPlotLabel;

	/**
	 * Height in pixels given to each strip, so the canvas and the y axis are defHeight * numPlots
	 * tall; three groups give 240.
	 */
	private final int defHeight = 80;			// The max size of the window and the canvas will be this size * numvars
	private final int defWidth = 640;			
	private Label plotTitle;

	/**
	 * min and max are the smallest and largest scores across every group, kept so the x scale can
	 * be rebuilt on restore. chartLocation is the x position the plot window is moved back to
	 * after each reshow.
	 */
	private double min, max, inc, chartLocation;	// Data about data
	/**
	 * stripWidth is half the length of each tick: a mark runs from stripWidth above the row centre
	 * to stripWidth below it, so the default 15 draws a 30 pixel line.
	 */
	private double stripWidth = 15, lineWidth = 1;

	private ArrayList<String> [] data;			// The data
	private ObservableList<String> labels;		// Used for controlling displays
	private Color lineColor;

	private WritableImage snapShot;				// Used to map the area to a writable image that can be 
												//   copied to the clip board or saved out to a file.

	// These indices are used to product the displays in a user defined order.  Default is as I collect the data,
	// reverse is the reverse of that.  The median and mean will keep track of the order based on those statistics

	private ArrayList<Integer> entryIndex, revEntryIndex, medIndex, revMedIndex, meanIndex, revMeanIndex;

	private RadioButton orderEntry, orderMean, orderMedian;
	private CheckBox reverse;

	private boolean finished = false, ok = true;
	/**
	 * Turns the data range into a scale minimum, maximum, tick step and number format for the x
	 * axis; restore uses it again.
	 */
	private NiceNumbers getNice;	

	/**
	 * The stylesheet is looked up relative to the StatsHomework class and shared by both windows.
	 */
	private final String css = StatsHomework.class.getResource("BoxPlots.css").toExternalForm();
	private StyleClass myStyles;

	/**
	 * Helper dialogs kept as fields so closeUpShop can close any that are still open.
	 */
	private Change_Labels changeLabels;
	private Change_Size changeSize;
	private Change_X  changeX;
	private Change_Y changeY;

	MyDialogs dialogs;
	

	// -------------------------------------------------
	//    Entry for interactive dialog
	// -------------------------------------------------

	public boolean  setupStripChart(DataManager data) {
		boolean ret = false;
		String xLabel;		
		ArrayList<String> varLabels;
		ArrayList [] bpData;

		// The dialog chooses the variables; when the user does not run the analysis, false is
		// returned and nothing is drawn.
		BasicCR_Dialog bc = new BasicCR_Dialog();
		bc.createDialog(data);
		bc.showBoxplotDiag();
		if (!bc.runTheAnalysis()) return ret;

		// Coded data are split by a grouping variable: each group's scores come from the first
		// variable's slice, the groups name the strips, and that variable's label goes on the x
		// axis.
		if (bc.isCoded()) {
			bpData = new ArrayList[bc.getNumGroups()];
			for (int i=0; i<bc.getNumGroups(); i++) bpData[i] = bc.getData()[i][0];
			varLabels = bc.getGroupLabels();
			xLabel = (String) bc.getVarLabels().get(0);			
		}
		else {
			bpData = new ArrayList [bc.getNumVars()];
			bpData = bc.getData()[0];
			// Uncoded data give one strip per chosen variable, named by the variable labels, with
			// a generic x label.
			varLabels = bc.getVarLabels();
			xLabel = "Score";
		}
		
		this.showGroupPlot(bpData, varLabels, xLabel);

		return true;
	}

	// --------------------------------------------------------
	//  Draw the strip chart
	//
	//   bpData:  One arraylist of scores for each variable
	//   theLabel:  The label for each variable
	//   xLabel:  IF not defined in the data, the label for x
	// --------------------------------------------------------

	public void showGroupPlot(ArrayList<String>[]bpData, ArrayList<String> theLabel,
			String xLabel) {

		// The array is held by reference, while the labels are copied so label edits leave the
		// caller's list alone; origPlotLabel keeps the starting labels for Restore Default.
		data = bpData;
		plotLabel = new ArrayList<String> (theLabel);
		origPlotLabel = new ArrayList<String> (theLabel);

		// Saved before the single-group override below, so a restore brings back the label that
		// was passed in.
		this.origXLabel = xLabel;

		// The following are used to customize the strip

		reverse = new CheckBox("Reverse Order of Plots");

		// The toggle group makes the three order buttons mutually exclusive, which drawStrips
		// relies on when it checks them in turn.
		ToggleGroup tg = new ToggleGroup();
		orderEntry = new RadioButton("Order Plots by Data Entry");				// Default
		orderEntry.setSelected(true);

		orderMedian = new RadioButton("Order Plots by Medians");
		orderMean = new RadioButton("Order Plots by Means");

		orderEntry.setToggleGroup(tg);
		orderMedian.setToggleGroup(tg);
		orderMean.setToggleGroup(tg);

		// Both stages are created once per chart; customizeChart rebuilds only the scene of
		// custStage each time it opens.
		plotStage = new Stage();
		custStage = new Stage();

		myStyles = new StyleClass();
		myStyles.setupDefaultStyle();
		
		changeLabels = new Change_Labels();
		changeSize = new Change_Size();
		changeX = new Change_X();
		changeY = new Change_Y();

		QuantStats qs = new QuantStats();

		numPlots = data.length;

		chartLocation = Screen.getPrimary().getVisualBounds().getMaxX()/2 - 519;
		lineColor = Color.BLACK;

		entryIndex = new ArrayList<Integer> ();
		revEntryIndex = new ArrayList<Integer> ();
		medIndex = new ArrayList<Integer> ();
		revMedIndex = new ArrayList<Integer> ();
		meanIndex = new ArrayList<Integer> ();
		revMeanIndex = new ArrayList<Integer> ();
		// With a single group no strip label is drawn, so that group's label becomes the x axis
		// label.
		if (numPlots == 1) {
			xLabel = plotLabel.get(0);
		}

		// For three groups, entryIndex becomes [2,1,0] and revEntryIndex becomes [0,1,2].
		for (int i=0, es2 = numPlots - 1; i<numPlots; i++) {
			revEntryIndex.add(i);
			entryIndex.add(es2--);
		}

		ArrayList<medData> medTemp = new ArrayList<medData> ();
		ArrayList<mnData> meanTemp = new ArrayList<mnData> ();

		// The same QuantStats object is reused, so each group's median and mean are read right
		// after its own computeQuants call.
		for (int i=0; i<numPlots; i++) {
			qs.computeQuants(data[i]);
			medData tempMed = new medData();
			tempMed.median = qs.getQ2();
			tempMed.index = i;
			medTemp.add(tempMed);
			mnData tempMn = new mnData();
			tempMn.mean = qs.getQMean();
			tempMn.index = i;
			meanTemp.add(tempMn);
		}
		// Collections.sort is stable, so groups with equal medians or means keep their entry
		// order.
		Collections.sort(medTemp, new medCompare());
		Collections.sort(meanTemp, new mnCompare());

		// Example: medians [5,2,9] give medIndex [1,0,2], and reading from the end gives
		// revMedIndex [2,0,1].
		for (int i=0, es2=numPlots-1; i<numPlots; i++) {
			medIndex.add(medTemp.get(i).index);
			revMedIndex.add(medTemp.get(es2--).index);
		}

		for (int i=0, es2=numPlots-1; i<numPlots; i++) {
			meanIndex.add(meanTemp.get(i).index);
			revMeanIndex.add(meanTemp.get(es2--).index);
		}
		
		// Build the grid that will hold the chart components

		gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 20, 20, 20));
		gridPane.getStyleClass().add("pane");

		plotTitle = new Label("Strip Charts");
		gridPane.setHalignment(plotTitle, HPos.CENTER);
		plotTitle.setPadding(new Insets(10,0,10,0));
		plotTitle.setStyle(myStyles.getCssTitle());

		axisLabel = new ArrayList<String> ();
		// Category names run from numPlots down to 1, so three groups give ["3","2","1"]. With
		// tick labels hidden they only serve as row keys for drawStrips.
		for (int i=numPlots - 1; i>=0; i--) axisLabel.add(String.valueOf(i+1));
		labels = FXCollections.observableArrayList (axisLabel);

		yAxis = new CategoryAxis(labels);
		yAxis.setAutoRanging(true);
		yAxis.setSide(Side.LEFT);
		// Fixing both heights makes the axis exactly as tall as the canvas, so its category
		// positions line up with the rows drawn on the canvas.
		yAxis.setMinHeight(defHeight * numPlots);
		yAxis.setMaxHeight(defHeight * numPlots);
		yAxis.setTickLabelRotation(270);
		yAxis.setTickLabelsVisible(false);
		yAxis.setTickMarkVisible(false);
		yAxis.setMinWidth(50);	
		yAxis.setLabel(null);
		
		// Needs at least one group, because the range starts from data[0] and is then widened by
		// every other group.
		qs.computeQuants(this.data[0]);
		min = qs.getMin();
		max = qs.getMax();

		for (int i=1; i<this.data.length; i++) { 
			qs.computeQuants(this.data[i]);
			if (qs.getMin() < min) min = qs.getMin();
			if (qs.getMax() > max) max = qs.getMax();
		}
		// This is only a warning; the chart is still built from the same range.
		if (max > 100000) {
			MyDialogs myD = new MyDialogs();
			myD.Msg(2, "Rescal Your Data", "Your data contain some really big\n" + 
					"values.  This procedure will probably not display\n" +
					"them properly.  You should rescale your data so that\n" + 
					"your max is between 1000000 and .000001.");
		}
		getNice = new NiceNumbers();
		getNice.FindNiceNumbers(min, max);

		xAxis = new NumberAxis(getNice.getScaleMin(), getNice.getScaleMax(), getNice.getScaleInc());
		// Auto ranging is off so the axis keeps the nice bounds instead of fitting itself to data
		// it never sees.
		xAxis.setAutoRanging(false);
		xAxis.setSide(Side.BOTTOM);
		xAxis.setMinWidth(defWidth);
		xAxis.setMaxWidth(defWidth);
		xAxis.setLabel(xLabel);
		xFormat = getNice.getNumFormat();

		// The formatter reads the xFormat field each time it formats, so a later change to xFormat
		// takes effect without installing a new formatter.
		xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
			@Override 
			public String toString(Number number) {
				String s = String.format(xFormat, number);	
				return s;
			}
		});

		xAxis.setStyle(myStyles.getCssxAxis());
		xAxis.layout();
		
		// The canvas is the same width as the x axis and the same height as the y axis, so display
		// positions from the axes can be used as canvas coordinates.
		bpCanvas = new Canvas(defWidth,numPlots * defHeight);
		gc = bpCanvas.getGraphicsContext2D();

		// Build the grid pane to hold the points

		gridPane.add(plotTitle, 0, 0, 2, 1);
		gridPane.add(yAxis, 0, 1);
		gridPane.add(bpCanvas, 1, 1);
		gridPane.add(xAxis, 1, 2);
	
		// Will need a scroller if many variables are used.
		
		ScrollPane s1 = new ScrollPane();
		s1.setContent(gridPane);

		// Build the menu for the chart

		MenuBar menuBar = new MenuBar();

		Menu mnImages = new Menu("Image Options");
	
		MenuItem   saveItem = new MenuItem ("Save Image");
		MenuItem   copyItem = new MenuItem ("Copy Image to ClipBoard");
		SeparatorMenuItem separator1 = new SeparatorMenuItem();
		MenuItem   custItem = new MenuItem ("Customize the Chart");
		SeparatorMenuItem separator2 = new SeparatorMenuItem();
		MenuItem   closeItem = new MenuItem ("Close Window");
		mnImages.getItems().addAll(saveItem, copyItem, separator1, custItem, separator2, closeItem);

		Menu mnPlotOpts = new Menu("Plot Options");
		SeparatorMenuItem sep3 = new SeparatorMenuItem();
		SeparatorMenuItem sep4 = new SeparatorMenuItem();
		SeparatorMenuItem sep5 = new SeparatorMenuItem();

		menuBar.getMenus().add(mnImages);

		VBox v1 = new VBox();
        v1.getChildren().addAll (menuBar, s1);
        
		Scene scene = new Scene(v1);
		scene.getStylesheets().add(css);

		// Set dialog up for ESC key and X key

		scene.setOnKeyReleased(ev -> { if (ev.getCode().toString().equals("ESCAPE")) {
			closeUpShop();
		}
		});
		closeItem.setOnAction(ev-> {closeUpShop(); });

		plotStage.setOnCloseRequest(ev->{
			// Consuming the request lets closeUpShop close the helper windows as well as the plot.
			ev.consume();
			closeUpShop();
		});

		// Set events for various image saving options

		saveItem.setOnAction(new EventHandler<ActionEvent>(){

			@Override
			public void handle(ActionEvent arg0) {

				// The snapshot covers the grid pane, meaning the title, axes and canvas but not
				// the menu bar, and is taken fresh so it matches the current drawing.
				snapShot = gridPane.snapshot(new SnapshotParameters(), null);
				FileChooser fileChooser = new FileChooser();

				fileChooser.setTitle("Save Output");
				FileChooser.ExtensionFilter png = new FileChooser.ExtensionFilter ("PNG", "*.png");

				File file;

				fileChooser.getExtensionFilters().add(png);
				file = fileChooser.showSaveDialog(null);
				// A cancelled file chooser returns null, and then nothing is written.
				if (file == null) return;

				try {
					ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", file);
				} catch (IOException e) {
				}		
			}
		});

		copyItem.setOnAction((EventHandler<ActionEvent>)new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				Clipboard clipboard = Clipboard.getSystemClipboard();
				ClipboardContent content = new ClipboardContent();

				snapShot = gridPane.snapshot(new SnapshotParameters(), null);
				content.putImage(snapShot);
				clipboard.setContent(content);	
			}
		});

		custItem.setOnAction(ev->{ 
			// Opening only when the window is hidden stops a second customization layout being
			// built while one is visible.
			if (!custStage.isShowing()) customizeChart();
		});
		
		// Every order control simply redraws, because drawStrips reads the current selection
		// itself.
		reverse.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {
				drawStrips();
			}});
		
		orderEntry.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {
				drawStrips();
			}});
		
		orderMedian.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {
				drawStrips();
			}});
		
		orderMean.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {
				drawStrips();
			}});
		
		plotStage.setScene(scene);
		plotStage.setTitle("Strip Chart");
		plotStage.setResizable(true);
		plotStage.show();
		// The position is set after show, and drawStrips runs after the window is up, so the axes
		// have been laid out before their display positions are read.
		plotStage.setX(chartLocation);
		drawStrips();
		customizeChart();
	}
	
	// ---------------------------------------------------
	//   Close any Open windows on the way out of the program
	// ---------------------------------------------------

	private void closeUpShop() {

		// Closes the customization window and every helper dialog before the plot window, so none
		// is left open.
		if (custStage.isShowing()) custStage.close();
		myStyles.closeWindow();
		changeLabels.closeWindow();
		changeSize.closeWindow();
		changeX.closeWindow();
		changeY.closeWindow();
		plotStage.close();
	}

	// -----------------------------------------------------
	//   Draws the strips
	// -----------------------------------------------------

	private void drawStrips()  {
		int dataIndex;
		double dp, sp;

		// The empty list is replaced by one of the six stored orderings below; the stored lists
		// are never modified here.
		ArrayList<Integer> currIndex = new ArrayList<Integer> ();
		
		if (orderEntry.isSelected()) {
			if (reverse.isSelected()) currIndex = revEntryIndex;
			else currIndex = entryIndex;
		}
		else if (orderMedian.isSelected()) {
			if (reverse.isSelected()) currIndex = revMedIndex;
			else currIndex = medIndex;
		}
		else {
			if (reverse.isSelected()) currIndex = revMeanIndex;
			else currIndex = meanIndex;
		}
			
		// The whole canvas is cleared because each call repaints every strip from the current
		// settings.
		gc.clearRect(0, 0, bpCanvas.getWidth(), bpCanvas.getHeight());
		
		for (int i=0; i<numPlots; i++) {		
			dataIndex = currIndex.get(i);

			// Row i is centred on the i-th category, and currIndex chooses which group is drawn
			// there. With entry order and three groups, category "3" gets group 2.
			dp = yAxis.getDisplayPosition(axisLabel.get(i));		// Get Y position
	
			gc.setLineWidth(lineWidth);
			gc.setStroke(lineColor);
			gc.setFont(myStyles.getLegendElementFont());
			
			// Add the label to the line
			
			if (numPlots > 1) {
				gc.setFill(Color.BLACK);
				// The label is drawn 30 pixels above the row centre at the left edge, clear of
				// ticks that reach at most 25 pixels up at the slider's maximum.
				gc.fillText(plotLabel.get(dataIndex), 10, dp - 30);		
			}
			for (int j=0; j<data[dataIndex].size(); j++) {
				// Cells that UniStat does not accept as numbers produce no tick, so blank entries
				// are skipped rather than plotted.
				if (!UniStat.isValid(data[dataIndex].get(j))) continue;	// a blank cell is no strip
				sp = xAxis.getDisplayPosition(UniStat.getDouble(data[dataIndex].get(j)));
				// One vertical mark at the score's x position, 2 * stripWidth long, centred on the
				// row.
				gc.strokeLine(sp, dp - stripWidth, sp, dp + stripWidth);
			}			
		}		
	} 

	//-----------------------------------------------------------------
	//     Interactive widget to customize the stip chart.
	//-----------------------------------------------------------------
		
	private void customizeChart() {

		// Builds a new scene on the shared custStage each time it runs, starting every control
		// from the current field values.
		Label cTitle = new Label("Customize the Strip Chart(s)");
		cTitle.getStyleClass().add("dialogTitle");
		
		HBox canvasSizes = new HBox();
		
		canvasSizes.setAlignment(Pos.CENTER);
		canvasSizes.getChildren().add(cTitle);
		
	    VBox lineChanges = new VBox(10);
		lineChanges.setAlignment(Pos.TOP_LEFT);
		lineChanges.setPadding(new Insets(10,10,10,10));
		lineChanges.setMinWidth(300);
		
		Separator sep1 = new Separator();
		lineChanges.getChildren().addAll(canvasSizes,sep1);
		
		GridPane changeLineGrid = new GridPane();
		changeLineGrid.setHgap(5);
		changeLineGrid.setVgap(5);
			
		Label lc = new Label("Line Color: ");
		// The picker starts at the current colour, so reopening the window shows the colour in
		// use.
		ColorPicker cp1 = new ColorPicker(lineColor);	
		changeLineGrid.add(lc,0,0);
		changeLineGrid.add(cp1,1,0);	
			
		Separator sep5 = new Separator();
		lineChanges.getChildren().addAll(changeLineGrid,sep5); 
		
		Label lwidth = new Label("Line Thickness:");	
		Slider lineWidthSlide = new Slider();	
		// Snapping to ticks limits the thickness to whole values from 1 to 4.
		lineWidthSlide.setMin(1);
		lineWidthSlide.setMax(4);
		lineWidthSlide.setValue(lineWidth);
		lineWidthSlide.setShowTickMarks(true);
		lineWidthSlide.setShowTickLabels(true);
		lineWidthSlide.setMajorTickUnit(1f);
		lineWidthSlide.setBlockIncrement(1f);
		lineWidthSlide.setMinorTickCount(1);
		lineWidthSlide.setSnapToTicks(true);
		
		Separator septemp2 = new Separator();
		lineChanges.getChildren().addAll(lwidth, lineWidthSlide,septemp2);
	
		Slider stripWidthSlide = new Slider();			// A slider for adjusting the height of the strip lines
		Label swidth = new Label("Strip Width:");	
		// Snapping to major ticks every 5 limits the half-length to 10, 15, 20 or 25.
		stripWidthSlide.setMin(10);
		stripWidthSlide.setMax(25);
		stripWidthSlide.setValue(stripWidth);
		stripWidthSlide.setShowTickMarks(true);
		stripWidthSlide.setShowTickLabels(true);
		stripWidthSlide.setMajorTickUnit(5f);
		stripWidthSlide.setBlockIncrement(5f);
		stripWidthSlide.setMinorTickCount(10);
		stripWidthSlide.setSnapToTicks(true);	
		Separator septemp3 = new Separator();
		lineChanges.getChildren().addAll(swidth, stripWidthSlide, septemp3);
		
		Separator septemp4 = new Separator();
		lineChanges.getChildren().add(septemp4);
		
		// Order controls are shown only for several groups. The same RadioButton and CheckBox
		// objects are reused, so they move into this new layout.
		if (numPlots > 1) {
			Separator septemp5 = new Separator();
			lineChanges.getChildren().addAll(orderEntry, orderMean, orderMedian, reverse, septemp5);
		}
		
		GridPane mainCustButtons = new GridPane();	// These use a grid pane to organize them
		mainCustButtons.setHgap(10);
		mainCustButtons.setVgap(5);
		
		Button sizeButton = new Button("Resize Plot");
		Button labelButton = new Button("Change Labels");
		Button fontButton = new Button("Change Fonts");
		Button rescaleX = new Button("Rescale X");
	
		mainCustButtons.add(rescaleX,0,0);
		mainCustButtons.add(sizeButton,1,0);
		
		mainCustButtons.add(labelButton, 0, 1);
		mainCustButtons.add(fontButton, 1, 1);
		
		Separator sep7 =  new Separator();
		lineChanges.getChildren().addAll(mainCustButtons, sep7);
				
		HBox finish = new HBox(10);				// This one doesn't and can put them in an HBox
		
		Button restore = new Button ("Restore Default");
		Button closeButton = new Button ("Close");
		finish.setAlignment(Pos.CENTER);
		finish.setPadding(new Insets(10,5,10,5));
		finish.getChildren().addAll(restore,closeButton);	
		lineChanges.getChildren().add(finish);
		
		Scene custScene = new Scene(lineChanges);
		custScene.getStylesheets().add(css);

		custStage.setTitle("Customize");
		custStage.setScene(custScene);	
		custStage.show();
		// Places the customization window 10 pixels to the right of the plot window.
		custStage.setX(plotStage.getX() + plotStage.getWidth() + 10);
		cp1.setOnAction(new EventHandler() { public void handle(Event e) {
			lineColor = cp1.getValue();
			drawStrips();
		}});

		// Each slider change stores the new value and redraws at once.
		lineWidthSlide.valueProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
				lineWidth = arg2.doubleValue();
				drawStrips();
			}
		});	

		stripWidthSlide.valueProperty().addListener(new ChangeListener<Number>() {
			@Override
			public void changed(ObservableValue<? extends Number> arg0, Number arg1, Number arg2) {
				stripWidth = arg2.doubleValue();
				drawStrips();
			}
		});
	
		rescaleX.setOnAction(ev->{changeX(); });
		labelButton.setOnAction(ev->{changeLabels(); });
		sizeButton.setOnAction(ev->{changeSize(); });
		labelButton.setOnAction(ev->{changeLabels(); });
		
		closeButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {
				custStage.close();				
			}			
		});

		custScene.setOnKeyReleased(ev -> {if (ev.getCode().toString().equals("ESCAPE")) { custStage.close();}});
		
		fontButton.setOnAction(ev-> {
			// Tells the font dialog whether more than one strip is present.
			boolean multiple = false;
			if (numPlots > 1) multiple = true;
			myStyles.ChangeFonts(multiple, plotStage);
			// After font changes the plot window is reshown so the restyled title and axis are
			// laid out again before the redraw.
			if (myStyles.madeChanges()) {
				plotTitle.setStyle(myStyles.getCssTitle());
				xAxis.setStyle(myStyles.getCssxAxis());
				xAxis.layout();
				plotStage.close();
				plotStage.show();
				drawStrips();
			}
		});
		
		restore.setOnAction(ev->{
			// Restore resets every customized field to the values showGroupPlot starts with and
			// rebuilds the scale from the stored min and max.
			lineWidth = 1;
			stripWidth = 15;
			lineColor = Color.BLACK;
			reverse.setSelected(false);
			orderEntry.setSelected(true);
			myStyles.setupDefaultStyle();
			xAxis.setLabel(origXLabel);
			xAxis.setStyle(myStyles.getCssxAxis());
			yAxis.setLabel(null);
			plotTitle.setText("Strip Chart");
			plotTitle.setStyle(myStyles.getCssTitle());		
			// A fresh copy keeps origPlotLabel unchanged for later restores.
			plotLabel = new ArrayList<String> (origPlotLabel);

			getNice.FindNiceNumbers(min, max);

			xAxis.setLowerBound(getNice.getScaleMin());
			xAxis.setUpperBound(getNice.getScaleMax());
			xFormat = getNice.getNumFormat();			
			xAxis.setTickUnit(getNice.getScaleInc());
			xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
				@Override 
				public String toString(Number number) {
					String s = String.format(xFormat, number);	
					return s;
				}
			});	
			xAxis.setMinWidth(defWidth);
			xAxis.setMaxWidth(defWidth);
			yAxis.setMinHeight(defHeight * numPlots);
			yAxis.setMaxHeight(defHeight * numPlots);
			
			xAxis.layout();
			yAxis.layout();
						
			// The canvas and axes go back to their default sizes so the axis positions and the
			// canvas pixels line up again.
			bpCanvas.setWidth(defWidth);
			bpCanvas.setHeight(defHeight * numPlots);		
			plotStage.close();
			plotStage.show();
			drawStrips();	
			
			// The customization window is rebuilt so its picker and sliders show the restored
			// values.
			custStage.close();
			customizeChart();
		});
	}

	// ----------------------------------------
	//   Change the X axis properties
	// ----------------------------------------

	private void changeX() {
	
		// The dialog gets the current axis, format and data range, and the plot stage as its
		// owner.
		changeX.changeX(xAxis, xFormat, min, max, plotStage);
		
		changeX.showDialog();
		
		if (changeX.madeChanges()) {	
			// The returned axis and format replace the fields, because drawStrips converts scores
			// to pixels through the xAxis field.
			xAxis = changeX.getXAxis();
			xFormat = changeX.getXFormat();
			plotStage.close();
			plotStage.show();
			plotStage.setX(chartLocation);
			drawStrips();
		}
	}
	
	// ---------------------------------------
	//      Change the size of the plot
	// ---------------------------------------
	
	private void changeSize() {

		// The default sizes are passed along together with the current axes and canvas.
		changeSize.changeSize(xAxis, yAxis, bpCanvas, plotStage, defWidth, defHeight);
		changeSize.showDialog();
		
		if (changeSize.madeChanges()) {	
				yAxis = changeSize.getYAxisC();
				xAxis = changeSize.getXAxisN();
				bpCanvas = changeSize.getCanvas();
			plotStage.close();
			plotStage.show();
			plotStage.setX(chartLocation);
			drawStrips();
			// The plot may now be wider or narrower, so the customization window is moved back
			// beside it.
			custStage.setX(plotStage.getX() + plotStage.getWidth() + 10);
		}
	}
	
	// ---------------------------------------------------
	//   Change the label of the plot and/or the axes
	// ---------------------------------------------------
	
	private void changeLabels () {
		// Parallel lists of prompts and current values. Position 0 is the title, 1 the x label and
		// 2 the y label, the same order read back from getLabels.
		ArrayList<String> tempLabel = new ArrayList<String> ();
		ArrayList<String> tempOrig = new ArrayList<String> ();
			
		tempLabel.add("Plot/chart title: ");
		tempOrig.add(plotTitle.getText());
		tempLabel.add("Label for X: ");
		tempOrig.add(xAxis.getLabel());
		tempLabel.add("Label for Y: ");
		tempOrig.add(yAxis.getLabel());
		
		changeLabels.changeLabels(tempLabel, tempOrig, plotStage);

		changeLabels.showDialog();
		
		if (changeLabels.madeChanges()) {		
			// Restoring defaults brings back the starting x label and clears the y label and title
			// text.
			if (changeLabels.restoreDefaults()) {
				xAxis.setLabel(origXLabel);
				yAxis.setLabel("");
				plotTitle.setText("Strip Charts");
			}
			else {
				ArrayList<String> newLabels = changeLabels.getLabels();
				plotTitle.setText(newLabels.get(0));
				xAxis.setLabel(newLabels.get(1));
				yAxis.setLabel(newLabels.get(2));
			}	
			plotStage.close();
			plotStage.show();
			plotStage.setX(chartLocation);
			drawStrips();
		}
	}
	
	/**
	 * Pairs a group's median with its index so sorting by median keeps track of which group it
	 * came from.
	 */
	private class medData {
		double median;
		int index;
	}

	/**
	 * Orders ascending by median through Double.compare.
	 */
	private class medCompare implements Comparator<medData> {

		@Override
		public int compare(medData obj1, medData obj2) {
			return Double.compare(obj1.median, obj2.median);
		}	
	}

	/**
	 * Pairs a group's mean with its index for sorting by mean.
	 */
	private class mnData {
		double mean;
		int index;
	}

	/**
	 * Orders ascending by mean through Double.compare.
	 */
	private class mnCompare implements Comparator<mnData> {

		@Override
		public int compare(mnData obj1, mnData obj2) {
			return Double.compare(obj1.mean, obj2.mean);
		}	
	}

}// End of Class: StripChart
