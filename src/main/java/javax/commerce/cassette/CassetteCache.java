package javax.commerce.cassette;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Local store of cassette JAR files, keyed by cassette identifier.
 */
public interface CassetteCache {
	
	/**
	 * Checks if a cassette exists in the repository.
	 * @param	cid		the cassette identifier
	 * @return	true if the cassette exists in the repository
	**/
	public boolean exists(CassetteIdentifier cid);
	
	/**
	 * Deletes a cassette and related files from the repository.
	 * If the cassette does not exist in the repository, nothing happens.
	 * @param	cid	the cassette identifier
	**/
	public void delete(CassetteIdentifier cid);
	
	/**
	 * Installs a given cassette and related files into the cache gracefully.
	 * @param	cid		the cassette identifier of the cassette to be installed
	 * @param	in		the inputstream containing the cassette JAR file
	 * @exception	IOException
	**/
	public void install(CassetteIdentifier cid, InputStream in) throws IOException ;
	
	/**
	 * Validates the integrity of a cassette JAR file in the cache.
	 * @param		cid	the cassette identifier of the cassette JAR file.
	 * @return		true if the cassette JAR file exists in the cache and has a matching length/digest.
	 * @see 		exists()
	**/
	public boolean isValidJarFile(CassetteIdentifier cid);
	/**
	 * Returns the file that holds the cassette JAR in the cache.
	 */
	public File getFile(CassetteIdentifier cid);
	
	/**
	 * Retrieves the length of a cassette or related file. 
	 * @param	cid	the cassette identifier
	 * @return	the size of the cassette JAR file, 0 if not existent
	**/
	public long getSize(CassetteIdentifier cid);
	
	/**
	 * Retrieves the MD5 digest of a cassette or related file.
	 * @param	cid	the cassette identifier
	 * @return	the MD5 digest of the cassette JAR file, null if not existent
	**/
	public byte[] getDigest(CassetteIdentifier cid);
	
	/**
	 * Retrieves the last modified time (local time) of a cassette or related file in the cache. 
	 * @param	cid	the cassette identifier
	 * @return	the last modified time (local time)
	**/
	public long getLastModified(CassetteIdentifier cid);
}
