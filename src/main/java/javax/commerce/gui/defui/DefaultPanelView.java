package javax.commerce.gui.defui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.commerce.beans.CommerceBeans;
import javax.commerce.beans.CommerceContext;
import javax.commerce.gui.CWBorderDecorator;
import javax.commerce.gui.CWPanel;
import javax.commerce.gui.CWPanelView;
import javax.commerce.gui.CWidget;

public class DefaultPanelView
    implements CWPanelView
{

    public DefaultPanelView() {
	// The default context, as a CWidget starts with.
	this(CommerceBeans.getDefaultContext());
    }

    public DefaultPanelView(CommerceContext mediaCompatibilityContext)
    {
	ccontext = mediaCompatibilityContext;
	decorator = ccontext.getUIFactory().getBorderDecorator();
    }
    
    CommerceContext ccontext;
    CWBorderDecorator decorator;

    // Ordered from light to dark
    Color shades[] = CWBorderDecorator.STANDARDCOLORS;

    
     /**
      * Paint the panel
      * @param g Graphics context
      *
      * @see javax.commerce.gui.CWidget#paint
      */
     public void paint(Graphics g, CWidget c)
     {
	 try {
	     CWPanel p = (CWPanel) c;

	     Dimension d   = p.getSize();
	     // A zero top border means no frame thickness, so nothing is painted; the top value sets
	     // the thickness of all four sides.
	     if (p.border.top == 0)
		 return;
	     
	     // An indentation of 0 draws nothing, -1 a sunken frame, 1 a raised one, and any other
	     // value nothing.
	     if (p.indentation == 0) {
		 return;
	     } else if (p.indentation == -1) {
		 decorator.drawFrame(g, 0, 0,
				     d.width, d.height,
				     p.border.top,
				     false,
				     shades);
	     } else if (p.indentation == 1) {
		 decorator.drawFrame(g, 0, 0,
				     d.width, d.height,
				     p.border.top,
				     true,
				     shades);
	     }

	 } catch (Exception e) {
	     e.printStackTrace();
	     return;
	 }
     }

    public void setBackground(CWPanel  panel,
			      Color background) {
	// never modify the shared standard colors
	if (shades == null || shades == CWBorderDecorator.STANDARDCOLORS) {
	    shades = new Color[5];
	}
	
	shades[2] = background;
	
	// This builds the light-to-dark order the decorator expects, with the background in the
	// middle.
	shades[1] = shades[2].brighter();
	shades[0] = shades[1].brighter();
	
	shades[3] = shades[2].darker();
	shades[4] = shades[3].darker();
    }
    
    /**
     * Return the insets of the panel of the panel. This subclassed
     * version add a border to the insets.
     * @see CWidget#getInsets
     */
    public Insets getInsets(CWidget c)
    {
	CWPanel p = (CWPanel) c;
	
	// The panel's own border object is returned directly, not a copy.
	return p.getBorder();
	
    }
    
    
    /**
     * Return the preferred panel size.
     * @see CWidget#getPreferredSize
     */
    public Dimension getPreferredSize(CWidget c)
    {
	return null;
    }
    
    /**
     * Return the minimum panel size.
     * @see CWidget#getMinimumSize
     */
    public Dimension getMinimumSize(CWidget c)
    {
	return null;
    }
}
