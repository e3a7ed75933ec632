package javax.commerce.sbiex;

import javax.commerce.beans.Instrument;
import javax.smartcard.SmartCardEvent;
import javax.smartcard.SmartCardException;

/**
 * Additional interface for cards
 */
public interface SmartCardInstrument extends Instrument
{
	/** 
	 * Returns a filter suitable for binding to the incoming events
	 */
	ATRFilter getATRFilter();

	/**
	 *  This returns an instance of the instrument bound to the card insertion.
	 *  An instance of the SmartCardInstrument will be returned.
	 * @param p1 The smart card event of the card insertion
	 */
	SmartCardInstrument makeBoundInstance(SmartCardEvent p1) 
		throws SmartCardException;

	/**
	 * Binds this instrument to the card of the given event.
	 */
	void bindToCard(SmartCardEvent p1)
		throws SmartCardException;

	/**
	 * Releases the binding to the card of the given event.
	 */
	void unbind(SmartCardEvent p1);
	
	
}
