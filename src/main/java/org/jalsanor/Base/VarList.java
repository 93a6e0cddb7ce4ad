package org.jalsanor.Base;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;

import org.jalsanor.Base.DataOps.DataManager;

public class VarList
{
	// A list of variable names, for the "available" and the "selected" lists of the dialogs.
	private DataManager dm;
	private boolean numericOnly;
	private ListView<String> list = new ListView<String>();

	public VarList(DataManager dm, boolean numericOnly, Number width, Number height)
	{
		this.dm = dm;
		this.numericOnly = numericOnly;
		list.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		list.setPrefSize(width == null ? 150 : width.doubleValue(), height == null ? 150 : height.doubleValue());
		resetList();
	}

	public Node getPane()
	{
		return list;
	}

	// Show all the variables (only the numeric ones if numericOnly).
	public void resetList()
	{
		list.getItems().clear();
		for (int i = 0; i < dm.getCurrentVariables(); i++)
			if (!numericOnly || dm.getVarNumeric(i))
				list.getItems().add(dm.getVariableName(i));
	}

	public void clearList()
	{
		list.getItems().clear();
	}

	public ArrayList<String> getNamesSelected()
	{
		return new ArrayList<String>(list.getSelectionModel().getSelectedItems());
	}

	// The DataManager indexes of all of the variables in the list.
	public ArrayList<Integer> getVarIndex()
	{
		ArrayList<Integer> index = new ArrayList<Integer>();
		for (String name : list.getItems())
			index.add(dm.getVariableIndex(name));
		return index;
	}

	public void addVarName(ArrayList<String> names)
	{
		list.getItems().addAll(names);
	}

	public void delVarName(ArrayList<String> names)
	{
		list.getItems().removeAll(names);
	}
}
