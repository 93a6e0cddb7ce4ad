/*
 * Builds the multiple-regression input window. The user moves numeric variables from an available
 * list into a single Y field and an X list, and the call blocks in showAndWait until Compute or
 * Cancel. On Compute it turns the chosen names into DataManager indexes, fetches each variable's
 * data with getVector, and records the labels with Y first. The caller then checks runTheAnalysis
 * and reads getY, getX, getVarLabels and the option check boxes.
 */
package org.jalsanor.Dialogs;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarList;

/**
 * Input dialog of the multiple regression: one criterion (Y) and any
 * number of predictors (X). createDialog builds the dialog and shows it
 * until the user computes or cancels.
 */
public class MultReg_Diag {

    private boolean runAnalysis = false;
    /**
     * Holds the Y name first, then the X names in X-list order, so varLabel.get(i+1) names
     * xData[i].
     */
    private ArrayList<String> varLabel;
    private ArrayList<String> yData;
    /**
     * One data vector per X variable, in the same order as the X list.
     */
    private ArrayList<String>[] xData;
    private Stage dialogStage;
    private CheckBox doAnova;
    private CheckBox doPartial;
    private CheckBox doCovar;
    private CheckBox doCorr;
    private CheckBox doResid;
    /**
     * Holds the Y name. The field is also editable, and Compute looks up whatever text it holds.
     */
    private TextField YText;

    public void createDialog(DataManager dataMan) {

        varLabel = new ArrayList<String>();
        VBox vbox = new VBox();
        vbox.setAlignment(Pos.CENTER);
        Label titleLabel = new Label("Multiple Regression");
        titleLabel.getStyleClass().add("dialogTitle");
        titleLabel.setPadding(new Insets(10, 10, 10, 10));
        Separator sep = new Separator();
        vbox.getChildren().addAll(titleLabel, sep);

        HBox middlepanel = new HBox();
        middlepanel.setAlignment(Pos.CENTER);

        VBox leftpanel = new VBox(10);
        leftpanel.setAlignment(Pos.CENTER_LEFT);
        leftpanel.setPadding(new Insets(0, 25, 0, 10));
        doAnova = new CheckBox("ANOVA");
        doPartial = new CheckBox("Effect Size Statistics");
        doCovar = new CheckBox("Variance/Covariance Matrix");
        doCorr = new CheckBox("Correlation Matrix");
        doResid = new CheckBox("Write the predicted values,\nresiduals and Cook's D\nto the data");
        leftpanel.getChildren().addAll(doAnova, doPartial, doCovar, doCorr, doResid);
        middlepanel.getChildren().add(leftpanel);

        VBox vbox3 = new VBox();
        vbox3.setAlignment(Pos.TOP_LEFT);
        Label vLabel = new Label("Variables in Data:");
        vLabel.setPadding(new Insets(0, 0, 5, 0));
        // Only numeric variables are offered for Y and X.
        VarList vlist = new VarList(dataMan, true, null, null);
        vbox3.getChildren().add(vLabel);
        vbox3.getChildren().add(vlist.getPane());
        vbox3.setPadding(new Insets(0, 10, 0, 10));
        middlepanel.getChildren().add(vbox3);

        Button bnext1 = new Button("===>");
        Button bnext2 = new Button("===>");

        VBox vbox1 = new VBox();
        vbox1.setAlignment(Pos.TOP_LEFT);
        Label vLabel2 = new Label("Y Variable:");
        vLabel2.setPadding(new Insets(0, 0, 5, 0));
        YText = new TextField("");
        YText.setPrefWidth(125);
        vbox1.getChildren().addAll(vLabel2, YText);

        VBox vbox2 = new VBox();
        vbox2.setAlignment(Pos.TOP_LEFT);
        Label vLabel3 = new Label("X Variables:");
        vLabel3.setPadding(new Insets(0, 0, 5, 0));
        // Built with all variables and then cleared at once, so the X list starts empty and fills
        // only from bnext2.
        VarList xlist = new VarList(dataMan, false, 125.0, 125.0);
        xlist.clearList();
        vbox2.getChildren().addAll(vLabel3, xlist.getPane());

        GridPane gpane = new GridPane();
        gpane.setHgap(10);
        gpane.setVgap(15);
        gpane.add(bnext1, 0, 0);
        gpane.add(vbox1, 1, 0);
        gpane.add(bnext2, 0, 1);
        gpane.add(vbox2, 1, 1);
        GridPane.setValignment(bnext1, VPos.BOTTOM);
        gpane.setPadding(new Insets(0, 10, 0, 0));

        middlepanel.getChildren().add(gpane);
        middlepanel.setPadding(new Insets(10, 0, 10, 0));
        vbox.getChildren().add(middlepanel);
        Separator sep2 = new Separator();
        vbox.getChildren().add(sep2);

        HBox bpanel = new HBox(10);
        bpanel.setAlignment(Pos.CENTER);
        bpanel.setPadding(new Insets(10, 10, 10, 10));
        Button bOK = new Button("Compute");
        Button bCancel = new Button("Cancel");
        Button bReset = new Button("Reset");
        bpanel.getChildren().addAll(bOK, bCancel, bReset);
        vbox.getChildren().add(bpanel);

        Scene scene = new Scene(vbox);
        String stylesheet = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
        scene.getStylesheets().add(stylesheet);
        dialogStage = new Stage();
        dialogStage.setResizable(true);
        dialogStage.setScene(scene);
        bCancel.setOnAction(e -> dialogStage.close());
        // close on escape, compute on enter
        scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent t) {
                String code = t.getCode().toString();
                if ( code.equals("ESCAPE")  ) {
                    dialogStage.close();
                }
                if ( code.equals("ENTER")  ) {
                    bOK.fire();
                }
            } // end handle
        });
        // Reset puts every numeric variable back in the available list and empties both Y and X.
        bReset.setOnAction(e -> {
            vlist.resetList();
            xlist.clearList();
            YText.setText("");
        });

        bnext1.setOnAction(e -> {
            // Acts only when exactly one name is selected; that name goes into the Y field and
            // leaves the available list.
            if (vlist.getNamesSelected().size() == 1) {
                String selectedVar = vlist.getNamesSelected().get(0);
                YText.setText(selectedVar);
                vlist.delVarName(vlist.getNamesSelected());
            }
        });

        // Moves every selected name, possibly none, from the available list to the X list.
        bnext2.setOnAction(e -> {
            ArrayList<String> selList = vlist.getNamesSelected();
            xlist.addVarName(selList);
            vlist.delVarName(selList);
        });

        bOK.setOnAction(e -> {
            // A name that is not found gives -1 (for example, an empty or mistyped Y field), which
            // fails the check below.
            int yVar = dataMan.getVariableIndex(YText.getText());
            // Indexes come from the names in the X list, so the list's order sets the X order.
            ArrayList<Integer> xVars = xlist.getVarIndex();
            boolean ok = (yVar != -1) && (xVars.size() > 0);

            if (!ok) {
                MyDialogs msg1 = new MyDialogs();
                msg1.Msg(2, "Variables not selected", "You must select a Y variable and at least one X variable.");
            }
            if (ok) {
                varLabel.clear();
                varLabel.add(dataMan.getVariableName(yVar));
                yData = dataMan.getVector(yVar, -1, null);
                xData = new ArrayList[xVars.size()];
                for (int i = 0; i < xVars.size(); i++) {
                    varLabel.add(dataMan.getVariableName(xVars.get(i)));
                    xData[i] = dataMan.getVector(xVars.get(i), -1, null);
                }
                // runAnalysis is set right after close. showAndWait returns only after this
                // handler finishes, so the caller sees true.
                dialogStage.close();
                runAnalysis = ok;
            }
        });

        dialogStage.setTitle("Multiple Regression");
        dialogStage.showAndWait();
    }

    /**
     * False after Cancel, Escape, closing the window, or a failed check.
     */
    public boolean runTheAnalysis() {
        return runAnalysis;
    }

    /**
     * Null unless Compute succeeded.
     */
    public ArrayList<String> getY() {
        return yData;
    }

    public ArrayList<String>[] getX() {
        return xData;
    }

    public ArrayList<String> getVarLabels() {
        return varLabel;
    }

    /**
     * The option check boxes are read directly, so they keep their state after the window closes.
     */
    public boolean showAnova() {
        return doAnova.isSelected();
    }

    public boolean showPartial() {
        return doPartial.isSelected();
    }

    public boolean showCovar() {
        return doCovar.isSelected();
    }

    public boolean showCorr() {
        return doCorr.isSelected();
    }

    public boolean writeResid() {
        return doResid.isSelected();
    }
}
