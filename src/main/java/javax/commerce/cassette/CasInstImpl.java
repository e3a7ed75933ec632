package javax.commerce.cassette;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.commerce.base.JECFThread;
import javax.commerce.database.DatabaseOwnerPermit;
import javax.commerce.gates.CassetteUserPermit;
import javax.commerce.util.Debug;

/**
 * Drives a cassette installation as a sequence of stages, each run on its own low-priority thread,
 * and keeps every dependency-graph target in exactly one of the five selection sets AR, SO, UO, R,
 * NS.
 */
final public class CasInstImpl implements GenericInstaller,
		CassetteInstaller {

	private InstallMulticaster listener = new InstallMulticaster();

	//dep graph
	private CDGraph depGraph;

	// selection sets (selStatus): AR = 1, SO = 2, UO = 3, R = 4, NS = 5
	//all references are direct, that's why these structures are reinstantiated
	//between distinct calls:
	private Hashtable AR, UO, R, SO, NS;

	private PlatformInstaller platformInstaller;
	private DatabaseInstaller databaseInstaller;
	private TargetCollector targetCollector;
	private JARCollector jarCollector;

	private Thread currentThread;

    // reference to the CassetteRegistry
    CassetteRegistry registry;
    
    //db owner permit
    private DatabaseOwnerPermit dbPermit;

    private Ticket tix;

	// keeps current running stage
	int currentStage;
	boolean threadStopped = false;

    /** Constructs Installer (Generic) object
     */
    CasInstImpl(CassetteRegistry registry) throws Exception {
        this.registry = registry;
        // initialize internal hashtables
        init();
    }

    void init() {
		AR = new Hashtable();
		UO = new Hashtable();
		R = new Hashtable();
		SO = new Hashtable();
		NS = new Hashtable();

        // TODO: clear the values of all variables within installers
		threadStopped = false;
	}

	private void buildUOSet(TargetInfo n) {
		Enumeration e = n.getOptionalDependees().elements();
		while (e.hasMoreElements()) {
			TargetInfo x = (TargetInfo) e.nextElement();
			// A target already in AR stays there; AR is never weakened to optional.
			if (AR.containsKey(x.cid))
				continue;
			putUO(x);
		}
	}
	private void buildNSSet(TargetInfo n) {
		// A target only lands in NS if neither AR nor UO holds it, so NS is always filled last.
		if (AR.containsKey(n.cid) || UO.containsKey(n.cid))
			return;
		putNS(n);
	}

	/**
	 * Order matters: AR first, then UO (which skips AR members), then NS (which skips AR and UO),
	 * so each target ends up in one set only.
	 */
	void buildDeps() {
		// first scan: add all AR
		Enumeration e = depGraph.getAbsoluteRequired().elements();
		while (e.hasMoreElements()) {
			TargetInfo ti = (TargetInfo) e.nextElement();
			putAR(ti);
		}

		//second scan: put all UO
		buildUOSet(depGraph.getStartNode());
		// Optional dependees of every AR target are also offered to the user, not just those of
		// the start node.
		for (e = AR.elements(); e.hasMoreElements();) {
			buildUOSet((TargetInfo) e.nextElement());
		}

		//third scan: put all NS
		for (e = depGraph.getAllDependents(); e.hasMoreElements();) {
			buildNSSet((TargetInfo) e.nextElement());
		}
	}
	// this is the only method used to add to AR
	private void putAR(TargetInfo ti) {
		// Each put method is idempotent per cid: a second call leaves selStatus and the optional
		// flag unchanged.
		if (!AR.containsKey(ti.cid)) {
			AR.put(ti.cid, ti);

			// this sets the PM status of the AR element to AR
			ti.selStatus = 1;

			// this sets the CM status to required
			ti.cid.setInstallationOptional(false);

			if (Debug.cassettes)
				Debug.cas(
					"Adding cassette "
						+ ti.cid
						+ " to the AR set");
		}
	}

	// this is the only method used to add to UO
	private void putUO(TargetInfo ti) {
		if (!UO.containsKey(ti.cid)) {
			UO.put(ti.cid, ti);

			//set PM status
			ti.selStatus = 3;

			// set the CM status
			ti.cid.setInstallationOptional(true);

			if (Debug.cassettes)
				Debug.cas(
					"Adding cassette "
						+ ti.cid
						+ " to the UO set");
		}
	}

	// this is the only method used to add to NS
	private void putNS(TargetInfo ti) {
		if (!NS.containsKey(ti.cid)) {
			NS.put(ti.cid, ti);
			// set PM status
			ti.selStatus = 5;
			// set the CM status
			ti.cid.setInstallationOptional(true);

			if (Debug.cassettes)
				Debug.cas(
					"Adding cassette "
						+ ti.cid
						+ " to the NS set");
		}
	}

	// this is the only method used to add to the R
	private void putR(TargetInfo ti) {
		if (!R.containsKey(ti.cid)) {
			R.put(ti.cid, ti);
			// set PM status
			ti.selStatus = 4;
			// set CM status
			ti.cid.setInstallationOptional(false);

			if (Debug.cassettes)
				Debug.cas(
					"Adding cassette "
						+ ti.cid
						+ " to the R set");
		}
	}

	// this is the only method used to add to SO
	private void putSO(TargetInfo ti) {
		if (!SO.containsKey(ti.cid)) {
			SO.put(ti.cid, ti);

			//set PM status
			ti.selStatus = 2;
			// set CM status
			ti.cid.setInstallationOptional(true);

			if (Debug.cassettes)
				Debug.cas(
					"Adding cassette "
						+ ti.cid
						+ " to the SO set");
		}
	}

	// set selection status of the target
	public void setCassetteStatus(
		CassetteIdentifier target,
		boolean add) {
		// Moves are decided by selStatus: AR and R never change here; NS moves straight to SO or
		// UO; UO and SO fall through only when the request changes their state.
		TargetInfo ti = depGraph.getTargetInfo(target);
		switch (ti.selStatus) {
			case 1 : // AR
			case 4 : // R
				// ignore it
				return;

			case 5 : // NS
				//move it directly to the SO/UO
				if (add) {
					// move it to the SO
					NS.remove(target);
					moveUOtoSO(ti);
					return;
				} else {
					// move it to the UO
					NS.remove(target);
					putUO(ti);
					return;
				}

			case 3 : // UO
				//desselection of the UO target
				if (!add) { // de-select
					// no action on R
					return;
				}
				break;

			case 2 : // SO
				// selection of the SO target
				if (add) { // select
					// no action
					return;
				}
				break;
		}

		// ============================================
		// now add/desselect the target, recalculate sets

		if (add) {
			//move from UO to SO
			moveUOtoSO(ti);
		} else {
			//move from SO -> UO, recalculate R
			moveSOtoUO(ti);
		}
	}

	// moves the target form the UO  to the SO set
	void moveUOtoSO(TargetInfo ti) {
		// Selecting a target pulls its whole required closure into R, then exposes its optional NS
		// dependees as UO; each changed target gets a status event.
		UO.remove(ti.cid);
		putSO(ti);

		// calculate all required dependencies of the SO
		Vector required = depGraph.getAbsoluteRequired(ti);

		// add to the R necessary elements
		for (int i = 0; i < required.size(); i++) {
			TargetInfo x = (TargetInfo) required.elementAt(i);
			// remove from all sets
			switch (x.selStatus) {
				case 1 : // AR
				case 4 : // R
					// ignore it
					continue;

				case 2 : // SO
					SO.remove(x.cid);
					break;

				case 3 : // UO
					UO.remove(x.cid);
					break;

				case 5 : // NS
					NS.remove(x.cid);
					break;
			}

			putR(x);
			reissueCassetteStatus(x.cid);
		}

		// calculate the UO
		Vector optional = ti.getOptionalDependees();
		for (int i = 0; i < optional.size(); i++) {
			TargetInfo x = (TargetInfo) optional.elementAt(i);
			// Only NS targets are promoted, so targets already in SO, R or AR keep their stronger
			// status.
			if (x.selStatus != 5) // only NS elements
				continue;

			// now move it from NS to UO
			NS.remove(x.cid);
			putUO(x);
			reissueCassetteStatus(x.cid);
		}
	}

	// moves from the SO to the UO
	// elements of R no longer required by the SO leave the R
	void moveSOtoUO(TargetInfo ti) {
		// move from SO to UO
		SO.remove(ti.cid);
		putUO(ti);

		// move invalid elements from R to UO/NS, if the corresponding
		// target is not required by the SO

		for (Enumeration en = R.elements(); en.hasMoreElements();) {
			// An R element stays in R while at least one SO target still requires it, directly or
			// through other required targets; y is non-null exactly when such a target was found.
			TargetInfo x = (TargetInfo) en.nextElement();
			Vector required = x.getRequiredDependents();
			TargetInfo y = null;
			if (required != null && required.size() > 0) {
				for (Enumeration es = SO.elements(); es.hasMoreElements();) {
					y = (TargetInfo) es.nextElement();
					if (depGraph.getAbsoluteRequired(y).contains(x))
						break;
					y = null;
				}
				if (y != null)
					continue;
			}
			// the target must be moved from R to UO/NS
			R.remove(x.cid);

			// check if any optional dependent is selected/required
			Vector optional = x.getOptionalDependents();
			int i;
			for (i = 0; i < optional.size(); i++) {
				y = (TargetInfo) optional.elementAt(i);
				// check if the element is selected/required
				if (y.selStatus == 4
					|| y.selStatus == 2
					|| y.selStatus == 1) {
					// in this case the target goes to the UO
					putUO(x);
					break;
				}
			}
			// The loop ran to the end without finding a selected, required or AR dependent, so the
			// target drops to NS.
			if (i == optional.size()) {
				putNS(x);
			}
			reissueCassetteStatus(x.cid);
		}

		// scan the UO for elements that need to be fixed
		for (Enumeration en = UO.elements(); en.hasMoreElements();) {
			TargetInfo x = (TargetInfo) en.nextElement();
			if (x.cid.equals(ti.cid))
				continue; // skip just moved
			// check if any optional dependent is selected/required
			Vector optional = x.getOptionalDependents();
			if (optional != null && optional.size() > 0) {
				TargetInfo y = null;
				int i;
				for (i = 0; i < optional.size(); i++) {
					y = (TargetInfo) optional.elementAt(i);
					// check if the element is selected/required
					if (SO.containsKey(y.cid)
						|| R.containsKey(y.cid)
						|| AR.containsKey(y.cid)) {
						// in this case the target still remains UO
						break;
					}
					y = null;
				}
				if (y != null)
					continue;
			}
			// move the target from UO to NS
			UO.remove(x.cid);
			putNS(x);
			reissueCassetteStatus(x.cid);
		}
	}

	public int getCassetteStatus(CassetteIdentifier cid) {

		return depGraph.getCassetteStatus(cid);
	}
	public String getCassetteName(CassetteIdentifier cid) {
		return cid.getName();
	}
	public String getCassetteDescription(CassetteIdentifier cid) {
		return depGraph.getCassetteDescription(cid);
	}
	public int getCassetteSize(CassetteIdentifier cid) {
		return depGraph.getCassetteSize(cid);
	}

	// get all required walking dependencies
	public CassetteIdentifier[] getRequiredDependencies(CassetteIdentifier cid) {
		Vector v = depGraph.getAbsoluteRequired(cid);
		// Returns null, not an empty array, when there are no dependencies; the other dependency
		// getters do the same.
		if (v.size() == 0)
			return null;
		// now transform the vector to array
		CassetteIdentifier[] arr = new CassetteIdentifier[v.size()];
		for (int i = 0; i < v.size(); i++) {
			arr[i] = ((TargetInfo) v.elementAt(i)).cid;
		}
		return arr;
	}
	public CassetteIdentifier[] getImmediateRequiredDependencies(CassetteIdentifier cid) {
		CassetteIdentifier[] r;
		Vector v = depGraph.getRequired().getDependees(cid);
		if (v.size() == 0)
			return null;
		r = new CassetteIdentifier[v.size()];
		for (int i = 0; i < v.size(); i++) {
			r[i] = ((TargetInfo) v.elementAt(i)).cid;
		}
		return r;
	}
	public CassetteIdentifier[] getOptionalDependencies(CassetteIdentifier cid) {
		return getImmediateOptionalDependencies(cid);
	}
	public CassetteIdentifier[] getImmediateOptionalDependencies(
		CassetteIdentifier cid) {
		CassetteIdentifier[] r;
		Vector v = depGraph.getOptional().getDependees(cid);
		if (v.size() == 0)
			return null;
		r = new CassetteIdentifier[v.size()];
		for (int i = 0; i < v.size(); i++) {
			r[i] = ((TargetInfo) v.elementAt(i)).cid;
		}
		return r;
	}

	/** Checks if the argument CassetteIdentifier is already installed in cache and database.
	 * @param cid Identifier for the cassette to be verified.
	 * @return true if installed.
	 */
	public boolean isInstalled(CassetteIdentifier cid) {
		// Installed means present in both the platform cache and the database.
		if (isPlatformInstalled(cid) && isDatabaseInstalled(cid))
			return true;
		return false;
	}

	/** Checks if the argument CassetteIdentifier is already installed in cache and in the Database.
	 * This method allows static access to this functionality.
	 * @param cid Identifier for the cassette to be verified.
	 * @return boolean true if installed in cache and database. 
	 */
	public static boolean isInstalled(
		CassetteIdentifier cid, CassetteUserPermit cup) {
		if(PltInstImpl.exists(cid) && DbInstImpl.exists(cid, cup))
			return true;
		return false;
	}
	
	/** Static call returns installation status of cid in cache.
	 */
	public static boolean isInstalledCache(
			CassetteIdentifier cid, CassetteUserPermit cup) {	
			return PltInstImpl.exists(cid);
	}
	
	/** Static call returns installation status of cid in database.
	 */
	public static boolean isInstalledDB(
			CassetteIdentifier cid, CassetteUserPermit cup) {	
			return DbInstImpl.exists(cid, cup);
	}
	
	public boolean isPlatformInstalled(CassetteIdentifier cid) {
		return PltInstImpl.exists(cid);
	}
	public boolean isDatabaseInstalled(CassetteIdentifier cid) {
		return DbInstImpl.exists(cid, new CasUsrPrmtImpl(registry));
	}

	public boolean delete(CassetteIdentifier cid) {
		// The database copy is deleted only if the platform deletion succeeded, because &&
		// short-circuits.
		if (deletePlatform(cid)
			&& deleteDatabase(cid))
			return true;
		return false;
	}
	public boolean deletePlatform(CassetteIdentifier cid) {
		return PltInstImpl.deleteCas(cid);
	}
	public boolean deleteDatabase(CassetteIdentifier cid) {
		return DbInstImpl.deleteCas(cid);
	}
	public void addInstallListener(InstallListener listener) {
		this.listener.addInstallListener(listener);
	}
	public void removeInstallListener(InstallListener x) {
		listener.removeInstallListener(x);
	}
    
    /** Starts the thread collecting the install targets and their dependencies.
     */   
    public void startInstallTargetDownload() {
        // downloads the dependency graph
        currentStage = 0;
        // Uses the targets stored by setInstallTarget; both arrays may still be null if it was
        // never called.
        targetCollector = new TargetCollector(this, required, options);
        currentThread = new JECFThread(targetCollector);
        currentThread.setPriority(Thread.MIN_PRIORITY);
        currentThread.start();
        if(Debug.cassettes)
            Debug.cas("Started Target Collector thread");
    }
    
 /**  Starts the thread downloading the cassettes of the dependency graph.
  */
public void startCassetteDownload() {
	// starts downloading thread for the target selection
	currentStage = 1;
	jarCollector = new JARCollector(this, depGraph);
	currentThread = new JECFThread(jarCollector);
	currentThread.setPriority(Thread.MIN_PRIORITY);
	currentThread.start();
}

/**  Starts the thread installing the platform resources of the dependency graph.
 */
public void startPlatformInstall() {
	// starts platform installation thread
	currentStage = 2;
	platformInstaller = new PltInstImpl(this, depGraph);
	currentThread = new JECFThread(platformInstaller);
	currentThread.setPriority(Thread.MIN_PRIORITY);
	currentThread.start();
}

/**  Starts the database installation thread. 
 */
public void startDatabaseInstall() {
	// starts the database installation thread
	currentStage = 3;
	databaseInstaller = new DbInstImpl(this, depGraph, registry);
	currentThread = new JECFThread(databaseInstaller);
	currentThread.setPriority(Thread.MIN_PRIORITY);
	currentThread.start();
}

	public void abort() {
		// currentStage selects which installer gets aborted; any value outside 0 to 3 returns at
		// once.
		threadStopped = false;// reset

		// calls the abort of the installer of the current stage
		switch (currentStage) {
			case 0 :
				targetCollector.abort();
				break;

			case 1 :
				jarCollector.abort();
				break;

			case 2 :
				platformInstaller.abort();
				break;

			case 3 :
				databaseInstaller.abort();
				break;

			default :
				{

					// already stopped
					return;
				}
		}

		// wait 5 secs for a thread to close buffers
		waitUntilStopped(5000);

		if (currentThread != null && currentThread.isAlive()) {
			// force the still running thread to stop
			currentThread.stop();
		}
	}

	// sleeps for the given number of milliseconds
	void waitUntilStopped(int x) {
		try {
			Thread.sleep(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void restart() {
		abort();
		// cleanup keeps required and options, so the restart re-collects the same targets.
		cleanup();
		// restart with the same parameters
		// of the TD
		startInstallTargetDownload();
	}

	// broadcasts all cassette status to the set of listeneres
	public void reissueCassetteStatus(Hashtable tbl) {
		if (tbl == null)
			return;
		Enumeration e = tbl.elements();
		while (e.hasMoreElements()) {
			reissueCassetteStatus(((TargetInfo) e.nextElement()).cid);
		}
	}
	public void reissueCassetteStatus() {
		reissueCassetteStatus(AR);
		reissueCassetteStatus(SO);
		reissueCassetteStatus(UO);
		reissueCassetteStatus(R);
		reissueCassetteStatus(NS);
	}
	// broadcasts the cassette status message to the subscribed listeners
	public void reissueCassetteStatus(CassetteIdentifier cid) {
		if (Debug.cassettes)
			Debug.cas("Issuing status event for cid = " + cid);
		int status = depGraph.getCassetteStatus(cid);
		TargetInfo ti = depGraph.getTargetInfo(cid);
		InstallEvent event =
			new InstallEvent(
				this,
				cid,
				status,
				ti.getCassetteSize(),
				ti.getDescription());
		listener.statusChanged(event);
	}


	// sets a single install target
	public void setInstallTarget(InstallTarget target) {
		cleanup();
		
		// Replaces any earlier targets and leaves options unchanged.
		required = new CassetteDescriptor[1];
		required[0] = target;
	}
	

	// sets the required and optional install targets
	public void setInstallTarget(
		CassetteDescriptor[] req,
		CassetteDescriptor[] opt) {
		required = req;
		options = opt;
	}

	// arrays rather than vectors: written rarely, read many times;
	// direct references are passed to the installers
	private CassetteDescriptor[] required, options;

	void setCDGraph(CDGraph g) {
		depGraph = g;
		// The sets are rebuilt from scratch for each new graph, because they hold direct
		// references into it.
		init();
		buildDeps();
	}

	public boolean isRequired(CassetteDescriptor target) {
		if (depGraph == null)
			return false;
		// Status 3 from the graph is treated as required here.
		if (depGraph.getCassetteStatus(target) != 3)
			return false;
		return true;
	}

	synchronized void issueTargetDownloadSuccess() {
		listener.targetDownloadSuccess();
	}
	synchronized void issueCassetteDownloadSuccess() {
		listener.cassetteDownloadSuccess();
	}
	synchronized void issuePlatformInstallSuccess() {
		listener.platformInstallSuccess();
	}
	synchronized void issueDatabaseInstallSuccess() {
		listener.databaseInstallSuccess();
	}

	synchronized void issueTargetDownloading(
		CassetteIdentifier cid,
		boolean update,
		String handle,
		int currentSize,
		int totalSize) {
		InstallEvent event =
			new InstallEvent(
				this,
				cid,
				2,
				update,
				handle,
				currentSize,
				totalSize);
		listener.targetDownloading(event);
	}
	synchronized void issueCassetteDownloading(
		CassetteIdentifier cid,
		boolean update,
		String handle,
		int currentSize,
		int totalSize) {
		InstallEvent event =
			new InstallEvent(
				this,
				cid,
				3,
				update,
				handle,
				currentSize,
				totalSize);
		listener.cassetteDownloading(event);
	}
	synchronized void issueTargetError(
		int code,
		CassetteIdentifier cid,
		String message) {
		InstallEvent event = new InstallEvent(this, cid, code, message);
		listener.targetError(event);
	}
	synchronized void issueCassetteError(
		int code,
		CassetteIdentifier cid,
		String message) {
		InstallEvent event = new InstallEvent(this, cid, code, message);
		listener.cassetteError(event);

		// a problem with a required cassette stops the installation
		if (isRequired((CassetteDescriptor) cid)) {
			abort();
		}
	}
	synchronized void issueInstallSuccess(
		int code,
		CassetteIdentifier cid,
		String message) {
		InstallEvent event = new InstallEvent(this, cid, code, message);
		listener.installSuccess(event);
	}
	synchronized void issueInstallError(
		int code,
		CassetteIdentifier cid,
		String message) {
		InstallEvent event = new InstallEvent(this, cid, code, message);
		listener.installError(event);
	}
	synchronized void issueInstallationStatusMessage(String message) {
		listener.installationStatusMessage(message);
	}
	synchronized void issueAdditionalCassetteInfo(CassetteIdentifier cid, String type, String message){
		listener.additionalCassetteInfo(cid, type, message);
	}

	// cleans up the internal data structures
	void cleanup() {
		// NS is not cleared here; it is recreated only by init.
		SO = null;
		UO = null;
		R = null;
		AR = null;
		threadStopped = false;
	}
	void wakeup() {
		// Sets threadStopped to true; abort, cleanup and init all reset it to false.
		threadStopped = true;
	}
    
    // always reports success
    public boolean install(TargetInfo icard){
        return true;
    }
    
    // always reports success
    public boolean install(CassetteIdentifier cid){
        return true;
    }
    
    // nothing to run
    public void run() {
        
    }
}
