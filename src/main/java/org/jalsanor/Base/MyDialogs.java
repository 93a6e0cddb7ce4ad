package org.jalsanor.Base;

import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextInputDialog;

public class MyDialogs
{
	// The message boxes used by all of the dialogs.  The type picks the kind of box:
	// 0 is a plain box, 1 an information box and 2 a warning box.
	private static AlertType getType(int type)
	{
		if (type == 1)
			return AlertType.INFORMATION;
		if (type == 2)
			return AlertType.WARNING;
		return AlertType.NONE;
	}

	// Show a message and wait until the user closes it.
	public static void Msg(int type, String title, String message)
	{
		Alert alert = new Alert(getType(type), message, ButtonType.OK);
		alert.setTitle(title);
		alert.setHeaderText(null);
		alert.showAndWait();
	}

	// Ask a Yes/No question.  Returns 1 for Yes and 2 for No (closing the box is No).
	public static int YesNo(int type, String title, String message)
	{
		Alert alert = new Alert(getType(type), message, ButtonType.YES, ButtonType.NO);
		alert.setTitle(title);
		alert.setHeaderText(null);
		Optional<ButtonType> result = alert.showAndWait();
		if (result.isPresent() && result.get() == ButtonType.YES)
			return 1;
		return 2;
	}

	// Ask for a line of text.  Returns null when the user cancels.
	public static String Input(String title, String prompt)
	{
		TextInputDialog dialog = new TextInputDialog();
		dialog.setTitle(title);
		dialog.setHeaderText(null);
		dialog.setContentText(prompt);
		return dialog.showAndWait().orElse(null);
	}
}
