package org.jalsanor.Base.DataOps;

import java.util.ArrayList;

/**
 * The same list is cleared and returned on every call, so each parse overwrites the previous
 * result.
 */
public class CSVParser 
{
	/****************************************************************************************************************
	*	Parsing algorithms for the fields in the CSV String.
	*/
	
	// documents in csv should be like 
	// "col1, string", 1, "","as""",3.2
	// "", "", "", ""
	// 2, 3, 5
    
	// fields --- collection with fields will be retuned by parse() method 
    protected ArrayList<String> list = new ArrayList<String>();
	
	// fieldSep --- field separator char 
    protected char fieldSep;

	// CSVParser constructor
	public CSVParser( char fieldSep) {
	   this.fieldSep = fieldSep;
	}

	// parse 
	// Takes a string of comma separated data.  The output is an ArrayList
	// in which each element of the ArrayList is one value (a number or string)
	public ArrayList<String> parse( String line) 
	{
    	// lineBuffer used as a buffer field
		StringBuffer lineBuffer = new StringBuffer();

		list.clear();

		int i=0;
	
		// An empty line yields one empty field.
		if( line.length()==0 ) 
		{	
			list.add( line);
			return list;
		}
		
		do {
			lineBuffer.setLength( 0);
			if( i<line.length() && line.charAt(i)=='"')
				i = advQuoted( line, lineBuffer, ++i);
			else i = advPlain( line, lineBuffer, i);

			//  add parsed field to list 
			String strJk = lineBuffer.toString();
			list.add(strJk);
			// Steps past the separator. A trailing separator therefore adds no empty field: "a,"
			// gives one field.
			i++;
		} while( i<line.length());

		return list;
	}
	
	// advQuoted --- parsing field which starts from quote '"' 
	protected int advQuoted( String line, StringBuffer lineBuffer, int i)
	{
		int j;
		int linelen = line.length();
		
		for( j=i; j<linelen; j++) 
		{
			if( line.charAt(j)=='"' && j+1<linelen ) 
			{
				// A doubled quote is kept as a single quote: the first is skipped and the second
				// is appended.
				if( line.charAt(j+1)=='"' ) j++; // delete second quote 
				else
				if( line.charAt(j+1)==fieldSep )
				{ // next character is separ 
					// Returns the separator's index so the i++ in parse lands on the next field.
					j++;
					break;
				}
			}
			else 
			if( line.charAt(j)=='"' && j+1==linelen ) { // end of field 
				break;
			}

			lineBuffer.append( line.charAt(j));
		}

		return j;
	}

	// advPlain --- parsing not quoted field  
	protected int advPlain( String line, StringBuffer lineBuffer, int i)
	{
		int j;

		j = line.indexOf( fieldSep, i); // find separ 
		
		if( j==-1 ) 
		{ // last field without seperators
			lineBuffer.append( line.substring(i));
			return line.length();
		}
		else 
		{
			lineBuffer.append( line.substring(i, j));
			return j;
		}
	}
}
