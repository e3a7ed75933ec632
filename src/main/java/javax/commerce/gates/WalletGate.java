package javax.commerce.gates;

import javax.commerce.beans.Gate;
import javax.commerce.cassette.Ticket;

/**
 * Hands out the two wallet permits. WALLET_ADMIN_ROLE has the same value, W_OWNER, as
 * WalletPeerGate.WALLET_PEER_ROLE.
 */
public interface WalletGate extends Gate {

    /**
     * This role represents a user sitting in front of the wallet program
     */
    static final String WALLET_USER_ROLE = "W_USER";

    /**
     * This role represents the wallet owner who has access to admnistrative functions.
     */
    static final String WALLET_ADMIN_ROLE = "W_OWNER";

    /**
     * Gets the WalletAdminPermit associated with the given ticket.
     * @param caller the ticket
     */
    WalletAdminPermit getWalletAdminPermit( Ticket caller);

    /**
     * Gets the WalletUserPermit associated with the given ticket.
     * @param caller the ticket
     */
    WalletUserPermit getWalletUserPermit( Ticket caller);
}
