/*
 * Paints its own background color inside optional insets before the children paint. The color is
 * kept in a local field that overrides the inherited background.
 */
package javax.commerce.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

/**
	Extension to CWPanel that includes an opaque option.
 */
public class OpaquePanel extends CWPanel {

	Color bkcolor;
	Insets bkInsets;
	
	public OpaquePanel() {
	}
	
	public OpaquePanel(int x, int y) {
	  super(x, y);
	}
 
  public OpaquePanel(Dimension d) {
  	super(d);
  }
  
  public OpaquePanel(Dimension d, int fheight, int fsize) {
	  super(d, fheight, fsize);
	}
	
	public void setOpaqueInsets(Insets ins) {
		bkInsets = ins;
		if (ins == null) return;
		
		// All-zero insets mark the panel non-transparent and any nonzero side marks it
		// transparent. Null insets return early, leaving transparency as it was.
		if ((ins.left == 0) &&
				(ins.top == 0) &&
				(ins.bottom == 0) &&
				(ins.right == 0))
					setTransparent(false);
		else
			setTransparent(true);
	}
	
	public Insets getOpaqueInsets() {
		return bkInsets;
	}
	
	public void setBackground(Color bgcolor) {
		bkcolor = bgcolor;
	}
	
	public Color getBackground() {
		// Falls back to the inherited color once and caches it, so later changes to the inherited
		// background are not picked up.
		if (bkcolor == null) bkcolor = super.getBackground();
		return bkcolor;
	}
	
	public void paint(Graphics g) {
		Insets bkIns = bkInsets;
		if (bkIns != null) {
			g.setColor(getBackground());
			Dimension d = getSize();
			// Fills the size minus insets; for example, 200x100 with insets of 10 on every side
			// fills 180x80 at 10,10.
			g.fillRect(bkIns.left, bkIns.top, d.width - bkIns.left - bkIns.right, d.height - bkIns.top - bkIns.bottom);
 		}
		super.paint(g);
	}

}
