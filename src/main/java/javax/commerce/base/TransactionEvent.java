package javax.commerce.base;

import java.util.EventObject;

public class TransactionEvent extends EventObject
{
    //
    // TRANSACTION PROCESSING STATUS -
    //
    // 1 means that transaction was performed successfully
    //
    // < 0 means that something is wrong and the reason is given below.
    //
    public final static int TRANSACTION_FAILED		= -2;

    public final static int TRANSACTION_CANCELED		= -1;

    public final static int TRANSACTION_COMPLETED	= 1;

    private int id;

    /**
     * id should be one of the TRANSACTION_ codes: 1 for completed, negative for failed or
     * canceled. The constructor does not check it.
     */
    public TransactionEvent (Object source, int id) {
	super (source);
	this.id = id;
    }

    public int getID () {
	return id;
    }
}
