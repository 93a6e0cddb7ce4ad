/*
 * Builds a JavaFX dialog that combines two operands by addition, subtraction, multiplication or
 * division and stores the rounded result in one new column appended to a DataManager. Each operand
 * is either one checked variable or a typed constant. Radio buttons, text listeners and the check
 * lists keep those two sources exclusive on each side. The OK handler checks that each side has a
 * source and that not both are constants, then calls addVars. addVars reads the widget state held
 * in fields, fills the new column row by row, names it from the text field and redraws the grid.
 */
package org.jalsanor.Base.DataOps;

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
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.StringUtils;
import org.jalsanor.Base.VarCheckList;

public class TransformLinear {
    RadioButton addOpt, subOpt, multOpt, divOpt;
    RadioButton getVar1, getVar2;
    TextField varName;
    NumTextField constant1, constant2;
    VarCheckList varList1, varList2;
    ChoiceBox roundChoice;
    boolean replace;
    /**
     * Decimal places for StringUtils.roundDoubleStr; it starts at 4 and follows roundChoice
     * through its listener.
     */
    int round = 4;

	/**
	 * The stylesheet URL is resolved relative to StatsHomework each time an instance is
	 * constructed.
	 */
	private final String css = StatsHomework.class.getResource("DataDialog.css").toExternalForm();

    public void ShowRescaleDialog(DataManager data) {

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

	// variable 1 box
	varList1 = new VarCheckList(data, true, 125.0, 150.0);
	getVar1 = new RadioButton("Choose a variable (X):");
	RadioButton constVar1 = new RadioButton("Or, enter a constant:");
	ToggleGroup tv1 = new ToggleGroup();
	getVar1.setToggleGroup(tv1);
	constVar1.setToggleGroup(tv1);
	getVar1.setSelected(true);
	constant1 = new NumTextField("");
	VBox vb1 = new VBox(5);
	vb1.getChildren().addAll(getVar1, varList1.getPane(), constVar1, constant1);

	hbox.getChildren().add(vb1);

	ToggleGroup tg = new ToggleGroup();
	addOpt = new RadioButton("X + Y");
	subOpt = new RadioButton("X - Y");
	multOpt = new RadioButton("X * Y");
	divOpt = new RadioButton("X / Y");
	addOpt.setToggleGroup(tg);
	subOpt.setToggleGroup(tg);
	multOpt.setToggleGroup(tg);
	divOpt.setToggleGroup(tg);
	addOpt.setSelected(true);
	Label opr = new Label("Choose an operation:");
	vbox.getChildren().addAll(opr, addOpt, subOpt, multOpt, divOpt);
	hbox.getChildren().add(vbox);

	// variable 2 box
	varList2 = new VarCheckList(data, true, 125.0, 150.0);
	getVar2 = new RadioButton("Choose a variable (Y):");
	RadioButton constVar2 = new RadioButton("Or, enter a constant:");

	ToggleGroup tv2 = new ToggleGroup();
	getVar2.setToggleGroup(tv2);
	constVar2.setToggleGroup(tv2);
	getVar2.setSelected(true);

	constant2 = new NumTextField("");
	VBox vb2 = new VBox(5);
	vb2.getChildren().addAll(getVar2, varList2.getPane(), constVar2, constant2);

	hbox.getChildren().add(vb2);

	vb.getChildren().add(hbox);

	vb.getChildren().add(new Separator());

	ToggleGroup tg1 = new ToggleGroup();
	HBox hb = new HBox(5);
	hb.setAlignment(Pos.CENTER);
	Label varLabel = new Label("Enter a new variable name:");
	// The default name matches the initially selected addition option; the operation buttons
	// rewrite it, replacing any name already typed.
	varName = new TextField("X+Y");
	hb.getChildren().addAll(varLabel, varName);

	vb.getChildren().addAll(new Separator(), hb, new Separator());

	HBox roundBox = new HBox(5);
	roundBox.setAlignment(Pos.BASELINE_LEFT);
	Label rnd = new Label("Number of Decimal Places to Round Data: ");
	roundChoice = new ChoiceBox(FXCollections.observableArrayList(0, 1, 2, 3, 4, 5, 6, 7, 8));
	roundChoice.setValue(round);
	roundBox.getChildren().addAll(rnd, roundChoice);
	vb.getChildren().addAll(roundBox, new Separator());

	HBox hb0 = new HBox(10);
	hb0.setAlignment(Pos.CENTER);
	Button ok = new Button("Begin Operation");
	Button cancel = new Button("Cancel");
	hb0.getChildren().addAll(ok, cancel);

	vb.getChildren().add(hb0);

	Scene dialogScene = new Scene(vb);
	dialogScene.getStylesheets().add(css);
	Stage rescaleStage = new Stage();
	rescaleStage.setScene(dialogScene);
	rescaleStage.setTitle("Linear Functions");
	rescaleStage.show();


	// The choice items are 0 through 8 in order, so the selected index equals the digit count;
	// index 3 gives round = 3.
	roundChoice.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
	    @Override
	    public void changed(ObservableValue<? extends Number> observable, Number ov, Number nv) {
		round = (Integer) roundChoice.getItems().get((Integer) nv);
	    }
	});

	// Escape closes without changes, and Enter fires OK, so keyboard use goes through the same
	// validation as a click.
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

	//  local variables used in lambda functions must be effectively final
	cancel.setOnAction(event -> rescaleStage.close());
	// Each operation button resets the suggested column name to match its symbol.
	addOpt.setOnAction(event -> varName.setText("X+Y"));
	subOpt.setOnAction(event -> varName.setText("X-Y"));
	multOpt.setOnAction(event -> varName.setText("X*Y"));
	divOpt.setOnAction(event -> varName.setText("X/Y"));

	// Clearing a non-empty constant fires the constant listener, which selects the constant button
	// and unchecks the list, so the variable button is selected again afterwards.
	getVar1.setOnAction(event -> { constant1.setText(""); getVar1.setSelected(true); });
	getVar2.setOnAction(event -> { constant2.setText(""); getVar2.setSelected(true); });

	constVar1.setOnAction(event -> constant1.requestFocus());
	constVar2.setOnAction(event -> constant2.requestFocus());

	// Any edit to the constant, including deleting it, switches that side to constant mode and
	// unchecks every variable in its list.
	constant1.textProperty().addListener((observable, oldValue, newValue) ->
	{
	    constVar1.setSelected(true);
	    varList1.setNoneSelected();
	});

	constant2.textProperty().addListener((observable, oldValue, newValue) ->
	{
	    constVar2.setSelected(true);
	    varList2.setNoneSelected();
	});


	ok.setOnAction(event ->
	{
	    boolean ok2 = false;
	    boolean ok1 = true;

	    // A side passes if exactly one variable is checked or its constant text is non-empty; X is
	    // checked first, so at most one of these two warnings shows per press.
	    if ((varList1.getSelected().size() != 1) && "".equals(constant1.getText())) {
		MyDialogs.Msg(2, "Variable not selected", "X: you must select one variable or enter a constant.");
		ok1 = false;
	    } else if ((varList2.getSelected().size() != 1) && "".equals(constant2.getText())) {
		MyDialogs.Msg(2, "Variable not selected", "Y: you must select one variable or enter a constant.");
		ok1 = false;
	    }

	    // Two constants would give addVars no row count, since it takes its length only from
	    // selected variables.
	    if (constVar1.isSelected() && constVar2.isSelected()) {
		MyDialogs.Msg(2, "Variable not selected", "You must select at lease one variable.");
		ok1 = false;
	    }
	    if (ok1) {
		ok2 = addVars(data);
	    }
	    if (ok2) {
		data.setDataSaved(false);
		rescaleStage.close();
	    }
	});
    }

    private boolean addVars(DataManager data) {
	int colOut;
	int numVars, numVars1, numVars2;
	colOut = data.getCurrentVariables();
	int c1 = 0;
	int c2 = 0;

	// use the larger sample size of the selected variables
	numVars1 = 0;
	numVars2 = 0;
	// get(0) relies on the OK check that a side in variable mode has exactly one checked column.
	if (getVar1.isSelected()) {
	    c1 = varList1.getSelected().get(0);
	    numVars1 = data.getSampleSize(c1);
	}
	if (getVar2.isSelected()) {
	    c2 = varList2.getSelected().get(0);
	    numVars2 = data.getSampleSize(c2);
	}

	// With X at 10 rows and a constant Y, numVars is 10; with X at 8 rows and Y at 12, it is 12.
	numVars = 0;
	if (numVars1 > numVars) {
	    numVars = numVars1;
	}
	if (numVars2 > numVars) {
	    numVars = numVars2;
	}

	Double x, y, ret;
	String str;
	for (int i = 0; i < numVars; i++) {
	    x = 0.0;
	    y = 0.0;
	    ret = 0.0;
	    str = "";
	    // A constant side supplies the same value to every row.
	    if (getVar1.isSelected()) {
		x = (double) data.getDouble(c1, i);
	    } else {
		x = constant1.getDouble();
	    }
	    if (getVar2.isSelected()) {
		y = (double) data.getDouble(c2, i);
	    } else {
		y = constant2.getDouble();
	    }
	    // -3.141592653589793 is the missing-data code
	    boolean isMissing = true;
	    // If either operand carries the code, the row gets --- instead of a computed value.
	    if ((x != -3.141592653589793) && (y != -3.141592653589793)) {
		isMissing = false;
	    }
	    if (!isMissing) {
		if (addOpt.isSelected()) {
		    ret = x + y;
		}
		if (subOpt.isSelected()) {
		    ret = x - y;
		}
		if (multOpt.isSelected()) {
		    ret = x * y;
		}
		if (divOpt.isSelected()) {
		    ret = x / y;
		}
		str = StringUtils.roundDoubleStr(ret, round);
	    } else {
		str = "---";
	    }

	    // Every row goes to colOut, the first index past the existing variables, so the result
	    // always lands in one new column.
	    data.setData(colOut, i, str);
	}

	// The name is taken from the text field as it reads when OK is pressed.
	data.setVariableName(colOut, varName.getText(), true);

	data.drawGrid();
	data.setDataSaved(false);
	return true;
    }
}
