package javax.commerce.cassette;

/**
 * Cassette Installer that installs classes, libraries, etc. on the platform specified.
 */

public interface PlatformInstaller extends GenericInstaller
{

	/**
	 * Checks the signature for this cassette based on the information in the CDG file
	 * @param tInfo Target Information
	 * @return true if the signatures were correctly verified, false otherwise
	 */
	public boolean checkSignature(TargetInfo tInfo);
	
	/** 
	 * Extracts various native libraries and dll's that are needed for the
	 * cassette described by tInfo into the wallet directory.
	 * Existing files are overwritten.
	 * @param tInfo Target information of the cassette whose native code is being installed.
	 * @return true if the code was successfully installed
	 */
	public boolean extractNativeCode(TargetInfo tInfo);

	/** 
	 * Retrieves the roles associated with a cassette
	 * @param cid Cassette identifer for which the roles are needed
	 * @returns  Array of roles associated with the cassette or null if non-signed cassette.
	 */
	public Role[] getRoles(CassetteIdentifier cid);
}
