package org.jalsanor.Statistics.Plots;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;

/**
 * This is a dialog to allow you to view and adjust the default range of a
 * Y-Axis.
 */

public class Change_Y {
	private Stage yStage;
	private String yFormat;
	private boolean Changes;
	private final String css = StatsHomework.class.getResource("Plots.css").toExternalForm();	
	private NumberAxis yAxis;	
	
	/**
	 * Constructor
	 */
	
	public Change_Y() {
		yStage = new Stage();
	}
	
	/**
	 * This shows the dialog and allows you to make changes.
	 */
	
	public void showDialog() {
		// Reset on every showing. Only Apply or Restore Default sets this to true, so closing with
		// Close or Escape reports no changes.
		Changes = false;   // Default
		yStage.showAndWait();
	}
	
	/**
	 * @return  A pointer to the current y Axis
	 */
	
	public NumberAxis getYAxis() {
		return yAxis;
	}
	
	/**
	 * @return  The format describing the decimal places of the current y Axis
	 */
	
	public String getYFormat() {
		return yFormat;
	}
	
	/**
	 * @return boolean indicating whether changes were made or not.
	 */
	
	public boolean madeChanges() {
		return Changes;
	}
	
	/**
	 * Close the window if it is showing.
	 */
	
	public void closeWindow() {
		if (yStage.isShowing()) yStage.close();
	}
	
	/**
	 * This allows the user to change the values on the current y axis.
	 * @param yAx  A pointer to the current NumberAxis for the y axis
	 * @param yFmt The decimal format for the y axis.  ("%1.6f")
	 * @param yMin The minimum y value of the data in the plot before
	 *             calling the NiceNumbers procedure.  
	 * @param yMax The maximum y value in the data. 
	 * @param parent The stage the dialog is placed next to.
	 */
	
	public void changeY(NumberAxis yAx, String yFmt, double yMin,
	                            double yMax, Stage parent) {
		yAxis = yAx;     // Save this here.  We will be able to get
		                 // all the changes we make here from these.
		yFormat = yFmt;
		Label title = new Label("Change Y Axis");
		          title.getStyleClass().add("dialogTitle");
		Label lloY = new Label("Lower Bounds of Y:");
		Label upY = new Label("Upper Bounds of Y:");
		Label tikY = new Label("Tick Unit for Y:");
		Label numY = new Label("Decimal Places for Y Values:");
		NumTextField lowY = new NumTextField(String.format("%1.4f",yAxis.getLowerBound()));
		NumTextField hiY = new NumTextField(String.format("%1.4f",yAxis.getUpperBound()));
		NumTextField tickY = new NumTextField(String.format("%1.4f",yAxis.getTickUnit()));
		// Reads the single character just before the trailing "f". For example, "%1.6f" shows "6".
		// This relies on the format ending in one digit followed by "f".
		NumTextField numbrY = new NumTextField(yFormat.substring(yFormat.length()-2,yFormat.length()-1));
		Button yGo = new Button("Rescale Y");
		Button Defo = new Button("Restore Default");
		Button yCancel = new Button("Close");
		VBox vbox = new VBox();
		     vbox.setAlignment(Pos.CENTER);
		     title.setPadding(new Insets(10,0,10,0));
		Separator sep1 = new Separator();    
		     vbox.getChildren().addAll(title,sep1);
		GridPane gp = new GridPane();
		     gp.setPadding(new Insets(10,10,10,10));
		     gp.setHgap(5);
		     gp.setVgap(5);
		     gp.add(lloY, 0,0);
		     gp.add(upY, 0,1);
		     gp.add(tikY, 0,2);
		     gp.add(numY, 0,3);
		     gp.add(lowY, 1,0);
		     gp.add(hiY, 1,1);
		     gp.add(tickY, 1,2);
		     gp.add(numbrY, 1,3);
		Separator sep2 = new Separator(); 
		     vbox.getChildren().addAll(gp,sep2);
		HBox butts = new HBox(10);
		     butts.setAlignment(Pos.CENTER);
		     butts.setPadding(new Insets(10,5,10,5));
			 butts.getChildren().addAll(yGo,
		     Defo,yCancel);
		     vbox.getChildren().add(butts);
		Scene scene = new Scene(vbox);
		scene.getStylesheets().add(css);
		// A new Stage replaces the one built in the constructor on every call, so changeY must run
		// before showDialog. closeWindow then acts on this latest stage.
		yStage = new Stage();
		yStage.setScene(scene);
		// Places the dialog 10 pixels to the right of the parent's right edge.
		yStage.setX(parent.getX() + parent.getWidth() + 10);
		// Puts the dialog's top 135 pixels above the parent's vertical middle.
		yStage.setY(parent.getY() + (parent.getHeight()/2) - 135);
		// Cancel button
		yCancel.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent e) {
				yStage.close();
			}
		});
		// Escape closes, Enter rescales
		scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
			@Override public void handle(KeyEvent ke) {
				// Compares the KeyCode by its enum name.
				String key = ke.getCode().toString();
				if (key.equals("ESCAPE")) yStage.close();
				if (key.equals("ENTER")) yGo.fire();
			}
		});

		// Default button
		Defo.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent e) {
				// Revert to defaults
				NiceNumbers nn = new NiceNumbers();
				// The defaults come from the yMin and yMax passed to changeY, not from the axis as
				// it stands now.
				nn.FindNiceNumbers(yMin, yMax);
				yAxis.setLowerBound(nn.getScaleMin());
				yAxis.setUpperBound(nn.getScaleMax());
				yFormat = nn.getNumFormat();
				yAxis.setTickUnit(nn.getScaleInc());
				// The formatter reads the yFormat field each time it runs, so the tick labels
				// always follow the value getYFormat returns.
				yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
				    @Override public String toString(Number object) {
				    	return String.format(yFormat, object);
				    }
				});
				// Lays the axis out again so the new bounds and ticks show at once.
				yAxis.layout();
				yStage.close();
				Changes = true;
			}
		});
		
		// Apply button
		yGo.setOnAction(new EventHandler<ActionEvent>() {
			@Override public void handle(ActionEvent e) {
				// Acts only when all three numbers parse and the decimals field is all digits.
				// Otherwise the dialog stays open and nothing changes. The bounds are not checked
				// against each other.
				if (lowY.isValid() && hiY.isValid() && tickY.isValid()
						&& numbrY.getText().trim().matches("\\d+")) {
					yAxis.setLowerBound(lowY.getDouble());
					yAxis.setUpperBound(hiY.getDouble());
					yAxis.setTickUnit(tickY.getDouble());
					yFormat = "%1." + numbrY.getText().trim() + "f";
					yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
					    @Override public String toString(Number object) {
					    	return String.format(yFormat, object);
					    }
					});
					yAxis.layout();
					yStage.close();
					Changes = true;
				}
			}
		});
	}
}
