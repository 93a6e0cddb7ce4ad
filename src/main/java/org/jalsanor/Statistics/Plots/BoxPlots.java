/*
 * Draws one horizontal boxplot or confidence-interval bar per group on a canvas, with a JavaFX
 * number axis for scores and a category axis that only supplies row positions. setupBoxplot
 * gathers groups from a dialog and hands them to showGroupPlot, which computes ranges and sort
 * orders once, builds the main window and its handlers, draws, and opens the customize window.
 * drawBoxPlots and drawCIs each clear and repaint the whole canvas from shared fields (data,
 * labels, order indexes, colors, widths, axes), so control handlers change a field and then call
 * whichever matches the selected mode toggle. customizeChart rebuilds the settings window when the
 * mode changes, and closeUpShop closes all windows together.
 */
package org.jalsanor.Statistics.Plots;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.ProbabilityDistributions.T;
import org.jalsanor.Statistics.QuantStats;
import org.jalsanor.Statistics.UniStat;

/**
 * Holds the state for one plot window; showGroupPlot must run before any drawing or dialog method,
 * since it creates every control and list those methods read.
 */
public class BoxPlots {
	/**
	 * Number of groups, taken from the length of the data array; it sets the canvas and
	 * category-axis height and the length of every order list.
	 */
	private int numPlots;
	private Canvas bpCanvas;
	private GraphicsContext gc;
	private GridPane gridPane;
	private Stage bpStage, custStage;
	private javafx.scene.chart.NumberAxis xAxis;
	private String xFormat;
	private String origXLabel;

	private CategoryAxis yAxis;
	/**
	 * axisLabel holds the category names "n" down to "1", one per row, and is only used to look up
	 * row positions. plotLabel holds the group names the user may edit, and origPlotLabel keeps a
	 * separate copy so they can be restored.
	 */
	private ArrayList<String> axisLabel, plotLabel, origPlotLabel;
	private final int defHeight = 100;
	private final int defWidth = 640;
	private Label plotTitle;
	/**
	 * min and max span the raw values of all groups and set the boxplot scale. The CI fields span
	 * the interval ends of all groups and set the scale in the two interval modes. confLevel is
	 * read by drawCIs.
	 */
	private double min, max, CI95min, CI95max, CI99min, CI99max, confLevel=.95;
	private double chartLocation;
	/**
	 * Stays null until a pooled variance is passed in or computed on demand, so the
	 * pooled-variance handler can tell whether computePooledVar still has to run.
	 */
	private Double pooledVar;
	/**
	 * boxWidth is half the box height in pixels: the default 20 gives a box 40 pixels tall.
	 * lineWidth is the stroke width and also grows the symbol sizes.
	 */
	private double boxWidth=20, lineWidth=1;
	private int dfErr;
	/**
	 * One list of raw string values per group, indexed by entry order; the order lists below hold
	 * indexes into this array.
	 */
	private ArrayList<String>[] data;
	private ObservableList<String> labels;
	private Color lineColor, symbolColor;
	private WritableImage snapShot;
	/**
	 * Each list maps a drawing row to a group index: entry order, median order, mean order, each
	 * with a reversed copy. They are built once in showGroupPlot and only read afterwards.
	 */
	private ArrayList<Integer>
		entryIndex, revEntryIndex, medIndex, revMedIndex, meanIndex, revMeanIndex;
	private ToggleButton drawBPs, drawCI95, drawCI99;
	private RadioButton orderEntry, orderMean, orderMedian, style1, style2, style3;
	private CheckBox showMean, reverse, showDiamond, showJitter, usePooledVar;
	private NiceNumbers getNice;
	/**
	 * Stylesheet URL resolved next to StatsHomework, added to both the main and the customize
	 * scene.
	 */
	String css = StatsHomework.class.getResource("BoxPlots.css").toExternalForm();

	private StyleClass myStyles;
	private Change_Labels changeLabels;
	private Change_Size changeSize;
	private Change_X changeX;

	/**
	 * Returns false if the user cancels the selection dialog. Otherwise it opens the plot window
	 * in boxplot mode with no pooled variance (null and -1) and returns true.
	 */
	public boolean setupBoxplot (DataManager dataIn) {
		boolean theAnswer = false;

		BasicCR_Dialog sbpDiag = new BasicCR_Dialog();
		sbpDiag.createDialog(dataIn);
		sbpDiag.showBoxplotDiag();
		if(!sbpDiag.runTheAnalysis())return theAnswer;
		ArrayList<String>[] plotData = new ArrayList[0], tempData;
		ArrayList<String> plotNames = new ArrayList<>(), tempNames;
		String xLabel="Score";
		// For coded data each group keeps only its first selected variable, and the axis is
		// labelled with that variable's name. Otherwise each selected variable becomes its own
		// plot and the axis keeps the label "Score".
		if(sbpDiag.isCoded()){
			plotData = new ArrayList[sbpDiag.getNumGroups()];
			for(int pl=0; pl<sbpDiag.getNumGroups(); pl++)
				plotData[pl] = sbpDiag.getData()[pl][0];
			plotNames = sbpDiag.getGroupLabels();
			xLabel = sbpDiag.getVarLabels().get(0);
		}else{
			tempData = new ArrayList[sbpDiag.getNumVars()];
			plotData = sbpDiag.getData()[0];
			plotNames = sbpDiag.getVarLabels();
		}
		showGroupPlot(plotData, plotNames, xLabel,
				null, -1, true);

		return true;
	}

	/**
	 *
	 * {@code public void showGroupPlot(ArrayList<String>[] dataIn,}
	 * {@code                 ArrayList<String> plotLabels, String xLabel,}
	 * {@code                 Double pV, int dfWG, boolean show95PD)}<br><br>
	 * Display some boxplots or some confidence intervals.  Each ArrayList
	 * represents a separate boxplot or confidence interval.
	 * @param dataIn An array of ArrayLists, each of which is a group
	 * @param plotLabels Group labels
	 * @param xLabel Label for the X axis
	 * @param pV Pooled variance for the computation of confidence intervals, or null
	 * @param dfWG df for within groups for the pooled-variance confidence intervals
	 * @param show95PD Show boxplots or confidence intervals
	 */
	@SuppressWarnings("unchecked")
	public void showGroupPlot (ArrayList<String>[] dataIn,
			ArrayList<String> plotLabels, String xLabel,
            Double pV, int dfWG, boolean show95PD) {
		// Both label lists are copied, so later edits to plotLabel change neither the caller's
		// list nor the restore copy.
		data = dataIn;
		plotLabel = new ArrayList<>(plotLabels);
		origPlotLabel = new ArrayList<>(plotLabels);
		origXLabel = xLabel;

		pooledVar = pV;
		dfErr = dfWG;
		reverse = new CheckBox("Reverse Order of Plots");
		showMean = new CheckBox("Show Mean");
		showDiamond = new CheckBox("Show M/SD Diamond");
		showJitter = new CheckBox("Show Jitter");
		usePooledVar = new CheckBox("Use Pooled Variance");
		style1 = new RadioButton("Style #1");
		style2 = new RadioButton("Style #2");
		style3 = new RadioButton("Style #3");
		style1.setSelected(true);
		ToggleGroup styleSelect = new ToggleGroup();
		style1.setToggleGroup(styleSelect);
		style2.setToggleGroup(styleSelect);
		style3.setToggleGroup(styleSelect);
		// A caller-supplied pooled variance pre-checks the box, so drawCIs uses it together with
		// dfWG from the start.
		if(pooledVar!=null)usePooledVar.setSelected(true);
		ToggleGroup plotOrder = new ToggleGroup();
		orderEntry = new RadioButton("Order Plots by Data Entry");
		orderEntry.setSelected(true);
		orderMedian = new RadioButton("Order Plots by Medians");
		orderMean = new RadioButton("Order Plots by Means");
		orderEntry.setToggleGroup(plotOrder);
		orderMedian.setToggleGroup(plotOrder);
		orderMean.setToggleGroup(plotOrder);

		bpStage = new Stage();
		custStage = new Stage();

		myStyles = new StyleClass();
		myStyles.setupDefaultStyle();
		changeLabels = new Change_Labels();
		changeSize = new Change_Size();
		changeX = new Change_X();
		numPlots = dataIn.length;
		// Centre of the primary screen's usable width minus 519 pixels; the window is moved back
		// to this x after every rebuild.
		chartLocation = Screen.getPrimary().getVisualBounds().getMaxX() / 2 - 519;
		lineColor = Color.BLACK;
		symbolColor = Color.RED;
		entryIndex = new ArrayList<>();
		revEntryIndex = new ArrayList<>();
		medIndex = new ArrayList<>();
		revMedIndex = new ArrayList<>();
		meanIndex = new ArrayList<>();
		revMeanIndex = new ArrayList<>();

		// With a single group no plot label is drawn on the canvas, so the group's name becomes
		// the axis label instead.
		if(numPlots==1)xLabel = plotLabel.get(0);
		// revEntryIndex becomes 0..n-1 and entryIndex n-1..0. Since axisLabel also runs "n" down
		// to "1", unreversed entry order puts group k on the row labelled k+1: with 3 groups, row
		// 0 ("3") shows group 2.
		for(int i=0, j=numPlots-1; i<numPlots; i++, j--){
			revEntryIndex.add(i);
			entryIndex.add(j);
		}

		QuantStats myQS = new QuantStats();
		ArrayList<medData> meds = new ArrayList<>();
		ArrayList<mnData> ms = new ArrayList<>();
		for(int i=0; i<numPlots; i++){
			myQS.computeQuants(dataIn[i]);
			medData temp = new medData();
			temp.median = myQS.getQ2();
			temp.index = i;
			meds.add(temp);
			mnData tempM = new mnData();
			tempM.mean = myQS.getQMean();
			tempM.index = i;
			ms.add(tempM);
		}
		// Sorting is ascending and stable, so ties keep entry order. Example: medians 5, 2 and 9
		// for groups 0, 1 and 2 give medIndex [1,0,2] and revMedIndex [2,0,1], so row 0 shows the
		// smallest median.
		Collections.sort(meds, new medCompare());
		Collections.sort(ms, new mnCompare());
		for(int i=0, j=numPlots-1; i<numPlots; i++, j--){
			medIndex.add(meds.get(i).index);
			revMedIndex.add(meds.get(j).index);
		}
		for(int i=0, j=numPlots-1; i<numPlots; i++, j--){
			meanIndex.add(ms.get(i).index);
			revMeanIndex.add(ms.get(j).index);
		}

		gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 20, 20, 20));
		gridPane.getStyleClass().add("pane");
		plotTitle = new Label("Boxplot");
		GridPane.setHalignment(plotTitle, HPos.CENTER);
		plotTitle.setPadding(new Insets(10,0,10,0));
		plotTitle.setStyle(myStyles.getCssTitle());

		axisLabel = new ArrayList<>();
		for(int i=numPlots-1; i>=0; i--)axisLabel.add(String.valueOf(i+1));
		labels = FXCollections.observableArrayList(axisLabel);
		yAxis = new CategoryAxis(labels);
		yAxis.setAutoRanging(true);
		yAxis.setSide(Side.LEFT);
		// The axis height matches the canvas height set below, so the axis display positions can
		// be used directly as canvas y coordinates; 3 groups give 300 pixels for both.
		yAxis.setMinHeight(defHeight*numPlots);
		yAxis.setMaxHeight(defHeight*numPlots);
		yAxis.setTickLabelRotation(270);
		yAxis.setTickLabelsVisible(false);
		yAxis.setTickMarkVisible(false);
		yAxis.setMinWidth(50);
		yAxis.setLabel(" ");

		// The overall range starts from group 0 and widens with each later group.
		myQS.computeQuants(data[0]);
		min = myQS.getMin();
		max = myQS.getMax();
		for(int i=1; i<data.length; i++){
			myQS.computeQuants(data[i]);
			if(myQS.getMin()<min)min = myQS.getMin();
			if(myQS.getMax()>max)max = myQS.getMax();
		}

		if(max>100000)
			MyDialogs.Msg(2,"Rescal Your Data",
				"Your data contain some really big\n"+
				"values.  This procedure will probably not display\n"+
				"them properly.  You should rescale your data so that\n"+
				"your max is between 1000000 and .000001.");

		// Large opposite-signed starting values make the first group's interval ends replace them.
		CI95min = 9.0E15; CI95max = -9.0E15;
		CI99min = 9.0E15; CI99max = -9.0E15;
		for(int i=0; i<data.length; i++){
			// The .005 arguments give the 99% extent and the .025 arguments the 95% extent,
			// matching the two interval toggles.
			double lower = UniStat.CI_LL(data[i], .005);
			double upper = UniStat.CI_UL(data[i], .005);
			if(lower<CI99min)CI99min=lower;
			if(upper>CI99max)CI99max=upper;
			lower = UniStat.CI_LL(data[i], .025);
			upper = UniStat.CI_UL(data[i], .025);
			if(lower<CI95min)CI95min=lower;
			if(upper>CI95max)CI95max=upper;
		}

		getNice = new NiceNumbers();
		// The axis bounds, tick step and tick-label format all come from one NiceNumbers call on
		// the data range. The formatter below reads the xFormat field, so later changes to that
		// field take effect on the next layout.
		getNice.FindNiceNumbers(min, max);
		xAxis = new NumberAxis(getNice.getScaleMin(), getNice.getScaleMax(),
				getNice.getScaleInc());
		xAxis.setAutoRanging(false);
		xAxis.setSide(Side.BOTTOM);
		xAxis.setMinWidth(defWidth);
		xAxis.setMaxWidth(defWidth);
		xAxis.setLabel(xLabel);
		xFormat = getNice.getNumFormat();
		xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis){
			@Override
	        public String toString(Number obNum) {
				return String.format(xFormat, obNum);
			}
		});
		xAxis.setStyle(myStyles.getCssxAxis());
		xAxis.layout();

		// Canvas width equals the fixed x-axis width, so x display positions map straight onto
		// canvas pixels.
		bpCanvas = new Canvas(defWidth, defHeight*numPlots);
		gc = bpCanvas.getGraphicsContext2D();

		gridPane.add(plotTitle, 0, 0, 2, 1);
		gridPane.add(yAxis,0,1);
		gridPane.add(bpCanvas,1,1);
		gridPane.add(xAxis, 1, 2);

		ScrollPane scrPaneScores = new ScrollPane(gridPane);
		MenuBar theMenuBar = new MenuBar();
		Menu ImageOptions = new Menu("Image Options");
		MenuItem save = new MenuItem("Save Image");
		MenuItem copy = new MenuItem("Copy Image to ClipBoard");
		SeparatorMenuItem sp1 =  new SeparatorMenuItem();
		MenuItem customize = new MenuItem("Customize the Chart");
		SeparatorMenuItem sp2 =  new SeparatorMenuItem();
		MenuItem close = new MenuItem("Close Window");

		ImageOptions.getItems().addAll(save,copy,sp1,customize,sp2,close);
		theMenuBar.getMenus().add(ImageOptions);

		ToggleGroup options = new ToggleGroup();
		drawBPs = new ToggleButton("Draw Boxplots");
		drawCI95 = new ToggleButton("Draw 95% Confidence Intervals");
		drawCI99 = new ToggleButton("Draw 99% Confidence Intervals");
		// show95PD picks the mode that is selected first: true starts with boxplots, false with
		// 95% intervals.
		if(show95PD) {
			drawBPs.setSelected(true);
		}else{
			drawCI95.setSelected(true);
		}
		drawBPs.setToggleGroup(options);
		drawCI95.setToggleGroup(options);
		drawCI99.setToggleGroup(options);

		HBox buttons = new HBox(10);
		buttons.setAlignment(Pos.CENTER);
		buttons.setPadding(new Insets(10,10,10,10));
		buttons.getChildren().addAll(drawBPs,drawCI95, drawCI99);

		VBox overallPaneScores = new VBox();
		overallPaneScores.getChildren().addAll(theMenuBar,scrPaneScores, buttons);

		Scene rmScores = new Scene(overallPaneScores);
		rmScores.getStylesheets().add(css);

		save.setOnAction(new EventHandler<ActionEvent>() {
		    @Override
		    public void handle(ActionEvent e) {
		    	// Saves and copies both snapshot the whole grid (title, axes and canvas), not only
		    	// the canvas.
		    	snapShot = gridPane.snapshot(new SnapshotParameters(), null);
		    	FileChooser saveGraph = new FileChooser();
		    	saveGraph.setTitle("Save Output");
		        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PNG","*.png");
		        saveGraph.getExtensionFilters().add(extFilter);
		        File file = saveGraph.showSaveDialog(null);
		        if (file == null) return;
		        try {
		            ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", file);
		        } catch (IOException ex) {
		        }
		    }
		});

        copy.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
            	final Clipboard clipboard = Clipboard.getSystemClipboard();
            	final ClipboardContent content = new ClipboardContent();
            	snapShot = gridPane.snapshot(new SnapshotParameters(), null);
            	content.putImage(snapShot);
            	clipboard.setContent(content);
            }
        });
		customize.setOnAction(e->{if(!custStage.isShowing())customizeChart();});
		// The diamond is only drawn on boxplots, so nothing is redrawn in interval mode.
		showDiamond.setOnAction(e-> {if(drawBPs.isSelected()) drawBoxPlots();});
		reverse.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent e) {
				if(drawBPs.isSelected()) drawBoxPlots();
				else drawCIs();
			}
		});
		// Switching to 95% intervals disables the mean box, rescales the axis to the 95% extent
		// and relays it out before drawing. The customize window is then rebuilt, because its
		// contents differ between boxplot and interval mode.
		drawCI95.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent e) {
				showMean.setDisable(true);
				confLevel = .95;
				plotTitle.setText("95% Confidence Interval");
				getNice.FindNiceNumbers(CI95min, CI95max);
				xAxis.setLowerBound(getNice.getScaleMin());
				xAxis.setUpperBound(getNice.getScaleMax());
				xAxis.setTickUnit(getNice.getScaleInc());
				xFormat = getNice.getNumFormat();
				xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis){
					@Override
			        public String toString(Number obNum) {
						return String.format(xFormat, obNum);
					}
				});
				xAxis.layout();
				bpStage.close();
				bpStage.show();
				drawCIs();
				custStage.close();
				customizeChart();
			}
		});
		// Same steps as the 95% handler, with the 99% extent and a level of .99.
		drawCI99.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent e) {
				showMean.setDisable(true);
				confLevel = .99;
				plotTitle.setText("99% Confidence Interval");
				getNice.FindNiceNumbers(CI99min, CI99max);
				xAxis.setLowerBound(getNice.getScaleMin());
				xAxis.setUpperBound(getNice.getScaleMax());
				xAxis.setTickUnit(getNice.getScaleInc());
				xFormat = getNice.getNumFormat();
				xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis){
					@Override
			        public String toString(Number obNum) {
						return String.format(xFormat, obNum);
					}
				});
				xAxis.layout();
				bpStage.close();
				bpStage.show();
				drawCIs();
				custStage.close();
				customizeChart();
			}
		});
		// Returns to the raw-data scale and re-enables the mean box before redrawing and
		// rebuilding the customize window.
		drawBPs.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent e) {
				showMean.setDisable(false);
				plotTitle.setText("Boxplot");
				getNice.FindNiceNumbers(min, max);
				xAxis.setLowerBound(getNice.getScaleMin());
				xAxis.setUpperBound(getNice.getScaleMax());
				xAxis.setTickUnit(getNice.getScaleInc());
				xFormat = getNice.getNumFormat();
				xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis){
					@Override
			        public String toString(Number obNum) {
						return String.format(xFormat, obNum);
					}
				});
				xAxis.layout();
				bpStage.close();
				bpStage.show();
				drawBoxPlots();
				custStage.close();
				customizeChart();
			}
		});

		showMean.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent e) {
				drawBoxPlots();
			}
		});
		showJitter.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent e) {
				drawBoxPlots();
			}
		});

		// Pooled variance is computed only when none exists yet, so a caller-supplied value and
		// its df are kept; clearing the box also redraws, with per-group variances.
		usePooledVar.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent e) {
				if(pooledVar==null) computePooledVar();
				drawCIs();
			}
		});

		orderEntry.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent e) {
				if(drawBPs.isSelected())drawBoxPlots();
				else drawCIs();
			}
		});
		orderMedian.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent e) {
				if(drawBPs.isSelected())drawBoxPlots();
				else drawCIs();
			}
		});
		orderMean.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent e) {
				if(drawBPs.isSelected())drawBoxPlots();
				else drawCIs();
			}
		});

		// The stage has to be shown first so the axes are laid out before the first draw reads
		// their display positions.
		bpStage.setScene(rmScores);
		bpStage.setTitle("Box Plots and CIs");
		bpStage.setResizable(true);
		bpStage.show();
		bpStage.setX(chartLocation);

		if(drawBPs.isSelected())drawBoxPlots();
		else drawCIs();

		customizeChart();

		rmScores.setOnKeyReleased(k -> {
			if(k.getCode().toString().equals("ESCAPE")) closeUpShop();
		});

		close.setOnAction(e-> closeUpShop());

		// The close request is consumed so that closeUpShop can close the customize and helper
		// dialogs together with the main window.
		bpStage.setOnCloseRequest(k -> {
			k.consume();
			closeUpShop();
		});

	}

	private void closeUpShop() {
		if(custStage.isShowing()) custStage.close();
		myStyles.closeWindow();
		changeLabels.closeWindow();
		changeSize.closeWindow();
		changeX.closeWindow();
		bpStage.close();
	}

	/**
	 * Repaints every boxplot. Row i uses category label axisLabel.get(i) for its vertical centre
	 * and draws group orderIndex.get(i), so only the order list decides which group lands where.
	 */
	private void drawBoxPlots(){
		ArrayList<Integer> orderIndex = new ArrayList<>();
		if(orderEntry.isSelected()){
			if(reverse.isSelected()) orderIndex=revEntryIndex;
			else orderIndex = entryIndex;
		}else if(orderMedian.isSelected()){
			if(reverse.isSelected()) orderIndex=revMedIndex;
			else orderIndex = medIndex;
		}else{
			if(reverse.isSelected()) orderIndex=revMeanIndex;
			else orderIndex = meanIndex;
		}

		gc.clearRect(0, 0, bpCanvas.getWidth(), bpCanvas.getHeight());
		QuantStats myQS = new QuantStats();

		for(int i=0; i<numPlots; i++){
			int orgI = orderIndex.get(i);
			myQS.computeQuants(data[orgI]);
			// Group labels are written 30 pixels above the row centre and only when there is more
			// than one group.
			double trueY = yAxis.getDisplayPosition(axisLabel.get(i));
			gc.setLineWidth(lineWidth);
			gc.setStroke(lineColor);
			gc.setFill(lineColor);
			gc.setFont(myStyles.getLegendElementFont());
			if(numPlots>1){
				gc.setFill(Color.BLACK);
				gc.fillText(plotLabel.get(orgI), 10, trueY-30);
			}

			// The box runs from the first to the third hinge and from boxWidth above to boxWidth
			// below the centre, with the median as a full-height line.
			double tmpX = xAxis.getDisplayPosition(myQS.getH1());
			double tmpX2 = xAxis.getDisplayPosition(myQS.getH3());
			double boxH  = boxWidth/2;
			gc.strokeRect(tmpX, trueY-boxWidth, tmpX2-tmpX, boxWidth*2);
			tmpX = xAxis.getDisplayPosition(myQS.getQ2());
			gc.strokeLine(tmpX, trueY-boxWidth, tmpX, trueY+boxWidth);
			// Whiskers run from the box edge to the whisker value. Style 2 adds an end cap
			// boxWidth tall (20 pixels by default), style 3 a hollow circle, and style 1 no cap.
			tmpX = xAxis.getDisplayPosition(myQS.getLoWisk());
			gc.strokeLine(tmpX, trueY, xAxis.getDisplayPosition(myQS.getH1()), trueY);

			// Symbol diameter grows with line width: the default width 1 gives 9 pixels.
			double symSz = lineWidth+8;
			if(style3.isSelected()){
				gc.strokeOval(tmpX-(symSz/2),trueY-(symSz/2),symSz,symSz);
			}else if(style2.isSelected()){
				gc.strokeLine(tmpX, trueY-boxH, tmpX, trueY+boxH);
			}
			tmpX = xAxis.getDisplayPosition(myQS.getHiWisk());
			gc.strokeLine(tmpX2, trueY, tmpX, trueY);
			if(style3.isSelected()){
				gc.strokeOval(tmpX-(symSz/2),trueY-(symSz/2),symSz,symSz);
			}else if(style2.isSelected()){
				gc.strokeLine(tmpX, trueY-boxH, tmpX, trueY+boxH);
			}
			// Outliers are hollow circles in style 3 and filled circles otherwise, in the current
			// fill color.
			for(int j=0; j<myQS.getLowOuts().size(); j++){
				tmpX = xAxis.getDisplayPosition(myQS.getLowOuts().get(j));
				if(style3.isSelected()){
					gc.strokeOval(tmpX-(symSz/2),trueY-(symSz/2),symSz,symSz);
				}else{
					gc.fillOval(tmpX-(symSz/2),trueY-(symSz/2),symSz,symSz);
				}
			}
			for(int j=0; j<myQS.getHighOuts().size(); j++){
				tmpX = xAxis.getDisplayPosition(myQS.getHighOuts().get(j));
				if(style3.isSelected()){
					gc.strokeOval(tmpX-(symSz/2),trueY-(symSz/2),symSz,symSz);
				}else{
					gc.fillOval(tmpX-(symSz/2),trueY-(symSz/2),symSz,symSz);
				}
			}
			// The mean is a filled 8-pixel square in style 3, or an 8-pixel plus sign otherwise,
			// both in symbolColor; the line color is restored afterwards for the next group.
			if(showMean.isSelected()){
				tmpX = xAxis.getDisplayPosition(myQS.getQMean());
				if(style3.isSelected()){
					gc.setFill(symbolColor);
					gc.fillRect(tmpX-4,trueY-4,8,8);
					gc.setFill(lineColor);
				}else{
					gc.setStroke(symbolColor);
					gc.strokeLine(tmpX-4, trueY, tmpX+4, trueY);
					gc.strokeLine(tmpX, trueY-4, tmpX, trueY+4);
					gc.setStroke(lineColor);
				}
			}

			// The diamond's side points sit at mean minus and plus one standard deviation on the
			// centre line, and its top and bottom points at the mean, boxWidth above and below.
			if(showDiamond.isSelected()){
				gc.setStroke(symbolColor);
				tmpX = xAxis.getDisplayPosition(myQS.getQMean());
				double tmpX0 = xAxis.getDisplayPosition(UniStat.Mean(data[orgI]) -
						UniStat.StdDev(data[orgI]));
				double tmpX3 = xAxis.getDisplayPosition(UniStat.Mean(data[orgI]) +
						UniStat.StdDev(data[orgI]));
				gc.strokeLine(tmpX0, trueY, tmpX, trueY+boxWidth);
				gc.strokeLine(tmpX0, trueY, tmpX, trueY-boxWidth);
				gc.strokeLine(tmpX, trueY+boxWidth, tmpX3, trueY);
				gc.strokeLine(tmpX, trueY-boxWidth, tmpX3, trueY);
				gc.setStroke(lineColor);
			}
			// Each valid value gets a 5-pixel dot at its x position and a random height within the
			// box; a new Random per redraw means the dots move every time the plot is repainted.
			// Entries that fail isValid are skipped.
			if(showJitter.isSelected()){
				double y0 = trueY-boxWidth;
				double range = trueY+boxWidth-y0;
				double jpts = 5;
				Random r = new Random();

				for (int j = 0; j<data[orgI].size(); j++) {
					if(UniStat.isValid(data[orgI].get(j))){
						double orig = UniStat.getDouble(data[orgI].get(j));
						double x = xAxis.getDisplayPosition(orig);
						double y = y0+range*r.nextDouble();
						gc.fillOval(x-(jpts/2), y-(jpts/2), jpts, jpts);
					}
				}
			}
		}
	}

	/**
	 * Repaints one mean dot and interval bar per group, using the same row ordering as
	 * drawBoxPlots, at the level in confLevel.
	 */
	private void drawCIs(){
		ArrayList<Integer> orderIndex = new ArrayList<>();
		if(orderEntry.isSelected()){
			if(reverse.isSelected()) orderIndex=revEntryIndex;
			else orderIndex = entryIndex;
		}else if(orderMedian.isSelected()){
			if(reverse.isSelected()) orderIndex=revMedIndex;
			else orderIndex = medIndex;
		}else{
			if(reverse.isSelected()) orderIndex=revMeanIndex;
			else orderIndex = meanIndex;
		}
		gc.clearRect(0, 0, bpCanvas.getWidth(), bpCanvas.getHeight());
		for(int i=0; i<numPlots; i++){
			int indexNum = orderIndex.get(i);
			double trueY = yAxis.getDisplayPosition(axisLabel.get(i));
			gc.setLineWidth(lineWidth);
			gc.setStroke(lineColor);
			gc.setFont(Font.font("Arial",14));
			if(numPlots>1){
				gc.setFill(Color.BLACK);
				gc.fillText(plotLabel.get(indexNum), 10, trueY-30);
			}
			double tmpX = xAxis.getDisplayPosition(UniStat.Mean(data[indexNum]));
			// The mean dot is 14 pixels plus twice the line width: 16 pixels at the default width.
			double mSize = 14 + lineWidth*2;
			gc.fillOval(tmpX-mSize/2, trueY-mSize/2, mSize, mSize);
			// Each tail gets half of the leftover probability: .95 gives .025, so the quantile is
			// taken at .975.
			double tHalf = (1-confLevel)/2;
			double lower, upper;
			// Pooled mode uses the shared variance and dfErr for every group; otherwise each group
			// uses its own variance and valid N minus one. Example: pooled variance 16 and 4 valid
			// values give sqrt(16/4) = 2, so the bar spans mean minus and plus 2 times tCrit.
			if(usePooledVar.isSelected()){
				T tDist = new T(dfErr);
				double tCrit = tDist.quantile(1-tHalf);
				double varMean = Math.sqrt(pooledVar/UniStat.validN(data[indexNum]));
				lower = UniStat.Mean(data[indexNum]) - varMean*tCrit;
				upper = UniStat.Mean(data[indexNum]) + varMean*tCrit;
			}else{
				T tDist = new T(UniStat.validN(data[indexNum])-1);
				double tCrit = tDist.quantile(1-tHalf);
				double varMean = Math.sqrt(
						UniStat.Variance(data[indexNum])/UniStat.validN(data[indexNum]));
				lower = UniStat.Mean(data[indexNum]) - varMean*tCrit;
				upper = UniStat.Mean(data[indexNum]) + varMean*tCrit;
			}
			// One line runs from the lower end to the mean and another from the mean to the upper
			// end, each end closed by a 14-pixel cap.
			double lowX = xAxis.getDisplayPosition(lower);
			gc.strokeLine(lowX, trueY, tmpX, trueY);
			gc.strokeLine(lowX, trueY-7, lowX, trueY+7);
			double upX = xAxis.getDisplayPosition(upper);
			gc.strokeLine(tmpX, trueY, upX, trueY);
			gc.strokeLine(upX, trueY-7, upX, trueY+7);
		}
	}

	/**
	 * Builds a new scene on custStage on each call. The shared check boxes and radio buttons are
	 * placed into the new pane, which moves them out of the previous one, so their selections
	 * survive a rebuild.
	 */
	private void customizeChart(){
		Label customizeTitle = new Label("Customize the Box Plot(s)");
		customizeTitle.getStyleClass().add("dialogTitle");
		HBox paneTitle = new HBox();
		paneTitle.setAlignment(Pos.CENTER);
		paneTitle.getChildren().add(customizeTitle);
		VBox overallPane = new VBox(10);
		overallPane.setAlignment(Pos.TOP_LEFT);
		overallPane.setPadding(new Insets(10,10,10,10));
		overallPane.setMinWidth(300);
		Separator sep1 = new Separator();
		overallPane.getChildren().addAll(paneTitle,sep1);

		GridPane colors = new GridPane();
		colors.setHgap(5);
		colors.setVgap(5);
		Label line = new Label("Line Color: ");
		// These local pickers share names with the color fields, so their handlers write through
		// BoxPlots.this.
		ColorPicker lineColor = new ColorPicker(this.lineColor);
		Label symbol = new Label("Symbol Color: ");
		ColorPicker symbolColor = new ColorPicker(this.symbolColor);
		colors.add(line, 0, 0);
		colors.add(symbol, 0, 1);
		colors.add(lineColor, 1, 0);
		colors.add(symbolColor, 1, 1);
		Separator sep2 = new Separator();
		overallPane.getChildren().addAll(colors,sep2);

		Label custoLabel1 = new Label("Line Width:");
		Slider lineW = new Slider();
		lineW.setMin(1);
		lineW.setMax(6);
		lineW.setValue(lineWidth);
		lineW.setShowTickMarks(true);
		lineW.setShowTickLabels(true);
		lineW.setMajorTickUnit(1);
		lineW.setBlockIncrement(1);
		lineW.setMinorTickCount(1);
		lineW.setSnapToTicks(true);
        Separator sep3 = new Separator();
		overallPane.getChildren().addAll(custoLabel1,lineW, sep3);

		Slider boxW = new Slider();
		// Box width, mean, diamond, jitter and style controls only appear in boxplot mode;
		// interval mode shows only the pooled-variance box.
		if(drawBPs.isSelected()){
			Label custoLabel2 = new Label("Box Width:");
			boxW.setMin(10);
			boxW.setMax(40);
			boxW.setValue(boxWidth);
			boxW.setShowTickMarks(true);
			boxW.setShowTickLabels(true);
			boxW.setMajorTickUnit(5);
			boxW.setBlockIncrement(5);
			boxW.setMinorTickCount(10);
			boxW.setSnapToTicks(true);
			Separator sep4 = new Separator();
			overallPane.getChildren().addAll(custoLabel2,boxW, sep4);
			Separator sep5 = new Separator();
			GridPane checkBoxC = new GridPane();
			checkBoxC.setHgap(10);
			checkBoxC.setVgap(5);
			checkBoxC.add(showMean, 0, 0);
			checkBoxC.add(showDiamond, 1, 0);
			checkBoxC.add(showJitter, 0, 1);
			overallPane.getChildren().addAll(checkBoxC, sep5);
			Separator sep6 = new Separator();
			HBox styleBoxes = new HBox(10);
			styleBoxes.setAlignment(Pos.CENTER);
			styleBoxes.getChildren().addAll(style1, style2, style3);
			overallPane.getChildren().addAll(styleBoxes, sep6);
		}else{
			Separator sep4 = new Separator();
			overallPane.getChildren().addAll(usePooledVar, sep4);
		}
		// Ordering controls only appear with more than one group, since one plot has nothing to
		// reorder.
		if(numPlots>1){
			Separator sep5 = new Separator();
			overallPane.getChildren().addAll(orderEntry, orderMean, orderMedian,
					reverse, sep5);
		}
		GridPane miscButtons = new GridPane();
		miscButtons.setHgap(10);
		miscButtons.setVgap(5);
		Button size = new Button("Resize Plot");
		Button changeLab = new Button("Change Labels");
		Button changeFonts = new Button("Change Fonts");
		Button changeX = new Button("Rescale X");
		miscButtons.add(changeX, 0, 0);
		miscButtons.add(size, 1, 0);
		miscButtons.add(changeLab, 0, 1);
		miscButtons.add(changeFonts, 1, 1);
		Separator sep7 = new Separator();
		overallPane.getChildren().addAll(miscButtons, sep7);
		HBox buttons2 = new HBox(10);
		Button defaults = new Button("Restore Default");
		Button close = new Button("Close");
		buttons2.setAlignment(Pos.CENTER);
		buttons2.setPadding(new Insets(10,5,10,5));
		buttons2.getChildren().addAll(defaults, close);
		overallPane.getChildren().add(buttons2);

		Scene custoScene = new Scene(overallPane);
		custoScene.getStylesheets().add(css);
		custStage.setTitle("Customize");
		custStage.setScene(custoScene);
		custStage.show();
		// The window opens 10 pixels to the right of the plot window.
		custStage.setX(bpStage.getX() + bpStage.getWidth() + 10);

		// setOnAction replaces any earlier handler, so re-registering on each rebuild does not
		// stack handlers.
		style1.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent event) {
				if (drawBPs.isSelected()) drawBoxPlots();
				else drawCIs();
			}
		});
		style2.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent event) {
				if (drawBPs.isSelected()) drawBoxPlots();
				else drawCIs();
			}
		});
		style3.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent event) {
				if (drawBPs.isSelected()) drawBoxPlots();
				else drawCIs();
			}
		});

		lineColor.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent event) {
				BoxPlots.this.lineColor = (Color)lineColor.getValue();
				if (drawBPs.isSelected()) drawBoxPlots();
				else drawCIs();
			}
		});
		symbolColor.setOnAction(new EventHandler<ActionEvent>(){
			@Override
			public void handle(ActionEvent event) {
				BoxPlots.this.symbolColor = (Color)symbolColor.getValue();
				if (drawBPs.isSelected()) drawBoxPlots();
				else drawCIs();
			}
		});

		// The slider snaps to whole steps from 1 to 6 and redraws live as it moves.
		lineW.valueProperty().addListener(
				new ChangeListener<Number>(){
					@Override
					public void changed(ObservableValue <? extends Number>
						observable, Number oldValue, Number newValue){
							BoxPlots.this.lineWidth = newValue.doubleValue();
							if (drawBPs.isSelected()) drawBoxPlots();
							else drawCIs();
						}
				}
		);
		// Box width only changes boxplots, so no interval redraw is needed.
		boxW.valueProperty().addListener(
				new ChangeListener<Number>(){
					@Override
					public void changed(ObservableValue <? extends Number>
						observable, Number oldValue, Number newValue){
							BoxPlots.this.boxWidth = newValue.doubleValue();
							if (drawBPs.isSelected()) drawBoxPlots();
						}
				}
		);
		changeX.setOnAction(e->changeX());
		size.setOnAction(e->changeSize());
		changeLab.setOnAction(e->changeLabels());
		// Font changes are applied only if the dialog reports changes; the title and axis styles
		// are reapplied and the axis relaid out before redrawing.
		changeFonts.setOnAction(e->{
			boolean multiple=false;
			if(numPlots>1)multiple=true;
			myStyles.ChangeFonts(multiple, bpStage);
			if(myStyles.madeChanges()){
				plotTitle.setStyle(myStyles.getCssTitle());
				xAxis.setStyle(myStyles.getCssxAxis());
				xAxis.layout();
				bpStage.close();
				bpStage.show();
				if(drawBPs.isSelected()) drawBoxPlots();
				else drawCIs();
			}
		});
		close.setOnAction(new EventHandler<ActionEvent>() {
		    @Override
		    public void handle(ActionEvent t) {
		    	custStage.close();
		    }
		});
		custoScene.setOnKeyReleased(k -> {
			if(k.getCode().toString().equals("ESCAPE")) custStage.close();
		});
		// Resets colors, widths, options, labels, fonts, scale and sizes, then forces boxplot
		// mode, redraws and rebuilds this window so its controls show the reset values.
		defaults.setOnAction(e-> {
			lineWidth=1;
			boxWidth=20;
			BoxPlots.this.lineColor = Color.BLACK;
			BoxPlots.this.symbolColor = Color.RED;
			showMean.setSelected(false);
			reverse.setSelected(false);
			showDiamond.setSelected(false);
			usePooledVar.setSelected(false);
			orderEntry.setSelected(true);
			style1.setSelected(true);
			xAxis.setLabel(origXLabel);
			yAxis.setLabel(" ");
			plotTitle.setText("Box Plots");
			myStyles.setupDefaultStyle();
			plotTitle.setStyle(myStyles.getCssTitle());
			xAxis.setStyle(myStyles.getCssxAxis());
			plotLabel = new ArrayList<>(origPlotLabel);
			drawBPs.setSelected(true);

			getNice.FindNiceNumbers(min, max);
			xAxis.setLowerBound(getNice.getScaleMin());
			xAxis.setUpperBound(getNice.getScaleMax());
			xFormat = getNice.getNumFormat();
			xAxis.setTickUnit(getNice.getScaleInc());
			xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis){
				@Override
		        public String toString(Number obNum) {
					return String.format(xFormat, obNum);
				}
			});
			xAxis.setMinWidth(defWidth);
			xAxis.setMaxWidth(defWidth);
			yAxis.setMinHeight(defHeight*numPlots);
			yAxis.setMaxHeight(defHeight*numPlots);
			xAxis.layout();
			yAxis.layout();
			bpCanvas.setWidth(defWidth);
			bpCanvas.setHeight(defHeight*numPlots);
			bpStage.close();
			bpStage.show();
			drawBoxPlots();
			custStage.close();
			customizeChart();
		});
	}

	/**
	 * The rescale dialog gets the current axis, format and data range; only when it reports
	 * changes are its axis and format adopted and the plot redrawn.
	 */
	private void changeX(){
		changeX.changeX(xAxis, xFormat, min, max, bpStage);
		changeX.showDialog();
		if(changeX.madeChanges()){
			xAxis = changeX.getXAxis();
			xFormat = changeX.getXFormat();
			bpStage.close();
			bpStage.show();
			bpStage.setX(chartLocation);
			if(drawBPs.isSelected()) drawBoxPlots();
			else drawCIs();
		}
	}

	/**
	 * The resize dialog may hand back new axis and canvas objects, so all three fields are
	 * replaced before redrawing; the customize window is then moved to stay beside the resized
	 * plot.
	 */
	private void changeSize(){
		changeSize.changeSize(xAxis, yAxis, bpCanvas,
				bpStage, defWidth, defHeight);
		changeSize.showDialog();
		if(changeSize.madeChanges()){
			yAxis = changeSize.getYAxisC();
			xAxis = changeSize.getXAxisN();
			bpCanvas = changeSize.getCanvas();
			bpStage.close();
			bpStage.show();
			bpStage.setX(chartLocation);
			if(drawBPs.isSelected()) drawBoxPlots();
			else drawCIs();
			custStage.setX(bpStage.getX() + bpStage.getWidth() + 10);
		}
	}


	/**
	 * Prompts and current values are built as parallel lists: position 0 is the title, 1 the x
	 * label, 2 the y label, and from 3 one entry per group. The returned values are read back in
	 * the same positions: with 2 groups, entries 3 and 4 become plot labels 0 and 1.
	 */
	@SuppressWarnings("unchecked")
	private void changeLabels(){
		ArrayList<String> labID = new ArrayList<>();
		ArrayList<String> labVal = new ArrayList<>();
		labID.add("Plot/chart title: ");
		labVal.add(plotTitle.getText());
		labID.add("Label for X: ");
		labVal.add(xAxis.getLabel());
		labID.add("Label for Y: ");
		labVal.add(yAxis.getLabel());
		if(numPlots>1){
			for(int i=0; i<plotLabel.size(); i++){
				labID.add("Plot Label #"+(i+1)+": ");
				labVal.add(plotLabel.get(i));
			}
		}

		changeLabels.changeLabels(labID, labVal, bpStage);
		changeLabels.showDialog();
		if(changeLabels.madeChanges()){
			if(changeLabels.restoreDefaults()){
				xAxis.setLabel(origXLabel);
				yAxis.setLabel("");
				plotTitle.setText("Box Plot");
				plotLabel = new ArrayList<>(origPlotLabel);
			}else{
				ArrayList<String> tempVals = new ArrayList<>(changeLabels.getLabels());
				plotTitle.setText(tempVals.get(0));
				xAxis.setLabel(tempVals.get(1));
				yAxis.setLabel(tempVals.get(2));
				if(numPlots>1){
					for(int i=0; i<plotLabel.size(); i++){
						plotLabel.set(i, tempVals.get(i+3));
					}
				}
			}
			bpStage.close();
			bpStage.show();
			bpStage.setX(chartLocation);
			if(drawBPs.isSelected()) drawBoxPlots();
			else drawCIs();
		}
	}

	/**
	 * Adds up the sums of squares of all groups and divides by the summed valid N minus one.
	 * Example: SS 20 with 5 values and SS 30 with 6 values give 50/9, about 5.56, with dfErr 9. If
	 * every group has a single valid value, dfErr is 0 and the double division yields Infinity or
	 * NaN.
	 */
	private void computePooledVar(){
		pooledVar = 0.0;
		dfErr = 0;
		for(int i=0; i<numPlots; i++){
			pooledVar = pooledVar + UniStat.SS(data[i]);
			dfErr = dfErr + (UniStat.validN(data[i])-1);
		}
		pooledVar = pooledVar/dfErr;
	}

	/**
	 * Pairs a group's median with its entry index so the index survives sorting.
	 */
	private class medData{
		double median;
		int index;
	}

	private class medCompare implements Comparator<medData> {
		@Override
		public int compare(medData d1, medData d2) {
			// Ascending order; Double.compare puts NaN after all numbers.
			return Double.compare(d1.median, d2.median);
		}
	}

	/**
	 * Pairs a group's mean with its entry index so the index survives sorting.
	 */
	private class mnData{
		double mean;
		int index;
	}

	private class mnCompare implements Comparator<mnData> {
		@Override
		public int compare(mnData d1, mnData d2) {
			return Double.compare(d1.mean, d2.mean);
		}
	}
}
