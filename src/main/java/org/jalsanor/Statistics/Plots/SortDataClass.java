package org.jalsanor.Statistics.Plots;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * A class designed to allow the group names and data to be sorted
 * in an ordered set.  Needed for boxplots, etc.
 */
class SortDataClass {
	private ArrayList<String> scores;
	private final String groupName;
	private int groupNum;

	/**
	 * Orders groups by String.compareTo, which is case-sensitive and character by character. For
	 * example, "B" sorts before "a" and "10" before "9".
	 */
	public static Comparator<SortDataClass> compareStringKey1 =
			(SortDataClass s1, SortDataClass s2) ->
		s1.getGroupName().compareTo(s2.getGroupName());

	/**
	 * Constructor
	 * 
	 * @param data  The data for the Strings
	 * @param group Group Name
	 * @param num   Group number
	 */

	public SortDataClass(ArrayList data, String group, int num) {
		// Keeps the caller's list rather than a copy, so setScores writes into that same list.
		scores = data;
		groupName = group;
		groupNum = num;
	}

	/**
	 *
	 * @return  Group Name
	 */
	public String getGroupName() {
		return groupName;
	}
	
	/**
	 *
	 * @return  The group number
	 */
	public int getGroupNum() {
		return groupNum;
	}

	/**
	 *
	 * @return  The scores for the group.
	 */
	public ArrayList getScores() {
		return scores;
	}

	/**
	 * Set group number
	 * 
	 * @param n New number.
	 */
	public void setGroupNum(int n) {
		groupNum = n;
	}

	/**
	 * Set a new score.
	 * 
	 * @param ix Index
	 * @param val New value.
	 */
	public void setScores(int ix, String val) {
		scores.set(ix, val);
	}
}
