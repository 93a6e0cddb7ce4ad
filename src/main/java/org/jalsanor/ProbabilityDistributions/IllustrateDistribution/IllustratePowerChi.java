package org.jalsanor.ProbabilityDistributions.IllustrateDistribution;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javafx.application.Application;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.jalsanor.Base.StatsHomework;
import org.jalsanor.ProbabilityDistributions.ChiSquare;
import org.jalsanor.ProbabilityDistributions.NonCentralChiSquare;
import org.jalsanor.Statistics.Plots.Change_Labels;
import org.jalsanor.Statistics.Plots.Change_Size;
import org.jalsanor.Statistics.Plots.Change_X;
import org.jalsanor.Statistics.Plots.NiceNumbers;
import org.jalsanor.Statistics.Plots.StyleClass;

public class IllustratePowerChi {
  // Class for displaying power of the chi squared test

  private double chiMin = 0.2;
  /**
   * This starts at 0 and is set from a quantile before any drawing. After fitToScale it holds the
   * axis upper bound.
   */
  private double chiMax = 0.0;
  private double chiCrit;
  private double maxPDF;
  private double minP = 0.005;
  private final double yRatio = 1.0; // Ratio of y axis to x axis for display
  /**
   * The number of vertical lines drawn per x tick interval. It sets how smooth both the curves and
   * the shaded areas look.
   */
  private double dotsPer = 2000.0; // Number of dots in each interval
  private double plotInc = 0.0;
  private String areaMarker = "1 - \u03B2 = ";

  // Parameters needed
  private double alpha, df, wSqr, n, ncp;

  // Elements of the display
  private NumberAxis xAxis;
  private NumberAxis yAxis;
  private String xFormat;
  private final double defHeight = 400.0;
  private final double defWidth = 650.0;
  private double currentHeight = defHeight;
  private double currentWidth = defWidth;
  /**
   * This is computed once from the default width, so the text column does not move when the plot
   * is resized.
   */
  private double dispPos = currentWidth - 140.0;
  private Label plotTitle;
  private WritableImage snapShot;
  private Canvas plotCanvas; // Plot canvas global so we can clear
  private GraphicsContext plotGC;
  private GraphicsContext keyGC;
  private RadioButton power;
  private RadioButton beta;
  private CheckBox showNull;
  private Slider alphaSlider, esSlider, nSlider, dfSlider;
  private Scene plotScene; // Scene to be shown
  private Stage plotStage; // Stage to be shown
  private ChiSquare chiDist;

  // Classes for customization
  private StyleClass myStyles;
  private Change_X changeX;
  private Change_Labels changeLabels;
  private Change_Size changeSize;

  public void showZPower(Application application) {

    // Initialize various helper classes
    myStyles = new StyleClass();
    myStyles.setupDefaultStyle();
    changeLabels = new Change_Labels(); // Set to change labels
    changeSize = new Change_Size(); // Set to resize the plot
    changeX = new Change_X(); // Set to change x-axis

    // Get the grid
    GridPane grid = new GridPane();
    grid.setPadding(new Insets(10, 20, 20, 20));
    grid.getStyleClass().add("pane");

    // Title gets its own row
    plotTitle = new Label("Statistical Power of the Chi Squared Test");
    GridPane.setHalignment(plotTitle, HPos.CENTER);
    plotTitle.setPadding(new Insets(10, 0, 10, 0));
    plotTitle.getStyleClass().add("chart-title");

    df = 1.0;
    // Find chi value associated with minP
    chiDist = new ChiSquare(df);
    // minP = 0.005 puts the initial right edge at the null's 99.5% quantile, leaving the last half
    // percent of the tail off-screen.
    chiMax = chiDist.quantile(1.0 - minP);

    // AutoScale to the critical values
    NiceNumbers numTicks = new NiceNumbers();
    numTicks.FindNiceNumbers(0.0, chiMax);

    xAxis = new NumberAxis(0.0, numTicks.getScaleMax(), numTicks.getScaleInc());
    xFormat = "%1.1f";
    xAxis.setAutoRanging(false);
    xAxis.setSide(Side.BOTTOM); // Axis is below the plot
    xAxis.setMinWidth(defWidth);
    xAxis.setMaxWidth(defWidth);
    xAxis.setLabel("Value of Chi Squared"); // Default x label
    xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
      @Override
      public String toString(Number object) {
        // The formatter reads xFormat on every call, so changeX can replace the format later
        // without rebuilding the axis.
        return String.format(xFormat, object);
      }
    });
    xAxis.layout();
    plotInc = numTicks.getScaleInc() / dotsPer;
    // Y axis should be ratioed to X
    maxPDF = getMaxPdf();
    maxPDF = maxPDF / yRatio;
    numTicks.FindNiceNumbers(0.0, maxPDF);
    yAxis = new NumberAxis(0.0, numTicks.getScaleMax(), numTicks.getScaleInc());
    yAxis.setAutoRanging(false);
    yAxis.setSide(Side.LEFT);
    yAxis.setMinHeight(defHeight);
    yAxis.setMaxHeight(defHeight);
    yAxis.setTickLabelsVisible(false); // No tick labels on y axis
    yAxis.setTickMarkVisible(false); // No tick marks on y axis
    yAxis.setMinorTickVisible(false);
    yAxis.setLabel("Density");
    yAxis.layout();

    // Canvas for the plot
    plotCanvas = new Canvas(defWidth, defHeight);

    plotGC = plotCanvas.getGraphicsContext2D();

    // Assemble the grid
    grid.add(plotTitle, 0, 0, 2, 1);
    grid.add(yAxis, 0, 1);
    grid.add(plotCanvas, 1, 1);
    grid.add(xAxis, 1, 2);

    // Intervening scrollPane
    ScrollPane hScroll = new ScrollPane(grid);

    // Menus here
    MenuBar menuBar = new MenuBar();
    Menu fileMenu = new Menu("Image Options");
    MenuItem saveImage = new MenuItem("Save Image to a File");
    MenuItem copyImage = new MenuItem("Copy Image to the Clipboard");
    SeparatorMenuItem separatorItem = new SeparatorMenuItem();
    MenuItem closeWindow = new MenuItem("Close This Window");

    fileMenu.getItems().addAll(saveImage, copyImage, separatorItem,
        closeWindow);

    menuBar.getMenus().add(fileMenu);

    VBox overallVBox = new VBox();
    overallVBox.getChildren().add(menuBar);

    // Overall A hbox to contain graph and controls
    HBox ctrlGraphHBox = new HBox();

    // VBox holds hscroll and buttons
    VBox leftVBox = new VBox(10.0);
    // Buttons below plot
    Button rescalePlot = new Button("Rescale the X Axis");
    Button resizePlot = new Button("Resize the Image");
    Button newTitles = new Button("Change Title and Labels");
    Button newFonts = new Button("Change Fonts");

    // HBox for buttons
    HBox buttonHBox = new HBox(10.0);
    buttonHBox.setAlignment(Pos.CENTER);
    buttonHBox.setPadding(new Insets(0, 0, 10, 0));
    buttonHBox.getChildren().addAll(rescalePlot, resizePlot, newTitles,
        newFonts);

    leftVBox.getChildren().addAll(hScroll, buttonHBox);

    ctrlGraphHBox.getChildren().add(leftVBox);

    // Controls on the right pane
    double hboxWidth = 250.0;
    VBox ctrlVBox = new VBox(5.0);
    ctrlVBox.setMinWidth(hboxWidth);
    ctrlVBox.setPadding(new Insets(0, 10, 0, 10));

    // Level of alpha
    Label alphaLabel = new Label("Alpha level:");
    alphaLabel.setPadding(new Insets(15, 0, 0, 0));
    alphaSlider = new Slider();
    alphaSlider.setMin(0.01);
    alphaSlider.setMax(0.1);
    alphaSlider.setValue(0.05);
    alphaSlider.setShowTickMarks(true);
    alphaSlider.setShowTickLabels(true);
    alphaSlider.setMajorTickUnit(0.02);
    alphaSlider.setBlockIncrement(0.01);
    alphaSlider.setMinorTickCount(1); // One minor tick
    alphaSlider.setSnapToTicks(true);

    alpha = 0.05;

    Label dfLabel = new Label("Degrees of freedom:");
    dfLabel.setPadding(new Insets(5, 0, 0, 0));
    dfSlider = new Slider();
    dfSlider.setMin(1.0);
    dfSlider.setMax(12.0);
    dfSlider.setValue(1.0);
    dfSlider.setShowTickMarks(true);
    dfSlider.setShowTickLabels(true);
    dfSlider.setMajorTickUnit(1);
    dfSlider.setMinorTickCount(0); // No minor ticks
    dfSlider.setSnapToTicks(true);

    df = 1.0;

    // Overall sample size
    Label nLabel = new Label("Overall N:");
    nLabel.setPadding(new Insets(5, 0, 0, 0));
    nSlider = new Slider();
    nSlider.setMin(20);
    nSlider.setMax(200);
    // 10 lies below the minimum of 20, so the slider holds 20, which matches n below.
    nSlider.setValue(10);
    nSlider.setShowTickMarks(true);
    nSlider.setShowTickLabels(true);
    nSlider.setMajorTickUnit(10);
    nSlider.setMinorTickCount(0); // No minor ticks
    nSlider.setSnapToTicks(true);
    n = 20.0;

    Label wLabel = new Label("Expected effect size (w\u00B2):");
    wLabel.setPadding(new Insets(5, 0, 0, 0));
    esSlider = new Slider();
    esSlider.setMin(0.0);
    esSlider.setMax(0.5);
    esSlider.setValue(0.0);
    esSlider.setShowTickMarks(true);
    esSlider.setShowTickLabels(true);
    esSlider.setMajorTickUnit(0.1);
    esSlider.setMinorTickCount(5);

    wSqr = 0.0;

    // Which area to show?
    power = new RadioButton("Illustrate Statistical power (1 - \u03B2)");
    beta = new RadioButton("Illustrate Probability of Type II error (\u03B2)");
    ToggleGroup alphaPower = new ToggleGroup();
    power.setToggleGroup(alphaPower);
    beta.setToggleGroup(alphaPower);
    power.setSelected(true);

    // VBox for area choice
    VBox radioVBox = new VBox(5.0);
    radioVBox.setPadding(new Insets(5, 0, 5, 0));
    radioVBox.getChildren().addAll(power, beta);

    Separator betaSep = new Separator();

    showNull = new CheckBox("Show null model");
    showNull.setPadding(new Insets(5, 0, 5, 0));
    showNull.setSelected(true);

    ctrlVBox.getChildren().addAll(alphaLabel, alphaSlider, dfLabel, dfSlider,
        nLabel, nSlider, wLabel, esSlider, betaSep, radioVBox, showNull);

    // A separator and canvas for key
    Separator sepKey = new Separator();

    Canvas keyCanvas = new Canvas(hboxWidth, 80.0);
    keyGC = keyCanvas.getGraphicsContext2D();
    ctrlVBox.getChildren().addAll(sepKey, keyCanvas);

    keyGC.setStroke(Color.BLACK);
    keyGC.setFont(Font.font("Arial", 14));
    keyGC.fillText("Plot Key", hboxWidth / 2.0 - 25.0, 15.0);
    keyGC.fillText("Type I error = \u03B1:", 5.0, 40.0);
    keyGC.fillText("Power = 1 - \u03B2:", 5.0, 70.0);
    keyGC.setFill(Color.FIREBRICK);
    keyGC.fillRect(150.0, 30.0, 50.0, 15.0);
    keyGC.setFill(Color.AQUA);
    keyGC.fillRect(150.0, 60.0, 50.0, 15.0);

    // HBox for reset and close
    HBox closeReset = new HBox(10.0);
    closeReset.setAlignment(Pos.CENTER);
    closeReset.setPadding(new Insets(0, 0, 10, 0));
    Button activePlot = new Button("Reset");
    Button closePlot = new Button("Close");

    closeReset.getChildren().addAll(activePlot, closePlot);

    // Separator between area above and here
    Separator sep02 = new Separator();
    sep02.setPadding(new Insets(10, 0, 10, 0));
    ctrlVBox.getChildren().addAll(sep02, closeReset);
    ctrlGraphHBox.getChildren().add(ctrlVBox);

    overallVBox.getChildren().addAll(ctrlGraphHBox);

    // Create a new scene to be shown
    plotScene = new Scene(overallVBox);

    // Add any scene specific css
    String cssDefault = StatsHomework.class
        .getResource("Plots.css").toExternalForm();
    plotScene.getStylesheets().add(cssDefault);

    xAxis.setStyle(myStyles.getCssxAxis()); // Set default style
    yAxis.setStyle(myStyles.getCssyAxis());

    plotStage = new Stage();

    // React to changes in alpha
    alphaSlider.valueProperty().addListener(new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> observable,
          Number oldValue, Number newValue) {
        alpha = newValue.doubleValue();

        // Update the plot
        setupArea();
      }
    });

    // React to changes in w squared
    esSlider.valueProperty().addListener(new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> observable,
          Number oldValue, Number newValue) {
        wSqr = newValue.doubleValue();

        // Update the plot
        setupArea();
      }
    });

    // When released, round to two decimals
    esSlider.setOnMouseReleased(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        // Only the stored w² is rounded; the slider keeps its raw value. For example, 0.2371
        // becomes 23.71, then 24, then 0.24.
        wSqr = wSqr * 100.0;
        wSqr = (double) Math.round(wSqr) / 100.0;
        // Only a mouse release rescales the axes. Value changes alone just redraw on the current
        // scale.
        fitToScale();
      }
    });

    // React to changes in df
    dfSlider.valueProperty().addListener(new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> observable,
          Number oldValue, Number newValue) {
        df = newValue.doubleValue();

        // Update the plot
        setupArea();
      }
    });

    // When released, round to a whole number
    dfSlider.setOnMouseReleased(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        // Snapping can leave a fraction while dragging, so df is rounded on release before
        // rescaling.
        df = (double) Math.round(df);
        fitToScale();
      }
    });

    // React to changes in n
    nSlider.valueProperty().addListener(new ChangeListener<Number>() {
      @Override
      public void changed(ObservableValue<? extends Number> observable,
          Number oldValue, Number newValue) {
        n = newValue.doubleValue();
        if (n < 1.0) { 
          n = 1;
          nSlider.setValue(1.0);
        }

        // Update the plot
        setupArea();
      }
    });

    // When released, round to a whole number
    nSlider.setOnMouseReleased(new EventHandler<MouseEvent>() {
      @Override
      public void handle(MouseEvent event) {
        n = (double) Math.round(n);
        fitToScale();
      }
    });

    // Mouse click on the x to end everything
    plotStage.setOnCloseRequest(event -> {
      // The default close is consumed so that closeUpShop can also close the helper dialogs.
      event.consume();
      closeUpShop();
    });

    // Set a action for exit menu item
    closeWindow.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        closeUpShop();
      }
    });

    // Also close if button is pressed
    closePlot.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        closeUpShop();
      }
    });

    // Also close if escape key is pressed
    plotScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
      @Override
      public void handle(KeyEvent event) {
        // If escape is pressed, close
        if (event.getCode().toString().equals("ESCAPE")) {
          closeUpShop();
        }
      }
    });

    // Handle saveImage
    saveImage.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // Grab a snapshot
        snapShot = grid.snapshot(new SnapshotParameters(), null);
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save Output");
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter(
            "PNG", "*.png");
        fileChooser.getExtensionFilters().add(extFilter);
        File file = fileChooser.showSaveDialog(null);
        // Nothing to write if the dialog was cancelled
        if (file == null) {
          return;
        }
        try {
          ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", file);
        } catch (IOException exception) {
        }
      }
    });

    // Handle copyImage
    copyImage.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        Clipboard clipboard = Clipboard.getSystemClipboard();
        ClipboardContent content = new ClipboardContent();

        // Grab a snapshot
        snapShot = grid.snapshot(new SnapshotParameters(), null);
        content.putImage(snapShot);
        clipboard.setContent(content);
      }
    });

    // Resize the plot
    resizePlot.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        changeSize();
      }
    });

    // Relabel the the plot
    newTitles.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        changeLabels();
      }
    });

    newFonts.setOnAction(event -> {
      myStyles.ChangeFonts(false, plotStage);
      if (myStyles.madeChanges()) {
        // Changes to title or axes?
        plotTitle.setStyle(myStyles.getCssTitle());
        xAxis.setStyle(myStyles.getCssxAxis());
        yAxis.setStyle(myStyles.getCssyAxis());
        // Force them to change
        xAxis.layout();
        yAxis.layout();
        // Closing and reshowing the stage forces the new styles and layout to take effect before
        // redrawing.
        plotStage.close();
        plotStage.show();
        setupArea();
      }
    });

    // Rescale the x axis
    rescalePlot.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        changeX();
      }
    });

    // Reset plot. Changes to dimensions are preserved
    activePlot.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        // Set the scaling
        power.fire();
        // Setting each slider triggers its listener and a redraw; the fields are then set
        // directly, and fitToScale rescales once at the end.
        alphaSlider.setValue(0.05);
        esSlider.setValue(0.0);
        nSlider.setValue(20);
        dfSlider.setValue(1.0);

        // Set other default values
        power.setSelected(true);
        wSqr = 0.0;
        alpha = 0.05;
        n = 20;
        df = 1.0;

        plotStage.close();
        plotStage.show();
        fitToScale();
        esSlider.requestFocus();
      }
    });

    // React to power button switch
    power.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        areaMarker = "1 - \u03B2 = ";
        // Redo the key
        keyGC.clearRect(5, 60, 100, 80);
        keyGC.setFill(Color.BLACK);
        keyGC.setFont(Font.font("Arial", FontWeight.NORMAL, 14));
        keyGC.setStroke(Color.BLACK);
        keyGC.fillText("Power = 1 - \u03B2:", 5.0, 70.0);
        setupArea();
      }
    });

    // Handle beta selection
    beta.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        areaMarker = "\u03B2 = ";

        // Redo the key
        keyGC.clearRect(5, 60, 100, 80);
        keyGC.setFill(Color.BLACK);
        keyGC.setFont(Font.font("Arial", FontWeight.NORMAL, 14));
        keyGC.setStroke(Color.BLACK);
        keyGC.fillText("Type II Err = \u03B2:", 5.0, 70.0);
        setupArea();
      }
    });

    // Redraw when the null model is toggled
    showNull.setOnAction(new EventHandler<ActionEvent>() {
      @Override
      public void handle(ActionEvent event) {
        setupArea();
      }
    });

    plotStage = new Stage();
    plotStage.setScene(plotScene);
    plotStage.setTitle("Illustrate Power");
    plotStage.setResizable(true);
    plotStage.show();
    setupArea();
    esSlider.requestFocus();
  }

  /**
   * Helper dialogs are closed before the plot stage so that none is left open without its owner.
   */
  private void closeUpShop() {
    changeSize.closeWindow();
    changeX.closeWindow();
    changeLabels.closeWindow();
    myStyles.closeWindow();
    plotStage.close();
  }

  // Show the actual plots
  private void setupArea() {
    // Critical value of the null distribution
    chiDist = new ChiSquare(df);
    // The upper-tail critical value of the null. For example, alpha = 0.05 with df = 1 takes the
    // 0.95 quantile, about 3.84.
    chiCrit = chiDist.quantile(1.0 - alpha);

    // Get ncp value as well
    ncp = wSqr * n;
    // Plot the alternative
    drawAlt();
    // Plot the null
    drawNull();
  }

  // Fit plot to changing ES
  private void fitToScale() {
    // Ensure plot is big enough and scale is ok
    // Longest tail will be either null or alt
    if (wSqr == 0) {
      chiDist = new ChiSquare(df);
      chiMax = chiDist.quantile(1.0 - minP);
    } else {
      // Scale to the alternative distribution
      ncp = wSqr * n;
      // With an alternative, its 97.5% quantile sets the right edge, because its tail reaches
      // further than the null. For example, w² = 0.3 and n = 20 give ncp = 6.
      chiMax = new NonCentralChiSquare(df, ncp).quantile(0.975);
    }
    NiceNumbers numTicks = new NiceNumbers();
    numTicks.FindNiceNumbers(0.0, chiMax);
    xAxis.setUpperBound(numTicks.getScaleMax());
    // chiMax takes the rounded axis maximum so the plotting loops run to the axis edge rather than
    // stopping at the raw quantile.
    chiMax = numTicks.getScaleMax();
    xAxis.setTickUnit(numTicks.getScaleInc());
    xAxis.layout();
    // Each tick interval gets dotsPer vertical lines. For example, a tick unit of 2 gives a step
    // of 0.001.
    plotInc = numTicks.getScaleInc() / dotsPer;

    // Y axis should be rescaled
    maxPDF = getMaxPdf();
    // A yRatio of 1.0 leaves maxPDF unchanged.
    maxPDF = maxPDF / yRatio;
    numTicks.FindNiceNumbers(0.0, maxPDF);
    yAxis.setUpperBound(numTicks.getScaleMax());
    yAxis.setTickUnit(numTicks.getScaleInc());
    yAxis.layout();
    plotStage.close();
    plotStage.show();
    setupArea();
  }

  private void drawAlt() {
    double chiLow, chiHigh, areaValue, pdf;
    double xPlot, yPlot; // Coordinates on plot

    // Draw "points" on plot and beta area with narrow lines at each point
    if (wSqr == 0) {
      return; // Don't draw if w sqr is zero
    }
    // This is the only place the canvas is cleared when an alternative exists, so setupArea must
    // call drawAlt before drawNull; swapping them would erase the null curve.
    plotGC.clearRect(0.0, 0.0, plotCanvas.getWidth(), plotCanvas.getHeight());
    plotGC.setLineWidth(1.0);
    plotGC.setStroke(Color.BLACK);
    plotGC.setFont(myStyles.getPlotElementFont());
    // If Power, line from critical to chiMax
    // If beta, line from chiMin to chiCrit
    if (power.isSelected()) {
      chiLow = chiCrit;
      chiHigh = chiMax;
    } else {
      // Beta mode shades the alternative below the critical value, from chiMin to chiCrit; power
      // mode shades from chiCrit to the right edge.
      chiLow = this.chiMin;
      chiHigh = this.chiCrit;
    }

    chiLow = chiLow - plotInc;
    // From here to the end of the method, "power" names this alternative distribution and hides
    // the radio button field; the power.isSelected() check above runs before that.
    NonCentralChiSquare power = new NonCentralChiSquare(df, ncp);
    plotGC.setStroke(Color.AQUA);
    // The do-while always draws at least one line, even when chiLow is already past chiHigh.
    // Starting one step below and incrementing before use makes the first line fall exactly on
    // chiLow.
    do {
      chiLow += plotInc; // Increment before use
      // Density line from 0.0 to pdf

      pdf = power.density(chiLow, false);
      xPlot = xAxis.getDisplayPosition(chiLow);
      yPlot = yAxis.getDisplayPosition(pdf);
      plotGC.strokeLine(xPlot, yPlot, xPlot, yAxis.getDisplayPosition(0.0));

    } while (chiLow < chiHigh);

    // Also draw the alternative curve from chiMin to chiMax
    plotGC.setStroke(Color.BLACK);
    chiLow = this.chiMin - plotInc;
    do {
      chiLow += plotInc;
      pdf = power.density(chiLow, false);
      xPlot = xAxis.getDisplayPosition(chiLow);
      yPlot = yAxis.getDisplayPosition(pdf);
      // A zero-length line draws a single dot, so the curve is a dense row of dots rather than a
      // connected path.
      plotGC.strokeLine(xPlot, yPlot, xPlot, yPlot);
    } while (chiLow < this.chiMax);

    // Finally, show the area values
    areaValue = 1.0 - NonCentralChiSquare.cumulative(this.chiCrit, df, ncp, true,
        false);
    if (beta.isSelected()) {
      areaValue = 1.0 - areaValue;
    }

    plotGC.fillText("w\u00B2 = " + String.format("%1.2f", wSqr), dispPos, 55.0);

    plotGC.fillText(areaMarker + String.format("%1.2f", areaValue), dispPos,
        75.0);

  }

  
  /**
   * This draws over the alternative's output. The labels are written even when the null curve is
   * hidden.
   */
  private void drawNull() {
    double z, pdf, xPlot, yPlot;
    z = pdf = xPlot = yPlot = 0.0;

    // Draw null
    // Draw "points" on plot and alpha area with narrow lines at each point
    if (wSqr == 0) {
      // drawAlt returns before clearing when w² is zero, so the canvas is cleared here instead;
      // otherwise the previous alternative would stay on screen.
      plotGC.clearRect(0.0, 0.0, plotCanvas.getWidth(), plotCanvas.getHeight());
    }
    plotGC.setLineWidth(1.0);
    plotGC.setStroke(Color.BLACK);
    plotGC.setFont(myStyles.getPlotElementFont());

    if (showNull.isSelected()) {
      chiDist = new ChiSquare(df);
      // Upper tail of the null, right of the critical value
      z = chiCrit - plotInc;
      plotGC.setStroke(Color.FIREBRICK);
      do {
        z += plotInc; // Increment before use
        // Density line from 0.0 to pdf

        pdf = chiDist.density(z, false);
        xPlot = xAxis.getDisplayPosition(z);
        yPlot = yAxis.getDisplayPosition(pdf);
        plotGC.strokeLine(xPlot, yPlot, xPlot, yAxis.getDisplayPosition(0.0));

      } while (z < chiMax);

      // Also draw the null curve from chiMin to chiMax
      z = chiMin - plotInc;
      plotGC.setStroke(Color.BLACK);
      do {
        z += plotInc;
        pdf = chiDist.density(z, false);
        xPlot = xAxis.getDisplayPosition(z);
        yPlot = yAxis.getDisplayPosition(pdf);
        plotGC.strokeLine(xPlot, yPlot, xPlot, yPlot);
      } while (z < chiMax);
    }

    // Draw critical values
    String critString;
    plotGC.setFill(Color.BLACK);

    // Critical value, some keywords
    critString = "Critical = " + String.format("%1.2f", chiCrit);
    plotGC.fillText(critString, dispPos, 15.0);
    plotGC.fillText(
        String.format("df = %1.0f, n = %1.0f", df, n), 5.0, 15.0);
    plotGC.fillText("Alpha = " + String.format("%1.2f", alpha), dispPos, 35.0);
  }

  /**
   * The y scale comes from the null density alone, for the current df, scanned from chiMin to
   * chiMax. chiMax must already be set before this is called.
   */
  private double getMaxPdf() {
    // Return the density at the mode
    // Must scan interval
    double z, pdfMax;
    // With a 0.01 step, the peak found may fall slightly below the true mode.
    double inc = 0.01; // Search in intervals of 0.01
    // The scan starts at chiMin rather than 0, because with df = 1 the chi-squared density grows
    // without bound as x nears 0.
    z = chiMin;
    pdfMax = 0.0;
    chiDist = new ChiSquare(df);

    do {
      if (chiDist.density(z, false) > pdfMax) {
        pdfMax = chiDist.density(z, false);
      }
      z += inc;
    } while (z < chiMax);
    return pdfMax;
  }

  private void changeSize() {
    // Change size of the plot
    changeSize = new Change_Size();
    // The dialog may rebuild the axes and canvas. When it reports changes, the fields below are
    // replaced by the ones it returns.
    changeSize.changeSize(xAxis, yAxis, plotCanvas, plotStage, defWidth,
        defHeight);
    changeSize.showDialog(); // Show dialog, allow changes
    if (changeSize.madeChanges()) {
      yAxis = changeSize.getYAxisN();
      xAxis = changeSize.getXAxisN();
      plotCanvas = changeSize.getCanvas();
      plotStage.close();
      plotStage.show();
      setupArea();
    }
  }

  private void changeLabels() {
    // Labels 0,1,2 can be changed
    ArrayList<String> labels = new ArrayList<>();
    ArrayList<String> descLabels = new ArrayList<>();
    labels.add("Plot/chart title: ");
    descLabels.add(plotTitle.getText());
    labels.add("Label for X: ");
    descLabels.add(xAxis.getLabel());
    labels.add("Label for Y: ");
    descLabels.add(yAxis.getLabel());

    changeLabels.changeLabels(labels, descLabels, plotStage);
    changeLabels.showDialog();

    if (changeLabels.madeChanges()) {
      if (changeLabels.restoreDefaults()) {
        xAxis.setLabel("");
        yAxis.setLabel("Density");
        plotTitle.setText("Chi Squared Distribution");
      } else {
        // Indexes 0, 1 and 2 follow the order in which the labels were added above.
        labels = changeLabels.getLabels();
        plotTitle.setText(labels.get(0));
        xAxis.setLabel(labels.get(1));
        yAxis.setLabel(labels.get(2));
      }
      plotStage.close();
      plotStage.show();
      setupArea();
    }
  }

  private void changeX() {
    // The dialog receives the current chiMin and chiMax, so it sees the range set by the last
    // fitToScale.
    changeX.changeX(xAxis, xFormat, chiMin, chiMax, plotStage);
    changeX.showDialog(); // Show dialog, allow changes

    if (changeX.madeChanges()) {
      // The x axis field is replaced by the one the dialog returns, and the format string along
      // with it.
      xAxis = changeX.getXAxis();
      xFormat = changeX.getXFormat();
      plotStage.close();
      plotStage.show();
      setupArea();
    }
  }
}
