package org.jalsanor.Statistics.Plots;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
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
import javafx.scene.text.TextAlignment;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.StringUtils;
import org.jalsanor.Dialogs.Contingency_Dialog;

/*
Note: proportion based according to each column (each column adds to 100%).
Row label is based upon rows, not columns, div color is based upon the row
in which the div occurs.
 */

public class MosaicPlot
{
    private Canvas mpCanvas, rowCanvas, colCanvas;
    private GraphicsContext mpContext, rowContext, colContext;
    private GridPane chartPane;
    
    private Stage mpStage, custStage; // the mosaic plot and customization stages
    
    private final double defHeight = 440.0; // default chart height
    private final double defWidth = 440.0; // default chart width
    private final double rowLegendWidth = 90.0; // default width of legend showing labels for the data categories
    private final double colLegendHeight = 30.0; // default height of the column legend (categories)
    private final double defaultGap = 5.0; // default gap length
    private double currentGap = defaultGap; // the current gap legnth for the gaps
    private double chartLocation; // where the left edge of the chart is located wrt the screen
    private Color [] barColor; // colors used for the framework for the mosaic plot
    private Color [] defColor, altColor;
    
    private Label plotTitle; // the title string for the top of the chart
    private Label vertRowLabel, horizColLabel; // labels for the rows (to the right) and columns (top) -- note: row label is vertical
    private String [] origColLabel, origRowLabel; // original colum and row labels
    private String [] colLabel, rowLabel; // the curent column and row labels (may be changed from the orig labels)
    private double [] rowLegLocation, colLegLocation;
    private String origColName, origRowName; // the name for the columns and rows (originally passed in at creation)
    private String colName, rowName; // could be modified w/ changing labels
    private double [][] origFreq; // the original frequency table (frequency counts)
    private double [][] freq; // the modifed frequencies for display (pct w/in a column)
    private double [][] obsFreq; // copy of the original data or transposed if the variables are reversed
    private double [] colTotal, rowTotal; // total cell count per column, per row
    private double [] colProportion; // proportion of the total falling within each column
    private double freqTotal; // the total sum of all cells    
    private int origNumCols, origNumRows; // the original number of columns and rows    
    private int numCols, numRows; // the curretn number of columns and rows (may be changed w/ reversing the variables)
    private boolean varsReversed = false; // true while the column and row variables are reversed
private WritableImage snapShot; // for saving a copy of the chart to file or clipboard
private boolean changedLegend = false; // flags user changing legend setting    
private NumberAxis xAxis, yAxis; // the X- and Y-axes    
private ColorPicker colPick [];
private int pickNum; // for picking the color of a segment
private CheckBox altLegend, doBorder, altColors; // additional possible switches to invoke
private Group vLabelHolder; // kind of weird (but necessary) to hold the vertical row label in a seperate column of gridPane
private String css = StatsHomework.class.getResource("Plots.css").toExternalForm();
private StyleClass myStyles;

private Change_Labels changeLabels; // dialog to change plot title and axes       
private Change_Size changeSize; // dialog to change size of chart     
private Change_X changeX; // dialog to change fonts, etc of x axis
private Change_Y changeY;
    
    public void setupMosaic(DataManager dm, Output op)
    {
        Contingency_Dialog cd = new Contingency_Dialog();
        cd.ShowContingencyDialog(dm, false, false);

        // When the dialog is cancelled, no window is built.
        if(!cd.runAnalysis()) return;

        String cName = cd.getColName();
        String rName = cd.getRowName();

        showMosaic(cd.getColLabels(), cd.getRowLabels(), cd.getObsFreq(), cName, rName, op);
    }    
    
    private void setDefaultColors()
    {
        DefaultColors dc = new DefaultColors();
        barColor = dc.getColors();
        defColor = dc.getColors(); // need to keep a copy of these
        altColor = dc.getColorsR();
    }
    
    /*
    Build the MosaicPlot Stage from the frequency data passed.  The column is
    the X-axis (categorical) and the row determines the Y-axis.  Arrays use
    [col][row] coordinates.
    */
    public void showMosaic(String [] origColLabel, String [] origRowLabel,
            double [][] origFreq, String origColName, String origRowName, Output op)
    {
        setDefaultColors();
        altLegend = new CheckBox("Alternative Legend");        
        altLegend.setSelected(false);
        doBorder = new CheckBox("Add Border to Tiles");    
        altColors = new CheckBox("Use Alternative Colors");

        this.origColLabel = origColLabel;
        this.origRowLabel = origRowLabel;
        this.origFreq = origFreq;
        this.origColName = origColName;
        this.origRowName = origRowName;
        colName = this.origColName; // current column name set to original col name
        rowName = this.origRowName;

        colLabel = this.origColLabel;
        rowLabel = this.origRowLabel;

        numCols = colLabel.length;
        numRows = rowLabel.length;

        origNumCols = numCols;
        origNumRows = numRows;

        freqTotal = 0;
        // Both stages are created again on each call, and closeUpShop closes them together with
        // the dialogs.
        custStage = new Stage(); // customize window
        mpStage = new Stage(); // the plot stage

        myStyles = new StyleClass();
        myStyles.setupDefaultStyle();

        changeLabels = new Change_Labels();
        changeSize = new Change_Size();
        changeX = new Change_X();
        changeY = new Change_Y();

        // This is computed once. Every time mpStage is reopened it is moved back to this x.
        chartLocation = Screen.getPrimary().getVisualBounds().getMaxX()/2 - 467.0;

        obsFreq = new double [numCols][numRows]; // the observed frequencies from the original data
        freq = new double [numCols][numRows]; // modified pct freqs -> these are displayed

        colTotal = new double [numCols];
        rowTotal = new double [numRows];

        colLabel = new String [numCols];
        rowLabel = new String [numRows];

        rowLegLocation = new double [numRows];
        colLegLocation = new double [numCols];

        colProportion = new double [numCols];

        for(int c = 0; c < numCols; c++)
        {
            colTotal[c] = 0;
            colLabel[c] = this.origColLabel[c];

            for(int r = 0; r < numRows; r++)
            {
                obsFreq[c][r] = this.origFreq[c][r];
                colTotal[c] += obsFreq[c][r];

                rowLabel[r] = this.origRowLabel[r];
                freqTotal += obsFreq[c][r];

                rowLegLocation[r] = 0.0;
            }
        }

        for(int r = 0; r < numRows; r++)
        {
            rowTotal[r] = 0;
            for(int c = 0; c < numCols; c++)
            {
                rowTotal[r] += obsFreq[c][r];
            }
         }

        for(int c = 0; c < numCols; c++)
        {
            for(int r = 0; r < numRows; r++)
            {
                // Each column sums to 1. For example, column counts of 10 and 30 give 0.25 and
                // 0.75. A column whose total is zero gives 0/0, which is NaN, for every cell.
                freq[c][r] = obsFreq[c][r] / colTotal[c]; // pct within each column
            }

            // The column proportions sum to 1 and set the bar widths. For example, a column total
            // of 40 out of 80 gives 0.5.
            colProportion[c] = colTotal[c]/freqTotal;
         }

        chartPane = new GridPane(); // to hold the mosaic plot (and axes)
        chartPane.setPadding(new Insets(10,20,20,20)); // top, right, bottom, left
        chartPane.getStyleClass().add("pane");

        plotTitle = new Label("Mosaic Plot"); // plot title
        GridPane.setHalignment(plotTitle, HPos.CENTER);
        plotTitle.setPadding(new Insets(10, 0, 25, 0));        
        plotTitle.setStyle(myStyles.getCssTitle());

        mpCanvas = new Canvas(defHeight, defWidth);        
        mpContext = mpCanvas.getGraphicsContext2D();

        // The axes are fixed at 0 to 100 and are not linked to the data. The tiles scale to the
        // canvas size instead.
        yAxis = new NumberAxis(0.0, 100.0, 10.0); // range 0 => 100; 10 tick increments
        yAxis.setAutoRanging(false);
        yAxis.setAnimated(false);
        yAxis.setSide(Side.LEFT);
        yAxis.setMinHeight(defHeight);
        yAxis.setMaxHeight(defHeight);
        yAxis.setLabel("Proportion Within Each Column");
        yAxis.setPrefSize(65, defHeight);
        yAxis.setStyle(myStyles.getCssyAxis());

        xAxis = new NumberAxis(0.0, 100.0, 10.0);
        xAxis.setAutoRanging(false);
        xAxis.setAnimated(false);
        xAxis.setSide(Side.BOTTOM);
        xAxis.setLabel("Proportion of the Total (N = " + String.format("%1.0f", freqTotal) + ")");
        xAxis.setPrefSize(defHeight, 65);
        xAxis.setStyle(myStyles.getCssxAxis());

        rowCanvas = new Canvas(rowLegendWidth, defHeight);
        rowContext = rowCanvas.getGraphicsContext2D();

        vertRowLabel = new Label(rowName);
        vertRowLabel.setStyle(myStyles.getCssLabel());
        vertRowLabel.setPadding(new Insets(0, 0, 15, 0));        
        vertRowLabel.setRotate(90.0);

        vLabelHolder = new Group(vertRowLabel);
        GridPane.setValignment(vLabelHolder, VPos.CENTER);            
        GridPane.setHalignment(vLabelHolder, HPos.CENTER);

        colCanvas = new Canvas(defWidth, colLegendHeight);        
        colContext = colCanvas.getGraphicsContext2D();

        horizColLabel = new Label(colName);
        horizColLabel.setStyle(myStyles.getCssLabel());
        horizColLabel.setPadding(new Insets(0, 0, 15, 0));

        Group horizColHolder = new Group(horizColLabel);
        GridPane.setHalignment(horizColHolder, HPos.CENTER);

        // add the nodes into the pane
        chartPane.add(plotTitle, 1, 0);
        // Grid layout: the title, column name, column legend, tiles and x axis are in column 1.
        // The y axis is at (0,3), the row legend at (2,3) and the row name at (3,3).
        chartPane.add(horizColHolder, 1, 1);
        chartPane.add(colCanvas, 1, 2);
        chartPane.add(yAxis, 0, 3);
        chartPane.add(mpCanvas, 1, 3);
        chartPane.add(rowCanvas, 2, 3);
        chartPane.add(vLabelHolder, 3, 3);
        chartPane.add(xAxis, 1, 4);

        ScrollPane chartScroll = new ScrollPane(chartPane);

        // create the menubar
        MenuBar mBar = new MenuBar();
        Menu m1 = new Menu("Options");
        MenuItem saveItem = new MenuItem("Save Image to a File");
        MenuItem copyItem = new MenuItem("Copy Image to the ClipBoard");
        MenuItem customizeItem = new MenuItem("Customize the Chart");
        SeparatorMenuItem m1a = new SeparatorMenuItem();
        MenuItem closeItem = new MenuItem("Close This Window");
        m1.getItems().addAll(saveItem, copyItem, customizeItem, m1a, closeItem);
        mBar.getMenus().add(m1);

        // buttons at the foot of the scene
        Button resizeButton = new Button("Resize");
        Button labelsButton = new Button("Change Title/Labels");
        Button fontsButton = new Button("Change Fonts");
        HBox bb = new HBox(10); // 10 pixels between buttons
        bb.setAlignment(Pos.CENTER);
        bb.setPadding(new Insets(10, 0, 10, 0));
        bb.getChildren().addAll(resizeButton, labelsButton, fontsButton);

        // package into a vbox
        VBox vb = new VBox();
        vb.getChildren().addAll(mBar, chartScroll, bb);

        Scene s = new Scene(vb);
        s.getStylesheets().add(css);

        saveItem.setOnAction((ActionEvent t) ->
        {
            // Only chartPane is captured, so the menu bar and buttons are left out of the image.
            snapShot = chartPane.snapshot(new SnapshotParameters(), null);
            FileChooser fc = new FileChooser();
            fc.setTitle("Save Output");
            FileChooser.ExtensionFilter em = new FileChooser.ExtensionFilter("PNG", "*.png");
            fc.getExtensionFilters().add(em);
            File fn = fc.showSaveDialog(null);
            if(fn == null) return; // save dialog was cancelled
            // A failed write is ignored and shows no message.
            try { ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", fn); } catch (IOException e) { }
        } );

        copyItem.setOnAction((ActionEvent t) ->
        {
            Clipboard cb = Clipboard.getSystemClipboard();
            ClipboardContent cc = new ClipboardContent();
            snapShot = chartPane.snapshot(new SnapshotParameters(), null);
            cc.putImage(snapShot);
            cb.setContent(cc);
        } );

        customizeItem.setOnAction((ActionEvent t) ->
        {
            // customizeChart replaces the scene on the single custStage, so it is not run again
            // while that window is open.
            if(!custStage.isShowing()) { customizeChart(op); }
        } );

        fontsButton.setOnAction( (ActionEvent t) ->
        {
            myStyles.ChangeFonts(true, mpStage); // see if we want to change any fonts

            if(myStyles.madeChanges()) // update the fonts on the chart (if user changed settings)
            {
                plotTitle.setStyle(myStyles.getCssTitle());
                vertRowLabel.setStyle(myStyles.getCssLabel());
                horizColLabel.setStyle(myStyles.getCssLabel());
                xAxis.setStyle(myStyles.getCssxAxis());
                yAxis.setStyle(myStyles.getCssyAxis());

                // have to do this to get the tick marks (numbers) to show up at proper loc
                xAxis.layout();
                yAxis.layout();

                // The stage is closed and shown again before drawChart. This is the same sequence
                // used after every layout change in this class.
                mpStage.close();
                mpStage.show();
                drawChart();
            }
        } );

        resizeButton.setOnAction( (ActionEvent t) -> { changeSize(); });
        labelsButton.setOnAction( (ActionEvent t) -> { changeLabels(); });

        s.setOnKeyReleased( (ke) ->
                { if(ke.getCode().toString().equals("ESCAPE")) { closeUpShop(); } });

        closeItem.setOnAction( (ActionEvent t) -> { closeUpShop(); });

        mpStage.setOnCloseRequest((WindowEvent we) ->
        {
            we.consume(); // just consume; closeup shop provides closing
            closeUpShop();
        } );

        mpStage.setScene(s);
        mpStage.setTitle("Mosaic Plot");
        mpStage.setResizable(true);
        mpStage.show();
        mpStage.setX(chartLocation);

        drawChart();
        customizeChart(op);
        outputFreqs(op);
    }

    // shutdown the various pieces
    private void closeUpShop()
    {
        if(custStage.isShowing()) { custStage.close(); }
        myStyles.closeWindow();
        changeLabels.closeWindow();
        changeSize.closeWindow();
        changeX.closeWindow();
        changeY.closeWindow();
        mpStage.close(); // shutdown the main window
    }

    // restore original set of varaibles, called when reverse is unchecked
    private void restoreVariables()
    {
        numCols = origNumCols;
        numRows = origNumRows;
        varsReversed = false;
        rowName = origRowName;
        colName = origColName;
        horizColLabel.setText(colName);
        vertRowLabel.setText(rowName);
        // Copies are taken so that later label edits cannot alter origRowLabel or origColLabel.
        rowLabel = Arrays.copyOf(origRowLabel, origRowLabel.length);
        colLabel = Arrays.copyOf(origColLabel, origColLabel.length);

        obsFreq = new double [numCols][numRows];
        // From here on, obsFreq refers to origFreq itself.
        obsFreq = origFreq; // start from the original frequency values

        colProportion = new double [numCols];
        colLegLocation = new double [numCols]; // important change (indexing won't be correct if ignored)
        rowLegLocation = new double [numRows];

        freq = new double [numCols][numRows];

        double [] colTotals = new double[numCols];

        // compute the pct for the 'freq' array (freq used in drawing the chart)
        for(int c = 0; c < numCols; c++)
        {
            colTotals[c] = 0.0;
            for(int r = 0; r < numRows; r++)
            {
                colTotals[c] += obsFreq[c][r];
            }
        }

        for(int c = 0; c < numCols; c++)
        {
            for(int r = 0; r < numRows; r++)
            {
                freq[c][r] = obsFreq[c][r] / colTotals[c];                
            }

            // The proportions are rebuilt for the original orientation, with the unchanged
            // freqTotal.
            colProportion[c] = colTotals[c]/freqTotal; // proportion of the total
        }

        mpStage.close();
        mpStage.show();
        mpStage.setX(chartLocation);

        drawChart();
    }
    
    // reverse column and rows variables
    private void reverseVariables()
    {
        // Rows and columns trade places, so tile colours are now indexed by the original columns.
        // barColor must hold at least as many colours as the larger dimension.
        numCols = origNumRows;
        numRows = origNumCols;
        varsReversed = true;
        rowName = origColName;
        colName = origRowName;
        horizColLabel.setText(colName);
        vertRowLabel.setText(rowName);
        rowLabel = Arrays.copyOf(origColLabel, origColLabel.length);
        colLabel = Arrays.copyOf(origRowLabel, origRowLabel.length);

        freq = new double [numCols][numRows];
        obsFreq = new double [numCols][numRows];
        colProportion = new double [numCols];
        colLegLocation = new double [numCols]; // important change (indexing won't be correct if ignored)
        rowLegLocation = new double [numRows];

        // The loops run over the original dimensions with the indices swapped. For example, a 2
        // column by 3 row table becomes obsFreq[3][2], and origFreq[1][2] lands in obsFreq[2][1].
        for(int c = 0; c < origNumCols; c++)
        {
            for(int r = 0; r < origNumRows; r++)
            {
                obsFreq[r][c] = origFreq[c][r];
            }
        }

        double [] colTotals = new double[numCols];

        // compute the pct for the 'freq' array (freq used in drawing the chart)
        for(int c = 0; c < numCols; c++)
        {
            colTotals[c] = 0.0;
            for(int r = 0; r < numRows; r++)
            {
                colTotals[c] += obsFreq[c][r];
            }
        }

        for(int c = 0; c < numCols; c++)
        {
            for(int r = 0; r < numRows; r++)
            {
                freq[c][r] = obsFreq[c][r] / colTotals[c];
            }

            // freqTotal is not recomputed, because transposing does not change the sum of all
            // cells.
            colProportion[c] = colTotals[c]/freqTotal; // proportion of the total
        }
        
        // reset current window for changes
        mpStage.close();
        mpStage.show();
        mpStage.setX(chartLocation);

        drawChart();        

    }

    private void drawChart()
    {
        mpContext.clearRect(0, 0, mpCanvas.getWidth(), mpCanvas.getHeight());

        // current canvas size
        double width = mpCanvas.getWidth();
        double height = mpCanvas.getHeight();

        // There is one gap before each column and one after the last. For example, a width of 440,
        // 3 columns and a gap of 5 leave 440 - 20 = 420, so a column holding half the total is 210
        // wide.
        double availWidth = width-((numCols+1)*currentGap); // width is total width minus the gaps
        double xCursor = currentGap;

        for(int c = 0; c < numCols; c++)
        {
            double yCursor = height;
            double barWidth = availWidth*colProportion[c];
            // Height is shared only among tiles that will be drawn, with one gap between each
            // neighbouring pair. For example, a height of 440, 4 rows and a gap of 5 give 440 - 15
            // = 425. If one cell in the column is zero, 5 is added back, giving 430 spread over
            // three tiles and two gaps.
            double availHeight = height-((numRows-1)*currentGap);

            for(int r = 0; r < numRows; r++)
            {
                if(freq[c][r] == 0) availHeight += currentGap; // don't subtract gap for non-existant div
            }

            // This is the centre of the bar. Both legend styles use it as the x of the column
            // label, so drawChart must run before any legend is drawn.
            colLegLocation[c] = xCursor + (barWidth/2); // used to locate label

            // Rows are stacked from the bottom up, so row 0 ends up at the top of each column. A
            // zero cell is still filled with height 0.
            for(int r = numRows-1; r >= 0; r--)
            {
                double barLeft = xCursor;
                double h = availHeight*freq[c][r];
                double top = yCursor - h;

                mpContext.setFill(barColor[r]);
                mpContext.fillRect(barLeft, top, barWidth, h);

                // Row labels are placed from the last column only, at the middle of that column's
                // tile. If that cell is zero, the label sits where the tile would start.
                if(c == numCols-1) rowLegLocation[r] = yCursor-(h/2); // the last col; loc of label is halfway up the row

                if(doBorder.isSelected())
                {
                    mpContext.setStroke(Color.BLACK);
                    mpContext.setLineDashes(0);

                    // fill in border "by hand"
                    mpContext.strokeLine(barLeft, top, barLeft, top+h);
                    mpContext.strokeLine(barLeft, top, barLeft+barWidth, top);
                    mpContext.strokeLine(barLeft+barWidth, top, barLeft+barWidth, top+h);
                    mpContext.strokeLine(barLeft, top+h, barLeft+barWidth, top+h);
                }

                // A zero tile does not move the cursor, so it takes up no gap. This must match the
                // gap added back above, or the column would overrun the canvas.
                if(freq[c][r] != 0) yCursor = yCursor - currentGap - h;
            }

            // The step past the bar is skipped after the last column. Its only effect would be on
            // xCursor, which is not read again.
            xCursor += currentGap;
            if(c < numCols-1) xCursor += barWidth; 
        }


        if(altLegend.isSelected())
        {
            drawLegends2();
        }
        else
        {
            drawLegends1();
        }

        // The window is shown again so it can take the new row legend width, 160 or 90. The flag
        // is cleared so later redraws do not reopen it.
        if(changedLegend)
        {
            mpStage.close(); // shutdown current window
            mpStage.show(); // redraw
            mpStage.setX(chartLocation); // move to same location as before
            changedLegend = false;
        }
    } // end drawChart
    
    private void drawLegends1()
    {
        rowCanvas.setWidth(rowLegendWidth);
        rowContext.clearRect(0, 0, rowCanvas.getWidth(), rowCanvas.getHeight());
        colContext.clearRect(0, 0, colCanvas.getWidth(), colCanvas.getHeight());

        // The holder is removed before it is added, because adding a node already in the children
        // list throws. The node keeps its column 3, row 3 constraints, so it returns to the same
        // cell.
        chartPane.getChildren().remove(vLabelHolder);
        chartPane.getChildren().add(vLabelHolder);

        for(int r = 0; r < numRows; r++)
        {
            rowContext.setStroke(Color.BLACK);
            rowContext.setFill(Color.BLACK);
            rowContext.setFont(myStyles.getTitleFont());
            
            rowContext.fillText(rowLabel[r], 10, rowLegLocation[r]);
        }

        for(int c = 0; c < numCols; c++)
        {
            colContext.setStroke(Color.BLACK);
            colContext.setFill(Color.BLACK);
            colContext.setFont(myStyles.getTitleFont());
            colContext.setTextAlign(TextAlignment.CENTER);
            colContext.setTextBaseline(VPos.CENTER);

            colContext.fillText(colLabel[c], colLegLocation[c], 15);
        }
    }    
    
    private void drawLegends2()
    {
        double w2 = 160;
        rowCanvas.setWidth(w2);
        rowContext.clearRect(0, 0, rowCanvas.getWidth(), rowCanvas.getHeight());
        colContext.clearRect(0, 0, colCanvas.getWidth(), colCanvas.getHeight());

        // The alternative legend names the row variable in its own header, so the vertical label
        // is taken out of the grid.
        chartPane.getChildren().remove(vLabelHolder);

        // height of whole box
        double hPer = 30;
        // This is the box height, 30 per row plus 20. For example, 4 rows on a 440 canvas give
        // 140, so the box runs from 150 (horizOrig) to 290 (w3), centred vertically.
        double h3 = (hPer*numRows)+20;
        double vertOrig = 10;
        double horizOrig = (mpCanvas.getHeight()/2) - (h3/2);
        double w3 = horizOrig + h3;
        double adj = 1;

        rowContext.setStroke(Color.BLACK);
        rowContext.setFill(Color.BLACK);
        rowContext.setLineDashes(0);

        // font to be used for the Legend Header and Legend Elements
        rowContext.setFont(myStyles.getTitleFont());

        // The header is cut to 18 characters, and "..." is added only when something was cut.
        String s1 = StringUtils.truncString(rowName, 18);
        if(rowName.length() > 18) s1 += "...";

        rowContext.fillText(s1, vertOrig, horizOrig-12);

        rowContext.strokeLine(vertOrig, horizOrig, vertOrig, w3);
        rowContext.strokeLine(vertOrig, horizOrig, w2-adj, horizOrig);
        rowContext.strokeLine(w2-adj, horizOrig, w2-adj, w3);
        rowContext.strokeLine(vertOrig, w3, w2-adj, w3);

        double levelH = horizOrig + hPer;

        for(int r = 0; r < numRows; r++)
        {
            rowContext.setFill(barColor[r]);
            // The swatch top is 15 above levelH and the label baseline sits on levelH, so each 20
            // pixel swatch lines up with its text.
            rowContext.fillRect(vertOrig+15, levelH-(hPer/2), 20, 20);

            rowContext.setStroke(Color.BLACK);
            rowContext.setFill(Color.BLACK);

            // font to be used for the Legend Header and Legend Elements
            rowContext.setFont(myStyles.getLegendElementFont());

            rowContext.fillText(rowLabel[r], vertOrig+40, levelH);

            levelH += hPer;
        }

        for(int c = 0; c < numCols; c++)
        {
            colContext.setStroke(Color.BLACK);
            colContext.setFill(Color.BLACK);

            // font to be used for the Legend Header and Legend Elements
            colContext.setFont(myStyles.getLegendElementFont());

            colContext.setTextAlign(TextAlignment.CENTER);
            colContext.setTextBaseline(VPos.CENTER);

            // The column labels are placed higher here (5) than in the plain legend (15), where 15
            // centres text in the 30 pixel column canvas.
            colContext.fillText(colLabel[c], colLegLocation[c], 5);
        }
    }    
    
    // more Mosaic Plot Options
    private void customizeChart(Output op)
    {
        Label clab = new Label("Customize the Mosaic Plot");

        HBox title = new HBox();
        title.setAlignment(Pos.CENTER);
        clab.getStyleClass().add("dialogTitle");
        title.getChildren().add(clab);

        VBox contentPane = new VBox(10);
        contentPane.setAlignment(Pos.TOP_LEFT);
        contentPane.setPadding(new Insets(10,10,10,10)); // top, right, bottom, left
        contentPane.setMinWidth(300);

        Separator sep = new Separator();

        contentPane.getChildren().addAll(title, sep);

        GridPane colorPane = new GridPane();
        colorPane.setPadding(new Insets(5,10,5,10)); // top, right, bottom, left
        colorPane.setHgap(5);
        colorPane.setVgap(5);

        ScrollPane colorScroll;

        // sized for either orientation, since reversing swaps the rows and columns
        Label ls[] = new Label [Math.max(numRows, numCols)];
        colPick = new ColorPicker [Math.max(numRows, numCols)];

        int cnum = 0;
        // The picker's grid row equals its row index. colorChosen relies on this to find which
        // barColor entry to change. pickNum is a field, so this loop leaves it equal to numRows.
        for(pickNum = 0; pickNum < numRows; pickNum++, cnum++)
        {
            ls[pickNum] = new Label(rowLabel[pickNum]);
            colPick[pickNum] = new ColorPicker(barColor[cnum]);
            colorPane.add(ls[pickNum], 0, cnum);
            colorPane.add(colPick[pickNum], 1, cnum);

            colPick[pickNum].setOnMousePressed(mouseHandler);
            colPick[pickNum].setOnAction(colorChosen);
        }

        colorScroll = new ScrollPane(colorPane);
        colorScroll.setMaxHeight(200);

        Separator sep1 = new Separator();

        contentPane.getChildren().addAll(colorScroll, sep1);

        Label ptLabel = new Label("Gap Size:");

        // gaps between bars
        Slider s = new Slider();
        s.setMin(0);
        s.setMax(25);
        // The gap is in pixels, from 0 to 25. Each change of the slider redraws the whole chart.
        s.setValue(currentGap);
        s.setShowTickMarks(true);
        s.setShowTickLabels(true);
        s.setMajorTickUnit(5);
        s.setBlockIncrement(5);
        s.setMinorTickCount(5);
        s.setSnapToTicks(true);

        Separator sep2 = new Separator();

        contentPane.getChildren().addAll(ptLabel,s, sep2);

        CheckBox delAxes = new CheckBox("Remove the Axes");

        CheckBox revVars = new CheckBox("Reverse the Variables");
        // This box is created anew each time the window is built, so its state is taken from
        // varsReversed.
        revVars.setSelected(varsReversed);

        Separator sep3 = new Separator();
        contentPane.getChildren().addAll(doBorder, delAxes, revVars, altColors, altLegend, sep3);

        // buttons at foot-of-scene
        HBox buttonBar = new HBox(10); // 10 pixels between items

        Button defaultButton = new Button("Restore Default");
        Button closeButton = new Button("Close");

        // add to button bar
        buttonBar.setAlignment(Pos.CENTER);
        buttonBar.setPadding(new Insets(10, 5, 10, 5));
        buttonBar.getChildren().addAll(defaultButton, closeButton);

        // append to the tab
        contentPane.getChildren().add(buttonBar);

        // create customize stage
        Scene custScene = new Scene(contentPane);
        custScene.getStylesheets().add(css);
        custStage.setTitle("Customize");
        custStage.setScene(custScene);
        custStage.show();

        custStage.setX(mpStage.getX() + mpStage.getWidth() + 10); // 10 pixel boundary

        s.valueProperty().addListener(new ChangeListener<Number>()
            {
                @Override
                public void changed(ObservableValue<? extends Number>ol, Number old_val, Number new_val)
                {
                  currentGap = new_val.doubleValue();
                  drawChart();
                }
          });

        closeButton.setOnAction(new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent a)
                { custStage.close(); }
            });

        doBorder.setOnAction(new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent a)
                { drawChart(); }
            });

        delAxes.setOnAction(new EventHandler<ActionEvent>()
            {
                @Override
                public void handle(ActionEvent a)
                {
                    if(delAxes.isSelected())
                    {
                        chartPane.getChildren().remove(xAxis);
                        chartPane.getChildren().remove(yAxis);
                    }
                    else
                    {
                        chartPane.getChildren().add(xAxis);
                        chartPane.getChildren().add(yAxis);
                    }

                    drawChart();
                }
            }
        );

        revVars.setOnAction( (ae)->
            {
                // The old pickers are removed while numRows still has the current orientation.
                // After the swap, numRows may be smaller and would leave stale pickers in the
                // pane.
                for(int r = 0; r < numRows; r++)
                {
                    colorPane.getChildren().remove(ls[r]);
                    colorPane.getChildren().remove(colPick[r]);
                }

                if(revVars.isSelected()) { reverseVariables(); }
                else {restoreVariables(); }

                int row = 0;
                for(pickNum = 0; pickNum < numRows; pickNum++, row++)
                {
                    ls[pickNum] = new Label(rowLabel[pickNum]);
                    colPick[pickNum] = new ColorPicker(barColor[row]);
                    colorPane.add(ls[pickNum], 0, row);
                    colorPane.add(colPick[pickNum], 1, row);

                    colPick[pickNum].setOnMousePressed(mouseHandler);
                    colPick[pickNum].setOnAction(colorChosen);
                }

                // recycle the window
                custStage.close();
                custStage.show();
            } );

            altLegend.setOnAction((ae) ->
                {
                    changedLegend = true;
                    drawChart();

                    custStage.setX(mpStage.getX() + mpStage.getWidth() + 10); // 10 pixel boundary
                } );

            altColors.setOnAction((ae) ->
                {
                    // barColor refers to the chosen array itself, not a copy. Colours picked
                    // afterwards are written into that array.
                    if(altColors.isSelected())   { barColor = altColor; }
                    else { barColor = defColor; }
                    drawChart();
                    
                    // the colorPane holds the pickers -> close and regen (easier than trying to brute force update the pickers)
                    custStage.close();
                    // Rebuilding reassigns handlers with setOnAction, which replaces the old ones,
                    // so the shared check boxes never get duplicate handlers. Their selected state
                    // survives because they are fields.
                    customizeChart(op); // re-run the customize plot
                } );

            custScene.setOnKeyReleased( (ke) ->
                { if(ke.getCode().toString().equals("ESCAPE")) { custStage.close(); } });

            defaultButton.setOnAction((ae)->
            {
                barColor = defColor;
                altColors.setSelected(false);
                // Setting the slider fires its listener, which sets currentGap and redraws.
                // currentGap is also set directly below.
                s.setValue(5.0);
                currentGap = 5.0;
                doBorder.setSelected(false);
                altLegend.setSelected(false);
                changedLegend = true;

                // The variables are restored before the labels are reset below. This way the label
                // and picker loops run over the original column and row counts.
                if(revVars.isSelected()) // if reverse checked, need to reverse back
                {
                    for(int r = 0; r < numRows; r++)
                    {
                        colorPane.getChildren().remove(ls[r]);
                        colorPane.getChildren().remove(colPick[r]);
                    }

                    restoreVariables();
                    revVars.setSelected(false);

                    int row = 0;
                    for(pickNum = 0; pickNum < numRows; pickNum++, row++)
                    {
                        ls[pickNum] = new Label(rowLabel[pickNum]);
                        colPick[pickNum] = new ColorPicker(barColor[row]);
                        colorPane.add(ls[pickNum], 0, row);
                        colorPane.add(colPick[pickNum], 1, row);

                        colPick[pickNum].setOnMousePressed(mouseHandler);
                        colPick[pickNum].setOnAction(colorChosen);
                    }

                    // recycle the window
                    custStage.close();
                    custStage.show();
                }

                myStyles.setupDefaultStyle();
                delAxes.setSelected(false);
                // Each axis is removed before it is added, so adding it back does not throw when
                // it is already present. Both return to their original grid cells.
                chartPane.getChildren().remove(xAxis);
                chartPane.getChildren().remove(yAxis);
                chartPane.getChildren().add(xAxis);
                chartPane.getChildren().add(yAxis);

                mpCanvas.setWidth(defWidth);
                mpCanvas.setHeight(defHeight);

                yAxis.setMinHeight(defHeight);
                yAxis.setMaxHeight(defHeight);

                xAxis.setMinWidth(defWidth);
                xAxis.setMaxWidth(defWidth);

                yAxis.setStyle(myStyles.getCssyAxis());
                xAxis.setStyle(myStyles.getCssxAxis());

                rowCanvas.setHeight(defHeight);
                colCanvas.setWidth(defWidth);

                plotTitle.setText("Mosaic Plot");
                plotTitle.setStyle(myStyles.getCssTitle());

                rowName = origRowName;
                colName = origColName;

                horizColLabel.setText(colName);
                horizColLabel.setStyle(myStyles.getCssLabel());
                vertRowLabel.setText(rowName);
                vertRowLabel.setStyle(myStyles.getCssLabel());

                for(int c = 0; c < numCols; c++)
                {
                    colLabel[c] = origColLabel[c];
                }

                for(int r = 0; r < numRows; r++)
                {
                    rowLabel[r] = origRowLabel[r];
                    colPick[r].setValue(barColor[r]);
                }

                mpStage.close();
                mpStage.show();

                custStage.setX(mpStage.getX() + mpStage.getWidth() + 10); // 10 pixel boundary

                drawChart();
            } );

        }    
    
    // print frequencies to the output
    private void outputFreqs(Output op)
    {
        op.initOutput();
        int lineNum = 1;

        op.centerText(lineNum++, "Frequencies Used in Plot");
        lineNum++; // add blank line

        op.printFreqData(lineNum, 1, obsFreq, colLabel, rowLabel);
        op.printFreqData(op.getRowsUsed()+1, 6, obsFreq, colLabel, rowLabel);

        op.drawHLine(op.getRowsUsed()+1, 0, 79);
        op.outputBuffer();        
    }
    
    // change the size of the image
    private void changeSize()
    {
        changeSize.changeSize(xAxis, yAxis, mpCanvas, mpStage, defWidth, defHeight);
        changeSize.showDialog();

        if(changeSize.madeChanges()) // redraw using the changed attributes
        {
            // The fields are reassigned from the dialog, so later drawing measures whatever canvas
            // and axes it returns.
            yAxis = changeSize.getYAxisN();
            xAxis = changeSize.getXAxisN();
            mpCanvas = changeSize.getCanvas();

            mpStage.close();
            mpStage.show();
            mpStage.setX(chartLocation);

            drawChart();

            custStage.setX(mpStage.getX() + mpStage.getWidth() + 10); // 10 pixel boundary
        }
    }    
    
    // change the labels dialog
    private void changeLabels()
    {
        ArrayList <String> labs = new ArrayList();
        ArrayList <String> vs = new ArrayList();

        labs.add("Plot/chart title: ");
        vs.add(plotTitle.getText());

        labs.add("Label for X: ");
        vs.add(xAxis.getLabel());

        labs.add("Label for Y: ");
        vs.add(yAxis.getLabel());

        labs.add("Label for Bars: ");
        vs.add(rowName);

        // The list order must match the reads below: title at 0, X label at 1, Y label at 2, row
        // name at 3, then the column labels, then the row labels. For example, with 3 columns the
        // row labels start at index 7.
        for(int c = 0; c < numCols; c++)
        {
            labs.add("Col #" + (c+1));
            vs.add(colLabel[c]);
        }

        for(int r = 0; r < numRows; r++)
        {
            labs.add("Row #" + (r+1));
            vs.add(rowLabel[r]);
        }

        changeLabels.changeLabels(labs, vs, mpStage);
        changeLabels.showDialog();

        if(changeLabels.madeChanges()) // update labels
        {
            if(changeLabels.restoreDefaults())
            {
                xAxis.setLabel("Proportion of the Total (N = " + freqTotal + ")");
                yAxis.setLabel("Proportion Within Each Column");
                plotTitle.setText("Mosaic Plot"); // default name for plots
                // Defaults are restored in the current orientation, so a reversed chart keeps its
                // swapped names and labels.
                colName = varsReversed ? origRowName : origColName;
                rowName = varsReversed ? origColName : origRowName;
                colLabel = varsReversed ? Arrays.copyOf(origRowLabel, origRowLabel.length) : Arrays.copyOf(origColLabel, origColLabel.length); // make duplicate of these copies
                rowLabel = varsReversed ? Arrays.copyOf(origColLabel, origColLabel.length) : Arrays.copyOf(origRowLabel, origRowLabel.length); // note, can't assign b/c that will be pointing to orig -> need new space
            }
            else // changed something other than default
            {
                ArrayList <String> newLabs = changeLabels.getLabels();

                plotTitle.setText(newLabs.get(0));

                // Entry 1 is shown as the X label, and whatever is entered there becomes colName.
                colName = newLabs.get(1);

                yAxis.setLabel(newLabs.get(2));
                rowName = newLabs.get(3);

                for(int c = 0; c < numCols; c++)
                {
                    colLabel[c] = newLabs.get(c+4);
                }

                xAxis.layout(); // update the axis layout before changing its label
                xAxis.setLabel(colName); // the x-axis label shows the column name

                for(int r = 0; r < numRows; r++)
                {
                    rowLabel[r] = newLabs.get(r + numCols+4);
                }
            }

            mpStage.close();
            mpStage.show();
            mpStage.setX(chartLocation);

            drawChart();
        }
    }
    
    // keep track of which colorPicker launched this eventHandler
EventHandler <MouseEvent> mouseHandler = new EventHandler<MouseEvent>()
{
    @Override
    public void handle(MouseEvent me)
    {
        Object source = me.getSource();
        pickNum = GridPane.getRowIndex((ColorPicker)source);
    }
};
    
EventHandler <ActionEvent> colorChosen = new EventHandler<ActionEvent>()
{
    @Override
    public void handle(ActionEvent ae)
    {
        // The row is read from the picker itself, so the choice does not depend on mouseHandler
        // having run first.
        pickNum = GridPane.getRowIndex((ColorPicker)ae.getSource());
        // The colour is written into whichever array barColor currently refers to.
        barColor[pickNum] = colPick[pickNum].getValue();
        drawChart();
    }
};
    
} // end class MosaicPlot
