/*
 * Holds one table cell's content, either a widget or a text label with an optional link or button,
 * and lays it out on each draw. The draw method places the widget or renders the text, wrapping it
 * through lazily created text metrics when the text is too wide, and returns the height used. Link
 * areas are set during drawing, so hit tests follow the last draw.
 */
package javax.commerce.gui.html;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.commerce.gui.CWImage;
import javax.commerce.gui.CWidget;
import javax.commerce.gui.TextDrawMetrics;

/* This object is used as a single 'cell' in a table. It 
	contains the data, and some basic drawing routines for the data. */

public class HTMLCell implements HTMLInterface {
	int align;					// alignment in cell
	Font font;					// font
	int height;					// derived height of panel
	int width;					// derived width of panel
	int fontHeight;
	int percentWidth;
	String label;
	CWidget	widget;
	Color	color;
	Color	curColor;
	int		cellFixedHeight = -1;
	TextDrawMetrics metrics;
	HTMLLink		link;
	
	public HTMLCell(String s, Font f, int align, int width) {
		setText(s, f, align, width, null);
	}

	public void setText(String s, Font f, int align, int width, Color c) {
		this.align = align;
		label = s;
		font = f;
		percentWidth = width;
		color = c;
		if (metrics != null) {
			metrics.setText(s);
			metrics.setAlignment(align);
		}
	}

	/**
	 * Built on the first request or draw from the current label and alignment; setText and clear
	 * update it only once it exists.
	 */
	public TextDrawMetrics getTextDrawMetrics() {
		if (metrics == null) 
			metrics = new TextDrawMetrics(label, -1, 2, 0, align);
		return metrics;			
	}
		
	public void clear() {
		widget = null;
		link = null;
		label = " ";
		if (metrics != null)
			metrics.setText(label);
	}
	
	public void setCellComponent(CWidget c, int align, int width) {
		this.align = align;
		widget = c;
		percentWidth = width;
	}
	
	public void defineTextLink(int start, int length, String sharedContext, String action, Color fg) {
		link = new HTMLLink(sharedContext, action);
		link.setData(label.substring(start, length), start, length);
		link.setLinkColor(fg);
	}
	
	public void defineTextLink(int start, int length, String sharedContext, String action) {
		link = new HTMLLink(sharedContext, action);
		link.setData(label.substring(start, length), start, length);
	}
	
	/**
	 * The button's text is its action, and its empty rectangle is replaced during draw.
	 */
	public void defineButton(HTMLDecorator deco, Object context, String action, int type) {
		link = new HTMLLink(context, action, type, new Rectangle(), deco);
		link.setData(action, 0, action.length());
	}
	
	public boolean contains(int x, int y) {
		if (link == null)
			return false;
		return link.contains(x, y);
	}
	
	public void setCellFixedHeight(int height) {
		cellFixedHeight = height;
	}
	
	public HTMLLink getLink() {
		return link;
	}
	
	public CWidget getComponent() {
		return widget;
	}
	
	public int draw(Graphics g, Rectangle bounds, int padding, Font deffont) {
		if (metrics == null)
			getTextDrawMetrics();
		if (widget != null) {
			Dimension 	d = widget.getPreferredSize();
			int			calcHeight = d.height;

			// Images keep their own width, while other widgets stretch to the cell width.
			if (widget instanceof CWImage == false)
				d.width = bounds.width;
			widget.setBounds(bounds.x + padding, bounds.y + padding, 
								d.width, calcHeight);
			calcHeight += padding;	// Add padding to bottom
				
			// A link whose isLink is false gets the widget's bounds as its area and paints over
			// the widget.
			if (link != null && !link.isLink()) {
				link.setLinkArea(bounds.x + padding, bounds.y + padding, d.width, calcHeight);
				link.draw(g);
			}
			return calcHeight;
		}
		
		if (deffont == null)
			g.setFont(font);
		else
			g.setFont(deffont);
		
		// The caller's colour is saved here and restored before returning.
		if (color != null) {
			curColor = g.getColor();
			g.setColor(color);
		}
		
		FontMetrics fm = g.getFontMetrics();
		if (label == null)
			width = 0;
		else
			width = fm.stringWidth(label);
		
		fontHeight = fm.getHeight();
		int x = bounds.x + padding;
		// y is the baseline, one font height below the padded top; minHeight is one line plus
		// padding above and below.
		int y = bounds.y + fontHeight + padding;
		int baseLine = y;
		int minHeight = fontHeight + padding + padding;
		int ty = bounds.y + padding;
		int tx = x;

		// Padding comes off both sides, narrowing the caller's Rectangle object itself.
		bounds.width -= padding << 1;
		// Text wraps only when it exceeds the inner width by more than 5 pixels and that width is
		// at least 10; an inner width of 100 wraps 106-pixel text but not 105-pixel text.
		if (width > bounds.width + 5 && bounds.width >= 10) {	// text wider than the cell is wrapped
			try {
				int line;
				// A fixed height sets the text box to that height less padding and 8 pixels, moved
				// down 4; otherwise the box is the measured wrapped height plus padding and 7.
				if (cellFixedHeight > 0) {
					line = cellFixedHeight - (padding << 1);
					line -= 8;
					ty += 4;
				} else
					line = metrics.measureDraw(fm, bounds.width) + padding + padding + 7;
				minHeight = line;
				// Bit 8 marks a link whose isLink is true; its text is drawn in blue, and the mask
				// becomes the metrics alignment.
				int mask = 0;
				if (link != null) {
					if (!link.isLink()) {
						link.setLinkArea(tx, ty, bounds.width - 4, line);
						link.drawBackground(g);
					} else
						mask |= 8;
				}
				Color prevColor = Color.black;
				if ((mask & 8) > 0) {
					prevColor = g.getColor();
					g.setColor(Color.blue);
				}
				metrics.setAlignment(mask);
				if (cellFixedHeight < 0) {	// no fixed height, center in the area
					metrics.drawCentered(g, new Rectangle(tx, ty, bounds.width, line));
				} else
					metrics.draw(g, new Rectangle(tx, ty, bounds.width, line));
				if ((mask & 8) > 0)
					g.setColor(prevColor);
				if (link != null) {
					if (!link.isLink()) {
						link.draw(g);
					} else 
						link.setLinkArea(tx, ty, bounds.width - 4, line);
				}
			} catch (Exception e) {
				System.out.println(e);
			}
		} else {
			int px = HTMLComponent.posFromAlign(x, bounds.width, width, align);
			if (link == null)
				g.drawString(label, px, baseLine);
			else
				drawStringWithLink(g, fm, label, px, baseLine);
		}
		
		if (color != null)
			g.setColor(curColor);
		
		return minHeight;
	}
	
	/**
	 * When isLink is false, the link spans the whole string with background and overlay. A link at
	 * index 0 draws first, with the rest of the text after it. Otherwise the text before
	 * link.start is drawn, then the link, then the text from link.length on.
	 */
	void drawStringWithLink(Graphics g, FontMetrics fm, String str, int x, int y) {
		try {
			int offset = 0;
			if (!link.isLink()) {
				link.setLinkArea(x, y - fm.getHeight(), fm.stringWidth(str), fm.getHeight());
				link.drawBackground(g);
				g.drawString(str, x, y);
				link.draw(g);
				return;
			}
			if (link.start == 0) {
				link.setTextArea(x, y, fm);
				int w = link.draw(g);
				x += w;
				if (link.length < str.length())
					g.drawString(str.substring(link.length), x, y);
				return;
			}
			
			/* complex drawing (parse string to location, draw link, draw boundry) */
			String preLink = str.substring(0, link.start);
			g.drawString(preLink, x, y);
			x += fm.stringWidth(preLink);
			
			link.setTextArea(x, y, fm);	/* define area for the link */
			int postLinkX = x + link.draw(g);
			
			int p = link.length;
			if (p < str.length()) {
				g.drawString(str.substring(p), postLinkX, y);
			}
		} catch (Exception e) {
		}
	}
					
	/**
	 * Cuts at the last space before start+length, returns the rest when it fits or no space
	 * qualifies, and returns null past the end; "one two three" from 0 with length 9 gives "one
	 * two".
	 */
	String getPartialString(String s, int start, int length) {
		String 	str;
		
		if (start >= s.length())
			return null;
			
		if (s.length() - start <= length) {
			str = s.substring(start);
		} else {
			int pos = s.lastIndexOf(' ', length + start - 1);
			if (start < pos && pos > 0)
				str = s.substring(start, pos);
			else
				str = s.substring(start);
		}
		
		return str;
	}
	
	/* --------------------- HTML Interface commands ------------------------ */
	
	public String getHTMLData() {
		// Produces text such as ALIGN=CENTER WIDTH='50%' NOSAVE> followed by the label.
		String s = new String();
		
		s = s.concat(new StringBuffer("ALIGN=").append(HTMLComponent.strFromAlign(align)).toString());
		s = s.concat(new StringBuffer(" WIDTH='").append(percentWidth).append("%' NOSAVE>").append(label).toString());
		
		return s;
	}
	
	public int setHTMLData(String data) {
		return 0;
	}
	
	public int getType() {
		return HTMLComponent.CELL;
	}
	
	/**
	 * Measures in the cell's own font, not any default font passed to draw.
	 */
	public int getWidth(Graphics g) {
		return g.getFontMetrics(font).stringWidth(label);
	}
	
	public int getHeight() {
		return height;
	}		

	public boolean selectButton(String context, boolean set) {
		return true;
	}
	
	public boolean enableButton(String context, boolean set) {
		return true;
	}
	
}
