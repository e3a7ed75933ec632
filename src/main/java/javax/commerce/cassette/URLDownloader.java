/*
 * Runs as a thread that copies the content of the first URL into the given output stream in reads
 * of up to 5192 bytes, sending progress events to the installer and setting sts to STATUS_DONE or
 * STATUS_FAILURE when it finishes. The istarget flag chooses the installer's target events or its
 * cassette events for progress and errors, and a success event is sent only for cassettes. Both
 * streams are closed when run ends, so the caller hands the output stream over to this thread.
 */
package javax.commerce.cassette;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Copies the contents of a URL to an output stream, reporting the
 * download progress to the installer.
 * <p>
 */
public class URLDownloader extends Thread {
    public final static int STATUS_DOWNLOADING =1;
    public final static int STATUS_DONE = 2;
    public final static int STATUS_FAILURE = 3;

    URL url[];
    OutputStream os;
    int sts;
    String msg;
    boolean istarget = false;
    CasInstImpl installer;
    CassetteIdentifier cid;

    URLDownloader(CasInstImpl installer, URL url, OutputStream os,
		  CassetteIdentifier cid, boolean istarget) {
	this.url = new URL[1];
	this.url[0] = url;
	this.os = os;
	this.sts = STATUS_DOWNLOADING;
	this.installer = installer;
	this.cid = cid;
	this.istarget = istarget;
    }

    /**
     * Only the first element of the passed array is copied in, and run reads url[0] and nothing
     * else.
     */
    URLDownloader(CasInstImpl installer, URL url[], OutputStream os,
		  CassetteIdentifier cid, boolean istarget) {
	this.url = new URL[url.length];
	this.url[0] = url[0];
	this.os = os;
	this.sts = STATUS_DOWNLOADING;
	this.installer = installer;
	this.cid = cid;
	this.istarget = istarget;
    }

    public void run() {
	InputStream instr = null;
        try {
            URLConnection connection = url[0].openConnection();
            instr = connection.getInputStream();
	    int totalLen = connection.getContentLength();
	    int offset = 0;
	    // Both start at 5, so no progress event is sent until more than 5 percent has arrived.
	    // After that, an event fires only when the whole-number percentage rises: with totalLen
	    // 1000, an offset of 60 gives 6 and one event.
	    int percent = 5;
	    int lastpercent = 5;
	    byte buf[] = new byte[5192];
	    int read = -1;
            while((read = instr.read(buf)) != -1) {
                os.write(buf, 0, read);
		// Progress Monitor
		if (totalLen > 0) {
		    offset += read;
		    percent = (offset*100)/totalLen;
		    if(percent > lastpercent) {
			if (istarget)
			    installer.issueTargetDownloading(cid,true,url[0].toString(),
						     totalLen,percent);
			else
			    installer.issueCassetteDownloading(cid,true,url[0].toString(),
						     totalLen,percent);
		    }
		    lastpercent = percent;
		    yield();
		}
            }
	    sts = STATUS_DONE;
	    if (!istarget)
		installer.issueInstallSuccess(3,cid,url[0].toString());
        } catch (Exception e) {
            e.printStackTrace();
	    sts = STATUS_FAILURE;
	    if (istarget)
		installer.issueTargetError(1,
				   	   cid,e.toString());
	    else
		installer.issueCassetteError(4,
				   	     cid,e.toString());
        } finally {
            // Failures on close are ignored, so they cannot change the status that was already
            // set.
            try {
                if (instr != null) {
                    instr.close();
                }
		if (os != null) {
		    os.close();
		}
            }catch(Exception e){}
        }
    }
}
