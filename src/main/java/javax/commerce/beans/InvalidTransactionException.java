/*
 * Commerce bean exception for an invalid transaction, with or without a detail message.
 */
package javax.commerce.beans;

public class InvalidTransactionException extends CommerceBeanException {
    public InvalidTransactionException(String s) {
	super(s);
    }
    public InvalidTransactionException() {
	super();
    }
}
