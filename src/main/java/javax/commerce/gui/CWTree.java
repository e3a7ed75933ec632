package javax.commerce.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * This class provides a Widget to display
 * a set of elements in a treelike structure.
 * Items in the tree may have Parents and children.
 *
 */

public class CWTree extends CWPanel {

   CWScrollBar vbar;
   int tree_pos;
   int offset_y;
   int canvas_width;
   
   /**
    * Geometry used by fillArray. Changing it takes effect at the next layoutTree.
    */
   public int node_w = 10;
   public int node_h = 10;
   public int dist_x = 5;
   public int dist_y = 5;
   
   int num_nodes;
   int displayable;
   int widest;
   int highest_id;
   
   /**
    * Nodes in display order, holding only those under open ancestors. Sized to num_nodes. Only the
    * first displayable entries are filled.
    */
   CWTreeNode layoutArray[];
   CWTreeNode headnode;
   /**
    * Maps Integer node ids to CWTreeNode. Ids are unique, and a second create with a known id does
    * not make a new node.
    */
   Hashtable NodeTable = new Hashtable();
   CWTreeCanvas treeCanvas;
   
   /**
    * Kept as a multicaster chain, null when no listener is registered.
    */
   transient CWTreeListener treeListener;


   Image exp_img1,exp_img2;
   
/**
 * Create an empty tree object.
 * @param w the width of the Tree.
 * @param h the height of the Tree.
 */
  public CWTree(int w, int h) {
    super(w, h);

     vbar = new CWScrollBar();
     
     treeCanvas = new CWTreeCanvas(this);
  
     super.setLayout(new BorderLayout(0,0));
     add(treeCanvas, "Center");

     add(vbar, "East");
  }

/**
 * Create an empty tree object
 * and fill the Object with elements later on.
 */
  public CWTree() {
    vbar = new CWScrollBar();
     treeCanvas = new CWTreeCanvas(this);
     super.setLayout(new BorderLayout(0,0));
     add(treeCanvas, "Center");
     add(vbar, "East");
 }
/**
 * Add a CWTreeListener.
 * @param listener the object which will recieve all events concerning the CWTree.
 */
  public void addCWTreeListener(CWTreeListener listener) {
    treeListener = (CWTreeListener)CWMulticaster.add(treeListener, listener);
  }
/**
 * Remove a CWTreeListener.
 * @param listener the object which will removed from the list of registered listeners.
 */
  public void removeCWTreeListener(CWTreeListener listener) {
    treeListener = (CWTreeListener)CWMulticaster.remove(treeListener, listener);
  }
/**
 * @return the current number of nodes in the tree.
 */
  public int getNumNodes() {
    return num_nodes;
  }
/**
 * @param img1 the image of a closed node.
 * @param img2 the image of an open node.
 */
  public void setExpandImages(Image img1, Image img2) {
    treeCanvas.setExpandImages (img1, img2);
  }
/**
 * Extended color setup.
 * @param bgcolor
 * @param fgcolor
 * @param hilitetext
 * @param hilitecolor
 * @param linkcolor
 */
  public void setColors(Color bgcolor,    
			Color fgcolor, 
			Color hilitetext, 
			Color hilitecolor,
			Color linkcolor) {
    treeCanvas.setColors(bgcolor, fgcolor, hilitetext, hilitecolor, linkcolor);
  }

/**
 * setColors - color setup. 
 * You should call this to set the color required.
 * @param bgcolor the color which is needed in all backgrounds.
 * @param fgcolor the color which is needed in all foreground paintings.
 * @param hilitetext the color which is needed for the text on all highlights (e.g. selection).
 * @param hilitecolor the color which is needed for the highlight hue (e.g. selection).
 */

  public void setColors(Color bgcolor,    
			Color fgcolor, 
			Color hilitetext, 
			Color hilitecolor) {
    treeCanvas.setColors(bgcolor, fgcolor, hilitetext, hilitecolor);
  }

/**
 * setNodeDimensions - specify node geometry.
 * @param newnode_w the width of a node including the expander bitmap.
 * @param newnode_h the height of a node including the expander bitmap.
 * @param newdist_x the horizontal distance between tree levels.
 * @param newdist_y the vertical distance between nodes.
 */

  public void setNodeDimensions(int newnode_w, int newnode_h, int newdist_x, int newdist_y) {
    node_w=newnode_w;
    node_h=newnode_h;
    dist_x=newdist_x;
    dist_y=newdist_y;
  }

/**
 * getMaximumId - get the highest node id.
 * @return the highest node id.
 */

  public int getMaximumId() {
    return highest_id;
  }

/**
 * Set Contracted Node Image.
 * The Image must have at least the size node_h*node_h.
 * @param img - the closed node image.
 */
  public void setContractedImage(Image img) {
    // Images reach the canvas only once both the contracted and expanded images are set.
    exp_img1=img;
    if((exp_img1!=null)&&(exp_img2!=null)) {
      treeCanvas.setExpandImages (exp_img1, exp_img2);
    }
  }

/**
 * return the contracted node image.
 * @return Image the contracted node image.
 */
  public Image getContractedImage() {
    return exp_img1;
  }

/**
 * Set Expanded Node Image.
 * The Image must have at least the size node_h*node_h.
 * @param img - the expanded node image.
 */
  public void setExpandedImage(Image img) {
    exp_img2=img;
    if((exp_img1!=null)&&(exp_img2!=null)) {
      treeCanvas.setExpandImages (exp_img1, exp_img2);
    }
  }

/**
 * return the expanded node image.
 * @return Image the expanded node image.
 */
  public Image getExpandedImage() {
    return exp_img2;
  }
/**
 * setNodeWidth - specify node width. If you specify the node width of a node containing images, make sure its width is valid!
 * @param w the node width.
 */
  public void setNodeWidth(int w) {
     node_w=w;
  }

/**
 * getNodeWidth - get the global node width.
 * @return the global node width.
 */
  public int getNodeWidth() {
     return node_w;
  }
/**
 * setNodeHeight - specify node height. If you specify the node Height of a node containing images, make sure its Height is valid!
 * @param h the node Height.
 */
  public void setNodeHeight(int h) {
     node_h=h;
  }
/**
 * getNodeHeight - get the global node Height.
 * @return the global node Height.
 */
  public int getNodeHeight() {
     return node_h;
  }

/**
 * setNodeXDist - specify horizontal node distance.
 * @param d the horizontal distance between tree levels.
 */
  public void setNodeXDist(int d) {
     dist_x=d;
  }

/**
 * getNodeXDist - get the global horizontal node distance.
 * @return the global horizontal node distance.
 */
  public int getNodeXDist() {
     return dist_x;
  }

/**
 * SetNodeYDist - specify vertical node distance.
 * @param d the vertical node distance.
 */
  public void setNodeYDist(int d) {
     dist_y=d;
  }

/**
 * getNodeYDist - get the global vertical node distance.
 * @return the global vertical node distance.
 */
  public int getNodeYDist() {
     return dist_y;
  }

/**
 * setMustAskOpen - configure opening event behaviour.
 * @param byref - nodes require explicit opening confirmation.
 */
  public void setMustAskOpen(boolean byref) {
     treeCanvas.setMustAskOpen(byref);
  }

/**
 * getMustAskOpen - get the global MustAskOpen flag.
 * @return TRUE if opening a node requires confirmation.
 */
  public boolean getMustAskOpen() {
     return treeCanvas.getMustAskOpen();
  }

/**
 * setMustAskClose - configure closing event behaviour.
 * @param byref - nodes require explicit closing confirmation.
 */
  public void setMustAskClose(boolean byref) {
     treeCanvas.setMustAskClose(byref);
  }

/**
 * getMustAskClose - get the global closing attribute for nodes.
 * @return TRUE if closing a node requires confirmation.
 */
  public boolean getMustAskClose() {
     return treeCanvas.getMustAskClose();
  }

/**
 * setPostOpenClose - configure posting of open and close events.
 * @param posteds - TRUE to post open and close events.
 */
  public void setPostOpenClose(boolean posteds) {
     treeCanvas.setPostOpenClose(posteds);
  }

/**
 * getPostOpenClose - get the global posted close/open behaviour.
 * @return TRUE if posting open and close events is enabled.
 */
  public boolean getPostOpenClose() {
     return treeCanvas.getPostOpenClose();
  }


/**
 * setTextColor - setup this color to get the text color used for display.
 * @param textcolor the new color.
 */
  public void setTextColor(Color textcolor) {
     treeCanvas.textcolor=textcolor;
  }

/**
 * getTextColor - get the global text color.
 * @return Color the text color.
 */
  public Color getTextColor() {
     return treeCanvas.textcolor;
  }

/**
 * setHilightText - setup this color to get the hilight text color used for display.
 * @param hilighttext the new color.
 */
  public void setHilightText(Color hilighttext) {
     treeCanvas.hilighttext=hilighttext;
  }

/**
 * getHilightText - get the global hilight text color.
 * @return Color the hilight text color.
 */
  public Color getHilightText() {
     return treeCanvas.hilighttext;
  }

/**
 * setHilightColor - setup this color to get the hilight color used for display.
 * @param hilightcolor the new color.
 */
  public void setHilightColor(Color hilightcolor) {
     treeCanvas.hilightcolor=hilightcolor;
  }

/**
 * getHilightColor - get the global hilight color.
 * @return Color the hilight color.
 */
  public Color getHilightColor() {
     return treeCanvas.hilightcolor;
  }

/**
 * setLinkColor - setup this color to get the linkcolor color used for display.
 * @param linkcolor the new color.
 */
  public void setLinkColor(Color linkcolor) {
     treeCanvas.linkcolor=linkcolor;
  }

/**
 * getLinkColor - get the global link color.
 * @return Color the link color.
 */
  public Color getLinkColor() {
     return treeCanvas.linkcolor;
  }

/**
 * Create a single CWTreeNode.
 * A branch of the tree always starts with the branchnodes parent.
 * @param node_id the unique ID of this new node.
 * @param parent_id the node parent id.
 * @param descriptor the text to be shown in this node.
 * @param expanded the default expansion state of this branch.
 * @return total number of nodes in Tree container.
 */
  public int createNode(int node_id,
			int parent_id,
			String descriptor,
			boolean expanded) {
    
     boolean New = false;
     Integer iSearchKEY = new Integer(node_id);
     Integer iParentKEY = new Integer(parent_id);
     CWTreeNode parentnode = null;
     
     // Raised even if the node is then rejected for a missing parent.
     highest_id=Math.max(highest_id, node_id);
     
     CWTreeNode testnode = null;
     // A relayout is needed only if the new node would be visible. That means its parent and every
     // ancestor up to the root must be open.
     testnode = (CWTreeNode)NodeTable.get(iParentKEY);
     if((testnode != null) && (testnode.open)) {
	New=true;
	while(testnode!=null) {
	  if(!testnode.open) New=false;
	  testnode=testnode.parent;
	}
     }


     CWTreeNode thisnode = null;
     thisnode = (CWTreeNode)NodeTable.get(iSearchKEY);
     // An existing id is left unchanged here, and the expanded flag is not applied.
     if(thisnode == null) {
	if((parent_id != 0) && (headnode!=null)) {
	  parentnode = (CWTreeNode)NodeTable.get(iParentKEY);
	} else parentnode=null;
 	
	// A non-zero parent_id that is not in the table is reported and the node is not created.
	if((parentnode==null)&&((parent_id != 0) && (headnode!=null))) {
	  dbg("ERROR: Parent not available in attempt to add node ("+descriptor+") to Tree Control!");
	} else {
	  // parent_id 0, or an empty tree, makes this node the head. An existing head is replaced, but
	  // it stays in NodeTable and in num_nodes.
	  if(!((parent_id != 0) && (headnode!=null))) {
	    thisnode = new CWTreeNode(null,
				      node_id,
				      descriptor,
				      null,
				      null,
				      null,
				      null);

	    if(headnode!=null) {
	      dbg("ERROR: Overridding HeadNode in Tree Control!");
	    }
	    
	    headnode = thisnode;
	    headnode.selected=true;
	    NodeTable.put(iSearchKEY, thisnode);
	    num_nodes++;
	    New=true;
	  } else {
	    thisnode = new CWTreeNode(parentnode,
				      node_id,
				      descriptor,
				      null,
				      null,
				      null,
				      null);
	    NodeTable.put(iSearchKEY, thisnode);
	    num_nodes++;
	  }
	}

	if(thisnode!=null) {
	  thisnode.open=expanded;
	}
     }
     
     // The count is returned whether or not the node was added.
     if(New) layoutTree(true);

     return num_nodes;
  }
/**
 * Create a single CWTreeNode, or update the text and images of an existing one.
 * A branch of the tree always starts with the branchnodes parent.
 * @param node_id the unique ID of this new node.
 * @param parent_id the node parent id.
 * @param descriptor the text to be shown in this node.
 * @param expanded the default expansion state of this branch.
 * @param img1 the first image of the node.
 * @param img2 the second image of the node.
 * @param img3 the third image of the node.
 * @param img4 the fourth image of the node.
 * @return total number of nodes in Tree container.
 */  
  public int createNode(int node_id,
			int parent_id,
			String descriptor,
			boolean expanded,
			Image img1,
			Image img2,
			Image img3,
			Image img4) {

     boolean New = false;
     Integer iSearchKEY = new Integer(node_id);
     Integer iParentKEY = new Integer(parent_id);
     CWTreeNode parentnode = null;
     
     highest_id=Math.max(highest_id, node_id);
     
     CWTreeNode testnode = null;
     testnode = (CWTreeNode)NodeTable.get(iParentKEY);
     if((testnode != null) && (testnode.open)) {
	New=true;
	while(testnode!=null) {
	  if(!testnode.open) New=false;
	  testnode=testnode.parent;
	}
     }


     CWTreeNode thisnode = null;
     thisnode = (CWTreeNode)NodeTable.get(iSearchKEY);
     // Unlike the other overload, an existing id has its text and images updated. No relayout is
     // done unless New was set by the parent check.
     if(thisnode == null) {
	if((parent_id != 0) && (headnode!=null)) {
	  parentnode = (CWTreeNode)NodeTable.get(iParentKEY);
	} else parentnode=null;
 	
	if((parentnode==null)&&((parent_id != 0) && (headnode!=null))) {
	  dbg("ERROR: Parent not available in attempt to add node ("+descriptor+") to Tree Control!");
	} else {
	  if(!((parent_id != 0) && (headnode!=null))) {
	    thisnode = new CWTreeNode(null,
				      node_id,
				      descriptor,
				      img1,
				      img2,
				      img3,
				      img4);

	    if(headnode!=null) {
	      dbg("ERROR: Overridding HeadNode in Tree Control!");
	    }
	    
	    headnode = thisnode;
	    headnode.selected=true;
	    NodeTable.put(iSearchKEY, thisnode);
	    num_nodes++;
	    New=true;
	  } else {
	    thisnode = new CWTreeNode(parentnode,
				      node_id,
				      descriptor,
				      img1,
				      img2,
				      img3,
				      img4);
	    NodeTable.put(iSearchKEY, thisnode);
	    num_nodes++;
	  }
	}

	if(thisnode!=null) {
	  thisnode.open=expanded;
	}
     } else {
       thisnode.set(descriptor, img1, img2, img3, img4);
     }
     
     if(New) layoutTree(true);

     return num_nodes;
  }


/**
 * modifyNode - allows to update a node's images without removing the node (not requiring an update of the node's index)
 * @param node_id the unique ID of the node.
 * @param img1 the first image of the node.
 * @param img2 the second image of the node.
 * @param img3 the third image of the node.
 * @param img4 the fourth image of the node.
 */
  public void modifyNode(int node_id,
			 Image img1,
			 Image img2,
			 Image img3,
			 Image img4) {

     Integer iSearchKEY = new Integer(node_id);

     CWTreeNode thisnode = null;
     thisnode = (CWTreeNode)NodeTable.get(iSearchKEY);
     if(thisnode == null) {
       return;
     }
     thisnode.set(img1, img2, img3, img4);
     // Only repaints. Layout is not rebuilt, so a text width change is not reflected.
     repaint();
  }

/**
 * Remove a specified node from this object.
 *
 * @param node_id the id of the node to be removed from Tree container.
 * @return total number of nodes in Tree container, or -1 if the node is not available.
 */
  public int removeNode(int node_id) {
     CWTreeNode noderemove = null;
     Integer iSearchKEY = new Integer(node_id);

     noderemove = (CWTreeNode)NodeTable.get(iSearchKEY);
     if(noderemove == null) {
	dbg("ERROR: Node not available in attempt to delete from Tree container.");
	return -1;
     }

     // Count and layout change only when Remove reports success.
     if(noderemove.Remove(noderemove, node_id)) {
	NodeTable.remove(iSearchKEY);
	num_nodes--;
	layoutTree(true);
     }
     
     return num_nodes;
  }

/**
 * removeAll - Use this method to delete all nodes after a given index from tree.
 * @param fromId - The highest nodeId which should remain in the tree structure.
 */
  public void removeAll(int fromId) {
    // Removes every node whose id is greater than fromId, so ids up to fromId remain.
    for(Enumeration it = NodeTable.keys(); it.hasMoreElements();) {
      Integer i = (Integer)it.nextElement();
      if (i != null) {
	int j = ((Integer)i).intValue();
	if (j > fromId) removeNode(j);
      }
    }    
  } 

/**
 * clear - clears the entire tree.
 */
public void clear() {
   // Resets counters and drops all nodes but does not redraw.
   tree_pos=0;  
   num_nodes = 0;
   displayable=0;
   widest=0;
   highest_id=0;
   
   layoutArray=null;
   headnode=null;
   
   NodeTable.clear();
}

/**
 * Return the requested Node.
 * @param node_id the node key.
 * @return the node or null.
 */
public CWTreeNode getNode(int node_id) {
  return (CWTreeNode)NodeTable.get(new Integer(node_id));
}

/**
 * Select a specified node.
 * @param node_id the node to be hilited.
 * @return the result of the selection.
 */
public boolean selectNode(int node_id) {
  return treeCanvas.selectNode(node_id, 2003);
}


  /**
   * Walks siblings through next, descending into children only when the node is open (depth-first,
   * parents first). Each level is indented by node_w+dist_x. A sibling is placed below the last
   * entry written, so it clears open subtrees. With node_h 10, dist_y 5 and root y 5: the child is
   * at 20, and the root's next sibling is at 35. Returns the next free slot, which equals the
   * number of nodes placed.
   */
  int fillArray(CWTreeNode node, CWTreeNode treearray[], int array_pos, int in_x, int in_y, int depth) {

    if(node == null) return array_pos;

    CWTreeNode thisnode = node;
    int textsize=0;

    // Reset on each call, including recursive ones.
    widest=0;
    
    while(thisnode != null) {
      
	thisnode.depth = depth;
	thisnode.x = in_x;
	thisnode.y = in_y;
	thisnode.w = node_w;
	thisnode.h = node_h;

	textsize = treeCanvas.textSize(thisnode.descriptor);
	if(in_x+node_w+textsize+dist_x > widest) {
	  widest=in_x+node_w+textsize+dist_x;
	}
	treearray[array_pos] = thisnode;
	array_pos++;
	
	if((thisnode.child != null) && (thisnode.open)) {
	  array_pos = fillArray(thisnode.child,treearray,array_pos, in_x+node_w+dist_x, in_y+node_h+dist_y,depth+1);
	}
	
	in_y = treearray[array_pos-1].y+node_h+dist_y;
	if(thisnode.next==null) {
	 thisnode=null;
	} else thisnode=thisnode.next;
    }

    return array_pos;
  }

  /**
   * Synchronized so that rebuilding layoutArray and rendering do not interleave between callers.
   * The array size follows num_nodes, so num_nodes must count every node reachable from headnode.
   */
  synchronized void layoutTree(boolean rebuildarray) {

    if(rebuildarray) {
      layoutArray=null;
      layoutArray = new CWTreeNode[num_nodes];
      displayable = fillArray(headnode,layoutArray,0,dist_x,dist_y,0);
    }

    drawTree(displayable);
  }

  void drawTree(int items) {
    // An empty layout is not rendered at all, so the canvas keeps its previous drawing.
    if (items == 0) {
      return;
    }
    treeCanvas.Render(layoutArray, tree_pos, items);
  }


  public void openNode(int nodenum) {
     // The node is looked up by id. An unknown id passes null to the canvas.
     treeCanvas.openNode(((CWTreeNode)NodeTable.get(new Integer(nodenum))),true);
  }

  public void closeNode(int nodenum) {
     treeCanvas.closeNode(((CWTreeNode)NodeTable.get(new Integer(nodenum))),true);
  }

   void layoutScroller()
   {
   }

  public void setBackground(Color color) {
     treeCanvas.setBackground(color);
  }

  /**
   * Nodes become squares the height of the font. Ascent 11 and descent 3 give 14x14. This
   * overrides any earlier setNodeWidth or setNodeHeight.
   */
  public void setFont(Font f) {
     treeCanvas.setFont(f);
     FontMetrics fm=treeCanvas.getFontMetrics(f);
     node_h=fm.getAscent() + fm.getDescent();
     node_w=node_h;
  }

 public void reshape(int x, int y, int width, int height) {
     super.reshape(x, y, width, height);
     // The canvas width excludes the vertical scroll bar on the east side.
     canvas_width=width-vbar.size().width;
  }

}
