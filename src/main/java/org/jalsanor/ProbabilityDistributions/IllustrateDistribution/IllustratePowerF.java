/*
 * Draws, in a JavaFX window, the central F density for a one-way design with k groups of n and the
 * noncentral F density implied by an effect size eta squared. It shades the alpha rejection region
 * under the null curve, and either the power or the beta region under the alternative curve.
 * showFPower builds the plot, control panel and handlers. Slider changes update the shared fields
 * and call setupArea, which recomputes degrees of freedom, the critical value and noncentrality
 * before drawAlt and drawNull repaint the one canvas. Releasing the mouse on a slider also calls
 * fitToScale, which rescales both axes first.
 */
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
import javafx.scene.Node;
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
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

import org.jalsanor.Base.StatsHomework;
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.ProbabilityDistributions.NonCentralF;
import org.jalsanor.Statistics.Plots.Change_Labels;
import org.jalsanor.Statistics.Plots.Change_Size;
import org.jalsanor.Statistics.Plots.Change_X;
import org.jalsanor.Statistics.Plots.NiceNumbers;
import org.jalsanor.Statistics.Plots.StyleClass;

/**
 * Keeps all plot state in fields shared by the event handlers, so any redraw reads whatever n, k,
 * alpha and eta squared the last handler stored.
 */
public class IllustratePowerF {


    /**
     * Left end of the drawn curves and of the peak scan in getMaxPdf. Starting at 0.20 keeps
     * sampling off x = 0, where with df1 = 1 the F density grows without bound.
     */
    private double fMin = 0.20;
    /**
     * Right end of the sampled x range; set from a quantile, and replaced by the rounded axis
     * maximum in fitToScale.
     */
    private double fMax = 0.0;
    private double maxPDF;
    /**
     * Upper tail of the null curve left off when sizing the x axis: the axis reaches the 1 - 0.005
     * = 0.995 quantile.
     */
    private double minP = 0.005;

    /**
     * Divides the peak density before the y axis is sized; at 1.0 the axis top is just the rounded
     * peak.
     */
    private double yRatio = 1.0;

    /**
     * Number of samples per x tick interval; with a tick unit of 0.5, plotInc = 0.5 / 2000 =
     * 0.00025.
     */
    private double dotsPer = 2000.0;
    private double plotInc = 0.0;

    /**
     * Prefix of the shaded-area readout; the power and beta radio handlers switch it.
     */
    private String areaMarker = "1 - \u03B2 = ";

    /**
     * df1 = k - 1 and df2 = n*k - k; setupArea and fitToScale recompute both from n and k before
     * each use.
     */
    private double df1;
    private double df2;
    private double n;
    private double k;
    private double etaSqr;
    private double alpha;
    private double fCrit;
    private double ncp;   // non centrality parameter


    private final double missing = -123456.123456;

    private NumberAxis xAxis;
    private NumberAxis yAxis;


    private final double defHeight = 400.0;
    private final double defWidth = 650.0;

    private double currentHeight = defHeight;
    private double currentWidth = defWidth;
    /**
     * X pixel of the right-hand readouts, 140 left of the width: 650 - 140 = 510 by default. It is
     * computed once here.
     */
    private double dispPos = currentWidth - 140.0;

    private Label plotTitle;

    private WritableImage snapShot;

    private Canvas plotCanvas;
    private GraphicsContext plotGC;
    /**
     * Draws the plot key in the control panel; the radio handlers repaint its second line.
     */
    private GraphicsContext keyGC;

    private RadioButton power;
    private RadioButton beta;
    private CheckBox showNull;

    private Slider alphaSlider;
    private Slider esSlider;
    private Slider nSlider;
    private Slider kSlider;

    private Stage plotStage;

    /**
     * Central F object reassigned by setupArea, fitToScale, drawNull and getMaxPdf, so its degrees
     * of freedom are those of whichever ran last.
     */
    private F ff;

    /**
     * The x tick formatter reads this field at each call, so a format returned by changeX applies
     * at the next axis layout.
     */
    private String xFormat;

    private Scene plotScene;
    private StyleClass myStyles;

    private Change_X changeX;
    private Change_Labels changeLabels;
    private Change_Size changeSize;


    /**
     * Builds the plot grid, control panel, menus and handlers, shows the stage, then draws once
     * through setupArea. The starting state is k = 2, n = 5, alpha = 0.05 and eta squared = 0.
     */
    public void showFPower(Application myOwner) {

        myStyles = new StyleClass();
        myStyles.setupDefaultStyle();

        changeLabels = new Change_Labels();
        changeSize = new Change_Size();
        changeX = new Change_X();

        GridPane gridPane = new GridPane();
        gridPane.setPadding(new Insets(10, 20, 20, 20));
        gridPane.getStyleClass().add("pane");


        plotTitle = new Label("Statistical Power of the F Test");
        GridPane.setHalignment(plotTitle, HPos.CENTER);
        plotTitle.setPadding(new Insets(10, 0, 10, 0));
        plotTitle.getStyleClass().add("chart-title");


        // Two groups of five give df1 = 1 and df2 = 5*2 - 2 = 8, matching the slider defaults set
        // further down.
        n = 5;
        k = 2;

        df1 = k - 1.0;
        df2 = n * k - k;

        ff = new F(df1, df2);
        // The first x range reaches the 0.995 quantile of central F(1, 8). This raw quantile stays
        // as fMax until the first fitToScale.
        fMax = ff.quantile(1.0 - minP);


        NiceNumbers nn = new NiceNumbers();
        nn.FindNiceNumbers(0.0, fMax);

        xAxis = new NumberAxis(0.0, nn.getScaleMax(), nn.getScaleInc());
        xFormat = "%1.1f";
        xAxis.setAutoRanging(false);
        xAxis.setSide(Side.BOTTOM);
        xAxis.setMinWidth(defWidth);
        xAxis.setMaxWidth(defWidth);
        xAxis.setLabel("Value of F");
        xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
            @Override
            public String toString(Number object) {
                return (String.format(xFormat, object));
            }
        });
        xAxis.layout();
        // Sampling step for the curves, tied to the tick unit so each tick interval gets dotsPer
        // samples.
        plotInc = nn.getScaleInc() / dotsPer;

        // The y axis height comes from the null curve's highest density at or after fMin.
        maxPDF = getMaxPdf();
        maxPDF = maxPDF / yRatio;

        nn.FindNiceNumbers(0.0, maxPDF);

        yAxis = new NumberAxis(0.0, nn.getScaleMax(), nn.getScaleInc());
        yAxis.setAutoRanging(false);
        yAxis.setSide(Side.LEFT);
        yAxis.setMinHeight(defHeight);
        yAxis.setMaxHeight(defHeight);
        yAxis.setTickLabelsVisible(false);
        yAxis.setTickMarkVisible(false);
        yAxis.setMinorTickVisible(false);

        yAxis.setLabel("Density");
        yAxis.layout();

        // The canvas has the same size as the axes, so pixel positions from getDisplayPosition
        // land straight on canvas coordinates.
        plotCanvas = new Canvas(defWidth, defHeight);
        plotGC = plotCanvas.getGraphicsContext2D();
        plotGC.setStroke((Color.BLACK));

        // Title spans both columns; the y axis sits left of the canvas and the x axis under it in
        // column 1.
        gridPane.add(plotTitle, 0, 0, 2, 1);
        gridPane.add(yAxis, 0, 1);
        gridPane.add(plotCanvas, 1, 1);
        gridPane.add(xAxis, 1, 2);

        ScrollPane scrollPane = new ScrollPane(gridPane);

        MenuBar mb = new MenuBar();
        Menu mnuImageOptions = new Menu("Image Options");
        MenuItem mnuSave = new MenuItem("Save Image to a File");
        MenuItem mnuClip = new MenuItem("Copy Image to the Clipboard");
        SeparatorMenuItem smi = new SeparatorMenuItem();
        MenuItem mnuClose = new MenuItem("Close This Window");
        mnuImageOptions.getItems().addAll(mnuSave, mnuClip, smi, mnuClose);
        mb.getMenus().add(mnuImageOptions);


        VBox vbMain = new VBox();
        vbMain.getChildren().add(mb);

        HBox hbCenter = new HBox();

        VBox vbPlot = new VBox(10.0);
        Button btnAxisLimits = new Button("Rescale the X Axis");
        Button btnResize = new Button("Resize the Image");
        Button btnLabels = new Button("Change Title and Labels");
        Button btnFonts = new Button("Change Fonts");
        HBox hbButtons = new HBox(10.0);
        hbButtons.setAlignment(Pos.CENTER);
        hbButtons.setPadding(new Insets(0, 0, 10, 0));
        hbButtons.getChildren().addAll(btnAxisLimits, btnResize, btnLabels, btnFonts);

        vbPlot.getChildren().addAll(scrollPane, hbButtons);

        hbCenter.getChildren().add(vbPlot);

        double panelWidth = 250;

        VBox vbControls = new VBox(5);
        vbControls.setMinWidth(panelWidth);
        vbControls.setPadding(new Insets(0, 10, 0, 10));
        Label lblAlphaSlider = new Label("Alpha level:");
        lblAlphaSlider.setPadding(new Insets(15, 0, 0, 0));
        alphaSlider = new Slider();
        alphaSlider.setMin(0.01);
        alphaSlider.setMax(0.10);
        alphaSlider.setValue(0.05);
        alphaSlider.setShowTickMarks(true);
        alphaSlider.setShowTickLabels(true);
        // A major unit of 0.02 with one minor tick puts ticks every 0.01, and snapping keeps alpha
        // on them from 0.01 to 0.10.
        alphaSlider.setMajorTickUnit(0.02);
        alphaSlider.setBlockIncrement(0.01);
        alphaSlider.setMinorTickCount(1);
        alphaSlider.setSnapToTicks(true);
        // The fields are set by hand because the change listeners are attached later and would not
        // see these initial values.
        alpha = 0.05;

        Label lblKSlider = new Label("Number of Groups (k):");
        lblKSlider.setPadding(new Insets(5, 0, 0, 0));
        kSlider = new Slider();
        kSlider.setMin(2);
        kSlider.setMax(12);
        kSlider.setValue(2);
        kSlider.setShowTickMarks(true);
        kSlider.setShowTickLabels(true);
        kSlider.setMajorTickUnit(1);
        kSlider.setMinorTickCount(0);
        kSlider.setSnapToTicks(true);
        k = 2;

        Label lblNSlider = new Label("Sample size per group (n):");
        lblNSlider.setPadding(new Insets(5, 0, 0, 0));
        nSlider = new Slider();
        nSlider.setMin(5);
        nSlider.setMax(25);
        nSlider.setValue(5);
        nSlider.setShowTickMarks(true);
        nSlider.setShowTickLabels(true);
        nSlider.setMajorTickUnit(5);
        // Five minor ticks between majors 5 apart give tick spacing 5/6, so a snapped value can be
        // 5.83; the mouse-release handler rounds it.
        nSlider.setMinorTickCount(5);
        nSlider.setSnapToTicks(true);
        n = 5;

        Label lblESSlider = new Label("Expected effect size (Eta\u00B2):");
        lblESSlider.setPadding(new Insets(5, 0, 0, 0));
        esSlider = new Slider();
        esSlider.setMin(0.0);
        esSlider.setMax(0.5);
        esSlider.setValue(0.0);
        esSlider.setShowTickMarks(true);
        esSlider.setShowTickLabels(true);
        esSlider.setMajorTickUnit(0.1);
        // No snapping here, so eta squared varies continuously while dragging and is rounded on
        // release.
        esSlider.setMinorTickCount(5);
        etaSqr = 0.0;

        power = new RadioButton("Illustrate Statistical power (1 - \u03B2)");
        beta = new RadioButton("Illustrate Probability of Type II error (\u03B2)");

        ToggleGroup radioGroup = new ToggleGroup();
        power.setToggleGroup(radioGroup);
        beta.setToggleGroup(radioGroup);
        power.setSelected(true);

        VBox vbRadios = new VBox(5.0);
        vbRadios.setPadding(new Insets(5, 0, 5, 0));
        vbRadios.getChildren().addAll(power, beta);

        Separator separator = new Separator();

        showNull = new CheckBox("Show null model");
        showNull.setPadding(new Insets(5, 0, 5, 0));
        showNull.setSelected(true);


        vbControls.getChildren().addAll(lblAlphaSlider, alphaSlider, lblKSlider, kSlider, lblNSlider, nSlider, lblESSlider,
                esSlider, separator, vbRadios, showNull);

        Separator separator1 = new Separator();
        // Key: the firebrick swatch matches the null region above the critical value (alpha); the
        // aqua swatch matches the shaded alternative region.
        Canvas keyCanvas = new Canvas(panelWidth, 80.0);
        keyGC = keyCanvas.getGraphicsContext2D();
        vbControls.getChildren().addAll(separator1, keyCanvas);
        keyGC.setStroke(Color.BLACK);
        keyGC.setFont(Font.font("Arial", 14.0));
        keyGC.fillText("Plot Key", panelWidth / 2.0 - 25.0, 15.0);
        keyGC.fillText("Type I error = \u03B1:", 5.0, 40.0);
        keyGC.fillText("Power = 1 - \u03B2:", 5.0, 70.0);

        keyGC.setFill(Color.FIREBRICK);
        keyGC.fillRect(150.0, 30.0, 50.0, 15.0);
        keyGC.setFill(Color.AQUA);
        keyGC.fillRect(150.0, 60.0, 50.0, 15.0);

        HBox hbFinalButtons = new HBox(10);
        hbFinalButtons.setAlignment(Pos.CENTER);
        hbFinalButtons.setPadding(new Insets(0, 0, 10, 0));

        Button btnReset = new Button("Reset");
        Button btnClose = new Button("Close");
        hbFinalButtons.getChildren().addAll(btnReset, btnClose);

        Separator separator2 = new Separator();
        separator2.setPadding(new Insets(10, 0, 10, 0));

        vbControls.getChildren().addAll(separator2, hbFinalButtons);

        hbCenter.getChildren().add(vbControls);

        vbMain.getChildren().add(hbCenter);

        plotScene = new Scene(vbMain);

        String sps = StatsHomework.class.getResource("Plots.css").toExternalForm();
        plotScene.getStylesheets().add(sps);
        xAxis.setStyle(myStyles.getCssxAxis());
        yAxis.setStyle(myStyles.getCssyAxis());


        plotStage = new Stage();

        // Each value change redraws with the current axes; the axis range is not changed while
        // dragging.
        alphaSlider.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                alpha = newValue.doubleValue();
                setupArea();
            }
        });


        esSlider.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                etaSqr = newValue.doubleValue();
                setupArea();
            }
        });
        // Rounds eta squared to two decimals, e.g. 0.237 becomes 23.7, then 24, then 0.24, and
        // rescales the axes. The slider itself keeps its unrounded value.
        esSlider.setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                etaSqr = etaSqr * 100.0;
                etaSqr = Math.round(etaSqr) / 100.0;
                fitToScale();
            }
        });

        kSlider.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                k = newValue.doubleValue();
                setupArea();
            }
        });
        // Rounds k to a whole group count, then rescales for the new degrees of freedom.
        kSlider.setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                k = Math.round(k);
                fitToScale();
            }
        });


        nSlider.valueProperty().addListener(new ChangeListener<Number>() {
            @Override
            public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
                n = newValue.doubleValue();
                if (n < 1.0) {
                    n = 1.0;
                    nSlider.setValue(1.0);
                }
                setupArea();
            }
        });
        // Rounds n, e.g. a snapped 5.83 becomes 6, then rescales for the new df2.
        nSlider.setOnMouseReleased(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                n = Math.round(n);
                fitToScale();
            }
        });


        // Consumes the default close so that closeUpShop also closes the helper dialogs.
        plotStage.setOnCloseRequest((WindowEvent event) -> {
            event.consume();
            closeUpShop();
        });

        mnuClose.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                closeUpShop();
            }
        });

        btnClose.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                closeUpShop();
            }
        });

        plotScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                // Compares the key code by its enum name.
                if (event.getCode().toString().equals("ESCAPE"))
                    closeUpShop();
            }
        });

        mnuSave.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                // The snapshot covers only the grid pane (title, axes and canvas), not the menu
                // bar or the controls.
                snapShot = gridPane.snapshot(new SnapshotParameters(), null);
                FileChooser fc = new FileChooser();
                fc.setTitle("Save Output");
                javafx.stage.FileChooser.ExtensionFilter extFilterPNG =
                        new FileChooser.ExtensionFilter("PNG", "*.png");
                fc.getExtensionFilters().add(extFilterPNG);

                // A cancelled dialog returns null, and nothing is written.
                File file = fc.showSaveDialog(null);
                if (file == null) {
                    return;
                }
                try {
                    ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", file);
                } catch (IOException ex) {    // do nothing
                }
            }
        });


        mnuClip.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                Clipboard clipboard = Clipboard.getSystemClipboard();
                ClipboardContent content = new ClipboardContent();

                // A fresh snapshot is taken each time, so the clipboard gets the plot as currently
                // drawn.
                snapShot = gridPane.snapshot(new SnapshotParameters(), null);
                content.putImage(snapShot);
                clipboard.setContent(content);
            }
        });

        btnResize.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeSize();
            }
        });


        btnLabels.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeLabels();
            }
        });

        btnFonts.setOnAction((ActionEvent event) -> {
            myStyles.ChangeFonts(false, plotStage);
            // Styles apply only when the font dialog reports a change. The axes are laid out again
            // and the stage reshown before the canvas is redrawn over them.
            if (myStyles.madeChanges()) {
                plotTitle.setStyle(myStyles.getCssTitle());
                xAxis.setStyle(myStyles.getCssxAxis());
                yAxis.setStyle(myStyles.getCssyAxis());
                xAxis.layout();
                yAxis.layout();
                plotStage.close();
                plotStage.show();
                setupArea();
            }
        });

        btnAxisLimits.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeX();
            }
        });


        btnReset.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {

                // fire() selects power and runs its handler, so the key shows the power label
                // again. The setValue calls trigger the listeners and redraws, but not the
                // mouse-release handlers.
                power.fire();
                alphaSlider.setValue(0.05);
                esSlider.setValue(0.0);
                nSlider.setValue(5.0);
                kSlider.setValue(2.0);
                power.setSelected(true);
                // The fields are set again after the sliders so the values are exact whatever the
                // listeners stored.
                etaSqr = 0.0;

                alpha = 0.05;
                n = 5.0;
                k = 2.0;
                plotStage.close();
                plotStage.show();
                // Rescaling is called directly because the mouse-release handlers that normally do
                // it have not run.
                fitToScale();
                esSlider.requestFocus();
            }
        });

        power.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                areaMarker = "1 - \u03B2 = ";
                keyGC.setFill(Color.BLACK);
                keyGC.setFont(Font.font("Arial", FontWeight.NORMAL, 14.0));
                // Clears x 5 to 105 and y 60 to 140, wiping the old label while leaving the swatch
                // at x 150 intact.
                keyGC.clearRect(5.0, 60.0, 100.0, 80.0);
                keyGC.fillText("Power = 1 - \u03B2:", 5.0, 70.0);
                setupArea();
            }
        });

        beta.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                areaMarker = "\u03B2 = ";
                keyGC.clearRect(5.0, 60.0, 100.0, 80.0);
                keyGC.setFill(Color.BLACK);
                keyGC.setFont(Font.font("Arial", FontWeight.NORMAL, 14.0));
                keyGC.fillText("Type II Err = \u03B2:", 5.0, 70.0);
                setupArea();
            }
        });


        // Toggling only changes whether the null curve is drawn; the critical value, df and alpha
        // readouts stay.
        showNull.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                setupArea();
            }
        });



        plotStage.setScene(plotScene);
        plotStage.setTitle("Illustrate Power");
        plotStage.setResizable(true);
        plotStage.show();

        setupArea();
        esSlider.requestFocus();
    }


    /**
     * Closes each helper dialog, then the plot stage. Window close, the menu item, the Close
     * button and Escape all come here.
     */
    private void closeUpShop() {
        changeSize.closeWindow();
        changeX.closeWindow();
        changeLabels.closeWindow();
        myStyles.closeWindow();
        plotStage.close();
    }

    /**
     * Recomputes everything the two draw methods read. With alpha = 0.05, fCrit is the 0.95
     * quantile of F(df1, df2). ncp = eta²/(1 - eta²)*n*k: for eta² = 0.2, n = 5 and k = 2 it is
     * 0.2/0.8*10 = 2.5. drawAlt runs first: it clears the canvas when eta² is nonzero, and
     * drawNull clears it when eta² is zero, so each redraw clears once. The null shading is then
     * painted over the alternative.
     */
    private void setupArea() {
        df1 = k - 1.0;
        df2 = n * k - k;
        ff = new F(df1, df2);
        fCrit = ff.quantile(1.0 - alpha);

        ncp = etaSqr / (1 - etaSqr) * n * k;
        drawAlt();
        drawNull();
    }

    /**
     * Resizes both axes for the current design, then redraws. With no effect the x range reaches
     * the 0.995 null quantile; otherwise it reaches the 0.975 quantile of the noncentral F with
     * ncp worked as in setupArea.
     */
    private void fitToScale() {
        df1 = k - 1.0;
        df2 = n * k - k;
        if (etaSqr == 0.0) {
            ff = new F(df1, df2);
            fMax = ff.quantile(1.0 - minP);
        } else {
            ncp = etaSqr / (1 - etaSqr) * n * k;
            NonCentralF nc = new NonCentralF(df1, df2, ncp);
            fMax = nc.quantile(0.975);
        }

        NiceNumbers nn = new NiceNumbers();
        nn.FindNiceNumbers(0.0, fMax);
        xAxis.setUpperBound(nn.getScaleMax());
        // fMax takes the rounded axis maximum, so later curves are drawn out to the axis end.
        fMax = nn.getScaleMax();
        xAxis.setTickUnit(nn.getScaleInc());
        xAxis.layout();
        plotInc = nn.getScaleInc() / dotsPer;

        // getMaxPdf scans the central F only, so the y axis is sized by the null curve's peak even
        // when an alternative is shown.
        maxPDF = getMaxPdf();
        maxPDF = maxPDF / yRatio;

        nn.FindNiceNumbers(0.0, maxPDF);
        yAxis.setUpperBound(nn.getScaleMax());
        yAxis.setTickUnit(nn.getScaleInc());
        yAxis.layout();
        // The stage is reshown after the axis bounds change, then the canvas is redrawn against
        // them.
        plotStage.close();
        plotStage.show();
        setupArea();
    }


    /**
     * Draws the noncentral F curve, shading aqua either the power region above fCrit or the beta
     * region from fMin to fCrit, and prints eta² and the area.
     */
    private void drawAlt() {
        double x, px, py, q;
        double xMin, xMax;

        // With no effect there is no alternative curve; the canvas is left for drawNull to clear
        // and draw.
        if (etaSqr == 0.0) return;
        plotGC.clearRect(0, 0, plotCanvas.getWidth(), plotCanvas.getHeight());
        plotGC.setLineWidth(1.0);
        plotGC.setStroke(Color.BLACK);
        plotGC.setFont(myStyles.getPlotElementFont());

        if (power.isSelected()) {
            xMin = fCrit;
            xMax = fMax;
        } else {
            xMin = fMin;
            xMax = fCrit;
        }

        // Starting one step back puts the first sample at xMin. The do-while tests after drawing,
        // so the last strip may lie up to one step past xMax.
        x = xMin - plotInc;
        NonCentralF nc = new NonCentralF(df1, df2, ncp);

        plotGC.setStroke(Color.AQUA);
        do {
            x += plotInc;
            q = nc.density(x, false);
            px = xAxis.getDisplayPosition(x);
            py = yAxis.getDisplayPosition(q);
            // A vertical line from the curve down to the zero baseline at every step forms the
            // filled area.
            plotGC.strokeLine(px, py, px, yAxis.getDisplayPosition(0.0));
        } while (x < xMax);

        plotGC.setStroke(Color.BLACK);
        // Outlines the whole curve with one-pixel strokes, from fMin + plotInc to fMax.
        x = fMin;
        do {
            x += plotInc;
            q = nc.density(x, false);
            px = xAxis.getDisplayPosition(x);
            py = yAxis.getDisplayPosition(q);
            plotGC.strokeLine(px, py, px, py);
        } while (x < fMax);

        // One minus the noncentral cumulative value at fCrit is shown as power; with beta selected
        // its complement is shown instead.
        double powerNow = 1.0 - NonCentralF.cumulative(fCrit, df1, df2, ncp, true, false);
        if (beta.isSelected()) {
            powerNow = 1.0 - powerNow;
        }

        plotGC.setStroke(Color.BLACK);
        // These readouts sit at y 55 and 75, under the critical value and alpha lines that
        // drawNull prints at 15 and 35.
        plotGC.fillText("eta\u00B2 = " + String.format("%1.2f", etaSqr), dispPos, 55);
        plotGC.fillText(areaMarker + String.format("%1.2f", powerNow), dispPos, 75.0);
    }

    private void drawNull() {
        double x, px, py;
        double a, b, p;

        plotGC.setStroke(Color.BLACK);
        plotGC.setFont(myStyles.getPlotElementFont());

        // Clears only when drawAlt returned early, so the alternative curve already drawn is kept.
        if (etaSqr == 0.0) {
            plotGC.clearRect(0, 0, plotCanvas.getWidth(), plotCanvas.getHeight());
        }

        plotGC.setLineWidth(1.0);
        plotGC.setStroke(Color.BLACK);

        if (showNull.isSelected()) {
            // Shades firebrick from fCrit to fMax, the alpha region of the null curve, using the
            // same step and overrun as drawAlt.
            x = fCrit - plotInc;
            plotGC.setStroke(Color.FIREBRICK);
            do {
                x += plotInc;
                ff = new F(df1, df2);
                double q = ff.density(x, false);
                px = xAxis.getDisplayPosition(x);
                py = yAxis.getDisplayPosition(q);
                plotGC.strokeLine(px, py, px, yAxis.getDisplayPosition(0.0));
            } while (x < fMax);

            // Outlines the null curve with single-pixel strokes across the full sampled range.
            x = fMin - plotInc;
            plotGC.setStroke(Color.BLACK);
            do {
                x += plotInc;
                ff = new F(df1, df2);
                double q = ff.density(x, false);
                px = xAxis.getDisplayPosition(x);
                py = yAxis.getDisplayPosition(q);
                plotGC.strokeLine(px, py, px, py);
            } while (x < fMax);
        }

        plotGC.setStroke(Color.BLACK);
        // The critical value, df pair and alpha are printed even when the null curve is hidden.
        String fc = "Critical = " + String.format("%1.2f", fCrit);
        plotGC.fillText(fc, dispPos, 15);
        String dp = String.format("df = %1.0f,%1.0f", df1, df2);
        plotGC.fillText(dp, 5.0, 15.0);
        plotGC.fillText(String.format("Alpha = %1.2f", alpha), dispPos, 35);
    }


    /**
     * Creates a new resize dialog each call and replaces the field, so closeUpShop closes the
     * latest one. On a change it adopts the returned axes and canvas, then redraws.
     */
    private void changeSize() {
        changeSize = new Change_Size();

        changeSize.changeSize(xAxis, yAxis, plotCanvas, plotStage, defWidth, defHeight);

        changeSize.showDialog();
        if (changeSize.madeChanges()) {
            yAxis = changeSize.getYAxisN();
            xAxis = changeSize.getXAxisN();
            plotCanvas = changeSize.getCanvas();
            plotStage.close();
            plotStage.show();
            setupArea();
        }
    }

    /**
     * Values are added in the same order as their labels, and the returned list is read by
     * position: 0 title, 1 x label, 2 y label. Restoring defaults sets fixed texts instead.
     */
    private void changeLabels() {
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();
        labels.add("Plot/chart title: ");
        values.add(plotTitle.getText());
        labels.add("Label for X: ");
        values.add(xAxis.getLabel());
        labels.add("Label for Y: ");
        values.add(yAxis.getLabel());

        changeLabels.changeLabels(labels, values, plotStage);
        changeLabels.showDialog();

        if (changeLabels.madeChanges()) {
            if (changeLabels.restoreDefaults()) {
                xAxis.setLabel("");
                yAxis.setLabel("Density");
                plotTitle.setText("The F Distribution");

            } else {
                ArrayList<String> newValues = changeLabels.getLabels();
                plotTitle.setText(newValues.get(0));
                xAxis.setLabel(newValues.get(1));
                yAxis.setLabel(newValues.get(2));
            }
            plotStage.close();
            plotStage.show();
            setupArea();
        }
    }

    private void changeX() {

        // Passes fMin and fMax as the current range. On a change it adopts the returned axis and
        // tick format, then redraws.
        changeX.changeX(xAxis, xFormat, fMin, fMax, plotStage);
        changeX.showDialog();

        if (changeX.madeChanges()) {
            xAxis = changeX.getXAxis();
            xFormat = changeX.getXFormat();
            plotStage.close();
            plotStage.show();
            setupArea();
        }
    }


    /**
     * Returns the largest central F density sampled from fMin to fMax in steps of 0.01. For
     * example, fMax = 10 gives about 980 samples from 0.20 up. The do-while evaluates fMin at
     * least once, even when fMin is not below fMax.
     */
    private double getMaxPdf() {
        double x = fMin;
        double pMax = 0.0;
        double diff = 0.01;

        do {
            ff = new F(df1, df2);
            if (ff.density(x, false) > pMax) {
                pMax = ff.density(x, false);
            }
            x += diff;
        } while (x < fMax);
        return pMax;
    }
}
