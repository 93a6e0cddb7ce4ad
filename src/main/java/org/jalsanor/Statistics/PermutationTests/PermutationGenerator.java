package org.jalsanor.Statistics.PermutationTests;

import java.math.BigInteger;

/*
 * 	Permutations generator: all orderings of 0..n-1, in lexicographic order
 */

public class PermutationGenerator{
	private int a[];
	private BigInteger total, numLeft;
	
	public PermutationGenerator( int n ){
		this.a = new int[n];
		this.total = BigInteger.ONE;
		for (int i=n; i>1; i--) this.total = this.total.multiply(BigInteger.valueOf(i));
		this.reset();
	}
	
	public void reset(){
		for (int i=0; i<this.a.length; i++) this.a[i] = i;
		this.numLeft = this.total;
	}
	
	public BigInteger getTotal(){ return this.total; }
	public boolean hasMore(){ return ( this.numLeft.compareTo(BigInteger.ZERO) == 1 ); }
	
	public int[] getNext(){
		if (this.numLeft.equals(this.total)){
			this.numLeft = this.numLeft.subtract(BigInteger.ONE);
			return this.a;
		}
		int temp;
		// Find the largest j with a[j] < a[j+1]
		int j = this.a.length - 2;
		while (this.a[j] > this.a[j+1]) j--;
		// Find the smallest a[k] to the right of a[j] that is larger than a[j]
		int k = this.a.length - 1;
		while (this.a[j] > this.a[k]) k--;
		// Swap them
		temp = this.a[k];
		this.a[k] = this.a[j];
		this.a[j] = temp;
		// Put the tail after position j in increasing order
		int r = this.a.length - 1;
		int s = j + 1;
		while (r > s){
			temp = this.a[s];
			this.a[s] = this.a[r];
			this.a[r] = temp;
			r--;
			s++;
		}
		this.numLeft = this.numLeft.subtract(BigInteger.ONE);
		return this.a;
	}
}
