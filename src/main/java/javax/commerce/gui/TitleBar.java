/*
 * Lays out one button per column of an HTMLTable to match that table's column widths, and turns
 * mouse moves near a column edge into a resize reported to the ActionListener. doLayout records
 * each button's left x in sizes. mouseMoved compares the pointer with those edges to set a resize
 * cursor and remember curCol. mouseDragged then sends "!L" events, and mouseReleased sends the new
 * width of the column left of the edge. Layout is redone only when the table's last column width
 * differs from the one saved in dOld.width.
 */
package javax.commerce.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.commerce.base.FontStyle;
import javax.commerce.gui.html.HTMLTable;

/**
 * This contains a collection of components, one per column.  
 */
class TitleBar extends CWidget implements MouseMotionListener, MouseListener {

	int cols = 5;
	int[] sizes;
	Dimension dOld = new Dimension(0,0);
	HTMLTable tab;
	boolean overLink = false;
	int curCol;
	ActionListener listener;
	
	
	public TitleBar(int cols, HTMLTable t, ActionListener l) {
		setLayout(null);
		this.cols = cols;
		sizes = new int[cols];
		tab = t;
		listener = l;
		addMouseMotionListener(this);
		addMouseListener(this);
	}
   
   
	/**
	 * Field initializers run before the constructor body, so context must already be usable at
	 * construction; every button gets this font.
	 */
	FontStyle font = context.getUIFactory().getFontStyle(19);

   public void contextShift() {      
   }
   

    /**
     * Set the text of one of the columns.
     */
    public void setColumn(int col, String text, int sz) {
    	// Columns at or past cols are ignored. An existing column is replaced in place, and
    	// dOld.width is set to -1 to force a new layout; otherwise the button is appended, so new
    	// columns must be added in index order to land at col.
    	if (col >= cols) return;
    	CWButton b = new CWButton(text);
    	b.setBackground(Color.lightGray);
    	b.setFont(font.getFont());
    	setBackground(new Color(140,140,140));
    	b.setForeground(Color.black);
    	if (col < getComponentCount()) {
    		remove(col);
    		add(b, col);
    		dOld.width = -1;
    	} else {
            add(b);
    	}
    }


    
    public Dimension getPreferredSize() {
    	Component c = getComponentCount() > 0 ? getComponent(0) : null;
    	if (c != null) return new Dimension(getSize().width, c.getPreferredSize().height);
    	return new Dimension(-1,-1);
    }

    
    public void doLayout() {
    	Rectangle r = new Rectangle(getSize());
    	if (r.width <= 0) return;
    	if (tab.getColumnWidth(cols-1) != dOld.width) {
    		Component[] comp = getComponents();
    		int x;
    		int i;
    		if (r.height == 0) {
 				r.height = getPreferredSize().height;
    		}
    		if (comp == null || comp.length < 1) return;
    		dOld.width = tab.getColumnWidth(cols-1);
    		// Every button but the last gets its table column width less 2 pixels as a gap, and
    		// the last fills the rest: widths 100 and 80 in a 300-wide bar put buttons at 0 (98
    		// wide), 100 (78 wide) and 180 (120 wide).
    		for (i=0, x=r.x; i< comp.length-1; i++) {
    			sizes[i] = x;
    			int w1 = tab.getColumnWidth(i);
    			comp[i].setBounds(x, r.y, w1-2, r.height);
    			x += w1;
    		}
    		int w2 = (r.x+r.width-x);
    		comp[i].setBounds( x, r.y, w2, r.height );
    		sizes[i] = x;
    		validateAll();
   		}
    }
	     
    public void reshape(int x, int y, int w, int h) {
    	// Layout is refreshed before each reshape and before each repaint below.
    	doLayout();
    	super.reshape(x,y,w,h);
    }
    
    
    public void repaint() {
    	doLayout();
    	super.repaint();
    }
	
    public void mouseMoved(MouseEvent e) {
    	int x1 = e.getX();
    	int x2 = x1 - 2;
    	int x3 = x1 + 2;
    	// Column i's left edge is its border with column i-1, and a pointer within 2 pixels of it
    	// selects that border; the cursor changes only when overLink flips.
    	for (int i=1; i<cols; i++) {
    		if (sizes[i] >= x2 && sizes[i] <= x3) {
    			if (!overLink) {
    				setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
    				overLink = true;
    			}
    			curCol = i;
    			return;
    		}
    	}
		if (overLink) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			overLink = false;
		}
    }
    
    public void mouseDragged(MouseEvent e) {
    	if (!overLink) return;
    	ActionEvent a = new ActionEvent(e, 0, "!L");
    	listener.actionPerformed(a);
    }

    public void mouseClicked(MouseEvent e) {
    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
    }
    
    public void mousePressed(MouseEvent e) {
    }
    
    public void mouseReleased(MouseEvent e) {
    	if (!overLink) return;
    	// The new width of column curCol-1 is the distance from its left edge to the release
    	// point, at least 15: an edge at 0 and a release at 120 send 120 with command "0", with
    	// the Integer as the event source.
    	int x = e.getX() - sizes[curCol-1];
    	if (x < 15) x = 15;
    	ActionEvent a = new ActionEvent(new Integer(x), 0, String.valueOf(curCol-1));
    	listener.actionPerformed(a);
    }
}
