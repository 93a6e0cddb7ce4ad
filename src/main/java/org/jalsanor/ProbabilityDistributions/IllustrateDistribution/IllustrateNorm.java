/*
 * Builds a JavaFX window that draws a normal curve and shades areas under it, either to find the
 * area for a raw value or two, or to find the values that cut off an entered proportion.
 * showNormalDistribution assembles the plot, menus and input controls and wires every handler, and
 * most handlers end in SetupAreaA (value to area) or SetupAreaB (proportion to value). Those two
 * read the mean, SD and input fields, set the shared startScore, endScore, fillArea and label
 * flags, then call drawNormal and includeValue. All drawing is done in z units and mapped to
 * canvas pixels through getX and the two axes. Label, size, X-scale and font changes go through
 * helper dialogs and finish by closing and reshowing the stage and redrawing.
 */
package org.jalsanor.ProbabilityDistributions.IllustrateDistribution;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javafx.application.Application;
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
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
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
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.StringUtils;
import org.jalsanor.ProbabilityDistributions.Normal;
import org.jalsanor.Statistics.Plots.Change_Labels;
import org.jalsanor.Statistics.Plots.Change_Size;
import org.jalsanor.Statistics.Plots.Change_X;
import org.jalsanor.Statistics.Plots.StyleClass;

/**
 * Keeps one window's state in instance fields; showNormalDistribution must run before any other
 * method, because it creates the distribution, controls and helper objects the others use.
 */
public class IllustrateNorm {

	// General drawing parameters
	private final double zMin = -3.0, zMax = 3.0;
	/**
	 * Sets the drawing step: drawNormal steps by (zMax - zMin) / (6 * dotsPerSD), which is 6 /
	 * 6000 = 0.001 in z, so the curve from -3 to 3 takes about 6000 dots.
	 */
	private final double dotsPerSD = 1000; //Generates 6000 dots 

	/**
	 * currentMean and currentSD drive getX and getZ and are reread from the text fields by each
	 * Setup method; currentP is the last proportion read by SetupAreaB, which halves or transforms
	 * it in the two-tail and central cases, and the twoTailP and centralP handlers convert it
	 * between those modes.
	 */
	private double currentMean = 0, currentSD = 1, currentP = 0; //p will be a proportion 
	/**
	 * Sentinel passed to every NumTextField; SetupAreaB compares the parsed proportion against it
	 * to decide that no proportion was entered and draw only the bare curve.
	 */
	private final double missing = -123456.123456;

	// Plot variables
	private NumberAxis xAxis, yAxis;
	/**
	 * Default canvas and axis size in pixels, also handed to the resize dialog.
	 */
	private final double defHeight = 400, defWidth = 600;
	/**
	 * currentWidth is the right edge drawNormal uses to keep labels inside the canvas; a label
	 * within 65 pixels of it is pinned at currentWidth - 65.
	 */
	private double currentHeight = defHeight, currentWidth = defWidth;

	private Label plotTitle;
	private WritableImage snapShot;
	private Canvas plotCanvas;
	private GraphicsContext plotGC;
	private GridPane gridPane, inputPanel;

	// Options panel
	private RadioButton cumArea, tailArea, meanScoreArea, twoTailArea, twoScoreArea;
	private RadioButton lowerP, upperP, twoTailP, centralP;
	/**
	 * Last proportion mode: 1 after lowerP or upperP, 2 after twoTailP, 3 after centralP; the
	 * twoTailP and centralP handlers read it to convert or clear the entered proportion.
	 */
	private int prevProblem = 1;

	private Stage plotStage;
	/**
	 * Bounds of the shaded region in z units, set by SetupAreaA or SetupAreaB and read by
	 * drawNormal, which also overwrites them when it mirrors a second tail.
	 */
	private double startScore = 0, endScore = 0;

	// Special drawing options
	private boolean fillArea = false; 
	/**
	 * True when the mean is 0 and the SD is 1; drawNormal then prints only z labels, since x
	 * equals z.
	 */
	private boolean isStdNorm = true;

	// Shading options
	private Label inpLabel1, inpLabel2;
	private NumTextField inpText1, inpText2, distMeanText, distSDText;
	/**
	 * Whether drawNormal prints a z (and x) label at the start and at the end of the shaded
	 * region.
	 */
	private boolean dispZStart, dispZEnd;

	private VBox optPanel;
	private RadioButton areaOpts, xValueOpts;

	// X options
	private double minX = -3.0, maxX = 3.0, incX = 0.5;
	private final double originalMinX = -3.0, originalMaxX = 3.0, originalIncX = 0.5;

	// Normal distribution
	private Normal normDist;
	/**
	 * Pattern used by the x-axis tick formatter; it is read on each formatting call, so changeX
	 * can swap it without rebuilding the formatter.
	 */
	private String xFormat;

	// Other classes
	private Scene plotScene;
	private StyleClass myStyles;
	private Change_X changeX;
	private Change_Labels changeLabels;
	private Change_Size changeSize;

	/**
	 * Builds the whole window: creates the helpers and distribution, lays out the title, axes and
	 * canvas in gridPane, adds the menu and input panels, installs every handler, then shows the
	 * stage and draws the unshaded curve. The handlers share state only through the instance
	 * fields, so most of them redraw from the current inputs by calling SetupAreaA or SetupAreaB.
	 */
	public void showNormalDistribution(Application theApp) {

		// Create the classes
		myStyles = new StyleClass();
		myStyles.setupDefaultStyle();
		changeLabels = new Change_Labels();
		changeSize = new Change_Size();
		changeX = new Change_X();

		// Create the normal distribution
		normDist = new Normal();

		//Create the grid pane and contents
		gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 20, 20, 20));
		gridPane.getStyleClass().add("pane");

		plotTitle = new Label("The Normal Distribution");
		GridPane.setHalignment(plotTitle, HPos.CENTER);
		plotTitle.setPadding(new Insets(10, 0, 10, 0));
		plotTitle.getStyleClass().add("chart-title");

		// The x axis starts at -3 to 3 with ticks every 0.5 and auto-ranging off, so the pixel
		// mapping drawNormal relies on stays fixed until the mean, SD, reset or X dialog change
		// it.
		xAxis = new NumberAxis(minX, maxX, incX);
		xFormat = "%1.1f";
		xAxis.setAutoRanging(false);
		xAxis.setSide(Side.BOTTOM);
		xAxis.setMinWidth(defWidth);
		xAxis.setMaxWidth(defWidth);
		xAxis.setLabel("");
		xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
			@Override
			public String toString(Number object) {
				return String.format(xFormat, object);
			}
		});
		xAxis.layout();

		// The y axis tops out at the standard normal's peak density divided by 0.92, putting the
		// peak at about 92% of the height; the curve is always drawn in z units with this density,
		// so the bound fits any mean and SD.
		double maxYVal = normDist.density(0, false);
		yAxis = new NumberAxis(0, (maxYVal / .92), 0);
		yAxis.setAutoRanging(false);
		yAxis.setSide(Side.LEFT);
		yAxis.setMinHeight(defHeight);
		yAxis.setMaxHeight(defHeight);
		yAxis.setTickLabelsVisible(false);
		yAxis.setTickMarkVisible(false);
		yAxis.setMinorTickVisible(false);
		yAxis.setLabel("Density");
		yAxis.layout();

		// The canvas matches the axis lengths so that the axes' getDisplayPosition values land on
		// canvas pixels.
		plotCanvas = new Canvas(defWidth, defHeight);
		plotGC = plotCanvas.getGraphicsContext2D();

		gridPane.add(plotTitle, 0, 0, 2, 1);
		gridPane.add(yAxis, 0, 1);
		gridPane.add(plotCanvas, 1, 1);
		gridPane.add(xAxis, 1, 2);

		// Only gridPane (title, axes and canvas) is wrapped here; save and copy snapshot gridPane,
		// so the input controls never appear in the image.
		ScrollPane thePlot = new ScrollPane(gridPane);

		// Setup the menu 
		MenuBar mnuNormPlot = new MenuBar();
		Menu mnuPlotOpt = new Menu("Image Options");
		MenuItem plotDoSave = new MenuItem("Save Image to a File");
		MenuItem plotDoCopyClip = new MenuItem("Copy Image to the Clipboard");
		SeparatorMenuItem plotSep1 = new SeparatorMenuItem();
		MenuItem plotFormat = new MenuItem("Change Title and Labels");
		MenuItem plotSize = new MenuItem("Resize the Image");
		MenuItem plotXaxis = new MenuItem("Rescale the X Axis");  
		MenuItem plotMisc = new MenuItem("Change Fonts");
		SeparatorMenuItem plotSep2 = new SeparatorMenuItem();
		MenuItem plotClose = new MenuItem("Close This Window");
		mnuPlotOpt.getItems().addAll(plotDoSave, plotDoCopyClip, plotSep1, plotFormat, plotSize, plotXaxis, plotMisc, plotSep2, plotClose);
		mnuNormPlot.getMenus().add(mnuPlotOpt);

		//Setup the container
		// The top container
		VBox topContainer = new VBox();
		topContainer.getChildren().add(mnuNormPlot);

		HBox paneAndMenu = new HBox();
		paneAndMenu.getChildren().add(thePlot);

		//Setup the basic distribution options 
		GridPane distParams = new GridPane();
		distParams.setPadding(new Insets(10, 0, 10, 0));
		distParams.setHgap(5);
		distParams.setVgap(5);
		Label paramTitle = new Label("Distribution Parameters:");
		GridPane.setHalignment(paramTitle, HPos.LEFT);
		Label paramMean = new Label("Disribution Mean:");
		Label paramSD = new Label("Distribution Std. Dev.:");
		Button updateParams = new Button("Update Distribution");
		distMeanText = new NumTextField("0.0", missing, 100.0);
		distSDText = new NumTextField("1.0", missing, 100.0);
		distParams.add(paramTitle, 0, 0, 2, 1);
		distParams.add(paramMean, 0, 1);
		distParams.add(distMeanText, 1, 1);
		distParams.add(paramSD, 0, 2);
		distParams.add(distSDText, 1, 2);
		GridPane combine = new GridPane();
		distParams.setVgap(10);
		GridPane.setHalignment(distParams, HPos.LEFT);
		GridPane.setHalignment(updateParams, HPos.CENTER);
		combine.add(distParams, 0, 0);
		combine.add(updateParams, 0, 1);
		combine.setPadding(new Insets(0,0,10,0));

		//Add options for finding areas or values 
		areaOpts = new RadioButton("Find area(s) that correspond to a particular value");
		xValueOpts = new RadioButton("Find value(s) that correspond to a particular area");
		ToggleGroup choice = new ToggleGroup();
		areaOpts.setToggleGroup(choice);
		xValueOpts.setToggleGroup(choice);
		areaOpts.setSelected(true);
		VBox options = new VBox(5);
		options.setAlignment(Pos.CENTER);
		options.setPadding(new Insets(10, 0, 10, 0));
		options.getChildren().addAll(areaOpts,xValueOpts);

		// Setup the radiobutton and input choices 
		lowerP = new RadioButton("the value that defines the lower proportion");
		upperP = new RadioButton("the value that defines the upper proportion");
		twoTailP = new RadioButton("the values that define two tail proportions");
		centralP = new RadioButton("the values that define a central proportion");
		lowerP.setSelected(true);
		ToggleGroup choice2 = new ToggleGroup();
		lowerP.setToggleGroup(choice2);
		upperP.setToggleGroup(choice2);
		twoTailP.setToggleGroup(choice2);
		centralP.setToggleGroup(choice2);
		optPanel = new VBox(5);
		optPanel.setPadding(new Insets(10, 0, 10, 0));

		Label lblIWant = new Label("I want to find:");
		cumArea = new RadioButton("the body/cumulative area");
		tailArea = new RadioButton("the tail area");
		meanScoreArea = new RadioButton("the area between a value and the mean");
		twoTailArea = new RadioButton("two tail areas");
		twoScoreArea = new RadioButton("the area between two values");
		tailArea.setSelected(true);
		ToggleGroup choice3 = new ToggleGroup();
		cumArea.setToggleGroup(choice3);
		tailArea.setToggleGroup(choice3);
		meanScoreArea.setToggleGroup(choice3);
		twoTailArea.setToggleGroup(choice3);
		twoScoreArea.setToggleGroup(choice3);
		// tailArea is listed first and selected at start, while the reset and areaOpts handlers
		// rebuild the list with cumArea first and select cumArea.
		optPanel.getChildren().addAll(lblIWant, tailArea, cumArea, meanScoreArea, twoTailArea, twoScoreArea);

		//Setup input options
		inputPanel = new GridPane();
		inputPanel.setPadding(new Insets(10, 0, 10, 0));
		inputPanel.setVgap(5);
		inputPanel.setHgap(15);
		inpLabel1 = new Label("Enter Value:");
		inpText1 = new NumTextField("",missing,100.0);
		inpLabel2 = new Label("Enter Value #2:");
		inpText2 = new NumTextField("",missing,100);
		inputPanel.add(inpLabel1, 0, 0);
		inputPanel.add(inpText1, 1, 0);
		HBox buttonPanel = new HBox(10);
		buttonPanel.setAlignment(Pos.CENTER);
		buttonPanel.setPadding(new Insets(10, 0, 10, 0));
		Button goButton = new Button("Illustrate");
		Button resetButton = new Button("Reset");
		Button closeButton = new Button("Close");
		buttonPanel.getChildren().addAll(goButton, resetButton, closeButton);

		Separator sp1 = new Separator();
		Separator sp2 = new Separator();
		Separator sp3 = new Separator();
		Separator sp4 = new Separator();
		VBox myInput = new VBox();
		myInput.setPadding(new Insets(5,10,5,10));
		myInput.getChildren().addAll(combine, sp1, options, sp2, optPanel, sp3, inputPanel, sp4, buttonPanel);
		paneAndMenu.getChildren().add(myInput);

		//Add everything together
		topContainer.getChildren().add(paneAndMenu);
		plotScene = new Scene(topContainer);
		// The stylesheet is looked up as a resource beside the StatsHomework class; the axis
		// styles from myStyles are then applied inline.
		String cssPage = StatsHomework.class.getResource("Plots.css").toExternalForm();
		plotScene.getStylesheets().add(cssPage);
		xAxis.setStyle(myStyles.getCssxAxis());
		yAxis.setStyle(myStyles.getCssyAxis());

		//Setup actions
		plotStage = new Stage();        
		// The close request is consumed so the window closes only through closeUpShop, which also
		// closes any open helper dialogs.
		plotStage.setOnCloseRequest((WindowEvent we) -> {
			we.consume();
			closeUpShop();
		});

		plotClose.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				closeUpShop();
			}
		});
		closeButton.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				closeUpShop();
			}
		});
		// Key releases anywhere in the scene act as shortcuts: Escape closes everything and Enter
		// fires the Illustrate button, so typing a value and pressing Enter redraws.
		plotScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent ke) {
				String kc = ke.getCode().toString();
				if (kc.equals("ESCAPE")) {
					closeUpShop();
				}
				if (kc.equals("ENTER")) {
					goButton.fire();
				}
			}
		});

		//Create the menu actions
		plotDoSave.setOnAction(new EventHandler<ActionEvent>() {
			// Snapshots gridPane at save time so the file matches the screen, asks for a PNG path,
			// and returns quietly when the chooser is cancelled and gives null.
			public void handle(ActionEvent e) {

				// Create the writable image and then write that out
				snapShot = gridPane.snapshot(new SnapshotParameters(), null);

				//Ask the user where to put the file
				FileChooser genericFC = new FileChooser();
				genericFC.setTitle("Save Output");
				FileChooser.ExtensionFilter txt = new FileChooser.ExtensionFilter("PNG", "*.png");
				genericFC.getExtensionFilters().add(txt);
				File histImageFile = genericFC.showSaveDialog(null);
				if (histImageFile == null) {
					return;
				}

				try {
					// The JavaFX image is converted to a BufferedImage so ImageIO can encode it as
					// PNG.
					ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", histImageFile);
				} catch (IOException er) {
				}
			}
		});

		plotDoCopyClip.setOnAction(new EventHandler<ActionEvent>() {
			// Places a fresh snapshot of the plot area on the system clipboard as an image.
			public void handle(ActionEvent e) {
				Clipboard clipboard = Clipboard.getSystemClipboard();
				ClipboardContent myContent = new ClipboardContent();

				// Create the writable image and then write that out
				snapShot = gridPane.snapshot(new SnapshotParameters(), null);

				myContent.putImage(snapShot);
				clipboard.setContent(myContent);
			}
		});   

		plotSize.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				changeSize();
			}
		}); 

		plotFormat.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				changeLabels();
			}
		});

		// Opens the font dialog; only when it reports changes are the title and axis styles
		// reapplied, the axes laid out again and the stage reshown, after which the plot is
		// redrawn so canvas text picks up the new plot font.
		plotMisc.setOnAction((ActionEvent f1) -> {
			myStyles.ChangeFonts(false, plotStage);
			if (myStyles.madeChanges()) {
				plotTitle.setStyle(myStyles.getCssTitle());
				xAxis.setStyle(myStyles.getCssxAxis());
				yAxis.setStyle(myStyles.getCssyAxis());
				xAxis.layout();
				yAxis.layout();
				plotStage.close();
				plotStage.show();
				if (areaOpts.isSelected()) {
					SetupAreaA();
				} else {
					SetupAreaB();
				}
			}
		});

		plotXaxis.setOnAction((ActionEvent f1) -> {
			changeX();
		});

		// Illustrate runs the value-to-area path or the proportion-to-value path according to the
		// top choice.
		goButton.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				if (areaOpts.isSelected()) {
					SetupAreaA();
				} else {
					SetupAreaB();
				}
			}
		});

		updateParams.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {

				// Check the text for the values 
				currentMean = distMeanText.getDouble();
				currentSD = distSDText.getDouble();

				// The x axis spans mean plus or minus 3 SD with one tick per SD, matching the
				// fixed z range of -3 to 3; mean 100 and SD 15 give 55 to 145 with ticks every 15.
				minX = currentMean + (zMin * currentSD);
				maxX = currentMean + (zMax * currentSD);
				incX = currentSD;

				xAxis.setLowerBound(minX);
				xAxis.setUpperBound(maxX);
				xAxis.setTickUnit(incX);
				xAxis.layout();

				// Closing and reshowing the stage makes the window lay out again before the redraw
				// reads axis positions.
				plotStage.close();
				plotStage.show();
				if (areaOpts.isSelected()) {
					SetupAreaA();
				} else {
					SetupAreaB();
				}
			}
		});

		// Restores the standard normal, default axes, styles and labels and the area-finding mode
		// with cumArea selected, then redraws and puts focus in the first input.
		resetButton.setOnAction((ActionEvent f1) -> {
			distMeanText.setText("0.0");
			distSDText.setText("1.0");
			currentMean = 0.0;
			currentSD = 1.0;
			minX = -3.0;
			maxX = 3.0;
			incX = 0.50;
			xAxis.setLowerBound(minX);
			xAxis.setUpperBound(maxX);
			xAxis.setTickUnit(incX);
			xAxis.setLabel("");

			myStyles.setupDefaultStyle();
			plotTitle.setStyle(myStyles.getCssTitle());
			xAxis.setStyle(myStyles.getCssxAxis());
			yAxis.setStyle(myStyles.getCssyAxis());
			xAxis.layout();
			yAxis.layout();
			plotTitle.setText("The Normal Distribution");
			inpLabel1.setText("Enter Value:");
			areaOpts.setSelected(true);
			// Children are removed before being added back because JavaFX rejects a node that is
			// already in the same children list; this also leaves the area options in a known
			// order.
			optPanel.getChildren().removeAll(lowerP, upperP, twoTailP, centralP);
			optPanel.getChildren().removeAll(cumArea, tailArea, meanScoreArea, twoTailArea, twoScoreArea);
			optPanel.getChildren().addAll(cumArea, tailArea, meanScoreArea, twoTailArea, twoScoreArea);
			// The second value field belongs only to the between-two-values option, so it is taken
			// out here.
			inputPanel.getChildren().removeAll(inpLabel2, inpText2);
			inpText1.setText("");
			inpText2.setText("");
			cumArea.setSelected(true);
			areaOpts.setSelected(true);

			plotStage.close();
			plotStage.show();

			isStdNorm = true;
			fillArea = false;
			SetupAreaA();
			inpText1.requestFocus();
		});

		//Setup main actions 
		areaOpts.setOnAction(new EventHandler<ActionEvent>() {
			// Area mode swaps in the five area options, hides the second input, clears the entry
			// and draws the plain curve.
			public void handle(ActionEvent e) {
				optPanel.getChildren().removeAll(lowerP, upperP, twoTailP, centralP);
				optPanel.getChildren().removeAll(cumArea, tailArea, meanScoreArea, twoTailArea, twoScoreArea);
				optPanel.getChildren().addAll(cumArea, tailArea, meanScoreArea, twoTailArea, twoScoreArea);
				inputPanel.getChildren().removeAll(inpLabel2, inpText2);
				inpText1.setText("");
				inpLabel1.setText("Enter Value:");
				cumArea.setSelected(true);
				fillArea = false;
				drawNormal(1);
				plotStage.close();
				plotStage.show();
			}
		});

		xValueOpts.setOnAction(new EventHandler<ActionEvent>() {
			// Proportion mode swaps in the four proportion options with lowerP selected and
			// relabels the input for a proportion.
			public void handle(ActionEvent e) {
				optPanel.getChildren().removeAll(cumArea, tailArea, meanScoreArea, twoTailArea, twoScoreArea);
				optPanel.getChildren().removeAll(lowerP, upperP, twoTailP,centralP);
				optPanel.getChildren().addAll(lowerP, upperP, twoTailP,centralP);
				lowerP.setSelected(true);
				inputPanel.getChildren().removeAll(inpLabel2, inpText2);
				inpLabel1.setText("Enter Proportion:");
				inpText1.setText("");
				fillArea = false;
				drawNormal(1);
				plotStage.close();
				plotStage.show();

			}
		});

		cumArea.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				inputPanel.getChildren().removeAll(inpLabel2, inpText2);
				inpLabel1.setText("Enter Value:");
				SetupAreaA();
			}
		});

		lowerP.setOnAction(new EventHandler<ActionEvent>() {
			// Lower and upper modes set prevProblem to 1 after redrawing, so a later switch to
			// two-tail or central knows the entry was a single-tail proportion.
			public void handle(ActionEvent e) {
				SetupAreaB();
				prevProblem = 1;
			}
		});

		upperP.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				SetupAreaB();
				prevProblem = 1;
			}
		});

		tailArea.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				inputPanel.getChildren().removeAll(inpLabel2, inpText2);
				inpLabel1.setText("Enter Value:");
				SetupAreaA();
			}
		});

		twoTailP.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				// Coming from a single-tail mode, an entry above .50 cannot be split into two
				// tails, so it is cleared.
				if ((prevProblem == 1) && currentP > .50) {
					inpText1.setText("");
				}
				// Coming from central mode, currentP holds the one-tail half left by SetupAreaB,
				// so doubling gives the two-tail total: an entered .90 central leaves .05, which
				// becomes .10.
				if ((prevProblem == 3) && currentP > 0) {
					currentP = currentP * 2;
					inpText1.setText(String.format("%1.4f", currentP));
				}
				SetupAreaB();
				prevProblem = 2;
			}
		});

		meanScoreArea.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				inputPanel.getChildren().removeAll(inpLabel2, inpText2);
				inpLabel1.setText("Enter Value:");
				SetupAreaA();
			}
		});

		centralP.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				// Coming from a single-tail mode, an entry above .50 is cleared before the central
				// calculation.
				if ((prevProblem == 1) && currentP > .50) {
					inpText1.setText("");
				}
				// Coming from two-tail mode, currentP holds the halved tail, so 1 - 2p gives the
				// matching central proportion: an entered .10 two-tail leaves .05, which becomes
				// .90.
				if ((prevProblem == 2) && currentP > 0) {
					currentP = 1 - (2 * currentP);
					inpText1.setText(String.format("%1.4f", currentP));
				}

				SetupAreaB();
				prevProblem = 3;
			}
		});

		twoTailArea.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				inputPanel.getChildren().removeAll(inpLabel2, inpText2);
				inpLabel1.setText("Enter Value:");
				SetupAreaA();
			}
		});

		twoScoreArea.setOnAction(new EventHandler<ActionEvent>() {
			// Puts the second label and field in row 1, clears both entries and shows the plain
			// curve until both are filled.
			public void handle(ActionEvent e) {
				fillArea = false;
				inpText1.setText("");
				inpText2.setText("");
				inpLabel1.setText("Enter Value #1:");
				inputPanel.add(inpLabel2, 0, 1);
				inputPanel.add(inpText2, 1, 1);
				fillArea = false;
				drawNormal(1);
			}
		});

		//Showtime
		plotStage.setScene(plotScene);
		plotStage.setTitle("Normal Distribution");
		plotStage.setResizable(true);
		plotStage.show();
		// The first draw is unshaded because fillArea starts false.
		drawNormal(1);
		inpText1.requestFocus();
	}

	// Method to close up shop
	private void closeUpShop() {
		// Closes each helper dialog before the plot stage, so none stays open once its window is
		// gone.
		changeSize.closeWindow();
		changeX.closeWindow();
		changeLabels.closeWindow();
		myStyles.closeWindow();
		plotStage.close();
	}

	// Other methods
	private double getZ(double x) {
		// Converts a raw score to z; mean 100 and SD 15 turn 130 into 2.0.
		double z = (x - currentMean)/currentSD;
		return z;
	}

	private double getX(double z) {
		// Converts z back to a raw score; drawNormal passes every z through this before asking the
		// x axis for a pixel, so the curve follows the current mean and SD.
		double x = currentMean + (z * currentSD);
		return x;
	}

	/**
	 * Computes and draws the area for one raw value or two: after checking the parameters it
	 * converts input to z, derives the area from the distribution's right-area lookup, sets the
	 * shaded bounds and label flags for the chosen option, then draws and prints the area.
	 */
	private void SetupAreaA() {

		Double P1 = 0.0, area1, areaB = 0.0, z1area;
		Double z1 = 0.0, z2 = 0.0;

		// Check to make sure that the distribution parameters have been specified
		if ((distMeanText.isValid() == false) || (distSDText.isValid() == false)) {
			Alert warn = new Alert(Alert.AlertType.ERROR);
			warn.setTitle("Missing Information");
			warn.setHeaderText(null);
			warn.setContentText("You must enter the mean and standard deviation of your distribution.");
			warn.showAndWait();            
			return;
		}

		//setup the distribution parameters 
		currentMean = distMeanText.getDouble();
		currentSD = distSDText.getDouble();
		// Mean 0 and SD 1 mark the standard normal, which drops the extra x labels in drawNormal.
		if ((currentMean == 0) && (currentSD == 1)) {
			isStdNorm = true;
		} else {
			isStdNorm = false;
		}

		// Check the text for X values 
		if (inpText1.isValid()) {
			// An invalid first field leaves z1 at 0.
			P1 = inpText1.getDouble();
			z1 = getZ(P1);
		}

		// Area between the mean and the first value
		area1 = (double) normDist.getRightArea(Math.abs(StringUtils.roundDoubleDbl(z1, 2)));
		// The absolute z is rounded to two places before the lookup, and 0.5 minus the result is
		// taken as the area between the mean and the value, rounded to four places; every option
		// below builds its area from this figure.
		z1area = (double) (0.5 - area1);
		z1area = StringUtils.roundDoubleDbl(z1area, 4);

		// Determine the second area if 'between scores' option is chosen
		if (twoScoreArea.isSelected()) {
			// The second value is read only for the between-two-values option.
			if (inpText2.isValid()) {
				P1 = inpText2.getDouble();
				z2 = getZ(P1);
			}
		}

		// Make sure that there is a value 
		if (inpText1.getText().equals("") && ((cumArea.isSelected()) || (tailArea.isSelected()) || (meanScoreArea.isSelected()) || (twoTailArea.isSelected()))) {
			// With no first value, each single-value option shows the bare curve and returns
			// before any area text is printed.
			fillArea = false;
			drawNormal(1);
			return;
		}
		// The between-two-values option needs both fields filled; otherwise it also shows the bare
		// curve.
		if ( (twoScoreArea.isSelected()) && (inpText1.getText().equals("") || inpText2.getText().equals("")) ) {
			fillArea = false;
			drawNormal(1);
			return;
		}

		// Determine which score is to the left and which to the right
		// Also, determine what the area is 
		if (cumArea.isSelected()) {
			// The body is the larger side: a value at or below the mean shades from it to the
			// right edge, a positive value from the left edge to it, and the area is 0.5 plus the
			// mean-to-value area, so z = 1 with .3413 gives .8413.
			if (z1 <= 0) {
				endScore = zMax;
				startScore = z1;
				dispZStart = true; dispZEnd = false;
			} else {
				endScore = z1; 
				startScore = zMin;
				dispZStart = false; dispZEnd = true;
			}
			fillArea = true;
			areaB = (double) (0.5 + z1area);
		}
		// The tail is the smaller side beyond the value, with area 0.5 minus the mean-to-value
		// area; z = 1 gives .1587.
		if (tailArea.isSelected()) {
			if (z1 <= 0) {
				endScore = z1;
				startScore = zMin; 
				dispZStart = false; dispZEnd = true;
			} else {
				endScore = zMax;
				startScore = z1;
				dispZStart = true; dispZEnd = false;
			}
			fillArea = true;
			areaB = (double) (0.5 - z1area);
		}
		// Shades between the mean (z = 0) and the value, on whichever side the value lies.
		if (meanScoreArea.isSelected()) {
			if (z1 <= 0) {
				endScore = 0.0d;
				startScore = z1;
				dispZStart = true; dispZEnd = false;
			} else {
				endScore = z1; 
				startScore = 0.0d;
				dispZStart = false; dispZEnd = true;
			}
			fillArea = true;
			areaB = z1area;
		}
		// Only the tail on the value's side is set here; drawNormal(2) mirrors it, and the area
		// doubles one tail, so z = 1 or -1 gives .3174.
		if (twoTailArea.isSelected()) {
			if (z1 <= 0) {
				endScore = z1 ;
				startScore = zMin; 
				dispZStart = false; dispZEnd = true;
			} else {
				endScore = zMax;
				startScore = z1;
				dispZStart = true; dispZEnd = false;
			}
			fillArea = true;
			areaB = (double) ((0.5 - z1area) * 2.0);
		}
		if (twoScoreArea.isSelected()) {
			// The two values are sorted into start and end; equal values leave nothing shaded.
			if (z1 < z2) {
				startScore = z1;
				endScore = z2;
				fillArea = true;
			} else if (z1 > z2) {
				startScore = z2;
				endScore = z1;
				fillArea = true;
			} else {
				startScore = 0.0d;
				endScore = 0.0d;
				fillArea = false;
			}
			dispZStart = true; dispZEnd = true;
			// Values on the same side of the mean (zero counts as either side) give the difference
			// of their mean-to-value areas, opposite sides give the sum: z = -1 and 2 add .3413
			// and .4772 to .8185, while z = 1 and 2 give .1359.
			boolean sameSide = false;
			if ((startScore <= 0.0d) && (endScore <= 0.0d)) {
				sameSide = true;
			}
			if ((startScore >= 0.0d) && (endScore >= 0.0d)) {
				sameSide = true;
			}

			// Get the left and right areas
			Double leftArea = (double) (0.5 - normDist.getRightArea(Math.abs(StringUtils.roundDoubleDbl(startScore, 2))));
			double rightArea = (double) (0.5 - normDist.getRightArea(Math.abs(StringUtils.roundDoubleDbl(endScore, 2))));
			leftArea = StringUtils.roundDoubleDbl(leftArea, 4);
			rightArea = StringUtils.roundDoubleDbl(rightArea, 4);

			if (sameSide) {
				if (rightArea > leftArea) {
					areaB = rightArea - leftArea;
				} else {
					areaB = leftArea - rightArea;
				}
			} else {
				areaB = leftArea + rightArea;
			}
		}

		// Now, plot 
		if (twoTailArea.isSelected()) {
			// Two-tail needs the mirrored second tail, which drawNormal(2) adds.
			drawNormal(2);
		} else {
			drawNormal(1);
		}
		if (fillArea) {
			includeValue(areaB);
		}
		includeValue(areaB);
	}

	/**
	 * Finds the value or values that cut off an entered proportion: it checks the parameters and
	 * the proportion, inverts the distribution to get z bounds for the chosen option, draws, and
	 * prints the entered proportion as the shaded area.
	 */
	private void SetupAreaB() {
		Double leftArea = 0.0, rightArea;

		// Check to make sure that the distribution parameters have been specified
		if ((distMeanText.isValid() == false) || (distSDText.isValid() == false)) {
			Alert warn = new Alert(Alert.AlertType.ERROR);
			warn.setTitle("Missing Information");
			warn.setHeaderText(null);
			warn.setContentText("You must enter the mean and standard deviation of your distribution.");
			warn.showAndWait();            
			return;
		}

		//setup the distribution parameters 
		currentMean = distMeanText.getDouble();
		currentSD = distSDText.getDouble();
		// The raw proportion is stored in currentP before any halving; the two-tail and central
		// handlers later read what is left here.
		currentP = inpText1.getDouble();
		if ((currentMean == 0) && (currentSD == 1)) {
			isStdNorm = true;
		} else {
			isStdNorm = false;
		}

		// Check the text box choice to decide what to do
		if (((currentP == missing)) && (lowerP.isSelected() || upperP.isSelected() || twoTailP.isSelected() || centralP.isSelected())) {
			// With no proportion entered, the bare curve is drawn and nothing is printed.
			fillArea = false;
			drawNormal(1);
			return;
		}

		// Make sure that the proportion is valid
		if ((currentP < .00001) || (currentP > .99999)) {
			// Proportions outside .00001 to .99999 are refused with an alert, leaving the previous
			// drawing in place.
			Alert warn = new Alert(Alert.AlertType.ERROR);
			warn.setTitle("Extreme P");
			warn.setHeaderText(null);
			warn.setContentText("Your proportion must be between .00001 and .99999.");
			warn.showAndWait();            
			return;
		}

		// Determine the z score
		if (lowerP.isSelected()) {
			// The lower cut-off comes from the left-area inverse and is shaded from the left edge
			// of the plot up to it.
			leftArea = normDist.getInvLeftArea(currentP);
			startScore = zMin;
			endScore = leftArea;
			dispZStart = false; dispZEnd = true;
			fillArea = true;
		}
		if (upperP.isSelected()) {
			// The upper cut-off starts the shading, which runs to the right edge.
			startScore = normDist.getInvRightArea(currentP);
			endScore = zMax;
			dispZStart = true; dispZEnd = false;
			fillArea = true;
		}
		if (twoTailP.isSelected()) {
			// Each tail gets half the entered proportion, so entries above .50 are refused; .10
			// becomes .05 per tail.
			if (currentP > .5) {
				Alert warn = new Alert(Alert.AlertType.ERROR);
				warn.setTitle("Combined p > 1");
				warn.setHeaderText(null);
				warn.setContentText("You must specify tails that are each p < .50.");
				warn.showAndWait();            
				return;                    
			} else {
				currentP = currentP / 2;
			}
			rightArea = normDist.getInvRightArea(currentP);
			startScore = zMin;
			// The inverse gives the upper cut-off; its negative ends the left tail, and
			// drawNormal(2) mirrors that tail to the right.
			endScore = 0.0 - rightArea;
			dispZStart = false; dispZEnd = true;
			fillArea = true;

		}
		if (centralP.isSelected()) {
			// The central proportion leaves (1 - p) / 2 in each tail, so .95 gives .025 and the
			// region runs from minus to plus that tail's cut-off.
			currentP = (1.0 - currentP) / 2.0;
			rightArea = normDist.getInvRightArea(currentP);
			startScore = 0.0 - rightArea;
			endScore = rightArea;
			dispZStart = true; dispZEnd = true;
			fillArea = true;
		}

		// Now, plot the whole thing
		if (twoTailP.isSelected()) {
			drawNormal(2);
		} else {
			drawNormal(1);
		}

		// The printed area is the proportion as entered, because currentP may have been halved or
		// transformed above.
		includeValue(inpText1.getDouble());
	}

	/**
	 * Clears and redraws the canvas in z units. With fillArea it shades startScore to endScore
	 * with vertical aqua lines down to the baseline and labels the ends; with tailArea 2 it also
	 * shades the mirrored tail; it then draws the curve as dots plus a line at the mean. Labels
	 * sit right of non-negative values and left of negative ones, pinned near an edge when within
	 * 65 pixels of it.
	 */
	private void drawNormal(int tailArea) {

		// Clear the canvas
		plotGC.clearRect(0, 0, plotCanvas.getWidth(), plotCanvas.getHeight());
		plotGC.setLineWidth(1.0);
		plotGC.setStroke(Color.BLACK);
		plotGC.setFill(Color.BLACK);
		// Text font comes from the style helper so font changes reach the canvas labels.
		plotGC.setFont(myStyles.getPlotElementFont());

		// Output the shaded area lines in aqua
		double x1 = 0.0d, y1 = 0.0d, z1 = 0.0d;
		double d1 = 0.0d, d2 = 0.0d;

		// Step in z between dots and shading lines: 6 / 6000 = 0.001.
		double dotX = (zMax - zMin)/(6.0 * dotsPerSD);
		if (fillArea) {
			// Starting one step before startScore makes the first loop step land on startScore;
			// the density there also sets the label height.
			z1 = startScore - dotX;
			d1 = normDist.density(z1, false);
			y1 = yAxis.getDisplayPosition(d1);
			x1 = xAxis.getDisplayPosition(getX(z1));
			if (dispZStart) {
				if (startScore >= 0) {
					// A label near the right edge is pinned at currentWidth - 65 and raised 20
					// pixels; otherwise it sits 10 pixels right of the region and 5 above the
					// curve, with the x label a further 20 pixels up.
					if (x1 >= (currentWidth - 65)) {
						plotGC.fillText(String.format("z = %1.2f", startScore), (currentWidth - 65), (y1 - 20));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(startScore)), (currentWidth - 65), (y1 - 20 - 20));
						}
					} else {
						plotGC.fillText(String.format("z = %1.2f", startScore), (x1 + 10), (y1 - 5));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(startScore)), (x1 + 10), (y1 - 5 - 20));
						}
					}
				} else {
					if (x1 <= 65) {
						plotGC.fillText(String.format("z = %1.2f", startScore), 1, (y1 - 20));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(startScore)), 1, (y1 - 5 - 20 - 20));
						}
					} else {
						plotGC.fillText(String.format("z = %1.2f", startScore), (x1 - 65), (y1 - 5));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(startScore)), (x1 - 65), (y1 - 5 - 20));
						}
					}
				} 
			}

			// The do-while draws at least one line even when the bounds meet, and stops once z1
			// reaches endScore, so the last line can land up to one step past it.
			plotGC.setStroke(Color.AQUA);
			do {
				z1 = z1 + dotX;
				d1 = normDist.density(z1, false);
				x1 = xAxis.getDisplayPosition(getX(z1));
				y1 = yAxis.getDisplayPosition(d1);
				d2 = yAxis.getDisplayPosition(0.0d);
				plotGC.strokeLine(x1, y1, x1, d2);
			} while (z1 < endScore);
			// The end label is placed from the last drawn line's position, with the same edge
			// rules as the start label.
			if (dispZEnd) {
				if (endScore > 0) {
					if (x1 >= (currentWidth - 65)) {
						plotGC.fillText(String.format("z = %1.2f", endScore), (currentWidth - 65), (y1 - 20));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(endScore)), (currentWidth - 65), (y1 - 5 - 20 - 20));
						}
					} else {
						plotGC.fillText(String.format("z = %1.2f", endScore), (x1 + 10), (y1 - 5));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(endScore)), (x1 + 10), (y1 - 5 - 20));
						}
					}
				} else {
					if (x1 <= 65) {
						plotGC.fillText(String.format("z = %1.2f", endScore), 1, (y1 - 20));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(endScore)), 1, (y1 - 5 - 20 - 20));
						}
					} else {
						plotGC.fillText(String.format("z = %1.2f", endScore), (x1 - 65), (y1 - 5));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(endScore)), (x1 - 65), (y1 - 5 - 20));
						}
					}
				} 
			}
		}

		// For two tails the second region mirrors the first: a left tail from zMin to -a becomes a
		// to zMax, and a right tail from a to zMax becomes zMin to -a; this overwrites startScore
		// and endScore in the fields.
		if ((tailArea == 2) && fillArea) {
			if (startScore == zMin) {
				startScore = endScore * -1.0;
				endScore = zMax;
			} else {
				endScore = startScore * -1.0;
				startScore = zMin;
			}
			// The label flags are swapped because the labelled end of the mirrored tail is on the
			// opposite side.
			boolean dummy = dispZStart;
			dispZStart = dispZEnd;
			dispZEnd = dummy;
			z1 = startScore - dotX;
			d1 = normDist.density(z1, false);
			y1 = yAxis.getDisplayPosition(d1);
			x1 = xAxis.getDisplayPosition(getX(z1));

			if (dispZStart) {
				if (startScore >= 0) {
					if (x1 >= (currentWidth - 65)) {
						plotGC.fillText(String.format("z = %1.2f", startScore), (currentWidth - 65), (y1 - 20));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(startScore)), (currentWidth - 65), (y1 - 5 - 20 - 20));
						}
					} else {
						plotGC.fillText(String.format("z = %1.2f", startScore), (x1 + 10), (y1 - 5));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(startScore)), (x1 + 10), (y1 - 5 - 20));
						}
					}
				} else {
					if (x1 <= 65) {
						plotGC.fillText(String.format("z = %1.2f", startScore), 1, (y1 - 20));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(startScore)), (x1 - 1), (y1 - 5 - 20 - 20));
						}

					} else {
						plotGC.fillText(String.format("z = %1.2f", startScore), (x1 - 65), (y1 - 5));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(startScore)), (x1 - 65), (y1 - 5 - 20));
						}
					}
				} 
			}

			plotGC.setStroke(Color.AQUA);
			do {
				z1 = z1 + dotX;
				d1 = normDist.density(z1, false);
				x1 = xAxis.getDisplayPosition(getX(z1));
				y1 = yAxis.getDisplayPosition(d1);
				d2 = yAxis.getDisplayPosition(0.0d);
				plotGC.strokeLine(x1, y1, x1, d2);
			} while (z1 < endScore);
			if (dispZEnd) {
				if (endScore > 0) {
					if (x1 >= (currentWidth - 65)) {
						plotGC.fillText(String.format("z = %1.2f", endScore), (currentWidth - 65), (y1 - 20));
						if (xValueOpts.isSelected() && !isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(endScore)), (currentWidth - 65), (y1 - 5 - 20 - 20));
						}
					} else {
						plotGC.fillText(String.format("z = %1.2f", endScore), (x1 + 10), (y1 - 5));
						if (xValueOpts.isSelected() && !isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(endScore)), (x1 + 10), (y1 - 5 - 20));
						}
					}
				} else {
					if (x1 <= 65) {
						plotGC.fillText(String.format("z = %1.2f", endScore), 1, (y1 - 20));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(endScore)), 1, (y1 - 5 - 20 - 20));
						}
					} else {
						plotGC.fillText(String.format("z = %1.2f", endScore), (x1 - 65), (y1 - 5));
						if (!isStdNorm) {
							plotGC.fillText(String.format("x = %1.2f", getX(endScore)), (x1 - 65), (y1 - 5 - 20));
						}
					}
				} 
			}
		}
		// The curve is drawn last, in black, so it stays visible over the shading.
		plotGC.setStroke(Color.BLACK);

		// Output the normal density curve
		z1 = zMin;
		// One dot per step from just past zMin to zMax, using the standard density; x positions
		// follow the current mean and SD through getX.
		do {
			z1 = z1 + dotX;
			d1 = normDist.density(z1, false);
			x1 = xAxis.getDisplayPosition(getX(z1));
			y1 = yAxis.getDisplayPosition(d1);
			plotGC.strokeLine(x1, y1, x1, y1); //dot is easier 
		} while (z1 < zMax);
		// A vertical line from the peak down to the baseline marks the mean.
		x1 = xAxis.getDisplayPosition(getX(0.0d));
		y1 = yAxis.getDisplayPosition(normDist.density(0.0d, false));
		d1 = yAxis.getDisplayPosition(0.0d);
		plotGC.strokeLine(x1, y1, x1, d1);
	}

	/**
	 * Prints the area text near the top-left of the canvas in the current fill color and font,
	 * four decimals.
	 */
	private void includeValue(double valueV) {
		plotGC.fillText(String.format("Shaded Area = %1.4f",valueV), 15,25);
	}

	/**
	 * Opens a fresh resize dialog on the current axes, canvas and stage; only when it reports
	 * changes are the axis and canvas references replaced with the dialog's, the stage reshown and
	 * the plot redrawn, since drawing goes through these references.
	 */
	private void changeSize() {

		//Set up initial values 
		changeSize = new Change_Size();
		changeSize.changeSize(xAxis, yAxis, plotCanvas, plotStage, defWidth, defHeight);
		changeSize.showDialog();

		if (changeSize.madeChanges()) {
			yAxis = changeSize.getYAxisN();
			xAxis = changeSize.getXAxisN();
			plotCanvas = changeSize.getCanvas();
			plotStage.close();
			plotStage.show();
			if (areaOpts.isSelected()) {
				SetupAreaA();
			} else {
				SetupAreaB();
			}
		}
	}

	private void changeLabels() {

		//Set up initial values 
		ArrayList<String> labelElement = new ArrayList<String>();
		// Builds parallel lists of prompts and current texts in the order title, x label, y label;
		// the returned list is read back by the same indices.
		ArrayList<String> labels = new ArrayList<String>();
		labelElement.add("Plot/chart title: ");
		labels.add(plotTitle.getText());
		labelElement.add("Label for X: ");
		labels.add(xAxis.getLabel());
		labelElement.add("Label for Y: ");
		labels.add(yAxis.getLabel());

		//Get new labels
		changeLabels.changeLabels(labelElement, labels, plotStage);
		changeLabels.showDialog();

		if (changeLabels.madeChanges()) {
			// Restoring defaults empties the x label and sets the y label to Density.
			if (changeLabels.restoreDefaults()) {
				xAxis.setLabel("");
				yAxis.setLabel("Density");
				plotTitle.setText("Normal Distribution");
			} else {
				labels = changeLabels.getLabels();
				plotTitle.setText(labels.get(0));
				xAxis.setLabel(labels.get(1));
				yAxis.setLabel(labels.get(2));
			}
			plotStage.close();
			plotStage.show();
			if (areaOpts.isSelected()) {
				SetupAreaA();
			} else {
				SetupAreaB();
			}
		}
	}

	/**
	 * Hands the current axis, tick format and range to the X-scale dialog and, on changes, adopts
	 * its axis and format, reshows the stage and redraws.
	 */
	private void changeX() {

		//Set up initial values
		changeX.changeX(xAxis, xFormat, minX, maxX, plotStage);
		changeX.showDialog();
		if (changeX.madeChanges()) {
			xAxis = changeX.getXAxis();
			xFormat = changeX.getXFormat();
			plotStage.close();
			plotStage.show();
			if (areaOpts.isSelected()) {
				SetupAreaA();
			} else {
				SetupAreaB();
			}
		}
	}
}
