/*
 * Gate declaring the OPER role and handing out an OperationPermit for a Ticket.
 */
package javax.commerce.gates;

import javax.commerce.beans.Gate;
import javax.commerce.cassette.Ticket;

public interface OperationGate extends Gate{
	// givens
	public final static String OPERATION_ROLE = "OPER";

	// access methods
	public OperationPermit getOperationPermit(Ticket t);
}
