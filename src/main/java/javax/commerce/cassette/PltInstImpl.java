package javax.commerce.cassette;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.commerce.base.JECF;
import javax.commerce.util.Debug;

/*
 * Supports Multi Platform Install Operations
 */

public final class PltInstImpl implements PlatformInstaller {
    
    /**
     * Shared by the instances and the static helpers, so deletes and existence checks always go
     * through the same cache.
     */
    static CassetteCache cache = CassetteCacheImpl.getInstance();
    CasInstImpl installer;
    File inFile;
    String msg;
    CDGraph depGraph;
    Role[] roles;
    /**
     * Set by abort. run checks it only between cassettes, so the cassette being installed finishes
     * first.
     */
    boolean stopRequested = false;
    
    /**
     * Creates a new platform install object.
     * @param inst The installer to report progress and errors to
     * @param depGraph Dependency graph holding the selected cassettes
     */
    public PltInstImpl(CasInstImpl inst, CDGraph depGraph) {
        this.installer = inst;
        this.depGraph = depGraph;
    }
    
    /**
     * Installs the selected cassettes in order. A failed optional cassette is deleted and
     * deselected, and the loop goes on. A failed required cassette ends the run with neither
     * wakeup nor a success call.
     */
    public synchronized void run() {
        Enumeration cassettes = depGraph.selectedCassettes();
        while (!stopRequested && cassettes.hasMoreElements()) {
            TargetInfo cassette = (TargetInfo)cassettes.nextElement();
            if (!install(cassette)) {
                // Remove the failed cassette and report the error
                if (recoverAndStop(cassette.cid)) {
                    return; // a required cassette failed
                }
            } else {
                installer.issueInstallSuccess(Installer.PLATFORM_START,cassette.cid,"");
            }
        }
        if(stopRequested) {
        	installer.wakeup();
			return;
        } else {
			installer.issuePlatformInstallSuccess();
        }
    }
	
	/**
	 * Returns true when the failed cassette is required and the run must stop. In both cases the
	 * error is reported with code 7 and the message left by install.
	 */
	private boolean recoverAndStop(CassetteIdentifier cid) {
		boolean stopNow = false;
		delete(cid);
		// The cast requires cid to be a CassetteDescriptor.
		if (!installer.isRequired((CassetteDescriptor) cid)) {
			installer.setCassetteStatus(cid, false);
		} else {
			stopNow = true;
		}
		installer.issueCassetteError(7,cid,msg);
		return stopNow;
	}
	
	public boolean install(CassetteIdentifier cid) {
		return true;
	}
	
	public boolean install(TargetInfo tgt) {
		try {
			// The signature check runs first, so native code is extracted only from a cassette
			// that passed the CASSETTE role check.
			if (!checkSignature(tgt) || !extractNativeCode(tgt)) {
				msg = new String("Signature verification failure ("+tgt.cid+")");
				return false; 
			}
			Thread.yield();		
		} catch (Exception ex) {
			return false;
		}
		return true;
	}
	
	
	/**
	* Checks that the cassette carries the JECF cassette role and stores
	* its signed roles in the target information.
	* @returns true -- if successful verification, 
	* 		   false otherwise
	*/
	public boolean checkSignature(TargetInfo tInfo) {
		try {
			RoleMgr.checkForJECFRole(tInfo.cid, "CASSETTE");
			// The signed roles are kept on the target info for later steps.
			tInfo.roles = RoleMgr.getSignedRoles(tInfo.cid);
			Thread.yield();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * The methods can be used to retrieve the roles that are associated with a particular cassette on a platform
	 * @param jf The identifier of the cassette in which roles should be fetched
	 * @return an array of all the roles associated with the cassette
	 */
	public Role[] getRoles(CassetteIdentifier jf) {
		return RoleMgr.getSignedRoles(jf);
	}
	
	/**
	 * The methods can be used to retrieve the roles that are associated with a particular cassette on a platform 
	 * @param jf The identifier of the cassette in which roles should be fetched
	 * @return an array of all the roles associated with the cassette
	 */
	public  static Role[] getAllRoles(CassetteIdentifier jf) {
		return RoleMgr.getSignedRoles(jf);
	}
	
	
	/**
	 * Extracts all the JNI libraries and dll's from the cassette file
	 * @param tInfo Target information for the cassette
	 * @return false if the cassette lacks the role needed for native code or extraction fails
	 */
	public boolean extractNativeCode(TargetInfo tInfo) {
		FileInputStream fis =null;
		BufferedInputStream bis = null;
		ZipInputStream zis = null;
		boolean roleCheckPassed = false;
	
		
		try {
			File jarFile = CassetteCacheImpl.getCassetteFile(tInfo.cid);
			fis = new FileInputStream(jarFile);
			bis = new BufferedInputStream(fis);
			
			zis = new ZipInputStream(bis);
			ZipEntry zi = null;
			while ((zi = zis.getNextEntry()) != null) {
				if (zi.isDirectory()) {
					continue;
				}
				String entryName = zi.getName();
				// Only entries whose names begin with META-INF/native/ are extracted, with the
				// prefix removed. For example, META-INF/native/lib/a.so is written to
				// nativelibs/lib/a.so under the Wallet home.
				int index = entryName.indexOf("META-INF/native/", 0);
				if (index == 0) {
					// The NATIVE role is checked once, at the first native entry, so a cassette
					// without native code never needs that role.
					if (! roleCheckPassed) {
						RoleMgr.checkForJECFRole(tInfo.cid, "NATIVE");
						roleCheckPassed = true;
					}
					extractFile(zis, zi, entryName.substring("META-INF/native/".length()));
				}
			}
			zis.close();
		} catch (Exception e){
			// A missing NATIVE role fails the install. I/O and other errors fail it as well.
			if (e instanceof RoleViolationException){
				return false;
			}
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (zis != null) { 
					zis.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}	
	
	
	/**
	 * Resolves the entry inside the nativelibs directory and rejects any canonical path that falls
	 * outside it, such as one built from ../ segments. The trailing separator stops a sibling such
	 * as nativelibs2 from passing the prefix test.
	 */
	static void extractFile(ZipInputStream zis, ZipEntry zi, String entryName) throws IOException {
		String actualName = entryName.replace('/', File.separatorChar);
		File outFile = new File(JECF.getWalletHome(), "nativelibs"+File.separator+actualName);
		File baseDir = new File(JECF.getWalletHome(), "nativelibs");
		String basePath = baseDir.getCanonicalPath();
		if (!outFile.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException(entryName + ": entry is outside of " + baseDir);
		}
		if (!zi.isDirectory()) {
			int percentComplete = 5;
			int size = (int) (zi.getSize());
			if (outFile.getParent() != null) {
				File parent = new File(outFile.getParent());
				// Fails when the parent directory cannot be created or exists but is not a
				// directory.
				if (!(parent.exists() || parent.mkdirs()) || !parent.isDirectory()) {
					throw new IOException(parent + ": could not create directory");
				}
			}
			if (outFile.exists()) {
				Debug.println(": Overwriting existing file " + outFile);
			}
			OutputStream os = new BufferedOutputStream(new FileOutputStream(outFile));
			byte[] buf = new byte[1024];
			int runningTotal = 0;
			int numRead = 0;
			while ((numRead = zis.read(buf, 0, buf.length)) != -1 ) {
				os.write(buf, 0, numRead);
				// Progress is computed only when the entry size is known. For example, 5,120 of
				// 10,240 bytes gives 50, and the next threshold becomes 55.
				if (size > 0) {
					runningTotal += numRead;
					int p = runningTotal * 100 / size;
					if (p > percentComplete) {
						percentComplete = p + 5;
					}
				}
			}
			// Free up the zip entry
			zis.closeEntry();
			// Free up outfile
			os.close();
		}
	}
	
    
    /**
     * Returns whether the cassette still exists after the delete, so true means it is still in the
     * cache.
     */
    public boolean delete(CassetteIdentifier ci) {
		cache.delete(ci);
		return exists(ci);
	}
	
    public static boolean deleteCas(CassetteIdentifier ci) {
		cache.delete(ci);
		return exists(ci);
	}

	public boolean isInstalled(CassetteIdentifier ci) {
		return cache.exists(ci);
	}
    
    public static boolean exists(CassetteIdentifier ci) {
		return cache.exists(ci);
	}
    
    public void abort(){
		stopRequested = true;
	}
    
}
