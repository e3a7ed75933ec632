/*
 * Paints a link's background as a filled 3D rectangle in one colour, raised when selected or
 * enabled and sunken when pressed, while the foreground painters draw nothing. The rectangle
 * extends past the given bounds by the inset on each side, one pixel less vertically, plus the
 * border thickness.
 */
package javax.commerce.gui.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class DecoratorButton implements HTMLDecorator {
	
	Color 			drawColor;
	Color 			eraseColor;
	Color 			hilight;
	int				thickness = 1;
	int				insetSize;
	int				insX, insY;
	
	public DecoratorButton(Color c, int insetSize) {
		drawColor = c;
		this.insetSize = insetSize;
		hilight = hilight;
		if (insetSize > 0) {
			insX = insetSize;
			insY = insetSize - 1;
		} else {
			insX = 0;
			insY = 0;
		}
	}
	
	public void paintSelectedBackground(Graphics g, Rectangle r, boolean larger) {
		Color 		c = g.getColor();
		int x, y, h, w;
		
		// Example: inset 3 on a 40x12 rectangle at (10,10) gives insX 3 and insY 2, so the fill
		// lands at (7,8) and measures 48x18 with thickness 1.
		x = r.x - insX;
		y = r.y - insY;
		w = r.width + (insX * 2) + (2 * thickness);
		h = r.height + (insY * 2) + (2 * thickness);
		
		g.setColor(drawColor);
		g.fill3DRect(x, y, w, h, true);
		g.setColor(c);
	}
	
	public void paintEnabledBackground(Graphics g, Rectangle r, boolean larger) {
		paintSelectedBackground(g, r, larger);
	}
	
	public void paintPressedBackground(Graphics g, Rectangle r) {
		Color 		c = g.getColor();
		int x, y, h, w;
		
		x = r.x - insX;
		y = r.y - insY;
		w = r.width + (insX * 2) + (2 * thickness);
		h = r.height + (insY * 2) + (2 * thickness);
		
		g.setColor(drawColor);
		g.fill3DRect(x, y, w, h, false);
		g.setColor(c);
	}
	
	public void paintSelected(Graphics g, Rectangle r, boolean larger) {
	}
	
	public void paintEnabled(Graphics g, Rectangle r, boolean larger) {
	}
	
	public void paintPressed(Graphics g, Rectangle r) {
	}
	
}
