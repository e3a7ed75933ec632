package javax.commerce.database;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.commerce.cassette.Role;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;

/**
 * This adds table creation, table owner permits, transactions and the
 * database administration calls to the read-only user permit.
 */
public interface DatabaseOwnerPermit extends DatabaseUserPermit
{
	/**
	 * Returns an owner permit for the named table, after stamping the ticket.
	 * @exception TableNotFoundException if there is no such table
	 */
	public TableOwnerPermit getTableOwnerPermit(Ticket ticket, String name)
			throws IOException, TicketNotValidException;

	/**
	 * Returns an owner permit for the named table.
	 * @exception TableNotFoundException if there is no such table
	 */
	public TableOwnerPermit getTableOwnerPermit(String name)
			throws IOException;

	/**
	 * Creates a table with the given name and fields.
	 * @exception TableExistsException if the name is taken
	 */
	public TableOwnerPermit createTable(String name, TableDescriptor fields,
			Role owner, Role user)
			throws IOException;

	/**
	 * Returns the names of the tables.
	 */
	public Enumeration tables() throws IOException;

	/**
	 * In DbOwnPrmtImpl these go to the permit's connection, which the table permits taken from it
	 * also use.
	 */
	public void beginTransaction() throws IOException;
	public void commit() throws IOException;
	public void rollback() throws IOException;

	/**
	 * Prints a check and dump of the database.
	 */
	public void analyze(PrintStream p, int level) throws IOException;

	/**
	 * Closes the record manager, which is shared with the other connections opened from the same
	 * one.
	 */
	public void closeDatabase() throws IOException;
}
