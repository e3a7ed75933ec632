package javax.commerce.cassette;

import java.net.URL;
import java.util.Vector;

//   <h4> In Plain English </h4>
//   <P>
//   A node of the Cassette Dependency Graph.  It tracks a cassette by its
//   CassetteDescriptor, which is replaced by the InstallTarget once that
//   has been fetched, together with its download status and the required
//   and optional dependents and dependees of the cassette.
public class TargetInfo
{
    public static final int AVAILABLE     = 1;
    public static final int NOTAVAILABLE  = 2;
    public static final int ERROR         = 3;
    public static final int JARAVAILABLE  = 4;
    public static final int JARNOTAVAILABLE = 5;

    /**
     * DONE and NOTDONE reuse the numbers 3 and 4 of ERROR and JARAVAILABLE, so they mean something
     * only in tmpStatus.
     */
    public static final int DONE    = 3;
    public static final int NOTDONE = 4;
    protected int tmpStatus;

    public static final int AR = 1;
    public static final int SO = 2;
    public static final int UO = 3;
    public static final int R  = 4;
    public static final int NS = 5;

    protected Role roles[];

    private Vector inReq;     // required dependents
    private Vector inOpt;     // optional dependents
    private Vector outReq;    // required dependees
    private Vector outOpt;    // optional dependees

    protected int status, dbstatus, selStatus;
    protected CassetteDescriptor cid;

    /**
     * A descriptor without locators is ERROR even if it is an InstallTarget; only after that check
     * does an InstallTarget count as AVAILABLE.
     */
    protected TargetInfo(CassetteDescriptor k) {
	init();
	cid = k;
	if (cid.getLocatorCount() == 0) {
	    status = ERROR;
	} else if (cid instanceof InstallTarget) {
	    status = AVAILABLE;
	} else {
	    // Pending.
	    status = NOTAVAILABLE;
	}
    }

    /**
     * A node with no real cassette; AVAILABLE means nothing tries to fetch it.
     */
    protected TargetInfo() {
	init();
	cid = new InstallTarget();
	status = AVAILABLE;
    }

    private void init() {
	dbstatus=NOTAVAILABLE;

	inReq  = new Vector();
	inOpt  = new Vector();
	outReq = new Vector();
	outOpt = new Vector();
    }

    /**
     * Does not change status; callers set that themselves.
     */
    public void setTarget(InstallTarget t) {
	cid = t;
    }

    // these attributes/methods are implemented to provide easy access
    // to the Graph object
    public Vector getRequiredDependents () {
	// Returns the live vector, so changes made through it change this node.
	return (inReq);
    }
    public Vector getOptionalDependents () {
	return (inOpt);
    }
    public void addRequiredDependent (TargetInfo ti) {
	// Nodes whose descriptor has no name are never recorded as edges.
	if (ti.cid.getName () == null) return;
	inReq.addElement (ti);
    }
    public void addOptionalDependent (TargetInfo ti) {
	if (ti.cid.getName () == null) return;
	inOpt.addElement (ti);
    }

    public Vector getRequiredDependees () {
	return (outReq);
    }
    public Vector getOptionalDependees () {
	return (outOpt);
    }
    public void addRequiredDependee (TargetInfo ti) {
	if (ti.cid.getName () == null) return;
	outReq.addElement (ti);
    }
    public void addOptionalDependee (TargetInfo ti) {
	if (ti.cid.getName () == null) return;
	outOpt.addElement (ti);
    }
    // accessors that delegate to the wrapped descriptor
    public CassetteIdentifier getCID () {
	return (cid);
    }
    public InstallTarget getTarget() {
	if(cid instanceof InstallTarget) {
	    return (InstallTarget) cid;
	}else {
	    return null;
	}
    }
    /**
     * Returns null, not an empty array, until the target is fetched.
     */
    public CassetteDescriptor[] getOptionals() {
	if(cid instanceof InstallTarget){
	    return ((InstallTarget) cid).getOptionals();
	}else return null;
    }
    public CassetteDescriptor[] getRequireds () {
		if(cid instanceof InstallTarget){
	    	return ((InstallTarget) cid).getRequireds();
		}else return null;
    }
    public java.net.URL[] getLocators () {
	return (cid.getLocators());
    }
    public int getCassetteSize () {
	return (cid.getCassetteSize());
    }
    public String getDescription () {
	return (cid.getDescription ());
    }
    public URL getHelpURL() {
        return cid.getHelpURL();
    }

    // the hashcode and equals methods delegate to the wrapped descriptor
    public int hashCode () {
	if (cid == null) return (0);
	return (cid.hashCode ());
    }

    public boolean equals (Object o) {
	if (this == o) return (true);
	if (o == null) return (false);
	if (!(o instanceof TargetInfo)) return (false);
	TargetInfo ti = (TargetInfo) o;
	// A null cid is never equal to another node, not even one that also has a null cid.
	if (cid == null) {
	    return (false);
	} else if (ti.cid == null) {
	    return (false);
	} else {
	    return (cid.equals(ti.cid));
	}
    }


}
