package javax.commerce.cassette;

import java.io.InputStream;

import sun.tools.jar.Manifest;

/*
 * Cassette Classloader interface to allow classes to be loaded
 * from cassettes that are accessed programatically through the
 * CassetteManager, rather than found searching the classpath.
 * The user need not know whether the identifier corresponds to
 * an installed cassette.
 */
public interface CassetteClassLoader {

    /*  Cassettes store all their static resources in the jar file.
     *  Cassettes may contain sound,media,text,etc.
     *  Returns the resource from the jar file as an input stream.
     */
    InputStream getResourceAsStream(String name);
 
    /**
     * The manifest of the cassette jar this loader reads from.
     */
    Manifest getManifest();

    /* Resources are bars which are captured from Cassettes for use by the 
       presentation layer for UI Elements
    */
    byte[] getResourceAsByteArray(String aResourceName);
    
    /*
     * Returns the mode of the security flag. 
     * Possible values are, 
     * true (This Cassette uses security)
     * false( This Cassette does't uses security)
     */
    boolean getSecurityMode();
    /*
     * Returns an array of String objects containing 
     * the names of the authorized RoleNames/Authorities.
     * Empty Array will be returned if there are no 
     * authorized Roles/Authorities.
     */
    public String[] getRoleNames();
    
    /*
     * Returns the CassetteIdentifier associated with this
     * CassetteClassLoader.
     */
    public CassetteIdentifier getCassetteIdentifier();
    
    
    /*  Flushes resources like Media Bars, HashMap of String Tables, etc
     *  associated with the Cassette when its class loader is being
     *  used by the current thread.
     */
    void flushCaches();
}
