/*
 * Draws an interactive F-distribution density for chosen numerator and denominator df on a canvas
 * placed between two JavaFX number axes, with a control panel beside it. The curve and any shaded
 * region are plotted by converting F values and densities into pixel positions through the axes,
 * so every change to df, axis scale, size, labels or fonts must be followed by a fresh canvas
 * redraw. Area modes take an F value, shade the cumulative or tail region and print its area.
 * Proportion modes take p and shade from the matching F. The window's fields are shared state that
 * the handlers set before calling the draw routine.
 */
package org.jalsanor.ProbabilityDistributions.IllustrateDistribution;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.chart.NumberAxis;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.ProbabilityDistributions.F;
import org.jalsanor.Statistics.Plots.Change_Labels;
import org.jalsanor.Statistics.Plots.Change_Size;
import org.jalsanor.Statistics.Plots.Change_X;
import org.jalsanor.Statistics.Plots.NiceNumbers;
import org.jalsanor.Statistics.Plots.StyleClass;

public class IllustrateFDist {
	
	/**
	 * Left end of the drawn curve and of cumulative shading; the density is plotted only from just
	 * above this value.
	 */
	private double fMin = 0.2;
	/**
	 * Right end of the drawn curve, set to the F whose right-tail area equals minP, so the x range
	 * shows all but the top 0.5% of the distribution.
	 */
	private double fMax = 0.0;
	/**
	 * maxPDF holds the scaled density peak used for the y-axis bound; minP is the tail proportion
	 * left beyond fMax.
	 */
	private double maxPDF, minP = 0.005;
	/**
	 * Degrees of freedom the F object and every density call use; changed only by the Update and
	 * Reset handlers.
	 */
	private int currentDf1 = 1, currentDf2=12;
	private final double yRatio = 0.95, dotsPerSD = 1000.0;
	private final String valueMarker = "F = ";
	/**
	 * Last proportion read in a proportion mode.
	 */
	private double currentP = 0.0;
	/**
	 * Passed to each NumTextField and compared with getDouble results; a value equal to it is
	 * handled as "no entry", so the plot is drawn unshaded.
	 */
	private final double missing = -123456.123456;
	
	private NumberAxis xAxis, yAxis;
	/**
	 * Format string read by the x-axis tick formatter each time it formats a label, so replacing
	 * it changes the tick labels.
	 */
	private String xFormat;

	private final double defHeight = 400.0, defWidth = 600.0;
	/**
	 * Plot size; currentWidth places the right-side text on the canvas.
	 */
	private double currentHeight=defHeight, currentWidth=defWidth;
	
	private Label plotTitle;
	private WritableImage snapShot;
	private Canvas plotCanvas;
	private GraphicsContext plotGC;
		
	private GridPane gridPane, inputPanel;
	private RadioButton cumArea, tailArea, cumProp, tailProp;
	private Scene plotScene;
	private Stage plotStage;

	/**
	 * F range shaded by drawFdist when fillArea is true; startScore is fMin for cumulative modes
	 * and endScore is fMax for tail modes.
	 */
	private double startScore = 0.0, endScore = 0.0;
	/**
	 * When false, drawFdist draws only the curve with no shading or F labels.
	 */
	private boolean fillArea = false;
	private Label inpValLabel, outLabel;
	private NumTextField inpValText, inpDf1Text, inpDf2Text;
	private TextField outText;
	/**
	 * dispStart and dispEnd pick which end of the shaded range gets an "F = " label; dispArea
	 * records whether the input box currently asks for an F value (true) or for p (false).
	 */
	private boolean dispStart = true, dispEnd = true, dispArea = true;
	
	private F ff;
	
	private StyleClass myStyles;
	private Change_X changeX;
	private Change_Labels changeLabels;
	private Change_Size changeSize;
	
	/**
	 * Sets up the plot for the F distribution with the default df,
	 * together with all the event handlers for the menu options and
	 * the input controls, and shows the window.
	 */
	public void showFDistribution(){
		// Style, label, size and axis helpers are created here and reused; closeUpShop closes
		// their windows.
		myStyles = new StyleClass();
		myStyles.setupDefaultStyle();
		changeLabels = new Change_Labels();
		changeSize = new Change_Size();
		changeX = new Change_X();
		gridPane = new GridPane();
		gridPane.setPadding(new Insets(10, 20, 20, 20));
		gridPane.getStyleClass().add("pane");
		plotTitle = new Label("The F Distribution");
		GridPane.setHalignment(plotTitle, HPos.CENTER);
		plotTitle.setPadding(new Insets(10, 0, 10, 0));
		plotTitle.getStyleClass().add("chart-title");
		plotCanvas = new Canvas(defWidth, defHeight);
		plotGC = plotCanvas.getGraphicsContext2D();
		
		// The x range needs fMax, so fMax must be computed before the x axis is built; NiceNumbers
		// then rounds it to a tidy upper bound and tick step.
		ff = new F(currentDf1, currentDf2);
		fMax = ff.getInvRightArea(currentDf1, currentDf2, minP);
		NiceNumbers makeNice = new NiceNumbers();
		makeNice.FindNiceNumbers(0.0, fMax);
		xAxis = new NumberAxis(0.0, makeNice.getScaleMax(), makeNice.getScaleInc());
		xFormat = "%1.1f";
		xAxis.setAutoRanging(false);
		xAxis.setSide(Side.BOTTOM);
		xAxis.setMinWidth(currentWidth);
		xAxis.setMaxWidth(currentWidth);
		xAxis.setLabel("Value of F");
		// The formatter reads the xFormat field at call time rather than copying it, which lets
		// changeX switch decimal places without rebuilding this formatter.
		xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis) {
			@Override public String toString(Number number) {
		    	return String.format(xFormat, number);
		     }
		 });
		xAxis.requestLayout();
		maxPDF = getMaxPdf();
		// Dividing by 0.95 leaves headroom above the peak; a peak density of 0.80 gives about
		// 0.842 before rounding, so the curve tops out near 95% of the y range.
		maxPDF = maxPDF / yRatio;
		makeNice.FindNiceNumbers(0.0, maxPDF);
		yAxis = new NumberAxis(0.0, makeNice.getScaleMax(), makeNice.getScaleInc());
		yAxis.setAutoRanging(false);
		yAxis.setSide(Side.LEFT);
		yAxis.setMinHeight(defHeight);
		yAxis.setMaxHeight(defHeight);
		// The y axis keeps only its label; density values are not printed.
		yAxis.setTickLabelsVisible(false);
		yAxis.setTickMarkVisible(false);
		yAxis.setMinorTickVisible(false);
		yAxis.setLabel("Density");
		yAxis.layout();
		gridPane.add(plotTitle, 0, 0, 2, 1);
		gridPane.add(yAxis, 0, 1);
		gridPane.add(plotCanvas, 1, 1);
		gridPane.add(xAxis, 1, 2);
    	ScrollPane scrollPane = new ScrollPane(gridPane);
		
		// Create the menu bar for this window
		MenuBar menuBar = new MenuBar();
		Menu imageMenu = new Menu("Image Options");
		MenuItem saveItem = new MenuItem("Save Image to a File");
		MenuItem copyItem = new MenuItem("Copy Image to the Clipboard");
		SeparatorMenuItem firstSeparator = new SeparatorMenuItem();
		MenuItem changeLabelsItem = new MenuItem("Change Title and Labels");
		MenuItem resizeItem = new MenuItem("Resize the Image");
		MenuItem rescaleXItem = new MenuItem("Rescale the X Axis");
		MenuItem fontsItem = new MenuItem("Change Fonts");
		SeparatorMenuItem secondSeparator = new SeparatorMenuItem();
		MenuItem closeItem = new MenuItem("Close This Window");

		imageMenu.getItems().addAll(saveItem, copyItem, firstSeparator,
				changeLabelsItem, resizeItem, rescaleXItem, fontsItem,
				secondSeparator, closeItem);
		menuBar.getMenus().add(imageMenu);
		
		// Now, start putting the rest of this together
		VBox root = new VBox();
		root.getChildren().add(menuBar);
		HBox contentBox = new HBox();
		contentBox.getChildren().add(scrollPane);
		VBox controlsBox = new VBox(5);
		controlsBox.setPadding(new Insets(0, 10, 0, 10));
		VBox dfAndChoicesBox = new VBox(5);
				
		Label df1Label = new Label("Enter the df treatment/numerator:");
		df1Label.setPadding(new Insets(20, 0, 5, 0));
		inpDf1Text = new NumTextField("1", missing, 100.0);
		Label df2Label = new Label("Enter the df error/denominator:");
		df2Label.setPadding(new Insets(5, 0, 5, 0));
		inpDf2Text = new NumTextField("12", missing, 100.0);
		VBox dfBox = new VBox(5);
		dfBox.getChildren().addAll(df1Label, inpDf1Text, df2Label,
				inpDf2Text);
		Button updateDf = new Button("Update");
		HBox updateBox = new HBox();
		updateBox.setAlignment(Pos.CENTER);
		updateBox.getChildren().add(updateDf);
		Separator dfSeparator = new Separator();
		Label dfHintLabel = new Label("If you change the df, make sure to\npress Enter or click the Update button.");
		dfAndChoicesBox.getChildren().addAll(dfBox, dfHintLabel, updateBox, 
				dfSeparator);
		
		Label areaLabel = new Label("I want to find an area:");
		cumArea = new RadioButton("the body/cumulative area");
		tailArea = new RadioButton("the tail area");
		Label propLabel = new Label("I want to find a value of F:");
		propLabel.setPadding(new Insets(0, 0, 5, 0));
		cumProp = new RadioButton("the F defining the cumulative proportion");
		tailProp = new RadioButton("the F defining the tail proportion");
		tailArea.setSelected(true);
		ToggleGroup group = new ToggleGroup();
		cumArea.setToggleGroup(group);
		tailArea.setToggleGroup(group);
		cumProp.setToggleGroup(group);
		tailProp.setToggleGroup(group);
		Separator choiceSeparator = new Separator();
		dfSeparator.setPadding(new Insets(5, 0, 5, 0));
		dfAndChoicesBox.getChildren().addAll(areaLabel, tailArea, cumArea, 
				choiceSeparator, propLabel, tailProp, cumProp);
		Separator inputSeparator = new Separator();
		inputSeparator.setPadding(new Insets(5, 0, 5, 0));
		
		inputPanel = new GridPane();
		inputPanel.setVgap(5);
		inputPanel.setHgap(15);
		inpValLabel = new Label("Enter the F value:");
		inpValText = new NumTextField("", missing, 100.0);

		inputPanel.add(inpValLabel, 0, 0);
		inputPanel.add(inpValText, 0, 1);

		controlsBox.getChildren().addAll(dfAndChoicesBox, inputSeparator,
				inputPanel);
		// Set up the buttons at the bottom of the left side panel
		HBox buttonBox = new HBox(10);
		buttonBox.setAlignment(Pos.CENTER);
		Button goButton = new Button("Illustrate");
		Button resetButton = new Button("Reset");
		Button closeButton = new Button("Close");

		buttonBox.getChildren().addAll(goButton, resetButton, closeButton);
		Separator buttonSeparator = new Separator();
		buttonSeparator.setPadding(new Insets(5, 0, 5, 0));
		controlsBox.getChildren().addAll(buttonSeparator, buttonBox);

		contentBox.getChildren().add(controlsBox);
		root.getChildren().add(contentBox);

		plotScene = new Scene(root);
		// The stylesheet is found beside StatsHomework on the classpath; getResource returns null
		// if it is missing, and the toExternalForm call would then throw.
		String cssUrl = StatsHomework.class.getResource("Plots.css").toExternalForm();
		plotScene.getStylesheets().add(cssUrl);
		xAxis.setStyle(myStyles.getCssxAxis());
		yAxis.setStyle(myStyles.getCssyAxis());
		plotStage = new Stage();
		outLabel = new Label("Resulting F:");
		outText = new TextField("0.0000");
		outText.setMaxWidth(100.0);
		outText.setStyle("-fx-control-inner-background: bisque;");
		outText.setEditable(false);
		
		plotStage
			.setOnCloseRequest(event -> {
				event.consume();
				closeUpShop();
			});
		
		// Set up the menu actions
		closeItem.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				closeUpShop();
			}
		});
		
		// Set up the button actions
		closeButton.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				closeUpShop();
			}
		});
		
		// Need this for the keypress event
		plotScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
			public void handle(final KeyEvent event) {
				// Escape closes the window and Enter triggers the Illustrate button, whichever
				// control has focus.
				KeyCode key = event.getCode();
				String keyName = key.toString();
				if (keyName.equals("ESCAPE"))
					closeUpShop();
				if (keyName.equals("ENTER"))
					goButton.fire();
			}
		});
		
		// Set up Image Options event handlers
		saveItem.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				// Only gridPane is captured, which holds the title, axes and canvas but not the
				// control panel.
				snapShot = gridPane.snapshot(new SnapshotParameters(), null);
				FileChooser chooser = new FileChooser();
				chooser.setTitle("Save Output");
				ExtensionFilter filter = 
						new ExtensionFilter("PNG", "*.png");
				chooser.getExtensionFilters().add(filter);
				File file = chooser.showSaveDialog(null);
				if (file == null) {
					return;
				}
				try {
					ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", file);
				} catch (IOException e) {
				}
			}
		});
		
		copyItem.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				Clipboard systemClipboard = Clipboard.getSystemClipboard();
				ClipboardContent content = new ClipboardContent();
				snapShot = gridPane.snapshot(new SnapshotParameters(), null);
				content.putImage(snapShot);
				systemClipboard.setContent(content);
			}
		});
		
		resizeItem.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				changeSize();
			}
		});
		
		changeLabelsItem.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				changeLabels();
			}
		});
		
		fontsItem.setOnAction(event -> {
			myStyles.ChangeFonts(false, plotStage);
			// The canvas is redrawn in the current mode after restyling, because its text and
			// points are placed from axis display positions that can shift when fonts change.
			if(myStyles.madeChanges()){
				plotTitle.setStyle(myStyles.getCssTitle());
				xAxis.setStyle(myStyles.getCssxAxis());
				yAxis.setStyle(myStyles.getCssyAxis());
				xAxis.layout();
				yAxis.layout();
				plotStage.close();
				plotStage.show();
				if(cumArea.isSelected() || tailArea.isSelected()){
					SetupAreaA();
				} else {
					SetupAreaB();
				}
			}
		});
			
		rescaleXItem.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				changeX();
			}
		});

		// Set up event handlers for panel action
		inpDf1Text.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(final ActionEvent event) {
				updateDf.fire();
			}
		});
		
		inpDf2Text.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(final ActionEvent event) {
				updateDf.fire();
			}
		});

		updateDf.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(final ActionEvent event) {
				// A df of zero or less in either box is rejected before any state changes, so the
				// current df and plot stay as they were.
				if(!inpDf1Text.isValid() || inpDf1Text.getInteger() <= 0
						|| inpDf2Text.getInteger() <=0 ){
					MyDialogs dlg = new MyDialogs();
					dlg.Msg(1, "Input Error", "You must enter a positive integer"
							+" greater than 0 for your df.");
					return;
				}
				currentDf1 = inpDf1Text.getInteger();
				currentDf2 = inpDf2Text.getInteger();
				ff = new F(currentDf1, currentDf2);
				// Same derivation as at start-up: new df give a new fMax and peak, and both axes
				// are rescaled so the whole curve fits.
				fMax = ff.getInvRightArea(currentDf1, currentDf2, minP);
				makeNice.FindNiceNumbers(0.0, fMax);
				xAxis.setUpperBound(makeNice.getScaleMax());
				xAxis.setTickUnit(makeNice.getScaleInc());
				xAxis.requestLayout();
				maxPDF = getMaxPdf();
				maxPDF = maxPDF / yRatio;
				makeNice.FindNiceNumbers(0.0, maxPDF);
				yAxis.setUpperBound(makeNice.getScaleMax());
				yAxis.setTickUnit(makeNice.getScaleInc());
				yAxis.requestLayout();
				plotStage.close();
				plotStage.show();
				// Changing df clears any shading and the entered value, because an old F or p no
				// longer matches the new distribution.
				fillArea = false;
				drawFdist();
				inpValText.setText("");
				inpValText.requestFocus();
			}
		});

		inpValText.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(final ActionEvent event) {
				goButton.fire();
			}
		});

		goButton.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(final ActionEvent event) {				
				// Zero, negative or unparseable entries are rejected here in every mode;
				// proportion modes check the upper range again in SetupAreaB.
				if(inpValText.isValid() == false || !(inpValText.getDouble() > 0.0)){
					MyDialogs dlg = new MyDialogs();
					dlg.Msg(1, "Input Error",
							"You must enter a valid number" + " greater than 0.0 for your F value.");
					return;
				}
				// The four radio buttons share one toggle group, so exactly one is selected, and
				// neither area option being selected means a proportion mode.
				if(!cumArea.isSelected() && !tailArea.isSelected()){
					SetupAreaB();
				} else {
					SetupAreaA();
				}
			}
		});

		resetButton.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(final ActionEvent event) {
				// Reset removes the output label and box, restores df 1 and 12, rebuilds both axes
				// and default styles, and selects the cumulative-area mode.
				inputPanel.getChildren().removeAll(outLabel, outText);
				currentDf1 = 1;
				currentDf2 = 12;
				inpDf1Text.setText("1");
				inpDf2Text.setText("12");
				NiceNumbers makeNice = new NiceNumbers();
				ff = new F(currentDf1, currentDf2);
				fMax = ff.getInvRightArea(currentDf1, currentDf2, minP);
				makeNice.FindNiceNumbers(0.0, fMax);
				xAxis.setLowerBound(0.0);
				xAxis.setUpperBound(makeNice.getScaleMax());
				xAxis.setTickUnit(makeNice.getScaleInc());
				// The y bound here comes from the raw peak density.
				makeNice.FindNiceNumbers(0.0, getMaxPdf());
				yAxis.setLowerBound(0.0);
				yAxis.setUpperBound(makeNice.getScaleMax());
				yAxis.setTickUnit(makeNice.getScaleInc());
				myStyles.setupDefaultStyle();
				plotTitle.setStyle(myStyles.getCssTitle());
				xAxis.setStyle(myStyles.getCssxAxis());
				yAxis.setStyle(myStyles.getCssyAxis());
				xAxis.layout();
				yAxis.layout();
				plotTitle.setText("The F Distribution");
				inpValLabel.setText("Enter F score:");
				inpValText.setText("");
				cumArea.setSelected(true);
				plotStage.close();
				plotStage.show();
				fillArea = false;
				SetupAreaA();
				inpValText.requestFocus();
			}
		});
			
		cumArea.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				// The input is cleared only when switching from a proportion mode, since a p typed
				// there is not an F value; switching between the two area modes keeps the entry
				// and just redraws.
				if(dispArea == false){
					inpValLabel.setText("Enter the F value:");
					inpValText.setText("");
					dispArea = true;
					fillArea = false;
				}
				SetupAreaA();
			}			
		});

		cumProp.setOnAction(new EventHandler<ActionEvent>() {
			// Mirror of the area handlers: moving from an area mode to a proportion mode relabels
			// the box for p and clears it.
			public void handle(ActionEvent event) {
				if(dispArea == true){
					inpValLabel.setText("Enter p:");
					inpValText.setText("");
					dispArea = false;
					fillArea = false;
				}
				SetupAreaB();
			}			
		});
		
		tailArea.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				if(dispArea == false){
					inpValLabel.setText("Enter the F value:");
					inpValText.setText("");
					dispArea = true;
					fillArea = false;
				}
				SetupAreaA();
			}			
		});

		tailProp.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
				if(dispArea == true){
					inpValLabel.setText("Enter p:");
					inpValText.setText("");
					dispArea = false;
					fillArea = false;
				}
				SetupAreaB();
			}			
		});

		plotStage.setScene(plotScene);
		plotStage.setTitle("F Distribution");
		plotStage.setResizable(true);

		plotStage.show();
		drawFdist();
		inpValText.requestFocus();
	}
	
	private void closeUpShop(){
		changeSize.closeWindow();
		changeX.closeWindow();
		changeLabels.closeWindow();
		myStyles.closeWindow();
		plotStage.close();
	}
	
	/**
	 * This method shades the cumulative or tail area for the entered
	 * F value and shows the size of that area on the chart.
	 */
	private void SetupAreaA(){
		int decPlaces = 1;
		Double output = 0.0;
		Double score = 0.0;
		// With an empty box getDouble gives the missing marker, and the early return below draws
		// the curve without shading.
		score = inpValText.getDouble();
		if(inpValText.isValid()){
			outText.setText(String.format("%1.4f", score));
		}
		if(score == missing && 
				(cumArea.isSelected() || tailArea.isSelected()) ){
			fillArea = false;
			drawFdist();
			return;
		}
		// Cumulative mode shades from fMin up to the entered F, labels the right end, and reports
		// the left area from getLeftArea.
		if(cumArea.isSelected()){
			startScore = fMin;
			endScore = score;
			dispStart = false;
			dispEnd = true;
			fillArea = true;
			output = ff.getLeftArea(currentDf1, currentDf2, score);			
		}
		// Tail mode shades from the entered F out to fMax, labels the left end, and reports the
		// right area; an F of 3.0 shades 3.0..fMax.
		if(tailArea.isSelected()){
			startScore = score;
			endScore = fMax;
			dispStart = true;
			dispEnd = false;
			fillArea = true;
			ff = new F(currentDf1, currentDf2);
			output = ff.getRightArea(currentDf1, currentDf2, score);
		}
		drawFdist();
		// The area text is written after drawFdist because drawFdist clears the whole canvas
		// first.
		if(fillArea) includeValue(output);
	}

	/**
	 * The SetupAreaB method handles the set up and calculation for showing
	 * the critical F value corresponding to the selected proportion of area.
	 */
	private void SetupAreaB(){
		int decPlaces = 1;
		Double output = 0.0;
		// Read into the field currentP; an empty box yields the missing marker and an unshaded
		// plot.
		currentP = inpValText.getDouble();
		if(currentP == missing && 
				(cumProp.isSelected() || tailProp.isSelected()) ){
			fillArea = false;
			drawFdist();
			return;
		}
		
		// Inverse lookups are limited to p between 0.00001 and 0.99999; values outside this range
		// show an error and leave the canvas untouched.
		if(currentP < 1e-5 || currentP > 0.99999){
			Alert alert = new Alert(AlertType.ERROR);
			alert.setTitle("Extreme P");
			alert.setHeaderText(null);
			alert.setContentText("Your proportion must be between .00001 and "+
			".99999.");
			alert.showAndWait();
			return;			
		}
		// Cumulative proportion finds the F with left area p and shades fMin up to it; p = 0.95
		// shades up to the 95th percentile of F.
		if(cumProp.isSelected()){
			ff = new F(currentDf1, currentDf2);
			Double score = ff.getInvLeftArea(currentDf1, currentDf2, currentP);
			startScore = fMin;
			endScore = score;
			dispStart = false;
			dispEnd = true;
			fillArea = true;
		}
		// Tail proportion finds the F with right area p and shades from it to fMax; p = 0.05
		// starts the shading at the usual upper 5% critical value.
		if(tailProp.isSelected()){
			ff = new F(currentDf1, currentDf2);
			startScore = ff.getInvRightArea(currentDf1, currentDf2, currentP);
			endScore = fMax;
			dispStart = true;
			dispEnd = false;
			fillArea = true;
		}
		drawFdist();
		// In proportion modes the reported shaded area is the entered p itself.
		includeValue(inpValText.getDouble());
	}
	
	
	/**
	 * Clears and repaints the whole canvas from the shared fields: optional shading and its F
	 * label, then the density curve and the df caption.
	 */
	private void drawFdist(){
		double x, y, yDisp, xDisp, stepSize = 0.001;
		double startX, startY, endX, endY;
		double pdfValue;
		
		plotGC.clearRect(0, 0, plotCanvas.getWidth(), plotCanvas.getHeight());
		plotGC.setLineWidth(1.0);
		plotGC.setStroke(Color.BLACK);
		plotGC.setFont(myStyles.getPlotElementFont());
		
		// A fresh F object is built from the current df, so every density below uses the latest
		// values.
		ff = new F(currentDf1, currentDf2);
		if(fillArea){
			// Starting one step before startScore makes the first loop pass draw its vertical line
			// exactly at startScore.
			x = startScore - stepSize;
			pdfValue = ff.getPDF(currentDf1, currentDf2, x);
			yDisp = yAxis.getDisplayPosition(pdfValue);
			xDisp = xAxis.getDisplayPosition(x);
			// Labels that would start past 80 pixels from the right edge are pinned there; with
			// width 600 any position beyond 520 is drawn at 520.
			if(dispStart){
				if(xDisp > currentWidth-80){
					plotGC.fillText(valueMarker+String.format("%1.2f", startScore),
							currentWidth-80,yDisp-30);
				} else {
					plotGC.fillText(valueMarker+String.format("%1.2f", startScore),
							xDisp,yDisp-30);
				}
			}
			plotGC.setStroke(Color.AQUA);
			// Each pass draws a vertical aqua line from the curve down to density zero every 0.001
			// in F. As a do-while it always draws at least one line, and it stops at the first x
			// not below endScore.
			do{
				x = x + stepSize;
				pdfValue = ff.getPDF(currentDf1, currentDf2, x);
				startX = xAxis.getDisplayPosition(x);
				startY = yAxis.getDisplayPosition(pdfValue);
				endX = startX;
				endY = yAxis.getDisplayPosition(0.0);
				plotGC.strokeLine(startX, startY, endX, endY);
			} while (x < endScore);
			// endX and startY hold the last shaded line, so the end label sits 30 pixels above
			// where the shading stops.
			if(dispEnd){
				if(endX > currentWidth-80){
					plotGC.fillText(valueMarker+String.format("%1.2f", endScore),
							currentWidth-80, startY-30);
				} else {
					plotGC.fillText(valueMarker+String.format("%1.2f", endScore),
							endX, startY-30);
				}
			}
		}
		plotGC.setStroke(Color.BLACK);
		// The curve is drawn as single-pixel strokes every 0.001 from just above fMin to fMax;
		// with fMax near 10 that is about 9,800 points.
		x = fMin;
		do{
			x = x + stepSize;
			pdfValue = ff.getPDF(currentDf1, currentDf2, x);
			xDisp = xAxis.getDisplayPosition(x);
			yDisp = yAxis.getDisplayPosition(pdfValue);
			plotGC.strokeLine(xDisp, yDisp, xDisp, yDisp);
		} while (x < fMax);
		// The df caption is drawn at the top right and the area text at the top left, so the two
		// do not overlap.
		plotGC.fillText("df = "+currentDf1+", "+currentDf2, currentWidth-75, 25);
	}

	/**
	 * The includeValue method writes the calculated area for the selection
	 * onto the chart.
	 * @param area - the calculated area under the curve
	 */
	private void includeValue(double area){
		// Must run after drawFdist, which clears the canvas.
		plotGC.fillText(String.format("Shaded Area = %1.4f", area), 15, 25);
	}
	

	/**
	 * A new Change_Size dialog is built on each call and given the current axes, canvas and
	 * default size.
	 */
	private void changeSize(){
		changeSize = new Change_Size();
		changeSize.changeSize(xAxis, yAxis, plotCanvas,
		plotStage,defWidth,defHeight);
		changeSize.showDialog();
		// Only when the dialog reports changes are the axis and canvas references replaced and the
		// current mode redrawn at the new size.
		if(changeSize.madeChanges()){
			yAxis = changeSize.getYAxisN();
			xAxis = changeSize.getXAxisN();
			plotCanvas = changeSize.getCanvas();
			plotStage.close();
			plotStage.show();
			if(cumArea.isSelected() || tailArea.isSelected()){
				SetupAreaA();
			} else {
				SetupAreaB();
			}
		}
	}
	
	/**
	 * The changeLabels method defers to the Change_Labels() class to handle
	 * all of the logic and GUI stuff.
	 */
	private void changeLabels() {
		ArrayList<String> labelNames = new ArrayList<String>();
		ArrayList<String> labelValues = new ArrayList<String>();
		labelNames.add("Plot/chart title: ");
		labelValues.add(plotTitle.getText());
		labelNames.add("Label for X: ");
		labelValues.add(xAxis.getLabel());
		labelNames.add("Label for Y: ");
		labelValues.add(yAxis.getLabel());
		changeLabels.changeLabels(labelNames, labelValues, plotStage);
		changeLabels.showDialog();
		// Restoring defaults sets the title to "F Distribution", an empty x label and "Density"
		// for y. Otherwise the three returned labels are applied in the order they were listed:
		// title, x, y.
		if (changeLabels.madeChanges()) {
			if (changeLabels.restoreDefaults()) {
				xAxis.setLabel("");
				yAxis.setLabel("Density");
				plotTitle.setText("F Distribution");
			} else {
				ArrayList<String> labels = changeLabels.getLabels();
				plotTitle.setText(labels.get(0));
				xAxis.setLabel(labels.get(1));
				yAxis.setLabel(labels.get(2));
			}
			plotStage.close();
			plotStage.show();
			if(cumArea.isSelected() || tailArea.isSelected()){
				SetupAreaA();
			} else {
				SetupAreaB();
			}
		}
	}

	private void changeX() {
		// fMin and fMax are passed to the dialog as the curve's data range. A changed axis and
		// format both replace the fields, and the curve is then redrawn on the new scale.
		changeX.changeX(xAxis, xFormat, fMin, fMax, plotStage);
		changeX.showDialog();
		if (changeX.madeChanges()) {
			xAxis = changeX.getXAxis();
			xFormat = changeX.getXFormat();
			plotStage.close();
			plotStage.show();
			if(cumArea.isSelected() || tailArea.isSelected()){
				SetupAreaA();
			} else {
				SetupAreaB();
			}
		}
	}

	/**
	 * This method finds and returns the maximum pdf value of the current
	 * distribution, sampled between the current fMin and fMax scores.
	 * @return maxPdf - the maximum pdf value for the fMin to fMax range
	 * of the current distribution.
	 */
	private double getMaxPdf(){
		// Samples every 0.01 from fMin up to below fMax, which is coarser than the drawing step,
		// and keeps the largest density seen.
		double maxPdf = 0.0, tempPDF, stepSize = 0.01, tempX;
		ff = new F(currentDf1,currentDf2);
		tempX = fMin;
		// The do-while samples fMin even when fMax is not above it; with df1 = 1 the density falls
		// from the left, so the maximum is the value at fMin.
		do {
		   tempPDF = ff.getPDF(currentDf1, currentDf2, tempX);
		   if (tempPDF > maxPdf) maxPdf = ff.getPDF(currentDf1, currentDf2, tempX);
		   tempX += stepSize;
		} while(tempX < fMax);
		return maxPdf;
	}
}
