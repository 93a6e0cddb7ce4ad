/*
 * Displays a category frequency table as a JavaFX pie chart and lets the user restyle it.
 * setupPieChart gets labels and counts from a goodness-of-fit dialog and passes them to
 * showPieChart, which stores them in the shared fields, builds the chart window and then opens the
 * customize window. The customize, resize and title windows all edit the same myPie and
 * pieChartData, so slice order is the key that links pickers, labels, colors and data. closeUpShop
 * shuts the helper windows along with the chart, and outputData writes the table to the supplied
 * Output.
 */
package org.jalsanor.Statistics.Plots;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.chart.PieChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

import org.jalsanor.Base.DataOps.DataManager;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Dialogs.GoodnessOfFit_Dialog;

public class PieCharts {
    /**
     * Three windows: the chart, its customize dialog and the resize dialog; custStage and
     * sizeStage are replaced by a fresh Stage each time their dialog opens.
     */
    private Stage pcStage, custStage, sizeStage;
    private final double defHeight = 400.0, defWidth = 600.0;
    /**
     * Parallel arrays indexed by slice: the labels as passed in, the labels in current use, and
     * the " (xx.x%)" and " (n)" suffixes that can be added to each label.
     */
    private String[] defCatLabel, currentCatLabel, pLabel, fLabel;
    private String varLabel;
    private double[] freq;
    /**
     * total is the sum of freq and the divisor for every percentage; chartLocation is the X
     * position that the chart window returns to each time it is reshown.
     */
    private double total, chartLocation;
    private int numCats; 
    private WritableImage snapShot;
    private PieChart myPie;
    private ObservableList<PieChart.Data> pieChartData;
    private CheckBox altColors;
    private final String css = StatsHomework.class.getResource("Plots.css").toExternalForm();
    private Change_Labels changeLabels;
    DefaultColors defaultCol = new DefaultColors();
    /**
     * Each entry is used both in a "-fx-pie-color" CSS rule and with Color.web, so both arrays
     * need at least numCats entries.
     */
    String[] defColor = defaultCol.getColorStrings(); // colors
    String[] altColor = defaultCol.getColorStringsR(); // alternate color scheme
    private ColorPicker[] colPick; // array of pickers for individual colors
    /**
     * Row of the last color picker the user touched; because pickers sit at the grid row equal to
     * their slice index, this is also the index into colPick and pieChartData.
     */
    private int pickNum;
    /**
     * Runs when a picker is pressed and records its grid row, so later code knows which slice the
     * picker belongs to.
     */
    EventHandler<MouseEvent> mouseHandler = new EventHandler<MouseEvent>() {
       @Override
       public void handle(MouseEvent event) {
           // with each mouse click save the row number
           Object source = event.getSource();
           pickNum = GridPane.getRowIndex((ColorPicker) source);
       }
    };
    
    /**
     * Applies a picked color to a single slice: the row of the picker gives the slice index, and
     * Color.toString yields "0xRRGGBBAA", so substring(2, 8) keeps the six hex digits of RGB and
     * drops the alpha.
     */
    EventHandler<ActionEvent> colorChosen = new EventHandler<ActionEvent>() {
       @Override
       public void handle(ActionEvent event) {
           pickNum = GridPane.getRowIndex((ColorPicker) event.getSource());
           String s = colPick[pickNum].getValue().toString().substring(2, 8);
           pieChartData.get(pickNum).getNode().
               setStyle("-fx-pie-color: #" + s + ";");
           // Setting the same list again and calling layout makes the chart redraw with the new
           // slice style.
           myPie.setData(pieChartData);
           myPie.layout();
       }    
    };

    /**
     * Gets the variable, category labels and observed counts from the dialog and charts them; the
     * local variables hide the fields of the same name, which showPieChart fills.
     */
    public void setupPieChart(DataManager dm, Output output) {
        String varLabel;
        double[] freq;
        GoodnessOfFit_Dialog dialog = new GoodnessOfFit_Dialog();
        dialog.ShowGoFDialog(dm,"Display Pie Chart", false, false);
        // The user cancelled or the dialog did not run, so no window is opened.
        if (!dialog.runAnalysis()) return;
        varLabel = dialog.getVarName();
        freq = dialog.getObsFreq();
        showPieChart(dialog.getCatLabels(), freq, varLabel, output);
    }
        
    /**
     * Builds and shows the chart window. cL and frequency must have the same length and be in the
     * same order, because index i of each is treated as one slice.
     */
    public void showPieChart(String cL[], double[] frequency,
            String vL, Output out) {
        defCatLabel = cL;
        freq = frequency;
        varLabel = vL;
        numCats = defCatLabel.length; 
        pLabel = new String[numCats];
        fLabel = new String[numCats];
        currentCatLabel = new String[numCats];
         // location of initial dialog chart window
        chartLocation = Screen.getPrimary().getVisualBounds().getMaxX()/2.0 -
                485.0;
        custStage = new Stage(); // options stage
        pcStage = new Stage(); // display stage
        sizeStage = new Stage(); // size stage
        // The label dialog is built once here and reused each time the title is changed, so
        // closeUpShop can close it.
        changeLabels = new Change_Labels();
        altColors = new CheckBox("Use Alternative Colors");
        // Find total of frequency values
        total = 0.0;
        // determine the total of the frequencies
        for (double f : freq) total += f;

        // Define pie slice names
        for (int i=0; i<numCats; i++) {
            currentCatLabel[i] = defCatLabel[i];
            double d = freq[i]/total*100.0;
            String s = String.format("%1.1f", d);
            pLabel[i] = " (" + s +"%)"; // add percentage to default categories
            s = String.format("%1d", (int) freq[i]);
            fLabel[i] = " (" + s + ")"; // add frequency to default category label
        }
        //Define the data values:
        pieChartData = FXCollections.observableArrayList();
        // Slices begin with percentage labels, matching the Percentages radio button that is
        // selected by default in the customize window.
        for (int i = 0; i < numCats; i++)
            pieChartData.add(new PieChart.Data(currentCatLabel[i] + 
                    pLabel[i], freq[i]));
        // Make the chart
        myPie = new PieChart();
        myPie.setTitle(varLabel);
        myPie.setData(pieChartData);
        myPie.setClockwise(true);
        myPie.setLabelLineLength(25.0);
        myPie.setLabelsVisible(true);
        // With a start angle of 90 and clockwise order, the first category begins at the top; the
        // restore button uses these same values.
        myPie.setStartAngle(90.0);
        myPie.setPrefSize(defWidth, defHeight);
        myPie.setLegendVisible(false);
        StackPane sp = new StackPane(myPie);
        sp.setAlignment(Pos.TOP_LEFT);
        // The sample size is drawn over the top-left corner of the chart, because the StackPane
        // has TOP_LEFT alignment; as the label sits inside sp, it is included in snapshots.
        Label nLabel = new Label("n = " + (int) total);
        nLabel.setPadding(new Insets(15,0,0,15));
        sp.getChildren().add(nLabel);
        // Add menubar and buttons:
        MenuBar menuBar = new MenuBar();
        Menu menuImage = new Menu("Image Options");
        MenuItem saveImage = new MenuItem("Save Image to a File");
        MenuItem copyImage = new MenuItem("Copy Image to the ClipBoard");
        SeparatorMenuItem smi1  = new  SeparatorMenuItem();
         // output and close items, lower level
        MenuItem outputImage = new MenuItem("Send Frequency Table to Output");
        MenuItem changeOptions = new MenuItem("Customize Chart");
        SeparatorMenuItem smi2  = new  SeparatorMenuItem();
        MenuItem close = new MenuItem("Close This Window");
        menuImage.getItems().addAll(saveImage, copyImage, smi1,
                changeOptions, outputImage, smi2, close);
        menuBar.getMenus().add(menuImage);
        // add buttons to the bottom of the window
        Button buttonResize = new Button("Resize Chart");
        Button buttonChangeLabels = new Button("Change Title");
        HBox buttons = new HBox(10.0);
        buttons.setAlignment(Pos.CENTER);
        buttons.setPadding(new Insets(10, 0, 10, 0));
        buttons.getChildren().addAll(buttonResize, buttonChangeLabels);
        // add menu, images, and buttons to the scene:
        VBox vb1 = new VBox();
        vb1.getChildren().addAll(menuBar, sp, buttons);
        Scene scene = new Scene(vb1);
        scene.getStylesheets().add(css);
        // Define actions triggered by objects within the scene:
        scene.setOnKeyReleased(event -> {
           if (event.getCode().toString().equals("ESCAPE")) {
                closeUpShop();
            } 
        });
        close.setOnAction(evt -> closeUpShop());
        // The window's own close request is consumed so that closeUpShop can close the helper
        // windows before the chart closes.
        pcStage.setOnCloseRequest(evt -> {evt.consume(); closeUpShop();});
        saveImage.setOnAction(evt -> {
            // Snapshot of the whole StackPane, so the image holds the chart and the n label but no
            // menu or buttons.
            snapShot = sp.snapshot(new SnapshotParameters(), null);
            FileChooser fileChooser = new FileChooser();
            fileChooser.setTitle("Save Output");
            //Set extension filter
            FileChooser.ExtensionFilter extFilter =
            new FileChooser.ExtensionFilter("PNG", "*.png");
            fileChooser.getExtensionFilters().add(extFilter);
            // Show save file dialog
            File file = fileChooser.showSaveDialog(null);
            if (file == null) return; // dialog was cancelled
            try {
                // SwingFXUtils converts the JavaFX image to a BufferedImage so ImageIO can write
                // it as PNG; if the write fails, nothing is reported.
                ImageIO.write(SwingFXUtils.fromFXImage(snapShot, null),
                        "png", file);
            } catch (IOException ex) {
            }            
        });
        
        copyImage.setOnAction(evt -> {
            // Get the system clipboard
            final Clipboard systemClipboard = Clipboard.getSystemClipboard();
            // Create a ClipboardContent Object to hold the data
            final ClipboardContent content = new ClipboardContent();
            // take a snapshot of the of the pie  chart image
            snapShot = sp.snapshot(new SnapshotParameters(), null);
            // fill the clipboard with the obtained image
            content.putImage(snapShot);
            // copy the image into the system clipboard
            systemClipboard.setContent(content);
        });
        
        outputImage.setOnAction(evt -> {
           outputData(out);
        });
        buttonResize.setOnAction(evt-> changeSize());
        buttonChangeLabels.setOnAction(evt -> changeLabels());
        // Opens a new customize window only when none is showing, which avoids two sets of pickers
        // bound to the same slices.
        changeOptions.setOnAction(evt -> {if (!custStage.isShowing()) 
            customizeChart();});
        pcStage.setScene(scene);
        pcStage.setTitle("Pie Chart");
        pcStage.setResizable(true);
        // The stage is shown before its X position is set and before colors are applied to the
        // slice nodes.
        pcStage.show();
        pcStage.setX(chartLocation);
        // Colors and the customize window come after the data is set on the chart, since both work
        // on the slice nodes the chart made for that data.
        colorScheme1(); // start with default colors
        customizeChart(); // open up the customized display
    }
    
    /**
     * Closes the customize, resize and title windows, then the chart itself; used by Esc, the
     * Close menu item and the window's close button.
     */
    private void closeUpShop() {
        if (custStage.isShowing()) custStage.close();
        if (sizeStage.isShowing()) sizeStage.close();
        changeLabels.closeWindow();
        pcStage.close(); // Close the chart window
    }
    
    /**
     * Opens a small dialog to set the chart's preferred size in pixels; the fields start filled
     * with the chart's current width and height to four decimals.
     */
    private void changeSize() {
        Label lab1 = new Label("Change Plot Size");
        Label hLabel = new Label("Horizontal Size: ");
        Label vLabel = new Label("Vertical Size: ");
        NumTextField htextField, vtextField;
        htextField = new NumTextField("");
        vtextField = new NumTextField("");
        Button buttonGo = new Button("Resize Chart");
        Button buttonRestore = new Button("Restore Default");
        Button buttonClose = new Button("Close");
        htextField.setText(String.format
            ("%1.4f", myPie.getWidth()));
        vtextField.setText(String.format
            ("%1.4f", myPie.getHeight()));
        VBox vb2 = new VBox();
        vb2.setAlignment(Pos.CENTER);
        lab1.setPadding(new Insets(10,0,10,0));
        Separator sep1 = new Separator();
        vb2.getChildren().addAll(lab1, sep1);
        GridPane gp = new GridPane();
        gp.setPadding(new Insets(10,10,10,10));
        gp.setHgap(0.0);
        gp.setVgap(5.0);
        gp.add(hLabel, 0, 0);
        gp.add(vLabel, 0, 1);
        gp.add(htextField, 1, 0);
        gp.add(vtextField, 1, 1);
        Separator sep2 = new Separator();
        vb2.getChildren().addAll(gp, sep2);
        HBox hb2 = new HBox(10.0);
        hb2.setAlignment(Pos.CENTER);
        hb2.setPadding(new Insets(10,5,10,5));
        hb2.getChildren().addAll(buttonGo, buttonRestore, buttonClose);
        vb2.getChildren().add(hb2);
        Scene scene2 = new Scene(vb2);
        sizeStage = new Stage();
        sizeStage.setScene(scene2);
        sizeStage.show();
        // Puts the dialog just right of the chart: the chart's X plus the default width plus a
        // 50-pixel gap.
        sizeStage.setX(pcStage.getX() + defWidth + 50.0);
        buttonClose.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                sizeStage.close();
            }
        });
        scene2.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent event) {
                String keyStroke = event.getCode().toString();
                if (keyStroke.equals("ESCAPE")) {
                    sizeStage.close();
                }
                // Enter acts the same as pressing the Resize Chart button.
                if (keyStroke.equals("ENTER"))
                    buttonGo.fire();
            }
        });
        buttonRestore.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Reverts to 600 by 400; hiding and reshowing the stage lets it size itself to the
                // new preferred size, and then it is moved back to chartLocation.
                myPie.setPrefSize(defWidth, defHeight);
                pcStage.close();
                pcStage.show();
                pcStage.setX(chartLocation);
                sizeStage.close();
            }
        });
        // Applies the size only when both fields hold valid numbers; otherwise an error alert is
        // shown, and either way the dialog then closes.
        buttonGo.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if (htextField.isValid() && vtextField.isValid()) {
                   myPie.setPrefSize(htextField.getDouble(), 
                           vtextField.getDouble());
                   pcStage.close();
                   pcStage.show();
                   pcStage.setX(chartLocation);
                }
                else {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Entry Error");
                    alert.setHeaderText(null);
                    alert.setContentText("One of the values entered was"
                            + " not formatted properly");
                    alert.showAndWait();
                }
                sizeStage.close();
            }
        });
    } // end of change size method
    
    /**
     * Edits the chart title through the shared label dialog, which is given the current title as
     * its one field, and reads the result after showDialog returns.
     */
    private void changeLabels()
        // Bring up a dialog to change labels on plot
    {
        ArrayList<String> labelNames = new ArrayList<>();
        ArrayList<String> labelStrings = new ArrayList<>();
        labelNames.add("Plot/chart title: ");
        labelStrings.add(myPie.getTitle());
        changeLabels.changeLabels(labelNames, labelStrings, pcStage);
        changeLabels.showDialog();
        if (changeLabels.madeChanges()) {
            // Restore defaults sets the title back to the variable name; otherwise the first, and
            // only, edited string becomes the title.
            if (changeLabels.restoreDefaults()) {
                myPie.setTitle(varLabel);
            }
            else {
                labelStrings = changeLabels.getLabels();
                myPie.setTitle(labelStrings.get(0));
            }
            // The stage is reshown so the window fits the new title, then moved back to its usual
            // X.
            pcStage.close();
            pcStage.show();
            pcStage.setX(chartLocation);
        }
    }  //  --- end of changeLabels method
    
    /**
     * Styles slice n with default color n, in data order, and stops after numCats slices.
     */
    private void colorScheme1() {
        int n = 0; // counter, number of data points listed
        for (PieChart.Data d : pieChartData) {
            d.getNode().setStyle("-fx-pie-color: " + defColor[n] + ";" );
            if (++n == numCats) break;
        }
        myPie.setData(pieChartData);
    }
    
    /**
     * Same as colorScheme1 but with the alternate colors.
     */
    private void colorScheme2() {
        int n = 0;
        for (PieChart.Data d : pieChartData) {
            d.getNode().setStyle("-fx-pie-color: " + altColor[n] + ";" );
            if (++n == numCats) break;
        }
        myPie.setData(pieChartData);
    }
    
    /**
     * customizeChart creation method for display of the "customize" dialog.
     */
    private void customizeChart() {
        Label labelTitle = new Label("Customize the Pie Chart");
        labelTitle.getStyleClass().add("dialogTitle");
        HBox hbTitle = new HBox();
        hbTitle.setAlignment(Pos.CENTER);
        hbTitle.getChildren().add(labelTitle);
        VBox vbCustom = new VBox(10.0);
        vbCustom.setAlignment(Pos.TOP_LEFT);
        vbCustom.setPadding(new Insets(10,10,10,10));
        vbCustom.setMinWidth(300.0);
        Separator sep1 = new Separator();
        vbCustom.getChildren().addAll(hbTitle, sep1);
        // set new colors:
        GridPane gp = new GridPane();
        gp.setPadding(new Insets(5, 10, 5, 10));
        gp.setHgap(5.0);
        gp.setVgap(5.0);
        Label[] labels = new Label[numCats];
        colPick = new ColorPicker[numCats];
        int n = 0;
        // pickNum is used as the loop index here, so it equals numCats after the loop; each picker
        // is put in grid row n, which always equals pickNum, and the two handlers depend on that.
        for (pickNum = 0; pickNum < numCats; pickNum++) {
            labels[pickNum] = new Label(currentCatLabel[pickNum]);
            Color clr;
            if (altColors.isSelected())
                clr = Color.web(altColor[pickNum]);
            else 
                clr = Color.web(defColor[pickNum]);
            colPick[pickNum] = new ColorPicker(clr);
            gp.add(labels[pickNum], 0, n);
            gp.add(colPick[pickNum], 1, n++);
            // Each picker gets the same two shared handlers, which work out its slice from the
            // picker's grid row.
            colPick[pickNum].setOnMousePressed(mouseHandler); // save the row 
                // number on each mouse click to differentiate one picker from another
            colPick[pickNum].setOnAction(colorChosen); // actual color selection
        }
        // Scrolling keeps a long category list from making the dialog taller than 200 pixels for
        // the grid.
        ScrollPane scrollPane = new ScrollPane(gp);
        scrollPane.setMaxHeight(200.0);
        Separator sep2 = new Separator();
        // altColors is a field, not rebuilt here, so its checked state lasts when the window is
        // rebuilt.
        vbCustom.getChildren().addAll(scrollPane, altColors, sep2);
        // Slider to rotate Pie Chart:
        Label rotateChart = new Label("Rotate the Chart:");
        rotateChart.setPadding(new Insets(5,0,5,0));
        Slider rotateSlider = new Slider();
        rotateSlider.setMin(0.0);
        // The slider covers start angles from 0 to 359 degrees, and its value feeds setStartAngle
        // directly through the listener below.
        rotateSlider.setMax(359.0);
        rotateSlider.setValue(myPie.getStartAngle());
        rotateSlider.setShowTickMarks(true);
        rotateSlider.setShowTickLabels(true); 
        rotateSlider.setMajorTickUnit(45.0);
        rotateSlider.setBlockIncrement(15.0);
        rotateSlider.setMinorTickCount(3);
        rotateSlider.setSnapToTicks(false);
        vbCustom.getChildren().addAll(rotateChart, rotateSlider);
            // slider for length of lines to labels:
        Label labelLineLength = new Label("Label Line Length:");
        Slider sliderLabelLine = new Slider();
        // Label line length runs from 10 to 50 and snaps to ticks, so the values are multiples of
        // 5 in that range.
        sliderLabelLine.setMin(10.0);
        sliderLabelLine.setMax(50.0);
        sliderLabelLine.setValue(myPie.getLabelLineLength());
        sliderLabelLine.setShowTickMarks(true);
        sliderLabelLine.setShowTickLabels(true); 
        sliderLabelLine.setMajorTickUnit(5.0);
        sliderLabelLine.setBlockIncrement(5.0);
        sliderLabelLine.setMinorTickCount(2);
        sliderLabelLine.setSnapToTicks(true);
            // what to show beside each slice label
        Label layDisplay = new Label("Display:");
        RadioButton rbPercent = new RadioButton("Percentages");
        RadioButton rbFrequency = new RadioButton("Frequencies");
        RadioButton rbNone = new RadioButton("None");
        ToggleGroup tgDisplay = new ToggleGroup();
        rbPercent.setToggleGroup(tgDisplay);
        rbFrequency.setToggleGroup(tgDisplay);
        rbNone.setToggleGroup(tgDisplay);
        rbPercent.setSelected(true);
        HBox hbDisplay = new HBox(5);
        hbDisplay.getChildren().addAll(rbPercent, rbFrequency, rbNone);
        layDisplay.setPadding(new Insets(5, 0, 0 ,0));
        vbCustom.getChildren().addAll(layDisplay, hbDisplay);
           // display method: clockwise or counterclockwise
        Label layOrder = new Label("Lay out Categories:");
        layOrder.setPadding(new Insets(5, 0, 0, 0));
        // Lay out radio buttons for the layout choices:
        HBox hbLayout = new HBox(5);
        RadioButton rbCW = new RadioButton("Clockwise");
        RadioButton rbCCW = new RadioButton("Counter-Clockwise");
        ToggleGroup tgLayout = new ToggleGroup();
        rbCW.setToggleGroup(tgLayout);
        rbCCW.setToggleGroup(tgLayout);
        rbCW.setSelected(true); // make the default = clockwise
        hbLayout.getChildren().addAll(rbCW, rbCCW);
        Separator sep3 = new Separator();
        vbCustom.getChildren().addAll(labelLineLength, 
            sliderLabelLine, layOrder, hbLayout, sep3);
            // add buttons for restoring defaults and closing window:
        HBox buttons2 = new HBox(10.0);
        Button buttonRestore = new Button("Restore Default");
        Button buttonOK = new Button("Close");
        buttons2.setAlignment(Pos.CENTER);
        buttons2.setPadding(new Insets(10,5,10,5));
        buttons2.getChildren().addAll(buttonRestore, buttonOK);
        vbCustom.getChildren().add(buttons2);
        Scene sceneCustomize = new Scene(vbCustom);
        sceneCustomize.getStylesheets().add(css);
        custStage = new Stage();
        custStage.setTitle("Customize");
        custStage.setScene(sceneCustomize);
        custStage.show();
        // Opens right of the chart, as the resize dialog does.
        custStage.setX(pcStage.getX() + defWidth + 50.0);
        // define the events on the button:
        buttonOK.setOnAction(evt -> custStage.close()); // close only
        // listener for the pie chart rotation
        rotateSlider.valueProperty().addListener(new ChangeListener<Number>() {
          @Override
          public void changed(ObservableValue<? extends Number> observable,
                  Number oldV, Number newV) {
            // Rotation follows the slider as it moves, not just on release.
            double rotPosition = newV.doubleValue();
            myPie.setStartAngle(rotPosition);
          }
        });
        
            // Define radio button options for displaying percentages and num
            // or nothing's:
        rbPercent.setOnAction(e ->  {
            // Each radio button renames every slice from the current label plus the chosen suffix,
            // so switching back and forth does not stack suffixes.
            for (int i = 0; i < numCats; i++)
                pieChartData.get(i).setName(currentCatLabel[i] + pLabel[i]);
        });
        rbFrequency.setOnAction(e -> {
            for (int i = 0; i < numCats; i++)
                pieChartData.get(i).setName(currentCatLabel[i] + fLabel[i]);
        });
        rbNone.setOnAction(e -> {
            for (int i = 0; i < numCats; i++)
                pieChartData.get(i).setName(currentCatLabel[i]);
        });
        
            // define the action for the checkbox for selecting the alternate 
            // color scheme:
        altColors.setOnAction(e -> {
            // Recolors all slices with the chosen scheme, then closes and rebuilds this window so
            // the pickers show the new scheme's colors.
            if (altColors.isSelected()) colorScheme2();
            else colorScheme1();
            custStage.close(); // get rid of old colorpickers before refreshing
            customizeChart();
        });
        sliderLabelLine.valueProperty().addListener(
                new ChangeListener<Number>() {
          @Override
          public void changed(ObservableValue<? extends Number> observable,
                  Number oldV, Number newV) {
            double len = newV.doubleValue();
            myPie.setLabelLineLength(len);
          }
        });
        rbCW.setOnAction(e -> {
            myPie.setClockwise(true);
        });
        rbCCW.setOnAction(e -> {
            myPie.setClockwise(false);
        });
        // Sets the title, order, line length, angle, size, labels and colors back to their
        // starting values, and moves the sliders and buttons to match.
        buttonRestore.setOnAction(e -> {
            // Restore our defaults:
            myPie.setTitle(varLabel);
            myPie.setClockwise(true);
            rbCW.setSelected(true);
            myPie.setLabelLineLength(25.0);
            sliderLabelLine.setValue(25.0);
            myPie.setStartAngle(90.0);
            rotateSlider.setValue(90.0);
            // setSelected does not fire the checkbox's action, so the colors are reset by hand in
            // the loop below.
            altColors.setSelected(false);
            Boolean reOpen = false;
            // The chart window is reshown only when the width differs from the default, as only
            // then does the stage need to take a new size.
            if (myPie.getWidth() != defWidth)  reOpen = true;
            myPie.setPrefSize(defWidth, defHeight);
            // Reset our categories:
            for (int i = 0; i < numCats; i++) {  
                currentCatLabel[i] = defCatLabel[i];
                pieChartData.get(i).setName(currentCatLabel[i] + pLabel[i]);
            }
            rbPercent.setSelected(true); // make percentages appear
            // return to original colors:
            int k = 0;
            // Sets every slice and its picker back to the default colors, in slice order, stopping
            // after numCats.
            for (PieChart.Data d : pieChartData) {
                d.getNode().setStyle("-fx-pie-color: " + defColor[k] + ";" );
                // reset these colors in the Color pickers
                Color clr = Color.web(defColor[k]);
                colPick[k].setValue(clr);
                if (++k == numCats) break;
            }
            myPie.setData(pieChartData);
            if (reOpen) {
                pcStage.close();
                pcStage.show();
                pcStage.setX(chartLocation);
            }
        });
    }

    /**
     * 
     * @param out The output class that was passed from the main class.
     */
    private void outputData(Output out)

    {
        String str1, str2, str3;
        int row = 1, col = 3;
        out.initOutput();
        out.centerText(1, "Frequency Table");
        // Layout: variable line on row 3, row 4 blank, column headings on row 5, dashes on row 6,
        // and categories from row 7.
        row = 3;
        col = 1;
        str1 = "Frequencies (Variable: " + varLabel + "):";
        out.insertText(row++, col, str1);
        row++;
        col = 3;
         
        str1 = String.format("Category         Frequency      Percentage");
        out.insertText(row++, col, str1);
        str1 = "------------------------------------------";
        out.insertText(row++, col, str1);
        for (int i = 0; i < numCats; ++i) {
            out.insertText(row, col, currentCatLabel[i]);
            // Count and percentage go 17 columns right of the category name; counts {3, 1} give a
            // count 3 right-aligned in 5 characters, then 75.00 in a 12-character field, then "%".
            str1 = String.format("%5.0f    %12.2f", freq[i], freq[i]/total*100.0)  + "%";
            out.insertText(row++, col+17, str1);
        }
        str1 = "-------------------------------------------";
        out.insertText(row++, col, str1);
        // The total is printed as a whole number, though the counts are summed as doubles.
        str1 = String.format("Total:    %12.0f", total);
        out.insertText(row++, col, str1);
        out.drawHLine(out.getRowsUsed() + 1, 0, 79);
        // Nothing reaches the screen until the buffer is sent here.
        out.outputBuffer();  // Output to the screen
    }


}
