/*
 * Builds and shows a startup window with title, author and contact lines and the version text
 * passed in, styled by a stylesheet and topped by a window icon. The caller blocks in ShowHello
 * until the window is closed by its button or by releasing any key.
 */
package org.jalsanor.Base;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/***
 * This class presents a logo screen at application launch
 */
public class IntroMessage {
    /***
     * Create and show the logo screen
     * @param currentVersion the version text shown on the screen
     */
    public void ShowHello(String currentVersion) {

        Label lblTitle = new Label("Stats Homework");
        lblTitle.getStyleClass().add("dialogTitle");
        Label lblSubTitle = new Label("A Statistical Package for Students");
        Label lblSpacer1 = new Label("  ");
        Label lblName = new Label("Jordan Sample");
        Label lblDepartment = new Label("Department of Psychology");
        Label lblCollege = new Label("Example College");
        Label lblSpacer2 = new Label("  ");
        Label lblAddress = new Label("P.O. Box 0000");
        Label lblCityStateZip = new Label("Sampletown, ST 00000");
        Label lblPhone = new Label("555-555-0100");
        Label lblEmail = new Label("author@college.example");
        Label lblSpacer3 = new Label("  ");
        Label lblVersion = new Label("Current Version: " + currentVersion);
        Button btnBegin = new Button("Begin Using Stats Homework");

        // create the text panel
        btnBegin.setPadding(new Insets(10, 10, 10, 10));
        // Spacing of 5 separates each label. The two-space spacer labels add blank rows between
        // groups of lines.
        VBox txtPanel = new VBox(5);
        txtPanel.setAlignment(Pos.CENTER);
        // Insets take top, right, bottom, left, so the sides get 20 and the bottom gets less than
        // the top.
        txtPanel.setPadding(new Insets(15, 20, 10, 20));
        txtPanel.getStyleClass().add("txtPanel");
        txtPanel.getChildren().addAll(lblTitle, lblSubTitle, lblSpacer1, lblName, lblDepartment, lblCollege, lblSpacer2,
                lblAddress, lblCityStateZip, lblPhone, lblEmail, lblSpacer3, lblVersion);

        // create the button panel
        VBox btnPanel = new VBox();
        btnPanel.setPadding(new Insets(10, 10, 10, 10));
        btnPanel.setAlignment(Pos.CENTER);
        btnPanel.getStyleClass().add("buttonPanel");
        btnPanel.getChildren().add(btnBegin);

        // create the overall panel
        VBox pnl = new VBox();
        pnl.getChildren().addAll(txtPanel, btnPanel);

        Scene scene = new Scene(pnl);
        // The stylesheet is looked up relative to the StatsHomework class, not this one. If the
        // resource is absent, getResource returns null and toExternalForm throws before the window
        // is built.
        String css = StatsHomework.class.getResource("IntroMessage.css").toExternalForm();
        scene.getStylesheets().add(css);

        // create the stage
        final Stage dlg = new Stage();
        // The icon is resolved relative to this class, so it must sit beside IntroMessage in the
        // resources.
        dlg.getIcons().add(new Image(this.getClass().getResource("Stats_Homework.png").toExternalForm()));
        dlg.setScene(scene);
        // actions
        btnBegin.setOnAction(e -> dlg.close());
        // Releasing any key anywhere in the scene closes the window, giving a keyboard way out
        // besides the button.
        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(final KeyEvent keyEvent) {
                dlg.close();
            }
        });

        dlg.setTitle("Hello!");
        dlg.centerOnScreen();
        // showAndWait must run on the JavaFX application thread and returns only after either
        // close path runs.
        dlg.showAndWait();
    }
}
