/*
 * Opens a JavaFX window that plots a chi-square density curve for a chosen df. It lets the user
 * shade the cumulative or tail area beyond an entered value, or find the value that cuts off a
 * given proportion. showChiSqrDistribution builds the axes, canvas, menus and options panel, wires
 * every handler, shows the stage and draws the bare curve. Handlers route to SetupAreaA (value to
 * area) or SetupAreaB (proportion to value). Each fills the shared fields startScore, endScore,
 * dispStart, dispEnd and fillArea, and then calls drawChiDist, which reads them to paint. The x
 * range comes from cMax, and the y range comes from getMaxPdf scanning up to cMax, so cMax must be
 * recomputed before getMaxPdf whenever df changes.
 */
package org.jalsanor.ProbabilityDistributions.IllustrateDistribution;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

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
import javafx.scene.control.TextField;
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

import javax.imageio.ImageIO;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.ProbabilityDistributions.ChiSquare;
import org.jalsanor.Statistics.Plots.Change_Labels;
import org.jalsanor.Statistics.Plots.Change_Size;
import org.jalsanor.Statistics.Plots.Change_X;
import org.jalsanor.Statistics.Plots.NiceNumbers;
import org.jalsanor.Statistics.Plots.StyleClass;

/**
 * Keeps all plot state in fields shared by the handlers, the two setup methods and drawChiDist.
 * showChiSqrDistribution must run first, because it creates every control, axis and dialog helper
 * that the other methods touch.
 */
public class IllustrateChiSquare {

    /**
     * Lower x limit for drawing, shading and the density scan. The curve starts at 0.2 plus one
     * step rather than at 0, which keeps the df = 1 density finite, since that density grows
     * without bound toward 0.
     */
    private double cMin = 0.2;
    /**
     * Upper x limit for the curve and for tail shading. It stays 0.0 until showChiSqrDistribution
     * sets it to the quantile at 1 - minP.
     */
    private double cMax = 0.0;
    /**
     * Largest sampled density divided by yRatio; it sets the top of the y axis before nice
     * rounding.
     */
    private double maxPDF;
    // define a minimum p. p at 0.005 is 7.8794.  Don't try to plot anything less than that.
    private double minP = 0.005;
    /**
     * Degrees of freedom used by every ChiSquare built here. It changes only through the Update
     * button or Reset.
     */
    private int currentDf = 1;

    /**
     * Dividing the peak density by 0.95 leaves about 5% headroom above the curve; a peak of 0.5
     * becomes 0.5263 before nice rounding.
     */
    private final double yRatio = 0.95;
    private final double dotsPerSD = 1000.0;
    /**
     * Prefix drawn in front of each score label on the canvas.
     */
    private final String valueMarker = "\u03A7\u00B2 = ";

    /**
     * Proportion last read by SetupAreaB.
     */
    private double currentP = 0.0;

    /**
     * Sentinel passed to both NumTextFields; getDouble results are compared with it to detect that
     * no usable number was entered.
     */
    private final double missing = -123456.123456;
    private NumberAxis xAxis, yAxis;
    /**
     * Default canvas and axis sizes. currentWidth is read by drawChiDist to keep text away from
     * the right edge.
     */
    private final double defHeight = 400.0;
    private final double defWidth = 600.0;
    private double currentHeight = defHeight;
    private double currentWidth = defWidth;

    private Label plotTitle;
    /**
     * Last captured image of gridPane, retaken on every save or copy so that it matches the
     * current drawing.
     */
    private WritableImage snapShot;
    private Canvas plotCanvas;
    private GraphicsContext plotGC;
    /**
     * gridPane holds the title, axes and canvas and is the snapshot source; inputPanel holds the
     * value prompt and its field.
     */
    private GridPane gridPane, inputPanel;
    /**
     * All four share one ToggleGroup. The two area buttons route to SetupAreaA and the two score
     * buttons to SetupAreaB.
     */
    private RadioButton cumArea, tailArea, cumScore, tailScore;
    private Scene plotScene;
    private Stage plotStage;

    // startScore:endScore define lower and upper bounds for scores when area is found.
    private double startScore = 0.0;
    private double endScore = 0.0;
    // fillArea = true if we should shade an area between start and end scores; otherwise, it's false.
    private boolean fillArea = false;
    private Label inpValLabel, outLabel;
    /**
     * Format for x tick labels; the axis formatter reads it at each call, so changeX can swap it
     * without rebuilding the formatter.
     */
    private String xFormat;
    private NumTextField inpValText, inpDfText;
    private TextField outText;

    // dispStart = true if  startScore should be displayed in the plot.  Otherwise, false
    private boolean dispStart = true;
    // dispEnd = true if  endScore should be displayed in the plot.  Otherwise, false
    private boolean dispEnd = true;
    // dispArea = true if we should show the user input of possible areas.  Otherwise, false
    private boolean dispArea = true;

    /**
     * Dialog helpers for fonts, x scale, labels and size; closeUpShop closes each of their windows
     * along with the plot stage.
     */
    private VBox optPanel;
    private StyleClass myStyles;
    private Change_X changeX;
    private Change_Labels changeLabels;
    private Change_Size changeSize;

    /**
     * Builds the whole window in a fixed order: styles and dialog helpers, then axes sized from df
     * = 1, then layout, menus and options, then handlers. The stage is shown before the first
     * drawChiDist, so the axes have been laid out when their display positions map values to
     * canvas pixels.
     */
    public void showChiSqrDistribution() {

        myStyles = new StyleClass();
        myStyles.setupDefaultStyle();
        changeLabels = new Change_Labels();
        changeSize = new Change_Size();
        changeX = new Change_X();

        // set up the plotting area
        gridPane = new GridPane();
        gridPane.setPadding(new Insets(10, 20, 20, 20));
        gridPane.getStyleClass().add("pane");

        plotTitle = new Label("The Chi Square Distribution");
        GridPane.setHalignment(plotTitle, HPos.CENTER);
        plotTitle.setPadding(new Insets(10, 0, 10, 0));
        plotTitle.getStyleClass().add("chart-title");

        // set up the plotting canvas and the graphics context
        plotCanvas = new Canvas(defWidth, defHeight);
        plotGC = plotCanvas.getGraphicsContext2D();

        // Set up the x axis
        cMax = (new ChiSquare(currentDf)).quantile(1.0 - minP);
        NiceNumbers niceScale = new NiceNumbers();
        niceScale.FindNiceNumbers(0.0, cMax);
        xAxis = new NumberAxis(0.0, niceScale.getScaleMax(), niceScale.getScaleInc());
        xFormat = "%1.1f";
        // Fixed bounds are needed because the curve is painted on a separate canvas; if the axis
        // rescaled itself, its pixel mapping would no longer match what drawChiDist painted.
        xAxis.setAutoRanging(false);
        xAxis.setSide(Side.BOTTOM);
        xAxis.setMinWidth(currentWidth);
        xAxis.setMaxWidth(currentWidth);
        xAxis.setLabel("Value of \u03A7\u00B2");
        // format the tick labels with the current x format
        xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
            @Override
            public String toString(Number object) {
                return (String.format(xFormat, object));
            }
        });
        xAxis.requestLayout();

        // set up the y axis
        maxPDF = getMaxPdf();
        maxPDF /= yRatio;
        niceScale.FindNiceNumbers(0.0, maxPDF);
        yAxis = new NumberAxis(0.0, niceScale.getScaleMax(), niceScale.getScaleInc());
        yAxis.setAutoRanging(false);
        yAxis.setSide(Side.LEFT);
        // Held at the canvas height so that y display positions line up with canvas pixels.
        yAxis.setMinHeight(defHeight);
        yAxis.setMaxHeight(defHeight);
        yAxis.setTickLabelsVisible(false);
        yAxis.setTickMarkVisible(false);
        yAxis.setMinorTickVisible(false);
        yAxis.setLabel("Density");
        yAxis.layout();

        // create the gridpane
        gridPane.add(plotTitle, 0, 0, 2, 1);
        gridPane.add(yAxis, 0, 1);
        gridPane.add(plotCanvas, 1, 1);
        gridPane.add(xAxis, 1, 2);

        // put the gridpane in a ScrollPane so that it can fit any size window
        ScrollPane scrollPane = new ScrollPane(gridPane);

        // Define the menu bar and the various menu items
        MenuBar plotMenuBar = new MenuBar();

        Menu imageMenu = new Menu("Image Options");
        MenuItem savePlotImage = new MenuItem("Save Image to a File");
        MenuItem copyPlotImage = new MenuItem("Copy Image to the Clipboard");
        SeparatorMenuItem plotSep1 = new SeparatorMenuItem();
        MenuItem changePlotStyle = new MenuItem("Change Title and Labels");
        MenuItem changePlotElements = new MenuItem("Resize the Image");
        MenuItem changePlotScale = new MenuItem("Rescale the X Axis");
        MenuItem changePlotFonts = new MenuItem("Change Fonts");
        SeparatorMenuItem plotSep2 = new SeparatorMenuItem();
        MenuItem closePlot = new MenuItem("Close This Window");
        imageMenu.getItems().addAll(savePlotImage, copyPlotImage, plotSep1, changePlotStyle, changePlotElements, changePlotScale,
                changePlotFonts, plotSep2, closePlot);

        plotMenuBar.getMenus().add(imageMenu);

        VBox topMenuBar = new VBox();
        topMenuBar.getChildren().add(plotMenuBar);

        // set up the window
        HBox plotWindow = new HBox();
        plotWindow.getChildren().add(scrollPane);

        // set up the plot options panel
        VBox buttonBox = new VBox(5);
        buttonBox.setPadding(new Insets(0, 10, 0, 10));

        optPanel = new VBox(5);
        Label dfLabel = new Label("Enter the df for this \u03A7\u00B2 distribution:");
        dfLabel.setPadding(new Insets(20, 0, 5, 0));
        // Starts at "1" to match the initial currentDf.
        inpDfText = new NumTextField("1", missing, 100.0);
        Button updateDf = new Button("Update");
        HBox dfPanel = new HBox(20);
        dfPanel.getChildren().addAll(inpDfText, updateDf);
        Separator topSeparator = new Separator();
        Label dfText = new Label("If you change the df, make sure to\npress Enter or click the Update button.");

        optPanel.getChildren().addAll(dfLabel, dfPanel, dfText, topSeparator);

        Label areaLabel = new Label("I want to find an area:");
        cumArea = new RadioButton("the body/cumulative area");
        tailArea = new RadioButton("the tail area");

        Label dfScoreLabel = new Label("I want to find a \u03A7\u00B2 value:");
        dfScoreLabel.setPadding(new Insets(0, 0, 5, 0));
        cumScore = new RadioButton("the \u03A7\u00B2 defining the cumulative proportion");
        tailScore = new RadioButton("the \u03A7\u00B2 defining the tail proportion");
        // The tail area is the starting mode, which matches the value prompt and dispArea being
        // true.
        tailArea.setSelected(true);

        ToggleGroup areaGroup = new ToggleGroup();
        cumArea.setToggleGroup(areaGroup);
        tailArea.setToggleGroup(areaGroup);
        cumScore.setToggleGroup(areaGroup);
        tailScore.setToggleGroup(areaGroup);

        Separator sep = new Separator();
        topSeparator.setPadding(new Insets(5, 0, 5, 0));
        optPanel.getChildren().addAll(areaLabel, tailArea, cumArea, sep, dfScoreLabel, tailScore, cumScore);

        Separator sep2 = new Separator();
        sep2.setPadding(new Insets(5, 0, 5, 0));
        inputPanel = new GridPane();
        inputPanel.setVgap(5);
        inputPanel.setHgap(15);
        inpValLabel = new Label("Enter the \u03A7\u00B2 value:");
        inpValText = new NumTextField("", missing, 100.0);
        inputPanel.add(inpValLabel, 0, 0);
        inputPanel.add(inpValText, 0, 1);

        buttonBox.getChildren().addAll(optPanel, sep2, inputPanel);

        HBox goBox = new HBox(10);
        goBox.setAlignment(Pos.CENTER);
        Button goButton = new Button("Illustrate");
        Button resetButton = new Button("Reset");
        Button closeButton = new Button("Close");
        goBox.getChildren().addAll(goButton, resetButton, closeButton);
        Separator sep3 = new Separator();
        sep3.setPadding(new Insets(5, 0, 5, 0));

        buttonBox.getChildren().addAll(sep3, goBox);
        plotWindow.getChildren().add(buttonBox);

        topMenuBar.getChildren().add(plotWindow);

        plotScene = new Scene(topMenuBar);
        String css = StatsHomework.class.getResource("Plots.css").toExternalForm();
        plotScene.getStylesheets().add(css);

        // set up initial plot styles
        xAxis.setStyle(myStyles.getCssxAxis());
        yAxis.setStyle(myStyles.getCssyAxis());

        plotStage = new Stage();
        outLabel = new Label("Resulting \u03A7\u00B2:");
        outText = new TextField("0.0000");
        outText.setMaxWidth(100.0);
        outText.setStyle("-fx-control-inner-background: bisque;");
        outText.setEditable(false);

        // set what happens when we close the plot stage
        plotStage.setOnCloseRequest(event -> {
            event.consume();
            closeUpShop();
        });

        // close plot button
        closePlot.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                closeUpShop();
            }
        });

        closeButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                closeUpShop();
            }
        });

        // set up how to react to key strokes
        plotScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Escape closes everything; Enter anywhere in the scene fires the Illustrate
                // button.
                String key = event.getCode().toString();
                if (key.equals("ESCAPE")) {
                    closeUpShop();
                }
                if (key.equals("ENTER")) {
                    goButton.fire();
                }
            }
        });

        // save plot to a file button
        savePlotImage.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // capture a snapshot of the current plot
                snapShot = gridPane.snapshot(new SnapshotParameters(), null);
                FileChooser fileChooser = new FileChooser();
                fileChooser.setTitle("Save Output");
                FileChooser.ExtensionFilter pngFilter = new FileChooser.ExtensionFilter("PNG", "*.png");
                fileChooser.getExtensionFilters().add(pngFilter);

                // The dialog has no owner window; a null result means the user cancelled.
                File file = fileChooser.showSaveDialog(null);
                // the user cancelled the dialog
                if (file == null) {
                    return;
                }

                try {
                    ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", file);
                } catch (IOException ex) { }
            }
        });

        // copy image button
        copyPlotImage.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent a) {
                Clipboard pCb = Clipboard.getSystemClipboard();
                ClipboardContent cc = new ClipboardContent();
                // Retaken on each copy so that the clipboard gets the current drawing, not an
                // older snapshot.
                snapShot = gridPane.snapshot(new SnapshotParameters(), null);
                cc.putImage(snapShot);
                pCb.setContent(cc);
            }
        });

        // change size menu item
        changePlotElements.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeSize();
            }
        });

        // change plot labels menu item
        changePlotStyle.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeLabels();
            }
        });

        // change plot fonts menu item
        changePlotFonts.setOnAction(event -> {
            // Canvas text uses the plot element font, which drawChiDist reads, so after restyling
            // the axes the stage is reopened and the current mode is redrawn to apply the new
            // fonts.
            myStyles.ChangeFonts(false, plotStage);
            if (myStyles.madeChanges()) {
                plotTitle.setStyle(myStyles.getCssTitle());
                xAxis.setStyle(myStyles.getCssxAxis());
                yAxis.setStyle(myStyles.getCssyAxis());
                xAxis.layout();
                yAxis.layout();
                plotStage.close();
                plotStage.show();
                // update the plot
                if (cumArea.isSelected() || tailArea.isSelected()) {
                    SetupAreaA();
                } else {
                    SetupAreaB();
                }
            }
        });
        
        // change X scale menu item
        changePlotScale.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeX();
            }
        });

        // Update Df button event handler. If you change the df, it makes a few changes and clears the plot
        inpDfText.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Pressing Enter in the df field acts like clicking Update.
                updateDf.fire();
            }
        });

        updateDf.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Only a valid integer of at least 1 is accepted. cMax is recomputed first, then
                // the x axis, then getMaxPdf, which depends on the new cMax, then the y axis with
                // the same 5% headroom as at startup.
                if (inpDfText.isValid() && inpDfText.getInteger() > 0) {
                    currentDf = inpDfText.getInteger();
                    ChiSquare test = new ChiSquare(currentDf);
                    cMax = test.quantile(1.0 - minP);
                    niceScale.FindNiceNumbers(0.0, cMax);
                    xAxis.setUpperBound(niceScale.getScaleMax());
                    xAxis.setTickUnit(niceScale.getScaleInc());
                    xAxis.requestLayout();
                    maxPDF = getMaxPdf();
                    maxPDF = maxPDF / yRatio;
                    niceScale.FindNiceNumbers(0.0, maxPDF);
                    yAxis.setUpperBound(niceScale.getScaleMax());
                    yAxis.setTickUnit(niceScale.getScaleInc());
                    yAxis.requestLayout();
                    // Closing and reshowing the stage relays out the axes with their new bounds
                    // before the redraw maps values to pixels.
                    plotStage.close();
                    plotStage.show();
                    // The old shading belongs to the old df, so it is dropped and the value field
                    // is cleared to begin a fresh round.
                    fillArea = false;
                    drawChiDist();
                    // make sure the user choices in the options box are clear for a new round
                    inpValText.setText("");
                    inpValText.requestFocus();
                } else {
                    MyDialogs dialog = new MyDialogs();
                    dialog.Msg(1, "Input Error", "You must enter a positive integer greater than 0 for your df.");
                }
            }
        });

        // Enter (Return) key handler for the inputValue textfield
        inpValText.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                goButton.fire();
            }
        });
        
        // Go button event handler
        goButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Both modes need a positive entry; SetupAreaB further restricts proportions to
                // 0.00001 to 0.99999.
                if (inpValText.isValid() && inpValText.getDouble() > 0.0) {
                    if (cumArea.isSelected() || tailArea.isSelected()) {
                        SetupAreaA();
                    } else {
                        SetupAreaB();
                    }
                } else {
                    MyDialogs dialog = new MyDialogs();
                    dialog.Msg(1, "Input Error", "You must enter a valid number greater than 0.0 for your Chi Square value.");
                }
            }
        });

        // Reset button
        resetButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Restores df = 1, x bounds 0 to the nice cMax, default labels and cumulative-area
                // mode. Here the y top comes from the raw maximum density, without the yRatio
                // headroom used at startup and on Update.
                inputPanel.getChildren().removeAll(outLabel, outText);
                currentDf = 1;
                inpDfText.setText("1");
                NiceNumbers niceAxis = new NiceNumbers();
                ChiSquare test = new ChiSquare(currentDf);
                cMax = test.quantile(1.0 - minP);
                niceAxis.FindNiceNumbers(0.0, cMax);
                xAxis.setLowerBound(0.0);
                xAxis.setUpperBound(niceAxis.getScaleMax());
                xAxis.setTickUnit(niceAxis.getScaleInc());
                xAxis.setLabel("Value of \u03A7\u00B2");
                niceAxis.FindNiceNumbers(0.0, getMaxPdf());
                yAxis.setLowerBound(0.0);
                yAxis.setUpperBound(niceAxis.getScaleMax());
                yAxis.setTickUnit(niceAxis.getScaleInc());
                yAxis.setLabel("Density");
                inpValLabel.setText("Enter \u03A7\u00B2 value:");
                inpValText.setText("");
                cumArea.setSelected(true);
                plotStage.close();
                plotStage.show();
                fillArea = false;
                // The value field has just been cleared; if it reads as missing, SetupAreaA only
                // draws the unshaded curve.
                SetupAreaA();
                inpValText.requestFocus();
            }
        });

        cumArea.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // dispArea records whether the field currently expects a chi-square value (true)
                // or a proportion (false). Crossing between the two kinds relabels and clears the
                // field so that a value is not read as a proportion. Staying within the same kind
                // keeps the entry and simply redraws.
                if (!dispArea) {
                    inpValLabel.setText("Enter the \u03A7\u00B2 score:");
                    inpValText.setText("");
                    dispArea = true;
                    fillArea = false;
                }
                SetupAreaA();
            }
        });

        cumScore.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (dispArea) {
                    inpValLabel.setText("Enter p:");
                    inpValText.setText("");
                    dispArea = false;
                    fillArea = false;
                }
                SetupAreaB();
            }
        });

        tailArea.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (!dispArea) {
                    inpValLabel.setText("Enter the \u03A7\u00B2 value:");
                    inpValText.setText("");
                    dispArea = true;
                    fillArea = false;
                }
                SetupAreaA();
            }
        });

        tailScore.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (dispArea) {
                    inpValLabel.setText("Enter p:");
                    inpValText.setText("");
                    dispArea = false;
                    fillArea = false;
                }
                SetupAreaB();
            }
        });

        plotStage.setScene(plotScene);
        plotStage.setTitle("Chi Square Distribution");
        plotStage.setResizable(true);
        plotStage.show();

        drawChiDist();
        inpValText.requestFocus();
    }

    // closeUpShop -- if any window is open, close it
    private void closeUpShop() {
        changeSize.closeWindow();
        changeX.closeWindow();
        changeLabels.closeWindow();
        myStyles.closeWindow();
        plotStage.close();
    }

    /**
     * Turns an entered chi-square value into a shaded area. For cumulative mode it shades from
     * cMin to the value and reports CDF(x); for tail mode it shades from the value to cMax and
     * reports 1 - CDF(x). For example, df = 1 and x = 3.8415 gives a tail area of about 0.0500 and
     * a cumulative area of about 0.9500. The reported area is the exact probability, even though
     * the shading is clipped to cMin..cMax.
     */
    private void SetupAreaA() {
        int xx = 1;
        Double startAdj = 0.0;
        Double area = 0.0;
        Double origScore = inpValText.getDouble();
        if (inpValText.isValid()) {
            outText.setText(String.format("%1.4f", origScore));
        }

        // With no usable entry, only the bare curve is drawn and no area text is added.
        if ((origScore == missing) && (cumArea.isSelected() || tailArea.isSelected())) {
            fillArea = false;
            drawChiDist();
            return;
        }

        ChiSquare test = new ChiSquare(currentDf);

        // Value of X Selected

        if (cumArea.isSelected()) {
            startScore = cMin;
            endScore = origScore;
            // The start label is hidden because the start is just the left edge cMin; only the
            // entered value is labelled.
            dispStart = false;
            dispEnd = true;
            fillArea = true;
            area = test.cumulative(origScore);
        }

        if (tailArea.isSelected()) {
            startScore = origScore;
            endScore = cMax;
            dispStart = true;
            // Likewise, the end is the plot edge cMax, so only the start value gets a label.
            dispEnd = false;
            fillArea = true;
            area = (1.0 - test.cumulative(origScore));
        }
        // drawChiDist clears the canvas first, so the area text must be drawn after it or it would
        // be erased.
        drawChiDist();

        // format the area string output
        if (fillArea) includeValue(area);
    }


    /**
     * Turns a proportion p into the chi-square value that bounds it. Cumulative mode shades from
     * cMin to quantile(p); tail mode shades from quantile(1 - p) to cMax. For example, df = 1 and
     * a tail p of 0.05 gives a start score of about 3.8415. The text drawn afterwards reports p
     * itself as the shaded area.
     */
    private void SetupAreaB() {
        int xx = 1;
        Double startAdj = 0.0;
        currentP = inpValText.getDouble();

        if ((currentP == missing) && (cumScore.isSelected() || tailScore.isSelected())) {
            fillArea = false;
            drawChiDist();
            return;
        }

        // Proportions outside this range show an error and return without redrawing, leaving the
        // previous picture in place.
        if (currentP < 0.00001 || currentP > 0.99999) {
            Alert alert = new Alert(Alert.AlertType.ERROR);
            alert.setTitle("Extreme P");
            alert.setHeaderText(null);
            alert.setContentText("Your proportion must be between .00001 and .99999.");
            alert.showAndWait();
            return;
        }

        ChiSquare test = new ChiSquare(currentDf);

        if (cumScore.isSelected()) {
            Double rawScore = test.quantile(currentP);
            startScore = cMin;
            endScore = rawScore;
            dispStart = false;
            dispEnd = true;
            fillArea = true;
        }

        if (tailScore.isSelected()) {
            // The tail proportion p lies to the right of the value, so the value is the quantile
            // of 1 - p.
            startScore = Double.valueOf(test.quantile(1.0 - currentP));
            endScore = cMax;
            dispStart = true;
            dispEnd = false;
            fillArea = true;
        }
        drawChiDist();
        includeValue(inpValText.getDouble());
    }

    /**
     * Clears the canvas, then, if fillArea is set, paints the shading as vertical aqua lines every
     * 0.001 from startScore to endScore with optional score labels. It then draws the curve as
     * points from cMin plus one step until reaching cMax, plus a df label at top right. For df =
     * 1, (7.8794 - 0.2) / 0.001 gives about 7,680 density evaluations for the curve alone.
     */
    private void drawChiDist() {
        double endX, endY;
        double locX = 0.0, locY = 0.0;
        double pX = 0.0;
        plotGC.clearRect(0.0, 0.0, plotCanvas.getWidth(), plotCanvas.getHeight());
        plotGC.setLineWidth(1.0);
        plotGC.setStroke(Color.BLACK);
        plotGC.setFont(myStyles.getPlotElementFont());

        double step = 0.001;
        ChiSquare test = new ChiSquare(currentDf);

        // fillArea = true if we are filling a portion of the plot
        if (fillArea) {
            // Starting one step early makes the first loop pass land exactly on startScore; this
            // earlier point also anchors the start label 30 pixels above the curve.
            pX = startScore - step;
            double d = test.density(pX, false);
            endY = yAxis.getDisplayPosition(d);
            endX = xAxis.getDisplayPosition(pX);

            if (dispStart) {
                // A label that would start within 80 pixels of the right edge is pulled back to
                // currentWidth - 80 so that its text stays on the canvas.
                if (endX > (currentWidth - 80.0)) {
                    plotGC.fillText(valueMarker + String.format("%1.2f", startScore), currentWidth - 80.0, endY - 30.0);
                } else {
                    plotGC.fillText( valueMarker + String.format("%1.2f", startScore), endX, endY - 30.0);
                }
            }

            plotGC.setStroke(Color.AQUA);
            // The do-while always draws at least one line, and its last line falls at or just past
            // endScore.
            do {
                pX = pX + step;
                double td = test.density(pX,false);
                locX = xAxis.getDisplayPosition(pX);
                locY = yAxis.getDisplayPosition(td);
                // Each line runs from the curve down to the pixel row of density 0, filling under
                // the curve.
                plotGC.strokeLine(locX, locY, locX, yAxis.getDisplayPosition(0.0));
            } while (pX < endScore);

            if (dispEnd) {
                if (locX > (currentWidth - 80.0)) {
                    plotGC.fillText( valueMarker + String.format("%1.2f", endScore), currentWidth - 80.0, locY - 30.0);
                } else {
                    plotGC.fillText( valueMarker + String.format("%1.2f", endScore), locX, locY - 30.0);
                }
            }
        }

        plotGC.setStroke(Color.BLACK);
        double pC = cMin;
        do {
            pC = pC + step;
            double d = test.density(pC, false);
            locX = xAxis.getDisplayPosition(pC);
            locY = yAxis.getDisplayPosition(d);
            // A zero-length line plots a single point; at 0.001 spacing the points merge into a
            // continuous curve, drawn after the shading so it stays on top.
            plotGC.strokeLine(locX, locY, locX, locY);
        } while (pC < cMax);

        plotGC.fillText(String.format("df = %1d", currentDf), currentWidth -75.0, 25.0);

    }

    // draw the given area value in the upper left corner of the plot
    private void includeValue(double raw) {
        // Four decimals, for example "Shaded Area = 0.0500".
        String outValue = String.format("Shaded Area = %1.4f", raw);
        plotGC.fillText( outValue, 15.00, 25.0);
    }

    // get the highest point of the density plot;  max Y value I am planning to show
    private double getMaxPdf() {
        double maxPDF = 0.0;


        double pX = cMin;
        double step = 0.01;

        ChiSquare test = new ChiSquare(currentDf);
        do {
            if (test.density(pX, false) > maxPDF) {
                maxPDF = test.density(pX, false);
            }
            pX = pX + step;
        } while (pX < cMax);

        return maxPDF;
    }

    // lets the user change the size of the plot
    private void changeSize() {
        // A fresh helper replaces the one made at startup, so the field always refers to the
        // latest dialog for closeUpShop.
        changeSize = new Change_Size();
        changeSize.changeSize(xAxis, yAxis, plotCanvas, plotStage, defWidth, defHeight);   // this puts up a dialog so the user can change the size
        changeSize.showDialog();               // wait for the user to make a choice

        if (changeSize.madeChanges()) {                 // did the user make changes?
            // The dialog hands back new axis and canvas objects, which replace the fields; the
            // stage is then reopened and the current mode is redrawn at the new size.
            yAxis = changeSize.getYAxisN();
            xAxis = changeSize.getXAxisN();
            plotCanvas = changeSize.getCanvas();
            plotStage.close();
            plotStage.show();
            if (cumArea.isSelected() || tailArea.isSelected()) {
                SetupAreaA();
            } else {
                SetupAreaB();
            }
        }
    }

    // lets the user change the labels that appear on the plot
    private void changeLabels() {
        // labels and prompts are parallel lists in the order title, x label, y label; getLabels
        // returns the edited texts in the same order, which the indexes 0 to 2 below rely on.
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> prompts = new ArrayList<>();
        labels.add("Plot/chart title: ");
        prompts.add(plotTitle.getText());
        labels.add("Label for X: ");
        prompts.add(xAxis.getLabel());
        labels.add("Label for Y: ");
        prompts.add(yAxis.getLabel());
        changeLabels.changeLabels(labels, prompts, plotStage);
        changeLabels.showDialog();
        
        if (changeLabels.madeChanges()) {
            if (changeLabels.restoreDefaults()) {
                xAxis.setLabel("");
                yAxis.setLabel("Density");
                plotTitle.setText("Chi Squared Distribution");
            } else {
                prompts = changeLabels.getLabels();
                plotTitle.setText(prompts.get(0));
                xAxis.setLabel(prompts.get(1));
                yAxis.setLabel(prompts.get(2));
            }
            plotStage.close();
            plotStage.show();
            if (cumArea.isSelected() || tailArea.isSelected()) {
                SetupAreaA();
            } else {
                SetupAreaB();
            }
        }
    }

    // lets the user change the range and format of numbers along the x axis
    private void changeX() {
        // The dialog gets the current axis, format and the curve's x limits, and returns a
        // replacement axis and format that take effect after the stage is reopened and the current
        // mode is redrawn.
        changeX.changeX(xAxis, xFormat, cMin, cMax, plotStage);
        changeX.showDialog();
        
        if (changeX.madeChanges()) {
            xAxis = changeX.getXAxis();
            xFormat = changeX.getXFormat();
            plotStage.close();
            plotStage.show();
            
             if (cumArea.isSelected() || tailArea.isSelected()) {
                SetupAreaA();
            } else {
                SetupAreaB();
            }
        }
    }

}
