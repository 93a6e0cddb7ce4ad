package org.jalsanor.Statistics;

import javafx.geometry.HPos;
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
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.ProbabilityDistributions.Normal;

/**
 * Computes Statistics and P-Values for two sampled proportions P1 and P2
 * <br> Computes z as normally distributed.
 * <br> Provides Confidence Intervals (if chosen) for the range of the Difference between the Proportions.
 * <br> Provides Critical Values (if chosen) for one-tailed and two-tailed tests.
 */
public class TwoSampleProportions {

	// ------------------------------------------------------------------------------------
	// Class Variables
	private TextField P1Text;		// Values of P1 and P2 for comparison
	private TextField P2Text;
	private TextField n1Text;		// Sizes of samples 1 and 2 that were drawn for P1 and P2
	private TextField n2Text;
	/**
	 * These are set by the Compute handler only after validation, and computeTwoSampP reads them.
	 */
	private double p1;				// Data validations and local variables
	private double p2;
	private double n1;
	private double n2;
	private CheckBox doCI;			// If Yes = compute CIs
	private CheckBox doCrit;        // If Yes = compute Critical z Values
	private RadioButton twoDir;     // Two-tailed Test
	private RadioButton posDir;     // One-tailed Test (P1 > P2)
	private RadioButton negDir;     // One-tailed Test (P1 < P2)
	private String nullHyp;			// Null Hypothesis Statement
	private String altHyp;          // Alternate Hypothesis Statement
	private Button computeButton;   // clicked to run the analysis
	private Button cancelButton;    // clicked to abort the dialog box
	private Scene diagScene;		// Dialog Box containing the above
	private Stage diagStage;

    Normal normDist = new Normal();
    
	// ------------------------------------------------------------------------------------
	// Functions
	
	/**
	 * The dialog box for running the Two Proportions Test.
	 * 
	 * @param dm    - Data Manager reference to use
	 * @param outBox - Output Manager reference to use
	 */
	public void TwoSampProportion_Dialog(DataManager dm, Output outBox) {

		// ---Enclosing Pane
		VBox mainPane = new VBox( 10 );
		mainPane.setPadding(new Insets(10, 10, 10, 10));
		mainPane.setAlignment(Pos.CENTER);

	    // ---Main Frame prompt
		Label outLine = new Label( "Two Sample Test of Proportions" );
	    outLine.getStyleClass().add("dialogTitle");
	    Separator outSep = new Separator();
	    mainPane.getChildren().addAll( outLine, outSep );

	    // -- Manage the top panel
	    // Hold the 3 major sets of controls
	    HBox topLine = new HBox( 20 );
	    topLine.setAlignment( Pos.TOP_CENTER );
	    
	      // 1 - left side -  The options
	      VBox leftSide = new VBox( 10 );
	      leftSide.setAlignment( Pos.CENTER_LEFT );
	      Label label1 = new Label( "Options:" );
	      doCI = new CheckBox( "Confidence Intervals" );
	      doCrit = new CheckBox( "Critical Values" );
	      leftSide.getChildren().addAll(label1, doCI, doCrit );
	      topLine.getChildren().add( leftSide );

	      // 2 - center - Matrix of P1, n1, P2, n2 text boxes displayed by a GridPane
	      GridPane textGrid = new GridPane();
	      textGrid.setHgap(5);
	      textGrid.setVgap(5);
	      Label labelP1 = new Label( "Sample P #1:" );
	      P1Text = new TextField();
	      P1Text.setPrefWidth( 100 );
	      textGrid.add( labelP1, 0, 0 );
	      textGrid.add( P1Text,  1, 0 );
	      GridPane.setHalignment( labelP1, HPos.RIGHT );

	      Label labelN1 = new Label( "n #1:" );
	      n1Text = new TextField();
	      n1Text.setPrefWidth( 100 );
	      textGrid.add( labelN1, 0, 1 );
	      textGrid.add( n1Text,  1, 1 );
	      GridPane.setHalignment( labelN1, HPos.RIGHT );

	      Label labelP2 = new Label( "Sample P #2:" );
	      P2Text = new TextField();
	      P2Text.setPrefWidth( 100 );
	      textGrid.add( labelP2, 0, 2 );
	      textGrid.add( P2Text,  1, 2 );
	      GridPane.setHalignment( labelP2, HPos.RIGHT );

	      Label labelN2 = new Label( "n #2:" );
	      n2Text = new TextField();
	      n2Text.setPrefWidth( 100 );
	      textGrid.add( labelN2, 0, 3 );
	      textGrid.add( n2Text,  1, 3 );
	      GridPane.setHalignment( labelN2, HPos.RIGHT );

	      topLine.getChildren().add( textGrid );

	      // 3 - Radio buttons for Alternative Hypothesis
	      VBox altHypothesis = new VBox( 5 );
	      altHypothesis.setAlignment( Pos.CENTER );
	      Label labelAltHyp = new Label( "Alternative Hypothesis" );
	      
	      // Create Radio Buttons for the selection
	      ToggleGroup altHypothesisButtons = new ToggleGroup();
	      twoDir = new RadioButton( "P1 \u2260 P2" );
	      posDir = new RadioButton( "P1 > P2" );
	      negDir = new RadioButton( "P1 < P2" );
	      twoDir.setToggleGroup( altHypothesisButtons );
	      posDir.setToggleGroup( altHypothesisButtons );
	      negDir.setToggleGroup( altHypothesisButtons );
	      // The default selection must match the default hypothesis strings set just below; the
	      // radio handlers keep them in step afterwards.
	      twoDir.setSelected( true );
	      
	      // Default Hypotheses
	      nullHyp = "P1 = P2";
	      altHyp = "P1 \u2260 P2";
	      
	      altHypothesis.getChildren().addAll(labelAltHyp, twoDir, posDir, negDir );

	      topLine.getChildren().add( altHypothesis );

	      // Pull the now assembled top line(s) into the main frame
	      mainPane.getChildren().add( topLine );


	    // ---Bot Rule and Buttons-----------------------------------------------
	    HBox buttonLine = new HBox(15);
	    buttonLine.setAlignment(Pos.CENTER);
	    computeButton = new Button ("Compute");
	    cancelButton = new Button ("Cancel");
	    buttonLine.getChildren().addAll(computeButton, cancelButton);
	    Separator bottomSeparator = new Separator();
	    mainPane.getChildren().addAll( bottomSeparator, buttonLine );

	    // ---Configure the scene within the dialog box
	    diagScene = new Scene( mainPane );
	    
	    // The stylesheet is looked up beside the StatsHomework class, so it must be on the
	    // classpath there.
	    String fontPath = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
	    diagScene.getStylesheets().add( fontPath );

	     // ---Absolute escape action
	    cancelButton.setOnAction(ev -> diagStage.close() );

	    // --- Some actions bound to radio buttons
	    twoDir.setOnAction(ev -> {
	    	nullHyp = "P1 = P2";
	    	altHyp = "P1 \u2260 P2";
	        doCI.setDisable( false );
	       } );
 
	    posDir.setOnAction(ev -> {
	    	nullHyp = "P1 \u2264 P2";
	    	altHyp = "P1 > P2";
	        // Intervals are offered only for the two-tailed test. Clearing the box here means
	        // computeTwoSampP never prints them for a one-tailed test.
	        doCI.setDisable( true );
	        doCI.setSelected( false );
	       } );
 
	    negDir.setOnAction(ev -> {
	    	nullHyp = "P1 \u2265 P2";
	    	altHyp = "P1 < P2";
	        doCI.setDisable( true );
	        doCI.setSelected( false );
	       } );

	    // ---Validate the inputs, then run the analysis
	    computeButton.setOnAction( ev -> {
 	      // okStatus stays 0 after the first failure, so later fields are skipped and only the
 	      // first bad field is reported and highlighted.
 	      int okStatus = 1;

	      // *** validate P1 ***
	      try {
	    	  p1 = Double.valueOf( P1Text.getText() );
	    	  // Proportions must lie in [0, 1]; text that does not parse as a number counts as a
	    	  // failure.
	    	  if ( p1 > 1 || p1 < 0) okStatus = 0;
	      } catch (NumberFormatException e) {
	    	  okStatus = 0;
	      }
	      if ( okStatus == 0) {
	    	  MyDialogs.Msg( 2, "Bad Data", "You must enter a valid proportion between 0 and 1." );    
	    	  P1Text.requestFocus();
	    	  P1Text.setStyle( "-fx-control-inner-background: bisque;" );
	      }
	      
	      // *** validate P2 ***
	      if ( okStatus != 0) {
	    	  
	    	  try {
		    	  p2 = Double.valueOf( P2Text.getText() );
		    	  if ( p2 > 1 || p2 < 0) okStatus = 0;
		      } catch (NumberFormatException e) {
		    	  okStatus = 0;
		      }
		      if ( okStatus == 0) {
		    	  MyDialogs.Msg( 2, "Bad Data", "You must enter a valid proportion between 0 and 1." );    
		    	  P2Text.requestFocus();
		    	  P2Text.setStyle( "-fx-control-inner-background: bisque;" );
		      }
		      
	      }

	      // *** Validate n1 ***
	      if ( okStatus != 0) {
	    	  
	    	  try {
		    	  n1= Double.valueOf( n1Text.getText() );
		    	  // A sample size must be at least 10, which also keeps 1/n1 in the standard error
		    	  // finite.
		    	  if ( n1 < 10 ) okStatus = 0;
		      } catch (NumberFormatException e) {
		    	  okStatus = 0;
		      }
		      if ( okStatus == 0) {
		    	  MyDialogs.Msg( 2, "Bad Data", "You must enter a valid N of 10 or more." );    
		    	  n1Text.requestFocus();
		    	  n1Text.setStyle( "-fx-control-inner-background: bisque;" );
		      }
		      
	      }

	      // *** Validate n2 ***
	      if ( okStatus != 0) {
	    	  
	    	  try {
		    	  n2 = Double.valueOf( n2Text.getText() );
		    	  if ( n2 < 10 ) okStatus = 0;
		      } catch (NumberFormatException e) {
		    	  okStatus = 0;
		      }
		      if ( okStatus == 0) {
		    	  MyDialogs.Msg( 2, "Bad Data", "You must enter a valid N of 10 or more." );    
		    	  n2Text.requestFocus();
		    	  n2Text.setStyle( "-fx-control-inner-background: bisque;" );
		      }
		      
	      }

	      // ---All data validated
	      if ( okStatus != 0) {
	    	  // The dialog closes only after every field passes; on a failure it stays open so the
	    	  // highlighted field can be corrected.
	    	  computeTwoSampP( dm, outBox );
	          diagStage.close();
	      }

	      } );

	    
	    // --- now create and command the stage to display
	    diagStage = new Stage();
	    diagStage.setScene( diagScene );
	    diagStage.setTitle( "Two Sample Proportions" );
	    
	    diagStage.show();
	}
	
	/**
	 *  This method performs the statistical analysis requested.
	 *  <br>Output is to the UI Output Box belonging to the calling GUI.
	 *  
	 * @param dm - Managed Data
	 * @param outP - The outBox owned by the GUI requesting the function.
	 */
	private void computeTwoSampP(DataManager dm, Output outP) {

		outP.initOutput();
		// ---Local Variables
		@SuppressWarnings("unused")
		String outLine = "";
		// A break is added when fewer than 27 lines are free, so the report block below is not
		// split.
		if ( outP.linesFree() < 27) outP.addBreak();
		
		double pDiff = p1 - p2;
		// This is the pooled proportion weighted by sample size. With p1=.5, n1=100, p2=.3, n2=100
		// it is .4, the standard error is sqrt(.4*.6*.02)=.0693, and z=.2/.0693=2.887.
		double pMean = (p1* n1 + p2 * n2) / (n1 + n2);
		double stdError = Math.sqrt( pMean * (1 - pMean) * ( (1/n1) + (1/n2) ) );
		double tResult = dm.missingData;
		
		// The standard error is zero when the pooled proportion is 0 or 1, for example when both
		// samples are 0. z then keeps the missing-data marker and is printed as asterisks.
		if ( stdError != 0.00 ) {
			tResult = pDiff / stdError;
		}
		double pResult = dm.missingData;
		
		if ( tResult != dm.missingData ) {
			// The right-tail area is the one-tailed p for P1 > P2 as it stands; the branches below
			// adjust it for the other two alternatives.
			pResult = normDist.getRightArea( tResult);
		}
		
		// compensate for between 1- and 2-tailed tests
		if ( pResult != dm.missingData ) {
			if ( twoDir.isSelected()) {
				// For a two-tailed test, take the smaller tail and double it. With z=-2 the right
				// area is .977, so 1-.977=.023, doubled to .046.
				if ( tResult < 0 ) pResult = (1.00 - pResult);
				pResult = pResult * 2.00;
			} else if ( negDir.isSelected() ) {
				// The alternative P1 < P2 needs the left tail, which is the complement of the
				// right area.
				pResult = 1.00 - pResult;
			}
		}
			
		
		// Critical Values
		double cV05Two = normDist.getInvLeftArea( (1 - 0.025) );
		double cV05One = normDist.getInvLeftArea( (1 - 0.05) );
		double cV01Two = normDist.getInvLeftArea( (1 - 0.005) );
		double cV01One = normDist.getInvLeftArea( (1 - 0.01) );
		
		// Find CIs
		double CI_Error = Math.sqrt( (p1*(1-p1)/n1) + (p2*(1-p2)/n2) );
		double CI_95_Margin = (CI_Error * cV05Two);

		double CI_99_Margin = (CI_Error * cV01Two);

		// Prepare raw output data section
		outP.centerText(1, "Test of Two Sample Proportions");
		
		// List out descriptive data, above the line
		int tL = 5;			//  top Yline
		int tRs = 3;		//  top line, starting x boundary
		int numSpaces1 = 23;   // Spaces between boundaries
		outP.drawBox( tL-1 , tRs - 2, tL + 4, tRs + numSpaces1);
		outP.insertText(tL-2, tRs - 2, "Descriptive Statistics:");
		
		String outStat = String.format( "Sample P #1:%10.4f", p1 );
		outP.insertText(tL++, tRs, outStat);
		
		outStat = String.format( "n #1:       %10.0f", n1 );
		outP.insertText(tL++, tRs, outStat);

		outStat = String.format( "Sample P #2:%10.4f", p2 );
		outP.insertText(tL++, tRs, outStat);
		
		outStat = String.format( "n #2:       %10.0f", n2 );
		outP.insertText(tL++, tRs, outStat);

		// List out z Data section, top line
		tL -= 4;
		tRs = 35 ;		//  top line, starting x boundary
		numSpaces1 = 23;   // Spaces between boundaries
		outP.drawBox( tL-1 , tRs - 2, tL + 4, tRs + numSpaces1);
		
		outP.insertText(tL-2, tRs - 2, "Normal Approximation Test:");
		
		outStat = String.format( "P Diff:     %10.4f", pDiff);
		outP.insertText(tL++, tRs, outStat);
		
		outStat = String.format( "Std. Err.:  %10.4f", stdError);
		outP.insertText(tL++, tRs, outStat);

		if ( tResult != dm.missingData )
			outStat = String.format( "z:          %10.4f", tResult);
		else
			outStat = String.format( "z:          %10s", "*.****");
		outP.insertText(tL++, tRs, outStat);
		
		if ( pResult != dm.missingData ) {
			if ( twoDir.isSelected() )
				outStat = String.format( "p (2-tail): %10.4f", pResult);
			else
				outStat = String.format( "p (1-tail): %10.4f", pResult);
		} else {
			if ( twoDir.isSelected() )
				outStat = String.format( "p (2-tail): %10s", "*.****");
			else
				outStat = String.format( "p (1-tail): %10s", "*.****");
		}
		outP.insertText(tL++, tRs, outStat);

		// write out Null and Alternate Hypotheses
		tL += 2;
		tRs = 3;
		outStat = "Null Hypothesis: " + nullHyp;
		outP.insertText(tL++, tRs, outStat);

		outStat = "Alt. Hypothesis: " + altHyp;
		outP.insertText(tL++, tRs, outStat);

		tL++;
		if ( doCI.isSelected() ) {
			outP.insertText(tL++, tRs - 2, "Confidence Intervals for the Difference Between Ps:" );
			tL++;
			outStat = String.format("95%% CI: [%1.3f, %1.3f]", pDiff - CI_95_Margin , pDiff + CI_95_Margin ); 
			outP.insertText(tL++, tRs, outStat );
			outStat = String.format("99%% CI: [%1.3f, %1.3f]", pDiff - CI_99_Margin , pDiff + CI_99_Margin ); 
			outP.insertText(tL++, tRs, outStat );
			tL++; 
		}

		// Write out the Critical Tabled Values, if asked for
		if ( doCrit.isSelected() ) {
			outP.insertText(tL++, tRs - 2, "Critical/Tabled Values of z (compare to the obtained z):" );
			tL++;
			outP.insertText(tL++,  tRs, "                    \u03B1 = .05   \u03B1 = .01");
			outP.insertText(tL++,  tRs, "                  -------------------");
			outStat = String.format("Two-tailed test: %9.3f %9.3f", cV05Two, cV01Two);
			outP.insertText(tL++,  tRs, outStat );
			outStat = String.format("One-tailed test: %9.3f %9.3f", cV05One, cV01One);
			outP.insertText(tL++,  tRs, outStat );
			tL++;
		}

		// Draw closing line
		outP.drawHLine(tL++, 0, 79);
		outP.outputBuffer();
		
	}
}
