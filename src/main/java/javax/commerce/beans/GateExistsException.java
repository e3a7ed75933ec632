/*
 * Signals that a gate class already has a registration in a context.
 */
package javax.commerce.beans;

public class GateExistsException extends CommerceBeanException {
    public GateExistsException() {
	super();
    }
    public GateExistsException(String s) {
	super(s);
    }
}
