package javax.commerce.gates;

import javax.commerce.beans.Gate;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;

/**
 * A ticket is exchanged for a user permit, which only reads preferences, or an admin permit, which
 * can also write and delete them.
 */
public interface PreferenceGate extends Gate {
/**
 * a role for a User
 */
  public static final String PREFERENCE_USER_ROLE = "PREF_USER";

/**
 * a role for an Admin
 */
  public static final String PREFERENCE_ADMIN_ROLE = "PREF_ADMIN";

/**
 * get an UserPermit
 *
 * @param ticket the ticket
 * @return an UserPermit
 */
  public PreferenceUserPermit 
	getPreferenceUserPermit( Ticket ticket )
	throws TicketNotValidException;

/**
 * get an Admin Permit
 *
 * @param ticket -- Ticket object for this gate identifying
 *	user and roles
 * @return and AdminPermit object enabling the
 * user's rights
 */
  public PreferenceAdminPermit
	getPreferenceAdminPermit( Ticket ticket ) 
	throws TicketNotValidException;
	
}// end interface PreferenceGate
