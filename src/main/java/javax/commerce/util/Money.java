package javax.commerce.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.StringTokenizer;

/**
 * An amount of money in one currency.  Its text form is
 * "&lt;amount&gt; &lt;currency&gt;", for example "19.99 USD", and Make reads
 * back what toString writes.  Amounts only combine with amounts of the
 * same currency.
 */
public class Money implements Serializable
{
	private BigDecimal value;
	private String units;

	Money(BigDecimal value, String units) {
		this.value = value;
		this.units = units;
	}

	/**
	 * Make a Money from its text form "&lt;amount&gt; &lt;currency&gt;".
	 * @exception ClassNotFoundException if the text is not of that form
	 */
	public static Money Make(String s) throws ClassNotFoundException {
		StringTokenizer st = new StringTokenizer(s);
		// Needs exactly two whitespace-separated tokens, so "19.99" alone is refused.
		if (st.countTokens() != 2)
			throw new ClassNotFoundException(s);
		try {
			BigDecimal v = new BigDecimal(st.nextToken());
			return new Money(v, st.nextToken());
		} catch (NumberFormatException e) {
			// A bad amount raises the same exception as a wrong token count.
			throw new ClassNotFoundException(s);
		}
	}

	/**
	 * @return the currency of this amount, e.g. "USD"
	 */
	public String getUnits() {
		return units;
	}

	/**
	 * @return the amount without its currency, e.g. "19.99"
	 */
	public String getValueString() {
		return value.toString();
	}

	public Money plus(Money m) {
		checkUnits(m);
		return new Money(value.add(m.value), units);
	}

	public Money minus(Money m) {
		checkUnits(m);
		return new Money(value.subtract(m.value), units);
	}

	/**
	 * Multiply by a factor (a quantity or a rate).  The result keeps at
	 * least two decimal places, rounded half up.
	 */
	public Money times(double d) {
		// Double.toString keeps the factor's short decimal form, so 0.08 multiplies as 0.08, not
		// as the double's long binary expansion.
		BigDecimal r = value.multiply(new BigDecimal(Double.toString(d)));
		// The scale is the amount's, but at least 2: "19.99 USD" times 0.08 = 1.5992, rounded to
		// "1.60 USD".
		int scale = Math.max(value.scale(), 2);
		return new Money(r.setScale(scale, BigDecimal.ROUND_HALF_UP), units);
	}

	/**
	 * Two Moneys are equal when they have the same currency and amount,
	 * whatever the number of decimal places written.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Money)) return false;
		Money m = (Money)o;
		// compareTo ignores scale, so "19.9 USD" equals "19.90 USD", which BigDecimal.equals would
		// not allow.
		return units.equals(m.units) && value.compareTo(m.value) == 0;
	}

	public int hashCode() {
		// Hashes the double value, so amounts differing only in scale hash alike, matching equals.
		return units.hashCode() ^ new Double(value.doubleValue()).hashCode();
	}

	public String toString() {
		return getValueString() + " " + units;
	}

	private void checkUnits(Money m) {
		// Units compare case-sensitively: "usd" and "USD" do not combine.
		if (!units.equals(m.units))
			throw new IllegalArgumentException("Cannot combine " + this + " and " + m);
	}
}
