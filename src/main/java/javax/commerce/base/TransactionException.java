/*
 * Checked exception that carries only a message about a transaction.
 */
package javax.commerce.base;

public class TransactionException extends Exception {

    public TransactionException(String s) {
        super(s);
    }
}
