/*
 * Stands in for the JDK 1.1 internal class sun.security.provider.SystemSigner: a signer (an identity
 * with a private key) of the system identity scope (IdentityDatabase) that is trusted or not. It is
 * made untrusted. Made with a scope, it is added to that scope by java.security.Identity's
 * constructor; made with a name only, it belongs to no scope.
 */
package sun.security.provider;

import java.security.IdentityScope;
import java.security.KeyManagementException;
import java.security.Signer;

public class SystemSigner extends Signer {
    private static final long serialVersionUID = -2127743304301557711L;

    private boolean trusted = false;

    public SystemSigner(String name) {
        super(name);
    }

    public SystemSigner(String name, IdentityScope scope) throws KeyManagementException {
        super(name, scope);
    }

    public boolean isTrusted() {
        return trusted;
    }

    public void setTrusted(boolean trusted) {
        this.trusted = trusted;
    }

    public String toString(boolean detailed) {
        return super.toString(detailed) + (trusted ? "\n\ttrusted" : "\n\tnot trusted");
    }
}
