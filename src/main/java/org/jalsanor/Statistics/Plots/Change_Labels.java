/*
 * Builds and runs a blocking dialog that lets the user edit a list of plot labels, one text field
 * per label. changeLabels builds a new stage with a grid of label and field pairs and three
 * buttons. showDialog then clears the result flags and waits in showAndWait until a handler closes
 * the window. Afterwards the caller reads madeChanges, restoreDefaults and getLabels, which the
 * button handlers set. changeLabels must run before showDialog because it creates the stage that
 * is shown.
 */
package org.jalsanor.Statistics.Plots;

import java.util.ArrayList;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.StatsHomework;

public class Change_Labels {

    /**
     * Replaced with a fresh stage on every successful changeLabels call, so the handlers,
     * showDialog and closeWindow all act on the latest window.
     */
    private Stage labelStage;
    /**
     * Edited texts in field order. changeLabels resets it to an empty list, and only the Change
     * Labels button fills it, so it stays empty after Restore, Close or Escape.
     */
    private ArrayList<String> labelStr;
    /**
     * Changes is true after either Change Labels or Restore Default; Defaults is true only after
     * Restore Default.
     */
    private boolean Changes, Defaults;
    private final String css = StatsHomework.class.getResource("Plots.css").toExternalForm();

    public Change_Labels () {
        labelStage = new Stage();
    }

    /**
     * Clears both flags before blocking, so values from an earlier showing never carry into this
     * one.
     */
    public void showDialog () {
        Changes = false;
        Defaults = false;
        labelStage.showAndWait();
    }

    public ArrayList<String> getLabels() { return labelStr; }

    public boolean madeChanges() { return Changes; }

    public boolean restoreDefaults() { return Defaults; }

    public void changeLabels (ArrayList<String> labels, ArrayList<String> textValues, Stage stage) {
        // Each label needs a matching starting text. On a size mismatch nothing is built, and the
        // stage and labelStr keep their previous values.
        if (labels.size() != textValues.size()) {
            System.out.println("Labels and Text Boxes are not equal!");
            return;
        }
        ArrayList<Label> labe = new ArrayList<>();
        ArrayList<TextField> text = new ArrayList<>();
        final int count = labels.size();
        labelStr = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            labe.add(new Label(labels.get(i)));
            text.add(new TextField(textValues.get(i)));
        }

        // Window Label
        Label Title = new Label ("Change Labels");
        Title.getStyleClass().add("dialogTitle");
        VBox vBox = new VBox();
        vBox.setAlignment(Pos.CENTER);
        Title.setPadding(new Insets(10.0, 0.0, 10.0, 0.0));
        Separator separator1 = new Separator();
        vBox.getChildren().addAll(Title, separator1);

        // Layout for labels and text boxes
        int row = 0;
        GridPane grid = new GridPane();
        grid.setPadding (new Insets(10.0, 10.0, 10.0, 10.0));
        grid.setHgap(0);
        grid.setVgap(5.0);

        for (int i = 0; i < count; i++) {
            grid.add(labe.get(i), 0, row);
            grid.add(text.get(i), 1, row++);
        }

        // Buttons
        Button restore = new Button("Restore Default");
        Button goButton = new Button("Change Labels");
        Button closeButton = new Button("Close");
        Separator separator2 = new Separator();
        vBox.getChildren().addAll(grid, separator2);

        HBox hBox = new HBox(10.0);
        hBox.setAlignment(Pos.CENTER);
        hBox.setPadding(new Insets(10.0, 5.0, 10.0, 5.0));
        hBox.getChildren().addAll(goButton, restore, closeButton);
        vBox.getChildren().add(hBox);

        Scene scene = new Scene(vBox);
        scene.getStylesheets().add(css);
        labelStage = new Stage();
        labelStage.setScene(scene);
        labelStage.setX(stage.getX() + stage.getWidth() + 10.0);
        // Places the dialog 10 pixels right of the parent and raises it by 73 plus half of (row +
        // 1) * 31. With three rows that is 73 + 62 = 135 above the parent's vertical centre, so
        // taller dialogs start higher.
        labelStage.setY(stage.getY() + stage.getHeight() / 2.0 - 73.0 - (row + 1) * 31.0 / 2.0);

        // Closing Events
        closeButton.setOnAction(new EventHandler<>() {
            @Override
            public void handle(ActionEvent event) {
                Changes = false;
                labelStage.close();
            }
        });

        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                String keyCode = event.getCode().toString();
                if (keyCode.equals("ESCAPE")) {
                    Changes = false;
                    labelStage.close();
                }
                // ENTER goes through goButton.fire, so it behaves exactly like clicking Change
                // Labels.
                if (keyCode.equals("ENTER")) {
                    goButton.fire();
                }
            }
        });

        // Action Events
        restore.setOnAction(new EventHandler<>() {
            @Override public void handle (ActionEvent event) {
                Defaults = true;
                Changes = true;
                labelStage.close();
            }
        });

        // Copies every field's current text in order into a new labelStr, and clears Defaults so
        // the caller uses these texts rather than the defaults.
        goButton.setOnAction(new EventHandler<>() {
            @Override public void handle (ActionEvent event) {
                labelStr = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    labelStr.add(text.get(i).getText());
                }
                Defaults = false;
                Changes = true;
                labelStage.close();
            }
        });
    }

    public void closeWindow () {
        if (labelStage.isShowing()) {
            labelStage.close();
        }
    }
}
