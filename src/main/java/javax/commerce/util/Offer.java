package javax.commerce.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

import javax.commerce.base.FontStyle;
import javax.commerce.gui.html.CWSimpleHTMLPanel;
import javax.commerce.gui.html.HTMLImage;
import javax.commerce.gui.html.HTMLPage;
import javax.commerce.gui.html.HTMLTable;

/**
 * An Offer is a consumer-oriented purchase proposal 
 * that excludes payment instructions.  It shows itself as a summary
 * page and a page describing its line items.
 */
public class Offer extends CWSimpleHTMLPanel implements Externalizable {

	/**
	 * Everything an Offer carries lives in this one Serializable holder, so writeExternal and
	 * readExternal can move the whole state with a single writeObject and readObject.
	 */
	class OfferData implements Serializable {
		Money total; // total of record, only checked against the calculated total
		Money shipping, 
			  discounts; 
		String weightUnits;
		String currency, summary = "No Description",
			   shipCo    = "Unknown or N/A", 
			   orderID   = "0000", 
			   intent    = "No Signature";
		double taxRate;
		Date expires;
		Vector lineItems = new Vector();
		URL imageURL;
	}
	private OfferData data = new OfferData();
	private transient boolean initialized = false;
	static final long serialVersionUID =  8299944941245207281L;
	/**
	 * Construct an Offer
	 */
	public Offer() {
		super(15, 0);
		initialized = false;
	}
	/**
	 * Set the total cost including shipping and all taxes if known
	 * @param total a Money representing the total.
	 */
	public void setTotal(Money total) {
		data.total = total;
	}
	/**
	 * Get the HTML summary description for this offer. 
	 */
	public String getSummary() {
		return data.summary;
	}
	/**
	 * Set the HTML summary description for this offer. 
	 */
	public void setSummary(String description) {
		data.summary = description;
	}
	/**
	 * Get the currency units carried by this Offer
	 * as a String.
	 * @return a String containing a currency type
	 */
	public String getCurrency() {
		// The currency is taken from the calculated total on first call and cached, so it stays
		// fixed even if line items change later. It stays null while there are no line items.
		if (data.currency == null) {
			Money tot = getTotal();
			if (tot == null) return null;
			data.currency = tot.getUnits();
		}
		return data.currency;
	}
	/**
	 * Set the currency units carried by this Offer
	 * as a String.
	 */
	public void setCurrency(String currency) {
		data.currency = currency;
	}
	/**
	 * Get a meaningful identification of the shipping company used
	 * or UNKNOWN.
	 */
	public String getShippingCompany() {
		return data.shipCo;
	}
	/**
	 * Set a meaningful identification of the shipping company used
	 */
	public void setShippingCompany(String shipCompany) {
		data.shipCo = shipCompany;
	}
	/**
	 * Get the total value of any discounts or coupons.
	 * @return a Money (debit) or a negative Money if on credit
	 */
	public Money getDiscount() {
		if (data.discounts == null) {
			try {
				// The zero default is built in the Offer's currency so that plus and minus in
				// getTotal combine matching units. It is cached, so a later currency change does
				// not reach it.
				data.discounts = Money.Make("0 "+getCurrency());	
			} catch (ClassNotFoundException ee) {
				ee.printStackTrace();
				return null;
			}
		}
		return data.discounts;
	}
	/**
	 * Set the total value of any discounts or coupons.
	 * @param discount a Money (debit) or a negative Money if on credit
	 */
	public void setDiscount(Money discount) {
		data.discounts = discount;
	}
	/**
	 * Get the date and time this offer expires, if known.
	 */
	public Date getExpires() {
		// The default expiry is fixed at the first call, 86400000 ms (24 hours) after that moment,
		// and then cached.
		if (data.expires == null) {
			long l = (new Date()).getTime()+86400000;
			// default is now+1 day
			data.expires = new Date(l);
		}
		return data.expires;
	}
	/**
	 * Set the date and time this offer expires.
	 */
	public void setExpires(Date date) {
		data.expires = date;
	}
	public URL getImageURL() {
		return data.imageURL;
	}
	public void setImageURL(URL url) {
		data.imageURL = url;
	}
	/**
	 * Get the order number if this offer is acceptable
	 */
	public String getOrderID() {
		return data.orderID;
	}
	/**
	 * Set the order number if this offer is acceptable
	 * @param id a unique and maybe confirmation number
	 */
	public void setOrderID(String id) {
		data.orderID = id;
	}
	/**
	 * Returns a simple String giving the units for the ship weight.
	 * If unknown, defaults to "LBS".
	 * @see #getTotalWeight()
	 */
	public String getShipWeightUnits() {
		// The units are cached on first use, taken from the summed line item weights, or "LBS"
		// when there are no line items.
		if (data.weightUnits != null) return data.weightUnits;
		else {
			Weight w = getTotalWeight();
			if (w == null) data.weightUnits = "LBS";
			else data.weightUnits = w.getUnits();
			return data.weightUnits;							
		}
	}
	/**
	 * Sets a simple String giving the units for the ship weight.
	 * @see #getTotalWeight()
	 */
	public void setShipWeightUnits(String units) {
		data.weightUnits = units;
	}
	/**
	 * Returns the calculated cost of shipping required to ship all of
	 * the line items.  May return zero if absorbed by the seller.
	 */
	public Money getShipping() {
		if (data.shipping == null) {
			try {
				data.shipping = Money.Make("0 "+getCurrency());
			} catch (ClassNotFoundException ee) {
				ee.printStackTrace();
				return null;
			}
		}
		return data.shipping;
	}
	/**
	 * Sets the calculated cost of shipping required to ship all of
	 * the line items.  May use zero if absorbed by the seller.
	 */
	public void setShipping(Money ship) {
		data.shipping = ship;
	}
	/**
	 * Returns the signature intent or special instructions for an offer.
	 */
	public String getSignatureIntent() {
		return data.intent;
	}
	/**
	 * Sets the signature intent or special instructions for an offer.
	 */
	public void setSignatureIntent(String instructions) {
		data.intent = instructions;
	}
	/**
	 * Returns the tax rate to be applied to the subtotal of an order.
	 */
	public double getTaxRate() {
		return data.taxRate;
	}
	/**
	 * Sets the tax rate to be applied to the subtotal of an order.
	 */
	public void setTaxRate(double rate) {
		data.taxRate = rate;
	}
	/**
	 * Returns the indicated line item.
	 */
	public LineItem getLineItem(int index) {
		return (LineItem) data.lineItems.elementAt(index);
	}
	/**
	 * Sets the indicated line item.
	 */
	public void setLineItem(int index, LineItem item) {
		// Setting past the end grows the vector, and any skipped slots are left null.
		// getTotalWeight, getSubtotal and init cast and call every element, so every index below
		// the count must be filled before they run.
		if (index >= data.lineItems.size()) {
			data.lineItems.setSize(index+1);
		}
		data.lineItems.setElementAt(item, index);
	}
	/**
	 * Returns the total number of line items.
	 */
	public int getLineItemCount() {
		return data.lineItems.size();
	}
	/**
	 * Returns the total ship weight.
	 * May return null if could not be calculated.
	 */
	public Weight getTotalWeight() {
		int num = data.lineItems.size();
		if (num <= 0) return null;
		// The first item seeds the sum so no zero value in a particular unit is needed. A null
		// ship weight on any item fails here.
		Weight wei = ((LineItem)data.lineItems.elementAt(0)).getShipWeight();
		for (int i=1; i<num; i++) {
			wei = wei.plus(((LineItem)data.lineItems.elementAt(i)).getShipWeight());
		}
		return wei;
	}
	/**
	 * Returns the total costs calculated as if no shipping, discount or taxes.
	 * Returns null if there are no line items.
	 */
	public Money getSubtotal() {
		int num = data.lineItems.size();
		if (num <= 0) return null;
		Money m = ((LineItem)data.lineItems.elementAt(0)).getTotal();
		for (int i=1; i<num; i++) {
			m = m.plus(((LineItem)data.lineItems.elementAt(i)).getTotal());
		}
		return m;
	}
	/**
	 * Returns the total taxes calculated at a simple flat rate over the subtotal.
	 * May return zero, cannot return null
	 */
	public Money getTax() {
		// This throws when there are no line items, because getSubtotal is then null.
		return getSubtotal().times(data.taxRate);
	}
	/**
	 * Returns the total cost to the consumer of this offer
	 * @return the total cost, or null if there are no line items
	 */
	public Money getTotal() {
		Money total = getSubtotal();
		if (total == null) return null;
		if (data.shipping != null) total = total.plus(data.shipping);
		if (data.discounts != null) total = total.minus(data.discounts);
		// Tax is charged on subtotal plus shipping minus discounts, not on the subtotal alone, so
		// this total can differ from getSubtotal plus getTax. For example 100 + 10 shipping - 5
		// discount at rate 0.08 gives 105 + 8.4 = 113.4.
		total = total.plus(total.times(data.taxRate));
		// A mismatch with the total of record is only printed with a stack trace; the calculated
		// total is still returned.
		if (data.total != null) {
			// just a consistency check
			if (!data.total.equals(total)) {
				System.out.println("Calculated total of "+total+" is not equal to total of record "+data.total);
				new Exception().printStackTrace();
			}
		}
		return total;
	}

	/**
	 * The pages are built lazily on the first context shift, once a context exists. initialized is
	 * transient, so a deserialized Offer builds them again.
	 */
	public void contextShift() {
		super.contextShift();
		if (!initialized) init();
	}
	
	/**
	 * The pages show values as they are at this moment and are not rebuilt after later setter
	 * calls. There must be at least one line item, because getTotal and getSubtotal would be null.
	 */
	void init() {
		initialized = true;
		FontStyle style11 = context.getUIFactory().getFontStyle(11);
		context.getUIFactory().getFontStyle(12);
		FontStyle style24B = context.getUIFactory().getFontStyle(15);
		FontStyle style14P = context.getUIFactory().getFontStyle(14);
		// for the summary top-level page
		HTMLTable table;
		HTMLImage img = null;
		// these should probably be mapfiles for clarity
		if (getImageURL() != null) {
			img  = new HTMLImage("URL", getImageURL().toString());
			img.setAlign(2); 
		}
		table = new HTMLTable(8, 2, 90, style14P.getFont(), style14P.getColor(), 2, 0, 2);
		table.setColumnPercentWidth(0, 60);
		table.setColumnPercentWidth(1, 40);
		table.setCell(1, 0, 0, "Total: ", style11.getFont(), style11.getColor());
		table.setCell(1, 1, 1, getTotal().getValueString(), style11.getFont(), style11.getColor());
		table.setCell(2, 0, 0, "Description:", null);
		table.setCell(2, 1, 1, getSummary(), null);
		table.setCell(4, 0, 0, "Subtotal:", null);
		table.setCell(4, 1, 1, getSubtotal().getValueString(), null);
		table.setCell(5, 0, 0, "Discounts:", null);
		table.setCell(5, 1, 1, "-"+getDiscount().getValueString(), null);
		table.setCell(6, 0, 0, "Sales Tax:", null);
		table.setCell(6, 1, 1, getSubtotal().plus(getShipping()).minus(getDiscount()).times(getTaxRate()).getValueString(), null);
		table.setCell(7, 0, 0, "Shipping:", null);
		table.setCell(7, 1, 1, getShipping().getValueString(), null);
		// The Description cell links to the "prod_desc" page, and the "Go back" cell on that page
		// links to "_top". These names must match the addComponent keys below.
		table.defineTextLink(2, 1, 0, 0, "prod_desc");
		// descriptions of line items are on other page
		int rows = getLineItemCount();
		// Each line item takes six rows, starting at row 2. Rows 0 and 1 hold the header, so 3
		// items need 3*6+2 = 20 rows.
		HTMLTable table2 = new HTMLTable(rows*6+2, 2, 90, style24B.getFont(), style24B.getColor(), 2, 0, 4);
		table2.setColumnPercentWidth(0, 60);
		table2.setColumnPercentWidth(1, 40);
		table2.setCell(1, 0, 0, "PRODUCTS:", style11.getFont(), style11.getColor());
		table2.setCell(1, 1, 1, "Go back ..", style11.getFont(), style11.getColor());
		int r = 2;
		for (int i=0; i<rows; i++) {
			LineItem item = getLineItem(i);
			table2.setCell(r, 0, 0, "       ", null);
			r++;
			table2.setCell(r, 0, 0, item.getDescription(), style14P.getFont(), style14P.getColor());
			table2.setCell(r, 1, 1, "       ", null);
			r++;
			table2.setCell(r, 0, 0, "Quantity:", null);
			table2.setCell(r, 1, 1, item.getQuantity().toString(), null);
			r++;
			table2.setCell(r, 0, 0, "Ship weight:", null);
			table2.setCell(r, 1, 1, item.getShipWeight().toString(), null);
			r++;
			table2.setCell(r, 0, 0, "Item number:", null);
			table2.setCell(r, 1, 1, item.getSKU(), null);
			r++;
			table2.setCell(r, 0, 0, "Unit price", null);
			table2.setCell(r, 1, 1, item.getUnitPrice().toString(), null);
			r++;
		}
		table2.defineTextLink(1, 1, 0, 0, "_top");
		HTMLPage page1, page2;
		if (img == null) {
			page1 = new HTMLPage(table);
		} else {
			page1 = new HTMLPage();
			page1.addComponents(img, table);
		}
		page2 = new HTMLPage(table2);
		addComponent("_top", page1);
		addComponent("prod_desc", page2);
		setLink("_top");
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(data);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
				// This replaces all state at once. The pages are not rebuilt here but on the next
				// contextShift.
				data = (OfferData) in.readObject();
	}

}
