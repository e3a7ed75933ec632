/*
 * Stands in for the JDK 1.1 internal class sun.security.provider.IdentityDatabase: the persistent
 * system identity scope. JDK 17 makes a system scope only when the security property system.scope
 * names a class; it loads this class by name, and the static initialiser below reads the database
 * and makes it the system scope (IdentityScope.setSystemScope).
 *
 * Where it is kept: the file named by the system property jecf.identitydb, by default
 * ${user.home}/.jcc/identitydb.obj. The file holds this scope as a serialized Java object (its
 * identities, their keys, certificates, trust and information). A missing file gives an empty
 * scope; save() writes the file, making its folder if needed.
 *
 * Identities are found by name and by their current public key (keys may be set after an identity
 * is added). Adding the very identity already held under its name does nothing, because
 * java.security.Identity's constructor adds an identity to its scope and callers may add it again;
 * a different identity under a name already held is refused.
 */
package sun.security.provider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Identity;
import java.security.IdentityScope;
import java.security.KeyManagementException;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

public final class IdentityDatabase extends IdentityScope {
    private static final long serialVersionUID = 4923799573357658384L;

    private Hashtable<String, Identity> identities = new Hashtable<String, Identity>();
    private transient File file;

    static {
        String name = System.getProperty("jecf.identitydb");
        if (name == null)
            name = System.getProperty("user.home") + File.separator + ".jcc" + File.separator
                + "identitydb.obj";
        File f = new File(name);
        IdentityDatabase db = null;
        if (f.exists()) {
            try {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
                try {
                    db = (IdentityDatabase) in.readObject();
                } finally {
                    in.close();
                }
                db.file = f;
            } catch (Exception e) {
                System.err.println("cannot read the identity database " + f + ": " + e);
                db = null;
            }
        }
        if (db == null)
            db = new IdentityDatabase(f);
        IdentityScope.setSystemScope(db);
    }

    private IdentityDatabase(File file) {
        super("identitydb");
        this.file = file;
    }

    /** Writes the whole scope to its file. */
    public synchronized void save() throws IOException {
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null)
            dir.mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try {
            out.writeObject(this);
        } finally {
            out.close();
        }
    }

    public int size() {
        return identities.size();
    }

    public Identity getIdentity(String name) {
        return identities.get(name);
    }

    public synchronized Identity getIdentity(PublicKey key) {
        if (key == null)
            return null;
        for (Enumeration<Identity> e = identities.elements(); e.hasMoreElements(); ) {
            Identity id = e.nextElement();
            PublicKey k = id.getPublicKey();
            if (k != null && k.getFormat().equals(key.getFormat())
                && Arrays.equals(k.getEncoded(), key.getEncoded()))
                return id;
        }
        return null;
    }

    public synchronized void addIdentity(Identity identity) throws KeyManagementException {
        Identity old = identities.get(identity.getName());
        if (old == identity)
            return;
        if (old != null)
            throw new KeyManagementException("an identity named " + identity.getName()
                + " is already in " + getName());
        identities.put(identity.getName(), identity);
    }

    public synchronized void removeIdentity(Identity identity) throws KeyManagementException {
        if (identities.remove(identity.getName()) == null)
            throw new KeyManagementException(identity.getName() + " is not in " + getName());
    }

    public Enumeration<Identity> identities() {
        return identities.elements();
    }
}
