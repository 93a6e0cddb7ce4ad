/*
 * Builds a dialog that recodes one variable into a new column. Each valid value is checked against
 * up to two tests: greater than or equal to a first number, and less than or equal to a second.
 * The And/Or choice combines the two results, and the success or failure text is written for that
 * row. TestDataDialog keeps the controls in fields; when OK is pressed with exactly one variable
 * picked, it sets varSelected and calls testTheData, which reads those fields. The window closes
 * and the data is marked unsaved only after testTheData returns true.
 */
package org.jalsanor.Base.DataOps;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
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
import org.jalsanor.Base.VarCheckList;
import org.jalsanor.Statistics.UniStat;

public class TestData {
    private CheckBox test1;
    private CheckBox test2;
    private CheckBox equal1;
    private CheckBox equal2;
    private CheckBox greaterThan;
    private CheckBox lessThan;
    private RadioButton andButton;
    private RadioButton orButton;
    /**
     * Numbers the value is compared against; testTheData reads them with getDouble on every row.
     */
    private NumTextField testValue1;
    private NumTextField testValue2;
    /**
     * Text written for a success and for a failure, defaulting to "1" and "0"; it is stored
     * exactly as typed.
     */
    private TextField successValue1;
    private TextField successValue2;
    private int varSelected;
    private int numSelected;

    public void TestDataDialog(DataManager primaryData){
        if(primaryData.getCurrentVariables()<1){
            MyDialogs.Msg(2,"Not Enough Data","You must have at least one variable entered to use this procedure.");
            return;
        }
        VBox mainBox = new VBox();
        mainBox.setAlignment(Pos.CENTER);
        Label pageTitle = new Label("Specify the Test");
        pageTitle.setPadding(new Insets(10,10,10,10));
        pageTitle.getStyleClass().add("dialogTitle");
        mainBox.getChildren().add(pageTitle);
        Separator sep1 = new Separator();
        mainBox.getChildren().add(sep1);  //end of the header


        HBox rangeBox = new HBox();
        VBox specifyBox = new VBox(10);
        specifyBox.setAlignment(Pos.CENTER_LEFT);
        specifyBox.setPadding(new Insets(0,25,0,10));
        ToggleGroup booleanGroup = new ToggleGroup();
        Label specifyPrompt1=new Label("Step #1: Specify the Test");
        specifyPrompt1.getStyleClass().add("sectionHeading");
        test1=new CheckBox("If X is");
        test2=new CheckBox("If X is");

        greaterThan=new CheckBox("greater than");
        lessThan=new CheckBox("less than");
        equal1=new CheckBox("equal to:");
        equal2=new CheckBox("equal to:");
        testValue1=new NumTextField("");
        testValue2=new NumTextField("");
        testValue1.setPrefWidth(100);
        testValue2.setPrefWidth(100);

        andButton=new RadioButton("And");
        orButton=new RadioButton("Or");
        successValue1 = new TextField("1");
        successValue2 = new TextField("0");

        ToggleGroup andOrGroup = new ToggleGroup();
        andButton.setToggleGroup(andOrGroup);
        orButton.setToggleGroup(andOrGroup);
        // Or is preselected, so by default a single passing test is enough for a success.
        orButton.setSelected(true);

        Separator sep2=new Separator();
        Label specifyPrompt2=new Label("Step #2: Specify the Output Values");
        specifyPrompt2.getStyleClass().add("sectionHeading");
        Label ifSuccessLabel=new Label("If a success, enter a score of: ");
        Label ifNotLabel=new Label("If not a success, enter a score of: ");
        successValue1.setPrefWidth(75);
        successValue2.setPrefWidth(75);

        HBox selectionBox1=new HBox(5);
        HBox selectionBox2=new HBox(5);
        selectionBox1.getChildren().addAll(test1,greaterThan,equal1,testValue1);
        selectionBox2.getChildren().addAll(test2,lessThan,equal2,testValue2);
        HBox andOrBox = new HBox(5);
        andOrBox.setAlignment(Pos.CENTER);
        andOrBox.getChildren().addAll(andButton,orButton);
        HBox successBox=new HBox(5);
        HBox failBox=new HBox(5);
        successBox.getChildren().addAll(ifSuccessLabel,successValue1);
        failBox.getChildren().addAll(ifNotLabel,successValue2);
        specifyBox.getChildren().addAll(specifyPrompt1,selectionBox1,andOrBox,selectionBox2,sep2,specifyPrompt2,
                successBox,failBox);

        rangeBox.getChildren().add(specifyBox);



        Label selectPrompt=new Label("Step #3: Choose\nOne Variable");
        selectPrompt.getStyleClass().add("sectionHeading");
        VarCheckList moveVars = new VarCheckList(primaryData,true,null,null);
        // When only one variable exists it is preselected, so OK works without picking it.
        if(primaryData.getCurrentVariables()==1) moveVars.setOneSelected(0);
        VBox selectionBox=new VBox(5);
        selectionBox.getChildren().addAll(selectPrompt,moveVars.getPane());
        rangeBox.getChildren().add(selectionBox);
        rangeBox.setPadding(new Insets(10,10,10,10));

        mainBox.getChildren().add(rangeBox); //end of the lower half

        Separator sep3 = new Separator();
        mainBox.getChildren().add(sep3);

        HBox buttonBox=new HBox(10);
        buttonBox.setAlignment(Pos.CENTER);
        buttonBox.setPadding(new Insets(10,10,10,10));
        Button okButton = new Button("Test Data");
        Button cancelButton = new Button("Cancel");
        buttonBox.getChildren().addAll(okButton,cancelButton);
        mainBox.getChildren().add(buttonBox);

        Scene genericScene=new Scene(mainBox);
        String css= StatsHomework.class.getResource("DataDialog.css").toExternalForm();
        genericScene.getStylesheets().add(css);
        Stage combineStage = new Stage();
        combineStage.setScene(genericScene);
        combineStage.setTitle("Test Variable");
        combineStage.show();

        genericScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent keyEvent) {
                String keyCode=keyEvent.getCode().toString();
                if(keyCode.equals("ESCAPE")) combineStage.close();
                if(keyCode.equals("ENTER")) okButton.fire();
            }
        });

        okButton.setOnAction(event -> {
            boolean hitNew=false;
            numSelected=moveVars.getSelected().size();
            // Zero or several selections show a message and leave the window open.
            if(numSelected!=1) {
                MyDialogs.Msg(2,"Select More Variables","You must select one variable to be tested.");
            } else {
                varSelected=moveVars.getSelected().get(0);
                hitNew=testTheData(primaryData);
            }
            if(hitNew) {
                primaryData.setDataSaved(false);
                combineStage.close();
            }
        });
        cancelButton.setOnAction(event -> {
            combineStage.close();
        });
        // Ticking a comparison also ticks its test row, because testTheData ignores comparisons
        // whose row checkbox is off; unticking a comparison leaves the row ticked.
        equal1.setOnAction(event -> {test1.setSelected(true);});
        greaterThan.setOnAction(event -> {test1.setSelected(true);});
        equal2.setOnAction(event -> {test2.setSelected(true);});
        lessThan.setOnAction(event -> {test2.setSelected(true);});

    }
    private boolean testTheData(DataManager primaryData){
        int X=0;
        primaryData.CheckData();
        // The first free column index, which receives the outcome for every row.
        int currentVariables=primaryData.getCurrentVariables();
        Double Y = 0.0;
        for(int row=0;row<primaryData.getSampleSize(varSelected);row++){
            // Cells that fail validation are treated as missing and get "..." instead of an
            // outcome.
            if(UniStat.isValid(primaryData.getText(varSelected,row))){
                Y = primaryData.getDouble(varSelected,row);
            } else {
                Y = primaryData.missingData;
            }
            if(Y!=primaryData.missingData) {
                String Outcome=successValue2.getText();
                boolean pass1=false;
                boolean pass2=false;
                // Within a test row, greater-than and equal can each set the pass, so ticking both
                // means "at least"; with a test value of 5, Y = 5 passes through equality.
                if(test1.isSelected()){
                    if(greaterThan.isSelected()) if(Y>testValue1.getDouble()) pass1=true;
                    if(equal1.isSelected()) if(Y==testValue1.getDouble()) pass1=true;
                    // This outcome is provisional; the And/Or block below replaces it.
                    if(pass1) Outcome=successValue1.getText();
                }
                if(test2.isSelected()){
                    if(lessThan.isSelected()) if(Y<testValue2.getDouble()) pass2=true;
                    if(equal2.isSelected()) if(Y==testValue2.getDouble()) pass2=true;
                    if(pass2) Outcome=successValue1.getText();
                }
                // The And/Or block runs last and sets the final text. Example: first test greater
                // than 3 and second test less than 10. Y = 5 passes both, so And and Or each give
                // success. Y = 12 passes only the first, so And gives failure and Or gives
                // success. An unticked test leaves its pass false, so And with only one test
                // ticked always fails.
                if(andButton.isSelected()){
                    if(pass1 && pass2) Outcome=successValue1.getText();
                    else Outcome=successValue2.getText();
                }
                if(orButton.isSelected()){
                    if(pass1 || pass2) Outcome=successValue1.getText();
                    else Outcome=successValue2.getText();
                }
                // The outcome text goes into the same new column on each row.
                primaryData.setData(currentVariables,row,Outcome);
            } else {
                primaryData.setData(currentVariables,row,"...");
            }
        }
        primaryData.setVariableName(currentVariables,"Outcome",true);
        primaryData.drawGrid();
        primaryData.CheckData();
        // Always returns true, so the OK handler closes the window after any run.
        return true;
    }
}
