package javax.commerce.beans;

/** 
 * The NotCompatibleException is thrown when an object is linked to
 * a bean it is not compatible with.
 */

public class NotCompatibleException extends CommerceBeanException {
    /**
     * CommerceBeans catches this from setBean, prints it, and still returns the view.
     */
    public NotCompatibleException(String s) {
	super(s);
    }
    public NotCompatibleException() {
	super();
    }
}
