package javax.commerce.cassette;

/**
 * Cassette Installer
 */
public interface Installer {
    /**
     * Phase selectors are numbered in the order the start methods run: startTargetDownload,
     * startCassetteDownload, startPlatformInstall, then startDatabaseInstall.
     */
    public static final int TARGET = 0;
    /**
     * The jar phase fetches only the cassettes marked through setCassetteStatus; cassettes that
     * are not selected are not downloaded.
     */
    public static final int JAR = 1;

    /**
     * The platform and database phases work on the cassettes already selected, and their
     * per-cassette results are reported by isPlatformInstalled and isDatabaseInstalled.
     */
    public static final int PLATFORM = 2;
    public static final int DATABASE = 3;

    // Status values reported for the target, jar, platform and database phases
    public static final int TARGET_START = 0;
    /**
     * Each phase has a start, an in-progress, a done and an aborted status, and getCassetteStatus
     * returns one of them. Code compares a status against these named constants.
     */
    public static final int TARGET_DOWNLOADING = 1;
    public static final int TARGET_DOWNLOADED = 2;
    /**
     * restart() resumes an operation that is stopped or aborted, so these end states are the ones
     * it acts on.
     */
    public static final int TARGET_STOPPED = 3;
    public static final int TARGET_DOWNLOAD_ABORTED = 3;

    /**
     * Jar statuses run from 4 to 7 in the order start, downloading, downloaded, aborted. They are
     * reported while startCassetteDownload fetches the selected jars.
     */
    public static final int JAR_START = 4;
    public static final int JAR_DOWNLOADING = 5;
    public static final int JAR_DOWNLOADED = 6;
    public static final int JAR_DOWNLOAD_ABORTED = 7;

    /**
     * Platform statuses run from 8 to 11 in the same order. This phase checks signatures and
     * extracts native code, as described by PlatformInstaller.
     */
    public static final int PLATFORM_START = 8;
    public static final int PLATFORM_INSTALLING = 9;
    public static final int PLATFORM_INSTALLED = 10;
    public static final int PLATFORM_INSTALL_ABORTED = 11;

    /**
     * Database statuses begin at 12. isDatabaseInstalled reports whether the cassette already has
     * values in the Wallet database.
     */
    public static final int DATABASE_START = 12;
    public static final int DATABASE_INSTALLING = 13;
    public static final int DATABASE_INSTALLED = 14;
    public static final int DATABASE_INSTALL_ABORTED = 15;

    /**
     * Sets the install status of the cassette (selects the cassette for download/install). For a 
     * cassette to get downloaded from this node, the cassette must be requested for download through
     * this method. The following dependencies are to be considered: 
     * <ul> 
     * <li>The required dependencies: cassettes that need to be present in the Wallet for the cassette 
     * in consideration to function. This also includes the cassette's super classes
     * <li>Optional dependencies: cassettes that is advisable but is not necessary to have for the
     * cassette to function.
     * </ul>
     * @param source Cassette to select or deselect
     * @param select  True to mark the cassette for downloading, false to ignore for download
     */
    public void setCassetteStatus(CassetteIdentifier source,
        boolean select);

    /**
     * Retrieves the status of a cassette.
     * @param source  Cassette whose status is in question
     * @return The status of the cassette in the Wallet. The valid values be one of the values defined
     * in <code>Installer</code> (TARGET_START, TARGET_STOPPED, TARGET_DOWNLOADING, TARGET_DOWNLOADED,
     * TARGET_DOWNLOAD_ABORTED, JAR_START, JAR_DOWNLOADING, JAR_DOWNLOADED, JAR_DOWNLOAD_ABORTED, 
     * PLATFORM_START, PLATFORM_INSTALLING, PLATFORM_INSTALLED, PLATFORM_INSTALL_ABORTED, DATABASE_START,
     * DATABASE_INSTALLING, DATABASE_INSTALLED or DATABASE_INSTALL_ABORTED).
     */
    public int getCassetteStatus(CassetteIdentifier source);

    /**
     * Retrieves a human readable name describing this cassette.
     * @param source  Cassette identifier for which the name is needed
     * @return String describing a human readable name of this cassette
     */
    public String getCassetteName(CassetteIdentifier source);

    /** 
     * Retrieves a human readable description describing this cassette.
     * @param source  Cassette identifier for which the name is needed
     * @return String describing a human readable description of this cassette
     */
    public String getCassetteDescription(CassetteIdentifier source);

    /**
     * Retrieves the approximate size of the cassette, covering the cassette jar, platform related
     * information and the database information.
     * @param id Cassette identifier for which the size is desired.
     */
    public int getCassetteSize(CassetteIdentifier id);

    /**
     * Gets the array of dependent cassettes that are dependencies that need to be dealt with before
     * this cassette can function correctly. This method will consider super classes and recursively
     * search the entire set.
     * @param casid Cassette identifer for which the dependencies are required.
     * @returns  Array of cassette identifiers for dependents or null if no possible dependencies.
     */
    public CassetteIdentifier[] getRequiredDependencies(CassetteIdentifier casid);

    /**
    * Gets the array of dependent cassettes that are dependencies that need to be dealt with before
    * this cassette can function correctly. This method will not consider super classes and recursively
    * search the entire set.
    * @param casid Cassette identifer for which the immediate dependencies are required.
    * @returns  Array of cassette identifiers for dependents or null if no possible dependencies.
    */
    public CassetteIdentifier[] getImmediateRequiredDependencies(
        CassetteIdentifier casid);

    /**
     * Gets the optional dependencies of a cassette. These dependencies are not necessary for the cassette to work, but its addition
     * adds cassette functionality. This method will consider super classes and recursively search the 
     * entire set.
     * @param casid Cassette identifer for which the optional dependencies are required.
     * @returns  Array of cassette identifiers for optional dependents or null if no possible optional dependencies.
     */
    public CassetteIdentifier[] getOptionalDependencies(
        CassetteIdentifier casid);

    /**
     * Gets the optional dependencies of a cassette. These dependencies are not necessary for the cassette to work, but its addition
     * adds cassette functionality. This method will not consider super classes and recursively search the 
     * entire set.
     * @param casid Cassette identifer for which the optional dependencies are required.
     * @returns  Array of cassette identifiers for optional dependents or null if no possible optional dependencies.
     */
    public CassetteIdentifier[] getImmediateOptionalDependencies(
        CassetteIdentifier casid);

    /**
     * Determines if a cassette is installed.
     * @param source Cassette ID of the cassette
     */
    public boolean isInstalled(CassetteIdentifier source);

    /**
     * Determines if a cassette is correctly installed on the platform.
     * @param source Cassette ID of the cassette
     */
    public boolean isPlatformInstalled(CassetteIdentifier source);

    /** 
     * Determines if the cassette has some values in the Wallet database.
     * @param source Cassette ID of the cassette.
     */
    public boolean isDatabaseInstalled(CassetteIdentifier source);

    /**
     * Deletes a cassette from the Wallet. This includes the Jar file as well as the run time persistent information.
     * Be careful when removing a cassette, as many other cassettes could get affected. Use
     * <code>getImmediateOptionalDependencies()</code> to figure out which cassettes may get affected.
     * @param source Cassette ID of the cassette we intend to remove from this node.
     * @return True if successfully removed, false if not successful.
     */
    public boolean delete(CassetteIdentifier source);

    /**
     * Adds an install listener to this Installer.
     * @param l Install Listner
     */
    public void addInstallListener(InstallListener l);

    /**
     * Removes an install listener to this Installer.
     * @param l Install Listner
     */
    public void removeInstallListener(InstallListener l);

    /**
     * initiates downloading of the target file.
     */
    public void startTargetDownload();

    /**
     * initiates installing of the cassettes requested for download
     */
    public void startCassetteDownload();

    /**
     * Performs platform installation operation for all cassettes selected.
     */
    public void startPlatformInstall();

    /**
     * Performs database installation operation for all cassettes selected.
     */
    public void startDatabaseInstall();

    /**
     * aborts all current operations
     */
    public void abort();

    /**
     * restarts the current operation, in case the current operation is aborted or stopped.
     */
    public void restart();

    /**
     * reissues the cassette start, timeout and complete messages if the state is such that a corresponding event  
     * needs to be generated.
     */
    public void reissueCassetteStatus();

    /**
     * allows the installer to communicate with the user using this interface provided
     */
    public void setTarget(InstallTarget target);
}
