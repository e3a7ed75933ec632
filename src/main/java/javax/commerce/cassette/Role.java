package javax.commerce.cassette;

import java.io.Serializable;
import java.security.PublicKey;

/**
 * Named role with a public key. equals(PublicKey) overloads Object.equals rather than overriding
 * it, so collections do not use it.
 */
public interface  Role extends Serializable {

    /**
     * Get the String name of this Role
     * @return the name of this Role
     */
    public String getRoleName();

    /**
     * Get the PublicKey for this Role.
     * @return The PublicKey object associated with this Role.
     */
    public PublicKey getPublicKey();

    /**
     * Check if a PublicKey equals the object encapsulated by this Role.
     * @return true or false
     */
    public boolean equals(PublicKey pk);

} // Role
