/*
 * Builds a scrollable column of check boxes, one for each DataManager variable (or only the
 * numeric ones), and turns the checked boxes back into DataManager indexes. The constructor fills
 * two parallel lists, boxes and varIndex, whose positions match, and the select methods and
 * getSelected walk them together.
 */
package org.jalsanor.Base;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;

import org.jalsanor.Base.DataOps.DataManager;

public class VarCheckList
{
	// A list of check boxes, one for each variable in the DataManager.
	private ArrayList<CheckBox> boxes = new ArrayList<CheckBox>();
	/**
	 * Parallel to boxes: entry i is the DataManager index of box i. This is needed because skipped
	 * non-numeric variables shift the positions; for example, with variable 1 not numeric, box 1
	 * maps to variable 2.
	 */
	private ArrayList<Integer> varIndex = new ArrayList<Integer>();
	private ScrollPane pane;

	public VarCheckList(DataManager dm, boolean numericOnly, Number width, Number height)
	{
		VBox vbox = new VBox(5);
		for (int i = 0; i < dm.getCurrentVariables(); i++)
			if (!numericOnly || dm.getVarNumeric(i))
			{
				CheckBox cb = new CheckBox(dm.getVariableName(i));
				boxes.add(cb);
				varIndex.add(i);
				vbox.getChildren().add(cb);
			}
		pane = new ScrollPane(vbox);
		// A null width or height falls back to 150.
		pane.setPrefSize(width == null ? 150 : width.doubleValue(), height == null ? 150 : height.doubleValue());
	}

	public Node getPane()
	{
		return pane;
	}

	// The DataManager indexes of the variables that are checked.
	public ArrayList<Integer> getSelected()
	{
		ArrayList<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < boxes.size(); i++)
			if (boxes.get(i).isSelected())
				selected.add(varIndex.get(i));
		return selected;
	}

	public void setAllSelected()
	{
		for (CheckBox cb : boxes)
			cb.setSelected(true);
	}

	public void setNoneSelected()
	{
		for (CheckBox cb : boxes)
			cb.setSelected(false);
	}

	/**
	 * Checks only the box whose DataManager index equals var; if no box maps to var, every box
	 * ends up cleared.
	 */
	public void setOneSelected(int var)
	{
		for (int i = 0; i < boxes.size(); i++)
			boxes.get(i).setSelected(varIndex.get(i) == var);
	}
}
