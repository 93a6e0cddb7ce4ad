package org.jalsanor.Statistics.PermutationTests;

import java.math.BigInteger;

/*
 * The number of ways to split n things into k groups of the given sizes
 */

public class NumCombinations {
	
	/**
	 * Returns n! / (k_list[0]! × … × k_list[k-1]!); each division is exact only if the sizes sum
	 * to at most n. Example: n=4, sizes {2,2} gives 24/2/2 = 6.
	 */
	public BigInteger nCombxx( int n, int k, int[] k_list ){
		BigInteger numCombinations = BigInteger.ONE;
		for (int i=1; i<=n; i++) numCombinations = numCombinations.multiply(new BigInteger(Integer.toString(i)));
		for (int i=0; i<k; i++)
			for (int j=1; j<=k_list[i]; j++) numCombinations = numCombinations.divide(new BigInteger(Integer.toString(j)));
		return numCombinations;
	}

}
