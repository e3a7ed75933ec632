package example;

import java.awt.BorderLayout;

import javax.commerce.beans.BeanMulticaster;
import javax.commerce.beans.Operation;
import javax.commerce.beans.TransactedEvent;
import javax.commerce.beans.TransactedListener;
import javax.commerce.beans.TransactionReceipt;
import javax.commerce.gui.CWLabel;
import javax.commerce.gui.CWPanel;

/**
 * The operation of the example cassette. A JCM names it by its bean name, ExampleOperation; its
 * op.message key sets the message. begin shows the message in the wallet window and completes at
 * once, with one ExampleReceipt.
 */
public class ExampleOperation extends CWPanel implements Operation {

	/**
	 * All listeners are combined through BeanMulticaster; null when there are none.
	 */
	private TransactedListener listeners;
	private String message = "";

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void begin() {
		// Each call adds another label, so a second begin shows the message twice.
		setLayout(new BorderLayout());
		add(new CWLabel(message), "Center");
		validate();
		TransactionReceipt[] r = new TransactionReceipt[1];
		r[0] = new ExampleReceipt(message);
		// With no listener, the receipt is made and dropped.
		if (listeners != null)
			listeners.transactionComplete(new TransactedEvent(this, message, r));
	}

	/**
	 * The checkpoint is ignored; the operation starts over.
	 */
	public void beginAtCheckpoint(java.io.Serializable cp) {
		begin();
	}

	/**
	 * begin completes at once, so there is nothing left to cancel.
	 */
	public void cancel() {
	}

	public void refreshDependencies() {
	}

	public void addTransactedListener(TransactedListener l) {
		listeners = (TransactedListener) BeanMulticaster.add(listeners, l);
	}

	public void removeTransactedListener(TransactedListener l) {
		listeners = (TransactedListener) BeanMulticaster.remove(listeners, l);
	}
}
