package javax.commerce.cassette;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.commerce.base.JECF;
import javax.commerce.util.Debug;

import sun.security.provider.SystemIdentity;
import sun.security.provider.SystemSigner;

/**
 * Cassette Security Manager.
 */
public final class CassetteSecurityManager extends SecurityManager {
    private static boolean debug = false;

    private static final int PRIVELEGED_PORT = 1024;

    /**
     * Values stored in securityMode by reset(); MEDIUM is also the initial value.
     */
    final static int NONE = 1;
    final static int MEDIUM = 2;
    final static int UNRESTRICTED = 3;

    boolean initACL;
    String[] readACL;
    String[] writeACL;
    int securityMode = MEDIUM;
    String lib;

    private static String _CLASSNAME_ =
    "javax.commerce.cassette.CassetteSecurityManager";

    public CassetteSecurityManager() {
	super();
	reset();
    }

    /**
     * Re-reads "cassette.security.mode" on every call. Only the exact, case-sensitive values
     * "unrestricted" and "none" change the mode; an absent or other value gives MEDIUM.
     */
    public void reset() {
	String mode = System.getProperty("cassette.security.mode");

	if (mode == null) {
	    mode = "medium";
	}

	if (mode.equals("unrestricted")) {
	    securityMode = UNRESTRICTED;
	    return;
	} else if (mode.equals("none")) {
	    securityMode = NONE;
	    return;
	}
	securityMode = MEDIUM;
    }

    /**
     * True only when the nearest cassette frame is the direct caller of this method, that is,
     * depth 1.
     */
    boolean fromCassette() {
	if (classLoaderDepth() != 1) {
	    return false;
	}

	return true;
    }

    /**
     * Returns at the first trusted SystemIdentity or SystemSigner and ignores other element types.
     * An empty array gives false.
     */
    protected boolean assessTrust(Object[] context) {
	for (int i = 0; i < context.length; i++) {
	    if (context[i] instanceof SystemIdentity) {
		if (((SystemIdentity)context[i]).isTrusted()) {
		    return true;
		}
	    } else if (context[i] instanceof SystemSigner) {
		if (((SystemSigner)context[i]).isTrusted()) {
		    return true;
		}
	    }
	}
	return false;
    }

    /**
     * Return true if currently executing code is in a Cassette.
     */
    boolean inCassette() {
	// Any frame from a non-system loader anywhere on the stack counts, not only the direct caller.
	return inClassLoader();
    }

    /**
     * Return the global SecurityContext (the base directory of the
     * cassette currently being used).
     */
    public Object getSecurityContext() {
	// Null means no cassette frame is on the stack. A cassette loader other than JARCassetteLoader
	// gets an exception, not a null context.
	ClassLoader c = currentClassLoader();

	if (c == null) {
	    return null;
	}

	if (c instanceof JARCassetteLoader)
	    return ((JARCassetteLoader) c).getBaseDirectory();
	else {
	    throw new CassetteSecurityException(
				 "getsecuritycontext.unknown");
	}
    }

    /**
     * Create a ClassLoader.
     */
    public synchronized void checkCreateClassLoader() {
	// Deny the creation of classloaders at class loader depth 2.
	if (classLoaderDepth() == 2)
	    throw new CassetteSecurityException("checkcreateclassloader");
    }

    /**
     * Exit.
     */
    public synchronized void checkExit(int status) {
	// Refused whenever any cassette frame is on the stack, whatever the status.
	if (inCassette()) {
	    throw new CassetteSecurityException("checkexit" +
					 String.valueOf(status));
	}
    }

    /**
     * Process creation is denied to cassette code.
     */
    public synchronized void checkExec(String cmd) {
	if (inCassette()) {
	    throw new CassetteSecurityException("checkexec" + cmd);
	}
    }


    /**
     * Linking. At class loader depth 2 or 3 only libraries found in the
     * cassette lib directory may be linked.
     */
    public synchronized void checkLink(String lib) {
	Debug.println("javax.commerce.cassette.CassetteSecurityManager" +
		      ": checkLink: " + lib);

	// Only depths 2 and 3 are restricted. Any other depth, including -1 for no cassette code,
	// links freely.
	switch (classLoaderDepth()) {
	  case 2:
	  case 3: {						    
	      String s = getCassetteLibDir();
	      // list() gives null for a missing or unreadable directory, which leads straight to the
	      // denial.
	      String[] files = new File(s).list();

	      if (files != null) {
		  for (int i = 0; i < files.length; i++) {
		      // A match is either the platform file name for lib, as produced by
		      // System.mapLibraryName, or a path equal to a file in the lib directory.
		      if (files[i].equals(System.mapLibraryName(lib))
			  || new File(s, files[i]).getPath().equals(
				 new File(lib).getPath())) {
			  // Remembered so that checkRead(String, Object) can allow reading this exact path
			  // later. A failed check clears it.
			  this.lib = lib;
			  return;
		      }
		  }
	      }
	      this.lib = null;

	      throw new CassetteSecurityException("checklink " + lib);
	  }
	}
    }

    /**
     * Control access to properties 
     */
    public synchronized void checkPropertiesAccess() {
	// Only depth 2 is refused; every other depth may access properties in bulk.
	if (classLoaderDepth() == 2) {	// From cassette
	    throw new CassetteSecurityException("checkpropsaccess");
	}
      
	return;
    }

    /**
     * Control access to properties 
     */
    public synchronized void checkPropertyAccess(String key) {

	// Only properties enabled by a "<key>.cassette" property may be read.
	if (classLoaderDepth() == 2) {

	    if (key.equalsIgnoreCase("os.name")) {
		// make a "hall pass"-exception
		return;
	    }

	    String cassetteSetting = System.getProperty(key+".cassette");
	    String appletSetting = System.getProperty(key+".applet");

	    // Boolean(String) is true only for "true", ignoring case, so a missing "<key>.cassette"
	    // property means false.
	    Boolean cassetteAllowed = new Boolean(cassetteSetting);
	    Boolean appletAllowed = new Boolean(cassetteSetting);

            if (cassetteAllowed|appletAllowed)
                return;
            else {
                 Debug.println("javax.commerce.cassette.CassetteSecurityManager" +
                    ": Cannot access property: " + key + " Tried .applet: (" 
                    + System.getProperty(key+".applet") +")");
                 throw new CassetteSecurityException("checkpropsaccess." +
                    "key" + cassetteSetting);
            }
	}       
    }

    /**
     * Helper method to parse a search path.
     */
    void parseACL(Vector v, String spath, String defacl) {
	// Tokens are split on the platform path separator. "~/docs" becomes user.home + "/docs". "+"
	// splices in defacl once; the recursive call passes null, so a "+" inside defacl adds nothing.
	String ps = System.getProperty("path.separator");
	StringTokenizer st = new StringTokenizer(spath, ps);

	while (st.hasMoreTokens()) {
	    String s = st.nextToken();
	
	    if (s.startsWith("~")) {
		String tmp = System.getProperty("user.home");
		v.addElement(tmp + s.substring(1));
		continue;
	    }

	    // Fall back on parent chain
	    if (s.equals("+")) {
		if (defacl != null) {
		    parseACL(v, defacl, (String) null);
		}
		continue;
	    }
	    v.addElement(s);
	}
    }

    /**
     * Restricts reads by cassette code to the base directory of the
     * calling cassette.
     */
    public synchronized void checkRead(String file) {
	debug("checkRead: " + file);

	// No cassette frame means system code, so the read is allowed.
	ClassLoader c = currentClassLoader();

	if (c == null) {
	    debug("returning because loader is null");
	    return;
	}

	if (c instanceof JARCassetteLoader) {
	    checkRead(file, ((JARCassetteLoader)c).getBaseDirectory());
	} else {
	    throw new CassetteSecurityException("checkread.unknown" + file);
	}
    }

    /**
     * Check if the given file is under the given context
     * directory (usually a cassette).
     */
    public synchronized void checkRead(String file, URL context) {
	debug("checkRead : " + file);

	// A null context allows the read.
	if (context == null)
	    return;

	String filePath = null;

	try {
	    // Canonical paths resolve ".." and symbolic links before the prefix test, so "base/../x"
	    // is not treated as inside base.
	    filePath = new File(file).getCanonicalPath();
	} catch(IOException e) {
	    throw new CassetteSecurityException("checkread.exception1" +
					 e.getMessage() + file);
	}

	// A context URL with any protocol other than "file" always reaches the final denial.
	if (context.getProtocol().equals("file")) {
	    String dirPath = null;

	    try {
	    	dirPath = new File(context.getFile()).getCanonicalPath();
	    } catch(IOException e) {
		throw new CassetteSecurityException("checkread.exception2"
					     + e.toString());
	    }

	    // Appending the separator keeps a sibling such as "/a/bc" from matching the base "/a/b".
	    if (filePath.equals(dirPath)
		|| filePath.startsWith(dirPath + File.separator))
	        return;
	}
	throw new CassetteSecurityException("checkread" + file + filePath);
    }

    /**
     * Read check for a String context. Reading is allowed in the
     * cassette home and scratch directories, in paths containing
     * "graphics" or "images", the lib directory itself and the
     * last linked library.
     */
    public void checkRead(String file, Object context) {
	debug("Read check: file = " + file + " Object: " + context);
	
	// return if no context
	if(!(context instanceof String))
	    return;

	if (context == null)
	    return;

	if (context != null) {
	    String filePath = null;
	    try {
		filePath = new File(file).getCanonicalPath();
	    } catch(IOException e) {
		throw new CassetteSecurityException("checkread.exception1" +
						    e.getMessage() + file);
	    }

	    // Appending the separator to both sides lets the directory itself match while "cassettesX"
	    // does not.
	    if ((filePath + File.separator).startsWith(getCassetteHome() + File.separator))
		return;
	    
	    // Scratch directory allowed values
	    if ((filePath + File.separator).startsWith(getScratchDir() + File.separator))
		return;
	    if (filePath.indexOf("graphics") != -1)
		return;
	    if (filePath.indexOf("images") != -1)
		return;

	    // The lib directory and the last linked library
	    if (getCassetteLibDir().equals(filePath))
		return;
	    // Compared with the raw file argument, not the canonical path. lib holds the library from
	    // the most recent successful checkLink on any thread.
	    if (lib != null && lib.equals(file))
		return;

	    // Default deny
	    throw new CassetteSecurityException("checkread for " + file);
	}
	return;
    }

    /**
     * Check for write. Only scratch area!
     */
    public synchronized void checkWrite(String file) {
	debug("checkWrite: " + file);

	// Writes from system code are allowed before any canonicalising.
	if (!inCassette())
	    return;
	
	String filePath = null;
	try {
	    filePath = new File(file).getCanonicalPath();
	} catch(IOException e) {
	    throw new CassetteSecurityException("checkwrite.exception" +
					 e.getMessage() + file);
	}

	// Scratch directory allowed values
	if ((filePath + File.separator).startsWith(getScratchDir() + File.separator))
	    return;

	throw new CassetteSecurityException("checkwrite" + file + filePath);
    }

    /**
     * Access to streams-files.
     */
    public synchronized void checkRead(FileDescriptor fd) {
	// Only allow valid descriptors
	if (inCassette() &&
	    !inClass("java.net.SocketInputStream")
	    || !fd.valid()
	    ) {
	    // Reached for any invalid descriptor, or for a valid one when cassette code is on the
	    // stack without java.net.SocketInputStream. && binds tighter than ||.
	    throw new CassetteSecurityException("checkread.fd");
	}
	return;
    }

    /**
     * Access to streams-files.
     */
    public synchronized void checkWrite(FileDescriptor fd) {
	// Same rule as the read check, with java.net.SocketOutputStream.
	if (inCassette() &&
	    !inClass("java.net.SocketOutputStream")
	    || !fd.valid()
	    ) {
	    throw new CassetteSecurityException("checkwrite.fd");
	}
	return;
    }

    /**
     * Listen for stream socket data on the specified port.
     */
    public synchronized void checkListen(int port) {
	// Cassette code may not use ports 1 to 1023. Port 0 and ports 1024 and up are allowed.
	if (inCassette() && port > 0
	    && port < PRIVELEGED_PORT) { // cannot setup protected port
	    throw new CassetteSecurityException("checklisten" + port);
	}
    }

    /**
     * Accept a socket on a remote host (then receiving data).
     */
    public synchronized void checkAccept(String host, int port) {
	// Unlike checkListen, this also refuses port 0 and negative ports to cassette code. Every
	// other request goes on to checkConnect.
	if (inCassette() && port < PRIVELEGED_PORT) {
	    throw new CassetteSecurityException("checkaccept" + host + port);
	} else {
	    checkConnect(host, port);
	}
    }

    /**
     * Open a socket for send/receive to/from a remote host.
     */
    public synchronized void checkConnect(String host, int port) {
	// Normal condition
    }

    /**
     * Connect
     */
    public void checkConnect(String host, int port, Object context) {
	checkConnect(host, port);

	if (context != null) {
	    // context must be a URL, or a ClassCastException is thrown.
	    checkConnect(((URL)context).getHost(), host);
	}
    }

    /**
     * Multicast.
     */
    public synchronized void checkConnect(String host, String protoPort,
					  boolean allowMulticast) {
	// Normal condition
    }

    /**
     * Socket name.
     */
    public synchronized void checkConnect(String host, String protoPort) {
	// Normal condition
    }

    /**
     * Top level windows.
     */
    public synchronized boolean checkTopLevelWindow(Object window) {

	// A cassette loader other than JARCassetteLoader makes getSecurityContext throw here rather
	// than return false.
	if (inClassLoader()) {
	    // Cassettes are allowed to have top level windows iff
	    // they have a security context.
	    if (getSecurityContext() != null)
		return true;
	    else
		return false;
	}
	else
	    return true;		// System windows are allowed.
    }

    /**
     * Access to package.
     */
    public synchronized void checkPackageAccess(String pkg) {
	if (!inClassLoader())
	    return;

	// Check every parent package prefix for a restriction property
	for (int firstDot = pkg.indexOf('.'); firstDot > 0;
	    firstDot = pkg.indexOf('.', firstDot+1)) {
	    // For "a.b.C" this checks "a", then "a.b"; the full name is never checked. A name with no
	    // dot or a leading dot checks nothing.
	    String restrictionPkg = pkg.substring(0, firstDot);
	    boolean isRestricted =
		Boolean.getBoolean("package.restrict.access." +
				   restrictionPkg);
	    if (isRestricted)
		throw new CassetteSecurityException("checkpackageaccess" + pkg);
	}

    }

    /**
     * Package definition.
     */
    public synchronized void checkPackageDefinition(String pkg) {
	if (!inClassLoader())
	    return;

	for (int firstDot = pkg.indexOf('.'); firstDot > 0;
	    firstDot = pkg.indexOf('.', firstDot+1)) {
	    // Same prefix walk as checkPackageAccess, using the "package.restrict.definition."
	    // properties.
	    String restrictionPkg = pkg.substring(0, firstDot);
	    boolean isRestricted =
		Boolean.getBoolean("package.restrict.definition." +
				   restrictionPkg);
	    if (isRestricted)
		throw new CassetteSecurityException(
				"checkpackagedefinition" + pkg);
	}
    }

    /**
     * Set factories.
     */
    public synchronized void checkSetFactory() {
	if (inCassette())
	    throw new CassetteSecurityException("cannotsetfactory");
	return;
    }

    /**
     * Member access
     */
    public void checkMemberAccess(Class clazz, int which) { 
 	// Not restricted
    } 

    /**
     * Object of access of every printjob.
     */
    public void checkPrintJobAccess() { 
	// Not restricted
    }

    /**
     * Clipboard
     */
    public void checkSystemClipboardAccess() {
	if (inCassette())
	    throw new CassetteSecurityException("checksystemclipboardaccess");
    }

    /**
     * Awt event queue.
     */
    public void checkAwtEventQueueAccess() {
	// Not restricted
    }

    /**
     * java.security.Security class access.
     */
    public void checkSecurityAccess(String target) {
	// Not restricted
    }

    /**
     * Get the directory where cassette Jar files are kept.
     * 
     * @return Cassette lib directory pathname.
     */
    static String getCassetteLibDir() {
	// With a wallet home of "/w" this gives "/w/lib"; the result is not canonicalised.
	return JECF.getWalletHome().toString() + File.separator + "lib";
    }

    /**
     * Get the scratch directory
     */
    static String getScratchDir() {
	return JECF.getWalletHome().toString() + File.separator + "scratch";
    }

    /**
     * Get the cassette home (top level directory for cassettees).
     */
    static String getCassetteHome() {
	return JECF.getWalletHome().toString() + File.separator + "cassettes";
    }

    /**
     * Print out trace message.
     */
    public void debug(String s) {
	if (debug)  {
	    Debug.println(_CLASSNAME_ + ": " + s);
	}
    }

    /*
     * SecurityManager methods removed after JDK 9, rebuilt on getClassContext(). Cassette code is
     * a class from a loader that is neither null nor the system class loader. Depth 0 is the
     * method that calls classLoaderDepth(), 1 its caller, and so on; -1 if none on the stack.
     */
    private int classLoaderDepth() {
	Class[] c = getClassContext();
	// Index 0 is this method's own frame. Subtracting 1 makes the caller of classLoaderDepth depth
	// 0.
	for (int i = 1; i < c.length; i++) {
	    ClassLoader l = c[i].getClassLoader();
	    if (l != null && l != ClassLoader.getSystemClassLoader())
		return i - 1;
	}
	return -1;
    }

    private ClassLoader currentClassLoader() {
	int depth = classLoaderDepth();
	// A fresh getClassContext() here has this method at index 0, which is also depth 0 in
	// classLoaderDepth's count, so depth indexes the same frame.
	return (depth < 0) ? null : getClassContext()[depth].getClassLoader();
    }

    private boolean inClassLoader() {
	return currentClassLoader() != null;
    }

    private boolean inClass(String name) {
	Class[] c = getClassContext();
	// Compares names only, so a class with that name from any loader matches.
	for (int i = 0; i < c.length; i++)
	    if (c[i].getName().equals(name))
		return true;
	return false;
    }
}
