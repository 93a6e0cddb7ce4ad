package org.jalsanor.Base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.print.PageLayout;
import javafx.print.PageOrientation;
import javafx.print.Paper;
import javafx.print.Printer;
import javafx.print.PrinterJob;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Separator;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.jalsanor.Statistics.UniStat;

/**
 * Class Output mimics the old style output to the console screen.  The
 * text displays are 80 columns wide by up to 55 rows long, with page breaks inserted as needed.
 */

public class Output
{
    private Stage outStage;
    private TextArea myText;

    private Font currentFont = Font.font("Courier New", FontWeight.NORMAL, 12.0);
    public final String pageBreak = "~";
    private final int pageLength = 55;
    private final int numberCols = 80;

    private ArrayList<String> line;

    final String lf = System.getProperty("line.separator");

    //--------------------------------------------------------------------
    // Constructor: generate required JavaFX objects and size the text
    // in the TextArea for display.  Add handlers for the ESCAPE key,
    // the menu items, and the buttons.
    //--------------------------------------------------------------------

    public Output()
    {
        outStage = new Stage();
        myText = new TextArea();

        // The buffer starts with no rows. The first insert grows it through checkRows.
        line = new ArrayList<>();     // create/initialize the text buffer

        // Set the font size and style for the TextArea object

        myText.setEditable(true);
        myText.setPrefSize(660,480 );
        myText.setFont(currentFont);
        ScrollPane pane = new ScrollPane(myText);

        // Generate the output menubar and its menu items

        MenuBar bar = new MenuBar();

        Menu menu = new Menu("File");
        MenuItem clearItem = new MenuItem("Clear Output");
        MenuItem saveItem = new MenuItem("Save Output");
        MenuItem restoreItem = new MenuItem("Open Output");
        MenuItem printItem = new MenuItem("Print Output");
        menu.getItems().addAll(clearItem,saveItem,restoreItem,printItem);

        Menu editMenu = new Menu("Edit");
        MenuItem copySelectedItem = new MenuItem("Copy Selected Output to Clipboard");
        MenuItem copyAllItem = new MenuItem("Copy All Output to Clipboard");
        editMenu.getItems().addAll(copySelectedItem,copyAllItem);

        bar.getMenus().addAll(menu,editMenu);

        // generate and define the control buttons and their properties

        HBox controlBox = new HBox(10);
        controlBox.setPadding(new Insets(5, 10, 0, 10));
        controlBox.setAlignment(Pos.CENTER_LEFT);

        RadioButton courierFontButton = new RadioButton("Courier Font");
        RadioButton monoFontButton = new RadioButton("Monospaced Font");
        ToggleGroup fontGroup = new ToggleGroup();
        courierFontButton.setToggleGroup(fontGroup);
        monoFontButton.setToggleGroup(fontGroup);
        courierFontButton.setSelected(true);

        Separator separator = new Separator();
        separator.setOrientation(Orientation.VERTICAL);
        separator.setPadding(new Insets(0, 10, 0,10));

        Label label = new Label("Font Size:");

        Slider fontSlider = new Slider();
        fontSlider.setMinWidth(200.0);
        fontSlider.setMin(10);
        fontSlider.setMax(20);
        fontSlider.setValue(12);
        fontSlider.setShowTickMarks(true);
        fontSlider.setShowTickLabels(true);
        fontSlider.setMajorTickUnit(1);
        fontSlider.setBlockIncrement(1);
        // With a major unit of 1 and one minor tick, ticks fall every 0.5. Snapping therefore
        // limits sizes to half points from 10 to 20.
        fontSlider.setMinorTickCount(1);
        fontSlider.setSnapToTicks(true);

        controlBox.getChildren().addAll(courierFontButton,monoFontButton,separator,label,fontSlider);

        // Generate the root node and the scene.  Also set up the stylesheet for CSS customization.

        VBox rootBox = new VBox(0);
        rootBox.getChildren().addAll(bar,pane,controlBox);

        Scene scene = new Scene(rootBox);
        // Resources are resolved relative to StatsHomework's package.
        String styleSheet = StatsHomework.class.getResource("DataManager.css").toExternalForm();
        scene.getStylesheets().add(styleSheet);
        addHeader(myText);

        // generate the stage for the output display with appropriate geometry & title

        outStage.setTitle("Output");
        outStage.getIcons().add(new Image(StatsHomework.class.getResource("Stats_Homework.png").toExternalForm()));
        outStage.setScene(scene);
        outStage.setX(100);
        outStage.setY(100);

        //----------------------------------------------------------------------------------------
        //    Event handler definitions for the menu items, buttons, and keyboard
        //----------------------------------------------------------------------------------------

        // handler to check for ESCAPE key being released.  If it was, close the output display

        scene.setOnKeyReleased(new EventHandler<KeyEvent>()
        {
            public void handle(KeyEvent t)
            {
                // Compares the KeyCode's enum name, so only the Escape key hides the window, and
                // the text is kept.
                if (t.getCode().toString().equals("ESCAPE")) outStage.hide();
            }
        });

        // handler for the Clear Output menu item.  Reset the text string and add the header lines.

        clearItem.setOnAction(e ->
        {
            // Rebuilds the same header as addHeader: timestamp, a blank line and an 80-character
            // rule.
            myText.setText("");
            java.util.Date cal = new java.util.Date();
            myText.appendText("Output generated: " + cal + lf + lf);
            for (int i = 0; i < numberCols; i++) myText.appendText("\u2500");
            myText.appendText(lf);
        });

        // handler for the Save Output menu item.  Save the output text to a user-defined file.

        saveItem.setOnAction(e ->
        {
            FileChooser chooser = new FileChooser();
            chooser.setTitle("Save Output");
            File file = null;

            file = chooser.showSaveDialog(outStage);

            // get the text output in the TextArea

            String text = myText.getText();

            // save the text in file as a UTF-8 text file

            try
            {
                if (file != null)
                {
                    FileOutputStream fos = new FileOutputStream(file);
                    // "UTF8" is Java's alias for UTF-8. The '~' page breaks are saved with the
                    // text, so a restored file prints with the same pages.
                    Writer out = new OutputStreamWriter(fos, "UTF8");
                    out.write(text);
                    out.close();
                }
            }
            catch (IOException exception)
            {
                exception.printStackTrace();
            }
        });

        // handler for the Open Output menu item.  Restore prior saved output text file
        // and display it in the TextArea.

        restoreItem.setOnAction(e ->
        {
            FileChooser chooser = new FileChooser();
            chooser.setTitle("Open Output");
            File file = null;

            // A cancelled dialog returns null, and the display is then left unchanged.
            file = chooser.showOpenDialog(outStage);

            // read the saved text as a UTF-8 text file

            String text = "";

            try
            {
                if(file != null)
                {
                    StringBuffer sb = new StringBuffer();
                    FileInputStream fis = new FileInputStream(file);
                    InputStreamReader isr = new InputStreamReader(fis, "UTF8");
                    Reader in = new BufferedReader(isr);
                    int ch;
                    while ((ch = in.read()) > -1)
                    {
                        sb.append((char)ch);
                    }
                    in.close();
                    text = sb.toString();

                    // set the TextArea with the restored text
                    myText.setText(text);
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        });

        // handler for printing the output text blocks.  The text is broken up into separate blocks,
        // one block per page.  Printing is done one page at a time.

        printItem.setOnAction(e ->
        {
            String text = myText.getText();
            // This literal must stay equal to pageBreak, or pages will not split where addBreak
            // put them.
            sendToPrinter(text,"~");
        });

        // Copy just the selected text to the system clipboard for pasting elsewhere.

        copySelectedItem.setOnAction(e ->
        {
            String selectedText = myText.getSelectedText();
            Clipboard clipboard = Clipboard.getSystemClipboard();
            ClipboardContent content = new ClipboardContent();
            content.putString(selectedText);
            clipboard.setContent(content);
        });

        // Copy all of the text to the system clipboard for pasting elsewhere

        copyAllItem.setOnAction(e ->
        {
            String text = myText.getText();
            Clipboard clipboard = Clipboard.getSystemClipboard();
            ClipboardContent content = new ClipboardContent();
            content.putString(text);
            clipboard.setContent(content);
        });

        // when the Courier font button is pressed, do the following.

        courierFontButton.setOnAction(e ->
        {
            double size = fontSlider.getValue();
            currentFont = Font.font("Courier New", FontWeight.NORMAL, size);
            myText.setFont(currentFont);
        });

        // when the Monospaced font button is pressed, do the following.

        monoFontButton.setOnAction(e ->
        {
            double size = fontSlider.getValue();
            currentFont = Font.font("Monospaced", FontWeight.NORMAL, size);
            myText.setFont(currentFont);
        });

        // add a listener for the Font Slider being used

        fontSlider.valueProperty().addListener(new ChangeListener<Number>()
        {
            public void changed(ObservableValue<? extends Number> ov, Number oldVal, Number newVal)
            {
                double fontSize = newVal.doubleValue();
                if (courierFontButton.isSelected())
                {
                    currentFont = Font.font("Courier New", FontWeight.NORMAL, fontSize);
                }
                else
                {
                    currentFont = Font.font("Monospaced", FontWeight.NORMAL, fontSize);
                }
                myText.setFont(currentFont);
            }});

        // when the mouse is released on the font slider, adjust the width of the TextArea

        fontSlider.setOnMouseReleased(new EventHandler<MouseEvent>()
        {
            // This runs only on mouse release. Keyboard changes to the slider change the font but
            // not the width.
            @Override public void handle(MouseEvent me)
            {
                double sliderValue = fontSlider.getValue();
                double targetWidth = 676.0;
                // Up to size 13 the width is 676. Above that, 50 pixels are added per point, so
                // size 16 gives 660 + 3 * 50 = 810. The stage is held 10 pixels wider than the
                // text area.
                if (sliderValue > 13.0) targetWidth = 660.0 + ((sliderValue - 13.0) * 50.0);
                myText.setMinWidth(targetWidth);
                myText.setMaxWidth(targetWidth);
                myText.requestLayout();
                outStage.setMinWidth(targetWidth + 10);
                outStage.setMaxWidth(targetWidth + 10);
            }
        });
    }

    //------------------------------------------------------------------------------------------------
    //   Add the header text at the top of the TextArea
    //------------------------------------------------------------------------------------------------

    private void addHeader(TextArea ta)
    {
        ta.setText("");
        ta.appendText("Output generated: " + new java.util.Date() + lf + lf);
        for (int i = 0; i < numberCols; i++) ta.appendText("─");
        ta.appendText(lf);
    }

    //--------------------------------------------------------------------
    //   Getting and returning information to the output object
    //--------------------------------------------------------------------

    // Initialize the output buffer as an arraylist of lines

    public void initOutput()
    {
        line = new ArrayList<String>();
        // After init the buffer holds one empty row, so getRowsUsed returns 1, not 0.
        line.add("");     // add a single line to the array list
    }

    public String getText()
    {
        return myText.getText();
    }

    // get the number of rows used in the output buffer

    public int getRowsUsed()
    {
        return line.size();
    }

    // get the number of rows left in the output buffer

    public int getRowsLeft()
    {
        // Counts rows in the buffer, not the display, and goes negative past 55 rows.
        return pageLength - line.size();
    }

    public Font getCurrentFont()
    {
        return currentFont;
    }

    public String getPageBreak()
    {
        return pageBreak;
    }

    //--------------------------------------------------------------------
    //   Output positioning and buffer manipulation methods
    //--------------------------------------------------------------------

    // check to see if the current line is in the output buffer.  If it is not, allocate
    // additional empty lines as needed.

    private void checkRows(int curRow)
    {
        // Pads the buffer with empty rows so curRow becomes a valid index. For example, size 3 and
        // curRow 5 add three rows, giving size 6.
        if (curRow < line.size()) return;
        while (line.size() <= curRow)
        {
            line.add("");
        }
    }

    // position text at rowNum, colNum in the display

    public void insertText(int rowNum, int colNum, String txt)
    {
        checkRows(rowNum);
        int lenTxt = txt.length();
        int lenLine = line.get(rowNum).length();
        // The scratch array is sized for the existing row, the gap up to colNum and the new text,
        // plus 20 spare blanks. For example, a 5-character row with "abc" at column 10 gives 3 +
        // 10 + 5 + 20 = 38 cells, and the text lands in cells 10 to 12. colNum and rowNum must not
        // be negative.
        int lenOut = lenTxt + colNum + lenLine + 20;
        char[] chArray = new char[lenOut];
        for (int i = 0; i < lenOut; i++) chArray[i] = ' ';        // blank out the character array
        for (int i = 0; i < lenLine; i++)
        {
            chArray[i] = line.get(rowNum).charAt(i);
            if (i > lenOut-1) break; }
        int j = 0;

        // insert the string starting at column colNum
        for (int i = colNum; i < colNum + lenTxt; i++)
        {
            chArray[i] = txt.charAt(j);
            j++;
        }
        // find the last non-blank character so trailing blanks are dropped
        int last = 0;
        for (int i = lenOut-1; i >= 0; i--)
        {
            if (chArray[i] != ' ')
            {
                last = i + 1;
                break;
            }
        }
        // Only the part up to the last non-blank cell is kept, so the example row comes back 13
        // characters long. New text overwrites whatever was in those columns, and any gap is
        // filled with spaces. Inserting only blanks past the end of a row leaves it unchanged.
        line.set(rowNum,String.valueOf(chArray,0,last));        // put the line back in the output array
    }

    // add text after any existing text

    public void addText(String txt)
    {
        // Also bypasses the row buffer.
        myText.appendText(txt);
    }

    // center the text at line 'rowNum'

    public void centerText(int rowNum, String txt)
    {
        int lim = 80;
        char[] chArray = new char[lim];
        for (int i = 0; i < lim; i++) chArray[i] = ' ';
        checkRows(rowNum);
        int lenTxt = txt.length();
        // The text is centred on a fixed 80-column row, so 20 characters start at column 30. Text
        // longer than 80 gets a negative start, and characters outside columns 0 to 79 are
        // dropped. For example, 84 characters lose two at each end. The whole row is replaced, not
        // overlaid.
        int startCol = (lim - lenTxt) / 2;
        int j = 0;
        for (int i = startCol; i < startCol + lenTxt; i++)
        {
            if (i >= 0 && i < lim) chArray[i] = txt.charAt(j);
            j++;
        }
        int last = 0;
        for (int i = lim-1; i >= 0; i--)
        {
            if (chArray[i] != ' ')
            {
                last = i + 1;
                break; }
        }
        line.set(rowNum,String.valueOf(chArray,0,last));
    }

    // center a label for use with horizontal line drawing
    
    public String centerLabel (String label, int width)
    {
        // Unlike centerText, the result is always exactly width characters, with trailing blanks
        // kept. A negative width throws.
        char[] chArray = new char[width];
        for (int i = 0; i < width; i++) chArray[i] = ' ';
        int lenTxt = label.length();
        int startCol = (width - lenTxt) / 2;
        int j = 0;
        for (int i = startCol; i < startCol + lenTxt; i++)
        {
            if (i >= 0 && i < width) chArray[i] = label.charAt(j);
            j++;
        }
        return String.valueOf(chArray);
    }
    
    // return the number of lines free before a page break is encountered (~ character)

    public int linesFree()
    {
        // Counts the lines after the last '~' in the displayed text. A '~' anywhere, including
        // restored or typed text, resets the count to 0. With no '~', the count starts at 1. For
        // example, "~\n\n" gives 2 lines and returns 53. The result goes negative once the page
        // passes 55 lines.
        int lineCount = 1;
        int lastChar = 32;
        String text = myText.getText();
        int numB = text.length();
        int c;
        for (int i = 0; i < numB; i++)
        {
            c = text.charAt(i);
            if (c == '~') lineCount = 0;
            if (c == '\n') lineCount++;
        }
        return pageLength - lineCount;
    }

    // output the contents of line[] to the TextArea, one line at a time, and show the display.

    public void outputBuffer()
    {
        for (int i = 0; i < line.size(); i++)
        {
            // Every separator ends in '\n', which is the character linesFree counts.
            myText.appendText(line.get(i) + System.getProperty("line.separator"));
        }
        showOutStage();
    }

    // output the contents of line[] to the specified TextArea, one line at a time.

    public void outputBufferTo(TextArea textArea)
    {
        for (int i = 0; i < line.size(); i++)
        {
            textArea.appendText(line.get(i) + System.getProperty("line.separator"));
        }
    }

    // insert a page break into the output text

    public void addBreak()
    {
        // Writes straight to the display, bypassing the row buffer. Any buffered rows flushed
        // later appear after the break.
        myText.appendText(pageBreak);
    }

    // ensure that the output display is visible

    public void showOutStage()
    {
        if (!outStage.isShowing()) outStage.show();
    }

    // hide the output display

    public void hideOutStage()
    {
        outStage.hide();
    }

    public void clearOutput()
    {
        myText.setText("");
    }

    // draw a horizontal line to print a UNICODE horizontal line character from col1 to col2
    // on line row

    public void drawHLine(int row, int col1, int col2)
    {
        checkRows(row);
        String hLine = "";
        // Both ends are inclusive, so columns 3 to 57 draw 55 characters.
        for (int i = col1; i <= col2; i++)
        {
            hLine = hLine + "\u2500";
        }
        insertText(row, col1, hLine);
    }

    // draw a vertical line in column col from row1 to row2 using the UNICODE character

    public void drawVLine(int col, int row1, int row2)
    {
        checkRows(row2);
        for (int i = row1; i <= row2; i++)
        {
            insertText(i, col, "\u2502");
        }
    }

    // draw a box at the locations indicated by row1, col1, row2, col2

    public void drawBox(int row1, int col1, int row2, int col2)
    {
        checkRows(row2);
        insertText(row1, col1, "\u250c");
        // Corners are placed first and edges fill the columns strictly between them. When row1
        // equals row2 or col1 equals col2, the later corners overwrite the earlier ones.
        for (int i = col1 + 1; i < col2; i++)
        {
            insertText(row1, i, "\u2500");
        }
        insertText(row1,col2, "\u2510");
        for (int i = row1 + 1; i < row2; i++)
        {
            insertText(i, col1, "\u2502");
            insertText(i, col2, "\u2502");
        }
        insertText(row2, col1, "\u2514");
        for (int i = col1 + 1; i < col2; i++)
        {
            insertText(row2, i, "\u2500");
        }
        insertText(row2, col2, "\u2518");
    }

    // Print summary statistics to the output pane

    public void printDescriptiveStats(int curLine, ArrayList<String>[]values, ArrayList<String>labels,
            String header, boolean Private)
    {
        int lineNbr = curLine;
        int startCol = 3;
        insertText(lineNbr++,1,"Descriptive Statistics:");
        lineNbr++;
        if (header != null)
        {
            insertText(lineNbr,startCol,header);
            // Starting at startCol + 14 lines the "n" heading up over the four-wide count printed
            // at startCol + 12.
            insertText(lineNbr++,startCol+14,"n         Mean      Variance     Std. Dev");
        }
        else
        {
            insertText(lineNbr++,startCol,"Group         n         Mean      Variance     Std. Dev");
        }
        drawHLine(lineNbr,startCol,startCol+54);
        lineNbr++;
        int n;
        int df = 0;
        int effN = 0;
        double group_variance, sum = 0.0, pooledSS = 0.0, mean, variance;
        for (int i = 0; i < values.length; i++)
        {
            n = UniStat.validN(values[i]);
            df = df + n - 1;
            effN = effN + n;
            sum = sum + UniStat.Sum(values[i]);
            group_variance = UniStat.Variance(values[i]);
            pooledSS = pooledSS + (group_variance * (n - 1));
            insertText(lineNbr,startCol,labels.get(i));
            String line = String.format("%4d %12.4f %12.4f %11.4f",UniStat.validN(values[i]),UniStat.Mean(values[i]),
                    UniStat.Variance(values[i]),UniStat.StdDev(values[i]));
            insertText(lineNbr++,startCol+12,line);
        }
        drawHLine(lineNbr++,startCol,startCol+54);
        mean = sum / (double)effN;
        // The pooled variance weights each group's variance by n - 1. For example, n = 5 with
        // variance 4 and n = 7 with variance 6 give (16 + 36) / 10 = 5.2. The mean is the grand
        // mean, sum of all values over total n.
        variance = pooledSS / (double)df;
        // The pooled row is printed only when Private is true. The totals above are computed
        // either way.
        if (Private)
        {
            insertText(lineNbr,startCol,"Pooled:");
            insertText(lineNbr,startCol+12,String.format("%4d %12.4f %12.4f %11.4f",effN,mean,variance,Math.sqrt(variance)));
        }
        // The buffer is flushed to the display and reset here, so later calls start a fresh
        // buffer.
        outputBuffer();
        initOutput();
    }

    // Print supplemental statistics to the output pane

    public void printSuppStats(int curLine, ArrayList<String>[] values, ArrayList<String> labels, String header)
    {
        int lineNbr = curLine;
        int startCol = 3;
        insertText(lineNbr++,startCol-2,"Supplemental Statistics Used in Hand Computations:");
        lineNbr++;
        if (header != null)
        {
            insertText(lineNbr,startCol,header);
            insertText(lineNbr++,startCol+14,"n         Sum X         Sum X\u00B2           SS");
        }
        else
        {
            insertText(lineNbr++,startCol,"Variable      n         Sum X         Sum X\u00B2           SS");
        }
        drawHLine(lineNbr++,startCol,startCol+59);
        double sumS = 0.0, sumSS = 0.0;
        int n, Sn = 0;
        for (int i = 0; i < values.length; i++)
        {
            insertText(lineNbr,startCol,labels.get(i));
            n = UniStat.validN(values[i]);
            String line = String.format("%3d %14.2f %14.2f %14.4f",n,UniStat.Sum(values[i]),
                    UniStat.SumX2(values[i]),UniStat.SS(values[i]));
            insertText(lineNbr++,startCol+12,line);
            Sn = Sn + n;
            sumS = sumS + UniStat.Sum(values[i]);
            sumSS = sumSS + UniStat.SumX2(values[i]);
        }
        drawHLine(lineNbr++,startCol,startCol+59);
        insertText(lineNbr,startCol,"Sum:");
        String line = String.format("%3d %14.2f %14.2f",Sn,sumS,sumSS);
        // Only n, Sum X and Sum X^2 are totalled. These rows stay in the buffer until the caller
        // outputs them.
        insertText(lineNbr++,startCol+12,line);
    }

    // use the Printer object to send the contents of the TextArea to the chosen printer and print them

    public void sendToPrinter(String text, String breakchar)
    {
        PrinterJob job = PrinterJob.createPrinterJob();
        // createPrinterJob returns null when no printer is available.
        if (job == null) return;                    // no printer available
        if (!job.showPrintDialog(outStage)) return;     // user cancelled the print dialog
        PageLayout pageLayout = job.getPrinter().createPageLayout(Paper.NA_LETTER, PageOrientation.PORTRAIT,
                Printer.MarginType.DEFAULT);
        // Each '~'-separated block is printed as one page. split drops trailing empty strings, so
        // a final '~' adds no blank page.
        String[] splitString = text.split(breakchar);
        int numPages = splitString.length;
        TextArea printArea = new TextArea();        // create an empty TextArea for the printed output
        printArea.setPrefSize(700,800);
        printArea.setFont(Font.font("Courier New", FontWeight.NORMAL, 10));
        printArea.setStyle("-fx-background-color: white;");

        boolean success = true;

        if (job != null)
        {
            for (int i = 0; i < numPages; i++)
            {
                printArea.setText(splitString[i]);
                success = job.printPage(pageLayout, printArea);
            }
            if (success) job.endJob();
        }
    }

    //------------------------------------------------------------------------------------------------------------
    //      Given a two way frequency distribution as a double matrix, do one of the following:
    //          1. print the contents of the double matrix in the output pane with appropriate labels
    //          2. calculate and display the expected frequencies for each cell rather than the Fij
    //          3. calculate and display the chi-squared value for each cell
    //          4. calculate and display the overall percentages for each cell
    //          5. calculate and display the row percentages for each cell
    //          6. calculate and display the column percentages for each cell
    // >> Also print the appropriate totals for each data output option, both horizontally and vertically
    // The matrix is indexed as data[column][row] of the displayed table.
    //------------------------------------------------------------------------------------------------------------

    public void printFreqData(int curRow, int printOption, double data[][], String colNames[], String rowNames[])
    {
        // data is indexed [column][row], and every option's totals below start from the raw
        // counts. A zero grand, row or column total makes the affected cells NaN or Infinity
        // rather than raising an exception.
        int numCols = colNames.length;
        int numRows = rowNames.length;
        double colTotal[] = new double[numCols];
        double rowTotal[] = new double[numRows];
        double colValueSum[] = new double[numCols];
        int row = curRow;
        int col = 2;
        double sum = 0.0;
        double colSum = 0.0;
        double grandTotal = 0.0;
        String value = "";
        String header="";

        // initialize the inner arrays for processing

        Arrays.fill(colTotal,0.0);
        Arrays.fill(rowTotal,0.0);
        Arrays.fill(colValueSum,0.0);

        // compute the row, column, and overall totals for all options

        for (int i = 0; i < numCols ; i++)
        {
            for (int j = 0; j < numRows; j++)
            {
                rowTotal[j] = rowTotal[j] + data[i][j];
                colTotal[i] = colTotal[i] + data[i][j];
                sum = sum + data[i][j];
            }
        }

        // determine what output is to be produced

        switch(printOption)
        {
            case 1:               // print the frequencies for each cell
                header = "Frequencies:";
                break;
            case 2:               // calculate and print the expected frequencies
                header = "Expected Frequencies:";
                break;
            case 3:               // calculate and print chi-squared values
                header = "Chi-Squared Values:";
                break;
            case 4:               // calculate and print overall percentages
                header = "Overall Percentages:";
                break;
            case 5:               // calculate and print row percentages
                header = "Row Percentages:";
                break;
            case 6:               // calculate and print column percentages
                header = "Column Percentages:";
                break;
        }

        // print the header above the appropriate table

        insertText(row++,col-2,header);
        row++;

        // print the column headers for the table

        int i;
        int adjust;
        for (i = 0; i < numCols; i++)
        {
            String colHead = StringUtils.truncString(colNames[i],10);
            adjust = 0;                                                 // adjustment factor for centering headings
            // Headings shorter than 10 characters are centred in a 10-wide slot. For example, a
            // 4-character heading is shifted by 3. Each column is 12 characters wide, starting at
            // col + 12 = 14.
            if (colHead.length() < 10) adjust = (10 - colHead.length()) / 2;
            insertText(row,col+12+adjust+(i*12),colHead);
            colValueSum[i] = 0.0;
        }
        // The Total column sits one slot past the last data column, at 14 + 12 * numCols.
        insertText(row,col+12+(numCols*12),"  Total");
        // After the heading loop i equals numCols, so the rule beneath runs from column 12 to 24 +
        // 12 * numCols.
        row++;

        // draw a line under the column header rows

        drawHLine(row++, 12, 12+(i*12)+12);

        // row through the matrix, printing the appropriate values depending on the option chosen above

        for (int j = 0; j < numRows; j++)
        {
            double rowSum = 0.0;
            insertText(row,col,StringUtils.truncString(rowNames[j],10));

            // for row j, go through the columns and calculate the appropriate values for the cell

            for (i = 0; i < numCols; i++)
            {
                double cellValue = 0.0;
                switch(printOption)
                {
                    case 1:
                        cellValue = data[i][j];
                        value = String.format("%7.0f",cellValue);
                        break;

                    case 2:
                        // Expected frequency is column total times row total over the grand total.
                        // For example, 30 * 40 / 100 = 12.
                        cellValue = (colTotal[i] * rowTotal[j]) / sum;
                        value = String.format("%7.2f",cellValue);
                        break;

                    case 3:
                    {
                        double expected = (colTotal[i] * rowTotal[j]) / sum;
                        // Each cell holds (E - O)^2 / E, so E = 12 and O = 15 give 9 / 12 = 0.75.
                        // Summed over all cells in grandTotal, this is the chi-squared statistic.
                        cellValue = (expected - data[i][j]) * (expected - data[i][j]) / expected;
                        value = String.format("%7.3f",cellValue);
                        break;
                    }

                    case 4:
                        cellValue = (data[i][j] / sum) * 100.0;
                        value = String.format("%6.1f%%",cellValue);
                        break;

                    case 5:
                        cellValue = (data[i][j] / rowTotal[j]) * 100.0;
                        value = String.format("%6.1f%%",cellValue);
                        break;

                    case 6:
                        cellValue = (data[i][j] / colTotal[i]) * 100.0;
                        value = String.format("%6.1f%%",cellValue);
                        break;
                }
                insertText(row,col+12+(i*12),value);
                rowSum = rowSum + cellValue;
                colValueSum[i] = colValueSum[i] + cellValue;
                grandTotal = grandTotal + cellValue;
            }

            // compute the row total as sum of the column entries for this row

                if (printOption == 6) rowSum = (rowTotal[j] / sum) * 100.0;

                // For option 6 the row total is the row's share of all counts, not the sum of
                // column percentages. Options 1 and 2 print totals with no decimals, 3 with three
                // decimals, and 4 to 6 as percentages. Options outside 1 to 6 leave the header and
                // cells blank.
                if (printOption < 3)
                    value = String.format("%7.0f",rowSum);
                else
                {
                    if (printOption > 3)
                        value = String.format("%6.1f%%",rowSum);
                    else
                        value = String.format("%7.3f",rowSum);
                }
            insertText(row,col+12+(numCols*12),value);
            row++;
        }

        // draw a line under the row totals

        drawHLine(row++, 12, 12+(i*12)+12);

        // calculate and print the column totals in the Total: row

        insertText(row,col,"Total:");
        for (int k = 0; k < numCols; k++)
        {
            // For option 5 each column total is the column's share of all counts. The sum of row
            // percentages down a column would not be meaningful here.
            if (printOption == 5)
                colValueSum[k] = (colTotal[k] / sum) * 100.0;
            String colTotalStr;
            if (printOption < 3)
                colTotalStr = String.format("%7.0f",colValueSum[k]);
            else
            {
                if (printOption > 3)
                    colTotalStr = String.format("%6.1f%%",colValueSum[k]);
                else
                    colTotalStr = String.format("%7.3f",colValueSum[k]);
            }
            insertText(row,col+12+(k*12),colTotalStr);
        }

        // calculate and print the grand total for the output table

        if (printOption == 5 || printOption == 6)
            grandTotal = 100.0;
        // Options 5 and 6 have their grand total fixed at 100%. Option 4 reaches 100% by summing
        // its cells.
        String grandTotalString;
        if (printOption < 3)
            grandTotalString = String.format("%7.0f", grandTotal);
        else
        {
            if (printOption > 3)
                grandTotalString = String.format("%6.1f%%", grandTotal);
            else
                grandTotalString = String.format("%7.3f", grandTotal);
        }
        insertText(row++,col+12+(numCols*12),grandTotalString);
        row++;
    }
}
