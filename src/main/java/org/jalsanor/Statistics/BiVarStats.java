package org.jalsanor.Statistics;

import java.util.ArrayList;

/**
Defines a class for computing bivariate statistics.  No GUI elements are here.
*/
public class BiVarStats {


    private double SSXY = 0.0;                // Sum of products of x and y deviations

    private double covariance = 0.0;          // Sample covarience

    private double corr = 0.0;                // Pearson product-moment correlation

    private double slope = 0.0;               // Reg. Slope

    private double slopeRTO = 0.0;            // Reg. Slope for Regression Through Origin (RTO)

    private double intercept = 0.0;           // Reg. Intercept

    private double sumXY = 0.0;               // Sum of X * Y product

    private double meanX = 0.0;               // Mean of X

    private double meanY = 0.0;               // Mean of Y

    private double sumX2 = 0.0;               // Sum of squared X data values

    private double sumY2 = 0.0;               // Sum of squared Y data values

    private double SSX = 0.0;                 // Sum of squared deviations for X

    private double SSY = 0.0;                 // Sum of squared deviations for Y

    private double SSErr = 0.0;               // Error sum of squares

    private double SSErrRTO = 0.0;            // Error sum of squares for RTO

    private double varianceX = 0.0;           // Sample variance for X

    private double varianceY = 0.0;           // Sample variance for y

    /**
     * These extreme start values let the first residual replace both. If there are no valid pairs,
     * they are left unchanged.
     */
    private double minResidual = 9.0E15;      // The minimum and maximum residuals

    private double maxResidual = -9.0E15;

    private int nXY = 0;                      // Number of valid (non-missing data) pairs

    private ArrayList<String> predicted;      // Y-values for the predicted line

    private ArrayList<String> residual;       // The residual

    private ArrayList<String> predictedRTO;   // Y-values for the predicted line (RTO = Regression Through Origin)

    private ArrayList<String> residualRTO;    // The residual for RTO

    /**
     * Stored in place of a statistic that is undefined for the data, such as a slope when the X
     * variance is zero. It is also written as text into the predicted and residual lists for rows
     * that were skipped.
     */
    public final double missingData = -9916543.46157441;

    /**
     * These are set by getAvgDiff and then read by getDependentT, so getAvgDiff must run first.
     */
    private double sumDiff;

    private double sumDiff2;

    /**
    Checks a pair of vectors at the given index and returns true if they represent a valid entry.
    An entry is considered invalid if one of the data items is a non numeric value.  The procedure
    that makes this check automatically excludes any pairs with missing data.

    @param variables - A pointer to an array of 2 vectors representing a pair of variables.
    @param n - The index into the pair of vectors (data row number) to check.
    @return True if a valid entry, false if not.
    */
    public boolean validPair(ArrayList<String>[] variables, int n) {
        // Any string Double.valueOf accepts counts as valid, including "NaN" and "Infinity".
        boolean vx = false;
        boolean vy = false;
        try {
            double info = Double.valueOf(variables[0].get(n));
            vx = true;
        }
        catch (NumberFormatException NFE) {}
        if (!vx) {               // If X value not valid no need to check Y, exit now!
            return false;
        }
        try {
            double info = Double.valueOf(variables[1].get(n));
            vy = true;
        }
        catch (NumberFormatException NFE) {}
        return vy;
    }

    /**
    Converts a string to a double.  This version returns a zero if
    the data is not a valid double precision number.  (Note that downstream statistical
    calculations could be messed up by this.)

    @param s - The string to convert to a double.
    @return The corresponding double, or zero if a bad data item.
    */
    public Double getDouble(String s) {
        // The value is returned boxed; unparseable text gives 0.0 plus a console warning.
        double info = 0.0;
        try {
            info = Double.valueOf(s);
        }
        catch (NumberFormatException NFE) {
            System.out.println("Warning!  Bad Data!");
        }
        return info;
    }


    /**
    computeBivar does just that, compute the bivariate statistics and store the results
    in instance variables that can be retrieved by the caller.  It also stores both the
    predicted Y and the residual values to instance variables.  These can also be retrieved
    by the caller.

    @param variables - A pointer to an array of 2 vectors representing a pair of variables.
    */

    public void computeBivar(ArrayList<String>[] variables) {
        // There are three passes because the deviations need the means, and the residuals need the
        // slope and intercept from the second pass.
        int i;
        meanX = 0.0;
        meanY = 0.0;
        nXY = 0;
        for (i = 0; i < variables[0].size(); i++) {
            if (validPair(variables, i)) {
                meanX += getDouble(variables[0].get(i));
                meanY += getDouble(variables[1].get(i));
                nXY++;
            }
        }
        // With no valid pairs nXY is 0, and both means become NaN.
        meanX /= nXY;
        meanY /= nXY;
        sumXY = 0.0;
        sumX2 = 0.0;
        sumY2 = 0.0;
        SSXY = 0.0;
        covariance = 0.0;
        varianceX = 0.0;
        SSX = 0.0;
        SSY = 0.0;
        SSErr = 0.0;
        SSErrRTO = 0.0;
        minResidual = 9.0E15;
        maxResidual = -9.0E15;
        predicted = new ArrayList<String>();
        residual  = new ArrayList<String>();
        predictedRTO = new ArrayList<String>();
        residualRTO  = new ArrayList<String>();
        for (i = 0; i < variables[0].size(); i++) {
            if (validPair(variables, i)) {
                SSX += Math.pow(getDouble(variables[0].get(i)) - meanX, 2.0);
                SSY += Math.pow(getDouble(variables[1].get(i)) - meanY, 2.0);
                SSXY += ((getDouble(variables[0].get(i)) - meanX) * (getDouble(variables[1].get(i)) - meanY));
                sumXY += (getDouble(variables[0].get(i)) * getDouble(variables[1].get(i)));
                sumX2 += Math.pow(getDouble(variables[0].get(i)), 2.0);
                sumY2 += Math.pow(getDouble(variables[1].get(i)), 2.0);
            }
        }
        // These are sample statistics with n - 1 divisors. Example: x = 1,2,3 and y = 2,4,6 give
        // meanX 2, meanY 4, SSX 2, SSXY 4, and varianceX 1.
        varianceX = SSX / (nXY - 1);
        varianceY = SSY / (nXY - 1);
        covariance = SSXY / (nXY - 1);
        // Correlation needs both variances to be nonzero; slope and intercept need only the X
        // variance.
        if ((varianceX == 0.0) || (varianceY == 0.0))  {
            corr = missingData;
        }
        else {
            corr = covariance / Math.sqrt(varianceX * varianceY);
        }
        if (varianceX == 0.0) {
            slope = missingData;
            intercept = missingData;
        }
        else {
            slope = covariance / varianceX;
            intercept = meanY - (slope * meanX);
        }
        if (sumX2 == 0.0) {
            slopeRTO = missingData;
        }
        else {
            // This is the through-origin slope, sum(xy) / sum(x^2). In the example it is 28 / 14 =
            // 2, matching the ordinary slope of 2 with intercept 0.
            slopeRTO = sumXY / sumX2;
        }
        double predY, rDatum;
        double pDatumRTO, rDatumRTO;
        double x, y;
        // Every input row gets one entry in each list, so list indices stay aligned with the data
        // rows. Invalid rows receive missingData.
        for (i = 0; i < variables[0].size(); i++) {
            if (validPair(variables, i)) {
                x = getDouble(variables[0].get(i));
                y = getDouble(variables[1].get(i));
                predY = intercept + (slope * x);
                pDatumRTO = slopeRTO * x;
                rDatum = y - predY;
                rDatumRTO = y - pDatumRTO;
                predicted.add(String.format("%1.6f", predY));
                residual.add(String.format("%1.6f", rDatum));
                predictedRTO.add(String.format("%1.6f", pDatumRTO));
                residualRTO.add(String.format("%1.6f", rDatumRTO));
                SSErr += Math.pow(rDatum, 2.0);
                SSErrRTO += Math.pow(rDatumRTO, 2.0);
                // Only ordinary residuals update min and max; RTO residuals do not.
                if (rDatum < minResidual) {
                    minResidual = rDatum;
                }
                if (rDatum > maxResidual) {
                    maxResidual = rDatum;
                }
            }
            else {
                predicted.add(String.valueOf(missingData));
                residual.add(String.valueOf(missingData));
                predictedRTO.add(String.valueOf(missingData));
                residualRTO.add(String.valueOf(missingData));
            }
        }
    }


    /**
    These are just getter functions for the various bivariate statistics and data.
    They are self explanatory (except getAvgDiff and getDependentT, which are special
    functions for dependent sample T tests, which are also computed here).
    */
    public double getCorr() {
        return corr;
    }

    public double getCovar() {
        return covariance;
    }

    public double getSumXY() {
        return sumXY;
    }

    public double getSSX() {
        return SSX;
    }

    public double getSSY() {
        return SSY;
    }

    public double getSSXY() {
        return SSXY;
    }

    public double getSSErr() {
        return SSErr;
    }

    public double getSSErrRTO() {
        return SSErrRTO;
    }

    public double getSumX2() {
        return sumX2;
    }

    public double getSumY2() {
        return sumY2;
    }

    public double getVarX() {
        return varianceX;
    }

    public int getNXY() {
        return nXY;
    }

    public double getSlope() {
        return slope;
    }

    public double getSlopeRTO() {
        return slopeRTO;
    }

    public double getIntercept() {
        return intercept;
    }

    public double getMeanX() {
        return meanX;
    }

    public double getMeanY() {
        return meanY;
    }

    public double getVarianceX() {
        return varianceX;
    }

    public double getVarianceY() {
        return varianceY;
    }

    public double getMinResidual() {
        return minResidual;
    }

    public double getMaxResidual() {
        return maxResidual;
    }

    public ArrayList<String> getPredicted() {
        return predicted;
    }

    public ArrayList<String> getResiduals() {
        return residual;
    }

    /**
     * This is the mean of x - y over valid pairs. Example: differences 1, 2, 3 give a mean of 2.
     */
    public double getAvgDiff(ArrayList<String>[] variables) {
        int i;
        int sampleSize = 0;
        sumDiff = 0.0;
        sumDiff2 = 0.0;
        for (i = 0; i < variables[0].size(); i++) {
            if (validPair(variables, i)) {
                double diff = getDouble(variables[0].get(i)) - getDouble(variables[1].get(i));
                sumDiff += diff;
                sumDiff2 += (diff * diff);
                sampleSize++;
            }
        }
        double mean = sumDiff / sampleSize;
        return mean;
    }

    public double getDependentT(ArrayList<String>[] variables) {
        double avg = getAvgDiff(variables);
        int n = 0;
        for (int i = 0; i < variables[0].size(); i++) {
            if (validPair(variables, i)) {
                n++;
            }
        }
        // The result is the paired t statistic, mean / (sd / sqrt(n)). The sd comes from (sum d^2
        // - (sum d)^2 / n) / (n - 1). For differences 1, 2, 3: (14 - 12) / 2 = 1, so sd is 1 and t
        // = 2 * sqrt(3) ≈ 3.464.
        double df = avg / Math.sqrt((sumDiff2 - ((sumDiff * sumDiff) / n)) / (n - 1));
        df *= Math.sqrt(n);
        return df;
    }

}
