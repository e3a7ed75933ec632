package javax.commerce.cassette;

import java.util.Vector;

//   <h4> In Plain English </h4>
//   One kind of edge (required or optional) of the Cassette Dependency
//   Graph.  Nodes added here go into the node table of the graph, which
//   both kinds share; an edge is kept on the TargetInfo nodes themselves,
//   as a dependee of the parent and a dependent of the child.
public class CDGraphDependencies
{
    private CDGraph graph;
    private boolean required;

    CDGraphDependencies(CDGraph graph, boolean required) {
	this.graph = graph;
	this.required = required;
    }

    // adds a node to the graph
    public void addTarget(TargetInfo ti) {
	// Both kinds share the graph's node table, so a node added through either is in it once.
	graph.addNode(ti);
    }

    // records that parent depends on child; an edge is only kept once
    public void addDependee(TargetInfo parent, TargetInfo child) {
	// Both sides are written so the edge can be walked from parent or child. The contains checks
	// keep repeated calls from adding duplicates.
	if (required) {
	    if (!parent.getRequiredDependees().contains(child))
		parent.addRequiredDependee(child);
	    if (!child.getRequiredDependents().contains(parent))
		child.addRequiredDependent(parent);
	} else {
	    if (!parent.getOptionalDependees().contains(child))
		parent.addOptionalDependee(child);
	    if (!child.getOptionalDependents().contains(parent))
		child.addOptionalDependent(parent);
	}
    }

    // the immediate dependees (TargetInfo) of a cassette along this kind
    // of edge; an empty Vector for a cassette that is not in the graph
    public Vector getDependees(CassetteIdentifier cid) {
	TargetInfo ti = graph.getTargetInfo(cid);
	// Each call for an unknown cassette gives a new empty Vector, never null.
	if (ti == null) return (new Vector());
	if (required) return (ti.getRequiredDependees());
	return (ti.getOptionalDependees());
    }
}
