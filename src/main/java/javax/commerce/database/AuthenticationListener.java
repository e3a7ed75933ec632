package javax.commerce.database;

import javax.commerce.gates.DatabaseGate;

/**
 * Interface implemented when a user of an authenticator wants to
 * hear about authentication UI status.
 */
public interface AuthenticationListener {
    /**
     * Callbacks for the outcome of the authentication UI. Success hands over the DatabaseGate.
     */
    void databaseConstructed(String message);
    void authenticationFailed(String message);
    void authenticationSucceeded(DatabaseGate db);
    void authenticationCanceled();
}
