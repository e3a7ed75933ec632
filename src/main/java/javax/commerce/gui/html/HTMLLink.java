/*
 * Represents one clickable area, either a text hyperlink (isLink true) or a button (isLink false).
 * Text links are drawn as colored, underlined text at the position given by setTextArea. Buttons
 * are drawn through an HTMLDecorator, with one paint call chosen by linkState. HTMLImage uses
 * contains for mouse hit testing and setState to change a button's look. HTMLPage.setLink reads
 * name, windowName, start and source to decide what an activation does.
 */
package javax.commerce.gui.html;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class HTMLLink {

    String name;
    String windowName;

    String linkString;
    int start, length;
    Rectangle area;
    int textX, textY;

    Color linkColor, curColor;
    boolean isLink;
    /**
     * Gap in pixels between the text baseline and the underline; it is also added to the hit
     * area's height so that the underline falls inside the area.
     */
    int SPACE_LINK_LINE = 2;

    Object source;

    // links can be selected, deselected, pressed, enabled, disabled.

    public final static int SELECTED = 10;
    public final static int DESELECTED = 20;
    public final static int PRESSED = 30;
    public final static int ENABLED = 40;
    public final static int DISABLED = 50;

    /**
     * New links start ENABLED, so a fresh button draws with the enabled look and responds to
     * contains.
     */
    int linkState = ENABLED;

    HTMLDecorator decorator;

    /**
     * Button form: start holds the caller's code, which HTMLPage.setLink passes as the ActionEvent
     * id, and name becomes the action command.
     */
    public HTMLLink(Object source, String name, int start,
            Rectangle area, HTMLDecorator dec) {

        this.name = name;
        this.area = area;
        this.start = start;
        this.decorator = dec;

        isLink = false;
        this.source = source;
    }

    /**
     * Link form with a fixed rectangle: because isLink is true, HTMLPage.setLink opens name as a
     * URL or page reference instead of firing an action event.
     */
    public HTMLLink(String url, String window, Rectangle r) {
        this.name = url;
        this.area = r;
        isLink = true;
        windowName = window;
    }

    public void setLinkColor(Color c) {
        linkColor = c;
    }

    /**
     * Text link form: the rectangle starts empty and gets its size later from setTextArea; the
     * default color is blue.
     */
    public HTMLLink(String url, String window) {
        name = url;
        area = new Rectangle();
        linkColor = Color.blue;
        isLink = true;
        windowName = window;
    }

    /**
     * For example, with a DISABLED link, setState(SELECTED) is ignored and setState(ENABLED)
     * restores it; from any other state every value is accepted, including values outside the five
     * constants.
     */
    public void setState(int state) {
        // If disabled, it can be changed to enabled only.
        // If not, it can be changed in any way.
        if (linkState == DISABLED) {
            if (state == ENABLED) {
                linkState = state;
            }
        } else {
            linkState = state;
        }
    }

    public int getState() {
        return linkState;
    }

    public boolean isLink() {
        return isLink;
    }

    public void setData(String linkString, int start, int length) {
        this.linkString = linkString;
        this.start = start;
        this.length = length;
        area = area;
    }

    /**
     * yt is the text baseline, so the area starts one font height above it and extends
     * SPACE_LINK_LINE below it; with a height of 12 and yt 40, area.y is 28 and area.height is 14.
     * linkString must already be set by setData because its width is measured here.
     */
    public void setTextArea(int xt, int yt, FontMetrics fm) {
        textX = xt;
        textY = yt;
        area.x = xt;
        area.y = yt - fm.getHeight();
        area.height = fm.getHeight() + SPACE_LINK_LINE;
        area.width = fm.stringWidth(linkString);
    }

    public void setLinkArea(int x, int y, int width, int height) {
        area.x = x;
        area.y = y;
        area.width = width;
        area.height = height;
    }

    /**
     * Text links and buttons without a decorator paint nothing here, but the area width is still
     * returned.
     */
    public int drawBackground(Graphics g) {
        if (!isLink && decorator != null) {
            switch (linkState) {
                case SELECTED:
                    decorator.paintSelectedBackground(g, area, true);
                    break;
                case DESELECTED:
                    decorator.paintSelectedBackground(g, area, false);
                    break;
                case PRESSED:
                    decorator.paintPressedBackground(g, area);
                    break;
                case ENABLED:
                    decorator.paintEnabledBackground(g, area, true);
                    break;
                case DISABLED:
                    decorator.paintEnabledBackground(g, area, false);
                    break;
            }
        }
        return area.width;
    }

    public int draw(Graphics g) {
        if (isLink) {
            curColor = g.getColor();
            g.setColor(linkColor);
            g.drawString(linkString, textX, textY);
            // The underline lies SPACE_LINK_LINE pixels below the baseline and spans the measured
            // text width; the previous color is restored afterwards so that later drawing is not
            // tinted.
            g.drawLine(area.x, textY + SPACE_LINK_LINE,
                    area.x + area.width - 1, textY + SPACE_LINK_LINE);
            g.setColor(curColor);
        } else {
            if (decorator != null) {
                switch (linkState) {
                    case SELECTED:
                        decorator.paintSelected(g, area, true);
                        break;
                    case DESELECTED:
                        decorator.paintSelected(g, area, false);
                        break;
                    case PRESSED:
                        decorator.paintPressed(g, area);
                        break;
                    case ENABLED:
                        decorator.paintEnabled(g, area, true);
                        break;
                    case DISABLED:
                        decorator.paintEnabled(g, area, false);
                        break;
                }
            }
        }
        return area.width;
    }

    /**
     * A disabled link never reports a hit, so HTMLImage shows no hand cursor over it and mouse
     * presses ignore it.
     */
    public boolean contains(int x, int y) {
        if (linkState != DISABLED) {
            return area.contains(x, y);
        }
        return false;
    }

    /**
     * True when start falls in the half-open range from pos to pos + totalLength; with pos 10 and
     * totalLength 5, start values 10 to 14 match and 15 does not.
     */
    public boolean inCharRange(int pos, int totalLength) {
        return start >= pos && start < pos + totalLength;
    }
}
