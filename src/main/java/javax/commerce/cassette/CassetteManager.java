package javax.commerce.cassette;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.commerce.database.NoSuchItemException;
import javax.commerce.util.Debug;

/*
 * Keeps one class loader per registered cassette of a registry.  The
 * loader of a cassette is made the first time it is asked for and kept
 * from then on; classes a cassette does not hold itself are looked up in
 * the cassettes it depends on.
 */
final class CassetteManager {

    // one manager per registry
    private static Hashtable managers = new Hashtable();

    private CassetteRegistry registry;
    // CassetteIdentifier -> CasClsLdrImpl
    private Hashtable loaders = new Hashtable();

    /**
     * Private: managers are made only by getInstance, one per registry.
     */
    private CassetteManager(CassetteRegistry registry) {
	this.registry = registry;
    }

    /*
     * Returns the manager of the given registry, making it on the
     * first call.
     */
    static synchronized CassetteManager getInstance(CassetteRegistry registry) {
	// CassetteRegistry does not override equals, so each registry object gets its own manager. It
	// stays in the static table until dispose.
	CassetteManager manager = (CassetteManager) managers.get(registry);
	if (manager == null) {
	    manager = new CassetteManager(registry);
	    managers.put(registry, manager);
	}
	return manager;
    }

    /*
     * Forgets the manager of a registry that is being disposed, with
     * its loaders, and the bean infos cached for their classes: a new
     * loader of the same cassette has the same name, under which the
     * introspector keeps them.
     */
    static synchronized void dispose(CassetteRegistry registry) {
	managers.remove(registry);
	// This flushes the introspector's whole cache, not only this registry's classes.
	javax.commerce.beans.CommerceBeanIntrospector.flushCaches();
    }

    /*
     * Returns the class loader of a registered cassette.  The loader
     * reads the jar file the registry holds for the cassette, and its
     * dependencies are the required and optional cassettes of the
     * cassette's install target.
     */
    synchronized CasClsLdrImpl addCassette(CassetteIdentifier cid)
	throws CassetteNotFoundException, CassetteClassLoaderException {
	// A loader is kept for the manager's lifetime. A jar registered again is read only by a
	// manager made after dispose.
	CasClsLdrImpl loader = (CasClsLdrImpl) loaders.get(cid);
	if (loader != null)
	    return loader;

	File jar;
	CassetteIdentifier[] deps;
	try {
	    jar = registry.getCassetteJarFile(cid);
	    // The two lookups report an unregistered cassette in different ways: NoSuchItemException
	    // here and NoSuchElementException from getInstallTarget. Both become
	    // CassetteNotFoundException.
	    deps = getDependencies(registry.getInstallTarget(cid));
	} catch (NoSuchItemException e) {
	    throw new CassetteNotFoundException("Cassette " + cid + " is not registered");
	} catch (java.util.NoSuchElementException e) {
	    throw new CassetteNotFoundException("Cassette " + cid + " is not registered");
	} catch (IOException e) {
	    throw new CassetteClassLoaderException("Cannot read registry entry of " + cid + ": " + e);
	}

	if (Debug.cassettes)
	    Debug.cas("Making class loader for " + cid + " from " + jar);
	loader = new JARCassetteLoader(cid, registry, deps, jar);
	// Stored under the manager's lock, so concurrent callers for one cassette share a single
	// loader.
	loaders.put(cid, loader);
	return loader;
    }

    /**
     * Requireds come before optionals; loadClassFromDependencies searches in this order. A null
     * target gives no dependencies.
     */
    private static CassetteIdentifier[] getDependencies(InstallTarget target) {
	Vector v = new Vector();
	if (target != null) {
	    CassetteDescriptor[] req = target.getRequireds();
	    for (int i = 0; i < req.length; i++)
		if (req[i] != null) v.addElement(req[i]);
	    CassetteDescriptor[] opt = target.getOptionals();
	    for (int i = 0; i < opt.length; i++)
		if (opt[i] != null) v.addElement(opt[i]);
	}
	CassetteIdentifier[] deps = new CassetteIdentifier[v.size()];
	v.copyInto(deps);
	return deps;
    }

    /*
     * Fetches the jar of a registered cassette again from the locators
     * of its install target into the cassette cache.  Returns true if
     * one of the locators could be read.
     */
    boolean downloadCassette(CassetteIdentifier cid) {
	InstallTarget target;
	try {
	    // Any failure to read the registered target gives false.
	    target = registry.getInstallTarget(cid);
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
	URL[] locators = target.getLocators();
	CassetteCache cache = CassetteCacheImpl.getInstance();
	File jarFile = CassetteCacheImpl.getCassetteFile(cid);
	// The cache directory must exist before install writes the jar.
	CassetteCacheImpl.ensureDirectoryExists(jarFile.getParent());
	for (int i = 0; i < locators.length; i++) {
	    if (locators[i] == null) continue;
	    InputStream in = null;
	    try {
		System.out.println("Downloading " + cid + " from " + locators[i]);
		in = locators[i].openStream();
		cache.install(cid, in);
		// The first locator that installs wins; the rest are not tried.
		return true;
	    } catch (Exception e) {
		// A failed locator falls through to the next one.
		e.printStackTrace();
	    } finally {
		try {
		    if (in != null) in.close();
		} catch (IOException e) { }
	    }
	}
	return false;
    }

    /*
     * Called when the digest of a cassette jar no longer matches the
     * one registered.  The jar is deleted and fetched again; returns
     * true if the new copy has the registered digest.
     */
    boolean checkForCorruption(CassetteIdentifier cid, String msg) {
	System.out.println(msg);
	CassetteCache cache = CassetteCacheImpl.getInstance();
	// The old jar is deleted first. If every locator fails, the cache has no jar for the cassette.
	cache.delete(cid);
	if (!downloadCassette(cid))
	    return false;
	try {
	    byte[] registered = (byte[]) registry.getCassetteMD5(cid);
	    // A registered digest that is not a byte[] fails the cast and gives false.
	    return CasClsLdrImpl.byteCompare(cache.getDigest(cid), registered);
	} catch (Exception e) {
	    e.printStackTrace();
	    return false;
	}
    }

    /*
     * Loads a class for a cassette loader from the cassettes it depends
     * on, in the order of its dependencies.  xRef holds the cassettes
     * already visited on this chain.  Returns null if no dependency has
     * the class.
     */
    Class loadClassFromDependencies(CasClsLdrImpl loader, String pkg,
				    String name, Hashtable xRef) {
	CassetteIdentifier[] deps = loader.getDependencies();
	if (deps == null)
	    return null;
	for (int i = 0; i < deps.length; i++) {
	    if (xRef.get(deps[i]) != null)
		continue;	// already on this chain
	    CasClsLdrImpl dep;
	    try {
		// A dependency that cannot be loaded is skipped, not fatal, so a missing optional cassette
		// does not stop the search.
		dep = addCassette(deps[i]);
	    } catch (Exception e) {
		// an optional dependency that is not installed
		if (Debug.cassettes)
		    Debug.cas("Dependency " + deps[i] + " of " + loader + " not available: " + e);
		continue;
	    }
	    try {
		// The first dependency holding the class wins. xRef carries the visited cassettes down so
		// cycles end.
		return dep.loadClass(name, xRef);
	    } catch (ClassNotFoundException e) {
		// try the next dependency
	    }
	}
	return null;
    }
}
