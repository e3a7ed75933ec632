/*
 * Manages the identities, signers, keys and certificates held in an IdentityScope from a command
 * line, and can also generate key pairs, X.509 certificates and signed JAR files. run strips a
 * leading dash from the first argument and dispatches on its first letter to a *Cmd method. Each
 * *Cmd method checks its arguments, calls a worker method that returns a boolean, and on success
 * calls save, which persists the scope if it is an IdentityDatabase and then prints a closing
 * message through exit. All commands share the scope, the out and err streams and the quitOnError
 * flag, and setScope must be called before any command because every command dereferences scope.
 * Errors go through error, which ends the JVM with status 1 when quitOnError is set and otherwise
 * returns false, so workers can write "return error(...)".
 */
package sun.security.provider;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.Certificate;
import java.security.Identity;
import java.security.IdentityScope;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.Signer;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import sun.security.pkcs.ContentInfo;
import sun.security.pkcs.PKCS7;
import sun.security.pkcs.PKCS8Key;
import sun.security.pkcs.SignerInfo;
import sun.security.util.BigInt;
import sun.security.util.DerValue;
import sun.security.x509.AlgorithmId;
import sun.security.x509.CertException;
import sun.security.x509.X500Name;
import sun.security.x509.X509Cert;
import sun.security.x509.X509Key;
import sun.tools.jar.Manifest;
import sun.tools.jar.SignatureFile;

public class
JECFSigners {

    /**
     * Target name for checkSecurityAccess, which most methods call first; when a security manager
     * is installed, a caller without the matching SecurityPermission gets a SecurityException
     * before any work is done.
     */
    public final static String ACCESS = "JECFSigners";
    private boolean debug = false;
    /**
     * When true, error and internalError end the JVM with status 1 and exit ends it with status 0;
     * main sets it, so a command-line run stops at the first reported error or right after a
     * successful save.
     */
    private boolean quitOnError = false;
    String program;
    /**
     * Usage text, built on the first call to usage() and reused after that.
     */
    String usage;
    /**
     * Normal output, prompts and usage text go to out; error messages and debug stack traces go to
     * err.
     */
    PrintStream out;
    PrintStream err;
    InputStream in;
    /**
     * protected for subclassing.
     */
    protected IdentityScope scope;

    /**
     * The access check runs before any field is assigned, so a denied caller gets a
     * SecurityException and no usable object.
     */
    public
    JECFSigners(PrintStream out, PrintStream err, InputStream in,
        String program, boolean quitOnError) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        this.out = out;
        this.err = err;
        this.program = program;
        this.quitOnError = quitOnError;
    }

    /**
     * Set the database to use.
     */
    protected void
    setScope(IdentityScope scope) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        this.scope = scope;
    }

    /**
     * args[0] is the option with its dash already removed by run: "li <name>" shows one identity
     * in detail, "l" lists every identity briefly and "ld" lists every identity in detail; for
     * example {"ld"} leads to list(true).
     */
    void listCmd(String[] args) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        String listopt = args[0];
        if (listopt.equals("li")) {
            if (args.length != 2) {
                listUsage();
                return;
            }
            // A missing name is reported here rather than passing null on to list(Identity).
            Identity id = scope.getIdentity(args[1]);
            if (id == null) {
                error("No such identity: " +	args[1] + " in scope " + scope);
                return;
            }
            list(id);
        } else if (listopt.equals("l") || listopt.equals("ld")) {
            if (args.length != 1)
                listUsage();
            list(listopt.equals("ld"));
        } else {
            listUsage();
            return;
        }
    }

    /**
     * Prints the legal forms to out before reporting the error, because error may end the JVM and
     * nothing after it would run.
     */
    void listUsage() {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        String strError = "legal options for list:\n" +
            "\tno argument \tlist all identities in succint form.\n" +
            "\ti <identity>\tlist an identity in detail.\n" +
            "\td\t\tdetail: list all identities in detail.";
        out.println(strError);
        error("illegal arguments to list");
    }

    /**
     * Lists all the identities in the database.
     * @param detailed if true, lists every identity in detail.
     */
    public boolean
    list(boolean detailed) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        out.println();
        out.println("Scope: " + scope);

        for (Enumeration e = scope.identities(); e.hasMoreElements(); ) {
            Identity id = (Identity)e.nextElement();
            out.println();
            out.println(id.toString(detailed));
        }
        return true;
    }

    /**
     * Prints one identity's name, followed by its detailed toString form.
     */
    public void
    list(Identity id) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        out.println("Identity: " + id.getName());
        out.println(id.toString(true));
    }

    /**
     * Creates a new identity.
     */
    void createCmd(String[] args) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        boolean success = false;
        String createopt = args[0];
        boolean trusted = false;
        int nargs = args.length;
	boolean identityc = createopt.equalsIgnoreCase("c");
	boolean signerc = createopt.equalsIgnoreCase("cs");
        boolean cargsok = nargs == 2 || nargs == 3;

        if (nargs == 3) {
            // Boolean(String) yields true only for "true" in any letter case, so any other text,
            // "yes" for example, leaves the identity untrusted.
            trusted = (new Boolean(args[2])).booleanValue();
        }
        if (cargsok && identityc) {
            success = createIdentity(args[1], trusted);
        } else if (cargsok && signerc) {
            success = createSigner(args[1], trusted);
        } else {
            String strError;

            strError = "legal options for create:\n" +
                "\tno arguments\t<name> {trusted}\tcreate a new identity.\n" +
                "\ts\t\t<name> {trusted}\tcreate a new signer.\n";
            out.println(strError);
            error("illegal arguments to create");
        }
        if (success) {
	    // The identity is looked up again so that the message shows the stored object; save then
	    // persists the scope and prints this message through exit.
	    String msg = "Created identity " + scope.getIdentity(args[1]);
            save(scope, msg);
        }
    }

    /**
     * Creates a new identity and adds it to the database.
     */
    public boolean
    createIdentity(String name, boolean trusted) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        try {
            SystemIdentity id = new SystemIdentity(name, scope);
            // Trust is set only after the identity is in the scope, so if addIdentity throws, for
            // example because the name is already in use, nothing further happens.
            scope.addIdentity(id);
            id.setTrusted(trusted);
        } catch (KeyManagementException e) {
            return error("An error occured trying to add " + name
                + " to " + scope, e);
        } catch (InvalidParameterException e) {
            return error("Invalid parameter trying to add " + name
                + " to " + scope, e);
        }
	return true;
    }

    /**
     * Creates a new signer.
     */
    public boolean
    createSigner(String name, boolean trusted) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        try {
            if (scope.getIdentity(name) != null) {
                String strError;
		strError = "Name conflict. Please remove the identity named "
		    + name + " before adding a new identity with that name.";
                return error(strError);
            }
            SystemSigner id = new SystemSigner(name, scope);
            scope.addIdentity(id);
            id.setTrusted(trusted);
        } catch (KeyManagementException e) {
            return error("An error occured trying to add " + name
                + " to " + scope, e);
        }
	return true;
    }

    /**
     * Takes exactly one name, "r <name>". success is false on every error path because error
     * returns false or ends the JVM, so the database is saved only after a successful removal.
     */
    protected void
    removeCmd(String[] args) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        boolean success = false;
        String name = "";
	int nargs = 0;

        if (args.length == 2) {
	    name = args[1];
	    if (scope.getIdentity(name) == null) {
		success = error("No one named " + name + " in the system.");
	    } else {
		success = remove(name);
	    }
        } else {
            String strError;

	    strError = "legal options for remove:\n" +
		"\tno arguments\t<name>\tthe"
			+ " name of the identity to remove\n";
            out.println(strError);
            success = error("illegal arguments to remove");
        }
	if (success) {
	    String okmsg = "Removed " + name + ".";
	    save(scope, okmsg);
	}
    }

    /**
     * The lookup happens before removeIdentity, which needs the Identity object; a
     * KeyManagementException from the scope is reported as an internal error and yields false.
     */
    public boolean
    remove(String name) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        try {
            Identity id = scope.getIdentity(name);
            if (id == null)
                return error(name + " not found in database.");
            scope.removeIdentity(id);
        } catch (KeyManagementException e) {
            return internalError("remove " + name);
        }
	return true;
    }

    protected void
    exportCmd(String[] args) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        boolean success = false;
        String msg = "";
        String exportopt = args[0];
        int nargs = args.length;

        if (nargs < 3 || nargs > 4) {
            exportUsageError();
            return;
        }

        String id = args[1];
        if (exportopt.equals("ek")) {
            File pubFile = new File(args[2]);
            File privFile = null;
            if (args.length == 4) {
                privFile = new File(args[3]);
            }
            success = exportKeys(id, pubFile, privFile);
	    msg = "Public key exported to " + pubFile + ".";

            if (privFile != null) {
		msg += "\nPrivate key exported to " + privFile + ".";
            }
        } else if (exportopt.equals("ec")) {
            if (nargs != 4) { exportUsageError(); return; }
            // A non-numeric certificate number throws NumberFormatException out of this method.
            int certNum = Integer.parseInt(args[2]);
            File certFile = new File(args[3]);
            success = exportCert(id, certNum, certFile);
	    msg = "Certificate " + certNum + " exported to " + certFile + ".";
        } else {
            exportUsageError();
	    return;
        }
	if (success) save(scope, msg);
    }

    /**
     * Export public/private keys to a file
     * @param id the identity for which to export.
     * @param pubFile the public key file.
     * @param privFile the private key file.
     */
    boolean
    exportKeys(String id, File pubFile, File privFile) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        try {
            Identity ident = scope.getIdentity(id);
            if (ident == null)
                return error("There are no identities named " + id + " "+
                    "in the system.");
            /* write public key */
            if (ident instanceof Identity) {
                Key k = ident.getPublicKey();
                if (k == null)
                    return error("identity " + id + " does not have a public key.");
                FileOutputStream fos = new FileOutputStream(pubFile);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                bos.write(k.getEncoded());
                bos.flush();
                fos.close();
            }

            /* write private key */
            if (ident instanceof Signer &&  privFile != null) {
                Signer s = (Signer)ident;
                FileOutputStream pkfos = new FileOutputStream(privFile);
                BufferedOutputStream pkbos = new BufferedOutputStream(pkfos);
                Key pk = s.getPrivateKey();
                if (pk == null)
                    return error("signer " + id + " does not have a private key.");
                pkbos.write(pk.getEncoded());
                pkbos.flush();
                pkfos.close();
            }
        } catch (IOException ie) {
            return error("Error: io error", ie);
        }
        return true;
    }

    /**
     * Export a certificate to a file
     * @param id the identity for which to export
     * @param certNum the 1-based number of the certificate.
     * @param file the file to write the certificate to.
     */
    boolean
    exportCert(String id, int certNum, File file) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        try {
            Identity ident = scope.getIdentity(id);
            if (ident == null)
                return error("There are no identities named " + id + " "+
                    "in the system.");
            Certificate[] certs = ident.certificates();
            if (certs.length < certNum)
                return error("identity " + id + 
		    " does not have a cert " + certNum + ".");
			     
            Certificate cert = certs[certNum - 1];
            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            cert.encode(bos);
	    bos.flush();
	    fos.close();
	} catch (IOException ie) {
	    return error("Error: io error", ie);
	} catch (KeyException ke) {
            return error("Key exception: invalid key", ke);
        }
        return true;
    }

    private boolean
    exportUsageError() {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        String strError =
            "legal options for export "
		+ "(<id> is the identity for which the import is done.)\n" +
            "\tk\t<id> <pub> {priv}\t\texport a public key,\n" +
            "\t\t (and optionally a private key) to a file.\n" +
            "\tc\t<id> <certnum> <certFile>\texport a cert to a  files.\n";
        out.println(strError);
        return error("illegal arguments to export.");
    }

    protected void
    importCmd(String[] args) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        boolean status = false;
	int ncerts = 0;
        String msg = "";
        String importopt = args[0];
        int nargs = args.length;

        if (nargs < 2 || nargs > 4) { importUsageError(); return; }
        String id = args[1];
        String file1 = "";
        if (nargs > 2)
            file1 = args[2];
        if (importopt.equals("ic")) {
            status = importCertificate(id, file1);
	    msg = "Imported certificate from " + file1 + " for " + id + ".";
        } else if (importopt.equals("ik")) {
            status = importPublicKey(id, file1);
	    msg = "Set public key from " + file1 + " for " + id + ".";
        } else if (importopt.equals("ikp") && nargs == 4) {
            String file2 = args[3];
            status = setKeyPair(id, file1, file2);
	    msg = "Set public key from " + file1 + " for " + id + ".";
	    msg += "\nSet private key from " + args[3] + " for " + id + ".";
        } else if (importopt.equals("ii") && nargs == 2) {
            status = setInfo(id);
	    msg = "Set information for " + id;
        } else {
            status = importUsageError();
	    return;
        }
	if (status)
	    save(scope, msg);
    }

    private boolean
    importUsageError() {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        String strError =
            "legal options for import "
		+ "(<id> is the identity for which the import is done.)\n" +
            "\tk\t<id> <pub>\t\timport a public key from a file.\n" +
	    "\tkp\t<id> <pub> <priv>\timport a key pair from two "
		+ "files.\n" +
	    "\tc\t<id> <cert>\t\timport a certificate from a file.\n";
        out.println(strError);
        return error("illegal arguments to import.");
    }

    /**
     * Sets the information for a particular identity.
     */
    private boolean
    setInfo(String name) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        Identity id = scope.getIdentity(name);
        if (id == null)
            return error("There are no identities named " + name + " "+
                    "in the system.");
        out.println("Please enter the info for this identity.");
        out.println("[End with ctrl-D on Unix and ctrl-Z "
		+ "on Win32]");
        try {
            String info = "";
            String line = "";
            // Reads System.in directly, and readLine strips each line terminator before the text
            // is added.
            DataInputStream dis = new DataInputStream(System.in);
            while ((line = dis.readLine()) != null) {
                info += "\n" + line;
            }
            id.setInfo(info);
        } catch (IOException ie) {
            debug(ie);
            return error("IOException importing information.");
        }
	return true;
    }

    /**
     * Reads the entire file into a buffer sized by available(), which for a local file stream is
     * the remaining length, and parses it as an X509Cert. The certificate is parsed before the
     * identity is looked up, so a bad file is reported even when the name is unknown.
     */
    public boolean
    importCertificate(String id, String file) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        Certificate cert = null;
        DataInputStream dis = null;

        try {
            File certFile = new File(file);
            if (!certFile.exists())
                return error("File " + file + "  not found.");
            FileInputStream certStr = new FileInputStream(certFile);
            dis = new DataInputStream(certStr);
            int len = dis.available();
            byte[] dat = new byte[len];
            dis.readFully(dat);
            cert = new X509Cert(dat);

            Identity id2 = scope.getIdentity(id);
            if (id2 == null)
                return error(id + " not found in the system.");
            importCertificate(id2, cert);
        } catch (IOException ie) {
            return error("Error: io error", ie);
        } catch (KeyManagementException ke) {
            return error("key management exception: " + ke.getMessage(), ke);
        } catch (CertException ce) {
            return error("invalid cert: " + file, ce);
        }
        return true;
    }

    /**
     * Inserts a certificates into the IdentityScope.
     * @param id the identity for which the cert. is being imported.
     * @param cert the certificate to import.
     */
    boolean
    importCertificate(Identity id, Certificate cert)
        throws KeyManagementException {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);

        PublicKey certKey = cert.getPublicKey();
        PublicKey idKey = id.getPublicKey();
        if (idKey == null) {
            id.setPublicKey(certKey);
        } else if (!idKey.equals(certKey)) {
            return error("Certificate key does not match " +
                "identity key.");
        }
        id.addCertificate(cert);
	return true;
    }

    /**
     * Imports a public key from a file.
     * @param id the identity.
     * @param fileName the filename of the public key file.
     */
    boolean
    importPublicKey(String id, String fileName) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);

        try {
            Identity ident;
            DataInputStream dis;
            ident = scope.getIdentity(id);
            if (ident == null)
                return error(id + " not found in database.");

            File certFile = new File(fileName);
            if (!certFile.exists())
                return error("File " + fileName + " not found.");
            FileInputStream fis = new FileInputStream(certFile);
            dis = new DataInputStream(fis);
            int len = dis.available();
            byte[] dat = new byte[len];
            dis.readFully(dat);
            X509Key publicKey = (X509Key) X509Key.parse(new DerValue(dat));
            PublicKey prevKey = ident.getPublicKey();
            /*
             * A different key invalidates the existing certificates.
             */
            if ((prevKey != null) &&
                !(publicKey.equals(prevKey))) {
                message(ident + " already has a public key." +
                    "\nClearing any exisiting certificates...\n"
                    );
                // The loop walks an array returned by certificates(), not the identity's own
                // collection, while removeCertificate changes that collection.
                Certificate[] certs  = ident.certificates();
                int len_ = certs.length;
                for (int i =0; i < len_; i++) {
                    ident.removeCertificate(certs[i]);
                }
            }
            ident.setPublicKey(publicKey);
        } catch (IOException ie) {
            return error("Error: io error", ie);
        } catch (KeyException ke) {
            return error("Key exception: invalid key", ke);
        }
	return true;
    }

    /**
     * Sets a key pair within a signer from two files.
     * @param publicFile the file that holds the public key.
     * @param privFile the file that holds the private key.
     */

    boolean
    setKeyPair(String signer, String publicFile, String privFile) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        try {
            File pubFile = new File(publicFile);
            File privateFile = new File(privFile);
            if (!pubFile.exists())
                return error("File " + pubFile + " not found.");
            if (!privateFile.exists())
                return error("File " + privateFile + " not found.");
            FileInputStream pubStr = new FileInputStream(pubFile);
            DataInputStream pubDs = new DataInputStream(pubStr);
            int len = pubDs.available();
            byte[] pubDat = new byte[len];
            pubDs.readFully(pubDat);
            // Each input stream is closed once its bytes are read, before the next file is opened.
            pubStr.close();
            X509Key pub = (X509Key) X509Key.parse(new DerValue(pubDat));
            FileInputStream privStr = new FileInputStream(privateFile);
            DataInputStream privDs = new DataInputStream(privStr);
            len = privDs.available();
            byte[] privDat = new byte[len];
            privDs.readFully(privDat);
            privStr.close();
            PKCS8Key priv = (PKCS8Key) PKCS8Key.parseKey(privDat);
            return setKeyPair(signer, new KeyPair(pub, priv));
        } catch (IOException e) {
            return error("Error: io error", e);
        }
    }

    /**
     * Sets the key pair within a signer.
     * @param keyPair the key pair to give the signer.
     */
    boolean
    setKeyPair(String signer, KeyPair keyPair) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        try {
	    Signer s = (Signer)scope.getIdentity(signer);
            if (s == null)
                return error("Signer " + signer + " not found in system.");
            s.setKeyPair(keyPair);
        } catch (InvalidParameterException ipe) {
            return error("Internal error!", ipe);
        } catch (KeyException ke) {
            return error("Key exception: invalid key", ke);
	}
	return true;
    }

    /**
     * Only an IdentityDatabase can be written out; any other scope just gets a notice. exit(msg)
     * runs in both cases, but when quitOnError is set and the save fails, error ends the JVM with
     * status 1 before msg is printed.
     */
    private void
    save(IdentityScope id, String msg) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        if (id instanceof IdentityDatabase) {
            try {
                ((IdentityDatabase) id).save();
            } catch (IOException e) {
                error("IOException trying to save the database.", e);
            }
        } else {
            out.println("Cannot save the database: not a SUN database.");
        }
	exit(msg);
    }

    /**
     * Same as save(IdentityScope, String), with a generic success message.
     */
    private void
    save(IdentityScope id) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
	save(id, "Operation succesful.");
    }


    /**
     * Generates a key pair, a certificate or a JAR signature.
     */
    private void
    generateCmd(String[] args) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
	boolean success = false;
	String msg = "";
        String generateopt = args[0];
        int nargs = args.length;
	Properties p = new Properties();
	File directiveFile = null;

	if (nargs == 2 || nargs == 3) {
	    directiveFile = new File(args[1]);
	    try {
	      // A missing or unreadable directive file is reported; when quitOnError is false, the
	      // command goes on with an empty or partly loaded property set.
	      p.load(new FileInputStream(directiveFile));
	    } catch (FileNotFoundException fnfe) {
		error("directive file " + directiveFile + " not found.");
	    } catch (IOException ie) {
		error("IOException loading directive file " +
		      directiveFile);
	    }
	}
        if (generateopt.equals("gk")) {
	    if (nargs == 2) {
                success = generateKeyPair(p);
            } else if (nargs < 7 && nargs > 3) {
		p.put("signer.name", args[1]);
		p.put("algorithm", args[2]);
		p.put("strength", args[3]);
                if (nargs > 4) {
		    p.put("pub", args[4]);
                }
                if (nargs > 5) {
		    p.put("priv", args[5]);
                }
                success = generateKeyPair(p);
            }
            /* Set up successful save message */
	    msg = "Generated " + p.get("algorithm") +
		" keys for " + p.get("signer.name") +
		" (strength: " + p.get("strength") + ").";
	    String pubString = p.getProperty("pub");
	    String privString = p.getProperty("priv");
	    if (pubString != null)
		msg += "\nSaved public key to " + pubString + ".";
	    if (privString != null)
		msg += "\nSaved private key to " + privString + ".";

        } else if (generateopt.equals("gc")) { /* generate a certificate */
            if (nargs != 2)
		usageError("generate certificate only takes one " + 
		    "argument, the directive file.");
	    else {
		success = generateCertificate(p);
		msg = "Generated certificate from directive file " +
		    directiveFile + ".";
	    }
        } else if (generateopt.equals("gs")) {
	    try {
		if (args.length != 3) {
		    usageError("wrong number of arguments. "
			       + "gs takes 2 arguments: the "
			       + "directive and jar file.");
		} else {
		    File jarFile = new File(args[2]);
		    if (!jarFile.exists())
			error("JAR file " + jarFile + " not found.");
		    success = signJar(p, jarFile);
		    msg = "Signed JAR file " + jarFile + " using directive file "
			+ directiveFile+ ".";
		}
	    } catch (java.lang.Exception e) {
		error("error generating signature: " + e.getMessage(), e);
	    }
	} else {
	    generateUsageError();
	    return;
	}

	if (success) {
	    save(scope, msg);
	}
    }

    /**
     * Error while parsing arguments for generation;
     * show usage and messages.
     */
    private boolean
    generateUsageError() {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        String strError;
        strError = "legal options for generate:\n" +
            "\tk\t<id> <alg> <mod>\t\tgenerate a key pair.\n" +
            "\tc\t<certdir> \tgenerate a certificate.\n" +
            "\ts\t<sigdir> < file>\t\tgenerate a signature.\n";
        out.println(strError);
        return error("illegal arguments to generate.");
    }

    /**
     * Generates a certificate based on a directive file.
     * @param p the properties of the directive file.
     */
    boolean
    generateCertificate(Properties p) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
	String issuerName;
	String subjName;
        X509Cert newCert = null;
        X509Cert signerCert = null;
        Signer signer = null;
        String DSA = "DSA";
      try {
            issuerName = assertProp("issuer.name", p);
            subjName = assertProp("subject.name", p);
	    String issuerCertNum = null;
	    // Equal issuer and subject names mean self-signed: no issuer certificate is needed, and
	    // the new certificate later acts as its own signer certificate.
	    boolean selfSigned = issuerName.equals(subjName);
	    if (!selfSigned) {
		issuerCertNum = assertProp("issuer.cert", p);
	    }
	    String subjectRealName = assertProp("subject.real.name", p);
            String subjectOrgUnit = assertProp("subject.org.unit", p);
            String subjectOrg = assertProp("subject.org", p);
            String subjectCountry = assertProp("subject.country", p);
            String startDateString = assertProp("start.date", p);
            String endDateString   = assertProp("end.date", p);
            String snstring = assertProp("serial.number", p);
            String siginfo = p.getProperty("signature.algorithm");
	    X500Name x500name = new X500Name(
		subjectRealName, subjectOrgUnit, subjectOrg, subjectCountry);
            Date startDate;
            Date endDate;
            int issuerCertInt = -1;
	    BigInt sn;
            try {
                // Date(String) parses the old free-form date syntax and throws
                // IllegalArgumentException on text it cannot read; a date that is already past, or
                // an end before the start, only prints a warning.
                startDate = new Date(startDateString);
                endDate = new Date(endDateString);
                Date now = new Date();
                if (now.after (endDate))
		    out.println("warning: certificate's " +
			"expiration date is earlier than the current date.");
		if (endDate.before(startDate))
		    out.println("warning: certificate's " +
			"expiration date is earlier than the start date.");

		if (!selfSigned)
		    issuerCertInt = Integer.parseInt(issuerCertNum) - 1;

		BigInteger bigi = new BigInteger(snstring);

		// The serial number is decimal text stored as two's-complement bytes; serial.number=258
		// gives the bytes 0x01 0x02.
		sn = new BigInt(bigi.toByteArray());
            } catch (NumberFormatException nfe) {
                return error("Error parsing issuer.cert number.");
            } catch (IllegalArgumentException iae) {
                return error("Date formatted incorrectly.");
            } catch (Exception e) {
                debug(e);
                return error("error signing: " + e.getMessage());
            }

	    // The issuer must be stored as a Signer, because its private key signs the new
	    // certificate.
	    signer = (Signer) scope.getIdentity(issuerName);
            if (signer == null) {
                return error( "no signer " + issuerName + " found in the database.");
            }
	    PrivateKey signPrivateKey = signer.getPrivateKey();
            if (signPrivateKey == null) return error(signer
		+ " does not have a private key.");
	  
	    /* Default signature algorithm is DSA. */
	    if (siginfo == null)
		siginfo = DSA;

	    if (!selfSigned) {
		Certificate[] certs = signer.certificates();
		// Guards the index taken from issuer.cert against the issuer's certificate count.
		if (issuerCertInt >= certs.length) {
		    return error("No such cert: " + (issuerCertInt + 1) + " "+
			"for issuer " + signer + ".");
		}

		Certificate cert = certs[issuerCertInt];


		/* Get the signer cert.*/
		if (cert != null && cert instanceof X509Cert) {
		    signerCert = (X509Cert) cert;
		} else {
		    return error("invalid cert for signer");
		}
	    }

            try {
		if (signPrivateKey == null)
		    return error("Signer " + signer + " has no signing key.");
		Identity id = scope.getIdentity(subjName);
		/* sanitize */
		if (signer == null)
		    return error("No such guarantor: " + issuerName);
		if (id == null)
		    return error("No such identity: " + subjName);
		Key oldPub = id.getPublicKey();
		if (oldPub == null)
		    return error(id + " does not have a public key.");
		// The subject key must be in X.509 format; a key that is not already an X509Key object is
		// parsed again from its encoding, so X509Cert gets the type it needs.
		if (!(oldPub.getFormat().equals("X.509")))
		    return error("Public key format is not X.509");

		X509Key signedKey = null;
		try {
		    if (oldPub instanceof X509Key) {
			signedKey = (X509Key)oldPub;
		    } else {
			signedKey = (X509Key) X509Key.parse(new
			      DerValue(oldPub.getEncoded()));
		    }
                } catch (IOException e) {
		    return error("Bad X509 key: " + e.getMessage(), e);
		}

                // The certificate is built unsigned, then encoded and signed with the serial
                // number, using a signer that the issuer certificate builds from the chosen
                // algorithm and the issuer's private key. The bytes are parsed again, so the
                // stored certificate is the signed form.
                newCert = new X509Cert(x500name, signedKey,
				       startDate, endDate);
		if (selfSigned)
		    signerCert = newCert;
		byte[] newCertBytes = newCert.encodeAndSign(sn,
				     signerCert.getSigner(
				     AlgorithmId.get(siginfo), 
				     signPrivateKey));
		X509Cert signedCert = new X509Cert(newCertBytes);
		id.addCertificate(signedCert);

		/* write certificate file. */
                String  file = p.getProperty("out.file");
		if (file != null) {
		    File certificateFile = new File(file);
		    signedCert.encode(new FileOutputStream(certificateFile));
		}
            } catch (IOException ioe) {
               return error("IO exception during cert signing", ioe);
            } catch (SignatureException se) {
                return  error("A signature exception occured", se);
            } catch (KeyException e) {
		return  error("A key exception occured", e);
            } catch (NoSuchAlgorithmException nsae) {
		return error("algorithm " + siginfo + " not available", nsae);
            }
      } catch(IOException e) {
      	e.printStackTrace();
      	return false;
      }
      return true;
    }


    /**
     * Generate a key pair for a signer from a set of properties.
     */
    boolean
    generateKeyPair(Properties p) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        KeyPairGenerator kpg = null;
        Signer signer = null;
        Identity id = null;

	String signerName = assertProp("signer.name", p);
	String strength = assertProp("strength", p);
	String algorithm = assertProp("algorithm", p);
	String provider = p.getProperty("provider");
	String outPublicFile = p.getProperty("pub");
	String outPrivFile = p.getProperty("priv");
	id =  scope.getIdentity(signerName);
        if (id == null) {
	    error(signerName + " not found in system.");
	    return false;
        } else if (id instanceof Signer) {
            signer = (Signer) id;
        } else {
            error("Identity " + id + " not a signer.");
	    return false;
        }

        /* Generate the key pair. */
	int keyStrength = Integer.parseInt(strength);
	KeyPair newKeys = null;
        /* The machine seed is gathered but not used. */
        byte[] machineSeed = machineSeed(64);
	try {
	    // Without a provider property the first provider offering the algorithm is used; with one,
	    // only that provider is asked.
	    kpg = provider == null ? KeyPairGenerator.getInstance(algorithm) : KeyPairGenerator.getInstance(algorithm,
                                               provider);
            kpg.initialize(keyStrength, new SecureRandom());

	    newKeys = kpg.generateKeyPair();
	} catch (NoSuchAlgorithmException nsae) {
	    return error("Algorithm " + algorithm + " not available.");
	} catch (Exception e) {
	    return error("Invalid algorithm params for key generation.", e);
	}
        // Failures to store the pair are printed to err as internal errors instead of going
        // through error, so the method goes on, writes the files and returns true.
        try {
            signer.setKeyPair(newKeys);
        } catch (InvalidParameterException ipe) {
            err.println("Internal error!");
            ipe.printStackTrace(err);
        } catch (KeyException ke) {
            err.println("Internal error!");
            ke.printStackTrace(err);
        }
        /* Write to a file if nessecary. */
        if (outPublicFile != null) {
            File pubFile = new File(outPublicFile);
            if (!saveKey(newKeys.getPublic(), pubFile))
                error("error saving public key to file " + pubFile);
        }
        if (outPrivFile != null) {
            File privFile = new File(outPrivFile);
            if (!saveKey(newKeys.getPrivate(), privFile))
                error("error saving private key to file " + privFile);
        }
	return true;
    }

    /**
     *  Saves a key to a file. (SUN Implementation)
     *  @param key the key to save. It must be a Sun Key for this to work.
     *  @param file the file to write the key to.
     */
    private boolean
    saveKey(Key key, File file) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        try {
            FileOutputStream fs = new FileOutputStream(file);
            fs.write(key.getEncoded());
            fs.close();
        } catch (IOException ioe) {
	    return error("IOException saving keys.", ioe);
        } catch (ClassCastException e) {
	    return error("Not a SUN key- cannot save", e);
        }
	return true;
    }

    /**
     * create a signature file for a file and signer based on a directive file
     */
    boolean
    signJar(Properties p, File file) throws Exception {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);

	String file_str = assertProp("signature.file", p);
	if (file_str == null) return false;
	// signature.file, upper-cased, forms the first guess at the entry names to replace, such as
	// META-INF/NAME.SF; once the manifest has been processed, the names reported by SignatureFile
	// replace the guess.
	String UPPERCASE_signerAlias = file_str.toUpperCase();
        String inFileName = file.getName();
	File outFile = null;
        String outFileName = p.getProperty("out.file");
        // With no out.file, or one naming the input JAR, the output goes to "<input name>.sig"
        // in the current directory. This keeps the output from truncating the JAR while it is
        // still being read.
        if (outFileName == null || outFileName.equals(inFileName)
            || new File(outFileName).getCanonicalPath().equals(file.getCanonicalPath())) {
            outFile = new File(inFileName + ".sig");
        } else {
            outFile = new File(outFileName);
        }

        FileInputStream ffis = new FileInputStream(file);
        ZipInputStream zis = new ZipInputStream(ffis);
        FileOutputStream fos = new FileOutputStream(outFile);
        PrintStream ps = new PrintStream(fos);
        ZipOutputStream zos = new ZipOutputStream(ps);


        // Entries come in archive order, so an old signature entry that comes before the manifest
        // is compared against the initial guessed names.
        ZipEntry e = zis.getNextEntry();
	String UPPERCASE_sigName
	    = "META-INF/" +UPPERCASE_signerAlias+".SF";
	String UPPERCASE_blockName =
	    "META-INF/"+UPPERCASE_signerAlias + ".DSA";
	while (e != null) { 
	    if (Manifest.isManifestName((e.getName()))) {
		byte[] bbuf = getBytesToEOF(zis);

		// The manifest bytes are read once and used twice: parsed to compute the signatures and
		// copied unchanged into the output.
		Manifest mf = new Manifest(bbuf);
		
		ByteArrayInputStream manifestWriteBuffer
		    = new ByteArrayInputStream(bbuf);
		writeEntry(manifestWriteBuffer, zos, e);

		/* Compute signatures */
		SignatureFile sf = computeSignatures(mf, p);
		// null means computeSignatures has already reported the problem.
		if (sf == null) return false;
		PKCS7 p7bk = sf.getBlock();
		UPPERCASE_sigName = sf.getName().toUpperCase();
		UPPERCASE_blockName = sf.getBlockName().toUpperCase();

		ZipEntry sigEntry = new ZipEntry(sf.getName());
		ZipEntry blkEntry = new ZipEntry(sf.getBlockName());
		Date date = new Date();
		// Both new entries get the current time as their modification time.
		sigEntry.setTime (date.getTime());
		blkEntry.setTime (date.getTime());

		/* Write the signature file (.SF). */
		zos.putNextEntry(sigEntry);
		sf.stream(zos);
		out.println("Creating entry: " +sigEntry.getName());

		/* Write the PKCS7 block file. */
		zos.putNextEntry (blkEntry);
		p7bk.encodeSignedData(zos);
		out.println("Creating entry: " +blkEntry.getName());
	    } else if (e.getName().equalsIgnoreCase(UPPERCASE_sigName) ||
		       e.getName().equalsIgnoreCase(UPPERCASE_blockName)) {
		out.println("(Replaced existing entry: " + e.getName() + ")");
	    } else {
		writeEntry(zis, zos, e);
	    }
	    e = zis.getNextEntry();
	}
	// Closing the zip stream writes the central directory and also closes the PrintStream and file
	// stream beneath it; without this the output archive would be incomplete.
	zos.close();
	return true;
    }

    /**
     * Reads in 1024-byte chunks until read returns -1; for a ZipInputStream that marks the end of
     * the current entry, so one call returns one entry's bytes.
     */
    private byte[]
    getBytesToEOF(InputStream is)
        throws IOException {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int nread = 0;
        while((nread = is.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, nread);
        }
        return baos.toByteArray();
    }

    /*
     * Write an entry.
     */
    private void writeEntry(InputStream is,
			    ZipOutputStream zos,
			    ZipEntry ze)
        throws IOException {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        out.println("Adding entry: " + ze.getName());
        byte[] buf = getBytesToEOF(is);
        zos.putNextEntry(ze);
        if (buf.length > 0) {
            zos.write(buf);
        }
    }

    /**
     * Computes signatures. Based on a directive file.
     * (PKCS7 is represented as one file.)
     */
    SignatureFile
    computeSignatures(Manifest mf, Properties p)
        throws IOException, InvalidKeyException,
	SignatureException, NoSuchAlgorithmException {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
	String file_str = assertProp("signature.file", p);
	String signer_str = assertProp("signer", p);
	String cert_str = assertProp("cert", p);
	String chain_str = assertProp("chain", p);

	Identity id = scope.getIdentity(signer_str);
        Signer signer = null;
	if (id == null) {
	    error(signer_str + " not found in database.");
	    return null;
	}
	if (!(id instanceof Signer)) {
	    error(id + " is not a Signer.");
	    return null;
	}
	signer = (Signer) id;
	/* cert */
        PrivateKey key = signer.getPrivateKey();
	if (key == null) {
	    error(signer + " does not have a private key.");
	    return null;
	}

        /* chain */
        int chainCount = 0;
        if (chain_str != null) {
            chainCount =  Integer.parseInt(chain_str);
        }
        /* cert num */
        if (cert_str == null) {
            error("illegal directive file");
            return null;
        }
	if (file_str.length() > 8) {
	    error("signature file specified longer than 8 characters.");
	    return null;
	}

	int certnum = Integer.parseInt(cert_str);
        Certificate[] certs = signer.certificates();

        // Keeps the certificate number within 1..length; with three certificates, cert=2 selects
        // certs[1] and cert=4 is rejected with "Valid numbers are 1 through 3".
        if (certnum > certs.length || certnum < 1) {
            error("Invalid cert number (" + certnum + ")." +
		" Valid numbers are 1 through " + certs.length + ".");
            return null;
        }
        Certificate cert = certs[certnum - 1];

	if (!(cert instanceof X509Cert)) {
	    error("only X509 certificate format supported for " +
		"signing JAR");
	    return null;
	}

	SignatureFile sf = new SignatureFile(mf, file_str);

	sf.setBlock(computePKCS7(sf, key, (X509Cert) cert));
	return sf;
    }
    

    /**
     * Computes the PKCS7 block file for signing.
     * It requies the digest file and other parameters. 
     */
    private PKCS7
    computePKCS7(SignatureFile sf, PrivateKey key, X509Cert cert)
	throws IOException, InvalidKeyException, SignatureException,
	       NoSuchAlgorithmException {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
	AlgorithmId[] digestAlgorithmIds;
	X500Name subjectX500Name;
	BigInt serialNumberInt;
	byte[] signature;
	
	subjectX500Name = cert.getSubjectName();
	serialNumberInt = cert.getSerialNumber();
	String s =
	    key.getAlgorithm();
	String digestName = "SHA";
	String signatureName = "SHA1withDSA";
	if (!s.equals("DSA")) {
	    if (s.equals("RSA")) {
		signatureName = "MD5withRSA";
		digestName = "MD5";
	    } else {
		error("private key is not a DSA or RSA key.");
	    }
	}
	AlgorithmId digestAlgID = AlgorithmId.get(digestName);
	AlgorithmId signAlgID =
	    AlgorithmId.get(signatureName);

	/* Make a signature object. */
	Signature sig = Signature.getInstance(signatureName);
	// initSign must come before update and sign, or Signature throws.
	sig.initSign(key);

	/* Get the signature file as an array of bytes.*/
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	// The same bytes are both embedded as the PKCS#7 content and fed to the signature, so what is
	// signed and what is carried match.
	sf.stream(bos);
	byte[] block = bos.toByteArray();
	ContentInfo contentInfo = new ContentInfo(block);
	/* Sign the signature file. */
	sig.update(block);
	signature = sig.sign();

	// The signer is named by the certificate's subject name and serial number, with the digest and
	// signature algorithm identifiers chosen above.
	SignerInfo si
	    = new SignerInfo(subjectX500Name,
			     serialNumberInt,
			     digestAlgID,
			     signAlgID,
			     signature);
	digestAlgorithmIds = new AlgorithmId[] {digestAlgID};
	SignerInfo[] signerInfos = new SignerInfo[] {si};
	X509Cert[] certificates = new X509Cert[] {cert};

	PKCS7 p7 = new PKCS7(digestAlgorithmIds,
			     contentInfo,
			     certificates,
			     signerInfos);
	return (p7);
    }


    void
    displayCmd(String[] args) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        String displayopt = args[0];
        if (displayopt.equals("dc") && args.length == 2) {
            displayCertificate(args[1]);
        } else {
            String strError; 
            strError = "legal options for generate:\n" +
                "\tc\t<cert>\tdisplay a certificate.\n";
            out.println(strError);
            error("illegal arguments to display.");
            return;
        }
    }

    /**
     * Reads the whole file into a buffer sized by available(), parses it as an X509Cert and prints
     * its toString form; a parse or read failure is reported as an IO error.
     */
    private void
    displayCertificate(String file) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        File file_ = new File(file);
        try {
	    if (!file_.exists()) {
		error("File " + file_ + " not found.");
		return;
	    }
            FileInputStream str = new FileInputStream(file_);
            DataInputStream ds = new DataInputStream(str);
            int len = ds.available();
            byte[] dat = new byte[len];
            ds.readFully(dat);
            X509Cert cert = new X509Cert(dat);
            out.println(cert);
        } catch (IOException ioe) {
            error("IO error", ioe);
        }
    }

    /**
     * Set the trust for an identity in the database.
     */
    private void
    trustCmd(String[] args) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
	if (args.length != 3) {
	    usageError("Invalid number of arguments for set trust.");
	    return;
	}
	String name = args[1];
	Boolean isTrusted = new Boolean(args[2]);
	Identity id = scope.getIdentity(name);
	if (id == null) {
	    error(name + " not found in the database.");
	    return;
	}
	boolean status = setTrusted(id, isTrusted.booleanValue());
	if (status) { 
	    String msg;
	    msg = name + " is trusted: " + isTrusted;
	    save(scope, msg);
	}
    }

    /**
     * Only SystemIdentity and SystemSigner objects can store trust; any other Identity is reported
     * and yields false.
     */
    private boolean
    setTrusted(Identity id, boolean isTrusted) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
	if (id instanceof SystemIdentity) {
	    SystemIdentity systemIdentity = (SystemIdentity)id;
	    systemIdentity.setTrusted(isTrusted);
	} else if (id instanceof SystemSigner) {
	    SystemSigner system = (SystemSigner)id;
	    system.setTrusted(isTrusted);
	} else {
	    error(id + " is not a SUN identity.");
	    return false;
	}
	return true;
    }

    /**
     * High level run function.
     */
    void
    run(String[] args)
         throws KeyManagementException { 
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);

	if (args.length < 1) {
	    usageError("for more information, see documentation.");
	    return;
	}
	String option = args[0];

	/* Strip the leading '-'. */
	if (option.startsWith("-")) {
	    option = option.substring(1);
	}
	// Writing the stripped option back means every *Cmd method compares against, say, "gk" whether
	// the user typed "-gk" or "gk".
	args[0] = option;

	/* The first letter of the option selects the command. */
	final char CREATE = 'c';
	final char DISPLAY = 'd';
	final char EXPORT = 'e';
	final char GENERATE = 'g';
	final char IMPORT = 'i';
	final char LIST = 'l';
	final char REMOVE = 'r';
	final char TRUSTED = 't';
	final char VPRIV_VPUB_VGUAR = 'v';

        switch(option.charAt(0)) {
        case CREATE:
            createCmd(args);
            return;
        // 'v' is accepted but runs no command.
        case VPRIV_VPUB_VGUAR:
            break;
        case IMPORT:
            importCmd(args);
            break;
        case EXPORT:
            exportCmd(args);
            break;
        case GENERATE:
	    generateCmd(args);
	    break;
        case LIST:
            listCmd(args);
            return;
        case REMOVE:
            removeCmd(args);
            break;
	case DISPLAY:
	    displayCmd(args);
	    break;
	case TRUSTED:
	    trustCmd(args);
	    break;
        default:
            usage();
        }
    }

    /**
     * Runs as the "javakey" tool on the JVM's system identity scope with quitOnError set, so any
     * error or successful save ends the process with the matching status.
     */
    public static void
    main(String[] args) throws KeyManagementException {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        JECFSigners jarsigner = new JECFSigners(System.out, System.err, System.in, "javakey", true);
        jarsigner.setScope(IdentityScope.getSystemScope());
	// A null system scope is reported through error, which ends the JVM here, since quitOnError is
	// true.
	if (jarsigner.scope == null)
	    jarsigner.error("could not initialize scope");
        jarsigner.run(args);
    }

    /**
     * Returns numBytes seed bytes from SecureRandom's seed source; unlike most methods here, it
     * does no access check.
     */
    byte[]
    machineSeed(int numBytes) {
	byte[] seed = SecureRandom.getSeed(numBytes);
	return seed;
    }

    /**
     * Prompts, then reads exactly numBytes raw bytes from System.in one at a time. The value -1
     * that read returns at end of stream is stored as the byte -1, and after an IOException the
     * remaining bytes stay 0.
     */
    byte[]
    userSeed(int numBytes) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
        out.println("Please enter some random data (" + numBytes +
	 " key strokes) and hit return.");
        InputStream in = System.in;
        byte[] data = new byte[numBytes];
        int cands = 0;
        try {
            while(cands < numBytes) {
                data[cands++] = (byte) in.read();
            }
        } catch (IOException ie){
            err.println("IOException");
            debug(ie);
        }
        return data;
    }

    /**
     * Builds the text only on the first call and caches it, so the access check also runs only on
     * that first call.
     */
    void
    usage() {
	if (usage == null) {
	    if (System.getSecurityManager() != null)
		System.getSecurityManager().checkSecurityAccess(ACCESS);
	    usage = "";
	    usage += ("javakey\n" + "\tl\tlist of the identities in the database.\n" +
		      "\tc\tcreate an new identity.\n" +
		      "\tr\tremove an identity from the database.\n" +
		      "\ti\timport a public key, a key pair, etc.\n" +
		      "\tg\tgenerate a key pair, a certificate, etc.\n" +
		      "\td\tdisplay a certficate.\n");
	}
        out.println(usage);
    }

    /**
     * Prints the usage text, then reports msg; returns false unless error ends the JVM.
     */
    boolean
    usageError(String msg) {
	usage();
	return error(msg);
    }


    /**
     * The false result lets callers write "return error(...)"; with quitOnError set, the JVM ends
     * with status 1 instead.
     */
    boolean
    error(String msg) {
        err.println(msg);
	if (quitOnError) System.exit(1);
	return false;
    }

    /**
     * Adds the bug-report address taken from the java.vendor.url.bug system property, then behaves
     * like error.
     */
    boolean
    internalError(String msg) {
	err.println("Internal error! " + msg);
        err.println("please submit a bug report via "
            + System.getProperty("java.vendor.url.bug"));
	if (quitOnError) System.exit(1);
	return false;
    }

    /**
     * Prints the stack trace only in debug mode and appends the exception message in brackets, so
     * "Error: io error" with a message of "disk full" becomes "Error: io error[disk full]".
     */
    boolean
    error(String msg, Throwable t) {
	/* debug information */
	debug(t);
	return error(msg + "[" + t.getMessage() + "]");
    }

    /**
     * For debugging.
     */
    void
    debug(Throwable t) {
        if (debug) t.printStackTrace(err);
    }

    /**
     * The stack trace goes to err but the message goes to System.err, which may be a different
     * stream.
     */
    void
    debug(String msg, Throwable t) {
	if (debug) {
	    t.printStackTrace(err);
	    System.err.println(msg);
	}
    }

    void
    debug(String msg) {
	if (debug) {
	    System.err.println(msg);
	}
    }

    /* Messaging */
    void
    message(String msg) {
	out.print(msg);
    }
    /**
     * Ends the JVM with status 0 after the message when quitOnError is set; otherwise it returns,
     * so an embedding caller can go on.
     */
    void
    exit(String msg) {
	out.println(msg);
	if (quitOnError) {
	    System.exit(0);
	}
    }

    /**
     * Gets a property. From a property list.
     *
     */
    String
    assertProp(String prop, Properties p) {
	if (System.getSecurityManager() != null)
	    System.getSecurityManager().checkSecurityAccess(ACCESS);
	String prop_ = p.getProperty(prop);
	if (prop_ == null) {
	    error(prop + " must be specified in the directive file.");
	}
	return prop_;
    }
}
