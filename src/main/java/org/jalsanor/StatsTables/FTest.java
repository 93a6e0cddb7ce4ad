/*
 * Builds a JavaFX panel that does four F-distribution calculations: right-tail probability,
 * critical value, power from eta squared, and sample size per group. getFPanel lays out five
 * shared text fields and wires the handlers. Each radio button relabels and clears the same fields
 * for its mode. Compute calls getResults, which reads the numeric fields, runs the validator for
 * the selected mode and writes the answer into text4 or text5. The power and sample-size paths
 * both use noncentrality lambda = eta²/(1−eta²)·n·groups, with df groups−1 and n·groups−groups.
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
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.ProbabilityDistributions.NonCentralF;

public class FTest {
    Label title = new Label("F Tests");
    RadioButton doSig = new RadioButton("Compute Tail Probability");
    RadioButton doCrit = new RadioButton("Compute Critical Value");
    RadioButton doPow = new RadioButton("Power Analysis");
    RadioButton doSamp = new RadioButton("Estimate Sample Size");

    Label label1 = new Label("F: ");
    Label label2 = new Label("df Treatment: ");
    Label label3 = new Label("df Error: ");
    Label label4 = new Label("p Value: ");
    Label label5 = new Label(" ");

    /**
     * Sentinel passed to every NumTextField; each validator treats an input equal to it as an
     * invalid entry, so a real entry of exactly this number is also rejected.
     */
    private final double missing = -123456.123456;
    NumTextField text1 = new NumTextField("", missing);
    NumTextField text2 = new NumTextField("", missing);
    NumTextField text3 = new NumTextField("", missing);
    NumTextField text4 = new NumTextField("", missing);
    NumTextField text5 = new NumTextField("", missing);

    /**
     * White marks an input box and bisque marks an output box; text4 switches between the two
     * because it is an output in the tail and critical modes but holds alpha as an input in the
     * power and sample modes.
     */
    String inpStyle = "-fx-control-inner-background: white;";
    String outStyle = "-fx-control-inner-background: bisque;";

    Button goButton = new Button("Compute");
    Button doneButton = new Button("Exit");

    /**
     * Shared by all four validators: set to the first failing rule's message, or to "Ok" when
     * every check passes.
     */
    String errMsg = "";
    
    /**
     * Reassigned on every computation, so these hold only the distributions built for the latest
     * result.
     */
    F fDist;
    NonCentralF ncf;
    
    /**
     * Builds and returns the panel for the given stage; Escape and Exit close that stage, and each
     * mode change closes it and shows it again after resetting the fields.
     */
    public VBox getFPanel(Stage tableStage) {
        
        title.setId("title");
        
        // Starts in tail-probability mode, where only text4 shows a result, so text5 is disabled
        // and both result boxes are read-only.
        text5.setDisable(true);
        text4.setEditable(false);
        text5.setEditable(false);
        
        // white background for data entry boxes
        text1.setStyle(inpStyle);
        text2.setStyle(inpStyle);
        text3.setStyle(inpStyle);
        // highlight result box for computed values
        text4.setStyle(outStyle);
        text5.setStyle(outStyle);
        
        // put radio buttons in one toggle group
        final ToggleGroup group = new ToggleGroup();
        doSig.setToggleGroup(group);
        doCrit.setToggleGroup(group);
        doPow.setToggleGroup(group);
        doSamp.setToggleGroup(group);
        // default to significance
        doSig.setSelected(true);
        
        // organize panels
        VBox viewBox = new VBox(10);
        viewBox.setAlignment(Pos.CENTER);
        viewBox.setPadding(new Insets(10,10,10,10));
        viewBox.getChildren().add(title);
        
        // Table type radio buttons
        HBox radioBox = new HBox(20);
        radioBox.setAlignment(Pos.CENTER);
        // organize radio buttons into 2 columns
        VBox col1VBox = new VBox(5);
        VBox col2VBox = new VBox(5);
        col1VBox.getChildren().addAll(doSig,doCrit);
        col2VBox.getChildren().addAll(doPow,doSamp);
        radioBox.getChildren().addAll(col1VBox,col2VBox);
        viewBox.getChildren().add(radioBox);
        
        // Table input into columns
        HBox tablesInpBox = new HBox(20);
        tablesInpBox.setAlignment(Pos.CENTER);
        // Input into two columns
        GridPane colLe = new GridPane();
        colLe.setHgap(5);
        colLe.setVgap(5);
        GridPane colPh = new GridPane();
        colPh.setHgap(5);
        colPh.setVgap(5);
        colLe.add(label1,0,0);
        colLe.add(text1,1,0);
        colLe.add(label2,0,1);
        colLe.add(text2,1,1);
        colLe.add(label3,0,2);
        colLe.add(text3,1,2);
        colPh.add(label4,0,0);
        colPh.add(text4,1,0);
        colPh.add(label5,0,1);
        colPh.add(text5,1,1);
        tablesInpBox.getChildren().addAll(colLe,colPh);
        viewBox.getChildren().add(tablesInpBox);
        
        // Button control
        HBox tablesBtnsBox = new HBox(10);
        tablesBtnsBox.setAlignment(Pos.CENTER);
        tablesBtnsBox.getChildren().addAll(goButton,doneButton);
        viewBox.getChildren().add(tablesBtnsBox);

        // Optional separators to divide groups visually add 1 to index for
        // each separator above the parent node being indexed.
        Separator sep1 = new Separator();
        Separator sep2 = new Separator();
        Separator sep3 = new Separator();
        // Insert positions count earlier inserts: the children start as title, radio, inputs,
        // buttons, and the three inserts give title, sep1, radio, inputs, sep2, buttons, sep3, so
        // sep3 ends up below the buttons.
        viewBox.getChildren().add(1, sep1);
        viewBox.getChildren().add(4, sep2);
        viewBox.getChildren().add(6, sep3);
        
        //======================================================================
        // Interactivity
        //======================================================================
        
        viewBox.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override 
            public void handle(KeyEvent ke) {
                // Compares key code names on release anywhere in viewBox: Escape closes the window
                // and Enter acts as a click on Compute.
                String s = ke.getCode().toString();
                if (s.equals("ESCAPE"))tableStage.close();
                if (s.equals("ENTER"))goButton.fire();
            }
        });
        
        goButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent ae) {
                getResults();
            }
        });
        
        doneButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent ae) {
                tableStage.close();
            }
        });
       
        // Restores the default labels and blanks every field, so results from an earlier mode
        // never stay on screen.
        doSig.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent ae) {
                label1.setText("F: ");
                label2.setText("df Treatment: ");
                label3.setText("df Error: ");
                label4.setText("p Value: ");
                label5.setText(" ");
                text1.setText("");
                text2.setText("");
                text3.setText("");
                text4.setText("");
                text5.setText("");
                text5.setDisable(true);
                text4.setEditable(false);
                text4.setStyle(outStyle);
                tableStage.close();
                tableStage.show();
            }
        });
        
        // Critical mode reads alpha from text1 and fills it with 0.05 in advance; text4 remains a
        // read-only output.
        doCrit.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent ae) {
                label1.setText("Alpha: ");
                label2.setText("df Treatment: ");
                label3.setText("df Error: ");
                label4.setText("Critical F: ");
                label5.setText(" ");
                text1.setText("0.05");
                text2.setText("");
                text3.setText("");
                text4.setText("");
                text5.setText("");
                text5.setDisable(true);
                text4.setEditable(false);
                text4.setStyle(outStyle);
                tableStage.close();
                tableStage.show();
            }
        });
        
        // In power mode text4 becomes an editable alpha input with 0.05 filled in, and text5 is
        // enabled to show the computed power.
        doPow.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent ae) {
                label1.setText("Eta Sqrd: ");
                label2.setText("# of Groups: ");
                label3.setText("n per Group: ");
                label4.setText("Alpha: ");
                label5.setText("Power (1-\u03B2): ");
                text1.setText("");
                text2.setText("");
                text3.setText("");
                text4.setText("0.05");
                text5.setText("");
                text5.setDisable(false);
                text4.setEditable(true);
                text4.setStyle(inpStyle);
                tableStage.close();
                tableStage.show();
            }
        });
        
        // Same layout as power mode, but text3 takes the target power and text5 shows the required
        // n per group.
        doSamp.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent ae) {
                label1.setText("Eta Sqrd: ");
                label2.setText("# of Groups: ");
                label3.setText("Desired Power: ");
                label4.setText("Alpha: ");
                label5.setText("Required n: ");
                text1.setText("");
                text2.setText("");
                text3.setText("");
                text4.setText("0.05");
                text5.setText("");
                text5.setDisable(false);
                text4.setEditable(true);
                text4.setStyle(inpStyle);
                tableStage.close();
                tableStage.show();
            }
        });
        
        return viewBox;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which clears and focuses the
     * field at fault and shows one error dialog. The sentinel checks come first because the
     * sentinel is negative and would otherwise fail the range tests with a misleading message. For
     * example, a blank df Treatment reports "Invalid Entry", not "1 or more".
     */
    public boolean readySig(double f, double df1, double df2) {
        boolean test = true;
        if (f == missing) {
            test = false;
            errMsg = "Invalid Entry";
            text1.setText("");
            text1.requestFocus();
        } else if (df1 == missing) {
            test = false;
            errMsg = "Invalid Entry";
            text2.setText("");            
            text2.requestFocus();
        } else if (df2 == missing) {
            test = false;
            errMsg = "Invalid Entry";
            text3.setText("");
            text3.requestFocus();
        } else if (df1 < 1) {
            test = false;
            errMsg = "You must have 1 or more df Treatment";
            text2.setText("");            
            text2.requestFocus();
        } else if (df2 < 4) {
            test = false;
            errMsg = "You must have 4 or more df Error";
            text3.setText("");
            text3.requestFocus();
        }else if (f < 0) {
            test = false;
            errMsg = "F must be a positive number";
            text1.setText("");  
            text1.requestFocus();
        } else {
            errMsg = "Ok";
        }
        if (test == false) {
            MyDialogs md = new MyDialogs();
            md.Msg(1, "Input Error", errMsg);
        }
        return test;
    }

    /**
     * Same order as readySig, but the first field is alpha, which must lie strictly between 0 and
     * 1: 0.05 passes, while 0 and 1 fail.
     */
    public boolean readyCrit(double alpha, double df1, double df2) {
        boolean test = true;
        if (alpha == missing) {
            test = false;
            errMsg = "Invalid Entry";
            text1.setText("");
            text1.requestFocus();
        } else if (df1 == missing) {
            test = false;
            errMsg = "Invalid Entry";
            text2.setText("");            
            text2.requestFocus();
        } else if (df2 == missing) {
            test = false;
            errMsg = "Invalid Entry";
            text3.setText("");
            text3.requestFocus();
        } else if (df1 < 1) {
            test = false;
            errMsg = "You must have 1 or more df Treatment";
            text2.setText("");            
            text2.requestFocus();
        } else if (df2 < 4) {
            test = false;
            errMsg = "You must have 4 or more df Error";
            text3.setText("");
            text3.requestFocus();
        } else if (alpha <= 0.0 || alpha >= 1.0) {
            test = false;
            errMsg = "Alpha must be between 0.0 and 1.0";
            text1.setText("");  
            text1.requestFocus();
        } else {
            errMsg = "Ok";
        }
        if (test == false) {
            MyDialogs md = new MyDialogs();
            md.Msg(1, "Input Error", errMsg);
        }
        return test;
    }

    /**
     * Alpha has no separate sentinel check; the sentinel is negative, so it fails the alpha range
     * test instead.
     */
    public boolean readyPower(double effect, double groups, double n, double alpha) {
        boolean test = true;
        if (effect == missing) {
            test = false;
            errMsg = "Invalid Entry";
            text1.setText("");
            text1.requestFocus();
        } else if (groups == missing) {
            test = false;
            errMsg = "Invalid Entry";
            text2.setText("");            
            text2.requestFocus();
        } else if (n == missing) {
            test = false;
            errMsg = "Invalid Entry";
            text3.setText("");
            text3.requestFocus();
        } else if (effect <= 0.0 || effect >= 1.0) {
            test = false;
            errMsg = "Effect size must be between 0.0 and 1.0";
            text1.setText("");  
            text1.requestFocus();
        } else {
            // At least 2 groups keeps the numerator df (groups−1) at 1 or more, and at least 4 per
            // group is the same floor that sampleSize enforces.
            if(groups < 2) {
                errMsg = "You must have 2 or more groups";
                text2.setText("");            
                text2.requestFocus();
                test = false;
            } else {
                if(n < 4) {
                    errMsg = "Sample size must be 4 or more";
                    text3.setText("");
                    text3.requestFocus();
                    test = false;
                } else if (alpha <= 0.0 || alpha >= 1.0) {
                    test = false;
                    errMsg = "Alpha must be between 0.0 and 1.0";
                    text4.setText("");
                    text4.requestFocus();
                } else {
                    errMsg = "Ok";
                }
            }
        }
        if (test == false) {
            MyDialogs md = new MyDialogs();
            md.Msg(1, "Input Error", errMsg);
        }
        return test;
    }

    /**
     * Mirrors readyPower, except that text3 holds the desired power, which must lie strictly
     * between 0 and 1 like alpha.
     */
    public boolean readySample(double effect, double groups, double desiredPower, double alpha) {
        boolean test = true;
        if (effect == missing) {
            test = false;
            errMsg = "Invalid Entry";
            text1.setText("");
            text1.requestFocus();
        } else if (groups == missing) {
            test = false;
            errMsg = "Invalid Entry";
            text2.setText("");            
            text2.requestFocus();
        } else if (desiredPower == missing) {
            test = false;
            errMsg = "Invalid Entry";
            text3.setText("");
            text3.requestFocus();
        } else if (effect <= 0.0 || effect >= 1.0) {
            test = false;
            errMsg = "Effect size must be between 0.0 and 1.0";
            text1.setText("");  
            text1.requestFocus();
        } else {
            if(groups < 2) {
                errMsg = "You must have 2 or more groups";
                text2.setText("");            
                text2.requestFocus();
                test = false;
            } else {
                if (desiredPower <= 0.0 || desiredPower >= 1.0) {
                    test = false;
                    errMsg = "Desired power must be between 0.0 and 1.0";
                    text3.setText("");
                    text3.requestFocus();
                } else {
                    if (alpha <= 0.0 || alpha >= 1.0) {
                        test = false;
                        errMsg = "Alpha must be between 0.0 and 1.0";
                        text4.setText("");
                        text4.requestFocus();
                    } else {
                        errMsg = "Ok";
                    }
                }
            }
        }
        if (test == false) {
            MyDialogs md = new MyDialogs();
            md.Msg(1, "Input Error", errMsg);
        }
        return test;
    }
    
    /**
     * Coarse-to-fine search: passes with steps of 100, 10 and 1 each add the step until power
     * exceeds the target, then back off one step, and the final +1 moves past the last value that
     * fell short. Example where power first exceeds the target at n=37: pass one hits 100 and
     * backs to 0, pass two goes 10..40 and backs to 30, pass three goes 31..37 and backs to 36,
     * and 36+1 returns 37.
     */
    public int sampleSize(double effect, double groups,
            double desiredPower, double alpha) {
        
        int n = 0;
        int b = 0;
        int delta = 1000;
        double lambda = 0.0;
        double df1 = 0.0;
        double df2 = 0.0;
        double f = 0.0;
        double power = 0.0;
        // loop 3 times with increments of 100, 10 and 1
        for(int i=1;i<=3;i++) {
            // delta starts at 1000, so the three passes use 100, 10 and 1.
            delta = delta/10;
            power = 0.0;
            // The strict test means the search stops only once power is greater than the target; a
            // power exactly equal to the target keeps increasing n.
            while(power <= desiredPower) {
                n = n + delta;
                // n must be at least 4
                if (n < 4) n = 4;
                // noncentrality (lambda)
                lambda = effect/(1 - effect) * n * groups;
                // central f
                fDist = new F(groups - 1.0,n * groups - groups);
                // critical f
                f = fDist.getInvRightArea(groups - 1.0,n * groups - groups, alpha);
                // noncentral f
                ncf = new NonCentralF(groups - 1.0,n * groups - groups, lambda);
                // Power comes from evaluating the noncentral F, with the same df and lambda, at
                // the critical value f, which is taken from the central F at alpha.
                power = ncf.cumulative(f,groups - 1.0,n * groups - groups,lambda,false,false);
            }
            // back up to loop with next smaller increment
            n = n - delta;
        }
        // since the loop will increment after power check it
        // must be corrected
        n = n + 1;
        // The 4 floor holds at the bottom: if even n=4 is enough, pass three sets n=1, clamps it
        // to 4, backs off to 3, and the correction returns 4.
        return n;
    }

    /**
     * Reads all four fields whatever the mode. Only one radio button can be selected, and &&
     * short-circuits, so only the selected mode's validator runs, and at most one error dialog
     * appears.
     */
    private void getResults() {

        double effect = 0.0;
        double groups = 0.0;
        double power = 0.0;
        double sampleSize = 0.0;
        
        double p1 = text1.getDouble();
        double p2 = text2.getDouble();
        double p3 = text3.getDouble();
        double p4 = text4.getDouble();

        if (doSig.isSelected() && readySig(p1,p2,p3)) {
            // Right-tail area beyond the entered F with df (p2, p3), shown to five decimals.
            fDist = new F(p2,p3);
            double prob = fDist.getRightArea(p2,p3,p1);
            text4.setText(String.format("%1.5f", prob));
            text4.setStyle(outStyle);
        }
        if (doCrit.isSelected() && readyCrit(p1,p2,p3)) {
            fDist = new F(p2,p3);
            // Despite the variable name, this holds the critical F whose right-tail area equals
            // the alpha entered in text1.
            double alpha = fDist.getInvRightArea(p2,p3,p1);
            text4.setText(String.format("%1.5f", alpha));
            text4.setStyle(outStyle);
        }
        if (doPow.isSelected() && readyPower(p1,p2,p3,p4)) {
            double f = 0.0;
            effect = p1;
            groups = p2;
            sampleSize = p3;
            // Example: eta squared 0.06, 3 groups and 20 per group give lambda = 0.06/0.94·20·3 ≈
            // 3.83, with df 2 and 57.
            double alpha = p4;
            // noncentrality (lambda)
            double lambda = effect/(1 - effect) * sampleSize * groups;
            // central f
            fDist = new F(groups - 1.0,sampleSize * groups - groups);
            // noncentral f
            ncf = new NonCentralF(groups - 1.0,sampleSize * groups - groups, lambda);
            // critical f
            f = fDist.getInvRightArea(groups - 1.0,sampleSize * groups - groups, alpha);
            // power
            power = ncf.cumulative(f,groups - 1.0,sampleSize * groups - groups, lambda, false,false);
            // Power is shown to five decimals in text5, which this mode uses as its output.
            text5.setText(String.format("%1.5f", power));
            text5.setStyle(outStyle);
        }
        if (doSamp.isSelected() && readySample(p1,p2,p3,p4)) {
            effect = p1;
            groups = p2;
            power = p3;
            double alpha = p4;
            // sampleSize returns an int; it is stored in a double and cast back, so the display
            // shows a whole number with no decimal part.
            sampleSize = sampleSize(effect, groups, power, alpha);
            text5.setText(String.valueOf((int)sampleSize));
            text5.setStyle(outStyle);
            // Records that the displayed n counts scores per treatment group rather than the total
            // across groups.
            errMsg = "Note: n is the number of scores required in each treatment group";
        }
    }
}
