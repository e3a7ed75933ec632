package javax.commerce.cassette;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;

import javax.commerce.database.NoSuchItemException;
import javax.commerce.gates.CassetteUserPermit;

/**
 * Gives cassette users restricted access to the registry; every method passes the call straight to
 * it.
 */
public final class CasUsrPrmtImpl implements CassetteUserPermit {
    // internal reference to the registry all calls are delegated to
    private CassetteRegistry registry;
    
    CasUsrPrmtImpl(CassetteRegistry registry) {
        this.registry = registry;
    }
    

    // all methods delegated
    // returns the reference to the named (named by cid) Cassette JAR file.
   
    public final File getCassetteJarFile(CassetteIdentifier cid) throws NoSuchItemException, IOException {
    	return registry.getCassetteJarFile(cid);
    }

    // delegated to the registry
    public Serializable getCassetteMD5(CassetteIdentifier cid) throws NoSuchItemException, IOException {
    	return registry.getCassetteMD5(cid);
    }

    // delegated to the registry
    public URL getCassetteLocator(CassetteIdentifier cid) throws NoSuchItemException, IOException {
    	return registry.getCassetteLocator(cid);
    }

    public Class loadBeanClassByID(BeanID id) throws NoSuchItemException, IOException {
	
    	return registry.loadBeanClassByID(id);
    }

    public Enumeration cassettes() {
    	return registry.cassettes();
    }
    // private reference. Needed by implementation Helpers (private methods)
    // that are unaware of CassetteUserPermit
    CassetteRegistry getCassetteRegistry() {
        return registry;
    }

}
