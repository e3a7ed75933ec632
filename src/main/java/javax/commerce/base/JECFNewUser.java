/*
 * Creates a new user's wallet database: the constructor stores the given details and calls init at
 * once, which has the default Authenticator create the database file from the wallet name and
 * password.
 */
package javax.commerce.base;

import javax.commerce.database.Authenticator;
import javax.commerce.database.Database;

/**
 * A class for creating new users in the JECF.
 */

final class JECFNewUser {

    String database_file;
    String walletName;
    String password;
    String email;
    String emergencyPassphrase;

    JECFNewUser(String walletName,
                String password,
                String email,
                String emergencyPassphrase,
                String database_file) throws Exception {

        this.database_file = database_file;
        this.walletName = walletName;
        this.password = password;
        this.email = email;
        this.emergencyPassphrase = emergencyPassphrase;

        init();
    }

    void init() throws Exception {

        Authenticator aut = Database.getDefaultAuthenticator();

        // Only the wallet name and password reach createDatabase; email and the emergency
        // passphrase stay in fields.
        aut.createDatabase(database_file, null, new Object[] {walletName, password});
    }

}
