package javax.commerce.beans;

/**
 * CommerceBeanException is the base exception for commerce bean errors.
 */


public class CommerceBeanException extends Exception {

    /**
     * This constructor leaves the message null.
     */
    public CommerceBeanException() {
		super();
	}

    public CommerceBeanException(String message) {
		super(message);
	}
}
