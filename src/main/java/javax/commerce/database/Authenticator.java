package javax.commerce.database;

import java.awt.Component;
import java.io.IOException;
import java.io.Serializable;

import javax.commerce.gates.DatabaseGate;

/**
 * An Authenticator is a pluggable package for requesting, storing and
 * retrieving challenges and responses to those challenges.
 */
public interface Authenticator extends Serializable {
    /**
     * Returns a UI component that allows a user to access the database
     * (via this authenticator).
     */
    public Component getNewDatabaseUI(AuthenticationListener listener);
    /**
     * Returns a UI component that allows a user to authenticate himself
     * for his database.
     */
    public Component getAuthenticationUI(String databaseName, AuthenticationListener listener) throws IOException;
    /**
     * Creates a new database using the given challenges and responses.
     * Challenges are chosen by the user but are not protected.  responses
     * are protected.
     */
    public void createDatabase(String databaseName, Object[] challenges, 
                               Object[] responses)
        throws IOException, AuthenticationException;
    /**
     * Retrieves a set of challenges for the user to respond to.
     */
    public Object[] getChallenges(String databaseName) throws IOException;
    /**
     * Returns a database communication endpoint as the result of a successful
     * authentication.
     */
    public DatabaseGate getConnection(Object[] responses) throws AuthenticationException, IOException;
}
