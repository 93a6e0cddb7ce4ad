package org.jalsanor.Statistics.Plots;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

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
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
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
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Dialogs.XYZ_Dialog;
import org.jalsanor.ProbabilityDistributions.R;
import org.jalsanor.Statistics.BiVarStats;
import org.jalsanor.Statistics.QuantStats;
import org.jalsanor.Statistics.UniStat;

/**
 * The ScatterPlot class presents options for scatter plots and "normal
 * probability" plots.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ScatterPlot {

    private Canvas                 plotCanvas, lgCanvas;
    private GraphicsContext        spContext, lgContext;
    private GridPane               plotPane;
    private Stage                  plotStage, custStage;
    private Scene                  spScene;
    private NumberAxis             xAxis, yAxis;
    // Holds the data label for Y while the residual view borrows the y axis, so drawScatter can
    // put the label back when resetY is set.
    private String                 tempYLabel;
    private String                 groupName;
    private String                 origGroupName;
    // The canvas and both axes start at these sizes, and Restore Default returns them to these
    // values.
    private final double           defHeight  = 400.0, defWidth = 600.0;
    private final double           legendWidth = 160.0;
    private double                 screenWidth;
    // X position the plot stage is moved to after every show; it is first computed from the screen
    // width and changes when the legend is toggled.
    private double                 chartLocation;
    private Label                  plotTitle;
    // One record per valid input row; positions 0 and 1 of each record's scores are X and Y, and
    // its group number indexes the color, symbol and label arrays.
    ArrayList<SortDataClass>       wData;
    // Two-column scratch lists (X, Y) that each fitting or output step rebuilds from wData before
    // passing them to BiVarStats or QuantStats.
    ArrayList<String>[]            tData;
    private ArrayList<String>      groupLabel;
    // origGroupLabel is the copy taken by findGroups, so Restore Default can undo label edits made
    // through the Change Title/Labels dialog.
    private ArrayList<String>      origGroupLabel;
    // Number of groups found in the data; it is 1 for normal probability plots and when there is
    // no group column.
    private int                    numGroups;
    private ArrayList<String>      varLabel;
    private WritableImage          snapShot;
    // When true, the next drawScatter or drawResiduals call recomputes the y axis bounds, ticks
    // and format, then clears the flag.
    private boolean                resetY         = false;
    private boolean                normProb;
    private CheckBox               showGrid, showRegLine, showRTOLine, showPolyLine;
    private CheckBox               showLegend, showResid, showQQLine, showDiagLine;
    private CheckBox               showTrendLine, blackLines;
    // Current symbol width and line width in pixels; the customize sliders write to them and every
    // redraw reads them.
    private double                 symbolSize      = 12.0, lineWidth = 1.0;
    // Data ranges used for nice axis bounds and as the X endpoints of fitted lines; reverseAxes
    // swaps the X pair with the Y pair.
    private double                 minX, minY, maxX, maxY;
    private final DefaultColors    defColor        = new DefaultColors();
    // Parallel arrays indexed by group number; the color picker sets both entries of a group to
    // the same color.
    private Color[]                symbolColor, lineColor;
    private String                 xFormat, yFormat;
    private int[]                  symbolType;
    private ColorPicker[]          colPick;
    private NiceNumbers            getNice;
    private ChoiceBox[]            symbolChoice;
    // Group index of the picker or chooser last used, derived from its grid row; customizeChart
    // also uses it as its loop counter.
    private int                    pickNum;
    // The stylesheet is looked up relative to StatsHomework and added to both the plot scene and
    // the customize scene.
    private final String           css             = StatsHomework.class
            .getResource("Plots.css").toExternalForm();
    private StyleClass             myStyles;
    private Change_Labels          changeLabels;
    private Change_Size            changeSize;
    private Change_X               changeX;
    private Change_Y               changeY;
    // Polynomial coefficients for intercept + slope1*x + slope2*x^2 + slope3*x^3 + slope4*x^4, set
    // by setPolyData.
    private double                 intercept = 0.0, slope1 = 0.0, slope2 = 0.0, slope3 = 0.0;
    private double                 slope4 = 0.0;
    // When true, customizeChart offers the polynomial-line checkbox.
    private boolean                polynomial = false;

    // Records which color picker was pressed (row in the pick pane).
    EventHandler<MouseEvent> mouseHandler1 = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            // Row 0 of the pick pane holds the headings, so subtracting 1 from the row gives the
            // group index, for example row 3 gives group 2.
            pickNum = GridPane.getRowIndex((ColorPicker) event.getSource()).intValue() - 1;
        }
    };

    // Records which symbol chooser was pressed (row in the pick pane).
    EventHandler<MouseEvent> mouseHandler2 = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            pickNum = GridPane.getRowIndex((ChoiceBox) event.getSource()).intValue() - 1;
        }
    };

    // Applies the chosen color to the symbols and lines of the picked group.
    EventHandler<ActionEvent> colorChosen = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            // The row is read again here because an action can fire without a preceding mouse
            // press, for example from the keyboard.
            pickNum = GridPane.getRowIndex((ColorPicker) event.getSource()).intValue() - 1;
            // The symbol and the fitted lines of the group take the same chosen color.
            symbolColor[pickNum] = colPick[pickNum].getValue();
            lineColor[pickNum] = colPick[pickNum].getValue();
            // Redraws whichever view is showing, so a color change does not switch the residual
            // view back to the scatter plot.
            if (showResid.isSelected())
                drawResiduals();
            else
                drawScatter();
        }
    };

    // Redraws the plot after a new symbol was chosen.
    EventHandler<ActionEvent> symbolChosen = new EventHandler<ActionEvent>() {
        @Override
        public void handle(ActionEvent event) {
            // insertSymbol reads the chooser's current value on every draw, so redrawing alone
            // applies the new shape.
            if (showResid.isSelected())
                drawResiduals();
            else
                drawScatter();
        }
    };

    // Returns false when the user leaves the XYZ dialog without running the analysis; otherwise it
    // shows the plot and returns true.
    public boolean scatterDialog(DataManager myData, Output output) {
        boolean valid = false;

        XYZ_Dialog myDialog = new XYZ_Dialog();
        myDialog.createDialog(myData);
        myDialog.showMGScatterDiag();
        if (!myDialog.runTheAnalysis())
            return valid;
        // Dialog-driven plots are always ordinary scatter plots (normalPP false), with the
        // grouping variable taken from the dialog.
        showScatterPlot(myDialog.getData(), myDialog.getVarLabels(),
                myDialog.getGroupName(), "Scatter Plot", false, output);

        return true;
    }

    /**
     * Stores the polynomial regression coefficients so that the fitted curve
     * can be drawn on the scatter plot.
     * 
     * @param c0Const The constant term
     * @param c1 Coefficient of the first-order term
     * @param c2 Coefficient of the second-order term
     * @param c3 Coefficient of the third-order term
     * @param c4 Coefficient of the fourth-order term
     */
    public void setPolyData(double c0Const, double c1, double c2, double c3, double c4) {
        // customizeChart reads this flag when it builds its screen, so calling setPolyData before
        // showScatterPlot is what makes the polynomial checkbox appear on the first customize
        // screen.
        polynomial = true;
        intercept = c0Const;
        slope1 = c1;
        slope2 = c2;
        slope3 = c3;
        slope4 = c4;
    }

    /**
     * Shows the scatter plot, or a normal probability plot when requested.
     * 
     * @param origData The currently analysed data.
     * @param plotLabels The labels as entered by the user on the data entry
     *            screen.
     * @param grpName A string containing the name of the grouping variable.
     * @param myTitle A title for the plot itself.
     * @param normalPP Indicates whether this plot is a probability plot.
     * @param output The previously initiated output window.
     */
    public void showScatterPlot(ArrayList<String>[] origData, ArrayList<String> plotLabels,
            String grpName, String myTitle, boolean normalPP, Output output) {

        screenWidth = Screen.getPrimary().getVisualBounds().getMaxX();
        // Example: a visible right edge of 1920 pixels gives 1920/2.0 - 632 = 328 as the plot
        // stage's X position.
        chartLocation = screenWidth/2.0 - 632;
        
        // New stages are created on every call; closeUpShop reads custStage, so it must exist
        // before any close event can fire.
        custStage = new Stage();
        plotStage = new Stage();
        
        myStyles = new StyleClass();
        myStyles.setupDefaultStyle();
        
        // The helper dialogs are kept as fields so that closeUpShop can close them together with
        // the plot.
        changeLabels = new Change_Labels();
        changeSize = new Change_Size();
        changeX = new Change_X();
        changeY = new Change_Y();
        
        // Fresh lists so that records and labels from an earlier call on this object are not
        // carried over.
        wData = new ArrayList<>();
        tData = new ArrayList[2];
        tData[0] = new ArrayList<>();
        tData[1] = new ArrayList<>();
        groupLabel = new ArrayList<>();
        origGroupLabel = new ArrayList<>();
        int i;


        // Create and fill ArrayList, wData, with the values, X, Y, and group name.
        int patients = origData[0].size();
        // Two columns mean X and Y only; a third column holds group names, and any later columns
        // only take part in the blank check.
        int dataSets = origData.length;
        // The ranges come from the full columns before blank records are dropped; they set the
        // first axis bounds and the X span of fitted lines.
        minX = UniStat.Min(origData[0]);    // Get the ranges for the axes.
        minY = UniStat.Min(origData[1]);
        maxX = UniStat.Max(origData[0]);
        maxY = UniStat.Max(origData[1]);
        int nvalid = 0, nGroup = 1;
        boolean validPatient;

        // Skip data records with empty values and copy others to wData.
        for (int pNo = 0; pNo < patients; pNo++) {
            // This local list shadows the tData field and becomes the scores list of one record.
            ArrayList<String> tData = new ArrayList<>();
            validPatient = true;
            for (i = 0; i < dataSets; i++) {
                tData.add(pNo < origData[i].size() ? origData[i].get(pNo) : "");  // a shorter column is blank
                // A blank in any column rejects the whole record, so X, Y and group are always
                // present in kept records.
                if (tData.get(i).equals(""))
                    validPatient = false;
            }

            // After the copy of X and Y is added, a kept record holds dataSets + 2 entries, and
            // the drawing code reads only positions 0 and 1.
            if (validPatient) {
                tData.add(origData[0].get(pNo));// Add for sorting purposes.
                tData.add(origData[1].get(pNo));
                SortDataClass patData;

                // Without a group column every record gets the empty group name; all records start
                // in group 0 until findGroups renumbers them.
                if (dataSets > 2) {
                    patData = new SortDataClass(tData, origData[2].get(pNo), 0);
                } else
                    patData = new SortDataClass(tData, "", 0); // default group for
                                                               // no group.
                wData.add(patData);
                nvalid++;
            }
        }

        varLabel = plotLabels;
        normProb = normalPP;
        groupName = grpName;
        origGroupName = grpName;

        // Groups are only formed for ordinary scatter plots that have a group column; probability
        // plots and two-column data are always one group.
        if (!normProb && origData.length != 2) { // Set up groups as needed.
            findGroups();
        } else {
            numGroups = 1;
        }

        // With several groups each group indexes the full default palettes; symbolType gets six
        // entries set to 1.
        if (numGroups > 1) {
            lineColor = defColor.getColors();
            symbolColor = defColor.getColors();
            symbolType = new int[6];
            for (i = 0; i < 6; i++)
                symbolType[i] = 1;
        } else {
            // With one group the arrays have a single entry, and groupLabel holds one empty label
            // so code that reads groupLabel.get(0) still works.
            lineColor = new Color[1];
            lineColor[0] = defColor.getColors()[0];
            symbolColor = new Color[1];
            symbolColor[0] = defColor.getColors()[0];
            symbolType = new int[1];
            symbolType[0] = 1;
            groupLabel = new ArrayList<>();
            groupLabel.add("");
        }

        // Stops before any window or control is built when there are more groups than default
        // colors.
        if (numGroups > symbolColor.length) { // in case too many to plot.
            new MyDialogs();
            MyDialogs.Msg(1, "Too many groups",
                    "There are more than 10 groups to be plotted."
                            + "  This procedure can plot up to 10 groups.");
            return;
        }

        // -----------------------------------------------------------------
        // Set up various settings that may be modified using the customize
        // screen.
        // -----------------------------------------------------------------
        showRegLine = new CheckBox("Draw Regression Line");
        showRTOLine = new CheckBox("Draw Regression Line Through Origin");
        showPolyLine = new CheckBox("Draw Polynomial Line");
        showGrid = new CheckBox("Display Grid Lines");
        // The grid and legend start on and every other option starts off; because these boxes are
        // fields, their states survive when the customize screen is rebuilt.
        showGrid.setSelected(true);
        showLegend = new CheckBox("Show the Legend");
        showLegend.setSelected(true);
        showResid = new CheckBox("Show the Residual Plot");
        showDiagLine = new CheckBox("Draw a Diagonal Line");
        showQQLine = new CheckBox("Draw a Line Through Q1 and Q3");
        showTrendLine = new CheckBox("Draw a Time Series Line");
        blackLines = new CheckBox("Use black lines");

        // -----------------------------------------------------------------
        // Set up the canvas and the pane on which it will be drawn.
        // -----------------------------------------------------------------
        plotPane = new GridPane();
        // The padding keeps the axes and the legend away from the scroll pane's edge.
        plotPane.setPadding(new Insets(10, 20, 20, 20));
        plotPane.getStyleClass().add("pane");

        plotTitle = new Label(myTitle);
        GridPane.setHalignment(plotTitle, HPos.CENTER);
        plotTitle.setPadding(new Insets(10, 0, 10, 0));
        plotTitle.setStyle(myStyles.getCssTitle());

        // The single NiceNumbers object is reused for both axes; each FindNiceNumbers call
        // replaces its results, so the X values are read before the Y range is computed.
        getNice = new NiceNumbers();
        getNice.FindNiceNumbers(minX, maxX);
        xAxis = new NumberAxis(getNice.getScaleMin(), getNice.getScaleMax(), getNice
                .getScaleInc());
        xFormat = getNice.getNumFormat();
        xAxis.setAutoRanging(false);
        xAxis.setSide(Side.BOTTOM);
        // Fixing the axis length to the canvas width makes xAxis.getDisplayPosition return pixel
        // positions that can be used directly on the canvas.
        xAxis.setMinWidth(defWidth);
        xAxis.setMaxWidth(defWidth);
        xAxis.setLabel(varLabel.get(0));

        // The formatter reads the xFormat field on each call, so assigning a new xFormat changes
        // the tick labels at the next layout.
        xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
            @Override
            public String toString(Number t) {
                return String.format(xFormat, t);
            }
        });

        xAxis.setStyle(myStyles.getCssxAxis());
        xAxis.layout();

        getNice.FindNiceNumbers(minY, maxY);
        yAxis = new NumberAxis(getNice.getScaleMin(), getNice.getScaleMax(), getNice.getScaleInc());
        yAxis.setAutoRanging(false);
        yAxis.setSide(Side.LEFT);
        // The axis height is fixed to the canvas height for the same reason as the x axis width.
        yAxis.setMinHeight(defHeight);
        yAxis.setMaxHeight(defHeight);
        // Keeps at least 75 pixels for the y tick labels and the axis label.
        yAxis.setMinWidth(75);
        yAxis.setLabel(varLabel.get(1));
        // The data label is saved so the residual view can replace the axis label and later
        // restore it.
        tempYLabel = varLabel.get(1);

        yFormat = getNice.getNumFormat();

        yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
            @Override
            public String toString(Number t) {
                return String.format(yFormat, t);
            }
        });

        yAxis.setStyle(myStyles.getCssyAxis());
        yAxis.layout();

        // Plot canvas and legend canvas have the same height, so drawLegend can center its box
        // using the plot canvas height.
        plotCanvas = new Canvas(defWidth, defHeight);
        spContext = plotCanvas.getGraphicsContext2D();

        lgCanvas = new Canvas(legendWidth, defHeight);
        lgContext = lgCanvas.getGraphicsContext2D();

        // Grid layout: title in row 0 across two columns, y axis and canvas in row 1, x axis under
        // the canvas in row 2, and the legend in column 2 of row 1.
        plotPane.add(plotTitle, 0, 0, 2, 1);
        plotPane.add(yAxis, 0, 1);
        plotPane.add(plotCanvas, 1, 1);
        plotPane.add(xAxis, 1, 2);

        // The legend canvas is placed only for several groups; later the legend checkbox adds it
        // or removes it.
        if (numGroups > 1) {
            plotPane.add(lgCanvas, 2, 1);
        }

        // -----------------------------------------------------------------
        // Now create the various buttons, menu bar, and other things.
        // -----------------------------------------------------------------
        ScrollPane scroll = new ScrollPane(plotPane);

        // A single Options menu holds save, copy, customize and close.
        MenuBar menuBar = new MenuBar();
        Menu menu1 = new Menu("Options");

        MenuItem save = new MenuItem("Save Image to a File");
        MenuItem copy = new MenuItem("Copy Image to the ClipBoard");
        MenuItem custom = new MenuItem("Customize the Chart");
        SeparatorMenuItem separator = new SeparatorMenuItem();
        MenuItem close = new MenuItem("Close This Window");

        menu1.getItems().addAll(save, copy, custom, separator, close);
        menuBar.getMenus().add(menu1);

        // Build the horizontal row of buttons.
        Button adjust = new Button("Resize Plot");
        // Each button opens its own helper dialog or output, and each ends by redrawing the plot.
        Button change = new Button("Change Title/Labels");
        Button adjY = new Button("Rescale Y");
        Button adjX = new Button("Rescale X");
        Button outStats = new Button("Output Group Statistics");
        Button changeFonts = new Button("Change Fonts");

        HBox buttons = new HBox(5);
        buttons.setAlignment(Pos.CENTER);
        buttons.setPadding(new Insets(10, 0, 10, 0));
        buttons.getChildren().addAll(adjX, adjY, adjust, change);
        // Group statistics are offered only when there are several groups.
        if (numGroups > 1)
            buttons.getChildren().add(outStats);
        buttons.getChildren().add(changeFonts);

        // Build the master pane for the entire window.
        VBox masterPlotPane = new VBox();
        masterPlotPane.getChildren().addAll(menuBar, scroll, buttons);

        // The scene wraps the menu, the scrolling plot and the button row, with the shared
        // stylesheet applied.
        spScene = new Scene(masterPlotPane);
        spScene.getStylesheets().add(css);

        // ---------------------------------------------------------------------------
        // Set up the events (closing window, making menu selections, etc.).
        //
        // The handlers for the "customize screen" are declared as fields:
        // mouseHandler1, 2 record which color picker and symbol chooser were
        // used; colorChosen and symbolChosen apply the choice.
        // ---------------------------------------------------------------------------

        // First a few methods for closing the windows.
        spScene.setOnKeyReleased(keypress -> {
            // Escape on the plot window closes every window belonging to this plot, not only the
            // plot itself.
            if (keypress.getCode().toString().equals("ESCAPE")) {
                closeUpShop();
            }
        });
        close.setOnAction(event -> {
            closeUpShop();
        });
        plotStage.setOnCloseRequest(windowEvent -> {
            // The close request is consumed so that closeUpShop closes the stage itself after
            // closing the customize window and all helper dialogs.
            windowEvent.consume();
            closeUpShop();
        });

        // Method used to save an image of the plot to a file.
        save.setOnAction(event -> {
            // Only plotPane is captured, so the image holds the title, axes, canvas and legend but
            // not the menu or the buttons.
            snapShot = plotPane.snapshot(new SnapshotParameters(), null);

            // Bring up a file chooser so that a specific disk file can be
            // selected.
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Save Output");

            FileChooser.ExtensionFilter pngFilter = new FileChooser.ExtensionFilter("PNG", "*.png");
            fileChooser.getExtensionFilters().add(pngFilter);

            // A cancelled chooser returns null, and nothing is written.
            File myFile = fileChooser.showSaveDialog(null);
            if (myFile == null)
                return;

            try {
                // ImageIO needs an AWT image, so the JavaFX snapshot is converted with
                // SwingFXUtils before being written as PNG.
                RenderedImage rndImage = SwingFXUtils.fromFXImage(snapShot, null);
                ImageIO.write(rndImage, "png", myFile);
            } catch (IOException ioe) {

            }
        });

        // If copy is clicked, copy an image of the plot to the system's
        // clipboard. User can then paste the image to any application that
        // will accept it.
        copy.setOnAction(event -> {
            // A new snapshot is taken on each copy, so the clipboard gets the plot as it looks
            // now.
            final Clipboard chipBoard = Clipboard.getSystemClipboard();
            final ClipboardContent content = new ClipboardContent();

            snapShot = plotPane.snapshot(new SnapshotParameters(), null);
            content.putImage(snapShot);
            chipBoard.setContent(content);
        });

        // Bring up the screen to customize the plot.
        custom.setOnAction(event -> {

            // A second customize window is not built while one is already showing.
            if (!custStage.isShowing())
                customizeChart();
        });

        // Buttons for rescaling, resizing, relabeling and output.
        adjX.setOnAction(event -> {
            changeX();
        });

        adjY.setOnAction(event -> {
            changeY();
        });

        adjust.setOnAction(event -> {
            changeSize();
        });

        change.setOnAction(event -> {
            changeLabels();
        });

        outStats.setOnAction(event -> {
            // Statistics go to the output window that was passed into showScatterPlot.
            outputCorrStats(output);
        });

        changeFonts.setOnAction(event -> {
            // The font dialog is told whether a legend exists, which is only the case with several
            // groups.
            boolean haslegend = false;
            if (numGroups > 1)
                haslegend = true;
            myStyles.ChangeFonts(haslegend, plotStage);
            // Styles are applied again only when the font dialog reports changes.
            if (myStyles.madeChanges()) {
                plotTitle.setStyle(myStyles.getCssTitle());
                xAxis.setStyle(myStyles.getCssxAxis());
                yAxis.setStyle(myStyles.getCssyAxis());

                xAxis.layout();
                yAxis.layout();
                // Closing and reshowing the stage after restyling is the same refresh sequence
                // used after every layout change in this class.
                plotStage.close();
                plotStage.show();
                if (showResid.isSelected())
                    drawResiduals();
                else
                    drawScatter();
            }
        });

        // Display the on-screen plot to the user.
        plotStage.setScene(spScene);
        // The window title tells the two plot types apart.
        if (normProb)
            plotStage.setTitle("Norm Prob Plot");
        else
            plotStage.setTitle("Scatter Plot");
        plotStage.setResizable(true);
        plotStage.show();
        // The position is set after show, and every later reshow sets it again.
        plotStage.setX(chartLocation);

        // Open the customize screen next to the plot, then draw the plot.
        customizeChart();
        // The order matters: drawScatter calls insertSymbol, which reads the symbol choice boxes
        // that only customizeChart creates.
        drawScatter();
    }

    /**
     * When escape is pressed or the close is clicked, close all of the stages
     * associated with this plot. The purpose is to make sure that all associated
     * Windows and their resources are released.
     */
    private void closeUpShop() {
        // The customize stage is closed only if it is showing; each helper dialog's closeWindow is
        // called without any check.
        if (custStage.isShowing())
            custStage.close();
        myStyles.closeWindow();
        changeLabels.closeWindow();
        changeSize.closeWindow();
        changeX.closeWindow();
        changeY.closeWindow();
        plotStage.close();
    }

    /* 
     * ---------------------------------------------------------------
     *  This section has small methods 
     * ---------------------------------------------------------------
    */
    /**
     * Insert a symbol on the plot
     * 
     * @param context The graphics context on which this is drawn.
     * @param x Relative location to draw this on context (center of symbol)
     * @param y Relative location to draw this on context (center of symbol)
     * @param group Used to determine which symbol is drawn.
     * @param width Width of the symbol 
     */
    private void insertSymbol(GraphicsContext context, double x, double y, int group, double width) {
        // The chooser for this group comes from customizeChart; a name that matches none of the
        // cases falls to the default and draws nothing.
        String symbol = symbolChoice[group].getValue().toString();

        switch (symbol) {
        case "circle":
            // Every shape is centered on (x, y); for example x = 100 with width 12 gives a
            // bounding box from 94 to 106.
            context.fillOval(x - width / 2, y - width / 2, width, width);
            break;
        case "open circle":
            // Outline shapes use a 1-pixel stroke and then restore lineWidth, so lines drawn
            // afterwards keep the width chosen on the slider.
            context.setLineWidth(1.0);
            context.strokeOval(x - width / 2, y - width / 2, width, width);
            context.setLineWidth(lineWidth);
            break;
        case "plus sign":
            // Symbols wider than 17 pixels get a 2-pixel stroke for the plus sign.
            if (width > 17)
                context.setLineWidth(2.0);
            context.strokeLine(x - width / 2, y, x + width / 2, y);
            context.strokeLine(x, y - width / 2, x, y + width / 2);
            break;
        case "square":
            context.fillRect(x - width / 2, y - width / 2, width, width);
            break;
        case "open square":
            context.setLineWidth(1.0);
            context.strokeRect(x - width / 2, y - width / 2, width, width);
            context.setLineWidth(lineWidth);
            break;
        case "diamond":
            // The diamond is two triangles that share the horizontal line through y, one pointing
            // up and one pointing down.
            context.fillPolygon(new double[] {x, x - width / 2, x + width / 2},
                    new double[] {y - width / 2, y, y}, 3);
            context.fillPolygon(new double[] {x, x - width / 2, x + width / 2},
                    new double[] {y + width / 2, y, y}, 3);
            break;
        case "triangle":
            // Canvas y grows downward, so y - width/2 puts the triangle's apex at the top.
            context.fillPolygon(new double[] {x, x - width / 2, x + width / 2},
                    new double[] {y - width / 2, y + width / 2, y + width / 2}, 3);
            break;
        case "open triangle":
            context.setLineWidth(1.0);
            context.strokePolygon(new double[] {x, x - width / 2, x + width / 2},
                    new double[] {y - width / 2, y + width / 2, y + width / 2}, 3);
            context.setLineWidth(lineWidth);
            break;
        case "rounded square":
            // The corner arcs are half the symbol width.
            context.fillRoundRect(x - width / 2, y - width / 2, width, width, width / 2, width / 2);
            break;
        default:
            break;   
        }
    }

    // ===============================================================
    // Draw the plot.
    // ===============================================================
    private void drawScatter() {
        // Layers are painted in this order: grid, per-group regression lines, lines through the
        // origin, then the polynomial, diagonal and quartile lines, then the points, then the
        // legend, so points sit on top of the lines.
        double yVal, yPos, xVal, xPos;
        double yr = 0.0, yd = 0.0, zr = 0.0, zd = 0.0;

        // Set after the residual view or after Restore Default, so the y axis goes back to the
        // data range and the saved data label.
        if (resetY) {
            yAxis.setLabel(tempYLabel);
            getNice.FindNiceNumbers(minY, maxY);
            yAxis.setLowerBound(getNice.getScaleMin());
            yAxis.setUpperBound(getNice.getScaleMax());
            yAxis.setTickUnit(getNice.getScaleInc());
            yFormat = getNice.getNumFormat();

            // A new formatter is installed so the ticks use the yFormat that the y range has just
            // produced.
            yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                @Override
                public String toString(Number t) {
                    return String.format(yFormat, t);
                }
            });
            yAxis.layout();
            resetY = false;
        }

        // assume the y axis is never log.

        spContext.clearRect(0, 0, plotCanvas.getWidth(), plotCanvas.getHeight());

        // The grid starts from the lower bound and steps by the axis tick unit, so it follows any
        // rescaled axis.
        yVal = yAxis.getLowerBound();
        double yInterval = yAxis.getTickUnit();

        if (showGrid.isSelected()) {
            spContext.setLineWidth(1.0);
            spContext.setStroke(Color.SILVER);
            spContext.setLineDashes(5);
            spContext.setLineDashOffset(2.0);
            // The step happens before drawing, so there is no line at the lower bound; for bounds
            // 0 to 10 by 2, lines are drawn at 2, 4, 6, 8 and 10.
            do {
                yVal += yInterval;
                xVal = 0.0;
                xPos = plotCanvas.getWidth();
                yPos = yAxis.getDisplayPosition(yVal);
                spContext.strokeLine(xVal, yPos, xPos, yPos);
            } while (yVal < yAxis.getUpperBound());

            // Dashes are turned off again so the lines that follow are solid.
            spContext.setLineDashes(0);
            spContext.setLineDashOffset(0.0);
        }

        // Each group gets its own least-squares line, fitted only to that group's records.
        if (showRegLine.isSelected()) {
            for (int group = 0; group < numGroups; group++) {
                spContext.setLineWidth(lineWidth);
                spContext.setStroke(lineColor[group]);

                if (blackLines.isSelected())
                    spContext.setStroke(Color.BLACK);
                spContext.setLineDashes(0);
                spContext.setLineDashOffset(0.0);

                // The scratch lists are rebuilt for each group from the records whose group number
                // matches.
                tData[0] = new ArrayList<>();
                tData[1] = new ArrayList<>();
                for (int i = 0; i < wData.size(); i++) {
                    if (wData.get(i).getGroupNum() == group) {
                        tData[0].add(wData.get(i).getScores().get(0).toString());
                        tData[1].add(wData.get(i).getScores().get(1).toString());
                    }
                }

                BiVarStats myStats = new BiVarStats();
                myStats.computeBivar(tData);
                // Every group's line runs from the overall minX to maxX, not from that group's own
                // X range.
                yVal = myStats.getIntercept() + myStats.getSlope() * minX;
                yPos = yAxis.getDisplayPosition(yVal);

                xVal = minX;
                xPos = xAxis.getDisplayPosition(xVal);

                yVal = myStats.getIntercept() + myStats.getSlope() * maxX;
                double yPosEnd = yAxis.getDisplayPosition(yVal);

                xVal = maxX;
                double xPosEnd = xAxis.getDisplayPosition(xVal);

                spContext.strokeLine(xPos, yPos, xPosEnd, yPosEnd);
            }
        }

        // Line through the origin: y = slopeRTO * x for each group, drawn between the same overall
        // X limits.
        if (showRTOLine.isSelected()) {
            for (int group = 0; group < numGroups; group++) {
                spContext.setLineWidth(lineWidth);
                spContext.setStroke(lineColor[group]);

                if (blackLines.isSelected())
                    spContext.setStroke(Color.BLACK);
                spContext.setLineDashes(0);
                spContext.setLineDashOffset(0.0);

                tData[0] = new ArrayList<>();
                tData[1] = new ArrayList<>();
                for (int i = 0; i < wData.size(); i++) {
                    if (wData.get(i).getGroupNum() == group) {
                        tData[0].add(wData.get(i).getScores().get(0).toString());
                        tData[1].add(wData.get(i).getScores().get(1).toString());
                    }
                }

                BiVarStats myStats = new BiVarStats();
                myStats.computeBivar(tData);
                xVal = minX;
                // Example: slopeRTO 1.5 with minX 2 puts the start of the line at y = 3.
                yVal = xVal * myStats.getSlopeRTO();
                yPos = yAxis.getDisplayPosition(yVal);

                xPos = xAxis.getDisplayPosition(xVal);

                xVal = maxX;
                yVal = xVal * myStats.getSlopeRTO();
                double yPosEnd = yAxis.getDisplayPosition(yVal);

                double xPosEnd = xAxis.getDisplayPosition(xVal);

                spContext.strokeLine(xPos, yPos, xPosEnd, yPosEnd);
            }
        }

        // Lines that are not per group use the first group's color, or black when black lines are
        // chosen.
        spContext.setLineWidth(lineWidth);
        spContext.setStroke(lineColor[0]);
        if (blackLines.isSelected())
            spContext.setStroke(Color.BLACK);
        spContext.setLineDashes(0);
        spContext.setLineDashOffset(0.0);

        // The curve is sampled every 0.01 in X; starting at minX - 0.01 makes the first sample
        // land on minX, and for minX 1 and maxX 2 about 101 points are drawn.
        if (showPolyLine.isSelected()) {
            xVal = minX-.01;
            do {
               xVal += .01;
               yVal = intercept + xVal*slope1 + Math.pow(xVal,2)*slope2 + Math.pow(xVal,3)*slope3
                       + Math.pow(xVal,4)*slope4;
               xPos = xAxis.getDisplayPosition(xVal);
               yPos = yAxis.getDisplayPosition(yVal);
               // Each sample is drawn as a zero-length stroked segment, so its round of ink is set
               // by the current line width.
               spContext.strokeLine(xPos, yPos, xPos, yPos);
           } while (xVal < maxX);
        }

        if (showDiagLine.isSelected()) {
            // The diagonal joins the bottom-left and top-right corners of the plotting area in
            // pixels, independent of the data values.
            spContext.strokeLine(0.0, yAxis.getHeight(), xAxis.getWidth(), 0.0);
        }

        // The quartile line uses every record together, without splitting by group.
        if (showQQLine.isSelected()) {
            tData[0] = new ArrayList<>();
            tData[1] = new ArrayList<>();
            for (int i = 0; i < wData.size(); i++) {
                tData[0].add(wData.get(i).getScores().get(0).toString());
                tData[1].add(wData.get(i).getScores().get(1).toString());
            }

            QuantStats qStats = new QuantStats();
            qStats.computeQuants(tData[0]);

            double x1 = qStats.getMin();
            double xQ1 = qStats.getQ1();
            qStats.getQ2();
            double xQ3 = qStats.getQ3();
            double x4 = qStats.getMax();

            // Only Q1 and Q3 are kept from the Y column; the line's X extent comes from the X
            // minimum and maximum.
            qStats.computeQuants(tData[1]);
            double yQ1 = qStats.getQ1();
            qStats.getQ2();
            double yQ3 = qStats.getQ3();

            // Line through the first and third quartiles.
            double z = (yQ3 - yQ1) / (xQ3 - xQ1);
            // Example: X quartiles 2 and 6 and Y quartiles 3 and 11 give slope z = 8/4 = 2 and
            // intercept 11 - 2*6 = -1.
            double zInt = yQ3 - z * xQ3;

            yVal = zInt + z * x1;
            yPos = yAxis.getDisplayPosition(yVal);

            xPos = xAxis.getDisplayPosition(x1);

            yVal = zInt + z * x4;
            double yPosEnd = yAxis.getDisplayPosition(yVal);

            double xPosEnd = xAxis.getDisplayPosition(x4);

            spContext.strokeLine(xPos, yPos, xPosEnd, yPosEnd);
        }


        // Only records whose X and Y both pass UniStat.isValid are plotted.
        for (int i = 0; i < wData.size(); i++) {
            if (UniStat.isValid(wData.get(i).getScores().get(0).toString())
                    && UniStat.isValid(wData.get(i).getScores().get(1).toString())) {
                xVal = UniStat.getDouble(wData.get(i).getScores().get(0).toString());
                xPos = xAxis.getDisplayPosition(xVal);

                yVal = UniStat.getDouble(wData.get(i).getScores().get(1).toString());
                yPos = yAxis.getDisplayPosition(yVal);

                // Fill and stroke follow the record's group number, so filled and outline symbols
                // both take the group color.
                spContext.setFill(symbolColor[wData.get(i).getGroupNum()]);
                spContext.setStroke(lineColor[wData.get(i).getGroupNum()]);

                insertSymbol(spContext, xPos, yPos, wData.get(i).getGroupNum(), symbolSize);

                // The time-series line joins each point to the one before it in wData order; the
                // first record has nothing before it.
                if (showTrendLine.isSelected()) {

                    // Black is set after the symbol has been drawn, so only the connecting line
                    // turns black.
                    if (blackLines.isSelected())
                        spContext.setStroke(Color.BLACK);
                    if (i > 0) {
                        double xPrev = xAxis.getDisplayPosition(UniStat.getDouble(wData.get(i - 1)
                                .getScores().get(0).toString()));
                        double yPrev = yAxis.getDisplayPosition(UniStat.getDouble(wData.get(i - 1)
                                .getScores().get(1).toString()));
                        spContext.strokeLine(xPrev, yPrev, xPos, yPos);
                    }
                }
            }
        }
 
        // The legend is redrawn with every plot when several groups exist and the legend is
        // switched on.
        if (numGroups > 1 && showLegend.isSelected())
            drawLegend();
    }

    /**
     * Draw a legend as needed.
     */
    private void drawLegend() {
        double x1, y1, x2, y2;

        // The legend canvas is cleared in full before the box is drawn again.
        lgContext.clearRect(0, 0, legendWidth, plotCanvas.getHeight());

        double lineHeight = 30;
        // Rows are 30 pixels tall plus 20 pixels of margin; for example, 3 groups give a 110-pixel
        // box centered on a 400-pixel canvas, from y = 145 to y = 255.
        double legendHeight = lineHeight * numGroups + 1.0 * 20.0;
        x1 = 10.0;
        y1 = plotCanvas.getHeight()/2 - legendHeight/2;
        x2 = legendWidth - 1.0;
        y2 = y1 + legendHeight;

        lgContext.setStroke(Color.BLACK);
        lgContext.setFill(Color.BLACK);
        lgContext.setLineDashes(0.0);
        lgContext.setLineWidth(1.0);
        lgContext.setFont(myStyles.getTitleFont());
        // The grouping variable's name is written 12 pixels above the box.
        lgContext.fillText(groupName, x1, y1 - 12.0);

        // The four sides of the box are stroked one at a time.
        lgContext.strokeLine(x1, y1, x1, y2);
        lgContext.strokeLine(x1, y1, x2, y1);
        lgContext.strokeLine(x2, y1, x2, y2);
        lgContext.strokeLine(x1, y2, x2, y2);

        // The first row's baseline sits one row height below the top of the box.
        double lineY = y1 + lineHeight;
        for (int i = 0; i < numGroups; i++) {
            lgContext.setFill(lineColor[i]);
            lgContext.setStroke(lineColor[i]);

            lgContext.setLineWidth(2.0);
            // A short 2-pixel line in the group color shows the group's line style next to its
            // symbol.
            lgContext.strokeLine(x1 + 10.0, lineY - 5.0, x1 + 35.0, lineY - 5.0);

            // The symbol is drawn at a fixed 15 pixels in the middle of the line sample, whatever
            // the plot's symbol size.
            insertSymbol(lgContext, x1 + 22.5, lineY - 5.0, i, 15.0);

            lgContext.setStroke(Color.BLACK);
            lgContext.setFill(Color.BLACK);
            lgContext.setFont(myStyles.getLegendElementFont());
            // The group label is written in black to the right of the sample.
            lgContext.fillText(groupLabel.get(i), x1 + 30.0 + 10.0, lineY);    // Text for line

            lineY += lineHeight;
        }
    }

    /**
     * Draw and plot a residual plot. The original plot will be overwritten and
     * redrawn.
     */
    private void drawResiduals() {
        double x, y;
        double yVal, yPos, xVal, xPos;
        double yr = 0.0, yd = 0.0, zr = 0.0, zd = 0.0;

        // The residual view fully replaces what drawScatter painted on the canvas.
        spContext.clearRect(0, 0, plotCanvas.getWidth(), plotCanvas.getHeight());

        // All records are pooled into one regression; the residual option is offered only when
        // there is one group.
        tData[0] = new ArrayList<>();
        tData[1] = new ArrayList<>();
        for (int i = 0; i < wData.size(); i++) {
            tData[0].add(wData.get(i).getScores().get(0).toString());
            tData[1].add(wData.get(i).getScores().get(1).toString());
        }

        BiVarStats myStats = new BiVarStats();
        myStats.computeBivar(tData);

        if (resetY) {
            // The data label is kept in tempYLabel unless the axis already shows the residual
            // label.
            if (yAxis.getLabel() != "Residual")
                tempYLabel = yAxis.getLabel();
            yAxis.setLabel("Residual");

            // The y axis gets nice bounds for the range of the residuals instead of the Y data.
            getNice.FindNiceNumbers(myStats.getMinResidual(), myStats.getMaxResidual());

            double limitUp, limitDown, limitInterval;

            limitInterval = getNice.getScaleInc();
            limitDown = getNice.getScaleMin();
            // A residual that falls exactly on a nice bound gets one more tick of room; for
            // example, minimum residual -2.0 with nice minimum -2 and step 1 gives a lower bound
            // of -3.
            if (limitDown == myStats.getMinResidual())
                limitDown -= limitInterval;
            limitUp = getNice.getScaleMax();
            if (limitUp == myStats.getMaxResidual())
                limitUp += limitInterval;

            yAxis.setLowerBound(limitDown);
            yAxis.setUpperBound(limitUp);
            yAxis.setTickUnit(limitInterval);
            yFormat = getNice.getNumFormat();

            yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
                @Override
                public String toString(Number t) {
                    return String.format(yFormat, t);
                }
            });
            yAxis.layout();
            resetY = false;
        }

        // assume the y axis is never log.

        yVal = yAxis.getLowerBound();
        double yInterval = yAxis.getTickUnit();

        if (showGrid.isSelected()) {
            spContext.setLineWidth(1.0);
            spContext.setStroke(Color.SILVER);
            spContext.setLineDashes(5);
            spContext.setLineDashOffset(2.0);
            do {
                yVal += yInterval;
                xVal = 0.0;
                xPos = plotCanvas.getWidth();
                yPos = yAxis.getDisplayPosition(yVal);
                spContext.strokeLine(xVal, yPos, xPos, yPos);
            } while (yVal < yAxis.getUpperBound());
            // With the grid shown, a solid black line also marks residual zero.
            xVal = 0.0;
            xPos = plotCanvas.getWidth();
            yPos = yAxis.getDisplayPosition(0.0);

            spContext.setStroke(Color.BLACK);
            spContext.strokeLine(xVal, yPos, xPos, yPos);
        }

        spContext.setLineDashes(0);
        spContext.setLineDashOffset(0.0);

        // tData was filled from wData in the same order, so index i refers to the same record in
        // both lists.
        for (int i = 0; i < tData[0].size(); i++) {
            if (UniStat.isValid(tData[0].get(i)) && UniStat.isValid(tData[1].get(i))) {
                xVal = UniStat.getDouble(tData[0].get(i));
                xPos = xAxis.getDisplayPosition(xVal);

                x = UniStat.getDouble(tData[0].get(i));
                y = UniStat.getDouble(tData[1].get(i));
                // Residual = observed Y minus fitted Y; with intercept 1 and slope 2, the point
                // (3, 8) is fitted at 7 and plotted at residual 1.
                yr = myStats.getIntercept() + myStats.getSlope() * x;
                yd = y - yr;

                yPos = yAxis.getDisplayPosition(yd);

                // All residual symbols use the first color.
                spContext.setFill(symbolColor[0]);
                spContext.setStroke(symbolColor[0]);

                insertSymbol(spContext, xPos, yPos, wData.get(i).getGroupNum(), symbolSize);
            }
        }
    }

    // ===============================================================
    // ** Method to customize the chart.
    // ===============================================================
    private void customizeChart() {
        // The whole screen is built again on each call, and custStage is replaced with a new
        // stage.
        Label title = new Label("Customize the Scatter Plot");
        if (normProb) title.setText("Customize the Normal Prob Plot");
        title.getStyleClass().add("dialogTitle");
        HBox titleBox = new HBox();
        titleBox.setAlignment(Pos.CENTER);
        titleBox.getChildren().add(title);

        // First item to modify will be the plot colors.
        VBox screen = new VBox(10);
        screen.setAlignment(Pos.TOP_LEFT);
        screen.setPadding(new Insets(10, 10, 10, 10));
        screen.setMinWidth(320);

        Separator sep1 = new Separator();
        screen.getChildren().addAll(titleBox, sep1);

        // Create small grid pane to hold group name, color picker,
        // and symbol choice box.
        Separator sep2 = new Separator();
        GridPane pickPane = new GridPane();
        pickPane.setHgap(5.0);
        pickPane.setVgap(5.0);

        Label changeColors = new Label("Change colors:");
        Label changeSym = new Label("Change symbol:");
        pickPane.add(changeColors, 0, 0, 2, 1);
        pickPane.add(changeSym, 2, 0, 1, 1);

        // One label, picker and chooser per group; the chooser array is allocated with 9 slots.
        Label[] myLabels = new Label[numGroups];
        colPick = new ColorPicker[numGroups];
        symbolChoice = new ChoiceBox[9];

        // Set up the combo boxes with the list of symbol types.
        ObservableList<String> options = FXCollections.observableArrayList("circle",
                "open circle", "plus sign", "square", "open square", "diamond", "triangle",
                "open triangle", "rounded square");
        int row = 1;
        // The pickNum field is the loop counter, and grid rows start at 1 below the headings,
        // which is why the handlers subtract 1 from the row.
        for (pickNum = 0; pickNum < numGroups; pickNum++) {
            myLabels[pickNum] = new Label(groupLabel.get(pickNum));
            // Each picker starts at the group's current symbol color.
            colPick[pickNum] = new ColorPicker(symbolColor[pickNum]);
            symbolChoice[pickNum] = new ChoiceBox<>(FXCollections.observableArrayList(options));
            // Every chooser starts at circle, so reopening this screen sets all symbols back to
            // circles at the next redraw.
            symbolChoice[pickNum].setValue("circle");

            symbolChoice[pickNum].setOnMousePressed(mouseHandler2);
            symbolChoice[pickNum].setOnAction(symbolChosen);

            pickPane.add(myLabels[pickNum], 0, row);
            pickPane.add(colPick[pickNum], 1, row);
            pickPane.add(symbolChoice[pickNum], 2, row++);

            colPick[pickNum].setOnMousePressed(mouseHandler1);
            colPick[pickNum].setOnAction(colorChosen);

        }

        ScrollPane scrollPick = new ScrollPane(pickPane);
        // The scroll pane limits the picker list to 200 pixels of height.
        scrollPick.setMaxHeight(200);

        Separator sep3 = new Separator();
        screen.getChildren().addAll(scrollPick, sep3);

        // Now create the check boxes on screen:
        CheckBox reverseXY = new CheckBox("Reverse Variables");
        Separator sep4 = new Separator();

        // The checkbox fields are reused here; JavaFX moves a node to its newest parent, and their
        // selected states carry over.
        screen.getChildren().addAll(blackLines, sep2, showGrid);
        // Probability plots get the diagonal and quartile lines; scatter plots get the regression
        // lines, the polynomial line if coefficients were set, and either the legend (several
        // groups) or the residual and time-series options (one group).
        if (!normProb) {
            screen.getChildren().addAll(reverseXY, showRegLine, showRTOLine);
            if (polynomial)
                screen.getChildren().add(showPolyLine);
            if (numGroups > 1) {
                screen.getChildren().addAll(showLegend);
            } else {
                screen.getChildren().addAll(showResid, showTrendLine);
            }
        } else {
            screen.getChildren().addAll(reverseXY, showDiagLine, showQQLine);
        }

        screen.getChildren().addAll(pickPane, sep4);

        // Now the items for changing symbol and line size and width.
        Label symSizeL = new Label("Symbol Size:");
        Slider symSize = new Slider();
        // Symbol size runs from 8 to 24 pixels in steps of 1 and starts at the current size.
        symSize.setMin(8);
        symSize.setMax(24);
        symSize.setValue(symbolSize);
        symSize.setShowTickMarks(true);
        symSize.setShowTickLabels(true);
        symSize.setMajorTickUnit(1.0);
        symSize.setBlockIncrement(1.0);
        symSize.setMinorTickCount(1);
        symSize.setSnapToTicks(true);

        Label lineSizeL = new Label("Line Width:");
        Slider lineWidthS = new Slider();
        // Line width runs from 1 to 6 in steps of 0.5.
        lineWidthS.setMin(1);
        lineWidthS.setMax(6);
        lineWidthS.setValue(lineWidth);
        lineWidthS.setShowTickMarks(true);
        lineWidthS.setShowTickLabels(true);
        lineWidthS.setMajorTickUnit(0.5);
        lineWidthS.setBlockIncrement(0.5);
        lineWidthS.setMinorTickCount(2);
        lineWidthS.setSnapToTicks(true);

        Separator sep5 = new Separator();
        screen.getChildren().addAll(symSizeL, symSize, lineSizeL, lineWidthS, sep5);

        // Now add some buttons on the bottom of the screen.
        Separator sep6 = new Separator();
        screen.getChildren().add(sep6);

        HBox buttonBox = new HBox(10);
        Button restore = new Button("Restore Default");
        Button close = new Button("Close");

        buttonBox.setAlignment(Pos.CENTER);
        buttonBox.setPadding(new Insets(10, 5, 10, 5));
        buttonBox.getChildren().addAll(restore, close);
        screen.getChildren().add(buttonBox);

        Scene custScene = new Scene(screen);
        custScene.getStylesheets().add(css);

        // The stage is replaced, so custStage always refers to the latest customize window.
        custStage = new Stage();
        custStage.setTitle("Customize Chart");
        custStage.setScene(custScene);

        custStage.show();
        // The window opens 10 pixels to the right of the plot stage.
        custStage.setX(plotStage.getX() + plotStage.getWidth() + 10);

        // =================================================================
        // Set up the events needed to handle use of the controls.
        // =================================================================
        close.setOnAction(event -> {
            custStage.close();
        });

        restore.setOnAction(event -> {
            // Reversed axes are swapped back first, so the ranges, scores and labels are in their
            // first orientation before the axes are recomputed below.
            if (reverseXY.isSelected()) {
                reverseAxes();
                reverseXY.setSelected(false);
            }

            // Colors go back to the defaults; the pickers on this screen keep the values they
            // show.
            lineColor = defColor.getColors();
            symbolColor = defColor.getColors();

            for (int i = 0; i < symbolType.length; i++) {
                symbolType[i] = 1;
            }

            symbolSize = 12.0;
            // Setting the slider also fires its listener, which redraws with the default size.
            symSize.setValue(symbolSize);

            lineWidth = 1.0;
            lineWidthS.setValue(lineWidth);

            showRegLine.setSelected(false);
            showRegLine.setDisable(false);
            showRTOLine.setSelected(false);
            showRTOLine.setDisable(false);
            showTrendLine.setSelected(false);
            showTrendLine.setDisable(false);
            showResid.setSelected(false);
            showPolyLine.setSelected(false);
            blackLines.setSelected(false);
            showGrid.setSelected(true);
            reverseXY.setDisable(false);
            showLegend.setSelected(true);

            // Makes the next redraw recompute the y axis from the data range.
            resetY = true;

            // The canvas returns to its default size to match the axes reset below.
            plotCanvas.setWidth(defWidth);
            plotCanvas.setHeight(defHeight);

            myStyles.setupDefaultStyle();
            plotTitle.setText("Scatter Plot");
            plotTitle.setStyle(myStyles.getCssTitle());
            
            xAxis.setMinWidth(defWidth);
            xAxis.setMaxWidth(defWidth);
            // The x axis bounds are recomputed from the data range with the shared NiceNumbers
            // object.
            getNice.FindNiceNumbers(minX, maxX);
            xAxis.setLowerBound(getNice.getScaleMin());
            xAxis.setUpperBound(getNice.getScaleMax());
            xAxis.setTickUnit(getNice.getScaleInc());
            xAxis.setLabel(varLabel.get(0));
            
            xAxis.setStyle(myStyles.getCssxAxis());
            xAxis.layout();

            yAxis.setMinHeight(defHeight);
            yAxis.setMaxHeight(defHeight);
            getNice.FindNiceNumbers(minY, maxY);
            yAxis.setLowerBound(getNice.getScaleMin());
            yAxis.setUpperBound(getNice.getScaleMax());
            yAxis.setTickUnit(getNice.getScaleInc());
            yAxis.setLabel(varLabel.get(1));
            tempYLabel = varLabel.get(1);
            
            yAxis.setStyle(myStyles.getCssyAxis());
            yAxis.layout();
 
            groupName = origGroupName;

            // A copy is made so that later edits to groupLabel leave the saved original untouched.
            groupLabel = new ArrayList<>(origGroupLabel);
            
            // ========================================================
            // Refresh the plot's new values.
            // ========================================================

            plotStage.close();
            // The stage is shown again and moved back into place, then the customize window is
            // placed next to it.
            plotStage.show();
            plotStage.setX(chartLocation);

            custStage.setX(plotStage.getX() + plotStage.getWidth() + 10);
            
            // Residual mode was switched off above, so the scatter view is drawn.
            drawScatter();
        });

        reverseXY.setOnAction(event -> { 
            reverseAxes();
        });

        showLegend.setOnAction(event -> {
            // The legend canvas is added or removed, and the stage offset changes to match; for a
            // 1920-pixel screen that is 342 with the legend and 422 without.
            if (showLegend.isSelected()) {
                plotPane.add(lgCanvas, 2, 1);
                chartLocation = (screenWidth/2 - 618);  
            } else {
                plotPane.getChildren().remove(lgCanvas);
                chartLocation = (screenWidth/2 - 538);
            }

            plotStage.close();
            plotStage.show();
            drawScatter();
            plotStage.setX(chartLocation);
            custStage.setX(plotStage.getX() + plotStage.getWidth() + 10);

        });

        showResid.setOnAction(event -> {
            // Residual mode disables the fitted-line, time-series and reverse options and sets
            // resetY so drawResiduals rescales the y axis to the residuals.
            if (showResid.isSelected()) {
                resetY = true;

                showRegLine.setSelected(false);
                showRegLine.setDisable(true);
                showRTOLine.setSelected(false);
                showRTOLine.setDisable(true);
                showTrendLine.setSelected(false);
                showTrendLine.setDisable(true);
                reverseXY.setDisable(true);

                plotTitle.setText("Residual Plot");
                drawResiduals();
            } else {
                // Leaving residual mode sets resetY again, so drawScatter restores the data y
                // range and label.
                resetY = true;
                showRegLine.setDisable(false);
                showRTOLine.setDisable(false);
                reverseXY.setDisable(false);
                showTrendLine.setDisable(false);
                plotTitle.setText("Scatter Plot");
                drawScatter();
            }

        });

        // Escape here closes only the customize window.
        custScene.setOnKeyReleased(keypress -> {
            if (keypress.getCode().toString().equals("ESCAPE")) {
                custStage.close();
            }
        });

        // These line options redraw the scatter view; showRegLine and showRTOLine are disabled
        // while residuals are shown.
        showRegLine.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                drawScatter();
            }
        });

        showPolyLine.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                drawScatter();
            }
        });

        showRTOLine.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                drawScatter();
            }
        });

        // The grid can be toggled in either view, so this handler redraws whichever view is
        // active.
        showGrid.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (showResid.isSelected())
                    drawResiduals();
                else
                    drawScatter();
            }
        });

        showTrendLine.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // checkTimeSeries runs only when the box has just been checked outside residual
                // mode; duplicate X values or residual mode clear the box again.
                if (showTrendLine.isSelected() && !showResid.isSelected()
                        && !checkTimeSeries()) {
                    drawScatter();
                } else {
                    showTrendLine.setSelected(false);
                    if (!showResid.isSelected())
                        drawScatter();
                }
            }
        });

        showDiagLine.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                drawScatter();
            }
        });

        showQQLine.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                drawScatter();
            }
        });

        blackLines.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (showResid.isSelected())
                    drawResiduals();
                else
                    drawScatter();
            }
        });

        // The listener fires on every value change, including setValue calls from Restore Default.
        symSize.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov, Number oldNum, Number newNum) {
                symbolSize = newNum.doubleValue();
                if (showResid.isSelected())
                    drawResiduals();
                else
                    drawScatter();
            }
        });

        lineWidthS.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> ov, Number oldNum, Number newNum) {
                // A new line width applies to fitted lines, trend lines and legend samples at the
                // next redraw.
                lineWidth = newNum.doubleValue();
                if (showResid.isSelected())
                    drawResiduals();
                else
                    drawScatter();
            }
        });

    }

    private void changeX() {
        // The dialog receives the current axis, its format, the data range and the owner stage;
        // madeChanges is read once showDialog returns.
        changeX.changeX(xAxis, xFormat, minX, maxX, plotStage);
        changeX.showDialog();
        
        if (changeX.madeChanges()) {
            // The returned axis and format replace the fields, and the redraw then uses the new
            // bounds.
            xAxis = changeX.getXAxis();
            xFormat = changeX.getXFormat();
            plotStage.close();
            plotStage.show();
            plotStage.setX(chartLocation);

            if (showResid.isSelected())
                drawResiduals();
            else
                drawScatter();
        }
    }

    private void changeY() {
        // Same sequence as changeX, applied to the y axis and yFormat.
        changeY.changeY(yAxis, yFormat, minY, maxY, plotStage);
        changeY.showDialog();
        
        if (changeY.madeChanges()) {
            yAxis = changeY.getYAxis();
            yFormat = changeY.getYFormat();
            plotStage.close();
            plotStage.show();
            plotStage.setX(chartLocation);

            if (showResid.isSelected())
                drawResiduals();
            else
                drawScatter();
        }
    }

    private void changeSize() {
        // The dialog receives both axes, the canvas and the default sizes; any new axes and canvas
        // it returns become the fields used for drawing.
        changeSize.changeSize(xAxis, yAxis, plotCanvas, plotStage, defWidth, defHeight);
        changeSize.showDialog();

        if (changeSize.madeChanges()) {
            yAxis = changeSize.getYAxisN();
            xAxis = changeSize.getXAxisN();
            plotCanvas = changeSize.getCanvas();
            plotStage.close();
            plotStage.show();
            plotStage.setX(chartLocation);

            if (showResid.isSelected())
                drawResiduals();
            else
                drawScatter();
            // The customize window is moved again because the plot stage may now be wider.
            custStage.setX(plotStage.getX() + plotStage.getWidth() + 10);
            
        }
    }

    private void changeLabels() {
        // Prompts and default values are parallel lists: title, X label, Y label, then with groups
        // the grouping name and one entry per group; for 3 groups that makes 7 entries.
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> defaults = new ArrayList<>();
        
        // Gather the titles and labels on the plot.
        labels.add("Plot/chart title: ");
        defaults.add(plotTitle.getText());
        labels.add("Label for X: ");
        defaults.add(xAxis.getLabel());
        labels.add("Label for Y: ");
        defaults.add(yAxis.getLabel());
        if (numGroups > 1) {
            labels.add("Grouping variable: ");
            defaults.add(groupName);
   
            for (int i=0; i<numGroups; i++) {
                labels.add("Group #"+(i+1)+": ");
                defaults.add(groupLabel.get(i));
            }
        }
         
        changeLabels.changeLabels(labels, defaults, plotStage);
        changeLabels.showDialog();

        if (changeLabels.madeChanges()) {
            // Restoring defaults goes back to the entered labels and runs findGroups again, which
            // sorts wData once more and rebuilds groupLabel from the data.
            if (changeLabels.restoreDefaults()) {
                xAxis.setLabel(varLabel.get(0));
                yAxis.setLabel(varLabel.get(1));
                plotTitle.setText("Scatter Plot");
                groupName = origGroupName;
                
                findGroups();
            } else {
                // The returned list keeps the prompt order, so group i's label is at position 4 +
                // i.
                ArrayList <String> newLabels = changeLabels.getLabels();
                plotTitle.setText(newLabels.get(0));
                xAxis.setLabel(newLabels.get(1));
                yAxis.setLabel(newLabels.get(2));
                if (numGroups > 1) {
                    groupName = newLabels.get(3);
                    for(int i=0; i<numGroups; i++) {
                        groupLabel.set(i, newLabels.get(4+i));
                    }
                }
            }
            
            plotStage.close();
            plotStage.show();
            plotStage.setX(chartLocation);
            
            if (showResid.isSelected())
                drawResiduals();
            else
                drawScatter();
        }
    }

    /**
     * Switch current samples between variables X and Y. Original data values
     * will not be affected; only values in the plot will be changed.
     */
    private void reverseAxes() {
        double xLow, xHigh, xInc;
        double yLow, yHigh, yInc;

        // Labels, ranges, axis bounds, tick units, formats and stored scores are all swapped, so
        // calling this twice restores the first state.
        String tempLabel = yAxis.getLabel();
        yAxis.setLabel(xAxis.getLabel());
        xAxis.setLabel(tempLabel);

        double tempMin = minX, tempMax = maxX;
        minX = minY; maxX = maxY;
        minY = tempMin; maxY = tempMax;

        // The bounds are read crosswise before either axis is changed; for example, x 0 to 50 by
        // 10 and y 0 to 8 by 2 become x 0 to 8 by 2 and y 0 to 50 by 10.
        xLow = yAxis.getLowerBound();
        yLow = xAxis.getLowerBound();
        xHigh = yAxis.getUpperBound();
        yHigh = xAxis.getUpperBound();
        xInc = yAxis.getTickUnit();
        yInc = xAxis.getTickUnit();
        
        // yFormat is saved before it is overwritten, so it can become xFormat.
        String format = yFormat;

        yAxis.setLowerBound(yLow);
        yAxis.setUpperBound(yHigh);
        yAxis.setTickUnit(yInc);
        yFormat = xFormat;

        // New formatters are installed so each axis formats with its swapped format field.
        yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
            @Override
            public String toString(Number t) {
                return String.format(yFormat, t);
            }
        });
        
        xAxis.setLowerBound(xLow);
        xAxis.setUpperBound(xHigh);
        xAxis.setTickUnit(xInc);

        xFormat = format;
        xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
            @Override
            public String toString(Number t) {
                return String.format(xFormat, t);
            }
        });
        
        // Positions 0 and 1 of each record are swapped, so every drawing and fitting step sees the
        // reversed variables.
        for (int i = 0; i < wData.size(); i++) {
            String temp = wData.get(i).getScores().get(1).toString();
            wData.get(i).setScores(1, wData.get(i).getScores().get(0).toString());
            wData.get(i).setScores(0, temp);
        }

        plotStage.close();
        plotStage.show();
        plotStage.setX(chartLocation);

        if (showResid.isSelected())
            drawResiduals();
        else
            drawScatter();
    }

    /**
     * When multiple groups are supplied, sort the data array and set up
     * ArrayList labels for the group codes that can later be used in plotting
     * data.
     */
    private void findGroups() {
        // The records are sorted by the comparator before group labels are collected.
        Collections.sort(wData, SortDataClass.compareStringKey1);

        groupLabel = new ArrayList<>();

        String grp;
        // Reads the first record, so at least one valid record is required.
        grp = wData.get(0).getGroupName();
        groupLabel.add(wData.get(0).getGroupName());
        numGroups = 1;
        // A new group is counted each time a record's name differs from the one before it; after
        // the sort, names B, B, A, A would give two groups.
        for (int i = 1; i < wData.size(); i++) {
            if (!wData.get(i).getGroupName().equals(grp)) {
                groupLabel.add(wData.get(i).getGroupName());

                grp = wData.get(i).getGroupName();
                numGroups++;
            }
        }

        // Now set group numbers so they match label numbers.
        for (int i = 0; i < wData.size(); i++) {
            // Each record's group number becomes the index of its name in groupLabel, which links
            // records to colors, symbols and legend rows.
            for (int j = 0; j < groupLabel.size(); j++) {
                if (wData.get(i).getGroupName().equals(groupLabel.get(j))) {
                    wData.get(i).setGroupNum(j);
                }
            }
        }

        for (int i = 0; i < wData.size(); i++) {
            for (int j = 0; j < groupLabel.size(); j++) {
                if (wData.get(i).equals(groupLabel.get(j))) {
                }
            }
        }

        // The labels are saved as the originals for Restore Default.
        origGroupLabel = new ArrayList<>(groupLabel);
    }

    /**
     * When "show time series" is selected, check the data and be sure that
     * there is only one value per value of X.<br>
     * In time series, X is considered to be a date or sequence number and Y the
     * series value.
     * 
     * @return boolean which is true when the data appears to be invalid.
     */
    private boolean checkTimeSeries() {
        boolean problem = false;

        // Every pair of records is compared, so the cost grows with the square of the record
        // count.
        for (int i = 0; i < wData.size() - 1; i++)
            for (int j = i + 1; j < wData.size(); j++) {
                // X values are compared as text, so 1 and 1.0 count as different X values.
                if (wData.get(i).getScores().get(0).toString()
                        .equals(wData.get(j).getScores().get(0).toString())) {
                    problem = true;
                }
            }

        // The message is shown once, however many duplicates were found.
        if (problem) {
            new MyDialogs();
            MyDialogs.Msg(2, "Time Series Problem",
                    "You must have only one Y value for each " + "X value in a time-series plot.");
        }

        return problem;
    }

    /**
     * Output the various correlation and regression statistics computed for each
     * group.
     * 
     * @param output The output window to write to.
     */
    private void outputCorrStats(Output output) {
        int row, col, i;
        String T1;

        output.initOutput();
        T1 = "";
        output.centerText(1, "Correlation and Regression Statistics");

        // Text starts at row 3; each group's header is indented 2 columns less than its
        // statistics.
        row = 3;
        col = 3;
        double tVal, rVal, rPrb, slp, intcpt;

        for (i = 0; i < numGroups; i++) {
            T1 = groupName + " = " + groupLabel.get(i);
            output.insertText(row++, col - 2, T1);
            row++;

            // Each group's statistics use only the records with that group number.
            tData[0] = new ArrayList<>();
            tData[1] = new ArrayList<>();
            for (int j = 0; j < wData.size(); j++) {
                if (wData.get(j).getGroupNum() == i) {
                    tData[0].add(wData.get(j).getScores().get(0).toString());
                    tData[1].add(wData.get(j).getScores().get(1).toString());
                }
            }

            BiVarStats myStats = new BiVarStats();
            myStats.computeBivar(tData);

            rVal = 0.0;
            intcpt = 0.0;
            // With the origin line selected, the slope is the through-origin slope and the
            // intercept stays 0, which changes the printed equation form.
            if (showRTOLine.isSelected()) {
                slp = myStats.getSlopeRTO();
            } else {
                slp = myStats.getSlope();
                intcpt = myStats.getIntercept();

            }
            rVal = myStats.getCorr();
            // tVal is the group's record count minus 2; for 12 records it is 10, and it prints as
            // r(10).
            tVal = tData[0].size() - 2.0;
            R tDist = new R(tVal);
            rPrb = tDist.getTwoTails(tVal, rVal);

            // Example with the full line: "Regression Equation: Y' = 1.2500 + (0.5000)X", using
            // the entered variable labels.
            if (showRTOLine.isSelected())
                T1 = String.format("Regression Equation: %1s' = (%1.4f)%1s",
                        varLabel.get(1), slp, varLabel.get(0));
            else
                T1 = String.format("Regression Equation: %1s' = %1.4f + " + "(%1.4f)%1s",
                        varLabel.get(1), intcpt, slp, varLabel.get(0));
            output.insertText(row++, col, T1);
            row++;

            // The correlation is printed with four decimals alongside the two-tailed probability.
            T1 = String.format("Correlation: r(%1.0f) = %1.4f, p(2-tailed) = %1.4f", tVal, rVal,
                    rPrb);
            output.insertText(row++, col, T1);
            row++;
        }

        // A horizontal line is drawn under the last used row, and the buffer is then sent out.
        output.drawHLine(output.getRowsUsed() + 1, 0, 79);
        output.outputBuffer();
    }
}
