/*
 * Fits a least-squares regression with an intercept by solving the normal equations with Jama,
 * then stores the sums of squares that the getters return. matrixOps must be called before any
 * getter.
 */
package org.jalsanor.Statistics;

import java.util.ArrayList;

import Jama.Matrix;

class ComputeReg {

    private double SSTotal;

    private double SSReg;

    private double SSErr;

    public void matrixOps(ArrayList<String> depData, ArrayList<String>[] indVars) {
        int obs = depData.size();
        int vars = indVars.length;
        BiVarStats BVStats = new BiVarStats();
        // A has a leading column of ones for the intercept; each indVars list needs at least obs
        // entries.
        Matrix A = new Matrix(obs, vars + 1);
        Matrix Y = new Matrix(obs, 1);
        for (int r = 0; r < obs; ++r) {
            Y.set(r, 0, UniStat.getDouble(depData.get(r)));
            A.set(r, 0, 1.0);
            for (int c = 0; c < vars; ++c) {
                A.set(r, c + 1, UniStat.getDouble(indVars[c].get(r)));
            }
        }
        Matrix AT = A.transpose();
        Matrix ATA = AT.times(A);
        Matrix ATAI = ATA.inverse();
        Matrix Beta = ATAI.times(AT.times(Y));
        Matrix finalAns = (Beta.transpose()).times(AT.times(Y));
        SSTotal = UniStat.SS(depData);
        // Regression sum of squares: b'A'Y minus the correction term (sum Y)^2 / n
        SSReg = finalAns.get(0, 0) - (Math.pow(UniStat.Sum(depData), 2.0) / obs);
    }

    public double getSSTotal() {
        return SSTotal;
    }

    public double getSSReg() {
        return SSReg;
    }

    /**
     * Derived on each call as total minus regression rather than read from the SSErr field.
     */
    public double getSSErr() {
        return SSTotal - SSReg;
    }
}
