package javax.commerce.cassette;

import java.io.Serializable;
import java.security.PublicKey;
import java.util.Arrays;

import javax.commerce.util.Debug;

import sun.security.x509.X509Key;

/*
 * Simple implementation of a Role.
 *
 * Equality of roles is decided by their public keys.
 */
public
class SimpleRoleImpl implements Role, Serializable {

    private X509Key               x509key;
    private PublicKey             pk;
    private byte []               encodedKey;
    private String                keyFormat;
    private String                name;

    // Class name used in debug messages.
    private static String         _CLASSNAME_ = "SimpleRoleImpl";


    //	public interface

    /*
     * Construct a SimpleRole object with the given name and public key
     *
     * @param roleName		role name
     * @param pk				a PublicKey
     */
    public
    SimpleRoleImpl(String roleName, PublicKey pk) {

        // A null role name throws NullPointerException here.
        this.name = new String(roleName);
        this.pk = pk;
        this.x509key = x509key;
        
        if (pk != null) {
            // Recorded so getPublicKey can later detect a change in the key's encoding or format.
            encodedKey = pk.getEncoded();
            keyFormat = pk.getFormat();
        }
    }



    /*
     * Get role name.
     */
    public
    String getRoleName() {
        return new String(name);
    }



    /*
     * Get public key. Returns null if the key no longer matches the
     * encoding and format recorded at construction.
     */
    public
    PublicKey getPublicKey() {
        // The X509 key is only logged, never returned.
        if (x509key != null && Debug.cassettes)
            Debug.cas(_CLASSNAME_ + ": X509Key is not null");

        if (pk != null) {
            if (!Arrays.equals(pk.getEncoded(), this.encodedKey) || 
                !pk.getFormat().equals(keyFormat))
                    return null;
        }

        return this.pk;
    }


    
    /*
     * Check for equality of the key only.  This is useful for certain Role
     * implementations.
     */
    public
    boolean equalsKey(PublicKey rpk) {

        // A null key on either side never matches, even when both are null.
        if (rpk == null || this.pk == null)
            return false;

        if (Debug.cassettes) {
            Debug.cas(_CLASSNAME_ +
                                 ": RPK format: " +
                                  rpk.getFormat());
        }

        byte [] encoded1 = rpk.getEncoded();
        byte [] encoded2 = this.pk.getEncoded();

        // Comparing lengths first keeps the byte loop below in bounds.
        if (encoded1.length != encoded2.length) {
            if (Debug.cassettes) 
                Debug.cas(_CLASSNAME_ + ": Returning false because publickeys dont match at " + Math.min(encoded1.length, encoded2.length));
            return false;
        }

        for (int i = 0; i < encoded1.length; i++) {
            if (encoded1[i] != encoded2[i]) {
                if (Debug.cassettes) 
                    Debug.cas(_CLASSNAME_ + ": Returning false because publickeys dont match at " + i);
                return false;
            }
        }

        // Identical bytes with different format names still count as different keys.
        if (!this.pk.getFormat().equals(rpk.getFormat())) {
            if (Debug.cassettes)
                Debug.cas(_CLASSNAME_ + ": Returning false because publickeys have different formats");
            return false;
        }

        if (Debug.cassettes) {
            Debug.cas(_CLASSNAME_ +
                                 ": Public Key: " +
                                 pk);
            Debug.cas(_CLASSNAME_ +
                                 ": Format: " +
                                 pk.getFormat());
        }

        return true;
    }


    /*
     * Checks if this role's key equals the given public key.
     *
     */
    public
    boolean equals(PublicKey rpk) {

        return equalsKey(rpk);
    }


    /*
     * Checks if this role equals a Role or a PublicKey, by key.
     *
     */
    public
    boolean equals(Object obj) {
        // A Role is compared only by its key, so roles with different names but the same key are
        // equal. A Role whose key is null is never equal.
        if (obj instanceof PublicKey)
            return equalsKey((PublicKey)obj);

        if (!(obj instanceof Role))
            return false;

        PublicKey rpk = ((Role)obj).getPublicKey();

        return equalsKey(rpk);
    }
}
