package javax.commerce.gui.html;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * An image component whose rectangular areas act as page links or decorated buttons; it also
 * listens to its own mouse events to track and trigger them.
 */
public class HTMLImage extends HTMLComponent implements HTMLInterface,
        MouseListener, MouseMotionListener {

    Image image;

    // Links for different links in the image are kept associated
    // by using a hash table, which is keyed by the link represented
    // by the object.

    Hashtable links;

    HTMLLink curLink, oldLink, newLink;
    Enumeration scanner;
    int x, y;
    boolean overLink = false;

    int align = 0; // Left, Right and Center.

    Object htmlContext;
    String imagePath;

    public HTMLImage(Image image) {
        this.image = image;
        links = new Hashtable(10);
    }

    public HTMLImage(Object htmlContext, String imagePath) {
        this.htmlContext = htmlContext;
        this.imagePath = imagePath;
        Image image = null;
        try {
            image = context.getImage(htmlContext, imagePath);
        } catch (Exception e) {
            // Unable to get at the image.
            System.out.println(e);
        }
        this.image = image;
        links = new Hashtable(10);

        // Only this constructor registers the mouse listeners, so an image built from an Image
        // object never reacts to the pointer.
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    // --------- User level methods - by application programmer--------

    public void setAlign(int a) {
        align = a;
    }

    public int getAlign() {
        return align;
    }

    public void contextShift() {
        super.contextShift();
    }

    // This call sets up a link that can be traversed to a different
    // html page. A link with the same name replaces the old one.
    public void defineLink(int x, int y, int w, int h, String url) {
        // Keyed by url, so a second link to the same url replaces the first even if its rectangle
        // differs.
        links.put(url, new HTMLLink(url, "_top",
                new Rectangle(x, y, w, h)));
    }

    public void defineButton(int x, int y, int w, int h,
            HTMLDecorator dec, Object source, String str, int code) {
        // Buttons share the same table as links, so a button named like an existing link url
        // replaces it.
        links.put(str, new HTMLLink(source, str, code,
                new Rectangle(x, y, w, h), dec));
    }

    // Processing Methods - must be done behind the scene
    public void paint(Graphics g) {
        Dimension size = getSize();

        if (image != null) {
            int w = image.getWidth(this);
            int h = image.getHeight(this);

            switch (align) {
                case 0:
                    g.drawImage(image, 0, 0, this);
                    break;
                case 1:
                    // Align 1 puts the image at the right edge and centres it vertically; align 0
                    // pins it top-left and other values draw nothing.
                    g.drawImage(image, size.width - w,
                            (size.height - h) / 2, this);
                    break;
                case 2:
                    g.drawImage(image, (size.width - w) / 2,
                            (size.height - h) / 2, this);
                    break;
            }
        }

        // Buttons other than the two tracked below are drawn in their current state.
        Enumeration e = links.elements();
        while (e.hasMoreElements()) {
            HTMLLink l = (HTMLLink) e.nextElement();
            if (!l.isLink() && l != oldLink && l != newLink) {
                l.draw(g);
            }
        }
        // The previously pressed button is redrawn deselected only when a different one has since
        // been pressed; text links are left alone.
        if (oldLink != newLink && oldLink != null) {
            if (!oldLink.isLink()) {
                oldLink.setState(oldLink.DESELECTED);
                oldLink.draw(g);
            }
        }
        if (newLink != null) {
            newLink.draw(g);
        }
        super.paint(g);
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public Dimension getMinimumSize() {
        Dimension d;

        if (image != null) {
            d = new Dimension(image.getWidth(this),
                    image.getHeight(this));
        } else {
            d = new Dimension(10, 10);
        }
        return d;
    }

    // Methods of HTMLInterface begin here

    public String getHTMLData() {
        return "image";
    }

    public int setHTMLData(String str) {
        return 0;
    }

    public int getType() {
        // Type code for images; pages report 60.
        return 30;
    }

    // This is used to select the named button.
    // The second parameter is not used.
    public boolean selectButton(String str, boolean b) {

        HTMLLink link = (HTMLLink) links.get(str);
        if (link != null) {
            if (!link.isLink()) {
                // Only the two most recent selections are tracked, so older ones keep their drawn
                // state.
                oldLink = newLink;
                newLink = link;
                newLink.setState(newLink.SELECTED);
                repaint();
            }
            return true;
        }
        return false;
    }

    // This is used to enable or disable the named button.
    // The button is drawn using the decorator's
    // functions.
    public boolean enableButton(String str, boolean b) {
        HTMLLink link = (HTMLLink) links.get(str);
        if (link != null) {
            if (!link.isLink()) {
                link.setState(b ? link.ENABLED : link.DISABLED);
                repaint();
            }
            return true;
        }
        return false;
    }

    // -------------Processing Mouse Events ---------------

    public void mouseMoved(MouseEvent me) {
        // Hashtable order is unspecified, so when areas overlap the hit link is whichever the
        // enumeration reaches first.
        scanner = links.elements();
        x = me.getX();
        y = me.getY();
        boolean found = false;
        while (!found) {
            if (scanner.hasMoreElements()) {
                // curLink is left holding the last scanned entry even on a miss, so it is only
                // meaningful while overLink is true.
                curLink = (HTMLLink) scanner.nextElement();
                found = curLink.contains(x, y);
            } else {
                break;
            }
        }
        // The cursor is changed only on a transition, avoiding a setCursor call on every move.
        if (!found) {
            if (overLink) {
                setCursor(Cursor.getPredefinedCursor(
                        Cursor.DEFAULT_CURSOR));
                overLink = false;
            }
        } else if (!overLink) {
            setCursor(Cursor.getPredefinedCursor(
                    Cursor.HAND_CURSOR));
            overLink = true;
        }
    }

    public void mouseClicked(MouseEvent me) {
    }

    public void mouseEntered(MouseEvent me) {
    }

    public void mousePressed(MouseEvent me) {
        if (overLink) {
            // Relies on curLink from the last mouseMoved; a press without a prior move over a link
            // does nothing.
            curLink.setState(curLink.PRESSED);
            oldLink = newLink;
            newLink = curLink;
            repaint();
        }
    }

    public void mouseReleased(MouseEvent me) {
        if (overLink) {
            // Assumes the parent is an HTMLPage; any other parent makes this cast throw.
            newLink.setState(newLink.SELECTED);
            repaint();
            ((HTMLPage) getParent()).setLink(curLink);
        }
    }

    public void mouseExited(MouseEvent me) {
    }

    public void mouseDragged(MouseEvent me) {
    }
}
