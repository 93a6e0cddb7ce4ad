/*
 * Shows a small JavaFX window where the user types three pairwise correlations and gets the
 * partial correlation of X and Y with Z held constant. computePartialCorr builds the layout, opens
 * the stage and wires the buttons and keys. The Compute handler calls partialCorr, which runs
 * okInput first and only then reads the fields, and the result goes into textCorr. The text-field
 * members are shared between the builder and the handlers, so the handlers rely on
 * computePartialCorr having assigned them.
 */
package org.jalsanor.Statistics;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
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
import org.jalsanor.Base.StatsHomework;

public class PartialCorr2 {

	private Stage xStage;
    /**
     * Resolved once per instance, relative to the StatsHomework class's package rather than this
     * one.
     */
    final private String css = StatsHomework.class.getResource("Plots.css").toExternalForm();
    private NumTextField textXY;
    private NumTextField textXZ;
    private NumTextField textYZ;
    private NumTextField textCorr;
    /**
     * Each call builds a fresh stage and fresh input fields, replacing the ones the members held
     * before.
     */
    public void computePartialCorr() {
		Label lblTitle = new Label();
		lblTitle.setText("Compute Partial Correlation");
		lblTitle.getStyleClass().add("dialogTitle");
		
		Label lblXY = new Label("r between X and Y:");
		Label lblXZ = new Label("r between X and Z:");
		Label lblYZ = new Label("r between Y and Z:");
		
		textXY = new NumTextField("");
		textXZ = new NumTextField("");
		textYZ = new NumTextField("");
		textXY.setPrefColumnCount(12);
		textXZ.setPrefColumnCount(12);
		textYZ.setPrefColumnCount(12);		
		
		Button btnGo = new Button ("Compute");
		Button btnReset = new Button("Reset");
		Button btnClose = new Button("Close");		
		

		VBox vboxButton  = new VBox();
		vboxButton.setSpacing(10);
		vboxButton.setAlignment(Pos.CENTER);	
		vboxButton.setPadding(new Insets(10,10,10,10));
		
		Separator lnSep = new Separator();
		vboxButton.getChildren().addAll(lblTitle,lnSep);
		
		// setup table grid
		GridPane Tablegrid = new GridPane();
		Tablegrid.setPadding(new Insets(10, 10, 10, 10));
		Tablegrid.setHgap(5);
		Tablegrid.setVgap(5);
		
		Tablegrid.add(lblXY, 0, 0);
		Tablegrid.add(lblXZ, 0, 1);
		Tablegrid.add(lblYZ, 0, 2);
		
		Tablegrid.add(textXY, 1, 0);
		Tablegrid.add(textXZ, 1, 1);
		Tablegrid.add(textYZ, 1, 2);
		
		lnSep = new Separator();
		vboxButton.getChildren().addAll(Tablegrid,lnSep);

		HBox hbResult = new HBox(5);
		hbResult.setAlignment(Pos.CENTER);
		Label lblCorr = new Label("Partial Correlation: ");
		textCorr = new NumTextField("");
		hbResult.getChildren().addAll(lblCorr,textCorr);
		lnSep = new Separator();
		vboxButton.getChildren().addAll(hbResult,lnSep);
		
		HBox hbButtons = new HBox(10);
		hbButtons.setAlignment(Pos.CENTER);
		hbButtons.getChildren().addAll(btnGo,btnReset,btnClose);
		vboxButton.getChildren().add(hbButtons);
	
		Scene scene = new Scene(vboxButton);
		scene.getStylesheets().add(css);
	

        xStage = new Stage();

        xStage.setScene(scene);
        xStage.show();
		
		btnClose.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				xStage.close();
			}
		});
		

		// Keys are matched by their KeyCode name; Enter goes through btnGo.fire(), so it takes
		// exactly the same path as clicking Compute.
		scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
			public void handle(KeyEvent ke) {
				String sKey = ke.getCode().toString();
				if (sKey.equals("ESCAPE")) xStage.close();
				if (sKey.equals("ENTER")) btnGo.fire();
			}
		});	
			
		btnReset.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {
				textXY.setText("");
				textXZ.setText("");
				textYZ.setText("");
				textCorr.setText("");
			}
		});
		
		
		btnGo.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent arg0) {	
				// With valid input, partialCorr runs twice: once to test for the -99 sentinel and
				// once for the value that is shown. With invalid input, okInput has already shown
				// its error dialog and the result field keeps its old text.
				if (partialCorr() != -99) {
					textCorr.setNumber(partialCorr(),4);
				}
			}
		});
		

		 
	}
    
    private double partialCorr() {   //computes and returns Partial Correlation or -99
    	if (!okInput()) return -99;
    	
		double xy = textXY.getDouble();
		double xz = textXZ.getDouble();
		double yz = textYZ.getDouble();
		// Example: xy = 0.5, xz = 0.4, yz = 0.6 gives a numerator of 0.5 - 0.24 = 0.26 and a
		// denominator of sqrt(0.84) * sqrt(0.64) ≈ 0.9165 * 0.8 = 0.7332, so the result is ≈
		// 0.3546.
		double rxyz = (xy - (xz*yz)) / (Math.sqrt(1-Math.pow(xz,2.0)) * Math.sqrt(1-Math.pow(yz,2.0)));
    	return rxyz;
    }
    
    /**
     * Fields are checked in the order XY, XZ, YZ. Once one fails, the later checks are skipped, so
     * at most one dialog appears. Both ends of the range are allowed, so -1.0 and +1.0 pass.
     */
    private boolean okInput() {  //validates user inputs
    	boolean result = true;
    	MyDialogs dlg = new MyDialogs();
		if (!textXY.isValid() || textXY.getDouble() < -1.0 || textXY.getDouble() > 1.0) result = false;
		if (!result) dlg.Msg(1, "Error", "The correlation between X and Y must be a valid number between -1.0 and +1.0.");
		if (result) {
			if (!textXZ.isValid() || textXZ.getDouble() < -1.0 || textXZ.getDouble() > 1.0) result = false;
			if (!result) dlg.Msg(1, "Error", "The correlation between X and Z must be a valid number between -1.0 and +1.0.");
		}
		if (result) {
			if (!textYZ.isValid() || textYZ.getDouble() < -1.0 || textYZ.getDouble() > 1.0) result = false;
			if (!result) dlg.Msg(1, "Error", "The correlation between Y and Z must be a valid number between -1.0 and +1.0.");
		}
    	return result;					
    }
	
}
