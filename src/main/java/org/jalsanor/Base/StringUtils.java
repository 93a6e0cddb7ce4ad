/*
 * Static helpers that fit text into fixed-width fields by truncating it and padding with spaces,
 * and that round doubles for display.
 */
package org.jalsanor.Base;

public class StringUtils {
	
	public static String truncString(String myString, int length)
	{
		String newStr;
		// Strings no longer than length come back unchanged.
		if (myString.length()>length)
			newStr =  myString.substring(0,length);
		else
			newStr = myString;
		return newStr;
	}

	public static String centerJustify(String myString, int length)
	{
		String truncd;
		truncd = truncString(myString,length);
		int dblength = truncd.length();
		// Trailing spaces get the smaller half, leading spaces the rest.
		int numSpaces = (length - dblength)/2;
		int i =0;
		while (i<numSpaces)
		{
			truncd = truncd + " ";
			i++;
		}

		// Example: "ab" in width 7 gets 2 trailing and 3 leading spaces, giving "   ab  ".
		int leadSpaces = length - dblength - numSpaces;
		i = 0;
		while (i<leadSpaces)
		{
			truncd = " " + truncd;
			i++;
		}
		return truncd;
	}
	
	public static String rightJustify(String myString, int fieldLength, int padLength)
	{
		String truncd;
		// Text is cut to leave room for padLength trailing spaces. With "42", width 6 and pad 1,
		// the result is "   42 ".
		truncd = truncString(myString,fieldLength - padLength);
		int dblength = truncd.length();
		int i =0;
		while (i<padLength)
		{
			truncd = truncd + " ";
			i++;
		}

		int numSpaces = fieldLength - dblength - padLength;
		i = 0;
		while (i<numSpaces)
		{
			truncd = " " + truncd;
			i++;
		}
		return truncd;
	}

	public static String leftJustify(String myString, int fieldLength, int padLength)
	{
		String truncd;
		// Mirror of rightJustify: the pad spaces go first and the rest trail. So "42" with width 6
		// and pad 1 gives " 42   ".
		truncd = truncString(myString,(fieldLength-padLength));
		int dblength = truncd.length();
		int i =0;
		while (i<padLength)
		{
			truncd = " " + truncd;
			i++;
		}
		int numSpaces = fieldLength - dblength - padLength;

		i = 0;
		while (i<numSpaces)
		{
			truncd = truncd + " ";
			i++;
		}
		return truncd;
	}

	// Rounds a Double to N decimal places; -1 leaves it as is, -2 means 6 places.
	public static double roundDoubleDbl(Double value, int places) 
	{
	    double rnd=0;
	    // A places value of -1 returns the value unrounded, and any negative other than -1 or -2
	    // leaves rnd at 0. Example: 3.14159 with 2 places scales to 314.159, rounds to 314, and
	    // divides back to 3.14.
	    if (places == -1)
	    	return value;
	    if (places == -2) places =6;
	    if (places>-1) 
	    {
	    	rnd = Math.round(value*Math.pow(10,places)) / Math.pow(10,places);
	    }
	    return rnd;
	}

	// Rounds a Double to N decimal places and formats it as a String.
	public static String roundDoubleStr(Double value, int places) 
	{
		String rnd="";
	    // Double.equals treats NaN as equal to itself, so this check catches NaN as well as both
	    // infinities.
	    if (value.equals(Double.NaN) || value.equals(Double.NEGATIVE_INFINITY) || value.equals(Double.POSITIVE_INFINITY))
	    {
	    	rnd = "error";
	    	return rnd;
	    }

	    double myNum = roundDoubleDbl(value, places);	    
	    rnd = String.format("%1."+(places)+"f", myNum);
	    
	    return rnd;
	}

	public static String getleftMostNChars(String inStr,int n)
	{
		// Appends 23 spaces before cutting, so n may exceed the string's length by up to 23 and
		// the result is padded with spaces.
		String myStr = (inStr + "                       ").substring(0,n);
		return myStr;
	}
	
	public static String getRightMostNChars(String inStr,int n)
	{
		// n must lie between 0 and the string's length.
		String myStr = inStr.substring(inStr.length()-n);
		return myStr;
	}
}
