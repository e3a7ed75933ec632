package javax.commerce.beans;

/**
 * This extends CommerceBeanException, so any handler for CommerceBeanException also catches it.
 */
public class ViewNotAvailableException extends CommerceBeanException{
    /**
     * Constructs an <code>ViewNotAvailableException</code> with no
     * detail message.
     *
     */
    public ViewNotAvailableException() {
        super();
    }

    /**
     * Constructs an <code>ViewNotAvailableException</code> with a
     * detail message.
     *
     * @param s the detail message.
     */
    public ViewNotAvailableException(String s) {
        super(s);
    }
    
}
