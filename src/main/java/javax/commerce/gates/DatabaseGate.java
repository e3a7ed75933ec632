package javax.commerce.gates;

import java.io.IOException;

import javax.commerce.beans.Gate;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.DatabaseUserPermit;

/**
 * A ticket is exchanged for an owner or a user permit. Both calls can also fail with IOException,
 * not only because of an invalid ticket.
 */
public interface DatabaseGate extends Gate{
/**
 * @serial the role for 'database owner' personnel
 */
	public final static String DATABASE_OWNER_ROLE = "D_OWNER";

/**
 * @serial the role for 'database user' personnel
 */
	public final static String DATABASE_USER_ROLE = "D_USER";

/**
 * @serial the role for 'table owner' personnel
 */
	public final static String TABLE_OWNER_ROLE = "D_OWNER";

/**
 * @serial the role for 'table user'
 */
	public final static String TABLE_USER_ROLE = "D_USER";

/**
 * get a fully privileged permit object for this database
 *
 * @param ticket the ticket
 * @return the permit
 */
	public DatabaseOwnerPermit getDatabaseOwnerPermit(Ticket ticket) throws IOException, TicketNotValidException;

/**
 * get a less privileged permit object for this database
 *
 * @param ticket the ticket
 * @return the permit
 */
	public DatabaseUserPermit getDatabaseUserPermit(Ticket ticket) throws IOException, TicketNotValidException;
}
