/*
 * Shows a dialog that generates normally distributed random data in which every pair of new
 * variables has the same expected correlation. RandData_Correlation records the first free column,
 * builds the input fields and wires the buttons. Begin runs checkout, which copies the entered
 * counts, mean, standard deviation and correlation into fields. On success, simCorrData fills one
 * column per variable and names them, and the grid is redrawn before the dialog closes. A
 * ChoiceBox listener keeps the rounding choice in round.
 */
package org.jalsanor.Base.SimData;

import java.util.Random;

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
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;

public class Sim_Correlation {

	/**
	 * Holds the message checkout leaves for the error dialog; it is reset before each check.
	 */
	private String errMsg = "";
	private NumTextField numVarsText;
	private NumTextField numObsText;
	private NumTextField meanText, sdText, corrText;
	ChoiceBox roundChoice;

	private int numVars = 0;
	private int numObs = 0;
	/**
	 * First column to write, captured when the dialog opens; new variables go into column, column
	 * + 1 and so on.
	 */
	private int column;
	int round = 4;
	private double mean = 0.0;
	private double sd = 0.0;
	private double corr = 0.0;

	public void RandData_Correlation (DataManager Current) {

		column = Current.getCurrentVariables();

		VBox inner = new VBox(20);
		inner.setAlignment(Pos.CENTER);

		/* Set the dialog's title */
		Label dtitle = new Label("Create Random Data for a Correlational Study");
		dtitle.setPadding(new Insets(10, 10, 10, 10));
		inner.getChildren().add( dtitle);

		/* Create the user input area using a GridPane (GP) */ 
		GridPane gp = new GridPane();
		gp.setHgap(10); gp.setVgap(5);

		Label nlabel = new Label("Number of Observations to Create:");
		// The observation count starts blank while the variable count defaults to 2, the smallest
		// number that gives a pair to correlate.
		numObsText = new NumTextField("",Current.missingData);
		numObsText.setPrefWidth(75);

		Label nlabel1 = new Label("Number of Variables to Create:");
		numVarsText = new NumTextField("2",Current.missingData);
		numVarsText.setPrefWidth(75);

		/* Add GUI controls to the GridPane */
		gp.add(nlabel, 0, 0); 
		gp.add(nlabel1, 0, 1);
		gp.add(numObsText, 1, 0); 
		gp.add(numVarsText, 1, 1);
		inner.getChildren().add(gp);     // Add the GridPane to the main Vbox

		HBox toplay = new HBox(10); 
		toplay.setAlignment(Pos.CENTER);
				
		GridPane lgp = new GridPane();
		lgp.setHgap(10); lgp.setVgap(5); 
	    lgp.setStyle("-fx-border-color: black;\n-fx-border-insets: 5;\n-fx-border-width: 1;\n");
	    lgp.setPadding(new Insets(5, 5, 5, 5));
		Label mlab = new Label("Mean: ");
		meanText = new NumTextField("0.00",Current.missingData);
		Label slab = new Label("Std. Dev.: ");
		sdText = new NumTextField("1.00",Current.missingData);		
		meanText.setPrefWidth(75); sdText.setPrefWidth(75);

		/* Add GUI controls to the GridPane */
		lgp.add(mlab, 0, 0); lgp.add(meanText, 1, 0); 
		lgp.add(slab, 0, 1); lgp.add(sdText, 1, 1);
		
		GridPane rgp = new GridPane();
		rgp.setHgap(10); rgp.setVgap(5);
	    rgp.setStyle("-fx-border-color: black;\n-fx-border-insets: 5;\n-fx-border-width: 1;\n");
	    rgp.setPadding(new Insets(5, 5, 5, 5));

		Label rlab = new Label("Correlation: ");
		corrText = new NumTextField("0.00",Current.missingData);
		corrText.setPrefWidth(75); 
		Label rlab1 = new Label(" ");
		
		/* Add GUI controls to the GridPane */
		rgp.add(rlab, 0, 0); rgp.add(corrText, 1, 0); 
		rgp.add(rlab1, 0, 1);

		toplay.getChildren().addAll(lgp,rgp);		
	    inner.getChildren().add(toplay);
	    
		HBox roundTxt = new HBox(5);
		roundTxt.setAlignment(Pos.BASELINE_LEFT);
	    Label round1 = new Label("Number of Decimal Places to Round Data: ");

	    roundChoice = new ChoiceBox();
	    roundChoice.setItems(FXCollections.observableArrayList(0, 1, 2, 3, 4, 5, 6));
	    // Starts at 4 to match the initial value of round, since the listener only fires on a
	    // later change.
	    roundChoice.setValue(4);
	    roundTxt.getChildren().addAll(round1,roundChoice);
	    inner.getChildren().add(roundTxt);
	    
		HBox btnBox = new HBox(10); btnBox.setPadding(new Insets(10,10,10,10)); btnBox.setAlignment(Pos.CENTER);
		Button okButton = new Button("Begin");
		Button cancelButton = new Button("Cancel");
		btnBox.getChildren().addAll(okButton, cancelButton);
		inner.getChildren().add(btnBox);     // Add the button Hbox to the main Vbox

		inner.setPadding(new Insets(10, 10, 10, 10));
		Scene scene = new Scene(inner);
		/* CSS file in JAR needs this next line to get to the external CSS file */
		String css = org.jalsanor.Base.StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
		scene.getStylesheets().add(css);

		final Stage RandStage = new Stage();
		RandStage.setScene(scene);
		RandStage.show();

		  // rounding choice for ChoiceBox option set earlier
	    roundChoice.getSelectionModel().selectedIndexProperty().addListener(new ChangeListener<Number>() {
	          public void changed(ObservableValue ov, Number value, Number new_value) {
	      	        round = (Integer)roundChoice.getItems().get((Integer)new_value);
	          }
	      });   
	    
		// Use Esc key to quit the dialog, Enter to begin
		scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
			public void handle(KeyEvent t) {
				String xt = t.getCode().toString();
				if (xt.equals("ESCAPE")) {
					RandStage.close();
				}
				if (xt.equals("ENTER")) {
					okButton.fire();
				}
			}
		});

		// ----------------------- Button Calls ----------------------------
		cancelButton.setOnAction((ActionEvent ae) -> {
			RandStage.close();
		});

		okButton.setOnAction((ActionEvent ae) -> {

			// Resets the message, then runs checkout; a failed check shows errMsg and keeps the
			// dialog open, while a successful run redraws the grid and closes it.
			errMsg = "No error reported.";
			boolean okCheck = checkout();

			boolean keepgoing = false;
			if (!okCheck)  {
				MyDialogs.Msg(2,"Error",errMsg);
			} else {
				keepgoing = simCorrData(Current);
			}
			if (keepgoing == true) {
				Current.drawGrid();
				RandStage.close();
			}
		}); 

	}
	//******************** End the GUI **********************************

	private boolean checkout() {
		boolean go = true;
		Double sedata = 0.0;

		// Each check returns at the first failure, so only one problem is reported per click; both
		// counts must be above zero.
		numObs = numObsText.getInteger();
		if (numObs <= 0) {
			errMsg = "You must enter a number greater than zero.";
			return false;
		}
		
		numVars = numVarsText.getInteger();
		if (numVars <= 0) {
			errMsg = "You must enter a number greater than zero.";
			return false;
		}
		mean = meanText.getDouble();
		sd = sdText.getDouble();
		corr = corrText.getDouble();
		// The correlation is kept within 0 to 1 because simCorrData takes its square root, so a
		// negative correlation cannot be produced here.
		if ((corr < 0) || (corr > 1.00)) {
			errMsg = "You must enter a correlation value between 0 and +1.";
			return false;
		}

		return go;
	}

	// This block does all the work -----------------------------------------------

	private boolean simCorrData(DataManager Current) {
		boolean go = true;
		// Builds each value as sqrt(r)*Z0 + sqrt(1-r)*Zj with standard normals, giving variance r
		// + (1 - r) = 1 and, through the shared Z0, covariance r between any two variables; for
		// example, r = 0.25 gives weights 0.5 and about 0.866.
		double rootcor = Math.sqrt(corr);
		// Squaring rootcor gives back corr, so this is sqrt(1 - corr), the weight for the
		// independent part.
		double rootother = Math.sqrt(1 - Math.pow(rootcor,2));
		Random rand = new Random();

		for (int i=0; i< numObs; i++) {
			// One shared draw per observation ties that row's values together; each variable then
			// adds its own fresh draw.
			double rand0 = rand.nextGaussian();
			for (int j=0; j<numVars; j++) {
				/*	rootcor * Z1 + rootother * Z2, then transform to the desired mean and sd */
				double dat = ((rootcor * rand0) + (rootother * rand.nextGaussian())) * sd + mean;
				/* if round > -1, then round to the digit requested by the user */
				if (round > -1) {
					// Rounds to round places by scaling, so 1.23456 with 2 places becomes
					// round(123.456) = 123, then 1.23; scaling by sd and shifting by mean before
					// this leave the correlation unchanged.
					dat = Math.round(dat * Math.pow(10,round)) / Math.pow(10,round);
				}
				Current.setData(column + j, i, String.valueOf(dat));
			}
		}
		/* 	Use the standard SimVar.. naming convention for variable names */
		for (int j=0; j<numVars; j++) {
			// Names the new columns SimVar1 through SimVarN in order, so three variables become
			// SimVar1, SimVar2 and SimVar3.
			Current.setVariableName(column + j, "SimVar" + (j + 1), true);
		}

		return go;
	}

}
