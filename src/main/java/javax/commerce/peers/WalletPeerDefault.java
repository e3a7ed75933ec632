/*
 * Fallback wallet peer that cannot drive a browser: both display methods only print an error line
 * to standard output, and both query methods return an empty string.
 */
package javax.commerce.peers;

import javax.commerce.gates.WalletPeerPermit;

class WalletPeerDefault implements WalletPeerPermit
{
    public void showDocument(String Url,String Target)
    {
    	System.out.println("ERROR: w32peers.dll is not installed.");
    }

    
    public void showHTMLData(String HTMLData,String Target,String DirName)
    {
		System.out.println("ERROR: w32peers.dll is not installed.");
    }
    
      
    public String getCurrentBrowserURL()
    {
			return "";
    }
    
    public String appDataSend(String Protocol,String Address,String AppData,String Destination)
    {
			return "";	
    }
}
