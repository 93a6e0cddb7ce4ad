package org.jalsanor.PlotGrab;

import javafx.scene.control.CheckBox;

/**
 * One captured point: location (xLoc, yLoc), data values (xData, yData) and a delete checkbox.
 */
public class PData {

    /* objects of this class hold one data point acquired in the
    PlotGrab package.
     */

    double xLoc;
    double yLoc;
    double xData;
    double yData;
    CheckBox deleteMe;
}
