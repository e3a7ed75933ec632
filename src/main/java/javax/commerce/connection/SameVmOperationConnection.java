/*
 * Runs an operation inside this VM and turns its transaction events into status events for the
 * registered listener. run starts the operation with this object as the transaction listener.
 * transactionPerformed later maps the outcome id to success, failure or cancellation.
 */
package javax.commerce.connection;

import javax.commerce.base.JCM;
import javax.commerce.base.JECF;
import javax.commerce.base.TransactionEvent;
import javax.commerce.base.TransactionListener;

class SameVmOperationConnection extends OperationConnection
   implements TransactionListener, Runnable 
{
    public SameVmOperationConnection()
    {
    }

    private void debugOut(String tag,String s) {
	System.out.println("SameVmOperationConnection."+tag+": "+s);
	System.out.flush();
    }

    public void run()
    {
	try {
	    // Any throwable here is reported to the listener as a canceled result at 100 percent, with
	    // the exception message.
	    JECF.startOperation(new JCM(getJCM()), null, this);
	} catch (Throwable t) {
	    debugOut("run Error",t.toString());
	    t.printStackTrace(System.out);
	    OperationStatusListener l = getStatusListener();
	    if (l != null) {
		(new OperationStatusEvent(this, OperationStatusEvent.CANCELED_RESULT,
					  100, "Exception: "+t.getMessage())).dispatch(l);
	    }
	}
    }

    public void transactionPerformed(TransactionEvent te)
    {
	OperationStatusListener l = getStatusListener();
	if (l == null) {
	    return;
	}
	try {
	    OperationStatusEvent se = null;

	    switch (te.getID()) {

	    case -1:
		se = new OperationStatusEvent(this, OperationStatusEvent.CANCELED_RESULT,
		    100, "Cancelled");
		break;


	    // A failure yields two events: FAILED first, then the CANCELED event dispatched after the
	    // switch.
	    case -2:
		// report the failure, then finish as cancelled
		(new OperationStatusEvent(this, OperationStatusEvent.FAILED_RESULT,
					  100, "Failed")).dispatch(l);
		se = new OperationStatusEvent(this, OperationStatusEvent.CANCELED_RESULT,
		    100, "Cancelled");
		break;

	    case 1:
		se = new OperationStatusEvent(this, OperationStatusEvent.SUCCESS_RESULT,
					      100, "All Done Successfully");
		break;

	    }
	    se.dispatch(l);
	} catch (Throwable t) {
	    // Errors from listener callbacks are logged here and are not passed on to the caller.
	    debugOut("transactionPerformed Error",t.toString());
	}
    }

}
