package javax.commerce.database;

/**
 * The read-only view of a database, like TableUserPermit for a table.
 *
 * @see DatabaseOwnerPermit
 */
public interface DatabaseUserPermit
{
	/**
	 * Returns the name of the table stored under the given record id.
	 */
	public String getTableName(long id) throws TableNotFoundException;
}
