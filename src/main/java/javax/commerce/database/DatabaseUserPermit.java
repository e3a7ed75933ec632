package javax.commerce.database;

import java.io.IOException;

import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;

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

	/**
	 * Returns a read-only permit for the named table, after stamping the
	 * ticket.
	 * @exception TableNotFoundException if there is no such table
	 */
	public TableUserPermit getTableUserPermit(Ticket ticket, String name)
			throws IOException, TicketNotValidException;
}
