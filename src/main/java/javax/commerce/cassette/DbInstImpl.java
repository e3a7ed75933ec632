package javax.commerce.cassette;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.commerce.beans.CommerceBeans;
import javax.commerce.gates.CassetteUserPermit;
import javax.commerce.util.Debug;

import sun.net.www.MessageHeader;
import sun.tools.jar.Manifest;

/**
 * Installs the selected cassettes of a dependency graph in the database,
 * dependencies first.  Status is reported back to the CasInstImpl.
 * Dependency cycles are _not_ allowed.
 */
public final class DbInstImpl implements DatabaseInstaller {

    /**
     * One round: deps holds cassettes with no pending dependencies, and remaining counts those
     * still waiting.
     */
    class ToInstall {
	Vector deps = new Vector();
	int remaining;
    }

    // instance vars
    static CassetteCache cache = CassetteCacheImpl.getInstance();
    CassetteRegistry registry;
    CasInstImpl installer;
    CDGraph depGraph;
    String msg;
    boolean stopRequested = false;

    DbInstImpl(CasInstImpl installer, CDGraph depGraph, 
	       CassetteRegistry registry) {
	this.installer = installer; // to report back to for status
	this.depGraph = depGraph;
	this.registry = registry; 
    }

    /**
     * Returns the next cassettes to be installed, those with no
     * uninstalled dependencies.
     * Returns null if nothing is left to install.
     * Throws an exception if cassettes remain but none can be installed
     * (a dependency cycle).
     */
    ToInstall getNextToInstall() throws Exception {
	ToInstall ti = new ToInstall();
	// Rebuilt each round, so cassettes marked installed or failed in the last round drop out.
	Hashtable toInstall = trimAVAILABLE(depGraph.getSelectedCassettes());
	for (Enumeration e = toInstall.elements(); e.hasMoreElements(); ) {
	    TargetInfo ti1 = (TargetInfo)e.nextElement();
	    // Check if all dependencies are already installed
	    boolean hasNoDeps = true;
	    for (Enumeration e1 = ti1.getRequiredDependees().elements(); 
		 e1.hasMoreElements(); ) {
		TargetInfo ti2 = (TargetInfo)e1.nextElement();
		// A dependency blocks only while it is itself still pending; dependencies outside the
		// selection never block.
		if (toInstall.containsKey(ti2.cid)) {
		    hasNoDeps = false;
		    break;
		}
	    }
	    if (hasNoDeps) {
		ti.deps.addElement(ti1);
	    } else {
		ti.remaining++;
	    }
	}
	// Nothing ready while some are waiting means every pending cassette waits on another pending
	// one.
	if (ti.remaining == 0 && ti.deps.size() == 0) return null; // done!
	else if (ti.remaining > 0 && ti.deps.size() == 0) {
	    String str = "";
	    for (Enumeration e1 = toInstall.elements(); e1.hasMoreElements(); )
		str += ((TargetInfo)e1.nextElement()).cid.toString() + " ";
	    throw new Exception("Cyclical dependency in cassettes \"" + str + "\"." + 
				" Cyclical dependencies are not allowed.");
	} else
	    return ti;
    }

    /**
     * Removes from the given table itself and returns that same table.
     */
    Hashtable trimAVAILABLE(Hashtable ht) {
	for (Enumeration e = ht.elements(); e.hasMoreElements(); ) {
	    TargetInfo ti = (TargetInfo)e.nextElement();
	    // drop entries with database status 1 (installed) or 3 (error)
	    if (ti.dbstatus == 1 || ti.dbstatus == 3) 
		ht.remove(ti.cid);
	}
	return ht;
    }

    public synchronized void run() {
	// Errors are reported to the installer here.
	try {
	    // Each round installs one ready batch and then rebuilds. A batch with remaining 0 was the
	    // last, so the loop ends without another scan.
	    for (ToInstall ti = getNextToInstall(); 
		 !stopRequested && ti != null; 
		 ti = getNextToInstall()) {
		// install has already reported the failing cassette and left its message in msg.
		if (!install(ti.deps)) {
		    installer.issueInstallError(5, null, msg);
		    return;
		}
		if (ti.remaining == 0) {
		    ti = null;
		    break;
		}
	    }
	    // A stop skips the success report and the registration of not-downloaded cassettes.
	    if (stopRequested) {
		installer.wakeup();
		return;
	    }
	    installer.issueDatabaseInstallSuccess();
	    registerNotDownloaded();
	} catch (Exception e) { 
	    e.printStackTrace();
	    installer.issueInstallError(5, null, 
					e.getLocalizedMessage());
	    return;
	}
    }

    public boolean install(Vector deps) {
	for (Enumeration e = deps.elements(); !stopRequested && e.hasMoreElements(); ) {
	    TargetInfo target = (TargetInfo)e.nextElement();
	    try {
		// A cassette already in the registry is marked installed and reported with code 6, not
		// registered again.
		if (isInstalled(target.cid, null)) {
		    msg = target.cid.toString() + " already installed in database!";
		    System.out.println(msg);
		    target.dbstatus = 1;
		    installer.issueInstallSuccess(6, target.cid, msg);
		    continue;
		}
		if (!registerCassette(target))
		    throw new Exception(target.cid + " could not be registered");
		if(Debug.cassettes) 
		    Debug.cas("Registered Cassette " +target.cid);
		registerBeans(target);
	    } catch (Exception ex) {
		ex.printStackTrace();
		target.dbstatus = 3;
		msg = "Error during database install: " + ex.toString();
		installer.issueInstallError(5, 
					    target.cid, msg);
		// The first failure ends the batch; cassettes earlier in it stay installed.
		return false;
	    }
	}
	if (stopRequested) {
	    installer.wakeup();
	    return false;
	}
	return true;
    }

    // Loads the cassette and registers the beans named in its manifest.
    // Uses sun.net.www.MessageHeader and sun.tools.jar.Manifest.
    void registerBeans(TargetInfo target) throws CassetteNotFoundException, 
                                                 CassetteClassLoaderException {
	final CassetteDescriptor cid = target.cid;
	System.out.println(target.cid + " registering beans...");
	CasClsLdrImpl c = null;
	Manifest mf = null;
	if (Debug.cassettes) Debug.cas("Getting Cassette Manager");
	final CassetteManager cmgr = CassetteManager.getInstance(registry);
	if (Debug.cassettes) Debug.cas("Got Cassette Manager, getting ClassLoader");
	c = cmgr.addCassette(cid); /* can throw CassetteNotFoundException,
				      CassetteClassLoaderException */
	if (Debug.cassettes) Debug.cas("Got ClassLoader, getting Manifest");
	mf = c.getManifest();
	// search for and register any Beans in the manifest
	if (mf != null) {
	    Vector beanClasses = new Vector();
	    for (Enumeration e = mf.entries(); e.hasMoreElements(); ) {
		String bean1;
		MessageHeader header1 = (MessageHeader)e.nextElement();
		// Only manifest sections with a "Java-Bean" header name beans, and their "Name" header
		// gives the class file path.
		if(header1.findValue("Java-Bean") == null) 
		    continue;
		else 
		    bean1 = header1.findValue("Name");
		if(Debug.cassettes) 
		    Debug.cas("FOUND BEAN: " + bean1);
		beanClasses.addElement(headerToClassName(bean1));
	    }
	    if (beanClasses.size() > 0) {     /* register referenced beans we have located */
		for (int i=0; i < beanClasses.size(); i++) {
		    // A bean that fails to load or register is logged and skipped; the cassette still
		    // counts as installed.
		    try {
			Class cls = c.loadClass((String)beanClasses.elementAt(i));
			registerBean(cid, cls);
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    }
	}
	target.dbstatus = 1;
	// msg is whatever an earlier step left, possibly null.
	installer.issueInstallSuccess(6, target.cid, msg);
    }

    // convert: a/b/Bean.class
    // to a.b.Bean
    String headerToClassName(String clsname) {
	// Strips the text after the last dot only when that dot is not the first character.
	int i = clsname.lastIndexOf('.');
	if (i > 0) 
	    clsname = clsname.substring(0, i);
	return clsname.replace('/', '.');
    }

    /**
     * Returns true if the registry has a jar file for the cassette.
     */
    public boolean isInstalled(CassetteIdentifier cid, CassetteUserPermit up) {
	// Any exception from the registry lookup counts as "not installed".
	boolean inReg = false;
	try {
	    if (up == null) 
		registry.getCassetteJarFile(cid);
	    else 
		registry.getCassetteJarFile(cid);
	    inReg = true;
	} catch (Exception e) {}
	return inReg;
    }

    /**
     * Returns true if the permit has a jar file for the cassette.
     */
    public static boolean exists(CassetteIdentifier cid, CassetteUserPermit up) {
	boolean inReg = false;
	try {
	    up.getCassetteJarFile(cid);
	    inReg = true;
	} catch (Exception e) {}
	return inReg;
    }

    /**
     * Registers a cassette with the local CassetteRegistry.
     * This makes the cassette available to Commerce Beans.
     */
    public boolean registerCassette(TargetInfo target) {
	System.out.println(target.cid + " registering cassette...");
	// These calls sit outside the try, so a failure here reaches install's catch instead of
	// returning false.
	final byte digest[] = cache.getDigest(target.cid); /* can throw an exception */
	final long modTime = cache.getLastModified(target.cid);
	final long size = cache.getSize(target.cid);
	final File file = cache.getFile(target.cid);
	final InstallTarget instTarget = target.getTarget();
	try {
	    // Clearing the cached and never-install entries first means the cassette no longer stays
	    // listed under either once it is registered.
	    if (registry.getCachedInstallTarget(target.cid) != null) 
		registry.removeCachedInstallTarget(target.cid);
	    if (registry.getNeverInstallTarget(target.cid) != null) 
		registry.removeNeverInstallTarget(target.cid);
	    System.out.println(target.cid + " registering now...");
	    registry.registerCassette(instTarget, 
				      file, 
				      digest,
				      target.roles,
				      new Long(modTime),
				      new Long(size));
	    System.out.println(target.cid + " done...");
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	} 
	return true;
    }

    /**
     * Registers all not downloaded cassettes (database status 2) of the
     * dependency graph as cached install targets.
     */
    public void registerNotDownloaded() {
	Hashtable targets = null;
	for (Enumeration e = depGraph.getAllDependents(); e.hasMoreElements(); ) {
	    TargetInfo ti = (TargetInfo)e.nextElement();
	    if (ti.dbstatus != 2)
		continue;
	    registry.addCachedInstallTarget(ti.getTarget());
	}
    }

    /**
     * Registers a Cassette Bean with the CassetteRegistry.
     *
     * @param     identifier
     *            The CassetteIdentifier of JAR file to examine for Beans
     * @param     beanClass
     *            The Bean class to register with the system
     */
    protected final void registerBean(CassetteIdentifier identifier,
				      Class beanClass) {
	try {
	    // translate class name to a more readable format
	    String display = CommerceBeans.catagorizeToString(beanClass);
	    // A category string "x.y.Z" becomes ".Z"; the dot is kept.
	    int brk = display.lastIndexOf('.');
	    if (brk > 0) display = display.substring(brk);
	    int token = displayStartRegistration(display + beanClass.getName());

	    registry.registerCommerceBean(identifier, beanClass.getName());

	    displayFinishRegistration(token);
	} catch(Exception e) {
	    Debug.println("Cannot register " + beanClass.getName());
	    e.printStackTrace(System.out); 
	}
    }

    /**
     * Does nothing; returns -1.
     */
    private int displayStartRegistration(String name) {
	return -1;
    }

    /**
     * Does nothing.
     */
    private void displayFinishRegistration(int token) { 
    }

    public void abort() {
	// Checked between cassettes and between rounds, so a cassette already being registered still
	// finishes.
	stopRequested = true;
    }

    /**
     * Always return true.
     */
    public boolean install(TargetInfo target) { return true; }
    public boolean install(CassetteIdentifier identifier) { return true; };
    public boolean delete(CassetteIdentifier identifier) { 
	cache.delete(identifier);
	return true; 
    }

    /**
     * Always returns true.
     */
    public static boolean deleteCas(CassetteIdentifier identifier) { return true; }
 
    /**
     * Always returns true.
     */
    public boolean isInstalled(CassetteIdentifier identifier) { return true; }
}
