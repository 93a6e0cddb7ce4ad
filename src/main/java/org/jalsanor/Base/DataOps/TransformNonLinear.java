/*
 * Shows a dialog that applies one chosen non-linear function (a power, root, logarithm or negative
 * reciprocal) to each value of one or more checked variables in a DataManager. ShowTransformDialog
 * builds the controls and wires the buttons. Pressing Begin Operation reads the checked variables
 * into varSelected, then transformData walks each of them cell by cell. It reads the selected
 * function and output mode from the radio button fields and the decimal places from round. Results
 * either overwrite the source column or go into new columns past the existing ones, and then the
 * grid is redrawn and the data marked unsaved.
 */
package org.jalsanor.Base.DataOps;

import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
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

public class TransformNonLinear {

	/* GUI objects*/
	RadioButton pow2Opt, pow3Opt, pow4Opt, sqrtOpt, lnOpt, logOpt;
	RadioButton divSqrtOpt, divXOpt, divX2Opt;
	RadioButton ropt1, rsqrtOpt;
	ChoiceBox roundChoice;

	/**
	 * Indices of the checked variables, filled from the check list when Begin Operation is pressed
	 * and read by transformData.
	 */
	ArrayList<Integer> varSelected;
	/* provide outside access to other methods in this class */
	int numSelected;
	/**
	 * Decimal places used when formatting results; it starts equal to the ChoiceBox's initial
	 * value, and the listener keeps it in step after that.
	 */
	int round = 4;
	
	/* CSS file in JAR needs this next line to get to the external CSS file */
	private final String css = StatsHomework.class.getResource("DataDialog.css").toExternalForm();

	public void ShowTransformDialog(DataManager current) {

		// quick check for data
		if (current.getCurrentVariables() < 1) {
			// With no variables there is nothing to list, so a message is shown and no dialog is
			// built.
			MyDialogs.Msg(2, "No Data", "You must have at least one variable to use this procedure.");
			return;
		}

		// Make the main layout container for the dialog
		VBox inner = new VBox(10);
		inner.setAlignment(Pos.CENTER);
		inner.setPadding(new Insets(10, 10, 10, 10));

		/* Set the dialog's title */
		Label dtitle = new Label("Choose the Operation and Variable(s)");
		dtitle.getStyleClass().add("dialogTitle");
		inner.getChildren().add(dtitle);

		Separator sep = new Separator();
		inner.getChildren().add(sep);

		HBox betweenbox = new HBox(35);
		VBox vb = new VBox(10);
		vb.setAlignment(Pos.CENTER_LEFT);

		// All nine function buttons share one toggle group, so only one can be selected at a time
		// and transformData can test them independently.
		ToggleGroup grp1 = new ToggleGroup();
		pow2Opt = new RadioButton("X^2");
		pow3Opt = new RadioButton("X^3");
		pow4Opt = new RadioButton("X^4");
		sqrtOpt = new RadioButton("sqrt(X)");
		lnOpt = new RadioButton("ln(X)");
		logOpt = new RadioButton("log10(X)");

		divSqrtOpt = new RadioButton("-1/sqrt(X)");
		divXOpt = new RadioButton("-1/X");
		divX2Opt = new RadioButton("-1/X^2");

		pow2Opt.setToggleGroup(grp1);
		pow3Opt.setToggleGroup(grp1);
		pow4Opt.setToggleGroup(grp1);
		sqrtOpt.setToggleGroup(grp1);
		lnOpt.setToggleGroup(grp1);
		logOpt.setToggleGroup(grp1);
		divSqrtOpt.setToggleGroup(grp1);
		divXOpt.setToggleGroup(grp1);
		divX2Opt.setToggleGroup(grp1);

		// Selecting X^2 up front means one function is chosen even if the user never touches the
		// group.
		pow2Opt.setSelected(true);
		
		HBox lnbox = new HBox(10);
		lnbox.setAlignment(Pos.BASELINE_LEFT);
		lnbox.getChildren().addAll(lnOpt,logOpt);
		
		HBox pbox = new HBox(10);
		pbox.setAlignment(Pos.BASELINE_LEFT);
		pbox.getChildren().addAll(pow2Opt,pow3Opt,pow4Opt);
		
		vb.getChildren().addAll(pbox,sqrtOpt,lnbox,divSqrtOpt,divXOpt,divX2Opt);	
		betweenbox.getChildren().add(vb);

		VarCheckList list = new VarCheckList(current,true,null,null);					
		betweenbox.getChildren().add(list.getPane());

		inner.getChildren().add(betweenbox);

	    Separator sep1 = new Separator();
	    inner.getChildren().add(sep1);
	    
		ToggleGroup grp = new ToggleGroup();
		ropt1 = new RadioButton("Create a new variable");
		rsqrtOpt = new RadioButton("Replace the existing variable");
		ropt1.setToggleGroup(grp); rsqrtOpt.setToggleGroup(grp);
		ropt1.setSelected(true); 
		HBox rhb = new HBox(10);
		rhb.setAlignment(Pos.CENTER);	
		rhb.getChildren().addAll(ropt1,rsqrtOpt);

		Separator sep2 = new Separator();
		Separator sep3 = new Separator();
		inner.getChildren().addAll(sep2,rhb,sep3);


		HBox roundTxt = new HBox(5);
		roundTxt.setAlignment(Pos.BASELINE_LEFT);
		Label round1 = new Label("Number of Decimal Places to Round Data: ");

		roundChoice = new ChoiceBox();
		// The item at each index equals the index, so the listener below can turn a selected index
		// straight into a place count; for example, index 3 gives 3 places.
		roundChoice.setItems(FXCollections.observableArrayList(0, 1, 2, 3, 4, 5, 6, 7, 8));
		roundChoice.setValue(round);
		roundTxt.getChildren().addAll(round1,roundChoice);
		inner.getChildren().add(roundTxt);
		
		HBox btnBox = new HBox(10);
		btnBox.setAlignment(Pos.CENTER);
		Button okButton = new Button("Begin Operation");
		Button cancelButton = new Button("Cancel");
		btnBox.getChildren().addAll(okButton, cancelButton);
		Separator sep4 = new Separator();
		inner.getChildren().addAll(sep4,btnBox);

		Scene scene = new Scene(inner);
		scene.getStylesheets().add(css);
		final Stage rescaleStage = new Stage();
		rescaleStage.setScene(scene);
		rescaleStage.setTitle("Non-Linear Functions");
		rescaleStage.show();

		// rounding choice for ChoiceBox option set earlier
		roundChoice.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
			public void changed(ObservableValue ov, Number value, Number new_value) {
				round = (Integer)roundChoice.getItems().get((Integer)new_value);
			}
		});   

		// Escape closes the dialog and Enter fires Begin Operation, so the keyboard runs the same
		// checks as a click.
		scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
			public void handle(KeyEvent t) {
				String xt = t.getCode().toString();
				if (xt.equals("ESCAPE")) {
					rescaleStage.close();
				}
				if (xt.equals("ENTER")) {
					okButton.fire();
				}
			}
		});

		cancelButton.setOnAction((ActionEvent event) -> {
			rescaleStage.close();
		});

		okButton.setOnAction((ActionEvent event) -> {

			// pull the variable selection check boxes to find which were checked
			varSelected = list.getSelected(); numSelected = varSelected.size();
			boolean keepgoing = false;

			// With nothing checked a message is shown and keepgoing stays false, leaving the
			// dialog open for another try.
			if (numSelected == 0) {
				MyDialogs.Msg(2, "Variable not selected", "You must select at least one variable to be rescaled.");
			}else {
				keepgoing = transformData(current);
			}

			if (keepgoing == true) {
				current.setDataSaved(false);
				rescaleStage.close();
			}
		});     	

	}

	/**
	 * Applies the selected function to every cell of each variable in varSelected and returns true
	 * in every path, since go is never changed.
	 */
	private boolean transformData(DataManager current) {
		boolean go = true;
		int PCnt = 0;
		current.CheckData();
		// newcol starts at the current variable count and rises by one per selected variable in
		// create mode, so with a count of 3 and two checked variables the results land in columns
		// 3 and 4.
		int newcol = current.getCurrentVariables();
		double result = 0.0;

		for (int var : varSelected) {
			/* if isNumeric is false, store "error" instead */
			String stres;
			/* use the variable index number "var" to get the sample size, which can change after variable creation */
			int samplesize = current.getSampleSize(var);			
			for (int i=0; i<samplesize; i++) {
				// Only numeric cells are transformed; for example, 4 with -1/sqrt(X) gives -1/2 =
				// -0.5, and 100 with log10(X) gives 2, each then rounded to round places.
				if (DataManager.isNumeric(current.getText(var,i))) {
					if (pow2Opt.isSelected()) { result = Math.pow(current.getDouble(var,i),2); }
					if (pow3Opt.isSelected()) { result = Math.pow(current.getDouble(var,i),3); }
					if (pow4Opt.isSelected()) { result = Math.pow(current.getDouble(var,i),4); }
					if (sqrtOpt.isSelected()) { result = Math.sqrt(current.getDouble(var,i)); }
					if (lnOpt.isSelected()) { result = Math.log(current.getDouble(var,i)); }
					if (logOpt.isSelected()) { result = Math.log10(current.getDouble(var,i)); }
					if (divSqrtOpt.isSelected()) { result = -1.0/Math.sqrt(current.getDouble(var,i)); }
					if (divXOpt.isSelected()) { result = -1.0/current.getDouble(var,i); }
					if (divX2Opt.isSelected()) { result = -1.0/Math.pow(current.getDouble(var,i),2); }
					stres = StringUtils.roundDoubleStr(result, round);					
				} else {
					// Non-numeric cells keep their row but carry the text error, so the output
					// column stays aligned with the source.
					stres = "error";
				}	 
				// Replace mode writes back into the source column var; otherwise the value goes to
				// newcol on the same row.
				if (rsqrtOpt.isSelected()) {
					current.setData(var, i, stres);
				} else {
					current.setData(newcol, i, stres);
				}
			}

			// Names are set only in create mode, built from the old name and the function, so Age
			// with X^2 becomes Age^2; replace mode keeps the existing name.
			if (ropt1.isSelected()) {
				String oldvname = current.getVariableName(var);
				if (pow2Opt.isSelected()) { current.setVariableName(newcol, oldvname + "^2", true); }
				if (pow3Opt.isSelected()) { current.setVariableName(newcol, oldvname + "^3", true); }
				if (pow4Opt.isSelected()) { current.setVariableName(newcol, oldvname + "^4", true); }
				if (sqrtOpt.isSelected()) { current.setVariableName(newcol, "sqrt(" + oldvname + ")", true); }
				if (lnOpt.isSelected()) { current.setVariableName(newcol, "ln(" + oldvname + ")", true); }
				if (logOpt.isSelected()) { current.setVariableName(newcol, "log10(" + oldvname + ")", true); }
				if (divSqrtOpt.isSelected()) { current.setVariableName(newcol, "-1/sqrt(" + oldvname + ")", true); }
				if (divXOpt.isSelected()) { current.setVariableName(newcol, "-1/" + oldvname, true); }
				if (divX2Opt.isSelected()) { current.setVariableName(newcol, "-1/" + oldvname + "^2", true); }
				// Advances to the next empty column so a second selected variable does not
				// overwrite the first one's results.
				newcol += 1;
			}
		}

		current.drawGrid();
		return go;
	}

}
