package javax.commerce.gui;

import java.awt.Image;

/**
 * CWTreeNode represents a single node in the styled (outline) tree
 * and stores information about itself + pointers to related nodes
 */

public class CWTreeNode {
	CWTreeNode next, last, child, parent;
        Image Unselected, Selected;
	Image OpenUnselected, OpenSelected;
	int identifier;
	String descriptor;
	boolean open;
	boolean selected;
	int x, ix;
	int y, iy;
	int w, iw;
	int h, ih;
	int text_w;
	int depth;
	int exptrap[] = new int[4];
  Object user_data;

  public String toString() {
    String str = new String();
    for(int i = 0; i < depth; i++)
      str += "-";
    str += descriptor;
    return str;
  }
	
  /**
   * create a new node without icons
   */
  public CWTreeNode(CWTreeNode rParent, int identifierIn, String descriptorIn) {

    identifier = identifierIn;
    descriptor = descriptorIn;
    open = false;
    selected = false;
	
    // With a parent, the node is linked into the parent's child list in ascending descriptor
    // order; without one it stays unlinked.
    if (rParent != null) {
      CWTreeNode R = rParent.child;
      if (R == null)
	rParent.child = this;
      else {
		/* charge down the list and insert this alphabetically */
	CWTreeNode N = R;
	CWTreeNode N0 = null;
	while (N != null) {
	  // Only strictly greater descriptors move past a sibling, so a duplicate descriptor goes in
	  // front of its equal, and a null descriptor throws here.
	  if (this.descriptor.compareTo(N.descriptor) > 0) {
	    N0 = N;
	    N = N.next;
	  } else break;
	}
	
	// No smaller sibling was found, so this node becomes the new head of the parent's child list.
	if (N0 == null)
	  rParent.child = this;
	else
	  N0.next = this;
	
	if (N != null)
	  N.last = this;
	
	this.next = N;
	this.last = N0;			
      }
    } else {
      next = null;
      last = null;
    }
    parent = rParent;
    child = null;
  }
	/**
	 * creates a node and the associated icons
	 */
  public CWTreeNode(CWTreeNode rParent, int identifierIn, String descriptorIn,
		    Image ukIn, Image kIn, Image ukopenIn, Image kopenIn) 
  {
    this(rParent, identifierIn, descriptorIn);
    Unselected = ukIn;
    Selected = kIn;
    OpenUnselected = ukopenIn;
    OpenSelected = kopenIn;
  }
	
  /**
   * set the descriptor and the associated icon for this node
   * make sure order is still correct in storage/viewing
   */
  public synchronized  void set(String descriptorIn, 
		Image ukIn, Image kIn, Image ukopenIn, Image kopenIn) {
    descriptor = descriptorIn;
    Unselected = ukIn;
    Selected = kIn;
    OpenUnselected = ukopenIn;
    OpenSelected = kopenIn;

    /* descriptor has changed, so the node may have to move among its siblings */
    CWTreeNode N0 = last;
    CWTreeNode N = next;
    CWTreeNode L = null;
    if (N0 != null && N0.descriptor.compareTo(this.descriptor) > 0) { 
      while (N0 != null && N0.descriptor.compareTo(this.descriptor) > 0) {
	L = N0;
	N0 = N0.last;
      }
      last.next = next;
      if (next != null) next.last = last;
   
      if (N0 != null) {
	next = N0.next;
	last = N0;
	if (N0.next != null) N0.next.last = this;
	N0.next = this;
      } else {
	// Walked past the head: L is the old head, so this node takes its place as first child; this
	// assumes L has a parent.
	next = L;
	last = null;
	L.parent.child = this;
	L.last = this;
      }
      // A node moved toward the head never needs to move toward the tail as well.
      return;
    }
    if (N != null && N.descriptor.compareTo(this.descriptor) < 0) {
      while (N != null && N.descriptor.compareTo(this.descriptor) < 0) {
	L = N;
	N = N.next;
      }	      
      next.last = last;
      if (last != null) last.next = next;

      if (N != null) {
	// The node was the head, so its old next sibling becomes the first child before the node is
	// relinked further on.
	if (last == null) parent.child = next;
	next = N;
	last = N.last;
	if (N.last != null) N.last.next = this;
	N.last = this;
      } else {
	if (last == null && parent != null) parent.child = next;
	last = L;
	next = null;
	L.next = this;
      }
    }
  }

  /**
   * add/set an icon for this node
   */
  public synchronized void set(Image ukIn, Image kIn, Image ukopenIn, Image kopenIn) {
    Unselected = ukIn;
    Selected = kIn;
    OpenUnselected = ukopenIn;
    OpenSelected = kopenIn;
  }

  /**
   * get a child node whose descriptor equals the supplied string
   * return null if not found
   */
  public CWTreeNode findChild(String identifier) {
    CWTreeNode N = child;
    if (N == null) return null;
    // The comparison uses equals on each sibling's descriptor, so a sibling whose descriptor is
    // null throws.
    while (N != null) {
      if (N.descriptor.equals(identifier)) 
	return N;
      N = N.next;
    }
    return null;
  }


  /**
   * search the sibling list starting at the parameter node for a node with identifier
   * if found it and its child branches are remved
   */
 boolean Remove(CWTreeNode R, int identifier) {
    CWTreeNode N;
   
    N = R;
    boolean found = false;
    while (N != null && !found) {
      if (N.identifier == identifier) {
	found = true;
      }
      else N = N.next;
    }
    if (found) {
      if (N.last != null) N.last.next = N.next;
      else if (N.parent != null) N.parent.child = N.next;
      if (N.next != null) N.next.last = N.last;
      // The found node's subtree is detached before the fields below are cleared.
      if (N.child != null) RemoveBranch(N.child);
      // These three fields are cleared on the node that was found and unlinked.
      N.next = null; 
      N.last = null;
      N.descriptor = null; 
    }
    return found;
  }

	/**
	 * removes a node (and its branch) from the sibling list starting
	 * at the supplied node, based on the supplied descriptor
	 */
 boolean Remove(CWTreeNode R, String identifier) {
   CWTreeNode N;
   
   N = R;
   boolean found = false;
   while (N != null && !found) {
     if (N.descriptor.compareTo(identifier) == 0) {
       found = true;
     }
     else N = N.next;
   }
    if (found) {
      if (N.last != null) N.last.next = N.next;
      else N.parent.child = N.next;
      if (N.next != null) N.next.last = N.last;
      if (N.child != null) RemoveBranch(N.child);
      N.next = null; 
      N.last = null;
      N.descriptor = null; 
    }
    return found;
  }

  /**
   * remove the branch starting a this node from tree
   */
    void RemoveBranch(CWTreeNode R) {
      CWTreeNode N, N0;

      if (R == null) return;
      // Only the parent's first-child link is dropped; every node in the list is then unlinked and
      // its own children recursively.
      if (R.parent != null) R.parent.child = null;

      N = R;
      while (N != null) {
	N0 = N.next;
	// Each node's next is saved first, because clearing the previous node's next link breaks the
	// forward chain.
	if (N.last != null) N.last.next = null;
	N.parent = null;  N.last = null; 
	if (N.child != null) RemoveBranch(N.child);
	N = N0;
      }
    }

   public void setUserData(Object o){
     user_data = o;
    
   }
  
  public Object getUserData() { return user_data; }

  /**
   * get the depth in nodes of this node within the tree
   */
  public int getDepth() { return depth; }
    
  /**
   * get the first child node of this node
   */
  public CWTreeNode getChild() { return child; }

  /**
   * get the parent of this node
   */
  public CWTreeNode getParent() { return parent; }
	
  /**
   * get the node immediately prior to this one
   * null if at the head of the branch
   */
  public CWTreeNode getPrevious() { return last; }

  /**
   * get the node immediately following this one
   * null if at end of branch
   */
  public CWTreeNode getNext() { return next; }

  /**
   * get this nodes identifier
   */
  public int getID() { return identifier; }

} /* end CWTreeNode.java */
