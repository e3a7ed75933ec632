package java.security;

import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;

/**
 * A permit that only hands out the RC2, RC4, RC5, RSA and DES/ ciphers
 * of the COMSEC provider.
 * */
public final class ExportControlledCipherPermit
    implements CipherPermit {

    /**
     * Set only after the ticket is stamped. The constructor throws otherwise, so a built instance
     * always has it true.
     */
    private boolean permitted=false;

    /**
     * Stamps the given Ticket; a ticket that is not valid is refused
     * with a SecurityException.
     */

    public ExportControlledCipherPermit(Ticket ticket) throws SecurityException {
	try {
	  ticket.stampTicket(null);
        } catch (TicketNotValidException e) {
	  throw new SecurityException("Illegal Access!!");
	}
	permitted = true;
    }

    public Cipher getCipher(String algorithm) throws NoSuchAlgorithmException,
						      NoSuchProviderException {
	// The check runs before the lookup, so a refused name never reaches Cipher.getInstance.
	checkCipherAccess(algorithm);
	return Cipher.getInstance(this, algorithm, "COMSEC");
    }

    public KeyGenerator getKeyGenerator(String algorithm) throws 
        NoSuchAlgorithmException, NoSuchProviderException
    
    {
	return KeyGenerator.getInstance(this, algorithm, "COMSEC"); 
    }


    // Refuses access unless the permit was granted and the requested
    // algorithm is one of the allowed ones.
    void checkCipherAccess(String algorithm) throws SecurityException {
	if(!permitted) {
	    throw new SecurityException("ITAR Violation");
	} else {
	    // Prefix test, case-sensitive: "RC4/ECB" and "DES/CBC" pass, while "DES" or "DESede"
	    // without the slash are refused.
	    if((algorithm.startsWith("RC4") ||
		algorithm.startsWith("RC2") ||
		algorithm.startsWith("RC5") ||
		algorithm.startsWith("RSA") ||
		algorithm.startsWith("DES/")) == false) {
		throw new SecurityException("ITAR Violation "
					    +algorithm);
	    }
	}
   }
}
