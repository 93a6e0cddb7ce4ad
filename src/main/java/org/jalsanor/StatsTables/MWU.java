/*
 * Builds a JavaFX panel for Mann-Whitney U and Wilcoxon W tests that either turns a test statistic
 * into a tail probability or turns an alpha level into a critical value. getTPanel lays out the
 * controls and wires the handlers, and the three radio groups decide which labels show and which
 * branch of getResults runs. Compute or Enter calls getResults, which reads the three input
 * fields, validates them through readySig or readyCrit, and writes the value returned by
 * MWUDistribution.udist into the read-only output field. Every NumTextField gets the shared
 * missing value, and the validators treat that value as no entry.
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
import org.jalsanor.ProbabilityDistributions.MWUDistribution;

public class MWU {

    Label title = new Label("Mann-Whitney U Tests");
    RadioButton doSig = new RadioButton("Compute Tail Probability");
    RadioButton doCrit = new RadioButton("Compute Critical Value");
    RadioButton twoTail = new RadioButton("2-tail test");
    RadioButton oneTail = new RadioButton ("1-tail test");
    Label label1 = new Label("U: ");
    Label label2 = new Label("n: ");
    Label label3 = new Label("m: ");
    Label label4 = new Label("Two-Tailed p: ");
    RadioButton mwuTest = new RadioButton("Mann-Whitney U Test");
    RadioButton wcwTest = new RadioButton("Wilcoxon W Test");
    /**
     * Sentinel handed to each NumTextField; readySig and readyCrit compare inputs against it with
     * == to detect an absent value.
     */
    private final double missing = -123456.123456;
    NumTextField text1 = new NumTextField("",missing);
    NumTextField text2 = new NumTextField("",missing);
    NumTextField text3 = new NumTextField("",missing);
    NumTextField text4 = new NumTextField("",missing);
    /**
     * Inline CSS that colours editable fields white and the result field bisque so input and
     * output are told apart.
     */
    String inpStyle = "-fx-control-inner-background: white;";
    String outStyle = "-fx-control-inner-background: bisque;";
    Button goButton = new Button("Compute");
    Button doneButton = new Button("Exit");
    String errMsg = "";

    // Tables:
    MWUDistribution mwDist = new MWUDistribution();
    
    public MWU () {}
    
    /**
     * Builds the whole panel and wires the handlers on each call; tableStage is captured by the
     * handlers so Escape, Exit and the mode switches can close or reshow the window.
     */
    public VBox getTPanel (Stage tableStage) {


        //  set up components:
        title.setId("title");
        // The result field is output only; getResults fills it.
        text4.setEditable(false);
        
        text1.setStyle(inpStyle);
        text2.setStyle(inpStyle);
        text4.setStyle(outStyle);

        // Three groups keep the choices exclusive: mode (p-value or critical value), test (U or W)
        // and tails. The defaults are p-value, U test and two tails, which match the initial label
        // texts.
        ToggleGroup sigGroup = new ToggleGroup();
        ToggleGroup testGroup = new ToggleGroup();
        ToggleGroup tailGroup = new ToggleGroup();
        
        doSig.setToggleGroup(sigGroup);
        doCrit.setToggleGroup(sigGroup);
        doSig.setSelected(true);
        
        twoTail.setToggleGroup(tailGroup);
        oneTail.setToggleGroup(tailGroup);
        twoTail.setSelected(true);
        
        mwuTest.setToggleGroup(testGroup);
        wcwTest.setToggleGroup(testGroup);
        mwuTest.setSelected(true);

        //  Set up the panel layout
        VBox panel = new VBox(10);
        panel.setAlignment(Pos.CENTER);
        panel.setPadding(new Insets(10, 10, 10, 10));
                
        panel.getChildren().add(title);
          
        HBox optionRow = new HBox(20);
          optionRow.setAlignment(Pos.CENTER);
          VBox sigBox = new VBox(5);
          VBox tailBox = new VBox(5);
          sigBox.getChildren().addAll(doSig,doCrit);
          tailBox.getChildren().addAll(twoTail,oneTail);
          optionRow.getChildren().addAll(sigBox,tailBox);
        panel.getChildren().add(optionRow);
       
        HBox testRow = new HBox(20);
          testRow.getChildren().addAll(mwuTest,wcwTest);
          testRow.setAlignment(Pos.CENTER);
        panel.getChildren().add(testRow);

        HBox resultRow = new HBox(20);
        resultRow.setAlignment(Pos.CENTER);
          GridPane inputPane = new GridPane();
          inputPane.setHgap(5.0);
          inputPane.setVgap(5.0);
          GridPane outputPane = new GridPane();
          outputPane.setHgap(5.0);
          outputPane.setVgap(5.0);
          //  Input Grid:
          inputPane.add(label1,0,0);
          inputPane.add(text1,1,0);
          inputPane.add(label2,0,1);
          inputPane.add(text2,1,1);
          inputPane.add(label3,0,2);
          inputPane.add(text3,1,2);
          // Output Grid:
          outputPane.add(label4,0,0);
          outputPane.add(text4,1,0);
        resultRow.getChildren().addAll(inputPane,outputPane);
        panel.getChildren().add(resultRow);

        HBox buttonRow = new HBox(10);
        buttonRow.setAlignment(Pos.CENTER);
          buttonRow.getChildren().addAll(goButton, doneButton);
        panel.getChildren().add(buttonRow);
  
        // The separators are inserted after the rows exist, and each index counts the earlier
        // insertions. With children title, options, tests, results, buttons, index 1 puts one
        // after the title. Index 4 then falls between the tests row and the results row, and index
        // 6 between the results and the buttons. Adding them in another order would move them.
        Separator separatorTop   = new Separator();
        Separator separatorMiddle = new Separator();
        Separator separatorBottom = new Separator();
        panel.getChildren().add(1, separatorTop);
        panel.getChildren().add(4, separatorMiddle);
        panel.getChildren().add(6, separatorBottom);
        
        //  Now add the event-handlers:
        panel.setOnKeyReleased(new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                String s = event.getCode().toString();
                if(s.equals("ESCAPE")) tableStage.close();
                if (s.equals("ENTER")) goButton.fire();
            }
        });
        
        goButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                getResults();
            }
        });

        doneButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                tableStage.close();
            }
        });
        
        // Switching tails clears the old result, and in p-value mode it also renames the output
        // label. In critical-value mode the label stays "Critical U/W".
        twoTail.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if(doSig.isSelected()) label4.setText("Two-Tailed p: ");
                text4.setText("");
            }
        });
        
        oneTail.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if(doSig.isSelected()) label4.setText("One-Tailed p: ");
                text4.setText("");
            }
        });
        
        // Relabels the statistic field for the current mode. In p-value mode it asks for U and
        // clears it. In critical-value mode it resets alpha to 0.05.
        mwuTest.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if(doSig.isSelected()) {
                    label1.setText("U: ");
                    text1.setText("");
                    if(twoTail.isSelected()) {
                        label4.setText("Two-Tailed p: ");                        text4.setText("");
                    } else {
                        label4.setText("One-Tailed p: ");                        
                        text4.setText("");
                    }
                } else {
                    label1.setText("Alpha: ");                        text1.setText("0.05");
                    label4.setText("Critical U:");                        text4.setText("");
                }
            }
        });
        
        // Mirrors the U handler but labels the statistic and critical value as W.
        wcwTest.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if(doSig.isSelected()) {
                    label1.setText("W: ");
                    text1.setText("");
                    if(twoTail.isSelected()) {
                        label4.setText("Two-Tailed p: ");                        text4.setText("");
                    } else {
                        label4.setText("One-Tailed p: ");                        
                        text4.setText("");
                    }
                } else {
                    label1.setText("Alpha: ");                        text1.setText("0.05");
                    label4.setText("Critical W:");                        text4.setText("");
                }
            }
        });
        
        // Entering p-value mode relabels the first field as U or W according to the test choice,
        // clears both values and picks the output label from the tail choice, then closes and
        // reshows the stage.
        doSig.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                label1.setText("U: ");
                if (wcwTest.isSelected()) {label1.setText("W: ");}
                text1.setText("");  text4.setText("");
                if(twoTail.isSelected()) label4.setText("Two-Tailed p: ");
                else label4.setText("One-Tailed p: ");
                tableStage.close();
                tableStage.show();
            }
        });
        
        // Entering critical-value mode turns the first field into Alpha with a 0.05 default and
        // names the output after the chosen test.
        doCrit.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                label1.setText("Alpha: ");
                label4.setText("Critical U: "); 
                if (wcwTest.isSelected()) {label4.setText("Critical W: ");}
                text1.setText("0.05");
                text4.setText("");
                tableStage.close();
                tableStage.show();
            }
        });

        return panel;
    }

    /**
     * Checks the inputs in a fixed order and reports only the first problem. An absent value comes
     * first, then a negative statistic, then n or m below 3. The offending field is cleared and
     * focused, and MyDialogs shows the message. A statistic of exactly 0 passes.
     */
    public boolean readySig (double stat, double n, double m) {
        boolean valid = true;
        if (stat == missing) {
            valid = false; errMsg = "Invalid Entry";
            text1.setText(""); text1.requestFocus();
        } else if (n == missing) {
            valid = false; errMsg = "Invalid Entry";
            text2.setText(""); text2.requestFocus();
        } else if (m == missing) {
            valid = false; errMsg = "Invalid Entry";
            text3.setText(""); text3.requestFocus();
        } else if (stat < 0.0) {
            valid = false; errMsg = "your test statistic must be a positive number.";
            text1.setText(""); text1.requestFocus();
        } else if (n < 3.0) {
            valid = false; errMsg = "n should be 3 or more.";
            text2.setText(""); text2.requestFocus();
        } else if (m < 3.0) {
            valid = false; errMsg = "m should be 3 or more.";
            text3.setText(""); text3.requestFocus();
        } else {errMsg = "Ok";}
        if (!valid) { MyDialogs md = new MyDialogs(); md.Msg(1, "Input Error", errMsg); }
        return valid;
    }

    /**
     * Same checks as readySig but for alpha, which must lie in (0, 1]. A value of 0 or a negative
     * one is rejected, while exactly 1.0 is accepted.
     */
    public boolean readyCrit (double alpha, double n, double m) {
        boolean valid = true;
        if (alpha == missing) {
            valid = false; errMsg = "Invalid Entry";
            text1.setText(""); text1.requestFocus();
        } else if (n == missing) {
            valid = false; errMsg = "Invalid Entry";
            text2.setText(""); text2.requestFocus();
        } else if (m == missing) {
            valid = false; errMsg = "Invalid Entry";
            text3.setText(""); text3.requestFocus();
        }else if (alpha > 1.0 || alpha < 0.0 || alpha==0.0) {
            valid = false; errMsg = "Alpha must be between 0.00 and 1.00.";
            text1.setText(""); text1.requestFocus();
        } else if (n < 3.0) {
            valid = false; errMsg = "n should be 3 or more.";
            text2.setText(""); text2.requestFocus();
        } else if (m < 3.0) {
            valid = false; errMsg = "m should be 3 or more.";
            text3.setText(""); text3.requestFocus();
        } 
        if (!valid) { MyDialogs md = new MyDialogs(); md.Msg(1, "Input Error", errMsg); }
        return valid;
    }

    
    /**
     * Runs the branch for the selected mode. Both branches read the same three fields, so text1
     * holds the statistic in one mode and alpha in the other.
     */
    private void getResults () {
        double stat= 0.0;
        double sig = 0.0;
        double crit = 0.0;
        double temp = 0.0;
        double p = 0.0;
        double uin = text1.getDouble();
        double nin = text2.getDouble();
        double min = text3.getDouble();
        text4.getDouble();
        
        // Compute Tail Probability (p-value)
        if (doSig.isSelected() && readySig(uin,nin,min)) {
            stat = uin;
            double n = nin;
            double m = min;
            // Convert a Wilcoxon W statistic to the Mann-Whitney U scale
            if(wcwTest.isSelected()) {
                temp = n*m + (n*(n+1.0)/2.0);
                stat = (n*m)-(temp-stat);
                
            }
            // U and nm - U give the same tail, so values above nm/2 are folded to the lower side.
            // With n=4, m=5 and U=13, the half point is 10 and U becomes 7.
            temp = (n*m)/2.0;
            if(stat>temp) stat = (n*m)-stat;
            // Mode 1 of udist returns a one-tailed probability for the integer statistic. Note
            // that the casts truncate, so a U of 6.8 is evaluated as 6, and that m is passed
            // before n.
            p = mwDist.udist((int)m,(int)n,(int)stat, 0.0, 1);
            // The two-tailed p doubles the one-tailed value and is capped at 1, so a one-tailed
            // 0.6 reports 1.00000.
            if (twoTail.isSelected()) p = Math.min(1.0, 2.0*p);
            text4.setText(String.format("%1.5f",p));
            text4.setStyle(outStyle);
        }
        
        //   Compute Critical Value:
        if (doCrit.isSelected() && readyCrit(uin,nin,min)) {
             
            double alpha = uin;
            double n = nin;
            double m = min;
            double pr = 0.0;
            
            // Mode 2 of udist returns a critical U for the given tail area. The statistic argument
            // is 0 here, and a two-tailed test splits alpha, so 0.05 becomes 0.025 per tail.
            if(twoTail.isSelected()) crit = mwDist.udist((int)m, (int)n, 0, alpha/2.0, 2);
            else crit = mwDist.udist((int)m, (int)n, 0, alpha, 2);
            // Shifts the critical U back to the W scale, which simplifies to crit + n(n+1)/2. For
            // n=4 this adds 10.
            if(wcwTest.isSelected()) {crit = (n*m)+(n*(n+1.0)/2.0) - ((n*m)-crit);}
            // The critical value is printed with five decimals, like the p-value, even when it is
            // a whole number.
            text4.setText(String.format("%1.5f",crit));
            text4.setStyle(outStyle);
        }

    }

}
