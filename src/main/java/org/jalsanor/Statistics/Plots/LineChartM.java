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
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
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
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.StringUtils;
import org.jalsanor.Dialogs.TwoFactor_CR_Dialog;
import org.jalsanor.Statistics.UniStat;

/**
 * Plots two-factor cell means as a line chart. The column variable's levels form the X categories
 * and each row level is one line with its own color and symbol. A customize dialog and several
 * edit dialogs can change styling, labels, Y scale and size, or swap which factor lies on X.
 */
public class LineChartM {
    private Canvas chartCanvas; // Canvas on which chart is drawn
    private Canvas legendCanvas; // Canvas for legend
    private GraphicsContext chartContext; // chartCanvas's Graphics Context
    private GraphicsContext legendContext; // legendCanvas's Graphics Context
    private GridPane gridPane; // Parent GridPane for chart
    private Stage lcStage; // Stage for LineChartM
    private Stage custStage; // Stage for customize dialog
    private ObservableList<String> xCats; // Categories on x-Axis
    private CategoryAxis xAxis; // X axis
    private NumberAxis yAxis; // Y axis
    private final double defHeight = 400.0; // Default canvas height
    private final double defWidth = 600.0; // Default canvas width
    private final double legendWidth = 160.0; // Legend width
    private double chartLocation; // X location of chart window
    /**
     * Indexed [column][row]: the first index picks the X category, the second the series drawn as
     * one line.
     */
    private double[][] cellMean; // Cell means
    private double[][] origCellMean; // Original cell means
    /**
     * Transposed means, indexed [row][column], used when the variables are reversed.
     */
    private double[][] revCellMean; // Reversed cell means
    private double minMean; // Minimum cell mean
    private double maxMean; // Maximum cell mean
    private String[] origColLabel; // Label for each column
    private String[] origRowLabel; // Label for each row
    private String[] colLabel; // Label for each column (changeable)
    private String[] rowLabel; // Label for each row (changeable)
    private String origColName; // Label for column variable
    private String origRowName; // Label for row variable
    private String colName;  // Label for column variable (changeable)
    private String rowName; // Label for row variable (changeable)
    private String yFormat; // Y axis format
    private int origNumCols; // Original number of columns
    private int origNumRows; // Original number of rows
    private int numCols; // Number of columns (changeable)
    private int numRows; // Number of rows (changeable)
    private Label plotTitle; // Plot title
    private WritableImage snapShot;  // SnapShot of window
    private CheckBox showGrid; // Display grid lines?
    private CheckBox reverseVars; // Switch variables
    private double symbolSize=15.0; // Size of symbol
    private double lineWidth=3.0; // Width of trend line
    private int[] symbolNum; // Symbol number for each row
    private Color[] symbolColor; // Symbol and line color for each row
    private ColorPicker colPick[]; // Color pickers
    private ChoiceBox symbolChoice[]; // Choice boxes for symbols
    private NiceNumbers getNice; // For finding nice axis numbers
    private final String css = StatsHomework.class.getResource("Plots.css").
            toExternalForm(); //CSS style sheet file for chart
    private Scene lcScene; // Scene for line chart node tree
    private StyleClass myStyles; // Font and style settings
    private Change_Labels changeLabels; // Relabel dialog
    private Change_Size changeSize; // Stretch/compress dialog
    private Change_Y changeY; // Y-axis dialog
    /**
     * This is the data row (grid row minus one) of the picker or choice box last pressed or
     * changed.
     */
    int pickNum; // Row of the picker or choice box selected


    /**
     * Show the two factor dialog and, if it completes, the line chart
     * @param dM Data manager with study data
     * @param anOut Output file to write results
     */
    public void setupLineChart(DataManager dM, Output anOut){
        TwoFactor_CR_Dialog twoDialog = new TwoFactor_CR_Dialog(); // Handle two factors
        twoDialog.showLineChartDialog(dM, anOut);
        // If the dialog was not completed, no chart, stage or dialog is created.
        if(!twoDialog.amReady()) return;
        showLineChart(twoDialog.getData(), twoDialog.getColLabels(),
                    twoDialog.getRowLabels(), twoDialog.getColName(),
                    twoDialog.getRowName());
    }

    /**
     * Construct line chart of cell means
     * <p>A data set containing the cells
     * of a two-way design is received from
     * the dialog. The cell means are then plotted as a line chart. </p>
     * @param anArray ArrayList of cell data
     * @param colLabel Array of label for each column;
     *                 colLabel[i] = "ColVal[i]"; (1st row)
     * @param rowLabel Array of label for each row;
     *                 rowLabel[i] = "RowVal[i]"; (1st col)
     * @param colName Label for independent column variable, e.g., "Gender";
     *                (1:1 cell)
     * @param rowName Label for independent row variable, e.g., "Political Status";
     *                (1:1 cell)

     */
    public void showLineChart(ArrayList<String>[][] anArray, String[] colLabel,
                              String[] rowLabel, String colName,
                              String rowName){
        // Save original col, row labels and names
        this.origColLabel = colLabel;
        this.origRowLabel = rowLabel;
        this.origColName = colName;
        this.origRowName = rowName;

        // Create "operating" column, row labels and names
        this.colLabel = Arrays.copyOf(origColLabel, origColLabel.length);
        // The operating labels are copies. Edits from the relabel dialog write into these arrays
        // and never reach the originals, which restore and reverse copy from again.
        this.rowLabel = Arrays.copyOf(origRowLabel, origRowLabel.length);
        this.colName = colName; this.rowName = rowName;
        numCols = colLabel.length; // Number of columns
        numRows = rowLabel.length; // Number of rows
        // The dimensions come from the label arrays. anArray must be at least numCols by numRows,
        // indexed [column][row].
        origNumCols = numCols; origNumRows = numRows; // Save original number of col, rows

        // Create table of cell means and populate
        cellMean = new double[numCols][numRows]; // Declare table of means
        origCellMean = new double[numCols][numRows]; // Table for original means
        revCellMean = new double[numRows][numCols]; // Table for reversed means
        // These are sentinels that any real mean replaces. With no cells they stay at these values
        // and are passed on to the Y axis scaling as they are.
        maxMean=-9.0e15; minMean=9.0e15; // Initialize extreme values
        for(int i=0; i<numCols; i++){
            for(int j=0; j<numRows; j++){
                cellMean[i][j] = UniStat.Mean(anArray[i][j]);
                // revCellMean is the transpose, indexed [row][column]. Reversing the variables
                // just points cellMean at this array and swaps the counts, so drawChart's
                // [column][row] indexing still works.
                revCellMean[j][i] = cellMean[i][j];
                if(cellMean[i][j]<minMean) minMean=cellMean[i][j];
                if(cellMean[i][j]>maxMean) maxMean=cellMean[i][j];
            } // End for j
        } // End for i
        // From here origCellMean refers to the same array as cellMean, and the array allocated for
        // it above is dropped. The original means stay intact only because no code writes into
        // cellMean's elements after the loop; reversing swaps which array cellMean points to and
        // never copies into it.
        origCellMean=cellMean; // Save original cell means
        // Six slots. drawChart, drawLegend, Restore Default and symbolChosen index this array by
        // row number, so these lookups expect at most six rows. The values are the symbol codes 1
        // to 6 used by insertSymbol.
        symbolNum = new int[6]; // Symbol number for each row
        for(int i=0; i<6; i++) symbolNum[i] = 1; // Default is circle

        // Place the chart's right edge just left of the screen center
        chartLocation = (Screen.getPrimary().getVisualBounds().getMaxX() / 2.0) - (defWidth + 1.0);

        // Create child's window
        custStage = new Stage();
        lcStage = new Stage();

        // Get default colors and initialize style sheet
        symbolColor = new DefaultColors().getColors(); // DefaultColors.getColors
        myStyles = new StyleClass(); // Get style class
        myStyles.setupDefaultStyle(); // Setup default style
        changeLabels = new Change_Labels(); // Prepare relabel object
        changeSize = new Change_Size(); // Prepare stretch/compress object
        changeY = new Change_Y(); // Prepare Y axis scale object

        // Give customize properties defaults; these get changed by customize dialog
        showGrid = new CheckBox("Display Grid Lines"); // Make grid lines selector
        // The grid and reverse check boxes are created once, here, and not in customizeChart.
        // Their state therefore survives every rebuild of the customize dialog, which only re-adds
        // them to its new layout.
        showGrid.setSelected(true); // Grid lines default to displayed
        reverseVars = new CheckBox("Reverse Variables"); // Switch variables

        // Create outer GridPane and add elements to it
        gridPane = new GridPane(); // Create GridPane
        gridPane.setPadding(new Insets(10, 20, 20, 20)); // Make GridPane margins
        gridPane.getStyleClass().add("pane"); // Color  GridPane standard color
        plotTitle = new Label("Cell Means"); // Make chart title
        GridPane.setHalignment(plotTitle, HPos.CENTER); // Center plotTitle
        plotTitle.setPadding(new Insets(10, 0,10, 0)); // Give +margin around title
        plotTitle.setStyle(myStyles.getCssTitle()); // Set the plot title style

        // Create X axis
        xCats = FXCollections.observableArrayList(); // Make X categories
        for(int i=0; i<numCols; i++) xCats.add(colLabel[i]); // Insert labels
        xAxis = new CategoryAxis(xCats); // Initialize X axis
        // Auto-ranging lets the axis take its range from the category list, which the reverse and
        // relabel steps rebuild.
        xAxis.setAutoRanging(true); // X axis automatically ranges
        xAxis.setSide(Side.BOTTOM); // Place X axis at bottom
        xAxis.setMinWidth(defWidth); xAxis.setMaxWidth(defWidth); // Display width same as canvas
        xAxis.setBorder(new Border(new BorderStroke(Color.BLACK, Color.BLACK,
                Color.BLACK, Color.BLACK, BorderStrokeStyle.SOLID,
                BorderStrokeStyle.NONE, BorderStrokeStyle.NONE,
                BorderStrokeStyle.NONE, CornerRadii.EMPTY, // Default radii
                new BorderWidths(1.0),// Default widths
                Insets.EMPTY))); // Default insets
        xAxis.setStyle(myStyles.getCssxAxis()); // Set style for xAxis
        xAxis.setLabel(colName); // Display X label
        xAxis.layout(); // Force re-layout so X axis displays

        // Get number range for Y axis
        getNice = new NiceNumbers(); // Get instance of NiceNumbers
        getNice.FindNiceNumbers(minMean, maxMean); // Compute nice Y axis numbers

        // Create Y axis
        yAxis = new NumberAxis(getNice.getScaleMin(), getNice.getScaleMax(),
                getNice.getScaleInc()); // Initialize Y axis
        // The Y range is fixed to the computed nice numbers and changes only through Rescale Y or
        // Restore Default.
        yAxis.setAutoRanging(false); // Y axis doesn't automatically range
        yAxis.setSide(Side.LEFT); // Place Y axis at left
        yAxis.setMinHeight(defHeight); yAxis.setMaxHeight(defHeight);
        yAxis.setMinWidth(75.0); // Set height and width
        yAxis.setLabel("Mean"); // Display Y label
        // Set up Y axis number format
        yFormat = getNice.getNumFormat(); // Get Y axis number format
        // The formatter reads the yFormat field each time it formats a tick, so assigning a new
        // yFormat later (as changeY does) changes the labels without installing a new formatter.
        yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
            @Override public String toString(Number s) {
                String temp = String.format(yFormat, s);
                return temp;
            }});
        yAxis.setBorder(new Border(new BorderStroke(Color.BLACK, Color.BLACK,
                Color.BLACK, Color.BLACK, BorderStrokeStyle.NONE,
                BorderStrokeStyle.SOLID, BorderStrokeStyle.NONE,
                BorderStrokeStyle.NONE, CornerRadii.EMPTY, // Default radii
                new BorderWidths(1.0),// Default widths
                Insets.EMPTY))); // Default insets
        yAxis.setStyle(myStyles.getCssyAxis()); // Set style for yAxis
        yAxis.layout(); // Force re-layout so Y axis displays

        // Create chart canvas
        chartCanvas = new Canvas(defWidth, defHeight); // Chart canvas
        chartContext = chartCanvas.getGraphicsContext2D(); // Obtain Graphics Context

        // Create legend canvas
        legendCanvas = new Canvas(legendWidth, defHeight); // Create legend canvas
        legendContext = legendCanvas.getGraphicsContext2D(); // Obtain Graphics Context

        // Put chart on the grid pane
        gridPane.add(plotTitle,1,0);
        // Layout: column 0 holds the Y axis, column 1 the title, chart and X axis, and column 2
        // the legend beside the chart.
        gridPane.add(yAxis, 0,1);
        gridPane.add(chartCanvas, 1,1);
        gridPane.add(xAxis,1, 2);
        gridPane.add(legendCanvas, 2, 1);


        // Put ScrollPane to hold GridPane
        ScrollPane gP = new ScrollPane(gridPane);

        // Create menu bar
        MenuBar menuBar = new MenuBar(); // Make the MenuBar
        Menu options = new Menu("Options"); // Make options menu
        // Set the menu items
        MenuItem saveImage = new MenuItem("Save Image to a File");
        MenuItem copyImage = new MenuItem("Copy Image to the ClipBoard");
        MenuItem customize = new MenuItem("Customize the Chart");
        SeparatorMenuItem sep = new SeparatorMenuItem();
        MenuItem closeWindow = new MenuItem("Close This Window");
        // Add the items
        options.getItems().addAll(saveImage, copyImage, customize, sep, closeWindow);
        menuBar.getMenus().add(options); // Add to menu bar

        //Create buttons to call various dialogs
        Button retunButt = new Button("Resize"); // Stretch/compress
        Button memosButt = new Button("Change Title/Labels"); // Memos dialog
        Button relScale = new Button("Rescale Y"); // Change Y scale
        Button fontButt = new Button("Change Fonts"); // Change fonts
        HBox chartButtons = new HBox(10); // Horizontal arrangement
        chartButtons.setAlignment(Pos.CENTER); // Center all children
        chartButtons.setPadding(new Insets(10, 0,10, 0)); // Give +/- margin
        chartButtons.getChildren().addAll(retunButt, memosButt, relScale,
                fontButt); // Add the buttons

        // Create and place elements in layout
        VBox lcPane = new VBox(); // Vertical arrangement
        lcPane.getChildren().addAll(menuBar, gP, chartButtons); // Add components
        lcScene = new Scene(lcPane); // Initialize the scene
        lcScene.getStylesheets().add(css); // Get CSS

        // Set up stage behavior
        lcScene.setOnKeyReleased(event -> { // Catch typed keys
            // Test if action key pressed
            if(event.getCode().toString().equals("ESCAPE")) { // Test if escape key pressed
                closeUpShop(); } // Close up shop for dialog
        }); // End on keyReleased
        lcStage.setOnCloseRequest(event -> { // When X is clicked...
            // The default close is consumed so that closeUpShop can close every child dialog
            // before the chart window itself.
            event.consume(); // consume the event
            closeUpShop(); // close up shop
        }); // End on close request
        closeWindow.setOnAction(event->closeUpShop()); // Callback for Close Chart
        // Save snapshot of this window as a file
        saveImage.setOnAction((ActionEvent event) -> {
            // Only gridPane (title, axes, chart and legend) is captured. The menu bar and buttons
            // are left out.
            final SnapshotParameters params = new SnapshotParameters(); // For snapshot
            // get a snapshot of the screen
            snapShot = gridPane.snapshot(params, null);
            // Ask for the file to save to
            final FileChooser fileChooser = new FileChooser(); // file chooser
            fileChooser.setTitle("Save Output");
            // Add extension choice
            FileChooser.ExtensionFilter
                    extFilterPNG = new FileChooser.ExtensionFilter("PNG",
                    "*.png");
            fileChooser.getExtensionFilters().add(extFilterPNG);
            File file = fileChooser.showSaveDialog(null); // Get file name
            if(file == null) return; // Dialog cancelled
            // Convert WritableImage to to BufferedImage and save it to a file
            try {
                ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", file);
            }
            catch (IOException s) { } // Catch errors
        }); // End on handle
        // Copy snapshot of this window to clipboard, later paste to a file
        copyImage.setOnAction(event -> {
            Clipboard clipboard =Clipboard.getSystemClipboard(); //Ref. to clipboard
            ClipboardContent content = new ClipboardContent();
            // Save screenshot to clipboard
            final SnapshotParameters params = new SnapshotParameters();
            // A fresh snapshot is taken on each copy, so the clipboard gets the chart as it
            // currently looks.
            snapShot = gridPane.snapshot(params, null);
            content.putImage(snapShot); // Put image in clipboard
            clipboard.setContent(content); // Save to clipboard
        }); // End on handle
        // Respond to customize
        customize.setOnAction(event -> {
            // Only allow one customize window to be open
            if(!custStage.isShowing()) customizeChart(); });
        // Scale chart callbacks
        // YScale on button or menu
        relScale.setOnAction(event -> changeY());
        // Change size
        retunButt.setOnAction(event -> changeSize());
        // Change labels
        memosButt.setOnAction(event -> changeLabels());
        // Change fonts
        fontButt.setOnAction(e -> {
            // Get fonts and styles
            myStyles.ChangeFonts(true, lcStage);
            // If changes made
            if(myStyles.madeChanges()){
                // Set styles
                plotTitle.setStyle(myStyles.getCssTitle());
                xAxis.setStyle(myStyles.getCssxAxis());
                yAxis.setStyle(myStyles.getCssyAxis());
                // Force layout so changes take immediate effect
                xAxis.layout();
                yAxis.layout();

                // Close and reopen stage so no extraneous space remains
                lcStage.close();
                lcStage.show();
                drawChart();
            } // End if changed styles
        });


        // Finish setting up stage
        lcStage.setScene(lcScene); // Set view
        lcStage.setTitle("Line Chart"); // Window title
        lcStage.setResizable(true); // Window resizable
        lcStage.show(); // Show it
        // Stage position is set after show(). With a 1920-pixel-wide visual area, chartLocation is
        // 960 - 601 = 359.
        lcStage.setX(chartLocation); // Set chart's location
        // Display positions on both axes come from their layout, so the first drawing follows
        // show().
        drawChart(); // Render line chart
        // The customize dialog opens alongside the chart from the start.
        customizeChart(); // Open customize dialog
    } // End showLineChart

    /**
     * Terminate open Stages and close chart
     * <p>This method is called when the user clicks the x, presses Escape or when
     * Close is chosen from the menu. It closes any open Stages and
     * then closes the line chart Stage.</p>
     */
    private void closeUpShop(){
        // Close children stages
        if(custStage.isShowing()) custStage.close(); // Close customize dialog
        // Each of these dialog objects handles closing its own window.
        myStyles.closeWindow(); // Close fonts stage
        changeLabels.closeWindow(); // Close memos stage
        changeSize.closeWindow(); // Close resize
        changeY.closeWindow(); // Close change y axis
        lcStage.close(); // Close the window
    } // End closeUpShop method

    /**
     * Insert point symbols in chart
     * @param anGC Graphic context for plot canvas
     * @param x X axis position for center of symbol
     * @param y y axis position for center of symbol
     * @param symbol Symbol number [1 - 6]
     * @param width Width of symbol
     */
    private void insertSymbol(GraphicsContext anGC, double x, double y,
                              int symbol, double width){
        double xpoints[]; // For polygon x points
        double ypoints[]; // For polygon y points
        // Symbol codes outside 1 to 6 match no case and draw nothing.
        switch(symbol){
            case 1: // Circle
                anGC.fillOval(x-width/2.0, y-width/2.0, width, width);
                break; // End circle
            case 2: // Plus sign
                // The plus sign is stroked, not filled, so it takes the current stroke color and
                // line width. On the chart that is lineWidth; in the legend it is 3.
                anGC.strokeLine(x-width/2.0, y, x+width/2.0, y);
                anGC.strokeLine(x, y-width/2.0, x, y+width/2.0);
                break; // End plus sign
            case 3: // Square
                anGC.fillRect(x-width/2.0, y-width/2.0, width, width);
                break; // End square
            case 4: // Diamond
                // Upper triangle
                xpoints = new double[]{x,
                        x-width/2.0, x+width/2.0};
                ypoints = new double[] {y-width/2.0, y, y};
                anGC.fillPolygon(xpoints, ypoints, 3);
                // Lower triangle
                xpoints = new double[]{x,
                        x-width/2.0,x+width/2.0};
                ypoints = new double[]{y+width/2.0, y, y};
                anGC.fillPolygon(xpoints, ypoints, 3);
                break; // End diamond
            case 5: // Triangle
                // Apex at the top, base along the bottom edge of the symbol's square.
                xpoints = new double[]{x,
                        x-width/2.0, x+width/2.0};
                ypoints = new double[] {y-width/2.0, y+width/2.0, y+width/2.0};
                anGC.fillPolygon(xpoints, ypoints, 3);
                break; // End triangle
            case 6: // Rounded square
                // Corner arcs of half the width give the rounded corners.
                anGC.fillRoundRect(x-width / 2.0, y-width / 2.0, width, width,
                        width / 2.0, width / 2.0);
                break; // End square
        } // End switch
    } // End insertSymbol

    /**
     * Render the line chart plot
     * <p>The chartContext Graphics Context is set, whether changed by customize
     * dialog or not, then the chart is rendered. Symbols are linked with
     * a solid line.</p>
     */
    private void drawChart(){
        double x; double y; // For symbol x,y position
        double xA; double yA; // For prior point x,y position

        // Clear and setup the GraphicsContext for the chart
        chartContext.clearRect(0,0,chartCanvas.getWidth(),
                chartCanvas.getHeight()); // Clear canvas
        double plotY = yAxis.getLowerBound(); // Start at bottom of y axis
        double spacerY = yAxis.getTickUnit(); // Grid line y spaces

        // Draw the grid lines
        if(showGrid.isSelected()){ // Draw them?
            // setup dashed lines
            chartContext.setLineWidth(1.0); // Line widths = 1 pt
            chartContext.setStroke(Color.SILVER); // Grid line color
            chartContext.setLineDashes(5); // Set length of dashes/gaps
            chartContext.setLineDashOffset(2); // Set offset to other than 0
            // Draw grid lines
            do{ // Draw grid lines
                plotY += spacerY; // Set y position of this grid line
                double loc = yAxis.getDisplayPosition(plotY); // Get Y axis y location
                chartContext.strokeLine(0.0, loc, chartCanvas.getWidth(), loc);
            } while(plotY < yAxis.getUpperBound());
        } //  End showGrid

        // Setup for data lines and symbols
        chartContext.setLineWidth(lineWidth); // Current data line width
        // A dash array holding only zero turns dashing off, so the data lines are solid even after
        // dashed grid lines were drawn.
        chartContext.setLineDashes(0); // No dash
        chartContext.setLineDashOffset(0); // No offset; just to be sure
        // The outer loop runs over X categories and the inner loop over series, so each series'
        // line grows one segment per column.
        for(int i=0; i<numCols; i++){
            for(int j=0; j<numRows; j++){
                chartContext.setFill(symbolColor[j]); // Set symbol fill color
                chartContext.setStroke(symbolColor[j]); // ... outline color
                x = xAxis.getDisplayPosition(colLabel[i]); // x pt of this symbol
                y= yAxis.getDisplayPosition(cellMean[i][j]);
                // The segment from the previous column is drawn first and this point's symbol
                // afterwards, so the symbol sits on top of the line's end.
                if(i>0){ // Draw line to prior point
                    xA = xAxis.getDisplayPosition(colLabel[i-1]);
                    yA = yAxis.getDisplayPosition(cellMean[i-1][j]);
                    chartContext.strokeLine(xA, yA, x, y);
                } // End draw link to prior point
                insertSymbol(chartContext, x, y, symbolNum[j],symbolSize);
            } // End for j
        } // End for i
        // The legend is redrawn on every chart redraw, so color, symbol and label changes show
        // there too.
        drawLegend();
    } // End drawChart method

    /**
     * Add a legend for all rows to legendCanvas
     */
    private void drawLegend(){
        //Clear and setup the GraphicsContext for the legend
        legendContext.clearRect(0,0,legendWidth,
                chartCanvas.getHeight()); // Clear canvas

        // Draw the legend; rowSpacing is the row spacing in pixels
        double rowSpacing = 30.0; // Spacing of rows in pixels
        // With 3 rows the box is 30 × 3 + 20 = 110 pixels high. On a 400-pixel canvas that puts
        // its top at 200 - 55 = 145 and its bottom at 255, centered vertically.
        double lHeight = rowSpacing * numRows + 20.0; // Approx legend height
        double xLeft = 10.0; // Left edge of legend box
        double yUpper = chartCanvas.getHeight()/2.0 - lHeight/2.0; // Top row of box
        double yBottom = yUpper+lHeight; // Bottom row of box
        double xRight = legendWidth - 1.0; // Right edge of legend box
        legendContext.setStroke(Color.BLACK); // Legend line color
        legendContext.setFill(Color.BLACK); // Legend text color
        legendContext.setLineDashes(0); // Solid lines
        legendContext.setLineWidth(1.0); // Line widths = 1 pt
        legendContext.setFont(myStyles.getTitleFont()); // Legend title font
        String title = StringUtils.truncString(rowName, 18); // Truncate title
        // The ellipsis is added only when the name was longer than the 18 characters kept.
        if(rowName.length()>18) title = title + "..."; // Add ellipsis
        // The legend title sits 12 pixels above the box.
        legendContext.fillText(title, xLeft, yUpper-12.0);
        legendContext.strokeLine(xLeft, yUpper, xLeft, yBottom);
        legendContext.strokeLine(xLeft, yUpper, xRight, yUpper);
        legendContext.strokeLine(xRight, yUpper, xRight, yBottom);
        legendContext.strokeLine(xLeft, yBottom, xRight, yBottom);

        // Set up for legend elements
        yUpper = yUpper+rowSpacing; // Start this beside the first row
        // The first entry's baseline is one row spacing below the top of the box, and each later
        // entry is 30 pixels lower. The line and symbol are centered 5 pixels above the text
        // baseline.
        for(int i=0; i<numRows; i++){
            // Draw the symbol and trend line for this row
            legendContext.setFill(symbolColor[i]);
            legendContext.setStroke(symbolColor[i]);
            // The legend uses a fixed line width of 3 and symbol size of 15, independent of the
            // sliders.
            legendContext.setLineWidth(3.0);
            legendContext.strokeLine(xLeft+10, yUpper-5, xLeft+35, yUpper-5);
            insertSymbol(legendContext, xLeft+22.5, yUpper-5, symbolNum[i], 15.0);
            // Print row name
            legendContext.setStroke(Color.BLACK);
            legendContext.setFill(Color.BLACK);
            legendContext.setFont(myStyles.getLegendElementFont()); // Get legend el font
            legendContext.fillText(rowLabel[i], xLeft + 40, yUpper); // Row label
            yUpper = yUpper + rowSpacing;
        } // End for i
    } // End drawLegend method

    /**
     * Show the customize dialog for the chart
     */
    private void customizeChart(){
        // Create elements common to several areas
        Label title = new Label("Customize the Line Chart"); // Make & style title
        title.getStyleClass().add("dialogTitle");
        HBox titleBox = new HBox(); // Container for height centering
        titleBox.setAlignment(Pos.CENTER); // Center title horizontally
        titleBox.getChildren().add(title); // Add title to titleBox
        VBox vbox = new VBox(10); // Vertical spacing of items
        vbox.setAlignment(Pos.TOP_LEFT); // Align top left
        vbox.setPadding(new Insets(10,10,10,10)); // +Margins
        vbox.setMinWidth(300.0); // Set a minimum width for vbox
        Separator sep1 = new Separator(); // Separator for after title
        vbox.getChildren().addAll(titleBox, sep1); // Add title and separator

        // Create color changing areas
        GridPane colorPane = new GridPane(); // Create gridpane for color choosers
        colorPane.setPadding(new Insets(5, 10, 5, 10)); // Give + margin
        colorPane.setHgap(5.0); // Set horizontal gap between sides
        colorPane.setVgap(5.0); // Set vertical gap between top and bottom
        colorPane.setPadding(new Insets(5, 5,5, 5)); // Add +margins outside gridPane
        colorPane.add(new Label("Change colors:"), 0, 0, 2, 1);
        colorPane.add(new Label("Change symbol:"), 2,0,1,1);
        Label nameLabel[] = new Label[numRows];
        colPick = new ColorPicker[numRows];
        // Sized for six rows, while colPick is sized to the current number of rows. Both are
        // indexed by row in the loop below and in the handlers.
        symbolChoice = new ChoiceBox[6];
        ObservableList<String> symChoice = FXCollections.observableArrayList(
                "circle", "plus sign", "square", "diamond", "triangle", "rounded square");
        // Grid row 0 holds the headings, so data row i goes in grid row i+1. mouseHandler1,
        // mouseHandler2 and colorChosen undo that offset.
        int rowCount = 1;
        // Insert name, color picker and symbol selector
        for(int i=0; i<numRows; i++){ // Loop and insert name and color
            nameLabel[i] = new Label(rowLabel[i]);
            colPick[i] = new ColorPicker(symbolColor[i]);
            // Place an observable copy of symChoice in symbolChoice[i]
            symbolChoice[i] = new ChoiceBox(FXCollections.observableArrayList(symChoice));
            symbolChoice[i].setValue("circle"); // Default circle
            symbolChoice[i].setMinWidth(140.0); // Minimum width so text shows
            symbolChoice[i].setMaxWidth(140.0);
            // The mouse press records which row this box belongs to before its action event fires
            // symbolChosen.
            symbolChoice[i].setOnMousePressed(mouseHandler2); // Get pick number
            symbolChoice[i].setOnAction(symbolChosen); // Handle action
            colorPane.add(nameLabel[i], 0, rowCount);
            colorPane.add(colPick[i], 1, rowCount);
            colorPane.add(symbolChoice[i], 2, rowCount++);
            colPick[i].setOnMousePressed(mouseHandler1); // Get pick number
            colPick[i].setOnAction(colorChosen); // Call colorChosen
        } // End for i
        ScrollPane colPickerPane = new ScrollPane(colorPane); // Scroller for colors
        colPickerPane.setMaxHeight(200.0); // Suitable maximum height to keep vbox small
        Separator sep2 = new Separator();
        vbox.getChildren().addAll(colPickerPane, sep2); // Add color and symbol choices

        // Add other customization options to vbox
        Separator sep3 = new Separator();
        // The same check box objects are placed into each newly built dialog. Their selection
        // state carries over between dialogs.
        vbox.getChildren().addAll(showGrid, reverseVars, sep3); // Grid lines and reverse variables

        Label symSize= new Label("Symbol Size:"); // Change symbol size
        Slider symSlide = new Slider(); // Number slider
        // Symbol size runs from 8 to 24 in whole steps. Line width below runs from 1 to 6 in steps
        // of 0.5.
        symSlide.setMin(8.0); symSlide.setMax(24.0); // Minimum and maximum
        symSlide.setValue(symbolSize); // Current symbol size
        symSlide.setShowTickMarks(true); // Display delimiter marks
        symSlide.setShowTickLabels(true); // Display legend
        symSlide.setMajorTickUnit(1.0);  // Set mark intervals
        symSlide.setBlockIncrement(1.0); // Set slide increments
        symSlide.setMinorTickCount(1); // Set number of dashes per interval
        symSlide.setSnapToTicks(true); // Snap to tick marks
        Label lineSize = new Label("Line Width:"); // Change line width
        Slider lineSlide = new Slider(); // Number slider
        lineSlide.setMin(1.0); lineSlide.setMax(6.0); // Minimum and maximum
        lineSlide.setValue(lineWidth); // Current line width
        lineSlide.setShowTickMarks(true); // Display delimiter marks
        lineSlide.setShowTickLabels(true); // Display legend
        lineSlide.setMajorTickUnit(0.5);  // Set mark intervals
        lineSlide.setBlockIncrement(0.5); // Set slide increments
        lineSlide.setMinorTickCount(2); // Set number of dashes per interval
        lineSlide.setSnapToTicks(true); // Snap to tick marks
        Separator sep4 = new Separator(); // Separate from buttons
        vbox.getChildren().addAll(symSize, symSlide, lineSize, lineSlide, sep4);

        // Create restore default and close buttons and restore defaults
        HBox buttonBox = new HBox(10);
        Button restore = new Button("Restore Default"); // Restore default
        Button close = new Button("Close");
        buttonBox.setAlignment(Pos.CENTER); // Center children in buttonBox
        buttonBox.setPadding(new Insets(10, 5,10, 5));
        buttonBox.getChildren().addAll(restore, close); // Add buttons
        vbox.getChildren().add(buttonBox); // Add buttons to vbox

        // Set up stage behavior
        Scene dScene = new Scene(vbox); // Place Vbox in scene
        dScene.getStylesheets().add(css);  // Add CSS style sheet
        // Every call builds a new dialog and stage. Callers close the previous one first, and the
        // customize menu item opens one only when none is showing.
        custStage = new Stage(); // Prepare new Stage
        custStage.setTitle("Customize Chart"); // Give title
        custStage.setScene(dScene); // Pane in scene
        custStage.show();
        // Positioned 10 pixels to the right of the chart window, after show() so the chart stage's
        // width is known.
        custStage.setX(lcStage.getX() + lcStage.getWidth()+10.0); // Position

        // Respond to button clicks
        // Close dialog
        close.setOnAction(event -> custStage.close());
        // Restore default
        restore.setOnAction(event -> {
            // If variables reversed restore original variables
            if(reverseVars.isSelected()){
                // Restoring the original variables changes the row count, so the dialog is rebuilt
                // with one picker and choice box per row. The default settings are then applied as
                // well.
                restoreVariables(); // Restore original variables
                reverseVars.setSelected(false);
                custStage.close();
                customizeChart(); // Redraw dialog
            }
            symbolSize=15.0; // Default symbol size
            symSlide.setValue(symbolSize); // Default symbol slider
            lineWidth=3.0; // Default line width
            lineSlide.setValue(lineWidth); // Default line width slider
            showGrid.setSelected(true); // Default to display grid
            symbolColor = new DefaultColors().getColors(); // Default color
            // Handle symbol and color for each row
            for(int i=0; i<numRows; i++){
                symbolNum[i] = 1; // Default circle symbol
                colPick[i].setValue(symbolColor[i]); // Default color
                symbolChoice[i].setValue("circle"); // Default circle symbol
            } // End for
            myStyles.setupDefaultStyle(); // Setup default style
            xAxis.setMinWidth(defWidth);
            xAxis.setMaxWidth(defWidth);
            xAxis.setStyle(myStyles.getCssxAxis());
            yAxis.setMinHeight(defHeight);
            yAxis.setMaxHeight(defHeight);
            yAxis.setStyle(myStyles.getCssyAxis());
            chartCanvas.setWidth(defWidth);
            chartCanvas.setHeight(defHeight);
            plotTitle.setStyle(myStyles.getCssTitle());
            // The default Y scale is recomputed from the stored extreme means, not taken from any
            // rescale the user made.
            getNice.FindNiceNumbers(minMean, maxMean);
            yAxis.setLowerBound(getNice.getScaleMin());
            yAxis.setUpperBound(getNice.getScaleMax());
            yAxis.setTickUnit(getNice.getScaleInc());
            // Closing and reopening the stage lets it size to the restored defaults.
            lcStage.close(); // Close for replace
            lcStage.show();
            lcStage.setX(chartLocation); // Reposition chart
            custStage.setX(lcStage.getX() + lcStage.getWidth()+10.0);
            drawChart(); // Draw line chart
            drawLegend();
            plotTitle.setText("Cell Means");
            xAxis.setLabel(colName);
            yAxis.setLabel("Mean");
        }); // End restore defaults

        // Reverse variables
        reverseVars.setOnAction(event -> {
            // Either way the number of rows changes, so the dialog is rebuilt for the new rows.
            if(reverseVars.isSelected()) reverseVariables();
            else restoreVariables(); // Restore original variables
            custStage.close();
            customizeChart(); // Redraw dialog
        });

        // Test for an escape key press
        dScene.setOnKeyReleased(event -> { // Catch typed keys
            // Test if action key pressed
            if(event.getCode().toString().equals("ESCAPE"))
                custStage.close(); // Escape pressed, cancel dialog
        }); // End dScene setOnKeyReleased

        // Respond check box changes
        showGrid.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                drawChart();
            } }); // End showGrid handle/new

        // Change symbol size slider listener
        symSlide.valueProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number>
                                        ov, Number old_val, Number newVal){
                // The sliders redraw the chart as they move, with no separate apply step.
                symbolSize = newVal.doubleValue();
                drawChart();
            }
        });
        // Change line width slider listener
        lineSlide.valueProperty().addListener(new ChangeListener<Number>() {
            public void changed(ObservableValue<? extends Number>
                                        ov, Number old_val, Number newVal){
                lineWidth = newVal.doubleValue();
                drawChart();
            }
        });
    } // End customizeChart method

    /**
     * Switch back to original independent variables
     */
    private void restoreVariables(){
        // Restore original number of columns, rows, col,
        // row names and labels and cell means
        numCols=origNumCols; numRows=origNumRows; // Restore # of cols,rows
        rowName=origRowName; colName=origColName; // Restore var. names
        rowLabel = Arrays.copyOf(origRowLabel, origRowLabel.length);
        colLabel = Arrays.copyOf(origColLabel, origColLabel.length);
        cellMean = origCellMean;
        // Reinitialize xAxis
        xCats.remove(0, origNumRows); // Remove old labels
        for(int i=0; i<numCols; i++) xCats.add(colLabel[i]); // Insert new labels
        xAxis.setAutoRanging(false); // Disable automatic X range
        xAxis.getCategories().remove(0,origNumRows); // Delete all current labels
        xAxis.setCategories(xCats); // Add new labels
        xAxis.invalidateRange(xCats); // Invalidate ranges
        xAxis.setAutoRanging(true); xAxis.layout(); // Redo
        xAxis.setLabel(colName); // Display X label
        double xLeft = xAxis.getWidth(); // Get width of this axis
        // The axis is pinned to its new laid-out width.
        xAxis.setMaxWidth(xLeft+1.0); xAxis.setMinWidth(xLeft+1.0); // Set to corr. width
        lcStage.close(); // Close for replace
        lcStage.show();
        lcStage.setX(chartLocation); // Reposition chart
        drawChart();
        drawLegend();
    } // End restoreVariables method

    /**
     * Switch to reversed independent variables
     */
    private void reverseVariables(){
        // Set number of columns, rows, col,
        // row names and labels and cell means
        numCols=origNumRows; numRows=origNumCols; // Set # of cols,rows
        rowName=origColName; colName=origRowName; // Set var. names
        rowLabel = Arrays.copyOf(origColLabel, origColLabel.length); // Set labels
        colLabel = Arrays.copyOf(origRowLabel, origRowLabel.length);
        cellMean = revCellMean; // Get reversed means
        // Reinitialize xAxis
        xAxis.setAutoRanging(false); // Disable automatic range/increment
        // Before reversing, the X axis holds origNumCols categories. After the swap they are
        // replaced by the original row labels.
        xCats.remove(0,origNumCols); // Remove old labels
        xAxis.getCategories().remove(0,origNumCols); // Delete current labels
        for(int i=0; i<numCols; i++) xCats.add(colLabel[i]); // Insert new labels
        xAxis.setCategories(xCats); // Add new labels
        xAxis.invalidateRange(xCats); // Invalidate ranges
        xAxis.setAutoRanging(true); xAxis.layout(); // Redo
        xAxis.setLabel(colName); // Display X label
        double xLeft = xAxis.getWidth(); // Get width of this axis
        xAxis.setMaxWidth(xLeft-1.0); xAxis.setMinWidth(xLeft-1.0); // Set to corr. width
        lcStage.close(); // Close for replace
        lcStage.show();
        lcStage.setX(chartLocation); // Reposition chart
        // Redraw chart with new data set
        drawChart();
        drawLegend();
    } // End reverseVariables method

    /**
     * Change the Y axis scale
     */
    private void changeY(){
        // A new dialog object each time keeps the changeY field on the open dialog, which
        // closeUpShop closes.
        changeY = new Change_Y();
        changeY.changeY(yAxis, yFormat, minMean, maxMean, lcStage);
        changeY.showDialog();
        if(changeY.madeChanges()){
            // Reinitialize Y axis
            yAxis = changeY.getYAxis();
            yFormat = changeY.getYFormat(); // New format
            lcStage.close(); // Close for replace
            lcStage.show();
            lcStage.setX(chartLocation); // Reposition chart
            drawChart();
        } // End if changes made
    } // End changeY method

    /**
     * Change the chart's size
     */
    private void changeSize(){
        // Get change size dialog
        changeSize = new Change_Size();
        // The dialog gets the current axes and canvas plus the default size so it can resize from
        // them.
        changeSize.changeSize(xAxis, yAxis, chartCanvas, lcStage, defWidth, defHeight);
        changeSize.showDialog();
        if(changeSize.madeChanges()){
            // The axes and canvas are replaced by the ones the dialog returns, and drawChart uses
            // them from here on.
            yAxis = changeSize.getYAxisN(); // Get Y axis
            xAxis = changeSize.getXAxisC(); // Get X axis
            chartCanvas = changeSize.getCanvas(); // Get canvas
            lcStage.close(); // Close for replace
            lcStage.show();
            lcStage.setX(chartLocation); // Reposition chart
            drawChart();
            custStage.setX(lcStage.getX() + lcStage.getWidth()+10.0);
        } // End if changes
    } // End changeSize method

    /**
     * Change labels for all text memos
     */
    private void changeLabels(){
        // Set up element names and defaults and show dialog
        ArrayList<String> elementNames = new ArrayList<>();
        ArrayList<String> elementDefaults = new ArrayList<>();
        elementNames.add("Plot/chart title: ");
        elementDefaults.add(plotTitle.getText());
        elementNames.add("Label for X: ");
        elementDefaults.add(xAxis.getLabel());
        elementNames.add("Label for Y: ");
        elementDefaults.add(yAxis.getLabel());
        elementNames.add("Label for Bars: ");
        elementDefaults.add(rowName);
        // The order added here fixes the indices read back from getLabels.
        for(int i=0; i<numCols; i++){
            elementNames.add("Col #"+(i+1));
            elementDefaults.add(colLabel[i]);
        } // End for i
        for(int i=0; i<numRows; i++){
            elementNames.add("Row #"+(i+1));
            elementDefaults.add(rowLabel[i]);
        } // End for i
        changeLabels = new Change_Labels();
        changeLabels.changeLabels(elementNames, elementDefaults, lcStage);

        // Show dialog
        changeLabels.showDialog();

        if(changeLabels.madeChanges()){ // If changes made, change memos
            // Restoring default labels keeps the current orientation. When the variables are
            // reversed, the original row labels stay on X.
            if(changeLabels.restoreDefaults()){
                // Change values of memos
                xAxis.setLabel(colName);
                yAxis.setLabel("Mean");
                plotTitle.setText("Cell Means");
                if(reverseVars.isSelected()){ // Keep the reversed variables
                    colName=origRowName; rowName=origColName; // Restore var. names
                    colLabel = Arrays.copyOf(origRowLabel, origRowLabel.length);
                    rowLabel = Arrays.copyOf(origColLabel, origColLabel.length);
                }
                else{
                    colName=origColName; rowName=origRowName; // Restore var. names
                    colLabel = Arrays.copyOf(origColLabel, origColLabel.length);
                    rowLabel = Arrays.copyOf(origRowLabel, origRowLabel.length);
                }
                // Reset column labels and number
                xCats.remove(0, numCols); // Remove old X labels
                for(int i=0; i<numCols; i++) xCats.add(colLabel[i]); // Insert new labels
                xAxis.setAutoRanging(false); // Disable AutoRange
                xAxis.getCategories().remove(0, numCols); // Remove old labels
                xAxis.setCategories(xCats); // Insert new labels
                xAxis.invalidateRange(xCats); // Invalidate old range
                xAxis.setAutoRanging(true); xAxis.layout(); // Reimplement
                xAxis.setLabel(colName); // Display X label
            } // End if restore defaults
            else{
                ArrayList<String> newLabels = changeLabels.getLabels();
                // Set text in same order in which they were entered:
                // plot title, X label, Y label, row variable name,
                // column labels, then row labels
                plotTitle.setText(newLabels.get(0));
                colName = newLabels.get(1);
                yAxis.setLabel(newLabels.get(2));
                rowName = newLabels.get(3);

                // Reset column labels
                for(int i=0; i<numCols; i++)
                    colLabel[i]=newLabels.get(i+4);
                xCats.remove(0, numCols); // Remove old X labels
                for(int i=0; i<numCols; i++) xCats.add(colLabel[i]); // Insert
                xAxis.setAutoRanging(false); // Disable AutoRange
                xAxis.getCategories().remove(0, numCols); // Remove old labels
                xAxis.setCategories(xCats); // Insert new labels
                xAxis.invalidateRange(xCats); // Invalidate old range
                xAxis.setAutoRanging(true); xAxis.layout(); // Reimplement
                xAxis.setLabel(colName); // Display X label

                // Reset row labels
                for(int i=0; i<numRows; i++)
                    rowLabel[i]=newLabels.get(i+numCols+4);
            } // End if new labels not restore defaults
            // Close and reopen stage so no extraneous space remains
            lcStage.close();
            lcStage.show();
            lcStage.setX(chartLocation); // Reposition chart
            drawChart();
        } // End if madeChanges
    } // End changeLabels method

    // Set up mouse handler for color pickers
    EventHandler<MouseEvent> mouseHandler1 = new EventHandler<MouseEvent>() {
        @Override public void handle(MouseEvent mouseEvent) {
            // Get row number of picker
            Object object = mouseEvent.getSource(); // Get object clicked
            // The GridPane row index is one more than the data row, because row 0 of colorPane
            // holds the headings. For example, the picker in grid row 3 edits row 2.
            pickNum = GridPane.getRowIndex((ColorPicker) object)-1;
        } // End handle
    }; // End mouseHandler
    // Set up mouse handler for choice boxes
    EventHandler<MouseEvent> mouseHandler2 = new EventHandler<MouseEvent>() {
        @Override public void handle(MouseEvent mouseEvent) {
            // Get row number of picker
            Object object = mouseEvent.getSource(); // Get object clicked
            pickNum = GridPane.getRowIndex((ChoiceBox) object)-1;
        } // End handle
    }; // End mouseHandler

    // Handle newly selected color
    EventHandler<ActionEvent> colorChosen = new EventHandler<ActionEvent>() {
        @Override public void handle(ActionEvent event) {
            // Get color
            pickNum = GridPane.getRowIndex((ColorPicker) event.getSource())-1;
            // pickNum is recomputed from the event source here, so the color change does not
            // depend on an earlier mouse press.
            symbolColor[pickNum] = (Color) colPick[pickNum].getValue();
            drawChart();
        } // End handle
    }; // End colorChosen

    EventHandler<ActionEvent> symbolChosen = new EventHandler<ActionEvent>() {
        // Unlike colorChosen, this handler does not read its source. It relies on pickNum having
        // been set by mouseHandler2 when the same choice box was pressed.
        @Override public void handle(ActionEvent event) {
            // Get symbol number
            if(symbolChoice[pickNum].getValue().equals("circle"))
                symbolNum[pickNum]=1;
            if(symbolChoice[pickNum].getValue().equals("plus sign"))
                symbolNum[pickNum]=2;
            if(symbolChoice[pickNum].getValue().equals("square"))
                symbolNum[pickNum]=3;
            if(symbolChoice[pickNum].getValue().equals("diamond"))
                symbolNum[pickNum]=4;
            if(symbolChoice[pickNum].getValue().equals("triangle"))
                symbolNum[pickNum]=5;
            if(symbolChoice[pickNum].getValue().equals("rounded square"))
                symbolNum[pickNum]=6;
            drawChart();
        } // End handle
    }; // End symbolChosen


} // End LineChartM class
