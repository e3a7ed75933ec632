/*
 * Paints a tab-shaped background: a six-point polygon with clipped top corners, filled in the draw
 * colour when the flag is set and in the disabled colour otherwise. The polygon is then edged in
 * white, with its top-right bevel and right edge redrawn in black. The enabled state (when set)
 * and the pressed state both reuse the unselected fill.
 */
package javax.commerce.gui.html;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

public class DecoratorTab implements HTMLDecorator {
	
	Color 	drawColor;
	Color 	eraseColor;
	Color 	disabledColor;
	int		thickness = 1;
	int		insetSize;
	int		insX, insY;
	
	public DecoratorTab(Color col, Color disabledColor, Color fill) {
		drawColor = col;
		eraseColor = fill;
		this.disabledColor = disabledColor;
	}
	
	public void paintSelectedBackground(Graphics g, Rectangle r, boolean larger) {
		Color 		c = g.getColor();
		int x, y, h, w;
		
		// The tab starts three pixels left of the bounds, and with the default thickness it adds
		// eight pixels to both width and height, reaching below the text.
		x = r.x - 3;
		y = r.y;
		w = r.width + 6 + (2 * thickness);
		h = r.height + 6 + (2);
		
		if (larger) {
			Polygon p = polyFromRect(x, y, w, h, 4, 4);
			g.setColor(drawColor);
			g.fillPolygon(p);
			drawPolygon3D(g, p);
		} else {
			Polygon p = polyFromRect(x, y, w, h, 4, 4);
			g.setColor(disabledColor);
			g.fillPolygon(p);
			drawPolygon3D(g, p);
		}
			
		g.setColor(c);
	}
	
	private void drawPolygon3D(Graphics g, Polygon p) {
		int 	x[] = p.xpoints;
		int		y[] = p.ypoints;
		
		g.setColor(Color.white);
		g.drawPolygon(p);
		// The last three points are the top-right bevel start, the right edge top and the
		// bottom-right corner, so the two black lines trace the bevel and the right side.
		int npts = p.npoints - 3;
		g.setColor(Color.black);
		g.drawLine(x[npts], y[npts], x[npts + 1], y[npts + 1]);
		g.drawLine(x[npts + 1], y[npts + 1], x[npts + 2], y[npts + 2]);
	}
	
	private Polygon polyFromRect(int x, int y, int width, int height, int xOffset, int yOffset) {
		Polygon p = new Polygon();
	
		int r = x + width - 1;
		int b = y + height - 1;

		p.addPoint(x, b);
		p.addPoint(x, y + yOffset);
		p.addPoint(x + xOffset, y);
		p.addPoint(r - xOffset, y);
		p.addPoint(r, y + yOffset);
		p.addPoint(r, b);
		return p;
	}
		
	public void paintEnabledBackground(Graphics g, Rectangle r, boolean larger) 
	{
		if (larger)
			paintSelectedBackground(g, r, false);
	}
	
	public void paintPressedBackground(Graphics g, Rectangle r) {
		paintSelectedBackground(g, r, false);
	}

	public void paintSelected(Graphics g, Rectangle r, boolean larger) {
	}
	
	public void paintEnabled(Graphics g, Rectangle r, boolean larger) {
	}

	public void paintPressed(Graphics g, Rectangle r) {
	}
	
}
