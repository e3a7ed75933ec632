package javax.commerce.gates;

/**
 * Requests a peer may make of the wallet's user interface: show documents or HTML data and read
 * the current browser URL.
 */
public interface WalletPeerPermit {

    /**
     * show a Docoument through the wallet's document manager.
     * @param commandLine, the document to be displayed
     * @param docType, the type of the document
     */
    public void showDocument( String commandLine, String docType);

    public void showHTMLData( String htmlData, String parent, String title);

    public String getCurrentBrowserURL();

    public String appDataSend( String appName, String command, String requestData, String target);
}
