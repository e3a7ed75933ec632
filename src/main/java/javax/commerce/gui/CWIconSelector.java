package javax.commerce.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/******************************************************************
* CWIconSelector
*
* This class allows users to select the visual representation from 
* a number of odd-shaped icons.
*/

public class CWIconSelector extends CWPanel 
   implements KeyListener, MouseListener, MouseMotionListener
{
	/**
	 * The array grows in steps of grow_size; yspac, ysep and xsep are passed to every IconSelect.
	 */
	static final int grow_size = 50, yspac = 5,ysep = 5,xsep = 5;

	private ActionListener actionListener;
	/**
	 * Only the first num_icons slots are live; later slots may be null or hold removed icons.
	 */
	private IconSelect [] icons = new IconSelect[grow_size];
	private int num_icons, selected;
	private Dimension prefSize;
	
	public Color fg_color;
	public Color fg_highlight;
	public Color bk_highlight;
	public int xconstrain = -1, yconstrain = -1;

	public CWIconSelector() {
		fg_color = Color.black;
		fg_highlight = Color.white;
		bk_highlight = Color.blue;
		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);
	}
	
	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	/**
	 * Constrains the icon layout algorithm to a maximum width. If width is
	 * <= zero, then auto-layout is used.
	 */
	public void constrainWidth(int width) {
		xconstrain = width;
		prefSize = calcSize();
	}
	
	/**
	 * Constrains the icon layout algorithm to a maximum height. If height
	 * is <= zero then auto-layout is used.
	 */
	public void constrainHeight(int height) {
		yconstrain = height;
		prefSize = calcSize();
	}

	/**
	 * This method will add an Item to the icon list for the component.
	 *
	 * @param text - A String that should be displayed beneath the icon
	 * @param img - Image object which should contain the icon
	 * @param imageSize - Size to use for the icon
	 *
	 * @see java.awt.Image
	 */
	public void addItem(String text, Image img, Dimension imageSize) throws Exception {
		
		if (num_icons >= icons.length) {
			IconSelect[] tmp = new IconSelect[icons.length + grow_size];
			System.arraycopy(icons, 0, tmp, 0, icons.length);
			icons = tmp;
		}

		try {
			// num_icons rises only after the icon is fully set up, so a throw leaves the count
			// unchanged and the next add reuses the slot.
			icons[num_icons] = new IconSelect(this, img, text, xsep,  ysep, yspac);
			icons[num_icons].setIconSize(imageSize);
			icons[num_icons].calcSz();
			num_icons ++;
		} catch (Exception e) {
		   throw e;
		}

		prefSize = calcSize();
		invalidate();
		validateAll();
	}
	
	
	/**
	 * This method will add an Item to the icon list for the component.
	 *
	 * @param text - A String that should be displayed beneath the icon
	 * @param img - Image object which should contain the icon
	 *
	 * @see java.awt.Image
	 */
	public void addItem(String text, Image img) throws Exception {
		
		if (num_icons >= icons.length) {
			IconSelect[] tmp = new IconSelect[icons.length + grow_size];
			System.arraycopy(icons, 0, tmp, 0, icons.length);
			icons = tmp;
		}

		try {
			icons[num_icons] = new IconSelect(this, img, text, xsep,  ysep, yspac);
			num_icons++;
		} catch (Exception e) {
		   throw e;
		}

		prefSize = calcSize();
		invalidate();
		validateAll();
	}
	
	/**
	 * Removes only the first icon with this name and shifts later ones down. Layout is recomputed
	 * even when no name matches.
	 */
	public void removeItem(String text) {
		int i;
		for (i = 0; i < num_icons; i++) {
			if (icons[i].getName().equals(text)) {
				System.arraycopy(icons, i + 1, icons, i, num_icons - i  - 1);
				num_icons--;
				if (selected > i || (selected >= num_icons && selected > 0)) {
					selected--;
				}
				break;
			}
		}
		
		prefSize = calcSize();
		invalidate();
		validateAll();
	}
  	
   /**
    * Cleans out the icon list. Default canvas color is used.
    */
	public void clear() {
		num_icons = 0;
		selected = 0;
		repaint();
	}
	
	public Dimension calcSize() {
		// With both limits given, that size is returned as is and icon positions are not touched.
		if (xconstrain > 0 && yconstrain > 0) {
			return new Dimension(xconstrain, yconstrain);
		}
		
		Dimension size;
		int x = 0, y = 0, xx = 0;
		int first = 0;
		
		// The current component size is the base only while both constraints are negative.
		// Otherwise the base is 320 x 320, with any positive constraint replacing its side.
		if (xconstrain < 0 && yconstrain < 0) {
			size = getSize();
		} else {			
			size = new Dimension(320, 320);
		}
		
		if (size == null) {
			return null;
		}
		
		if (xconstrain > 0) {
			size.width = xconstrain;
		}
		
		if (yconstrain > 0) {
			size.height = yconstrain;
		}
		
		// A width limit lays icons out in rows that wrap and are centred. Otherwise icons fill
		// columns top to bottom, and a new column starts when the height is used up. xx holds the
		// tallest icon in the row, or the widest in the column.
		boolean flipped = (xconstrain > 0);
		
		for (int i = 0; i < num_icons; i++) {
			Dimension d = icons[i].size();
			// The xx > 0 test keeps the first icon of a row or column in place even when it alone
			// exceeds the limit.
			if( flipped )  {
				// Row full: center the finished row and start a new one
				if (x + d.width > size.width && xx>0) {
					int sum = 0;
					for (int k = first; k < i; k++) {
						sum += icons[k].iconsz.width;
					}
					
					// Offset from the summed icon widths: a width of 300 with icons 100 and 80
					// wide gives (300 - 180) / 2 = 60.
					int pos = (size.width - sum ) / 2;
					for (int k = first; k < i; k++) {
						icons[k].x += pos;
					}
					
					x = 0;
					y += xx;
					xx = 0;
					first = i;
				}
				xx = Math.max(xx, d.height);
			} else {
				// Column full: start a new column
				if (y + d.height > size.height && xx>0) {
					x += xx;
					y = 0;
					xx=0;
				}
				xx = Math.max(xx, d.width);
			}
			
			icons[i].x = x;
			icons[i].y = y;
			
			// The last row never triggers a wrap, so it is centred here once the final icon is
			// placed.
			if( flipped && i == num_icons-1 )  {
				int sum = 0;
				for( int k=first; k < num_icons; k++ )   {
					sum += icons[k].iconsz.width;
				}
				
				int pos = (size.width - sum ) / 2;
				for( int k=first; k < num_icons; k++ )   {
					icons[k].x += pos;
				}
			}
			
			if( flipped ) {
				x += d.width;
			} else {
				y += d.height;
			}
		}
		
		// With no icons the free side comes out as 0.
		if (flipped) {
			return new Dimension(size.width, y+xx);
		} else {
			return new Dimension(x+xx, size.height);
		}
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		
		// Same base size as calcSize, so icons render against the height the layout used.
		Dimension size;
		
		if (xconstrain < 0 && yconstrain < 0) {
			size = getSize();
		} else {
			size = new Dimension(320, 320);
		}
		
		if (xconstrain > 0) {
			size.width = xconstrain;
		}
		
		if (yconstrain > 0) {
			size.height = yconstrain;
		}
		
		for (int i = 0; i < num_icons; i++) {
			// A failing icon is logged and skipped so the rest still draw.
			try {
				if (i == selected) {
					icons[i].Render(g, size.height, true);
				} else {
					icons[i].Render(g, size.height, false);
				}
		   	} catch (Exception e) {
				dbg(e);
			}
		}
	}
	
	
	// Methods for CWidget
	public Dimension getMinimumSize() {
		// prefSize stays null until an item is added or removed or a constraint is set.
		if (prefSize == null) {
			return super.getMinimumSize();
		} else {
			return prefSize;
		}
	}
	
	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
	
	
	// Public Methods for MouseListener
	public void mousePressed(MouseEvent e) { }
	public void mouseClicked(MouseEvent e) { }
	public void mouseEntered(MouseEvent e) { }
	public void mouseExited(MouseEvent e)  { }
	
	public void mouseReleased(MouseEvent e){
		Point p = e.getPoint();
		boolean nf = true;
		// Selects the first icon under the pointer; the listener is told only when the selection
		// changes.
		for (int i=0; i<num_icons && nf; i++) {
			if (icons[i].getRect().contains(p)) {
				nf = false;
				if (selected != i) {
					selected = i;
					repaint();
					notifyParent();
				}
			}
		}
	}
	
	// Public Methods for MouseMotionListener
	public void mouseDragged(MouseEvent e) { }
	public void mouseMoved(MouseEvent e)   {
		boolean nf = true;
		int cursor = getCursor().getType();
		Point p = e.getPoint();
		
		for (int i=0; i<num_icons && nf; i++) {
			if (icons[i].getRect().contains(p)) {
				nf = false; 
			}
		}
		
		// setCursor is called only when the cursor type must change.
		if (cursor != Cursor.HAND_CURSOR && !nf) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		
		if (cursor != Cursor.DEFAULT_CURSOR && nf) {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
	
	
	// Public Methods for KeyListener
	public void keyTyped(KeyEvent e) { }
	
	public void keyReleased(KeyEvent e) { }
	
	public void keyPressed (KeyEvent e) {
		try {
			switch (e.getKeyCode()) {
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_UP:
				// The selection stops at the first and last icon rather than wrapping.
				if (selected > 0) {
					selected --;
					repaint();
					notifyParent();
				}
				break;
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_DOWN:
				if (selected < num_icons - 1) {
					selected ++;
					repaint();
					notifyParent();
				}
				break;
			} 
		} catch (Exception ee) {
			dbg(ee);
		}
	}

	
	void notifyParent() {
		if (actionListener != null) {
			// The event id carries the selected index; the command string is null.
			ActionEvent evt = new ActionEvent(this, selected, null);
			actionListener.actionPerformed(evt);
		}
	}
	
	/**
	 * id must be below getNumItems(); no range check is made here.
	 */
	public IconSelect getIcon(int id) {
		return icons[id];
	}
	
	public String getSelected() {
		// Null when empty, otherwise the name of the selected icon.
		if (num_icons <= 0) {
			return null;
		} else {
			return icons[selected].getName();   
		}
	}

	/**
	 * This method sets the colors that the component uses. It is recommended
	 * that all 4 parameters are passed in.
	 * @param c - Color to set the background too.
	 * @param fg - Color to set the foreground too.
	 * @param bk_hilite - Highlight color for the background
	 * @param fg_hilite - Highlight color for the foreground
	 * @see setForegroundHilight()
	 * @see setBackgroundHilight()
	 * @see setForground()
	 * @see setBackground()
	 */
	public void setColors(Color c, Color fg, Color bk_hilite, Color fg_hilite) {
		setBackground(c);
		fg_color = fg;
		fg_highlight = fg_hilite;
		bk_highlight = bk_hilite;
	}

	/**
	 * This method is used to set the foreground hilight color.
	 * @param c - Color to set the foreground hilight too
	 * @see setColors()
	 */
	public void setForegroundHilight(Color c) {
		fg_highlight = c;
	}

	/**
	 * This method will return the foreground hilight color.
	 */
	public Color getForegroundHilight () {
		return fg_highlight;
	}

	/**
	 * This method is used to set the background hilight color.
	 * @param c - Color to set the background hilight too
	 * @see setColors()
	 */
	public void setBackgroundHilight(Color c) {
		bk_highlight = c;
	}

	/**
	 * This method will return the background hilight color.
	 */
	public Color getBackgroundHilight () {
		return bk_highlight;
	}

	/**
	 * Sets the foreground color.
	 * @param c - Color to set the foreground color to..
	 */
	public void setForeground(Color c) {
		// Keeps fg_color equal to the component foreground.
		fg_color = c;
		super.setForeground(c);
	}

	/**
	 * This method will return the number of items in the IconSelect object.
	 */
	public int  getNumItems() {
		return num_icons;
   }
}
