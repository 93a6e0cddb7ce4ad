package org.jalsanor.Base.DataOps;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Turns one categorical column into numGroups - 1 coded columns. The group that sorts last is the
 * reference group and never gets a column of its own.
 */
public class Code1Var {

    // data variables
    private int n;                      // number of observations
    private int numGroups;              // number of groups
    private boolean equalN;             // TRUE if all groups have same n
    private int[] nn;                   // size of each group
    private ArrayList<String> indicatorVar;    // list with values for each observation
    private ArrayList<String> groupName;       // list of group names (levels)
    private ArrayList<String>[] iv;            // indicator variables

    public Code1Var() {
    }

    public ArrayList<String>[] getIVs() {
        return iv;
    }

    public int getNumGroups() {
        return numGroups;
    }

    public boolean getEqualN() {
        return equalN;
    }


    /**
     * codeType 2 gives effect codes, 3 gives contrast codes, and any other value gives dummy
     * codes. Empty strings count as missing and put "." in every column.
     */
    public void createCodes(ArrayList<String> listA, int codeType) {

        indicatorVar = new ArrayList<String>(listA);
        n = indicatorVar.size();

        findVals();              // find group names / count groups /

        nn = new int[numGroups];
        for (int i = 0; i < numGroups; i++) nn[i] = 0;

        iv = new ArrayList[numGroups - 1];
        for (int i = 0; i < numGroups - 1; i++) iv[i] = new ArrayList<>();

        double val_place = 1.0;
        double val_off = 0.0;
        double val_last = 0.0;
        String pattern = "%1.0f";
        if (codeType == 2) {                    // simple effect coding
            // With 4 groups, val_off = -0.25 and val_place = 0.75, printed as "-0.25000" and
            // "0.75000".
            val_off = 1.0 / (double) numGroups * (-1.0);
            val_place = 1.0 + val_off;
            val_last = val_off;
            pattern = "%1.5f";
        }
        if (codeType == 3) {                    // contrast coding
            val_last = -1.0;
            val_place = 1.0;
            val_off = 0.;
        }

        for (int i = 0; i < n; i++) {
            // missing values belong to no group
            if (!indicatorVar.get(i).equals("")) nn[groupNum(indicatorVar.get(i))]++;

            for (int k = 0; k < numGroups - 1; k++) {
                // The reference-group test must come first, so that row gets val_last in every
                // column.
                if (groupNum(indicatorVar.get(i)) == numGroups - 1) {
                    iv[k].add(String.format(pattern, val_last));
                }
                else if (groupNum(indicatorVar.get(i)) == k) {
                    iv[k].add(String.format(pattern, val_place));
                }
                else if (indicatorVar.get(i).equals(""))
                    iv[k].add(".");
                else iv[k].add(String.format(pattern, val_off));
            }
        }

        // ==== check for equal n
        int count = nn[0];
        equalN = true;
        // Missing values are never counted, so equalN compares only the non-missing group sizes.
        for (int i = 1; i < numGroups; i++) {
            if (nn[i - 1] != nn[i]) equalN = false;
        }
    }

    /**
     * Returns the index of temp among the sorted group names, or -1 when nothing matches, as for a
     * missing value.
     */
    private int groupNum(String temp) {
        int val = -1;
        for (int i = 0; i < numGroups; i++) {
            if (groupName.get(i).equals(temp))
                val = i;
        }
        return val;
    }

    private void findVals() {
        // get group values by putting into small array and then sorting
        numGroups = 1;
        int count = 0;
        String[] temp = new String[indicatorVar.size()];  // set to include missing
        for (int i = 0; i < indicatorVar.size(); i++) {
            if (!indicatorVar.get(i).equals("")) {
                temp[count] = indicatorVar.get(i);
                count++;
            }
        }
        // Strings sort by natural String order, so "10" comes before "2" and the reference is the
        // largest value in that order.
        Arrays.sort(temp, 0, count);
        groupName = new ArrayList<String>();
        // If every value is missing, count is 0, the only group name is null and no columns are
        // made. An empty list makes temp[0] throw.
        groupName.add(temp[0]);
        for (int i = 1; i < count; i++) {
            if (!temp[i].equals(temp[i - 1])) {
                numGroups++;
                groupName.add(temp[i]);
            }
        }
    }
}
