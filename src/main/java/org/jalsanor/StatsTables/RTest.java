/*
 * Builds a JavaFX panel for correlation-coefficient calculations and runs them: tail probability,
 * critical value, power, or required sample size, each chosen by one radio group, with the tail
 * direction chosen by a second. The same four text fields carry different meanings per mode, so
 * each mode handler relabels, clears and restyles them. The Compute button, or the Enter key,
 * calls getResults, which reads every field and validates the values through the ready* checks.
 * Each check shows one dialog and refocuses the bad field on failure; otherwise getResults hands
 * the values to R and writes the formatted answer. getTPanel must run first, since it builds the
 * layout, the toggle groups and all the handlers.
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
import org.jalsanor.ProbabilityDistributions.R;

/**
 * r distribution panel and methods for Stats Tables Calculator
 */
public class RTest {
//=============================================
	// R PANEL
	//=============================================
	// T PANEL COMPONENTS
	Label title = new Label("Correlation Tests");
	RadioButton doSig = new RadioButton("Compute Tail Probability");
	RadioButton doCrit = new RadioButton("Compute Critical Value");
	RadioButton doPow = new RadioButton("Power Analysis");
	RadioButton doSamp = new RadioButton("Estimate Sample Size");

	RadioButton tNEt0 = new RadioButton("r \u2260 0 (2-tail test)");
	RadioButton tGTt0 = new RadioButton("r > 0 (1-tail test)");
	RadioButton tLTt0 = new RadioButton("r < 0 (1-tail test)");

	Label label1 = new Label("r: ");
	Label label2 = new Label("n: ");
	Label label4 = new Label("Two-Tailed p: ");
	Label label5 = new Label(" ");
	
	/**
	 * Sentinel passed to every NumTextField; the ready* checks compare the value from getDouble
	 * against it to detect an absent or unusable entry.
	 */
	private final double missing = -123456.123456d;
    NumTextField text1 = new NumTextField("", missing);
    NumTextField text2 = new NumTextField("", missing);
    NumTextField text4 = new NumTextField("", missing);
    NumTextField text5 = new NumTextField("", missing);
		
    /**
     * Input fields are white and output fields bisque; in power and sample modes text4 switches to
     * the input style because it then holds alpha.
     */
    String inpStyle = "-fx-control-inner-background: white;";     // input TextField
	String outStyle = "-fx-control-inner-background: bisque;";     // output TextField

	Button goButton = new Button("Compute");
	Button doneButton = new Button("Exit");
	
	String errMsg = "";
	/**
	 * Replaced on every computation, built from the df or n of that request.
	 */
	R rDist;

	/**
	 * Wires the layout and handlers onto components held in fields, so the returned panel shares
	 * its state with getResults and the ready* methods.
	 */
	public VBox getTPanel(Stage tableStage) {
		
		title.setId("title");	
		text5.setDisable(true);
		text4.setEditable(false);
		text5.setEditable(false);
		text1.setStyle(inpStyle);
		text2.setStyle(inpStyle);
		text4.setStyle(outStyle);
		text5.setStyle(outStyle);

		ToggleGroup groupD = new ToggleGroup();
		ToggleGroup groupE = new ToggleGroup();
		ToggleGroup groupT = new ToggleGroup();
		
		doSig.setToggleGroup(groupD);
		doCrit.setToggleGroup(groupD);
		doPow.setToggleGroup(groupD);
		doSamp.setToggleGroup(groupD);
		doSig.setSelected(true);

		tNEt0.setToggleGroup(groupT);
		tGTt0.setToggleGroup(groupT);
		tLTt0.setToggleGroup(groupT);
		tNEt0.setSelected(true);
		
		VBox tPanel = new VBox(10);
		tPanel.setAlignment(Pos.CENTER);
		tPanel.setPadding(new Insets(10, 10, 10, 10));
		tPanel.getChildren().add(title);
		
		// RADIO BUTTONS
		HBox rad = new HBox(20);
		rad.setAlignment(Pos.CENTER);
		VBox rad1 = new VBox(5);
		VBox rad2 = new VBox(5);
		rad1.getChildren().addAll(doSig, doCrit, doPow, doSamp);
		rad2.getChildren().addAll(tNEt0, tGTt0, tLTt0);
		rad.getChildren().addAll(rad1, rad2);
	    tPanel.getChildren().add(rad);
	    
	    // TEXT INPUT & OUPUT VALUES
	    HBox inOut = new HBox(20);
	    inOut.setAlignment(Pos.CENTER);
	    
	    GridPane inputs = new GridPane();
	    inputs.setHgap(5);
	    inputs.setVgap(5);
	    
	    GridPane output = new GridPane();
	    output.setHgap(5);
	    output.setVgap(5);
	    
	    inputs.add(label1, 0, 0);	    // COL, ROW
		inputs.add(text1,  1, 0);
		
		inputs.add(label2, 0, 1);
		inputs.add(text2, 1, 1);
	    
	    output.add(label4, 0, 0);
	    output.add(text4, 1, 0);
	    
	    output.add(label5, 0, 1);
	    output.add(text5, 1, 1);

	    inOut.getChildren().addAll(inputs, output);
	    tPanel.getChildren().add(inOut);
	    
		// COMMAND BUTTONS
	    HBox r3 = new HBox(10);
	    r3.setAlignment(Pos.CENTER);
	    r3.getChildren().addAll(goButton, doneButton);
		tPanel.getChildren().add(r3);

		final Separator sep1 = new Separator();
		final Separator sep2 = new Separator();
		final Separator sep3 = new Separator();
		// Separators are inserted by index after the four rows exist, and each index counts
		// earlier inserts: sep1 goes after the title, sep2 between the fields and the buttons, and
		// sep3 at index 6 lands last, after the buttons.
		tPanel.getChildren().add(1, sep1);
		tPanel.getChildren().add(4, sep2);
		tPanel.getChildren().add(6, sep3);
//		============================================================
		// response to the keyboard
		tPanel.setOnKeyReleased(new EventHandler<KeyEvent>() {
			@Override
		    public void handle(KeyEvent eh) {			
				// Enter fires goButton, so keyboard and mouse take the same path into getResults.
				String response = eh.getCode().toString();
				if (response.equals("ESCAPE")) {tableStage.close();}
				if (response.equals("ENTER"))  {goButton.fire();}
		    }
		});
//		============================================================		
		goButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent event) {
				getResults();
			}			
		});
//		============================================================		
		doneButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent event) {
		    	tableStage.close();
			}			
		});
//		============================================================		
		tNEt0.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent event) {
				// Tail choice changes the result label only in significance mode; in significance
				// and critical modes it also clears text4 so a result for the old tail is not left
				// showing. Power and sample results in text5 stay untouched.
				if (doSig.isSelected()) {label4.setText("Two-Tailed p: ");}
				if (doSig.isSelected() || doCrit.isSelected()) {text4.setText("");}
			}			
		});
//		============================================================		
		tGTt0.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent event) {
				if (doSig.isSelected()) {label4.setText("One-Tailed p: ");}
				if (doSig.isSelected() || doCrit.isSelected()) {text4.setText("");}
			}			
		});
//		============================================================		
		tLTt0.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent event) {
				if (doSig.isSelected()) {label4.setText("One-Tailed p: ");}
				if (doSig.isSelected() || doCrit.isSelected()) {text4.setText("");}
			}			
		});
//		============================================================
		
		doSig.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent event) {
			    // Clears every field so values typed under another mode are not read with a new
			    // meaning by getResults.
			    label1.setText("r: ");
			    label2.setText("n: ");
			    label5.setText(" ");
				text1.setText("");
				text2.setText("");
				text4.setText("");
				text5.setText("");
				text5.setDisable(true);
				// the two-tailed test is selected below
			    label4.setText("Two-Tailed p: ");
			    tNEt0.setText("r \u2260 0 (2-tailed test)");
			    tGTt0.setText("r > 0 (1-tailed test)");
			    tLTt0.setText("r < 0 (1-tailed test)");		
			    tLTt0.setDisable(false);
			    tNEt0.setSelected(true);
			    text4.setEditable(false);
				text4.setStyle(outStyle);
				// resize screen
				tableStage.close();
				tableStage.show();
			}			
		});
//		============================================================
		doCrit.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent event) {
			    label1.setText("Alpha: ");
			    label2.setText("n: ");
			    label4.setText("Critical r: ");
			    label5.setText(" ");
				// In critical mode text1 holds alpha, not r; getResults still reads it into its
				// variable r and passes it on as alpha.
				text1.setText("0.05");
				text2.setText("");
				text4.setText("");
				text5.setText("");
			    text5.setDisable(true);
				tNEt0.setText("r \u2260 0 (2-tailed test)");
			    tGTt0.setText("r > 0 (1-tailed test)");
			    tLTt0.setText("r < 0 (1-tailed test)");		    
			    tLTt0.setDisable(false);
			    tNEt0.setSelected(true);
			    text4.setEditable(false);
				text4.setStyle(outStyle);
				// resize screen
				tableStage.close();
				tableStage.show();
			}			
		});
//		============================================================
		doPow.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent event) {
			    label1.setText("r: ");
			    label2.setText("n: ");
			    label4.setText("Alpha: ");
			    label5.setText("Power (1-\u03B2): ");
				text1.setText("");
				text2.setText("");
				text4.setText("0.05");
				text5.setText("");
				text2.setDisable(false);
				text5.setDisable(false);
			    tNEt0.setText("r \u2260 0 (2-tailed test)");
			    tGTt0.setText("r > 0 (1-tailed test)");
			    tLTt0.setText(" ");		
			    // The lower-tail option is blanked and disabled in power mode, and the two-tailed
			    // option is reselected so the disabled choice cannot stay selected.
			    tLTt0.setDisable(true);
			    tNEt0.setSelected(true);
			    // text4 becomes an editable alpha input here, later checked by readyAlpha.
			    text4.setEditable(true);
			    text4.setStyle(inpStyle);
				// resize screen
				tableStage.close();
				tableStage.show();
			}			
		});
//		============================================================
		doSamp.setOnAction(new EventHandler<ActionEvent>() {
			@Override
		    public void handle(ActionEvent event) {
			    label1.setText("r: ");
			    // In sample mode text2 holds the desired power; getResults reads it into n and
			    // passes it as the power and target arguments.
			    label2.setText("Desired power: ");
			    label4.setText("Alpha: ");
			    label5.setText("Required n: ");
				text1.setText("");
				text2.setText("");
				text4.setText("0.05");
				text5.setText("");
				text2.setDisable(false);
				text5.setDisable(false);
			    tNEt0.setText("r \u2260 0 (2-tailed test)");
			    tGTt0.setText("r > 0 (1-tailed test)");
			    tLTt0.setText(" ");		
			    tLTt0.setDisable(true);
			    tNEt0.setSelected(true);
			    text4.setEditable(true);
			    text4.setStyle(inpStyle);
				// resize screen
				tableStage.close();
				tableStage.show();
			}			
		});

	    return tPanel;
	}

	/**
	 * Checks in order: r present, n present, n at least 5; the first failure clears and focuses
	 * that field and sets errMsg. r itself is not range-checked here. Example: n = 4 is rejected,
	 * n = 5 passes.
	 */
	public boolean readySig(double r, double n) {
		boolean ready = true;
		if (r == missing) {
			ready = false;
			errMsg = "Invalid Entry";
			text1.setText("");
			text1.requestFocus();		
		} else {
			if (n == missing) {
				ready = false;
				errMsg = "Invalid Entry";
				text2.setText("");
				text2.requestFocus();		
			} else {
				if (n < 5) {
					ready = false;
					errMsg = "Degrees of freedom should be 5 or more.";
					text2.setText("");
					text2.requestFocus();		
				} else {
					errMsg ="Ok";
				}
			}
		}
		if (!ready) {
			new MyDialogs();
			MyDialogs.Msg(1, "Input Error", errMsg);
		}
		return ready;
	}

	/**
	 * Accepts alpha in (0, 1] and n of at least 3; the explicit zero test rejects alpha = 0, while
	 * alpha = 1 passes.
	 */
	public boolean readyCrit(double alpha, double n) {
		boolean ready = true;
		if (alpha == missing) {
			ready = false;
			errMsg = "Invalid Entry";
			text1.setText("");
			text1.requestFocus();		
		} else {
			if (n == missing) {
				ready = false;
				errMsg = "Invalid Entry";
				text2.setText("");
				text2.requestFocus();		
			} else {
				if ((alpha > 1.0) || (alpha < 0.0) || (alpha == 0.0)) {
					ready = false;
					errMsg = "Alpha must be between 0.00 and 1.00.";
					text1.setText("");
					text1.requestFocus();		
				} else {
					if (n < 3) {
						ready = false;
						errMsg = "Degrees of freedom should be 5 or more.";
						text2.setText("");
						text2.requestFocus();		
					} 
				}
			}
		}
		if (!ready) {
			new MyDialogs();
			MyDialogs.Msg(1, "Input Error", errMsg);
		}
		return ready;
	}

	/**
	 * Requires a strictly positive r, so negative correlations are rejected here, and n of at
	 * least 5.
	 */
	public boolean readyPower(double r, double n) {
		boolean ready = true;
		if (r == missing) {
			ready = false;
			errMsg = "Invalid Entry";
			text1.setText("");
			text1.requestFocus();		
		} else {
			if (n == missing) {
				ready = false;
				errMsg = "Invalid Entry";
				text2.setText("");
				text2.requestFocus();		
			} else {
				if (r <= 0.0) {
					errMsg = "Effect size must be greater than zero.";
					text1.setText("");
					text1.requestFocus();
					ready = false;
				} else {
					if (n < 5) {
						errMsg = "Sample size must be 5 or more.";
						text2.setText("");
						text2.requestFocus();
						ready = false;
					} else {
						errMsg ="Ok";
					}
				}
			}
		}
		if (!ready) {
			new MyDialogs();
			MyDialogs.Msg(1, "Input Error", errMsg);
		}
		return ready;
	}

	/**
	 * Requires effect > 0 and 0 < power < 1. A target of 1 or more is refused because sampleSize
	 * keeps stepping n until the computed power exceeds the target.
	 */
	public boolean readySample(double effect, double power) {
		boolean ready = true;
		if (effect   == missing) {
			ready = false;
			errMsg = "Invalid Entry";
			text1.setText("");
			text1.requestFocus();		
		} else {
			if (power   == missing) {
				ready = false;
				errMsg = "Invalid Entry";
				text2.setText("");
				text2.requestFocus();		
			} else {
				if (effect < 0.0) {
					errMsg = "Effect size must be positive.";
					text1.setText("");
					text1.requestFocus();
					ready = false;
				} else {
					if (effect == 0.0) {
						errMsg = "Effect size must be greater than zero.";
						text1.setText("");
						text1.requestFocus();
						ready = false;
					} else {
						if (power < 0.0) {
							errMsg = "Statistical power must be positive.";
							text2.setText("");
							text2.requestFocus();
							ready = false;	
						} else {
							if (power == 0.0) {
								errMsg = "Statistical power must be greater than zero.";
								text2.setText("");
								text2.requestFocus();
								ready = false;	
							} else if (power >= 1.0) {
								errMsg = "Statistical power must be less than 1.00.";
								text2.setText("");
								text2.requestFocus();
								ready = false;
							} else {
								errMsg ="Ok";
							}
						}
					}
				}
			}
		}
		if (!ready) {
			new MyDialogs();
			MyDialogs.Msg(1, "Input Error", errMsg);
		}
		return ready;
	}

	/**
	 * Validates the alpha held in text4 for power and sample modes, using the same (0, 1] range as
	 * readyCrit.
	 */
	private boolean readyAlpha(double alpha) {
		if ((alpha <= 0.0) || (alpha > 1.0)) {
			text4.setText("");
			text4.requestFocus();
			new MyDialogs();
			MyDialogs.Msg(1, "Input Error", "Alpha must be between 0.00 and 1.00.");
			return false;
		}
		return true;
	}

	/**
	 * Coarse-to-fine search with steps 100, 10, 1: each pass raises n until power exceeds the
	 * target, then backs off one step, so the next finer pass starts just below the crossing.
	 * Assuming power grows with n, the final +1 gives the smallest n whose power exceeds the
	 * target. Example with the crossing at 47: pass 1 hits 100, back to 0; pass 2 hits 50, back to
	 * 40; pass 3 hits 47, back to 46; the result is 47. The tail comes from tNEt0 directly, not
	 * from a parameter.
	 */
	public int sampleSize(double r, double targetPower, double alpha) {
		int n = 0;
		int n0 = 0;
		int n1 = 1000;
		double power = 0.0d;
		double target = targetPower;
		double aa = alpha;
		double xx = r;
		boolean twoTail = false;
		if (tNEt0.isSelected()) {
			twoTail = true;
		}
		// search with step sizes 100, 10, 1
		for(int ii = 1; ii <= 3; ii++) {	
			n1 = n1 / 10;
			power = 0.0d;
			while (power <= target) {	        
				n += n1;	                    
				// Clamping keeps every trial at 5 or more, so the smallest result is 5: if n = 5
				// already exceeds the target, n backs off to 4 and the +1 returns 5.
				if (n < 5) {
					n = 5;
				}
				// Built from n itself, as in the power path, not from n − 2 as in the significance
				// and critical paths.
				rDist = new R(n);
				power = rDist.getPower(n, xx, aa, twoTail);
			}			
			n -= n1;
		}	
		n = n + 1;	
		return n;
	}
	
	/**
	 * Reads all three fields whatever the mode; only the block for the selected mode uses them.
	 */
	private void getResults() {
		double tailProb = 0.0d;		
		double twotail  = 0.0d;		
		double onetail  = 0.0d;		
		
		double r     = text1.getDouble();
		double n     = text2.getDouble();
		double alpha = text4.getDouble();
		
    	if (doSig.isSelected()) {
    		if (readySig(r, n)) {  		
				// Degrees of freedom for a correlation test are n − 2, e.g. n = 10 gives df = 8.
				double df = n - 2.0d;
				double x  = r;
				tailProb  = 0.0d;
				rDist = new R(df);
		        twotail   = rDist.getTwoTails(df, x);
		        // One-tailed p is half the two-tailed p when r lies on the hypothesised side, and
		        // one minus that half otherwise. Example: a two-tailed p of 0.04 gives 0.02 for r
		        // = 0.5 under r > 0, but 0.98 for r = −0.5.
		        if (tGTt0.isSelected()) {
		        	if (r > 0.0) {
		        		onetail = twotail / 2.0d;
		        	} else {
		        		onetail = 1.0d - (twotail / 2.0d);
		        	}
		        	tailProb  = onetail;
		        } else {
		        	if (tLTt0.isSelected()) {
		        		if (r < 0.0) {
		        			onetail = twotail / 2.0d;
		        		} else {
		        			onetail = 1.0d - (twotail / 2.0d);
		        		}
		        		tailProb  = onetail;
		        	} else {
		        		tailProb = twotail;
		        	} 
		        }
		        // Five decimals, e.g. 0.02 is shown as 0.02000.
		        text4.setText(String.format("%1.5f", tailProb));
				text4.setStyle(outStyle);
    		}
    	}
    	
    	if (doCrit.isSelected()) {
    		if (readyCrit(r, n)) {
				double df = n -2.0d;
				double criticalR = 0.0d;
				double x = r;
				rDist = new R(df);
				// The two-tailed inverse serves the ≠ test; both one-tailed tests use the one-tail
				// inverse, and the lower-tail test then negates it, since its critical value
				// mirrors the upper one.
				if (tNEt0.isSelected()) {
					criticalR = rDist.getInvTwoTails(df, x);
				} else {
					criticalR = rDist.getInvOneTail(df, x);				
				}
				if (tLTt0.isSelected()) {criticalR = criticalR * -1.0d;}
		   		text4.setText(String.format("%1.5f", criticalR));
				text4.setStyle(outStyle);
			}
    	}
    	
    	if (doPow.isSelected()) {
    		// The && runs readyAlpha only when readyPower passes, so at most one error dialog
    		// appears.
    		if (readyPower(r, n) && readyAlpha(alpha)) {
				double effect = r;
				double samp = n;
				double alph = alpha;
	    		boolean twoTailed = false;
	    		if (tNEt0.isSelected()) {twoTailed = true;}
				rDist = new R(samp);
				double power = rDist.getPower(samp, effect, alph, twoTailed);  
		   		text5.setText(String.format("%1.5f", power));
				text5.setStyle(outStyle);
			}
    	}
    	
    	if (doSamp.isSelected()) {
    		if (readySample(r, n) && readyAlpha(alpha)) {
				// n here is the desired power read from text2; the result is an integer count
				// written into text5.
				int size = sampleSize(r, n, alpha);  
		   		text5.setText(String.valueOf(size));
				text5.setStyle(outStyle);
			}
    	}
	}
	
	
	
} // END of class RTest
