/*
 * Gate for cassettes that declares three role names and trades a Ticket for either a user or an
 * admin permit.
 */
package javax.commerce.gates;

import javax.commerce.beans.Gate;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;

public interface CassetteGate extends Gate {
    public static final String CASSETTE_ROLE = "CASSETTE";
    public static final String CASSETTE_USER_ROLE = "C_USER";
    public static final String CASSETTE_ADMIN_ROLE = "C_ADMIN";
    /**
     * Both accessors may throw TicketNotValidException instead of returning a permit.
     */
    public CassetteUserPermit getCassetteUserPermit (Ticket t) throws TicketNotValidException;
    public CassetteAdminPermit getCassetteAdminPermit(Ticket t) throws TicketNotValidException;
}
