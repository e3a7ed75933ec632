/*
 * Keeps a table of pages keyed by link reference and shows one at a time in the scroll panel. The
 * first page added becomes the current page, setLink switches to a stored page, and the panel's
 * size follows the current page's preferred size, or -1 by -1 when none has been added.
 */
package javax.commerce.gui.html;

import java.awt.Dimension;
import java.util.Hashtable;

import javax.commerce.gui.CWScrollPanel;

public class CWSimpleHTMLPanel extends CWScrollPanel {

    Hashtable tables = new Hashtable();

    HTMLPage	curPage;

    public CWSimpleHTMLPanel(int width, int height) {
    }
	
    public void addComponent(String htmlRef, HTMLPage c) {
	tables.put(htmlRef, c);
	
	if (curPage == null) {
	    curPage = c;
	    super.addComponent(c);
	}
    }
	
    public void setLink(String link) {
	// A reference with no stored page yields null, which loadPage ignores, so the current page
	// stays on screen.
	loadPage((HTMLPage)tables.get(link));			
    }
	
    public void reload() {
	loadPage(curPage);
    }
	
    public Dimension getPreferredSize() {
	return getMinimumSize();
    }
	
    public Dimension getMinimumSize() {
	if (curPage != null)
	    return curPage.getPreferredSize();
	return new Dimension(-1, -1);
    }
	
    // PRIVATE 
    private void loadPage(HTMLPage page) {
	if (page == null)
	    return;
	curPage = page;
	super.addComponent(page);
    }
}
