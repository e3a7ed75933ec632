package javax.commerce.util;

import java.beans.PropertyEditorSupport;

/**
 * PropertyEditor for Quantity, reading its text form (see Quantity.Make).  A bad
 * text throws NumberFormatException, an IllegalArgumentException.
 */
public class QuantityEditor extends PropertyEditorSupport
{
	public void setAsText(String text) throws IllegalArgumentException {
		// NumberFormatException extends IllegalArgumentException, so no wrapping is needed here.
		setValue(Quantity.Make(text));
	}
}
