// Stand-in for javax.smartcard.CardMulticaster (the host's smart-card API):
// chains SmartCardListeners the way java.awt.AWTEventMulticaster chains AWT
// listeners; add/remove return the new chain (null when empty).
package javax.smartcard;

public class CardMulticaster implements SmartCardListener {
    protected final SmartCardListener a, b;

    protected CardMulticaster(SmartCardListener a, SmartCardListener b) {
	this.a = a;
	this.b = b;
    }

    public static SmartCardListener add(SmartCardListener a, SmartCardListener b) {
	if (a == null)
	    return b;
	if (b == null)
	    return a;
	return new CardMulticaster(a, b);
    }

    public static SmartCardListener remove(SmartCardListener l, SmartCardListener old) {
	if (l == old || l == null)
	    return null;
	if (l instanceof CardMulticaster)
	    return ((CardMulticaster)l).remove(old);
	return l;
    }

    protected SmartCardListener remove(SmartCardListener old) {
	if (old == a)
	    return b;
	if (old == b)
	    return a;
	SmartCardListener a2 = remove(a, old);
	SmartCardListener b2 = remove(b, old);
	if (a2 == a && b2 == b)
	    return this;
	return add(a2, b2);
    }

    public void cardInserted(SmartCardEvent e) {
	a.cardInserted(e);
	b.cardInserted(e);
    }

    public void cardRemoved(SmartCardEvent e) {
	a.cardRemoved(e);
	b.cardRemoved(e);
    }

    public void unsolicitedAPDU(SmartCardEvent e) {
	a.unsolicitedAPDU(e);
	b.unsolicitedAPDU(e);
    }

    public void extendedEvent(SmartCardEvent e) {
	a.extendedEvent(e);
	b.extendedEvent(e);
    }

    public void cardReset(SmartCardEvent e) {
	a.cardReset(e);
	b.cardReset(e);
    }
}
