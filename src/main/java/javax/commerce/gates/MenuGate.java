/*
 * Gate declaring the MENU role and handing out a MenuPermit for a Ticket.
 */
package javax.commerce.gates;

import javax.commerce.beans.Gate;
import javax.commerce.cassette.Ticket;

public interface MenuGate extends Gate {
	// givens
	public final static String MENU_ROLE = "MENU";

	// access methods

        public MenuPermit getMenuPermit(Ticket t);

}
