// Stand-in for javax.smartcard.IFDRegistry (the host's smart-card API): the
// registry of card readers (IFDs) that listeners register with. This machine
// has no reader and so no card; a caller (a test, an example) can post a
// card-inserted or card-removed event with a given ATR, and it reaches every
// registered listener.
package javax.smartcard;

public class IFDRegistry {
    private static IFDRegistry defaultRegistry = new IFDRegistry();

    private SmartCardListener listeners;

    public static IFDRegistry getDefaultRegistry() {
	return defaultRegistry;
    }

    public synchronized void addSmartCardListener(SmartCardListener l) {
	listeners = CardMulticaster.add(listeners, l);
    }

    public synchronized void removeSmartCardListener(SmartCardListener l) {
	listeners = CardMulticaster.remove(listeners, l);
    }

    /** a card with this ATR was put in the reader */
    public void postCardInserted(ATR atr) {
	SmartCardListener l;
	synchronized (this) {
	    l = listeners;
	}
	if (l != null)
	    l.cardInserted(new SmartCardEvent(this, atr));
    }

    /** the card with this ATR was taken out of the reader */
    public void postCardRemoved(ATR atr) {
	SmartCardListener l;
	synchronized (this) {
	    l = listeners;
	}
	if (l != null)
	    l.cardRemoved(new SmartCardEvent(this, atr));
    }
}
