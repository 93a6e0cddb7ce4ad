package org.jalsanor.Statistics.Plots;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Slider;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Dialogs.MultVar_Dialog;
import org.jalsanor.Statistics.QuantStats;
import org.jalsanor.Statistics.UniStat;

/*
DotPlot provides an interactive display for a dot plot.  Features:

 -- On-screen tool to set bin widths
 -- User controlled symbol size
 -- User controlled symbol color
 -- User controlled symbol type
 -- Explore trimmed means
 */
public class DotPlot
{
	private Canvas dpCanvas;                        // dotPLot
	private GraphicsContext gc;			// Handle to repaint dotPlot 
	private GridPane plotPane;			// Outer pane (Holds dot plot)
	private Label plotTitle;			// and title
	private VBox mainPane;				// Holds menu, plot pane and controls
	private Stage dpStage, custStage;	// Main window, Customize dialog
	private NumberAxis xAxis; 			// x & y axes
	private CategoryAxis yAxis;			// for graph
	private String varLabel;			// for axis
	private String xFormat;				// remember x-axis format
	private final int defHeight = 200;	// remember defaults
	private final int defWidth = 640;
	
	private double [] data;				// Manage data and freqs
	private double [][] limit;	// Lower, upper and mid point of each bin
	private int [] freq;			// associated freqs
	private WritableImage snapShot;		// snapshot of plot to store as img
	private int numBins;			// # bins
	private double symbolSize = 12;		// Size of symbols
	private final Color defaultDotColor = Color.web("#000000");
	private final Color defaultTrimColor = Color.web("#FF0000");
	private Color dotColor = defaultDotColor;		// User selection
	private Color trimColor = defaultTrimColor;	  // trimmed dot color
	private ChoiceBox<String> symbolChoice;
	private int symbolType;
	private int rescaleFactor = 0;
	private final NiceNumbers getNice = new NiceNumbers();
	
	private boolean trimMean;           // false = normal dot plot
	private Label meanLabel;		// Handles for mean labels
	private Label trimmedMeanLabel;	// Handles for trimmed mean labels
	private Label trimmedPLabel;
	private ChoiceBox chooseTrim;
	private int trimNumber = 0;
	
	// Set up styles
        private final String css = StatsHomework.class.getResource("Plots.css").toExternalForm();

        private StyleClass myStyles;

	// Create dialog boxes
	private Change_Labels changeLabels;
	private Change_Size changeSize;
	private Change_X changeX;
	
	/**
	 * Set the symbol type from the symbol choice box and redraw
	 */
	EventHandler<ActionEvent> symbolChosen = new EventHandler<ActionEvent>()
	{
		@Override
		public void handle(ActionEvent event)
		{
			if (symbolChoice.getValue().equals("circle")) symbolType = 1;
			if (symbolChoice.getValue().equals("plus sign")) symbolType = 2;
			if (symbolChoice.getValue().equals("diamond")) symbolType = 3;
			if (symbolChoice.getValue().equals("triangle")) symbolType = 4;
			drawDots();
		}
	};
	
	/**
	 * Sets up a dot plot.  Since the analysis window takes care of setting
	 * up the options, we can be pretty much assured of valid data here.
	 * @param DM -- Project data 
	 */
	public void setupDotPlot(DataManager DM)
	{
		MultVar_Dialog MVD = new MultVar_Dialog();
		MVD.createDialog(DM);
		MVD.showDotPlotDiag();
		if (!MVD.runTheAnalysis()) return;
		ArrayList<String> VarLabels = MVD.getVarLabels();
		// Only the first selected variable is plotted. Returning early when the dialog is not run
		// means no window is created.
		runDotPlot(MVD.getData()[0], VarLabels.get(0), false);	// Single var, not trimmed
	}
	
	/**
	 * Sets up a dot plot to illustrate trimmed mean.  Data are passed by
	 * the analysis window so should be valid.
	 * @param DM -- Project data
	 */
	public void illustrateTrimmedMean(DataManager DM)
	{
		MultVar_Dialog MVD = new MultVar_Dialog();
		MVD.createDialog(DM);
		MVD.showTrimDiag();
		if (!MVD.runTheAnalysis()) return;
		ArrayList<String> VarLabels = MVD.getVarLabels();
		// This is the same as setupDotPlot but opens with the trimmed-mean controls shown.
		runDotPlot(MVD.getData()[0], VarLabels.get(0), true);	// Single var, trim
	}
	
	/**
	 * This is the real procedure.
	 * @param theData -- Single variable to be plotted
	 * @param varLabel -- Associated variable label
	 * @param trimMean -- Shows the trimmed mean controls if true
	 */
	public void runDotPlot(ArrayList<String> theData, String varLabel,
							  boolean trimMean)
	{
		this.trimMean = trimMean;
		
		// Must be sure data are nice
		QuantStats Q = new QuantStats();               // Compute quants
		                                                  // Tame data
		Q.computeQuants(theData);
		// Values above 100000, or a maximum below 1.0e-6, are replaced by tamed data. The nonzero
		// rescaleFactor then makes drawDots print the rescaling note on the plot.
		if ((Q.getMax() > 100000) || (Q.getMax() < 1.0e-6))
		{
			MyDialogs myDialog = new MyDialogs();
			myDialog.Msg(2, "Rescaling Data",
			"Your data contain some really big values.  This procedure " +
			"will rescale your data so that they will display properly in this graph.");
			data = Q.getTamedData(theData);
			rescaleFactor = Q.getRescaleFactor();
		}
		else data = UniStat.getWorkingData(theData);
		// The sort is required. drawDots pairs dots with data[m] in bin order, and the x scale
		// takes data[0] and data[data.length - 1] as the minimum and maximum.
		Arrays.sort(data);		// Sort data
		
		// OK, we have good data.
		this.varLabel = varLabel;
		dpStage = new Stage();		// Set up scene components
		custStage = new Stage();
		myStyles = new StyleClass();
		myStyles.setupDefaultStyle();
		changeLabels = new Change_Labels();
		changeSize = new Change_Size();
		changeX = new Change_X();
			
		// Y-axis must be categorical
		yAxis = new CategoryAxis();
		yAxis.setAutoRanging(true); 
		yAxis.setSide(javafx.geometry.Side.LEFT);
		yAxis.setMinHeight(defHeight);
		yAxis.setMaxHeight(defHeight);
		yAxis.setTickLabelRotation(270);
		yAxis.setMinWidth(10);
		yAxis.setLabel(null);	// will not get used
			  
		// Now define the numeric axis (X)
		getNice.FindNiceNumbers(data[0], 
									  data[data.length - 1]);
		xAxis = new NumberAxis(getNice.getScaleMin(), 
							   getNice.getScaleMax(), 
							   getNice.getScaleInc());
		xAxis.setAutoRanging(false);		
		xAxis.setSide(Side.BOTTOM);
		xAxis.setMinWidth(defWidth);
		xAxis.setMaxWidth(defWidth);
		xAxis.setLabel(this.varLabel);
		xFormat = getNice.getNumFormat();
		xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis)
		{
	 	    @Override public String toString(Number object) 
	 	    {
	 	        // The formatter reads the xFormat field on every call, so changing xFormat later
	 	        // changes the tick labels.
	 	        return String.format(xFormat, object);
	 	    }
		});
		xAxis.setStyle(myStyles.getCssxAxis());
		xAxis.layout();		// Make sure axis components get built
		
		// Now set up the dot plot area and labels
		dpCanvas = new Canvas(defWidth, defHeight);
		gc = dpCanvas.getGraphicsContext2D();
		
		plotTitle = new Label("Dot Plot");
		if (this.trimMean) plotTitle.setText("Dot Plot - Trimmed Mean");
		GridPane.setHalignment(plotTitle, HPos.CENTER);
		plotTitle.setStyle(myStyles.getCssTitle());
		
		plotPane = new GridPane();
		plotPane.setPadding(new Insets(10, 10, 10, 10));
		plotPane.getStyleClass().add("pane");

		plotPane.add(plotTitle, 0, 0, 2, 1);
		plotPane.add(yAxis, 0, 1);
		plotPane.add(dpCanvas, 1, 1);
		plotPane.add(xAxis, 1, 2);
		plotPane.setAlignment(Pos.CENTER);
		ScrollPane sp = new ScrollPane(plotPane);
	
		mainPane = new VBox(10);
		mainPane.setAlignment(Pos.CENTER);
		mainPane.setPadding(new Insets(10,10,10,10));
		
		// Set up the menubar
		MenuBar menuBar = new MenuBar();
		
		Menu mnuFile = new Menu("File");
		MenuItem mnuSaveImage = new MenuItem("Save Image");
		MenuItem mnuCopyImage = new MenuItem("Copy Image to ClipBoard");
		SeparatorMenuItem mnuLine = new SeparatorMenuItem();
		MenuItem mnuClose = new MenuItem("Close Window");
		mnuFile.getItems().addAll(mnuSaveImage, mnuCopyImage, mnuLine, mnuClose);
		
		Menu mnuPlot = new Menu("Plot");
		CheckMenuItem mnuExploreTM = new CheckMenuItem("Explore Trimmed Mean");
		mnuPlot.getItems().add(mnuExploreTM);
		if (this.trimMean) mnuExploreTM.setSelected(true);
		
		menuBar.getMenus().addAll(mnuFile, mnuPlot);

        // Let's get the main configuration set up.
		
		mainPane.getChildren().addAll(menuBar, sp);
		
		//*********************************************************
		// All the stuff to illustrate the trimmed mean is in
		// this box.  It is only shown when the trimmed mean
		// option is selected.
		//*********************************************************
		
		// Trim levels is just for illustration
		GridPane trimLevels = new GridPane();      // Display trimmed mean stuff
		trimLevels.setHgap(10);
		trimLevels.setVgap(5);
		Label trimCaption = new Label("Typical Trim Levels");
		trimCaption.setPadding(new Insets(0,0,5,0));
		GridPane.setHalignment(trimCaption, HPos.CENTER);
		Label label10 = new Label("10%: ");
		Label label20 = new Label("20%: ");
		// The typical levels are counts, rounded down. For example, 25 scores give 2 for 10% and 5
		// for 20%.
		int int10 = (int) (data.length * 0.1);
		Label label10n = new Label(String.format("%1d", int10));
		int int20 = (int) (data.length * 0.2);
		Label label20n = new Label(String.format("%1d", int20));
		trimLevels.add(trimCaption, 0, 0, 2, 1);
		trimLevels.add(label10, 0, 1);
		trimLevels.add(label10n, 1, 1);
		trimLevels.add(label20, 0, 2);
		trimLevels.add(label20n, 1, 2);
		
		// Now set up the results panel
		// These Labels have to be global
		GridPane results = new GridPane();
		results.setHgap(10);
		results.setVgap(5);
		Label resultsCaption = new Label("Results");
		resultsCaption.setPadding(new Insets(0,0,5,0));
		GridPane.setHalignment(resultsCaption, HPos.CENTER);
		Label meanCaption = new Label("Mean: ");
		Label tmeanCaption = new Label("Trimmed Mean: ");
		Label trmCaption = new Label("trimmed %: ");
		meanLabel = new Label("0.00");
		trimmedMeanLabel = new Label("0.00");
		trimmedPLabel = new Label("00%");
		results.add(resultsCaption, 0, 0, 2, 1);
		results.add(meanCaption, 0, 1);
		results.add(meanLabel, 1, 1);
		results.add(tmeanCaption, 0, 2);
		results.add(trimmedMeanLabel, 1, 2);
		results.add(trmCaption, 0, 3);
		results.add(trimmedPLabel, 1, 3);
		
		// Now the choice box for the number of scores to trim
		HBox trimChooser = new HBox(10);
		trimChooser.setAlignment(Pos.CENTER);
		// The trim choices run from 0 up to 40% of n, rounded down, per tail. For example, 25
		// scores give 0 through 10. Each item equals its own index.
		int maxTrims = (int) (0.4 * data.length);      // allow up to 40% trim
		ObservableList<Integer> choiceData 
									= FXCollections.observableArrayList();
		for (int i = 0; i <= maxTrims; i++)
		    choiceData.add(i);
		Label lastGuyCaption = new Label("Trim this many\nscores from\neach tail:");
		chooseTrim = new ChoiceBox(choiceData);
		chooseTrim.setValue(0);           // default choice is do nutin at all
		trimChooser.getChildren().addAll(lastGuyCaption, chooseTrim);
		
		// Pick the color for the trimmed scores
		HBox trimColorPick = new HBox(5);
		trimColorPick.setAlignment(Pos.CENTER);
		Label trimLabel = new Label("Trim Color:");
		ColorPicker cp2 = new ColorPicker(trimColor);
		trimColorPick.getChildren().addAll(trimLabel, cp2);
		
		VBox trimChoices = new VBox(10);
		trimChoices.setAlignment(Pos.CENTER_LEFT);
		trimChoices.getChildren().addAll(trimChooser, trimColorPick);
		
		HBox trimStuff = new HBox(10);
		trimStuff.setAlignment(Pos.CENTER);
		Separator s1 = new Separator();
		s1.setOrientation(Orientation.VERTICAL);
		Separator s2 = new Separator();
		s2.setOrientation(Orientation.VERTICAL);
		trimStuff.getChildren().addAll(trimLevels, s1, trimChoices, s2, results);
		Separator s3 = new Separator();
		// The trimmed-mean panel is added only when starting in trimmed mode. The Plot menu toggle
		// inserts or removes it later.
		if (this.trimMean) mainPane.getChildren().addAll(trimStuff, s3);
		
		// Set up the stuff for determining symbols/colors
		GridPane cpAndSym = new GridPane();
		cpAndSym.setHgap(5);
		cpAndSym.setVgap(5);
		
		// Set up the color picker for symbols
		ColorPicker cp = new ColorPicker(dotColor);
		
		// set up the selector for symbols
		ObservableList<String> symbolList = FXCollections.observableArrayList
		      ("circle", "plus sign", "diamond", "triangle");
		symbolChoice = new ChoiceBox(FXCollections.observableArrayList
														   (symbolList) );
		// symbolType codes 1 to 4 match the circle, plus sign, diamond and triangle cases in
		// insertSymbol. This must agree with the ChoiceBox value set on the next lines.
		this.symbolType = 1;
		symbolChoice.setValue("circle");
		  symbolChoice.setOnAction(symbolChosen);
		Label cpLabel = new Label("Symbol color: ");
		Label symbolLabel = new Label("Symbol Type: ");
		cpAndSym.add(cpLabel, 0, 0);
		cpAndSym.add(cp, 1,  0);
		cpAndSym.add(symbolLabel, 0, 1);
		cpAndSym.add(symbolChoice, 1, 1);
		
		// Symbol size slider, allows sizes from 8 to 24 points
		Label splitterLabel = new Label("Symbol Size:");
		final Slider widthSlider = new Slider();
		widthSlider.setMin(8);
		widthSlider.setMax(24);
		widthSlider.setMinWidth(300);
		widthSlider.setMaxWidth(300);
		widthSlider.setValue(symbolSize);
		widthSlider.setShowTickMarks(true);
		widthSlider.setShowTickLabels(true);
		widthSlider.setMajorTickUnit(1);
		widthSlider.setBlockIncrement(1);
		widthSlider.setMinorTickCount(1);
		widthSlider.setSnapToTicks(true);
		
		
		VBox sliderBox = new VBox(5);
		sliderBox.getChildren().addAll(splitterLabel, widthSlider);
		HBox colorSize = new HBox(10);
		colorSize.setAlignment(Pos.CENTER);
		Separator s4 = new Separator();
		s4.setOrientation(Orientation.VERTICAL);
		colorSize.getChildren().addAll(cpAndSym, s4, sliderBox);
		
		mainPane.getChildren().add(colorSize);
	
		HBox btnBox = new HBox(10);
		btnBox.setAlignment(Pos.CENTER);
		Button btnResize = new Button("Resize Plot");
		Button btnLabels = new Button("Change Labels");
		Button btnFonts = new Button("Change Fonts");
		Button btnReScale = new Button("Rescale X");
		Button btnRestoreDefaults = new Button("Restore Defaults");

		btnBox.getChildren().addAll(btnResize, btnLabels, btnFonts, btnReScale,
									btnRestoreDefaults);
		
		Separator s5 = new Separator();
		mainPane.getChildren().addAll(s5, btnBox);
		
		Scene dpScene = new Scene(mainPane);
		dpScene.getStylesheets().add(css);
		
		// Handler for checkable menu items; created but never attached
				EventHandler<ActionEvent> menuHandler =
										new EventHandler<ActionEvent>()
				{
					@Override
					public void handle(ActionEvent event)
					{
						CheckMenuItem mnu = (CheckMenuItem) event.getSource();
						boolean isChecked = mnu.isSelected();
						if (isChecked)
						{
							
						}
						else 
						{
							
						}
					}
				};

		// Handle selection of trimming color
		  cp2.setOnAction((event) -> 
		  {
			  trimColor = cp2.getValue();
			  drawDots();
		  });
		
		// Handle selection of symbol color
		  cp.setOnAction((event) -> 
		  {
			 dotColor = cp.getValue();
			 drawDots();
		  });
		  
		// Handle number of scores to trim from each tail
		  chooseTrim.getSelectionModel().selectedIndexProperty()
		     .addListener(new ChangeListener<Number>()
	      {
		        public void changed(ObservableValue observable, 
		                                 Number oldValue, Number newValue)
		        {
		            // newValue is the selected index. Because items are 0 through maxTrims, the
		            // item at that index is the same number.
		            trimNumber = (int) chooseTrim.getItems()
		            	.get((int) newValue);
		            drawDots();
		        }
		  });
		  
		  // Handle symbol size -- begin
		  widthSlider.valueProperty().addListener(new ChangeListener<Number>() 
			{
				public void changed(ObservableValue observable, Number oldValue,
								Number newValue)
				{
					    symbolSize = newValue.doubleValue();
					    drawDots();
				}
			});
		  
		// Respond to mouse released.  This will cause a rebuilding of
		// the bins and their frequencies.
			  widthSlider.setOnMouseReleased(new EventHandler<MouseEvent>()
			  {
				  public void handle(MouseEvent me)
				  {
					  // Bins are rebuilt here because their width depends on symbolSize.
					  symbolSize = widthSlider.getValue();
					  defineBins();
					  drawDots();
				  }
			  });
			
		// Save a snapshot of the plot as a PNG file
		
		mnuSaveImage.setOnAction((event) ->
			{
				snapShot = plotPane.snapshot
						   (new SnapshotParameters(), null);
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Save Output");
				FileChooser.ExtensionFilter extFilter =
				   new FileChooser.ExtensionFilter("PNG", "*.png");
				fileChooser.getExtensionFilters().add(extFilter);
				File file = fileChooser.showSaveDialog(null);
				if (file == null) return;	// dialog cancelled
				try
				{
					ImageIO.write(SwingFXUtils.fromFXImage
					(snapShot, null), "png", file);
				} catch (IOException e)
				{
					// problem writing graph to file
				}
			}
		);
		
		// Rather than save the image, provide
		// users with the option to copy it to the clipboard, in case
		// they want to paste it into Word or Writer.
		
		mnuCopyImage.setOnAction((event) ->
			{

				// Main components for accessing system clipboard
				Clipboard clipboard = Clipboard.getSystemClipboard();
				ClipboardContent content = new ClipboardContent();
				
				snapShot = plotPane.snapshot(new SnapshotParameters(), null);
				content.putImage(snapShot);
				clipboard.setContent(content);
			}
		);
			
		// Tap into the X axis rescaling dialog
		btnReScale.setOnAction((event) ->
		{
			changeX();
		});
			
		// Allow users to resize plot
		btnResize.setOnAction((event) ->
		{
			changeSize();
		});
			
		// Allow users to play with plot labels
		btnLabels.setOnAction((event) ->
		{
			changeLabels();
		});
				
		// Allow users to adjust fonts and styles
		btnFonts.setOnAction((event) ->
		{
			myStyles.ChangeFonts(false, dpStage);
			if (myStyles.madeChanges())
			{
				plotTitle.setStyle(myStyles.getCssTitle());
				xAxis.setStyle(myStyles.getCssxAxis());
				xAxis.layout();
				dpStage.close();
				dpStage.show();
				drawDots();
			}
		});
			
		// Set dot plot back to defaults
		btnRestoreDefaults.setOnAction((event) ->
		{
			dotColor = defaultDotColor;
			cp.setValue(dotColor);
			trimColor = defaultTrimColor;
			cp2.setValue(trimColor);
			symbolType = 1;
			symbolChoice.setValue("circle");
			symbolSize = 12;
			// Setting the slider fires its value listener, which redraws with the old bins. The
			// bins are rebuilt below, after the stage is shown again at the default size.
			widthSlider.setValue(symbolSize);
			myStyles.setupDefaultStyle();
			
			xAxis.setMinWidth(defWidth);
			xAxis.setMaxWidth(defWidth);
			yAxis.setMinHeight(defHeight);
			yAxis.setMaxHeight(defHeight);
			dpCanvas.setWidth(defWidth);
			dpCanvas.setHeight(defHeight);
						  
			// The x scale is recomputed from the data's minimum and maximum, which discards any
			// custom rescaling.
			getNice.FindNiceNumbers(data[0], 
								    data[data.length - 1]);
			xAxis.setLowerBound(getNice.getScaleMin());
			xAxis.setUpperBound(getNice.getScaleMax());
			xAxis.setTickUnit(getNice.getScaleInc());
			xAxis.setStyle(myStyles.getCssxAxis());
			
			if (this.trimMean)  plotTitle.setText("Dot Plot -- Trimmed Mean");
			else plotTitle.setText("Dot Plot");
			plotTitle.setStyle(myStyles.getCssTitle());
			xAxis.setLabel(varLabel);
			
			chooseTrim.setValue(0);
			trimNumber = 0;
			dpStage.close();
			dpStage.show();
			// defineBins comes after show so the axis width is measured from the restored layout.
			defineBins();
			drawDots();
		});
		
		// Handle menu selection for trimmed mean
		mnuExploreTM.setOnAction((event) -> 
		{
			if (mnuExploreTM.isSelected())
			{
				plotTitle.setText("Dot Plot - Trimmed Mean");
				this.trimMean = true;
				// Removing and then re-adding places trimStuff and s3 directly after the scroll
				// pane and ahead of the controls. A plain add would put them at the end.
				mainPane.getChildren().removeAll(trimStuff, 
						s3, colorSize, s5, btnBox);
				mainPane.getChildren().addAll(trimStuff, 
						s3, colorSize, s5, btnBox);
				dpStage.close();
				dpStage.show();
				drawDots();
			}
			else
			{
				plotTitle.setText("Dot Plot");
				this.trimMean = false;
				mainPane.getChildren().removeAll(trimStuff, 
						s3, colorSize, s5, btnBox);
				// Only the controls come back, so the trimmed-mean panel is gone until the menu
				// item is checked again.
				mainPane.getChildren().addAll(colorSize, s5, btnBox);
				dpStage.close();
				dpStage.show();
				drawDots();
			}
		});
			
			// If user presses escape, close the plot windows
			dpScene.setOnKeyReleased((event) -> 
			{
				// Comparing the key code's name makes ESCAPE close the plot and all its dialogs.
				if (event.getCode().toString().equals("ESCAPE"))
					closeUpShop();
			});
			
			// Close menu time -- close all (Sub)Windows
			mnuClose.setOnAction((event) -> 
			{
					closeUpShop();
			});
				
			// If users press the X to the upper right, close all
			// (sub)windows as well.
			dpStage.setOnCloseRequest((event) -> 
			{
				// Consuming the event stops the default close, so closeUpShop can shut the dialog
				// windows before closing the plot stage.
				event.consume();
				closeUpShop();
			});
			
			
		// Whoa, baby, here's where it all happens
		dpStage.setScene(dpScene);
		dpStage.setTitle("Dot Plot");
		dpStage.setResizable(true);
		dpStage.show();
		defineBins();		// Define bins (sets limit & freq)
		drawDots();			// Crank out the dots
		
	}
	
	/**
	 * Close up shop.
	 * Closes the plot and its dialogs, but not the main application window
	 */
	private void closeUpShop()
	{
		// This closes every window the plot owns, but leaves the application window open.
		if (custStage.isShowing()) custStage.close();
		this.myStyles.closeWindow();
		this.changeLabels.closeWindow();
		this.changeSize.closeWindow();
		this.changeX.closeWindow();		// Close all sub(windows)
		dpStage.close();
	}
	
	/**
	 * Define bins.  Each bin is one symbol wide across the x axis;
	 * stores lower limit, upper limit and midpoint of each bin and
	 * counts the data falling inside it.
	**/
	private void defineBins()
	{  
		// The bin count comes from the axis's laid-out pixel width, so this must run after the
		// stage is shown or resized. Otherwise the width can still be 0 and no bins are built.
		double width = xAxis.getWidth();	// Plot's width in pixels
		double pixPos = 0.0;			// Marches across plot
		numBins = 0;
		// numBins is width divided by symbolSize, rounded up. For example, 640 px at size 12 gives
		// 54 bins, because 53 bins cover only 636 px.
		while (pixPos < width)
		{
			pixPos = pixPos + symbolSize;
			numBins++;
		}
		limit = new double[3][numBins];
		freq = new int[numBins];
		
		// Clear the frequencies and limits
		for (int i = 0; i < numBins; i++)
		{
			freq[i] = 0;
			for (int j = 0; j < 3; j++) limit[j][i] = 0.0;
		}		
		
		// Now define bins
		double lowerX = -0.5;
		double upperX;
		
		for (int i = 0; i < numBins; i++)
		{
			limit[0][i] = (double) xAxis.getValueForDisplay(lowerX);

			// The last bin's upper edge is pushed one pixel further right so a value at the scale
			// maximum still lands inside it.
			if (i == numBins - 1) lowerX += 1.0; 
			upperX = (double) xAxis.getValueForDisplay(lowerX + symbolSize);
			
			// Lower limit, upper limit, midpoint for each bin
			
			limit[1][i] = upperX;
			limit[2][i] = ((limit[0][i] + limit[1][i]) / 2);

			// Bump lowerX value by symbolSize pixels
			lowerX += symbolSize;

			
			// Figure frequencies
			for (int j = 0; j < data.length; j++)
			{
				// Both bounds are strict, so a value exactly on a bin edge is counted in neither
				// neighbouring bin.
				if ((data[j] > limit[0][i]) &&
					(data[j] < limit[1][i])) freq[i]++; 
			}
		}
	}
	
	/**
	 * Insert a specific symbol centered at x, y with given size.
	 * Called by drawDots after the proper symbol type has been determined
	 * @param gc -- Handle from drawDots
	 * @param x -- center in screen coordinates
	 * @param y -- center in screen coordinates
	 * @param type -- type of symbol (diamond, plus sign, etc)
	 * @param size -- Size of symbol
	 */
	private void insertSymbol(GraphicsContext gc, double x, double y,
								 int type, double size)
	{
		// A type outside 1 to 4 draws nothing.
		switch (type)
		{
			case 1:
				gc.fillOval(x - size/2, y - size/2, size, size);
				break;
			case 2:
				// Plus signs wider than 17 px get 2 px strokes. The line width stays set on gc
				// after this.
				if (size > 17) gc.setLineWidth(2);
				gc.strokeLine(x - size/2, y, x + size/2, y);
				gc.strokeLine(x, y - size/2, x, y + size/2);
				break;
			case 3:
				// The diamond is two triangles sharing the horizontal line through y, one pointing
				// up and one pointing down.
				gc.fillPolygon(new double[]{x, x - size/2, x + size/2},
				               new double[]{y - size/2, y, y}, 3);
				gc.fillPolygon(new double[]{x, x - size/2, x + size/2},
						               new double[]{y + size/2, y, y}, 3);
				break;
			case 4:
				// The triangle points up, with its base size/2 below the center.
				gc.fillPolygon(new double[]{x, x - size/2, x + size/2},
			               new double[]{y - size/2, y + size/2, 
				                            y + size/2}, 3);			
					break;
		}			
	}
	
	/**
	 * Draw the dots, stacking them in each bin, and update the
	 * mean and trimmed mean labels.
	 */
	private void drawDots()
	{
		gc.clearRect(0, 0, dpCanvas.getWidth(), dpCanvas.getHeight());
		boolean reSize = false;		// Determine if any are lost
		double mean = 0;
		double tmean = 0;
		int m = 0;
		int tm = 0;
		// Bins are walked left to right while m counts up. Because data was sorted in runDotPlot,
		// the m-th dot drawn pairs with data[m], and the tail checks depend on that ordering.
		for (int i = 0; i < numBins; i++)
		{
			// Each bin's stack starts 25 px above the bottom of the y axis and rises one symbol
			// size per dot. Once it passes the top, reSize turns on the overflow note.
			double yPix = yAxis.getHeight() - 25;	// steal 25 px (ht of sym
			  										// to center drawing area
			double xPos = limit[2][i];				// Center of next column
			double xPix = (double) xAxis.getDisplayPosition(xPos);
			
			for (int j = 0; j < freq[i]; j++)
			{
				if (trimMean)
				{
					// Are we drawing trimmed data?
					if ((m > trimNumber - 1) && 
					    (m < data.length - trimNumber) )
					{
						gc.setFill(dotColor);
						gc.setStroke(dotColor);
					}
					else
					{
						gc.setFill(trimColor);
						gc.setStroke(trimColor);
					}
				}
				else
				{
					gc.setFill(dotColor);
					gc.setStroke(dotColor);
				}
				insertSymbol(gc, xPix, yPix, symbolType, symbolSize);
				yPix = yPix - symbolSize;
				if (yPix < 0) reSize = true;
				mean = mean + data[m];
				// Only untrimmed scores count toward the trimmed mean
				if ((m > trimNumber - 1) && (m < data.length - trimNumber) )
				{
					tmean = tmean + data[m];
					tm++;
				}
				m++;
			}
		}
		if (reSize)
		{
			gc.setFill(Color.BLACK);
			double test = xAxis.getWidth() - 250.0;
			gc.fillText("Some dots could not be displayed.",test, 10);
		}
		if (rescaleFactor != 0)
		{
			gc.setFill(Color.BLACK);
			gc.fillText("Data were rescaled: X = X/10^" + rescaleFactor, 15.0, 10);
		}
			
		// m is the number of dots actually drawn, not data.length. If no dots were drawn, these
		// divisions by m and tm print NaN.
		meanLabel.setText(String.format("%1.4f", mean/m) + "  (n = " + 
												 String.format("%1d", m) + ")");
		trimmedMeanLabel.setText(String.format("%1.4f", tmean/tm)  
								+ "  (n = " + String.format("%1d", tm) + ")");
		// The trimmed percentage is per tail, for example trimming 2 of 20 shows 10%.
		double p = ((double) trimNumber/m) * 100.0;
		trimmedPLabel.setText(String.format("%1.0f%%", p));
	}
	
	/**
	 * Do this only when necessary.  We want to ensure that y-axis remains
	 * a category axis, and the gui interface for changing x is a pain.
	 * For y axis, user may only choose new labels.
	 */
	private void changeX()
	{
		changeX.changeX(xAxis, xFormat, 
				data[0], 
				data[data.length - 1], dpStage);
		changeX.showDialog();
		if (changeX.madeChanges())
		{
			xAxis = changeX.getXAxis();
			xFormat = changeX.getXFormat();
			dpStage.close();
			dpStage.show();
			// Bins are rebuilt because the new scale changes the value range each pixel column
			// covers.
			defineBins();
			drawDots();
		}
	}
	
	/**
	 * Enlarges figure.  These dims limited only by plot area.
	 */
	private void changeSize()
	{
		  changeSize.changeSize(xAxis, yAxis, dpCanvas, dpStage, defWidth, defHeight);
		  changeSize.showDialog();
		  if (changeSize.madeChanges())
		  {
			  yAxis = changeSize.getYAxisC();
			  xAxis = changeSize.getXAxisN();
			  dpCanvas = changeSize.getCanvas();
			  dpStage.close();
			  dpStage.show();
			  // A new canvas or axis size changes the pixel width, so the bin count and limits are
			  // recomputed.
			  defineBins();
			  drawDots();
		  }
	}
	
	/**
	 * Change various plot labels
	 */
	private void changeLabels()
	{
		ArrayList<String> labels 
			= new ArrayList<String>();
		ArrayList<String> existingLabels 
		    = new ArrayList<String>();
		
		labels.add("Plot/chart title: ");
		existingLabels.add(plotTitle.getText());
		labels.add("Label for X: ");
		existingLabels.add(xAxis.getLabel());
		labels.add("Label for Y: ");
		existingLabels.add(yAxis.getLabel());
			
		// Show the dialog
		changeLabels.changeLabels(labels, existingLabels, dpStage);
		changeLabels.showDialog();
		if (changeLabels.madeChanges())
		{
			// Restoring defaults labels the y axis "Frequency", even though it starts with no
			// label.
			if (changeLabels.restoreDefaults())
			{
				xAxis.setLabel(varLabel);
				yAxis.setLabel("Frequency");
				plotTitle.setText("Dot Plot");
			}
			else
			{
				ArrayList<String> theLabels 
					= changeLabels.getLabels();
				plotTitle.setText(theLabels.get(0));
				xAxis.setLabel(theLabels.get(1));
				yAxis.setLabel(theLabels.get(2));
			}
			dpStage.close();
			dpStage.show();
			drawDots();
		}
	}
	
}
