package javax.commerce.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.StringTokenizer;

/**
 * A weight with its units.  Its text form is "&lt;amount&gt; &lt;units&gt;",
 * for example "2.5 LBS"; the units default to "LBS" when not given.
 */
public class Weight implements Serializable
{
	private BigDecimal value;
	private String units;

	Weight(BigDecimal value, String units) {
		this.value = value;
		this.units = units;
	}

	/**
	 * Make a Weight from "&lt;amount&gt; [&lt;units&gt;]".
	 * @exception NumberFormatException if the text is not of that form
	 */
	public static Weight Make(String s) throws NumberFormatException {
		StringTokenizer st = new StringTokenizer(s);
		int n = st.countTokens();
		// One or two tokens: "2.5" becomes "2.5 LBS", and "2.5 KG" keeps KG.
		if (n < 1 || n > 2)
			throw new NumberFormatException(s);
		// A non-numeric amount throws NumberFormatException from BigDecimal, like a wrong token
		// count.
		BigDecimal v = new BigDecimal(st.nextToken());
		return new Weight(v, (n == 2) ? st.nextToken() : "LBS");
	}

	/**
	 * @return the units of this weight, e.g. "LBS"
	 */
	public String getUnits() {
		return units;
	}

	public Weight plus(Weight w) {
		// No conversion between units: "1 LBS" plus "1 KG" is refused, and units compare
		// case-sensitively.
		if (!units.equals(w.units))
			throw new IllegalArgumentException("Cannot add " + this + " and " + w);
		return new Weight(value.add(w.value), units);
	}

	public String toString() {
		return value.toString() + " " + units;
	}
}
