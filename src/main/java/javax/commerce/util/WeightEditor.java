package javax.commerce.util;

import java.beans.PropertyEditorSupport;

/**
 * PropertyEditor for Weight, reading its text form (see Weight.Make).  A bad
 * text throws NumberFormatException, an IllegalArgumentException.
 */
public class WeightEditor extends PropertyEditorSupport
{
	public void setAsText(String text) throws IllegalArgumentException {
		// Make's NumberFormatException is already an IllegalArgumentException, so it passes
		// through.
		setValue(Weight.Make(text));
	}
}
