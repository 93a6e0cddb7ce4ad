package org.jalsanor.Statistics.Plots;

import java.util.ArrayList;
import java.util.Arrays;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Dialogs.BasicCR_Dialog;
import org.jalsanor.Statistics.QuantStats;
import org.jalsanor.Statistics.UniStat;

/**
 * This does a Normal Probability plot. Several tests for normality depend
 * on the normal probability plot.  Graphical testing for a straight line.
 * In the BasicCR_Dialog, there is a way to obtain these graphs.
 */

public class NormalProbPlot {
	
	/**
	 * Dialog to select which variable is to be normal probability plotted.
	 * 
	 * @param ds  The current dataset
	 * @param out The pointer to the current output window.
	 */
	
	public void normPlotDialog(DataManager ds, Output out)
	{
		BasicCR_Dialog pd = new BasicCR_Dialog();
		pd.createDialog(ds);
		pd.showNormProbDiag();
		if (!pd.runTheAnalysis()) return;   // Cancelled?
		ArrayList<String>[][] datas = pd.getData();
		// Only the first variable of the first group is plotted.
		ArrayList<String> data = datas[0][0]; // Get first variable
		String label = (String) pd.getVarLabels().get(0);
		createNormProbPlot(data,label,out);
	}
	
	/**
	 * This creates the normal probability point, using the data from the
	 * variable that was selected.  The x values are the actual scores.  The y
	 * values are the standardized values that would place them correctly 
	 * on the standard normal (0,1) curve.
	 * 
	 * @param scores    The actual scores in the array
	 * @param varName   The variable name.
	 * @param out       The current output window.
	 */
	
	public void createNormProbPlot(ArrayList<String> scores, String varName,
				              Output out) 
	{
		double[] vals;
		QuantStats qcalc = new QuantStats();
		qcalc.computeQuants(scores);
		// Triggers when the largest value is above 1e5 or below 1e-6. The second case includes any
		// data whose maximum is zero or negative.
		if (qcalc.getMax() > 1e5 || qcalc.getMax() < 1e-6) {
			MyDialogs noti = new MyDialogs();
			noti.Msg(2, "Rescaling Data", 
					"Your data contain some really big or really small\n" +
					"values.  This procedure will rescale your data so\n" +
					"that they will display properly in this graph.");
			vals = qcalc.getTamedData(scores);   // Rescale the data
		} else {
			vals = UniStat.getWorkingData(scores);
		}
		// Sorting ascending pairs the i-th smallest value with Z[i].
		Arrays.sort(vals);      // Sort the data.
		int N = vals.length;
		NormalScores ns = new NormalScores();
		double[] Z = ns.getNormalScores(N);
		ArrayList<String>[] data = new ArrayList[2];
		data[0] = new ArrayList<String>();
		data[1] = new ArrayList<String>();
		for (int i=0; i<N; i++) {
			data[0].add(String.valueOf(vals[i]));
			// x is the raw value and y is the normal score, shown with six decimals.
			data[1].add(String.format("%1.6f",Z[i]));
		}
		ArrayList<String> varList = new ArrayList<String>();
		varList.add(varName);  // Actual Values
		varList.add("z");      // Normalized values.
		ScatterPlot scp = new ScatterPlot();
		scp.showScatterPlot(data, varList,"",
				"Normal Probability Plot", true,out);
	}

}
