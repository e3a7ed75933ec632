package javax.commerce.browser.protocols.cas;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * A URL stream handler for "cas" URLs
 */
public class Handler extends URLStreamHandler 
{
	/**
	 * Every cas URL gets a fresh connection; nothing is opened until connect or getInputStream.
	 */
	protected URLConnection openConnection(URL url) throws IOException 
	{
		return new CasURLConnection(url);
	}
}
