package javax.commerce.database;

/**
 * Thrown when an error occurs during a transaction.
 *
 */
public class TransactionException extends DbException {

    /**
     * TxnImpl throws this from close() and from createTransaction() while a transaction is open.
     */
    public TransactionException (String msg) {
	super (msg);
    }

    public TransactionException () {
    }
}
