/*
 * Gate that hands out owner or user permits on a shared database connection. Each permit call
 * stamps the caller's ticket with an exported role, which is looked up once and cached in a static
 * field, then wraps a new connection opened from the shared one. closeDatabase closes the database
 * and drops the shared reference.
 */
package javax.commerce.database;

import java.io.IOException;

import javax.commerce.cassette.Role;
import javax.commerce.cassette.RoleMgr;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;
import javax.commerce.gates.BaseGate;
import javax.commerce.gates.DatabaseGate;

public final class DBGateImpl extends BaseGate implements DatabaseGate {
    /**
     * The only interface this gate reports through getInterfaces.
     */
    private final static Class[] interfaces = new Class[] {javax.commerce.gates.DatabaseGate.class};

    private static Role DB_OWN_ROLE = null;
    private static Role DB_USR_ROLE = null;

    private DatabaseConnection connection;

    DBGateImpl (DatabaseConnection connection) {
	super();
	this.connection = connection;
    }

    protected Class[] getInterfaces() {
	return interfaces;
    }

    public DatabaseOwnerPermit getDatabaseOwnerPermit(Ticket ticket) throws IOException, TicketNotValidException {
	// The role is fetched on first use and then shared by every instance of this class.
	if (DB_OWN_ROLE == null) {
	    DB_OWN_ROLE = RoleMgr.getExportedRole(null, "D_OWNER");
	}
	// Stamping comes first, so a TicketNotValidException is thrown before any new connection is
	// opened.
	ticket.stampTicket(DB_OWN_ROLE);
	return new DbOwnPrmtImpl(connection.openNewConnection());
    }

    public DatabaseUserPermit getDatabaseUserPermit(Ticket ticket) throws IOException, TicketNotValidException {
	if (DB_USR_ROLE == null) {
	    DB_USR_ROLE = RoleMgr.getExportedRole(null, "D_USER");
	}
	ticket.stampTicket(DB_USR_ROLE);
	return new DbUsrPrmtImpl(connection.openNewConnection());
    }

    public void closeDatabase() throws IOException {
	((DBConnectImpl)connection).closeDatabase();
	// After this, the permit methods and getConnection find no connection.
	connection = null;
    }

    /**
     * Package-private; DBDump uses it to reach the raw connection.
     */
    DatabaseConnection getConnection() {
	return connection;
    }

}
