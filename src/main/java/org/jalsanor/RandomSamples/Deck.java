/*
 * Classifies five-card poker hands from a 52-card deck and tallies how many fall into each of ten
 * categories. A hand is copied into the shared hand array, either from a shuffled deck in
 * countRandHands or from each index set a CombinationGenerator returns in coutAllHands.
 * countSuits, countStrings and countGroups then fill shared fields that the is* tests read. They
 * must run in that order, because countGroups and the ace checks rely on the hand being left
 * sorted by value. Cards are ordered through their pos field, reused as the sort key for
 * shuffling, suits and values.
 */
package org.jalsanor.RandomSamples;

import java.util.Arrays;
import java.util.Random;

import org.jalsanor.Statistics.PermutationTests.CombinationGenerator;

public class Deck {
  /**
   * Deck in suit-major order after initDeck; shuffleCards reorders it in place.
   */
  card [] cards = new card[52];
  /**
   * Five reusable card objects; each hand is copied in field by field, and the count methods
   * re-sort this array.
   */
  card [] hand = new card[5];

  /**
   * Per-hand statistics: numGroups counts distinct values, numSuits distinct suits, numStrings
   * runs of consecutive values, maxGroup the largest number of equal values.
   */
  int numGroups  = 0;
  int minGroup   = 0;
  int maxGroup   = 0;
  int numSuits   = 0;
  int numStrings = 0;

  /**
   * Category tallies; each hand adds to exactly one, chosen by the first matching test in the
   * else-if chain.
   */
  long  numHighCard      =0;
  long  numOnePair       =0;
  long  numTwoPair       =0;
  long  numThreeKind     =0;
  long  numFourKind      =0;
  long  numFlush         =0;
  long  numStraight      =0;
  long  numFullHouse     =0;
  long  numStraightFlush =0;
  long  numRoyalFlush    =0;

  /**
   * Deals totalHands hands, ten non-overlapping hands per shuffle from the first 50 cards. numT
   * rounds up, so totalHands 23 gives numT 3, and the inner guard deals 10, 10 and then 3 hands.
   */
  public void countRandHands( long totalHands){
    numHighCard      =0;
    numOnePair       =0;
    numTwoPair       =0;
    numThreeKind     =0;
    numFourKind      =0;
    numFlush         =0;
    numStraight      =0;
    numFullHouse     =0;
    numStraightFlush =0;
    numRoyalFlush    =0;

    initDeck   ( );
    initHand   ( );
    long numT = (totalHands+9)/10;
    int numH = 0;
    int startHand = 0;
    for (int i=0; i<numT; i++){
      shuffleCards();
      startHand = 0;
      for (int j=0; j<10 && i*10+j<totalHands; j++){
        getHand( startHand );
        countSuits();
        countStrings();
        countGroups();
        // Order matters: royal and straight flushes also pass isStraight and isFlush, so they are
        // tested first, and high card is whatever is left when no other test matches.
        if (isRoyalFlush()){       numRoyalFlush +=1;}
        else if (isStraightFlush()){  numStraightFlush +=1; }
        else if (isFullHouse()){ numFullHouse+=1;  }
        else if (isStraight()){numStraight +=1; }
        else if (isFlush()){numFlush +=1; }
        else if (isFourKind()){numFourKind+=1; }
        else if (isThreeKind()){numThreeKind+=1; }
        else if (isTwoPair()){numTwoPair +=1;}
        else if (isOnePair()){numOnePair +=1; }
        else numHighCard +=1;

        startHand +=5;
      }
    }
  }
  /**
   * Same tally as countRandHands, but over each 5-of-52 index set the generator returns, read from
   * the unshuffled deck, so no shuffle is needed.
   */
  public void coutAllHands( ){
    numHighCard      =0;
    numOnePair       =0;
    numTwoPair       =0;
    numThreeKind     =0;
    numFourKind      =0;
    numFlush         =0;
    numStraight      =0;
    numFullHouse     =0;
    numStraightFlush =0;
    numRoyalFlush    =0;

    initDeck();
    initHand();
    CombinationGenerator combinations = new CombinationGenerator (52, 5);
    int [] indices = new int [5];
    while (combinations.hasMore ()) {
      indices = combinations.getNext ();
      for (int i=0; i<5; i++){
        hand[i].suit = cards[indices[i]].suit;
        hand[i].value= cards[indices[i]].value;
        hand[i].pos  = i;
      }

      countSuits();
      countStrings();
      countGroups();
      if (isRoyalFlush()){ numRoyalFlush +=1;}
      else if (isStraightFlush()){  numStraightFlush +=1; }
      else if (isFullHouse()){numFullHouse+=1;}
      else if (isStraight()){numStraight +=1; }
      else if (isFlush()){numFlush +=1; }
      else if (isFourKind()){numFourKind+=1; }
      else if (isThreeKind()){numThreeKind+=1; }
      else if (isTwoPair()){numTwoPair +=1;}
      else if (isOnePair()){numOnePair +=1; }
      else numHighCard +=1;
    }
  }

  public void initDeck(){
    int n = 0;
    for (int i=0; i<4; i++){
      for (int j=0; j<13; j++){
        // Suit i runs 0..3 and value j 0..12, so cards[n] has suit n/13 and value n%13.
        cards[n] = new card(i,j,0.0);
        n++;
      }
    }
  }

  public void listDeck(){
    for (int i=0; i<52; i++){
      System.out.println(cards [i].suit +"  "+cards[i].value +"  "+cards[i].pos);
    }
  }

  public void initHand(){
    for (int i=0; i<5; i++){
      hand[i]=new card(-1,-1,0.0);
    }
  }

  /**
   * Gives each card a random key and sorts by it, putting the deck in random order.
   */
  public void shuffleCards(){
    Random random=new Random();
    double aRand;

    for (int i=0; i<52; i++){
      aRand =random.nextDouble();
      cards[i].pos=aRand;
    }
    Arrays.sort(cards);
  }

  public void getHand ( int start ){
    for (int i=0; i<5; i++){
      hand[i].suit = cards[start+i].suit;
      hand[i].value= cards[start+i].value;
      // pos is set to the hand slot here; the count methods overwrite it with their own sort key.
      hand[i].pos  = i;
    }
  }

  public void listHand(){
    for (int i=0; i<5; i++){
      System.out.println( i+":  " +hand[i].suit +"  "+hand[i].value);
    }
  }

  private void countSuits (){
    int ss=1;
    numSuits=0;

    //sort by suit
    for (int i=0; i<5; i++){
      // Copying suit into pos makes the sort group the hand by suit, so the number of distinct
      // suits is one plus the number of changes between neighbours.
      hand[i].pos = hand[i].suit;
    }
    Arrays.sort(hand);

    // count em up
    for (int i=1; i<5; i++){
      if ( hand[i].suit != hand[i-1].suit){
        ss ++;
      }
    }
    numSuits=ss;
  }

  /**
   * After this sort the hand stays ordered by value, which countGroups, isStraight and
   * isRoyalFlush read. numStrings is 1 only for five consecutive distinct values, since a gap or a
   * repeated value starts a new run; for example 0,9,10,11,12 gives 2.
   */
  private void countStrings(){
    int ss=1;

    //sort by value
    for (int i=0; i<5; i++){
      hand[i].pos = hand[i].value;
    }
    Arrays.sort(hand);

    // count em up
    for (int i=1; i<5; i++){
      if ( hand[i].value != hand[i-1].value+1){
        ss ++;
      }
    }
    numStrings=ss;
  }

  /**
   * Counts runs of equal values in the value-sorted hand. For example 3,3,3,7,7 gives numGroups 2
   * and maxGroup 3 (full house), and 3,3,7,7,9 gives 3 and 2 (two pair).
   */
  private void countGroups(){

    int ss=1;
    int count = 1;
    maxGroup = -1;
    minGroup = 5;

    // count em up
    for (int i=1; i<5; i++){
      if ( hand[i].value != hand[i-1].value){
        ss ++; //new group found
        count = 1;   //reset counter
      }
      else{
        count ++;  //another of the same
      }
      //track the largest and smallest group size
      if (count > maxGroup) maxGroup = count;
      if (count < minGroup) minGroup = count;
    }
    numGroups=ss;
  }

  private boolean isFlush(){
    boolean yes = false;
    if (numSuits == 1) yes = true;
    return yes;
  }

  private boolean isStraight(){
    boolean yes = false;
    if (numStrings ==1) yes = true;
    // In a value-sorted hand, 0 then 9 with exactly two runs can only be 0,9,10,11,12.
    if (hand[0].value == 0 && hand[1].value ==9 && numStrings == 2) yes = true;  //Handles aces high and aces low
    return yes;
  }

  private boolean isStraightFlush(){
    boolean yes = false;
    // A low straight flush with values 0 to 4 counts here, while 0,9..12 in one suit has
    // numStrings 2 and is counted as royal.
    if (numSuits ==1 && numStrings ==1) yes = true;
    return yes;
  }

  private boolean isRoyalFlush(){
    boolean yes = false;
    if (hand[0].value == 0 && hand[1].value ==9 && numStrings == 2 && numSuits==1) yes = true;  //Handles aces high only
    return yes;
  }

  private boolean isHighCard(){
    boolean yes = false;
    if (numGroups == 5) yes = true;
    return yes;
  }

  private boolean isOnePair(){
    boolean yes = false;
    if (numGroups == 4) yes = true;
    return yes;
  }

  private boolean isTwoPair(){
    boolean yes = false;
    // Three groups split as either 2,2,1 or 3,1,1, so maxGroup separates two pair from three of a
    // kind.
    if (numGroups == 3 && maxGroup == 2   ) yes = true;
    return yes;
  }

  private boolean isThreeKind(){
    boolean yes = false;
    if (numGroups == 3 && maxGroup == 3   ) yes = true;
    return yes;
  }

  private boolean isFourKind(){
    boolean yes = false;
    // Two groups split as either 4,1 or 3,2, so maxGroup separates four of a kind from a full
    // house.
    if (numGroups == 2 && maxGroup == 4   ) yes = true;
    return yes;
  }

  private boolean isFullHouse(){
    boolean yes = false;
    if (numGroups == 2 && maxGroup == 3   ) yes = true;
    return yes;
  }

  /**
   * Ordered only by pos, so every sort here orders on whichever key was last copied into pos;
   * equal keys compare as 0, and Arrays.sort keeps their earlier order.
   */
  class card implements Comparable {
    int suit;
    int value;
    double pos;

    public card (int inSuit, int inValue, double inPos){
      suit = inSuit;
      value = inValue;
      pos = inPos;
    }

    @Override
    public int compareTo(Object o) {
      card p = (card)o;
      if (pos < p.pos) {return -1;}
      else if (pos > p.pos) {return 1;}
      else {return 0;}
    }
  }   // end of card class
}
