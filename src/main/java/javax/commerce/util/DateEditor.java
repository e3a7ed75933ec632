package javax.commerce.util;

import java.beans.PropertyEditorSupport;
import java.util.Date;

/**
 * PropertyEditor for Date, reading the forms Date(String) reads, for
 * example "Sat, 12 Aug 1995 13:30:00 GMT" or what Date.toString writes.
 */
public class DateEditor extends PropertyEditorSupport
{
	public void setAsText(String text) throws IllegalArgumentException {
		// Text that Date(String) cannot parse throws IllegalArgumentException, which passes
		// straight out.
		setValue(new Date(text));
	}
}
