/*
 * Builds an interactive bar chart of group means with optional error bars, shown in its own JavaFX
 * window with a companion "Customize" window. setupBarChart collects grouped string data through a
 * dialog and hands it to showBarChart, which computes each group's mean, standard deviation,
 * standard error and t-based 95%/99% half-widths, then lays out a title, a NumberAxis, a Canvas
 * and a CategoryAxis in a GridPane. The axes supply tick marks and the mapping from data values to
 * pixels, and drawChart paints the bars on the canvas through that mapping. Every control handler
 * changes shared fields such as currentErr, barColor, barRatio or a checkbox, then calls
 * drawChart. Resize, rescale, relabel and font changes go through helper dialog objects, and each
 * accepted change closes and reshows the main stage before redrawing.
 */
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
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.ProbabilityDistributions.T;
import org.jalsanor.Statistics.UniStat;

/**
 * All chart state lives in instance fields, so one instance drives one chart window; showBarChart
 * must run before drawChart or any handler, because it creates every node and array those read.
 */
public class BarChartM {

    /**
     * Sits in the grid cell between the two axes; drawChart draws at the axes' display positions,
     * so the canvas size must match the axis lengths for bars to line up with ticks.
     */
    private Canvas spCanvas;
    private GraphicsContext gc;
    private GridPane gridPane;
    private Stage bcStage, custStage;
    private NumberAxis yAxis;
    private CategoryAxis xAxis;
    private ObservableList<String> xCats;

    /**
     * Used to size the axes and canvas at construction, by Restore Default, and as the reference
     * size given to the resize dialog.
     */
    private final double defHeight = 400., defWidth = 600.;
    /**
     * Share of the x-axis width taken by all bars together; e.g. a 600 px axis, ratio 0.75 and 3
     * groups gives each bar 150 px.
     */
    private final double defaultBarRatio = .75;
    private double barRatio = defaultBarRatio;
    /**
     * Screen x coordinate the main stage is moved to after each show, so reshowing it does not let
     * the window drift.
     */
    private double chartLocation;
    private final Color defaultBarColor = Color.web("#ADD8E6");
    private Color barColor = defaultBarColor;

    private Label plotTitle, errLabel;
    /**
     * groupLabel is the editable copy changed by the label dialog, while origGroupLabel keeps the
     * list passed in, so Restore Defaults can rebuild the category names.
     */
    private ArrayList<String> groupLabel,  origGroupLabel;
    private String varLabel, yFormat;
    /**
     * Parallel arrays indexed by group. After a radio selection, currentErr refers to one of the
     * other four arrays rather than holding its own values, so recomputing that array (pooled
     * variance) changes the drawn error bars too.
     */
    private double[] mean, stdDev, stdErr, CI95, CI99, currentErr;
    private int numGroups;

    private WritableImage snapShot;
    /**
     * Turns a data range into a scale minimum, maximum, increment and a format string for the
     * y-axis ticks.
     */
    private NiceNumbers getNice;

    private CheckBox doError, redErr, wideErr, pooledVar,  doGrid, doBorder;
    private RadioButton errEqSD, errEqSE, errEq95, errEq99;
    /**
     * Stylesheet resource looked up beside the StatsHomework class; it is added to the main scene
     * and to the customize scene.
     */
    private final String css = StatsHomework.class.getResource("Plots.css").toExternalForm();


    private StyleClass myStyles;
    private Change_Labels changeLabels;
    private Change_Size changeSize;
    private Change_Y changeY;

    /**
     * Returns without drawing if the dialog reports that the analysis should not run. Otherwise it
     * reshapes the dialog's data into one list of values per bar, paired by index with the label
     * list.
     */
    public void setupBarChart(DataManager theData) {
        BasicCR_Dialog bcDialog = new BasicCR_Dialog();
        bcDialog.createDialog(theData);
        bcDialog.showBCMDiag();

        if (!bcDialog.runTheAnalysis()) {
            return;
        }

        ArrayList<String>[] data, extra;
        ArrayList<String> labels = new ArrayList<>();
        String theTitle = bcDialog.getGroupTitle();
        // Coded data gives one group per label, and group i's values are taken from
        // getData()[i][0].
        if(bcDialog.isCoded()){
            labels = bcDialog.getGroupLabels();
            int numVns = labels.size();
            data = new ArrayList[numVns];
            for (int i = 0; i < numVns; i++) {
                data[i] = bcDialog.getData()[i][0];
            }
        } else {
            extra = new ArrayList[bcDialog.getData()[0].length];
            // Uncoded data uses the first row of getData(), one list per variable, labelled by the
            // variable names.
            data = bcDialog.getData()[0];
            labels = bcDialog.getVarLabels();
        }
        showBarChart(data, labels);
    }

    /**
     * data[i] must hold the values for groupLabel.get(i); the two are matched by index everywhere
     * below, and numGroups comes from the label count.
     */
    public void showBarChart(ArrayList<String>[] data, ArrayList<String> groupLabel) {

        // Half the visible screen width minus 521 px; e.g. a 1920 px wide screen places the chart
        // at x = 439.
        chartLocation = Screen.getPrimary().getVisualBounds().getMaxX() / 2 - 521;

        // Created here so closeUpShop can query custStage safely even before customizeChart builds
        // its own stage.
        custStage = new Stage();
        bcStage = new Stage();
        myStyles = new StyleClass();
        myStyles.setupDefaultStyle();
        changeLabels = new Change_Labels();
        changeSize = new Change_Size();
        changeY = new Change_Y();

        origGroupLabel = groupLabel;
        this.groupLabel = new ArrayList(origGroupLabel);  // must use constructor, otherwise just referencing groupLabel.
        numGroups = this.groupLabel.size();
        varLabel = "Group";
        errLabel = new Label("Error Bars: +/- Standard Deviation");
        errLabel.setFont(myStyles.getLegendElementFont());

        // calculate all the error measures and store them
        mean = new double[numGroups];
        stdDev = new double[numGroups];
        stdErr = new double[numGroups];
        CI95 = new double[numGroups];
        CI99 = new double[numGroups];
        currentErr = new double[numGroups];

        // basic descriptives and confidence intervals
        for (int i = 0; i < numGroups; i++) {
            mean[i] = UniStat.Mean(data[i]);
            stdDev[i] = UniStat.StdDev(data[i]);
            stdErr[i] = UniStat.StdErr(data[i]);

            // Degrees of freedom are the valid count minus one; e.g. 10 valid values give df 9,
            // and the 95% half-width is the standard error times the .975 quantile of t with 9 df.
            double df = UniStat.validN(data[i]) - 1;
            T tDist = new T(df);
            CI95[i] = stdErr[i] * tDist.quantile(.975);
            CI99[i] = stdErr[i] * tDist.quantile(.995);
            // Error bars start as plus or minus one standard deviation, matching the preselected
            // radio button and the initial errLabel text.
            currentErr[i] = stdDev[i];
        }

        // set up the gridPane/cavas
        gridPane = new GridPane();
        gridPane.setPadding(new Insets(10, 20, 20, 20));
        gridPane.getStyleClass().add("pane");

        plotTitle = new Label("Bar Chart");
        GridPane.setHalignment(plotTitle, HPos.CENTER);
        plotTitle.setPadding(new Insets(10, 0, 10, 0));
        plotTitle.setStyle(myStyles.getCssTitle());

        doError = new CheckBox("Display Error Bars");
        doError.setSelected(true);
        doBorder = new CheckBox("Add Border Around Bars");
        doBorder.setSelected(true);

        // yAxis - Group Mean
        getNice = new NiceNumbers();
        // doError and currentErr must already exist here, because findMin and findMax read them;
        // with error bars on, the scale spans every mean plus or minus its standard deviation.
        getNice.FindNiceNumbers(findMin(), findMax());

        yAxis = new NumberAxis(getNice.getScaleMin(), getNice.getScaleMax(), getNice.getScaleInc());
        // Auto-ranging is off so the NiceNumbers bounds stay fixed, and the height is pinned to
        // defHeight so the axis length matches the canvas height that drawChart maps onto.
        yAxis.setAutoRanging(false);
        yAxis.setSide(Side.LEFT);
        yAxis.setMinHeight(defHeight);
        yAxis.setMaxHeight(defHeight);
        yAxis.setMinWidth(75);
        yAxis.setMaxWidth(95);
        yAxis.setLabel("Group Mean");

        // number format for the y-axis
        yFormat = getNice.getNumFormat();
        // The formatter reads the yFormat field each time a label is drawn, so assigning a new
        // format later changes the tick labels at the next layout.
        yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
            @Override
            public String toString(Number object) {
                return String.format(yFormat, object);
            }
        });

        yAxis.setStyle(myStyles.getCssyAxis());
        yAxis.layout();

        // xAxis - Groups
        xCats = FXCollections.observableArrayList();
        // Categories are added in groupLabel order, and drawChart finds each bar's x position by
        // looking up its label among them.
        for (int i = 0; i < this.groupLabel.size(); i++) {
            xCats.add(this.groupLabel.get(i));
        }
        xAxis = new CategoryAxis(xCats);
        xAxis.setAutoRanging(true);
        xAxis.setSide(Side.BOTTOM);
        // Width is pinned to the canvas width so category centres in axis coordinates are also x
        // coordinates on the canvas.
        xAxis.setMinWidth(defWidth);
        xAxis.setMaxWidth(defWidth);
        xAxis.setLabel(varLabel);

        xAxis.setStyle(myStyles.getCssxAxis());
        xAxis.layout();

        // setup the foreground canvas
        spCanvas = new Canvas(defWidth, defHeight);
        gc = spCanvas.getGraphicsContext2D();

        // Title spans both columns of row 0, the y-axis and canvas share row 1, the x-axis sits
        // under the canvas in row 2, and the error label spans row 3.
        gridPane.add(plotTitle, 0, 0, 2, 1);
        gridPane.add(yAxis, 0, 1);
        gridPane.add(spCanvas, 1, 1);
        gridPane.add(xAxis, 1, 2);
        errLabel.setPadding(new Insets(10, 0, 0, 0));
        gridPane.add(errLabel, 0, 3, 2, 1);


        ScrollPane sp = new ScrollPane(gridPane);

        // options menu
        MenuBar menuBar = new MenuBar();
        Menu menu1 = new Menu("Options");
        MenuItem m1 = new MenuItem("Save Image to a File");
        MenuItem m2 = new MenuItem("Copy Image to the ClipBoard");
        MenuItem m3 = new MenuItem("Customize the Chart");
        SeparatorMenuItem m4 = new SeparatorMenuItem();
        MenuItem m5 = new MenuItem("Close This Window");

        menu1.getItems().addAll(m1, m2, m3, m4, m5);
        menuBar.getMenus().add(menu1);

        doGrid = new CheckBox("Display Grid Lines");
        doGrid.setSelected(true);
        errEqSD = new RadioButton("Std. Dev.");
        errEqSE = new RadioButton("Std. Err.");
        errEq95 = new RadioButton("95% CI");
        errEq99 = new RadioButton("99% CI");
        errEqSD.setSelected(true);
        ToggleGroup toggleStats = new ToggleGroup();
        errEqSD.setToggleGroup(toggleStats);
        errEqSE.setToggleGroup(toggleStats);
        errEq95.setToggleGroup(toggleStats);
        errEq99.setToggleGroup(toggleStats);
        redErr = new CheckBox("Red Error Bars");
        wideErr = new CheckBox("Wide Error Bars");
        pooledVar = new CheckBox("Use Pooled Variance");

        //buttons
        HBox hbButtons = new HBox(10);
        hbButtons.setAlignment(Pos.CENTER);
        hbButtons.setPadding(new Insets(10, 0, 10, 0));

        Button resize = new Button("Resize");
        Button titleButton = new Button("Change Title/Labels");
        Button rescale = new Button("Rescale Y");
        Button changeFonts = new Button("Change Fonts");

        hbButtons.getChildren().addAll(resize, titleButton, rescale, changeFonts);

        VBox vbAll = new VBox();
        vbAll.getChildren().addAll(menuBar, sp, hbButtons);

        Scene scene = new Scene(vbAll);
        scene.getStylesheets().add(css);

        // Escape closes the chart and all its companion windows through closeUpShop.
        scene.setOnKeyReleased(event -> {
            if (event.getCode().toString().equals("ESCAPE")) {
                closeUpShop();
            }
        });

        m5.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                closeUpShop();
            }
        });

        // The default close is consumed so closeUpShop can shut the customize window and helper
        // dialogs along with this stage.
        bcStage.setOnCloseRequest((WindowEvent event) -> {
            event.consume();
            closeUpShop();
        });

        // file menu handling
        m1.setOnAction((ActionEvent event) -> {
            // The snapshot covers the whole grid (title, axes, canvas and error label), converted
            // to an AWT image for ImageIO and written as PNG; cancelling the chooser returns
            // before any write.
            snapShot = gridPane.snapshot(new SnapshotParameters(), null);
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Save Output");
            //Set extension filter
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PNG", "*.png");
            fileChooser.getExtensionFilters().add(extFilter);
            //Show save chooser dialog
            File file = fileChooser.showSaveDialog(null);
            if (file == null) {
                return;
            }
            try {
                ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", file);
            } catch (IOException ex) {
            }
        });

        m2.setOnAction(event -> {
            final Clipboard clipboard = Clipboard.getSystemClipboard();
            final ClipboardContent content = new ClipboardContent();

            // Same grid snapshot as the save item, placed on the system clipboard as an image.
            snapShot = gridPane.snapshot(new SnapshotParameters(), null);
            content.putImage(snapShot);
            clipboard.setContent(content);
        });

        m3.setOnAction(event -> {
            // Opens the customize window only if it is not already open, so repeated menu clicks
            // do not stack copies.
            if (!custStage.isShowing()) {
                customizeChart();
            }
        });

        changeFonts.setOnAction(event -> {
            // When the font dialog reports changes, the new CSS is applied to the title and axes
            // and the legend font to the error label, then the stage is reshown and the canvas
            // redrawn.
            myStyles.ChangeFonts(true, bcStage);
            if (myStyles.madeChanges()) {
                plotTitle.setStyle(myStyles.getCssTitle());
                xAxis.setStyle(myStyles.getCssxAxis());
                xAxis.layout();
                yAxis.setStyle(myStyles.getCssyAxis());
                yAxis.layout();
                errLabel.setFont(myStyles.getLegendElementFont());

                bcStage.close();
                bcStage.show();
                drawChart();
            }
        });

        doBorder.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                drawChart();
            }
        });
        doGrid.setOnAction(event -> {
            drawChart();
        });
        redErr.setOnAction(event -> {
            drawChart();
        });
        wideErr.setOnAction(event -> {
            drawChart();
        });
        // Besides redrawing, this enables or disables every error-bar option and adds or removes
        // the error label from row 3 of the grid, keeping the legend in step with what is drawn.
        doError.setOnAction(event -> {
            if (doError.isSelected()) {
                errEqSD.setDisable(false);
                errEqSE.setDisable(false);
                errEq95.setDisable(false);
                errEq99.setDisable(false);
                redErr.setDisable(false);
                wideErr.setDisable(false);
                pooledVar.setDisable(false);
                gridPane.add(errLabel, 0, 3, 2, 1);

            } else {
                errEqSD.setDisable(true);
                errEqSE.setDisable(true);
                errEq95.setDisable(true);
                errEq99.setDisable(true);
                redErr.setDisable(true);
                wideErr.setDisable(true);
                pooledVar.setDisable(true);
                gridPane.getChildren().remove(errLabel);
            }
            drawChart();
        });

        pooledVar.setOnAction(event -> {
            // changeError must run first so the error arrays hold pooled or per-group values
            // before the redraw reads them.
            changeError(data);
            drawChart();
        });
        errEqSD.setOnAction(event -> {
            // Assigns the array reference, so currentErr and stdDev are now the same array.
            currentErr = stdDev;
            errLabel.setText("Error Bars: +/- Standard Deviation");
            drawChart();
        });
        errEqSE.setOnAction(event -> {
            currentErr = stdErr;
            errLabel.setText("Error Bars: +/- Standard Error");
            drawChart();
        });
        errEq95.setOnAction(event -> {
            currentErr = CI95;
            errLabel.setText("Error Bars: 95% CI");
            drawChart();
        });
        errEq99.setOnAction(event -> {
            currentErr = CI99;
            errLabel.setText("Error Bars: 99% CI");
            drawChart();
        });

        rescale.setOnAction(event -> {
            changeY();
        });

        resize.setOnAction(event -> {
            changeSize();
        });

        titleButton.setOnAction(event -> {
            changeLabels();
        });

        bcStage.setScene(scene);
        bcStage.setTitle("Bar Chart");
        bcStage.setResizable(true);
        bcStage.show();
        // Position is set after show; closeUpShop and the helpers reuse chartLocation the same
        // way.
        bcStage.setX(chartLocation);

        // The first draw happens once the stage is showing, then the customize window opens to the
        // right of the chart.
        drawChart();
        customizeChart();

    }

    /**
     * Closes the chart stage, the customize window if open, and each helper dialog, so nothing
     * stays open after the chart goes away.
     */
    private void closeUpShop() {
        bcStage.close();
        if (custStage.isShowing()) {
            custStage.close();
        }
        myStyles.closeWindow();
        changeLabels.closeWindow();
        changeSize.closeWindow();
        changeY.closeWindow();
    }

    /**
     * Fills stdDev, stdErr, CI95 and CI99 in place and does not redraw; callers call drawChart
     * afterwards.
     */
    private void changeError(ArrayList<String>[] data) {
        if (pooledVar.isSelected()) {
            double sumVariance = 0;
            double df = 0;
            double N_total = 0;

            // total N and the N-weighted sum of the group variances
            for (int i = 0; i < numGroups; i++) {
                double N_this = UniStat.validN(data[i]);
                sumVariance += UniStat.Variance(data[i]) * N_this;
                N_total += N_this;
            }

            // Inside this block the name pooledVar means this local double, not the checkbox
            // field.
            double pooledVar = sumVariance / N_total;

            for (int i = 0; i < numGroups; i++) {
                stdDev[i] = Math.sqrt(pooledVar);
                // Every group shares the pooled standard deviation, but standard errors still
                // differ by group size; with 2.6 and n = 4 the standard error is sqrt(2.6) / 2,
                // about 0.81.
                stdErr[i] = Math.sqrt(pooledVar) / Math.sqrt(UniStat.validN(data[i]));

                // Pooled degrees of freedom are total N minus the number of groups; in the example
                // above 10 - 2 = 8.
                df = N_total - numGroups;
                T tDist = new T(df);
                CI95[i] = stdErr[i] * tDist.quantile(.975);
                CI99[i] = stdErr[i] * tDist.quantile(.995);
            }
            // setSelected does not fire the radio's action handler, so currentErr and the label
            // text are set by hand to match.
            errEqSD.setSelected(true);
            currentErr = stdDev;
            errLabel.setText("Error Bars: +/- Standard Deviation");
        } else {
            // Without pooling, every statistic is recomputed per group exactly as in showBarChart.
            for (int i = 0; i < numGroups; i++) {
                mean[i] = UniStat.Mean(data[i]);
                stdDev[i] = UniStat.StdDev(data[i]);
                stdErr[i] = UniStat.StdErr(data[i]);

                double df = UniStat.validN(data[i]) - 1;
                T tDist = new T(df);
                CI95[i] = stdErr[i] * tDist.quantile(.975);
                CI99[i] = stdErr[i] * tDist.quantile(.995);
            }
        }

    }

    /**
     * Clears the canvas and repaints everything from current state: optional dashed grid lines,
     * then for each group a bar, optional border and optional error bar. Pixel positions come from
     * the axes, so their bounds, tick unit and size must be current before this runs.
     */
    private void drawChart() {
        int nBars = groupLabel.size();
        // clear
        gc.clearRect(0, 0, spCanvas.getWidth(), spCanvas.getHeight());

        double yMin;
        if (doGrid.isSelected()) {
            gc.setLineWidth(1.0);
            gc.setStroke(Color.SILVER);
            gc.setLineDashes(5);
            gc.setLineDashOffset(2);
            yMin = yAxis.getLowerBound();
            double yLoc = 0;
            double yStep = yAxis.getTickUnit();
            // Starts one tick above the lower bound and draws up to the first tick at or above the
            // upper bound; e.g. bounds 0 to 10 with step 2 draw lines at 2, 4, 6, 8 and 10, none
            // at 0. The tick unit must be positive for the loop to end.
            do {
                yMin += yStep;
                yLoc = yAxis.getDisplayPosition(yMin);
                gc.strokeLine(0, yLoc, spCanvas.getWidth(), yLoc);
            } while (yMin < yAxis.getUpperBound());
        }

        double xRange = xAxis.getWidth();
        double yRange = yAxis.getHeight();
        // how wide is each bar?
        double bw = xRange * barRatio / nBars;

        for (int i = 0; i < nBars; i++) {

            // vertical location for the mean
            double meanLoc = yAxis.getDisplayPosition(mean[i]);
            // left position for each Bar
            double bStartLeft = xAxis.getDisplayPosition(groupLabel.get(i));
            bStartLeft -= bw / 2;
            // Bars rise from the bottom edge of the axis, not from a data value of zero; e.g. axis
            // height 400 and a mean mapped to y = 100 give a 300 px bar, measured from the lower
            // bound whatever that is.
            double barHeight = yRange - meanLoc;

            // draw the bars
            gc.setFill(barColor);
            gc.fillRect(bStartLeft, meanLoc, bw, barHeight);

            if (doBorder.isSelected()) {
                // draw borders
                gc.setStroke(Color.BLACK);
                gc.setLineDashes(0);
                // Left, top and right edges only; the bottom edge rests on the x-axis.
                gc.strokeLine(bStartLeft, meanLoc, bStartLeft, yRange);
                gc.strokeLine(bStartLeft, meanLoc, bStartLeft + bw, meanLoc);
                gc.strokeLine(bStartLeft + bw, meanLoc, bStartLeft + bw, yRange);
            }
            if (doError.isSelected()) {
                // draw error stuff
                double eStart = yAxis.getDisplayPosition(mean[i] - currentErr[i]);
                double eEnd = yAxis.getDisplayPosition(mean[i] + currentErr[i]);
                if (wideErr.isSelected()) {
                    if (redErr.isSelected()) {
                        gc.setFill(Color.RED);
                    } else {
                        gc.setFill(Color.BLACK);
                    }
                    // Wide style is a filled 10 px strip centred on the bar.
                    gc.fillRect(bStartLeft + bw / 2 - 5, eEnd, 10, eStart - eEnd);
                } else {
                    if (redErr.isSelected()) {
                        gc.setStroke(Color.RED);
                    } else {
                        gc.setStroke(Color.BLACK);
                    }
                    gc.setLineDashes(0);
                    // Narrow style is a centre line with 20 px caps at both ends.
                    gc.strokeLine(bStartLeft + bw / 2, eStart, bStartLeft + bw / 2, eEnd);
                    gc.strokeLine(bStartLeft + bw / 2 - 10, eStart, bStartLeft + bw / 2 + 10, eStart);
                    gc.strokeLine(bStartLeft + bw / 2 - 10, eEnd, bStartLeft + bw / 2 + 10, eEnd);
                }
            }
        }
    }

    /**
     * The dialog gets the current axis, format and data range (which reflects the current error
     * choice); on accepted changes its axis and format replace the fields, then the chart is
     * reshown and redrawn.
     */
    private void changeY() {
        changeY.changeY(yAxis, yFormat, findMin(), findMax(), bcStage);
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

    private void changeSize() {
        // The dialog gets both axes, the canvas and the default size; on accepted changes its axes
        // and canvas replace the fields, and the customize window is moved to stay 10 px right of
        // the resized chart.
        changeSize.changeSize(xAxis, yAxis, spCanvas, bcStage, defWidth, defHeight);
        changeSize.showDialog();
        if (changeSize.madeChanges()) {
            yAxis = changeSize.getYAxisN();
            xAxis = changeSize.getXAxisC();
            spCanvas = changeSize.getCanvas();

            bcStage.close();
            bcStage.show();
            bcStage.setX(chartLocation);
            drawChart();
            custStage.setX(bcStage.getX() + bcStage.getWidth() + 10);
        }

    }

    /**
     * Builds parallel prompt and default lists, index 0 title, 1 X label, 2 Y label, then one
     * entry per group; the dialog returns values in the same order, which is why group i is read
     * from index i + 3.
     */
    private void changeLabels() {
        ArrayList<String> labels = new ArrayList();
        ArrayList<String> defaults = new ArrayList();

        labels.add("Plot/chart title: ");
        defaults.add(plotTitle.getText());

        labels.add("Label for X: ");
        defaults.add(xAxis.getLabel());

        labels.add("Label for Y: ");
        defaults.add(yAxis.getLabel());

        for (int i = 0; i < numGroups; i++) {
            labels.add("Group #" + (i + 1) + ": ");
            defaults.add(groupLabel.get(i));
        }

        changeLabels.changeLabels(labels, defaults, bcStage);
        changeLabels.showDialog();

        if (changeLabels.madeChanges()) {
            if (changeLabels.restoreDefaults()) {
                yAxis.setLabel("Group Mean");
                plotTitle.setText("Bar Chart");

                // A fresh copy of the original labels, so later edits to groupLabel do not alter
                // origGroupLabel.
                groupLabel = new ArrayList();
                groupLabel.addAll(origGroupLabel);
                // Removes the range from 0 up to numGroups, i.e. every category, before refilling
                // in group order.
                xCats.remove(0, numGroups);
                for (int i = 0; i < numGroups; i++) {
                    xCats.add(groupLabel.get(i));
                }

                // Categories are swapped with auto-ranging off and the range invalidated with the
                // new list, then auto-ranging is restored so the axis recomputes positions;
                // drawChart looks bars up by groupLabel name, so these names must match xCats.
                xAxis.setAutoRanging(false);
                xAxis.getCategories().remove(0, numGroups);
                xAxis.setCategories(xCats); // xCats holds the groupLabel data
                xAxis.invalidateRange(xCats);
                xAxis.setAutoRanging(true);
                xAxis.layout();
                xAxis.setLabel(varLabel);
            } else {
                labels = changeLabels.getLabels();
                plotTitle.setText(labels.get(0));
                yAxis.setLabel(labels.get(2));

                for (int i = 0; i < numGroups; i++) {
                    // Edits groupLabel in place; origGroupLabel stays untouched because groupLabel
                    // was built as a separate list.
                    groupLabel.set(i, labels.get(i + 3));
                }
                xCats.remove(0, numGroups);
                for (int i = 0; i < numGroups; i++) {
                    xCats.add(groupLabel.get(i));
                }

                xAxis.setAutoRanging(false);
                xAxis.getCategories().remove(0, numGroups);
                xAxis.setCategories(xCats); // xCats holds the groupLabel data
                xAxis.invalidateRange(xCats);
                xAxis.setAutoRanging(true);
                xAxis.layout();
                xAxis.setLabel(labels.get(1));
            }

            bcStage.close();
            bcStage.show();
            bcStage.setX(chartLocation);
            drawChart();
        }
    }

    /**
     * Builds a new customize stage each call, placing the radio buttons and checkboxes created in
     * showBarChart into its scene, so their state and handlers carry over between openings.
     */
    private void customizeChart() {
        Label titleL = new Label("Customize the Bar Chart");
        HBox hbTitle = new HBox();
        hbTitle.setAlignment(Pos.CENTER);
        titleL.getStyleClass().add("dialogTitle");
        hbTitle.getChildren().add(titleL);

        VBox mainBox = new VBox(10);
        mainBox.setAlignment(Pos.TOP_LEFT);
        mainBox.setPadding(new Insets(10, 10, 10, 10));
        mainBox.setMinWidth(300);

        Separator sp1 = new Separator();
        mainBox.getChildren().addAll(hbTitle, sp1);

        HBox hbColor = new HBox(5);
        Label colorL = new Label("Bar Color: ");
        ColorPicker cp = new ColorPicker(barColor);
        hbColor.getChildren().addAll(colorL, cp);

        // add section
        Separator sp2 = new Separator();
        mainBox.getChildren().addAll(hbColor, sp2);

        Label barW = new Label("Bar Width:");

        Slider barWSlider = new Slider();
        // Bar ratio runs from 0.1 to 1 and snaps to steps of 0.05.
        barWSlider.setMin(.1);
        barWSlider.setMax(1);
        barWSlider.setValue(barRatio);
        barWSlider.setShowTickMarks(true);
        barWSlider.setShowTickLabels(true);
        barWSlider.setMajorTickUnit(.05);
        barWSlider.setBlockIncrement(.05);
        barWSlider.setMinorTickCount(1);
        barWSlider.setSnapToTicks(true);

        Separator sp3 = new Separator();
        mainBox.getChildren().addAll(barW, barWSlider, sp3);

        HBox hbError = new HBox(5);
        hbError.getChildren().addAll(errEqSD, errEqSE, errEq95, errEq99);
        // This local label shadows the errLabel field, which is why the handlers below write
        // this.errLabel.
        Label errLabel = new Label("Error Bars Display:");
        errLabel.setPadding(new Insets(5, 0, 0, 0));

        VBox vbErr = new VBox(5);
        vbErr.getChildren().addAll(doError, errLabel, hbError);
        Separator sp4 = new Separator();
        mainBox.getChildren().addAll(vbErr, sp4);

        // turn on/off options
        VBox vbOps = new VBox(5);
        vbOps.getChildren().addAll(wideErr, redErr, pooledVar, doBorder, doGrid);
        mainBox.getChildren().add(vbOps);

        HBox hbButtons = new HBox(10);
        Button defaultB = new Button("Restore Default");
        Button close = new Button("Close");
        hbButtons.setAlignment(Pos.CENTER);
        hbButtons.setPadding(new Insets(10, 5, 10, 5));
        hbButtons.getChildren().addAll(defaultB, close);
        Separator sp6 = new Separator();
        mainBox.getChildren().addAll(sp6, hbButtons);

        Scene scene = new Scene(mainBox);
        scene.getStylesheets().add(css);

        custStage = new Stage();
        custStage.setTitle("Customize");
        custStage.setScene(scene);
        custStage.show();
        // Placed 10 px to the right of the chart window.
        custStage.setX(bcStage.getX() + bcStage.getWidth() + 10);

        // color picker and slider listeners
        cp.setOnAction(new EventHandler() {
            @Override
            public void handle(Event t) {
                barColor = cp.getValue();
                drawChart();
            }
        });

        barWSlider.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov, Number old_val, Number new_val) {
                // Each slider move updates the ratio and redraws at once.
                barRatio = new_val.doubleValue();
                drawChart();
            }
        });

        close.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                custStage.close();
            }
        });

        scene.setOnKeyReleased(event -> {
            if (event.getCode().toString().equals("ESCAPE")) {
                custStage.close();
            }
        });

        // Resets colour, width, error choice and checkboxes, default styles, title, axis labels, a
        // fresh y scale and the default size, then reshows both windows. Setting the slider value
        // also fires its listener, which redraws.
        defaultB.setOnAction(event -> {
            barColor = defaultBarColor;
            barRatio = defaultBarRatio;
            cp.setValue(defaultBarColor);
            barWSlider.setValue(defaultBarRatio);
            currentErr = stdDev;
            errEqSD.setSelected(true);
            this.errLabel.setText("Error Bars: +/- Standard Deviation");
            doError.setSelected(true);
            wideErr.setSelected(false);
            redErr.setSelected(false);
            doBorder.setSelected(true);
            doGrid.setSelected(true);

            myStyles.setupDefaultStyle();
            // Runs after currentErr is reset to stdDev and error bars are turned on, so the new
            // scale covers each mean plus or minus its standard deviation.
            getNice.FindNiceNumbers(findMin(), findMax());

            plotTitle.setText("Bar Chart");
            plotTitle.setStyle(myStyles.getCssTitle());

            this.errLabel.setFont(myStyles.getLegendElementFont());

            yAxis.setMinHeight(defHeight);
            yAxis.setMaxHeight(defHeight);
            yAxis.setLowerBound(getNice.getScaleMin());
            yAxis.setUpperBound(getNice.getScaleMax());
            yAxis.setTickUnit(getNice.getScaleInc());
            yAxis.setLabel("Group Mean");
            yAxis.setStyle(myStyles.getCssyAxis());
            yAxis.layout();

            xAxis.setLabel(varLabel);
            xAxis.setMinWidth(defWidth);
            xAxis.setMaxWidth(defWidth);
            xAxis.setStyle(myStyles.getCssxAxis());
            xAxis.layout();

            spCanvas.setWidth(defWidth);
            spCanvas.setHeight(defHeight);

            bcStage.close();
            bcStage.show();
            bcStage.setX(chartLocation);
            custStage.setX(bcStage.getX() + bcStage.getWidth() + 10);
            drawChart();
        });
    }

    /**
     * Smallest value the y-axis must show: each mean minus its current error when error bars are
     * on, else each mean; e.g. means 5 and 8 with errors 2 and 1 give 3. With no groups the
     * starting value is returned unchanged.
     */
    private double findMin() {
        double theMin = 999999999.;
        for (int i = 0; i < numGroups; i++) {
            if (doError.isSelected()) {
                if ((mean[i] - currentErr[i]) < theMin) {
                    theMin = (mean[i] - currentErr[i]);
                }
            } else if (mean[i] < theMin) {
                theMin = mean[i];
            }
        }
        return theMin;
    }

    /**
     * Mirror of findMin: largest mean plus current error, or largest mean without error bars; the
     * same example gives 9.
     */
    private double findMax() {
        double theMax = -999999999.;
        for (int i = 0; i < numGroups; i++) {
            if (doError.isSelected()) {
                if ((mean[i] + currentErr[i]) > theMax) {
                    theMax = (mean[i] + currentErr[i]);
                }
            } else if (mean[i] > theMax) {
                theMax = mean[i];
            }
        }
        return theMax;
    }

}
