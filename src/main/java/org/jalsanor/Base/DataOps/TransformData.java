/*
 * Builds a JavaFX dialog that applies one chosen power, root, logarithm or negative-reciprocal
 * transform to each selected column of a DataManager, writing rounded results either into new
 * trailing columns or back over the source columns. ShowTransformDialog refuses to open when no
 * variables exist. Otherwise it stores the radio buttons, the choice box and the rounding digits
 * in fields so that transformData can read them when OK fires. The OK handler captures the checked
 * columns into varSelected before calling transformData, which walks each column cell by cell and
 * then redraws the grid; a successful run marks the data unsaved and closes the window.
 */
package org.jalsanor.Base.DataOps;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.StringUtils;
import org.jalsanor.Base.VarCheckList;

public class TransformData {
    /**
     * All nine share one ToggleGroup, so exactly one is selected at a time; transformData tests
     * each in turn, and that single selection decides both the formula and the new column's name.
     */
    RadioButton opt1_2, opt1_3, opt1_4, opt2, opt3a, opt3b, opt4, opt5, opt6;
    RadioButton ropt1, ropt2;
    ChoiceBox roundChoice;
    /**
     * Column indexes checked in the list, refreshed on every OK press; transformData visits them
     * in list order.
     */
    ArrayList<Integer> varSelected;
    int numSelected;
    /**
     * Decimal places passed to StringUtils.roundDoubleStr; it starts at 4, follows roundChoice
     * through its listener, and keeps its value between dialogs opened from the same instance.
     */
    int round = 4;

    public void ShowTransformDialog(DataManager data) {

	if (data.getCurrentVariables() < 1) {
	    MyDialogs.Msg(2, "No Data", "You must have at least one variable to use this procedure.");
	    return;
	}

	VBox vb = new VBox(10);
	vb.setAlignment(Pos.CENTER);
	vb.setPadding(new Insets(10, 10, 10, 10));

	Label title = new Label("Choose the Operation and Variable(s)");
	title.getStyleClass().add("dialogTitle");

	vb.getChildren().add(title);
	vb.getChildren().add(new Separator());

	HBox hbox = new HBox(35);
	VBox vbox = new VBox(10);
	vbox.setAlignment(Pos.CENTER_LEFT);

	ToggleGroup tg = new ToggleGroup();
	opt1_2 = new RadioButton("X^2");
	opt1_3 = new RadioButton("X^3");
	opt1_4 = new RadioButton("X^4");
	opt2 = new RadioButton("sqrt(X)");
	opt3a = new RadioButton("ln(X)");
	opt3b = new RadioButton("log10(X)");
	opt4 = new RadioButton("-1/sqrt(X)");
	opt5 = new RadioButton("-1/X");
	opt6 = new RadioButton("-1/X^2");
	opt1_2.setToggleGroup(tg);
	opt1_3.setToggleGroup(tg);
	opt1_4.setToggleGroup(tg);
	opt2.setToggleGroup(tg);
	opt3a.setToggleGroup(tg);
	opt3b.setToggleGroup(tg);
	opt4.setToggleGroup(tg);
	opt5.setToggleGroup(tg);
	opt6.setToggleGroup(tg);
	opt1_2.setSelected(true);

	HBox hb1 = new HBox(10);
	hb1.setAlignment(Pos.BASELINE_LEFT);
	hb1.getChildren().addAll(opt3a, opt3b);

	HBox hb2 = new HBox(10);
	hb2.setAlignment(Pos.BASELINE_LEFT);
	hb2.getChildren().addAll(opt1_2, opt1_3, opt1_4);

	vbox.getChildren().addAll(hb2, opt2, hb1, opt4, opt5, opt6);
	hbox.getChildren().add(vbox);

	// The check list of the data's variables; its getSelected result decides which columns are
	// transformed.
	VarCheckList fields = new VarCheckList(data, true, null, null);

	hbox.getChildren().add(fields.getPane());

	vb.getChildren().add(hbox);
	vb.getChildren().add(new Separator());

	ToggleGroup tg1 = new ToggleGroup();
	ropt1 = new RadioButton("Create a new variable");
	ropt2 = new RadioButton("Replace the existing variable");
	ropt1.setToggleGroup(tg1);
	ropt2.setToggleGroup(tg1);
	ropt1.setSelected(true);

	HBox hb = new HBox(10);
	hb.setAlignment(Pos.CENTER);
	hb.getChildren().addAll(ropt1, ropt2);

	vb.getChildren().addAll(new Separator(), hb, new Separator());

	HBox roundBox = new HBox(5);
	roundBox.setAlignment(Pos.BASELINE_LEFT);
	Label rnd = new Label("Number of Decimal Places to Round Data: ");
	roundChoice = new ChoiceBox(FXCollections.observableArrayList(0, 1, 2, 3, 4, 5, 6, 7, 8));
	roundChoice.setValue(round);
	roundBox.getChildren().addAll(rnd, roundChoice);
	vb.getChildren().add(roundBox);

	HBox hb0 = new HBox(10);
	hb0.setAlignment(Pos.CENTER);
	Button ok = new Button("Begin Operation");
	Button cancel = new Button("Cancel");
	hb0.getChildren().addAll(ok, cancel);

	vb.getChildren().addAll(new Separator(), hb0);

	Scene dialogScene = new Scene(vb);
	String css = StatsHomework.class.getResource("DataDialog.css").toExternalForm();
	dialogScene.getStylesheets().add(css);
	Stage rescaleStage = new Stage();
	rescaleStage.setScene(dialogScene);
	rescaleStage.setTitle("Transform Variables");
	rescaleStage.show();

	// The items are 0 through 8 in order, so the selected index maps to the same integer; picking
	// the seventh entry gives index 6 and round = 6.
	roundChoice.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
	    @Override
	    public void changed(ObservableValue<? extends Number> observable, Number ov, Number nv) {
		round = (Integer) roundChoice.getItems().get((Integer) nv);
	    }
	});

	// Key codes are compared by name: Escape closes without changes, and Enter fires OK, which
	// runs the same validation as a click.
	dialogScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
	    public void handle(KeyEvent e) {
		String key = e.getCode().toString();

		if (key.equals("ESCAPE")) {
		    rescaleStage.close();
		}

		if (key.equals("ENTER")) {
		    ok.fire();
		}
	    }
	});

	cancel.setOnAction(event -> rescaleStage.close());
	ok.setOnAction(event ->
	{
	    boolean ok2 = false;
	    varSelected = fields.getSelected();
	    numSelected = varSelected.size();
	    // An empty selection only shows a warning and leaves ok2 false, so the dialog stays open
	    // for another try.
	    if (numSelected == 0) {
		MyDialogs.Msg(2, "Variable not selected", "You must select at least one variable to be rescaled.");
	    } else {
		ok2 = transformData(data);
	    }
	    if (ok2) {
		data.setDataSaved(false);
		rescaleStage.close();
	    }
	});
    }

    private boolean transformData(DataManager data) {
	int colOut;
	int numVars;

	data.CheckData();
	// New columns start right after the last existing one, and colOut advances once per source
	// column in create mode; selecting columns 0 and 2 when 5 variables exist writes to columns 5
	// and 6.
	colOut = data.getCurrentVariables();

	Double val = 0.0;
	String str = "";
	for (int col : varSelected) {
	    numVars = data.getSampleSize(col);

	    for (int i = 0; i < numVars; i++) {
		// Cells whose text is not numeric get the text error instead of a value, so row positions
		// stay aligned with the source column.
		if (DataManager.isNumeric(data.getText(col, i))) {
		    if (opt1_2.isSelected()) {
			val = Math.pow(data.getDouble(col, i), 2);
		    }
		    if (opt1_3.isSelected()) {
			val = Math.pow(data.getDouble(col, i), 3);
		    }
		    if (opt1_4.isSelected()) {
			val = Math.pow(data.getDouble(col, i), 4);
		    }
		    if (opt2.isSelected()) {
			val = Math.sqrt(data.getDouble(col, i));
		    }
		    if (opt3a.isSelected()) {
			val = Math.log(data.getDouble(col, i));
		    }
		    if (opt3b.isSelected()) {
			val = Math.log10(data.getDouble(col, i));
		    }
		    if (opt4.isSelected()) {
			val = -1 / (Math.sqrt(data.getDouble(col, i)));
		    }
		    if (opt5.isSelected()) {
			val = -1 / data.getDouble(col, i);
		    }
		    if (opt6.isSelected()) {
			val = -1 / Math.pow(data.getDouble(col, i), 2);
		    }
		    str = StringUtils.roundDoubleStr(val, round);
		} else {
		    str = "error";
		}

		// Replace mode overwrites the cell in place; create mode writes row i of the output
		// column, so the new column has as many rows as its source.
		if (ropt2.isSelected()) {
		    data.setData(col, i, str);
		} else {
		    data.setData(colOut, i, str);
		}
	    }

	    // Only create mode names the output column, deriving the label from the source name and
	    // the chosen transform, e.g. ln(Weight) for a column named Weight; replace mode keeps the
	    // old name.
	    if (ropt1.isSelected()) {
		String varName = data.getVariableName(col);
		if (opt1_2.isSelected()) {
		    data.setVariableName(colOut, varName + "^2", true);
		}
		if (opt1_3.isSelected()) {
		    data.setVariableName(colOut, varName + "^3", true);
		}
		if (opt1_4.isSelected()) {
		    data.setVariableName(colOut, varName + "^4", true);
		}
		if (opt2.isSelected()) {
		    data.setVariableName(colOut, "sqrt(" + varName + ")", true);
		}
		if (opt3a.isSelected()) {
		    data.setVariableName(colOut, "ln(" + varName + ")", true);
		}
		if (opt3b.isSelected()) {
		    data.setVariableName(colOut, "log10(" + varName + ")", true);
		}
		if (opt4.isSelected()) {
		    data.setVariableName(colOut, "-1/sqrt(" + varName + ")", true);
		}
		if (opt5.isSelected()) {
		    data.setVariableName(colOut, "-1/" + varName, true);
		}
		if (opt6.isSelected()) {
		    data.setVariableName(colOut, "-1/" + varName + "^2", true);
		}
		colOut++;
	    }
	}

	// The grid is redrawn once, after every selected column has been written.
	data.drawGrid();

	return true;
    }
}
