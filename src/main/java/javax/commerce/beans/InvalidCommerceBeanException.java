/*
 * Signals a class that is not, or cannot become, a usable commerce bean.
 */
package javax.commerce.beans;

public class InvalidCommerceBeanException extends CommerceBeanException {
    public InvalidCommerceBeanException() {
        super();
    }

    public InvalidCommerceBeanException(String s) {
        super(s);
    }
}
