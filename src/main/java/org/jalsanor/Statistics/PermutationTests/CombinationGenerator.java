package org.jalsanor.Statistics.PermutationTests;

import java.math.BigInteger;

/*
 * 	Combinations generator: all subsets of r out of n items (0..n-1),
 * 	in lexicographic order
 */

public class CombinationGenerator{
	private int a[];
	private int n, r;
	private BigInteger total, numLeft;
	
	public CombinationGenerator( int n, int r ){
		this.n = n;
		this.r = r;
		this.a = new int[this.r];
		// C(n,r) = n! / ( r! (n-r)! )
		this.total = getFactorial(this.n).divide(getFactorial(this.r).multiply(getFactorial(this.n - this.r)));
		this.reset();
	}
	
	public void reset(){
		for (int i=0; i<this.r; i++) this.a[i] = i;
		this.numLeft = this.total;
	}
	
	public BigInteger getTotal(){ return this.total; }
	public boolean hasMore(){ return ( this.numLeft.compareTo(BigInteger.ZERO) == 1 ); }
	
	private static BigInteger getFactorial( int n ){
		BigInteger fact = BigInteger.ONE;
		for (int i=n; i>1; i--) fact = fact.multiply(BigInteger.valueOf(i));
		return fact;
	}
	
	public int[] getNext(){
		if (this.numLeft.equals(this.total)){
			this.numLeft = this.numLeft.subtract(BigInteger.ONE);
			return this.a;
		}
		// Find the rightmost element that can still move up
		int i = this.r - 1;
		while (this.a[i] == this.n - this.r + i) i--;
		this.a[i]++;
		// The elements to its right follow on from it
		for (int j=i+1; j<this.r; j++) this.a[j] = this.a[i] + j - i;
		this.numLeft = this.numLeft.subtract(BigInteger.ONE);
		return this.a;
	}
}
