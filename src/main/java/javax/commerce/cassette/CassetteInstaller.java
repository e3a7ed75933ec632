package javax.commerce.cassette;

/**
 * This interface provides a mechanism for handling installation
 * of the cassette target. Based on optional/dependent cassettes'
 * installation, the status of the target can be known.
 * The implementors of the interface should use a mechanism to
 * download cassettes over network (http, https), install the
 * cassettes locally, and check if the cassettes exist locally.
 */
public interface CassetteInstaller {
  /**
   * Status values for getCassetteStatus, one per installation stage.
   */
  public final static int TARGET = 0;
  public final static int JAR = 1;
  public final static int PLATFORM = 2;
  public final static int DATABASE = 3;

  /****** Checking Status methods ******/

  /**
   * Set this CassetteIdentifier as optional for installation.
   */
  public void setCassetteStatus(CassetteIdentifier cid, boolean optional);

  /**
   * Get Status of the cassette identified by cid.
   */
  public int getCassetteStatus(CassetteIdentifier cid);

  /**
   * Get a readable name for this cassette.
   */
  public String getCassetteName(CassetteIdentifier cid);

  /**
   * Get a readable description for this cassette.
   */
  public String getCassetteDescription(CassetteIdentifier cid);

  /**
   * Get the total size of cassette.
   * @param cid        CassetteIdentifier
   */
  public int getCassetteSize(CassetteIdentifier cid);

  /**
   * If this CassetteDescriptor need to be installed.
   * @return           True if required otherwise false
   */
  public boolean isRequired(CassetteDescriptor aCassetteDescriptor);

  /**
   * Get the list of all required dependency cassettes
   * for this cassette, including nested dependencies.
   * @param cid        CassetteIdentifier
   */
  public CassetteIdentifier[] getRequiredDependencies(CassetteIdentifier cid);

  /**
   * Get the list of all required dependency cassettes
   * for this cassette, not including nested dependencies.
   * @param cid        CassetteIdentifier
   */
  public CassetteIdentifier[] getImmediateRequiredDependencies(CassetteIdentifier cid);

  /**
   * Get the list of all optional dependency cassettes
   * for this cassette, including nested dependencies.
   * @param cid        CassetteIdentifier
   */
  public CassetteIdentifier[] getOptionalDependencies(CassetteIdentifier cid);

  /**
   * Get the list of all optional dependency cassettes
   * for this cassette, not including nested dependencies.
   * @param cid        CassetteIdentifier
   */
  public CassetteIdentifier[] getImmediateOptionalDependencies(CassetteIdentifier cid);

  /**
   * Returns true if the cassette represented by the cassette identifier
   * was successfully installed on the system.
   */
  public boolean isInstalled(CassetteIdentifier cid);

  /**
   * Returns true if the cassette represented by the cassette identifier
   * was successfully installed in the associated platform.
   */
  public boolean isPlatformInstalled(CassetteIdentifier cid);

  /**
   * Return true if the contents of the cassette represented by the cassette identifier
   * are present in the underlying database. Note that this s not a commutative
   * property since a cassette may have more than one database table, and some of these
   * may exist and some not. Contents as returned, do not guarantee all present.
   */
  public boolean isDatabaseInstalled(CassetteIdentifier cid);

  /**
   * Delete cassette for this user.
   */
  public boolean delete(CassetteIdentifier cid);

  /****** Installation Listener ******/

  /**
   * Add a listener to listen to asynchronous events.
   * (Cassette download complete, some status change)
   */
  public void addInstallListener(InstallListener inst);

  /**
   * Remove a listener
   */
  public void removeInstallListener(InstallListener inst);

  /****** Initiate Downloading and Installation ******/

  /**
   * Initiate local download of primary target or
   * the first eligible target. For installation manager, this
   * would be launched with the installation target cid
   * One call of this method should fire a bunch of cassette download
   * complete  events for the cassettes which got downloaded.
   * An InstallationTargetDownloaded event should get fired
   * once this method has finished.
   */
   void startInstallTargetDownload();

  /**
   * Initiate local download of this cassette.
   * This call should return if the cassette download is complete.
   * This should fire a CassetteDownloaded event.
   */
  void startCassetteDownload();
  
  /**
   * Starts runtime install of the cassette.
   * 
   */
  void startPlatformInstall();
  
  /**
   * Starts database install of the cassette.
   */ 
  void startDatabaseInstall();

  /**
   * Signal current ongoing transaction abort.
   * All components should clean up after making
   * any necessary data changes.
   */
  void abort();

  /**
   * Signal restart of the installation process.
   * Component should refresh its status by checking
   * for downloaded stuff.
   */
  void restart();

  /**
   * Signal the installation listeners to reissue the
   * downloaded possible cassettes.
   */
  void reissueCassetteStatus();

  /****** Other methods ******/

  /**
   * Set the install target for the installer.
   */
  void setInstallTarget(InstallTarget target);

  /**
   * Set the array of Cassette descriptors as install Targets
   */
  void setInstallTarget(CassetteDescriptor[] required, CassetteDescriptor[] optional);
}
