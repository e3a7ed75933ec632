/*
 * URL stream handler for the wallet protocol: each opened URL gets a new WalletURLConnection.
 */
package javax.commerce.browser.protocols.wallet;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    @Override
	protected URLConnection openConnection(URL u) throws IOException {
	return new WalletURLConnection(u);
    }
}
