package javax.commerce.cassette;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//   <h4> In Plain English </h4>
//   This class creates and maintains the Cassette Dependency Graph. <P>
//
//   The Required and Optional Cassette Dependents are passed to the
//   constructor.  run() then repeatedly fetches every target that is not
//   yet available and adds the required and optional dependencies of each
//   fetched target to the Dependency Graph, until nothing remains to be
//   fetched.<P>
//
//   Once the CDGraph is formed, it is handed to the installer.<P>
//
//   Targets that are already installed on the platform, and targets the
//   registry marks as never to be installed, are ignored.

class TargetCollector implements Runnable  {
    private CasInstImpl installer;
    private CassetteRegistry registry;
    private CDGraph         depGraph;

    private boolean stopRequested;

    private Vector        downloads;
    private Hashtable     ignoreIDs;

    /**
     * Builds the ignore map before anything else, because filter() and addDownloads() consult it
     * to skip installed and never-install targets.
     */
    TargetCollector(CasInstImpl instlr,
		    CassetteDescriptor required[],
		    CassetteDescriptor optional[])	       {
        downloads = new Vector();
	ignoreIDs = new Hashtable();
	stopRequested = false;
	installer = instlr;
	depGraph = new CDGraph();

	registry = installer.registry;
	// Maps each identifier to its registry InstallTarget, so getTargetFromDb can return it without
	// fetching.
	Enumeration cassettes = registry.cassettes();
	while(cassettes.hasMoreElements())	{
            CassetteIdentifier ci = (InstallTarget)
		cassettes.nextElement();
            if(installer.isPlatformInstalled(ci))
                ignoreIDs.put(ci.getIdentifier(),ci);
        }
        Enumeration neverGet = registry.neverInstallTargets ();
        while(neverGet.hasMoreElements())       {
            CassetteIdentifier ci = (InstallTarget) neverGet.nextElement();
            ignoreIDs.put(ci.getIdentifier(),ci);
        }

	// the initial required/optional targets hang off the graph's start node
	Vector req = filter(required);
	Vector opt = filter(optional);
	depGraph.setInitialDependencies(req, opt);
	// A failure while placing the initial targets is only printed; the collector is still
	// constructed.
	try {
	    TargetInfo tUp = depGraph.getStartNode ();
	    addDownloads (depGraph.getRequired (), tUp, req);
	    addDownloads (depGraph.getOptional (), tUp, opt);
	}catch(Exception e)	{
	    e.printStackTrace();
	}
    }

    private Vector filter(CassetteDescriptor[] targets) {
	Vector filtered= new Vector();
	for (int i=0; i<targets.length; i++) {
	    // We filter out targets that are already installed/rejected.
	    if (!ignoreIDs.containsKey(targets[i].getIdentifier())) {
		filtered.addElement (targets[i]);
	    }
	}
	return filtered;
    }

    /**
     * Looks first in the ignore map, then in the registry cache; null means the target has to be
     * fetched.
     */
    private InstallTarget getTargetFromDb(CassetteIdentifier ci)
    {
        InstallTarget t = (InstallTarget) ignoreIDs.get (ci.getIdentifier ());
        if (t != null) return t;
	t = registry.getCachedInstallTarget(ci);
	if (t != null) return t;

        return(null);
    }

    /**
     * Linear search by descriptor equality, so each lookup costs one pass over the download list.
     */
    private TargetInfo getTargetInfo(CassetteIdentifier ci) {
	TargetInfo ti;
	for (int i=0; i<downloads.size(); i++) {
	    ti = (TargetInfo)downloads.elementAt(i);
	    if (ti.cid.equals(ci)) {
		return(ti);
	    }
	}
	return(null);
    }

    // this method preps a graph for downloads by adding keys to be downloaded
    // to TargetInfo nodes (attached to a list and downloaded elsewhere)
    private void addDownloads(CDGraphDependencies current,
			      TargetInfo tUp, Vector children) {
	for (int i=0; i<children.size(); i++) {
	    CassetteDescriptor descriptor = (CassetteDescriptor) children.elementAt(i);
            if ((ignoreIDs.containsKey(descriptor.getIdentifier ())))
                continue;

	    // reuse the node if the target is already on the download list
	    TargetInfo tInfo = getTargetInfo(descriptor);
	    // A new node starts AVAILABLE only when it wraps a known InstallTarget with locators, and
	    // is then announced at once and never fetched.
	    if (tInfo == null) {
		InstallTarget target = getTargetFromDb(descriptor);
		if(target == null) {
		    tInfo = new TargetInfo(descriptor);
		}else {
		    tInfo = new TargetInfo(target);
		}
		if(tInfo.status == TargetInfo.AVAILABLE) {
                    installer.issueInstallSuccess(2,
                                tInfo.cid,"");
		}
		downloads.addElement(tInfo);
		// A target is added to the graph once, but the edge below is added for every parent, so a
		// shared dependency gets one dependee link per parent.
		current.addTarget(tInfo);
	    }
	    // we always add a representative to the Dependency Graph...
	    current.addDependee(tUp, tInfo);
	}
    }

    /**
     * fetchers[i] belongs to targets.elementAt(i); run() relies on that pairing.
     */
    private CasIdFetcher[] downloadTargets(Vector targets) {
	// now we download all the targets we can get..
	// STARTUP THREADS:
	CasIdFetcher[] fetchers =
	    new CasIdFetcher[targets.size()];

	for (int i=0; i<targets.size(); i++) {
	    TargetInfo ti = (TargetInfo)targets.elementAt(i);
	    URL[] locs = ti.getLocators();
	    // With no locators the fetcher is given a null URL.
	    URL ul = null;
	    if (locs != null && locs.length > 0)
		ul = locs[0];
	    fetchers[i] = new CasIdFetcher(ul,ti.cid);
	    // initiate everything then yield so those things get
	    // started before we begin waiting on them
	    fetchers[i].start();
	    Thread.yield();
	}

	// Second pass, just wait on the threads
	for (int i=0; !stopRequested && i<targets.size(); i++) {
	    TargetInfo ti = (TargetInfo)targets.elementAt(i);
	    // record for each pending target whether it could be fetched
	    if (ti.status == TargetInfo.NOTAVAILABLE) {
		// Get status
		try {
		    fetchers[i].join();
		} catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
		if(fetchers[i].getStatus() != 2) {
		    String errm = ti.cid.getErrorInInstall();
                    installer.issueTargetError(1, ti.cid, errm);
		    if (ti.cid.getInstallationOptional()) {
			// an optional target is marked as failed and
			// is not fetched again
			System.out.println("\n\n\n\n ERROR: Could not load OPTIONAL " +
					   "Cassette Identifier (" + ti.cid + ")." +
					   "Graceful failure is required here.. Stack trace follows:");
			// ERROR keeps the optional target out of getRemaining(), so it is not tried again.
			ti.status = TargetInfo.ERROR;
			new Exception("Stack Trace").printStackTrace();
		    }else {
			// this key is required; run() fails the download request
			System.out.println("\n\n\n\n ERROR: Could not load Cassette " +
					   "Identifier.  Please update the code to fix this problem " +
					   "-- graceful failure is required here.. Stack trace " +
					   "follows:");
			new Exception("Stack Trace").printStackTrace();
		    }
		} else {
		    ti.status = TargetInfo.AVAILABLE;
                    installer.issueInstallSuccess(2,
				ti.cid,"");
		}
	    }
        }
	return(fetchers);
    }


    /**
     * Works in rounds: fetch every pending target, then add its dependencies, which may add new
     * pending nodes. It stops when a round finds nothing pending, on abort, or on the first failed
     * required target.
     */
    public synchronized void run() {
	CasIdFetcher[] fetchers = null;
        try {
	    while(!stopRequested) {
		Vector targets = getRemaining();
		if (targets.size() == 0)
		    break;
		fetchers = downloadTargets(targets);

		// targets is a snapshot, so nodes added here are fetched in the next round.
		for (int i=0; !stopRequested && i<targets.size();i++) {
		    TargetInfo ti = (TargetInfo)targets.elementAt(i);
		    if (fetchers[i].getStatus() == 2) {
			InstallTarget t = fetchers[i].getTarget();
			ti.setTarget(t);
			// add the nodes for the Dependency Graph as we
			// discover new information
			Vector reqs = filter(t.getRequireds());
			addDownloads(depGraph.getRequired (), ti, reqs);
			Vector optns = filter(t.getOptionals());
			addDownloads(depGraph.getOptional (),ti, optns);
		    } else {
			// An optional target that failed is skipped; a required one ends the whole collection
			// through the catch below.
			if (!ti.cid.getInstallationOptional()) {
			    Exception e = fetchers[i].getException();
			    if (e != null) {
				throw e;
			    } else {
				throw new IOException("Cannot download "+ti);
			    }
			}
		    }
		}
	    }
	    // After an abort the installer is only woken and receives no graph.
	    if(!stopRequested)	{
		// hand the finished graph to the installer and
		// re-announce the status of every cassette in it
		installer.setCDGraph(depGraph);
		Enumeration e = depGraph.getAllDependents();
		while (e.hasMoreElements()) {
		    TargetInfo ti = (TargetInfo) e.nextElement();
		    installer.reissueCassetteStatus(ti.cid);
		}
		installer.issueTargetDownloadSuccess();
	    }else	    {
		installer.wakeup();
		return;
	    }
	}  catch (Exception e)	{
            // let's make sure we don't allow things that are still active to continue
            // to run..
            e.printStackTrace();
            // Only the fetchers of the last round are stopped.
            if (fetchers != null) {
                for (int i = 0; i < fetchers.length; i++)
                    fetchers[i].stop();
            }
            installer.issueTargetError(1,null,e.toString());
	}
    }

    /**
     * Returns a new vector, so run() can add to downloads while iterating over it.
     */
    private Vector getRemaining() {
	Vector remaining = new Vector();
	Enumeration e = downloads.elements();
	TargetInfo last = null;
	while (e.hasMoreElements()) {
	    TargetInfo t = (TargetInfo) e.nextElement();
	    if (t.status == TargetInfo.NOTAVAILABLE) {
		remaining.addElement(t);
	    }
	}
	return(remaining);
    }

    /**
     * The flag is checked only between rounds and between joins, so fetches already running
     * continue.
     */
    public void abort () {
        stopRequested = true;
    }
}
