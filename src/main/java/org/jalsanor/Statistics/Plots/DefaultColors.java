package org.jalsanor.Statistics.Plots;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

/**
 * This provides a set of color strings used for scatterplots when colors need to be
 * applied.
 */
public class DefaultColors {
	/**
	 * Order matters: entry i is the i-th color used. Both arrays hold ten entries.
	 */
	private final String[] colString = {
	// Chooses colors in the order of usage.
	// red blue green magenta orange cyan yellow pink chocolate gray
		"#FF0000","#0000FF","#008000","#FF00FF","#FFA500","#00FFFF",
		"#FFFF00","#FFC0CB","#D2691E","#999999"  
	};
	private final String[] colStringR = {
	// Chooses colors in the order of usage.
	// Same as above, but with better print formatting   
		"#e41a1c","#377eb8","#4daf4a","#984ea3","#ff7f00","#ffff33",
		"#999999","#a65628","#f781bf","#233bed"  
	};
	
	/**
	 * This returns an array of 10 colors.
	 * 
	 * @return  Array of Color
	 */
	
	public Color[] getColors() {
		Color[] col = new Color[colString.length];
		for (int i=0; i<colString.length; i++) col[i] = Color.web(colString[i]);
		return col;
	}
	
	/**
	 * This returns an array of 10 printer-optimized colors.
	 * 
	 * @return  Array of Color
	 */
	
	public Color[] getColorsR() {
		Color[] col = new Color[colStringR.length];
		for (int i=0; i<colStringR.length; i++) col[i] = Color.web(colStringR[i]);
		return col;
	}
	
	/**
	 * This returns an array of 10 colors strings that are used when dots
	 * are assigned particular colors.
	 * 
	 * @return  Array of color strings.
	 */
	
	public String[] getColorStrings() {
		// Returns the internal array itself, so writing into it changes the colors this instance
		// hands out afterwards.
		return colString;
	}

	/**
	 * This returns an array of 10 printer optimized color strings.
	 * 
	 * @return  Array of printer-optimized color strings.
	 */

	public String[] getColorStringsR() {
		// Same as getColorStrings: the caller gets the internal array, not a copy.
		return colStringR;
	}
	
	
	/**
	 * This shows a small table of the 10 colors in use here, each in their
	 * own box.
	 */
	
	public void showColors() 
	{
		VBox topbox = new VBox();
		topbox.setPadding(new Insets(20,20,20,20));
		Label[] cols = new Label[colString.length];
		for (int i=0; i<colString.length; i++) {
			cols[i] = new Label(String.valueOf(i));
			// Each swatch is 300 by 50 and is labeled with its index.
			cols[i].setMinSize(300, 50);
			cols[i].setAlignment(Pos.CENTER);
			cols[i].setBackground(new Background(new BackgroundFill(Color.web(colString[i]), CornerRadii.EMPTY, Insets.EMPTY)));
			topbox.getChildren().add(cols[i]);
		}
		Scene scene = new Scene(topbox);
		Stage showBox = new Stage();
		showBox.setScene(scene);
		showBox.setTitle("Default Colors");
		// Uses show rather than showAndWait, so the caller carries on while the window is open.
		showBox.show();
	}
}
