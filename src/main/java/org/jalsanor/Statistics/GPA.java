package org.jalsanor.Statistics;

import java.util.ArrayList;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.MultVar_Dialog;

public class GPA {
  // Compute GPA
  public boolean ComputeGPA(DataManager data, Output output){

    boolean ret=false;
    ArrayList[] dat; // array of full data columns
    ArrayList varlabs; // variable labels

	  // now prompt user for variable of interest
	  MultVar_Dialog varDiag = new MultVar_Dialog();
	  // Letter grades are text, so non-numeric columns must be offered in the dialog.
	  varDiag.setNumericOnly(false);		// non numeric data need to be included in this analysis
	  varDiag.createDialog(data);
	  varDiag.showGPADiag();
	  
	  // now process the info entered in the dialog.
	  if(!varDiag.runTheAnalysis())
	    return ret;
	  
	  dat = varDiag.getData();
	  varlabs = varDiag.getVarLabels();
	  
		ArrayList grades, gradeLets, gradePoints;
		grades=dat[0];
		int n[];				// number of each category of grade
		
		// gradeLets, gradeLetsSmall and gradePoints are parallel lists. Index j gives one grade in
		// upper case, in lower case and its points, so all three must change together.
		gradeLets = new ArrayList();
		gradeLets.add("A"); gradeLets.add("A-");
		gradeLets.add("B+"); gradeLets.add("B"); gradeLets.add("B-");
		gradeLets.add("C+"); gradeLets.add("C"); gradeLets.add("C-");
		gradeLets.add("D+"); gradeLets.add("D");
		gradeLets.add("F");
	
		ArrayList gradeLetsSmall = new ArrayList();
		gradeLetsSmall.add("a"); gradeLetsSmall.add("a-");
		gradeLetsSmall.add("b+"); gradeLetsSmall.add("b"); gradeLetsSmall.add("b-");
		gradeLetsSmall.add("c+"); gradeLetsSmall.add("c"); gradeLetsSmall.add("c-");
		gradeLetsSmall.add("d+"); gradeLetsSmall.add("d");
		gradeLetsSmall.add("f");
		
		gradePoints = new ArrayList();
		gradePoints.add(Double.valueOf(4.0));  gradePoints.add(Double.valueOf(3.7));
		gradePoints.add(Double.valueOf(3.3));  gradePoints.add(Double.valueOf(3.0));
		gradePoints.add(Double.valueOf(2.7));  gradePoints.add(Double.valueOf(2.3));
		gradePoints.add(Double.valueOf(2.0));  gradePoints.add(Double.valueOf(1.7));
		gradePoints.add(Double.valueOf(1.3));  gradePoints.add(Double.valueOf(1.0));
		gradePoints.add(Double.valueOf(0.0));
		
		
		int row, col;
		String tmp;
		
		double GPAsum=0.0;
		int N=0;
		
		// count each grade and sum the grade points
		n=new int[gradeLets.size()];
		for (int i=0; i< gradeLets.size(); i++)
			n[i]=0;
		for(int i=0; i< grades.size(); i++)
			for(int j=0; j<gradeLets.size(); j++)
				if (((String)grades.get(i)).equals(gradeLets.get(j)) ||((String)grades.get(i)).equals(gradeLetsSmall.get(j))){
					n[j]++;
					N++;
					GPAsum += ((Double)gradePoints.get(j)).doubleValue();
				}
		
		// Example: A, B and C- give (4.0+3.0+1.7)/3 = 2.9. With no matching grade N is 0, and
		// 0.0/0.0 gives NaN.
		double GPA=GPAsum/((double) N);
		

	    output.initOutput();
	    String title;
	    title="";
	    
	    // now display the data.
	    // write title
	    title="Compute Grade Point Average";
	    
	    output.centerText(1, title);
	    
	    output.insertText(3, 0, "Variable: " + (String)varlabs.get(0));
	    
		// display table of grade frequencies
		row=5;
		col=3;
		output.insertText(row++, col-2, "Grade Frequencies:");
		row++;
    	output.insertText(row++, col, "Grade     Freq");
    	output.insertText(row++, col, "--------------");
    	for(int i=0; i< gradeLets.size(); i++){
    		output.insertText(row, col, (String)gradeLets.get(i));

    		// Frequency is right-aligned in 9 characters starting at col+2.
    		tmp=String.format("%9d", n[i]);		// format Freq as special case with a format specifier.
    		output.insertText(row++, col+2, tmp);

    	}
    	output.insertText(row++, col, "--------------");
    	row++;
    	// now print out GPA and N
    	tmp=String.format("GPA: %1.4f", GPA);
    	output.insertText(row++,col,tmp);
    	
    	tmp=String.format("n:   %1d", N);
    	output.insertText(row++,col,tmp);
    	
    	// draw line the rest of the way
    	output.drawHLine(output.getRowsUsed()+1, 0, 79);
	    
	    // and set up buffer for output to screen
	    output.outputBuffer();

	    
	    return true;
	}

}
