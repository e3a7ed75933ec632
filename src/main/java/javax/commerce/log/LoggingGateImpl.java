/*
 * Gate that builds one LoggingAdminPermitImpl from its context the first time a permit is asked
 * for and caches it. Each request stamps the caller's ticket with the W_OWNER role exported by
 * RoleMgr and returns the cached permit. A failed build disposes the gate, and the failure reaches
 * the caller as a TicketNotValidException.
 */
package javax.commerce.log;

import javax.commerce.beans.GateNotAvailableException;
import javax.commerce.cassette.Role;
import javax.commerce.cassette.RoleMgr;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;
import javax.commerce.gates.BaseGate;
import javax.commerce.gates.LoggingAdminPermit;
import javax.commerce.gates.LoggingGate;

public class LoggingGateImpl extends BaseGate implements LoggingGate {
	private static Role ADMIN_ROLE = RoleMgr.getJECFExportedRole("W_OWNER");

	private static final Class[] interfaces =
	        new Class[] { LoggingGateImpl.loggingGateClass != null ? LoggingGateImpl.loggingGateClass : (LoggingGateImpl.loggingGateClass = loadClass("javax.commerce.gates.LoggingGate")) };
	
	private transient LoggingAdminPermit logAdminPermit;
	
	protected Class[] getInterfaces() {
	    return interfaces;
	}

	/**
	 * will create any permits needed for this Gate
	 *
	 */
	private void makePermits() throws TicketNotValidException, GateNotAvailableException {
		// Only the first successful call builds the permit; later callers share it, and with it
		// the same cursors and listeners.
		if (logAdminPermit != null) return;
	    boolean ok = false;
	    
	    try {
	    	logAdminPermit = new LoggingAdminPermitImpl(context);
	        ok = true;
	    } catch (Exception exc) {
	    	exc.printStackTrace();
	        throw new GateNotAvailableException(exc.toString());
	    } finally {
	        // ok is still false only when the constructor threw, so the gate is disposed before
	        // the exception propagates.
	        if (!ok) dispose();
	    }
	}
    /**
     *Ticket stamping here.. no need for a Role Check here...
     */
	public LoggingAdminPermit getLoggingAdminPermit(Ticket ticket) throws TicketNotValidException {
		try {
			makePermits();
		 	// The permit is built before the ticket is stamped, so a failed build leaves the
		 	// ticket unstamped.
		 	ticket.stampTicket(ADMIN_ROLE);
	        return logAdminPermit;
		} catch (GateNotAvailableException exc) {
			exc.printStackTrace();
			// An unavailable gate is reported to callers as an invalid ticket.
			throw new TicketNotValidException(exc.toString());
		}
	}
	static Class loggingGateClass;
	
	static Class loadClass(String className) {
		Class c;
		try {
	       c = Class.forName(className);
	       return c;
	   } catch (ClassNotFoundException ex) {
	       throw new NoClassDefFoundError(ex.getMessage());
	   }
	}
}
