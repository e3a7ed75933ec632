/*
 * Decides whether cassettes may use roles by comparing the signers of a cassette archive with role
 * tables exported by the core and by other cassettes. A static initializer reads the jecf.security
 * flags. When security is on, it loads the core's role table from the classpath resource
 * /export/roles.ser. When both the startup and others flags are set, it also checks each installed
 * cassette for the core's CASSETTE role. Signed roles come from verifying a cassette's JAR
 * signatures and are cached per identifier; exported roles come from a serialized table inside the
 * archive. When security is off, the checks return without throwing and the role lookups return
 * null.
 */
package javax.commerce.cassette;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.security.Certificate;
import java.security.Identity;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.commerce.base.JECF;
import javax.commerce.util.Debug;

import sun.tools.jar.JarVerifierStream;

 /**
 * Manages roles for Cassettes.
 */
public final 
class RoleMgr {

    // Roles exported by JECF. 
    private static Hashtable            jecfExportedRoles       = new Hashtable();
    /**
     * Maps a CassetteIdentifier to the Role array built from that archive's signers; only non-null
     * results are stored, and dispose() empties it.
     */
    private static Hashtable            cassetteSignedRoles     = new Hashtable();
    /**
     * Holds cassette role tables; loadExportedRoles(CassetteIdentifier) stores each one under the
     * archive file's absolute path string.
     */
    private static Hashtable            cassetteExportedRoles   = new Hashtable();
    /**
     * Stays false until loadProperties runs; the property defaults to "true", so an unset
     * jecf.security means security is on.
     */
    static boolean                      securityMode;
    private static boolean              verifyMe;
    private static boolean              verifyOthers;
    /**
     * Only takes effect together with verifyOthers, and then only inside the static initializer.
     */
    private static boolean              verifyStartup;
    private static boolean              verifyPreload;

    private final static String _CLASSNAME_ = "javax.commerce.cassette.RoleMgr";

    static {
        // Must run first, because the next steps test securityMode, verifyStartup and
        // verifyOthers.
        loadProperties();

        try {
            if (securityMode) {
                // A missing resource makes this call return null, which replaces the initial empty
                // table.
                jecfExportedRoles = loadExportedRoles();
            }
        }
        catch (Exception ex) {
            // If reading fails, the initial empty table stays, so every core role lookup finds
            // nothing and checkForJECFRole throws RoleViolationException.
            Debug.printStackTrace(ex);
        }

        if (verifyStartup && verifyOthers) {
            // Runs once per class load, so cassettes installed later are only checked when a
            // caller asks.
            verifyInstalledCassettes();
        }
    }

    // Clears the cached cassette roles.
    static void dispose() {
        // Only the per-cassette caches are cleared; the core role table and the flags are kept.
        cassetteSignedRoles.clear();
        cassetteExportedRoles.clear();
    }


    private static final void loadProperties() {
        try {
            // Boolean.valueOf is true only for "true" in any letter case, so a value such as "yes"
            // or "1" turns security off.
            securityMode = 
                Boolean.valueOf(
                    JECF.getJecfProperty("jecf.security",
                                         "true")).booleanValue();

            // With security off, the four verify flags are never read and stay false.
            if (!securityMode)
                return;

            verifyMe = 
                Boolean.valueOf(
                    JECF.getJecfProperty("jecf.security.verify.me",
                                         "false")).booleanValue();

            verifyOthers = 
                Boolean.valueOf(
                    JECF.getJecfProperty("jecf.security.verify.others",
                                         "false")).booleanValue();

            verifyStartup = 
                Boolean.valueOf(
                    JECF.getJecfProperty("jecf.security.verify.startup",
                                         "false")).booleanValue();

            verifyPreload = 
                Boolean.valueOf(
                    JECF.getJecfProperty("jecf.security.verify.preload",
                                         "false")).booleanValue();
        }
        catch (Exception ex) {
            // An exception partway through keeps the flags already read; the rest keep their
            // previous values.
            Debug.printStackTrace(ex);
        }
    }


    private final static Hashtable loadExportedRoles(ZipFile zip) 
    throws IOException
    {
        // Exported roles live in a serialized Hashtable at this fixed path inside the archive,
        // mapping role names to Role objects.
        ZipEntry entry = zip.getEntry("export/roles.ser");
        
        if (entry == null) {
            // A missing entry means the cassette exports no roles; it is not an error.
            return null;
        }
        
        InputStream is = zip.getInputStream(entry);
        BufferedInputStream bis = new BufferedInputStream(is);
        ObjectInputStream ois = new ObjectInputStream(bis);
        // The archive's table may hold only roles, their names, keys and certificates.
        ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
            "java.util.Hashtable;java.util.Map$Entry;java.lang.*;java.math.BigInteger;javax.commerce.cassette.*;java.security.**;sun.security.**;!*"));
        
        try {
            // A failed cast to Hashtable is caught below like any deserialization failure.
            Hashtable roles = (Hashtable) ois.readObject();
            return roles;
        }
        catch (Exception ex) {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new IOException("Exception trying to read object");
        }
        finally {
            try {
                // Closing the object stream also closes the streams beneath it, so the second
                // close has no further effect.
                ois.close();
                bis.close();
            }
            catch(Exception ignore) { }
        }
    }


    /**
     * Opens the archive, reads its exported table through the ZipFile overload and records a
     * non-null table; returns null when the entry is missing or the archive cannot be opened or
     * read.
     */
    private final static synchronized Hashtable 
        loadExportedRoles(CassetteIdentifier id) 
    {
        File file = id.translateToFile();
        Hashtable roles = null;
        ZipFile zip = null;

        try {
            zip = new ZipFile(file);
            roles = loadExportedRoles(zip);
            if (roles != null)
                cassetteExportedRoles.put(file.getAbsolutePath(), roles);
        }
        catch(IOException ex) {
            // An unreadable archive exports no roles.
        }
        finally {
            if (zip != null) {
                try {
                    // The table is fully deserialized before this point, so closing the archive
                    // does not affect the returned roles.
                    zip.close();
                }
                catch(Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }
        
        return roles;
    }



    /**
     * Reads the core's own exported table in the same serialized Hashtable format, from the
     * classpath rather than from an archive.
     */
    private final static Hashtable loadExportedRoles() throws IOException {
        
        InputStream is = null;

        is = RoleMgr.class.getResourceAsStream("/export/roles.ser");
        
        if (is == null)
            return null;

        ObjectInputStream ois = new ObjectInputStream(is);
        
        try {
            Hashtable roles = (Hashtable) ois.readObject();
            return roles;
        }
        catch (Exception ex) {
            throw new IOException("Exception trying to read object");
        }
        finally {
            try {
                ois.close();
                is.close();
            }
            catch(Exception ignore) { }
        }
    }



    /**
     * Checks each entry under the wallet home's cassettes directory for the core's CASSETTE role
     * and logs the outcome.
     */
    private final static void verifyInstalledCassettes() {
        if (Debug.cassettes)
            Debug.cas("Verifying Installed cassettes for CASSETTE Role");

        File cassettesDir = new File(JECF.getWalletHome(), 
                                     "cassettes");

        if (!cassettesDir.isDirectory()) {
            if (Debug.cassettes)
                Debug.cas("No installed cassettes");
            return;
        }

        // Every name in the directory, whether file or folder, becomes a cassette identifier by
        // appending "_1.1".
        String [] list = cassettesDir.list();
        File file = null;

        try {

            // One try surrounds the whole loop, so the first exception from any cassette ends it
            // and later entries go unchecked.
            for (int i = 0; i < list.length; i++) {
                String str = list[i];
                
                // Version 1.1 is assumed for the verification.
                CassetteIdentifier id = new CassetteIdentifier(str + "_1.1");

                file = id.translateToFile();

                // A name whose identifier maps to no existing file is skipped instead of failing.
                if (!file.exists()) {
                    if (Debug.cassettes)
                        Debug.cas("Cassette " + file + " does'nt exist!!");
                    continue;
                }

                if (Debug.cassettes)
                    Debug.cas("Verifying " + file);

                // Throws RoleViolationException when the cassette lacks the role; the catch below
                // only logs it, so class loading still completes.
                checkForJECFRole(id, "CASSETTE");
                
                if (Debug.cassettes)
                    Debug.cas("Cassette " + file + " has the " +
                              "CASSETTE" + " Role");
            }
        }
        catch(Exception ex) {
            Debug.printStackTrace(ex);
        }
    }



    /**
     * Verifies the JAR's signatures while streaming it, then turns the verified signers into
     * roles.
     */
    private final static Role [] loadSignedRoles(InputStream in) 
    throws IOException
    {
        try {
            // Pass the InputStream to the signature verifier
            JarVerifierStream jvs = new JarVerifierStream(in);
            
            // Read every entry so that the verifier processes the whole archive.
            ZipEntry je = null;
            Vector files = new Vector();

            // The entry names are gathered here, but the role building that follows reads only the
            // verifier's signature table.
            while ((je = jvs.getNextEntry()) != null) {
                files.addElement(je.getName());
            }

            // Null blocks mean the verifier found no signature data, so an unsigned archive fails
            // with an IOException instead of returning roles.
            if (jvs.getBlocks() != null)
                return loadSignedRoles(jvs, files);
            else
                throw new IOException("No jar verication stream blocks");
        }
        catch(IOException ex) {
            // An IOException is rethrown unchanged so that it is not wrapped by the general
            // handler below.
            throw ex;
        }
        catch(Exception ex) {
            Debug.printStackTrace(ex);
            throw new IOException("I/O Error reading the JAR file");
        }
    }



    //
    // Obtain an array of roles with which this cassette has been signed.
    // Every signed file must be signed by at least the signers of the
    // first signed file; otherwise no roles are returned.
    //
    private final static Role [] loadSignedRoles(JarVerifierStream jvs, 
                                                 Vector files) 
    throws IOException
    {
        // The table maps each signed entry name to a Vector of the Identity objects that signed
        // it.
        Hashtable signedObjs = jvs.getVerifiedSignatures();

        if (signedObjs == null) {
            if (Debug.cassettes)
                Debug.cas("Returning null Roles, signedObjs == null");
            return null;
        }

        // Get the signers for the first file.
        Vector identities = null;
        Identity [] previous = null;

        // Hashtable keys come in no defined order, so the reference signers are those of whichever
        // entry is enumerated first.
        for (Enumeration e = signedObjs.keys(); e.hasMoreElements();) {
            String filename = (String) e.nextElement();

            if (Debug.cassettes)
                Debug.cas("Signed File: " + filename);

            Vector ids = (Vector) signedObjs.get(filename);

            // Any entry without a signer vector makes the whole cassette count as having no roles.
            if (ids == null) {
                if (Debug.cassettes)
                    Debug.cas("Null signers for file " + filename);
                return null;
            }

            // The first entry's signers become the reference set that every later entry is checked
            // against.
            if (identities == null) {
                identities = ids;
                // This algorithm assumes that all signed files are signed
                // by the same signers. In other words, the first vector of
                // signers should match all the signers in each signed file.
                previous = new Identity[identities.size()];
                identities.copyInto(previous);
                continue;
            }

            // A later entry must contain each reference signer, as judged by indexOf and equals,
            // but may also have extra signers. Example: reference {A,B}, later {A,B,C} passes;
            // later {A} fails on B.
            for (int i = 0; i < previous.length; i++) {
                if (ids.indexOf(previous[i]) == -1) {
                    if (Debug.cassettes)
                        Debug.cas("Returning null roles, <identities do not match>");
                    return null;
                }
            }
        }


        // Reached when the table has no entries, since identities is only set inside the loop.
        if (identities == null) {
            if (Debug.cassettes)
                Debug.cas("null Identities...");
            return null;
        }
        
        // One role per signer, built from the signer's name and certificates.
        X509RoleImpl [] roles = new X509RoleImpl[identities.size()];

        // Each role takes its name and certificates from one reference signer, in the order of
        // that signer vector.
        for (int i = 0; i < roles.length; i++) {
            Certificate [] c = ((Identity) identities.elementAt(i)).certificates();
            X509RoleImpl x509 = new X509RoleImpl(((Identity) identities.elementAt(i)).getName(), 
                                                 c);
            roles[i] = x509;
        }

        return roles;
    }



    /**
     * Copies the table's values into an array in enumeration order; a null table gives null and an
     * empty table gives an empty array.
     */
    private final static Role [] toArray(Hashtable hashtable) {
        if (hashtable == null)
            return null;

        Vector v = new Vector();

        for (Enumeration e = hashtable.elements(); e.hasMoreElements();)
            v.addElement(makeCopy((Role) e.nextElement()));

        Role[] array = new Role[v.size()];

        v.copyInto(array);

        return array;
    }



    /**
     * Returns the roles the cassette archive is signed for: null when security is off, the file is
     * missing, or the signatures cannot be read or do not agree.
     */
    static final Role[] getSignedRoles(CassetteIdentifier cassetteID) {
        if (!securityMode)
            return null;

        // On a cache hit the stored array itself is returned, not a copy.
        Role[] roles = (Role[]) cassetteSignedRoles.get(cassetteID);

        if (roles != null)
            return roles;

        FileInputStream fis = null;
        BufferedInputStream bis = null;
        File file = null;

        try {
            file = cassetteID.translateToFile();

            if (file.exists()) {
                fis = new FileInputStream(file);
                bis = new BufferedInputStream(fis);

                roles = loadSignedRoles(bis);

                if (Debug.cassettes)
                    Debug.cas("getSignedRoles.. Inserting " + 
                              cassetteID + "," + roles);
                // Null results are not cached, so an unsigned cassette's archive is read again on
                // each call.
                if (roles != null)
                    cassetteSignedRoles.put(cassetteID, roles);
            }
            else {
                return null;
            }
        }
        catch (IOException ex) {
            // The error is only printed, and roles stays null, so callers see it as an unsigned
            // cassette.
            ex.printStackTrace();
        }
        finally {
            try {
                if (bis != null)
                    bis.close();
                if (fis != null)
                    fis.close();
            }
            catch (Exception ex) { }
        }

        return roles;
    }


    //
    // Check that one of the signed roles equals the given role.
    //
    static final void checkForRole(Role[] signedRoles, Role role) 
            throws IOException, RoleViolationException 
    {
        if (!securityMode)
            return;

        // Null signed roles count as a violation, the same as a signer list without the role.
        if (signedRoles == null) {
            throw new RoleViolationException("Not signed for the role " +
                                             role.getRoleName());
        }

        boolean signedForRole = false;

        // Matching relies on the Role implementation's equals, for example name and certificate
        // equality in X509RoleImpl.
        for (int i = 0; i < signedRoles.length; i++) {
            if (role.equals(signedRoles[i])) {
                signedForRole = true;
                break;
            }
        }

        // An empty array also ends here, because the loop never sets signedForRole.
        if (signedForRole == false) {
            throw new RoleViolationException("Not signed for the role " +
                                             role.getRoleName());
        }
    }


    /**
     * Requires that the cassette archive is signed by one of the signers that make up the core's
     * exported role with the given name.
     */
    static final void checkForJECFRole(CassetteIdentifier id,
                                       String roleStr)   
            throws IOException, RoleViolationException 
    {
        if (!securityMode)
            return;

        Role role = null;

        role = (Role) jecfExportedRoles.get(roleStr);
        
        // A name missing from the core table fails before the cassette archive is opened.
        if (role == null) {
            throw new RoleViolationException("JECF does not contain the role " +
                                             roleStr);
        }

        Role[] cassetteRoles = getSignedRoles(id);

        if (cassetteRoles == null || cassetteRoles.length == 0) {
            throw new RoleViolationException("Cassette doesnt have role " +
                                             roleStr);
        }

        RoleMgr.checkForRole(cassetteRoles, role);
    }


    /**
     * Checks that the signer cassette is signed for a role exported by the owner cassette, for
     * example letting the owner grant access only to cassettes carrying its role.
     */
    static final synchronized void checkForRole(CassetteIdentifier owner, 
                                CassetteIdentifier signer,
                                String roleStr) 
            throws IOException, RoleViolationException 
    {
        if (!securityMode)
            return;

        Role role = null;
        // This returns a shallow copy of the owner's table, or null when the owner exports nothing
        // or its archive cannot be read.
        Hashtable cassetteRoles = getExportedRoles(owner);

        role = cassetteRoles == null ? null : (Role) cassetteRoles.get(roleStr);
        
        if (role == null) {
            throw new RoleViolationException("Cassette " + owner +
                                             " does not export the " +
                                             roleStr + " role.");
        }

        // A null result is passed on, and checkForRole then throws RoleViolationException.
        Role[] signerRoles = getSignedRoles(signer);

        RoleMgr.checkForRole(signerRoles, role);
    }


    /**
     * Gets a role exported by the JECF core.  It is assumed
     * that roles exported by JECF are useful to all Cassettes.
     * Refer to the Role interface.
     *
     * @param   roleName        The ASCII string for  the role name.
     * @return                  The Role object.
     *
     * @see javax.commerce.cassette.Role
     */
    public static final synchronized Role getJECFExportedRole(String roleName) 
    {
        // Security mode is not tested here; when it is off the core table was never loaded and
        // stays empty, so this returns null.
        Role role = (Role) jecfExportedRoles.get(roleName);

        return makeCopy(role);
    }



    /**
     * Gets a role exported from a Cassette.
     * Refer to the Role interface.
     *
     * @param id                The Cassette identifier. If null, it is
     *                          assumed the role is from JECF, otherwise
     *                          the role is from the corresponding
     *                          installed Cassette.
     * 
     * @param   roleName        The ASCII string for  the role name.
     * @return                  The Role object.
     *
     * @see javax.commerce.cassette.Role
     */
    public static final synchronized Role getExportedRole(
                                              CassetteIdentifier id, 
                                              String roleName) 
    {
        if (!securityMode)
            return null;

        Role role = null;

        // A null identifier selects the core's table instead of a cassette's.
        if (id == null) {
            role = (Role) jecfExportedRoles.get(roleName);

            return makeCopy(role);
        }

        // This lookup uses the identifier as key, while loadExportedRoles stores tables under a
        // path string.
        Hashtable exportedRoles = (Hashtable) cassetteExportedRoles.get(id);

        if (exportedRoles == null) {
            // Reads the role table from the cassette archive; null means the archive has no role
            // table or could not be read.
            exportedRoles = loadExportedRoles(id);
        }

        if (exportedRoles == null)
            return null;

        role = (Role) exportedRoles.get(roleName);

        return makeCopy(role);
    }


    /**
     * Gets all roles exported by a Cassette.
     * Refer to the Role interface.
     *
     * @param   id				The Cassette identifier. If null, the
     *                          roles exported by JECF are returned.
     *
     * @return                  A copy of the table of exported roles.
     *
     * @see javax.commerce.cassette.Role
     */
    public static final synchronized Hashtable 
    getExportedRoles(CassetteIdentifier id) 
    {
        if (!securityMode)
            return null;

        Hashtable roles = null;

        if (id == null) {
            roles = jecfExportedRoles;

            // clone is shallow: callers get a new table holding the same Role objects.
            return (Hashtable) roles.clone();
        }

        roles = (Hashtable) cassetteExportedRoles.get(id);

        if (roles == null) {
            roles = loadExportedRoles(id);
        }

        // makeCopy returns null for a null table, so a cassette without an exported table gives
        // null, not an empty table.
        return makeCopy(roles);
    }


    private final static Role makeCopy(Role role) {
        // The role itself is returned, not a copy.
        return role;
    }


    /**
     * Shallow clone: changing the returned table leaves the cached one alone, but the Role objects
     * are shared.
     */
    private final static Hashtable makeCopy(Hashtable table) {
        if (table == null)
            return null;
        
        return (Hashtable) table.clone();
    }


    /**
     * Builds a new array, but each element is the same Role object, since makeCopy(Role) returns
     * its argument.
     */
    private final static Role [] makeCopy(Role[] roles) {
        if (roles == null)
            return roles;

        Role[] newRoles = new Role[roles.length];

        for (int i = 0; i < roles.length; i++) {
            newRoles[i] = makeCopy(roles[i]);
        }

        return newRoles;
    }


    /**
     * Returns the security mode of JECF. 
     */
    public static final boolean getSecurityMode() {
        // Reflects jecf.security as read when the class was loaded; later property changes are not
        // seen.
        return securityMode;
    }


    final static void debug(String where) {
        // Prefixes messages with the class name so they can be told apart in the shared debug
        // output.
        Debug.println(_CLASSNAME_ + ": " + where);
    }
}
