// Stand-in for the browser bean HotJavaBrowserBean (sunw.hotjava.bean): an
// AWT component that shows the document at a URL. It has no HTML engine:
// the document is opened through java.net.URL/URLConnection, so the
// protocol and content handlers registered with the JDK run; text/* types
// are read from the stream and shown as they are, other types go to
// URLConnection.getContent() and a String or stream it returns is shown.
// It fires the property changes "documentString", "statusMessage" and
// "indicatedElement" (a click in the text names the link or image under the
// caret; a double click on a link opens it), tells its history listeners
// each document it opens, and shows what its history tells it to.
package sunw.hotjava.bean;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sunw.hotjava.doc.ElementInfo;

public class HotJavaBrowserBean extends Panel implements BrowserHistoryListener {
    private TextArea text = new TextArea("", 0, 0, TextArea.SCROLLBARS_BOTH);
    private Vector historyListeners = new Vector();
    private URL documentURL;
    private String documentString;
    private String documentTitle;
    private String status;
    private ElementInfo indicated;
    private Thread loader;

    public HotJavaBrowserBean() {
	setLayout(new BorderLayout());
	text.setEditable(false);
	add(text, BorderLayout.CENTER);
	text.addMouseListener(new MouseAdapter() {
	    public void mouseClicked(MouseEvent e) {
		ElementInfo old = indicated;
		indicated = elementAt(text.getText(), text.getCaretPosition());
		firePropertyChange("indicatedElement", old, indicated);
		if (e.getClickCount() == 2 && indicated != null && indicated.hrefURL != null)
		    setDocumentString(indicated.hrefURL);
	    }
	});
    }

    public synchronized void addBrowserHistoryListener(BrowserHistoryListener l) {
	historyListeners.addElement(l);
    }

    public String getDocumentString() {
	return documentString;
    }

    /** opens the document at the given URL, relative to the current one */
    public void setDocumentString(String spec) {
	open(spec, true);
    }

    public String getDocumentTitle() {
	return documentTitle != null ? documentTitle : documentString;
    }

    public void reload() {
	if (documentString != null)
	    open(documentString, false);
    }

    public synchronized void stopLoading() {
	if (loader == null)
	    return;
	loader.interrupt();
	loader = null;
	setStatus("Stopped");
    }

    /** the history asks for a document: shown without being recorded again */
    public void documentChanged(BrowserHistoryEvent e) {
	open(e.getDocumentString(), false);
    }

    private void open(String spec, final boolean record) {
	final URL u;
	try {
	    u = documentURL != null ? new URL(documentURL, spec) : new URL(spec);
	} catch (MalformedURLException e) {
	    setStatus(e.toString());
	    return;
	}
	Thread t = new Thread("Document loader " + u) {
	    public void run() {
		load(u, record);
	    }
	};
	synchronized (this) {
	    if (loader != null)
		loader.interrupt();
	    loader = t;
	}
	setStatus("Opening " + u + " ...");
	t.start();
    }

    private void load(URL u, boolean record) {
	String shown;
	String type;
	try {
	    URLConnection c = u.openConnection();
	    type = c.getContentType();
	    Object content;
	    if (type != null && type.startsWith("text/"))
		content = c.getInputStream();
	    else
		content = c.getContent();
	    if (content instanceof InputStream)
		shown = read((InputStream)content);
	    else if (content instanceof String)
		shown = (String)content;
	    else
		shown = "[" + type + " document: " + (content == null ? "no content" : content.getClass().getName()) + "]";
	} catch (Exception e) {
	    synchronized (this) {
		if (loader != Thread.currentThread())
		    return;
		loader = null;
	    }
	    setStatus(e.toString());
	    return;
	}

	String old;
	synchronized (this) {
	    if (loader != Thread.currentThread())
		return;		// stopped, or another document was asked for
	    loader = null;
	    old = documentString;
	    documentURL = u;
	    documentString = u.toExternalForm();
	    documentTitle = type != null && type.startsWith("text/html") ? title(shown) : null;
	}
	text.setText(shown.replace("\r\n", "\n"));
	text.setCaretPosition(0);
	firePropertyChange("documentString", old, documentString);
	if (record) {
	    BrowserHistoryEvent e = new BrowserHistoryEvent(this, documentString);
	    Vector l;
	    synchronized (this) {
		l = (Vector)historyListeners.clone();
	    }
	    for (int i = 0; i < l.size(); i++)
		((BrowserHistoryListener)l.elementAt(i)).documentChanged(e);
	}
	setStatus("Document: Done");
    }

    private void setStatus(String s) {
	String old = status;
	status = s;
	firePropertyChange("statusMessage", old, s);
    }

    private static String read(InputStream in) throws IOException {
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	byte[] buf = new byte[4096];
	int n;
	try {
	    while ((n = in.read(buf)) >= 0)
		out.write(buf, 0, n);
	} finally {
	    in.close();
	}
	return out.toString("ISO-8859-1");
    }

    private static String title(String html) {
	Matcher m = Pattern.compile("(?is)<title>(.*?)</title>").matcher(html);
	return m.find() ? m.group(1).trim() : null;
    }

    /** the link (an enclosing <a href>) and image (an <img src> tag) at pos in the shown text */
    private ElementInfo elementAt(String s, int pos) {
	String low = s.toLowerCase();
	ElementInfo info = new ElementInfo();
	int lt = low.lastIndexOf('<', pos);
	int gt = lt < 0 ? -1 : low.indexOf('>', lt);
	if (lt >= 0 && gt >= pos)
	    info.imageURL = attribute(s.substring(lt, gt), "src");
	int a = low.lastIndexOf("<a ", pos);
	int end = a < 0 ? -1 : low.indexOf("</a>", a);
	int agt = a < 0 ? -1 : low.indexOf('>', a);
	if (a >= 0 && agt >= 0 && (end < 0 || end + 4 >= pos))
	    info.hrefURL = attribute(s.substring(a, agt), "href");
	if (info.hrefURL == null && info.imageURL == null)
	    return null;
	return info;
    }

    private String attribute(String tag, String name) {
	Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag);
	if (!m.find())
	    return null;
	String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
	try {
	    return documentURL != null ? new URL(documentURL, v).toExternalForm() : v;
	} catch (MalformedURLException e) {
	    return v;
	}
    }
}
