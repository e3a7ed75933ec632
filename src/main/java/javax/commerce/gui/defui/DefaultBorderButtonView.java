/*
 * Paints and sizes a text button. The whole widget is first filled with an outer colour, then an
 * inset area with the background, then the label is drawn in one bold 11-point Dialog font. Sizing
 * measures the label in that same font, so measured and painted text agree.
 */
package javax.commerce.gui.defui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.commerce.beans.CommerceContext;
import javax.commerce.gui.CWBorderButton;
import javax.commerce.gui.CWBorderButtonView;
import javax.commerce.gui.CWidget;
import javax.commerce.gui.TextDrawMetrics;

/**
 * The <code>DefaultBorderButtonView</code> class is a default button.
 *
 * @see         javax.commerce.gui.CWBorderButton
 */
public class DefaultBorderButtonView
    implements CWBorderButtonView
{    
     CommerceContext media;
     private int iw;
     private int ih;
     private int bw = 32;
     private int bh;

     /**
      * Padding added on each side of the label when sizing; painting does not use it.
      */
     private final int spacing = 4;	/* spacing between sections */
     /**
      * Pixel width of the outer colour left showing around the inner fill.
      */
     private final int border = 2;	/* border in from edges */

     private final Font buttonFont = new Font("Dialog", Font.BOLD, 11);

     public DefaultBorderButtonView (CommerceContext mediaCompatibilityContext) {
	 this.media = mediaCompatibilityContext;
     }

     public void paint(Graphics g, CWidget c)
     {
	 CWBorderButton b = (CWBorderButton) c;
	 Dimension d = b.getSize();

	 // paint the background
	 if (b.isEnabled()) {
	     g.setColor(Color.black);
	 } else {
	     g.setColor(Color.darkGray);
	 }
	 // Fills the whole widget; the inset fill below leaves this colour showing as a strip border
	 // pixels wide on the left, top and right.
	 g.fillRect (0, 0, d.width, d.height);

	 String textString = b.getLabel();

	 Color bg = b.getBackground();
  	 Color fg = b.getForeground();

	 // A null background becomes black and a null foreground white, so the getRGB comparisons
	 // below never see null.
	 if (bg != null) {
	     g.setColor(bg);
	 } else {
	     bg = Color.black;
	     g.setColor(bg);
	 }

	if (fg == null)
	    fg = Color.white;

	if (!b.isEnabled()) {
	    // Compares the packed ARGB ints. If the foreground's value is larger, the disabled fill is
	    // brightened; otherwise it is darkened. The text colour below moves the other way.
	    if (fg.getRGB() > bg.getRGB()) {
		g.setColor(bg.brighter());
	    } else {
		g.setColor(bg.darker());
	    }
	}
        // fill the area inside the border
	g.fillRect(border, border, d.width - 2 * border, d.height - border);

	if (!b.isEnabled()) {
	    if (fg.getRGB() > bg.getRGB()) {
		g.setColor(fg.darker());
	    } else {
		g.setColor(fg.brighter());
	    }
	} else {
	    g.setColor(fg);
	}

	// A drawing failure is only printed, so the painted background stays.
	try {
	    g.setFont(buttonFont);
	    TextDrawMetrics.drawSingleLine(g, g.getFontMetrics(), b.getLabel(),
				    new Rectangle(0,0,d.width,d.height),
				    0, 0, 1);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
     public Dimension getMinimumSize(CWidget c)
     {
	 CWBorderButton b = (CWBorderButton) c;
	 Dimension d = TextDrawMetrics.measureString(b.getFontMetrics(buttonFont), b.getLabel());
	 
	 // Example: a label measuring 40 by 13 gives 40 + 4 + 8 = 52 wide and 13 + 4 + 8 = 25 high.
	 d.width += 2 * border + 2 * spacing;

	 d.height += 2 * border + 2 * spacing;

	 return d;
     }
	 
     
     public Dimension getPreferredSize(CWidget c)
     {
	 return getMinimumSize(c);
     }

     public Insets getInsets(CWidget c)
     {
	 return new Insets(0,0,0,0);
     }
}
