package javax.commerce.beans;

/**
 * This exception is thrown when no CWView, graphical or otherwise,
 * can be generated for a bean.
 *
 */
public class CWViewNotAvailableException extends CommerceBeanException {
    /**
     * This constructor leaves the message null.
     */
    public CWViewNotAvailableException() {
	super();
    }

    public CWViewNotAvailableException(String message) {
	super(message);
    }
}
