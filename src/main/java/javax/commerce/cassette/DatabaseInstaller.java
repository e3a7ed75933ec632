package javax.commerce.cassette;

import javax.commerce.gates.CassetteUserPermit;

/**
 * An interface for installing / managing cassettes in the database.
 */
public interface DatabaseInstaller extends GenericInstaller {

    /**
     * Registers a cassette with the local CassetteRegistry.
     * This makes the cassette available to Commerce Beans.
     * 
     * @param target Describes the cassette to be registered.
     */
    public boolean registerCassette(TargetInfo target);


    /**
     * Registers all not downloaded cassettes with the local CassetteRegistry.
     */
    public void registerNotDownloaded();


    /**
     * Returns true if the cassette is installed in the database.
     */
    public boolean isInstalled(CassetteIdentifier identifier, 
			       CassetteUserPermit principal);
	
}
