/*
 * Holds one row's text values with a text key and a numeric key, and provides comparators ordering
 * such rows by either key, ascending or descending.
 */
package org.jalsanor.Base.DataOps;

import java.util.ArrayList;
import java.util.Comparator;

class SortDataClass {
    private final ArrayList<String> scores;
    private final String stringKey;
    private final double doubleKey;
    
    // Comparator objects used to sort the data      
    public static Comparator<SortDataClass> compareStringKey1 = (SortDataClass a, SortDataClass b) -> a.getStringKey().compareTo(b.getStringKey());
    
    /**
     * Descending variants swap operands. Text order follows String.compareTo, so uppercase
     * precedes lowercase and "10" precedes "9".
     */
    public static Comparator<SortDataClass> compareStringKey2 = (SortDataClass a, SortDataClass b) -> {
        String key = a.getStringKey();
        return b.getStringKey().compareTo(key);
    };
    
    /**
     * Double.compareTo puts NaN after every number and -0.0 before 0.0.
     */
    public static Comparator<SortDataClass> compareDoubleKey1 = (SortDataClass a, SortDataClass b) -> ((Double) a.getDoubleKey()).compareTo((Double)b.getDoubleKey());
    
    public static Comparator<SortDataClass> compareDoubleKey2 = (SortDataClass a, SortDataClass b) -> {
        Double key = a.getDoubleKey();
        return ((Double) b.getDoubleKey()).compareTo(key);
    };

    public SortDataClass(ArrayList scores, String stringKey, double doubleKey) {
        this.scores = scores;
        this.stringKey = stringKey;
        this.doubleKey = doubleKey;
    }
    
    public String getStringKey() {return stringKey;}
    public double getDoubleKey() {return doubleKey;}
    public ArrayList getScores() {return scores;}
    
}
