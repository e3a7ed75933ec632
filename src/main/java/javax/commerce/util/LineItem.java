package javax.commerce.util;

import java.io.Serializable;

/**
 * One line of an Offer: an article, how many, its unit price and its
 * ship weight.  A JavaBean, so that a JCM can create and fill it.
 */
public class LineItem implements Serializable
{
	private String description;
	private String sku;
	private Quantity quantity;
	private Money unitPrice;
	private Weight shipWeight;

	public LineItem() {
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The item (stock keeping unit) number.
	 */
	public String getSKU() {
		return sku;
	}
	public void setSKU(String sku) {
		this.sku = sku;
	}

	public Quantity getQuantity() {
		return quantity;
	}
	public void setQuantity(Quantity quantity) {
		this.quantity = quantity;
	}

	public Money getUnitPrice() {
		return unitPrice;
	}
	public void setUnitPrice(Money unitPrice) {
		this.unitPrice = unitPrice;
	}

	public Weight getShipWeight() {
		return shipWeight;
	}
	public void setShipWeight(Weight shipWeight) {
		this.shipWeight = shipWeight;
	}

	/**
	 * @return the unit price times the quantity
	 */
	public Money getTotal() {
		// Throws NullPointerException while the price or quantity is unset. The quantity passes
		// through a double: 3 units at "19.99 USD" give 19.99 * 3.0 = 59.970, kept at scale 2 as
		// "59.97 USD".
		return unitPrice.times(quantity.value.doubleValue());
	}
}
