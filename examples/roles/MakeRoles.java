/*
 * Writes the role table /export/roles.ser that cassette/RoleMgr reads: a serialized Hashtable,
 * role name -> X509RoleImpl, built from the certificate of each named identity in the system
 * identity scope (made with JECFSigners; see make-roles.sh). Run by make-roles.sh.
 */
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.security.Certificate;
import java.security.Identity;
import java.security.IdentityScope;
import java.util.Hashtable;

import javax.commerce.cassette.X509RoleImpl;

public class MakeRoles {
	public static void main(String[] args) throws Exception {
		IdentityScope scope = IdentityScope.getSystemScope();
		Hashtable roles = new Hashtable();
		// args[0] is the output file; role names start at args[1].
		for (int i = 1; i < args.length; i++) {
			Identity id = scope.getIdentity(args[i]);
			Certificate[] certs = id.certificates();
			// Only the first certificate is used. An unknown name or an identity with no
			// certificate throws before anything is written.
			roles.put(args[i], new X509RoleImpl(args[i], certs[0]));
		}
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(args[0]));
		out.writeObject(roles);
		out.close();
	}
}
