/*
 * Draws a label as text with a one-pixel offset shadow, both through the label's TextDrawMetrics.
 * The shadow colour is chosen from the foreground's lightness. Sizing returns a fixed fallback for
 * missing font or text, a one-line measure plus padding, or for multiline labels a height measured
 * by wrapping to the known width or to a 220-pixel cap.
 */
package javax.commerce.gui.defui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.commerce.gui.CWLabel;
import javax.commerce.gui.CWLabelView;
import javax.commerce.gui.CWidget;
import javax.commerce.gui.TextDrawMetrics;

public class DefaultLabelView
    implements CWLabelView
{
    public void paint(Graphics g, CWidget c)
    {
	CWLabel label = (CWLabel) c;
	    
	try {
	    Font font    = label.getFont();
	    g.setFont(font);

	    FontMetrics fontMetrics = g.getFontMetrics();

	    // The shadow is shifted down one pixel and the text right one pixel, so the shadow appears
	    // below and to the left.
	    Rectangle frameShadow = new Rectangle(0, 1,
						  label.getSize().width - 1,
						  label.getSize().height - 1);

	    Rectangle frame = new Rectangle(1, 0,
						  label.getSize().width - 1,
						  label.getSize().height - 1);

	    String text = label.getText();
	    int alignment = label.getAlignment();

	    try {
		Color foreground = label.getForeground();

		Color backgroundColor;

		int colorSum = (foreground.getRed() +
				foreground.getGreen() +
				foreground.getBlue());

		// Example: a foreground of (200, 200, 200) averages 200, which is 128 or more, so the
		// shadow is black; dark text gets a light-gray shadow.
		int lightness = colorSum / 3;

		if (lightness < 128) {
		    backgroundColor = Color.lightGray;
		} else {
		    backgroundColor = Color.black;
		}

		g.setColor(backgroundColor);

		// Bit value 4 is ORed into the alignment only for single-line labels.
		int options = 4;
		if (label.getMultiline()) {
		    options = 0;
		}
		TextDrawMetrics th = label.getTextDrawMetrics();
		// The alignment is set on the label's metrics object, so it stays set after this paint.
		th.setAlignment(label.getAlignment() | options);
		th.drawCentered(g, font, frameShadow);

		g.setColor(foreground);
		th.drawCentered(g, font, frame);

		// Returning here keeps the outer handler from running after a successful draw.
		return;
	    } catch (Exception e) {
		label.dbg(e);
	    }
	} catch (Exception e) {
	    label.dbg(e);
	}
    }

    public Dimension getPreferredSize(CWidget c)
    {
	CWLabel label = (CWLabel) c;

	try {
	    Dimension d = null;
	    Font font    = label.getFont();
	    String text = label.getText();
	    TextDrawMetrics th = label.getTextDrawMetrics(); 

	    // Without a font or text there is nothing to measure, so a fixed 20 by 20 is used.
	    if (font == null || text == null) {
		d = new Dimension(20, 20);
		return d;
	    }

	    FontMetrics fontMetrics = label.getFontMetrics(font);

	    if (label.getMultiline()) {
		Component parent = label.getParent();
		d = null;
		if (parent != null) {
		    d = parent.getSize();
		}

		// The label's own current size decides whether a wrapping width is already known.
		d = label.getSize();
		
		if (d.width > 0) {
		    // Width is already valid
		    // Thus sizing is relative to specified width
		    d.height = th.measureDraw(fontMetrics,
					    d.width - 1);
		    return d;
		} else {
		    // Width not known
		    int width = fontMetrics.stringWidth(text);
		    
		    // Text narrower than 220 pixels stays on one line. Example: width 150 gives 154 by
		    // font height + 4.
		    if (width < 220) {
			d = new Dimension(width + 4,
					  fontMetrics.getHeight() + 4);
			return d;
		    }

		    // Width exceeds threshold
		    d = new Dimension(220, 220);
		    d.height = th.measureDraw(fontMetrics, d.width);
		}
		
		return d;
	    } else {
		// Single-line labels get 4 pixels of padding on each axis.
		d = new Dimension(fontMetrics.stringWidth(text) + 4,
				  fontMetrics.getHeight() + 4);
	    }
	    
	    return d;
	} catch (Exception e) {
	    label.dbg(e);
	    // On failure the preferred size is null, not a fallback.
	    return null;
	}
    }

    
    public Dimension getMinimumSize(CWidget c)
    {
	return (new Dimension(20, 20));
    }
    
    public Insets getInsets(CWidget c)
    {
	return new Insets(0,0,0,0);
    }
}
