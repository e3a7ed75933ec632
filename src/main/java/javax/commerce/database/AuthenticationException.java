package javax.commerce.database;

/**
 * Thrown by authenticators when authentication fails.
 */
public class AuthenticationException extends Exception {
    /**
     * Checked, so callers of createDatabase and getConnection must handle it.
     */
    public AuthenticationException(String message) {
        super(message);
    }
    public AuthenticationException() {
        super();
    }
}
