/*
 * Panel that paints its image centred in its current size, then lets the superclass paint its
 * child components on top of it.
 */
package javax.commerce.base;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.commerce.gui.CWPanel;

class LoginGraphic extends CWPanel {
    Image bg;

    public LoginGraphic(Image bg) {
        this.bg = bg;
    }

    public void paint(Graphics g) {
        Dimension d = getSize();
        g.drawImage(bg, (d.width - bg.getWidth(this)) / 2, (d.height - bg.getHeight(this)) / 2, this);
        super.paint(g);
    }
}
