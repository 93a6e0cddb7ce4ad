/*
 * Opens a window that shows one statistics panel at a time beneath a menu of test buttons spread
 * over three rows, with arrow buttons moving between the rows. Four fields carry state between
 * handlers: topPanel holds the visible button row, currentPanel the visible test panel, sepMenu
 * the one separator between them, and tableStage the window that every panel receives so it can
 * close itself. Every handler rebuilds the window the same way, placing topPanel, sepMenu and
 * currentPanel in a fresh VBox inside a new Scene with the same stylesheet. Arrow handlers change
 * only topPanel, which keeps the current panel and anything typed in it. Test buttons also replace
 * currentPanel with a newly built panel, whose inputs start empty.
 */
package org.jalsanor.StatsTables;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.StatsHomework;

public class Stats_Table {
    VBox currentPanel;
    HBox topPanel;
    Separator sepMenu;
    Stage tableStage;

    /**
     * Each call creates a new stage and new controls, overwriting the fields left by any earlier
     * call.
     */
    public void ShowTables () {
        ToggleButton Ztest = new ToggleButton("Z Test");
        ToggleButton Ttest = new ToggleButton("T Test");
        ToggleButton Ftest = new ToggleButton("F Test");
        ToggleButton Rtest = new ToggleButton("Correlation");
        ToggleButton SpearmanRtest = new ToggleButton("Spearman R");
        ToggleButton Chitest = new ToggleButton("\u03a7\u00b2 Test");
        ToggleButton MWUtest = new ToggleButton("M-W U");
        ToggleButton Stut = new ToggleButton("Studentized Range Statistic");
        Button nextMenuFromFirst = new Button("===>");
        Button nextMenuFromSecond = new Button("===>");
        Button prevMenuFromSecond = new Button("<===");
        Button prevMenuFromThird = new Button("<===");

        // All eight test buttons share one group, so at most one shows as selected even though
        // they sit in different rows.
        ToggleGroup groupMainMenu = new ToggleGroup();
        Ztest.setToggleGroup(groupMainMenu);
        Ttest.setToggleGroup(groupMainMenu);
        Ftest.setToggleGroup(groupMainMenu);
        Rtest.setToggleGroup(groupMainMenu);
        SpearmanRtest.setToggleGroup(groupMainMenu);
        Chitest.setToggleGroup(groupMainMenu);
        MWUtest.setToggleGroup(groupMainMenu);
        Stut.setToggleGroup(groupMainMenu);
        
        // Preselected to match the Z panel installed as the initial currentPanel below.
        Ztest.setSelected(true);
        HBox selectButtons = new HBox(10);
        HBox selectButtons2 = new HBox(10);
        HBox selectButtons3 = new HBox(10);
        selectButtons.setAlignment(Pos.CENTER);
        selectButtons2.setAlignment(Pos.CENTER);
        selectButtons3.setAlignment(Pos.CENTER);
        selectButtons.setPadding(new Insets(10,10,10,10));
        selectButtons2.setPadding(new Insets(10,10,10,10));
        selectButtons3.setPadding(new Insets(10,10,10,10));
        selectButtons.getChildren().addAll(Ztest, Ttest, Ftest, Chitest, nextMenuFromFirst);
        selectButtons2.getChildren().addAll(prevMenuFromSecond, Rtest, SpearmanRtest, MWUtest, nextMenuFromSecond);
        selectButtons3.getChildren().addAll(prevMenuFromThird, Stut);
        // The three row HBoxes are built once here and reused by every handler, so switching rows
        // never rebuilds their buttons.
        topPanel = new HBox();
        topPanel = selectButtons;
        topPanel.setAlignment(Pos.CENTER);

        tableStage = new Stage();
        ZTest mZTest = new ZTest();
//
// Initialize currentPanel
//
        VBox secondPanel = new VBox();
        // The first Z panel is wrapped in an extra VBox; the handlers later store a panel directly
        // in currentPanel.
        currentPanel = new VBox(mZTest.getZPanel(tableStage)); // Initially Ztest.
        sepMenu = new Separator();
        // This first scene uses the VBox itself as root, while the handlers wrap theirs in a
        // Group.
        secondPanel.getChildren().addAll(topPanel,sepMenu,currentPanel);
        Scene dialogScene = new Scene(secondPanel);
        // getResource resolves the name relative to the package of StatsHomework; if the file is
        // not found it returns null and toExternalForm throws.
        final String myStyles =
                StatsHomework.class.getResource("Stats_Table.css").toExternalForm();
        dialogScene.getStylesheets().add(myStyles);

        tableStage.setScene(dialogScene);
        tableStage.setTitle("Probabilities");
        // Scenes built later by the handlers don't carry this key handler.
        dialogScene.setOnKeyReleased(event -> {
            String key = event.getCode().toString();
            if (key.equals("ESCAPE")) { tableStage.close(); }
        });

// go to the next button row
        nextMenuFromFirst.setOnAction( new EventHandler<ActionEvent>(){
        @Override
        public void handle(ActionEvent e) {
            // Swaps in row two but keeps currentPanel, so the panel on screen and its entered
            // values survive the row change.
            topPanel = selectButtons2;
            VBox v1 = new VBox();
            // A JavaFX node has one parent, so adding these nodes to the new VBox removes them
            // from the previous one; this is what lets the single sepMenu and the same panel be
            // reused.
            v1.getChildren().addAll(topPanel,sepMenu,currentPanel);
            Group panel1 = new Group(v1);
            Scene dialogScene = new Scene(panel1);
            dialogScene.getStylesheets().add(myStyles);
            tableStage.setScene(dialogScene);
         }
        });

// go to the next button row
        nextMenuFromSecond.setOnAction( new EventHandler<ActionEvent>(){
        @Override
        public void handle(ActionEvent e) {
                // Moves on to row three, again keeping the current panel.
                topPanel = selectButtons3;
                VBox v1 = new VBox();
                v1.getChildren().addAll(topPanel,sepMenu,currentPanel);
                Group panel1 = new Group(v1);
                Scene dialogScene = new Scene(panel1);
                dialogScene.getStylesheets().add(myStyles);
                tableStage.setScene(dialogScene);
            }
        });

// go to the previous button row
        prevMenuFromSecond.setOnAction( new EventHandler<ActionEvent>(){
        @Override
        public void handle(ActionEvent e) {
            // Back to row one with the current panel unchanged.
            topPanel = selectButtons;
            VBox v1 = new VBox();
            v1.getChildren().addAll(topPanel,sepMenu,currentPanel);
            Group panel1 = new Group(v1);
            Scene dialogScene = new Scene(panel1);
            dialogScene.getStylesheets().add(myStyles);
            tableStage.setScene(dialogScene);
        }
        });

// go to the previous button row
        prevMenuFromThird.setOnAction( new EventHandler<ActionEvent>(){
        @Override
        public void handle(ActionEvent e) {
            // Back to row two from row three.
            topPanel = selectButtons2;
            VBox v1 = new VBox();
            v1.getChildren().addAll(topPanel,sepMenu,currentPanel);
            Group panel1 = new Group(v1);
            Scene dialogScene = new Scene(panel1);
            dialogScene.getStylesheets().add(myStyles);
            tableStage.setScene(dialogScene);
            }
        });

//
// First button row handlers
//
        Ztest.setOnAction( new EventHandler<ActionEvent>(){
        @Override
        public void handle(ActionEvent e) {
            // Each test button builds a fresh panel object, so pressing it again, even for the
            // panel already shown, discards whatever was typed there.
            topPanel = selectButtons;
            Separator sepZ = new Separator();
            ZTest mZTest = new ZTest();
            // The stage is passed so the panel's own Exit button and key handling can close this
            // window.
            currentPanel = mZTest.getZPanel(tableStage);
            VBox v1 = new VBox();
            v1.getChildren().addAll(topPanel,sepMenu,currentPanel);
            Group panel1 = new Group(v1);
            Scene dialogScene = new Scene(panel1);
            dialogScene.getStylesheets().add(myStyles);
            tableStage.setScene(dialogScene);
        }
        });

        Ttest.setOnAction( new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent e) {
            topPanel = selectButtons;
            Separator sepT = new Separator();
            TTest mTTest = new TTest();
            currentPanel = mTTest.getTPanel(tableStage);
            VBox v1 = new VBox();
            v1.getChildren().addAll(topPanel,sepMenu,currentPanel);
            Group panel1 = new Group(v1);
            Scene dialogScene = new Scene(panel1);
            dialogScene.getStylesheets().add(myStyles);
            tableStage.setScene(dialogScene);
            }
        });

        Ftest.setOnAction( new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent e) {
            topPanel = selectButtons;
            Separator sepF = new Separator();
            FTest mFTest = new FTest();
            currentPanel = mFTest.getFPanel(tableStage);
            VBox v1 = new VBox();
            v1.getChildren().addAll(topPanel,sepMenu,currentPanel);
            Group panel1 = new Group(v1);
            Scene dialogScene = new Scene(panel1);
            dialogScene.getStylesheets().add(myStyles);
            tableStage.setScene(dialogScene);
            }
        });

        Chitest.setOnAction( new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent e) {
            topPanel = selectButtons;
            Separator sepC = new Separator();
            ChiSquared mChiSquared = new ChiSquared();
            currentPanel = mChiSquared.getCSPanel(tableStage);
            VBox v1 = new VBox();
            v1.getChildren().addAll(topPanel,sepMenu,currentPanel);
            Group panel1 = new Group(v1);
            Scene dialogScene = new Scene(panel1);
            dialogScene.getStylesheets().add(myStyles);
            tableStage.setScene(dialogScene);
            }
        });

//
// Second button row handlers
//
        Rtest.setOnAction( new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent e) {
            topPanel = selectButtons2;
            Separator sepR = new Separator();
            RTest mRTest = new RTest();
            currentPanel = mRTest.getTPanel(tableStage);
            VBox v1 = new VBox();
            v1.getChildren().addAll(topPanel,sepMenu,currentPanel);
            Group panel1 = new Group(v1);
            Scene dialogScene = new Scene(panel1);
            dialogScene.getStylesheets().add(myStyles);
            tableStage.setScene(dialogScene);
            }
        });

        SpearmanRtest.setOnAction( new EventHandler<ActionEvent>(){
        @Override
        public void handle(ActionEvent e) {
            topPanel = selectButtons2;
            Separator sepR = new Separator();
            Spearman mRrTest = new Spearman();
            // The new Spearman object brings its own radio buttons and handlers, starting in
            // tail-probability mode.
            currentPanel = mRrTest.getTPanel(tableStage);
            VBox v1 = new VBox();
            v1.getChildren().addAll(topPanel,sepMenu,currentPanel);
            Group panel1 = new Group(v1);
            Scene dialogScene = new Scene(panel1);
            dialogScene.getStylesheets().add(myStyles);
            tableStage.setScene(dialogScene);
        }
        });

        MWUtest.setOnAction( new EventHandler<ActionEvent>(){
        @Override
        public void handle(ActionEvent e) {
            topPanel = selectButtons2;
            Separator sepM = new Separator();
            MWU mMWUTest = new MWU();
            currentPanel = mMWUTest.getTPanel(tableStage);
            VBox v1 = new VBox();
            v1.getChildren().addAll(topPanel,sepMenu,currentPanel);
            Group panel1 = new Group(v1);
            Scene dialogScene = new Scene(panel1);
            dialogScene.getStylesheets().add(myStyles);
            tableStage.setScene(dialogScene);
        }
        });

//
// Third button row handlers
//
        Stut.setOnAction( new EventHandler<ActionEvent>(){
            @Override
            public void handle(ActionEvent e) {
            // The studentized range button is the only test on row three, so topPanel stays on
            // that row.
            topPanel = selectButtons3;
            Separator sepS = new Separator();
            StuRange mStuRange = new StuRange();
            currentPanel = mStuRange.getZPanel(tableStage);
            VBox v1 = new VBox();
            v1.getChildren().addAll(topPanel,sepMenu,currentPanel);
            Group panel1 = new Group(v1);
            Scene dialogScene = new Scene(panel1);
            dialogScene.getStylesheets().add(myStyles);
            tableStage.setScene(dialogScene);
            }
        });

        // Shown once; every later handler only swaps the scene on this same stage, so the window
        // stays open across all switches.
        tableStage.show();

    } // End Show Tables
}
