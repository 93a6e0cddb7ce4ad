/*
 * Draws an interactive t-distribution density curve on a Canvas placed between two NumberAxis
 * objects, and shades tail areas for a t value or a tail proportion p that the user enters.
 * showTDistribution builds the window and wires every control. Each action then goes through
 * SetupAreaA (t given, area found) or SetupAreaB (p given, t found). Both set the shared shading
 * fields startScore, endScore, dispStart, dispEnd and fillArea before calling drawTDist, which
 * repaints the canvas from those fields and the current T object. The menu dialogs replace the
 * axes, canvas, labels or fonts and then re-run the matching setup method, so the plot is redrawn.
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
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.ProbabilityDistributions.T;
import org.jalsanor.Statistics.Plots.Change_Labels;
import org.jalsanor.Statistics.Plots.Change_Size;
import org.jalsanor.Statistics.Plots.Change_X;
import org.jalsanor.Statistics.Plots.NiceNumbers;
import org.jalsanor.Statistics.Plots.StyleClass;

public class IllustrateTDist {
   /**
    * The curve is sampled, and tails are shaded, only between these bounds; they also serve as the
    * open ends of a one-sided tail.
    */
   private double tMin = -3.5, tMax = 3.5;
   private double maxPDF;
   private double minP = 0.005;
   /**
    * Degrees of freedom used to build every T instance; the Update handler accepts only integers
    * above 2, and Reset restores 12.
    */
   private int currentDf = 12;
   /**
    * Example: a peak density of 0.38 divided by 0.95 gives a y-axis maximum of 0.4, before
    * nice-number rounding.
    */
   private final double yRatio = 0.95; // max dist of top of dist above top of Y
   private final double dotsPerSD = 1000d;
   private final String valueMarker = "t = ";

   private double currentP = 0;
   /**
    * Sentinel returned by the NumTextField inputs; a getDouble() equal to it is treated as
    * "nothing entered" and leaves the curve unshaded.
    */
   private final double missing = -123456.123456;

   private NumberAxis xAxis;
   private NumberAxis yAxis;
   private final double defHeight = 400;
   private final double defWidth = 600;
   /**
    * Label placement in drawTDist compares pixel positions against currentWidth to keep text
    * inside the right edge.
    */
   private double currentHeight = defHeight;
   private double currentWidth = defWidth;

   private Label plotTitle;
   private WritableImage snapShot;
   private Canvas plotCanvas;
   private GraphicsContext plotGC;
   private GridPane gridPane;
   private GridPane inputPanel;
   private RadioButton oneTailA;
   private RadioButton twoTailA;
   private RadioButton oneTailB;
   private RadioButton twoTailB;
   private Stage plotStage;

   private String xFormat; //numerical format for x-axis tick marks


   /**
    * Bounds, in t units, of the tail currently shaded; drawTDist overwrites them when it mirrors a
    * two-tail region.
    */
   private double startScore = 0;
   private double endScore = 0;
   private boolean fillArea = false; // don't fill area under curve until one is found

   private Label inpValLabel;
   private NumTextField inpValText;
   private NumTextField inpDfText;

   /**
    * Decide whether drawTDist writes a "t = " label at the start or at the end of the shaded run;
    * only the inner boundary of a tail is labelled.
    */
   private boolean dispStart=true;
   private boolean dispEnd=true;
   /**
    * True when the value field holds a t score (area mode A), false when it holds a proportion p
    * (quantile mode B).
    */
   private boolean dispArea=true; // which side are we on?

   T tDist;

   private StyleClass myStyles;

   private Change_X changeX;
   private Change_Labels changeLabels;
   private Change_Size changeSize;




   /**
    * Builds the stage, then shows it and draws the bare curve; this must run before any handler,
    * because every other method uses the fields it fills.
    */
   public void showTDistribution(){

      myStyles = new StyleClass();
      myStyles.setupDefaultStyle();

      changeLabels = new Change_Labels();
      changeSize = new Change_Size();
      changeX = new Change_X();




      gridPane = new GridPane();
      gridPane.setPadding(new Insets(10,20,20,20));  // top, right, bottom, left
      gridPane.getStyleClass().add("pane");

      plotTitle = new Label("The t Distribution");
      GridPane.setHalignment(plotTitle, HPos.CENTER);
      plotTitle.setPadding(new Insets(10,0,10,0));
      plotTitle.getStyleClass().add("chart-title");



      // The canvas is given the same default width and height as the axes, so getDisplayPosition
      // values from the axes can be used directly as canvas pixel coordinates.
      plotCanvas = new Canvas(defWidth,defHeight);
      plotGC = plotCanvas.getGraphicsContext2D();
      tDist = new T(currentDf);



// set up x-axis
      NiceNumbers nn = new NiceNumbers();

      // Ticks every 0.5 from -3.5 to 3.5; auto-ranging is turned off so the mapping from values to
      // pixels stays fixed.
      xAxis = new NumberAxis(tMin, tMax, 0.5);
      xFormat = "%1.1f";
      xAxis.setAutoRanging(false);
      xAxis.setSide(Side.BOTTOM);
      // Pinning both min and max width keeps the axis exactly as long as the canvas above it.
      xAxis.setMinWidth(defWidth);
      xAxis.setMaxWidth(defWidth);
      xAxis.setLabel("Value of t");
      // Tick labels go through xFormat, so rescaleX can change the number format just by replacing
      // that string.
      xAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(xAxis){
         @Override
         public String toString(Number obj){
            return String.format(xFormat, obj);
         }
      });
      xAxis.requestLayout();



// set up y-axis
      maxPDF=getMaxPdf();
      // Dividing by yRatio leaves headroom above the peak so the top of the curve is not clipped.
      maxPDF = maxPDF/yRatio;
      nn.FindNiceNumbers(0, maxPDF);
      // Tick labels and marks are hidden, so this axis only maps density values to vertical
      // pixels.
      yAxis = new NumberAxis(0, nn.getScaleMax(), nn.getScaleInc());
      yAxis.setAutoRanging(false);
      yAxis.setSide(Side.LEFT);
      yAxis.setMinHeight(defHeight);
      yAxis.setMaxHeight(defHeight);
      yAxis.setTickLabelsVisible(false);
      yAxis.setTickMarkVisible(false);
      yAxis.setMinorTickVisible(false);
      yAxis.setLabel("Density");
      yAxis.layout();





// place items on the panel
      gridPane.add(plotTitle,0,0,2,1);  // merge 2 columns
      // The y axis sits in column 0 and the canvas in column 1 of the same row, and the x axis is
      // placed directly below the canvas so both axes line up with it.
      gridPane.add(yAxis,0,1);
      gridPane.add(plotCanvas,1,1);
      gridPane.add(xAxis,1,2);

// set up the scroll pane for the plot panel
      ScrollPane chartPane = new ScrollPane(gridPane);


// set up menu
      MenuBar menuBar = new MenuBar();
      Menu imageMenu = new Menu("Image Options");
      MenuItem saveImage = new MenuItem("Save Image to a File");
      MenuItem copyImage = new MenuItem("Copy Image to the Clipboard");
      SeparatorMenuItem menuSep1 = new SeparatorMenuItem();
      MenuItem labelImage = new MenuItem("Change Title and Labels");
      MenuItem sizeImage = new MenuItem("Resize the Image");
      MenuItem scaleX = new MenuItem("Rescale the X Axis");
      MenuItem scaleFonts = new MenuItem("Change Fonts");
      SeparatorMenuItem menuSep2 = new SeparatorMenuItem();
      MenuItem closeMenu = new MenuItem("Close This Window");

      imageMenu.getItems().addAll(saveImage, copyImage,
                                   menuSep1, labelImage, sizeImage, scaleX, scaleFonts,
                                   menuSep2, closeMenu);

      menuBar.getMenus().add(imageMenu);

// set up main pane
      VBox mainPane = new VBox();
      mainPane.getChildren().add(menuBar);

      HBox hBox = new HBox();
      hBox.getChildren().add(chartPane);  // add image here

      VBox controlPane = new VBox(5);
      controlPane.setPadding(new Insets(0,10,0,10));  // top, right, bottom, left

      VBox pdfOptions = new VBox(5);

      Label df_Input = new Label("Enter the df:");
      df_Input.setPadding(new Insets(5,0,5,0));  // top, right, bottom, left
      inpDfText = new NumTextField("12", missing, 100.0);
      VBox df_Pane = new VBox(5);
      df_Pane.getChildren().addAll(df_Input, inpDfText);
      Button updateDf = new Button("Update");
      HBox updateBox = new HBox();
      updateBox.setAlignment(Pos.CENTER);
      updateBox.getChildren().add(updateDf);
      Separator sep = new Separator();

      Label helpInfo = new Label("If you change the df, make sure to\npress Enter or click the Update button.");

      pdfOptions.getChildren().addAll(df_Pane, helpInfo, updateBox, sep);


      Label typeTxt = new Label("I want to find an area (p):");
      oneTailA = new RadioButton("one tail area");
      twoTailA = new RadioButton("two tail areas");

      Label typeTxt2 = new Label("I want to find a value of t:");
      typeTxt2.setPadding(new Insets(0,0,5,0));  // top, right, bottom, left
      oneTailB = new RadioButton("the t defining one tail area");
      twoTailB = new RadioButton("the t values that define two tail areas");
      // All four radio buttons share one group, so exactly one mode is active; oneTailA is the
      // starting mode.
      ToggleGroup rbsA = new ToggleGroup();
      oneTailA.setToggleGroup(rbsA);
      oneTailB.setToggleGroup(rbsA);
      twoTailA.setToggleGroup(rbsA);
      twoTailB.setToggleGroup(rbsA);
      oneTailA.setSelected(true);
      Separator sep2 = new Separator();
      sep.setPadding(new Insets(5,0,5,0));  // top, right, bottom, left

      pdfOptions.getChildren().addAll(typeTxt, oneTailA, twoTailA, sep2, typeTxt2, oneTailB, twoTailB);



// set up input panel for data
      Separator sep3 = new Separator();
      sep3.setPadding(new Insets(5,0,5,0));  // top, right, bottom, left

      inputPanel = new GridPane();
      inputPanel.setVgap(5);
      inputPanel.setHgap(15);

      inpValLabel = new Label("Enter the t value:");
      inpValText = new NumTextField("", missing, 100);


      inputPanel.add(inpValLabel,0,0);
      inputPanel.add(inpValText,0,1);

// finish left side control panel
      controlPane.getChildren().addAll(pdfOptions,sep3,inputPanel);


// set up buttonBox
      HBox buttonBox = new HBox(10);
      buttonBox.setAlignment(Pos.CENTER);
      Button goButton = new Button("Illustrate");
      Button resetButton = new Button("Reset");
      Button endButton = new Button("Close");
      buttonBox.getChildren().addAll(goButton, resetButton, endButton);

      Separator sep5 = new Separator();
      sep5.setPadding(new Insets(5,0,5,0));  // top, right, bottom, left

      controlPane.getChildren().addAll(sep5,buttonBox);

      hBox.getChildren().add(controlPane);

      // set up scene
      mainPane.getChildren().add(hBox);
      Scene scene = new Scene(mainPane);
      // add style sheet info
      String helper = StatsHomework.class.getResource("Plots.css").toExternalForm();
      // The stylesheet is loaded relative to the StatsHomework class, and the axis styles then
      // come from the current StyleClass settings.
      scene.getStylesheets().add(helper);
      xAxis.setStyle(myStyles.getCssxAxis());
      yAxis.setStyle(myStyles.getCssyAxis());

      // set up stage
      plotStage = new Stage();
      // The window-close event is consumed and routed through closeUpShop, so the helper dialogs
      // close together with the stage.
      plotStage.setOnCloseRequest(de -> {de.consume(); closeUpShop();});


//////////////////////////
//Get it going & close it up//
//////////////////////////
      closeMenu.setOnAction(new EventHandler<ActionEvent>() {
         @Override
         public void handle(ActionEvent e) {
            closeUpShop();
         }
      });

      endButton.setOnAction(new EventHandler<ActionEvent>() {
         @Override
         public void handle(ActionEvent e) {
            closeUpShop();
         }
      });

      // Escape closes the window and Enter fires Illustrate, matching key releases by the KeyCode
      // name.
      scene.setOnKeyReleased(new EventHandler<KeyEvent>() {
         @Override
         public void handle(KeyEvent keyEvent) {
            String ch = keyEvent.getCode().toString();
            if (ch.equals("ESCAPE")){
               closeUpShop();
            }
            if (ch.equals("ENTER")){
               goButton.fire();
            }
         }
      });


//////////////////////////
// Save Image //
//////////////////////////
      saveImage.setOnAction(e -> {

         // Only gridPane is captured (title, axes and canvas), not the menu or the controls; the
         // file is written as PNG.
         snapShot = gridPane.snapshot(new SnapshotParameters(), null);
         FileChooser fileChooser = new FileChooser();
         fileChooser.setTitle("Save Output");

         FileChooser.ExtensionFilter imageFilter = new FileChooser.ExtensionFilter("PNG", "*.png");

         fileChooser.getExtensionFilters().add(imageFilter);
         File file = fileChooser.showSaveDialog(null);
         if (file == null) {
            return;  // dialog was cancelled
         }

         try {
            ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null), "png", file);
         } catch (IOException exp) {
         }

      });

//////////////////////////
//Copy Image to clipboard //
//////////////////////////
      copyImage.setOnAction(e -> {
         final Clipboard clipboard = Clipboard.getSystemClipboard();
         final ClipboardContent content = new ClipboardContent();

         // A fresh snapshot is taken on every copy, so the clipboard gets the plot as it looks
         // now.
         snapShot = gridPane.snapshot(new SnapshotParameters(), null);
         content.putImage(snapShot);

         clipboard.setContent(content);
      });

//////////////////////////
// resize stage  //
//////////////////////////
      sizeImage.setOnAction(e -> changeSize());


//////////////////////////
// Change labels  //
//////////////////////////
      labelImage.setOnAction(e -> changeLabels());

//////////////////////////
// Change fonts  //
//////////////////////////
      scaleFonts.setOnAction(e -> changeFonts());

//////////////////////////
// Rescale X  //
//////////////////////////
      scaleX.setOnAction(e -> rescaleX());

//////////////////////////
// Get the df! //
//////////////////////////
      inpDfText.setOnAction(e -> updateDf.fire());
      // A valid df rebuilds tDist and redraws in the current mode; the y-axis scale is not
      // recomputed here.
      updateDf.setOnAction(e -> {
         // Example: entering 2 or less (or anything getInteger does not read as such) shows the
         // input-error dialog and keeps the previous df.
         if (inpDfText.getInteger() > 2) {
            currentDf = inpDfText.getInteger();
            tDist = new T(currentDf);
            if (oneTailA.isSelected() || twoTailA.isSelected()) {
               SetupAreaA();
            } else {
               SetupAreaB();
            }
         } else {
            MyDialogs md = new MyDialogs();
            md.Msg(1, "Input Error", "You must enter a positive integer greater than 2 for your df.");
         }
      });



////////////////////////////////////////////////////////
// set up listeners for enter key in input fields

      inpValText.setOnAction(e -> goButton.fire());





///////////////////////////////////////////
// Set up button actions for right panel
///////////////////////////////////////////

//////////////
// Go button
//////////////
      goButton.setOnAction(e -> {
         // Shading needs a valid number; the setup methods check separately for the missing
         // sentinel.
         if (inpValText.isValid()) {
            if (oneTailA.isSelected() || twoTailA.isSelected()) {
               SetupAreaA();
            } else {
               SetupAreaB();
            }
         } else {
            MyDialogs md = new MyDialogs();
            md.Msg(1, "Input Error", "You must enter a valid number.");
         }
      });

////////////////
// Reset button
//////////////
      resetButton.setOnAction(e ->{
         // Reset returns to df 12 and one-tail area mode; the y range here is fitted to the raw
         // peak, with no yRatio headroom.
         currentDf = 12;
         inpDfText.setText("12");
         // getMaxPdf also rebuilds tDist from currentDf, which was just set back to 12.
         nn.FindNiceNumbers(0, getMaxPdf());
         yAxis.setLowerBound(0);
         yAxis.setUpperBound(nn.getScaleMax());
         yAxis.setTickUnit(nn.getScaleInc());

         inpValLabel.setText("Enter t score:");
         inpValText.setText("");
         oneTailA.setSelected(true);
         dispArea=true;
         // The stage is hidden and shown again before the curve is redrawn unshaded; fillArea is
         // false and the field is empty.
         plotStage.close();
         plotStage.show();
         fillArea = false;
         SetupAreaA();
         inpValText.requestFocus();
      });


//////////////
// Radio buttons
//////////////
      oneTailA.setOnAction((ActionEvent t) ->{
         // Coming from a p mode, the input means something else, so it is cleared and relabelled;
         // within area modes the entered t is kept and redrawn under the new tail count.
         if (!dispArea){
            inpValLabel.setText("Enter the t value:");
            inpValText.setText("");
            dispArea=true;
            fillArea=false;
         }
         SetupAreaA();
      });
      // Mirrors the area handlers: entering quantile mode clears a t value so it is not read as p.
      oneTailB.setOnAction((ActionEvent t) ->{
         if (dispArea){
            inpValLabel.setText("Enter p:");
            inpValText.setText("");
            dispArea=false;
            fillArea=false;
         }
         SetupAreaB();
      });

      twoTailA.setOnAction((ActionEvent t) ->{
         if (!dispArea){
            inpValLabel.setText("Enter the t value:");
            inpValText.setText("");
            dispArea=true;
            fillArea=false;
         }
         SetupAreaA();
      });
      twoTailB.setOnAction((ActionEvent t) ->{
         if (dispArea){
            inpValLabel.setText("Enter p:");
            inpValText.setText("");
            dispArea=false;
            fillArea=false;
         }
         SetupAreaB();
      });

////////////////////
// draw the graph //
////////////////////
      plotStage.setScene(scene);
      plotStage.setTitle("T Distribution");
      plotStage.setResizable(true);
      plotStage.show();
      drawTDist();
      inpValText.requestFocus();
   }

   /**
    * Closes every helper window this class created, then the plot stage itself.
    */
   private void closeUpShop(){
      changeSize.closeWindow();
      changeX.closeWindow();
      changeLabels.closeWindow();
      myStyles.closeWindow();
      plotStage.close();
   }

   /**
    * Mode A: reads t, picks the tail on the side of its sign, computes the area, redraws, and
    * prints the area. Example: t = -2 with one tail shades from -3.5 to -2 and labels the end at
    * -2; t = 2 shades from 2 to 3.5 and labels the start.
    */
   private void SetupAreaA(){
      double area=0;
      int tails = 1;
      Double tP=0.0;
      Double tValue = 0.0;

      tValue=inpValText.getDouble();
      // An empty field gives the sentinel; the curve is redrawn without shading and no area is
      // printed.
      if (tValue == missing){
         fillArea = false;
         drawTDist();
         return;
      }

      // t = 0 falls into the left-tail branch.
      if (oneTailA.isSelected()){
         if (tValue <= 0){
            startScore = tMin;
            endScore = tValue;
            dispStart=false;
            dispEnd=true;
            fillArea = true;
         }else{
            startScore = tValue;
            endScore = tMax;
            dispStart=true;
            dispEnd=false;
            fillArea = true;
         }
         tDist = new T(currentDf);
         // The area comes from |t|, so t and -t give the same value; the shading stops at the axis
         // bound, but the printed area is computed by T, not from the drawing.
         area = tDist.cumulative(Math.abs(tValue),false, false );
      }

      if (twoTailA.isSelected()){
         if (tValue <= 0){
            startScore = tMin;
            endScore = tValue;
            dispStart=false;
            dispEnd=true;
            fillArea = true;
         }else{
            startScore = tValue;
            endScore = tMax;
            dispStart=true;
            dispEnd=false;
            fillArea = true;
         }
         tDist = new T(currentDf);
         // Two tails doubles the single-tail value; drawTDist adds the mirrored tail on the other
         // side.
         area = tDist.cumulative(Math.abs(tValue),false, false )*2;
      }

      drawTDist();

      if (fillArea){
         includeValue(area);
      }
   }

   /**
    * Mode B: reads p, finds the t that cuts off that tail area through T.quantile, and shades from
    * it to tMax; drawTDist mirrors it to the left for two tails.
    */
   private void SetupAreaB(){
      int tails = 1;
      double area=0;

      currentP = inpValText.getDouble();
      if (currentP == missing){
         fillArea = false;
         drawTDist();
         return;
      }

      // The alert returns without redrawing, so any earlier shading stays on the canvas.
      if (currentP<0.00001 || currentP > 0.49999){
         Alert alert = new Alert(Alert.AlertType.ERROR);
         alert.setTitle("p out of bounds");
         alert.setHeaderText(null);
         alert.setContentText("Your proportion must be between .00001 and .49999.");
         alert.showAndWait();
         return;
      }

      // One tail: the whole of p is used for the right tail.
      if (oneTailB.isSelected()){
         tDist = new T(currentDf);
         startScore = tDist.quantile(currentP, false, false );
         endScore = tMax;
         dispStart=true;
         dispEnd=false;
         fillArea = true;
      }
      if (twoTailB.isSelected()){
         // Two tails: p is split between the tails, e.g. 0.05 becomes 0.025 each, and currentP
         // keeps the halved value.
         currentP=currentP/2;
         tDist = new T(currentDf);
         startScore = tDist.quantile(currentP, false, false );
         endScore = tMax;
         dispStart=true;
         dispEnd=false;
         fillArea = true;
      }

      drawTDist();

      // The printed area is the p as typed, i.e. the total of both tails in two-tail mode, not the
      // halved currentP.
      includeValue(inpValText.getDouble());
   }




   /**
    * Repaints the canvas: shaded tail or tails first, then the density outline, the centre line at
    * t = 0, and the df label. It relies on the shading fields set by SetupAreaA or SetupAreaB.
    */
   private void drawTDist(){
      double density = 0;
      double tScore=tMin;
      // Step in t units between samples, so the range -3.5 to 3.5 takes about 7000 steps per pass.
      double dotsPerUnit=0.001d;
      double xPos;
      double yPos;
      double area=0;
      int tails=1;

      if (twoTailA.isSelected()||twoTailB.isSelected()){
         tails=2;
      }

      // The font is set again on each redraw, so changes from changeFonts are used.
      plotGC.clearRect(0, 0, plotCanvas.getWidth(), plotCanvas.getHeight());
      plotGC.setLineWidth(1.0d);
      plotGC.setStroke(Color.BLACK);
      plotGC.setFont(myStyles.getPlotElementFont());

      //fill the area under the curve FIRST!
      if (fillArea){
         // Starting one step before startScore lets the first pass of the loop land on startScore
         // itself.
         tScore=startScore-dotsPerUnit;
         density = tDist.density(tScore,false);
         yPos=yAxis.getDisplayPosition(density);
         xPos = xAxis.getDisplayPosition(tScore);
         // A label to the right of a positive boundary is pulled back to currentWidth - 60 and
         // raised 20 px when it would run past the right edge; a label for a negative boundary
         // goes 60 px to the left, or to x = 1 when that would fall off the left edge.
         if (dispStart){
            if (startScore >= 0){
               if (xPos >= currentWidth - 60){
                  plotGC.fillText(valueMarker + String.format("%1.2f",  startScore), currentWidth -60, yPos-20);
               }else{
                  plotGC.fillText(valueMarker + String.format("%1.2f",  startScore), xPos+10, yPos-5);
               }
            }else{
               if (xPos <= 60){
                  plotGC.fillText(valueMarker + String.format("%1.2f",  startScore), 1, yPos-20);
               }else{
                  plotGC.fillText(valueMarker + String.format("%1.2f",  startScore), xPos-60, yPos-5);
               }
            }
         }

         plotGC.setStroke(Color.AQUA);
         // Each step strokes a vertical line from the curve down to density 0; the do-while draws
         // at least one line and stops at the first sample at or past endScore.
         do {
            tScore=tScore+dotsPerUnit;
            density = tDist.density(tScore,false);
            xPos = xAxis.getDisplayPosition(tScore);
            yPos=yAxis.getDisplayPosition(density);
            plotGC.strokeLine(xPos, yPos, xPos, yAxis.getDisplayPosition(0.0));
         }while (tScore<endScore);


         // xPos and yPos still hold the last sample of the fill loop, so the end label sits at the
         // right end of the shaded run.
         if (dispEnd){
            if (endScore>0){
               if (xPos >= currentWidth - 60){
                  plotGC.fillText(valueMarker + String.format("%1.2f",  endScore), currentWidth -60, yPos-20);
               }else{
                  plotGC.fillText(valueMarker + String.format("%1.2f",  endScore), xPos+10, yPos-5);
               }
            }else{
               if (xPos <= 60){
                  plotGC.fillText(valueMarker + String.format("%1.2f",  endScore), 1, yPos-20);
               }else{
                  plotGC.fillText(valueMarker + String.format("%1.2f",  endScore), xPos-60, yPos-5);
               }
            }
         }


      }

      // The second tail is the mirror image of the first, taken about t = 0.
      if (tails==2 && fillArea){

         // Example: a left tail from -3.5 to -2 becomes a right tail from 2 to 3.5; a right tail
         // from 2 becomes -3.5 to -2.
         if (startScore == tMin){
            startScore=endScore*-1;
            endScore=tMax;
         } else {
            endScore=startScore*-1;
            startScore=tMin;
         }

         // Swapping the flags keeps the label on the inner boundary of the mirrored tail; the
         // fields stay mirrored until the next setup call resets them.
         boolean dspST=dispStart;
         dispStart=dispEnd;
         dispEnd=dspST;

         tScore=startScore-dotsPerUnit;
         density = tDist.density(tScore,false);
         yPos=yAxis.getDisplayPosition(density);
         xPos = xAxis.getDisplayPosition(tScore);
         if (dispStart){

            if (startScore >= 0){
               if (xPos >= currentWidth - 60){
                  plotGC.fillText(valueMarker + String.format("%1.2f",  startScore), currentWidth -60, yPos-20);
               }else{
                  plotGC.fillText(valueMarker + String.format("%1.2f",  startScore), xPos+10, yPos-5);
               }
            }else{
               if (xPos <= 60){
                  plotGC.fillText(valueMarker + String.format("%1.2f",  startScore), 1, yPos-20);
               }else{
                  plotGC.fillText(valueMarker + String.format("%1.2f",  startScore), xPos-60, yPos-5);
               }
            }
         }

         plotGC.setStroke(Color.AQUA);
         do {
            tScore=tScore+dotsPerUnit;
            density = tDist.density(tScore,false);
            xPos = xAxis.getDisplayPosition(tScore);
            yPos=yAxis.getDisplayPosition(density);
            plotGC.strokeLine(xPos, yPos, xPos, yAxis.getDisplayPosition(0));
         } while (tScore<endScore);

         if (dispEnd){
            if (endScore>0){
               if (xPos >= currentWidth - 60){
                  plotGC.fillText(valueMarker + String.format("%1.2f",  endScore), currentWidth -60, yPos-20);
               }else{
                  plotGC.fillText(valueMarker + String.format("%1.2f",  endScore), xPos+10, yPos-5);
               }
            }else{
               if (xPos <= 60){
                  plotGC.fillText(valueMarker + String.format("%1.2f",  endScore), 1, yPos-20);
               }else{
                  plotGC.fillText(valueMarker + String.format("%1.2f",  endScore), xPos-60, yPos-5);
               }
            }
         }
      }


      // trace the outline of the distribution...
      // do this last so stroke is not covered by fill
      plotGC.setStroke(Color.BLACK);
      tScore = tMin;
      // Each sample is drawn as a zero-length line, so the outline is a dense row of points spaced
      // by dotsPerUnit.
      do {
         tScore=tScore+dotsPerUnit;
         density = tDist.density(tScore, false);
         xPos = xAxis.getDisplayPosition(tScore);
         yPos=yAxis.getDisplayPosition(density);
         plotGC.strokeLine(xPos, yPos, xPos, yPos);
      }while(tScore<tMax);

      // A vertical line marks t = 0 from the peak density down to the baseline.
      plotGC.strokeLine(xAxis.getDisplayPosition(0), yAxis.getDisplayPosition(tDist.density(0,false)), xAxis.getDisplayPosition(0), yAxis.getDisplayPosition(0) );
      // The df label is placed relative to currentWidth, in the top-right corner.
      plotGC.fillText(String.format("df = %1d", currentDf), currentWidth-75,25);


   }

   /**
    * Prints the area in the top-left corner with four decimals; it must be called after drawTDist,
    * since that clears the canvas.
    */
   private void includeValue(double area) {
      plotGC.fillText("Shaded Area = " + String.format("%1.4f", area), 15, 25);
   }




   /**
    * Rebuilds tDist from currentDf and returns the largest density found at steps of 0.01 between
    * tMin and tMax (about 700 samples); the y axis is scaled from this value.
    */
   private double getMaxPdf() {
      double max = 0;
      double x;
      tDist = new T(currentDf);
      x=tMin;

      do{
         if (tDist.density(x,false) >max){
            max=tDist.density(x,false);
         }
         // Repeated addition of 0.01 can drift slightly, so the last sample may land just before
         // or just after tMax.
         x = x+0.01d;
      }while(x<tMax);


      return(max);


   }

   /**
    * Opens the resize dialog; if it made changes, the axes and canvas are replaced with its
    * versions and the curve is redrawn in the current mode.
    */
   private void changeSize() {

      // A new dialog is created on each call, and the field is replaced, so closeUpShop closes the
      // most recent one.
      changeSize = new Change_Size();

      changeSize.changeSize(xAxis, yAxis, plotCanvas, plotStage, defWidth, defHeight);
      changeSize.showDialog();
      if (changeSize.madeChanges()) {
         // The replaced axis fields are what drawTDist uses for getDisplayPosition, so the pixel
         // mapping follows the new size.
         yAxis = changeSize.getYAxisN();
         xAxis = changeSize.getXAxisN();
         plotCanvas = changeSize.getCanvas();

         plotStage.close();
         plotStage.show();
         if (oneTailA.isSelected() || twoTailA.isSelected()) {
            SetupAreaA();
         } else {
            SetupAreaB();
         }
      }
   }





   /**
    * The dialog is given parallel lists of prompts and current texts in the order title, X label,
    * Y label, and its returned list is read back in that same order.
    */
   private void changeLabels(){
      ArrayList<String> names = new ArrayList<>();
      ArrayList<String> labels = new ArrayList<>();

      names.add("Plot/chart title: ");
      labels.add(plotTitle.getText());
      names.add("Label for X: ");
      labels.add(xAxis.getLabel());
      names.add("Label for Y: ");
      labels.add(yAxis.getLabel());

      changeLabels.changeLabels(names,labels,plotStage);
      changeLabels.showDialog();

      if(changeLabels.madeChanges()){
         // The defaults set here are an empty X label, "Density", and "The T Distribution" as the
         // title.
         if (changeLabels.restoreDefaults()){
            xAxis.setLabel("");
            yAxis.setLabel("Density");
            plotTitle.setText("The T Distribution");
         } else {
            // Indexes 0 to 2 match the order in which names and labels were added above.
            ArrayList newLabels = changeLabels.getLabels();
            plotTitle.setText((String)newLabels.get(0));
            xAxis.setLabel( (String)newLabels.get(1));
            yAxis.setLabel( (String)newLabels.get(2));
         }
         plotStage.close();
         plotStage.show();

         if (oneTailA.isSelected() || twoTailA.isSelected()) {
            SetupAreaA();
         } else {
            SetupAreaB();
         }
      }
   }




   /**
    * If fonts changed, the CSS is re-applied to the title and axes, the axes are laid out again,
    * and the canvas font is updated before redrawing.
    */
   private void changeFonts(){
      myStyles.ChangeFonts(false, plotStage);

      // Redrawing is needed because canvas text is drawn with the font captured at drawing time.
      if (myStyles.madeChanges()){
         plotTitle.setStyle(myStyles.getCssTitle());
         xAxis.setStyle(myStyles.getCssxAxis());
         yAxis.setStyle(myStyles.getCssyAxis());
         xAxis.layout();
         yAxis.layout();
         plotGC.setFont(myStyles.getPlotElementFont());
         plotStage.close();
         plotStage.show();

         if (oneTailA.isSelected() || twoTailA.isSelected()) {
            SetupAreaA();
         } else {
            SetupAreaB();
         }
      }
   }




   /**
    * The rescale dialog may return a new x axis and tick format; the curve is still sampled only
    * between tMin and tMax.
    */
   private void rescaleX(){
      changeX.changeX(xAxis, xFormat, tMin, tMax, plotStage);
      changeX.showDialog();

      if(changeX.madeChanges()){
         // Replacing xAxis changes where drawTDist maps each t value on the canvas.
         xAxis = changeX.getXAxis();
         xFormat = changeX.getXFormat();
         plotStage.close();
         plotStage.show();

         if (oneTailA.isSelected() || twoTailA.isSelected()) {
            SetupAreaA();
         } else {
            SetupAreaB();
         }
      }

   }

}
