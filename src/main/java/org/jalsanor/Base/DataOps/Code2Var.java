/*
 * Builds coded predictor columns for two categorical variables of equal length: Code1Var codes
 * each variable separately, and the results are joined with every product of an A code and a B
 * code. Callers run createCodes first, then read the column array, the group counts and the
 * equal-n flag it stores.
 */
package org.jalsanor.Base.DataOps;

import java.util.ArrayList;

import org.jalsanor.Statistics.UniStat;

public class Code2Var {

    // data variables
    private int numA;
    private int numB;
    private int n1, n2;     // check that they are the same values
    private boolean equalN;             // TRUE if all groups have same n

    private ArrayList<String>[] iv;            // indicator variables

    public Code2Var() {
    }

    public ArrayList<String>[] getIVs() {
        return iv;
    }

    public int getNumA() {
        return numA;
    }

    public int getNumB() {
        return numB;
    }

    public boolean getEqualN() {
        return equalN;
    }

    // =========================================================================

    public void createCodes(ArrayList<String> listA, ArrayList<String> listB,
                            int codeType) {

        String pattern = "%1.0f";
        // Type 2 keeps five decimals in interaction products, while other types are written with
        // none, so a product such as -1 * 1 becomes "-1".
        if (codeType == 2) pattern = "%1.5f";

        n1 = listA.size();
        n2 = listB.size();
        // Unequal lengths leave numA, numB, equalN and iv untouched, so on a fresh instance getIVs
        // stays null, which is how callers detect it.
        if (n1 != n2) {
            System.out.println("oops... IVs don't match!");
            return;
        }

        // set coded A variables and coded B variables
        Code1Var cA = new Code1Var();
        cA.createCodes(listA, codeType);
        numA = cA.getNumGroups();
        boolean eqA = cA.getEqualN();

        Code1Var cB = new Code1Var();
        cB.createCodes(listB, codeType);
        numB = cB.getNumGroups();
        boolean eqB = cB.getEqualN();

        equalN = eqA && eqB;

        // load all the data variables into a single ArrayList
        iv = new ArrayList[(numA - 1) + (numB - 1) + (numA - 1) * (numB - 1)];
        // The array holds numA-1 A codes, numB-1 B codes and their products, so 3 A groups and 2 B
        // groups give 2 + 1 + 2 = 5 columns.
        int count = 0;
        for (int i = 0; i < numA - 1; i++) {
            iv[count] = new ArrayList<>(cA.getIVs()[i]);
            count++;
        }
        for (int i = 0; i < numB - 1; i++) {
            iv[count] = new ArrayList<>(cB.getIVs()[i]);
            count++;
        }
        // interaction terms: products of the A and B codes
        for (int i = 0; i < numA - 1; i++) {
            for (int j = 0; j < numB - 1; j++) {
                iv[count] = new ArrayList<>();
                for (int k = 0; k < n1; k++) {
                    // B code j sits at index numA-1+j because the A codes fill the first numA-1
                    // slots, and a "." in either factor makes the product missing.
                    if (iv[i].get(k).equals(".") || iv[numA - 1 + j].get(k).equals(".")) {
                        iv[count].add(".");     // missing in either coded variable
                        continue;
                    }
                    double val = UniStat.getDouble(iv[i].get(k)) * UniStat.getDouble(iv[numA - 1 + j].get(k));
                    String str = String.format(pattern, val);
                    iv[count].add(str);
                }
                count++;
            }
        }
    }
}
