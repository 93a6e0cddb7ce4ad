/*
 * Draws a stacked bar chart of a two-way frequency table in its own JavaFX window, with a second
 * window for customizing it. setupSBarChart gathers the table through a contingency dialog and
 * passes it to showSBarChart. showSBarChart derives column percentages, builds the axes, two
 * canvases and menus, then calls drawChart and opens the customize window. Each control handler
 * changes shared fields (the working labels, counts, the freq array in use, the colour array and
 * the axes) and then calls drawChart, which paints segments from freq and redraws the legend. The
 * orig fields keep the table as passed, so the reverse and restore actions can rebuild the working
 * copies from them.
 */
package org.jalsanor.Statistics.Plots;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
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
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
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
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.StringUtils;
import org.jalsanor.Dialogs.Contingency_Dialog;

public class StackedBarChart {
	
	/**
	 * bcCanvas holds the bars and sits beside yAxis and above xAxis in chartPane; lgCanvas, to its
	 * right, holds the legend. drawChart maps values to pixels through the axes' display
	 * positions, so the canvas and the axes must keep matching sizes.
	 */
	private Canvas bcCanvas, lgCanvas;
	private GraphicsContext bcContext, lgContext;
	private GridPane chartPane;
	private Stage bcStage, custStage;
	private NumberAxis yAxis;
	private CategoryAxis xAxis;
	private ObservableList<String> xCats;
	/**
	 * Default plot area in pixels: the yAxis and canvas heights use defHeight, and the xAxis and
	 * canvas widths use defWidth. Restore Default puts these back.
	 */
	private final double defHeight = 450.0;
	private final double defWidth = 350.0;
	private final double legendWidth = 160.0;
	/**
	 * Share of the x axis width filled by bars; the rest is gap. With width 350 and 2 columns,
	 * each bar is 350 * 0.85 / 2 = 148.75 pixels wide.
	 */
	private final double defaultBarRatio = 0.85;
	private double barRatio = defaultBarRatio;
	private double chartLocation;	
	/**
	 * barColor is the palette in use, indexed by row (one entry per stacked segment and legend
	 * entry). It refers to defColor or altColor depending on the alternative colours box, and the
	 * colour pickers write into it.
	 */
	private Color[] barColor, defColor, altColor;
	private Label plotTitle;
	/**
	 * The orig fields hold the table as passed in. The unprefixed copies are what gets drawn, and
	 * they may be transposed by reverseVariables or renamed through changeLabels.
	 */
	private String[] origColLabel, origRowLabel, colLabel, rowLabel;
	private String origColName, origRowName, colName, rowName, yFormat;
	/**
	 * All arrays are indexed [column][row]. freq holds no data of its own but points to obsFreq or
	 * relFreq2, whichever the radio buttons select. relFreq2 holds each cell as a percentage of
	 * its column total.
	 */
	private double[][] origFreq, freq, obsFreq, relFreq2;
	private double[] colTotal, rowTotal;
	private double freqTotal;
	/**
	 * While the variables are reversed, numCols and numRows hold origNumRows and origNumCols
	 * respectively.
	 */
	private int origNumCols, origNumRows, numCols, numRows;
	private WritableImage snapShot;
	private NiceNumbers getNice;
	private RadioButton doObsFreq, doRelFreq2;
	private CheckBox doBorder, altColors;
	private String css = StatsHomework.class.getResource("Plots.css").toExternalForm();
	private StyleClass myStyles;
	private Change_Labels changeLabels;
	private Change_Size changeSize;
	private Change_X changeX;
	private Change_Y changeY;
	private ColorPicker[] colPick;
	/**
	 * Row index of the colour picker last pressed or changed; it also serves as the loop counter
	 * while pickers are built.
	 */
	private int pickNum;
	/**
	 * True while the table is shown transposed; customizeChart reads it to set the reverse box
	 * whenever that window is rebuilt.
	 */
	private boolean reversed;
	
	/**
	 * Asks for the two variables through a contingency dialog and returns without drawing when the
	 * analysis is not run. Otherwise the dialog's labels, counts and variable names go straight to
	 * showSBarChart.
	 */
	public void setupSBarChart(DataManager dataMgr, Output output) {
		Contingency_Dialog contDialog = new Contingency_Dialog();
		contDialog.ShowContingencyDialog(dataMgr,false, false);
		if (!contDialog.runAnalysis()) return;
		String colName = contDialog.getColName();
		String rowName = contDialog.getRowName();
		showSBarChart(contDialog.getColLabels(), contDialog.getRowLabels(),
				contDialog.getObsFreq(), colName, rowName, output);
	}
	
	/**
	 * defColor and altColor are the two palettes the alternative colours box switches between;
	 * barColor starts as the default set.
	 */
	private void setDefaultColors() {
		DefaultColors dc = new DefaultColors();
		barColor = dc.getColors();
		defColor = dc.getColors();
		altColor = dc.getColorsR();
		
	}

	/**
	 * Builds both windows from scratch, so each call resets all state. origFreq must be indexed
	 * [column][row], with origColLabel.length columns and origRowLabel.length rows.
	 */
	public void showSBarChart(String[] origColLabel, String[] origRowLabel, double[][] origFreq,
			String origColName, String origRowName, Output output) {
		setDefaultColors();
		this.origColLabel = origColLabel;
		this.origRowLabel = origRowLabel;
		this.origFreq = origFreq;
		this.origColName = origColName;
		this.origRowName = origRowName;
		custStage = new Stage();
		bcStage = new Stage();
		myStyles = new StyleClass();
		myStyles.setupDefaultStyle();
		changeLabels = new Change_Labels();
		changeSize = new Change_Size();
		changeX = new Change_X();
		changeY = new Change_Y();
		doBorder = new CheckBox("Add Border to the Bars");
		altColors = new CheckBox("Use Alternative Colors");
		// Places the chart window 485 pixels left of screen centre. On a screen whose usable area
		// ends at x = 1920, that is 960 - 485 = 475.
		double screenEdge = Screen.getPrimary().getVisualBounds().getMaxX();
		double screenCenter = screenEdge / 2.0;
		double centerPlot = screenCenter - 485.0;
		chartLocation = centerPlot;

		
		colName = this.origColName;
		rowName = this.origRowName;
		colLabel = Arrays.copyOf(this.origColLabel, this.origColLabel.length);
		rowLabel = Arrays.copyOf(this.origRowLabel, this.origRowLabel.length);
		numCols = colLabel.length;
		numRows = rowLabel.length;
		origNumCols = numCols;
		origNumRows = numRows;

		freqTotal = 0.0;

		obsFreq = new double[numCols][numRows];
		freq = new double[numCols][numRows];
		relFreq2 = new double[numCols][numRows];
		colTotal = new double[numCols];
		rowTotal = new double[numRows];
		
		// The label arrays are allocated again here and refilled from the originals inside the
		// loop below.
		colLabel = new String[numCols];
		rowLabel = new String[numRows];

		for (int row = 0; row < numRows; row++) {
			rowTotal[row] = 0.0;
		}

		// One pass fills obsFreq and accumulates the column totals, row totals and grand total
		// together.
		for (int col = 0; col < numCols; col++) {
			colTotal[col] = 0.0;
			colLabel[col] = this.origColLabel[col];
			for (int row = 0; row < numRows; row++) {
				obsFreq[col][row] = this.origFreq[col][row];
				colTotal[col] = colTotal[col] + obsFreq[col][row];
				rowLabel[row] = this.origRowLabel[row];
				rowTotal[row] = rowTotal[row] + obsFreq[col][row];
				freqTotal = freqTotal + obsFreq[col][row];
			}
		}

		// Percentages are taken within each column, so every bar stacks to 100. A column with
		// counts 3 and 1 has total 4, giving 75 and 25.
		for (int col = 0; col < numCols; col++) {
			for (int row = 0; row < numRows; row++) {
				relFreq2[col][row] = (obsFreq[col][row] / colTotal[col]) * 100.0;
				freq[col][row] = relFreq2[col][row];
			}
		}
		
		chartPane = new GridPane();
		chartPane.setPadding(new Insets(10.0, 20.0, 20.0, 20.0));
		chartPane.getStyleClass().add("pane");
		plotTitle = new Label("Stacked Bar Chart");
		GridPane.setHalignment(plotTitle, HPos.CENTER);
		plotTitle.setPadding(new Insets(10.0, 0.0, 25.0, 0.0));
		plotTitle.setStyle(myStyles.getCssTitle());
		getNice = new NiceNumbers();
		// Proportions are the default view, so the y axis starts fixed at 0 to 100 in steps of 10
		// with auto ranging off. NiceNumbers supplies only the tick label format here.
		getNice.FindNiceNumbers(0.0, 100.0);
		yAxis = new NumberAxis(0.0, 100.0, 10.0);
		yAxis.setAutoRanging(false);
		yAxis.setAnimated(false);
		yAxis.setSide(Side.LEFT);
		yAxis.setMinHeight(defHeight);
		yAxis.setMaxHeight(defHeight);
		yAxis.setMinWidth(75.0);
		yAxis.setLabel("Proportion");
		yFormat = getNice.getNumFormat();
		// The formatter reads the yFormat field on every call, so when changeY stores a new format
		// the tick labels follow it.
		yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
		    @Override public String toString(Number object) {
		        return String.format(yFormat, object);
		    };
		});
		yAxis.setStyle(myStyles.getCssyAxis());
		yAxis.layout();
		// xCats holds one category per column, in column order. drawChart centres each bar on the
		// display position of its label, so the labels must stay in step with colLabel.
		xCats = FXCollections.observableArrayList();
		for (int col = 0; col < numCols; col++) {
			xCats.add(colLabel[col]);
		}
		xAxis = new CategoryAxis(xCats);
		xAxis.setAutoRanging(true);
		xAxis.setAnimated(false);
		xAxis.setSide(Side.BOTTOM);
		xAxis.setMinWidth(defWidth);
		xAxis.setMaxWidth(defWidth);
		xAxis.setLabel(colName);
		xAxis.setStyle(myStyles.getCssxAxis());
		xAxis.layout();		
		bcCanvas = new Canvas(defWidth, defHeight);
		bcContext = bcCanvas.getGraphicsContext2D();
		lgCanvas = new Canvas(legendWidth, defHeight);
		lgContext = lgCanvas.getGraphicsContext2D();

		// Grid layout: the title spans row 0; the y axis and bar canvas share row 1, with the
		// legend canvas in column 2; the x axis sits under the canvas in row 2.
		chartPane.add(plotTitle, 0, 0, 2, 1);
		chartPane.add(yAxis, 0, 1);
		chartPane.add(bcCanvas, 1, 1);
		chartPane.add(xAxis, 1, 2);
		chartPane.add(lgCanvas, 2, 1);

		ScrollPane chartScroll = new ScrollPane(chartPane);
		MenuBar hwMenu = new MenuBar();
		Menu imageMenu = new Menu("Image Options");
		MenuItem saveImage = new MenuItem("Save Image to a File");
		MenuItem copyClip = new MenuItem("Copy Image to the ClipBoard");
		MenuItem custom = new MenuItem("Customize the Chart");
		SeparatorMenuItem imageExit = new SeparatorMenuItem();
		MenuItem iExit = new MenuItem("Close This Window");
		imageMenu.getItems().addAll(saveImage, copyClip, custom, imageExit, iExit);
		hwMenu.getMenus().add(imageMenu);
		Label toUse = new Label("Display:  ");
		doObsFreq = new RadioButton("Frequencies");
		doRelFreq2 = new RadioButton("Proportions");
		ToggleGroup chartToUse = new ToggleGroup();
		doObsFreq.setToggleGroup(chartToUse);
		doRelFreq2.setToggleGroup(chartToUse);
		doRelFreq2.setSelected(true);
		HBox toUse1 = new HBox(5.0);
		toUse1.getChildren().addAll(toUse, doRelFreq2, doObsFreq);
		toUse1.setAlignment(Pos.CENTER);
		toUse1.setPadding(new Insets(10.0, 0.0, 10.0, 0.0));
		VBox chartMain = new VBox();
		chartMain.getChildren().addAll(hwMenu, chartScroll, toUse1);

		Scene myChart = new Scene(chartMain);
		myChart.getStylesheets().add(css);

		// Both image actions snapshot the whole chartPane, so the title, axes and legend are
		// included.
		saveImage.setOnAction(event -> {
			snapShot = chartPane.snapshot(new SnapshotParameters(), null);
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle("Save Output");
			FileChooser.ExtensionFilter imageFilter = new FileChooser.ExtensionFilter("PNG", "*.png");
			fileChooser.getExtensionFilters().add(imageFilter);
			File selectedFile = fileChooser.showSaveDialog(null);
			// The dialog returns null when cancelled
			if (selectedFile == null) {
				return;
			}
			try {
				ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", selectedFile);
			} catch (IOException e) {
				// Do nothing;
			}
		});
		copyClip.setOnAction(event -> {
			Clipboard clip = Clipboard.getSystemClipboard();
			ClipboardContent clipCont = new ClipboardContent();
			snapShot = chartPane.snapshot(new SnapshotParameters(), null);
			clipCont.putImage(snapShot);
			clip.setContent(clipCont);
		});
		doObsFreq.setOnAction(event -> { changeFreq(); });
		doRelFreq2.setOnAction(event -> { changeFreq(); });
		// The customize window is built only when it is not already showing, so repeated menu
		// picks do not open copies.
		custom.setOnAction(event -> { if (!custStage.isShowing()) { customizeChart(output); }});
		// Escape anywhere in the chart window closes it together with the helper windows.
		myChart.setOnKeyReleased(event -> { if (event.getCode().toString().equals("ESCAPE")) { closeUpShop(); }});
		iExit.setOnAction(event -> { closeUpShop(); });
		// The close request is consumed, so the window closes only through closeUpShop, which
		// first closes the helper dialogs.
		bcStage.setOnCloseRequest(event -> { event.consume(); closeUpShop(); });	
		bcStage.setScene(myChart);
		bcStage.setTitle("Bar Chart");
		bcStage.setResizable(true);
		// The stage is shown before drawChart runs, because drawChart reads the axes' width,
		// height and display positions from their layout.
		bcStage.show();
		bcStage.setX(chartLocation);
		drawChart();
		customizeChart(output);
	}

	private void closeUpShop() {
		if (custStage.isShowing())  {
			custStage.close();
		}
		myStyles.closeWindow();
		changeLabels.closeWindow();
		changeSize.closeWindow();
		changeX.closeWindow();
		changeY.closeWindow();
		bcStage.close();
	}

	/**
	 * Builds a new customize window on each call. doBorder and altColors are fields created once,
	 * so their state carries over; the reverse box is recreated each time and set from reversed.
	 * Handlers that change the row set or palette rebuild the pickers or the whole window.
	 */
	private void customizeChart(Output output) {
		Label cTitle = new Label("Customize the Bar Chart");
		HBox titleBox = new HBox();
		titleBox.setAlignment(Pos.CENTER);
		cTitle.getStyleClass().add("dialogTitle");
		titleBox.getChildren().add(cTitle);
		VBox chartVBox = new VBox(10.0);
		chartVBox.setAlignment(Pos.TOP_LEFT);
		chartVBox.setPadding(new Insets(10.0, 10.0, 10.0, 10.0));
		chartVBox.setMinWidth(300.0);
		Separator sep1 = new Separator();
		chartVBox.getChildren().addAll(titleBox, sep1);
		GridPane barGrid = new GridPane();
		barGrid.setPadding(new Insets(5.0, 10.0, 5.0, 10.0));
		barGrid.setHgap(5.0);
		barGrid.setVgap(5.0);
		Label[] barLabel = new Label[numRows];
		colPick = new ColorPicker[numRows];
		int useRow = 0;
		pickNum = 0;
		// Each picker sits in grid row pickNum, because useRow and pickNum both start at 0 and
		// rise together. colorChosen relies on this to find which row's colour changed.
		while (pickNum < numRows) {
			barLabel[pickNum] = new Label(rowLabel[pickNum]);
			colPick[pickNum] = new ColorPicker(barColor[pickNum]);
			barGrid.add(barLabel[pickNum], 0, useRow);
			barGrid.add(colPick[pickNum], 1, useRow++);
			colPick[pickNum].setOnMousePressed(mouseHandler);
			colPick[pickNum].setOnAction(colorChosen);
			pickNum++;
		}

		ScrollPane barPane = new ScrollPane(barGrid);
		barPane.setMaxHeight(200.0);
		Separator sep2 = new Separator();
		chartVBox.getChildren().addAll(barPane, sep2);
		CheckBox reverse = new CheckBox("Reverse the Variables");
		reverse.setSelected(reversed);
		Separator rStyle = new Separator();
		Button resizePlot = new Button("Resize");
		Button changeTitles = new Button("Change Title/Labels");
		Button rescaleY = new Button("Rescale Y");
		Button changeFonts = new Button("Change Fonts");
		Button outputData = new Button("Output Frequencies");
		GridPane buttonGrid = new GridPane();
		buttonGrid.setHgap(10.0);
		buttonGrid.setVgap(5.0);
		buttonGrid.add(resizePlot, 0, 0);
		buttonGrid.add(changeTitles, 1, 0);
		buttonGrid.add(rescaleY, 0, 1);
		buttonGrid.add(changeFonts, 1, 1);	
		buttonGrid.add(outputData, 0, 2);
		chartVBox.getChildren().addAll(doBorder, reverse, altColors, buttonGrid, rStyle);
		HBox buttonRow = new HBox(10.0);
		Button defaultChart = new Button("Restore Default");
		Button exitChart = new Button("Close");
		buttonRow.setAlignment(Pos.CENTER);
		buttonRow.setPadding(new Insets(10.0, 5.0, 10.0, 5.0));
		buttonRow.getChildren().addAll(defaultChart, exitChart);
		chartVBox.getChildren().add(buttonRow);

		Scene customScene = new Scene(chartVBox);
		customScene.getStylesheets().add(css);
		custStage = new Stage();
		custStage.setTitle("Customize");
		custStage.setScene(customScene);
		custStage.show();
		// Places the customize window 10 pixels to the right of the chart window.
		custStage.setX(bcStage.getX() + bcStage.getWidth() + 10.0);

		exitChart.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				custStage.close();
			}
		});
		doBorder.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				drawChart();
			}
		});	
		// The customize window is closed and rebuilt so the pickers show the newly selected
		// palette.
		altColors.setOnAction(event -> {
			if (altColors.isSelected()) {
				barColor = altColor;
			} else {
				barColor = defColor;
			}
			drawChart();
			custStage.close();
			customizeChart(output);
		});
		// Pickers for the old row set are removed first, since reversing can change how many rows
		// exist. New ones are then built for the current rowLabel and barColor, with gridRow and
		// pickNum rising together.
		reverse.setOnAction(event -> {
			for (int row = 0; row < numRows; row++) {
				barGrid.getChildren().remove(barLabel[row]);
				barGrid.getChildren().remove(colPick[row]);
			}
			if (reverse.isSelected()) {
				reverseVariables();
			} else {
				restoreVariables();
			}
			int gridRow = 0;
			pickNum = 0;
			while (pickNum < numRows) {
				barLabel[pickNum] = new Label(rowLabel[pickNum]);
				colPick[pickNum] = new ColorPicker(barColor[gridRow]);
				barGrid.add(barLabel[pickNum], 0, gridRow);
				barGrid.add(colPick[pickNum], 1, gridRow++);
				colPick[pickNum].setOnMousePressed(mouseHandler);
				colPick[pickNum].setOnAction(colorChosen);
				pickNum++;
			}
			custStage.close();
			custStage.show();
		});
		customScene.setOnKeyReleased(event -> { if (event.getCode().toString().equals("ESCAPE")) { custStage.close(); }});
		resizePlot.setOnAction(event -> { changeSize(); });
		changeTitles.setOnAction(event -> { changeLabels(); });
		rescaleY.setOnAction(event -> { changeY(); });
		outputData.setOnAction(event -> { outputFreqs(output); });
		// Styles are reapplied to the title and axes, the window reshown and the chart redrawn
		// only when the font dialog reports changes.
		changeFonts.setOnAction(event -> { 
			myStyles.ChangeFonts(true, bcStage);
			if (myStyles.madeChanges()) {
				plotTitle.setStyle(myStyles.getCssTitle());
				xAxis.setStyle(myStyles.getCssxAxis());
				yAxis.setStyle(myStyles.getCssyAxis());
				xAxis.layout();
				yAxis.layout();
				bcStage.close();
				bcStage.show();
				drawChart();
			}
		});
		// Restores the palette, borders, orientation, styles, y scale for the current display
		// mode, default sizes, title, names and labels. Orientation is restored first so that the
		// numCols and numRows used below are the original counts.
		defaultChart.setOnAction(event -> {
			barColor = defColor;
			altColors.setSelected(false);
			doBorder.setSelected(false);
			if (reverse.isSelected()) {
				for (int row = 0; row < numRows; row++) {
					barGrid.getChildren().remove(barLabel[row]);
					barGrid.getChildren().remove(colPick[row]);
				}
				restoreVariables();
				reverse.setSelected(false);
				int gridRow = 0;
				pickNum = 0;
				while (pickNum < numRows) {
					barLabel[pickNum] = new Label(rowLabel[pickNum]);
					colPick[pickNum] = new ColorPicker(barColor[gridRow]);
					barGrid.add(barLabel[pickNum], 0, gridRow);
					barGrid.add(colPick[pickNum], 1, gridRow++);
					colPick[pickNum].setOnMousePressed(mouseHandler);
					colPick[pickNum].setOnAction(colorChosen);
					pickNum++;
				}
				custStage.close();
				custStage.show();
			}
			myStyles.setupDefaultStyle();
			// With frequencies shown, the y range runs from 0 to the scale maximum NiceNumbers
			// derives from the tallest stacked column. With proportions, it is fixed at 0 to 100.
			if (doObsFreq.isSelected()) {
				getNice.FindNiceNumbers(0.0, findMax());
				yAxis.setLowerBound(0.0);
				yAxis.setUpperBound(getNice.getScaleMax());
				yAxis.setTickUnit(getNice.getScaleInc());
			} else {
				yAxis.setLowerBound(0.0);
				yAxis.setUpperBound(100.0);
				yAxis.setTickUnit(10.0);
			}
			// The axes are removed from the grid and added back. Their cells are kept, because
			// GridPane stores row and column as constraints on the node itself.
			chartPane.getChildren().remove(xAxis);
			chartPane.getChildren().remove(yAxis);
			chartPane.getChildren().add(xAxis);
			chartPane.getChildren().add(yAxis);
			bcCanvas.setWidth(defWidth);
			bcCanvas.setHeight(defHeight);
			yAxis.setMinHeight(defHeight);
			yAxis.setMaxHeight(defHeight);
			xAxis.setMinWidth(defWidth);
			xAxis.setMaxWidth(defWidth);
			xAxis.setStyle(myStyles.getCssxAxis());
			yAxis.setStyle(myStyles.getCssyAxis());
			plotTitle.setText("Stacked Bar Plot");
			plotTitle.setStyle(myStyles.getCssTitle());
			rowName = origRowName;
			colName = origColName;			
			xAxis.setLabel(colName);
			for (int col = 0; col < numCols; col++) {
				colLabel[col] = origColLabel[col];
			}
			xCats.remove(0, numCols);
			for (int col = 0; col < numCols; col++) {
				xCats.add(colLabel[col]);
			}
			// Category refresh: auto ranging is turned off while the category list is swapped and
			// the range invalidated, then turned back on and the axis laid out, so display
			// positions match the new labels. The same steps recur wherever labels change.
			xAxis.setAutoRanging(false);
			xAxis.getCategories().remove(0, numCols);
			xAxis.setCategories(xCats);
			xAxis.invalidateRange(xCats);
			xAxis.setAutoRanging(true);
			xAxis.layout();
			// Each picker is reset to the default colour for its row.
			for (int row = 0; row < numRows; row++) {
				rowLabel[row] = origRowLabel[row];
				colPick[row].setValue(barColor[row]);
			}
			bcStage.close();
			bcStage.show();
			bcStage.setX(chartLocation);
			custStage.setX(bcStage.getX() + bcStage.getWidth() + 10.0);
			drawChart();
		});	

	}
	
	/**
	 * Undoes reverseVariables: counts, sizes, names and labels come back from the originals.
	 * obsFreq refers to origFreq itself, and percentages are recomputed per column.
	 */
	private void restoreVariables() {
		reversed = false;
		numCols = origNumCols;
		numRows = origNumRows;
		rowName = origRowName;
		colName = origColName;
		colLabel = Arrays.copyOf(origColLabel, origColLabel.length);
		rowLabel = Arrays.copyOf(origRowLabel, origRowLabel.length);
		obsFreq = new double[numCols][numRows];
		obsFreq = origFreq;
		relFreq2 = new double[numCols][numRows];
		double[] colSum = new double[numCols];
		for (int i = 0; i < numCols; i++) {
			colSum[i] = 0.0;
			for (int j = 0; j < numRows; j++) {
				colSum[i] = colSum[i] + obsFreq[i][j];
			}
		}
		for (int i = 0; i < numCols; i++) {
			for (int j = 0; j < numRows; j++) {
				relFreq2[i][j] = (obsFreq[i][j] / colSum[i]) * 100.0;
			}
		}
		// freq follows whichever display mode is currently selected.
		if (doObsFreq.isSelected()) {
			freq = obsFreq;
		} else {
			freq = relFreq2;
		}
		xCats.remove(0, origNumRows);
		for (int col = 0; col < numCols; col++) {
			xCats.add(colLabel[col]);
		}
		xAxis.setAutoRanging(false);
		xAxis.getCategories().remove(0, origNumRows);
		xAxis.setCategories(xCats);
		xAxis.invalidateRange(xCats);
		xAxis.setAutoRanging(true);
		xAxis.layout();	
		xAxis.setLabel(colName);
		
		if (doObsFreq.isSelected()) {
			double colMax = findMax();
			getNice.FindNiceNumbers(0.0, colMax);
			yAxis.setLowerBound(0.0);
			yAxis.setUpperBound(getNice.getScaleMax());
			yAxis.setTickUnit(getNice.getScaleInc());
		} else {
			yAxis.setLowerBound(0.0);
			yAxis.setUpperBound(100.0);
			yAxis.setTickUnit(10.0);
		}

		yAxis.layout();
		bcStage.close();
		bcStage.show();	
		bcStage.setX(chartLocation);
		drawLegend();
		drawChart();			
	}

	/**
	 * Transposes the table, so the former rows become the bars and the former columns become the
	 * stacked segments and legend entries. With 2 original columns and 3 rows, obsFreq becomes 3
	 * by 2 with obsFreq[j][i] = origFreq[i][j]. Percentages are then taken within each new column.
	 */
	private void reverseVariables() {
		reversed = true;
		numCols = origNumRows;
		numRows = origNumCols;
		rowName = origColName;
		colName = origRowName;
		rowLabel = Arrays.copyOf(origColLabel, origColLabel.length);
		colLabel = Arrays.copyOf(origRowLabel, origRowLabel.length);
		freq = new double[numCols][numRows];
		obsFreq = new double[numCols][numRows];
		for (int i = 0; i < origNumCols; i++) {
			for (int j = 0; j < origNumRows; j++) {
				obsFreq[j][i] = origFreq[i][j];
			}
		}
		relFreq2 = new double[numCols][numRows];
		double[] colSum = new double[numCols];
		for (int i = 0; i < numCols; i++) {
			colSum[i] = 0.0;
			for (int j = 0; j < numRows; j++) {
				colSum[i] = colSum[i] + obsFreq[i][j];
			}
		}
		for (int i = 0; i < numCols; i++) {
			for (int j = 0; j < numRows; j++) {
				relFreq2[i][j] = (obsFreq[i][j] / colSum[i]) * 100.0;
			}
		}
		if (doObsFreq.isSelected()) {
			freq = obsFreq;
		} else {
			freq = relFreq2;
		}
		xCats.remove(0, origNumCols);
		for (int col = 0; col < numCols; col++) {
			xCats.add(colLabel[col]);
		}
		xAxis.setAutoRanging(false);
		xAxis.getCategories().remove(0, origNumCols);
		xAxis.setCategories(xCats);
		xAxis.invalidateRange(xCats);
		xAxis.setAutoRanging(true);
		xAxis.layout();	
		xAxis.setLabel(colName);
		
		// The scale is computed from freq in either mode but applied only when frequencies are
		// shown.
		double colMax = findMax();

		getNice.FindNiceNumbers(0.0, colMax);
		yAxis.setLowerBound(0.0);
		if (doRelFreq2.isSelected()) {		
			yAxis.setUpperBound(100.0);
			yAxis.setTickUnit(10.0);
		} else {
			yAxis.setUpperBound(getNice.getScaleMax());
			yAxis.setTickUnit(getNice.getScaleInc());
		}
		yAxis.layout();
		bcStage.close();
		bcStage.show();	
		bcStage.setX(chartLocation);
		drawChart();	
	}

	/**
	 * Paints each column as a stack of rectangles centred on its category position. tally keeps a
	 * running total, so each segment runs from the top of the one below it to the y display
	 * position of the new total. For example, row 1 = 20 and row 0 = 30 draw segments from 0 to 20
	 * and from 20 to 50. The legend is redrawn last, since labels, names or colours may have
	 * changed.
	 */
	private void drawChart() {
		bcContext.clearRect(0.0, 0.0, bcCanvas.getWidth(), bcCanvas.getHeight());
		int closestCol = numCols;
		double plotWidth = xAxis.getWidth();
		double plotBottom = yAxis.getHeight();
		double barWidth = (plotWidth * barRatio) / (double) closestCol;
		for (int col = 0; col < numCols; col++) {
			double barX = xAxis.getDisplayPosition(colLabel[col]) - (barWidth / 2.0);
			double barY = plotBottom;
			double tally = 0.0;
			// Segments are stacked from the last row at the bottom upwards
			for (int row = numRows - 1; row >= 0; row--) {
				tally = tally + freq[col][row];
				double freqY = yAxis.getDisplayPosition(tally);
				// Canvas y grows downward, so barY - freqY is the positive height between the
				// stack's previous top and its new top.
				double barHeight = barY - freqY;
				bcContext.setFill(barColor[row]);
				bcContext.fillRect(barX, freqY, barWidth, barHeight);
				barY = barY - barHeight;
				// The border outlines each segment's left, top and right edges down to the axis;
				// the bottom edge is left open.
				if (doBorder.isSelected()) {
					bcContext.setStroke(Color.BLACK);
					bcContext.setLineDashes(0.0);
					bcContext.strokeLine(barX, freqY, barX, plotBottom);
					bcContext.strokeLine(barX, freqY, barX + barWidth, freqY);
					bcContext.strokeLine(barX + barWidth, freqY, barX + barWidth, plotBottom);
				}
			}
		}
		drawLegend();
	}

	/**
	 * Draws a framed legend centred vertically on the bar canvas. The box is 30 pixels per row
	 * plus 20, so 3 rows give 110; with the canvas 450 high, the box spans 170 to 280. The
	 * variable name is printed above the box, cut to 18 characters plus an ellipsis when longer.
	 * Each row's swatch and label follow 30 pixels apart, with the swatch centred on the text
	 * baseline.
	 */
	private void drawLegend() {
		lgContext.clearRect(0.0, 0.0, legendWidth, bcCanvas.getHeight());
		double rectSide = 20.0;
		double lineSpace = rectSide + 10.0;
		double boxLeft = 10.0;
		double boxHeight = (lineSpace * (double) numRows) + 20.0;
		double centerY = bcCanvas.getHeight() / 2.0;
		double boxTop = centerY - (boxHeight / 2.0);
		double boxBottom = boxTop + boxHeight;
		double boxRight = legendWidth - 1.0;
		lgContext.setStroke(Color.BLACK);
		lgContext.setFill(Color.BLACK);
		lgContext.setLineDashes(0.0);
		lgContext.setFont(myStyles.getTitleFont());
		String title = StringUtils.truncString(rowName, 18);
		if (rowName.length() > 18) {
			title = title + "...";
		}
		lgContext.fillText(title, boxLeft, boxTop - 12.0);
		lgContext.strokeLine(boxLeft, boxTop, boxLeft, boxBottom);
		lgContext.strokeLine(boxLeft, boxTop, boxRight, boxTop);
		lgContext.strokeLine(boxRight, boxTop, boxRight, boxBottom);
		lgContext.strokeLine(boxLeft, boxBottom, boxRight, boxBottom);
		double nextRect = boxTop + lineSpace;
		for (int row = 0; row < numRows; row++) {
			lgContext.setFill(barColor[row]);
			lgContext.fillRect(boxLeft + 5.0 + 10.0, nextRect - (rectSide / 2.0), rectSide, rectSide);
			lgContext.setStroke(Color.BLACK);
			lgContext.setFill(Color.BLACK);		
			lgContext.setFont(myStyles.getLegendElementFont());
			lgContext.fillText(rowLabel[row], boxLeft + rectSide + 20.0, nextRect);
			nextRect = nextRect + lineSpace;
		}			
	}

	/**
	 * Switches freq between counts and percentages. Counts get a y range from NiceNumbers fitted
	 * to the tallest column; percentages get the fixed 0 to 100 range. The window is reshown and
	 * moved back to chartLocation before redrawing.
	 */
	private void changeFreq() {
		if (doObsFreq.isSelected()) {
			freq = obsFreq;
			yAxis.setLabel("Frequency");
			yAxis.setLowerBound(0.0);
			double colMax = findMax();
			getNice.FindNiceNumbers(0.0, colMax);
			yAxis.setUpperBound(getNice.getScaleMax());
			yAxis.setTickUnit(getNice.getScaleInc());
		}
		if (doRelFreq2.isSelected()) {
			freq = relFreq2;
			yAxis.setLabel("Proportion");
			yAxis.setLowerBound(0.0);
			yAxis.setUpperBound(100.0);
			yAxis.setTickUnit(10.0);
		}			
		yAxis.layout();
		bcStage.close();
		bcStage.show();	
		bcStage.setX(chartLocation);
		drawChart();	
	}
	
	/**
	 * Writes the raw counts, not the percentages, with the current labels to the output buffer.
	 * initOutput must come first and outputBuffer last. The second table starts one line after the
	 * rows the first one used.
	 */
	private void outputFreqs(Output output) {
		output.initOutput();
		int curLine = 1;
		output.centerText(curLine++, "Frequencies Used in Plot");
		curLine++;
		output.printFreqData(curLine, 1, obsFreq, colLabel, rowLabel);
		output.printFreqData(output.getRowsUsed() + 1, 6, obsFreq, colLabel, rowLabel);
		output.drawHLine(output.getRowsUsed() + 1, 0, 79);
		output.outputBuffer();	
	}

	/**
	 * Returns the largest column sum of freq, which is the height of the tallest stack: about 100
	 * in proportion mode. With no columns, it returns the starting value -999999999.0.
	 */
	private double findMax() {
		double colMax = -999999999.0;
		for (int col = 0; col < numCols; col++) {
			double rowTot = 0.0;
			for (int row = 0; row < numRows; row++) {
				rowTot = rowTot + freq[col][row];
			}
			if (rowTot > colMax) {
				colMax = rowTot;
			}
		}
		return colMax;
	}

	/**
	 * Hands the axis, the format and the data range 0 to findMax to the rescale dialog. Only when
	 * it reports changes are the returned axis and format taken and the chart redrawn.
	 */
	private void changeY() {
		changeY.changeY(yAxis, yFormat, 0.0, findMax(), bcStage);
		changeY.showDialog();
		if (changeY.madeChanges()) {
			yAxis = changeY.getYAxis();
			yFormat = changeY.getYFormat();
			bcStage.close();
			bcStage.show();	
			bcStage.setX(chartLocation);
			drawChart();
		}		
	}

	/**
	 * The size dialog may return new axis and canvas objects, which replace the fields before
	 * redrawing. The customize window then moves to stay beside the chart.
	 */
	private void changeSize() {
		changeSize.changeSize(xAxis, yAxis, bcCanvas, bcStage, defWidth, defHeight);
		changeSize.showDialog();
		if (changeSize.madeChanges()) {
			yAxis = changeSize.getYAxisN();
			xAxis = changeSize.getXAxisC();
			bcCanvas = changeSize.getCanvas();
			bcStage.close();
			bcStage.show();	
			bcStage.setX(chartLocation);
			drawChart();
			custStage.setX(bcStage.getX() + bcStage.getWidth() + 10.0);
		}
	}

	/**
	 * Builds parallel name and value lists for the label dialog in a fixed order: title, x label,
	 * y label, bar name, then numCols column labels from index 4 and numRows row labels from index
	 * numCols + 4. With 2 columns and 3 rows, the row labels sit at 6, 7 and 8. Results are read
	 * back by these same indices.
	 */
	private void changeLabels() {
		ArrayList<String> labelNames = new ArrayList<>();
		ArrayList<String> labelText = new ArrayList<>();
		labelNames.add("Plot/chart title: ");
		labelText.add(plotTitle.getText());
		labelNames.add("Label for X: ");
		labelText.add(xAxis.getLabel());
		labelNames.add("Label for Y: ");
		labelText.add(yAxis.getLabel());
		labelNames.add("Label for Bars: ");
		labelText.add(rowName);
		for (int i = 0; i < numCols; i++) {
			labelNames.add("Col #" + (i + 1));
			labelText.add(colLabel[i]);
		}
		for (int i = 0; i < numRows; i++) {
			labelNames.add("Row #" + (i + 1));
			labelText.add(rowLabel[i]);
		}
		changeLabels.changeLabels(labelNames, labelText, bcStage);
		changeLabels.showDialog();
		if (changeLabels.madeChanges()) {
			if (changeLabels.restoreDefaults()) {			
				xAxis.setLabel(colName);
				yAxis.setLabel("Frequency");
				plotTitle.setText("Bar Plot");
				// Default names and labels follow the current orientation, taking the row
				// originals as columns when the table is reversed.
				colName = reversed ? origRowName : origColName;
				rowName = reversed ? origColName : origRowName;
				colLabel = reversed ? Arrays.copyOf(origRowLabel, origRowLabel.length) : Arrays.copyOf(origColLabel, origColLabel.length);
				rowLabel = reversed ? Arrays.copyOf(origColLabel, origColLabel.length) : Arrays.copyOf(origRowLabel, origRowLabel.length);
				xCats.remove(0, numCols);
				for (int col = 0; col < numCols; col++) {
					xCats.add(colLabel[col]);
				}
				xAxis.setAutoRanging(false);
				xAxis.getCategories().remove(0, numCols);
				xAxis.setCategories(xCats);
				xAxis.invalidateRange(xCats);
				xAxis.setAutoRanging(true);
				xAxis.layout();
				xAxis.setLabel(colName);
			} else {
				ArrayList<String> newLabels = changeLabels.getLabels();
				plotTitle.setText(newLabels.get(0));
				colName = newLabels.get(1);
				yAxis.setLabel(newLabels.get(2));
				rowName = newLabels.get(3);
				for (int col = 0; col < numCols; col++) {
					colLabel[col] = newLabels.get(col+4);
				}
				xCats.remove(0, numCols);
				for (int col = 0; col < numCols; col++) {
					xCats.add(colLabel[col]);
				}
				xAxis.setAutoRanging(false);
				xAxis.getCategories().remove(0, numCols);
				xAxis.setCategories(xCats);
				xAxis.invalidateRange(xCats);
				xAxis.setAutoRanging(true);
				xAxis.layout();
				xAxis.setLabel(colName);
				for (int row = 0; row < numRows; row++) {
					rowLabel[row] = newLabels.get(row + numCols + 4);
				}			
			}
			bcStage.close();
			bcStage.show();	
			bcStage.setX(chartLocation);
			drawChart();
		}
	}

	/**
	 * Records which picker was pressed, using its grid row, which equals its row index.
	 */
	EventHandler<MouseEvent> mouseHandler = new EventHandler<MouseEvent>() {
		@Override
		public void handle(MouseEvent event) {
			Object source = event.getSource();
			pickNum = GridPane.getRowIndex(((ColorPicker) source));
		}
	};

	/**
	 * Uses the changed picker's grid row as the row index, stores its colour in barColor, and
	 * redraws the bars and legend.
	 */
	EventHandler<ActionEvent> colorChosen = new EventHandler<ActionEvent>() {
		@Override
		public void handle(ActionEvent event) {
			pickNum = GridPane.getRowIndex((ColorPicker) event.getSource());
			barColor[pickNum] = colPick[pickNum].getValue();
			drawChart();
		}
	};
}
