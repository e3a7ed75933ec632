/*
 * Serves classpath: URLs by asking the default CommerceBeans context for a stream named by the
 * URL's file part, after guessing a content type from that name with the default MIME table.
 * connect fills the content field, and getInputStream calls connect on first use and then returns
 * that same stream.
 */
package javax.commerce.browser.protocols.classpath;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.commerce.beans.CommerceBeans;

import sun.net.www.MessageHeader;
import sun.net.www.MimeEntry;
import sun.net.www.MimeTable;
import sun.net.www.URLConnection;

public class ClasspathURLConnection extends URLConnection {
    InputStream content;
    
    ClasspathURLConnection(URL url) {
	super(url);
    }

    void dbg(int c) {
	System.out.println("<"+c+">");
    }
    void dbg(Exception ex) {
	System.out.println(ex.toString());
	ex.printStackTrace(System.out);
    }
    void dbg(String s) {
	System.out.println(s);
    }

    @Override
	public void connect() throws IOException {

	String spec = url.getFile();
	MessageHeader h = new MessageHeader();

	int maxHeight = Integer.getInteger
	("hotjava.file.iconheight", 32).intValue();
	int maxWidth = Integer.getInteger
	("hotjava.file.iconwidth", 32).intValue();

	MimeEntry mt = MimeTable.getDefaultTable()
	    .findByFileName(spec);
	if (mt!=null)
	    h.add("content-type", mt.getType());
	
	String host = url.getHost();
    
	setProperties(h);

	InputStream is = CommerceBeans.getDefaultContext().
	    getInputStream(null,spec);
	
	// With no stream for the name, a fixed HTML "unknown entry" page becomes the content, so the
	// caller still gets a readable stream and no exception.
	if (is==null) {
	    h.add("content-type","text/html");
	    StringBuffer sb = new StringBuffer();
	    
	    sb.append("<html><title>");
	    sb.append("Unknown Classpath Entry or Package");
	    sb.append("</title>\n");
	    sb.append("<BODY><CENTER><H1> Unknown Classpath Entry or Package</H1></CENTER></BODY></HTML>");
	    content = new ByteArrayInputStream(sb.toString().getBytes());
	} else {
	    content = new BufferedInputStream(is);
	}
	
	connected = true;
    }

    @Override
	public synchronized InputStream getInputStream() throws IOException {
    	// Only the first call connects; later calls return the stream built then.
    	if (!connected)
	    connect();
	return content;
    }
}
