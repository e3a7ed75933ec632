package javax.commerce.sbiex;

import javax.commerce.beans.Instrument;
import javax.commerce.beans.NotCompatibleException;
import javax.commerce.beans.Protocol;
import javax.commerce.util.Buyer;
import javax.commerce.util.Merchant;
import javax.commerce.util.Offer;

/**
 *  A protocol that performs a purchase with an instrument for a
 *  buyer, a merchant and an offer.
 */
public interface PurchaseProtocol extends Protocol {
	/**
	 * Supplies the instrument and the purchase parties. An instrument this protocol cannot use is
	 * signalled by NotCompatibleException.
	 */
	public void setPurchaseParameters(Instrument inst, Buyer buyer, Merchant merch, Offer offer) 
					throws NotCompatibleException;
}
