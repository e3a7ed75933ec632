package javax.commerce.base;

/**
	The request is good, but the Wallet does not accept the condition
	of this transaction for some reason -- could be absence of
	encoding, any piece of data that is needed, etc.
*/

public class TransactionNotAcceptableException extends TransactionException {

    /**
     * Only the message is kept. No cause or code is stored.
     */
    public TransactionNotAcceptableException(String s) {
	super(s);
    }
}
