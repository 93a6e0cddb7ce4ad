package org.jalsanor.Base;

import java.util.ArrayList;
import java.util.Random;

import org.jalsanor.Statistics.Plots.ScatterPlot;

public class TestCode 
{
	// TestCode will contain some java code that I can use for testing things related specifically to this code.
	
	// Let's make a scatterplot to work with.
	
	public void runTest(Output myOutput)
	{
		int numVariables;
		int numCases = 25;
		double r1 = 0.60;
		double r2 = 0.00;
		
		// Those were our inputs.  Fixed, for now.
		
		double r = 0.6;
		double z0, z1;
		String myStr;
		
		numVariables = 2;
		
		// we will add a group variable, too, which will be the third columns of data.
		ArrayList<String>[] inData = new ArrayList[numVariables+1];
		for (int i=0;i<numVariables+1;i++)
			inData[i] = new ArrayList<String>();
		
		ArrayList<String> varNames = new ArrayList<String>();
		
		//Now we fill those up with random variables.
		Random myRand = new Random();
		double riv, var1;
		double[] var2 = new double[numVariables];
		String groupName = "Group Name";
		
		for (int c=0;c<2;c++)
		{
			if (c==0) 
			{
				r=r1;
				groupName = "Group Z";
			}
			if (c==1) 
			{
				r=r2;
				groupName = "Group X";
			}
			
			// Each variable is riv*z0 + sqrt(1-r)*z1 with a shared z0. That gives unit variance
			// and a correlation of r within a group, for example riv≈0.775 for r=0.6. With r=0 the
			// variables are independent.
			riv = Math.sqrt(r);
			var1 = Math.sqrt(1 - Math.pow(riv, 2.0));
			
			for (int j = 0; j < numCases; j++)
		    {
					
					z0 = myRand.nextGaussian();
					for (int v=0;v<numVariables;v++)
					{
						z1 = myRand.nextGaussian();
						var2[v] = riv*z0 + var1*z1;
						myStr = String.format("%1.5f", var2[v]);
						inData[v].add(myStr);
				    }
					inData[2].add(groupName);
		    }
		}
		// Data is filled so we now need to pass that off to the scatter plot.
		//Let's create some variable names.
		for (int v=0;v<numVariables;v++)
			varNames.add("Var #"+(v+1));
		
		new ScatterPlot().showScatterPlot(inData, varNames,"Group Name","Scatter Plot",false,myOutput);
	}
}
