/*
 * Builds a JavaFX panel where the user enters alpha, a number of groups and within-group degrees
 * of freedom, and it shows the studentized range critical value. getZPanel lays out the fields and
 * wires the keys and buttons to the stage it is given. Compute calls getResults. getResults reads
 * the three inputs and validates them through readyCrit. Only when they pass does it ask
 * StuRangeDistribution for the quantile and write it into the read-only output field. The errMsg
 * field is shared state that holds the outcome of the last validation.
 */
package org.jalsanor.StatsTables;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.ProbabilityDistributions.StuRangeDistribution;

public class StuRange
{
	Label title = new Label("Studentized Range Statistic");
	Label taskLabel = new Label("Find the Critical Value");
	Label label1 = new Label("Alpha: ");
	Label label2 = new Label("Number of Groups: ");
	Label label3 = new Label("df Within Groups: ");
	Label label4 = new Label("Critical Value: ");

	// value returned by the text fields when the entry is not a valid number
	private final double missing = -123456.123456;

	NumTextField text1 = new NumTextField("",missing);
	NumTextField text2 = new NumTextField("",missing);
	NumTextField text3 = new NumTextField("",missing);
	/**
	 * The result field. getZPanel makes it non-editable, and getResults is the only method that
	 * writes to it.
	 */
	NumTextField text4 = new NumTextField("",missing);

	String inpStyle = "-fx-control-inner-background: white;";
	String outStyle = "-fx-control-inner-background: bisque;";

	Button goButton = new Button("Compute");
	Button doneButton = new Button("Exit");
	/**
	 * Set by readyCrit on every call, either to the message for the first failed check or to "Ok".
	 */
	String errMsg = "";

	public StuRange() 
	{
	}
	public VBox getZPanel(Stage tableStage)
	{
		title.setId("title");
		text4.setEditable(false);
		text1.setStyle(inpStyle);
		text2.setStyle(inpStyle);
		text3.setStyle(inpStyle);

		text4.setStyle(outStyle);

		VBox panel = new VBox(10);
		panel.setAlignment(Pos.CENTER);
		panel.setPadding(new Insets(10, 10, 10, 10));

		panel.getChildren().add(title);
		panel.getChildren().add(taskLabel);

		HBox hbox0 = new HBox(20);
		hbox0.setAlignment(Pos.CENTER);

		GridPane pane1 = new GridPane();
		pane1.setHgap(5);
		pane1.setVgap(5);
		GridPane pane2 = new GridPane();
		pane2.setHgap(5);
		pane2.setVgap(5);

		pane1.add(label1,0,0);
		pane1.add(text1,1,0);
		pane1.add(label2,0,1);
		pane1.add(text2,1,1);
		pane1.add(label3,0,2);
		pane1.add(text3,1,2);

		pane2.add(label4,0,0);
		pane2.add(text4,1,0);

		hbox0.getChildren().addAll(pane1,pane2);
		panel.getChildren().add(hbox0);

		HBox hbox1 = new HBox(10);
		hbox1.setAlignment(Pos.CENTER);
		hbox1.getChildren().addAll(goButton,doneButton);
		panel.getChildren().add(hbox1);

		Separator sep1 = new Separator();
		Separator sep2 = new Separator();
		Separator sep3 = new Separator();

		// Separators are inserted after the other children, so each insert shifts the later
		// indices. The order becomes title, separator, task label, separator, input row,
		// separator, buttons.
		panel.getChildren().add(1,sep1);
		panel.getChildren().add(3,sep2);
		panel.getChildren().add(5,sep3);

		// The handler sits on the panel, so key releases from its focused children also reach it.
		// For example, pressing Enter inside a text field triggers Compute.
		panel.setOnKeyReleased(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				String key = event.getCode().toString();
				if (key.equals("ESCAPE"))
					tableStage.close();
				if (key.equals("ENTER"))
					goButton.fire();
			}
		});
		goButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ae) {
				getResults();
			}
		});
		doneButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent ae) {
				tableStage.close();
			}
		});
		return panel;
	}

	/**
	 * Checks alpha, then groups, then dfError, and stops at the first failure. It clears and
	 * focuses the field at fault, then shows the message in a dialog. Alpha must lie in (0, 1], so
	 * 1.0 is accepted. Groups and dfError only need to be positive, so fractional values such as
	 * 2.5 pass. For example, alpha 0.05 with groups 0 fails with the zero-groups message.
	 */
	public boolean readyCrit(double alpha,
			double groups,
			double dfError)
	{
		boolean ok = true;
		if (alpha == missing) {
			ok = false;
			errMsg = "Invalid Entry";
			text1.setText("");
			text1.requestFocus();
		} else if (alpha == 0.0) {
			ok = false;
			errMsg = "Alpha can not be zero";
			text1.setText("");
			text1.requestFocus();
		} else if (alpha < 0.0) {
			ok = false;
			errMsg = "Alpha must be positive";
			text1.setText("");
			text1.requestFocus();
		} else if (alpha > 1.0) {
			ok = false;
			errMsg = "Alpha must be between 0.00 and 1.00";
			text1.setText("");
			text1.requestFocus();
		} else if (groups == missing) {
			ok = false;
			errMsg = "Invalid Entry";
			text2.setText("");
			text2.requestFocus();
		} else if (groups == 0.0) {
			ok = false;
			errMsg = "The number of groups can not be zero";
			text2.setText("");
			text2.requestFocus();
		} else if (groups < 0.0) {
			ok = false;
			errMsg = "The number of groups must be positive";
			text2.setText("");
			text2.requestFocus();
		} else if (dfError == missing) {
			ok = false;
			errMsg = "Invalid Entry";
			text3.setText("");
			text3.requestFocus();
		} else if (dfError == 0.0) {
			ok = false;
			errMsg = "The df error can not be zero";
			text3.setText("");
			text3.requestFocus();
		} else if (dfError < 0.0) {
			ok = false;
			errMsg = "The df error must be positive";
			text3.setText("");
			text3.requestFocus();
		} else {
			errMsg = "Ok";
		}
		// A single dialog is shown after the branch chain has chosen the message, and no dialog
		// appears on success.
		if (!ok) {
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1,"Input Error",errMsg);
		}
		return ok;
	}
	private void getResults() {
		double  mean  = 0.0;
		double  stdev = 0.0;
		double  zscr  = 0.2;
		double  pct   = 0.0;
		double  alpha;
		double  k, dfW; 
		double  q;

		StuRangeDistribution sturng = new StuRangeDistribution();

		alpha  = text1.getDouble(); 
		k      = text2.getDouble(); 
		dfW    = text3.getDouble();
		// Cleared before validation so that a rejected input never leaves the previous result on
		// screen.
		text4.setText("");

		if(readyCrit(alpha,k,dfW)) {
			// upper-tail critical value: quantile at probability 1 - alpha
			q = sturng.qrange(1.0-alpha, k, dfW, 1.0);	
			// Five decimals, so a quantile of 3.5 displays as 3.50000.
			text4.setText(String.format("%1.5f",q));
			text4.setStyle(outStyle);
		}
	}
}
