package javax.commerce.gates;

import javax.commerce.beans.Gate;
import javax.commerce.cassette.Ticket;

public interface ServiceGate extends Gate {

    /**
     * Gets the servicePermit associated with the given ticket.
     * @param ticket the ticket
     * @return the ServicePermit or null if the ticket does not have a service role
     */
    ServicePermit getServicePermit( Ticket ticket );

    /**
     * Role a ticket must carry for getServicePermit to return a permit rather than null.
     */
    static final String SERVICE_ROLE = "SERVICE";
}
