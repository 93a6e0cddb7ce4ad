/*
 * Builds a JavaFX panel for t tests and computes the results of the one task the user picks: a
 * tail probability, a critical value, the power of a test, or the sample size needed to reach a
 * given power. getTPanel lays out the controls and wires the handlers, and every calculation
 * starts from the Compute button or the Enter key, which both call getResults. getResults reads
 * the numeric fields, checks them with the matching ready* method, and works out the answer with
 * the T and NonCentralT distributions. The radio buttons are read again on each calculation, so
 * the task, tail and design in effect are the ones selected when Compute is pressed.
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
import org.jalsanor.ProbabilityDistributions.NonCentralT;
import org.jalsanor.ProbabilityDistributions.T;

/**
 * The same four text fields are reused by every task, and the mode handlers relabel them: text1
 * and text2 are always inputs, text4 is the output for tail and critical-value tasks but the alpha
 * input for power tasks, and text5 is the output for power tasks only.
 */
public class TTest {

	Label		title			= new Label("T Tests");
	RadioButton	doSig			= new RadioButton("Compute Tail Probability");
	RadioButton	doCrit			= new RadioButton("Compute Critical Value");
	RadioButton	doPow			= new RadioButton("Power Analysis");
	RadioButton	doSamp			= new RadioButton("Estimate Sample Size");
	RadioButton	tNEt0			= new RadioButton("T \u2260 0 (2-tail test)");
	RadioButton	tGTt0			= new RadioButton("T > 0 (1-tail test)");
	RadioButton	tLTt0			= new RadioButton("T < 0 (1-tail test)");
	RadioButton	indGroups		= new RadioButton("2 Independent Groups");
	RadioButton	depGroups		= new RadioButton("2 Related Groups / One Group");
	Label		label1 = new Label("T: ");
	Label		label2 = new Label("df: ");
	Label		label4 = new Label("Two-Tailed p: ");
	Label		label5 = new Label(" ");

	/**
	 * Sentinel given to every NumTextField; each ready* method treats an input equal to it as "no
	 * valid number entered", so it must stay a value nobody would type.
	 */
	private final double	missing	= -123456.123456;
	NumTextField	text1	= new NumTextField("",missing);
	NumTextField	text2	= new NumTextField("",missing);
	NumTextField	text4	= new NumTextField("",missing);
	NumTextField	text5	= new NumTextField("",missing);
	/**
	 * White marks a field the user types into and bisque marks a computed result; handlers swap
	 * these when a field changes role.
	 */
	String inpStyle		= "-fx-control-inner-background: white;";
	String outStyle		= "-fx-control-inner-background: bisque;";

	Button	goButton	= new Button("Compute");
	Button	doneButton	= new Button("Exit");

	/**
	 * The note text, its label and its separator are added to the panel only in the power and
	 * sample-size tasks, and removed in the others.
	 */
	String	note		= "";
	Label	noteLabel;
	Separator sepNote;
	
	VBox mainPanel;
	
	/**
	 * Replaced by a new T built with the current df on each calculation that needs a central t
	 * distribution.
	 */
	T tDist;


	/**
	 * Must be called once before any calculation, because it creates mainPanel, noteLabel and
	 * sepNote, which the handlers and getResults use. tableStage is the window the Exit button and
	 * the Escape key close.
	 */
	public VBox getTPanel(Stage tableStage)
	{

		title.setId("title");
		// The panel starts in the tail-probability task, so text5 is unused and text4 only shows a
		// result.
		text5.setDisable(true);
		text4.setEditable(false);
		text5.setEditable(false);
		text1.setStyle(inpStyle);
		text2.setStyle(inpStyle);
		text4.setStyle(outStyle);
		text5.setStyle(outStyle);
		
		
		// Three independent choices: group holds the task, group2 holds the tail direction, and
		// group1 holds the design, which only the power calculations read.
		ToggleGroup group = new ToggleGroup();
		ToggleGroup group1 = new ToggleGroup();
		ToggleGroup group2 = new ToggleGroup();
		indGroups.setToggleGroup(group1);
		depGroups.setToggleGroup(group1);
		indGroups.setSelected(true);

		doSig.setToggleGroup(group);
		doCrit.setToggleGroup(group);
		doPow.setToggleGroup(group);
		doSamp.setToggleGroup(group);
		doSig.setSelected(true);
		
		tNEt0.setToggleGroup(group2);
		tGTt0.setToggleGroup(group2);
		tLTt0.setToggleGroup(group2);
		tNEt0.setSelected(true);
		
		// The design choice matters only to getPower, so it stays disabled until a power or
		// sample-size task is chosen.
		indGroups.setDisable(true);
		depGroups.setDisable(true);

		//outermost VBox
		mainPanel = new VBox(10);
		mainPanel.setAlignment(Pos.CENTER);
		mainPanel.setPadding(new Insets(10,10,10,10));
		mainPanel.getChildren().add(title);

		HBox box = new HBox(20);
		box.setAlignment(Pos.CENTER);
		VBox box1 = new VBox(5);
		VBox box2 = new VBox(5);

		HBox box3 = new HBox(20);
		box3.getChildren().addAll(indGroups,depGroups);
		box1.getChildren().addAll(doSig,doCrit,doPow,doSamp);
		box2.getChildren().addAll(tNEt0,tGTt0,tLTt0);
		box.getChildren().addAll(box1,box2);
		mainPanel.getChildren().add(box);

		box3.setAlignment(Pos.CENTER);
		mainPanel.getChildren().add(box3);

		HBox box4 = new HBox(20);
		box4.setAlignment(Pos.CENTER);
		
		GridPane pane = new GridPane();
		pane.setHgap(5.0);
		pane.setVgap(5.0);
		GridPane pane1 = new GridPane();
		pane1.setPadding(new Insets(0.,10.,0.,10.));
		pane1.setHgap(0);
		pane1.setVgap(5.0);
		
		pane.add(label1, 0, 0);
		pane.add(text1, 1, 0);
		pane.add(label2, 0, 1);
		pane.add(text2, 1, 1);
		pane1.add(label4, 0, 0);
		pane1.add(text4, 1, 0);
		pane1.add(label5, 0, 1);
		pane1.add(text5, 1, 1);
		
		box4.getChildren().addAll(pane,pane1);
		mainPanel.getChildren().add(box4);

		HBox box5 = new HBox(10);
		box5.setAlignment(Pos.CENTER);
		box5.getChildren().addAll(goButton,doneButton);
		mainPanel.getChildren().add(box5);
		
		noteLabel = new Label("");
		noteLabel.setPadding(new Insets(10.,0.,10.,0.));
		sepNote	= new Separator();
	
		Separator separator0 = new Separator();
		Separator separator1 = new Separator();
		Separator separator2 = new Separator();
		
		// Each insert shifts the later children, so the order matters: after all three inserts the
		// children run title, separator, options, design row, separator, fields, separator,
		// buttons.
		mainPanel.getChildren().add(1,separator0);
		mainPanel.getChildren().add(4,separator1);
		mainPanel.getChildren().add(6,separator2);

		// Escape closes the window and Enter runs the same calculation as the Compute button.
		mainPanel.setOnKeyReleased(new EventHandler<KeyEvent>()
		{
			public void handle(KeyEvent ke)
			{
				String whichKey = ke.getCode().toString();

				if (whichKey.equals("ESCAPE"))
					tableStage.close();

				if (whichKey.equals("ENTER"))
					goButton.fire();
			}
		});

		goButton.setOnAction(new EventHandler<ActionEvent>() 
		{
			public void handle(final ActionEvent e) 
			{
				getResults();
			}
		});

		doneButton.setOnAction(new EventHandler<ActionEvent>() 
		{
			public void handle(final ActionEvent e) 
			{
				tableStage.close();
			}
		});

		// Changing the tail direction makes any shown p value or critical value stale, so text4 is
		// cleared; in the power tasks text4 holds the user's alpha and is kept.
		tNEt0.setOnAction(new EventHandler<ActionEvent>() 
		{
			public void handle(final ActionEvent e) 
			{
				if (doSig.isSelected())
					label4.setText("Two-Tailed p: ");
				if (doSig.isSelected() || doCrit.isSelected()) text4.setText("");
			}
		});

		tGTt0.setOnAction(new EventHandler<ActionEvent>() 
		{
			public void handle(final ActionEvent e) 
			{
				if (doSig.isSelected())
					label4.setText("One-Tailed p: ");
				if (doSig.isSelected() || doCrit.isSelected()) text4.setText("");
			}
		});

		tLTt0.setOnAction(new EventHandler<ActionEvent>() 
		{
			public void handle(final ActionEvent e) 
			{
				if (doSig.isSelected())
					label4.setText("One-Tailed p: ");
				if (doSig.isSelected() || doCrit.isSelected()) text4.setText("");
			}
		});

		doSig.setOnAction(new EventHandler<ActionEvent>() 
		{
			public void handle(final ActionEvent e) 
			{
				label1.setText("T: ");
				label2.setText("df: ");
				label5.setText(" ");
				text1.setText("");
				text2.setText("");
				text4.setText("");
				text4.setEditable(false);
				text4.setStyle(outStyle);
				text5.setText("");
				text5.setDisable(true);
				// the 2-tailed test is selected below
				label4.setText("Two-Tailed p: ");
				indGroups.setDisable(true);
				depGroups.setDisable(true);
				tNEt0.setText("T \u2260 0 (2-tailed test)");
				tGTt0.setText("T > 0 (1-tailed test)");
				tLTt0.setText("T < 0 (1-tailed test)");
				tLTt0.setDisable(false);
				tNEt0.setSelected(true);
				// Takes away the power-task note, if one is showing, since it does not apply here.
				mainPanel.getChildren().removeAll(sepNote,noteLabel);
				
				// Closes and reopens the window after its contents change.
				tableStage.close();
				tableStage.show();
			}
		});

		doCrit.setOnAction(new EventHandler<ActionEvent>() 
		{
			public void handle(final ActionEvent e) 
			{
				label1.setText("Alpha: ");
				label2.setText("df: ");
				label4.setText("Critical T: ");
				label5.setText(" ");
				// Starts the alpha field at the usual 0.05; the user can overwrite it.
				text1.setText("0.05");
				text2.setText("");
				text4.setText("");
				text4.setEditable(false);
				text4.setStyle(outStyle);
				text5.setText("");
				text5.setDisable(true);
				indGroups.setDisable(true);
				depGroups.setDisable(true);
				tNEt0.setText("T \u2260 0 (2-tailed test)");
				tGTt0.setText("T > 0 (1-tailed test)");
				tLTt0.setText("T < 0 (1-tailed test)");
				tLTt0.setDisable(false);
				tNEt0.setSelected(true);
				mainPanel.getChildren().removeAll(sepNote,noteLabel);
				
				tableStage.close();
				tableStage.show();
			}
		});

		doPow.setOnAction(new EventHandler<ActionEvent>() 
		{
			public void handle(final ActionEvent e) 
			{
				label1.setText("Cohen's d: ");
				label2.setText("n: ");
				label4.setText("Alpha: ");
				label5.setText("Power (1-\u03B2): ");
				text1.setText("");
				text2.setText("");
				text4.setText("0.05");
				// In the power tasks alpha becomes an input, so text4 turns editable and gets the
				// input colour.
				text4.setEditable(true);
				text4.setStyle(inpStyle);
				text5.setText("");
				text2.setDisable(false);
				text5.setDisable(false);
				indGroups.setDisable(false);
				depGroups.setDisable(false);
				
				// Removing before adding keeps the note from being added twice when this task is
				// picked again; JavaFX rejects a node that is already a child of the same parent.
				mainPanel.getChildren().removeAll(sepNote,noteLabel);
				if (indGroups.isSelected()) note = "Note: n is the number of scores in each group";
				else note = "Note: n is the number of pairs of scores";
				noteLabel.setText(note);
				mainPanel.getChildren().addAll(sepNote,noteLabel);

				tNEt0.setText("d \u2260 0 (2-tailed test)");
				tGTt0.setText("d > 0 (1-tailed test)");
				// Power is computed for a two-tailed or a positive one-tailed test only, so the
				// negative-tail choice is blanked and disabled, and the two-tailed choice is
				// reselected.
				tLTt0.setText(" ");
				tLTt0.setDisable(true);
				tNEt0.setSelected(true);

				tableStage.close();
				tableStage.show();
			}
		});

		doSamp.setOnAction(new EventHandler<ActionEvent>() 
		{
			public void handle(final ActionEvent e) 
			{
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
				indGroups.setDisable(false);
				depGroups.setDisable(false);

				mainPanel.getChildren().removeAll(sepNote,noteLabel);
				if (indGroups.isSelected()) note = "Note: n is the number of scores in each group";
				else note = "Note: n is the number of pairs of scores";
				noteLabel.setText(note);
				mainPanel.getChildren().addAll(sepNote,noteLabel);

				tNEt0.setText("d \u2260 0 (2-tailed test)");
				tGTt0.setText("d > 0 (1-tailed test)");
				tLTt0.setText(" ");
				tLTt0.setDisable(true);
				tNEt0.setSelected(true);

				tableStage.close();
				tableStage.show();
			}
		});

		// Keeps the note's meaning of n in step with the design, but only while a task that shows
		// the note is active.
		indGroups.setOnAction(new EventHandler<ActionEvent>() 
		{
			public void handle(final ActionEvent e) 
			{
				if (doPow.isSelected() || doSamp.isSelected()) {
					note = "Note: n is the number of scores in each group";
					noteLabel.setText(note);					
				}
			}
		});

		depGroups.setOnAction(new EventHandler<ActionEvent>() 
		{
			public void handle(final ActionEvent e) 
			{
				if (doPow.isSelected() || doSamp.isSelected()) {
					note = "Note: n is the number of pairs of scores";
					noteLabel.setText(note);					
				}
			}
		});

     	return mainPanel;
	}

	/**
	 * Returns true when both values are present and df is at least 3. Otherwise it clears and
	 * focuses the first bad field, shows one error dialog and returns false. Any t value, negative
	 * or zero, is accepted.
	 */
	public boolean readySig(double t, double df)
	{
		boolean	ok = true;
		String s = "ok";
		if (t == missing) {
			ok = false;
			s = "You must enter a valid number.";
			text1.setText("");
			text1.requestFocus();
		}
		else if (df == missing) {
			ok = false;
			s = "You must enter a valid number.";
			text2.setText("");
			text2.requestFocus();
		}
		else if (df < 3) {
			ok = false;
			s = "Degrees of freedom should be 3 or more.";
			text2.setText("");
			text2.requestFocus();
		}
		else s = "Ok";
		
		if (!ok) {
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1, "Input Error", s);	
		}
	
		return ok;
	}

	/**
	 * Alpha must lie in (0, 1]; zero is refused because quantile(1) would be needed. The checks
	 * run in order, so only the first problem found is reported.
	 */
	public boolean readyCrit(double alpha, double df)
	{
		boolean	ok = true;
		String s = "ok";
		if (alpha == missing) {
			ok = false;
			s = "You must enter a valid number.";
			text1.setText("");
			text1.requestFocus();
		}
		else if (df == missing) {
			ok = false;
			s = "You must enter a valid number.";
			text2.setText("");
			text2.requestFocus();
		}
		else if (alpha > 1.0 || alpha < 0.0 || alpha == 0.0) {
			ok = false;
			s = "Alpha must be between 0.00 and 1.00.";
			text1.setText("");
			text1.requestFocus();
		}
		else if (df < 3)	{
			ok = false;
			s = "Degrees of freedom should be 3 or more.";
			text2.setText("");
			text2.requestFocus();
		}
		
		if (!ok) {
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1, "Input Error", s);	
		}
	
		return ok;
	}

	/**
	 * Needs an effect size above zero and n of at least 4; alpha is checked separately by
	 * readyAlpha.
	 */
	public boolean readyPower(double effect, double n)
	{
		boolean	ok = true;
		String s = "ok";
		if (effect == missing) {
			ok = false;
			s = "You must enter a valid number.";
			text1.setText("");
			text1.requestFocus();
		}
		else if (n == missing) {
			ok = false;
			s = "You must enter a valid number.";
			text2.setText("");
			text2.requestFocus();
		}
		else if (effect <= 0.0) {
			s = "Effect size must be greater than zero.";
			text1.setText("");
			text1.requestFocus();
			ok = false;
		}
		else if (n < 4) {
			s = "Sample size must be 4 or more.";
			text2.setText("");
			text2.requestFocus();
			ok = false;
		}
		else s = "Ok";

		if (!ok) {
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1, "Input Error", s);	
		}
	
		return ok;
	}

	/**
	 * Effect size must be above zero and power strictly between 0 and 1. The negative and zero
	 * cases are split only to give different messages.
	 */
	public boolean readySample(double effect, double power)
	{
		boolean	ok = true;
		String s = "ok";
		if (effect == missing) {
			ok = false;
			s = "You must enter a valid number.";
			text1.setText("");
			text1.requestFocus();
		}
		else if (power== missing) {
			ok = false;
			s = "You must enter a valid number.";
			text2.setText("");
			text2.requestFocus();
		}
		else if (effect < 0.0) {
			s = "Effect size must be positive.";
			text1.setText("");
			text1.requestFocus();
			ok = false;
		}
		else if (effect == 0.0) {
			s = "Effect size must be greater than zero.";
			text1.setText("");
			text1.requestFocus();
			ok = false;
		}
		else if (power < 0.0) {
			s = "Statistical power must be positive.";
			text2.setText("");
			text2.requestFocus();
			ok = false;
		}
		else if (power == 0.0) {
			s = "Statistical power must be greater than zero.";
			text2.setText("");
			text2.requestFocus();
			ok = false;
		}
		else if (power >= 1.0) {
			s = "Statistical power must be less than 1.00.";
			text2.setText("");
			text2.requestFocus();
			ok = false;
		}
		else s = "Ok";

		if (!ok) {
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1, "Input Error", s);	
		}
			
		return ok;
	}

	/**
	 * Checks the alpha typed into text4 for the power tasks, with the same (0, 1] range readyCrit
	 * uses.
	 */
	private boolean readyAlpha(double alpha)
	{
		if (alpha <= 0.0 || alpha > 1.0) {
			text4.setText("");
			text4.requestFocus();
			MyDialogs dialog = new MyDialogs();
			dialog.Msg(1, "Input Error", "Alpha must be between 0.00 and 1.00.");
			return false;
		}
		return true;
	}

	// Searches for the sample size in steps of 100, 10 and 1
	public int sampleSize(double effect, double power, double alpha)
	{
		// The search reads the design and tail buttons through getPower, so it must run with the
		// same selections the user saw.
		int n = 0,numTails = 0;
		int incr = 1000;
		double p = 0.0;

		if (tNEt0.isSelected()) numTails = 1;
		// Each pass steps n up by incr until the computed power first exceeds the target, then
		// steps back one increment, so the next, finer pass starts just below the crossing. For
		// example, if power first exceeds the target at n = 37: steps of 100 stop at 100 and back
		// off to 0; steps of 10 stop at 40 and back off to 30; steps of 1 stop at 37 and back off
		// to 36.
		for (int i = 1; i <= 3; i++) {
			incr /= 10;
			for (p = 0.0; p <= power; ) {
				n += incr;
				// Keeps getPower from being asked about fewer than 4 cases; if even n = 4 beats
				// the target, the last pass backs off to 3 and the result comes out as 4.
				if (n < 4) n = 4;
				p = getPower(n,alpha,effect);
			}
			n -= incr;
		}
		// Undoes the final back-off, giving the smallest whole n whose power is above the target,
		// such as 37 in the example above.
		n++;
		return n;		
	}

	/**
	 * Computes power from the central t critical value and the tail area of the noncentral t
	 * beyond it. With two independent groups n is the size of each group and df = 2n - 2;
	 * otherwise n is the number of pairs or scores and df = n - 1.
	 */
	private double getPower(double n, double alpha, double effect)
	{
		double g1mean = 0.0, g1sd = 0.0;
		double g2mean = 0.0, g2sd = 0.0;
		double n1 = 0.0, n2 = 0.0, df = 0.0;
		double groups = 0.0;
		double numTails = 0;
		double p = 0.0;
		double crit = 0.0;
		double ncp = 0.0;

		if (indGroups.isSelected()) {
			n1 = n;
			n2 = n;
			df = n1 + n2 - 2;
			groups = 2.0;
		}	
		else {
			df = n - 1;
			groups = 1.0;
		}

		if (tNEt0.isSelected()) numTails = 2; else numTails = 1;

		tDist = new T(df);
		// For two tails alpha is split evenly; for example, alpha 0.05 gives quantile(0.975).
		crit = tDist.quantile(1-alpha/numTails);
		// The noncentral parameter is d times the square root of n over the number of groups. For
		// example, d = 0.5 with 32 per group gives 0.5 × sqrt(16) = 2.0, and 16 pairs give the
		// same 2.0.
		ncp = effect / Math.sqrt(groups / n);
		NonCentralT nC = new NonCentralT(df,ncp);
		// Power is the noncentral chance of landing above the upper critical value; for a
		// two-tailed test the chance of falling below the negative critical value is added.
		p = 1.0 - nC.cumulative(crit);
		if (numTails > 1) p += nC.cumulative(-1.0 * crit);
		return p;
	}

	/**
	 * Reads all three fields up front; only the branch for the selected task uses them, and each
	 * branch writes nothing unless its checks pass.
	 */
	private void getResults()	
	{
		double	text1value = text1.getDouble();
		double	text2value = text2.getDouble();
		double	text4value = text4.getDouble();
		double df;
		double pv = 0.0;
		double t = 0.0;

		if (doSig.isSelected()) {
			if (readySig(text1value, text2value)) {
				df = text2value;
				t = text1value;
				pv = 0.0;
				tDist = new T(df);
				// The two-tailed p is twice the upper-tail area beyond |t|; this form does not
				// depend on the sign of t.
				pv = 2.0 * (1.0 - tDist.cumulative(Math.abs(t)));
				// For a one-tailed test, a t in the predicted direction gets half the two-tailed
				// p, and any other t gets one minus that half. For example, a two-tailed p of 0.08
				// becomes 0.04 for t > 0 under "T > 0", and 0.96 for t < 0.
				if (tGTt0.isSelected()) {
					if (t > 0.0) pv = pv / 2.0;
					else pv = 1.0 - pv / 2.0;
				}
				else if (tLTt0.isSelected()) {
					if (t < 0.0) pv = pv / 2.0;
					else pv = 1.0 - pv / 2.0;
				}
				text4.setText(String.format("%1.5f", pv));
				text4.setStyle(outStyle);
			}
		}
		
		if (doCrit.isSelected()) {
			if (readyCrit(text1value, text2value)) {
				pv = 0.0;
				df = text2value;
				double alpha = text1value;
				tDist = new T(df);
				// A two-tailed test puts alpha/2 in each tail and a one-tailed test puts all of
				// alpha in one tail; for the negative tail, the upper critical value is negated.
				if (tNEt0.isSelected()) pv = tDist.quantile(1 - alpha / 2.0);
				else pv = tDist.quantile(1 - alpha);
				if (tLTt0.isSelected()) pv *= -1.0;
				text4.setText(String.format("%1.5f", pv));
				text4.setStyle(outStyle);			
			}
		}
		
		if (doPow.isSelected()) {
			// The && stops at the first failed check, so only one error dialog appears.
			if (readyPower(text1value, text2value) && readyAlpha(text4value)) {
				double effect = text1value;
				double n = text2value;
				double alpha = text4value;
				double power = 0.0;
				int numTails = 0;

				if (tNEt0.isSelected()) numTails = 1;
				power = getPower(n,alpha,effect);
				text5.setText(String.format("%1.5f", power));
				text5.setStyle(outStyle);			
			}
		}
		
		if (doSamp.isSelected()) {
			if (readySample(text1value, text2value) && readyAlpha(text4value)) {
				// In this task text2 holds the desired power rather than n, and the result is
				// written as a whole number.
				int ss = sampleSize(text1value,text2value,text4value);
				text5.setText(String.valueOf(ss));
				text5.setStyle(outStyle);			
			}
		}
		
	}
}
