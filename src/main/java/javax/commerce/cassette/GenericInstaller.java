package javax.commerce.cassette;

/**
 * An interface for installing cassettes independent of host platform.
 */
public interface GenericInstaller extends Runnable {

    /**
     * Installs a cassette.
     *
     * @param target Describes cassette to be installed.
     */
    public boolean install(TargetInfo target);


     /**
      * Installs a cassette.
      */
     public boolean install(CassetteIdentifier identifier);


    /**
     * Deletes a cassette.
     *
     * @param identifier Describes cassette to be deleted.
     */
    public boolean delete(CassetteIdentifier identifier);


    /**
     * Returns true if cassette is installed.
     *
     * @param identifier cassette to look for.
     */
    public boolean isInstalled(CassetteIdentifier identifier);


    /** 
     * Request for installer to abort install in progress.
     */
    public void abort();    
}
