package org.jalsanor.Base;

import javafx.scene.control.TextField;

public class NumTextField extends TextField
{
	// A TextField for numbers.  Text that is not a number gives the missing value.
	private double missing = -Math.PI;

	public NumTextField(String text)
	{
		super(text);
	}

	public NumTextField(String text, double missing)
	{
		super(text);
		this.missing = missing;
	}

	public NumTextField(String text, double missing, double width)
	{
		this(text, missing);
		setPrefWidth(width);
	}

	public boolean isValid()
	{
		try {
			Double.parseDouble(getText().trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public double getDouble()
	{
		if (isValid())
			return Double.parseDouble(getText().trim());
		return missing;
	}

	public int getInteger()
	{
		// Casts toward zero: 2.9 gives 2 and -2.9 gives -2, so the default missing value -π gives
		// -3.
		return (int) getDouble();
	}

	// Show the value with the given number of decimal places.
	public void setNumber(double value, int decimals)
	{
		// ROOT keeps a dot as the decimal mark, e.g. 3.14159 with 2 decimals shows "3.14", which
		// parseDouble reads back.
		setText(String.format(java.util.Locale.ROOT, "%." + decimals + "f", value));
	}
}
