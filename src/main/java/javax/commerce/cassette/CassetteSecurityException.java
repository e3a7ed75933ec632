package javax.commerce.cassette;

/*
 * Thrown by the CassetteSecurityManager when cassette code asks for
 * an operation it may not perform. It is a SecurityException, so it
 * is unchecked.
 */
public class CassetteSecurityException extends SecurityException {

    /**
     * The message goes unchanged to SecurityException, whose getMessage() returns it.
     */
    public CassetteSecurityException(String message) {
        super(message);
    }
}
