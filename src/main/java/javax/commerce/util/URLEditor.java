package javax.commerce.util;

import java.beans.PropertyEditorSupport;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * PropertyEditor for URL.
 */
public class URLEditor extends PropertyEditorSupport
{
	public void setAsText(String text) throws IllegalArgumentException {
		try {
			setValue(new URL(text));
		} catch (MalformedURLException e) {
			// MalformedURLException is checked, so it is rethrown as the IllegalArgumentException
			// setAsText allows.
			throw new IllegalArgumentException(text);
		}
	}
}
