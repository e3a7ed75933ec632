/*
 * Draws a hollow frame of a given pixel thickness around a link's bounds. The frame uses the draw
 * colour when the flag is set and the erase colour otherwise, so one call can show or wipe the
 * outline. The pressed state paints the outline in the draw colour, and the background and enabled
 * painters do nothing.
 */
package javax.commerce.gui.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class DecoratorFrame implements HTMLDecorator {
	
	Color 	drawColor;
	Color 	eraseColor;
	int		thickness;
	int		insetSize;
	int		insX, insY;
	
	public DecoratorFrame(Color c, Color ec, int thickness, int insetSize) {
		drawColor = c;
		eraseColor = ec;
		this.thickness = thickness;
		this.insetSize = insetSize;
		if (insetSize > 0) {
			insX = insetSize;
			insY = insetSize - 1;
		} else {
			insX = 0;
			insY = 0;
		}
	}
	
	public void paintSelectedBackground(Graphics g, Rectangle r, boolean larger) {
	}
	
	public void paintEnabledBackground(Graphics g, Rectangle r, boolean larger) {
	}
	
	public void paintPressedBackground(Graphics g, Rectangle r) {
	}

	public void paintSelected(Graphics g, Rectangle r, boolean larger) {
		Color 		c = g.getColor();
		
		if (larger)
			g.setColor(drawColor);
		else 
			g.setColor(eraseColor);
			
		int x, y, h, w;
	
		// The outer ring starts thickness pixels outside the inset box; with thickness 2, inset 0
		// and bounds (10,10,20,10), the rings are (8,8,24,14) and then (9,9,22,12).
		x = r.x - insX - thickness;
		y = r.y - insY - thickness;
		w = r.width + (insX * 2) + (2 * thickness);
		h = r.height + (insY * 2) + (2 * thickness);
		
		// Each pass draws one more one-pixel rectangle, shifting the corner in by one while the
		// width and height shrink by two.
		for (int n = 0; n < thickness; n++) {
			g.drawRect(x, y, w, h);
			
			x++;
			y++;
			w -= 2;
			h -= 2;
		}
			
		g.setColor(c);
	}
	
	public void paintEnabled(Graphics g, Rectangle r, boolean larger) {
	}

	public void paintPressed(Graphics g, Rectangle r) {
		paintSelected(g, r, true);
	}
	
}
