package javax.commerce.util;

/**
 * A tax rate, as a fraction (0.08 for 8%).
 */
public class TaxRate
{
	private Double rate;

	public TaxRate(Double rate) {
		// Stored as given, including null.
		this.rate = rate;
	}
}
