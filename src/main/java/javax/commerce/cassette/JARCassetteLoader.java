package javax.commerce.cassette;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.commerce.base.JECF;
import javax.commerce.util.Debug;

import sun.tools.jar.Manifest;

/**
 * Class loader for a cassette packaged as a jar. The jar is opened on the first resource request
 * and stays open until closeCassette or unload. The registry entry is refreshed during
 * construction when the jar's modification time differs from the stored time.
 */
public final class JARCassetteLoader extends CasClsLdrImpl {

    /**
     * Zip entry names always use '/' whatever File.separator is on this platform, so resource
     * paths are built with this character.
     */
    public static final char zipSeparatorChar = '/';

    public static final String METAINF_PATH = "META-INF";
    public static final String MANIFEST_FILE = "MANIFEST.MF";

    private File jarFile;
    private ZipFile cassetteFile;
    private String baseDirectory;

    // Registry used to look up and update the cassette's registry entry
    private CassetteRegistry registry;
    private Manifest manifest;

    /**
     * Create a new JARCassetteLoader
     * @param id The identity of the cassette being loaded
     * @param registry The registry for loading and registering roles
     * @param dependencies The identifiers of cassettes that this loader
     * has a dependency on, if a delegation model is being used
     * @param jar The cassette jar file
     */
    public JARCassetteLoader(CassetteIdentifier id, CassetteRegistry registry, CassetteIdentifier[] dependencies,
            File jar) throws CassetteClassLoaderException {
        super(id, registry, dependencies);
        this.jarFile = jar;
        this.registry = registry;

        CassetteManager manager = CassetteManager.getInstance(registry);

        // Per-cassette directory under the Wallet home, built from the identifier using the
        // platform separator.
        baseDirectory = JECF.getWalletHome().toString() + id.translateToPath(File.separator);

        // A null or missing jar makes the manager download the cassette; a null jar then ends
        // construction, and a missing one goes on with the jar argument as given.
        if (jar == null || !jar.exists()) {
            System.out.println("Cannot find " + jar);
            manager.downloadCassette(id);
            if (jar == null) {
                return;
            }
        }

        Long lastModified;
        byte[] digest;
        InstallTarget target;
        // Any failure while reading the stored time, digest or install target becomes a
        // CassetteClassLoaderException, so construction fails without registry data.
        try {
            lastModified = registry.getCassetteModifiedTime(id);
            digest = (byte[]) registry.getCassetteMD5(id);
            target = registry.getInstallTarget(id);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CassetteClassLoaderException("Database problem? " + ex);
        }

        // The stored modification time is the freshness check. When it equals the jar's time, the
        // registry already reflects this jar, so the digest check and the update are skipped.
        if (lastModified != null && lastModified.longValue() == jar.lastModified()) {
            // There is already a registry entry for this cassette
            // and up-to-date; just return.
            return;
        }

        byte[] base64Digest = null;
        // In security mode the cached digest must match the one in the registry. On a mismatch
        // checkForCorruption handles it first, and a SecurityException is thrown only if that
        // returns false. Outside security mode the registry is updated with a null digest.
        if (RoleMgr.securityMode) {
            base64Digest = CassetteCacheImpl.getInstance().getDigest(id);

            if (!CasClsLdrImpl.byteCompare(base64Digest, digest)) {
                String msg = "The properties of the cassette (" + id + ") have changed since "
                        + "last access. The digests do not match, so recache the roles "
                        + "Deleting cassette jar file " + jar.getAbsolutePath();
                Debug.println(msg);

                if (!manager.checkForCorruption(id, msg)) {
                    throw new SecurityException(msg);
                }
            }
        }

        // Update the registry entry with the current digest, roles, time and size
        try {
            // Failures here are printed and ignored, so construction still succeeds.
            registry.updateCassetteRegistry(target, jar, base64Digest, getRoles(), new Long(jar.lastModified()),
                    new Long(jar.length()));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
    * Get the manifest from this cassette.
    */
    public Manifest getManifest() {
        // Only a parsed manifest is cached. A missing or unreadable manifest yields null and is
        // read again on the next call.
        if (manifest != null) {
            return manifest;
        }

        // Read in the manifest file
        InputStream manStream = getResourceAsStream(METAINF_PATH + zipSeparatorChar + MANIFEST_FILE);

        if (manStream == null) {
            manifest = null;
        } else {
            try {
                manifest = new Manifest(manStream, false);
            } catch (java.io.IOException e) {
                manifest = null;
            }
        }
        // Close the stream
        if (manStream != null) {
            try {
                manStream.close();
            } catch (IOException e) {
            }
        }
        // Return manifest (or null)
        return manifest;
    }

    /**
     * Check whether this loader handles classes in a given package
     * @param pkgName The name of the package to check
     */
    protected Integer loaderHandlesPackage(String pkgName) {
        // Always unknown: this loader makes no claim about which packages it serves.
        return CasClsLdrImpl.LOADER_HANDLES_PACKAGE_UNKNOWN;
    } // loaderHandlesPackage

    /**
     * Loads a resource into memory. This can be a class file
     * or perhaps something else, like images, text files.
     * @return An input stream inside of the cassette that reprsents
     * the resource input stream, or null if it can't be loaded.
     */
    public InputStream getResourceAsStream(String resname) {
        // Obtain the data in the resource
        byte[] rawBuf = getResourceAsByteArray(resname);
        if (rawBuf == null) { // Not found
            return null;
        } else { // Given a bytearray input stream
            ByteArrayInputStream rawStream = new ByteArrayInputStream(rawBuf);
            return rawStream;
        }
    }

    /**
    * Loads a resource into memory. This can be a class file
    * or perhaps something else, like images, text files.
    * @return An byte array of the resource, or null if resource can't be loaded.
    */
    public byte[] getResourceAsByteArray(String resname) {
        try {
            ZipFile jf = beginUsingCassetteFile();
            // The field and the returned value are null together when there is no jar or it failed
            // to open.
            if (cassetteFile == null) { // Jarfile could not be opened
                return null;
            }

            // Find the entry in the jar
            ZipEntry jarEntry = jf.getEntry(resname);
            if (jarEntry == null) { // Could not be found by this classloader
                endUsingCassetteFile();
                return null;
            }

            // Read all the bytes
            byte[] rawBuf = new byte[(int) jarEntry.getSize()];
            InputStream rawStream = jf.getInputStream(jarEntry);
            int total = 0, bytesRead = 0;

            // A single read may return fewer bytes than requested, so reading continues into the
            // remaining space until the buffer is full or the stream ends.
            while (rawBuf.length - total > 0 && (bytesRead = rawStream.read(rawBuf, total, rawBuf.length - total)) != -1) {
                total += bytesRead;
            }

            // Close the stream
            rawStream.close();
            endUsingCassetteFile();

            return rawBuf;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Opens the jar once and shares the ZipFile across calls. It is synchronized so that
     * concurrent lookups do not open the jar twice. It returns null when there is no jar or
     * opening fails, and a later call tries again.
     */
    private synchronized ZipFile beginUsingCassetteFile() {
        if (cassetteFile != null) {
            return cassetteFile;
        }
        if (jarFile == null) { // Can't continue
            return null;
        }
        try {

            if (Debug.cassettes) {
                Debug.cas("Binding to :" + jarFile);
            }
            cassetteFile = new ZipFile(jarFile);
            return cassetteFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private synchronized void endUsingCassetteFile() {
    }

    /**
     * Closes the jar file associated with this cassette.
     * The jar file will be reopened next time an attempt is made
     * to load a resource from the cassette.
     */
    protected synchronized void closeCassette() {
        if (cassetteFile != null) {
            try {
                cassetteFile.close();
                cassetteFile = null;
            } catch (IOException e) {
            }
        }

    }

    /** Returns the base directory name */
    protected String getBaseDirectory() {
        return baseDirectory;
    }

    /**
     * Releases the open jar and the loader's caches; finalize also calls this.
     */
    protected void unload() {
        closeCassette();
        flushCaches();
    }

    /**
     * Get the roles in this Cassette
     * @return An array of role names, or null if no roles are supported
     */
    public String[] getRoleNames() {
        // Returns null when the cassette has no roles, otherwise one name per role in the same
        // order.
        Role[] r = getRoles();
        if (r == null) {
            return null;
        }
        String[] names = new String[r.length];
        for (int i = 0; i < r.length; i++) {
            names[i] = r[i].getRoleName();
        }
        return names;
    }

    /**
     * Errors from unload are printed so that super.finalize still runs.
     */
    protected void finalize() throws Throwable {
        try {
            unload();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.finalize();
    }

    public String toString() {
        return "[" + getCassetteIdentifier() + "," + jarFile.getName() + "]";
    }

}
