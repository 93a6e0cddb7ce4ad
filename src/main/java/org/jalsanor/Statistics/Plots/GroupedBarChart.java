/*
 * Shows a contingency table of frequencies as a grouped bar chart in its own window, with a legend
 * and a separate customization window. The column categories become the groups on the x-axis and
 * each row category becomes one coloured bar inside every group. Three parallel tables are kept:
 * raw counts, percentages of the grand total and percentages within each group. The Display radio
 * buttons pick which one the mutable field freq points at. Every change (reversing variables, new
 * labels, size, scale, colours) updates the shared fields, rescales the axes where needed, and
 * then calls drawChart, which paints bars and legend onto canvases placed against the JavaFX axes.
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

/**
 * Holds all chart state in instance fields shared by the event handlers. The orig* fields keep the
 * table as passed in, and the unprefixed fields hold what is drawn now, possibly transposed or
 * relabelled.
 */
public class GroupedBarChart {
    /**
     * bcCanvas holds the bars and lgCanvas the legend; gc and lc are their 2D contexts and are
     * cached once in showBarChart2.
     */
    private Canvas bcCanvas, lgCanvas;
    
    private GraphicsContext gc, lc;

    private GridPane gridPane;
    private Stage bcStage, custStage;
 
    private Scene bcScene;
    private NumberAxis yAxis;
    private CategoryAxis xAxis;
    /**
     * Backing list of the x-axis categories, kept in the same order as colLabel so that
     * getDisplayPosition(colLabel[i]) finds group i.
     */
    private ObservableList<String> xCats;

    /**
     * Fixed defaults used by the Restore Default button; legendWidth also bounds the legend frame
     * drawn at x = 159.
     */
    private final double defHeight=400., defWidth=600., legendWidth=160.,
                         defaultBarRatio=0.75, defaultSpacer=5.;
    /**
     * barRatio is the fraction of free width given to bars, spacer is the pixel gap between bars,
     * and chartLocation is the screen x where the chart window is placed after each redraw.
     */
    private double barRatio=0.75, spacer=5., chartLocation;
    /**
     * barColor is the palette in use and is indexed by row (bar) number; defColor and altColor are
     * the two palettes it can be switched between.
     */
    private Color barColor[], defColor[], altColor[];
    private Label plotTitle;
    /**
     * Labels indexed by column (group) and row (bar); colName titles the x-axis and rowName titles
     * the legend.
     */
    private String origColLabel[], origRowLabel[], colLabel[], rowLabel[], origColName,
            origRowName, colName, rowName, yFormat;
    /**
     * Arrays are indexed [column][row]. freq is only an alias for obsFreq, relFreq or relFreq2;
     * the percentage tables are rebuilt whenever the table is reversed or restored.
     */
    private double origFreq[][], freq[][], 
                   obsFreq[][], relFreq[][], relFreq2[][], rowTotal[],colTotal[];
    private int origNumCols, origNumRows, numCols, numRows;
    private WritableImage snapShot;
    /**
     * reversed is true while the table is shown transposed, so label restores know which original
     * arrays to use.
     */
    private boolean drawGridLines=true, drawBorder=false, reversed=false;
    private NiceNumbers getNice;
    /**
     * Grand total of the original counts, summed once in showBarChart2 and used for the overall
     * percentages.
     */
    private double freqTotal=0.;
    private RadioButton doObsFreq, doRelFreq, doRelFreq2;
    private CheckBox altColors;
    
    private final String css = StatsHomework.class.getResource("Plots.css").toExternalForm();
    private StyleClass myStyles;
    private Change_Labels changeLabels;
    private Change_Size changeSize;
    private Change_X changeX;
    private Change_Y changeY;
    private ColorPicker colPick[];
    /**
     * Index of the colour picker being handled; it doubles as the loop counter when the pickers
     * are built.
     */
    private int pickNum;


//======================================================
//	Setup grouped bar charts.
//======================================================
    public void setupBarChart2(DataManager thisData, Output thisOut) {
        //----Get options
        Contingency_Dialog cD = new Contingency_Dialog();
        // Shows the contingency dialog so the user can choose the row and column variables, and
        // only draws a chart when the dialog reports that the analysis should run.
        cD.ShowContingencyDialog(thisData,false,false);
        if(!cD.runAnalysis()) return;

        //----Get data
        String colName=cD.getColName(), rowName=cD.getRowName();

        // The dialog's labels and counts are passed unchanged; the counts array is indexed
        // [column][row].
        showBarChart2(cD.getColLabels(),cD.getRowLabels(),cD.getObsFreq(),colName,rowName,thisOut);
    } // end of setupBarChart2

    // Setup default colors for plot
    private void setDefaultColors() {
        // Two getColors calls fill barColor and defColor, so picker edits to barColor can leave
        // defColor intact as long as getColors returns separate arrays.
        DefaultColors dc = new DefaultColors();
        barColor = dc.getColors();
        defColor = dc.getColors();
        altColor = dc.getColorsR();
    } 

//=================================================================================
//  Display the grouped bar chart.
//=================================================================================
    public void showBarChart2(String colLabels[], String rowLabels[], double obsFreqs[][],
                              String colNames, String rowNames, Output thisOut) {

        // Setup variables
        origColLabel = colLabels;
        origRowLabel = rowLabels;
        // The label arrays are copied so that relabelling edits colLabel and rowLabel without
        // touching the original labels used for restores.
        colLabel = Arrays.copyOf(origColLabel,origColLabel.length);
        rowLabel = Arrays.copyOf(origRowLabel,origRowLabel.length);
        numCols  = colLabel.length;
        numRows  = rowLabel.length;
        origNumCols  = numCols;
        origNumRows  = numRows;

        // The counts are not copied. origFreq, freq and obsFreq all refer to the caller's array
        // until a reversal builds a transposed one.
        origFreq = obsFreqs;
        freq = origFreq;
        origColName = colNames;
        origRowName = rowNames;
        colName = origColName;
        rowName = origRowName;

        obsFreq = origFreq;
        // Reset so a second call on the same object does not add onto the previous total.
        freqTotal=0.0;

        // Setup colors
        setDefaultColors();
        custStage = new Stage();
        bcStage = new Stage();

        // Setup helpers
        myStyles = new StyleClass();
        myStyles.setupDefaultStyle();
        changeLabels = new Change_Labels();
        changeSize = new Change_Size();
        changeX = new Change_X();
        changeY = new Change_Y();
        altColors = new CheckBox("Use Alternative Colors");
        double windWidth = defWidth+10;
        // Places the window so its right edge falls near the screen centre. For a visual bound
        // maxX of 1920 and a window width of 610 this gives 960 − 610 = 350.
        chartLocation = Screen.getPrimary().getVisualBounds().getMaxX()/2-windWidth;

        // Find frequency totals and relative frequencies.
        for (int i=0; i<numCols; i++) for (int j=0; j<numRows; j++) freqTotal=freqTotal+obsFreq[i][j];
        // Overall percentage of each cell. For example, a cell of 12 in a table totalling 48 gives
        // 25.0. A zero grand total makes every entry NaN.
        relFreq = new double[numCols][numRows];
        for (int i=0; i<numCols; i++) for (int j=0; j<numRows; j++) relFreq[i][j]=obsFreq[i][j]/freqTotal*100.0;
        relFreq2 = new double[numCols][numRows];
        // Column totals feed the within-group percentages; rowTotal is accumulated here alongside
        // them.
        colTotal  = new double[numCols];
        rowTotal  = new double[numRows];
        for (int j=0; j<numRows; j++) { rowTotal[j]=0.0; }
        for (int i=0; i<numCols; i++) {
            colTotal[i]=0.;
            for (int j=0; j<numRows; j++) {
                colTotal[i] = colTotal[i] + obsFreq[i][j];
                rowTotal[j] = rowTotal[j] + obsFreq[i][j];
            } // end of j
        } // end of i
        for (int i=0; i<numCols; i++) {
            for (int j=0; j<numRows; j++) {
                // Each bar as a percentage of its own group, so the bars of one group sum to 100.
                // A group whose total is zero yields NaN for its bars.
                relFreq2[i][j]=obsFreq[i][j]/colTotal[i]*100.0;
            } // end of j
        } // end of i

        // Setup grid pane with canvas and output
        gridPane = new GridPane();
        gridPane.setPadding(new Insets(10, 20, 20, 20));
        gridPane.getStyleClass().add("pane");

        // Setup title label
        plotTitle = new Label("Grouped Bar Chart");
        GridPane.setHalignment(plotTitle, HPos.CENTER);
        plotTitle.setPadding(new Insets(10, 0, 10, 0));

        plotTitle.setStyle(myStyles.getCssTitle());
        getNice = new NiceNumbers();
        // Derives rounded axis bounds and a tick step from the smallest and largest values of
        // freq, which is the raw count table at this point.
        getNice.FindNiceNumbers(findMin(),findMax());

        // Setup y-axis
        yAxis = new NumberAxis(getNice.getScaleMin(), getNice.getScaleMax(), getNice.getScaleInc());
        // Auto-ranging is disabled so the axis keeps the NiceNumbers bounds; drawChart converts
        // values to pixels through this axis.
        yAxis.setAutoRanging(false);
        yAxis.setAnimated(false);
        yAxis.setSide(Side.LEFT);
        yAxis.setMinHeight(defHeight);
        yAxis.setMaxHeight(defHeight);
        yAxis.setLabel("Frequency");
        yAxis.setPrefWidth(75.0);
        yFormat = getNice.getNumFormat();
        // The formatter reads the yFormat field at format time, so changeY can replace the format
        // later without rebuilding the axis.
        yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
            @Override public String toString(Number object) {
                return String.format(yFormat,object);
            }
        });
        yAxis.setStyle(myStyles.getCssyAxis());
        yAxis.layout();
             
        // Setup x-axis
        xCats = FXCollections.observableArrayList();
        // The categories are added in colLabel order, the same order drawChart uses to locate each
        // group.
        for (int i=0; i<numCols; i++) xCats.add(colLabel[i]);
        xAxis = new CategoryAxis(xCats);
        // Auto-ranging lets the category axis pick up the category list for its layout.
        xAxis.setAutoRanging(true);
        xAxis.setAnimated(false);
        xAxis.setSide(Side.BOTTOM);
        xAxis.setMinWidth(defWidth);
        xAxis.setMaxWidth(defWidth);
        xAxis.setLabel(colName);
        xAxis.setStyle(myStyles.getCssxAxis());
        xAxis.layout();

        // Setup canvas for the plot
        bcCanvas = new Canvas(defWidth,defHeight);
        gc       = bcCanvas.getGraphicsContext2D();

        // Setup canvas for the legend
        lgCanvas = new Canvas(legendWidth,defHeight);
        lc       = lgCanvas.getGraphicsContext2D();

        // Setup the grid pane
        gridPane.add(plotTitle, 0, 0, 2, 1);
        // The y-axis and canvas share grid row 1 and the x-axis sits directly under the canvas, so
        // axis display positions line up with canvas pixels.
        gridPane.add(yAxis,     0, 1);
        gridPane.add(bcCanvas,  1, 1);
        gridPane.add(xAxis,     1, 2);
        gridPane.add(lgCanvas,  2, 1);
        // The scroll pane lets the enlarged chart be scrolled when changeSize makes it larger than
        // the window.
        ScrollPane plotPane = new ScrollPane(gridPane);

        // Setup menu
        MenuBar    menuBar = new MenuBar();
        Menu       optMenu = new Menu("Image Options");
        MenuItem   OutPNG  = new MenuItem("Save Image to a File");
        MenuItem   OutPNG2 = new MenuItem("Copy Image to the ClipBoard");
        MenuItem   custom  = new MenuItem("Customize the Chart");
        SeparatorMenuItem separator = new SeparatorMenuItem();
        MenuItem   Close   = new MenuItem("Close This Window");
        optMenu.getItems().addAll(OutPNG, OutPNG2, custom, separator, Close);
        menuBar.getMenus().add(optMenu);

        // Setup footer
        Label pLabel = new Label("Display:  ");
        doObsFreq = new RadioButton("Frequencies");
        doRelFreq = new RadioButton("Proportions (overall)");
        doRelFreq2 = new RadioButton("Proportions (within bar group)");
        ToggleGroup tGroup = new ToggleGroup();
        doObsFreq.setToggleGroup(tGroup);
        doRelFreq.setToggleGroup(tGroup);
        doRelFreq2.setToggleGroup(tGroup);
        doObsFreq.setSelected(true);
        HBox Options = new HBox(5);
        Options.getChildren().addAll(pLabel, doObsFreq, doRelFreq, doRelFreq2);
        Options.setAlignment(Pos.CENTER);
        Options.setPadding(new Insets(10,0,10,0) );
         
        // Setup main pane
        VBox rootNode = new VBox();
        rootNode.getChildren().addAll(menuBar,plotPane,Options);
        bcScene = new Scene(rootNode);
        bcScene.getStylesheets().add(css);
        
        // Handle output to an image
        OutPNG.setOnAction(e -> {
            // The snapshot covers only the grid pane (title, axes, bars and legend), not the menu
            // or the display buttons.
            snapShot = gridPane.snapshot(new SnapshotParameters(),null);
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Save Output");
            FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("PNG","*.png");
            fileChooser.getExtensionFilters().add(extFilter);
            File file = fileChooser.showSaveDialog(null);
            // A cancelled dialog returns null, so nothing is written.
            if (file == null) return;
            try {
                // The JavaFX image is converted to a BufferedImage because ImageIO only writes AWT
                // images; any IOException is caught and ignored.
                ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", file);
            } catch (IOException ex) {
            }
        });
      
        // Handle output to copy
        OutPNG2.setOnAction(e -> {
            Clipboard clipboard = Clipboard.getSystemClipboard();
            ClipboardContent content = new ClipboardContent();
            snapShot = gridPane.snapshot(new SnapshotParameters(),null);
            content.putImage(snapShot);
            clipboard.setContent(content);
        });

        // Handle type of display switches
        doObsFreq.setOnAction((ActionEvent e) -> { changeFreq(); });
        // All three radio buttons share one handler, which reads the selection state rather than
        // the event source.
        doRelFreq.setOnAction((ActionEvent e) -> { changeFreq(); });
        doRelFreq2.setOnAction((ActionEvent e) -> { changeFreq(); });
        
        // Handle custom chart attributes
        custom.setOnAction((ActionEvent e) -> {
            // Prevents a second customize window from opening while one is already visible.
            if (!custStage.isShowing()) {
                customizeChart(thisOut);
            }            
        });
        
        // Handle key presses
        bcScene.setOnKeyReleased((KeyEvent t) -> {
            // The key code is compared by its enum name, so only the Escape key closes the chart
            // and its helper windows.
            if(t.getCode().toString().equals("ESCAPE")) {
                closeUpShop();
            } // end of escape
        }); // end of onKeyReleased

        // Handle Close menu item
        Close.setOnAction(e -> closeUpShop());

        // Handle Close X
        bcStage.setOnCloseRequest(e -> {
            // Consuming the close request lets closeUpShop close the helper dialogs before the
            // chart stage itself.
            e.consume();
            closeUpShop();
        });

        // Setup the main stage
        bcStage.setScene(bcScene);
        bcStage.setTitle("Bar Chart");
        bcStage.setResizable(true);
        bcStage.show();
        // The position is set after show, once the stage exists on screen.
        bcStage.setX(chartLocation);

        // Draw chart
        drawChart();
        // The customize window opens automatically with every new chart and is placed just to the
        // right of the chart stage.
        customizeChart(thisOut);
    }  // end of showBarChart2

//  Helper routine to close the chart window and shut down other windows
    private void closeUpShop() {
        // Shuts every helper window the chart may have opened, then the chart stage itself, so
        // none are left behind.
        if (custStage.isShowing()) custStage.close();
        myStyles.closeWindow();
        changeLabels.closeWindow();
        changeSize.closeWindow();
        changeX.closeWindow();
        changeY.closeWindow();
        bcStage.close();
    }

//  Helper routine to restore variables
    private void restoreVariables() {
        // Undoes reverseVariables. It puts the untransposed sizes, names and label copies back and
        // points obsFreq at the original array again.
        reversed = false;
        numCols = origNumCols;
        numRows = origNumRows;
        rowName = origRowName;
        colName = origColName;
        rowLabel = Arrays.copyOf(origRowLabel,origRowLabel.length);
        colLabel = Arrays.copyOf(origColLabel,origColLabel.length);
        // Both percentage tables are recomputed here because they were last built for the
        // transposed table.
        obsFreq = origFreq;
        double total = 0.;
        for (int i=0; i<numCols; i++) {
            for (int j=0; j<numRows; j++) {
                total=total+obsFreq[i][j];
            } // end of j
        } // end of i
        relFreq = new double[numCols][numRows];
        for (int i=0; i<numCols; i++) 
            for (int j=0; j<numRows; j++) 
                relFreq[i][j]=obsFreq[i][j]/total*100.0;
        relFreq2 = new double[numCols][numRows];
        double colSum[] = new double[numCols];
        for (int i=0; i<numCols; i++) {
            colSum[i] = 0.;
            for (int j=0; j<numRows; j++) {
                colSum[i] += obsFreq[i][j];
            }
        }
        for (int i=0; i<numCols; i++) for (int j=0; j<numRows; j++) relFreq2[i][j]=obsFreq[i][j]/colSum[i]*100.;        
        if (doObsFreq.isSelected()) freq = obsFreq;
        else {
            if (doRelFreq.isSelected()) freq = relFreq;
            else freq = relFreq2;
        }
        // While reversed, xCats held origNumRows categories, so exactly that many are removed
        // before the original column labels are added back.
        xCats.remove(0,origNumRows);
        for (int i=0; i<numCols; i++) xCats.add(colLabel[i]);
        xAxis.setAutoRanging(false);
        xAxis.getCategories().remove(0,origNumRows);
        xAxis.setCategories(xCats);
        xAxis.invalidateRange(xCats);
        xAxis.setAutoRanging(true);
        xAxis.layout();
        xAxis.setLabel(colName);
        // The y range is recomputed because the percentage tables differ after the transpose; raw
        // counts keep the same extremes.
        getNice.FindNiceNumbers(findMin(),findMax());
        yAxis.setLowerBound(getNice.getScaleMin());
        yAxis.setUpperBound(getNice.getScaleMax());
        yAxis.setTickUnit(getNice.getScaleInc());
        yAxis.layout(); 
        // Closing and reshowing the stage comes before drawChart, which reads the axis sizes and
        // display positions.
        bcStage.close();
        bcStage.show();
        drawLegend();
        drawChart();        
    }

//  Helper routine to reverse variables
    private void reverseVariables() {
        // Swaps the roles of the two variables. The original rows become the x-axis groups and the
        // original columns become the bars in each group.
        numCols = origNumRows;
        numRows = origNumCols;
        rowName = origColName;
        colName = origRowName;
        rowLabel = Arrays.copyOf(origColLabel,origColLabel.length);
        colLabel = Arrays.copyOf(origRowLabel,origRowLabel.length);
        reversed = true;
        // This freq array is replaced by one of the three tables below, depending on which display
        // button is selected.
        freq = new double[numCols][numRows];
        obsFreq = new double[numCols][numRows];
        double total = 0;
        // Transposes the counts: original cell [i][j] lands at [j][i]. For a 3×2 original, obsFreq
        // becomes 2×3.
        for (int i=0; i<origNumCols; i++) for (int j=0; j<origNumRows; j++) obsFreq[j][i] = origFreq[i][j];
        for (int i=0; i<numCols; i++) for (int j=0; j<numRows; j++) total=total+obsFreq[i][j];
        relFreq = new double[numCols][numRows];
        for (int i=0; i<numCols; i++) for (int j=0; j<numRows; j++) relFreq[i][j]=obsFreq[i][j]/total*100.0;

        relFreq2 = new double[numCols][numRows];
        double colSum[] = new double[numCols];
        for (int i=0; i<numCols; i++) {
            colSum[i] = 0.;
            for (int j=0; j<numRows; j++) {
                colSum[i] += obsFreq[i][j];
            }
        }
        for (int i=0; i<numCols; i++) for (int j=0; j<numRows; j++) relFreq2[i][j]=obsFreq[i][j]/colSum[i]*100.;        

        if (doObsFreq.isSelected()) freq = obsFreq;
        else {
            if (doRelFreq.isSelected()) freq = relFreq;
            else freq = relFreq2;
        }
        // Before reversal xCats held the origNumCols original column labels, and these are removed
        // here.
        xCats.remove(0,origNumCols);
        for (int i=0; i<numCols; i++) xCats.add(colLabel[i]);
        xAxis.setAutoRanging(false);
        xAxis.getCategories().remove(0,origNumCols);
        xAxis.setCategories(xCats);
        xAxis.invalidateRange(xCats);
        xAxis.setAutoRanging(true);
        xAxis.layout();
        xAxis.setLabel(colName);
        getNice.FindNiceNumbers(findMin(),findMax());
        yAxis.setLowerBound(getNice.getScaleMin());
        yAxis.setUpperBound(getNice.getScaleMax());
        yAxis.setTickUnit(getNice.getScaleInc());
        yAxis.layout(); 
        bcStage.close();
        bcStage.show();
        drawLegend();
        drawChart();        
    }

//  Routine to draw a chart on the canvas.
    private void drawChart() {
         
        // Clear the canvas
        gc.clearRect(0, 0, bcCanvas.getWidth(),bcCanvas.getHeight());
 
        // Draw any gridlines
        double y;
        // Gridlines start one tick above the lower bound, so no dashed line is drawn over the
        // bottom of the plot area.
        double nextValue = yAxis.getLowerBound();
        double tick      = yAxis.getTickUnit();
        if (drawGridLines) {
            gc.setLineWidth(1.0);
            gc.setStroke(Color.SILVER);
            gc.setLineDashes(5.0);
            gc.setLineDashOffset(2.0);
            // The do-while stops once nextValue reaches the upper bound, so the last line drawn is
            // at or above the top of the axis.
            do {
                nextValue += tick;
                y = yAxis.getDisplayPosition(nextValue);
                gc.strokeLine(0, y, bcCanvas.getWidth(), y);
            } while ( nextValue < yAxis.getUpperBound());
        } // end of if drawGridLines
         
        // Setup points
        double pointX  = (numCols * numRows);
        double width   = xAxis.getWidth();
        double height  = yAxis.getHeight();
        // Bar width is the canvas width minus all gaps (a spacer between and around every bar, 20
        // px between groups and 40 px of margin), scaled by barRatio and split among every bar.
        // For 3 groups of 2 bars, width 600, spacer 5 and ratio 0.75: (600 − (35 + 40 + 40)) ×
        // 0.75 / 6 ≈ 60.6 px.
        double bWidth  = (width - ((pointX+1.)*spacer + (numCols-1)*20. + 40)) * barRatio/pointX;
        double tmpX, bHeight, tmpY;
        for (int i=0; i<numCols; i++) {
            // Half the width of the bar group, used to center it on the category
            double halfGroup = (numRows*bWidth + spacer*(numRows-1))/2.;
            // Each group is centred on its category tick. With the numbers above, halfGroup = (2 ×
            // 60.6 + 5) / 2 ≈ 63.1, so the first bar starts about 63 px left of the tick.
            tmpX = xAxis.getDisplayPosition(colLabel[i])-halfGroup;
            for (int j=0; j<numRows; j++) {
                // The bar top comes from the y-axis mapping and the bottom from the axis height,
                // so bars assume the lower bound maps to the canvas bottom.
                tmpY    = yAxis.getDisplayPosition(freq[i][j]);
                bHeight = height-tmpY;
                gc.setFill(barColor[j]);
                gc.fillRect(tmpX,tmpY,bWidth,bHeight);
                if (drawBorder) {
                    gc.setStroke(Color.BLACK);
                    gc.setLineDashes(0.0);
                    gc.strokeLine(tmpX,tmpY,tmpX,height);
                    gc.strokeLine(tmpX,tmpY,tmpX+bWidth,tmpY);
                    gc.strokeLine(tmpX+bWidth,tmpY,tmpX+bWidth,height);
                } // end of border
                // Moves right by one bar plus one spacer to the next bar of the same group.
                tmpX = tmpX + bWidth + spacer;
            } // end of j
        } // end of i

        // Draw the legend
        drawLegend();         
    } // end of drawChart

//  Helper routine to draw legend
    private void drawLegend() {
        // The legend is repainted whole on every call and is sized from the bar canvas height so
        // it stays vertically aligned with the plot.
        lc.clearRect(0, 0, legendWidth, bcCanvas.getHeight());
        double boxWidth  = 20;
        double boxHeight = 30;
        // The frame has one 30 px slot per bar plus 20 px of padding. For 3 bars that is 110 px,
        // centred at 400/2 − 55 = 145 from the top.
        double lHeight   = boxHeight*numRows+boxWidth;
        double lxp = 10;
        // lyp and lxhp are the top and bottom y of the frame; lxhp is a y value despite its name.
        double lyp = bcCanvas.getHeight()/2-lHeight/2;
        double lxhp = lyp + lHeight;
        // The right edge of the frame sits one pixel inside the 160 px legend canvas.
        double rxhp = 159;
        

        // Draw the legend title and frame
        lc.setStroke(Color.BLACK);
        lc.setFill(Color.BLACK);
        lc.setLineDashes(0.0);
        lc.setFont(myStyles.getTitleFont());
        // The legend title is cut to 18 characters, and an ellipsis is added only when the name
        // was actually longer.
        String s = StringUtils.truncString(rowName,18);
        if (rowName.length()>18) s += "...";
        lc.fillText(s, lxp,lyp-12.0);
        lc.strokeLine(lxp,lyp,lxp,lxhp);
        lc.strokeLine(lxp,lyp,rxhp,lyp);
        lc.strokeLine(rxhp,lyp,rxhp,lxhp);
        lc.strokeLine(lxp,lxhp,rxhp,lxhp);

        // Draw the elements
        double yTemp = lyp + boxHeight;
        // Swatch i uses barColor[i], the same colour drawChart uses for bar i in every group.
        for (int i=0; i<numRows; i++) {
            lc.setFill(barColor[i]);
            lc.fillRect(lxp+boxWidth-5,yTemp-boxHeight/2,boxWidth, boxWidth);
            lc.setStroke(Color.BLACK);
            lc.setFill(Color.BLACK);
            lc.setFont(myStyles.getLegendElementFont());
            lc.fillText(rowLabel[i], lxp+20+boxWidth, yTemp);
            yTemp += boxHeight;
        } //end of i
    } // end of drawLegend

//  show frequencies
    private void changeFreq() {
        // Whichever button is selected sets freq and the y-axis label; if none were selected freq
        // would keep its previous table.
        if (doObsFreq.isSelected()) { freq = obsFreq; yAxis.setLabel("Frequency"); }
        if (doRelFreq.isSelected()) { freq = relFreq; yAxis.setLabel("Relative Frequency (Overall %)"); }
        if (doRelFreq2.isSelected()) { freq = relFreq2; yAxis.setLabel("Relative Frequency (% Within Group)"); }
        // The axis bounds are refitted to the newly selected table; percentages need a very
        // different scale from raw counts.
        getNice.FindNiceNumbers(findMin(), findMax());
        yAxis.setLowerBound(getNice.getScaleMin());
        yAxis.setUpperBound(getNice.getScaleMax());
        yAxis.setTickUnit(getNice.getScaleInc());
        yAxis.layout();        
        bcStage.close();
        bcStage.show();
        drawChart();        
    } // end of changeFreq
 
//  change Y characteristics
    private void changeY() {
        // The dialog gets the current axis, format and data range; a new axis and format are
        // adopted only when the dialog reports changes.
        changeY.changeY(yAxis,yFormat,findMin(),findMax(),bcStage);
        changeY.showDialog();
        if (changeY.madeChanges()) {
            // The field is repointed to whatever axis object the dialog returns, and later
            // drawChart calls map values through it.
            yAxis   = changeY.getYAxis();
            yFormat = changeY.getYFormat();
            bcStage.close();
            bcStage.show();
            bcStage.setX(chartLocation);
            drawChart();
        } // end of if madeChanges
    } // end of changeY
  
//==========================================
//  Change size of the plot
//==========================================
    private void changeSize() {
        // The default sizes are passed so the dialog can offer them; afterwards the axes and
        // canvas fields are replaced by the dialog's objects.
        changeSize.changeSize(xAxis,yAxis,bcCanvas,bcStage,defWidth,defHeight);
        changeSize.showDialog();
        if(changeSize.madeChanges()) {
            yAxis = changeSize.getYAxisN();
            xAxis = changeSize.getXAxisC();
            bcCanvas = changeSize.getCanvas();
            bcStage.close();
            bcStage.show();
            bcStage.setX(chartLocation);
            drawChart();
            // Keeps the customize window docked 10 px to the right of the resized chart window.
            custStage.setX(bcStage.getX()+bcStage.getWidth()+10);
        } // end of madeChanges
    } // end of changeSize

//==================================================
//  Change title and label variables
//==================================================
    private void changeLabels() {
        // Two parallel lists feed the label dialog: prompts and current values. Their order is
        // title, X label, Y label, bar label, then every column label and then every row label.
        ArrayList labelType = new ArrayList();
        ArrayList labels = new ArrayList();
        labelType.add("Plot/chart title: "); labels.add(plotTitle.getText());
        labelType.add("Label for X: "); labels.add(xAxis.getLabel());
        labelType.add("Label for Y: "); labels.add(yAxis.getLabel());
        labelType.add("Label for Bars: "); labels.add(rowName);
        // Column labels occupy list positions 4 to numCols+3, and the Change branch below reads
        // them back from the same offsets.
        for (int i=0; i<numCols; i++) {labelType.add("Col #"+(i+1)); labels.add(colLabel[i]); }        
        for (int j=0; j<numRows; j++) {labelType.add("Row #"+(j+1)); labels.add(rowLabel[j]); }        
        changeLabels.changeLabels(labelType,labels,bcStage);
        changeLabels.showDialog();
        if (changeLabels.madeChanges()) {
            // restoreDefaults puts back the names and labels of the current orientation, choosing
            // the original row or column arrays according to reversed.
            if (changeLabels.restoreDefaults()) {
                // Restore
                xAxis.setLabel(colName);
                yAxis.setLabel("Frequency");
                plotTitle.setText("Bar Plot");
                // When reversed, the x-axis shows the original row variable, so its name and
                // labels come from the row originals.
                colName = reversed ? origRowName : origColName;
                rowName = reversed ? origColName : origRowName;
                colLabel = reversed ? Arrays.copyOf(origRowLabel,origRowLabel.length) : Arrays.copyOf(origColLabel,origColLabel.length);
                rowLabel = reversed ? Arrays.copyOf(origColLabel,origColLabel.length) : Arrays.copyOf(origRowLabel,origRowLabel.length);
                // xCats currently holds numCols entries, since reversal and restore always rebuild
                // it to the current count.
                xCats.remove(0,numCols);
                for (int i=0; i<numCols; i++) xCats.add(colLabel[i]);
                xAxis.setAutoRanging(false);
                xAxis.getCategories().remove(0,numCols);
                xAxis.setCategories(xCats);
                xAxis.invalidateRange(xCats);
                xAxis.setAutoRanging(true);
                xAxis.layout();
                xAxis.setLabel(colName);
            } else {
                // Change
                labels = changeLabels.getLabels();
                // Indexes 0 to 3 hold the four titles in the order they were added above.
                plotTitle.setText((String)labels.get(0));
                colName = (String)labels.get(1);
                yAxis.setLabel((String)labels.get(2));
                rowName = (String)labels.get(3);
                // Column labels are written into colLabel in place and then pushed into xCats so
                // the axis shows the new names.
                for (int i=0; i<numCols; i++) { colLabel[i] = (String)labels.get(i+4); }        
                xCats.remove(0,numCols);
                for (int i=0; i<numCols; i++) xCats.add(colLabel[i]);
                xAxis.setAutoRanging(false);
                xAxis.getCategories().remove(0,numCols);
                xAxis.setCategories(xCats);
                xAxis.invalidateRange(xCats);
                xAxis.setAutoRanging(true);
                xAxis.layout();
                xAxis.setLabel(colName);
                // Row labels follow the column labels at offset numCols+4; for 3 columns, row 1 is
                // at index 7.
                for (int j=0; j<numRows; j++) { rowLabel[j] = (String)labels.get(numCols+j+4); }        
            } // end of else
            bcStage.close();
            bcStage.show();
            bcStage.setX(chartLocation);
            drawChart();
        } 
    } // end of changeLabels

//======================================================
//	Customize chart attributes.
//======================================================
    private void customizeChart(Output thisOut) {

        // Setup title
        Label cLabel = new Label("Customize the Bar Chart");
        HBox titlePanel = new HBox();
        titlePanel.setAlignment(Pos.CENTER);
        cLabel.getStyleClass().add("dialogTitle");
        titlePanel.getChildren().add(cLabel);

        // Setup maine pane
        VBox    custPane = new VBox(10);
        custPane.setAlignment(Pos.TOP_LEFT);
        custPane.setPadding(new Insets(10,10,10,10));
        custPane.setMinWidth(300);

        //  Add the title
        Separator sep1 = new Separator();
        custPane.getChildren().addAll(titlePanel, sep1);

        //  Create color picker grid
        GridPane colorGrid = new GridPane();
        colorGrid.setPadding(new Insets(5,10,5,10));
        colorGrid.setHgap(5);
        colorGrid.setVgap(5);
        // One label and one picker per bar; the grid row index of each picker equals its bar
        // index, which the handlers rely on.
        Label pickLabel[] = new Label[numRows];
        colPick = new ColorPicker[numRows];
        int i = 0;
        // pickNum is the shared field, so after this loop it equals numRows until a handler sets
        // it again.
        for(pickNum=0;pickNum<numRows;pickNum++) {
            pickLabel[pickNum] = new Label(rowLabel[pickNum]);
            // i runs in step with pickNum, so picker n starts with barColor[n] and sits in grid
            // row n.
            colPick[pickNum] = new ColorPicker(barColor[i]);
            colorGrid.add(pickLabel[pickNum],0,i);
            colorGrid.add(colPick[pickNum],1,i++);
            colPick[pickNum].setOnMousePressed(mouseHandler);
            colPick[pickNum].setOnAction(colorChosen);
        }// end of pickNum
        ScrollPane colorPane = new ScrollPane(colorGrid);
        colorPane.setMaxHeight(200);
        Separator sep2 = new Separator();
        custPane.getChildren().addAll(colorPane, sep2);

        // Setup the sliders
        Label sliderLabelW = new Label("Bar Width:");
        Slider widthSlider = new Slider();
        // Bar ratio from 0.1 to 1.0 snapping to 0.05 steps; 1.0 gives all free width to the bars.
        widthSlider.setMin(.1);
        widthSlider.setMax(1.);
        widthSlider.setValue(barRatio);
        widthSlider.setShowTickMarks(true); 
        widthSlider.setShowTickLabels(true); 
        widthSlider.setMajorTickUnit(.05);
        widthSlider.setBlockIncrement(.05);
        widthSlider.setMinorTickCount(1);
        widthSlider.setSnapToTicks(true); 

        Label sliderLabelS = new Label("Space Between Bars:");
        Slider spacerSlider = new Slider();
        // Gap between bars from 0 to 20 px; drawChart uses it both inside groups and in the width
        // formula.
        spacerSlider.setMin(0.);
        spacerSlider.setMax(20.);
        spacerSlider.setValue(spacer);
        spacerSlider.setShowTickMarks(true); 
        spacerSlider.setShowTickLabels(true); 
        spacerSlider.setMajorTickUnit(5.0);
        spacerSlider.setBlockIncrement(5.0);
        spacerSlider.setMinorTickCount(5);
        spacerSlider.setSnapToTicks(true); 
        // Add the options
        Separator sep3 = new Separator();
        custPane.getChildren().addAll(sliderLabelW, widthSlider, sliderLabelS, spacerSlider, sep3);

        // Setup the checkboxes
        CheckBox BoxBorder = new CheckBox("Add Border to Bars");
        CheckBox BoxReverse = new CheckBox("Reverse Variables");
        // Reflects the current orientation, so a rebuilt window shows the reversal that is already
        // in effect.
        BoxReverse.setSelected(reversed);
        CheckBox BoxGrid  = new CheckBox("Add Gridlines");
        // Starts checked to match the default of drawGridLines being true.
        BoxGrid.setSelected(true);
        // Setup the buttons
        Separator sep4 = new Separator();
        Button resizeBtn = new Button("Resize");
        Button chLabelBtn = new Button("Change Title/Labels");
        Button reScaleBtn  = new Button("Rescale Y");
        Button chFontBtn = new Button("Change Fonts");
        Button outputBtn = new Button("Output Frequencies");
        GridPane choicesPane = new GridPane();
        choicesPane.setHgap(10);
        choicesPane.setVgap(5);
        choicesPane.add(resizeBtn,0,0);
        choicesPane.add(chLabelBtn,1,0);
        choicesPane.add(reScaleBtn,0,1);
        choicesPane.add(chFontBtn,1,1);
        choicesPane.add(outputBtn,0,2);

        // Add the options
        custPane.getChildren().addAll(BoxBorder, BoxGrid, BoxReverse, altColors, choicesPane, sep4);

        // Add the footer panel
        HBox footerPanel = new HBox(10);
        Button defaultBtn = new Button("Restore Default");
        Button closeBtn = new Button("Close");
        footerPanel.setAlignment(Pos.CENTER);
        footerPanel.setPadding(new Insets(10,5,10,5));
        footerPanel.getChildren().addAll(defaultBtn, closeBtn);

        // Setup the main pane
        custPane.getChildren().add(footerPanel);

        // Display the stage
        Scene cScene = new Scene(custPane);
        cScene.getStylesheets().add(css);
        // A new stage is created on every call, replacing the custStage reference used by
        // closeUpShop and the customize menu check.
        custStage = new Stage();
        custStage.setTitle("Customize");
        custStage.setScene(cScene);
        custStage.show();
        // Docks the window 10 px to the right of the chart window.
        custStage.setX(bcStage.getX()+bcStage.getWidth()+10);

        // Setup listener for bar width slider
        widthSlider.valueProperty().addListener((obs,oldval,newval)-> {
            // Each slider move redraws immediately with the new ratio.
            barRatio=newval.doubleValue();
            drawChart();
        });

        // Setup listener for space between bars slider
        spacerSlider.valueProperty().addListener((obs,oldval,newval)-> {
            spacer = newval.doubleValue();
            drawChart();
        });

        // Handle the close button
        closeBtn.setOnAction(e -> custStage.close());

        // Handle adding border to bars
        BoxBorder.setOnAction((ActionEvent t) -> {
            // drawBorder follows the checkbox state and adds black outlines on three sides of each
            // bar.
            if (BoxBorder.isSelected()) drawBorder = true;
            else drawBorder = false;
            drawChart();
        });

        // Handle adding gridlines
        BoxGrid.setOnAction((ActionEvent t) -> {
            // This handler flips the flag instead of reading the checkbox, so it stays in step
            // only while the two agree.
            if (drawGridLines) drawGridLines = false;
            else drawGridLines = true;
            drawChart();
        });

        // Handle reversing variables
        BoxReverse.setOnAction((ActionEvent t) -> {
            //  remove the color pickers
            for(int j=0;j<numRows;j++) {
                // The pickers are removed before reversing because numRows, and with it the number
                // of bars, changes with the transpose.
                colorGrid.getChildren().remove(pickLabel[j]);
                colorGrid.getChildren().remove(colPick[j]);
            } // end of j

            //  reverse or restore variables
            if (BoxReverse.isSelected()) reverseVariables();
            else restoreVariables();

            //  add the color pickers
            int l=0;
            // Rebuilds one picker per bar for the new orientation, again matching grid row to bar
            // index.
            for(pickNum=0;pickNum<numRows;pickNum++) {
                pickLabel[pickNum] = new Label(rowLabel[pickNum]);
                colPick[pickNum] = new ColorPicker(barColor[l]);
                colorGrid.add(pickLabel[pickNum],0,l);
                colorGrid.add(colPick[pickNum],1,l++);
                colPick[pickNum].setOnMousePressed(mouseHandler);
                colPick[pickNum].setOnAction(colorChosen);
            }// end of pickNum
            // Closing and reshowing lets the stage refit to the changed number of pickers.
            custStage.close();
            custStage.show();

        });

        // Handle rescale
        reScaleBtn.setOnAction((ActionEvent e) -> {
            changeY();
        });

        // Handle re-size
        resizeBtn.setOnAction((ActionEvent e) -> {
            changeSize();
        });
        
        // Handle title and label
        chLabelBtn.setOnAction((ActionEvent e) -> {
            changeLabels();
        });
        
        // Handle output frequencies
        outputBtn.setOnAction((ActionEvent e) -> {
            outputFreqs(thisOut);
        });

        // Handle key presses
        cScene.setOnKeyReleased((KeyEvent t) -> {
            if(t.getCode().toString().equals("ESCAPE")) {
                custStage.close();
            } // end of escape
        }); // end of onKeyReleased

        // Handle changing fonts
        chFontBtn.setOnAction(e -> {
            // Fonts are restyled through CSS on the title and axes; the canvas legend picks up the
            // new fonts through myStyles on the next drawChart.
            myStyles.ChangeFonts(true,bcStage);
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

        // Handle alternative colors
        altColors.setOnAction((ActionEvent e) -> {
            // The palette reference is swapped, so later picker edits modify the defColor or
            // altColor array itself.
            if (altColors.isSelected()) barColor = altColor;
            else barColor = defColor;
            drawChart();
            custStage.close();
            // The window is rebuilt so every picker shows the colour of the newly selected
            // palette.
            customizeChart(thisOut);
        });
        
        // Handle restore default
        defaultBtn.setOnAction(e -> {
            // Resets palette, bar width, spacing and borders. Setting the sliders also fires their
            // listeners, which redraw.
            barColor = defColor;
            altColors.setSelected(false);
            barRatio = defaultBarRatio;
            spacer   = defaultSpacer;
            drawBorder=false;
            BoxBorder.setSelected(false);
            widthSlider.setValue(defaultBarRatio);
            spacerSlider.setValue(defaultSpacer);

            //  Restore variable if reversed
            if (BoxReverse.isSelected()) {
                //  remove the color pickers
                for(int j=0;j<numRows;j++) {
                    // Pickers are removed using the reversed bar count before restoreVariables
                    // changes numRows.
                    colorGrid.getChildren().remove(pickLabel[j]);
                    colorGrid.getChildren().remove(colPick[j]);
                } // end of j
                
                //  restore variables
                restoreVariables();
                BoxReverse.setSelected(false);

                //  add the color pickers
                int l=0;
                for(pickNum=0;pickNum<numRows;pickNum++) {
                    pickLabel[pickNum] = new Label(rowLabel[pickNum]);
                    colPick[pickNum] = new ColorPicker(barColor[l]);
                    colorGrid.add(pickLabel[pickNum],0,l);
                    colorGrid.add(colPick[pickNum],1,l++);
                    colPick[pickNum].setOnMousePressed(mouseHandler);
                    colPick[pickNum].setOnAction(colorChosen);
                }// end of pickNum
                custStage.close();
                custStage.show();
            }

            // Title, names, labels, sizes, axis styles and scale are reset after any reversal has
            // been undone, so the original orientation's labels fit.
            myStyles.setupDefaultStyle();
            plotTitle.setText("Grouped Bar Chart");
            plotTitle.setStyle(myStyles.getCssTitle());
            rowName = origRowName;
            colName = origColName;
            xAxis.setLabel(colName);
            // Copies the originals element by element into the existing label arrays instead of
            // replacing them.
            for (int k=0; k<numCols; k++) colLabel[k] = origColLabel[k];
            xCats.remove(0,numCols);
            for (int k=0; k<numCols; k++) xCats.add(colLabel[k]);
            xAxis.setAutoRanging(false);
            xAxis.getCategories().remove(0,numCols);
            xAxis.setCategories(xCats);
            xAxis.invalidateRange(xCats);
            xAxis.setAutoRanging(true);
            xAxis.layout();
            // Each picker is reset to the default colour of its bar.
            for (int j=0; j<numRows; j++) {
                rowLabel[j] = origRowLabel[j];
                colPick[j].setValue(barColor[j]);
            } 
            // Axes and both canvases return to the fixed default size so drawChart's width and
            // legend layout match the initial chart.
            xAxis.setMinWidth(defWidth);
            xAxis.setMaxWidth(defWidth);
            yAxis.setMinHeight(defHeight);
            yAxis.setMaxHeight(defHeight);
            bcCanvas.setWidth(defWidth);
            bcCanvas.setHeight(defHeight);          
            lgCanvas.setHeight(defHeight);
            // The y-axis is refitted to whichever table is selected now.
            getNice.FindNiceNumbers(findMin(), findMax());
            yAxis.setLowerBound(getNice.getScaleMin());
            yAxis.setUpperBound(getNice.getScaleMax());
            yAxis.setTickUnit(getNice.getScaleInc());
            yAxis.setStyle(myStyles.getCssyAxis());
            xAxis.setStyle(myStyles.getCssxAxis());
            bcStage.close();
            bcStage.show();
            drawChart();
            // Both windows are moved back to their initial positions after the redraw.
            bcStage.setX(chartLocation);
            custStage.setX(bcStage.getX()+bcStage.getWidth()+10);
        });
        
    }// end of customizeChart

//  Handle mouse
    EventHandler<MouseEvent> mouseHandler = new EventHandler<MouseEvent>() {
        // Records which picker was pressed by reading its grid row, which equals the bar index.
        @Override public void handle(MouseEvent e) {
           Object source = e.getSource();
           // getRowIndex returns the constraint set when the picker was added to colorGrid.
           pickNum = GridPane.getRowIndex((ColorPicker)source);
        } // end of listener 
    }; // end of mouseHandler
    
//  Handle chosen event
    EventHandler<ActionEvent> colorChosen = new EventHandler<ActionEvent>() {
       @Override public void handle(ActionEvent e) {
          pickNum = GridPane.getRowIndex((ColorPicker)e.getSource());
          // The row index is read again from the event source, so this handler does not depend on
          // mouseHandler having run first.
          barColor[pickNum] = colPick[pickNum].getValue();
          drawChart();
       } // end of listener 
    }; // end of handler
    
//  output frequencies
    private void outputFreqs(Output thisOut) {
        // Writes the counts in use, following reversal, to the output area as three stacked
        // tables, then flushes the buffer.
        thisOut.initOutput();
        int line=1;
        thisOut.centerText(line++,"Frequencies Used in Plot"); line++;
        thisOut.printFreqData(line,1,obsFreq,colLabel,rowLabel);
        // Each later table starts one line below the rows already used, so they stack without
        // overlapping; the numeric second argument is passed through unexplained.
        thisOut.printFreqData(thisOut.getRowsUsed()+1,4,obsFreq,colLabel,rowLabel);
        thisOut.printFreqData(thisOut.getRowsUsed()+1,6,obsFreq,colLabel,rowLabel);
        thisOut.drawHLine(thisOut.getRowsUsed()+1,0,79);
        thisOut.outputBuffer();
    }
//=============================================
//        Find minimum data value
//=============================================
	private double findMin() {

		// Starts from a large sentinel, so an empty table (no rows or no columns) returns
		// 999999999.0.
		double tmpMin = 999999999.0;
		for (int j=0; j<numRows; j++) {
                    for (int i=0; i<numCols; i++) {
                        if (freq[i][j]<tmpMin) tmpMin=freq[i][j];
                    } // end of i
                } // end of j
		// The minimum of freq feeds NiceNumbers together with findMax to pick the y-axis bounds.
		return tmpMin;
	} // end of findMin

//  Find maximum data value
    private double findMax() {

	// Starts from a large negative sentinel, so an empty table returns −999999999.0.
	double tmpMax = -999999999.;
	for (int j=0; j<numRows; j++) {
            for (int i=0; i<numCols; i++) {
                if (freq[i][j]>tmpMax) tmpMax=freq[i][j];
            } // end of i
  	} // end of j
	return tmpMax;
    } // end of findMax

} // end of GroupedBarChart Class
