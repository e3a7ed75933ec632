/*
 * Paints and sizes a button that shows either an image or a 3D rectangle, with an optional centred
 * label drawn through the button's own TextDrawMetrics. The image shown and the bevel direction
 * follow the button's selected state. Sizing takes the larger of the two images, or the measured
 * label plus a border, and falls back to the current size when images report no size or anything
 * throws.
 */
package javax.commerce.gui.defui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.commerce.beans.CommerceContext;
import javax.commerce.gui.CWButton;
import javax.commerce.gui.CWButtonView;
import javax.commerce.gui.CWidget;
import javax.commerce.gui.TextDrawMetrics;

/**
 * The <code>DefaultButtonView</code> class is a default button.
 *
 * @see         javax.commerce.gui.CWButton
 */
public class DefaultButtonView
    implements CWButtonView
{    
    /**
     * Stored by the constructor but not read in this class.
     */
    CommerceContext context;

    public DefaultButtonView(CommerceContext media)
    {
	context = media;
    }
    
     public void paint(Graphics g, CWidget c)
     {
	 CWButton b = (CWButton) c;

	 // Any exception while painting goes to the button's dbg and stops the rest of the paint.
	 try {
	     boolean pressed = b.isSelected();
	     boolean icon   = b.isImageButton();
	     String   text  = b.getLabel();
	     Dimension d   = b.getSize();
	     Image    image; 
	     
	     int w;
	     int h;
	     
	     w = d.width;
	     h = d.height;
	     
	     
	     if (icon) {
		 // Icon button
		 image = pressed? b.getDownImage() : b.getUpImage();
				
		 int imageW = image.getWidth  (b);
		 int imageH = image.getHeight (b);
	 
		 // Image dimensions are -1 until known, so an image that has not loaded is skipped.
		 // Example: w = 50 and imageW = 30 draws at x = 10.
		 if (imageW > 0 && imageH > 0) {
		     g.drawImage(image,
				 (w - imageW)/2,
				 (h - imageH)/2,
				 b);
		 }
		 
	     } else {
		 // Border button
		 g.setColor(b.getBackground());
		 // Raised when not pressed, sunken when pressed.
		 g.draw3DRect (0,0,w,h,!pressed); 
	     }
	     
	     // A null label still gets its image or rectangle painted first.
	     if (text == null)
		 return;
	     
	     // -- Text 
	     g.setColor(b.getForeground());
	     g.setFont(b.getFont());
	     
	     TextDrawMetrics th = b.getTextDrawMetrics();
	     // Centres the text in a rectangle one pixel smaller than the button on each axis.
	     th.drawCentered(g,
			     g.getFont(),
			     new Rectangle(0,0,w-1,h-1));
	 } catch (Exception e) {
	     b.dbg(e);
	 }
     }
     
     
     public Dimension getMinimumSize(CWidget c)
     {
	 Dimension d;
	 CWButton b = (CWButton) c;
	 
	 try {
	     if (b.isImageButton()) {
		 // Icon button
		 
		 Image up   = b.getUpImage();
		 Image down = b.getDownImage();
				
		 d = new Dimension();
		 
		 // Taking the maximum of the up and down images means the size fits whichever one is
		 // shown.
		 d.width  = Math.max (up.getWidth(b), down.getWidth(b));
		 d.height = Math.max (up.getHeight(b), down.getHeight(b));
		 
		 // A width or height of 0 or less means an image is not loaded yet, so the current size is
		 // used.
		 if (d.width <= 0) {
		     // Dimensions are invalid, use physical size
		     return b.getSize();
		 } 
		 
		 if (d.height <= 0) {
		     // Dimensions are invalid, use physical size
		     return b.getSize();
		 } 
	     } else {
		// Border button
		d = TextDrawMetrics.measureString(b.getFontMetrics(b.getFont()),
						 b.getLabel());
		
		// Adds 8 pixels on each axis. Example: a label measuring 60 by 14 gives 68 by 22.
		d.width  += 4 + 4; // Border
		d.height += 4 + 4; // Border
	     }
	 
	     return d;
	 } catch (Exception e) {
	     b.dbg(e);
	     // A failure, such as a null image, falls back to the current physical size.
	     return b.getSize();
	 }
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
