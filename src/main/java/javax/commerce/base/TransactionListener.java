package javax.commerce.base;

import java.util.EventListener;

/**
	Let the authorities know what we have done...
*/

public interface TransactionListener extends EventListener
{
    /**
     * Receives an event whose getID() is one of the TransactionEvent status codes.
     */
    public abstract void transactionPerformed (TransactionEvent te);
}
