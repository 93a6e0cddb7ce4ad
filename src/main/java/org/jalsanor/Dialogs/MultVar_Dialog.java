/*
 * Shows a modal JavaFX dialog in which the user picks one or more data variables and analysis
 * options, then loads the chosen variables' values for the caller. createDialog(dm) must run
 * first, because it builds the stage, both variable lists and every widget that the show methods
 * later configure. Each show method sets the allowed variable count and minimum sample size, sets
 * labels, adds its option checkboxes to the left panel (or removes that panel), and blocks in
 * showAndWait. When Compute passes validation, data and varLabel are filled and runAnalysis
 * becomes true, so the caller checks runTheAnalysis() before reading getData(), getVarLabels() and
 * the option getters.
 */
package org.jalsanor.Dialogs;

import java.util.ArrayList;

import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.VarList;

public class MultVar_Dialog {
	/**
	 * Becomes true only when Compute passes every check; closing by Cancel, Escape or the window
	 * leaves it false.
	 */
	private boolean runAnalysis = false;
	private ArrayList<Integer> varSelected;
	/**
	 * Set by each show method; every loaded variable must hold at least this many values.
	 */
	private int minSampleSize;
	
	/**
	 * Only the checkboxes a show method adds to leftPanel are visible; the rest stay unselected,
	 * so their getters report false.
	 */
	private CheckBox doPlot1;
	private CheckBox doPlot2;
	private CheckBox doPlot3;
	private CheckBox doPlot4;
	private CheckBox doPlot5;
	private CheckBox doPlot6;
	private CheckBox doPostHoc;
	private CheckBox doCIs;
	private CheckBox doCrit;
	private CheckBox doES;
	private CheckBox doSupp;
	private CheckBox doTrim;
	private CheckBox doAltQ;
	private int numSelected;
	
	/**
	 * Inclusive bounds on the size of the selected list, checked by Compute; the move button also
	 * compares against maxVars.
	 */
	private int minVars;
	private int maxVars;
	/**
	 * Validation flag shared by the move and Compute handlers; each handler resets it to true
	 * before checking.
	 */
	private boolean ok = true;
	/**
	 * Read once in createDialog to build the data list and again on every move click, so
	 * setNumericOnly should be called before createDialog to affect both.
	 */
	private boolean numericData = true;
	/**
	 * One list of values per selected variable, in the same order as varLabel.
	 */
	private ArrayList<String>[] data;
	private ArrayList<String> varLabel;
	private Stage dialogStage;
	private Separator sep1;
	private Separator sep2;
	private MyDialogs msgDiag;
	
	private String posNullDiag;
	private String negNullDiag;
	private String twoNullDiag;
	private String posAltDiag;
	private String negAltDiag;
	private String twoAltDiag;

	private String posNullOut;
	private String negNullOut;
	private String twoNullOut;
	private String posAltOut;
	private String negAltOut;
	private String twoAltOut;
	
	/**
	 * Tail selector read by oneTailTest, getNull and getAlt: 0 means two-tailed, -1 and 1 pick the
	 * negative and positive hypothesis texts.
	 */
	private double direction = 0;
	
	private Label titleLabel;
	private Label vLabel1;
	private Label vLabel2;
	private Label tailLabel;
	private HBox middlePanel;
	private VBox leftPanel;
	private Stage tailStage;


	/**
	 * Builds the whole window once; the show methods only change text and the option panel, so
	 * calling any of them before this method fails on null widgets.
	 */
	public void createDialog(DataManager dm) {
		msgDiag = new MyDialogs();
		varSelected = new ArrayList<Integer>();
		varLabel = new ArrayList<String>();
		
		VBox vbox= new VBox();
		vbox.setAlignment(Pos.CENTER);
		titleLabel = new Label();
		titleLabel.getStyleClass().add("dialogTitle");
		titleLabel.setPadding(new Insets(10,10,10,10));
		
		Separator separator = new Separator();
		vbox.getChildren().addAll(titleLabel, separator);

		middlePanel = new HBox();
		middlePanel.setAlignment(Pos.CENTER);
		leftPanel = new VBox(10);
		leftPanel.setAlignment(Pos.CENTER_LEFT);
		leftPanel.setPadding(new Insets(0,25,0,10));
		sep1 = new Separator();
		doPlot1 = new CheckBox();
		doPlot2 = new CheckBox();
		doPlot3 = new CheckBox();
		doPlot4 = new CheckBox();
		doPlot5 = new CheckBox();
		doPlot6 = new CheckBox();
		doCIs = new CheckBox();
		doCrit = new CheckBox();
		doES = new CheckBox();
		doPostHoc = new CheckBox();
		doSupp = new CheckBox();
		doTrim = new CheckBox();
		doAltQ = new CheckBox();
		sep2 = new Separator();
		middlePanel.getChildren().add(leftPanel);
		
		VBox dataBox = new VBox();
		dataBox.setAlignment(Pos.TOP_LEFT);
		vLabel1 = new Label();
		vLabel1.setPadding(new Insets(0,0,5,0));
		// The current numericData flag is handed to the list of available variables here, at
		// construction.
		VarList dataVars = new VarList(dm,numericData,null, null);
		dataBox.getChildren().add(vLabel1);
		dataBox.getChildren().add(dataVars.getPane());
		dataBox.setPadding(new Insets(0,10,0,10));
		middlePanel.getChildren().add(dataBox);

		Button moveButton = new Button("===>");
		middlePanel.getChildren().add(moveButton);

		VBox selectBox = new VBox();
		selectBox.setAlignment(Pos.TOP_LEFT);
		vLabel2 = new Label();
		vLabel2.setPadding(new Insets(0,0,5,0));
		// The right-hand list is cleared right after construction so it begins with no entries,
		// unlike the data list.
		VarList selectedVars = new VarList(dm,false,null, null);
		selectedVars.clearList();
		selectBox.getChildren().add(vLabel2);
		selectBox.getChildren().add(selectedVars.getPane());
		selectBox.setPadding(new Insets(0,10,0,10));
		middlePanel.getChildren().add(selectBox);

		middlePanel.setPadding(new Insets(10,0,10,0));
		vbox.getChildren().add(middlePanel);

		Separator separator2 = new Separator();
		vbox.getChildren().add(separator2);

		HBox buttonBox = new HBox(10);
		buttonBox.setAlignment(Pos.CENTER);
		buttonBox.setPadding(new Insets(10,10,10,10));
		Button okButton = new Button("Compute");
		Button cancelButton = new Button("Cancel");
		Button resetButton = new Button("Reset");

		buttonBox.getChildren().addAll(okButton, cancelButton, resetButton);
		vbox.getChildren().add(buttonBox);

		
		Scene scene = new Scene(vbox);
	    // The stylesheet is looked up relative to the StatsHomework class, so Plots.css must sit
	    // in that class's resource package.
	    String css = StatsHomework.class.getResource("Plots.css").toExternalForm();
	    scene.getStylesheets().add(css);

		dialogStage = new Stage();
		dialogStage.setResizable(true);
		dialogStage.setScene(scene);

	    tailLabel = new Label();

		cancelButton.setOnAction(e -> dialogStage.close());

	    // Escape behaves like Cancel and Enter fires Compute, so keyboard use runs the same
	    // validation as the buttons.
	    scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
	        @Override
	        public void handle(KeyEvent ke) {
	        	String key=ke.getCode().toString();
	        	if (key.equals("ESCAPE")) dialogStage.close(); 
	        	if (key.equals("ENTER")) okButton.fire();
	        }
	    });

	    
	    // Returns the data list to its starting contents and empties the selection, so the user
	    // can start over.
	    resetButton.setOnAction(e -> {
			dataVars.resetList();
			selectedVars.clearList();
	    });
	    		    
	    // Moves the highlighted variables to the selected list, rejecting non-numeric ones when numeric data is required
	    moveButton.setOnAction(e -> {
    		ArrayList namesSelected = dataVars.getNamesSelected();
    		// A single non-numeric name blocks the whole move, and a message is shown for each
    		// such name.
    		ok = true;
    		
    		for (String name: (ArrayList<String>)namesSelected) {
    			if (!dm.getVarNumeric(dm.getVariableIndex(name)) && numericData) {
    	    		msgDiag.Msg(2, "Non Numeric Data", "You have selected a variable " +
    	    				"that is not numeric. This procedure requires numeric data.");
    	    		ok = false;
    			}
    		}

			// The count taken before the move is compared with maxVars, so several highlighted
			// names can be moved in one click; Compute's upper bound check then rejects a list
			// larger than maxVars.
			int size = selectedVars.getVarIndex().size();  
			if (ok && size < maxVars) {
				selectedVars.addVarName(namesSelected);			
				dataVars.delVarName(namesSelected);
			}
	    });

		// Validates the selection, loads each variable's values and closes the dialog only when
		// everything passes; on failure a message appears and the dialog stays open for changes.
		okButton.setOnAction(e -> {

			// Indices come from the selected list in its displayed order, which fixes the order of
			// data and varLabel.
			varSelected = selectedVars.getVarIndex();
			numSelected = varSelected.size();
			ok = true;

			if (numSelected < minVars)  {     
				MyDialogs msg = new MyDialogs();
				msg.Msg(2,"Variables not selected","You must select at least " + minVars + " variable(s).");
				ok = false;
			}

			if (numSelected > maxVars) {
				MyDialogs msg = new MyDialogs();
				msg.Msg(2,  "Variables not selected", "You must select no more than " + maxVars + " variables.");
				ok = false;
			}
			

			if (ok == true) {
				// Rebuilt on each Compute press, so a failed earlier attempt leaves nothing stale
				// in the lists.
				data = new ArrayList[numSelected];
				varLabel.clear();
				for (int i=0; i<varSelected.size(); i++) {
					varLabel.add(dm.getVariableName(varSelected.get(i)));
					data[i] = new ArrayList<String>();
					data[i] = dm.getVector(varSelected.get(i), -1, null);
				}

				// Every variable must reach the minimum; for Spearman (minimum 5), vectors of 12
				// and 4 values fail because of the second one.
				for (int i=0; i<numSelected; i++) {
					if (data[i].size() < minSampleSize) ok = false;
				}
	
				if (!ok) {
					MyDialogs msg1 = new MyDialogs();
					msg1.Msg(1,"Low Sample Size","This procedure requires a sample size of "
							+ minSampleSize + " in each group/variable.");
				} else {
					// The dialog is closed before runAnalysis is set; showAndWait in the show
					// method then returns to the caller.
					dialogStage.close();
					runAnalysis = ok;
				}
			}

		});		

		cancelButton.setOnAction(e -> dialogStage.close());
	}

	
	/**
	 * Exactly two variables with at least five values each; only the ranks option is placed in the
	 * left panel.
	 */
	public void showSpearmanDiag() {

		minVars = 2;
		maxVars = 2;
		minSampleSize = 5;
		
		titleLabel.setText("Spearman Correlation");
		doSupp.setText("Write Ranks and\nDifference Scores\nto Data");

		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Select Two Vars:");

		leftPanel.getChildren().addAll(doSupp);

		dialogStage.setTitle("Spearman Corr");
		dialogStage.showAndWait();
	}


	/**
	 * One variable with at least three values and eleven options, the widest option set of these
	 * dialogs.
	 */
	public void showExploreDiag() {

		minVars = 1;
		maxVars = 1;
		minSampleSize = 3;
		
		titleLabel.setText("Explore Data");

		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Select One Var:");
		
		doPlot1.setText("Boxplot");
		doPlot2.setText("Normal Probability Plot");
		doPlot3.setText("Stem-and-Leaf Plot");
		doPlot4.setText("Histogram");
		doPlot5.setText("Dot Plot");
		doPlot6.setText("Strip Chart");
		doCIs.setText("Confidence Intervals");
		doCrit.setText("Shapiro-Wilks Test");
		doSupp.setText("Supplemental Statistics");
		doTrim.setText("Trimmed Means");
		doAltQ.setText("Include mdn when finding Q1/Q3");

		leftPanel.getChildren().addAll(doPlot1,doPlot2, doPlot3, doPlot4, doPlot5, 
				doPlot6, doCIs, doCrit, doTrim, doSupp, doAltQ);
		
		dialogStage.setTitle("Explore");
		dialogStage.showAndWait();
	}

	
	/**
	 * Removes the option panel entirely, so the dialog shows only the two variable lists.
	 */
	public void showHistogramDiag() {

		minVars = 1;
		maxVars = 1;
		minSampleSize = 5;
		
		titleLabel.setText("Histogram");

		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Variable to be Plotted:");

		dialogStage.setTitle("Histogram");
		middlePanel.getChildren().remove(leftPanel); 	
		
		dialogStage.showAndWait();
	}
	
	
	/**
	 * Keeps the left panel but adds nothing to it, so no options appear.
	 */
	public void showGPADiag() {

		minVars = 1;
		maxVars = 1;
		minSampleSize = 3;
		
		titleLabel.setText("Compute GPA");

		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Select One Var:");

		dialogStage.setTitle("GPA");
		dialogStage.showAndWait();
	}

	
	public void showTrimDiag() {

		minVars = 1;
		maxVars = 1;
		minSampleSize = 5;
		
		titleLabel.setText("Trimmed Mean");

		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Select One Var:");

		dialogStage.setTitle("Trim");
		dialogStage.showAndWait();
	}


	public void showDotPlotDiag() {

		minVars = 1;
		maxVars = 1;
		minSampleSize = 5;
		
		titleLabel.setText("Dot Plot");

		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Select One Var:");

		dialogStage.setTitle("Dot Plot");
		dialogStage.showAndWait();
	}


	/**
	 * Accepts between two and ten variables, with no options panel.
	 */
	public void showCorrMatrixDiag() {

		minVars = 2;
		maxVars = 10;
		minSampleSize = 5;
		
		titleLabel.setText("Covariance and Correlation Matrices");

		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Select Two or More Vars:");

		middlePanel.getChildren().remove(leftPanel); 	

		dialogStage.setTitle("Corr Matrix");
		dialogStage.showAndWait();
	}


	/**
	 * Accepts between two and two hundred variables, with no options panel.
	 */
	public void showReliabilityDiag() {

		minVars = 2;
		maxVars = 200;
		minSampleSize = 5;
		
		titleLabel.setText("Reliability Analysis");

		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Select Two or More Vars:");

		middlePanel.getChildren().remove(leftPanel); 	

		dialogStage.setTitle("Reliability");
		dialogStage.showAndWait();
	}


	public void showStemLeafDiag() {

		minVars = 1;
		maxVars = 1;
		minSampleSize = 5;
		
		titleLabel.setText("Stem and Leaf Plot");

		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Select One Var:");

		middlePanel.getChildren().remove(leftPanel); 	

		dialogStage.setTitle("Stem and Leaf");
		dialogStage.showAndWait();
	}


	/**
	 * Two to twenty-five variables, each needing at least three values, with five option
	 * checkboxes.
	 */
	public void showRM1Diag() {

		minVars = 2;
		maxVars = 25;
		minSampleSize = 3;
		
		titleLabel.setText("Repeated-Measures ANOVA");	
		doPlot1.setText("Boxplots/CIs");
		doES.setText("Effect Size Statistics");
		doPostHoc.setText("Post Hoc Tests");
		doCrit.setText("Critical Values");
		doSupp.setText("Supplemental Statistics");		
		
		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Dependent Variables:");

		leftPanel.getChildren().addAll(doPlot1,doES,doPostHoc, doCrit, doSupp);

		dialogStage.setTitle("RM ANOVA");
		dialogStage.showAndWait();
	}


	public void showFriedmansDiag() {

		minVars = 2;
		maxVars = 25;
		minSampleSize = 3;
		
		titleLabel.setText("Friedman's Test");

		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Dependent Variables:");
		doSupp.setText("Write Ranks to Data");

		leftPanel.getChildren().addAll(doSupp);

		dialogStage.setTitle("Friedmans Test");
		dialogStage.showAndWait();
	}


	public void showPerm3RMDiag() {

		minVars = 2;
		maxVars = 25;
		minSampleSize = 3;
		
		titleLabel.setText("Permutation Test for Related Samples");

		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Dependent Variables:");

		middlePanel.getChildren().remove(leftPanel); 	

		dialogStage.setTitle("Permutation Test");
		dialogStage.showAndWait();
	}


	/**
	 * Uses the same limits as the related-samples permutation dialog: two to twenty-five variables
	 * and at least three values each.
	 */
	public void showPermCorrDiag() {

		minVars = 2;
		maxVars = 25;
		minSampleSize = 3;
		
		titleLabel.setText("Permutation Test for Correlation");

		vLabel1.setText("Variables in Data:");
		vLabel2.setText("Select Two Variables:");

		middlePanel.getChildren().remove(leftPanel); 	

		dialogStage.setTitle("Permutation Test");
		dialogStage.showAndWait();
	}

	
	/**
	 * Variable names from the last successful Compute, parallel to getData().
	 */
	public ArrayList<String> getVarLabels() {
		return varLabel;
	}

	
	public void setNumericOnly(boolean x) {
		numericData = x;
	}
	
	
	/**
	 * Holds null until Compute has passed its count checks at least once.
	 */
	public ArrayList<String>[] getData() {
		return data;
	}
	
	
	/**
	 * Any direction other than 0 counts as one-tailed.
	 */
	public boolean oneTailTest() {
		if (direction == 0) return false;
		return true;
	}

	
	public double getDirection() {
		return direction;
	}

		
	/**
	 * Picks the output text by direction: -1 gives the negative form, 1 the positive form,
	 * anything else the two-tailed form.
	 */
	public String getNull() {
		String nullHyp;
		if (direction == -1) nullHyp = negNullOut;
		else if (direction == 1) nullHyp = posNullOut;
		else nullHyp = twoNullOut;
		return nullHyp;
	}

		
	public String getAlt() {
		String altHyp;
		if (direction == -1) altHyp = negAltOut;
		else if (direction == 1) altHyp = posAltOut;
		else altHyp = twoAltOut;
		return altHyp;
	}

	
	/**
	 * Count taken at the last Compute press, including one that failed validation.
	 */
	public int getNumSelected() {
		return numSelected;
	}

	
	/**
	 * Meant to be read after the dialog closes; each getter returns the checkbox's state at that
	 * time.
	 */
	public boolean showPlot() { return doPlot1.isSelected(); }
	public boolean showPlot2() {return doPlot2.isSelected(); }
	public boolean showPlot3() { return doPlot3.isSelected(); }
	public boolean showPlot4() {return doPlot4.isSelected(); }
	public boolean showPlot5() { return doPlot5.isSelected(); }
	public boolean showPlot6() {return doPlot6.isSelected(); }
	public boolean showCIs() {return doCIs.isSelected(); }
	public boolean showES() { return doES.isSelected(); }
	public boolean showPostHoc() { return doPostHoc.isSelected(); }
	public boolean showCrit() { return doCrit.isSelected(); }
	public boolean showTrim() { return doTrim.isSelected(); }
	public boolean doAltQ() { return doAltQ.isSelected(); }
	public boolean showSupp() { return doSupp.isSelected(); }
	/**
	 * The caller should check this before using getData(), since data may be partly set after a
	 * failed attempt.
	 */
	public boolean runTheAnalysis() {return runAnalysis; }

}
