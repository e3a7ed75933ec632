/*
 * Declares a gate that hands a caller's ticket a WalletPeerPermit, rejecting invalid tickets.
 */
package javax.commerce.gates;

import javax.commerce.beans.Gate;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;

/**
 * public interface of a PeerGate for wallets. 
 */

public interface WalletPeerGate extends Gate {

    /**
     * Same role string as WalletGate.WALLET_ADMIN_ROLE.
     */
    static final String WALLET_PEER_ROLE = "W_OWNER";

    public WalletPeerPermit getWalletPeerPermit( Ticket credentials) throws TicketNotValidException;
}
