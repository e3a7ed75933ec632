package javax.commerce.database;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.commerce.cassette.Role;
import javax.commerce.cassette.RoleMgr;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;
import javax.commerce.gates.DatabaseGate;

/**
 * The full database permit: every call goes to its own connection, and
 * tables are handed out wrapped in TblOwnPrmtImpl (or TblUsrPrmtImpl for
 * the read-only view).
 */
public final class DbOwnPrmtImpl implements DatabaseOwnerPermit
{
	/**
	 * Looked up on first use and then kept for all instances. The unsynchronized check may run the
	 * lookup more than once.
	 */
	private static Role TBL_OWN_ROLE = null;

	private DatabaseConnection connection;

	/**
	 * Package-private, so only the database gate hands out owner permits.
	 */
	DbOwnPrmtImpl(DatabaseConnection connection)
	{
		this.connection = connection;
	}

	public String getTableName(long id) throws TableNotFoundException
	{
		return connection.getTableName(id);
	}

	public TableUserPermit getTableUserPermit(Ticket ticket, String name)
			throws IOException, TicketNotValidException
	{
		// Goes through a user permit, so the ticket is stamped with the table user role, not the
		// owner role.
		return new DbUsrPrmtImpl(connection).getTableUserPermit(ticket, name);
	}

	public TableOwnerPermit getTableOwnerPermit(Ticket ticket, String name)
			throws IOException, TicketNotValidException
	{
		if (TBL_OWN_ROLE == null) {
			TBL_OWN_ROLE = RoleMgr.getExportedRole(null, DatabaseGate.TABLE_OWNER_ROLE);
		}
		// Stamping comes first; if it throws TicketNotValidException, no table is looked up.
		ticket.stampTicket(TBL_OWN_ROLE);
		return getTableOwnerPermit(name);
	}

	public TableOwnerPermit getTableOwnerPermit(String name)
			throws IOException
	{
		return new TblOwnPrmtImpl(connection.getTable(name));
	}

	/*
	 * The owner and user roles are not kept with the table.
	 */
	public TableOwnerPermit createTable(String name, TableDescriptor fields,
			Role owner, Role user)
			throws IOException
	{
		return new TblOwnPrmtImpl(connection.createTable(name, fields));
	}

	public Enumeration tables() throws IOException
	{
		return connection.tables();
	}

	public void beginTransaction() throws IOException
	{
		connection.beginTransaction();
	}

	public void commit() throws IOException
	{
		connection.commit();
	}

	public void rollback() throws IOException
	{
		connection.rollback();
	}

	public void analyze(PrintStream p, int level) throws IOException
	{
		connection.analyze(p, level);
	}

	public void closeDatabase() throws IOException
	{
		connection.closeDatabase();
	}
}
