package javax.commerce.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * extends class: 
 *    <a href=CWidget.html>CWidget</a>
 *
 * CWTreeCanvas extends CWidget. Allows a user to interact with the tree
 * of custom widgets(or items), referred to as nodes. Repaints itself in such 
 * a way that the user can interact with the tree using the mouse. The 
 * rendering and retriving the node information need to be done through the 
 * idioms of the paging tree, involving a start node, and the amount of 
 * nodes to draw.
 */
 
class CWTreeCanvas extends CWidget implements MouseMotionListener, MouseListener {


/** Maximum time between two presses on the same node to count as a double-click */
static final long DOUBLECLICK_MS = 400L;	//400 milliseconds

// num_lines - the number of hnodes currently visible in the Panel
protected int num_lines;
// line_neg_offset - dk, some info relating to the y-coordinate of the
//    "last-on-page" node
protected int currentline, line_neg_offset;
//  PaintData(nodes, startpos, size) - inner class, so that the node data,
//    and where the data came from(startpos and size) can be packaged as a 
//    single unit.
class PaintData{
	CWTreeNode[] nodes;
	int startpos, size;

	PaintData(CWTreeNode[] nodes, int startpos, int size){
		this.nodes = nodes;
		this.startpos = startpos;
		this.size = size;
	}

	public String toString(){
		String tempS = "Start: "+startpos+" size: "+size+"(";
		for(int i = 0; i < nodes.length; i++){
			tempS += nodes[i]+",";
		}
		tempS += ")";
		return tempS;
	}

}

/** unex_w, unex_h, exp_w, exp_h, ImgUnex, ImgExp -
 *    The variables for the expand/contract buttons for the nodes
 */
int unex_w=9, unex_h=9, exp_w=9, exp_h=9;
Image ImgUnex, ImgExp;
/** start_hnode, end_hnode - The start and end node that currently shown
 */
int start_hnode, end_hnode;
/** hnode - an array of nodes, as referenced from where the start and 
 *    end nodes are
 */
CWTreeNode hnode[];
/** lastselected - the reference of the last selected node
 */
CWTreeNode lastselected, lastmoved;

/** cwTree - the calling Tree
 */
CWTree cwTree;
/** lastselectedMS - time of the last press on a node, used for checking
 *    the doubleclicks
 */
long lastselectedMS;

/** textcolor, hilighttext, hilightcolor, linkcolor - variables for coloring
 *    purposes
 */
Color textcolor = Color.black,
	hilighttext = Color.white,
	hilightcolor = Color.blue;
Color linkcolor = Color.gray;

/** OPEN_WITHOUT_ASKING, CLOSE_WITHOUT_ASKING - control variables for opening
* and closing
 */
boolean OPEN_WITHOUT_ASKING = true,  CLOSE_WITHOUT_ASKING = true, 
	POST_OPENCLOSE = false;

/** dataForPaint - used to indicate which PaintData to repaint on the panel
 */
PaintData dataForPaint;


CWTreeCanvas(CWTree cwTree){	
	super();
	this.cwTree = cwTree;	
	addMouseMotionListener(this);
	addMouseListener(this);
}


// contextShift - This method is obsolete
public void contextShift(){
}


/** setExpandImages - called from CWTree, because the CWTree really
 *    holds these images
 */
void setExpandImages(Image ImgUnex, Image ImgExp){
	// Each image is handled in its own try block, so a null or failing image leaves the other
	// image set up and keeps the default 9x9 size.
	try{
		this.ImgUnex = ImgUnex;
		unex_w = ImgUnex.getWidth(this);
		unex_h = ImgUnex.getHeight(this);
	}catch(Exception ex){
		dbg(ex);
	}
	try{
		this.ImgExp = ImgExp;
		exp_w = ImgExp.getWidth(this);
		exp_h = ImgExp.getHeight(this);
	}catch(Exception ex){
		dbg(ex);
	}
}


/** customImageUpdate - important for field work, especially if the images
 *    were not given complete from the constructor.
 */

public boolean customImageUpdate(Image img, int infoflags, int x, int y, int w, int h){
	// ABORT or ERROR from the image loader stops further updates for this image.
	if(((infoflags & ABORT)|(infoflags & ERROR))>0){
		System.out.println("Problem updating image: "+infoflags);
		return false;
	}
	if(((infoflags & WIDTH)>0) || ((infoflags & HEIGHT)>0)){
		if((w > 0) && (h > 0)){
			// One image may serve as both images, so both checks run independently.
			if(img == ImgUnex){
				unex_w = w;
				unex_h = h;
			}
			if(img == ImgExp){
				exp_w = w;
				exp_h = h;
			}
			repaint();
		}
	}
	return true;
}


/** setColors - for possibly a large amount of colors - likely used only
 *    by the Tree because we have to set the background
 */
void setColors(Color bg, Color nonselectedfont, Color selectedfont, 
		Color selectedbg, Color linkc){
	setBackground(bg);
	textcolor = nonselectedfont;
	hilighttext = selectedfont;
	hilightcolor = selectedbg;
	linkcolor = linkc;
}


/** setColors - much less colors
 */
void setColors(Color nonselectedfont, Color selectedfont, 
		Color selectedbg, Color linkc){
	textcolor = nonselectedfont;
	hilighttext = selectedfont;
	hilightcolor = selectedbg;
	linkcolor = linkc;
}


/** measure() - how the CWTreeCanvas lets the CWTree know how many 
 *    lines it can fit with the current arrangement of nodes
 */
void measure(){
	FontMetrics fm = getFontMetrics(getFont());
	int maxheight = getSize().height;
	int font_h = fm.getAscent() + fm.getDescent();
	int item_h = font_h + cwTree.dist_y;
	// A row is at least as tall as a node image plus spacing, even when the font is smaller.
	item_h = Math.max(item_h, (cwTree.node_h+cwTree.dist_y));
	num_lines = maxheight/item_h;
	// Only the result of the integer division is kept in num_lines, so a partially visible last
	// line is not counted.
	line_neg_offset = font_h - (maxheight % font_h);
}


int getNumLines(){
	return num_lines;
}


/** Render(nodes, start, size) - This starts the process of the tree
 *    being painted.
 */
void Render(CWTreeNode nodes[], int start, int size){
	dataForPaint = new PaintData(nodes, start, size);
	this.repaint();
}

	
public void paint(Graphics g){
	if((dataForPaint == null) || (dataForPaint.nodes == null)
			|| (dataForPaint.nodes[0] == null)){
		return;
	}
	PaintData paint = dataForPaint;
	hnode = paint.nodes;
	start_hnode = paint.startpos;
	// end_hnode is exclusive and capped by the node count, so a short tree draws fewer than
	// num_lines rows.
	end_hnode = Math.min(paint.size, paint.startpos + num_lines);
	int dx = cwTree.dist_x;
	int dy = cwTree.dist_y;
	int node_w = cwTree.node_w;
	int node_h = cwTree.node_h;
	int num_children = 0;
	int last_y;
	// Node y coordinates are tree-absolute; subtracting the first visible node's y (less dist_y)
	// shifts the page so that node lands near the top of the canvas.
	int offset = paint.nodes[paint.startpos].y - dy;
	int linenum = paint.startpos;
	int maxDepth = 0;
	// Deepest visible node sizes the link flag array
	for(int i = linenum; i < end_hnode; i ++){
		maxDepth = Math.max(maxDepth, paint.nodes[i].depth);
	}
	int depth;
	depth = paint.nodes[linenum].depth - 1;
	// Indexed by depth, so the array must cover the deepest visible node; each slot keeps the bits
	// of the latest node drawn at that depth.
	byte[] whattodraw = new byte[maxDepth+1];

	// Walks backwards from the first visible node to find each ancestor, one per depth, so the
	// vertical link lines of ancestors continue from above the page. It assumes every ancestor
	// appears earlier in the array.
	for(int i = linenum; depth >= 0; i--){
		// Set the link flags of the ancestors of the first visible node
		CWTreeNode temp_node = paint.nodes[i];
		if(temp_node.depth == depth){
			whattodraw[depth] = 0x0;
			if(temp_node.next != null)
				whattodraw[depth] |= 0x01;
			depth--;
		}
	}
	for(int i = linenum; i < end_hnode; i ++,linenum++){
		CWTreeNode temp_node = paint.nodes[i];
		depth = temp_node.depth;
		whattodraw[depth] = 0x0;
		last_y = temp_node.y;
		if(temp_node.next != null)
			whattodraw[depth] |= 0x01;
		if((temp_node.parent != null) && (!temp_node.open) && 
				(temp_node.child != null)){
			whattodraw[depth] |= 0x02;
		}else if((temp_node.parent != null) && 
				(temp_node.open) && (temp_node.child != null)){
			whattodraw[depth] |= 0x04;
		}else if((temp_node.parent != null) && 
				(temp_node.child == null)){
			whattodraw[depth] |= 0x08;
		}
		
		drawNexts(g, whattodraw, temp_node.exptrap, 
			depth, last_y-offset+temp_node.h, node_w, dx, 
			node_h, dy);
		// Keep only bit 1 (more siblings follow) for later rows; the expand-state bits belong to
		// this row alone.
		whattodraw[depth] &= ~0xe;
		// Keeps lastselected consistent with node flags, so at most one node shows as selected
		// after a paint.
		if(temp_node.selected && (lastselected != temp_node)){
			if(lastselected != null)
				lastselected.selected = false;
			lastselected = paint.nodes[linenum];
			lastselected.selected = true;
		}

		// IW
		if(temp_node.Unselected != null){
			Image iToPaint = null;
			if(temp_node.selected){
				if(temp_node.open){
					// Then we at least have the unselected; 
					// do we have the opSelected..
iToPaint = temp_node.OpenSelected;
// Then opBothSelected - through Selected
if(iToPaint == null){
iToPaint = 
	temp_node.Selected;
}
// And lastly, none - use unselected
if(iToPaint == null){
iToPaint = 
	temp_node.Unselected;
}
}else {
// Do we have Selected
iToPaint = temp_node.Selected;
// None, so use Unselected
if(iToPaint == null){
iToPaint = 
	temp_node.Unselected;
}
}
}else {
if(temp_node.open){
iToPaint = temp_node.OpenUnselected;
if(iToPaint == null){
iToPaint = temp_node.Unselected;
}
}else{
iToPaint = temp_node.Unselected;
}
}

// If the image is still loading, getWidth and getHeight return -1, and the box fallback below is
// used.
temp_node.iw = iToPaint.getWidth(this);
temp_node.ih = iToPaint.getHeight(this);
temp_node.ix = temp_node.x + 
	temp_node.w/2 - (temp_node.iw/2);
temp_node.iy = temp_node.y +
	temp_node.h/2 - (temp_node.ih/2) -
	offset;
if((temp_node.iw > 0) && (temp_node.ih > 0))
g.drawImage(iToPaint, temp_node.ix, temp_node.iy, this);
		}
		// A node with no usable image is drawn as a 3D box. Its box then becomes the hit area used
		// by the mouse handlers.
		if((temp_node.Unselected == null) || (temp_node.iw <= 0) ||
				(temp_node.ih <= 0)){
		g.setColor(Color.lightGray);
		if(temp_node.selected)
			g.draw3DRect(temp_node.x, temp_node.y - offset, 
				temp_node.w, temp_node.h, false);
		else
			g.draw3DRect(temp_node.x, temp_node.y - offset, 
				temp_node.w, temp_node.h, true);
		temp_node.iw = temp_node.w;
		temp_node.ih = temp_node.h;
		temp_node.ix = temp_node.x;
		temp_node.iy = temp_node.y - offset;
		}

		// ITEXT
		g.setFont(getFont());
		FontMetrics fm = getFontMetrics(getFont());
		int j = fm.getAscent(), k = j + fm.getDescent();
		// text_w includes dx so the hit area spans the gap between the image and the text; the
		// highlight rectangle subtracts it back out.
		temp_node.text_w = fm.stringWidth(temp_node.descriptor)+dx;
		// Centres the text line vertically inside node_h. For example, node_h 20 with
		// ascent+descent 14 gives a pad of 3.
		int pad = (node_h - k)/2;
		if(temp_node.selected){
			g.setColor(hilightcolor);
			g.fillRect(temp_node.x + temp_node.w + dx,
				temp_node.y - offset + pad,
				temp_node.text_w - dx, k);
			g.setColor(hilighttext);
			g.drawString(temp_node.descriptor, temp_node.x + 
				temp_node.w + dx, temp_node.y - offset +
				j + pad);
		}else{
			g.setColor(textcolor);
			g.drawString(temp_node.descriptor, temp_node.x + 
				temp_node.w + dx, temp_node.y - offset +
				j + pad);
		}

	}
}



/* drawNexts(g, whattodraw, cpoints, recede_depth, y, node_w, dist_x,
             node_h, dist_y)

   Purpose: Draw indicators on the left of a node
   
   Notes:
     Walks from recede_depth back down to depth 0. whattodraw keeps the
   corresponding bits per depth: 1 is still more links to this node, 2 is
   closed node with children, 4 is open node, 8 is no children. The
   clickable area of the expand/contract indicator is stored in cpoints
   (x, y, width, height).
   Bit 1 is set and we draw the vertical line if there are still more nodes
   of this parent left to draw.
 */


void drawNexts(Graphics g, byte whattodraw[], int cpoints[], int recede_depth, 
		int y, int node_w, int dist_x, int node_h, int dist_y){
	int hnode_w = node_w/2;
	int hnode_h = node_h/2;
	int mdist_x = node_w + dist_x;
	int mdist_y = node_h + dist_y;
	while(recede_depth >= 0){
		// x is the centre column for this depth. Links for the node's own row are drawn one column
		// left, at x-mdist_x, under the parent.
		int x = hnode_w + mdist_x*recede_depth + dist_x;
		if((whattodraw[recede_depth]&1) == 1){
			g.setColor(linkcolor);
			g.drawLine(x-mdist_x, y-mdist_y, x-mdist_x, y+dist_y);
		}
		if((whattodraw[recede_depth]&0xe) != 0){
			// midy is the vertical centre of the current row, where the horizontal connector and
			// the expand indicator sit.
			int midy = y-mdist_y+dist_y+hnode_h;
			g.setColor(linkcolor);
			g.drawLine(x-mdist_x, y-mdist_y, x-mdist_x, midy);
			g.drawLine(x-mdist_x, midy, x-hnode_w, midy);
			if((ImgUnex != null) && 
					((whattodraw[recede_depth]&0xe) == 0x02)){
				// cpoints is the node's exptrap, so writing it here sets the click area that
				// mousePressed tests for open and close.
				cpoints[0] = x-mdist_x-unex_w/2;
				cpoints[1] = midy-unex_h/2;
				cpoints[2] = unex_w;
				cpoints[3] = unex_h;
				// If the image size is not known yet, draw it at the connector point instead of
				// centring it. cpoints still holds the unknown size.
				if((unex_w > 0) && (unex_h > 0))
					g.drawImage(ImgUnex, cpoints[0], cpoints[1], this);
				else
					g.drawImage(ImgUnex, x-mdist_x-1, midy, this);
			}
			else if((ImgExp != null) && 
					((whattodraw[recede_depth]&0xe) == 0x04)){
				cpoints[0] = x-mdist_x-exp_w/2;
				cpoints[1] = midy-exp_h/2;
				cpoints[2] = exp_w;
				cpoints[3] = exp_h;
				if((exp_w > 0) && (exp_h > 0))
					g.drawImage(ImgExp, cpoints[0], cpoints[1], this);
				else
					g.drawImage(ImgExp, x-mdist_x-1, midy, this);
			}
			// Fallback when no expand/contract image is available
			else if(((whattodraw[recede_depth]&0xe) != 0x08)){
				g.setColor(linkcolor);
				if((whattodraw[recede_depth]&0xe) == 0x04){
					g.fillOval(x-mdist_x-node_w/4, midy-node_w/4,
					node_w/2, node_w/2);
				}else{ 
					g.drawOval(x-mdist_x-node_w/4, midy-node_w/4,
					node_w/2, node_w/2);
				}
				cpoints[0] = x-mdist_x-node_w/4;
				cpoints[1] = midy-node_w/4;
				cpoints[2] = node_w/2;
				cpoints[3] = node_w/2;
			}
		}
		--recede_depth;
	}
}

// textSize(text) - return the text size of any String
int textSize(String text){
	FontMetrics fm = getFontMetrics(getFont());
	return fm.stringWidth(text);
}	


// setMustAskOpen(bool) - whether the tree asks the app about opening the node
//   before opening
void setMustAskOpen(boolean askorno){
	OPEN_WITHOUT_ASKING = !askorno;
}

boolean getMustAskOpen(){
	if(OPEN_WITHOUT_ASKING)
		return false;
	return true;
}	

// setMustAskClose(bool) - whether the tree asks the app about closing the node
//   before closing
void setMustAskClose(boolean askorno){
	CLOSE_WITHOUT_ASKING = !askorno;
}

boolean getMustAskClose(){
	if(CLOSE_WITHOUT_ASKING)
		return false;
	return true;
}	

void setPostOpenClose(boolean askorno){
	POST_OPENCLOSE = askorno;
}

boolean getPostOpenClose(){
	return POST_OPENCLOSE;
}	

// This multicasts events to the app developer
void multicastEvent(CWTreeEvent cwEvent){
	CWTreeListener currentListener = cwTree.treeListener;
	if(currentListener == null)
		return;
	switch(cwEvent.getID()){
		case CWTreeEvent.REQUEST_OPEN:
			currentListener.NodeRequestingOpen(cwEvent);
			break;
		case CWTreeEvent.REQUEST_CLOSE:
			currentListener.NodeRequestingClose(cwEvent);
			break;
		case CWTreeEvent.NODE_SELECTED:
			currentListener.NodeSelected(cwEvent);
			break;
		case CWTreeEvent.NODE_COVERED:
			currentListener.NodeMouseCovered(cwEvent);
			break;
		case CWTreeEvent.NODE_UNCOVERED:
			currentListener.NodeMouseUncovered(cwEvent);
			break;
		case CWTreeEvent.NODE_OPENED:
			currentListener.NodeOpened(cwEvent);
			break;
		case CWTreeEvent.NODE_CLOSED:
			currentListener.NodeClosed(cwEvent);
			break;
		case CWTreeEvent.NODE_DOUBLECLICKED:
			currentListener.NodeDoubleClicked(cwEvent);
			break;
	}

}


// Selects a new node, most often used by mouse events
boolean selectNode(int i, int eventType){
	// The index is checked only against the visible end; callers pass an index that is at least
	// start_hnode.
	if(i >= end_hnode)
		return false;
	CWTreeEvent cwEvent = new CWTreeEvent(cwTree, eventType, lastselected, hnode[i]);
	if(lastselected != null)
		lastselected.selected = false;
	hnode[i].selected = true;
	lastselected = hnode[i];
	// Render passes end_hnode as the size. paint recalculates the end from it, so the visible
	// range stays the same.
	Render(hnode, start_hnode, end_hnode);
	multicastEvent(cwEvent);
	return true;
}


// Opens a node, and most cases posts an even to the tree listener.
boolean openNode(CWTreeNode node, boolean force){
	if((node == null) || node.open)
		return false;
	CWTreeEvent cwEvent;
	// With force set, any ask-first setting is bypassed; permitNodeOpen uses this to carry out an
	// approved request.
	if(OPEN_WITHOUT_ASKING || force){
		node.open = true;
		cwTree.layoutTree(true);
		if(POST_OPENCLOSE){
			cwEvent = new CWTreeEvent(cwTree, 
				CWTreeEvent.NODE_OPENED, node);
			multicastEvent(cwEvent);
		}
	}else{
		cwEvent = new CWTreeEvent(cwTree,	
			CWTreeEvent.REQUEST_OPEN, node);
		multicastEvent(cwEvent);
	}
	return true;	
}

// closeNode(node, force) - Close a node; often fires an event to the Tree Listener
boolean closeNode(CWTreeNode node, boolean force){
	if((node == null) || !node.open)
		return false;	
	CWTreeEvent cwEvent;
	if(CLOSE_WITHOUT_ASKING || force){
		node.open = false;
		cwTree.layoutTree(true);
		if(POST_OPENCLOSE){
			cwEvent = new CWTreeEvent(cwTree, 
				CWTreeEvent.NODE_CLOSED, node);
			multicastEvent(cwEvent);
		}
	}else{
		cwEvent = new CWTreeEvent(cwTree, 
			CWTreeEvent.REQUEST_CLOSE, node);
		multicastEvent(cwEvent);
	}
	return true;
}


CWTreeNode getNode(int i){
	return cwTree.getNode(i);
}


/**
 * Whenever the bounds change, the count of visible lines is recalculated.
 */
public void reshape(int x, int y, int w, int h){
	super.reshape(x, y, w, h);
	measure();
}

public void mouseDragged(MouseEvent me){}


// Multicasts NODE_COVERED when the mouse moves onto a new node and
// NODE_UNCOVERED when it leaves all nodes
public void mouseMoved(MouseEvent me){
	int mx = me.getX(), my = me.getY();
	boolean done = false;
	int hn = start_hnode;
	// Hit test covers the image plus the text. A move over the same node sends nothing; covering
	// events fire only on a change of node.
	while((hn < end_hnode) && !done){
		int x = hnode[hn].ix;
		int y = hnode[hn].iy;
		int upx = x + hnode[hn].iw + hnode[hn].text_w, 
			upy = y + hnode[hn].ih;
		if((mx < x) || (mx > upx) || (my < y) || (my > upy)){
			hn++;
			continue;
		}
		done = true;
		if(lastmoved != hnode[hn]){
			multicastEvent(new CWTreeEvent(cwTree, CWTreeEvent.NODE_COVERED, 
				lastmoved, hnode[hn]));	
			lastmoved = hnode[hn];
		}
	}
	if(!done && (lastmoved != null)){
		multicastEvent(new CWTreeEvent(cwTree, CWTreeEvent.NODE_UNCOVERED, 
			lastmoved, null));
		lastmoved = null;
	}
}


public void mouseClicked(MouseEvent me){}
public void mouseReleased(MouseEvent me){}
public void mouseEntered(MouseEvent me){}
public void mouseExited(MouseEvent me){}


public void mousePressed(MouseEvent me){
	int mx = me.getX(), my = me.getY();
	boolean done = false;
	// The expand indicator is tested before the node body. A press that hits the indicator toggles
	// the node and does not select it.
	for(int hn = start_hnode; (hn < end_hnode) && !done; hn++){
		int x = hnode[hn].exptrap[0];
		int y = hnode[hn].exptrap[1];
		int upx = x + hnode[hn].exptrap[2], upy = y + hnode[hn].exptrap[3];
		if((mx >= x) && (mx <= upx) && (my >= y) && (my <= upy)){
			if(hnode[hn].open)
				closeNode(hnode[hn], false);
			else
				openNode(hnode[hn], false);
			done = true;
			break;	
		}
		x = hnode[hn].ix;
		y = hnode[hn].iy;
		upx = x + hnode[hn].iw + hnode[hn].text_w;
		upy = y + hnode[hn].ih;
		if((mx >= x) && (mx <= upx) && (my >= y) && (my <= upy)){
			long current = System.currentTimeMillis();
			// A double-click is a second press on the node that is already selected, within
			// DOUBLECLICK_MS of the previous press; a press on a different node only selects it.
			if(lastselected != hnode[hn]){
				selectNode(hn, CWTreeEvent.NODE_SELECTED);
			}
			else if((current - lastselectedMS) < DOUBLECLICK_MS){
				selectNode(hn, CWTreeEvent.NODE_DOUBLECLICKED);
			}
			// The time is updated on every press on a node, so a third quick press also counts as
			// a double-click.
			lastselectedMS = current;
			done = true;
			break;
		}
	}

}


}
/* end CWTreeCanvas.java*/
