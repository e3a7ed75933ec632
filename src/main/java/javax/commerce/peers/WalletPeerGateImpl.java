package javax.commerce.peers;

import javax.commerce.cassette.Role;
import javax.commerce.cassette.RoleMgr;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;
import javax.commerce.gates.BaseGate;
import javax.commerce.gates.WalletPeerGate;
import javax.commerce.gates.WalletPeerPermit;

public class WalletPeerGateImpl extends BaseGate implements WalletPeerGate {
   
   /**
    * This method overrides the base gate method to return all of the interfaces that this gate implements.
    */
   protected Class[] getInterfaces(){
      return interfaces;
   }
   
   private static final Class[] interfaces = {
      WalletPeerGate.class
   };
    /**
     * Role stamped onto every ticket that is handed the peer permit.
     */
    private static Role PEER_ROLE = RoleMgr.getJECFExportedRole("W_OWNER");
    private transient WalletPeerPermit peerPermit;





	/**
	 * Builds the permit once per gate. A ':' path separator selects the Solaris peer; otherwise
	 * the native PC peer is tried. Throwable is caught because a missing native library raises an
	 * Error rather than an Exception.
	 */
	private void makePermits() {
		if (peerPermit!=null) return;
		if (System.getProperty("path.separator").equals(":")) {
			// then we are running Solaris
			peerPermit = new WalletPeerSolaris();
			return;
		}
		try {
			peerPermit = new WalletPeerPC();
			System.out.println("PC real peer is loaded.");
		}
		catch (Throwable e) {
			System.out.println("Error loading PC peer: "+e);
			System.out.println("Default peer is loaded.");
			peerPermit = new WalletPeerDefault();
		}
	}


	/**
	 Method: getWalletPeerPermit
	 Parameters: Ticket ticket
	 Throws: TicketNotValidException
	 Returns: A WalletPeerPermit
	 
	 
	 This method stamps the ticket with the W_OWNER role and gives out the wallet peer permit.
			
	 */
   public WalletPeerPermit getWalletPeerPermit(Ticket ticket) throws TicketNotValidException {
		// Any failure, including in stamping, reaches the caller as a TicketNotValidException
		// carrying the cause's text.
		try{
			makePermits();	
			ticket.stampTicket(PEER_ROLE);
			return peerPermit;
		}
		catch(Exception e){
			e.printStackTrace();
			throw new TicketNotValidException(e.toString());
		}
   }
}
