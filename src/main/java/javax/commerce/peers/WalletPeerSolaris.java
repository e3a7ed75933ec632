/*
 * Wallet peer that drives an external browser process. showDocument and showHTMLData both end in
 * browserCommand, which builds an argv through commandLine from the browser path that
 * getBrowserPath resolves once and caches. It sends a remote-control openURL request and, when the
 * browser reports it is not running or the process cannot be started, launches the browser
 * directly with the URL. HTML data is first written to a file in the given directory and opened as
 * a file: URL. The URL query and data-send methods return an empty string.
 */
package javax.commerce.peers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.StringTokenizer;

import javax.commerce.base.JECF;
import javax.commerce.gates.WalletPeerPermit;

class WalletPeerSolaris implements WalletPeerPermit {
    private static String BROWSER_PATH = null;
    byte[] buff = new byte[200];

    public void showDocument(String Url,String Target) {
        browserCommand(Url,Target,"openURL");
    }

    public void showHTMLData(String HTMLData,String Target,String DirName) {
        try {
		  // Write the HTML data into a file in the given directory and open it
		  String fileName = DirName+"/data8854.html"; // tmp file
	     // The file name is fixed, so each call overwrites the file left by the previous call in
	     // the same directory.
	     File htmlFile = new File(fileName);
	     FileOutputStream htmlStream = new FileOutputStream(htmlFile);
	     htmlStream.write(HTMLData.getBytes());
	     htmlStream.close();
		  // The file: prefix turns the local path into a URL that openURL accepts.
		  browserCommand("file:"+fileName,Target,"openURL");
        } 
	     catch (Exception e) { 
          System.out.println(e); 
		  }
    }
    
    public String getCurrentBrowserURL() {
			return "";
    }
    
    public String appDataSend(String Protocol,String Address,String AppData,String Destination) {
			return "";	
    }

    /**
     * Resolved on the first call and stored in a static field shared by all instances, so later
     * changes to the property are not seen.
     */
    private String getBrowserPath() {
        if(BROWSER_PATH == null) {
            String jecfPrp = JECF.getJecfProperty("jecf.browser.path");
            if(jecfPrp != null)
                BROWSER_PATH = jecfPrp;
            else
                BROWSER_PATH = "netscape";
        }
        return BROWSER_PATH;
    }

    /**
     * Splits bpath on whitespace so a configured path can carry its own options, then appends
     * args; e.g. "browser -x" plus two args gives a four-element array.
     */
    private static String[] commandLine(String bpath, String[] args) {
        StringTokenizer st = new StringTokenizer(bpath);
        String[] cmd = new String[st.countTokens() + args.length];
        int i = 0;
        while(st.hasMoreTokens())
            cmd[i++] = st.nextToken();
        for(int j = 0; j < args.length; j++)
            cmd[i++] = args[j];
        return cmd;
    }

    private void browserCommand(String url,String target,String browserParam) {
        String bpath = getBrowserPath();
        String[] command = commandLine(bpath, new String[] {"-remote", browserParam+"("+url+")"});
        boolean strt = false;
        // Only a named target is passed as a second argument, as openURL(url,name); null, _top and
        // _parent keep the single-argument form built above.
        if(target != null)
            if(!target.equals("_top") && !target.equals("_parent"))
                command = commandLine(bpath, new String[] {"-remote", browserParam+"("+url+","+target+")"});
        try {
            
            Process p = Runtime.getRuntime().exec(command);
            InputStream is = p.getErrorStream();
            p.waitFor();
            
            // Reads up to 200 bytes of stderr after the process exits; any output at all is
            // printed as an error, but only the not-running message triggers a fresh launch.
            int nbytes = is.read(buff,0,200);
            if(nbytes > 0) {
                String str = new String(buff);
                System.out.println("Error: "+str);
                // no browser to talk to remotely, so start a new one
                if(str.startsWith("netscape: not running on display"))
                    strt = true;
            }
            
        }
        catch(Exception e) {
            System.out.println("PEX: "+e);
            strt = true;
        }
        // Reached when no running browser answered or exec itself failed; the browser is then
        // started with the bare URL as its argument.
        if(strt) {
            try {
                Runtime.getRuntime().exec(commandLine(bpath, new String[] {url}));
            } catch(Exception es) {
                System.out.println("Can't run Netscape: "+es);
            }
        }
    }
}
