package javax.commerce.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 *  a line with a bevelled border
 */

public class BevelledLine extends CWidget
{

    /**
     * A fraction of the parent's width, not a percent: 0.8f means 80 percent. It stays zero until
     * set, which gives a zero-width line.
     */
    private float percentWidth;

    /**
     * creates a a bevelled line; its width stays zero until setPercentWidth is called.
     */
    public BevelledLine()
    {
    }
    /**
     * creates a a bevelled line that extends over a fraction of the width of its parent.
     * To make a line extend over only 80 percent of the parent's width, use "BevelledLine( 0.8f, 0)"
     * @param percentWidth the width of the line given as a fraction of the parent's width
     * @param pixelHeight unused
     */
    public BevelledLine( float percentWidth, int pixelHeight)
    {
        this.percentWidth = percentWidth;

    }      
    public void contextShift()
    {
    }
    final static public int DEFAULT_HEIGHT = 4;
    /**
     * Without a parent the size is 10 by DEFAULT_HEIGHT. With one, the width is the parent's width
     * times percentWidth, rounded, so 0.8f of 250 gives 200. The height is kept as is and may be 0
     * before layout.
     */
    public Dimension getPreferredSize() {
        Component parent = this.getParent();
        if( parent == null)
            return new Dimension( 10, DEFAULT_HEIGHT);
        else
            return new Dimension( Math.round( (parent.getSize()).width * percentWidth), (this.getSize()).height);
    }
    public Dimension getMinimunSize() {
        return getPreferredSize();
    }
    public void paint( Graphics g) {
        g.setColor( this.getForeground());
        // Draws on the bottom two pixel rows: foreground at height-2 and light grey at height-1
        // below it.
        g.drawLine( 0, this.getSize().height - 2, this.getSize().width, this.getSize().height - 2);
        g.setColor( new Color( 0xe7, 0xe7, 0xe7));
        g.drawLine( 0, this.getSize().height - 1, this.getSize().width, this.getSize().height - 1);
    }
    public void setPercentWidth( float percentWidth) {
        this.percentWidth = percentWidth;
    }
}
