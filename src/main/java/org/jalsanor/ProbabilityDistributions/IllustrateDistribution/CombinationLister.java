package org.jalsanor.ProbabilityDistributions.IllustrateDistribution;

import java.math.BigInteger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.TextArea;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.MyDialogs;
import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;
import org.jalsanor.Statistics.PermutationTests.CombinationGenerator;

public class CombinationLister
{
    /**
     * These fields are created in CombinationDialog, and doResults reads them, so it only works
     * once the dialog has been built.
     */
    Label resultLabel;
    NumTextField nText;
    NumTextField rText;
    TextArea allCombs;

    // Create a dialog box for letting the user calculate the number of combinations for n
    // and r
    public void CombinationDialog()
     {

         // Create title
         Label titleLabel = new Label("Generate Combinations");
         titleLabel.getStyleClass().add("dialogTitle");
         titleLabel.setPadding(new Insets(10, 10, 10, 10));

         // Create separator below title
         Separator sep1 = new Separator();

         // Create grid pane for inputs
         GridPane inputGrid = new GridPane();
         inputGrid.setPadding(new Insets(15, 0, 10, 0));       // Pad grid
         inputGrid.setHgap(5);          // Set horizontal spacing
         inputGrid.setVgap(5);          // Set vertical grid spacing

         // Create labels/text fields for n and r
         Label nLabel = new Label("n - total number of objects:");
         Label rLabel = new Label("r - number of objects in sample:");
         
         // Create new blank text fields for n and r
         nText = new NumTextField("");
         rText = new NumTextField("");
         
         // Set text fields to a nice small size
         nText.setMaxWidth(100);
         rText.setMaxWidth(100);
         
         // Add labels and text fields to the layout pane
         inputGrid.add(nLabel, 0, 0);
         inputGrid.add(nText, 1, 0);
         inputGrid.add(rLabel, 0, 1);
         inputGrid.add(rText, 1, 1);

         // Create separator under grid pane
         Separator sep2 = new Separator();

         // Create sub-pane for number of combinations
         HBox totalBox = new HBox(5);
         totalBox.setAlignment(Pos.CENTER);

         Label totLabel = new Label("Total number of combinations = ");
         resultLabel = new Label("0            ");
         resultLabel.setAlignment(Pos.CENTER);

         totalBox.getChildren().addAll(totLabel, resultLabel);

         // Create separator under results pane
         Separator sep3 = new Separator();

         // Create text area for storing all combinations, nicely sized
         allCombs = new TextArea();
         allCombs.setPrefSize(200, 200);

         // Create separator
         Separator sep4 = new Separator();

         // Create compute, copy, cancel and reset buttons
         HBox buttonBox = new HBox(10);
         buttonBox.setAlignment(Pos.CENTER);

         Button okButton = new Button("Compute");
         Button cpButton = new Button("Copy to Clipboard");
         Button cnButton = new Button("Cancel");
         Button rsButton = new Button("Reset");

         buttonBox.getChildren().addAll(okButton, cpButton, cnButton, rsButton);

         // Create the layout
         VBox myVBox = new VBox(10);
         myVBox.setPadding(new Insets(10, 15, 10, 15));
         myVBox.setAlignment(Pos.CENTER);
         myVBox.getChildren().addAll(titleLabel, sep1, inputGrid, sep2, totalBox, sep3, allCombs, sep4, buttonBox);
         
         // Create the scene and dialog stage
         Scene myScene = new Scene(myVBox);
         String dialogsCSS = StatsHomework.class.getResource("StatDialogs.css").toExternalForm();
         myScene.getStylesheets().add(dialogsCSS);

         Stage myStage = new Stage();
         myStage.setScene(myScene);

         // Define behaviors for buttons and keystrokes
             // Cancel button
             cnButton.setOnAction((ActionEvent actionEvent) ->
             {
                 myStage.close();
             });

             // Reset button
             rsButton.setOnAction((ActionEvent actionEvent) ->
             {
                 nText.setText("");
                 rText.setText("");

                 resultLabel.setText("");
                 resultLabel.setText("0");
                 
                 // Clear old combinations
                 nText.requestFocus();
                 allCombs.clear();

             });

             // OK button
             okButton.setOnAction((ActionEvent arg0) ->
             {
                 doResults();
             });

             // Copy to clip button
             cpButton.setOnAction((ActionEvent arg0) ->
             {
                 // Copy combinations to clipboard
                 String cText = allCombs.getText();

                 Clipboard clip = Clipboard.getSystemClipboard();
                 ClipboardContent content = new ClipboardContent();
                 content.putString(cText);
                 clip.setContent(content);
             });

             // Handle key events
             myScene.setOnKeyReleased(new EventHandler<KeyEvent>()
             {  @Override
                public void handle(KeyEvent keyEvent)
                {
                  String keyString = keyEvent.getCode().toString();
                  if (keyString.equals("ESCAPE"))
                  {
                      myStage.close();
                  }

                  // Enter key is same as clicking OK button
                  if (keyString.equals("ENTER"))
                  {
                      // Enter fires the Compute button, so the keyboard and the mouse take the
                      // same doResults path.
                      okButton.fire();
                  }
                }
             });

         // Display dialog
         myStage.setTitle("Generate Combinations");
         // showAndWait blocks the caller until Cancel, Escape or closing the window ends the
         // stage.
         myStage.showAndWait();
     }

    // Do combination calculations
    private void doResults()
    {
        CombinationGenerator combGen;
        // An invalid n or r leaves the count label and the text area as they were.
        if (nText.isValid() && rText.isValid())
        {
            int n = nText.getInteger();
            int r = rText.getInteger();

            // Set number of combinations
            BigInteger nc = nComb(n, r);
            resultLabel.setText(addCommas(nc.toString()));
            
            // Create generator for listing combinations
            combGen = new CombinationGenerator(n, r);
            
            // Clear old lists
            String tmp = "";
            int[] next_nums;
            allCombs.clear();
            
            // Display listing of all possible combinations
            BigInteger nResults = combGen.getTotal();
            
            // Above 3000 lines the user is asked first. A reply of 2 stops here after the count
            // label has been updated and the text area cleared, so the area stays empty.
            if (nResults.compareTo(BigInteger.valueOf(3000)) > 0)
                if ( MyDialogs.YesNo(1, "Lots o Combinations!", "This will result in a listing of " + nResults + " different combinations.  Are you sure you want to do this?") == 2 )
                    return;
            
            allCombs.appendText("Total number of combinations = " + nResults + "\n--------------------------------------------------\n");
            // The counter is a BigInteger to match getTotal, so the bound is compared without
            // narrowing to int or long.
            for (BigInteger pass = BigInteger.ZERO; pass.compareTo(nResults) < 0; pass = pass.add(BigInteger.ONE))
            {
                // Get next combination
                next_nums = combGen.getNext();
                
                // Generate text line
                tmp = "";
                // Generator indices are zero-based, and adding 1 shows objects as 1..n. For
                // example, indices 0, 2, 3 print as "1, 3, 4". The last element is written after
                // the loop so it gets no trailing comma.
                for (int i = 0; i < r-1; i++)
                    tmp += (1 + next_nums[i]) + ", ";
                tmp += (1 + next_nums[r-1]);
                
                // Append this line to the text area
                allCombs.appendText(tmp + "\n");
            }   // End for(pass()
        }   // End if(isValid()
    }

    /**
     * Multiplies n down to 1, then divides each i back out once if i <= r and once more if i <=
     * n-r. The product never grows past n!/r!, and every division is exact. For n=5, r=2 the steps
     * give 5, 20, 60/3=20, 40/2/2=10 and 10. With n=0 the loop never runs and the result is 1.
     */
    private BigInteger nComb(int n, int r)
    {
        // Compute: C(n, r) = n! / ( r! (n-r)! )
        BigInteger product = BigInteger.ONE;
        for (int i = n; i >= 1; i--)
        {
            product = product.multiply(new BigInteger(Integer.toString(i)));
            if (i <= r)
                product = product.divide(new BigInteger(Integer.toString(i)));
            if (i <= n - r)
                product = product.divide(new BigInteger(Integer.toString(i)));
        }
        return product;
    }
    
    private BigInteger nPerm(int n, int r)
    {
        // Compute P(n, r) = n! / (n-r)!
        BigInteger product = BigInteger.ONE;
        for (int i = n; i >= 1; i--)
        {
            product = product.multiply(new BigInteger(Integer.toString(i)));
            if (i <= n - r)
                product = product.divide(new BigInteger(Integer.toString(i)));
        }
        return product;
    }

    // Add commas to a number in string format
    private String addCommas(String intString)
    {
        // Groups digits in threes from the right. "1234567" gives the sets "567" and "234", then
        // the leftover "1", for "1,234,567". "123456" has no leftover and gives "123,456".
        String newString = "";
        int l = intString.length();

        // No commas if less than 4 characters in length
        if (l < 4)
            return intString;

        // Check number of sets, and if we have a digit modulus
        int c = l;
        int nsets = l/3;

        // Process 3 digits at a time, beginning with the right end
        for (int i = 0; i < nsets; i++)
        {
            // Generate string for next 3 characters
            String set = intString.substring(c - 3, c);

            // Put it in front of any previously processed
            c -= 3;
            // A comma goes before a set only when characters remain to its left. When the length
            // is a multiple of three, the leftmost set ends with c at 0 and gets no comma.
            if (c >= 1)
                newString = "," + set + newString;

            // It's last (first characters), so don't add comma
            else
                newString = set + newString;
        }

        // Add digit modulus
        if (c > 0)
            newString = intString.substring(0, c) + newString;

        return newString;
    }

}
