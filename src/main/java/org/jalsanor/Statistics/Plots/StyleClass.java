/*
 * Holds one font family and a set of pixel sizes for a plot's title, axis labels, tick labels,
 * legend and plot text, and hands them out as JavaFX Font objects and inline CSS strings. Callers
 * set sizes with setupDefaultStyle or setupLargeFonts, and may then open ChangeFonts. ChangeFonts
 * is a blocking dialog whose family ChoiceBox and numeric fields write back into these same
 * fields. After it returns, madeChanges reports whether a button applied new values, and the Font
 * and CSS getters then reflect them.
 */
package org.jalsanor.Statistics.Plots;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;

public class StyleClass{
  /**
   * Family name shared by every Font and every CSS string; it changes as soon as a family is
   * picked in the ChoiceBox.
   */
  private String  fontChoice;
  /**
   * Sizes used in CSS as "px" values; like the fields below, they stay 0.0 until a preset method
   * runs.
   */
  private double  titleSize,     xLabelSize,     yLabelSize;
  private double  xTickSize,     yTickSize,      legendTitleSize, 
                  legendElementSize, plotElementSize;
  /**
   * Fonts rebuilt from fontChoice plus the matching size field; the Font getters return these.
   */
  private Font    legendTitle,     legendElement, plotElement;
  /**
   * Outcome of the last ChangeFonts dialog, read through madeChanges.
   */
  private boolean Changes;
  private ChoiceBox fontChoiceBox;
  /**
   * Built here so closeWindow has a stage before any dialog opens; ChangeFonts replaces it on each
   * call.
   */
  private Stage    fontStage;
  
  /**
   * Copies the picked family into fontChoice, so the CSS getters use it at once, and rebuilds only
   * legendTitle; legendElement and plotElement keep their old family until a dialog button
   * rebuilds them.
   */
  EventHandler<ActionEvent> fontChosen = 
                    new EventHandler<ActionEvent>(){
                        @Override
                        public void handle(ActionEvent t){
                            fontChoice = fontChoiceBox.getValue().toString();
                            legendTitle = Font.font(fontChoice, legendTitleSize);
                        }
                    };
  
  /**
   * The Fonts start as Arial 14/12/14, but the size fields remain 0.0, so getCssTitle would give
   * "0.0px" until a preset is applied. The ChoiceBox lists every family name the AWT local
   * graphics environment reports.
   */
  public StyleClass(){
      legendTitle = new Font("Arial", 14.0);
      legendElement = new Font("Arial", 12.0);
      plotElement   = new Font("Arial", 14.0);
      fontChoice = "Arial";
    // Create the ChoiceBox for a list of available fonts.             
    ObservableList list = FXCollections.observableArrayList(java.util.Arrays.asList(GraphicsEnvironment.
          getLocalGraphicsEnvironment().
          getAvailableFontFamilyNames()));
    fontChoiceBox = new ChoiceBox(list);
    fontChoiceBox.setOnAction(fontChosen);
    fontStage = new Stage();
  }
  
  /**
   * Unlike setupLargeFonts, this also resets the family to Arial.
   */
  public void setupDefaultStyle(){
      fontChoice = "Arial";
      titleSize = 20.0;
      xLabelSize = 18.0;
      yLabelSize = 18.0;
      xTickSize = 14.0;
      yTickSize = 14.0;
      legendTitleSize = 14.0;
      legendElementSize = 12.0;
      plotElementSize = 14.0;
      legendTitle = Font.font(fontChoice, legendTitleSize);
      legendElement = Font.font(fontChoice, legendElementSize);
      plotElement   = Font.font(fontChoice, plotElementSize);
  }
  
  /**
   * Keeps the current fontChoice and only raises the sizes.
   */
  public void setupLargeFonts(){
      titleSize = 30.0;
      xLabelSize = 24.0;
      yLabelSize = 24.0;
      xTickSize = 17.0;
      yTickSize = 17.0;
      legendTitleSize = 18.0;
      legendElementSize = 16.0;
      plotElementSize = 18.0;
      legendTitle = Font.font(fontChoice, legendTitleSize);
      legendElement = Font.font(fontChoice, legendElementSize);
      plotElement   = Font.font(fontChoice, plotElementSize);
  }
  
  /**
   * Returns the legend-title Font, built from legendTitleSize.
   */
  public Font getTitleFont(){
      return legendTitle;
  }
  
  
  public Font getLegendElementFont(){
      return legendElement;
  }
  
  public Font getPlotElementFont(){
      return plotElement;
  }
  
    /**
     * With the default preset this gives "-fx-font-size: 20.0px;-fx-font-family:"Arial";", because
     * the double is concatenated with its ".0".
     */
    public String getCssTitle() {
        return "-fx-font-size: " + titleSize +
                "px;-fx-font-family:\"" + fontChoice + "\";";
    }

    /**
     * Tick lengths are fixed; the axis label uses xLabelSize and the tick labels use xTickSize,
     * e.g. 24.0px and 17.0px after setupLargeFonts.
     */
    public String getCssxAxis() {
        return "-fx-tick-length: 10px; -fx-minor-tick-length: 5px;"
                + " -fx-font-family: \"" +fontChoice+"\";"
                + " -fx-font-size: " + xLabelSize + "px;"
                + " -fx-tick-label-font-size: " + xTickSize + "px;"
                + " -fx-tick-label-font-family: \"" +fontChoice+"\";";
    }

    public String getCssyAxis() {
        return "-fx-tick-length: 10px; -fx-minor-tick-length: 5px;"
                + " -fx-font-family: \"" + fontChoice + "\";"
                + " -fx-font-size: " + yLabelSize + "px;"
                + " -fx-tick-label-font-size: " + yTickSize + "px;"
                + " -fx-tick-label-font-family: \"" + fontChoice + "\";";
    }

    /**
     * Reuses xLabelSize, since there is no separate label size field.
     */
    public String getCssLabel() {
        return "-fx-font-size: " + xLabelSize +
                "px;-fx-font-family:\"" + fontChoice + "\";";
    }

  /**
   * True only when the last dialog was closed by Update, default or larger fonts.
   */
  public boolean madeChanges(){
      return Changes;
  }
  
  /**
   * Builds a fresh dialog on each call and blocks in showAndWait until it closes. The legend rows
   * appear only when includeLegend is true. stage is used only to position the dialog.
   */
  public void ChangeFonts(boolean includeLegend, Stage stage){
    // Retrieve the stylesheet for this panel contained in the project.
    final String cssUrl=StatsHomework.class.getResource("Plots.css").toExternalForm();
    // Reset first so that closing with Close or Escape reports no change.
    Changes = false;
    Label lblTitle  = new Label("Change Fonts");
    lblTitle.getStyleClass().add("dialogTitle");
    VBox   vbb      = new VBox(10);
    Separator sep1  = new Separator();
    Separator sep2,sep3;
    vbb.setAlignment(Pos.CENTER);
    vbb.setPadding(new Insets(10, 10, 10, 10));
    vbb.getChildren().addAll(lblTitle, sep1);
    // Preselects the current family so the dialog opens on it.
    fontChoiceBox.setValue(fontChoice);
    sep2 = new Separator();
    vbb.getChildren().addAll(fontChoiceBox, sep2);
    
    GridPane gpane = new GridPane();
             gpane.setAlignment(Pos.CENTER);
             gpane.setHgap(  0);
             gpane.setVgap(  5);
    // Row is incremented after each label and field pair: the axis rows use 0 to 4, and plot text
    // lands on row 5, or on row 7 when the two legend rows are added.
    int Row = 0;
    int fldLength = 100;
    Label   lblTitleNum   = new Label("Plot Title: ");
    final NumTextField pxTitle     = 
                        new NumTextField(String.valueOf( titleSize ));
                        pxTitle.setMaxWidth(fldLength);
                        gpane.add(lblTitleNum,   0, Row);
                        gpane.add(pxTitle,       1, Row++);
    Label   lblxLabelNum  = new Label("Label for X Axis: ");                    
    final NumTextField pxxLabel    = 
                        new NumTextField(String.valueOf( xLabelSize ));
                        pxxLabel.setMaxWidth(fldLength);
                        gpane.add(lblxLabelNum,  0, Row);
                        gpane.add(pxxLabel,      1, Row++);
    Label   lblxTickNum   = new Label("Tick Labels for X Axis: "); 
    final NumTextField pxxTick     = 
                        new NumTextField(String.valueOf( xTickSize ));
                        pxxTick.setMaxWidth(fldLength);
                        gpane.add(lblxTickNum,   0, Row);
                        gpane.add(pxxTick,       1, Row++);        
    Label   lblyLabelNum  = new Label("Label for Y Axis: ");                    
    final NumTextField pxyLabel    = 
                        new NumTextField(String.valueOf( yLabelSize ));
                        pxyLabel.setMaxWidth(fldLength);
                        gpane.add(lblyLabelNum,  0, Row);
                        gpane.add(pxyLabel,      1, Row++);
    Label   lblyTickNum   = new Label("Tick Labels for Y Axis: "); 
    final NumTextField pxyTick     = 
                        new NumTextField(String.valueOf( yTickSize ));
                        pxyTick.setMaxWidth(fldLength);
                        gpane.add(lblyTickNum,   0, Row);
                        gpane.add(pxyTick,       1, Row++);
    // Both legend fields are always built, but they are placed in the grid and read back only when
    // includeLegend is true.
    Label   lblLegendNum  = new Label("Legend Title: ");    
    final NumTextField pxLegend    = 
                        new NumTextField(String.valueOf( legendTitleSize ));
                        pxLegend.setMaxWidth(fldLength);
    Label   lblLgElementNum = new Label("Legend Rows: "); 
    final NumTextField pxElement   = 
                        new NumTextField(String.valueOf( legendElementSize ));
                        pxElement.setMaxWidth(fldLength);
    if(includeLegend){
                        gpane.add(lblLegendNum,  0, Row);
                        gpane.add(pxLegend,      1, Row++);
                                          
                        gpane.add(lblLgElementNum,  0, Row); 
                        gpane.add(pxElement,        1, Row++);
    }
    Label   lblElementNum = new Label("Plot Text: "); 
    final NumTextField pxPlotElement = 
                        new NumTextField(String.valueOf( plotElementSize ));
                        pxPlotElement.setMaxWidth(fldLength);
                        gpane.add(lblElementNum, 0, Row);
                        gpane.add(pxPlotElement, 1, Row++);
    
    
    final Button    goButton      = new Button("Update Fonts");  
    Button    defaultFonts  = new Button("Use Default Fonts");
    Button    largeFonts    = new Button("Use Larger Fonts");
    Button    closeButton   = new Button("Close");
    sep3 = new Separator();
    vbb.getChildren().addAll(gpane, sep3);
    
    HBox      hbButtons   = new HBox(10);
               hbButtons.setAlignment(Pos.CENTER);
               hbButtons.getChildren().addAll(goButton, defaultFonts,
                                    largeFonts, closeButton);
    vbb.getChildren().add(hbButtons);
    final Scene scene = new Scene(vbb);
    scene.getStylesheets().add(cssUrl);
                // Escape behaves like Close, and Enter fires Update Fonts from anywhere in the
                // scene.
                scene.setOnKeyReleased(new EventHandler<KeyEvent>(){
                @Override
                public void handle(KeyEvent t)
                { String keyName=t.getCode().toString();
                  if(keyName.equals("ESCAPE")){
                        Changes=false;
                        fontStage.close();
                    }
                    if(keyName.equals("ENTER")) 
                        goButton.fire();
                }
            });
     closeButton.setOnAction(new EventHandler<ActionEvent>(){
        @Override
        public void handle(ActionEvent ae){
            Changes=false;
            fontStage.close();
        }
    });
     // Applies the default preset, including the Arial family, copies the new sizes into the
     // fields, marks a change and closes the dialog.
     defaultFonts.setOnAction(new EventHandler<ActionEvent>(){
        @Override
        public void handle(ActionEvent ae){
            setupDefaultStyle();
            pxTitle.setNumber(titleSize,1);
            pxxLabel.setNumber(xLabelSize,1);
            pxxTick.setNumber(xTickSize,1);
            pxyLabel.setNumber(yLabelSize,1);
            pxyTick.setNumber(yTickSize,1);
            // The preset already changed the legend size fields even without a legend; only the
            // visible field updates depend on includeLegend.
            if(includeLegend){
                pxLegend.setNumber(legendTitleSize,1);
                pxElement.setNumber(legendElementSize,1);
                legendTitle = Font.font(fontChoice, legendTitleSize);
                legendElement = Font.font(fontChoice, legendElementSize);
            }
            plotElement   = Font.font(fontChoice, plotElementSize);
            Changes = true;
            fontStage.close();
        }
    }); 
    // Reads each field as a double into the size fields; the legend sizes and Fonts keep their old
    // values when includeLegend is false.
    goButton.setOnAction(new EventHandler<ActionEvent>(){
        @Override
        public void handle(ActionEvent ae){
            titleSize = pxTitle.getDouble();
            xLabelSize = pxxLabel.getDouble();
            xTickSize = pxxTick.getDouble();
            yLabelSize = pxyLabel.getDouble();
            yTickSize = pxyTick.getDouble();
            plotElementSize = pxPlotElement.getDouble();
            if(includeLegend){
                legendTitleSize = pxLegend.getDouble();
                legendElementSize = pxElement.getDouble();
                legendTitle = Font.font(fontChoice, legendTitleSize);
                legendElement = Font.font(fontChoice, legendElementSize);
            }
            // Rebuilt with fontChoice, so a family picked in the ChoiceBox reaches plotElement
            // here.
            plotElement   = Font.font(fontChoice, plotElementSize);            
            Changes = true;
            fontStage.close();
        }
    });
    // Same as the default button, but keeps the current family and uses the larger sizes.
    largeFonts.setOnAction(new EventHandler<ActionEvent>(){
        @Override
        public void handle(ActionEvent ae){
            setupLargeFonts();
            pxTitle.setNumber(titleSize,1);
            pxxLabel.setNumber(xLabelSize,1);
            pxxTick.setNumber(xTickSize,1);
            pxyLabel.setNumber(yLabelSize,1);
            pxyTick.setNumber(yTickSize,1);
            if(includeLegend){
                pxLegend.setNumber(legendTitleSize,1);
                pxElement.setNumber(legendElementSize,1);
                legendTitle = Font.font(fontChoice, legendTitleSize);
                legendElement = Font.font(fontChoice, legendElementSize);
            }
            plotElement   = Font.font(fontChoice, plotElementSize);
            Changes = true;
            fontStage.close();
        }
    });
    // A new Stage on each call; closeWindow acts on the most recent one.
    fontStage = new Stage();
    fontStage.setScene(scene);
    // Places the dialog 10 px to the right of the owner's right edge.
    fontStage.setX(stage.getX()+stage.getWidth() + 10.0);
    double y = 206.0;
    if(includeLegend) y += 31.0;
    // Example: owner y=100 and height=600 give a centre of 400, so the top is at 194, or 163 with
    // a legend (y becomes 237).
    fontStage.setY(stage.getY() + stage.getHeight()/2.0 - y);
    // Returns only after one of the buttons, Escape or the window close ends the dialog, so
    // madeChanges is meaningful afterwards.
    fontStage.showAndWait();
  }
  
  /**
   * Closes the current dialog only if it is showing; it works before any ChangeFonts call because
   * the constructor creates a stage.
   */
  public void closeWindow(){
      if(fontStage.isShowing()) fontStage.close();
  }
}
