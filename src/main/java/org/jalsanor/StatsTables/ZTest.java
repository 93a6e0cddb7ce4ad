/*
 * Builds a JavaFX panel for standard normal (z) calculations and runs them when the user asks.
 * getZPanel creates the shared Normal distribution object, lays out the controls and wires the
 * handlers; it must run before any computation, since zDist is assigned only there. Two radio
 * groups choose the task (tail probability, critical value, power, sample size) and the tail
 * direction. Each task handler relabels and re-enables the same four text fields, so text4 and
 * text5 switch between output and input roles. The Compute button, or the Enter key, calls
 * getResults, which reads every field, checks the selected task's inputs with a ready* validator,
 * and writes the answer back into text4 or text5.
 */
package org.jalsanor.StatsTables;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.ProbabilityDistributions.Normal;

/**
 * z Test Tables Handler
 * ZTest produces the User Panel for the Z tests.
 * 
 **/
public class ZTest{


	Label title = new Label("z Tests");
	/**
	 * Task choices; getZPanel puts these four in one toggle group, so exactly one task block in
	 * getResults runs per Compute.
	 */
	RadioButton doSig     = new RadioButton("Compute Tail Probability");
	RadioButton doCrit     = new RadioButton("Compute Critical Value");
	RadioButton doPow     = new RadioButton("Power Analysis");
	RadioButton doSamp     = new RadioButton("Estimate Sample Size");
	/**
	 * Tail direction choices, in a second toggle group; getResults tests these to decide how alpha
	 * is split and which tail areas are summed.
	 */
	RadioButton zNEz0     = new RadioButton("z \u2260 0 (2-tail test)");
	RadioButton zGTz0     = new RadioButton("z > 0 (1-tail test)");
	RadioButton zLTz0     = new RadioButton("z < 0 (1-tail test)");


	/**
	 * label1 and label2 caption the input fields and label4 and label5 the output fields, and each
	 * task handler rewrites them to match that task.
	 */
	Label label1   = new Label("z: ");
	Label label2   = new Label(" ");
	Label label4   = new Label("Two-Tailed p: ");
	Label label5   = new Label(" ");
	/**
	 * Sentinel passed to the numeric fields; the validators treat a read value equal to it as
	 * meaning no valid number was entered.
	 */
	final  double missing = -123456.123456;
	/**
	 * text1 and text2 are always inputs, while text4 holds a result in the probability and
	 * critical modes but becomes the alpha input in the power and sample-size modes; text5 shows
	 * power or the required n.
	 */
	NumTextField text1   	  = new NumTextField("",missing);
	NumTextField text2   	  = new NumTextField("",missing);
	NumTextField text4   	  = new NumTextField("",missing);
	NumTextField text5   	  = new NumTextField("");
	/**
	 * Inline styles that tint a field white when it takes input and bisque when it shows output;
	 * handlers swap them when a field changes role.
	 */
	String inpStyle       = "-fx-control-inner-background: white;";
	String outStyle       = "-fx-control-inner-background: bisque;";
	Button goButton  = new Button("Compute");
	Button doneButton     = new Button("Exit");

	/**
	 * Last validation message, shared by all ready* methods; it is set to "Ok" when the inputs
	 * pass.
	 */
	String   errMsg = "";


	/**
	 * Standard normal distribution used by every computation; it stays null until getZPanel runs.
	 */
	Normal       zDist;
	
	/**
	 * Creates a layout for a z test page.
	 * Functions that complete the page and put up results
	 * are included.
	 * 
	 * @param tableStage  the stage to be used for the page.
	 * 
	 * @return A completed VBox to be displayed in tableStage.
	 */

	public VBox getZPanel(final Stage tableStage){
		zDist = new Normal();
		title.setId("title");
		// Starting state matches the default tail-probability task: only text1 takes input and the
		// two output fields are read-only.
		text2.setDisable(true);
		text5.setDisable(true);
		text4.setEditable(false);
		text5.setEditable(false);
		text1.setStyle(inpStyle);
		text2.setStyle(inpStyle);
		text4.setStyle(outStyle);
		text5.setStyle(outStyle);

		final ToggleGroup group = new ToggleGroup();
		final ToggleGroup group1 = new ToggleGroup();
		doSig.setToggleGroup(group);
		doCrit.setToggleGroup(group);
		doPow.setToggleGroup(group);
		doSamp.setToggleGroup(group);
		doSig.setSelected(true);	
		zNEz0.setToggleGroup(group1);
		zGTz0.setToggleGroup(group1);
		zLTz0.setToggleGroup(group1);
		zNEz0.setSelected(true);
		//============================================
		// create VBox to hold the page elements
		//============================================	

		final VBox box = new VBox(10);
		box.setAlignment(Pos.CENTER);
		box.setPadding(new Insets(10,10,10,10));
		box.getChildren().add(title);
		// User Input choices
		HBox choicesBox  = new HBox(20);
		choicesBox.setAlignment(Pos.CENTER);

		VBox housesBox   = new VBox(5);

		VBox testBox     = new VBox(5);
		housesBox.getChildren().addAll(doSig,doCrit,doPow,doSamp);
		testBox.getChildren().addAll(zNEz0,zGTz0,zLTz0);
		choicesBox.getChildren().addAll(housesBox,testBox);
		box.getChildren().add(choicesBox);
		// Input and output fields with labels.
		HBox inputNoutputBox  = new HBox(20);
		inputNoutputBox.setAlignment(Pos.CENTER);
		GridPane inputBox  = new GridPane();
		inputBox.setHgap(5);
		inputBox.setVgap(5);
		GridPane outputBox = new GridPane();
		outputBox.setHgap(5);
		outputBox.setVgap(5);
		inputBox.add(label1,0,0);
		inputBox.add(text1,1,0);
		inputBox.add(label2,0,1);
		inputBox.add(text2,1,1);
		outputBox.add(label4,0,0);
		outputBox.add(text4,1,0);
		outputBox.add(label5,0,1);
		outputBox.add(text5,1,1);
		inputNoutputBox.getChildren().addAll(inputBox,outputBox);
		box.getChildren().add(inputNoutputBox);
		// the buttons
		HBox buttonsBox  = new HBox(10);
		buttonsBox.setAlignment(Pos.CENTER);
		buttonsBox.getChildren().addAll(goButton,doneButton);
		box.getChildren().add(buttonsBox);
		// Finally decorate the vbox
		final Separator sepHor1 = new Separator();
		final Separator sepHor2 = new Separator();
		final Separator sepHor3 = new Separator();
		// Separators are inserted after the four sections exist; each insert shifts later
		// children, so indices 1, 3 and 5 leave title, separator, choices, separator, fields,
		// separator, buttons.
		box.getChildren().add(1,sepHor1);
		box.getChildren().add(3,sepHor2);
		box.getChildren().add(5,sepHor3);
		// SETUP THE HANDLERS
		box.setOnKeyReleased( new EventHandler<KeyEvent>() {
			@Override public void handle(KeyEvent event) {
				// The key code enum name is compared as text, so Escape closes the stage and Enter
				// acts like pressing Compute.
				String keyPressed = event.getCode().toString();
				if ( keyPressed.equals("ESCAPE") ){
					tableStage.close();
				}
				if ( keyPressed.equals("ENTER") ){
					goButton.fire();
				}
			};
		});
		goButton.setOnAction(new EventHandler<ActionEvent>() { 
			@Override public void handle(ActionEvent handler) { 
				getResults();
			};
		});
		doneButton.setOnAction(new EventHandler<ActionEvent>() { 
			@Override public void handle(ActionEvent handler) { 
				tableStage.close();
			};
		});
		zNEz0.setOnAction(new EventHandler<ActionEvent>() { 
			@Override public void handle(ActionEvent handler) { 
				if ( doSig.isSelected() ){
					label4.setText("Two-Tailed p: ");
				}
				// Changing direction clears any shown p-value or critical z so a result computed
				// for the old tail choice is not left on screen; in the power modes text4 holds
				// the user's alpha and is kept.
				if ( doSig.isSelected() || doCrit.isSelected() ) text4.setText("");
			};
		});
		zGTz0.setOnAction(new EventHandler<ActionEvent>() { 
			@Override public void handle(ActionEvent handler) { 
				if ( doSig.isSelected() ) {
					label4.setText("One-Tailed p: ");
				}
				if ( doSig.isSelected() || doCrit.isSelected() ) text4.setText("");
			};
		});
		zLTz0.setOnAction(new EventHandler<ActionEvent>() { 
			@Override public void handle(ActionEvent handler) { 
				if ( doSig.isSelected() ) {
					label4.setText("One-Tailed p: ");
				}
				if ( doSig.isSelected() || doCrit.isSelected() ) text4.setText("");
			};
		});
		// Resets the panel for tail probabilities: text1 takes z, text4 shows the p-value, and the
		// direction resets to two-tailed.
		doSig.setOnAction(new EventHandler<ActionEvent>() { 
			@Override public void handle(ActionEvent handler) {
				label1.setText("z: ");
				label2.setText(" "); 
				label5.setText(" ");
				text1.setText("");
				text2.setText("");
				text4.setText("");
				text4.setEditable(false);
				text4.setStyle(outStyle);
				text5.setText("");
				text2.setDisable(true);
				text5.setDisable(true);
				zNEz0.setSelected(true);
				if ( zNEz0.isSelected() ){
					label4.setText("Two-Tailed p: ");
				} else {
					label4.setText("One-Tailed p: ");
				}
				zNEz0.setText("z \u2260 0 (2-tailed test)");
				zGTz0.setText("z > 0 (1-tailed test)");
				zLTz0.setText("z < 0 (1-tailed test)");
				zLTz0.setDisable(false);	
				tableStage.close(); // kludge!!
				tableStage.show(); // kludge!!
			};
		});

		// Critical-value mode: text1 now holds alpha and is prefilled with 0.05, and text4 shows
		// the critical z.
		doCrit.setOnAction(new EventHandler<ActionEvent>() { 
			@Override public void handle(ActionEvent handler) { 
				label1.setText("Alpha: ");
				label2.setText(" ");
				label4.setText("Critical z: ");
				label5.setText(" ");
				text1.setText("0.05");
				text2.setText("");
				text4.setText("");
				text4.setEditable(false);
				text4.setStyle(outStyle);
				text5.setText("");
				text2.setDisable(true);
				text5.setDisable(true);		
				zNEz0.setText("z \u2260 0 (2-tailed test)");
				zGTz0.setText("z > 0 (1-tailed test)");
				zLTz0.setText("z < 0 (1-tailed test)");
				zLTz0.setDisable(false);
				zNEz0.setSelected(true);
				tableStage.close();
				tableStage.show();
			};
		});

		doPow.setOnAction(new EventHandler<ActionEvent>() { 
			@Override public void handle(ActionEvent handler) {
				label1.setText("z: "); 
				label2.setText("");
				label4.setText("Alpha: ");
				label5.setText("Power (1-\u03B2): ");
				text1.setText("");
				text2.setText("");
				text4.setText("0.05");
				// In power mode text4 turns into the alpha input, so it is made editable and given
				// the input style.
				text4.setEditable(true);
				text4.setStyle(inpStyle);
				text5.setText("");
				text2.setDisable(true);
				text5.setDisable(false);
				zNEz0.setText("z \u2260 0 (2-tailed test)");
				zGTz0.setText("z > 0 (1-tailed test)");
				zLTz0.setText(" ");
				// The lower-tail choice is blanked and disabled here, leaving only two-tailed or
				// upper-tailed power.
				zLTz0.setDisable(true);
				zNEz0.setSelected(true);
				tableStage.close();
				tableStage.show();
			};
		});

		// Sample-size mode is the only one that enables text2, which takes the desired power;
		// text1 takes the effect size and text5 shows the required n.
		doSamp.setOnAction(new EventHandler<ActionEvent>() { 
			@Override public void handle(ActionEvent handler) {
				label1.setText("Cohen's d: ");
				label2.setText("Desired power: "); 
				label4.setText("Alpha: ");
				label5.setText("Required n: ");
				text1.setText("");
				text2.setText("");
				text4.setText("0.05");
				text4.setEditable(true);
				text4.setStyle(inpStyle);
				text5.setText("");
				text2.setDisable(false);
				text5.setDisable(false);
				zNEz0.setText("d \u2260 0 (2-tailed test)");
				zGTz0.setText("d > 0 (1-tailed test)");
				zLTz0.setText(" ");
				zLTz0.setDisable(true);
				zNEz0.setSelected(true);
				tableStage.close();
				tableStage.show();
			};
		});
		return box;
	}
	//==================================================================
	/**
	 * readySig - check that there is an input z to compute significance
	 * 
	 * @param zVal  z value
	 * @return true/false if a significance probabiltiy can be computed.
	 * 
	 */
	public boolean readySig(double zVal){
		boolean ready = true;
		// Only the sentinel is rejected; any real z, including zero or a negative value, is
		// accepted.
		if ( zVal == missing) {
			ready = false;
			errMsg = "You must enter a valid number.";
			text1.setText("");
			text1.requestFocus();
		} else {
			errMsg = "Ok";
		}
		if (!ready) {
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1,"Input Error",errMsg);
		}
		return ready;
	}
	//==================================================================
	//==================================================================
	/**
	 * readyCrit - check that there is an input alpha to compute a critical z.
	 * 
	 * @param alpha  type I error probability
	 * @return true/false if a critical z can be computed.
	 * 
	 */
	public boolean readyCrit(double alpha){
		boolean ready = true;
		// The sentinel is tested first so a blank entry gets "Invalid Entry" rather than the
		// negative-alpha message; an alpha of exactly 1.0 passes.
		if ( alpha == missing) {
			ready = false;
			errMsg = "Invalid Entry";
			text1.setText("");
			text1.requestFocus();
		} else if (alpha == 0.0){ 
			ready = false;
			errMsg = "Alpha can not be zero";
			text1.setText("");
			text1.requestFocus();

		} else if (alpha < 0.0){ 
			ready = false;
			errMsg = "Alpha must be positive";
			text1.setText("");
			text1.requestFocus();
		} else if (alpha > 1.0){ 
			ready = false;
			errMsg = "Alpha must be between 0.00 and 1.00";
			text1.setText("");
			text1.requestFocus();
		} else {
			errMsg = "Ok";
		}
		if (!ready) {
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1,"Input Error",errMsg);
		}
		return ready;
	}
	//==================================================================
	//==================================================================
	/**
	 * readyPower - check that there is an input effect size to 
	 * compute a statistical power.
	 * 
	 * @param effectSize  Cohen's d
	 * @param power       statistical power
	 *
	 * @return true/false if a statistical power can be computed.
	 * 
	 */
	public boolean readyPower(double effectSize,double power){
		boolean ready = true;
		// Checks text1 only: blank, negative or zero effect sizes fail, and on failure text1 is
		// cleared, focused and an error dialog is shown.
		if ( effectSize == missing) {
			ready = false;
			errMsg = "Invalid Entry";
			text1.setText("");
			text1.requestFocus();
		} else if (effectSize < 0.0){ 
			errMsg = "Effect size must be positive.";
			text1.setText("");
			text1.requestFocus();
			ready = false;
		} else if (effectSize == 0.0){ 
			errMsg = "Effect size must be greater than zero.";
			text1.setText("");
			text1.requestFocus();
			ready = false;
		} else {
			errMsg = "Ok";
		}
		
		if (!ready) {
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1,"Input Error",errMsg);
		}
		return ready;
	}
	//==================================================================
	//==================================================================
	/**
	 * readySample - check inputs are ready to compute sample size.
	 * 
	 * @param effectSize   Cohen's d
	 * @param power        desired statistical power
	 *
	 * @return true/false if inputs are ready to compute sample size.
	 * 
	 */
	public boolean readySample(double effectSize, double power){
		boolean ready = true;
		// Effect size is checked before power, so at most one message appears and focus goes to
		// the first bad field.
		if ( effectSize == missing) {
			ready = false;
			errMsg = "Invalid Entry";
			text1.setText("");
			text1.requestFocus();
		} else if (effectSize < 0.0){ 
			errMsg = "Effect size must be positive.";
			text1.setText("");
			text1.requestFocus();
			ready = false;
		} else if (effectSize == 0.0){ 
			errMsg = "Effect size must be greater than zero.";
			text1.setText("");
			text1.requestFocus();
			ready = false;
		} else if (power < 0.0){ 
			errMsg = "Statistical power must be positive.";
			text2.setText("");
			text2.requestFocus();
			ready = false;
		} else if (power == 0.0){ 
			errMsg = "Statistical power must be greater than zero.";
			text2.setText("");
			text2.requestFocus();
			ready = false;
		} else if (power >= 1.0){ 
			errMsg = "Statistical power must be less than 1.00.";
			text2.setText("");
			text2.requestFocus();
			ready = false;
		} else {
			errMsg = "Ok";
		}

		if (!ready) {
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1,"Input Error",errMsg);
		}
		return ready;
	}
	//==================================================================
	//==================================================================
	private boolean readyAlpha(double alpha){
		// The sentinel is negative, so a blank alpha field fails this same range test.
		if (alpha <= 0.0 || alpha > 1.0) {
			text4.setText("");
			text4.requestFocus();
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1,"Input Error","Alpha must be between 0.00 and 1.00");
			return false;
		}
		return true;
	}
	//==================================================================
	//==================================================================	
	public int sampleSize(double effectSize, double power, double alpha){
		// Callers pass alpha already halved for a two-tailed test; each per-tail critical z is
		// recomputed inside the loop from that alpha.
		double critZ, ncp, thisPower;		
		int DF = 0;
		int incrementAmt = 1000;
		// step the sample size up in increments of 100, then 10, then 1
		for (int ii=1; ii<=3; ii++) {
			// incrementAmt falls 100, 10, 1 over the three passes; each pass overshoots the target
			// and then backs off one step for the next, finer pass. Example: if power first
			// exceeds the target at n = 37, pass one stops at 100 and backs to 0, pass two stops
			// at 40 and backs to 30, pass three stops at 37 and backs to 36.
			incrementAmt /= 10;
			thisPower = 0.0;
			// The loop exits only when power strictly exceeds the target, so a step that exactly
			// equals it keeps counting.
			while (thisPower <= power) {
				DF += incrementAmt;
				// Clamps n to at least 4; after backing off 1 the value can be 3, and the final
				// add of 1 keeps the smallest result at 4.
				if (DF < 4) {
					DF = 4;
				}
				critZ = zDist.getInvRightArea(alpha);
				// The shift grows with the square root of n, so raising n moves the alternative
				// distribution further past the critical value.
				ncp   = effectSize*Math.sqrt(DF);
				thisPower = zDist.getRightArea( critZ - ncp );
				// For a two-tailed test the opposite tail's rejection area is added as well.
				if (zNEz0.isSelected()) {
					// add the power from the negative tail
					thisPower += zDist.getLeftArea(-1.0*critZ - ncp );
				}			
			}
			DF -= incrementAmt;
		}
		// Restores the last backed-off step, giving the smallest n that met the target; in the
		// example above, 36 becomes 37.
		DF += 1;
		return DF;
	}
		
	
	
	//==================================================================
	//==================================================================
	private void getResults(){
		double pValue = 0.0;
		double critZ  = 0.0;

		// All three fields are read every time; each task block uses only the values its validator
		// checked.
		double valr1 = text1.getDouble();
		double valr2 = text2.getDouble();
		double valr4 = text4.getDouble();

		if ( doSig.isSelected() ){
		    if ( readySig(valr1) ){
		    	// compute the p-value
		    	double zVal = valr1;
			    pValue = 0.0;
			    // Two-tailed p comes from getTwoTails; a one-tailed p starts as the upper-tail
			    // area of the absolute z.
			    if ( zNEz0.isSelected() ){
			    	pValue = zDist.getTwoTails(zVal);
			    } else {
			    	pValue = zDist.getRightArea(Math.abs(zVal));
			    }
				// When z points away from the chosen one-tailed direction the complement is taken;
				// for example z = -1.5 with z > 0 chosen gives 1 minus the upper area beyond 1.5.
				if ( zVal > 0.0) {
					if (zLTz0.isSelected() ){
						pValue = 1.0 - pValue;  
					} 
				}
				if ( zVal < 0.0) {
					if (zGTz0.isSelected() ){
						pValue = 1.0 - pValue;  
					}
				}
		    	text4.setNumber(pValue,5);
		    	text4.setStyle(outStyle);
		    }
		}
		if ( doCrit.isSelected() ){
		    if ( readyCrit(valr1) ){ // valr1 is alpha
		    	// compute the critical z
			    critZ = 0.0;
			    // A two-tailed test splits alpha between the tails, so alpha 0.05 looks up the
			    // upper-tail area 0.025.
			    if (zNEz0.isSelected()){
			    	critZ = zDist.getInvRightArea(valr1/2.0);
			    } else {
			    	critZ = zDist.getInvRightArea(valr1);
			    }
			    // The lower-tail test uses the same magnitude with a negative sign.
			    if (zLTz0.isSelected()) {
			    	critZ *= -1.0;
			    }
		    	text4.setNumber(critZ,5);
		    	text4.setStyle(outStyle);
		    }
		}
		if ( doPow.isSelected() ){
		    // Short-circuit evaluation means the alpha check and its dialog run only after the
		    // effect-size check passes.
		    if ( readyPower(valr1,valr2) && readyAlpha(valr4) ){  // valr1 is effect size
		    	double es = valr1;      // valr2 is power
		    	double alpha = valr4;
		    	// Two-tailed power is computed with alpha halved, so each tail's critical value
		    	// uses alpha/2.
		    	if (zNEz0.isSelected()){
		    		alpha /= 2.0;
		    	}
		    	double critT = zDist.getInvRightArea(alpha);
		    	// Here the entered value is used directly as the shift of the alternative
		    	// distribution, with no sample size applied.
		    	double ncp   = es;  
		    	double power = zDist.getRightArea( critT - ncp );
		    	// Adds the rejection area beyond the negative critical value for a two-tailed
		    	// test.
		    	if (zNEz0.isSelected()) {
		    		power += zDist.getLeftArea(-1.0*critT - ncp );
		    	}
		    	text5.setNumber(power,5);
		    	text5.setStyle(outStyle);
		    }
		}
		if ( doSamp.isSelected() ){
		    if ( readySample(valr1,valr2) && readyAlpha(valr4) ){
		    	double es = valr1;      // valr2 is power
		    	double alpha = valr4;
		    	// Alpha is halved here for two-tailed tests before sampleSize sees it, and
		    	// sampleSize then adds the second tail itself.
		    	if (zNEz0.isSelected()){
		    		alpha /= 2.0;
		    	}
		    	// The integer n is written with setText, not setNumber, so it shows without
		    	// decimal places.
		    	int DF = sampleSize(es,valr2,alpha);
		    	text5.setText(String.valueOf(DF));
		    	text5.setStyle(outStyle);
		    }
		}
		
	}	
}
