/*
 * Builds and drives a GridPane where the user types the data values of a plot's low and high X and
 * Y boundaries and sees the pixel position recorded for each. getSpecsPanel creates every label,
 * field and fade transition, so it has to run before any other method here, or those fields are
 * still null. Callers fill in positions with the setXP and setYP setters and read typed values
 * back through the getters. They use the blink and noBlink pairs to make one position readout
 * pulse while it awaits input. clearLocations returns the whole panel to its starting state.
 */
package org.jalsanor.PlotGrab;

import javafx.animation.FadeTransition;
import javafx.animation.Timeline;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.util.Duration;

import org.jalsanor.Base.NumTextField;

public class XY_SpecsPanel {

    /*This is the specification panel for the PlotGrab package.
     It provides the GridPane in which the x, y values and pixel positions are
     displayed and entered, and the fading effects that highlight the position fields.
     */

    private GridPane specsPanel;

    /**
     * Captions and readouts; only the ...P pairs, the pixel-position caption and its readout, are
     * ever made to blink.
     */
    private Label lowXLabel;
    private Label highXLabel;
    private Label lowYLabel;
    private Label highYLabel;
    private Label lowXPLabel;
    private Label highXPLabel;
    private Label lowYPLabel;
    private Label highYPLabel;
    private Label lowXPValue;
    private Label highXPValue;
    private Label lowYPValue;
    private Label highYPValue;

    /**
     * Public, so callers can reach the value fields directly as well as through the getters below.
     */
    public NumTextField highXValue;
    public NumTextField lowXValue;
    public NumTextField highYValue;
    public NumTextField lowYValue;

    /**
     * One fade per position caption (L) and readout (V), each bound to its node in getSpecsPanel.
     */
    private FadeTransition ftLowXL;
    private FadeTransition ftLowXV;
    private FadeTransition ftLowYL;
    private FadeTransition ftLowYV;
    private FadeTransition ftHighXL;
    private FadeTransition ftHighXV;
    private FadeTransition ftHighYL;
    private FadeTransition ftHighYV;

    /**
     * Each fade leg from full to 10% opacity takes 500 ms, so with auto-reverse one full
     * dim-and-brighten pulse lasts one second.
     */
    private final double blinkRate = 500; // fade cycle time in milliseconds
    private final Font regFont = Font.font("Verdana", FontWeight.NORMAL, 14);
    private final Font boldFont = Font.font("Verdana", FontWeight.BOLD, 14);


    private final int decimals = 2;  // number of decimals on display


    /**
     * Returns the typed low X value, or -999 when the field's isValid check fails; the other three
     * getters follow the same rule for their own fields.
     */
    public double getLowX() {
        if (lowXValue.isValid()) {
            return lowXValue.getDouble();
        } else {
            return -999;
        }
    }

    public double getLowY() {
        if (lowYValue.isValid()) {
            return lowYValue.getDouble();
        } else {
            return -999;}
    }

    public double getHighX() {
        if (highXValue.isValid()) {
            return highXValue.getDouble();
        } else {
            return -999;}
    }

    public double getHighY() {
        if (highYValue.isValid()) {
            return highYValue.getDouble();
        } else {
            return -999;}
    }


    /**
     * Shows the given position text and switches it from the red used for "Not Set" to black,
     * marking the position as recorded; the other three position setters do the same for their
     * readouts.
     */
    public void setLowXP(String xpS) {
        lowXPValue.setText(xpS);
        lowXPValue.setTextFill(Color.BLACK);

    }

    public void setHighXP(String xpS) {
        highXPValue.setText(xpS);
        highXPValue.setTextFill(Color.BLACK);

    }
    public void setLowYP(String ypS) {
        lowYPValue.setText(ypS);
        lowYPValue.setTextFill(Color.BLACK);

    }
    public void setHighYP(String ypS) {
        highYPValue.setText(ypS);
        highYPValue.setTextFill(Color.BLACK);

    }

    /**
     * Writes the text into the editable low X value field without checking it, so getLowX reports
     * it only if isValid accepts it.
     */
    public void setLowX(String e) {
        lowXValue.setText(e);

    }

    public void setHighX(String e) {
        highXValue.setText(e);

    }
    public void setLowY(String e) {
        lowYValue.setText(e);

    }
    public void setHighY(String e) {
        highYValue.setText(e);

    }

    /**
     * Bolds the low X position caption and readout and starts both pulsing in step until
     * noBlinkLowXP stops them; the other blink methods work the same way on their own pair.
     */
    public void blinkLowXP(){
        lowXPLabel.setFont(boldFont);
        lowXPValue.setFont(boldFont);

        // Opacity swings from 1 to 0.1 and back without end, because auto-reverse is on and the
        // cycle count is indefinite.
        ftLowXL.setFromValue(1);
        ftLowXL.setToValue(0.1);
        ftLowXL.setCycleCount(Timeline.INDEFINITE);
        ftLowXL.setAutoReverse(true);
        ftLowXL.play();
        ftLowXV.setFromValue(1);
        ftLowXV.setToValue(0.1);
        ftLowXV.setCycleCount(Timeline.INDEFINITE);
        ftLowXV.setAutoReverse(true);
        ftLowXV.play();
    }

    public void blinkLowYP(){
        lowYPLabel.setFont(boldFont);
        lowYPValue.setFont(boldFont);

        ftLowYL.setFromValue(1);
        ftLowYL.setToValue(0.1);
        ftLowYL.setCycleCount(Timeline.INDEFINITE);
        ftLowYL.setAutoReverse(true);
        ftLowYL.play();
        ftLowYV.setFromValue(1);
        ftLowYV.setToValue(0.1);
        ftLowYV.setCycleCount(Timeline.INDEFINITE);
        ftLowYV.setAutoReverse(true);
        ftLowYV.play();
    }

    /**
     * Same pulse as blinkLowXP, applied to the high X caption and readout.
     */
    public void blinkHighXP(){

        highXPLabel.setFont(boldFont);
        highXPValue.setFont(boldFont);

        ftHighXL.setFromValue(1);
        ftHighXL.setToValue(0.1);
        ftHighXL.setCycleCount(Timeline.INDEFINITE);
        ftHighXL.setAutoReverse(true);
        ftHighXL.play();
        ftHighXV.setFromValue(1);
        ftHighXV.setToValue(0.1);
        ftHighXV.setCycleCount(Timeline.INDEFINITE);
        ftHighXV.setAutoReverse(true);
        ftHighXV.play();
    }

    public void blinkHighYP(){
        highYPLabel.setFont(boldFont);
        highYPValue.setFont(boldFont);

        ftHighYL.setFromValue(1);
        ftHighYL.setToValue(0.1);
        ftHighYL.setCycleCount(Timeline.INDEFINITE);
        ftHighYL.setAutoReverse(true);
        ftHighYL.play();
        ftHighYV.setFromValue(1);
        ftHighYV.setToValue(0.1);
        ftHighYV.setCycleCount(Timeline.INDEFINITE);
        ftHighYV.setAutoReverse(true);
        ftHighYV.play();
    }

    /**
     * Stops the pulse, then replays each fade once toward full opacity, so the nodes do not stay
     * at whatever dimmed level the stop left them.
     */
    public void noBlinkLowXP(){
        ftLowXL.stop();
        ftLowXV.stop();

        // After a blink the from-value is still 1, so this single cycle puts opacity straight back
        // to 1; the float 1f widens to the double the setter takes.
        ftLowXL.setToValue(1f);
        ftLowXV.setToValue(1f);
        ftLowXL.setCycleCount(1);
        ftLowXV.setCycleCount(1);
        ftLowXL.play();
        ftLowXV.play();

        // Fonts return to regular last, undoing the bold set by blinkLowXP.
        lowXPLabel.setFont(regFont);
        lowXPValue.setFont(regFont);

    }

    /**
     * Same restore sequence as noBlinkLowXP, for the low Y caption and readout.
     */
    public void noBlinkLowYP(){
        ftLowYL.stop();
        ftLowYV.stop();

        ftLowYL.setToValue(1f);
        ftLowYV.setToValue(1f);
        ftLowYL.setCycleCount(1);
        ftLowYV.setCycleCount(1);
        ftLowYL.play();
        ftLowYV.play();

        lowYPLabel.setFont(regFont);
        lowYPValue.setFont(regFont);

    }

    /**
     * Same restore as noBlinkLowXP for the high X pair; setting the readout before the caption
     * changes nothing, since both are configured before either plays.
     */
    public void noBlinkHighXP(){
        ftHighXL.stop();
        ftHighXV.stop();

        ftHighXV.setToValue(1f);
        ftHighXL.setToValue(1f);
        ftHighXV.setCycleCount(1);
        ftHighXL.setCycleCount(1);
        ftHighXL.play();
        ftHighXV.play();

        highXPLabel.setFont(regFont);
        highXPValue.setFont(regFont);

    }
    /**
     * Same restore as noBlinkLowXP, for the high Y pair.
     */
    public void noBlinkHighYP(){
        ftHighYL.stop();
        ftHighYV.stop();

        ftHighYV.setToValue(1f);
        ftHighYL.setToValue(1f);
        ftHighYV.setCycleCount(1);
        ftHighYL.setCycleCount(1);
        ftHighYL.play();
        ftHighYV.play();

        highYPLabel.setFont(regFont);
        highYPValue.setFont(regFont);

    }

    /**
     * Creates a fresh GridPane on each call and replaces every field this class holds, so after a
     * second call the setters and getters act only on the newest panel.
     */
    public GridPane getSpecsPanel() {

        // creates the GridPane that shows values and positions of
        // the four boundaries of the scatter plot.

        specsPanel = new GridPane();
        specsPanel.setHgap(5);
        specsPanel.setVgap(5);
        specsPanel.setPadding(new Insets(0, 5, 0, 5));

        //Part 1 the fields for the low X and high X values
        lowXLabel = new Label("Low X Val:");
        highXLabel = new Label("High X Val:");

        lowXValue = new NumTextField("");
        lowXValue.setPrefColumnCount(5);
        highXValue = new NumTextField("");
        highXValue.setPrefColumnCount(5);

        // Row 0 holds the low boundaries and row 1 the high ones; columns run X value caption and
        // field (0, 1), X position (2, 3), Y value (4, 5) and Y position (6, 7).
        specsPanel.add(lowXLabel, 0, 0);
        specsPanel.add(highXLabel, 0, 1);

        specsPanel.add(lowXValue, 1, 0);
        specsPanel.add(highXValue, 1, 1);

        // Part 2 : add the position fields for these two boundaries
        lowXPLabel = new Label("Low X Pos:");
        highXPLabel = new Label("High X Pos:");

        lowXPLabel.setPadding(new Insets(0, 0, 0, 5));
        highXPLabel.setPadding(new Insets(0, 0, 0, 5));

        lowXPValue = new Label("Not Set");
        highXPValue = new Label("Not Set");

        // Keeps each readout column at least 55 pixels wide whatever text it currently holds.
        lowXPValue.setMinWidth(55);
        highXPValue.setMinWidth(55);

        // Red marks a position not yet recorded; the position setters turn it black.
        lowXPValue.setTextFill(Color.RED);
        highXPValue.setTextFill(Color.RED);

        specsPanel.add(lowXPLabel, 2, 0);
        specsPanel.add(highXPLabel, 2, 1);

        specsPanel.add(lowXPValue, 3, 0);
        specsPanel.add(highXPValue, 3, 1);

        // Part 3 : add the value fields for the low and high Y values
        lowYLabel = new Label("Low Y Val:");
        highYLabel = new Label("High Y Val:");

        // Wider left padding sets the Y value group apart from the X position columns before it.
        lowYLabel.setPadding(new Insets(0, 0, 0, 15));
        highYLabel.setPadding(new Insets(0, 0, 0, 15));

        lowYValue = new NumTextField("");
        lowYValue.setPrefColumnCount(5);
        highYValue = new NumTextField("");
        highYValue.setPrefColumnCount(5);

        specsPanel.add(lowYLabel, 4, 0);
        specsPanel.add(highYLabel, 4, 1);

        specsPanel.add(lowYValue, 5, 0);
        specsPanel.add(highYValue, 5, 1);

        // Part 4: the pixel position fields for Y boundary 0 and 1.
        lowYPLabel = new Label("Low Y Pos:");
        highYPLabel = new Label("High Y Pos:");

        lowYPLabel.setPadding(new Insets(0, 0, 0, 5));
        highYPLabel.setPadding(new Insets(0, 0, 0, 5));

        lowYPValue = new Label("Not Set");
        highYPValue = new Label("Not Set");

        lowYPValue.setMinWidth(55);
        highYPValue.setMinWidth(55);

        lowYPValue.setTextFill(Color.RED);
        highYPValue.setTextFill(Color.RED);

        specsPanel.add(lowYPLabel, 6, 0);
        specsPanel.add(highYPLabel, 6, 1);

        specsPanel.add(lowYPValue, 7, 0);
        specsPanel.add(highYPValue, 7, 1);


        // Define the 8 opacity (fade) transition objects, one per position label and value

        ftLowYV = new FadeTransition(Duration.millis(blinkRate), lowYPValue);
        // Each transition is tied to its node here, but its opacity range and cycle count are set
        // only when a blink or noBlink method runs.
        ftLowXV = new FadeTransition(Duration.millis(blinkRate), lowXPValue);
        ftLowYL = new FadeTransition(Duration.millis(blinkRate), lowYPLabel);
        ftLowXL = new FadeTransition(Duration.millis(blinkRate), lowXPLabel);

        ftHighXL = new FadeTransition(Duration.millis(blinkRate), highXPLabel);
        ftHighXV = new FadeTransition(Duration.millis(blinkRate), highXPValue);
        ftHighYL = new FadeTransition(Duration.millis(blinkRate), highYPLabel);
        ftHighYV = new FadeTransition(Duration.millis(blinkRate), highYPValue);

        return specsPanel;
    }


    /**
     * Stops all four pulses first so no readout is left dimmed or bold, then restores the red "Not
     * Set" readouts and empties the four value fields, matching the state getSpecsPanel builds.
     */
    public void clearLocations() {

        // clears all locations and values from the data-scaling GridPane.

        noBlinkLowXP();
        noBlinkLowYP();
        noBlinkHighXP();
        noBlinkHighYP();

        lowXPValue.setText("Not Set");
        lowYPValue.setText("Not Set");
        highXPValue.setText("Not Set");
        highYPValue.setText("Not Set");

        lowXPValue.setTextFill(Color.RED);
        highXPValue.setTextFill(Color.RED);
        lowYPValue.setTextFill(Color.RED);
        highYPValue.setTextFill(Color.RED);

        lowXValue.setText("");
        highXValue.setText("");
        lowYValue.setText("");
        highYValue.setText("");

    }

}
