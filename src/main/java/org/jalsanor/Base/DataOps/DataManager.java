package org.jalsanor.Base.DataOps;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.Separator;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.FileOps;
import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.Output;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Base.StringUtils;

public class DataManager {
    /**
     * Marker returned by getDouble for cells that are not numbers; callers compare against it to
     * detect missing values.
     */
    public final double missingData = -Math.PI;
    private boolean dataSaved = true;
    private Label fileNameLabel;
    private Label cellTextLabel;
    private double lastSum = 0;
    private File fileName = null;
    private File lastPath = new File(System.getProperty("user.dir") + File.separator);
    private char delimiter = ',';
    private String currentVersion;
    private BorderPane mainPane;
    private final int maxGridRows = 12;
    private final int maxGridCols = 6;
    private double cellWidthPx = 90;
    private int cellWidthChars = 8;
    private int rowHeadWidthPx = 70;
    private TextField[] colHeading;
    private TextField[][] cell;
    private TextField[ ] rowHeading;
    private int currentRow;
    private int currentCol;
    private int firstObs;
    private int lastObs;
    private int firstVar;
    private int lastVar;
    private int colHeadSelected;
    private int roundTo = 2;
    ScrollBar sbHorizontal;  // scrollbar allows you to scroll the grid right and left
    ScrollBar sbVertical;  // scrollbar allows you to scroll the grid up and down
    private int currentVariables;  // # columns in current data set
    private int currentObservations;  // # rows in current data set
    private dataPackage currentData;  // record containing the all the data
    private final String css = StatsHomework.class.getResource("DataManager.css").toExternalForm();

    /**
     * Constructor for DataManager; initializes the data and the grid and
     * sets up the control paths for all events, such as keyboard clicks and so forth.
     * @param myOutput output passed on when a dropped data file is loaded
     */
    public DataManager(Output myOutput) {
        int i, j;

        // Initialize the data to 12X6 size sets
        currentData = new dataPackage();
        currentData.obsData = new  ArrayList<>();
        for (i = 0; i < maxGridRows; i++) {
            currentData.obsData.add(new rowData());
            currentData.obsData.get(i).cellData = new ArrayList<>();
            for (j = 0; j < maxGridCols; j++)
                currentData.obsData.get(i).cellData.add("");
        }
        currentData.varName = new ArrayList<>();
        currentData.isVarNumeric = new ArrayList<>();
        currentData.sampleSize = new ArrayList<>();
        for (j = 0; j < maxGridCols; j++) {
            currentData.varName.add("Var #"+(j+1));
            currentData.isVarNumeric.add(true);
            currentData.sampleSize.add(0);
        }
        currentObservations = 0;  // no data entered yet
        currentVariables = 0;  // no data entered yet
        colHeading = new TextField[maxGridCols];
        rowHeading = new TextField[maxGridRows];
        // Cells are indexed [column][row], which is the opposite order of obsData.
        cell = new TextField[maxGridCols][maxGridRows];
        currentCol = 0;
        currentRow = 0;
        firstObs = 0;
        firstVar = 0;
        // lastObs and lastVar are exclusive ends, so each pair always spans exactly one screen of
        // 12 rows or 6 columns.
        lastObs = firstObs + maxGridRows;
        lastVar = firstVar + maxGridCols;

        // Create horizontal scrollbar to scroll columns right and left
        sbHorizontal = new ScrollBar();
        sbHorizontal.setMinHeight(20);
        sbHorizontal.setMaxHeight(20);
        sbHorizontal.setBlockIncrement(10);  // increment when you click right to scroll
        // Scroll through the grid of the data using the horizontal scroll bar.
        sbHorizontal.valueProperty().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable ov) {
                // The bar's value is read as a percentage of the way along. The column count is
                // scaled by it to give the exclusive end of the visible window. With 20 columns
                // and a value of 50, lastVar is 10 and firstVar is 4. Any result below one screen
                // snaps back to the first columns.
                double msHorizontal = sbHorizontal.getValue() / 100.0;  // percent down the bar you've moved the handle
                int newLastVar = (int)Math.round(currentData.obsData.get(0).cellData.size() * msHorizontal);
                if (newLastVar < maxGridCols) {
                    lastVar = maxGridCols;
                    firstVar = 0;
                    drawGrid();
                } else {
                    lastVar = newLastVar;
                    firstVar = lastVar - maxGridCols;
                    drawGrid();
                }
            }
        });

        // create vertical scrollbar to scroll rows up and down
        sbVertical = new ScrollBar();
        sbVertical.setOrientation(Orientation.VERTICAL);
        sbVertical.setMinWidth(20);
        sbVertical.setMaxWidth(20);
        sbVertical.setBlockIncrement(5);  // increment when you click right to scroll
        // Scroll through the grid of the data using the vertical scroll bar.
        sbVertical.valueProperty().addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable ov) {
                double msVertical = sbVertical.getValue() / 100.0;
                int newLastObs = (int)Math.round(currentData.obsData.size() * msVertical);
                if (newLastObs < maxGridRows) {
                    lastObs = maxGridRows;
                    firstObs = 0;
                    drawGrid();
                } else {
                    lastObs = newLastObs;
                    firstObs = lastObs - maxGridRows;
                    drawGrid();
                }
            }
        });

        // upper left corner
        TextField cornerCell = new TextField("Obs.");
        cornerCell.getStyleClass().add("rowHeadings");
        cornerCell.setMinWidth(rowHeadWidthPx);
        cornerCell.setMaxWidth(rowHeadWidthPx);
        cornerCell.setEditable(false);
        // ====== draw the column names =====
        for (j=0; j<maxGridCols; j++) {
            colHeading[j] = new TextField(currentData.varName.get(j));
            colHeading[j].getStyleClass().add("colHeadings");
            colHeading[j].setEditable(false);
            colHeading[j].setMinWidth(cellWidthPx);
            colHeading[j].setMaxWidth(cellWidthPx);
            colHeading[j].setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    editColumn();
                }
            });
            for (i=0; i<maxGridRows; i++) {
                rowHeading[i] = new TextField(String.format("%3d", i+1));
                rowHeading[i].getStyleClass().add("rowHeadings");
                rowHeading[i].setEditable(false);
                cell[j][i] = new TextField(currentData.obsData.get(i).cellData.get(j));
                cell[j][i].getStyleClass().add("cells");
                cell[j][i].setEditable(true);
                cell[j][i].setMinWidth(cellWidthPx);
                cell[j][i].setMaxWidth(cellWidthPx);
                cell[j][i].setOnMousePressed(mouseHandler);  // use mouse for navigation through cells
                cell[j][i].setOnKeyReleased(cellKeyHandler);  // use keyboard for navigation through cells
            }
        }
        // place column headers into an HBox
        HBox pasta = new HBox(0);
        pasta.getChildren().add(cornerCell);  // draw the upper left corner empty box
        for (j = 0; j < maxGridCols; j++) {
            pasta.getChildren().add(colHeading[j]);
        }
        // put the row headings into a VBox; row headings are the labels of each observation
        VBox rowHeads = new VBox(0);
        for (i=0; i<maxGridRows; i++) {
            rowHeads.getChildren().add(rowHeading[i]);
        }
        rowHeads.setMinWidth(rowHeadWidthPx);
        rowHeads.setMaxWidth(rowHeadWidthPx);
        // fill up a grid pane with the data
        GridPane gp = new GridPane();
        for (j = 0; j < maxGridCols; j++) {
            for (i = 0; i < maxGridRows; i++) {
                gp.add(cell[j][i], j, i);
            }
        }
        // at the bottom of the screen, create the file name label
        fileNameLabel = new Label("File:");
        fileNameLabel.setAlignment(Pos.BASELINE_LEFT);
        fileNameLabel.setPadding(new Insets(0,0,0,10));
        // create the bottom right label that shows the data in the current cell
        cellTextLabel = new Label("   ");
        cellTextLabel.setAlignment(Pos.BASELINE_RIGHT);
        cellTextLabel.setPadding(new Insets(0,10,0,0));
        BorderPane statusPane = new BorderPane();
        statusPane.setLeft(fileNameLabel);
        statusPane.setRight(cellTextLabel);
        // horizontal scroll bar and file name label at the bottom
        VBox allBottom = new VBox();
        allBottom.getChildren().addAll(sbHorizontal, statusPane);

        mainPane = new BorderPane();
        mainPane.setTop(pasta);
        mainPane.setLeft(rowHeads);
        mainPane.setCenter(gp);
        mainPane.setRight(sbVertical);
        mainPane.setBottom(allBottom);

        gp.addEventFilter(ScrollEvent.ANY, new EventHandler<ScrollEvent>() {  // detects scrolling through the data
            @Override
            public void handle(ScrollEvent event) {
                // Any scroll that is not downward, including a purely horizontal one with a zero
                // vertical delta, scrolls up.
                if (event.getDeltaY() < 0)
                    scrollDown();
                else
                    scrollUp();
            }
        });

        // allow the user to drag a data file into the cell section of the window and drop it to open
        gp.setOnDragOver(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                if (event.getDragboard().hasFiles()) {  // check to make sure the user is dragging a file
                    event.acceptTransferModes(TransferMode.COPY);
                } else {  // abort on error
                    event.consume();
                }
            }
        });
        gp.setOnDragDropped(new EventHandler<DragEvent>() {
            @Override
            public void handle(DragEvent event) {
                Dragboard dragboard = event.getDragboard();
                // success becomes true whenever files are present, even if none of them is a .csv
                // file.
                boolean success = false;  // start with failure
                if (dragboard.hasFiles()) {  // only handle dragged files
                    success = true;
                    String filePath = null;
                    for (File file : dragboard.getFiles()) {
                        String tempString = StringUtils.getRightMostNChars(file.getAbsolutePath(), 4);
                        // Only an all-lowercase or all-uppercase extension is accepted, so ".Csv"
                        // is rejected. Every accepted file in the drop is loaded in turn.
                        if (tempString.equals(".csv") || tempString.equals(".CSV")) {  // must be a .csv file
                            FileOps myFileOps = new FileOps();
                            myFileOps.getData(DataManager.this, myOutput, currentVariables, file.getAbsoluteFile());
                        } else {
                            MyDialogs.Msg(1, "File Format", "The file must be in .csv format.");
                        }
                    }
                }
                event.setDropCompleted(success);
                event.consume();
            }
        });

    }

    /**
     * This method starts a loop to focus on cell[0,0] until it is successful.
     */
    public void focus00() {
        requestFocusOrDieTrying(cell[0][0]);
        // Move the highlight down one row and back up again so that
        // the first cell is drawn highlighted in blue.
        downOneRow();
        upOneRow();
    }

    /**
     * Keystroke: move down one row
     */
    private void downOneRow() {
        // Moving past the last visible row scrolls the window instead. There is no upper limit, so
        // the view can move past the data, where cells show blank.
        if (currentRow < maxGridRows-1) {
            currentRow++;
        } else {
            firstObs++;
            lastObs++;
        }
        updateVsb();
        drawGrid();
    }

    /**
     * Keystroke: move up one row
     */
    private void upOneRow() {
        if (currentRow > 0  ||  firstObs > 0) {
            if (currentRow > 0) {
                currentRow--;
            } else {
                firstObs--;
                lastObs--;
            }
        }
        drawGrid();
        updateVsb();
    }

    /**
     * Keystroke: move right one columns
     */
    private void rightOneCol() {
        if (currentCol < maxGridCols-1) {
            currentCol++;
        } else {
            firstVar++;
            lastVar++;
        }
        drawGrid();
        updateHsb();
    }

    /**
     * Keystroke: move left one column
     */
    private void leftOneCol() {
        if (currentCol > 0  ||  firstVar > 0) {
            if (currentCol > 0) {
                currentCol--;
            } else {
                firstVar--;
                lastVar--;
            }
            drawGrid();
            updateHsb();
        }
    }

    /**
     * Keystroke: move down one page
     */
    private void downOnePage() {
        firstObs += maxGridRows;
        lastObs += maxGridRows;
        drawGrid();
        updateVsb();
    }

    /**
     * Keystroke: move up one page
     */
    private void upOnePage() {
        // When firstObs is exactly 12 the view also lands on home, and the cursor moves to the top
        // row.
        if (firstObs > maxGridRows) {
            firstObs -= maxGridRows;
            lastObs -= maxGridRows;
        } else {
            firstObs = 0;  // just scroll to home if < 1 page away
            currentRow = 0;
            lastObs = maxGridRows;
        }
        updateVsb();  // jump to new spot in scroll bar
        drawGrid();  // and draw the grid
    }

    /**
     * Keystroke: go to home position (upper left)
     */
    private void goHome() {
        currentRow = 0;
        currentCol = 0;
        firstVar = 0;
        lastVar = firstVar + maxGridCols;
        firstObs = 0;
        lastObs = firstObs + maxGridRows;
        drawGrid();
        updateVsb();
        updateHsb();
    }

    /**
     * Keystroke: go to last position (bottom right)
     */
    private void goEnd() {
        // obsData never holds fewer than 12 rows and rows never fewer than 6 cells, so the else
        // branches put the cursor on the last grid row or column.
        if (currentData.obsData.size() > maxGridRows) {
            lastObs = currentData.obsData.size();
            firstObs = lastObs - maxGridRows;
                        currentRow = maxGridRows - 1;
        } else {
            lastObs = maxGridRows;
            firstObs = 0;
            currentRow = currentData.obsData.size() - 1;
        }
        if (currentData.obsData.get(0).cellData.size() > maxGridCols) {
            lastVar = currentData.obsData.get(0).cellData.size();
            firstVar = lastVar - maxGridCols;
            currentCol = maxGridCols - 1;
        } else {
            lastVar = maxGridCols;
            firstVar = 0;
            currentCol = currentData.obsData.get(0).cellData.size() - 1;
        }
        drawGrid();
        updateVsb();
        updateHsb();
    }

    /**
     * One scroll up: shift the grid one position up, but keep the currentRow the same
     */
    private void scrollUp() {
        if (firstObs > 0) {
            firstObs--;
            lastObs--;
            updateVsb();  // move the vertical scrollbar handle up higher
            drawGrid();   // and draw the grid
        }
    }

    /**
     * One scroll down: shift the grid one position down, but keep the currentRow the same
     */
    private void scrollDown() {
        // There is no lower limit past the data. The view can scroll into blank rows, as with
        // downOneRow.
        firstObs++;
        lastObs++;  // scroll down one observation, but keep the same current observation
        drawGrid();  // and draw the scrolled grid
        updateVsb();
    }

    /**
     * Makes the clicked cell the current cell.
     */
    EventHandler<MouseEvent> mouseHandler = new EventHandler<MouseEvent>() {
        @Override
        public void handle(MouseEvent event) {
            Object okosaki = event.getSource();
            // GridPane indices are screen positions within the 12x6 grid. firstObs and firstVar
            // are added wherever data is read or written.
            currentRow = GridPane.getRowIndex((TextField)okosaki);
            currentCol = GridPane.getColumnIndex((TextField)okosaki);
            drawGrid();
        }
    };

    /**
     * If the user is jumping between cells using the keyboard, this method decides
     * what to do; any other key updates the data from the current cell.
     */
    EventHandler<KeyEvent> cellKeyHandler = new EventHandler<KeyEvent>() {
        @Override
        public void handle(KeyEvent event) {
            String keyArg = event.getCode().toString();
            boolean getout = false;
            switch (keyArg) {
                case "ENTER":  // move cell selection one down
                    downOneRow();
                    getout = true;
                    break;
                case "DOWN":  // move cell selection one down
                    downOneRow();
                    getout = true;
                    break;
                case "UP":  // move cell selection one up
                    upOneRow();
                    getout = true;
                    break;
                case "RIGHT":  // move cell selection one right
                    rightOneCol();
                    getout = true;
                    break;
                case "TAB":  // move cell selection one right
                    rightOneCol();
                    getout = true;
                    break;
                case "LEFT":  // move cell selection one left
                    leftOneCol();
                    getout = true;
                    break;
                case "PAGE_DOWN":  // move down a full screen
                    downOnePage();
                    getout = true;
                    break;
                case "PAGE_UP":  // move up a full screen
                    upOnePage();
                    getout = true;
                    break;
                case "HOME":  // go to upper left
                    goHome();
                    getout = true;
                    break;
                case "END":  // go to lower right
                    goEnd();
                    getout = true;
                    break;
            }
            if (getout) return;
            // update data tracker
            setData(currentCol+firstVar, currentRow+firstObs, cell[currentCol][currentRow].getText());
        }
    };

    /**
     * Update horizontal scrollbar position
     */
    private void updateHsb() {
        double newValue = 0;
        if (lastVar > maxGridCols)
            newValue = (double)lastVar / currentData.obsData.get(0).cellData.size() * 100;
        sbHorizontal.setValue(newValue);
    }

    /**
     * Update vertical scrollbar position.
     */
    private void updateVsb() {
        double newValue = 0;
        if (lastObs > maxGridRows)
            newValue = (double)lastObs / currentData.obsData.size() * 100;
        sbVertical.setValue(newValue);
    }

    /**
     * Expands the data when new rows or columns are added.
     * @param cols  Number of new columns to add
     * @param rows  Number of new rows to add
     */
    private void expandData(int cols, int rows) {
        int i, j;

        // Row 0 is the reference for the column count. Every row must keep the same number of
        // cells, because the rest of the class reads obsData.get(0).cellData.size() as the number
        // of variables.
        int oldCols = currentData.obsData.get(0).cellData.size();
        int oldRows = currentData.obsData.size();

        // first add any new observations
        if (rows > 0) {
            for (i=oldRows; i<oldRows+rows; i++) {
                currentData.obsData.add(new rowData());
                currentData.obsData.get(i).cellData = new ArrayList<>();
                for (j=0; j<oldCols; j++) {
                    currentData.obsData.get(i).cellData.add("");
                }
            }
            // Rows are added before columns, and this count is refreshed so that the column loop
            // below also widens the rows just added. With 12x6 data and a call of (2, 3), the 3
            // new rows get 6 cells here and then 2 more each, giving 15x8.
            oldRows = currentData.obsData.size();
        }
        // then add any new variables
        if (cols > 0) {
            // fill each variable
            for (i=0; i<oldRows; i++) {
                for (j = oldCols; j < oldCols + cols; j++) {
                    currentData.obsData.get(i).cellData.add("");
                }
            }
            // varName, isVarNumeric and sampleSize are indexed by column and must grow in step
            // with the cells.
            for (int k=oldCols; k<oldCols+cols; k++) {
                currentData.varName.add("Var #" + (k+1));
                currentData.isVarNumeric.add(true);
                currentData.sampleSize.add(0);
            }
        }
    }

    /**
     * Checks the current data and counts number of variables and observations.
     * Deletes any trailing rows with no values in any variable.
     */
    public void CheckData() {
        int row, col, rowCount, j;
        double sum = 0;
        boolean numeric;

        currentObservations = 0;  // initialize largest number of observations in any one variable
        currentVariables = 0;  // recounted below from the last non-empty variable
        int oCols = currentData.obsData.get(0).cellData.size();
        int oRows = currentData.obsData.size();

        for (col = 0; col < oCols; col++) {  // check each individual variable
            currentData.sampleSize.set(col, 0);
            rowCount = 0;  // number of observations for this variable
            for (row = 0; row < oRows; row++) {  // check each observation for this variable
                numeric = false;  // empty cells are not checked for numeric
                if (!getText(col, row).equals("")) {
                    numeric = true;
                    // rowCount tracks the last non-empty row plus one, so blanks inside a column
                    // still count. Values in rows 0, 1 and 4 give a sample size of 5.
                    rowCount = row + 1;  // last non-empty observation so far

                    if (getDouble(col, row) != missingData) {
                        numeric = true;
                        sum += getDouble(col, row);
                    }
                }

            }
            if (rowCount > 0) {
                currentData.sampleSize.set(col, rowCount);  // save number of observations
                // currentVariables ends as the index of the last column holding anything, plus
                // one. Empty columns before it are counted.
                currentVariables = col + 1;  // save number of columns in data set
                if (currentData.sampleSize.get(col) > currentObservations)
                    currentObservations = currentData.sampleSize.get(col);
            }
        }
        // trim unused vertical space
        if (currentObservations < oRows  &&  oRows > maxGridRows) {
            // Rows are removed from the end. The grid never drops below 12 rows, nor below the
            // longest variable.
            for (j = currentData.obsData.size()-1; j >= Math.max(currentObservations, maxGridRows); j--)
                currentData.obsData.remove(j);
        }

        // check if data have changed since the last save
        if (sum != lastSum) {
            dataSaved = false;
            lastSum = sum;
        }

    }

    /**
     * Resets the data to an empty 12x6 data set.
     */
    public void InitializeData() {

        int i, j;
        int oCols, oRows;

        oCols = currentData.obsData.get(0).cellData.size();  // # variables
        oRows = currentData.obsData.size();  // # observations

        // first, remove any text
        for (i=0; i<oCols; i++) {
            currentData.varName.set(i, "Var #"+(i+1));
            currentData.sampleSize.set(i, 0);
            currentData.isVarNumeric.set(i, true);
            // now remove any contents from the observations
            for (j=0; j<oRows; j++) {
                // Going through setData marks the data unsaved; dataSaved is set back to true
                // further down.
                setData(i, j, "");
            }
        }
        // reset the number of observations to 12
        if (oRows > maxGridRows) {
            // Rows are trimmed first so that oRows is reduced. The column loop below then only
            // touches the 12 rows that remain.
            for (; oRows>maxGridRows; oRows--) {
                currentData.obsData.remove(oRows-1);
            }
        }
        // reset the number of variables to 6
        if (oCols > maxGridCols) {
            for (i=oCols; i>maxGridCols; i--) {
                for (j=0; j<oRows; j++) {
                    currentData.obsData.get(j).cellData.remove(i-1);
                }
            }
        }

        // Initialize parameters that are reset for each data collection
        currentVariables = 0;  // no data entered yet
        currentObservations = 0;  // no data entered yet
        currentCol = 0;
        currentRow = 0;
        firstObs = 0;
        firstVar = 0;
        lastObs = firstObs + maxGridRows;
        lastVar = firstVar + maxGridCols;
        lastSum = 0.0;
        dataSaved = true;
        fileName = null;
        fileNameLabel.setText("File: ");
        delimiter = ',';
        drawGrid();

    }


    /**
     * Update the background color of the cell
     * @param cCol column index
     * @param cRow row index
     */
    private void updateCell(int cCol, int cRow) {
        boolean isText = false;
        String s = "";
        if (cRow+firstObs < currentData.obsData.size()  &&  cCol+firstVar < currentData.obsData.get(0).cellData.size()) {
            s = currentData.obsData.get(cRow + firstObs).cellData.get(cCol + firstVar);
            // Pink marks a non-blank, non-numeric entry in a variable flagged numeric. It is set
            // after the focus colour, so it also overrides the light blue of the current cell.
            if (currentData.isVarNumeric.get(cCol + firstVar) && !isNumeric(s) && s.length() > 0)
                isText = true;
        }
        if (s.length() > cellWidthChars)  s.substring(0, cellWidthChars);
        if ((cRow == currentRow) && (cCol == currentCol)) {
            cell[cCol][cRow].setStyle("-fx-background-color: lightblue;");
        } else {
            cell[cCol][cRow].setStyle("-fx-background-color: white;");
        }
        if (isText)  // make bkg pink for text in a variable set as numeric
            cell[cCol][cRow].setStyle("-fx-background-color: pink;");
    }

    /**
     * Returns true if the input is numeric
     * @param str  Input string to test
     * @return true if the input is numeric
     */
    public static boolean isNumeric(String str) {
        boolean returnthis = true;
        try {
            // Double.valueOf trims surrounding whitespace and accepts forms such as "1e3", "NaN"
            // and "Infinity", so all of these count as numeric. "" throws NumberFormatException
            // and so gives false; null throws NullPointerException, which is not caught.
            double d = Double.valueOf(str);
        } catch (NumberFormatException nfe) {
            returnthis = false;
        }
        return returnthis;
    }

    /**
     * Draws the grid that the user edits to input the data.
     */
    public void drawGrid() {
        int i;
        int j;
        for (j = 0; j < maxGridCols; j++) {
            if (j+firstVar < currentData.obsData.get(0).cellData.size()) {
                // Columns past the data show a placeholder "Var #n" numbered from the absolute
                // column, not the screen position.
                colHeading[j].setText(currentData.varName.get(j+firstVar));  // if there's a variable name, show it
            } else {
                colHeading[j].setText("Var #"+(firstVar+j+1));  // if not, just put a dummy number
            }
        }

        for (i = 0; i < maxGridRows; i++) {  // update row headings
            rowHeading[i].setText(String.format("%3d", i + firstObs+1));
        }

        for (i = 0; i < maxGridRows; i++) {  // update all cells in grid
            for (j = 0; j < maxGridCols; j++) {
                String dataText;
                if (i + firstObs < currentData.obsData.size()  && j + firstVar < currentData.obsData.get(0).cellData.size()) {
                    dataText = currentData.obsData.get(i + firstObs).cellData.get(j + firstVar);  // if there's data, show it
                } else {
                    dataText = "";  // if not, blank grid cell
                }
                if (currentData.isVarNumeric.get(j) && isNumeric(dataText)) {
                }
                cell[j][i].setText(dataText);
                updateCell(j, i);  // and update it
            }
        }
        // The current cell gets focus and is repainted last, so its colour reflects the final
        // currentRow and currentCol.
        cell[currentCol][currentRow].requestFocus(); // draw the current cell in blue
        updateCell(currentCol, currentRow);

        // Outside the data the status label is left unchanged and keeps the previous cell's text.
        if (currentRow + firstObs < currentData.obsData.size()  && currentCol + firstVar < currentData.obsData.get(0).cellData.size()) {
            cellTextLabel.setText(currentData.obsData.get(currentRow + firstObs).cellData.get(currentCol + firstVar));  // if there's data, show it
        }

    }

    /**
     * Change the width of the cells on the data grid.
     * @param theStage the stage that is closed and shown again
     * @param width the desired cell width
     * @param charNum the max # of characters that can be shown in each cell
     */
    public void changeCellWidth(Stage theStage, double width, int charNum) {
        for (int i=0; i<maxGridCols; i++) {
            colHeading[i].setMinWidth(width);
            colHeading[i].setMaxWidth(width);
            for (int j=0; j<maxGridRows; j++) {
                cell[i][j].setMinWidth(width);
                cell[i][j].setMaxWidth(width);
            }
        }
        cellWidthChars = charNum;
        // The stage is closed and shown again before the grid is redrawn.
        theStage.close();
        theStage.show();
        drawGrid();
    }

    /**
     * Edits a column.  The user can change the variable name and/or whether it
     * should be treated as numeric or text.
     */
    private void editColumn() {

        RadioButton numericData = new RadioButton("Numeric Data");
        RadioButton textData = new RadioButton("Text Data");
        final ToggleGroup toggleData = new ToggleGroup();  // only one of the RadioButtons can be selected
        numericData.setToggleGroup(toggleData);
        textData.setToggleGroup(toggleData);

        // figure out which column the user has clicked on!
        for(int i = 0; i < maxGridCols; i++) {
            // The heading that has focus identifies the clicked column. If none reports focus, the
            // previously selected column is reused.
            if (colHeading[i].isFocused()) {  // a column has been clicked
                colHeadSelected = i;
                break;
            }
        }
        // Headings past the end of the data show placeholder names only, so no dialog opens for
        // them.
        if (colHeadSelected + firstVar >= currentData.obsData.get(0).cellData.size())  // no variable to edit
            return;

        // Now, determine whether the variable to be edited it set to text or numeric
        if (getVarNumeric(firstVar+colHeadSelected)) {
            numericData.setSelected(true);
        } else {
            textData.setSelected(true);
        }
        // Now that we know numeric or text, create the other assets for the dialog box
        final Label titleLabel = new Label("Edit Variable Information");
        titleLabel.getStyleClass().add("dialogTitle");

        Label nameLabel = new Label("Variable Name: ");
        String oldName = getVariableName(firstVar+colHeadSelected);
        final TextField textName = new TextField(oldName);

        Button goButton = new Button("Update Variable");
        Button restoreButton = new Button("Restore Default");
        Button closeButton = new Button("Close");

        VBox vb = new VBox();
        vb.setAlignment(Pos.CENTER);
        // title label shown at top of vb
        titleLabel.setPadding(new Insets(10,0,10,0));
        Separator sep = new Separator();
        vb.getChildren().addAll(titleLabel, sep);
        // name fields
        GridPane pane1 = new GridPane();
        pane1.setPadding(new Insets(10,10,10,10));
        pane1.setHgap(0);
        pane1.setVgap(5);
        pane1.add(nameLabel, 0, 0);
        pane1.add(textName, 1, 0);
        sep = new Separator();
        vb.getChildren().addAll(pane1, sep);
        // option buttons
        HBox hb1 = new HBox(10);
        hb1.setAlignment(Pos.CENTER);
        hb1.setPadding(new Insets(10,10,10,10));
        hb1.getChildren().addAll(numericData, textData);
        sep = new Separator();
        vb.getChildren().addAll(hb1, sep);
        // go, restore, and close buttons
        HBox hb2 = new HBox(10);
        hb2.setAlignment(Pos.CENTER);
        hb2.setPadding(new Insets(10,5,10,5));
        hb2.getChildren().addAll(goButton, restoreButton, closeButton);
        vb.getChildren().add(hb2);

        // set up and show the Stage for editing the column!
        Scene changeScene = new Scene(vb);
        changeScene.getStylesheets().add(css);
        Stage changeStage = new Stage();
        changeStage.setScene(changeScene);
        changeStage.show();

        changeScene.setOnKeyReleased(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent ke) {
                String code = ke.getCode().toString();
                if (code.equals("ESCAPE"))
                    changeStage.close();
                if (code.equals("ENTER"))
                    goButton.fire();
            }
        });

        // Set up handler for closing w/o changing anything
        closeButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeStage.close();  // goodbye dialog
                drawGrid();
            }
        });

        // If the user clicks on the "Restore" button ...
        restoreButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                colHeading[colHeadSelected].setText("Var #"+(firstVar+colHeadSelected+1));
                // The default name is written without duplicate handling, so it may match another
                // variable's name.
                setVariableName(firstVar+colHeadSelected, colHeading[colHeadSelected].getText(), false);
                changeStage.close();  // close the current dialog
                currentCol = colHeadSelected;
                currentRow = 0;
                drawGrid();
            }
        });

        // Set up handler for the GO button
        goButton.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The rename runs only when the name actually changed, and with doWarning true so
                // that duplicates get a suffix.
                if (!textName.getText().equals(oldName))  // if the variable has a new name, update it!
                    setVariableName(firstVar+colHeadSelected, textName.getText(), true);
                if (numericData.isSelected())
                    setVarNumeric(firstVar+colHeadSelected, true);  // if numericData selected, variable is numeric
                else
                    setVarNumeric(firstVar+colHeadSelected, false);  // if not, variable is not numeric (text)
                changeStage.close();  // close the current dialog
                currentCol = colHeadSelected;
                currentRow = 0;
                drawGrid();
            }
        });

        textName.setOnAction(new EventHandler<ActionEvent>() {  // ENTER works as well
            @Override
            public void handle(ActionEvent event) {
                goButton.fire();
            }
        });

    }


    /**
     * Check whether the data is OK to send to the correct procedure
     * @param vars number of variables in the data set
     * @return true if the data is OK, false if not
     */
    public boolean checkNumVars(int vars) {
        boolean allOK = true;

        // CheckData runs first so that currentVariables reflects the grid's current contents.
        CheckData();
        if (currentVariables < vars) {
            MyDialogs.Msg(2, "Not enough variables", "You must have at least "+vars+ " entered variable(s) to use this procedure.");
            allOK = false;
        }
        boolean nameSame = false;
        int maxCol = currentData.obsData.get(0).cellData.size();
        // Every column is compared, including empty ones, whose default names are unique by index.
        // Both messages can be shown in one call.
        for (int i=0; i<maxCol; i++)
            for (int j=i+1; j<maxCol; j++)
                if (currentData.varName.get(i).equals(currentData.varName.get(j)))
                    nameSame = true;
        if (nameSame) {
            MyDialogs.Msg(2, "Duplicate Variable Name", "There are duplicate variable names in your data.  Each variable in your data set must have a unique name.  You must resolve this before you can use this procedure.");
            allOK = false;
        }
        return allOK;
    }

    /**
     * Checks whether there is missing data in the selected variable, and
     * returns the index of the case with missing data.
     * @param var variable in question
     * @return row number with missing data (else -1)
     */
    public int dataMissing(int var) {
        int returnThis = -1;  // start assuming there's no missing data
        // Blank cells inside the sample size also read as missing. The result is the 1-based
        // number of the last missing row, or -1 if there is none.
        for (int i=0; i<currentData.sampleSize.get(var); i++)
            if (getDouble(var, i) == missingData)
                returnThis = i+1;
        return returnThis;
    }

    /**
     * Returns the number of unique values in a single variable
     * @param var the variable in the data set
     * @return number of unique values
     */
    public int numVals(int var) {
        // Distinct values are counted as text, so "1" and "1.0" differ. A variable with no
        // non-blank values still returns 1.
        int returnThis = 1;
        int numObs = 0;
        String[] vals = new String[getSampleSize(var)];  // # values = # observations available

        for (int i=0; i<getSampleSize(var); i++) {
            if (!getText(var, i).equals("")) {
                numObs ++;
                vals[numObs -1] = getText(var, i);
            }
        }
        // find how many different values there are
        Arrays.sort(vals, 0, numObs);
        for (int i=1; i<numObs; i++) {
            if (!vals[i].equals(vals[i-1])) returnThis++;
        }
        return returnThis;
    }

    /**
     * Return a list of dummy codes from a text variable
     * @param var the variable in the data set
     * @return list of the dummy codes an arrayList<String>
     */
    public ArrayList<String> getDummyCodes(int var) {
        boolean found;
        ArrayList<String> dummyCodes = new ArrayList<String>();
        ArrayList<String> allNames = getVector(var, -1, null);  // -1 means all the values of the variable

        int j = 0;
        // Codes keep the order of their first appearance, and blank cells are skipped.
        for (int i=0; i<allNames.size(); i++) {
            found = false;  // assume the name has NOT been found
            for (j=0; j<dummyCodes.size(); j++) // check if name already on the list
                if (allNames.get(i).equals(dummyCodes.get(j)))
                    found = true;
            if (!found && !allNames.get(i).equals(""))  // blank cells are no group
                dummyCodes.add(allNames.get(i));
        }

        return dummyCodes;

    }

    /**
     * Fills a variable in the data set with the values of a vector.
     * @param var  The variable in the data set
     * @param v  The values to put into the variable
     */
    public void setVector(int var,  ArrayList<String> v) {
        String missing = String.valueOf(missingData);
        for (int i=0; i<v.size(); i++) {  // transfer data from vector to array
            if (v.get(i) == missing)
                setData(var, i, "");
            else
                setData(var, i, v.get(i));
        }
    }

    /**
     * Returns a vector containing all the values in the specified data set.
     * @param yvar  Observations in this vector set
     * @param zvar  Conditional data = xvar where z=zvar, -1 means create vector based on all yvar
     * @param z  The value with which to compare zvar
     * @return   A vector of filled with values from the data set
     */
    public ArrayList<String> getVector(int yvar, int zvar, String z) {

        ArrayList<String> returnThis = new ArrayList<String>();
        int i;

        if (zvar == -1) {  // no criteria, meaning all variables included
            // Blank cells inside the sample size are included as "".
            for (i=0; i<currentData.sampleSize.get(yvar); i++)
                returnThis.add(getText(yvar, i));
        } else {  // treat as a conditional variable
            // Only cells whose z-variable text equals z exactly are taken. The loop runs over
            // yvar's sample size, even if zvar's is different.
            for (i=0; i<currentData.sampleSize.get(yvar); i++) {
                if (getText(zvar, i).equals(z))
                    returnThis.add(getText(yvar, i));
            }
        }

        return returnThis;
    }

    /**
     * Returns a BorderPane containing the data grid.
     * @return Pane containing the grid
     */
    public BorderPane GetGrid() {
        return mainPane;
    }

    /**
     * Returns the contents of a specified cell in the grid, given its location.
     * Blanks are left in data, but interpreted as empty when returned.
     * @param col the data variable (column) number, starting with 0 for the first variable
     * @param grd the case (row) number in the data set for the variable, starting with 0 for the first case
     * @return the contents of the cell in String format
     */
    public String getText(int col, int grd) {
        String returnThis = new String(currentData.obsData.get(grd).cellData.get(col));
        // Only a cell holding exactly one space is reported as empty. Other whitespace is returned
        // unchanged.
        if (returnThis.equals(" "))
            returnThis = "";
        return returnThis;
    }

    /**
     * Fill a specified cell in the grid with a value, given its location and value
     * @param col the data column number, starting with 0 for the first variable
     * @param grd the case (row) number in the data set for the variable, starting with 0 for the first case
     * @param c the value to be put into the cell
     */
    public void setData(int col, int grd, String c) {
        // Coordinates here are data indices, not grid positions. Writing past the current end
        // grows the data set first, so typing into a blank cell scrolled beyond the data adds rows
        // or columns. Any call marks the data unsaved, even when the text has not changed.
        int rowDiff = grd+1 - currentData.obsData.size();
        int colDiff = col+1 - currentData.obsData.get(0).cellData.size();
        if (rowDiff > 0  ||  colDiff > 0)  // increase the data set size if needed
            expandData(colDiff, rowDiff);
        currentData.obsData.get(grd).cellData.set(col,c);
        dataSaved = false;
    }

    /**
     * Returns the contents of a specified cell in the grid, given its coordinates
     * @param col the data column number, starting with 0 for the first variable
     * @param grd the case (row) number in the data set for the variable, starting with 0 for the first case
     * @return c the content of the cell, in double format
     */
    public double getDouble(int col, int grd) {
        double returnThis;
        String s = currentData.obsData.get(grd).cellData.get(col);
        // Non-numeric and blank cells both return missingData, -Math.PI. A cell that really holds
        // that value cannot be told apart from a missing one.
        if (isNumeric(s))
            returnThis = Double.valueOf(s);
        else
            returnThis = missingData;  // non-numeric entries are treated as missing
        return returnThis;
    }

    /**
     * Returns the contents of a specified cell content as an integer, given its coordinates.
     * @param col the data column number, starting with 0 for the first variable
     * @param grd the case (row) number in the data set for the variable, starting with 0 for the first case
     * @return c the content of the cell, in integer format
     */
    public int getInt(int col, int grd) {
        int returnThis = 0;
        String s = currentData.obsData.get(grd).cellData.get(col);
        try {
            // The fraction is truncated toward zero, so "3.9" gives 3 and "-3.9" gives -3. Values
            // beyond the int range clamp to Integer.MIN_VALUE or MAX_VALUE.
            returnThis = (int)Double.valueOf(s).doubleValue();
        } catch (NumberFormatException nfe) {
            // Callers must treat -123456 as "not a number". A cell that really holds -123456 looks
            // the same.
            returnThis = -123456;  // marker for non-numeric entries
        }

        return returnThis;
    }

    // getters and setters
    public boolean getDataSaved() {
        return dataSaved;
    }
    public void setDataSaved(boolean b) {
        dataSaved = b;
    }
    public File getFileName() {
        return fileName;
    }
    public void setFileName(File f) {
        this.fileName = f;
        // f must not be null, because its path is shown in the status label.
        fileNameLabel.setText("File: "+f.getAbsolutePath());
    }
    public char getDelimiter() {
        return this.delimiter;
    }
    public void setDelimiter(char d) {
        this.delimiter = d;
    }
    public int getSampleSize(int var) {
        return currentData.sampleSize.get(var);
    }
    public void setSampleSize(int var, int value) {
        currentData.sampleSize.set(var, value);
    }
    public void setRoundTo(int i) {
        roundTo = i;
    }
    public File getLastPath() {
        return lastPath;
    }
    public void setLastPath(File lastFile) {
        // Only the parent directory is kept. lastFile needs a parent, since a null path makes the
        // File constructor throw.
        String lastPathStr = lastFile.getParent();
        this.lastPath = new File(lastPathStr);
    }
    public String getVariableName(int i) {
        return currentData.varName.get(i);
    }
    public void setVariableName(int i, String s, boolean doWarning) {
        int rowDiff;
        int colDiff;
        boolean foundDup = false;

        // The name is cut to 10 characters before the duplicate check. A suffix added below can
        // take it past 10.
        s = StringUtils.truncString(s, 10);

        rowDiff = 0;
        colDiff = i+1 - currentData.obsData.get(0).cellData.size();
        if (rowDiff > 0  ||  colDiff > 0)  // increase the data set size if needed
            expandData(colDiff, rowDiff);

        String improve = s;
        boolean isDup = true;
        int loopCount = 0;
        do {
            isDup = false;
            // Column i itself is included in this scan. Setting a variable to the name it already
            // has therefore counts as a duplicate.
            for (int j = 0; j < currentData.obsData.get(0).cellData.size(); j++) {
                if (improve.equals(getVariableName(j))) {
                    isDup = true; // target cell contains the var we're trying to rename, so is a dup
                    foundDup = true;
                }
            }
            if (isDup)
                improve = duplicateVarName(improve);
            loopCount++;
            // The loop stops after about 100 suffix attempts, even if the last candidate is still
            // a duplicate.
            if (loopCount > 100) isDup = false;
        } while (isDup);

        // The suffixed name is used only when doWarning is true. With false, as Restore Default
        // calls it, the name is stored even if another variable already uses it.
        if (foundDup  &&  doWarning) {
            currentData.varName.set(i, improve);
        } else
            currentData.varName.set(i, s);
        drawGrid();
    }
    /**
     * Renames a variable that is a duplicate (e.g., Var1 --> Var1.a)
     * @param myName variable to replace
     * @return Renamed variable
     */
    private String duplicateVarName(String myName) {
        String returnThis = "";
        byte bytes[] = new byte[myName.length()];
        try {
            bytes = myName.getBytes("US-ASCII");
        } catch(UnsupportedEncodingException e) {
            System.out.println("var name not ok");
        }
        if (bytes.length > 2) {
            // A name ending in '.' plus one character gets that character bumped: "Var.a" becomes
            // "Var.b". Anything else gets ".a" appended. Names of two or fewer characters always
            // get ".a".
            if (bytes[bytes.length - 2] == '.') {
                char cChar = (char)(bytes[bytes.length - 1]+1);
                myName = myName.substring(0, myName.length()-1) + Character.toString(cChar);
            } else
                myName = myName + ".a";
        } else
            myName = myName + ".a";

        returnThis = myName;
        return returnThis;
    }
    public int getCurrentObservations() {
        return this.currentObservations;
    }
    public int getCurrentRow() {
        // The getters return data indices, while the setters take screen grid positions.
        return currentRow+firstObs;
    }
    public int getCurrentCol() {
        return currentCol+firstVar;
    }
    public void setCurrentRow(int theGridPaneRow) {
        currentRow = theGridPaneRow;
    }
    public void setCurrentCol(int theGridPaneCol) {
        currentCol = theGridPaneCol;
    }
    public int getVariableIndex(String getName) {
        int returnThis = -1;
        for (int k=0; k<currentData.obsData.get(0).cellData.size(); k++) {
            if (getVariableName(k).equals(getName))
                returnThis = k;
        }
        return returnThis;
    }
    public int getCurrentVariables() {
        return currentVariables;
    }
    public boolean getVarNumeric(int var) {
        return currentData.isVarNumeric.get(var);
    }
    public void setVarNumeric(int i, boolean b) {
        currentData.isVarNumeric.set(i, b);
    }
    public boolean anyText(int var) {
        boolean returnThis = false;
        for (int i=0; i<getSampleSize(var); i++) {
            // Blank cells are not counted as text here.
            if (!isNumeric(currentData.obsData.get(i).cellData.get(var)) && !getText(var, i).equals(""))
                returnThis = true;
        }
        return returnThis;
    }
    public double getPercentText(int var) {
        double count = 0.0;
        int l = 0;
        for (int i=0; i<getSampleSize(var); i++) {
            // Blank cells count as text here, unlike in anyText. With a sample size of 0 the
            // result is 0/0, which is NaN.
            if (!isNumeric(currentData.obsData.get(i).cellData.get(var)))
                count += 1.0;
            l++;
        }
        return (count / l);
    }
    public void setCurrentVersion(String version) {
        this.currentVersion = version;
    }
    public String getCurrentVersion() {
        return this.currentVersion;
    }

    class rowData {
        ArrayList<String> cellData;
    }

    class dataPackage {
        ArrayList<rowData> obsData;
        ArrayList<String> varName;
        ArrayList<Boolean> isVarNumeric;
        ArrayList<Integer> sampleSize;
    }

    /**
     * Keeps requesting focus on the node until it has the focus.
     * @param node Node to focus on
     */
    private void requestFocusOrDieTrying(Node node) {
        // The attempt is queued on the FX thread and queues itself again until the node reports
        // focus. It never stops if the node cannot take focus.
        Platform.runLater(() -> {
            if (!node.isFocused()) {
                node.requestFocus();
                requestFocusOrDieTrying(node);
            }
        });
    }
}
