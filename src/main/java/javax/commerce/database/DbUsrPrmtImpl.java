package javax.commerce.database;

import java.io.IOException;

import javax.commerce.cassette.Role;
import javax.commerce.cassette.RoleMgr;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;
import javax.commerce.gates.DatabaseGate;

/**
 * The read-only database permit: every call goes to its own connection, and
 * tables are handed out wrapped in TblUsrPrmtImpl.
 */
public final class DbUsrPrmtImpl implements DatabaseUserPermit
{
	/**
	 * Looked up on first use and then kept for all instances.
	 */
	private static Role TBL_USR_ROLE = null;

	private DatabaseConnection connection;

	/**
	 * Package-private, so only the database gate hands out user permits.
	 */
	DbUsrPrmtImpl(DatabaseConnection connection)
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
		if (TBL_USR_ROLE == null) {
			TBL_USR_ROLE = RoleMgr.getExportedRole(null, DatabaseGate.TABLE_USER_ROLE);
		}
		// Stamped before the table lookup, so a missing table still leaves the ticket stamped.
		ticket.stampTicket(TBL_USR_ROLE);
		return new TblUsrPrmtImpl(connection.getTable(name));
	}
}
