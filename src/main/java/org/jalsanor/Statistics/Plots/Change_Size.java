/*
 * Shows a blocking dialog for resizing a plot: it edits the canvas width and height and pins the
 * chart axes to the same sizes. One of the three changeSize overloads, chosen by whether each axis
 * is numeric or category, stores the axes and canvas and calls initialize, which builds a new
 * stage. showDialog then clears the change flag and waits until a handler closes the window. The
 * handlers change the caller's axis and canvas objects in place, and madeChanges tells whether a
 * size was applied.
 */
package org.jalsanor.Statistics.Plots;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;

public class Change_Size {
    private Stage sizeStage;
    /**
     * In each pair only one axis belongs to the caller. The other is a fresh placeholder made by
     * changeSize, so the handlers can size all four without checking which kind is in use.
     */
    private CategoryAxis xAxisC, yAxisC;
    private NumberAxis xAxisN, yAxisN;
    private Canvas plotCanvas;
    private boolean Changes;
    private final String css = StatsHomework.class.getResource("Plots.css").toExternalForm();

    public Change_Size () { sizeStage = new Stage(); }

    /**
     * Resets Changes first, so it ends true only if Resize or Restore applied a size during this
     * showing.
     */
    public void showDialog () {
        Changes = false;
        sizeStage.showAndWait();
    }

    public NumberAxis getXAxisN() { return xAxisN; }

    public NumberAxis getYAxisN() { return yAxisN; }

    public CategoryAxis getXAxisC() { return xAxisC; }

    public CategoryAxis getYAxisC() { return yAxisC; }

    public Canvas getCanvas() {
        return plotCanvas;
    }

    public boolean madeChanges() { return Changes; }

    public void closeWindow () {
        if (sizeStage.isShowing()) { sizeStage.close(); }
    }

    /**
     * Numeric X with numeric Y; both category slots get placeholder axes.
     */
    public void changeSize (NumberAxis xAxisIn, NumberAxis yAxisIn, Canvas canvasIn, Stage stage, double defWidth, double defHeight) {
        xAxisN = xAxisIn;
        xAxisC = new CategoryAxis();
        yAxisN = yAxisIn;
        yAxisC = new CategoryAxis();
        plotCanvas = canvasIn;
        initialize (stage, defWidth, defHeight);
    }

    /**
     * Category X with numeric Y; the numeric X and category Y slots get placeholders.
     */
    public void changeSize (CategoryAxis xAxisIn, NumberAxis yAxisIn, Canvas canvasIn, Stage stage, double defWidth, double defHeight) {
        xAxisC = xAxisIn;
        xAxisN = new NumberAxis();
        yAxisN = yAxisIn;
        yAxisC = new CategoryAxis();
        plotCanvas = canvasIn;
        initialize (stage, defWidth, defHeight);
    }

    /**
     * Numeric X with category Y; the category X and numeric Y slots get placeholders.
     */
    public void changeSize (NumberAxis xAxisIn, CategoryAxis yAxisIn, Canvas canvasIn, Stage stage, double defWidth, double defHeight) {
        xAxisN = xAxisIn;
        xAxisC = new CategoryAxis();
        yAxisC = yAxisIn;
        yAxisN = new NumberAxis();
        plotCanvas = canvasIn;
        initialize (stage, defWidth, defHeight);
    }

    /**
     * Builds the dialog for whichever overload ran. The Restore handler captures defWidth and
     * defHeight and applies them unchanged.
     */
    private void initialize (Stage stage, double defWidth, double defHeight) {
        // Window Label
        Label Title = new Label ("Change Plot Size");
        Title.getStyleClass().add("dialogTitle");
        Label xSize = new Label ("Horizontal Size: ");
        Label ySize = new Label ("Vertical Size: ");
        NumTextField xText = new NumTextField("");
        NumTextField yText = new NumTextField("");

        Button goButton = new Button("Resize Chart");
        Button restDef = new Button("Restore Default");
        Button closeButton = new Button("Close");
        // Starts the fields at the canvas's current size with four decimals; for example, a width
        // of 600 shows as 600.0000.
        xText.setText(String.format("%1.4f", plotCanvas.getWidth()));
        yText.setText(String.format("%1.4f", plotCanvas.getHeight()));

        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER);
        Title.setPadding(new Insets(10.0, 0.0, 10.0, 0.0));
        Separator separator1 = new Separator();
        vBox.getChildren().addAll(Title, separator1);

        GridPane grid = new GridPane();
        grid.setPadding (new Insets(10.0, 10.0, 10.0, 10.0));
        grid.setHgap(0);
        grid.setVgap(5.0);

        grid.add(xSize, 0, 0);
        grid.add(ySize, 0, 1);
        grid.add(xText, 1, 0);
        grid.add(yText, 1, 1);

        Separator separator2 = new Separator();
        vBox.getChildren().addAll(grid, separator2);

        HBox hBox = new HBox(10.0);
        hBox.setAlignment(Pos.CENTER);
        hBox.setPadding(new Insets(10.0, 5.0, 10.0, 5.0));
        hBox.getChildren().addAll(goButton, restDef, closeButton);
        vBox.getChildren().add(hBox);

        Scene scene = new Scene(vBox);
        scene.getStylesheets().add(css);
        sizeStage = new Stage();
        sizeStage.setScene(scene);
        sizeStage.setX(stage.getX() + stage.getWidth() + 10.0);
        // Opens 10 pixels right of the parent, with its top 135 pixels above the parent's vertical
        // centre.
        sizeStage.setY(stage.getY() + stage.getHeight() / 2.0 - 135.0);

        // Closing Events
        closeButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                sizeStage.close();
            }
        });

        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                String keyCode = event.getCode().toString();
                if (keyCode.equals("ESCAPE")) {
                    sizeStage.close();
                }
                if (keyCode.equals("ENTER")) {
                    goButton.fire();
                }
            }
        });

        // Action Events
        restDef.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle (ActionEvent event) {
                // Setting min and max width to the same value fixes each X axis at that width.
                // layout then asks the axis to lay out its contents again.
                xAxisN.setMinWidth(defWidth);
                xAxisN.setMaxWidth(defWidth);
                xAxisN.layout();
                xAxisC.setMinWidth(defWidth);
                xAxisC.setMaxWidth(defWidth);
                xAxisC.layout();
                // Y axes are fixed by height in the same way, using defHeight.
                yAxisN.setMinHeight(defHeight);
                yAxisN.setMaxHeight(defHeight);
                yAxisN.layout();
                yAxisC.setMinHeight(defHeight);
                yAxisC.setMaxHeight(defHeight);
                yAxisC.layout();
                // The canvas gets the same width and height as the axes.
                plotCanvas.setWidth(defWidth);
                plotCanvas.setHeight(defHeight);
                Changes = true;
                sizeStage.close();
            }
        });

        goButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle (ActionEvent event) {
                // Both fields must parse. Otherwise no size changes, an error alert is shown,
                // Changes stays false, and the dialog still closes once the alert is dismissed.
                if (xText.isValid() && yText.isValid()) {
                    xAxisN.setMinWidth(xText.getDouble());
                    xAxisN.setMaxWidth(xText.getDouble());
                    xAxisN.layout();
                    xAxisC.setMinWidth(xText.getDouble());
                    xAxisC.setMaxWidth(xText.getDouble());
                    xAxisC.layout();
                    yAxisN.setMinHeight(yText.getDouble());
                    yAxisN.setMaxHeight(yText.getDouble());
                    yAxisN.layout();
                    yAxisC.setMinHeight(yText.getDouble());
                    yAxisC.setMaxHeight(yText.getDouble());
                    yAxisC.layout();
                    // For example, entries of 800 and 450 leave the X axes 800 wide, the Y axes
                    // 450 high and the canvas 800 by 450.
                    plotCanvas.setWidth(xText.getDouble());
                    plotCanvas.setHeight(yText.getDouble());
                    Changes = true;
                } else {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Entry Error");
                    alert.setHeaderText(null);
                    alert.setContentText("One of the values entered was not formatted properly");
                    alert.showAndWait();
                }
                sizeStage.close();
            }
        });
    }
}
