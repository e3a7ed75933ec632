/*
 * Carries one step of a transaction to TransactedListener callbacks: a type code, a progress
 * value, status text, and either a checkpoint or the receipts. The public constructors set only
 * the fields their kind needs. A checkpoint event fixes its own type as CHECKPOINT. A completion
 * event fixes its type as COMPLETE and its progress at 100. Descriptive details such as parties,
 * protocols and total are filled in later through setters and stay null until then.
 */
package javax.commerce.beans;

public class TransactedEvent extends CommerceBeanEvent {
	/**
	 * These are the event type codes, 256 through 260, passed as eventType.
	 */
	static public final int		STATUS		= 256;
	static public final int		CHECKPOINT	= 257;
	static public final int		FAILED		= 258;
	static public final int		COMPLETE	= 259;
	static public final int		CANCELED	= 260;

	private String status;
	private int progress;
	private java.io.Serializable checkpoint;
	private TransactionReceipt[] receipt;
	
	private String description;
	private String[] instruments;
	private String[] protocols;
	private String[] parties;
	private javax.commerce.util.Money total;

	protected TransactedEvent(Object source, int eventType, int progress) {
		super(source, eventType);
		this.progress = progress;
	}

	/**
	 * This constructor lets the caller choose the code, so it serves STATUS, FAILED and CANCELED;
	 * the other public constructors fix their own type.
	 */
	public TransactedEvent(Object source,int eventType, int progress, String status) {
		this(source,eventType,progress);
		this.status = status;
	}

	public TransactedEvent(Object source, int progress, java.lang.String status, java.io.Serializable checkpoint) {
		this(source,CHECKPOINT, progress);
		this.status = status;
		this.checkpoint = checkpoint;
	}

	public TransactedEvent(Object source, java.lang.String status, TransactionReceipt [] receipt) {
		this(source,COMPLETE, 100);
		this.status = status;
		this.receipt = receipt;
	}

	public String	getStatus()		{ return status; }
	public int 		getProgress()	{ return progress; }
	/**
	 * This returns the stored array itself, so the caller shares it with the event; it is null
	 * unless the completion constructor set it.
	 */
	public TransactionReceipt[]	getReceipts()	{ return receipt; }
	public java.io.Serializable getCheckpoint() { return checkpoint; }

	public void setTransactionDescription( String description ) {
		this.description = description;	
	}
	public void setInstruments( String[] instruments ) { 
		this.instruments = instruments;
	}
	public void setProtocols( String[] protocols ) {
		this.protocols = protocols;
	}
	public void setParties( String[] parties ) {
		this.parties = parties;
	}
	public void setTotal( javax.commerce.util.Money total ) {
		this.total = total;
	}

	public String getTransactionDescription() { return description; }
	public String[] getInstruments() { return instruments; }
	public String[] getProtocols() { return protocols; }
	public String[] getParties() { return parties; }
	public javax.commerce.util.Money getTotal() { return total; }
}
