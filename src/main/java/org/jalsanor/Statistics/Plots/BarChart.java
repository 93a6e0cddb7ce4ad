package org.jalsanor.Statistics.Plots;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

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
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Dialogs.GoodnessOfFit_Dialog;

public class BarChart {
	// Global elements for the class
	private Canvas spCanvas;
	private GraphicsContext gc;
	private GridPane gridPane;
	private Stage bcStage;
	private Stage custStage;
	private NumberAxis yAxis;
	private CategoryAxis xAxis;
	// Default height and width
	private final double defHeight = 400;
	private final double defWidth = 600;
	// Sizing factor - > bar width
	private final double defaultBarRatio = 0.75;
	private double barRatio = defaultBarRatio;
	private double chartLocation;
	// Bar Color
	private final Color defaultBarColor = Color.web("#ADD8E6");
	private Color barColor = defaultBarColor;
	// Title and bar labels
	private Label plotTitle;
	private String[] catLabel;
	private String varLabel;
	private String yFormat;
	private double[] freq;
	private double[] relFreq;
	private double[] obsFreq;
	private WritableImage snapShot;
	private CheckBox doGrid;
	private CheckBox doBorder;
	private NiceNumbers getNice;
	private RadioButton doObsFreq;
	private RadioButton doRelFreq;
	private final String css = StatsHomework.class.getResource("Plots.css").toExternalForm();
	private StyleClass myStyles;
	private Change_Labels changeLabels;
	private Change_Size changeSize;
	private Change_Y changeY;
	
	// Setup bar chart
	public void setupBarChart(DataManager dm) {
		// Pass to a dialog to select the variable, choice of number of categories, and label info
		GoodnessOfFit_Dialog goFD = new GoodnessOfFit_Dialog();
		goFD.ShowGoFDialog(dm, "Display Bar Plot", false, false);
		// If the dialog does not return a run request, no chart window is opened.
		if (!goFD.runAnalysis()) {return;}
		String varName = goFD.getVarName();
		goFD.getNumCats();
		String[] catLab = goFD.getCatLabels();
		double[] obsFreq = goFD.getObsFreq();
		showBarChart(catLab,obsFreq,varName);
	}
	
	// SHOW BAR CHART
	public void showBarChart(String[] catLab, double[] dObsFreq, String varName) {
		// Setup location and stage
		chartLocation = Screen.getPrimary().getVisualBounds().getMaxX()/2 - 531;
		bcStage = new Stage();
		// custStage is created now so that closeUpShop and the Customize menu item can call
		// isShowing before the dialog has ever opened.
		custStage = new Stage();
		// Initialize style class
		myStyles = new StyleClass();
		myStyles.setupDefaultStyle();
		changeLabels = new Change_Labels();
		changeSize = new Change_Size();
		changeY = new Change_Y();
		// Setup data points and labels
		catLabel = catLab;
		// freq starts as the same array as obsFreq. changeFreq later points it at relFreq or back
		// at obsFreq, and drawChart and findMin/findMax always read freq.
		freq = dObsFreq;
		varLabel = varName;
		obsFreq = dObsFreq;
		double totN = 0; for (int i=0;i<obsFreq.length;i++) {totN+=obsFreq[i];}
		// This gives percentages of the total. For example, counts {2,3,5} give a total of 10 and
		// relative values {20,30,50}. If every count is zero, each entry is 0/0, which is NaN.
		relFreq = new double[obsFreq.length]; for (int i=0;i<obsFreq.length;i++) {relFreq[i] = obsFreq[i]/totN*100;}
		// Set the basics for the grid
		gridPane = new GridPane();
		gridPane.setPadding(new Insets(10,20,20,20));
		gridPane.getStyleClass().add("pane");
		// Add title for the plot
		plotTitle = new Label("Bar Plot");
		GridPane.setHalignment(plotTitle, HPos.CENTER);
		plotTitle.setPadding(new Insets(10,0,10,0));
		plotTitle.setStyle(myStyles.getCssTitle());
		// Add axes
		//   --> Find good min max
		getNice = new NiceNumbers();
		getNice.FindNiceNumbers(findMin(), findMax());
		// Auto-ranging is off so the axis keeps the bounds from NiceNumbers instead of ranging on
		// its own.
		yAxis = new NumberAxis(getNice.getScaleMin(),getNice.getScaleMax(),getNice.getScaleInc());
		yAxis.setAutoRanging(false);
		yAxis.setSide(Side.LEFT);
		// drawChart uses the y-axis display positions directly as canvas pixel rows, so the axis
		// height is pinned to the canvas height (400) to keep the bars and tick marks lined up.
		yAxis.setMinHeight(defHeight);
		yAxis.setMaxHeight(defHeight);
		yAxis.setPrefWidth(75);
        yAxis.setLabel("Frequency");
        yFormat = getNice.getNumFormat();
        // The following allows the number to be well formatted
        yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis){
        	@Override public String toString(Number number) {
        		return String.format(yFormat, number);
        	}
        });
        yAxis.setStyle(myStyles.getCssyAxis());
        // The axes are laid out so their sizes and display positions are current.
        yAxis.layout();
        // X-axis is a category axis
        ObservableList<String> categories = FXCollections.observableArrayList();
        for (int i=0;i<catLabel.length;i++) {categories.add(catLabel[i]);}
        xAxis = new CategoryAxis(categories);
        xAxis.setAutoRanging(true);
		xAxis.setSide(Side.BOTTOM);
		// The x-axis width is pinned to the canvas width (600) for the same reason: a category's
		// display position is used as a canvas x coordinate.
		xAxis.setMinWidth(defWidth);
		xAxis.setMaxWidth(defWidth);
		xAxis.setLabel(varLabel);
		xAxis.setStyle(myStyles.getCssxAxis());
        xAxis.layout();
		// Add canvas to hold plot
		spCanvas = new Canvas(defWidth,defHeight);
		gc = spCanvas.getGraphicsContext2D();
		// Add to the grid
		gridPane.add(plotTitle,0,0,2,1);
		gridPane.add(yAxis,0,1);
		gridPane.add(spCanvas,1,1);
		gridPane.add(xAxis,1,2);
		// Write to the pane
		ScrollPane scrollPane = new ScrollPane(gridPane);
		// Add menubar to window
		MenuBar menubar = new MenuBar();
		Menu options = new Menu("Options");
		MenuItem saveImage = new MenuItem("Save Image to a File");
		MenuItem copyImage = new MenuItem("Copy Image to the ClipBoard");
		MenuItem openCustomize = new MenuItem("Customize the Chart");
		SeparatorMenuItem separator = new SeparatorMenuItem();
		MenuItem closeMenu = new MenuItem("Close This Window");
		options.getItems().addAll(saveImage,copyImage,openCustomize,separator,closeMenu);
		menubar.getMenus().add(options);
		// Add menu and gridPane to VBox
		VBox vbox = new VBox();
		vbox.getChildren().add(menubar);
		vbox.getChildren().add(scrollPane);
		// Add the VBox to the Scene
		Scene myScene = new Scene(vbox);
		myScene.getStylesheets().add(css);
		// Add checkboxes
		doGrid = new CheckBox("Display Grid Lines");
		doBorder = new CheckBox("Add Border to Bars");
		doGrid.setSelected(true);
		doBorder.setSelected(true);
		// ESCAPE key to close the window
		myScene.setOnKeyReleased(event->{
			// The key is matched by its KeyCode name.
			if (event.getCode().toString().equals("ESCAPE")) {closeUpShop();}
		});
		// Handle closing stage - - > both the X and the option in the menubar
		closeMenu.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent e) {closeUpShop();}
		});
		// The close request is consumed so the window is closed through closeUpShop, which also
		// closes the Customize stage and the helper dialogs.
		bcStage.setOnCloseRequest((evt)->{
			evt.consume(); closeUpShop();
		});
		// Save Image to a writable image
		saveImage.setOnAction((v)->{
			// Only the grid pane is captured, so the saved image has the plot without the menu
			// bar.
			snapShot = gridPane.snapshot(new SnapshotParameters(), null);
			FileChooser saveFile = new FileChooser();
			saveFile.setTitle("Save Output");
			FileChooser.ExtensionFilter imageOnly = new FileChooser.ExtensionFilter("PNG", "*.png");
			saveFile.getExtensionFilters().add(imageOnly);
			File MyImage = saveFile.showSaveDialog(null);
			// Nothing to save if the dialog was cancelled
			if (MyImage == null) {return;}
			try {ImageIO.write(SwingFXUtils.fromFXImage(snapShot,null), "png", MyImage);
			} catch (IOException e) {
			}
		});
		// Copy image to Clipboard
		copyImage.setOnAction((v)->{
			// Copy image to ClipBoard
			Clipboard clipboard = Clipboard.getSystemClipboard();
			ClipboardContent cContent = new ClipboardContent();
			snapShot = gridPane.snapshot(new SnapshotParameters(), null);
			cContent.putImage(snapShot);
			clipboard.setContent(cContent);
		});
		// Customize the chart
		openCustomize.setOnAction((v)->{
			// This keeps a second Customize window from opening while one is already showing.
			if (!custStage.isShowing()) {customizeChart();}
		});
		// Small touches to the stage
		bcStage.setScene(myScene);
		bcStage.setTitle("Bar Plot");
		bcStage.setResizable(true);
		// Show the stage
		bcStage.show();
		// The x position is set after show, and again after every later show.
		bcStage.setX(chartLocation);
		// Draw Bar Chart
		drawChart();
		// Immediately show the customize dialog
		customizeChart();
	}
	
	// CLOSE UP SHOP
	private void closeUpShop() {
		bcStage.close();
	    if (custStage.isShowing()) custStage.close();
	    myStyles.closeWindow();
	    changeLabels.closeWindow();
	    changeSize.closeWindow();
	    changeY.closeWindow();
	}
	
	// DRAW CHARTS
	private void drawChart() {
	    int numBars = catLabel.length;
		// Clear
		gc.clearRect(0, 0, spCanvas.getWidth(), spCanvas.getHeight());
		// Find y-axis starting position (bottom of plot)
		double yCurrent = yAxis.getLowerBound();
		double yInc = yAxis.getTickUnit();
		// Draw grid lines
		if (doGrid.isSelected()) {
			gc.setLineWidth(1.0); gc.setStroke(Color.SILVER); 
			gc.setLineDashes(5); gc.setLineDashOffset(2.0);
			// The first line is drawn one tick above the lower bound, so no grid line covers the
			// x-axis. The loop ends at the first tick at or above the upper bound, so the tick
			// unit must be positive for it to stop.
			do {
				yCurrent = yCurrent + yInc;
				double ypos = yAxis.getDisplayPosition(yCurrent);
				gc.strokeLine(0, ypos, spCanvas.getWidth(), ypos);
			} while(yCurrent<yAxis.getUpperBound());
		}
		// Find the height of the x-axis (bottom of bars)
		double xWidth = xAxis.getWidth();
		double yHeight = yAxis.getHeight();
		// Find the width of the bars based on axis width and number of bars, multiplied by the bar ratio to leave space between
		double barW = (xWidth*barRatio)/numBars;
		// Draw bars -- > fill and border
		
		for (int i=0;i<numBars;i++) {
			double yPos = yAxis.getDisplayPosition(freq[i]); // Top of bar
			
			// The category axis gives the centre of each category, so half a bar width is
			// subtracted to get the left edge.
			double xPos = xAxis.getDisplayPosition(catLabel[i])-barW/2; // Beginning of the bar
			// The bar height runs from the bottom of the axis, not from the position of zero, so
			// every bar starts at the lower edge of the plot even when the lower bound is not
			// zero.
			double barH = yHeight - yPos; // Height of the bar
			gc.setFill(barColor);
			gc.fillRect(xPos, yPos, barW, barH);
			// Only the left, top and right edges are drawn. The bottom edge is left to the axis.
			if (doBorder.isSelected()) {
				gc.setStroke(Color.BLACK);
				// The grid leaves a dash pattern on the GraphicsContext, so it is cleared here to
				// draw solid borders.
				gc.setLineDashes(0);
				gc.strokeLine(xPos, yPos, xPos, yHeight);
				gc.strokeLine(xPos, yPos, xPos+barW, yPos);
				gc.strokeLine(xPos+barW, yPos, xPos+barW, yHeight);
			}
		}
	}
	
	// CHANGE FRQs
	private void changeFreq() {
		// This is only reached from the radio button handlers, so doRelFreq always exists here.
		if (doRelFreq.isSelected()) {
			freq = relFreq;
			yAxis.setLabel("Relative Frequency (%)");
		} else {
			freq = obsFreq;
			yAxis.setLabel("Frequency");
		}
		// Reset range
		getNice.FindNiceNumbers(findMin(), findMax());
		yAxis.setLowerBound(getNice.getScaleMin());
		yAxis.setUpperBound(getNice.getScaleMax());
		yAxis.setTickUnit(getNice.getScaleInc());
		yFormat = getNice.getNumFormat();
		yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis){
	        	@Override public String toString(Number number) {
	        		return String.format(yFormat, number);
	        	}
	        });
        yAxis.layout();
        // Redraw chart
        bcStage.close();
        bcStage.show();
        bcStage.setX(chartLocation);
        drawChart();
	}
	
	// Customize the bar chart
	private void customizeChart() {
		// Title
		Label title = new Label("Customize the Bar Chart");
		HBox titleBox = new HBox();
		titleBox.setAlignment(Pos.CENTER);
		title.getStyleClass().add("dialogTitle");
		titleBox.getChildren().add(title);
		// Add the box to a vbox
		VBox customizeBox = new VBox(10);
		customizeBox.setAlignment(Pos.TOP_LEFT);
		customizeBox.setPadding(new Insets(10,10,10,10));
		customizeBox.setMinWidth(300);
		Separator sep1 = new Separator();
		customizeBox.getChildren().addAll(titleBox,sep1);
		// Change bar color
		HBox colorBox = new HBox(5);
		Label colorLabel = new Label("Bar Color: ");
		ColorPicker colorPicker = new ColorPicker(barColor);
		colorBox.getChildren().addAll(colorLabel,colorPicker);
		Separator sep2 = new Separator();
		customizeBox.getChildren().addAll(colorBox,sep2);
		// Change bar width
		Label widthLabel = new Label("Bar Width:");
		Slider widthSlider = new Slider();
		widthSlider.setMin(0.1);
		widthSlider.setMax(1.0);
		widthSlider.setValue(barRatio);
		widthSlider.setShowTickMarks(true);
		widthSlider.setShowTickLabels(true);
		widthSlider.setMajorTickUnit(0.1);
		widthSlider.setBlockIncrement(0.1);
		widthSlider.setMinorTickCount(5);
		widthSlider.setSnapToTicks(true);
		Separator sep3 = new Separator();
		customizeBox.getChildren().addAll(widthLabel,widthSlider,sep3);
		// Display observed or relative frequencies
		doObsFreq = new RadioButton("Display Frequencies");
		doRelFreq = new RadioButton("Display Relative Frequencies");
		doObsFreq.setSelected(true);
		ToggleGroup obsRel = new ToggleGroup();
		doObsFreq.setToggleGroup(obsRel);
		doRelFreq.setToggleGroup(obsRel);
		// Resize Chart, Change Titles/Labels, Rescale Y & Change Fonts
		Button doResize = new Button("Resize Chart");
		Button doTitles = new Button("Change Title/Labels");
		Button doChangeY = new Button ("Rescale Y");
		Button doFontStyle = new Button("Change Fonts");
		GridPane sizePane = new GridPane();
		sizePane.setHgap(10); sizePane.setVgap(5);
		sizePane.add(doResize,0,0);
		sizePane.add(doTitles,1,0);
		sizePane.add(doChangeY,0,1);
		sizePane.add(doFontStyle,1,1);
		Separator sep4 = new Separator();
		customizeBox.getChildren().addAll(doObsFreq,doRelFreq,doGrid,doBorder,sizePane,sep4);
		// RESTORE, CLOSE
		HBox finishBox = new HBox(10);
		Button reDo = new Button("Restore Default");
		Button close = new Button("Close");
		finishBox.setAlignment(Pos.CENTER);
		finishBox.setPadding(new Insets(10,5,10,5));
		finishBox.getChildren().addAll(reDo,close);
		customizeBox.getChildren().add(finishBox);
		// Build the scene
		Scene customizeScene = new Scene(customizeBox);
		customizeScene.getStylesheets().add(css);
		// Each call builds a new dialog and a new Stage, and the radio buttons start again with
		// Frequencies selected.
		custStage = new Stage();
		custStage.setTitle("Customize");
		custStage.setScene(customizeScene);
		custStage.show();
		// The dialog is placed 10 pixels to the right of the chart stage, which requires the chart
		// stage to be showing already.
		custStage.setX(bcStage.getX() + bcStage.getWidth() +10);
		// Color Picker
		colorPicker.setOnAction(new EventHandler() {
			public void handle(Event t) {
				barColor = colorPicker.getValue(); drawChart();
			}
		});
		// Width
		widthSlider.valueProperty().addListener(new ChangeListener<Number>() {
			@Override public void changed(ObservableValue<? extends Number> observable,Number oldValue, Number newValue) {
				barRatio = newValue.doubleValue();
				drawChart();
			}
		});
		// Change y scale
		doChangeY.setOnAction((v)->{
			changeY();
		});
		// Resize chart
		doResize.setOnAction((v)->{
			changeSize();
		});
		// Change labels
		doTitles.setOnAction((v)->{
			changeLabels();
		});
		// Close customize dialog
		close.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent evt) {
					custStage.close();
			}
		});
		// Border
		doBorder.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent e) {
				drawChart();
			}
		});
		// Display counts and relative frequencies
		doObsFreq.setOnAction((v)->{ changeFreq();});
		doRelFreq.setOnAction((v)->{ changeFreq(); });
		// Grid
		doGrid.setOnAction((v)->{ drawChart(); });
		// ESCAPE key to close the window
		customizeScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent keyEvt) {
				if (keyEvt.getCode().toString().equals("ESCAPE")) custStage.close();
			}
		});	
		// Change the fonts
		doFontStyle.setOnAction((v)->{
			myStyles.ChangeFonts(false, bcStage);
			if (myStyles.madeChanges()) {
				plotTitle.setStyle(myStyles.getCssTitle());
				xAxis.setStyle(myStyles.getCssxAxis());
				xAxis.layout();
				yAxis.setStyle(myStyles.getCssyAxis());
				yAxis.layout();
				bcStage.close();
				bcStage.show();
				drawChart();
			}
		});
		// Restore default
		reDo.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent evt) {
				// Reset variables to defaults
				barColor = defaultBarColor;
				barRatio = defaultBarRatio;
				doBorder.setSelected(true);
				doGrid.setSelected(true);
				doObsFreq.setSelected(true);
				freq = obsFreq;
				// Reset defaults to dialog box
				colorPicker.setValue(defaultBarColor);
				widthSlider.setValue(defaultBarRatio);
				// Reset the default fonts
				myStyles.setupDefaultStyle();
				// Min max range
				getNice.FindNiceNumbers(findMin(), findMax());
				yAxis.setLowerBound(getNice.getScaleMin());
				yAxis.setUpperBound(getNice.getScaleMax());
				yAxis.setTickUnit(getNice.getScaleInc());
				// Ideal sizing if changes have been made
				xAxis.setMinWidth(defWidth);
				xAxis.setMaxWidth(defWidth);
	    		yAxis.setMinHeight(defHeight);
	    		yAxis.setMaxHeight(defHeight);
	    		// The following allows the number to be well formatted
				yFormat = getNice.getNumFormat();
		        yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis){
		        	@Override public String toString(Number number) {
		        		return String.format(yFormat, number);
		        	}
		        });
		        xAxis.setStyle(myStyles.getCssxAxis());
		        yAxis.setStyle(myStyles.getCssyAxis());
		        xAxis.layout();
		        yAxis.layout();
				// Reset size of canvas, both custom and default get set to the default
				double xSize = defWidth; double ySize = defHeight;
				spCanvas.setWidth(xSize);spCanvas.setHeight(ySize);
				bcStage.close();
				bcStage.show();
				bcStage.setX(chartLocation);
				custStage.setX(bcStage.getX()+bcStage.getWidth()+10);
				// reset labels to the default
				xAxis.setLabel(varLabel);
		    	yAxis.setLabel("Frequency"); 
		    	plotTitle.setText("Bar Plot");
		    	plotTitle.setStyle(myStyles.getCssTitle());
		    	// Redraw plot
	    		drawChart();
			}
		});
		return;
	}
	
	// Find min and max of data
	private double findMin() {
		// With an empty freq array, findMin returns 999999999 and findMax returns -999999999.
		double dataMin = 999999999; 
		for (int i=0;i<freq.length;i++) {if (freq[i]<dataMin) {dataMin = freq[i];}}
		return dataMin;
	}
	private double findMax() {
		double dataMax = -999999999; 
		for (int i=0;i<freq.length;i++) {if (freq[i]>dataMax) {dataMax = freq[i];}}
		return dataMax;
	}
	
	// Change Y
	private void changeY() {
		changeY.changeY(yAxis, yFormat, findMin(), findMax(), bcStage);
		changeY.showDialog();
		if (changeY.madeChanges()) {
			// String formatting
			yAxis = changeY.getYAxis();
			yFormat = changeY.getYFormat();
			bcStage.close();
			bcStage.show();
			bcStage.setX(chartLocation);
			// Redraw plot
			drawChart();
		}
		
	}
	
	// Change size of the chart
	private void changeSize() {
		changeSize.changeSize(xAxis, yAxis, spCanvas, bcStage, defWidth, defHeight);
		changeSize.showDialog();
		if (changeSize.madeChanges()) {
			// The axes and canvas returned by the dialog replace the fields, so later drawing uses
			// the new sizes.
			yAxis = changeSize.getYAxisN();
			xAxis = changeSize.getXAxisC();
			spCanvas = changeSize.getCanvas();
			bcStage.close();
			bcStage.show();
			bcStage.setX(chartLocation);
			// Redraw plot
			drawChart();
			// Adjust custom stage
			custStage.setX(bcStage.getX() + bcStage.getWidth() +10);
		}
		return;
	}
	
	// Change labels
	private void changeLabels() {
		ArrayList<String> theLabels = new ArrayList<String>();
		ArrayList<String> theTitles = new ArrayList<String>();
		// The entries go in the order title, X, Y. The edited labels are read back by index in
		// that same order.
		theLabels.add("Plot/chart title: "); theTitles.add(plotTitle.getText());
		theLabels.add("Label for X: "); theTitles.add(xAxis.getLabel());
		theLabels.add("Label for Y: "); theTitles.add(yAxis.getLabel());
		changeLabels.changeLabels(theLabels, theTitles, bcStage);
		changeLabels.showDialog();
		if (changeLabels.madeChanges()) {
			if (changeLabels.restoreDefaults()) {
				// These are the same defaults that showBarChart sets.
				xAxis.setLabel(varLabel); yAxis.setLabel("Frequency"); plotTitle.setText("Bar Plot");
			} else {
				theTitles = changeLabels.getLabels();
				plotTitle.setText(theTitles.get(0)); xAxis.setLabel(theTitles.get(1)); yAxis.setLabel(theTitles.get(2));
			}
			bcStage.close();
			bcStage.show();
			bcStage.setX(chartLocation);
			// Redraw plot
			drawChart();
		}
	}
}
