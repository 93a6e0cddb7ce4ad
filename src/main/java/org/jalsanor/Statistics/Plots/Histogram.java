/*
 * Builds and runs an interactive JavaFX histogram window for one numeric variable, with side
 * dialogs for bins, colors, axes, labels, fonts and an overlaid normal curve. setupHistogram
 * collects a variable through a selection dialog and passes its values to showHistogram.
 * showHistogram sorts the values, derives summary statistics, lays out the title, axes and canvas,
 * wires the controls and draws. computeFreqs turns the current bin start and width into bin edges
 * and per-bin counts, percentages and densities kept in shared fields, and drawChart repaints the
 * canvas from those fields using the axes' current bounds. The bin buttons run computeFreqs, then
 * refit the y axis through NiceNumbers, then call drawChart; that order matters because the y
 * range comes from the freshly computed extremes.
 */
package org.jalsanor.Statistics.Plots;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.Event;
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
import org.jalsanor.Dialogs.MultVar_Dialog;
import org.jalsanor.ProbabilityDistributions.Normal;
import org.jalsanor.Statistics.QuantStats;
import org.jalsanor.Statistics.UniStat;

/**
 * All chart state lives in instance fields shared by the window, its handlers and the dialogs.
 * showHistogram must run before any other method, because it creates the stages, arrays, controls
 * and helper objects that the other methods read.
 */
public class Histogram {

    /**
     * The axes also map coordinates: drawChart converts data values to canvas pixels with
     * getDisplayPosition, so their bounds must be set and laid out before drawing.
     */
    private NumberAxis xAxis, yAxis;
    /**
     * Default plot area in pixels. It sizes the canvas and the axis lengths and is reapplied by
     * the restore-default action.
     */
    private final int defHeight = 400;
    private final int defWidth = 600;

    /**
     * Labels restored by the label dialog's restore option; the y label stays "Frequency" even
     * when another measure is shown.
     */
    private String xAxisLabel;
    private String yAxisLabel;
    /**
     * Printf patterns from NiceNumbers. The anonymous tick formatters read these fields on every
     * call, so assigning a new pattern relabels ticks even through a formatter installed earlier.
     */
    private String xFormat;
    private String yFormat;

    private WritableImage snapshot;
    /**
     * Shared scale finder. Each FindNiceNumbers call overwrites its scale minimum, maximum,
     * increment and format, so the getters must be read right after the call they belong to.
     */
    private NiceNumbers getNice;

    /**
     * Sorted data values, possibly rescaled by QuantStats; min is element 0 and max is the last
     * element.
     */
    private double[] workingData;
    /**
     * One row per bin: column 0 is the left edge, column 1 the right edge, column 2 the midpoint.
     * Row numBins is also written ahead as the next left edge, which is why at most maxBins-1 bins
     * are built.
     */
    private double[][] limit;
    private int n, numVals, numBins;
    /**
     * Bounds on the bin count: minBins is the distinct-value floor and the Less Bins floor, and
     * maxBins sizes every per-bin array.
     */
    private int minBins=2, maxBins=200;
    /**
     * minFreq and maxFreq are the smallest and largest bin counts. rescaleFactor stays 0 unless
     * the data were rescaled, and drawChart prints its note only when it is nonzero.
     */
    private int minFreq, maxFreq, rescaleFactor=0;
    /**
     * mean and stdDev standardize bin edges and place the normal curve, and the normal dialog can
     * overwrite them; origMean and origSD keep the data's own values for that dialog's restore
     * button.
     */
    private double min, max, mean, origMean, origSD;
    /**
     * startBins is the nominal left edge of the first bin and binWidth the width of every bin;
     * chartLocation is the screen x used whenever the chart window is repositioned.
     */
    private double stdDev, startBins, binWidth, chartLocation;
    /**
     * lineWidth applies to polygons and the normal curve only, because bars are stroked at width
     * 1. The min and max measure fields come from the bins holding minFreq and maxFreq, which
     * works because those measures scale with the count.
     */
    private double lineWidth=1.0, minRelFreq, maxRelFreq;
    private double minRawDensity, maxRawDensity, minStdDensity, maxStdDensity;
    /**
     * normRatio is maxStdDensity divided by the Normal density at 0. normMax is the curve's peak
     * height in the current y units, where 0 means drawChart must recompute it.
     */
    private double normRatio, normMax=0;
    /**
     * Per-bin measures indexed like limit; only the first numBins entries belong to the current
     * binning.
     */
    private int[] freq;
    private double[] relFreq, cumFreq, rawDensity, stdDensity;

    private String varLabel;
    private Label plotTitle;
    private GridPane gridPane;
    private Canvas spCanvas;
    private GraphicsContext gc;
    private Color barColor, lineColor;
    private Normal norm = new Normal();
    /**
     * Created once in showHistogram; customizeChart places the grid, border and normal boxes into
     * its scene each time it is built, which moves those nodes.
     */
    private CheckBox doHistogram, doPolygon, doCumPolygon, doGrid, doBorder;
    private CheckBox doNormal;
    private Button fixNorm;
    private RadioButton openLeft, openRight;
    /**
     * drawChart checks relative frequency, then frequency, then density, and uses standardized
     * density when none of those three is selected.
     */
    private ToggleButton doRelFreq, doFreq, doRawDensity, doStdDensity;
    /**
     * Created once per showHistogram. The dialogs give these stages a new scene each time they
     * open.
     */
    private Stage histStage, custStage, normStage, binStage;
    private final String css=StatsHomework.class.getResource("Plots.css").toExternalForm();
    /**
     * Helper dialogs created per chart; closeUpShop closes their windows along with the stages.
     */
    private StyleClass myStyles;
    private Change_Labels changeLabels;
    private Change_Size changeSize;
    private Change_X changeX;
    private Change_Y changeY;

    public void setupHistogram(DataManager dm) {

        // Only the first selected variable is plotted, and nothing is shown when runTheAnalysis
        // returns false.
        MultVar_Dialog mvd = new MultVar_Dialog();
        mvd.createDialog(dm);
        mvd.showHistogramDiag();

        if (mvd.runTheAnalysis()) {
            showHistogram(mvd.getData()[0], (String) mvd.getVarLabels().get(0));
        }

    }

    public void showHistogram(ArrayList<String> alWorkingData, String myLabel) {

        // The left edge is half the usable screen width minus 533 pixels, which roughly centres
        // the window; a 1920-pixel-wide area gives 960 − 533 = 427.
        chartLocation = (Screen.getPrimary().getVisualBounds().getMaxX()/2)-533;

        custStage = new Stage();
        histStage = new Stage();
        normStage = new Stage();
        binStage = new Stage();

        myStyles=new StyleClass();
        myStyles.setupDefaultStyle();

        changeLabels = new Change_Labels();
        changeSize = new Change_Size();
        changeX = new Change_X();
        changeY = new Change_Y();

        barColor = Color.LIGHTBLUE;
        lineColor = Color.BLACK;

        // Grid lines and bar borders start on, and the normal curve starts off.
        doGrid = new CheckBox("Display Grid Lines");
        doBorder = new CheckBox("Add Border to Bars");
        doNormal = new CheckBox("Add Normal Distribution");
        doGrid.setSelected(true);
        doBorder.setSelected(true);

        doFreq = new ToggleButton("Frequency");
        doRelFreq = new ToggleButton("Relative Frequency");
        doRawDensity = new ToggleButton("Density");
        doStdDensity = new ToggleButton("Std. Density");
        doFreq.setSelected(true);

        // Grouping the four measure buttons lets only one be selected at a time.
        ToggleGroup tg = new ToggleGroup();
        doFreq.setToggleGroup(tg);
        doRelFreq.setToggleGroup(tg);
        doRawDensity.setToggleGroup(tg);
        doStdDensity.setToggleGroup(tg);

        // Exactly one of these is selected. computeFreqs uses them to decide which bin gets a
        // value that lies exactly on an interior boundary, and both outermost values are counted
        // either way.
        openLeft = new RadioButton("Include left-most bin value");
        openRight = new RadioButton("Include right-most bin value");
        ToggleGroup tg2 = new ToggleGroup();
        openLeft.setToggleGroup(tg2);
        openRight.setToggleGroup(tg2);
        openLeft.setSelected(true);

        // The arrays are sized once at maxBins, so rebinning only overwrites entries and never
        // reallocates.
        getNice=new NiceNumbers();
        freq=new int[maxBins];
        relFreq=new double[maxBins];
        cumFreq=new double[maxBins];
        rawDensity=new double[maxBins];
        stdDensity=new double[maxBins];
        limit=new double[maxBins][3];

        varLabel=myLabel;

        // Check for very large numbers
        QuantStats qs = new QuantStats();
        // If the largest value exceeds 100000, QuantStats supplies a rescaled copy and the
        // exponent goes into rescaleFactor for the on-chart note. Otherwise the strings are
        // converted as they are.
        qs.computeQuants(alWorkingData);
        if (qs.getMax()>100000.0) {
            MyDialogs md = new MyDialogs();
            md.Msg(2, "Rescaling Data", "Your data contain some really large values.\n" +
                    "This procedure will rescale your data so that\n" +
                    "they will display properly in this graph.");
            workingData = qs.getTamedData(alWorkingData);
            rescaleFactor = qs.getRescaleFactor();
        }
        else {
            workingData = UniStat.getWorkingData(alWorkingData);
        }

        n = workingData.length;
        // Sorting makes min and max the first and last elements and lets countVals compare
        // neighbours.
        Arrays.sort(workingData, 0, n);

        xAxisLabel = varLabel;
        yAxisLabel = "Frequency";
        min = workingData[0];
        max = workingData[n-1];
        mean = UniStat.getWorkingMean(workingData);
        stdDev = UniStat.getWorkingSD(workingData);
        // Copies kept for the normal dialog's restore button, because mean and stdDev can be
        // edited.
        origMean = UniStat.getWorkingMean(workingData);
        origSD = UniStat.getWorkingSD(workingData);

        numVals=countVals();
        // Data with fewer than minBins distinct values, for example every value equal to 5.0, get
        // an error and the method returns before any window is built.
        if (numVals<minBins) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Not Enough Values");
            alert.setHeaderText(null);
            alert.setContentText("Your data must have " + minBins + " or more different values \nto create a histogram.");
            alert.showAndWait();
            return ;
        }

        // Default bins start at the nice x-scale minimum and are one tick increment wide, so bin
        // edges line up with the x ticks. The frequencies must exist before the y axis below is
        // fitted.
        resetBins();
        computeFreqs();

        gridPane = new GridPane();
        gridPane.setPadding(new Insets(10,20,20,20));
        gridPane.getStyleClass().add("pane");

        // Title
        plotTitle = new Label("Histogram");
        GridPane.setHalignment(plotTitle, HPos.CENTER);
        plotTitle.setPadding(new Insets(10,0,10,0));
        plotTitle.setStyle(myStyles.getCssTitle());

        // Pick a starting number that results in an easy scale for X axis
        getNice.FindNiceNumbers(min,max);

        // Set up the X axis for later use
        xAxis=new NumberAxis(getNice.getScaleMin(), getNice.getScaleMax(), getNice.getScaleInc());
        // Auto-ranging is off so the axis keeps the nice bounds; bar edges are mapped through
        // these fixed bounds.
        xAxis.setAutoRanging(false);
        xAxis.setSide(Side.BOTTOM);
        xAxis.setMinWidth(defWidth);
        xAxis.setMaxWidth(defWidth);
        xAxis.setLabel(xAxisLabel);
        xFormat=getNice.getNumFormat();
        xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
            @Override
            public String toString(Number object) {
                return String.format(xFormat, object);
            }
        });
        xAxis.setStyle(myStyles.getCssxAxis());
        // Laying out now gives the axis its geometry before the first drawChart call reads display
        // positions.
        xAxis.layout();

        // Pick a starting number that results in an easy scale for Y axis
        getNice.FindNiceNumbers(minFreq,maxFreq);

        // Set up the Y axis for later use
        yAxis=new NumberAxis(getNice.getScaleMin(), getNice.getScaleMax(), getNice.getScaleInc());
        // The y scale starts as the frequency scale, fitted to the smallest and largest bin counts
        // that computeFreqs just produced.
        yAxis.setAutoRanging(false);
        yAxis.setSide(Side.LEFT);
        yAxis.setMinHeight(defHeight);
        yAxis.setMaxHeight(defHeight);
        yAxis.setMinWidth(75);
        yAxis.setMaxWidth(95);
        yAxis.setLabel(yAxisLabel);
        yFormat=getNice.getNumFormat();
        yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
            @Override
            public String toString(Number object) {
                return String.format(yFormat, object);
            }
        });
        yAxis.setStyle(myStyles.getCssyAxis());
        yAxis.layout();

        // Set up the Canvas
        spCanvas = new Canvas(defWidth, defHeight);
        // The canvas matches the axis lengths, so pixel positions taken from the axes fall
        // directly on it.
        gc = spCanvas.getGraphicsContext2D();

        // Place everything in the gridpane
        gridPane.add(plotTitle, 0,0,2,1);
        // Column 0 holds the y axis and column 1 the canvas with the x axis beneath it. The save
        // and copy actions snapshot this pane only, so the menu and toggles never appear in an
        // exported image.
        gridPane.add(yAxis, 0,1);
        gridPane.add(spCanvas, 1,1);
        gridPane.add(xAxis, 1,2);

        // Set up a scrollpane for the gridpane
        ScrollPane scrollPaneC = new ScrollPane(gridPane);

        // A menubar and menu for options
        MenuBar menuBar = new MenuBar();
        Menu optionsMenu = new Menu("Options");

        // Menu items
        MenuItem itemSave = new MenuItem("Save Image to a File");
        MenuItem itemClip = new MenuItem("Copy Image to the ClipBoard");
        SeparatorMenuItem sm1=new SeparatorMenuItem();
        MenuItem itemCust = new MenuItem("Customize the Chart");
        SeparatorMenuItem sm2=new SeparatorMenuItem();
        MenuItem itemClose = new MenuItem("Close This Window");

        optionsMenu.getItems().addAll(itemSave,itemClip,sm1,itemCust,sm2,itemClose);
        menuBar.getMenus().add(optionsMenu);


        // The histogram, polygon and cummulative polygon checkboxes
        HBox hbStats = new HBox(10);
        hbStats.setAlignment(Pos.CENTER);
        hbStats.setPadding(new Insets(10,0,10,0));
        doHistogram = new CheckBox("Plot Histogram");
        doHistogram.setSelected(true);
        doPolygon = new CheckBox("Plot Polygon");
        doCumPolygon = new CheckBox("Plot Cumulative Polygon");
        hbStats.getChildren().addAll(doHistogram, doPolygon, doCumPolygon);

        HBox hbDensity = new HBox(10);
        hbDensity.setAlignment(Pos.CENTER);
        hbDensity.setPadding(new Insets(10,0,10,0));
        // doStdDensity is grouped with these buttons but is not placed in this row.
        hbDensity.getChildren().addAll(doFreq, doRelFreq,doRawDensity);

        // Put everything together
        VBox vbOuter = new VBox();
        vbOuter.getStyleClass().add("hbox");
        vbOuter.setAlignment(Pos.CENTER);
        vbOuter.getChildren().addAll(menuBar,scrollPaneC,hbStats,hbDensity);

        // Put it all in another scrollpane
        ScrollPane spOuter = new ScrollPane(vbOuter);

        // Set up the scene
        Scene scene = new Scene(spOuter);
        scene.getStylesheets().add(css);

        // Escape closes this window
        scene.setOnKeyReleased(e -> {
            // Key codes are compared by name; releasing Escape closes the chart and every dialog
            // it opened.
            String strKey = e.getCode().toString();
            if (strKey.equals("ESCAPE")) {
                closeUpShop();
            }
        });

        // Make sure to close everything when done
        itemClose.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) { closeUpShop(); }
        });
        // The close request is consumed so that closeUpShop closes the chart together with every
        // open dialog and helper window.
        histStage.setOnCloseRequest( event -> {
            event.consume();
            closeUpShop();
        });

        // Save an image to a file
        itemSave.setOnAction(e -> {
            // Each save takes a fresh snapshot, so the image shows the current title, axes and
            // bars.
            snapshot = gridPane.snapshot(new SnapshotParameters(), null);
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Save Output");
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PNG", "*.png");
            fileChooser.getExtensionFilters().add(extFilter);
            File file = fileChooser.showSaveDialog(null);
            try {
                // The chooser returns null when cancelled, and then nothing is written.
                if (file != null) {
                    ImageIO.write(SwingFXUtils.fromFXImage(snapshot, null), "png", file);
                }
            } catch (IOException ex) {
            }
        });

        // Put the image in the clipboard
        itemClip.setOnAction(e -> {
            final Clipboard clipboard = Clipboard.getSystemClipboard();
            final ClipboardContent content = new ClipboardContent();
            // The clipboard gets a new snapshot taken at the time of the click, in the same form
            // as the saved image.
            snapshot = gridPane.snapshot(new SnapshotParameters(), null);
            content.putImage(snapshot);
            clipboard.setContent(content);
        });

        // Toggle the histogram
        doHistogram.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {

                // The title follows the four combinations of the histogram and polygon boxes, and
                // with both unchecked it is empty.
                if (doHistogram.isSelected() & doPolygon.isSelected()) {
                    plotTitle.setText("Histogram and Polygon");
                }
                if (doHistogram.isSelected() & !doPolygon.isSelected()) {
                    plotTitle.setText("Histogram");
                }
                if (!doHistogram.isSelected() & doPolygon.isSelected()) {
                    plotTitle.setText("Polygon");
                }
                if (!doHistogram.isSelected() & !doPolygon.isSelected()) {
                    plotTitle.setText("");
                }

                drawChart();
            }
            });

        // Toggle the polygon
        doPolygon.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {

                // Same title rules as the histogram box, so either box leaves the title consistent
                // with both.
                if (doHistogram.isSelected() & doPolygon.isSelected()) {
                    plotTitle.setText("Histogram and Polygon");
                }
                if (doHistogram.isSelected() & !doPolygon.isSelected()) {
                    plotTitle.setText("Histogram");
                }
                if (!doHistogram.isSelected() & doPolygon.isSelected()) {
                    plotTitle.setText("Polygon");
                }
                if (!doHistogram.isSelected() & !doPolygon.isSelected()) {
                    plotTitle.setText("");
                }

                drawChart();
            }
        });

        // Display just the cumulative polygon
        doCumPolygon.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {


                // The cumulative polygon is drawn alone: histogram and polygon are cleared and
                // locked until it is unchecked.
                if (doCumPolygon.isSelected()) {
                    doHistogram.setSelected(false);
                    doHistogram.setDisable(true);
                    doPolygon.setSelected(false);
                    doPolygon.setDisable(true);
                    // Cumulative values are percentages, so the y axis is fixed at 0 to 100 in
                    // steps of 10 with whole-number labels instead of a fitted scale.
                    yAxis.setLowerBound(0.0);
                    yAxis.setUpperBound(100.0);
                    yAxis.setTickUnit(10.0);
                    yFormat=getNice.getNumFormat();
                    yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                        @Override
                        public String toString(Number object) {
                            return String.format("%1.0f", object);
                        }
                    });
                    yAxis.layout();
                    // Closing and reshowing the stage redisplays it, so the axis is laid out with
                    // its new bounds before drawChart maps values through it.
                    histStage.close();
                    histStage.show();
                    plotTitle.setText("Cumulative Frequency Polygon");

                    // The measure buttons are locked so that nothing can replace the fixed
                    // percentage scale while the cumulative polygon is shown.
                    doFreq.setDisable(true);
                    doRelFreq.setDisable(true);
                    doRawDensity.setDisable(true);
                    doStdDensity.setDisable(true);

                    drawChart();
                }

                else {

                    // Unchecking brings back the histogram with the polygon off, and refits the y
                    // axis from the extremes of whichever measure is selected.
                    doHistogram.setSelected(true);
                    doHistogram.setDisable(false);
                    doPolygon.setSelected(false);
                    doPolygon.setDisable(false);
                    if (doRelFreq.isSelected()) {
                        getNice.FindNiceNumbers(minRelFreq, maxRelFreq);
                    } else if (doFreq.isSelected()) {
                        getNice.FindNiceNumbers(minFreq, maxFreq);
                    } else if (doRawDensity.isSelected()) {
                        getNice.FindNiceNumbers(minRawDensity, maxRawDensity);
                    } else {
                        getNice.FindNiceNumbers(minStdDensity, maxStdDensity);
                   }
                    yAxis.setLowerBound(getNice.getScaleMin());
                    yAxis.setUpperBound(getNice.getScaleMax());
                    yAxis.setTickUnit(getNice.getScaleInc());
                    yFormat = getNice.getNumFormat();
                    yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                        @Override
                        public String toString(Number object) {
                            return String.format(yFormat, object);
                        }
                    });
                    yAxis.layout();
                    histStage.close();
                    histStage.show();
                    plotTitle.setText("Frequency Histogram");

                    doFreq.setDisable(false);
                    doRelFreq.setDisable(false);
                    doRawDensity.setDisable(false);
                    doStdDensity.setDisable(false);

                    drawChart();
                }
            }
        });

        // Display raw frequency
        doFreq.setOnAction(e -> {
            // In a ToggleGroup, clicking the selected button deselects it; selecting it again
            // keeps one measure active.
            if (!doFreq.isSelected()) {doFreq.setSelected(true); }
            // The cumulative polygon is offered only with raw frequencies, so this handler
            // re-enables it and the other measure handlers disable it.
            doCumPolygon.setSelected(false);
            doCumPolygon.setDisable(false);
            // Pick a starting number that results in an easy scale for Y axis
            getNice.FindNiceNumbers(minFreq, maxFreq);
            yAxis.setLowerBound(getNice.getScaleMin());
            yAxis.setUpperBound(getNice.getScaleMax());
            yAxis.setTickUnit(getNice.getScaleInc());
            yAxis.setLabel("Frequency");
            yFormat=getNice.getNumFormat();
            yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                @Override
                public String toString(Number object) {
                    return String.format(yFormat, object);
                }
            });
            yAxis.layout();
            histStage.close();
            histStage.show();
            // Clearing normMax makes drawChart refit the normal curve's peak to the new y units.
            normMax=0.0;
            drawChart();
        });

        // Display relative frequency
        doRelFreq.setOnAction(e -> {
            if (!doRelFreq.isSelected()) {doRelFreq.setSelected(true); }
            doCumPolygon.setSelected(false);
            doCumPolygon.setDisable(true);
            // Pick a starting number that results in an easy scale for Y axis
            getNice.FindNiceNumbers(minRelFreq, maxRelFreq);
            yAxis.setLowerBound(getNice.getScaleMin());
            yAxis.setUpperBound(getNice.getScaleMax());
            yAxis.setTickUnit(getNice.getScaleInc());
            yAxis.setLabel("Relative Frequency (%)");
            yFormat=getNice.getNumFormat();
            yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                @Override
                public String toString(Number object) {
                    return String.format(yFormat, object);
                }
            });
            yAxis.layout();
            histStage.close();
            histStage.show();
            normMax=0.0;
            drawChart();
        });

        // Display raw density
        doRawDensity.setOnAction(e -> {
            if (!doRawDensity.isSelected()) {doRawDensity.setSelected(true); }
            doCumPolygon.setSelected(false);
            doCumPolygon.setDisable(true);
            // Pick a starting number that results in an easy scale for Y axis
            getNice.FindNiceNumbers(minRawDensity, maxRawDensity);
            yAxis.setLowerBound(getNice.getScaleMin());
            yAxis.setUpperBound(getNice.getScaleMax());
            yAxis.setTickUnit(getNice.getScaleInc());
            yAxis.setLabel("Density");
            yFormat=getNice.getNumFormat();
            yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                @Override
                public String toString(Number object) {
                    return String.format(yFormat, object);
                }
            });
            yAxis.layout();
            histStage.close();
            histStage.show();
            normMax=0.0;
            drawChart();
        });

        // Display standardized density
        doStdDensity.setOnAction(e -> {
            doCumPolygon.setSelected(false);
            doCumPolygon.setDisable(true);
            // Pick a starting number that results in an easy scale for Y axis
            if (maxStdDensity<0.40) {
                getNice.FindNiceNumbers(minStdDensity, 0.40);
            }
            else {
                getNice.FindNiceNumbers(minStdDensity, maxStdDensity);
            }
            yAxis.setLowerBound(getNice.getScaleMin());
            yAxis.setUpperBound(getNice.getScaleMax());
            yAxis.setTickUnit(getNice.getScaleInc());
            yAxis.setLabel("Std. Density");
            yFormat=getNice.getNumFormat();
            yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                @Override
                public String toString(Number object) {
                    return String.format(yFormat, object);
                }
            });
            yAxis.layout();
            histStage.close();
            histStage.show();
            normMax=0.0;
            drawChart();
        });

        // Show the customize dialog
        itemCust.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // A new customize scene is built only when the dialog is not already open.
                if (!custStage.isShowing())
                    customizeChart();
            }
        });

        histStage.setScene(scene);
        histStage.setTitle("Histogram");
        histStage.show();
        // x is set after show, and the vertical position is left to the platform.
        histStage.setX(chartLocation);

        // The first draw happens once the window is showing, then the customize dialog opens
        // beside it.
        drawChart();
        customizeChart();

    }

    // Close windows
    private void closeUpShop() {
        histStage.close();
        // Each dialog is closed only if it is showing, and the helper objects close their own
        // windows.
        if (custStage.isShowing()) { custStage.close(); }
        if (normStage.isShowing()) { normStage.close(); }
        if (binStage.isShowing()) { binStage.close(); }
        myStyles.closeWindow();
        changeLabels.closeWindow();
        changeSize.closeWindow();
        changeX.closeWindow();
        changeY.closeWindow();
    }

    // Reset bins to the default scale
    private void resetBins() {
        // Default bins come from the nice x scale for the data range: for example, a scale minimum
        // of 0 with increment 5 gives bins starting at 0 that are 5 wide.
        getNice.FindNiceNumbers(min,max);
        startBins=getNice.getScaleMin();
        binWidth=getNice.getScaleInc();
    }

    // Compute frequencies on fresh data for changing bins
    private void computeFreqs() {
        // Rebuilds bin edges from startBins and binWidth and recounts each measure. Edges are
        // shifted by smallestX so a value on a nominal boundary falls clearly inside one bin under
        // the strict comparisons used for counting.
        double curVal=0.0, pctLeft=0.0, pctRite=0.0, smallestX=0.0000005;

        // Setup the leftmost bounds
        if (openLeft.isSelected()) {
            // With left-closed bins, every edge sits smallestX below its nominal value, so a value
            // equal to a nominal boundary counts in the bin to its right.
            limit[0][0]=startBins-smallestX;
        }
        else {
            limit[0][0]=startBins+smallestX;
        }

        // Get the bin boundaries for limit[][0] and limit[][1]
        numBins=0;
        curVal=limit[0][0];
        // In both branches curVal starts at startBins + smallestX; it only tracks the nominal
        // right end to decide when enough bins cover max.
        if (openLeft.isSelected()) { curVal+=smallestX*2; }
        // Example with startBins 0, width 2 and max 9: curVal goes 2, 4, 6, 8, 10 (plus
        // smallestX), so the loop builds 5 bins and stops once curVal passes 9. The cap of
        // maxBins-1 keeps the look-ahead row inside the array.
        do {
            numBins++;
            limit[numBins-1][1]=limit[numBins-1][0]+binWidth;
            limit[numBins][0]=limit[numBins-1][0]+binWidth;  // preview of next bin left edge
            curVal=curVal+binWidth;
        } while (curVal<max && numBins<maxBins-1);
        limit[numBins-1][1]=limit[numBins-1][0]+binWidth;  //complete the rightmost bound

        // Force last value in or out, depending on user input
        if (openRight.isSelected()) {
            // With right-closed bins, the first edge is pulled down so a value equal to startBins
            // still counts. Left-closed bins instead push the last right edge up so that max is
            // included.
            limit[0][0] = limit[0][0] - smallestX * 2;
        }
        else {
            limit[numBins-1][1] = limit[numBins - 1][1] + smallestX * 2;
        }

        // Get freq counts, relative freq, raw density and standardized densitiy
        curVal=0.0;
        // Sentinels that the first bin always replaces, since every count lies between them.
        minFreq=99999999;
        maxFreq=-99990099;
        minRelFreq=101.0;
        maxRelFreq=-1;
        minRawDensity=101;
        maxRawDensity=-1;
        minStdDensity=101;
        maxStdDensity=-1;

        for (int j=0;j<numBins;j++) {

            // Get frequency, cum frequency, density and standardized density
            freq[j]=0;
            // The midpoint is the polygon vertex for this bin.
            limit[j][2]=(limit[j][0]+limit[j][1])/2.0;  // midpoint
            // Bin edges expressed in standard deviations from mean; their difference is the bin
            // width in SD units, for example width 2 with stdDev 4 gives 0.5.
            pctLeft=(limit[j][0]-mean)/stdDev;
            pctRite=(limit[j][1]-mean)/stdDev;
            double myStdDev=pctRite-pctLeft;
            // Each bin scans all n values with strict inequalities, so the cost is numBins × n.
            for (int i=0;i<n;i++) {
                if (workingData[i]>limit[j][0] && workingData[i]<limit[j][1]) {
                    freq[j]++;
                }
            }

            // Setup relfreq, cumfreq, density and standardized density
            curVal=curVal+freq[j];
            // Running percentage: with n = 40 and 10 values counted so far, cumFreq is 25.
            cumFreq[j]=curVal/n*100;
            relFreq[j]= ((double)freq[j])/((double)n)*100;
            // Count per unit of x, so the bar areas sum to 1; for example, 8 of 40 values in a bin
            // of width 2 give 0.1.
            rawDensity[j]=((double)freq[j])/((double)n)/binWidth;
            stdDensity[j]=((double)freq[j])/((double)n)/myStdDev;

            // Get min and max frequencies, etc.
            if (freq[j]<minFreq) {
                minFreq=freq[j];
                minRelFreq=relFreq[j];
                minRawDensity=rawDensity[j];
                minStdDensity=stdDensity[j];
            }
            if (freq[j]>maxFreq) {
                maxFreq=freq[j];
                maxRelFreq=relFreq[j];
                maxRawDensity=rawDensity[j];
                maxStdDensity=stdDensity[j];
            }

        }

        // Normal distribution
        double normHeight = norm.density(0.0, false);
        // The ratio of the tallest standardized bar to the curve's peak is used later to scale the
        // curve into whichever measure is displayed; normMax is cleared so it is recomputed.
        normRatio=maxStdDensity/normHeight;
        normMax=0;

    }

    // Count the distinct values
    private int countVals() {

        // Counts the changes between neighbours in the sorted data, so 1, 1, 2, 3, 3 gives 3. The
        // count starts at 1 and so assumes at least one value.
        int nu = 1;

        for (int i=1;i<n;i++) {
            if (workingData[i]!=workingData[i-1]) {
                nu++;
            }
        }

        return nu;

    }

    // Draw the chart
    private void drawChart() {

        // Repaints from scratch; every call redraws grid, bars, lines and note from the current
        // fields.
        gc.clearRect(0, 0, spCanvas.getWidth(), spCanvas.getHeight());
        gc.setStroke(Color.BLACK);

        // grid lines
        double curVal=yAxis.getLowerBound();
        double toAdd=yAxis.getTickUnit();
        double cpx;

        // The first line is one tick above the lower bound, and the do-while stops after reaching
        // the upper bound: lower 0, upper 20 and tick 5 give lines at 5, 10, 15 and 20.
        if (doGrid.isSelected()) {
            gc.setLineWidth(1);
            gc.setStroke(Color.SILVER);
            gc.setLineDashes(5);
            gc.setLineDashOffset(2);
            do {
                curVal+=toAdd;
                cpx=yAxis.getDisplayPosition(curVal);
                gc.strokeLine(0,cpx,spCanvas.getWidth(),cpx);
            }while (curVal<yAxis.getUpperBound());
        }

        // The baseline is taken as the bottom of the y axis, so each bar runs from its value down
        // to the canvas bottom.
        double Y0=yAxis.getHeight();  // Y=0 on screen

        // Draw bars
        if (doHistogram.isSelected()) {
            gc.setLineWidth(1);
            gc.setStroke(Color.BLACK);
            gc.setLineDashes(0);
            gc.setLineDashOffset(0);
            // Bar edges come from the shifted bin limits, so adjacent bars meet within a fraction
            // of a pixel.
            for (int j = 0; j < numBins; j++) {
                double yAx, topBorder, h, x1X, x2X;
                if (doRelFreq.isSelected()) {
                    yAx = yAxis.getDisplayPosition(relFreq[j]);
                }
                else if (doFreq.isSelected()) {
                    yAx = yAxis.getDisplayPosition(freq[j]);
                }
                else if (doRawDensity.isSelected()) {
                    yAx = yAxis.getDisplayPosition(rawDensity[j]);
                }
                else {
                    yAx = yAxis.getDisplayPosition(stdDensity[j]);
                }
                x1X = xAxis.getDisplayPosition(limit[j][0]);
                x2X = xAxis.getDisplayPosition(limit[j][1]);
                // The canvas y coordinate grows downward, so the height is the baseline minus the
                // bar top.
                h = Y0 - yAx;
                gc.setFill(barColor);
                gc.fillRect(x1X, yAx, x2X - x1X, h);

                // Draw the border if selected
                if (doBorder.isSelected()) {
                    // Only the left, top and right sides are stroked; the baseline is left open.
                    gc.strokeLine(x1X, yAx, x1X, Y0);
                    gc.strokeLine(x1X, yAx, x1X + (x2X - x1X), yAx);
                    gc.strokeLine(x2X, yAx, x2X, Y0);
                }
            }
        }

        // Draw the polygon
        if (doPolygon.isSelected()) {
            gc.setLineWidth(lineWidth);
            gc.setStroke(lineColor);
            gc.setLineDashes(0);
            gc.setLineDashOffset(0);
            // Segments join consecutive bin midpoints, so n bins give n − 1 segments with no drop
            // to zero at either end.
            for (int j = 1; j < numBins; j++) {
                double yAx1, yAx2, x1X, x2X;
                if (doRelFreq.isSelected()) {
                    yAx1 = yAxis.getDisplayPosition(relFreq[j - 1]);
                    yAx2 = yAxis.getDisplayPosition(relFreq[j]);
                }
                else if (doFreq.isSelected()) {
                    yAx1 = yAxis.getDisplayPosition(freq[j - 1]);
                    yAx2 = yAxis.getDisplayPosition(freq[j]);
                }
                else if (doRawDensity.isSelected()) {
                    yAx1 = yAxis.getDisplayPosition(rawDensity[j - 1]);
                    yAx2 = yAxis.getDisplayPosition(rawDensity[j]);
                }
                else {
                    yAx1 = yAxis.getDisplayPosition(stdDensity[j - 1]);
                    yAx2 = yAxis.getDisplayPosition(stdDensity[j]);
                }
                x1X = xAxis.getDisplayPosition(limit[j - 1][2]);
                x2X = xAxis.getDisplayPosition(limit[j][2]);

                gc.strokeLine(x1X, yAx1, x2X, yAx2);

            }
        }

        // Draw the cummulative polygon
        if (doCumPolygon.isSelected()) {
            gc.setLineWidth(lineWidth);
            gc.setStroke(lineColor);
            gc.setLineDashes(0);
            gc.setLineDashOffset(0);
            // Same midpoint path as the polygon but through the cumulative percentages, which suit
            // the fixed 0–100 axis.
            for (int j = 1; j < numBins; j++) {
                double yAx1, yAx2, x1X, x2X;
                yAx1 = yAxis.getDisplayPosition(cumFreq[j-1]);
                yAx2 = yAxis.getDisplayPosition(cumFreq[j]);
                x1X = xAxis.getDisplayPosition(limit[j - 1][2]);
                x2X = xAxis.getDisplayPosition(limit[j][2]);

                gc.strokeLine(x1X, yAx1, x2X, yAx2);

            }
        }

        // Draw the normal curve if selected
        if (doNormal.isSelected()) {
            // The tallest bar of the displayed measure sets the curve's scale.
            double x, xx;
            double yAxMax=0;
            if (doRelFreq.isSelected()) {
                yAxMax=maxRelFreq;
            }
            else if (doFreq.isSelected()) {
                yAxMax=maxFreq;
            }
            else if (doRawDensity.isSelected()) {
                yAxMax=maxRawDensity;
            }
            else {
                yAxMax=maxStdDensity;
            }
            double normHeight=norm.density(0.0, false);
            // normMax is recomputed only when it is cleared. In frequency mode with maxFreq 20 and
            // maxStdDensity 0.5, normMax is 40 times the Normal peak, so the curve shape stays
            // matched to the standardized bars.
            if (normMax==0) {
                normMax=yAxMax/normRatio;
            }
            double xMin=xAxis.getLowerBound();
            double xMax=xAxis.getUpperBound();
            gc.setStroke(lineColor);
            gc.setLineWidth(lineWidth);

            // The x range is sampled at 3000 steps; for an axis from 0 to 30 each step is 0.01.
            double plotDiv=(xMax-xMin)/3000.0;
            // Starting one step below makes the first sample land on xMin, and the loop ends with
            // the first sample at or past xMax.
            xx=xMin-plotDiv;
            do {
                xx=xx+plotDiv;
                // Standardizes with the possibly edited mean and stdDev, so the normal dialog can
                // move and widen the curve.
                x=(xx-mean)/stdDev;
                double y=norm.density(x, false);
                // Dividing by the peak density puts 1 at the mean, so multiplying by normMax makes
                // normMax the curve's maximum height.
                double yy=(y/normHeight);
                yy=normMax*yy;
                double xx1=xAxis.getDisplayPosition(xx);
                double yy1=yAxis.getDisplayPosition(yy);
                // Each sample is stroked as a zero-length segment at its own point, so the curve
                // appears as densely spaced marks instead of joined lines.
                gc.strokeLine(xx1, yy1, xx1, yy1);
            }while (xx<xMax);

        }

        // Show that the values were rescaled.
        if (rescaleFactor != 0) {
            // Written in the top-left corner of the plot, so exported images also carry the
            // rescaling note.
            gc.setFill(Color.BLACK);
            gc.fillText("Data were rescaled: X = X/10^" + rescaleFactor, 15, 10);
        }

    }

    // Customize the histogram
    private void customizeChart() {

        // Header
        Label titleLbl = new Label("Customize the Histogram");
        // Builds a fresh customize scene on each call, seeded from the current colors, line width
        // and checkbox states, and places it beside the chart.
        HBox titleBoxC = new HBox();
        titleBoxC.setAlignment(Pos.CENTER);
        titleLbl.getStyleClass().add("dialogTitle");
        titleBoxC.getChildren().add(titleLbl);

        // VBox for all the choices
        VBox vbC = new VBox(10);
        vbC.setAlignment(Pos.TOP_LEFT);
        vbC.setPadding(new Insets(10,10,10,10));
        vbC.setMinWidth(300);

        // Add header
        Separator sep1 = new Separator();
        vbC.getChildren().addAll(titleBoxC,sep1);

        // Buttons to change the bins
        Button moreBins = new Button("More Bins");
        Button lessBins = new Button("Less Bins");
        Button binSize = new Button("Custom Bins");
        HBox hbButtonsC = new HBox(5);
        hbButtonsC.setAlignment(Pos.CENTER);
        hbButtonsC.getChildren().addAll(moreBins, lessBins, binSize);

        // Add Buttons for bins
        Label binLbl=new Label("Change Bins:");
        Separator sep2=new Separator();
        vbC.getChildren().addAll(binLbl,hbButtonsC,sep2);

        // Color picker for bars
        HBox hbColors = new HBox(5);
        Label barLbl=new Label("Bar Color: ");
        // Each picker starts at the current color, so a rebuilt dialog shows the active choices.
        final ColorPicker cp = new ColorPicker(barColor);
        hbColors.getChildren().addAll(barLbl, cp);
        Separator sep3=new Separator();
        vbC.getChildren().addAll(hbColors,sep3);

        // Color picker for lines
        HBox hbLineColors = new HBox(5);
        Label lineLbl=new Label("Line Color: ");
        final ColorPicker cp2 = new ColorPicker(lineColor);
        hbLineColors.getChildren().addAll(lineLbl, cp2);
        Separator sep4=new Separator();
        vbC.getChildren().addAll(hbLineColors,sep4);

        // Line width for polygon and normal lines
        Label lblLineWidth = new Label("Polygon/Normal Line Width:");
        // Snaps to whole widths from 1 to 10, starting at the current lineWidth.
        final Slider s1 = new Slider();
        s1.setMin(1.0);
        s1.setMax(10.0);
        s1.setValue(lineWidth);
        s1.setShowTickMarks(true);
        s1.setShowTickLabels(true);
        s1.setMajorTickUnit(1.0);
        s1.setBlockIncrement(1.0);
        s1.setMinorTickCount(2);
        s1.setSnapToTicks(true);
        Separator sep5=new Separator();
        vbC.getChildren().addAll(lblLineWidth, s1, sep5);

        // Grid checks
        Separator sep6=new Separator();
        vbC.getChildren().addAll(doGrid,doBorder,doNormal,sep6);

        // Change buttons
        GridPane gpButtons=new GridPane();
        gpButtons.setHgap(5);
        gpButtons.setVgap(5);
        Button btnResize = new Button("Resize Chart");
        Button btnLabels = new Button("Change Labels");
        Button btnFonts = new Button ("Change Fonts");
        Button btnRescaleX = new Button ("Rescale X");
        Button btnRescaleY = new Button ("Rescale Y");
        // Enabled only while the normal curve is drawn, since the normal dialog edits its scaling.
        fixNorm = new Button("Adjust Normal Curve");
        fixNorm.setDisable(true);
        gpButtons.add(btnRescaleX, 0, 0);
        gpButtons.add(btnRescaleY, 1, 0);
        gpButtons.add(btnLabels, 0,1);
        gpButtons.add(btnResize,1,1);
        gpButtons.add(btnFonts,0,2);
        gpButtons.add(fixNorm,1,2);
        Separator sep7=new Separator();
        vbC.getChildren().addAll(gpButtons,sep7);

        // Create restore and close buttons
        HBox hbButtons = new HBox(10);
        Button btnReset = new Button("Restore Default");
        Button btnCancel = new Button("Close");
        hbButtons.setAlignment(Pos.CENTER);
        hbButtons.setPadding(new Insets(10,5,10,5));
        hbButtons.getChildren().addAll(btnReset,btnCancel);
        vbC.getChildren().add(hbButtons);

        // Put it all in a scene and show it
        Scene sceneC = new Scene(vbC);
        sceneC.getStylesheets().add(css);
        custStage.setTitle("Customize");
        custStage.setScene(sceneC);
        custStage.show();
        // Placed 10 pixels right of the chart window.
        custStage.setX(histStage.getX()+histStage.getWidth()+10);

        // Change colors, etc.

        // Bar color
        cp.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
            // Picker changes take effect right away through a redraw.
            barColor = (Color) cp.getValue();
            drawChart();
            }
        });

        // Line color
        cp2.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                lineColor = (Color) cp2.getValue();
                drawChart();
            }
        });

        // Line width
        s1.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observableValue, Number number, Number number2) {
                    // The listener gets every slider value, and each one triggers a redraw.
                    lineWidth=number2.doubleValue();
                    drawChart();
            }
        });

        // Bin buttons
        moreBins.setOnAction(e -> {
            // Each click narrows the bins by 20% while keeping startBins, so a width of 2 becomes
            // 1.6 and then 1.28.
            if (numBins <maxBins-1) {
                binWidth = binWidth - (binWidth * 0.20);
                computeFreqs();
                if (doRelFreq.isSelected()) {
                    getNice.FindNiceNumbers(minRelFreq, maxRelFreq);
                }
                else if (doFreq.isSelected()) {
                    getNice.FindNiceNumbers(minFreq, maxFreq);
                }
                else if (doRawDensity.isSelected()) {
                    getNice.FindNiceNumbers(minRawDensity, maxRawDensity);
                }
                else {
                    getNice.FindNiceNumbers(minStdDensity, maxStdDensity);
                }
                yAxis.setLowerBound(getNice.getScaleMin());
                yAxis.setUpperBound(getNice.getScaleMax());
                yAxis.setTickUnit(getNice.getScaleInc());
                yFormat=getNice.getNumFormat();
                yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                    @Override
                    public String toString(Number object) {
                        return String.format(yFormat, object);
                    }
                });
                yAxis.layout();
                drawChart();
            }
            // Checked after the rebinning, so the click that reaches the cap both draws and shows
            // the alert.
            if (numBins==maxBins-1) {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Too Many Bins");
                alert.setHeaderText(null);
                alert.setContentText("You have reached the maximum number of bins.");
                alert.showAndWait();
            }
        });
        lessBins.setOnAction(e -> {
            // Each click widens the bins by 20%, so 2 becomes 2.4; with only minBins bins left it
            // is refused.
            if (numBins >minBins) {
                binWidth += binWidth * 0.20;
                computeFreqs();
                if (doRelFreq.isSelected()) {
                    getNice.FindNiceNumbers(minRelFreq, maxRelFreq);
                }
                else if (doFreq.isSelected()) {
                    getNice.FindNiceNumbers(minFreq, maxFreq);
                }
                else if (doRawDensity.isSelected()) {
                    getNice.FindNiceNumbers(minRawDensity, maxRawDensity);
                }
                else {
                    getNice.FindNiceNumbers(minStdDensity, maxStdDensity);
                }
                yAxis.setLowerBound(getNice.getScaleMin());
                yAxis.setUpperBound(getNice.getScaleMax());
                yAxis.setTickUnit(getNice.getScaleInc());
                yFormat=getNice.getNumFormat();
                yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                    @Override
                    public String toString(Number object) {
                        return String.format(yFormat, object);
                    }
                });
                yAxis.layout();
                drawChart();
            }
            else {
                Alert alert = new Alert(Alert.AlertType.ERROR);
                alert.setTitle("Not Enough Bins");
                alert.setHeaderText(null);
                alert.setContentText("You have reached the minimum number of bins.");
                alert.showAndWait();
            }
        });
        binSize.setOnAction(e -> {
            customBins();
        });

        // Rescale the X-axis
        btnRescaleX.setOnAction(e -> {
                changeX();
        });

        // Rescale the Y-axis
        btnRescaleY.setOnAction(e -> {
            changeY();
        });

        // Resize the chart
        btnResize.setOnAction(e -> {
            changeSize();
        });

        // Change labels
        btnLabels.setOnAction(e -> {
            changeLabels();
        });

        // Change fonts
        btnFonts.setOnAction(e -> {
            // New styles are applied only when the font dialog reports changes, then the window is
            // redisplayed so the axes take their new sizes.
            myStyles.ChangeFonts(false,histStage);
            if (myStyles.madeChanges()) {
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

        // Toggle normal curve
        doNormal.setOnAction(e -> {
            // The adjust button follows the normal checkbox, so the curve settings can be edited
            // only while it is drawn.
            if (doNormal.isSelected()) {
                fixNorm.setDisable(false);
            }
            else {
                fixNorm.setDisable(true);
            }
            drawChart();
        });

        // Close the dialog
        btnCancel.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                custStage.close();
            }
        });

        // Toggle borders
        doBorder.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                drawChart();
            }
        });

        // Toggle grid lines
        doGrid.setOnAction(e -> {
            drawChart();
        });

        // Escape key closes this dialog
        sceneC.setOnKeyReleased(e -> {
            String strKey = e.getCode().toString();
            if (strKey.equals("ESCAPE")) {
                custStage.close();
            }
        });

        // Change normal curve
        fixNorm.setOnAction(e -> {
            changeNormal();
        });

        // Restore the default histogram
        btnReset.setOnAction(e -> {
            // Restores frequency mode, the histogram alone and default styles, colors and borders.
            // lineWidth becomes 3.0 here.
            doFreq.setSelected(true);

            doHistogram.setSelected(true);
            doHistogram.setDisable(false);

            doPolygon.setSelected(false);
            doPolygon.setDisable(false);

            doCumPolygon.setSelected(false);
            doCumPolygon.setDisable(false);

            doNormal.setSelected(false);
            doNormal.setDisable(false);

            // Bins return to left-closed edges before they are recounted below.
            openLeft.setSelected(true);

            // Default font styles
            myStyles.setupDefaultStyle();
            plotTitle.setText("Frequency Histogram");
            plotTitle.setStyle(myStyles.getCssTitle());

            barColor= Color.LIGHTBLUE;
            lineColor=Color.BLACK;
            lineWidth=3.0;
            doBorder.setSelected(true);
            doGrid.setSelected(true);
            cp.setValue(barColor);
            s1.setValue(lineWidth);

            xAxis.setLabel(varLabel);
            xAxis.setMinWidth(defWidth);
            xAxis.setMaxWidth(defWidth);
            xAxis.setStyle(myStyles.getCssxAxis());

            // The x axis is refitted to the data's own range, which also discards any Rescale X
            // changes.
            getNice.FindNiceNumbers(min, max);
            xAxis.setLowerBound(getNice.getScaleMin());
            xAxis.setUpperBound(getNice.getScaleMax());
            xAxis.setTickUnit(getNice.getScaleInc());
            xFormat=getNice.getNumFormat();
            xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
                @Override
                public String toString(Number object) {
                    return String.format(xFormat, object);
                }
            });
            xAxis.layout();

            yAxis.setLabel("Frequency");
            yAxis.setMinHeight(defHeight);
            yAxis.setMaxHeight(defHeight);
            yAxis.setStyle(myStyles.getCssyAxis());
            // The y axis is refitted to frequency, matching the reselected frequency button.
            getNice.FindNiceNumbers(minFreq, maxFreq);
            yAxis.setLowerBound(getNice.getScaleMin());
            yAxis.setUpperBound(getNice.getScaleMax());
            yAxis.setTickUnit(getNice.getScaleInc());
            yFormat=getNice.getNumFormat();
            yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                @Override
                public String toString(Number object) {
                    return String.format(yFormat, object);
                }
            });
            yAxis.layout();

            spCanvas.setWidth(defWidth);
            spCanvas.setHeight(defHeight);

            // Bins are rebuilt from the default scale, and computeFreqs also clears normMax.
            resetBins();
            computeFreqs();
            histStage.close();
            histStage.show();
            histStage.setX(chartLocation);
            custStage.setX(histStage.getX()+histStage.getWidth()+10);

            drawChart();

            // The dialog is closed and rebuilt so its pickers and slider are seeded from the
            // restored values.
            custStage.close();
            customizeChart();

          });

    }

    // Change the normal curve
    private void changeNormal() {

        // Header
        Label lblNormTitle = new Label("Customize the Normal Distribution");
        lblNormTitle.getStyleClass().add("dialogTitle");

        // Labels
        Label lblNormMean = new Label("Mean:");
        Label lblNormSD = new Label("Std. Dev.:");
        Label lblNormMax = new Label("Maximum at Y of:");

        // Textfields
        final NumTextField txtNormMean = new NumTextField(String.format("%1.4f", mean));
        // Fields show the current curve settings to four decimals; the peak field shows the height
        // drawChart last computed.
        final NumTextField txtNormSD = new NumTextField(String.format("%1.4f", stdDev));
        final NumTextField txtNormMax = new NumTextField(String.format("%1.4f", normMax));

        // Buttons
        Button btnGo = new Button("Update Normal Dist.");
        Button btnRe = new Button("Restore Default");
        Button btnCa = new Button("Close");

        // Main VBox
        VBox vbNorm = new VBox();
        vbNorm.setAlignment(Pos.CENTER);
        lblNormTitle.setPadding(new Insets(10, 0, 10, 0));

        // Put everything in the VBox
        Separator sep1 = new Separator();
        vbNorm.getChildren().addAll(lblNormTitle, sep1);

        // GridPane
        GridPane gpNorm = new GridPane();
        gpNorm.setPadding(new Insets(10, 10, 10, 10));
        gpNorm.setHgap(0);
        gpNorm.setVgap(5);

        // Lay out components
        int i = 0;
        // i is post-incremented so each label and field pair lands on its own row.
        gpNorm.add(lblNormMean, 0, i);
        gpNorm.add(txtNormMean, 1, i++);
        gpNorm.add(lblNormSD, 0, i);
        gpNorm.add(txtNormSD, 1, i++);
        gpNorm.add(lblNormMax, 0, i);
        gpNorm.add(txtNormMax, 1, i++);

        // Put the GridPane in a ScrollPane
        ScrollPane spNorm = new ScrollPane(gpNorm);
        spNorm.setMaxHeight(450);

        // Put everything in the VBox
        Separator sep2 = new Separator();
        vbNorm.getChildren().addAll(spNorm, sep2);

        // Put the buttons in an HBox
        HBox hbNorm = new HBox(10);
        hbNorm.setAlignment(Pos.CENTER);
        hbNorm.setPadding(new Insets(10, 5, 10, 5));
        hbNorm.getChildren().addAll(btnGo, btnRe, btnCa);

        // Add the HBox to the main VBox
        vbNorm.getChildren().add(hbNorm);

        // Set up the scene
        Scene sceneN = new Scene(vbNorm);
        sceneN.getStylesheets().add(css);

        // Show it
        normStage.setScene(sceneN);
        normStage.show();
        // Placed 10 pixels right of the chart window.
        normStage.setX(histStage.getX() + histStage.getWidth() + 10);

        // Behavior
        btnCa.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                normStage.close();
            }
        });
        sceneN.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                String strKey = e.getCode().toString();
                if (strKey.equals("ESCAPE")) {
                    normStage.close();
                }
                // Enter applies the typed values through the update button.
                if (strKey.equals("ENTER")) {
                    btnGo.fire();
                }
            }
        });
        btnRe.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Reverts to the data's own mean and deviation. A cleared normMax makes drawChart
                // rescale the peak.
                mean = origMean;
                stdDev = origSD;
                normMax = 0;
                normStage.close();
                drawChart();
            }
        });
        btnGo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // mean and stdDev are the same fields computeFreqs uses, so later rebinning
                // computes standardized densities with these edited values. A nonzero normMax is
                // used as typed, while 0 makes drawChart recompute it.
                mean = txtNormMean.getDouble();
                stdDev = txtNormSD.getDouble();
                normMax = txtNormMax.getDouble();
                normStage.close();
                drawChart();
            }
        });

    }

    // Customize the bins
    private void customBins() {

        // Title
        Label lblBinsTitle = new Label("Set up Custom Bins");
        lblBinsTitle.getStyleClass().add("dialogTitle");

        // Labels
        Label lblBinsLeft = new Label("Starting value for X: ");
        Label lblBinsWidth = new Label("Width of each bin: ");

        // Text fields
        final NumTextField txtLeft = new NumTextField("");
        final  NumTextField txtWidth = new NumTextField("");

        // Buttons
        Button btnOK = new Button("Change Bins");
        Button btnCancel = new Button("Restore Default");
        Button btnOut = new Button("Close");

        // Insert default bin variables
        txtLeft.setText(String.format("%1.4f",startBins));
        // Fields are seeded with the current bin start and width to four decimals.
        txtWidth.setText(String.format("%1.4f",binWidth));

        // Put title and separator in VBox
        VBox vbBins = new VBox();
        vbBins.setAlignment(Pos.CENTER);
        lblBinsTitle.setPadding(new Insets(10,0,10,0));
        Separator sepBins1 = new Separator();
        vbBins.getChildren().addAll(lblBinsTitle,sepBins1);

        // Set up GridPane
        GridPane gpBins=new GridPane();
        gpBins.setPadding(new Insets(10,10,10,10));
        gpBins.setHgap(0);
        gpBins.setVgap(5);
        gpBins.add(lblBinsLeft,0,0);
        gpBins.add(lblBinsWidth,0,1);
        gpBins.add(txtLeft,1,0);
        gpBins.add(txtWidth,1,1);
        // The shared left/right radio buttons move into this dialog; their handlers are set again
        // below each time it opens.
        gpBins.add(openLeft,0,2,2,1);
        gpBins.add(openRight,0,3,2,1);

        // Separator
        Separator sepBins2 = new Separator();
        vbBins.getChildren().addAll(gpBins,sepBins2);

        // HBox for buttons
        HBox hbOut = new HBox(10);
        hbOut.setAlignment(Pos.CENTER);
        hbOut.setPadding(new Insets(10,5,10,5));
        hbOut.getChildren().addAll(btnOK,btnCancel,btnOut);

        // Add buttons to VBox
        vbBins.getChildren().add(hbOut);

        // Set up scene
        Scene sceneBins = new Scene(vbBins);
        sceneBins.getStylesheets().add(css);

        // Show it
        binStage.setScene(sceneBins);
        binStage.show();
        // Placed 10 pixels right of the chart window.
        binStage.setX(histStage.getX()+histStage.getWidth()+10);

        // Escape closes this dialog, Enter applies the bins
        sceneBins.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent e) {
                String strKey = e.getCode().toString();
                if (strKey.equals("ESCAPE")) {
                    binStage.close();
                }
                // Enter applies the typed bins through the change button.
                if (strKey.equals("ENTER")) {
                    btnOK.fire();
                }
            }
        });

        // Close button
        btnOut.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                binStage.close();
            }
        });

        // OpenLeft button
        openLeft.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Switching the closed side recounts and redraws with the current bin start, width
                // and y scale.
                computeFreqs();
                drawChart();
            }
        });

        // OpenRight button
        openRight.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                computeFreqs();
                drawChart();
            }
        });

        // Restore default
        btnCancel.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {
                // Restores left-closed default bins and refits the y axis for the selected measure
                // before drawing.
                openLeft.setSelected(true);
                resetBins();
                computeFreqs();
                if (doRelFreq.isSelected()) {
                    getNice.FindNiceNumbers(minRelFreq, maxRelFreq);
                }
                else if (doFreq.isSelected()) {
                    getNice.FindNiceNumbers(minFreq, maxFreq);
                }
                else if (doRawDensity.isSelected()) {
                    getNice.FindNiceNumbers(minRawDensity, maxRawDensity);
                }
                else {
                    getNice.FindNiceNumbers(minStdDensity, maxStdDensity);
                }

                yAxis.setLowerBound(getNice.getScaleMin());
                yAxis.setUpperBound(getNice.getScaleMax());
                yAxis.setTickUnit(getNice.getScaleInc());
                yFormat=getNice.getNumFormat();
                yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                    @Override
                    public String toString(Number object) {
                        return String.format(yFormat, object);
                    }
                });
                yAxis.layout();

                drawChart();
                binStage.close();
            }
        });

        // OK button
        btnOK.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent t) {

                // Both fields must hold valid numbers, or the bins fall back to the defaults, with
                // no y refit on that path.
                if (txtLeft.isValid() && txtWidth.isValid()) {

                    startBins = txtLeft.getDouble();
                    binWidth = txtWidth.getDouble();
                    computeFreqs();
                    if (doRelFreq.isSelected()) {
                        getNice.FindNiceNumbers(minRelFreq, maxRelFreq);
                    } else if (doFreq.isSelected()) {
                        getNice.FindNiceNumbers(minFreq, maxFreq);
                    } else if (doRawDensity.isSelected()) {
                        getNice.FindNiceNumbers(minRawDensity, maxRawDensity);
                    } else {
                        getNice.FindNiceNumbers(minStdDensity, maxStdDensity);
                    }
                    yAxis.setLowerBound(getNice.getScaleMin());
                    yAxis.setUpperBound(getNice.getScaleMax());
                    yAxis.setTickUnit(getNice.getScaleInc());
                    yFormat = getNice.getNumFormat();
                    yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                        @Override
                        public String toString(Number object) {
                            return String.format(yFormat, object);
                        }
                    });
                    yAxis.layout();

                    drawChart();
                    binStage.close();
                }
                else {
                    resetBins();
                    computeFreqs();
                    drawChart();
                    binStage.close();
                }

            }
        });

    }

    // Change X
    private void changeX() {

        // The dialog gets the current axis, format and data range; the chart adopts its axis and
        // format only when it reports changes.
        changeX.changeX(xAxis, xFormat, min, max, histStage);
        changeX.showDialog();

        if (changeX.madeChanges()) {

            xAxis = changeX.getXAxis();
            xFormat = changeX.getXFormat();
            histStage.close();
            histStage.show();
            histStage.setX(chartLocation);
            drawChart();

        }

    }

    // Change Y
    private void changeY() {

        // The frequency range is passed whichever measure is shown.
        changeY.changeY(yAxis, yFormat, minFreq, maxFreq, histStage);
        changeY.showDialog();

        if (changeY.madeChanges()) {

            yAxis = changeY.getYAxis();
            yFormat = changeY.getYFormat();
            histStage.close();
            histStage.show();
            histStage.setX(chartLocation);
            drawChart();

        }

    }

    // Change size of histogram
    private void changeSize() {

        // The dialog gets both axes, the canvas and the default sizes; the chart adopts the
        // returned axes and canvas only when it reports changes.
        changeSize.changeSize(xAxis, yAxis, spCanvas, histStage, defWidth, defHeight);
        changeSize.showDialog();

        if (changeSize.madeChanges()) {

            yAxis = changeSize.getYAxisN();
            xAxis = changeSize.getXAxisN();
            spCanvas = changeSize.getCanvas();
            histStage.close();
            histStage.show();
            histStage.setX(chartLocation);
            drawChart();
            // The customize dialog is moved to stay beside the resized chart.
            custStage.setX(histStage.getX() + histStage.getWidth() + 10);

        }

    }

    // Change the labels
    private void changeLabels() {
        // Prompts and current values are parallel lists in the order title, X, Y, and the results
        // come back at indices 0, 1 and 2 in that same order.
        ArrayList alLabels = new ArrayList();
        ArrayList alDefLabels = new ArrayList();
        alLabels.add("Plot/chart title: ");
        alDefLabels.add(plotTitle.getText());
        alLabels.add("Label for X: ");
        alDefLabels.add(xAxis.getLabel());
        alLabels.add("Label for Y: ");
        alDefLabels.add(yAxis.getLabel());
        changeLabels.changeLabels(alLabels, alDefLabels, histStage);
        changeLabels.showDialog();
        if (changeLabels.madeChanges()) {
            // Restore puts back the variable label, "Frequency" and the title "Histogram";
            // otherwise the three edited strings are applied.
            if (changeLabels.restoreDefaults()) {
                xAxis.setLabel(xAxisLabel);
                yAxis.setLabel(yAxisLabel);
                plotTitle.setText("Histogram");
            } else {
                ArrayList alResults = changeLabels.getLabels();
                plotTitle.setText((String) alResults.get(0));
                xAxis.setLabel((String) alResults.get(1));
                yAxis.setLabel((String) alResults.get(2));
            }
            histStage.close();
            histStage.show();
            histStage.setX(chartLocation);
            drawChart();
        }
    }


}
