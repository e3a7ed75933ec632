package javax.commerce.database;

/**
An attempt was made to perform an operation on a record
  which is not bound to a transaction.  The operation must
  be called from within a transaction, and the record
  manager which owns the transaction and this record
  must be identical.

 @see  RecordManager
 */

public class RecordOutOfTxnException extends DbException
{
	public RecordOutOfTxnException(final String message)
	{
		super(message);

		return;
	}

	/**
	 * Leaves the message null; the String form can name the record found outside its transaction.
	 */
	public RecordOutOfTxnException()
	{
	}
}
