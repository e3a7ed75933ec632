package javax.commerce.cassette;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.zip.ZipFile;

import javax.commerce.base.JECF;
import javax.commerce.util.Debug;

/* Implements the package functionality of CassetteCache interface.
 * This is the package implementation of CassetteCache interface
 * shielded from the applications. All the public interface
 * functionality is exposed via CassetteCache interface. Only
 * one instance of this class is allowed at any time.
 */
public final class CassetteCacheImpl implements CassetteCache {

    /**
     * Set once by the static initializer; every caller of getInstance shares this object.
     */
    public static CassetteCacheImpl instance = null;
    public static final String separatorChar = File.separator;

    static {
        // There should only be one instance of this class
        instance = new CassetteCacheImpl();
    }

    /**
     * Private so that the static initializer is the only place an instance is created.
     */
    private CassetteCacheImpl() {
    }

    /**
     * Get an instance of cassette cache.   
     */
    public static CassetteCache getInstance() {
        return instance;
    }


    /**
     * A file that is present but cannot be opened as a zip archive counts as absent.
     */
    public boolean exists(CassetteIdentifier cid) {
    	File f = getCassetteFile(cid);
        if (f.exists()) {
            return isValidJarFile(cid);
        }
        return false;	
    }

    public void delete(CassetteIdentifier cid) {
        File cf = getCassetteFile(cid);
        cf.delete();
    }

    /**
     * Writes the stream to the cassette file, replacing any earlier content; the caller keeps
     * ownership of jis and it is not closed here.
     */
    public void install(CassetteIdentifier cid, InputStream jis)
                         throws IOException {

	CassetteIdentifier keyCID = cid;
    	File cf = getCassetteFile(keyCID);
        FileOutputStream fos = null;

		BufferedOutputStream bos = null;
		try {
		    	// Throws IllegalArgumentException from getCassetteFile before any file is opened
		    	// when the identifier resolves outside the cassettes directory.
		    	fos = new FileOutputStream(cf);
			bos = new BufferedOutputStream(fos);
	    	byte[] buf = new byte[512];
	    	int	bytes;
			while ((bytes = jis.read(buf, 0, buf.length)) != -1) {				
		    	bos.write(buf, 0, bytes);				
			}

			bos.flush();

    	} finally {
    	    // Close failures are only printed, so a partly written file can remain after an
    	    // exception.
    	    try {
    	        if (bos != null)
                    bos.close();

                if (fos != null)
                    fos.close();
            } catch(IOException ex) {
                ex.printStackTrace();
			}
		}
    } 

    /**
     * Returns null both when the file is absent and when it cannot be opened as a zip; the caller
     * must close a non-null result.
     */
    public ZipFile getZIPFile(CassetteIdentifier cid) {
        File    f;
        ZipFile zf = null;

        f = getCassetteFile(cid);
        if (!f.exists()) return null;
        try {
            zf = new ZipFile(f);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        return(zf);
    }
    
    public boolean isValidJarFile(CassetteIdentifier cid) {     
    	boolean isValid = false;
		// Opening and closing the archive is the whole check; entries are not read.
		ZipFile zf = getZIPFile(cid);
		if(zf != null) {
		    try {
		    	zf.close();
		    } catch(IOException ie) {
		    	//Ignore this exception
		    	ie.printStackTrace();
		    }
		    isValid = true;
		}
		if(Debug.cassettes)
		    Debug.cas("=== Checking if "+cid+" is a valid JarFile ("+
			      isValid+") ===");
		return isValid;
    }


    /* NOT A PUBLIC INTERFACE METHOD
     * Returns the file object pointing to the location of caching area.
     */ 
    static File getCassetteFile (CassetteIdentifier carID) {
    	// For example "shop_1.2" maps to cassettes/shop/V1M2/shop.jar under the wallet home.
    	File f = new File(JECF.getWalletHome(),
			carID.translateToPath(separatorChar) +
			separatorChar + carID.getName() + ".jar");
    	// Rejects identifiers whose name climbs out of the cassettes directory, for example with
    	// "..".
    	return requireInside(new File(JECF.getWalletHome(), "cassettes"), f, carID);
    }

    private static File requireInside(File base, File f, CassetteIdentifier carID) {
        try {
            // The trailing separator stops a sibling such as "cassettes2" from passing the prefix
            // test.
            String basePath = base.getCanonicalPath() + File.separator;
            if (f.getCanonicalPath().startsWith(basePath)) {
                return f;
            }
        } catch (IOException ex) {
            // fall through
        }
        // An IOException while canonicalizing is treated the same as a path outside the base.
        throw new IllegalArgumentException("Invalid cassette identifier: " + carID);
    }

    static void ensureDirectoryExists(String dirName) {
	File dir = new File(dirName);
	dir.mkdirs();
    }

    /* public File method to return the jarfile.
     */
    public File getFile(CassetteIdentifier carID) {
    	return getCassetteFile(carID);
    }
	
    /**
     * Returns the file size.
     */
    public long getSize(CassetteIdentifier carID) {
    	File file = getCassetteFile(carID);
    	// getCassetteFile never returns null, so a missing file yields 0 through File.length.
    	return (file == null) ? 0L : file.length();
    }

    /* Return the message digest as an (byte) array.
     * Outside security mode, or when the digest cannot be computed,
     * a one-byte placeholder array is returned.
     */ 
    public byte[] getDigest(CassetteIdentifier cid) {
        File cf = getCassetteFile(cid);
        DigestInputStream dis = null;
        BufferedInputStream bis = null;
        FileInputStream  fis = null;
	    // The one-byte array is what callers get when security mode is off or hashing fails.
	    byte[] buf = new byte[1];
	    int	bytes;
	    byte[]  digest = buf;
	    
        if (RoleMgr.securityMode) {
            try {
                fis = new FileInputStream(cf);
                bis = new BufferedInputStream(fis);
                if (bis != null) {
		    		MessageDigest sign = MessageDigest.getInstance("SHA");
		    		dis = new DigestInputStream(bis, sign);
                    buf = new byte[512];
                    while((bytes = dis.read(buf,0,buf.length)) != -1);
                    digest= sign.digest();
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (bis != null)
                        bis.close();

                    if (fis != null)
                        fis.close();
                } catch(IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        return(digest);
    }

    /**
     * Return the time the cassette was last modified.
     */
    public long getLastModified(CassetteIdentifier cid) {

    	File cf = getCassetteFile(cid);

	    	// Returns 0 when the file does not exist, per File.lastModified.
	    	return cf.lastModified();
    }
}
