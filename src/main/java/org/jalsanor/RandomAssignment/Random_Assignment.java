/*
 * Shows a menu dialog that opens the planners for one- and two-factor completely randomized
 * designs and a one-factor within-subjects design. The same DataManager and Output are passed to
 * each planner, and each press builds a new planner object and opens its dialog from the menu.
 */
package org.jalsanor.RandomAssignment;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;

public class Random_Assignment {

    public void mainMenu(DataManager manager, Output output) {
        VBox vbox = new VBox(10);
        vbox.setPadding(new Insets(10, 10, 10, 10));
        vbox.setAlignment(Pos.CENTER);
        Label label = new Label("Generate a Random Assignment Plan");
        label.getStyleClass().add("dialogTitle");
        Separator separator = new Separator();
        vbox.getChildren().addAll(label, separator);

        VBox vbox1 = new VBox(10);
        vbox1.setAlignment(Pos.BASELINE_LEFT);
        label = new Label("Between-Subjects Designs:");

        Button onefbs = new Button("One-Factor, Completely-Randomized Design");
        Button twofbs = new Button("Two-Factor, Completely-Randomized Design");
        Separator separator1 = new Separator();
        separator1.setPadding(new Insets(10, 0, 0, 0));
        vbox1.getChildren().addAll(label, onefbs, twofbs, separator1);

        label = new Label("Within-Subjects Designs:");
        Button onefws = new Button("One-Factor, Within-Subjects Design");

        vbox1.getChildren().addAll(label, onefws);
        Separator separator2 = new Separator();
        separator2.setPadding(new Insets(10, 0, 0, 0));
        vbox.getChildren().addAll(vbox1, separator2);

        Button done = new Button("Close");
        vbox.getChildren().add(done);

        Scene dialogScene = new Scene(vbox);
        String css = StatsHomework.class.getResource("RandomAssign.css")
                .toExternalForm();
        dialogScene.getStylesheets().add(css);

        final Stage dialog = new Stage();
        dialog.setResizable(true);
        dialog.setScene(dialogScene);

        // Close and Escape both just close this menu, leaving any planner results already sent in
        // place.
        done.setOnAction((ActionEvent event) -> dialog.close());
        dialogScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                if (event.getCode().toString().equals("ESCAPE")) {
                    dialog.close();
                }
            }
        });

        // Each handler creates a new planner; for RM1 the call blocks in showAndWait until its
        // dialog closes, then control returns to the menu.
        onefbs.setOnAction((ActionEvent e) -> new CR1().cr1Dialog(manager, output));
        twofbs.setOnAction((ActionEvent e) -> new CR2().cr2Dialog(manager, output));
        onefws.setOnAction((ActionEvent e) -> new RM1().rm1Dialog(manager, output));

        dialog.setTitle("Random Plans");
        // Waits here until the menu is closed.
        dialog.showAndWait();

    }
}
