package org.jalsanor.RandomAssignment;

import java.util.Arrays;
import java.util.Random;

/**
 * This class contains all of the functions required
 * to create a latin square.  Share and enjoy.
 */
public class LatinSquare {


    // Constructor
    public LatinSquare()
    {

    }

    /**
     * Returns a size x size Latin square holding 1..size once per row and column, built by drawing
     * random rows.
     */
    public int[][] getSquare(int size)
    {
        int[][] square = new int[size][size];
        // First initialize
        for(int i = 0; i < size; i++)
        {
            for(int k = 0; k < size; k++)
            {
                square[i][k] = 0;
            }
        }
        // Without this return, size 2 would step past the last row in the loop below and throw.
        // Sizes 0 to 2 return all zeros.
        if (size < 3) return square;

        // Now put a random order in the first row
        square[0] = getRandomOrder(size);
        // Now add the following rows, all but the last
        int row = 1;
        boolean killSwitch = false;
        // Rows 1 to size-2 retry random permutations until no column repeats. A Latin rectangle
        // with fewer than size rows can always be extended, so a retry eventually succeeds, but
        // the number of retries is unbounded.
        do
        {
            int nTry = 0;
            do
            {
                square[row] = getRandomOrder(size);
            } while (checkConflict(square, row));

            row++;
            if (row == size -1)
            {
                killSwitch = true;
            }
        } while (!killSwitch);

        // Fill the last row with the number still missing from each column
        for(int col = 0; col < size; col++)
        {
            // Each column already holds size-1 distinct values, so exactly one is missing. Each
            // value appears once in every earlier row, so it is missing from exactly one column,
            // and the last row is therefore a permutation.
            boolean[] haveNums = new boolean[size];
            for(int i = 0; i < size; i++)
            {
                haveNums[i] = false;
            }
            for(int i = 0; i < row; i++)
            {
                for(int n = 0; n < size; n++)
                {
                    if (n + 1 == square[i][col])
                    {
                        haveNums[n] = true;
                    }
                }
            }
            for(int i = 0; i < size; i++)
            {
                if (haveNums[i] == false)
                {
                    square[row][col] = i+1;
                }
            }
        }
        return square;
    }

    /**
     * This function checks to see whether
     * any number occurs more than once in any
     * column in the array.
     * @param daArray Integer Latin Square array
     * @param tier    the row number we are currently working on
     * @return  true if it finds a conflict
     */
    private boolean checkConflict(int[][] daArray, int tier)
    {
        // Reads only rows 0 to tier, so rows below may still hold zeros. Sorting a copy makes any
        // repeated value adjacent.
        boolean foundConflict = false;
        int maxLevel = daArray[0].length;
        int rowCount = tier + 1;
        for(int i = 0; i < maxLevel; i++)
        {
            int[] column = new int[rowCount];
            for(int k = 0; k < rowCount; k++)
            {
                column[k] = daArray[k][i];
            }
            Arrays.sort(column);            // Sort it
            for(int k = 1; k < rowCount; k++)
            {
                if (column[k-1] == column[k]) foundConflict = true;
            }
        }

        return(foundConflict);
    }

    /**
     * This function just creates a random order for numbers
     * from 1 to SIZE (Note that it returns an ARRAY of int,
     * not a 2-dimensional square.)
     * @param SIZE The number of numbers to be placed in a random order
     * @return     The array of integers 1 to SIZE (not zero based) in random order
     */
    public int[] getRandomOrder(int SIZE)
    {
        // Shuffles 1..SIZE by sorting random keys. SIZE 0 gives an empty array.
        int[] dArray = new int[SIZE];
        PDataClass[] sArray = new PDataClass[SIZE];
        Random r = new Random();
        for(int i = 0; i < SIZE; i++)
        {
            dArray[i] = 0;
            sArray[i] = new PDataClass(i+1, r.nextDouble());
        }
        Arrays.sort(sArray);

        for(int i = 0; i < SIZE; i++)
        {
            dArray[i] = sArray[i].sNum;
        }

        return(dArray);
    }

    /**
     * Just a simple class to allow numbers (and random generation)
     * to be randomly arranged into a useful order.
     */
    class PDataClass implements Comparable
    {
        int sNum;
        double position;
        public PDataClass(int sNum, double position)
        {
            this.sNum = sNum;
            this.position = position;
        }
        public int compareTo(Object x)
        {
            PDataClass p = (PDataClass) x;
            if (this.position < p.position)
                return -1;
            if (this.position > p.position)
                return 1;
            return 0;
        }
    }
}
