/*
 * Builds a dialog where the user ticks one variable, then appends two new columns holding each
 * case's rank fraction, counted once from the first row and once from the last. The OK handler
 * stores the chosen column index in varSelected and calls findPercentiles. That method checks row
 * order, may ask whether to continue, and writes columns named P_LH and P_HL. After a successful
 * run the handler marks the data unsaved, rechecks it and redraws the grid; the window closes
 * whether or not columns were written.
 */
package org.jalsanor.Base.DataOps;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarCheckList;

public class AddPercentiles 
{
	/**
	 * Index of the ticked variable, set by the OK handler just before findPercentiles reads it.
	 */
	int varSelected;
	
	public void addPercentDialog(DataManager myData)
	{
		// This method will add two percentile variables for a selected variable.
	    
		if (myData.getCurrentVariables()<1)
		{
			// With no variables there is nothing to tick, so the dialog is never built.
			MyDialogs.Msg(2,"Not Enough Data","You must have at least one variable to use this procedure.");
			return;
		}
		
	    //box will be the main container
		VBox box = new VBox();
		box.setAlignment(Pos.CENTER);
	    // The label of course.
	    Label titleLabel = new Label("Add Percentiles to a Variable");
	    titleLabel.setPadding(new Insets(10,10,10,10));
	    titleLabel.getStyleClass().add("dialogTitle");
		box.getChildren().add(titleLabel);
		
		//Adding the top separator.
		Separator sep = new Separator();
		box.getChildren().add(sep);
		
		HBox hbox0 = new HBox();
	    hbox0.setAlignment(Pos.CENTER);
	    VarCheckList vcl = new VarCheckList(myData,true,null,null);
	    hbox0.getChildren().add(vcl.getPane());
	    hbox0.setPadding(new Insets(10,0,10,0));
	    
		box.getChildren().add(hbox0);
		
		Separator sep2 = new Separator();
		box.getChildren().add(sep2);
		
		//Adding the Buttons to the dialog.
		HBox butBox = new HBox(10);
	    butBox.setAlignment(Pos.CENTER);
	    butBox.setPadding(new Insets(10,10,10,10));

	    Button okButton = new Button("Add Percentiles");
	    Button cancelButton = new Button("Cancel");
	    butBox.getChildren().addAll(okButton,cancelButton);
	    
	    box.getChildren().add(butBox);
	    Scene dialogScene = new Scene(box);
	    
	    //Adding the CSS Sheet for general use.
		dialogScene.getStylesheets().add(StatsHomework.class.getResource("DataDialog.css").toExternalForm());
		
		Stage combineStage = new Stage();
		combineStage.setScene(dialogScene);
		combineStage.setTitle("Combine Variables");
		combineStage.show();
		//This handles key events, allowing me to close the dialog with ESC or ENTER
	    dialogScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
	        @Override
	        public void handle(KeyEvent ke) {
	            String keyStr = ke.getCode().toString();
	            if (keyStr.equals("ESCAPE"))
	            	combineStage.close();
	            if (keyStr.equals("ENTER"))
	            	okButton.fire();
	        }
	    });
		
		//---- Handling the actions of the two buttons.
		okButton.setOnAction(ae -> {
			boolean startTransform = false;
			// Zero or several ticks both show this warning, and the window still closes below with
			// no data changed.
			if (vcl.getSelected().size()!=1)
			{
				MyDialogs.Msg(2, "Select Variable", "You must select one variable.");
			} else
			{
				this.varSelected = (Integer) vcl.getSelected().get(0);
				startTransform = this.findPercentiles(myData);
			}
			if (startTransform)
			{
				myData.setDataSaved(false);
				myData.CheckData();
				myData.drawGrid();
				combineStage.close();
			} else combineStage.close();
		});
	    
	    cancelButton.setOnAction(ae -> {
	        combineStage.close();
	    });	    
	}
	
	private boolean findPercentiles(DataManager myData)
	{
		boolean didProcedure = false;
				
		//First we extract the selected variable.
		int totalCases = myData.getSampleSize(this.varSelected);
		
		boolean sorted = true;
		boolean sortedDesc = true;
		// One pass compares each row with the one before it. sorted survives only a non-decreasing
		// column and sortedDesc only a non-increasing one. A constant column keeps both, so it
		// never prompts.
		for(int c=1;c<totalCases;c++)
		{
			if (myData.getDouble(this.varSelected,c) < myData.getDouble(this.varSelected,c-1)) sorted = false;
			if (myData.getDouble(this.varSelected,c) > myData.getDouble(this.varSelected,c-1)) sortedDesc = false;
		}
		if (!sorted&&!sortedDesc)
		{
			int res = MyDialogs.YesNo(2, "Not Sorted", "Your variable is not sorted.  Would you still like to create percentiles?");
			// A reply code of 2 leaves the data untouched, and the caller then just closes the
			// window.
			if (res==2) return didProcedure;
		}
		
		// The two new columns go at this index and the next, after every existing variable.
		int firstEmptyVar = myData.getCurrentVariables();
		
		double toCenter = (double)(totalCases-1)/2.0;
		
		for (int i=0;i<totalCases;i++)
		{
			//We use a for loop to assign data for the variables, or add variables as needed.
			double lowToHigh = (double)(i+1) / (double)totalCases;
			// lowToHigh is (i+1)/n and highToLow is (n-i)/n. With 4 cases they run 0.25, 0.50,
			// 0.75, 1.00 and 1.00, 0.75, 0.50, 0.25.
			double highToLow = 1.0-((double)i/(double)totalCases); 
			// toCenter is a whole number only for an odd case count, so only then can a row match.
			// With 5 cases, row 2 would get 0.6 both ways and is set to 0.5 instead.
			if (i==toCenter)
			{
				lowToHigh = 0.5;
				highToLow = 0.5;
			}
			// Values are stored as text with four decimals.
			myData.setData(firstEmptyVar + 0,i,String.format("%1.4f", lowToHigh));
			myData.setData(firstEmptyVar + 1,i,String.format("%1.4f", highToLow));
		}
		myData.setVariableName(firstEmptyVar + 0, "P_LH", true);
		myData.setVariableName(firstEmptyVar + 1, "P_HL", true);
		myData.drawGrid();
		
		didProcedure = true;
		return didProcedure;
	}
}
