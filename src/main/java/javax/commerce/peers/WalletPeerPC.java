/*
 * Wallet peer whose four operations are native methods, bound to a library that the static
 * initializer loads once, when the class is first initialized.
 */
package javax.commerce.peers;

import javax.commerce.gates.WalletPeerPermit;

class WalletPeerPC implements WalletPeerPermit {
    static final String WALLET_PEER_WIN32 = "browser";

	static {
		try {
			// A missing library raises UnsatisfiedLinkError, which is an Error rather than an
			// Exception, so it escapes this catch and class initialization fails.
			System.loadLibrary( WALLET_PEER_WIN32 );
			System.out.println("LIBS loaded");
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}

    public native void showDocument(String Url,String Target);

    public native void showHTMLData(String HTMLData,String Target,String DirName);
    
    public native String getCurrentBrowserURL();
    
    public native String appDataSend(String Protocol,String Address,String AppData,String Destination); 
}
