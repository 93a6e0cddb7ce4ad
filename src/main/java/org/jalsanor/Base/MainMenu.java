/*
 * Builds the application's menu bar and connects each menu item to the operation it starts. The
 * constructor first creates the File, Edit, Data, Analyze, Probability, settings and Help menus
 * with their nested submenus and adds them to the bar. It then attaches one action handler per
 * item. The handlers share the DataManager passed in, which holds the table that the data, edit
 * and analysis actions read or change. Analyses also receive the Output object, and several
 * probability illustrations receive the Application. Many handlers call CheckData before their
 * work, and many analyses run only when checkNumVars accepts the variable count they pass.
 */
package org.jalsanor.Base;

import java.awt.Desktop;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCombination;
import javafx.stage.Stage;

import org.jalsanor.Base.DataOps.AddPercentiles;
import org.jalsanor.Base.DataOps.AddRange;
import org.jalsanor.Base.DataOps.CodeData1;
import org.jalsanor.Base.DataOps.CodeData2;
import org.jalsanor.Base.DataOps.CopyData;
import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.DataOps.RankData;
import org.jalsanor.Base.DataOps.RescaleData;
import org.jalsanor.Base.DataOps.RoundData;
import org.jalsanor.Base.DataOps.SortData;
import org.jalsanor.Base.DataOps.StackData;
import org.jalsanor.Base.DataOps.StatisticsData;
import org.jalsanor.Base.DataOps.TestData;
import org.jalsanor.Base.DataOps.TransformLinear;
import org.jalsanor.Base.DataOps.TransformNonLinear;
import org.jalsanor.Base.SimData.Sim_Correlation;
import org.jalsanor.Base.SimData.Sim_Descriptive;
import org.jalsanor.Base.SimData.Sim_Personality;
import org.jalsanor.Base.SimData.Sim_Test;
import org.jalsanor.Base.SimData.Sim_ThreeSample;
import org.jalsanor.Base.SimData.Sim_TwoSample;
import org.jalsanor.PlotGrab.PlotGrab;
import org.jalsanor.ProbabilityDistributions.IllustrateDistribution.CombinationCounter;
import org.jalsanor.ProbabilityDistributions.IllustrateDistribution.CombinationLister;
import org.jalsanor.ProbabilityDistributions.IllustrateDistribution.IllustrateChiSquare;
import org.jalsanor.ProbabilityDistributions.IllustrateDistribution.IllustrateFDist;
import org.jalsanor.ProbabilityDistributions.IllustrateDistribution.IllustrateNorm;
import org.jalsanor.ProbabilityDistributions.IllustrateDistribution.IllustratePower;
import org.jalsanor.ProbabilityDistributions.IllustrateDistribution.IllustratePowerChi;
import org.jalsanor.ProbabilityDistributions.IllustrateDistribution.IllustratePowerF;
import org.jalsanor.ProbabilityDistributions.IllustrateDistribution.IllustratePowerR;
import org.jalsanor.ProbabilityDistributions.IllustrateDistribution.IllustrateTDist;
import org.jalsanor.RandomAssignment.Random_Assignment;
import org.jalsanor.RandomSamples.CardCounter;
import org.jalsanor.RandomSamples.DependentVarSampling;
import org.jalsanor.RandomSamples.IndependentVarSampling;
import org.jalsanor.Statistics.ANOVA_CR1;
import org.jalsanor.Statistics.ANOVA_CR2;
import org.jalsanor.Statistics.ANOVA_MX2;
import org.jalsanor.Statistics.ANOVA_RM1;
import org.jalsanor.Statistics.ANOVA_RM2;
import org.jalsanor.Statistics.BinomialTable;
import org.jalsanor.Statistics.ContingencyTest;
import org.jalsanor.Statistics.CorrMatrix;
import org.jalsanor.Statistics.Correlation;
import org.jalsanor.Statistics.Describe;
import org.jalsanor.Statistics.Explore;
import org.jalsanor.Statistics.Friedmans;
import org.jalsanor.Statistics.GPA;
import org.jalsanor.Statistics.GoodnessOfFit;
import org.jalsanor.Statistics.KruskallWallace;
import org.jalsanor.Statistics.MannWhitneyU;
import org.jalsanor.Statistics.MultipleRegression;
import org.jalsanor.Statistics.OneSampleMean;
import org.jalsanor.Statistics.OneSampleProportion;
import org.jalsanor.Statistics.PartialCorr;
import org.jalsanor.Statistics.PartialCorr2;
import org.jalsanor.Statistics.PermutationTests.Perm2CR_Out;
import org.jalsanor.Statistics.PermutationTests.Perm2RM_Out;
import org.jalsanor.Statistics.PermutationTests.Perm3CR_Out;
import org.jalsanor.Statistics.PermutationTests.Perm3RM_Out;
import org.jalsanor.Statistics.PermutationTests.PermContingency_Out;
import org.jalsanor.Statistics.PermutationTests.PermCorr_Out;
import org.jalsanor.Statistics.PermutationTests.PermGoF_Out;
import org.jalsanor.Statistics.PermutationTests.PermMC_Out;
import org.jalsanor.Statistics.Plots.BarChart;
import org.jalsanor.Statistics.Plots.BarChartM;
import org.jalsanor.Statistics.Plots.BoxPlots;
import org.jalsanor.Statistics.Plots.DotPlot;
import org.jalsanor.Statistics.Plots.GroupedBarChart;
import org.jalsanor.Statistics.Plots.Histogram;
import org.jalsanor.Statistics.Plots.HollowHistogram;
import org.jalsanor.Statistics.Plots.LineChartM;
import org.jalsanor.Statistics.Plots.MosaicPlot;
import org.jalsanor.Statistics.Plots.NormalProbPlot;
import org.jalsanor.Statistics.Plots.PieCharts;
import org.jalsanor.Statistics.Plots.ScatterPlot;
import org.jalsanor.Statistics.Plots.StackedBarChart;
import org.jalsanor.Statistics.Plots.StemAndLeaf;
import org.jalsanor.Statistics.Plots.StripChart;
import org.jalsanor.Statistics.PolynomialRegression;
import org.jalsanor.Statistics.Regression;
import org.jalsanor.Statistics.Reliability;
import org.jalsanor.Statistics.SignTest1;
import org.jalsanor.Statistics.SignTest2;
import org.jalsanor.Statistics.SignedRanks;
import org.jalsanor.Statistics.SpearmanCorrelation;
import org.jalsanor.Statistics.TTest_CR;
import org.jalsanor.Statistics.TTest_RM;
import org.jalsanor.Statistics.TwoSampleProportions;
import org.jalsanor.StatsTables.Stats_Table;

/**
 * A MenuBar whose constructor does all the work: the menu items are local variables, and only the
 * handlers keep hold of the constructor's arguments by closing over them.
 */
public class MainMenu extends MenuBar {

	/**
	 * Holds the result of checkNumVars and is read on the next line of the same handler. It is a
	 * field rather than a local because lambdas and anonymous classes cannot assign captured
	 * locals, which must be effectively final. The JavaFX application thread runs handlers one at
	 * a time, so one handler's value is overwritten before any other handler tests it.
	 */
	boolean ok;

	/**
	 * parentCall goes to the normal-distribution and power illustrations, myData is the shared
	 * table, stageInit is handed to analyses and can reshow the output window, and starter is used
	 * only by the two cell-width handlers.
	 */
	public MainMenu(Application parentCall,DataManager myData,Output stageInit,Stage starter){

		//------------MENU:  FILE--------------------//
		Menu fileMenu = new Menu("File");

		// Items are created here but shown in the order given to addAll below, not in creation
		// order.
		MenuItem clearAll = new MenuItem("Clear Data");
		MenuItem getFile = new MenuItem("Open File");
		// SHORTCUT resolves to Ctrl on Windows and Linux and to Cmd on macOS, so one combination
		// string covers every platform; Save and Exit below use the same form.
		getFile.setAccelerator(KeyCombination.keyCombination("SHORTCUT+O"));
		MenuItem addVars = new MenuItem("Add Variables");
		MenuItem saveAll = new MenuItem("Save Data");
		saveAll.setAccelerator(KeyCombination.keyCombination("SHORTCUT+S"));
		MenuItem saveAs = new MenuItem("Save Data As");
		MenuItem doExit = new MenuItem("Exit");
		doExit.setAccelerator(KeyCombination.keyCombination("SHORTCUT+Q"));
		// These six File items take their handlers further down; none of the Edit or Data items
		// sets an accelerator.
		fileMenu.getItems().addAll(clearAll,getFile,addVars,saveAll,saveAs,doExit);

		//-----------MENU:  EDIT----------------------//
		Menu editMenu = new Menu("Edit");
		// Edit items each map to one FileOps, EditOps or ChangeVarRange call in the handlers
		// below.
		MenuItem copyClip = new MenuItem("Copy Data to Clipboard");
		MenuItem pasteClip = new MenuItem("Paste Data From Clipboard");
		MenuItem rename    = new MenuItem("Rename a Range of Variables");
		MenuItem insertData = new MenuItem("Insert a Score in Column");
		MenuItem insertRow = new MenuItem("Insert a Row");
		MenuItem insertCol = new MenuItem("Insert a Column");
		MenuItem deleteData = new MenuItem("Delete a Score in Column");
		MenuItem deleteRow = new MenuItem("Delete a Row");
		MenuItem deleteCol = new MenuItem("Delete a Column");


		// The display order here is copy, paste, rename, then insert score/row/column and delete
		// score/row/column.
		editMenu.getItems().addAll(copyClip,pasteClip,rename,insertData,insertRow,insertCol,deleteData,deleteRow,deleteCol);

		//------------MENU:  DATA OPERATIONS


		Menu dataMenu = new Menu("Data");

		// Each Data item opens a dialog class from the DataOps package; the handlers pass only
		// myData, with no output stage.
		MenuItem sortData = new MenuItem("Sort Variables");
		MenuItem linTransform = new MenuItem("Linear Transformations");
		MenuItem nlinTransform = new MenuItem("Non-Linear Transformations");
		MenuItem rescaleData = new MenuItem("Rescale Variables");
		MenuItem copyData = new MenuItem("Copy Data");
		MenuItem roundData = new MenuItem("Round Data");
		MenuItem testData  = new MenuItem("Logical Test of Data");
		MenuItem rankData = new MenuItem("Rank Data");
		MenuItem addPercentiles = new MenuItem("Add Percentile Scores");
		MenuItem addStats = new MenuItem("Add Statistics");
		MenuItem addRange = new MenuItem("Add a Range of Numbers");


		// codeStack and simMenu are Menu objects rather than MenuItems, so adding them to
		// dataMenu's item list makes them cascading submenus.
		Menu codeStack = new Menu("Stack or Code Data");
		MenuItem stackData = new MenuItem("Stack Grouped Data");
		MenuItem code1 = new MenuItem("Code One Indicator Variable");
		MenuItem code2 = new MenuItem("Code Two Indicator Variables");


		// The six simulation items call RandData_* methods of SimData classes, each bracketed by
		// CheckData calls.
		Menu simMenu = new Menu("Simulate Data");
		MenuItem descriptiveSim = new MenuItem("Simulate Data for a Descriptive Study");
		MenuItem correlationSIm = new MenuItem("Simulate Data for a Correlational Study");
		MenuItem twosampSIm = new MenuItem("Simulate Data for a Two-Sample Experiment");
		MenuItem manysampSIm = new MenuItem("Simulate Data for a Three-Sample Experiment");
		MenuItem personalityMenu = new MenuItem("Simulate Data from a Personality Measure");
		MenuItem testMenu = new MenuItem("Simulate Data from a Test");

		// The submenus are filled before being attached to dataMenu, though JavaFX would also
		// accept filling them afterwards.
		codeStack.getItems().addAll(stackData,code1,code2);
		simMenu.getItems().addAll(descriptiveSim,correlationSIm,twosampSIm,manysampSIm,personalityMenu,testMenu);

		// Display order follows this list, so Rank Data appears above Logical Test of Data even
		// though it was created after it.
		dataMenu.getItems().addAll(sortData,linTransform,nlinTransform,rescaleData,copyData,
				roundData,rankData,testData,addPercentiles,addStats,addRange,codeStack,simMenu);


		//----------MENU:  ANALYSIS


		Menu analysisMenu = new Menu("Analyze");

		//----------------SUB: DESCRIPTIVES
		Menu descriptivesMenu = new Menu("Descriptive Statistics");
		// Basic statistics and exploratory analysis send results to stageInit; the trimmed-mean
		// item is served by DotPlot in its handler.
		MenuItem simpleDescriptives = new MenuItem("Basic Descriptive Statistics");
		MenuItem doExplore  = new MenuItem("Exploratory Data Analysis");
		MenuItem doExplore2 = new MenuItem("Explore Trimmed Mean");

		// Analyze is built as a stack of submenus, each filled and then appended to analysisMenu
		// in turn.
		descriptivesMenu.getItems().addAll(simpleDescriptives,doExplore,doExplore2);
		analysisMenu.getItems().add(descriptivesMenu);

		//----------------SUB: GRAPHS AND PLOTS
		Menu graphMenu = new Menu("Graphs and Plots");
		// Graph items; some handlers gate on checkNumVars and others only call CheckData,
		// depending on the plot.
		MenuItem boxPlots = new MenuItem("Boxplots and CIs");
		MenuItem stemLeaf = new MenuItem("Stem-and-Leaf Plot");
		MenuItem dotPlot = new MenuItem("Dot Plot");
		MenuItem histPlots = new MenuItem("Histogram and Polygon");
		MenuItem hollowPlots = new MenuItem("Hollow Histograms");
		MenuItem stripPlots = new MenuItem("Strip Charts");
		MenuItem scatterPlots = new MenuItem("Scatter Plot");
		MenuItem normPlots = new MenuItem("Normal Probability Plot");
		MenuItem pieCharts = new MenuItem("Pie Chart");

		MenuItem barChart1 = new MenuItem("One-Variable Bar Chart");
		MenuItem barChart2 = new MenuItem("Grouped (Two-Variable) Bar Chart");
		MenuItem sBarChart = new MenuItem("Stacked/Segmented Bar Chart");
		MenuItem mosaicPlot = new MenuItem("Mosaic Plot");
		MenuItem bcHorizM = new MenuItem("Bar Chart of Means");
		MenuItem lineChart = new MenuItem("Two-Variable Line Chart");

		// Fifteen graph items in display order, ending with the chart of means and the line chart.
		graphMenu.getItems().addAll(boxPlots,stemLeaf,dotPlot,histPlots,hollowPlots,stripPlots,scatterPlots,normPlots,pieCharts,barChart1,barChart2,sBarChart,mosaicPlot,bcHorizM,lineChart);
		analysisMenu.getItems().add(graphMenu);


		//----------------Sub: TESTS OF ONE/TWO SAMPLES
		Menu onetwoSampleMenu = new Menu("Tests for One or Two Samples");

		// The one-sample item's handler starts its dialog without any checkNumVars or CheckData
		// call; the two-sample items gate on checkNumVars(2).
		MenuItem oneSample = new MenuItem("Z and T Test for One Sample");
		MenuItem twoIndSample = new MenuItem("T Test for Independent Samples");
		MenuItem twoRelSample = new MenuItem("T Test for Related/Paired Samples");

		// Added as the second Analyze submenu, after graphs.
		onetwoSampleMenu.getItems().addAll(oneSample,twoIndSample,twoRelSample);
		analysisMenu.getItems().add(onetwoSampleMenu);

		//-----------------Sub: Analyses
		Menu analysisMenuSub = new Menu("Analysis of Variance");
		// The ANOVA handlers pass different counts to checkNumVars: 2 for both one-factor designs,
		// 3 for the two-factor completely randomized design, and 4 for the two-factor
		// repeated-measures and mixed designs.
		MenuItem anova1 = new MenuItem("One-Factor ANOVA for Completely Randomized (Between-Subjects) Design");
		MenuItem anova1w = new MenuItem("One-Factor ANOVA for Repeated-Measures (Within-Subjects) Design");

		MenuItem anovaMix2 = new MenuItem("Two-Factor ANOVA for a Mixed Design");
		MenuItem anova2 = new MenuItem("Two-Factor ANOVA for a Completely Randomized Design");
		MenuItem anova2w = new MenuItem("Two-Factor ANOVA for a Repeated-Measures Design");

		// Display order puts the completely randomized and repeated-measures two-factor designs
		// before the mixed design, although the mixed item was created first.
		analysisMenuSub.getItems().addAll(anova1,anova1w,anova2,anova2w,anovaMix2);
		analysisMenu.getItems().add(analysisMenuSub);
		
		// Correlation, regression, partial correlation, matrix and reliability items; all gate on
		// checkNumVars except the partial correlation from r.
		Menu correlationMenu = new Menu("Analysis of Relationship");
		
		MenuItem correlateData = new MenuItem("Correlation");
		
		MenuItem regressionData = new MenuItem("Linear Regression");
		MenuItem polyRegData = new MenuItem("Polynomial Regression");
		MenuItem multRegData = new MenuItem("Multiple Regression");
		
		// Partial Correlation reads table variables and needs checkNumVars(3); the "from r"
		// variant is constructed and run without the table.
		MenuItem partialData = new MenuItem("Partial Correlation");
		MenuItem partialDataR = new MenuItem("Partial Correlation (from r)");
		MenuItem corrMatrix = new MenuItem("Covariance + Correlation Matrices");
		MenuItem reliabilityItem = new MenuItem("Test/Scale Reliability Analysis");
				
		// Eight items, with the reliability analysis last.
		correlationMenu.getItems().addAll(correlateData,regressionData,polyRegData,multRegData,partialData,partialDataR,corrMatrix,reliabilityItem);
		analysisMenu.getItems().add(correlationMenu);
		
		Menu freqMenu = new Menu("Analysis of Frequency or Proportion");
		
		// The four frequency and proportion handlers call CheckData rather than checkNumVars
		// before starting their dialogs.
		MenuItem gofTest = new MenuItem("Goodness of Fit Test");
		MenuItem contTest = new MenuItem("Contingency Table");
		MenuItem singleProp = new MenuItem("One-Sample Proportion Test");
		MenuItem twoProp = new MenuItem("Two-Sample Proportion Test");
		
		freqMenu.getItems().addAll(gofTest,contTest,singleProp,twoProp);
		analysisMenu.getItems().add(freqMenu);
		
		Menu nonparaMenu = new Menu("Non-Parametric Tests");
		// Every non-parametric handler gates on checkNumVars(2), except the one-sample sign test,
		// which uses 1.
		MenuItem mwTest = new MenuItem("Wilcoxon W / Mann-Whitney U");
		MenuItem signedRanksTest = new MenuItem("Wilcoxon Signed Ranks Test");
		MenuItem signTest1 = new MenuItem("Sign Test (1 Sample)");
		MenuItem signTest2 = new MenuItem("Sign Test (2 Related Samples)");
		MenuItem kruskalWall = new MenuItem("Kruskal-Wallace Test");
		MenuItem friedmanTest = new MenuItem("Friedman's Test");
		MenuItem spearmanCorr = new MenuItem("Spearman Correlation");
		
		// Display order differs from the handler order further down; Spearman correlation is
		// listed last.
		nonparaMenu.getItems().addAll(mwTest,signedRanksTest,
				signTest1,signTest2,kruskalWall,friedmanTest,spearmanCorr);
		
		analysisMenu.getItems().add(nonparaMenu);
		
		// Six permutation handlers gate on checkNumVars(2); the goodness-of-fit and contingency
		// versions call CheckData instead, matching their non-permutation counterparts.
		Menu permTests = new Menu("Permutation and Randomization Tests");
		MenuItem permIndSamps = new MenuItem("Two Independent Samples");
		MenuItem permRelSamps = new MenuItem("Two Related Samples");
		MenuItem permBsSamps = new MenuItem("Completely Randomized (Between-Subjects) Design");
		MenuItem permWsSamps = new MenuItem("Repeated-Measures (Within-Subjects) Design");
		MenuItem permMC = new MenuItem("Multiple Comparisons");
		MenuItem permCorr = new MenuItem("Correlation");
		MenuItem permGoF = new MenuItem("Goodness of Fit Test");
		MenuItem permCont = new MenuItem("Contingency Table");
		
	
		// Eight permutation items in display order.
		permTests.getItems().addAll(permIndSamps,permRelSamps,permBsSamps,permWsSamps,permMC,permCorr,permGoF,permCont);
		
		analysisMenu.getItems().add(permTests);
		
		//------MENU:  PROBABILITY/ POWER
		
		Menu probMenu = new Menu("Probability");		
		
		// statsTable sits directly on the Probability menu, while showDistr is a nested Menu
		// holding both the area and the power illustrations.
		MenuItem statsTable = new MenuItem("Find Statistical Probabilities, Critical Values, and Power");
		Menu showDistr = new Menu("Illustrate Areas in a Distribution");
		// The normal-area handler passes parentCall; the t, chi-square and F handlers call their
		// show methods with no arguments.
		MenuItem showNormal = new MenuItem("Illustrate Areas in the Normal Distribution");
		MenuItem showTDist = new MenuItem("Illustrate Areas in the T Distribution");
		MenuItem showChiSqr = new MenuItem("Illustrate Areas in the Chi Square Distribution");
		MenuItem showFDist = new MenuItem("Illustrate Areas in the F Distribution");
		
		// All four power illustrations receive parentCall.
		MenuItem showNormPower = new MenuItem("Illustrate Statistical Power: Normal Distribution");
		MenuItem showFPower = new MenuItem("Illustrate Statistical Power: F Distribution");
		MenuItem showZChi   = new MenuItem("Illustrate Statistical Power: Chi Squared Distribution");
		MenuItem showZRho   = new MenuItem("Illustrate Statistical Power: Pearson Correlation");
		
		// Area and power illustrations share this one submenu, areas first.
		showDistr.getItems().addAll(showNormal,showTDist,showChiSqr,showFDist,showNormPower,
				showFPower,showZChi,showZRho);
		
		// This item opens a web page in the system browser instead of a dialog.
		MenuItem showTables = new MenuItem("Statistical Tables");
		
		// The combination counter, lister and poker-hand counter need neither the table nor the
		// output stage.
		MenuItem countCombos = new MenuItem("Count Combinations and Permutations");
		MenuItem genCombos = new MenuItem("Generate Combinations");
		
		MenuItem showCards = new MenuItem("Count Poker Hands");
		// The binomial table is the only Probability item here that receives both myData and
		// stageInit.
		MenuItem makeBinomial = new MenuItem("Create Binomial Distribution");
		
		// The two sampling items call CheckData before opening their dialogs.
		Menu randSamplingMenu = new Menu("Random Sampling and Re-Sampling");
		MenuItem sampleIv = new MenuItem("Random Sampling from Indepedent Variables");
		MenuItem sampleDv = new MenuItem("Random Sampling from Related Variables");
		
		// The submenu is nested under Probability.
		randSamplingMenu.getItems().addAll(sampleIv,sampleDv);
		
		// Random assignment receives myData and stageInit.
		MenuItem simRandomAssign = new MenuItem("Generate Random Assignment Plans for Experiments");
		
		// Probability menu order: calculator, illustrations, tables link, combinatorics, binomial,
		// sampling, random assignment.
		probMenu.getItems().addAll(statsTable,showDistr,showTables,countCombos,
				genCombos,showCards,makeBinomial,randSamplingMenu,simRandomAssign);
		//------MENU: MISC
		
		Menu settingsMenu = new Menu("Miss");
		
		// A Menu rather than an item, so its radio items open as a cascade.
		Menu setWidthMenu = new Menu("Change width of data cells");
		// Shows the output window through stageInit; the GPA and plot-grab items run their own
		// tools.
		MenuItem showOutputMenu = new MenuItem("Show the Output Window");
		MenuItem gpaMenu = new MenuItem("Compute Grade Point Average");
		MenuItem plotGrabMenu = new MenuItem("Plot Grab");
		
		// The settings menu holds the width submenu and three plain items.
		settingsMenu.getItems().addAll(setWidthMenu,showOutputMenu,gpaMenu,plotGrabMenu);
		
		// Placing both radio items in one ToggleGroup makes them mutually exclusive: selecting one
		// deselects the other.
		ToggleGroup cellWidthGroup = new ToggleGroup();
		RadioMenuItem normCellWidth = new RadioMenuItem("Normal Cells");
		RadioMenuItem wideCellWidth = new RadioMenuItem("Wide Cells");
		normCellWidth.setToggleGroup(cellWidthGroup);
		wideCellWidth.setToggleGroup(cellWidthGroup);
		// setSelected only marks the item. It does not fire onAction, and the handlers are
		// attached later anyway, so changeCellWidth is not called at startup.
		normCellWidth.setSelected(true);
		
		// Width choices appear as a cascade under the settings menu.
		setWidthMenu.getItems().addAll(normCellWidth,wideCellWidth);
		
		
		// A second, separate ToggleGroup, so the decimal-place choice is independent of the
		// cell-width choice.
		ToggleGroup resultsGroup = new ToggleGroup();
		RadioMenuItem lessResults = new RadioMenuItem("0 places");
		RadioMenuItem normResults = new RadioMenuItem("2 places");
		RadioMenuItem moreResults = new RadioMenuItem("4 places");
		RadioMenuItem endResults = new RadioMenuItem("6 places");
		
		// All four decimal-place items share resultsGroup, so exactly one stays selected once any
		// is chosen.
		lessResults.setToggleGroup(resultsGroup);
		normResults.setToggleGroup(resultsGroup);
		moreResults.setToggleGroup(resultsGroup);
		endResults.setToggleGroup(resultsGroup);
		
		// As with the width group, this marks "2 places" without calling setRoundTo.
		normResults.setSelected(true);
		
		//------------------Help
		Menu helpMenu = new Menu("Help");
		// Both Help items open external content: a web page for documentation, and a message built
		// from the DataManager's version.
		MenuItem onlineDoc = new MenuItem("Online Documentation");
		MenuItem aboutMe = new MenuItem("Information about Author");
		// The Help menu is the last one added to the bar, after settings.
		helpMenu.getItems().addAll(onlineDoc,aboutMe);
		
		
		//---------------
		this.getMenus().addAll(fileMenu,editMenu,dataMenu,analysisMenu,probMenu,
				settingsMenu,helpMenu);


		//--------HANDLERS------------//

		clearAll.setOnAction(e-> //Clear all data
		{
			// A new FileOps is built for each action, so no file-operation state carries over
			// between menu uses.
			FileOps reader = new FileOps();
			// CheckData runs before and after clearing, so the manager's check sees both the old
			// and the emptied table.
			myData.CheckData();
			reader.ClearTable(myData);
			myData.CheckData();
		});

		getFile.setOnAction(e -> { //Open a File
			// Opening a file first runs the same clear step as Clear Data.
			FileOps reader = new FileOps();
			myData.CheckData();
			// ClearTable must run before the saved test. The following early return depends on
			// getDataSaved reporting the outcome of that clear attempt.
			reader.ClearTable(myData);
			if (!myData.getDataSaved()) return; // the user kept the data
			// Passing 0 as the third argument loads from the first column; Add Variables passes
			// the current variable count instead.
			reader.getData(myData,stageInit,0,null);
			myData.CheckData();
			// drawGrid runs after loading so the grid is redrawn with the new table.
			myData.drawGrid();
		});

		addVars.setOnAction(event -> {

			// Unlike Open File, this handler does not clear the table before reading.
			FileOps reader = new FileOps();
			myData.CheckData();
			// getCurrentVariables() replaces the 0 used by Open File, so the third argument tells
			// getData how many variables already exist.
			reader.getData(myData,stageInit,myData.getCurrentVariables(),null);
			myData.CheckData();
		});
		
		//listener for save data
		saveAll.setOnAction(new EventHandler<ActionEvent> () {

			// Save and Save As differ only in the boolean passed to SaveData: false here, true
			// below.
			public void handle(ActionEvent e1) {
				myData.CheckData();
				FileOps doParty = new FileOps();
				// false selects plain save.
				doParty.SaveData(myData, false);
			}
		});
		//listener for saveas
		saveAs.setOnAction(e-> {
			myData.CheckData();
			FileOps doParty = new FileOps();
			// true selects save-as.
			doParty.SaveData(myData, true);
		});

		doExit.setOnAction(e -> { //Exit the program
			// CheckData runs before ExitProgram, so exit handling receives the table after the
			// check.
			myData.CheckData();
			FileOps doExit1 = new FileOps();
			// ExitProgram receives the manager and decides what happens next; this handler does
			// nothing after the call.
			doExit1.ExitProgram(myData);
		});
		
		//Edit Operations
		
		deleteData.setOnAction(new EventHandler<ActionEvent> () {
			// Each edit handler runs CheckData, delegates to a single EditOps method, then runs
			// CheckData again on the changed table.
			public void handle(ActionEvent event) {
				myData.CheckData();
				EditOps doRemove = new EditOps();
				doRemove.DelObs(myData);
				myData.CheckData();
			}		
		});
		
		insertData.setOnAction(new EventHandler<ActionEvent> () {
			// The insert-score handler follows the same bracket as delete, calling InsObs.
			public void handle(ActionEvent event) {
				myData.CheckData();
				EditOps doInsert = new EditOps();
				doInsert.InsObs(myData);
				myData.CheckData();
			}		
		});
		
		insertRow.setOnAction(new EventHandler<ActionEvent> () {
			// InsRow is wrapped in the same CheckData pair.
			public void handle(ActionEvent event) {
				myData.CheckData();
				EditOps doInsert = new EditOps();
				doInsert.InsRow(myData);
				myData.CheckData();
			}		
		});
		
		deleteRow.setOnAction(new EventHandler<ActionEvent> () {
			// The variable is named doInsert but calls DelRow.
			public void handle(ActionEvent event) {
				myData.CheckData();
				EditOps doInsert = new EditOps();
				doInsert.DelRow(myData);
				myData.CheckData();
			}		
		});
		
		insertCol.setOnAction(new EventHandler<ActionEvent> () {
			// InsCol inserts a column between the two checks.
			public void handle(ActionEvent event) {
				myData.CheckData();
				EditOps doInsert = new EditOps();
				doInsert.InsCol(myData);
				myData.CheckData();
			}		
		});
		
		deleteCol.setOnAction(new EventHandler<ActionEvent> () {
			// DelCol removes a column between the two checks.
			public void handle(ActionEvent event) {
				myData.CheckData();
				EditOps doDelete = new EditOps();
				doDelete.DelCol(myData);
				myData.CheckData();
			}		
		});
		
		copyClip.setOnAction(new EventHandler<ActionEvent> () {
			// Copy calls CheckData only beforehand; no check follows, unlike paste.
			public void handle(ActionEvent event) {
				myData.CheckData();
				FileOps doCopy = new FileOps();
				doCopy.copyData(myData);
			}
		});
		
		
		pasteClip.setOnAction(new EventHandler<ActionEvent> () {
			// Paste is followed by CheckData because pasteData changes myData.
			public void handle(ActionEvent event) {
				myData.CheckData();
				FileOps getClip = new FileOps();
				getClip.pasteData(myData);
				myData.CheckData();
			}
		});
		
		rename.setOnAction(new EventHandler<ActionEvent> () {
			// Renaming is done by the ChangeVarRange dialog, bracketed by checks like the edit
			// operations.
			public void handle(ActionEvent event) {
				myData.CheckData();
				ChangeVarRange doRename = new ChangeVarRange();
				doRename.ShowDialog(myData);
				myData.CheckData();
			}
		});
		
		//--------------------Data Operations-----------------------//
		
		sortData.setOnAction(new EventHandler<ActionEvent> () {
			// Sort, copy, rank, round, logical test, percentiles, statistics, range, stack and
			// code handlers call CheckData only before their dialog, not after.
			public void handle(ActionEvent event) {
				myData.CheckData();
				SortData sortDataObj = new SortData();
				sortDataObj.SortDataClassDialog(myData);		
			}			
		});
		
		
		
		nlinTransform.setOnAction(new EventHandler<ActionEvent> () {

			// Non-linear transform, rescale and linear transform call CheckData both before and
			// after their dialog.
			public void handle(ActionEvent arg0) {
				myData.CheckData();
				TransformNonLinear nlinObj = new TransformNonLinear();
				nlinObj.ShowTransformDialog(myData);
				myData.CheckData();
			}			
		});
		
		rescaleData.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent arg0) {
				myData.CheckData();
				RescaleData rescaleObj = new RescaleData();
				rescaleObj.ShowRescaleDialog(myData);
				myData.CheckData();
			}			
		});
		
		linTransform.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent arg0) {
				// TransformLinear's dialog is opened through a method named ShowRescaleDialog, the
				// same name used by RescaleData above.
				myData.CheckData();
				TransformLinear linObj = new TransformLinear();
				linObj.ShowRescaleDialog(myData);
				myData.CheckData();
			}			
		});
		
		copyData.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent arg0) {
				// Copy Data here is a DataOps dialog, separate from the clipboard copy in the Edit
				// menu.
				myData.CheckData();
				CopyData copyObj = new CopyData();
				copyObj.CopyDataDialog(myData);
			}
			
		});
		
		rankData.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent arg0) {
				// Ranking opens its dialog after a single check.
				myData.CheckData();
				RankData rankObj = new RankData();
				rankObj.RankDataDialog(myData);
			}
			
		});
		
		roundData.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent arg0) {
				// Rounding opens its dialog after a single check.
				myData.CheckData();
				RoundData roundObj = new RoundData();
				roundObj.RoundDataDialog(myData);
			}
			
		});
		
		
		
		testData.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent event) {
				// The logical test dialog is opened after a single check.
				myData.CheckData();
				TestData testObj = new TestData();
				testObj.TestDataDialog(myData);
			}
			
		});
				
		addPercentiles.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent arg0) {
				// The percentile dialog receives only myData.
				myData.CheckData();
				AddPercentiles addPct = new AddPercentiles();
				addPct.addPercentDialog(myData);
			}
			
		});
		
		addStats.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent arg0) {
				// StatisticsData's dialog adds statistics to the table via AddStatsDialog.
				myData.CheckData();
				StatisticsData addFlags = new StatisticsData();
				addFlags.AddStatsDialog(myData);
			}
			
		});
		
		addRange.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent event) {
				// AddRange opens its dialog with myData.
				myData.CheckData();
				AddRange rangeObj = new AddRange();
				rangeObj.ShowAddRangeDialog(myData);
			}
			
		});
		
		stackData.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent event) {
				// Stacking grouped data uses StackDataDialog after a check.
				myData.CheckData();
				StackData stackObj = new StackData();
				stackObj.StackDataDialog(myData);
			}
			
		});
		
		code1.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent event) {
				// Both coding items use codeDataDialog, on CodeData1 for one indicator and
				// CodeData2 for two.
				myData.CheckData();
				CodeData1 dataObj = new CodeData1();
				dataObj.codeDataDialog(myData);
				
			}
			
		});
		
		code2.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent event) {
				myData.CheckData();
				CodeData2 dataObj = new CodeData2();
				dataObj.codeDataDialog(myData);
				
			}
			
		});
		
		descriptiveSim.setOnAction(new EventHandler<ActionEvent> () {

			// Each simulation handler builds its Sim_* object and calls its RandData_* method
			// between two CheckData calls.
			public void handle(ActionEvent event) {
				myData.CheckData();
				Sim_Descriptive getDesc = new Sim_Descriptive();
				getDesc.RandData_Descriptive(myData);
				myData.CheckData();
			}
			
		});
		
		correlationSIm.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent event) {
				// The correlational simulation uses the same bracket.
				myData.CheckData();
				Sim_Correlation getCorr = new Sim_Correlation();
				getCorr.RandData_Correlation(myData);
				myData.CheckData();
			}
			
		});
		
		twosampSIm.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The two-sample simulation uses the same bracket.
				myData.CheckData();
				Sim_TwoSample twoSamp = new Sim_TwoSample();
				twoSamp.RandData_TwoSamp(myData);
				myData.CheckData();
			}
			
		});
		
		manysampSIm.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The three-sample simulation uses the same bracket.
				myData.CheckData();
				Sim_ThreeSample threeSamp = new Sim_ThreeSample();
				threeSamp.RandData_ThreeSamp(myData);
				myData.CheckData();
			}
			
		});

		personalityMenu.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The personality simulation uses the same bracket.
				myData.CheckData();
				Sim_Personality simPersonality = new Sim_Personality();
				simPersonality.RandData_Personality(myData);
				myData.CheckData();
			}
			
		});
		
		testMenu.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The test-data simulation uses the same bracket.
				myData.CheckData();
				Sim_Test simTest = new Sim_Test();
				simTest.RandData_Test(myData);
				myData.CheckData();
			}
			
		});

		//Analyses-------------------------//
		
		simpleDescriptives.setOnAction(e-> //Descriptive Statistics
		{
			// The descriptive analysis runs only if checkNumVars(1) returns true; if it is false,
			// nothing else happens in this handler.
			ok = myData.checkNumVars(1);
			if(ok)
			{
				Describe descObject = new Describe();
				descObject.descriptives(myData,stageInit);
			}
		});

		doExplore.setOnAction(e->{
			// Exploratory analysis uses the same one-variable gate and writes through stageInit.
			ok = myData.checkNumVars(1);
			if(ok)
			{
				Explore exploreObject = new Explore();
				exploreObject.ExploreData(myData, stageInit);
			}
		});

		histPlots.setOnAction(e -> {
			
			// Histograms are gated on one variable and receive only myData, with no output stage.
			ok = myData.checkNumVars(1);
			if(ok)
			{
				Histogram hist1 = new Histogram();
				hist1.setupHistogram(myData);
				
			}
		});
		
		hollowPlots.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent arg0) {
				// The hollow histogram uses the same gate and the same setupHistogram call on its
				// own class.
				ok = myData.checkNumVars(1);
				if(ok)
				{
					HollowHistogram hist1 = new HollowHistogram();
					hist1.setupHistogram(myData);
					
				}
				
			}
			
		});

		stemLeaf.setOnAction(e -> {
			
			// The stem-and-leaf display takes stageInit as well as myData.
			ok = myData.checkNumVars(1);
			if(ok)
			{
				StemAndLeaf sObj = new StemAndLeaf();
				sObj.setupStemAndLeaf(myData, stageInit);
			}
		});

		dotPlot.setOnAction(e -> {
			
			// The dot plot is gated on one variable.
			ok = myData.checkNumVars(1);
			if(ok)
			{
				DotPlot dObj = new DotPlot();
				dObj.setupDotPlot(myData);
			}
		});
		
		stripPlots.setOnAction(new EventHandler<ActionEvent> () {

			public void handle(ActionEvent arg0) {
				// The strip chart is gated on one variable.
				ok = myData.checkNumVars(1);
				if(ok)
				{
					StripChart stripObj = new StripChart();
					stripObj.setupStripChart(myData);
				}
			}
			
		});


		normPlots.setOnAction(new EventHandler<ActionEvent> () {
           public void handle(ActionEvent arg0) {
        	   // The normal probability plot opens a dialog with both myData and stageInit.
        	   ok = myData.checkNumVars(1);
        	   if(ok)
        	   {
        		   NormalProbPlot npObj = new  NormalProbPlot();
        		   npObj.normPlotDialog(myData,stageInit);
        	   }
			   
			
		} });

		

		boxPlots.setOnAction(e -> {
			
			// The boxplot handler calls CheckData after the gate whether or not the plot was
			// built.
			ok = myData.checkNumVars(1);
			if(ok)
			{
				BoxPlots bObj = new BoxPlots();
				bObj.setupBoxplot(myData);
				
			}
			myData.CheckData();
		});
		
		doExplore2.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Explore Trimmed Mean is served by DotPlot.illustrateTrimmedMean, followed by an
				// unconditional CheckData.
				ok = myData.checkNumVars(1);
				if(ok)
				{
					DotPlot trimObj = new DotPlot();
					trimObj.illustrateTrimmedMean(myData);
					
				}
				myData.CheckData();
			}
		});
		
		barChart1.setOnAction(event -> {
			// The categorical charts (bar, grouped bar, stacked bar, mosaic, pie, line) call
			// CheckData instead of checkNumVars before building.
			myData.CheckData();
			BarChart plotObj = new BarChart();
			plotObj.setupBarChart(myData);
		});

		
		barChart2.setOnAction(event -> {
			// The grouped chart takes stageInit, but the one-variable bar chart does not.
			myData.CheckData();
			GroupedBarChart plotObj = new GroupedBarChart();
			plotObj.setupBarChart2(myData,stageInit);
		});
		
		sBarChart.setOnAction(event -> {
			// The stacked bar chart receives myData and stageInit.
			myData.CheckData();
			StackedBarChart plotObj = new StackedBarChart();
			plotObj.setupSBarChart(myData,stageInit);
		});
		
		mosaicPlot.setOnAction(event -> {
			// The mosaic plot receives myData and stageInit.
			myData.CheckData();
			MosaicPlot plotObj = new MosaicPlot();
			plotObj.setupMosaic(myData,stageInit);
		});
		
		
		bcHorizM.setOnAction(event ->{
			// Bar Chart of Means needs checkNumVars(2), and its CheckData runs only inside the
			// accepted branch.
			ok = myData.checkNumVars(2);
			if(ok)
			{
				BarChartM bcmObj = new BarChartM();
				bcmObj.setupBarChart(myData);
				myData.CheckData();
				
			}
		});
		
		

		pieCharts.setOnAction(event -> {
			// The pie chart receives the output stage.
			myData.CheckData();
			PieCharts pieObj = new PieCharts();
			pieObj.setupPieChart(myData,stageInit);
		});
		
		lineChart.setOnAction(event -> {
			// The line chart reuses the charts' CheckData pattern; its local is named stackObj.
			myData.CheckData();
			LineChartM stackObj = new LineChartM();
			stackObj.setupLineChart(myData,stageInit);
		});
		
		scatterPlots.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The scatter plot needs two variables before its dialog opens.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					ScatterPlot scatterObj = new ScatterPlot();
					scatterObj.scatterDialog(myData,stageInit);
				}
				
			}
		});

		
		oneSample.setOnAction(e -> { //one-sample t test
			
			// Runs without any table check; the one-sample dialog handles its own input.
			OneSampleMean tTestObj = new OneSampleMean();
			tTestObj.oneSampleDialog(myData,stageInit);
		});		

		twoIndSample.setOnAction(e->{ //two independent samples

			// The independent-samples t test is gated on two variables.
			ok = myData.checkNumVars(2);
			if(ok)
			{
				TTest_CR twoIndObject = new TTest_CR();
				twoIndObject.computeTTestBetween(myData, stageInit);

			}
		});

		twoRelSample.setOnAction(e -> { //two related/paired samples
			// The paired t test is gated on two variables.
			ok = myData.checkNumVars(2);
			if(ok)
			{
				TTest_RM twoRelObject = new TTest_RM();
				twoRelObject.computeTTestWithin(myData, stageInit);
			}
		});

		anova1.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent arg0) {
				// The one-factor between-subjects design is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					ANOVA_CR1 anovaObj = new ANOVA_CR1();
					anovaObj.OneFactorCR(myData, stageInit);
				}
				
			}
		} );
		
		anova2.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The two-factor completely randomized design is gated on 3.
				ok = myData.checkNumVars(3);
				if(ok)
				{
					ANOVA_CR2 anovaObj = new ANOVA_CR2();
					anovaObj.TwoFactorCR(myData, stageInit);
				}
				
			}
		} );
		
		anova1w.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The one-factor repeated-measures design is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					ANOVA_RM1 anovaObj = new ANOVA_RM1();
				    anovaObj.computeRM1(myData, stageInit);
				}
				
			}
		} );
		
		anova2w.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The two-factor repeated-measures design is gated on 4.
				ok = myData.checkNumVars(4);
				if(ok)
				{
					ANOVA_RM2 anovaObj = new ANOVA_RM2();
					anovaObj.TwoFactorRM(myData, stageInit);
				}
				
			}
		} );
		
		anovaMix2.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				
					// The mixed two-factor design is gated on 4, the same as the repeated-measures
					// two-factor case.
					ok = myData.checkNumVars(4);
					if(ok)
					{
					ANOVA_MX2 anovaObj = new ANOVA_MX2();
					anovaObj.TwoFactorMX(myData, stageInit);
					}
			}					
		});

		correlateData.setOnAction(e->{ //Correlation

			// Pearson correlation is gated on two variables.
			ok = myData.checkNumVars(2);
			if(ok)
			{
				Correlation corr = new Correlation();
				corr.computePearson(myData, stageInit);
			}
		});
		
		partialData.setOnAction(e->{
			// Partial correlation from data needs three variables.
			ok = myData.checkNumVars(3);
			if(ok)
			{
				PartialCorr pObj = new PartialCorr();
				pObj.computePartialCorr(myData, stageInit);
			}
		});
		
		partialDataR.setOnAction(e->{
			
				// Called with no arguments, so it uses neither myData nor stageInit.
				PartialCorr2 pObj2 = new PartialCorr2();
				pObj2.computePartialCorr();			
		});
		
		reliabilityItem.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Reliability analysis is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					Reliability reliabilityObject = new Reliability();
					reliabilityObject.computeReliability(myData,stageInit);
				}
				
			}
		});

		regressionData.setOnAction(e->{ //Regression

			// Linear regression is gated on 2.
			ok = myData.checkNumVars(2);
			if(ok)
			{
				Regression regObj = new Regression();
				regObj.computeRegression(myData, stageInit);
				
			}
		});
		
		polyRegData.setOnAction(e->{
			// Polynomial regression uses the same gate of 2.
			ok = myData.checkNumVars(2);
			if(ok)
			{
				PolynomialRegression polyRegObj = new PolynomialRegression();
				polyRegObj.computePolyReg(myData, stageInit);
			}
		});
		
		multRegData.setOnAction(e->{
			// Multiple regression is gated on 2, the same count as simple regression.
			ok = myData.checkNumVars(2);
			if(ok)
			{
			MultipleRegression multRegObj = new MultipleRegression();
			multRegObj.computeMultReg(myData, stageInit);
			}
		});
		
		//Covariance matrix
		corrMatrix.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The covariance and correlation matrices are computed through CoVariance after a
				// gate of 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					CorrMatrix corrObject = new CorrMatrix();
					corrObject.CoVariance(myData, stageInit);
				}				
			}			
		});

		gofTest.setOnAction(e->{ //chi-square test

			// Goodness of fit is checked with CheckData, not a variable count.
			myData.CheckData();
			GoodnessOfFit gof = new GoodnessOfFit();
			gof.ComputeChiSquare(myData, stageInit);
		});

		contTest.setOnAction(e->{ //independence test
			// The contingency test uses ComputeChiSquare2, the same method name as the permutation
			// contingency test.
			myData.CheckData();
			ContingencyTest contObject = new ContingencyTest();
			contObject.ComputeChiSquare2(myData, stageInit);
		});

		singleProp.setOnAction(e->{ //one-sample prop
			// The one-sample proportion dialog receives myData and stageInit.
			myData.CheckData();
			OneSampleProportion onePropObj = new OneSampleProportion();
			onePropObj.OneSampProportion_Dialog(myData, stageInit);
		});

		twoProp.setOnAction(e-> { //two-sample prop
			// The two-sample proportion dialog receives myData and stageInit.
			myData.CheckData();
			TwoSampleProportions twoPropObj = new TwoSampleProportions();
			twoPropObj.TwoSampProportion_Dialog(myData, stageInit);
		});

		mwTest.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent arg0) {
				// Mann-Whitney is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					MannWhitneyU mwObject = new MannWhitneyU();
					mwObject.MWUTest(myData,stageInit);
				}
				
			}
		});
		
		signedRanksTest.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Signed ranks is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					SignedRanks swObject = new SignedRanks();
					swObject.SignedRanksTest(myData,stageInit);
				}
				
			}
		});
		
		signTest1.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The one-sample sign test is the only non-parametric item gated on 1.
				ok = myData.checkNumVars(1);
				if(ok)
				{
					SignTest1 sign1Object = new SignTest1();
					sign1Object.oneSampleDialog(myData, stageInit);
				}				
			}
		});
		
		signTest2.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The two-sample sign test is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					SignTest2 sign2Object = new SignTest2();
					sign2Object.DoSignTest(myData,stageInit);
				}
				
			}
		});
		
		spearmanCorr.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Spearman correlation is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
				SpearmanCorrelation corrObj = new SpearmanCorrelation();
				corrObj.SpearmanCorr(myData,stageInit);
				}
				
			}
		});
		
		kruskalWall.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Kruskal-Wallace is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					KruskallWallace myObj = new KruskallWallace();
					myObj.KruskallWallaceTest(myData,stageInit);
				}
				
			}
		});
		
		friedmanTest.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Friedman's test is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					Friedmans friedObj = new  Friedmans();
					friedObj.FriedmansTest(myData, stageInit);
				}
				
			}
		});
		
		permIndSamps.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The independent-samples permutation test is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					Perm2CR_Out BS2obj = new Perm2CR_Out();
					BS2obj.Perm2BS(myData,stageInit);
				}
			}
		});
		
		permRelSamps.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The related-samples permutation test is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					Perm2RM_Out RM2obj = new Perm2RM_Out();
					RM2obj.Perm2RM(myData,stageInit);
				}
				
			}
		});
		
		permBsSamps.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The between-subjects permutation design is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					Perm3CR_Out BS3obj = new Perm3CR_Out();
					BS3obj.Perm3BS(myData,stageInit);
				}
				
			}
		});
		
		permWsSamps.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The within-subjects permutation design is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					Perm3RM_Out WS3obj = new Perm3RM_Out();
					WS3obj.Perm3WS(myData,stageInit);
				}
				
			}
		});
		
		permMC.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Permutation multiple comparisons is gated on 2.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					PermMC_Out mcObj = new PermMC_Out();
					mcObj.PermMC(myData,stageInit);
				}
				
			}
		});
		
		permCorr.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Permutation correlation is gated on 2, and its local is named mcObj as in the
				// previous handler.
				ok = myData.checkNumVars(2);
				if(ok)
				{
					PermCorr_Out mcObj = new PermCorr_Out();
					mcObj.PermCorr(myData,stageInit);
				}
				
			}
		});
		
		
		permGoF.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The permutation goodness-of-fit test calls CheckData and uses ComputeChiSquare
				// like its non-permutation counterpart.
				myData.CheckData();
				PermGoF_Out gofObj = new PermGoF_Out();
				gofObj.ComputeChiSquare(myData, stageInit);
			}
		});
		
		permCont.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The permutation contingency test mirrors the contingency test handler.
				myData.CheckData();
				PermContingency_Out contObj = new PermContingency_Out();
				contObj.ComputeChiSquare2(myData, stageInit);
			}
		});
		
		
		showNormal.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The normal illustration is given parentCall.
				IllustrateNorm showObj = new IllustrateNorm();
				showObj.showNormalDistribution(parentCall);
			}
		});
		
		showTDist.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The t distribution illustration takes no arguments.
				IllustrateTDist showObj = new IllustrateTDist();
				showObj.showTDistribution();
			}
		});
		
		showChiSqr.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The chi-square illustration takes no arguments.
				IllustrateChiSquare showObj = new IllustrateChiSquare();
				showObj.showChiSqrDistribution();
			}
		});
		
		showFDist.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The F distribution illustration takes no arguments.
				IllustrateFDist showObj = new IllustrateFDist();
				showObj.showFDistribution();
			}
		});
		
		showNormPower.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent arg0) {
				// Normal power uses showZPower with parentCall.
				IllustratePower powerObj = new IllustratePower();
				powerObj.showZPower(parentCall);				
			}
		});
		
		showFPower.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// F power uses showFPower with parentCall.
				IllustratePowerF powerObj = new IllustratePowerF();
				powerObj.showFPower(parentCall);
			}
		});
		
		showZChi.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent arg0) {
				// Chi-square power also calls a method named showZPower, here on
				// IllustratePowerChi.
				IllustratePowerChi powerObj = new IllustratePowerChi();
				powerObj.showZPower(parentCall);
			}
		});
		
		
		showZRho.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent arg0) {
				// Correlation power calls showPower with parentCall.
				IllustratePowerR powerObj = new IllustratePowerR();
				powerObj.showPower(parentCall);				
			}
		});
		
		
		statsTable.setOnAction(event -> {
			// The statistical calculator opens via ShowTables, with no table or stage.
			Stats_Table statsObj = new Stats_Table();
			statsObj.ShowTables();
		});
		
		showTables.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				URI statsURI;
				// The URI constructor declares the checked URISyntaxException, so building the URI
				// and calling AWT Desktop.browse sit inside a try block.
				try {
					statsURI = new URI("https://stats-docs.example/statistical-tables/");
					Desktop.getDesktop().browse(statsURI);
				}catch(Exception e) {} // end trycatch
			}
		});
		
		countCombos.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The combination counter opens its own dialog.
				CombinationCounter combObj = new CombinationCounter();
				combObj.CombinationDialog();
			}
		});
		
		genCombos.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The combination lister opens its own dialog.
				CombinationLister listerObj = new CombinationLister();
				listerObj.CombinationDialog();
			}
		});
		
		showCards.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The poker-hand counter runs through runCardCounter.
				CardCounter cardsObj = new CardCounter();
				cardsObj.runCardCounter();
			}
		});
		
		makeBinomial.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The binomial table is built with the table and the output stage.
				BinomialTable binomObj = new BinomialTable();
				binomObj.createBinomial(myData,stageInit);
			}
		});
		
		sampleIv.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Independent-variable sampling opens at showStep1 after a check.
				myData.CheckData();
				IndependentVarSampling sample1Obj = new IndependentVarSampling();
				sample1Obj.showStep1(myData);
			}
		});
		
		sampleDv.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Related-variable sampling uses showSamplingDialog after a check.
				myData.CheckData();
				DependentVarSampling sample2Obj = new DependentVarSampling();
				sample2Obj.showSamplingDialog(myData);
			}
		});
		simRandomAssign.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The random assignment tool opens through its mainMenu method with myData and
				// stageInit.
				Random_Assignment arObj = new Random_Assignment();
				arObj.mainMenu(myData,stageInit);
			} });
		
		showOutputMenu.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Reopens the output window held by stageInit.
				stageInit.showOutStage();
			}
		});
		
		gpaMenu.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// GPA is computed after a check and written through stageInit.
				myData.CheckData();
				GPA gpaObj = new GPA();
				gpaObj.ComputeGPA(myData, stageInit);
			}
		});
		
		plotGrabMenu.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// PlotGrab receives only myData.
				myData.CheckData();
				PlotGrab plotObj = new PlotGrab();
				plotObj.runPlotGrab(myData);				
			}
		});
		
		normCellWidth.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent arg0) {
				// Normal width passes 90 and 8 together with the main stage.
				myData.changeCellWidth(starter,90,8);
			}
		});
		
		wideCellWidth.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Wide cells pass larger values in both positions (120 and 12) than the normal
				// item.
				myData.changeCellWidth(starter,120,12);
				
			}
		});

		lessResults.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Each rounding handler sets the places shown in its label (0, 2, 4 or 6).
				myData.setRoundTo(0);
			    // drawGrid follows each setRoundTo call, so the grid is redrawn with the new
			    // setting.
			    myData.drawGrid();
			} });
		
		normResults.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Two places matches the item selected at startup.
				myData.setRoundTo(2);
			    myData.drawGrid();
			} });
		
		moreResults.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Four places.
				myData.setRoundTo(4);
			    myData.drawGrid();
			} });
		
		endResults.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// Six places.
				myData.setRoundTo(6);
			    myData.drawGrid();
			} });
		
		
		
		// help
		onlineDoc.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// docURI is declared outside the try block so it stays in scope for the browse
				// call after the catch.
				URI docURI = null;
				try {
					docURI = new URI(
							"https://stats-docs.example/documentation/");
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				// Opening goes through DesktopApi rather than the AWT Desktop call used for the
				// tables link.
				DesktopApi.browse(docURI);
			}
		});
		
		aboutMe.setOnAction(new EventHandler<ActionEvent> () {
			public void handle(ActionEvent event) {
				// The version string shown comes from the DataManager's getCurrentVersion.
				IntroMessage infoObj = new IntroMessage();
				infoObj.ShowHello(myData.getCurrentVersion());
			}
		});
		
		
	}


}
