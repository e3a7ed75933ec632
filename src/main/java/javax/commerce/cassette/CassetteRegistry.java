package javax.commerce.cassette;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.commerce.base.Constants;
import javax.commerce.beans.CommerceBeanInfo;
import javax.commerce.beans.CommerceBeanIntrospector;
import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.CommerceContext;
import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.database.NoSuchItemException;
import javax.commerce.gates.CassetteAdminPermit;
import javax.commerce.gates.CassetteGate;
import javax.commerce.gates.CassetteUserPermit;
import javax.commerce.gates.DatabaseGate;
import javax.commerce.util.Debug;

/**
 * The cassette registry of a wallet: which cassettes are installed, where their jar files are,
 * which commerce beans they hold, and the lists of install targets never to install and not
 * installed. Everything is kept in the wallet database, reached through the DatabaseGate of the
 * context the registry is made for.
 * <p>
 * The registry is the CassetteGate and, for the C_ADMIN role, the CassetteAdminPermit itself;
 * users get a CasUsrPrmtImpl that passes their calls on to it.
 */
public final class CassetteRegistry implements CassetteGate, CassetteAdminPermit {

    /**
     * Looked up once, when the class is initialized.
     */
    private static Role ADMIN_ROLE = RoleMgr.getJECFExportedRole(CASSETTE_ADMIN_ROLE);
    private static Role USER_ROLE = RoleMgr.getJECFExportedRole(CASSETTE_USER_ROLE);

    private CommerceContext context;

    private CasRegCursor registryCursor;		// registered cassettes
    private BeanRegistryCursor beanCursor;		// registered beans
    private InstallTargetCacheCursor neverCursor;	// targets never to install
    private InstallTargetCacheCursor cachedCursor;	// targets not installed

    private RegistryListener listeners;

    private CassetteRegistry(CommerceContext context) throws Exception {
	this.context = context;
	// The context must already hold a DatabaseGate, or the cast fails.
	DatabaseGate dbGate = (DatabaseGate) context.getGate(DatabaseGate.class);
	// All four cursors share one owner permit; each table is opened with its own role ticket.
	DatabaseOwnerPermit dop = dbGate.getDatabaseOwnerPermit(new RoleTicket("D_OWNER"));
	registryCursor = new CasRegCursor(dop, new RoleTicket("C_ADMIN"),
					  Constants.TABLE_CASSETTEREGISTRY);
	// No wallet permit is given; the bean table is opened under W_OWNER.
	beanCursor = new BeanRegistryCursor(null, dop, new RoleTicket("W_OWNER"));
	neverCursor = new InstallTargetCacheCursor(dop, new RoleTicket("C_ADMIN"),
						   Constants.TABLE_NEVERDOWNLOAD);
	cachedCursor = new InstallTargetCacheCursor(dop, new RoleTicket("C_ADMIN"),
						    Constants.TABLE_NOTDOWNLOADED);
    }

    /**
     * Makes the cassette registry of a context, after stamping the ticket with the C_ADMIN role.
     * The gate is not registered with the context; the caller does that.
     */
    public static CassetteGate makeCassetteGate(Ticket t, CommerceContext context)
	throws TicketNotValidException, IOException {
	// Stamped before the database is opened, so the ticket stays stamped even if opening fails.
	t.stampTicket(ADMIN_ROLE);
	try {
	    return new CassetteRegistry(context);
	} catch (TicketNotValidException e) {
	    // Ticket and I/O exceptions pass through unchanged; anything else becomes an IOException.
	    throw e;
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    e.printStackTrace();
	    throw new IOException("Cannot open the cassette registry: " + e);
	}
    }

    ////////// Gate

    public void setContext(CommerceContext context) {
	this.context = context;
    }

    public CommerceContext getContext() {
	return context;
    }

    /**
     * Drops the context and the class loaders of the cassettes. The gate is unregistered by
     * whoever registered it.
     */
    public void dispose() {
	context = null;
	// After this, the next addCassette makes a new manager and new loaders.
	CassetteManager.dispose(this);
    }

    ////////// CassetteGate

    public CassetteUserPermit getCassetteUserPermit(Ticket t) throws TicketNotValidException {
	t.stampTicket(USER_ROLE);
	// Each call gives a new permit, all passing calls to this registry.
	return new CasUsrPrmtImpl(this);
    }

    public CassetteAdminPermit getCassetteAdminPermit(Ticket t) throws TicketNotValidException {
	t.stampTicket(ADMIN_ROLE);
	// The admin permit is the registry itself, so its holder reaches every public method.
	return this;
    }

    ////////// listeners

    public synchronized void addRegistryListener(RegistryListener rl) {
	listeners = (RegistryListener) RegistryMulticaster.add(listeners, rl);
    }

    public synchronized void removeRegistryListener(RegistryListener rl) {
	listeners = (RegistryListener) RegistryMulticaster.remove(listeners, rl);
    }

    private void fireCassetteRegistered(RegistryEvent ev) {
	// Read once, so a concurrent remove cannot null the field between the check and the call.
	RegistryListener l = listeners;
	if (l != null) l.cassetteRegistered(ev);
    }

    private void fireBeanRegistered(RegistryEvent ev) {
	RegistryListener l = listeners;
	if (l != null) l.beanRegistered(ev);
    }

    ////////// registration data

    public File getCassetteJarFile(CassetteIdentifier ci) throws NoSuchItemException, IOException {
	// Locked because search moves the shared cursor and the fields are read just after. Another
	// thread's search in between would give another cassette's data.
	synchronized (registryCursor) {
	    registryCursor.search(ci);
	    // The empty string is how setEntry stores a missing jar.
	    if (registryCursor.db_JarFile == null || registryCursor.db_JarFile.length() == 0)
		throw new NoSuchItemException("No jar file registered for " + ci);
	    return new File(registryCursor.db_JarFile);
	}
    }

    public Serializable getCassetteMD5(CassetteIdentifier ci) throws NoSuchItemException, IOException {
	synchronized (registryCursor) {
	    registryCursor.search(ci);
	    return registryCursor.db_MD5;
	}
    }

    /**
     * The first locator of the registered install target, or the jar file when the target has
     * none.
     */
    public URL getCassetteLocator(CassetteIdentifier ci) throws NoSuchItemException, IOException {
	synchronized (registryCursor) {
	    registryCursor.search(ci);
	    InstallTarget target = (InstallTarget) registryCursor.db_InstallTarget;
	    if (target != null && target.getLocatorCount() > 0 && target.getLocator(0) != null)
		return target.getLocator(0);
	    return new File(registryCursor.db_JarFile).toURL();
	}
    }

    public Role[] getCassetteRoles(CassetteIdentifier ci) throws NoSuchItemException, IOException {
	synchronized (registryCursor) {
	    registryCursor.search(ci);
	    return (Role[]) registryCursor.db_Roles;
	}
    }

    /**
     * Both "not registered" and a read error arrive as NoSuchElementException.
     */
    public InstallTarget getInstallTarget(CassetteIdentifier ci) throws NoSuchElementException {
	synchronized (registryCursor) {
	    try {
		registryCursor.search(ci);
	    } catch (NoSuchItemException e) {
		throw new NoSuchElementException("Cassette " + ci + " is not registered");
	    } catch (IOException e) {
		throw new NoSuchElementException(e.toString());
	    }
	    return (InstallTarget) registryCursor.db_InstallTarget;
	}
    }

    public Long getCassetteModifiedTime(CassetteIdentifier ci) throws NoSuchItemException, IOException {
	synchronized (registryCursor) {
	    registryCursor.search(ci);
	    // 0 when the cassette was registered without a time.
	    return registryCursor.db_ModifiedTime;
	}
    }

    public Long getCassetteSize(CassetteIdentifier ci) throws NoSuchItemException, IOException {
	synchronized (registryCursor) {
	    registryCursor.search(ci);
	    return registryCursor.db_Size;
	}
    }

    /**
     * The install targets of all registered cassettes.
     */
    public Enumeration cassettes() {
	// collect locks the cursor itself.
	return registryCursor.collect().elements();
    }

    ////////// registration & installation

    private static boolean sameDigest(Serializable a, Serializable b) {
	// Arrays are compared by content, because equals on arrays compares identity.
	if (a instanceof byte[] && b instanceof byte[])
	    return CasClsLdrImpl.byteCompare((byte[]) a, (byte[]) b);
	// Null matches only null.
	if (a == null) return b == null;
	return a.equals(b);
    }

    /**
     * Registers a cassette, or registers it again with the data given.
     * @return true if the digest differs from the one registered before, or the cassette was not
     * registered
     */
    public boolean registerCassette(InstallTarget it, File locator, Serializable md5,
				    Role[] roles, Long mt, Long sz) throws IOException {
	boolean changed;
	synchronized (registryCursor) {
	    try {
		registryCursor.search(it);
		// Compared before updateEntry overwrites db_MD5.
		changed = !sameDigest(registryCursor.db_MD5, md5);
		registryCursor.updateEntry(it, locator, md5, roles, mt, sz);
	    } catch (NoSuchItemException e) {
		// Not found by search means not registered yet, so this counts as changed.
		registryCursor.newEntry(it, locator, md5, roles, mt, sz);
		changed = true;
	    }
	}
	// Logging and the event happen after the lock is released, so listeners may call back into the
	// registry.
	if (Debug.cassettes) Debug.cas("Registered cassette " + it + " (" + locator + ")");
	// Fired for new and repeated registrations alike.
	fireCassetteRegistered(new RegistryEvent(this, RegistryEvent.CASSETTE_REGISTERED, it));
	return changed;
    }

    /**
     * Replaces the data of a registered cassette; throws IOException if it is not registered.
     * @return true if the digest has changed
     */
    public boolean updateCassetteRegistry(InstallTarget it, File locator, Serializable md5,
					  Role[] roles, Long mt, Long sz) throws IOException {
	// Unlike registerCassette, this fires no event.
	synchronized (registryCursor) {
	    boolean changed;
	    try {
		registryCursor.search(it);
	    } catch (NoSuchItemException e) {
		throw new IOException("Cassette " + it + " does not exist in registry");
	    }
	    changed = !sameDigest(registryCursor.db_MD5, md5);
	    registryCursor.updateEntry(it, locator, md5, roles, mt, sz);
	    return changed;
	}
    }

    /**
     * Registers a commerce bean: loads the class from its cassette and enters it in the bean
     * registry under the name its CommerceBeanInfo gives and its bean category.
     */
    public BeanID registerCommerceBean(CassetteIdentifier ci, String className)
	throws IOException, InvalidCommerceBeanException {
	Class beanClass;
	try {
	    // The cassette must already be registered; its loader is made here or reused.
	    beanClass = CassetteManager.getInstance(this).addCassette(ci).loadClass(className);
	} catch (ClassNotFoundException e) {
	    throw new InvalidCommerceBeanException("Cannot load " + className + " from " + ci + ": " + e);
	} catch (CassetteNotFoundException e) {
	    throw new IOException(e.toString());
	} catch (CassetteClassLoaderException e) {
	    throw new IOException(e.toString());
	}

	String beanType = CommerceBeans.catagorizeToString(beanClass);
	CommerceBeanInfo info = CommerceBeanIntrospector.getCommerceBeanInfo(beanClass);
	String beanName = info.getBeanName();
	// The class name stands in when the bean info gives no name.
	if (beanName == null) beanName = className;

	BeanID bid = beanCursor.register(beanName, className, beanType, ci);
	if (Debug.cassettes) Debug.cas("Registered bean " + beanName + " (" + className + ") as " + beanType);

	CassetteDescriptor cd;
	// The event carries the descriptor, or null when the target cannot be read.
	if (ci instanceof CassetteDescriptor) cd = (CassetteDescriptor) ci;
	else {
	    try {
		cd = getInstallTarget(ci);
	    } catch (NoSuchElementException e) {
		cd = null;
	    }
	}
	fireBeanRegistered(new RegistryEvent(this, RegistryEvent.BEAN_REGISTERED, cd, beanClass, bid, info));
	return bid;
    }

    /**
     * Loads the class of a registered bean through the class loader of its cassette.
     */
    public Class loadBeanClassByID(BeanID bid) throws NoSuchItemException, IOException {
	String className;
	CassetteIdentifier ci;
	synchronized (beanCursor) {
	    // Row data is read under the lock; the class is loaded after it is released.
	    beanCursor.setRowID(bid.beanRowID);
	    className = beanCursor.db_ClassName;
	    try {
		ci = beanCursor.getCassetteIdentifier();
	    } catch (MalformedCassetteIdStringException e) {
		throw new IOException(e.toString());
	    }
	}
	try {
	    return CassetteManager.getInstance(this).addCassette(ci).loadClass(className);
	} catch (ClassNotFoundException e) {
	    // A missing class or unregistered cassette both surface as NoSuchItemException.
	    throw new NoSuchItemException(e);
	} catch (CassetteNotFoundException e) {
	    throw new NoSuchItemException(e);
	} catch (CassetteClassLoaderException e) {
	    throw new IOException(e.toString());
	}
    }

    public InstallDriver getInstallDriver() {
	try {
	    return new InstDrvImpl(this);
	} catch (Exception e) {
	    e.printStackTrace();
	    // Wrapped in an Error because getInstallDriver declares no checked exception.
	    throw new Error("Cannot make install driver: " + e);
	}
    }

    ////////// things we've never installed

    public Enumeration neverInstallTargets() {
	return neverCursor.list();
    }

    public InstallTarget getNeverInstallTarget(CassetteIdentifier ci) {
	return getTarget(neverCursor, ci);
    }

    public boolean addNeverInstallTarget(InstallTarget t) {
	return addTarget(neverCursor, t);
    }

    public boolean removeNeverInstallTarget(CassetteIdentifier ci) {
	return removeTarget(neverCursor, ci);
    }

    ////////// things we've tried to install but couldn't

    public Enumeration cachedInstallTargets() {
	return cachedCursor.list();
    }

    public InstallTarget getCachedInstallTarget(CassetteIdentifier ci) {
	return getTarget(cachedCursor, ci);
    }

    public boolean addCachedInstallTarget(InstallTarget t) {
	return addTarget(cachedCursor, t);
    }

    public boolean removeCachedInstallTarget(CassetteIdentifier ci) {
	return removeTarget(cachedCursor, ci);
    }

    // null when the list does not hold the target
    private static InstallTarget getTarget(InstallTargetCacheCursor c, CassetteIdentifier ci) {
	// A null identifier gives null without a search.
	if (ci == null) return null;
	synchronized (c) {
	    try {
		c.search(ci);
		return (InstallTarget) c.db_InstallTarget;
	    } catch (NoSuchItemException e) {
		return null;
	    } catch (IOException e) {
		e.printStackTrace();
		return null;
	    }
	}
    }

    // false when the target is null or already listed
    private static boolean addTarget(InstallTargetCacheCursor c, InstallTarget t) {
	// A null target is refused before the cursor is locked.
	if (t == null) return false;
	synchronized (c) {
	    try {
		c.newEntry(t);
		return true;
	    } catch (IOException e) {
		return false;
	    }
	}
    }

    // false when the target is not listed
    private static boolean removeTarget(InstallTargetCacheCursor c, CassetteIdentifier ci) {
	if (ci == null) return false;
	synchronized (c) {
	    try {
		// positions the cursor on the row, which delete removes
		c.search(ci);
		c.delete(ci);
		return true;
	    } catch (NoSuchItemException e) {
		return false;
	    } catch (IOException e) {
		e.printStackTrace();
		return false;
	    }
	}
    }
}
