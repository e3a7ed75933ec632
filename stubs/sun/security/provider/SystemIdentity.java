/*
 * Stands in for the JDK 1.1 internal class sun.security.provider.SystemIdentity: an identity of the
 * system identity scope (IdentityDatabase) that is trusted or not. It is made untrusted. Made with
 * a scope, it is added to that scope by java.security.Identity's constructor.
 */
package sun.security.provider;

import java.security.Identity;
import java.security.IdentityScope;
import java.security.KeyManagementException;

public class SystemIdentity extends Identity {
    private static final long serialVersionUID = 9060648952088498478L;

    private boolean trusted = false;

    public SystemIdentity(String name, IdentityScope scope) throws KeyManagementException {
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
