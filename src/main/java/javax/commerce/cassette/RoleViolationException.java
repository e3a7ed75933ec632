package javax.commerce.cassette;

/**
 * Thrown by RoleMgr when a required role is missing or not signed for.
 */
public
class RoleViolationException extends Exception {

    /**
     * Creates a new RoleViolationException with no detail message.
     */
    public RoleViolationException() {
    }

    /**
     * Creates a new RoleViolationException with the specified detail message.
     * @param s the detail message.
     */
    public RoleViolationException(String s) {
    super(s);
    }
}
