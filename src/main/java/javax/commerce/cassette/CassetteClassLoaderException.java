package javax.commerce.cassette;

/*
 * Base Class for classloader exceptions.
 */
class CassetteClassLoaderException extends Exception {

    /*
     * Construct an exception without any message.
     */
    public CassetteClassLoaderException() {
        // Checked exception; callers must declare or catch it.
        super();
    }

    /*
     * Construct an exception with a message.
     */
    public CassetteClassLoaderException(String message) {
        super(message);
    }
}
