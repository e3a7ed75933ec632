package javax.commerce.gates;

import javax.commerce.beans.Gate;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;

/**
 * Only an admin permit is offered here. Note the role value starts with W_, so always compare
 * against the constant.
 */
public interface LoggingGate extends Gate{
	/**
	 * @serial the role for 'logging owner' personnel
	 */
		public final static String LOG_ADMIN_ROLE = "W_OWNER";

	/**
	 * get a LoggingPermit object 
	 *
	 * @param ticket the ticket
	 * @return the logging permit
	 */
		public LoggingAdminPermit getLoggingAdminPermit(Ticket ticket) throws TicketNotValidException;
}
