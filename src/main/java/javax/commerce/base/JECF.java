/*
 * Holds the process-wide state of the commerce runtime in one shared instance. It loads and
 * persists a properties file under the user's home, merges those properties into the JVM system
 * properties, registers a MIME type, and makes the cassette role a trusted identity in the system
 * identity scope. Initialization runs once via run(), usually on a background thread started by
 * jecfinit(), and callers block in waitForInit() until the init flag is set. Static helpers then
 * read and write the properties, cache open wallets by file name, gather and store login details,
 * and dump objects reflectively for debugging.
 */
package javax.commerce.base;

import java.applet.Applet;
import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.Certificate;
import java.security.Identity;
import java.security.IdentityScope;
import java.security.KeyManagementException;
import java.security.PublicKey;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.commerce.beans.CommerceBeans;
import javax.commerce.cassette.Role;
import javax.commerce.cassette.RoleMgr;
import javax.commerce.cassette.Ticket;
import javax.commerce.cassette.TicketNotValidException;
import javax.commerce.cassette.X509RoleImpl;
import javax.commerce.database.Cursor;
import javax.commerce.gui.InfoDialog;
import javax.commerce.util.BASE64Decoder;
import javax.commerce.util.BASE64Encoder;
import javax.commerce.util.Debug;

import sun.net.www.MimeEntry;
import sun.net.www.MimeTable;
import sun.security.provider.IdentityDatabase;
import sun.security.provider.JECFSigners;
import sun.security.provider.SystemIdentity;
import sun.security.provider.SystemSigner;

/**
 * Implements Runnable so initialization can run on its own thread; the single instance lives in
 * globals, and most static methods dereference it.
 */
public class JECF implements Runnable
{

/**
 * Javakey-style signer database bound to the system identity scope, used here only to register the
 * cassette role as trusted.
 */
class IdentityDB extends JECFSigners
{

    IdentityDB()
    {
        // Passes the standard console streams and the "javakey" name to the superclass; the final
        // false is forwarded as given.
        super(System.out, System.err, System.in, "javakey", false);
        setScope(IdentityScope.getSystemScope());
    }

    /**
     * Returns an identity in the scope that is trusted and carries xrole's certificate. A trusted
     * match by public key is returned at once. Otherwise any entries found by key or by role name
     * are removed, and a fresh trusted identity is created under the role name, given the
     * certificate's key when it has none, and saved.
     */
    Identity ensureTrust(X509RoleImpl xrole) throws IOException, KeyManagementException 
    {
        PublicKey xrole_pubkey = xrole.getPublicKey();

       /** 
        *   check to see if we have to delete old start entries in the identity db
        */
        Identity id = scope.getIdentity(xrole_pubkey);
        // An existing entry for this key is reused only if it is a trusted SystemIdentity or
        // SystemSigner; any other entry falls through to removal.
        if (id != null) {
              System.out.println("Initializing Crypto SubSystem... Found Identity: " + id.getName());
              if( id instanceof SystemIdentity ) {
                  SystemIdentity si = (SystemIdentity)id;
                  if (si.isTrusted()) return si; 
              }
              else if (id instanceof SystemSigner) {
                   SystemSigner ss = (SystemSigner)id;
                   if (ss.isTrusted())
                        return ss;
              } 
              System.out.println("Initializing Crypto SubSystem... Removing " + id.getName() + " and re-adding as a trusted identity");
              remove(id.getName());
         }

        /**
         *   check if we have to delete untrusted versions of the role in the identity db
         */
        id = scope.getIdentity(xrole.getRoleName());
        // After the key check, any identity still holding the role name is removed so that
        // createIdentity below can take that name.
        if (id != null) {
             System.out.println("Initializing Crypto SubSystem... Removing "+id.getName()+ " and re-adding as a trusted identity");
             remove(id.getName());
        }


        /**
         *  edit info into the javakey db for JECF identity
         */
        createIdentity(xrole.getRoleName(), true /* trusted */);
        id = scope.getIdentity(xrole.getRoleName());

        Certificate cert = xrole.getCertificate();
        PublicKey keyFromCert = cert.getPublicKey();

        PublicKey keyFromId = id.getPublicKey();

        // A newly created identity has no key, so it takes the certificate's key; a differing
        // existing key is only reported, and the certificate is still added.
        if(keyFromId == null) 
             id.setPublicKey(keyFromCert);
        else if(!keyFromId.equals(keyFromCert))
             System.out.println("Initializing Crypto SubSystem... ERROR: Certificate key does not match identity key.");

       id.addCertificate(cert);

        // Persists only when the scope is an IdentityDatabase; other scopes keep the change in
        // memory.
        if(scope instanceof IdentityDatabase)
        ((IdentityDatabase)scope).save();
        System.out.println("Initializing Crypto SubSystem... Added " + id.getName() +" as a trusted identity with certificate " + cert);
        return id;
       }
}

    /**
     * Open wallets keyed by wallet file name; getWallet fills it and closeWallet removes from it.
     */
    private Hashtable walletTable = new Hashtable();
    /**
     * Counter behind getUniqueID.
     */
    private int unique;
    /**
     * Settings persisted in jecf.properties; every key in it is also copied into the system
     * properties during run.
     */
    private Properties JECFProperties;
    /**
     * The JVM's system properties object; edits here are re-installed by passing it to
     * System.setProperties.
     */
    private Properties currentSystemProperties;
    /**
     * Role stamped onto tickets in setAndSaveJecfProperties; stays null if the crypto step in run
     * fails.
     */
    private Role WALLETOWNER_ROLE;
    public static JECF globals = null;
    private File jecfPropertyFile;
    private File JECF_HOME;
    private Identity cassetteIdentity;
    public static final String JECF_PROPERTIES_FILENAME="jecf.properties";
    public static final String JPROP_BROWSER_WIDTH="jecf.browser.width";
    public static final String JPROP_BROWSER_HEIGHT="jecf.browser.height";
    public static final String NATIVE_PATH = "nativelibs";
    public ResourceBundle releaseBundle;
    public String JECF_VERSION;
    /**
     * Filler bytes added to and subtracted from password bytes by encryptPassword and
     * decryptPassword; changing it makes saved passwords undecodable.
     */
    static final String ENC_STRING =
	"fB8?!~0[1*&xhg^765Aq*(7GHjgytuYU87521*&(*79" +
	"(87(*98gihGIhihgghi";
    
    /**
     * Static, so once the first run finishes it stays true for the life of the class, even if that
     * run threw.
     */
    private static boolean init = false;
    private static boolean loadedProperties = false;
    /**
     * Runs in two phases: properties and system setup, after which init is set and waiters are
     * released, then crypto setup. Because waiters wake between the phases, cassetteIdentity and
     * WALLETOWNER_ROLE may still be null when waitForInit returns.
     */
    public void run() {
	try {
	    if(init) return;
	    System.out.println("Initializing...");
	    releaseBundle = ResourceBundle.getBundle("javax.commerce.base.release");
	    JECF_VERSION = releaseBundle.getString("JECF_VERSION");
	    System.out.println("VERSION=" + JECF_VERSION);

	    File userHome = null;
	    String userHomeName = System.getProperty("user.home");
	    // With no user.home the parent is null, so .jcc resolves against the working directory.
	    if(userHomeName != null) userHome = new File(userHomeName);
	    JECF_HOME = new File(userHome, ".jcc");
	    jecfPropertyFile = new File(JECF_HOME, JECF_PROPERTIES_FILENAME);
	    System.out.println("Initializing Globals from " + jecfPropertyFile);

	    // an unwritable properties file: move the old home out of the way
	    if(jecfPropertyFile.exists() && !jecfPropertyFile.canWrite()) {
		// For a home of /home/u/.jcc the old directory becomes /home/u/.jccold; if the rename
		// succeeds, mkdirs below creates an empty replacement.
		File oldHome = new File(JECF_HOME.getAbsolutePath() + "old");
		System.out.println("Renaming " + JECF_HOME + " to " + oldHome);
		JECF_HOME.renameTo(oldHome);
		System.out.println("Initializing Globals from " + jecfPropertyFile);
	    }
	    if(!JECF_HOME.exists()) JECF_HOME.mkdirs();
	    // Writes an empty properties file so the load below finds one on first start.
	    if(!jecfPropertyFile.exists()) {
		try {
		    FileOutputStream out = new FileOutputStream(jecfPropertyFile);
		    JECFProperties = new Properties();
		    System.out.println("Creating " + jecfPropertyFile);
		    JECFProperties.save(out, "JECF Properties");
		    out.close();
		    System.out.println("Initializing Globals from " + jecfPropertyFile);
		} catch (IOException e) { e.printStackTrace(); }
	    }

	    currentSystemProperties = System.getProperties();
	    try {
		// the JDK 17 table has no type for .jcm files
		MimeEntry jcmType = new MimeEntry("application/x-java-commerce");
		jcmType.setExtensions(".jcm");
		MimeTable.getDefaultTable().add(jcmType);
	    } catch (Throwable t) {}

	    JECFProperties = new Properties();
	    try {
		FileInputStream in = new FileInputStream(jecfPropertyFile);
		JECFProperties.load(in);
		in.close();
		if(!JECFProperties.contains("jecf.version"))
		    JECFProperties.put("jecf.version", JECF_VERSION);
	    } catch (IOException e) {
		System.out.println("### Exception loading jecf.properties: " + e);
	    }
	    // Defaults home.url from the release bundle when the saved file lacks it.
	    if(JECFProperties.getProperty("home.url") == null)
		JECFProperties.put("home.url", releaseBundle.getString("RELEASE_HOME_URL"));

	    // append our handler packages to any already configured
	    String protocols = JECFProperties.getProperty("java.protocol.handler.pkgs");
	    String protocolPrefix;
	    if(protocols == null) protocolPrefix = new String();
	    else protocolPrefix = protocols + "|";
	    // With a saved value "a.b" the result is "a.b|javax.commerce.browser.protocols"; with no
	    // value it is the package alone. The indexOf check keeps the package from being appended
	    // again on each start, since these values can be saved back to the file.
	    if(protocolPrefix.indexOf("javax.commerce.browser.protocols") < 0)
		JECFProperties.put("java.protocol.handler.pkgs",
				   protocolPrefix + "javax.commerce.browser.protocols");

	    String contents = JECFProperties.getProperty("java.content.handler.pkgs");
	    String contentPrefix;
	    if(contents == null) contentPrefix = new String();
	    else contentPrefix = contents + "|";
	    // Same append-once rule for content handler packages.
	    if(contentPrefix.indexOf("javax.commerce.browser.content") < 0)
		JECFProperties.put("java.content.handler.pkgs",
				   contentPrefix + "javax.commerce.browser.content");

	    // Saved settings override system properties of the same name.
	    Enumeration keys = JECFProperties.keys();
	    while(keys.hasMoreElements()) {
		String key = (String) keys.nextElement();
		String value = JECFProperties.getProperty(key);
		currentSystemProperties.put(key, value);
	    }
	    try {
		System.setProperties(currentSystemProperties);
	    } catch (Exception e) { e.printStackTrace(); }
	} finally {
	    // Set in finally so waitForInit callers are released even when setup throws; notifyAll
	    // must hold this instance's lock.
	    init = true;
	    synchronized(this) { notifyAll(); }
	}
	System.out.println("Initializing Crypto SubSystem...");
	try {
	    // Exceptions here are only printed, leaving the role or cassetteIdentity null.
	    WALLETOWNER_ROLE = RoleMgr.getJECFExportedRole("W_OWNER"); 
	    if (RoleMgr.getSecurityMode()) {
		X509RoleImpl cassette_role = (X509RoleImpl) (RoleMgr.getJECFExportedRole("CASSETTE"));
		// The cast requires the exported cassette role to be an X509RoleImpl; any other type
		// throws ClassCastException, which the catch below prints.
		cassetteIdentity= new IdentityDB().ensureTrust(cassette_role);
	    }
	}catch (Exception e) { e.printStackTrace();} 
	System.out.println("Loading Libraries...");
    }

    /**
     * Synchronized so wait releases the monitor that run notifies on; the 500 ms timeout rechecks
     * init even if a notification is missed.
     */
    public synchronized void waitForInit() {
	if(init) return;
	try {
	    while(!init) {
		Debug.println("Waiting for JECF to initialize");
		wait(500);
	    }
	} catch (InterruptedException ex) { ex.printStackTrace(); }
    }

    /**
     * Class-locked so only one caller creates the instance and gets true.
     */
    static synchronized boolean factory() {
	if(globals == null) {
	    globals = new JECF();
	    return true;
	}
	return false;
    }

    /**
     * Only the caller that created the instance starts the initializing thread; every caller then
     * blocks until init is set. The getters below call it lazily.
     */
    public static void jecfinit() {
	if(globals == null) {
	    if(factory()) {
		Debug.println("initJECF()");
		new Thread(globals).start();
	    }
	}
	globals.waitForInit();
    }

    /**
     * Runs initialization on the calling thread, including the crypto step, without going through
     * factory.
     */
    public static void synchronousInit() {
	if(globals == null) {
	    globals = new JECF();
	    globals.run();
	}
    }

    public static Identity getCassetteIdentity() {
        return globals.cassetteIdentity;
    }
    /**
     * Pre-increments, so the first call returns 1; not synchronized.
     */
    public static int getUniqueID()  {
	return globals.unique += 1;
    }

    /**
     * Returns null instead of propagating if the thread cannot be constructed.
     */
    public static Thread makeThread(Runnable r) {
	try {
	    return new JECFThread(r);
	} catch (Exception e) {}
	return null;
	
    }

    /**
     * Class-locked cache keyed by file name. User and admin are used only when the wallet is first
     * opened; a later call for the same file returns the cached wallet. A failed open leaves the
     * table unchanged and throws Error.
     */
    static synchronized Wallet
      getWallet(String filename, String user, String admin) {
	Wallet w;
	w = (Wallet) globals.walletTable.get(filename);
	if(w == null) {
		try {
		    w = new Wallet(filename, user, admin);
		    globals.walletTable.put(filename, w);
		} catch (Exception ex) {
	        	System.out.println("Login Failed"); 
			throw new Error("login failed");
		}
	}
        return w;
    }

    /**
     * Returns whichever wallet the table enumerates first; with several open wallets, the choice
     * follows Hashtable enumeration order.
     */
    static Wallet getOpenWallet() {
        Wallet w = null;
        dbg("LOOKING FOR OPEN WALLET");
        if (globals.walletTable.size() > 0) { 
	    Enumeration wallets = globals.walletTable.elements();
	    w = (Wallet) wallets.nextElement();
	    return w;
	}
        return null;  
    }

    /**
     * Reuses an open wallet if any; otherwise gathers login details, whose slots 1 to 3 are file,
     * user and password. A failed open turns autologin off in the saved file before rethrowing, so
     * the next attempt shows the login window.
     */
    static Wallet LoginToWallet() {
        Wallet w = getOpenWallet();
        if (w == null) {
            dbg("GETTING LOGIN INFO");
            String s[] = getLoginInfo();
            if (s == null) w = null;
            else {
                dbg("OPENING WALLET");
	        try {
                  w = JECF.getWallet(s[1], s[2], s[3]); 
                } catch(Error e) {
                    e.printStackTrace(); 
                    setJecfProperty("jecf.autologin", "false");  
		    saveJecfProperties();
		    throw new Error("Auto login disabled: " + e.toString());
                }
	    }
         }
         return w;
    }

    public static File getWalletHome() {
	return getJecfHome();
    }

    /**
     * The getters in this group trigger lazy initialization and block until its first phase is
     * done.
     */
    public static ResourceBundle getReleaseBundle() {
	if(!init) jecfinit();
        return globals.releaseBundle;
    }

    public static File getJecfHome() {
	if(!init) jecfinit();
        return globals.JECF_HOME;
    }

    public static String getJecfProperty(String prop) {
	if(!init) jecfinit();
        return (String) globals.JECFProperties.getProperty(prop);
    }

    public static String getJecfProperty(String prop, String DEFAULT) {
	if(!init) jecfinit();
        String result = (String) globals.JECFProperties.getProperty(prop);
        if (result == null) return DEFAULT;
        else return result;
    }

    /**
     * Updates memory and system properties only; saveJecfProperties must be called to persist.
     */
    static void setJecfProperty(String prop, String val) {
	if(!init) jecfinit();
        globals.JECFProperties.put(prop, val);	
	setSystemProperty(prop, val);
    }

    /**
     * Pairs keys and values by index up to the shorter array, ignoring extras, then installs the
     * system properties once.
     */
    static void setJecfProperties(String[] key, String[] val) {
	if(!init) jecfinit();
	int len = Math.min(key.length, val.length);
	for(int i = 0; i < len; i++) {
	    globals.JECFProperties.put(key[i], val[i]);
	    globals.currentSystemProperties.put(key[i], val[i]);
	}
	try {
	    System.setProperties(globals.currentSystemProperties);
	} catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Writes the whole property set over jecf.properties; IO errors are printed, not thrown.
     */
    static void saveJecfProperties() {
        try {
	    if(!init) jecfinit();
	
	    FileOutputStream out = new FileOutputStream(globals.jecfPropertyFile);
	    globals.JECFProperties.save(out, "JECF Properties file for autologin");
	}
	catch (IOException e){
		System.out.println("### Exception saving jecf.properties: " + e);
	}
     }

    /**
     * The ticket must be stampable with the wallet-owner role before anything changes; otherwise
     * an Error is thrown and no property is touched. This method does not start initialization, so
     * globals must already exist.
     */
    public static void setAndSaveJecfProperties(String[] key, String[] vals,
						Ticket authorizingTicket)
    {
      try { authorizingTicket.stampTicket(globals.WALLETOWNER_ROLE); }
      catch (TicketNotValidException ex) {
	  throw new Error("Cassette Role Violation");
      }
      setJecfProperties(key, vals);
      saveJecfProperties();
    }

    /**
     * These system-property helpers require run to have set currentSystemProperties.
     */
    static void setSystemProperty(String prop, String val) {
        try {
            globals.currentSystemProperties.put(prop, val);
            System.setProperties(globals.currentSystemProperties);
        } catch (Exception e) { e.printStackTrace(); }
    }

    static void setSystemProperties(String[] key, String[] val) {
	int len = Math.min(key.length, val.length);

        for(int i = 0; i < len; i++) {
            globals.currentSystemProperties.put(key[i], val[i]);
        }

        try {
            System.setProperties(globals.currentSystemProperties);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns null before run has captured the system properties.
     */
    static String getSystemProperty(String prop) {
	if (globals.currentSystemProperties == null) return null;
	else return (String) globals.currentSystemProperties.getProperty(prop);
    }


    /**
     * Returns a five-slot array: command, wallet file, user, password, remember flag. With
     * autologin on, the slots come from saved properties and the password is decoded. Otherwise
     * the login window is shown, and when the remember flag is "true", its values are saved with
     * the password encoded.
     */
    static String[] getLoginInfo() {
        String[] login = new String[5];
        String autologin = getJecfProperty("jecf.autologin");
        if ((autologin != null) && (autologin.equals("true"))) {
              // Use Saved Login Information
            login[0] = "OK";
            login[1] = getJecfProperty("jecf.walletfile");
            login[2] = getJecfProperty("jecf.user");
	    String encpwd = getJecfProperty("jecf.password");
	    String decpwd = decryptPassword(encpwd);
            login[3] = decpwd;
            login[4] = "true";
        }
        else {
            if(( login = getLoginWindowInfo()) == null) return null;
            if ("true".equals(login[4])) {
                setJecfProperty("jecf.autologin", "true");
                setJecfProperty("jecf.walletfile", login[1]);
                setJecfProperty("jecf.user", login[2]);
		setJecfProperty("jecf.password",
				encryptPassword(login[3]));
                saveJecfProperties();
            }
        }
        return login;
    }

    /**
     * Adds the filler byte at each position to the password byte and Base64-encodes the result;
     * bytes past the filler's length are stored unchanged. An empty password stays empty, and a
     * null one throws NullPointerException.
     */
    static String encryptPassword(String passwd) {
	if(passwd.length() == 0) return passwd;

	byte[] passbytes = passwd.getBytes();
	byte[] filler = ENC_STRING.getBytes();
	int len = Math.min(passbytes.length, filler.length);

	for(int i = 0; i < len; i++) {
	    int tmp = (int) passbytes[i];
	    int fill = (int) filler[i];
	    tmp += fill;
	    // Sums wrap in the byte cast: a password byte of 100 plus a filler byte of 50 gives 150,
	    // stored as -106.
	    passbytes[i] = (byte) tmp;
	}
	BASE64Encoder encoder = new BASE64Encoder();
	return encoder.encode(passbytes);
    }

    /**
     * Reverses encryptPassword by Base64-decoding and subtracting the same filler bytes; any
     * decoding failure yields an empty string. The argument must not be null.
     */
    static String decryptPassword(String epass) {
	if(epass.length() == 0) return epass;

	byte[] passbytes = null;

	try {
	    BASE64Decoder decoder = new BASE64Decoder();
	    passbytes = decoder.decodeBuffer(epass);
	    byte[] filler = ENC_STRING.getBytes();
	    int len = Math.min(passbytes.length, filler.length);

	    for(int i = 0; i < len; i++) {
		int tmp = (int) passbytes[i];
		int fill = (int) filler[i];
		tmp -= fill;
		// Wraps back: -106 minus 50 is -156, which the byte cast turns into 100.
		passbytes[i] = (byte) tmp;
	    }
	}
	catch(Exception ex) { return ""; }
	// Uses the platform default charset, as encryptPassword's getBytes does, so both must run
	// under the same default.
	return new String(passbytes);
    }

    /**
     * Returns the window's array only for "OK"; "Administration" shows a notice and, like "Cancel"
     * or any other command, yields null.
     */
    static String[] getLoginWindowInfo() {
        String[] login = (String[]) new LoginWindow(null).display();
	if(login == null) return null;
        String cmd = login[0];
        if (cmd.equals("OK")) return login;
	else if(cmd.equals("Administration"))
	    showNotYetImplemented("Wallet Administration");
	else if(cmd.equals("Cancel"))
	    return null;
	return null;
    }

    /**
     * Removes the table entry before closing, so a close that throws still leaves the wallet out
     * of the table.
     */
    static synchronized void closeWallet(Wallet iwallet) throws Exception {
	if(iwallet == null) return;
	String filename = iwallet.getWalletFilename();
	globals.walletTable.remove(filename);
	iwallet.close();
    }

    /**
     * On any exception the table is replaced with an empty one, so no wallet stays registered.
     */
    static void closeAllWallets() {
	try {
	    Enumeration wallets = globals.walletTable.elements();

	    while(wallets.hasMoreElements()) 
		closeWallet((Wallet) wallets.nextElement());
	    globals.walletTable.clear();
	} catch (Exception ex) { globals.walletTable = new Hashtable(); }
    }

    /**
     * Shows an error dialog in the default commerce context naming the feature.
     */
    public static void showNotYetImplemented(String title) {
        Frame f = new Frame("");
        InfoDialog.doDialog(
		  CommerceBeans.getDefaultContext(), 
		  "Error", title + " is not yet implemented");
    }


    public JECF() { ; }

    /**
     * Returns once the operation thread is started; the listener is handed to that thread.
     */
    public static void startOperation(JCM i,
				 Applet applet, TransactionListener l)
	throws Exception
    {
	if(!init) jecfinit();
	OperationThread opt = new OperationThread(i, applet, l);
	opt.start();
    }


    public static void closeSplashScreen() {
	System.out.println("Done Initializing...");
    }

    /**
     * Shared by all dbg calls; the first delta counts from class loading.
     */
    static long lasttime = System.currentTimeMillis();

    public static void dbg(String s) {
        long thistime = System.currentTimeMillis();
        long delta = thistime - lasttime;
        Debug.println(">>> TIME SINCE LAST DBG: " + delta + " : " + s);
        lasttime = thistime;
    }

    public static void printObject(Object o) {
	printObject(o, false);
    }

    /**
     * Prints the class name and then, via print, every instance field up the class hierarchy, plus
     * methods when printm is true. Any Throwable is printed instead of thrown.
     */
    public static void printObject(Object o, boolean printm) {
	if(o == null) {
	    System.out.println("NULL OBJECT");
	    return;
	}
	try {
	
	    String s = o.getClass().getName();
	    int dotpos = s.lastIndexOf('.');
	    if(dotpos > 0)
		s = s.substring(dotpos+1);

	    System.out.println("============== REFLECTING ON OBJECT ===============");
	    System.out.println(o.getClass().getName());
	    System.out.println("{");
	    print(o, "   ", printm, false);
	    System.out.println("}");
	    System.out.println("===================================================");
	} catch (Throwable ex) { ex.printStackTrace(); }
    }

    /**
     * Collects declared fields from cls and each superclass, subclass first; one pass sizes the
     * array and a second copies into it. A class with 2 fields whose superclass has 3 gives 5,
     * with the class's own fields first. Null in gives null out.
     */
    static Field[] getAllFields(Class cls) {
	if(cls == null)
	    return null;

	Field		fieldarr[], retarr[];
	Vector		thevector = new Vector();
	int		total = 0;

	for(; cls != null; cls = cls.getSuperclass()) {
	    fieldarr = cls.getDeclaredFields();
	    if(fieldarr != null && fieldarr.length > 0)
		thevector.addElement(fieldarr);
	}

	for(int i = 0; i < thevector.size(); i++) 
	    total += ((Object[]) thevector.elementAt(i)).length;

	retarr = new Field[total];
	total = 0;
	for(int i = 0; i < thevector.size(); i++) {
	    fieldarr = (Field[]) thevector.elementAt(i);
	    System.arraycopy(fieldarr, 0, retarr, total, fieldarr.length);
	    total += fieldarr.length;
	}

	return retarr;
    }

    /**
     * Same walk as getAllFields, for declared methods.
     */
    static Method[] getAllMethods(Class cls) {
	if(cls == null)
	    return null;

	Method		fieldarr[], retarr[];
	Vector		thevector = new Vector();
	int		total = 0;

	for(; cls != null; cls = cls.getSuperclass()) {
	    fieldarr = cls.getDeclaredMethods();
	    if(fieldarr != null && fieldarr.length > 0)
		thevector.addElement(fieldarr);
	}

	for(int i = 0; i < thevector.size(); i++) 
	    total += ((Object[]) thevector.elementAt(i)).length;

	retarr = new Method[total];
	total = 0;
	for(int i = 0; i < thevector.size(); i++) {
	    fieldarr = (Method[]) thevector.elementAt(i);
	    System.arraycopy(fieldarr, 0, retarr, total, fieldarr.length);
	    total += fieldarr.length;
	}

	return retarr;
    }


    /**
     * Static and final fields are skipped. Values whose class name starts with "java.", including
     * boxed primitives, print inline via toString; arrays go to printArray; other objects are
     * printed recursively with deeper indentation. Any exception while reading or printing a field
     * prints it as PRIVATE.
     */
    static void print(Object o, String before, 
			   boolean printm, boolean printarrays)
    {
	    int i;

	if(o == null) {
	    System.out.println(before + "=null");
	    return;
	}

	Class cl = o.getClass();
	if(cl.isArray()) {			
	    printArray(o, cl, before, printarrays);
	    return;
	}
	
	Field arr[] = getAllFields(cl);

	for(i = 0; i < arr.length; i++) { 
	    int modifiers = arr[i].getModifiers();
	    if((modifiers & (Modifier.STATIC | Modifier.FINAL)) > 0)
		continue;
	    String scrubbedstring = arr[i].toString();

	    try {
		Object nextobj = arr[i].get(o);
		Class nextclass = nextobj.getClass();
		String classname = nextclass.getName();
		if(!nextclass.isArray()) {
		    if(classname.startsWith("java.")) {
			System.out.println(before + scrubbedstring +
					   "=" +
					   arr[i].get(o));
			continue;
		    }

		    System.out.println(before + scrubbedstring + "=");
		    System.out.println("{");
		    print(arr[i].get(o), before + "   ", printm, printarrays);
		    System.out.println("}");
		    continue;
		}
		printArray(nextobj, nextclass, before + scrubbedstring,
			   printarrays);
	    } catch (Exception ex) {
		System.out.println(before + scrubbedstring + 
		    "= { PRIVATE!! } ");
	    }		   
			
	}

	if(!printm)
	    return;

	// Methods are listed only at levels where printm is true.
	Method marr[] = getAllMethods(cl);
	for(i = 0; i < marr.length; i++) { 
	    System.out.println(before + marr[i].toString());
	}
    }

    /**
     * Drops the field name after the last space, so "private int p.C.count" becomes "private int".
     */
    static String scrubFieldString(Field f) {
	String objects =	f.toString();
	int lastspace = objects.lastIndexOf(' ');
	if(lastspace >= 0)
	    objects = objects.substring(0, lastspace);
	return objects;
    }

    /**
     * Byte arrays print on one line. Other arrays print each element with its index and class,
     * then recurse into it, passing printarrays for both flags.
     */
    static void printArray(Object o, Class cls, String before,
			   boolean printarrays)
    {
	if(o == null) {
	    System.out.println(before + "[]=null");
	    return;
	}
	String indexed = before + "[";
	int arrlen = Array.getLength(o);
	String classname = cls.getName();
	if(classname.equals("[B")) {
	    byte[]	bytes = (byte[]) o;
	    String	ss;
	    boolean	binary = false;

	    for(int i = 0; i < bytes.length; i++) {
		// A byte with the high bit set or below 0x1c marks the array as binary; {72, 105} prints
		// as the text "Hi", while an array containing 0x0a is shown as Base64.
		if(((bytes[i] & 0x80) > 0) ||
		   bytes[i] < 0x1c) {
		    binary = true;
		    break;
		}
	    }
	    
	    if(binary)
		ss = Cursor.bytesToBase64(bytes);
	    else
		ss = new String(bytes);

	    System.out.println(indexed + arrlen + "]=" + ss);
	    return;
	}
	try {
	    Object	o2;
	    for(int i = 0; i < arrlen; i++) { 
		o2 = Array.get(o, i);
		System.out.println(indexed + i + "]=" + 
			       o2.getClass().getName());
		System.out.println(before + "{");
		print(o2, before + "   ", printarrays, printarrays);
		System.out.println(before + "}");
	    }
	} catch (Exception ex) {
	    // An exception ends the loop, so elements after the failing one are not printed.
	    System.out.println(indexed + "]=" + cls.getName() +
			       " { PRIVATE!! }");
	}
	    
    }


}
