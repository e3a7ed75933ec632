/*
 * Hosts one or two HTMLComponents and routes link activations coming from them. Child components
 * such as HTMLImage call setLink on their parent when a link area is released. setLink then opens
 * absolute URLs through the shared context, passes other link names to the nearest enclosing
 * CWSimpleHTMLPanel, or reports button activations to the registered ActionListeners. Requests to
 * select or enable buttons are passed down to the children, and the first child that knows the
 * name handles the request.
 */
package javax.commerce.gui.html;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Enumeration;

public class HTMLPage extends HTMLComponent implements HTMLInterface {

    /**
     * Marked transient, so the image is not part of the serialized state.
     */
    private transient Image bgImage;

    private boolean bgTiled = false;
    private HTMLComponent htmlComp1;
    private HTMLComponent htmlComp2;
    private transient ActionListener actionListener;

    private boolean changedState;
    private Enumeration scan;

    // Constructors

    public HTMLPage() {
        // Passing null makes addComponents return at once, so the page starts with no children.
        this(null);
    }

    public HTMLPage(HTMLComponent hc1) {
        setLayout(new BorderLayout(0, 0));
        addComponents(hc1, null);
    }

    public void setBackgroundImage(Object htmlContext,
            String bgImageFile, boolean isTiled) {
        bgTiled = isTiled;
        try {
            // If loading fails, the exception is printed and the previous bgImage is kept,
            // although bgTiled has already been updated.
            bgImage = context.getImage(htmlContext, bgImageFile);
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    public void setBackgroundImage(Image bgImage, boolean isTiled) {
        bgTiled = isTiled;
        this.bgImage = bgImage;
    }

    /**
     * A null hc1 ignores the whole call, even when hc2 is given. One component fills the CENTER
     * region; a pair puts hc1 in NORTH and hc2 in CENTER. Old children are removed first so that
     * components from earlier calls do not remain in the layout.
     */
    public void addComponents(HTMLComponent hc1, HTMLComponent hc2) {
        if (hc1 == null) {
            return;
        }
        if (hc2 == null) {
            if (htmlComp2 != null) {
                remove(htmlComp2);
                htmlComp2 = null;
            }
            if (htmlComp1 != null) {
                remove(htmlComp1);
            }
            htmlComp1 = hc1;
            add(hc1, BorderLayout.CENTER);
        } else {
            if (htmlComp1 != null) {
                remove(htmlComp1);
            }
            if (htmlComp2 != null) {
                remove(htmlComp2);
            }
            htmlComp1 = hc1;
            htmlComp2 = hc2;
            add(htmlComp1, BorderLayout.NORTH);
            add(htmlComp2, BorderLayout.CENTER);
        }
        changedState = true;
    }

    // Method of HTMLInterface

    public String getHTMLData() {
        return null;
    }

    public int setHTMLData(String s) {
        changedState = true;
        return 0;
    }

    public int getType() {
        return 60;
    }

    // This is used to select OR deselect a button
    // The second parameter is trueif need to be selected
    // false if need to be deselected.
    public boolean selectButton(String str, boolean b) {

        boolean result = false;
        if (htmlComp1 != null) {
            // The second component is asked only when the first one does not report the name, so
            // the first component wins if both know it. HTMLImage ignores b and always selects.
            result = htmlComp1.selectButton(str, b);
        }
        if ((!result) && (htmlComp2 != null)) {
            result = htmlComp2.selectButton(str, b);
        }
        return result;
    }

    // This is used to enable or disable the named button
    // in the contained components.
    public boolean enableButton(String str, boolean b) {
        boolean result = false;
        if (htmlComp1 != null) {
            result = htmlComp1.enableButton(str, b);
        }
        if ((!result) && (htmlComp2 != null)) {
            result = htmlComp2.enableButton(str, b);
        }
        return result;
    }

    // Listener registration

    public void addActionListener(ActionListener l) {
        // AWTEventMulticaster chains listeners and accepts a null start, so no listener list has
        // to be created before the first add.
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public void removeActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    // Size getting methods

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    /**
     * Without components the page asks for 100x100. With two components the heights are stacked
     * and the larger width is kept; for example, 200x50 and 150x300 give 200x350.
     */
    public Dimension getMinimumSize() {
        Dimension d1 = new Dimension(100, 100);
        Dimension d2;

        if (htmlComp1 != null) {
            d1 = htmlComp1.getPreferredSize();
            if (htmlComp2 != null) {
                d2 = htmlComp2.getPreferredSize();
                d1.height += d2.height;
                d1.width = Math.max(d1.width, d2.width);
            }
        }
        return d1;
    }

    public void paint(Graphics g) {
        // Only an untiled background is drawn, once at the origin, before super.paint draws the
        // children over it.
        if ((bgImage != null) && (!bgTiled)) {
            g.drawImage(bgImage, 0, 0, this);
        }
        super.paint(g);
    }

    protected void setLink(HTMLLink link) {
        if (link.isLink()) {
            // Names with these schemes go to context.showDocument in the link's target window, for
            // example "_top" from HTMLImage.defineLink. A malformed URL or a failure in
            // showDocument is dropped without any report.
            if (link.name.startsWith("http:") ||
                    link.name.startsWith("file:") ||
                    link.name.startsWith("ftp:") ||
                    link.name.startsWith("https:")) {
                try {
                    URL url = new URL(link.name);
                    context.showDocument(url, link.windowName);
                } catch (Exception e) {
                }
            } else {
                // Any other name is treated as a page reference and handed to the nearest
                // CWSimpleHTMLPanel ancestor; if there is none, nothing happens.
                CWSimpleHTMLPanel scan = findHTMLPanel();
                if (scan != null) {
                    scan.setLink(link.name);
                }
            }
        } else if (actionListener != null) {
            if (link.source == null) {
                // Buttons without a source report the page itself as the event source; with no
                // listener registered, nothing is reported.
                actionListener.actionPerformed(new
                        ActionEvent(this, link.start, link.name));
            } else {
                actionListener.actionPerformed(new
                        ActionEvent(link.source, link.start, link.name));
            }

        }
    }

    /**
     * Starts the search with this page itself and walks up the parent chain; it returns null when
     * it reaches the top without finding a CWSimpleHTMLPanel.
     */
    CWSimpleHTMLPanel findHTMLPanel() {
        Component scan = this;
        while ((scan != null) && (!(scan instanceof CWSimpleHTMLPanel))) {
            scan = scan.getParent();
        }
        if (scan == null) {
            return null;
        }
        return (CWSimpleHTMLPanel) scan;
    }
}
