/*
 * Signals that no gate is registered for a class, or the class is not a Gate.
 */
package javax.commerce.beans;

public class GateNotAvailableException extends CommerceBeanException {
    public GateNotAvailableException() {
	super();
    }
    public GateNotAvailableException(String s) {
	super(s);
    }
}
