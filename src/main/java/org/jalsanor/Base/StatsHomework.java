/*
 * Starts the JavaFX application. It creates the output window and the data manager that supplies
 * the grid, shows an intro message, then stacks the main menu above the grid in the main window.
 * The close request is consumed and passed to FileOps.ExitProgram, so leaving through the window's
 * close control goes through that routine.
 */
package org.jalsanor.Base;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.jalsanor.Base.DataOps.DataManager;

public class StatsHomework extends Application
{
    DataManager myData;
    Output myOutput;

	public void start(Stage primaryStage)
	{
	    myOutput = new Output();
		// The same Output instance is handed to DataManager here and to MainMenu below.
		myData = new DataManager(myOutput);
		myData.setCurrentVersion("December 23, 2023");
		new IntroMessage().ShowHello(myData.getCurrentVersion());
		myOutput.showOutStage();
	    MainMenu menu =  new MainMenu(this,myData,myOutput,primaryStage);
	    BorderPane myGrid = myData.GetGrid();
	    VBox vbox = new VBox();
	    vbox.getChildren().addAll(menu,myGrid);
	    Scene myScene = new Scene(vbox);
	     
	    //Adding the CSS Sheet for general use.
		String cssLocation = StatsHomework.class.getResource("DataManager.css").toExternalForm();
		myScene.getStylesheets().add(cssLocation);
	    primaryStage.setScene(myScene);
	    primaryStage.setTitle("Stats Homework");
	    // Add in a nice icon.
		String iconLoc = StatsHomework.class.getResource("Stats_Homework.png").toExternalForm();
	    primaryStage.getIcons().add(new Image(iconLoc));
	    primaryStage.setResizable(true);
	    primaryStage.centerOnScreen();
	    primaryStage.show();
	    myData.focus00();
		primaryStage.requestFocus();
	    
	    //-------------------------------EXIT CONTROL ---------------------------------------------------
	    //Here is where we intercept the exit request.
		primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
		    public void handle(WindowEvent we) {
		    	// Consuming the event stops JavaFX from closing the window itself; ExitProgram
		    	// handles what happens next.
		    	we.consume();
		    	FileOps fo = new FileOps();
		    	fo.ExitProgram(myData);
		    }
		});
	}
	
	public static void main(String[] args) 
	{
		// launch creates the application instance and calls start on the JavaFX application
		// thread.
		Application.launch(args);
	}
}
