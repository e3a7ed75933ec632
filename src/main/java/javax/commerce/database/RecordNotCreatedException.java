package javax.commerce.database;

/**
   An attempt was made to perform an operation on a record
   which is not flagged with a record id.

   @see  RecordManager
 */

public class RecordNotCreatedException extends DbException
{
	public RecordNotCreatedException(final String message)
	{
		super(message);

		return;
	}

	/**
	 * Thrown by RecordImpl.delete and write when no record data is set.
	 */
	public RecordNotCreatedException()
	{
	}
}
