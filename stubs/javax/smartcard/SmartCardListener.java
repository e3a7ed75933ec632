// Stand-in for javax.smartcard.SmartCardListener (the host's smart-card
// API): told what happens to the cards in the readers.
package javax.smartcard;

import java.util.EventListener;

public interface SmartCardListener extends EventListener {
    void cardInserted(SmartCardEvent e);
    void cardRemoved(SmartCardEvent e);
    void unsolicitedAPDU(SmartCardEvent e);
    void extendedEvent(SmartCardEvent e);
    void cardReset(SmartCardEvent e);
}
