/*
 * Declares a commerce bean whose transaction can start fresh or from a serializable checkpoint,
 * can be canceled, and is observed through registered TransactedListener instances.
 */
package javax.commerce.beans;

public interface Transacted extends CommerceBean {
	public void begin() throws InvalidTransactionException;
	public void beginAtCheckpoint( java.io.Serializable cp ) throws InvalidTransactionException;
	public void cancel();

	// Event API
	public void addTransactedListener(TransactedListener l);
	public void removeTransactedListener(TransactedListener l);
}
