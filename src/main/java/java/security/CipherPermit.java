package java.security;

/**
 * A permit is a class which allows applications to get
 * references to Cipher and KeyGenerator objects by its own switches.
 */

public interface CipherPermit {

    /**
     * Generate Cipher object
     */

    public Cipher getCipher(String algorithm) throws NoSuchAlgorithmException,
						     NoSuchProviderException;

    /**
     * Return a KeyGenerator Object
     */
     
    public KeyGenerator getKeyGenerator(String algorithm) 
	throws NoSuchProviderException, NoSuchAlgorithmException;

}
