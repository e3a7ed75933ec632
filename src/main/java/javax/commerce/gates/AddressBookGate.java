package javax.commerce.gates;

import javax.commerce.beans.Gate;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;

/**
 * A ticket is exchanged for a user or an admin permit. TicketNotValidException is thrown when the
 * ticket is refused.
 */
public interface AddressBookGate extends Gate {
	/**
	 * a role for an AddressUser
	 */
		public final static String ADDRESS_USER_ROLE = "A_USER";
	/**
	 * a role for an AddressAdmin
	 */
		public final static String ADDRESS_ADMIN_ROLE = "A_ADMIN";

	 /**
	 * get an AddressUser Permit
	 *
	 * @param ticket the ticket
	 * @return an AddressUserPermit
	 */
        AddressUserPermit getAddressUserPermit(Ticket ticket) throws TicketNotValidException;

	 /**
	 * get an AddressAdmin Permit
	 *
	 * @param ticket -- Ticket object for this gate identifying
	 *	user and roles
	 * @return and AddressBookAdminPermit object enabling the
	 * user's rights
	 */
        AddressAdminPermit getAddressAdminPermit(Ticket ticket)
		throws TicketNotValidException;

	}// end interface AddressBookGate
