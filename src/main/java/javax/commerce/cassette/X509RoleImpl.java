/*
 * A Role backed by an X.509 certificate: its identity is the certificate's public key, and its
 * name is either given explicitly or read from the certificate. Ticket builds one when a signer
 * certificate matches a requested role. stampTicket then compares it with the role a gate
 * presents, and that comparison goes through equals to a byte-by-byte public key check in
 * equalsKey.
 */
package javax.commerce.cassette;

import java.security.Certificate;
import java.security.PublicKey;

import javax.commerce.util.Debug;

import sun.security.x509.X500Name;
import sun.security.x509.X509Cert;

public final class X509RoleImpl implements Role {
 private Certificate[]	   theCertChain;
 private Certificate	   theCert;
 private String            name;

 static final long serialVersionUID = 6941171671074602971L;

 private static String _CLASSNAME_ = "javax.commerce.cassette.X509RoleImpl";

 public X509RoleImpl (String name, Certificate cert) {
    this (name, null, cert);
 }

 public X509RoleImpl (String name, Certificate theCertChain[]) {
    this (name, theCertChain, null);
 }

 public X509RoleImpl (String name, Certificate theCertChain[], Certificate cert)
 {
    // If a chain is given, its last element becomes the certificate whose key and name are used,
    // even when a single certificate is also passed. If neither is given, theCert stays null and
    // getPublicKey returns null.
    if (theCertChain != null && theCertChain.length > 0) {
	this.theCert = theCertChain[theCertChain.length-1];
    } else if (cert != null) {
	this.theCert = cert;
    }
    this.theCertChain = theCertChain;
    this.name = name;
 }

 /**
  * Get the name associated with the Role
  */
 public String getRoleName () {
	if (name != null) return (name);
	else if (theCert != null) {
	    // Falls back from the X.500 common name to the principal's full name when the certificate
	    // is not an X509Cert or its common name cannot be read.
	    String name = null;
	    if (theCert instanceof X509Cert) {
		X500Name me = (X500Name)(((X509Cert) theCert).getPrincipal());
		try {
		    name = me.getCommonName ();
		} catch (Exception e) {
		    name = null;
		}
	    }
	    if (name == null) {
		name=theCert.getPrincipal().getName();
	    }
	    return (name);
	} else {
	    return (null);
	}
    }

 /**
  * Get the Certificate Chain associated with the Role
  */
 public Certificate[] getCertificateChain () {
	return theCertChain;
 }

 public Certificate getCertificate () {
	return theCert;
 }

 /**
  * Get the PublicKey associated with the Role
  */
 public PublicKey getPublicKey () {
	if (theCert != null) {
	    return theCert.getPublicKey();
	}
	return null;
 }

 public boolean equals (PublicKey key) {
	return equalsKey (key);
 }

 public boolean equalsKey (PublicKey key) {

	if ((key != null) && (theCert != null) &&
	    (theCert.getPublicKey () != null)) {

            // Keys in different encoding formats count as unequal before their encoded bytes are
            // compared at all.
            if (!theCert.getPublicKey ().getFormat ().equals (
                 key.getFormat ())) {
                return false;
            }
	    byte thiskey[] = theCert.getPublicKey().getEncoded();
	    byte thatkey[] = key.getEncoded ();

	    if (thiskey == null || thatkey == null ||
		thiskey.length != thatkey.length) {
		return (false);
	    }
	    for (int i = 0; i<thiskey.length; i++) {
		if (thiskey[i] != thatkey[i]) {
		    return (false);
		}
	    }
	    if (Debug.cassettes)
		Debug.cas(_CLASSNAME_+": Returning a match!!");
	    return (true);
	}
	// Reached when the key, the certificate or the certificate's public key is null; a diagnostic
	// line goes to standard output and no match is reported.
	System.out.println("Comparison Public Key = " + key + " theCert = " +
			   theCert + " Cert Key = " +
			   ((theCert == null) ? "null":theCert.getPublicKey().toString()));
	return (false);
 }

 /**
  * Two roles are equal when their public keys match, whatever their role names; any object that is
  * neither a PublicKey nor a Role is unequal.
  */
 public boolean equals (Object o) {
	if (o instanceof PublicKey) {
	    return (equalsKey((PublicKey) o));
	} else if (o instanceof Role) {
	    boolean res = equalsKey(((Role)o).getPublicKey());
	    if (Debug.cassettes)
		Debug.cas ("X509RoleImpl: \"" + getRoleName () +
					   "\".equals(\"" + ((Role)o).getRoleName () +
					   "\") :" + res);
	    return (res);
	} else {
	    return (false);
	}
 }
}
