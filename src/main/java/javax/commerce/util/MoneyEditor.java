package javax.commerce.util;

import java.beans.PropertyEditorSupport;

/**
 * PropertyEditor for Money, reading its text form (see Money.Make).
 */
public class MoneyEditor extends PropertyEditorSupport
{
	public void setAsText(String text) throws IllegalArgumentException {
		try {
			setValue(Money.Make(text));
		} catch (ClassNotFoundException e) {
			// Turns Make's checked exception into the IllegalArgumentException that setAsText
			// declares.
			throw new IllegalArgumentException(text);
		}
	}
}
