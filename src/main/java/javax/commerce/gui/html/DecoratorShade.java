/*
 * Shades the area behind a link. When selected, it fills the inflated bounds with the fill colour
 * and outlines them in the highlight colour if one is set; when deselected, it fills the same area
 * with the box colour, erasing the shading. All other painters do nothing.
 */
package javax.commerce.gui.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class DecoratorShade implements HTMLDecorator {
	
	Color 			drawColor;
	Color 			eraseColor;
	Color 			hilight;
	int				thickness = 1;
	int				insetSize;
	int				insX, insY;
	
	public DecoratorShade(Color fillColor, Color hilightColor, Color boxColor, int insetSize) {
		drawColor = fillColor;
		eraseColor = boxColor;
		this.insetSize = insetSize;
		hilight = hilightColor;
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
		
		x = r.x - insX;
		y = r.y - insY;
		// Width and height add the inset on both sides plus a one-pixel border on each side, the
		// same geometry the button decorator uses.
		w = r.width + (insX * 2) + (2 * thickness);
		h = r.height + (insY * 2) + (2 * thickness);
		
		if (larger) {
			g.setColor(drawColor);
			g.fillRect(x, y, w, h);
			if (hilight != null) {
				g.setColor(hilight);
				g.drawRect(x, y, w, h);
			}
		} else {
			g.setColor(eraseColor);
			g.fillRect(x, y, w, h);
		}
		
		g.setColor(c);
	}
	
	public void paintEnabledBackground(Graphics g, Rectangle r, boolean larger) {
	}
	
	public void paintPressedBackground(Graphics g, Rectangle r) {
	}

	public void paintSelected(Graphics g, Rectangle r, boolean larger) {
	}
	
	public void paintEnabled(Graphics g, Rectangle r, boolean larger) {
	}

	public void paintPressed(Graphics g, Rectangle r) {
	}
	
}
