/*
 * Lets the user turn a plot image into numeric data: load a picture, type the axis high/low
 * values, click where those values sit on each axis, then click data points whose pixel positions
 * are converted to plot units by linear scaling. Two windows share state: the plot stage with its
 * canvas, and a data manager stage that is rebuilt from pointData each time points, rounding or
 * deletions change. The last click position in startX/startY is handed to addHiLo and
 * addDataPoints through fields rather than parameters. The steps must run in order: file, axis
 * values with four axis clicks, startData to compute scale factors, then point clicks.
 */
package org.jalsanor.PlotGrab;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.DesktopApi;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.StringUtils;

public class PlotGrab {


	/********************************************************************
	 * VARIABLE DECLARATION
	 ********************************************************************/
	private Stage plotGrabStage;
	/**
	 * Second window listing the grabbed points; it is created once per run and its scene is
	 * replaced on every rebuild.
	 */
	private Stage dataManStage;
	/**
	 * Canvas that holds the loaded image plus the cyan axis ticks and red point crosses drawn over
	 * it.
	 */
	private Canvas plotCanvas;
	private GridPane specPanel;
	private GridPane dataPane;
	/**
	 * Input panel for the axis high/low values; its getters return -999 when a value has not been
	 * entered.
	 */
	private XY_SpecsPanel coorPanel;
	private GraphicsContext gc;

	/**
	 * Current canvas size; replaced by the loaded image's size and used to clear the whole canvas
	 * before redrawing.
	 */
	private double plotWidth = 640;
	private double plotHeight = 480;

	private double defPlotWidth = 640;
	private double defPlotHeight = 480;

	private ToggleButton getFile;
	private ToggleButton getHiLo;
	private ToggleButton getData;
	private ToggleButton clearData;

    /**
     * Decimal-place pickers for X and Y; new boxes are built on each data manager rebuild.
     */
    private ChoiceBox roundDataX;
    private ChoiceBox roundDataY;
    /**
     * Decimal places used in every format string such as "%1.2f", so 3.14159 shows as 3.14.
     */
    private int roundX = 2;
    private int roundY = 2;

	/**
	 * Axis values, axis pixel positions and the derived scale factors for the current calibration.
	 */
	private CData coorData;
	/**
	 * Which of the four axis clicks comes next: 1 low X, 2 high X, 3 low Y, 4 high Y.
	 */
	private int hiLoCounter;
	/**
	 * Kept equal to pointData.size(); the add, clear and delete paths all adjust it alongside the
	 * list.
	 */
	private int numPoints;
	/**
	 * True once all four axis values were read without a missing value.
	 */
	private boolean allHiLo;
	/**
	 * True once the axis clicks have reached the last step; both flags gate data point clicks.
	 */
	private boolean allHiLoP;
	private ArrayList<PData> pointData;

    private final String css = StatsHomework.class.getResource("PlotGrab.css").toExternalForm();
	private Image plotImage;
	/**
	 * Labels for the observation number, X and Y columns of the data manager grid, rebuilt with
	 * the grid.
	 */
	private ArrayList<Label> obs;
	private ArrayList<Label> xVal;
	private ArrayList<Label> yVal;

	/**
	 * Pixel position of the last click on the canvas; deleteData also uses these as scratch while
	 * redrawing.
	 */
	private double startX;
	private double startY;



	/********************************************************************
	 * BUILD THE PLOT GRAB WINDOW
	 ********************************************************************/
	public void runPlotGrab(DataManager myData) {

	    // The canvas starts at the default 640 by 480 and is resized once an image loads.
	    plotCanvas = new Canvas(plotWidth, plotHeight);
        gc = plotCanvas.getGraphicsContext2D();

        // Clicks drive both axis calibration and point capture; which one depends on the selected
        // toggle.
        plotCanvas.setOnMouseClicked(e -> handleMouseClicked(e));
        plotCanvas.setOnMouseEntered(e -> handleMouseEntered(e));
        plotCanvas.setOnMouseExited(e -> handleMouseExited(e));

        allHiLo = false;
        allHiLoP = false;
        pointData = new ArrayList<>();
        numPoints = 0;

		dataManStage = new Stage();

		VBox overPane = new VBox(10);
		overPane.setAlignment(Pos.CENTER);
		overPane.setPadding(new Insets(10, 10, 10, 10));

		/* Title */
		Label title = new Label("Grab Data From a Plot");
		title.getStyleClass().add("dialogTitle");

		/* Menu Bar */
		MenuBar menuBar = new MenuBar();
		Menu menu = new Menu("File");
		MenuItem manageData = new MenuItem("Manage Data Points");
		MenuItem docItem = new MenuItem("See Documentation for this App");
        MenuItem closeApp = new MenuItem("Close App");
		menu.getItems().addAll(manageData, docItem, closeApp);
		menuBar.getMenus().add(menu);

		HBox buttons = new HBox(10);
		buttons.setAlignment(Pos.CENTER);
		getFile = new ToggleButton("1. Get File");
		getHiLo = new ToggleButton("2. Mark Hi/Lo Points");
		getData = new ToggleButton("3. Mark Data");
		clearData = new ToggleButton("4. Clear Data");

		// Putting the four step buttons in one group keeps at most one step selected, and
		// handleMouseClicked reads that selection.
		ToggleGroup pgToggle = new ToggleGroup();
		getFile.setToggleGroup(pgToggle);;
		getHiLo.setToggleGroup(pgToggle);;
		getData.setToggleGroup(pgToggle);;
		clearData.setToggleGroup(pgToggle);;

		buttons.getChildren().addAll(getFile, getHiLo, getData, clearData);

		/* Image Canvas */
		ScrollPane sp = new ScrollPane(plotCanvas);
		// The scroll pane caps the visible area at 800 by 600, so larger images scroll instead of
		// growing the window.
		sp.setMaxHeight(600);
		sp.setMaxWidth(800);

		/* Add elements to Dialog */
		overPane.getChildren().addAll(menuBar, title, buttons, sp);

		/* Coordinates Panel */
		coorPanel = new XY_SpecsPanel();
		specPanel = coorPanel.getSpecsPanel();
		overPane.getChildren().add(specPanel);

		Scene scene = new Scene(overPane);
        scene.getStylesheets().add(css);
		plotGrabStage = new Stage();
		plotGrabStage.setScene(scene);
		plotGrabStage.setTitle("Plot Grab");

	    scene.setOnKeyReleased(event -> {
            String keyName = event.getCode().toString();
            // Escape closes only the plot stage; the data manager stays open.
            if (keyName.equals("ESCAPE")) {
                plotGrabStage.close();
            }
        });

        getFile.setOnAction(e -> getImageFromFile(null));
	    getHiLo.setOnAction(e -> startHiLoCoordinates());
	    getData.setOnAction(e -> startData());
	    clearData.setOnAction(e -> clearDataPoints(myData));
	    manageData.setOnAction(e -> startDataManager(myData));
        docItem.setOnAction(e -> {
            URI uri = null;
            try {
                uri = new URI("https://docs.example/stats-homework/documentation/plot-grab/");
            } catch (URISyntaxException e1) {
                e1.printStackTrace();
            }
            DesktopApi.browse(uri);
        });
	    closeApp.setOnAction(e -> closeUpShop());

	    plotGrabStage.setOnCloseRequest(e -> {
            // Consuming the event stops the default close so closeUpShop can shut the data manager
            // window as well.
            e.consume();
            closeUpShop();
	    });

	    plotGrabStage.show();

	    // The data manager opens empty straight away, with only its header row.
	    startDataManager(myData);

        /*
         * enable dragging image files from the file manager and dropping them onto the window
         */
        scene.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                // Only drags that carry files are accepted, as a copy.
                if (event.getDragboard().hasFiles()) {
                    event.acceptTransferModes(TransferMode.COPY);
                } else {
                    event.consume();
                }
            }
        });

        // check for dropped files
        scene.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard db = event.getDragboard();
                boolean success = false;
                if (db.hasFiles()) {
                    success = true;
                    String filePath = null;
                    // Each dropped file is checked by its last four characters, so only the exact
                    // suffixes .png, .PNG, .jpg and .JPG load; any other name, such as .jpeg, gets
                    // a message instead.
                    for (File file : db.getFiles()) {
                        String lastFour = StringUtils.getRightMostNChars(file.getAbsolutePath(), 4);
                        if (lastFour.equals(".png") || lastFour.equals(".PNG") || lastFour.equals(".jpg") || lastFour.equals(".JPG")) {
                            getImageFromFile(file);
                        } else {
                            MyDialogs.Msg(1, "File Format", "The file must be in .jpg or .png format.");
                        }
                    }
                }
                // let the source know whether the file was successfully transferred and used
                event.setDropCompleted(success);

                event.consume();
            }
        });

	}

	/**
	 * Closes the data manager first when it is showing, then the plot window.
	 */
	private void closeUpShop() {
        if (dataManStage.isShowing()) {
            dataManStage.close();
        }
        plotGrabStage.close();
	}


    private void handleMouseClicked(MouseEvent me) {
        startX = me.getX();
        startY = me.getY();

        // With the hi/lo step selected, each click records the next axis position in the sequence
        // kept by hiLoCounter.
        if ((getHiLo.isSelected())) {
            addHiLo();
        }
        // Data points are captured only after both calibration steps are complete; each gets a red
        // cross 20 pixels wide centred on the click.
        if ((getData.isSelected()) && (allHiLo) && (allHiLoP)) {
            gc.setLineWidth(2);
            gc.setStroke(Color.RED);
            gc.strokeLine(startX - 10, startY, startX + 10, startY);
            gc.strokeLine(startX, startY - 10, startX, startY + 10);

            addDataPoints();
        }

    }

    private void handleMouseEntered(MouseEvent me) {
		plotCanvas.setCursor(Cursor.CROSSHAIR);
	}

	private void handleMouseExited(MouseEvent me) {
		plotCanvas.setCursor(Cursor.DEFAULT);
	}

	/********************************************************************
	 * GET IMAGE FROM FILE
	 ********************************************************************/
	private void getImageFromFile(File file) {
	    // A null file, as from the Get File button, opens a chooser; a file from drag and drop
	    // skips it, and a cancelled chooser leaves everything unchanged.
	    if (file == null) {
            FileChooser fileChooser = new FileChooser();
            file = fileChooser.showOpenDialog(null);
        }
		if (file != null) {
			try {
				plotImage = new Image(new FileInputStream(file));
			} catch (FileNotFoundException e) {
			}
			// The old size is cleared before plotWidth and plotHeight take the new image's
			// dimensions.
			gc.clearRect(0, 0, plotWidth, plotHeight);
			plotWidth = plotImage.getWidth();
			plotHeight = plotImage.getHeight();

			plotCanvas.setWidth(plotWidth);
			plotCanvas.setHeight(plotHeight);

			gc.drawImage(plotImage, 0, 0);

			// The plot stage is closed and shown again after the canvas resize, and the data
			// manager is then placed 5 pixels to the right of the plot window's right edge.
			plotGrabStage.close();
			plotGrabStage.show();

			dataManStage.close();
			dataManStage.show();
			dataManStage.setX(plotGrabStage.getX() + plotGrabStage.getWidth() + 5);

			plotGrabStage.requestFocus();
			// Focus is pushed to the low X value field so typing the axis values can start at
			// once.
			Node node = coorPanel.lowXValue;
			requestFocusOrDieTrying(node);
		}
    }

    // keeps re-requesting focus on later pulses until the node actually has it
    private void requestFocusOrDieTrying(Node node) {
        // Each attempt runs on a later FX pulse and schedules another only while the node still
        // lacks focus.
        Platform.runLater(() -> {
            if (!node.isFocused()) {
                node.requestFocus();
                requestFocusOrDieTrying(node);
            }
        });
    }

	/**
	 * Axis calibration: typed values (xLow..yHigh), clicked pixel positions (xPLow..yPHigh), the
	 * other pixel coordinate of each click (xPLowY, yPLowX, and so on) kept for redrawing, and
	 * ranges giving data units per pixel in xReg and yReg.
	 */
	private class CData {
		double xLow;
		double xHigh;
		double yLow;
		double yHigh;
		double xPLow;
		double xPHigh;
		double yPLow;
		double yPHigh;
		double xPLowY;
		double xPHighY;
		double yPLowX;
		double yPHighX;
		double xRange;
		double yRange;
		double xPRange;
		double yPRange;
		double xReg;
		double yReg;
	}


    private void startHiLoCoordinates() {

		// A fresh CData replaces any earlier calibration, so the axis clicks must be repeated.
		coorData = new CData();

		coorData.xLow = 0;
		coorData.xHigh = 0;
		coorData.yLow = 0;
		coorData.yHigh = 0;
		coorData.xPLow = 0;
		coorData.xPHigh = 0;
		coorData.yPLow = 0;
		coorData.yPHigh = 0;
		coorData.xRange = 0;
		coorData.yRange = 0;
		coorData.xPRange = 0;
		coorData.yPRange = 0;
		coorData.xReg = 0;
		coorData.yReg = 0;

		boolean abort = false;

		// A -999 from the panel counts as missing; every value is checked so one message covers
		// them all.
		if (coorPanel.getLowX() != -999)
			coorData.xLow = coorPanel.getLowX();
		else
			abort = true;
		if (coorPanel.getHighX() != -999)
			coorData.xHigh = coorPanel.getHighX();
		else
			abort = true;
		if (coorPanel.getLowY() != -999)
			coorData.yLow = coorPanel.getLowY();
		else
			abort = true;
		if (coorPanel.getHighY() != -999)
			coorData.yHigh = coorPanel.getHighY();
		else
			abort = true;

		if (abort) {
			MyDialogs.Msg(1, "Data Missing", "You must enter " +
					"the high/low values from the plot before you select" +
					" the high/low locations along the X and Y axes.");
			// Selecting Get File moves the group selection off the hi/lo step, so later clicks
			// record nothing until the user starts again.
			getFile.setSelected(true);
			getFile.requestFocus();
			return;
		}

		allHiLo = true;
		// The blinking indicator shows which axis position to click first; hiLoCounter = 1 arms
		// the click sequence.
		coorPanel.blinkLowXP();
		hiLoCounter = 1;

	}

	/********************************************************************
	 * GET POSITION OF HI/LOW VALUES FOR X AND Y
	 ********************************************************************/
	private void addHiLo() {

		// X positions take the click's x and draw a vertical tick; Y positions take its y and draw
		// a horizontal tick.
		if (hiLoCounter == 1) {
			coorData.xPLow = startX;
			coorData.xPLowY = startY;

			coorPanel.setLowXP("Set");
			coorPanel.noBlinkLowXP();
			coorPanel.blinkHighXP();
			hiLoCounter++;

			gc.setLineWidth(1);
			gc.setStroke(Color.CYAN);
			gc.strokeLine(startX, startY - 10, startX, startY + 10);
			return;
		} else if (hiLoCounter == 2) {
			coorData.xPHigh = startX;
			coorData.xPHighY = startY;

			coorPanel.setHighXP("Set");
			coorPanel.noBlinkHighXP();
			coorPanel.blinkLowYP();
			hiLoCounter++;

			gc.setLineWidth(1);
			gc.setStroke(Color.CYAN);
			gc.strokeLine(startX, startY - 10, startX, startY + 10);
			return;
		} else if (hiLoCounter == 3) {
			coorData.yPLow = startY;
			coorData.yPLowX = startX;

			coorPanel.setLowYP("Set");
			coorPanel.noBlinkLowYP();
			coorPanel.blinkHighYP();
			hiLoCounter++;

			gc.setLineWidth(1);
			gc.setStroke(Color.CYAN);
			gc.strokeLine(startX - 10, startY, startX + 10, startY);
			return;
		} else if (hiLoCounter == 4) {
			coorData.yPHigh = startY;
			coorData.yPHighX = startX;

			coorPanel.setHighYP("Set");
			coorPanel.noBlinkHighYP();

			gc.setLineWidth(1);
			gc.setStroke(Color.CYAN);
			gc.strokeLine(startX - 10, startY, startX + 10, startY);
		}

		// Branches 1 to 3 return early, so this flag is reached from the fourth click or from any
		// counter value outside 1 to 3.
		allHiLoP = true;

	}


	/********************************************************************
	 * PREPARE PIXEL-TO-DATA SCALING FOR SELECTING OBSERVATIONS
	 ********************************************************************/
	private void startData() {

		// Scale factors need both typed values and clicked positions; otherwise the user is sent
		// back to the first step.
		if (!allHiLo || !allHiLoP) {
			MyDialogs.Msg(1, "Data Missing", "You must enter" +
					" all of the high/low X/Y values, and find the high/low" +
					" X/Y positions " +
					" on the plot before you can select data points.");
			getFile.setSelected(true);
			getFile.requestFocus();
			return;
		}



		// Data units per pixel: with xLow 0, xHigh 10, xPLow 50 and xPHigh 550, xRange is 10,
		// xPRange 500 and xReg 0.02.
		coorData.xRange = coorData.xHigh - coorData.xLow;
		coorData.xPRange = coorData.xPHigh - coorData.xPLow;
		coorData.xReg = coorData.xRange / coorData.xPRange;
		coorData.yRange = coorData.yHigh - coorData.yLow;
		// Screen y grows downward, so the low Y value sits at the larger pixel y and the pixel
		// range is yPLow minus yPHigh.
		coorData.yPRange = coorData.yPLow - coorData.yPHigh;
		coorData.yReg = coorData.yRange / coorData.yPRange;

	}

	/********************************************************************
	 * ADD A DATA POINT
	 ********************************************************************/
	private void addDataPoints() {

		PData tempData = new PData();
		tempData.xLoc = startX;
		tempData.yLoc = startY;
		// X counts up from the low tick: with the numbers above, a click at x 300 gives 0 + 250 *
		// 0.02 = 5. Y counts down from the high tick: with yHigh 100, yPHigh 50, yPLow 400 and
		// yLow 0, yReg is 100/350, and a click at y 225 gives 100 - 175 * 100/350 = 50.
		tempData.xData = coorData.xLow + ((tempData.xLoc - coorData.xPLow) * coorData.xReg);
		tempData.yData = coorData.yHigh - ((tempData.yLoc - coorData.yPHigh) * coorData.yReg);
		tempData.deleteMe = new CheckBox("Del");

		pointData.add(tempData);
		numPoints++;

        // Row 0 holds the headers, so after n earlier points the grid has n+1 rows; the new point
        // takes that row and list index n.
        int numObs = dataPane.getRowCount();

        String obsLabel = String.format("%2d", numObs);
        obs.add(new Label(obsLabel));
        dataPane.add(obs.get(numObs - 1), 0, numObs);

        // The new row is added to the open grid directly rather than rebuilding the window.
        String xLabel = String.format("%1." + roundX + "f", pointData.get(numObs - 1).xData);
        xVal.add(new Label(xLabel));
        dataPane.add(xVal.get(numObs - 1), 1, numObs);

        String yLabel = String.format("%1." + roundY + "f", pointData.get(numObs - 1).yData);
        yVal.add(new Label(yLabel));
        dataPane.add(yVal.get(numObs - 1), 2, numObs);

        dataPane.add(pointData.get(numObs - 1).deleteMe, 3, numObs);

	}

	/**
	 * Redraws the bare image, drops all points and label lists, reopens an empty manager, and
	 * resets both flags so calibration must be repeated.
	 */
	private void clearDataPoints(DataManager myData) {
		gc.clearRect(0, 0, plotWidth, plotHeight);
		gc.drawImage(plotImage, 0, 0);
		pointData = new ArrayList<>();
		numPoints = 0;
		obs = new ArrayList<>();
		xVal = new ArrayList<>();
		yVal = new ArrayList<>();
		dataManStage.close();

		startDataManager(myData);

		coorPanel.clearLocations();
		allHiLo = false;
		allHiLoP = false;
    }

    /**
     * X values go to the column whose index getCurrentVariables returns and Y values to the next
     * column, one row per point from row 0, formatted with the chosen decimal places.
     */
    private void sendDataPoints(DataManager myData) {
	    int varNum = myData.getCurrentVariables();

        String xFormat = "%1." + roundX + "f";
	    String yFormat = "%1." + roundY + "f";

	    for (int i = 0; i < numPoints; i++) {
	        myData.setData(varNum, i, String.format(xFormat, pointData.get(i).xData));
	        myData.setData(varNum + 1, i, String.format(yFormat, pointData.get(i).yData));
        }

	    myData.setVariableName(varNum, "Val X", true);
	    myData.setVariableName(varNum + 1, "Val Y", true);

	    // The data manager grid is redrawn after writing and renaming the two columns.
	    myData.drawGrid();
	    myData.CheckData();

        int choice = MyDialogs.YesNo(0, "Done?", "Ok, all of the data points have been copied to the data manager. Would you like to close this procedure?");
        // A YesNo result of 1 closes both windows.
        if (choice == 1) {
            closeUpShop();
        }

    }

    /**
     * Rebuilds the whole manager window from pointData: a header row at row 0, then each point at
     * rows 1 to n numbered from 1, reusing each point's Del checkbox so its ticked state carries
     * over.
     */
    private void startDataManager(DataManager myData) {
        int manRow = 0;

        dataPane = new GridPane();
        dataPane.setVgap(5);
        dataPane.setHgap(10);

        Label lObs = new Label("Obs");
        Label lXVal = new Label("X Value");
        Label lYVal = new Label("Y Value");
        Label lDelete = new Label("Delete?");

        GridPane.setMargin(lObs, new Insets(5, 0, 0, 0));
        GridPane.setMargin(lXVal, new Insets(5, 0, 0, 0));
        GridPane.setMargin(lYVal, new Insets(5, 0, 0, 0));
        GridPane.setMargin(lDelete, new Insets(5, 0, 0, 0));

        dataPane.add(lObs, 0, manRow);
        dataPane.add(lXVal, 1, manRow);
        dataPane.add(lYVal, 2, manRow);
        dataPane.add(lDelete, 3, manRow);

        manRow++;
        obs = new ArrayList<>();
        xVal = new ArrayList<>();
        yVal = new ArrayList<>();

        for (int i=0; i < numPoints; i++) {
            String obsLabel = String.format("%2d", (i + 1));
            obs.add(new Label(obsLabel));
            GridPane.setMargin(obs.get(i), new Insets(0, 0, 0, 5));
            dataPane.add(obs.get(i), 0, manRow);

            String xLabel = String.format("%1." + roundX + "f", pointData.get(i).xData);
            xVal.add(new Label(xLabel));
            dataPane.add(xVal.get(i), 1, manRow);
            GridPane.setHalignment(xVal.get(i), HPos.CENTER);

            String yLabel = String.format("%1." + roundY + "f", pointData.get(i).yData);
            yVal.add(new Label(yLabel));
            dataPane.add(yVal.get(i), 2, manRow);
            GridPane.setHalignment(yVal.get(i), HPos.CENTER);

            dataPane.add(pointData.get(i).deleteMe, 3, manRow);

            manRow++;
        }


        VBox manPane = new VBox(10);
        manPane.setAlignment(Pos.CENTER);
        manPane.setPadding(new Insets(10, 10, 10, 10));

        Label title = new Label("Manage Data Points");
        title.getStyleClass().add("dialogTitle");

        HBox roundData = new HBox(10);
        roundData.setAlignment(Pos.CENTER_LEFT);
        Label lRoundData = new Label("Round Data: ");

        GridPane roundChoicePB = new GridPane();
        roundChoicePB.setHgap(5);
        roundChoicePB.setVgap(5);

        roundDataX = new ChoiceBox(FXCollections.observableArrayList(
                0, 1, 2, 3, 4, 5, 6, 7, 8
        ));
        // Values are set before the listeners are attached below, so building the window does not
        // itself trigger a rebuild.
        roundDataX.setValue(roundX);

        roundDataY = new ChoiceBox(FXCollections.observableArrayList(
                0, 1, 2, 3, 4, 5, 6, 7, 8
        ));
        roundDataY.setValue(roundY);

        Label lRoundX = new Label("X");
        Label lRoundY = new Label("Y");

        roundChoicePB.add(lRoundX, 0, 0);
        roundChoicePB.add(lRoundY, 1, 0);

        roundChoicePB.add(roundDataX, 0, 1);
        roundChoicePB.add(roundDataY, 1, 1);
        GridPane.setHalignment(lRoundX, HPos.CENTER);
        GridPane.setHalignment(lRoundY, HPos.CENTER);

        roundData.getChildren().addAll(lRoundData, roundChoicePB);

        Separator sepa = new Separator();

        VBox buttons = new VBox(10);
        buttons.setAlignment(Pos.CENTER);

        Button delDat = new Button("Delete Selected Data");
        Button sendDat = new Button("Send Data to Manager");

        buttons.getChildren().addAll(delDat, sendDat);

        Separator sepb = new Separator();

        ScrollPane dataScrollPane = new ScrollPane(dataPane);
        dataScrollPane.setMinHeight(300);
        dataScrollPane.setMaxHeight(300);
        dataScrollPane.setMinWidth(250);
        dataScrollPane.setMaxWidth(250);

        manPane.getChildren().addAll(title, dataScrollPane, sepa, roundData, sepb, buttons);


        Scene scene = new Scene(manPane);
        dataManStage.setScene(scene);
        scene.getStylesheets().add(css);
        dataManStage.show();
        // Keeps the manager 5 pixels to the right of the plot window's right edge.
        dataManStage.setX(plotGrabStage.getX() + plotGrabStage.getWidth() + 5);

	    roundDataX.getSelectionModel().selectedIndexProperty()
                .addListener((ObservableValue<? extends Number> ov, Number old_val, Number new_val) -> {
                    // The selected index maps to the item list of 0 to 8, so index and value
                    // match; the window is then rebuilt so every label uses the new rounding.
                    roundX = (int)roundDataX.getItems().get((Integer)new_val);
                    dataManStage.close();
                    startDataManager(myData);
                });
        roundDataY.getSelectionModel().selectedIndexProperty()
                .addListener((ObservableValue<? extends Number> ov, Number old_val, Number new_val) -> {
                    roundY = (int)roundDataY.getItems().get((Integer)new_val);
                    dataManStage.close();
                    startDataManager(myData);
                });

        sendDat.setOnAction(e -> sendDataPoints(myData));
        delDat.setOnAction(e -> deleteData(myData));

    }

    private void deleteData(DataManager myData) {
        int rem;
        // Each pass removes the last ticked point and the loop ends when none remain: with points
        // 0 to 4 and 1 and 3 ticked, index 3 goes first, then 1, then a pass finds none.
        do {
            rem = -99;
            for (int i = 0; i < numPoints; i++) {
                if (pointData.get(i).deleteMe.isSelected()) {
                    rem = i;
                }
            }
            if (rem != -99) {
                pointData.remove(rem);
                numPoints--;
            }
        } while (rem != -99);

        // The manager is rebuilt and the canvas redrawn from the image, because removed crosses
        // can only be erased by repainting.
        dataManStage.close();
        startDataManager(myData);

        gc.clearRect(0, 0, plotWidth, plotHeight);
        gc.drawImage(plotImage, 0, 0);

        // Red crosses are redrawn for the remaining points at their stored pixel locations.
        for (int i=0; i < numPoints; i++) {
            startX = pointData.get(i).xLoc;
            startY = pointData.get(i).yLoc;

            gc.setLineWidth(2);
            gc.setStroke(Color.RED);
            gc.strokeLine(startX - 10, startY, startX + 10, startY);
            gc.strokeLine(startX, startY - 10, startX, startY + 10);
        }
        // The four cyan axis ticks are redrawn from the stored click positions, at line width 2
        // rather than the 1 used in addHiLo.
        startX = coorData.xPLow;
        startY = coorData.xPLowY;
        gc.setLineWidth(2);
        gc.setStroke(Color.CYAN);
        gc.strokeLine(startX, startY - 10, startX, startY + 10);

        startX = coorData.xPHigh;
        startY = coorData.xPHighY;
        gc.setLineWidth(2);
        gc.setStroke(Color.CYAN);
        gc.strokeLine(startX, startY - 10, startX, startY + 10);

        startX = coorData.yPLowX;
        startY = coorData.yPLow;
        gc.setLineWidth(2);
        gc.setStroke(Color.CYAN);
        gc.strokeLine(startX - 10, startY, startX + 10, startY);

        startX = coorData.yPHighX;
        startY = coorData.yPHigh;
        gc.setLineWidth(2);
        gc.setStroke(Color.CYAN);
        gc.strokeLine(startX - 10, startY, startX + 10, startY);

    }

}
