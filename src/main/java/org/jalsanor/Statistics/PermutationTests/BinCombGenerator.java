/*
 * Produces every binary vector of length n, 2^n in all, as a binary counter with bits[0] as the
 * lowest digit. The first getNext after construction or reset returns all zeros, and numLeft
 * counts down so that hasMore turns false after the last vector. Each call returns the same
 * internal array, so a caller must copy a vector it wants to keep.
 */
package org.jalsanor.Statistics.PermutationTests;

import java.math.BigInteger;

/*
 * 	Binary combinations generator
 */

class BinCombGenerator{
	private int bits[];
	private int n;
	private BigInteger total, numLeft;
	
	public BinCombGenerator( int numBits ){
		this.n = numBits;
		this.bits = new int[this.n];
		this.total = BigInteger.valueOf(2);
		this.total = this.total.pow(this.n);
		this.reset();
	}
	
	public void reset(){
		for (int i=0; i<this.n; i++) this.bits[i] = 0;
		this.numLeft = this.total;
	}
	
	public BigInteger getNumLeft(){ return this.numLeft; }
	public BigInteger getTotal(){ return this.total; }
	public boolean hasMore(){ return ( this.numLeft.compareTo(BigInteger.ZERO) == 1 ); }
	
	public int[] getNext(){
		if (this.numLeft.equals(this.total)){
			this.numLeft = this.numLeft.subtract(BigInteger.ONE);
			return this.bits;
		}
		// The loop finds the lowest zero bit, sets it, and clears every bit below it, which adds
		// one. For example, {1,1,0} becomes {0,0,1}.
		int i = 0;
		// Get next permutation
		while ( ( i < this.n ) && ( this.bits[i] != 0) ) i++;
		this.bits[i] = 1;
		while (i!=0) this.bits[--i] = 0;
		this.numLeft = this.numLeft.subtract(BigInteger.ONE);
		return this.bits;
	}
}
