package javax.commerce.base;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Walks a JCM tree depth first. It yields {dotted path, value} String pairs, one pair per leaf
 * value.
 */
public class JCMIterator implements Enumeration {

    private static final int NODE_BRANCH = 0;
    private static final int NODE_LEAF = 1;

    private JCM jcm;
    private Vector probe;
    private ProbeNode currentNode;
    /**
     * Indexes the current leaf's values. It starts at -1 so the first advance moves to 0.
     */
    private int currentString;
    /**
     * True while hasMoreElements has moved to a value that nextElement has not yet returned.
     */
    private boolean advanced;

    public JCMIterator (JCM jcm) {
	probe =  new Vector();
	currentString = -1;
	this.jcm = jcm;
	try {
	    // Pushes every node on the path to the first leaf. If the JCM is empty or setup fails,
	    // currentNode is null.
	    currentNode = setupProbe();	    
	}
	catch (Exception e) {
	    currentNode = null;
	}
    }

    /**
     * Moves to the next value ahead of nextElement, so it is false after the last value. An empty
     * branch, which has no values, ends the walk.
     */
    public boolean hasMoreElements() {
	try {
	    if (!advanced) {
		advanced = advance();
	    }
	}
	catch (Exception e) {
	    return false;
	}
	return advanced;
    }

    public Object nextElement(){
	try {
	    if (!advanced && !advance()) {
		return null;
	    } 
	    advanced = false;
	    String[] result = new String[2];
	    // Joins the path keys with dots and adds a 1-based index when a leaf holds several values.
	    // For example, keys a then b holding x,y give "a.b[1]" then "a.b[2]"; a single value gives
	    // "a.b".
	    result[0] = formNodeName();
	    result[1] = currentNode.getLeafValues()[currentString];
	    return result;
	} catch (Exception e) {
	    e.printStackTrace();
	    System.out.println("Problem: " + e);
	    return null;
	}
    }

    private String formNodeName () 
    throws JCMException {
	String result = null;
	if (probe.size() == 0) return null;
	for (int i = 0; i < probe.size(); i++){
	    ProbeNode node = (ProbeNode)probe.elementAt(i);
	    if (i == 0) {
		result = node.getNodeName();
	    }
	    else {
		result += "." + node.getNodeName();
	    }
	}
	if (currentNode.getLeafValues().length > 1) {
	    result += "[" + (currentString+1) + "]";
	}
	return result;
    }

    
    private boolean advance()
    throws JCMException{
	if (probe.size() == 0) return false;
	String strings[] = currentNode.getLeafValues();
	// Once the leaf's values are used up, the index resets to 0 and the probe moves to the next
	// leaf.
	if (currentString >= strings.length - 1) {
	    currentString = 0;	    
	    currentNode = advanceProbe();
	    while (currentNode != null && currentNode.getLeafValues().length == 0) {
		currentNode = advanceProbe();
	    }
	}
	else {
	    currentString ++;
	}
	if (currentNode == null) {
	    return  false;
	} 
	else {
	    return true;
	}
    }

    /**
     * This sets up the initial Probe list.
     */
    private ProbeNode setupProbe()
    throws JCMException
    {
	ProbeNode node = new ProbeNode(jcm);

	if (node.nextNode() == null) return null;
	probe.addElement(node);

	while (node.getType() == NODE_BRANCH) {
	    node =  new ProbeNode(node.getBranch());
	    node.nextNode();
	    probe.addElement(node);
	}
	return node;
    }

    /**
     * This advances the ladder.  If the next item on the current node
     * exists, we advance to it.  If it does not, we go up the 
     * ladder and repeat for it.
     */
    private ProbeNode advanceProbe()
    throws JCMException {
	if (probe.size() == 0) return null;
	ProbeNode node = (ProbeNode)probe.lastElement();
	// If the deepest node has another key, descend to its first leaf. Otherwise pop it and retry
	// one level up; recursion is bounded by tree depth.
	if (node.nextNode() != null) {
	    while (node.getType() == NODE_BRANCH) {
		node = new ProbeNode(node.getBranch());
		node.nextNode();
		probe.addElement(node);
	    }
	    return node;
	} else {
	    probe.removeElementAt(probe.size() - 1);
	    // recursive Call
	    return advanceProbe();
	}
    }
	
    /**
     * Each probe node is a wrapper for the
     * JCM from which it reads its values.  A node may be either a 
     * Leaf or a Branch.
     */
    public class ProbeNode {
	
	private JCM currentJCM;
	private Enumeration currentIterator;
	private String currentKey;
	private Object currentValue;

	public ProbeNode(JCM jcm) {
	    this.currentJCM = jcm;
	    this.currentIterator = jcm.keys();
	}
	
	public String nextNode(){
	    if (currentIterator.hasMoreElements() == false) {
		return null;
	    }
	    currentKey = (String)currentIterator.nextElement();
	    // The value is read again for each key. Anything that is not a JCM counts as a leaf.
	    if (currentKey == null) return null;
	    currentValue = currentJCM.get(currentKey);
	    return currentKey;
	}

	public String getNodeName() {
	    return currentKey;
	}
	
	public int getType() {
	    if (currentValue instanceof JCM) {
		return NODE_BRANCH;
	    }
	    else {
		return NODE_LEAF;
	    }
	}

	public String[] getLeafValues()
	throws JCMTypeMismatchException {
	    String[] result;
	    // A String leaf yields one value. A Vector yields all of its elements, which must be
	    // Strings, or copyInto throws ArrayStoreException.
	    if (currentValue instanceof String) {
		result = new String[1];
		result[0] = (String)currentValue;
		return result;
	    } 
	    if (currentValue instanceof Vector) {
		Vector v = (Vector)currentValue;
		result = new String[v.size()];
		v.copyInto(result);
		return result;
	    }
	    else {
		throw new JCMTypeMismatchException("Branch node");
	    }
	    
	}

	public JCM getBranch() 
	throws JCMTypeMismatchException {
	    if (currentValue instanceof JCM) {
		return (JCM)currentValue;
	    } else {
		throw new JCMTypeMismatchException("Leaf node");
	    }
	}
    }
}
