// Stand-in for javax.smartcard.SmartCardEvent (the host's smart-card API):
// something happened to the card in a reader; carries the card's ATR.
package javax.smartcard;

import java.util.EventObject;

public class SmartCardEvent extends EventObject {
    private ATR atr;

    public SmartCardEvent(Object source, ATR atr) {
	super(source);
	this.atr = atr;
    }

    public ATR getATR() {
	return atr;
    }
}
