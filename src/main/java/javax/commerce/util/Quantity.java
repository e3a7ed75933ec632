package javax.commerce.util;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A number of items, written as a plain number, for example "3".
 */
public class Quantity implements Serializable
{
	BigDecimal value;

	Quantity(BigDecimal value) {
		this.value = value;
	}

	/**
	 * Make a Quantity from its text form.
	 * @exception NumberFormatException if the text is not a number
	 */
	public static Quantity Make(String s) throws NumberFormatException {
		// Surrounding whitespace is trimmed. A null text throws NullPointerException, not
		// NumberFormatException.
		return new Quantity(new BigDecimal(s.trim()));
	}

	public String toString() {
		return value.toString();
	}
}
