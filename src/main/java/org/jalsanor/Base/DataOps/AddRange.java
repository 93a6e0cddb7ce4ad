package org.jalsanor.Base.DataOps;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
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

/**
 * Adds one new column filled with consecutive integers from the first number to the last,
 * inclusive, in whichever direction they run.
 */
public class AddRange  
{
	TextField varName;
	NumTextField rangeStart,rangeEnd;
	
	private final String css = StatsHomework.class.getResource("DataDialog.css").toExternalForm();
	
	public void ShowAddRangeDialog(DataManager myData)
	{
		// This will show a dialog, allowing the user to choose a range of numbers to add.
		
	    //box will be the main container
		VBox box = new VBox(10);
		box.setAlignment(Pos.CENTER);
		box.setPadding(new Insets(10,10,10,10));

		// The label of course.
	    Label titleLabel = new Label("Choose the Range of Numbers to Add");
	    titleLabel.getStyleClass().add("dialogTitle");
		box.getChildren().add(titleLabel);
		
		//Adding the top separator.
		Separator sep = new Separator();
		box.getChildren().add(sep);
		
		// I need a horizontal box for my range controls.
		HBox hbox0 = new HBox(5);
		Label firstLabel = new Label("First Number:");
		Label lastLabel = new Label("Last Number:");
		
		this.rangeStart = new NumTextField("1");
		this.rangeEnd = new NumTextField("25");
		rangeStart.setPrefWidth(100);
		rangeEnd.setPrefWidth(100);
		hbox0.getChildren().addAll(firstLabel,rangeStart,lastLabel,rangeEnd);
		
		box.getChildren().add(hbox0);
		Separator sep1 = new Separator();
		box.getChildren().add(sep1);

		final ToggleGroup group = new ToggleGroup();
		
		HBox horty = new HBox(5);
		horty.setAlignment(Pos.CENTER);
		Label text101 = new Label("Enter the variable name:");
		this.varName = new TextField("var");
		horty.getChildren().addAll(text101,this.varName);
		Separator sep11 = new Separator();
		box.getChildren().addAll(horty,sep11);
				
		//Adding the Buttons to the dialog.
		HBox butBox = new HBox(10);
	    butBox.setAlignment(Pos.CENTER);

	    Button okButton = new Button("Begin Operation");
	    Button cancelButton = new Button("Cancel");
	    butBox.getChildren().addAll(okButton,cancelButton);
	    
	    box.getChildren().add(butBox);
	    Scene dialogScene = new Scene(box);
	    
	    //Adding the CSS Sheet for general use.
		dialogScene.getStylesheets().add(css);
		
		Stage rescaleStage = new Stage();
		rescaleStage.setScene(dialogScene);
		rescaleStage.setTitle("Add Range");
		rescaleStage.show();
		//This handles key events, allowing me to close the dialog with ESC or ENTER
	    dialogScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
	        @Override
	        public void handle(KeyEvent ke) {
	            String keyStr = ke.getCode().toString();
	            if (keyStr.equals("ESCAPE"))
	            	rescaleStage.close();
	            if (keyStr.equals("ENTER"))
	            	okButton.fire();
	        }
	    });
		
		//---- Handling the actions of the two buttons.
		cancelButton.setOnAction(ae -> {
			rescaleStage.close();
		});

		okButton.setOnAction(ae -> 
		{
			boolean didOp = false;
			boolean canDo = true;
			//First, make sure both ends of the range are valid numbers.
			if (!this.rangeStart.isValid() || !this.rangeEnd.isValid())
			{
				canDo = false;
				new MyDialogs().Msg(1, "Bad Input", "You must enter valid numbers for the starting and ending values of the range.");
			}
			if (canDo)
				didOp = this.addVars(myData);
			// On bad input the dialog stays open so the numbers can be corrected.
			if (didOp)
		    {
				myData.setDataSaved(false);
				rescaleStage.close();
			}
		});
	}
	
	private boolean addVars(DataManager myData)
	{
		int procCase = 0;
		// We need to fill a new variable with the range of numbers specified.
		int firstNum = rangeStart.getInteger();
		int lastNum = rangeEnd.getInteger();
		
		// The new column goes at the current variable count, just after the existing ones.
		int columNum = myData.getCurrentVariables();
		int rowNum = 0;
		
		int v = firstNum;
		// Counts up when first is below last and down otherwise. Equal values give a single row,
		// and 3 to 1 fills 3, 2, 1.
		if (firstNum<lastNum)
		{
			while (v<=lastNum)
			{
				myData.setData(columNum,rowNum, String.valueOf(v));
				v++;
				rowNum++;
			}
		} else {
			while (v>=lastNum)
			{
				myData.setData(columNum,rowNum, String.valueOf(v));
				v--;
				rowNum++;
			}
		}
		// The name is set after the data so it applies to the column just filled.
		myData.setVariableName(columNum, this.varName.getText(), true);
		
		myData.drawGrid();
		myData.setDataSaved(false);
		return true;
	}
}
