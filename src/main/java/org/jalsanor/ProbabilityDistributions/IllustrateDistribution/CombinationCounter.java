package org.jalsanor.ProbabilityDistributions.IllustrateDistribution;

import java.math.BigInteger;
import java.util.Locale;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.jalsanor.Base.NumTextField;
import org.jalsanor.Base.StatsHomework;

public class CombinationCounter
{
    Label combLabel;
    Label permLabel;
    NumTextField nText;
    NumTextField rText;

    // Create a dialog box for letting the user calculate the number of combinations
    // and permutations for n and r
    public void CombinationDialog()
     {

         // Create title
         Label titleLabel = new Label("Count Combinations and Permutations");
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

         // Create sub-pane for the results
         GridPane totalGrid = new GridPane();
         totalGrid.setAlignment(Pos.CENTER);
         totalGrid.setHgap(5);
         totalGrid.setVgap(5);

         Label combTotLabel = new Label("Total number of combinations = ");
         Label permTotLabel = new Label("Total number of permutations = ");
         combLabel = new Label("0            ");
         permLabel = new Label("0            ");

         totalGrid.add(combTotLabel, 0, 0);
         totalGrid.add(combLabel, 1, 0);
         totalGrid.add(permTotLabel, 0, 1);
         totalGrid.add(permLabel, 1, 1);

         // Create separator under results pane
         Separator sep3 = new Separator();

         // Create compute, cancel and reset buttons
         HBox buttonBox = new HBox(10);
         buttonBox.setAlignment(Pos.CENTER);

         Button okButton = new Button("Compute");
         Button cnButton = new Button("Cancel");
         Button rsButton = new Button("Reset");

         buttonBox.getChildren().addAll(okButton, cnButton, rsButton);

         // Create the layout
         VBox myVBox = new VBox(10);
         myVBox.setPadding(new Insets(10, 15, 10, 15));
         myVBox.setAlignment(Pos.CENTER);
         myVBox.getChildren().addAll(titleLabel, sep1, inputGrid, sep2, totalGrid, sep3, buttonBox);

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

                 combLabel.setText("0");
                 permLabel.setText("0");

                 nText.requestFocus();
             });

             // OK button
             okButton.setOnAction((ActionEvent arg0) ->
             {
                 doResults();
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
                      okButton.fire();
                  }
                }
             });

         // Display dialog
         myStage.setTitle("Count Combinations and Permutations");
         myStage.showAndWait();
     }

    // Do combination and permutation calculations
    private void doResults()
    {
        if (nText.isValid() && rText.isValid())
        {
            int n = nText.getInteger();
            int r = rText.getInteger();

            // Show the numbers with thousands commas
            combLabel.setText(String.format(Locale.US, "%,d", nComb(n, r)));
            permLabel.setText(String.format(Locale.US, "%,d", nPerm(n, r)));
            permLabel.getScene().getWindow().sizeToScene();
        }
    }

    private BigInteger nComb(int n, int r)
    {
        // Compute: C(n, r) = P(n, r) / r!
        BigInteger product = nPerm(n, r);
        for (int i = r; i > 1; i--)
            product = product.divide(BigInteger.valueOf(i));
        return product;
    }

    private BigInteger nPerm(int n, int r)
    {
        // Compute P(n, r) = n! / (n-r)! = n (n-1) ... (n-r+1); 0 when r > n
        BigInteger product = BigInteger.ONE;
        for (int i = n; i > n - r; i--)
            product = product.multiply(BigInteger.valueOf(i));
        return product;
    }

}
