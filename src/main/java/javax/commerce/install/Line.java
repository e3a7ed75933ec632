/*
 * Draws one line through the centre of the widget in its foreground colour, horizontal across the
 * full width unless setHorizontal(false) makes it vertical.
 */
package javax.commerce.install;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.commerce.gui.CWidget;

/**
 * A line.
 * Horizontal by default.
 */

class Line extends CWidget
{
    boolean horizontal = true;

    public Line() 
    {
    }

    public void contextShift() 
    {
    }

    public void setHorizontal(boolean isHorizontal) 
    {
        horizontal = isHorizontal;
    }

    public void paint(Graphics graphics) 
    {
        super.paint(graphics);
        Dimension size = getSize();
        graphics.setColor(getForeground());
        // Drawn after super.paint, so the line sits on top; a 100x30 widget gets a line from
        // (0,15) to (100,15).
        if (horizontal) {
            graphics.drawLine(0, size.height/2, size.width, size.height/2);
        }
        else {
            graphics.drawLine(size.width/2, 0, size.width/2, size.height);
        }
    }
}
