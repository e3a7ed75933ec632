package javax.commerce.gui;

/**
 * extends class: 
 *    <a href=CWEvent.html>CWEvent</a>
 *
 * CWTreeEvent - This class is used to notify the developer what
 * action(or request) has been passed down from the user.
 */
 
public class CWTreeEvent extends CWEvent {

public static final int REQUEST_OPEN = 2001, NODE_SELECTED = 2003,
	NODE_COVERED = 2004, NODE_UNCOVERED = 2005,
	NODE_OPENED = 2006, NODE_CLOSED = 2007, REQUEST_CLOSE = 2002,
	NODE_DOUBLECLICKED = 2008;

private CWTreeNode node, previous;


public CWTreeEvent(CWTree source, int id, CWTreeNode node){
	super(source, id);
	this.node = node;
}
	
public CWTreeEvent(CWTree source, int id, CWTreeNode previous, CWTreeNode node){
	super(source, id);
	this.node = node;
	this.previous = previous;
}

	
public CWTreeNode getNode(){
	return node;
}	
	
public CWTreeNode getPreviousNode(){
	return previous;		
}
	
// Used in REQUEST events
public void permitNodeOpen(){
	CWTree temp = (CWTree)getSource();	
	if(temp == null)
		return;
	temp.treeCanvas.openNode(node, true);
}

// Used in REQUEST events
public void permitNodeClose(){
	CWTree temp = (CWTree)getSource();	
	if(temp == null)
		return;
	temp.treeCanvas.closeNode(node, true);
		
}


}
/*** end  CWTreeEvent.java ***/
