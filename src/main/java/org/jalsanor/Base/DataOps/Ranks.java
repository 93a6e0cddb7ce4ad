package org.jalsanor.Base.DataOps;

import java.util.Comparator;

/**
 * Stores Data needed to rank it
 *
 */
class Ranks{
    private int group;      //0 or 1
    private int ref;        //the input position
    /**
     * compareX orders only by this field through Double.compareTo, so NaN sorts after every number
     * and -0.0 sorts before 0.0.
     */
    private double score;   //the score value
    /**
     * Held as a double so a rank can be fractional, and setRank can change it after construction.
     */
    private double rank;    //the rank value

    /**
     *
     * @param group The group the score belongs to, 0 or 1
     * @param ref A reference back to the scores position in the dataset
     * @param score The value of the score
     * @param rank The current rank assigned to the score
     */
    public Ranks(int group, int ref, double score, double rank){
        // Values are stored as given; group is not range checked here.
        this.group = group; this.ref = ref; this.score = score; this.rank = rank;
    }       //constructor

    /**
     * Get group number
     * @return the group (0 or 1)
     */
    public int getGroup(){return group;}

    /**
     * Get reference number
     * @return the ref back to the score
     */
    public int getRef(){return ref;}

    /**
     * Get the score
     * @return the score (value)
     */
    public double getScore(){return score;}

    /**
     * Get the rank
     * @return the rank (value)
     */
    public double getRank(){return rank;}

    /**
     * Set the rank
     * @param rank The value to set the rank to
     */
    public void setRank(double rank){this.rank = rank;}

    /**
     * Coparator function (x compared to y)
     */
    public static Comparator<Ranks> compareX  = (x,y) -> Double.valueOf(x.getScore()).compareTo(y.getScore());

    @Override
    public String toString(){
        String out = "[ group = "+group+", ref = " + ref + ", score = " + score + ", rank = " + rank + "]";
        return out;
    }
}   //Ranks
