package javax.commerce.gui;

import java.util.EventListener;

/**
 * implements class: 
 *    <a href=EventListener.java>EventListener</a>
 *
 * CWTreeListener - The developer interface to the CWTree events.
 */
 
public interface CWTreeListener extends EventListener{
	
/** NodeRequestingOpen(CWTreeEvent) - called by user action attempting to open
 *    a CWTreeNode. This event has been triggered by the CWTree, 
 *    and the CWTreeNode will not open unless it is permitted with the call
 *    <code>permitNodeOpen()</code>. The REQUEST_OPEN field of CWTreeEvent
 *    identifies this event. 
 *	@see javax.commerce.gui.CWTree
 *	@see javax.commerce.gui.CWTreeEvent
 */
public void NodeRequestingOpen(CWTreeEvent evt);

/** NodeRequestingClose(CWTreeEvent) - called by user action attempting to close
 *    a CWTreeNode. This event has been triggered by the CWTree, 
 *    and the CWTreeNode will not close unless it is permitted with the call 
 *    <code>permitNodeClose()</code>. The REQUEST_CLOSE field of CWTreeEvent
 *    identifies this event. 
 *	@see javax.commerce.gui.CWTree
 *	@see javax.commerce.gui.CWTreeEvent
 */
public void NodeRequestingClose(CWTreeEvent evt);

/** NodeSelected(CWTreeEvent) - for regular select actions 
 */
public void NodeSelected(CWTreeEvent evt);

/** NodeMouseCovered(CWTreeEvent) - Called whenever the mouse moves onto
 *    a different node. If this moves uncovered, the method NodeMouseUncovered
 *    is called.
 */
public void NodeMouseCovered(CWTreeEvent evt);

/** NodeMouseUncovered(CWTreeEvent) - Called when the mouse leaves the node
 *    it was covering and is on top of no node.
 */
public void NodeMouseUncovered(CWTreeEvent evt);

/** NodeOpened(CWTreeEvent) - Called whenever a node is opened and layed out.
 */
public void NodeOpened(CWTreeEvent evt);
/** NodeClosed(CWTreeEvent) - Called whenever a node is closed and layed out.
 */
public void NodeClosed(CWTreeEvent evt);

/** NodeDoubleClicked(CWTreeEvent) - Called whenever a node is doubleClicked.
 */
public void NodeDoubleClicked(CWTreeEvent evt);

}
/*** end  CWTreeListener.java  ***/
