/*
 * Opens a JavaFX window that tallies five-card poker hands by category and shows each tally next
 * to its share of all hands dealt. runCardCounter builds the form and wires its controls. Its
 * button calls getHands, which reads the hand count from the text field and has a fresh Deck
 * either deal random hands or walk every five-card combination. getHands then writes "count /
 * fraction" into the ten result fields. The controls are instance fields so getHands can reach
 * those created by the latest runCardCounter call, which must run first.
 */
package org.jalsanor.RandomSamples;

import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.StatsHomework;

public class CardCounter {
  /**
   * Hand count to deal; getHands parses it, and the all-hands checkbox overwrites and locks it.
   */
  TextField ssText;
  TextField highCardText;
  TextField onePairText;
  TextField twoPairText;
  TextField threeKindText;
  TextField straightText;
  TextField flushText;
  TextField fullHouseText;
  TextField fourKindText;
  TextField straightFlushText;
  TextField royalFlushText;
  /**
   * When checked, getHands enumerates every combination instead of dealing random hands.
   */
  CheckBox allPossible;


  /**
   * Builds a new Stage on each call, so every call opens another window and repoints the fields at
   * that window's controls.
   */
  public void runCardCounter() {
    VBox parent = new VBox(10);

    Label dialogLabel = new Label("The Card Counter -- Straight Poker");
    dialogLabel.getStyleClass().add("dialogTitle");
    parent.getChildren().add(dialogLabel);

    Label howMany = new Label("Number of hands to deal:");
    Label tmpLabel = new Label(" ");
    allPossible= new CheckBox("Deal all possible hands");
    Label highCard = new Label("High Card:");
    Label onePair = new Label("One Pair:");
    Label twoPair = new Label("Two Pair:");
    Label threeKind = new Label("Three of a Kind:");
    Label straights = new Label("Straight:");
    Label flushes= new Label("Flush:");
    Label full = new Label("Full House:");
    Label four = new Label("Four of a Kind:");
    Label straightFlush = new Label("Straight Flush:");
    Label royalFlush = new Label("Royal Flush:");

    ssText = new TextField("100000");

    Label tmpLabel2 = new Label(" ");

    highCardText = new TextField();
    onePairText = new TextField();
    twoPairText = new TextField();
    threeKindText = new TextField();
    straightText = new TextField();
    flushText = new TextField();
    fullHouseText = new TextField();
    fourKindText = new TextField();
    straightFlushText = new TextField();
    royalFlushText = new TextField();


    GridPane gridpane = new GridPane();
    gridpane.setHgap(10);
    gridpane.setVgap(5);
    // Row counter: a label and its field share a row, and the post-increment on the field moves to
    // the next row; the two blank labels form a spacer row before the results.
    int irow = 0;
    gridpane.add(howMany, 0, irow);
    gridpane.add(ssText, 1, irow++);
    gridpane.add(allPossible,1,irow++);
    gridpane.add(tmpLabel,0,irow);
    gridpane.add(tmpLabel2,1,irow++);

    gridpane.add(highCard,0,irow);
    gridpane.add(highCardText,1,irow++);

    gridpane.add(onePair,0,irow);
    gridpane.add(onePairText,1,irow++);

    gridpane.add(twoPair,0,irow);
    gridpane.add(twoPairText,1,irow++);

    gridpane.add(threeKind,0,irow);
    gridpane.add(threeKindText,1,irow++);

    gridpane.add(straights,0,irow);
    gridpane.add(straightText,1,irow++);

    gridpane.add(flushes,0,irow);
    gridpane.add(flushText,1,irow++);

    gridpane.add(full,0,irow);
    gridpane.add(fullHouseText,1,irow++);

    gridpane.add(four,0,irow);
    gridpane.add(fourKindText,1,irow++);

    gridpane.add(straightFlush,0,irow);
    gridpane.add(straightFlushText,1,irow++);

    gridpane.add(royalFlush,0,irow);
    gridpane.add(royalFlushText,1,irow++);

    gridpane.setHgap(10);
    gridpane.setPadding(new Insets(0,10,0,10));
    parent.getChildren().add(gridpane);
    parent.setAlignment(Pos.CENTER);

    Button button = new Button( "Let's Deal Some Cards!" );
    parent.getChildren().add(button);
    parent.setPadding(new Insets(10,10,10,10));

    Scene scene = new Scene(parent);
    // The stylesheet is looked up relative to StatsHomework's package, not this class's, and
    // toExternalForm gives the URL string that Scene stylesheets take.
    String cssPath = StatsHomework.class.getResource("DataDialog.css").toExternalForm();
    scene.getStylesheets().add(cssPath);
    Stage sstage = new Stage();
    sstage.setScene(scene);
    sstage.show();
    // Focus is requested after show, once the field is part of a displayed scene.
    ssText.requestFocus();

    button.setOnAction( ( ActionEvent ae ) -> {
      getHands();
    } );
    // 2598960 is the number of ways to choose 5 cards from 52, so with the box locked to it the
    // fractions come out as exact probabilities; unchecking restores the default sample size and
    // unlocks the box.
    allPossible.setOnAction( (ActionEvent ae) ->{
      if(allPossible.isSelected() ){
        ssText.setText("2598960");
        ssText.setDisable(true);
      }else {
        ssText.setText("100000");
        ssText.setDisable(false);
      }
    } );

  }

  /**
   * Reads the hand count, clears the previous results, runs a new tally and fills each result
   * field. A value such as "1.5e5" parses as a Double and truncates to 150000; an empty or
   * non-numeric box leaves numHands at 0.
   */
  private void getHands() {
    Double tmpDouble = 0.0;
    int numHands = 0;
    try {
      tmpDouble= Double.valueOf( ssText.getText());
      numHands= (int)tmpDouble.doubleValue();
    } catch (NumberFormatException nfe){
      // here if there is no number in the box
    }
    highCardText.setText("");
    onePairText.setText("");
    twoPairText.setText("");
    threeKindText.setText("");
    straightText.setText("");
    flushText.setText("");
    fullHouseText.setText("");
    fourKindText.setText("");
    straightFlushText.setText("");
    royalFlushText.setText("");

    // A new Deck starts every run, and both counting methods also zero the tallies themselves.
    Deck cardDeckA= new Deck();

    // In all-hands mode numHands still comes from the locked box, so it equals the combination
    // count used below as the divisor.
    if(allPossible.isSelected()){
      cardDeckA.coutAllHands();
    }else {
      cardDeckA.countRandHands(numHands);
    }
    String valueStr="";

    double highCard;
    highCard=cardDeckA.numHighCard;
    double i_onePair=cardDeckA.numOnePair;
    double i_twoPair=cardDeckA.numTwoPair;
    double i_threeKind=cardDeckA.numThreeKind;
    double i_flush=cardDeckA.numFlush;
    double i_straight=cardDeckA.numStraight;
    double i_fullHouse=cardDeckA.numFullHouse;
    double i_fourKind=cardDeckA.numFourKind;
    double i_straightFlush=cardDeckA.numStraightFlush;
    double i_royalFlush=cardDeckA.numRoyalFlush;

    // Every ratio divides by the requested count, not by a sum of the tallies; with 0 hands each
    // ratio is 0/0.0, which double division yields as NaN.
    double totalHands = (double)numHands;

    //highCard
    highCard=highCard/totalHands;
    // Shows the count without decimals and the fraction to seven places, e.g. 50123 high-card
    // hands out of 100000 gives "50123 / 0.5012300".
    valueStr = String.format("%1.0f / %1.7f",(double)cardDeckA.numHighCard, highCard);
    highCardText.setText(valueStr);
    //onePair
    i_onePair = i_onePair/totalHands;
    valueStr = String.format("%1.0f / %1.7f",(double)cardDeckA.numOnePair, i_onePair);
    onePairText.setText(valueStr);
    //twoPair
    i_twoPair = i_twoPair/totalHands;
    valueStr = String.format("%1.0f / %1.7f",(double)cardDeckA.numTwoPair, i_twoPair);
    twoPairText.setText(valueStr);
    //threeKind
    i_threeKind = i_threeKind/totalHands;
    valueStr = String.format("%1.0f / %1.7f",(double)cardDeckA.numThreeKind, i_threeKind);
    threeKindText.setText(valueStr);
    //straight
    i_straight = i_straight/totalHands;
    valueStr = String.format("%1.0f / %1.7f",(double)cardDeckA.numStraight, i_straight);
    straightText.setText(valueStr);
    //flush
    i_flush = i_flush/totalHands;
    valueStr = String.format("%1.0f / %1.7f",(double)cardDeckA.numFlush, i_flush);
    flushText.setText(valueStr);
    //fullhouse
    i_fullHouse = i_fullHouse/totalHands;
    valueStr = String.format("%1.0f / %1.7f",(double)cardDeckA.numFullHouse, i_fullHouse);
    fullHouseText.setText(valueStr);
    //four
    i_fourKind = i_fourKind/totalHands;
    valueStr = String.format("%1.0f / %1.7f",(double)cardDeckA.numFourKind, i_fourKind);
    fourKindText.setText(valueStr);
    //straightFlush
    i_straightFlush = i_straightFlush/totalHands;
    valueStr = String.format("%1.0f / %1.7f",(double)cardDeckA.numStraightFlush, i_straightFlush);
    straightFlushText.setText(valueStr);
    //royalFlush
    i_royalFlush = i_royalFlush/totalHands;
    valueStr = String.format("%1.0f / %1.7f",(double)cardDeckA.numRoyalFlush, i_royalFlush);
    royalFlushText.setText(valueStr);
  }

}
