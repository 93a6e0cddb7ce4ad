/*
 * Shows a blocking dialog that edits a numeric X axis: its lower and upper bounds, its tick unit
 * and how many decimals its tick labels show. changeX stores the axis and current format string,
 * fills the fields from them and builds a new stage. showDialog clears the change flag and waits
 * until the window closes. The Rescale and Restore handlers change the caller's axis directly and
 * update xFormat, which getXFormat returns afterwards; Restore recomputes a scale from the data
 * range passed to changeX.
 */
package org.jalsanor.Statistics.Plots;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.chart.NumberAxis;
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

public class Change_X {

    private Stage xStage;
    /**
     * Format string for tick labels, such as "%1.4f". The installed label formatter reads this
     * field on every call, so it uses whatever value the field holds at that moment.
     */
    private String xFormat;
    private boolean Changes;
    private final String css = StatsHomework.class.getResource("Plots.css").toExternalForm();
    private NumberAxis xAxis;

    public Change_X () {
        xStage = new Stage();
    }

    public void showDialog () {
        Changes = false;
        xStage.showAndWait();
    }

    public NumberAxis getXAxis() { return xAxis; }

    public String getXFormat() { return xFormat; }

    public boolean madeChanges() { return Changes; }

    public void closeWindow () {
        if (xStage.isShowing()) {
            xStage.close();
        }
    }

    /**
     * format must end with a single decimal-count digit followed by 'f', because the Decimal
     * Places field is taken from its second-to-last character.
     */
    public void changeX (NumberAxis axis, String format, double xMin, double xMax, Stage stage) {
        xAxis = axis;
        xFormat = format;

        Label Title = new Label ("Change X Axis");
        Title.getStyleClass().add("dialogTitle");

        Label lLower = new Label ("Lower Bounds of X:");
        Label lUpper = new Label ("Upper Bounds of X:");
        Label lTick = new Label ("Tick Unit for X:");
        Label lFormat = new Label ("Decimal Places for X Values:");

        NumTextField backBoundW = new NumTextField(String.format("%1.4f", xAxis.getLowerBound()));
        NumTextField foreBoundW = new NumTextField(String.format("%1.4f", xAxis.getUpperBound()));
        NumTextField tickW = new NumTextField(String.format("%1.4f", xAxis.getTickUnit()));
        // Takes the character before the trailing 'f'; for "%1.4f" (length 5), substring(3, 4)
        // gives "4".
        NumTextField formatW = new NumTextField(xFormat.substring(xFormat.length() - 2,xFormat.length() - 1));

        Button goButton = new Button("Rescale X");
        Button restDef = new Button("Restore Default");
        Button closeButton = new Button("Close");

        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER);
        Title.setPadding(new Insets(10.0, 0.0, 10.0, 0.0));
        Separator separator1 = new Separator();
        vBox.getChildren().addAll(Title, separator1);

        GridPane grid = new GridPane();
        grid.setPadding (new Insets(10.0, 10.0, 10.0, 10.0));
        grid.setHgap(5.0);
        grid.setVgap(5.0);

        grid.add(lLower, 0, 0);
        grid.add(lUpper, 0, 1);
        grid.add(lTick, 0, 2);
        grid.add(lFormat, 0, 3);
        grid.add(backBoundW, 1, 0);
        grid.add(foreBoundW, 1, 1);
        grid.add(tickW, 1, 2);
        grid.add(formatW, 1, 3);

        Separator separator2 = new Separator();
        vBox.getChildren().addAll(grid, separator2);

        HBox hBox = new HBox(10.0);
        hBox.setAlignment(Pos.CENTER);
        hBox.setPadding(new Insets(10.0, 5.0, 10.0, 5.0));
        hBox.getChildren().addAll(goButton, restDef, closeButton);
        vBox.getChildren().add(hBox);

        Scene scene = new Scene(vBox);
        scene.getStylesheets().add(css);
        scene.getStylesheets().add(css);
        xStage = new Stage();
        xStage.setScene(scene);
        xStage.setX(stage.getX() + stage.getWidth() + 10.0);
        xStage.setY(stage.getY() + stage.getHeight() / 2.0 - 135.0);

        // Closing Events
        closeButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                xStage.close();
            }
        });

        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                String keyCode = event.getCode().toString();
                if (keyCode.equals("ESCAPE")) {
                    xStage.close();
                }
                if (keyCode.equals("ENTER")) {
                    goButton.fire();
                }
            }
        });

        // Action Events
        restDef.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle (ActionEvent event) {
                NiceNumbers nn = new NiceNumbers();
                // Asks NiceNumbers for a scale over xMin..xMax, then takes its minimum, maximum,
                // increment and number format.
                nn.FindNiceNumbers(xMin, xMax);
                xAxis.setLowerBound(nn.getScaleMin());
                xAxis.setUpperBound(nn.getScaleMax());
                xAxis.setTickUnit(nn.getScaleInc());

                xFormat = nn.getNumFormat();
                // The anonymous formatter reads the xFormat field when each label is drawn rather
                // than copying it now.
                xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
                    @Override
                    public String toString(Number number) {
                        return String.format(xFormat, number);
                    }
                });
                xAxis.layout();
                xStage.close();
                Changes = true;
            }
        });

        goButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle (ActionEvent event) {
                // Bounds and tick must parse, and the decimal field must be only digits after
                // trimming. If any check fails, nothing changes and the dialog stays open with no
                // message.
                if (backBoundW.isValid() && foreBoundW.isValid() && tickW.isValid()
                        && formatW.getText().trim().matches("\\d+")) {
                    xAxis.setLowerBound(backBoundW.getDouble());
                    xAxis.setUpperBound(foreBoundW.getDouble());
                    xAxis.setTickUnit(tickW.getDouble());

                    // Builds the format from the digit count; entering 2 gives "%1.2f", so a tick
                    // at 3.14159 shows as 3.14.
                    xFormat = "%1." + formatW.getText().trim() + "f";
                    xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
                        @Override
                        public String toString(Number number) {
                            return String.format(xFormat, number);
                        }
                    });
                    xAxis.layout();
                    xStage.close();
                    Changes = true;
                }
            }
        });
    }
}
