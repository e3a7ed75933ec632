// Stand-in for javax.smartcard.SmartCardException (the host's smart-card
// API): a card or reader operation failed.
package javax.smartcard;

public class SmartCardException extends Exception {
    public SmartCardException() {
    }

    public SmartCardException(String s) {
	super(s);
    }
}
