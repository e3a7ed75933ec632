/*
 * Receives TransactedEvent notifications through one callback for each outcome: status updates,
 * checkpoints, failure, completion and cancellation.
 */
package javax.commerce.beans;

import java.util.EventListener;

public interface TransactedListener extends EventListener {
	public void transactionStatus(TransactedEvent ev);
	public void transactionCheckpoint(TransactedEvent ev);
	public void transactionFailed(TransactedEvent ev);
	public void transactionComplete(TransactedEvent ev);
	public void transactionCanceled(TransactedEvent ev);
}
