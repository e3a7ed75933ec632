package javax.commerce.cassette;

import java.security.Certificate;
import java.security.Identity;
import java.util.Date;

import javax.commerce.util.Debug;

import sun.security.x509.X500Name;
import sun.security.x509.X509Cert;

/**
 *  Ticket Class for all Roleholders.<p>
 *
 *  A Ticket is generated when a particular RoleHolder Class is
 *  successfully passed by an Application Class.  The Ticket can be
 *  defined by any arbitraty String that helps identify the user of the
 *  Ticket.
 *
 */
public abstract class Ticket {
 private Role	  theSignedRole;
 private Date	  expires;
 private boolean  isTrustedUser = false;
 private Role	  myRoles[];
 private static final long lifetime = 3600000; // one hour

 /**
  *  Default Constructor for a Ticket Object.<p>
  *
  *  Creates a Ticket, verifying the signature and validity of the Ticket.
  *
  *  @param	thisRole The desired Role.
  */
 public Ticket (String thisRole) {
    // With security mode off, no checks are made; stampTicket also returns early in that mode.
    if (!RoleMgr.getSecurityMode()){
        return;
    }

    // Only the exact class RoleTicket goes on; any other subclass ends with no role and is not
    // trusted.
    if (!getClass ().getName ().equals (
		"javax.commerce.cassette.RoleTicket")) {
	if (Debug.cassettes)
	    Debug.cas("ATTEMPTED SPOOF: INVALID" +
				      " Ticket CLASS = " + getClass ().getName ());
	return;
    }

    if (Debug.cassettes) Debug.cas("Creating ticket for role "+thisRole);

    Identity[] signers = (Identity[]) getClass ().getSigners ();
    // Classes from the bootstrap or system loader are trusted outright, and their signers are not
    // consulted.
    if (getClass ().getClassLoader () == null || getClass ().getClassLoader () == ClassLoader.getSystemClassLoader ()) {    // loaded from the class path
	if (Debug.cassettes) {
		Debug.cas("CLASSPATH PRINCIPAL: VALID TICKET("
						      + thisRole + ") CREATED");
	    }
	isTrustedUser = true;
	return;
    }

    // An unsigned class gets no role, so stampTicket throws for any non-null key.
    if (signers == null || signers.length == 0) {
	theSignedRole = null;
	if (Debug.cassettes)
	    Debug.cas("CASSETTE IS NOT SIGNED:" +
				      " INVALID TICKET(" + thisRole + ") CREATED");
	return;
    }

    // look for a signer certificate whose common name or signer name
    // matches the requested role
    for (int i = 0; i< signers.length; i++) {
	Certificate[] theCertChain;
	theCertChain = signers[i].certificates ();

	// The do/while runs once; the label lets a match leave both the inner for and this block.
	checkCerts:
	do {
	    if ((theCertChain != null) && (theCertChain.length > 0)) {
		for (int j=0; j<theCertChain.length; j++) {
		    String commonName = null;
		    if (theCertChain[j] instanceof sun.security.x509.X509Cert) {
			X500Name me =
			    (X500Name)((sun.security.x509.X509Cert)
				       theCertChain[j]).getPrincipal ();
			try {
			    commonName = me.getCommonName ();
			} catch (Exception e) {
			    commonName = null;
			}
		    }
		    // Matches on the certificate's common name or on the signer's name; the first matching
		    // certificate in the chain is kept.
		    if ((commonName != null && commonName.equals(thisRole)) ||
			signers[i].getName ().equals(thisRole)) {
			// Matched role
			theSignedRole = new X509RoleImpl(thisRole, theCertChain[j]);
			break checkCerts;
		    }
		}
	    }
	    break checkCerts;
	} while (theSignedRole == null);
	// Without a match the next signer is tried; the first match ends the search.
	if (theSignedRole == null) {
	    continue;
	}
	if (Debug.cassettes) {
	    Debug.cas("VALID TICKET(" +
					  thisRole + ") CREATION");
	}
	break;
    }

    if (theSignedRole == null && Debug.cassettes) {
	Debug.cas("INVALID TICKET(" + thisRole + ") " +
				      "CREATION");
    }
 }

 /**
  *  Alternative Constructor for a Ticket Object, based on a Role.
  *
  *  @param	thisRole   The Desired Role
  */
 public Ticket (Role thisRole) {
    // Only the role name is used; the certificates of the given Role are not.
    this (thisRole.getRoleName ());
 }

 static final void debug(String msg) {
	Debug.cas("javax.commerce.cassette.Ticket: " + msg);
 }

 /**
  *  Stamp Ticket to indicate the validity.
  *
  *  @param	key	The role presented by the gate.
  *  @exception  TicketNotValidException  If the role does not match this Ticket.
  */
 public final void stampTicket (Role key)
    throws TicketNotValidException {
    if (!RoleMgr.getSecurityMode()){
        return;
    }

    // A null role is accepted without an exception.
    if (key == null) {	// - everything is null - not a valid cert
	if (Debug.cassettes) {
		Debug.cas("stampTicket(): null role from gate");
		(new Exception("THIS IS INCORRECT - THIS GATE SHOULD " +
			       "USE REAL ROLES!!" +
			       " CHANGE THIS IMMEDIATELY!!")).printStackTrace();
	}
	return;
    }
    else if (isTrustedUser) {
	if (Debug.cassettes)
		Debug.cas("stampTicket(): CLASSPATH PRINCIPAL" +
						  " == TRUSTED");
	return;
    } else if (theSignedRole != null && theSignedRole.equals(key)) {
	if (Debug.cassettes)
		Debug.cas("stampTicket(): ROLE VERIFICATION " +
						  "== TRUSTED");
	// A signed ticket can be stamped only once: clearing the role makes the next stamp throw and
	// getRoleName return null.
	theSignedRole = null;
	return;
    } else {
	if (Debug.cassettes)
		Debug.cas("stampTicket(): INVALID ROLE " +
						  "== NOT TRUSTED");
    }
    throw (new TicketNotValidException ("Invalid Key for Role"));
 }

 /**
  *  Return Role Name from this Ticket.  Do Not make an unqualified
  *   assumption that the ROLE NAME matches any name. <P>
  *
  *   Note - a successful return doesn't imply anything more than the name
  *  is returned // no information about EXPIRED STATUS
  *
  *   @return the name of the role, if any - null if not available
  */
 public final String getRoleName () {
	// Null for unsigned tickets, for classpath-trusted tickets and after a successful stamp.
	String rolename = null;
	if (theSignedRole != null) {
		rolename = theSignedRole.getRoleName ();
	}
	return (rolename);
 }

 /**
  *  Returns the Role
  *
  *  @return the role object, if any - null if not available
  */
 public final Role getRole () {
	 return theSignedRole;
 }
}
