// Stand-in for the browser bean's HotJavaDocumentStack (sunw.hotjava.bean):
// the back/forward history. It records each document the bean reports and,
// on previousDocument/nextDocument, tells its listeners (the bean) which
// document to show.
package sunw.hotjava.bean;

import java.util.Vector;

public class HotJavaDocumentStack implements BrowserHistoryListener {
    private Vector documents = new Vector();
    private int current = -1;
    private Vector listeners = new Vector();

    public HotJavaDocumentStack() {
    }

    public synchronized void addBrowserHistoryListener(BrowserHistoryListener l) {
	listeners.addElement(l);
    }

    /** a new document was opened: it follows the current one, and the forward part is dropped */
    public synchronized void documentChanged(BrowserHistoryEvent e) {
	while (documents.size() > current + 1)
	    documents.removeElementAt(documents.size() - 1);
	documents.addElement(e.getDocumentString());
	current++;
    }

    public void previousDocument() {
	show(-1);
    }

    public void nextDocument() {
	show(1);
    }

    private void show(int step) {
	String doc;
	Vector l;
	synchronized (this) {
	    if (current + step < 0 || current + step >= documents.size())
		return;
	    current += step;
	    doc = (String)documents.elementAt(current);
	    l = (Vector)listeners.clone();
	}
	BrowserHistoryEvent e = new BrowserHistoryEvent(this, doc);
	for (int i = 0; i < l.size(); i++)
	    ((BrowserHistoryListener)l.elementAt(i)).documentChanged(e);
    }
}
