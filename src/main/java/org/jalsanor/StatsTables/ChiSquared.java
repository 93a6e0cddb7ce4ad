/*
 * Builds a JavaFX panel for four chi-squared tasks: upper-tail probability, critical value, power
 * and required sample size. getCSPanel lays out five numeric fields and wires the handlers; the
 * selected radio button relabels the fields and decides which are inputs and which are outputs.
 * Compute (or Enter) calls getResults, which reads the fields, runs the matching ready* check and
 * writes the answer into text4 or text5. Each ready* method stops at the first bad entry, clears
 * and focuses that field, and shows a dialog. Power and sample size compare a noncentral
 * chi-squared with lambda = N·w² against the central critical value at 1 − alpha.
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
import org.jalsanor.ProbabilityDistributions.ChiSquare;
import org.jalsanor.ProbabilityDistributions.NonCentralChiSquare;

public class ChiSquared
  {
  Label           title      = new Label("Chi-Squared Tests");
  RadioButton     doSig      = new RadioButton("Compute Tail Probability");
  RadioButton     doCrit     = new RadioButton("Compute Critical Value");
  RadioButton     doPow      = new RadioButton("Power Analysis");
  RadioButton     doSamp     = new RadioButton("Estimate Sample Size");

  Label           label1     = new Label("\u03A7\u00B2: ");
  Label           label2     = new Label("df: ");
  Label           label3     = new Label(" ");
  Label           label4     = new Label("p Value: ");
  Label           label5     = new Label(" ");
  /**
   * Every NumTextField is built with this value, and each ready* method treats a reading equal to
   * it as an unusable entry before any range test runs.
   */
  private final double missing    = -123456.123456;
  /**
   * The fields change role by mode: text1 holds chi-squared, alpha or w; text2 holds df; text3
   * holds N or desired power; text4 is the tail-probability or critical-value output, or the alpha
   * input; text5 is the power or required-N output.
   */
  private NumTextField   text1      = new NumTextField("", missing);
  private NumTextField   text2      = new NumTextField("", missing);
  private NumTextField   text3      = new NumTextField("",missing);
  private NumTextField   text4      = new NumTextField("", missing);
  private NumTextField   text5      = new NumTextField("", missing);
  /**
   * White marks a field the user types into and bisque marks a computed result; text4 switches
   * between the two as the mode changes.
   */
  String          inpStyle   = "-fx-control-inner-background: white;";
  String          outStyle   = "-fx-control-inner-background: bisque;";

  Button          goButton   = new Button("Compute");
  Button          doneButton = new Button("Exit");


  /**
   * Shared by the ready* methods: it holds the last validation message, or "Ok" when every check
   * passed.
   */
  String          errMsg     = "";

  public ChiSquared()
    {
    }

  /**
   * Panel for testing chi-squared variate<BR CLEAR="l">
   */

  public VBox getCSPanel (
         final Stage tableStage)
    {
    title.setId("title");

    // The panel opens in tail-probability mode, which uses only text1 and text2 as inputs and
    // text4 as output, so the power and sample-size fields start disabled.
    text3.setDisable(true);
    text5.setDisable(true);

    text4.setEditable(false);
    text5.setEditable(false);

    text1.setStyle(inpStyle);
    text2.setStyle(inpStyle);
    text3.setStyle(inpStyle);
    text4.setStyle(outStyle);
    text5.setStyle(outStyle);

    ToggleGroup group = new ToggleGroup();
    doSig.setToggleGroup(group);
    doCrit.setToggleGroup(group);
    doPow.setToggleGroup(group);
    doSamp.setToggleGroup(group);
    // Selecting doSig here matches the initial labels and field states set above.
    doSig.setSelected(true);

    VBox ChiSq = new VBox(10);
    ChiSq.setAlignment(Pos.CENTER);
    ChiSq.setPadding(new Insets(10, 10, 10, 10));
    ChiSq.getChildren().add(title);

    HBox choiceRow = new HBox(20);
    choiceRow.setAlignment(Pos.CENTER);
    VBox colLeft = new VBox(5);
    VBox colRight = new VBox(5);
    colLeft.getChildren().addAll(doSig, doCrit);
    colRight.getChildren().addAll(doPow, doSamp);
    choiceRow.getChildren().addAll(colLeft, colRight);
    ChiSq.getChildren().add(choiceRow);

    HBox lrRow = new HBox(20);
    lrRow.setAlignment(Pos.CENTER);

    GridPane leftGrid = new GridPane();
    leftGrid.setHgap(5.0);
    leftGrid.setVgap(5.0);
    GridPane rightGrid = new GridPane();
    rightGrid.setHgap(5.0);
    rightGrid.setVgap(5.0);

    leftGrid.add(label1, 0, 0);
    leftGrid.add(text1, 1, 0);
    leftGrid.add(label2, 0, 1);
    leftGrid.add(text2, 1, 1);
    leftGrid.add(label3, 0, 2);
    leftGrid.add(text3, 1, 2);

    rightGrid.add(label4, 0, 0);
    rightGrid.add(text4, 1, 0);
    rightGrid.add(label5, 0, 1);
    rightGrid.add(text5, 1, 1);

    lrRow.getChildren().addAll(leftGrid, rightGrid);
    ChiSq.getChildren().add(lrRow);

    HBox buttonRow = new HBox(10);
    buttonRow.setAlignment(Pos.CENTER);
    buttonRow.getChildren().addAll(goButton, doneButton);
    ChiSq.getChildren().add(buttonRow);

    Separator line1 = new Separator();
    Separator line2 = new Separator();
    Separator line3 = new Separator();
    // Indices count children already present, including earlier separators: after these three
    // inserts the order is title, line1, choices, line2 (actually after the grids), buttons,
    // line3, so line2 sits between the grids and the buttons and line3 ends the panel.
    ChiSq.getChildren().add(1, line1);
    ChiSq.getChildren().add(4, line2);
    ChiSq.getChildren().add(6, line3);

    // Registered on the whole VBox, so Escape or Enter released in any focused child reaches it;
    // Enter fires goButton and so runs getResults.
    ChiSq.setOnKeyReleased(
          new EventHandler<KeyEvent>()
            {
            @Override
            public void handle(
                  KeyEvent event)
              {
              String code = event.getCode().toString();
              if (code.equals("ESCAPE"))
                tableStage.close();
              if (code.equals("ENTER"))
                goButton.fire();
              }
            }
          );

    goButton.setOnAction(
          new EventHandler<ActionEvent>()
            {
            @Override
            public void handle(
                  ActionEvent event)
              {
              getResults();
              }
            }
          );

    doneButton.setOnAction(
          new EventHandler<ActionEvent>()
            {
            @Override

            public void handle(
                  ActionEvent event)
              {
              tableStage.close();
              }
            }
          );

    // Each mode handler resets every label and clears every field, so a value typed for one mode
    // is never read as an input in another.
    doSig.setOnAction(
          new EventHandler<ActionEvent>()
            {
            @Override

            public void handle(
                  ActionEvent event)
              {
              label1.setText("\u03A7\u00B2: ");
              label2.setText("df: ");
              label3.setText(" ");
              label4.setText("p Value: ");
              label5.setText(" ");
              text1.setText("");
              text2.setText("");
              text3.setText("");
              text4.setText("");
              text5.setText("");
              text3.setDisable(true);
              text5.setDisable(true);
              text4.setEditable(false);
              text4.setStyle(outStyle);
              tableStage.close();
              tableStage.show();
              }
            }
          );

    // In this mode text1 carries alpha rather than a chi-squared value, prefilled with 0.05.
    doCrit.setOnAction(
          new EventHandler<ActionEvent>()
            {
            @Override

            public void handle(
                  ActionEvent event)
              {
              label1.setText("Alpha: ");
              label2.setText("df: ");
              label3.setText(" ");
              label4.setText("Critical \u03A7\u00B2: ");
              label5.setText(" ");
              text1.setText("0.05");
              text2.setText("");
              text3.setText("");
              text4.setText("");
              text5.setText("");
              text3.setDisable(true);
              text5.setDisable(true);
              text4.setEditable(false);
              text4.setStyle(outStyle);
              tableStage.close();
              tableStage.show();
              }
            }
          );

    // Power mode makes text4 an editable alpha input with the input style; text5 is enabled for
    // display but stays non-editable from the panel setup, so it remains an output.
    doPow.setOnAction(
          new EventHandler<ActionEvent>()
            {
            @Override

            public void handle(
                  ActionEvent event)
              {
              label1.setText("w: ");
              label2.setText("df: ");
              label3.setText("Overall N: ");
              label4.setText("Alpha: ");
              label5.setText("Power (1-\u03B2): ");
              text1.setText("");
              text2.setText("");
              text3.setText("");
              text4.setText("0.05");
              text5.setText("");
              text3.setDisable(false);
              text5.setDisable(false);
              text4.setEditable(true);
              text4.setStyle(inpStyle);
              tableStage.close();
              tableStage.show();
              }
            }
          );

    // Same layout as power mode, except that text3 takes the desired power and text5 receives the
    // required N.
    doSamp.setOnAction(
          new EventHandler<ActionEvent>()
            {
            @Override

            public void handle(
                  ActionEvent event)
              {
              label1.setText("w: ");
              label2.setText("df: ");
              label3.setText("Desired Power: ");
              label4.setText("Alpha: ");
              label5.setText("Required N: ");
              text1.setText("");
              text2.setText("");
              text3.setText("");
              text4.setText("0.05");
              text5.setText("");
              text3.setDisable(false);
              text5.setDisable(false);
              text4.setEditable(true);
              text4.setStyle(inpStyle);
              tableStage.close();
              tableStage.show();
              }
            }
          );

    return ChiSq;
    }

  /**
   * Checks entries on chi-squared panel before "significance" processing starts<BR CLEAR="l">
   */

  public boolean readySig (
         double chiSquared,
         double df)
    {
    boolean ok = true;

    // Missing-value checks come before range checks, so an empty field reports "Invalid Entry"
    // rather than having the sentinel judged as negative; a chi-squared of exactly 0 passes
    // because only values below 0 are rejected.
    if (chiSquared == missing)
      {
      ok = false;
      errMsg = "Invalid Entry";
      text1.setText("");
      text1.requestFocus();
      }
    else if(df == missing)
      {
      ok = false;
      errMsg = "Invalid Entry";
      text2.setText("");
      text2.requestFocus();
      }
    else if(df < 1.0)
      {
      ok = false;
      errMsg = "You must have 1 or more df";
      text2.setText("");
      text2.requestFocus();
      }
    else if(chiSquared < 0.0)
      {
      ok = false;
      errMsg = "Chi Squared must be a positive number";
      text1.setText("");
      text1.requestFocus();
      }

    else
      {
      errMsg = "Ok";
      }
    // Only one dialog appears, for whichever check failed first in the chain.
    if (ok == false)
      {
      new MyDialogs();
      MyDialogs.Msg(1, "Input Error",errMsg);
      }
    return(ok);
    }

  /**
   * Button input on the chi-squared panel is checked before "critical" processing starts<BR CLEAR="l">
   */

  public boolean readyCrit (
         double alpha,
         double df)
    {
    boolean ok = true;

    // Here the first argument is the alpha typed into text1; it must lie strictly between 0 and 1,
    // so the 0.05 default passes.
    if (alpha == missing)
      {
      ok = false;
      errMsg = "Invalid Entry";
      text1.setText("");
      text1.requestFocus();
      }
    else if(df == missing)
      {
      ok = false;
      errMsg = "Invalid Entry";
      text2.setText("");
      text2.requestFocus();
      }
    else if(df < 1.0)
      {
      ok = false;
      errMsg = "You must have 1 or more df";
      text2.setText("");
      text2.requestFocus();
      }
    else if(alpha <= 0.0 || alpha >= 1.0)
      {
      ok = false;
      errMsg = "Alpha must be between 0.0 and 1.0";
      text1.setText("");
      text1.requestFocus();
      }

    else
      {
      errMsg = "Ok";
      }
    if (ok == false)
      {
      new MyDialogs();
      MyDialogs.Msg(1, "Input Error",errMsg);
      }
    return(ok);
    }

  /**
   * Button input on the chi-squared panel is checked before "power" processing starts<BR CLEAR="l">
   */

  public boolean readyPower (
         double effect,
         double df,
         double overallN,
         double alpha)
    {
    boolean ok = true;

    // All four missing-value checks run before any range check, in field order text1 to text4, and
    // the first failure decides which field is cleared and focused.
    if (effect == missing)
      {
      ok = false;
      errMsg = "Invalid Entry";
      text1.setText("");
      text1.requestFocus();
      }
    else if(df == missing)
      {
      ok = false;
      errMsg = "Invalid Entry";
      text2.setText("");
      text2.requestFocus();
      }
    else if(overallN == missing)
      {
      ok = false;
      errMsg = "Invalid Entry";
      text3.setText("");
      text3.requestFocus();
      }
    else if(alpha == missing)
      {
      ok = false;
      errMsg = "Invalid Entry";
      text4.setText("");
      text4.requestFocus();
      }
    else if(effect <= 0.0 || effect >= 1.0)
      {
      ok = false;
      errMsg = "Effect size must be between 0.0 and 1.0";
      text1.setText("");
      text1.requestFocus();
      }
    else if(df < 1.0)
      {
      ok = false;
      errMsg = "You must have 1 or more df";
      text2.setText("");
      text2.requestFocus();
      }
    else if(overallN < 10.0)
      {
      ok = false;
      errMsg = "Sample size must be 10 or more";
      text3.setText("");
      text3.requestFocus();
      }
    else if(alpha <= 0.0 || alpha >= 1.0)
      {
      ok = false;
      errMsg = "Alpha must be between 0.0 and 1.0";
      text4.setText("");
      text4.requestFocus();
      }
    else
      {
      errMsg = "Ok";
      }
    if (ok == false)
      {
      new MyDialogs();
      MyDialogs.Msg(1, "Input Error",errMsg);
      }
    return(ok);
    }

  /**
   * Button input on the chi-squared panel is checked before "estimation" processing starts<BR CLEAR="l">
   */

  public boolean readySample (
         double effect,
         double df,
         double power,
         double alpha)
    {
    boolean ok = true;

    // The third argument is the desired power read from text3; it must lie strictly inside (0, 1).
    if (effect == missing)
      {
      ok = false;
      errMsg = "Invalid Entry";
      text1.setText("");
      text1.requestFocus();
      }
    else if(df == missing)
      {
      ok = false;
      errMsg = "Invalid Entry";
      text2.setText("");
      text2.requestFocus();
      }
    else if(power == missing)
      {
      ok = false;
      errMsg = "Invalid Entry";
      text3.setText("");
      text3.requestFocus();
      }
    else if(alpha == missing)
      {
      ok = false;
      errMsg = "Invalid Entry";
      text4.setText("");
      text4.requestFocus();
      }
    else if(effect <= 0.0 || effect >= 1.0)
      {
      ok = false;
      errMsg = "Effect size must be between 0.0 and 1.0";
      text1.setText("");
      text1.requestFocus();
      }
    else if(df < 1.0)
      {
      ok = false;
      errMsg = "You must have 1 or more df";
      text2.setText("");
      text2.requestFocus();
      }
    else if(power <= 0.0 || power >= 1.0)
      {
      ok = false;
      errMsg = "Desired power must be between 0.0 and 1.0";
      text3.setText("");
      text3.requestFocus();
      }
    else if(alpha <= 0.0 || alpha >= 1.0)
      {
      ok = false;
      errMsg = "Alpha must be between 0.0 and 1.0";
      text4.setText("");
      text4.requestFocus();
      }
    else
      {
      errMsg = "Ok";
      }
    if (ok == false)
      {
      new MyDialogs();
      MyDialogs.Msg(1, "Input Error",errMsg);
      }
    return(ok);
    }

  /**
   * Sample size processing for chi-squared tests<BR CLEAR="l">
   */

  public int sampleSize (
         double effect,
         double df,
         double power,
         double alpha)
    {
    int    multiplier = 1000;
    int    nLo = 0;
    int    nTry = 0;
    double cumul = 0.0;
    double lambda = 0.0;

// Note: a NonCentral Chi-Squared distribution with a lambda of 0:df is a standard Chi-Squared distribution

    double critical = new ChiSquare(df).quantile(1.0 - alpha);
    // Coarse-to-fine search: steps of 100, then 10, then 1. Each pass raises nTry until the power
    // first exceeds the target, then backs off one step so the finer pass starts just below the
    // crossing. If 137 is the smallest N that beats the target: 100, 200 then back to 100; 110 to
    // 140 then back to 130; 131 to 137 then back to 136.
    for (multiplier = 100; multiplier >= 1; multiplier /= 10)
      {
      // Resetting cumul guarantees the while body runs at least once in each pass.
      cumul = 0.0;
      // The test uses <= so the loop stops only once power strictly exceeds the target.
      // readySample keeps the target below 1.0; at 1.0 or above this condition could stay true,
      // since a tail probability does not exceed 1.
      while (cumul <= power)
        {
        nTry += multiplier;
        // Noncentrality grows linearly with N: for w = 0.3 and N = 100, lambda = 100 × 0.09 = 9.
        lambda = nTry * Math.pow(effect,2);
        cumul = 1.0 - new NonCentralChiSquare(df, lambda).cumulative(critical);
        }

    // back up one step and begin again with a smaller multiplier

      nTry -= multiplier;
      }

    // After the last pass nTry is one below the first N whose power exceeded the target, so adding
    // 1 returns that N (136 becomes 137 in the example above).
    nTry++;     // To enhance accuracy, we will always get at least as much power as requested

    return (nTry);
    }

  /**
   * Computation of chi-squared issues<BR CLEAR="l">
   */

  private void getResults()
    {
    double problem1 = 0.0;
    double problem2 = 0.0;
    double problem3 = 0.0;
    double problem4 = 0.0;
    // All four inputs are read regardless of mode, and each is interpreted according to the
    // selected mode below.
    double chiSq = text1.getDouble();
    double df = text2.getDouble();
    double overallN = text3.getDouble();
    double alpha = text4.getDouble();
    // Built from df before any validation, but it is used only after the matching ready* check has
    // confirmed df is at least 1.
    ChiSquare chiDist = new ChiSquare(df);

    // The toggle group keeps exactly one button selected, so only one of these branches does any
    // work.
    if (doSig.isSelected())
      {
      if (readySig(chiSq,df) == true)
        {
        // Upper-tail probability: one minus the CDF at the entered value, shown to five decimals.
        problem1 = 1.0 - chiDist.cumulative(chiSq);
        text4.setText(String.format("%1.5f",problem1));
        text4.setStyle(outStyle);
        }
      }
    if (doCrit.isSelected())
      {
      if (readyCrit(chiSq,df) == true)
        {
        // chiSq holds alpha in this mode, so this is the upper-alpha point; alpha 0.05 with df 1
        // gives quantile(0.95), shown as 3.84146.
        problem1 = chiDist.quantile(1.0 - chiSq);
        text4.setText(String.format("%1.5f",problem1));
        text4.setStyle(outStyle);
        }
      }
    if (doPow.isSelected())
      {
      if (readyPower(chiSq,df,overallN,alpha) == true)
        {
       // lambda = w²·N; with w 0.5 and N 40 it is 0.25 × 40 = 10.
       double lambda = Math.pow(chiSq,2) * overallN;
        // Power is the chance the noncentral statistic exceeds the central critical value at 1 −
        // alpha.
        problem1 = 1.0 - new NonCentralChiSquare(df, lambda).cumulative(chiDist.quantile(1.0 - alpha));
        text5.setText(String.format("%1.5f",problem1));
        text5.setStyle(outStyle);
        }
      }
    if (doSamp.isSelected())
      {
      // In this mode overallN actually holds the desired power typed into text3, which readySample
      // and sampleSize take as their power argument.
      if (readySample(chiSq,df,overallN,alpha) == true)
        {
        int requiredN = sampleSize(chiSq,df,overallN,alpha);
        text5.setText(String.valueOf(requiredN));
        text5.setStyle(outStyle);
        }
      }
    }
  }
