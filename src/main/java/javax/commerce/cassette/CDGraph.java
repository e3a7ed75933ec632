package javax.commerce.cassette;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

//   <h4> In Plain English </h4>
//   The Cassette Dependency Graph.  Its nodes are TargetInfo objects, one
//   per cassette, joined by required and optional edges (see
//   CDGraphDependencies).  A start node without identifier stands for the
//   install request itself: the cassettes asked for hang off it as its
//   required and optional dependees.<P>
//
//   The installer keeps the selection status of each node in
//   TargetInfo.selStatus (AR, SO, UO, R, NS); the graph reports it to the
//   listeners as the InstallEvent.STATUS_* codes.
public class CDGraph
{
    /**
     * The start node has no name, so addNode never puts it in nodes or order. It is reached only
     * through getStartNode.
     */
    private TargetInfo startNode;
    private Hashtable nodes;	// CassetteIdentifier -> TargetInfo
    private Vector order;	// the nodes in the order they were added
    private CDGraphDependencies required;
    private CDGraphDependencies optional;

    public CDGraph() {
	startNode = new TargetInfo();
	nodes = new Hashtable();
	order = new Vector();
	required = new CDGraphDependencies(this, true);
	optional = new CDGraphDependencies(this, false);
    }

    // the cassettes the install request names
    public void setInitialDependencies(Vector req, Vector opt) {
	InstallTarget t = startNode.getTarget();
	t.setRequireds(req);
	t.setOptionals(opt);
    }

    public TargetInfo getStartNode() {
	return (startNode);
    }

    public CDGraphDependencies getRequired() {
	return (required);
    }

    public CDGraphDependencies getOptional() {
	return (optional);
    }

    synchronized void addNode(TargetInfo ti) {
	// Nameless nodes, like the start node, are left out of the table.
	if (ti.cid.getName() == null) return;
	// The first TargetInfo for an identifier is kept; a later equal one is ignored.
	if (nodes.containsKey(ti.cid)) return;
	nodes.put(ti.cid, ti);
	order.addElement(ti);
    }

    public synchronized TargetInfo getTargetInfo(CassetteIdentifier cid) {
	// Null or nameless identifiers give null instead of a table lookup.
	if (cid == null || cid.getName() == null) return (null);
	return ((TargetInfo) nodes.get(cid));
    }

    // every node of the graph except the start node
    public synchronized Enumeration getAllDependents() {
	// A clone, so callers can walk it while nodes are being added.
	return (((Vector) order.clone()).elements());
    }

    // every cassette the request requires, following required edges only
    public Vector getAbsoluteRequired() {
	return (closure(startNode));
    }

    // every cassette the given one requires, following required edges only
    public Vector getAbsoluteRequired(TargetInfo ti) {
	return (closure(ti));
    }

    public Vector getAbsoluteRequired(CassetteIdentifier cid) {
	TargetInfo ti = getTargetInfo(cid);
	if (ti == null) return (new Vector());
	return (closure(ti));
    }

    /**
     * Breadth-first, each node at most once, in the order found. Example: A requires B and C, B
     * requires C; closure(A) is [B, C].
     */
    private synchronized Vector closure(TargetInfo from) {
	Vector result = new Vector();
	Vector todo = new Vector();
	todo.addElement(from);
	while (todo.size() > 0) {
	    TargetInfo ti = (TargetInfo) todo.elementAt(0);
	    todo.removeElementAt(0);
	    Enumeration e = ti.getRequiredDependees().elements();
	    while (e.hasMoreElements()) {
		TargetInfo x = (TargetInfo) e.nextElement();
		// cycles end here; the node asked about is never its own requirement
		if (x == from || result.contains(x)) continue;
		result.addElement(x);
		todo.addElement(x);
	    }
	}
	return (result);
    }

    public String getCassetteDescription(CassetteIdentifier cid) {
	TargetInfo ti = getTargetInfo(cid);
	if (ti == null) return (null);
	return (ti.getDescription());
    }

    public int getCassetteSize(CassetteIdentifier cid) {
	TargetInfo ti = getTargetInfo(cid);
	// -1 tells "not in graph" apart from a size of 0.
	if (ti == null) return (-1);
	return (ti.getCassetteSize());
    }

    // the selection status as an InstallEvent.STATUS_* code, 0 when the
    // cassette is not in the graph or has no status yet
    public int getCassetteStatus(CassetteIdentifier cid) {
	TargetInfo ti = getTargetInfo(cid);
	if (ti == null) return (0);
	switch (ti.selStatus) {
	// Both required states, AR and R, report as STATUS_REQUIRED.
	case TargetInfo.AR:
	case TargetInfo.R:
	    return (InstallEvent.STATUS_REQUIRED);
	case TargetInfo.SO:
	    return (InstallEvent.STATUS_SELECTED);
	case TargetInfo.UO:
	    return (InstallEvent.STATUS_OPTIONAL);
	case TargetInfo.NS:
	    return (InstallEvent.STATUS_NOTREACHABLE);
	}
	return (0);
    }

    /**
     * UO and NS nodes are not installed.
     */
    private static boolean isSelected(TargetInfo ti) {
	return (ti.selStatus == TargetInfo.AR ||
		ti.selStatus == TargetInfo.SO ||
		ti.selStatus == TargetInfo.R);
    }

    // the nodes to install: required (AR, R) and selected (SO) ones
    public synchronized Enumeration selectedCassettes() {
	Vector v = new Vector();
	// The order is the order in which nodes were added.
	for (int i = 0; i < order.size(); i++) {
	    TargetInfo ti = (TargetInfo) order.elementAt(i);
	    if (isSelected(ti)) v.addElement(ti);
	}
	return (v.elements());
    }

    // a new table, CassetteIdentifier -> TargetInfo, of the nodes to install;
    // the caller may change it
    public synchronized Hashtable getSelectedCassettes() {
	Hashtable h = new Hashtable();
	for (int i = 0; i < order.size(); i++) {
	    TargetInfo ti = (TargetInfo) order.elementAt(i);
	    if (isSelected(ti)) h.put(ti.cid, ti);
	}
	return (h);
    }
}
