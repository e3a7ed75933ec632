package javax.commerce.gates;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.commerce.beans.InvalidCommerceBeanException;
import javax.commerce.cassette.BeanID;
import javax.commerce.cassette.CassetteIdentifier;
import javax.commerce.cassette.InstallDriver;
import javax.commerce.cassette.InstallTarget;
import javax.commerce.cassette.RegistryListener;
import javax.commerce.cassette.Role;
import javax.commerce.database.NoSuchItemException;

/**
 * Admin side of the cassette registry: registration, installation, and two target lists keyed by
 * CassetteIdentifier. One list holds targets never to install; the other holds targets whose
 * install failed.
 */
public interface CassetteAdminPermit extends CassetteUserPermit{
// registration
    public void addRegistryListener (RegistryListener rl);
    public void removeRegistryListener (RegistryListener rl);
    // xref:
    public Role[] getCassetteRoles (CassetteIdentifier ci) throws NoSuchItemException, IOException;

    // registration data
    public InstallTarget getInstallTarget (CassetteIdentifier ci) throws NoSuchElementException;
    /**
     * Time and size come back as boxed Longs, like the mt and sz given at registration.
     */
    public Long getCassetteModifiedTime (CassetteIdentifier ci) throws NoSuchItemException, IOException;
    public Long getCassetteSize (CassetteIdentifier ci) throws NoSuchItemException, IOException;

    // registration & installation
    /**
     * register a jar file
     * @param it install target
     * @param locator File or URL of jar file
     * @param md5 MD5 of file
     * @param roles roles this jar can play
     * @param mt modification time of jar file
     * @param sz size of jar file in bytes
     * @return true if the md5 has changed, false otherwise
     */
    public boolean registerCassette (InstallTarget it, 
				      File locator,
				      Serializable md5,
				      Role[] roles,
				      Long mt,
				      Long sz) throws IOException;

    /**
     * Takes the same arguments as registerCassette: install target, locator, MD5, roles,
     * modification time and size in bytes.
     */
    public boolean updateCassetteRegistry(InstallTarget it, 
					  File locator,
					  Serializable md5,
					  Role[] roles,
					  Long mt,
					  Long sz)throws IOException;

    /**
     * register a class as a BeanID
     * @param ci identifies a jar
     * @param className is the name of the class within that jar
     */
    public BeanID registerCommerceBean (CassetteIdentifier ci, String className) throws IOException, InvalidCommerceBeanException;

    // installer
    public InstallDriver getInstallDriver();

    // things we've never installed
    public Enumeration neverInstallTargets();
    public InstallTarget getNeverInstallTarget (CassetteIdentifier ci);
    /**
     * Adding takes a whole InstallTarget, while lookup and removal take only its
     * CassetteIdentifier.
     */
    public boolean addNeverInstallTarget (InstallTarget t);
    public boolean removeNeverInstallTarget (CassetteIdentifier ci);

    // things we've tried to install but couldn't
    public Enumeration cachedInstallTargets();
    public InstallTarget getCachedInstallTarget (CassetteIdentifier ci);
    /**
     * Same shape as the never-install list: add by target, look up and remove by identifier.
     */
    public boolean addCachedInstallTarget (InstallTarget t);
    public boolean removeCachedInstallTarget (CassetteIdentifier t);

}
